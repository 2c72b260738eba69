/*
 * Displays a page of text with a caret that moves by line, by step or by tap, and lets two centre
 * presses mark a range that a confirm key hands on. open only records state. The next paint sees
 * loadPending and runs layoutText, which sizes the text area, lays out the page bytes and seeks to
 * the saved line. It then loads the per-page offset tables and draws everything except the caret
 * into Config.backBuffer. Each later paint copies that buffer and draws the blinking caret over
 * it. Every move works through lineStarts and lineOffsets, which must be reloaded whenever the
 * layout scrolls.
 */
package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen reader that shows paged text with a movable cursor and a two-press selection. The
 * selection is handed on according to readMode. When landscape is set, everything is drawn
 * rotated: the back buffer is rebuilt with width and height swapped and then converted.
 */
public final class TextReaderCanvas extends Canvas {
    /**
     * Horizontal inset in pixels. layoutText subtracts it twice, once for each side, from the
     * content width.
     */
    private static final int LINE_PADDING;

    /**
     * Paging engine shared with the main app. It keeps its own top line and page range, which
     * seekLine and the scroll helpers move one line at a time.
     */
    private PagedText layout = null;

    /**
     * True from open until layoutText finishes. While it is set, paint starts the layout,
     * keyPressed ignores every key and sizeChanged does no relayout.
     */
    private boolean loadPending;
    /**
     * While set, paint draws only the loading spinner instead of the back buffer.
     */
    private boolean busy;

    /**
     * Size of the text area in the unrotated frame the layout works in. In landscape the screen
     * height supplies the width.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Pixel origin of the text area, passed to the layout as its font offset and used to turn rows
     * into cursor y values.
     */
    private int leftEdge;
    private int topEdge;
    /**
     * Document line shown at the window top. lineInWindow always equals currentLine minus
     * firstLine.
     */
    private int firstLine;
    /**
     * Number of lines that fit in the window, capped at totalLines by layoutText.
     */
    private int visibleLines;
    /**
     * Cursor row inside the window, kept within 0..visibleLines - 1 by nextLine and prevLine.
     */
    private int lineInWindow;
    private int currentLine;
    private int totalLines;

    /**
     * X pixel for each byte of the page now in the window, indexed by byte position minus the
     * layout's page start.
     */
    private short[] lineOffsets;
    /**
     * One entry per visible row. Cursor positions on row k start one past lineStarts[k] and run up
     * to the next row's entry.
     */
    private int[] lineStarts;
    /**
     * Full text for pageId as read by the data reader. cursorPos and both selection bounds index
     * into it.
     */
    private byte[] pageBytes;

    /**
     * Tells paint to draw the caret over the back buffer. paint clears it afterwards, so the caret
     * appears only when a blink, key or pointer event sets it again.
     */
    private boolean needsRedraw;
    /**
     * Blink phase toggled by CursorBlinkTask. When it is false, a redraw shows the buffer without
     * the caret.
     */
    private boolean cursorVisible;
    /**
     * True between the first and second centre press. selectStart stays fixed while the highlight
     * follows the cursor.
     */
    private boolean selecting;
    /**
     * Direction reported by the finished layout. When it is false, paint shifts the caret top by
     * the ascent minus the line height.
     */
    private boolean reversed;
    /**
     * Set to true by open. It picks the caret's starting edge and the side its tick is drawn on.
     * It also sets which way findCursorIndex compares x positions and which way the step keys
     * move.
     */
    private boolean rightToLeft;

    /**
     * Caret pixel position. cursorPos is the matching byte index into pageBytes.
     */
    private int cursorX;
    private int cursorY;
    private int cursorPos;
    /**
     * Column that line moves aim for, so that crossing a short line does not lose the horizontal
     * position. It is -1 after reset.
     */
    private int targetX;
    /**
     * Both are -1 when unset. selectEnd stays -1 until the second centre press, and the two may be
     * in either order until confirm swaps them.
     */
    private int selectStart;
    private int selectEnd;

    /**
     * Set by open. It chooses the header title and what happens to a confirmed selection: mode 1
     * returns, mode 2 opens an SmsCanvas, mode 3 starts LookupTask, and modes 4 and 5 only clear
     * the page.
     */
    private byte readMode;
    /**
     * showOverlay sets this to 1. While the overlay is shown with type 1, the confirm keys close
     * it and return to the previous screen.
     */
    private byte overlayType;
    /**
     * Decoded selection waiting for LookupTask, which reads it and then clears it.
     */
    private String pendingText;
    private int pageId;
    /**
     * Screen shown again on back, on closing the overlay, and as the SMS screen's return target.
     */
    private Canvas previousScreen;
    private PopupWindow overlay;
    private boolean overlayShown = false;

    /**
     * One timer per canvas. blinkTask holds the scheduled task, and startBlink cancels any earlier
     * task first, so only one blink runs at a time.
     */
    private Timer blinkTimer;
    private CursorBlinkTask blinkTask = null;

    /**
     * Full-screen, and uses the app's alert window and paging engine by reference instead of
     * creating its own.
     */
    public TextReaderCanvas() {
        this.setFullScreenMode(true);
        this.overlay = Config.mainApp.alertWindow;
        this.layout = Config.mainApp.nFont;
        this.blinkTimer = new Timer();
    }

