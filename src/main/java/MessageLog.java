/*
 * Holds at most three Tag lines and draws them centred, one line height apart, starting at top.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageLog {

  public Vector messages;

  public int top;

  private int lineHeight;

  public MessageLog() {
    this.messages = new Vector();
    this.top = 1;
    this.lineHeight = GameHelper.font.getLineHeight() + GameHelper.font.lineGap;
  }

  public final void paint(Graphics g) {
    int y = this.top;
    for (int i = 0; i < this.messages.size(); i++) {
      Tag message = (Tag) this.messages.elementAt(i);
      GameHelper.font.drawText(g, message.label, GameHelper.screenWidth / 2, y, -1, 2);
      y += this.lineHeight;
    }
  }

  public final void addMessage(String text) {
    // The list never grows past three entries.
    if (this.messages.size() == 3) {
      this.messages.removeElementAt(0);
    }

    // Each add moves the start up one line: with a line height of 12, two adds take top from 1 to
    // -23.
    this.top -= this.lineHeight;

    this.messages.insertElementAt(new Tag(this, text), 0);
  }

}
