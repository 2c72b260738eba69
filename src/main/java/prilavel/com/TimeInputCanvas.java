/*
 * Full-screen form where the user enters an hour and minute, and the difference in minutes from
 * the current clock time is stored in Config.clockCorrection. The first paint switches to a
 * spinner and calls initializeScreen. That method draws the background and wrapped title into
 * Config.backBuffer and seeds the two editor fields; later paints blit that buffer and draw the
 * fields on top. Pointer gestures and virtual-keypad taps are turned into key codes for
 * keyPressed, which drives the editor, submits, or answers the open dialog. The loading and
 * loadingInProgress flags hold back painting and input until initialization ends, and a rotation
 * sets loading again so the buffer is rebuilt.
 */
package prilavel.com;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TimeInputCanvas extends Canvas {

    private BadeSaba midlet;
    private ImageFont titrFont;
    private DigitRenderer numFont;
    private InputForm timeEditor;
    private int rowHeight;
    /**
     * 0 means no dialog, 1 the empty-field error and 2 the confirmation after a successful submit;
     * keyPressed branches on it.
     */
    private byte dialogType;
    private PopupWindow alertWindow;
    private boolean dialogShown = false;
    private int fieldWidth;
    private String hourText;
    private String minuteText;
    private VirtualKeypad virtualKeypad;
    private boolean virtualKeypadShown = false;
    private Canvas previousCanvas;
    /**
     * Pixel height of the wrapped title, set by initializeScreen; paint places the fields 50 px
     * below it.
     */
    private int topOffset = 0;
    private short keypadX;
    private short keypadY;
    /**
     * True while the loader runs; paint then draws only the spinner.
     */
    private boolean loadingInProgress = false;
    /**
     * Set by markSubmitted; it disables the back keys and changes the title part drawn in
     * initializeScreen.
     */
    private boolean submitted = false;
    /**
     * True until initializeScreen completes and set again on rotation; keyPressed ignores every
     * key while it is set.
     */
    private boolean loading = true;

    /**
     * Fonts, the alert window and the virtual keypad are shared from the main app; the editor gets
     * two fields, and hourText and minuteText are filled from the current clock.
     */
    public TimeInputCanvas(Canvas canvas) {
        setFullScreenMode(true);
        midlet = Config.mainApp;
        previousCanvas = canvas;
        numFont = midlet.numFont;
        titrFont = midlet.titrFont;
        alertWindow = midlet.alertWindow;
        timeEditor = new InputForm();
        timeEditor.setCanvas(this);
        // Row height is the editor font height plus 6 px, and the field unit width is the font
        // width plus 2.
        rowHeight = timeEditor.getFontHeight() + 6;
        fieldWidth = timeEditor.getFontWidth() + 2;
        virtualKeypad = Config.mainApp.virtualKeypad;
        timeEditor.setFieldCount(2);
        loadCurrentTime();
    }

    public final void paint(Graphics g) {
        if (loadingInProgress) {
            Config.mainApp.loading.drawSpinner(g);
            return;
        }
        // First paint after construction or rotation: loadingInProgress makes later paints show
        // the spinner, and the progress reset uses 2, matching the two advance calls in
        // initializeScreen.
        if (loading) {
            loadingInProgress = true;
            this.midlet.loading.reset(this, 2);
            LoaderTask loader = new LoaderTask(this);
            (new Thread(loader)).run();
            return;
        }
        // Background and title were prerendered into backBuffer, so each paint redraws only the
        // editor and the overlays.
        g.drawImage(Config.backBuffer, 0, 0, 0);
        int totalFieldWidth = this.fieldWidth * 3;
        int topY = this.topOffset + 50;

        // The hour field ends at the horizontal centre and the minute field starts there, each
        // three units wide; e.g. screen 240 and fieldWidth 10 give hour 90..120 and minute
        // 120..150.
        this.timeEditor.setFieldBounds(1, Config.screenWidth / 2 - totalFieldWidth, topY, totalFieldWidth, this.rowHeight, 2, 1);
        this.timeEditor.setFieldBounds(2, Config.screenWidth / 2, topY, totalFieldWidth, this.rowHeight, 2, 1);
        this.timeEditor.paint(g);
        g.setColor(T9InputField.backColor);
        g.setStrokeStyle(Graphics.SOLID);

        // A vertical divider sits at the minute field's left edge, with the colon drawn 3 px left
        // of it.
        g.drawLine(this.timeEditor.getFieldX(2), this.timeEditor.getFieldY(2) + 1, this.timeEditor.getFieldX(2), this.timeEditor.getFieldY(2) + this.rowHeight - 1);
        this.numFont.drawText(g, ":", this.timeEditor.getFieldX(2) - 3, this.timeEditor.getFieldY(2) + 3, (byte) 2, (byte) 0);


        // The keypad icon and the keypad show only with swipe input active; the dialog is drawn
        // last so it covers everything.
        if (SwipeDetector.active) {
            g.drawImage(Config.keypadIcon, keypadX, keypadY, 0);
            if (virtualKeypadShown) {
                virtualKeypad.paint(g);
            }
        }
        if (dialogShown) {
            alertWindow.paint(g);
        }
    }

    /**
     * Current hour and minute in the time zone from charMapper, as two-digit strings.
     */
    private void loadCurrentTime() {
        TimeZone timeZone = TimeZone.getTimeZone(midlet.charMapper.getTimeZoneId());
        Calendar now = Calendar.getInstance(timeZone);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        if (minute >= 60) {
            minute -= 60;
            hour++;
        }
        if (hour >= 24) {
            hour -= 24;
        }
        hourText = padNumber(hour, 2);
        minuteText = padNumber(minute, 2);
    }

    /**
     * Prepends zeros until the string is two characters long; 7 gives "07", while 123 and -5 come
     * back unchanged.
     */
    private static String padNumber(int value, int length) {
        String converted;
        int diff;
        for (diff = (converted = Integer.toString(value)).length();
                diff < 2; ++diff) {
            converted = "0" + converted;
        }
        return converted;
    }

    private void showDialog(byte type, byte[] labelText) {
        // Stops the caret blinking behind the dialog; only types 1 and 2 open the alert window.
        timeEditor.stopBlink();
        dialogShown = true;
        dialogType = type;
        switch (type) {
            case 1:
                alertWindow.show(this, labelText, (byte) 1, (byte) 1, 0);
                break;
            case 2:
                alertWindow.show(this, labelText, (byte) 2, (byte) 1, 0);
                break;
        }
    }

    private void closeDialog() {
        dialogShown = false;
        dialogType = 0;
    }

    private void submitTime() {
        // If either field is empty, the type-1 error dialog opens; otherwise the difference from
        // the current time is stored and the type-2 confirmation opens.
        int checkResult = 0;
        String start = timeEditor.getValue(0);
        String end = timeEditor.getValue(1);
        if (start.length() == 0) {
            checkResult = 1;
        } else if (end.length() == 0) {
            checkResult = 1;
        }

        if (checkResult == 0) {
            // Refreshes hourText and minuteText so the baseline is the time of submission, not of
            // construction.
            loadCurrentTime();
            int startHour = Integer.parseInt(hourText);
            int startMin = Integer.parseInt(minuteText);
            int endHour = Integer.parseInt(timeEditor.getValue(0));
            int endMin = Integer.parseInt(timeEditor.getValue(1));

            // 00:00 counts as 24:00 on both sides, so now 00:00 with 23:30 entered gives
            // (23-24)*60+30 = -30 rather than 1410.
            if (startHour == 0 && startMin == 0) {
                startHour = 24;
            }

            if (endHour == 0 && endMin == 0) {
                endHour = 24;
            }

            // minutes from now until the entered time
            int d = (endHour - startHour) * 60 + (endMin - startMin);
            System.out.println("d: " + d);

            // Stored as a signed string; e.g. now 10:15 with 09:45 entered gives (9-10)*60 +
            // (45-15) = -30.
            Config.clockCorrection = Integer.toString(d);
            byte[] dialogText = {44, 37, 41, -33, 15, 1, 87, 41, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 0, 24, 47, 1, 20, -33, 68, 11, -33, -51};
            showDialog((byte) 2, dialogText);
        } else {
            byte[] errorDialogText = {19, 81, 95, 1, -33, 15, 1, 87, 41, -33, 12, 0, -33, 26, 0, 12, 10, -33, 24, 22, 1, 32, 33, 11, -51};
            byte[] message = null;

            switch (checkResult) {
                case 1:
                    message = errorDialogText;
                    break;
            }
            showDialog((byte) 1, message);
        }
    }

    protected final void keyPressed(int keyCode) {
        if (loading) {
            return;
        }
        int index;
        // While a dialog is open, only -21, -6 and -5 react; other keys are swallowed.
        if (dialogShown) {
            index = keyCode;
            switch (dialogType) {
                case 1:
                    switch (index) {
                        case -21:
                        case -6:
                        case -5:
                            // Error dialog: close it and resume editing.
                            this.closeDialog();
                            this.timeEditor.startBlink();
                            this.repaint();
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (index) {
                        case -21:
                        case -6:
                        case -5:
                            // Confirmation: close it, save data, reschedule the daily refresh and
                            // return to the previous screen.
                            this.closeDialog();
                            this.midlet.SaveData();
                            this.midlet.calendar.scheduleDailyRefresh();
                            this.midlet.setCurrent(this.previousCanvas);
                        default:
                            break;
                    }
            }

        } else {
            String fieldValue;
            switch (keyCode) {
                case -22:
                case -11:
                case -7:
                    // Back keys leave without saving unless markSubmitted was called.
                    if (!submitted) {
                        this.midlet.setCurrent(this.previousCanvas);
                    }
                    break;
                case -21:
                case -6:
                    submitTime();
                    break;
                case -5:
                    // With swipe input active, -5 toggles the virtual keypad and anchors it
                    // bottom-right above the footer; otherwise -5 submits.
                    if (SwipeDetector.active) {
                        this.virtualKeypadShown = !this.virtualKeypadShown;
                        this.virtualKeypad.show((byte) 1, this, false);
                        this.virtualKeypad.setY(Config.screenHeight - HeaderFooter.footerHeight - this.virtualKeypad.getHeight());
                        this.virtualKeypad.setX(Config.screenWidth - this.virtualKeypad.getWidth());
                        this.repaint();
                    } else {
                        this.submitTime();
                    }
                    break;
                default:
                    // Any other key, including -8 and the -3/-4 codes from drags, goes to the
                    // editor, and then the field that is current afterwards is checked.
                    timeEditor.handleKey(keyCode);
                    index = timeEditor.getCurrentIndex();
                    fieldValue = this.timeEditor.getValue(index);
                    // clamp the typed hour or minute to its valid range
                    if (fieldValue.length() >= 2) {
                        // E.g. 75 typed in the minute field becomes 59 and 30 in the hour field
                        // becomes 23; one-digit values are not checked.
                        int maxValue = Integer.parseInt(fieldValue);

                        switch (index) {
                            case 0:
                                if (maxValue > 23) {
                                    this.timeEditor.setValue("23", index);
                                }
                                break;
                            case 1:
                                if (maxValue > 59) {
                                    this.timeEditor.setValue("59", index);
                                }
                                break;
                        }
                    }
                    this.repaint();
            }

        }
    }

    protected final void keyReleased(int keyCode) {
    }

    protected final void keyRepeated(int keyCode) {
    }

    protected final void pointerDragged(int x, int y) {
        // Drag gestures 22 and 24 are replayed as key codes -4 and -3; 21 and others do nothing.
        midlet.pointerManager.setPointerPoint(x, y);
        switch (midlet.pointerManager.detectGesture()) {
            case 21:
                break;
            case 22:
                keyPressed(-4);
                break;
            case 24:
                keyPressed(-3);
            default:
        }
    }

    protected final void pointerPressed(int x, int y) {
        midlet.pointerManager.setDownPoint(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        // Release gestures 31, 32 and 33 map to -6 (submit), -5 (keypad toggle or submit) and -7
        // (back).
        midlet.pointerManager.setCurrentPoint(x, y);
        switch (midlet.pointerManager.detectGesture()) {
            case 31:
                keyPressed(-6);
                break;
            case 32:
                keyPressed(-5);
                break;
            case 33:
                keyPressed(-7);
            default:
        }

        // The release point is also tested against the visible keypad: codes 300, 301 and 302 are
        // ignored, 314 becomes -8 and any other code is forwarded as a key.
        if (virtualKeypadShown) {
            int virtualKeyCode = virtualKeypad.keyAt(x, y);
            if (virtualKeyCode != 300 && virtualKeyCode != 301 && virtualKeyCode != 302) {
                int keyCode = virtualKeyCode;

                if (keyCode == 314) {
                    this.keyPressed(-8);
                } else {
                    this.keyPressed(keyCode);
                }
            }
        }

    }

    protected final void sizeChanged(int w, int h) {
        // Only a rotation of the current screen after loading counts: the new width and height
        // must equal the stored dimensions swapped, e.g. 240x320 becoming 320x240.
        if (Config.mainApp.getCurrentDisplay() == this) {
            if (!loading) {
                if (w == Config.screenHeight && h == Config.screenWidth) {
                    // Setting loading makes the next paint rerun initializeScreen, so the buffer
                    // is rebuilt.
                    loading = true;
                    Config.mainApp.mainMenu.resize(w, h, this, 2);
                    loadingInProgress = false;
                    repaint();
                }
            }
        }
    }

    public final void markSubmitted() {
        submitted = true;
    }

    static void initializeScreen(TimeInputCanvas canvas) {
        // Draws everything static into backBuffer, advancing the progress indicator twice, then
        // seeds the editor and clears both loading flags.
        canvas.midlet.loading.advance();

        CharMapper charMapper = Config.mainApp.charMapper;

        Graphics g = Config.backBuffer.getGraphics();
        Config.mainApp.mainMenu.drawBackground(g, false);
        if (SwipeDetector.active) {
            // Centres the keypad icon horizontally and within the footer band vertically; e.g.
            // width 240 and a 24 px icon give x 108.
            canvas.keypadX = (short) ((Config.screenWidth - Config.keypadIcon.getWidth()) / 2);
            canvas.keypadY = (short) (Config.screenHeight - HeaderFooter.footerHeight + (HeaderFooter.footerHeight - Config.keypadIcon.getHeight()) / 2);
        }
        canvas.midlet.headerfooter.drawTitleIndex(g, 9);
        // The third title-part byte is 0 once submitted and 3 otherwise.
        if (canvas.submitted) {
            canvas.midlet.headerfooter.drawTitleParts(g, (byte) 11, (byte) 0, (byte) 0);
        } else {
            canvas.midlet.headerfooter.drawTitleParts(g, (byte) 11, (byte) 0, (byte) 3);
        }
        canvas.midlet.loading.advance();
        byte[] titleText = {19, 81, 95, 1, -33, 61, 21, 1, 23, -33, 10, 98, 33, 97, -33, 12, 0, -33, 8, 114, 41, -33, 29, 22, 1, 29, 25, 107, 31, -33, 2, 13, 24, 1, 21, 113, -33, 26, 0, 12, 10, -33, 24, 22, 1, 32, 33, 11, -33, -51};
        // The title wraps to the screen width minus padding on both sides and to as many lines as
        // fit the screen height, starting below the header.
        Config.mainApp.titrFont.setFontStyle(Config.screenWidth - 2 * Config.listPadding);
        Config.mainApp.titrFont.setMaxLines(Config.screenHeight / Config.mainApp.titrFont.lineHeight);
        Config.mainApp.titrFont.setText(titleText);
        Config.mainApp.titrFont.layoutText();
        Config.mainApp.titrFont.setGraphics(g);
        ImageFont.setFontMetric(Config.listPadding, HeaderFooter.headerHeight);
        Config.mainApp.titrFont.drawText();
        // E.g. 3 title lines of 18 px give topOffset 54, so paint places the fields at y 104.
        canvas.topOffset = canvas.titrFont.lineCount * canvas.titrFont.lineHeight;
        // The editor starts from charMapper's time, not from hourText and minuteText.
        byte[] time = canvas.midlet.charMapper.currentTime();
        byte hourByte = time[0];
        byte minuteByte = time[1];
        String hour = padNumber(hourByte, 2);
        String minute = padNumber(minuteByte, 2);
        canvas.timeEditor.setValue(hour, 0);
        canvas.timeEditor.setValue(minute, 1);
        // Focus the hour field and start the caret before clearing the flags, so the next paint
        // shows a live editor.
        canvas.timeEditor.setCurrentIndex(0);
        canvas.timeEditor.startBlink();
        canvas.loadingInProgress = false;
        canvas.loading = false;
        canvas.repaint();
    }
}
