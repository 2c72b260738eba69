/*
 * Shows a searchable, multi-level list of catalog entries loaded through CatalogLoader, with a
 * text box above the list whose typed text filters the current level. The first paint after enter
 * runs loadScreen through BrowseLoader, which lays out the text box and list and loads category 0.
 * All drawing goes to Config.backBuffer, which paint copies to the screen before drawing overlays.
 * Choosing a row opens a deeper category or, for text entries, the review screen; when the canvas
 * was entered from MainCanvas it instead stores a city and its coordinates. Each descent pushes a
 * BrowseState onto a ten-slot stack that goBack pops.
 */
package prilavel.com;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.PersianCalendar;

public final class BrowseCanvas extends Canvas
{

	/**
	 * True until loadScreen finishes; while set, paint starts loading and keyPressed ignores keys.
	 * It is set again before leaving for another screen so that the return reloads.
	 */
	private boolean firstLoad;
	/**
	 * While true, paint draws only the loading spinner.
	 */
	private boolean busy;
	private Canvas previousCanvas;

	private BadeSaba app;
	private CatalogLoader dataSource;

	private ListPanel 			optionList;
	private PopupWindow 		alertWindow;

	private boolean 			showKeypad;
	private VirtualKeypad 		virtualKeypad;
	private OptionSelector 		numKeypad;
	private TextInputField 		textBox;
	private boolean 			inReview;

	/**
	 * Rows shown in the list, one byte array per entry; after filtering it holds only the matching
	 * entries.
	 */
	private byte records[][];
	
	private int selectedIndex;
	private int savedIndex;
	/**
	 * Maps each row of the choice list built by showChoices to an index into its action texts.
	 */
	private byte optionKeys[];
	/**
	 * Set before leaving for the review or time entry screen, so that loadScreen pops the state
	 * pushed before leaving instead of starting over at category 0.
	 */
	private boolean flagGoBackFromAnother;
	/**
	 * Parallel to records, three ints per row: link type (or city number plus one), link id plus
	 * one, and a third value that is positive for text entries and otherwise the negated
	 * sub-category id.
	 */
	private int[][] recordInfo;
	/**
	 * History stack with ten slots; stackPtr is the top index and is -1 when the stack is empty.
	 */
	private BrowseState backHistoryState[];
	private int stackPtr;
	private int currentCategoryId;
	/**
	 * Search text last read from the text box by filterRecords; it is saved and restored with each
	 * history level.
	 */
	private byte inputText[];
	private boolean isReady;

	/**
	 * Takes the list, keypads, text box and alert window from the application object, so these
	 * widgets are the app's instances rather than new ones.
	 */
	public BrowseCanvas()
	{
		this.firstLoad = true;
		this.isReady = false;
		this.records = null;
		this.recordInfo = null;
		this.busy = false;
		this.showKeypad = false;
		this.inReview = false;

		this.setFullScreenMode(true);

		this.app = Config.mainApp;
		this.optionList = app.selectOption;
		this.virtualKeypad = app.virtualKeypad;
		this.numKeypad = app.numKeypad;
		this.textBox = app.textbox;
		this.alertWindow = app.alertWindow;
	}

	/**
	 * Call this before the canvas is shown. It resets history and category and sets firstLoad so
	 * the next paint loads data; previous is where goBack and city selection return.
	 */
	public final void enter(Canvas previous)
	{
		this.previousCanvas = previous;

		this.selectedIndex = 0;
		this.flagGoBackFromAnother = false;

		this.numKeypad.begin(this, (byte) 4, (byte) 2);

		this.currentCategoryId = 0;
		this.firstLoad = true;
		this.busy = false;
		this.showKeypad = false;
		this.stackPtr = -1;
	}

	/**
	 * Drops the data and history and stops the keypad blink, the timeout and the marquee; called
	 * before handing the display back.
	 */
	public final void release()
	{
		this.records = null;
		this.recordInfo = null;
		this.backHistoryState = null;

		this.numKeypad.stopBlink();
		this.optionList.stopMarquee();
		this.numKeypad.stopTimeout();

		this.inputText = null;
		this.dataSource = null;
	}

