package prilavel.com;

/**
 * Performs the load step of {@link MainCanvas}.
 */
final class LoadTask implements Runnable {
    private final MainCanvas target;

    LoadTask(MainCanvas target) {
        this.target = target;
    }

    /**
     * Completes the load once the loading screen has been requested.
     */
    public final void run() {
        // Invoked through Thread.run from paint, so this executes on the painting thread.
        MainCanvas.finishLoad(this.target);
    }
}
