/*
 * Drives the settings screen through emulated key presses and checks the static fields each page
 * changes, the skin's colours and footer pixels, and the values re-read after the MIDlet is
 * destroyed and restarted. The tests share static state and the settings record file, so @Order
 * fixes their sequence: the second test reads the skin the first one chose. The key-code helpers
 * assume the settings list is open; each test backs out to the calendar with key -7 so the next
 * test can open it again.
 */
package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/**
 * The settings list (calendar option 6, MainCanvas) and its pages. The settings record lives in a file RMS under
 * user.home, so a restart of the MIDlet re-reads it.
 */
@TestMethodOrder(OrderAnnotation.class)
class SettingsTest {

    /** Main list positions of the ids 1, 6, 7, 10, 4, 5, 3, 8 (no backlight row: lightOn is false). */
    private static final int FONT = 0, SPEED = 3, SKIN = 4, VOLUME = 5, AZAN = 6, KEYPAD = 7;

    @BeforeAll
    static void start() {
        // Deleting the record before the first start makes these tests begin from the MIDlet's
        // defaults, not from a previous run's saved choices.
        new File(System.getProperty("user.home"), ".microemulator/suite-null/SettingDbMTH.rs").delete();
        Emu.rms = "file";
        Emu.toCalendar();
    }

    /**
     * Presses key -2 until the list's highlight reaches row, at most 16 times, and fails if it
     * never does; for example, moving from row 0 to SKIN takes four presses if each press moves
     * one row.
     */
    private static void select(int row) {
        for (int i = 0; i < 16 && Config.mainApp.selectOption.getSelectedIndex() != row; i++) {
            Emu.key(-2);
        }
        assertEquals(row, Config.mainApp.selectOption.getSelectedIndex());
    }

    private static void open(int row) {
        select(row);
        Emu.key(-5);
    }

    private static void repeat(int key, int times) {
        for (int i = 0; i < times; i++) {
            Emu.key(key);
        }
    }

    private static byte state(MainCanvas settings) throws Exception {
        return (byte) Emu.get(settings, "state");
    }

