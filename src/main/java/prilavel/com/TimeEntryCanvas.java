/*
 * Full-screen canvas for entering two signed values, each a three-digit whole part and a two-digit
 * fraction, plus one choice from an option list, and saving them into Config. The first paint
 * after construction or a rotation runs initializeScreen, which computes the layout, loads stored
 * values into the InputForm and draws the static screen into Config.backBuffer through
 * drawEntryScreen. After that, paint only blits that buffer and overlays the live fields, keypad
 * and alert. Pointer gestures are translated into key codes and passed to keyPressed, which
 * updates the selection state, redraws the buffer and requests a repaint.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TimeEntryCanvas extends Canvas {
    /**
     * Four text fields: 0 and 1 hold the first value's whole and fraction digits, 2 and 3 the
     * second value's.
     */
    private InputForm digits;
    /**
     * True until the layout has been built; paint uses it to start initialization, and sizeChanged
     * sets it again to rebuild the layout.
     */
    private boolean initializing = true;
    /**
     * While true, paint shows only the loading spinner and keyPressed drops every key.
     */
    private boolean loading = false;
    /**
     * Layout metrics; these starting values are replaced in initializeScreen from the font sizes
     * and the screen size.
     */
    private int lineHeight = 35;
    private int rowGap = 5;
    private int originX = 10;
    private int originY;
    private int column1Width;
    private int column2Width;
    private int buttonHeight;
    /**
     * Upper bound for either whole part; a whole part typed at or above it is clamped to exactly
     * limit.00.
     */
    private int limit = 180;
    /**
     * Whether the on-screen keypad is drawn and receives pointer taps; flipped by the select key
     * on a value digit field.
     */
    private boolean keypadVisible = false;
    private VirtualKeypad virtualKeypad;
    /**
     * Top-left corner of the keypad icon, centered in the footer; set and drawn only when
     * SwipeDetector.active.
     */
    private short logoX;
    private short logoY;
    private Canvas parentCanvas;
    private ImageFont titleFont;
    private int panelGap = 2;
    private int arrowWidth = 28;
    /**
     * Top y of the first value row, the second value row and the option row; row3Y is computed in
     * drawEntryScreen, the other two in initializeScreen.
     */
    private int row1Y;
    private int row2Y;
    private int row3Y;
    /**
     * Selection grid: rows 1 and 2 hold the values and row 3 the option. On rows 1 and 2, column 1
     * is the sign toggle button, column 2 the whole-part field and column 3 the fraction field.
     */
    private byte selectedRow = 1;
    private byte selectedColumn = 1;
    /**
     * Index into glyphTable of the chosen option, or -1 when none is chosen; confirming is refused
     * while it is negative.
     */
    private byte selectedOption = -1;
    /**
     * One 0/1 sign toggle per value row; 1 negates the row's value on confirm.
     */
    private byte[] toggles = {0, 0};
    private ListPanel optionList;
    /**
     * While true, the option list replaces the entry fields and takes over the up, down and select
     * keys.
     */
    private boolean optionListActive = false;
    private boolean spareFlag = false;
    /**
     * While true, the popup is drawn over the screen and the next confirm key only dismisses it.
     */
    private boolean alertShowing = false;
    private PopupWindow alertWindow = null;
    /**
     * Text forms of the two values, such as 12.5; built on confirm and parsed from Config during
     * initialization.
     */
    private String firstValueText;
    private String secondValueText;

    /**
     * Reuses the font, option list, keypad and popup objects held by Config.mainApp, so their
     * state is shared with other holders of the same references. No layout happens until the first
     * paint.
     */
    public TimeEntryCanvas(final Canvas canvas) {
        setFullScreenMode(true);
        this.parentCanvas = canvas;
        this.titleFont = Config.mainApp.titrFont;
        this.digits = new InputForm();
        this.digits.setCanvas(this);
        this.optionList = Config.mainApp.selectOption;
        this.virtualKeypad = Config.mainApp.virtualKeypad;
        this.alertWindow = Config.mainApp.alertWindow;
    }

    protected final void paint(final Graphics graphics) {
        if (this.loading) {
            Config.mainApp.loading.drawSpinner(graphics);
            return;
        }
        // First paint: the spinner is reset with 4, the same number as the advance calls in
        // initializeScreen. The task's run method is called directly rather than through start, so
        // initializeScreen executes on this thread before paint returns.
        if (this.initializing) {
            this.loading = true;
            Config.mainApp.loading.reset(this, 4);
            new Thread(new ScreenInitTask(this)).run();
            return;
        }
        // Every static part comes from the back buffer last filled by drawEntryScreen or
        // refreshOptionList; the code below only overlays the live parts.
        graphics.drawImage(Config.backBuffer, 0, 0, 0);
        // While a list row is scrolling its text, only that row is redrawn over the buffer and
        // every other overlay is skipped.
        if (this.optionListActive && this.optionList.isMarqueeRunning()) {
            this.optionList.paintCurrentRow(graphics);
            return;
        }
        if (!this.optionListActive) {
            this.digits.paint(graphics);
        }
        if (SwipeDetector.active) {
            graphics.drawImage(Config.keypadIcon, this.logoX, this.logoY, 0);
            if (this.keypadVisible) {
                this.virtualKeypad.paint(graphics);
            }
        }
        if (this.alertShowing) {
            this.alertWindow.paint(graphics);
        }
        // Decimal points at the right edge of each whole-part column; the two y values equal row1Y
        // and row2Y + 1.
        if (!this.optionListActive) {
            graphics.setColor(0);
            graphics.drawString(".", this.originX + this.column1Width - 2, this.lineHeight + this.originY + this.rowGap, 0);
            graphics.drawString(".", this.originX + this.column1Width - 2, 2 * this.lineHeight + this.buttonHeight + this.originY + 1 + 3 * this.rowGap, 0);
        }
    }

    /**
     * Renders the option list into the back buffer so the next paint blits it; callers still have
     * to call repaint.
     */
    private void refreshOptionList() {
        this.optionList.paint(Config.backBuffer.getGraphics());
    }

    /**
     * Redraws the whole static screen into Config.backBuffer: background, sign toggle buttons,
     * three labels, option row box, header and footer, column separators, sign glyphs, the dotted
     * focus frame and the chosen option's label. It also clears initializing and loading. It needs
     * the layout from initializeScreen, except row3Y, which it computes itself before any use.
     */
    private void drawEntryScreen() {
        CharMapper charMapper = Config.mainApp.charMapper;
        final Graphics graphics = Config.backBuffer.getGraphics();
        Config.mainApp.mainMenu.drawBackground(graphics, false);
        graphics.setColor(T9InputField.backColor);
        // Each toggle button sits to the left of its row, panelGap pixels from the whole-part
        // field. A vertical line splits it, and a horizontal line divides the left half into the
        // up and down arrow cells.
        graphics.fillRect(this.originX - this.panelGap - this.arrowWidth, this.row1Y, this.arrowWidth, this.buttonHeight);
        graphics.fillRect(this.originX - this.panelGap - this.arrowWidth, this.row2Y, this.arrowWidth, this.buttonHeight);
        graphics.setColor(T9InputField.borderColor);
        graphics.drawRect(this.originX - this.panelGap - this.arrowWidth, this.row1Y, this.arrowWidth, this.buttonHeight);
        graphics.drawRect(this.originX - this.panelGap - this.arrowWidth, this.row2Y, this.arrowWidth, this.buttonHeight);
        graphics.drawLine(this.originX - this.arrowWidth / 2 - this.panelGap, this.row1Y, this.originX - this.arrowWidth / 2 - this.panelGap, this.row1Y + this.buttonHeight);
        graphics.drawLine(this.originX - this.arrowWidth / 2 - this.panelGap, this.row2Y, this.originX - this.arrowWidth / 2 - this.panelGap, this.row2Y + this.buttonHeight);
        graphics.drawLine(this.originX - this.panelGap - this.arrowWidth, this.row1Y + this.buttonHeight / 2, this.originX - this.arrowWidth / 2 - this.panelGap, this.row1Y + this.buttonHeight / 2);
        graphics.drawLine(this.originX - this.panelGap - this.arrowWidth, this.row2Y + this.buttonHeight / 2, this.originX - this.arrowWidth / 2 - this.panelGap, this.row2Y + this.buttonHeight / 2);
        // Centers a 6-pixel-tall arrow in each half of the button: for buttonHeight 24 the half is
        // 12 and the inset 3, so the top arrow spans y+3 to y+9. arrowX lies a quarter of
        // arrowWidth in, the middle of the left half (7 pixels for 28).
        final int arrowInset = (this.buttonHeight / 2 - 6) / 2;
        final int arrowX = this.originX - this.panelGap - this.arrowWidth + this.arrowWidth / 2 / 2;
        graphics.setColor(0);
        // up/down arrows in the sign-toggle buttons
        graphics.fillTriangle(arrowX, this.row1Y + arrowInset, arrowX - 3, arrowInset + this.row1Y + 6, arrowX + 3, arrowInset + this.row1Y + 6);
        graphics.fillTriangle(arrowX - 3, arrowInset + this.row1Y + this.buttonHeight / 2, arrowX + 3, arrowInset + this.row1Y + this.buttonHeight / 2, arrowX, arrowInset + this.row1Y + this.buttonHeight / 2 + 6);
        graphics.fillTriangle(arrowX, arrowInset + this.row2Y, arrowX - 3, arrowInset + this.row2Y + 6, arrowX + 3, arrowInset + this.row2Y + 6);
        graphics.fillTriangle(arrowX - 3, arrowInset + this.row2Y + this.buttonHeight / 2, arrowX + 3, arrowInset + this.row2Y + this.buttonHeight / 2, arrowX, arrowInset + this.row2Y + this.buttonHeight / 2 + 6);
        // labels encoded for the bitmap font
        final byte[][] array = {
            {
                80, 27, 108, -33, 8, 92, 13, 0, 18, 33, 1, 32, 31, -48
            },
            {
                87, 13, 74, -33, 8, 92, 13, 0, 18, 33, 1, 32, 31, -48
            },
            {
                15, 1, 87, 41, -33, 21, 55, 110, 31, -33,
                -48
            }
        };
        this.titleFont.clearLineBounds();
        this.titleFont.setFontStyle(Config.screenWidth);
        this.titleFont.setMaxLines(1);
        this.titleFont.setText(array[0]);
        this.titleFont.setGraphics(graphics);
        this.titleFont.layoutText();
        // Horizontal placement is half of the width left over beside the label, negated as
        // setFontMetric takes it here: on a 240-pixel screen a 100-pixel label gives -70. The
        // other two labels are centered the same way.
        final int n3 = -(Config.screenWidth - charMapper.measureText(array[0], 0, array[0].length)) / 2;
        this.titleFont.setFontMetric(n3, this.originY);
        this.titleFont.drawText();
        this.titleFont.setText(array[1]);
        this.titleFont.setGraphics(graphics);
        this.titleFont.layoutText();
        final int n4 = -(Config.screenWidth - charMapper.measureText(array[1], 0, array[1].length)) / 2;
        // Each label sits one label line and one button row below the previous one, with rowGap
        // spacing, so labels and rows alternate down the screen.
        this.titleFont.setFontMetric(n4, this.originY + this.buttonHeight + this.rowGap + this.titleFont.lineHeight + this.rowGap);
        this.titleFont.drawText();
        this.titleFont.setText(array[2]);
        this.titleFont.setGraphics(graphics);
        this.titleFont.layoutText();
        final int n5 = -(Config.screenWidth - charMapper.measureText(array[2], 0, array[2].length)) / 2;
        this.titleFont.setFontMetric(n5, this.originY + 2 * this.buttonHeight + 2 * this.rowGap + 2 * this.titleFont.lineHeight + 2 * this.rowGap);
        this.titleFont.drawText();
        // The option row follows the third label; it is the only row box that spans the toggle
        // column and both value columns.
        this.row3Y = this.originY + 2 * this.buttonHeight + 2 * this.rowGap + 3 * this.titleFont.lineHeight + 2 * this.rowGap;
        graphics.setColor(T9InputField.backColor);
        graphics.fillRect(this.originX - this.arrowWidth - this.panelGap, this.row3Y, this.column1Width + this.column2Width + this.arrowWidth + this.panelGap, this.buttonHeight);
        graphics.setColor(T9InputField.borderColor);
        graphics.drawRect(this.originX - this.arrowWidth - this.panelGap, this.row3Y, this.column1Width + this.column2Width + this.arrowWidth + this.panelGap, this.buttonHeight);
        // Cleared here as well, so any redraw also ends the loading state.
        this.initializing = false;
        this.loading = false;
        Config.mainApp.headerfooter.drawTitleIndex(graphics, 9);
        Config.mainApp.headerfooter.drawTitleParts(graphics, (byte) 1, (byte) 0, (byte) 3);
        graphics.setColor(T9InputField.backColor);
        graphics.setStrokeStyle(0);
        // Separators between the whole and fraction columns of each value row, inset one pixel
        // from the top and bottom of the field.
        graphics.drawLine(this.originX + this.column1Width, this.lineHeight + this.originY + this.rowGap + 1, this.originX + this.column1Width, this.lineHeight + this.originY + this.rowGap + this.buttonHeight - 1);
        graphics.drawLine(this.originX + this.column1Width, 2 * this.lineHeight + this.buttonHeight + this.originY + 1 + 3 * this.rowGap, this.originX + this.column1Width, 2 * this.lineHeight + this.originY + 3 * this.rowGap + this.buttonHeight - 1);
        // Picks the top of the selected row for the focus frame; row1Y stays as the fallback for
        // any other value.
        int n6 = this.row1Y;
        switch (this.selectedRow) {
            case 1 -> {
                n6 = this.row1Y;
            }
            case 2 -> {
                n6 = this.row2Y;
            }
            case 3 -> {
                n6 = this.row3Y;
            }
        }
        this.titleFont.setFontStyle(Config.screenWidth);
        this.titleFont.setMaxLines(1);
        this.titleFont.setGraphics(graphics);
        final byte[][] array2 = {
            {
                -55
            },
            {
                -52
            }
        };
        // The sign glyph for each value row is chosen from that row's toggles entry and drawn a
        // third of a button height above the row's top.
        if (this.toggles[0] == 0) {
            this.titleFont.setText(array2[0]);
        } else {
            this.titleFont.setText(array2[1]);
        }
        this.titleFont.layoutText();
        this.titleFont.setFontMetric(-(Config.screenWidth - this.originX + 2 * this.panelGap), this.row1Y - this.buttonHeight / 3);
        this.titleFont.drawText();
        if (this.toggles[1] == 0) {
            this.titleFont.setText(array2[0]);
        } else {
            this.titleFont.setText(array2[1]);
        }
        this.titleFont.layoutText();
        this.titleFont.setFontMetric(-(Config.screenWidth - this.originX + 2 * this.panelGap), this.row2Y - this.buttonHeight / 3);
        this.titleFont.drawText();
        // Dotted frame (stroke style 1), 4 pixels outside the selected row, that also covers its
        // toggle button. The stroke is set back to solid afterwards so later drawing is not
        // dotted.
        graphics.setColor(0);
        graphics.setStrokeStyle(1);
        graphics.drawRect(this.originX - this.panelGap - this.arrowWidth - 4, n6 - 4, this.column1Width + this.column2Width + this.panelGap + this.arrowWidth + 8, this.buttonHeight + 8);
        graphics.setStrokeStyle(0);
        byte[] array3;
        // With no choice made, a fixed prompt label is shown; otherwise the chosen glyphTable
        // entry is shown, so selectedOption must stay within that table.
        if (this.selectedOption == -1) {
            array3 = new byte[]{0, 9, 6, 33, 1, 12};
        } else {
            array3 = glyphTable()[this.selectedOption];
        }
        this.titleFont.setText(array3);
        this.titleFont.layoutText();
        final int n7 = -(Config.screenWidth - charMapper.measureText(array3, 0, array3.length)) / 2;
        // This y equals row3Y - 4, which places the label inside the option row.
        this.titleFont.setFontMetric(n7, this.originY + 2 * this.buttonHeight + 2 * this.rowGap + 3 * this.titleFont.lineHeight + 2 * this.rowGap - 4);
        this.titleFont.drawText();
    }

    /**
     * Releases and repeats are ignored, so holding a key produces only one action.
     */
    protected final void keyReleased(final int n) {
    }

    protected final void keyRepeated(final int n) {
    }

    /**
     * Handles every key and every gesture forwarded by the pointer handlers. The codes are used as
     * follows: -1/-2 move up/down, -3/-4 move left/right, -5 selects, -6/-21 confirm, -7/-22
     * leave, and any other code goes to the InputForm as digit input. Every path except leaving
     * redraws the back buffer and repaints.
     */
    protected final void keyPressed(final int n) {
        // Keys are dropped until initialization finishes.
        if (this.loading) {
            return;
        }
        // In list mode only up and down act on the list, and any other key closes it. Keys -5, -6
        // and -21 first take the highlighted entry as the choice; other keys close the list
        // without changing selectedOption.
        if (this.optionListActive) {
            switch (n) {
                case -1 -> {
                    this.optionList.moveUp();
                    this.refreshOptionList();
                    this.repaint();
                    return;
                }
                case -2 -> {
                    this.optionList.moveDown();
                    this.refreshOptionList();
                    this.repaint();
                    return;
                }
                case -5, -6, -21 -> this.selectedOption = (byte)this.optionList.getSelectedIndex();
            }
            this.optionList.stopMarquee();
            this.optionListActive = false;
            this.drawEntryScreen();
            this.repaint();
            return;
        }
        if (n == -6 || n == -21) {
            // Confirm first dismisses a showing alert; with no option chosen, it shows an alert
            // instead of saving.
            if (this.alertShowing) {
                this.alertShowing = false;
            } else if (this.selectedOption < 0) {
                final byte[] array = {
                    32, 13, 8, -22, -33, -25, 10, 9, 1, 108,
                    -33, 12, 98, 111, -33, 0, 19, 47, 27, 0,
                    108, -33, -51
                };
                this.alertShowing = true;
                this.alertWindow = new PopupWindow();
                this.alertShowing = true;
                final PopupWindow alertWindow = this.alertWindow;
                alertWindow.show(this, array, (byte)1, (byte)1, 0);
            } else {
                // Builds each value as whole + "." + fraction, substituting 000 or 00 for an empty
                // or zero part. Fields 12 and 5 give 12.5, and an empty whole part with fraction
                // 25 gives 000.25.
                if (this.digits.getValue(0).length() > 0 && Integer.parseInt(this.digits.getValue(0)) > 0) {
                    this.firstValueText = new StringBuffer().append(this.digits.getValue(0)).append(".").toString();
                } else {
                    this.firstValueText = "000.";
                }
                if (this.digits.getValue(1).length() > 0 && Integer.parseInt(this.digits.getValue(1)) > 0) {
                    this.firstValueText = new StringBuffer().append(this.firstValueText).append(this.digits.getValue(1)).toString();
                } else {
                    this.firstValueText = new StringBuffer().append(this.firstValueText).append("00").toString();
                }
                if (this.digits.getValue(2).length() > 0 && Integer.parseInt(this.digits.getValue(2)) > 0) {
                    this.secondValueText = new StringBuffer().append(this.digits.getValue(2)).append(".").toString();
                } else {
                    this.secondValueText = "000.";
                }
                if (this.digits.getValue(3).length() > 0 && Integer.parseInt(this.digits.getValue(3)) > 0) {
                    this.secondValueText = new StringBuffer().append(this.secondValueText).append(this.digits.getValue(3)).toString();
                } else {
                    this.secondValueText = new StringBuffer().append(this.secondValueText).append("00").toString();
                }
                // 321 marks that entered values have been stored
                Config.cityIndex = 321;
                Config.cityName = new byte[]{
                    10, 32, 107, 13
                };
                Config.timeZone = this.selectedOption;
                // A toggle of 1 stores the value negated: 12.5 with toggles[0] = 1 becomes -12.5.
                // Double.parseDouble accepts the leading zeros of 000.25.
                Config.defaultLongitude = (this.toggles[0] == 0 ? 1 : -1) * Double.parseDouble(this.firstValueText);
                Config.defaultLatitude = (this.toggles[1] == 0 ? 1 : -1) * Double.parseDouble(this.secondValueText);
                // startPrayer runs only after the values are stored, and then the parent canvas is
                // shown again.
                Config.mainApp.mainMenu.startPrayer();
                Config.mainApp.setCurrent(this.parentCanvas);
            }
        }
        else if (n == -7 || n == -22) {
            // Leaving discards the entries and skips the final redraw.
            Config.mainApp.setCurrent(this.parentCanvas);
        }
        else if (n == -5) {
            // Select on a value digit field flips the on-screen keypad, only when
            // SwipeDetector.active, and places it at the right edge just above the footer. Select
            // on the option row hides the keypad and opens the list. Select on a toggle button
            // does nothing.
            if (SwipeDetector.active && this.selectedRow != 3 && this.selectedColumn != 1) {
                this.keypadVisible = !this.keypadVisible;
                this.virtualKeypad.show((byte)1, this, false);
                this.virtualKeypad.setY(Config.screenHeight - HeaderFooter.footerHeight - this.virtualKeypad.getHeight());
                this.virtualKeypad.setX(Config.screenWidth - this.virtualKeypad.getWidth());
            }
            else if (this.selectedRow == 3) {
                this.keypadVisible = false;
                this.optionListActive = true;
                this.refreshOptionList();
            }
        }
        else if (n == -1) {
            // On a toggle button, up flips that row's sign instead of moving. Elsewhere the
            // selection moves up a row, wrapping from row 1 to row 3, and lands on the toggle
            // column with the cursor blink stopped.
            if ((this.selectedRow == 1 || this.selectedRow == 2) && this.selectedColumn == 1) {
                this.toggles[this.selectedRow - 1] = (byte)((this.toggles[this.selectedRow - 1] == 0) ? 1 : 0);
            }
            else {
                if (this.selectedRow > 1) {
                    --this.selectedRow;
                }
                else {
                    this.selectedRow = 3;
                }
                this.selectedColumn = 1;
                this.digits.stopBlink();
            }
        }
        else if (n == -2) {
            // Same as up, with the row moving downward and wrapping from 3 to 1.
            if ((this.selectedRow == 1 || this.selectedRow == 2) && this.selectedColumn == 1) {
                this.toggles[this.selectedRow - 1] = (byte)((this.toggles[this.selectedRow - 1] == 0) ? 1 : 0);
            }
            else {
                if (this.selectedRow < 3) {
                    ++this.selectedRow;
                }
                else {
                    this.selectedRow = 1;
                }
                this.selectedColumn = 1;
                this.digits.stopBlink();
            }
        }
        else if (n == -4) {
            // Right cycles the columns 1, 2, 3, 1 on the value rows and does nothing on the option
            // row. Column 2 selects the whole-part field (0 on row 1, 2 on row 2) and column 3 the
            // fraction field (1 or 3), each with a blinking cursor. Column 1 is the toggle button,
            // which has no cursor.
            if (this.selectedRow != 3) {
                if (this.selectedColumn < 3) {
                    ++this.selectedColumn;
                }
                else {
                    this.selectedColumn = 1;
                }
                if (this.selectedColumn != 1) {
                    if (this.selectedRow == 1) {
                        if (this.selectedColumn < 3) {
                            this.digits.setCurrentIndex(0);
                        }
                        else {
                            this.digits.setCurrentIndex(1);
                        }
                    }
                    else if (this.selectedColumn < 3) {
                        this.digits.setCurrentIndex(2);
                    }
                    else {
                        this.digits.setCurrentIndex(3);
                    }
                    this.digits.startBlink();
                }
                else {
                    this.digits.stopBlink();
                }
            }
        }
        else if (n == -3) {
            // Left cycles the columns the other way, 3, 2, 1, 3, with the same field mapping.
            if (this.selectedRow != 3) {
                if (this.selectedColumn > 1) {
                    --this.selectedColumn;
                }
                else {
                    this.selectedColumn = 3;
                }
                if (this.selectedColumn != 1) {
                    if (this.selectedRow == 1) {
                        if (this.selectedColumn < 3) {
                            this.digits.setCurrentIndex(0);
                        }
                        else {
                            this.digits.setCurrentIndex(1);
                        }
                    }
                    else if (this.selectedColumn < 3) {
                        this.digits.setCurrentIndex(2);
                    }
                    else {
                        this.digits.setCurrentIndex(3);
                    }
                    this.digits.startBlink();
                }
                else {
                    this.digits.stopBlink();
                }
            }
        }
        else {
            // Any other code is digit input for the current field.
            this.digits.handleKey(n);
            // A whole part at or above limit is clamped to limit with a zero fraction, so typing
            // 195 leaves 180.00. Both values are checked after every keystroke.
            if (this.digits.getValue(0).length() > 0 && Integer.parseInt(this.digits.getValue(0)) >= this.limit) {
                this.digits.setValue(Integer.toString(this.limit), 0);
                this.digits.setValue("00", 1);
            }
            if (this.digits.getValue(2).length() > 0 && Integer.parseInt(this.digits.getValue(2)) >= this.limit) {
                this.digits.setValue(Integer.toString(this.limit), 2);
                this.digits.setValue("00", 3);
            }
            if (n == -1 || n == -2 || n == -4 || n == -3) {
                if (this.digits.getValue(0).length() == 0) {
                    this.digits.setValue("000", 0);
                }
                if (this.digits.getValue(1).length() == 0) {
                    this.digits.setValue("00", 1);
                }
                if (this.digits.getValue(3).length() == 0) {
                    this.digits.setValue("00", 3);
                }
                if (this.digits.getValue(2).length() == 0) {
                    this.digits.setValue("000", 2);
                }
            }
        }
        // The list or the entry screen is redrawn into the back buffer, because paint only blits
        // it.
        if (n != -7 && n != -22) {
            if (this.optionListActive) {
                this.refreshOptionList();
            }
            else {
                this.drawEntryScreen();
            }
            this.repaint();
        }
    }

    /**
     * Each recognized drag gesture is replayed as one navigation key, so swipes move the selection
     * or flip a sign exactly as the keys do; detectGesture runs on every drag event.
     */
    protected final void pointerDragged(final int n, final int n2) {
        Config.mainApp.pointerManager.setPointerPoint(n, n2);
        final int detectGesture = Config.mainApp.pointerManager.detectGesture();
        if (detectGesture == 21) {
            this.keyPressed(-1);
            return;
        }
        if (detectGesture == 22) {
            this.keyPressed(-4);
            return;
        }
        if (detectGesture == 23) {
            this.keyPressed(-2);
            return;
        }
        if (detectGesture == 24) {
            this.keyPressed(-3);
        }
    }

    /**
     * Only stores the down point in pointerManager; gestures are decided on drag and release.
     */
    protected final void pointerPressed(final int n, final int n2) {
        Config.mainApp.pointerManager.setDownPoint(n, n2);
    }

    /**
     * Turns a release into keys. Gesture 20 in list mode selects only when the tap lands on the
     * already highlighted row, and gestures 32, 31 and 33 become -5, -6 and -7. Then, if the
     * keypad is visible, the key under the pointer is processed too, so one release can trigger
     * both a gesture key and a keypad key.
     */
    protected final void pointerReleased(final int n, final int n2) {
        Config.mainApp.pointerManager.setCurrentPoint(n, n2);
        switch (Config.mainApp.pointerManager.detectGesture()) {
            case 20:
                if (this.optionListActive) {
                    final int selectedIndex = this.optionList.getSelectedIndex();
                    final int indexAt;
                    if ((indexAt = this.optionList.indexAt(n, n2)) != -1) {
                        // A tap on the highlighted row confirms it through -5; a tap on another
                        // row only repaints.
                        if (indexAt == selectedIndex) {
                            this.keyPressed(-5);
                            break;
                        }
                        this.repaint();
                    }
                }
                break;
            case 32:
                this.keyPressed(-5);
                break;
            case 31:
                this.keyPressed(-6);
                break;
            case 33:
                this.keyPressed(-7);
                break;
        }
        if (this.keypadVisible) {
            final int keyAt;
            // Keypad codes 300 to 302 are ignored, 314 is sent as -8, and any other code is passed
            // on unchanged as a key press.
            if ((keyAt = this.virtualKeypad.keyAt(n, n2)) == 300 || keyAt == 301 || keyAt == 302) {
                return;
            }
            if (keyAt == 314) {
                this.keyPressed(-8);
                return;
            }
            this.keyPressed(keyAt);
        }
    }

    /**
     * Rebuilds only when this screen is showing, the new width equals the old screenHeight and the
     * new height the old screenWidth (a swap such as 240x320 to 320x240), and no rebuild is
     * pending. Setting initializing and clearing loading makes the next paint run initializeScreen
     * again.
     */
    protected final void sizeChanged(final int n, final int n2) {
        if (Config.mainApp.getCurrentDisplay() == this && n == Config.screenHeight && n2 == Config.screenWidth && !this.initializing) {
            this.initializing = true;
            Config.mainApp.mainMenu.resize(n, n2, this, 2);
            this.loading = false;
            this.repaint();
        }
    }

    /**
     * Builds the layout and state for a canvas and is run from the first paint. It restores stored
     * values, sizes and positions the four fields and rows, draws the static screen and prepares
     * the option list; each loading.advance moves the spinner one step.
     */
    static void initializeScreen(final TimeEntryCanvas timeEntryCanvas) {
        Config.mainApp.loading.advance();
        if (SwipeDetector.active) {
            timeEntryCanvas.logoX = (short)((Config.screenWidth - Config.keypadIcon.getWidth()) / 2);
            timeEntryCanvas.logoY = (short)(Config.screenHeight - HeaderFooter.footerHeight + (HeaderFooter.footerHeight - Config.keypadIcon.getHeight()) / 2);
        }
        timeEntryCanvas.digits.setFieldCount(4);
        // When values were stored before, each sign goes to its toggle and each magnitude to text:
        // -12.5 gives a toggle of 1 and the text 12.5. Otherwise both values start as 000.00.
        if (Config.cityIndex == 321) {
            timeEntryCanvas.toggles[0] = (byte)(Config.defaultLongitude < 0 ? 1 : 0);
            timeEntryCanvas.toggles[1] = (byte)(Config.defaultLatitude < 0 ? 1 : 0);
            timeEntryCanvas.firstValueText = Double.toString(Math.abs(Config.defaultLongitude));
            timeEntryCanvas.secondValueText = Double.toString(Math.abs(Config.defaultLatitude));
        }
        else {
            timeEntryCanvas.firstValueText = "000.00";
            timeEntryCanvas.secondValueText = "000.00";
        }
        final int index;
        // The text is split at its dot into whole and fraction fields, so 12.5 gives 12 and 5. The
        // text must contain a dot, or substring throws.
        timeEntryCanvas.digits.setValue(timeEntryCanvas.firstValueText.substring(0, index = timeEntryCanvas.firstValueText.indexOf(".")), 0);
        timeEntryCanvas.digits.setValue(timeEntryCanvas.firstValueText.substring(index + 1, timeEntryCanvas.firstValueText.length()), 1);
        final int index2;
        timeEntryCanvas.digits.setValue(timeEntryCanvas.secondValueText.substring(0, index2 = timeEntryCanvas.secondValueText.indexOf(".")), 2);
        timeEntryCanvas.digits.setValue(timeEntryCanvas.secondValueText.substring(index2 + 1, timeEntryCanvas.secondValueText.length()), 3);
        final int digitWidth = timeEntryCanvas.digits.getFontWidth();
        timeEntryCanvas.lineHeight = Config.mainApp.titrFont.lineHeight;
        timeEntryCanvas.buttonHeight = timeEntryCanvas.digits.getFontHeight();
        // padded height, kept even with an even half
        timeEntryCanvas.buttonHeight = (timeEntryCanvas.buttonHeight % 2 == 0) ? timeEntryCanvas.buttonHeight + 6 : timeEntryCanvas.buttonHeight + 7;
        // For a font height of 15: odd, so 22; its half, 11, is odd, so 24. A font height of 16
        // gives 22 and then 24 as well.
        timeEntryCanvas.buttonHeight = (timeEntryCanvas.buttonHeight / 2 % 2 == 0) ? timeEntryCanvas.buttonHeight : timeEntryCanvas.buttonHeight + 2;
        // Centers four label lines and two button rows vertically in the space above the footer,
        // then moves everything down 5 pixels.
        timeEntryCanvas.originY = (Config.screenHeight - HeaderFooter.footerHeight - 4 * Config.mainApp.titrFont.lineHeight - 2 * timeEntryCanvas.buttonHeight) / 2 + 5;
        // The whole column fits three digits and the fraction column two, each plus 8 pixels of
        // padding.
        timeEntryCanvas.column1Width = digitWidth * 3;
        timeEntryCanvas.column1Width += 8;
        timeEntryCanvas.column2Width = digitWidth << 1;
        timeEntryCanvas.column2Width += 8;
        // Centers both columns, then shifts right by half the toggle button plus gap so the full
        // row, toggle included, is centered. On a 240-pixel screen with 10-pixel digits the
        // columns are 38 and 28, originX is 87 + 15 = 102, and the row spans 72 to 168.
        timeEntryCanvas.originX = (Config.screenWidth - (timeEntryCanvas.column1Width + timeEntryCanvas.column2Width)) / 2 + (timeEntryCanvas.arrowWidth + timeEntryCanvas.panelGap) / 2;
        // These field rectangles line up with row1Y and row2Y below; the 3 and 2 arguments match
        // the digit counts behind the column widths.
        timeEntryCanvas.digits.setFieldBounds(1, timeEntryCanvas.originX, timeEntryCanvas.lineHeight + timeEntryCanvas.originY + timeEntryCanvas.rowGap, timeEntryCanvas.column1Width, timeEntryCanvas.buttonHeight, 3, 1);
        timeEntryCanvas.digits.setFieldBounds(2, timeEntryCanvas.originX + timeEntryCanvas.column1Width, timeEntryCanvas.lineHeight + timeEntryCanvas.originY + timeEntryCanvas.rowGap, timeEntryCanvas.column2Width, timeEntryCanvas.buttonHeight, 2, 1);
        timeEntryCanvas.digits.setFieldBounds(3, timeEntryCanvas.originX, (timeEntryCanvas.lineHeight << 1) + timeEntryCanvas.buttonHeight + timeEntryCanvas.originY + 3 * timeEntryCanvas.rowGap, timeEntryCanvas.column1Width, timeEntryCanvas.buttonHeight, 3, 1);
        timeEntryCanvas.digits.setFieldBounds(4, timeEntryCanvas.originX + timeEntryCanvas.column1Width, (timeEntryCanvas.lineHeight << 1) + timeEntryCanvas.buttonHeight + timeEntryCanvas.originY + 3 * timeEntryCanvas.rowGap, timeEntryCanvas.column2Width, timeEntryCanvas.buttonHeight, 2, 1);
        timeEntryCanvas.row1Y = timeEntryCanvas.lineHeight + timeEntryCanvas.originY + timeEntryCanvas.rowGap;
        timeEntryCanvas.row2Y = (timeEntryCanvas.lineHeight << 1) + timeEntryCanvas.buttonHeight + timeEntryCanvas.originY + 3 * timeEntryCanvas.rowGap;
        Config.mainApp.loading.advance();
        // A stored option is restored; a negative Config.timeZone keeps the current selection.
        if (Config.timeZone >= 0) {
            timeEntryCanvas.selectedOption = Config.timeZone;
        }
        timeEntryCanvas.drawEntryScreen();
        Config.mainApp.loading.advance();
        timeEntryCanvas.initializing = false;
        timeEntryCanvas.loading = false;
        // The option list is shared through Config.mainApp, so its colors, bounds and items are
        // set again on every initialization.
        timeEntryCanvas.optionList.setOuterColor(ListPanel.backgroundColor);
        timeEntryCanvas.optionList.setInnerColor(ListPanel.highlightColor);
        final byte[][] glyphTable = glyphTable();
        timeEntryCanvas.optionList.setBoundsWithColumns(timeEntryCanvas, glyphTable.length, false, true, false);
        timeEntryCanvas.optionList.reset();
        timeEntryCanvas.optionList.setItems(glyphTable);
        System.out.println(new StringBuffer().append("  selectItemTimeZone ").append((int)timeEntryCanvas.selectedOption).toString());
        Config.mainApp.loading.advance();
        // serviceRepaints forces the pending paint to run before this method returns.
        timeEntryCanvas.repaint();
        timeEntryCanvas.serviceRepaints();
    }

    // option labels encoded for the bitmap font
    private static byte[][] glyphTable() {
        return new byte[][]{
            {
                -104, -80, -81, -51, -83, -84, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -83, -84, -55, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -84, -84, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -84, -84, -55, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -85, -84, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -85, -84, -55, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -76, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -76, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -77, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -78, -55, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -79, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -79, -55, -118, -125, 125
            },
            {
                -104, -80, -81, -51, -80, -55, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -80, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -80, -55, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -81, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -81, -55, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -82, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -82, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -83, -55, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -84, -55, -118, -125, 125
            },
            {
                -118, -125, 125
            },
            {
                -104, -85, -85, -51, -84, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -83, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -82, -52, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -82, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -81, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -80, -52, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -79, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -78, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -77, -52, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -77, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -76, -52, -118, -125, 125
            },
            {
                -104, -85, -82, -51, -76, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -85, -84, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -84, -84, -52, -118, -125, 125
            },
            {
                -104, -85, -85, -51, -83, -84, -52, -118, -125, 125
            }
        };
    }

}