	/**
	 * Ignored until the first load has laid things out; after that it lays out the text box and
	 * list again for the new size and restores the selected row.
	 */
	protected final void sizeChanged(int newWidth, int newHeight)
	{
		if (this.app.getCurrentDisplay() != this)
		{
			return;
		}

		// only reacts when the new size is the stored size turned by 90 degrees
		if ((newWidth != Config.screenHeight) || (newHeight != Config.screenWidth))
		{
			return;
		}

		if (!this.firstLoad)
		{
			// Kept so the list can reselect the same row after setItems.
			this.selectedIndex = this.optionList.getSelectedIndex();

			this.app.mainMenu.resize(newWidth, newHeight, this, 2);
			// Set while laying out again, so a paint in between shows the spinner instead of a
			// half-built buffer.
			this.busy = true;

			int textBoxWidth = Config.screenWidth - 0 * Config.listPadding;
			this.textBox.setMode((byte) 2);
			this.textBox.setBounds(0, 0, textBoxWidth);
			this.textBox.refresh();

			this.app.loading.advance();

			this.layoutOptions();
			this.optionList.setItems(this.records);
			this.optionList.selectIndex(this.selectedIndex);

			this.refreshScreen();

			this.showKeypad = false;

			this.numKeypad.startBlink();
			this.busy = false;
			this.repaint();
		}
	}

	/**
	 * Draws in layers: the back buffer first, then the scrolling current row, the choice list in
	 * review mode, a one-shot text cursor, the pressed key and the on-screen keypad.
	 */
	protected final void paint(Graphics g)
	{
		if (this.busy)
		{
			this.app.loading.drawSpinner(g);
			return;
		}

		if (this.firstLoad)
		{
			this.busy = true;
			this.app.loading.reset(this, 3);

			// Loading runs here through loadScreen, which clears busy and firstLoad when it is
			// done.
			BrowseLoader bLoader = new BrowseLoader(this);
			Thread bThread = new Thread(bLoader);
			bThread.run();
			return;
		}

		g.drawImage(Config.backBuffer, 0, 0, 0);

		if (this.optionList.isMarqueeRunning())
			this.optionList.paintCurrentRow(g);

		if (this.inReview)
			this.optionList.paint(g);

		if (this.numKeypad.isVisible())
		{
			this.textBox.paintCursor(g);
			// Visibility is cleared after one paint, so each keyRepeated shows the cursor for only
			// the next paint.
			this.numKeypad.setVisible(false);
		}

		if (this.numKeypad.isPressed())
			this.numKeypad.paint(g);

		if (this.showKeypad)
			this.app.virtualKeypad.paint(g);

	}

	/**
	 * Keys are dropped until loading finishes. In review mode only list movement, confirm and
	 * cancel apply; otherwise codes not listed go to the numeric keypad for text entry.
	 */
	protected final void keyPressed(int keyCode)
	{
		if (this.firstLoad)
		{
			return;
		}

		if (this.inReview)
		{
			switch (keyCode)
			{
				case -2:

					this.optionList.moveDown();
					this.repaint();
					break;

				case -1:

					this.optionList.moveUp();
					this.repaint();
					break;

				case -6:
				case -5:
				case -21:

					this.optionList.getSelectedIndex();
					this.optionList.stopMarquee();
					this.inReview = false;
					break;

				// Cancel leaves review mode and rebuilds the browse list, restoring the selected
				// row and the first visible row that saveSelection kept.
				case -7:
				case -11:
				case -22:

					this.inReview = false;
					this.optionList.stopMarquee();
					this.layoutOptions();
					this.optionList.setItems(this.records);
					this.optionList.setSelectedIndex(this.selectedIndex);
					this.optionList.setFirstIndex(this.savedIndex);
					this.optionList.updateCursorRow();
					this.refreshScreen();
					this.repaint();
					break;

			}

			return;
		}

		switch (keyCode)
		{

			case -2:
				this.optionList.moveDown();
				this.drawSelection();
				this.repaint();
				break;

			case -1:
				this.optionList.moveUp();
				this.drawSelection();
				this.repaint();
				break;

			// -8 and '*' both delete one character from the search text.
			case -8:
			case 42:
				// '*'
				this.clearInput();
				this.repaint();
				break;

			case -6:
			case -5:
			case -21:
				this.activateSelection();
				break;

			case -7:
			case -11:
			case -22:
				this.goBack();
				break;

			default:
				this.numKeypad.handleKey(keyCode);

		}
	}