    /**
     * Relayout happens only while this canvas is current, when the new size equals the configured
     * screen size with its axes swapped, and while no load is pending. The main menu is resized
     * first. reset then zeroes currentLine, so layoutText reopens the page at its first line.
     */
    protected final void sizeChanged(int width, int height) {
        if (Config.mainApp.getCurrentDisplay() == this) {
            if (width == Config.screenHeight && height == Config.screenWidth && !this.loadPending) {
                this.cancelBlink();
                this.busy = true;
                Config.mainApp.mainMenu.resize(width, height, this, 3);
                this.reset();
                this.layoutText();
            }
        }
    }

    /**
     * Only records state. The layout is deferred to the next paint by loadPending. currentLine is
     * written after reset because reset zeroes it.
     */
    public final void open(final Canvas parent, final byte mode, final int textId, final int line, final boolean b) {
        this.previousScreen = parent;
        this.readMode = mode;
        this.pageId = textId;
        this.reset();
        this.currentLine = line;
        this.loadPending = true;
        this.rightToLeft = true;
    }

    /**
     * Returns window, cursor and selection to their empty state and drops the page tables. The
     * content size falls back to the full screen until layoutText measures it again.
     */
    private void reset() {
        this.needsRedraw = false;
        this.firstLine = 0;
        this.lineInWindow = 0;
        this.currentLine = 0;
        this.totalLines = 0;
        this.visibleLines = 0;
        this.cursorVisible = false;
        this.cursorX = 0;
        this.cursorY = 0;
        this.targetX = -1;
        this.selecting = false;
        this.selectStart = -1;
        this.selectEnd = -1;
        this.cursorPos = 0;
        this.contentWidth = Config.screenWidth;
        this.contentHeight = Config.screenHeight;
        this.leftEdge = 0;
        this.topEdge = 0;
        this.busy = false;
        this.pageBytes = null;
        this.lineOffsets = null;
        this.lineStarts = null;
    }

    /**
     * Sets up the shared scrollbar from the layout's line count, visible lines and line height,
     * then moves it to the layout's current top line. Callers set the origin afterwards.
     */
    private void updateScrollbar() {
        Config.mainApp.scrollbar.setBarColor(ScrollBarPainter.defaultColor);
        Config.mainApp.scrollbar.hideBorder(false);
        Config.mainApp.scrollbar.setBarSize(4, this.contentHeight);
        Config.mainApp.scrollbar.setItemCounts(this.layout.lineCount, this.layout.visibleLines, this.layout.lineHeight);
        Config.mainApp.scrollbar.scrollTo(this.layout.topLine);
    }

    /**
     * Runs synchronously inside paint through LayoutTask2. It sizes the text area, lays out the
     * page, seeks to currentLine, loads the tables and places the cursor. It then draws the back
     * buffer and finally clears busy and loadPending and starts the blink. The loading indicator
     * advances once at the start and once at the end.
     */
    private void layoutText() {
        Config.mainApp.loading.advance();

        // Landscape text runs along the long side. With screenHeight 320 and a footer of 20,
        // contentWidth is 320 - 20 - 4 - 4 = 292, and the whole screen width becomes
        // contentHeight.
        if (Config.landscape) {
            this.contentWidth = Config.screenHeight - HeaderFooter.footerHeight - TextReaderCanvas.LINE_PADDING - TextReaderCanvas.LINE_PADDING;
            this.contentHeight = Config.screenWidth;
        } else {
            // Portrait width loses listPadding on both sides (the shift doubles it) plus both
            // paddings. With width 240 and listPadding 5, this gives 240 - 10 - 8 = 222.
            this.contentWidth = Config.screenWidth - (Config.listPadding << 1) - TextReaderCanvas.LINE_PADDING - TextReaderCanvas.LINE_PADDING;
            this.contentHeight = Config.screenHeight - HeaderFooter.headerHeight - HeaderFooter.footerHeight;
        }

        if (Config.landscape) {
            this.leftEdge = 6;
            this.topEdge = 0;
        } else {
            this.leftEdge = Config.listPadding + TextReaderCanvas.LINE_PADDING + 2;
            this.topEdge = HeaderFooter.headerHeight;
        }

        // The engine gets its width and height before layout runs, so its line count and visible
        // lines match this area. The page bytes are read again from the data reader on every
        // layout.
        this.layout.reset();
        this.layout.setLineWidth(this.contentWidth);
        this.layout.setViewHeight(this.contentHeight);
        this.pageBytes = Config.mainApp.dataReader.readAtPosition(this.pageId);
        this.layout.setText(this.pageBytes);
        this.layout.layout();

        if (Config.landscape) {
            this.leftEdge = 6;
            this.topEdge = 0;
        } else {
            this.leftEdge = Config.listPadding + TextReaderCanvas.LINE_PADDING + 2;
            this.topEdge = HeaderFooter.headerHeight;
        }

        // Direction, visible line count and total line count are read from the layout only once
        // layout has finished.
        this.layout.reset();
        this.reversed = this.layout.isRightToLeft();
        this.visibleLines = this.layout.visibleLines;
        this.totalLines = this.layout.lineCount;

        // Short texts shrink the window so that seekLine cannot push firstLine below zero. With 3
        // lines and room for 10, visibleLines becomes 3 and firstLine is always 0.
        if (this.totalLines < this.visibleLines) {
            this.visibleLines = this.totalLines;
        }

        // seekLine also scrolls the layout to firstLine and moves the scrollbar there.
        this.seekLine(this.currentLine);

        // The caret starts on the leading edge of the text area: the right edge for right-to-left
        // text, the left edge otherwise.
        if (this.rightToLeft) {
            this.cursorX = this.leftEdge + this.contentWidth;
        } else {
            this.cursorX = this.leftEdge;
        }

        // With topEdge 20, lineHeight 16 and lineInWindow 5, cursorY is 20 + 80 = 100.
        this.cursorY = this.topEdge + this.lineInWindow * this.layout.lineHeight;

        // The scrollbar origin is the top-left corner in landscape and sits just below the header
        // in portrait.
        if (Config.landscape) {
            this.updateScrollbar();
            Config.mainApp.scrollbar.setOrigin(0, 0);
        } else {
            this.updateScrollbar();
            Config.mainApp.scrollbar.setOrigin(0, HeaderFooter.headerHeight);
        }

        this.lineStarts = null;
        this.lineOffsets = null;
        // Tables are loaded only after seekLine has moved the layout to the window top. cursorPos
        // then goes to the start of the cursor's line, lineInWindow lines below it.
        this.loadLineTables();
        this.cursorPos = this.lineStarts[this.lineInWindow] + 1;
        // The target column comes from the offset table, indexed relative to the page start, so
        // later line moves aim at this x position.
        this.targetX = this.lineOffsets[this.cursorPos - this.layout.getPageStart()];
        // The buffer is filled before busy is cleared, so the first normal paint has the page to
        // show.
        this.redrawBuffer();
        Config.mainApp.loading.advance();
        this.busy = false;
        this.loadPending = false;
        this.startBlink();
        this.repaint();
    }

