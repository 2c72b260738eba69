package prilavel.com;

/**
 * Runs the deferred layout. paint calls run directly, so the layout happens inside paint.
 */
final class ReaderLayoutTask implements Runnable
{
    private final TextReaderCanvas reader;
    
    ReaderLayoutTask(final TextReaderCanvas reader) {
        this.reader = reader;
    }
    
    @Override
    public final void run() {
        TextReaderCanvas.runLayout(this.reader);
    }
}
