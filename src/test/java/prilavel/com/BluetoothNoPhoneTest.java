package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import emu.Launcher;

/**
 * Sending the application over Bluetooth with no other phone in range (this JVM starts the emulated stack only): a
 * search stopped lists none.
 */
class BluetoothNoPhoneTest {

    @Test
    void stoppingASearchListsNoneAndSaysSo() throws Exception {
        Launcher.startStack();
        Emu.toCalendar();
        BluetoothScreen screen = assertInstanceOf(BluetoothScreen.class, Emu.openOption(7)); // row 7 = option 13
        Emu.key(-6);
        assertEquals(10, (byte) Emu.get(screen, "state")); // the search runs
        Emu.key(-6); // stop
        for (int i = 0; i < 100 && (byte) Emu.get(screen, "state") == 10; i++) {
            Emu.sleep(100);
            Emu.settle();
        }
        assertEquals(9, (byte) Emu.get(screen, "state")); // popup state 9
        assertTrue((Boolean) Emu.get(screen, "messageShown"));
        assertEquals(0, ((byte[][]) Emu.get(screen, "deviceNames")).length);
    }
}
