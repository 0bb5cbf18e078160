/*
 * Map objects placed on 30-pixel tiles: pickups that raise a unit's ammo, counts, speed or timed
 * effects, a bouncer that pushes units back, a team flag, and a loot item that trails a unit on a
 * chain. The constructor picks the sprite and starting frame for each type, registers every
 * non-flag object in Game.buildings and the static typeGrid, and lowers the stage of a matching
 * terrain object for types 4, 7 and 10. Each tick, update() applies the effect to a unit on the
 * tile, animates a bob and eases flag or loot toward its carrier, and draw() paints the result.
 * applyEffect grants the reward and calls stopAnimation, which restores the terrain stage, clears
 * the grid cell and marks the object destroyed.
 */
import javax.microedition.lcdui.Graphics;

public final class Building extends Sprite {
    /**
     * Set by stopAnimation. Once it is set, applyEffect returns true at once, so a consumed object
     * gives nothing a second time.
     */
    public boolean destroyed;
    public boolean animating;
    public Animator animator;
    public byte type;
    private boolean rising;
    /**
     * Vertical draw offset in pixels, subtracted from y. Bobbing pickups swing between 5 and 10, a
     * resting flag swings around 0, and type 1 keeps -7.
     */
    private byte bob;
    /**
     * Horizontal draw offset for ordinary types (-2 for type 1). For flag and loot, update()
     * overwrites it as a step divisor, and their drawing does not read it.
     */
    private byte offsetX;
    /**
     * Recomputed each tick in update(); while it is true, draw() paints nothing.
     */
    public boolean hidden;
    /**
     * A locked object stays visible even when its tile has an anchor.
     */
    private boolean locked;
    /**
     * Set only in the constructor, when a unit already stands on the tile. While it is set,
     * update() applies the effect to the first unit on the tile every tick.
     */
    private boolean occupied;
    /**
     * Shared by all instances and indexed [col][row]. It holds each registered object's type, and
     * 0 once that object is consumed. It is created on first registration at the map size of that
     * moment.
     */
    public static byte[][] typeGrid;
    /**
     * Flipped every update, so the pickup bob advances only on every other tick.
     */
    private boolean toggle = true;
    /**
     * Pixel position used by the flag and loot only. It eases toward the carrier or the tile
     * centre rather than jumping there.
     */
    public int screenX;
    public int screenY;
    /**
     * Height in pixels that the flag or loot is drawn above screenY.
     */
    private int lift;
    public byte owner;
    /**
     * Carrier of the flag or loot. When it is null, the object eases back to its own tile.
     */
    public Unit target;
    /**
     * Five x,y chain link positions, stored in tenths of a pixel. Only types -1 and 6 allocate it.
     */
    private int[] points;
    public boolean followsTarget;
    /**
     * Ammo slot and amount granted by type 16, which has no random amount of its own.
     */
    public int statIndex = 0;
    public int statAmount = 0;

