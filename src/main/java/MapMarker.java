/**
 * A marker at pixel coordinates that adds itself to the shared Game.markers vector when that
 * vector exists. One constructor ties the marker to an owning Animator; the other uses a sprite
 * and flags markers crowded into one 30-pixel cell.
 */
public final class MapMarker {
   public int x;
   public int y;
   public byte kind;
   public int value;
   public boolean marked;
   public boolean highlighted;
   public Animator owner;
   public SpriteSheet image;

   public MapMarker(SpriteSheet image, byte kind, int x, int y, int value) {
      int debugLevel = GameHelper.debugLevel;
      // A point in a blocked 30-pixel cell makes the constructor return with every field at its
      // default and nothing added.
      if (Actor.isBlocked(x / 30, y / 30)) {
         return;
      }

      this.image = image;
      this.x = x;
      this.y = y;
      this.value = value;
      this.kind = kind;
      this.highlighted = false;
      if (Game.markers != null) {
         int count = 0;

         // Flags markers that share a 30-pixel cell with another one.
         for(int index = 0; index < Game.markers.size(); ++index) {
            // Existing markers are counted in list order: the second and later ones in the new
            // marker's cell are marked, but the first is not and neither is the new marker.
            // Example: A at (45,10) and B at (50,20) share cell (1,0), and a new marker at (40,5)
            // marks B only.
            if (null != Game.markers && debugLevel == 0) {
               if (((MapMarker)Game.markers.elementAt(index)).x / 30 == this.x / 30 && ((MapMarker)Game.markers.elementAt(index)).y / 30 == this.y / 30) {
                  ++count;
                  if (count >= 2) {
                     ((MapMarker)Game.markers.elementAt(index)).marked = true;
                  }
               }

               if (debugLevel == 0) {
                  continue;
               }
            }
            break;
         }
      }

      if (null != Game.markers) {
         Game.markers.addElement(this);
      }
   }

   public MapMarker(Animator owner, int x, int y, int value, boolean highlighted) {
      this.owner = owner;
      this.x = x;
      this.y = y;
      this.value = value;
      this.highlighted = highlighted;
      if (Game.markers != null) {
         Game.markers.addElement(this);
      }
   }
}
