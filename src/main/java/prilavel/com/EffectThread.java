/*
 * Drives one splash transition on its own thread. Each pass sleeps for the canvas's frame delay,
 * then moves the current effect's geometry on the SplashCanvas through its static accessors
 * (offsets, visible sizes or triangle corners) and repaints the region that changed. Meanwhile
 * paint, on the UI thread, reads the same fields to draw the black overlay. The constructor clears
 * ready so keyPressed ignores input during the animation, and the last pass sets ready again and
 * repaints the whole canvas. The thread has to be built after startLayout has set gap and the
 * geometry, because the constructor copies gap.
 */
package prilavel.com;

final class EffectThread extends Thread
{
	/**
	 * Loop flag; it is cleared only in the finishing block, which then returns anyway.
	 */
	private boolean advancing;  
    /**
     * Frames still to run. It starts at gap, so 10 by default, or 11 when startLayout has raised
     * gap for a wipe whose screen size is not a multiple of 10.
     */
    private int stepsLeft;
    private final SplashCanvas splash;      

	public EffectThread(SplashCanvas ap)
	{	
		splash = ap;
		advancing = true;		
		stepsLeft = splash.getGap(ap);
		SplashCanvas.setReady(splash, false);			
	}

	public final void run()
	{
		while (advancing)
		{
			try
			{
				// The sleep comes first, so the first change appears one delay after start (60 ms,
				// as the SplashCanvas constructor sets it).
				sleep(splash.getFrameDelay(splash));
				if (stepsLeft != 0)
				{
					// Trace for width 240: cellCount 10, offsetX 20, bar 200 wide. Step one gives
					// offsetX 30 and width 180, so the bar loses 10 px on each side, and only the
					// two strips it just left are repainted.
					if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_VERTICAL_CENTER)
					{
						SplashCanvas.addOffsetX(splash, splash.getCellCount(splash));
						--stepsLeft;
						SplashCanvas.setVisibleWidth(splash, 2 * stepsLeft * splash.getCellCount(splash));
						splash.repaint(0, 0, splash.getOffsetX(splash), splash.getCanvasHeight(splash));
						splash.serviceRepaints();
						splash.repaint(splash.getCanvasWidth(splash) - splash.getOffsetX(splash), 0, splash.getOffsetX(splash), splash.getCanvasHeight(splash));
						splash.serviceRepaints();
					}
			    // Here the bars run from 0 and from offsetX. offsetX grows while the width
			    // shrinks, so both bars pull back to the edges, and the repaint covers the gap
			    // between them.
			    if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_VERTICAL_EDGES)
				{
					SplashCanvas.addOffsetX(splash, splash.getCellCount(splash));
					--stepsLeft;
					SplashCanvas.setVisibleWidth(splash, stepsLeft * splash.getCellCount(splash));
					splash.repaint(splash.getVisibleWidth(splash), 0, splash.getOffsetX(splash) - splash.getVisibleWidth(splash), splash.getCanvasHeight(splash));
				}
				// Same as the vertical centre case, applied to rows and offsetY.
				if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_HORIZONTAL_CENTER)
				{			
					SplashCanvas.addOffsetY(splash, splash.getRowCount(splash));
					--stepsLeft;
					SplashCanvas.setVisibleHeight(splash, 2 * stepsLeft * splash.getRowCount(splash));				
					splash.repaint(0, 0, splash.getCanvasWidth(splash), splash.getOffsetY(splash));
					splash.serviceRepaints();
					splash.repaint(0, splash.getOffsetY(splash) + splash.getVisibleHeight(splash), splash.getCanvasWidth(splash), splash.getCanvasHeight(splash) - (splash.getOffsetY(splash) + splash.getVisibleHeight(splash)));
					splash.serviceRepaints();
				}
			    if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_HORIZONTAL_EDGES)
				{					
					SplashCanvas.addOffsetY(splash, splash.getRowCount(splash));
					--stepsLeft;
					SplashCanvas.setVisibleHeight(splash, stepsLeft * splash.getRowCount(splash));
					splash.repaint(0, splash.getVisibleHeight(splash), splash.getCanvasWidth(splash), splash.getOffsetY(splash) - splash.getVisibleHeight(splash));					
					splash.serviceRepaints();
				}				
				// Each segment strip is repainted before offsetX and the width move, whereas
				// horizontal blinds update first and repaint afterwards.
				if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_VERTICAL_BLINDS)
				{				
					for (int i = 0; i < splash.getSegments(splash); ++i)
					{						
						splash.repaint(i * splash.getStep(splash), 0, splash.getStep(splash) - splash.getVisibleWidth(splash) - splash.getCellCount(splash), splash.getCanvasHeight(splash));
						splash.serviceRepaints();
					}
					SplashCanvas.addOffsetX(splash, splash.getCellCount(splash));
					--stepsLeft;
					SplashCanvas.setVisibleWidth(splash, stepsLeft * splash.getCellCount(splash));
				}
				if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_HORIZONTAL_BLINDS)
				{					
					SplashCanvas.addOffsetY(splash, splash.getRowCount(splash));
					--stepsLeft;
					SplashCanvas.setVisibleHeight(splash, stepsLeft * splash.getRowCount(splash));
					for (int g = 0; g < splash.getSegments(splash); ++g)
					{
						splash.repaint(0, g * splash.getRowStep(splash), splash.getCanvasWidth(splash), splash.getRowStep(splash) - splash.getVisibleHeight(splash) - splash.getRowCount(splash));
						splash.serviceRepaints();
					}
				}
				if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_WIPE_DOWN)
				{					
					SplashCanvas.addOffsetY(splash, splash.getRowCount(splash));
					--stepsLeft;
					SplashCanvas.setVisibleHeight(splash, stepsLeft * splash.getRowCount(splash));
					splash.repaint(0, 0, splash.getCanvasWidth(splash), splash.getOffsetY(splash));
				}

				// offsetY stays 0 here. Only the height shrinks, so the black area pulls back
				// toward the top, and the repaint is the single rowCount-high band it just
				// uncovered.
				if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_WIPE_UP)
				{		
					--stepsLeft;
					SplashCanvas.setVisibleHeight(splash, stepsLeft * splash.getRowCount(splash));
					splash.repaint(splash.getOffsetX(splash), splash.getVisibleHeight(splash) - splash.getOffsetY(splash), splash.getCanvasWidth(splash), splash.getRowCount(splash));
				}

				if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_WIPE_RIGHT)
				{			
					SplashCanvas.addOffsetX(splash, splash.getCellCount(splash));
					--stepsLeft;
					SplashCanvas.setVisibleWidth(splash, stepsLeft * splash.getCellCount(splash));
					splash.repaint(0, 0, splash.getOffsetX(splash), splash.getCanvasHeight(splash));				
				}

				// This mirrors the wipe-up case: the band of width cellCount starting at the new
				// visibleWidth is what gets redrawn.
				if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_WIPE_LEFT)
				{					
					--stepsLeft;
					SplashCanvas.setVisibleWidth(splash, stepsLeft * splash.getCellCount(splash));
					splash.repaint(splash.getVisibleWidth(splash) - splash.getOffsetX(splash), splash.getOffsetY(splash), splash.getCellCount(splash), splash.getCanvasHeight(splash));
				}
				// The corners move toward their end points by cellCount horizontally or rowCount
				// vertically. The triangles span the whole canvas, so it is repainted in full.
				if (SplashCanvas.getCurrentEffect(splash) == SplashCanvas.EFFECT_TRIANGLES)
				{					
					SplashCanvas.shiftCornerB(splash, splash.getCellCount(splash));
					SplashCanvas.shiftCornerC(splash, splash.getCellCount(splash));
					SplashCanvas.moveCornerD(splash, splash.getCellCount(splash));
					SplashCanvas.moveCornerE(splash, splash.getCellCount(splash));
					SplashCanvas.moveCornerF(splash, splash.getRowCount(splash));
					SplashCanvas.moveCornerG(splash, splash.getRowCount(splash));
					SplashCanvas.shiftCornerH(splash, splash.getRowCount(splash));
					SplashCanvas.shiftCornerI(splash, splash.getRowCount(splash));
					--stepsLeft;									
					splash.repaint();					
				}
			       // While steps remain, this skips the finishing block below.
			       continue;
				}
				// Finished: ready lets keyPressed move on to the next image, and the full repaint
				// clears the last overlay remnants.
				advancing = false;
				SplashCanvas.setReady(splash, true);
				splash.repaint();				
				return;
			}
		catch (InterruptedException ex)
		{
			// An interrupted sleep is only logged; the loop retries the same step.
			ex.printStackTrace();
		}
		}		
	}

}
