import javax.microedition.lcdui.Graphics;

/**
 * Every moving character - the player, bots and campaign enemies.
 * It walks tile by tile, uses weapons (Creature.fire), takes damage from SpellEffects and takes Buildings
 * (pickups) on the tiles it enters. Bots are driven by their BotController.
 */
public final class Unit extends Sprite {

	/** Id of the unit on each tile, 0 = none (Game allocates it per map). */
	public static byte[][] zoneMap;

	/** Unit frames (/game/unit.png, 30x40): walk sequences 12-16 up, 17-21 right, 22-26 down, 27-31 left. */
	public static SpriteSheet sheet;

	public static byte[][] upFrames = {{12, 13, 14, 15, 16}};

	public static byte[][] rightFrames = {{17, 18, 19, 20, 21}};

	public static byte[][] downFrames = {{22, 23, 24, 25, 26}};

	public static byte[][] leftFrames = {{27, 28, 29, 30, 31}};

	/** Frame of a held item (SpriteDrawer) per walk sequence: up, right, down, left. */
	public static byte[] heldFrames = {0, 1, 2, 3};

	/** The held weapons (/game/held.png, laid out as the unit frames: a standing unit holds the frame of its own). */
	public static SpriteSheet heldSheet;

	private static byte nextId = 1;

	public byte kind;

	public byte team;

	public byte id;

	public byte facing;

	public String label = "";

	public String hint = "";

	public int health = 100;

	public int maxHealth = 100;

	/** Walking speed in x10 px per tick. */
	public int speed = 20;

	public int strength;

	/** Height above the ground in px (jumps). */
	public int elevation;

	/** 1 while a step is in progress. */
	public int moveState;

	public int flashTimer;

	/** Ticks left of the current step, 0 = standing. */
	public int moveTimer;

	/** Number of steps started. */
	public int moveStep;

	public int blocked;

	public int primaryAction = 0;

	public int secondaryAction = -1;

	/** Ammo per weapon, -1 = unlimited, 0 = none. */
	public int[] ammo = new int[14];

	public int[] counts = new int[6];

	/** Levels of the menu's 11 skills (the hero's: GameHelper.skillLevels, or GameScreen.btSkillLevels in a match). */
	public int[] skills = new int[11];

	public boolean dead;

	public boolean removed;

	public boolean spawned;

	public boolean frozen;

	public boolean idle;

	public boolean moving;

	public boolean immune;

	public boolean disabled;

	public boolean transformed;

	public boolean armored;

	public boolean stunned;

	/** Hint path of the hero (set by map triggers; target = targetColumn/targetRow). */
	public int pathMode = -1;

	public int stepCount;

	public boolean autoMove;

	public Animator animator;

	public BotController controller;

	public Creature building;

	/** Draws the weapon it holds over its walk frame; made for its primaryAction (heldWeapon). */
	private SpriteDrawer held;

	private int heldWeapon = -1;

	public int powerTimer;

	private int hasteTimer;

	private int shieldTimer;

	private int stunTimer;

	private int poseTimer;

	private int deathTimer;

	private int reload;

	private int jumpTime;

	private int destX;

	private int destY;

	public Unit(byte kind, byte team) {
		super((byte) -1, (byte) -1, 0, 0);
		this.kind = kind;
		this.team = team;
		// ids count from 1 per level (the same on every device of a match), 0 = no unit in zoneMap
		if (Game.units.isEmpty()) {
			nextId = 1;
		}
		id = nextId;
		// Cycles 1..127: 127 wraps to 1. Never 0, which means an empty tile in zoneMap.
		nextId = (byte) (nextId % 127 + 1);
		for (int i = 0; i < 14; i++) {
			ammo[i] = Creature.startAmmo[i];
		}
		for (int i = 0; i < 6; i++) {
			counts[i] = Creature.startItems[i];
		}
		if (sheet == null) {
			// Both sheets are loaded by the first unit made and shared.
			sheet = GameHelper.loadSprite("game/unit.png", 30, 40);
			heldSheet = GameHelper.loadSprite("game/held.png", 10, 10);
		}
		animator = new Animator(sheet);
		animator.value = standFrame(0);
		// Every new Unit joins the game at once.
		Game.units.addElement(this);
	}

	private static byte[] walkFrames(int dir) {
		// Directions: 0 down, 1 left, 2 up; any other value is right.
		return dir == 0 ? downFrames[0] : dir == 1 ? leftFrames[0] : dir == 2 ? upFrames[0] : rightFrames[0];
	}

