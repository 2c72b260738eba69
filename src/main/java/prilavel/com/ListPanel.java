/*
 * Draws a vertical list of byte-encoded text items inside a rounded frame on a host Canvas and
 * tracks which item is selected. Three indices work together: firstIndex is the top visible item,
 * selectedIndex is the chosen item, and cursorRowIndex is their difference, the on-screen row.
 * Call setBounds or setBoundsWithColumns first; they fix the geometry, build the highlight image
 * and clear the items. Then call setItems, and after that paint, moveUp, moveDown and indexAt.
 * When the selected text is too wide, paint schedules a MarqueeTask that shifts an offset and
 * repaints, and paintCurrentRow redraws that row at the new offset. The side indicator is either
 * the shared scroll bar or page markers drawn from the arrow image.
 */
package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel {
    /**
     * Static colours shared by every panel; backgroundColor and fillColor paint the highlight
     * image in createRowBuffer, and lineColor draws the row separators.
     */
    public static int highlightColor = 0xA8C969;
    public static int backgroundColor = 0xC2E486;
    public static int lineColor = 0x084700;
    public static int fillColor = 0x7CD82F;
    
    private ImageFont textFont;
    /**
     * Non-null only while a marquee is scheduled; stopMarquee cancels it and sets it back to null.
     */
    private MarqueeTask marqueeTask;
    private Timer timer;
    /**
     * Row pitch in pixels, equal to the highlight image height set by createRowBuffer.
     */
    private int itemHeight;
    private int height;
    /**
     * Width of the text and highlight area; padding insets text from both of its sides.
     */
    private int itemWidth;
    private int padding;
    private Image rowImage = null;
    /**
     * The value -1 turns off that part of the frame drawn by paint.
     */
    private int outlineColor = -1;
    private int fillColor2 = -1;
    /**
     * Inner rectangle of the rows; the drawn frame extends 10 pixels beyond it on every side.
     */
    private int top;
    private int left;
    private int width;
    private int itemCount = 0;
    private Canvas hostCanvas;
    private int firstIndex = 0;
    /**
     * Number of rows shown, capped by computeLayout at the item count.
     */
    private int visibleItemCount = 0;
    private int cursorRowIndex = 0;
    private int selectedIndex = 0;
    /**
     * Grid mode only: columnCount is how many items one page holds and rowCount is how many pages
     * there are, both stored as bytes.
     */
    private byte columnCount = 0;
    private byte rowCount = 0;
    /**
     * Scroll-bar mode uses X as the bar width (4). Grid mode uses X and Y as marker spacing, and Y
     * is also the strip reserved below the rows.
     */
    private byte scrollbarOffsetX = 4;
    private byte scrollbarOffsetY = 0;
    private ScrollBarPainter scrollBar;
    private short itemTextWidthOrPos = 0;
    private byte[][] itemTextArray = null;
    private int[][] itemIntArray = null;
    private byte[][] itemTextArray2 = null;
    private boolean autoScroll = true;
    /**
     * The two modes are mutually exclusive: turning one on through its setter turns the other off.
     */
    private boolean isScrollBarMode = false;
    private boolean isGridMode = false;
    private byte[] tempByteArray = null;
    private int itemIndexInList = 0;
    private int removedItemTempIndex = 0;
    private Image tempRowImage = null;
    private boolean listPainted = false;
    private boolean listLoaded = false;
    private int[][] itemIntArray2 = null;
    private int newItemCount = 0;
    /**
     * Supplied by the caller and indexed by item index; it must cover every visible row whenever
     * checkboxes are painted.
     */
    private boolean[] checkedItems;
    /**
     * When true, createRowBuffer takes 20 pixels from the row width and paint draws a checkbox in
     * that space.
     */
    private boolean setCanDraw = true;
    private Image arrowImage = null;
    private Image[] imgCheckBoxs = null;
    
    /**
     * Font and scroll bar come from objects shared through Config.mainApp, so setupScrollBar
     * reconfigures a bar that other code may also use. Images load here because setGridMode reads
     * the arrow image size.
     */
    public ListPanel() {
        this.textFont = Config.mainApp.titrFont;
        this.scrollBar = Config.mainApp.scrollbar;
        this.timer = new Timer();
        this.loadImages();
    }
    
    /**
     * Layout mode 2 loads the alternative image file. The same image draws grid markers whole and
     * supplies the two checkbox frames once split.
     */
    public final void loadImages() {
        this.arrowImage = ((Config.layoutMode == 2) ? Config.mainApp.charMapper.loadImage(String.valueOf(Config.opDir) + "mth.bltb") : Config.mainApp.charMapper.loadImage(String.valueOf(Config.opDir) + "mth.blt"));
        // two frames: [0] unchecked, [1] checked
        this.imgCheckBoxs = CharMapper.splitImage(this.arrowImage, 2, true);
    }
    
    /**
     * Turning this mode on resets the offsets to a 4-pixel bar with no strip below; turning it off
     * only clears the flag.
     */
    private void setScrollMode(final boolean modeSwitchOff) {
        this.isScrollBarMode = modeSwitchOff;
        if (this.isScrollBarMode) {
            this.scrollbarOffsetX = 4;
            this.scrollbarOffsetY = 0;
            this.isGridMode = false;
        }
    }
    /**
     * Offsets come from the arrow image: a 12×16 image gives X = 16 and Y = 12, so markers sit 4
     * pixels apart. The byte casts wrap above 127.
     */
    private void setGridMode(final boolean modeSwitchOn) {
        this.isGridMode = modeSwitchOn;
        if (this.isGridMode) {
            this.scrollbarOffsetX = (byte)(this.arrowImage.getWidth() + 4);
            this.scrollbarOffsetY = (byte)(this.arrowImage.getHeight() / 2 + 4);
            this.isScrollBarMode = false;
        }
    }
    
    public final void setOuterColor(final int outlineColor) {
        this.outlineColor = outlineColor;
    }
    
    public final void setInnerColor(final int fillColor) {
        this.fillColor2 = fillColor;
    }
    
    /**
     * Always ends in grid mode because setScrollMode(false) is followed by setGridMode(true). It
     * sizes the frame to fit visibleItemCount rows and centres it between header and footer.
     */
    public final void setBoundsWithColumns(final Canvas hostCanvas, final int visibleItemCount, final boolean isScrollBarMode, final boolean isGridMode, final boolean canDraw) {
        this.setCanDraw = canDraw;
        this.hostCanvas = hostCanvas;
        // Layout mode 0 takes the screen minus padding on both sides; otherwise it takes 7/9 of
        // the screen, for example 186 of 240.
        this.width = ((Config.layoutMode == 0) ? (Config.screenWidth - (Config.listPadding << 1)) : (Config.screenWidth * 7 / 9));
        // Holds the screen height left between header and footer, less 10.
        final int totalAvailableWidth = Config.screenHeight - (HeaderFooter.headerHeight + HeaderFooter.footerHeight + 10);
        // left is the centring margin plus the 10-pixel frame inset, and width loses 20, so the
        // frame rectangle (left-10, width+20) stays centred.
        int totalHeightNeeded = (Config.screenWidth - this.width) / 2;
        this.left = totalHeightNeeded;
        totalHeightNeeded += 10;
        this.left = totalHeightNeeded;
        this.width -= 20;
        this.setScrollMode(false);
        this.setGridMode(true);
        // Vertical space outside the rows: the marker strip plus 10 pixels of frame above and
        // below.
        final int scrollbarHeightAdjustment = this.scrollbarOffsetY + 20;
        // Must follow the mode calls, because the row width depends on the mode; it also sets
        // itemHeight, which the next line needs.
        this.createRowBuffer();
        final int rowsHeight = visibleItemCount * (this.itemHeight + 5);
        totalHeightNeeded = scrollbarHeightAdjustment + rowsHeight;
        int availableHeight;
        // The frame is clamped to the available space, so fewer rows than requested may fit.
        if (totalHeightNeeded > totalAvailableWidth) {
            availableHeight = totalAvailableWidth;
        } else {
            availableHeight = totalHeightNeeded;
        }
        this.height = availableHeight;
        // Centres the frame vertically: half the unused space plus header and 5, then 10 more for
        // the frame inset. With 200 available and 150 used, that gives 25 + header + 15.
        totalHeightNeeded = (totalAvailableWidth - this.height) / 2 + HeaderFooter.headerHeight + 5;
        this.top = totalHeightNeeded;
        totalHeightNeeded += 10;
        this.top = totalHeightNeeded;
        this.height -= scrollbarHeightAdjustment;
        // Clears the items and indices, so setItems must be called again after this.
        this.clearItems();
        if (this.isScrollBarMode) {
            this.setupScrollBar();
        }
        // Rows that fit; computeLayout later caps this at the item count.
        this.visibleItemCount = this.height / this.itemHeight;
    }
    
    /**
     * Always uses scroll-bar mode with no checkbox column. The frame sits 10 pixels inside the
     * given width, and the rows start 10 pixels below y.
     */
    public final void setBounds(final Canvas owner, final int rows, final int y, final int width, final int height, final boolean scrollMode, final boolean gridMode) {
        this.hostCanvas = owner;
        this.setCanDraw = false;
        this.setScrollMode(true);
        this.setGridMode(false);
        this.top = y + 10;
        this.left = 10;
        this.width = width - 20;
        this.height = height - (this.scrollbarOffsetY + 20);
        this.createRowBuffer();
        this.clearItems();
        this.setupScrollBar();
        // Divides the unreduced height parameter; setItems later recomputes this from the reduced
        // field through computeLayout.
        this.visibleItemCount = height / this.itemHeight;
    }
    
    public final void setCheckedItems(final boolean[] checkedItems) {
        this.checkedItems = checkedItems;
    }
    
    /**
     * Replaces the items and recounts them but leaves selectedIndex and firstIndex alone; call
     * reset or selectIndex when the list shrinks.
     */
    public final void setItems(final byte[][] items) {
        this.itemTextArray = items;
        this.itemIntArray = null;
        this.stopMarquee();
        this.computeLayout();
        this.updateScrollBar();
        this.listPainted = false;
        this.listLoaded = false;
        this.newItemCount = 0;
    }
    
    public final boolean isMarqueeRunning() {
        if (this.marqueeTask != null) {
            return true;
        }
        return false;
    }
    
    public final boolean[] getCheckedItems() {
        return this.checkedItems;
    }
    
    /**
     * Redraws only the highlighted row, with the marquee text at its current offset, and does
     * nothing while no marquee is scheduled.
     */
    public final void paintCurrentRow(final Graphics g) {
        if (this.marqueeTask == null) {
            return;
        }
        // Row top plus half the gap between itemHeight and the image height; that gap is 0 for the
        // image built by createRowBuffer, for example 31 and 31.
        final int y = this.top + (this.cursorRowIndex * this.itemHeight + (this.itemHeight - this.rowImage.getHeight()) / 2);
        int x = this.left + 4;
        if (this.isScrollBarMode || this.isGridMode) {
            x += this.scrollbarOffsetX;
        }
        if (!Config.showFooter && !Config.useLargeFont) {
            // Clipping to the padded text area keeps the shifted text from spilling past the row.
            g.clipRect(x + this.padding, this.top, this.itemWidth - (this.padding << 1), this.height);
            g.drawImage(this.rowImage, x, y + (this.itemHeight - this.rowImage.getHeight()) / 2, 0);
        }
        else {
            g.clipRect(x + this.padding, this.top, this.itemWidth - (this.padding << 1), this.height);
            g.drawImage(this.rowImage, x, y, 0);
        }
        this.textFont.setGraphics(g);
        this.textFont.setFontStyle(this.itemWidth - 2 * this.padding);
        // The marquee text was already reordered when paint stored it.
        this.textFont.setText(MarqueeTask.getText(this.marqueeTask));
        if (!Config.showFooter && !Config.useLargeFont) {
            this.textFont.setFontMetric(x + this.padding + MarqueeTask.getOffset(this.marqueeTask), y + (this.itemHeight - this.textFont.lineHeight) / 2);
        }
        else {
            this.textFont.setFontMetric(x + this.padding + MarqueeTask.getOffset(this.marqueeTask), y + (this.itemHeight - this.textFont.lineHeight) / 2);
        }
        this.textFont.drawText();
        // Separator 2 pixels above the next row boundary, matching the lines drawn in paint.
        g.setColor(ListPanel.lineColor);
        g.setStrokeStyle(1);
        g.drawLine(x, this.top + (this.cursorRowIndex + 1) * this.itemHeight - 2, x + this.itemWidth, this.top + (this.cursorRowIndex + 1) * this.itemHeight - 2);
        g.setStrokeStyle(0);
        // Restores a full-screen clip for whatever draws next.
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
    }
    
    /**
     * Returns false without drawing when there are no items. The reorderer exists only when
     * showFooter and useLargeFont are both false, and each use checks the same condition.
     */
    public final boolean paint(final Graphics g) {
        PersianTextReorderer reorderer = null;
        if (!Config.showFooter && !Config.useLargeFont) {
            reorderer = new PersianTextReorderer();
        }
        final int textItemCount = (this.itemTextArray != null) ? this.itemTextArray.length : 0;
        final int intItemCount = (this.itemIntArray != null) ? this.itemIntArray.length : 0;
        if (textItemCount == 0 && intItemCount == 0) {
            return false;
        }
        // Draws the outline colour, then the fill colour inset 1 pixel, then the outline again
        // inset 3 pixels, leaving a 2-pixel ring of fill colour.
        if (this.outlineColor != -1) {
            final int x = this.left - 10;
            final int y = this.top - 10;
            final int width = this.width + 20;
            final int height = this.height + this.scrollbarOffsetY + 20;
            g.setColor(this.outlineColor);
            g.fillRoundRect(x, y, width, height, 8, 8);
            if (this.fillColor2 != -1) {
                g.setColor(this.fillColor2);
                g.setStrokeStyle(0);
                g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 10, 10);
            }
            g.setColor(this.outlineColor);
            g.fillRoundRect(x + 3, y + 3, width - 6, height - 6, 8, 8);
        }
        // Rows are shifted right past the scroll bar or the column of page markers.
        int rowX = this.left + 4;
        if (this.isScrollBarMode || this.isGridMode) {
            rowX += this.scrollbarOffsetX;
        }
        // The clip is 3 pixels shorter than the highlight image, so most of the image's bottom
        // background strip is not drawn.
        g.clipRect(rowX, this.top + (this.cursorRowIndex * this.itemHeight + (this.itemHeight - this.rowImage.getHeight()) / 2), this.itemWidth, this.rowImage.getHeight() - 3);
        g.drawImage(this.rowImage, rowX, this.top + (this.cursorRowIndex * this.itemHeight + (this.itemHeight - this.rowImage.getHeight()) / 2), 0);
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        this.textFont.setGraphics(g);
        this.textFont.setFontStyle(this.itemWidth - 2 * this.padding);
        this.textFont.setMaxLines(1);
        int lastIndex = this.firstIndex + this.visibleItemCount;
        if (lastIndex > this.itemCount) {
            lastIndex = this.itemCount;
        }
        // Cancels any marquee so that at most one task is scheduled after this paint.
        this.stopMarquee();
        if (!Config.showFooter && !Config.useLargeFont) {
            g.clipRect(rowX + this.padding, this.top, this.itemWidth - (this.padding << 1), this.height);
        }
        else {
            g.clipRect(rowX + this.padding, this.top, this.itemWidth - (this.padding << 1), this.height);
        }
        for (int i = this.firstIndex; i < this.firstIndex + this.visibleItemCount; ++i) {
            byte[] array;
            if (this.itemTextArray != null) {
                if (!Config.showFooter && !Config.useLargeFont) {
                    // copy so that reordering does not touch the stored item
                    array = new byte[this.itemTextArray[i].length];
                    System.arraycopy(this.itemTextArray[i], 0, array, 0, this.itemTextArray[i].length);
                }
                else {
                    array = this.itemTextArray[i];
                }
            }
            else {
                array = null;
            }
            // Width is measured before reordering and decides whether the marquee starts.
            final short textWidth = Config.mainApp.charMapper.measureText(array, 0, array.length);
            if (i == this.selectedIndex) {
                if (!Config.showFooter && !Config.useLargeFont) {
                    reorderer.reorderPersian(array);
                }
                this.textFont.setText(array);
                // Scrolls only when autoScroll is on and the text is wider than the padded area;
                // with itemWidth 150 and padding 4, text wider than 142 scrolls.
                if (this.autoScroll && textWidth > this.itemWidth - (this.padding << 1)) {
                    this.stopMarquee();
                    // A cancelled TimerTask cannot be scheduled again, and stopMarquee nulls the
                    // field, so a fresh task is created here.
                    if (this.marqueeTask == null) {
                        this.marqueeTask = new MarqueeTask(this);
                    }
                    MarqueeTask.setText(this.marqueeTask, array);
                    MarqueeTask.setOffset(this.marqueeTask, 0);
                    MarqueeTask.setTextWidth(this.marqueeTask, textWidth);
                    // First run after 1 second, then one run every 100 ms.
                    this.timer.schedule(this.marqueeTask, 1000L, 100L);
                }
            }
            else {
                if (!Config.showFooter && !Config.useLargeFont) {
                    reorderer.reorderPersian(array);
                }
                this.textFont.setText(array);
            }
            if (!Config.showFooter && !Config.useLargeFont) {
                // Text is centred vertically within its row, measured from the first visible row.
                this.textFont.setFontMetric(this.padding + rowX, this.top + (i - this.firstIndex) * this.itemHeight + (this.itemHeight - this.textFont.lineHeight) / 2);
            }
            else {
                this.textFont.setFontMetric(this.padding + rowX, this.top + (i - this.firstIndex) * this.itemHeight + (this.itemHeight - this.textFont.lineHeight) / 2);
            }
            this.textFont.drawText();
        }
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        // The inclusive bound draws visibleItemCount + 1 lines: one above each row and one below
        // the last.
        for (int j = this.firstIndex; j <= this.firstIndex + this.visibleItemCount; ++j) {
            g.setColor(ListPanel.lineColor);
            g.setStrokeStyle(1);
            g.drawLine(rowX, this.top + (j - this.firstIndex) * this.itemHeight - 2, rowX + this.itemWidth, this.top + (j - this.firstIndex) * this.itemHeight - 2);
            g.setStrokeStyle(0);
        }
        if (this.setCanDraw) {
            for (int k = this.firstIndex; k < this.firstIndex + this.visibleItemCount; ++k) {
                if (Config.showCheckBoxes) {
                    if (this.checkedItems[k]) {
                        // The checkbox sits right of the text area, inside the 20 pixels reserved
                        // by createRowBuffer.
                        g.drawImage(this.imgCheckBoxs[1], rowX + this.rowImage.getWidth() + 2 * this.padding + 5, this.top + (k - this.firstIndex) * this.itemHeight + this.rowImage.getHeight() / 2 - 5, 0);
                    }
                    else {
                        g.drawImage(this.imgCheckBoxs[0], rowX + this.rowImage.getWidth() + 2 * this.padding + 5, this.top + (k - this.firstIndex) * this.itemHeight + this.rowImage.getHeight() / 2 - 5, 0);
                    }
                }
            }
        }
        // The scroll bar and the page markers exclude each other, because the modes do.
        if (this.isScrollBarMode) {
            this.scrollBar.paint(g);
        }
        else if (this.isGridMode) {
            this.paintGridMode(g);
        }
        return true;
    }
    
    /**
     * On the bottom row, moving down scrolls the window by one item, or wraps to the top on the
     * last item. Elsewhere it only moves the cursor. With 10 items and 5 rows, item 9 on row 4
     * resets to 0.
     */
    public final boolean moveDown() {
        this.stopMarquee();
        if (this.cursorRowIndex + 1 >= this.visibleItemCount) {
            if (this.selectedIndex + 1 < this.itemCount) {
                ++this.selectedIndex;
                ++this.firstIndex;
                this.scrollBar.scrollDown();
            }
            else {
                this.reset();
                this.updateScrollBar();
            }
        }
        else {
            ++this.selectedIndex;
            ++this.cursorRowIndex;
        }
        return true;
    }
    
    /**
     * Mirror of moveDown: on the top row it scrolls up, and item 0 wraps to the last item through
     * moveToEnd.
     */
    public final boolean moveUp() {
        this.stopMarquee();
        if (this.selectedIndex == this.firstIndex) {
            if (this.selectedIndex != 0) {
                --this.selectedIndex;
                --this.firstIndex;
                this.scrollBar.scrollUp();
            }
            else {
                this.moveToEnd();
                this.updateScrollBar();
            }
        }
        else {
            --this.selectedIndex;
            --this.cursorRowIndex;
        }
        return true;
    }
    
    public final void toggleChecked() {
        this.checkedItems[this.selectedIndex] = !this.checkedItems[this.selectedIndex];
    }
    
    /**
     * Puts the item on the top row unless that would leave empty rows at the end. With 10 items
     * and 5 rows, selecting 8 gives firstIndex 5 and cursor row 3.
     */
    public final void selectIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.firstIndex = ((selectedIndex > this.itemCount - this.visibleItemCount) ? (this.itemCount - this.visibleItemCount) : selectedIndex);
        this.updateCursorRow();
        if (this.isScrollBarMode) {
            this.scrollBar.scrollTo(this.selectedIndex);
        }
    }
    
    /**
     * Same frame rectangle that paint outlines, including the strip below the rows.
     */
    public final int[] getBounds() {
        return new int[] { this.left - 10, this.top - 10, this.width + 20, this.height + this.scrollbarOffsetY + 20 };
    }
    
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    /**
     * Does not move cursorRowIndex; call updateCursorRow after changing this or firstIndex.
     */
    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    /**
     * Returns the stored item, not the reordered copy that paint draws.
     */
    public final byte[] getItem(final int index) {
        return this.itemTextArray[index];
    }
    
    public final int getFirstIndex() {
        return this.firstIndex;
    }
    
    public final void setFirstIndex(final int firstIndex) {
        this.firstIndex = firstIndex;
    }
    
    public final void setAutoScroll(final boolean autoScroll) {
        this.autoScroll = autoScroll;
    }
    
    public final void updateCursorRow() {
        this.cursorRowIndex = this.selectedIndex - this.firstIndex;
    }
    
    public final void reset() {
        this.firstIndex = (this.selectedIndex = (this.cursorRowIndex = 0));
    }
    
    /**
     * Puts the last item on the bottom row: with 10 items and 5 rows, selectedIndex is 9,
     * cursorRowIndex 4 and firstIndex 5.
     */
    public final void moveToEnd() {
        this.cursorRowIndex = this.visibleItemCount - 1;
        this.selectedIndex = this.itemCount - 1;
        this.firstIndex = this.selectedIndex - this.cursorRowIndex;
        this.updateCursorRow();
    }
    
    /**
     * Computed from the height alone, unlike visibleItemCount, which is capped at the item count.
     */
    public final int getVisibleRows() {
        return this.height / this.itemHeight;
    }
    
    private void clearItems() {
        this.itemCount = 0;
        this.firstIndex = 0;
        this.visibleItemCount = 0;
        this.cursorRowIndex = 0;
        this.selectedIndex = 0;
        this.itemTextArray = null;
        this.itemIntArray = null;
    }
    
    /**
     * Builds the highlight image: a background fill topped by a rounded fillColor bar that leaves
     * a 4-pixel strip at the bottom. Rows are 45 pixels high on layoutMode 2, otherwise 31. Mode
     * and setCanDraw must be set before this runs.
     */
    private void createRowBuffer() {
        this.padding = 4;
        final int n = (Config.layoutMode == 2) ? 45 : 31;
        // Row width is the frame width minus 4 pixels on each side, less the side indicator in
        // either mode.
        int itemWidth = this.width - 8;
        if (this.isScrollBarMode || this.isGridMode) {
            itemWidth -= this.scrollbarOffsetX;
        }
        this.itemHeight = n;
        this.itemWidth = itemWidth;
        if (this.setCanDraw) {
            this.itemWidth -= 20;
        }
        this.rowImage = Image.createImage(this.itemWidth, n);
        final Graphics g = this.rowImage.getGraphics();
        g.setColor(ListPanel.backgroundColor);
        g.fillRect(0, 0, this.rowImage.getWidth(), n);
        g.setColor(ListPanel.fillColor);
        g.fillRoundRect(0, 0, this.rowImage.getWidth(), n - 4, 10, 10);
    }
    
    /**
     * Places the shared bar 5 pixels left of the rows, with width scrollbarOffsetX and the full
     * row height.
     */
    private void setupScrollBar() {
        this.scrollBar.setBarColor(ScrollBarPainter.backgroundColor);
        this.scrollBar.hideBorder(false);
        this.scrollBar.setOrigin(this.left - 5, this.top);
        this.scrollBar.setBarSize(this.scrollbarOffsetX, this.height);
    }
    
    private void updateScrollBar() {
        // Grid mode has no scroll bar to update; its page markers are computed from the indices at
        // paint time.
        if (!this.isGridMode) {
            this.scrollBar.setItemCounts(this.itemCount, this.visibleItemCount, this.itemHeight);
            this.scrollBar.scrollTo(this.selectedIndex);
        }
    }
    
    public final Image getArrowImage() {
        return this.arrowImage;
    }
    
    /**
     * Text items take priority over int items when counting. In grid mode, a height of 120 with Y
     * = 12 gives 10 items per page, and 23 items then need 3 pages through the rounding up below.
     */
    private void computeLayout() {
        this.visibleItemCount = this.height / this.itemHeight;
        final int textCount = (this.itemTextArray != null) ? this.itemTextArray.length : 0;
        final int intCount = (this.itemIntArray != null) ? this.itemIntArray.length : 0;
        this.itemCount = ((textCount > 0) ? textCount : intCount);
        if (this.itemCount < this.visibleItemCount) {
            this.visibleItemCount = this.itemCount;
        }
        if (this.isGridMode) {
            // In grid mode Y is at least 4, so this division never meets zero.
            this.columnCount = (byte)(this.height / this.scrollbarOffsetY);
            if (this.itemCount < this.columnCount) {
                this.columnCount = (byte)this.itemCount;
            }
            this.rowCount = ((this.columnCount == 0) ? 0 : ((byte)(this.itemCount / this.columnCount)));
            if (this.columnCount != 0 && this.itemCount % this.columnCount != 0) {
                ++this.rowCount;
            }
        }
    }
    
    // Draws the page markers: one per item of the current page down the left side,
    // one per page along the bottom, with the current ones shown highlighted.
    private void paintGridMode(final Graphics g) {
        // From selectedIndex it works out the page, the position within that page, and how many
        // items the page holds.
        byte pageIndex = 0;
        byte indexInPage = 0;
        byte itemsInPage = 0;
        if (this.columnCount > 0) {
            // With 10 per page, item 12 gives position 3 and page 1, and item 9 gives position 0,
            // which becomes 10 on page 0. The index in the page is position minus one.
            byte positionInPage = (byte)((this.selectedIndex + 1) % this.columnCount);
            pageIndex = (byte)((this.selectedIndex + 1) / this.columnCount - 1);
            if (positionInPage != 0) {
                ++pageIndex;
            }
            else {
                positionInPage = this.columnCount;
            }
            indexInPage = (byte)(positionInPage - 1);
            // Full pages hold columnCount items; the last holds the remainder, so 23 items on page
            // 2 gives 3.
            if ((itemsInPage = (byte)(this.itemCount - pageIndex * this.columnCount)) > this.columnCount) {
                itemsInPage = this.columnCount;
            }
        }
        // Centres the page markers horizontally and the item markers vertically within the frame.
        final int startX = this.left + (this.width - this.rowCount * this.scrollbarOffsetX) / 2;
        final int startY = this.top + (this.height - itemsInPage * this.scrollbarOffsetY) / 2;
        for (int i = 0; i < itemsInPage; ++i) {
            // Each marker is clipped to the top half of the arrow image; the current one is drawn
            // raised by half a height, so the image's lower half shows instead.
            g.clipRect(this.left, startY + this.scrollbarOffsetY * i, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2);
            if (i == indexInPage) {
                g.drawImage(this.arrowImage, this.left, startY + this.scrollbarOffsetY * i - this.arrowImage.getHeight() / 2, 0);
            }
            else {
                g.drawImage(this.arrowImage, this.left, startY + this.scrollbarOffsetY * i, 0);
            }
            g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        }
        for (int j = 0; j < this.rowCount; ++j) {
            // Page markers sit just below the rows, in the strip reserved by scrollbarOffsetY.
            g.clipRect(startX + this.scrollbarOffsetX * j, this.top + this.height, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2);
            if (j == pageIndex) {
                g.drawImage(this.arrowImage, startX + this.scrollbarOffsetX * j, this.top + this.height - this.arrowImage.getHeight() / 2, 0);
            }
            else {
                g.drawImage(this.arrowImage, startX + this.scrollbarOffsetX * j, this.top + this.height, 0);
            }
            g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        }
    }
    
    /**
     * Cancelling stops further runs, and the null makes paintCurrentRow draw nothing until paint
     * schedules a new task.
     */
    public final void stopMarquee() {
        if (this.marqueeTask != null) {
            this.marqueeTask.cancel();
            this.marqueeTask = null;
        }
    }
    
    public final void onHide() {
    }
    
    public final void resume() {
    }
    
    /**
     * Hit-tests a point against the rows. Outside the rows, or below the last item, it returns -1;
     * otherwise it selects the item. With top 50 and itemHeight 31, py 120 is row 2.
     */
    public final int indexAt(final int px, final int py) {
        if (px < this.left || px > this.left + this.width || py < this.top || py > this.top + this.height) {
            return -1;
        }
        final int selectedIndex = (py - this.top) / this.itemHeight;
        if (selectedIndex + this.firstIndex >= this.itemCount || selectedIndex >= this.visibleItemCount) {
            return -1;
        }
        this.selectedIndex = selectedIndex + this.firstIndex;
        this.cursorRowIndex = selectedIndex;
        return this.selectedIndex;
    }
    
    /**
     * Lets MarqueeTask reach the host canvas so that it can request a repaint.
     */
    static Canvas getCanvas(final ListPanel listPanel) {
        return listPanel.hostCanvas;
    }
}
