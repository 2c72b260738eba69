package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import unnamed.CalendarConverter;
import unnamed.PersianCalendar;

/** Issue 8: the calendar month view (navigation, today, header dates, occasions, rollover, hide, exit). */
@TestMethodOrder(OrderAnnotation.class)
class CalendarTest {

    private static CalendarCanvas calendar;
    /** Today's Persian date from the system clock. */
    private static int[] today;

    @BeforeAll
    static void start() {
        today = Emu.persianToday();
        // the stored lunar month lengths as the lunar correction leaves them: those of CalendarConverter's Hijri
        // calendar from the month of this year's Nowruz (the first run stores these values)
        Config.monthLengths = hijriMonthLengths(today[0]);
        calendar = Emu.toCalendar();
    }

    @Test
    @Order(1)
    void monthGridNavigationTodayAndHeaderDates() throws IOException {
        // today's month, Saturday first from the right (cell 6 is Saturday, 5 Friday), today selected and filled
        int length = monthLength(today[0], today[1]);
        int first = weekday(today[0], today[1], 1);
        int[] grid = new int[42];
        for (int day = 1; day <= length; day++) {
            grid[first + day - 1] = day;
        }
        assertArrayEquals(grid, (int[]) Emu.get(calendar, "dayValues"));
        assertEquals(first + today[2] - 1, (byte) Emu.get(calendar, "cursorIndex"));
        byte[] flags = (byte[]) Emu.get(calendar, "dayFlags");
        assertEquals(2, flags[first + today[2] - 1]);
        for (int b = 5; b < 42; b += 7) {
            if (grid[b] != 0 && grid[b] != today[2]) {
                assertEquals(1, flags[b], "Friday");
            }
        }

        // 1/3 change the month, keeping the day; Right/Left step a day across the month's edges
        for (int m = today[1]; m > 1; m--) {
            Emu.key('1');
        }
        assertArrayEquals(new int[]{today[0], 1, today[2]}, calendar.getDate((byte) 1));
        Emu.key('3');
        assertArrayEquals(new int[]{today[0], 2, today[2]}, calendar.getDate((byte) 1));
        for (int i = 0; i < today[2]; i++) {
            Emu.key(-4);
        }
        assertArrayEquals(new int[]{today[0], 1, 31}, calendar.getDate((byte) 1));
        Emu.key(-3);
        assertArrayEquals(new int[]{today[0], 2, 1}, calendar.getDate((byte) 1));
        // the occasions ticker: the day's lunar text, then its solar one (day 32 of the year: first of month 2)
        int[] hijri = hijri(CalendarConverter.persianToGregorian(today[0], 2, 1));
        byte[] lunar = Emu.entry("/mth.da/mth.cal/mth.lu", (hijri[1] - 1) * 30 + hijri[2]);
        byte[] solar = Emu.entry("/mth.da/mth.cal/mth.sol", 32);
        assertArrayEquals(concat(lunar, new byte[]{-32}, solar),
                (byte[]) Emu.get(Emu.get(calendar, "titleFont"), "textBytes"));
        // every 2 s (RefreshTask) the header switches between the Hijri and the Gregorian date and the ticker
        // moves a line, back to the first after the last
        assertEquals(2, (int) Emu.get(calendar, "lineCount"));
        ((RefreshTask) Emu.get(calendar, "refreshTask")).cancel(); // the test ticks in its place
        RefreshTask tick = new RefreshTask(calendar);
        tick.run();
        assertEquals(0, (byte) Emu.get(calendar, "viewMode"));
        assertEquals(1, (int) Emu.get(calendar, "scrollOffset"));
        tick.run();
        assertEquals(2, (byte) Emu.get(calendar, "viewMode"));
        assertEquals(0, (int) Emu.get(calendar, "scrollOffset"));
        // a drag to the right (one swipe length) steps back a day, Down past the last row opens the next month
        Emu.drag(100, 150, 160, 150);
        assertArrayEquals(new int[]{today[0], 1, 31}, calendar.getDate((byte) 1));
        Emu.key(-2);
        assertArrayEquals(new int[]{today[0], 2, 1}, calendar.getDate((byte) 1));

        // option 11 (row 5) comes back to today
        Emu.openOption(5);
        assertArrayEquals(today, calendar.getDate((byte) 1));
        assertArrayEquals(grid, (int[]) Emu.get(calendar, "dayValues"));

        // a chosen day: the last day of Esfand (29 or 30 days as CalendarConverter has it), its Gregorian and Hijri
        // header dates are CalendarConverter's
        for (int m = today[1]; m < 12; m++) {
            Emu.key('3');
        }
        int last = monthLength(today[0], 12);
        assertEquals(last, Arrays.stream((int[]) Emu.get(calendar, "dayValues")).max().getAsInt());
        for (int day = calendar.getDate((byte) 1)[2]; day < last; day++) {
            Emu.key(-3);
        }
        assertArrayEquals(new int[]{today[0], 12, last}, calendar.getDate((byte) 1));
        int[] gregorian = CalendarConverter.persianToGregorian(today[0], 12, last);
        assertArrayEquals(gregorian, calendar.getDate((byte) 0));
        assertArrayEquals(hijri(gregorian), calendar.getDate((byte) 2));
        Emu.openOption(5);
    }

