/*
 * Models one entry of a menu screen, such as a volume slider, an on/off toggle, a mode or map
 * picker, a shop slot or a block of text, with its behaviour chosen by the integer kind. The
 * constructors copy the matching GameHelper setting into value and size the item. Each tick,
 * update() eases posX/posY toward targetX/targetY and animates the press and arrow offsets, and
 * draw() renders the item by kind and records screenX/screenY. adjustValue() moves value between
 * getMinValue() and getMaxValue(), spends or refunds coins for shop kinds 42 and 36, and writes
 * the result back into GameHelper. Selection is shared through game.selectedItem, which many
 * branches compare with index, and drawing reuses static GameScreen sprites whose frame and
 * position are set just before each paint.
 */
import javax.microedition.lcdui.Graphics;

public final class SettingsItem {
    /**
     * When true, isAvailable() returns false. That draws the lock overlay, prefixes the label with
     * the font's tagEnd marker and makes isAdjustable() false.
     */
    public boolean disabled = false;
    /**
     * Destination of the position easing in update(); posX/posY step toward these each tick.
     */
    public int targetX;
    public int targetY;
    /**
     * Screen point last recorded by draw(). It is first set to the item's centre, then moved to
     * where the icon, sprite or label was actually drawn, depending on kind.
     */
    public int screenX;
    public int screenY;
    /**
     * Current setting held by the item: a 0–10 step for volumes, 0/1 for toggles, an index for
     * mode, map and level, or an owned count for shop kinds. adjustValue() keeps it between
     * getMinValue() and getMaxValue().
     */
    public int value;
    /**
     * Floor returned by getMinValue() only for shop kinds 42 and 36, so a sale can't take value
     * below it.
     */
    public int minValue;
    /**
     * Slot of this item. It is compared with game.selectedItem for highlighting, and it indexes
     * shop tables after subtracting GameScreen.weaponIndexOffset or mapIndexOffset, or 1 for kind
     * 34.
     */
    public int index;
    /**
     * Selects the behaviour in every method: which setting is read and written, how the item is
     * sized, which icon frame is drawn and which value range applies.
     */
    public int kind;
    private GameScreen game;
    /**
     * Index in game.items of the item this one belongs to. isLinked() follows these links up to
     * three levels, and -1 ends the chain.
     */
    public int parentIndex;
    public int screenId;
    /**
     * Only its parity is read. Odd places the adjust arrows left/right and the label beside the
     * tile; even places the arrows above/below and the label under the tile. update() also picks
     * the arrow travel from width or height by it.
     */
    public int frame;
    public int extraB;
    public String text = "";
    /**
     * Set while the item shows its press animation; update() clears it once pressTimer passes 3.
     * While it is set, draw() omits the label, the lock overlay and the kind 36 count text.
     */
    public boolean pressed;
    /**
     * 0 while idle. update() sets it to 1 when the item reaches its target and then increments it
     * every tick, so draw() shows press frames 3 - pressTimer clamped at 0: first 2, then 1, then
     * 0.
     */
    public int pressTimer;
    /**
     * Ticks since the item was last selected; reset to 0 while it is selected and capped at 9.
     */
    private int idleTicks;
    /**
     * Current animated centre, relative to the px/py offset passed to draw().
     */
    private int posX;
    private int posY;
    /**
     * Distances of the adjust arrows from the item centre. update() grows each by 4 up to
     * maxDelta, but shrinks offsetX while atMax and offsetY while atMin, so the arrow on a side at
     * its range limit pulls in.
     */
    private int offsetX;
    private int offsetY;
    /**
     * True when value equals getMaxValue(), or getMinValue() for atMin; both are recomputed by
     * adjustValue() and reset().
     */
    private boolean atMax;
    public boolean atMin;
    public int badge;
    /**
     * Size chosen by computeLayout(); getWidth()/getHeight() override it for kind 53 on its own
     * screen.
     */
    private int width;
    private int height;
    /**
     * Offsets from the volume icon's top-left for the ten volume dots. Dot i is drawn when value
     * exceeds i, so the arrays must hold as many entries as the volume maximum of 10.
     */
    private static int[] xOffsets;
    private static int[] yOffsets;
    /**
     * Builds a labelled item from the given text. The fourth argument is not stored, and
     * parentIndex starts at 0. computeLayout() may replace text for kinds 33 and 39.
     */
    public SettingsItem(int index, GameScreen game, int kind, int unused, String text) {
        this.index = index;
        this.game = game;
        this.kind = kind;
        this.parentIndex = 0;
        this.text = text;
        this.computeLayout();
    }
    /**
     * Builds an item attached to parentIndex, with empty text unless computeLayout() fills it for
     * kinds 33 and 39. For kinds 51, 21 and 34 the size is read from GameScreen sprites, so those
     * sprites must exist before construction.
     */
    public SettingsItem(int index, GameScreen game, int kind, int parentIndex) {
        this.index = index;
        this.game = game;
        this.kind = kind;
        this.parentIndex = parentIndex;
        this.computeLayout();
    }
    // Reads the current setting into value, then sizes the item.
    private void computeLayout() {
        // Each kind test below assigns value (or text). When debugLevel is 0 it then leaves the
        // settingRead block at once, so one setting is read per item; kinds with no test keep
        // value 0.
        int debug = GameHelper.debugLevel;
        settingRead: {
            if (this.kind == 10) {
                // adjustValue() stores volumes as value * 10, so dividing by 10 gives back the
                // 0–10 slider step; e.g. 70 becomes 7.
                this.value = GameHelper.getMusicVolume() / 10;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 24) {
                this.value = GameHelper.getSfxVolume() / 10;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 11) {
                // Toggles map a boolean to 1 or 0, which fits the getMaxValue() of 1 they share.
                if (GameHelper.vibrationOn) {
                    this.value = 1;
                    if (debug == 0) {
                        break settingRead;
                    }
                }
                this.value = 0;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 37) {
                if (GameHelper.tipsOn) {
                    this.value = 1;
                    if (debug == 0) {
                        break settingRead;
                    }
                }
                this.value = 0;
                if (debug == 0) {
                    break settingRead;
                }
            }
            // Kind 18 is inverted: lowDetail true reads as 0, and adjustValue() writes lowDetail =
            // (value == 0) back.
            if (this.kind == 18) {
                if (GameHelper.lowDetail) {
                    this.value = 0;
                    if (debug == 0) {
                        break settingRead;
                    }
                }
                this.value = 1;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 60) {
                this.value = GameHelper.highSoundQuality ? 1 : 0;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 29) {
                this.value = GameHelper.selectedMode;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 28) {
                this.value = GameHelper.mapIndex;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 27) {
                this.value = GameHelper.botCount;
                if (debug == 0) {
                    break settingRead;
                }
            }
            // Kinds 33 and 39 fill text instead of value; getLabel() returns that text for them.
            if (this.kind == 33) {
                this.text = GameHelper.playerName;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 39) {
                // The label embeds the price returned by game.getLevelPrice().
                this.text = "SMS = " + this.game.getLevelPrice() + "^41~";
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 17) {
                this.value = GameHelper.currentLevel;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 47) {
                if (GameHelper.isBusy) {
                    this.value = 1;
                    if (debug == 0) {
                        break settingRead;
                    }
                }
                this.value = 0;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 43) {
                if (GameHelper.isEricssonDevice) {
                    this.value = 1;
                    if (debug == 0) {
                        break settingRead;
                    }
                }
                this.value = 0;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 30) {
                if (GameHelper.freePlay) {
                    this.value = 1;
                    if (debug == 0) {
                        break settingRead;
                    }
                }
                this.value = 0;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 58) {
                this.value = GameHelper.rules;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 59) {
                this.value = GameHelper.matchLength;
                if (debug == 0) {
                    break settingRead;
                }
            }
            if (this.kind == 57) {
                this.value = GameHelper.botSkill;
            }
        }
        // Special rows (see isSpecial()) are 120 wide and at least 18 high, raised to font height
        // + 4 when that is larger; e.g. a 16-pixel font gives 20.
        if (this.isSpecial()) {
            this.height = 18;
            if (this.height < GameHelper.defaultFont.getHeight() + 4) {
                this.height = GameHelper.defaultFont.getHeight() + 4;
            }
            this.width = 120;
        } else if (this.kind == 51) {
            this.width = GameScreen.charArrows.frameWidth;
            this.height = GameScreen.charArrows.frameHeight;
        } else if (this.kind == 54) {
            this.width = GameHelper.screenWidth - 14;
            if (this.game.personalized && this.game.screenMode >= 0) {
                this.height = BitmapFont.measurePlainHeight(this.text, this.getWidth()) + 10;
            } else {
                this.height = GameHelper.font.measureWrappedHeight(this.text, this.getWidth()) + 10;
            }
        } else if (this.kind == 21) {
            this.width = GameScreen.radioSprite.frameWidth;
            this.height = GameScreen.radioSprite.frameHeight;
        } else if (this.kind == 34) {
            this.width = GameScreen.itemSprite.frameWidth;
            this.height = GameScreen.itemSprite.frameHeight;
        } else {
            this.width = this.game.menuWidth;
            this.height = this.game.menuHeight;
        }
    }
    /**
     * For kind 53 the size depends on the screen. While game.screenState equals 53 it is a menu
     * tile of game.menuWidth by menuHeight; elsewhere it keeps the special-row size from
     * computeLayout().
     */
    public final int getWidth() {
        if (this.kind == 53 && this.game.screenState == this.kind) {
            return this.game.menuWidth;
        }
        return this.width;
    }
    /**
     * Mirrors getWidth() for the height.
     */
    public final int getHeight() {
        if (this.kind == 53 && this.game.screenState == this.kind) {
            return this.game.menuHeight;
        }
        return this.height;
    }
    /**
     * Special rows report 6 extra pixels; other items report their plain height.
     */
    public final int getDisplayHeight() {
        if (this.isSpecial()) {
            return this.getHeight() + 6;
        }
        return this.getHeight();
    }
    /**
     * Special rows are text-only lines: kinds 49, 50 and 52 always, and kind 53 only while the
     * game is not on screen state 53.
     */
    private boolean isSpecial() {
        if (this.kind != 49 && this.kind != 50 && this.kind != 52 && (this.kind != 53 || this.game.screenState == this.kind)) {
            return false;
        }
        return true;
    }
    /**
     * Draws the item at posX/posY offset by px/py and returns early after each special layout:
     * text block 54, special rows, radio 21, shop slot 34 and kind 51. All remaining kinds share
     * the tile path, which draws a background, an icon with overlays, a lock and a label.
     * screenX/screenY are updated to where the main element landed.
     */
    public final void draw(final Graphics g, int px, int py) {
        final int debug = GameHelper.debugLevel;
        int x = this.posX;
        int y = this.posY;
        // Kinds 61 and 62 ignore posX and are centred horizontally: x = screenWidth/2 - px makes x
        // + px exactly the screen centre.
        if (this.isBig()) {
            x = GameHelper.screenWidth / 2 - px;
        }
        // posX/posY are the centre, so half the size is subtracted to get the top-left corner;
        // e.g. posX 60, px 0 and width 40 give dx 40.
        int dx = x + px - this.getWidth() / 2;
        int dy = y + py - this.getHeight() / 2;
        this.screenX = x + px;
        this.screenY = y + py;
        final int vw = GameHelper.screenWidth;
        final int vh = GameHelper.screenHeight;
        // Nothing is drawn when the rectangle at posX/posY + px/py lies wholly off screen. For
        // example, width 40, posX 10 and px -40 give a span of -50..-10, so the item is skipped.
        if (!(px + this.posX - this.getWidth() / 2 < vw && px + this.posX - this.getWidth() / 2 + this.getWidth() > 0 && py + this.posY - this.getHeight() / 2 < vh && py + this.posY - this.getHeight() / 2 + this.getHeight() > 0)) {
            return;
        }
        if (this.kind == 54) {
            if (this.game.personalized && this.game.screenMode >= 0) {
                String infoText = "";
                // When the text holds two different newlines, the part between the first and the
                // last is taken out; e.g. A, newline, B, newline, C gives B.
                if (this.text.indexOf("\n") + 1 >= 0 && this.text.lastIndexOf(10) >= 0 && this.text.indexOf("\n") != this.text.lastIndexOf(10)) {
                    infoText = this.text.substring(this.text.indexOf("\n") + 1, this.text.lastIndexOf(10));
                }
                g.setColor(255, 255, 255);
                // If that middle part contains "ppp", the three parts are drawn stacked, with the
                // middle one in a second colour. Each next part is placed 1 pixel above the
                // measured height. Otherwise the whole text is drawn in one call.
                if (!infoText.equals("") && infoText.indexOf("ppp") >= 0) {
                    final String line1 = this.text.substring(0, this.text.indexOf("\n"));
                    final String line2 = this.text.substring(this.text.lastIndexOf(10) + 1, this.text.length());
                    BitmapFont.drawPlain(g, line1, x + px, dy, this.getWidth(), 2);
                    int h = BitmapFont.measurePlainHeight(line1, this.getWidth());
                    g.setColor(-8323328);
                    BitmapFont.drawPlain(g, infoText, x + px, dy + h - 1, this.getWidth(), 2);
                    h += BitmapFont.measurePlainHeight(infoText, this.getWidth()) - 1;
                    g.setColor(255, 255, 255);
                    BitmapFont.drawPlain(g, line2, x + px, dy + h - 1, this.getWidth(), 2);
                }
                else {
                    BitmapFont.drawPlain(g, this.text, x + px, dy, this.getWidth(), 2);
                }
                this.screenX = x + px;
                this.screenY = dy;
            }
            else {
                // The bitmap-font path draws 2 pixels left of the centre and records that shifted
                // point.
                GameHelper.font.drawText(g, this.text, x + px - 2, dy, this.getWidth(), 2);
                this.screenX = x + px - 2;
                this.screenY = dy;
            }
            return;
        }
        if (this.isSpecial()) {
            String tempLabel = this.text;
            if (!tempLabel.equals("")) {
                // Personalized screens draw with BitmapFont and centre by the default font's
                // width. The highlight is painted first under the selected row so the text lands
                // on top.
                if (this.game.personalized && this.game.screenMode >= 0) {
                    if (this.game.selectedItem == this.index) {
                        this.drawHighlight(g, tempLabel, y + py, this.height);
                    }
                    g.setColor(255, 255, 255);
                    BitmapFont.drawPlain(g, tempLabel, (GameHelper.screenWidth - GameHelper.defaultFont.stringWidth(tempLabel)) / 2, y + 3 + py, -1, 0);
                    this.screenX = (GameHelper.screenWidth - GameHelper.defaultFont.stringWidth(tempLabel)) / 2;
                    this.screenY = y + py + 3;
                }
                else {
                    final int labelW = GameHelper.font.measureWidth(tempLabel);
                    labelTagged: {
                        // A row that is not the selected, unpressed, available one gets the font's
                        // tagEnd marker and "~" prefixed; only that plain selected row gets the
                        // highlight. labelW was measured before the prefix, so centring uses the
                        // bare label width.
                        if (this.game.selectedItem != this.index || this.pressed || !this.isAvailable()) {
                            tempLabel = GameHelper.font.tagEnd + "~" + tempLabel;
                            if (debug == 0) {
                                break labelTagged;
                            }
                        }
                        if (this.index == this.game.selectedItem) {
                            this.drawHighlight(g, tempLabel, y + py, this.height);
                        }
                    }
                    GameHelper.font.drawText(g, tempLabel, (GameHelper.screenWidth - labelW) / 2, y + py + 3, -1, 0);
                    this.screenX = (GameHelper.screenWidth - labelW) / 2;
                    this.screenY = y + py + 3;
                }
            }
            return;
        }
        if (this.kind == 21) {
            // Frame 0 marks the selected radio; otherwise frame 2 + value shows its state, e.g.
            // value 1 gives frame 3.
            GameScreen.radioSprite.frame = ((this.game.selectedItem == this.index) ? 0 : (2 + this.value));
            GameScreen.radioSprite.setPosition(dx, dy);
            GameScreen.radioSprite.paint(g);
            this.screenX = dx;
            this.screenY = dy;
            String tempLabel = this.getLabel();
            if (!tempLabel.equals("")) {
                if (this.game.selectedItem != this.index || this.pressed || !this.isAvailable()) {
                    tempLabel = GameHelper.font.tagEnd + "~" + tempLabel;
                }
                // The label sits 4 pixels right of the sprite and is vertically centred on y by
                // subtracting half a line height.
                GameHelper.font.drawText(g, tempLabel, dx + this.getWidth() + 4, y - GameHelper.font.getLineHeight() / 2 + py, -1, 0);
                this.screenX = dx + this.getWidth() + 4;
                this.screenY = y - GameHelper.font.getLineHeight() / 2 + py;
            }
            return;
        }
        if (this.kind == 34) {
            // The frame is getSpriteIndex() - 3, so the placeholder index 4 shows frame 1, and
            // slot index n, once owned or known, shows frame n + 1.
            final int spriteIndex = this.getSpriteIndex();
            GameScreen.itemSprite.setPosition(x + px, y + py);
            GameScreen.itemSprite.frame = spriteIndex - 3;
            GameScreen.itemSprite.paint(g);
            this.screenX = x + px;
            this.screenY = y + py;
            markerDone: {
                // Indexes 1 to 14 are weapons, so marker frame 0 shows when index - 1 is the
                // equipped weapon. Otherwise marker frame 1 shows when index - 1 equals
                // equippedItem.
                if (this.index <= 14 && this.game.playerProfile.equippedWeapon == this.index - 1) {
                    GameScreen.selectionMarker.setPosition(x + px, y + py);
                    GameScreen.selectionMarker.frame = 0;
                    GameScreen.selectionMarker.paint(g);
                    if (debug == 0) {
                        break markerDone;
                    }
                }
                if (this.game.playerProfile.equippedItem == this.index - 1) {
                    GameScreen.selectionMarker.setPosition(x + px, y + py);
                    GameScreen.selectionMarker.frame = 1;
                    GameScreen.selectionMarker.paint(g);
                }
            }
            // value 0 draws nothing, -1 draws the info icon right-aligned to x + 39, and any other
            // value is printed as digits at the same corner.
            if (this.value != 0) {
                if (this.value == -1) {
                    g.drawImage(GameScreen.infoIcon, x + px + 39 - GameScreen.infoIcon.getWidth(), y + py + 30, 0);
                }
                else {
                    BitmapFont.drawDigits(g, "" + this.value, x + px + 39, y + py + 30, 1);
                }
            }
            return;
        }
        if (this.kind == 51) {
            // Kind 51 always uses frame 22 of charArrows with no transform.
            GameScreen.charArrows.frame = 22;
            GameScreen.charArrows.transform = 0;
            GameScreen.charArrows.setPosition(dx, dy);
            GameScreen.charArrows.paint(g);
            GameScreen.charArrows.transform = 0;
            this.screenX = dx;
            this.screenY = dy;
            return;
        }
        // stateIndex picks the background column: 5 (selected) gives column 1, anything else
        // column 0. Big items keep 4, and a pressed item uses 3 - pressTimer clamped at 0. A
        // selected item also draws its adjust arrows.
        int stateIndex = 4;
        stateDone: {
            if (!this.isBig()) {
                if (this.pressed) {
                    stateIndex = 3 - this.pressTimer;
                    if (stateIndex >= 0) {
                        break stateDone;
                    }
                    stateIndex = 0;
                    if (debug == 0) {
                        break stateDone;
                    }
                }
                if (this.game.selectedItem == this.index) {
                    arrowsDone: {
                        if (this.isAdjustable()) {
                            // An odd frame puts the arrows at the sides, the left one offsetY and
                            // the right one offsetX from centre. An even frame puts them above
                            // (offsetX) and below (offsetY). Arrow numbers 1–4 pick the cell in
                            // menuArrows through drawArrow().
                            if (this.frame % 2 == 1) {
                                this.drawArrow(g, 1, x + px - this.offsetY - this.game.menuArrowWidth, y + py - this.game.menuArrowHeight / 2);
                                this.drawArrow(g, 3, x + px + this.offsetX, y + py - this.game.menuArrowHeight / 2);
                                if (debug == 0) {
                                    break arrowsDone;
                                }
                            }
                            this.drawArrow(g, 4, x + px - this.game.menuArrowWidth / 2, y + py - this.offsetX - this.game.menuArrowHeight);
                            this.drawArrow(g, 2, x + px - this.game.menuArrowWidth / 2, y + py + this.offsetY);
                        }
                    }
                    stateIndex = 5;
                    if (debug == 0) {
                        break stateDone;
                    }
                }
                if (this.badge > 0) {
                    stateIndex = this.badge + 5;
                }
            }
        }
        int column;
        if (stateIndex == 5) {
            column = 1;
            if (debug != 0) {
                column = 0;
            }
        }
        else {
            column = 0;
        }
        // The background comes from menuIcons, where column c starts at c * width; e.g. width 48
        // and column 1 read from x 48.
        g.drawRegion(GameScreen.menuIcons, column * this.getWidth(), 0, this.getWidth(), this.getHeight(), 0, dx, dy, 0);
        valueDone: {
            countDone: {
                iconDone: {
                    // Shop rows (kinds 42 and 36) draw a shop sprite instead. Every other kind
                    // maps to an iconSprite frame here, with -1 meaning no icon.
                    if (this.kind != 42 && this.kind != 36) {
                        int frameIndex = -1;
                        // Order matters. Kind 0 is tested for screen state 25 (frame 19) and 45/46
                        // (frame 0) before its general frame 27. Kind 59 with value 2 (frame 29)
                        // is tested before its general frame 10.
                        iconChosen: {
                            if (this.kind == 1) {
                                frameIndex = 0;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 31) {
                                // Kind 31 shows frame 11 on screen state 42 in bluetoothMode,
                                // otherwise frame 0.
                                frameIndex = ((this.game.screenState == 42 && GameScreen.bluetoothMode) ? 11 : 0);
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 3) {
                                frameIndex = 1;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 26) {
                                frameIndex = 2;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 29) {
                                // The mode picker shows one frame per mode, e.g. value 2 gives
                                // frame 5.
                                frameIndex = 3 + this.value;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 28) {
                                frameIndex = 6;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 27 || this.kind == 57) {
                                frameIndex = 7;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 58) {
                                frameIndex = ((this.value == 0) ? 9 : 8);
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 59 && this.value == 2) {
                                frameIndex = 29;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 59) {
                                frameIndex = 10;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 4) {
                                frameIndex = 11;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 23) {
                                // Kind 23 shows frame 11 when game.server is in mode 1 with at
                                // least one entry, else frame 36.
                                if (this.game.server.mode == 1 && this.game.server.getCount() > 0) {
                                    frameIndex = 11;
                                    if (debug == 0) {
                                        break iconChosen;
                                    }
                                }
                                frameIndex = 36;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 5) {
                                frameIndex = 12;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 33) {
                                frameIndex = 13;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 56) {
                                frameIndex = 14;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 30) {
                                frameIndex = 15;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 9) {
                                frameIndex = 16;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 10) {
                                frameIndex = 17;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 11) {
                                frameIndex = 18;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 25 || (this.kind == 0 && this.game.screenState == 25)) {
                                frameIndex = 19;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 37) {
                                frameIndex = 37;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 38) {
                                frameIndex = 20;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 35) {
                                frameIndex = 21;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 13 || this.kind == 20) {
                                frameIndex = 22;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 15) {
                                frameIndex = 23;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 16) {
                                frameIndex = 24;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 0 && (this.game.screenState == 45 || this.game.screenState == 46)) {
                                frameIndex = 0;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 19 || this.kind == 22) {
                                frameIndex = 26;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 2) {
                                frameIndex = 25;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 32) {
                                frameIndex = ((this.game.screenState == 63) ? 25 : 27);
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 0) {
                                frameIndex = 27;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 14) {
                                frameIndex = 30;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 61) {
                                frameIndex = 31;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 62) {
                                frameIndex = 32;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 53) {
                                frameIndex = 33;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 55) {
                                frameIndex = 34;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 39) {
                                frameIndex = 38;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 40) {
                                frameIndex = 40;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 41) {
                                frameIndex = 39;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 17) {
                                frameIndex = 35;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 44) {
                                frameIndex = 41;
                                if (debug == 0) {
                                    break iconChosen;
                                }
                            }
                            if (this.kind == 64) {
                                frameIndex = 47;
                            }
                        }
                        // The icon sits at the game's configured offset from the tile's top-left,
                        // and screenX/screenY record the tile corner.
                        final int iconX = dx + this.game.iconOffsetX;
                        final int iconY = dy + this.game.iconOffsetY;
                        this.screenX = dx;
                        this.screenY = dy;
                        if (frameIndex != -1) {
                            GameScreen.iconSprite.frame = frameIndex;
                            GameScreen.iconSprite.setPosition(iconX, iconY);
                            GameScreen.iconSprite.paint(g);
                        }
                        // By kind and value, one overlay is added on top of the icon, such as the
                        // value digit sprite for 57 or the off icons for 37 and 11 at value 0.
                        // Kind 31 skips the overlays after those for 57 and 30.
                        if (this.kind == 57) {
                            GameScreen.valueSprite.frame = this.value;
                            GameScreen.valueSprite.setPosition(iconX + 14, iconY + 14);
                            GameScreen.valueSprite.paint(g);
                            if (debug == 0) {
                                break iconDone;
                            }
                        }
                        if (this.kind == 30 && this.value == 1) {
                            g.drawImage(GameScreen.freeIcons, iconX + 18, iconY + 8, 0);
                            if (debug == 0) {
                                break iconDone;
                            }
                        }
                        if (this.kind != 31) {
                            if (this.kind == 59 && this.value == 1) {
                                g.drawImage(GameScreen.tbIcons, iconX, iconY + 15, 0);
                                if (debug == 0) {
                                    break iconDone;
                                }
                            }
                            if (this.kind == 37 && this.value == 0) {
                                g.drawImage(GameScreen.tipOffIcon, iconX + 10, iconY + 7, 0);
                                if (debug == 0) {
                                    break iconDone;
                                }
                            }
                            if (this.kind == 11 && this.value == 0) {
                                g.drawImage(GameScreen.vibroIcon, iconX + 18, iconY + 23, 0);
                                if (debug == 0) {
                                    break iconDone;
                                }
                            }
                            // Music volume 0 shows the off icon. Otherwise value dots are drawn,
                            // dot i at xOffsets[i], yOffsets[i]; e.g. value 3 places dots at
                            // (16,29), (9,28) and (3,24) from the icon corner.
                            if (this.kind == 10) {
                                if (this.value == 0) {
                                    g.drawImage(GameScreen.volumeOffIcon, iconX + 21, iconY + 17, 0);
                                    if (debug == 0) {
                                        break iconDone;
                                    }
                                }
                                int idx = 0;
                                do {
                                    if (idx >= this.value) {
                                        break;
                                    }
                                    g.drawImage(GameScreen.volumeDotIcon, iconX + SettingsItem.xOffsets[idx], iconY + SettingsItem.yOffsets[idx], 0);
                                    ++idx;
                                    if (debug != 0) {
                                        break countDone;
                                    }
                                } while (debug == 0);
                            }
                        }
                    }
                    else {
                        // Kind 42 takes its frame from getSpriteIndex(); kind 36 looks it up in
                        // Tables.CODES by index - mapIndexOffset, where -1 means no sprite.
                        int ci;
                        if (this.kind == 42) {
                            ci = this.getSpriteIndex();
                            if (debug != 0) {
                                ci = Tables.CODES[this.index - GameScreen.mapIndexOffset];
                            }
                        }
                        else {
                            ci = Tables.CODES[this.index - GameScreen.mapIndexOffset];
                        }
                        if (ci != -1) {
                            GameScreen.itemSprite.frame = ci - 3;
                            // The shop sprite is offset by game.weaponsX/weaponsY from the tile
                            // corner and uses frame ci - 3, as for kind 34.
                            GameScreen.itemSprite.setPosition(dx + this.game.weaponsX, dy + this.game.weaponsY);
                            GameScreen.itemSprite.paint(g);
                            this.screenX = dx + this.game.weaponsX;
                            this.screenY = dy + this.game.weaponsY;
                        }
                        if (this.kind == 36) {
                            // Chevron frame 0 on the selected row, 1 otherwise.
                            if (this.game.selectedItem != this.index) {
                                GameScreen.skillsChevron.frame = 1;
                                if (debug != 0) {
                                    GameScreen.skillsChevron.frame = 0;
                                }
                            }
                            else {
                                GameScreen.skillsChevron.frame = 0;
                            }
                            GameScreen.skillsChevron.setPosition(dx + 32, dy + 36);
                            GameScreen.skillsChevron.paint(g);
                            this.screenX = dx + 32;
                            this.screenY = dy + 36;
                            // Unless pressed, the row shows "value/max" right of the tile, with
                            // max from Tables.getType(mi), e.g. 2/5. While selected and adjustable
                            // the text shifts by offsetX - 5, never more than 10 pixels left.
                            if (!this.pressed) {
                                int dx2 = -5;
                                final int mi = this.index - GameScreen.mapIndexOffset;
                                if (this.isAdjustable() && this.game.selectedItem == this.index) {
                                    dx2 = this.offsetX - 5;
                                    if (dx2 < -10) {
                                        dx2 = -10;
                                        if (debug != 0) {
                                            dx2 = -5;
                                        }
                                    }
                                }
                                final int textX = dx2 + (dx + this.getWidth());
                                GameHelper.font.drawText(g, "" + this.value + "/" + Tables.getType(mi), textX + 3, this.posY + py - GameHelper.font.getLineHeight() / 2, -1, 0);
                                this.screenX = dx + 3;
                                this.screenY = this.posY + py - this.height / 2;
                            }
                        }
                    }
                }
                // Kind 27 prints its count 6 pixels right of centre and leaves valueDone, so the
                // kind 17 text is skipped.
                if (this.kind == 27) {
                    String val = "" + this.value;
                    if (this.game.selectedItem != this.index || this.pressed || !this.isAvailable()) {
                        val = GameHelper.font.tagEnd + "~" + val;
                    }
                    GameHelper.font.drawText(g, val, x + px + 6, y + py, -1, 2);
                    break valueDone;
                }
            }
            // Kind 17 prints its level number 1 pixel left of and 5 above centre. Both numbers get
            // the tagEnd prefix unless this is the selected, unpressed, available item.
            if (this.kind == 17) {
                String val = "" + this.value;
                if (this.game.selectedItem != this.index || this.pressed || !this.isAvailable()) {
                    val = GameHelper.font.tagEnd + "~" + val;
                }
                GameHelper.font.drawText(g, val, x + px - 1, y + py - 5, -1, 2);
            }
        }
        overlayDone: {
            // Unavailable non-shop items get lock frame 1; kinds 38 and 13 get frame 0 while
            // GameHelper.pointerPressed is set.
            if (!this.isAvailable() && !this.pressed && this.kind != 42 && this.kind != 36) {
                GameScreen.lockSprite.frame = 1;
                GameScreen.lockSprite.setPosition(dx, dy);
                GameScreen.lockSprite.paint(g);
                if (debug == 0) {
                    break overlayDone;
                }
            }
            if ((this.kind == 38 || this.kind == 13) && GameHelper.pointerPressed && !this.pressed) {
                GameScreen.lockSprite.frame = 0;
                GameScreen.lockSprite.setPosition(dx, dy);
                GameScreen.lockSprite.paint(g);
            }
        }
        // The label text comes from getLabel(), or the raw text for kind 53; an empty label draws
        // nothing.
        if (!this.pressed) {
            String tempLabel = this.getLabel();
            if (this.kind == 53) {
                tempLabel = this.text;
            }
            if (!tempLabel.equals("")) {
                if (this.game.selectedItem != this.index || this.pressed || !this.isAvailable()) {
                    tempLabel = GameHelper.font.tagEnd + "~" + tempLabel;
                }
                // dx2 moves the label with the arrow travel while selected, clamped at -10; e.g.
                // offsetX 12 gives 7, and offsetX -8 gives -13, clamped to -10.
                int dx2 = -5;
                if (this.isAdjustable() && this.game.selectedItem == this.index) {
                    dx2 = this.offsetX - 5;
                    if (dx2 < -10) {
                        dx2 = -10;
                        if (debug != 0) {
                            dx2 = -5;
                        }
                    }
                }
                // An even frame (and kind 53) puts the label under the tile at x + px; an odd
                // frame puts it right of the tile, vertically centred on y.
                if (this.frame % 2 == 0 || this.kind == 53) {
                    GameHelper.font.drawText(g, tempLabel, x + px + 2, dy + this.getHeight() + dx2 + 5, -1, 2);
                    return;
                }
                GameHelper.font.drawText(g, tempLabel, dx + this.getWidth() + dx2, y - GameHelper.font.getLineHeight() / 2 + py, -1, 0);
            }
        }
    }
    /**
     * Returns the shop sprite index, where 4 is the placeholder. Kind 34 slots 1–14 are weapons
     * checked in weaponCounts/weaponKnown; higher slots are items at index - 15 in
     * itemCounts/itemKnown. A slot neither owned nor known returns 4, otherwise index + 4; e.g. an
     * owned weapon at index 3 returns 7. Kind 42 returns index - weaponIndexOffset + 5, and any
     * other kind returns 4.
     */
    public final int getSpriteIndex() {
        final int debug = GameHelper.debugLevel;
        boolean available = true;
        int sprite = 4;
        if (this.kind == 34) {
            if (this.index <= 14) {
                if (this.game.playerProfile.weaponCounts[this.index - 1] == 0 && !GameHelper.weaponKnown[this.index - 1]) {
                    available = false;
                }
                sprite = this.index + 4;
                if (debug == 0) {
                    // kind is 34 here, so the kind != 42 term is true and the result depends only
                    // on available.
                    return ((!GameHelper.soundEnabled || this.kind != 42) && !available) ? 4 : sprite;
                }
            }
            if (this.game.playerProfile.itemCounts[this.index - 1 - 14] == 0 && !GameHelper.itemKnown[this.index - 1 - 14]) {
                available = false;
            }
            sprite = this.index + 4;
            if (debug == 0) {
                return ((!GameHelper.soundEnabled || this.kind != 42) && !available) ? 4 : sprite;
            }
        }
        // For kind 42, available is never cleared, so the placeholder test below leaves its
        // computed index in place.
        if (this.kind == 42) {
            sprite = this.index - GameScreen.weaponIndexOffset + 5;
        }
        if ((!GameHelper.soundEnabled || this.kind != 42) && !available) {
            sprite = 4;
        }
        return sprite;
    }
    /**
     * Returns false when the item is disabled or the kind's feature is missing: 4, 5 and 26 need
     * bluetooth, 10 needs MIDI and 24 needs WAV support in SoundManager. A kind 34 slot with a
     * zero count is also unavailable; every other case is available.
     */
    public final boolean isAvailable() {
        if (this.disabled) {
            return false;
        }
        // The non-short-circuit | and & evaluate all three comparisons; the result matches || and
        // &&.
        if ((this.kind == 4 | this.kind == 5 | this.kind == 26) & GameScreen.bluetoothMissing) {
            return false;
        }
        if (this.kind == 10 && !SoundManager.midiSupported) {
            return false;
        }
        if (this.kind == 24 && !SoundManager.wavSupported) {
            return false;
        }
        if (this.kind == 34 && this.game.playerProfile != null) {
            if (this.index <= 14) {
                if (this.game.playerProfile.weaponCounts[this.index - 1] == 0) {
                    return false;
                }
            }
            else {
                if (this.game.playerProfile.itemCounts[this.index - 1 - 14] == 0) {
                    return false;
                }
                // The first item slot (index 15) is also unavailable once firstItemUsed reaches
                // firstItemLimit, even with stock left.
                if (this.index - 1 - 14 == 0 && this.game.playerProfile.firstItemUsed >= this.game.playerProfile.firstItemLimit) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Advances the animation by one tick: ends a finished press, eases the position, moves the
     * arrow offsets, starts the press timer on arrival and counts idle ticks.
     */
    public final void update() {
        final int debug = GameHelper.debugLevel;
        // Each tick closes 1/speed of the remaining gap, so a pressed item (speed 2) closes half
        // the gap per tick instead of a quarter.
        int speed = 4;
        if (this.pressed) {
            speed = 2;
        }
        // pressTimer counts up every tick once started, and the press flag drops once it passes 3.
        if (this.pressTimer > 0) {
            ++this.pressTimer;
            if (this.pressTimer > 3) {
                this.pressed = false;
            }
        }
        final int ttx = this.targetX;
        final int tty = this.targetY;
        if (this.posX != ttx) {
            // Integer division gives 0 for small gaps, so a minimum step of 1 toward the target
            // ensures arrival. For example, 0 to 40 at speed 4 steps by 10, 7, 5, 4 and so on,
            // ending with steps of 1.
            int dx = (ttx - this.posX) / speed;
            if (dx == 0) {
                if (this.posX > ttx) {
                    dx = -1;
                    if (debug != 0) {
                        dx = 1;
                    }
                }
                else {
                    dx = 1;
                }
            }
            this.posX += dx;
        }
        if (this.posY != tty) {
            int dy = (tty - this.posY) / speed;
            if (dy == 0) {
                if (this.posY > tty) {
                    dy = -1;
                    if (debug != 0) {
                        dy = 1;
                    }
                }
                else {
                    dy = 1;
                }
            }
            this.posY += dy;
        }
        int maxDelta;
        // The arrow travel limit is half the width (side arrows, odd frame) or half the height
        // (even frame) minus 14; e.g. width 60 gives 16.
        if (this.frame % 2 == 1) {
            maxDelta = this.getWidth() / 2 - 14;
            if (debug != 0) {
                maxDelta = this.getHeight() / 2 - 14;
            }
        }
        else {
            maxDelta = this.getHeight() / 2 - 14;
        }
        offsetXDone: {
            // At the maximum, offsetX shrinks by 4 per tick until it is 0 or below, pulling in the
            // right/up arrow; otherwise it grows by 4 while below maxDelta. offsetY does the same,
            // driven by atMin.
            if (this.atMax) {
                if (this.offsetX <= 0) {
                    break offsetXDone;
                }
                this.offsetX -= 4;
                if (debug == 0) {
                    break offsetXDone;
                }
            }
            if (this.offsetX < maxDelta) {
                this.offsetX += 4;
            }
        }
        offsetYDone: {
            if (this.atMin) {
                if (this.offsetY <= 0) {
                    break offsetYDone;
                }
                this.offsetY -= 4;
                if (debug == 0) {
                    break offsetYDone;
                }
            }
            if (this.offsetY < maxDelta) {
                this.offsetY += 4;
            }
        }
        // Reaching the target starts the press timer at 1, so the press frames begin only once the
        // item has stopped moving.
        if (this.pressTimer == 0 && this.posX == ttx && this.posY == tty) {
            this.pressTimer = 1;
        }
        // Selection resets the idle count; unselected items count up to the cap.
        if (this.game.selectedItem == this.index) {
            this.idleTicks = 0;
            return;
        }
        ++this.idleTicks;
        if (this.idleTicks > 9) {
            this.idleTicks = 9;
        }
    }
    /**
     * Tells whether this item belongs to the selected item's group. It returns false when nothing
     * valid is selected or the selected item's parentIndex is -1. It returns true when this item
     * is pressed, or its parentIndex equals the selected index, the selected item's parentIndex,
     * that parent's parentIndex, or (when that is not -1) the next parentIndex up.
     */
    public final boolean isLinked() {
        // While game.savedSelection is set (not -1), a radio item (21) other than the saved one is
        // never linked.
        if (this.kind == 21 && this.game.savedSelection != -1 && this.game.savedSelection != this.index) {
            return false;
        }
        if (this.game.selectedItem == -1) {
            return false;
        }
        if (this.game.items[this.game.selectedItem] == null) {
            return false;
        }
        if (this.game.items[this.game.selectedItem].parentIndex == -1) {
            return false;
        }
        boolean result = this.pressed || this.parentIndex == this.game.items[this.game.selectedItem].parentIndex || this.parentIndex == this.game.items[this.game.items[this.game.selectedItem].parentIndex].parentIndex || this.parentIndex == this.game.selectedItem;
        if (!result && this.game.items[this.game.items[this.game.selectedItem].parentIndex].parentIndex != -1) {
            result = (this.parentIndex == this.game.items[this.game.items[this.game.items[this.game.selectedItem].parentIndex].parentIndex].parentIndex);
        }
        return result;
    }
    /**
     * Lists the kinds that adjustValue() changes with the arrows; unavailable items are never
     * adjustable. draw() uses this to show arrows and move labels.
     */
    public final boolean isAdjustable() {
        if (!this.isAvailable()) {
            return false;
        }
        if (this.kind != 10 && this.kind != 24 && this.kind != 47 && this.kind != 43 && this.kind != 11 && this.kind != 18 && this.kind != 37 && this.kind != 27 && this.kind != 29 && this.kind != 28 && this.kind != 42 && this.kind != 36 && this.kind != 58 && this.kind != 59 && this.kind != 57 && this.kind != 30 && this.kind != 60 && this.kind != 17) {
            return false;
        }
        return true;
    }
    /**
     * Upper bound for value by kind: 10 for volumes and bot count, 1 for toggles, the last map
     * index for the map picker, 2 for mode and kind 59, highestLevel for 17, 3 for 57 and 0
     * otherwise. Shop kinds return a bound relative to the current value, so one more purchase is
     * allowed only when it can be paid for.
     */
    private int getMaxValue() {
        if (this.kind == 10 || this.kind == 24) {
            return 10;
        }
        if (this.kind == 11 || this.kind == 47 || this.kind == 58 || this.kind == 30 || this.kind == 60 || this.kind == 37 || this.kind == 43) {
            return 1;
        }
        if (this.kind == 18) {
            return 1;
        }
        if (this.kind == 27) {
            return 10;
        }
        if (this.kind == 28) {
            return this.game.mapNames.length - 1;
        }
        if (this.kind == 29 || this.kind == 59) {
            return 2;
        }
        // For kind 42, value + 1 is allowed when the coins cover at least one unit price (coins /
        // price > 0); e.g. 50 coins at price 30 gives 1. A value of -1 stays -1.
        if (this.kind == 42) {
            if (this.value == -1) {
                return this.value;
            }
            if (this.index < GameScreen.weaponIndexOffset + 14) {
                if (this.game.getCoins() / Creature.spawnDelays[this.index - GameScreen.weaponIndexOffset] > 0) {
                    return this.value + 1;
                }
            }
            else if (this.game.getCoins() / Creature.typeDelays[this.index - GameScreen.weaponIndexOffset - 14] > 0) {
                return this.value + 1;
            }
            return this.value;
        }
        else {
            // Kind 36 is capped at Tables.getType(mi). At or above the cap the bound is value;
            // below it, the bound is the cap when one level's price is affordable, else value.
            if (this.kind == 36) {
                if (Tables.getType(this.index - GameScreen.mapIndexOffset) <= this.value) {
                    return this.value;
                }
                if (this.game.getCoins() / Tables.getLimit(this.index - GameScreen.mapIndexOffset) > 0) {
                    return Tables.getType(this.index - GameScreen.mapIndexOffset);
                }
                return this.value;
            }
            else {
                if (this.kind == 17) {
                    return GameScreen.highestLevel;
                }
                if (this.kind == 57) {
                    return 3;
                }
                return 0;
            }
        }
    }
    /**
     * Only shop kinds have a floor other than 0, taken from minValue. Kind 42 with value -1
     * returns -1, so that value counts as both limits.
     */
    private int getMinValue() {
        if (this.kind == 42) {
            if (this.value == -1) {
                return this.value;
            }
            return this.minValue;
        }
        else {
            if (this.kind == 36) {
                return this.minValue;
            }
            return 0;
        }
    }
    /**
     * Changes value by delta. Shop kinds 42 and 36 buy (delta > 0) or sell (delta < 0) through
     * coins; other kinds wrap around the range when wrap is true, or stop at the ends. After a
     * change, atMax/atMin are refreshed and the new value is written to the matching GameHelper
     * setting, with sound or vibration feedback for some kinds.
     */
    public final void adjustValue(final int delta, final boolean wrap) {
        final int debug = GameHelper.debugLevel;
        adjusted: {
            if (this.kind == 42) {
                if (this.index < GameScreen.weaponIndexOffset + 14) {
                    final int ri = this.index - GameScreen.weaponIndexOffset;
                    // Continues only for an affordable purchase or a sale above the floor; e.g.
                    // delta 1 at price 30 with 25 coins returns with nothing changed. A negative
                    // delta refunds price times the units through addCoins.
                    if ((delta <= 0 || this.game.getCoins() < Creature.spawnDelays[ri] * delta) && (delta >= 0 || this.value <= this.getMinValue())) {
                        return;
                    }
                    this.game.addCoins(-Creature.spawnDelays[ri] * delta);
                    weaponStored: {
                        // Outside a game in bluetoothMode the purchase goes to
                        // GameScreen.btWeaponCounts instead of the player profile. Each unit adds
                        // spawnWeights[ri] to the count.
                        if (GameScreen.bluetoothMode && !this.game.inGame) {
                            GameScreen.btWeaponCounts[ri] += Creature.spawnWeights[ri] * delta;
                            if (debug == 0) {
                                break weaponStored;
                            }
                        }
                        this.game.playerProfile.weaponCounts[ri] += Creature.spawnWeights[ri] * delta;
                        // Buying more of the equipped weapon posts a message built from its type
                        // code and new count to Game.log.
                        if (ri == this.game.playerProfile.equippedWeapon) {
                            Game.log.addMessage("" + Creature.typeCode(this.game.playerProfile.equippedWeapon) + this.game.playerProfile.weaponCounts[this.game.playerProfile.equippedWeapon]);
                        }
                    }
                    // value follows the stored count, so the label and getMaxValue() see the new
                    // total.
                    this.value += Creature.spawnWeights[ri] * delta;
                    GameHelper.sounds.playEffect(GameHelper.buySound, 1);
                    if (debug != 0) {
                        return;
                    }
                }
                else {
                    final int ri2 = this.index - GameScreen.weaponIndexOffset - 14;
                    // Items follow the weapon rules, with typeDelays as the price and typeCounts
                    // as units per purchase, indexed by slot index - weaponIndexOffset - 14.
                    if ((delta <= 0 || this.game.getCoins() < Creature.typeDelays[ri2] * delta) && (delta >= 0 || this.value <= this.getMinValue())) {
                        return;
                    }
                    this.game.addCoins(-Creature.typeDelays[ri2] * delta);
                    if (GameScreen.bluetoothMode && !this.game.inGame) {
                        GameScreen.btItemCounts[ri2] += Creature.typeCounts[ri2] * delta;
                        if (debug != 0) {
                            this.game.playerProfile.itemCounts[ri2] += Creature.typeCounts[ri2] * delta;
                        }
                    }
                    else {
                        this.game.playerProfile.itemCounts[ri2] += Creature.typeCounts[ri2] * delta;
                    }
                    this.value += Creature.typeCounts[ri2] * delta;
                    GameHelper.sounds.playEffect(GameHelper.buySound, 1);
                    if (debug != 0) {
                        return;
                    }
                }
            }
            else if (this.kind == 36) {
                final int mi = this.index - GameScreen.mapIndexOffset;
                final int cost = Tables.getLimit(mi) * delta;
                // A skill level costs Tables.getLimit(mi) and may not pass getMaxValue(); e.g. a
                // limit of 20 with delta 1 needs 20 coins.
                if ((delta <= 0 || this.game.getCoins() < cost || this.value + delta > this.getMaxValue()) && (delta >= 0 || this.value <= this.getMinValue())) {
                    return;
                }
                this.game.addCoins(-cost);
                if (GameScreen.bluetoothMode && !this.game.inGame) {
                    GameScreen.btSkillLevels[mi] += delta;
                    if (debug != 0) {
                        this.game.playerProfile.skillLevels[mi] += delta;
                    }
                }
                else {
                    this.game.playerProfile.skillLevels[mi] += delta;
                }
                // Each level change is also passed to GameHelper.addGold.
                GameHelper.addGold(delta);
                this.value += delta;
                GameHelper.sounds.playEffect(GameHelper.buySound, 1);
                if (debug != 0) {
                    return;
                }
            }
            else {
                // With wrap, stepping past either end jumps to the other; e.g. mode value 2 plus 1
                // exceeds the maximum 2 and becomes 0, and 0 minus 1 becomes 2.
                if (wrap) {
                    this.value += delta;
                    if (this.value < this.getMinValue()) {
                        this.value = this.getMaxValue();
                        if (debug == 0) {
                            break adjusted;
                        }
                    }
                    if (this.value <= this.getMaxValue()) {
                        break adjusted;
                    }
                    this.value = this.getMinValue();
                    if (debug == 0) {
                        break adjusted;
                    }
                }
                // Without wrap, a step off an end returns early, so the limit flags and the
                // GameHelper write-back below don't run; e.g. volume 10 with delta +1 does
                // nothing.
                if (this.value == this.getMinValue() && delta < 0) {
                    return;
                }
                if (this.value == this.getMaxValue() && delta > 0) {
                    return;
                }
                this.value += delta;
            }
        }
        // These flags make update() pull in the arrow on the side that has hit its limit.
        this.atMax = (this.value == this.getMaxValue());
        this.atMin = (this.value == this.getMinValue());
        // Music volume is stored as value * 10. Raising it from 0 re-enables music and starts the
        // menu music, lowering it to 0 stops music, and any other change just applies the new
        // volume.
        if (this.kind == 10) {
            final int prevVolume = GameHelper.getMusicVolume();
            GameHelper.musicVolume = this.value * 10;
            if (prevVolume == 0 && GameHelper.musicVolume != 0) {
                GameHelper.musicAllowed = true;
                this.game.playMenuMusic();
                if (debug == 0) {
                    return;
                }
            }
            if (GameHelper.getMusicVolume() == 0) {
                GameHelper.sounds.stopMusic();
                if (debug == 0) {
                    return;
                }
            }
            GameHelper.sounds.setMusicVolume();
            return;
        }
        else if (this.kind == 24) {
            // Effects are re-allowed only for a volume above 0. When a sound manager exists, the
            // open sound plays at the new level as a sample.
            GameHelper.sfxVolume = this.value * 10;
            if (this.value > 0) {
                GameHelper.sfxAllowed = true;
            }
            if (GameHelper.sounds != null) {
                GameHelper.sounds.setEffectVolume();
                if (GameHelper.getSfxVolume() > 0) {
                    GameHelper.sounds.playEffect(GameHelper.openSound, 1);
                }
            }
            return;
        }
        if (this.kind == 11) {
            // Turning vibration on triggers one GameCanvas.vibrate call as feedback.
            GameHelper.vibrationOn = (this.value == 1);
            if (GameHelper.vibrationOn) {
                GameCanvas.vibrate(200, 1);
            }
        }
        else if (this.kind == 37) {
            GameHelper.tipsOn = (this.value == 1);
        }
        else if (this.kind == 18) {
            GameHelper.lowDetail = (this.value == 0);
        }
        else if (this.kind == 60) {
            GameHelper.highSoundQuality = (this.value == 1);
        }
        else if (this.kind == 27) {
            GameHelper.botCount = this.value;
        }
        else if (this.kind == 29) {
            // A mode change also sets GameHelper.mode, resets the map index to 0 and reloads
            // game.mapNames, since kind 28's getMaxValue() and getLabel() read that list.
            GameHelper.selectedMode = this.value;
            GameHelper.mode = (byte)this.value;
            GameHelper.mapIndex = 0;
            this.game.loadMapNames();
        }
        else if (this.kind == 28) {
            GameHelper.mapIndex = this.value;
        }
        else if (this.kind == 47) {
            GameHelper.isBusy = (this.value == 1);
        }
        else if (this.kind == 43) {
            GameHelper.isEricssonDevice = (this.value == 1);
        }
        else if (this.kind == 58) {
            GameHelper.rules = (byte)this.value;
        }
        else if (this.kind == 57) {
            GameHelper.botSkill = (byte)this.value;
        }
        else if (this.kind == 30) {
            // Both freePlayOn and freePlay take the new state.
            GameHelper.freePlayOn = (GameHelper.freePlay = (this.value == 1));
        }
        else if (this.kind == 59) {
            GameHelper.matchLength = (byte)this.value;
        }
        else if (this.kind == 17) {
            GameHelper.currentLevel = (byte)this.value;
        }
    }
    /**
     * Pulls both arrows back to the centre and recomputes the limit flags from the current value;
     * update() then grows the offsets again.
     */
    public final void reset() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.atMax = (this.value == this.getMaxValue());
        this.atMin = (this.value == this.getMinValue());
    }
    /**
     * Arrow numbers 1–4 select equal-width cells of the menuArrows strip; e.g. arrow 3 with a
     * 10-pixel arrow width reads from x 20.
     */
    private void drawArrow(final Graphics g, final int arrow, final int x, final int y) {
        g.drawRegion(GameScreen.menuArrows, (arrow - 1) * this.game.menuArrowWidth, 0, this.game.menuArrowWidth, this.game.menuArrowHeight, 0, x, y, 0);
    }
    // Draws the highlight bar (left cap, middle tiles, right cap) centred behind a label.
    private void drawHighlight(final Graphics g, final String s, final int y0, final int height) {
        final int debug = GameHelper.debugLevel;
        // Centres the sprite vertically on the row: top = y0 - (spriteHeight - height) / 2, so a
        // 24-high sprite over an 18-high row starts 3 pixels above y0. Personalized screens with
        // screenMode >= 0 move it 1 down, non-personalized ones 1 up, and other personalized
        // screens leave it.
        int top = y0 - (GameScreen.highlightSprite.frameHeight - height >> 1);
        int stringW;
        if (this.game.personalized && this.game.screenMode >= 0) {
            stringW = BitmapFont.measurePlainWidth(s);
            ++top;
        }
        else {
            stringW = GameHelper.font.measureWidth(s);
            if (!this.game.personalized) {
                --top;
            }
        }
        int w = 0;
        int left = stringW;
        // w grows by whole tiles until it exceeds the text width, then the left cap is placed one
        // tile left of the centred span. For example, text 50 wide with 16-pixel tiles gives w 64
        // and, on a 176-wide screen, left 40.
        while (true) {
            if (w <= stringW) {
                w += GameScreen.highlightSprite.frameWidth;
                if (debug != 0) {
                    break;
                }
                continue;
            }
            left = (GameHelper.screenWidth - w) / 2 - GameScreen.highlightSprite.frameWidth;
            GameScreen.highlightSprite.frame = 0;
            GameScreen.highlightSprite.setPosition(left, top);
            GameScreen.highlightSprite.paint(g);
            break;
        }
        int w2 = left + GameScreen.highlightSprite.frameWidth;
        // Middle tiles run from just right of the left cap to the right edge of the centred span,
        // then the right cap follows; in the example, tiles go at 56, 72, 88 and 104 and the cap
        // at 120.
        while (w2 < (GameHelper.screenWidth + w) / 2) {
            GameScreen.highlightSprite.frame = 1;
            GameScreen.highlightSprite.setPosition(w2, top);
            GameScreen.highlightSprite.paint(g);
            w2 += GameScreen.highlightSprite.frameWidth;
            if (debug != 0) {
                return;
            }
        }
        GameScreen.highlightSprite.frame = 2;
        GameScreen.highlightSprite.setPosition(w2, top);
        GameScreen.highlightSprite.paint(g);
    }
    /**
     * Sets the animated position directly, skipping the easing in update(); if targetX/targetY
     * differ, the item then slides toward them.
     */
    public final void setPosX(final int n) {
        this.posX = n;
    }
    public final void setPosY(final int n) {
        this.posY = n;
    }
    public final int getPosX() {
        return this.posX;
    }
    public final int getPosY() {
        return this.posY;
    }
    /**
     * Returns the text drawn next to or under the item. Kinds 33, 39 and 21 use their own text, 28
     * the map name, kind 55 "+" and its text (only on its own screen with no open prompt), and
     * shop kind 42 its count; other kinds have no label.
     */
    public final String getLabel() {
        if ((this.kind == 33) | (this.kind == 39)) {
            return this.text;
        }
        if (this.kind == 28) {
            // getMaxValue() limits adjustValue() to the last entry of mapNames, so value indexes a
            // real name here.
            return this.game.mapNames[this.value];
        }
        if (this.kind == 21) {
            return this.text;
        }
        if (this.kind == 55 && this.game.screenState == this.kind && this.game.prompt == null) {
            return "+" + this.text;
        }
        if (this.kind == 42) {
            return "" + this.value;
        }
        return "";
    }
    /**
     * Kinds 61 and 62 are drawn centred horizontally, and draw() never gives them the pressed or
     * selected background or the adjust arrows.
     */
    public final boolean isBig() {
        return this.kind == 61 || this.kind == 62;
    }
    /**
     * Builds the description for the current value. It is empty on screen state 49 and a whole
     * extra string for kinds 29, 64 and 59. Otherwise it is the kind's base string from
     * Strings.get, followed by ": " and a value part.
     */
    public final String getDescription() {
        final int debug = GameHelper.debugLevel;
        if (this.game.screenState == 49) {
            return "";
        }
        if (this.kind == 29) {
            return Strings.getExtra(this.value);
        }
        if (this.kind == 64) {
            return Strings.getExtra(39);
        }
        if (this.kind == 59) {
            return Strings.getExtra(this.value + 3);
        }
        String s = Strings.get(this.kind);
        // Volumes show extra string 7 at 0, otherwise the number, e.g. the base string followed by
        // ": 7".
        if (this.kind == 10 || this.kind == 24) {
            if (this.value == 0) {
                s = s + ": " + Strings.getExtra(7);
                if (debug == 0) {
                    return s;
                }
            }
            s = s + ": " + this.value;
            if (debug == 0) {
                return s;
            }
        }
        // These toggles use extra string 7 for 0 and 6 for 1.
        if (this.kind == 47 || this.kind == 11 || this.kind == 37 || this.kind == 43) {
            if (this.value == 0) {
                s = s + ": " + Strings.getExtra(7);
                if (debug == 0) {
                    return s;
                }
            }
            s = s + ": " + Strings.getExtra(6);
            if (debug == 0) {
                return s;
            }
        }
        // Kinds 18 and 60 use extra strings 8 and 10 for values 0 and 1.
        if (this.kind == 18) {
            if (this.value == 0) {
                s = s + ": " + Strings.getExtra(8);
                if (debug == 0) {
                    return s;
                }
            }
            s = s + ": " + Strings.getExtra(10);
            if (debug == 0) {
                return s;
            }
        }
        // Kind 58 indexes extra strings from 12, so value 1 gives 13.
        if (this.kind == 58) {
            s = s + ": " + Strings.getExtra(12 + this.value);
            if (debug == 0) {
                return s;
            }
        }
        // Kind 57 uses 14 for 0 and 7 + value otherwise, e.g. value 2 gives 9.
        if (this.kind == 57) {
            if (this.value == 0) {
                s = s + ": " + Strings.getExtra(14);
                if (debug == 0) {
                    return s;
                }
            }
            s = s + ": " + Strings.getExtra(7 + this.value);
            if (debug == 0) {
                return s;
            }
        }
        if (this.kind == 60) {
            if (this.value == 0) {
                s = s + ": " + Strings.getExtra(8);
                if (debug == 0) {
                    return s;
                }
            }
            s = s + ": " + Strings.getExtra(10);
            if (debug == 0) {
                return s;
            }
        }
        // Kind 30 tests for 1 first, using 6 when on and 7 when off, the same strings as the other
        // toggles.
        if (this.kind == 30) {
            if (this.value == 1) {
                s = s + ": " + Strings.getExtra(6);
                if (debug == 0) {
                    return s;
                }
            }
            s = s + ": " + Strings.getExtra(7);
        }
        return s;
    }
    static {
        // Dot positions for volume steps 1 to 10, relative to the volume icon corner; index i is
        // drawn once value exceeds i.
        SettingsItem.xOffsets = new int[] { 16, 9, 3, 0, 0, 4, 10, 17, 24, 28 };
        SettingsItem.yOffsets = new int[] { 29, 28, 24, 18, 10, 4, 0, 0, 3, 9 };
    }
}
