/*
 * A multi-tap character picker for a phone keypad. begin binds a target canvas, handleKey turns
 * digit key codes into an index within one row of a key table, and paint draws that row as a strip
 * of cells. In modes 0 and 2, repeated presses of one key cycle the index. The pick is committed
 * through dispatchSelect on another key, on '#', or when a one-second SelectionTimeoutTask fires;
 * mode 1 commits at once. The blink and timeout tasks run on the Timer thread and change the same
 * fields as the key handler.
 */
package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class OptionSelector
{

	public OptionSelector()
	{
		// Field initializers run first, so font is already set here; drawY centers the strip, e.g.
		// screen height 320 and cell height 20 give 150.
		cellHeight = (short)font.charHeights[ImageFont.fontSet];
		drawY = (short)((Config.screenHeight - cellHeight) / 2);
	}

	/**
	 * Only mode 2 chooses between keyTable0 and keyTable1 by styleMode; every other mode counts
	 * keyTableDefault, and any other styleMode gives 0.
	 */
	private byte optionCount(byte row)
	{
		short count = 0;
		if (mode == 2) {
			switch (styleMode) {
			case 0: // '\0'
				count = (short) keyTable0[row].length;
				break;

			case 1: // '\001'
				count = (short) keyTable1[row].length;
				break;

			default:
				count = 0;
				break;
			}
		} else {
			count = (short) keyTableDefault[row].length;
		}
		return (byte) count;
	}

	/**
	 * Commits the current pick by passing lastKey to the target type chosen in begin; types other
	 * than 21 and 4 do nothing.
	 */
	void dispatchSelect() {
		switch (targetType) {
		case 21: // '\025'
			((DayCanvas) target).dispatchKey(lastKey, false);
			break;

		case 4: // '\004'
			((BrowseCanvas) target).handleTextKey(lastKey, false);
			break;

		default:
			break;

		case 3: // '\003'
			break;
		}
	}

	void repaintTarget() {
		switch (targetType) {
		case 21: // '\025'
			((DayCanvas) target).repaint();
			break;

		default:
			break;

		case 3: // '\003'
			break;

		case 4: // '\004'
			((BrowseCanvas) target).repaint();
			break;
		}
	}

	public final void stopBlink()
	{
		if (blinkTask != null)
		{
			blinkTask.cancel();
			blinkTask = null;
		}
	}

	/**
	 * Cancelling first keeps at most one blink task scheduled; it runs after one second, then
	 * every second.
	 */
	public final void startBlink()
	{
		stopBlink();
		if (blinkTask == null)
		{
			blinkTask = new BlinkTask( this);
			timer.schedule(blinkTask, 1000L, 1000L);
		}
	}

	public final void stopTimeout()
	{
		if (timeoutTask != null)
		{
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}

	public final void handleKey(int i) {
		switch (i) {
		default:
			// Key codes 48 to 57 give digits 0 to 9, e.g. 53 gives 5; any other code falls outside
			// and is ignored.
			byte digit = (byte) (i - 48);
			if (digit >= 0 && digit <= 9) {
				stopBlink();
				Config.mainApp.selectOption.onHide();
				if (mode == 2 || mode == 0) {
					if (pressed) {
						if (lastKey == i) {
							// Pressing the same key again steps to the next entry of that row and
							// wraps, e.g. with 5 entries index 4 returns to 0.
							byte count = optionCount(digit);
							if (index < count - 1) {
								index++;
							} else {
								index = 0;
							}
						} else {
							// A different key commits the pending pick first, because
							// dispatchSelect reads lastKey and index before they are replaced.
							dispatchSelect();
							index = 0;
							lastKey = i;
						}
					} else {
						index = 0;
						lastKey = i;
					}
					// Restarting the timeout on every press commits one second after the last
					// press, not the first.
					stopTimeout();
					if (timeoutTask == null) {
						timeoutTask = new SelectionTimeoutTask( this);
						timer.schedule(timeoutTask, 1000L);
					}
					pressed = true;
				} else if (mode == 1) {
					// Mode 1 jumps to a fixed entry: digit 0 takes entry 1, and in styleMode 0
					// digit 1 takes entry 7. Other digits take the last entry of the row, e.g.
					// keyTable0 row 4 gives index 4.
					switch (styleMode) {
					case 0: // '\0'
						if (digit == 0) {
							index = 1;
							break;
						}
						if (digit == 1) {
							index = 7;
						} else {
							index = keyTable0[digit].length - 1;
						}
						break;

					case 1: // '\001'
						if (digit == 0) {
							index = 1;
						} else {
							index = keyTable1[digit].length - 1;
						}
						break;
					}
					lastKey = i;
					dispatchSelect();
					index = 0;
					lastKey = 0x7fffffff;
				}
				repaintTarget();
			}
			return;

		case 35: // '#'
			if (pressed) {
				dispatchSelect();
				pressed = false;
			}
			switch (mode) {
			case 0: // '\0'
				mode = 1;
				break;

			case 1: // '\001'
				mode = 2;
				break;

			case 2: // '\002'
				mode = 0;
				break;
			}
			index = 0;
			lastKey = Integer.MAX_VALUE;
			break;
		}
	}

	public final void paint(Graphics graphics)
	{
		byte row = (byte)(lastKey - 48);
		byte count = optionCount(row);
		byte sample[] = { 70 };
		// Cell width is one sample glyph's measured width plus 5; visibleCount is how many such
		// cells fit between the two side paddings.
		byte cellWidth = (byte)(Config.mainApp.charMapper.measureText(sample, 0, 1) + 5);
		short available = (short)(Config.screenWidth - (Config.listPadding << 1));
		byte visibleCount = (byte)(available / cellWidth);
		// Cells are drawn right to left, so without scrolling the selected column is count minus
		// index minus 1.
		byte selected = (byte)(count - (index + 1));
		byte offset = 0;
		if (count > visibleCount)
		{
			// When index passes the left edge, offset shifts the window. With count 10 and 4
			// visible, index 5 gives selected -2 and offset 3, so column 1 shows item 5. Index 9
			// overshoots to offset 7, which falls back to 6 with column 0.
			if ((selected = (byte)(visibleCount - (index + 1))) <= 0)
			{
				if ((offset = (byte)(Math.abs(selected) + 1)) + visibleCount > count)
				{
					offset--;
					selected = 0;
				} else
				{
					selected = 1;
				}
			}
		} else
		{
			visibleCount = count;
		}
		short startX = (short)((Config.screenWidth - (short)(cellWidth * visibleCount)) / 2);
		short glyph = 0;
		graphics.setStrokeStyle(0);
		for (int j = 0; j < visibleCount; j++)
		{
			int x = startX + j * cellWidth;
			int item = visibleCount - (j + 1) + offset;
			int background;
			if (j == selected)
			{
				graphics.setColor(highlightColor);
				background = highlightColor;
			} else
			{
				graphics.setColor(normalColor);
				background = normalColor;
			}
			graphics.fillRect(x, drawY, cellWidth, cellHeight);
			graphics.setColor(borderColor);
			graphics.drawRect(x, drawY, cellWidth, cellHeight);
			if (mode == 2) {
				switch (styleMode)
				{
				case 0: // '\0'
					glyph = (short)keyTable0[row][item];
					break;

				case 1: // '\001'
					glyph = (short)keyTable1[row][item];
					break;

				default:
					break;
				}
			} else
			{
				glyph = (short)keyTableDefault[row][item];
			}
			// Table entries are signed bytes; adding 256 gives the 0 to 255 glyph index.
			if (glyph < 0)
				glyph += 256;
			if (glyph == 224)
			{
				// new line symbol: bar, foot and arrow head
				graphics.clipRect(x, drawY, cellWidth, cellHeight);
				int w = cellWidth / 6;
				int h = cellHeight / 8;
				graphics.setColor(0);
				graphics.fillRect(x + 4 * w, drawY + h, w, 4 * h);
				graphics.fillRect(x + 3 * w, drawY + 5 * h, 2 * w, h);
				graphics.fillTriangle(x + w, drawY + 5 * h + h / 2, x + 3 * w, drawY + 4 * h + h / 2, x + 3 * w, drawY + h * 7 - h / 2);
			} else
			if (glyph == 223)
			{
				// space symbol
				graphics.clipRect(x, drawY, cellWidth, cellHeight);
				byte barWidth = (byte)(cellWidth - 8);
				int barX = x + (cellWidth - barWidth) / 2;
				int barY = drawY + (cellHeight - 8) / 2;
				graphics.setColor(0);
				graphics.fillRect(barX, barY, barWidth, 8);
				graphics.setColor(background);
				graphics.fillRect(barX + 4, barY, barWidth - 8, 4);
			} else
			{
				// The clip opens a glyph-wide window centered in the cell, and the whole font
				// strip is drawn shifted left by the glyph's offset. Glyphs 119 to 232 come from
				// latinImage, whose offsets start at glyph 119.
				int glyphWidth = font.getGlyphWidth(glyph);
				int padding = cellWidth - glyphWidth;
				int imageOffset;
				if (glyph < 233 && glyph >= 119)
					imageOffset = font.glyphOffsets[glyph] - font.glyphOffsets[119];
				else
					imageOffset = font.glyphOffsets[glyph];
				graphics.clipRect(x + padding / 2, drawY, glyphWidth, cellHeight);
				if (glyph < 233 && glyph >= 119)
					graphics.drawImage(font.latinImage, x + padding / 2 - imageOffset, drawY, 0);
				else
					graphics.drawImage(font.mainImage, x + padding / 2 - imageOffset, drawY, 0);
			}
			// clipRect only narrows the clip, so the clip is reset to the full screen before the
			// next cell.
			graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
		}

	}

	public final boolean isFinished()
	{
		return finished;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void setVisible(boolean flag)
	{
		visible = flag;
	}

	public final boolean isPressed()
	{
		return pressed;
	}

	public final int getMode()
	{
		return mode;
	}

	/**
	 * Reads the entry at index in the row for key code i: modes 1 and 2 read the styleMode table
	 * and mode 0 reads keyTableDefault. Other cases return a space.
	 */
	public final char getCharAt(int i)
	{
		char c = ' ';
		byte row = (byte)(i - 48);
		if (mode == 2 || mode == 1)
		{
			switch (styleMode)
			{
			case 0: // '\0'
				c = (char)keyTable0[row][index];
				break;

			case 1: // '\001'
				c = (char)keyTable1[row][index];
				break;
			}
		} else
		if (mode == 0)
			c = (char)keyTableDefault[row][index];
		return c;
	}

	public final void begin(Object obj, byte type, byte unused)
	{
		target = obj;
		targetType = type;
		visible = false;
		pressed = false;
		finished = false;
		mode = 2;
		lastKey = 0x7fffffff;
		index = 0;
	}

	public final void setMode(byte newMode)
	{
		mode = newMode;
	}

	private byte mode;
	private Object target;
	private byte targetType;
	int lastKey;
	int index;
	boolean visible;
	boolean pressed;
	boolean finished;
	BlinkTask blinkTask;
	SelectionTimeoutTask timeoutTask;
	private short drawY;
	private Timer timer = new Timer();
	public static int highlightColor = 8955468;
	public static int normalColor = 14277241;
	public static int borderColor = 9284179;
	private short cellHeight;
	byte keyTable0[][] = { {
		-33, -75, -32
	}, {
		-37, -48, -50, -41, -58, -57, -52, -74, -64, -59,
		-65, -43, -54, -51, -47, -63, -62, -61, -60, -56,
		-55, -46, -45, -44, -42
	}, {
		35, 38, 4, 42, -29, -73
	}, {
		0, -27, -25, 34, -31, 116, 115, -72
	}, {
		65, 67, 70, 74, -71
	}, {
		10, 59, 12, 61, 63, -70
	}, {
		7, 48, 52, 56, -69
	}, {
		23, 26, 28, 30, -68
	}, {
		93, 96, 100, 104, 108, 20, -67
	}, {
		78, 82, 85, 89, -66
	}
};
	private byte keyTable1[][] = { {
		-33, -75, -32
	}, {
		-51, -54, -52, -43, -65, -59, -41, -48, -47, -50,
		-58, -57, -37, -74
	}, {
		7, 48, 52, 56, -73
	}, {
		0, -27, -25, 34, 35, 38, 4, 42, -72
	}, {
		78, 82, 85, 89, -71
	}, {
		65, 67, 70, 74, -70
	}, {
		10, 59, 12, 61, 63, -69
	}, {
		26, 30, 116, 115, -31, -29, -68
	}, {
		20, 23, 28, -67
	}, {
		93, 96, 100, 104, 108, -66
	}
};
	private byte keyTableDefault[][] = { {
		-33, -85, -32
	}, {
			-51, -53, -42, -65, -84, -41, -59, -52, -37, -58,
			-57, -48, -47, -60, -50, -61, -56, -63, -55, -46,
			-45, -44, -64, -62, -36, -35, -43
	}, {
		-111, -110, -109, -83
			}, {
		-108, -107, -106, -82
	}, {
		-105, -104, -103, -81
	}, {
		-102, -101, -100, -80
	}, {
		-99, -98, -97, -79
	}, {
			-96, -95, -94, -93, -78
	}, {
		-92, -91, -90, -77
	}, {
			-89, -88, -87, -86, -76
	}
};
	private ImageFont font = Config.mainApp.titrFont;
	public static byte styleMode = 0;

}