    @Test
    @Order(2)
    void tapSelectsTheCellDrawnUnderIt() {
        // the top drawn pixel row of a cell in a lower row (the month's last day, or the day before it if today)
        int[] values = (int[]) Emu.get(calendar, "dayValues");
        int offset = (byte) Emu.get(calendar, "firstDayOffset");
        int length = monthLength(today[0], today[1]);
        int day = today[2] == length ? length - 1 : length;
        int position = offset + day - 1 + 1 - (offset >= 6 ? 7 : 0);
        int cellWidth = (short) Emu.get(calendar, "cellWidth");
        int headerHeight = (int) Emu.get(calendar, "headerHeight");
        int rowHeight = (int) Emu.get(calendar, "rowHeight");
        int cellHeight = (Config.screenHeight - (headerHeight + HeaderFooter.footerHeight + rowHeight)
                - (int) Emu.get(calendar, "panelHeight")) / 6;
        int x = (6 - position % 7) * cellWidth;
        int y = position / 7 * cellHeight + headerHeight + rowHeight;
        assertEquals(day, values[offset + day - 1]);
        Emu.tap(x + cellWidth / 2, y + 2);
        assertArrayEquals(new int[]{today[0], today[1], day}, calendar.getDate((byte) 1));
        Emu.openOption(5);
    }

    @Test
    @Order(3)
    void midnightRolloverMovesTodayAndRestartsTheAlarms() {
        // as on the first midnight after Nowruz: the canvas still holds yesterday's day and last year
        CalendarCanvas.setTodayDay(calendar, today[2] == 1 ? 31 : today[2] - 1);
        CalendarCanvas.setYear(calendar, today[0] - 1);
        Emu.key(today[1] < 12 ? '3' : '1');
        PrayerAlarmThread alarms = Config.mainApp.prayPlay;
        rollover();
        assertArrayEquals(today, calendar.getDate((byte) 1));
        byte[] flags = (byte[]) Emu.get(calendar, "dayFlags");
        assertEquals(2, flags[(byte) Emu.get(calendar, "cursorIndex")], "today marked");
        assertNotSame(alarms, Config.mainApp.prayPlay);
        assertFalse((boolean) Emu.get(alarms, "isAlive"));
        assertTrue(Config.mainApp.prayPlay.isAlive());
        // the next day's run, with no change of day, leaves the view and the alarms alone
        Emu.key(today[1] < 12 ? '3' : '1');
        int[] shown = calendar.getDate((byte) 1).clone();
        alarms = Config.mainApp.prayPlay;
        rollover();
        assertArrayEquals(shown, calendar.getDate((byte) 1));
        assertSame(alarms, Config.mainApp.prayPlay);
        Emu.openOption(5);
    }

    @Test
    @Order(4)
    void lastDayOfSafarOnAMonthsLastDay() throws IOException {
        // stored lunar state: Nowruz on 1/29 of a 30-day month 1, then a 30-day month 2, so Farvardin 31 is 2/29
        short savedMonth = Config.hijriMonth;
        short savedDay = Config.hijriDay;
        byte[] lengths = Config.monthLengths.clone();
        Config.hijriMonth = 1;
        Config.hijriDay = 29;
        Config.monthLengths[0] = 30;
        Config.monthLengths[1] = 30;
        try {
            CalendarCanvas.setTodayDay(calendar, 0);
            rollover();
            for (int m = today[1]; m > 1; m--) {
                Emu.key('1');
            }
            for (int day = calendar.getDate((byte) 1)[2]; day < 31; day++) {
                Emu.key(-3);
            }
            assertArrayEquals(new int[]{today[0], 1, 31}, calendar.getDate((byte) 1));
            assertArrayEquals(new int[]{Config.hijriYear, 2, 29}, calendar.getDate((byte) 2));
            // 2/30 follows (on Ordibehesht 1), so 2/29 is no holiday; the ticker reads entry 59 of mth.lu
            int cell = (byte) Emu.get(calendar, "cursorIndex");
            int expected = today[1] == 1 && today[2] == 31 ? 2 : cell % 7 == 5 ? 1 : 0;
            assertEquals(expected, ((byte[]) Emu.get(calendar, "dayFlags"))[cell]);
            byte[] text = concat(Emu.entry("/mth.da/mth.cal/mth.lu", 59), new byte[]{-32},
                    Emu.entry("/mth.da/mth.cal/mth.sol", 31));
            assertArrayEquals(text, (byte[]) Emu.get(Emu.get(calendar, "titleFont"), "textBytes"));
        } finally {
            Config.hijriMonth = savedMonth;
            Config.hijriDay = savedDay;
            System.arraycopy(lengths, 0, Config.monthLengths, 0, lengths.length);
            CalendarCanvas.setTodayDay(calendar, 0);
            rollover();
        }
        assertArrayEquals(today, calendar.getDate((byte) 1));
    }

