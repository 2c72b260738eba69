/*
 * Converts dates between the Persian and Gregorian calendars on one screen: two radio marks pick
 * the direction, and a panel holds a three-field date input and a result row. The first paint runs
 * initScreen through InitTask to lay out fields and draw the shared back buffer. Later paints copy
 * that buffer, draw the radio rows, rebuild the panel image in drawPanel and place it at scrollY.
 * Pointer gestures and keypad taps are turned into key codes for keyPressed. keyPressed edits and
 * clamps fields, converts, or starts AnimThread, whose busy flag freezes panel redraws and input.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CalendarConverter;

public final class CalendarCanvas2 extends Canvas
{
	private BadeSaba app;
	
	/**
	 * Set by fillDate from today's date in the active calendar and copied into the three fields.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Written by convertDate and cleared by a calendar toggle, so a result from the other
	 * direction is not shown after switching.
	 */
	private int resultYear;
	private int resultMonth;
	private int resultDay;
	
	/**
	 * Lower bounds for the year field, also used as the year put into an empty year field.
	 */
	private int minPersianYear;
	private int minGregorianYear;
	
	/**
	 * Offset inside the panel image where the first label is drawn; initScreen fixes it at 10.
	 */
	private int gridTop;
	/**
	 * True converts Persian to Gregorian; it also decides which radio mark is filled and which
	 * label sits above the input row.
	 */
	private boolean isPersian;
	/**
	 * Set by AnimThread for the length of a slide: paint stops rebuilding the panel and keyPressed
	 * ignores input.
	 */
	private boolean busy;
	/**
	 * Startup flags: initPending holds until initScreen has run, and loading covers its run,
	 * during which paint only draws the spinner.
	 */
	private boolean loading;
	private boolean initPending;
	private InputForm fieldSet;
	
	/**
	 * Top-left of the keypad icon hit area, assigned in initScreen only when a pointer exists,
	 * otherwise left at 0.
	 */
	private short softX;
	private short softY;
	private VirtualKeypad keypad;
	private boolean showKeypad;
	
	
	/**
	 * Vertical position of the panel image on screen; AnimThread moves it and paint reads it.
	 */
	private int scrollY;
	
	private Canvas previousScreen;
	/**
	 * calFont is the app's shared font, so its lineHeight is saved here before initScreen
	 * overrides it, and restored on the -7 key.
	 */
	private int savedLineHeight;
	
    private ImageFont calFont;
    
    /**
     * buffer is the panel image rebuilt by each drawPanel; bufferBg is its background, made once
     * and copied in first.
     */
    private Image buffer;
    private Image bufferBg;
    /**
     * Grid unit taken from the input font in initScreen; the panel image is seven cells wide.
     */
    private int cellWidth;
    private int cellHeight;
    
    private int topMargin;
    private int lineGap;
    private int leftMargin;

	/**
	 * Only references and defaults are set here; layout needs font metrics and is deferred to the
	 * first paint.
	 */
	public CalendarCanvas2(BadeSaba app, Canvas caller)
	{
        initPending = true;
        loading = false;
        
        lineGap = 10;
        leftMargin = 10;
        
        busy = false;
        isPersian = true;
        
        minPersianYear = 1300;
        minGregorianYear = 1900;
        
        setFullScreenMode(true);
        this.app = app;
        
        fieldSet = new InputForm();
        fieldSet.setCanvas(this);
        
        previousScreen = caller;
        calFont = this.app.titrFont;
        keypad = this.app.virtualKeypad;
        
	}

	protected final void paint(Graphics g)
	{
		if(loading){
			app.loading.drawSpinner(g);
			return;
		}
			
		// run() is called directly, so initScreen runs on this thread before paint returns; it
		// clears both flags and requests the repaint that draws the real screen.
		if(initPending){
			loading = true;
			app.loading.reset(this, 4);
			Runnable initRun = new InitTask(this);
			(new Thread(initRun)).run();
			return;
		}
		g.drawImage(Config.backBuffer, 0, 0, 0);
		
		// Radio marks start at topMargin, 9 pixels lower in layoutMode 2, where initScreen sets
		// lineHeight to 32 instead of 20.
		int checkX = topMargin;
        if(Config.layoutMode == 2)
        	checkX += 9;
        
        // The first row's mark is filled when Persian is active and the second row's when
        // Gregorian, so one mark is filled at a time.
        drawCheckbox(g, Config.screenWidth-25, checkX, isPersian);
        byte data[] = {0x44, 0x16, 0x42, 0x1f, (byte)0xdf, 0x02, 0x71, (byte)0xdf, 0x15, 0x21, 0x6e, 0x01, 0x0a, 0x1e};
        calFont.clearLineBounds();
        calFont.setFontStyle(Config.screenWidth-20);
        calFont.setMaxLines(1);
        calFont.setText(data);
        calFont.setGraphics(g);
        calFont.layoutText();
        ImageFont.setFontMetric(-20, topMargin - 15);
        calFont.drawText();
        drawCheckbox(g, Config.screenWidth-25, checkX + calFont.lineHeight - 2, !isPersian);
        // data2 holds the byte groups of data in swapped order.
        byte data2[] = {0x15, 0x21, 0x6e, 0x01, 0x0a, 0x1e, (byte)0xdf, 0x02, 0x71, (byte)0xdf, 0x44, 0x16, 0x42, 0x1f};
        calFont.setText(data2);
        calFont.layoutText();
        ImageFont.setFontMetric(-20, topMargin + calFont.lineHeight - 15);
        calFont.drawText();
        
		// During a slide the buffer keeps the image AnimThread rebuilt while the panel was off
		// screen.
		if(!busy)
			drawPanel();
        // Panel is centred horizontally; e.g. a 175-pixel buffer on a 240-pixel screen lands at x
        // 32.
        g.drawImage(buffer, (Config.screenWidth - buffer.getWidth())/2, scrollY, 0);
        
        if(Config.hasPointer)
        {	
        	g.drawImage(Config.keypadIcon, (Config.screenWidth - Config.keypadIcon.getWidth()) / 2, Config.screenHeight - HeaderFooter.footerHeight + (HeaderFooter.footerHeight - Config.keypadIcon.getHeight()) / 2, 0);
        }
        if(Config.hasPointer && showKeypad)
        	app.virtualKeypad.paint(g);
		
	}
	
    private void fillDate()
    {
    	// Both branches replace this literal; the byte argument picks the calendar, 1 when Persian
    	// and 0 otherwise.
    	int dt[] = {1388, 12, 16};
    	if(isPersian)
    	{
    		dt = app.calendar.getTodayDate((byte)1);
    	}else{
        	dt = app.calendar.getTodayDate((byte)0);
    	}
    	
        year = dt[0];
        month = dt[1];
        day = dt[2];
        
        // Month and day are zero-padded, e.g. 3 becomes "03".
        String s = Integer.toString(month);
        if(s.length() == 1)
        	s = (new StringBuffer("0")).append(s).toString();
        
        String s1 = Integer.toString(day);
        if(s1.length() == 1)
        	s1 = (new StringBuffer("0")).append(s1).toString();
        
        // Field indices 0, 1 and 2 hold year, month and day; keyPressed and convertDate read them
        // in that order.
        fieldSet.setValue(Integer.toString(year), 0);
        fieldSet.setValue(s, 1);
        fieldSet.setValue(s1, 2);
        System.out.println((new StringBuffer(" Year : ")).append(year).append(" month : ").append(s).toString());
    }
    
    private static void drawCheckbox(Graphics g, int x, int y,boolean check)
    {
    	g.setColor(0x00000000);
    	g.setStrokeStyle(Graphics.SOLID);
    	// A 9-pixel circle outline; when checked, a 6-pixel dot inset by 2 fills its middle.
    	g.drawArc(x, y, 9, 9, 0, 360);
    	if(check)
	    	g.fillArc(x+2, y+2, 6, 6, 0, 360);
    	
    }
	
	
    private void drawPanel()
    {
    	try{
    	
        // Created at first use and then reused. The height covers label, input row, label and
        // result row; e.g. gridTop 10, lineHeight 20, lineGap 10 and cellHeight 20 give
        // 10+40+30+50 = 130.
        if(buffer == null)
        {
	        buffer = Image.createImage( cellWidth * 7, gridTop + 2*calFont.lineHeight+ 3*lineGap +  2* (cellHeight+5));
        }
        // Must come after buffer creation, since the background copy below reads buffer's width.
        if(bufferBg == null)
        {
	        bufferBg = Image.createImage( cellWidth * 7, gridTop + + 2*calFont.lineHeight+ 3*lineGap +  2* (cellHeight+5));

	        Image bImage = bufferBg;
	        Graphics bgGraphics = bImage.getGraphics();
	        // Copies the slice of screen background under the panel, so the corners outside the
	        // rounded rectangle show the screen behind; being made once, it reflects scrollY at
	        // the first call.
	        bgGraphics.drawImage(Config.backBuffer, -((Config.screenWidth-buffer.getWidth())/2), -scrollY, 0);
	        final int w = bImage.getWidth();
	        final int h = bImage.getHeight();
	        
	        bgGraphics.setColor(ListPanel.backgroundColor);
	        bgGraphics.fillRoundRect(0, 0, w, h, 5, 5);
	        bgGraphics.setColor(ListPanel.highlightColor);
	        bgGraphics.drawRoundRect(1, 1, w-2, h-2, 5, 5);
	        
        }
    	
        Image img = buffer;
        Graphics g = img.getGraphics();
        

        // Every rebuild starts from the stored background, then the input fields are drawn over
        // it.
        g.drawImage(bufferBg, 0, 0, 0);
        fieldSet.paint(g);
    	byte[][] labels =  { {0x44, 0x16, 0x42, 0x1f }, {0x15, 0x21, 0x6e , 0x01, 0x0a, 0x1e}} ;


        int startlabel =0;
        int endlabel  = 1;
        // When Persian, labels[0] goes above the input row and labels[1] above the result row;
        // Gregorian swaps them.
        if(isPersian)
        {
            startlabel =0;
            endlabel  = 1;
        }
        else
        {
            startlabel =1;
            endlabel  = 0;
        }
        
	    calFont.setFontStyle(buffer.getWidth());
	    calFont.setMaxLines(1);
	    calFont.setText(labels[startlabel]);
	    calFont.setGraphics(g);
	    calFont.layoutText();
	    ImageFont.setFontMetric(-10, gridTop);
	    calFont.drawText();
        
	    calFont.setFontStyle(buffer.getWidth());
	    calFont.setText(labels[endlabel]);
	    calFont.layoutText();
	    // The second label sits below the input row: one label line, 10 pixels and the field
	    // height of cellHeight plus 5.
	    ImageFont.setFontMetric(-10, gridTop + calFont.lineHeight + 10 + cellHeight + 5);
	    calFont.drawText();
	    
	    g.setColor(T9InputField.backColor);
	    g.setStrokeStyle(Graphics.SOLID);

        g.setColor(0x00000000);
        // Slashes sit in the half-cell gaps between the year, month and day columns, first on the
        // input row, then on the result row; e.g. cellWidth 25 and leftMargin 25 put them at x 78
        // and 115.
        g.drawString("/", (leftMargin + 2*cellWidth + 3) , gridTop + calFont.lineHeight + lineGap + 5, 0);
        g.drawString("/", (leftMargin + cellWidth/2 + 3*cellWidth +3) , gridTop + calFont.lineHeight + lineGap + 5, 0);
        g.drawString("/", (leftMargin + 2*cellWidth + 3) , gridTop + 2*calFont.lineHeight + 3* lineGap + cellHeight, 0);
        g.drawString("/", (leftMargin + cellWidth/2 + 3*cellWidth+3) , gridTop + 2*calFont.lineHeight + 3* lineGap + cellHeight, 0);

        // Baseline of the result row: underlines sit on it, and result digits are drawn one
        // cellHeight above it.
        int dy = gridTop + 2*calFont.lineHeight + 3* lineGap + 2* cellHeight -5 ;
        // resultYear 0 means there is no result yet. In that case, placeholder underlines are drawn
        // under the day, month and year positions.
        if(resultYear == 0)
        {
        	g.drawLine(leftMargin, dy, leftMargin + 2*cellWidth, dy);
        	g.drawLine(leftMargin + 2*cellWidth + cellWidth/2 -2 , dy, leftMargin + 3*cellWidth + cellWidth/2 -2, dy);
        	g.drawLine(leftMargin + 4*cellWidth -2, dy, leftMargin + 5*cellWidth -2, dy);
        	
        }
        else
        {
        	// Padded to two digits and drawn at the same x columns as the year, month and day
        	// fields.
        	String monthText = Integer.toString(resultMonth);
        	String dayText = Integer.toString(resultDay);
        	
        	if(monthText.length() == 1)
        		monthText = new StringBuffer("0").append(monthText).toString();
        	
        	if(dayText.length() == 1)
        		dayText = new StringBuffer("0").append(dayText).toString();
        	
        	String yearText = Integer.toString(resultYear);
            app.numFont.drawText(g, yearText, leftMargin + 3, dy - cellHeight, (byte)1, (byte)0);
            app.numFont.drawText(g, monthText, leftMargin + 2*cellWidth + cellWidth/2 + 3, dy - cellHeight, (byte)1, (byte)0);
            app.numFont.drawText(g, dayText, leftMargin +4*cellWidth + 3, dy - cellHeight, (byte)1, (byte)0);
        	     	
        }
        
        	
    }
    	catch(Exception e)
    	{
    		// Any exception while drawing is printed, and the panel keeps whatever was drawn
    		// before it.
    		e.printStackTrace();
    	}

    }

	protected final void keyPressed(int keyCode)
	{
		// Keys are dropped during a slide or startup, so fields cannot change while the panel is
		// off screen or not laid out.
		if(busy || loading)
			return;
		
		switch (keyCode) {
	    // -1 and -2 switch the calendar direction; the panel slides out, is refilled with today's
	    // date in the new calendar and slides back.
	    case -1:
	    case -2:
	        isPersian = !isPersian;
	        // Clearing resultYear hides the previous result. AnimThread restarts the blink that is
	        // stopped here.
	        resultYear = 0;
    	
    		AnimThread animTHread = new AnimThread(this);
    		fieldSet.stopBlink();
    		animTHread.start();
	        break;
	    // -6 converts; -5 also converts unless a pointer exists, in which case it toggles the
	    // on-screen keypad.
	    case -6:
	    		convertDate();
	    	break;
	    case -5:
	    	if(Config.hasPointer)
	    	{
		    	showKeypad = !showKeypad;
		    	repaint();
	    	}else{
	    		convertDate();
	    	}
	    	break;
	    
	    // -7 leaves the screen, first restoring the shared font's line height.
	    case -7:
	    	calFont.lineHeight = savedLineHeight;
	    	app.setCurrent(previousScreen);
	    	break;
	    	
	    default:
	    	// Other codes go to the input form; -4 and -3 also fill blank fields with defaults.
	    	fieldSet.handleKey(keyCode);

	        if(keyCode == -4 || keyCode == -3){
	        	fillEmptyFields();
	        }
	        
	        // Only the field focused after the key is checked, and only once enough digits are
	        // present.
	        if(fieldSet.getCurrentIndex() == 0)
	        {
	            // Once four year digits are entered, values below the bound are raised. Persian
	            // uses minPersianYear (1300) and Gregorian uses minGregorianYear (1900), e.g.
	            // Persian "1250" becomes "1300".
	            if(fieldSet.getValue(0).length() > 3)
	            {
	            	int minYear;
	            	if(isPersian)
	            		minYear = this.minPersianYear;
	            	else
	            		minYear = this.minGregorianYear;
	            	
	            	if(Integer.parseInt(fieldSet.getValue(0)) < minYear)
	            	{
	            		fieldSet.setValue(Integer.toString(minYear), 0);
	            	}
	            }
	        }
	        else if(fieldSet.getCurrentIndex() == 1)
	        {
	            // Month is clamped to 1..12 once it has two digits, e.g. "15" becomes "12" and
	            // "00" becomes "1".
	            if(fieldSet.getValue(1).length() > 1)
	            {
	                if(Integer.parseInt(fieldSet.getValue(1)) > 12)
	                {
	                	fieldSet.setValue(Integer.toString(12), 1);
	                }
	                if(Integer.parseInt(fieldSet.getValue(1)) <= 0)
	                {
	                	fieldSet.setValue(Integer.toString(1), 1);
	                }
	            }
	        }
	        else if(fieldSet.getCurrentIndex() == 2 && fieldSet.getValue(2).length() > 1)
	        {
	            // Day is clamped to 1..31 the same way, e.g. "40" becomes "31" and "00" becomes
	            // "1".
	            if(Integer.parseInt(fieldSet.getValue(2))> 31)
	            {
	            	fieldSet.setValue(Integer.toString(31), 2);
	            }
	            if(Integer.parseInt(fieldSet.getValue(2))<= 0)
	            {
	            	fieldSet.setValue(Integer.toString(1), 2);
	            }				        	
	        }
		}
		repaint();
	}
	
	private void convertDate()
	{
	    showKeypad = false;
	    CalendarConverter calendarConverter 	= new CalendarConverter();
	    int[] values = {2010, 3, 7};
	    int[] results; 
	    // Blank fields get defaults first, so each parseInt below reads digits.
	    fillEmptyFields();
	    values[0] = Integer.parseInt(fieldSet.getValue(0));
	    values[1] = Integer.parseInt(fieldSet.getValue(1));
	    values[2] = Integer.parseInt(fieldSet.getValue(2));
	    
	    // The fields are read as a Persian date and converted to Gregorian, or the reverse when
	    // Gregorian is active.
	    if(isPersian){
	    	results = CalendarConverter.persianToGregorian(values[0], values[1], values[2]);
	    }else{
	    	results = CalendarConverter.gregorianToPersian(values[0], values[1], values[2]);
	    }
	    // Converter results come in year, month, day order.
	    resultYear = results[0];
	    resultMonth = results[1];
	    resultDay = results[2];
	    // drawPanel is called here so the result row is in buffer before the repaint.
	    drawPanel();
	    repaint();
	}
	
	private void fillEmptyFields()
	{
        // An empty year gets the current calendar's lower bound, and an empty month or day gets
        // "01"; filled fields stay as typed.
        if(fieldSet.getValue(0).length() == 0)
        {
        	if(isPersian)
        		fieldSet.setValue(Integer.toString(minPersianYear), 0);
        	else
        		fieldSet.setValue(Integer.toString(minGregorianYear), 0);
        }
        if(fieldSet.getValue(1).length() == 0)
        	fieldSet.setValue("01", 1);

        if(fieldSet.getValue(2).length() == 0)
        	fieldSet.setValue("01", 2);
	}
	
	protected final void pointerDragged(int x, int y)
	{
 		app.pointerManager.setPointerPoint(x,y);
 		// Gestures 21 to 24 map to key codes -1, -4, -2 and -3, so two toggle the calendar and two
 		// act as field keys; other results are ignored.
 		switch(app.pointerManager.detectGesture())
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
 		app.pointerManager.setDownPoint(x, y);
 		// Hit test against the keypad icon rectangle with exclusive edges.
 		if(x > softX && y > softY && x < (softX + Config.keypadIcon.getWidth()) && y < (softY + Config.keypadIcon.getHeight()))
 		{
 			showKeypad = !showKeypad;
 			keypad.show((byte)1, 1, 1, this, false);
 			repaint();
 		}
	}

	protected final void pointerReleased(int x, int y)
	{
 		// pointerDragged has already acted on a swipe, so its release is not taken as a tap.
 		if(app.pointerManager.isSwiped())
 			return;
 		app.pointerManager.setCurrentPoint(x,y);
 		int tempKey = keypad.keyAt(x, y);
 		switch(tempKey)
 		{
 			// 300: the touch did not hit a keypad key
 			case 300:
 				// A tap outside the keypad counts as a gesture: 31 converts, 32 acts as -5 and 33
 				// goes back.
 				switch(app.pointerManager.detectGesture())
 				{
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
 				break;
 			case 301:
 			case 302:
 				break;

 			// 314 reaches the form as -8, and other keypad codes pass through unchanged, both via
 			// the default key branch.
 			case 314:
 				keyPressed(-8);
	            break;

 			default:
 				keyPressed(tempKey);
 				break;
 		}
 		return;
	}

	protected final void sizeChanged(int i, int j)
	{
	}


    static void initScreen(final CalendarCanvas2 screen)
    {
        {
            // Draws the background and header once into the shared back buffer; paint copies it
            // each frame and drawPanel samples it for bufferBg.
            final Graphics g = Config.backBuffer.getGraphics();

            screen.app.mainMenu.drawBackground(g, false);
            screen.app.headerfooter.drawTitleIndex(g, 26);
            screen.app.headerfooter.drawTitleParts(g, (byte)1, (byte)0, (byte)3);
            screen.topMargin = 10 + HeaderFooter.headerHeight;

            // cellWidth is twice the font width plus 5, e.g. width 10 gives 25.
            // leftMargin is then one cell.
            screen.cellWidth = screen.fieldSet.getFontWidth();
            screen.fieldSet.setFieldCount(3);
            screen.cellHeight = screen.fieldSet.getFontHeight();
            screen.cellWidth <<= 1;
            screen.cellWidth += 5;
            // Worked example: font width 10 gives cellWidth 25, and leftMargin becomes 25.
            screen.leftMargin = screen.cellWidth;

            // Saved before the override below; the -7 key writes it back.
            screen.savedLineHeight = screen.calFont.lineHeight;
            screen.calFont.lineHeight = (Config.layoutMode == 2) ? 32 : 20;
            // Panel starts centred for five cell heights, e.g. screen 320 and cellHeight 20 give
            // 110.
            screen.scrollY = (Config.screenHeight - screen.cellHeight * 5) / 2;
            screen.gridTop = 10;

            // The year field spans two cells from leftMargin, and month and day one cell each,
            // with a half-cell gap before each; e.g. cellWidth 25 gives x 25, 87 and 125.
            screen.fieldSet.setFieldBounds(1, screen.leftMargin, screen.gridTop + screen.calFont.lineHeight + screen.lineGap, 2 * screen.cellWidth, screen.cellHeight + 5, 4, 1);
            screen.fieldSet.setFieldBounds(2, screen.leftMargin + 2 * screen.cellWidth + screen.cellWidth / 2, screen.gridTop + screen.calFont.lineHeight + screen.lineGap, screen.cellWidth, screen.cellHeight + 5, 2, 1);
            screen.fieldSet.setFieldBounds(3, screen.leftMargin + 3 * screen.cellWidth + screen.cellWidth, screen.gridTop + screen.calFont.lineHeight + screen.lineGap, screen.cellWidth, screen.cellHeight + 5, 2, 1);
            screen.fillDate();
            screen.fieldSet.startBlink();


            screen.app.loading.advance();
            // Clearing both flags lets the next paint draw the screen and lets keys through.
            screen.initPending = false;
            screen.loading = false;
            if (Config.hasPointer) {
                screen.softX = (short)((Config.screenWidth - Config.keypadIcon.getWidth()) / 2);
                // Icon hit area: centred horizontally, 5 pixels below the footer's top edge.
                screen.softY = (short)(-HeaderFooter.footerHeight + Config.screenHeight + 5);

                screen.keypad.show((byte)1, 1, 1, screen, false);

            }
            screen.repaint();
            // serviceRepaints makes the pending repaint run before this method returns.
            screen.serviceRepaints();
            return;
        }
    }
    
    /**
     * These static accessors give AnimThread and InitTask access to private state; setBusy returns
     * the value it stored.
     */
    static boolean setBusy(CalendarCanvas2 converter, boolean busy)
    {
    	converter.busy = busy;
    	return busy;
    }
    
    static int getScrollY(CalendarCanvas2 converter)
    {
    	return converter.scrollY;
    }
    
    static boolean isBusy(CalendarCanvas2 converter)
    {
    	return converter.busy;
    }
    
    static int addScrollY(CalendarCanvas2 converter, int diff)
    {
    	converter.scrollY += diff;
    	return converter.scrollY;
    }
    
    static void refreshDate(CalendarCanvas2 converter)
    {
    	converter.fillDate();
    }
    
    static void redrawPanel(CalendarCanvas2 converter)
    {
    	converter.drawPanel();
    }
    
    static int setScrollY(CalendarCanvas2 converter, int scrollY)
    {
    	converter.scrollY = scrollY;
    	return scrollY;
    }
    
    /**
     * addScrollY and subtractScrollY return the new offset.
     */
    static int subtractScrollY(CalendarCanvas2 converter, int diff)
    {
    	converter.scrollY -= diff;
    	return converter.scrollY;
    }
    
    static InputForm getFieldSetOf(CalendarCanvas2 converter)
    {
    	return converter.fieldSet;
    }   
}
