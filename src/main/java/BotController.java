/**
 * Computer-controlled AI for individual units.
 *
 * Picks bot names, seeks and engages targets, wanders, and walks toward spawn points
 * over precomputed distance maps (flood fill from the spawn points).
 */
public final class BotController {

    /** Set once a bot controller has been created. */
    public static boolean initialized = false;

    /**
     * Names given to bot units, in three groups of ten by skill tier.
     */
    private static String[] names = {
        // lowest tier
        "Major", "Mr.Pip", "Rookie", "Xxxnator", "Kruger",
        "pipyaka", "Baba-Jaga", "p10ner", "ProNoob", "Butthead",
        // middle tier
        "General", "Botters", "XYZB0T", "Catchme", "YellowButt",
        "YellowHead", "Brainless", "Bugman", "Mr.Head", "c001b0t",
        // top tier
        "Cpt.Death", "HumanKiller", "R.I.P.", "upyachka", "SuppaBOT",
        "Ikillyou", "iddqd", "headshot!", "ONOTOLE", "DSS-b0t"
    };

    /** The unit this AI controls. */
    private Unit unit;
    /** Game time at which the next move is allowed (cooldown between AI move issuances). */
    private long moveDelayUntil;
    /** Whether the current move follows the previous one within 300 ms. */
    private boolean quickRepeat;
    /** Timestamp (system millis) of last move command, used to detect rapid repeated moves. */
    private long lastMoveMillis;
    /** Whether the AI is ready to perform its next action. */
    public boolean ready;
    /** Next-frame ready state, used to defer ready transitions. */
    private boolean nextReady;
    /** Direction the bot is currently walking. */
    private byte moveDir;
    /** AI skill level. Higher values mean more intelligent behavior. */
    public int skill;
    /** Maximum distance at which targets are sought. */
    private byte maxDistance;
    /** Game time until which the target search is paused. */
    private long pauseUntil;
    /** Whether the bot has decided to take a new direction at the next opportunity. */
    private boolean committed;
    /** Distance threshold used by the current mode. */
    private int actionThreshold;
    /** Timer for the next wandering state transition. */
    private int stateTimer;
    /** Guard point X. */
    public byte guardX;
    /** Guard point Y. */
    public byte guardY;
    /** Non-zero while a step-back manoeuvre is in progress. */
    private byte trackState;
    /** Value of trackState while a manoeuvre is active. */
    private static byte trackActive = 1;
    /** Tile X where the manoeuvre started. */
    private byte trackX;
    /** Tile Y where the manoeuvre started. */
    private byte trackY;
    /** Direction of the manoeuvre. */
    private byte trackDir;
    /** Manoeuvre phase: 0 = stepping away, 1 = stepping back. */
    private byte trackPhase;
    /** Current AI behavior mode. */
    private int mode;
    /** Mode entered when a target is engaged. */
    public int behavior;
    /** Whether the AI is allowed to initiate movement. */
    private boolean canMove;
    /** Whether the AI is allowed to search for targets. */
    public boolean canSeekTarget;
    /** Whether the AI engages the targets it finds. */
    private boolean allowTargeting;
    /** Whether the AI may switch to attack mode. */
    private boolean allowSpecial;
    /** Whether the AI heads for the spawn points in mode 2 games. */
    private boolean autoMode;
    /** Whether the AI is aggressive (engages more readily). */
    public boolean aggressive;
    /** Whether the AI is engaging its target. */
    private boolean hasPlannedMove;
    /** The current target unit the AI is tracking. */
    private Unit targetUnit;
    /** Distance to the target. */
    private byte targetDistance;
    /** Direction toward the target. */
    private byte targetDirection;
    /** Whether to step back after the next ground skill. */
    private boolean attackMode;
    /** Game time until special ability cooldown expires. */
    private long specialCooldownUntil;
    /** Delay between special ability uses. */
    private short specialDelay;
    /** Counts turned into running totals by accumulateCounts. */
    public static int[] sourceCounts = new int[14];
    /** Distance map toward the flag base of team 1 (the spawn point of type 5). */
    public static short[][] base1Distances;
    /** Distance map toward the flag base of team 0 (the spawn point of type 4). */
    public static short[][] base0Distances;
    /** Spawn point entry of type 5: the flag base of team 1. */
    private static Packet base1;
    /** Spawn point entry of type 4: the flag base of team 0. */
    private static Packet base0;
    /** X coordinate of the flag base of team 1, checked against the left building (its flag). */
    public static byte base1X;
    /** Y coordinate of that base. */
    public static byte base1Y;
    /** X coordinate of the flag base of team 0, checked against the right building (its flag). */
    public static byte base0X;
    /** Y coordinate of that base. */
    public static byte base0Y;
    /** Spawn point X the bot walks to. */
    private int spawnX;
    /** Spawn point Y the bot walks to. */
    private int spawnY;
    /** Distance map for pathfinding toward spawn points. */
    private short[][] distanceMap;
    /** Whether the bot is heading for the other team's flag base (else for its own). */
    private boolean toEnemyBase;
    /** Timer for automatic mode transitions (counts down, -1 when off). */
    private int attackTimer;
    /** Parity for toggling in the distance map flood fill (alternates the sweep direction). */
    private static boolean parity = false;

    /**
     * Creates a new CPU-controlled unit.
     */
    public BotController(Unit unit, int skill) {
        // GameHelper.debugLevel is read once here. Many branches in this constructor take a
        // different turn when it is non-zero; the comments below follow the path taken when it is
        // zero.
        int debugLevel = GameHelper.debugLevel;
        // Every permission starts switched on. startTurn and setOrder later narrow them per kind
        // and per order.
        this.canMove = true;
        this.canSeekTarget = true;
        this.allowTargeting = true;
        this.allowSpecial = true;
        this.autoMode = true;
        this.toEnemyBase = false;
        // An attackTimer of -1 marks the automatic base timer as off. updateAI tests for -1 before
        // it counts the timer down.
        this.attackTimer = -1;

        this.unit = unit;
        this.skill = skill;

        // Both strings are cleared first. A campaign unit skips naming, so it ends up with an
        // empty label.
        this.unit.label = "";
        this.unit.hint = "";
        int activeRole;
        roleCheck: {
            setup: {
                // Names are handed out only outside campaign games. Each bot draws from the tier
                // that matches its skill and avoids any name that already starts an existing
                // unit's label.
                if (!Game.isCampaign()) {
                    // Assign a unique name to this unit
                    String[] existingLabels = new String[Game.units.size()];
                    // Takes one snapshot of every current unit's label, so all the name checks
                    // below compare against the same list.
                    int a = 0;
                    while (a < Game.units.size()) {
                        existingLabels[a] = ((Unit) Game.units.elementAt(a)).label;
                        a++;
                        if (debugLevel != 0) {
                            break setup;
                        }
                    }
                    String candidateName = "";
                    // Start index of this skill's block of ten names. names.length / 3 is 10, so
                    // for skill 4 the formula gives (1 + 1) * 30 / 3 - 10 = 10, the middle tier.
                    // Skills 0-2 start at 0 and skills 6-8 start at 20.
                    int tierStart = (1 + this.skill / 3) * names.length / 3 - names.length / 3;
                    // Up to 999 random picks are allowed. Each pick that turns out to be in use
                    // costs one, and when they run out the tier is searched in order instead.
                    int triesLeft = 999;
                    retry: while (true) {
                        int tries = triesLeft;
                        pick: while (tries > 0) {
                            // nextInt(10) picks one of the ten names in the tier. The same name
                            // can come up again on a later attempt and then simply costs another
                            // try.
                            int nameIndex = tierStart + GameHelper.random.nextInt(names.length / 3);
                            candidateName = names[nameIndex];
                            int index = 0;
                            while (true) {
                                int taken;
                                scan: {
                                    // A name counts as taken when some existing label starts with
                                    // it, which also catches labels that already carry a tier
                                    // suffix. A match sets taken to -1; reaching the end of the
                                    // list leaves taken at the list length, which is never -1.
                                    if (index < existingLabels.length) {
                                        taken = existingLabels[index].startsWith(candidateName) ? 1 : 0;
                                        if (debugLevel == 0) {
                                            if (taken != 0) {
                                                index = -1;
                                                if (debugLevel == 0) {
                                                    taken = index;
                                                    break scan;
                                                }
                                            }
                                            index++;
                                            if (debugLevel == 0) {
                                                continue;
                                            }
                                            taken = index;
                                        }
                                    } else {
                                        taken = index;
                                    }
                                }
                                // On a clash the retry loop restarts and copies triesLeft into
                                // tries. Once triesLeft has reached zero, that restart skips the
                                // random picking and goes straight to assigning candidateName.
                                if (taken == -1) {
                                    if (--triesLeft == 0) {
                                        activeRole = 0;
                                        if (debugLevel != 0) {
                                            break roleCheck;
                                        }
                                        // Fallback: walks the ten tier names in order from offset
                                        // 0 and takes the first one that no label starts with. If
                                        // all ten are taken, candidateName keeps the last random
                                        // pick, so two bots can share a name.
                                        int offset = activeRole;
                                        while (offset < names.length / 3) {
                                            int fallback = tierStart + offset;
                                            tries = 0;
                                            if (debugLevel != 0) {
                                                continue pick;
                                            }
                                            int other = tries;
                                            int fallbackTaken;
                                            // Same prefix test as the random search. fallbackTaken
                                            // ends at -1 when the name is in use, and at the
                                            // name's index otherwise.
                                            while (true) {
                                                fallbackScan: {
                                                    if (other < existingLabels.length) {
                                                        fallbackTaken = existingLabels[other].startsWith(names[fallback]) ? 1 : 0;
                                                        if (debugLevel != 0) {
                                                            break;
                                                        }
                                                        if (fallbackTaken != 0) {
                                                            fallback = -1;
                                                            if (debugLevel == 0) {
                                                                break fallbackScan;
                                                            }
                                                        }
                                                        other++;
                                                        if (debugLevel == 0) {
                                                            continue;
                                                        }
                                                    }
                                                }
                                                fallbackTaken = fallback;
                                                break;
                                            }
                                            if (fallbackTaken != -1) {
                                                candidateName = names[fallback];
                                                break;
                                            }
                                            offset++;
                                            if (debugLevel != 0) {
                                                break;
                                            }
                                        }
                                        if (debugLevel != 0) {
                                            break;
                                        }
                                    }
                                    continue retry;
                                }
                                break;
                            }
                            break;
                        }
                        // Reached once a name is settled: either a free random pick, where the
                        // inner loop breaks while tries is still positive, or the result of the
                        // fallback.
                        this.unit.label = candidateName;
                        // Appends one suffix string per skill group. Skill 0-2, skill 3-5 and
                        // skill 6 and above each get their own, the same grouping as the name
                        // tiers.
                        this.unit.label = this.unit.label + ((this.skill < 3) || (this.skill > 5)
                                ? (this.skill >= 6 ? "^26~" : "^24~")
                                : "^25~");
                        this.unit.say(this.unit.label);
                        // Only skill 8 starts aggressive. Aggressive bots skip several of the
                        // cautious checks in updateAI's skill choice.
                        if (this.skill == 8) {
                            this.aggressive = true;
                        }
                        // Named bots start with both action slots empty and every ammo slot at -1.
                        resetWeapons(this.unit);
                        break;
                    }
                }
                // Shared defaults: targets are sought within a range of 8, and the mode entered on
                // engaging is 0.
                this.maxDistance = 8;
                this.behavior = 0;
            }
            // activeRole is 1 for kinds 2, 3, 5, 6, 8 and 9, and 0 otherwise.
            activeRole = isActiveRole() ? 1 : 0;
        }

        // Kinds 0, 1, 4 and 7 are not active roles, so the branches for them below run only in
        // campaign games.
        if (activeRole != 0 || Game.isCampaign()) {
            this.maxDistance = 8;
            // These units switch to mode 2 when they engage. In mode 2 they close in to their
            // kind's range before acting.
            this.behavior = 2;
            // Default cooldown between special actions, added to Game.gameTime in performAction.
            // The kinds below override it; kind 5 gets 0, so its cooldown never holds it back.
            this.specialDelay = 25;
            kinds: {
                // Kinds 0 and 1 get a fixed primary action and an empty secondary slot. Kind 1
                // uses action 12; kind 0 uses action 0, or action 1 from skill 6 up.
                if ((this.unit.kind == 1) || (this.unit.kind == 0)) {
                    resetWeapons(this.unit);
                    if (this.unit.kind == 1) {
                        this.unit.primaryAction = 12;
                        if (debugLevel == 0) {
                            break kinds;
                        }
                    }
                    if (this.unit.kind == 0) {
                        this.unit.primaryAction = 0;
                        if (this.skill >= 6) {
                            this.unit.primaryAction = 1;
                        }
                    }
                }
            }
            if (this.unit.kind == 3) {
                this.specialDelay = 50;
            }
            if (this.unit.kind == 4) {
                this.specialDelay = 25;
            }
            if (this.unit.kind == 5) {
                this.specialDelay = 0;
            }
            if (this.unit.kind == 7) {
                // Kind 7 keeps an empty primary slot and uses action 13 as its secondary.
                // updateAI's random secondary use can fire that action.
                resetWeapons(this.unit);
                this.unit.secondaryAction = 13;
            }
            if (this.unit.kind == 6) {
                this.specialDelay = 100;
            }
            if (this.unit.kind == 9) {
                this.specialDelay = 50;
            }
            // Strength is recomputed after the action slots change. performAction passes it to the
            // kind 5 explosion.
            this.unit.strength = this.unit.computePower();
        }
        // startTurn sets the starting mode, cancels any manoeuvre and adds a short move delay.
        this.startTurn();

        // A static flag that nothing in this class resets, so it stays true once any bot has been
        // built.
        initialized = true;

    }

