/**
 * Models a rectangular map area that watches units and, when a matching unit enters it or faces
 * into it, runs one action chosen by kind. The constructor adds each instance to Game.triggers,
 * and update is called repeatedly to find a unit by mode (matchesMode) and position (containsCell
 * or hasAdjacentTarget) before calling trigger. trigger defers the call while timer is positive,
 * keeping the unit in pendingTarget so a later pending replay in update can run it. Otherwise it
 * runs the action, may activate or queue the trigger whose area starts at linkX,linkY, counts down
 * count and rearms the timer unless the trigger is now ready. Triggers drive one another through
 * the shared list by setting active, pending and timer on each other.
 */
public final class MapTrigger
{

    public MapTrigger(byte areaX, byte areaY, byte kind, byte areaWidth, byte areaHeight, byte mode,
                      byte targetX, byte targetY, byte count, byte timerValue, boolean active, boolean flagU, boolean flagV,
                      byte linkX, byte linkY, boolean propagates, byte value)
    {
        this.areaX = areaX;
        this.areaY = areaY;
        this.kind = kind;
        this.mode = mode;
        // Outside campaign play, mode 0 (hero only in matchesMode) becomes mode 3 (any unit with
        // team >= 0).
        if(!Game.isCampaign() && this.mode == 0)
            this.mode = 3;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.targetX = targetX;
        this.targetY = targetY;
        // For kinds 1, 2 and 5 a target cell off the map makes the trigger ready from the start,
        // so kind 5 scans skip it and its timer is not rearmed after firing.
        if(!Sprite.isInMap(this.targetX, this.targetY) && (this.kind == 1 || this.kind == 2 || this.kind == 5))
            ready = true;
        this.linkX = linkX;
        this.linkY = linkY;
        // linked decides in trigger whether the link cell's trigger is activated or queued, and in
        // kind 5 whether a trigger at the link cell can set the path mode.
        if(Sprite.isInMap(this.linkX, this.linkY))
            linked = true;
        this.propagates = propagates;
        this.active = active;
        this.flagU = flagU;
        this.flagV = flagV;
        this.count = count;
        // A count of 0 means unlimited firings; any other count drops by one per firing and sets
        // ready when it reaches zero.
        if(this.count == 0)
            unlimited = true;
        delayTicks = timerValue;
        // The timer is delayTicks scaled by 25, so timerValue 4 gives 100; a positive start value
        // makes the first trigger call defer.
        timer = delayTicks * 25;
        waiting = false;
        this.value = value;
        currentTarget = null;
        // The early return for kind 3 at debugLevel 0 only skips the flagA test, which never
        // applies to kind 3.
        if(this.kind == 3)
        {
            Game.spawnEnabled = true;
            if(GameHelper.debugLevel == 0)
            {
                Game.triggers.addElement(this);
                return;
            }
        }
        if(this.kind == 19 || this.kind == 24)
            flagA = true;
        Game.triggers.addElement(this);
    }

