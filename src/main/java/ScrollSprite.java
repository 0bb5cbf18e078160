/*
 * Holds one element of the intro: a hill, big cloud, small cloud, leaf or star, chosen by `type`.
 * The constructor picks the frame and size. For hills it also moves `IntroScene` through its
 * stages. `IntroScene.render` then moves `posX` each frame and calls `draw`. `posX` is unscrolled,
 * and `draw` applies the scene's scroll and sky shift.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollSprite {
   /**
    * 0 hills, 1 big clouds, 2 small clouds, 3 leaves, 4 star, matching the images used in `draw`.
    */
   public int type;
   public int posX;
   private int posY;
   public int width;
   private int height;
   private int frame;
   public int speed = 0;
   public int animTick = 0;

   public ScrollSprite(int type, int posX, int posY) {
      this.type = type;
      this.posX = posX;
      this.posY = posY;
      this.frame = 0;
      if (this.type == 0) {
         // A hill made in state 1, 3 or 5 while `stageReady` is set takes the flag and advances
         // the state before `layoutTrees`, which reads it. It then uses frame 4. State 1 also adds
         // the star and places the trees past it.
         if (IntroScene.state == 1 && IntroScene.stageReady) {
            IntroScene.stageReady = false;
            IntroScene.state = 2;
            ScrollSprite star = new ScrollSprite(4, this.posX, IntroScene.horizon);
            IntroScene.sprites.addElement(star);
            this.posX += star.width;
            IntroScene.layoutTrees(this.posX);
            this.frame = 4;
         } else if (IntroScene.state == 3 && IntroScene.stageReady) {
            IntroScene.stageReady = false;
            IntroScene.state = 4;
            IntroScene.layoutTrees(this.posX);
            this.frame = 4;
         } else if (IntroScene.state == 5 && IntroScene.stageReady) {
            IntroScene.stageReady = false;
            IntroScene.state = 6;
            IntroScene.layoutTrees(this.posX);
            this.frame = 4;
         } else {
            // never pick the same hill twice in a row
            while (this.frame == IntroScene.prevRandom) {
               this.frame = GameHelper.random.nextInt(4);
            }

            IntroScene.prevRandom = this.frame;
            // From state 2 on, a plain hill re-arms the next stage; in state 7 it ends the intro
            // instead.
            if (IntroScene.state >= 2) {
               if (IntroScene.state == 7) {
                  IntroScene.done = true;
               }

               IntroScene.stageReady = true;
            }
         }
      } else if (this.type == 3) {
         this.animTick = GameHelper.random.nextInt(18);
         this.frame = GameHelper.random.nextInt(2);
         // Speed ranges 2..moveSpeed+1; `moveSpeed` is at least 1, so the bound is valid.
         this.speed = GameHelper.random.nextInt(IntroScene.moveSpeed) + 2;
      } else if (this.type != 4) {
         this.frame = GameHelper.random.nextInt(3);
      }

      if (this.type == 0) {
         this.width = IntroScene.imgHills[this.frame].getWidth();
         this.height = IntroScene.imgHills[this.frame].getHeight();
         // Hills and the star are given the horizon as y and are raised by their height so their
         // bottom rests on it.
         this.posY -= this.height;
         return;
      }

      if (this.type == 1) {
         this.width = IntroScene.imgCloudsBase[this.frame].getWidth();
         this.height = IntroScene.imgCloudsBase[this.frame].getHeight();
         return;
      }

      if (this.type == 2) {
         this.width = IntroScene.imgCloudsSmall[this.frame].getWidth();
         this.height = IntroScene.imgCloudsSmall[this.frame].getHeight();
         return;
      }

      if (this.type == 3) {
         this.width = IntroScene.imgLeaves[this.frame].frameWidth;
         this.height = IntroScene.imgLeaves[this.frame].frameHeight;
         return;
      }

      if (this.type == 4) {
         this.width = IntroScene.imgStar.getWidth();
         this.height = IntroScene.imgStar.getHeight();
         this.posY -= this.height;
         this.animTick = 0;
      }
   }

   public final void draw(Graphics g) {
      int xPos = this.posX + IntroScene.bgMoveOffset;
      int yPos = this.posY + IntroScene.skyOffset / 10;
      if (this.type == 0) {
         g.drawImage(IntroScene.imgHills[this.frame], xPos, yPos, 0);
      } else if (this.type == 1) {
         g.drawImage(IntroScene.imgCloudsBase[this.frame], xPos, yPos, 0);
      } else if (this.type == 2) {
         g.drawImage(IntroScene.imgCloudsSmall[this.frame], xPos, yPos, 0);
      } else if (this.type == 3) {
         // Leaves share one `SpriteSheet` per frame, so frame and position are set just before
         // each paint.
         IntroScene.imgLeaves[this.frame].frame = this.animTick / 3;
         IntroScene.imgLeaves[this.frame].setPosition(xPos, yPos);
         IntroScene.imgLeaves[this.frame].paint(g);
      } else if (this.type == 4) {
         g.drawImage(IntroScene.imgStar, xPos, yPos, 0);
      }
   }
}