    /**
     * Must run after every change of the layout's top line. Both tables describe only the page now
     * in the window, and every cursor lookup indexes them relative to getPageStart.
     */
    private void loadLineTables() {
        this.layout.setFontOffset(this.leftEdge, this.topEdge);
        this.lineOffsets = this.layout.layoutGlyphs();
        this.lineStarts = this.layout.getLineStarts();
    }

    /**
     * Clamps line to 0..totalLines - 1, then keeps the window full where possible. With totalLines
     * 50, visibleLines 10 and line 45, firstLine becomes 40 and lineInWindow 5.
     */
    private void seekLine(final int line) {
        if (line > this.totalLines - 1) {
            this.currentLine = this.totalLines > 0 ? this.totalLines - 1 : 0;
        } else if (line < 0) {
            this.currentLine = 0;
        } else {
            this.currentLine = line;
        }

        this.firstLine = this.currentLine;

        if (this.firstLine > this.totalLines - this.visibleLines) {
            this.firstLine = this.totalLines - this.visibleLines;
        }

        this.lineInWindow = this.currentLine - this.firstLine;

        // Steps the layout one line at a time. Stepping stops early if scrollDown or scrollUp
        // returns false.
        if (this.layout.topLine < this.firstLine) {
            for (int top = this.layout.topLine; top < this.firstLine && this.layout.scrollDown(); top++) {
                // advance
            }
        } else if (this.layout.topLine > this.firstLine) {
            for (int top = this.layout.topLine; top > this.firstLine && this.layout.scrollUp(); top--) {
                // retreat
            }
        }

        // The scrollbar follows the layout's real top line, which differs from firstLine if
        // stepping stopped early.
        Config.mainApp.scrollbar.scrollTo(this.layout.topLine);
        // cursorPos falls back to the page start. Callers that need another position set it
        // afterwards, as layoutText and the paging keys do.
        this.cursorPos = this.layout.getPageStart();
    }

