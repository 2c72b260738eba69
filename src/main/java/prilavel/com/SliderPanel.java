/*
 * Draws a centred rounded panel holding a caption, a horizontal slider and a value label. It also
 * steps a shared static value between 0 and 100 in tens from the left and right keys.
 * drawSliderPanel is static and takes both the value and the caption as arguments. adjustSlider
 * changes sliderValue and reports whether it moved, so a caller can repaint only on change.
 * lightOn is a shared flag that BacklightThread2 sets.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SliderPanel
{
	public static byte	sliderValue	= 0;
	public static boolean	lightOn		= false;
	// The backlight page's caption, which MainCanvas passes; HelpPage passes its own.
	byte titleText[] = {0x15, 0x21, 0x3E, 0x00, 0x17, (byte) 0xDF, 0x0C, 0x1A, 0x44, 0x19, 0x01, 0x20, 0x1F, (byte) 0xDF, 0x48, 0x5F, 0x37, 0x71};

	public static void drawSliderPanel(Graphics g, byte value, byte[] titleText)
	{
		final int SLIDER_PANEL_HEIGHT = 90;

		// The panel leaves two listPadding widths on each side; for example, screen 240 with
		// padding 5 gives width 220 starting at x 10.
		int panelWidth = Config.screenWidth - 4 * Config.listPadding;

		g.setColor(ListPanel.backgroundColor);
		g.fillRoundRect((Config.screenWidth - panelWidth) / 2, (Config.screenHeight - SLIDER_PANEL_HEIGHT) / 2, panelWidth, SLIDER_PANEL_HEIGHT, 15, 15);
		g.setColor(ListPanel.highlightColor);
		// The outline is inset 2 pixels inside the filled panel.
		g.drawRoundRect((Config.screenWidth - panelWidth) / 2 + 2, (Config.screenHeight - SLIDER_PANEL_HEIGHT) / 2 + 2, panelWidth - 4, SLIDER_PANEL_HEIGHT - 4, 15, 15);

		// draw slider
		Image sliderImage = Config.mainApp.selectOption.getArrowImage();
		// The track space (screen width minus 40 and two knob widths) is split into 10 steps.
		// Example: screen 240 and knob 10 give step 18 and length 190, starting at x 25; value 50
		// puts the knob at 25 + 5 * 18 = 115. Value 45 also lands on step 4, since value / 10 is
		// integer division.
		int sliderStep = (((Config.screenWidth - 40) - 2 * sliderImage.getWidth()) / 10);
		int sliderLen = sliderStep * 10 + sliderImage.getWidth();
		g.setColor(ListPanel.highlightColor);
		g.fillRect((Config.screenWidth - sliderLen) / 2, (Config.screenHeight - SLIDER_PANEL_HEIGHT) / 2 + 45, sliderLen, 2);
		// The knob moves one step per 10 units of value, so 0 sits at the left end and 100
		// sits ten steps along.
		g.drawImage(sliderImage, (Config.screenWidth - sliderLen) / 2 + value / 10 * sliderStep, (Config.screenHeight - SLIDER_PANEL_HEIGHT) / 2 + 45 - sliderImage.getHeight() / 2 + 1, 0);

		// draw caption and value text
		byte prefixText[] = { (byte) 0xC7, (byte) 0xDF };
		byte suffixText[] = { (byte) 0xDF, 0x0A, 0x0C, 0x48, 0x0B, (byte) 0xDF, (byte) 0xC6, (byte) 0xDF };

		// text shown when the slider is at zero
		byte[] zeroText = new byte[] { (byte) 0xC7, (byte) 0xDF, 0x5B, 0x21, 0x0D, 0x12, 0x58, 0x01, 0x6C, (byte) 0xDF, (byte) 0xC6 };

		byte sliderText[] = prefixText;
		if (value != 0)
		{
			// A nonzero value is shown as prefix, number text and suffix joined in one array; zero
			// uses the fixed text instead.
			byte sliderValueBytes[] = CharMapper.numberToText(value, true);
			sliderText = new byte[prefixText.length + sliderValueBytes.length + suffixText.length];
			System.arraycopy(prefixText, 0, sliderText, 0, prefixText.length);
			System.arraycopy(sliderValueBytes, 0, sliderText, prefixText.length, sliderValueBytes.length);
			System.arraycopy(suffixText, 0, sliderText, prefixText.length + sliderValueBytes.length, suffixText.length);
		}
		else
		{
			sliderText = zeroText;
		}

		short textWidth = Config.mainApp.charMapper.measureText(titleText, 0, titleText.length);
		int xPos = (Config.screenWidth - textWidth) / 2;
		Config.mainApp.titrFont.setGraphics(g);
		Config.mainApp.titrFont.selectSet((byte) 1);
		Config.mainApp.titrFont.setFontStyle(textWidth);
		Config.mainApp.titrFont.setText(titleText);
		Config.mainApp.titrFont.layoutText();
		// The caption sits one line height above the panel's top edge, outside the panel.
		Config.mainApp.titrFont.setFontMetric(xPos, (Config.screenHeight - SLIDER_PANEL_HEIGHT) / 2 - Config.mainApp.titrFont.lineHeight);
		Config.mainApp.titrFont.drawText();

		textWidth = Config.mainApp.charMapper.measureText(sliderText, 0, sliderText.length);
		xPos = (Config.screenWidth - textWidth) / 2;
		Config.mainApp.titrFont.setFontStyle(textWidth);
		Config.mainApp.titrFont.setText(sliderText);
		Config.mainApp.titrFont.layoutText();
		// The value text sits one line height above the slider track, which is 45 pixels below the
		// panel top.
		Config.mainApp.titrFont.setFontMetric(xPos, (Config.screenHeight - SLIDER_PANEL_HEIGHT) / 2 + 45 - Config.mainApp.titrFont.lineHeight);
		Config.mainApp.titrFont.drawText();
	}

	/**
	 * Only key codes -4 and -3 change the value; any other code returns false. The value stays
	 * within 0 to 100 as long as it starts at a multiple of ten, and a press at either end returns
	 * false.
	 */
	public static boolean adjustSlider(int keyCode)
	{
		boolean flag = false;
		if (keyCode == -4)
		{
			// right arrow
			if (sliderValue < 100)
			{
				sliderValue += 10;
				flag = true;
			}
		}
		else if (keyCode == -3)
		{
			// left arrow
			if (sliderValue > 0)
			{
				sliderValue -= 10;
				flag = true;
			}
		}
		return flag;
	}
}