	private static byte standFrame(int dir) {
		return walkFrames(dir)[0];
	}

	public static Unit findNearest(int x, int y, Unit exclude, int team, int maxDistance) {
		Unit best = null;
		// maxDistance is inclusive. Distances are Manhattan in px; team -1 means any team.
		int bestDistance = maxDistance + 1;
		for (int i = 0; i < Game.units.size(); i++) {
			Unit u = (Unit) Game.units.elementAt(i);
			int d = distance(x, y, u.posX / 10, u.posY / 10);
			if (u != exclude && !u.dead && (team == -1 || u.team == team) && d < bestDistance) {
				best = u;
				bestDistance = d;
			}
		}
		return best;
	}

	/** The living units on a tile but the excluded one (the searcher, or the source of an explosion), or null. */
	public static Unit[] unitsAt(byte x, byte y, int mode, Unit exclude) {
		Unit[] found = new Unit[Game.units.size()];
		int n = 0;
		for (int i = 0; i < found.length; i++) {
			Unit u = (Unit) Game.units.elementAt(i);
			if (!u.dead && u.tileX == x && u.tileY == y && u != exclude) {
				found[n++] = u;
			}
		}
		if (n == 0) {
			// Null, not an empty array, when no unit matches.
			return null;
		}
		Unit[] result = new Unit[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}

	public final void update() {
		if (dead) {
			// Removed 25 ticks (one second) after death.
			if (--deathTimer <= 0) {
				removed = true;
			}
			return;
		}
		if (hasteTimer > 0) {
			hasteTimer--;
		}
		if (powerTimer > 0) {
			powerTimer--;
		}
		if (shieldTimer > 0 && --shieldTimer == 0) {
			immune = false;
		}
		if (stunTimer > 0 && --stunTimer == 0) {
			stunned = frozen = false;
		}
		if (flashTimer > 0) {
			flashTimer--;
		}
		if (poseTimer > 0) {
			poseTimer--;
		}
		if (reload > 0) {
			reload--;
		}
		if (controller != null && !idle && Game.online) {
			controller.updateAI();
		}
		// the walk animation stops when no new step followed the last one
		if (moveTimer == 0) {
			halt();
		} else {
			byte fromX = tileX;
			byte fromY = tileY;
			// On the last tick the velocity covers exactly what remains. At pace 7 over 300, 41
			// ticks move 287 and the last one moves 13.
			if (--moveTimer == 0) {
				velX = destX - posX;
				velY = destY - posY;
			}
			super.update();
			if (jumpTime != 0) {
				// A parabola: 80*m*(J-m)/J², highest at half the jump. With J=10 and m=5 that is
				// 20 px.
				elevation = 80 * moveTimer * (jumpTime - moveTimer) / (jumpTime * jumpTime);
			}
			// tileX changes halfway through a step, so the new tile is entered and its pickup
			// applied at that point.
			if (tileX != fromX || tileY != fromY) {
				enterTile(fromX, fromY);
			}
			if (moveTimer == 0) {
				velX = velY = 0;
				elevation = jumpTime = moveState = 0;
				moving = false;
			}
		}
		animator.update();
	}

	private void enterTile(byte fromX, byte fromY) {
		// Clears the old tile only if this unit still holds it.
		if (zoneMap[fromX][fromY] == id) {
			zoneMap[fromX][fromY] = 0;
		}
		zoneMap[tileX][tileY] = id;
		Building b = Building.findAt(tileX, tileY);
		if (b != null) {
			b.applyEffect(this);
		}
	}

	public final void draw(Graphics g) {
		// Hidden whenever bit 1 of gameTime is set, so it blinks every 2 ticks.
		if ((flashTimer > 0 || dead) && (Game.gameTime & 2) != 0) {
			return;
		}
		animator.draw(g, posX / 10 - Game.cameraX, posY / 10 - 5 - elevation - Game.cameraY);
		// the weapon users (kinds 0 and 1) hold their weapon, where its row of SpriteDrawer.OFFSETS gives it a picture
		if (kind <= 1 && primaryAction >= 0 && SpriteDrawer.OFFSETS[primaryAction][3] == 1) {
			// The drawer is rebuilt only when the weapon changes.
			if (heldWeapon != primaryAction) {
				heldWeapon = primaryAction;
				held = new SpriteDrawer((byte) 0, heldSheet, SpriteDrawer.OFFSETS[heldWeapon]);
			}
			held.draw(g, this);
		}
	}

	/** Level of the skill drawn with the picture of shop entry e (weapons 0-13, items 14-19, then the hero's 20, 21), or 0. */
	public final int skillFor(int entry) {
		for (int i = 0; i < skills.length; i++) {
			// Returns the first skill whose code is entry + 5.
			if (Tables.CODES[i] == entry + 5) {
				return skills[i];
			}
		}
		return 0;
	}

	// ---- movement

	public final boolean canMoveFrom(byte x, byte y, byte dir) {
		byte nx = BotController.stepX(dir, x);
		byte ny = BotController.stepY(dir, y);
		// The target tile must be walkable, without an anchor and not occupied, and either free in
		// zoneMap or already held by this unit.
		return BotController.isWalkable(nx, ny) && Game.tiles[nx][ny].anchor == null && !Creature.occupied[nx][ny]
				&& (zoneMap[nx][ny] == 0 || zoneMap[nx][ny] == id);
	}

	/** One step in a direction; a unit facing elsewhere only turns unless quick. Returns whether it moved. */
	public final boolean tryStep(byte dir, boolean quick) {
		if (dead || frozen || moveTimer != 0 || dir < 0) {
			return false;
		}
		// Without quick, a turn uses up the step.
		if (facing != dir && !quick) {
			facing = dir;
			halt();
			return false;
		}
		facing = dir;
		if (!canMoveFrom(tileX, tileY, dir)) {
			halt();
			return false;
		}
		startMove(BotController.stepX(dir, tileX), BotController.stepY(dir, tileY), 1, false);
		return true;
	}

	private void startMove(byte x, byte y, int rate, boolean jump) {
		// Tile centre in x10 units: tile 2 is 750.
		destX = x * 300 + 150;
		destY = y * 300 + 150;
		int pace = speed * rate * (hasteTimer > 0 ? 2 : 1);
		// Speed 20 at rate 1 over one tile (300) takes 15 ticks, or 7 with haste. A jump takes at
		// least 10.
		moveTimer = Math.max(jump ? 10 : 1, distance(posX, posY, destX, destY) / pace);
		velX = (destX - posX) / moveTimer;
		velY = (destY - posY) / moveTimer;
		jumpTime = jump ? moveTimer : 0;
		// Reserving the target now keeps other units from stepping into it.
		zoneMap[x][y] = id;
		moveStep++;
		moving = true;
		moveState = 1;
		// The animation restarts only when the direction changes, so back-to-back steps keep
		// playing.
		if (animator.frames != walkFrames(facing)) {
			animator.stop();
			animator.playFrames(walkFrames(facing), true, false, (byte) 2);
		}
		if (jump && isTileOnScreen(tileX, tileY)) {
			GameHelper.sounds.playEffect(GameHelper.jumpSound, 0);
		}
	}

	/** Forced move of dist tiles from (x,y) in dir (-1 = on the spot); a jump passes over everything. */
	public final void move(byte x, byte y, byte dir, byte dist, boolean sync, boolean force, boolean jump, byte rate,
			byte face, byte unusedA, byte unusedB) {
		if (dead) {
			return;
		}
		if (x != tileX || y != tileY) {
			setTile(x, y);
		}
		byte nx = x;
		byte ny = y;
		for (int i = 0; i < dist; i++) {
			nx = BotController.stepX(dir, nx);
			ny = BotController.stepY(dir, ny);
		}
		// Only the end tile is checked; the tiles passed over are not.
		if (!BotController.isWalkable(nx, ny)) {
			nx = x;
			ny = y;
		}
		if (face != -1) {
			facing = face;
		} else if (dir != -1) {
			facing = dir;
		}
		// A move that ends on its start tile becomes a hop on the spot.
		startMove(nx, ny, rate, jump || nx == x && ny == y);
	}

	/** Jumps straight to a tile (bot kind 8 leaps at the hero). */
	public final void moveTo(byte x, byte y) {
		if (moveTimer == 0 && BotController.isWalkable(x, y)) {
			byte dir = BotController.directionTo(tileX, tileY, x, y);
			if (dir != -1) {
				facing = dir;
			}
			startMove(x, y, 2, true);
		}
	}

	/** Stops the walk animation (a step in progress still ends on its tile). */
	public final void halt() {
		// A pose set by setFrame holds until poseTimer runs out.
		if (moveTimer == 0 && poseTimer == 0) {
			animator.stop();
			animator.value = standFrame(facing);
		}
	}

	/** Ends the step in progress at once. */
	public final void finishMove() {
		if (moveTimer != 0) {
			setTile((byte) (destX / 300), (byte) (destY / 300));
		}
		halt();
	}

	/** Frees the tiles this unit holds in zoneMap (its own and the one it steps to). */
	private void leave() {
		if (zoneMap[tileX][tileY] == id) {
			zoneMap[tileX][tileY] = 0;
		}
		// The target tile is held only while a step is under way.
		if (moveTimer != 0 && zoneMap[destX / 300][destY / 300] == id) {
			zoneMap[destX / 300][destY / 300] = 0;
		}
	}

	public final void setTile(byte x, byte y) {
		leave();
		// Any step in progress is cancelled before the move.
		moveTimer = jumpTime = elevation = moveState = 0;
		velX = velY = 0;
		moving = false;
		moveToTile(x, y);
		zoneMap[x][y] = id;
	}

	/** Puts the unit on the map (spawn). */
	public final void place(byte x, byte y, boolean fullHealth) {
		if (fullHealth) {
			health = maxHealth;
		}
		// Also revives a dead or removed unit.
		dead = removed = frozen = false;
		setTile(x, y);
		halt();
	}

	/** Takes the unit off the map at once (a bot that blew itself up). */
	public final void detach(byte x, byte y, boolean sync, boolean reward) {
		leave();
		dead = removed = true;
	}

	/** A step is under way (tryStep would not start another). */
	public final boolean isBusy() {
		return moveTimer != 0;
	}

	public final void setFrame(int frame, int ticks) {
		animator.stop();
		animator.value = (byte) frame;
		poseTimer = ticks;
	}

	public final void setState(int state) {
		moveState = state;
	}

	public final int getDirection() {
		return facing;
	}

	public final boolean isMoving() {
		return moving;
	}

	public final boolean isDead() {
		return dead;
	}

	/** A timed SpellEffect on this unit waits while it is shielded. */
	public final boolean isSettled() {
		return immune;
	}

	public final int computePower() {
		return maxHealth / 2;
	}

	/** Shows a text bubble above the unit. */
	public final void say(String text) {
		SpriteEffect bubble = new SpriteEffect(null, posX / 10, posY / 10, (byte) 8, false, 0);
		bubble.label = text;
		bubble.attachTo(this, 0, -30);
	}

	// ---- weapons

	/**
	 * Uses a weapon (0..13) from tile (x,y), or an item (14 + item, the menu's inventory numbering); 0 = used, else no
	 * weapon/ammo (1), reloading (2) or the tile is taken (3).
	 */
	public final int useAction(byte weapon, boolean local, byte x, byte y, Unit target) {
		// Weapons 0..13 use ammo, items use counts[weapon-14]. Unlimited (-1) is not 0, so it
		// passes.
		if (weapon < 0 || dead || frozen || (weapon < 14 ? ammo[weapon] : counts[weapon - 14]) == 0) {
			return 1;
		}
		if (reload > 0) {
			return 2;
		}
		if (weapon >= 14) {
			useItem(weapon - 14);
		} else {
			if (!Creature.fire(weapon, this, x, y)) {
				return 3;
			}
			// Only positive ammo goes down; -1 stays unlimited.
			if (ammo[weapon] > 0) {
				ammo[weapon]--;
			}
			if (isTileOnScreen(x, y)) {
				GameHelper.sounds.playEffect(Creature.isRangedType(weapon) ? GameHelper.throwSound : GameHelper.putSound, 0);
			}
		}
		// 15 ticks before the next use.
		reload = 15;
		// Every use gets here; with no link this does nothing.
		Game.sync.action(this, weapon, x, y);
		return 0;
	}

	/** Items: 0 heals, 1 haste, 2 power, 3 shield, 4 speed, 5 a jump two tiles ahead; their skills make 1 and 2 last longer. */
	private void useItem(int item) {
		if (counts[item] > 0) {
			counts[item]--;
		}
		if (item == 0 && this == Game.hero) {
			GameHelper.screen.playerProfile.firstItemUsed++;
		}
		if (isTileOnScreen(tileX, tileY)) {
			GameHelper.sounds.playEffect(GameHelper.healSound, 0);
		}
		if (item == 0) {
			setHealth(maxHealth, -1, -1, true, false);
		} else if (item == 1) {
			// Skill level 2 gives 50 seconds.
			applyHaste((byte) (30 + 10 * skillFor(15)), true);
		} else if (item == 2) {
			applyPower((byte) (powerDuration() + 10 * skillFor(16)), true);
		} else if (item == 3) {
			applyShield((byte) 30, true);
		} else if (item == 4) {
			setSpeed(speed + 10, true);
		} else {
			// Item 5 jumps two tiles in the facing direction.
			move(tileX, tileY, facing, (byte) 2, true, true, true, (byte) 1, (byte) -1, (byte) 0, (byte) 0);
		}
	}

	// ---- health

	public final void setHealth(int value, int attackerTeam, int weapon, boolean sync, boolean direct) {
		if (dead) {
			return;
		}
		// Clamped to maxHealth; health at 0 or below means death at 0.
		health = value > maxHealth ? maxHealth : value;
		if (health <= 0) {
			health = 0;
			dead = frozen = true;
			deathTimer = 25;
			// Frees the tiles this unit holds, so others can walk there.
			leave();
			moveTimer = 0;
			moving = false;
			if (isTileOnScreen(tileX, tileY)) {
				GameHelper.sounds.playEffect(GameHelper.random.nextInt(2) == 0 ? GameHelper.death1Sound : GameHelper.death2Sound, 0);
			}
		}
	}

	public final void applyHit(int damage, byte attackerTeam, int weapon, boolean direct) {
		if (dead || immune || damage <= 0) {
			return;
		}
		flashTimer = 10;
		if (controller != null) {
			controller.resumeHunting();
		}
		if (isTileOnScreen(tileX, tileY)) {
			GameHelper.sounds.playEffect(GameHelper.random.nextInt(2) == 0 ? GameHelper.pain1Sound : GameHelper.pain2Sound, 0);
		}
		setHealth(health - damage, attackerTeam, weapon, true, direct);
	}

	/** Damage of a timed effect around its target: dealt once a second. */
	public final void affect(int damage, byte attackerTeam, int weapon, boolean isTarget, boolean sameGroup, boolean sync) {
		// Only every 25th tick hits, so damage lands once a second.
		if (Game.gameTime % 25 == 0) {
			applyHit(damage, attackerTeam, weapon, false);
		}
	}

	public final void stun(byte seconds) {
		stunned = frozen = true;
		// 25 ticks to a second.
		stunTimer = seconds * 25;
	}

	// ---- pickups (Building.applyEffect)

	public final void applyHaste(byte seconds, boolean sync) {
		hasteTimer = seconds * 25;
	}

	public final void applyPower(byte seconds, boolean sync) {
		powerTimer = seconds * 25;
	}

	public final void applyShield(byte seconds, boolean sync) {
		shieldTimer = seconds * 25;
		immune = true;
	}

	public final int powerDuration() {
		return 20;
	}

	/** Count of an item; unlimited (-1, a match's copy of another player) stays so. */
	public final void setCount(byte index, int value, boolean sync) {
		// -1 stays unlimited.
		if (counts[index] != -1) {
			counts[index] = value;
		}
	}

	/** Ammo of a weapon; unlimited (-1) stays so. */
	public final void setAmmo(byte index, int value, boolean sync) {
		if (ammo[index] != -1) {
			ammo[index] = value;
		}
	}

	public final void setSpeed(int value, boolean sync) {
		speed = value;
	}

	// ---- the hero's hint path and map triggers

	public final void clearPath() {
		pathMode = -1;
		targetColumn = targetRow = -1;
		autoMove = false;
		stepCount = 0;
	}

	/** Cut-scene start: the hero stops where it is. */
	public final void reset() {
		finishMove();
	}

	/** Trigger kinds 3/4: full health, or the power-ups run out. */
	public final void refresh(boolean full, boolean sync) {
		if (full) {
			health = maxHealth;
		} else {
			hasteTimer = powerTimer = shieldTimer = 0;
			immune = false;
		}
	}

	/** Trigger kind 21: to the map object of that kind. */
	public final void warp(byte kind) {
		// Goes to the first matching object; stays put when there is none.
		for (int i = 0; i < Game.packets.size(); i++) {
			Packet p = (Packet) Game.packets.elementAt(i);
			if (p.type == kind) {
				setTile(p.tileX, p.tileY);
				return;
			}
		}
	}
}
