/*
 * Builds screen-wide header and footer bars from images in the favourites directory, and draws
 * titles and footer labels on them with the shared title font. loadImages must run before any draw
 * method. It sets the static headerHeight and footerHeight that other classes use for layout, and
 * it creates the bars at the current screen width, so it is called again after a resize. Titles
 * are encoded byte strings picked by index from fixed tables, measured with charMapper and
 * centred; footer labels can fill left, centre and right slots.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeaderFooter {

	public static int		headerHeight	= 20;
	public static int		footerHeight	= 20;

	private int				offset;

	/**
	 * Horizontal inset of the left and right footer labels in drawTitleParts; loadImages sets it
	 * to 0.
	 */
	private int				mode;

	private Image			headerImage		= null;
	private Image			footerImage		= null;
	private Image			arrowImage;

	public final void loadImages()
	{
		String path = Config.favoritesDir;
		Image tempImage = null;
		// Layout mode 2 selects the alternate header and footer image names.
		if (Config.layoutMode == 2)
			tempImage = Config.mainApp.charMapper.loadImage(path + "mth.htb");
		else tempImage = Config.mainApp.charMapper.loadImage(path + "mth.ht");
		headerHeight = tempImage.getHeight();
		offset = 0;
		// The loaded image is drawn once into a screen-wide bar, so each later frame needs only a
		// single drawImage.
		headerImage = Image.createImage(Config.screenWidth, headerHeight);
		Graphics g = headerImage.getGraphics();
		int imHeight = tempImage.getHeight();
		Config.mainApp.charMapper.drawImage(g, tempImage, Config.screenWidth, imHeight, 0, 0);
		if (Config.layoutMode == 2) path = Config.favoritesDir + "mth.ftb";
		else path = Config.favoritesDir + "mth.ft";
		tempImage = Config.mainApp.charMapper.loadImage(path);
		int tempHeight = tempImage.getHeight();
		footerHeight = tempHeight;
		footerImage = Image.createImage(Config.screenWidth, footerHeight);
		Graphics g1 = footerImage.getGraphics();
		Config.mainApp.charMapper.drawImage(g1, tempImage, Config.screenWidth, tempHeight, 0, 0);
		arrowImage = Config.mainApp.charMapper.loadImage(Config.favoritesDir + "mth.ar");
		mode = 0;
		if (Config.layoutMode == 0 && (mode > 5)) mode = 2;
	}

	public final int getArrowWidth()
	{
		return arrowImage.getWidth();
	}

	/**
	 * mode must be -1 or a row of the 28-entry table below (0 to 27); -1 draws the header bar
	 * without text.
	 */
	public final void drawTitleIndex(Graphics g, int mode)
	{
		g.drawImage(headerImage, 0, 0, 0);
		ImageFont imageFont = Config.mainApp.titrFont;
		imageFont.selectSet((byte) 1);
		imageFont.setGraphics(g);
		imageFont.setMaxLines(1);
		byte t9[][] = {
				{0x12, 0x72, 0x0D, 0x0F, 0x29},
				{0x18, 0x16, 0x01, 0x20, 0x10, (byte) 0xDF, 0x15, 0x06, 0x70},
				{0x08, 0x42, 0x06, 0x2F, 0x1B},
				{0x02, 0x0D, 0x1A, 0x02, 0x71},
				{0x0C, 0x00, 0x1D, 0x19, 0x16, 0x01},
				{0x0A, 0x0C, 0x02, 0x01, 0x0C, 0x1C, (byte) 0xDF, 0x15, 0x01},
				{0x0A, 0x0C, 0x02, 0x01, 0x0C, 0x1C},
				{0x00, 0x20, 0x16, 0x21, 0x6D},
				{0x00, 0x0C, 0x0F, 0x01, 0x6C, (byte) 0xDF, 0x03, 0x21, 0x01, 0x14, (byte) 0xDF, 0x66, 0x1B, 0x05, 0x01, 0x1C},
				{0x05, 0x19, 0x11, 0x21, 0x16, 0x01, 0x04},
				{0x00, 0x18, 0x06, 0x3A, 0x01, 0x23, (byte) 0xDF, 0x15, 0x06, 0x70},
				{0x20, 0x01, 0x0A, 0x22, 0x1A, 0x0C, 0x1E, (byte) 0xDF, (byte) 0xC7, 0x1D, 0x01, (byte) 0xC6},
				{0x0A, 0x0C, 0x02, 0x01, 0x0C, 0x1C, (byte) 0xDF, 0x18, 0x0D, 0x14, (byte) 0xDF, 0x00, 0x12, 0x3E, 0x00, 0x0C},
				{0x12, 0x58, 0x01, 0x13, 0x42, 0x01, 0x3D, 0x1E},
				{0x00, 0x18, 0x06, 0x3A, 0x01, 0x23, (byte) 0xDF, 0x62, 0x6E, 0x6F},
				{0x00, 0x0C, 0x0F, 0x01, 0x6C, (byte) 0xDF, 0x18, 0x0D, 0x14, (byte) 0xDF, 0x00, 0x12, 0x3E, 0x00, 0x0C},
				{0x00, 0x18, 0x63, 0x4D, 0x01},
				{0x12, 0x72, 0x0D, 0x0F, 0x29, (byte) 0xDF, 0x15, 0x19, 0x06, 0x3A, 0x24},
				{0x15, 0x0B, 0x20, 0x0D, 0x20, 0x29, (byte) 0xDF, 0x02, 0x0D, 0x08, 0x42, 0x06, 0x71, (byte) 0xDF, 0x18, 0x16, 0x1B, 0x0A, 0x17, (byte) 0xDF, 0x15, 0x06, 0x70
						},
				{0x15, 0x0B, 0x20, 0x0D, 0x20, 0x29, (byte) 0xDF, 0x20, 0x01, 0x0A, 0x0A, 0x00, 0x44, 0x29, 0x1D, 0x01},
				{0x00, 0x15, 0x67, 0x01, 0x18, 0x01, 0x04}, {0x20, 0x01, 0x0A, 0x0A, 0x00, 0x44, 0x29},
				{0x22, 0x09, 0x0D, 0x20, 0x70, (byte) 0xDF, 0x15, 0x45, 0x01, 0x1D, 0x0B, 0x1C},
				{0x05, 0x1B, 0x4C, 0x21, 0x37, 0x01, 0x04}, {0x00, 0x09, 0x25, 0x01, 0x0C},
				{0x18, 0x16, 0x01, 0x20, 0x10, (byte) 0xDF, 0x00, 0x57, 0x06, 0x25, 0x01, 0x0C},

				{0x05, 0x25, 0x0B, 0x20, 0x6D, (byte) 0xDF, 0x05, 0x01, 0x0C, 0x20, 0x39},
				{0x00, 0x1A, 0x62, 0x01, 0x04, (byte) 0xDF, 0x44, 0x0D, 0x57, 0x1F}
		};
		if (mode != -1)
		{
			short text = Config.mainApp.charMapper.measureText(t9[mode], 0, t9[mode].length);
			// Centring example: screen 240 and text 100 wide gives x 70; header 20 and line height
			// 12 gives y 4.
			int x = (Config.screenWidth - text) / 2;
			int y = (headerHeight - imageFont.lineHeight) / 2;
			imageFont.setFontStyle(text);
			imageFont.setText(t9[mode]);
			imageFont.layoutText();
			ImageFont.setFontMetric(x, y);
			// With sound off, the flag is set false for the draw and then set back to true, so the
			// font always ends with active images on.
			imageFont.setActiveImages(Config.soundOn);
			imageFont.drawText();
			if (!Config.soundOn) imageFont.setActiveImages(!Config.soundOn);
		}
	}

	public final void drawTitleText(Graphics g, byte t9[])
	{
		g.drawImage(headerImage, 0, 0, 0);
		ImageFont imageFont = Config.mainApp.titrFont;
		imageFont.selectSet((byte) 1);
		imageFont.setGraphics(g);
		imageFont.setMaxLines(1);
		int textWidth = Config.screenWidth;
		byte text[] = t9;
		short length = Config.mainApp.charMapper.measureText(text, 0, text.length);
		// Example: screen 240, text 300 and tail 12 wide; the text is cut at the index charMapper
		// returns for width 228, the tail is appended, and the result is remeasured for centring.
		if (length > textWidth)
		{
			// the text is too wide: cut it and append a fixed tail
			byte tail[] = new byte[] { (byte) 0xCD, (byte) 0xCD, (byte) 0xCD };
			length = Config.mainApp.charMapper.measureText(tail, 0, tail.length);
			int index = Config.mainApp.charMapper.getTextIndexByWidth(t9, textWidth - length);
			byte _t9[] = new byte[index + tail.length];
			System.arraycopy(t9, 0, _t9, 0, index);
			System.arraycopy(tail, 0, _t9, index, tail.length);
			text = _t9;
			length = Config.mainApp.charMapper.measureText(_t9, 0, _t9.length);
		}
		int x = (Config.screenWidth - length) / 2;
		int y = (headerHeight - imageFont.lineHeight) / 2;
		imageFont.setFontStyle(length);
		imageFont.setText(text);
		imageFont.layoutText();
		ImageFont.setFontMetric(x, y);
		imageFont.setActiveImages(Config.soundOn);
		imageFont.drawText();
		if (!Config.soundOn) imageFont.setActiveImages(!Config.soundOn);
	}

	/**
	 * Draws the footer and up to three labels from the 22-entry table (index 0 means an empty
	 * slot). pos1 goes at x = mode, pos2 is centred, and pos3 ends mode pixels from the right
	 * edge. Returns the summed width of the drawn labels.
	 */
	public final int drawTitleParts(Graphics g, byte pos1, byte pos2, byte pos3)
	{
		int fontMetricStartY;
		int totalWidth = 0;
		g.drawImage(footerImage, 0, (Config.screenHeight - footerHeight), 0);
		byte t9[][] = {
				{},
				{0x05, 0x01, 0x20, 0x21, 0x0B},
				{0x00, 0x18, 0x49, 0x0D, 0x00, 0x5D},
				{0x02, 0x01, 0x3D, 0x6A, 0x45, 0x29},
				{0x6A, 0x3E, 0x20, 0x19, 0x71, (byte) 0xDF, 0x1D, 0x01},
				{0x00, 0x18, 0x06, 0x3A, 0x01, 0x23},
				{0x02, 0x0D, 0x1A},
				{0x05, 0x1B, 0x62, 0x5E},
				{0x02, 0x6E, 0x71},
				{0x09, 0x21, 0x0D},
				{0x00, 0x0C, 0x0F, 0x01, 0x6C},
				{0x3B, 0x09, 0x21, 0x0D, 0x1C},
				{0x00, 0x20, 0x16, 0x21, 0x6D},
				{0x09, 0x0D, 0x1A, 0x07},
				{0x08, 0x42, 0x06, 0x2F, 0x1B},
				{0x2C, 0x25, 0x29},
				{0x36, 0x3C, 0x5D},
				{0x00, 0x0F, 0x06, 0x3A, 0x01, 0x0C, 0x1C},
				{0x02, 0x0D, 0x1A, 0x3D, 0x0C, 0x0F, 0x01, 0x18, 0x1F},
				{0x00, 0x57, 0x16, 0x01, 0x6C, (byte) 0xDF, 0x0C, 0x1A, 0x3D},
				{0x03, 0x3A, 0x10},
				{0x03, 0x19, 0x72, 0x01, 0x17, (byte) 0xDF, 0x0F, 0x01, 0x3D, 0x1E},
				{0x00, 0x4C, 0x01, 0x12, 0x71}
		};
		ImageFont imageFont = Config.mainApp.titrFont;
		imageFont.selectSet((byte) 1);
		imageFont.setGraphics(g);
		imageFont.setMaxLines(1);
		// Centres one text line in the footer; for example, screen 320, footer 20 and line height
		// 12 give 320 - 10 - 6 = 304.
		fontMetricStartY = (Config.screenHeight - (footerHeight / 2)) - (imageFont.lineHeight / 2);
		imageFont.setActiveImages(Config.soundOn);
		if (pos1 != 0)
		{
			byte str[] = t9[pos1];
			short length = Config.mainApp.charMapper.measureText(t9[pos1], 0, str.length);
			totalWidth += length;
			imageFont.setFontStyle(length);
			imageFont.setText(t9[pos1]);
			imageFont.layoutText();
			ImageFont.setFontMetric(mode, fontMetricStartY);
			imageFont.drawText();
		}
		if (pos2 != 0)
		{
			short length = Config.mainApp.charMapper.measureText(t9[pos2], 0, t9[pos2].length);
			totalWidth += length;
			imageFont.setFontStyle(length);
			imageFont.setText(t9[pos2]);
			imageFont.layoutText();
			ImageFont.setFontMetric((Config.screenWidth - length) / 2, fontMetricStartY);
			imageFont.drawText();
		}
		if (pos3 != 0)
		{
			short length = Config.mainApp.charMapper.measureText(t9[pos3], 0, t9[pos3].length);
			totalWidth += length;
			imageFont.setFontStyle(length);
			imageFont.setText(t9[pos3]);
			imageFont.layoutText();
			ImageFont.setFontMetric((Config.screenWidth - length) - mode, fontMetricStartY);
			imageFont.drawText();
		}
		if (!Config.soundOn) imageFont.setActiveImages(!Config.soundOn);
		return totalWidth;
	}

	public final void drawArrows(Graphics g, boolean enablePrev, boolean enableNext, int xOffset)
	{
		// Example: screen 240, xOffset 100, arrow width 20 gives xOffs 60. The left half shows at
		// 60 to 70, and the right half of a copy drawn at 160 shows at 170 to 190. Arrows are
		// centred vertically in the footer.
		int strCenterY = (Config.screenHeight - footerHeight) + (footerHeight - arrowImage.getHeight()) / 2;
		int xOffs = (Config.screenWidth - xOffset - getArrowWidth()) / 2;
		// each arrow is one half of the arrow image, shown through a clip
		if (enableNext)
		{
			g.clipRect(xOffs + xOffset + (getArrowWidth() / 2), strCenterY, getArrowWidth(), arrowImage
					.getHeight());
			g.drawImage(arrowImage, xOffset + xOffs, strCenterY, 0);
			// clipRect intersects with the current clip, and this reset replaces whatever clip the
			// caller had with the full screen.
			g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
		}
		if (enablePrev)
		{
			g.clipRect(xOffs, strCenterY, getArrowWidth() / 2, arrowImage.getHeight());
			g.drawImage(arrowImage, xOffs, strCenterY, 0);
			g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
		}
	}
}
