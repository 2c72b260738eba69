/*
 * Shows a message box centred on the screen, with an optional icon, a text prefix and an automatic
 * hide timer. show records the box contents and asks the owning canvas to repaint, and the canvas
 * is expected to call paint, which lays the text out with the shared title font. paint sizes and
 * centres the box, then draws the frame, icon, text and any header or footer parts. hide cancels a
 * pending timer and repaints. A ScrollTask scheduled on a Timer receives this window when the
 * delay runs out.
 */
package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupWindow {

    private Canvas canvas;
    private int left, top, width, height;
    private int textOffset;
    private Image icon;
    private ImageFont textLayout;
    private byte[] messageText;
    private byte imageType;
    private Timer timer;
    /**
     * Non-null only while an automatic hide is pending, and hide clears it together with the
     * timer.
     */
    private ScrollTask hideTask;
    private int delay;
    private byte[] prefixBytes;
    private byte[] suffixBytes;
    private byte titleStyle;
    private byte buttonType;
    private byte frameType;

    public PopupWindow() {
        this.messageText = null;
        this.imageType = (byte) -1;
        this.frameType = (byte) 0;
        // Bytes put before the message text when the icon kind is 1.
        this.prefixBytes = new byte[]{(byte) 0, (byte) 9, (byte) 81, (byte) 1, (byte) 12, (byte) -65, (byte) -32};
        // Bytes put before the message text when the icon kind is 2.
        this.suffixBytes = new byte[]{(byte) 5, (byte) 27, (byte) 8, (byte) 113, (byte) -32};
        this.left = 0;
        this.top = 0;
        this.height = 0;
        this.textOffset = 0;
        this.delay = -1;
        this.icon = null;
        this.textLayout = Config.mainApp.titrFont;
    }

    public final void setFrame(byte titleKind, byte buttonStyle) {
        this.buttonType = buttonStyle;
        this.titleStyle = titleKind;
    }

    public final void show(Canvas holder, byte[] body, byte iconKind, byte frame, int delay) {
        this.textOffset = 0;
        String assetPath = Config.alarmDir;
        // Width depends on the layout mode. With screen width 240 and padding 5, mode 0 gives 220,
        // mode 1 gives 210 and any other mode gives 200.
        if (Config.layoutMode == (byte) 0) {
            this.width = Config.screenWidth - (Config.listPadding * 4);
        } else if (Config.layoutMode == (byte) 1) {
            this.width = Config.screenWidth - (Config.listPadding * 6);
        } else {
            this.width = Config.screenWidth - (Config.listPadding * 8);
        }
        this.canvas = holder;
        this.imageType = iconKind;
        this.frameType = frame;
        this.delay = delay;
        // A timer is created only when none is pending, so showing again before it fires keeps the
        // earlier deadline.
        if (this.delay > 0 && this.hideTask == null) {
            this.timer = new Timer();
            this.hideTask = new ScrollTask(this);
            this.timer.schedule(this.hideTask, (long) this.delay);
        }
        // Kinds 1 and 2 load an icon from the alarm directory and build a new array of prefix plus
        // body, so the caller's array is not changed. Kind 0 uses body as it is.
        if (this.imageType != (byte) 0) {
            byte[] prefixBuffer = null;
            switch (this.imageType) {
                case (byte) 1:
                    assetPath = assetPath + "mth.ai";
                    prefixBuffer = this.prefixBytes;
                    break;
                case (byte) 2:
                    assetPath = assetPath + "mth.ii";
                    prefixBuffer = this.suffixBytes;
                    break;
                default:
                    break;
            }
            this.icon = Config.mainApp.charMapper.loadImage(assetPath);
            int bodyLen = body.length;
            int prefixLen = prefixBuffer.length;
            this.messageText = new byte[(bodyLen + prefixLen)];
            System.arraycopy(prefixBuffer, 0, this.messageText, 0, prefixLen);
            System.arraycopy(body, 0, this.messageText, prefixLen, bodyLen);
        } else {
            this.messageText = body;
        }
        this.canvas.repaint();
    }

    public final void setWidth(int newWidth) {
        // Zero or negative widths are ignored and the current width stays.
        if (newWidth > 0) {
            this.width = newWidth;
        }
    }

    /**
     * This width does not depend on the layout mode that show uses.
     */
    public final void resetWidth() {
        this.width = Config.screenWidth - 40;
    }

    public final void setTextOffset(int offset) {
        this.textOffset = offset;
    }

    public final void hide() {
        if (this.hideTask != null) {
            this.hideTask.cancel();
            this.hideTask = null;
            this.timer.cancel();
            this.timer = null;
        }
        this.canvas.repaint();
    }

    public final void paint(Graphics g) {
        // Without an icon, 25 pixels are reserved in its place, and otherwise the icon's height is
        // used. Example: 3 lines of height 20, offset 0 and no icon give a height of 60 + 0 + 25 =
        // 85, and on a 320-pixel screen the top is at 117.
        int iconExtra = 25;
        if (this.imageType != (byte) 0) {
            iconExtra = this.icon.getHeight();
        }
        byte paddingX = (byte) 0;
        this.textLayout.setGraphics(g);
        this.textLayout.setFontStyle(this.width - ((Config.listPadding + paddingX) << 1));
        this.textLayout.setMaxLines(Config.screenHeight / this.textLayout.lineHeight);
        // The layout gets a fresh copy on every paint, so nothing it does to its array reaches
        // messageText.
        byte[] textCopy = new byte[this.messageText.length];
        System.arraycopy(this.messageText, 0, textCopy, 0, textCopy.length);
        this.textLayout.setText(textCopy);
        this.textLayout.layoutText();
        this.height = (this.textLayout.lineCount * this.textLayout.lineHeight) + this.textOffset + iconExtra;
        this.left = (Config.screenWidth - this.width) / 2;
        this.top = (Config.screenHeight - this.height) / 2;
        g.setColor(ListPanel.backgroundColor);
        g.fillRoundRect(this.left, this.top, this.width, this.height, 5, 5);
        g.setColor(ListPanel.highlightColor);
        g.drawRoundRect(this.left, this.top, this.width, this.height, 5, 5);
        if (this.imageType != (byte) 0) {
            g.drawImage(this.icon, this.left + 5, this.top + 5, 0);
        }
        this.textLayout.setGraphics(g);
        ImageFont.setFontMetric(this.left, this.top + 5);
        this.textLayout.drawText();
        // Kinds 1 to 3 pass fixed arguments to drawTitleParts. Kinds 4 and 5 pass the button and
        // title values stored by setFrame.
        if (this.frameType != (byte) 0) {
            switch (this.frameType) {
                case (byte) 1:
                    Config.mainApp.headerfooter.drawTitleParts(g, (byte) 1, (byte) 0, (byte) 0);
                    return;
                case (byte) 2:
                    Config.mainApp.headerfooter.drawTitleParts(g, (byte) 0, (byte) 0, (byte) 2);
                    return;
                case (byte) 3:
                    Config.mainApp.headerfooter.drawTitleParts(g, (byte) 1, (byte) 0, (byte) 2);
                    return;
                case (byte) 4:
                case (byte) 5:
                    Config.mainApp.headerfooter.drawTitleParts(g, this.buttonType, (byte) 0, this.titleStyle);
                    return;

                default:
                    return;
            }
        }
    }

    public final int getWidth() {
        return this.width;
    }
}
