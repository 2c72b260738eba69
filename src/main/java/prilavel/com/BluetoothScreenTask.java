/*
 * Runnable whose run simply hands its screen to BluetoothScreen.initialize.
 */
package prilavel.com;

final class BluetoothScreenTask implements Runnable
{
	private final BluetoothScreen screen;
	
	BluetoothScreenTask(BluetoothScreen sc)
	{
		screen = sc;
	}
	
	public final void run()
	{
		BluetoothScreen.initialize(screen);
	}
}
