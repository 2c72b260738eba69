/*
 * Shows a block of encoded text in a full-screen canvas, either fetched for a search result or
 * built from times computed for a calendar date, in an unrotated or a rotated layout. The first
 * paint starts loading through LoadTask2, whose run calls initialize to size the layout, load the
 * text into the shared PagedText, draw everything into Config.backBuffer and clear the
 * initializing flag. Later paints only copy that buffer and overlay the option menu. Key presses,
 * taps and drags all lead to the same helpers, which move the reader and scrollbar together,
 * redraw the buffer with drawPage and then call repaint.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen reader for search results or a calendar day's computed times. It has an unrotated
 * layout and a rotated landscape layout, switched by Config.landscape, and its first paint runs
 * the initial load.
 */
public final class ReaderCanvas extends Canvas {
    private BadeSaba app;
    private Object previousScreen;
    /**
     * The PagedText held by app.nFont at construction; some code calls app.nFont directly and some
     * calls this field, and both reach the same object for as long as app.nFont is not reassigned.
     */
    private PagedText reader;
    /**
     * Stays true until initialize finishes; while it is set, keys are ignored and paint starts the
     * load instead of copying the buffer.
     */
    private boolean initializing = true;
    private boolean menuOpen = false;
    /**
     * Set while the loading screen is active, so paint only draws the spinner; initialize and
     * sizeChanged clear it.
     */
    private boolean loading = false;
    private byte mode;
    /**
     * Text area size in pixels, set by updateLayout and passed to the reader and scrollbar by
     * loadPageContent.
     */
    private int contentHeight;
    private int contentWidth;
    private int pageCount;
    /**
     * One-based page bounds; pagination is drawn only when firstPage differs from pageCount, and
     * both open methods set all three to 1.
     */
    private int firstPage;
    private int currentPage;
    /**
     * Offset of the text inside the buffer, handed to the reader before each draw.
     */
    private int marginX;
    private int marginY;
    private ListPanel optionMenu;
    private String searchText;
    /**
     * Chooses the text source in loadPageContent; when both flags are set, the search source wins.
     */
    private boolean fromSearch = false;
    private int spareIndex = 0;
    private boolean fromCalendar = false;

    public ReaderCanvas(Object previousScreen, byte mode) {
        setFullScreenMode(true);
        this.app = Config.mainApp;
        this.previousScreen = previousScreen;
        this.reader = this.app.nFont;
        this.mode = mode;
        this.optionMenu = this.app.selectOption;
    }

    /**
     * Rebuilds the layout only when this canvas is showing, init is done and the new size is the
     * configured one with width and height swapped.
     */
    protected final void sizeChanged(int newWidth, int newHeight) {
        if (this.app.getCurrentDisplay() == this
                && newWidth == Config.screenHeight
                && newHeight == Config.screenWidth
                && !this.initializing) {
            this.app.mainMenu.resize(newWidth, newHeight, this, 1);
            setupOptionMenu();
            this.app.loading.advance();
            this.loading = false;
            Config.landscape = true;
            // Landscape was forced on just above, so this toggle always ends in the unrotated
            // layout after the device turns, whatever mode was active before.
            toggleOrientation();
        }
    }

    /**
     * Draws in one of three states: the spinner while loading, the start of the load on the first
     * paint, and otherwise a copy of the prepared back buffer with the menu laid over it.
     */
    public final void paint(Graphics g) {
        if (this.loading) {
            this.app.loading.drawSpinner(g);
            return;
        }

        if (this.initializing) {
            // Runs the initialization task on the calling thread while the loading screen is set
            LoadTask2 loadTask = new LoadTask2(this);
            // Setting loading before the task runs makes any paint that arrives during the load
            // draw the spinner instead of starting a second load.
            this.loading = true;
            this.app.loading.reset(this, 3);
            Thread bgThread = new Thread(loadTask);
            bgThread.run();
            return;
        }

        // Everything except the menu is prepared by drawPage, so a paint never lays out the text
        // again.
        g.drawImage(Config.backBuffer, 0, 0, 0);
        if (this.menuOpen) {
            this.optionMenu.paint(g);
        }
        if (this.optionMenu.isMarqueeRunning()) {
            this.optionMenu.paintCurrentRow(g);
        }
    }

