package prilavel.com;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The on-screen keypad of touch phones, typing a day note. */
class VirtualKeypadTest {

    @Test
    void tappedKeysTypeLettersAndClearRemovesOne() throws Exception {
        Emu.toCalendar();
        assertTrue(SwipeDetector.active); // the emulated phone reports pointer events
        DayCanvas notes = Emu.openDay(); // calendar options, fifth row (code 2): the day's notes
        Emu.keys(-5, -5); // options, row 0: the editor
        TextInputField editor = (TextInputField) Emu.get(notes, "editor");
        Emu.tap(Config.screenWidth / 2, (Integer) Emu.get(editor, "boxY") + editor.getHeight() / 2); // keypad on
        VirtualKeypad keypad = Config.mainApp.virtualKeypad;
        // letter pad: 13 columns, read from the right; keys 2..9 of the multi-tap table without their
        // digits, so key 8 is glyph 34 (key 3, fourth) and key 16 is glyph 10 (key 5, first); the last
        // row ends at the left with the 3-column delete key
        int w = keypad.getWidth() / 13;
        int h = keypad.getHeight() / 4;
        int x0 = Config.screenWidth - keypad.getWidth();
        int y0 = Config.screenHeight - HeaderFooter.footerHeight - keypad.getHeight();
        Emu.tap(x0 + (12 - 8) * w + w / 2, y0 + h / 2);
        Emu.tap(x0 + (12 - 3) * w + w / 2, y0 + h + h / 2);
        assertArrayEquals(new byte[]{34, 10}, editor.getTextBytes());
        Emu.tap(x0 + w, y0 + 3 * h + h / 2);
        assertArrayEquals(new byte[]{34}, editor.getTextBytes());
    }
}
