package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Issue 11: date converter (calendar option 5), lunar date correction and clock correction (settings ids 6, 7). */
@TestMethodOrder(OrderAnnotation.class)
class ConverterTest {

    private static CalendarCanvas calendar;
    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    @BeforeAll
    static void start() {
        calendar = Emu.toCalendar();
    }

    @AfterAll
    static void restoreZone() {
        TimeZone.setDefault(DEVICE_ZONE);
    }

    @Test
    @Order(1)
    void converterConvertsBothWaysIncludingLeapDay() {
        CalendarCanvas2 converter = assertInstanceOf(CalendarCanvas2.class, Emu.openOption(8));
        // Persian -> Gregorian (the screen opens in that direction)
        assertArrayEquals(new int[]{2026, 12, 17}, convert(converter, "1405", "09", "26"));
        assertArrayEquals(new int[]{2025, 3, 20}, convert(converter, "1403", "12", "30"));
        // Up switches to Gregorian -> Persian (after AnimThread's slide)
        switchDirection(converter);
        assertArrayEquals(new int[]{1405, 9, 26}, convert(converter, "2026", "12", "17"));
        assertArrayEquals(new int[]{1403, 12, 30}, convert(converter, "2025", "03", "20"));
        Emu.key(-7);
        assertSame(calendar, Emu.current());
    }

    @Test
    @Order(2)
    void lunarCorrectionByOneDayMovesSelectedHijriDate() {
        MainCanvas settings = Emu.openSettings();
        int[] before = calendar.getDate((byte) 2).clone();
        Emu.keys(-2, -5); // row 1 = id 6
        assertInstanceOf(DatePickerCanvas.class, Emu.current());
        assertTrue(darkPixels(HeaderFooter.headerHeight, Config.mainApp.titrFont.lineHeight - 2) > 0, "prompt drawn");
        // day field; one day back (one forward on day 1, where back would wrap to 30)
        boolean back = before[2] > 1;
        Emu.keys(-4, back ? -1 : -2, -6);
        Emu.key(-6); // closes the popup
        assertSame(settings, Emu.current());
        int[] expected = {before[0], before[1], before[2] + (back ? -1 : 1)};
        assertArrayEquals(expected, calendar.getDate((byte) 2));
        leaveSettings();
    }

    @Test
    @Order(3)
    void lunarCorrectionOnAnotherMonthLeavesTheViewInStep() {
        int[] today = calendar.getTodayDate((byte) 1).clone();
        int monthKey = today[1] < 12 ? '3' : '1';
        Emu.key(monthKey);
        int[] day = calendar.getDate((byte) 1).clone();
        int[] before = calendar.getDate((byte) 2).clone();
        Emu.openSettings();
        Emu.keys(-2, -5);
        boolean back = before[2] > 1;
        Emu.keys(-4, back ? -1 : -2, -6, -6);
        leaveSettings();
        // the view is back on today, its lunar column that of today's month
        assertArrayEquals(today, calendar.getDate((byte) 1));
        Emu.key(monthKey);
        assertArrayEquals(day, calendar.getDate((byte) 1));
        assertArrayEquals(new int[]{before[0], before[1], before[2] + (back ? -1 : 1)}, calendar.getDate((byte) 2));
    }

    @Test
    @Order(4)
    void emptyClockFieldIsRefusedWithTheMessage() {
        Emu.openSettings();
        TimeInputCanvas clock = openClock();
        String before = Config.clockCorrection;
        Emu.keys(-8, -8, -6);
        byte[] error = {19, 81, 95, 1, -33, 15, 1, 87, 41, -33, 12, 0, -33, 26, 0, 12, 10, -33, 24, 22, 1, 32, 33,
                11, -51};
        byte[] shown = (byte[]) Emu.get(Config.mainApp.alertWindow, "messageText");
        assertArrayEquals(error, Arrays.copyOfRange(shown, shown.length - error.length, shown.length));
        assertEquals(before, Config.clockCorrection);
        Emu.key(-6); // closes the popup, the screen stays
        assertSame(clock, Emu.current());
        Emu.key(-7);
        leaveSettings();
    }

