/*
 * Timer task that checks on each run whether the calendar data's Persian day has changed. Only
 * when it has does it push the new day, year, month grid and month into the canvas, reset the
 * selection, rebuild the table and flags, and restart the host's prayer display. It repaints only
 * while the calendar screen is showing.
 */
package prilavel.com;

import java.util.TimerTask;

final class DailyTask extends TimerTask
{
  private final CalendarCanvas canvas;
  
  public final void run()
  {
    CalendarCanvas.getCalendarData(canvas).updateDate();
    int currDay = CalendarCanvas.getCalendarData(canvas).getPersianDay();
    
    System.out.println(new StringBuffer("CURR DAY:").append(currDay).append(":").append(CalendarCanvas.getTodayDay(canvas)).toString());
    // Comparing against the stored day keeps each tick within the same day to a date update and a
    // log line.
    if (currDay != CalendarCanvas.getTodayDay(canvas))
    {
      CalendarCanvas.setTodayDay(canvas, currDay);
      CalendarCanvas.setYear(canvas, CalendarCanvas.getCalendarData(canvas).getPersianYear());
      CalendarCanvas.setDayValues(canvas, CalendarCanvas.getCalendarData(canvas).buildMonthGrid());
      
      System.out.println("CHANGED");
      CalendarCanvas.setMonth(canvas, CalendarCanvas.getCalendarData(canvas).getPersianMonth());
      CalendarCanvas.resetSelection(canvas, 0);
      CalendarCanvas.rebuildMonthTable(canvas);
      CalendarCanvas.recomputeFlags(canvas);
      CalendarCanvas.reloadEventFlags(canvas);
      CalendarCanvas.getHostApp(canvas).mainMenu.startPrayer();
      if (CalendarCanvas.getHostApp(canvas).getCurrentDisplay() == CalendarCanvas.getHostApp(canvas).calendar)
      {
        CalendarCanvas.redrawCells(canvas);
        canvas.repaint();
      }
    }
  }
  
  public DailyTask(CalendarCanvas owner)
  {
    this.canvas = owner;
  }
}
