package prilavel.com;

/**
 * Runnable wrapper that runs the reader's initial load.
 */
final class ReaderInitTask implements Runnable {
    private final ReaderCanvas canvas;

    ReaderInitTask(ReaderCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Delegates to ReaderCanvas.initialize for this canvas.
     */
    public final void run() {
        ReaderCanvas.initialize(this.canvas);
    }
}
