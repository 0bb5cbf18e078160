/*
 * The game side of the Bluetooth link. One object is Game.sync, Game.recorder and
 * Game.match, and it is the StatusSink given to BluetoothServer / BluetoothScanner (and so to their channels).
 * Without a link (server and scanner null) every method does nothing, except flagEvent, which always applies the event.
 *
 * Game packets (payload[0]; PacketChannel keeps 1, 14, 15 and 101-111 for itself and passes 1, 14, 15, 101 here):
 *   15 {15, unit, x, y}                 host -> joiner: put a unit on its tile (sync, answer to 14)
 *   20 {20, unit, x, y, dir, quick}     host -> all: a unit stepped (record); joiner -> host: its hero stepped
 *   21 {21, unit, weapon, x, y}         host -> all: a unit used a weapon; joiner -> host: its hero did
 *   22 {22, x, y, hi, lo}               host -> all: Actor health on a tile (sendState)
 *   23 {23, unit, hi, lo}               host -> all: unit health
 *   24 {24, team, event, unit, x, y, reason}  host -> all: CTF flag event
 *   25 {25, unit, kind, team, x, y}     host -> all: a unit a spawner made (or where it is, in a sync): the joiner creates it
 *                                       with the host's id; the joiner runs no spawners of its own
 * The host is authoritative: it applies what a joiner sends and passes it on to every joiner.
 */
public final class NetLink implements StatusSink {
   /**
    * Game packet types. They share payload[0] with the types PacketChannel keeps for itself (1,
    * 14, 15, 101-111); PLACE is 15, which the channel passes on here.
    */
   static final byte PLACE = 15, MOVE = 20, ACTION = 21, STATE = 22, HEALTH = 23, FLAG = 24, SPAWN = 25;

   public BluetoothServer server;
   public BluetoothScanner scanner;
   public byte playerId = 1;
   public int players = 1;
   public String mapName;
   public byte[] settings;
   public boolean started;
   public boolean loading;
   public boolean dialled;
   public int event = -1;
   public Unit[] units;
   private int[] health;

   public final boolean linked() {
      return this.server != null || this.scanner != null;
   }

   private boolean joined() {
      return this.scanner != null && this.scanner.connection != null;
   }

   // host, after writeIntFlag(1, true): the type-1 start packet to every joiner (player ids 2..)
   public final void startMatch(String map, byte[] settings) {
      // The host counts itself as player 1, so joiners get ids 2 and up. With two joiners, players
      // is 3.
      this.players = this.server.getCount() + 1;
      this.playerId = 1;
      this.mapName = map;
      this.settings = settings;
      this.loading = this.started = true;
      this.server.sendMessage(map, this.players, settings, GameHelper.mode, false, true);
   }

