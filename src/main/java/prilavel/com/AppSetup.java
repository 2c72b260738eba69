/*
 * Builds the application's shared helper objects on the main app instance, resizes them when the
 * screen changes, and draws the screen background. initAll creates every helper once and advances
 * the loading indicator; on pointer devices it also creates the swipe detector, the virtual keypad
 * and its icon. resize stores the new screen size, rebuilds the back buffer and header images, and
 * reconfigures the pointer area. reloadSettings re-reads colours and reloads images after a
 * settings change. Pointer setup reads HeaderFooter's static bar heights, so it always runs after
 * the header images are loaded.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppSetup {
	public static int bgColor = 0x00D6E4FB;
	/**
	 * Captured once when the object is built, so Config.mainApp must already be set before an
	 * AppSetup is created.
	 */
	private BadeSaba app = Config.mainApp;
	private Image backgroundImage;

	public final void resize(int newWidth, int newHeight, Canvas p, int q) {
		Config.screenHeight = newHeight;
		Config.screenWidth = newWidth;
		// The loading indicator is restarted on canvas p with q + 6 steps and advanced once, so
		// progress shows before the slower work below.
		app.loading.reset(p, q + 6);
		app.loading.advance();
		// The font set is reselected only if CharMapper.init changed its index.
		byte previousIndex = ImageFont.fontSet;
		byte previousLayout = Config.layoutMode;
		CharMapper.init();
		if (previousIndex != ImageFont.fontSet)
			app.titrFont.selectSet(ImageFont.fontSet);
		// Dropping the old back buffer first means the old and new full-screen images are not both
		// referenced while the new one is allocated.
		Config.backBuffer = null;
		Config.backBuffer = Image.createImage(Config.screenWidth, Config.screenHeight);
		// Rebuilding the bars at the new width also updates headerHeight and footerHeight, which
		// configurePointer reads on the next line.
		app.headerfooter.loadImages();
		if (Config.hasPointer) configurePointer();
	}

	/**
	 * Order matters: header images load before configurePointer reads their heights, and the
	 * pointer objects exist only when hasPointer is set.
	 */
	public final void initAll() {
		Config.mainApp.storeHandle = new RecordStoreWrapper();
		loadBackground();
		Config.mainApp.headerfooter = new HeaderFooter();
		Config.mainApp.nFont = new PagedText();
		Config.mainApp.nFont.load(PagedText.styleIndex);
		app.searchLiner = new ByteTextSearch();
		Config.mainApp.alertWindow = new PopupWindow();
		Config.mainApp.headerfooter.loadImages();
		Config.mainApp.numKeypad = new OptionSelector();
		app.textbox = new TextInputField();
		Config.mainApp.numFont = new DigitRenderer(Config.mainApp);
		Config.mainApp.scrollbar = new ScrollBarPainter();
		app.dataReader = new DataFileReader();
		Config.mainApp.playSound = new AzanPlayer();
		Config.mainApp.selectOption = new ListPanel();
		Config.mainApp.loading.advance();
		if (Config.hasPointer) {
			Config.mainApp.pointerManager = new SwipeDetector();
			Config.mainApp.virtualKeypad = new VirtualKeypad();
			Config.keypadIcon = createKeypadIcon();
			configurePointer();
		}
		app.t9show = new BrowseCanvas();
		app.review = new ReviewCanvas();
		app.loadlist = new CatalogLoader();
		Config.mainApp.calendar = new CalendarCanvas(Config.mainApp);
		// startPrayer stops any running prayer thread before starting a new one, so repeated calls
		// replace the thread rather than add another.
		startPrayer();
		Config.mainApp.backlightThread = new BacklightThread();
		Config.mainApp.backlightThread.start();
	}

	public final void startPrayer() {
		if (app.prayPlay != null) app.prayPlay.stopThread();
		app.prayPlay = new PrayerAlarmThread();
		app.prayPlay.start();
	}

	/**
	 * Draws a keypad-like grid icon. For layout 0 it is 24x13 with dx 4 and dy 3: horizontal lines
	 * run at y 0, 3, 6 (only to x 20) and 9, plus the bottom edge at 12. Vertical lines run at x
	 * 0, 4, 8 and 12 (the last two stop at 9), at 20 (with a gap between 6 and 9), and at 23 for
	 * the right edge.
	 */
	private static Image createKeypadIcon() {
		int w = (Config.layoutMode != 2 ? 24 : 36);
		int h = (Config.layoutMode != 2 ? 13 : 17);
		Image shapeImage = Image.createImage(w, h);
		Graphics shapeG = shapeImage.getGraphics();
		shapeG.setColor(VirtualKeypad.keyBorderColor);
		shapeG.fillRect(0, 0, w, h);
		shapeG.setColor(VirtualKeypad.keyBackColor);
		// The inner fill starts at (1,1) and reaches the right and bottom edges, so only the top
		// and left border lines survive; the loops below redraw the bottom and right edges.
		shapeG.fillRect(1, 1, w - 1, h - 1);
		shapeG.setColor(VirtualKeypad.keyBorderColor);
		int x = 0;
		int y = 0;
		int dx = w / 6;
		int dy = h / 4;
		for (int i = 0; i <= 4; i++) {
			if (i == 2) {
				shapeG.drawLine(0, y, dx * 5, y);
			} else if (i == 4) shapeG.drawLine(0, h - 1, w, h - 1);
			else shapeG.drawLine(0, y, w, y);
			y += dy;
		}
		for (int i = 0; i <= 6; i++) {
			if (i == 2 || i == 3) shapeG.drawLine(x, 0, x, 0 + (dy << 2) - dy);
			else if (i == 5) {
				shapeG.drawLine(x, 0, x, 2 * dy);
				shapeG.drawLine(x, 0 + 3 * dy, x, 0 + 4 * dy);
			} else if (i == 6) shapeG.drawLine(x - 1, 0, x - 1, 0 + (dy << 2));
			else shapeG.drawLine(x, 0, x, 0 + (dy << 2));
			x += dx;
		}
		return shapeImage;
	}

	/**
	 * Sets the swipe area to the whole screen, excludes the header and footer bands by their
	 * current heights, and centres a region one third of the screen width wide.
	 */
	private void configurePointer() {
		if (!Config.hasPointer) {
			return;
		}
		app.pointerManager.setArea(Config.screenWidth, Config.screenHeight);
		app.pointerManager.setDragTolerance(4);
		app.pointerManager.setTopMargin(HeaderFooter.headerHeight);
		app.pointerManager.setBottomMargin(HeaderFooter.footerHeight);
		app.pointerManager.setCenterRegion(Config.screenWidth / 3, Config.screenWidth / 3);
		app.pointerManager.computeSwipeThreshold(15, Config.screenHeight);
	}

	/**
	 * The background file name is the cache directory followed by a fixed name, loaded through
	 * charMapper.
	 */
	private void loadBackground() {
		backgroundImage = app.charMapper.loadImage(new StringBuffer().append(Config.cacheDir).append("mth.bgt")
				.toString());
	}

	/**
	 * Colours are read first; the images loaded after them are rebuilt under the new settings.
	 */
	public final void reloadSettings() {
		app.readSettingColor();
		loadBackground();
		Config.keypadIcon = createKeypadIcon();
		app.headerfooter.loadImages();
		app.titrFont.loadFallbackImages();
		app.selectOption.loadImages();
	}

	/**
	 * In landscape, width and height are swapped, so a stored 240x320 screen is filled as 320x240.
	 * bgColor is filled first, then the background image is drawn over it.
	 */
	public final void drawBackground(Graphics g, boolean landscape) {
		int w;
		int h;
		if (landscape) {
			w = Config.screenHeight;
			h = Config.screenWidth;
		} else {
			w = Config.screenWidth;
			h = Config.screenHeight;
		}
		g.setColor(bgColor);
		g.fillRect(0, 0, w, h);
		app.charMapper.drawImage(g, backgroundImage, w, h, 0, 0);
	}
}