	/**
	 * Only codes -1 to -4 and -8 repeat; -3 and -4 reach keyPressed's default case and go to the
	 * numeric keypad.
	 */
	protected final void keyRepeated(int keyCode)
	{

		this.numKeypad.setVisible(true);
		this.numKeypad.stopBlink();

		switch (keyCode)
		{
			case -1:
			case -2:
			case -3:
			case -4:
			case -8:
				this.keyPressed(keyCode);
				break;
		}
	}

	/**
	 * The cursor blink resumes after each release outside review mode.
	 */
	protected final void keyReleased(int keyCode)
	{
		if (this.inReview)
			return;

		this.numKeypad.startBlink();
	}

	/**
	 * Records the down point for gesture detection; a touch inside the text box toggles the
	 * on-screen keypad.
	 */
	protected final void pointerPressed(int x, int y)
	{
		this.app.pointerManager.setDownPoint(x, y);

		if (this.textBox.isPointInside(x, y))
		{
			this.optionList.stopMarquee();
			this.showKeypad = !this.showKeypad;
			this.virtualKeypad.show((byte) 2, this, false);
			this.repaint();
		}

	}

	/**
	 * Swipes are ignored on release.
	 */
	protected final void pointerReleased(int x, int y)
	{
		if (this.app.pointerManager.isSwiped())
			return;

		this.app.pointerManager.setCurrentPoint(x, y);

		int s;
		// A keypad hit other than 300 is handled as a key; 300, or any touch while the keypad is
		// hidden, falls through to gesture handling.
		if (this.showKeypad && (s = this.virtualKeypad.keyAt(x, y)) != 300)
		{

			switch (s)
			{
				case -10:
				case 310:
				case 312:
					break;

				case 314:
					this.clearInput();
					this.repaint();
					break;

				case 311:
					this.textBox.moveBackward();
					break;

				case 313:
					textBox.moveForward();
					break;

				case 301:
				case 302:
					break;

				// Any other keypad value is inserted as a character.
				default:
					this.handleTextKey(s, true);
			}

			return;
		}
		else
		{

			switch (this.app.pointerManager.detectGesture())
			{

				// For gesture 20 on a row, tapping the selected row confirms it and tapping
				// another row only redraws.
				case 20:
					if (this.inReview)
					{
						int selIndex = this.optionList.getSelectedIndex();
						int s2;
						if ((s2 = this.optionList.indexAt(x, y)) != -1)
						{
							if (s2 == selIndex)
							{
								this.keyPressed(-5);
							}
							else
							{
								this.repaint();
							}
						}

						return;
					}
					int selIndex = this.optionList.getSelectedIndex();
					int s2;
					if ((s2 = this.optionList.indexAt(x, y)) != -1)
					{
						if (s2 == selIndex)
						{
							this.saveSelection();
							this.activateSelection();
						}
						else
						{
							this.drawSelection();
							this.repaint();
						}
					}

					break;

				// Gestures 33, 31 and 32 replay key codes -7, -6 and -5.
				case 33:
					this.keyPressed(-7);
					break;

				case 31:
					this.keyPressed(-6);
					break;

				case 32:
					this.keyPressed(-5);
					break;
			}
			return;
		}
	}

	protected final void pointerDragged(int x, int y)
	{
		this.app.pointerManager.setPointerPoint(x, y);

		// Drag gestures 23, 22, 21 and 24 replay key codes -2, -4, -1 and -3.
		switch (this.app.pointerManager.detectGesture())
		{
			case 23:
				this.keyPressed(-2);
				break;

			case 22:
				this.keyPressed(-4);
				break;

			case 21:
				this.keyPressed(-1);
				break;

			case 24:
				this.keyPressed(-3);
				break;
		}
	}

