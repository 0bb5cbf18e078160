import javax.microedition.lcdui.Graphics;

public final class SpriteEffect {
	/**
	 * Frame indices that the parts of kinds 9, 10 and 11 play through playFrames when they fade in
	 * or fade out.
	 */
	private static byte[] frames = new byte[] {
		17, 18, 19, 20
	};

	/**
	 * Added to the target's screen position in render; attachTo always resets offsetX to 0.
	 */
	private int offsetY;

	private int offsetX;

	/**
	 * When set, update copies this sprite's position each tick and ends the effect once the target
	 * is a dead Unit.
	 */
	private Sprite target;

	public boolean finished;

	public boolean active;

	public Animator sprite;

	public String label;

	public int posX;

	public int posY;

	public int angle;

	/**
	 * One slot per part in kinds 9, 10 and 11; a slot becomes null when its part is done, and the
	 * effect finishes once every slot is null.
	 */
	private Animator[] parts;

	private int[] partX;

	private int[] partY;

	/**
	 * Height of each part above its orbit point; render hides a part while this is negative.
	 */
	private int[] partLift;

	// kind 11 keeps five bytes per part: dx, dy, lift step, life, fading flag
	private byte[] partState;

	/**
	 * Selects both the setup in the constructor and the branch taken in update; kinds with no case
	 * get no sprite and no parts.
	 */
	private byte kind;

	/**
	 * Counts up for kinds 0 and 8, counts down for kinds 1, 3, 5 and 6, and is the start delay for
	 * kind 9.
	 */
	public int timer;

	public boolean persistent;

	/**
	 * Positions are kept in tenths of a pixel, so x = 12 is stored as posX = 120 and drawn at 12 -
	 * cameraX. Constructing the effect also registers it in Game.effects.
	 */
	public SpriteEffect(final SpriteSheet sheet, int x, int y, final byte kind, final boolean persistent, final int variant) {
		int i = GameHelper.debugLevel;
		this.posX = x * 10;
		this.posY = y * 10;
		this.kind = kind;
		switch(this.kind) {
		case 0:
			this.sprite = new Animator(sheet);
			break;

		case 1:
			this.sprite = new Animator(sheet);
			// Kind 1 holds this frame, because update never advances the sprite of kind 1.
			this.sprite.value = (byte)variant;
			break;

		case 2:
			this.sprite = new Animator(sheet);
			this.sprite.playCycle(false, false, (byte)variant);
			break;

		case 3:
			this.sprite = new Animator(sheet);
			this.sprite.playCycle(false, false, (byte)variant);
			break;

		case 4:
			this.sprite = new Animator(sheet);
			this.sprite.playCycle(true, false, (byte)variant);
			break;

		case 5:
			this.sprite = new Animator(sheet);
			this.sprite.playCycle(true, false, (byte)variant);
			break;

		case 6:
			this.sprite = new Animator(sheet);
			this.sprite.moveTo((byte)4, (byte)2);
			break;

		case 8:
			break;

		case 9:
			this.parts = new Animator[6];
			this.partX = new int[6];
			this.partY = new int[6];
			this.partState = new byte[6];
			for(x = 0; x < 6; ++x) {
				this.parts[x] = new Animator(sheet);
				// State -1 means not started; the first update starts each part on a random frame.
				this.partState[x] = -1;
				if(i != 0) {
					break;
				}
			}

			this.timer = 50;
			break;

		case 10:
			this.parts = new Animator[12];
			this.partX = new int[12];
			this.partY = new int[12];
			this.partLift = new int[12];
			this.partState = new byte[12];
			for(x = 0; x < 12; ++x) {
				this.parts[x] = new Animator(sheet);
				// Staggers the parts: part 3 starts at a lift of -12 and gains 2 per update, so it
				// only appears after 6 updates.
				this.partLift[x] = -(x << 2);
				this.partState[x] = -1;
				if(i != 0) {
					return;
				}

				if(i != 0) {
					break;
				}
			}
			break;

		case 11:
			this.parts = new Animator[35];
			this.partX = new int[35];
			this.partY = new int[35];
			this.partLift = new int[35];
			this.partState = new byte[35 * 5];
			for(int index = 0; index < 35; ++index) {
				this.parts[index] = new Animator(sheet);
				// The constant is roughly pi/180 and converts degrees to radians. The parts sit 36
				// degrees apart, so the directions repeat every ten parts, and later parts move
				// more slowly: part 0 gets dx = (int)(1.0 * 35 / 2.0) = 17.
				final double rad = 0.017444444444444446D * (index * 36 % 360);
				x = (int)(Math.cos(rad) * (35 - index) / 2.0);
				y = (int)(Math.sin(rad) * (35 - index) / 2.0);
				int rise = index / 3;
				this.partState[index * 5 + 0] = (byte)x;
				this.partState[index * 5 + 1] = (byte)y;
				this.partState[index * 5 + 2] = (byte)rise;
				// Life in ticks, for example 15 + 34/3 = 26 for the last part.
				this.partState[index * 5 + 3] = (byte)(15 + index / 3);
				if(i != 0) {
					return;
				}

				// Skipping index 0 avoids dividing by zero, so part 0 starts at lift 0; part 7
				// starts at 35/7 = 5.
				if(index > 0) {
					this.partLift[index] = 35/index;
				}

				this.parts[index].start(null, (byte)0, (byte)0, (byte)16, (byte)17, true, false, (byte)0);
				this.parts[index].value = (byte)GameHelper.random.nextInt(17);
				this.parts[index].frameIndex = (byte)GameHelper.random.nextInt(17);
				if(i != 0) {
					break;
				}
			}
			break;

		case 12:
			this.sprite = new Animator(sheet);
			break;

		default:
			break;
		}

		this.persistent = persistent;
		Game.effects.addElement(this);
	}

