/*
 * Draws a month grid of a solar calendar on a full-screen canvas. For the selected day it shows
 * the weekday, the solar date and either the lunar or the Gregorian date in the header, and a text
 * panel with that day's entries. PersianCalendar holds the month on display, and every month
 * change rebuilds the same chain: buildMonthGrid gives dayValues, readMonth copies the month,
 * selectDay finds the grid offset and cursor, loadMonthTable fills the lunar dates,
 * computeDayFlags colours the cells and loadEventFlags reads the marks. Drawing waits until
 * needsInit is cleared by finishLoad; after that, renderBuffers redraws everything into
 * Config.backBuffer and two header images that paint chooses between by viewMode. The static
 * accessors at the end give the timer and loading tasks access to this private state.
 */
package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.PersianCalendar;

public final class CalendarCanvas extends Canvas {

    /**
     * Colours are 24-bit RGB ints as Graphics.setColor(int) takes them; being public static, a
     * change affects every instance and the next redraw.
     */
    public static int colorBackground = 15921086;
    public static int colorToday = 9462552;
    public static int colorDay = 15586445;
    public static int colorWeekdayBar = 14795108;
    public static int colorBorder = 11304480;
    public static int colorPanel = 16769681;
    public static int colorEventMark = 15681134;

    /**
     * Supplies the shared option panel, fonts, image loader, data reader, pointer manager and
     * loading screen that this canvas draws with.
     */
    private BadeSaba host;

    /**
     * One entry per grid cell, parallel to dayValues: 0 is a plain day, 1 a holiday or a day in
     * the highlighted column, 2 today; drawCells picks the font colour and fill from it.
     */
    private byte[] dayFlags = null;
    /**
     * Day of the month on display, starting at 1; it indexes dayTable directly.
     */
    private int selectedDay = -1;
    /**
     * The selected day remembered when the day screen is opened, so that setEventFlag marks that
     * day even if the selection changes later.
     */
    private int savedDay = -1;
    private PersianCalendar calendarData;
    private int todayDay = -1;
    /**
     * The displayed solar month, 1 to 12, copied from calendarData by readMonth after every move.
     */
    private int month = -1;
    private int year;
    /**
     * Count of empty leading cells in dayValues, so the grid index of day d is d + firstDayOffset
     * - 1.
     */
    private byte firstDayOffset = 0;
    /**
     * Grid index of the highlighted cell; it is a byte, which the grid size keeps within range.
     */
    private byte cursorIndex = -1;
    /**
     * True until finishLoad has built the header and buffers; while true, paint starts loading and
     * keyPressed ignores input.
     */
    private boolean needsInit = true;
    /**
     * Value 2 shows secondBuffer (the header with the lunar date); any other value shows
     * firstBuffer (the header with the Gregorian date).
     */
    private byte viewMode = 2;
    /**
     * Height of the weekday strip, taken from the weekday images in drawWeekdayStrip; drawCells
     * and pointerReleased lay out the grid below it.
     */
    private int rowHeight;
    /**
     * Index of the first panel line shown; drawEventBar shifts the text up by this many lines.
     */
    private int scrollOffset = 0;
    private ListPanel optionPanel;
    private int lineCount = 0;
    private int lineHeight;
    /**
     * The text panel is kept one line tall; loadDayText sets it equal to lineHeight, and the
     * grid's cell height is computed from what is left.
     */
    private int panelHeight;
    /**
     * Width of one of the seven day columns, set in buildHeaderImage.
     */
    private short cellWidth;
    private Timer timer = null;
    private RefreshTask refreshTask = null;
    private DailyTask dailyTask = null;
    /**
     * Month grid from buildMonthGrid, holding the day number or 0 for an empty cell.
     */
    private int[] dayValues = null;
    /**
     * Row d holds {year, month, day} of the lunar date for solar day d; row 0 is filled too, so
     * row numbers equal day numbers.
     */
    private int[][] dayTable = null;
    private Image[] weekdayImages = null;
    private ImageFont titleFont;
    private DigitRenderer numberFont;
    private Image firstBuffer;
    private Image secondBuffer;
    private Image headerImage;
    private int headerHeight;
    private boolean optionsOpen = false;
    /**
     * Maps each option list row to the action code that keyPressed switches on.
     */
    private byte[] optionCodes;
    private boolean loading = false;
    /**
     * Indexed by day minus 1; true where Config.markedDays marks that day.
     */
    private boolean[] eventFlags = null;

    // lunar holiday days, indexed by lunar month
    private final byte[][] lunarHolidays = {
            {9, 10},
            {20, 28, 29},
            {17},
            {},
            {},
            {3},
            {13, 27},
            {15},
            {21},
            {1, 2, 25},
            {},
            {10, 18}
    };

    // solar holiday days, indexed by solar month
    private final byte[][] solarHolidays = {
            {1, 2, 3, 4, 12, 13},
            {},
            {14, 15},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {22},
            {29}
    };

    /**
     * Builds the state for today's month without drawing anything; drawing starts on the first
     * paint. The order matters: selectDay needs dayValues, and computeDayFlags needs both
     * firstDayOffset and dayTable.
     */
    public CalendarCanvas(BadeSaba hostApp) {
        this.setFullScreenMode(true);
        this.host = hostApp;
        this.optionPanel = this.host.selectOption;
        this.titleFont = this.host.titrFont;
        this.numberFont = this.host.numFont;
        this.timer = new Timer();
        // Loads seven weekday images; image 0 is drawn in the rightmost column.
        this.weekdayImages = this.host.charMapper.loadImages("/mth.da/mth.cal/mth.d", 7, false);
        this.calendarData = new PersianCalendar();
        // The stored month lengths must be in place before updateDate, so that today's conversion
        // uses them.
        this.calendarData.setCustomMonthLengths(Config.monthLengths);
        this.calendarData.updateDate();
        this.dayValues = this.calendarData.buildMonthGrid();
        this.todayDay = this.calendarData.getPersianDay();
        this.year = this.calendarData.getPersianYear();
        this.readMonth();
        // An argument of 0 selects today's day.
        this.selectDay(0);
        this.loadMonthTable();
        this.computeDayFlags();
        this.loadEventFlags();
    }

    /**
     * Responds only when this canvas is showing, the new size is the stored screen size with width
     * and height swapped, and the first load has finished. It then closes the options, asks the
     * main menu to resize, and sets needsInit so the next paint goes through the loading path
     * again.
     */
    protected final void sizeChanged(int width, int height) {
        if (this.host.getCurrentDisplay() != this) {
            return;
        }
        if (width != Config.screenHeight || height != Config.screenWidth) {
            return;
        }
        if (this.needsInit) {
            return;
        }

        // Stops the two-second refresh so that it does not draw into buffers that are being
        // rebuilt.
        this.cancelRefreshTask();
        this.optionsOpen = false;
        this.host.mainMenu.resize(width, height, this, 2);
        this.needsInit = true;
        this.buildHeaderImage();
        this.repaint();
    }

