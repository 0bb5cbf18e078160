/*
 * Moves an object across the map in tenths of a pixel, with a separate height that rises and falls
 * under gravity. kick or raise sets active, and only then does update run the motion. It applies
 * gravity and bounce to posZ, and slows the horizontal velocity by either the slow rule or percent
 * damping. It then lets Sprite move the object and, for colliding objects, checks the tile entered
 * and steps back with the velocity reflected. draw paints an optional ground mark, the animation
 * lifted by elevation, and an optional label.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An object that moves with a velocity, bounces along a height axis and
 * may collide with obstacles on the tile grid.
 */
public final class Projectile extends Sprite {

	public boolean showLabel = false;

	public Animator animator;

	private int frameWidth;

	private int frameHeight;

	private int maxHealth;

	/**
	 * Percent of speed kept after a bounce or wall hit, clamped to 1..100 by the constructor.
	 */
	private int knockbackPercent;

	private int dampingPercent;  // 0-100

	public boolean collides;	// whether element is solid for collision

	public byte lastSide;

	private boolean stopAtEdges;

	public byte prevColumn;

	public byte prevRow;

	private int cooldown;

	public byte slowFactor;
	
	public boolean usesBlocking;

	public boolean airborne;

	private boolean active;

	private boolean settled;

	public boolean landed;

	public boolean bouncing;

	/**
	 * Height in pixels, posZ / 10; it lifts the drawn sprite and marks the object airborne at 5 or
	 * more.
	 */
	public int elevation;

	public int posZ;

	public int velZ;

	public boolean highlighted;

	public byte markKind;  // selects the mark drawn under the object

	public static byte gravity = 3;

	public static byte kindFirst = 1;

	public static byte kindSecond = 2;

	private static byte kindThird = 3;

	public Projectile(SpriteSheet spriteSheet, byte animationId,
			byte minX, byte minY, int startX, int startY, int initialHealth,
			int knockbackPercent, int dampingPercent,
			boolean slide, boolean collidable, boolean stopAtEdges) {
		super((byte) -1, (byte) -1, startX, startY);
		this.targetColumn = -1;
		this.targetRow = -1;
		this.maxHealth = initialHealth;
		if (maxHealth <= 0) {
			maxHealth = 1;
		}
		this.knockbackPercent = knockbackPercent;
		if (this.knockbackPercent <= 0) {
			this.knockbackPercent = 1;
		}
		if (this.knockbackPercent > 100) {
			this.knockbackPercent = 100;
		}
		this.dampingPercent = dampingPercent;
		if (this.dampingPercent < 0) {
			this.dampingPercent = 0;
		}
		if (this.dampingPercent > 100) {
			this.dampingPercent = 100;
		}
		this.collides = collidable;
		this.stopAtEdges = stopAtEdges;
		if (spriteSheet != null) {
			this.targetColumn = -1;
			this.targetRow = -1;
			animator = new Animator(spriteSheet);
			animator.value = animationId;
			frameWidth = animator.frameWidth;
			frameHeight = animator.frameHeight;
		}
		cooldown = -1;
	}

	public final void kick(int speedX, int speedY, int speedZ) {
		velX = speedX;
		velY = speedY;
		if (speedZ != 0) {
			bouncing = true;
			velZ = speedZ;
		}
		// A slowed object starts at a tenth of the requested speed, e.g. kick(45, 0, 0) gives velX
		// 4.
		if (slowFactor > 0) {
			velX /= 10;
			velY /= 10;
			velZ /= 10;
		}
		this.active = true;
	}

	public final void raise(int height) {
		bouncing = true;
		posZ = height * 10;
		active = true;
	}

	public final boolean isBusy() {
		return super.isBusy() | bouncing;
	}

	private boolean checkSettled() {
		return !isBusy();
	}

	public final boolean isVisibleNow() {
		return Sprite.isOnScreen(posX / 10, posY / 10 - elevation,
				frameWidth, frameHeight);
	}