   // Game.loadLevel, at its end: the other players' units, this device's hero, then a state sync
   public final void startLevel() {
      this.loading = false;
      Game.recording = linked();
      if (!Game.recording) {
         return;
      }

      // MIN_VALUE matches no real health, so update() sends every unit's health once after a level
      // starts.
      this.health = new int[256];
      for (int i = 0; i < 256; i++) {
         this.health[i] = Integer.MIN_VALUE;
      }

      // Indexed by player id 1..players; index 0 stays empty.
      this.units = new Unit[this.players + 1];
      this.units[1] = Game.hero;
      for (int p = 2; p <= this.players; p++) {
         // every player a team of his own, or two teams (0 and 1) in team and CTF games; the host's hero is team 0
         this.units[p] = new Unit((byte) 0, (byte) (GameHelper.mode == 0 ? p - 1 : (p - 1) % 2));
         // Player p takes start slot p-1, so player 2 is on slot 1.
         place(this.units[p], p - 1);
      }
      // Runs after the array is filled. On a joiner, the hero loadLevel made becomes the host's
      // unit (units[1]), and this device plays units[playerId].
      Game.hero = Game.selectedUnit = this.units[this.playerId];
      // the other players' units only mirror what their devices send, and those devices keep the stock: none runs out here
      for (int p = 1; p <= this.players; p++) {
         if (p == this.playerId) {
            continue;
         }
         for (int i = 0; i < this.units[p].ammo.length; i++) {
            // -1 is unlimited: setAmmo/setCount leave it, and useAction never finds 0.
            this.units[p].ammo[i] = -1;
         }
         for (int i = 0; i < this.units[p].counts.length; i++) {
            this.units[p].counts[i] = -1;
         }
      }
      // the host's bots (menu kinds 27: how many, 57: their skill, 0 = none), on the start points after the players'
      for (int b = 0; this.server != null && GameHelper.botSkill > 0 && b < GameHelper.botCount; b++) {
         // Teams continue after the players'. With 2 players, bot 0 is team 2 in mode 0, else team
         // 0.
         Unit bot = new Unit((byte) 0, (byte) (GameHelper.mode == 0 ? this.players + b : (this.players + b) % 2));
         bot.spawned = true;
         // Skill 1 gives 1 and skill 3 gives 7.
         bot.controller = new BotController(bot, GameHelper.botSkill * 3 - 2);
         bot.controller.setOrder((byte) 0, (byte) 0, (byte) 0, true, true);
         place(bot, this.players + b);
         // Sends SPAWN so joiners create the bot with the host's id.
         spawn(bot);
      }

      // Syncs are asked for only now, so they cover the bots made above.
      if (this.server != null) {
         for (int i = 0; i < this.server.channels.size(); i++) {
            ((PacketChannel) this.server.channels.elementAt(i)).requestSync();
         }
      } else if (joined()) {
         this.scanner.requestSync();
      }
   }

   // puts a unit on the map's start point of the given slot (map object 9), or on the host's hero when the map has none
   private static void place(Unit u, int slot) {
      // This is the fallback when no start point matches. When several match, the last one wins,
      // since the loop does not stop.
      byte x = Game.hero.tileX;
      byte y = Game.hero.tileY;
      for (int i = 0; i < Game.packets.size(); i++) {
         Packet k = (Packet) Game.packets.elementAt(i);
         if (k.type == 9 && k.payload.length > 0 && k.payload[0] == slot) {
            x = k.tileX;
            y = k.tileY;
         }
      }
      u.place(x, y, true);
   }

   // Game.tick: apply received packets, send the queued ones; the host also sends changed unit health
   public final void update() {
      if (this.server != null) {
         // Only changed health is sent. It goes as 16 bits: 300 is sent as {1, 44}.
         for (int i = 0; this.health != null && i < Game.units.size(); i++) {
            Unit u = (Unit) Game.units.elementAt(i);
            if (this.health[u.id & 255] != u.health) {
               this.health[u.id & 255] = u.health;
               this.server.broadcast(new byte[] { HEALTH, u.id, (byte) (u.health >> 8), (byte) u.health });
            }
         }
         for (int i = 0; i < this.server.channels.size(); i++) {
            PacketChannel c = (PacketChannel) this.server.channels.elementAt(i);
            // Received packets are applied before this channel's own are sent.
            c.flushQueue();
            c.sendPending();
         }
      } else if (joined()) {
         this.scanner.flushQueue(); // applies the host's packets
         this.scanner.flush();
      }
   }

   // the other side is gone (GameScreen then leaves): the joiner lost the host, or the host's last player left the match
   public final boolean lost() {
      if (this.scanner != null) {
         // A joiner counts as lost only after event 2 comes through setEvent.
         return this.event == 2;
      }
      // The host counts as lost only when no channel is still running and the server is in mode 6.
      for (int i = 0; this.server != null && i < this.server.channels.size(); i++) {
         if (((PacketChannel) this.server.channels.elementAt(i)).running) {
            return false;
         }
      }
      return this.server != null && this.server.mode == 6;
   }