    /**
     * Handles keys in three stages: shortcut keys first, then the open menu, which always returns,
     * then reader navigation.
     */
    protected final void keyPressed(int keyCode) {
        if (this.initializing) {
            return;
        }

        // Check for shortcut keys (digits 0-9 and symbols #, *)
        if (keyCode >= 35 && keyCode <= 57) {
            // The shortcut codes are positive, while every case further down is negative, so after
            // a shortcut the later switches match nothing; # and * close the menu first so that
            // the menu branch is skipped.
            switch (keyCode) {
                case 35: // # key: toggle orientation
                    this.menuOpen = false;
                    toggleOrientation();
                    break;

                case 42: // * key: reload position
                    this.menuOpen = false;
                    reloadPosition();
                    break;

                case 49: // 1 key: move backward
                    // moveBackward reports whether the reader moved, and the scrollbar and buffer
                    // are redrawn only in that case.
                    if (this.app.nFont.moveBackward()) {
                        this.app.scrollbar.scrollTo(this.reader.topLine);
                        drawPage();
                        repaint();
                    }
                    break;

                case 51: // 3 key: move forward
                    if (this.app.nFont.moveForward()) {
                        this.app.scrollbar.scrollTo(this.reader.topLine);
                        drawPage();
                        repaint();
                    }
                    break;
            }
        }

        // Handle option menu navigation
        if (this.menuOpen) {
            switch (keyCode) {
                case -22:
                case -11:
                case -7: // close menu
                    this.optionMenu.stopMarquee();
                    this.menuOpen = false;
                    drawPage();
                    repaint();
                    break;

                case -21:
                case -6:
                case -5: // select menu item
                    // The selection is read before the marquee is stopped and the menu closed.
                    int selectedIndex = this.optionMenu.getSelectedIndex();
                    this.optionMenu.stopMarquee();
                    this.menuOpen = false;
                    // Indices 0 and 1 are the two rows built in setupOptionMenu; any other index
                    // only closes the menu.
                    switch (selectedIndex) {
                        case 0:
                            reloadPosition();
                            break;
                        case 1:
                            toggleOrientation();
                            break;
                    }
                    break;

                case -2: // Down arrow
                    this.optionMenu.moveDown();
                    repaint();
                    break;

                case -1: // Up arrow
                    this.optionMenu.moveUp();
                    repaint();
                    break;
            }
            return;
        }

        // Handle main reader navigation
        switch (keyCode) {
            case -22:
            case -11:
            case -7: // go back
                if (this.menuOpen) {
                    this.menuOpen = false;
                    repaint();
                } else {
                    this.optionMenu.stopMarquee();
                    // Modes 5, 6, 13 and 20 return to previousScreen, which must be a Canvas for
                    // the cast to succeed; mode 20 first stops playSound when it exists, and other
                    // modes stay on this screen.
                    switch (this.mode) {
                        case 5:
                        case 6:
                        case 13:
                            this.app.setCurrent((Canvas) this.previousScreen);
                            break;
                        case 20:
                            if (this.app.playSound != null) {
                                this.app.playSound.stopPlayback();
                            }
                            this.app.setCurrent((Canvas) this.previousScreen);
                            break;
                    }
                }
                break;

            case -21:
            case -6:
            case -5: // open menu
                // The menu is rebuilt on each opening, and the header is redrawn into the buffer
                // at once, because drawHeader picks its other variant while menuOpen is true.
                if (!this.menuOpen) {
                    this.menuOpen = true;
                    setupOptionMenu();
                    drawHeader(Config.backBuffer.getGraphics());
                    repaint();
                }
                break;

            // In landscape the page is shown rotated, so the arrows are remapped. Right scrolls
            // up and up goes to the previous page, matching onLeftKey and onDownKey.
            case -4: // Right arrow
                if (Config.landscape) {
                    scrollUp();
                } else {
                    goToNextPage();
                }
                break;

            case -3: // Left arrow
                onLeftKey();
                break;

            case -2: // Down arrow
                onDownKey();
                break;

            case -1: // Up arrow
                if (Config.landscape) {
                    goToPreviousPage();
                } else {
                    scrollUp();
                }
                break;
        }
    }

