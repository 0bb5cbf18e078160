import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The menu (scene 1, GameHelper.frameCounter == 1): a tree of SettingsItems linked by parentIndex, the settings and
// progress stores, the start of a level and the way back, the SMS coin purchase, and the TextPanels (help, about).
// Its loop thread repaints the canvas every 40 ms in every scene (GameCanvas.paint ticks the game in scene 0).
public final class GameScreen implements Runnable, Options {
   public static SpriteSheet spriteSpinner;
   public static SpriteSheet buttonSprites;
   public static SpriteSheet charArrows;
   public static SpriteSheet radioSprite;
   public static SpriteSheet itemSprite;
   public static SpriteSheet selectionMarker;
   public static SpriteSheet iconSprite;
   public static SpriteSheet valueSprite;
   public static SpriteSheet lockSprite;
   public static SpriteSheet skillsChevron;
   public static SpriteSheet highlightSprite;
   public static Image menuIcons;
   public static Image menuArrows;
   public static Image infoIcon;
   public static Image freeIcons;
   public static Image tbIcons;
   public static Image tipOffIcon;
   public static Image vibroIcon;
   public static Image volumeOffIcon;
   public static Image volumeDotIcon;
   public static boolean bluetoothMode;
   public static boolean bluetoothMissing;
   public static int highestLevel;
   public static int weaponIndexOffset;
   public static int mapIndexOffset;
   public static int btCoins;
   public static int[] btWeaponCounts;
   public static int[] btItemCounts;
   public static int[] btSkillLevels;

   // The SMS purchase: placeholders for the short number and the text (+ the device id); the original's are not in the tree.
   private static final String SMS_NUMBER = "0000";
   private static final String SMS_TEXT = "BOMBAKA ";

   public Dialog dialog = new Dialog();
   public SettingsItem[] items = new SettingsItem[0];
   public int screenState;
   public int selectedItem = -1;
   public int lastItemIndex;
   public int helpIndex;
   public int returnScreen = 1;
   public int menuWidth;
   public int menuHeight;
   public int menuArrowWidth;
   public int menuArrowHeight;
   public int iconOffsetX = 8;
   public int iconOffsetY = 8;
   public int weaponsX = 4;
   public int weaponsY = 4;
   public int screenMode;
   public int savedSelection = -1;
   public int targetCameraY;
   public int pendingCoins;
   public int loadKind = -1;
   public boolean personalized;
   public boolean inGame;
   public BluetoothServer server;
   public PlayerProfile playerProfile;
   public String[] mapNames;
   public Object prompt;

   private BluetoothScanner scanner;
   private boolean newGame;
   private boolean matchRunning;
   private boolean restricted = true;
   private boolean levelReward;
   private boolean bonusReward;
   private boolean ignoreInput;
   private int pendingLevel;
   private int pendingSound;
   private int bonusPoints;
   private int bonusTimer = -1;
   private int lastPrice;
   private int rightButton;
   private int cameraY;
   private int ticks;
   private int count;
   private int size;
   private int nameIndex;
   private int smsIndex;
   private int joinIndex;
   private SettingsItem[] building;
   TextPanel panel;
   private SmsSender sms;
   private volatile boolean running;
   private Thread loop;

   static boolean isNewGame(GameScreen g) { return g.newGame; }
   static int getPendingLevel(GameScreen g) { return g.pendingLevel; }
   static int getPendingSound(GameScreen g) { return g.pendingSound; }
   static boolean isMatchRunning(GameScreen g) { return g.matchRunning; }
   static boolean isRestricted(GameScreen g) { return g.restricted; }
   static BluetoothScanner getScanner(GameScreen g) { return g.scanner; }
   static void setScanner(GameScreen g, BluetoothScanner v) { g.scanner = v; }
   static boolean isLevelRewardGiven(GameScreen g) { return g.levelReward; }
   static void clearLevelReward(GameScreen g, boolean v) { g.levelReward = v; }
   static boolean isBonusRewardGiven(GameScreen g) { return g.bonusReward; }
   static void clearBonusReward(GameScreen g, boolean v) { g.bonusReward = v; }
   static void clearIgnoreInput(GameScreen g, boolean v) { g.ignoreInput = v; }
   static void setBonusPoints(GameScreen g, int v) { g.bonusPoints = v; }
   static int getLastPrice(GameScreen g) { return g.lastPrice; }
   static void resetBonusTimer(GameScreen g, int v) { g.bonusTimer = v; }
   // A paid SMS lifts the trial restriction (DelayedStarter).
   static void clearLoading(GameScreen g, boolean v) { g.restricted = v; }

   // Back from a level, before buildMenu.
   static void refreshSettings(GameScreen g) {
      findHighestLevel();
      g.inGame = false;
   }