    /**
     * col and row are tile indices. The base position is the tile centre, so col 2 gives x =
     * 2*30+15 = 75.
     */
    public Building(byte buildingType, byte col, byte row, boolean isLocked) {
        super((byte)-1, (byte)-1, (col * 30) + 15, (row * 30) + 15);
        this.type = buildingType;
        this.locked = isLocked;
        boolean alwaysDraw = false;

        switch (this.type) {
            case -1:
                this.animator = new Animator(Game.lootSprite);
                this.animator.value = 0;
                this.points = new int[10];
                this.followsTarget = true;
                break;
            
            case 1:
                this.animator = new Animator(Game.bouncerSprite);
                this.bob = -7;
                this.offsetX = -2;
                break;
            
            case 2:
                this.animator = new Animator(Game.arrowSprite);
                // Picks one of the first two or last two frames. With 8 frames, rolls 0,1,2,3 give
                // frames 0, 1, 7 and 6.
                int initialArrowCycle = GameHelper.random.nextInt(4);
                this.animator.value = (initialArrowCycle < 2)
                                      ? (byte) initialArrowCycle
                                      : (byte) (this.animator.sprite.frameCount - 1 - (initialArrowCycle - 2));
                this.bob = (byte)GameHelper.random.nextInt(10);
                this.animating = true;
                break;
            
            case 3:
                this.animator = new Animator(Game.crossbowSprite);
                int initialCrossbowCycle = GameHelper.random.nextInt(4);
                this.animator.value = (initialCrossbowCycle < 2)
                                      ? (byte) initialCrossbowCycle
                                      : (byte) (this.animator.sprite.frameCount - 1 - (initialCrossbowCycle - 2));
                this.bob = (byte)GameHelper.random.nextInt(10);
                this.animating = true;
                break;
            
            case 4:
                 this.animator = new Animator(Game.typeFourSprite);
                 this.animator.value = (byte) (GameHelper.random.nextInt(animator.sprite.frameCount));
                 this.bob = (byte)GameHelper.random.nextInt(10);
                 this.animating = true;
                break;
            
            case 5:
                 this.animator = new Animator(Game.typeFiveSprite);
                 this.animator.value = (byte) (GameHelper.random.nextInt(animator.sprite.frameCount));
                 this.bob = (byte)GameHelper.random.nextInt(10);
                 this.animating = true;
                break;
            
            case 6:
                 this.animator = new Animator(Game.flagSprite);
                 // The flag is never added to Game.buildings or typeGrid, so findAt cannot return
                 // it.
                 alwaysDraw = true;
                 this.points = new int[10];
                 break;
                 
            case 7:
                 this.animator = new Animator(Game.typeSevenSprite);
                 this.animator.value = (byte) (GameHelper.random.nextInt(animator.sprite.frameCount));
                 this.bob = (byte)GameHelper.random.nextInt(10);
                 this.animating = true;
                break;
            
            case 8:
                 this.animator = new Animator(Game.typeEightSprite);
                 // Starts on frame 0, 1 or 2 only, whatever the sprite's frame count.
                 this.animator.value = (byte) (GameHelper.random.nextInt(3));
                 this.bob = (byte)GameHelper.random.nextInt(10);
                 this.animating = true;
                break;

            case 9:
                 this.animator = new Animator(Game.typeNineSprite);
                 this.animator.value = (byte) (GameHelper.random.nextInt(3));
                 this.bob = (byte)GameHelper.random.nextInt(10);
                 this.animating = true;
                break;

            case 10:
                this.animator = new Animator(Game.typeTenSprite);
                this.animator.value = (byte) (GameHelper.random.nextInt(animator.sprite.frameCount));
                this.bob = (byte)GameHelper.random.nextInt(10);
                this.animating = true;
                break;
            
            case 11:
                 this.animator = new Animator(Game.typeElevenSprite);
                 // Starts on frame 2, 3 or 4.
                 this.animator.value = (byte) ((2) + GameHelper.random.nextInt(3));
                 this.bob = (byte)GameHelper.random.nextInt(10);
                 this.animating = true;
                break;
            
            case 12:
                 this.animator = new Animator(Game.magicSprite);
                 int initialMagicCycle = GameHelper.random.nextInt(4);
                 this.animator.value = (initialMagicCycle < 2)
                                       ? (byte) initialMagicCycle
                                       : (byte) (this.animator.sprite.frameCount - 1 - (initialMagicCycle - 2));
                 this.bob = (byte)GameHelper.random.nextInt(10);
                 this.animating = true;
                break;
                
            case 13:
                this.animator = new Animator(Game.typeThirteenSprite);
                this.animator.value = 0;
                this.bob = (byte)GameHelper.random.nextInt(10);
                this.animating = true;
                break;
            
            case 14:
                this.animator = new Animator(Game.typeFourteenSprite);
                this.animator.value = 1;
                this.bob = (byte)GameHelper.random.nextInt(10);
                this.animating = true;
                break;
                
            case 15:
                this.animator = new Animator(Game.typeFifteenSprite);
                this.bob = (byte)GameHelper.random.nextInt(10);
                this.animating = true;
                break;
            
            case 16:
                this.animator = new Animator(Game.lootSprite);
                this.animator.value = (byte) (GameHelper.random.nextInt(animator.sprite.frameCount));
                this.bob = 0;
                break;
            
            case 17:
                 this.animator = new Animator(Game.piercingSprite);
                 int initialPiercingCycle = GameHelper.random.nextInt(4);
                 this.animator.value = (initialPiercingCycle < 2)
                                       ? (byte) initialPiercingCycle
                                       : (byte) (this.animator.sprite.frameCount - 1 - (initialPiercingCycle - 2));
                 this.bob = (byte)GameHelper.random.nextInt(10);
                 this.animating = true;
                 // The piercing pickup is the only type that starts a cycle in its constructor.
                 animator.playCycle(true, false, (byte)1);
                break;
            
            default:
                break;
        }

        // Registration needs a live building list, so objects built while Game.buildings is null
        // stay out of both the list and typeGrid.
        if (Game.buildings != null && !alwaysDraw) {
            if (typeGrid == null) {
                typeGrid = new byte[Game.mapWidth][Game.mapHeight];
            }
            typeGrid[col][row] = this.type;
            Game.buildings.addElement(this);
        }

        // Lowers the stage of the terrain object of kind 3, 4 or 5 under these types.
        // stopAnimation raises it again when the object is consumed.
        if (this.type == 4) {
            adjustStage(this.tileX, this.tileY, 3, 1);
        } else if (this.type == 7) {
            adjustStage(this.tileX, this.tileY, 4, 1);
        } else if (this.type == 10) {
            adjustStage(this.tileX, this.tileY, 5, 1);
        }

        Unit[] occupants;
        // Uses the tile coordinates held by the Sprite base after construction.
        if ((occupants = Unit.unitsAt(this.tileX, this.tileY, 1, null)) != null && occupants.length > 0) {
            this.occupied = true;
        }
    }

