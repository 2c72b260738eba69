package prilavel.com;

/**
 * Runs initScreen for the canvas it was constructed with.
 */
final class InitTask implements Runnable
{
    private final DateConverterCanvas canvas;

    InitTask(DateConverterCanvas canvas)
    {
        super();
        this.canvas =  canvas;
    }

    public final void run()
    {
        DateConverterCanvas.initScreen(this.canvas);
    }
}
