/**
 * Holds a typed packet at a tile position. Building a type-3 packet increments Game.packetCount,
 * and find returns the first entry in Game.packets at the given tile, or null if the list is
 * absent, empty or has no match.
 */
public final class Packet {

  public byte type;

  public byte tileX;

  public byte tileY;

  public byte[] payload;

  public Packet(byte type, byte tileX, byte tileY, byte[] payload) {
    this.type = type;
    this.tileX = tileX;
    this.tileY = tileY;
    this.payload = payload;

    if (this.type == 3) {
      Game.packetCount++;
    }
    return;
  }

  public static Packet find(byte tileX, byte tileY) {
    if (Game.packets != null && Game.packets.size() > 0) {
      for (int i = 0; i < Game.packets.size(); i++) {
        if (((Packet) Game.packets.elementAt(i)).tileX == tileX && ((Packet) Game.packets.elementAt(i)).tileY == tileY) {
          return (Packet) Game.packets.elementAt(i);
        }
      }
    }
    return null;
  }

}