   // Boot: defaults, texts, then the three stores (each read stops at its first missing key).
   public static void loadSettings() {
      GameHelper.initGameSettings();
      Strings.load();
      RecordStorage store = new RecordStorage("settings", true);
      try {
         GameHelper.musicVolume = store.getInt("music");
         GameHelper.musicAllowed = store.getBoolean("music on");
         GameHelper.sfxVolume = store.getInt("sfx");
         GameHelper.sfxAllowed = store.getBoolean("sfx on");
         GameHelper.vibrationOn = store.getBoolean("vibration");
         GameHelper.tipsOn = store.getBoolean("tips");
         GameHelper.highSoundQuality = store.getBoolean("quality");
         GameHelper.isEricssonDevice = store.getBoolean("option43");
         GameHelper.isBusy = store.getBoolean("option47");
         // Both flags start from the one stored key.
         GameHelper.freePlayOn = GameHelper.freePlay = store.getBoolean("free play");
         GameHelper.playerName = store.getString("name");
         // not the first run: the intro offers to skip (IntroScene reads firstRun)
         GameHelper.firstRun = false;
      } catch (Exception e) {
      }

      store = new RecordStorage("autosave", true);
      try {
         GameHelper.levelsCompleted = store.getByte("levels completed");
         GameHelper.currentLevel = store.getByte("cur level");
         GameHelper.elapsedMs = store.getLong("xpn");
         GameHelper.scoreA = store.getInt("coins");
         // These counts (14 weapons, 11 skills, 6 items) are also the loop bounds used when
         // saving, and the sizes of the arrays read into.
         for (int i = 0; i < 14; i++) {
            GameHelper.weaponCounts[i] = store.getInt("wcount" + i);
            GameHelper.weaponKnown[i] = store.getBoolean("wknown" + i);
         }
         for (int i = 0; i < 11; i++) {
            GameHelper.skillLevels[i] = store.getInt("sk" + i);
         }
         for (int i = 0; i < 6; i++) {
            GameHelper.itemCounts[i] = store.getInt("picount" + i);
            GameHelper.itemKnown[i] = store.getBoolean("piknown" + i);
         }
         GameHelper.equippedWeapon = store.getByte("primr");
         GameHelper.equippedItem = store.getByte("secnd");
         GameHelper.maxEnergy = store.getInt("lc");
      } catch (Exception e) {
      }

      store = new RecordStorage("btautosave", true);
      try {
         // Values go both to the GameHelper.btSave* arrays and to the working bt* copies;
         // saveBluetoothStock copies the working ones back.
         GameHelper.scoreB = btCoins = store.getInt("btcoins");
         for (int i = 0; i < 14; i++) {
            GameHelper.btSaveWeaponCounts[i] = btWeaponCounts[i] = store.getInt("wcount" + i);
         }
         for (int i = 0; i < 11; i++) {
            GameHelper.btSaveSkillLevels[i] = btSkillLevels[i] = store.getInt("sk" + i);
         }
         for (int i = 0; i < 6; i++) {
            GameHelper.btSaveItemCounts[i] = btItemCounts[i] = store.getInt("picount" + i);
         }
         GameHelper.gold = store.getInt("bm");
      } catch (Exception e) {
      }
      findHighestLevel();
   }

   private static void saveSettings() {
      RecordStorage store = new RecordStorage("settings", false);
      store.setLong("music", GameHelper.musicVolume);
      store.setBoolean("music on", GameHelper.musicAllowed);
      store.setLong("sfx", GameHelper.sfxVolume);
      store.setBoolean("sfx on", GameHelper.sfxAllowed);
      store.setBoolean("vibration", GameHelper.vibrationOn);
      store.setBoolean("tips", GameHelper.tipsOn);
      store.setBoolean("quality", GameHelper.highSoundQuality);
      store.setBoolean("option43", GameHelper.isEricssonDevice);
      store.setBoolean("option47", GameHelper.isBusy);
      store.setBoolean("free play", GameHelper.freePlay);
      store.setString("name", GameHelper.playerName);
      store.save();
      store.dispose();
   }

   public static void saveSettingsAsync() {
      new Thread() {
         public void run() {
            saveSettings();
         }
      }.start();
   }

   public static void saveAutosaveAsync() {
      new SaveThread().start();
   }

   // The level selector (kind 17, from level 0) goes up to the next level to complete, if its map exists.
   public static void findHighestLevel() {
      highestLevel = 0;
      // Includes levelsCompleted itself and skips missing maps. With levelsCompleted 3 and maps
      // 0-2 only, highestLevel is 2.
      for (int n = 0; n <= GameHelper.levelsCompleted; n++) {
         if (GameHelper.mapExists(n)) {
            highestLevel = n;
         }
      }
   }

