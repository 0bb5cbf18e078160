import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class midlet extends MIDlet {
   public static midlet instance;
   public static boolean started;

   protected void startApp() {
      if(!started) {
         started = true;
         instance = this;
         GameHelper.random = new Random();
         GameHelper.defaultFont = Font.getFont(0, 0, 8);
         GameHelper.menu = new GameCanvas();
         IntroScene.loadAssets();
         GameHelper.frameCounter = 2;
         GameHelper.sounds = new SoundManager();
         Creature.initTables();
         GameScreen.loadSettings();
         IntroScene.startIntro();
      } else {
         GameHelper.menu.showNotify();
      }

   }

   protected void pauseApp() {
      GameHelper.menu.hideNotify();
   }

   protected void destroyApp(boolean unconditional) {
      GameHelper.musicOn = true;
      GameCanvas.display.setCurrent(null);
      GameHelper.currentState = null;
      if(GameHelper.sounds != null) {
         GameHelper.sounds.stopAll();
      }

   }

   public void loadVersion() {
      GameHelper.statusText = this.getAppProperty("MIDlet-Version");
      if(GameHelper.statusText == null) {
         GameHelper.statusText = "";
      }

      GameHelper.updateMemoryStats();
   }

   public void quit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
