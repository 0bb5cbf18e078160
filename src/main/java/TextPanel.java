/*
 * Shows a full-screen, vertically scrolling column of wrapped text blocks and sprite sheets, each
 * centred horizontally. addItem and addText grow contentHeight, and show must follow them because
 * it fixes the view height, scroll offset and scroll bar from that total. While active, keys set
 * scroll flags and updateScrollPosition turns them into a velocity and offset each tick. paint
 * draws the items shifted by that offset, and the soft keys answer the screen's dialog or return
 * to the menu. hide drops the items, after which paint only clears the screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class represents a scrolling text panel.
 * 
 */
public final class TextPanel {

	private Vector items;

	public boolean active = false;

	/**
	 * Total height of all items: a 4-pixel top margin plus each item's height and a 4-pixel gap.
	 */
	private int contentHeight;

	/**
	 * Added to every item's y; while scrolling it stays between viewHeight - contentHeight and 0.
	 */
	private int scrollOffset = 0;

	private int scrollBarY;

	private int scrollBarHeight;

	private int scrollVelocity;

	private boolean scrollUp;

	private boolean scrollDown;

	private int viewHeight;

	/**
	 * Selects the soft-key layout drawn by paint and the actions of the soft keys.
	 */
	public int buttons = -1;

	public TextPanel() {
		items = new Vector();
		contentHeight = 4;
	}

	public final void addItem(SpriteSheet spriteSheet) {
		items.addElement(spriteSheet);
		contentHeight += spriteSheet.frameHeight + 4;
	}

