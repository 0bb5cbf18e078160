import javax.microedition.lcdui.Graphics;

/**
 * Two roles under one name:
 * (a) the weapon and item tables of the shop and the bots, and the weapon classes;
 * (b) the small world things: bombs (-4), shots and shells (-5), homing missiles (-6), critters that walk
 *     (5, 10, 11), the creature explosions push (13) and the resting ones (-1, -2, -3).
 * Frames: /game/creature.png, 30x30, frame = type + 6.
 */
public final class Creature extends Sprite {

	/** Start stock per weapon (0 = not available). */
	public static int[] startAmmo;

	/** Start stock of the 6 items. */
	public static int[] startItems;

	/** Weapon price per pack and pack size. */
	public static int[] spawnDelays;

	public static int[] spawnWeights;

	/** Item price per pack and pack size. */
	public static int[] typeDelays;

	public static int[] typeCounts;

	// per weapon: 0 placed on the tile, 1 flies straight, 2 lobbed over walls
	private static final byte[] MODE = {0, 0, 0, 0, 1, 1, 2, 1, 1, 2, 0, 2, 1, 0};

	// per weapon: SpellEffect kind, radius and damage of its explosion
	private static final byte[] SPELL = {1, 4, 2, 5, 5, 2, 1, 8, 8, 4, 7, 8, 2, 6};

	private static final byte[] RADIUS = {3, 4, 1, 3, 1, 1, 2, 1, 1, 3, 4, 2, 1, 2};

	private static final byte[] DAMAGE = {50, 60, 40, 50, 35, 25, 40, 30, 30, 45, 50, 30, 20, 35};

	// per weapon: ticks until a placed one goes off, or ticks of flight (5 ticks a tile)
	private static final short[] FUSE = {60, 60, 250, 60, 40, 40, 15, 40, 40, 20, 60, 15, 40, 40};

	// ticks that the blast of a fire weapon (SpellEffect kinds 5, 7) burns on, at a fifth of its damage a second
	private static final int BURN_TIME = 100;

	// seconds that the blast of an ice weapon (SpellEffect kind 8) stuns an armored unit (SpellEffect.groupSize)
	private static final byte STUN_TIME = 3;

	/** Tiles holding a creature that stands in the way (not the flying ones); Game allocates it per map. */
	public static boolean[][] occupied;

	public static SpriteSheet sheet;

	public byte type;

	public Unit owner;

	public Unit goal;

	public boolean roaming = true;

	public boolean done;

	public boolean visible = true;

	public boolean removed;

	public boolean built;

	private byte weapon;

	private byte dir;

	private int timer;

	/** A lobbed weapon (MODE 2) in flight: it flies, bounces and goes off where it comes to rest. */
	private Projectile shell;

	/**
	 * Every weapon table has 14 entries and every item table 6, indexed by the same number.
	 * Calling this again replaces the arrays and so resets the start stock.
	 */
	public static void initTables() {
		startAmmo = new int[] {20, 3, 3, 3, 0, 5, 3, 5, 5, 0, 0, 0, 10, 0};
		startItems = new int[] {1, 0, 0, 0, 1, 0};
		spawnDelays = new int[] {10, 30, 20, 25, 20, 15, 30, 25, 25, 40, 40, 30, 15, 50};
		spawnWeights = new int[] {10, 3, 5, 5, 10, 10, 5, 10, 10, 3, 3, 5, 15, 3};
		typeDelays = new int[] {50, 40, 30, 30, 60, 50};
		typeCounts = new int[] {1, 1, 1, 1, 1, 1};
	}

	/** Font icon of a weapon. */
	public static String typeCode(int weapon) {
		// Weapon 7 gives "^7~".
		return "^" + weapon + "~";
	}

	public static boolean isGroundType(byte weapon) {
		// Weapon 13 is also placed on its tile, but it is kept apart here and reported by
		// isSpecial.
		return MODE[weapon] == 0 && weapon != 13;
	}

	public static boolean isRangedType(byte weapon) {
		return MODE[weapon] != 0;
	}

	public static boolean isIndirectType(byte weapon) {
		return MODE[weapon] == 2;
	}

	public static boolean isBlastType(byte weapon) {
		// Weapon 0 (radius 3) counts as a blast; weapon 2 (radius 1) does not.
		return RADIUS[weapon] > 1;
	}

