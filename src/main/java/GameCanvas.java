/*
 * Implements the game's full-screen canvas: it paints, takes input and tracks visibility for
 * whichever mode GameHelper.frameCounter selects. Mode 0 routes to the current Game state, 1 to
 * GameHelper.screen, 2 to IntroScene, and any other value only draws a black frame with a loading
 * spinner. Pointer presses are turned into synthetic key codes and passed through keyPressed, and
 * the code is kept in lastKey so that pointerReleased can send the matching release. The static
 * fields hold shared input, repeat, drag and pause state that other classes read.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

    public GameCanvas()
    {
        try
        {
            // The canvas is made current before it switches to full screen and reads its size. Any
            // failure here quits the midlet instead of leaving a half-built canvas.
            display = Display.getDisplay(midlet.instance);
            display.setCurrent(this);
            // Set before the remaining setup, so keyPressed can accept keys as soon as the display
            // is assigned.
            initialized=true;
            setFullScreenMode(true);
            updateSize();
            pointerEnabled = hasPointerEvents();
            instance = this;
        }
        catch(Exception exception)
        {
            midlet.instance.quit();
        }
    }


    public final void paint(Graphics g)
    {
        int x = GameHelper.debugLevel;
        // Guards against a paint that starts while another is still running, so only one frame
        // draws at a time.
        if(painting)return;
        painting = true;
        g.setFont(GameHelper.defaultFont);
        Game game = GameHelper.currentState; // a quit releases it in another thread (Game.release waits for this frame)
        if(GameHelper.frameCounter == 0 && game != null)
        {
            // The lock is held for both draw and tick, so a release running on another thread
            // cannot take the state away mid-frame.
            synchronized(game)
            {
                game.draw(g);
                game.tick();
            }
            // When debugLevel is zero, painting stops after the game frame and the code below does
            // not run.
            if(x == 0)
            {
                painting = false;
                return;
            }
        }
        if(GameHelper.frameCounter == 1 && GameHelper.screen != null)
        {
            GameHelper.screen.draw(g);
            if(x == 0)
            {
                painting = false;
                return;
            }
        }
        // In the intro mode, the black loading frame is drawn over the scene only when debugLevel
        // is non-zero. In any other mode it is always drawn.
        if(GameHelper.frameCounter == 2)
        {
            IntroScene.render(g);
            if(x != 0)
                drawFrame(g);
        } else
        {
            drawFrame(g);
        }
        painting = false;
    }


    public static void drawFrame(Graphics g)
    {
        // Clears the whole screen to black. When loading is in progress, it also draws the spinner
        // near the top-right corner.
        GameHelper.updateMemoryStats();
        g.setColor(0);
        g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        if(GameHelper.loadingProgress > 0 && GameScreen.spriteSpinner != null)
        {
            // The spinner cycles through frames 0 to 11. For example, with a screen width of 240
            // and a frameWidth of 24, it sits at x = 204, y = 12.
            GameScreen.spriteSpinner.frame = frame % 12;
            GameScreen.spriteSpinner.setPosition(GameHelper.screenWidth - GameScreen.spriteSpinner.frameWidth - 12, 12);
            GameScreen.spriteSpinner.paint(g);
            frame++;
        }
    }


    public final void keyPressed(int i)
    {
        if(!initialized)
            return;
        // Key code -20 is handled as the right soft key and -21 is dropped, here and in
        // keyReleased.
        if(i == -20)
            i = GameHelper.keyRightSoft;
        if(i == -21)
            return;
        // Only the handler for the active mode receives the key. Keys that arrive before the
        // constructor finishes are ignored.
        if(GameHelper.frameCounter == 0 && GameHelper.currentState != null)
            GameHelper.currentState.onKeyPressed(i);
        else if(GameHelper.frameCounter == 1 && GameHelper.screen != null)
            GameHelper.screen.onKeyPressed(i);
        else if(GameHelper.frameCounter == 2)
            IntroScene.handleKey(i);
    }


    public final void keyReleased(int i)
    {
        if(i == -20)
            i = GameHelper.keyRightSoft;
        if(i == -21)
            return;
        // Unlike keyPressed, there is no initialized check, and IntroScene gets no release events.
        if(GameHelper.frameCounter == 0 && GameHelper.currentState != null)
            GameHelper.currentState.onKeyReleased(i);
        else if(GameHelper.frameCounter == 1 && GameHelper.screen != null)
            GameHelper.screen.onKeyReleased(i);
    }


    public final void pointerPressed(int i, int j)
    {
        int x = GameHelper.debugLevel;
        if(!pointerEnabled)
            return;
        // While a dialog exists in the active mode, the tap is consumed here even if the dialog is
        // hidden. When the dialog is visible, a tap in the bottom strip counts as a soft key: the
        // left half is the left soft key and the right half is the right soft key. For example,
        // with a height of 320 and a frameHeight of 30, this means y > 288.
        if(GameHelper.frameCounter == 0 && Game.current != null && Game.current.dialog != null)
        {
            if(Game.current.dialog.visible)
            {
                if(j > GameHelper.screenHeight - 2 - GameScreen.buttonSprites.frameHeight)
                    if(i < GameHelper.screenWidth / 2)
                        Game.current.dialog.pressSoftKey(GameHelper.keyLeftSoft);
                    else
                        Game.current.dialog.pressSoftKey(GameHelper.keyRightSoft);
            }
            return;
        }
        if(GameHelper.frameCounter == 1 && GameHelper.screen != null && GameHelper.screen.dialog != null)
        {
            if(GameHelper.screen.dialog.visible)
            {
                if(j > GameHelper.screenHeight - 2 - GameScreen.buttonSprites.frameHeight)
                    if(i < GameHelper.screenWidth / 2)
                        GameHelper.screen.dialog.pressSoftKey(GameHelper.keyLeftSoft);
                    else
                        GameHelper.screen.dialog.pressSoftKey(GameHelper.keyRightSoft);
            }
            return;
        }
        // Saved as the starting point for drag distance in pointerDragged.
        lastPointerX = i;
        lastPointerY = j;
        // The first press sets up the repeat state: the first repeat is due 50 time units after
        // gameTime, at rate 2, with no active key.
        if(firstPress)
        {
            nextRepeatTime = Game.gameTime + 50L;
            firstPress = false;
            repeatCount = 0;
            repeatRate = 2;
            activeKey = -1;
        }
        // From here on, i1 holds the y coordinate, j1 holds x, and i becomes the key code to send
        // (0 means none).
        int i1 = j;
        int j1 = i;
        i = 0;
        // The four touch areas stand for the 0, 9, * and # keys.
        buttons:
        if(GameHelper.frameCounter == 0 || GameHelper.frameCounter == 1 && GameHelper.screen.screenState == 34)
        {
            // Each touch area is half the screen wide and buttonY[0] - buttonY[1] tall. Area 0
            // starts at buttonY[0], and area 1 spans from buttonY[1] to buttonY[0]. For example,
            // buttonY = {200, 160} makes area 0 run from y = 200 to 240.
            if(j1 >= Game.buttonX[0] && j1 <= Game.buttonX[0] + GameHelper.screenWidth / 2 && i1 >= Game.buttonY[0] && i1 <= 2 * Game.buttonY[0] - Game.buttonY[1])
            {
                // In screenState 34, a tap on area 0 or area 1 sends keyNum5, and activeKey is set
                // to -2 instead.
                if(GameHelper.frameCounter == 1 && GameHelper.screen.screenState == 34)
                {
                    i = GameHelper.keyNum5;
                    activeKey = -2;
                    if(x == 0)
                        break buttons;
                }
                i = KEY_NUM0;
                // Which activeKey area 0 reports depends on altMode.
                activeKey = !altMode ? 4 : 0;
                if(x == 0)
                    break buttons;
            }
            // Area 1 does not respond while the game is paused.
            if(!Game.isPaused() && j1 >= Game.buttonX[1] && j1 <= Game.buttonX[1] + GameHelper.screenWidth / 2 && i1 >= Game.buttonY[1] && i1 <= Game.buttonY[0])
            {
                if(GameHelper.frameCounter == 1 && GameHelper.screen.screenState == 34)
                {
                    i = GameHelper.keyNum5;
                    activeKey = -2;
                    if(x == 0)
                        break buttons;
                }
                i = KEY_NUM9;
                activeKey = 1;
                if(x == 0)
                    break buttons;
            }
            if(j1 >= Game.buttonX[2] && j1 <= Game.buttonX[2] + GameHelper.screenWidth / 2 && i1 >= Game.buttonY[2] && i1 <= Game.buttonY[2] + Game.buttonY[0] - Game.buttonY[1])
            {
                // In screenState 34, a tap inside the Game.rect box on areas 2 and 3 only sets
                // activeKey to -2 and sends no key.
                if(GameHelper.frameCounter == 1 && GameHelper.screen.screenState == 34 && j1 >= Game.rectX && j1 <= Game.rectX + Game.rectW && i1 >= Game.rectY && i1 <= Game.rectY + Game.rectH)
                {
                    activeKey = -2;
                    if(x == 0)
                        break buttons;
                }
                i = KEY_STAR;
                activeKey = 2;
                if(x == 0)
                    break buttons;
            }
            if(j1 >= Game.buttonX[3] && j1 <= Game.buttonX[3] + GameHelper.screenWidth / 2 && i1 >= Game.buttonY[3] && i1 <= Game.buttonY[3] + Game.buttonY[0] - Game.buttonY[1])
            {
                if(GameHelper.frameCounter == 1 && GameHelper.screen.screenState == 34 && j1 >= Game.rectX && j1 <= Game.rectX + Game.rectW && i1 >= Game.rectY && i1 <= Game.rectY + Game.rectH)
                {
                    activeKey = -2;
                    if(x == 0)
                        break buttons;
                }
                i = KEY_POUND;
                activeKey = 3;
                if(x == 0)
                    break buttons;
            }
            // In screenState 34, a tap that reaches this point, whether inside or outside the four
            // areas, sends keyNum5.
            if(GameHelper.frameCounter == 1 && GameHelper.screen.screenState == 34)
            {
                i = GameHelper.keyNum5;
                activeKey = -2;
            }
        }
        // The search runs over the menu items and stops at the first item whose region produces a
        // key. Only items that are linked, not big, not of kind 54, and at or before lastItemIndex
        // are tested.
        if(GameHelper.frameCounter == 1)
        {
            int k = 0;
            do
            {
                if(k >= GameHelper.screen.items.length)
                    break;
                item:
                {
                    SettingsItem menuitem;
                    if((menuitem = GameHelper.screen.items[k]) != null && menuitem.isLinked() && !menuitem.isBig() && menuitem.kind != 54 && menuitem.index <= GameHelper.screen.lastItemIndex)
                    {
                        if(j1 >= menuitem.screenX && j1 <= menuitem.screenX + menuitem.getWidth() && i1 >= menuitem.screenY && i1 <= menuitem.screenY + menuitem.getHeight())
                        {
                            // A tap on the item that is already selected sends keyNum5. A tap on
                            // another item selects it and sends nothing.
                            if(menuitem.index == GameHelper.screen.selectedItem)
                            {
                                i = GameHelper.keyNum5;
                                if(x == 0)
                                    break;
                            }
                            GameHelper.screen.selectItem(menuitem.index);
                            i = 0;
                            if(x == 0)
                                break;
                        }
                        // The strips beside an item that are menuArrowWidth wide, and those above
                        // and below it that are menuArrowHeight tall, send keyNum4, keyNum6,
                        // keyNum2 and keyNum8 respectively. They work only for the selected item
                        // and not in screenState 34. For any other item, break item moves the
                        // search on to the next item.
                        if(j1 >= menuitem.screenX - GameHelper.screen.menuArrowWidth && j1 <= menuitem.screenX && i1 >= menuitem.screenY && i1 <= menuitem.screenY + menuitem.getHeight() && (GameHelper.frameCounter != 1 || GameHelper.screen.screenState != 34))
                        {
                            if(menuitem.index != GameHelper.screen.selectedItem)
                                break item;
                            i = GameHelper.keyNum4;
                            if(x == 0)
                                break;
                        }
                        if(j1 >= menuitem.screenX + menuitem.getWidth() && j1 <= menuitem.screenX + menuitem.getWidth() + GameHelper.screen.menuArrowWidth && i1 >= menuitem.screenY && i1 <= menuitem.screenY + menuitem.getHeight() && (GameHelper.frameCounter != 1 || GameHelper.screen.screenState != 34))
                        {
                            if(menuitem.index != GameHelper.screen.selectedItem)
                                break item;
                            i = GameHelper.keyNum6;
                            if(x == 0)
                                break;
                        }
                        if(j1 >= menuitem.screenX && j1 <= menuitem.screenX + menuitem.getWidth() && i1 >= menuitem.screenY - GameHelper.screen.menuArrowHeight && i1 <= menuitem.screenY && (GameHelper.frameCounter != 1 || GameHelper.screen.screenState != 34))
                        {
                            if(menuitem.index != GameHelper.screen.selectedItem)
                                break item;
                            i = GameHelper.keyNum2;
                            if(x == 0)
                                break;
                        }
                        if(j1 >= menuitem.screenX && j1 <= menuitem.screenX + menuitem.getWidth() && i1 >= menuitem.screenY + menuitem.getHeight() && i1 <= menuitem.screenY + menuitem.getHeight() + GameHelper.screen.menuArrowHeight && (GameHelper.frameCounter != 1 || GameHelper.screen.screenState != 34) && menuitem.index == GameHelper.screen.selectedItem)
                        {
                            i = GameHelper.keyNum8;
                            if(x == 0)
                                break;
                        }
                    }
                }
                k++;
            } while(x == 0);
        }
        // Remembered so that pointerReleased can release the same synthetic key.
        lastKey = i;
        if(lastKey != 0)
            keyPressed(lastKey);
    }


    public final void pointerReleased(int i, int j)
    {
        if(!pointerEnabled)
        {
            return;
        } else
        {
            // Releases the key sent by the last press and clears the drag state for the next
            // gesture.
            if(lastKey != 0)
                keyReleased(lastKey);
            dragging = false;
            dragTravel = 0;
            return;
        }
    }


    public final void pointerDragged(int i, int j)
    {
        if(!pointerEnabled)
        {
            return;
        } else
        {
            int k = i - lastPointerX;
            int l = j - lastPointerY;
            // Until a drag starts, the Manhattan distance of each move is added up, and dragging
            // begins once the total passes 25. For example, moves of (10,5) and then (8,4) give
            // totals of 15 and then 27, which starts the drag.
            if(!dragging && (k != 0 || l != 0) && (dragTravel += Math.abs(k) + Math.abs(l)) > 25)
            {
                dragging = true;
                dragTravel = 0;
            }
            lastPointerX = i;
            lastPointerY = j;
            return;
        }
    }


    public static void vibrate(int duration, int screen)
    {
        // Vibrates only when vibration is enabled, the game is not paused, and the caller's mode
        // matches the current frameCounter. Any failure from the device is ignored.
        if(!GameHelper.vibrationOn || paused || screen != GameHelper.frameCounter)
            return;
        try
        {
            display.vibrate(duration);
        }
        catch(Exception exception) { }
    }


    public final void updateSize()
    {
        // Copies the canvas size into the shared width and height that drawing and hit tests use.
        // The constructor calls this after switching to full screen, so the full-screen size is
        // stored.
        GameHelper.screenWidth = getWidth();
        GameHelper.screenHeight = getHeight();
    }


    public final void showNotify()
    {
        // The paused flag makes each transition act only once. ignoreNotify turns off both this
        // method and hideNotify.
        if(!paused || GameHelper.ignoreNotify)
            return;
        paused = false;
        if(GameHelper.sounds != null)
            GameHelper.sounds.restoreMusic();
        // Only game mode 0 has its state resumed or paused. Music is restored or muted in every
        // mode.
        if(GameHelper.frameCounter == 0 && GameHelper.currentState != null)
            GameHelper.currentState.resume(false, false);
    }


    public final void hideNotify()
    {
        if(paused || GameHelper.ignoreNotify)
            return;
        paused = true;
        if(GameHelper.sounds != null)
            GameHelper.sounds.muteMusic();
        if(GameHelper.frameCounter == 0 && GameHelper.currentState != null)
            GameHelper.currentState.pause();
    }

    public static GameCanvas instance;
    public static Display display;
    private static boolean initialized = false;
    public static boolean pointerEnabled = false;
    /**
     * Repeat timing for pointer presses. It is reset on a first press, and these fields are public
     * for code outside this class.
     */
    public static long nextRepeatTime = 0L;
    public static boolean firstPress = true;
    public static int repeatRate = 3;
    public static int repeatCount = 0;
    /**
     * -1 means no touch area is active, and -2 marks screenState 34 presses.
     */
    public static int activeKey = -1;
    public static boolean altMode = false;
    public static boolean paused = false;
    private static int frame = 0;
    /**
     * Per-instance guard used by paint.
     */
    public boolean painting = false;
    private int lastKey = 0;
    /**
     * Drag detection state: a drag has started, the last pointer position, and the distance moved
     * before the drag started.
     */
    private static boolean dragging = false;
    private static int lastPointerX = 0;
    private static int lastPointerY = 0;
    private static int dragTravel = 0;

}
