/*
 * Holds the game's shared static state (settings, key codes, sound handles, inventory arrays and
 * gold) together with the helpers that set and use it. initGameSettings is the start-up entry: it
 * fills defaults, derives reversedTimestamp from the device id, builds playerName, then calls
 * initArrays and initTables, which size and seed the inventory arrays and their GameScreen and
 * btSave copies. The other helpers convert ints to big-endian bytes and back, load sprites and
 * sound effects, trim text to a pixel width, pick music tracks and adjust gold, clamping it at
 * zero. loadSounds needs sounds assigned first, and playMusic needs random assigned first.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so callers never create an instance and all of them share one copy of
 * each field.
 */
public final class GameHelper {

   public static boolean frameSkipped = false;
   public static boolean paintPending = false;

   public static boolean soundEnabled = true;

   public static boolean firstRun = false;
   public static String version = "";
   public static boolean isReady = false;

   public static String deviceModel;
   public static String deviceVendor;
   public static String userAgent;

   public static long lastTick;
   public static int frameCounter;

   public static byte mode = 0;
   public static boolean freePlayOn = false;
   public static boolean ignoreNotify = true;
   public static boolean isPaused = false;

   public static int loadingProgress = 0;

   public static final int[] softKeyCodes = {91, 109};

   public static byte difficulty = 1;

   public static int lastKey = -1;
   public static int pendingKey = -1;
   public static boolean isLoading = false;
   public static boolean cameraOnTarget = false;
   public static int pauseFlag = 0;
   public static int cycleCount = 0;
   public static GameCanvas canvas;
   public static Game currentState;
   public static GameScreen screen;
   public static BitmapFont font;
   public static int screenWidth;
   public static int screenHeight;
   public static Font defaultFont = null;
   public static SoundManager sounds;
   public static int moveSound;
   public static int openSound;
   public static int pain1Sound;
   public static int pain2Sound;
   public static int death1Sound;
   public static int death2Sound;
   public static int jumpSound;
   public static int buySound;
   public static int boinkSound;
   public static int eggSound;
   public static int explosionSound;
   public static int getSound;
   public static int healSound;
   public static int infectSound;
   public static int putSound;
   public static int rakeSound;
   public static int stepSound;
   public static int throwSound;
   public static int deniedSound;
   public static int thunderSound;
   public static int totalMemoryKb = 0;
   public static int freeMemoryKb = 0;
   public static int peakMemoryKb = 0;
   private static int colorCount = 0;
   private static int alphaLevelCount = 0;
   /**
    * directionDx and directionDy are read with the same index: 0 gives (0,1), 1 gives (-1,0), 2
    * gives (0,-1) and 3 gives (1,0). Both arrays must keep the same length and order.
    */
   public static final byte[] directionDx = new byte[]{0, -1, 0, 1};
   public static final byte[] directionDy = new byte[]{1, 0, -1, 0};
   public static int keyNum1;
   public static int keyLeftSoft;
   public static int keyRightSoft;
   public static int keyAltLeft;
   public static int keyAltRight;
   public static int keyNum8;
   public static int keyNum4;
   public static int keyNum2;
   public static int keyNum6;
   public static int keyNum5;
   public static int keyStar;
   public static int keyStarAlt;
   public static int keyNum0;
   public static int keyNum0Alt;
   public static int pointerX;
   public static int pointerY;
   public static boolean pointerPressed;
   public static long startTimeMs;
   public static String timestampString;
   public static String reversedTimestamp;
   public static boolean isEricssonDevice;

   public static boolean tipsOn;
   public static int musicVolume;
   public static int sfxVolume;
   public static boolean musicAllowed;
   public static boolean sfxAllowed;
   public static boolean vibrationOn;

