/*
 * Shows one of two image sets, chosen by Config.layoutMode, over a tiled background drawn once
 * into the shared Config.backBuffer, with a soft-key icon in the bottom-left corner. paint
 * rebuilds the buffer and all scroll geometry whenever needsSizeChange is set, so the geometry
 * exists only after the first paint. An image taller than the band between equal top and bottom
 * margins is scrolled by the up and down key handlers. Pointer drags reuse those handlers by
 * briefly swapping vScrollStep for the dragged distance.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that shows an image over a tiled background. An image
 * taller than the screen can be scrolled vertically with keys or by dragging.
 */
public final class ScrollableCanvas extends Canvas {
	private Image mainImage;
	private Image softkeysImage;
	
	private boolean needsSizeChange = true;
	/**
	 * Height of the visible band between the margins, not an offset: the screen height minus both
	 * margins.
	 */
	private int imageYOffset;
	private int clippingOffsetY;
	private int vScrollStep;
	/**
	 * Y of the image's top edge; it starts at the top margin and only moves upward from there.
	 */
	private int vScrollY;
	private int mainImageHeight;
	private int imageYOffset2Screen;
	
	/** the image taller than the viewport is vertically scrollable */
	private boolean scrollable = false;
	private boolean isBackable = false;
	private int pointerStartX;
	private int pointerStartY;
	private int pointerLastY;
	private boolean isDrag = false;
	
	public ScrollableCanvas() {
		setFullScreenMode(true);
	}
	
    public final void enableBack() {
		isBackable = true;
	}
	
    protected final void paint(Graphics g) {
		if (needsSizeChange) {
			Config.backBuffer = Image.createImage(Config.screenWidth, Config.screenHeight);
			Graphics tmpGc = Config.backBuffer.getGraphics();
			Image bgImage = Config.mainApp.charMapper.loadImage("/mth.sp/mth.tl1");
			Config.mainApp.charMapper.drawImage(tmpGc, bgImage, Config.screenWidth, Config.screenHeight, 0, 0);
			String imagePath = null;
			
			if (Config.layoutMode == 2){
				imagePath = "/mth.sp/mth.dob";
			}else {
				imagePath = "/mth.sp/mth.do";
			}
			
			mainImage = Config.mainApp.charMapper.loadImage(imagePath);
			
			if (Config.layoutMode == 2){
				imagePath = "/mth.sp/mth.icb";
			}else {
				imagePath = "/mth.sp/mth.ic";
			}
			
			softkeysImage = Config.mainApp.charMapper.loadImage(imagePath);
			
			mainImageHeight = mainImage.getHeight();
			imageYOffset2Screen = (Config.layoutMode == 2) ? 50 : 25;
			clippingOffsetY = imageYOffset2Screen;
			imageYOffset = Config.screenHeight - clippingOffsetY - imageYOffset2Screen;
			// With a 320-pixel screen and 25-pixel margins the band is 270 pixels, so a 400-pixel
			// image scrolls and a 250-pixel image is centered instead.
			scrollable = (imageYOffset < mainImageHeight);
			vScrollY = imageYOffset2Screen;
			vScrollStep = (Config.layoutMode == 2) ? 25 : 17;
			needsSizeChange = false;
			repaint();
		}
		
		g.drawImage(Config.backBuffer, 0, 0, 0);
	    if (scrollable) {
			// The clip reaches 2 pixels past each margin, and it is reset afterwards so the
			// soft-key icon outside the band still draws.
			g.clipRect(0, imageYOffset2Screen - 2, Config.screenWidth, 
			          (Config.screenHeight - (imageYOffset2Screen+clippingOffsetY)) + 4);
			g.drawImage(mainImage, (Config.screenWidth - mainImage.getWidth()) / 2, vScrollY, 0);
			g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
	    } else
		    g.drawImage(mainImage, (Config.screenWidth - mainImage.getWidth()) / 2, 
					   (Config.screenHeight - mainImage.getHeight()) / 2, 0);
	    // draw soft key icon
		g.drawImage(softkeysImage, 2, Config.screenHeight - softkeysImage.getHeight() - 2, 0);
	}
	    