    /**
     * Paint has three states: the spinner while busy, starting the layout while a load is pending,
     * and otherwise the back buffer with the caret and overlay drawn over it.
     */
    public final void paint(final Graphics graphics) {
        if (this.busy) {
            Config.mainApp.loading.drawSpinner(graphics);
            return;
        }

        if (this.loadPending) {
            // busy is set before the layout runs, so any paint that comes while it is under way
            // shows only the spinner.
            this.busy = true;
            Config.mainApp.loading.reset(this, 3);
            // runs the layout on the calling thread
            new Thread(new LayoutTask2(this)).run();
            return;
        }

        // The back buffer already holds text, highlight, scrollbar, header and footer. Only the
        // caret and the overlay are drawn live.
        graphics.drawImage(Config.backBuffer, 0, 0, 0);

        if (this.needsRedraw) {
            // cursorY is the top of the row. For a layout that is not reversed, the ascent of the
            // current style minus the line height is added to it.
            int cursorTop = this.cursorY;

            if (!this.reversed) {
                cursorTop += this.layout.ascents[PagedText.styleIndex] - this.layout.lineHeight;
            }

            if (this.cursorVisible) {
                graphics.setStrokeStyle(0);
                graphics.setColor(PagedText.textColor);

                // Portrait draws a vertical bar one line tall, with a 3x3 tick at its top on the
                // leading side: to the left for right-to-left text, to the right otherwise.
                if (!Config.landscape) {
                    if (this.rightToLeft) {
                        graphics.drawLine(this.cursorX, cursorTop, this.cursorX, cursorTop + this.layout.lineHeight);
                        graphics.fillRect(this.cursorX - 3, cursorTop, 3, 3);
                    } else {
                        graphics.drawLine(this.cursorX, cursorTop, this.cursorX, cursorTop + this.layout.lineHeight);
                        graphics.fillRect(this.cursorX + 1, cursorTop, 3, 3);
                    }
                } else if (this.rightToLeft) {
                    // Landscape rotates the caret into a horizontal bar at y = cursorX, with x
                    // mirrored from contentHeight. With cursorTop 40, contentHeight 240 and
                    // lineHeight 16, the bar spans x 184 to 200.
                    graphics.drawLine(this.contentHeight - cursorTop - this.layout.lineHeight, this.cursorX, this.contentHeight - cursorTop, this.cursorX);
                    graphics.fillRect(this.contentHeight - cursorTop - 3, this.cursorX - 3, 3, 3);
                } else {
                    graphics.drawLine(this.contentHeight - cursorTop - this.layout.lineHeight, this.cursorX, this.contentHeight - cursorTop, this.cursorX);
                    graphics.fillRect(this.contentHeight - cursorTop - 3 + 1, this.cursorX + 1, 3, 3);
                }
            }

            this.needsRedraw = false;
        }

        // The overlay is painted last, so it covers page and caret while overlayShown is set.
        if (this.overlayShown) {
            this.overlay.paint(graphics);
        }
    }

    /**
     * Draws title parts into the back buffer according to state: one set while selecting, another
     * when no selection is finished, and, once selectEnd is set, a title chosen by readMode. Every
     * branch passes 5 as the second argument.
     */
    private void drawHeaderFooter() {
        final Graphics graphics = Config.backBuffer.getGraphics();

        if (this.selecting) {
            Config.mainApp.headerfooter.drawTitleParts(graphics, (byte) 0, (byte) 5, (byte) 2);
            return;
        }

        if (this.selectEnd == -1) {
            Config.mainApp.headerfooter.drawTitleParts(graphics, (byte) 0, (byte) 5, (byte) 3);
            return;
        }

        byte titleId;
        byte menuId;

        // Modes 4 and 5 share one title. Unknown modes fall back to title 0, as when there is no
        // selection.
        switch (this.readMode) {
            case 1:
                titleId = 12;
                menuId = 5;
                Config.mainApp.headerfooter.drawTitleParts(graphics, titleId, menuId, (byte) 3);
                return;
            case 2:
                titleId = 10;
                menuId = 5;
                break;
            case 3:
                titleId = 11;
                menuId = 5;
                break;
            case 5:
            case 4:
                titleId = 15;
                menuId = 5;
                break;
            default:
                titleId = 0;
                menuId = 5;
                break;
        }

        Config.mainApp.headerfooter.drawTitleParts(graphics, titleId, menuId, (byte) 3);
    }

    /**
     * Rebuilds the whole back buffer: background, scrollbar, then the page text with any
     * highlight. In landscape a fresh buffer with swapped sides is drawn in the unrotated frame
     * and then turned by CharMapper. Header and footer are drawn last.
     */
    private void redrawBuffer() {
        if (Config.landscape) {
            Config.backBuffer = null;
            Config.backBuffer = Image.createImage(Config.screenHeight, Config.screenWidth);
        }

        final Graphics graphics = Config.backBuffer.getGraphics();
        Config.mainApp.mainMenu.drawBackground(graphics, Config.landscape);
        Config.mainApp.scrollbar.paint(graphics);
        this.layout.setGraphics(graphics);
        this.layout.setFontOffset(this.leftEdge, this.topEdge);
        this.layout.draw();

        // Config.backBuffer is reassigned to the rotated result, so the Graphics fetched above may
        // no longer reach it. drawHeaderFooter asks the current buffer for its own Graphics.
        if (Config.landscape) {
            Config.backBuffer = CharMapper.rotateImage(Config.backBuffer, 5);
            Config.backBuffer.getGraphics();
        }

        // Portrait only: the title index goes onto the same Graphics before the header and footer.
        if (!Config.landscape) {
            Config.mainApp.headerfooter.drawTitleIndex(graphics, 10);
            Config.backBuffer.getGraphics();
        }

        this.drawHeaderFooter();
    }

    /**
     * Moves currentLine forward one line. Inside the window only lineInWindow grows. On the bottom
     * row the window shifts instead: firstLine grows and lineInWindow stays. On the last line
     * nothing changes. It returns true only when the window shifted, so callers know to scroll the
     * layout and reload the tables.
     */
    private boolean nextLine() {
        boolean scrolled = false;

        if (this.lineInWindow + 1 >= this.visibleLines) {
            if (this.currentLine + 1 < this.totalLines) {
                this.currentLine++;
                this.firstLine++;
                scrolled = true;
            }
        } else {
            this.currentLine++;
            this.lineInWindow++;
        }

        return scrolled;
    }

