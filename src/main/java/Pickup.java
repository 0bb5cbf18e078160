import javax.microedition.lcdui.Graphics;

/**
 * A map decoration (section 3 of the map), drawn from
 * /game/decor<type>.png with frame = stage (starts as the variant; Building.adjustStage moves it by 2).
 */
public final class Pickup extends Sprite {

	public static SpriteSheet[] sheets = new SpriteSheet[7];

	public byte type;

	public Pickup(byte type, byte variant, int x, int y) {
		super(type, variant, x, y);
		this.type = type;
		// Stage is the sheet frame and starts at the variant.
		this.stage = variant;
		if (sheets[type] == null) {
			// Loaded once per type and shared; type must be 0..6.
			sheets[type] = GameHelper.loadSprite("game/decor" + type + ".png", 30, 30);
		}
	}

	public final void draw(Graphics g) {
		SpriteSheet sheet = sheets[type];
		// Positions are x10; the 30x30 frame is centred on the position, hence the -15.
		if (sheet != null && Sprite.isOnScreen(posX / 10, posY / 10, 30, 30)) {
			sheet.frame = stage;
			sheet.setPosition(posX / 10 - 15 - Game.cameraX, posY / 10 - 15 - Game.cameraY);
			sheet.paint(g);
		}
	}
}
