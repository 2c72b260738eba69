package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/**
 * First run: the activation screen shows after the splash and stays in force. The SMS number of the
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
        assertEquals(true, Emu.get(sms, "unicodeMode"));
        assertEquals((byte) 4, Emu.get(sms, "state")); // left soft sends, right soft exits
        assertTrue(Config.mainApp.prayPlay.isAlive());

        Emu.key(-6);
        Emu.waitFor(() -> (byte) Emu.get(sms, "state") == 5); // the send failed
        assertEquals(false, Emu.get(sms, "completed"));
        assertEquals(sent, outbox.isDirectory() ? outbox.list().length : 0);
        Emu.key(-6);
        assertEquals((byte) 4, Emu.get(sms, "state")); // asked again

        Emu.display().keyPressed(-7);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Config.mainApp; i++) {
            Emu.sleep(50);
        }
        assertNotSame(Config.mainApp, MIDletBridge.getCurrentMIDlet());
        assertEquals(false, Emu.get(Config.mainApp.prayPlay, "isAlive"));
        assertEquals(1, Config.fontSize);
        byte[] settings = Emu.settingsRecord();
        assertEquals(1, settings[3]); // fontSize, the fourth byte SettingsStore writes
    }
}
