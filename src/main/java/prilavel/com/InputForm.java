/*
 * Manages a row of numeric text fields drawn on a Canvas: setFieldCount sizes the arrays,
 * setFieldBounds places each field, then key codes go to handleKey and Graphics to paint. Digit
 * keys append to the focused field up to its character limit, star or -8 deletes the last
 * character, and -1/-3 and -2/-4 move focus backwards or forwards with wrap-around. paint computes
 * padding once from the focused field's height, draws every visible field showing the tail of its
 * text that fits, and draws a cursor after that text while blinking is on. startBlink schedules a
 * BlinkTask2 on the form's Timer, which needs setCanvas to have been called.
 */
package prilavel.com;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class InputForm
{	
	private boolean 	needsLayout;		//if true ,layout must applied
	private DigitRenderer 	font;
	private int 		maxTextWidth,		// field width - padding * 2
						padding;			// this.padding*2 + font height = field height
	/**
	 * selStart and selLength are the start and length of the focused field's visible slice from
	 * the last paint; cursorTop and cursorBottom are the vertical span of the cursor line.
	 */
	private int			selStart,
						selLength,
						cursorTop,
						cursorBottom;
	private Canvas 		canvas;
	
	private boolean 	cursorVisible;
	private Timer 		timer;
	private TimerTask 	blinkTask;
	private boolean 	blinking;

	/**
	 * One row per field holding x, y, width, height, maximum characters and an entry-mode flag,
	 * which setFieldBounds sets to 1.
	 */
	private int[][] 	fieldBounds;
	private boolean[] 	fieldVisible;
	private String [] 	fieldValues;
	/**
	 * Zero-based index of the focused field.
	 */
	private int 		index;
	
	/**
	 * Characters per digit key, indexed by key code minus KEY_NUM0; read only by the entry path
	 * taken when a field's mode flag is not 1.
	 */
	private char[][]	keyChars;
	/**
	 * lastKey, lastKeyTime and cycleIndex remember the previous press for that path, where the
	 * same key repeated within one second replaces the last character instead of appending.
	 */
	private long 		lastKeyTime;
	private char 		lastKey ;
	private int 		cycleIndex;
	private String 		currentText;		// fieldValues[index]
		
	public InputForm()
	{
		this.index	= 0;
		this.lastKey 	= ' ';
		this.currentText = "";
		
		this.needsLayout = true;
		this.blinking 	 = false;
		this.cursorVisible = false;
		
		this.selStart 	= 0;
		this.selLength	= 0;
		
		this.keyChars	= new char[][]{  {'0'}, {'1'}, {'2'}, {'3'}, {'4'}, {'5'}, {'6'}, {'7'}, {'8'}, {'9'} };
		
		// Config.mainApp must already be set up, as the digit font is read from it here.
		this.font 		= Config.mainApp.numFont; 
		this.timer 		= new Timer();
	}
	
	public final void setCanvas( final Canvas canvas )
	{
		this.canvas 	= canvas;
	}
	
	/**
	 * Replaces all field arrays with fresh ones of the given size, every value empty and every
	 * field visible; a zero or negative count changes nothing and returns false. The focused index
	 * is not reset, so it must stay below the new count.
	 */
	public final boolean setFieldCount( final int fieldCount )
	{	
		if(fieldCount > 0)
		{
			this.fieldBounds 		= null;
			this.fieldVisible 		= null;
			this.fieldValues 		= null;
			
			this.fieldValues 		= new String[ fieldCount ];
			for(int i=0; i<fieldCount; i++)
				this.fieldValues[ i ] = "";
			
			this.fieldBounds 	= new int[fieldCount][6];
			this.fieldVisible 	= new boolean[fieldCount];
			for(int i=0; i<fieldCount; i++)
				this.fieldVisible[i] = true;
			
			return true;
		}
		
		return false;
	}

	public final void setFieldBounds( int fieldIndex, final int fieldX, final int fieldY, final int fieldWidth, final int fieldHeight, final int maxChars, final int mode )
	{		
		// fieldIndex is 1-based here: passing 1 fills row 0.
		fieldIndex--;
		
		this.fieldBounds[ fieldIndex ][0] = fieldX;
		this.fieldBounds[ fieldIndex ][1] = fieldY;
		this.fieldBounds[ fieldIndex ][2] = fieldWidth;
		this.fieldBounds[ fieldIndex ][3] = fieldHeight;
		this.fieldBounds[ fieldIndex ][4] = maxChars;
		this.fieldBounds[ fieldIndex ][5] = 1;
		
		// Refreshing the cursor span when the focused field is placed uses the current padding,
		// which stays 0 until the first paint computes it.
		if(fieldIndex == this.index)
		{
			this.cursorTop 		= this.fieldBounds[ this.index ][1] + this.padding;
			this.cursorBottom 	= this.fieldBounds[ this.index ][1] + this.fieldBounds[ this.index ][3] - this.padding;
		}
	}

	final void paint( final Graphics g ) 
	{
		int _selStart, _seLength , textLen , fieldHeight ;
		
		_selStart = _seLength = 0;
		// Layout runs once, from the focused field's height, and its padding is reused for every
		// field. Example: height 21 and font height 14 give (21-14)/2 = 3, plus 1 because 21 is
		// odd, so padding 4 and a cursor from y+4 to y+17.
		if(this.needsLayout)
		{
			fieldHeight 		= this.font.getHeight();
			this.padding 		= (this.fieldBounds[ this.index ][3] - fieldHeight)/2;
			if( (this.fieldBounds[ this.index ][3] %2) == 1)
				this.padding++;
			
			this.maxTextWidth 	= this.fieldBounds[ this.index ][2] - (this.padding << 1);
			this.cursorTop 		= this.fieldBounds[ this.index ][1] + this.padding;
			this.cursorBottom 	= this.fieldBounds[ this.index ][1] + this.fieldBounds[ this.index ][3] - this.padding;
			this.needsLayout 	= false;
		}
		
		for(int i=0; i<this.fieldBounds.length; i++)
		{
			if(this.fieldVisible[ i ] == true)
			{
				g.setStrokeStyle(Graphics.SOLID);
				
				// backgroud
				g.setColor(T9InputField.backColor);
				g.fillRect(this.fieldBounds[ i ][0],this.fieldBounds[ i ][1],this.fieldBounds[ i ][2],this.fieldBounds[ i ][3]);
				
				g.setColor(T9InputField.borderColor);
				g.drawRect(this.fieldBounds[ i ][0],this.fieldBounds[ i ][1],this.fieldBounds[ i ][2],this.fieldBounds[ i ][3]);
				_selStart = _seLength = 0;
				textLen = this.fieldValues[ i ].length();
				// Text width is limited per field by that field's own width.
				this.maxTextWidth = this.fieldBounds[ i ][2] - (this.padding << 1);
	            
				// text
				if(this.font.measureWidth(this.fieldValues[ i ]) > this.maxTextWidth)
				{
	            	 // longest tail of the text that still fits
	            	 int k;
	            	 for( k = 1; k <= textLen; k++)
					 {
	            		 String temp = this.fieldValues[ i ].substring( textLen - k  );
	            		 int width = this.font.measureWidth(temp);
	            		 if(width > this.maxTextWidth)
	            			 break;
					 }
	            	 // k now counts the longest tail that fits. Example: "123456" where only four
	            	 // digits fit breaks at k=5, so k=4 and the slice starts at 2, drawing "3456";
	            	 // if not even one character fits, k is 0 and nothing is drawn.
	            	 k--;
	            	 
	            	 _selStart = textLen - k ;
	            	 _seLength = k ;
				}
				else {
					_selStart = 0;
					_seLength = textLen ;
				}
				
				g.setColor(T9InputField.textColor);
				this.font.drawText( g , this.fieldValues[ i ].substring(_selStart,_selStart +_seLength) , this.fieldBounds[ i ][0] + this.padding , this.fieldBounds[ i ][1] + this.padding , (byte)1 , (byte)0);
            	
				// Only the focused field's slice is kept, because the cursor below is placed after
				// it.
				if( i == this.index)
				{
					this.selStart 	= _selStart;
					this.selLength 	= _seLength;
				}
			}
		}// end for
		
		if(this.blinking)
		{
			
			// The cursor x is the field's left edge plus padding plus the width of at most
			// selLength characters of currentText from selStart, so it sits just after the visible
			// text.
			int charCount 		= this.currentText.length() < this.selLength
						  ? this.currentText.length()
						  : this.selLength;
			String temp			= this.currentText.substring(this.selStart, this.selStart + charCount);
			int width			= this.font.measureWidth(temp);
			int startX 			= this.fieldBounds[ this.index ][0] + width + this.padding;
			
			// cursor
			if( this.cursorVisible )
			{
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(T9InputField.textColor);
				g.drawLine(startX, this.cursorTop, startX , this.cursorBottom);
			}
		}
	}

	/**
	 * Digit key codes equal the character codes of '0' to '9', which is why casting the key gives
	 * the digit character.
	 */
	public final void handleKey(final int key ) 
	{
		switch (key)
		{
			case Canvas.KEY_STAR:
			case -8:
				// Deleting from an empty field leaves it empty.
				int offset  = this.currentText.length();
			
				if( offset > 0 )
					this.currentText = this.currentText.substring(0, offset -1);
				
				this.fieldValues[ this.index ] = this.currentText;
				break;
				
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
					{
					char character;
					// Mode 1 appends the digit unless the field already holds its maximum
					// characters, so extra presses are ignored.
					if( this.fieldBounds[ this.index ][5] == 1 )			// plain digit entry
					{
						character = (char)key;
						
						if( this.currentText.length() < ( this.fieldBounds[ this.index ][4] ) )
							this.currentText += "" + character;
					}
					else
					{
				        character = this.keyChars[key - Canvas.KEY_NUM0][0];
				        
				        // Same key within 1000 ms swaps the last character for the next one in the
				        // key's list and advances cycleIndex, wrapping to 0; after a longer pause
				        // a full field first drops its last character so the new one replaces it.
				        if( character == this.lastKey)
				        {
						    long delayTime =  System.currentTimeMillis()- this.lastKeyTime;
							
							if( delayTime < 1000)
							{
							    character = this.keyChars[key - Canvas.KEY_NUM0][this.cycleIndex];
								this.currentText = this.currentText.substring(0, this.currentText.length() - 1);
								this.cycleIndex = (this.cycleIndex < (this.keyChars[key - Canvas.KEY_NUM0].length - 1))? this.cycleIndex + 1 : 0;
							}
							else
							{
								if( this.currentText.length() == (this.fieldBounds[ this.index ][4]))
									this.currentText = this.currentText.substring(0, this.currentText.length() - 1);
								
								this.cycleIndex = (this.keyChars[key - Canvas.KEY_NUM0].length>1)? 1 : 0;
							}
							this.lastKeyTime = System.currentTimeMillis();
						}
						else{
							// A different key on a full field stores the text unchanged and
							// returns without appending.
							if( this.currentText.length() == (this.fieldBounds[ this.index ][4]) )
							{
								this.fieldValues[ this.index ] = this.currentText;
								return;
							}
						   
							this.lastKey = character;
							this.lastKeyTime = System.currentTimeMillis();
							this.cycleIndex = (this.keyChars[key - Canvas.KEY_NUM0].length>1)? 1 : 0;
						}
						
						if( this.currentText.length() < (this.fieldBounds[ this.index ][4]))
							this.currentText += "" + character;
					}
					// Copying currentText back on every digit press keeps fieldValues and
					// currentText in step.
					this.fieldValues[ this.index ] = this.currentText;
					}
					break;
					
			// Moves focus to the previous field, wrapping from the first to the last, loads its
			// text into currentText and recomputes the cursor span with the shared padding.
			case -1:
			case -3: 
				{
				int lastIndex = this.fieldBounds.length -1;
					this.index = (this.index >0)? this.index - 1 : lastIndex;
					this.currentText = this.fieldValues[ this.index ];
					this.cursorTop = this.fieldBounds[ this.index ][1] + this.padding;
					this.cursorBottom = this.fieldBounds[ this.index ][1] + this.fieldBounds[ this.index ][3] - this.padding;
				}
				break;
				
			// Moves focus to the next field, wrapping from the last to the first.
			case -2:
			case -4:
				{
				int lastIndex = this.fieldBounds.length -1;
					this.index = (this.index < lastIndex)? this.index + 1 : 0;
					this.currentText = this.fieldValues[ this.index ];
					this.cursorTop = this.fieldBounds[ this.index ][1] + this.padding;
					this.cursorBottom = this.fieldBounds[ this.index ][1] + this.fieldBounds[ this.index ][3] - this.padding;
				}
				break;
				
			// Clearing lastKey makes the next digit press start a fresh multi-tap cycle.
			default:
				this.lastKey = ' ';
				break;
		}
	}
	
	/**
	 * fieldIndex is zero-based here, unlike setFieldBounds.
	 */
	public final String getValue( final int fieldIndex ) {
		
		return this.fieldValues[ fieldIndex ];
	}
	
	public final int getFieldX( final int fieldIndex ) {
		
		int x = 0;
		if(this.fieldBounds != null)
		{
			x = 1 < this.fieldBounds.length
			  ? this.fieldBounds[ 1 ][0]
		      : 0;
		}
		
		return x;
	}
	
	public final int getFieldY( final int fieldIndex ) {
		int y = 0;
		if(this.fieldBounds != null)
		{
			y = 1 < this.fieldBounds.length
	  		  ? this.fieldBounds[ 1 ][1]
	  		  : 0;
		}
		return y;
	}
	
	public final int getFontHeight() {
		return this.font.getHeight();
	}
	
	public final int getCurrentIndex() {
		return this.index;
	}
	
	/**
	 * Switches focus with a zero-based index, reloading currentText and the cursor span as the
	 * navigation keys do.
	 */
	public final void setCurrentIndex( final int currentIndex )
	{	
		this.index	= currentIndex ;
		
		this.currentText = this.fieldValues[ this.index ];
		this.cursorTop = this.fieldBounds[ this.index ][1] + this.padding;
		this.cursorBottom = this.fieldBounds[ this.index ][1] + this.fieldBounds[ this.index ][3] - this.padding;

	}	
	
	/**
	 * Only the first call schedules a task, first run after one second and then every second;
	 * while a task exists, later calls just set blinking so no second task is added.
	 */
	public final void startBlink()
	{
		this.blinking	= true;
		if(this.blinkTask == null)
		{
			this.blinkTask	= new BlinkTask2(this, (byte) 0);
			this.timer.schedule(this.blinkTask, 1000, 1000);
		}
	}
	
	/**
	 * A cancelled TimerTask cannot be scheduled again, so the reference is dropped and startBlink
	 * creates a new one; the Timer itself stays for reuse.
	 */
	public final void stopBlink()
	{
		this.blinking = false;
		if( this.blinkTask != null)
			this.blinkTask.cancel();
		
		this.blinkTask = null;
	}	
	
	public final int getFontWidth() {
		 
		return this.font.getWidth();
	}
	
	/**
	 * Zero-based; changing the focused field also updates currentText so the next key edits the
	 * new value.
	 */
	public final void setValue( String value , final int fieldIndex)
	{
		this.fieldValues[ fieldIndex ] = value;
		
		if(fieldIndex == this.index)
			this.currentText = value;
	}

	/**
	 * These static accessors let BlinkTask2 read and flip the private cursor flag and reach the
	 * canvas to repaint; setCursorVisible returns the value it stored.
	 */
	static boolean setCursorVisible( final InputForm _inputForm , final boolean _blinking )
	{
		_inputForm.cursorVisible = _blinking;
		return _blinking;
	}
	
	static boolean isCursorVisible( final InputForm _inputForm)
	{
		return _inputForm.cursorVisible;
	}
	
	static Canvas getCanvas( final InputForm _inputForm)
	{
		return _inputForm.canvas;
	}
}
//*** END CLASS