	public static boolean isSpecial(byte weapon) {
		return weapon == 13;
	}

	public static Creature create(byte type, byte x, byte y, Unit owner, Unit goal) {
		Creature c = new Creature(type, x, y, owner);
		c.goal = goal;
		Game.creatures.addElement(c);
		return c;
	}

	/** A unit uses a weapon from tile (x,y): placed there, or thrown in its facing direction. */
	public static boolean fire(byte weapon, Unit owner, byte x, byte y) {
		// A placed weapon cannot go on a tile something already stands on. Nothing is created
		// then.
		if (MODE[weapon] == 0 && occupied[x][y]) {
			return false;
		}
		// The constructor armed it with a default weapon; this re-arms it with the real one. Only
		// then does a lobbed weapon get its shell.
		create(MODE[weapon] == 0 ? (byte) -4 : (byte) -5, x, y, owner, null).arm(weapon);
		return true;
	}

	public static Creature[] findActiveAt(byte x, byte y) {
		// Sized for every creature, then cut down to the hits. Returns null, not an empty array,
		// when none match.
		Creature[] found = new Creature[Game.creatures.size()];
		int n = 0;
		for (int i = 0; i < found.length; i++) {
			Creature c = (Creature) Game.creatures.elementAt(i);
			if (c.visible && !c.removed && c.tileX == x && c.tileY == y) {
				found[n++] = c;
			}
		}
		if (n == 0) {
			return null;
		}
		Creature[] result = new Creature[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}

	private Creature(byte type, byte x, byte y, Unit owner) {
		// The tile centre in pixels: tile 2 gives 75.
		super((byte) -1, (byte) -1, x * 30 + 15, y * 30 + 15);
		this.type = type;
		this.owner = owner;
		if (sheet == null) {
			sheet = GameHelper.loadSprite("game/creature.png", 30, 30);
		}
		if (owner != null) {
			dir = owner.facing;
		}
		arm(type == -5 ? (byte) 12 : type == -6 ? (byte) 6 : (byte) 0);
		// Only ground creatures claim their tile. Flying ones never set or clear occupied.
		if (!flying()) {
			occupied[x][y] = true;
		}
	}

	private void arm(byte weapon) {
		this.weapon = weapon;
		// A homing missile always gets 250 ticks, whatever its weapon's FUSE.
		timer = type == -6 ? 250 : FUSE[weapon];
		if (type == -5 && isIndirectType(weapon)) {
			shell = new Projectile(sheet, (byte) (type + 6), (byte) 0, (byte) 0, posX / 10, posY / 10, 1, 40, 30, false, false, false);
			shell.highlighted = true; // slowed only on the ground
			shell.markKind = Projectile.kindSecond;
			shell.showLabel = true;
			// thrown up from 10 px, it comes to rest about as far as FUSE ticks of flight would take it
			shell.kick(GameHelper.directionDx[dir] * FUSE[weapon] * 2, GameHelper.directionDy[dir] * FUSE[weapon] * 2, 36);
			shell.raise(10);
		}
	}

	private boolean flying() {
		return type == -5 || type == -6;
	}

	/** Sets the walking direction; one that does not roam keeps to it. */
	public final void approach(byte dir, Unit goal) {
		this.dir = dir;
		this.goal = goal;
	}

	/** Pushed by an explosion: flees from tile (x,y) (its own) to a free neighbour. */
	public final void stepTo(byte x, byte y, boolean quiet) {
		int first = GameHelper.random.nextInt(4);
		// Starts at a random direction and stops at the first free neighbour, because walk sets
		// targetColumn. With no free neighbour it stays put.
		for (int i = 0; i < 4 && targetColumn == -1; i++) {
			walk((byte) ((first + i) % 4));
		}
	}

	private boolean walk(byte d) {
		byte nx = BotController.stepX(d, tileX);
		byte ny = BotController.stepY(d, tileY);
		if (!BotController.isWalkable(nx, ny) || occupied[nx][ny] || Unit.zoneMap[nx][ny] != 0) {
			return false;
		}
		dir = d;
		// The target tile is claimed at the start of the step, so no other creature walks into it
		// while this one is on the way.
		occupied[tileX][tileY] = false;
		occupied[nx][ny] = true;
		targetColumn = nx;
		targetRow = ny;
		return true;
	}

	public final void update() {
		if (removed) {
			return;
		}
		if (type == -4) {
			if (--timer <= 0) {
				explode();
			}
			return;
		}
		if (flying()) {
			fly();
			return;
		}
		if (targetColumn != -1) {
			// Positions are in tenths of a pixel, so a tile centre is tile * 300 + 150. At 20 a
			// tick a walk of one tile takes 15 ticks.
			int dx = targetColumn * 300 + 150 - posX;
			int dy = targetRow * 300 + 150 - posY;
			velX = Math.max(-20, Math.min(20, dx));
			velY = Math.max(-20, Math.min(20, dy));
			super.update();
			// The speed was not clamped, so this tick ended exactly on the centre.
			if (velX == dx && velY == dy) {
				velX = velY = 0;
				targetColumn = targetRow = -1;
			}
		} else if (!done && (type == 5 || type == 10 || type == 11) && GameHelper.random.nextInt(25) == 0) {
			if (roaming) {
				dir = (byte) GameHelper.random.nextInt(4);
			}
			// One that does not roam turns round when blocked, so it paces back and forth.
			if (!walk(dir) && !roaming) {
				dir = BotController.turnAround(dir);
			}
		}
	}

	private void fly() {
		if (shell != null) {
			shell.update();
			setPosition(shell.posX / 10, shell.posY / 10);
			if (shell.landed && !shell.isBusy() || !isInMap(tileX, tileY)) {
				explode();
			}
			return;
		}
		// 60 tenths a tick crosses a tile (300) in 5 ticks. A missile at 30 takes 10.
		int speed = type == -6 ? 30 : 60;
		// Both speeds divide 300, so a missile passes exact tile centres and turns only there.
		if (type == -6 && goal != null && posX % 300 == 150 && posY % 300 == 150) {
			dir = BotController.directionTo(tileX, tileY, goal.tileX, goal.tileY);
			// No route to the goal, or a dead goal, sets it off at once.
			if (dir == -1 || goal.dead) {
				explode();
				return;
			}
		}
		velX = GameHelper.directionDx[dir] * speed;
		velY = GameHelper.directionDy[dir] * speed;
		super.update();
		timer--;
		if (timer <= 0 || !BotController.isWalkable(tileX, tileY) || Unit.unitsAt(tileX, tileY, 3, owner) != null) {
			explode();
		}
	}

	private void explode() {
		// Marked removed first, so Game.tick drops it after this update.
		removed = true;
		visible = false;
		if (!flying()) {
			occupied[tileX][tileY] = false;
		}
		int radius = RADIUS[weapon] + (owner != null && owner.powerTimer > 0 ? 1 : 0);
		// each level of the weapon's skill adds 10 damage
		int damage = DAMAGE[weapon] + (owner != null ? 10 * owner.skillFor(weapon) : 0);
		// For example, weapon 0 at skill 2 with a power timer gives radius 4 and 70 damage. A fire
		// weapon then also leaves a burn at a fifth of that (14).
		SpellEffect blast = SpellEffect.create(SPELL[weapon], (byte) radius, posX / 10, posY / 10, 0, damage, owner, null, weapon);
		if (blast != null && SPELL[weapon] == 8) {
			blast.groupSize = STUN_TIME;
		} else if (blast != null && (SPELL[weapon] == 5 || SPELL[weapon] == 7)) {
			// the fire burns on where it went off
			SpellEffect.create(SPELL[weapon], (byte) radius, posX / 10, posY / 10, 0, damage / 5, owner, null, weapon).activate(BURN_TIME, null);
		}
		if (isTileOnScreen(tileX, tileY)) {
			GameHelper.sounds.playEffect(GameHelper.explosionSound, 0);
		}
	}

	public final void draw(Graphics g) {
		// A bomb blinks in its last 25 ticks: two ticks shown, two hidden.
		if (!visible || type == -4 && timer < 25 && (timer & 2) != 0) {
			return;
		}
		if (shell != null) {
			shell.draw(g);
			return;
		}
		// Type -4 draws frame 2, type -5 frame 1, type 5 frame 11.
		sheet.frame = type + 6;
		sheet.setPosition(posX / 10 - 15 - Game.cameraX, posY / 10 - 15 - Game.cameraY);
		sheet.paint(g);
	}
}
