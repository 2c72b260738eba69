package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;

/**
 * Text selection: in the viewer's "Morning prayer" (31 lines), the options open TextReaderCanvas; the
 * passage marked with Fire is sent by SMS (SmsCanvas, SmsSendLoop, SmsSender, the SMS stand-in's outbox) or saved
 * to the memory card (PageFileSaver, LookupTask's popup). Each test starts and ends on the viewer.
 */
@TestMethodOrder(OrderAnnotation.class)
class SelectionTest {
    private static final File MICROEMU = new File(System.getProperty("user.home"), ".microemulator");
    private static final File OUTBOX = new File(MICROEMU, "sms-outbox");
    private static final File CARD = new File(MICROEMU, "filesystem/root1");
    private static final int SMS = 1;
    private static final int SAVE = 2;

    @BeforeAll
    static void openViewer() throws IOException {
        delete(OUTBOX);
        delete(CARD);
        assertTrue(CARD.mkdirs());
        Emu.toCalendar();
        Emu.keys(-6, -2, -2, -5); // options, code 3: supplications
        Emu.key(-5); // row 0: Morning prayer
        assertInstanceOf(ReviewCanvas.class, Emu.current());
    }

    @Test
    @Order(1)
    void sendingWithNoNumberShowsTheWarning() throws IOException {
        markWord(SMS);
        SmsCanvas sms = toSms();
        Emu.key(-6);
        assertEquals((byte) 2, Emu.get(sms, "state"));
        assertEquals(true, Emu.get(sms, "menuVisible"));
        Emu.key(-6);
        assertEquals((byte) 0, Emu.get(sms, "state"));
        assertEquals(0, outbox().length);
        Emu.key(-7);
        assertInstanceOf(ReviewCanvas.class, Emu.current());
    }

    @Test
    @Order(2)
    void sendsThePassageToTheTypedNumber() throws IOException {
        markWord(SMS);
        SmsCanvas sms = toSms();
        Emu.keys(48, 57, 49, 50, 51, 52, 53, 54, 55, 56);
        Emu.key(-6);
        assertEquals((byte) 1, Emu.get(sms, "state")); // the part count is asked for
        assertEquals((byte) 1, Emu.get(sms, "partCount"));
        Emu.key(-6);
        Emu.waitFor(() -> (byte) Emu.get(sms, "state") == 0);
        assertEquals(true, Emu.get(sms, "completed"));
        assertArrayEquals(new String[] {"sms://0912345678\nprayer\r\n"}, outbox());
        Emu.key(-7);
        assertInstanceOf(ReviewCanvas.class, Emu.current());
    }

    /**
     * SmsSendLoop/SmsSender: the whole text is two parts; when a part fails the send stops with the warning.
     * Before the mend the failed sender nulled the loop's reference and the screen stayed in its send state.
     */
    @Test
    @Order(3)
    void aFailedPartOfALongMessageStopsTheSendWithTheWarning() throws IOException {
        TextReaderCanvas reader = openSelection(SMS);
        Emu.key(-5);
        for (int i = 0; i < 30; i++) {
            Emu.key(-2);
        }
        for (int i = 0; i < 20; i++) {
            Emu.key(-3);
        }
        Emu.key(-5);
        assertEquals(((byte[]) Emu.get(reader, "pageBytes")).length, (int) Emu.get(reader, "selectEnd"));
        SmsCanvas sms = toSms();
        assertTrue(((String) Emu.get(sms, "message")).length() > 420, "two parts for SmsSendLoop");
        delete(OUTBOX);
        Files.write(OUTBOX.toPath(), new byte[0]); // no outbox: the SMS service cannot send
        try {
            Emu.keys(48, 57, 49, 50);
            Emu.keys(-6, -6);
            Emu.waitFor(() -> (byte) Emu.get(sms, "state") == 5);
            assertEquals(false, Emu.get(sms, "completed"));
        } finally {
            delete(OUTBOX);
        }
        Emu.keys(-6, -7);
        assertInstanceOf(ReviewCanvas.class, Emu.current());
    }