   public void init() {
      buttonSprites = GameHelper.loadSprite("menu/buttons.png", 20, 14);
      charArrows = GameHelper.loadSprite("menu/chars.png", 10, 10);
      radioSprite = GameHelper.loadSprite("menu/radio.png", 14, 14);
      itemSprite = GameHelper.loadSprite("menu/items.png", 40, 40);
      selectionMarker = GameHelper.loadSprite("menu/marker.png", 8, 8);
      iconSprite = GameHelper.loadSprite("menu/icons.png", 32, 32);
      valueSprite = GameHelper.loadSprite("menu/value.png", 16, 16);
      lockSprite = GameHelper.loadSprite("menu/lock.png", 48, 48);
      skillsChevron = GameHelper.loadSprite("menu/chevron.png", 12, 8);
      highlightSprite = GameHelper.loadSprite("menu/highlight.png", 8, 22);
      try {
         menuIcons = Image.createImage("/menu/button.png");
         menuArrows = Image.createImage("/menu/arrows.png");
         infoIcon = Image.createImage("/menu/info.png");
         freeIcons = Image.createImage("/menu/free.png");
         tbIcons = Image.createImage("/menu/tb.png");
         tipOffIcon = Image.createImage("/menu/tips_off.png");
         vibroIcon = Image.createImage("/menu/vibro_off.png");
         volumeOffIcon = Image.createImage("/menu/volume_off.png");
         volumeDotIcon = Image.createImage("/menu/volume_dot.png");
      } catch (Exception e) {
      }
      // button.png holds 2 frames side by side, and arrows.png holds 4.
      menuWidth = menuIcons.getWidth() / 2;
      menuHeight = menuIcons.getHeight();
      menuArrowWidth = menuArrows.getWidth() / 4;
      menuArrowHeight = menuArrows.getHeight();
      Game.log = new MessageLog();
      try {
         // Bluetooth entries depend on the JSR-82 API. Without that class, bluetoothMissing is
         // set.
         Class.forName("javax.bluetooth.LocalDevice");
      } catch (Throwable e) {
         bluetoothMissing = true;
      }
      VirtualKeyboard.init(this);
      loadMapNames();
      buildMenu();
   }

   private int add(int kind, int parent) {
      return add(kind, parent, "");
   }

   private int add(int kind, int parent, String text) {
      // New entries start one screen width to the left and slide in when laid out. screenId
      // defaults to the kind.
      SettingsItem it = new SettingsItem(size, this, kind, 0, text);
      it.parentIndex = parent;
      it.screenId = kind;
      it.setPosX(-GameHelper.screenWidth);
      building[size] = it;
      return size++;
   }

   // Item 0 is the hidden root (screen 1 = main menu); screenId holds the screen id that an item's children form.
   // Items 1-20 are the inventory slots: SettingsItem reads a kind-34 slot's weapon/item from its index.
   public void buildMenu() {
      // The menu proper takes 95 entries (lastItemIndex 94). The remaining 25 of the 120 slots
      // hold the hosts that onDeviceFound appends after it.
      building = new SettingsItem[120];
      size = 0;
      add(52, -1);
      // add() gave the root its kind (52) as screenId; it must be 1, the main menu.
      building[0].screenId = 1;
      for (int i = 0; i < 20; i++) {
         add(34, 0);
      }
      int campaign = add(1, 0);
      // Its screenId becomes 2 because 1 already belongs to the root. startLoading sets
      // returnScreen = 2, so openScreen(2) comes back to the campaign screen after a level.
      building[campaign].screenId = 2;
      int bluetooth = add(4, 0);
      int settings = add(25, 0);
      nameIndex = add(33, 0);
      int register = add(41, 0);
      helpIndex = add(13, 0);
      add(14, 0);
      add(15, 0);

      add(17, campaign);
      int shop = add(46, campaign);
      int skills = add(56, campaign);
      int inventory = add(45, campaign);
      add(44, campaign);
      add(0, campaign);
      // The slots were added under the root so that they take indices 1-20, which SettingsItem
      // relies on. They move under the inventory entry once it exists.
      for (int i = 1; i <= 20; i++) {
         building[i].parentIndex = inventory;
      }
      add(0, inventory);
      add(64, shop);
      weaponIndexOffset = size;
      for (int i = 0; i < 20; i++) {
         add(42, shop);
      }
      add(0, shop);
      mapIndexOffset = size;
      for (int i = 0; i < 11; i++) {
         add(36, skills);
      }
      add(0, skills);

      add(10, settings);
      add(24, settings);
      add(11, settings);
      add(37, settings);
      add(18, settings);
      add(60, settings);
      add(43, settings);
      add(47, settings);
      add(30, settings);
      add(0, settings);

      int host = add(26, bluetooth);
      joinIndex = add(5, bluetooth);
      add(0, bluetooth);
      add(23, host);
      add(29, host);
      add(28, host);
      add(27, host);
      add(57, host);
      add(58, host);
      add(59, host);
      add(0, host);
      add(0, joinIndex);

      add(54, register, Strings.getExtra(18));
      smsIndex = add(39, register);
      add(0, register);

      lastItemIndex = size - 1;
      makeProfile();
      items = building;
      count = size;
      openScreen(returnScreen);
   }

