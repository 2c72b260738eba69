/*
 * Lays out and scrolls byte-coded text drawn with per-style bitmap fonts, delegating glyph
 * measuring and drawing to Config.mainApp.fontbase. loadSettings reads per-style metrics, and load
 * picks a style and loads its images, glyph table and mark offsets. After setText, setLineWidth
 * and setViewHeight, layout must run to build lineBreaks, visibleLines and the cached bounds. The
 * scroll and seek methods then move topLine and keep lineBounds in step for draw. styleIndex is
 * static, so every instance shares the selected style.
 */
package prilavel.com;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap-font text scrolled line by line. lineBreaks[i] is where line i starts, lineCount is the
 * total number of lines, topLine is the first visible line, and lineBounds caches the measured
 * extents of the visibleLines lines shown.
 */
public final class PagedText {

    /**
     * Index of the first visible line, kept in 0..lineCount - visibleLines by the scroll methods.
     */
    protected int topLine;
    protected int lineCount;
    /**
     * Shared by all instances, and clamped by loadSettings to fit the style count.
     */
    public static byte styleIndex = 1;
    /**
     * Placeholder metrics that loadSettings replaces with one entry per style.
     */
    protected int[] ascents = new int[]{28, 35, 40, 47};
    private int[] descents = new int[]{16, 21, 24, 26};
    /**
     * Per-style spacing that kerning subtracts, read from the settings file.
     */
    private int[] spacings;
    protected int lineHeight = 14;
    private Image fontImage;
    private Image fontImageEn;
    private Image fontImageE;
    private byte[] text;
    private int[] lineBreaks;
    private int lineWidth = 0;
    private int viewHeight = 0;
    protected int visibleLines;
    private Graphics graphics = null;
    protected boolean finished = false;
    /**
     * Pairs of start and end text positions, stored flat, with rangeCount pairs in use.
     */
    private int[] lineRanges = null;
    private int[][] lineBounds;
    private boolean wrapped = true;
    private int rangeCount;
    private boolean rightToLeft = false;
    private byte styleCount = 4;
    private int[] markStarts;
    private int markCount;
    /**
     * Triples per mark: layout writes the first break slot into entry 0 and reads the slot count
     * from entry 2.
     */
    private int[] markData;
    private Image[] images;
    private int imageCount;
    private byte[] markOffsets;
    /**
     * Per-style glyph table handed to fontbase for wrapping and measuring.
     */
    private short[] glyphInfo;
    private boolean hasMarks;
    public static int fontTint = 0;
    /**
     * loadStyle tints the E font image only when this differs from its starting value.
     */
    public static int fontTintE = 16711680;
    public static int textColor = 14935174;

    /**
     * This needs Config.mainApp.charMapper to exist already.
     */
    public PagedText() {
        // reset comes before loadSettings so the range and mark buffers exist before any layout.
        reset();
        loadSettings();
    }

    public final void setFontImage(Image fontImage) {
        this.fontImage = fontImage;
    }

    public final void setFontImageEn(Image fontImageEn) {
        this.fontImageEn = fontImageEn;
    }

    public final Image getFontImage() {
        return this.fontImage;
    }

    public final Image getFontImageEn() {
        return this.fontImageEn;
    }

    public final void setFontImageE(Image fontImageE) {
        this.fontImageE = fontImageE;
    }

    public final Image getFontImageE() {
        return this.fontImageE;
    }

    public final byte[] getText() {
        return this.text;
    }

