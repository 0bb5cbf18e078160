/*
 * Keeps an entity's position in tenths of a pixel next to the tile it stands on, a tile being 30
 * px or 300 units; setPosition takes pixels and update adds velocity each tick, and both recompute
 * the tile. Static helpers test map bounds and camera visibility in pixels.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The base of every world entity.
 * Positions and velocities are fixed point x10, tiles are 30 px.
 */
public class Sprite {

	public int posX;

	public int posY;

	public int velX;

	public int velY;

	public byte tileX;

	public byte tileY;

	public byte targetColumn = -1;

	public byte targetRow = -1;

	public int stage;

	public Sprite(byte type, byte variant, int x, int y) {
		setPosition(x, y);
	}

	public void update() {
		posX += velX;
		posY += velY;
		// For example, posX 4650 is 465 px, so the tile is 15.
		tileX = (byte) (posX / 300);
		tileY = (byte) (posY / 300);
	}

	public void draw(Graphics g) {
	}

	public boolean isBusy() {
		return velX != 0 || velY != 0;
	}

	public final boolean isOnMap() {
		return isInMap(tileX, tileY);
	}

	public final void setPosition(int x, int y) {
		posX = x * 10;
		posY = y * 10;
		tileX = (byte) (x / 30);
		tileY = (byte) (y / 30);
	}

	public final void moveToTile(byte col, byte row) {
		// Column 2 gives 75 px, the centre of that tile.
		setPosition(col * 30 + 15, row * 30 + 15);
	}

	public static boolean isInMap(byte x, byte y) {
		return x >= 0 && y >= 0 && x < Game.mapWidth && y < Game.mapHeight;
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		// This is the Manhattan distance, the sum of both axis gaps.
		return Math.abs(x1 - x2) + Math.abs(y1 - y2);
	}

	public static int tileDistance(int x1, int y1, int x2, int y2) {
		return distance(x1, y1, x2, y2);
	}

	public static boolean isOnScreen(int cx, int cy, int w, int h) {
		// True when a w by h box centred on (cx, cy) overlaps the screen, touching edges included.
		return cx + w / 2 >= Game.cameraX && cx - w / 2 <= Game.cameraX + GameHelper.screenWidth
				&& cy + h / 2 >= Game.cameraY && cy - h / 2 <= Game.cameraY + GameHelper.screenHeight;
	}

	public static boolean isTileOnScreen(int x, int y) {
		return isOnScreen(x * 30 + 15, y * 30 + 15, 30, 30);
	}
}