   public static boolean lowDetail;
   public static String playerName;
   public static int botCount;
   public static int mapIndex;
   public static int selectedMode;
   public static byte equippedWeapon;
   public static byte equippedItem;
   public static int scoreA;
   public static int scoreB;
   public static long elapsedMs;
   public static byte levelsCompleted;
   public static byte currentLevel;
   /**
    * initArrays sizes weaponCounts and weaponKnown to 14, skillLevels to 11, and itemCounts and
    * itemKnown to 6. Indexing past those lengths throws.
    */
   public static int[] weaponCounts;
   public static int[] skillLevels;
   public static int[] itemCounts;
   public static boolean[] weaponKnown;
   public static boolean[] itemKnown;
   public static int activeLevel = 0;
   public static boolean isBusy;
   public static byte botSkill;
   public static byte rules;
   public static byte matchLength;
   public static boolean freePlay;
   public static boolean highSoundQuality;
   public static int maxEnergy;
   /**
    * initTables fills these save arrays with the same starting values as the GameScreen bt arrays,
    * but they are separate arrays, so changing one set leaves the other as it was.
    */
   public static int[] btSaveWeaponCounts;
   public static int[] btSaveSkillLevels;
   public static int[] btSaveItemCounts;
   /**
    * spendGold, spendGoldRate and addGold all change gold, and each of them clamps the result at
    * 0.
    */
   public static int gold;
   public static boolean isShopOpen = false;
   public static Random random;
   public static int wave;
   public static int lives;
   public static int kills;
   public static int turns;
   public static byte stateIdle = 0;
   public static byte stateRunning = 2;
   public static byte stateOver = 3;
   /**
    * Only appendLog writes this buffer, and it only ever grows.
    */
   private static String logBuffer = "";
   public static int debugLevel;

   /**
    * Loads the text font and then the numeric symbol sheet. symbolFont comes from loadSprite, so
    * it is null if that image cannot be loaded.
    */
   public static void loadFonts() {
      font = new BitmapFont("/font/font.png", "/font/font.txt", "/font/font.cfg", null);
      font.tagEnd = "`1~";
      font.tagMid = "`0~";
      BitmapFont.symbolFont = loadSprite("font/numbers_big.png", 14, 17);
      BitmapFont.loadIcons();
   }

   /**
    * Memory figures are in units of 1000 bytes. peakMemoryKb keeps the largest total-minus-free
    * value seen across calls, so it never goes down.
    */
   public static void updateMemoryStats() {
      totalMemoryKb = (int)Runtime.getRuntime().totalMemory() / 1000;
      freeMemoryKb = (int)Runtime.getRuntime().freeMemory() / 1000;
      if (totalMemoryKb - freeMemoryKb > peakMemoryKb) {
         peakMemoryKb = totalMemoryKb - freeMemoryKb;
      }

      // The color and alpha counts are queried once and then cached. A display that reports 0 is
      // asked again on every call. midlet.instance must be set before this runs.
      if (colorCount == 0) {
         colorCount = Display.getDisplay(midlet.instance).numColors();
      }

      if (alphaLevelCount == 0) {
         alphaLevelCount = Display.getDisplay(midlet.instance).numAlphaLevels();
      }

   }