	/**
	 * Clears the back buffer to the screen color, redraws list, header and text box onto it, then
	 * asks for a paint.
	 */
	private void refreshScreen()
	{
		Graphics gBuffer = Config.backBuffer.getGraphics();

		gBuffer.setColor(PersianCalendar.screenColor);
		gBuffer.fillRect(0, 0, Config.screenWidth, Config.screenHeight);

		this.drawSelection();
		this.drawHeader();
		this.drawTextBox();

		this.repaint();
		this.numKeypad.startBlink();
	}

	private void drawTextBox()
	{
		this.textBox.paint(Config.backBuffer.getGraphics());
	}

	private void drawHeader()
	{
		Graphics hGraphics = Config.backBuffer.getGraphics();

		this.app.headerfooter.drawTitleParts(hGraphics, (byte) 5,
				(byte) 0, (byte) 0x03);
	}

	/**
	 * Clears the list's bounds before painting it so rows from the previous state don't show
	 * through.
	 */
	private void drawSelection()
	{
		Graphics optionBar = Config.backBuffer.getGraphics();
		
		int selRow[] = this.optionList.getBounds();
		
		optionBar.setColor(PersianCalendar.screenColor);
		optionBar.fillRect(selRow[0], selRow[1], selRow[2], selRow[3]);
		
		this.optionList.paint(optionBar);
	}

	/**
	 * Places the list one pixel below the text box and sizes it to the space left above the
	 * footer. With a 320 pixel screen, a 30 pixel text box and a 20 pixel footer, it starts at y
	 * 31 and is 269 high.
	 */
	private void layoutOptions()
	{
		short startX = 0;
		short startY = (short) (this.textBox.getHeight() + 1);
		short listWidth = (short) Config.screenWidth;
		short listHeight = (short) (Config.screenHeight - 
			(this.textBox.getHeight() + 1 + HeaderFooter.footerHeight));
		
		this.optionList.setOuterColor(ListPanel.backgroundColor);
		this.optionList.setInnerColor(ListPanel.highlightColor);
		this.optionList.setBounds(this, startX, startY, listWidth, listHeight, true, false);
	}

	/**
	 * Fetches the category's rows and their info from dataSource, then applies the current search
	 * text again; loadScreen must have set dataSource first.
	 */
	private void loadCategory(int categoryId)
	{
		this.records = null;
		this.recordInfo = null;

		this.records = this.dataSource.getFileAtPosition(categoryId);
		this.recordInfo = this.dataSource.getIndex();

		this.filterRecords();
	}

	/**
	 * Keeps, in order, the rows that match the text box contents, along with their info rows;
	 * empty text leaves records as they are. It filters the current records, so it can only narrow
	 * them.
	 */
	private void filterRecords()
	{
		this.inputText = this.textBox.getTextBytes();

		if (this.inputText == null || this.inputText.length <= 0)
		{
			this.optionList.setItems(this.records);
			return;
		}

		int matchCount = 0;
	
		boolean matchFlags[] = new boolean[this.records.length];
		int matchIdx;
		
		byte pattern[];
		
		pattern = new byte[this.inputText.length];
		
		System.arraycopy(inputText, 0, pattern, 0, pattern.length);
		
		this.app.searchLiner.setPattern(pattern);
		
		// The first pass marks matches and counts them so the result arrays can be sized exactly.
		for (matchIdx = 0; matchIdx < this.records.length; matchIdx++)
		{
			this.app.searchLiner.setText(this.records[matchIdx], 0, this.records[matchIdx].length);
			this.app.searchLiner.resetSearch();
			
			int result[] = this.app.searchLiner.find();

			if (result[0] != -1) // matches
			{
				matchFlags[matchIdx] = true;
				matchCount++;
			}
			else
			{
				matchFlags[matchIdx] = false;
			}
		}
		
		byte filtered[][] = new byte[matchCount][];
		int filteredInfo[][] = new int[matchCount][3];
		
		int filterIdx = 0;
		
		// The second pass copies matches in order. With five rows and matches at 1 and 3, filtered
		// holds rows 1 and 3 at positions 0 and 1.
		for (matchIdx = 0; matchIdx < this.records.length; matchIdx++)
		{
			if (matchFlags[matchIdx])
			{
				filtered[filterIdx] = this.records[matchIdx];

				System.arraycopy(this.recordInfo[matchIdx], 
						0,
						filteredInfo[filterIdx],
						0,
						this.recordInfo[matchIdx].length);

				filterIdx++;
			}
			
		}

		// keep only the matching entries
		this.records = null;
		this.recordInfo = null;
		
		this.records = filtered;
		this.recordInfo = filteredInfo;

		this.optionList.reset();
		this.optionList.setItems(this.records);
	}

