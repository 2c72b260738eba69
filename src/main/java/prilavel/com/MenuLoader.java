/*
 * Runs once the last splash image is done. It records touch support, advances the spinner, and
 * maps layoutMode 0 to 2 to the same PagedText style when fontSize is 1. It then builds and
 * initializes the main menu and opens the next screen.
 */
package prilavel.com;

final class MenuLoader implements Runnable
{
	private final SplashCanvas splash;

	MenuLoader(SplashCanvas splash)
	{
		this.splash = splash;
	}

	public final void run()
	{
		SwipeDetector.active = splash.hasPointerEvents();

		Config.mainApp.loading.advance();

		if (Config.fontSize == 1)
		{
			switch (Config.layoutMode)
			{
			case 0:
			
				 PagedText.styleIndex = 0;
					 
                break;

			case 1:
				
				 PagedText.styleIndex = 1;
				
				
				break;

			case 2:
				
				 PagedText.styleIndex = 2;
				
				
				break;
			}
		}
		
			Config.mainApp.mainMenu = new AppSetup();
			Config.mainApp.mainMenu.initAll();
            SplashCanvas.openNextScreen(splash);
	}
}