    @Test
    @Order(4)
    void savesThePassageAsUtf16FileAndReportsSuccess() throws IOException {
        TextReaderCanvas reader = markWord(SAVE);
        Emu.key(-6);
        // the popup with LookupTask's message for savePage() == 0
        byte[] saved = {59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 102, 1, 12, 4, -33, 54,
            1, 18, 17, 113, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33,
            11, -33, -51};
        Emu.waitFor(() -> {
            byte[] shown = (byte[]) Emu.get(Config.mainApp.alertWindow, "messageText");
            return (boolean) Emu.get(reader, "overlayShown") && shown != null && shown.length >= saved.length
                    && Arrays.equals(saved, Arrays.copyOfRange(shown, shown.length - saved.length, shown.length));
        });
        File[] files = new File(CARD, "others/" + Config.cachePrefix).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Page1_\\d{8}-\\d{6}\\.txt"), files[0].getName());
        // byte order mark FF FE, then the passage in UTF-16LE
        assertArrayEquals("\uFEFFprayer\r\n".getBytes(StandardCharsets.UTF_16LE), Files.readAllBytes(files[0].toPath()));
        Emu.key(-5);
        assertInstanceOf(ReviewCanvas.class, Emu.current());
    }

    /**
     * T9InputField:340-358: the number field's blink timer ends when its blink stops (the warning, leaving the
     * screen); each restart takes a new one. Before the mend only the task was cancelled and the timers lived on.
     */
    @Test
    @Order(5)
    void theNumberFieldsBlinkTimerEndsWhenItsBlinkStops() {
        markWord(SMS);
        SmsCanvas sms = toSms();
        T9InputField number = (T9InputField) Emu.get(sms, "pageList");
        Timer first = (Timer) Emu.get(number, "blinkTimer");
        Emu.key(-6); // no number: the warning
        assertEnded(first);
        Emu.key(-6); // back to the number, blinking
        Timer second = (Timer) Emu.get(number, "blinkTimer");
        Emu.key(-7);
        assertInstanceOf(ReviewCanvas.class, Emu.current());
        assertEnded(second);
    }

    /** A cancelled Timer takes no more tasks. */
    private static void assertEnded(Timer timer) {
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
    }

    /**
     * PageFileSaver:32-41: a save into the folder that is already there leaves no file connection open. The files go
     * through MicroEmulator's JSR-75 extension from here on, which keeps a list of the open connections.
     */
    @Test
    @Order(6)
    void aSaveIntoTheExistingFolderLeavesNoFileConnectionOpen() {
        new FileSystem().registerImplementation(new HashMap<>());
        TextReaderCanvas reader = markWord(SAVE);
        Emu.key(-6);
        Emu.waitFor(() -> (boolean) Emu.get(reader, "overlayShown"));
        Object files = ImplFactory.getCGFImplementation("file:///");
        assertEquals(0, ((List<?>) Emu.get(files, "openConnection")).size());
        Emu.key(-5);
        assertInstanceOf(ReviewCanvas.class, Emu.current());
    }

    /** From the viewer: options row 1 (SMS) or 2 (save) opens the selection screen on the text. */
    private static TextReaderCanvas openSelection(int row) {
        return assertInstanceOf(TextReaderCanvas.class, Emu.openOption(row));
    }

    /** Marks "prayer": the first 6 bytes of "Morning prayer", stored right to left (reyarp gninroM). */
    private static TextReaderCanvas markWord(int row) {
        TextReaderCanvas reader = openSelection(row);
        Emu.key(-5);
        Emu.keys(-3, -3, -3, -3, -3, -3);
        Emu.key(-5);
        assertEquals(0, Emu.get(reader, "selectStart"));
        assertEquals(6, Emu.get(reader, "selectEnd"));
        return reader;
    }

    /** Left soft on a marked passage (mode 2): SmsCanvas in user mode, asking for the number. */
    private static SmsCanvas toSms() {
        Emu.key(-6);
        SmsCanvas sms = assertInstanceOf(SmsCanvas.class, Emu.current());
        assertFalse((boolean) Emu.get(sms, "unicodeMode"));
        return sms;
    }

    private static String[] outbox() throws IOException {
        File[] files = OUTBOX.listFiles();
        if (files == null) {
            return new String[0];
        }
        Arrays.sort(files);
        String[] texts = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            texts[i] = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
        }
        return texts;
    }

    private static void delete(File file) throws IOException {
        if (file.exists()) {
            Files.walk(file.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
                    .forEach(File::delete);
        }
    }
}