	/**
	 * Builds the review choice list for the saved row: one action, or two when that row's third
	 * info value is positive. optionKeys then holds 1 and 0, or just 0, choosing which action text
	 * goes in each row.
	 */
	private void showChoices()
	{
		byte actionTexts[][] = new byte[2][];

		actionTexts[0] = new byte[] 
	    { 
			0x08, 0x42, 0x06, 0x2F, 0x1B
	    };

		actionTexts[1] = new byte[] 
	    { 
			0x00, 0x4C, 0x01, 0x12, 0x71, (byte) 0xDF, 0x02, 0x71, (byte) 0xDF, 0x12, 0x72,
			0x0D, 0x0F, 0x29, 0x15, 0x19, 0x06, 0x3A, 0x24
	    };

		int type = 1;

		if (this.recordInfo[this.selectedIndex][2] > 0)
		{
			++type;
			
			this.optionKeys = new byte[2];
			this.optionKeys[0] = 1;
		}
		else
		{
			this.optionKeys = new byte[1];
		}

		this.optionKeys[type - 1] = 0;

		byte selections[][] = new byte[type][];

		int index;
		for (index = 0; index < type; ++index)
			selections[index] = actionTexts[this.optionKeys[index]];

		this.optionList.setOuterColor(ListPanel.backgroundColor);
		this.optionList.setInnerColor(ListPanel.highlightColor);
		this.optionList.setBoundsWithColumns(this, selections.length, false, true, false);
		this.optionList.setItems(selections);
		this.optionList.reset();
	}

	/**
	 * Pops one history level, or leaves the screen when the stack is empty; does nothing in review
	 * mode.
	 */
	private void goBack()
	{
		if (this.inReview)
		{
			return;
		}

		this.textBox.clearText();
		this.numKeypad.stopBlink();
		this.numKeypad.stopTimeout();
		this.optionList.stopMarquee();

		if (this.stackPtr >= 0) // sub category mode
		{
			// restore sets currentCategoryId and inputText; the text goes back into the box before
			// loadCategory so that filtering uses it.
			this.backHistoryState[this.stackPtr].restore();
			this.textBox.setText(this.inputText);
			this.loadCategory(this.currentCategoryId);
			// The row is selected after loadCategory, because loadCategory replaces the list
			// items.
			this.optionList.selectIndex(this.backHistoryState[this.stackPtr].getSavedSelection());
			this.stackPtr--;
			this.refreshScreen();
			this.repaint();
		}
		else
		{
			this.release();
			this.app.setCurrent(this.previousCanvas);
		}
	}

	/**
	 * Stores the selected and first visible rows so that leaving review mode can restore the list
	 * position.
	 */
	private void saveSelection()
	{
		this.selectedIndex = this.optionList.getSelectedIndex();
		this.savedIndex = this.optionList.getFirstIndex();
	}

