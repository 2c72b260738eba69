package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Reading texts: catalogue browser (calendar options 3/4), the day's rituals (option 1) and the text viewer. */
@TestMethodOrder(OrderAnnotation.class)
class ReadingTest {

    private static CalendarCanvas calendar;

    @BeforeAll
    static void start() {
        calendar = Emu.toCalendar();
    }

    /** Back keys until the calendar shows again (also after a failed test). */
    @AfterEach
    void backToCalendar() {
        for (int i = 0; i < 6 && Emu.current() != calendar; i++) {
            Emu.key(-7);
        }
        assertEquals(calendar, Emu.current());
    }

    /** Calendar option row 2, code 3 (rows carry codes 0, 1, 3, 4, ...): the supplications. */
    private static BrowseCanvas openSupplications() {
        return assertInstanceOf(BrowseCanvas.class, Emu.openOption(2));
    }

    private static int[][] rows(BrowseCanvas b) throws Exception {
        return (int[][]) Emu.get(b, "recordInfo");
    }

    @Test
    @Order(1)
    void browseSubCategoryOpensTextAndBackWalksTheHistory() throws Exception {
        BrowseCanvas browse = openSupplications();
        assertEquals(3, rows(browse).length);
        Emu.keys(-2, -2, -5); // "More prayers" -> sub-category 1
        assertEquals(3, rows(browse)[0][1]);
        Emu.keys(-2, -5); // "Prayer of peace": position 4 = book 2, entry 2
        assertInstanceOf(ReviewCanvas.class, Emu.current());
        assertArrayEquals(Emu.entry("/mth.da/1/12/2", 2), Config.mainApp.nFont.getText());

        Emu.key(-7);
        assertEquals(browse, Emu.current());
        assertEquals(1, (Integer) Emu.get(browse, "currentCategoryId"));
        assertEquals(1, Config.mainApp.selectOption.getSelectedIndex());
        Emu.key(-7);
        assertEquals(0, (Integer) Emu.get(browse, "currentCategoryId"));
        assertEquals(3, rows(browse).length);
        assertEquals(2, Config.mainApp.selectOption.getSelectedIndex());
        Emu.key(-7);
        assertEquals(calendar, Emu.current());
    }

    @Test
    @Order(2)
    void searchNarrowsRowsAndDeleteShowsAll() throws Exception {
        BrowseCanvas browse = openSupplications();
        Emu.keys(50, 35); // Persian letter 0x23 (multi-tap, committed by '#', which then switches to Latin)
        assertEquals(0, rows(browse).length);
        Emu.key(42); // '*' deletes it
        assertEquals(3, rows(browse).length);
        Emu.keys(54, 35); // 'm': "Morning prayer", "More prayers"
        int[][] found = rows(browse);
        assertEquals(2, found.length);
        assertEquals(1, found[0][1]);
        assertEquals(-1, found[1][2]);

        Emu.keys(-2, -5, -7); // into "More prayers" and back: the search comes back with the rows
        assertEquals(2, rows(browse).length);
    }

    @Test
    @Order(3)
    void daysRitualsShowTheSelectedDaysText() throws Exception {
        Emu.key(-1);
        int[] h = calendar.getDate((byte) 2);
        Emu.openOption(1);
        assertInstanceOf(ReviewCanvas.class, Emu.current());
        assertArrayEquals(Emu.entry("/mth.da/1/11/1", (h[1] - 1) * 30 + h[2]), Config.mainApp.nFont.getText());
        Emu.key(-7);
        assertEquals(calendar, Emu.current());
    }

    @Test
    @Order(4)
    void autoScrollAdvancesTheFirstLine() throws Exception {
        Config.scrollSpeed = 1;
        openSupplications();
        Emu.key(-5); // "Morning prayer", 31 lines
        assertEquals(0, Config.mainApp.nFont.topLine);
        Emu.keys(-6, -5); // option row 0: auto-scroll
        Emu.sleep(1800);
        Emu.settle();
        assertTrue(Config.mainApp.nFont.topLine >= 1);
    }

    /** BrowseCanvas:125-140: turning the phone keeps the selected row. */
    @Test
    @Order(5)
    void rotationKeepsTheSelectedRow() throws Exception {
        openSupplications();
        Emu.keys(-2, -2);
        Emu.resizeScreen(320, 240);
        assertEquals(320, Config.screenWidth);
        assertEquals(2, Config.mainApp.selectOption.getSelectedIndex());
        Emu.resizeScreen(240, 320);
        assertEquals(240, Config.screenWidth);
    }

    /**
     * TextReaderCanvas:240-272: with the phone turned and the reader rotated, the selection's window holds more lines
     * than the viewer's; opened from the viewer's last page, the window top is capped below the viewer's top line, and
     * the cursor starts on the line it is drawn on.
     */
    @Test
    @Order(6)
    void selectionFromTheLastPageStartsOnTheCursorsLine() {
        Emu.resizeScreen(320, 240);
        Config.landscape = true;
        try {
            openSupplications();
            Emu.key(-5); // "Morning prayer", 31 lines
            for (int i = 0; i < 31; i++) {
                Emu.key(-2);
            }
            TextReaderCanvas reader = assertInstanceOf(TextReaderCanvas.class, Emu.openOption(2));
            int line = (int) Emu.get(reader, "lineInWindow");
            assertTrue(line > 0);
            assertEquals(((int[]) Emu.get(reader, "lineStarts"))[line] + 1, Emu.get(reader, "cursorPos"));
            Emu.keys(-7, -7, -7);
        } finally {
            Config.landscape = false;
            Emu.resizeScreen(240, 320);
        }
    }
}
