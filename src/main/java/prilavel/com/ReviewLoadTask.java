package prilavel.com;

/**
 * Calls ReviewCanvas.update for one canvas on whichever thread runs it.
 */
final class ReviewLoadTask implements Runnable
{
	private final ReviewCanvas base;
	
	ReviewLoadTask(final ReviewCanvas _base)
	{
		this.base = _base;
	}

	public final void run()
	{
		ReviewCanvas.update(this.base);
	}
}