    /**
     * Mirror of nextLine. On the top row it shifts the window back unless currentLine is already
     * 0, and it returns true only in that case.
     */
    private boolean prevLine() {
        boolean scrolled = false;

        if (this.currentLine == this.firstLine) {
            if (this.currentLine != 0) {
                this.currentLine--;
                this.firstLine--;
                scrolled = true;
            }
        } else {
            this.currentLine--;
            this.lineInWindow--;
        }

        return scrolled;
    }

    /**
     * Recomputes the caret pixel from cursorPos and lineInWindow, so the tables must already match
     * the layout's page. Step moves pass true to adopt the new column as target. Line moves pass
     * false, so the remembered column survives short lines.
     */
    private void updateCursor(final boolean updateTargetX) {
        this.cursorX = this.lineOffsets[this.cursorPos - this.layout.getPageStart()];
        this.cursorY = this.topEdge + this.lineInWindow * this.layout.lineHeight;

        if (updateTargetX) {
            this.targetX = this.cursorX;
        }
    }

    /**
     * Scans the cursor's row for the first position whose x reaches targetX: at or left of it for
     * right-to-left text, at or right of it otherwise. If none does, the row's end is returned.
     * With offsets 10, 20, 30 and targetX 25 in left-to-right text, the third position is chosen.
     */
    private int findCursorIndex(final int targetX) {
        final int pageStart = this.layout.getPageStart();
        int lineEnd;

        // The last table row has no following entry, so the layout's page end bounds it.
        if (this.lineInWindow < this.lineStarts.length - 1) {
            lineEnd = this.lineStarts[this.lineInWindow + 1];
        } else {
            lineEnd = this.layout.getPageEnd();
        }

        int result = lineEnd;

        for (int i = this.lineStarts[this.lineInWindow] + 1; i < lineEnd; i++) {
            if ((this.rightToLeft && this.lineOffsets[i - pageStart] <= targetX)
                || (!this.rightToLeft && this.lineOffsets[i - pageStart] >= targetX)) {
                result = i;
                break;
            }
        }

        return result;
    }

    private boolean stepLine(final boolean forward) {
        boolean scrolled = false;

        if ((forward || this.currentLine > 0) && (!forward || this.currentLine < this.totalLines - 1)) {
            if (forward) {
                scrolled = this.nextLine();
            } else {
                scrolled = this.prevLine();
            }

            if (scrolled) {
                if (forward) {
                    this.scrollForward();
                } else {
                    this.scrollBackward();
                }

                this.loadLineTables();
            }

            this.cursorPos = this.findCursorIndex(this.targetX);
        }

        return scrolled;
    }

    /**
     * Moves cursorPos one byte in the given direction, then keeps going over bytes in -23..-13 so
     * runs of them are crossed whole. Moving forward from 7 with bytes 8 and 9 in that range and
     * byte 10 outside it, the cursor stops at 10. Going back from just after a -32 or -10 byte
     * takes a single step and changes row. Going forward, landing just after such a byte also
     * changes row.
     */
    private boolean stepWord(final boolean forward) {
        boolean scrolled = false;
        boolean landedOnSpace = false;
        final int direction = forward ? 1 : -1;

        // Backward needs cursorPos above 0 and forward needs it below the text length, so the
        // cursor never leaves pageBytes through this method.
        if ((forward || this.cursorPos > 0) && (!forward || this.cursorPos < this.pageBytes.length)) {
            if (this.cursorPos >= 0
                && this.cursorPos < this.pageBytes.length
                && !forward
                && (this.pageBytes[this.cursorPos - 1] == -32 || this.pageBytes[this.cursorPos - 1] == -10)) {
                this.cursorPos += direction;
                landedOnSpace = true;
            } else {
                do {
                    this.cursorPos += direction;
                } while (this.cursorPos > 0
                    && this.cursorPos < this.pageBytes.length
                    && this.pageBytes[this.cursorPos] >= -23
                    && this.pageBytes[this.cursorPos] <= -13);

                if (forward
                    && this.cursorPos < this.pageBytes.length
                    && (this.pageBytes[this.cursorPos - 1] == -32 || this.pageBytes[this.cursorPos - 1] == -10)) {
                    landedOnSpace = true;
                }
            }
        }

        // A row change works as in stepLine: the window may shift, and if it does, the layout
        // scrolls and the tables are reloaded.
        if (landedOnSpace) {
            if (forward) {
                scrolled = this.nextLine();
            } else {
                scrolled = this.prevLine();
            }

            if (scrolled) {
                if (forward) {
                    this.scrollForward();
                } else {
                    this.scrollBackward();
                }

                this.loadLineTables();
            }
        }

        return scrolled;
    }

    /**
     * Layout and scrollbar are moved together, one line each, so the bar keeps matching the shown
     * page.
     */
    private void scrollForward() {
        this.layout.scrollDown();
        Config.mainApp.scrollbar.scrollDown();
    }

    private void scrollBackward() {
        this.layout.scrollUp();
        Config.mainApp.scrollbar.scrollUp();
    }

