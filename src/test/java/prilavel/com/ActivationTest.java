package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/**
 * First run (issue 15): the activation screen shows after the splash and stays in force. The SMS number of the
 * activation is empty, so the SMS service refuses it; nothing here marks the MIDlet activated.
 */
class ActivationTest {

    @Test
    void freshStartShowsActivationWhichFailsAndCancelExitsNotActivated() throws Exception {
        File outbox = new File(System.getProperty("user.home"), ".microemulator/sms-outbox");
        int sent = outbox.isDirectory() ? outbox.list().length : 0;
        Emu.start();
        Emu.key(-5);
        SmsCanvas sms = assertInstanceOf(SmsCanvas.class, Emu.current());
        assertEquals(true, field(sms, "unicodeMode"));
        assertEquals((byte) 4, field(sms, "state")); // OK sends, Cancel exits
        assertTrue(Config.mainApp.prayPlay.isAlive());

        Emu.key(-6);
        waitFor(() -> (byte) field(sms, "state") == 5); // the send failed: warning
        assertEquals(false, field(sms, "completed"));
        assertEquals(sent, outbox.isDirectory() ? outbox.list().length : 0);
        Emu.key(-6);
        assertEquals((byte) 4, field(sms, "state")); // asked again: retry or cancel

        Emu.display().keyPressed(-7);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Config.mainApp; i++) {
            Emu.sleep(50);
        }
        assertNotSame(Config.mainApp, MIDletBridge.getCurrentMIDlet());
        assertEquals(false, field(Config.mainApp.prayPlay, "isAlive"));
        assertEquals(1, Config.fontSize);
        byte[] settings = RecordStore.openRecordStore("SettingDb" + Config.cachePrefix, false).getRecord(1);
        assertEquals(1, settings[3]); // fontSize, the fourth byte SettingsStore writes
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            Emu.settle();
            if (condition.getAsBoolean()) {
                return;
            }
            Emu.sleep(50);
        }
        fail("timed out");
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