    @Test
    @Order(5)
    void februaryIsThatOfTheYearAfterNowruz() {
        // the stored Nowruz of 1402 (2023-03-21): 1402/12/10 is 2024-02-29, in the February of 2024
        short[] stored = {Config.baseYear, Config.baseMonth, Config.baseDay};
        Config.baseYear = 2023;
        Config.baseMonth = 3;
        Config.baseDay = 21;
        try {
            PersianCalendar persian = new PersianCalendar();
            persian.updateDate();
            assertArrayEquals(CalendarConverter.persianToGregorian(1402, 12, 10), persian.convertDate(12, 10, 0));
        } finally {
            Config.baseYear = stored[0];
            Config.baseMonth = stored[1];
            Config.baseDay = stored[2];
        }
    }

    @Test
    @Order(6)
    void rightSoftHidesAndExitSavesAndStopsTheAlarms() throws Exception {
        // setCurrent(null): MicroEmulator keeps the screen (MIDP lets it); the header stops, the alarms run on
        Emu.key(-7);
        assertNull(Emu.get(calendar, "refreshTask"));
        PrayerAlarmThread alarms = Config.mainApp.prayPlay;
        assertTrue(alarms.isAlive());
        // option 12 (row 11): finalexit saves, stops the alarm thread and destroys the MIDlet
        Emu.key(-6);
        for (int i = 0; i < 11; i++) {
            Emu.key(-2);
        }
        Config.hijriDay = 7; // a setting changed since the last save
        Emu.display().keyPressed(-5); // no settle: the MIDlet's display is gone after this key
        long end = System.currentTimeMillis() + 10000;
        while (Emu.get(Config.mainApp, "display") != null && System.currentTimeMillis() < end) {
            Emu.sleep(20);
        }
        assertNull(Emu.get(Config.mainApp, "display"));
        assertFalse((boolean) Emu.get(alarms, "isAlive"));
        // record 1: seven bytes, then persianYear, hijriYear, hijriMonth, hijriDay as shorts
        assertEquals(7, new DataInputStream(new ByteArrayInputStream(Emu.settingsRecord(), 13, 2)).readShort());
    }

    // ---- helpers ----

    /** Runs the midnight task on the event thread. */
    private static void rollover() {
        DailyTask task = new DailyTask(calendar);
        Emu.display().getDisplay().callSerially(task::run);
        Emu.settle();
    }

    private static int monthLength(int year, int month) {
        if (month < 12) {
            return month <= 6 ? 31 : 30;
        }
        int[] g = CalendarConverter.persianToGregorian(year, 12, 30);
        return CalendarConverter.gregorianToPersian(g[0], g[1], g[2])[2] == 30 ? 30 : 29;
    }

    /** Grid cell (0 = Sunday ... 6 = Saturday) of a Persian date's weekday. */
    private static int weekday(int year, int month, int day) {
        int[] g = CalendarConverter.persianToGregorian(year, month, day);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(g[0], g[1] - 1, g[2]);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static int[] hijri(int[] gregorian) {
        CalendarConverter converter = new CalendarConverter();
        converter.setGregorianDate(gregorian[0], gregorian[1], gregorian[2]);
        return converter.getDateFromJulianDay();
    }

    /** CalendarConverter's Hijri month lengths from the month holding Nowruz of the Persian year (13 months). */
    private static byte[] hijriMonthLengths(int persianYear) {
        int[] nowruz = CalendarConverter.persianToGregorian(persianYear, 1, 1);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(nowruz[0], nowruz[1] - 1, nowruz[2]);
        byte[] lengths = new byte[13];
        int[] h = hijri(nowruz);
        int month = h[1];
        int count = h[2] - 1;
        int index = 0;
        while (index < 13) {
            h = hijri(new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)});
            if (h[1] != month) {
                lengths[index++] = (byte) count;
                month = h[1];
                count = 0;
            }
            count++;
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return lengths;
    }

    private static byte[] concat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] part : parts) {
            int at = out.length;
            out = Arrays.copyOf(out, at + part.length);
            System.arraycopy(part, 0, out, at, part.length);
        }
        return out;
    }
}