   public final void record(byte id, byte x, byte y, byte dir, boolean quick) {
      send(new byte[] { MOVE, id, x, y, dir, (byte) (quick ? 1 : 0) }, id);
   }

   // Unit.useAction, when a weapon was used
   public final void action(Unit u, byte weapon, byte x, byte y) {
      send(new byte[] { ACTION, u.id, weapon, x, y }, u.id);
   }

   // UnitSpawner.spawn, on the host
   public final void spawn(Unit u) {
      if (this.server != null) {
         this.server.broadcast(spawnPacket(u));
      }
   }

   private static byte[] spawnPacket(Unit u) {
      return new byte[] { SPAWN, u.id, u.kind, u.team, u.tileX, u.tileY };
   }

   public final void sendState(byte x, byte y, int value) {
      if (this.server != null) {
         this.server.broadcast(new byte[] { STATE, x, y, (byte) (value >> 8), (byte) value });
      }
   }

   public final void sendSync(byte pid) {
      // Player id 2 is channel 0. Ids outside the channel list are ignored.
      if (this.server == null || pid < 2 || pid - 2 >= this.server.channels.size() || Game.units == null) {
         return;
      }
      for (int i = 0; i < Game.units.size(); i++) {
         Unit u = (Unit) Game.units.elementAt(i);
         // Spawned units carry kind and team so the joiner can create them. Other units exist on
         // both sides already and only need their tile.
         this.server.sendTo(pid - 2, u.spawned ? spawnPacket(u) : new byte[] { PLACE, u.id, u.tileX, u.tileY });
      }
      // Clearing the cache makes the next update resend every unit's health.
      for (int i = 0; this.health != null && i < 256; i++) {
         this.health[i] = Integer.MIN_VALUE;
      }
   }

   public final void flagEvent(byte team, byte event, byte unitId, byte x, byte y, byte reason) {
      // Applied locally first; this runs even without a link.
      applyFlag(team, event, unitId, x, y);
      if (this.server != null) {
         this.server.broadcast(new byte[] { FLAG, team, event, unitId, x, y, reason });
      }
   }

   private void send(byte[] p, byte id) {
      // The host sends everything. A joiner sends only packets about its own hero, and the host
      // relays them.
      if (this.server != null) {
         this.server.broadcast(p);
      } else if (joined() && Game.hero != null && Game.hero.id == id) {
         this.scanner.write(p);
      }
   }

   private static void applyFlag(byte team, byte event, byte unitId, byte x, byte y) {
      Building flag = Game.flagOf(team);
      if (flag == null) {
         return;
      }
      // Event 2: a unit carries the flag (null when the id is unknown). Event 1: dropped on (x,y).
      // Any other value returns it.
      if (event == 2) {
         flag.target = unit(unitId);
      } else if (event == 1) {
         flag.target = null;
         flag.moveToTile(x, y);
      } else {
         Game.returnFlag(team);
      }
   }

   private static Unit unit(byte id) {
      for (int i = 0; Game.units != null && i < Game.units.size(); i++) {
         Unit u = (Unit) Game.units.elementAt(i);
         if (u.id == id) {
            return u;
         }
      }
      return null;
   }

   private Unit player(int pid) {
      // pid comes from a signed byte, so negative or too large ids give null.
      return this.units != null && pid > 0 && pid < this.units.length ? this.units[pid] : null;
   }