    public final void update()
    {
        int i = GameHelper.debugLevel;
        // A request queued by another trigger is replayed first and uses up this call; if the
        // timer is still running, trigger stores it again as pendingTarget.
        if(pending)
        {
            trigger(pendingTarget);
            pending = false;
            return;
        }
        if(!active || Game.units == null)
            return;
        // Kind 24 never calls trigger; it only marks every creature standing in the area as done.
        if(kind == 24)
        {
            for(int i2 = 0; i2 < Game.creatures.size(); i2++)
            {
                Creature unit = (Creature)Game.creatures.elementAt(i2);
                if(containsCell(unit.tileX, unit.tileY))
                    unit.done = true;
                if(i != 0)
                    break;
            }
            return;
        }
        // From update, mode 1 fires only through the pending replay above.
        if(mode == 1)
            return;
        // Mode 7 fires with no unit on each update until a deferred call sets waiting; a later
        // completed firing clears waiting again unless the trigger is ready.
        if(mode == 7 && !waiting)
        {
            trigger(null);
            return;
        }
        // drop the current target once it has left the area
        checkTarget:
        if(currentTarget != null)
        {
            // With flagV the target counts as present while the cell it faces lies in the area; at
            // debugLevel 0 this branch ends the check without testing the target's own cell.
            if(flagV)
            {
                if(hasAdjacentTarget(currentTarget))
                    break checkTarget;
                currentTarget = null;
                if(i == 0)
                    break checkTarget;
            }
            if(!containsCell(currentTarget.tileX, currentTarget.tileY))
                currentTarget = null;
        }
        Unit found;
        search:
        {
            // Takes the first unit that matches the mode and is inside the area (or faces into it
            // with flagV); flagU and flagV triggers only record it, others fire once for it.
            if(currentTarget == null || flagA)
            {
                for(int i2 = 0; i2 < Game.units.size(); i2++)
                {
                    Unit unit = (Unit)Game.units.elementAt(i2);
                    if(i != 0)
                    {
                        found = unit;
                        break search;
                    }
                    if(unit != null && matchesMode(unit) && (flagV ? hasAdjacentTarget(unit) : containsCell(unit.tileX, unit.tileY)))
                    {
                        currentTarget = unit;
                        if(flagV || flagU)
                            break;
                        trigger(currentTarget);
                        break;
                    }
                }
            }
            // Only when the hero's target cell lies in the area, and a target is held, does the
            // hero switch to autoMove.
            if(!containsCell(Game.hero.targetColumn, Game.hero.targetRow))
                return;
            found = currentTarget;
        }
        if(found != null)
            Game.hero.autoMove = true;
    }

