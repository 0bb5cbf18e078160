/*
 * Holds one pending yes/no question. show stores the question's id and text and makes it visible.
 * The soft keys turn into yes (left) or no (right), and respond hides the box and passes the
 * answer on. draw centres a black, outlined box sized to the wrapped text and adds both soft
 * buttons.
 */
import javax.microedition.lcdui.Graphics;

// The modal question box of the menu and of the game (GameScreen.dialog, Game.dialog): a text, answered with the soft keys.
public final class Dialog {
   public boolean visible;
   public int id;
   public String text;

   public final void show(int id, String text) {
      this.id = id;
      this.text = text;
      this.visible = true;
   }

   /**
    * The left soft key or its alternate answers yes, and the right one answers no; any other key
    * leaves the box up.
    */
   public final void pressSoftKey(int key) {
      if (key == GameHelper.keyLeftSoft || key == GameHelper.keyAltLeft) {
         respond(true);
      } else if (key == GameHelper.keyRightSoft || key == GameHelper.keyAltRight) {
         respond(false);
      }
   }

   public final void respond(boolean yes) {
      // A second answer after the first is dropped, so the callback runs at most once per show.
      if (!visible) {
         return;
      }
      // The box is hidden before the callback, so a callback that calls show again leaves the new
      // question visible.
      visible = false;
      // The game gets the answer only while GameHelper.frameCounter is 0 (loadLevel sets it so);
      // otherwise the current screen does.
      if (GameHelper.frameCounter == 0 && Game.current != null) {
         Game.current.onDialog(id, yes);
      } else if (GameHelper.screen != null) {
         GameHelper.screen.onDialog(id, yes);
      }
   }

   public final void draw(Graphics g) {
      if (!visible) {
         return;
      }
      int w = GameHelper.screenWidth - 20;
      // The height is the wrapped text height plus 5 px above and below; on a 176 px screen, w is
      // 156 and the text wraps at 146.
      int h = GameHelper.font.measureWrappedHeight(text, w - 10) + 10;
      int y = (GameHelper.screenHeight - h) / 2;
      g.setColor(0);
      g.fillRect(10, y, w, h);
      g.setColor(0xFFFFFF);
      // The outline is drawn 1 px smaller so that it lies on the filled area.
      g.drawRect(10, y, w - 1, h - 1);
      GameHelper.font.drawText(g, text, GameHelper.screenWidth / 2, y + 5, w - 10, 2);
      drawButtons(g);
   }

   // the two soft buttons at the bottom corners: left (frame 0) and right (frame 2)
   public static void drawButtons(Graphics g) {
      GameScreen.buttonSprites.transform = 0;
      GameScreen.buttonSprites.frame = 0;
      GameScreen.buttonSprites.setPosition(1, GameHelper.screenHeight - 1 - GameScreen.buttonSprites.frameHeight);
      GameScreen.buttonSprites.paint(g);
      GameScreen.buttonSprites.frame = 2;
      GameScreen.buttonSprites.setPosition(GameHelper.screenWidth - 1 - GameScreen.buttonSprites.frameWidth, GameHelper.screenHeight - 1 - GameScreen.buttonSprites.frameHeight);
      GameScreen.buttonSprites.paint(g);
   }
}
