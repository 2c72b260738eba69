/*
 * Draws a horizontal bar 10 pixels high at a set position, filling percent/100 of its width over a
 * background colour.
 */
package prilavel.com;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar
{
	private int height, 
				width,
				x,
				y;
	
	private byte percent;
	
	private boolean dirty;
	
	private static int fillColor = 5786413;
	private static int backColor = 15924947;
	
	public ProgressBar()
	{
		this.percent= 0;
		this.dirty = false;
	}
	
	public final void setPosition( final int x , final int y)
	{
		this.x 	= x;
		this.y 	= y;
	}
	
	public final void setWidth( final int width , final int size)
	{
		this.width 	= width;
		this.height	= 10;
	}

	// true when the percent changed to a multiple of 5
	public final boolean updateProgress( final byte percent ){
		
		// Example: 4 to 5 returns true, 5 to 6 returns false, and 5 again returns false since
		// nothing changed, so callers can repaint only on true.
		boolean updated = false;
		if(this.percent != percent)
		{
			this.percent = percent;
			updated = this.percent % 5 == 0;
		}
		return updated;
	}

	public final int getWidth(){
		return this.width;
	}

	public final void paint( final Graphics g )
	{
		g.setColor(backColor);
		g.setStrokeStyle( Graphics.SOLID );
		g.fillRect(this.x, this.y, this.width, height);
		g.setColor(fillColor);
		// Example: percent 40 on width 150 fills 40*150/100 = 60 pixels; multiplying before
		// dividing keeps integer precision.
		g.fillRect(this.x, this.y, (this.percent*this.width)/100, height);
	}
}
//*** END CLASS
