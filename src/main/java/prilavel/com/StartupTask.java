/*
 * Marks the splash ready and sends a key press, so an image-less splash goes straight to loading.
 */
package prilavel.com;

final class StartupTask implements Runnable
{
	private final SplashCanvas splash;

	StartupTask(SplashCanvas splash)
	{		
		this.splash = splash;
	}
	
    public final void run()
    {    
       SplashCanvas.setReady(splash, true);
       splash.keyPressed(-5);
    }
}
