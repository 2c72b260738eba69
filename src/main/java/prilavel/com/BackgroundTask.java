/*
 * Runnable that, when run, passes its stored ReviewCanvas to the static ReviewCanvas.update.
 */
package prilavel.com;

final class BackgroundTask implements Runnable
{
	private final ReviewCanvas canvas;
	
	BackgroundTask(final ReviewCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		ReviewCanvas.update(this.canvas);
	}
}
