/*
 * Draws a loading screen: a fixed caption, a centred image, and a filled arc whose sweep grows by
 * 360 / segments degrees on each advance. Each advance repaints the canvas and waits for the
 * repaint to finish. setImage must be called before drawSpinner, which reads the image and its
 * size. reset restarts the arc at zero for a new canvas and step count.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinnerThread extends Thread
{
	private ImageFont	font;
	private short	angle	= 0;
	private int		size;
	private int		inset	= 24;
	private int		centerX;
	private int		centerY;
	private int		segments;
	private Canvas	canvas;
	private Image	image;
	private int		imageWidth;
	private short	margin	= 10;

	public SpinnerThread(Canvas callbackCanvas, int nSegments)
	{
		// Until reset is called, each advance adds 360 / nSegments degrees.
		segments = nSegments;
		canvas = callbackCanvas;
		centerX = Config.screenWidth / 2;
		centerY = Config.screenHeight / 2;
		font = Config.mainApp.titrFont;
		font.clearLineBounds();
	}

	public final void reset(Canvas c, int nSegments)
	{
		canvas = c;
		segments = nSegments;
		centerX = Config.screenWidth / 2;
		centerY = Config.screenHeight / 2;
		angle = 0;
	}

	public final void setImage(Image im)
	{
		image = im;
		imageWidth = im.getWidth();
		// The arc's diameter is size - 2 * inset; for example, an image 60 wide gives size 70 and
		// an arc 22 across.
		size = imageWidth + margin;
	}

	private static int	backgroundColor	= 0x0039839A;
	public static int	ringColor		= 0x007748B0;

	public final void drawSpinner(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
		byte str[] = { 0x0A, 0x0C, (byte) 0xDF, 0x36, 0x01, 0x6C, (byte) 0xDF, 0x02, 0x01, 0x0C, 0x6A, 0x3C, 0x00, 0x0C, 0x1E, (byte) 0xDF, (byte) 0xCD, (byte) 0xCD, (byte) 0xCD };
		short textWidth = Config.mainApp.charMapper.measureText(str, 0, str.length);
		int xPos = (Config.screenWidth - textWidth) / 2;
		// Example: screen height 320, centre 160, image 60 high and line height 12 give (320 - 130
		// - 12) / 2 - 50 = 39.
		int yPos = (Config.screenHeight - (centerY - image.getHeight() / 2) - font.lineHeight) / 2 - 50;
		font.setGraphics(g);
		font.setMaxLines(1);
		font.selectSet((byte) 1);
		font.setText(str);
		font.setFontStyle(textWidth);
		ImageFont.setFontMetric(xPos, yPos);
		font.setActiveImages(Config.soundOn);
		font.drawText();
		if (!Config.soundOn) font.setActiveImages(!Config.soundOn);
		g.setColor(ringColor);
		// The sweep starts at 90 degrees (top) and the negative angle runs clockwise; angle 90
		// fills a quarter.
		g.fillArc(centerX - size / 2 + inset, centerY - size / 2 + inset, size - (2 * inset), size - (2 * inset), 90, -angle);
		g.drawImage(image, centerX - image.getWidth() / 2, centerY - image.getHeight() / 2, 0);
	}

	/**
	 * Also writes the new size into Config, which other classes read.
	 */
	public final void setSize(int width, int height)
	{
		Config.screenHeight = height;
		Config.screenWidth = width;
		centerX = Config.screenWidth / 2;
		centerY = Config.screenHeight / 2;
	}

	public final void advance()
	{
		// segments must be nonzero. With 12 segments each step adds 30 degrees, giving a full
		// circle after 12 advances; serviceRepaints waits so each step is painted.
		angle += 360 / segments;
		canvas.repaint();
		canvas.serviceRepaints();
	}
}