   // The campaign loadout: the arrays SaveThread writes. The hero's uses of item 0 (Unit.useItem) stay counted.
   private void makeProfile() {
      // makeProfile runs on every buildMenu and every equip change, so the use count is carried
      // over into the new profile.
      int used = playerProfile == null ? 0 : playerProfile.firstItemUsed;
      playerProfile = new PlayerProfile(GameHelper.weaponCounts, GameHelper.itemCounts, GameHelper.skillLevels, GameHelper.equippedWeapon,
            GameHelper.equippedItem < 0 ? -1 : GameHelper.equippedItem + 14, GameHelper.maxEnergy);
      playerProfile.firstItemUsed = used;
   }

   private void openScreen(int id) {
      for (int p = 0; p < count; p++) {
         if (items[p].screenId == id) {
            enter(p);
            return;
         }
      }
   }

   // Shows the children of item p (shop, skill and inventory entries first take the current counts).
   private void enter(int p) {
      for (int i = 1; i < count; i++) {
         SettingsItem it = items[i];
         if (it.parentIndex == p) {
            if (it.kind == 34) {
               // Slots 1-14 hold the 14 weapons (index - 1) and slots 15-20 hold the 6 items
               // (index - 15).
               it.value = i <= 14 ? playerProfile.weaponCounts[i - 1] : playerProfile.itemCounts[i - 15];
            } else if (it.kind == 42) {
               // The 20 shop entries start at weaponIndexOffset. The first 14 are weapons and the
               // last 6 are items (ri - 14). Outside a match, the Bluetooth screen reads the bt*
               // stock instead of the campaign loadout.
               int ri = i - weaponIndexOffset;
               it.value = ri < 14 ? (bluetoothMode && !inGame ? btWeaponCounts : playerProfile.weaponCounts)[ri]
                     : (bluetoothMode && !inGame ? btItemCounts : playerProfile.itemCounts)[ri - 14];
            } else if (it.kind == 36) {
               // The 11 skill entries start at mapIndexOffset, so i - mapIndexOffset runs 0..10.
               it.value = (bluetoothMode && !inGame ? btSkillLevels : playerProfile.skillLevels)[i - mapIndexOffset];
            }
            // The count held on entering becomes the entry's lower bound.
            it.minValue = it.value;
         }
      }
      for (int i = 1; i < count; i++) {
         // Labels (54) are never selected; the first other child is.
         if (items[i].parentIndex == p && items[i].kind != 54) {
            selectItem(i);
            return;
         }
      }
   }

   public void selectItem(int index) {
      selectedItem = index;
      items[index].reset();
      // screenState is the parent's screenId, which is its kind except for the root (1) and
      // campaign (2). goBack tests these values.
      screenState = items[items[index].parentIndex].screenId;
      layout();
   }

   // The selected item's siblings in a column, the selected one in the middle of the screen; the rest slides out.
   private void layout() {
      int parent = items[selectedItem].parentIndex;
      int w = GameHelper.screenWidth;
      int y = 0;
      for (int i = 1; i < count; i++) {
         SettingsItem it = items[i];
         it.frame = 1;
         if (it.parentIndex == parent) {
            // Label entries (54) are centred. Others are left-aligned after the arrow, with
            // targetX as the entry's centre.
            it.targetX = it.kind == 54 ? w / 2 : menuArrowWidth + it.getWidth() / 2 + 2;
            it.targetY = y + it.getDisplayHeight() / 2;
            y += it.getDisplayHeight() + 4;
         } else {
            it.targetX = -w;
         }
      }
      // Puts the selected entry in the middle of the screen. The clamp keeps the column below the
      // two description lines drawn at the top: with a 12 px line height, no lower than 32.
      targetCameraY = GameHelper.screenHeight / 2 - items[selectedItem].targetY;
      int top = 2 * GameHelper.font.getLineHeight() + 8;
      if (targetCameraY > top) {
         targetCameraY = top;
      }
   }

   private void move(int step) {
      int parent = items[selectedItem].parentIndex;
      // Stops before the root (index 0) and skips the labels, which are never selectable.
      for (int i = selectedItem + step; i > 0 && i < count; i += step) {
         if (items[i].parentIndex == parent && items[i].kind != 54) {
            selectItem(i);
            return;
         }
      }
   }

   private void goBack() {
      int parent = items[selectedItem].parentIndex;
      // Back on the main menu asks to quit (dialog 1, see onDialog).
      if (parent == 0) {
         dialog.show(1, Strings.get(15) + "?");
         return;
      }
      if (screenState == 25) {
         saveSettingsAsync();
      }
      if (screenState == 45 || screenState == 46 || screenState == 56) {
         saveAutosaveAsync();
      }
      if (bluetoothMode && (screenState == 46 || screenState == 56)) {
         saveBluetoothStock();
      }
      // leaveLobby rebuilds the menu and opens the Bluetooth screen itself, so selectItem must not
      // follow.
      if (screenState == 26 || screenState == 5) {
         leaveLobby();
         return;
      }
      // Leaving the Bluetooth screen puts Shop and Profile back under Campaign.
      if (screenState == 4) {
         setBluetoothMode(false);
      }
      selectItem(parent);
   }