    /**
     * Synchronize scrollbar with current text state
     */
    private void syncScrollbar() {
        // Must run after reader.layout, since lineCount, visibleLines and topLine come from the
        // layout; the bar is 4 pixels wide and as tall as the text area.
        Config.mainApp.scrollbar.setBarColor(ScrollBarPainter.defaultColor);
        Config.mainApp.scrollbar.hideBorder(false);
        Config.mainApp.scrollbar.setBarSize(4, this.contentHeight);
        Config.mainApp.scrollbar.setItemCounts(this.reader.lineCount, this.reader.visibleLines, this.reader.lineHeight);
        Config.mainApp.scrollbar.scrollTo(this.reader.topLine);
    }

    /**
     * Switch to the next font style, then reload current position after text reset
     */
    private void reloadPosition() {
        // The page start is taken after the next style is loaded but before reset, because reset
        // would lose the position; after the text is laid out again seekLine puts the reader back
        // on that line.
        this.reader.loadNext();
        int currentLine = this.reader.getPageStart();
        this.reader.reset();
        loadPageContent();
        this.reader.seekLine(currentLine);
        this.app.scrollbar.scrollTo(this.reader.topLine);
        drawPage();
        repaint();
    }

    /**
     * Load page content based on mode (search result or calendar)
     */
    private void loadPageContent() {
        // Width and height go to the reader before setText and layout, so that the layout uses the
        // current orientation's size.
        this.reader.setLineWidth(this.contentWidth);
        this.reader.setViewHeight(this.contentHeight);

        // Remains null when neither open method has run, and then textData.length below throws, so
        // one of them must be called before the first paint.
        byte[] textData = null;

        if (this.fromSearch) {
            // Load search result content
            textData = this.app.dataReader.readPageData(this.currentPage, this.searchText);
        } else if (this.fromCalendar) {
            // Build calendar content from computed times
            PrayerTimes dateInfo = new PrayerTimes(6);

            // Encoded field labels
            byte[][] fieldLabels = {
                {0, 21, 13, 26, 61, -48, -33, -33},
                {0, 18, 97, -48, -33, -33},
                {0, 59, 0, 23, -33, 72, 37, 53, -33, -33, -48, -33, -33},
                {80, 110, 27, 85, -33, 34, 18, 6, 1, 35, -48, -33, -33},
                {0, 59, 0, 23, -33, 84, 114, 13, -33, -33, -48, -33, -33},
                {91, 13, 26, 35, -33, 34, 18, 6, 1, 35, -48, -33, -33},
                {0, 59, 0, 23, -33, 21, 92, 13, 35, -33, -48, -33, -33},
                {24, 33, 22, 113, -33, 68, 36, -33, -33, -48, -33, -33}
            };

            // Index 0 of getDate supplies the date for the calculation, while index 1 supplies the
            // date shown in the first entry.
            int[] dateData = Config.mainApp.calendar.getDate((byte) 0);

            // Compute the times for the selected date and location
            dateInfo.calculate(dateData[0], dateData[1], dateData[2],
                    new double[]{Config.defaultLongitude, Config.defaultLatitude},
                    CharMapper.zoneOffset(Config.timeZone),
                    Config.daylightSaving);

            // Get computed times
            String[] times = new String[8];
            times[0] = dateInfo.getDawnTime();
            times[1] = dateInfo.getSunriseTime();
            times[2] = dateInfo.getNoonTime();
            times[3] = dateInfo.getAsrTime();
            times[4] = dateInfo.getSunsetTime();
            times[5] = dateInfo.getMaghribTime();
            times[6] = dateInfo.getIshaTime();
            times[7] = dateInfo.getMidnightTime();

            // The fourth and seventh computed times are not shown. The eight labels pair, in
            // order, with the date, cityName and the six remaining times.
            String firstTime = times[0];
            String secondTime = times[1];
            String thirdTime = times[2];
            String fifthTime = times[4];
            String sixthTime = times[5];
            String eighthTime = times[7];

            int[] shownDate = Config.mainApp.calendar.getDate((byte) 1);

            // Convert to bytes and build combined byte array
            String dateStr = new StringBuffer().append(shownDate[0]).append("/")
                    .append(shownDate[1]).append("/").append(shownDate[2]).toString();

            // Each part is its label, then the encoded value, then the -32 separator; a label of 8
            // bytes and a value of 5 bytes give a part of 14 bytes with the separator at index 13.
            byte[] dateBytes = CharMapper.encodeText(dateStr);
            byte[] part1 = new byte[fieldLabels[0].length + dateBytes.length + 1];
            System.arraycopy(fieldLabels[0], 0, part1, 0, fieldLabels[0].length);
            System.arraycopy(dateBytes, 0, part1, fieldLabels[0].length, dateBytes.length);
            part1[part1.length - 1] = -32; // Entry separator

            // Config.cityName is already in encoded bytes, so it is copied without going through
            // encodeText.
            byte[] part2 = new byte[fieldLabels[1].length + Config.cityName.length + 1];
            System.arraycopy(fieldLabels[1], 0, part2, 0, fieldLabels[1].length);
            System.arraycopy(Config.cityName, 0, part2, fieldLabels[1].length, Config.cityName.length);
            part2[part2.length - 1] = -32;

            byte[] firstTimeBytes = CharMapper.encodeText(firstTime);
            byte[] part3 = new byte[fieldLabels[2].length + firstTimeBytes.length + 1];
            System.arraycopy(fieldLabels[2], 0, part3, 0, fieldLabels[2].length);
            System.arraycopy(firstTimeBytes, 0, part3, fieldLabels[2].length, firstTimeBytes.length);
            part3[part3.length - 1] = -32;

            byte[] secondTimeBytes = CharMapper.encodeText(secondTime);
            byte[] part4 = new byte[fieldLabels[3].length + secondTimeBytes.length + 1];
            System.arraycopy(fieldLabels[3], 0, part4, 0, fieldLabels[3].length);
            System.arraycopy(secondTimeBytes, 0, part4, fieldLabels[3].length, secondTimeBytes.length);
            part4[part4.length - 1] = -32;

            byte[] thirdTimeBytes = CharMapper.encodeText(thirdTime);
            byte[] part5 = new byte[fieldLabels[4].length + thirdTimeBytes.length + 1];
            System.arraycopy(fieldLabels[4], 0, part5, 0, fieldLabels[4].length);
            System.arraycopy(thirdTimeBytes, 0, part5, fieldLabels[4].length, thirdTimeBytes.length);
            part5[part5.length - 1] = -32;

            byte[] fifthTimeBytes = CharMapper.encodeText(fifthTime);
            byte[] part6 = new byte[fieldLabels[5].length + fifthTimeBytes.length + 1];
            System.arraycopy(fieldLabels[5], 0, part6, 0, fieldLabels[5].length);
            System.arraycopy(fifthTimeBytes, 0, part6, fieldLabels[5].length, fifthTimeBytes.length);
            part6[part6.length - 1] = -32;

            byte[] sixthTimeBytes = CharMapper.encodeText(sixthTime);
            byte[] part7 = new byte[fieldLabels[6].length + sixthTimeBytes.length + 1];
            System.arraycopy(fieldLabels[6], 0, part7, 0, fieldLabels[6].length);
            System.arraycopy(sixthTimeBytes, 0, part7, fieldLabels[6].length, sixthTimeBytes.length);
            part7[part7.length - 1] = -32;

            byte[] eighthTimeBytes = CharMapper.encodeText(eighthTime);
            // The last part has no separator, so the text does not end with an empty entry.
            byte[] part8 = new byte[fieldLabels[7].length + eighthTimeBytes.length];
            System.arraycopy(fieldLabels[7], 0, part8, 0, fieldLabels[7].length);
            System.arraycopy(eighthTimeBytes, 0, part8, fieldLabels[7].length, eighthTimeBytes.length);

            // Each part is copied at the sum of the lengths of the parts before it, so the parts
            // follow one another with no gaps.
            textData = new byte[part1.length + part2.length + part3.length + part4.length +
                    part5.length + part6.length + part7.length + part8.length];
            System.arraycopy(part1, 0, textData, 0, part1.length);
            System.arraycopy(part2, 0, textData, part1.length, part2.length);
            System.arraycopy(part3, 0, textData, part1.length + part2.length, part3.length);
            System.arraycopy(part4, 0, textData, part1.length + part2.length + part3.length, part4.length);
            System.arraycopy(part5, 0, textData, part1.length + part2.length + part3.length + part4.length, part5.length);
            System.arraycopy(part6, 0, textData, part1.length + part2.length + part3.length + part4.length + part5.length, part6.length);
            System.arraycopy(part7, 0, textData, part1.length + part2.length + part3.length + part4.length + part5.length + part6.length, part7.length);
            System.arraycopy(part8, 0, textData, part1.length + part2.length + part3.length + part4.length + part5.length + part6.length + part7.length, part8.length);
        }

        // Set text and layout
        this.reader.setText(textData);
        int dataSize = textData.length;
        this.reader.layout();
        // Every load starts at line zero; callers that keep the position save the page start first
        // and seek back to it afterwards.
        this.app.nFont.seekLine(0);

        // Synchronize scrollbar based on landscape
        this.app.scrollbar.scrollTo(this.reader.topLine);
        // Landscape draws into a buffer with no header above the text, so the scrollbar starts
        // at the origin; otherwise it starts under the header.
        if (Config.landscape) {
            syncScrollbar();
            Config.mainApp.scrollbar.setOrigin(0, 0);
        } else {
            syncScrollbar();
            Config.mainApp.scrollbar.setOrigin(0, HeaderFooter.headerHeight);
        }
    }