    /**
     * The settings file holds one byte giving the style count, then three unsigned bytes per
     * style: ascent, descent and spacing, so 4 styles need 12 bytes after the count. styleIndex is
     * then clamped to the last style, so an index of 3 with 2 styles becomes 1. A failure is
     * printed and the earlier metrics stay.
     */
    public final void loadSettings() {
        try {
            String confPath = new StringBuffer().append("/mth.fo/mth.nf/nf").append(Config.fontIndex + 1).append("/mth.set").toString();
            InputStream conf = getClass().getResourceAsStream(confPath);
            byte[] header = new byte[]{(byte) 0};
            conf.read(header);
            this.styleCount = header[0];
            byte[] metricsBuffer = new byte[conf.available()];
            conf.read(metricsBuffer);
            conf.close();
            this.ascents = new int[this.styleCount];
            this.descents = new int[this.styleCount];
            this.spacings = new int[this.styleCount];
            for (int i = 0; i < this.styleCount; i++) {
                this.ascents[i] = Config.mainApp.charMapper.toUnsigned(metricsBuffer[i * 3]);
                this.descents[i] = Config.mainApp.charMapper.toUnsigned(metricsBuffer[(i * 3) + 1]);
                this.spacings[i] = Config.mainApp.charMapper.toUnsigned(metricsBuffer[(i * 3) + 2]);
            }
            if (styleIndex + 1 > this.styleCount) {
                styleIndex = (byte) (this.styleCount - 1);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Selects the style, then loads its three font images and slices out its part of the glyph and
     * mark tables. Any failure is printed and leaves whatever was loaded so far, which lets load
     * detect a null fontImage and try another style.
     */
    private void loadStyle(byte variantIndex) {
        try {
            styleIndex = variantIndex;
            this.lineHeight = this.descents[styleIndex] + 2;
            this.fontImage = null;
            this.fontImage = Config.mainApp.charMapper.loadImage(new StringBuffer().append("/mth.fo/mth.nf/nf").append(Config.fontIndex + 1).append("/mth_f.nf").append(styleIndex + 1).toString());
            this.fontImageEn = Config.mainApp.charMapper.loadImage(new StringBuffer().append("/mth.fo/mth.nf/nf").append(Config.fontIndex + 1).append("/mth_en.nf").append(styleIndex + 1).toString());
            this.fontImageE = Config.mainApp.charMapper.loadImage(new StringBuffer().append("/mth.fo/mth.nf/nf").append(Config.fontIndex + 1).append("/mth_e.nf").append(styleIndex + 1).toString());
            // The main and English images are tinted only when fontTint is non-zero.
            if (fontTint != 0) {
                this.fontImage = Config.mainApp.charMapper.tintImage(this.fontImage, fontTint);
                this.fontImageEn = Config.mainApp.charMapper.tintImage(this.fontImageEn, fontTint);
            }
            if (16711680 != fontTintE) {
                this.fontImageE = Config.mainApp.charMapper.tintImage(this.fontImageE, fontTintE);
            }
            InputStream infoStream = getClass().getResourceAsStream(new StringBuffer().append("/mth.fo/mth.nf/nf").append(Config.fontIndex + 1).append("/mth.info").toString());
            DataInputStream infoDi = new DataInputStream(infoStream);
            // mth.info holds styleCount equal blocks of shorts, and this style's block is skipped
            // to. For example, 1600 bytes with styleCount 4 gives 200 shorts per style, and style 2
            // skips 800 bytes. The block must hold at least 217 entries.
            this.glyphInfo = new short[(infoDi.available() / (this.styleCount << 1))];
            infoDi.skip((this.glyphInfo.length << 1) * styleIndex);
            for (int i = 0; i < this.glyphInfo.length; i++) {
                this.glyphInfo[i] = infoDi.readShort();
            }
            // Entry 215 is overwritten with entry 216 after reading.
            this.glyphInfo[215] = this.glyphInfo[216];
            infoStream.close();
            InputStream kernStream = getClass().getResourceAsStream(new StringBuffer().append("/mth.fo/mth.nf/nf").append(Config.fontIndex + 1).append("/mth.erab").toString());
            // mth.erab is split the same way, in bytes per style. kerning reads entries at
            // prevCode + 256, so each block needs that many.
            this.markOffsets = new byte[(kernStream.available() / this.styleCount)];
            kernStream.skip(styleIndex * this.markOffsets.length);
            kernStream.read(this.markOffsets);
            kernStream.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void setText(byte[] content) {
        this.text = content;
    }

    /**
     * Drawing is done entirely by fontbase from the cached line bounds, which layout or a scroll
     * must have prepared.
     */
    public final void draw() {
        Config.mainApp.fontbase.drawText(this, this.text, this.glyphInfo, this.lineBounds, this.wrapped, this.topLine, this.lineBreaks, this.visibleLines, this.lineWidth, this.fontImage, this.fontImageEn, this.fontImageE, this.graphics);
        if (this.hasMarks) {
            byte listPadding;
            int headerHeight;

            if (Config.landscape) {
                listPadding = (byte) 0;
                headerHeight = 0;
            } else {
                listPadding = Config.listPadding;
                headerHeight = HeaderFooter.headerHeight;
            }
            for (int lineIndex = this.topLine; lineIndex < this.topLine + this.visibleLines; lineIndex++) {

            }
        }
    }

    public final short[] layoutGlyphs() {
        return Config.mainApp.fontbase.computePositions(this, this.text, this.glyphInfo, this.lineBounds, this.wrapped, this.topLine, this.lineBreaks, this.visibleLines, this.lineWidth);
    }

    /**
     * wrapLines returns the line count and a flag. A positive flag switches the line height to the
     * ascent and marks the text right-to-left, and otherwise the descent is used. The break scan
     * must find exactly lineCount - 1 break slots, or writing lineBreaks goes out of range. The
     * first visibleLines lines are then measured into lineBounds.
     */
    public final void layout() {
        this.finished = false;
        int textLen = this.text.length;
        int textStart = 0;
        this.wrapped = false;
        this.lineBounds = null;
        int[] wrapResult = Config.mainApp.fontbase.wrapLines(this.lineWidth, textStart, textLen, this.text, this.glyphInfo);
        this.lineCount = wrapResult[0];
        if (wrapResult[1] > 0) {
            this.lineHeight = this.ascents[styleIndex] + 2;
            this.rightToLeft = true;
        } else {
            this.lineHeight = this.descents[styleIndex] + 2;
            this.rightToLeft = false;
        }
        // lineBreaks has lineCount + 1 entries. The last entry is the text length, so line i ends
        // at lineBreaks[i + 1] - 1.
        this.lineBreaks = new int[this.lineCount + 1];
        this.lineBreaks[0] = 0;
        this.lineBreaks[this.lineCount] = this.text.length;
        int mark = 0;
        int nextBreak = 1;
        for (int i = 0; i < this.text.length; i++) {
            // Bytes -32 and -10 both end a line, and the next line starts at the following byte.
            switch (this.text[i]) {
                case (byte) -32:
                case (byte) -10:
                    this.lineBreaks[nextBreak] = i + 1;
                    nextBreak++;
                    break;
                case (byte) -15:
                    // a mark occupies several break slots at the same text position
                    if (this.hasMarks) {
                        int markWidth = this.markData[(mark * 3) + 2];
                        this.markData[mark * 3] = nextBreak;
                        mark++;
                        for (int k = 0; k < markWidth; k++) {
                            this.lineBreaks[nextBreak] = i;
                            nextBreak++;
                        }
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        // For example, viewHeight 200 with lineHeight 16 shows 12 lines, capped below at lineCount.
        int layoutLines = this.viewHeight / this.lineHeight;
        // lineHeight must be non-zero here, and the division truncates, so partial lines are not
        // counted.
        if (layoutLines != -1) {
            this.visibleLines = layoutLines;
        } else {
            this.visibleLines = 0;
        }
        this.finished = false;
        if (this.text.length == 0) {
            this.topLine = 0;
            this.visibleLines = 0;
            this.finished = true;
        } else {
            this.topLine = 0;
            if (this.visibleLines > this.lineCount) {
                this.visibleLines = this.lineCount;
            }
            if (this.visibleLines != 0) {
                this.lineBounds = new int[this.visibleLines][2];
                this.wrapped = true;
                for (int line = 1; line <= this.visibleLines; line++) {
                    int[] measured = Config.mainApp.fontbase.measureLine(this.lineWidth, this.text, this.glyphInfo, this.lineBreaks[line - 1], this.lineBreaks[line] - 1);
                    this.lineBounds[line - 1][0] = measured[0];
                    this.lineBounds[line - 1][1] = measured[1];
                }
                // When all the text fits, the bounds of the last cached line are zeroed, as
                // scrollDown does on reaching the end.
                if (this.visibleLines == this.lineCount) {
                    this.finished = true;
                    this.lineBounds[this.visibleLines - 1][0] = 0;
                    this.lineBounds[this.visibleLines - 1][1] = 0;
                }
            }
        }
        // The text is passed to unpack only after the break scan above has read the raw codes.
        if (!Config.showHeader) {
            Config.mainApp.fontbase.unpack(this.text);
        }
    }

    /**
     * Codes outside 233..240 return y unchanged. Codes 236 and 238 use the second half of
     * markOffsets. Others are reduced by the style spacing when the next text byte is -16, unless
     * the code is 240. prevPos + 1 must lie inside text.
     */
    public final int kerning(int code, int y, int prevCode, int prevPos) {
        // Example: code 234, prevCode 5, markOffsets[5] = 4 and y = 10 give 11, and if
        // text[prevPos + 1] is -16 with spacing 2 the result is 9. The 236/238 branch reads
        // prevCode + 256, so a prevCode of -5 reads entry 251. The other branch indexes with
        // prevCode directly, so it needs prevCode of 0 or more.
        int markY = y;
        if (code < 233 || code > 240) {
            return y;
        }
        if (prevCode != -1) {
            if (code == 236 || code == 238) {
                return y + (this.markOffsets[prevCode + 256] + 3);
            }
            markY = y + (this.markOffsets[prevCode] - 3);
            if (code != 240 && prevPos != -1 && this.text[prevPos + 1] == (byte) -16) {
                markY -= this.spacings[styleIndex];
            }
        }
        return markY;
    }

    /**
     * Moves cached bounds one slot so the caller only remeasures the freed slot. With 3 visible
     * lines, forward copies [1] to [0] and [2] to [1], and backward copies [1] to [2] and then [0]
     * to [1]. Backward walks from the end so no entry is overwritten before it is read.
     */
    private void shiftLines(boolean forward) {
        int step;
        int read;
        int write;
        if (forward) {
            step = 1;
            write = 1;
            read = 1;
        } else {
            step = -1;
            read = this.visibleLines - 2;
            write = read;
        }
        for (int i = 1; i < this.visibleLines; i++) {
            this.lineBounds[write - step][0] = this.lineBounds[read][0];
            this.lineBounds[write - step][1] = this.lineBounds[read][1];
            write += step;
            read += step;
        }
    }

    /**
     * The new bottom line is topLine + visibleLines - 1, measured from its break up to the byte
     * before the next break. Reaching the last line sets finished and zeroes the bottom bounds, as
     * layout does when everything fits.
     */
    public final boolean scrollDown() {
        if (this.finished) {
            return false;
        }
        this.topLine++;
        if (this.lineBounds != null && this.wrapped) {
            shiftLines(true);
            int[] lineRange = Config.mainApp.fontbase.measureLine(this.lineWidth, this.text, this.glyphInfo, this.lineBreaks[(this.topLine + this.visibleLines) - 1], this.lineBreaks[this.topLine + this.visibleLines] - 1);
            this.lineBounds[this.visibleLines - 1][0] = lineRange[0];
            this.lineBounds[this.visibleLines - 1][1] = lineRange[1];
        }
        if (this.topLine + this.visibleLines == this.lineCount) {
            this.finished = true;
            if (this.wrapped) {
                this.lineBounds[this.visibleLines - 1][0] = 0;
                this.lineBounds[this.visibleLines - 1][1] = 0;
            }
        }
        return true;
    }

    /**
     * After the shift, only the new top line is measured, and any upward move clears finished.
     */
    public final boolean scrollUp() {
        if (this.topLine == 0) {
            return false;
        }
        this.topLine--;
        if (this.lineBounds != null && this.wrapped) {
            shiftLines(false);
            int[] lineRange = Config.mainApp.fontbase.measureLine(this.lineWidth, this.text, this.glyphInfo, this.lineBreaks[this.topLine], this.lineBreaks[this.topLine + 1] - 1);
            this.lineBounds[0][0] = lineRange[0];
            this.lineBounds[0][1] = lineRange[1];
        }
        this.finished = false;
        return true;
    }

    /**
     * The target is exactly one page away, so seekTo takes the step-by-step scroll path and stops
     * early at the end of the text.
     */
    public final boolean moveForward() {
        return seekTo(this.topLine + this.visibleLines);
    }

    /**
     * Scrolls up a page, or fewer lines when topLine reaches 0.
     */
    public final boolean moveBackward() {
        return seekTo(this.topLine - this.visibleLines);
    }

    /**
     * Leaves empty arrays rather than null, so addLineRange and layout can read lengths right
     * away.
     */
    public final void reset() {
        this.rangeCount = 0;
        this.markCount = 0;
        this.imageCount = 0;
        this.lineRanges = null;
        this.markStarts = null;
        this.markData = null;
        for (int i = 0; this.images != null && i < this.images.length; i++) {
            this.images[i] = null;
        }
        this.images = null;
        this.lineRanges = new int[this.rangeCount];
        this.markStarts = new int[0];
        this.markData = new int[0];
        this.images = new Image[0];
        this.hasMarks = false;
    }

    public final void setLineWidth(int width) {
        this.lineWidth = width;
    }

    public final void setViewHeight(int height) {
        this.viewHeight = height;
    }

    public final int getPageStart() {
        return this.lineBreaks[this.topLine];
    }

    public final int getPageEnd() {
        return this.lineBreaks[this.topLine + this.visibleLines];
    }

    /**
     * Targets within one page, or past lineCount, scroll one line at a time until scrolling stops.
     * Farther targets jump through seekLine using the target line's start. With topLine 0 and 10
     * visible lines, target 8 scrolls, and target 25 calls seekLine(lineBreaks[25]).
     */
    public final boolean seekTo(int targetLine) {
        boolean moved = false;
        int delta = targetLine - this.topLine;
        if (Math.abs(delta) <= this.visibleLines || targetLine > this.lineCount) {
            if (delta > 0) {
                while (this.topLine < targetLine && scrollDown()) {
                    moved = true;
                }
            } else {
                while (this.topLine > targetLine && scrollUp()) {
                    moved = true;
                }
            }
        } else {
            seekLine(this.lineBreaks[targetLine]);
            moved = true;
        }
        return moved;
    }

    public final void setGraphics(Graphics gc) {
        this.graphics = gc;
    }

    /**
     * Grows by 10 ints, which is 5 pairs, when full, so the first call after reset allocates 10. A
     * repeated start keeps one pair with the larger end, and otherwise the pair is appended.
     */
    public final void addLineRange(int start, int end) {
        int capacity = this.lineRanges.length / 2;
        if (this.rangeCount >= capacity) {
            int[] enlarged = new int[(this.lineRanges.length + 10)];
            System.arraycopy(this.lineRanges, 0, enlarged, 0, this.lineRanges.length);
            this.lineRanges = null;
            this.lineRanges = enlarged;
        }
        for (int i = 0; i < this.rangeCount; i++) {
            if (this.lineRanges[i << 1] == start) {
                if (this.lineRanges[(i << 1) + 1] <= end) {
                    this.lineRanges[i << 1] = start;
                    this.lineRanges[(i << 1) + 1] = end;
                    return;
                }
                return;
            }
        }
        this.lineRanges[this.rangeCount << 1] = start;
        this.lineRanges[(this.rangeCount << 1) + 1] = end;
        this.rangeCount++;
    }

    /**
     * Fills only the first stored range that contains position, one line high, in textColor. For
     * left-to-right text the top is moved by ascent minus line height. When showHeader is set, the
     * rectangle extends leftward from x.
     */
    public final void drawHighlight(int position, int width, Graphics gc, int x, int y) {
        int top = y;
        if (!this.rightToLeft) {
            top = y + (this.ascents[styleIndex] - this.lineHeight);
        }
        for (int i = 0; i < this.rangeCount; i++) {
            if (position >= this.lineRanges[i << 1] && position <= this.lineRanges[(i << 1) + 1]) {
                gc.setColor(textColor);
                if (Config.showHeader) {
                    gc.fillRect(x - width, top, width, this.lineHeight);
                    return;
                }
                gc.fillRect(x, top, width, this.lineHeight);
                return;
            }
        }
    }

    /**
     * The first entry is the page start minus one, kept when no line is visible. The rest are the
     * positions of the break markers that follow it.
     */
    public final int[] getLineStarts() {
        // The scan assumes the page holds visibleCount - 1 break markers after its start, or it
        // runs past the text.
        int visibleCount = this.visibleLines > this.lineCount ? this.lineCount : this.visibleLines;
        int[] breaks = new int[visibleCount > 0 ? visibleCount : 1];
        int position = getPageStart();
        breaks[0] = position - 1;
        int i = 1;
        while (i < visibleCount) {
            if (this.text[position] == (byte) -32 || this.text[position] == (byte) -10) {
                breaks[i] = position;
                i++;
            }
            position++;
        }
        return breaks;
    }

    public final boolean isRightToLeft() {
        return this.rightToLeft;
    }

    /**
     * Scrolls up until the page start is at or before targetStart, then down until it matches. If
     * a step passes the target, one step back makes the top line the one containing targetStart.
     * The search also stops when scrollDown can move no further.
     */
    public final void seekLine(int targetStart) {
        if (targetStart < getPageStart()) {
            while (targetStart < getPageStart()) {
                scrollUp();
            }
        }
        while (true) {
            int currentStart = getPageStart();
            if (targetStart != currentStart) {
                if (targetStart <= currentStart) {
                    scrollUp();
                    return;
                } else if (!scrollDown()) {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Rewrites -10 to -33 in place. layout does not break on -33, so a later layout treats these
     * positions as ordinary bytes.
     */
    public final void normalizeBreaks() {
        for (int i = 0; i < this.text.length; i++) {
            if (this.text[i] == (byte) -10) {
                this.text[i] = (byte) -33;
            }
        }
    }

    public static void setFontOffset(int xOffset, int yOffset) {
        Config.mainApp.fontbase.setOrigin(xOffset, yOffset);
    }

    /**
     * If fontImage is still null, the following styles are tried in turn. The search stops when
     * one loads or the index wraps to 0: with styleCount 4, a failed style 2 tries 3 and then 0.
     */
    public final void load(byte variantIndex) {
        loadStyle(variantIndex);
        while (this.fontImage == null && styleIndex > 0) {
            loadNext();
        }
    }

    /**
     * The index wraps with the style count, so the last style is followed by style 0.
     */
    public final void loadNext() {
        loadStyle((byte) (((byte) (styleIndex + 1)) % this.styleCount));
    }
}