   // the BT shop or profile changed the Bluetooth stock, or a match used it up: keep it in "btautosave"
   private static void saveBluetoothStock() {
      System.arraycopy(btWeaponCounts, 0, GameHelper.btSaveWeaponCounts, 0, 14);
      System.arraycopy(btSkillLevels, 0, GameHelper.btSaveSkillLevels, 0, 11);
      System.arraycopy(btItemCounts, 0, GameHelper.btSaveItemCounts, 0, 6);
      GameHelper.scoreB = btCoins;
      new AutoSaveThread().start();
   }

   public void activateSelected() {
      SettingsItem it = items[selectedItem];
      int kind = it.kind;
      if (!it.isAvailable()) {
         return;
      }
      it.pressed = true;
      it.pressTimer = 0;
      if (kind == 26) {
         hostGame();
      } else if (kind == 5) {
         joinGame();
      } else if (kind == 4) {
         setBluetoothMode(true);
         enter(selectedItem);
      } else if (kind == 23) {
         // the host's "Connect": dial back the players who joined, then start the match
         if (server.mode == 1 && server.getCount() > 0) {
            ignoreInput = true;
            new DelayedStartThread(this).start();
         }
      } else if (kind == 21) {
         // a host found by the search (devices follow the menu's last item, in the order found)
         savedSelection = it.index;
         // The first host found sits at lastItemIndex + 1, so it maps to device 0 of the scanner.
         scanner.selectDevice(it.index - lastItemIndex - 1);
      } else if (kind == 0) {
         goBack();
      } else if (kind == 17) {
         startLoading(GameHelper.currentLevel, false, false);
      } else if (kind == 33) {
         screenState = 33;
         for (int i = 1; i < count; i++) {
            if (i != selectedItem) {
               items[i].targetX = -GameHelper.screenWidth;
            }
         }
         // Places the name entry's top at the top of the screen while the other entries slide out.
         targetCameraY = it.getHeight() / 2 - it.targetY;
         VirtualKeyboard.open(it, false);
      } else if (kind == 34) {
         // Indices 1-14 equip a weapon and 15-20 an item, matching the inventory slots.
         if (it.index <= 14) {
            GameHelper.equippedWeapon = (byte) (it.index - 1);
         } else {
            GameHelper.equippedItem = (byte) (it.index - 15);
         }
         makeProfile();
      } else if (kind == 39) {
         buyCoins();
      } else if (kind == 64) {
         showRegistrationScreen();
      } else if (kind == 13 || kind == 14) {
         TextPanel page = new TextPanel();
         page.addText(kind == 13 ? Strings.getExtra(15) : GameHelper.version + " " + Strings.getExtra(16));
         showScreen(page, false, false, false, 3);
      } else if (kind == 15) {
         dialog.show(1, Strings.get(15) + "?");
      } else if (kind == 44) {
         dialog.show(2, Strings.get(44) + "?");
      } else if (it.isAdjustable()) {
         it.adjustValue(1, true);
      } else {
         enter(selectedItem);
      }
   }

   // The Bluetooth lobby. The Game object lives from here on: its NetLink (Game.sync) is the link's StatusSink.
   // Host (26): a BluetoothServer takes the players who join; join (5): a BluetoothScanner lists the hosts it finds.
   private void hostGame() {
      matchRunning = false;
      GameHelper.currentState = new Game();
      Game.isHost = true;
      server = GameHelper.currentState.server = Game.sync.server = new BluetoothServer(Game.sync, this);
      enter(selectedItem);
   }

   private void joinGame() {
      matchRunning = false;
      GameHelper.currentState = new Game();
      Game.isHost = false;
      scanner = GameHelper.currentState.scanner = Game.sync.scanner = new BluetoothScanner(Game.sync, this);
      enter(selectedItem);
   }

   // Leaves the Bluetooth lobby or match (its back entry, the game's quit, a lost link): CleanupThread (host) or
   // SessionEndThread (joiner) close the link and the Game; the menu shows the Bluetooth screen again.
   public synchronized void leaveLobby() {
      // This is called from the back entry, the loop thread (lost link) and the match start
      // (server closing). Being synchronized and checking the link means only a call made while
      // linked acts.
      if (!Game.sync.linked()) {
         return;
      }
      Game.sync.server = null;
      Game.sync.scanner = null;
      Game.isHost = false;
      Game.gameType = 0;
      ignoreInput = false;
      savedSelection = -1;
      // Only a match uses up the stock; a lobby left before a match leaves it as it was.
      if (matchRunning) {
         saveBluetoothStock();
      }
      // buildMenu opens screen 4 before Shop and Profile are moved under it. The second
      // openScreen(4) lays out the screen again with them included.
      returnScreen = 4;
      buildMenu();
      setBluetoothMode(true);
      openScreen(4);
      // the menu is drawn from now on, so that the level is not drawn while the thread releases it
      GameHelper.frameCounter = 1;
      if (server != null) {
         new CleanupThread(this).start();
      } else {
         new SessionEndThread(this).start();
      }
   }

