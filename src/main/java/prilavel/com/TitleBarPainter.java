package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a centered panel: a rounded rectangle with a horizontal line across
 * its middle, a marker image placed on the line, a text line above the
 * rectangle and a text line above the separator line.
 */
public final class TitleBarPainter {
	/**
	 * Draws the panel with the marker positioned according to
	 * {@code Config.scrollSpeed}.
	 */
	public static void drawTitleBox(Graphics g) {
	    // ---- rounded background rectangle ----
	    int infoBoxW = Config.screenWidth - (Config.listPadding << 2);
	    // The box leaves a margin of two listPadding on each side and is 90 pixels tall, centred
	    // vertically.
	    g.setColor(ListPanel.backgroundColor);
	    g.fillRoundRect((Config.screenWidth - infoBoxW) / 2,
	                    (Config.screenHeight - 90) / 2,
	                    infoBoxW, 90, 15, 15);
	    // thin border in the highlight colour
	    g.setColor(ListPanel.highlightColor);
	    // Inset by 2 pixels so the border lies inside the filled box.
	    g.drawRoundRect((Config.screenWidth - infoBoxW) / 2 + 2,
	                    (Config.screenHeight - 90) / 2 + 2,
	                    infoBoxW - 4, 90 - 4, 15, 15);

	    // ---- separator line in the middle, split into 9 steps ----
	    Image arrow = Config.mainApp.selectOption.getArrowImage();
	    // Step between marker positions. On a 240-pixel screen with a 16-pixel arrow this is (240
	    // - 72) / 9 = 18, giving a 178-pixel line starting at x 31.
	    int drawX = (Config.screenWidth - (40 + arrow.getWidth() * 2)) / 9;
	    // Nine steps plus one arrow width, so scrollSpeed 1 puts the arrow at the left end and 10
	    // at the right end.
	    int lineLen = drawX * 9 + arrow.getWidth();
	    g.setColor(ListPanel.highlightColor);
	    int lineX = (Config.screenWidth - lineLen) / 2;
	    // 45 is half the box height, so the line sits at the box's vertical middle.
	    int lineY = (Config.screenHeight - 90) / 2 + 45;
	    g.fillRect(lineX, lineY, lineLen, 2);

	    // The arrow sits on the line, floating above it by half the arrow's height
	    g.drawImage(arrow, lineX + drawX * (Config.scrollSpeed - 1),
	                lineY - arrow.getHeight() / 2 + 1, 0);

	    // ---- texts ----
	    byte[] noteText = {21, 11, 4, -33, 61, 21, 1, 23, -33, 54, 13, 102, 41, -33, 21, 6, 112, -33};
	    // main title: fixed prefix + current value + fixed suffix
	    byte[] mainTitle1 = {-57, -33};
	    // The title embeds the bytes for the current scrollSpeed between the fixed prefix and
	    // suffix.
	    byte[] speedText = CharMapper.numberToText(Config.scrollSpeed, true); 
	    byte[] mainTitle2 = {-33, 44, 1, 24, 33, 113, -33, -58};
	    byte[] mainTitle = new byte[mainTitle1.length + speedText.length + mainTitle2.length];
	    System.arraycopy(mainTitle1, 0, mainTitle, 0, mainTitle1.length);
	    System.arraycopy(speedText, 0, mainTitle, mainTitle1.length, speedText.length);
	    System.arraycopy(mainTitle2, 0, mainTitle, mainTitle1.length + speedText.length, mainTitle2.length);

	    short txtW1 = Config.mainApp.charMapper.measureText(noteText, 0, noteText.length);
	    int txtX1 = (Config.screenWidth - txtW1) / 2;
	    // note line, just above the rectangle's top
	    Config.mainApp.titrFont.setGraphics(g);
	    // The one-line limit stays set for both texts drawn below.
	    Config.mainApp.titrFont.setMaxLines(1);
	    Config.mainApp.titrFont.setText(noteText);
	    Config.mainApp.titrFont.setFontStyle(txtW1);
	    // One line height above the box top.
	    Config.mainApp.titrFont.setFontMetric(txtX1, (Config.screenHeight - 90) / 2 - Config.mainApp.titrFont.lineHeight);
	    Config.mainApp.titrFont.drawText();
	    short txtW2 = Config.mainApp.charMapper.measureText(mainTitle, 0, mainTitle.length);
	    int txtX2 = (Config.screenWidth - txtW2) / 2;
	    // main title, just above the separator line
	    Config.mainApp.titrFont.setText(mainTitle);
	    Config.mainApp.titrFont.setFontStyle(txtW2);
	    Config.mainApp.titrFont.setFontMetric(txtX2, lineY - Config.mainApp.titrFont.lineHeight);
	    Config.mainApp.titrFont.drawText();
	}
}
