package prilavel.com;

final class MenuLoader implements Runnable
{
	private final SplashCanvas splash;

	MenuLoader(SplashCanvas splash)
	{
		this.splash = splash;
	}

	/**
	 * Runs on the key-handling thread. Font style follows layoutMode only when fontSize is 1;
	 * other modes leave it unchanged. The menu is built before the screen switches.
	 */
	public final void run()
	{
		DeviceFlags.pointerEvents = splash.hasPointerEvents();

		Globals.app.loading.advance();

		if (Globals.fontSize == 1)
		{
			switch (Globals.layoutMode)
			{
			case 0:
			
				 NormalFont.style = 0;
					 
                break;

			case 1:
				
				 NormalFont.style = 1;
				
				
				break;

			case 2:
				
				 NormalFont.style = 2;
				
				
				break;
			}
		}
		
			Globals.app.mainMenu = new AppSetup();
			Globals.app.mainMenu.initAll();
            SplashCanvas.openNextScreen(splash);
	}
}