	/**
	 * Does nothing when there are no rows. From MainCanvas the choice picks a city. Otherwise the
	 * current level is pushed; a positive third info value then opens the review screen, and any
	 * other value opens the sub-category it negates, so -4 loads category 4.
	 */
	private void activateSelection()
	{
		if (this.records == null || this.records.length <= 0)
		{
			return;
		}

		if ((this.previousCanvas instanceof MainCanvas))
		{
			// if browse canvas is opened from main canvas
			this.onCitySelect();
			return;
		}
		

		this.numKeypad.stopBlink();
		this.numKeypad.stopTimeout();
		this.optionList.stopMarquee();

		int index = this.optionList.getSelectedIndex();
		int linkType = this.recordInfo[index][0];
		int linkId = this.recordInfo[index][1] - 1;

		this.stackPtr++;
		this.backHistoryState[this.stackPtr] = new BrowseState(this);
		this.backHistoryState[this.stackPtr].save();

		// firstLoad and flagGoBackFromAnother make the return from review reload and pop the level
		// just pushed.
		if (this.recordInfo[index][2] > 0) // contains TEXT
		{
			// text selected mode
			this.flagGoBackFromAnother = true;
			this.firstLoad = true;
			this.app.review.open(linkType, linkId, linkType, this);
			this.app.review.setData(this.optionList.getItem(this.optionList.getSelectedIndex()));
			this.app.setCurrent(this.app.review);
			return;
		}
		
		// The search text is cleared so the sub-category shows all its rows.
		this.textBox.setText((byte[]) null);

		this.optionList.reset();
		this.currentCategoryId = -this.recordInfo[index][2];
		this.loadCategory(this.currentCategoryId);
		this.refreshScreen();

		this.numKeypad.startBlink();
		this.repaint();
	}

