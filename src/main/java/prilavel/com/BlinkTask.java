/*
 * Each timer tick flips the selector's finished flag, makes it visible, and repaints while
 * blinking stays registered.
 */
package prilavel.com;

import java.util.TimerTask;

final class BlinkTask extends TimerTask
{

	public final void run()
	{
		owner.finished = !owner.finished;
		owner.visible = true;
		if (owner.blinkTask != null)
			owner.repaintTarget();
	}

	private final OptionSelector owner;

	public BlinkTask(OptionSelector optionSelector)
	{
		owner = optionSelector;
	}
}
