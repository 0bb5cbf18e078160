/*
 * Models one spell hit on the map. The constructor picks animations and a screen-shake strength by
 * kind and registers the effect in Game.spellList, and update is then called each tick to play it
 * out. A one-shot effect detonates once: it shakes the screen by its distance from the view centre
 * and spreads damage, pushes and creature reactions over a cross-shaped grid around its tile, then
 * finishes when its animations stop. A timed effect, set up by activate or by kind 3, instead
 * follows its target and hits units in a diamond of zoned cells every tick until its timer runs
 * out. Damage to units and actors is dealt only on the host or in a local game, and paint draws
 * the overlay beneath the main animation.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpellEffect extends Sprite {
   /**
    * Frame order for the overlay animation: it steps from 3 down to 0, holds, and climbs back to
    * 3.
    */
   public static byte[] overlayFrames = new byte[]{3, 2, 1, 0, 0, 0, 0, 1, 2, 3, 3};
   /**
    * The same pattern with a long hold on frame 0 between the steps down and the steps back up.
    */
   public static byte[] tileFrames = new byte[]{3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 3, 3};
   private Unit source;
   private Unit target;
   private byte kind;
   /**
    * Detonation trigger. With 0 the blast fires on the next update, another value waits until
    * mainSprite.value equals it, and update sets -1 once the blast has run.
    */
   public byte state;
   public Animator mainSprite;
   private Animator overlaySprite;
   /**
    * Pixels the main animation is drawn above the effect's position; kinds 4 and 6 also use it
    * times 10 as the angle of the ring effect they spawn.
    */
   private int liftOffset;
   /**
    * Pixels the overlay is drawn below the position; only the kind 2 shield sets it, to 8.
    */
   private int shadowOffset;
   /**
    * Shake amount at the view centre, scaled down by distance at detonation.
    */
   private int intensity;
   /**
    * Blast reach in tiles, at least 1. A value of 1 means a single-cell hit with edge spill, and
    * larger values use the cross-shaped damage grid.
    */
   private byte radius;
   private int weapon;
   private int baseDamage;
   /**
    * When nonzero, applyEffect uses a split rule: unarmored units take a third, and armored ones
    * take full damage plus a stun of this length.
    */
   public byte groupSize;
   /**
    * When set, update runs the follow-and-hit path instead of detonating, and timer counts the
    * updates left on that path.
    */
   private boolean timed;
   private long timer;
   /**
    * Once set, update returns at once.
    */
   public boolean finished;

   /**
    * Chooses animations and shake strength by kind, clamps radius to at least 1, and adds the
    * effect to Game.spellList when that list exists. An unknown kind gets no animation, so it
    * detonates and finishes within its first update.
    */
   private SpellEffect(byte kind, byte radius, int x, int y, int liftOffset, int baseDamage, Unit source, Unit target, int weapon) {
      super((byte)-1, (byte)-1, x, y);
      int debug = GameHelper.debugLevel;
      this.kind = kind;
      this.liftOffset = liftOffset;
      // a case only runs on into the next one when debugLevel is set
      switch(this.kind) {
      case 1:
         this.mainSprite = new Animator(Game.spellSheet);
         this.mainSprite.playCycle(false, false, (byte)0);
         if (Game.overlaySheet != null) {
            this.overlaySprite = new Animator(Game.overlaySheet);
            this.overlaySprite.playFrames(overlayFrames, false, false, (byte)0);
         }

         this.state = 0;
         // Damage under 30 gives the lighter shake of 10; anything else gives 20.
         if (baseDamage < 30) {
            this.intensity = 10;
            if (debug == 0) {
               break;
            }
         }

         this.intensity = 20;
         if (debug == 0) {
            break;
         }
      case 2:
         if (Game.hitSheet != null) {
            this.mainSprite = new Animator(Game.hitSheet);
            this.mainSprite.playCycle(false, false, (byte)1);
         }

         if (Game.shieldSheet != null) {
            this.overlaySprite = new Animator(Game.shieldSheet);
            this.overlaySprite.playFrames(new byte[]{2}, false, false, (byte)3);
            // Drops the shield overlay 8 pixels below the effect's position.
            this.shadowOffset = 8;
         }

         this.state = 0;
         this.intensity = 10;
         if (debug == 0) {
            break;
         }
      // Kind 3 only marks the effect timed. It has no animation and, with timer 0, ends on its
      // first update unless activate gives it a duration first.
      case 3:
         this.timed = true;
         if (debug == 0) {
            break;
         }
      case 4:
      case 6:
         this.mainSprite = new Animator(Game.chainSheet);
         this.mainSprite.playCycle(false, false, (byte)1);
         if (Game.chainOverlay != null) {
            this.overlaySprite = new Animator(Game.chainOverlay);
            this.overlaySprite.playFrames(overlayFrames, false, false, (byte)0);
         }

         if (Game.ringSheet != null) {
            // A separate ring effect is spawned at the pixel position raised by 10, rotated by
            // liftOffset times 10.
            new SpriteEffect(Game.ringSheet, this.posX / 10, this.posY / 10 - 10, (byte)2, false, 2).angle = this.liftOffset * 10;
         }

         this.state = 0;
         if (baseDamage < 30) {
            this.intensity = 10;
            if (debug == 0) {
               break;
            }
         }

         this.intensity = 20;
         break;
      case 5:
         this.mainSprite = new Animator(Game.fireSheet);
         this.mainSprite.playCycle(false, false, (byte)0);
         if (Game.overlaySheet != null) {
            this.overlaySprite = new Animator(Game.overlaySheet);
            this.overlaySprite.playFrames(overlayFrames, false, false, (byte)0);
         }

         this.state = 0;
         this.intensity = 14;
         if (debug == 0) {
            break;
         }
      case 7:
         this.mainSprite = new Animator(Game.fireSheet);
         this.mainSprite.playCycle(false, false, (byte)0);
         if (Game.overlaySheet != null) {
            this.overlaySprite = new Animator(Game.overlaySheet);
            this.overlaySprite.playFrames(overlayFrames, false, false, (byte)0);
         }

         this.state = 0;
         this.intensity = 14;
         if (debug == 0) {
            break;
         }
      case 8:
         this.mainSprite = new Animator(Game.iceSheet);
         this.mainSprite.playCycle(false, false, (byte)0);
         if (Game.overlaySheet != null) {
            this.overlaySprite = new Animator(Game.overlaySheet);
            this.overlaySprite.playFrames(overlayFrames, false, false, (byte)0);
         }

         this.state = 0;
         if (baseDamage < 30) {
            this.intensity = 10;
            if (debug == 0) {
               break;
            }
         }

         this.intensity = 20;
      }

      // Radius 0 or below becomes 1, which keeps the grid in update from being empty and keeps the
      // push force 200/radius from dividing by zero.
      this.radius = radius;
      if (this.radius <= 0) {
         this.radius = 1;
      }

      this.baseDamage = baseDamage;
      this.source = source;
      this.target = target;
      this.weapon = weapon;
      if (Game.spellList != null) {
         Game.spellList.addElement(this);
      }

   }

   /**
    * Builds the effect only when x/30 and y/30 name a map tile; otherwise it returns null and
    * nothing is registered in spellList.
    */
   public static SpellEffect create(byte kind, byte radius, int x, int y, int liftOffset, int baseDamage, Unit source, Unit target, int weapon) {
      if (isInMap((byte)(x / 30), (byte)(y / 30))) {
         return new SpellEffect(kind, radius, x, y, liftOffset, baseDamage, source, target, weapon);
      }
      return null;
   }

   /**
    * Runs once per tick. A finished effect is left alone, and a timed one does its follow-and-hit
    * step and returns before any animation update. Otherwise the detonation block fires when the
    * state trigger matches, then the animators advance and the effect finishes once they have
    * stopped.
    */
   public final void update() {
      int debug = GameHelper.debugLevel;
      if (this.finished) {
         return;
      }

      if (this.timed) {
         // Clients in a networked game drop timed effects at once, leaving damage to the host.
         if (!Game.isHost && !Game.isLocalGame()) {
            this.finished = true;
            return;
         }

         // The timer drops before the checks, so activate(3, t) hits on the updates where it reads
         // 2, 1 and 0, and finishes when it reaches -1. Updates skipped while the target is
         // settled still use the timer up.
         --this.timer;
         if (this.target != null) {
            if (this.target.isDead()) {
               this.finished = true;
               return;
            }

            // Keeps the effect on the target's tile so the damage area moves with it.
            this.moveToTile(this.target.tileX, this.target.tileY);
            if (this.target.isSettled()) {
               return;
            }
         }

         if (this.timer < 0L) {
            this.finished = true;
            return;
         }

         if (Unit.zoneMap != null) {
            // dx and dy cover -(radius-1) to radius-1, and the sum test trims the corners. Radius
            // 2 keeps all 9 cells of the 3x3 square, while radius 3 drops the four corners where
            // |dx|+|dy| is 4. Only cells with a nonzero zoneMap entry are hit.
            for (byte dx = (byte)(-(this.radius - 1)); dx < this.radius; ++dx) {
               for (byte dy = (byte)(-(this.radius - 1)); dy < this.radius; ++dy) {
                  if (Math.abs(dx) + Math.abs(dy) <= this.radius && isInMap((byte)(this.tileX + dx), (byte)(this.tileY + dy)) && Unit.zoneMap[this.tileX + dx][this.tileY + dy] != 0) {
                     Unit[] units = Unit.unitsAt((byte)(this.tileX + dx), (byte)(this.tileY + dy), 2, null);
                     if (units != null) {
                        for (byte k = 0; k < units.length; ++k) {
                           // Team credited for the hit. In team games it is the source's;
                           // otherwise it is the source's when hitting the target, else the
                           // target's, else the source's, and 0 when neither unit exists.
                           byte team = 0;
                           if (GameHelper.isTeamGame()) {
                              if (this.source != null) {
                                 team = this.source.team;
                              }
                           } else if (this.target == units[k]) {
                              if (this.source != null) {
                                 team = this.source.team;
                              }
                           } else if (this.target != null) {
                              team = this.target.team;
                           } else if (this.source != null) {
                              team = this.source.team;
                           }

                           if (!units[k].dead) {
                              boolean hit = true;
                              boolean isTarget = false;
                              boolean sameGroup = false;
                              // The target is always hit and the source never is. In team games,
                              // other units are hit only when on the target's team, or, with no
                              // target, only when not on the source's team. sameGroup flags units
                              // that share the source's team.
                              if (this.target == units[k]) {
                                 isTarget = true;
                              } else {
                                 if (this.source != null && this.source.team == units[k].team) {
                                    sameGroup = true;
                                 }

                                 if (this.source == units[k]) {
                                    hit = false;
                                 } else if (GameHelper.isTeamGame()) {
                                    if (this.target != null) {
                                       if (units[k].team != this.target.team) {
                                          hit = false;
                                       }
                                    } else if (this.source != null && units[k].team == this.source.team) {
                                       hit = false;
                                    }
                                 }
                              }

                              if (hit) {
                                 units[k].affect(this.baseDamage, team, this.weapon, isTarget, sameGroup, true);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         return;
      }

      detonate:
      if (this.state == 0 || this.mainSprite != null && this.mainSprite.value == this.state) {
         this.state = -1;
         int centerX = Game.cameraX + GameHelper.screenWidth / 2;
         int centerY = Game.cameraY + GameHelper.screenHeight / 2;
         // The distance from the view centre is compared with the tile distance spanned by the
         // screen diagonal. Intensity 20 at distance 2 of 8 gives 20*(100-25)/100 = 15, effects
         // beyond that span add no shake, and a span of 0 is skipped to avoid dividing by zero.
         int distance = tileDistance(centerX, centerY, this.posX / 10, this.posY / 10);
         int maxDistance = tileDistance(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
         if (distance < maxDistance && maxDistance != 0) {
            int amount = this.intensity * (100 - distance * 100 / maxDistance) / 100;
            Game.shakeScreen(amount, amount);
         }

         // A radius 1 blast hits its own cell with edge spill into the four neighbours and skips
         // the grid, unless debugLevel is set.
         if (this.radius == 1) {
            this.applyEffect(this.tileX, this.tileY, this.baseDamage, true, this.weapon, true);
            if (debug == 0) {
               break detonate;
            }
         }

         boolean[] blocked = new boolean[4];
         // The grid is 2*radius square with the effect's tile at index radius, so it spans offsets
         // -radius to radius-1; the axis walk below reaches offsets up to radius-1.
         int[][] damage = new int[this.radius << 1][this.radius << 1];
         damage[this.radius][this.radius] = this.baseDamage;

         // the blast spreads outward along the four axes until a cell holds an actor
         for (int step = 1; step < this.radius; ++step) {
            for (int dir = 0; dir < 4; ++dir) {
               if (!blocked[dir]) {
                  int x = this.tileX;
                  int y = this.tileY;
                  if (dir == 0) {
                     y += step;
                  }

                  if (dir == 1) {
                     x -= step;
                  }

                  if (dir == 2) {
                     y -= step;
                  }

                  if (dir == 3) {
                     x += step;
                  }

                  // A cell off the map also stops its direction. A cell holding an actor still
                  // gets its damage before its direction is blocked.
                  if (isInMap((byte)x, (byte)y) && Game.tiles != null) {
                     if (Game.tiles[x][y].anchor == null) {
                        if (step == 1) {
                           damage[this.radius + x - this.tileX][this.radius + y - this.tileY] = this.baseDamage;
                        } else {
                           // Beyond the first step, damage falls off linearly from a 75% base
                           // split by radius. Base 100 and radius 4 give 75/4 = 18, so 54 at step
                           // 2 and 36 at step 3.
                           damage[this.radius + x - this.tileX][this.radius + y - this.tileY] = (this.radius + 1 - step) * ((this.baseDamage - this.baseDamage * 25 / 100) / this.radius);
                        }

                        continue;
                     }

                     if (step == 1) {
                        damage[this.radius + x - this.tileX][this.radius + y - this.tileY] = this.baseDamage;
                     } else {
                        damage[this.radius + x - this.tileX][this.radius + y - this.tileY] = (this.radius + 1 - step) * ((this.baseDamage - this.baseDamage * 25 / 100) / this.radius);
                     }
                  }

                  blocked[dir] = true;
               }
            }
         }

         // A radius above 5 widens each open diagonal corner with the two cells beside it, at one
         // share less.
         boolean extended = false;
         if (this.radius > 5) {
            extended = true;
         }

         for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
               int x = this.tileX + sx;
               int y = this.tileY + sy;
               if (isInMap((byte)x, (byte)y) && Game.tiles != null) {
                  if (Game.tiles[x][y].anchor == null) {
                     // Diagonal neighbours get radius-1 shares, the same as step 2 on the axes.
                     damage[this.radius + x - this.tileX][this.radius + y - this.tileY] = (this.radius - 1) * ((this.baseDamage - this.baseDamage * 25 / 100) / this.radius);
                     if (extended) {
                        int farX = this.tileX + (sx << 1);
                        int farY = this.tileY + sy;
                        if (isInMap((byte)farX, (byte)farY) && Game.tiles != null && Game.tiles[farX][farY].anchor == null) {
                           damage[this.radius + farX - this.tileX][this.radius + farY - this.tileY] = (this.radius - 2) * ((this.baseDamage - this.baseDamage * 25 / 100) / this.radius);
                        }

                        // x and y are reused for the second flanking cell; the continue below
                        // means they are not read again.
                        x = this.tileX + sx;
                        y = this.tileY + (sy << 1);
                        if (isInMap((byte)x, (byte)y) && Game.tiles != null && Game.tiles[x][y].anchor == null) {
                           damage[this.radius + x - this.tileX][this.radius + y - this.tileY] = (this.radius - 2) * ((this.baseDamage - this.baseDamage * 25 / 100) / this.radius);
                        }
                     }

                     continue;
                  }

                  // an actor on the diagonal takes the diagonal's share, as the unit on an open one does
                  damage[this.radius + x - this.tileX][this.radius + y - this.tileY] = (this.radius - 1) * ((this.baseDamage - this.baseDamage * 25 / 100) / this.radius);
               }
            }
         }

         // Each cell with damage is applied to units without spill, and only the centre cell
         // counts as a direct hit.
         for (int i = 0; i < this.radius << 1; ++i) {
            for (int j = 0; j < this.radius << 1; ++j) {
               if (damage[i][j] > 0) {
                  int x = this.tileX + i - this.radius;
                  int y = this.tileY + j - this.radius;
                  if (isInMap((byte)x, (byte)y)) {
                     this.applyEffect((byte)x, (byte)y, damage[i][j], false, this.weapon, i == this.radius && j == this.radius);
                     // Actors with MODE_NONE or MODE_SPLASH are pushed away from the centre, and
                     // only the splash ones also take damage; other actors take damage without a
                     // push. Damage to actors is applied only on the host or in a local game.
                     if (Game.tiles[x][y].anchor != null) {
                        if (Game.tiles[x][y].anchor.deathMode == Actor.MODE_NONE || Game.tiles[x][y].anchor.deathMode == Actor.MODE_SPLASH) {
                           int pushX = x - this.tileX;
                           int pushY = y - this.tileY;
                           // Each push component is (radius - |offset|) * 200/radius in the
                           // offset's direction, and zero on the centre's row or column. For
                           // example, radius 4 and offset 2 give (4-2)*50 = 100.
                           int force = 200 / this.radius;
                           if (pushX != 0) {
                              pushX = (this.radius - Math.abs(pushX)) * force * (Math.abs(pushX) / pushX);
                           }

                           if (pushY != 0) {
                              pushY = (this.radius - Math.abs(pushY)) * force * (Math.abs(pushY) / pushY);
                           }

                           Game.tiles[x][y].anchor.push(pushX, pushY);
                           if ((Game.isHost || Game.isLocalGame()) && Game.tiles[x][y].anchor.deathMode != Actor.MODE_NONE) {
                              Game.tiles[x][y].anchor.applyDamage(damage[i][j]);
                           }
                        } else if (Game.isHost || Game.isLocalGame()) {
                           Game.tiles[x][y].anchor.applyDamage(damage[i][j]);
                        }
                     }

                     // Weapons 7 and 8 make active type 13 creatures on the centre tile call
                     // stepTo on their own tile.
                     if ((this.weapon == 7 || this.weapon == 8) && x == this.tileX && y == this.tileY && Creature.occupied != null && Creature.occupied[x][y] && tileDistance(this.tileX, this.tileY, x, y) <= 1) {
                        Creature[] found = Creature.findActiveAt((byte)x, (byte)y);
                        if (found != null) {
                           for (int k = 0; k < found.length; ++k) {
                              if (found[k].type == 13) {
                                 found[k].stepTo(found[k].tileX, found[k].tileY, false);
                              }
                           }
                        }
                     }

                     // Weapon 13 does the same for the first visible type 13 creature found in
                     // each occupied neighbour of the centre.
                     if (this.weapon == 13 && x == this.tileX && y == this.tileY) {
                        for (int dir = 0; dir < 4; dir = (byte)(dir + 1)) {
                           byte nextX = BotController.stepX((byte)dir, (byte)x);
                           byte nextY = BotController.stepY((byte)dir, (byte)y);
                           if (isInMap(nextX, nextY) && Creature.occupied[nextX][nextY]) {
                              for (int k = 0; k < Game.creatures.size(); ++k) {
                                 Creature creature = (Creature)Game.creatures.elementAt(k);
                                 if (creature.visible && creature.type == 13 && creature.tileX == nextX && creature.tileY == nextY) {
                                    creature.stepTo(creature.tileX, creature.tileY, false);
                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      super.update();
      if (this.mainSprite != null) {
         this.mainSprite.update();
      }

      if (this.overlaySprite != null) {
         this.overlaySprite.update();
      }

      // The effect ends when the main animation has stopped and the overlay is missing or stopped.
      // With no main animation, it ends only when both are missing.
      if (this.mainSprite != null && !this.mainSprite.active && (this.overlaySprite == null || !this.overlaySprite.active)) {
         this.finished = true;
         return;
      }

      if (this.mainSprite == null && this.overlaySprite == null) {
         this.finished = true;
      }

   }

   /**
    * Deals amount to units at (x, y) and, when spread is set, also to units in the four
    * neighbouring cells that stand near the shared edge. It runs only on the host or in a local
    * game, and an amount of 0 does nothing. The unit lookup is given the target, or the source
    * when there is no target.
    */
   private void applyEffect(byte x, byte y, int amount, boolean spread, int weapon, boolean direct) {
      int debug = GameHelper.debugLevel;
      if (Game.isHost || Game.isLocalGame()) {
         if (amount == 0) {
            return;
         }

         int sides = 0;
         Vector hitUnits = null;
         if (spread) {
            sides = 4;
            hitUnits = new Vector();
         }

         // dir -1 is the cell itself; 0 to 3 are neighbours from BotController.stepX and stepY,
         // and off-map ones are skipped.
         for (byte dir = -1; dir < sides; ++dir) {
            byte cellX;
            byte cellY;
            if (dir != -1) {
               cellX = BotController.stepX(dir, x);
               cellY = BotController.stepY(dir, y);
               if (!isInMap(cellX, cellY)) {
                  continue;
               }
            } else {
               cellX = x;
               cellY = y;
            }

            Unit[] units = Unit.unitsAt(cellX, cellY, 2, this.target != null ? this.target : this.source);
            if (units != null) {
               for (int k = 0; k < units.length; ++k) {
                  Unit unit = units[k];
                  // Weapons 3 and 4 spare the source's team; other weapons hit every unit
                  // returned.
                  if (unit != null && (this.weapon != 3 && this.weapon != 4 || this.source == null || unit.team != this.source.team)) {
                     if (spread) {
                        // a neighbouring cell only counts when the unit stands close to the shared edge
                        switch(dir) {
                        case 0:
                           // posX/10 % 30 is the unit's offset inside its tile of 30. Dirs 0 and 3
                           // need it at 10 or less, and dirs 1 and 2 need it at 20 or more.
                           if (unit.posY / 10 % 30 > 10) {
                              continue;
                           }
                           break;
                        case 1:
                           if (unit.posX / 10 % 30 < 20) {
                              continue;
                           }
                           break;
                        case 2:
                           if (unit.posY / 10 % 30 < 20) {
                              continue;
                           }
                           break;
                        case 3:
                           if (unit.posX / 10 % 30 > 10) {
                              continue;
                           }
                           break;
                        default:
                           break;
                        }

                        // hitUnits keeps a unit found in several cells from being hit twice by one
                        // spread.
                        if (hitUnits.indexOf(unit) != -1) {
                           continue;
                        }
                     }

                     // The credited team stays -1 with no target. Units on the target's team are
                     // credited to the source's team, or -1 without a source, and others to the
                     // target's.
                     byte attackerTeam = -1;
                     if (unit != null && this.target != null) {
                        if (unit.team == this.target.team) {
                           attackerTeam = this.source != null ? this.source.team : -1;
                           if (debug != 0) {
                              attackerTeam = this.target.team;
                           }
                        } else {
                           attackerTeam = this.target.team;
                        }
                     }

                     // With groupSize set, a 30 hit deals 10 to an unarmored unit. An armored one
                     // takes all 30 and, if not already stunned, is stunned for groupSize. This
                     // branch never marks the hit direct.
                     if (this.groupSize != 0) {
                        if (!unit.armored) {
                           unit.applyHit(amount / 3, attackerTeam, weapon, false);
                           if (debug != 0) {
                              unit.applyHit(amount, attackerTeam, weapon, false);
                           }
                        } else {
                           unit.applyHit(amount, attackerTeam, weapon, false);
                        }

                        if (!unit.stunned && unit.armored) {
                           unit.stun(this.groupSize);
                           if (debug != 0) {
                              unit.applyHit(amount, attackerTeam, weapon, direct);
                           }
                        }
                     } else {
                        unit.applyHit(amount, attackerTeam, weapon, direct);
                     }

                     if (spread) {
                        hitUnits.addElement(unit);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Turns the effect into a timed one that follows target for duration updates. On a networked
    * client the effect is finished instead, matching update's timed path.
    */
   public final void activate(int duration, Unit target) {
      if (!Game.isHost && !Game.isLocalGame()) {
         this.finished = true;
      } else {
         this.timed = true;
         this.timer = duration;
         this.target = target;
      }
   }

   /**
    * Draws the overlay first so the main animation lies over it. posX/10 gives pixels, which are
    * made screen-relative by the camera, and inactive animations are skipped.
    */
   public final void paint(Graphics graphics) {
      if (this.overlaySprite != null && this.overlaySprite.active) {
         int drawX = this.posX / 10 - Game.cameraX;
         int drawY = this.posY / 10 + this.shadowOffset - Game.cameraY;
         this.overlaySprite.draw(graphics, drawX, drawY);
      }

      if (this.mainSprite != null && this.mainSprite.active) {
         int drawX = this.posX / 10 - Game.cameraX;
         int drawY = this.posY / 10 - this.liftOffset - Game.cameraY;
         this.mainSprite.draw(graphics, drawX, drawY);
      }

   }
}
