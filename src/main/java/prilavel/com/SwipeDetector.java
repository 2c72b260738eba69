/*
 * Classifies one pointer gesture, from its down point and current point, into a byte code, using
 * an area size, top and bottom margins that split it into three bands, and an optional left,
 * centre and right split of the bottom band. Setters clamp negatives: coordinates become -1,
 * meaning unset, and sizes become 0; detectGesture returns 0 while any point is unset or the area
 * is empty. A press without movement yields a code for the band it hits, a drag within the middle
 * band is measured against swipeThreshold and sorted by slope, and a drag within the bottom band
 * yields a zone code. setArea, the margins and computeSwipeThreshold should be set before use.
 */
package prilavel.com;

public final class SwipeDetector
{
	private int		topMargin,
					bottomMargin,
					edgeSize,
					centerSize,
					dragTolerance,
					startX,
					startY,
					currentX,
					currentY,
					areaWidth,
					areaHeight,
					swipeThreshold;

	public static boolean active;
	/**
	 * Set by detectGesture only for horizontal or vertical swipes, cleared by setDownPoint.
	 */
	private boolean swiped;

	public SwipeDetector()
	{
		this.topMargin		= 0;
		this.bottomMargin	= 0;
		
		this.edgeSize		= 0;
		this.centerSize		= 0;
		
		this.dragTolerance	= 0;
		
		this.startX			= -1;
		this.startY			= -1;
		this.currentX		= -1;
		this.currentY		= -1;
		
		this.areaWidth		= 0;
		this.areaHeight		= 0;
		
		this.swipeThreshold	= 0;
	}
	
	public final byte detectGesture()
	{
		byte verticalZoneValue, horizontalZoneValue, endZoneValue;
		
		if( this.startX != -1 && this.startY != -1 && this.currentX != -1 && this.currentY != -1 && this.areaWidth != 0 && this.areaHeight != 0 )
		{
			// No movement: the top band gives 10, the middle band 26 when x is left of
			// dragTolerance and 20 otherwise, the bottom band 31, 32 or 33 by zone and 30 outside
			// them.
			if( this.startX == this.currentX && this.startY == this.currentY )
			{
				verticalZoneValue = getVerticalZone( this.currentY );
				switch( verticalZoneValue )
				{
					case 1 :
						
						return 10;
						
					case 2 :
						
						return isWithinTolerance( this.currentX )
							   ? (byte) 26
							   : (byte) 20;
					
					case 3 :
						
						horizontalZoneValue = getHorizontalZone( this.currentX, this.currentX );
						switch( horizontalZoneValue )
						{
							case 1 :
								
								return 31;
								
							case 2 :
								
								return 32;
								
							case 3 :
								
								return 33;
							
							case 0 :
							default :
								return 30;
						}
						
					case 0 :
					default :
					
						return 0;
				}
		    }
			
			int startXL		= this.startX,
				startYL		= this.startY,
				endXL		= this.currentX,
				endYL		= this.currentY;
			
			verticalZoneValue	= getVerticalZone( this.startY );
			endZoneValue		= getVerticalZone( this.currentY );
			
			// drag inside the middle area
			if( verticalZoneValue == 2 && endZoneValue == 2 )
			{
				// A drag starting left of dragTolerance returns 26 without measuring distance.
				if( isWithinTolerance( startXL ) )
					return 26;
				else
				{
					int outlineGestureDx = endXL - startXL,
						outlineGestureDy = endYL - startYL;
					
					// Squared lengths avoid a square root: with threshold 36, dx 30 and dy 25 give
					// 900+625 = 1525, above 1296, so the drag counts; shorter drags return 20 and
					// keep the start point.
					if( outlineGestureDx*outlineGestureDx + outlineGestureDy*outlineGestureDy > this.swipeThreshold*this.swipeThreshold )
					{
						// Moving the start to the current point makes the next call measure from
						// here, so one long drag can report several swipes.
						this.startX = this.currentX;
						this.startY = this.currentY;
						
						int direction;
						if( outlineGestureDx != 0 )
						{
							// slope is |dy/dx| scaled by 100 with integer division, and a vertical
							// move takes the largest int. Example: dx 50, dy -20 gives -40, so
							// direction 40 is under 58 and returns 22 rightwards or 24 leftwards;
							// 58 to 171 returns 25 without setting swiped; 172 and up returns 21
							// downwards or 23 upwards.
							int slope = (outlineGestureDy * 100) / outlineGestureDx;
							
							direction = slope < 0 ? -slope : slope;
						}
						else
						{
							direction = 2147483647;
						}
						
						if( direction < 58 )
						{
							this.swiped = true;
							return endXL > startXL ?
									(byte) 22 :
									(byte) 24;
						}
						else
							if( direction < 172 )
						{
							return 25;
						}
						else
						{
							this.swiped = true;
							
							return endYL > startYL ?
									(byte) 21 :
									(byte) 23;
						}
					}
					else
						return 20;
				}
			}
			
			// drag inside the bottom area
			else if( verticalZoneValue == 3 && endZoneValue == 3 )
			{
				horizontalZoneValue = getHorizontalZone( this.startX, this.currentX );
				switch( horizontalZoneValue )
				{
					case 1 :
						
						return 31;
						
					case 2 :
						
						return 32;
						
					case 3 :
						
						return 33;
					
					case 0 :
					default :
						
						return 30;
				}
			}
			
			// Drags that cross bands, or stay in the top band, give 0.
			return 0;
		}
		else
			return 0;
	}
	
