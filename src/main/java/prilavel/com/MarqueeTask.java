/*
 * Timer task that slides the selected row's text by 2 pixels per run and repaints the owning
 * panel's canvas. ListPanel sets the text, offset and width through the static accessors before
 * scheduling the task. It reads the text and offset back in paintCurrentRow.
 */
package prilavel.com;

import java.util.TimerTask;

final class MarqueeTask extends TimerTask
{
    private int offset;
    private byte[] text;
    private int textWidth;
    private final ListPanel owner;
    
    @Override
    public final void run() {
        final ListPanel owner = this.owner;
        // Text moves right when showFooter or useLargeFont is on, and left otherwise. It returns
        // to 0 after a full text width, so 160 pixels takes 80 runs, or 8 seconds at 100 ms.
        if (Config.showFooter || Config.useLargeFont) {
            this.offset += 2;
            if (this.offset >= this.textWidth) {
                this.offset = 0;
            }
        }
        else {
            this.offset -= 2;
            if (-this.offset >= this.textWidth) {
                this.offset = 0;
            }
        }
        ListPanel.getCanvas(this.owner).repaint();
        // Forces the repaint to finish before the next run shifts the offset again.
        ListPanel.getCanvas(this.owner).serviceRepaints();
    }
    
    public MarqueeTask(final ListPanel owner) {
        this.offset = 0;
        this.text = null;
        this.owner = owner;
    }
    
    static byte[] getText(final MarqueeTask marqueeTask) {
        return marqueeTask.text;
    }
    
    static int getOffset(final MarqueeTask marqueeTask) {
        return marqueeTask.offset;
    }
    
    static byte[] setText(final MarqueeTask marqueeTask, final byte[] text) {
        return marqueeTask.text = text;
    }
    
    static int setOffset(final MarqueeTask marqueeTask, final int offset) {
        return marqueeTask.offset = offset;
    }
    
    static int setTextWidth(final MarqueeTask marqueeTask, final int textWidth) {
        return marqueeTask.textWidth = textWidth;
    }
}