   // The Bluetooth screen (kind 4) has the BT shop and profile: the campaign's Shop (46) and Profile (56) entries move under
   // it while it is open (SettingsItem then uses GameScreen.bt* and btCoins). Campaign (1) and Bluetooth (4) come first.
   private void setBluetoothMode(boolean on) {
      bluetoothMode = on;
      int parent = 0;
      for (int i = 1; i < count; i++) {
         if (items[i].kind == (on ? 4 : 1)) {
            parent = i;
         } else if (items[i].kind == 46 || items[i].kind == 56) {
            items[i].parentIndex = parent;
         }
      }
   }

   // The Bluetooth maps (kind 28): /maps/bt/map<n>.map, the same for every game mode.
   public void loadMapNames() {
      mapNames = new String[] { "Arena", "Fortress" };
   }

   // The match starts (host: DelayedStartThread after reset(); joiner: run() saw the start packet). The host waits until
   // every player is dialled back, then sends the map and the settings; both load the map like a level (StopThread).
   public void startMapLoad(boolean host, boolean b) {
      NetLink link = Game.sync;
      if (host) {
         // Polls every 100 ms. A closing server ends the wait and the lobby instead of the match.
         while (!link.dialled && !server.closing) {
            try {
               Thread.sleep(100);
            } catch (InterruptedException e) {
            }
         }
         if (server.closing) {
            leaveLobby();
            return;
         }
         // The four settings bytes go in this order: bot count, bot skill, rules, match length.
         // The joiner reads them back in the same order below, so both sides must change together.
         link.startMatch("bt/map" + GameHelper.mapIndex + ".map",
               new byte[] { (byte) GameHelper.botCount, GameHelper.botSkill, GameHelper.rules, GameHelper.matchLength });
      } else {
         GameHelper.botCount = link.settings[0];
         GameHelper.botSkill = link.settings[1];
         GameHelper.rules = link.settings[2];
         GameHelper.matchLength = link.settings[3];
      }
      Game.mapPath = link.mapName;
      // gameType 0 means no Bluetooth match (leaveLobby resets it), so a mode is stored as mode +
      // 1.
      Game.gameType = GameHelper.mode + 1;
      matchRunning = true;
      ignoreInput = false;
      GameHelper.ignoreNotify = true;
      GameHelper.frameCounter = 3;
      startTransition(1, false);
   }

   // Options: the link's errors (codes 0-10: Strings extra 21 + code) and the hosts found (kind-21 entries of the join screen).
   public void onError(int code) {
      showMessage((byte) code);
   }

   public void report(int code) {
      showMessage((byte) code);
   }

   /**
    * A found host becomes a kind-21 entry of the join screen. count grows so that enter and move
    * see it, and layout is redone only while that screen is shown.
    */
   public void onDeviceFound(String name) {
      add(21, joinIndex, name);
      count = size;
      if (screenState == 5) {
         layout();
      }
   }

   // the search is over: the hosts it found stay on the join screen
   public void onDiscoveryFinished() {
   }

   public void showMessage(byte reason) {
      dialog.show(0, Strings.getExtra(21 + reason));
   }

   public void setRightButton(int id) {
      rightButton = id;
   }

   // The purchase entry (kind 39): the SMS is sent in its own thread; update() waits for its status.
   private void buyCoins() {
      if (screenMode != 0) {
         return;
      }
      // The price is taken when the purchase starts.
      lastPrice = getLevelPrice();
      screenMode = 1;
      // screenMode 1 blocks a second purchase while this one is pending and shows the spinner.
      sms = new SmsSender(SMS_NUMBER, SMS_TEXT + GameHelper.reversedTimestamp);
   }

   public void showRegistrationScreen() {
      setBluetoothMode(false);
      selectItem(smsIndex);
   }

   // The purchase is credited (DelayedStarter): back to the purchase screen, where the coins show.
   public void startSavedGame() {
      selectItem(smsIndex);
   }

   // Coins per SMS: GameHelper.maxEnergy ("lc" of the autosave, 200 in a new game); buyCoins keeps it as lastPrice.
   public int getLevelPrice() {
      return GameHelper.maxEnergy;
   }

   public int getCoins() {
      return bluetoothMode ? btCoins : GameHelper.scoreA;
   }

   public void addCoins(int coins) {
      if (bluetoothMode) {
         btCoins += coins;
      } else {
         GameHelper.scoreA += coins;
      }
   }

   public void playMenuMusic() {
      GameHelper.sounds.playMusic("/midi/music_menu.mid", 1);
   }