    public final void trigger(Unit unit)
    {
        int i = GameHelper.debugLevel;
        if(!active)
            return;
        // While the timer runs, nothing happens except remembering the unit and setting waiting; a
        // second deferred call overwrites the first unit.
        if(timer > 0L)
        {
            pendingTarget = unit;
            waiting = true;
            return;
        }
        boolean hasTiming = false;
        boolean hasCameraEffect = false;
        boolean propagateLink;
        linkCheck:
        {
            MapTrigger linkSource;
            actions:
            {
                // At debugLevel 0 each case stops at its own break; the fall-through paths run
                // only when it is nonzero.
                switch(kind)
                {
                case 12:
                case 13:
                    Packet packet;
                    // Kinds 12 and 13 act on the packet found at the target cell: 12 places the
                    // units of a type 1 packet, 13 the buildings of a type 3 packet.
                    if((packet = Packet.find(targetX, targetY)) != null)
                    {
                        if(kind == 12 && packet.type == 1)
                        {
                            SoundEffects.placeUnits(packet.payload, packet.tileX, packet.tileY, false, false);
                            if(i == 0)
                                break;
                        }
                        if(kind == 13 && packet.type == 3)
                            SoundEffects.placeBuildings(packet.payload, packet.tileX, packet.tileY, false, false);
                    }
                    break;

                case 21:
                    // A negative value disables the warp.
                    if(value >= 0)
                        Game.hero.warp(value);
                    break;

                case 14:
                    // Kind 14 places an Actor with a random variant 0 to 2 on a free on-map target
                    // cell and sets its walkable entry to 0; kind 15 below undoes this.
                    if(!Sprite.isInMap(targetX, targetY) || Actor.isBlocked(targetX, targetY))
                        break;
                    Game.tiles[targetX][targetY].anchor = new Actor((byte)0, (byte)GameHelper.random.nextInt(3), targetX, targetY, (byte)0);
                    Game.walkable[targetX][targetY] = 0;
                    if(i == 0)
                        break;
                    // fall through
                case 15:
                    // Kind 15 needs an occupied target cell, clears its actor and sets walkable
                    // back to -1.
                    if(!Sprite.isInMap(targetX, targetY) || !Actor.isBlocked(targetX, targetY))
                        break;
                    Game.tiles[targetX][targetY].anchor.clearTile();
                    Game.tiles[targetX][targetY].anchor = null;
                    Game.walkable[targetX][targetY] = -1;
                    if(i == 0)
                        break;
                    // fall through
                case 16:
                case 17:
                case 23:
                    // Kinds 16, 17 and 23 center the camera on the target cell's middle, with
                    // cells 30 pixels wide: targetX 10 on a 240-pixel screen gives 10*30+15-120 =
                    // 195.
                    Game.transitionTimer = 60;
                    if(Game.selectedUnit == Game.hero)
                    {
                        // The hero's path is reset only when the hero is the selected unit; the
                        // selection is cleared in every case.
                        Game.hero.reset();
                        Game.hero.clearPath();
                    }
                    if(kind == 23)
                        Game.transitionTimer = 10;
                    GameHelper.cameraOnTarget = true;
                    Game.focusOn((Sprite)null, true);
                    Game.selectedUnit = null;
                    Game.focusX = Game.cameraX = targetX * 30 + 15 - GameHelper.screenWidth / 2;
                    Game.focusY = Game.cameraY = targetY * 30 + 15 - GameHelper.screenHeight / 2;
                    if(i == 0)
                        break;
                    // fall through
                case 18:
                    // Kind 18 returns the camera to the hero, but not while a unit is selected or
                    // a game is loading.
                    GameHelper.cameraOnTarget = false;
                    Game.transitionTimer = 60;
                    Game.hero.clearPath();
                    if(Game.selectedUnit != null || GameHelper.isLoading)
                        break;
                    Game.cameraX = Game.focusX = Game.hero.tileX * 30 + 15 - GameHelper.screenWidth / 2;
                    Game.cameraY = Game.focusY = Game.hero.tileY * 30 + 15 - GameHelper.screenHeight / 2;
                    Game.focusOn(Game.hero, false);
                    if(i == 0)
                        break;
                    // fall through
                case 19:
                    // Kind 19 finishes the move of the unit that fired the trigger, if any.
                    if(unit != null)
                        unit.finishMove();
                    if(i == 0)
                        break;
                    // fall through
                case 20:
                    // Kind 20 with count 3 returns early on the first two calls (count 2, then 1),
                    // skipping link and timer handling; the third call reaches the bookkeeping,
                    // drops count to 0 and sets ready.
                    if(count > 1)
                    {
                        count--;
                        return;
                    }
                    break;

                case 0:
                    if(i == 0)
                        break;
                    // fall through
                case 8:
                    // Kind 8 also zeroes the target trigger's timer so its queued request runs
                    // without deferral; kind 2 only queues it with this unit; kind 1 toggles its
                    // active flag.
                    hasCameraEffect = true;
                    // fall through
                case 2:
                    hasTiming = true;
                    // fall through
                case 1:
                    // affects only the first trigger whose area starts at the target cell
                    if(Game.triggers == null)
                        break;
                    for(int j = 0; j < Game.triggers.size(); j++)
                    {
                        MapTrigger mapTrigger = (MapTrigger)Game.triggers.elementAt(j);
                        if(i != 0)
                        {
                            linkSource = mapTrigger;
                            break actions;
                        }
                        if(mapTrigger != null && mapTrigger.areaX == targetX && mapTrigger.areaY == targetY)
                        {
                            if(hasTiming)
                            {
                                if(hasCameraEffect && mapTrigger.timer != 0L)
                                    mapTrigger.timer = 0L;
                                mapTrigger.pending = true;
                                mapTrigger.pendingTarget = unit;
                                break;
                            }
                            mapTrigger.active = !mapTrigger.active;
                            break;
                        }
                    }
                    if(i == 0)
                        break;
                    // fall through
                case 3:
                    Game.hero.refresh(true, false);
                    if(i == 0)
                        break;
                    // fall through
                case 4:
                    Game.hero.refresh(false, false);
                    if(i == 0)
                        break;
                    // fall through
                case 5:
                    // Kind 5 sends the hero to the target cell with path mode 0 and then adjusts
                    // the mode from the triggers covering that cell.
                    Game.hero.pathMode = 0;
                    Game.hero.targetColumn = targetX;
                    Game.hero.targetRow = targetY;
                    Game.hero.stepCount = 0;
                    // collect the pending triggers covering the target cell
                    MapTrigger[] mapTriggers = null;
                    if(Game.triggers != null)
                    {
                        // The first pass counts the non-ready triggers covering the target cell
                        // and sizes the array to match, and the second pass fills it; with three
                        // matches the array has length 3, and with none it stays null.
                        for(int pass = 0; pass < 2; pass++)
                        {
                            int k1 = 0;
                            if(i != 0)
                            {
                                propagateLink = false;
                                break linkCheck;
                            }
                            for(int j1 = 0; j1 < Game.triggers.size(); j1++)
                            {
                                MapTrigger mapTrigger1 = (MapTrigger)Game.triggers.elementAt(j1);
                                if(mapTrigger1 != null && !mapTrigger1.ready && mapTrigger1.containsCell(targetX, targetY))
                                {
                                    if(pass == 1)
                                        mapTriggers[k1] = mapTrigger1;
                                    k1++;
                                }
                            }
                            if(pass == 1 || k1 == 0)
                                break;
                            mapTriggers = new MapTrigger[k1];
                        }
                    }
                    if(mapTriggers != null)
                    {
                        for(int l1 = 0; l1 < mapTriggers.length; l1++)
                        {
                            MapTrigger other = mapTriggers[l1];
                            if(other == null)
                                continue;
                            // The first qualifying trigger sets the mode: a flagU or flagV trigger
                            // that is active or sits at the link cell gives 1 or 2, and a plain
                            // trigger at the link cell with a positive delay gives 3.
                            if(other.flagU || other.flagV)
                            {
                                if(other.active || linked && other.areaX == linkX && other.areaY == linkY)
                                {
                                    if(other.flagU)
                                    {
                                        Game.hero.pathMode = 1;
                                        break;
                                    }
                                    if(other.flagV)
                                    {
                                        Game.hero.pathMode = 2;
                                        break;
                                    }
                                }
                                continue;
                            }
                            if(linked && other.areaX == linkX && other.areaY == linkY && other.delayTicks > 0)
                            {
                                Game.hero.pathMode = 3;
                                break;
                            }
                        }
                    }
                    break;

                case 6:
                    // Kind 6 sets the hero's path mode to -1.
                    Game.hero.pathMode = -1;
                    if(i == 0)
                        break;
                    // fall through
                case 7:
                case 22:
                    // Kinds 7 and 22 halve the unit's health with a floor of 1: health 7 gives 3,
                    // health 1 gives 0 and is raised to 1. Kind 22 writes the field directly,
                    // while kind 7 goes through setHealth.
                    if(unit == null)
                        break;
                    int halfHealth;
                    if((halfHealth = unit.health / 2) == 0)
                        halfHealth = 1;
                    if(kind == 22)
                    {
                        unit.health = halfHealth;
                        if(i == 0)
                            break;
                    }
                    unit.setHealth(halfHealth, -1, -1, true, false);
                    if(i == 0)
                        break;
                    // fall through
                case 9:
                    UnitSpawner[] aSpawner;
                    // Kind 9 activates every unit spawner at the target cell, and kind 10 below
                    // deactivates them.
                    if((aSpawner = UnitSpawner.findAll(targetX, targetY)) == null)
                        break;
                    for(int k1 = 0; k1 < aSpawner.length; k1++)
                    {
                        if(aSpawner[k1] != null)
                            aSpawner[k1].active = true;
                        if(i != 0)
                            break;
                    }
                    if(i == 0)
                        break;
                    // fall through
                case 10:
                    UnitSpawner[] aSpawner1;
                    if((aSpawner1 = UnitSpawner.findAll(targetX, targetY)) == null)
                        break;
                    for(int k1 = 0; k1 < aSpawner1.length; k1++)
                    {
                        if(aSpawner1[k1] != null)
                            aSpawner1[k1].active = false;
                        if(i != 0)
                            break;
                    }
                    if(i == 0)
                        break;
                    // fall through
                case 11:
                    // Kind 11 flips the halted flag of each spawner at the target cell.
                    Spawner spawners[] = Spawner.findSpawners(targetX, targetY);
                    if(spawners != null)
                    {
                        for(int j1 = 0; j1 < spawners.length; j1++)
                        {
                            if(spawners[j1] != null)
                            {
                                spawners[j1].halted = !spawners[j1].halted;
                            }
                            if(i != 0)
                                break;
                        }
                    }
                    break;

                default:
                    break;
                }
                // Normally the link is taken from this trigger, so propagation follows this
                // trigger's own linked flag.
                linkSource = this;
            }
            propagateLink = linkSource.linked;
        }
        MapTrigger otherTrigger;
        linkUpdate:
        {
            // Only the first other trigger whose area starts at the link cell is affected: with
            // propagates it is queued with the same unit, otherwise it is switched on (never off).
            if(propagateLink && Game.triggers != null)
            {
                for(int i2 = 0; i2 < Game.triggers.size(); i2++)
                {
                    MapTrigger mapTrigger = (MapTrigger)Game.triggers.elementAt(i2);
                    if(i != 0)
                    {
                        otherTrigger = mapTrigger;
                        break linkUpdate;
                    }
                    if(mapTrigger != null && mapTrigger != this && mapTrigger.areaX == linkX && mapTrigger.areaY == linkY)
                    {
                        if(propagates)
                        {
                            mapTrigger.pending = true;
                            mapTrigger.pendingTarget = unit;
                            break;
                        }
                        mapTrigger.active = true;
                        break;
                    }
                }
            }
            otherTrigger = this;
        }
        // An unlimited trigger never counts down; otherwise count 1 drops to 0 here and marks the
        // trigger ready.
        if(!otherTrigger.unlimited)
        {
            count--;
            if(count <= 0)
                ready = true;
        }
        // A ready trigger keeps its current timer and waiting flag; any other trigger restarts the
        // full delay, for example 100 for a delay of 4.
        if(!ready)
        {
            waiting = false;
            timer = delayTicks * 25;
        }
    }