    /**
     * Common end of every move. While selecting, the highlight is rebuilt from the anchor up to
     * the byte before the cursor, in either order: anchor 10 with cursor 15 marks 10..14, and
     * cursor 5 marks 5..9. If the two are equal, nothing is marked. The buffer is redrawn while
     * selecting or when asked, and the caret is shown at once.
     */
    private void finishMove(final boolean redraw) {
        if (this.selecting) {
            this.layout.reset();

            if (this.cursorPos > this.selectStart) {
                this.layout.addLineRange(this.selectStart, this.cursorPos - 1);
            } else if (this.cursorPos < this.selectStart) {
                this.layout.addLineRange(this.cursorPos, this.selectStart - 1);
            }
        }

        if (this.selecting || redraw) {
            this.redrawBuffer();
        }

        this.needsRedraw = true;
        this.cursorVisible = true;
    }

    /**
     * Stops the blink and drops the page data. keyReleased then sees a null pageBytes and does not
     * restart blinking.
     */
    private void clearText() {
        this.cancelBlink();
        this.pageBytes = null;
        this.lineOffsets = null;
        this.lineStarts = null;
    }

    /**
     * All keys are ignored while loading. With the overlay up, only -21, -6 and -5 act, and only
     * for overlay type 1: they close it and return to the previous screen. Otherwise the blink
     * stops for the duration of the key and keyReleased restarts it.
     */
    protected final void keyPressed(final int keyCode) {
        if (this.loadPending) {
            return;
        }

        if (this.overlayShown) {
            if (this.overlayType == 1) {
                switch (keyCode) {
                    case -21:
                    case -6:
                    case -5:
                        this.overlayShown = false;
                        this.overlayType = 0;
                        Config.mainApp.setCurrent(this.previousScreen);
                        break;
                }
            }

            return;
        }

        this.cancelBlink();

        // Only 49 and 51 act in this range: they page back and forward by a whole window. The code
        // then continues to the switch below, which handles none of these codes.
        if (keyCode >= 35 && keyCode <= 57) {
            boolean scrolled = false;
            final int pos = this.cursorPos;

            switch (keyCode) {
                case 49:
                    // Paging back from firstLine 5 with 10 visible lines asks for line -5, which
                    // seekLine clamps to 0.
                    if (this.firstLine > 0) {
                        this.seekLine(this.firstLine - this.visibleLines);
                        scrolled = true;
                    }
                    break;
                case 51:
                    if (this.visibleLines + this.firstLine < this.totalLines) {
                        scrolled = true;
                        this.seekLine(this.visibleLines + this.firstLine);
                    }
                    break;
            }

            // After a page jump the tables are reloaded for the new page. The cursor lands on the
            // same target column in its new row, and the whole buffer is redrawn.
            if (scrolled) {
                this.cursorPos = pos;
                this.loadLineTables();
                this.cursorPos = this.findCursorIndex(this.targetX);
                this.updateCursor(false);
                this.finishMove(true);
                this.repaint();
            }

            this.startBlink();
        }

        switch (keyCode) {
            // The first centre press anchors the selection and the second fixes its end. Once
            // selectEnd is set, further centre presses do nothing until the selection is confirmed
            // or the reader is left.
            case -5: {
                if (this.selectEnd == -1) {
                    if (!this.selecting) {
                        this.selectStart = this.cursorPos;

                        // When the cursor sits on a -32 or -10 byte, the anchor moves one byte
                        // back. The end is adjusted the same way on the second press.
                        if (this.cursorPos > 0
                            && this.cursorPos < this.pageBytes.length
                            && (this.pageBytes[this.cursorPos] == -32 || this.pageBytes[this.cursorPos] == -10)) {
                            --this.selectStart;
                        }

                        this.selectEnd = -1;
                        this.layout.reset();
                        this.layout.addLineRange(this.selectStart, this.selectEnd);
                        this.selecting = true;
                    } else {
                        int selEnd = this.cursorPos;

                        if (this.cursorPos > 0
                            && this.cursorPos < this.pageBytes.length
                            && (this.pageBytes[this.cursorPos] == -32 || this.pageBytes[this.cursorPos] == -10)) {
                            --selEnd;
                        }

                        // A second press on the anchor itself is ignored: selecting stays on and
                        // no empty selection is made.
                        if (selEnd != this.selectStart) {
                            this.selectEnd = selEnd;
                            this.selecting = false;
                            // The header is redrawn into the buffer at once, so it shows the
                            // titles for a finished selection.
                            this.drawHeaderFooter();
                        }
                    }

                    this.repaint();
                }
            }
            break;
            // During a selection, back only drops the selection and redraws. Otherwise, including
            // with a finished but unconfirmed selection, it clears the page and returns to the
            // previous screen.
            case -22:
            case -11:
            case -7: {
                if (!this.selecting) {
                    this.layout.reset();
                    this.clearText();
                    Config.mainApp.setCurrent(this.previousScreen);
                } else {
                    this.selectStart = -1;
                    this.selectEnd = -1;
                    this.selecting = false;
                    this.layout.reset();
                    this.redrawBuffer();
                    this.repaint();
                }
            }
            break;
            case -21:
            case -6: {
                // Confirm acts only once selectEnd is set. The bounds are first put in order, so
                // start 30 and end 12 become 12 and 30. The copied bytes then run from 12 up to
                // 29, excluding selectEnd.
                if (this.selectEnd != -1) {
                    this.layout.reset();

                    if (this.selectStart > this.selectEnd) {
                        final int tmp = this.selectStart;
                        this.selectStart = this.selectEnd;
                        this.selectEnd = tmp;
                    }

                    final boolean useExtendedMode = this.readMode == 5;
                    TextDecoder decoder = null;
                    byte[] selectedText = null;

                    // For every mode except 4, the selection is copied from the text as normalised
                    // by the layout, because pageBytes is replaced by getText after
                    // normalizeBreaks. Outside mode 5, one -32 byte is appended, so an 18-byte
                    // selection gives a 19-byte array.
                    if (this.readMode != 4) {
                        byte[] newText = new byte[0];
                        int extraLen = 0;

                        if (!useExtendedMode) {
                            newText = new byte[0];
                            extraLen = 1;
                        }

                        final int selLen = this.selectEnd - this.selectStart;
                        this.layout.normalizeBreaks();
                        this.pageBytes = this.layout.getText();
                        selectedText = new byte[selLen + newText.length + extraLen];
                        System.arraycopy(this.pageBytes, this.selectStart, selectedText, 0, selLen);

                        if (!useExtendedMode) {
                            selectedText[selLen] = -32;
                            System.arraycopy(newText, 0, selectedText, selLen + 1, newText.length);
                        }
                    }

                    // The page is dropped before the hand-off, so the reader holds no text
                    // afterwards and blinking stays off.
                    this.clearText();

                    switch (this.readMode) {
                        case 1:
                            return;
                        // Mode 2 decodes the bytes and opens an SmsCanvas that returns to
                        // previousScreen. Mode 3 decodes into pendingText and runs LookupTask on a
                        // new thread, which later shows its overlay on this canvas.
                        case 2:
                            decoder = new TextDecoder();
                            final String text = decoder.decodeText(selectedText, this.rightToLeft);
                            final SmsCanvas smsCanvas = new SmsCanvas();
                            smsCanvas.setContent(text, this.previousScreen, false);
                            Config.mainApp.setCurrent(smsCanvas);
                            return;
                        case 3:
                            decoder = new TextDecoder();
                            this.pendingText = decoder.decodeText(selectedText, this.rightToLeft);
                            new Thread(new LookupTask(this)).start();
                            break;
                    }
                }
                break;
            }
            case -4:
            case -3:
            case -2:
            // The arrow keys map by orientation because the screen is rotated. In portrait -1 and
            // -2 move a line and -3 and -4 step through the text; in landscape the roles swap.
            // Step direction follows rightToLeft.
            case -1: {
                boolean scrolled = false;
                boolean needsTargetUpdate = false;

                if (Config.landscape) {
                    switch (keyCode) {
                        case -4:
                            scrolled = this.stepLine(false);
                            break;
                        case -3:
                            scrolled = this.stepLine(true);
                            break;
                        case -2:
                            needsTargetUpdate = true;
                            scrolled = this.stepWord(!this.rightToLeft);
                            break;
                        case -1:
                            needsTargetUpdate = true;
                            scrolled = this.stepWord(this.rightToLeft);
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case -4:
                            needsTargetUpdate = true;
                            scrolled = this.stepWord(!this.rightToLeft);
                            break;
                        case -3:
                            needsTargetUpdate = true;
                            scrolled = this.stepWord(this.rightToLeft);
                            break;
                        case -2:
                            scrolled = this.stepLine(true);
                            break;
                        case -1:
                            scrolled = this.stepLine(false);
                            break;
                    }
                }

                // Only step moves reset the target column. The scrolled flag decides whether
                // finishMove redraws the whole buffer.
                this.updateCursor(needsTargetUpdate);
                this.finishMove(scrolled);
                this.repaint();
            }
            break;
        }
    }

