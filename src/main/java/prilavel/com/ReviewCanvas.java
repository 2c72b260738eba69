package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen viewer for one catalogue text (readAtPosition of Config.catalogSection's books), titled
 * with the row it was chosen from. Built like ReaderCanvas: the first paint shows the spinner and
 * runs update through BackgroundTask; the page is kept in Config.backBuffer. One instance,
 * BadeSaba.review.
 */
public final class ReviewCanvas extends Canvas {
    private BadeSaba app;
    private PagedText reader;
    private ListPanel optionMenu;
    private Canvas caller;
    private byte[] title;
    private int position;
    // The text offset the next load seeks back to, so a return from the selection keeps the place.
    private int textStart = 0;
    private boolean initializing = true;
    private boolean loading = false;
    private boolean menuOpen = false;
    private Timer timer = new Timer();
    private ResultPollTask autoScrollTask = null;

    public ReviewCanvas() {
        setFullScreenMode(true);
        this.app = Config.mainApp;
        // reader is app.nFont, shared with the other reading screens, so each load lays it out again
        this.reader = this.app.nFont;
        this.optionMenu = this.app.selectOption;
    }

    /**
     * From BrowseCanvas: linkId is zero-based, readAtPosition counts from 1.
     */
    public final void open(int linkType, int linkId, int unused, Canvas back) {
        this.caller = back;
        this.position = linkId + 1;
        this.reload();
        this.textStart = 0;
    }

    public final void setData(byte[] title) {
        this.title = title;
    }

    public final void setCaller(Canvas back) {
        this.caller = back;
    }

    /**
     * The day's rituals: texts are indexed like mth.lu, by the Hijri date of the selected day.
     */
    public final void showItem(byte[] title) {
        int[] h = this.app.calendar.getDate((byte) 2);
        this.title = title;
        this.position = (h[1] - 1) * 30 + h[2];
        this.reload();
        this.textStart = 0;
    }

    /**
     * Stops auto-scroll; the next paint loads the text again.
     */
    public final void reload() {
        this.stopAutoScroll();
        this.menuOpen = false;
        this.initializing = true;
    }

    public final void paint(Graphics g) {
        if (this.loading) {
            this.app.loading.drawSpinner(g);
            return;
        }

        if (this.initializing) {
            // loading is set first so that paints during the load show only the spinner
            this.loading = true;
            this.app.loading.reset(this, 3);
            new Thread(new BackgroundTask(this)).run();
            return;
        }

        g.drawImage(Config.backBuffer, 0, 0, 0);
        if (this.menuOpen) {
            this.optionMenu.paint(g);
        }
        if (this.optionMenu.isMarqueeRunning()) {
            this.optionMenu.paintCurrentRow(g);
        }
    }

    /**
     * Called through BackgroundTask on the first paint after a (re)load request.
     */
    static void update(ReviewCanvas c) {
        c.app.loading.advance();
        int contentHeight = Config.screenHeight - HeaderFooter.headerHeight - HeaderFooter.footerHeight;
        c.reader.reset();
        c.reader.setLineWidth(Config.screenWidth - (Config.listPadding << 1) - 4 - 4);
        c.reader.setViewHeight(contentHeight);
        c.app.dataReader.loadIndex();
        c.reader.setText(c.app.dataReader.readAtPosition(c.position));
        c.reader.layout();
        c.reader.seekLine(c.textStart);
        c.app.scrollbar.setBarColor(ScrollBarPainter.defaultColor);
        c.app.scrollbar.hideBorder(false);
        c.app.scrollbar.setBarSize(4, contentHeight);
        c.app.scrollbar.setItemCounts(c.reader.lineCount, c.reader.visibleLines, c.reader.lineHeight);
        c.app.scrollbar.setOrigin(0, HeaderFooter.headerHeight);
        c.app.loading.advance();
        c.drawPage();
        c.loading = false;
        c.initializing = false;
        c.repaint();
    }

    /**
     * Background, scrollbar, text, title and soft-key labels into the back buffer.
     */
    private void drawPage() {
        Graphics g = Config.backBuffer.getGraphics();
        this.app.mainMenu.drawBackground(g, false);
        this.app.scrollbar.scrollTo(this.reader.topLine);
        this.app.scrollbar.paint(g);
        this.reader.setGraphics(g);
        PagedText.setFontOffset(Config.listPadding + 4 + 2, HeaderFooter.headerHeight);
        this.reader.draw();
        this.app.headerfooter.drawTitleText(g, this.title);
        this.app.headerfooter.drawTitleParts(g, this.menuOpen ? (byte) 5 : (byte) 4, (byte) 0, (byte) 3);
    }

    private void redraw() {
        this.drawPage();
        this.repaint();
    }

    private void stopAutoScroll() {
        if (this.autoScrollTask != null) {
            this.autoScrollTask.cancel();
            this.autoScrollTask = null;
        }
    }

    /**
     * Auto-scroll tick (ResultPollTask): one line down.
     */
    public final synchronized void scrollOneLine() {
        this.reader.scrollDown();
        this.redraw();
    }

    static PagedText getReader(ReviewCanvas c) {
        return c.reader;
    }

    static ResultPollTask setAutoScrollTask(ReviewCanvas c, ResultPollTask task) {
        return c.autoScrollTask = task;
    }

    private void openMenu() {
        this.menuOpen = true;
        this.optionMenu.setOuterColor(ListPanel.backgroundColor);
        this.optionMenu.setInnerColor(ListPanel.highlightColor);
        // Row order matches the select switch in keyPressed. Labels: footer label 7 while auto-scroll
        // runs, else settings row 10's; SmsCanvas's title; footer label 11.
        byte[][] items = {
            this.autoScrollTask != null ? new byte[] {5, 27, 98, 94} : new byte[] {54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12},
            {0, 12, 15, 1, 108, -33, 3, 33, 1, 20, -33, 102, 27, 5, 1, 28},
            {59, 9, 33, 13, 28}
        };
        this.optionMenu.setBoundsWithColumns(this, items.length, false, true, false);
        this.optionMenu.reset();
        this.optionMenu.setItems(items);
        this.redraw();
    }

    /**
     * Mode 2 sends the selection by SMS, mode 3 saves it. The viewer reloads at the same place
     * when the selection screen returns to it.
     */
    private void openSelection(byte mode) {
        TextReaderCanvas selection = new TextReaderCanvas();
        selection.open(this, mode, this.position, this.reader.topLine, true);
        this.textStart = this.reader.getPageStart();
        this.reload();
        this.app.setCurrent(selection);
    }

    protected final synchronized void keyPressed(int keyCode) {
        if (this.initializing) {
            return;
        }

        if (this.menuOpen) {
            switch (keyCode) {
                case -22:
                case -11:
                case -7:
                    this.optionMenu.stopMarquee();
                    this.menuOpen = false;
                    this.redraw();
                    break;

                case -21:
                case -6:
                case -5:
                    this.optionMenu.stopMarquee();
                    this.menuOpen = false;
                    switch (this.optionMenu.getSelectedIndex()) {
                        case 0:
                            if (this.autoScrollTask != null) {
                                this.stopAutoScroll();
                            } else {
                                // Config.scrollSpeed is the auto-scroll speed setting, 1..10 s
                                long d = Config.scrollSpeed * 1000L;
                                this.autoScrollTask = new ResultPollTask(this);
                                this.timer.schedule(this.autoScrollTask, d, d);
                            }
                            this.redraw();
                            break;
                        case 1:
                            this.openSelection((byte) 2);
                            break;
                        case 2:
                            this.openSelection((byte) 3);
                            break;
                    }
                    break;

                case -2:
                    this.optionMenu.moveDown();
                    this.repaint();
                    break;

                case -1:
                    this.optionMenu.moveUp();
                    this.repaint();
                    break;
            }
            return;
        }

        switch (keyCode) {
            case -22:
            case -11:
            case -7:
                this.stopAutoScroll();
                this.optionMenu.stopMarquee();
                this.app.setCurrent(this.caller);
                break;

            case -21:
            case -6:
            case -5:
                this.openMenu();
                break;

            case -2:
                this.reader.scrollDown();
                this.redraw();
                break;

            case -1:
                this.reader.scrollUp();
                this.redraw();
                break;

            case 49:
                this.reader.moveBackward();
                this.redraw();
                break;

            case 51:
                this.reader.moveForward();
                this.redraw();
                break;
        }
    }

    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        this.app.pointerManager.setDownPoint(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        // a drag already sent its keys from pointerDragged
        if (this.app.pointerManager.isSwiped()) {
            return;
        }

        this.app.pointerManager.setCurrentPoint(x, y);

        switch (this.app.pointerManager.detectGesture()) {
            case 20:
                if (this.menuOpen) {
                    int selectedIndex = this.optionMenu.getSelectedIndex();
                    int menuIndex = this.optionMenu.indexAt(x, y);
                    if (menuIndex != -1) {
                        // a tap on the selected row selects it, on another row only moves there
                        if (menuIndex == selectedIndex) {
                            this.keyPressed(-5);
                        } else {
                            this.repaint();
                        }
                    }
                } else if (y < Config.screenHeight - HeaderFooter.footerHeight) {
                    // the tapped line scrolls up to the top
                    for (int i = (y - HeaderFooter.headerHeight) / this.reader.lineHeight; i > 0; i--) {
                        this.keyPressed(-2);
                    }
                }
                break;
            case 31:
                this.keyPressed(-6);
                break;
            case 32:
                this.keyPressed(-5);
                break;
            case 33:
                this.keyPressed(-7);
                break;
        }
    }

    protected final void pointerDragged(int x, int y) {
        this.app.pointerManager.setPointerPoint(x, y);

        switch (this.app.pointerManager.detectGesture()) {
            case 23:
                this.keyPressed(-2);
                break;
            case 21:
                this.keyPressed(-1);
                break;
        }
    }
}
