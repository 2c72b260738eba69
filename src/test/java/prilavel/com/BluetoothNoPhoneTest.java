package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import emu.Launcher;

/** Issue 13 with no other phone in range (this JVM starts the emulated stack only): a search stopped lists none. */
@TestMethodOrder(OrderAnnotation.class)
class BluetoothNoPhoneTest {

    private static CalendarCanvas calendar;
    private static BluetoothScreen screen;

    @BeforeAll
    static void start() throws Exception {
        Launcher.startStack();
        calendar = Emu.toCalendar();
        Emu.key(-6);
        for (int i = 0; i < 7; i++) {
            Emu.key(-2); // row 7 = option 13
        }
        Emu.key(-5);
        screen = assertInstanceOf(BluetoothScreen.class, Emu.current());
    }

    @Test
    @Order(1)
    void stoppingASearchListsNoneAndSaysSo() throws Exception {
        searchAndStop();
    }

    /** Back on the calendar, the same screen shown again (as option 13 shows one) searches again. */
    @Test
    @Order(2)
    void theScreenShownAgainSearchesAgain() throws Exception {
        Emu.keys(-5, -7); // closes the popup; back
        assertSame(calendar, Emu.current());
        screen.setReturnCanvas(calendar);
        Config.mainApp.setCurrent(screen);
        Emu.settle();
        searchAndStop();
    }

    private static void searchAndStop() throws Exception {
        Emu.key(-6);
        assertEquals(10, (byte) field("state")); // searching
        Emu.key(-6); // stop
        for (int i = 0; i < 100 && (byte) field("state") == 10; i++) {
            Emu.sleep(100);
            Emu.settle();
        }
        assertEquals(9, (byte) field("state")); // "no device found" popup
        assertTrue((Boolean) field("messageShown"));
        assertEquals(0, ((byte[][]) field("deviceNames")).length);
    }

    private static Object field(String name) throws Exception {
        Field f = BluetoothScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }
}
