/*
 * Job that the reader starts on a new thread in read mode 3. It passes the reader's decoded
 * pending text and page id to a PageFileSaver and saves the page. It then clears the pending text
 * and, depending on the save result, shows an overlay message on the reader.
 */
package prilavel.com;

final class LookupTask implements Runnable
{
    private final TextReaderCanvas reader;
    
    LookupTask(final TextReaderCanvas reader) {
        this.reader = reader;
    }
    
    @Override
    public final void run() {
        final PageFileSaver pageFileSaver = new PageFileSaver();
        pageFileSaver.setPage(TextReaderCanvas.getPendingText(this.reader), TextReaderCanvas.getPageId(this.reader));
        final byte result = pageFileSaver.savePage();
        // Pending text is cleared whatever the save returned, so a later confirm starts with none.
        TextReaderCanvas.clearPendingText(this.reader, null);
        final byte[][] array = { { 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113, -33, 21, 33, 66, 13, -33, 24, 22, 31, -33, 2, 1, 68, 11, -33, -51 }, { 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113, -33, 5, 110, 95, 112, -33, 29, 22, 13, 0, 28, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -33, -51 }, { 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 102, 1, 12, 4, -33, 54, 1, 18, 17, 113, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -33, -51 } };
        // A result of -1 or 0 raises the reader's overlay, each with its own message. Any other
        // result shows nothing and leaves the reader as it is.
        switch (result) {
            case -1: {
                TextReaderCanvas.showOverlay(this.reader, (byte) 1, array[0]);
                return;
            }
            case 0: {
                TextReaderCanvas.showOverlay(this.reader, (byte) 1, array[2]);
                break;
            }
            default: {}
        }
    }
}
