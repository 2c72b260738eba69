package prilavel.com;

/**
 * Calls ReviewCanvas.update for one canvas on whichever thread runs it.
 */
final class BackgroundTask implements Runnable
{
	private final ReviewCanvas base;
	
	BackgroundTask(final ReviewCanvas _base)
	{
		this.base = _base;
	}

	public final void run()
	{
		ReviewCanvas.update(this.base);
	}
}