    private static int[] skinColours(int skin) throws Exception {
        // The skin's colour table is 29 big-endian ints, read with readInt; a shorter resource
        // ends in EOFException.
        DataInputStream in = new DataInputStream(SettingsTest.class.getResourceAsStream("/mth.th/" + skin + "/mth.sc"));
        int[] colours = new int[29];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = in.readInt();
        }
        in.close();
        return colours;
    }

    /** Asserts the colours of skin v are loaded and the settings screen drawn has that skin's footer image. */
    private static void assertSkin(int v) throws Exception {
        int[] sc = skinColours(v);
        assertEquals(sc[1], ListPanel.highlightColor);
        assertEquals(sc[2], ListPanel.backgroundColor);
        assertEquals(sc[6], CalendarCanvas.colorToday);
        assertEquals(sc[13], AppSetup.bgColor);
        assertEquals(sc[23], OptionSelector.borderColor);
        BufferedImage footer = ImageIO.read(SettingsTest.class.getResourceAsStream("/mth.th/" + v + "/mth.fh/mth.ft"));
        // The sampled row is two pixels above the footer's bottom, so the screen row is
        // screenHeight - height + height - 2, which is always screenHeight - 2 whatever the
        // footer's height; the 0xFFFFFF masks drop alpha.
        int y = footer.getHeight() - 2;
        int[] drawn = new int[1];
        Config.backBuffer.getRGB(drawn, 0, 1, 120, Config.screenHeight - footer.getHeight() + y, 1, 1);
        assertEquals(footer.getRGB(120, y) & 0xFFFFFF, drawn[0] & 0xFFFFFF);
    }

    @Test
    @Order(1)
    void skinSwitchLoadsThatSkinsColoursAndImages() throws Exception {
        MainCanvas settings = Emu.openSettings();
        open(SKIN);
        assertEquals(4, state(settings));
        // Picking 6 when the skin is already 5 guarantees a real change; skin n sits at list row n
        // - 1.
        int skin = Config.skin == 5 ? 6 : 5;
        open(skin - 1);
        assertEquals(0, state(settings));
        assertEquals(skin, Config.skin);
        assertSkin(skin);
        Emu.key(-7);
        assertInstanceOf(CalendarCanvas.class, Emu.current());
    }

    @Test
    @Order(2)
    void changedSettingsSurviveBackAndRestart() throws Exception {
        byte skin = Config.skin;
        MainCanvas settings = Emu.openSettings();
        open(SPEED);
        repeat(-4, 10);
        repeat(-3, 3);
        Emu.key(-7);
        open(VOLUME);
        repeat(-3, 2);
        Emu.key(-7);
        open(KEYPAD);
        // Row 1 - styleMode is the style not in use, so this flips the keypad style whatever it
        // was.
        open(1 - OptionSelector.styleMode);
        open(AZAN);
        open(2);
        assertEquals(12, state(settings));
        Emu.key(-2);
        Emu.key(-6);
        open(FONT);
        open(0);
        assertEquals(15, state(settings));
        Emu.key(-2);
        Emu.key(-5);
        Emu.key(-7);
        assertEquals(0, state(settings));
        byte speed = Config.scrollSpeed;
        byte volume = HelpPage.volumeLevel;
        byte keypad = OptionSelector.styleMode;
        byte muezzin = Config.azanSound;
        byte font = Config.fontIndex;
        Emu.key(-7);
        assertInstanceOf(CalendarCanvas.class, Emu.current());

        // These values overwrite the statics, so after the restart the assertions only pass if the
        // values came back from the saved record, not from fields left over in this JVM.
        Config.scrollSpeed = 1;
        HelpPage.volumeLevel = 100;
        OptionSelector.styleMode = 0;
        Config.azanSound = 0;
        Config.fontIndex = 0;
        Config.skin = 2;
        // destroyApp followed by toCalendar restarts the MIDlet, which reads the file record
        // again.
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Emu.toCalendar();
        assertArrayEquals(new byte[]{speed, volume, keypad, muezzin, font},
                new byte[]{Config.scrollSpeed, HelpPage.volumeLevel, OptionSelector.styleMode, Config.azanSound,
                        Config.fontIndex});
        assertEquals(skin, Config.skin);
        Emu.openSettings();
        assertSkin(skin);
        Emu.key(-7);
    }

    @Test
    @Order(3)
    void speedAndVolumeStopAtTheirEnds() throws Exception {
        MainCanvas settings = Emu.openSettings();
        open(SPEED);
        assertEquals(10, state(settings));
        // Twelve presses run past both ends; the value must stop at 10 at the top and 1 at the
        // bottom, not wrap.
        repeat(-4, 12);
        assertEquals(10, Config.scrollSpeed);
        repeat(-3, 12);
        assertEquals(1, Config.scrollSpeed);
        Emu.key(-7);
        open(VOLUME);
        assertEquals(5, state(settings));
        repeat(-4, 12);
        assertEquals(100, HelpPage.volumeLevel);
        repeat(-3, 12);
        assertEquals(0, HelpPage.volumeLevel);
        // From 0, a single press of key -4 gives 10, so the volume moves in steps of 10.
        Emu.key(-4);
        assertEquals(10, HelpPage.volumeLevel);
        Emu.key(-7);
        assertEquals(0, state(settings));
        Emu.key(-7);
    }

    @Test
    @Order(4)
    void azanBoxesSetDayFlagsAndDaylightSavingRestartsTheAlarm() throws Exception {
        MainCanvas settings = Emu.openSettings();
        open(AZAN);
        // The copy keeps the flags from before any toggle so the three boxes can be compared
        // against them afterwards.
        boolean[] flags = Config.dayFlags.clone();
        open(0);
        assertEquals(11, state(settings));
        Emu.key(-5);
        Emu.key(-2);
        Emu.key(-2);
        Emu.key(-5);
        assertArrayEquals(new boolean[]{!flags[0], flags[1], !flags[2]}, Config.dayFlags);
        // The cursor is on the third box here; firing clears that toggle, and the final assertion
        // also needs the first box restored, which only holds if the next -2 moves the cursor from
        // the third box back to the first.
        Emu.key(-5);
        Emu.key(-2);
        Emu.key(-5);
        assertArrayEquals(flags, Config.dayFlags);
        Emu.key(-7);
        assertEquals(3, state(settings));
        boolean dst = Config.daylightSaving;
        PrayerAlarmThread alarm = Config.mainApp.prayPlay;
        open(1);
        assertEquals(13, state(settings));
        Emu.key(-5);
        assertEquals(!dst, Config.daylightSaving);
        // Switching daylight saving must swap in a new alarm thread object; keeping the old one
        // would fail assertNotSame.
        assertNotSame(alarm, Config.mainApp.prayPlay);
        Emu.key(-7);
        // Two more presses of -7 leave page 3 for the list and then the list for the calendar.
        Emu.key(-7);
        Emu.key(-7);
    }

    /** The muezzin page's fire previews the highlighted clip at the volume page's level, and stops it. */
    @Test
    @Order(5)
    void muezzinPreviewPlaysAtTheChosenVolume() throws Exception {
        MainCanvas settings = Emu.openSettings();
        open(VOLUME);
        // Volume goes down to 0 first, then three steps of 10 up give the 30 the player's level
        // must match.
        repeat(-3, 12);
        repeat(-4, 3);
        Emu.key(-7);
        open(AZAN);
        open(2);
        Emu.key(-5);
        // The player is read from a private field by reflection because the test has no accessor
        // for the preview player.
        Player player = (Player) Emu.get(Config.mainApp.playSound, "player");
        assertEquals(Player.STARTED, player.getState());
        assertEquals(30, ((VolumeControl) player.getControl("VolumeControl")).getLevel());
        // A second fire stops the preview: the player falls back from STARTED to PREFETCHED and
        // the page stays open at state 12.
        Emu.key(-5);
        assertEquals(Player.PREFETCHED, player.getState());
        assertEquals(12, state(settings));
        Emu.key(-7);
        Emu.key(-7);
        Emu.key(-7);
    }

    @Test
    @Order(6)
    void fontPageBackRevertsFireKeeps() throws Exception {
        MainCanvas settings = Emu.openSettings();
        open(FONT);
        byte font = Config.fontIndex;
        open(0);
        // Moving the highlight already changes fontIndex, so leaving with key -7 must restore the
        // value held before the page opened.
        Emu.key(-2);
        assertNotEquals(font, Config.fontIndex);
        Emu.key(-7);
        assertEquals(1, state(settings));
        assertEquals(font, Config.fontIndex);
        open(0);
        Emu.key(-2);
        Emu.key(-5);
        assertEquals(1, state(settings));
        assertNotEquals(font, Config.fontIndex);
        Emu.key(-7);
        Emu.key(-7);
    }

    /** YesNoDialog:91: the page starts from the saved colour, so confirming it unmoved keeps that colour. */
    @Test
    @Order(7)
    void colourConfirmedUnmovedKeepsTheSavedColour() throws Exception {
        MainCanvas settings = Emu.openSettings();
        open(FONT);
        open(1);
        assertEquals(16, state(settings));
        // Thirty presses of -4 move the colour away from its start, so the tint saved on fire is
        // nonzero.
        repeat(-4, 30);
        Emu.key(-5);
        int colour = PagedText.fontTint;
        assertNotEquals(0, colour);
        open(1);
        Emu.key(-5);
        assertEquals(1, state(settings));
        assertEquals(colour, PagedText.fontTint);
        Emu.key(-7);
        Emu.key(-7);
    }

    /** MainCanvas:919: a turn of the phone (the stored size swapped) lays the settings out again. */
    @Test
    @Order(8)
    void rotationLaysTheSettingsOutAgain() {
        Emu.openSettings();
        // Swapping to 320 by 240 must resize the back buffer and keep the settings canvas showing;
        // the size is swapped back before leaving.
        Emu.resizeScreen(320, 240);
        assertEquals(320, Config.screenWidth);
        assertEquals(240, Config.screenHeight);
        assertEquals(320, Config.backBuffer.getWidth());
        assertInstanceOf(MainCanvas.class, Emu.current());
        Emu.resizeScreen(240, 320);
        assertEquals(240, Config.screenWidth);
        Emu.key(-7);
        assertInstanceOf(CalendarCanvas.class, Emu.current());
    }
}
