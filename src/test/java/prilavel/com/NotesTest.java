package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;
import java.util.TreeMap;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Day notes (calendar option 2): add, refuse empty, edit, delete; the day's mark in the calendar. */
@TestMethodOrder(OrderAnnotation.class)
class NotesTest {

    private static CalendarCanvas calendar;
    private static int day;
    private static String store;

    @BeforeAll
    static void start() {
        calendar = Emu.toCalendar();
        int[] date = calendar.getDate((byte) 1);
        int month = date[1];
        day = date[2];
        // the store of a day is named by its day of the Persian year (months 1-6 have 31 days)
        store = String.valueOf(month <= 6 ? (month - 1) * 31 + day : 186 + (month - 7) * 30 + day);
    }

    @Test
    @Order(1)
    void addByMultiTapStoresTheGlyphsAndBackMarksTheDay() throws Exception {
        Emu.openDay();
        Emu.keys(-5, -5); // options, row 0
        // key 2 twice = glyph 38; key 3 commits it and starts glyph 0, which the one-second timeout commits
        Emu.keys(50, 50, 51);
        Emu.sleep(1300);
        Emu.settle();
        Emu.key(-5);
        // stored joined (TextSync): 38 in its initial form 3, 0 in its final form 1
        assertArrayEquals(new byte[]{3, 1}, records().get(1));
        // a second note; '#' commits its one glyph (10)
        Emu.keys(-5, -5, 53, 35, -5);
        assertEquals(2, records().size());
        assertArrayEquals(new byte[]{10}, records().get(2));
        Emu.key(-7);
        assertSame(calendar, Emu.current());
        assertEquals(1, Config.markedDays[Integer.parseInt(store) - 1]);
        assertEquals(true, eventFlags()[day - 1]);
    }

    @Test
    @Order(2)
    void emptyNoteIsRefused() throws Exception {
        DayCanvas notes = Emu.openDay();
        Emu.keys(-5, -5, -5); // save at once: no text
        assertEquals(true, Emu.get(notes, "addingMode"));
        Emu.keys(50, 35, -8, -5); // a glyph typed and deleted: empty text
        assertEquals(true, Emu.get(notes, "addingMode"));
        assertEquals(2, records().size());
        Emu.keys(-7, -7); // close the editor, then the day
        assertSame(calendar, Emu.current());
    }

    @Test
    @Order(3)
    void editChangesTheRecord() throws Exception {
        Emu.openDay();
        Emu.keys(-5, -2, -2, -5); // first row, options, row 2
        Emu.keys(-8, 52); // delete glyph 0, type glyph 65 (key 4)
        Emu.sleep(1300);
        Emu.settle();
        Emu.key(-5);
        Map<Integer, byte[]> records = records();
        assertArrayEquals(new byte[]{3, 14}, records.get(1)); // 38 initial, 65 final
        assertArrayEquals(new byte[]{10}, records.get(2));
        Emu.key(-7);
    }

    @Test
    @Order(4)
    void deleteRemovesTheRecordAndTheMarkGoesWithTheLastNote() throws Exception {
        Emu.openDay();
        Emu.keys(-2, -5, -2, -5, -5); // second row, options, row 1, confirm
        assertEquals(1, records().size());
        assertArrayEquals(new byte[]{3, 14}, records().get(1));
        Emu.key(-7);
        assertEquals(1, Config.markedDays[Integer.parseInt(store) - 1]);
        Emu.openDay();
        Emu.keys(-5, -2, -5, -5);
        assertEquals(0, records().size());
        Emu.key(-7);
        assertSame(calendar, Emu.current());
        assertEquals(0, Config.markedDays[Integer.parseInt(store) - 1]);
        assertEquals(false, eventFlags()[day - 1]);
    }

    /**
     * The records of the day's store by id. Left open: MicroEmulator keeps one open state per store, so a
     * close here would close the day screen's store too.
     */
    private static Map<Integer, byte[]> records() throws Exception {
        Map<Integer, byte[]> records = new TreeMap<>();
        RecordStore rs = RecordStore.openRecordStore(store, false);
        for (int id = 1; id < rs.getNextRecordID(); id++) {
            try {
                records.put(id, rs.getRecord(id));
            } catch (InvalidRecordIDException deleted) {
                // gone
            }
        }
        return records;
    }

    private static boolean[] eventFlags() throws Exception {
        return (boolean[]) Emu.get(calendar, "eventFlags");
    }
}
