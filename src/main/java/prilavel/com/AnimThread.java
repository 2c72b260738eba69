/*
 * Moves CalendarCanvas2's scrollY through four phases while the canvas busy flag is set. The panel
 * goes down to the screen height, where the fields are refilled with today's date and the panel
 * image is rebuilt, then back up to its starting offset. A one-pixel step down and up follows,
 * which ends by clearing busy. Each frame repaints and sleeps 10 ms, and the caret blink restarts
 * after the loop.
 */
package prilavel.com;

// Slides the date grid off the bottom of the screen, refreshes it, and slides it back.
final class AnimThread extends Thread
{
    private final CalendarCanvas2 canvas;

    public AnimThread(final CalendarCanvas2 canvas)
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        CalendarCanvas2.setBusy(canvas, true);
        int remain;
        int total;
        // Total distance is the screen height minus the current offset, and the first step is a
        // tenth of it; e.g. offset 110 on a 320-pixel screen gives 210 and 21.
        int step = (total = remain = Config.screenHeight - CalendarCanvas2.getScrollY(canvas))/10;
        int nextStep = step;
        int accumulated = 0;

        // prev is the offset the panel returns to and snaps to at the end of phases 1 to 3.
        int prev = CalendarCanvas2.getScrollY(canvas);

        boolean goingDown = true;
        for(int phase = 0; CalendarCanvas2.isBusy(canvas); step = nextStep)
        {
            try
            {
                if(goingDown)
                {
                    CalendarCanvas2.addScrollY(canvas, step);
                    if(CalendarCanvas2.getScrollY(canvas) >= Config.screenHeight & phase == 0)
                    {
                        goingDown = false;
                        CalendarCanvas2.refreshDate(canvas);
                        CalendarCanvas2.redrawPanel(canvas);
                        CalendarCanvas2.setScrollY(canvas, Config.screenHeight);
                        phase++;
                        accumulated = 0;
                    } else
                    if(CalendarCanvas2.getScrollY(canvas) >= prev & phase == 2)
                    {
                        CalendarCanvas2.setScrollY(canvas, prev);
                        phase++;
                        accumulated = 0;
                        total = 0;
                        goingDown = false;
                    }
                } else
                {
                    CalendarCanvas2.subtractScrollY(canvas, step);
                    final boolean isDoneGoingUp = CalendarCanvas2.getScrollY(canvas) <= prev & phase == 1;
                    if(isDoneGoingUp)
                    {
                        // Zeroing total makes every later step 1 pixel, so phases 2 and 3 each
                        // take one frame before snapping to prev.
                        CalendarCanvas2.setScrollY(canvas, prev);
                        goingDown = true;
                        phase++;
                        accumulated = 0;
                        total = 0;
                    } else
                    if(CalendarCanvas2.getScrollY(canvas) <= prev & phase == 3)
                    {
                        CalendarCanvas2.setScrollY(canvas, prev);
                        CalendarCanvas2.setBusy(canvas, false);

                    }
                }
                canvas.repaint();
                Thread.sleep(10L);
                // Ease-out: each next step is a tenth of the distance not yet covered, at least 1;
                // with total 210 the steps run 21, 21, 18, 17.
                remain = total - accumulated;
                nextStep = remain / 10;
                if(nextStep <= 0)
                    nextStep = 1;
                accumulated += nextStep;
            }
            catch(InterruptedException e1)
            {
                e1.printStackTrace();
            }
        }
        // keyPressed stopped the blink before starting this thread, and it resumes only once busy
        // is cleared.
        CalendarCanvas2.getFieldSetOf(canvas).startBlink();
    }
}