    /**
     * A held key repeats the press with the caret forced visible, so it does not blink out while
     * moving.
     */
    protected final void keyRepeated(final int keyCode) {
        this.cursorVisible = true;
        this.needsRedraw = true;
        this.keyPressed(keyCode);
    }

    /**
     * Blinking restarts only while a page is loaded. After leaving the reader or handing off a
     * selection, pageBytes is null and the blink stays off.
     */
    protected final void keyReleased(final int keyCode) {
        if (this.pageBytes != null) {
            this.startBlink();
        }
    }

    /**
     * Stops blinking and records where the touch started, for gesture detection on drag and
     * release.
     */
    protected final void pointerPressed(final int x, final int y) {
        this.cancelBlink();
        Config.mainApp.pointerManager.setDownPoint(x, y);
    }

    /**
     * Turns a release into an action through the pointer manager's gesture code. Codes 31, 32 and
     * 33 replay the confirm, centre and back keys. Code 20, and code 10 in landscape, places the
     * cursor at the tap. Both exit paths call keyReleased, which restarts blinking if a page is
     * still loaded.
     */
    protected final void pointerReleased(final int x, final int y) {
        // After a swipe nothing happens here beyond restarting the blink.
        if (Config.mainApp.pointerManager.isSwiped()) {
            this.keyReleased(-5);
            return;
        }

        Config.mainApp.pointerManager.setCurrentPoint(x, y);

        switch (Config.mainApp.pointerManager.detectGesture()) {
            case 31:
                this.keyPressed(-6);
                break;
            case 32:
                this.keyPressed(-5);
                break;
            case 33:
                this.keyPressed(-7);
                break;
            case 0xA:
                if (!Config.landscape) {
                    break;
                }
                // in the rotated layout this action moves the cursor like action 20
            case 20:
                if (!this.overlayShown) {
                    int clickY = y;
                    int clickX = x;
                    int targetLine;

                    // In landscape the tap is swapped back into the unrotated frame and its row is
                    // measured from contentHeight. With contentHeight 240, topEdge 0 and
                    // lineHeight 16, a tap at x 200 gives row (240 - 200) / 16 = 2.
                    if (Config.landscape) {
                        final int tmp = clickX;
                        clickX = clickY;
                        clickY = tmp;
                        targetLine = (this.contentHeight - clickY - this.topEdge) / this.layout.lineHeight;
                    } else {
                        // With topEdge 20 and lineHeight 16, a tap at y 100 falls in row (100 -
                        // 20) / 16 = 5.
                        targetLine = (clickY - this.topEdge) / this.layout.lineHeight;
                    }

                    // A row at or past the last visible line only restarts the blink. Otherwise
                    // lineInWindow is stepped one row at a time to the tapped row.
                    if (targetLine < this.totalLines && targetLine < this.visibleLines) {
                        while (this.lineInWindow != targetLine) {
                            if (targetLine > this.lineInWindow) {
                                this.nextLine();
                            } else {
                                this.prevLine();
                            }
                        }

                        // The tap's x is clamped to the text area and becomes the new target
                        // column.
                        if (clickX < this.leftEdge) {
                            this.targetX = this.leftEdge;
                        } else if (clickX > this.leftEdge + this.contentWidth) {
                            this.targetX = this.leftEdge + this.contentWidth;
                        } else {
                            this.targetX = clickX;
                        }

                        this.cursorPos = this.findCursorIndex(this.targetX);
                        // finishMove runs before updateCursor, so the highlight uses the new
                        // cursorPos while the caret pixel is set just after.
                        this.finishMove(false);
                        this.updateCursor(true);
                        this.startBlink();
                        this.repaint();
                    } else {
                        this.startBlink();
                        this.repaint();
                    }
                }
                break;
        }

        this.keyReleased(-5);
    }

