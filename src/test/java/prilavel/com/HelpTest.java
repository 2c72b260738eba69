package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Issue 14: help (calendar option 7), about and the support page (option 8's sub-list, codes 14 and 15). */
@TestMethodOrder(OrderAnnotation.class)
class HelpTest {

    private static CalendarCanvas calendar;

    @BeforeAll
    static void start() {
        calendar = Emu.toCalendar();
    }

    @Test
    @Order(1)
    void helpShowsItsTextScrollsRotatesAndGoesBack() {
        ReaderCanvas help = assertInstanceOf(ReaderCanvas.class, Emu.openOption(9));
        assertEquals(5, (byte) Emu.get(help, "mode"));
        PagedText reader = Config.mainApp.nFont;
        String[] lines = new String[26];
        lines[0] = "Help";
        for (int i = 1; i < lines.length; i++) {
            lines[i] = "Help text line " + i;
        }
        assertArrayEquals(Emu.glyphs(lines), reader.getText());
        assertEquals(26, reader.lineCount);
        assertEquals(0, reader.topLine);
        // Down scrolls one line; 3 turns a page (up to the last full page), with the scroll bar at the first line
        Emu.key(-2);
        assertEquals(1, reader.topLine);
        Emu.key('3');
        int line = Math.min(1 + reader.visibleLines, reader.lineCount - reader.visibleLines);
        assertEquals(line, reader.topLine);
        assertEquals(-line * reader.lineHeight, (int) Emu.get(Config.mainApp.scrollbar, "scrollOffset"));
        // '#' lays the text along the screen's height and turns the page; the first line shown stays
        Emu.key('#');
        assertTrue(Config.landscape);
        assertEquals(line, reader.topLine);
        assertEquals(Config.screenWidth / reader.lineHeight, reader.visibleLines);
        assertEquals(Config.screenWidth, Config.backBuffer.getWidth());
        Emu.key('#');
        assertFalse(Config.landscape);
        // '*' changes to the next font size, at the same line
        byte style = PagedText.styleIndex;
        int lineHeight = reader.lineHeight;
        Emu.key('*');
        assertEquals((style + 1) % 3, PagedText.styleIndex);
        assertTrue(reader.lineHeight != lineHeight);
        assertEquals(line, reader.topLine);
        Emu.key('1');
        assertEquals(Math.max(0, line - reader.visibleLines), reader.topLine);
        // the options list: row 1 rotates
        Emu.keys(-6, -2, -5);
        assertTrue(Config.landscape);
        Emu.key('#');
        Emu.key(-7);
        assertSame(calendar, Emu.current());
    }

    @Test
    @Order(2)
    void aboutShowsItsText() {
        Emu.openOption(10);
        Emu.key(-5); // its row 0
        ReaderCanvas about = assertInstanceOf(ReaderCanvas.class, Emu.current());
        assertEquals(6, (byte) Emu.get(about, "mode"));
        assertArrayEquals(Emu.glyphs("About", "Calendar sample data", "Version 1.0", "Test build"),
                Config.mainApp.nFont.getText());
        Emu.key(-7);
        assertSame(calendar, Emu.current());
    }

    @Test
    @Order(3)
    void supportPageScrollsByItsStepAfterADragAndGoesBack() {
        Emu.openOption(10);
        Emu.keys(-2, -5); // its row 1
        ScrollableCanvas support = assertInstanceOf(ScrollableCanvas.class, Emu.current());
        int top = (int) Emu.get(support, "vScrollY");
        int step = (int) Emu.get(support, "vScrollStep");
        Emu.key(-2);
        assertEquals(top - step, (int) Emu.get(support, "vScrollY"));
        // a drag up of 30 pixels moves the page by 30; the keys keep their own step
        Emu.drag(120, 200, 120, 170);
        assertEquals(top - step - 30, (int) Emu.get(support, "vScrollY"));
        Emu.key(-2);
        assertEquals(top - 2 * step - 30, (int) Emu.get(support, "vScrollY"));
        Emu.key(-1);
        assertEquals(top - step - 30, (int) Emu.get(support, "vScrollY"));
        Emu.key(-6);
        assertSame(calendar, Emu.current());
    }
}
