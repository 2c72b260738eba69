package prilavel.com;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shared helpers: screen-size setup and skin paths, image loading and drawing, glyph-code text
 * (the fonts' byte codes, Latin and digit runs stored reversed), dates, the corrected clock and
 * the time-zone table. All members are static; BadeSaba.charMapper holds an instance for callers that
 * reach them through it.
 */
public final class CharMapper {

	/** Other characters with a glyph code; PUNCTUATION_CODES holds their codes in this order. */
	private static final String PUNCTUATION_CHARS = " \n!#)(*+-./:";
	private static final byte[] PUNCTUATION_CODES = { (byte) 0xDF, (byte) 0xE0, (byte) 0xBF,
			(byte) 0xC1, (byte) 0xC6, (byte) 0xC7, (byte) 0xC8, (byte) 0xC9, (byte) 0xCC,
			(byte) 0xCD, (byte) 0xCE, (byte) 0xD0 };

	/** Hours of the 37 zones offered by TimeEntryCanvas; index 17 (+3.5) is the default. */
	private static final double[] ZONE_OFFSETS = { 12.75, 12, 11.5, 11, 10.5, 10, 9.5, 9, 8, 7,
			6.5, 6, 5.75, 5.5, 5, 4.5, 4, 3.5, 3, 2, 1, 0, -1, -2, -3, -3.5, -4, -5, -6.5, -7, -8,
			-8.5, -9, -9.5, -10, -11, -12 };

	public CharMapper() {
	}

	/**
	 * Picks the layout mode from the screen width and the matching title-font set, then the data
	 * paths of the stored skin.
	 */
	public static void init() {
		if (Config.screenWidth <= Config.widthSteps[0]) {
			Config.layoutMode = 0;
		} else if (Config.screenWidth <= Config.widthSteps[1]) {
			Config.layoutMode = 1;
		} else {
			Config.layoutMode = 2;
		}
		ImageFont.fontSet = (byte) (Config.layoutMode == 0 ? 0 : 1);
		reloadData();
	}

	/** Points dataRoot and the skin folders at skin Config.skin. */
	public static void reloadData() {
		Config.dataRoot = new StringBuffer("/mth.th/").append(Config.skin).append("/").toString();
		Config.alarmDir = Config.dataRoot + "mth.al/";
		Config.favoritesDir = Config.dataRoot + "mth.fh/";
		Config.cacheDir = Config.dataRoot + "mth.cn/";
		Config.opDir = Config.dataRoot + "mth.op/";
	}

	/** Returns null when the image cannot be read. */
	public static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			return null;
		}
	}

	/** Loads prefix1 .. prefixN; the flag is not used. */
	public static Image[] loadImages(String prefix, int n, boolean unused) {
		Image[] images = new Image[n];
		for (int i = 0; i < n; i++) {
			images[i] = loadImage(prefix + (i + 1));
		}
		return images;
	}

	/** Tiles the image over the w x h box at (x, y), clipped to it; a null image draws nothing. */
	public static void drawImage(Graphics g, Image image, int w, int h, int x, int y) {
		if (image == null) {
			return;
		}
		int clipX = g.getClipX(), clipY = g.getClipY();
		int clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += image.getHeight()) {
			for (int tx = x; tx < x + w; tx += image.getWidth()) {
				g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/** Width in the title font of b[from] .. b[to - 1]. */
	public static short measureText(byte[] b, int from, int to) {
		int width = 0;
		for (int i = from; i < to; i++) {
			width += Config.mainApp.titrFont.getGlyphWidth(b[i]);
		}
		return (short) width;
	}

	/** Number of leading bytes whose title-font width fits in max. */
	public static int getTextIndexByWidth(byte[] b, int max) {
		int width = 0;
		int i = 0;
		while (i < b.length && (width += Config.mainApp.titrFont.getGlyphWidth(b[i])) <= max) {
			i++;
		}
		return i;
	}

	public static int toUnsigned(byte b) {
		return b & 0xFF;
	}

	/** Decimal glyph text of n, last digit first; Persian digits when persian is set. */
	public static byte[] numberToText(int n, boolean persian) {
		byte[] text = encodeText(String.valueOf(n));
		for (int i = 0; persian && i < text.length; i++) {
			if ((text[i] & 0xFF) >= 0xAB && (text[i] & 0xFF) <= 0xB4) {
				text[i] += 10;
			}
		}
		return text;
	}

	/** One glyph code per character, in order; characters without a code become a space. */
	public static byte[] toBytes(String s) {
		byte[] codes = new byte[s.length()];
		for (int i = 0; i < codes.length; i++) {
			char c = s.charAt(i);
			int k;
			if (c >= 'A' && c <= 'Z') {
				codes[i] = (byte) (0x77 + c - 'A');
			} else if (c >= 'a' && c <= 'z') {
				codes[i] = (byte) (0x91 + c - 'a');
			} else if (c >= '0' && c <= '9') {
				codes[i] = (byte) (0xAB + c - '0');
			} else if ((k = PUNCTUATION_CHARS.indexOf(c)) >= 0) {
				codes[i] = PUNCTUATION_CODES[k];
			} else {
				codes[i] = (byte) 0xDF;
			}
		}
		return codes;
	}

	/** Glyph codes of the reversed string, the stored order of a Latin or digit run. */
	public static byte[] encodeText(String s) {
		return toBytes(new StringBuffer(s).reverse().toString());
	}

	/** A copy in which every pixel that is not fully transparent takes rgb, keeping its alpha. */
	public static Image tintImage(Image image, int rgb) {
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFF000000) != 0) {
				pixels[i] = (pixels[i] & 0xFF000000) | (rgb & 0xFFFFFF);
			}
		}
		return Image.createRGBImage(pixels, w, h, true);
	}

	/** A mutable copy drawn with Sprite transform t (5 = TRANS_ROT90), of swapped size. */
	public static Image rotateImage(Image image, int t) {
		Image rotated = Image.createImage(image.getHeight(), image.getWidth());
		rotated.getGraphics().drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), t, 0, 0,
				Graphics.TOP | Graphics.LEFT);
		return rotated;
	}

	/** n equal parts, top to bottom when vertical, else left to right. */
	public static Image[] splitImage(Image image, int n, boolean vertical) {
		Image[] parts = new Image[n];
		int w = vertical ? image.getWidth() : image.getWidth() / n;
		int h = vertical ? image.getHeight() / n : image.getHeight();
		for (int i = 0; i < n; i++) {
			parts[i] = Image.createImage(image, vertical ? 0 : i * w, vertical ? i * h : 0, w, h,
					Sprite.TRANS_NONE);
		}
		return parts;
	}

	/** Day of the Persian year, 1-based: months 1-6 have 31 days, the others 30. */
	public static short dayOfYear(byte m, byte d) {
		return (short) (m <= 6 ? (m - 1) * 31 + d : 186 + (m - 7) * 30 + d);
	}

	/**
	 * {hour, minute, second} of the phone clock plus the clock correction (Config.clockCorrection,
	 * minutes, may be negative), wrapped into the day.
	 */
	public static byte[] currentTime() {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(getTimeZoneId()));
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
				+ Integer.parseInt(Config.clockCorrection);
		minutes = (minutes % 1440 + 1440) % 1440;
		return new byte[] { (byte) (minutes / 60), (byte) (minutes % 60),
				(byte) now.get(Calendar.SECOND) };
	}

	/** The phone's own zone, the clock the correction is taken against. */
	public static String getTimeZoneId() {
		return TimeZone.getDefault().getID();
	}

	/** Hours of zone index i (Config.timeZone). */
	public static double zoneOffset(int i) {
		return ZONE_OFFSETS[i];
	}
}