   /**
    * Sets the startup defaults, then derives reversedTimestamp and playerName from the device. It
    * ends by calling initArrays and then initTables, so every inventory array exists once this
    * returns.
    */
   public static void initGameSettings() {
      isReady = true;
      firstRun = true;
      keyLeftSoft = -6;
      keyRightSoft = -7;
      keyAltLeft = -21;
      keyAltRight = -22;
      keyNum8 = Canvas.KEY_NUM8;
      keyNum4 = Canvas.KEY_NUM4;
      keyNum2 = Canvas.KEY_NUM2;
      keyNum6 = Canvas.KEY_NUM6;
      keyNum5 = Canvas.KEY_NUM5;
      keyNum0 = Canvas.KEY_NUM0;
      keyNum0Alt = Canvas.KEY_NUM0;
      keyStar = Canvas.KEY_STAR;
      keyStarAlt = Canvas.KEY_STAR;
      keyNum1 = Canvas.KEY_NUM1;
      vibrationOn = true;
      selectedMode = 0;
      mode = 0;
      freePlayOn = false;
      botCount = 0;
      mapIndex = 0;
      tipsOn = true;
      rules = 0;
      botSkill = 1;
      freePlay = false;
      matchLength = 0;
      musicVolume = 40;
      sfxVolume = 40;
      musicAllowed = true;
      sfxAllowed = true;
      isBusy = false;
      pointerX = -1;
      pointerY = -1;
      pointerPressed = false;
      startTimeMs = 0L;
      timestampString = "";
      // An empty device id is replaced by the current time in milliseconds, which makes the id
      // text always non-empty below.
      String idText = RecordStorage.getDeviceImei();
      if (idText.equals("")) {
         idText = "" + System.currentTimeMillis();
      }

      // Only the last 14 characters are kept, e.g. "1234567890123456" becomes "34567890123456".
      if (idText.length() > 14) {
         idText = idText.substring(idText.length() - 14, idText.length());
      }

      // The id is left-padded with zeros to 14 characters and stored reversed.
      padding:
      do {
         // Once the text reaches 14 characters it is reversed character by character, e.g. "12345"
         // is padded to "00000000012345" and stored as "54321000000000".
         if (idText.length() >= 14) {
            String reversed = "";

            for(int index = idText.length() - 1; index >= 0; --index) {
               reversed = reversed + idText.charAt(index);
               if (debugLevel != 0) {
                  break padding;
               }
            }

            reversedTimestamp = reversed;
            lowDetail = false;
            break;
         }

         idText = "0" + idText;
      } while(debugLevel == 0);

      try {
         // If microedition.platform is unset, getProperty returns null and toLowerCase throws. The
         // catch then sets both flags to false.
         String platform = System.getProperty("microedition.platform").toLowerCase();
         highSoundQuality = isEricssonDevice = platform.indexOf("ericsson") != -1;
         if (isEricssonDevice) {
            isEricssonDevice = true;
         }
      } catch (Exception e) {
         highSoundQuality = false;
         isEricssonDevice = false;
      }

      lowDetail = true;
      highSoundQuality = false;
      isEricssonDevice = false;
      // The name is passed through transliterateCyrillic before the empty check. An empty result
      // becomes "Player", which keeps the substring calls below from failing on an empty string.
      playerName = RecordStorage.getBluetoothName();
      playerName = transliterateCyrillic(playerName);
      if (playerName.equals("")) {
         playerName = "Player";
      }

      // Only the first character is upper-cased and the rest is lower-cased, e.g. "aLEX" becomes
      // "Alex".
      playerName = playerName.substring(0, 1).toUpperCase() + playerName.substring(1, playerName.length()).toLowerCase();
      // initArrays runs before initTables, so findHighestLevel inside initArrays sees freshly
      // reset player arrays.
      initArrays();
      initTables();
   }

   /**
    * Resets progress and rebuilds the player's weapon, skill and item arrays from scratch. The
    * earlier arrays are replaced, not cleared in place.
    */
   public static void initArrays() {
      levelsCompleted = 0;
      currentLevel = 0;
      elapsedMs = 0L;
      weaponCounts = new int[14];
      weaponKnown = new boolean[14];

      items:
      {
         for(int index = 0; index < 14; ++index) {
            weaponCounts[index] = 0;
            weaponKnown[index] = false;
            // Each reset loop here runs over all entries only while debugLevel is 0. Otherwise it
            // stops after the first entry and skips the rest of its block, and the item loop
            // returns from the method.
            if (debugLevel != 0) {
               break items;
            }
         }

         // The starting loadout gives weapon 0 a count of 50 and marks it known. maxEnergy starts
         // at 200.
         weaponCounts[0] = 50;
         weaponKnown[0] = true;
         maxEnergy = 200;
         scoreA = 0;
         skillLevels = new int[11];
      }

      stats:
      {
         for(int index = 0; index < 11; ++index) {
            skillLevels[index] = 0;
            if (debugLevel != 0) {
               break stats;
            }
         }

         itemCounts = new int[6];
         itemKnown = new boolean[6];
      }

      for(int index = 0; index < 6; ++index) {
         itemCounts[index] = 0;
         itemKnown[index] = false;
         if (debugLevel != 0) {
            return;
         }
      }

      // The starting loadout gives item 5 a count of 3 and marks it known.
      itemCounts[5] = 3;
      itemKnown[5] = true;
      equippedWeapon = 0;
      // equippedItem -1 lies outside the 0 to 5 item index range, while equippedWeapon 0 points at
      // the one weapon given above.
      equippedItem = -1;
      // findHighestLevel is called last, after every array it might read has been rebuilt.
      GameScreen.findHighestLevel();
   }

