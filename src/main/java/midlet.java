/*
 * Entry point of the MIDlet. The first startApp sets up the shared game objects in GameHelper and
 * starts the intro. Later startApp and pauseApp calls forward resume and pause to the canvas, and
 * destroyApp clears the display and state and stops sounds.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class midlet extends MIDlet {
   public static midlet instance;
   public static boolean started;

   protected void startApp() {
      // started is static, so setup runs only on the first startApp.
      if(!started) {
         started = true;
         instance = this;
         GameHelper.random = new Random();
         GameHelper.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         GameHelper.canvas = new GameCanvas();
         IntroScene.loadAssets();
         GameHelper.frameCounter = 2;
         GameHelper.sounds = new SoundManager();
         Creature.initTables();
         GameScreen.loadSettings();
         IntroScene.startIntro();
      } else {
         GameHelper.canvas.showNotify();
      }

   }

   protected void pauseApp() {
      GameHelper.canvas.hideNotify();
   }

   protected void destroyApp(boolean unconditional) {
      GameHelper.ignoreNotify = true;
      GameCanvas.display.setCurrent(null);
      GameHelper.currentState = null;
      if(GameHelper.sounds != null) {
         GameHelper.sounds.stopAll();
      }

   }

   public void loadVersion() {
      GameHelper.version = this.getAppProperty("MIDlet-Version");
      if(GameHelper.version == null) {
         GameHelper.version = "";
      }

      GameHelper.updateMemoryStats();
   }

   public void quit() {
      // A MIDlet that ends itself must call notifyDestroyed; destroyApp(true) runs the cleanup
      // first.
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