    /**
     * Returns the X coordinate after moving one tile in the given direction.
     */
    public static byte stepX(byte direction, byte currentX) {
        byte nextX = currentX;
        // Directions run 0 to 3, and only 1 and 3 change X. Any other value, including -1, returns
        // the input unchanged.
        switch (direction) {
            case 1: // LEFT
                nextX = (byte) (currentX - 1);
                if (GameHelper.debugLevel != 0) {
                    break;
                }
                return nextX;
            case 3: // RIGHT
                break;
            default:
                return nextX;
        }
        // Direction 3 leaves the switch and lands here, adding one. The byte cast wraps, so 127
        // becomes -128.
        nextX = (byte) (currentX + 1);
        return nextX;
    }

    /**
     * Returns the Y coordinate after moving one tile in the given direction.
     */
    public static byte stepY(byte direction, byte currentY) {
        byte nextY = currentY;
        // Direction 0 raises Y by one and direction 2 lowers it; 1, 3 and -1 leave Y unchanged.
        // With stepX, the order 0, 1, 2, 3 used by turnRight is +Y, -X, -Y, +X.
        switch (direction) {
            case 0:
                nextY = (byte) (currentY + 1);
                if (GameHelper.debugLevel != 0) {
                    break;
                }
                return nextY;
            case 2:
                break;
            default:
                return nextY;
        }
        nextY = (byte) (currentY - 1);
        return nextY;
    }

    /**
     * Returns the X coordinate after moving one tile against the given direction.
     */
    public static byte oppositeStepX(byte direction, byte currentX) {
        byte nextX = currentX;
        // Mirror of stepX: direction 1 adds one and direction 3 subtracts one. Applying stepX and
        // then oppositeStepX with the same direction returns to the starting column.
        switch (direction) {
            case 1: // LEFT
                nextX = (byte) (currentX + 1);
                if (GameHelper.debugLevel != 0) {
                    break;
                }
                return nextX;
            case 3: // RIGHT
                break;
            default:
                return nextX;
        }
        nextX = (byte) (currentX - 1);
        return nextX;
    }

    /**
     * Returns the Y coordinate after moving one tile against the given direction.
     */
    public static byte oppositeStepY(byte direction, byte currentY) {
        byte nextY = currentY;
        // Mirror of stepY: direction 0 subtracts one and direction 2 adds one.
        switch (direction) {
            case 0:
                nextY = (byte) (currentY - 1);
                if (GameHelper.debugLevel != 0) {
                    break;
                }
                return nextY;
            case 2:
                break;
            default:
                return nextY;
        }
        nextY = (byte) (currentY + 1);
        return nextY;
    }

    /**
     * Returns the X coordinate after moving the given number of tiles in the given direction.
     */
    private static byte stepXBy(byte direction, byte currentX, byte steps) {
        byte nextX = currentX;
        // Same mapping as stepX, scaled by steps. For example, direction 1 from x 5 by 3 steps
        // gives 2; the result can go negative past the map edge.
        switch (direction) {
            case 1: // LEFT
                nextX = (byte) (currentX - steps);
                if (GameHelper.debugLevel != 0) {
                    break;
                }
                return nextX;
            case 3: // RIGHT
                break;
            default:
                return nextX;
        }
        nextX = (byte) (currentX + steps);
        return nextX;
    }

    /**
     * Returns the Y coordinate after moving the given number of tiles in the given direction.
     */
    private static byte stepYBy(byte direction, byte currentY, byte steps) {
        byte nextY = currentY;
        // Same mapping as stepY, scaled by steps. For example, direction 2 from y 4 by 6 steps
        // gives -2.
        switch (direction) {
            case 0:
                nextY = (byte) (currentY + steps);
                if (GameHelper.debugLevel != 0) {
                    break;
                }
                return nextY;
            case 2:
                break;
            default:
                return nextY;
        }
        nextY = (byte) (currentY - steps);
        return nextY;
    }

    /**
     * Returns the direction from one map position to another, or -1 for the same position.
     */
    public static byte directionTo(byte fromX, byte fromY, byte toX, byte toY) {
        // -1 is returned only when both coordinates match.
        byte direction = -1;
        // X is compared before Y, so for a diagonal offset the horizontal direction wins. From
        // (2,5) to (4,1) the result is 3, not 2.
        if (fromX > toX) {
            direction = 1; // left
        } else if (toX > fromX) {
            direction = 3; // right
        } else if (fromY > toY) {
            direction = 2;
        } else if (toY > fromY) {
            direction = 0;
        }

        return direction;
    }

    /**
     * Returns the direction 90 deg counter clockwise from the given direction.
     */
    public static byte turnLeft(byte direction) {
        // Adding 4 before the modulo keeps the result non-negative, so direction 0 maps to 3 and
        // direction 1 maps to 0.
        return (byte) (Math.abs(((direction - 1) + 4) % 4));
    }

    /**
     * Returns the direction 90 deg clockwise from the given direction.
     */
    public static byte turnRight(byte direction) {
        // Wraps 3 round to 0. For -1, used as "no facing", the result is 0.
        return (byte) (Math.abs((direction + 1) % 4));
    }

    /**
     * Returns the opposite direction (180 deg from the given direction).
     */
    public static byte turnAround(byte direction) {
        // Pairs 0 with 2 and 1 with 3. For -1 the result is 1.
        return (byte) (Math.abs((direction + 2) % 4));
    }