   /**
    * Builds the GameScreen bt arrays and the btSave arrays, sized 14, 6 and 11 to match
    * initArrays. It seeds weapons and items from Creature.startAmmo and Creature.startItems, and
    * it zeroes skills, coins, scoreB and gold.
    */
   public static void initTables() {
      GameScreen.btWeaponCounts = new int[14];
      GameScreen.btItemCounts = new int[6];
      GameScreen.btSkillLevels = new int[11];
      scoreB = 0;
      GameScreen.btCoins = 0;
      btSaveWeaponCounts = new int[14];

      weapons:
      {
         for(int index = 0; index < 14; ++index) {
            // Creature.startAmmo needs at least 14 entries and Creature.startItems at least 6, or
            // these loops throw ArrayIndexOutOfBoundsException.
            GameScreen.btWeaponCounts[index] = Creature.startAmmo[index];
            btSaveWeaponCounts[index] = Creature.startAmmo[index];
            if (debugLevel != 0) {
               break weapons;
            }
         }

         gold = 0;
         btSaveSkillLevels = new int[11];
      }

      skills:
      {
         for(int index = 0; index < 11; ++index) {
            btSaveSkillLevels[index] = 0;
            GameScreen.btSkillLevels[index] = 0;
            if (debugLevel != 0) {
               break skills;
            }
         }

         btSaveItemCounts = new int[6];
      }

      for(int index = 0; index < 6; ++index) {
         GameScreen.btItemCounts[index] = Creature.startItems[index];
         btSaveItemCounts[index] = Creature.startItems[index];
         if (debugLevel != 0) {
            break;
         }
      }

   }

   /**
    * Returns true for every mode when Game.gameType is 0. For any other game type, only modes 1
    * and 2 count.
    */
   public static boolean isTeamGame() {
      if (Game.gameType == 0) {
         return true;
      } else {
         return mode != 1 && mode != 2 ? false : true;
      }
   }

   /**
    * Writes the value big-endian, most significant byte first, e.g. 0x01020304 becomes {1, 2, 3,
    * 4}. The casts keep only the low 8 bits of each shift.
    */
   public static byte[] intToBytes(int value) {
      byte[] bytes;
      (bytes = new byte[4])[3] = (byte)value;
      bytes[2] = (byte)(value >> 8 & 255);
      bytes[1] = (byte)(value >> 16 & 255);
      bytes[0] = (byte)(value >> 24);
      return bytes;
   }

   public static int bytesToInt(byte[] bytes) {
      return packBytes(bytes[0], bytes[1], bytes[2], bytes[3]);
   }

   /**
    * Each byte is masked with 255 before shifting so that a negative byte does not sign-extend.
    * For example packBytes(0, 0, 0, -1) gives 255, not -1.
    */
   public static int packBytes(byte b0, byte b1, byte b2, byte b3) {
      int[] parts;
      (parts = new int[4])[0] = b0 & 255;
      parts[1] = b1 & 255;
      parts[2] = b2 & 255;
      parts[3] = b3 & 255;
      return parts[0] << 24 | parts[1] << 16 | parts[2] << 8 | parts[3];
   }

   /**
    * The output is four times the input length (length << 2), filled with each int's big-endian
    * bytes in order. A nonzero debugLevel instead returns the first int's 4 bytes.
    */
   public static byte[] intsToBytes(int[] values) {
      byte[] bytes = new byte[values.length << 2];
      int offset = 0;

      copy:
      for(int index = 0; index < values.length; ++index) {
         byte[] chunk = intToBytes(values[index]);
         if (debugLevel != 0) {
            return chunk;
         }

         int part;
         for(part = 0; part < 4; ++part) {
            bytes[offset++] = chunk[part];
            if (debugLevel != 0) {
               break copy;
            }
         }

         if (debugLevel != 0) {
            break;
         }
      }

      return bytes;
   }

   /**
    * The int count is bytes.length / 4 with integer division, so trailing bytes are dropped, e.g.
    * 10 bytes give 2 ints and the last 2 bytes are ignored.
    */
   public static int[] bytesToInts(byte[] bytes) {
      int[] values = new int[bytes.length / 4];
      int offset = 0;

      for(int index = 0; index < values.length; ++index) {
         if (debugLevel != 0) {
            return values;
         }

         values[index] = packBytes(bytes[offset], bytes[offset + 1], bytes[offset + 2], bytes[offset + 3]);
         offset += 4;
         if (debugLevel != 0) {
            break;
         }
      }

      return values;
   }

