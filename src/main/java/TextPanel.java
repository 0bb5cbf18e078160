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

	private int contentHeight;

	private int scrollOffset = 0;

	private int scrollBarY;

	private int scrollBarHeight;

	private int scrollVelocity;

	private boolean scrollUp;

	private boolean scrollDown;

	private int viewHeight;

	public int selectedIndex = -1;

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
		int indentWidth = App.defaultFont.charWidth(' ');
		int maxLineWidth = App.textWidth - 8;
		String word = "";
		int wordWidth = 0;
		String phrase = "";
		int phraseWidth = 0;
		Vector lineList = new Vector();
		char c;
		text += '\r';
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			if (c == 13) {
				if (phraseWidth + indentWidth + wordWidth <= maxLineWidth) {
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
				if (phraseWidth + indentWidth + wordWidth <= maxLineWidth) {
					if (phraseWidth == 0) {
						if (wordWidth == 0) {
							phrase = " ";
							phraseWidth = indentWidth;
						} else {
							phrase = word;
							phraseWidth = wordWidth;
						}
					} else {
						if (wordWidth == 0) {
							phrase = phrase + " ";
							phraseWidth += indentWidth;
						} else {
							phrase = phrase + " " + word;
							phraseWidth += indentWidth + wordWidth;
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
				wordWidth += App.defaultFont.charWidth(c);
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
		contentHeight += lines.length * App.defaultFont.getHeight() + 4;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, App.textWidth, App.textHeight);
		if (items == null || !active) {
			return;
		}
		// crop to text window bounds
		g.setClip(0, 1, App.textWidth, viewHeight);
		g.setColor(16777215);
		g.setFont(App.defaultFont);
		int ptrY = 4 + scrollOffset + 1;
		for (int i = 0; i < items.size(); i++) {
			Object items = this.items.elementAt(i);
			if (items instanceof Image) {
				g.drawImage((Image) items,
						(App.textWidth - ((Image) items).getWidth()) / 2,
						ptrY, 0);
				ptrY += ((Image) items).getHeight() + 4;
			}
			if (items instanceof String[]) {
				String[] lines = (String[]) items;
				for (int n = 0; n < lines.length; n++) {
					g.drawString(lines[n],
							(App.textWidth - App.defaultFont.stringWidth(lines[n])) / 2,
							ptrY, 0);
					ptrY += App.defaultFont.getHeight();
				}
				ptrY += 4;
			}
			if (items instanceof SpriteSheet) {
				SpriteSheet spriteSheet = (SpriteSheet) items;
				spriteSheet.setPosition((App.textWidth - spriteSheet.frameWidth) / 2,
						ptrY);
				spriteSheet.transform = 0;
				spriteSheet.paint(g);
				ptrY += spriteSheet.frameHeight + 4;
			}
		}
		// draw the scroll bar, then restore the whole-screen clip
		g.setColor(8421504);
		g.fillRect(App.textWidth - 3, scrollBarY, 2, scrollBarHeight);
		g.setClip(0, 0, App.textWidth, App.textHeight);
		if (selectedIndex == 0 || selectedIndex == 1) {
			Hud.buttonSprites.transform = 0;
			Hud.buttonSprites.frame = 0;
			Hud.buttonSprites.setPosition(
					App.textWidth - 1 - Hud.buttonSprites.frameWidth,
					App.textHeight - 1 - Hud.buttonSprites.frameHeight);
			Hud.buttonSprites.paint(g);
			Hud.buttonSprites.frame = 1;
			Hud.buttonSprites.setPosition(
					1, App.textHeight - 1 - Hud.buttonSprites.frameHeight);
			Hud.buttonSprites.paint(g);
		} else if (selectedIndex == 5) {
			Hud.buttonSprites.transform = 0;
			Hud.buttonSprites.frame = 2;
			Hud.buttonSprites.setPosition(
					App.textWidth - 1 - Hud.buttonSprites.frameWidth,
					App.textHeight - 1 - Hud.buttonSprites.frameHeight);
			Hud.buttonSprites.paint(g);
			Hud.buttonSprites.frame = 1;
			Hud.buttonSprites.setPosition(
					1, App.textHeight - 1 - Hud.buttonSprites.frameHeight);
			Hud.buttonSprites.paint(g);
		} else {
			Hud.buttonSprites.frame = 1;
			Hud.buttonSprites.setPosition(
					App.textWidth - 1 - Hud.buttonSprites.frameWidth,
					App.textHeight - 1 - Hud.buttonSprites.frameHeight);
			Hud.buttonSprites.transform = 2;
			Hud.buttonSprites.paint(g);
		}
	}

	public final void show() {
		int newContentHeight = contentHeight;
		this.viewHeight = App.textHeight - 3 - Hud.buttonSprites.frameHeight;
		if (newContentHeight > viewHeight) {
			// set up text scrolling
			scrollOffset = 0;
			scrollBarHeight = (viewHeight * viewHeight) / newContentHeight;
			updateScrollBar();
			if (App.debugLevel != 0) {
				scrollOffset = (viewHeight - newContentHeight) / 2;
			}
		} else {
			// move text to middle
			scrollOffset = (viewHeight - newContentHeight) / 2;
		}
		active = true;
	}

	public final void hide() {
		active = false;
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
		if (scrollVelocity != 0 && contentHeight > viewHeight) {
			scrollOffset -= scrollVelocity;
			if (scrollOffset > 0) {
				scrollOffset = 0;
			} else if (scrollOffset < viewHeight - contentHeight) {
				scrollOffset = viewHeight - contentHeight;
			}
			updateScrollBar();
		}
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
		int gameAction = MainCanvas.instance.getGameAction(keyCode);
		if (gameAction == Canvas.DOWN || keyCode == App.keyNum8) {
			if (scrollVelocity < 0) {
				// reverse the motion at once on keypress
				scrollVelocity = 2;
			}
			scrollUp = true;
		} else if (gameAction == Canvas.UP || keyCode == App.keyNum2) {
			if (scrollVelocity > 0) {
				scrollVelocity = -2;
			}
			scrollDown = true;
		} else if (keyCode == App.keyLeftSoft || keyCode == App.keyAltLeft) {
			if (selectedIndex == 0 || selectedIndex == 1 ||
					selectedIndex == 5) {
				World.dialog.respond(false);
			}
		} else if (keyCode == App.keyRightSoft || keyCode == App.keyAltRight) {
			if (selectedIndex == 3 || selectedIndex == 7) {
				App.screen.returnToMenu();
			} else {
				World.dialog.respond(true);
			}
		}
	}

	public final void keyReleased(int keyCode) {
		if (!active) {
			return;
		}
		int gameAction = MainCanvas.instance.getGameAction(keyCode);
		if (gameAction == Canvas.DOWN || keyCode == App.keyNum8) {
			scrollUp = false;
		} else if (gameAction == Canvas.UP || keyCode == App.keyNum2) {
			scrollDown = false;
		}
	}

	private void updateScrollBar() {
		scrollBarY = 1 + ((viewHeight - scrollBarHeight) * scrollOffset) /
			(viewHeight - contentHeight);
	}
}