    /**
     * Draws the header bar image across a screen-wide image whose height is the bar's height;
     * layout mode 2 uses a different bar file. It also sets cellWidth by integer division; for
     * example, a width of 240 gives 34, and the grid spans 238 pixels.
     */
    private void buildHeaderImage() {
        Image bar;
        if (Config.layoutMode == 2) {
            bar = this.host.charMapper.loadImage(Config.favoritesDir + "mth.htb");
        } else {
            bar = this.host.charMapper.loadImage(Config.favoritesDir + "mth.ht");
        }
        this.headerHeight = bar.getHeight();
        this.headerImage = Image.createImage(Config.screenWidth, this.headerHeight);
        Image target = this.headerImage;
        Graphics g = target.getGraphics();
        this.host.charMapper.drawImage(g, bar, Config.screenWidth, bar.getHeight(), 0, 0);
        this.cellWidth = (short) (Config.screenWidth / 7);
    }

    /**
     * Cancels any earlier daily task, so only one runs, then schedules a new one at the next
     * midnight and every 24 hours after that.
     */
    public final void scheduleDailyRefresh() {
        if (this.dailyTask != null) {
            this.dailyTask.cancel();
            this.dailyTask = null;
        }
        // The delay counts time[0] as hours, time[1] as minutes and time[2] as seconds; at
        // 22:30:00 it is 86400000 - 81000 * 1000 = 5400000 ms.
        byte[] time = this.host.charMapper.currentTime();
        // milliseconds left until midnight
        int delay = 86400000 - (time[0] * 3600 + time[1] * 60 + time[2]) * 1000;
        this.dailyTask = new DailyTask(this);
        this.timer.schedule(this.dailyTask, delay, 86400000L);
    }

    /**
     * Redraws the whole screen state. It builds two header images that share the weekday and solar
     * date but differ in the third date, then draws the day text, weekday strip, cells and panel
     * into Config.backBuffer, and restarts the refresh timer. loadDayText must run before
     * drawCells and drawEventBar, because it sets panelHeight and replaces the titleFont text with
     * the panel text.
     */
    private void renderBuffers() {
        Graphics backGraphics = Config.backBuffer.getGraphics();
        this.cancelRefreshTask();
        // Each redraw starts on the lunar-date header.
        this.viewMode = 2;
        this.drawFooter();
        // Rows are chosen by ImageFont.fontSet; column 0 is the y value for the weekday name,
        // column 1 for the solar date and column 2 for both other dates.
        byte[][] offsets = new byte[][]{{-5, -7, 7}, {-5, -9, 10}};
        byte[][] weekdayNames = new byte[][]{
                {68, 25, 37, 113},
                {32, 103, 69, 25, 37, 113},
                {10, 26, 68, 25, 37, 113},
                {15, 113, -33, 68, 25, 37, 113},
                {50, 114, 1, 12, 68, 25, 37, 113},
                {3, 25, 46, -33, 68, 25, 37, 113},
                {8, 22, 88, 113}
        };
        // The weekday name is chosen from the cursor's column; column 6 uses name 0 and the others
        // use the next name, so cursorIndex 12 gives column 5 and name 6.
        int weekday = this.cursorIndex % 7;
        int nameIndex = weekday == 6 ? 0 : weekday + 1;
        int height = this.headerImage.getHeight();
        int width = this.headerImage.getWidth();
        System.out.println(new StringBuffer("h").append(height).toString());
        this.firstBuffer = Image.createImage(width, height);
        this.secondBuffer = Image.createImage(width, height);
        Graphics firstGraphics = this.firstBuffer.getGraphics();
        firstGraphics.drawImage(this.headerImage, 0, 0, 0);
        // When Config.soundOn is false, the setting is switched back to true after the Gregorian
        // text, so it ends up true in either case.
        this.titleFont.setActiveImages(Config.soundOn);
        this.titleFont.setFontStyle(width);
        this.titleFont.setText(weekdayNames[nameIndex]);
        this.titleFont.setMaxLines(1);
        this.titleFont.layoutText();
        // The three date texts get an x of their measured width minus the buffer width.
        ImageFont.setFontMetric(0, offsets[ImageFont.fontSet][0]);
        this.titleFont.setGraphics(firstGraphics);
        this.titleFont.drawText();
        byte[] solarText = this.buildDayText((byte) 1);
        short solarWidth = this.host.charMapper.measureText(solarText, 0, solarText.length);
        this.titleFont.setText(solarText);
        this.titleFont.layoutText();
        ImageFont.setFontMetric(solarWidth - width, offsets[ImageFont.fontSet][1]);
        this.titleFont.setGraphics(firstGraphics);
        this.titleFont.drawText();
        Graphics secondGraphics = this.secondBuffer.getGraphics();
        // secondBuffer is copied from firstBuffer before the Gregorian text is drawn, so each
        // buffer ends with exactly one of the lunar and Gregorian dates.
        secondGraphics.drawImage(this.firstBuffer, 0, 0, 0);
        byte[] lunarText = this.buildDayText((byte) 2);
        short lunarWidth = this.host.charMapper.measureText(lunarText, 0, lunarText.length);
        this.titleFont.setText(lunarText);
        this.titleFont.layoutText();
        ImageFont.setFontMetric(lunarWidth - width, offsets[ImageFont.fontSet][2]);
        this.titleFont.setGraphics(secondGraphics);
        this.titleFont.drawText();
        Graphics thirdGraphics = this.firstBuffer.getGraphics();
        byte[] gregorianText = this.buildDayText((byte) 0);
        short gregorianWidth = this.host.charMapper.measureText(gregorianText, 0, gregorianText.length);
        this.titleFont.setText(gregorianText);
        this.titleFont.layoutText();
        ImageFont.setFontMetric(gregorianWidth - width, offsets[ImageFont.fontSet][2]);
        this.titleFont.setGraphics(thirdGraphics);
        this.titleFont.drawText();
        if (!Config.soundOn) {
            this.titleFont.setActiveImages(!Config.soundOn);
        }
        // This reuses titleFont for the panel text, so all header drawing above must come first.
        this.loadDayText();
        this.drawWeekdayStrip(backGraphics);
        this.drawCells(backGraphics);
        this.drawEventBar();
        this.scheduleRefresh();
    }

    /**
     * With options open it draws a different set of footer parts, so the footer can change with
     * the menu.
     */
    private void drawFooter() {
        Graphics g = Config.backBuffer.getGraphics();
        if (this.optionsOpen) {
            this.host.headerfooter.drawTitleParts(g, (byte) 5, (byte) 0, (byte) 3);
            return;
        }
        this.host.headerfooter.drawTitleParts(g, (byte) 4, (byte) 0, (byte) 21);
    }