   /**
    * Both edges are inclusive, so a box with left 10 and width 5 accepts x from 10 through 15,
    * which is width + 1 positions.
    */
   public static boolean isInBounds(int x, int y, int left, int top, int width, int height) {
      return x >= left && y >= top && x <= left + width && y <= top + height;
   }

   /**
    * A "/" is prepended, so path is resolved from the resource root. The method returns null if
    * either the image or the SpriteSheet cannot be built, and callers must allow for that.
    */
   public static SpriteSheet loadSprite(String path, int frameWidth, int frameHeight) {
      Image image;
      try {
         image = Image.createImage("/" + path);
      } catch (Exception e) {
         new StringBuffer().append("ERROR: loading sprite: ").append(path).toString();
         return null;
      }

      try {
         return new SpriteSheet(image, frameWidth, frameHeight);
      } catch (Exception e) {
         new StringBuffer().append("ERROR: loading sprite: ").append(path).toString();
         return null;
      }
   }

   /**
    * Each effect's handle from sounds.addEffect is stored in its matching field. When wav is not
    * supported, the method returns at once and leaves every sound field unchanged.
    */
   public static void loadSounds() {
      if (!SoundManager.wavSupported) {
         return;
      } else {
         explosionSound = sounds.addEffect("/explosion.wav", 1, 200);
         jumpSound = sounds.addEffect("/jump.wav", 1, 190);
         healSound = sounds.addEffect("/heal.wav", 1, 180);
         openSound = sounds.addEffect("/open.wav", 1, 170);
         deniedSound = sounds.addEffect("/denied.wav", 1, 175);
         eggSound = sounds.addEffect("/egg.wav", 0, 160);
         thunderSound = sounds.addEffect("/thunder.wav", 1, 155);
         putSound = sounds.addEffect("/put.wav", 0, 150);
         rakeSound = sounds.addEffect("/rake.wav", 1, 140);
         infectSound = sounds.addEffect("/infect.wav", 1, 130);
         buySound = sounds.addEffect("/buy.wav", 0, 120);
         getSound = sounds.addEffect("/get.wav", 0, 110);
         boinkSound = sounds.addEffect("/boink.wav", 0, 100);
         death1Sound = sounds.addEffect("/death1.wav", 0, 70);
         death2Sound = sounds.addEffect("/death2.wav", 0, 70);
         pain1Sound = sounds.addEffect("/pain1.wav", 0, 50);
         pain2Sound = sounds.addEffect("/pain2.wav", 0, 50);
         throwSound = sounds.addEffect("/throw.wav", 0, 30);
         moveSound = sounds.addEffect("/move.wav", 0, 20);
         stepSound = sounds.addEffect("/step.wav", 0, 10);
      }
   }

   /**
    * Returns 0 whenever effects are disallowed, so callers can treat a zero volume as muted
    * without checking sfxAllowed.
    */
   public static int getSfxVolume() {
      return sfxAllowed ? sfxVolume : 0;
   }

   /**
    * getMusicVolume works the same way, giving 0 whenever music is disallowed. playMusic relies on
    * that zero.
    */
   public static int getMusicVolume() {
      return musicAllowed ? musicVolume : 0;
   }

   /**
    * Each entry is followed by one space, so the buffer reads as space-separated words.
    */
   public static void appendLog(String text) {
      logBuffer = logBuffer + text + " ";
   }

   /**
    * isPaused is set before the thread starts, so the flag is already true by the time the new
    * thread first runs.
    */
   public static void startLoaderThread() {
      isPaused = true;
      (new LicenseCheckThread()).start();
   }