    @Test
    @Order(5)
    void negativeClockCorrectionWrapsPastMidnight() {
        Emu.openSettings();
        awayFromMinuteEnd();
        // device clock at 00:40: entering 00:10 gives -30 minutes
        deviceClockAt(40);
        openClock();
        enterClock(10);
        assertEquals("-30", Config.clockCorrection);
        // later the device clock reads 00:10: the corrected clock is 23:40 of the day before
        deviceClockAt(10);
        byte[] now = CharMapper.currentTime();
        assertEquals(23, now[0]);
        assertEquals(40, now[1]);
        leaveSettings();
    }

    // ---- helpers ----

    private static void leaveSettings() {
        Emu.key(-7);
        assertSame(calendar, Emu.current());
    }

    private static TimeInputCanvas openClock() {
        Emu.keys(-2, -2, -5); // row 2 = id 7
        return assertInstanceOf(TimeInputCanvas.class, Emu.current());
    }

    /** Types HH:MM into the clock screen and confirms both dialogs' steps. */
    private static void enterClock(int minutes) {
        typeField(pad(minutes / 60), 2);
        Emu.key(-4);
        typeField(pad(minutes % 60), 2);
        Emu.keys(-6, -6);
        assertInstanceOf(MainCanvas.class, Emu.current());
    }

    /** Types the three fields of the converter, converts, and returns year, month, day of the result. */
    private static int[] convert(CalendarCanvas2 converter, String y, String m, String d) {
        typeField(y, 4);
        Emu.key(-4);
        typeField(m, 2);
        Emu.key(-4);
        typeField(d, 2);
        Emu.key(-4); // back to the year field
        Emu.key(-6);
        // resultYear/resultMonth/resultDay hold the converter's result
        return new int[]{(Integer) Emu.get(converter, "resultYear"), (Integer) Emu.get(converter, "resultMonth"),
                (Integer) Emu.get(converter, "resultDay")};
    }

    private static void typeField(String digits, int clear) {
        for (int i = 0; i < clear; i++) {
            Emu.key(-8);
        }
        for (char c : digits.toCharArray()) {
            Emu.key(c);
        }
    }

    private static void switchDirection(CalendarCanvas2 converter) {
        Emu.key(-1);
        // the slide runs in its own thread: busy while it runs, keys are ignored meanwhile
        long end = System.currentTimeMillis() + 10000;
        while (!(Boolean) Emu.get(converter, "busy") && System.currentTimeMillis() < end) {
            Emu.sleep(5);
        }
        while ((Boolean) Emu.get(converter, "busy") && System.currentTimeMillis() < end) {
            Emu.sleep(20);
        }
        Emu.sleep(50); // it restarts the blink after clearing busy
        assertEquals(false, Emu.get(converter, "isPersian"));
    }

    /** Dark (text) pixels on the screen in rows [top, top + rows). */
    private static int darkPixels(int top, int rows) {
        BufferedImage screen = Emu.screen();
        int n = 0;
        for (int y = top; y < top + rows; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                int rgb = screen.getRGB(x, y);
                n += ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) < 192 ? 1 : 0;
            }
        }
        return n;
    }

    /** Sets the default zone (the device clock's) so that the local time reads 00:mm now. */
    private static void deviceClockAt(int minuteOfDay) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int offset = minuteOfDay - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        int abs = Math.abs(offset);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + pad(abs / 60) + ":" + pad(abs % 60)));
    }

    /** Waits past the last seconds of a minute, so a short sequence of keys stays within one minute. */
    private static void awayFromMinuteEnd() {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Emu.sleep(200);
        }
    }

    private static String pad(int n) {
        return n < 10 ? "0" + n : Integer.toString(n);
    }
}