    /**
     * Builds day, separator, month name, separator and year as one byte string. Type 0 is the
     * Gregorian date from convertDate, type 1 the displayed solar date, and type 2 the lunar date
     * from dayTable; month arrays are indexed by month minus 1. For example, 2 day bytes, 5 month
     * bytes and 4 year bytes give 13 bytes, with separators at 2 and 8. Any other type yields only
     * the two separators.
     */
    private byte[] buildDayText(byte calendarType) {
        byte[][] solarMonths = new byte[][]{
                {18, 13, 26, 12, 10, 32, 112},
                {0, 12, 10, 32, 37, 114, 69, 41},
                {9, 13, 10, 0, 10},
                {5, 33, 13},
                {21, 13, 10, 0, 10},
                {68, 114, 13, 32, 27, 12},
                {21, 114, 13},
                {34, 2, 1, 23},
                {34, 59, 12},
                {10, 30},
                {2, 114, 22, 112},
                {0, 15, 95, 25, 11}
        };
        byte[][] lunarMonths = new byte[][]{
                {21, 55, 13, 20},
                {72, 95, 13},
                {12, 2, 33, 86, -33, 0, 19, 1, 26, 108},
                {12, 2, 33, 86, -33, 0, 19, 45, 1, 24, 31},
                {8, 22, 1, 10, 30, -33, 0, 19, 1, 26, 108},
                {8, 22, 1, 10, 30, -33, 0, 19, 45, 1, 24, 31},
                {12, 8, 36},
                {68, 88, 37, 1, 23},
                {12, 21, 77, 1, 23},
                {68, 27, 0, 108},
                {59, 30, -33, 0, 19, 99, 88, 11, 28},
                {59, 30, -33, 0, 19, 55, 47, -28}
        };
        byte[][] gregorianMonths = new byte[][]{
                {-87, -94, -111, -91, -98, -111, -128},
                {-87, -94, -111, -91, -94, -110, -107, 124},
                {-104, -109, -94, -111, -125},
                {-100, -103, -94, -96, 119},
                {-87, -111, -125},
                {-107, -98, -91, -128},
                {-87, -100, -91, -128},
                {-92, -93, -91, -105, -91, 119},
                {-94, -107, -110, -99, -107, -92, -96, -107, -119},
                {-94, -107, -110, -97, -92, -109, -123},
                {-94, -110, -107, -99, -107, -90, -97, -124},
                {-94, -107, -110, -99, -107, -109, -107, 122}
        };
        byte[] dayText = new byte[0];
        byte[] monthText = new byte[0];
        byte[] yearText = new byte[0];
        switch (calendarType) {
            case 0: {
                int[] date = this.calendarData.convertDate(this.month, this.selectedDay, 0);
                // Gregorian numbers are converted with false as the second argument, while the
                // solar and lunar ones use true.
                dayText = CharMapper.numberToText(date[2], false);
                yearText = CharMapper.numberToText(date[0], false);
                monthText = gregorianMonths[date[1] - 1];
                break;
            }
            case 1: {
                dayText = CharMapper.numberToText(this.selectedDay, true);
                yearText = CharMapper.numberToText(this.year, true);
                monthText = solarMonths[this.month - 1];
                break;
            }
            case 2: {
                int[] date = this.dayTable[this.selectedDay];
                dayText = CharMapper.numberToText(date[2], true);
                yearText = CharMapper.numberToText(date[0], true);
                monthText = lunarMonths[date[1] - 1];
                break;
            }
            default:
                break;
        }
        // The two extra bytes hold the separators written after the copies.
        byte[] text = new byte[dayText.length + monthText.length + yearText.length + 2];
        System.arraycopy(dayText, 0, text, 0, dayText.length);
        System.arraycopy(monthText, 0, text, dayText.length + 1, monthText.length);
        System.arraycopy(yearText, 0, text, dayText.length + monthText.length + 2, yearText.length);
        // separators between day, month and year
        text[dayText.length] = -50;
        text[dayText.length + monthText.length + 1] = -50;
        return text;
    }

    /**
     * Fills the strip under the header and centres each weekday image in its column, with image b
     * in column 6 - b counted from the left. Every image is centred using the size of image 0. It
     * also sets rowHeight, which the grid layout relies on.
     */
    private void drawWeekdayStrip(Graphics g) {
        int imageWidth = this.weekdayImages[0].getWidth();
        int imageHeight = this.weekdayImages[0].getHeight();
        this.rowHeight = imageHeight;
        g.setColor(colorWeekdayBar);
        g.fillRect(0, this.headerHeight, Config.screenWidth, this.rowHeight);
        for (byte b = 0; b < 7; b++) {
            g.drawImage(this.weekdayImages[b], this.cellWidth * (6 - b) + (this.cellWidth - imageWidth) / 2,
                    this.headerHeight + (this.rowHeight - imageHeight) / 2, 0);
        }
    }

    /**
     * Lays out six rows in the space between the strip and the text panel, so panelHeight must be
     * set already. For example, a height of 320 with header 40, footer 30 and strip 20 leaves 230;
     * a panel of 20 leaves 210, so each cell is 35 high. Grid index b sits at position b + 1,
     * counted from the right in rows of seven.
     */
    private void drawCells(Graphics g) {
        int digitWidth = this.numberFont.measureWidth("8");
        byte digitHeight = this.numberFont.getHeight();
        int gridHeight = Config.screenHeight - (this.headerHeight + HeaderFooter.footerHeight + this.rowHeight);
        int cellHeight = (gridHeight - this.panelHeight) / 6;
        int fontColor = 0;
        g.setColor(colorBackground);
        g.fillRect(0, this.headerHeight + this.rowHeight, Config.screenWidth, gridHeight);
        // The lunar-date header is also copied into the back buffer here.
        g.drawImage(this.secondBuffer, 0, 0, 0);
        for (byte b = 0; b < this.dayValues.length; b++) {
            if (this.dayValues[b] != 0) {
                int position = b + 1;
                // With six or more empty leading cells, the first row would be blank, so
                // everything moves up one row; with offset 6, day 1 moves from position 7 to
                // position 0, the top-right cell.
                if (this.firstDayOffset >= 6) {
                    position -= 7;
                }
                int column = position % 7 * this.cellWidth;
                // Columns run from right to left: position 6 is at x 0, and position 7 starts the
                // next row at the right edge.
                int x = 6 * this.cellWidth - column;
                int y = position / 7 * cellHeight + this.headerHeight + this.rowHeight;
                String label = Integer.toString(this.dayValues[b]);
                // pad to two digits
                for (int length = label.length(); length < 2; length++) {
                    label = "0" + label;
                }
                switch (this.dayFlags[b]) {
                    case 0:
                        fontColor = 0;
                        g.setColor(colorDay);
                        break;
                    case 1:
                        fontColor = 1;
                        g.setColor(colorDay);
                        break;
                    case 2:
                        fontColor = 2;
                        g.setColor(colorToday);
                        break;
                    default:
                        break;
                }
                g.fillRect(x + 1, y + 2, this.cellWidth - 1, cellHeight - 1);
                // b - firstDayOffset is the day number minus 1, which is how eventFlags is
                // indexed.
                if (this.eventFlags[b - this.firstDayOffset]) {
                    g.setColor(colorEventMark);
                    // Layout mode 2 draws a corner triangle with 9-pixel sides instead of 7.
                    if (Config.layoutMode == 2) {
                        g.fillTriangle(x + 3, y + 4, x + 12, y + 4, x + 3, y + 13);
                    } else {
                        g.fillTriangle(x + 3, y + 4, x + 10, y + 4, x + 3, y + 11);
                    }
                }
                // The cursor is drawn as two nested rectangles, giving a 2-pixel frame.
                if (b == this.cursorIndex) {
                    g.setStrokeStyle(0);
                    g.setColor(colorToday);
                    g.drawRect(x + 1, y + 2, this.cellWidth - 2, cellHeight - 2);
                    g.drawRect(x + 2, y + 3, this.cellWidth - 4, cellHeight - 4);
                }
                // Centred on the width of two "8" digits, because every label is padded to two
                // characters.
                int textX = x + (this.cellWidth - (digitWidth << 1)) / 2;
                int textY = y + (cellHeight - digitHeight) / 2;
                this.numberFont.drawText(g, label, textX, textY + 2, (byte) 1, (byte) fontColor);
            }
        }
    }

