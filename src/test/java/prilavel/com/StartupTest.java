/*
 * Starts the MIDlet as already activated, dismisses the splash with key -5, and checks that the
 * calendar's date for selector 1 equals today's Persian date.
 */
package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

class StartupTest {

    @Test
    void splashThenCalendarWithTodaySelected() {
        Emu.startActivated();
        assertInstanceOf(SplashCanvas.class, Emu.current());
        Emu.key(-5);
        CalendarCanvas calendar = assertInstanceOf(CalendarCanvas.class, Emu.current());
        int[] today = Emu.persianToday();
        assertArrayEquals(today, calendar.getDate((byte) 1));
    }
}
