/*
 * Runnable that hands one TimeEntryCanvas to its static initializeScreen routine when run.
 */
package prilavel.com;

final class ScreenInitTask implements Runnable {
    private final TimeEntryCanvas screen;

    ScreenInitTask(final TimeEntryCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        TimeEntryCanvas.initializeScreen(this.screen);
    }
}