   /**
    * Returns text unchanged when it fits. Otherwise it keeps the part from the first icon start
    * character onward intact and shortens only the part before it, ending that part with "...".
    */
   public static String truncateText(String text, int maxWidth, BitmapFont textFont) {
      if (textFont.measureWidth(text) <= maxWidth) {
         return text;
      } else {
         int iconStart;
         String head;
         String tail;
         // Without an icon start character the whole text is the shortenable head and the tail is
         // empty.
         if ((iconStart = text.indexOf(BitmapFont.iconStartChar)) < 0) {
            head = text;
            tail = "";
         } else {
            head = text.substring(0, iconStart);
            tail = text.substring(iconStart, text.length());
         }

         int available;
         // limit is the width left for the head after reserving room for the tail and the "..."
         // suffix.
         int limit = (available = maxWidth - textFont.measureWidth(tail)) - textFont.measureWidth("...");
         String result = "";

         String candidate;
         for(int index = 0; index < head.length(); ++index) {
            candidate = result + head.charAt(index);
            if (debugLevel != 0) {
               return candidate;
            }

            result = candidate;
            // Characters are added one at a time until the width passes limit. The last character
            // added is then swapped for "...". Because the text before that character fit within
            // limit and the suffix width was reserved, the result fits within maxWidth minus the
            // tail width.
            if (textFont.measureWidth(result) > limit) {
               result = result.substring(0, result.length() - 1) + "...";
               if (debugLevel == 0) {
                  break;
               }
            }

            if (debugLevel != 0) {
               break;
            }
         }

         // The untouched tail is appended after the shortened head, so icons at the end survive
         // truncation.
         candidate = result + tail;
         return candidate;
      }
   }

   /**
    * Music plays only when its volume is nonzero and MIDI is supported. Track 1 picks music_game0
    * and track 2 picks music_game1. Track 0 or any track above 2 picks one of those two at random,
    * which needs random to be set.
    */
   public static void playMusic(int track) {
      if (getMusicVolume() != 0 && SoundManager.midiSupported) {
         if (track != 0 && track <= 2) {
            sounds.playMusic("/midi/music_game" + (track - 1) + ".mid", 0);
         } else {
            sounds.playMusic("/midi/music_game" + random.nextInt(2) + ".mid", 0);
         }
      }
   }

   /**
    * Builds a new string by replacing each listed character code with a fixed Latin string and
    * copying any other character as it is.
    */
   public static String transliterateCyrillic(String text) {
      String result = "";
      int index = 0;

      String current;
      while(index < text.length()) {
         current = text;
         if (debugLevel != 0) {
            return current;
         }

         char ch;
         String latin;
         // Each test checks two codes that map to the same output, e.g. 1072 or 1040 gives "a" and
         // 1103 or 1071 gives "ja". Some outputs are longer than one character, so the result can
         // be longer than the input.
         if ((ch = current.charAt(index)) != 1072 && ch != 1040) {
            if (ch != 1073 && ch != 1041) {
               if (ch != 1074 && ch != 1042) {
                  if (ch != 1075 && ch != 1043) {
                     if (ch != 1076 && ch != 1044) {
                        if (ch != 1077 && ch != 1045) {
                           if (ch != 1105 && ch != 1025) {
                              if (ch != 1078 && ch != 1046) {
                                 if (ch != 1079 && ch != 1047) {
                                    if (ch != 1080 && ch != 1048) {
                                       if (ch != 1081 && ch != 1049) {
                                          if (ch != 1082 && ch != 1050) {
                                             if (ch != 1083 && ch != 1051) {
                                                if (ch != 1084 && ch != 1052) {
                                                   if (ch != 1085 && ch != 1053) {
                                                      if (ch != 1086 && ch != 1054) {
                                                         if (ch != 1087 && ch != 1055) {
                                                            if (ch != 1088 && ch != 1056) {
                                                               if (ch != 1089 && ch != 1057) {
                                                                  if (ch != 1090 && ch != 1058) {
                                                                     if (ch != 1091 && ch != 1059) {
                                                                        if (ch != 1092 && ch != 1060) {
                                                                           if (ch != 1093 && ch != 1061) {
                                                                              if (ch != 1094 && ch != 1062) {
                                                                                 if (ch != 1095 && ch != 1063) {
                                                                                    if (ch != 1096 && ch != 1064) {
                                                                                       if (ch != 1097 && ch != 1065) {
                                                                                          if (ch != 1098 && ch != 1066) {
                                                                                             if (ch != 1099 && ch != 1067) {
                                                                                                if (ch != 1100 && ch != 1068) {
                                                                                                   if (ch != 1101 && ch != 1069) {
                                                                                                      if (ch != 1102 && ch != 1070) {
                                                                                                         if (ch != 1103 && ch != 1071) {
                                                                                                            // Any code not in the chain falls through here and
                                                                                                            // is copied unchanged.
                                                                                                            latin = "" + ch;
                                                                                                         } else {
                                                                                                            latin = "ja";
                                                                                                         }
                                                                                                      } else {
                                                                                                         latin = "ju";
                                                                                                      }
                                                                                                   } else {
                                                                                                      latin = "e";
                                                                                                   }
                                                                                                } else {
                                                                                                   latin = "'";
                                                                                                }
                                                                                             } else {
                                                                                                latin = "y";
                                                                                             }
                                                                                          } else {
                                                                                             // This pair maps to the empty string, so those
                                                                                             // characters are removed from the output.
                                                                                             latin = "";
                                                                                          }
                                                                                       } else {
                                                                                          latin = "sch";
                                                                                       }
                                                                                    } else {
                                                                                       latin = "sh";
                                                                                    }
                                                                                 } else {
                                                                                    latin = "ch";
                                                                                 }
                                                                              } else {
                                                                                 latin = "ts";
                                                                              }
                                                                           } else {
                                                                              latin = "h";
                                                                           }
                                                                        } else {
                                                                           latin = "f";
                                                                        }
                                                                     } else {
                                                                        latin = "u";
                                                                     }
                                                                  } else {
                                                                     latin = "t";
                                                                  }
                                                               } else {
                                                                  latin = "s";
                                                               }
                                                            } else {
                                                               latin = "r";
                                                            }
                                                         } else {
                                                            latin = "p";
                                                         }
                                                      } else {
                                                         latin = "o";
                                                      }
                                                   } else {
                                                      latin = "n";
                                                   }
                                                } else {
                                                   latin = "m";
                                                }
                                             } else {
                                                latin = "l";
                                             }
                                          } else {
                                             latin = "k";
                                          }
                                       } else {
                                          latin = "j";
                                       }
                                    } else {
                                       latin = "i";
                                    }
                                 } else {
                                    latin = "z";
                                 }
                              } else {
                                 latin = "zh";
                              }
                           } else {
                              latin = "e";
                           }
                        } else {
                           latin = "e";
                        }
                     } else {
                        latin = "d";
                     }
                  } else {
                     latin = "g";
                  }
               } else {
                  latin = "v";
               }
            } else {
               latin = "b";
            }
         } else {
            latin = "a";
         }

         result = result + latin;
         ++index;
         if (debugLevel != 0) {
            break;
         }
      }

      current = result;
      return current;
   }

