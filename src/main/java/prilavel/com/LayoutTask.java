/*
 * Runnable that lays out the given DatePickerCanvas through its static relayout hook.
 */
package prilavel.com;

final class LayoutTask implements Runnable {

    private final DatePickerCanvas owner;

    LayoutTask(DatePickerCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        DatePickerCanvas.relayout(owner);
    }
}
