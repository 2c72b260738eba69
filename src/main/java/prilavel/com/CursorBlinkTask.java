/*
 * Timer task for one cursor blink: it flips the reader's cursor visibility, asks for the cursor to
 * be redrawn and repaints the reader.
 */
package prilavel.com;

import java.util.TimerTask;

final class CursorBlinkTask extends TimerTask
{
    private final TextReaderCanvas reader;
    
    @Override
    public final void run() {
        TextReaderCanvas.setCursorVisible(this.reader, !TextReaderCanvas.isCursorVisible(this.reader));
        TextReaderCanvas.requestRedraw(this.reader, true);
        this.reader.repaint();
    }
    
    public CursorBlinkTask(final TextReaderCanvas reader) {
        this.reader = reader;
    }
}
