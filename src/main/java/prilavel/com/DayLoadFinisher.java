package prilavel.com;

/**
 * This Runnable only hands its DayCanvas to finishLoading.
 */
final class DayLoadFinisher implements Runnable {
    private final DayCanvas dayCanvas;

    DayLoadFinisher(DayCanvas dayCanvas) {
        this.dayCanvas = dayCanvas;
    }

    public final void run() {
        DayCanvas.finishLoading(this.dayCanvas);
    }
}
