package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

import unnamed.CalendarConverter;

/** Test harness: runs BadeSaba in MicroEmulator's headless host in this JVM and drives it. */
final class Emu {

    private Emu() {
    }

    /** Starts the MIDlet behind the activation check: test code alone marks the app activated. */
    static void startActivated() {
        Config.fontSize = 0;
        start();
    }

    /** Where the MIDlet's record stores live: "memory", or "file" (under user.home) for a test that restarts it. */
    static String rms = "memory";

    /** Starts the MIDlet as a fresh install would (fontSize 1 by default). */
    static void start() {
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "--resizableDevice", "240", "320",
                "prilavel.com.BadeSaba", "--propertiesjad", "MTH.jad"});
        settle();
    }

    /** Starts activated and leaves the splash: the calendar is then the current screen. */
    static CalendarCanvas toCalendar() {
        startActivated();
        key(-5);
        return (CalendarCanvas) current();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the queued events are handled and the screen is painted. */
    static void settle() {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display().getDisplay().callSerially(done::countDown);
            try {
                if (!done.await(20, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("event thread busy");
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            display().serviceRepaints();
        }
    }

    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /**
     * A drag from (x0, y0) to (x1, y1) in one move, each pointer event handled before the next (MicroEmulator merges
     * drags still queued).
     */
    static void drag(int x0, int y0, int x1, int y1) {
        display().pointerPressed(x0, y0);
        settle();
        display().pointerDragged(x1, y1);
        settle();
        display().pointerReleased(x1, y1);
        settle();
    }

    /** Turns the emulated screen to width x height and waits until the MIDlet has laid itself out again. */
    static void resizeScreen(int width, int height) {
        J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        device.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display().sizeChanged();
        settle();
    }

    /** Left soft, Down {@code row} times, Fire: opens that row of the options list; returns the screen then shown. */
    static Displayable openOption(int row) {
        key(-6);
        for (int i = 0; i < row; i++) {
            key(-2);
        }
        key(-5);
        return current();
    }

    /** Calendar option row 6 (code 6): the settings list. */
    static MainCanvas openSettings() {
        return assertInstanceOf(MainCanvas.class, openOption(6));
    }

    /** Calendar options, fifth row (code 2): the selected day's notes. */
    static DayCanvas openDay() {
        keys(-5, -2, -2, -2, -2, -5);
        return assertInstanceOf(DayCanvas.class, current());
    }

    /** What was painted last, as an AWT image. */
    static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Settles, then checks the condition, every 50 ms up to 100 times; fails the test if it never holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        fail("timed out");
    }

    /** The value of a field the object's own class declares, private or not. */
    static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Today's Persian date (year, month, day) from the system clock. */
    static int[] persianToday() {
        Calendar now = Calendar.getInstance();
        return CalendarConverter.gregorianToPersian(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
    }

    /** Record 1 of the settings store (SettingDb + cachePrefix), as SettingsStore last saved it. */
    static byte[] settingsRecord() throws RecordStoreException {
        RecordStore settings = RecordStore.openRecordStore("SettingDb" + Config.cachePrefix, false);
        try {
            return settings.getRecord(1);
        } finally {
            settings.closeRecordStore();
        }
    }

    /** Entry k (from 1) of an indexed text resource (int32 n; int32 off[n]; bytes). */
    static byte[] entry(String path, int k) throws IOException {
        try (DataInputStream in = new DataInputStream(Emu.class.getResourceAsStream(path))) {
            int n = in.readInt();
            int[] off = new int[n];
            for (int i = 0; i < n; i++) {
                off[i] = in.readInt();
            }
            in.skipBytes(off[k - 1]);
            byte[] text = new byte[off[k] - off[k - 1]];
            in.readFully(text);
            return text;
        }
    }

    /** Display lines in the data's glyph codes: each stored last character first, joined by 0xE0. */
    static byte[] glyphs(String... lines) {
        byte[] out = new byte[0];
        for (String line : lines) {
            int at = out.length;
            out = Arrays.copyOf(out, at + (at > 0 ? 1 : 0) + line.length());
            if (at > 0) {
                out[at++] = (byte) 0xE0;
            }
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(line.length() - 1 - i);
                int code = c >= 'A' && c <= 'Z' ? 0x77 + c - 'A' : c >= 'a' && c <= 'z' ? 0x91 + c - 'a'
                        : c >= '0' && c <= '9' ? 0xAB + c - '0' : c == '.' ? 0xCD : 0xDF;
                out[at + i] = (byte) code;
            }
        }
        return out;
    }
}
