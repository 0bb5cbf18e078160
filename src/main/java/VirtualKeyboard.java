/*
 * Draws and drives an on-screen keyboard for editing the text of one SettingsItem. open places the
 * keyboard image and a highlight sprite and resets the cursor. handleKey moves the cursor among 40
 * key positions or edits the text, then calls layout, which turns the cursor into a highlight
 * target. Each frame, animate eases both sprites toward their targets and paint draws them. All
 * state is static, so only one item is edited at a time, and init must run before open.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VirtualKeyboard {
   public static SettingsItem editedItem;
   /**
    * bigX and bigY hold the keyboard image's current position, which animate eases toward homeX
    * and homeY.
    */
   private static int bigY;
   private static int homeY;
   private static int smallX;
   private static int smallY;
   private static int smallTargetX;
   private static int smallTargetY;
   /**
    * Horizontal scroll applied to both sprites; it changes only when the keyboard is wider than
    * the screen.
    */
   private static int offset;
   private static int targetOffset;
   private static boolean wrapText;
   private static SpriteSheet bigKeyboard = null;
   private static SpriteSheet smallKeyboard = null;
   private static GameScreen listener;
   private static int bigX;
   private static int homeX;
   /**
    * Key code that handleKey treats as backspace.
    */
   private static int backspaceKey = -8;
   private static int smallStepX;
   private static int smallStepY;
   /**
    * Key index from 0 to 39: 0 backspace, 1 to 10 digits, 11 to 29 the upper letter rows, 30
    * confirm, 31 to 38 the bottom row and 39 space; handleKey also uses it to index its character
    * string.
    */
   private static int cursor;
   private static int maxCursor = 39;
   /**
    * Text length limit, enforced only when screenState is 33.
    */
   private static int maxLength = 15;
   private static int minLength = 1;
   /**
    * Highlight sprite frame chosen by layout: 0 for an ordinary key, 1 space, 2 backspace, 3
    * confirm.
    */
   private static int cursorKind = 0;

   public static void init(GameScreen screen) {
      listener = screen;

      try {
         Image image = Image.createImage("/menu/keyboard.png");
         bigKeyboard = new SpriteSheet(image);
         Image smallImage = Image.createImage("/menu/keyb2.png");
         smallKeyboard = new SpriteSheet(smallImage, 65, 37);
      } catch (Exception e) {
      }
   }

   public static void handleKey(int keyCode) {
      int debugLevel = GameHelper.debugLevel;
      int gameAction = GameCanvas.instance.getGameAction(keyCode);
      boolean backspace = false;
      String text = editedItem.text;
      done: {
         // Up subtracts 10 and clamps at 0, except that space (39) jumps to 35; e.g. 15 goes to 5
         // and 5 to 0.
         if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            if (cursor == 39) {
               cursor = 35;
               if (debugLevel == 0) {
                  break done;
               }
            }

            cursor -= 10;
            if (cursor >= 0) {
               break done;
            }

            cursor = 0;
            if (debugLevel == 0) {
               break done;
            }
         }

         // Down adds 10 and clamps at 39, except that 29 jumps to 38; e.g. 25 goes to 35 and 35 to
         // 39.
         if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            if (cursor == 29) {
               cursor = 38;
               if (debugLevel == 0) {
                  break done;
               }
            }

            cursor += 10;
            if (cursor <= maxCursor) {
               break done;
            }

            cursor = maxCursor;
            if (debugLevel == 0) {
               break done;
            }
         }

         // Left goes from space to 31 and from 0 to 1; otherwise it steps back one.
         if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            if (cursor == 39) {
               cursor = 31;
               if (debugLevel == 0) {
                  break done;
               }
            }

            if (cursor == 0) {
               cursor = 1;
               if (debugLevel == 0) {
                  break done;
               }
            }

            --cursor;
            if (cursor >= 0) {
               break done;
            }

            cursor = 0;
            if (debugLevel == 0) {
               break done;
            }
         }

         // Right goes from 38 to confirm (30); otherwise it steps forward one and stops at 39.
         if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            if (cursor == 38) {
               cursor = 30;
               if (debugLevel == 0) {
                  break done;
               }
            }

            ++cursor;
            if (cursor <= maxCursor) {
               break done;
            }

            cursor = maxCursor;
            if (debugLevel == 0) {
               break done;
            }
         }

         // For keys other than fire, backspaceKey deletes, and a soft or alt key cancels with
         // onConfirm(false), returning before the text is touched.
         if (gameAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            if (keyCode == backspaceKey) {
               backspace = true;
               if (debugLevel == 0) {
                  break done;
               }
            }

            if (keyCode == GameHelper.keyLeftSoft || keyCode == GameHelper.keyRightSoft || keyCode == GameHelper.keyAltLeft || keyCode == GameHelper.keyAltRight) {
               listener.onConfirm(false);
               return;
            }
         } else {
            // Fire on 0 deletes, and on 30 confirms only when the text has at least minLength
            // characters. Elsewhere it appends the character at the cursor index, except when the
            // limit is reached on screen 33, or when wrapText is set and the key is not a digit.
            if (cursor == 0) {
               backspace = true;
               if (debugLevel == 0) {
                  break done;
               }
            }

            if (cursor == 30) {
               if (text.length() >= minLength) {
                  listener.onConfirm(true);
                  return;
               }
            } else if (text.length() < maxLength || listener.screenState != 33) {
               String chars = "_1234567890qwertyuiopasdfghjkl_zxcvbnm- ";
               if (!wrapText || cursor <= 10) {
                  text = text + chars.charAt(cursor);
               }
            }
         }
      }

      // layout runs after every key, so the highlight target is recomputed even for keys that did
      // not move the cursor.
      layout();
      if (backspace && text.length() > 0) {
         text = text.substring(0, text.length() - 1);
      }

      // On screen 33 the first character is capitalised; e.g. bob becomes Bob.
      if (!text.equals("") && listener.screenState == 33) {
         if (text.length() == 1) {
            editedItem.text = text.toUpperCase();
         } else {
            editedItem.text = text.substring(0, 1).toUpperCase() + text.substring(1, text.length());
         }
      } else {
         editedItem.text = text;
      }
   }

   /**
    * Example: screenHeight 320, a keyboard 80 high and an item 20 high give margin (320-80-20)/3 =
    * 73, so targetCameraY grows by 73 and the keyboard rests at y 167. On screens 132 high or
    * less, 20 pixels are added before the division.
    */
   public static void open(SettingsItem item, boolean wrap) {
      editedItem = item;
      wrapText = wrap;
      int margin;
      if (GameHelper.screenHeight > 132) {
         margin = (GameHelper.screenHeight - bigKeyboard.frameHeight - item.getHeight()) / 3;
      } else {
         margin = (GameHelper.screenHeight - bigKeyboard.frameHeight - item.getHeight() + 20) / 3;
      }

      listener.targetCameraY += margin;
      homeY = GameHelper.screenHeight - bigKeyboard.frameHeight - margin;
      homeX = (GameHelper.screenWidth - bigKeyboard.frameWidth) / 2;
      // The keyboard starts just below the screen and slides up through animate, while the
      // highlight snaps to its first target instead of sliding.
      bigY = GameHelper.screenHeight;
      bigX = homeX;
      offset = 0;
      targetOffset = 0;
      cursor = 1;
      layout();
      smallX = smallTargetX;
      smallY = smallTargetY;
   }

   // Maps the cursor index to the position of its key on the keyboard image.
   private static void layout() {
      int debugLevel = GameHelper.debugLevel;
      int y = homeY;
      int left = homeX;
      int x = homeX;
      cursorKind = 0;
      placed: {
         if (cursor > 0 && cursor <= 10) {
            // Rows are 13 pixels apart and keys 13 wide, with the lower rows indented by 3 and 6
            // pixels; e.g. cursor 15 gives x = homeX + 52 and y = homeY + 26.
            x = left + (cursor - 1) * 13;
            y += 13;
            if (debugLevel == 0) {
               break placed;
            }
         }

         if (cursor >= 11 && cursor <= 20) {
            x = left + (cursor - 11) * 13;
            y += 26;
            if (debugLevel == 0) {
               break placed;
            }
         }

         if (cursor >= 21 && cursor <= 29) {
            x = left + (cursor - 21) * 13 + 3;
            y += 39;
            if (debugLevel == 0) {
               break placed;
            }
         }

         if (cursor >= 31 && cursor <= 38) {
            x = left + (cursor - 31) * 13 + 6;
            y += 52;
            if (debugLevel == 0) {
               break placed;
            }
         }

         if (cursor == 30) {
            x = left + 104 + 7;
            y += 39;
            cursorKind = 3;
            if (debugLevel == 0) {
               break placed;
            }
         }

         if (cursor == 39) {
            x = left + (cursor - 36) * 13;
            y += 66;
            cursorKind = 1;
            if (debugLevel == 0) {
               break placed;
            }
         }

         if (cursor == 0) {
            x = left + 104;
            --y;
            cursorKind = 2;
         }
      }

      smallTargetX = x - 4;
      smallTargetY = y - 1;
      // Each step is a third of the distance, so a 39-pixel move takes three animate calls.
      smallStepX = Math.abs(smallX - smallTargetX) / 3;
      smallStepY = Math.abs(smallY - smallTargetY) / 3;
      // When the keyboard is wider than the screen, homeX is negative and the view scrolls toward
      // the highlight; screenWidth 128 with the highlight at 100 gives 24*(64-100)/64 = -13.
      if (homeX < 0) {
         targetOffset = 24 * (GameHelper.screenWidth / 2 - smallTargetX) / (GameHelper.screenWidth / 2);
      }
   }

   /**
    * Both sprites shift by the same offset, so the highlight stays over its key while the view
    * scrolls.
    */
   public static void paint(Graphics g) {
      bigKeyboard.frame = 0;
      bigKeyboard.setPosition(bigX + offset, bigY);
      bigKeyboard.paint(g);
      smallKeyboard.frame = cursorKind;
      smallKeyboard.setPosition(smallX + offset, smallY);
      smallKeyboard.paint(g);
   }

   /**
    * Each call halves the keyboard's distance to home, e.g. y 320 heading for 167 becomes 243 and
    * then 205. The scroll offset moves a quarter of the way to its target, and the highlight moves
    * one fixed step, clamped so it never passes its target.
    */
   public static void animate() {
      bigX = (homeX + bigX) / 2;
      bigY = (homeY + bigY) / 2;
      offset = (offset * 3 + targetOffset) / 4;
      if (smallX < smallTargetX) {
         smallX += smallStepX;
         if (smallX >= smallTargetX) {
            smallX = smallTargetX;
         }
      } else if (smallX > smallTargetX) {
         smallX -= smallStepX;
         if (smallX <= smallTargetX) {
            smallX = smallTargetX;
         }
      }

      if (smallY < smallTargetY) {
         smallY += smallStepY;
         if (smallY >= smallTargetY) {
            smallY = smallTargetY;
         }
      } else if (smallY > smallTargetY) {
         smallY -= smallStepY;
         if (smallY <= smallTargetY) {
            smallY = smallTargetY;
         }
      }
   }
}