	/**
	 * Entry value 321 pushes the current level and opens the time entry screen. Any other value
	 * stores the city name, its number and its coordinates in Config, starts prayer handling and
	 * returns to MainCanvas.
	 */
	private void onCitySelect()
	{
		if (this.records != null && this.records.length > 0)
		{
			// if browse canvas is opened from main canvas
			if ((this.previousCanvas instanceof MainCanvas))
			{
				int index = this.optionList.getSelectedIndex();

				if (this.recordInfo[index][0] != 321) // a city entry: store it and return
				{
					// cityIndex first holds the list row, then the zero-based city number. Info
					// value 7 gives city 6, read from bytes 24 to 27 of the file.
					Config.cityIndex = (short) this.optionList.getSelectedIndex();
					Config.cityName = this.optionList.getItem(Config.cityIndex);
					Config.cityIndex = (short) (this.recordInfo[Config.cityIndex][0] - 1);
					System.out.println(new StringBuffer(" Constants.CURR_CITY ").append(Config.cityIndex).toString());

					try
					{
						// four bytes per city: whole and fractional parts of two coordinates
						byte[] coords = new byte[4];
						InputStream in;

						// If the resource is missing, the default coordinates keep their old
						// values; read errors are only printed.
						if ((in = this.getClass().getResourceAsStream("/mth.da/mth.cal/mth.ll")) != null)
						{
							in.skip(coords.length * Config.cityIndex);
							in.read(coords);
							in.close();

							String firstWhole = new StringBuffer().append(coords[0]).append(".").toString();
							String first;

							// A fraction byte below ten is written after a "0": 35 with 5 gives
							// "35.05", 35 with 50 gives "35.50".
							if (coords[1] < 10)
							{
								first = new StringBuffer().append(firstWhole).append("0").append(coords[1]).toString();
							}
							else
							{
								first = new StringBuffer().append(firstWhole).append(coords[1]).toString();
							}

							String secondWhole = new StringBuffer().append(coords[2]).append(".").toString();
							String second;

							if (coords[3] < 10)
							{
								second = new StringBuffer().append(secondWhole).append("0").append(coords[3]).toString();
							}
							else
							{
								second = new StringBuffer().append(secondWhole).append(coords[3]).toString();
							}

							// The first pair becomes the latitude and the second the longitude.
							Config.defaultLongitude = Double.parseDouble(second);
							Config.defaultLatitude = Double.parseDouble(first);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					Config.mainApp.mainMenu.startPrayer();
					this.release();
					this.app.setCurrent(this.previousCanvas);
					return;
				}

				this.optionList.stopMarquee();
				this.numKeypad.stopBlink();
				this.numKeypad.stopTimeout();

				this.flagGoBackFromAnother = true;
				this.firstLoad = true;

				this.stackPtr++;
				this.backHistoryState[this.stackPtr] = new BrowseState(this);
				this.backHistoryState[this.stackPtr].save();

				TimeEntryCanvas t = new TimeEntryCanvas(this);
				this.app.setCurrent(t);
			}
			else if (!this.inReview && !this.numKeypad.isPressed())
			{
				this.inReview = true;
				this.showKeypad = false;

				this.numKeypad.stopBlink();
				this.optionList.stopMarquee();

				this.saveSelection();

				this.showChoices();

				this.drawHeader();
				this.repaint();
			}
			
		}
		
	}

	/**
	 * Reloads the full category before filtering again, because filterRecords only narrows the
	 * current rows and the shorter text can match rows it dropped. Nothing happens when there was
	 * no character to delete.
	 */
	private void clearInput()
	{
		if (!this.textBox.deleteChar())
		{
			return;
		}

		this.drawTextBox();
		this.loadCategory(this.currentCategoryId);

		this.refreshScreen();
	}

	/**
	 * A character rejected by insertChar changes nothing; otherwise the current rows are filtered
	 * again with the longer text. touch is true when the call comes from the on-screen keypad in
	 * pointerReleased.
	 */
	public final void handleTextKey(int key, boolean touch)
	{
		if (!this.textBox.insertChar(key, touch))
		{
			return;
		}

		this.drawTextBox();
		this.filterRecords();
		this.refreshScreen();
	}

	/**
	 * Runs from BrowseLoader on the first paint after enter, or after returning from another
	 * screen. A fresh entry loads the catalog counts for Config.catalogSection and shows category
	 * 0; a return instead pops the level pushed before leaving. Both paths clear busy and
	 * firstLoad at the end.
	 */
	static void loadScreen(BrowseCanvas b)
	{
		b.app.loading.advance();
		b.showKeypad = false;

		final int textBoxWidth = Config.screenWidth;

		b.textBox.setMode((byte) 2);
		b.textBox.initialize(b, 0, 0, textBoxWidth, true, Config.showFooter);
		b.textBox.setText(b.inputText);

		if (!b.flagGoBackFromAnother)
		{
			
			b.dataSource = b.app.loadlist;
			b.backHistoryState = new BrowseState[0x0A];

			b.app.loading.advance();
			b.currentCategoryId = 0;
			b.stackPtr = -1;
			
			// For example, section 3 gives the path /mth.da/mth.cat/3/info.
			StringBuffer filePath = new StringBuffer("/mth.da/mth.cat/");
			filePath.append(Config.catalogSection).append("/");
			filePath.append("info");
			
			b.dataSource.loadCounts(filePath.toString());

			b.layoutOptions();
			b.optionList.reset();
			b.loadCategory(b.currentCategoryId);

			if (b.previousCanvas instanceof MainCanvas)
			{
				// the row of the stored city (info0 = city index + 1, or 321 when entered by hand)
				int row = 0;
				// The last matching row wins; if none matches, row 0 stays selected.
				for (int r = 0; r < b.recordInfo.length; r++)
					if (b.recordInfo[r][0] == (Config.cityIndex == 321 ? 321 : Config.cityIndex + 1))
						row = r;
				b.optionList.selectIndex(row);
			}

			b.refreshScreen();
		}
		else
		{
			b.flagGoBackFromAnother = false;
			b.layoutOptions();
			b.optionList.reset();
			b.goBack();
		}

		b.numKeypad.startBlink();
		b.busy = false;
		b.firstLoad = false;
		b.repaint();
	}

	/**
	 * These static accessors let BrowseState reach private fields; the setters return the value
	 * they store.
	 */
	static int getCurrentCategoryId(BrowseCanvas b)
	{
		return b.currentCategoryId;
	}

	static ListPanel getOptionList(BrowseCanvas b)
	{
		return b.optionList;
	}

	static byte[] getInputText(BrowseCanvas b)
	{
		return b.inputText;
	}

	static int setCurrentCategoryId(BrowseCanvas b, int categoryId)
	{
		b.currentCategoryId = categoryId;
		return categoryId;
	}

	static byte[] setInputText(BrowseCanvas b, byte[] text)
	{
		b.inputText = text;
		return text;
	}
	
}