    /**
     * Toggle between portrait and landscape orientation
     */
    private void toggleOrientation() {
        // The page start is saved before the flag flips because the new width and height change
        // the line breaks; seekLine then returns to the same text line, not the same page.
        int currentLine = this.reader.getPageStart();
        Config.landscape = !Config.landscape;
        updateLayout();
        loadPageContent();
        this.reader.seekLine(currentLine);
        this.app.scrollbar.scrollTo(this.reader.topLine);
        drawPage();
        repaint();
    }

    /**
     * Update layout margins and content dimensions based on orientation
     */
    private void updateLayout() {
        if (Config.landscape) {
            // Landscape lays text along the screen's height. With a 240x320 screen and a
            // 20-pixel footer, the width is 320 - 20 - 8 = 292 and the height is 240.
            this.contentWidth = Config.screenHeight - HeaderFooter.footerHeight - 4 - 4;
            this.contentHeight = Config.screenWidth;
        } else {
            // With a 240-pixel screen and listPadding 4, the width is 240 - 8 - 4 - 4 = 224; the
            // height is what remains between the header and the footer.
            this.contentWidth = Config.screenWidth - (Config.listPadding << 1) - 4 - 4;
            this.contentHeight = Config.screenHeight - HeaderFooter.headerHeight - HeaderFooter.footerHeight;
        }

        if (Config.landscape) {
            this.marginY = 0;
            this.marginX = 6;
        } else {
            this.marginY = HeaderFooter.headerHeight;
            this.marginX = Config.listPadding + 4 + 2;
        }
    }

