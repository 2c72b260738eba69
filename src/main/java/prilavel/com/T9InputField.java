/*
 * A numeric-keypad text field with one box: resetBoxes builds the box, setBounds places it,
 * handleKey edits its text and paint draws it with Config.mainApp.titrFont. A digit key either
 * appends the digit itself or, in multi-tap mode, cycles through the letters on that key. paint
 * shows the part of the text that fits, records which bytes are visible and, while editing, draws
 * a vertical cursor after them. startCursorBlink schedules a CursorBlinkTask2 that toggles
 * cursorVisible and repaints the canvas given to setCanvas, so setCanvas must come first;
 * stopCursorBlink ends the timer.
 */
package prilavel.com;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class T9InputField {
	public static int backColor = 0xffffff;
	public static int textColor = 0x0;
	public static int borderColor = 0x4498a;
	private Timer blinkTimer;
	private TimerTask blinkTask;
	/**
	 * Index of the first visible byte in the focused box and the count of visible bytes; paint
	 * sets both and uses them to place the cursor.
	 */
	private int selectionStart;
	private int selectionLength;
	private int textWidth;
	private int padding;
	private int topY;
	private int bottomY;
	private boolean cursorVisible;
	/**
	 * Each row holds x, y, width, height, maximum text length and input mode; mode 1 appends
	 * digits as typed, and any other mode uses multi-tap.
	 */
	private int[][] boxes;
	private boolean[] boxEnabled;
	private String[] texts;
	private int currentIndex;
	private long lastKeyTime;
	private String currentText;
	/**
	 * First character of the last multi-tap key pressed, or ' ' after any other key, so the next
	 * press starts a new character.
	 */
	private char lastKey;
	/**
	 * Index into the key's characters that the next quick repeat press will produce.
	 */
	private int cycleIndex;
	private boolean editing;
	private Canvas canvas;
	private char[][] keyChars;
	/**
	 * True until the first paint computes padding, text width and the cursor's vertical span.
	 */
	private boolean needsLayout;

	public T9InputField() {
		this.needsLayout = true;
		this.selectionStart = 0;
		this.selectionLength = 0;
		this.cursorVisible = false;
		this.currentIndex = 0;
		this.currentText = "";
		this.lastKey = ' ';
		this.editing = false;
		// Row k lists the characters for digit key k in cycle order, with the digit last; key 0
		// has only '0'.
		this.keyChars = new char[][] { { '0' }, { '.', '_', '1', '@' },
				{ 'a', 'b', 'c', '2' }, { 'd', 'e', 'f', '3' },
				{ 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' },
				{ 'm', 'n', 'o', '6' }, { 'p', 'q', 'r', 's', '7' },
				{ 't', 'u', 'v', '8' }, { 'w', 'x', 'y', 'z', '9' } };
	}

	public final void setCanvas(final Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Ignores n and always builds one enabled box with empty text; this must run before setBounds,
	 * paint or handleKey use the arrays.
	 */
	public final boolean resetBoxes(final int n) {
		this.currentText = "";
		this.boxes = null;
		this.boxEnabled = null;
		this.texts = null;
		this.texts = new String[1];
		for (int i = 0; i <= 0; ++i) {
			this.texts[0] = "";
		}
		this.boxes = new int[1][6];
		this.boxEnabled = new boolean[1];
		for (int j = 0; j <= 0; ++j) {
			this.boxEnabled[0] = true;
		}
		return true;
	}

	/**
	 * Writes box 0 whatever n is, ignores n2 and n3, and fixes the maximum length at 25 and the
	 * mode at 1.
	 */
	public final void setBounds(final int n, final int x, final int y,
			final int width, final int height, final int n2, final int n3) {
		this.boxes[0][0] = x;
		this.boxes[0][1] = y;
		this.boxes[0][2] = width;
		this.boxes[0][3] = height;
		this.boxes[0][4] = 25;
		this.boxes[0][5] = 1;
		// Uses the padding from the last layout, which is 0 before the first paint; paint
		// recomputes it while needsLayout is true.
		if (this.currentIndex == 0) {
			this.topY = this.boxes[this.currentIndex][1] + this.padding;
			this.bottomY = this.boxes[this.currentIndex][1]
					+ this.boxes[this.currentIndex][3] - this.padding;
		}
	}

	public final void paint(Graphics g) {
		if (this.needsLayout) {
			final int lineHeight = Config.mainApp.titrFont.lineHeight;
			// Centres the text vertically: height 25 and lineHeight 14 give 11 / 2 = 5, plus 1 for
			// the odd height, so padding is 6, textWidth is width - 12 and the cursor spans y + 6
			// to y + 19.
			this.padding = (this.boxes[this.currentIndex][3] - lineHeight) / 2;
			if (this.boxes[this.currentIndex][3] % 2 == 1) {
				++this.padding;
			}

			this.textWidth = this.boxes[this.currentIndex][2]
					- (this.padding << 1);
			this.topY = this.boxes[this.currentIndex][1] + this.padding;
			this.bottomY = this.boxes[this.currentIndex][1]
					+ this.boxes[this.currentIndex][3] - this.padding;
			this.needsLayout = false;
		}
		for (int i = 0; i < this.boxes.length; ++i) {
			if (this.boxEnabled[i]) {
				int n = 0;
				int n2 = 0;
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(T9InputField.backColor);
				g.fillRect(this.boxes[i][0], this.boxes[i][1],
						this.boxes[i][2], this.boxes[i][3]);
				g.setColor(T9InputField.borderColor);
				g.drawRect(this.boxes[i][0], this.boxes[i][1],
						this.boxes[i][2], this.boxes[i][3]);
				n = this.texts[i].length();
				this.textWidth = this.boxes[i][2] - (this.padding << 1);
				final byte[] bytes = toReversedBytes(this.texts[i]);
				// when the text is wider than the box, find the first byte that still fits
				if (Config.mainApp.charMapper.measureText(bytes, 0, bytes.length) > this.textWidth) {
					// Scanning from the end, the first j whose suffix from j - 1 is too wide gives
					// n2 = j, the longest suffix that fits; because the bytes are the reversed
					// text, that suffix holds the start of the original text.
					for (int j = bytes.length; j > 0; --j) {
						final short measureWidth = Config.mainApp.charMapper
								.measureText(bytes, j - 1, bytes.length);
						if (measureWidth > this.textWidth) {
							Config.mainApp.charMapper.measureText(bytes, j,
									bytes.length);
							n2 = j;
							break;
						}
					}
				}
				final int n4 = n;
				g.setColor(T9InputField.textColor);
				// Copies the kept slice back in reverse to restore reading order: "abc" gives the
				// bytes of "cba", and with n2 = 1 the slice "ba" becomes "ab".
				final byte[] array = new byte[n4 - n2];
				for (int k = n - 1; k >= n2; --k) {
					array[n - 1 - k] = bytes[k];
				}
				Config.mainApp.titrFont.setGraphics(g);
				// Draws the slice as one line; layoutText splits and measures it before drawText.
				Config.mainApp.titrFont.setMaxLines(1);
				Config.mainApp.titrFont
						.setLineHeight(Config.mainApp.titrFont.lineHeight);
				Config.mainApp.titrFont.setFontStyle(Config.screenWidth);
				Config.mainApp.titrFont.setText(array);
				Config.mainApp.titrFont.layoutText();
				int n5;
				if (Config.layoutMode == 0) {
					n5 = 6;
				} else {
					n5 = 0;
				}
				// The x origin is the box's left edge minus screenWidth plus the slice width, and
				// in layoutMode 0 the text is raised by 6 pixels.
				ImageFont.setFontMetric(
						-(Config.screenWidth - this.boxes[i][0])
								+ Config.mainApp.charMapper.measureText(bytes, n2,
										n), this.boxes[i][1] - n5);
				Config.mainApp.titrFont.drawText();
				if (i == this.currentIndex) {
					// Stored only for the focused box, so the cursor code below measures the
					// visible part of currentText.
					this.selectionStart = n2;
					this.selectionLength = n - n2;
				}
			}
		}
		if (this.editing) {
			int n6;
			// The cursor x is the box x plus padding plus the width of at most selectionLength
			// bytes of reversedBytes, starting at selectionStart.
			if (this.currentText.length() < this.selectionLength) {
				n6 = this.currentText.length();
			} else {
				n6 = this.selectionLength;
			}
			final byte[] reversedBytes = toReversedBytes(this.currentText);
			final int n7 = this.boxes[this.currentIndex][0]
					+ Config.mainApp.charMapper.measureText(reversedBytes,
							this.selectionStart, this.selectionStart + n6)
					+ this.padding;
			if (this.cursorVisible) {
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(T9InputField.textColor);
				g.drawLine(n7, this.topY, n7, this.bottomY);
			}
		}
	}

	/**
	 * Edits currentText for the focused box and copies it into texts on every editing path;
	 * navigation only changes focus, and any other key just clears lastKey.
	 */
	public final void handleKey(final int i) {
		switch (i) {
		// Removes the last character; on empty text nothing is removed and the empty text is
		// stored.
		case -8:
		case 42: {
			final int length = this.currentText.length();
			if (length > 0) {
				this.currentText = this.currentText.substring(0, length - 1);
			}
			this.texts[this.currentIndex] = this.currentText;
			return;
		}
		case -1:
		case -3: {
			// Moves focus to the previous box, wrapping from 0 to the last one; with a single box,
			// focus stays on 0.
			int currentIndex = this.boxes.length - 1;
			if (this.currentIndex > 0) {
				--this.currentIndex;
			} else {
				this.currentIndex = currentIndex;
			}
			this.currentText = this.texts[this.currentIndex];
			this.topY = this.boxes[this.currentIndex][1] + this.padding;
			this.bottomY = this.boxes[this.currentIndex][1]
					+ this.boxes[this.currentIndex][3] - this.padding;
			return;
		}
		case -2:
		case -4: {
			// Moves focus to the next box, wrapping from the last back to 0.
			int currentIndex2 = this.boxes.length - 1;
			if (this.currentIndex < currentIndex2) {
				++this.currentIndex;
			} else {
				this.currentIndex = 0;
			}
			this.currentText = this.texts[this.currentIndex];
			this.topY = this.boxes[this.currentIndex][1] + this.padding;
			this.bottomY = this.boxes[this.currentIndex][1]
					+ this.boxes[this.currentIndex][3] - this.padding;
			return;
		}
		default: {
			if (i >= 48 && i <= 57) {
				char c = ' ';
				// In mode 1 the key code itself becomes the character, since codes 48 to 57 are
				// the characters '0' to '9'.
				if (this.boxes[this.currentIndex][5] == 1) {
					c = (char) i;
					if (this.currentText.length() < this.boxes[this.currentIndex][4]) {
						this.currentText = this.currentText + c;
					}
				} else {
					// multi-tap: pressing the same key within a second cycles through its characters
					if ((c = this.keyChars[i - 48][0]) == this.lastKey) {
						final long n = System.currentTimeMillis()
								- this.lastKeyTime;
						if (n < 1000L) {
							// With key 2, the first press appends 'a' and sets cycleIndex to 1;
							// presses within a second replace it with 'b', then 'c', then '2', and
							// cycleIndex wraps to 0 so the next press gives 'a' again.
							c = this.keyChars[i - 48][this.cycleIndex];
							this.currentText = this.currentText.substring(0,
									this.currentText.length() - 1);
							if (this.cycleIndex < this.keyChars[i - 48].length - 1) {
								++this.cycleIndex;
							} else {
								this.cycleIndex = 0;
							}
						} else {
							// A slow repeat of the same key starts a new character; when the text
							// is full, the last character is dropped so the new one replaces it.
							if (this.currentText.length() == this.boxes[this.currentIndex][4]) {
								this.currentText = this.currentText.substring(0,
										this.currentText.length() - 1);
							}
							if (this.keyChars[i - 48].length == 1) {
								this.cycleIndex = 0;
							} else {
								this.cycleIndex = 1;
							}
						}
						this.lastKeyTime = System.currentTimeMillis();
					} else {
						// A different key on full text stores the text unchanged and returns
						// without updating lastKey.
						if (this.currentText.length() == this.boxes[this.currentIndex][4]) {
							this.texts[this.currentIndex] = this.currentText;
							return;
						}
						this.lastKey = c;
						this.lastKeyTime = System.currentTimeMillis();
						if (this.keyChars[i - 48].length == 1) {
							this.cycleIndex = 0;
						} else {
							this.cycleIndex = 1;
						}
					}
					// The length check still passes after a cycle step, because that step has just
					// removed one character.
					if (this.currentText.length() < this.boxes[this.currentIndex][4]) {
						this.currentText = this.currentText + c;
					}
				}
				this.texts[this.currentIndex] = this.currentText;
				return;
			}
			// Any non-digit key ends the multi-tap sequence.
			this.lastKey = ' ';
			break;
		}
		}
	}

	public final String getText(final int i) {
		return this.texts[i];
	}

	public static int getFontHeight() {
		return Config.mainApp.titrFont.lineHeight;
	}

	public final int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * A Timer and its task are made only when no task exists. The cursor then toggles every second
	 * after a one-second delay.
	 */
	public final void startCursorBlink() {
		// editing makes paint draw the cursor; calling this again while a task exists leaves the
		// running timer in place.
		this.editing = true;
		if (this.blinkTask == null) {
			this.blinkTimer = new Timer();
			this.blinkTask = new CursorBlinkTask2(this);
			this.blinkTimer.schedule(this.blinkTask, 1000L, 1000L);
		}
	}

	public final void stopCursorBlink() {
		this.editing = false;
		if (this.blinkTask != null) {
			this.blinkTask.cancel();
			this.blinkTimer.cancel();
		}
		// Clearing blinkTask lets the next startCursorBlink create a new Timer, since a cancelled
		// java.util.Timer cannot schedule again.
		this.blinkTask = null;
	}

	public static int getSpaceWidth() {
		final byte[] array = { -71 };
		return Config.mainApp.charMapper.measureText(array, 0, array.length);
	}

	// reverses the string and converts it to font bytes
	private static byte[] toReversedBytes(String s) {
		String s2 = "";
		// Empty input returns an empty array without calling CharMapper.toBytes.
		if (s.length() == 0) {
			return new byte[0];
		}
		// Builds the string back to front, so "ab" becomes "ba".
		for (int i = s.length() - 1; i >= 0; --i) {
			s2 += s.charAt(i);
		}
		return CharMapper.toBytes(s2);
	}

	/**
	 * The argument is ignored; box 0's x is returned, or 0 before resetBoxes has run.
	 */
	public final int getX(final int n) {
		if (this.boxes != null) {
			int x = 0;
			if (0 < this.boxes.length) {
				x = this.boxes[0][0];
			}
			return x;
		}
		return 0;
	}

	/**
	 * Like getX, this ignores its argument and reads box 0's y.
	 */
	public final int getY(final int n) {
		if (this.boxes != null) {
			int y = 0;
			if (0 < this.boxes.length) {
				y = this.boxes[0][1];
			}
			return y;
		}
		return 0;
	}

	/**
	 * Like getX, this ignores its argument and reads box 0's width.
	 */
	public final int getWidth(final int n) {
		if (this.boxes != null) {
			int n2 = 0;
			if (0 < this.boxes.length) {
				n2 = this.boxes[0][2];
			}
			return n2;
		}
		return 0;
	}

	/**
	 * Like getX, this ignores its argument and reads box 0's height.
	 */
	public final int getHeight(final int n) {
		if (this.boxes != null) {
			int n2 = 0;
			if (0 < this.boxes.length) {
				n2 = this.boxes[0][3];
			}
			return n2;
		}
		return 0;
	}

	/**
	 * These static accessors let CursorBlinkTask2 read and flip the private cursor flag and reach
	 * the canvas.
	 */
	static boolean setCursorVisible(final T9InputField field,
			final boolean visible) {
		field.cursorVisible = visible;
		return visible;
	}

	static boolean isCursorVisible(final T9InputField field) {
		return field.cursorVisible;
	}

	static Canvas getCanvas(final T9InputField field) {
		return field.canvas;
	}
}
