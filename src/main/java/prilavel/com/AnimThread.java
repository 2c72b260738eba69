package prilavel.com;

// Slides the date grid off the bottom of the screen, refreshes it, and slides it back.
final class AnimThread extends Thread
{
    private final DateConverterCanvas canvas;

    public AnimThread(final DateConverterCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        // Setting busy first stops paint from redrawing the grid and makes keyPressed ignore keys.
        DateConverterCanvas.setBusy(canvas, true);
        int remain;
        int total;
        // The first step is a tenth of the distance to the bottom, e.g. 320 minus 110 gives 210,
        // so each step is 21.
        int step = (total = remain = Config.screenHeight - DateConverterCanvas.getScrollY(canvas))/10;
        int nextStep = step;
        int accumulated = 0;

        int prev = DateConverterCanvas.getScrollY(canvas);

        boolean goingDown = true;
        // Phase 0 slides down off-screen and phase 1 slides back up. Phases 2 and 3 each last a
        // single step and snap back to prev. The loop ends when phase 3 clears busy.
        for(int phase = 0; DateConverterCanvas.isBusy(canvas); step = nextStep)
        {
            try
            {
                if(goingDown)
                {
                    DateConverterCanvas.addScrollY(canvas, step);
                    if(DateConverterCanvas.getScrollY(canvas) >= Config.screenHeight & phase == 0)
                    {
                        goingDown = false;
                        // The date and grid are refreshed while the panel is fully off-screen.
                        DateConverterCanvas.refreshDate(canvas);
                        DateConverterCanvas.redrawPanel(canvas);
                        DateConverterCanvas.setScrollY(canvas, Config.screenHeight);
                        phase++;
                        accumulated = 0;
                    } else
                    if(DateConverterCanvas.getScrollY(canvas) >= prev & phase == 2)
                    {
                        DateConverterCanvas.setScrollY(canvas, prev);
                        phase++;
                        accumulated = 0;
                        total = 0;
                        goingDown = false;
                    }
                } else
                {
                    DateConverterCanvas.subtractScrollY(canvas, step);
                    final boolean isDoneGoingUp = DateConverterCanvas.getScrollY(canvas) <= prev & phase == 1;
                    if(isDoneGoingUp)
                    {
                        DateConverterCanvas.setScrollY(canvas, prev);
                        goingDown = true;
                        phase++;
                        accumulated = 0;
                        total = 0;
                    } else
                    if(DateConverterCanvas.getScrollY(canvas) <= prev & phase == 3)
                    {
                        DateConverterCanvas.setScrollY(canvas, prev);
                        DateConverterCanvas.setBusy(canvas, false);

                    }
                }
                canvas.repaint();
                Thread.sleep(10L);
                remain = total - accumulated;
                // Later steps are a tenth of the remaining distance, with a minimum of 1 so the
                // slide always advances.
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
        // Restarts the field blink that keyPressed stopped before the animation.
        DateConverterCanvas.getFieldSetOf(canvas).startBlink();
    }
}
