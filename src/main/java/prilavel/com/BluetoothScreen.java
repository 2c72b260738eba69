/*
 * Full-screen canvas that runs a Bluetooth send flow: it lists discovered devices, lets the user
 * pick one, and shows modal messages and a send progress bar. BluetoothSender calls back into it
 * through addDevice, onDevicesFound, beginSend, showProgressBar and the notify methods, while key
 * and pointer input calls the sender to start an inquiry, search services, cancel or stop sending.
 * All drawing goes to the shared Config.backBuffer, and paint copies that buffer and then overlays
 * the marquee row, alert window and progress bar. The first paint after setReturnCanvas runs
 * initialize through BluetoothScreenTask, and keys are ignored until it clears the initializing
 * flag.
 */
package prilavel.com;

import java.io.IOException;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BluetoothScreen extends Canvas
{
	private PopupWindow alertWindow;
	private ProgressBar progressBar;
	private ListPanel optionMenu;
	private BluetoothSender bluetoothSearch;
	private Canvas returnCanvas = null;
	/**
	 * initializing makes the next paint start initialization, firstRun makes initialize create a
	 * new BluetoothSender, and busy makes paint draw only the loading spinner.
	 */
	private boolean initializing = true, firstRun = true, busy = false;
	/**
	 * selectedIndex is the row that initialize restores and the device index handed to
	 * searchServices; visibleRows caps how many addDevice calls refresh the list live.
	 */
	private int selectedIndex, visibleRows;
	private boolean messageShown = false;
	/**
	 * Id of the message now shown, or 0 after resetState; while messageShown is true, keyPressed
	 * uses it to decide what a key does.
	 */
	private byte state;
	
	/**
	 * Device names in discovery order, so a row index matches the sender's device index; empty at
	 * the start of an inquiry and null after exitToReturn.
	 */
	private byte[][] deviceNames = null;
	
	public BluetoothScreen()
	{
		setFullScreenMode(true);
		optionMenu = Config.mainApp.selectOption;
		alertWindow = Config.mainApp.alertWindow;
	}
	
	/**
	 * Sets the canvas to return to on exit, and forces a full re-initialization with the first row
	 * selected on the next paint.
	 */
	public final void setReturnCanvas(Canvas returnCanvas)
	{
		this.returnCanvas = returnCanvas;
		initializing = true;
		selectedIndex = 0;
	}
	
	/**
	 * Redoes the layout and redraws the back buffer for a new size, but only when this screen is
	 * shown and already initialized; busy keeps paint on the spinner during the work.
	 */
	protected final void sizeChanged(int w, int h)
	{
		if(Config.mainApp.getCurrentDisplay() != this) return;
		if(initializing) return;
		busy = true;
		Config.mainApp.mainMenu.resize(w, h, this, 2);
		layoutOptions();
		drawMainMenu();		
		Config.mainApp.loading.advance();
		redrawOptions();
		busy = false;
		repaint();
	}
	
	public final void paint(Graphics g)
	{
		// On the first paint, busy is set so later paints only draw the spinner, then initialize
		// runs through BluetoothScreenTask, which clears both flags and repaints.
		if(initializing)
		{
			if(busy) { Config.mainApp.loading.drawSpinner(g); return; }
			busy = true;			
			Config.mainApp.loading.reset(this, 2);
			new Thread(new BluetoothScreenTask(this)).run();
			return;
		}
		if(busy) { Config.mainApp.loading.drawSpinner(g); return; }
		
		// Overlays are drawn in this order so the alert covers the list and the progress bar
		// covers the alert.
		g.drawImage(Config.backBuffer, 0, 0, 0);		
		if(optionMenu.isMarqueeRunning())
		   optionMenu.paintCurrentRow(g);
		if(messageShown) alertWindow.paint(g);
		if(progressBar != null) progressBar.paint(g);
	}
	
	protected final void keyPressed(int keyCode)
	{
		if(initializing) return;
		// While a message is up, keys depend on its id: 1 exits on -21, -6 or -5; 2 to 7, 9 and 12
		// are dismissed by those keys; 8 stops sending on -22, -11 or -7; 10 cancels the inquiry;
		// 11 and any other id ignore keys.
		if(messageShown) {
			switch(state)
			{
				case 1:
					switch(keyCode)
					{
						case -21:
						case -6:
						case -5:
							resetState(); exitToReturn();
							break;
					}
					return;
				case 2: case 3: case 4: case 5: case 6: case 7:
					break;
				case 8:
					switch(keyCode)
					{
						case -22:
						case -11:
						case -7:
							bluetoothSearch.stopSending(false);
							return;
					}
					return;
				// After an inquiry result message, the header is redrawn into the back buffer
				// before the shared dismiss step below.
				case 9: case 12:
					drawHeader();
					break;
				case 10:
					switch(keyCode)
					{
						case -21:
						case -6:
						case -5:
							// Cancelling the inquiry ends it, and the sender's inquiryCompleted
							// then shows the devices found so far.
							bluetoothSearch.cancelSearch();
							break;
					}
					return;
				default:
					return;
			}
			switch(keyCode)
			{
				case -21:
				case -6:
				case -5:
					// Dismissing turns list autoscroll back on, since it is turned off when an
					// inquiry starts.
					optionMenu.setAutoScroll(true);
					resetState(); repaint();
					break;
			}
			return;
		}
		switch(keyCode)
		{
			case -7: case -22: 
				exitToReturn(); return;			
			case -6: case -21:
				// When Config.cacheState is 2, only message 1 is shown, and dismissing it leaves
				// the screen.
				if(Config.cacheState == 2) {
					showMessage((byte)1, new byte[] {});
				}
				else {
					optionMenu.stopMarquee();
					// If Bluetooth cannot be set up, message 2 is shown and the list is left as it
					// was.
					boolean initOK = bluetoothSearch.initBluetooth();
					if(!initOK) {
						showMessage((byte)2, new byte[] {});
						return;
					}
					// A new inquiry empties the list and turns off autoscroll; visibleRows is read
					// now so addDevice knows how many rows it can show live.
					visibleRows = optionMenu.getVisibleRows();
					deviceNames = new byte[0][0];
					optionMenu.setItems(deviceNames);
					optionMenu.reset();
					optionMenu.setAutoScroll(false);
					redrawOptions();
					drawHeader();
					showMessage((byte)10, new byte[] {});
					// If the inquiry cannot start, the no-devices message replaces the inquiry
					// message.
					initOK = bluetoothSearch.startInquiry();
					if(!initOK) notifyNoDevices();
				}
				break;
			case -2: 
				optionMenu.moveDown();
				redrawOptions(); repaint();
				break;
			case -1:
				optionMenu.moveUp();
				redrawOptions(); repaint();
				break;
			case -5: {
					// Select does nothing while the list is empty; otherwise it starts a service
					// search on the highlighted device, and if the search fails to start, message
					// 4 is shown at once.
					if(deviceNames != null && deviceNames.length > 0) {
						optionMenu.stopMarquee();
						selectedIndex = optionMenu.getSelectedIndex();
						boolean beginSearch = bluetoothSearch.searchServices(selectedIndex);
						if(!beginSearch) notifyFailure();
						else
							showMessage((byte)11, new byte[] {});
					}
				}
				break;
		}
	}
	
	/**
	 * Only the up and down codes repeat while held; other held keys act once.
	 */
	protected final void keyRepeated(int keyCode)
	{
		switch(keyCode)
		{
			case -2:
			case -1:
				keyPressed(keyCode);
				break;
		}
	}
	
	protected final void pointerDragged(int x, int y)
	{
		Config.mainApp.pointerManager.setPointerPoint(x, y);
		switch(Config.mainApp.pointerManager.detectGesture())
		{
			case 21:
				keyPressed(-1);
				break;
			case 22:
				keyPressed(-4);
				break;
				
			case 23:
				keyPressed(-2);
				break;
				
			case 24:
				keyPressed(-3);
				break;
		}
	}
	
	protected final void pointerPressed(int x, int y)
	{
		Config.mainApp.pointerManager.setDownPoint(x, y);
	}
	
	protected final void pointerReleased(int x, int y)
	{
		// A release that ends a swipe is dropped; otherwise the release point decides the gesture.
		if(Config.mainApp.pointerManager.isSwiped()) return;
		Config.mainApp.pointerManager.setCurrentPoint(x, y);
		switch(Config.mainApp.pointerManager.detectGesture())
		{
			case 20:			
				{
					int prevIndex = optionMenu.getSelectedIndex();
					int index = optionMenu.indexAt(x, y);
					// A tap on the row already selected acts as select (-5), a tap on another row
					// only redraws, and a tap outside the rows (-1) does nothing.
					if(index != -1) {
						if(index == prevIndex)
							keyPressed(-5);
						else { redrawOptions(); repaint(); }
					}
				}
				break;
				
			case 31:
				keyPressed(-6);
				break;
				
			case 32:
				keyPressed(-5);
				break;
				
			case 33:
				keyPressed(-7);
				break;
		}
	}
	
	private void layoutOptions()
	{
		// The list fills the space between header and footer; for example, a 320-pixel-high screen
		// with a 30-pixel header and footer gives a 260-pixel-high list.
		int width = Config.screenWidth, height = Config.screenHeight - (HeaderFooter.headerHeight + HeaderFooter.footerHeight);
		optionMenu.setOuterColor(ListPanel.backgroundColor);
		optionMenu.setInnerColor(ListPanel.highlightColor);
		optionMenu.setBounds(this, 0, HeaderFooter.headerHeight, width, height, true, false);
	}
	
	private static void drawHeader()
	{
		Graphics g = Config.backBuffer.getGraphics();
		Config.mainApp.headerfooter.drawTitleParts(g, (byte)14, (byte)5, (byte)3);
	}
	
	private void drawMainMenu()
	{
		Graphics g = Config.backBuffer.getGraphics();
		Config.mainApp.mainMenu.drawBackground(g, false);
		Config.mainApp.headerfooter.drawTitleIndex(g, 15);
		redrawOptions();
		drawHeader();
	}
	
	/**
	 * Drops the device list and the sender, and sets firstRun so the next initialize builds a new
	 * BluetoothSender, then shows returnCanvas.
	 */
	private void exitToReturn()
	{
		optionMenu.stopMarquee();
		optionMenu.setItems(null);
		if(bluetoothSearch != null) bluetoothSearch.releaseDevices();
		bluetoothSearch = null;
		firstRun = true;
		deviceNames = null;
		Config.mainApp.setCurrent(returnCanvas);
	}
	
	/**
	 * Each message first clears the previous one, including any progress bar; message 8 then sets
	 * a 20-pixel text offset, which resetState returns to 0.
	 */
	private void showMessage(byte messageId, byte[] text)
	{
		resetState(); messageShown = true;
		state = messageId;
		switch(messageId)
		{
			case 1: case 2: case 3:
			case 4: case 5: case 6:
				alertWindow.show(this, text, (byte)1, (byte)1, 0);
				break;
			case 7:
			case 9: case 12:
				alertWindow.show(this, text, (byte)2, (byte)1, 0);
				break;
			case 8:
				alertWindow.setTextOffset(20);
				alertWindow.show(this, text, (byte)2, (byte)2, 0);
				break;
			case 10:
				alertWindow.show(this, text, (byte)2, (byte)4, 0);
				alertWindow.setFrame((byte)0, (byte)7);
				break;
			case 11: {
					alertWindow.show(this, text, (byte)2, (byte)4, 0);
					alertWindow.setFrame((byte)0, (byte)0);
				}
				break;
		}
	}
	
	private void resetState()
	{
		progressBar = null;
		messageShown = false; state = 0;
		alertWindow.setTextOffset(0);
	}
	
	/**
	 * When optionMenu.paint returns false, the list area is filled with the screen color under a
	 * clip, then the clip is widened back to the whole back buffer so later drawing is not cut
	 * off.
	 */
	private void redrawOptions()
	{
		Graphics g = Config.backBuffer.getGraphics();
		if(!optionMenu.paint(g)) {
			int[] bounds = optionMenu.getBounds();
			g.clipRect(bounds[0], bounds[1], bounds[2], bounds[3]);
			g.setColor(unnamed.PersianCalendar.screenColor);
			g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
			g.setClip(0, 0, Config.backBuffer.getWidth(), Config.backBuffer.getHeight());
		}
	}
	
	protected final void notifyFailure()
	{
		showMessage((byte)4, new byte[] {});
	}
	
	protected final void notifyCancelled()
	{
		showMessage((byte)5, new byte[] {});
	}
	
	protected final void notifyRejected()
	{
		showMessage((byte)6, new byte[] {});
	}
	
	protected final void notifySuccess()
	{
		showMessage((byte)7, new byte[] {});
	}
	
	protected final void notifyNoDevices()
	{
		showMessage((byte)3, new byte[] {});
	}
	
	/**
	 * The sender calls this for each new device with the new total, and the array grows by one by
	 * copying the first count-1 names, so count must be one more than deviceNames.length. If the
	 * name lookup throws IOException, the Bluetooth address is listed instead.
	 */
	protected final void addDevice(RemoteDevice device, int count)
	{
		String name;
		try {
			name = device.getFriendlyName(false);
		}
		catch(IOException e){
			e.printStackTrace();
			name = device.getBluetoothAddress();
		}
		byte[][] newNames = new byte[count][1];
		try {
			System.arraycopy(deviceNames, 0, newNames, 0, count - 1);
			newNames[count - 1] = CharMapper.encodeText(name);
			deviceNames = newNames;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// Only the first visibleRows devices trigger a live refresh; the rest appear when
		// onDevicesFound sets the full list.
		if(count <= visibleRows) {
			optionMenu.setItems(deviceNames);
			redrawOptions();
			repaint(); serviceRepaints();
		}
	}
	
	/**
	 * Runs when the inquiry ends or is cancelled: it shows the full list and message 12 with the
	 * device count, or message 9 when nothing was found.
	 */
	protected final void onDevicesFound()
	{
		if(deviceNames.length > 0) {
			optionMenu.setItems(deviceNames);
			redrawOptions();
			byte[] prefix = new byte[0];
			byte[] suffix = new byte[0];
			byte[] countText = CharMapper.numberToText(deviceNames.length, true);
			// Prefix, count text and suffix are copied back to back into one array sized to their
			// sum.
			byte[] message = new byte[prefix.length + suffix.length + countText.length];
			System.arraycopy(prefix, 0, message, 0, prefix.length);
			System.arraycopy(countText, 0, message, prefix.length, countText.length);
			System.arraycopy(suffix, 0, message, prefix.length + countText.length, suffix.length);
			showMessage((byte)12, message);
		}
		else showMessage((byte)9, new byte[] {});
	}
	
	/**
	 * The sender calls this once the service search completes, and the whole transfer runs in
	 * sendFile on the caller's thread.
	 */
	protected final void beginSend()
	{
		bluetoothSearch.sendFile();
	}
	
	/**
	 * Shows message 8 and a bar 20 pixels narrower than the alert, centered across and 30 pixels
	 * below mid-screen; for example, a bar width of 180 on a 240-wide screen gives x = 30. paint
	 * draws it until resetState clears it.
	 */
	protected final ProgressBar showProgressBar()
	{
		showMessage((byte)8, new byte[] {});
		progressBar = new ProgressBar();
		progressBar.setWidth(alertWindow.getWidth() - 20, 10);
		progressBar.setPosition((Config.screenWidth - progressBar.getWidth()) / 2, (Config.screenHeight / 2) + 30);
		return progressBar;
	}
	
	/**
	 * Called through BluetoothScreenTask from the first paint. It creates the sender only on the
	 * first run, lays out and draws the list with the saved selection, then clears initializing
	 * and busy so keys and normal painting resume.
	 */
	static void initialize(BluetoothScreen screen)
	{
		Config.mainApp.loading.advance();
		if(screen.firstRun) { screen.bluetoothSearch = new BluetoothSender(screen); screen.firstRun = false; }
		screen.layoutOptions();
		screen.optionMenu.selectIndex(screen.selectedIndex);		
		screen.drawMainMenu();
		screen.initializing = false;
		screen.busy = false;
		screen.repaint();
	}
}
