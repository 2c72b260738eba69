package prilavel.com;

import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Test harness: runs BadeSaba in MicroEmulator's headless host in this JVM and drives it. */
final class Emu {

    private Emu() {
    }

    /** Starts the MIDlet behind the activation check: test code alone marks the app activated. */
    static void startActivated() {
        Config.fontSize = 0;
        start();
    }

    /** Starts the MIDlet as a fresh install would (fontSize 1 by default). */
    static void start() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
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

    static void drag(int x0, int y0, int x1, int y1) {
        display().pointerPressed(x0, y0);
        display().pointerDragged((x0 + x1) / 2, (y0 + y1) / 2);
        display().pointerDragged(x1, y1);
        display().pointerReleased(x1, y1);
        settle();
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
}