    /**
     * The checked cell follows the unit's facing: 0 tests y+1, 2 tests y-1, 1 tests x-1, 3 tests
     * x+1, and any other value matches nothing.
     */
    private boolean hasAdjacentTarget(Unit unit)
    {
        if(unit.facing == 0)
            return containsCell(unit.tileX, unit.tileY + 1);
        if(unit.facing == 2)
            return containsCell(unit.tileX, unit.tileY - 1);
        if(unit.facing == 1)
            return containsCell(unit.tileX - 1, unit.tileY);
        if(unit.facing == 3)
            return containsCell(unit.tileX + 1, unit.tileY);
        else
            return false;
    }

    /**
     * Units with a nonzero blocked value never match. Modes 0, 2, 3, 4, 5 and 6 accept the hero,
     * any unit, team >= 0, team < 0, team 0 and team 1; modes 1, 7 and others accept none.
     */
    public final boolean matchesMode(Unit unit)
    {
        if(unit == null)
            return false;
        if(unit.blocked != 0)
            return false;
        switch(mode)
        {
        case 0:
            if(unit == Game.hero)
                return true;
            break;

        case 2:
            if(unit != null)
                return true;
            break;

        case 3:
            if(unit.team >= 0)
                return true;
            break;

        case 4:
            if(unit.team < 0)
                return true;
            break;

        case 5:
            if(unit.team == 0)
                return true;
            break;

        case 6:
            if(unit.team == 1)
                return true;
            break;
        }

        return false;
    }

