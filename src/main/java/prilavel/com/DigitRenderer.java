/*
 * Draws strings as fixed-width cells cut from one font image, with the row argument picking the
 * image strip. Digits take cell columns by style, and characters listed in glyphMap take the
 * columns after the twenty digit cells. The constructor picks the cell size from ImageFont.fontSet
 * and loads the matching image, so the font set must be settled before construction.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitRenderer
{

	// Index of the special glyph mapped to the character, or -1
	private int findGlyph(char c)
	{
		for (int k = 0; k < glyphCount; k++)
			if (c == (char)glyphMap[k][1])
				return k;

		return -1;
	}

	public final void drawText(Graphics g, String s, int x, int y, byte style, byte row)
	{
		int length = s.length();
		for (int pos = 0; pos < length; pos++)
		{
			int cell = 0;
			char c = s.charAt(pos);
			int glyph = findGlyph(c);
			if (glyph == -1)
			{
				int digit = Character.digit(c, 10);
				switch (style)
				{
				case 0: // '\0'
					cell = digit;
					break;

				case 1: // '\001'
					cell = digit + 10;
					break;

				default:
					break;
				}
			} else
			{
				// Special glyphs follow the twenty digit cells, so glyph index 1 lands in cell 21.
				cell = glyph + 20;
			}
			// Source x is cell times width, and output advances one width per character; for
			// example, width 7 puts the third character at x + 14.
			g.drawRegion(fontImage, cell * width, row * height, width, height, 0, x + pos * width, y, 0);
		}

	}

	public final int measureWidth(String s)
	{
		int i = s.length();
		return i * width;
	}

	public final byte getHeight()
	{
		return height;
	}

	public final byte getWidth()
	{
		return width;
	}

	public DigitRenderer(BadeSaba app)
	{
		widthTable = new byte[] {
			7, 12
		};
		heightTable = new byte[] {
			11, 17
		};
		width = 7;
		height = 11;
		glyphCount = 0;
		fontImage = null;
		fontImage = app.charMapper.loadImage(new StringBuffer("/mth.fo/mth.nuf/mth.nf").append(ImageFont.fontSet + 1).toString());
		width = widthTable[ImageFont.fontSet];
		height = heightTable[ImageFont.fontSet];
		glyphCount = glyphMap.length;
	}

	private final byte widthTable[];
	private final byte heightTable[];
	private byte width;
	private byte height;
	private final byte glyphMap[][] = {
		{
			0, 58
		}, {
			1, 47
		}
};
	private int glyphCount;
	private Image fontImage;
}
