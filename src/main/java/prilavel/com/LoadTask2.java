/*
 * Runnable that passes its canvas to ReaderCanvas.initialize, which performs the canvas's first
 * layout, text load and draw.
 */
package prilavel.com;

final class LoadTask2 implements Runnable {
    private final ReaderCanvas canvas;

    LoadTask2(ReaderCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        ReaderCanvas.initialize(this.canvas);
    }
}