	protected final void keyReleased(int keyCode) {}
	    
	protected final void keyRepeated(int keyCode) {}
	    
	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
		// left soft key: leave the screen
		case -21:
		case -6:
			// With back enabled, the settings are saved before returning through a new
			// TimeInputCanvas built on the calendar; otherwise the calendar itself is shown.
			if (isBackable) {
				Config.fontSize = 0;
				Config.mainApp.SaveData();
				TimeInputCanvas timeInputForm = new TimeInputCanvas(Config.mainApp.calendar);
				timeInputForm.markSubmitted();
				Config.mainApp.setCurrent(timeInputForm);
			}else{
				Config.mainApp.setCurrent(Config.mainApp.calendar);
			}
			break;
		    
		// down key: move the image up
		case -2:
			if (scrollable) {
				if ((vScrollY < 0 ? -vScrollY : vScrollY) + imageYOffset >= mainImageHeight)
					return;
				// The lower bound puts the image's bottom edge on the bottom margin: continuing
				// the example, 320-25-400 gives -105, reached from 25 in 17-pixel steps with the
				// last step clamped from -111.
				if ((vScrollY -= vScrollStep) < Config.screenHeight - clippingOffsetY - mainImageHeight)
					vScrollY = Config.screenHeight - clippingOffsetY - mainImageHeight;
				repaint();
			}
			break;
		    
		// up key: move the image down
		case -1:
			// The image never moves below the top margin, so this key does nothing once vScrollY
			// is back there.
			if (scrollable && vScrollY < imageYOffset2Screen) {
				if ((vScrollY += vScrollStep) > imageYOffset2Screen)
					vScrollY = imageYOffset2Screen;
				repaint();
			}
			break;
			
        default:
                break;
		}
	}
	

    
	protected final void pointerDragged(int x, int y) {
		Config.mainApp.pointerManager.setPointerPoint(x, y);
		// A drag that drifts 20 or more pixels sideways from the press point does not scroll,
		// though the point is still reported.
		if (Math.abs(pointerStartX - x) < 20) {
			boolean downDrag = false;
			int keyStep = vScrollStep;
			// The first drag event measures from the press point and later ones from the previous
			// drag point, so each call moves only by the new distance.
			if (isDrag) {
				if (y > pointerLastY) {
					vScrollStep = y - pointerLastY;
					downDrag = false;
				}
				else {
					vScrollStep = pointerLastY - y;
					downDrag = true;
				}
				pointerLastY = y;
			}else {
				if (y > pointerStartY) {
					vScrollStep = y - pointerStartY;
					downDrag = false;
				}
				else {
					vScrollStep = pointerStartY - y;
					downDrag = true;
				}
				pointerLastY = y;
				isDrag = true;
			}
			
			// A finger moving up, or not moving, acts like the down key so the image follows the
			// finger; vScrollStep is then restored so the keys keep their fixed step.
			if (downDrag)
				keyPressed(-2);
			else
				keyPressed(-1);
			vScrollStep = keyStep;
		}
	}
	protected final void pointerPressed(int x, int y){
		pointerStartX = x;
		pointerStartY = y;
		System.out.println("xp :"+pointerStartX+" yp"+pointerStartY);
		Config.mainApp.pointerManager.setDownPoint(x, y);
	}
	
	
	protected final void pointerReleased(int x, int y) {
		isDrag = false;
		System.out.println(" pointerReleased ");
		Config.mainApp.pointerManager.setCurrentPoint(x, y);		
		// Gesture codes are turned into key codes and handled as key presses.
		int menuValue = Config.mainApp.pointerManager.detectGesture();
		switch (menuValue){
		case 31:
			keyPressed(-6);
		break;
		case 32:
			keyPressed(-5);
		break;
		case 33:
			keyPressed(-7);
		break;
		}
	}
	
	protected final void sizeChanged(int width, int height) {
		// Only the visible canvas updates the shared screen size, and the rebuild happens on the
		// next paint.
		if (Config.mainApp.getCurrentDisplay() == this) {
			Config.screenHeight = height;
			Config.screenWidth = width;
			needsSizeChange = true;
			repaint();
		}
    }
}