    /**
     * True only for types 4, 7 and 10, when an object of kind 3, 4 or 5 sits on the same tile.
     * applyEffect then increases the reward.
     */
    private boolean hasLinkedNeighbor() {
        if (type == 4) {
            if (Game.findObjectAt(this.tileX, this.tileY, 3) != null) return true;
            return false;
        } else if (type == 7) {
            if (Game.findObjectAt(this.tileX, this.tileY, 4) != null) return true;
            return false;
        } else if (type == 10) {
            if (Game.findObjectAt(this.tileX, this.tileY, 5) != null) return true;
            return false;
        }
        return false;
    }

    /**
     * Operation 0 raises a stage below 2 by 2, and any positive operation lowers a stage above 1
     * by 2. Stage 1 goes to 3 and back to 1, so each call moves the stage between the pairs {0,1}
     * and {2,3} without leaving them.
     */
    private static void adjustStage(int tileX, int tileY, int terrainType, int terrainOperation) {
        Sprite terrainSprite;
        if ((terrainSprite = Game.findObjectAt(tileX, tileY, terrainType)) != null) {
            if (terrainOperation == 0 && terrainSprite.stage < 2) {
                terrainSprite.stage += 2;
            } else if (terrainOperation > 0 && terrainSprite.stage > 1) {
                terrainSprite.stage -= 2;
            }
        }
    }

