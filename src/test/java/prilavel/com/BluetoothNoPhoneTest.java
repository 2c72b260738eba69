package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        screen = assertInstanceOf(BluetoothScreen.class, Emu.openOption(7)); // row 7 = option 13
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
        assertEquals(10, (byte) Emu.get(screen, "state")); // searching
        Emu.key(-6); // stop
        for (int i = 0; i < 100 && (byte) Emu.get(screen, "state") == 10; i++) {
            Emu.sleep(100);
            Emu.settle();
        }
        assertEquals(9, (byte) Emu.get(screen, "state")); // "no device found" popup
        assertTrue((Boolean) Emu.get(screen, "messageShown"));
        assertEquals(0, ((byte[][]) Emu.get(screen, "deviceNames")).length);
    }
}
