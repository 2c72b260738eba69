package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import emu.Launcher;
import emu.OtherPhone;

/** Calendar option 13 sends the application over Bluetooth to the other phone (stubs/emu/OtherPhone). */
@TestMethodOrder(OrderAnnotation.class)
class BluetoothTest {

    private static BluetoothScreen screen;

    @BeforeAll
    static void start() throws Exception {
        Launcher.startStack();
        OtherPhone.start();
        Emu.toCalendar();
        screen = assertInstanceOf(BluetoothScreen.class, Emu.openOption(7)); // row 7 = option 13
    }

    @Test
    @Order(1)
    void searchFindsThePhoneAndFireOnItPushesTheApplication() throws Exception {
        Emu.key(-6);
        awaitPopup(12);
        assertArrayEquals(new byte[][]{CharMapper.encodeText(OtherPhone.name)},
                (byte[][]) Emu.get(screen, "deviceNames"));
        Emu.keys(-5, -5); // closes the popup; Fire on the phone
        awaitPopup(7);
        assertPushedWhole();
    }

    /** A body of whole 30 KB buffers: the last read gives -1, which must end the loop, not be written. */
    @Test
    @Order(2)
    void aBodyOfWholeBuffersIsPushedWhole() throws Exception {
        // what getResourceAsStream("") yields here is the listing of this package's folder: pad it to 30720 bytes
        Path dir = Paths.get(BluetoothSender.class.getResource("").toURI());
        int missing = 30 * 1024 - resource().length;
        assertTrue(missing > 200, "listing already near 30 KB: " + missing);
        try {
            for (int n = 0; missing > 0; n++) {
                int length = missing > 250 ? 150 : missing - 1; // a name and its line feed; the last one >= 99
                Files.createFile(dir.resolve(("zpad" + n + "_" + "x".repeat(length)).substring(0, length)));
                missing -= length + 1;
            }
            assertEquals(30 * 1024, resource().length);
            Emu.keys(-5, -5); // closes popup 7; Fire on the phone again
            awaitPopup(7);
            assertPushedWhole();
        } finally {
            try (var pads = Files.newDirectoryStream(dir, "zpad*")) {
                for (Path pad : pads) {
                    Files.delete(pad);
                }
            }
        }
    }

    /** The other phone got MTH.jar, application/java-archive: a ZIP entry header, then all the resource's bytes. */
    private static void assertPushedWhole() throws Exception {
        List<String> log = Files.readAllLines(new File(OtherPhone.INBOX, "received.txt").toPath());
        byte[] jar = Files.readAllBytes(new File(OtherPhone.INBOX, "MTH.jar").toPath());
        assertEquals("MTH.jar\tapplication/java-archive\t" + jar.length, log.get(log.size() - 1));
        assertArrayEquals(new byte[]{'P', 'K', 3, 4}, Arrays.copyOf(jar, 4));
        assertArrayEquals(resource(), Arrays.copyOfRange(jar, 30, jar.length));
    }

    private static byte[] resource() throws Exception {
        try (InputStream in = BluetoothSender.class.getResourceAsStream("")) {
            return in.readAllBytes();
        }
    }

    /** Waits while the screen searches or sends (popups 10, 11, 8), then expects popup {@code state}. */
    private static void awaitPopup(int state) throws Exception {
        for (int i = 0; i < 100 && Arrays.asList(8, 10, 11).contains((int) (byte) Emu.get(screen, "state")); i++) {
            Emu.sleep(100);
            Emu.settle();
        }
        assertEquals(state, (byte) Emu.get(screen, "state"));
        assertTrue((Boolean) Emu.get(screen, "messageShown"));
    }
}
