/*
 * Every four seconds, while isRunning holds, requests garbage collection and, if
 * SliderPanel.lightOn is set and sliderValue is positive, sets light 0 to sliderValue.
 */
package prilavel.com;

import com.nokia.mid.ui.DeviceControl;

public final class BacklightThread extends Thread
{
	private boolean isRunning = true;

	public final void run() 
	{
	    try {

			do{
			    	Runtime r = Runtime.getRuntime();
			        r.gc();
					if (SliderPanel.lightOn) {
					    if (SliderPanel.sliderValue > 0){
					        DeviceControl.setLights(0, SliderPanel.sliderValue);	
					    }							
					}
					sleep(4000);
			} while (isRunning);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}       
	}
}
