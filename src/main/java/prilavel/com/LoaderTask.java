/*
 * Runnable wrapper that passes its stored TimeInputCanvas to initializeScreen, which builds that
 * screen's background and fields.
 */
package prilavel.com;

final class LoaderTask implements Runnable {

    private final TimeInputCanvas canvas;

    LoaderTask(TimeInputCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        TimeInputCanvas.initializeScreen(canvas);
    }
}
