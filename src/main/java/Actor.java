/*
 * Models one object on a grid of 30-pixel cells. The constructor picks a sprite and role flags
 * from its type, and type -1 marks an empty actor that update and draw skip. Each tick, update
 * advances the NPC and coin animations, lets pushed mobile actors spring back to their cell, and
 * lifts activated rockets. draw paints relative to Game.cameraX/Y and uses level as the sprite
 * frame. push spreads through neighbouring actors held as Game.tiles anchors, while applyDamage
 * and setHealth change the damage frame, spawn effects, free the tile on death and send the health
 * out when Game.online is set.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor
{
    public boolean active;
    public byte type;
    public byte level;
    public SpriteSheet sprite;
    public int baseX;
    public int baseY;
    /**
     * Per-type pixel offset of the sprite inside its cell, taken from SoundEffects.CELL_CONFIG. A
     * launched rocket rises by lowering anchorY.
     */
    private int anchorX;
    public int anchorY;
    /**
     * Random offset fixed at construction: -1 or 0 for mobile actors, -5 to 4 for bonuses.
     */
    private byte jitterX;
    private byte jitterY;
    /**
     * Push spring state in tenths of a pixel. drag is the current displacement, acc the speed
     * pulling it back, push the force that sets acc's step, and shift the drawn offset, drag/10.
     * moving stays true until both axes settle.
     */
    private int dragX;
    private int dragY;
    private int accX;
    private int accY;
    private int pushX;
    private int pushY;
    private boolean movingX;
    private boolean movingY;
    private int shiftX;
    private int shiftY;
    private boolean moving;
    public byte variant;
    private boolean mobile;
    public boolean turret;
    public boolean rocket;
    public boolean npc;
    public boolean bonus;
    public boolean coin;
    public boolean portal;
    /**
     * First frame of the damage sequence: setHealth sets level to dropBase plus 0 to 3 as health
     * falls, and -1 turns this off. dropVariant picks the frame of the mark left at death.
     */
    private byte dropBase;
    private byte dropVariant;
    private int maxHealth;
    public int health;
    public byte deathMode;
    /**
     * MODE_NONE makes applyDamage ignore hits. BLAST and SPLASH choose the mark and debris left
     * when health runs out.
     */
    public static byte MODE_NONE = 0;
    private static byte MODE_BLAST = 1;
    public static byte MODE_SPLASH = 2;
    /**
     * Countdown in update ticks: an NPC's wait before reuse, or a rocket's delay before lift-off.
     */
    public long timer;
    public boolean activated;
    private Animator anim;

    public Actor(byte actorType, byte actorLevel, byte col, byte row, byte variation)
    {
        type = actorType;
        level = actorLevel;
        deathMode = MODE_NONE;

        if (type != -1)
        {
            if (type == 0) {
                sprite = Game.pushableSprite;
                mobile = true;
            }

            if (type == 1)
            {
                sprite = Game.fragileSprite;
                mobile = true;
            }

            if (type == 2)
            {
                sprite = Game.turretSprite;
                turret = true;
            }

            if (type == 3)
            {
                sprite = Game.rocketSprite;

                if (variation == 1)
                    sprite = Game.rocketAltSprite;

                rocket = true;
            }

            if (type == 4)
            {
                sprite = Game.bonusSprite;
                bonus = true;
            }

            if (type == 5)
            {
                sprite = Game.npcSprite;
                npc = true;
            }
            if (type ==6) {
                sprite = Game.coinSprite;
                coin = true;
            }
            if (type == 7){
                sprite = Game.portalSprite;
                portal = true;
            }

            // Cell to pixels: column 3, row 2 gives (90, 60).
            baseX = (col * 30);
            baseY = (row * 30);
            anchorX = SoundEffects.CELL_CONFIG[type][0];
            anchorY = SoundEffects.CELL_CONFIG[type][1];
            variant = variation;

            if (mobile)
            {
                jitterX += GameHelper.random.nextInt(2) - 1;
                jitterY += GameHelper.random.nextInt(2) - 1;
                // Level picks the health band. Levels 5 to 8 start at 60 × (9 - level), so level 5
                // has the full 240 and level 8 has 60, which is the frame setHealth would choose
                // for that health. Pushable actors of other levels keep MODE_NONE and take no
                // damage.
                if( type == 0) {
                    maxHealth = 240;
                    if (actorLevel >= 5 && actorLevel <= 8) {
                        dropBase = 5;
                        dropVariant = (byte) GameHelper.random.nextInt(3);
                        deathMode = MODE_BLAST;
                        health = ((maxHealth / 4) * (9 - level));
                    } else if (actorLevel >= 9 && actorLevel <= 12) {
                        dropBase = 9;
                        dropVariant = (byte) GameHelper.random.nextInt(3);
                        deathMode = MODE_BLAST;
                        health = ((maxHealth / 4) * (13 - level));
                    }
                }
                // Fragile actors have a fixed 30 health, no damage frames (dropBase -1) and leave
                // a splash.
                if(type==1) {
                    dropBase = -1;
                    maxHealth = 30;
                    health = 30;
                    dropVariant = (byte) GameHelper.random.nextInt(3);
                    deathMode = MODE_SPLASH;
                }

            }
            if(bonus){
                jitterX += (GameHelper.random.nextInt(10) - 5);
                jitterY += (GameHelper.random.nextInt(10) - 5);
            }
            if (npc)
            {
                activated = true;
                anim = new Animator(Game.npcAnimSprite);

                if (activated){
                    anim.value = (byte)(Game.npcAnimSprite.frameCount - 1);
                    if(GameHelper.debugLevel != 0)
                        anim.value = 0;
                }
                else
                    anim.value = 0;
            }
            if (coin) {
                activated = true;
                anim = new Animator(Game.coinAnimSprite);
            }
            if(portal){
                activated = true;
            }

        }
        else
        {
            type = -1;
            level = -1;
        }
    }

    public final void update()
    {
        if (level != -1)
        {
            // The NPC stays inactive while its timer runs down after a respawn. Once the timer is
            // zero, the link is online, the game is not paused and the animation has stopped,
            // frame 0 starts another cycle and any other frame makes the NPC usable again.
            if (npc)
            {
                anim.update();

                if (timer > 0L)
                    timer -= 1L;

                if ((!activated) && (timer <= 0L) && (Game.online) && (!Game.isPaused()) && (!anim.active))
                {
                    if (anim.value == 0)
                    {
                        anim.playCycle(false, false, (byte)2);
                    }
                    else
                    {
                        activated = true;
                    }
                }
            }

            if(coin) {
                // Every 17th game tick, while on screen, the coin turns toward the nearest unit
                // below it. Unit positions are in tenths of a pixel, hence the division by 10.
                if (Game.gameTime % 17L == 0L) {
                    Unit u;
                    int checkx = baseX+58;
                    int checky = baseY+48;
                    if (Sprite.isOnScreen(checkx, checky, 30, 20)) {
                        // turn towards the nearest unit standing below
                        if ((u = Unit.findNearest(checkx, checky, null, -1, 90)) != null && u.posY / 10 > checky) {
                            int dx = u.posX / 10 - checkx;
                            // Frame 2 faces straight down, and each 30 pixels of horizontal
                            // distance moves one frame, clamped to 0..4. Division truncates toward
                            // zero, so dx = 65 gives frame 0, dx = -40 gives frame 3 and dx = -20
                            // stays at 2.
                            int frame = 2 - dx / 30;
                            if (frame < 0)
                                frame = 0;
                            if (frame > 4)
                                frame = 4;
                            anim.stop();
                            anim.value = (byte) frame;
                        }
                    }
                }
                anim.update();
            }
            if (mobile)
            {
                // Each tick acc grows by push/15, against the displacement, and drag follows acc.
                // For push(30, 0): drag is 30 and acc steps by -2, so drag goes 28, 24, 18, 10, 0,
                // -12 and then resets. The drawn shifts are 2, 2, 1, 1, 0, 0.
                if (moving)
                {
                    // at least one unit a tick, so that a weak push settles too
                    if (movingX)
                        accX += (pushX / 15 != 0 ? pushX / 15 : Math.abs(pushX) / pushX);

                    if (movingY)
                        accY += (pushY / 15 != 0 ? pushY / 15 : Math.abs(pushY) / pushY);

                    if (movingX)
                    {
                        dragX += accX;

                        // An axis stops only once drag has crossed zero in the direction of
                        // travel, so a drag of exactly zero runs one more tick.
                        if (((accX > 0) && (dragX > 0)) || ((accX < 0) && (dragX < 0)))
                        {
                            accX = 0;
                            dragX = 0;
                            movingX = false;
                        }
                    }

                    if (movingY)
                    {
                        dragY += accY;

                        if (((accY > 0) && (dragY > 0)) || ((accY < 0) && (dragY < 0)))
                        {
                            accY = 0;
                            dragY = 0;
                            movingY = false;
                        }
                    }

                    if (!movingX && !movingY)
                        moving = false;

                    shiftX = (dragX / 10);
                    shiftY = (dragY / 10);
                }
            }

            // An activated rocket counts its timer down, creating the spark animation on the first
            // countdown tick and loading the spark sheet only while Game.rocketSparksSprite is
            // null. After that it rises: acc grows by 1 per tick and anchorY drops by acc/25, so
            // the first pixel comes after 25 ticks and the rise then speeds up.
            if ((rocket) && (activated))
            {
                if (timer > 0L)
                {
                    timer -= 1L;

                    if (anim == null)
                    {
                        if (Game.rocketSparksSprite == null)
                            Game.rocketSparksSprite = GameHelper.loadSprite("weapons/np/rocket_sparks.png", 30, 30);

                        anim = new Animator(Game.rocketSparksSprite);
                        anim.playCycle(true, false, (byte)1);
                    }
                }
                else
                {
                    anim.update();
                    accY += 1;
                    anchorY -= (accY / 25);
                }
            }
        }
    }

    public final void draw(Graphics g)
    {
        if (type != -1)
        {
            int srcX = -Game.cameraX;
            int srcY = -Game.cameraY;

            if (coin)
                anim.draw(g, baseX+srcX+58, baseY+srcY+48);
            // Three spark jets at fixed offsets, drawn only after lift-off.
            if (rocket && activated && (anim != null) && (timer <= 0L))
            {
                anim.draw(g, baseX + anchorX + srcX + 48, baseY + anchorY + srcY + 135 + 15);
                anim.draw(g, baseX + anchorX + srcX + 101, baseY + anchorY + srcY + 133 + 15);
                anim.draw(g, baseX + anchorX + srcX + 125, baseY + anchorY + srcY + 96 + 15);
            }
            if ((rocket) && (variant == 1) && (Game.rocketAltOverlay != null))
            {
                Game.rocketAltOverlay.setPosition(baseX + jitterX + srcX - 25, baseY + jitterY + srcY);
                Game.rocketAltOverlay.paint(g);
            }
            sprite.frame = level;
            sprite.setPosition(baseX + jitterX + srcX + anchorX + shiftX, baseY + jitterY + srcY + anchorY + shiftY);
            sprite.paint(g);
            if (npc)
                anim.draw(g, baseX + srcX + 5, baseY + srcY + 15);
        }
    }

    /**
     * The push runs as a loop down a column and recursively sideways. Each mobile actor takes the
     * displacement, passes dx/2 to its horizontal neighbour, and the loop then moves to the
     * vertical neighbour with dx cleared and dy halved. It stops at a non-mobile actor, at the map
     * edge, at an empty cell, or at an actor already moving, which also keeps chains from looping
     * back.
     */
    public final void push(int dx, int dy)
    {
        Actor current = this;

        while (current.mobile)
        {
            if (current.moving)
                return;

            current.moving = true;

            byte steps = 1;

            // A diagonal push is split by three, so push(40, 40) gives each axis a displacement of
            // 13. An axis only springs back when its push exceeds 10.
            if ((Math.abs(dx) > 10) && (Math.abs(dy) > 10))
                steps = 3;

            current.accX = 0;
            current.accY = 0;
            current.pushX = -dx / steps;
            current.pushY = -dy / steps;

            if (Math.abs(dx) > 10)
                current.movingX = true;

            if (Math.abs(dy) > 10)
                current.movingY = true;

            current.dragX = dx / steps;
            current.dragY = dy / steps;
            int col = current.baseX / 30;
            int nextCol;
            int row = current.baseY / 30;
            int nextRow;

            // horizontal neighbour gets half of the push
            if ((dx != 0) && ((nextCol = (col + Math.abs(dx) / dx)) >= 0) && (nextCol < Game.mapWidth) && (Game.tiles != null) && (Game.tiles[nextCol][row].anchor != null))
                Game.tiles[nextCol][row].anchor.push(dx / 2, 0);

            // The column is reset so the vertical neighbour is looked up straight above or below.
            col = current.baseX / 30;
            nextCol = col;
            row = current.baseY / 30;

            // vertical neighbour continues the chain with half of the vertical push
            if ((dy != 0) && ((nextRow = (row + Math.abs(dy) / dy)) >= 0) && (nextRow < Game.mapHeight) && (Game.tiles != null) && (Game.tiles[nextCol][nextRow].anchor != null) ) {
                dx = 0;
                dy /= 2;
                current = Game.tiles[nextCol][nextRow].anchor;
            }
            else
                break;
        }
    }

    public final int getCenterX()
    {
        return baseX + 15 + jitterX;
    }

    public final int getCenterY()
    {
        return baseY + 15 + jitterY;
    }

    public final boolean isVisible()
    {
        if (type == -1)
            return false;

        return Sprite.isOnScreen((baseX + anchorX + shiftX) + (sprite.frameWidth / 2), (baseY + anchorY + shiftY) + (sprite.frameHeight / 2), sprite.frameWidth, sprite.frameHeight);
    }

    /**
     * Draws the base under a rocket. Variants 0 and 1 each have their own sheet, and any other
     * variant draws nothing. It uses the anchor but not jitter or shift.
     */
    public static void drawFor(Graphics g, Actor a)
    {
        int srcX = -Game.cameraX;
        int srcY = -Game.cameraY;

        if (a.variant == 0)
        {
            Game.rocketBaseSprite.frame = 0;
            Game.rocketBaseSprite.setPosition(a.baseX + a.anchorX + srcX, a.baseY + a.anchorY + srcY);
            Game.rocketBaseSprite.paint(g);
        }
        else
        {
            if (a.variant == 1)
            {
                Game.rocketAltBaseSprite.frame = 0;
                Game.rocketAltBaseSprite.setPosition(a.baseX + a.anchorX + srcX, a.baseY + a.anchorY + srcY);
                Game.rocketAltBaseSprite.paint(g);
            }
        }
    }

    public final void applyDamage(int damage)
    {
        if (deathMode != MODE_NONE)
            setHealth(health - damage);
    }

    /**
     * Percent left, minus one, picks the damage frame. With maxHealth 240, health 240 gives 99 and
     * frame dropBase+0, health 120 gives 49 and dropBase+2, and health 1 gives -1 and dropBase+3.
     * A zero maxHealth is taken as 99 percent, avoiding a division by zero.
     */
    public final void setHealth(int value)
    {
        health = value;

        // still alive: show the damage frame; otherwise play the death effects and free the tile
        if (health > 0)
        {
            int percentage;
            if(maxHealth==0) {
                percentage = 99;
                if(GameHelper.debugLevel != 0)
                    percentage = (100 * health / maxHealth) - 1;
            }else
                percentage = (100 * health / maxHealth) - 1;

            int i;

            if (dropBase != -1)
            {
                level = (byte)(dropBase + (3 - (percentage / 25)));

                if (Game.debrisSprite != null)
                {
                    // Debris lands within 18 pixels of the centre on each axis, in even steps.
                    for (i = 0; i <= 2; ++i)
                        new Effect((byte)1, Game.debrisSprite, 5, getCenterX() + ((GameHelper.random.nextInt(10) << 1) - (GameHelper.random.nextInt(10) << 1)), getCenterY() + ((GameHelper.random.nextInt(10) << 1) - (GameHelper.random.nextInt(10) << 1)), 0, 1);
                }
            }
        }
        else
        {
            int i;

            // Health is clamped to 0 below, so the value sent to peers is never negative.
            clearTile();

            if ((deathMode == MODE_BLAST) && (Game.blastMarkSprite != null))
                new MapMarker(Game.blastMarkSprite, dropVariant, getCenterX(), getCenterY(), GameHelper.turns);

            if (deathMode == MODE_SPLASH)
            {
                if (Game.splashMarkSprite != null)
                    new MapMarker(Game.splashMarkSprite, dropVariant, getCenterX(), getCenterY(), GameHelper.turns);

                if (Game.debrisSprite != null)
                {
                    for (i = 0; i <= 3; ++i)
                        new Effect((byte)1, Game.debrisSprite, 5, getCenterX() + ((GameHelper.random.nextInt(10) << 1) - (GameHelper.random.nextInt(10) << 1)), getCenterY() + ((GameHelper.random.nextInt(10) << 1) - (GameHelper.random.nextInt(10) << 1)), 0, 1);
                }
            }

            health = 0;
        }

        if (Game.online)
            Game.sync.sendState((byte)(baseX / 30), (byte)(baseY / 30), health);
    }

    /**
     * Refreshes the tiles only when this cell still holds an anchor, so a second call does
     * nothing.
     */
    public final void clearTile()
    {
        if( (Game.tiles != null) && (Game.tiles[baseX/30][baseY/30].anchor!=null) ){
            Game.tiles[baseX/30][baseY/30].anchor = null;
            Game.refreshTiles();
        }
    }

    /**
     * Returns true only when an NPC is used, or with paintmode would be used, by a team 0 unit
     * below full health; force respawns an NPC directly. The heal happens only when online or
     * paused, yet the NPC is spent either way. Coins show a floating label and portals open
     * Game.portalTarget, and both return false.
     */
    public final boolean interact(Unit u, boolean paintmode, boolean force)
    {
        if ((activated) || (force))
        {
            if (npc)
            {
                if (force)
                {
                    respawn();
                    return true;
                }

                if ((u.team == 0) && (u.health < u.maxHealth))
                {
                    if (paintmode)
                        return true;

                    if ((Game.online) || (Game.isPaused()))
                    {
                        u.setHealth(u.maxHealth, -1, -1, true, false);
                    }

                    respawn();
                    return true;
                }
            }
            if (coin){
                SpriteEffect spriteE = new SpriteEffect(null,baseX+45, baseY+30, (byte)8,true,0 );
                spriteE.label = "Use the Force, Pipyaka! :)";
            }
            if (portal) {
                if (Game.portalTarget != null)
                    GameHelper.screen.showScreen(Game.portalTarget, false, !Game.isPaused(), true, -1);
            }
        }

        return false;
    }

    /**
     * Puts the NPC on a 375-tick cooldown; update makes it usable again afterwards.
     */
    private void respawn()
    {
        if (npc)
        {
            timer = 375L;
            anim.playCycle(false, true, (byte)1);
            activated = false;
        }
    }

    /**
     * Cells outside the map count as blocked, as do cells holding an anchor.
     */
    public static boolean isBlocked(int col, int row)
    {
        if (Sprite.isInMap((byte)col, (byte)row))
            if( (Game.tiles[col][row].anchor != null) )
                return true;
            else
                return false;
        return true;
    }
}