    /**
     * Returns true when the contact is handled and false when it is refused. Only the host or a
     * local game changes state. Other clients return the same result but change nothing, apart
     * from the type 1 hero move.
     */
    public final boolean applyEffect(Unit targetUnit) {
        if (targetUnit == null || destroyed || type == -1) return true;
        // In a local game, only the hero collects. The bouncer still pushes every unit.
        if (Game.isLocalGame() && targetUnit != Game.hero && type != 1) return false;
        
        switch (type) {
            case 1:
                // Direction from the unit toward this tile. The unit is put one step past the
                // tile, on the far side from where it came.
                byte bounceDirection = BotController.directionTo(targetUnit.tileX, targetUnit.tileY, this.tileX, this.tileY);
                if (Game.isHost || Game.isLocalGame()) {
                    boolean triggerJump;
                    // The unit jumps only when it was not already facing the push direction.
                    if ((byte) targetUnit.getDirection() != bounceDirection) {
                        triggerJump = true;
                    } else {
                        triggerJump = false;
                    }
                    targetUnit.setTile(BotController.oppositeStepX(bounceDirection, this.tileX), BotController.oppositeStepY(bounceDirection, this.tileY));
                    targetUnit.move(targetUnit.tileX, targetUnit.tileY, bounceDirection, (byte)1, true, true, triggerJump, (byte)1, (byte)-1, (byte)0, (byte)0);
                    // For type 1, stopAnimation changes nothing, so the bouncer stays and keeps
                    // working.
                    stopAnimation();
                    break;
                }
                // A client moves only its own hero locally. Other units get their positions from
                // the host.
                if (Game.hero == targetUnit) {
                    targetUnit.setTile(BotController.oppositeStepX(bounceDirection, this.tileX), BotController.oppositeStepY(bounceDirection, this.tileY));
                }
                break;
            
            case 2:
                // Immune, disabled or transformed units cannot take timed effects. The pickup
                // stays in place.
                if (targetUnit.immune || targetUnit.disabled || targetUnit.transformed) return false;
                if (Game.isHost || Game.isLocalGame()) {
                    targetUnit.applyHaste((byte)30, true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;

            case 3:
                if (targetUnit.immune || targetUnit.disabled || targetUnit.transformed) return false;
                if (Game.isHost || Game.isLocalGame()) {
                    targetUnit.applyPower((byte)targetUnit.powerDuration(), true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;
        
            case 4:
                if (Game.isHost || Game.isLocalGame()) {
                    // Adds 1, or 3 on a linked tile. With counts[0] = 2 and a linked neighbour,
                    // the new value is 5.
                    targetUnit.setCount((byte)0, (1) + targetUnit.counts[0] + (this.hasLinkedNeighbor() ? 2 : 0), true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;
            
            case 5:
                if (Game.isHost || Game.isLocalGame()) {
                    // Adds 1 to 5 ammo to slot 9.
                    targetUnit.setAmmo((byte)9, (1) + targetUnit.ammo[9] + GameHelper.random.nextInt(5), true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;
                
            case 6:
                // Flag: taken by an enemy, captured by a carrier while the own flag is home, or returned by its team
                if (this.target == null) {
                    if (targetUnit.team != this.owner) {
                        if (Game.isHost || Game.isLocalGame()) {
                            Game.match.flagEvent(this.owner, (byte)0x2, targetUnit.id, this.tileX, this.tileY, (byte)1);
                        }
                        return true;
                    } else if (Game.carriedFlag(targetUnit) != -1 && Game.isFlagHome(targetUnit.team)) {
                        if (Game.isHost || Game.isLocalGame()) {
                            Game.match.flagEvent(Game.carriedFlag(targetUnit), (byte)0x0, targetUnit.id, this.tileX, this.tileY, (byte)2);
                        }
                        return true;
                    } else if (!Game.isFlagHome(targetUnit.team)) {
                        if (Game.isHost || Game.isLocalGame()) {
                            Game.match.flagEvent(targetUnit.team, (byte)0x0, targetUnit.id, this.tileX, this.tileY, (byte)3);
                        }
                        return true;
                    }
                }
                return false;
            
            case 7:
                if (Game.isHost || Game.isLocalGame()) {
                    // Adds 5 to 10 to slot 2, doubled on a linked tile. A roll of 3 gives 8, or 16
                    // when linked.
                    targetUnit.setAmmo((byte)2, (targetUnit.ammo[2] + (5 + GameHelper.random.nextInt(6)) * (this.hasLinkedNeighbor() ? 2 : 1)), true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;

            case 8:
                
                if (Game.isHost || Game.isLocalGame()) {
                    // Adds 5 to 15.
                    targetUnit.setAmmo((byte)5, targetUnit.ammo[5] + (5 + GameHelper.random.nextInt(11)), true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;
                
            case 9:
                if (Game.isHost || Game.isLocalGame()) {
                    // Adds 10 to 20.
                    targetUnit.setAmmo((byte)3, targetUnit.ammo[3] + (10 + GameHelper.random.nextInt(11)), true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;
          
            case 10:
                if (Game.isHost || Game.isLocalGame()) {
                    targetUnit.setCount((byte)4, targetUnit.counts[4] + (1), true);
                    ++Game.pickupCount;
                    stopAnimation();
                } 
                break;
                
            case 11:
                int bonus;
                if (Game.isHost || Game.isLocalGame()) {
                    bonus = (8 + GameHelper.random.nextInt(7));
                    // Adds 8 to 14. This is the only setAmmo call here whose last argument is
                    // false.
                    targetUnit.setAmmo((byte)0, targetUnit.ammo[0] + bonus, false);
                    ++Game.pickupCount;
                    stopAnimation();
                } 
                break;

            case 12:
                if (targetUnit.immune || targetUnit.disabled || targetUnit.transformed) return false;
                if (Game.isHost || Game.isLocalGame()) {
                    targetUnit.applyShield((byte)30, true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;
                
            case 13:
                if (Game.isHost || Game.isLocalGame()) {
                    targetUnit.setAmmo((byte)7, targetUnit.ammo[7] + (5 + GameHelper.random.nextInt(11)), true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                
                break;

            case 14:
                if (Game.isHost || Game.isLocalGame()) {
                    targetUnit.setAmmo((byte)12, targetUnit.ammo[12] + (10 + GameHelper.random.nextInt(11)), true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                
                break;
            
            case 15:
                
                if (Game.isHost || Game.isLocalGame()) {
                    targetUnit.setAmmo((byte)13, targetUnit.ammo[13] + (5 + GameHelper.random.nextInt(11)), true);
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;
            
            case 16:
                if (Game.isHost || Game.isLocalGame()) {
                    // Grants the preset stat and amount. Unlike the other pickups, it does not add
                    // to Game.pickupCount.
                    targetUnit.setAmmo((byte)this.statIndex, targetUnit.ammo[(byte)this.statIndex] + this.statAmount, true);
                    stopAnimation();
                }
                break;
            
            case 17:
                if (Game.isHost || Game.isLocalGame()) {
                    int speedBonus = 8 + GameHelper.random.nextInt(7);
                    // Raises speed by 8 to 14.
                    targetUnit.setSpeed(targetUnit.speed + speedBonus, true);
                    
                    ++Game.pickupCount;
                    stopAnimation();
                }
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Linear search of Game.buildings that returns the first match. It returns null for an empty
     * list and for the flag, which is never listed.
     */
    public static Building findAt(byte tileX, byte tileY) {
        if (Game.buildings != null && Game.buildings.size() > 0) {
            for (int i = 0; i < Game.buildings.size(); ++i)
                if (((Building)Game.buildings.elementAt(i)).tileX == tileX && ((Building)Game.buildings.elementAt(i)).tileY == tileY)
                    return (Building)Game.buildings.elementAt(i);
        }
        return null;
    }

    /**
     * Runs once per tick. Flag and loot do more work here than other types: carrier checks, easing
     * and chain layout.
     */
    public final void update() {
        int stepX = 0;
        int stepY = 0;
        
        // Objects off the map are hidden and skip everything, including the base update.
        if (Game.tiles != null && !this.isOnMap()) {
            this.hidden = true;
            return;
        }
        
        super.update();
        
        Unit[] occupants;
        
        if (this.occupied && (occupants = Unit.unitsAt(this.tileX, this.tileY, 1, null)) != null && occupants.length > 0) {
            this.applyEffect(occupants[0]);
        }

        if (Game.tiles != null && this.isOnMap()) {
            // A non-flag object on a tile with an anchor is hidden unless it is locked. It then
            // skips animation and movement for this tick.
            this.hidden = this.type != 6 && Game.tiles[this.tileX][this.tileY].anchor != null && !this.locked;
            
            if (this.hidden) return;
        }

        if (this.animator != null) {
            this.animator.update();
        }
        
        if (this.type != 6 && this.type != 1 && this.type != 16 && this.type != -1) {
            // The assignment inside the condition flips toggle. The body runs only on ticks when
            // toggle becomes true, and the first tick skips it because toggle starts true.
            if (this.toggle = !this.toggle) {
                
                // The bob climbs to 10, then falls to 5, then climbs again. Each turn costs one
                // tick with no change.
                if (!this.rising) {
                    if (this.bob < 10) {
                        ++this.bob;
                    } else {
                        this.rising = true;
                    }
                } else if (this.bob > 5) {
                    --this.bob;
                } else {
                    this.rising = false;
                }
            }
        }

        if (this.type == 6 || this.type == -1) {
            if (this.type != -1) {
                // When a flag's carrier dies, the host reports the drop with event code 1 at the
                // flag's tile.
                if ((Game.isHost || Game.isLocalGame()) && this.target != null && this.target.isDead()) {
                    Game.match.flagEvent(this.owner, (byte)0x1, this.target.id, this.tileX, this.tileY, (byte)0);
                }
            } else if (this.followsTarget && this.target != null && this.target.removed) {
                this.stopAnimation();
                return;
            }

            int deltaX;
            int deltaY;
            int deltaLift;
            if (target != null) {
                // Follow the carrier's position
                this.setPosition(target.posX / 10, target.posY / 10);
                deltaX = this.posX / 10 - this.screenX;
                deltaY = this.posY / 10 - this.screenY;
                if (!this.followsTarget) {
                    // The flag rises as it gets closer to its carrier and follows the carrier's
                    // elevation. The target value is 45 minus the distance plus the elevation.
                    deltaLift = 40 - distance(0, 0, deltaX, deltaY) + target.elevation - this.lift + 5;
                } else {
                    deltaLift = 0;
                    // While the carrier moves, only one axis is followed per step
                    if (target.moveTimer != 0) {
                        if (target.moveStep % 2 == 0) {
                            stepX = 1;
                        } else {
                            stepY = 1;
                        }
                    }
                }
            } else {
                // With no carrier, the object heads back to its tile centre and a lift of 30.
                deltaX = this.tileX * 30 + 15 - this.screenX;
                deltaY = this.tileY * 30 + 15 - this.screenY;
                deltaLift = 30 - this.lift;
            }
            
            if (deltaX != 0) {
                // When the object is more than 30 px away on an axis, it snaps to 30 px short of
                // the target. The gap therefore never grows past 30.
                if (Math.abs(deltaX) > 30) {
                    this.screenX = (this.posX / 10) - 30 * (Math.abs(deltaX) / deltaX);
                } else if (!this.followsTarget || stepX != 0) {
                    this.offsetX = 10;
                    // Steps a tenth of the gap, or 1 px when the gap is under 10. A gap of 25
                    // moves 2 px, and a gap of 7 moves 1 px.
                    if (deltaX / this.offsetX == 0)
                        this.offsetX = (byte)(Math.abs(deltaX));
                    this.screenX += deltaX / this.offsetX;
                }
            }
            
            if (deltaY != 0) {
                if (Math.abs(deltaY) > 30) {
                    this.screenY = (this.posY / 10) - 30 * (Math.abs(deltaY) / deltaY);
                } else if (!this.followsTarget || stepY != 0) {
                    this.offsetX = 10;
                    if (deltaY / this.offsetX == 0) {
                        this.offsetX = (byte)(Math.abs(deltaY));
                    }
                    this.screenY += deltaY / this.offsetX;
                }
            }
            
            // Integer division stops the lift short. Starting from 0 toward 30, it goes 6, 10, 14,
            // 17, 19, 21, 22, 23, 24, 25, 26 and then stays, because 4/5 is 0.
            if (deltaLift != 0) this.lift += deltaLift / 5;
            
            // A resting flag bobs every 5th tick, stepping 1 up to ±5. When it is over 30 px from
            // its goal, it bobs every tick in steps of 2 around ±4.
            if (!this.followsTarget && (target == null || !target.isMoving())) {
                final boolean far = distance(0, 0, deltaX, deltaY) > 30;
                if (Game.gameTime % 5L == 0L || far) {
                    
                    if (!this.rising) {
                        if (this.bob < (far ? 4 : 5)) {
                            this.bob += (far ? 2 : 1);
                        } else {
                            this.rising = true;
                        }
                    } else if (this.bob > -(far ? 4 : 5)) {
                        this.bob -= (far ? 2 : 1);
                    } else {
                        this.rising = false;
                    }
                }
            }
            // Loot raises its chain start by half a frame height for the layout only. The bob
            // returns to 0 below.
            if (this.followsTarget) this.bob += this.animator.frameHeight / 2;

            // Chain points between the resting position and the carrier
            final int baseX = this.screenX;
            final int baseY = this.screenY - this.lift - this.bob + 10;
            for (byte index = 0; index < this.points.length / 2; ++index) {
                // Link i sits i/7 of the way to the carrier, so the five links span 0 to 4/7.
                // Integer division comes before the multiplication: with baseX 100 and deltaX 14,
                // link 2 is at 1000 + 20*2 = 1040, which is 104 px.
                this.points[index << 1] = baseX * 10 + deltaX * 10 / (this.points.length / 2 + 2) * index;
                // The vertical path also subtracts the carrier's elevation and adds a share of the
                // lift and bob, so the chain hangs between the raised item and the ground.
                this.points[(index << 1) + 1] = baseY * 10 + (deltaY - ((target == null) ? 0 : target.elevation)) * 10 / (this.points.length / 2 + 2) * index + (this.lift + this.bob - 15) * 10 / (this.points.length / 2 + 2) * index;
            }
            if (this.followsTarget) this.bob = 0;
        }
    }

    /**
     * Positions are in tenths of a pixel and are shifted by the camera offset.
     */
    public final void draw(final Graphics graphics) {
        if (this.hidden) return;
        // Each pickup type in this list gets a shadow under it. Types 1, 16, -1 and 6 get none.
        if (this.type != 2 && this.type != 3 && this.type != 8 && this.type != 7 && this.type != 12 && this.type != 13 && this.type != 14 && this.type != 15 && this.type != 11 && this.type != 9 && this.type != 4 && this.type != 10 && this.type != 5 && this.type != 17) {
            if (this.type == 6) {
                // The flag's frame is chosen by its owning team.
                this.animator.value = this.owner;
            }
        } else {
            if (Game.shadow != null) {
                Game.shadow.frame = 2;
                // The shadow uses frame 2, is centred on the object and sits 8 px lower.
                Game.shadow.setPosition(this.posX / 10 - Game.shadow.frameWidth / 2 - Game.cameraX, this.posY / 10 - Game.shadow.frameHeight / 2 + 8 - Game.cameraY);
                Game.shadow.paint(graphics);
            }
        }

        if (this.type != 6 && this.type != -1) {
            if (this.animator != null) {
                this.animator.draw(graphics, this.posX / 10 - Game.cameraX + this.offsetX, this.posY / 10 - Game.cameraY - this.bob);
            }
        } else {
            if (this.points != null) {
                byte index = 0;
                while (index < this.points.length / 2) {
                    graphics.drawImage(Game.chainImage, this.points[index << 1] / 10 - Game.cameraX, this.points[(index << 1) + 1] / 10 - Game.cameraY, 0);
                    ++index;
                }
            }
            // Flag and loot are drawn at their eased screen position, raised by lift and bob. The
            // chain is drawn first, so the item covers it.
            this.animator.draw(graphics, this.screenX - Game.cameraX, this.screenY - Game.cameraY - this.bob - this.lift);
        }
    }

    /**
     * Consumes the object: a flag returns home and stays usable. Type 1 is left unchanged. Other
     * types restore the terrain stage, play the pickup sound when the tile is on screen and leave
     * the grid.
     */
    public final void stopAnimation() {
        if (this.type == 6) {
            // Dropping the carrier makes update() ease the flag back to its tile.
            this.target = null;
            Game.returnFlag(this.owner);
            return;
        }
        
        if (this.type == 4) {
            // Reverses the stage drop made in the constructor.
            adjustStage(this.tileX, this.tileY, 3, 0);
        } else if (this.type == 7) {
            adjustStage(this.tileX, this.tileY, 4, 0);
        } else if (this.type == 10) {
            adjustStage(this.tileX, this.tileY, 5, 0);
        }
        if (this.type != 1) {
            if (isTileOnScreen(this.tileX, this.tileY)) GameHelper.sounds.playEffect(GameHelper.getSound, 0);
            if (Game.buildings != null) {
                if (this.typeGrid != null) {
                    // Clears the cell to 0. typeGrid is static, so every instance sees the change.
                    this.typeGrid[this.tileX][this.tileY] = 0;
                }
               this.destroyed = true;
            }
        }
    }
}