    /**
     * Determines whether the given tile is walkable.
     */
    public static boolean isWalkable(int x, int y) {
        // The bounds check comes before Game.walkable is indexed. Any non-zero entry counts as
        // walkable.
        if (Sprite.isInMap((byte) x, (byte) y)) {
            if (Game.walkable[x][y] != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns whether the given tile holds a building of type 1 (a bouncer, which throws a unit back).
     */
    private static boolean isBouncerTile(byte x, byte y) {
        byte result = 0;
        // Off-map tiles, and maps without a building type grid, report no bouncer. Only a type
        // value of 1 counts.
        if (!Sprite.isInMap(x, y)) {
            return false;
        }

        if (Building.typeGrid != null) {
            result = Building.typeGrid[x][y];
            if (result == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cancels any step-back manoeuvre in progress.
     */
    private void clearTarget() {
        {
            // updateAI tests for a zero trackState to know that no manoeuvre is running. The -1
            // values mark the start tile and direction as unset, and the phase goes back to
            // stepping away.
            trackState = 0;
            trackX = -1;
            trackY = -1;
            trackDir = -1;
            trackPhase = 0;
        }
    }

    /**
     * Begins the unit's next turn.
     */
    public final void startTurn() {
        activeRoles: {
            // Active-role units leave this block here and keep their current mode. Kind 2 also
            // stops seeking targets until resumeHunting turns seeking back on.
            if (isActiveRole()) {
                if (this.unit.kind == 2) {
                    this.canSeekTarget = false;
                }
                if (this.unit.kind != 4) {
                    break activeRoles;
                }
                this.allowSpecial = false;
                this.canMove = false;
                if (GameHelper.debugLevel == 0) {
                    break activeRoles;
                }
            }
            // Other units outside the campaign start each turn wandering in mode 0. Campaign units
            // keep their current mode.
            if (!Game.isCampaign()) {
                enterMode(0); // default behavior
            }
        }
        // Drops any half-finished step-back manoeuvre. The unit then waits 10 game time units
        // before moving, and ready lets the first mode decisions run.
        clearTarget();
        setMoveDelay(10);
        this.ready = true;
        // In mode 2 games with autoMode on, bots outside the campaign begin by walking to the
        // other team's flag base along its distance map. This replaces the mode set above with
        // mode 6.
        if ((this.autoMode) && (GameHelper.mode == 2) && !Game.isCampaign()) {
            this.unit.idle = false;
            headForBase(true);
        }
    }

    /**
     * Sets the delay before the unit can move again.
     */
    private void setMoveDelay(int moveDelay) {
        // A non-positive delay leaves any existing delay in place rather than shortening it, so
        // setMoveDelay(0) does nothing. A delay of 10 set at game time 100 holds updateAI back
        // until game time 110.
        if (moveDelay <= 0) {
            return;
        }

        moveDelayUntil = Game.gameTime + moveDelay;
    }

    /**
     * Delays the next target search.
     */
    private void setPauseDelay(int pauseDelay) {
        // Same rule as setMoveDelay, but for pauseUntil. The pause gates only the target search in
        // updateAI; movement carries on.
        if (pauseDelay <= 0) {
            return;
        }

        pauseUntil = Game.gameTime + pauseDelay;
    }

    /**
     * Tries to move in a particular direction.
     *
     * Returns whether the unit moved in that direction.
     */
    private boolean tryDirection(byte dir) {
        // A turn is "corrected" (turn plus step without the quick-repeat flag) only at lower
        // skills. Skill 0-2 is always corrected; skill 3-5 with chance 1 in (6 - skill), which is
        // 1/3 at 3, 1/2 at 4 and certain at 5; skill above 5 never. A unit already facing dir is
        // never corrected.
        boolean correctDir = false;
        if (dir != this.unit.facing) {
            if ((this.skill <= 5)) {
                correctDir = true;
                if (this.skill >= 3) {
                    correctDir = 0 == GameHelper.random.nextInt(6 - this.skill);
                }
            }
        }
        return moveDirection(dir, correctDir);
    }

    /**
     * Moves in a particular direction.
     *
     * Returns whether the unit moved in that direction.
     */
    private boolean moveDirection(byte dir, boolean correctDir) {
        // A frozen unit neither turns nor steps, and the call reports false.
        if (!this.unit.frozen) {
            turning: {
                // A turn first halts the unit through pauseUnit, which stamps lastMoveMillis with
                // the current time. Leaving this block by either break skips the canMove test, so
                // canMove only stops steps in the direction the unit already faces.
                if (this.unit.facing != dir) {
                    pauseUnit();
                    // Without correction, the fresh timestamp makes the step below count as a
                    // quick repeat. With correction, lastMoveMillis is zeroed so the step does not
                    // count as one.
                    if (!correctDir) {
                        break turning;
                    }
                    this.lastMoveMillis = 0;
                    if (GameHelper.debugLevel == 0) {
                        break turning;
                    }
                }

                if (!this.canMove) {
                    return false;
                }
            }

            this.quickRepeat = false;
            // Two moves less than 300 ms apart count as a quick repeat, which is passed to tryStep
            // and recorded. The timestamp is refreshed only in that case; after a longer gap it
            // keeps its older value until pauseUnit stamps it.
            if ((System.currentTimeMillis() - this.lastMoveMillis) < 300) {
                this.lastMoveMillis = System.currentTimeMillis();
                this.quickRepeat = true;
            }

            {
                // tryStep makes the actual move. When recording, the tile is read after the
                // attempt, so the recorded position is where the move left the unit.
                boolean moved = this.unit.tryStep(dir, this.quickRepeat);
                if ((Game.recording) && (moved)) {
                    Game.recorder.record(this.unit.id,
                                         this.unit.tileX,
                                         this.unit.tileY,
                                         dir,
                                         this.quickRepeat);
                }
                return moved;
            }
        }// frozen

        return false;
    }

    /**
     * Pauses the current unit.
     */
    private void pauseUnit() {
        if (this.unit == null) {
            return;
        }

        // A frozen unit is neither halted nor given a new timestamp.
        if (!this.unit.frozen) {
            this.lastMoveMillis = System.currentTimeMillis();
            this.unit.halt();
        }
    }

    /**
     * Turns this unit to the given direction, overriding other behavior intentions.
     */
    private void forceMove(byte dir) {
        if (this.unit != null) {
            if (!this.unit.frozen) {
                // Turns only, and only when the unit is not in move state 1; a unit already facing
                // dir, or mid-move, keeps going. Zeroing lastMoveMillis after the move stops the
                // next moveDirection call from counting as a quick repeat.
                if ((this.unit.facing != dir) && (this.unit.moveState != 1)) {
                    moveDirection(dir, true);
                    this.lastMoveMillis = 0;
                }
            }
        }
    }

    /**
     * Uses the given skill. For ground skills a step-back manoeuvre in the given
     * direction may be queued.
     *
     * Returns whether the skill was used.
     */
    public final boolean trySkill(byte stepBackDir, int action) {
        // -1 is the empty-slot marker, so nothing is attempted.
        if (action == -1) {
            return false;
        }

        // A useAction result of 0 is what this method treats as success. The unit's own tile is
        // passed as the action position.
        int result = unit.useAction((byte) action, false, unit.tileX, unit.tileY, null);
        queued: {
            // After a successful ground-type action, a manoeuvre is queued only if the unit can
            // step from its own tile away from stepBackDir (isSafeMove with the unit's own tile).
            // updateAI then walks it one tile away and back onto this start tile.
            if ((result == 0) && (stepBackDir != -1)) {
                if (Creature.isGroundType((byte) action)) {
                    if (isSafeMove(unit.tileX, unit.tileY, stepBackDir)) {
                        trackState = trackActive;
                        trackX = unit.tileX;
                        trackY = unit.tileY;
                        trackDir = stepBackDir;
                        trackPhase = 0;

                        // Campaign units get a 4-unit pause before the manoeuvre. Elsewhere only
                        // skill 0-2 pause, for 3, 2 or 1 units; higher skills start backing off on
                        // the next update.
                        if (Game.isCampaign()) {
                            pauseUnit();
                            setMoveDelay(4);
                            if (GameHelper.debugLevel == 0) {
                                break queued;
                            }
                        }

                        if (skill <= 2) {
                            pauseUnit();
                            setMoveDelay(3 - skill);
                        }
                    }// isSafeMove
                }// ground types
            }// result
        }

        return (result == 0);
    }

    /**
     * Performs the unit's special action.
     *
     * Returns whether the action was performed.
     */
    public final boolean performAction() {
        int debugLevel = GameHelper.debugLevel;
        // Kind 2 never performs special actions. For kind 2, updateAI uses specialCooldownUntil as
        // an update countdown instead.
        if ((this.unit.kind == 2)) {
            return false;
        }
        // Comparing the difference with zero checks that the cooldown set at the end has passed.
        // The unit must also not be in move state 1.
        if (Game.gameTime - this.specialCooldownUntil >= 0L) {
            if ((this.unit.moveState != 1)) {
                // Kind 3 creates a creature of type -4 on its own tile and sets frame 30 with 8.
                if ((this.unit.kind == 3)) {
                    Creature.create((byte) -4, this.unit.tileX,
                                    this.unit.tileY,
                                    this.unit,
                                    null);
                    this.unit.setFrame(30,
                                       8);
                }
                if ((this.unit.kind == 4)) {
                    // Kind 4 creates a type -5 creature and flashes for 10. When an effect image
                    // is loaded, a beam effect is also created.
                    Creature.create((byte) -5, this.unit.tileX,
                                    this.unit.tileY,
                                    this.unit,
                                    null);
                    this.unit.flashTimer = 10;
                    if (Game.effectImage != null) {
                        int diffX = 0;
                        int diffY = 0;
                        int extraX = 0;
                        int extraY = 0;
                        // The offsets depend on facing: 0 shifts by (0, 15) with extra (0, 10); 1
                        // by (-20, 0); 2 by (0, -20); 3 by (20, 0). Any other facing leaves all
                        // four offsets at zero.
                        switch (this.unit.facing) {
                            case 0:
                                diffX = 0;
                                diffY = 15;
                                extraX = 0;
                                extraY = 10;
                                if (debugLevel == 0) {
                                    break;
                                }
                            case 1:
                                diffX = -20;
                                diffY = 0;
                                extraX = -10;
                                extraY = 0;
                                if (debugLevel == 0) {
                                    break;
                                }
                            case 2:
                                diffX = 0;
                                diffY = -20;
                                extraX = 0;
                                extraY = -10;
                                if (debugLevel == 0) {
                                    break;
                                }
                            case 3:
                                diffX = 20;
                                diffY = 0;
                                extraX = 10;
                                extraY = 0;
                            default:
                                break;
                        }
                        // The beam uses posX / 10 and posY / 10 plus the facing offset, the same
                        // coordinate form this method passes to SpellEffect and MapMarker.
                        Effect beam = new Effect((byte) 1, Game.effectImage, 0, this.unit.posX / 10 + diffX, this.unit.posY / 10 + diffY, extraX, extraY);
                        // Age is set to 50. Only a beam created while facing direction 1 is marked
                        // visible here.
                        beam.age = 50;
                        if ((this.unit.facing == 1)) {
                            beam.visible = true;
                        }
                    }// EffectImage not null
                }
                if ((this.unit.kind == 5)) {
                    // Kind 5 creates an effect scaled by its own strength, offset right and down
                    // from its position. The sound plays only if its tile is on screen, and a
                    // marker with a random frame is placed at its position.
                    SpellEffect.create((byte) 6, (byte) 3, this.unit.posX / 10 + 10,
                                       this.unit.posY / 10 + 5,
                                       0,
                                       this.unit.strength,
                                       null,
                                       null,
                                       -1);
                    if (Sprite.isTileOnScreen(this.unit.tileX,
                                          this.unit.tileY)) {
                        GameHelper.sounds.playEffect(GameHelper.explosionSound,
                                               0);
                    }
                    if (Game.markerSprite != null) {
                        new MapMarker(Game.markerSprite, (byte) GameHelper.random.nextInt(Game.markerSprite.frameCount),
                                      this.unit.posX / 10,
                                      this.unit.posY / 10,
                                      GameHelper.kills);
                    }
                }
                if ((this.unit.kind == 6)) {
                    // Kind 6 creates a type -6 creature whose goal is the current target. The goal
                    // may be null if no target is held.
                    Creature.create((byte) -6, this.unit.tileX,
                                    this.unit.tileY,
                                    this.unit,
                                    null).goal = this.targetUnit;
                }
                if ((this.unit.kind == 8)) {
                    // Kind 8 heads for the hero's current tile, whatever its own target is.
                    this.unit.moveTo(Game.hero.tileX, Game.hero.tileY);
                }
                if ((this.unit.kind == 9)) {
                    // Kind 9 moves along the direction and distance stored by the last target
                    // search.
                    this.unit.move(this.unit.tileX,
                                         this.unit.tileY,
                                         this.targetDirection,
                                         this.targetDistance,
                                         true,
                                         true,
                                         false,
                                         (byte) 3,
                                         (byte) -1,
                                         (byte) 0,
                                         (byte) 0);
                }
                // The cooldown also starts for kinds with no branch above. They return true too
                // once the checks pass.
                this.specialCooldownUntil = (Game.gameTime + this.specialDelay);
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether the unit controlled by the AI is an active role or not.
     */
    public final boolean isActiveRole() {
        // Kinds 2, 3, 5, 6, 8 and 9 are active roles; every other kind is not.
        if (!((this.unit.kind == 2) || (this.unit.kind == 3) || (this.unit.kind == 6) || (this.unit.kind == 5) || (this.unit.kind == 8) || (this.unit.kind == 9))) {
            return false;
        }

        return true;
    }

    /**
     * Returns whether this unit is of kind 4.
     */
    public final boolean isDefensive() {
        // Kind 4 units are held in mode 4. They turn to face targets and use performAction rather
        // than their skill slots.
        if (this.unit.kind == 4) {
            return true;
        }

        return false;
    }

    /**
     * Returns whether this unit can target the given unit.
     */
    public final boolean canTarget(Unit unit) {
        return canTargetUnit(unit, this.unit);
    }

    /**
     * Determines whether the given unit is a valid target for another unit.
     */
    public static boolean canTargetUnit(Unit unit, Unit attacker) {
        // A null attacker may target anything, and outside team games every unit is a valid
        // target.
        if (attacker == null) {
            return true;
        }

        if (GameHelper.isTeamGame()) {
            // Team -1 units are neutral. A built kind 2 building is always a target; a neutral
            // kind 3 is a target only for attackers on a team; any other neutral unit never is.
            if (unit.team == -1) {
                if (((unit.building != null) && (unit.kind == 2)) && (unit.building.built)) {
                    return true;
                }
                if (unit.kind == 3) {
                    if (attacker.team == -1) {
                        return false;
                    }

                    return true;
                }
                return false;
            }
            // A unit on a team is a target for any attacker of a different team, including neutral
            // attackers.
            if (attacker.team != unit.team) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Determines whether the skill in the given slot is ready.
     */
    private boolean isSkillReady(byte skill) {
        // Negative slots, such as the -1 empty marker, are never ready. Any non-zero ammo counts
        // as ready, including the -1 set by resetWeapons.
        if (skill < 0) {
            return false;
        }
        if (this.unit.ammo[skill] != 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks if there is a clear straight path from this unit to the given coordinates.
     */
    private boolean isPathClear(byte targetX, byte targetY, boolean respectMaxDist) {
        int debugLevel = GameHelper.debugLevel;
        boolean pathClear;
        // Only targets in the same row or column qualify; a diagonal target returns false at once.
        if ((this.unit.tileX != targetX) && (this.unit.tileY != targetY)) {
            return false;
        }

        byte dist = (byte) Sprite.distance(targetX, targetY,
                                           this.unit.tileX,
                                           this.unit.tileY);
        // A target at distance 1 or less needs no line check, and this test comes before the
        // maxDistance limit.
        if (dist <= 1) {
            return true;
        }
        if (respectMaxDist) {
            if (dist > this.maxDistance) {
                return false;
            }
        }

        // Tests each tile strictly between the two ends for walkability, but not the ends
        // themselves. For a target at distance 4 to the right, offsets 1, 2 and 3 are tested.
        byte direction = directionTo(this.unit.tileX,
                                     this.unit.tileY,
                                     targetX,
                                     targetY);
        byte inc = 1;
        while (inc < dist) {
            pathClear = isWalkable(stepXBy(direction, this.unit.tileX, inc),
                                   stepYBy(direction, this.unit.tileY, inc));
            if (debugLevel != 0) {
                return pathClear;
            }
            if (!pathClear) {
                return false;
            }

            ++inc;
            if (debugLevel != 0) {
                break;
            }
        }
        pathClear = true;
        return pathClear;
    }

    /**
     * Checks whether the unit may act from the given tile in the given direction.
     */
    private boolean isSafeMove(byte targetX, byte targetY, byte dir) {
        // Fails for directions outside 0-3 and for units that may not move. A target tile beyond
        // distance 1 fails; a tile at distance 1 passes without further checks.
        if ((dir >= 0) && (dir <= 3) && this.canMove) {
            byte dist = (byte) Sprite.distance(targetX, targetY,
                                               this.unit.tileX,
                                               this.unit.tileY);
            if (dist > 1) {
                return false;
            }
            if (dist == 0) {
                // On its own tile, the unit must be able to step the opposite way from dir. Below
                // skill 2 any such step is enough; from skill 2 up, the tile behind must not be a
                // bouncer.
                byte backX = stepX(turnAround(dir), this.unit.tileX);
                byte backY = stepY(turnAround(dir), this.unit.tileY);
                if (this.unit.canMoveFrom(this.unit.tileX, this.unit.tileY, turnAround(dir))) {
                    if (this.skill < 2) {
                        return true;
                    }
                    if (!isBouncerTile(backX, backY)) {
                        return true;
                    }
                }
                if (GameHelper.debugLevel == 0) {
                    return false;
                }
            }// same tile
            return true;
        }
        return false;
    }

    /**
     * Returns, per direction, whether a move from the given tile is allowed, or null if none is.
     */
    private byte[] getValidMoves(byte fromX, byte fromY) {
        int debugLevel = GameHelper.debugLevel;
        // Returns null when there is no walkable grid, when the start tile is off the map, or when
        // no direction is allowed. Callers read null as nowhere to go.
        if (Game.walkable == null) {
            return null;
        }
        if (!Sprite.isInMap(fromX, fromY)) {
            return null;
        }

        byte[] result = new byte[4];
        boolean none = true;
        byte dir = 0;
        boolean empty;
        while (true) {
            if (dir < 4) {
                // A direction is allowed when the unit can move that way, the new tile is not a
                // bouncer (skill 0-1 ignore bouncers), and in mode 5 the new tile stays within
                // actionThreshold of the guard point. With a radius of 3, a step onto a tile 4
                // away is refused.
                byte newX = stepX(dir, fromX);
                byte newY = stepY(dir, fromY);
                result[dir] = 0;
                empty = Sprite.isInMap(newX, newY);
                if (debugLevel != 0) {
                    break;
                }
                if (empty) {
                    boolean canMove = false;
                    if (this.unit.canMoveFrom(fromX, fromY, dir)
                            && ((this.skill <= 1) || (!isBouncerTile(newX, newY)))) {
                        canMove = true;
                    }
                    if (this.mode == 5
                            && Sprite.distance(newX, newY, this.guardX, this.guardY) > this.actionThreshold) {
                        canMove = false;
                    }
                    // Allowed entries hold GameHelper.stateRunning; callers only compare entries
                    // with zero.
                    result[dir] = (canMove ? GameHelper.stateRunning : (byte) 0);
                    if (result[dir] != 0) {
                        none = false;
                    }
                }
                ++dir;
                if (debugLevel == 0) {
                    continue;
                }
            }
            empty = none;
            break;
        }

        if (empty) {
            return null;
        }
        return result;
    }

    /**
     * Lets a kind 2 unit seek targets again for the next 250 updates.
     */
    public final void resumeHunting() {
        // Only active kind 2 units respond. Here 250 counts updates, not game time: updateAI
        // lowers it by one per update and stops the search at zero.
        if ((isActiveRole()) && (this.unit.kind == 2)) {
            this.specialCooldownUntil = 250;
            this.canSeekTarget = true;
        }
    }

    /**
     * Runs one AI update for the controlled unit.
     */
    public final void updateAI() {
        // The comments in this method follow the path taken when debugLevel is zero.
        int debugLevel = GameHelper.debugLevel;
        returning: {
            // Mode -1 walks back to guardX, guardY, fixing X before Y, one tryDirection per
            // update. It runs before the move delay check. Entering mode -1 does not set the guard
            // point, so the unit returns to the point last set by mode 5 or written directly.
            if (mode == -1) {
                if (unit.tileX < guardX) {
                    tryDirection((byte) 3);
                    if (debugLevel == 0) {
                        break returning;
                    }
                }
                if (unit.tileX > guardX) {
                    tryDirection((byte) 1);
                    if (debugLevel == 0) {
                        break returning;
                    }
                }
                if (unit.tileY < guardY) {
                    tryDirection((byte) 0);
                    if (debugLevel == 0) {
                        break returning;
                    }
                }
                if (unit.tileY > guardY) {
                    tryDirection((byte) 2);
                }
            }
        }

        // The rest of the update waits for the move delay. For example, setMoveDelay(3) at game
        // time 40 holds it off until 43.
        if (Game.gameTime - this.moveDelayUntil < 0L) {
            return; // can't do anything yet
        }

        // While a step-back manoeuvre is active, the rest of the AI is skipped and ready is
        // cleared.
        if (this.trackState != 0) {
            tracking: {
                if ((this.trackState == trackActive)) {
                    // Phase 0 steps away, opposite trackDir. Skill 0-2 and campaign units turn and
                    // step without the random correction; others go through tryDirection. The unit
                    // stays in phase 0 and retries until it has left the start tile.
                    if (this.trackPhase == 0) {
                        if ((this.skill <= 2) || (Game.isCampaign())) {
                            moveDirection(turnAround(this.trackDir), true);
                            if (debugLevel != 0) {
                                tryDirection(turnAround(this.trackDir));
                            }
                        } else {
                            tryDirection(turnAround(this.trackDir));
                        }
                        if ((this.unit.tileX == this.trackX) && (this.unit.tileY == this.trackY)) {
                            break tracking;
                        }
                        // Once off the start tile, the unit halts and switches to stepping back.
                        // Campaign units wait 3; skill above 6 waits nothing; others wait 6 -
                        // skill, for example 3 at skill 3. Skill 6 gives 0, which setMoveDelay
                        // ignores.
                        this.trackPhase = 1;
                        pauseUnit();
                        if (Game.isCampaign()) {
                            pauseUnit();
                            setMoveDelay(3);
                            if (debugLevel == 0) {
                                break tracking;
                            }
                        }
                        if (this.skill > 6) {
                            break tracking;
                        }
                        setMoveDelay(6 - this.skill);
                        if (debugLevel == 0) {
                            break tracking;
                        }
                    }
                    // Phase 1 steps along trackDir back onto the start tile. A unit that arrives
                    // halts, and the manoeuvre ends.
                    if (this.trackPhase == 1) {
                        if (this.skill <= 2) {
                            moveDirection(this.trackDir, true);
                            if (debugLevel != 0) {
                                tryDirection(this.trackDir);
                            }
                        } else {
                            tryDirection(this.trackDir);
                        }
                        if ((this.unit.tileX == this.trackX) && (this.unit.tileY == this.trackY)) {
                            pauseUnit();
                            if (debugLevel == 0) {
                                clearTarget();
                                break tracking;
                            }
                        }
                        // The manoeuvre is also dropped when the unit is out of line with the
                        // start tile, or more than one tile from it on either axis, for example
                        // after being pushed two tiles away. A unit one tile off and in line keeps
                        // trying on the next update.
                        if (!((this.unit.tileX == this.trackX) || (this.unit.tileY == this.trackY))
                                || (Math.abs(this.unit.tileX - this.trackX) > 1)
                                || (Math.abs(this.unit.tileY - this.trackY) > 1)) {
                            clearTarget();
                        }
                    }
                }
            }
            this.ready = false;
            return;
        }// track state

        Unit other;
        afterTargeting: {
            activeRoles: {
                if ((isActiveRole())) {
                    // Kind 2 counts specialCooldownUntil down by one per update and stops seeking
                    // at zero; the count runs even while seeking is already off. While seeking,
                    // the unit is put into state 3.
                    if ((this.unit.kind == 2)) {
                        if (this.specialCooldownUntil > 0L) {
                            this.specialCooldownUntil = this.specialCooldownUntil - 1L;
                            if (debugLevel != 0) {
                                this.canSeekTarget = false;
                            }
                        } else {
                            this.canSeekTarget = false;
                        }
                        if (!this.canSeekTarget) {
                            break activeRoles;
                        }
                        this.unit.setState(3);
                        if (debugLevel == 0) {
                            break activeRoles;
                        }
                    }
                    if ((this.unit.kind == 9)) {
                        // Kind 9 checks every unit for one of another team on its own tile. Each
                        // one found triggers an effect of strength 30 at the tile centre (tile *
                        // 30 + 15), detaches this unit, and plays the explosion sound if the tile
                        // is visible.
                        int a = 0;
                        do {
                            if (a >= Game.units.size()) {
                                break;
                            }
                            other = (Unit) Game.units.elementAt(a);
                            if (debugLevel != 0) {
                                break afterTargeting;
                            }
                            if (other != null && other.team != this.unit.team
                                    && this.unit.tileX == other.tileX && this.unit.tileY == other.tileY) {
                                SpellEffect.create((byte) 0, (byte) 0, this.unit.tileX * 30 + 15,
                                                   this.unit.tileY * 30 + 15,
                                                   0,
                                                   30,
                                                   this.unit,
                                                   this.unit,
                                                   -1);
                                this.unit.detach((byte) -1, (byte) -1, false, false);
                                if (Sprite.isTileOnScreen(this.unit.tileX, this.unit.tileY)) {
                                    GameHelper.sounds.playEffect(GameHelper.explosionSound, 0);
                                }
                            }
                            a++;
                        } while (debugLevel == 0);
                    }
                }// isActiveRole
            }

            // Kind 4 is put back into mode 4 on every update where it is not already there.
            if ((this.isDefensive()) && this.mode != 4) {
                enterMode(4);
            }

            searching: {
                // A new search runs when seeking is allowed and the pause has passed. When no
                // search runs, targetUnit, targetDistance, targetDirection and hasPlannedMove keep
                // their values from the last search.
                if (this.canSeekTarget && Game.gameTime - this.pauseUntil >= 0L) {
                    this.targetUnit = findTarget(this.unit.tileX,
                                                 this.unit.tileY,
                                                 true,
                                                 this.maxDistance,
                                                 this.unit);
                    if (this.targetUnit != null) {
                        this.targetDistance = (byte) Sprite.distance(this.targetUnit.tileX,
                                                                     this.targetUnit.tileY,
                                                                     this.unit.tileX,
                                                                     this.unit.tileY);
                        this.targetDirection = directionTo(this.unit.tileX,
                                                           this.unit.tileY,
                                                           this.targetUnit.tileX,
                                                           this.targetUnit.tileY);
                        // Engaging needs allowTargeting, which setOrder can switch off. A target
                        // found while it is off is not engaged and no pause is set, so the search
                        // runs again next update.
                        if (this.allowTargeting) {
                            this.hasPlannedMove = true;
                            if (debugLevel == 0) {
                                break searching;
                            }
                        }
                        this.hasPlannedMove = false;
                        if (debugLevel != 0) {
                            this.targetDistance = 0;
                            this.hasPlannedMove = false;
                            setPauseDelay(3);
                        }
                    } else {
                        // No target found: the next search waits 3 game time units.
                        this.targetDistance = 0;
                        this.hasPlannedMove = false;
                        setPauseDelay(3);
                    }
                }
            }

            engaging: {
                if ((this.hasPlannedMove)) {
                    if ((this.isActiveRole())) {
                        int rangeThreshold = 0;
                        boolean doAction = false;

                        // Active units other than kinds 6 and 8 drop a target that has no clear
                        // straight line within maxDistance. resetTarget also pauses the search for
                        // 10.
                        if (this.targetUnit != null && this.unit.kind != 8 && this.unit.kind != 6
                                && !isPathClear(this.targetUnit.tileX, this.targetUnit.tileY, true)) {
                            resetTarget();
                            if (debugLevel == 0) {
                                break engaging;
                            }
                        }

                        // Enters the behavior mode, 2 for active roles unless behavior has been
                        // changed. setMode ignores a request for mode 2 when allowSpecial is off.
                        enterMode(this.behavior);

                        // Action range by kind: 3 acts within 5, 5 within 1, 6 and 8 within 7, 9
                        // within 3. Kind 2 sets no action and only turns toward its target.
                        if ((this.unit.kind == 3)) {
                            doAction = true;
                            rangeThreshold = 5;
                        }

                        if ((this.unit.kind == 5)) {
                            doAction = true;
                            rangeThreshold = 1;
                        }

                        if (((this.unit.kind == 6) || (this.unit.kind == 8))) {
                            doAction = true;
                            rangeThreshold = 7;
                        }

                        if ((this.unit.kind == 9)) {
                            doAction = true;
                            rangeThreshold = 3;
                        }

                        // The unit first turns to face the target and does nothing else this
                        // update. Range and action are checked on a later update, once it faces
                        // the right way.
                        if (this.unit.facing != this.targetDirection) {
                            forceMove(this.targetDirection);
                            if (debugLevel == 0) {
                                break engaging;
                            }
                        }
                        // In mode 2, the kind's range becomes the approach limit used by the mode
                        // 2 block below. A kind 3 unit 7 away keeps closing in; at 4 it stops and
                        // acts here.
                        if ((this.mode == 2)) {
                            this.actionThreshold = rangeThreshold;
                        }
                        if (doAction && this.targetDistance <= rangeThreshold) {
                            performAction();
                        }
                        if (debugLevel == 0) {
                            break engaging;
                        }
                    }// active roles

                    // Kind 4 drops a target with no clear line, but unlike resetTarget sets no
                    // pause. Otherwise it turns to face the target and calls performAction every
                    // update, and the cooldown decides when it fires.
                    if ((this.isDefensive())) {
                        if (this.targetUnit != null
                                && !isPathClear(this.targetUnit.tileX, this.targetUnit.tileY, true)) {
                            this.hasPlannedMove = false;
                            if (debugLevel == 0) {
                                break engaging;
                            }
                        }
                        if (this.unit.facing != this.targetDirection) {
                            forceMove(this.targetDirection);
                            if (debugLevel == 0) {
                                break engaging;
                            }
                        }
                        performAction();
                        if (debugLevel == 0) {
                            break engaging;
                        }
                    }// defensive

                    if (this.targetUnit != null) {
                        // The remaining units need a target in the same row or column. Diagonal
                        // targets, and targets on the unit's own tile (direction -1), are dropped
                        // with a 10 unit pause.
                        if ((this.unit.tileX != this.targetUnit.tileX) && (this.unit.tileY != this.targetUnit.tileY)) {
                            resetTarget();
                            if (debugLevel == 0) {
                                break engaging;
                            }
                        }
                        if ((this.targetDirection == -1)) {
                            resetTarget();
                            if (debugLevel == 0) {
                                break engaging;
                            }
                        }
                        // pick a skill: primary first, then secondary
                        byte chosenAction;
                        if (this.targetUnit != null) {
                            // The sum of the X and Y gaps. Since the target shares a row or
                            // column, this is just the gap along that line.
                            byte distance = (byte) (Math.abs(this.targetUnit.tileX - this.unit.tileX) + Math.abs(this.targetUnit.tileY - this.unit.tileY));
                            byte direction = this.targetDirection;
                            // safeMove tells whether the unit can step back away from the target
                            // from its own tile. pathClear here ignores maxDistance.
                            boolean safeMove = isSafeMove(this.unit.tileX, this.unit.tileY, direction);
                            boolean pathClear = isPathClear(this.targetUnit.tileX, this.targetUnit.tileY, false);
                            boolean targetMoving = this.targetUnit.moving;
                            boolean useSkill = false;
                            // The primary slot is tried first; the secondary is considered only
                            // when the primary was not chosen.
                            byte action = (byte) this.unit.primaryAction;
                            primary: {
                                if (isSkillReady(action)) {
                                    if (pathClear) {
                                        ground: {
                                            // Ground actions hit a moving target within 3 at once,
                                            // with no step-back. Otherwise the unit needs room to
                                            // step back; then it acts at distance 2 or more (or at
                                            // any distance when aggressive) with a step-back
                                            // queued. Action 0 is further limited to distance 4,
                                            // so at 6 it is not used.
                                            if (Creature.isGroundType(action)) {
                                                if (targetMoving && distance <= 3) {
                                                    useSkill = true;
                                                    this.attackMode = false;
                                                    if (debugLevel == 0) {
                                                        break ground;
                                                    }
                                                }
                                                if (!safeMove) {
                                                    break ground;
                                                }
                                                if (distance >= 2 || this.aggressive) {
                                                    useSkill = true;
                                                    this.attackMode = true;
                                                }
                                                if (action != 0 || distance <= 4) {
                                                    break ground;
                                                }
                                                useSkill = false;
                                                if (debugLevel == 0) {
                                                    break ground;
                                                }
                                            }
                                            // Ranged actions that are not ground type: indirect
                                            // ones are held back within 3 unless aggressive.
                                            // Direct ones fire at distance 2 or more, or at any
                                            // distance when aggressive.
                                            if (Creature.isRangedType(action)) {
                                                if (Creature.isIndirectType(action)) {
                                                    if (distance <= 3 && !this.aggressive) {
                                                        break ground;
                                                    }
                                                    useSkill = true;
                                                    if (debugLevel == 0) {
                                                        break ground;
                                                    }
                                                }
                                                if (distance >= 2 || this.aggressive) {
                                                    useSkill = true;
                                                }
                                            }
                                        }
                                        // Vetoes blast actions at close range for cautious bots:
                                        // skill 3 or more, not aggressive, distance under 3 and
                                        // target health 25 or more. For example, skill 5 at
                                        // distance 2 holds fire against health 60 but fires
                                        // against health 20.
                                        if (this.aggressive || !Creature.isBlastType(action) || this.skill < 3
                                                || distance >= 3 || this.targetUnit.health < 25) {
                                            break primary;
                                        }
                                        useSkill = false;
                                        if (debugLevel == 0) {
                                            break primary;
                                        }
                                    }
                                    // Reached only when there is no clear line. Indirect primary
                                    // actions are still used then.
                                    if (Creature.isIndirectType(action)) {
                                        useSkill = true;
                                    }
                                }
                            }
                            secondary: {
                                if (!useSkill) {
                                    action = (byte) this.unit.secondaryAction;
                                    // The secondary needs ready ammo and a clear line. A ranged
                                    // secondary always fires.
                                    if (isSkillReady(action) && pathClear) {
                                        if (Creature.isRangedType(action)) {
                                            useSkill = true;
                                            if (debugLevel == 0) {
                                                break secondary;
                                            }
                                        }
                                        // A cautious bot uses a special secondary only against a
                                        // target straight behind it within 5. The chance is 1 in
                                        // distance (certain at 1, 1 in 4 at 4), or 1 in 3 at
                                        // distance 0. Aggressive bots do not choose a special
                                        // here.
                                        if (Creature.isSpecial(action) && !this.aggressive) {
                                            useSkill = false;
                                            if (direction == turnAround(this.unit.facing) && distance <= 5) {
                                                if (distance <= 0 && GameHelper.random.nextInt(3) == 0) {
                                                    useSkill = true;
                                                    if (debugLevel == 0) {
                                                        break secondary;
                                                    }
                                                }
                                                if (distance > 0 && GameHelper.random.nextInt(distance) == 0) {
                                                    useSkill = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            chosenAction = useSkill ? action : (byte) -1;
                        } else {
                            chosenAction = -1;
                        }
                        // No usable action: drops the target and pauses the search for 10.
                        if (chosenAction == -1) {
                            resetTarget();
                            if (debugLevel == 0) {
                                break engaging;
                            }
                        }
                        enterMode(this.behavior);
                        // Ground actions halt the unit and fire at once, with a step-back if
                        // attackMode is set. Others fire only when facing the target; otherwise
                        // the unit turns and tries again later. attackMode keeps its last value,
                        // but trySkill only queues step-backs for ground actions.
                        boolean isGround = Creature.isGroundType(chosenAction);
                        if (!isGround) {
                            if ((this.unit.facing == this.targetDirection)) {
                                trySkill((this.attackMode) ? this.targetDirection : (byte) -1,
                                         chosenAction);
                            } else {
                                forceMove(this.targetDirection);
                                if (debugLevel != 0) {
                                    pauseUnit();
                                    trySkill((this.attackMode) ? this.targetDirection : (byte) -1,
                                             chosenAction);
                                }
                            }
                        } else {
                            pauseUnit();
                            trySkill((this.attackMode) ? this.targetDirection : (byte) -1,
                                     chosenAction);
                        }
                    }
                }// hasPlannedMove
            }
            // On this path other is the controlled unit, so the check below reads its own
            // secondary slot.
            other = this.unit;
        }

        // A ready bot with a ready secondary may fire a special secondary at random. The chance is
        // 1 in 15 when it has no sideways move (no valid moves at all, or neither left nor right
        // allowed), plus 1 in 100 on any update; both can fire in one update.
        if ((other.secondaryAction != -1) && (this.ready) && isSkillReady((byte) this.unit.secondaryAction)) {
            byte[] validMoves;
            if ((GameHelper.random.nextInt(15) == 0)
                    && ((validMoves = getValidMoves(this.unit.tileX, this.unit.tileY)) == null
                        || ((validMoves[turnLeft(this.unit.facing)] == 0) && (validMoves[turnRight(this.unit.facing)] == 0)))) {
                tryAttackNearby();
            }
            if ((GameHelper.random.nextInt(100) == 0)) {
                tryAttackNearby();
            }
        }
        // In mode 2 games outside the campaign, a bot may walk onto a base one step per update,
        // skipping the rest of the update. This happens when the base has a clear straight line
        // within maxDistance, its building has no target, and its side is not active.
        if ((GameHelper.mode == 2) && (!Game.isCampaign())) {
            if ((Game.leftBuilding.target == null) && (!Game.isSideActive((byte) 1)) && isPathClear(base1X,
                                                                                                      base1Y,
                                                                                                      true)) {
                if ((this.unit.tileX != base1X) || (this.unit.tileY != base1Y)) {
                    tryDirection(directionTo(this.unit.tileX,
                                             this.unit.tileY,
                                             base1X,
                                             base1Y));
                    return;
                }
                // A team 0 bot standing on base1 turns for its own base. A team 1 bot falls
                // through to the check for base0.
                if ((this.unit.team == 0)) {
                    headForBase(false);
                    if (debugLevel != 0) {
                        tryDirection(directionTo(this.unit.tileX,
                                                 this.unit.tileY,
                                                 base1X,
                                                 base1Y));
                        return;
                    }
                }
            }
            if ((Game.rightBuilding.target == null) && (!Game.isSideActive((byte) 0)) && isPathClear(base0X,
                                                                                                       base0Y,
                                                                                                       true)) {
                if ((this.unit.tileX != base0X) || (this.unit.tileY != base0Y)) {
                    tryDirection(directionTo(this.unit.tileX,
                                             this.unit.tileY,
                                             base0X,
                                             base0Y));
                    return;
                }
                // Mirror case: a team 1 bot standing on base0 heads for its own base.
                if ((this.unit.team == 1)) {
                    headForBase(false);
                    if (debugLevel != 0) {
                        tryDirection(directionTo(this.unit.tileX,
                                                 this.unit.tileY,
                                                 base0X,
                                                 base0Y));
                        return;
                    }
                }
            }
        }

        wandering: {
            if ((!this.hasPlannedMove)) {
                // Bots without a target wander. In mode 0 a ready bot changes direction with
                // chance 1 in 20 per update.
                if ((this.mode == 0)) {
                    wander(20);
                }
                // Mode 4 stays put and turns every 25 to 74 updates. On active level 1 only
                // directions 2 and 3 are chosen; elsewhere any of the four.
                if ((this.mode == 4)) {
                    this.stateTimer--;
                    if (this.stateTimer <= 0) {
                        if (GameHelper.activeLevel == 1) {
                            forceMove((byte) (2 + GameHelper.random.nextInt(2)));
                            if (debugLevel != 0) {
                                forceMove((byte) GameHelper.random.nextInt(4));
                            }
                        } else {
                            forceMove((byte) GameHelper.random.nextInt(4));
                        }
                        this.stateTimer = 25 + GameHelper.random.nextInt(50);
                    }
                }
                // Mode 5 alternates two phases. A positive stateTimer wanders within the guard
                // radius with turn chance 1 in 15, counting down. At zero the timer becomes -1 to
                // -50 and the bot rests, counting up: -3 gives three resting updates before a new
                // 25 to 74 update wander phase.
                if ((this.mode == 5)) {
                    if (this.stateTimer > 0) {
                        wander(15);
                        this.stateTimer--;
                        if (this.stateTimer > 0) {
                            break wandering;
                        }
                        this.stateTimer = -(1 + GameHelper.random.nextInt(50));
                        if (debugLevel == 0) {
                            break wandering;
                        }
                    }
                    if (this.stateTimer < 0) {
                        this.stateTimer++;
                        if (this.stateTimer >= 0) {
                            this.stateTimer = 25 + GameHelper.random.nextInt(50);
                        }
                    }
                }
            }// !hasPlannedMove
        }

        // Mode 2 approach: with a clear line to the target within maxDistance, the bot steps
        // toward it only while farther than actionThreshold. Otherwise it drops back to mode 0.
        // When not stepping, it halts and turns toward moveDir, which keeps its previous value if
        // the target was lost.
        if ((this.mode == 2)) {
            boolean hold = true;
            boolean shouldMove = false;
            if (this.targetUnit != null && isPathClear(this.targetUnit.tileX,
                                                       this.targetUnit.tileY,
                                                       true)) {
                this.moveDir = this.targetDirection;
                if (this.targetDistance > this.actionThreshold) {
                    shouldMove = true;
                }
                hold = false;
            }

            if ((hold)) {
                enterMode(0);
            }
            if ((shouldMove)) {
                tryDirection(this.moveDir);
                if (debugLevel != 0) {
                    pauseUnit();
                    forceMove(this.moveDir);
                }
            } else {
                pauseUnit();
                forceMove(this.moveDir);
            }
        }

        grid: {
            if ((this.mode == 6)) {
                if ((this.ready)) {
                    // Mode 6 with no distance map falls back to wandering.
                    if ((this.distanceMap == null)) {
                        enterMode(0);
                        if (debugLevel == 0) {
                            break grid;
                        }
                    }
                    // Picks the first neighbour, in direction order 0 to 3, with the smallest
                    // non-zero value below the current tile's. At a value of 7 with neighbours 6,
                    // 0, 8 and 6, it picks direction 0. Zero entries are tiles the fill never
                    // reached.
                    int pathDist = this.distanceMap[this.unit.tileX][this.unit.tileY];
                    byte dir = -1;
                    byte i = 0;
                    int found;
                    while (true) {
                        if (i >= 4) {
                            found = dir;
                            break;
                        }
                        byte newX = stepX(i, this.unit.tileX);
                        byte newY = stepY(i, this.unit.tileY);
                        found = Sprite.isInMap(newX, newY) ? 1 : 0;
                        if (debugLevel != 0) {
                            break;
                        }
                        if (found != 0 && this.distanceMap[newX][newY] != 0
                                && this.distanceMap[newX][newY] < pathDist) {
                            pathDist = this.distanceMap[newX][newY];
                            dir = i;
                        }
                        ++i;
                        if (debugLevel != 0) {
                            found = dir;
                            break;
                        }
                    }
                    arrival: {
                        // No lower neighbour while standing on the base tile means arrival.
                        // Anywhere else, the bot keeps its last direction.
                        if (found != -1) {
                            this.moveDir = dir;
                            if (debugLevel == 0) {
                                break arrival;
                            }
                        }
                        if ((this.unit.tileX == this.spawnX) && (this.unit.tileY == this.spawnY)) {
                            byte side = this.unit.team;
                            sides: {
                                // Arrival at the enemy base: if the enemy side is active, the bot
                                // heads home. Otherwise it starts seeking, guards within 10 of the
                                // base, and starts a 50 update timer.
                                if (this.toEnemyBase) {
                                    if (Game.isSideActive(side = (this.unit.team == 0) ? (byte) 1 : (byte) 0)) {
                                        headForBase(false);
                                        if (debugLevel == 0) {
                                            break sides;
                                        }
                                    }
                                    this.canSeekTarget = true;
                                    this.attackTimer = 50;
                                    setMode(5, 10, this.spawnX, this.spawnY);
                                    if (debugLevel == 0) {
                                        break sides;
                                    }
                                }
                                // Arrival at its own base: if its side is active, it sets off for
                                // the enemy base. Otherwise it seeks and guards within 20 with a
                                // 125 update timer.
                                if (Game.isSideActive(side)) {
                                    headForBase(true);
                                    if (debugLevel != 0) {
                                        this.canSeekTarget = true;
                                        this.attackTimer = 125;
                                        setMode(5, 20, this.spawnX, this.spawnY);
                                    }
                                } else {
                                    this.canSeekTarget = true;
                                    this.attackTimer = 125;
                                    setMode(5, 20, this.spawnX, this.spawnY);
                                }
                            }
                            // nextReady lets the next update act on the new mode's map or guard
                            // point.
                            this.nextReady = true;
                            if (debugLevel == 0) {
                                break grid;
                            }
                        }// at the spawn point
                    }
                }// this.ready
                // Runs on every mode 6 update that gets here, including when ready is false.
                // Between map decisions, the bot keeps stepping in the last chosen direction.
                tryDirection(this.moveDir);
            }
        }

        // Automatic base cycle for mode 2 games. It runs while the timer is set or while the bot
        // is in mode 0.
        if ((GameHelper.mode == 2) && (this.autoMode) && !Game.isCampaign()
                && ((this.attackTimer != -1) || (this.mode == 0))) {
            // A wandering bot resumes the walk to the base it last chose. Returning here skips the
            // ready update at the end, so ready keeps its value and the nextReady set by
            // headForBase carries over.
            if ((this.mode == 0)) {
                headForBase(this.toEnemyBase);
                return;
            }
            // The timer counts updates; 50 gives 50 updates of guarding before the next decision.
            if ((this.attackTimer > 0)) {
                this.attackTimer -= 1;
            }
            if ((this.attackTimer <= 0)) {
                this.attackTimer = -1;
                byte side = this.unit.team;
                // After an enemy-base run: if the enemy side is available, the bot walks there
                // again. Otherwise enterMode(-1) drops the target and turns seeking off, then the
                // bot guards within 20 of the base for 125 updates. setMode(5) replaces mode -1 at
                // once, but canSeekTarget stays off.
                if (this.toEnemyBase) {
                    if (isSideAvailable(side = (this.unit.team == 0) ? (byte) 1 : (byte) 0)) {
                        headForBase(true);
                        if (debugLevel == 0) {
                            this.ready = this.nextReady;
                            this.nextReady = false;
                            return;
                        }
                    }
                    this.attackTimer = 125;
                    enterMode(-1);
                    setMode(5, 20, this.spawnX, this.spawnY);
                    if (debugLevel == 0) {
                        this.ready = this.nextReady;
                        this.nextReady = false;
                        return;
                    }
                }
                // After a home run: if its own side is available, the bot restarts the walk to its
                // own base. Otherwise it guards within 10 for 50 updates.
                if (isSideAvailable(side)) {
                    headForBase(false);
                    if (debugLevel != 0) {
                        this.attackTimer = 50;
                        setMode(5, 10, this.spawnX, this.spawnY);
                    }
                } else {
                    this.attackTimer = 50;
                    setMode(5, 10, this.spawnX, this.spawnY);
                }
            }// attackTimer
        }
        // ready takes the value queued during this update, and nextReady is cleared, so a queued
        // decision applies to exactly one following update.
        this.ready = this.nextReady;
        this.nextReady = false;

    }

    /**
     * Looks along the four directions from the given tile for a unit to target.
     *
     * Returns the first valid target, or null.
     */
    public static Unit findTarget(byte fromX,
                                  byte fromY,
                                  boolean checkVisibility,
                                  int maxRange,
                                  Unit attacker) {
        int debugLevel = GameHelper.debugLevel;
        // Finds nothing when there is no zone map, or when visibility checks are requested without
        // a walkable grid.
        if (Unit.zoneMap != null && (!checkVisibility || Game.walkable != null)) {
            boolean[] nearestEnemy = new boolean[4];
            int a = 0;
            int startRange;
            // mark the directions in which another unit's zone lies
            while (true) {
                if (a < 4) {
                    startRange = 1;
                    if (debugLevel != 0) {
                        break;
                    }
                    byte index = (byte) startRange;
                    int next;
                    while (true) {
                        scan: {
                            if (index < maxRange) {
                                byte newX = stepXBy((byte) a, fromX, index);
                                byte newY = stepYBy((byte) a, fromY, index);
                                next = Sprite.isInMap(newX, newY) ? 1 : 0;
                                if (debugLevel != 0) {
                                    break;
                                }
                                if (next != 0) {
                                    if (checkVisibility && Game.walkable[newX][newY] == 0) {
                                        break scan;
                                    }
                                    // Zone entries equal to attacker.id are ignored, so the
                                    // attacker's own zone never marks a direction.
                                    if (Unit.zoneMap[newX][newY] != 0 && Unit.zoneMap[newX][newY] != attacker.id) {
                                        nearestEnemy[a] = true;
                                        if (debugLevel == 0) {
                                            break scan;
                                        }
                                    }
                                }
                                ++index;
                                if (debugLevel == 0) {
                                    continue;
                                }
                            }
                        }
                        next = a + 1;
                        break;
                    }
                    a = next;
                    if (debugLevel == 0) {
                        continue;
                    }
                }
                startRange = 1;
                break;
            }
            // search the marked directions, nearest range first
            int range = startRange;
            // Second pass: ranges go outward from 1, and at each range the directions are checked
            // in order 0 to 3. The nearest target wins, and ties go to the lower direction. Walls
            // are not rechecked here; visibility only decides which directions are searched.
            while (range < maxRange) {
                int dir = 0;
                int nextRange;
                while (true) {
                    if (dir < 4) {
                        nextRange = nearestEnemy[dir] ? 1 : 0;
                        if (debugLevel != 0) {
                            break;
                        }
                        int nextDir;
                        candidates: {
                            if (nextRange != 0) {
                                byte newX = stepXBy((byte) dir, fromX, (byte) range);
                                byte newY = stepYBy((byte) dir, fromY, (byte) range);
                                Unit[] closestEnemies;
                                if (Sprite.isInMap(newX, newY)
                                        && (closestEnemies = Unit.unitsAt(newX, newY, 3, attacker)) != null) {
                                    byte i = 0;
                                    do {
                                        if (i >= closestEnemies.length) {
                                            break;
                                        }
                                        nextDir = canTargetUnit(closestEnemies[i], attacker) ? 1 : 0;
                                        if (debugLevel != 0) {
                                            break candidates;
                                        }
                                        // Returns the first targetable unit, except that kind 2
                                        // attackers pass over kind 4 units.
                                        if (nextDir != 0 && (attacker.kind != 2 || closestEnemies[i].kind != 4)) {
                                            return closestEnemies[i];
                                        }
                                        i++;
                                    } while (debugLevel == 0);
                                }
                            }
                            nextDir = dir + 1;
                        }
                        dir = nextDir;
                        if (debugLevel == 0) {
                            continue;
                        }
                    }
                    nextRange = range + 1;
                    break;
                }
                range = nextRange;
                if (debugLevel != 0) {
                    return null;
                }
            }
            // A maxRange of 1 or less leaves both passes empty, giving null.
            return null;
        }
        return null;
    }

    /**
     * Drops the current target and delays the next target search.
     */
    private void resetTarget() {
        // The next target search then waits 10 game time units.
        setPauseDelay(10);
        this.hasPlannedMove = false;
        this.targetUnit = null;
    }

    /**
     * Uses the secondary skill if it is a special one and ready.
     */
    private void tryAttackNearby() {
        byte skill = (byte) this.unit.secondaryAction;
        // Only a special secondary is used here, and no step-back is queued.
        if (Creature.isSpecial(skill)) {
            if (isSkillReady(skill)) {
                trySkill((byte) -1, skill);
            }// isSkillReady
        }
    }

    /**
     * Sets the AI mode.
     */
    private void setMode(int mode, int maxDistance, int guardX, int guardY) {
        int debugLevel = GameHelper.debugLevel;
        // With debugLevel zero each case ends at its own break. Mode -1 drops the target and stops
        // seeking. Mode 2 is refused outright, leaving the mode unchanged, when allowSpecial is
        // off; otherwise it sets the approach limit to 4. Mode 5 alone uses the remaining
        // arguments: the radius, the guard point, and a 50 update first wander phase.
        switch (mode) {
            case -1:
                resetTarget();
                this.canSeekTarget = false;
                if (debugLevel == 0) {
                    break;
                }
            case 0:
                if (debugLevel == 0) {
                    break;
                }
            case 2:
                if (!this.allowSpecial) {
                    return;
                }
                this.actionThreshold = 4;
                if (debugLevel == 0) {
                    break;
                }
            case 4:
                if (debugLevel == 0) {
                    break;
                }
            case 5:
                this.actionThreshold = maxDistance; // how far the unit may stray from the guard point
                this.guardX = (byte) guardX;
                this.guardY = (byte) guardY;
                this.stateTimer = 50;
                break;
            default:
                break;
        }

        // Stores the mode for every case that reaches here, including values with no case of their
        // own.
        this.mode = mode;
    }

    /**
     * Sets the AI mode without a guard point.
     */
    private void enterMode(int newBehavior) {
        // The radius and guard point passed here matter only when newBehavior is 5.
        setMode(newBehavior, 1, -1, -1);
    }

    /**
     * Heads for the flag base of the other team (enemyBase) or for the unit's own.
     */
    private void headForBase(boolean enemyBase) {
        int debugLevel = GameHelper.debugLevel;
        this.toEnemyBase = enemyBase;
        // Team 1 bots treat base1 as home and base0 as the enemy base. Any other team treats base0
        // as home and base1 as the enemy base.
        Packet destination = (this.unit.team == 1)
                ? ((!enemyBase) ? base1 : base0)
                : ((enemyBase) ? base1 : base0);
        maps: {
            // Picks the distance map that belongs to the destination by comparing it with base1,
            // then with base0.
            if ((destination == base1)) {
                this.distanceMap = base1Distances;
                if (debugLevel == 0) {
                    break maps;
                }
            }
            if (destination != base0) {
                return;
            }
            this.distanceMap = base0Distances;
            if (debugLevel != 0) {
                return;
            }
        }

        // spawnX and spawnY mark the arrival tile that mode 6 tests for.
        this.spawnX = destination.tileX;
        this.spawnY = destination.tileY;
        // A walk to the enemy base seeks targets on the way with chance 1 in 2; a walk home never
        // seeks.
        if (this.toEnemyBase) {
            this.canSeekTarget = GameHelper.random.nextInt(2) == 0;
            if (debugLevel != 0) {
                this.canSeekTarget = false;
            }
        } else {
            this.canSeekTarget = false;
        }
        // Mode 6 turns the base timer off, and nextReady lets the next update choose a direction
        // from the map.
        this.attackTimer = -1;
        this.mode = 6;
        this.nextReady = true;
    }

    /**
     * Wanders: keeps walking ahead and now and then picks a new direction.
     */
    private void wander(int threshold) {
        int debugLevel = GameHelper.debugLevel;
        int strategy;
        byte direction = this.unit.facing;
        // A facing of -1 means no facing, which gives strategy 0, choose a new direction.
        if ((direction != -1)) {
            int distance;
            // In mode 5, when the tile ahead lies outside the guard radius: one tile over picks a
            // new direction, two over turns around, and more gives up guarding for mode 0. With
            // radius 10, a tile ahead at distance 12 causes a turn-around.
            if ((this.mode == 5)
                    && (distance = Sprite.distance(stepX(direction, this.unit.tileX),
                                                   stepY(direction, this.unit.tileY),
                                                   this.guardX,
                                                   this.guardY)) > this.actionThreshold) {
                if (distance - this.actionThreshold != 1) {
                    strategy = (distance - this.actionThreshold == 2) ? -1 : -2;
                } else {
                    strategy = 0;
                }
            } else if (this.unit.canMoveFrom(this.unit.tileX,
                                             this.unit.tileY,
                                             direction)) {
                // A passable tile ahead means keep walking; a blocked one means choose a new
                // direction.
                strategy = 1;
            } else {
                strategy = 0;
            }
        } else {
            strategy = 0;
        }

        // Walking straight on acts only on ready updates; a blocked or out-of-radius step acts at
        // once.
        if ((this.ready) || (strategy != 1)) {
            boolean doMove = false;
            if ((strategy != 1)) {
                doMove = true;
                if ((strategy == -1)) {
                    forceMove(turnAround(this.unit.facing));
                    return;
                }
                if ((strategy == -2)) {
                    enterMode(0);
                    return;
                }
            } else {
                // On an open path the bot commits to turning with chance 1 in threshold per ready
                // update. It stays committed until a turn actually happens.
                if ((!this.committed)) {
                    this.committed = GameHelper.random.nextInt(threshold) == 0;
                }
                if (this.committed) {
                    doMove = true;
                }
            }

            if (doMove) {
                byte selectedDir;
                choose: {
                    byte[] validMoves = getValidMoves(this.unit.tileX,
                                                      this.unit.tileY);
                    if (validMoves != null) {
                        // validCount ends as the number of allowed directions. Setting 3 for the
                        // first test has the same effect as subtracting one.
                        byte validCount = 4;
                        if (validMoves[0] == 0) {
                            validCount = 3;
                        }
                        if (validMoves[1] == 0) {
                            validCount -= 1;
                        }
                        if (validMoves[2] == 0) {
                            validCount -= 1;
                        }
                        if (validMoves[3] == 0) {
                            validCount -= 1;
                        }
                        // With two exits, the first one in direction order that is not straight
                        // back is taken, so corridors and corners are followed without reversing.
                        if ((validCount == 2)) {
                            byte savedDir = turnAround(this.unit.facing);
                            selectedDir = (validMoves[0] != 0) && (savedDir != 0) ? (byte) 0
                                    : (validMoves[1] != 0) && (1 != savedDir) ? (byte) 1
                                    : (validMoves[2] != 0) && (2 != savedDir) ? (byte) 2
                                    : (validMoves[3] != 0) && (3 != savedDir) ? (byte) 3 : (byte) -1;
                        } else if ((validCount == 1)) {
                            // A single exit is taken even if it leads straight back.
                            byte dir = 0;
                            while (dir < 4) {
                                selectedDir = validMoves[dir];
                                if (debugLevel != 0) {
                                    break choose;
                                }
                                if (selectedDir != 0) {
                                    selectedDir = dir;
                                    break choose;
                                }
                                ++dir;
                                if (debugLevel != 0) {
                                    break;
                                }
                            }
                            selectedDir = -1;
                        } else if (validCount != 0) {
                            // pick one of the valid directions other than turning back
                            byte pick = (byte) GameHelper.random.nextInt(validCount - 1);
                            byte seen = 0;
                            byte dir = 0;
                            do {
                                if (dir >= 4) {
                                    break;
                                }
                                selectedDir = validMoves[dir];
                                if (debugLevel != 0) {
                                    break choose;
                                }
                                if (selectedDir != 0 && dir != turnAround(this.unit.facing)) {
                                    if (seen == pick) {
                                        selectedDir = dir;
                                        break choose;
                                    }
                                    seen++;
                                }
                                ++dir;
                            } while (debugLevel == 0);
                            selectedDir = -1;
                        } else {
                            selectedDir = -1;
                        }
                    } else {
                        selectedDir = -1;
                    }
                }

                this.moveDir = selectedDir;
                // With no exit, the bot keeps its facing, halts and waits 3 before trying again.
                if ((this.moveDir == -1)) {
                    this.moveDir = this.unit.facing;
                    pauseUnit();
                    setMoveDelay(3); // can't go anywhere
                    return;
                }
                // Choosing the current facing keeps the commitment, so another turn is attempted
                // on a later ready update.
                if (this.committed && (this.moveDir != this.unit.facing)) {
                    this.committed = false;
                }
            }
        }
        // Steps in moveDir. On updates where no choice was made, this is the direction chosen
        // earlier.
        tryDirection(this.moveDir);
    }

    /**
     * Generates the distance maps used for pathfinding toward spawn points.
     */
    public static void initDistanceMaps() {
        int debugLevel = GameHelper.debugLevel;
        // Forgets the base entries first, so a map with no type 5 or type 4 entry leaves that base
        // null.
        base1 = base0 = null;
        // The maps are created only when missing, and every call zeroes them.
        if (base1Distances == null) {
            base1Distances = new short[Game.mapWidth][Game.mapHeight];
        }
        if (base0Distances == null) {
            base0Distances = new short[Game.mapWidth][Game.mapHeight];
        }
        int a = 0;
        byte type;
        clearing: while (true) {
            if (a < base1Distances.length) {
                type = 0;
                if (debugLevel != 0) {
                    break;
                }
                int b = type;
                while (true) {
                    if (b < base1Distances[0].length) {
                        base1Distances[a][b] = 0;
                        base0Distances[a][b] = 0;
                        ++b;
                        if (debugLevel != 0) {
                            break;
                        }
                        if (debugLevel == 0) {
                            continue;
                        }
                    }
                    ++a;
                    break;
                }
                if (debugLevel == 0) {
                    continue;
                }
            }
            // Scans Game.packets: type 5 sets base1 and its coordinates, type 4 sets base0. A
            // later entry of the same type replaces an earlier one.
            if (Game.packets != null) {
                int index = 0;
                do {
                    if (index >= Game.packets.size()) {
                        break;
                    }
                    Packet pt = (Packet) Game.packets.elementAt(index);
                    type = pt.type;
                    if (debugLevel != 0) {
                        break clearing;
                    }
                    if (type == 5) {
                        base1 = pt;
                        base1X = pt.tileX;
                        base1Y = pt.tileY;
                    }
                    if (pt.type == 4) {
                        base0 = pt;
                        base0X = pt.tileX;
                        base0Y = pt.tileY;
                    }
                    index++;
                } while (debugLevel == 0);
            }
            // Runs width × height sweeps. spreadDistance flips parity before each sweep, so
            // resetting it to false makes the first sweep run from the far corner back.
            if (base1 != null) {
                parity = false;
                for (int i = 0; i < Game.mapWidth * Game.mapHeight; i++) {
                    spreadDistance(base1Distances,
                                   base1.tileX,
                                   base1.tileY,
                                   0);
                }
            }
            // Without a type 4 entry, the base0 map stays all zero.
            if (base0 == null) {
                return;
            }
            type = 0;
            break;
        }
        // type is 0 here, so parity starts false and the base0 fill alternates in the same order
        // as base1.
        parity = (type & 1) != 0;
        for (int i = 0; i < Game.mapWidth * Game.mapHeight; i++) {
            spreadDistance(base0Distances,
                           base0.tileX,
                           base0.tileY,
                           0);
        }
    }

    /**
     * Runs one sweep of the distance flood fill from a spawn point, alternating the sweep direction.
     */
    private static void spreadDistance(short[][] map,
                                       int startX,
                                       int startY,
                                       int flag) {
        int debugLevel = GameHelper.debugLevel;
        // Each call flips parity, so successive sweeps alternate between spreading toward larger X
        // and Y and toward smaller X and Y.
        parity =
                 (!parity);
        // Sets the base tile to 1 on every sweep. Values are one more than the step count, so a
        // walkable tile two steps away ends at 3.
        map[startX][startY] = 1; // spawnPoint
        byte width = Game.mapWidth;
        byte height = Game.mapHeight;
        if ((!parity)) {
            byte x = 0;
            while (x < width) {
                byte y = 0;
                while (y < height) {
                    short cell = map[x][y];
                    if (debugLevel != 0) {
                        break;
                    }
                    // Only reached tiles, with a value above 0, spread. A walkable neighbour takes
                    // this value plus one when it is unreached or holds a larger value. An
                    // unwalkable neighbour is set to 0 and so never spreads.
                    if (cell > 0) {
                        int newDistance;
                        if ((x + 1 < width)) {
                            newDistance = isWalkable(x + 1, y) ? map[x][y] + 1 : 0;
                            if (map[x + 1][y] == 0) {
                                map[x + 1][y] = (short) newDistance;
                            } else if (newDistance < map[x + 1][y]) {
                                map[x + 1][y] = (short) newDistance;
                            }
                        }
                        if ((y + 1 < height)) {
                            newDistance = isWalkable(x, y + 1) ? map[x][y] + 1 : 0;
                            if (map[x][y + 1] == 0) {
                                map[x][y + 1] = (short) newDistance;
                            } else if (newDistance < map[x][y + 1]) {
                                map[x][y + 1] = (short) newDistance;
                            }
                        }
                    }
                    ++y;
                }
                ++x;
                if (debugLevel != 0) {
                    return;
                }
            }
            return;
        }
        // Reverse sweep from the last column and row down to 0, spreading to the neighbours with
        // smaller X and smaller Y.
        byte x = (byte) (width - 1);
        while (x >= 0) {
            byte y = (byte) (height - 1);
            while (y >= 0) {
                short cell = map[x][y];
                if (debugLevel != 0) {
                    break;
                }
                if (cell > 0) {
                    int newDistance;
                    if ((x - 1 >= 0)) {
                        newDistance = isWalkable(x - 1, y) ? map[x][y] + 1 : 0;
                        if (map[x - 1][y] == 0) {
                            map[x - 1][y] = (short) newDistance;
                        } else if (newDistance < map[x - 1][y]) {
                            map[x - 1][y] = (short) newDistance;
                        }
                    }
                    if ((y - 1 >= 0)) {
                        newDistance = isWalkable(x, y - 1) ? map[x][y] + 1 : 0;
                        if (map[x][y - 1] == 0) {
                            map[x][y - 1] = (short) newDistance;
                        } else if (newDistance < map[x][y - 1]) {
                            map[x][y - 1] = (short) newDistance;
                        }
                    }
                }
                --y;
            }
            --x;
            if (debugLevel != 0) {
                return;
            }
        }
    }

    /**
     * Returns whether the given side is active and its building has no occupant.
     */
    private static boolean isSideAvailable(byte side) {
        Building building;
        // Side 1 is checked against the left building and any other side against the right. A side
        // counts as available when it is active and its building has no target.
        if (Game.isSideActive(side)) {
            building = side == 1
                    ? Game.leftBuilding
                    : Game.rightBuilding;
            if (building != null) {
                if (building.target == null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Configures the AI given the order type, position, and behavior flags.
     */
    public final void setOrder(byte order,
                               byte x,
                               byte y,
                               boolean canTarget,
                               boolean allowSpecial) {
        // Order 0 wanders, 1 returns to the guard point, 2 holds in mode 4, 3 guards (x, y) within
        // 3, and 4 guards (x, y) within 1. Other order values keep the mode but still update both
        // flags.
        if (order == 0) {
            enterMode(0);
        }
        if (order == 1) {
            enterMode(-1);
        }
        if (order == 2) {
            enterMode(4);
        }
        if (order == 3) {
            setMode(5, 3, x, y);
        }
        if (order == 4) {
            setMode(5, 1, x, y);
        }
        // The flags govern later decisions. allowSpecial is next checked when mode 2 is requested.
        this.allowTargeting = canTarget;
        this.allowSpecial = allowSpecial;
    }

    /**
     * Clears the unit's actions and gives it unlimited ammo.
     */
    public static void resetWeapons(Unit unit) {
        int debugLevel = GameHelper.debugLevel;
        // -1 marks an empty slot. Ammo of -1 counts as ready in isSkillReady.
        unit.primaryAction = -1;
        unit.secondaryAction = -1;
        byte x = 0;
        while (x < 14) {
            unit.ammo[x] = -1;
            ++x;
            if (debugLevel != 0) {
                break;
            }
        }
    }

    /**
     * Gives the unit a random skill in a free action slot.
     */
    public static void assignAction(Unit unit) {
        boolean toPrimary = false;
        // Fills the primary slot first, then the secondary. When both are filled, a coin flip
        // picks which one is overwritten.
        if ((unit.primaryAction == -1)) {
            toPrimary = true;
        } else {
            if ((unit.secondaryAction == -1)) {
                toPrimary = false;
            } else {
                toPrimary = GameHelper.random.nextInt(2) == 0;
            }
        }
        assignRandomSkill(unit, toPrimary);
    }

    /**
     * Returns whether the given value is a valid role.
     */
    public static boolean isValidRole(int role) {
        // Accepts 0 to 8, and 12.
        if (!((role == 0) || (role == 8) || (role == 6) || (role == 1) || (role == 4) || (role == 2) || (role == 5) || (role == 3) || (role == 12) || (role == 7))) {
            return false;
        }

        return true;
    }

    /**
     * Turns the counts into running totals.
     */
    public static void accumulateCounts() {
        int debugLevel = GameHelper.debugLevel;
        // Forms prefix sums in place: counts 2, 3, 1 become 2, 5, 6. Calling it again sums the
        // totals once more.
        byte a = 1;
        while (a < 14) {
            sourceCounts[a] += sourceCounts[a - 1];
            ++a;
            if (debugLevel != 0) {
                break;
            }
        }
    }

    /**
     * Generates a random skill for the given unit.
     */
    private static void assignRandomSkill(Unit unit, boolean toPrimary) {
        int debugLevel = GameHelper.debugLevel;
        if (unit == null) {
            return;
        }
        while (true) {
            // Draws a number from 0 to 13. For some values an extra random number is drawn and
            // discarded, which advances the shared generator.
            int num = GameHelper.random.nextInt(14);
            if (num != 2 && num != 7 && num != 8) {
                if (num == 9 || num == 10 || num == 11 || num == 13) {
                    GameHelper.random.nextInt(6);
                }
            } else {
                GameHelper.random.nextInt(3);
            }
            // A number whose Creature.startAmmo entry is zero is rejected and a new one drawn.
            // Otherwise it goes into the chosen slot.
            while (Creature.startAmmo[num] != 0) {
                if (debugLevel == 0) {
                    if (toPrimary) {
                        unit.primaryAction = num;
                        return;
                    }
                    unit.secondaryAction = num;
                    return;
                }
            }
        }
    }
}
