/*
 * Draws an image centred on a unit's screen position, in one of two ways set by type. Type 1
 * paints the unit's current animation frame. Type 0 paints an overlay whose frame and offset
 * follow which direction sequence the unit's animator is playing. Unit positions are divided by 10
 * and shifted by the camera, and elevation raises the image.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteDrawer {
   private byte type;
   private SpriteSheet image;
   private byte offsetX;
   private byte offsetY;
   private boolean flipped;
   public static byte[][] OFFSETS = new byte[][]{{0, -13, 0, 1}, {0, -19, 0, 1}, {0, -9, 0, 1}, {0, -10, 0, 1}, {0, -12, 0, 1}, {0, -2, 0, 1}, {0, -10, 0, 1}, {0, -2, 0, 1}, {0, -2, 0, 1}, {0, 0, 0, 1}, {0, -2, 0, 1}, {0, 0, 0, 0}, {0, -6, 0, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};

   /**
    * Only type 0 reads settings: indexes 0 and 1 are fixed x and y offsets, and index 2 equal to 1
    * turns on flipped, which skips the direction adjustments.
    */
   public SpriteDrawer(byte type, SpriteSheet image, byte[] settings) {
      this.type = type;
      this.image = image;
      switch(this.type) {
      case 0:
         this.offsetX = settings[0];
         this.offsetY = settings[1];
         this.flipped = settings[2] == 1;
      default:
      }
   }

   public final void draw(Graphics graphics, Unit unit) {
      int debugLevel = GameHelper.debugLevel;
      switch(this.type) {
      case 0: {
         int screenX = unit.posX / 10 - Game.cameraX;
         int screenY = unit.posY / 10 - Game.cameraY - unit.elevation;
         Animator animator = unit.animator;
         byte frame = animator.value;
         byte dx = this.offsetX;
         byte dy = this.offsetY;
         // Pick the frame and nudge the offset to follow the unit's current animation sequence.
         adjust: {
            if(!this.flipped) {
               // Sequences are matched by array identity with the first entry of each Unit table,
               // not by content. For the up sequence the overlay uses heldFrames[0] and moves 1
               // pixel left on animator values 14 and 15.
               if(animator.frames == Unit.upFrames[0]) {
                  frame = Unit.heldFrames[0];
                  if(animator.value - 12 == 2) {
                     --dx;
                  }

                  if(animator.value - 12 != 3) {
                     break adjust;
                  }

                  --dx;
                  if(debugLevel == 0) {
                     break adjust;
                  }
               }

               // Right sequence: heldFrames[1], 2 pixels right, and 1 pixel up on values 19 and
               // 20.
               if(animator.frames == Unit.rightFrames[0]) {
                  frame = Unit.heldFrames[1];
                  if(animator.value - 17 == 2) {
                     --dy;
                  }

                  if(animator.value - 17 == 3) {
                     --dy;
                  }

                  dx += 2;
                  if(debugLevel == 0) {
                     break adjust;
                  }
               }

               // Down sequence: heldFrames[2], 2 pixels down, and 1 pixel left on values 24 and
               // 25.
               if(animator.frames == Unit.downFrames[0]) {
                  frame = Unit.heldFrames[2];
                  if(animator.value - 22 == 2) {
                     --dx;
                  }

                  if(animator.value - 22 == 3) {
                     --dx;
                  }

                  dy += 2;
                  if(debugLevel == 0) {
                     break adjust;
                  }
               }

               // Left sequence: heldFrames[3], 2 pixels left, and 1 pixel up on values 27 and 28.
               // When no sequence matches, the overlay keeps the animator's own value and the
               // fixed offsets.
               if(animator.frames == Unit.leftFrames[0]) {
                  frame = Unit.heldFrames[3];
                  if(animator.value - 27 == 0) {
                     --dy;
                  }

                  if(animator.value - 27 == 1) {
                     --dy;
                  }

                  dx -= 2;
               }
            }
         }

         this.image.frame = frame;
         this.image.setPosition(screenX - this.image.frameWidth / 2 + dx, screenY - this.image.frameHeight / 2 + dy);
         this.image.paint(graphics);
         break;
      }
      case 1: {
         int screenX = unit.posX / 10 - Game.cameraX;
         int screenY = unit.posY / 10 - Game.cameraY - unit.elevation;
         Animator animator = unit.animator;
         byte frame = animator.value;
         this.image.frame = frame;
         this.image.setPosition(screenX - this.image.frameWidth / 2, screenY - this.image.frameHeight / 2);
         this.image.paint(graphics);
         break;
      }
      default:
      }
   }
}
