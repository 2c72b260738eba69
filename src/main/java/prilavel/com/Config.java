/*
 * Holds process-wide settings and shared objects as public static fields with built-in defaults,
 * read and written directly by other classes. CalendarCanvas2 reads the screen size, layoutMode,
 * hasPointer, keypadIcon and backBuffer from here. The directory strings are derived from skin
 * during class initialization.
 */
package prilavel.com;

import javax.microedition.lcdui.Image;

public final class Config
{
	public static boolean showHeader 		= true;
	public static boolean showFooter 		= true;
	public static byte    fontSize 		= 0x01;
	public static boolean useLargeFont 	= false;
	public static byte    fontIndex 		= 0x00;
	public static boolean hasPointer 		= false;
	public static boolean showCheckBoxes = true;
	
	/**
	 * This must be non-null whenever hasPointer is true, because CalendarCanvas2 dereferences it on
	 * that condition.
	 */
	public static Image 	keypadIcon 	= null;
	
	/**
	 * Default screen size; CalendarCanvas2 lays out, centres and animates its panel and icon
	 * against these values.
	 */
	public static int screenWidth   	= 240;
	public static int screenHeight  	= 320;
	/**
	 * In CalendarCanvas2, 2 selects a 32-pixel label line height instead of 20 and lowers the
	 * radio marks by 9 pixels.
	 */
	public static byte     layoutMode 	= 0x01;
	public static final short[]  widthSteps  = { 176, 240, 500 };
	
	public static byte listPadding = 5;
	
	public static boolean landscape 	= false;
	public static boolean soundOn 	= true;
	
	public static String 	cachePrefix 	= "MTH_";
	public static byte    catalogSection 		= 0x00;
	
	public static byte scrollSpeed 	= 0x01;
	
	public static byte skin 	= 0x02;
	public static String clockCorrection 	= "0";
	public static short persianYear 	= 1393;
	public static short hijriYear 	= 1435;
	public static short hijriMonth 	= 5;
	public static short hijriDay 	= 19;
	public static short baseYear 	= 2014;
	public static short baseMonth 	= 3;
	public static short baseDay 	= 21;
	
	public static byte[] monthLengths = { 29, 30, 29, 30, 30, 30, 29, 30, 29, 30, 29, 29, 29 };
	public static String  lastMessage = "";
	public static int[] specialDays  = { -1, 0, 11 };
	public static boolean  dayFlags[]        = { false, false, false };
										
	
	public static short    cityIndex = 277;
	public static byte     azanSound = 0x00;
	
	public static byte 	timeZone 	= 0x11;
	public static byte     cityName[] = { 0x0015, 0x0045, 0x0072, 0x000b };

	public static double defaultLatitude 	= 36.27D;
	public static double defaultLongitude 	= 59.57D;

	public static boolean debugMode 	= false;

	public static boolean daylightSaving 	= true;
	
	public static int tintCursorX = 0;
	public static int tintCursorY 	= 0;
	public static int tintECursorX 	= 0;
	public static int tintECursorY 	= 0;
	public static int lastKey 	= 0;
	public static int lastX   	= 0;
	public static int lastY   	= 0;
	public static int frameCount = 0;

	/**
	 * This is built once at class initialization, e.g. "/mth.th/2/" for skin 2. Changing
	 * skin later does not update this path or the directories below.
	 */
	public static String dataRoot   	= (new StringBuffer("/mth.th/")).append(skin).append("/").toString();
	/**
	 * These read dataRoot, and dataRoot reads skin, so they must stay below it: static
	 * initializers run in textual order, and a field moved above would see null, appended as
	 * "null".
	 */
	public static String alarmDir   	= (new StringBuffer()).append(dataRoot).append("mth.al/").toString();
	public static String favoritesDir  = (new StringBuffer()).append(dataRoot).append("mth.fh/").toString();
	public static String cacheDir  	= (new StringBuffer()).append(dataRoot).append("mth.cn/").toString();
	public static String opDir 	= (new StringBuffer()).append(dataRoot).append("mth.op/").toString();
	
	public static BadeSaba  mainApp;
	
	/**
	 * Shared background image; initScreen draws into it through getGraphics, so it must exist
	 * first, and paint then copies it as the first layer.
	 */
	public static Image   	backBuffer = null;
	public static String saveFolder	 = "";

	public static byte[] markedDays = new byte[366];
	
	public static byte cacheState = 0;
}