    /**
     * Returns the length reported by drawTitleParts, which drawPage adds to the pagination width
     * to decide whether the full page count fits across the screen.
     */
    private int drawHeader(Graphics g) {
        int headerLength;

        // Mode 7 and an open menu use variant 5; every other case uses variant 4.
        if (this.mode != 7 && !this.menuOpen) {
            headerLength = this.app.headerfooter.drawTitleParts(g, (byte) 4, (byte) 0, (byte) 3);
        } else {
            headerLength = this.app.headerfooter.drawTitleParts(g, (byte) 5, (byte) 0, (byte) 3);
        }

        return headerLength;
    }

    /**
     * Draw the complete page including background, content, header, footer etc.
     */
    private void drawPage() {
        // Prepare screen buffer based on orientation
        if (Config.landscape) {
            // In landscape the page is drawn into a buffer with width and height swapped and
            // rotated afterwards; a 240x320 screen gets a 320x240 buffer here.
            Config.backBuffer = null;
            Config.backBuffer = Image.createImage(Config.screenHeight, Config.screenWidth);
        }

        // In the unrotated layout this keeps drawing into the existing back buffer, which is
        // reused across pages.
        Graphics g = Config.backBuffer.getGraphics();

        // Draw background
        this.app.mainMenu.drawBackground(g, Config.landscape);

        // Draw scrollbar
        this.app.scrollbar.paint(g);

        // Draw page text
        this.reader.setGraphics(g);
        // The offset has to be set before draw, since updateLayout gives different margins for the
        // two layouts.
        this.reader.setFontOffset(this.marginX, this.marginY);
        this.reader.draw();

        // Rotate the buffer when landscape
        if (Config.landscape) {
            // Rotation yields a new image, so the Graphics has to be fetched again for the header
            // and footer to go onto the rotated buffer.
            Config.backBuffer = CharMapper.rotateImage(Config.backBuffer, 5);
            g = Config.backBuffer.getGraphics();
        }

        // Draw the title
        if (!Config.landscape) {
            // Title indices are drawn only in the unrotated layout, and only for modes 5, 6, 7 and
            // 20.
            switch (this.mode) {
                case 5:
                    this.app.headerfooter.drawTitleIndex(g, 4);
                    break;

                case 6:
                    this.app.headerfooter.drawTitleIndex(g, 5);
                    break;

                case 7:
                    this.app.headerfooter.drawTitleIndex(g, 9);
                    break;

                case 20:
                    this.app.headerfooter.drawTitleIndex(g, 27);
                    break;
            }
        }

        int headerHeight = drawHeader(g);

        // Draw pagination if multiple pages
        if (this.firstPage != this.pageCount) {
            String pageNumberText;
            int pageNumberWidth;

            // Holds the total twice, as in "5/5" for pages 1 to 5, to measure the widest full
            // label; if the header plus this width plus the arrows exceeds the screen width, only
            // the current number is drawn.
            String totalPages = new StringBuffer().append(this.pageCount - this.firstPage + 1).append("/")
                    .append(this.pageCount - this.firstPage + 1).toString();
            int headerSpace = headerHeight + this.app.numFont.measureWidth(totalPages)
                    + this.app.headerfooter.getArrowWidth();

            if (headerSpace > Config.screenWidth) {
                // Short format when space is limited
                pageNumberText = new StringBuffer().append(this.currentPage - this.firstPage + 1).toString();
                pageNumberWidth = this.app.numFont.measureWidth(pageNumberText);
            } else {
                // Full format "current/total"
                pageNumberText = new StringBuffer().append(this.currentPage - this.firstPage + 1).append("/")
                        .append(this.pageCount - this.firstPage + 1).toString();
                // The full label gets 4 extra pixels of space for the arrows.
                pageNumberWidth = this.app.numFont.measureWidth(pageNumberText) + 4;
            }

            // Draw navigation arrows
            if (this.currentPage == this.firstPage) {
                this.app.headerfooter.drawArrows(g, false, true, pageNumberWidth);
            } else if (this.currentPage == this.pageCount) {
                this.app.headerfooter.drawArrows(g, true, false, pageNumberWidth);
            } else {
                this.app.headerfooter.drawArrows(g, true, true, pageNumberWidth);
            }

            // Draw footer with page numbers
            int footerX = (Config.screenWidth - this.app.numFont.measureWidth(pageNumberText)) / 2;
            // Centres the number vertically in the footer: a 320-pixel screen, a 20-pixel footer
            // and a 12-pixel font give 320 - 4 - 12 = 304.
            int footerY = Config.screenHeight - (HeaderFooter.footerHeight - this.app.numFont.getHeight()) / 2
                    - this.app.numFont.getHeight();

            // Config.soundOn only picks the last drawing argument, 0 or 2.
            if (Config.soundOn) {
                this.app.numFont.drawText(g, pageNumberText, footerX, footerY, (byte) 1, (byte) 0);
            } else {
                this.app.numFont.drawText(g, pageNumberText, footerX, footerY, (byte) 1, (byte) 2);
            }
        }
    }

