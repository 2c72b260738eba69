/*
 * Runnable that completes the day screen's loading by calling DayCanvas.finishLoading.
 */
package prilavel.com;

final class LoaderTask2 implements Runnable {
    private final DayCanvas dayCanvas;

    LoaderTask2(DayCanvas dayCanvas) {
        this.dayCanvas = dayCanvas;
    }

    public final void run() {
        DayCanvas.finishLoading(this.dayCanvas);
    }
}