	/**
	 * Band 1 is above topMargin, band 3 is below areaHeight - bottomMargin, and the rest,
	 * boundaries included, is band 2. Example: height 320 with margins 40 and 60 puts y 39 in 1, y
	 * 260 in 2 and y 261 in 3.
	 */
	private byte getVerticalZone( final int currentY )
	{
		if( currentY < this.topMargin )
			return 1;
		else
			if( currentY > this.areaHeight - this.bottomMargin )
		{
			return 3;
		}
		else
			return 2;
	}
	
	/**
	 * Both arguments must fall in the same zone, else 0; with both sizes 0 it is always 0.
	 * Example: width 240, edge 40, centre 60 give left up to 40, centre 90 to 150 and right from
	 * 200.
	 */
	private byte getHorizontalZone( final int x, final int y )
	{
		if( this.edgeSize > 0 || this.centerSize > 0 )
		{
			int exLeftZoneMinValue		= this.edgeSize,
				exLeftZoneMaxValue		= this.areaWidth/2 - this.centerSize/2,
				exRightZoneMinValue		= exLeftZoneMaxValue + this.centerSize,
				exRightZoneMaxValue		= this.areaWidth - this.edgeSize;
			
			if( x >= exRightZoneMaxValue && y >= exRightZoneMaxValue )
			{
				return 3;
			}
			else
				if( x <= exLeftZoneMinValue && y <= exLeftZoneMinValue )
			{
				return 1;
			}
			else
					if( x >= exLeftZoneMaxValue && x <= exRightZoneMinValue && y >= exLeftZoneMaxValue && y <= exRightZoneMinValue )
			{
				return 2;
			}
			else
				return 0;
		}
		else
			return 0;
	}
	
	private boolean isWithinTolerance( final int currentX )
	{
		if( currentX < this.dragTolerance )
			return true;
		else
			return false;
	}
	
	/**
	 * Starting a gesture clears swiped; negative coordinates become -1, which detectGesture treats
	 * as no point.
	 */
	public final void setDownPoint( final int startX, final int startY )
	{
		this.startX = startX >= 0
				    ? startX
				    : -1;
		
		this.startY = startY >= 0
			   		? startY
			   		: -1;
		
		this.swiped = false;
	}
	
	public final void setCurrentPoint( final int currentX, final int currentY )
	{
		this.currentX = currentX >= 0
					  ? currentX
					  : -1;
		
		this.currentY = currentY >= 0
			   		  ? currentY
			   		  : -1;
	}
	
	/**
	 * Same effect as setCurrentPoint.
	 */
	public final void setPointerPoint( final int currentX, final int currentY )
	{
		this.currentX = currentX >= 0
				  ? currentX
				  : -1;

		this.currentY = currentY >= 0
		   		  ? currentY
		   		  : -1;
	}
	
	public final void setTopMargin( final int topMargin )
	{
		this.topMargin = topMargin > 0 ? topMargin : 0;
	}
	
	public final void setBottomMargin( final int bottomMargin )
	{
		this.bottomMargin = bottomMargin > 0 ? bottomMargin : 0;
	}
	
	public final void setCenterRegion( final int edgeSize, final int centerSize )
	{
		this.edgeSize = edgeSize > 0 ? edgeSize : 0;
		this.centerSize = centerSize > 0 ? centerSize : 0;
	}
	
	public final void setDragTolerance( int tolerance )
	{
		this.dragTolerance = 4;
	}
	
	/**
	 * Threshold is 15% of the height between the margins, so margins must be set first: 320 with
	 * margins 40 and 60 gives 220*15/100 = 33. A non-positive height keeps the previous value.
	 */
	public final void computeSwipeThreshold( final int screenWidth, final int screenHeight )
	{
		if( screenHeight > 0 )
			this.swipeThreshold = (screenHeight - this.bottomMargin - this.topMargin)*15/100;
	}
	
	public final void setArea( final int areaWidth, final int areaHeight )
	{
		this.areaWidth  = areaWidth > 0 ? areaWidth : 0;
		this.areaHeight = areaHeight > 0 ? areaHeight : 0;
	}
	
	public final boolean isSwiped()
	{
		return this.swiped;
	}	
	
}
//*** END CLASS
