package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * On-screen keypad for touch phones, one instance shared by the screens (BadeSaba.virtualKeypad).
 * Mode 1 is a digit pad whose keys give key codes; modes 2 (search) and 3 (notes) offer the letters
 * of OptionSelector's multi-tap tables and give glyph codes, read right to left. keyAt also gives
 * 300 outside the block, 314 delete, 311 / 313 cursor back / forward.
 */
public final class VirtualKeypad {

	public static int keyBackColor = 0xFFFFFF;
	public static int keyTextColor = 0x000000;
	public static int keyBorderColor = 0x808080;
	public static int keyPressedColor = 0xC0C0C0;

	/** Digit pad, three keys a row, left to right; the last row is one wide delete key. */
	private static final int[] DIGIT_KEYS = { 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 48, 35, 314,
			314, 314 };
	/** The last row of the letter pad: space, cursor back, cursor forward, delete. */
	private static final int[] LETTER_ROW = { 0xDF, 0xDF, 0xDF, 0xDF, 311, 311, 311, 313, 313, 313,
			314, 314, 314 };
	/**
	 * The letters of OptionSelector's style-0 table (keys 2 to 9 in order, without their digits)
	 * as unsigned glyph codes, thirteen keys a row from the right (39, three rows); then LETTER_ROW.
	 */
	private final int[] letterKeys = new int[52];

	/** Key codes in reading order, row by row; equal neighbours in a row form one wide key. */
	private int[] keys;
	private int columns;
	private boolean rightToLeft;
	private int keyWidth;
	private int keyHeight;
	private int x;
	private int y;
	private int selected = -1;
	private Canvas owner;
	private Image labelImage;
	private Image labelImageEn;
	private Image fontImage;
	private int labelColor;

	public VirtualKeypad() {
		byte[][] table = Config.mainApp.numKeypad.keyTable0;
		int n = 0;
		for (int row = 2; row <= 9; row++) {
			for (int j = 0; j < table[row].length - 1; j++) {
				this.letterKeys[n++] = table[row][j] & 0xFF;
			}
		}
		System.arraycopy(LETTER_ROW, 0, this.letterKeys, n, LETTER_ROW.length);
	}

	/**
	 * Lays out the keys of mode 1, 2 or 3 at the bottom right, above the footer; the flag is not
	 * used.
	 */
	public final void show(byte mode, Canvas owner, boolean unused) {
		this.owner = owner;
		this.selected = -1;
		this.rightToLeft = mode != 1;
		this.columns = mode == 1 ? 3 : 13;
		this.keys = mode == 1 ? DIGIT_KEYS : this.letterKeys;
		ImageFont font = Config.mainApp.titrFont;
		this.keyHeight = font.lineHeight + 8;
		this.keyWidth = Math.min(Config.screenWidth / this.columns, this.keyHeight * 3 / 2);
		this.x = Config.screenWidth - this.getWidth();
		this.y = Config.screenHeight - HeaderFooter.footerHeight - this.getHeight();
		// The labels use the title font's strips recoloured to keyTextColor.
		if (this.fontImage != font.mainImage || this.labelColor != keyTextColor) {
			this.fontImage = font.mainImage;
			this.labelColor = keyTextColor;
			this.labelImage = CharMapper.tintImage(font.mainImage, keyTextColor);
			this.labelImageEn = CharMapper.tintImage(font.latinImage, keyTextColor);
		}
	}

	public final void show(byte mode, int key, int unusedB, Canvas owner, boolean unused) {
		this.show(mode, owner, unused);
		this.select(key);
	}

	/** Highlights key k (its index in reading order). */
	public final void select(int k) {
		this.selected = k;
	}

	public final void paint(Graphics g) {
		int clipX = g.getClipX(), clipY = g.getClipY();
		int clipW = g.getClipWidth(), clipH = g.getClipHeight();
		for (int i = 0; i < this.keys.length;) {
			int span = 1;
			while ((i + span) % this.columns != 0 && this.keys[i + span] == this.keys[i]) {
				span++;
			}
			int column = i % this.columns;
			int kx = this.x + (this.rightToLeft ? this.columns - column - span : column) * this.keyWidth;
			int ky = this.y + i / this.columns * this.keyHeight;
			int kw = span * this.keyWidth;
			g.setColor(this.selected >= i && this.selected < i + span ? keyPressedColor : keyBackColor);
			g.fillRect(kx, ky, kw, this.keyHeight);
			g.setColor(keyBorderColor);
			g.drawRect(kx, ky, kw - 1, this.keyHeight - 1);
			this.drawLabel(g, this.keys[i], kx, ky, kw);
			g.setClip(clipX, clipY, clipW, clipH);
			i += span;
		}
	}

	private void drawLabel(Graphics g, int code, int kx, int ky, int kw) {
		int cx = kx + kw / 2;
		int cy = ky + this.keyHeight / 2;
		int s = this.keyHeight / 5;
		g.setColor(keyTextColor);
		if (!this.rightToLeft && code < 300) {
			// '*', '#', else a Persian digit
			code = code == 42 ? 0xC8 : code == 35 ? 0xC1 : 0xB5 + code - 48;
		}
		switch (code) {
		case 311: // cursor back: right arrow
			g.fillTriangle(cx + s, cy, cx - s, cy - s, cx - s, cy + s);
			return;
		case 313: // cursor forward: left arrow
			g.fillTriangle(cx - s, cy, cx + s, cy - s, cx + s, cy + s);
			return;
		case 0xDF: // space: an open bracket
			g.fillRect(cx - 2 * s, cy, 4 * s, 2);
			g.fillRect(cx - 2 * s, cy - s, 2, s);
			g.fillRect(cx + 2 * s - 2, cy - s, 2, s);
			return;
		case 314: // delete: 'C'
			code = 0x79;
			break;
		}
		ImageFont font = Config.mainApp.titrFont;
		boolean latin = code >= 0x77 && code < 0xE9;
		int width = font.getGlyphWidth(code);
		int height = font.lineHeight - 2;
		int gx = kx + (kw - width) / 2;
		int gy = ky + (this.keyHeight - height) / 2;
		int offset = font.glyphOffsets[code] - (latin ? font.glyphOffsets[0x77] : 0);
		g.clipRect(gx, gy, width, height);
		g.drawImage(latin ? this.labelImageEn : this.labelImage, gx - offset, gy, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The code of the key under (px, py), which is then highlighted, or 300 outside the keypad.
	 */
	public final int keyAt(int px, int py) {
		if (this.keys == null || px < this.x || py < this.y || px >= this.x + this.getWidth()
				|| py >= this.y + this.getHeight()) {
			return 300;
		}
		int column = (px - this.x) / this.keyWidth;
		int i = (py - this.y) / this.keyHeight * this.columns
				+ (this.rightToLeft ? this.columns - 1 - column : column);
		this.selected = i;
		this.owner.repaint();
		return this.keys[i];
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getWidth() {
		return this.columns * this.keyWidth;
	}

	public final int getHeight() {
		return this.keys.length / this.columns * this.keyHeight;
	}
}
