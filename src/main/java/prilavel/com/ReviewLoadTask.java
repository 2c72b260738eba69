package prilavel.com;

/**
 * Calls ReviewCanvas.update for one canvas on whichever thread runs it.
 */
final class ReviewLoadTask implements Runnable
{
	private final ReviewCanvas canvas;
	
	ReviewLoadTask(final ReviewCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		ReviewCanvas.update(this.canvas);
	}
}
