/** 
 * An object that repeatedly spawns effects at its parent sprite's location. 
 */
public final class Spawner extends Sprite {

	// Determines whether this spawner should be removed. 
	public boolean expired;
	
	// Determines whether this spawner skips its updates.
	public boolean halted;

	// The parent object this spawner follows. 
	private Sprite parent;

	// Spawn offset from the parent's position, and the spawn rate. 
	private int offsetX;
	private int offsetY;
	private byte interval;
	private byte countdown;

	// The number of frames this spawner exists before expiring. If -1, the spawner never expires. 
	private int lifetime; 

	// A template for the spawned objects; only effects are spawned from it. 
	private Sprite template; 

	// Determines whether spawned effects get a randomly shortened lifetime. 
	private boolean randomSpread;

	public Spawner(Sprite parent, int posX, int posY, int offsetX, int offsetY, int basePeriod, int lifetime, Sprite template) {
		super((byte) -1, (byte) -1, posX, posY);
		this.parent = parent;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// Both values are cut to a byte, so a period above 127 wraps. For example, 200 becomes
		// -56, which spawns on every update.
		interval = countdown = (byte) basePeriod;
		this.lifetime = lifetime;
		this.template = template;
		randomSpread = true;

		// Register the spawner. 
		if (Game.emitters != null) {
			Game.emitters.addElement(this);
		}
	}

	/**
	 * The first pass counts matches and the second fills an array of exactly that size, so the
	 * result is empty, never null, when nothing matches. Game.emitters must be non-null and hold
	 * only Spawners.
	 */
	public static Spawner[] findSpawners(byte col, byte row) {
		int m = GameHelper.debugLevel;
		Spawner[] spawners = null;
		
		for (int pass = 0; pass < 2; pass++) {
			int count = 0;
			
			for (int i = 0; i < Game.emitters.size(); i++) {
				Spawner obj;
				if ((obj = (Spawner) Game.emitters.elementAt(i)) != null && !obj.expired && obj.tileX == col
						&& obj.tileY == row) {
					if (pass == 1) {
						spawners[count] = obj;
					}
					count++;
				}
                if (m != 0)break;
			}
			if (pass == 0) {
				spawners = new Spawner[count];
			}
            if (m != 0)return spawners;
		}
		return spawners;
	}
	/** Updates this spawner. 	 */
	public final void update() {
		if (halted) {
			return;
		}
		
		// A lifetime of -1 never expires. An expired spawner still updates and spawns on this
		// call.
		if (lifetime != -1) {
			if (--lifetime <= 0) {
				expired = true;
			}
		}
		super.update();
		// Follows the parent. The height offset comes from a Unit's elevation times 10 or a
		// Projectile's posZ. Any other parent keeps the last offset.
		if (parent != null) {
			posX = parent.posX;
			posY = parent.posY;
			if (parent instanceof Unit) {
				parentOffset = ((Unit) parent).elevation * 10;
			} else if (parent instanceof Projectile) {
				parentOffset = ((Projectile) parent).posZ;
			}
		}
		
		// Spawn the objects according to this emitter's settings. 
		if (--countdown <= 0) {
			// Positions are stored times 10. For example, posX 1234 with offsetX 3 spawns at x
			// 126.
			int spawnX = (this.posX / 10) + offsetX;
			int spawnY = (this.posY / 10) - (parentOffset / 10) + offsetY;
			if(template != null && template instanceof Effect) {
				// Make the effect using this emitter's information. 
				Effect templateEffect = (Effect) template;
				int lifetime = templateEffect.duration;
				// The lifetime is shortened by up to just under half. For example, a duration of
				// 10 gives 6 to 10. Durations under 4 stay as they are.
				if (randomSpread && lifetime >= 4) {
					lifetime = lifetime - GameHelper.random.nextInt(lifetime / 2);
				}
				int xShift = templateEffect.velX;
				int yShift = templateEffect.velY;
				// A horizontal speed whose size is above 2 becomes a random value in [-size,
				// size], so its sign is lost. For example, 5 gives -5 to 5. The vertical speed is
				// never changed.
				if (Math.abs(xShift) > 2) {
					int dist = Math.abs(xShift);
					xShift = GameHelper.random.nextInt(dist + 1) - GameHelper.random.nextInt(dist + 1);
				}
				new Effect(templateEffect.kind, templateEffect.animator.sprite, lifetime, spawnX, spawnY, xShift,
						yShift);
			}
			
			// Reset the countdown to the set interval, for the next effect. 
			countdown = interval;
		}
	}

	// Height offset taken from the parent, subtracted from the spawn position. 
	private int parentOffset;
}
