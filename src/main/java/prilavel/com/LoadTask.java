package prilavel.com;

/**
 * Performs the load step of {@link SettingsCanvas}.
 */
final class LoadTask implements Runnable {
    private final SettingsCanvas target;

    LoadTask(SettingsCanvas target) {
        this.target = target;
    }

    /**
     * Completes the load once the loading screen has been requested.
     */
    public final void run() {
        // Invoked through Thread.run from paint, so this executes on the painting thread.
        SettingsCanvas.finishLoad(this.target);
    }
}
