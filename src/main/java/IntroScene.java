/*
 * Runs an animated intro scene as a state machine driven by an integer `state`. `loadAssets`
 * builds the images and a `Vector` of `ScrollSprite` objects, `handleKey` only records soft-key
 * presses, and `render` is called each frame to draw and then advance everything. The sky eases
 * down to the horizon (state 0 to 1). Creating hills in `ScrollSprite` moves the state to 2, 4 or
 * 6 and calls `layoutTrees`, and `render` moves it to 3, 5 or 7 once each tree group has landed.
 * Once `done` is set, the sky rises and `state` becomes -1, which starts the loader thread. All
 * fields are static and shared with `ScrollSprite`, so `loadAssets` must finish before sprites are
 * drawn.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene {
   /**
    * Set by `ScrollSprite` when a plain hill appears in state 7, or by `render` after the second
    * confirmed key press; once true the sky rises and the scene heads for state -1.
    */
   public static boolean done = false;
   /**
    * True only after `loadAssets` finishes; until then `render` paints black and `handleKey`
    * ignores keys.
    */
   private static boolean ready = false;
   /**
    * False while the first choice is shown, where the left key turns sound on and the right key
    * turns it off; the first completed press sets it and the next completed press sets `done`.
    */
   private static boolean soundChosen = false;
   /**
    * Set by `handleKey`, cleared by `render` once the press animation reaches its threshold.
    */
   private static boolean keyPressed = false;

   private static int keyPressMax = 2;
   /**
    * Press counter kept in 0..3*keyPressMax (0..6); `render` raises it one per frame while
    * `keyPressed` and lowers it otherwise, and keyPressCurrent / keyPressMax (0..3) is added to an
    * icon base frame. It starts at the top, so the icons first count down.
    */
   private static int keyPressCurrent = 3 * keyPressMax;
   /**
    * Set only on a first run when a press completes; it hides the icons and blocks further keys.
    */
   private static boolean exitRequested = false;
   private static int spinnerFrame = 0;
   /**
    * Only halved in `render` while leaving; state -1 is entered once neither value changes.
    */
   private static int driftX;
   private static int driftY;

   private static int[] treeAnimTime;
   private static int[] treeAnimStep;
   private static int[] treeFrameIndex;
   private static int treeX[];
   /**
    * Per-tree animation data indexed like `treePositions`; `treeY` is kept in hundredths of a
    * pixel.
    */
   private static int treeY[];
   /**
    * X offsets added to the base x given to `layoutTrees`; indices 0-13, 14-22 and 23-31 form the
    * groups placed in states 2, 4 and 6.
    */
   private static int[] treePositions = {2, 15, 31, 43, 53, 62, 72, 88, 99, 106, 116, 126, 130, 140, 9, 20, 28, 37, 45, 54, 64, 71, 119, 26, 43, 49, 61, 70, 83, 95, 107, 132};
   /**
    * Subtracted from the resting y, so a larger value lifts that tree higher above the horizon.
    */
   private static int[] treeHeights = {1, 5, 9, 11, 11, 10, 8, 8, 10, 12, 14, 15, 15, 14, 3, 6, 8, 10, 11, 11, 10, 9, 4, 8, 11, 11, 10, 8, 8, 9, 12, 5};
   /**
    * After a tree's fall, `treeY` is reduced by each entry times 100 in turn; the entries sum to
    * zero, so the bounce ends where the fall ended.
    */
   private static int[] bounceFrames = {5, 4, 3, 1, 0, 0, 0, 0, -1, -3, -4, -5, 2, 1, 0, -1, -2};
   private static int fallDuration;
   /**
    * Frames since loading, capped at 240 in `render`, where it blends the sky colours.
    */
   private static int animDuration = 0;
   public static int state;
   /**
    * Falls by `moveSpeed` each frame; sprites keep unscrolled `posX` and are drawn at posX +
    * bgMoveOffset, so new sprites use screenWidth - bgMoveOffset to land at the right edge.
    */
   public static int bgMoveOffset;
   /**
    * In tenths of a pixel; from -horizon*10 the whole scene is shifted up by `horizon`, and at 0
    * it sits in place.
    */
   public static int skyOffset;
   public static int horizon;
   public static Vector sprites;
   public static Image[] imgHills;
   public static Image[] imgCloudsBase;
   public static Image[] imgCloudsSmall;
   private static Image[] imgTrees;
   public static SpriteSheet[] imgLeaves;
   public static Image imgStar;
   private static SpriteSheet spriteIcon;
   private static SpriteSheet spriteHouse;
   private static SpriteSheet spriteBlood;
   /**
    * Frame of the last random hill; `ScrollSprite` avoids picking it twice in a row.
    */
   public static int prevRandom = -1;
   public static int moveSpeed;
   public static int bigCloudSpeed;
   public static int smallCloudSpeed;
   private static int treeStart;
   private static int treeCount;
   /**
    * Lets only one hill per stage start a tree group; a plain hill at state 2 or above sets it
    * again.
    */
   public static boolean stageReady;
   /**
    * Starts at -1 so the first pre-increment in `render` yields tick 0.
    */
   private static int bloodTick = -1;
   private static int houseX;
   private static int houseY;
   /**
    * Grows only once the house is past x = -30; /3 picks its frame, capped at 8, and /12 adds to
    * its speed.
    */
   private static int houseTick = 0;

   public static void startIntro() {
      new RepaintThread().start();
   }

   public static void loadAssets() {
      try {
         // Five hill images: frames 0-3 are drawn at random and frame 4 marks the hill that starts
         // a tree stage.
         imgHills = new Image[5];
         imgCloudsBase = new Image[3];
         imgCloudsSmall = new Image[3];

         for (int i = 0; i < 5; i++) {
            imgHills[i] = Image.createImage("/intro/hills" + (i + 1) + ".png");
            if (i < 3) {
               imgCloudsBase[i] = Image.createImage("/intro/cloud_b" + (i + 1) + ".png");
               imgCloudsSmall[i] = Image.createImage("/intro/cloud_s" + (i + 1) + ".png");
            }
         }

         // One image per tree position, loaded by index as w1, w2 and so on.
         imgTrees = new Image[treePositions.length];
         for (int i = 0; i < treePositions.length; i++) {
            imgTrees[i] = Image.createImage("/intro/w" + (i + 1) + ".png");
         }

         imgLeaves = new SpriteSheet[2];
         imgLeaves[0] = new SpriteSheet(Image.createImage("/intro/leaf1.png"), 6, 6);
         imgLeaves[1] = new SpriteSheet(Image.createImage("/intro/leaf2.png"), 8, 8);
         imgStar = Image.createImage("/intro/star.png");
         spriteIcon = GameHelper.loadSprite("intro/skip.png", 28, 28);
         spriteHouse = GameHelper.loadSprite("intro/bombaka_house_v1.png", 63, 63);
         // The house starts one frame width left of the screen, fully hidden.
         houseX = -spriteHouse.frameWidth;
         houseY = 5 + GameHelper.screenHeight / 8;
         spriteBlood = GameHelper.loadSprite("intro/pro_blood_short.png", 100, 73);
         GameScreen.spriteSpinner = GameHelper.loadSprite("menu/loading.png", 34, 34);
      } catch (Exception e) {
      }

      // Speeds scale with width; at 240 wide: move 5, big clouds 2, small clouds 3. Clouds add
      // their speed while `bgMoveOffset` falls by 5, so on screen they drift left at 3 and 2.
      moveSpeed = GameHelper.screenWidth / 60 + 1;
      bigCloudSpeed = GameHelper.screenWidth / 180 + 1;
      smallCloudSpeed = GameHelper.screenWidth / 90 + 1;
      sprites = new Vector();
      state = 0;
      // Two thirds of the height, e.g. 213 on a 320-high screen, giving skyOffset -2130.
      horizon = (GameHelper.screenHeight << 1) / 3;
      skyOffset = -horizon * 10;
      bgMoveOffset = 0;

      // hills along the horizon
      int x = 0;
      while (x < GameHelper.screenWidth) {
         // Hills are chained left to right with a random gap until the width is covered; state is
         // 0 here, so none of them starts a tree stage.
         ScrollSprite hill = new ScrollSprite(0, x + GameHelper.random.nextInt(GameHelper.screenWidth / 8 + 20), horizon);
         sprites.addElement(hill);
         x = hill.posX + hill.width;
      }

      // big clouds
      x = 0;
      while (x < GameHelper.screenWidth) {
         int range = horizon - imgHills[0].getHeight() - imgCloudsBase[0].getHeight() + 30;
         // Clamped because `nextInt` needs a positive bound on small screens.
         if (range < 2) {
            range = 2;
         }

         ScrollSprite cloud = new ScrollSprite(1, x + GameHelper.random.nextInt(GameHelper.screenWidth / 5), GameHelper.random.nextInt(range) - 30);
         sprites.addElement(cloud);
         x = cloud.posX + cloud.width;
      }

      // small clouds
      x = 0;
      while (x < GameHelper.screenWidth) {
         int range = horizon / 2 - imgCloudsSmall[0].getHeight();
         if (range < 2) {
            range = 2;
         }

         ScrollSprite cloud = new ScrollSprite(2, x + GameHelper.random.nextInt(GameHelper.screenWidth / 4), GameHelper.random.nextInt(range) + horizon / 2);
         sprites.addElement(cloud);
         x = cloud.posX + cloud.width;
      }

      // falling leaves
      for (int i = 0; i < GameHelper.screenHeight / 40; i++) {
         int range = horizon - 20;
         if (range < 2) {
            range = 2;
         }

         sprites.addElement(new ScrollSprite(3, GameHelper.screenWidth + GameHelper.random.nextInt(GameHelper.screenWidth / 2), GameHelper.random.nextInt(range)));
      }

      stageReady = true;
      ready = true;
   }

   /**
    * Drops every image and sprite reference and requests garbage collection; `loadAssets` must run
    * again before sprites are drawn.
    */
   public static void unload() {
      sprites.removeAllElements();
      sprites = null;

      for (int i = 0; i < imgHills.length; i++) {
         imgHills[i] = null;
      }

      imgHills = null;

      for (int i = 0; i < imgCloudsBase.length; i++) {
         imgCloudsBase[i] = null;
      }

      imgCloudsBase = null;

      for (int i = 0; i < imgCloudsSmall.length; i++) {
         imgCloudsSmall[i] = null;
      }

      imgCloudsSmall = null;

      for (int i = 0; i < imgTrees.length; i++) {
         imgTrees[i] = null;
      }

      imgTrees = null;

      for (int i = 0; i < imgLeaves.length; i++) {
         imgLeaves[i] = null;
      }

      imgLeaves = null;
      imgStar = null;
      spriteIcon = null;
      spriteHouse = null;
      spriteBlood = null;
      System.gc();
   }

   public static void handleKey(int key) {
      // Keys count only once loading is finished and the sky has arrived (state > 0), while not
      // paused, done or exiting.
      if (!GameHelper.isPaused && !done && ready && state > 0 && !exitRequested) {
         if (soundChosen) {
            if (key == GameHelper.keyLeftSoft || key == GameHelper.keyRightSoft || key == GameHelper.keyAltLeft || key == GameHelper.keyAltRight) {
               keyPressed = true;
               return;
            }
         } else {
            // In the first choice the left keys enable music and effects at volume 50 and start
            // the menu music; the right keys disable both and stop music.
            if (key == GameHelper.keyLeftSoft || key == GameHelper.keyAltLeft) {
               keyPressed = true;
               GameHelper.musicAllowed = true;
               GameHelper.musicVolume = 50;
               GameHelper.sfxAllowed = true;
               GameHelper.sfxVolume = 50;
               GameHelper.sounds.playMusic("/midi/music_menu.mid", 2);
               return;
            }

            if (key == GameHelper.keyRightSoft || key == GameHelper.keyAltRight) {
               GameHelper.musicAllowed = false;
               GameHelper.musicVolume = 0;
               GameHelper.sfxAllowed = false;
               GameHelper.sfxVolume = 0;
               GameHelper.sounds.stopMusic();
               keyPressed = true;
            }
         }
      }
   }

   /**
    * Each call draws one frame and then advances the animation by one step, so frame rate sets
    * speed. Colour example: at animDuration 0 the horizon is (160,240,60) and the top (30,60,0);
    * at 240 they become (240,20,0) and (60,0,0).
    */
   public static void render(Graphics g) {
      if (animDuration > 240) {
         animDuration = 240;
      }

      int horizonRed = 160 + 80 * animDuration / 240;
      int horizonGreen = 240 - 220 * animDuration / 240;
      int horizonBlue = 60 - 60 * animDuration / 240;
      int topRed = 30 + 30 * animDuration / 240;
      int topGreen = 60 - 60 * animDuration / 240;
      g.setColor(0);
      g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
      if (!ready) {
         return;
      }

      if (state >= 0) {
         // Converts tenths to pixels; every layer is shifted by this amount.
         int yShift = skyOffset / 10;

         // sky gradient, drawn upwards from the horizon
         if (horizon + yShift > 0) {
            // Rows step by two from the horizon upward, each blended from the horizon colour
            // toward the top colour by row / horizon.
            for (int row = 0; row < horizon; row += 2) {
               g.setColor(horizonRed - (horizonRed - topRed) * row / horizon, horizonGreen - (horizonGreen - topGreen) * row / horizon, horizonBlue - horizonBlue * row / horizon);
               g.fillRect(0, horizon + yShift - row - 2, GameHelper.screenWidth, 2);
            }
         }

         // Three passes draw small clouds, then big clouds, then hills, leaves and the star, so
         // later types cover earlier ones.
         if (sprites != null) {
            for (int i = 0; i < sprites.size(); i++) {
               ScrollSprite sprite = (ScrollSprite)sprites.elementAt(i);
               if (sprite.type == 2) {
                  sprite.draw(g);
               }
            }

            for (int i = 0; i < sprites.size(); i++) {
               ScrollSprite sprite = (ScrollSprite)sprites.elementAt(i);
               if (sprite.type == 1) {
                  sprite.draw(g);
               }
            }

            for (int i = 0; i < sprites.size(); i++) {
               ScrollSprite sprite = (ScrollSprite)sprites.elementAt(i);
               if (sprite.type != 1 && sprite.type != 2) {
                  sprite.draw(g);
               }
            }
         }

         if (state > 2) {
            spriteHouse.setPosition(houseX, houseY + yShift);
            int houseFrame = houseTick / 3;
            if (houseFrame > 8) {
               houseFrame = 8;
            }

            spriteHouse.frame = houseFrame;
            spriteHouse.paint(g);
         }

         if (state >= 2) {
            for (int i = 0; i < treePositions.length; i++) {
               // Tree y is divided by 100 to turn hundredths into pixels.
               g.drawImage(imgTrees[i], treeX[i] + bgMoveOffset, treeY[i] / 100 + yShift, 0);
            }
         }

         if (!done && state > 0 && !GameHelper.isPaused) {
            try {
               // After the choice only the right icon shows, with frames 6..9; before it the left
               // icon uses 0..3 and the right 3..6.
               if (soundChosen) {
                  if (keyPressed && keyPressCurrent < 3 * keyPressMax) {
                     ++keyPressCurrent;
                  }

                  if (!keyPressed && keyPressCurrent > 0) {
                     --keyPressCurrent;
                  }

                  spriteIcon.frame = 6 + keyPressCurrent / keyPressMax;
               } else if (!exitRequested) {
                  if (keyPressed && keyPressCurrent < 3 * keyPressMax) {
                     ++keyPressCurrent;
                  }

                  if (!keyPressed && keyPressCurrent > 0) {
                     --keyPressCurrent;
                  }

                  spriteIcon.frame = 0 + keyPressCurrent / keyPressMax;
                  spriteIcon.setPosition(2, GameHelper.screenHeight - 2 - spriteIcon.frameHeight);
                  spriteIcon.paint(g);
                  spriteIcon.frame = 3 + keyPressCurrent / keyPressMax;
               }

               if (!exitRequested) {
                  spriteIcon.setPosition(GameHelper.screenWidth - 2 - spriteIcon.frameWidth, GameHelper.screenHeight - 2 - spriteIcon.frameHeight);
                  spriteIcon.paint(g);
               }

               // On a first run a completed press sets `exitRequested` instead of advancing.
               if (keyPressed && keyPressCurrent >= 3 * keyPressMax - 1 && GameHelper.firstRun) {
                  exitRequested = true;
               }

               // The threshold is 3*keyPressMax-1 = 5; the first completed press sets
               // `soundChosen`, the second sets `done`, and the counter and flag are reset for the
               // next press.
               if (keyPressed && keyPressCurrent >= 3 * keyPressMax - 1 && (!soundChosen || !done) && !GameHelper.firstRun) {
                  if (!done && soundChosen) {
                     done = true;
                  }

                  if (!soundChosen) {
                     soundChosen = true;
                  }

                  keyPressCurrent = 3 * keyPressMax;
                  keyPressed = false;
               }
            } catch (Exception e) {
            }
         }
      }

      if (done && state == -1) {
         // Spinner frames cycle 0..11 while leaving.
         if (++spinnerFrame > 11) {
            spinnerFrame = 0;
         }

         GameScreen.spriteSpinner.frame = spinnerFrame;
         GameScreen.spriteSpinner.setPosition(GameHelper.screenWidth - GameScreen.spriteSpinner.frameWidth - 12, 12);
         GameScreen.spriteSpinner.paint(g);
      }

      if (state >= 7 || done) {
         int bloodFrame;
         // Frame is bloodTick/2 capped at 4, so the last frame is reached on the ninth draw (tick
         // 8).
         if ((bloodFrame = ++bloodTick / 2) > 4) {
            bloodFrame = 4;
         }

         spriteBlood.setPosition((GameHelper.screenWidth - spriteBlood.frameWidth) / 2, (GameHelper.screenHeight - spriteBlood.frameHeight) / 2);
         spriteBlood.frame = bloodFrame;
         spriteBlood.paint(g);
      }

      if (!GameHelper.isPaused && ready) {
         animDuration++;
         // After leaving, each frame only starts the loader thread and stops advancing.
         if (state == -1) {
            GameHelper.startLoaderThread();
            return;
         }

         bgMoveOffset -= moveSpeed;
         if (state == 0) {
            // The step shrinks as the offset nears 0: for height 320 and horizon 213, at -2130 it
            // is 10 + 320 = 330; the constant 10 makes sure it reaches 0, which ends state 0.
            skyOffset += GameHelper.screenHeight / 30 - GameHelper.screenHeight * skyOffset * 3 / (30 * horizon);
            if (skyOffset >= 0) {
               skyOffset = 0;
               state = 1;
            }
         }

         if (state > 2 || done) {
            houseX += houseTick / 12 + 2;
            if (houseX > -30) {
               houseTick++;
            }
         }

         if (done) {
            // Rising uses 10 - 2*h*skyOffset/(15*horizon) for height 320, a step that grows as the
            // offset drops, until the sky has moved up by the horizon.
            if (skyOffset <= -horizon * 10) {
               // leave the intro once the drift offsets have settled
               int prevDriftX = driftX;
               int prevDriftY = driftY;
               // Integer halving moves toward zero, so after a few frames both stop changing and
               // state becomes -1.
               driftX = driftX / 2;
               driftY = driftY / 2;
               if (prevDriftX == driftX && prevDriftY == driftY) {
                  state = -1;
                  GameCanvas.instance.repaint();
                  return;
               }
            } else {
               skyOffset -= GameHelper.screenHeight / 30 - (GameHelper.screenHeight * skyOffset << 1) / (15 * horizon);
            }
         }

         int lastHill = -1;
         if (sprites != null) {
            for (int i = 0; i < sprites.size(); i++) {
               ScrollSprite sprite = (ScrollSprite)sprites.elementAt(i);
               if (sprite.type == 1) {
                  sprite.posX += bigCloudSpeed;
               } else if (sprite.type == 2) {
                  sprite.posX += smallCloudSpeed;
               } else if (sprite.type == 3) {
                  // Leaves move against the scroll by their own speed; `animTick` cycles 0..17,
                  // drawn as frames 0..5.
                  sprite.posX -= sprite.speed;
                  ++sprite.animTick;
                  if (sprite.animTick > 17) {
                     sprite.animTick = 0;
                  }
               } else if (sprite.type == 4) {
                  ++sprite.animTick;
                  if (sprite.animTick > 9) {
                     sprite.animTick = 0;
                  }
               }

               // A sprite whose right edge has left the screen is removed and, for types 1 to 3, a
               // new one of the same type is appended at the right edge. `--i` revisits the
               // shifted slot, and the appended sprite is also moved once in this same pass.
               if (sprite.posX + bgMoveOffset < -sprite.width) {
                  // scrolled off the left edge: respawn on the right
                  sprites.removeElementAt(i);
                  --i;
                  if (sprite.type == 1) {
                     int range = horizon - imgHills[0].getHeight() - imgCloudsBase[0].getHeight() + 30;
                     if (range < 2) {
                        range = 2;
                     }

                     sprites.addElement(new ScrollSprite(1, GameHelper.screenWidth - bgMoveOffset, GameHelper.random.nextInt(range) - 30));
                  } else if (sprite.type == 2) {
                     int range = horizon / 2 - imgCloudsSmall[0].getHeight();
                     if (range < 2) {
                        range = 2;
                     }

                     sprites.addElement(new ScrollSprite(2, GameHelper.screenWidth - bgMoveOffset, GameHelper.random.nextInt(range) + horizon / 2));
                  } else if (sprite.type == 3) {
                     int range = horizon - 20;
                     if (range < 2) {
                        range = 2;
                     }

                     sprites.addElement(new ScrollSprite(3, GameHelper.screenWidth - bgMoveOffset + GameHelper.random.nextInt(GameHelper.screenWidth / 2), GameHelper.random.nextInt(range)));
                  }
               } else if (sprite.type == 0) {
                  // Hills are appended left to right, so the last hill seen is the rightmost.
                  lastHill = i;
               }
            }

            ScrollSprite hill;
            // Once the rightmost hill's right edge is on screen, a new hill is appended past the
            // edge; building it may advance the stage through `ScrollSprite`.
            if (lastHill != -1 && (hill = (ScrollSprite)sprites.elementAt(lastHill)) != null && hill.type == 0 && hill.posX + bgMoveOffset + hill.width < GameHelper.screenWidth) {
               sprites.addElement(new ScrollSprite(0, GameHelper.screenWidth - bgMoveOffset + GameHelper.random.nextInt(GameHelper.screenWidth / 8 + 20), horizon));
            }
         }

         // Each tree in the current group falls by `treeAnimStep` for `treeAnimTime` frames and
         // then plays `bounceFrames`. When none moves, state goes to the next odd value, or to 10
         // if done.
         if (state == 2 || state == 4 || state == 6) {
            boolean moving = false;

            for (int i = treeStart; i < treeStart + treeCount; i++) {
               if (treeAnimTime[i] != 0) {
                  moving = true;
                  treeY[i] += treeAnimStep[i];
                  --treeAnimTime[i];
               } else if (treeFrameIndex[i] < bounceFrames.length) {
                  moving = true;
                  treeY[i] -= bounceFrames[treeFrameIndex[i]] * 100;
                  ++treeFrameIndex[i];
               }
            }

            if (!moving) {
               if (done) {
                  state = 10;
                  return;
               }

               ++state;
            }
         }
      }
   }

   static {
      // Arrays sized to the 32 tree positions.
      treeAnimTime = new int[treePositions.length];
      treeAnimStep = new int[treePositions.length];
      treeFrameIndex = new int[treePositions.length];
      treeX = new int[treePositions.length];
      treeY = new int[treePositions.length];
   }

   /**
    * Called from `ScrollSprite` right after state becomes 2, 4 or 6, and reads that state to pick
    * the group. Screens narrower than 240 get longer falls: width 176 gives extra 6, so stage 2
    * lasts 27 frames.
    */
   public static void layoutTrees(int baseX) {
      int extra;
      int widthDiff = 240 - GameHelper.screenWidth;
      if (widthDiff > 0) {
         extra = widthDiff / 10;
      } else {
         extra = 0;
      }

      if (state == 2) {
         fallDuration = extra + 21;
         treeStart = 0;
         treeCount = 14;
      } else if (state == 4) {
         if (extra >= 2) {
            extra -= 2;
         }

         fallDuration = extra + 17;
         treeStart = 14;
         treeCount = 9;
      } else if (state == 6) {
         fallDuration = extra + 19;
         treeStart = 23;
         treeCount = 9;
      }

      for (int i = treeStart; i < treeStart + treeCount; i++) {
         treeX[i] = baseX + treePositions[i];
         int groundY = horizon - treeHeights[i] - imgTrees[i].getHeight();
         // The last tree of the second and third groups is placed at rest with its bounce already
         // finished, so it never counts as moving.
         if (i == 22 || i == 31) {
            // these two stand in place from the start
            treeAnimTime[i] = 0;
            treeFrameIndex[i] = bounceFrames.length;
            treeY[i] = groundY;
         } else {
            // Trees start above the screen, 20 px higher per place in the group. Example: height
            // 30, place 2 and ground 150 give start -70 and, over 27 frames, a step of 22000/27 =
            // 814 hundredths. That ends at 14978, i.e. pixel 149, since the division truncates.
            treeY[i] = -imgTrees[i].getHeight() - 20 * (i - treeStart);
            treeX[i] = baseX + treePositions[i];
            treeAnimTime[i] = fallDuration + GameHelper.random.nextInt(7);
            treeAnimStep[i] = (groundY - treeY[i]) * 100 / treeAnimTime[i];
         }

         // The step above is computed in hundredths before y itself is scaled, so this multiply
         // must come last.
         treeY[i] *= 100;
      }
   }
}
