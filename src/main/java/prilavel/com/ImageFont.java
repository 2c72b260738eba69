/*
 * Renders byte-encoded text with bitmap glyph images taken from one of several font sets chosen at
 * run time. The constructor reads per-set metrics. selectSet then loads a set's glyph images and
 * its slice of the glyph offset table, stepping down to lower sets when the main image is missing.
 * To draw, a caller sets graphics, max lines, line height and style, passes bytes to setText,
 * calls layoutText to split and measure lines, places the origin with setFontMetric and calls
 * drawText. Measuring, wrapping and drawing are done by Config.mainApp.fontbase, which receives
 * this object's arrays and images.
 */
package prilavel.com;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
	/**
	 * Static, so every instance shares it; loadSet writes it and each resource path adds one to
	 * it.
	 */
	public static byte fontSet;
	private Image[] mainImages;
	protected Image mainImage;
	private Image[] latinImages;
	protected Image latinImage;
	private Image[] digitImages;
	private Image digitImage;
	/**
	 * Replaced by advanceWidths[set] + 2 in loadSet, or set directly through setLineHeight.
	 */
	protected int lineHeight;
	protected int lineCount;
	protected int[] advanceWidths;
	protected short[] glyphOffsets;
	private byte[] textBytes;
	/**
	 * Start offset of each line in textBytes, plus a last entry equal to the text length, so line
	 * i spans lineStarts[i] to lineStarts[i+1] - 1.
	 */
	private int[] lineStarts;
	private int fontStyle;
	private Graphics graphics;
	private int startPos;
	protected int maxLines;
	/**
	 * One pair per shown line, as returned by measureLine; null after clearLineBounds.
	 */
	private int[][] lineBounds;
	/**
	 * Passed to drawText; true once computeLines has built bounds, false after clearLineBounds.
	 */
	private boolean renderPending;
	private int[] charWidths;
	int[] charHeights;
	private byte setCount;

	public ImageFont() {
		this.mainImage = null;
		this.latinImage = null;
		this.digitImage = null;
		// These defaults assume two sets; loadMetrics overwrites them once the metrics resource is
		// read.
		this.lineHeight = 14;
		this.advanceWidths = new int[] { 32, 47 };
		this.fontStyle = 0;
		this.graphics = null;
		this.renderPending = true;
		this.charWidths = new int[] { 16, 21 };
		this.setCount = 2;
		this.mainImages = new Image[2];
		this.latinImages = new Image[2];
		this.digitImages = new Image[2];
		this.loadMetrics();
	}

	/**
	 * The first byte is the set count, and the remaining bytes hold three unsigned metrics per set
	 * in the order advance, width, height; for example, set 1 uses bytes 3, 4 and 5 of the
	 * remainder. An exception is printed and leaves whichever fields were already assigned.
	 */
	private void loadMetrics() {
		try {
			final InputStream resourceAsStream = this.getClass()
					.getResourceAsStream("/mth.fo/mth.tf/mth.set");
			final byte[] array = new byte[1];
			resourceAsStream.read(array);
			this.setCount = array[0];
			final byte[] array2 = new byte[resourceAsStream.available()];
			resourceAsStream.read(array2);
			resourceAsStream.close();
			this.advanceWidths = new int[this.setCount];
			this.charWidths = new int[this.setCount];
			this.charHeights = new int[this.setCount];
			// three metric bytes per font set
			for (int i = 0; i < this.setCount; ++i) {
				this.advanceWidths[i] = CharMapper
						.toUnsigned(array2[i * 3 + 0]);
				this.charWidths[i] = CharMapper.toUnsigned(array2[i * 3 + 1]);
				this.charHeights[i] = CharMapper.toUnsigned(array2[i * 3 + 2]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills image slot 0 with the set's primary images, then slot 1 through loadFallbackImages,
	 * then reads this set's glyph offsets.
	 */
	private void loadSet(final byte fontSet) {
		try {
			this.fontSet = fontSet;
			// An advance of 12, for example, gives a line height of 14.
			this.lineHeight = this.advanceWidths[fontSet] + 2;
			this.mainImage = (this.mainImages[0] = Config.mainApp.charMapper
					.loadImage("/mth.fo/mth.tf/mth_f.tf"
							+ (this.fontSet + 1)));
			this.latinImage = (this.latinImages[0] = Config.mainApp.charMapper
					.loadImage("/mth.fo/mth.tf/mth_en.tf"
							+ (this.fontSet + 1)));
			this.digitImage = (this.digitImages[0] = Config.mainApp.charMapper
					.loadImage("/mth.fo/mth.tf/mth_e.tf"
							+ (this.fontSet + 1)));
			this.loadFallbackImages();
			final InputStream resourceAsStream = this.getClass()
					.getResourceAsStream("/mth.fo/mth.tf/mth.info");
			final DataInputStream dataInputStream = new DataInputStream(
					resourceAsStream);
			// The table is split evenly among sets in shorts: with 2 sets and 1024 bytes
			// available, each set gets 256 entries, which matches the skip below.
			this.glyphOffsets = new short[dataInputStream.available()
					/ (this.setCount << 1)];
			// each font set occupies 512 bytes of the glyph table
			dataInputStream.skip(this.fontSet << 9);
			for (int i = 0; i < this.glyphOffsets.length; ++i) {
				this.glyphOffsets[i] = dataInputStream.readShort();
			}
			resourceAsStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Steps down one set at a time until a main image loads or set 0 is reached; the loop reads
	 * the static fontSet that loadSet has just written.
	 */
	public final void selectSet(byte fontSet) {
		this.loadSet(fontSet);
		while (this.mainImages[0] == null && this.fontSet > 0) {
			--fontSet;
			this.loadSet(fontSet);
		}
	}

	public final void loadFallbackImages() {
		final Image[] digitImages = this.digitImages;
		// Slots 1 of the main and digit images are cleared first, so when Config.soundOn is set
		// they stay null and setActiveImages(false) selects a null main image; latinImages[1] is
		// not cleared here.
		this.mainImages[1] = null;
		digitImages[1] = null;
		if (!Config.soundOn) {
			this.mainImages[1] = Config.mainApp.charMapper
					.loadImage("/mth.fo/mth.tf/mth_f.tfw"
							+ (this.fontSet + 1));
			this.latinImages[1] = Config.mainApp.charMapper
					.loadImage("/mth.fo/mth.tf/mth_en.tfw"
							+ (this.fontSet + 1));
			this.digitImages[1] = Config.mainApp.charMapper
					.loadImage("/mth.fo/mth.tf/mth_e.tfw"
							+ (this.fontSet + 1));
		}
	}

	/**
	 * true selects the primary images from loadSet and false selects the alternates from
	 * loadFallbackImages; the digit image is left as it is.
	 */
	public final void setActiveImages(final boolean b) {
		this.mainImage = (b ? this.mainImages[0] : this.mainImages[1]);
		this.latinImage = (b ? this.latinImages[0] : this.latinImages[1]);
	}

	/**
	 * Treats the whole text as one line until layoutText splits it; the array is stored by
	 * reference.
	 */
	public final void setText(final byte[] textBytes) {
		this.textBytes = textBytes;
		this.startPos = 0;
		this.lineStarts = new int[2];
		this.lineStarts[0] = 0;
		this.lineStarts[1] = this.textBytes.length;
	}

	public final void clearLineBounds() {
		this.renderPending = false;
		this.lineBounds = null;
	}

	/**
	 * Needs lineCount and lineStarts from layoutText. maxLines is clamped to lineCount, and each
	 * shown line is measured over its bytes from lineStarts[i-1] to lineStarts[i] - 1 inclusive.
	 */
	public final void computeLines() {
		// Empty text sets maxLines and startPos to 0 and leaves lineBounds untouched.
		if (this.textBytes.length == 0) {
			this.startPos = (this.maxLines = 0);
			return;
		}
		this.startPos = 0;
		if (this.maxLines > this.lineCount) {
			this.maxLines = this.lineCount;
		}
		if (this.maxLines == 0) {
			return;
		}
		this.lineBounds = new int[this.maxLines][2];
		this.renderPending = true;
		for (int i = 1; i <= this.maxLines; ++i) {
			final int[] measureLine = Config.mainApp.fontbase.measureLine(
					this.fontStyle, this.textBytes, this.glyphOffsets,
					this.lineStarts[i - 1], this.lineStarts[i] - 1);
			this.lineBounds[i - 1][0] = measureLine[0];
			this.lineBounds[i - 1][1] = measureLine[1];
		}
		// When every line fits, the last line's bounds are zeroed; for example, lineCount 3 with
		// maxLines 5 clamps to 3, so lineBounds[2] becomes {0, 0}.
		if (this.maxLines == this.lineCount) {
			this.lineBounds[this.maxLines - 1][0] = 0;
			this.lineBounds[this.maxLines - 1][1] = 0;
		}
	}

	public final void drawText() {
		Config.mainApp.fontbase.drawText(this, this.textBytes,
				this.glyphOffsets, this.lineBounds, this.renderPending,
				0, this.lineStarts, this.maxLines, this.fontStyle,
				this.mainImage, this.latinImage, this.digitImage, this.graphics);
	}

	/**
	 * Clears old bounds, takes the line count from the first element of fontbase.wrapLines,
	 * records where each line starts, then measures the lines with computeLines.
	 */
	public final void layoutText() {
		final int length = this.textBytes.length;
		byte b = 0;
		this.clearLineBounds();
		this.lineCount = Config.mainApp.fontbase.wrapLines(this.fontStyle,
				0, length, this.textBytes, this.glyphOffsets)[0];
		int n = 0;
		this.lineStarts = new int[this.lineCount + 1];
		this.lineStarts[0] = 0;
		// The last entry closes the final line at the text length, and each break byte found below
		// fills the next slot, so lineStarts has room for lineCount - 1 breaks.
		this.lineStarts[this.lineCount] = this.textBytes.length;
		++n;
		// bytes -32 and -10 mark line breaks
		for (int i = b; i < this.textBytes.length; ++i) {
			switch (this.textBytes[i]) {
			case -32:
			case -10: {
				// For the text "ab", a break byte, then "c", with lineCount 2, lineStarts becomes
				// {0, 3, 4}.
				this.lineStarts[n] = i + 1;
				++n;
				break;
			}
			}
		}
		this.computeLines();
		// unpack runs after computeLines, so measuring sees the bytes in the form they were given
		// to setText.
		if (!Config.showFooter && !Config.useLargeFont) {
			TextRenderer.unpack(this.textBytes);
		}
	}

	public final void setFontStyle(final int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public final void setLineHeight(final int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * -1 maps to 0 lines, which makes computeLines return without building bounds.
	 */
	public final void setMaxLines(final int n) {
		if (n != -1) {
			this.maxLines = n;
		} else {
			this.maxLines = (byte) 0;
		}
	}

	/**
	 * Static: it moves the origin on the shared fontbase, not on this instance.
	 */
	public static void setFontMetric(final int left, final int top) {
		Config.mainApp.fontbase.setOrigin(left, top);
	}

	public final void setGraphics(final Graphics graphics) {
		this.graphics = graphics;
	}

	/**
	 * Reads widths from the current set's offset table, so selectSet must have run first.
	 */
	public final int getGlyphWidth(final int n) {
		return TextRenderer.charWidth(n, this.glyphOffsets);
	}
}