	public final void addText(String text) {
		String[] lines = null;
		int spaceWidth = GameHelper.defaultFont.charWidth(' ');
		int maxLineWidth = GameHelper.screenWidth - 8;
		String word = "";
		int wordWidth = 0;
		String phrase = "";
		int phraseWidth = 0;
		Vector lineList = new Vector();
		char c;
		// Splits text into words on spaces and builds each line as a phrase no wider than the
		// screen less 8 pixels; '\r' (13) ends a line, '\n' (10) is ignored, and this appended
		// '\r' flushes the last line.
		text += '\r';
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			if (c == 13) {
				// If the pending phrase, a space and the word fit, they form one line; otherwise
				// each goes on its own line. A blank line is kept for a '\r' except the final one
				// added above.
				if (phraseWidth + spaceWidth + wordWidth <= maxLineWidth) {
					if (phraseWidth == 0) {
						if (wordWidth == 0) {
							if (i != text.length() - 1) {
								lineList.addElement("");
							}
						} else {
							lineList.addElement(word);
						}
					} else {
						if (wordWidth == 0) {
							lineList.addElement(phrase);
						} else {
							lineList.addElement(phrase + " " + word);
						}
					}
				} else {
					if (phraseWidth > 0) {
						lineList.addElement(phrase);
					}
					if (wordWidth > 0) {
						lineList.addElement(word);
					}
				}
				phrase = "";
				phraseWidth = 0;
				word = "";
				wordWidth = 0;
			} else if (c == ' ') {
				// Example with a 120-pixel limit and 4-pixel space: a 100-pixel phrase and a
				// 20-pixel word need 124, so the phrase is emitted and the word starts the next
				// phrase.
				if (phraseWidth + spaceWidth + wordWidth <= maxLineWidth) {
					if (phraseWidth == 0) {
						if (wordWidth == 0) {
							phrase = " ";
							phraseWidth = spaceWidth;
						} else {
							phrase = word;
							phraseWidth = wordWidth;
						}
					} else {
						if (wordWidth == 0) {
							phrase = phrase + " ";
							phraseWidth += spaceWidth;
						} else {
							phrase = phrase + " " + word;
							phraseWidth += spaceWidth + wordWidth;
						}
					}
				} else {
					if (phraseWidth > 0) {
						lineList.addElement(phrase);
					}
					phrase = word;
					phraseWidth = wordWidth;
				}
				word = "";
				wordWidth = 0;
			} else if (c != 10) {
				word = word + c;
				wordWidth += GameHelper.defaultFont.charWidth(c);
			}
		}
		if (lineList.size() != 0) {
			lines = new String[lineList.size()];
			for (int j = 0; j < lineList.size(); j++) {
				lines[j] = (String) lineList.elementAt(j);
			}
		} else {
			lines = new String[1];
			lines[0] = "";
		}
		items.addElement(lines);
		contentHeight += lines.length * GameHelper.defaultFont.getHeight() + 4;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
		if (items == null || !active) {
			return;
		}
		// crop to text window bounds
		g.setClip(0, 1, GameHelper.screenWidth, viewHeight);
		g.setColor(16777215);
		g.setFont(GameHelper.defaultFont);
		int ptrY = 4 + scrollOffset + 1;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof Image) {
				g.drawImage((Image) item,
						(GameHelper.screenWidth - ((Image) item).getWidth()) / 2,
						ptrY, 0);
				ptrY += ((Image) item).getHeight() + 4;
			}
			if (item instanceof String[]) {
				String[] lines = (String[]) item;
				for (int n = 0; n < lines.length; n++) {
					g.drawString(lines[n],
							(GameHelper.screenWidth - GameHelper.defaultFont.stringWidth(lines[n])) / 2,
							ptrY, 0);
					ptrY += GameHelper.defaultFont.getHeight();
				}
				ptrY += 4;
			}
			if (item instanceof SpriteSheet) {
				SpriteSheet spriteSheet = (SpriteSheet) item;
				spriteSheet.setPosition((GameHelper.screenWidth - spriteSheet.frameWidth) / 2,
						ptrY);
				spriteSheet.transform = 0;
				spriteSheet.paint(g);
				ptrY += spriteSheet.frameHeight + 4;
			}
		}
		// draw the scroll bar, then restore the whole-screen clip
		g.setColor(8421504);
		g.fillRect(GameHelper.screenWidth - 3, scrollBarY, 2, scrollBarHeight);
		g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
		// Layouts 0 and 1 show frame 0 at bottom right and frame 1 at bottom left; 5 uses frame 2
		// on the right; any other value draws frame 1 mirrored on the right.
		if (buttons == 0 || buttons == 1) {
			GameScreen.buttonSprites.transform = 0;
			GameScreen.buttonSprites.frame = 0;
			GameScreen.buttonSprites.setPosition(
					GameHelper.screenWidth - 1 - GameScreen.buttonSprites.frameWidth,
					GameHelper.screenHeight - 1 - GameScreen.buttonSprites.frameHeight);
			GameScreen.buttonSprites.paint(g);
			GameScreen.buttonSprites.frame = 1;
			GameScreen.buttonSprites.setPosition(
					1, GameHelper.screenHeight - 1 - GameScreen.buttonSprites.frameHeight);
			GameScreen.buttonSprites.paint(g);
		} else if (buttons == 5) {
			GameScreen.buttonSprites.transform = 0;
			GameScreen.buttonSprites.frame = 2;
			GameScreen.buttonSprites.setPosition(
					GameHelper.screenWidth - 1 - GameScreen.buttonSprites.frameWidth,
					GameHelper.screenHeight - 1 - GameScreen.buttonSprites.frameHeight);
			GameScreen.buttonSprites.paint(g);
			GameScreen.buttonSprites.frame = 1;
			GameScreen.buttonSprites.setPosition(
					1, GameHelper.screenHeight - 1 - GameScreen.buttonSprites.frameHeight);
			GameScreen.buttonSprites.paint(g);
		} else {
			GameScreen.buttonSprites.frame = 1;
			GameScreen.buttonSprites.setPosition(
					GameHelper.screenWidth - 1 - GameScreen.buttonSprites.frameWidth,
					GameHelper.screenHeight - 1 - GameScreen.buttonSprites.frameHeight);
			GameScreen.buttonSprites.transform = 2;
			GameScreen.buttonSprites.paint(g);
		}
	}

	public final void show() {
		this.viewHeight = GameHelper.screenHeight - 3 - GameScreen.buttonSprites.frameHeight;
		if (contentHeight > viewHeight) {
			// set up text scrolling
			scrollOffset = 0;
			// The bar's length is the visible share of the content, e.g. view 200 and content 400
			// give a 100-pixel bar.
			scrollBarHeight = (viewHeight * viewHeight) / contentHeight;
			updateScrollBar();
			if (GameHelper.debugLevel != 0) {
				// With a nonzero debug level the text starts half its overflow down, e.g. offset
				// -100 for the sizes above.
				scrollOffset = (viewHeight - contentHeight) / 2;
			}
		} else {
			// move text to middle
			scrollOffset = (viewHeight - contentHeight) / 2;
		}
		active = true;
	}

	public final void hide() {
		active = false;
		// The catch absorbs the exception a second hide raises, since items is already null then.
		try {
			items.removeAllElements();
			items = null;
		} catch (Exception e) {
		}
	}

	public final void updateScrollPosition() {
		if (!active) {
			return;
		}
		// Positive velocity lowers the offset and moves the content up; the offset is clamped so
		// neither end scrolls past the view.
		if (scrollVelocity != 0 && contentHeight > viewHeight) {
			scrollOffset -= scrollVelocity;
			if (scrollOffset > 0) {
				scrollOffset = 0;
			} else if (scrollOffset < viewHeight - contentHeight) {
				scrollOffset = viewHeight - contentHeight;
			}
			updateScrollBar();
		}
		// Holding a key adds 2 per tick up to 12 in magnitude; with no key the velocity decays by
		// 2 per tick toward 0.
		if (scrollUp) {
			scrollVelocity += 2;
			if (scrollVelocity > 12) {
				scrollVelocity = 12;
			}
		} else if (scrollDown) {
			scrollVelocity -= 2;
			if (scrollVelocity < -12) {
				scrollVelocity = -12;
			}
		} else if (scrollVelocity > 0) {
			scrollVelocity -= 2;
			if (scrollVelocity < 0) {
				scrollVelocity = 0;
			}
		} else if (scrollVelocity < 0) {
			scrollVelocity += 2;
			if (scrollVelocity > 0) {
				scrollVelocity = 0;
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if (!active) {
			return;
		}
		int gameAction = GameCanvas.instance.getGameAction(keyCode);
		// DOWN sets scrollUp, which drives the velocity positive and moves the content up to show
		// what lies below.
		if (gameAction == Canvas.DOWN || keyCode == GameHelper.keyNum8) {
			if (scrollVelocity < 0) {
				// reverse the motion at once on keypress
				scrollVelocity = 2;
			}
			scrollUp = true;
		} else if (gameAction == Canvas.UP || keyCode == GameHelper.keyNum2) {
			if (scrollVelocity > 0) {
				scrollVelocity = -2;
			}
			scrollDown = true;
		} else if (keyCode == GameHelper.keyLeftSoft || keyCode == GameHelper.keyAltLeft) {
			if (buttons == 0 || buttons == 1 ||
					buttons == 5) {
				GameHelper.screen.dialog.respond(false);
			}
		} else if (keyCode == GameHelper.keyRightSoft || keyCode == GameHelper.keyAltRight) {
			// Layouts 3 and 7 leave to the menu; any other layout answers the dialog with true.
			if (buttons == 3 || buttons == 7) {
				GameHelper.screen.returnToMenu();
			} else {
				GameHelper.screen.dialog.respond(true);
			}
		}
	}

	public final void keyReleased(int keyCode) {
		if (!active) {
			return;
		}
		int gameAction = GameCanvas.instance.getGameAction(keyCode);
		if (gameAction == Canvas.DOWN || keyCode == GameHelper.keyNum8) {
			scrollUp = false;
		} else if (gameAction == Canvas.UP || keyCode == GameHelper.keyNum2) {
			scrollDown = false;
		}
	}

	private void updateScrollBar() {
		// Maps offset 0 to y 1 and the lowest offset to the track's bottom; e.g. view 200, content
		// 400, bar 100, offset -100 give 1 + 100 * -100 / -200 = 51. Only called when content
		// exceeds view, so the divisor is never zero.
		scrollBarY = 1 + ((viewHeight - scrollBarHeight) * scrollOffset) /
			(viewHeight - contentHeight);
	}
}