	public final void attachTo(final Sprite newTarget, final int n, final int newOffsetY) {
		this.target = newTarget;
		this.offsetY = newOffsetY;
		this.offsetX = 0;
	}

	public final void update() {
		int i = GameHelper.debugLevel;
		if(this.kind != 1 && this.sprite != null) {
			this.sprite.update();
		}

		if(this.target != null) {
			// Rounds the target's position down to a multiple of 10, for example 1237 becomes
			// 1230.
			this.posX = this.target.posX/10;
			this.posX *= 10;
			this.posY = this.target.posY/10;
			this.posY *= 10;
			if(this.target instanceof Unit && ((Unit)this.target).isDead()) {
				this.target = null;
				this.finished = true;
			}
		}

		// Rises one pixel per tick. At tick 50 it jumps to frame 7 or frame 15, depending on
		// whether value is 0 or 8, and ends when that animation stops.
		if(this.kind == 0) {
			this.posY -= 10;
			++this.timer;
			if(this.timer == 50) {
				if(this.sprite.value == 0) {
					this.sprite.moveTo((byte)7, (byte)1);
				}

				if(this.sprite.value == 8) {
					this.sprite.moveTo((byte)15, (byte)1);
				}
			}

			if(this.timer > 50 && !this.sprite.active) {
				this.finished = true;
				return;
			}
		} else if(this.kind == 2) {
			if(!this.sprite.active) {
				this.finished = true;
				return;
			}
		} else if(this.kind != 3 && this.kind != 5 && this.kind != 1) {
			// Loops frames 4 to 14 while the timer runs. When the timer reaches 5, it plays the
			// sheet's last four frames before the effect ends at 0.
			if(this.kind == 6) {
				--this.timer;
				if(this.timer == 5) {
					this.sprite.stop();
					this.sprite.value = (byte)(this.sprite.sprite.frameCount - 4);
					this.sprite.moveTo((byte)(this.sprite.sprite.frameCount - 1), (byte)2);
				} else if(!this.sprite.active) {
					this.sprite.playFrames(new byte[] {
						4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 
						14 }, true, false, (byte)2);
				}

				if(this.timer > 0) {
					return;
				}

				this.finished = true;
			} else if(this.kind == 8) {
				// render subtracts angle/10 from y, so the sprite climbs one pixel per tick and
				// ends after 76 updates.
				this.angle = this.angle + 10;
				++this.timer;
				if(this.timer > 75) {
					this.finished = true;
					return;
				}
			} else if(this.kind == 9) {
				if(this.parts == null || this.partX == null || this.partY == null || this.partState == null) {
					this.finished = true;
					return;
				}

				this.angle += 5;
				if(this.angle >= 360) {
					this.angle = 0;
				}

				if(this.timer > 0) {
					--this.timer;
				}

				int j;
				int k;
				// every fifth frame one idle part starts fading out
				if(this.timer == 0 && Game.gameTime % 5L == 0L) {
					// Scans from the last part and switches only the first idle one (state 0) to
					// fading (state 1).
					for(j = this.parts.length - 1; j >= 0; --j) {
						if(this.parts[j] != null && this.partState[j] == 0) {
							this.partState[j] = 1;
							this.parts[j].stop();
							this.parts[j].playFrames(SpriteEffect.frames, false, false, (byte)0);
							if(i == 0) {
								break;
							}
						}

						if(i != 0) {
							break;
						}
					}
				}

				boolean b = true;
				k = 0;
				while(k < this.parts.length && i == 0) {
					if(this.parts[k] != null) {
						if(this.partState[k] == -1) {
							this.parts[k].start(null, (byte)GameHelper.random.nextInt(17), (byte)0, (byte)16, (byte)17, true, false, (byte)0);
							this.partState[k] = 0;
						}

						// A part that has finished fading leaves its slot; if no slot is still
						// live, b stays true and the effect ends.
						if(this.partState[k] == 1 && !this.parts[k].active) {
							this.parts[k] = null;
							++k;
							continue;
						}

						// Six parts spread 60 degrees apart on an ellipse 20 by 10. With angle 30
						// and k = 2 the part sits at 150 degrees, which gives partX = -17 and
						// partY = 5.
						j = (this.angle + 360/this.parts.length * k) % 360;
						j = ((j == 0) ? 0 : j);
						final double v = 0.017444444444444446D * j;
						this.partX[k] = (int)(20.0 * Math.cos(v));
						this.partY[k] = (int)(10.0 * Math.sin(v));
						if(this.parts != null) {
							b = false;
							this.parts[k].update();
						}
					}

					++k;
					if(i != 0) {
						break;
					}
				}

				if(b) {
					this.finished = true;
					return;
				}
			} else if(this.kind == 10) {
				if(this.parts == null || this.partX == null || this.partY == null || this.partLift == null || this.partState == null) {
					this.finished = true;
					return;
				}

				this.angle -= 10;
				if(this.angle <= 0) {
					this.angle = 360;
				}

				boolean b2 = true;
				int l = 0;
				while(l < this.parts.length && i == 0) {
					if(this.parts[l] == null) {
						if(i == 0) {
							++l;
							continue;
						}
					}

					// Twelve parts at 60-degree spacing means parts l and l+6 share a position,
					// but their different lifts separate them.
					int deg = (this.angle + 60 * l) % 360;
					deg = ((deg == 0) ? 0 : deg);
					final double v2 = 0.017444444444444446D * deg;
					this.partX[l] = (int)(20.0 * Math.cos(v2));
					this.partY[l] = (int)(15.0 * Math.sin(v2));
					this.partLift[l] += 2;
					// Each part moves through these states: -1 waits until its lift reaches 0 and
					// then plays frames; 0 then loops frames 0 to 16 with repeatsLeft 1; 1 then
					// fades out; the last state removes the part when the fade stops.
					if(this.partState[l] == -1) {
						if(this.partLift[l] >= 0 && !this.parts[l].active) {
							this.parts[l].playFrames(SpriteEffect.frames, false, true, (byte)0);
							this.partState[l] = 0;
						}
					} else if(this.partState[l] == 0) {
						if(!this.parts[l].active) {
							this.parts[l].start(null, (byte)0, (byte)0, (byte)16, (byte)17, true, false, (byte)0);
							this.parts[l].repeatsLeft = 1;
							this.partState[l] = 1;
						}
					} else if(this.partState[l] == 1) {
						if(!this.parts[l].active) {
							this.parts[l].playFrames(SpriteEffect.frames, false, false, (byte)0);
							this.partState[l] = 2;
						}
					} else if(!this.parts[l].active) {
						this.parts[l] = null;
					}

					if(this.parts[l] != null) {
						b2 = false;
						this.parts[l].update();
					}

					++l;
				}

				if(b2) {
					this.finished = true;
					return;
				}
			} else if(this.kind == 11) {
				if(this.parts == null || this.partX == null || this.partY == null || this.partLift == null || this.partState == null) {
					this.finished = true;
					return;
				}

				boolean b3 = true;
				int n2 = 0;
				while(n2 < this.parts.length && i == 0) {
					if(this.parts[n2] == null) {
						if(i == 0) {
							++n2;
							continue;
						}
					}

					// Each tick adds the stored velocities and the rise step, and takes one tick
					// of life away.
					this.partX[n2] += this.partState[n2 * 5];
					this.partY[n2] += this.partState[n2 * 5 + 1];
					this.partLift[n2] += this.partState[n2 * 5 + 2];
					--this.partState[n2 * 5 + 3];
					// A part starts fading when its life reaches 5 and is removed at 0; part 0
					// fades at tick 10 and goes at tick 15.
					if(this.partState[n2 * 5 + 4] == 0) {
						if(this.partState[n2 * 5 + 3] <= 5) {
							this.partState[n2 * 5 + 4] = 1;
							this.parts[n2].stop();
							this.parts[n2].playFrames(SpriteEffect.frames, false, false, (byte)0);
						}
					} else if(this.partState[n2 * 5 + 3] <= 0) {
						this.parts[n2] = null;
					}

					if(this.parts[n2] != null) {
						b3 = false;
						this.parts[n2].update();
					}

					++n2;
				}

				if(b3) {
					this.finished = true;
					return;
				}
			} else if(this.kind == 12 && (this.sprite == null || !this.sprite.active)) {
				this.finished = true;
				return;
			}
		} else {
			--this.timer;
			if(this.timer > 0) {
				return;
			}

			this.finished = true;
		}
	}