    /**
     * Go to previous page (search mode or calendar mode)
     */
    private void goToPreviousPage() {
        // Paging stops at the bounds; each new page is loaded from line zero.
        if (this.currentPage > this.firstPage) {
            this.currentPage--;
            loadPageContent();
            drawPage();
            repaint();
        }
    }

    /**
     * Go to next page (search mode or calendar mode)
     */
    private void goToNextPage() {
        if (this.currentPage < this.pageCount) {
            this.currentPage++;
            loadPageContent();
            drawPage();
            repaint();
        }
    }

    /**
     * Scroll up one page in the reader
     */
    private void scrollUp() {
        // The reader and the scrollbar move separately and must move by the same step, or the bar
        // and the text drift apart.
        this.reader.scrollUp();
        this.app.scrollbar.scrollUp();
        drawPage();
        repaint();
    }

    /**
     * Scroll down one page in the reader
     */
    private void scrollDown() {
        this.reader.scrollDown();
        this.app.scrollbar.scrollDown();
        drawPage();
        repaint();
    }

    /**
     * Handle down key: next page when landscape, scroll down otherwise
     */
    private void onDownKey() {
        if (Config.landscape) {
            goToNextPage();
        } else {
            scrollDown();
        }
    }

    /**
     * Handle left arrow: scroll down when landscape, previous page otherwise
     */
    private void onLeftKey() {
        if (Config.landscape) {
            scrollDown();
        } else {
            goToPreviousPage();
        }
    }