   /**
    * Builds a map path relative to the maps folder, e.g. index 3 gives "campaign/map3.map".
    */
   public static String getMapPath(int index) {
      return "campaign/map" + index + ".map";
   }

   /**
    * getResourceAsStream returns null for a missing resource. The null access then throws and the
    * catch returns false, so a missing map and an empty one both count as absent.
    */
   public static boolean mapExists(int index) {
      try {
         InputStream in = midlet.instance.getClass().getResourceAsStream("/maps/" + getMapPath(index));
         boolean exists = in.available() != 0;
         in.close();
         return exists;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Charges nothing in free play or when Game.chargeGold is false. The cost is count * 10 *
    * spawnDelays[type] / spawnWeights[type], multiplied before the integer division, e.g. count 2,
    * delay 30 and weight 4 cost 150.
    */
   public static void spendGold(int type, int count) {
      if (!Game.isFreePlay() && Game.chargeGold) {
         gold -= count * 10 * Creature.spawnDelays[type] / Creature.spawnWeights[type];
         if (gold < 0) {
            gold = 0;
         }
      }

   }

   /**
    * Works like spendGold but uses Creature.typeDelays and Creature.typeCounts. A zero entry in
    * typeCounts makes the division throw ArithmeticException.
    */
   public static void spendGoldRate(int type, int count) {
      if (!Game.isFreePlay() && Game.chargeGold) {
         gold -= count * 10 * Creature.typeDelays[type] / Creature.typeCounts[type];
         if (gold < 0) {
            gold = 0;
         }
      }

   }

   /**
    * Each unit of amount is worth 500 gold, e.g. addGold(3) adds 1500. A negative amount
    * subtracts, and the result is clamped at 0.
    */
   public static void addGold(int amount) {
      gold += amount * 500;
      if (gold < 0) {
         gold = 0;
      }

   }
}