	public final void render(final Graphics graphics) {
		int i = GameHelper.debugLevel;
		int n;
		int n2;
		if(this.target != null) {
			int elevation = 0;
			if(this.target instanceof Projectile) {
				elevation = ((Projectile)this.target).elevation;
			}

			// Follows the target's current position, raised by the elevation of a Projectile or a
			// Unit.
			n = this.target.posX/10 - Game.cameraX;
			n2 = this.target.posY/10 - elevation - Game.cameraY;
			n += this.offsetX;
			n2 += this.offsetY;
			if(this.target instanceof Unit) {
				n2 -= ((Unit)this.target).elevation;
			}

			if(i != 0) {
				n = this.posX/10 - Game.cameraX;
				n2 = this.posY/10 - Game.cameraY;
			}
		} else {
			n = this.posX/10 - Game.cameraX;
			n2 = this.posY/10 - Game.cameraY;
		}

		if(this.sprite != null) {
			this.sprite.draw(graphics, n, n2 - this.angle/10);
		}

		if(this.label != null) {
			GameHelper.font.drawText(graphics, this.label, n, n2 - this.angle/10, -1, 2);
		}

		if(this.parts != null && this.partX != null && this.partY != null) {
			for(int n3 = 0; n3 < this.parts.length && i == 0; ++n3) {
				if(this.parts[n3] != null && (this.partLift == null || this.partLift[n3] >= 0)) {
					if(this.kind == 11) {
						// Kind 11 keeps its offsets in fifths of a pixel; part 0 has moved 170
						// after ten ticks, which draws it 34 pixels out.
						this.parts[n3].draw(graphics, n + this.partX[n3] / 5, n2 + this.partY[n3] / 5 - this.partLift[n3] / 5);
						if(i == 0) {
							continue;
						}
					}

					this.parts[n3].draw(graphics, n + this.partX[n3], n2 + this.partY[n3] - ((this.partLift != null) ? this.partLift[n3] : 0));
				}
			}
		}
	}

	/**
	 * Ends the effect at once, whatever state its timer or parts are in.
	 */
	public final void finish() {
		this.finished = true;
	}
}
