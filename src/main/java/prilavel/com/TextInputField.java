/*
 * A single-line field for byte-encoded text, drawn in a framed box with an optional label, a mode
 * hint or keypad icon, and a cursor. The text lives in textBuffer, one byte per char. Each edit
 * rebuilds textBytes from it, passes them to buffer.shape and copies the visible window [start,
 * end) into selectedBytes, which paint draws clipped to clipWidth. cursorX comes from the measured
 * width between start and cursorPos, counted from the right edge in right-to-left fields.
 * initialize sets the geometry and offscreen image that the other methods use, and refresh re-runs
 * it while keeping the text.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.PersianCalendar;

public final class TextInputField {
    private OptionSelector keypad;
    private ImageFont titleFont;
    private TextSync buffer;

    private Canvas canvas;
    private Image image = null;
    /**
     * The box width minus the gap and label width; the offscreen image and the default clipWidth
     * both use it.
     */
    private int innerWidth;
    private int cursorX;
    private int cursorY;
    /**
     * The width available to the visible text: innerWidth, less buttonWidth in mixed mode.
     */
    private int clipWidth;
    private int height;

    /**
     * The index in textBuffer where insertChar and deleteChar act; cursorX is computed from it.
     */
    private int cursorPos = 0;
    private int textX;

    /**
     * Only refresh fills this, with start, end and end, and adjustStart reads it back.
     */
    private int[] savedIndices;
    /**
     * Holds each byte as a char; casting back in toBytes gives the same byte, including negative
     * values.
     */
    private StringBuffer textBuffer;

    private byte[] textBytes;
    /**
     * A copy of textBytes[start, end), the part of the text that paint draws.
     */
    private byte[] selectedBytes = null;

    private int end = 0;
    /**
     * start and end bound the visible window in textBytes; edits and cursor moves shift them by
     * one to scroll.
     */
    private int start = 0;
    /**
     * Only read and reset in paint, where it falls back to cursorPos when it is beyond the text
     * length.
     */
    private int anchor = 0;
    private int textWidth = 0;

    private int boxX;
    private int boxY;
    private int boxWidth;

    private boolean hasLabels = true;
    private int labelWidth;
    /**
     * initialize measures the left label for right-to-left fields and the right label otherwise,
     * and paint draws the same one.
     */
    private byte[] leftLabel = {8, 66, 6, 47, 27};
    private byte[] rightLabel = {-104, -109, -94, -111, -107, -93};

    private int iconX = 4;
    private int iconY;
    private int buttonWidth;
    private byte[] hintBytes = new byte[0];

    /**
     * Hint byte strings shown in mixed mode: iconA for keypad mode 1, iconB for mode 2 and iconC
     * for mode 0.
     */
    private static final byte[] iconA = {-72, -73, -74};
    private static final byte[] iconB = {119, 124};
    private static final byte[] iconC = {-124, 123};

    private int rowHeight;
    private int padding = 0;
    private int gap = 5;

    /**
     * The input mode from setMode; paint maps it to a keypad mode.
     */
    private int mode = 0;
    private boolean mixedMode = false;

    private boolean rtl;

    public TextInputField() {
        this.titleFont = Config.mainApp.titrFont;
        this.buffer = new TextSync();
        this.keypad = Config.mainApp.numKeypad;
        this.resetLayout();
    }

    /**
     * buttonWidth is the keypad icon width whenever SwipeDetector.active is set. Otherwise it is
     * the measured width of iconA in mixed mode and 0 outside it. Only iconA is measured,
     * whichever hint paint later shows.
     */
    private void updateIconWidth() {
        if (mixedMode) {
            if (SwipeDetector.active) {
                this.buttonWidth = Config.keypadIcon.getWidth();
            } else {
                this.buttonWidth = Config.mainApp.charMapper.measureText(iconA, 0, iconA.length);
            }
        } else {
            if (SwipeDetector.active) {
                this.buttonWidth = Config.keypadIcon.getWidth();
            } else {
                this.buttonWidth = 0;
            }
        }
    }

    /**
     * Measures the whole text, not just the window; insertChar and deleteChar use the result to
     * decide whether to scroll.
     */
    private boolean fitsWidth() {
        short width;
        width = Config.mainApp.charMapper.measureText(this.textBytes, 0, this.textBytes.length);
        if (width <= this.clipWidth) {
            return true;
        }
        return false;
    }

    /**
     * Puts the cursor at the line's starting edge: the right end of the inner area for
     * right-to-left, just past the label and gap otherwise. cursorY sits 2 pixels below the box
     * top.
     */
    private void updateCursorPos() {
        if (this.rtl) {
            this.cursorX = this.boxX + this.innerWidth;
        } else {
            this.cursorX = this.labelWidth + this.boxX + gap;
        }
        this.cursorY = this.boxY + 2;
    }

    /**
     * The row height is 45 in layout mode 2 and 35 otherwise; padding is reset too.
     */
    private void resetLayout() {
        this.rowHeight = (Config.layoutMode == 2) ? 45 : 35;
        this.height = this.rowHeight;
        this.padding = 0;
    }

    /**
     * Example: textX 10, clipWidth 100 and 30 pixels of text before the cursor give cursorX 80 for
     * right-to-left and 40 for left-to-right.
     */
    private void updateCursorX() {
        if (this.rtl) {
            this.textWidth = Config.mainApp.charMapper.measureText(this.textBytes, this.start, this.cursorPos);
            this.cursorX = this.textX + this.clipWidth - this.textWidth;
        } else {
            this.textWidth = Config.mainApp.charMapper.measureText(this.textBytes, this.start, this.cursorPos);
            this.cursorX = this.textX + this.textWidth;
        }
    }

    /**
     * Rebuilds the byte array from textBuffer; it is called after every insert or delete so that
     * textBytes never lags the buffer.
     */
    private byte[] toBytes() {
        int length = this.textBuffer.length();
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) this.textBuffer.charAt(i);
        }
        return data;
    }

    /**
     * Needs start ≤ end ≤ the length of textBytes; the editing and move methods keep those bounds
     * before calling it.
     */
    private void copySelection() {
        this.selectedBytes = null;
        this.selectedBytes = new byte[this.end - this.start];
        System.arraycopy(this.textBytes, this.start, this.selectedBytes, 0, this.selectedBytes.length);
    }

    /**
     * Restores the window saved by refresh, then moves start so the window fits a clipWidth that
     * may have changed, while end stays fixed.
     */
    private void adjustStart() {
        this.start = this.savedIndices[0];
        this.end = this.savedIndices[1];
        this.cursorPos = this.savedIndices[2];

        int width = Config.mainApp.charMapper.measureText(this.textBytes, this.start, this.end);
        this.textWidth = width;

        // Move the start of the visible range until the text fills the clip width
        if (this.textWidth < this.clipWidth) {
            // Widens to the left one byte at a time and stops at the text start, so the window may
            // stay narrower than clipWidth.
            while (this.textWidth < this.clipWidth && this.start > 0) {
                this.start--;
                this.textWidth =
                        Config.mainApp.charMapper.measureText(this.textBytes, this.start, this.end);
            }
        } else {
            // Example: with clipWidth 100 and a window 130 wide, leading bytes are dropped until
            // the measured width is 100 or less.
            while (this.textWidth > this.clipWidth) {
                this.start++;
                this.textWidth =
                        Config.mainApp.charMapper.measureText(this.textBytes, this.start, this.end);
            }
        }
    }

    /**
     * Hands the current bytes and their count to the shared TextSync after each edit.
     */
    private void syncBuffer() {
        this.buffer.shape(this.textBytes, this.textBytes.length);
    }

    /**
     * Only stores the box; widths, clip and image are recomputed when initialize or refresh runs.
     */
    public final void setBounds(int x, int y, int width) {
        this.boxX = x;
        this.boxY = y;
        this.boxWidth = width;
    }

    public final byte[] getTextBytes() {
        return this.textBytes;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Chooses the label by direction, derives innerWidth and clipWidth, places textX, creates the
     * offscreen background image and positions the keypad icon. buttonWidth is recomputed here
     * from mixedMode, so a setMode call changes the widths only from the next initialize or
     * refresh.
     */
    public final void initialize(Canvas canvas, int x, int y, int width, boolean hasLabels, boolean rtl) {
        int fontWidth = 4;
        this.iconX = fontWidth;
        if (this.textBuffer == null) {
            this.textBuffer = new StringBuffer();
        }
        this.boxX = x;
        this.boxY = y;
        this.boxWidth = width;
        this.hasLabels = hasLabels;

        if (this.hasLabels) {
            if (rtl) {
                this.labelWidth =
                        Config.mainApp.charMapper.measureText(this.leftLabel, 0, this.leftLabel.length);
            } else {
                this.labelWidth =
                        Config.mainApp.charMapper.measureText(this.rightLabel, 0, this.rightLabel.length);
            }
        } else {
            this.labelWidth = 0;
        }

        this.canvas = canvas;
        this.rtl = rtl;
        this.updateIconWidth();
        // Example: boxWidth 200, gap 5 and labelWidth 40 give innerWidth 155; in mixed mode with
        // buttonWidth 20, clipWidth is 135.
        fontWidth = this.boxWidth - this.gap - this.labelWidth;
        this.innerWidth = fontWidth;
        this.clipWidth = this.innerWidth;
        if (this.mixedMode) {
            this.clipWidth = this.innerWidth - this.buttonWidth;
        }

        // Right-to-left text starts at the box's left edge, after the hint area in mixed mode;
        // left-to-right text starts after the label and gap.
        if (this.rtl) {
            this.textX = this.boxX;
            if (this.mixedMode) {
                this.textX += this.buttonWidth;
            }
        } else if (!this.rtl) {
            int x1 = this.boxX + this.labelWidth + this.gap;
            this.textX = x1;
        }
        this.image = null;
        // The image holds only the background fill and is innerWidth by height in size.
        this.image = Image.createImage(this.innerWidth, this.height);

        Graphics graphics = this.image.getGraphics();
        graphics.setColor(PersianCalendar.screenColor);
        graphics.fillRect(0, 0, this.innerWidth, this.height);

        if (SwipeDetector.active) {
            // Centres the icon vertically in the row, at the left edge for right-to-left and at
            // the right edge otherwise.
            this.iconY = (this.height - Config.keypadIcon.getHeight()) / 2 + this.boxY;
            if (this.rtl) {
                this.iconX = this.boxX;
            } else if (!this.rtl) {
                this.iconX = this.boxX + this.boxWidth - this.buttonWidth;
            }
        }
        this.updateCursorPos();
    }

    /**
     * Returns the mode it was given; mixedMode is true for every mode other than 1, 2 and 3.
     */
    public final int setMode(byte mode) {
        this.mode = mode;
        this.mixedMode = true;
        // Modes 1 to 3 use a single input mode and show no hint
        switch (mode) {
            case 1:
            case 2:
            case 3:
                this.mixedMode = false;
                break;
            default:
                break;
        }
        return this.mode;
    }

    public final void refresh() {
        // Captured before clearText, because clearText sets textBytes to null.
        byte[] savedText = this.textBytes;

        // Keep the visible range; the cursor is put back at its end
        this.savedIndices = new int[3];
        this.savedIndices[0] = this.start;
        this.savedIndices[1] = this.end;
        this.savedIndices[2] = this.end;

        // Re-runs the layout with the stored box and flags, then refills the text from the saved
        // bytes.
        this.resetLayout();
        this.clearText();
        this.initialize(
                this.canvas,
                this.boxX,
                this.boxY,
                this.boxWidth,
                this.hasLabels,
                this.rtl
        );

        byte[] text = savedText;

        // Reset state
        this.clearText();

        if (text != null && text.length > 0) {
            this.textBuffer = new StringBuffer();
            // adjustStart below overwrites this with the saved end.
            this.cursorPos = text.length;

            for (int i = 0; i < text.length; i++) {
                this.textBuffer.append((char) text[i]);
            }

            this.textBytes = null;
            this.textBytes = this.toBytes();

            // Refits the old window to the new clipWidth before the visible copy is taken.
            this.adjustStart();
            this.copySelection();
        }

        this.updateCursorX();
    }

    /**
     * The bounds are exclusive. With labels in a left-to-right field, the label strip of
     * labelWidth at the left is left out; otherwise the whole box counts.
     */
    public final boolean isPointInside(int x, int y) {
        boolean result = false;

        if (this.hasLabels) {
            if (
                    (
                            this.rtl
                                    && x > this.boxX
                                    && y > this.boxY
                                    && x < this.boxX + this.boxWidth
                                    && y < this.boxY + this.height
                    )
                            || (
                            !this.rtl
                                    && x > this.boxX + this.labelWidth
                                    && y > this.boxY
                                    && x < this.boxX + this.boxWidth
                                    && y < this.boxY + this.height
                    )
            ) {
                result = true;
            }
        } else if (
                x > this.boxX
                        && x < this.boxX + this.boxWidth
                        && y > this.boxY
                        && y < this.boxY + this.height
        ) {
            result = true;
        }

        return result;
    }

    /**
     * Replaces the text and puts the cursor at its end with start at 0, so the whole text becomes
     * the window. Returns false for null or empty input and leaves the field cleared.
     */
    public final boolean setText(byte[] newText) {
        this.clearText();

        boolean hasText;
        if (newText != null && newText.length > 0) {
            this.textBuffer = new StringBuffer();

            int i = 0;
            for (; i < newText.length; ++i) {
                this.textBuffer.append((char) newText[i]);
            }

            this.textBytes = null;
            this.textBytes = this.toBytes();
            this.end = this.textBytes.length;
            this.cursorPos = this.end;
            this.copySelection();
            this.updateCursorX();
            hasText = true;
        } else {
            hasText = false;
        }
        return hasText;
    }

    /**
     * Draws in this order: frame and fill, offscreen background, label, mode indicator, then the
     * visible text, so later layers cover earlier ones.
     */
    public final void paint(Graphics graphics) {
        int btnY;
        int fontY;

        // Draw border and background if enabled
        if (this.hasLabels) {
            graphics.setColor(PersianCalendar.frameColor);
            graphics.setStrokeStyle(0);
            graphics.drawRect(this.boxX, this.boxY, this.boxWidth, this.height);
            graphics.setColor(PersianCalendar.boxColor);
            graphics.fillRect(this.boxX, this.boxY, this.boxWidth, this.height);
        }

        if (this.hasLabels && !this.rtl) {
            graphics.drawImage(this.image, this.boxX + this.labelWidth + this.gap, this.boxY, 0);
        } else {
            graphics.drawImage(this.image, this.boxX, this.boxY, 0);
        }

        if (this.hasLabels) {
            boolean useLargeFont;
            int x;
            int y;
            if (this.rtl) {
                x = this.boxWidth - this.labelWidth;
                y = (HeaderFooter.headerHeight - Config.mainApp.titrFont.lineHeight) / 2;
                Config.mainApp.titrFont.setGraphics(graphics);
                Config.mainApp.titrFont.setMaxLines(1);
                Config.mainApp.titrFont.setText(this.leftLabel);
            } else {
                x = this.boxX;
                y = (HeaderFooter.headerHeight - Config.mainApp.titrFont.lineHeight) / 2;
                Config.mainApp.titrFont.setGraphics(graphics);
                Config.mainApp.titrFont.setMaxLines(1);
                Config.mainApp.titrFont.setText(this.rightLabel);
            }

            // Config.useLargeFont is a shared flag read during drawing; it is set to the field's
            // direction only for this drawText call and then restored.
            Config.mainApp.titrFont.setFontStyle(this.labelWidth);
            ImageFont.setFontMetric(x, y);
            useLargeFont = Config.useLargeFont;
            Config.useLargeFont = this.rtl;
            Config.mainApp.titrFont.drawText();
            Config.useLargeFont = useLargeFont;
        }
        // Draw the input mode indicator
        if (SwipeDetector.active) {
            graphics.drawImage(Config.keypadIcon, this.iconX, this.iconY, 0);
        } else {
            // Brings the keypad in line with the field mode. Modes 1, 2 and 3 force keypad modes
            // 1, 2 and 0, and modes 4 and 5 first set 2 and 0. Mode 6 resets to 0 when the current
            // keypad mode is even, and mode 7 reapplies the current mode.
            switch (this.mode) {
                case 1:
                    this.keypad.setMode((byte) 1);
                    break;
                case 2:
                    this.keypad.setMode((byte) 2);
                    break;
                case 3:
                    this.keypad.setMode((byte) 0);
                    break;
                case 4:
                    this.keypad.setMode((byte) 2);
                    switch (this.keypad.getMode()) {
                        case 1:
                            this.keypad.setMode((byte) 1);
                            break;
                        case 2:
                            this.keypad.setMode((byte) 2);
                            break;
                    }
                    break;
                case 5:
                    this.keypad.setMode((byte) 0);

                    switch (this.keypad.getMode()) {
                        case 0:
                            this.keypad.setMode((byte) 0);
                            break;
                        case 1:
                            this.keypad.setMode((byte) 1);
                            break;
                    }
                    break;
                case 6:
                    switch (this.keypad.getMode() % 2) {
                        case 0:
                            this.keypad.setMode((byte) 0);
                        case 1:
                        default:
                            break;
                        case 2:
                            this.keypad.setMode((byte) 2);
                            break;
                    }
                    break;
                case 7:
                    switch (this.keypad.getMode()) {
                        case 0:
                            this.keypad.setMode((byte) 0);
                            break;
                        case 1:
                            this.keypad.setMode((byte) 1);
                            break;
                        case 2:
                            this.keypad.setMode((byte) 2);
                    }
            }
            graphics.setColor(PersianCalendar.cursorColor);
            // The hint follows the keypad's current mode: 0 shows iconC, 1 shows iconA and 2 shows
            // iconB; any other mode keeps the previous hint.
            if (this.mixedMode) {
                switch (Config.mainApp.numKeypad.getMode()) {
                    case 0:
                        this.hintBytes = iconC;
                        break;
                    case 1:
                        this.hintBytes = iconA;
                        break;
                    case 2:
                        hintBytes = iconB;
                }
                if (this.rtl) {
                    // btnY holds the hint's x position: the box's left edge for right-to-left, and
                    // the box width minus buttonWidth otherwise.
                    btnY = this.boxX;
                    fontY = (this.height - this.titleFont.lineHeight) / 2 + this.boxY;
                } else {
                    btnY = this.boxWidth - this.buttonWidth;
                    fontY = (this.height - this.titleFont.lineHeight) / 2 + this.boxY;
                }

                this.titleFont.setGraphics(graphics);
                this.titleFont.setFontStyle(this.buttonWidth);
                boolean useLargeFont = Config.useLargeFont;
                Config.useLargeFont = true;
                this.titleFont.setText(this.hintBytes);
                ImageFont.setFontMetric(btnY, fontY);
                this.titleFont.drawText();
                Config.useLargeFont = useLargeFont;
            }

        }
        if (this.selectedBytes != null && this.selectedBytes.length > 0) {
            this.titleFont.setGraphics(graphics);
            this.titleFont.setFontStyle(this.clipWidth);
            // anchor can end up beyond the text after a deletion; here it is pulled back to the
            // cursor.
            if (this.anchor > this.textBuffer.length()) {
                this.anchor = this.cursorPos;
            }
            this.titleFont.setText(this.selectedBytes);
            if (this.rtl) {
                ImageFont.setFontMetric(this.textX, this.cursorY - 2);
            } else if (!this.rtl) {
                ImageFont.setFontMetric(this.textX, this.cursorY - 1);
            }

            boolean useLargeFont = Config.useLargeFont;
            Config.useLargeFont = this.rtl;
            // Clips to the text area so a window wider than clipWidth cannot draw over the hint or
            // label. For right-to-left the area starts after the button, for left-to-right after
            // the label.
            if (this.rtl) {
                graphics.clipRect(
                        this.boxX + this.buttonWidth,
                        this.boxY,
                        this.clipWidth,
                        this.height
                );
            } else {
                graphics.clipRect(
                        this.boxX + this.labelWidth,
                        this.boxY,
                        this.clipWidth,
                        this.height
                );
            }

            this.titleFont.drawText();
            // Resets the clip to the whole screen so that later painting is not cut off.
            graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
            Config.useLargeFont = useLargeFont;
        }
    }

    /**
     * Draws the cursor only while keypad.isFinished() is true, as a vertical line height minus 4
     * tall; with height 35 it runs from boxY+2 to boxY+33.
     */
    public final void paintCursor(Graphics graphics) {
        if (this.keypad.isFinished()) {
            graphics.setStrokeStyle(0);
            graphics.setColor(PersianCalendar.cursorColor);
            graphics.drawLine(this.cursorX, this.cursorY, this.cursorX, this.cursorY + (this.height - 4));
        }
    }

    /**
     * Inserts one char at cursorPos and returns true. It returns false when the cursor is past
     * index 1023, or when the char's byte is -32, the byte reorderPersian treats as a segment
     * separator. stopBlink is called first and startBlink on every exit.
     */
    public final boolean insertChar(int keyCode, boolean isCustomChar) {
        char charToInsert;
        int byteValue;

        this.keypad.stopBlink();
        if (this.cursorPos > 1023) {
            this.keypad.startBlink();
            return false;
        }

        if (isCustomChar) {
            charToInsert = (char) keyCode;
        } else {
            charToInsert = this.keypad.getCharAt(keyCode);
        }

        if ((byte) charToInsert == -32) {
            this.keypad.startBlink();
            return false;
        }

        // Maps the signed byte to 0..255. For example, -85 becomes 171, which lies in 119..190, so
        // a right-to-left field inserts it without moving the cursor, while a left-to-right field
        // takes the branch that moves it.
        if ((byte) charToInsert < 0) {
            byteValue = (byte) charToInsert + 256;
        } else {
            byteValue = (byte) charToInsert;
        }

        // Characters matching the field direction are inserted without moving the cursor
        if ((
                (byteValue >= 0 && byteValue <= 118) || (byteValue >= 225 && byteValue <= 232)
        ) && !this.rtl) {
            this.textBuffer.insert(this.cursorPos, charToInsert);
            this.textBytes = null;
            this.textBytes = this.toBytes();
            this.syncBuffer();
            if (this.fitsWidth()) {
                end++;
            }
        } else if ((
                (byteValue >= 119 && byteValue <= 170) || (byteValue >= 171 && byteValue <= 190)
        ) && this.rtl) {
            this.textBuffer.insert(this.cursorPos, charToInsert);
            this.textBytes = null;
            this.textBytes = this.toBytes();
            this.syncBuffer();
            if (this.fitsWidth()) {
                end++;
            }
        } else {
            // Here the cursor moves past the new char; if the whole text no longer fits, start
            // moves too, so the window slides by one.
            this.textBuffer.insert(this.cursorPos, charToInsert);
            this.cursorPos++;
            this.textBytes = null;
            this.textBytes = this.toBytes();
            this.syncBuffer();
            if (this.fitsWidth()) {
                end++;
            } else {
                start++;
                end++;
            }
        }

        this.copySelection();
        this.updateCursorX();
        this.keypad.startBlink();
        return true;
    }

    /**
     * Removes the char before the cursor; returns false when the cursor or the window end is at 0.
     */
    public final boolean deleteChar() {
        this.keypad.stopBlink();
        if (cursorPos != 0 && end != 0) {
            this.textBuffer.delete(this.cursorPos - 1, this.cursorPos);
            this.cursorPos--;
            this.textBytes = null;
            this.textBytes = this.toBytes();
            this.syncBuffer();
            // Example: with start at 3 and the text still too wide, start and end both drop by
            // one, so the window scrolls back. Once the text fits, or start is 0, only end
            // shrinks.
            if (this.fitsWidth() || this.start <= 0) {
                end--;
            } else {
                this.end--;
                this.start--;
            }

            this.copySelection();
            this.updateCursorX();
            this.keypad.startBlink();
            return true;
        } else {
            this.keypad.startBlink();
            return false;
        }
    }

    /**
     * Leaves textBytes null until the next edit or setText rebuilds it; the cursor returns to the
     * line's starting edge.
     */
    public final void clearText() {
        this.textBytes = null;
        this.selectedBytes = null;
        this.textBuffer = null;
        this.textBuffer = new StringBuffer();
        this.cursorPos = 0;
        this.anchor = 0;
        this.start = 0;
        this.end = 0;
        this.updateCursorPos();
    }

    /**
     * Raises cursorPos in right-to-left fields and lowers it in left-to-right ones. At the window
     * edge, start and end shift together, and the bounds check keeps start ≥ 0 and end ≤ the text
     * length. Returns false at either end of the text.
     */
    public final boolean moveForward() {
        this.keypad.stopBlink();
        if (
                (this.rtl && this.cursorPos < this.textBuffer.length())
                        || (!this.rtl
                        && this.cursorPos > 0)
        ) {
            if (this.rtl) {
                if (this.cursorPos == this.end) {
                    this.end++;
                    this.start++;
                }
                this.cursorPos++;
                this.updateCursorX();
                this.selectedBytes = new byte[this.end - this.start];
                System.arraycopy(this.textBytes, this.start, this.selectedBytes, 0, this.selectedBytes.length);
            } else {
                if (this.cursorPos == this.start) {
                    this.start--;
                    this.end--;
                }
                this.cursorPos--;
                this.updateCursorX();
                this.selectedBytes = new byte[this.end - this.start];
                System.arraycopy(this.textBytes, this.start, this.selectedBytes, 0, this.selectedBytes.length);
            }
            this.keypad.startBlink();
            return true;
        } else {
            this.keypad.startBlink();
            return false;
        }
    }

    /**
     * The mirror of moveForward: it lowers cursorPos in right-to-left fields and raises it in
     * left-to-right ones, with the same window shift at the edges.
     */
    public final boolean moveBackward() {
        this.keypad.stopBlink();
        if (
                (this.rtl && this.cursorPos > 0)
                        || (!this.rtl && this.cursorPos < this.textBuffer.length())
        ) {

            if (this.rtl) {
                if (this.cursorPos == this.start) {
                    this.start--;
                    this.end--;
                }
                this.cursorPos--;
                this.updateCursorX();
                this.selectedBytes = new byte[this.end - this.start];
                System.arraycopy(this.textBytes, this.start, this.selectedBytes, 0, this.selectedBytes.length);
            } else  {
                if (this.cursorPos == this.end) {
                    this.end++;
                    this.start++;
                }
                this.cursorPos++;
                this.updateCursorX();
                this.selectedBytes = new byte[this.end - this.start];
                System.arraycopy(this.textBytes, this.start, this.selectedBytes, 0, this.selectedBytes.length);
            }
            this.keypad.startBlink();
            return true;
        } else {
            this.keypad.startBlink();
            return false;
        }
    }
}