   // The name entry (VirtualKeyboard) is closed.
   public void onConfirm(boolean ok) {
      if (ok) {
         GameHelper.playerName = items[nameIndex].text;
         saveSettingsAsync();
      } else {
         // Cancelling restores the name that was stored.
         items[nameIndex].text = GameHelper.playerName;
      }
      selectItem(nameIndex);
   }

   public void onDialog(int id, boolean yes) {
      if (yes && id == 1) {
         // Dialog 1 is quit and dialog 2 is a new game; dialog 0 is a plain message.
         midlet.instance.quit();
      } else if (yes && id == 2) {
         new InitTask(this).start();
      }
   }

   // A text page (help/about; during a level Game.nextScreen or Game.portalTarget, both null): its right soft key calls returnToMenu.
   public void showScreen(TextPanel page, boolean a, boolean b, boolean c, int buttons) {
      if (page == null) {
         return;
      }
      page.buttons = buttons;
      page.show();
      panel = page;
      GameHelper.frameCounter = 1;
   }

   public void returnToMenu() {
      panel.hide();
      panel = null;
      // Reloading happens only when a level's Game exists; help and about from the menu just
      // close.
      if (GameHelper.currentState != null) {
         loadKind = -1;
         GameHelper.ignoreNotify = true;
         new GameLoadThread(this).start();
      }
   }

   // Starts a campaign level: InitThread creates the Game and calls startTransition.
   public void startLoading(int level, boolean newGame, boolean b) {
      pendingLevel = level;
      this.newGame = newGame;
      returnScreen = 2;
      GameHelper.ignoreNotify = true;
      GameHelper.loadingProgress = 1;
      GameHelper.frameCounter = 3;
      new InitThread(this).start();
   }

   // Loads the level (StopThread, in this thread; Game.loadLevel switches to scene 0), then runs it.
   public void startTransition(int progress, boolean b) {
      GameHelper.loadingProgress = progress;
      // run() is called directly rather than start(), so the level is fully loaded before
      // loadingProgress drops to 0 and the game loop is started.
      new StopThread(this).run();
      GameHelper.loadingProgress = 0;
      startGameThread(false);
   }

   // The loading (boot or level) is over: hide/showNotify count again (GameHelper.ignoreNotify).
   public void startGameThread(boolean music) {
      GameHelper.ignoreNotify = false;
      if (music) {
         playMenuMusic();
      }
      running = true;
      // running is set first, so a loop that was told to stop but has not yet left its while keeps
      // going and no second thread is created.
      if (loop == null || !loop.isAlive()) {
         loop = new Thread(this);
         loop.start();
      }
   }

   /**
    * The loop leaves after finishing its current frame.
    */
   public void stopGameThread() {
      running = false;
   }

   public void restartGame(boolean music) {
      GameHelper.frameCounter = 1;
      startGameThread(music);
   }

