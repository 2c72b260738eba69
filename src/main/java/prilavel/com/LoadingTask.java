/*
 * Runnable whose run calls CalendarCanvas.finishLoad on the canvas given at construction.
 */
package prilavel.com;

final class LoadingTask implements Runnable
{
  private final CalendarCanvas canvas;
  
  public final void run()
  {
    CalendarCanvas.finishLoad(canvas);
  }
  
  LoadingTask(CalendarCanvas owner)
  {
    this.canvas = owner;
  }
}