    /**
     * Draws the rounded panel above the footer and the current titleFont text inside it, clipped
     * to the panel's inner area so that scrolled lines do not spill out. The text starts
     * scrollOffset lines above the panel top; with offset 2 and a line height of 18 it starts 36
     * pixels higher, so the third line shows. The clip is reset to the full screen afterwards.
     */
    private void drawEventBar() {
        Graphics g = Config.backBuffer.getGraphics();
        g.setColor(colorPanel);
        g.fillRoundRect(5, Config.screenHeight - HeaderFooter.footerHeight - this.panelHeight,
                Config.screenWidth - 10, this.panelHeight - 2, 10, 10);
        g.setColor(colorBorder);
        g.setStrokeStyle(0);
        g.drawRoundRect(5, Config.screenHeight - HeaderFooter.footerHeight - this.panelHeight,
                Config.screenWidth - 10, this.panelHeight - 2, 10, 10);
        g.clipRect(0, Config.screenHeight - HeaderFooter.footerHeight - this.panelHeight + 1,
                Config.screenWidth, this.panelHeight - 3);
        this.titleFont.setGraphics(g);
        ImageFont.setFontMetric(5, Config.screenHeight - HeaderFooter.footerHeight - this.panelHeight
                - this.scrollOffset * this.lineHeight);
        this.titleFont.drawText();
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
    }

    /**
     * Sets the colour class for each cell in three passes. The first marks today as 2 and the
     * fifth column position as 1. The second marks lunar holidays, and the third marks solar
     * holidays of the displayed month. The last two only raise 0 to 1, so today's mark is never
     * replaced. This needs dayValues, dayTable and firstDayOffset for the same month.
     */
    private void computeDayFlags() {
        int length = this.dayValues.length;
        this.dayFlags = new byte[length];
        for (byte b = 0; b < length; b++) {
            if (this.dayValues[b] != 0) {
                // Today is detected by comparing day, month and year with the values calendarData
                // reports for the current date.
                if (this.dayValues[b] == this.calendarData.getPersianDay()
                        && this.month == this.calendarData.getSelectedMonth()
                        && this.year == this.calendarData.getPersianYear()) {
                    this.dayFlags[b] = 2;
                } else {
                    // b % 7 == 5 is grid position 6, the leftmost column.
                    this.dayFlags[b] = b % 7 == 5 ? (byte) 1 : (byte) 0;
                }
            }
        }

        // Starts at solar day 1; dayTable row 0 is not a day of this month.
        for (byte b = 1; b < this.dayTable.length; b++) {
            int lunarMonth = this.dayTable[b][1];
            int lunarDay = this.dayTable[b][2];
            int next = b + 1;
            boolean holiday = false;
            // The inner loop runs only for lunar months with a non-empty holiday list; month 2 has
            // one, so its end-of-month rule is checked there.
            for (int index = 0; index < this.lunarHolidays[lunarMonth - 1].length; index++) {
                // the last day of the second lunar month is a holiday, whether it is the 29th or the 30th
                if (lunarMonth == 2 && (lunarDay == 29 || lunarDay == 30)) {
                    if (lunarDay == 30) {
                        holiday = true;
                        break;
                    }
                    // The next day is read from dayTable while it is still in this month,
                    // otherwise from day 1 of the next solar month. Day 29 counts only if the next
                    // day is not a 30th, meaning the month ends on the 29th.
                    if (this.dayTable.length > next) {
                        if (this.dayTable[next][2] != 30) {
                            holiday = true;
                            break;
                        }
                    } else {
                        int[] nextDate = this.calendarData.convertDate(this.month + 1, 1, 2);
                        if (nextDate[2] != 30) {
                            holiday = true;
                            break;
                        }
                    }
                } else if (this.lunarHolidays[lunarMonth - 1][index] == lunarDay) {
                    holiday = true;
                    break;
                }
            }
            // Solar day b is at grid index b + firstDayOffset - 1; for example, offset 3 puts day
            // 1 at index 3.
            if (holiday && this.dayFlags[b + (this.firstDayOffset - 1)] == 0) {
                this.dayFlags[b + (this.firstDayOffset - 1)] = 1;
            }
        }

        for (byte b = 0; b < this.solarHolidays[this.month - 1].length; b++) {
            // Holiday days are solar day numbers, so they use the same day-to-grid mapping.
            if (this.dayFlags[this.solarHolidays[this.month - 1][b] + (this.firstDayOffset - 1)] == 0) {
                this.dayFlags[this.solarHolidays[this.month - 1][b] + (this.firstDayOffset - 1)] = 1;
            }
        }
    }

    /**
     * Takes the length from calendarData's current month but converts using the month field, so
     * readMonth must run first. The table has length + 1 rows, so a row count greater than d + 1
     * shows that day d + 1 exists in this month.
     */
    private void loadMonthTable() {
        int length = this.calendarData.getPersianMonthLength(this.calendarData.getPersianMonth());
        this.dayTable = null;
        this.dayTable = new int[length + 1][3];
        for (byte b = 0; b <= length; b++) {
            int[] date = this.calendarData.convertDate(this.month, b, 2);
            this.dayTable[b][0] = date[0];
            this.dayTable[b][1] = date[1];
            this.dayTable[b][2] = date[2];
        }
    }

    /**
     * Copies the month from calendarData; every month step and rebuild calls it before
     * loadMonthTable.
     */
    private void readMonth() {
        this.month = this.calendarData.getPersianMonth();
    }

    /**
     * An argument of 0 selects today's day. The offset is found by scanning to the first non-zero
     * cell, so dayValues must contain a day, or the scan runs past the array. Example: with 3
     * empty cells, day 10 gets cursorIndex 12.
     */
    private void selectDay(int day) {
        this.selectedDay = day == 0 ? this.calendarData.getPersianDay() : day;
        byte b;
        // skip the empty cells before the first day of the month
        for (b = 0; this.dayValues[b] == 0; b++) {
        }
        this.firstDayOffset = b;
        this.cursorIndex = (byte) (this.selectedDay + this.firstDayOffset - 1);
    }

