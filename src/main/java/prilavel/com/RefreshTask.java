/*
 * Timer task that each tick flips the view mode between 2 and 0, advances the scroll line
 * (wrapping to 0 after the last), redraws the event bar and forces the repaint to finish.
 */
package prilavel.com;

import java.util.TimerTask;

final class RefreshTask extends TimerTask
{
  private final CalendarCanvas canvas;
  
  public final void run()
  {
    CalendarCanvas.setViewMode(canvas, CalendarCanvas.getViewMode(canvas) == 2 ? (byte)0 : (byte)2);
    CalendarCanvas.setScroll(canvas, CalendarCanvas.getScroll(canvas) < CalendarCanvas.getLineCount(canvas) - 1 ? CalendarCanvas.getScroll(canvas) + 1 : 0);
    CalendarCanvas.runDrawEventBar(canvas);
    canvas.repaint();
    canvas.serviceRepaints();
  }
  
  public RefreshTask(CalendarCanvas owner)
  {
    this.canvas = owner;
  }
}
