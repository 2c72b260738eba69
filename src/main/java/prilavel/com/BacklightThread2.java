/*
 * Dims the device lights through the Nokia DeviceControl call and sets SliderPanel.lightOn to true
 * only if that call did not throw.
 */
package prilavel.com;

import com.nokia.mid.ui.DeviceControl;

public final class BacklightThread2 extends Thread
{

	public final void run()
	{
		try
		{

			SliderPanel.lightOn = false;
			DeviceControl.setLights(0, 50);

		} catch (Exception exception)
		{
			exception.printStackTrace();
			SliderPanel.lightOn = false;
			return;
		}

		SliderPanel.lightOn = true;
		return;
	}

}