    /**
     * Drag gestures 21 to 24 replay the four arrow keys, so a drag moves the cursor exactly as
     * those keys do, landscape remapping included.
     */
    protected final void pointerDragged(final int x, final int y) {
        this.cursorVisible = true;
        this.needsRedraw = true;
        Config.mainApp.pointerManager.setPointerPoint(x, y);

        switch (Config.mainApp.pointerManager.detectGesture()) {
            case 21:
                this.keyPressed(-1);
                break;
            case 22:
                this.keyPressed(-4);
                break;
            case 23:
                this.keyPressed(-2);
                break;
            case 24:
                this.keyPressed(-3);
                break;
        }
    }

    private void cancelBlink() {
        if (this.blinkTask != null) {
            this.blinkTask.cancel();
            this.blinkTask = null;
        }
    }

    /**
     * The first blink comes after one second and then every second. Cancelling first keeps only
     * one task on the timer.
     */
    private void startBlink() {
        this.cancelBlink();

        if (this.blinkTask == null) {
            this.blinkTask = new CursorBlinkTask(this);
            this.blinkTimer.schedule(this.blinkTask, 1000L, 1000L);
        }
    }

    /**
     * Stops blinking and shows the shared alert window with the given message, always as type 1,
     * so the confirm keys can dismiss it. paint draws it over the page while overlayShown is set.
     */
    static void showOverlay(final TextReaderCanvas textReaderCanvas, final byte n, final byte[] array) {
        final int type = 1;
        textReaderCanvas.cancelBlink();
        textReaderCanvas.overlayShown = true;
        textReaderCanvas.overlayType = (byte) type;
        switch (type) {
            case 1:
                textReaderCanvas.overlay.show(textReaderCanvas, array, (byte) 2, (byte) 1, 0);
                break;
        }
    }

    /**
     * These static helpers give LayoutTask2, LookupTask and CursorBlinkTask access to this
     * canvas's private state.
     */
    static void runLayout(final TextReaderCanvas textReaderCanvas) {
        textReaderCanvas.layoutText();
    }

    static int getPageId(final TextReaderCanvas textReaderCanvas) {
        return textReaderCanvas.pageId;
    }

    static boolean setCursorVisible(final TextReaderCanvas textReaderCanvas, final boolean cursorVisible) {
        return textReaderCanvas.cursorVisible = cursorVisible;
    }

    static boolean isCursorVisible(final TextReaderCanvas textReaderCanvas) {
        return textReaderCanvas.cursorVisible;
    }

    static boolean requestRedraw(final TextReaderCanvas textReaderCanvas, final boolean needsRedraw) {
        return textReaderCanvas.needsRedraw = true;
    }

    static String clearPendingText(final TextReaderCanvas textReaderCanvas, final String pendingText) {
        return textReaderCanvas.pendingText = null;
    }

    static String getPendingText(final TextReaderCanvas textReaderCanvas) {
        return textReaderCanvas.pendingText;
    }

    static {
        // The padding is fixed once for the class, before any canvas is created.
        LINE_PADDING = 4;
    }
}
