/*
 * A one-shot timer task that clears the pending flag, commits the current pick, resets the index
 * and repaints.
 */
package prilavel.com;

import java.util.TimerTask;

final class SelectionTimeoutTask extends TimerTask
{

	public final void run()
	{
		owner.pressed = false;
		owner.dispatchSelect();
		owner.index = 0;
		owner.repaintTarget();
	}

	private final OptionSelector owner;

	public SelectionTimeoutTask(OptionSelector optionSelector)
	{
		owner = optionSelector;
	}
}
