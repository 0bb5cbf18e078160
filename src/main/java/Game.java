/*
 * Keeps the state of a running level in static fields: the tile grid and its walkable copy, one
 * Vector per kind of entity, the camera and the two CTF flags. The one instance (current) owns the
 * dialog and the held movement key. loadLevel reads the map through SoundEffects.loadMap, derives
 * walkability, places the hero and gives it the menu's loadout. tick advances each list once per
 * frame and drops finished entries, while draw paints them back to front under a shaking camera.
 * Keys move or act for the hero, and the pause, quit, win and death questions return through
 * Dialog to onDialog, which leaves the level or loads another.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The running level:
// map, entity lists, camera, input, HUD and the way out of a level.
public final class Game {
   /**
    * Set by the constructor to the newest instance; Dialog sends its answers here.
    */
   public static Game current;
   public static String mapPath;
   public static TextPanel nextScreen;
   public static TextPanel portalTarget;
   public static boolean finished;
   public static int state;
   public static int gameType;
   public static boolean isHost;
   public static boolean online;
   public static boolean recording;
   public static boolean chargeGold;
   public static NetLink sync;
   public static NetLink recorder;
   public static NetLink match;
   /**
    * While set, tick returns at once; ask and leave set it, while onDialog and reset clear it.
    */
   private static boolean paused;

   public static DeviceInfo[][] tiles;
   public static byte mapWidth;
   public static byte mapHeight;
   public static byte[][] walkable;
   public static byte mapStyle;
   public static boolean keepBuildings;
   public static boolean reducedPickups;
   public static boolean spawnEnabled;
   public static boolean instantSpawn;
   public static long gameTime;

   /**
    * Created by reset and set to null by release; tick and draw do nothing while units is null.
    */
   public static Vector units, creatures, buildings, triggers, markers, spellList, effects, particles, emitters, spawners, pickups, packets;
   public static int packetCount;
   public static int pickupCount;
   public static Unit hero;
   public static Unit selectedUnit;
   public static Building leftBuilding;
   public static Building rightBuilding;

   /**
    * Camera and focus are pixel positions of the screen's top left corner; tick eases camera
    * toward focus.
    */
   public static int cameraX, cameraY, focusX, focusY, transitionTimer;
   private static int shakeX, shakeY;

   public static int[] buttonX = new int[4];
   public static int[] buttonY = new int[4];
   public static int rectX, rectY, rectW, rectH;
   public static MessageLog log;

   public static SpriteSheet tileset, pushableSprite, fragileSprite, turretSprite, rocketSprite, rocketAltSprite, bonusSprite, npcSprite,
         portalSprite, npcAnimSprite, rocketSparksSprite, rocketAltOverlay, rocketBaseSprite, rocketAltBaseSprite, debrisSprite,
         blastMarkSprite, splashMarkSprite, effectImage, markerSprite, markerImage, particleImage, shadow, lootSprite, bouncerSprite,
         arrowSprite, crossbowSprite, typeFourSprite, typeFiveSprite, flagSprite, typeSevenSprite, typeEightSprite, typeNineSprite,
         typeTenSprite, typeElevenSprite, magicSprite, typeThirteenSprite, typeFourteenSprite, typeFifteenSprite, piercingSprite,
         spellSheet, overlaySheet, hitSheet, shieldSheet, chainSheet, chainOverlay, ringSheet, fireSheet, iceSheet,
         firstKindSheet, secondKindSheet, thirdKindSheet, labelSheet, coinSprite, coinAnimSprite;
   public static Image chainImage;

   public Dialog dialog = new Dialog();
   public BluetoothServer server;
   public BluetoothScanner scanner;
   /**
    * The movement direction whose key is held down, or -1; tick repeats a step in it every frame.
    */
   private int heldDir = -1;

   public Game() {
      current = this;
      // All three names point at one NetLink, so calls through any of them reach the same link.
      sync = recorder = match = new NetLink();
      log = new MessageLog();
      // touch zones of the keys 0 and 9 (right, bottom up) and * and # (left)
      int w = GameHelper.screenWidth / 2;
      // On a 176x208 screen, w is 88 and h is 34, giving zones at x 88 and 0, with tops at y 174
      // and 140.
      int h = GameHelper.screenHeight / 6;
      buttonX = new int[]{w, w, 0, 0};
      buttonY = new int[]{GameHelper.screenHeight - h, GameHelper.screenHeight - 2 * h, GameHelper.screenHeight - h, GameHelper.screenHeight - 2 * h};
   }

   public static boolean isCampaign() {
      // This and isLocalGame both hold exactly when gameType is 0; isFreePlay is the opposite.
      return gameType == 0;
   }

   public static boolean isLocalGame() {
      return gameType == 0;
   }

   public static boolean isFreePlay() {
      return !isCampaign();
   }

   public static boolean isPaused() {
      return paused;
   }

   // a resource group the map needs (SoundEffects.loadMap, before it creates the objects): the sheets of its actors and of the
   // spawner hatch, each loaded once (the loader calls this for every object of a group); units and decorations load their own
   public static void registerType(int group) {
      // Group 2 puts one sheet under five names, and group 3 loads two sheets; groups other than
      // 0, 2, 3, 4 and 18 load nothing.
      if (group == 0 && fragileSprite == null) {
         fragileSprite = GameHelper.loadSprite("game/block.png", 50, 50);
      } else if (group == 2 && rocketSprite == null) {
         rocketSprite = rocketAltSprite = rocketAltOverlay = rocketBaseSprite = rocketAltBaseSprite = GameHelper.loadSprite("game/tall.png", 60, 150);
      } else if (group == 3 && npcSprite == null) {
         npcSprite = GameHelper.loadSprite("game/tall.png", 60, 150);
         npcAnimSprite = GameHelper.loadSprite("game/item.png", 20, 20);
      } else if (group == 4 && portalSprite == null) {
         portalSprite = GameHelper.loadSprite("game/block.png", 50, 50);
      } else if (group == 18 && markerImage == null) {
         markerImage = GameHelper.loadSprite("game/item.png", 20, 20);
      }
   }

   public static void setTileset(byte n) {
      // The tileset image is picked by number n; draw skips tiles whose frame is 0 or less.
      tileset = GameHelper.loadSprite("game/tiles" + n + ".png", 30, 30);
   }

   // empties the level for a map of mapWidth x mapHeight (StopThread and the map loader, both with true, true)
   public void reset(boolean a, boolean b) {
      tiles = new DeviceInfo[mapWidth][mapHeight];
      for (int x = 0; x < mapWidth; x++) {
         for (int y = 0; y < mapHeight; y++) {
            // Every tile gets its own DeviceInfo, bound to this game.
            tiles[x][y] = new DeviceInfo(this);
         }
      }
      walkable = new byte[mapWidth][mapHeight];
      Unit.zoneMap = new byte[mapWidth][mapHeight];
      // Sized to the new map here, because each creature marks its tile in it when created.
      Creature.occupied = new boolean[mapWidth][mapHeight];
      Building.typeGrid = null;
      // Grids derived from the old map are dropped, so none of a different size survives into the
      // new one.
      BotController.base1Distances = BotController.base0Distances = null;
      units = new Vector();
      creatures = new Vector();
      buildings = new Vector();
      triggers = new Vector();
      markers = new Vector();
      spellList = new Vector();
      effects = new Vector();
      particles = new Vector();
      emitters = new Vector();
      spawners = new Vector();
      pickups = new Vector();
      packets = new Vector();
      packetCount = pickupCount = 0;
      gameTime = 0;
      hero = selectedUnit = null;
      leftBuilding = rightBuilding = null;
      paused = false;
      // Both the host and a gameType 0 game count as online; loadLevel passes the opposite to the
      // map loader.
      online = isHost || isLocalGame();
   }

   // the sprite sheets of the world objects (several names share one sheet), loaded with the first level
   public static void loadSheets() {
      // spellSheet is assigned near the end, so once it is set the sheets are kept across levels;
      // release does not clear them.
      if (spellSheet != null) {
         return;
      }
      SpriteSheet block = GameHelper.loadSprite("game/block.png", 50, 50);
      SpriteSheet item = GameHelper.loadSprite("game/item.png", 20, 20);
      SpriteSheet mark = GameHelper.loadSprite("game/mark.png", 30, 30);
      SpriteSheet fx = GameHelper.loadSprite("game/fx.png", 30, 30);
      pushableSprite = turretSprite = bonusSprite = block;
      coinSprite = GameHelper.loadSprite("game/tall.png", 60, 150);
      // These names all share one SpriteSheet object, so setting frame or position through one
      // name changes it for all the others.
      debrisSprite = effectImage = particleImage = shadow = lootSprite = bouncerSprite = arrowSprite
            = crossbowSprite = typeFourSprite = typeFiveSprite = flagSprite = typeSevenSprite = typeEightSprite = typeNineSprite
            = typeTenSprite = typeElevenSprite = magicSprite = typeThirteenSprite = typeFourteenSprite = typeFifteenSprite = piercingSprite
            = coinAnimSprite = item;
      blastMarkSprite = splashMarkSprite = markerSprite = firstKindSheet = secondKindSheet = thirdKindSheet = mark;
      labelSheet = fx;
      spellSheet = overlaySheet = hitSheet = shieldSheet = chainSheet = chainOverlay = ringSheet = fireSheet = iceSheet = fx;
      // If the chain image fails to load, the error is swallowed and chainImage keeps its previous
      // value.
      try {
         chainImage = Image.createImage("/game/chain.png");
      } catch (Exception e) {
      }
   }

   public void loadLevel(byte music, String path) {
      loadSheets();
      // The map loader fills tiles, the entity lists and packets, all of which the steps below
      // read.
      SoundEffects.loadMap("/maps/" + path, !online);
      // Walkability depends on the loaded tiles and anchors, so it is computed only after the map
      // is in.
      refreshTiles();
      // In mode 2 outside the campaign, the two flags are type-6 Buildings at the bases; owner 1
      // marks the team-1 flag.
      if (GameHelper.mode == 2 && !isCampaign()) {
         BotController.initDistanceMaps();
         rightBuilding = new Building((byte) 6, BotController.base0X, BotController.base0Y, false);
         leftBuilding = new Building((byte) 6, BotController.base1X, BotController.base1Y, false);
         leftBuilding.owner = 1;
      }
      // Each type-9 packet with payload 0 creates a hero, and the last one wins. The map must hold
      // at least one, because the lines below use hero without a null check.
      for (int i = 0; i < packets.size(); i++) {
         Packet p = (Packet) packets.elementAt(i);
         if (p.type == 9 && p.payload[0] == 0) {
            hero = new Unit((byte) 0, (byte) 0);
            hero.place(p.tileX, p.tileY, true);
         }
      }
      sync.startLevel();
      // this device's hero (in a match, the one NetLink gave it) has the loadout of the menu's campaign or Bluetooth shop,
      // inventory and skills: it uses up (and picks up) the saved stock itself; skills 0 and 1 add health and speed
      boolean match = !isCampaign();
      hero.ammo = match ? GameScreen.btWeaponCounts : GameHelper.weaponCounts;
      hero.counts = match ? GameScreen.btItemCounts : GameHelper.itemCounts;
      hero.skills = match ? GameScreen.btSkillLevels : GameHelper.skillLevels;
      hero.primaryAction = GameHelper.equippedWeapon;
      // Items are numbered after the 14 weapons, so item 2 becomes action 16; a negative item
      // means no action.
      hero.secondaryAction = GameHelper.equippedItem < 0 ? -1 : GameHelper.equippedItem + 14;
      // Max health grows by 25 for each level of skillFor(20), and health starts full: level 2
      // adds 50.
      hero.health = hero.maxHealth += 25 * hero.skillFor(20);
      // Speed grows by 5 for each level of skillFor(21).
      hero.speed += 5 * hero.skillFor(21);
      focusOn(hero, true);
      // Zeroing the counter makes Dialog route answers to this game.
      GameHelper.frameCounter = 0;
      GameHelper.playMusic(music);
   }

   public static void refreshTiles() {
      for (int x = 0; x < mapWidth; x++) {
         for (int y = 0; y < mapHeight; y++) {
            // A tile is walkable (1) only when it has a frame, no wall and no anchored actor.
            walkable[x][y] = (byte) (tiles[x][y].frame > 0 && tiles[x][y].wall == 0 && tiles[x][y].anchor == null ? 1 : 0);
         }
      }
   }

   // the decoration of the given type on a tile
   public static Sprite findObjectAt(int x, int y, int type) {
      // Only pickups are searched; the first match is returned, or null if there is none.
      for (int i = 0; i < pickups.size(); i++) {
         Pickup p = (Pickup) pickups.elementAt(i);
         if (p.type == type && p.tileX == x && p.tileY == y) {
            return p;
         }
      }
      return null;
   }

   public static void focusOn(Sprite s, boolean snap) {
      // The sprite is cast to Unit, so it must be a Unit or null. With snap, the camera jumps
      // straight to focus instead of easing toward it.
      selectedUnit = (Unit) s;
      if (snap && s != null) {
         follow(s);
         cameraX = focusX;
         cameraY = focusY;
      }
   }

   // the camera target: the sprite in the middle of the screen, kept inside the map
   private static void follow(Sprite s) {
      // posX is in tenths of a pixel. A sprite at posX 3000 on a 176 px screen over a 1200 px map
      // gives min(300-88, 1024) = 212. When the map is narrower than the screen, the result is
      // clamped to 0.
      focusX = Math.max(0, Math.min(s.posX / 10 - GameHelper.screenWidth / 2, mapWidth * 30 - GameHelper.screenWidth));
      focusY = Math.max(0, Math.min(s.posY / 10 - GameHelper.screenHeight / 2, mapHeight * 30 - GameHelper.screenHeight));
   }

   public static void shakeScreen(int x, int y) {
      // A new shake never shortens a pending one; tick lowers each axis by 1 per frame.
      shakeX = Math.max(shakeX, x);
      shakeY = Math.max(shakeY, y);
   }

   // CTF: the flag of team 1 is leftBuilding (base = map object 5), the flag of team 0 rightBuilding (base = map object 4)
   static Building flagOf(byte team) {
      return team == 1 ? leftBuilding : rightBuilding;
   }

   public static boolean isFlagHome(byte team) {
      Building f = flagOf(team);
      // A flag is home when nobody carries it (target is null) and it sits on its team's base
      // tile.
      return f.target == null && f.tileX == (team == 1 ? BotController.base1X : BotController.base0X)
            && f.tileY == (team == 1 ? BotController.base1Y : BotController.base0Y);
   }

   public static boolean isSideActive(byte side) {
      return !isFlagHome(side);
   }

   public static byte carriedFlag(Unit u) {
      // Returns the team whose flag u carries, or -1. Both flags must exist.
      return (byte) (leftBuilding.target == u ? 1 : rightBuilding.target == u ? 0 : -1);
   }

   public static void returnFlag(byte team) {
      Building f = flagOf(team);
      f.target = null;
      // The carrier is dropped first, then the flag moves back to its base tile.
      f.moveToTile(team == 1 ? BotController.base1X : BotController.base0X, team == 1 ? BotController.base1Y : BotController.base0Y);
   }

   public void tick() {
      if (units == null || paused) {
         return;
      }
      gameTime++;
      // The link is updated before the hero and the entities move in this frame.
      sync.update();
      if (heldDir >= 0 && !GameHelper.cameraOnTarget && hero != null && !hero.dead) {
         step(heldDir);
      }
      for (int i = 0; i < triggers.size(); i++) {
         MapTrigger t = (MapTrigger) triggers.elementAt(i);
         t.update();
         // A trigger fires when its timer runs from 1 down to 0 while it is waiting; a timer at 0
         // stays idle.
         if (t.timer > 0 && --t.timer == 0 && t.waiting) {
            t.trigger(t.pendingTarget);
         }
      }
      for (int i = 0; i < spawners.size(); i++) {
         ((UnitSpawner) spawners.elementAt(i)).spawn();
      }
      // The list is walked backward so that removeElementAt never skips an entry; entries added
      // during this pass lie beyond the start index and wait until the next tick.
      for (int i = units.size() - 1; i >= 0; i--) {
         Unit u = (Unit) units.elementAt(i);
         u.update();
         if (u.removed) {
            units.removeElementAt(i);
         }
      }
      for (int i = creatures.size() - 1; i >= 0; i--) {
         Creature c = (Creature) creatures.elementAt(i);
         c.update();
         if (c.removed) {
            creatures.removeElementAt(i);
         }
      }
      for (int i = buildings.size() - 1; i >= 0; i--) {
         Building b = (Building) buildings.elementAt(i);
         b.update();
         if (b.destroyed) {
            buildings.removeElementAt(i);
         }
      }
      for (int i = spellList.size() - 1; i >= 0; i--) {
         SpellEffect s = (SpellEffect) spellList.elementAt(i);
         s.update();
         if (s.finished) {
            spellList.removeElementAt(i);
         }
      }
      for (int i = effects.size() - 1; i >= 0; i--) {
         SpriteEffect e = (SpriteEffect) effects.elementAt(i);
         e.update();
         if (e.finished) {
            effects.removeElementAt(i);
         }
      }
      for (int i = particles.size() - 1; i >= 0; i--) {
         Effect e = (Effect) particles.elementAt(i);
         e.update();
         if (e.finished) {
            particles.removeElementAt(i);
         }
      }
      for (int i = emitters.size() - 1; i >= 0; i--) {
         Spawner s = (Spawner) emitters.elementAt(i);
         s.update();
         if (s.expired) {
            emitters.removeElementAt(i);
         }
      }
      // Markers are not updated here, only removed once marked.
      for (int i = markers.size() - 1; i >= 0; i--) {
         if (((MapMarker) markers.elementAt(i)).marked) {
            markers.removeElementAt(i);
         }
      }
      // Anchored actors live in the tile grid rather than a list, so they are updated by scanning
      // every tile.
      for (int x = 0; x < mapWidth; x++) {
         for (int y = 0; y < mapHeight; y++) {
            if (tiles[x][y].anchor != null) {
               tiles[x][y].anchor.update();
            }
         }
      }
      // Runs only when the flags exist. Each flag updates, then the first unit found on its tile
      // by unitsAt gets applyEffect.
      for (byte team = 0; leftBuilding != null && team < 2; team++) {
         Building f = flagOf(team);
         f.update();
         Unit[] room = Unit.unitsAt(f.tileX, f.tileY, 1, null);
         if (room != null && room.length > 0) {
            f.applyEffect(room[0]);
         }
      }
      if (selectedUnit != null) {
         follow(selectedUnit);
      }
      // The camera moves a third of the remaining gap each tick: with focus 300 it goes 0, 100,
      // 166, 210, 240, and it stops once it is within 2 px, since the integer third is then 0.
      cameraX += (focusX - cameraX) / 3;
      cameraY += (focusY - cameraY) / 3;
      if (shakeX > 0) {
         shakeX--;
      }
      if (shakeY > 0) {
         shakeY--;
      }
      if (transitionTimer > 0) {
         transitionTimer--;
      }
      if (log.top < 1) {
         log.top++;
      }
      // Only the newest message ages; after more than 100 ticks it is removed.
      if (log.messages.size() > 0 && ++((Tag) log.messages.lastElement()).count > 100) {
         log.messages.removeElementAt(log.messages.size() - 1);
      }
      // Checking state 0 and setting it to 2 means the death question is asked only once.
      if (isCampaign() && hero != null && hero.dead && state == 0) {
         state = 2;
         finished = true;
         ask(3, "You are dead. Try again?");
      }
   }

   public void draw(Graphics g) {
      if (units == null) {
         return;
      }
      // The shake offset flips sign every tick and is added to the camera only for the world
      // layers; it is taken back off before the HUD is drawn.
      int sx = gameTime % 2 == 0 ? shakeX : -shakeX;
      int sy = gameTime % 2 == 0 ? shakeY : -shakeY;
      cameraX += sx;
      cameraY += sy;
      g.setColor(0);
      g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
      // Drawing covers one extra tile left and above, three to the right and six below. With
      // cameraX 100 on a 176 px screen, columns run from 2 up to but not including 12.
      int x0 = Math.max(0, cameraX / 30 - 1);
      int x1 = Math.min(mapWidth, (cameraX + GameHelper.screenWidth) / 30 + 3);
      int y0 = Math.max(0, cameraY / 30 - 1);
      int y1 = Math.min(mapHeight, (cameraY + GameHelper.screenHeight) / 30 + 6);
      // Paint order sets the layering: tiles, markers, spawners, pickups, buildings, anchors,
      // units, creatures, flags, particles, spells, then effects on top.
      for (int y = y0; y < y1; y++) {
         for (int x = x0; x < x1; x++) {
            if (tiles[x][y].frame > 0) {
               tileset.frame = tiles[x][y].frame;
               tileset.setPosition(x * 30 - cameraX, y * 30 - cameraY);
               tileset.paint(g);
            }
         }
      }
      for (int i = 0; i < markers.size(); i++) {
         MapMarker m = (MapMarker) markers.elementAt(i);
         m.image.frame = m.kind;
         m.image.setPosition(m.x - m.image.frameWidth / 2 - cameraX, m.y - m.image.frameHeight / 2 - cameraY);
         m.image.paint(g);
      }
      for (int i = 0; i < spawners.size(); i++) {
         UnitSpawner s = (UnitSpawner) spawners.elementAt(i);
         if (s.animator != null) {
            s.animator.draw(g, s.tileX * 30 + 15 - cameraX, s.tileY * 30 + 15 - cameraY);
         }
      }
      for (int i = 0; i < pickups.size(); i++) {
         ((Pickup) pickups.elementAt(i)).draw(g);
      }
      for (int i = 0; i < buildings.size(); i++) {
         ((Building) buildings.elementAt(i)).draw(g);
      }
      for (int y = y0; y < y1; y++) {
         for (int x = x0; x < x1; x++) {
            Actor a = tiles[x][y].anchor;
            if (a != null) {
               // Rocket actors get an extra Actor.drawFor pass before their own draw.
               if (a.rocket) {
                  Actor.drawFor(g, a);
               }
               a.draw(g);
            }
         }
      }
      for (int i = 0; i < units.size(); i++) {
         ((Unit) units.elementAt(i)).draw(g);
      }
      for (int i = 0; i < creatures.size(); i++) {
         ((Creature) creatures.elementAt(i)).draw(g);
      }
      if (leftBuilding != null) {
         leftBuilding.draw(g);
         rightBuilding.draw(g);
      }
      for (int i = 0; i < particles.size(); i++) {
         ((Effect) particles.elementAt(i)).draw(g);
      }
      for (int i = 0; i < spellList.size(); i++) {
         ((SpellEffect) spellList.elementAt(i)).paint(g);
      }
      for (int i = 0; i < effects.size(); i++) {
         ((SpriteEffect) effects.elementAt(i)).render(g);
      }
      cameraX -= sx;
      cameraY -= sy;
      if (hero != null) {
         // The HUD shows health and, when a weapon is chosen, its icon and its ammo.
         GameHelper.font.drawText(g, "HP " + hero.health + (hero.primaryAction < 0 ? "" : "  " + Creature.typeCode(hero.primaryAction)
               + hero.ammo[hero.primaryAction]), 2, 2, -1, 0);
      }
      log.paint(g);
      Dialog.drawButtons(g);
      dialog.draw(g);
   }

   // direction of a movement key: 0 down, 1 left, 2 up, 3 right, -1 none
   private static int directionOf(int key) {
      // Both the number keys and the device's game actions map to the four directions.
      int action = GameCanvas.instance.getGameAction(key);
      if (key == GameHelper.keyNum8 || action == Canvas.DOWN) {
         return 0;
      }
      if (key == GameHelper.keyNum4 || action == Canvas.LEFT) {
         return 1;
      }
      if (key == GameHelper.keyNum2 || action == Canvas.UP) {
         return 2;
      }
      if (key == GameHelper.keyNum6 || action == Canvas.RIGHT) {
         return 3;
      }
      return -1;
   }

   public void onKeyPressed(int key) {
      // While the dialog is up, every key goes to it.
      if (dialog.visible) {
         dialog.pressSoftKey(key);
         return;
      }
      if (key == GameHelper.keyLeftSoft) {
         pause();
         return;
      }
      if (key == GameHelper.keyRightSoft) {
         ask(1, "Quit to the menu?");
         return;
      }
      // Movement and actions are ignored while the camera is locked on its target or the hero is
      // missing or dead.
      if (GameHelper.cameraOnTarget || hero == null || hero.dead) {
         return;
      }
      int dir = directionOf(key);
      if (dir >= 0) {
         // The direction is remembered so that tick repeats the step until the key is released.
         heldDir = dir;
         step(dir);
      } else if (key == GameHelper.keyNum5 || GameCanvas.instance.getGameAction(key) == Canvas.FIRE) {
         // Uses the tile the hero faces; an NPC, portal or coin there is used instead of the
         // weapon.
         byte x = BotController.stepX(hero.facing, hero.tileX);
         byte y = BotController.stepY(hero.facing, hero.tileY);
         Actor a = Sprite.isInMap(x, y) ? tiles[x][y].anchor : null;
         if (a != null && (a.npc || a.portal || a.coin)) {
            a.interact(hero, false, false);
            // Walking into a portal ends the level in state 1 and asks whether to go on, showing
            // the item count.
            if (a.portal) {
               state = 1;
               finished = true;
               ask(2, "Level complete! Items: " + pickupCount + "/" + packetCount + ". Next level?");
            }
         } else {
            hero.useAction((byte) hero.primaryAction, true, hero.tileX, hero.tileY, null);
         }
      } else if (key == GameHelper.keyNum0) {
         hero.useAction((byte) hero.secondaryAction, true, hero.tileX, hero.tileY, null);
      } else if (key == Canvas.KEY_NUM9) {
         // next weapon with ammo
         for (int i = 1; i <= 14; i++) {
            if (hero.ammo[(hero.primaryAction + i) % 14] != 0) {
               hero.primaryAction = (hero.primaryAction + i) % 14;
               break;
            }
         }
      }
   }

   private static void step(int dir) {
      // Only steps that succeed are recorded, and only while recording is on.
      if (hero.tryStep((byte) dir, false) && recording) {
         recorder.record(hero.id, hero.tileX, hero.tileY, (byte) dir, false);
      }
   }

   public void onKeyReleased(int key) {
      // Releasing a key other than the held direction keeps the hero moving.
      if (directionOf(key) == heldDir) {
         heldDir = -1;
      }
   }

   private void ask(int id, String text) {
      // Pausing and dropping the held key stop the hero while the question is open.
      paused = true;
      heldDir = -1;
      dialog.show(id, text);
   }

   // called by Dialog: 0 pause, 1 quit, 2 level won, 3 hero dead
   public void onDialog(int id, boolean yes) {
      // Any answer unpauses the game, so the pause question (0) and a no to quitting just resume
      // play.
      paused = false;
      if (id == 1 && yes) {
         leave(-1);
      } else if (id == 2) {
         // Winning raises levelsCompleted to the next level if it is lower. Yes loads the next
         // level when its map exists; otherwise -1 is passed. With activeLevel 4 and a map 5, next
         // is 5.
         int next = GameHelper.activeLevel + 1;
         if (GameHelper.levelsCompleted < next) {
            GameHelper.levelsCompleted = (byte) next;
         }
         GameHelper.currentLevel = (byte) (GameHelper.mapExists(next) ? next : GameHelper.activeLevel);
         GameScreen.saveAutosaveAsync();
         leave(yes && GameHelper.mapExists(next) ? next : -1);
      } else if (id == 3) {
         // After death, yes reloads the same level and no passes -1.
         leave(yes ? GameHelper.activeLevel : -1);
      }
   }

   private static void leave(int loadKind) {
      // Paused is set so that tick stops while the level is being left; in the campaign, the
      // screen's load thread takes over with loadKind.
      paused = true;
      if (!isCampaign()) {
         // a Bluetooth match: GameScreen closes the link (CleanupThread / SessionEndThread) and returns to its menu
         GameHelper.screen.leaveLobby();
         return;
      }
      GameHelper.screen.loadKind = loadKind;
      new GameLoadThread(GameHelper.screen).start();
   }

   public void pause() {
      if (!dialog.visible) {
         ask(0, "Paused");
      }
   }

   // the pause dialog stays up until the player answers it
   public void resume(boolean a, boolean b) {
   }

   public synchronized void release() {
      // After this, tick and draw return early because units is null; the sprite sheets are kept.
      tiles = null;
      walkable = null;
      units = creatures = buildings = triggers = markers = spellList = effects = particles = emitters = spawners = pickups = packets = null;
      hero = selectedUnit = null;
      leftBuilding = rightBuilding = null;
   }

   public void shutdown() {
      release();
   }
}