   // StatusSink: apply one packet; false = not yet (the unit is still stepping), the channel keeps it for the next tick
   public final boolean applyPacket(byte[] p, boolean flag) {
      Unit u;
      switch (p[0]) {
      case 1:
         // [1, mode, 0, sending, playerId, len, map name, players, settings]
         GameHelper.mode = p[1];
         this.playerId = p[4];
         this.mapName = new String(p, 6, p[5]);
         this.players = p[6 + p[5]];
         this.settings = new byte[p.length - 7 - p[5]];
         System.arraycopy(p, 7 + p[5], this.settings, 0, this.settings.length);
         this.scanner.setPlayerId(this.playerId);
         this.scanner.resetSlots(this.players);
         this.loading = this.started = true;
         return true;
      case 101:
         // {101, playerId}: that player left
         if ((u = player(p[1])) != null) {
            u.removed = true;
         }
         return true;
      case 14:
         // {14, slot, playerId}: a joiner gave up on a player's unit: send it where it is
         if ((u = player(p[1])) != null && this.server != null && p[2] >= 2 && p[2] - 2 < this.server.channels.size()) {
            this.server.sendTo(p[2] - 2, new byte[] { PLACE, u.id, u.tileX, u.tileY });
         }
         return true;
      case STATE:
         if (Game.tiles != null && Sprite.isInMap(p[1], p[2]) && Game.tiles[p[1]][p[2]].anchor != null) {
            // The high byte keeps its sign and the low byte is masked: {1, 44} is 300, {-1, -1} is
            // -1.
            int v = (p[3] << 8) | (p[4] & 255);
            if (Game.tiles[p[1]][p[2]].anchor.health != v) {
               Game.tiles[p[1]][p[2]].anchor.setHealth(v);
            }
         }
         return true;
      case FLAG:
         applyFlag(p[1], p[2], p[3], p[4], p[5]);
         return true;
      case SPAWN:
         // A unit that already has this id is only moved. Otherwise it is created and takes the
         // host's id in place of its own.
         if ((u = unit(p[1])) == null) {
            u = new Unit(p[2], p[3]);
            u.id = p[1];
            u.spawned = true;
         }
         u.place(p[4], p[5], true);
         return true;
      }

      // Packets about unknown units are dropped. Returning true keeps the channel from holding
      // them.
      if ((u = unit(p[1])) == null) {
         return true;
      }
      switch (p[0]) {
      case PLACE:
         u.place(p[2], p[3], true);
         break;
      case MOVE:
         // A joiner ignores the host's echo of its own hero's steps.
         if (this.server == null && u == Game.hero) {
            break;
         }
         if (u.isBusy()) {
            // The packet waits until the current step ends, so steps play in the order sent.
            return false;
         }
         // the step starts on the tile it was recorded on; a turn alone is not sent, so turn and step at once
         if (u.tileX != p[2] || u.tileY != p[3]) {
            u.place(p[2], p[3], false);
         }
         u.tryStep(p[4], true);
         if (this.server != null) {
            // The sender gets this back too and skips it through the hero check above.
            this.server.broadcast(p);
         }
         break;
      case ACTION:
         // on the host, the unit's useAction passes it on through action()
         if (this.server != null || u != Game.hero) {
            u.useAction(p[2], true, p[3], p[4], null);
         }
         break;
      case HEALTH:
         int h = (p[2] << 8) | (p[3] & 255);
         if (u.health != h) {
            u.setHealth(h, -1, -1, true, false);
         }
         break;
      }
      return true;
   }

   // the slot of a packet = the player whose unit it is about (0 = none)
   public final int slotOf(byte[] p) {
      // Only these types carry a unit id in p[1].
      if (this.units != null && (p[0] == PLACE || p[0] == MOVE || p[0] == ACTION || p[0] == HEALTH)) {
         for (int i = 1; i < this.units.length; i++) {
            if (this.units[i] != null && this.units[i].id == p[1]) {
               return i;
            }
         }
      }
      return 0;
   }

   public final void broadcast(byte[] p) {
      if (this.server != null) {
         this.server.broadcast(p);
      }
   }

   public final void setEvent(int event) {
      this.event = event;
   }

   public final void writeIntFlag(int value, boolean flag) {
      if (value == 1 && flag) {
         this.dialled = true;
      }
   }

   // the link's status letters and ping times: nothing in the game shows them
   public final void writeString(String text) {
   }

   public final void writeLong(long value) {
   }

   public final boolean isHost() {
      return this.server != null;
   }

   public final boolean isLoading() {
      return this.loading;
   }
}
