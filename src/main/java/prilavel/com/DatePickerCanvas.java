/*
 * Shows a full-screen picker where the user chooses a month and a day, then confirms them to the
 * calendar's lunar date adjustment. The first paint finds initPending set and runs
 * layoutComponents synchronously through LayoutTask. Layout measures the labels, sizes and centers
 * the panel, and drawFields renders both fields into the shared Config.backBuffer, which paint
 * then copies to the screen. Key presses move the focus between fields and step values with
 * wrap-around, redrawing the back buffer each time; drag and tap gestures are turned into the same
 * key codes. Confirming opens an alert, and dismissing it returns to the canvas given at
 * construction.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.PersianCalendar;

public final class DatePickerCanvas extends Canvas {
    
    private VirtualKeypad keypad;

    private ImageFont titleFont; 	
    private int leftMargin=8;
    private int rightMargin=8;

    private int cursorPos;

    /**
     * Upper bound for day stepping; layout and each day step reset it to 30, so the day wraps
     * between 1 and 30.
     */
    private int maxDay;
    /**
     * Highest field index the forward key can focus; layout sets it to 2, so keys move only
     * between the month field (1) and the day field (2).
     */
    private int maxFocus;
    private int panelWidth;
    private int height;
    private int panelY;
    private int selectedMonth=0;
    private int selectedDay;
    /**
     * Top-left corner of the keypad icon's hit area, set in layout only when the device has a
     * pointer.
     */
    private short buttonX;
    private short buttonY;
    private int padding=10;

    private PopupWindow alertWindow;
    private int bottomMargin=10;
    private BadeSaba mainActivity;

    private Canvas returnCanvas;

    private boolean menuOpen=false;
    private int panelX;
    /**
     * While true, paint overlays the alert and keyPressed accepts only codes -6, -5 and -21, which
     * close it.
     */
    private boolean dialogOpen=false;
    private boolean exitPending=false;
    /**
     * True until the first layout finishes; while it is set, key presses are ignored and paint
     * starts the layout instead of drawing.
     */
    private boolean initPending=true;
    private int topMargin = 10;
    private int titleBlockHeight = 0;
    private int titleLineHeight;
    private int dayOffset;
    /**
     * Set while a layout is in progress, so paint draws the loading spinner instead of the back
     * buffer.
     */
    private boolean busy=false;
    private boolean ready=false;

    public DatePickerCanvas(BadeSaba mainActivity, Canvas returnCanvas) {
        setFullScreenMode(true);
        this.mainActivity = mainActivity;
        keypad = mainActivity.virtualKeypad;
        this.returnCanvas = returnCanvas;
        titleFont = mainActivity.titrFont;
        alertWindow = this.mainActivity.alertWindow;
    }

    /**
     * Repaints the picker panel into Config.backBuffer but does not flush it, so callers follow
     * with repaint. Each getGraphics call yields a fresh Graphics, so the clip set here limits
     * only the panel fill, and later steps start with the default clip and a solid stroke.
     */
    private void drawFields() {
        
        int startX;
        Graphics g;
        
        	
	g = Config.backBuffer.getGraphics();
        g.clipRect(panelX, panelY, panelWidth, height);


        g.setStrokeStyle(Graphics.SOLID);
	g.setColor(PersianCalendar.frameColor);
	g.fillRect(panelX, panelY, panelWidth, height);
	g.setColor(PersianCalendar.boxColor);
        g.fillRect(panelX+1, panelY+1, panelWidth-2, height-2);

        // month field
        g = Config.backBuffer.getGraphics();
	g.setColor(PersianCalendar.frameColor);

        // The month field starts (focusColumn-2)*padding right of the left margin, which is 0
        // while focusColumn is 2.
        startX = panelX + leftMargin +  (focusColumn-2)*padding;

        // The outer box spans the text column plus a padding-wide button; the second box and the
        // midline split that button into up and down halves.
        g.drawRect(startX, panelY+topMargin, 
                columnWidth+padding, rowHeight);
        g.drawRect(startX+columnWidth, panelY+topMargin, 
                padding, rowHeight);
        g.drawLine(startX+columnWidth, panelY+topMargin + rowHeight/2, 
                startX+columnWidth+padding, panelY+topMargin + rowHeight/2);

        byte[] ML = getLabelBytes(selectedMonth-1);
        mainActivity.titrFont.setFontStyle(Config.screenWidth);
        mainActivity.titrFont.setMaxLines(1); 
        mainActivity.titrFont.setText(ML);
        mainActivity.titrFont.layoutText();
        mainActivity.titrFont.setGraphics(g);
        // The x passed is minus the gap between the field's right edge and the screen's right
        // edge, less half the unused column width; e.g. columnWidth 50 and a 30-pixel name give a
        // further 10-pixel shift that centers the name.
        ImageFont.setFontMetric(-(Config.screenWidth - (startX + columnWidth)) - (columnWidth-mainActivity.charMapper.measureText(ML, 0, ML.length))/2, panelY+topMargin);
        mainActivity.titrFont.drawText();  // month
        
        // day field
        g = Config.backBuffer.getGraphics();
	g.setColor(PersianCalendar.frameColor);

        // The day field sits after the month column and focusColumn paddings, matching the widths
        // summed into panelWidth.
        startX = panelX + leftMargin + columnWidth + focusColumn * padding;

        g.drawRect(startX, panelY+topMargin, 
                separatorWidth+padding, rowHeight);
        g.drawRect(startX+separatorWidth, panelY+topMargin, 
                padding, rowHeight);
        g.drawLine(startX+separatorWidth, panelY+topMargin + rowHeight/2,
                startX+separatorWidth+padding, panelY+topMargin + rowHeight/2);
        
        // The day is drawn as plain digits converted to the font's byte encoding; the 5-pixel
        // offsets inset it from the box corner.
        byte[] DD = CharMapper.toBytes(Integer.toString(selectedDay));
        
        mainActivity.titrFont.setFontStyle(Config.screenWidth - 2 * Config.listPadding);
        mainActivity.titrFont.setMaxLines(1); 
        mainActivity.titrFont.setText(DD);
        mainActivity.titrFont.layoutText();
        mainActivity.titrFont.setGraphics(g);
        ImageFont.setFontMetric(-(Config.screenWidth - (startX + separatorWidth)) + 5, panelY+topMargin + 5);
        mainActivity.titrFont.drawText();  // day

        // up/down arrows inside the small button of each field
        g = Config.backBuffer.getGraphics();
	g.setColor(PersianCalendar.frameColor);

        // Centers each arrow in a half-row: with rowHeight 30 and arrowSize 6, arrowTop is
        // panelY+topMargin+4. The lower triangle repeats this rowHeight/2 further down and points
        // downward.
        int arrowTop = panelY+topMargin + (rowHeight/2-arrowSize)/2;
        // The arrow x is the middle of the month field's button, i.e. the column's right edge plus
        // padding/2.
        int arrowX = panelX + leftMargin + columnWidth + (focusColumn-2)*padding + padding/2;
	g.fillTriangle(
        arrowX,
        arrowTop,
        arrowX -  arrowSize/2,
	arrowTop + arrowSize,
        arrowX +  arrowSize/2,
        arrowTop + arrowSize);

        g.fillTriangle(
        arrowX - arrowSize/2,
        arrowTop + rowHeight/2,
        arrowX + arrowSize/2,
        arrowTop + rowHeight/2,
	arrowX,
        arrowTop + rowHeight/2 + arrowSize);

        // The same middle point, computed for the day field's button.
        arrowX = panelX + leftMargin + columnWidth + separatorWidth + focusColumn * padding + padding/2;
	g.fillTriangle(
        arrowX,
        arrowTop,
        arrowX -  arrowSize/2,
	arrowTop + arrowSize,
        arrowX +  arrowSize/2,
        arrowTop + arrowSize);

        g.fillTriangle(
        arrowX - arrowSize/2,
        arrowTop + rowHeight/2,
        arrowX + arrowSize/2,
        arrowTop + rowHeight/2,
	arrowX,
        arrowTop + rowHeight/2 + arrowSize);

        // focus frame
        g = Config.backBuffer.getGraphics();
	g.setStrokeStyle(Graphics.DOTTED);
	g.setColor(0);
	// A dotted frame is drawn 2 pixels outside whichever field has focus; field 3 frames the
	// narrow area at the left margin.
	if (focusField==1) {
	    g.drawRect(panelX+leftMargin+(focusColumn-2)*padding-2, panelY+topMargin-2, columnWidth+padding+4, rowHeight+4);
	}
	if (focusField==2) {
	    g.drawRect(panelX+leftMargin+columnWidth+focusColumn*padding-2, panelY+topMargin-2, separatorWidth+padding+4, rowHeight+4);
	}
	if (focusField==3) {
	    g.drawRect(panelX+leftMargin-2, panelY+topMargin-2, padding+4, rowHeight+4);
	}
    }

    /**
     * Computes sizes, draws the background, header and wrapped title into the back buffer, then
     * positions and draws the panel, calling loading.advance to mark progress. It ends by clearing
     * busy and initPending and forcing a repaint, so paint then shows the back buffer.
     */
    private void layoutComponents() {
        // Layout mode 0 gets tighter spacing and smaller arrows.
        padding = (Config.layoutMode == 0 ? 6 : 12);
        arrowSize = (Config.layoutMode == 0 ? 6 : 10);
        int i;
        // Index 1 of the selection is the month and index 2 is the day. A relayout keeps the
        // user's unconfirmed month and day.
        if (initPending) {
            int[] climits = mainActivity.calendar.getTodayDate((byte) 2);
            selectedMonth = climits[1];
            selectedDay = climits[2];
        }
        mainActivity.loading.advance();
        
        Graphics g = Config.backBuffer.getGraphics();
        
        mainActivity.mainMenu.drawBackground(g, false);
        if (Config.hasPointer) {
            buttonX = (short)((Config.screenWidth - Config.keypadIcon.getWidth())/2);
            buttonY = (short)(Config.screenHeight - HeaderFooter.footerHeight +5);
        }
	mainActivity.headerfooter.drawTitleIndex(g, 9);
        mainActivity.headerfooter.drawTitleParts(g,  (byte) 11, (byte) 0, (byte)3);
        
        byte[][] titleText = {{19, 81, 95, 1, -33, 21, 1, 28, -33, 
        26, -33, 12, 26, 61, -33, 98, 22, 13, 30, -33, 8, 1, 12, 30, -33, 12, 0, -33, 
        26, 0, 12, 10, -33, 24, 22, 1, 32, 33, 11, -33, -51}
        };

    	// Copies the title into a fresh array before handing it to the font.
    	byte[] titleText1 = new byte[titleText[0].length];
    	System.arraycopy(titleText[0], 0, titleText1, 0, titleText[0].length);

        titleFont.setFontStyle(Config.screenWidth - 2 * Config.listPadding);
        // The title wraps to the screen width minus list padding and may use as many lines as fit
        // on screen.
        titleFont.setMaxLines(Config.screenHeight / titleFont.lineHeight); 
        titleFont.setText(titleText1);
        titleFont.setGraphics(g);
        titleFont.layoutText();
        ImageFont.setFontMetric(Config.listPadding, HeaderFooter.headerHeight);
        titleFont.drawText();
        mainActivity.loading.advance();
        
        // The title's height in pixels sets panelY below, which leaves one further line as a gap.
        titleBlockHeight = titleFont.lineCount*titleFont.lineHeight;
        
        // widest month name decides the month field width
        columnWidth = 0;
        for (i = 0; i < 12; i++) {
            byte[] ML = getLabelBytes(i);
            short temp = mainActivity.charMapper.measureText(ML, 0, ML.length);
            columnWidth = (temp > columnWidth ? temp : columnWidth);
        }
        // Example: a widest name of 40 px with padding 6 gives a columnWidth of 46.
        columnWidth += padding;
        
        maxDay= 30;
	
	titleLineHeight = mainActivity.titrFont.lineHeight;
	if (Config.hasPointer) {
	    keypad.show((byte) 1, this, false);
        }
        titleHeight = mainActivity.titrFont.lineHeight;
        
        byte[] s3 = {(byte) -77,(byte) -77}; 
        // The width of this two-glyph sample, plus padding, sizes the day field.
        separatorWidth = mainActivity.charMapper.measureText(s3, 0, s3.length);
        
	cursorPos = 0;
	focusColumn=2;
	maxFocus=2;
	separatorWidth += padding;
	
        // The row height is the taller of the two line heights plus padding.
        rowHeight = (titleLineHeight > titleHeight ? titleLineHeight: titleHeight);
        rowHeight += padding;
        
	initPending = false;

        // Example with padding 6, columnWidth 46 and separatorWidth 20: 8+8+46+12+6+20 = 100, then
        // centered horizontally.
        panelWidth = leftMargin+rightMargin+columnWidth+focusColumn*padding+padding+separatorWidth;
        height = rowHeight+topMargin+bottomMargin;
	panelX = (Config.screenWidth - panelWidth)/2;
	panelY = titleBlockHeight + mainActivity.titrFont.lineHeight;
	
	drawFields();
        
	busy=false;
	initPending = false;
	
        repaint();
        serviceRepaints();
    }

    /**
     * Handles key codes directly; each branch redraws the back buffer, and the final repaint
     * copies it to the screen.
     */
    protected final void keyPressed(int kc) {
        if (initPending) {
            return;
        }
        
	if (dialogOpen) {
            // While the alert is up only these codes dismiss it; exitPending is false after any
            // confirmation, so dismissal returns to the previous canvas.
            if (kc == -6 || kc == -5 || kc == -21) {
                dialogOpen = false;
                
                if (exitPending == false) {
                    mainActivity.setCurrent(returnCanvas);
                }
            }
	    return;
	}

	// Codes -4 and -3 move the focus forward and back within 1..maxFocus.
	if (kc==-4) {
	    if (focusField<maxFocus) {
		focusField++;
		drawFields();
	    }
	}

	if (kc==-3) {
	    if (focusField>1) {
		focusField--;
		drawFields();
	    }
	}

	// Code -1 steps the focused value down with wrap-around: day 1 becomes maxDay (30), and month
	// 1 becomes 12.
	if (kc==-1) {
	    if (focusField==2) {
                int tempDay = maxDay;
                maxDay= 30;
		if (selectedDay > 1) {
		    selectedDay--;
		} else {
		    selectedDay = tempDay;
		}
            } else if (focusField==1) {
		if (selectedMonth > 1) {
		    selectedMonth--;
		} else {
		    selectedMonth = 12;
		}
	    } else if (focusField==3) {
		if (dayOffset>0) {
		    dayOffset--;
		} else {
		    dayOffset=0;
		}
	    }
	    
            drawFields();
	}

	// Code -2 steps up: day 30 wraps to 1, and month 12 wraps to 1.
	if (kc==-2) {
	    if (focusField==2) {
                int tempDay =  maxDay;
                maxDay= 30;
		if (selectedDay < tempDay) {
		    selectedDay++;
		} else {
		    selectedDay = 1;
		}
            } else if (focusField==1) {
		if (selectedMonth < 12) {
		    selectedMonth++;
		} else {
		    selectedMonth = 1;
		}
	    } else if (focusField==3) {
		if (dayOffset<0) {
		    dayOffset++;
		} else {
		    dayOffset=0;
		}
	    }
	    drawFields();
	}

	// These codes leave without confirming.
	if (kc==-7 || kc==-22) {
	    mainActivity.setCurrent(returnCanvas);
	}

	// Confirm: the chosen month and day go to the calendar, then an alert opens, and dialogOpen
	// blocks other input until it is dismissed.
	if (kc==-6 || kc==-21 || kc==-5 ) {
	    exitPending = false;
	    mainActivity.calendar.adjustLunarDate((byte) selectedMonth, (byte) selectedDay);
            
            byte[] message = {44, 37, 41, -33, 0, 80, 110, 1, 87, 1, 4, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -33, -51};
        
            int alerttype=2;
            dialogOpen = true;
            switch (alerttype) {
                case 1 :
                    byte[] messageB = message;
                    alertWindow.show(this,
                        messageB,
                        (byte) 1, 
                        (byte) 1, 
                        0
                    );
                    break;
               case 2 :
                alertWindow.show(this,
                    message, 
                    (byte) 2,
                    (byte) 1,
                    0
                );
                break;
            }
	}

	repaint();
    }
    protected final void keyReleased(int arg0) {
    }

    protected final void keyRepeated(int arg0) {
    }

    /**
     * Draws the spinner during layout; on the first paint it starts the layout instead of drawing.
     * Otherwise it copies the back buffer and overlays the alert when one is open.
     */
    protected final void paint(Graphics g) {
    	if (busy) {
            mainActivity.loading.drawSpinner(g);
            return;
    	} else {
            if (initPending) {
                busy = true;
                mainActivity.loading.reset(this, 4);
                Runnable t = new LayoutTask(this);
                Thread thread = new Thread(t);
                // the layout runs on the calling thread
                thread.run();
                return;
            }
    	}

        g.drawImage(Config.backBuffer, 0,0,  0);

	if (dialogOpen) {
            alertWindow.paint(g);
        }
    }

    /**
     * Drag gestures 21 to 24 are replayed as key codes -1, -4, -2 and -3.
     */
    protected final void pointerDragged(int x, int y) {
	    mainActivity.pointerManager.setPointerPoint(x, y);
	    switch (mainActivity.pointerManager.detectGesture()) {
		case 21:
		    keyPressed(-1);
                    return;
		case 22:
		    keyPressed(-4);
                    return;
		case 23:
		    keyPressed(-2);
                    break;
		case 24:
		    keyPressed(-3);
                    return;
		default:
		    break;
	    }
    }

    protected final void pointerPressed(final int x, final int y) {
	mainActivity.pointerManager.setDownPoint(x, y);
        // Hit test against the keypad icon's bounds; the strict comparisons exclude its edge
        // pixels, and buttonX/Y stay 0 without a pointer.
        if ((x > buttonX) && (y > buttonY) && (x < buttonX+Config.keypadIcon.getWidth()) && (y < buttonY+Config.keypadIcon.getHeight())) {
            menuOpen = !menuOpen;
            keypad.show((byte) 1, this, false);
            repaint();
        }
    }
    protected final void pointerReleased(final int x, final int  y) {
        // A release that ends a swipe is ignored, so the drag action is not followed by a tap
        // action.
        if (mainActivity.pointerManager.isSwiped()) {
            return;
        }
	mainActivity.pointerManager.setCurrentPoint(x, y);
	// Taps 31 and 32 map to the confirm codes -6 and -5, and tap 33 maps to the leave code -7.
	switch (mainActivity.pointerManager.detectGesture()) {
	    case 31:
                keyPressed(-6);
                return;
	    case 32:
                keyPressed(-5);
                return;
            case 33:
                keyPressed(-7);
                break;
            default:
                break;
	}
    }

    protected final void sizeChanged(int w, int  h) {
        if (mainActivity.getCurrentDisplay() != this) {
		return;
	}

	// Lays out again only when the new size is the stored size rotated and the first layout is
	// done; because initPending is false, the chosen month and day are kept.
	if (w == Config.screenHeight && h == Config.screenWidth) {
	    if (!initPending) {
                busy = true;
                layoutComponents();
                mainActivity.loading.advance();
                busy = false;
                repaint();
                serviceRepaints();
	    }
	}
    }

    /**
     * Returns one of 12 encoded month labels by zero-based index, so callers pass month-1; an
     * index outside 0..11 throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] getLabelBytes(int i) {
        int month = i;
        byte[][] labels = {{21, 55, 13, 20},{72, 95, 13},{12, 2, 33, 86, -33, 0, 19, 1, 26, 108},{12, 2, 33, 86, -33, 0, 19, 45, 1, 24, 31},{8, 22, 1, 10, 30, -33, 0, 19, 1, 26, 108},{8, 22, 1, 10, 30, -33, 0, 19, 45, 1, 24, 31},{12, 8, 36},{68, 88, 37, 1, 23}, {12, 21, 77, 1, 23}, {68, 27, 0, 108}, {59, 30, -33, 0, 19, 99, 88, 11, 28}, {59, 30, -33, 0, 19, 55, 47, 113}};
        return labels[month];
    }

    /**
     * Static entry point so that LayoutTask can reach the private layout method.
     */
    static void relayout(DatePickerCanvas canvas) {
        canvas.layoutComponents();
    }

    private int arrowSize= 6;
    
    private int separatorWidth;
    private int columnWidth;

    private int rowHeight;
    
    /**
     * Multiplier for padding in every horizontal position; layout fixes it at 2.
     */
    private int focusColumn=2;
    /**
     * 1 is the month field, 2 the day field, and 3 the left-margin area framed in drawFields.
     */
    private int focusField=1;
    private int titleHeight;
}
