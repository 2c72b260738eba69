/*
 * Runnable that, when run, performs the reader canvas's full text layout through its static
 * runLayout helper.
 */
package prilavel.com;

final class LayoutTask2 implements Runnable
{
    private final TextReaderCanvas reader;
    
    LayoutTask2(final TextReaderCanvas reader) {
        this.reader = reader;
    }
    
    @Override
    public final void run() {
        TextReaderCanvas.runLayout(this.reader);
    }
}