    /**
     * Uses a half-open rectangle: an area at 4,6 of size 3 by 2 covers x 4 to 6 and y 6 to 7; the
     * sums are done in int, so they do not wrap at the byte limit.
     */
    public final boolean containsCell(int x, int y)
    {
        if(x >= areaX && y >= areaY && x < areaX + areaWidth && y < areaY + areaHeight)
            return true;
        else
            return false;
    }

    /**
     * Set once count runs out, or for kinds 1, 2 and 5 with an off-map target; makes kind 5 scans
     * skip this trigger and stops the timer rearm.
     */
    public boolean ready;
    public boolean waiting;
    public boolean flagU;
    public boolean flagV;
    /**
     * A trigger call defers while this is positive; kind 8 triggers can zero it from outside.
     */
    public long timer;
    public byte mode;
    /**
     * The unit stored by a deferred call or by another trigger's queue request, passed to trigger
     * on the pending replay.
     */
    public Unit pendingTarget;
    private boolean active;
    /**
     * Set by other triggers to ask update to fire this one on its next call.
     */
    private boolean pending;
    private boolean linked;
    private boolean flagA;
    private boolean propagates;
    private boolean unlimited;
    private byte kind;
    private byte areaX;
    private byte areaY;
    private byte areaWidth;
    private byte areaHeight;
    private byte targetX;
    private byte targetY;
    private byte linkX;
    private byte linkY;
    private byte count;
    private byte value;
    private byte delayTicks;
    /**
     * The unit last found in the area by update; it is cleared once the unit leaves the area.
     */
    private Unit currentTarget;
}
