package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

import unnamed.CalendarConverter;

class StartupTest {

    @Test
    void splashThenCalendarWithTodaySelected() {
        Emu.startActivated();
        assertInstanceOf(SplashCanvas.class, Emu.current());
        Emu.key(-5);
        CalendarCanvas calendar = assertInstanceOf(CalendarCanvas.class, Emu.current());
        Calendar now = Calendar.getInstance();
        int[] today = CalendarConverter.gregorianToPersian(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        assertArrayEquals(today, calendar.getDate((byte) 1));
    }
}
