/*
 * Renders text with a bitmap font cut from one horizontal strip image, along with two other text
 * styles: plain wrapped text in the platform default font, and strings drawn from sprite-sheet
 * digit and symbol frames. The constructor loads the strip, a UTF-8 character list and a per-glyph
 * width table, and builds a lookup from character code to glyph position plus each glyph's x
 * offset in the strip. drawWrapped splits text into words and lines, measuring with the same
 * widths, and hands each finished line to drawLine, which draws it. With its simulate flag set, it
 * runs the same layout without drawing so that measureWrappedHeight can return a height. Icon tags
 * need the static icon tables filled by loadIcons before any icon can be drawn.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	/**
	 * All three default to an alternate tag with code 0, which the drawing code parses but draws
	 * nothing for.
	 */
	public String tagStart = "`0~", tagMid = tagStart, tagEnd = tagStart;
	
	private static final char spaceChar = " ".charAt(0);
	private static final char newlineChar = "\n".charAt(0);
	public static final char iconStartChar = "^".charAt(0);
	private static final char digitZero = "0".charAt(0), digitNine = "9".charAt(0);
	
	private static final char altTagChar = "`".charAt(0); // tag that is parsed but not drawn
	private static final char tagEndChar = "~".charAt(0);
	
	/**
	 * Loaded by the first constructor call and then shared by every instance and by drawDigits.
	 */
	private static SpriteSheet digitFont = null;
	/**
	 * Not assigned anywhere in this class; drawMarkup needs it set before it runs.
	 */
	public static SpriteSheet symbolFont = null;
	
	private byte[] charWidths;
	private int lineHeight;
	
	/**
	 * Maps a font index (0..255, from toFontIndex) to a glyph position in the character list, or
	 * -1 if the font has no glyph for it.
	 */
	private int[] charIndex;
	
	private Image fontImage;
	/**
	 * The x offset of each glyph in the strip image, the running sum of the widths before it;
	 * widths 4, 6, 5 give offsets 0, 4, 10.
	 */
	private int[] charOffsets;
	
	private static Vector iconImages;
	private static int[] iconWidths, iconHeights;
	
	/**
	 * Added after every glyph and icon, so each advance is two pixels less than the glyph width
	 * and neighbours overlap.
	 */
	private int charSpacing = -2;
	public int lineGap = 1;
	public int spaceWidth = 5;
	
	public BitmapFont(String imgRef, String charsRef, String widthRef, int[] ignoredChars)
	{
		int debug = GameHelper.debugLevel;
		
		int i;
		if((digitFont == null))
		{
			digitFont = GameHelper.loadSprite("menu/digits.png", 8, 11);
		}
		try
		{
			// If any resource fails to load, the constructor returns early and leaves every field
			// after that one unset.
			fontImage = Image.createImage(imgRef);
		}
		catch(Exception e)
		{
			String message = "font img: " + e;
			return;
		}

		String charList;
		try
		{
			// Throws away the first three bytes of the resource and decodes the rest as UTF-8.
			InputStream is = getClass().getResourceAsStream(charsRef);
			is.read();
			is.read();
			is.read();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			int bytes = 0;
			byte[] buf = new byte[128];
			while ((bytes = is.read(buf)) > 0)
			{
				baos.write(buf, 0, bytes);
				if(debug != 0) break;
			}
			
			charList = new String(baos.toByteArray(), 0, baos.size() - 2, "UTF-8"); // drops the closing CR LF
			is.close();
			is = null; buf = null; baos = null;
		}
		catch(Exception e)
		{
			String message = "font chars: " + e;
			return;
		}
		
		int charCount = charList.length();
		charWidths = new byte[charCount];
		try
		{
			InputStream is = getClass().getResourceAsStream(widthRef);
			// Reads one width byte for each character in the list, so list position i and width i
			// describe the same glyph.
			is.read(charWidths);
			is.close();
			is = null;
		}
		catch(Exception e)
		{
			String message = "font widths: " + e;
			return;
		}
		
		charIndex = new int[256];
		for(i=0; i<charIndex.length; i++)
		{
			charIndex[i] = -1;
			if(debug != 0) break;
		}
		
		for(i=0; i<charCount; i++)
		{
			int c = toFontIndex(charList.charAt(i));
			// Characters whose font index is over 255 don't fit the table and get no entry, so
			// they are never drawn.
			if(c > 255)
			{
				String message = "" + c + ": " + charList.charAt(i) + " " + ((int)charList.charAt(i));
				if(debug != 0) charIndex[c] = i;
			}
			else
			{
				charIndex[c] = i;
			}
		}
		
		// Every glyph uses the full height of the strip, so that height is the line height.
		lineHeight = fontImage.getHeight();
		
		charOffsets = new int[charWidths.length];
		charOffsets[0] = 0;
		for(i=1; i<charWidths.length; i++)
		{
			charOffsets[i] = charOffsets[i-1] + charWidths[i-1];
			if(debug != 0) break;
		}
	}
	
	public static void loadIcons()
	{
		int debug = GameHelper.debugLevel;
		
		iconImages = new Vector();
		try
		{
			// Loads ico0, ico1 and so on in order until the first missing or unreadable image
			// throws, so icon numbers must be continuous from 0.
			for(int i=0; ; i++)
			{
				String ref = "/font/icons/ico" + i + ".png";
				Image img = Image.createImage(ref);
				iconImages.addElement(img);
			}
		}
		catch(Exception ex) // no more icons
		{
		}
		
		// With no icons loaded, the width and height arrays are left unset.
		if(iconImages.size() > 0)
		{
			iconWidths = new int[iconImages.size()];
			iconHeights = new int[iconImages.size()];
			for(int i=0; i<iconImages.size(); i++)
			{
				Image img = (Image)iconImages.elementAt(i);
				iconWidths[i] = img.getWidth();
				iconHeights[i] = img.getHeight();
				if(debug != 0) break;
			}
		}
	}
	
	public final int getLineHeight()
	{
		return lineHeight;
	}
	
	/**
	 * Maps Cyrillic into the 128-255 range by subtracting 897: U+0401 gives 128 and U+044F gives
	 * 206. Characters from 256 to U+0400 keep their code, which glyphIndex then rejects as out of
	 * range.
	 */
	private static int toFontIndex(final char ch)
	{
		if(ch >= '\u0401') // Cyrillic from U+0401 onward
		{
			return ch + 128 - 1025;
		}
		
		return ch; // basic ASCII etc: no special drawing rule
	}
	
	private int glyphIndex(final char origCh)
	{
		final int ch = toFontIndex(origCh);
		if(ch < 0 || ch > 255)
		{
			return -1;
		}
		return charIndex[ch];
	}
	
	/**
	 * Tags are not parsed here. Each known glyph adds its width plus charSpacing, so glyphs of
	 * width 5 and 6 measure (5-2)+(6-2)=7, and characters with no glyph add nothing.
	 */
	public final int measureWidth(final String txt)
	{
		int debug = GameHelper.debugLevel;
		
		int width = 0;
		for(int i=0; i<txt.length(); i++)
		{
			int c = glyphIndex(txt.charAt(i));
			if(debug != 0) return c;
			if(c != -1)
			{
				width += charWidths[c] + charSpacing;
			}
			if(debug != 0) break;
		}
		
		return width;
	}
	
	/**
	 * Draws one line of text
	 * note: x is the right edge if right justify, the middle if center, y top of text
	 * align: 1 = right, 2 = center, anything else = left
	 */
	private boolean drawLine(Graphics g, final String txt, int x, final int y, final int lineWidth, final int align, final boolean sim)
	{
		int debug = GameHelper.debugLevel;
		
		// An off-screen line returns false, which drawWrapped uses to tell whether anything in the
		// block was visible.
		if(y + lineHeight < 0 || y > GameHelper.screenHeight)
		{
			return false; // entirely off-screen
		}
		
		if(align == 1)
			x -= lineWidth;
		if(align == 2)
			x -= lineWidth / 2;
		
		boolean isIcon = false; // icon
		boolean inTag = false;
		String tagCode = "";
		
		if( ! sim)
		{
			for(int i=0; i<txt.length(); i++)
			{
				final char ch = txt.charAt(i);
				// Digits after a tag start build up the code. The first non-digit, or the last
				// character of the text, ends the tag and parses the code.
				if(inTag)
				{
					if(ch >= digitZero && ch <= digitNine)
					{
						tagCode += ch;
						if(i < txt.length()-1)
							continue;
					}
					final int code = Integer.parseInt(tagCode);
					if(isIcon && code < iconImages.size())
					{
						// Centres the icon on the text line and lifts it one pixel more; an icon
						// 20 high on a 14-high line is drawn at y-4.
						g.drawImage((Image)iconImages.elementAt(code), x, (y-((iconHeights[code] - lineHeight) / 2)) - 1, 0);
						x += iconWidths[code] + charSpacing;
					}
					inTag = false;
					
					// A tag ended by something other than '~' steps back one place so that
					// character is handled as normal text.
					if(i < txt.length()-1 && ch != tagEndChar)
						i--; // do this one again
				}
				else if(ch == iconStartChar || ch == altTagChar)
				{
					isIcon = (ch == iconStartChar);
					inTag = true;
					tagCode = "";
				}
				else if(ch == spaceChar)
				{
					// A space advances by spaceWidth alone, with no charSpacing added, whatever
					// glyph the font has for a space.
					x += spaceWidth;
				}
				else if(ch != tagEndChar)
				{
					final int c = glyphIndex(ch);
					if(c != -1)
					{
						g.drawRegion(fontImage, charOffsets[c], 0, charWidths[c], lineHeight, 0, x, y, 0);
						x += charWidths[c] + charSpacing;
					}
				}
				
				if(debug != 0) break;
			}
		}
		
		return true;
	}
	
	public final int drawText(Graphics g, final String txt, final int x, final int y, final int wrapWidth, final int align)
	{
		return drawWrapped(g, txt, x, y, wrapWidth, align, false);
	}
	
	/*
	 * Draws a block of text with word wrapping.
	 * note: x is the right edge if right justify, the middle if center, y top of text
	 * Image tags in the format ^iii~ are drawn as icons;
	 * tags in the format `iii~ are kept but not drawn.
	 * Returns the block height, or -1 if nothing was on screen.
	 */
	private int drawWrapped(Graphics g, final String txt, final int x, int y, final int wrapWidth, final int align, final boolean sim)
	{
		int debug = GameHelper.debugLevel;
		
		String word = "", line = "";
		// blockHeight starts at one line and grows by lineHeight plus lineGap at each wrap or
		// newline.
		int wordWidth = 0, lineWidth = 0, blockHeight = lineHeight;
		// True when a space is waiting between the text already on the line and the next word; the
		// space is only written once that word is placed.
		boolean space = false;
		boolean isIcon = false; // image tags
		boolean inTag = false;
		boolean drawn = false;
		String tagCode = "";
		
		for(int i=0; i<txt.length(); i++)
		{
			final int ch = txt.charAt(i);
			if(inTag)
			{
				if(ch >= digitZero && ch <= digitNine)
				{
					tagCode += (char)ch;
					if(i < txt.length()-1)
						continue;
				}
				
				final int code = Integer.parseInt(tagCode);
				if(isIcon)
				{
					// Icons with codes past the loaded list are dropped. Valid ones are written
					// back into the word as ^code~ so drawLine parses them again, and their width
					// joins the word's width.
					if(code < iconImages.size())
					{
						if(wordWidth > 0)
							wordWidth += charSpacing;
						wordWidth += iconWidths[code];
						word += iconStartChar + tagCode + tagEndChar;
					}
				}
				else
				{
					// Alternate tags stay in the word for drawLine to skip, and add no width.
					word += altTagChar + tagCode + tagEndChar;
				}
				inTag = false;
				
				if(i < txt.length()-1 && ch != tagEndChar)
					i--; // do this one again
			}
			else if(ch == spaceChar)
			{
				// Spaces before any word are stored on the line directly and count spaceWidth plus
				// spacing.
				if(wordWidth == 0) // space without a word
				{
					line += (char)ch;
					if(lineWidth > 0)
						lineWidth += charSpacing;
					lineWidth += spaceWidth;
					space = false;
				}
				else
				{
					if(lineWidth > 0)
					{
						int newLineWidth = lineWidth + wordWidth + charSpacing;
						
						final String newLine;
						if(space)
						{
							newLine = line + " " + word;
							newLineWidth += spaceWidth + charSpacing;
						}
						else
						{
							newLine = line + word;
						}
						
						if(wrapWidth >= 0 && newLineWidth > wrapWidth)
						{
							drawn |= drawLine(g, line, x, y, lineWidth, align, sim);
							y += this.lineHeight + lineGap;
							blockHeight += this.lineHeight + lineGap;
							
							line = word;
							lineWidth = wordWidth;
						}
						else
						{
							line = newLine;
							lineWidth = newLineWidth;
							if(debug != 0)
							{
								line = word;
								lineWidth = wordWidth;
							}
						}
					}
					else // start of a line
					{
						line = word;
						lineWidth = wordWidth;
					}
					space = true;
					word = ""; wordWidth = 0;
				}
			}
			else if(ch == newlineChar)
			{
				// A newline draws whatever is pending, wrapping the last word if it doesn't fit,
				// and then resets line and word state.
				if(wordWidth == 0) // just a newline
				{
					drawn |= drawLine(g, line, x, y, lineWidth, align, sim);
				}
				else
				{
					if(lineWidth > 0)
					{
						int newLineWidth = lineWidth + wordWidth + charSpacing;
						
						final String newLine;
						if(space)
						{
							newLineWidth += spaceWidth + charSpacing;
							newLine = line + " " + word;
						}
						else
						{
							newLine = line + word;
						}
						
						if(wrapWidth >= 0 && newLineWidth > wrapWidth)
						{
							drawn |= drawLine(g, line, x, y, lineWidth, align, sim);
							y += this.lineHeight + lineGap;
							blockHeight += this.lineHeight + lineGap;
							
							drawn |= drawLine(g, word, x, y, wordWidth, align, sim);
						}
						else
						{
							drawn |= drawLine(g, newLine, x, y, newLineWidth, align, sim);
							if(debug != 0)
							{
								drawn |= drawLine(g, word, x, y, wordWidth, align, sim);
							}
						}
					}
					else
					{
						drawn |= drawLine(g, word, x, y, wordWidth, align, sim);
					}
				}
				y += this.lineHeight + lineGap;
				blockHeight += this.lineHeight + lineGap;
				
				line = ""; space = false;
				lineWidth = 0;
				word = ""; wordWidth = 0;
			}
			else if(ch == iconStartChar || ch == altTagChar) // image tag
			{
				inTag = true;
				isIcon = (ch == iconStartChar);
				tagCode = "";
			}
			else if(ch != tagEndChar)
			{
				final int c = glyphIndex((char)ch);
				if(c != -1)
				{
					word += (char)ch;
					if(wordWidth > 0)
						wordWidth += charSpacing;
					wordWidth += charWidths[c];
				}
			}
			
			if(debug != 0) break;
		}
		
		// Flushes the text left over after the loop using the same fit-or-wrap rule as a newline.
		if(wordWidth == 0) // no pending word
		{
			drawn |= drawLine(g, line, x, y, lineWidth, align, sim);
		}
		else
		{
			if(lineWidth > 0)
			{
				int newLineWidth = lineWidth + wordWidth + charSpacing;
				
				final String newLine;
				if(space)
				{
					newLineWidth += spaceWidth + charSpacing;
					newLine = line + " " + word;
				}
				else
				{
					newLine = line + word;
				}
				
				if(wrapWidth >= 0 && newLineWidth > wrapWidth) // we need to wrap the last word
				{
					drawn |= drawLine(g, line, x, y, lineWidth, align, sim);
					y += this.lineHeight + lineGap;
					blockHeight += this.lineHeight + lineGap;
					
					drawn |= drawLine(g, word, x, y, wordWidth, align, sim);
				}
				else
				{
					drawn |= drawLine(g, newLine, x, y, newLineWidth, align, sim);
					if(debug != 0)
					{
						drawn |= drawLine(g, word, x, y, wordWidth, align, sim);
					}
				}
			}
			else
			{
				drawn |= drawLine(g, word, x, y, wordWidth, align, sim);
			}
		}
		
		// -1 only when actually drawing and no line reached the screen; in simulate mode the
		// height is always returned.
		if(!drawn && !sim)
			return -1;
		else
			return blockHeight;
	}
	
	public final int measureWrappedHeight(final String txt, final int wrapWidth)
	{
		return drawWrapped(null, txt, 0, 0, wrapWidth, 0, true);
	}
	
	//== plain wrapped text using the system font
	// these don't support ^ tags or icons
	// there's no character metrics, everything is up to the platform

	private static int extraLineSpacing = -1;

	private static int drawPlainWrapped(Graphics g, final String txt, final int x, int y, final int wrapWidth, final int align, final boolean sim)
	{
		int debug = GameHelper.debugLevel;
		final Font font = GameHelper.defaultFont;
		
		int gFlags;
		// Left alignment passes anchor 0, which MIDP treats as TOP|LEFT.
		if(align==2) gFlags = Graphics.TOP | Graphics.HCENTER;
		else if(align==1) gFlags = Graphics.TOP | Graphics.RIGHT;
		else gFlags = 0;
		
		String word = "";
		String line = "";
		int wordWidth = 0, lineWidth = 0;
		int blockHeight = font.getHeight();
		// Runs one step past the end and treats that step as a newline, so the last line is
		// flushed without repeating the flush code.
		for(int i=0; i<=txt.length(); i++)
		{
			char ch;
			if(i == txt.length())
			{
				ch = newlineChar;
				if(debug != 0) ch = txt.charAt(i);
			}
			else
			{
				ch = txt.charAt(i);
			}
			
			if(ch == spaceChar || ch == newlineChar)
			{
				int newLineWidth = wordWidth + lineWidth;
				final String newLine;
				if(wordWidth == 0 || lineWidth == 0)
				{
					newLine = line + word;
				}
				else
				{
					newLine = line + " " + word;
					newLineWidth += font.charWidth(spaceChar);
				}
				
				// Unlike drawWrapped, a wrapWidth of zero or less turns off wrapping here.
				if(newLineWidth > wrapWidth && wrapWidth > 0)
				{
					if( ! sim)
						g.drawString(line, x, y, gFlags);
					y += font.getHeight() + extraLineSpacing;
					blockHeight += font.getHeight() + extraLineSpacing;
					
					line = word;
					lineWidth = wordWidth;
				}
				else
				{
					line = newLine;
					lineWidth = newLineWidth;
				}
				
				if(ch == newlineChar)
				{
					if( ! sim)
						g.drawString(line, x, y, gFlags);
					// The trailing newline added at the end doesn't add a line, so "ab\ncd"
					// measures two font heights minus one.
					if(i != txt.length())
					{
						y += font.getHeight() + extraLineSpacing;
						blockHeight += font.getHeight() + extraLineSpacing;
					}
					
					line = "";
					lineWidth = 0;
				}
				
				word = "";
				wordWidth = 0;
			}
			else
			{
				word += ch;
				wordWidth += font.charWidth(ch);
			}
			
			if(debug != 0) break;
		}
		
		return blockHeight;
	}
	
	public static void drawPlain(Graphics g, final String txt, final int x, final int y, final int wrapWidth, final int align)
	{
		drawPlainWrapped(g, txt, x, y, wrapWidth, align, false);
	}
	
	public static int measurePlainHeight(final String txt, final int wrapWidth)
	{
		return drawPlainWrapped(null, txt, 0, 0, wrapWidth, 0, true);
	}
	
	public static int measurePlainWidth(final String txt)
	{
		return GameHelper.defaultFont.stringWidth(txt);
	}
	
	//== digit sprite font, right-aligned at x
	public static void drawDigits(Graphics g, final String txt, int x, final int y, final int wrapWidth)
	{
		int debug = GameHelper.debugLevel;
		
		// Moves x left by the full run width, n frames less 2 pixels per overlap, so the last
		// frame ends at the given x. With frameWidth 8, "123" starts at x-20 and draws at x-20,
		// x-14 and x-8.
		x -= txt.length() * digitFont.frameWidth - ((txt.length()-1) << 1);
		for(int i=0; i<txt.length(); i++)
		{
			final char c = txt.charAt(i);
			int f = -1;
			if(c >= '0' && c <= '9')
			{
				// Frames 0-9 are the digits in order, followed by frames for '+', '-' and '/'; any
				// other character draws nothing.
				f = c-digitZero;
			}
			else if(c == '+')
			{
				f = 10;
			}
			else if(c == '-')
			{
				f = 11;
			}
			else if(c == '/')
			{
				f = 12;
			}
			if(f != -1)
			{
				digitFont.frame = f;
				digitFont.setPosition(x, y);
				digitFont.paint(g);
				x += digitFont.frameWidth - 2;
			}
			
			if(debug != 0) break;
		}
	}
	
	//== symbol sprite font with ^iii~ icon tags
	public static void drawMarkup(Graphics g, final String txt, int x, int y, final int wrapWidth)
	{
		int debug = GameHelper.debugLevel;
		
		boolean inTag = false;
		String tagCode = "";
		
		for(int i=0; i<txt.length(); i++)
		{
			final char ch = txt.charAt(i);
			if(ch == iconStartChar)
			{
				inTag = true;
				tagCode = "";
			}
			else if(ch == tagEndChar)
			{
				inTag = false;
				// The text between '^' and '~' must parse as an integer index into the loaded
				// icons.
				Image icon = (Image)iconImages.elementAt(Integer.parseInt(tagCode));
				int top = y - (icon.getHeight() >> 1);
				g.drawImage(icon, x, top, 0);
				x += icon.getWidth();
				// The icon is centred on y, and y is then reset to half a symbol frame below the
				// icon's top, so text after it lines up with that point.
				y = top + (symbolFont.frameHeight >> 1);
			}
			else if( ! inTag)
			{
				if(ch == digitZero)
				{
					// '0' uses frame 9. Other characters use their code minus 49, so '1' maps to
					// frame 0 and '9' to frame 8.
					symbolFont.frame = 9; if(debug != 0) symbolFont.frame = ch - 49;
				}
				else
					symbolFont.frame = ch - 49;
	
				symbolFont.setPosition(x, y);
				symbolFont.paint(g);
				// Each symbol advances by its frame width less 4 pixels, so neighbouring symbols
				// overlap.
				x += symbolFont.frameWidth - 4;
			}
			else
			{
				tagCode += ch;
			}
			
			if(debug != 0) break;
		}
	}

}
