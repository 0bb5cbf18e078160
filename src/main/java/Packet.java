public final class Packet {

  public byte type;

  public byte channel;

  public byte index;

  public byte[] payload;

  public Packet(byte t, byte ch, byte i, byte[] ar) {
    this.type = t;
    this.channel = ch;
    this.index = i;
    this.payload = ar;

    if (this.type == 3) {
      Game.packetCount++;
    }
    return;
  }

  public static Packet find(byte s, byte y) {
    if (Game.packets != null && Game.packets.size() > 0) {
      for (int i = 0; i < Game.packets.size(); i++) {
        if (((Packet) Game.packets.elementAt(i)).channel == s && ((Packet) Game.packets.elementAt(i)).index == y) {
          return (Packet) Game.packets.elementAt(i);
        }
      }
    }
    return null;
  }

}