	public final void update() {
		byte collisionType = 0;
		if (cooldown != -1) {
			cooldown--;
			if (cooldown < 0) {
				cooldown = 0;
			}
		}
		if (!active) {
			return;
		}
		if (!settled) {
			if (checkSettled()) {
				settled = true;
			}
		}
		if (collides) {
			// Remember the tile before moving so the collision check below can tell which side was
			// crossed.
			prevColumn = tileX;
			prevRow = tileY;
		}
		if (bouncing) {
			velZ -= gravity;
			posZ += velZ;
			// Example with knockback 50: velZ -40 at the ground becomes (40 - 3) * 50 / 100 = 18;
			// bounces shrink until the result is 0, which ends bouncing.
			if (posZ <= 0) {
				// bounce back up with part of the speed
				velZ = (-velZ - gravity) * knockbackPercent / 100;
				posZ = 0;
				landed = true;
				if (velZ == 0) {
					bouncing = false;
				}
			}
			elevation = posZ / 10;
		}
		if (elevation >= 5) {
			airborne = true;
		} else {
			airborne = false;
		}
		if (slowFactor > 0) {
			// slowed: lose one unit of speed every slowFactor ticks
			if (Game.gameTime % slowFactor == 0L) {
				if (velX != 0) {
					// velX / |velX| is 1 or -1, so this removes one unit toward zero; a speed of
					// magnitude 1 then snaps to 0.
					velX -= velX / Math.abs(velX);
					if (Math.abs(velX) <= 1) {
						velX = 0;
					}
				}
				if (velY != 0) {
					velY -= velY / Math.abs(velY);
					if (Math.abs(velY) <= 1) {
						velY = 0;
					}
				}
			}
		} else if (!highlighted || highlighted && posZ < 15) {
			if (velX != 0) {
				// Example: velX 100 with damping 20 becomes 80; any speed within 10 of zero stops.
				velX -= velX * dampingPercent / 100;
				if (Math.abs(velX) <= 10) {
					velX = 0;
				}
			}
			if (velY != 0) {
				velY -= velY * dampingPercent / 100;
				if (Math.abs(velY) <= 10) {
					velY = 0;
				}
			}
		}
		if (animator != null) {
			animator.update();
		}
		super.update();
		if (collides) {
			byte touchedX = tileX;
			byte touchedY = tileY;
			if (isInMap(touchedX, touchedY)) {
				// Entering a new column onto an anchored tile, or with usesBlocking an unwalkable
				// one, is type 1; a new row is type 2; standing in an anchored tile without
				// crossing is type 3.
				if (prevColumn != touchedX) {
					if (Game.tiles[touchedX][touchedY].anchor != null) {
						collisionType = 1;
					} else if (usesBlocking && Game.walkable != null &&
							Game.walkable[touchedX][touchedY] == 0) {
						collisionType = 1;
					}
				}
				if (collisionType == 0) {
					if (prevRow != touchedY) {
						if (Game.tiles[touchedX][touchedY].anchor != null) {
							collisionType = 2;
						} else if (usesBlocking && Game.walkable != null &&
								Game.walkable[touchedX][touchedY] == 0) {
							collisionType = 2;
						}
					}
				}
				if (collisionType == 0) {
					if (Game.tiles[touchedX][touchedY].anchor != null) {
						collisionType = 3;
					}
				}
			}
			if (collisionType != 0) {
				// undo the last move
				posX -= velX;
				posY -= velY;
				if (collisionType == 1) {
					// Type 1 reverses and scales velX, e.g. 60 with knockback 50 becomes -30; type
					// 3 steps back but keeps the velocity.
					velX = (-(velX * knockbackPercent) / 100);
				}
				if (collisionType == 2) {
					velY = (-(velY * knockbackPercent) / 100);
				}
				lastSide = collisionType;
			}
		}
	}

	public final void draw(Graphics g) {
		// The mark is centred on the object's ground position, 5 or 8 pixels lower, and painted
		// before the sprite so it lies underneath.
		if (markKind != 0) {
			if (markKind == kindFirst) {
				if (Game.firstKindSheet != null) {
					Game.firstKindSheet.setPosition(
							posX / 10 - Game.firstKindSheet.frameWidth / 2 - Game.cameraX,
							posY / 10 - Game.firstKindSheet.frameHeight / 2 + 5 - Game.cameraY);
					Game.firstKindSheet.paint(g);
				}
			} else if (markKind == kindSecond) {
				if (Game.secondKindSheet != null) {
					Game.secondKindSheet.frame = 2;
					Game.secondKindSheet.setPosition(
							posX / 10 - Game.secondKindSheet.frameWidth / 2 - Game.cameraX,
							posY / 10 - Game.secondKindSheet.frameHeight / 2 + 8 - Game.cameraY);
					Game.secondKindSheet.paint(g);
				}
			} else if (markKind == kindThird && Game.thirdKindSheet != null) {
				Game.thirdKindSheet.frame = 2;
				Game.thirdKindSheet.setPosition(
						posX / 10 - Game.thirdKindSheet.frameWidth / 2 - Game.cameraX,
						posY / 10 - Game.thirdKindSheet.frameHeight / 2 + 8 - Game.cameraY);
				Game.thirdKindSheet.paint(g);
			}
		}
		// Without an animator the plain Sprite drawing is used and no label is shown.
		if (this.animator == null) {
			super.draw(g);
			return;
		}
		int offsetX = -Game.cameraX;
		int offsetY = -Game.cameraY;
		animator.draw(g, posX / 10 + offsetX, posY / 10 + offsetY - elevation);
		if (showLabel && Game.labelSheet != null) {
			// The label frame cycles 0..4 with game time.
			Game.labelSheet.frame = (int) (Game.gameTime % 5L);
			Game.labelSheet.setPosition(posX / 10 + offsetX - 15,
					posY / 10 + offsetY - elevation - 3 + animator.frameHeight / 2);
			Game.labelSheet.paint(g);
		}
	}
}
