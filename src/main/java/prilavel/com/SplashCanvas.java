/*
 * Shows a sequence of full-screen splash images, each revealed by a black-overlay transition. The
 * first paint sets up shared screen state and calls startLayout. That method draws the current
 * image into Config.backBuffer, seeds the geometry for the chosen effect and starts an
 * EffectThread, which animates the fields that paint draws. A key or touch, accepted only when
 * ready is set, moves to the next image and effect. After the last image it switches to a spinner
 * and runs MenuLoader, which ends in openNextScreen.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
	/**
	 * Filled in on the first paint after configured is set, not in the constructor.
	 */
	private int canvasWidth, canvasHeight;
	/**
	 * Overlay geometry: startLayout seeds it and EffectThread advances it. cellCount and rowCount
	 * are the pixels moved per frame, and step and rowStep are the pitch between blind segments.
	 */
	private int offsetX, offsetY, cellCount, rowCount , step, rowStep;
	/**
	 * Serves both as the frame count (copied into EffectThread.stepsLeft) and as the divisor for
	 * the per-frame size. startLayout resets it to 10 and may raise it to 11.
	 */
	private int gap = 10;
	private int visibleWidth, visibleHeight;
	/**
	 * Number of blind strips. startLayout resets it to 5 and adds one when the dimension does not
	 * divide evenly.
	 */
	private int segments = 5;	
	/**
	 * When true, the next paint reruns the full setup. It starts true and sizeChanged sets it
	 * again.
	 */
	private boolean configured = true;
	private int delay = 40;	
	private int tick = 0;
	// Transition effect identifiers
	static int EFFECT_VERTICAL_CENTER = 0;
	static int EFFECT_VERTICAL_EDGES = 1;
	static int EFFECT_HORIZONTAL_CENTER = 2; 
	static int EFFECT_HORIZONTAL_EDGES = 3;
	static int EFFECT_VERTICAL_BLINDS = 4;
	static int EFFECT_HORIZONTAL_BLINDS = 5;
	static int EFFECT_WIPE_DOWN = 6;
	static int EFFECT_WIPE_UP = 7;
	static int EFFECT_NONE = -1;
	static int EFFECT_WIPE_RIGHT = 8;
	static int EFFECT_WIPE_LEFT = 9;
	static int EFFECT_TRIANGLES = 10;
	private int effectType = EFFECT_NONE;
	/**
	 * Indexed by idx in parallel with imagePaths. keyPressed reads idx + 1 for any idx + 1 below
	 * the image count, so it needs at least as many entries as there are images.
	 */
	private int[] transitionEffects;	
	private boolean effectMode = false;
	private int cornerB, cornerC, cornerD, cornerE, cornerF, cornerG, cornerH, cornerI;	
	private short reserved = 0;	
	/**
	 * Read at backColors[idx] in paint and startLayout, so setColors must be called before the
	 * first paint when there are images.
	 */
	private int[] backColors;
	private String imagePaths[];	
	private short idx = 0;
	private short imageCount;
	/**
	 * Gate for keyPressed. It is false while an EffectThread runs and true once the effect
	 * finishes, or at once when there is no effect.
	 */
	private boolean ready = false;
	/**
	 * Once set, paint draws only the spinner and key presses are ignored.
	 */
	private boolean inspinner = false;

	/**
	 * Setup is deferred to the first paint. effects[0] is read only when images exist, so an empty
	 * effects array is allowed with no images.
	 */
	public SplashCanvas(String imageNames[], int veri, int vero, int[] effects)
	{		
		setFullScreenMode(true);		
		effectMode = true;
		transitionEffects = effects;
		imagePaths = imageNames;
		imageCount = (short)imageNames.length;
		if (imageCount != 0)
			effectType = transitionEffects[0];
		gap = 10;
		delay = 60;
		idx = 0;
	}

	public final void setColors(int[] colors)
	{		
		backColors = colors;
	}
	
	protected final void paint(Graphics graphics)
	{		
		// Order matters: charMapper.init runs before startLayout loads images, and backBuffer is
		// created at screen size before startLayout draws into it.
		if (configured)
		{
			configured = false;
			canvasWidth = getWidth();
			canvasHeight = getHeight();		
			Config.screenWidth = canvasWidth;
			Config.screenHeight = canvasHeight;
			Config.hasPointer = hasPointerEvents();
			Config.mainApp.charMapper.init();
			Config.backBuffer = Image.createImage(Config.screenWidth, Config.screenHeight);
			Config.mainApp.fontbase = new TextRenderer();
			Config.mainApp.titrFont = new ImageFont();
			Config.mainApp.titrFont.selectSet(ImageFont.fontSet);
			startLayout();
			// With no images, startLayout has already started StartupTask, so nothing is drawn
			// here.
			if (imageCount == 0)
				return;
		}
		if (inspinner)
		{
			Config.mainApp.loading.drawSpinner(graphics);
			return;
		}
		// Both branches fill with the current image's colour.
		if (effectMode)
		{			
			graphics.setColor(backColors[idx]);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		}
		else
		{						
			graphics.setColor(backColors[idx]);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		}
		try
		{			
			graphics.drawImage(Config.backBuffer,(canvasWidth - Config.backBuffer.getWidth())/2,0,0);
		}
		catch (Exception ex)
		{			
			ex.printStackTrace();
			System.out.println("" + inspinner);
		}
		// Each overlay is drawn in black from the fields EffectThread updates. A width or height
		// of 0 means the image is fully revealed.
		if (effectType == EFFECT_VERTICAL_CENTER)
			if (visibleWidth > 0)
			{
				graphics.setColor(0);
				graphics.fillRect(offsetX, offsetY, visibleWidth, canvasHeight);
			}
		if (effectType == EFFECT_VERTICAL_EDGES)
			if (visibleWidth > 0)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, visibleWidth, canvasHeight);
				graphics.fillRect(offsetX, 0, visibleWidth, canvasHeight);
			}
		if (effectType == EFFECT_HORIZONTAL_CENTER)		
			if (visibleHeight > 0)
			{
				graphics.setColor(0);
				graphics.fillRect(offsetX, offsetY, canvasWidth, visibleHeight);
			}
		if (effectType == EFFECT_HORIZONTAL_EDGES)				
			if (visibleHeight > 0)		
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, canvasWidth, visibleHeight);
				graphics.fillRect(0, offsetY, canvasWidth, visibleHeight);				
			}
		if (effectType == EFFECT_VERTICAL_BLINDS)
			if (visibleWidth > 0)
			{
				graphics.setColor(0);
				for (int tmp = 0; tmp < segments; ++tmp)
					graphics.fillRect(offsetX + tmp * step, 0, visibleWidth, canvasHeight);
			}
		if (effectType == EFFECT_HORIZONTAL_BLINDS)
			drawStripes(graphics);
		if (effectType == EFFECT_WIPE_DOWN)
			if (visibleHeight > 0)		
			{
				graphics.setColor(0);
				graphics.fillRect(0, offsetY, canvasWidth, visibleHeight);
			}
		if (effectType == EFFECT_WIPE_UP)
			if (visibleHeight > 0)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, canvasWidth, visibleHeight);
			}
		if (effectType == EFFECT_WIPE_RIGHT)
		{
			if (visibleWidth > 0)
			{
				graphics.setColor(0);
				graphics.fillRect(offsetX, 0, visibleWidth, canvasHeight);
			}
		}
		if (effectType == EFFECT_WIPE_LEFT)
		{
			if (visibleWidth > 0)
			{
			 graphics.setColor(0);
			 graphics.fillRect(0, 0, visibleWidth, canvasHeight);
			}
		}
		// Each triangle has its apex at the centre and a base along one screen edge, from a fixed
		// point to a moving corner. As the corners reach their end points, the bases shrink to
		// nothing. Trace for width 240: cornerB goes 0, 12, … 120. Once any corner passes its
		// limit, none of the triangles is drawn.
		if (effectType == EFFECT_TRIANGLES)
		{
			graphics.setColor(0);
			if (cornerB <= canvasWidth / 2 && cornerC <= canvasWidth)			
				if (((cornerD >= canvasWidth / 2 ? 1 : 0) &
					(cornerE >= 0 ? 1 : 0) &
					(cornerF >= canvasHeight / 2 ? 1 : 0)) != 0)					
					if (cornerG > 0 && ((cornerH <= canvasHeight / 2 ? 1 : 0) & (cornerI <= canvasHeight ? 1 : 0)) != 0)
					{						
						graphics.fillTriangle(canvasWidth / 2, 0, canvasWidth / 2, canvasHeight / 2, cornerB, 0);
						graphics.fillTriangle(canvasWidth, 0, canvasWidth / 2, canvasHeight / 2, cornerC, 0);
						graphics.fillTriangle(canvasWidth / 2, canvasHeight, canvasWidth / 2, canvasHeight / 2, cornerD, canvasHeight);
						graphics.fillTriangle(0, canvasHeight, canvasWidth / 2, canvasHeight / 2, cornerE, canvasHeight);
						graphics.fillTriangle(0, cornerF, canvasWidth / 2, canvasHeight / 2, 0, canvasHeight / 2);
						graphics.fillTriangle(0, 0, canvasWidth / 2, canvasHeight / 2, 0, cornerG);
						graphics.fillTriangle(canvasWidth, cornerH, canvasWidth / 2, canvasHeight / 2, canvasWidth, canvasHeight / 2);
						graphics.fillTriangle(canvasWidth, cornerI, canvasWidth / 2, canvasHeight / 2, canvasWidth, canvasHeight);
					}
		}
	}
	
	/**
	 * Draws image idx into the back buffer, then sets up and starts its transition. Every call
	 * resets offsets, steps, gap and segments, so a repeated call, such as after sizeChanged,
	 * restarts the effect from the beginning.
	 */
	private void startLayout()
	{
		offsetX = 0;
		offsetY = 0;
		cellCount = 0;
		rowCount = 0;
		step = 0;
		rowCount = 0;
		gap = 10;
		segments = 5;
		try
		{		
			// With no images, StartupTask sets ready and calls keyPressed, which goes straight to
			// the loading branch.
			if (imageCount == 0)
			{
				(new Thread(new StartupTask(this))).start();
				return;
			}
			// The last image uses a different background resource, is always centred vertically
			// and has no layoutMode variant.
			if (idx == transitionEffects.length - 1)
			{
				String imgname;
				imgname = imagePaths[idx];
				Image imgbg = Config.mainApp.charMapper.loadImage("/mth.sp/mth.tl");
				Image img = Config.mainApp.charMapper.loadImage(imgname);
				int tmpx = (Config.backBuffer.getWidth() - img.getWidth()) / 2;
				int tmpy = (Config.backBuffer.getHeight() - img.getHeight()) / 2;
				Graphics g = Config.backBuffer.getGraphics();
				g.setColor(backColors[idx]);
				g.fillRect(0, 0, Config.backBuffer.getWidth(), Config.backBuffer.getHeight());
				Config.mainApp.charMapper.drawImage(g, imgbg, Config.screenWidth, Config.screenHeight, 0, 0);
				g.drawImage(img, tmpx, tmpy, 0);
			}
			else
			{
				String imgname;
				// In layoutMode 2, the image name gets a "b" suffix.
				imgname = Config.layoutMode != 2 ? imagePaths[idx] : imagePaths[idx] + "b";
				Image imgbg = Config.mainApp.charMapper.loadImage("/mth.sp/mth.tl1");
				Image img = Config.mainApp.charMapper.loadImage(imgname);
				int tmpx = (Config.backBuffer.getWidth() - img.getWidth()) / 2;
				// An image at least as tall as the screen is top-aligned instead of centred.
				int tmpy = Config.screenHeight <= img.getHeight() ? 0 : (Config.backBuffer.getHeight() - img.getHeight()) / 2;
				Graphics g = Config.backBuffer.getGraphics();				
				g.setColor(backColors[idx]);
				g.fillRect(0, 0, Config.backBuffer.getWidth(), Config.backBuffer.getHeight());				
				Config.mainApp.charMapper.drawImage(g, imgbg, Config.screenWidth, Config.screenHeight, 0, 0);
				g.drawImage(img, tmpx, tmpy, 0);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Each branch sets the geometry and then starts EffectThread. The return leaves ready
		// false until that thread finishes.
		if (effectType != EFFECT_NONE)
		{
			if (effectType == EFFECT_VERTICAL_CENTER)
			{
				// Addition binds tighter than the shift, so the divisor is (gap + 1) * 2 = 22. For
				// width 240: cellCount 10, 240 % 200 = 40, so offsetX 20 and width 200, a centred
				// bar.
				cellCount = canvasWidth / (gap + 1 << 1);
				offsetX = canvasWidth % (gap * cellCount << 1);
				offsetX /= 2;
				offsetY = 0;
				visibleWidth = 2 * cellCount * gap;
				(new EffectThread(this)).start();
			}			
			if (effectType == EFFECT_VERTICAL_EDGES)
			{
				cellCount = canvasWidth / (gap + 1 << 1);
				offsetX = canvasWidth % (gap * cellCount << 1);				
				// For width 240: remainder 40, offsetX (200 / 2) + 40 = 140 and width 100, so the
				// bars cover 0 to 100 and 140 to 240.
				offsetX = (canvasWidth - offsetX) / 2 + offsetX;
				offsetY = 0;
				visibleWidth = cellCount * gap;
				(new EffectThread(this)).start();
			}
			if (effectType == EFFECT_HORIZONTAL_CENTER)
			{
				rowCount = canvasHeight / (gap + 1 << 1);
				offsetY = canvasHeight % (gap * rowCount << 1);
				offsetY /= 2;
				offsetX = 0;
				visibleHeight = 2 * rowCount * gap;
				(new EffectThread(this)).start();
			}
			if (effectType == EFFECT_HORIZONTAL_EDGES)
			{
				rowCount = canvasHeight / (gap + 1 << 1);
				offsetY = canvasHeight % (gap * rowCount << 1);				
				offsetY = (canvasHeight - offsetY) / 2 + offsetY;
				offsetX = 0;
				visibleHeight = rowCount * gap;
				(new EffectThread(this)).start();
			}
			if (effectType == EFFECT_VERTICAL_BLINDS)
			{
				offsetX = 0;
				// For width 240: step 48, cellCount 4, width 40. For width 242, segments becomes 6
				// so the strip past 5 * 48 is also covered.
				cellCount = canvasWidth / segments;
				if (canvasWidth % segments != 0) ++segments;
				step = cellCount;
				cellCount /= gap;
				offsetY = 0;
				visibleWidth = cellCount * gap;
				(new EffectThread(this)).start();
			}
			if (effectType == EFFECT_HORIZONTAL_BLINDS)
			{
				rowCount = canvasHeight / segments;
				if (canvasHeight % segments != 0) ++segments;
				rowStep = rowCount;
				rowCount /= gap;
				offsetX = 0;
				visibleHeight = rowCount * gap;
				(new EffectThread(this)).start();
			}
			if (effectType == EFFECT_WIPE_DOWN)
			{
				// For height 325: rowCount 32, remainder 5, gap 11, visibleHeight 352. The 11
				// steps then move offsetY past the bottom.
				rowCount = canvasHeight / gap;
                if (canvasHeight % gap != 0) ++gap;
				offsetX = 0;
				visibleHeight = rowCount * gap;
				(new EffectThread(this)).start();
			}
			if (effectType == EFFECT_WIPE_UP)
			{
               rowCount = canvasHeight / gap;
               if (canvasHeight % gap != 0) ++gap;				
               offsetX = 0;
			   visibleHeight = rowCount * gap;
			   (new EffectThread(this)).start();
			}
			if (effectType == EFFECT_WIPE_RIGHT)
			{
				offsetX = 0;
				cellCount = canvasWidth / gap;								
				if (canvasWidth % gap != 0) ++gap;
				offsetY = 0;
				visibleWidth = cellCount * gap;
				(new EffectThread(this)).start();
			}
			if (effectType == EFFECT_WIPE_LEFT)
			{
				cellCount = canvasWidth / gap;								
				if (canvasWidth % gap != 0) ++gap;
				offsetY = 0;
				visibleWidth = cellCount * gap;
				(new EffectThread(this)).start();
			}
			if (effectType == EFFECT_TRIANGLES)
			{
				// Half of each dimension split into gap steps, so the corners meet their end
				// points after gap frames.
				cellCount = canvasWidth / 2 / gap;
				rowCount = canvasHeight / 2 / gap;
				cornerB = 0;
				cornerC = canvasWidth / 2;
				cornerD = canvasWidth;
				cornerE = canvasWidth / 2;
				cornerF = canvasHeight;
				cornerG = canvasHeight / 2;
				cornerH = 0;
				cornerI = canvasHeight / 2;
				(new EffectThread(this)).start();
			}
			return;
		}
		// With no effect, the image is shown at once and is ready.
		ready = true;
		repaint();
	}
	
	private void drawStripes(Graphics g)
	{
		if (visibleHeight > 0)
		{
			g.setColor(0);
			for (int tmp = 0; tmp < segments; ++tmp)
				g.fillRect(0, offsetY + tmp * rowStep, canvasWidth, visibleHeight);
		}
	}
	
	/**
	 * keyCode is never read, so any key, touch or synthetic call advances.
	 */
	protected final void keyPressed(int keyCode)
	{
		if (inspinner) return;

		if (idx + 1 < imagePaths.length && ready)
		{
			if (effectMode)
			{				
				// effectMode is set true by the constructor, so the next image always takes its
				// own effect.
				effectType = transitionEffects[idx + 1];
			}
			++idx;	
			startLayout();
		}
		else if (idx + 1 >= imagePaths.length && ready)
		{
			Image img = Config.mainApp.charMapper.loadImage("/mth.od");
			inspinner = true;			
			Config.mainApp.loading = new SpinnerThread(this, 6);
			Config.mainApp.loading.setImage(img);
			(new Thread(new MenuLoader(this))).run();
		}
	}
	
	protected final void sizeChanged(int w, int h)
	{
		// Ignored unless this canvas is on screen. Otherwise the next paint reruns setup,
		// rebuilding the buffer at the new size and restarting the current effect.
		if (Config.mainApp.getCurrentDisplay() != this)
			return;
		if (inspinner)		
			Config.mainApp.loading.setSize(w, h);
		else
		{
            Config.screenHeight = h;
			Config.screenWidth = w;
			configured = true;
		}
		repaint();
	}
	
	protected final void pointerPressed(int x, int y)
	{
		// A touch anywhere acts as a key press.
		keyPressed(60);
	}

	/**
	 * Accessors that give EffectThread access to the private state. Each setter or adder returns
	 * the new value.
	 */
	static boolean setReady(SplashCanvas splasscanvas, boolean flag)
	{
		return splasscanvas.ready = flag;
	}

	static int getGap(SplashCanvas splasscanvas)
	{
		return splasscanvas.gap;
	}

	static int getFrameDelay(SplashCanvas splasscanvas)
	{
		return splasscanvas.delay;
	}

	static int getCurrentEffect(SplashCanvas splash)
	{
	 return splash.effectType;
	}

	static int addOffsetX(SplashCanvas splash, int offset)
	{
		return splash.offsetX += offset;
	}

	static int getCellCount(SplashCanvas splash)
	{
		return splash.cellCount;
	}

	static int setVisibleWidth(SplashCanvas splash, int width)
	{
		return splash.visibleWidth = width;
	}

	static int getOffsetX(SplashCanvas splash)
	{
		return splash.offsetX;
	}

	static int getCanvasHeight(SplashCanvas splash)
	{
		return splash.canvasHeight;
	}

	static int getCanvasWidth(SplashCanvas splash)
	{
		return splash.canvasWidth;
	}

	static int getVisibleWidth(SplashCanvas splash)
	{
		return splash.visibleWidth;
	}

	static int addOffsetY(SplashCanvas splash, int vert)
	{
		return splash.offsetY += vert;
	}
	
	static int getRowCount(SplashCanvas splash)
	{
		return splash.rowCount;
	}

	static int setVisibleHeight(SplashCanvas splash, int height)
	{
		return splash.visibleHeight = height;
	}
	
	static int getOffsetY(SplashCanvas splash)
	{
		return splash.offsetY;
	}

	static int getVisibleHeight(SplashCanvas splash)
	{
		return splash.visibleHeight;
	}
	
	static int getSegments(SplashCanvas splash)
	{
		return splash.segments;
	}
	
	static int getStep(SplashCanvas splash)
	{
		return splash.step;
	}
	
	static int getRowStep(SplashCanvas splash)
	{
		return splash.rowStep;
	}
	
	static int shiftCornerB(SplashCanvas splash, int delta)
	{
		return splash.cornerB += delta;
	}
	
	static int shiftCornerC(SplashCanvas splash, int delta)
	{
		return splash.cornerC += delta;
	}
	
	static int moveCornerD(SplashCanvas splash, int delta)
	{
		return splash.cornerD -= delta;
	}
	
	static int moveCornerE(SplashCanvas splash, int delta)
	{
		return splash.cornerE -= delta;
	}
	
	static int moveCornerF(SplashCanvas splash, int delta)
	{
		return splash.cornerF -= delta;
	}
	
	static int moveCornerG(SplashCanvas splash, int delta)
	{
		return splash.cornerG -= delta;
	}
	
	static int shiftCornerH(SplashCanvas splash, int delta)
	{
		return splash.cornerH += delta;
	}
	
	static int shiftCornerI(SplashCanvas splash, int delta)
	{
		return splash.cornerI += delta;
	}
	
	/**
	 * Called at the end of MenuLoader.run. With fontSize 1 it shows an SmsCanvas tied back to this
	 * splash; otherwise it shows the calendar.
	 */
	static void openNextScreen(SplashCanvas splash)
	{
		SplashCanvas canvas = splash;
		if (Config.fontSize == 1){
			new BacklightThread2().start();
            
			SmsCanvas smsCanvas = new SmsCanvas();        

			String platform = System.getProperty("microedition.platform");
			// If the platform property is null, concatenation appends "null".
			smsCanvas.setContent("BadeSabaVer3@" + platform, canvas, true);			
			
			Config.mainApp.setCurrent(smsCanvas);
		}
		else
			Config.mainApp.setCurrent(Config.mainApp.calendar);        
	}	
}
