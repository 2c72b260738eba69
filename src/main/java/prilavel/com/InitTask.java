/*
 * Runnable that performs CalendarCanvas2's one-time setup by calling initScreen on the given
 * canvas.
 */
package prilavel.com;

final class InitTask implements Runnable
{
    private final CalendarCanvas2 canvas;

    InitTask(CalendarCanvas2 canvas)
    {
        super();
        this.canvas =  canvas;
    }

    public final void run()
    {
        CalendarCanvas2.initScreen(this.canvas);
    }
}