   public void run() {
      while (running) {
         long start = System.currentTimeMillis();
         // The menu is ticked only in scene 1, but the canvas is repainted in every scene.
         if (GameHelper.frameCounter == 1) {
            update();
         }
         // the Bluetooth link: the joiner's match starts with the host's start packet; a lost link ends lobby or match
         if (scanner != null && Game.sync.started && !matchRunning) {
            startMapLoad(false, false);
         } else if (Game.sync != null && Game.sync.lost()) {
            // Message 3 is shown to a joiner and message 6 to the host.
            showMessage((byte) (scanner != null ? 3 : 6));
            leaveLobby();
         }
         GameHelper.canvas.repaint();
         GameHelper.canvas.serviceRepaints();
         // Frames are 40 ms. An overrunning frame still sleeps 1 ms so the other threads get time.
         long rest = 40 - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(rest > 1 ? rest : 1);
         } catch (InterruptedException e) {
         }
      }
   }

   private void update() {
      ticks++;
      if (panel != null) {
         panel.updateScrollPosition();
         return;
      }
      SettingsItem[] list = items;
      // The loop stops at the first empty slot of the 120, so hosts appended by onDeviceFound are
      // updated without count being read.
      for (int i = 0; i < list.length && list[i] != null; i++) {
         list[i].update();
      }
      // Eases the camera a third of the way plus 2 px toward the target, so integer division
      // cannot stall short of it. With target 100 and camera 0 the step is (100 + 2) / 3 = 34.
      // With a gap of 1 the step is (1 + 2) / 3 = 1. With a gap of 0 the step is -2 / 3 = 0, so
      // the camera settles exactly on the target.
      cameraY += (targetCameraY - cameraY + (targetCameraY > cameraY ? 2 : -2)) / 3;
      if (screenState == 33) {
         VirtualKeyboard.animate();
      }
      // Status 0 means still sending and 2 means sent. Any other status ends the purchase with an
      // error, and screenMode 0 allows another one.
      if (sms != null && sms.status != 0) {
         if (sms.status == 2) {
            new DelayedStarter(this).start();
         } else {
            screenMode = 0;
            dialog.show(0, Strings.getExtra(17));
         }
         sms = null;
      }
      // the credited coins are shown for two seconds, then saved
      if (bonusTimer >= 0 && ++bonusTimer > 50) {
         bonusTimer = -1;
         saveAutosaveAsync();
      }
   }

   public void draw(Graphics g) {
      if (panel != null) {
         panel.paint(g);
         return;
      }
      int w = GameHelper.screenWidth;
      int h = GameHelper.screenHeight;
      g.setColor(0);
      g.fillRect(0, 0, w, h);
      SettingsItem[] list = items;
      if (selectedItem >= 0) {
         for (int i = 0; i < list.length && list[i] != null; i++) {
            list[i].draw(g, 0, cameraY);
         }
         if (screenState == 33) {
            VirtualKeyboard.paint(g);
         } else {
            GameHelper.font.drawText(g, list[selectedItem].getDescription(), w / 2, 4, w - 8, 2);
         }
      } else {
         // result screens 70/71 (SessionEndThread)
         GameHelper.font.drawText(g, Strings.getExtra(19 + screenState - 70), w / 2, h / 3, w - 8, 2);
      }
      // The coin line appears on the register, shop and profile screens, and during the bonus
      // display.
      if (screenState == 41 || screenState == 46 || screenState == 56 || bonusTimer >= 0) {
         String coins = getCoins() + "^41~";
         if (bonusTimer >= 0) {
            coins = coins + " +" + bonusPoints;
         }
         GameHelper.font.drawText(g, coins, w / 2, h - buttonSprites.frameHeight - GameHelper.font.getLineHeight() - 4, -1, 2);
      }
      BluetoothServer server = this.server;
      // server is read once, so the check and the drawing use the same object.
      if (screenState == 26 && server != null) {
         // the host's lobby: the players so far (the host and those who joined)
         GameHelper.font.drawText(g, Strings.get(48) + ": " + (server.getCount() + 1), w / 2,
               h - buttonSprites.frameHeight - GameHelper.font.getLineHeight() - 4, -1, 2);
      }
      if (screenMode == 1) {
         // 12 frames, one per 40 ms tick: one turn every 480 ms.
         spriteSpinner.frame = ticks % 12;
         spriteSpinner.setPosition(w - spriteSpinner.frameWidth - 12, 12);
         spriteSpinner.paint(g);
      }
      if (selectedItem >= 0) {
         buttonSprites.frame = 0;
         buttonSprites.setPosition(1, h - 1 - buttonSprites.frameHeight);
         buttonSprites.paint(g);
         buttonSprites.frame = 1;
         // Transform 2 draws the right button from the left one's frame. It is reset afterwards so
         // that later paints of the sheet are drawn plain.
         buttonSprites.transform = 2;
         buttonSprites.setPosition(w - 1 - buttonSprites.frameWidth, h - 1 - buttonSprites.frameHeight);
         buttonSprites.paint(g);
         buttonSprites.transform = 0;
      } else {
         iconSprite.frame = rightButton;
         iconSprite.setPosition(w - 1 - iconSprite.frameWidth, h - 1 - iconSprite.frameHeight);
         iconSprite.paint(g);
      }
      dialog.draw(g);
   }

   public void onKeyPressed(int key) {
      // Set while the host dials players back (kind 23), and cleared by startMapLoad or
      // leaveLobby.
      if (ignoreInput) {
         return;
      }
      if (panel != null) {
         panel.keyPressed(key);
         return;
      }
      // An open dialog takes the keys before the name entry and the menu do.
      if (dialog.visible) {
         dialog.pressSoftKey(key);
         return;
      }
      if (screenState == 33) {
         VirtualKeyboard.handleKey(key);
         return;
      }
      boolean left = key == GameHelper.keyLeftSoft || key == GameHelper.keyAltLeft;
      boolean right = key == GameHelper.keyRightSoft || key == GameHelper.keyAltRight;
      // A soft key never also counts as a game action.
      int action = left || right ? 0 : GameCanvas.instance.getGameAction(key);
      if (selectedItem < 0) {
         // On the result screens (no selection), any of these keys returns to returnScreen.
         if (right || left || action == Canvas.FIRE || key == GameHelper.keyNum5) {
            openScreen(returnScreen);
         }
         return;
      }
      SettingsItem it = items[selectedItem];
      if (right) {
         goBack();
      } else if (left || action == Canvas.FIRE || key == GameHelper.keyNum5) {
         activateSelected();
      } else if (action == Canvas.UP || key == GameHelper.keyNum2) {
         move(-1);
      } else if (action == Canvas.DOWN || key == GameHelper.keyNum8) {
         move(1);
      } else if ((action == Canvas.LEFT || key == GameHelper.keyNum4) && it.isAdjustable()) {
         it.adjustValue(-1, false);
      } else if ((action == Canvas.RIGHT || key == GameHelper.keyNum6) && it.isAdjustable()) {
         it.adjustValue(1, false);
      }
   }

   public void onKeyReleased(int key) {
      if (panel != null) {
         panel.keyReleased(key);
      }
   }
}
