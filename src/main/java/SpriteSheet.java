/*
 * Draws one frame of a horizontal strip image. The constructors record the frame size and derive
 * how many frame-wide columns fit and where each column starts. paint then copies the current
 * frame's column to posX, posY with the chosen transform.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
   private Image image;
   public int frame = 0;
   public int transform = 0;
   public int frameWidth;
   public int frameHeight;
   public int posX;
   public int posY;
   public int frameCount;
   private int[] frameOffsets;

   /**
    * A frame index past the offset table draws nothing.
    */
   public final void paint(Graphics graphics) {
      if (this.frame < this.frameOffsets.length) {
         graphics.drawRegion(this.image, this.frameOffsets[this.frame], 0, this.frameWidth, this.frameHeight, this.transform, this.posX, this.posY, 0);
      }
   }

   public final void setPosition(int posX, int posY) {
      this.posX = posX;
      this.posY = posY;
   }

   public SpriteSheet(Image image, int frameWidth, int frameHeight) {
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.computeFrames();
   }

   /**
    * A 96-pixel image with 32-pixel frames gives 3 frames at offsets 0, 32 and 64; a remainder
    * narrower than a frame is dropped.
    */
   private void computeFrames() {
      int debug = GameHelper.debugLevel;
      this.frameCount = this.image.getWidth() / this.frameWidth;
      this.frameOffsets = new int[this.frameCount];

      for(int i = 0; i < this.frameCount; ++i) {
         this.frameOffsets[i] = i * this.frameWidth;
         if (debug != 0) {
            break;
         }
      }

   }

   /**
    * Treats the whole image as a single frame.
    */
   public SpriteSheet(Image image) {
      this.image = image;
      this.frameWidth = this.image.getWidth();
      this.frameHeight = this.image.getHeight();
      this.computeFrames();
   }
}
