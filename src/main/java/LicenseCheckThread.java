/**
 * Checks application properties before starting the game. Only a passing check initialises and
 * unpauses the game; otherwise isPaused stays true.
 */
final class LicenseCheckThread extends Thread {
   public final void run() {
      int debugLevel = GameHelper.debugLevel;
      GameHelper.isPaused = true;
      boolean valid = true;

      try {
         // The application property name is assembled from character codes.
         int[] codes = new int[]{77, 73, 68, 108, 101, 116, 45, 49};
         String name = "";

         check: {
            for(int index = 0; index < codes.length; ++index) {
               name = name + (char)codes[index];
               if (debugLevel != 0) {
                  break check;
               }
            }

            String value;
            // The first property must exist. The character codes of its last six characters are
            // summed and must total 639; a missing property falls through to valid = false.
            if ((value = midlet.instance.getAppProperty(name)) != null) {
               String tail = value.substring(value.length() - 6, value.length());
               int sum = 0;

               int index;
               for(index = 0; index < tail.length(); ++index) {
                  sum += tail.charAt(index);
                  if (debugLevel != 0) {
                     break;
                  }
               }

               valid = debugLevel == 0 && sum == 639;
               // Raising the last code by one forms a second property name, and the check fails if
               // that property is present.
               ++codes[7];
               name = "";

               for(index = 0; index < codes.length; ++index) {
                  name = name + (char)codes[index];
                  if (debugLevel != 0) {
                     break;
                  }
               }

               if (debugLevel == 0) {
                  String other;
                  if ((other = midlet.instance.getAppProperty(name)) != null) {
                     valid = false;
                  }

                  break check;
               }
            }

            valid = false;
         }
      } catch (Exception e) {
      }

      // On success the version, fonts and creature tables load before the GameScreen is created
      // and its game thread started, and the intro scene is unloaded.
      if (valid) {
         midlet.instance.loadVersion();
         GameHelper.loadFonts();
         Creature.initTables();
         GameHelper.screen = new GameScreen();
         GameHelper.screen.init();
         GameHelper.frameCounter = 1;
         GameHelper.screen.startGameThread(false);
         IntroScene.unload();
         GameHelper.isPaused = false;
      }

   }
}
