package prilavel.com;

import javax.microedition.lcdui.Graphics;

/**
 * Volume page (settings id 5): the azan volume on the slider panel of SliderPanel.
 */
public final class HelpPage
{
	/**
	 * Azan volume for AzanPlayer, 0 to 100 in steps of 10; 0 silences the azan.
	 */
	public static byte	volumeLevel	= 100;

	/**
	 * -4 raises and -3 lowers the volume by 10, as SliderPanel.adjustSlider does. Returns true only
	 * when the value changed.
	 */
	public final boolean handleKey(int keyCode)
	{
		boolean flag = false;
		if (keyCode == -4 && volumeLevel < 100)
		{
			volumeLevel += 10;
			flag = true;
		}
		else if (keyCode == -3 && volumeLevel > 0)
		{
			volumeLevel -= 10;
			flag = true;
		}
		return flag;
	}

	public final void paint(Graphics g)
	{
		// captioned with the label of the volume row (id 5) of the settings list
		SliderPanel.drawSliderPanel(g, volumeLevel, new byte[] { 2, 110, 25, 11, 30, -33, 72, 11, 0 });
	}
}
