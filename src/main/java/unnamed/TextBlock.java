/*
 * Lays out text as pages of lines and draws the current page. Without scrolling, the text is split
 * at each newline, each paragraph is word-wrapped by pixel width with the lcdui Font, and
 * pageCount is derived from linesPerPage. With scrolling, layout, paging and drawing are handed to
 * a Scroller built from a BitmapFont, and lines is only sized to match. handleInput moves through
 * pages, and draw renders the current one with the style from setStyle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock
{

	public String[] lines;
	
	public int lineWidth;
	public int lineHeight;
	
	public int linesPerPage;
	public int pageCount;
	public int currentPage;
	
	public byte alignment;
	
	public int shadowColor;
	public int shadowOffset;
	
	public int color = 0xffffff;
	
	public Font font;
	
	public boolean scrolling;
	public Scroller scroller;
	public int drawCount;

	public TextBlock(String text, int width, int height, Font font,
		boolean scrolling, BitmapFont bitmapFont)
	{
		
		// Lines that fit the box, e.g. height 100 and a 16-pixel font give 6.
		int linesPerPage = (scrolling ? height
			/ (bitmapFont.getAscent() + bitmapFont.getDescent()) : height
			/ font.getHeight());
		
		// In scrolling mode lineHeight is the whole box height, because the Scroller does its own
		// line spacing.
		setGeometry(width, scrolling ? height : font.getHeight(), linesPerPage, font);
		this.scrolling = scrolling;
		
		if (!scrolling)
		{
			int length = text.length();
			
			int index = 0;
			int start = 0;
			Vector paragraphs = new Vector();
			// Splits at '\n': "a\nb" gives "a","b"; a trailing newline adds an empty paragraph, so
			// "a\n" gives "a",""; an empty text gives no paragraphs at all.
			while (index < length)
			{
				String character = text.substring(index, index + 1);
				if (character.equals("\n"))
				{
					paragraphs.addElement(text.substring(start, index));
					if (index == length - 1)
					{
						paragraphs.addElement("");
					}
					start = index + 1;
					index++;
					continue;
				}
				if (++index >= length)
				{
					paragraphs.addElement(text.substring(start, index));
				}
			}
			
			Vector wrapped = new Vector();
			
			String[] paragraphArray = new String[paragraphs.size()];
			paragraphs.copyInto(paragraphArray);
			
			for (int i = 0; i < paragraphArray.length; i++)
			{
				// Blank paragraphs are kept as empty lines so gaps between paragraphs survive
				// wrapping.
				if (paragraphArray[i].length() == 0)
				{
					wrapped.addElement(paragraphArray[i]);
				}
				else
				{
					Object unused = null;
					String[] wrappedLines = TextBlock.wrapText(
						paragraphArray[i], width, this.font);
					for (int j = 0; j < wrappedLines.length; j++)
					{
						wrapped.addElement(wrappedLines[j]);
					}
				}
			}
			
			this.lines = new String[wrapped.size()];
			wrapped.copyInto(this.lines);
			wrapped.removeAllElements();
			
			computePages();
			return;
			
		}
		this.scroller = new Scroller(text, width, linesPerPage
			* (bitmapFont.getAscent() + bitmapFont.getDescent()), bitmapFont);
		this.lines = new String[this.scroller.lines.length];
		this.pageCount = this.scroller.pageCount;
	}

	private void setGeometry(int lineWidth, int lineHeight, int linesPerPage,
		Font font)
	{
		this.lineWidth = lineWidth;
		this.lineHeight = lineHeight;
		this.linesPerPage = linesPerPage;
		this.font = font;
	}

	private void computePages()
	{
		// Rounds up, e.g. 13 lines at 6 per page give 2 plus 1, so 3 pages.
		this.pageCount = (this.lines.length) / this.linesPerPage;
		if ((this.lines.length) % this.linesPerPage != 0)
		{
			this.pageCount++;
		}
		this.currentPage = 0;
	}

	public final void setStyle(byte alignment, int color, int shadowColor, int shadowOffset)
	{
		this.alignment = alignment;
		this.color = color;
		this.shadowColor = shadowColor;
		this.shadowOffset = shadowOffset;
	}

	public final boolean handleInput(int key)
	{
		if (Input.isPressed(key) || Input.isPressed(262144))
		{
			if (!this.scrolling)
			{
				// On the last page this returns false, which the caller can take as the cue to
				// close the text.
				if (this.currentPage < this.pageCount - 1)
				{
					this.currentPage++;
					return true;
				}
			}
			else
			{
				boolean advanced = this.scroller.advance();
				// Mirrors the Scroller's page so isLastPage can compare against it.
				this.currentPage = this.scroller.currentPage;
				return advanced;
			}
		}
		return false;
	}

	public final boolean isLastPage()
	{
		if (!this.scrolling)
		{
			if (this.currentPage == this.pageCount - 1)
			{
				return true;
			}
		}
		else if (this.currentPage == this.scroller.pageCount - 1)
		{
			return true;
		}
		return false;
	}

	public final int draw(Graphics graphics, int x, int y)
	{
		if (!this.scrolling)
		{
			this.drawCount++;
			if (this.lines == null)
			{
				return y;
			}
			graphics.setFont(this.font);
			// y moves down for every slot on the page, even past the last line, so the returned y
			// is always a full page below the start.
			for (int i = 0; i < this.linesPerPage; i++)
			{
				int index = this.linesPerPage * this.currentPage + i;
				if (index < this.lines.length)
				{
					int textX;
					switch (this.alignment)
					{
						// 1 right-aligns and 3 centres; e.g. lineWidth 100 and a 60-pixel line
						// centre at x + 20; anything else draws at x.
						case 1:
							textX = x + this.lineWidth
								- this.font.stringWidth(this.lines[index]);
							break;
						case 3:
							textX = x + (this.lineWidth
								- this.font.stringWidth(this.lines[index]) >> 1);
							break;
						default:
							textX = x;
					}
					drawSpaced(graphics, this.lines[index], textX, y,
							this.color, this.shadowColor, this.shadowOffset);
				}
				y += this.lineHeight;
			}
			return y;
		}
		int unused = 0;
		// anchor: top-right, top-centre or top-left
		int yOffset;
		switch (this.alignment)
		{
			case 1:
				// Graphics anchors TOP|RIGHT = 24, TOP|HCENTER = 17 and TOP|LEFT = 20, matching
				// the alignment codes used for non-scrolling text.
				yOffset = 24;
				break;
			case 3:
				yOffset = 17;
				break;
			default:
				yOffset = 20;
		}
		return this.scroller.drawPage(graphics, x, y, yOffset);
	}

	private static String[] wrapText(String text, int maxWidth, Font font)
	{
		int length = text.length();
		int segmentStart = 0;
		int endIndex = 0;
		int advance = 0;
		int lastSpace = 0;
		Vector lines = new Vector();
		
		// Measures the text from segmentStart through each character; once that width reaches
		// maxWidth, the line ends after the last space past segmentStart, after the current
		// character if it is a space, or just before it otherwise.
		for (int i = 0; i < length; i++)
		{
			boolean isLineEnd = false;
			boolean wordBreak = false;
			char c = text.charAt(i);
			
			// The last character is not measured; it always closes the final line.
			if (i != length - 1)
			{
				if (c == ' ')
				{
					lastSpace = i;
				}
				
				advance = font.substringWidth(text, segmentStart, i
					- segmentStart + 1);
				
				if (advance >= maxWidth)
				{
					if (c != ' ')
					{
						// Strictly greater: a space sitting exactly at segmentStart does not count
						// as a break point.
						if (lastSpace > segmentStart)
						{
							endIndex = lastSpace + 1;
						}
						else
						{
							// no space to break at: split the word and hyphenate
							endIndex = i;
							wordBreak = true;
						}
					}
					else
					{
						endIndex = i + 1;
					}
					isLineEnd = true;
				}
			}
			else
			{
				endIndex = i + 1;
				isLineEnd = true;
			}
			
			if (isLineEnd)
			{
				String line = text.substring(segmentStart, endIndex);
				if (wordBreak)
				{
					line = new StringBuffer()
						.append(line).append("-").toString();
				}
				lines.addElement(line);
				// Characters between endIndex and i become the start of the next line and are
				// measured again from there.
				segmentStart = endIndex;
			}
			
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static void drawOutlined(Graphics graphics, String text, int x,
		int y, int color, int shadowColor)
	{
		
		// A negative shadowColor skips the outline; otherwise eight copies offset by one pixel in
		// each direction form a border under the text.
		if (shadowColor >= 0)
		{
			graphics.setColor(shadowColor);
			graphics.drawString(text, x-1, y-1, 0);
			graphics.drawString(text, x, y-1, 0);
			graphics.drawString(text, x+1, y-1, 0);
			graphics.drawString(text, x-1, y, 0);
			graphics.drawString(text, x+1, y, 0);
			graphics.drawString(text, x-1, y+1, 0);
			graphics.drawString(text, x, y+1, 0);
			graphics.drawString(text, x+1, y+1, 0);
		}
		graphics.setColor(color);
		graphics.drawString(text, x, y, 0);
	}

	/**
	 * With a zero offset the string is drawn whole; otherwise each character is drawn at its own
	 * position and shifted up or down.
	 */
	private static void drawSpaced(Graphics graphics, String text, int x,
		int y, int color, int shadowColor, int shadowOffset)
	{
		if (shadowOffset == 0)
		{
			drawOutlined(graphics, text, x, y, color, shadowColor);
			return;
		}
		int charX = 0;
		int i = 0;
		// characters bob up and down by the offset in a repeating pattern
		int[] offsets = new int[] { -shadowOffset, 0, shadowOffset, 0 };
		for (; i < text.length(); i++)
		{
			int pos = i + 0;
			// Positions are measured with a system font from Font.getFont rather than this.font,
			// so spacing follows that font.
			charX = Font.getFont(0, 0, 8).substringWidth(text, 0, i);
			drawOutlined(graphics, text.substring(i, i + 1), x
				+ charX, y + offsets[pos & 3], color, shadowColor);
		}
	}

}