    /**
     * Held keys repeat as presses, so holding a key keeps scrolling or paging.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        // Stores the start point that detectGesture compares against on drag and release.
        this.app.pointerManager.setDownPoint(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        // A release after a swipe is ignored, since pointerDragged has already acted on the
        // gesture.
        if (this.app.pointerManager.isSwiped()) {
            return;
        }

        this.app.pointerManager.setCurrentPoint(x, y);

        switch (this.app.pointerManager.detectGesture()) {
            case 20: // Tap
                if (this.menuOpen) {
                    int selectedIndex = this.optionMenu.getSelectedIndex();
                    int menuIndex = this.optionMenu.indexAt(x, y);
                    if (menuIndex != -1) {
                        // Tapping the row that is already selected acts like the select key;
                        // tapping a different row only repaints.
                        if (menuIndex == selectedIndex) {
                            keyPressed(-5);
                        } else {
                            repaint();
                        }
                    }
                } else {
                    if (Config.landscape) {
                        // In landscape the distance from the right edge picks the number of scroll
                        // steps: screenWidth 240, x 40 and lineHeight 20 give 10 calls, each
                        // scrolling down and redrawing.
                        int lineCount = (Config.screenWidth - x) / this.reader.lineHeight;
                        for (int i = 0; i < lineCount; i++) {
                            onLeftKey();
                        }
                    } else if (y < Config.screenHeight - HeaderFooter.footerHeight) {
                        // In portrait the distance below the header picks the step count; a tap
                        // inside the header gives zero or a negative count, so the loop does not
                        // run.
                        int lineCount = (y - HeaderFooter.headerHeight) / this.reader.lineHeight;
                        for (int i = 0; i < lineCount; i++) {
                            onDownKey();
                        }
                    }
                }
                break;
            // Gestures 31, 32 and 33 are sent on as the key codes -6, -5 and -7.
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

    protected final void pointerDragged(int x, int y) {
        this.app.pointerManager.setPointerPoint(x, y);

        // Drag gestures are sent on as the arrow codes, so landscape remapping happens in
        // keyPressed.
        switch (this.app.pointerManager.detectGesture()) {
            case 23:
                keyPressed(-2);
                break;
            case 21:
                keyPressed(-1);
                break;
            case 22:
                keyPressed(-4);
                break;
            case 24:
                keyPressed(-3);
                break;
        }
    }

    private void setupOptionMenu() {
        this.optionMenu.setOuterColor(ListPanel.backgroundColor);
        this.optionMenu.setInnerColor(ListPanel.highlightColor);
        byte[][] menuData = {{5, 92, 33, 33, 13, -33, 18, 27, 24, 41, -33, -57, -56, -58},
            {50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58}
        };
        // The row count comes from menuData, two rows whose order matches the indices that
        // keyPressed handles; reset runs before setItems.
        this.optionMenu.setBoundsWithColumns(this, menuData.length, false, true, false);
        this.optionMenu.reset();
        this.optionMenu.setItems(menuData);
    }

    public final void openSearchResult(int spareIndex1, int spareIndex2, int spareIndex3,
            String searchText, boolean flag) {
        // Shows one page at position 1 of 1 and keeps the search text that loadPageContent passes
        // to readPageData.
        fromSearch = true;
        currentPage = 1;
        pageCount = 1;
        firstPage = 1;
        this.searchText = searchText;
        setupOptionMenu();
    }

    public final void openFromCalendar() {
        // fromSearch is cleared so that loadPageContent takes the calendar branch.
        fromSearch = false;
        currentPage = 1;
        pageCount = 1;
        firstPage = 1;
        fromCalendar = true;
        setupOptionMenu();
    }

    /**
     * Order matters here: updateLayout sets the sizes that loadPageContent passes to the reader,
     * and drawPage needs the laid-out text. The flags are cleared before repaint so that the next
     * paint copies the buffer instead of starting another load.
     */
    static void initialize(ReaderCanvas canvas) {
        canvas.app.loading.advance();
        canvas.updateLayout();
        canvas.loadPageContent();
        canvas.app.loading.advance();
        canvas.drawPage();
        canvas.loading = false;
        canvas.initializing = false;
        canvas.repaint();
    }

}