    /**
     * Reads the stored text for the selected solar day and for its lunar day, and joins them as
     * lunar text, separator, solar text. The separator is added only when both texts are
     * non-empty. It then lays the text out at screen width minus 10, sets the panel to one line,
     * records lineCount and resets the scroll to the top.
     */
    private void loadDayText() {
        // Solar index: months 1 to 6 count 31 days each, later months 30, starting at day 186 for
        // month 7; month 8 day 5 gives 186 + 30 + 5 = 221.
        int solarIndex = this.month <= 6
                ? (this.month - 1) * 31 + this.selectedDay
                : 186 + (this.month - 7) * 30 + this.selectedDay;
        byte[] solarText = this.host.dataReader.readPageData(solarIndex, "/mth.da/mth.cal/mth.sol");
        int[] lunarDate = new int[3];
        lunarDate[0] = this.dayTable[this.selectedDay][0];
        lunarDate[1] = this.dayTable[this.selectedDay][1];
        lunarDate[2] = this.dayTable[this.selectedDay][2];
        // When lunar month 2 ends on its 29th, that day reads the entry stored for the 30th,
        // matching the holiday rule in computeDayFlags.
        if (lunarDate[1] == 2 && lunarDate[2] == 29 && (this.dayTable.length > this.selectedDay + 1
                ? this.dayTable[this.selectedDay + 1][2] : this.calendarData.convertDate(this.month + 1, 1, 2)[2]) != 30) {
            lunarDate[2] = 30;
        }
        // Lunar entries are stored as 30 per month, so month 2 day 30 reads entry 60.
        byte[] lunarText = this.host.dataReader.readPageData((lunarDate[1] - 1) * 30 + lunarDate[2],
                "/mth.da/mth.cal/mth.lu");
        int separator = 0;
        if (solarText.length > 0 && lunarText.length > 0) {
            separator++;
        }
        byte[] text = new byte[solarText.length + lunarText.length + separator];
        System.arraycopy(lunarText, 0, text, 0, lunarText.length);
        if (separator > 0) {
            text[lunarText.length] = -32;
        }
        System.arraycopy(solarText, 0, text, lunarText.length + separator, solarText.length);
        this.titleFont.setFontStyle(Config.screenWidth - 10);
        this.lineHeight = this.titleFont.lineHeight;
        // The panel stays one line tall whatever the text length; scrolling through scrollOffset
        // shows the remaining lines.
        this.panelHeight = this.lineHeight;
        this.titleFont.setText(text);
        this.titleFont.layoutText();
        this.titleFont.setMaxLines(this.titleFont.lineCount);
        this.titleFont.computeLines();
        System.out.println(new StringBuffer("Line Number: ").append(this.titleFont.lineCount).toString());
        this.lineCount = this.titleFont.lineCount;
        this.scrollOffset = 0;
    }

    /**
     * Shows the spinner while loading. The first paint after needsInit is set starts LoadingTask
     * and returns without drawing the calendar. Otherwise it copies the back buffer, overlays the
     * option panel or its marquee row, and finally draws the header buffer chosen by viewMode over
     * the top.
     */
    protected final void paint(Graphics g) {
        if (this.loading) {
            this.host.loading.drawSpinner(g);
            return;
        }
        if (this.needsInit) {
            this.loading = true;
            this.host.loading.reset(this, 2);
            LoadingTask task = new LoadingTask(this);
            Thread thread = new Thread(task);
            thread.run();
            return;
        }
        g.drawImage(Config.backBuffer, 0, 0, 0);
        if (this.optionsOpen) {
            this.optionPanel.paint(g);
        }
        if (this.optionPanel.isMarqueeRunning()) {
            this.optionPanel.paintCurrentRow(g);
        }
        if (this.viewMode == 2) {
            g.drawImage(this.secondBuffer, 0, 0, 0);
            return;
        }
        g.drawImage(this.firstBuffer, 0, 0, 0);
    }

