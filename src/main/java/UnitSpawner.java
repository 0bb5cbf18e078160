/**
 * Spawns units on its tile at a fixed interval until its count runs out.
 */
public final class UnitSpawner {

	public byte tileX;

	public byte tileY;

	public byte unitKind;

	private byte maxRemaining;

	private byte remaining;

	private byte capacity;  // number of spawned units that may be alive at once

	private byte interval;

	public byte order;

	public byte team;

	private long cooldown;

	public boolean active;

	public boolean paused;

	public Animator animator;

	private byte behaviorType;

	/**
	 * One entry per unit that counts against capacity; null when capacity is 0 or less, which
	 * leaves the number alive unlimited.
	 */
	private Unit[] slots = null;

	public byte warmup = 0;
	
	public int totalSpawned;
	
	public int lastCount;

	private boolean allowTargeting;

	private boolean allowSpecial;
	
	private boolean alive;

	public UnitSpawner(byte tileX, byte tileY, byte unitKind, byte count, byte capacity,
			byte interval, byte order, byte team, boolean startPaused, byte behaviorType,
			boolean allowTargeting, boolean allowSpecial, boolean alive) {

		this.tileX = tileX;
		this.tileY = tileY;
		this.unitKind = unitKind;
		this.maxRemaining = count;
		this.remaining = count;
		this.capacity = capacity;
		this.interval = interval;
		this.order = order;
		this.team = team;
		// Team code: 0 keeps team 0 and pauses the spawner, 1 becomes -1, and n from 2 up becomes
		// n - 2, e.g. 3 gives 1.
		if (this.team == 0) {
			paused = true;
		} else if (this.team == 1) {
			this.team = -1;
		} else {
			this.team -= 2;
		}
		if (this.capacity > 0) {
			slots = new Unit[this.capacity];
		}
		if (this.team != 0 && this.unitKind != 2) {
			// Spawners of a nonzero team whose unit kind is not 2 start with warmup equal to their
			// count.
			warmup = this.maxRemaining;
		}
		this.active = !startPaused;
		this.behaviorType = behaviorType;
		this.allowTargeting = allowTargeting;
		this.allowSpecial = allowSpecial;
		this.alive = alive;
		this.cooldown = 0;
		Game.spawners.addElement(this);
	}
	
	/**
	 * Counts matching spawners in the first pass, sizes the array, and fills it in the second;
	 * returns null if no spawner is on the tile or Game.tiles is null.
	 */
	public static UnitSpawner[] findAll(byte tileX, byte tileY) {
		if (Game.tiles == null) {
			return null;
		}
		int count = 0;
		UnitSpawner[] results = null;
		for (int pass = 0; pass < 2; pass++) {
			count = 0;
			for (int i = 0; i < Game.spawners.size(); i++) {
				UnitSpawner spawner = (UnitSpawner) Game.spawners.elementAt(i);
				if (spawner != null) {
					if (spawner.tileX == tileX && spawner.tileY == tileY) {
						if (pass == 1) {
							results[count] = spawner;
						}
						count++;
					}
				}
			}
			if (pass == 0) {
				if (count > 0) {
					results = new UnitSpawner[count];
				} else {
					return null;
				}
			}
		}
		return results;
	}

	public final void spawn() {
		if (active && animator != null) {
			animator.update();
		}
		if (!active || remaining == 0 || !Game.online) {
			return;
		}

		// The cooldown falls by one on every call, before the tenth-tick gate below, so interval *
		// 25 is counted in calls.
		if (cooldown > 0) {
			cooldown--;
		}

		// Unless spawning is instant, only try on every tenth tick.
		if (!Game.instantSpawn && Game.gameTime % 10 != 0) {
			return;
		}
		boolean canSpawn = true;
		Unit candidate = null;
		if (slots != null) {
			canSpawn = false;
			// Frees the slot of any removed unit it meets and stops at the first free slot; a full
			// array blocks spawning.
			for (byte i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					// free the slot of a removed unit
					if (slots[i].removed) {
						slots[i] = null;
					}
				}
				if (slots[i] == null) {
					canSpawn = true;
					break;
				}
			}
		}
		if (Game.instantSpawn || cooldown == 0) {
			// only spawn once the cooldown has run out
		} else {
			canSpawn = false;
		}
		if (canSpawn == false) {
			return;
		}
		candidate = new Unit(unitKind, team);
		candidate.spawned = true;
		candidate.controller = new BotController(candidate, behaviorType);
		candidate.controller.setOrder(order, tileX, tileY, allowTargeting, allowSpecial);
		boolean originalSetting = Game.instantSpawn;
		// While placing, instantSpawn takes the alive flag unless it is already set, and the
		// original value is restored afterwards.
		if (!Game.instantSpawn) {
			Game.instantSpawn = alive;
		}
		candidate.place(tileX, tileY, true);
		Game.instantSpawn = originalSetting;
		Game.sync.spawn(candidate);

		if (animator != null) {
			// The first spawn plays frames 1 to 5 and the last plays 5 down to 0; spawns in
			// between leave the animator alone.
			if (maxRemaining - remaining == 0) {
				animator.playFrames(new byte[]{1, 2, 3, 4, 5}, 
						false, false, (byte) 5);
			} else if (remaining == 1) {
				animator.playFrames(new byte[]{5, 4, 3, 2, 1, 0}, 
						false, false, (byte) 5);
			}
		}
		if (slots != null) {
			for (byte i = 0; i < slots.length; i++) {
				if (slots[i] == null) {
					slots[i] = candidate;
					break;
				}
			}
		}
		// Example: interval 4 gives a 100-call wait before the next spawn.
		cooldown = interval * 25;
		remaining--;
		if (candidate.controller.isDefensive()) {
			// a defensive unit ends the spawning
			remaining = 0;
		}
		if (remaining < 0) {
			remaining = 0;
		}
	}
}
