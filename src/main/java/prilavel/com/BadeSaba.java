/*
 * Starts the MIDlet and wires it into the shared Config so other screens can reach it through
 * Config.mainApp. Start-up builds the character mapper, loads stored settings and a colour table
 * from a resource, then shows a splash screen. Shutdown goes through finalexit, which saves
 * settings, stops the prayer-alarm thread and destroys the MIDlet. The public fields hold the
 * application's screens and helpers, and other classes read them through this instance.
 */
package prilavel.com;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.PersianCalendar;

public class BadeSaba extends MIDlet {

    public AzanPlayer playSound;
    public AppSetup mainMenu;
    public OptionSelector numKeypad;
    public VirtualKeypad virtualKeypad;
    public TextRenderer fontbase;
    public ImageFont titrFont;
    public PagedText nFont;
    public DigitRenderer numFont;
    public SpinnerThread loading;
    public ListPanel selectOption;
    public ReviewCanvas review;
    public BrowseCanvas t9show;
    public HeaderFooter headerfooter;
    private Display display;
    public CalendarCanvas calendar;
    public ScrollBarPainter scrollbar;
    public CatalogLoader loadlist;
    public BacklightThread backlightThread;
    public PrayerAlarmThread prayPlay;
    public PopupWindow alertWindow;
    public ByteTextSearch searchLiner;
    public SwipeDetector pointerManager;
    public TextInputField textbox;
    public CharMapper charMapper;
    public DataFileReader dataReader;
    public RecordStoreWrapper storeHandle;

    public void startApp() {
        // Published before anything else is built, because constructors such as PagedText's read
        // Config.mainApp.charMapper.
        Config.mainApp = this;
        charMapper = new CharMapper();

        display = Display.getDisplay(this);
        String midletName = getAppProperty("MIDlet-Name");
        // The cache prefix is the MIDlet name with '/' and ' ' turned into '_', so "My App/1"
        // becomes "My_App_1".
        midletName = midletName.replace('/', '_');
        Config.cachePrefix = midletName.replace(' ', '_');
        SettingsStore settings = new SettingsStore();
        // Settings are read and the store closed before CharMapper.init and the colour table,
        // which come next.
        settings.loadSettings();
        settings.close();
        CharMapper.init();
        readSettingColor();

        String[] logoFiles = new String[]{"/mth.sp/mth.sp1"};
        Random prng = new Random();
        // The second entry is 1 to 10: nextInt() % 10 lies in -9..9, its absolute value in 0..9,
        // plus one.
        int[] animType = new int[]{SplashCanvas.EFFECT_NONE, Math.abs(prng.nextInt() % 10) + 1};
        SplashCanvas splash = new SplashCanvas(logoFiles, 10, 60, animType);

        int[] backColor = new int[]{0x3C3C3C};
        splash.setColors(backColor);
        display.setCurrent(splash);

    }

    public void pauseApp() {
    }

    public void setCurrent(Canvas screen) {
        display.setCurrent(screen);
    }

    /**
     * notifyDestroyed is called first, and the display reference is dropped afterwards.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
        display = null;
    }

    public void SaveData() {
        SettingsStore settings = new SettingsStore();
        settings.save();
        settings.close();

    }

    /**
     * prayPlay must already be assigned, because it is stopped without a null check. Settings are
     * saved before the thread stops and the MIDlet is destroyed.
     */
    public void finalexit() {
        SaveData();
        prayPlay.stopThread();
        this.destroyApp(true);

    }

    public Displayable getCurrentDisplay() {
        return display.getCurrent();
    }

    /**
     * Reads the colour table as consecutive ints, and the read order must match the file exactly.
     * Any exception, such as a missing resource or a short file, is printed, and every colour not
     * yet read keeps its earlier value.
     */
    public void readSettingColor() {
        try {
            InputStream fileSetting = getClass().getResourceAsStream(Config.dataRoot + "mth.sc");
            DataInputStream dataIs = new DataInputStream(fileSetting);
            ScrollBarPainter.defaultColor = dataIs.readInt();
            // The scroll bar background starts as the same colour as its default colour.
            ScrollBarPainter.backgroundColor = ScrollBarPainter.defaultColor;

            ListPanel.highlightColor = dataIs.readInt();
            ListPanel.backgroundColor = dataIs.readInt();
            ListPanel.fillColor = dataIs.readInt();
            ListPanel.lineColor = dataIs.readInt();
            
            CalendarCanvas.colorBackground = dataIs.readInt();
            CalendarCanvas.colorToday = dataIs.readInt();
            CalendarCanvas.colorDay = dataIs.readInt();
            CalendarCanvas.colorWeekdayBar = dataIs.readInt();
            CalendarCanvas.colorBorder = dataIs.readInt();
            CalendarCanvas.colorPanel = dataIs.readInt();
            CalendarCanvas.colorEventMark = dataIs.readInt();
            SpinnerThread.ringColor = dataIs.readInt();
            AppSetup.bgColor = dataIs.readInt();
            T9InputField.backColor = dataIs.readInt();
            T9InputField.textColor = dataIs.readInt();
            T9InputField.borderColor = dataIs.readInt();
            VirtualKeypad.keyBackColor = dataIs.readInt();
            VirtualKeypad.keyTextColor = dataIs.readInt();
            VirtualKeypad.keyBorderColor = dataIs.readInt();
            VirtualKeypad.keyPressedColor = dataIs.readInt();
            OptionSelector.highlightColor = dataIs.readInt();
            OptionSelector.normalColor = dataIs.readInt();
            OptionSelector.borderColor = dataIs.readInt();

            // The last five ints seed PersianCalendar's colours in file order: screen,
            // cursor, frame, spare, box.
            PersianCalendar.screenColor = dataIs.readInt();
            PersianCalendar.cursorColor = dataIs.readInt();
            PersianCalendar.frameColor = dataIs.readInt();
            PersianCalendar.spareColor = dataIs.readInt();
            PersianCalendar.boxColor = dataIs.readInt();
            fileSetting.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