    /**
     * Input is ignored until the first load finishes. With options open, the keys close the menu,
     * choose an item or move the highlight. Otherwise, number keys step months, the menu and exit
     * keys act, and the four navigation codes move the cursor.
     */
    protected final void keyPressed(int keyCode) {
        if (this.needsInit) {
            return;
        }
        if (this.optionsOpen) {
            switch (keyCode) {
                case -22:
                case -11:
                case -7:
                    this.optionPanel.stopMarquee();
                    this.optionsOpen = false;
                    this.renderBuffers();
                    this.loadDayText();
                    this.scheduleRefresh();
                    this.repaint();
                    break;
                case -21:
                case -6:
                case -5: {
                    int selected = this.optionPanel.getSelectedIndex();
                    this.optionPanel.stopMarquee();
                    this.optionsOpen = false;
                    // Actions that open another screen call resetPending first, so coming back to
                    // this canvas reloads and redraws it; the month steps and the jump to today
                    // stay on this screen and skip it.
                    switch (this.optionCodes[selected]) {
                        case 0: {
                            this.resetPending();
                            ReaderCanvas reader = new ReaderCanvas(this, (byte) 20);
                            reader.openFromCalendar();
                            Config.mainApp.setCurrent(reader);
                            return;
                        }
                        case 1:
                            this.resetPending();
                            Config.catalogSection = 11;
                            this.host.review.setCaller(this);
                            this.host.review.showItem(this.optionPanel.getItem(this.optionPanel.getSelectedIndex()));
                            this.host.setCurrent(this.host.review);
                            return;
                        case 2: {
                            this.resetPending();
                            // Remembered so that setEventFlag marks this day when the day screen
                            // reports back.
                            this.savedDay = this.selectedDay;
                            DayCanvas dayCanvas = new DayCanvas();
                            dayCanvas.openDay(this, (byte) this.month, (byte) this.selectedDay);
                            Config.mainApp.setCurrent(dayCanvas);
                            return;
                        }
                        case 3:
                            this.resetPending();
                            Config.catalogSection = 12;
                            this.host.t9show.enter(this);
                            this.host.setCurrent(this.host.t9show);
                            return;
                        case 4:
                            this.resetPending();
                            Config.catalogSection = 13;
                            this.host.t9show.enter(this);
                            this.host.setCurrent(this.host.t9show);
                            return;
                        case 5: {
                            this.resetPending();
                            CalendarCanvas2 converter = new CalendarCanvas2(this.host, this);
                            Config.mainApp.setCurrent(converter);
                            return;
                        }
                        case 6: {
                            this.resetPending();
                            MainCanvas settingsCanvas = new MainCanvas(this);
                            this.host.setCurrent(settingsCanvas);
                            return;
                        }
                        case 7: {
                            this.resetPending();
                            ReaderCanvas reader = new ReaderCanvas(this, (byte) 5);
                            reader.openSearchResult(1, 1, 1, "/mth.da/2/1", true);
                            this.host.setCurrent(reader);
                            return;
                        }
                        // Opens a second list with actions 14 and 15 and keeps optionsOpen true,
                        // so the next select key is dispatched through the new optionCodes.
                        case 8: {
                            this.resetPending();
                            this.optionsOpen = true;
                            this.optionCodes = new byte[2];
                            this.optionCodes[0] = 14;
                            this.optionCodes[1] = 15;
                            byte[][] items = new byte[][]{
                                    {10, 12, 2, 1, 12, 28, -33, 21, 1},
                                    {54, 22, 1, 32, 41}
                            };
                            this.optionPanel.setOuterColor(ListPanel.backgroundColor);
                            this.optionPanel.setInnerColor(ListPanel.highlightColor);
                            this.optionPanel.setBoundsWithColumns(this, items.length, false, true, false);
                            this.optionPanel.setItems(items);
                            this.optionPanel.reset();
                            this.drawFooter();
                            this.repaint();
                            return;
                        }
                        case 9:
                            this.stepMonthForward(false);
                            this.renderBuffers();
                            this.repaint();
                            return;
                        case 10:
                            this.stepMonthBack(false);
                            this.renderBuffers();
                            this.repaint();
                            return;
                        case 11: {
                            // jump back to today's month
                            int todayMonth = this.calendarData.getSelectedMonth();
                            // Steps calendarData one month at a time towards today's month; from
                            // month 3 with today in month 7 that is four nextMonth calls. It then
                            // rebuilds the state and selects today.
                            if (todayMonth > this.month) {
                                for (int m = this.month; m < todayMonth; m++) {
                                    this.calendarData.nextMonth();
                                }
                            } else if (todayMonth < this.month) {
                                for (int m = todayMonth; m < this.month; m++) {
                                    this.calendarData.previousMonth();
                                }
                            }
                            this.dayValues = this.calendarData.buildMonthGrid();
                            this.readMonth();
                            this.loadMonthTable();
                            this.loadEventFlags();
                            this.selectDay(0);
                            this.computeDayFlags();
                            this.renderBuffers();
                            this.repaint();
                            return;
                        }
                        case 12:
                            this.resetPending();
                            this.host.finalexit();
                            return;
                        case 13: {
                            this.resetPending();
                            BluetoothScreen list = new BluetoothScreen();
                            list.setReturnCanvas(this);
                            Config.mainApp.setCurrent(list);
                            return;
                        }
                        case 14: {
                            this.resetPending();
                            ReaderCanvas reader = new ReaderCanvas(this, (byte) 6);
                            reader.openSearchResult(1, 1, 1, "/mth.da/2/2", true);
                            this.host.setCurrent(reader);
                            return;
                        }
                        case 15: {
                            this.resetPending();
                            ScrollableCanvas scrollable = new ScrollableCanvas();
                            this.host.setCurrent(scrollable);
                            return;
                        }
                        default:
                            break;
                    }
                    return;
                }
                case -2:
                    this.optionPanel.moveDown();
                    this.drawFooter();
                    this.repaint();
                    return;
                case -1:
                    this.optionPanel.moveUp();
                    this.drawFooter();
                    this.repaint();
                    return;
                default:
                    break;
            }
            return;
        }
        // This range runs from Canvas.KEY_POUND (35) to KEY_NUM9 (57); only KEY_NUM1 (49) and
        // KEY_NUM3 (51) act, stepping one month back or forward and keeping the day when it
        // exists.
        if (keyCode >= 35 && keyCode <= 57) {
            this.optionsOpen = false;
            switch (keyCode) {
                case 49:
                    this.stepMonthBack(false);
                    this.renderBuffers();
                    this.repaint();
                    return;
                case 51:
                    this.stepMonthForward(false);
                    this.renderBuffers();
                    this.repaint();
                    break;
                default:
                    break;
            }
            return;
        }
        switch (keyCode) {
            case -22:
            case -11:
            case -7:
                this.cancelRefreshTask();
                this.host.setCurrent(null);
                break;
            case -21:
            case -6:
            case -5:
                if (!this.optionsOpen) {
                    this.cancelRefreshTask();
                    this.optionsOpen = true;
                    byte[][] labels = new byte[][]{
                            {0, 26, 98, 1, 4, -33, 68, 13, 87, 31},
                            {0, 87, 22, 1, 108, -33, 12, 26, 61},
                            {32, 1, 10, 10, 0, 68, 41},
                            {0, 10, 87, 33, 113, -33, 29, 13, -33, 12, 26, 61},
                            {34, 10, 0, 35},
                            {5, 37, 11, 32, 109, -33, 5, 1, 12, 32, 57},
                            {5, 25, 17, 33, 22, 1, 4},
                            {12, 0, 29, 25, 22, 1},
                            {10, 12, 2, 1, 12, 28, -33, 21, 1},
                            {21, 1, 28, -33, 2, 88, 11},
                            {21, 1, 28, -33, 98, 37, 109},
                            {2, 13, 26, -33, 2, 113, -33, 0, 21, 13, 26, 61},
                            {9, 13, 26, 7},
                            {9, 27, 10, -33, 0, 12, 15, 1, 19, 31}
                    };
                    // Each list row's label is labels[optionCodes[row]], and the select branch
                    // switches on the same code, so a row's label and action always move together.
                    this.optionCodes = new byte[12];
                    this.optionCodes[0] = 0;
                    this.optionCodes[1] = 1;
                    this.optionCodes[2] = 3;
                    this.optionCodes[3] = 4;
                    this.optionCodes[4] = 2;
                    this.optionCodes[5] = 11;
                    this.optionCodes[6] = 6;
                    this.optionCodes[7] = 13;
                    this.optionCodes[8] = 5;
                    this.optionCodes[9] = 7;
                    this.optionCodes[10] = 8;
                    this.optionCodes[11] = 12;
                    byte[][] items = new byte[12][];
                    for (int index = 0; index < 12; index++) {
                        items[index] = labels[this.optionCodes[index]];
                    }
                    this.optionPanel.setOuterColor(ListPanel.backgroundColor);
                    this.optionPanel.setInnerColor(ListPanel.highlightColor);
                    this.optionPanel.setBoundsWithColumns(this, items.length, false, true, false);
                    this.optionPanel.setItems(items);
                    this.optionPanel.reset();
                    this.drawFooter();
                    this.repaint();
                }
                return;
            case -4:
            case -3:
            case -2:
            case -1: {
                byte key = (byte) keyCode;
                switch (key) {
                    case -4:
                        // Moves one cell back while the previous cell holds a day; otherwise it
                        // goes to the last day of the previous month.
                        if (this.cursorIndex > 0 && this.dayValues[this.cursorIndex - 1] > 0) {
                            this.cursorIndex--;
                            break;
                        }
                        this.stepMonthBack(true);
                        break;
                    case -3:
                        // Moves one cell forward within the month; past the last day it goes to
                        // day 1 of the next month.
                        if (this.cursorIndex < 31 + this.firstDayOffset - 1 && this.dayValues[this.cursorIndex + 1] > 0) {
                            this.cursorIndex++;
                            break;
                        }
                        this.stepMonthForward(true);
                        break;
                    case -2:
                        // Moves down one week when that cell holds a day, otherwise to day 1 of
                        // the next month.
                        if (this.cursorIndex < 31 + this.firstDayOffset - 7 && this.dayValues[this.cursorIndex + 7] > 0) {
                            this.cursorIndex += 7;
                            break;
                        }
                        this.stepMonthForward(true);
                        break;
                    case -1:
                        // cursorIndex - 6 > 0 means the cursor is at 7 or more, so the cell a week
                        // earlier exists in the grid.
                        if (this.cursorIndex - 6 > 0 && this.dayValues[this.cursorIndex - 7] > 0) {
                            this.cursorIndex -= 7;
                            break;
                        }
                        this.stepMonthBack(true);
                        break;
                    default:
                        break;
                }
                // After a month step, selectDay has already placed the cursor, so this reads the
                // same day back; if the step was refused, the selection stays as it was.
                this.selectedDay = this.dayValues[this.cursorIndex];
                this.renderBuffers();
                this.repaint();
                return;
            }
            default:
                break;
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Stores the press point that the pointer manager compares with later points to detect
        // gestures.
        this.host.pointerManager.setDownPoint(x, y);
    }

    /**
     * A release after a swipe does nothing more. Gesture 20 handles taps on the list or the grid,
     * and gestures 31, 32 and 33 are passed on as key codes -6, -5 and -7.
     */
    protected final void pointerReleased(int x, int y) {
        if (this.host.pointerManager.isSwiped()) {
            return;
        }
        this.host.pointerManager.setCurrentPoint(x, y);
        switch (this.host.pointerManager.detectGesture()) {
            case 20: {
                if (this.optionsOpen) {
                    int selected = this.optionPanel.getSelectedIndex();
                    int hit = this.optionPanel.indexAt(x, y);
                    if (hit != -1) {
                        // Tapping the already highlighted row acts as the select key; a tap on
                        // another row only repaints.
                        if (hit == selected) {
                            this.keyPressed(-5);
                            break;
                        }
                        this.repaint();
                    }
                    return;
                }
                // Converts a point to a grid index by reversing drawCells. For example, with
                // cellWidth 34, x 10 is column 6, and a point in row 1 gives index 7 + 6 - 1 = 12,
                // which is drawn at position 13.
                int gridTop = this.headerHeight + this.rowHeight;
                // As tall as the drawn cells.
                int cellHeight = (Config.screenHeight
                        - (this.headerHeight + HeaderFooter.footerHeight + this.rowHeight + this.panelHeight)) / 6;
                int column = 6 - x / this.cellWidth;
                int index = (y - gridTop) / cellHeight * 7 + column - 1;
                // Undoes the one-row shift that drawCells applies when the offset is 6 or more.
                if (this.firstDayOffset >= 6) {
                    index += 7;
                }
                // Only a tap on a different non-empty cell below the strip changes the selection.
                if (y >= gridTop && index >= 0 && index < this.dayValues.length && this.dayValues[index] != 0
                        && index != this.cursorIndex) {
                    this.cursorIndex = (byte) index;
                    this.selectedDay = this.dayValues[this.cursorIndex];
                    this.renderBuffers();
                    this.repaint();
                }
                break;
            }
            case 31:
                this.keyPressed(-6);
                return;
            case 32:
                this.keyPressed(-5);
                return;
            case 33:
                this.keyPressed(-7);
                return;
            default:
                break;
        }
    }

    protected final void pointerDragged(int x, int y) {
        // Drag gestures 21 to 24 are passed on as the four navigation key codes, so a swipe moves
        // the cursor just as a key does.
        this.host.pointerManager.setPointerPoint(x, y);
        switch (this.host.pointerManager.detectGesture()) {
            case 21:
                this.keyPressed(-1);
                return;
            case 22:
                this.keyPressed(-4);
                return;
            case 23:
                this.keyPressed(-2);
                break;
            case 24:
                this.keyPressed(-3);
                return;
            default:
                break;
        }
    }

    /**
     * Dropping the reference after cancel lets scheduleRefresh create a new task, and ensures only
     * one refresh task is active.
     */
    private void cancelRefreshTask() {
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
    }

    /**
     * The refresh runs every two seconds after a two-second delay; renderBuffers restarts it on
     * each redraw.
     */
    private void scheduleRefresh() {
        this.cancelRefreshTask();
        this.refreshTask = new RefreshTask(this);
        this.timer.schedule(this.refreshTask, 2000L, 2000L);
    }

    /**
     * Holding a key repeats the same move, so the cursor keeps stepping through cells and months.
     */
    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    /**
     * Does nothing when previousMonth returns false. With toLastDay, the cursor lands on the
     * month's last day; otherwise the day is kept unless it exceeds the new month's length. The
     * length is read from calendarData right after the step, before readMonth updates the month
     * field.
     */
    private void stepMonthBack(boolean toLastDay) {
        if (this.calendarData.previousMonth()) {
            this.dayValues = this.calendarData.buildMonthGrid();
            int length = this.calendarData.getPersianMonthLength(this.calendarData.getPersianMonth());
            if (this.selectedDay > length || toLastDay) {
                this.selectedDay = length;
            }
            this.readMonth();
            this.selectDay(this.selectedDay);
            this.loadMonthTable();
            this.computeDayFlags();
            this.loadEventFlags();
        }
    }

    /**
     * Does nothing when nextMonth returns false. With toFirstDay the selection goes to day 1;
     * otherwise the day is clamped, so day 31 stepping into a 30-day month becomes 30.
     */
    private void stepMonthForward(boolean toFirstDay) {
        if (this.calendarData.nextMonth()) {
            this.dayValues = this.calendarData.buildMonthGrid();
            int length = this.calendarData.getPersianMonthLength(this.calendarData.getPersianMonth());
            if (toFirstDay) {
                this.selectedDay = 1;
            } else if (this.selectedDay > length) {
                this.selectedDay = length;
            }
            this.readMonth();
            this.selectDay(this.selectedDay);
            this.loadMonthTable();
            this.computeDayFlags();
            this.loadEventFlags();
        }
    }

    /**
     * Mode 0 returns today's Gregorian date, and mode 1 returns today's solar month and day with
     * the displayed year. Mode 2 returns the lunar date of the selected day, not today's, as the
     * dayTable row itself, so writing to it changes the table. Any other mode returns {0, 0, 0}.
     */
    public final int[] getTodayDate(byte mode) {
        int[] date = {0, 0, 0};
        switch (mode) {
            case 0:
                date = this.calendarData.convertDate(this.calendarData.getSelectedMonth(),
                        this.calendarData.getPersianDay(), 0);
                break;
            case 1:
                date[0] = this.year;
                date[1] = this.calendarData.getSelectedMonth();
                date[2] = this.calendarData.getPersianDay();
                break;
            case 2:
                date = this.dayTable[this.selectedDay];
                break;
            default:
                break;
        }
        return date;
    }

    /**
     * Returns the selected date as {year, month, day} in Gregorian (0), solar (1) or lunar (2)
     * form. Mode 2 returns the dayTable row itself, and an unknown mode returns zeros.
     */
    public final int[] getDate(byte mode) {
        int[] date = {0, 0, 0};
        switch (mode) {
            case 0:
                date = this.calendarData.convertDate(this.month, this.selectedDay, 0);
                break;
            case 1:
                date[0] = this.year;
                date[1] = this.month;
                date[2] = this.selectedDay;
                break;
            case 2:
                date = this.dayTable[this.selectedDay];
                break;
            default:
                break;
        }
        return date;
    }

    /**
     * Moves Config.hijriDay by step, count times. Days wrap between 1 and 29, and each wrap moves
     * Config.hijriMonth, which itself wraps within 1 to 12.
     */
    private static void advanceMinDate(int count, int step) {
        // Example: day 28, month 12, step 1, count 3 gives 29, then 30 wraps to day 1 of month 13,
        // which wraps to 1, then day 2. A step of 0 changes nothing.
        for (int remaining = count; remaining > 0; remaining--) {
            if ((Config.hijriDay += step) > 29 && step > 0) {
                Config.hijriDay = 1;
                Config.hijriMonth++;
            } else if (Config.hijriDay <= 0 && step < 0) {
                Config.hijriDay = 29;
                Config.hijriMonth--;
            }
            if (Config.hijriMonth < 1) {
                Config.hijriMonth = 12;
            } else if (Config.hijriMonth > 12) {
                Config.hijriMonth = 1;
            }
        }
    }

    /**
     * Shifts the lunar reckoning so that the selected day's lunar date becomes
     * targetMonth/targetDay. The distance counts 29 days per month of difference; for example,
     * 3/29 to 4/1 gives |29 - 28| = 1 with step +1. The result is applied either by moving the
     * reference date in Config or by flipping month lengths between 29 and 30. The calendar is
     * then rebuilt and today is selected.
     */
    public final void adjustLunarDate(byte targetMonth, byte targetDay) {
        int lunarYear = this.dayTable[this.selectedDay][0];
        int lunarMonth = this.dayTable[this.selectedDay][1];
        int lunarDay = this.dayTable[this.selectedDay][2];
        int distance = Math.abs(Math.abs(lunarMonth - targetMonth) * 29 - Math.abs(lunarDay - targetDay));
        int step = 0;
        // The direction comes from the month first, then the day; equal dates leave step at 0, and
        // distance is then also 0.
        if (lunarMonth > targetMonth) {
            step = -1;
        } else if (lunarMonth < targetMonth) {
            step = 1;
        } else if (lunarDay < targetDay) {
            step = 1;
        } else if (lunarDay > targetDay) {
            step = -1;
        }
        // Within the reference year, when the distance is larger than the month gap from the
        // reference month, only the reference date moves.
        if (distance > lunarMonth - Config.hijriMonth && lunarYear == Config.hijriYear) {
            advanceMinDate(distance, step);
        } else {
            int moved = 0;
            int monthIndex;
            if (lunarYear == Config.hijriYear) {
                // Position of the lunar month in Config.monthLengths, counted from
                // Config.hijriMonth. When lunarYear differs from hijriYear it continues into the next
                // year, for example hijriMonth 9 and month 2 give 5.
                monthIndex = lunarMonth - Config.hijriMonth;
            } else {
                monthIndex = 12 - Config.hijriMonth + lunarMonth;
            }
            // lengthen or shorten earlier months by one day each
            for (int index = monthIndex - 1; distance != 0 && index >= 0; index--) {
                // A positive step shortens earlier 30-day months to 29, and a negative step
                // lengthens 29-day months, one day per month, until the distance is used up.
                if (Config.monthLengths[index] == 29 && step < 0 || Config.monthLengths[index] == 30 && step > 0) {
                    Config.monthLengths[index] -= step;
                    distance--;
                    moved++;
                }
            }
            // compensate in the following months
            for (int index = monthIndex; moved != 0 && index < Config.monthLengths.length; index++) {
                // Later months are flipped the opposite way as many times as earlier months
                // changed, so the total length stays the same when enough later months can be
                // flipped.
                if (Config.monthLengths[index] == 30 && step < 0 || Config.monthLengths[index] == 29 && step > 0) {
                    Config.monthLengths[index] += step;
                    moved--;
                }
            }
            // Any distance that the month flips could not absorb is applied to the reference date.
            if (distance != 0) {
                advanceMinDate(distance, step);
            }
        }
        // The new lengths must reach calendarData before updateDate and the rebuild chain that
        // follows.
        this.calendarData.setCustomMonthLengths(Config.monthLengths);
        this.calendarData.updateDate();
        this.dayValues = this.calendarData.buildMonthGrid();
        this.readMonth();
        this.selectDay(0);
        this.loadMonthTable();
        this.computeDayFlags();
        this.loadEventFlags();
    }

    /**
     * Called before leaving for another screen; with needsInit set, the next paint after returning
     * runs the loading path and rebuilds the header and buffers.
     */
    public final void resetPending() {
        this.cancelRefreshTask();
        this.needsInit = true;
    }

    /**
     * Reads one flag per day of the displayed month; dayOfYear returns a 1-based index into
     * Config.markedDays, where 1 means marked.
     */
    private void loadEventFlags() {
        int length = this.calendarData.getPersianMonthLength(this.month);
        this.eventFlags = new boolean[length];
        for (int day = 1; day <= length; day++) {
            short dayIndex = CharMapper.dayOfYear((byte) this.month, (byte) day);
            this.eventFlags[day - 1] = Config.markedDays[dayIndex - 1] == 1;
        }
    }

    /**
     * Writes the mark both to this month's flags and to Config.markedDays for savedDay, which must
     * be a day of the displayed month saved when the day screen was opened.
     */
    public final void setEventFlag(boolean marked) {
        short dayIndex = CharMapper.dayOfYear((byte) this.month, (byte) this.savedDay);
        this.eventFlags[this.savedDay - 1] = marked;
        Config.markedDays[dayIndex - 1] = marked ? (byte) 1 : (byte) 0;
    }

    /**
     * Completes the loading path: it advances the spinner, starts the daily task only once, builds
     * the header before renderBuffers (which needs headerImage and cellWidth), and clears the
     * flags last so that input and normal painting resume.
     */
    static void finishLoad(CalendarCanvas canvas) {
        canvas.host.loading.advance();
        if (canvas.dailyTask == null) {
            canvas.scheduleDailyRefresh();
        }
        canvas.buildHeaderImage();
        canvas.renderBuffers();
        canvas.needsInit = false;
        canvas.loading = false;
        canvas.repaint();
    }

    /**
     * These package-level accessors let the timer and loading tasks read and change private
     * fields; each setter returns the value it stored.
     */
    static byte setViewMode(CalendarCanvas canvas, byte mode) {
        canvas.viewMode = mode;
        return mode;
    }

    static byte getViewMode(CalendarCanvas canvas) {
        return canvas.viewMode;
    }

    static int setScroll(CalendarCanvas canvas, int offset) {
        canvas.scrollOffset = offset;
        return offset;
    }

    static int getScroll(CalendarCanvas canvas) {
        return canvas.scrollOffset;
    }

    static int getLineCount(CalendarCanvas canvas) {
        return canvas.lineCount;
    }

    static void runDrawEventBar(CalendarCanvas canvas) {
        canvas.drawEventBar();
    }

    static PersianCalendar getCalendarData(CalendarCanvas canvas) {
        return canvas.calendarData;
    }

    static int getTodayDay(CalendarCanvas canvas) {
        return canvas.todayDay;
    }

    static int setTodayDay(CalendarCanvas canvas, int day) {
        canvas.todayDay = day;
        return day;
    }

    static int setYear(CalendarCanvas canvas, int year) {
        canvas.year = year;
        return year;
    }

    /**
     * After replacing the grid, callers rebuild the rest as the month steps do: resetSelection,
     * rebuildMonthTable, recomputeFlags and reloadEventFlags.
     */
    static int[] setDayValues(CalendarCanvas canvas, int[] values) {
        canvas.dayValues = values;
        return values;
    }

    static int setMonth(CalendarCanvas canvas, int month) {
        canvas.month = month;
        return month;
    }

    /**
     * The day argument is ignored, and today is always selected.
     */
    static void resetSelection(CalendarCanvas canvas, int day) {
        canvas.selectDay(0);
    }

    static void rebuildMonthTable(CalendarCanvas canvas) {
        canvas.loadMonthTable();
    }

    static void recomputeFlags(CalendarCanvas canvas) {
        canvas.computeDayFlags();
    }

    static void reloadEventFlags(CalendarCanvas canvas) {
        canvas.loadEventFlags();
    }

    static BadeSaba getHostApp(CalendarCanvas canvas) {
        return canvas.host;
    }

    /**
     * Runs the full renderBuffers, which also restarts the refresh timer and resets viewMode to 2.
     */
    static void redrawCells(CalendarCanvas canvas) {
        canvas.renderBuffers();
    }
}
