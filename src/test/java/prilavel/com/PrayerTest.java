package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import unnamed.CalendarConverter;

/** Prayer-times page (calendar option 0), the city it uses (list or manual entry) and the azan alarm. */
@TestMethodOrder(OrderAnnotation.class)
class PrayerTest {

    private static Calendar today;

    @BeforeAll
    static void start() {
        Emu.toCalendar();
        today = Calendar.getInstance();
    }

    @Test
    @Order(1)
    void pageShowsTheDaysTimesForTheDefaultCity() throws Exception {
        List<String> shown = openPage();
        int[] persian = CalendarConverter.gregorianToPersian(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH));
        assertEquals(persian[0] + "/" + persian[1] + "/" + persian[2], shown.get(0));
        // Mashhad, zone +3:30 (index 17), daylight saving on: the defaults
        assertEquals(times(59.57, 36.27, 3.5, true), shown.subList(2, 8));
        Emu.key(-7);
    }

    @Test
    @Order(2)
    void cityChosenInTheListMovesThePlaceAndTheTimes() throws Exception {
        openCityList();
        Emu.keys(-1, -1, -1, -1, -1, -5); // from Mashhad (row 5) up to Tehran (row 0)
        assertEquals(35.69, Config.defaultLatitude);
        assertEquals(51.39, Config.defaultLongitude);
        assertArrayEquals(CharMapper.encodeText("Tehran"), Config.cityName);
        Emu.keys(-7, -7); // azan page, settings
        assertEquals(times(51.39, 35.69, 3.5, true), openPage().subList(2, 8));
        Emu.key(-7);
    }

    /** West and south through the sign buttons, an emptied field, and a zone from the list. */
    @Test
    @Order(3)
    void manualLocationMovesThePlaceAndTheTimes() throws Exception {
        openCityList();
        Emu.keys(-1, -5); // from Tehran (row 0) up to 'other' (row 6, 321): TimeEntryCanvas
        assertInstanceOf(TimeEntryCanvas.class, Emu.current());
        Emu.keys(-1, -4, -8, -8, -8, '7', '0', -4, -8, -8, '6', '5'); // longitude: sign to west, 70 . 65
        Emu.keys(-2, -1, -4, -8, -8, -8, '3', '3', -4, -8, -8); // latitude: sign to south, 33 . (emptied)
        Emu.keys(-2, -5, -1, -5); // zone list: up from the first row wraps to the last, -12:00 (index 36)
        Emu.key(-6);
        assertEquals(-70.65, Config.defaultLongitude);
        assertEquals(-33.0, Config.defaultLatitude);
        assertEquals(36, Config.timeZone);
        assertEquals(321, Config.cityIndex);
        Emu.keys(-7, -7, -7); // city list, azan page, settings
        assertEquals(times(-70.65, -33.0, -12, true), openPage().subList(2, 8));
        Emu.key(-7);
    }

    /**
     * Noon azan on, muezzin 4; daylight saving switched off, which restarts the alarm thread,
     * with the clock correction set so that its first check falls on the noon minute. At the manual
     * place of the test before, dawn has a two-digit hour and noon a one-digit one: the thread's
     * separator search once started at dawn's separator index, missed noon's and died.
     */
    @Test
    @Order(4)
    void alarmShowsThePageAndPlaysTheChosenAzanUntilBack() throws Exception {
        Emu.openSettings();
        Emu.keys(-2, -2, -2, -2, -2, -2, -5, -5, -2, -5, -7); // azan page (row 6), azan times: noon on
        Emu.keys(-2, -2, -5, -2, -2, -2, -2, -6); // muezzin page: row 4, stored
        Emu.keys(-5, -1, -5); // azan page, daylight saving page
        String noon = times(-70.65, -33.0, -12, false).get(2);
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.SECOND) >= 55) {
            Emu.sleep((61 - now.get(Calendar.SECOND)) * 1000L);
            now = Calendar.getInstance();
        }
        int colon = noon.indexOf(':');
        int noonMinute = Integer.parseInt(noon.substring(0, colon)) * 60 + Integer.parseInt(noon.substring(colon + 1));
        Config.clockCorrection = String.valueOf(noonMinute - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE));
        Emu.key(-5); // daylight saving off: startPrayer
        for (int i = 0; i < 100 && !(Emu.current() instanceof ReaderCanvas); i++) {
            Emu.sleep(100);
        }
        Emu.settle();
        ReaderCanvas page = assertInstanceOf(ReaderCanvas.class, Emu.current());
        assertEquals((byte) 20, Emu.get(page, "mode"));
        assertEquals(noon, shown(page).get(4));
        Player player = (Player) Emu.get(Config.mainApp.playSound, "player");
        assertEquals(Player.STARTED, player.getState());
        Emu.key(-7);
        assertEquals(Player.PREFETCHED, player.getState());
        assertInstanceOf(CalendarCanvas.class, Emu.current());
    }

    /** A coordinate's fraction byte below ten is its hundredths, a multiple of ten its tenths. */
    @Test
    @Order(5)
    void cityFractionsBelowTenAndInTenthsKeepTheirPlace() {
        openCityList();
        Emu.keys(-1, -1, -1, -5); // from 'other' (row 6) up to Tabriz (row 3)
        assertEquals(38.08, Config.defaultLatitude);
        assertEquals(46.29, Config.defaultLongitude);
        Emu.keys(-7, -7); // azan page, settings
        openCityList();
        Emu.keys(-1, -5); // from Tabriz (row 3) up to Shiraz (row 2)
        assertEquals(29.6, Config.defaultLatitude);
        assertEquals(52.54, Config.defaultLongitude);
        Emu.keys(-7, -7);
    }

    private static void openCityList() {
        Emu.openSettings();
        Emu.keys(-2, -2, -2, -2, -2, -2, -5, -2, -2, -2, -5); // azan page (row 6), city (row 3)
        assertInstanceOf(BrowseCanvas.class, Emu.current());
    }

    /** Calendar option 0; the times the page shows. */
    private static List<String> openPage() throws Exception {
        Emu.keys(-6, -5);
        return shown(assertInstanceOf(ReaderCanvas.class, Emu.current()));
    }

    /** Dawn, sunrise, noon, sunset, maghrib and midnight of today, as the page lists them. */
    private static List<String> times(double longitude, double latitude, double zone, boolean dst) {
        PrayerTimes t = new PrayerTimes(6);
        t.calculate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH),
                new double[] {longitude, latitude}, zone, dst);
        return List.of(t.getDawnTime(), t.getSunriseTime(), t.getNoonTime(), t.getSunsetTime(), t.getMaghribTime(),
                t.getMidnightTime());
    }

    /** The page's lines (its text split at 0xE0), each read from its trailing run of digits, ':' and '/'. */
    private static List<String> shown(ReaderCanvas page) throws Exception {
        byte[] text = (byte[]) Emu.get(Emu.get(page, "reader"), "text");
        List<String> lines = new ArrayList<>();
        int end = text.length;
        for (int i = text.length - 1; i >= -1; i--) {
            if (i < 0 || text[i] == (byte) 0xE0) {
                StringBuilder s = new StringBuilder();
                for (int k = end - 1; k > i; k--) { // stored reversed: the last byte is the first character
                    int c = text[k] & 0xFF;
                    if (c >= 0xAB && c <= 0xB4) {
                        s.append((char) ('0' + c - 0xAB));
                    } else if (c == 0xD0 || c == 0xCE) {
                        s.append(c == 0xD0 ? ':' : '/');
                    } else {
                        break;
                    }
                }
                lines.add(0, s.toString());
                end = i;
            }
        }
        return lines;
    }
}
