/*
 * Runnable that calls BrowseCanvas.loadScreen for its canvas; paint starts it on first load.
 */
package prilavel.com;

final class BrowseLoader
		implements Runnable
{
	private final BrowseCanvas canvas;
		
	BrowseLoader(BrowseCanvas browseCanvas)
	{
		this.canvas = browseCanvas;
	}

	public final void run()
	{
		BrowseCanvas.loadScreen(this.canvas);
	}
}
