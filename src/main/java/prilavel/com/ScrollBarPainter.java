/*
 * Computes and draws a vertical scroll thumb for content that scrolls in fixed pixel steps.
 * setItemCounts feeds recalculate, which turns counts, step size and track height into a scale, a
 * thumb length and a per-step movement. scrollUp, scrollDown and scrollTo then move scrollOffset,
 * and updateThumb turns it into a thumb position. paint draws only while more items exist than
 * fit, and it recalculates first only until a layout has been computed.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;

public final class ScrollBarPainter {
    private int scrollRange;
    private int offsetX;
    private int offsetY;
    private int barWidth;
    private int trackHeight;
    private int borderColor;
    private int itemCount;
    private int visibleCount;
    private int stepSize;
    private int minOffset;
    private int totalLength;
    private int visibleLength;
    private int thumbPosition;
    private int thumbLength;
    /**
     * Content pixels per track pixel, rounded. At 2 or less the thumb moves thumbStep pixels per
     * step; above 2 it follows the scaled offset plus a correction.
     */
    private int scale;
    private int thumbStep;
    private boolean layoutDirty;
    private static int counter = 0;
    public static int defaultColor = 8087579;
    
    
    public static int backgroundColor = 8087579;
    private int barColor;
    /**
     * Zero at the top, falling in stepSize decrements to minOffset at the bottom.
     */
    private int scrollOffset;
    private boolean borderVisible;

    public ScrollBarPainter() {
        this.layoutDirty = true;
        this.scrollRange = 0;
        this.offsetX = 0;
        this.offsetY = 20;
        this.barWidth = 4;
        this.trackHeight = 100;
        this.borderColor = 0;
        this.barColor = defaultColor;
        this.scrollOffset = 0;
        this.itemCount = 20;
        this.visibleCount = 10;
        this.stepSize = 20;
        this.scale = 1;
        this.thumbStep = 0;
        this.borderVisible = false;
        BadeSaba mainApp = Config.mainApp;
    }

    private void recalculate() {
        this.scrollRange = this.itemCount - this.visibleCount;
        if (this.scrollRange > 0) {
            int bias = 0;
            this.minOffset = -(this.stepSize * this.scrollRange);
            this.totalLength = this.stepSize * this.itemCount;
            this.visibleLength = this.stepSize * this.visibleCount;
            this.scale = divideRounded(this.totalLength, this.trackHeight);
            int remainder;
            // Example: 12 items, 10 visible, step 20 and track 100 give total 240, scale 2,
            // remainder 20, absStep 10 and bias 9. The thumb is then 100 - 9 = 91 long and moves
            // (100 - 91) / 2 = 4 pixels per step.
            if ((remainder = divideRounded(this.totalLength - this.trackHeight * this.scale, this.scale)) != 0) {
                int absStep;
                if ((absStep = Math.abs(this.visibleLength / remainder)) < 3) {
                    absStep = 3;
                }
                int adjusted;
                bias = (adjusted = remainder - remainder / absStep) / this.scale;
            }
            this.thumbLength = divideRounded(this.visibleLength, this.scale) - bias;
            this.thumbLength = this.thumbLength < 3 ? 3 : this.thumbLength;
            if (this.scale <= 2) {
                this.thumbStep = (this.trackHeight - this.thumbLength) / this.scrollRange;
            } else {
                int span;
                // Example: 28 items, 10 visible, step 20 and track 100 give scale 6, thumb 34 and
                // span 3. thumbStep is then 6 * 20 = 120 offset pixels between one-pixel
                // corrections.
                if ((span = divideRounded(this.trackHeight * this.scale - this.totalLength, this.scale << 1)) != 0) {
                    this.thumbStep = divideRounded(this.scrollRange, span);
                    this.thumbStep *= this.stepSize;
                } else {
                    this.thumbStep = 0;
                }
            }
        }
        this.layoutDirty = false;
    }

    public final void paint(Graphics graphics) {
        if (this.layoutDirty) {
            this.recalculate();
        }
        if (this.scrollRange > 0) {
            graphics.setColor(this.barColor);
            graphics.fillRect(this.offsetX, this.thumbPosition + this.offsetY, this.barWidth, this.thumbLength);
            if (this.borderVisible) {
                graphics.setColor(this.borderColor);
                graphics.drawRect(this.offsetX, this.offsetY, this.barWidth, this.trackHeight);
            }
        }
    }

    public final void hideBorder(boolean hide) {
        this.borderVisible = !hide;
    }

    public final void setOrigin(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Only repositions the thumb; scale and thumb length stay as computed from the track height at
     * the last recalculate.
     */
    public final boolean setBarSize(int barWidth, int trackHeight) {
        this.barWidth = barWidth;
        this.trackHeight = trackHeight;
        this.updateThumb();
        return true;
    }

    public final void setBarColor(int color) {
        this.barColor = color;
    }

    public final boolean setItemCounts(int itemCount, int visibleCount, int stepSize) {
        this.itemCount = itemCount;
        this.visibleCount = visibleCount;
        this.stepSize = stepSize;
        this.recalculate();
        this.updateThumb();
        return true;
    }

    public final boolean scrollUp() {
        if (this.scrollOffset == 0) {
            return false;
        }
        // When less than a full step remains to the top, offset and thumb snap to 0, so the offset
        // never turns positive.
        if (this.scrollOffset + this.stepSize < 0) {
            this.scrollOffset += this.stepSize;
            this.updateThumb();
        } else {
            this.scrollOffset = 0;
            this.thumbPosition = 0;
        }
        return true;
    }

    public final boolean scrollDown() {
        if (this.scrollOffset == this.minOffset) {
            return false;
        }
        // Likewise snaps to minOffset and the track end instead of passing the bottom.
        if (this.scrollOffset - this.stepSize > this.minOffset) {
            this.scrollOffset -= this.stepSize;
            this.updateThumb();
        } else {
            this.scrollOffset = this.minOffset;
            this.thumbPosition = this.trackHeight - this.thumbLength;
        }
        return true;
    }

    public final boolean scrollTo(int position) {
        int target;
        // Positions above scrollRange clamp to it; a negative one is refused with no change.
        if ((target = position > this.scrollRange ? this.scrollRange : position) < 0) {
            return false;
        }
        this.scrollOffset = -(target * this.stepSize);
        this.updateThumb();
        return true;
    }

    private void updateThumb() {
        if (this.scale <= 2) {
            int steps = this.scrollOffset / this.stepSize;
            this.thumbPosition = -(this.thumbStep * steps);
        } else {
            // With the second example at offset -120: 120 / 6 = 20, minus -120 / 120 = -1, gives
            // 21.
            this.thumbPosition = divideRounded(-this.scrollOffset, this.scale);
            if (this.thumbStep != 0) {
                this.thumbPosition -= this.scrollOffset / this.thumbStep;
            }
        }
        // Pins the thumb to the track end when rounding would overrun it or the offset is at the
        // bottom.
        if (this.thumbPosition + this.thumbLength > this.trackHeight || this.scrollOffset == this.minOffset) {
            this.thumbPosition = this.trackHeight - this.thumbLength;
        }
    }

    // Integer division that rounds up when the remainder exceeds half the divisor; returns 0 for a zero divisor.
    private static int divideRounded(int dividend, int divisor) {
        if (divisor == 0) {
            return 0;
        }
        int quotient = dividend / divisor;
        int remainder;
        // A negative dividend leaves a non-positive remainder, so the result just truncates toward
        // zero: -40 / 6 gives -6.
        if ((remainder = dividend % divisor) > Math.abs(divisor) / 2) {
            quotient = divisor > 0 ? quotient + 1 : quotient - 1;
        }
        return quotient;
    }
}
