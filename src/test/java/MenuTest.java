/*
 * Walks the main menu with the phone's keys, checking the selected index, the sound toggle, the
 * scrolling instructions and the exit screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void keysMoveThroughTheMenuAndSoundOffTurnsToSoundOn() {
        FightCanvas canvas = Phone.menu();
        // Keys 6 and 8 step forward and 4 and 2 step back, wrapping across five items: 0, 1, 2,
        // then 1, 0, 4.
        Phone.press('6', '8');
        assertEquals(2, canvas.menuIndex);
        Phone.press('4', '2', '2');
        assertEquals(4, canvas.menuIndex);
        // The canvas's own codes for RIGHT and DOWN move the selection too, wrapping from 4 to 0
        // and then to 1.
        Phone.press(canvas.getKeyCode(Canvas.RIGHT), canvas.getKeyCode(Canvas.DOWN));
        assertEquals(1, canvas.menuIndex);

        Phone.press('5');
        assertEquals("Sound On", canvas.menuItems[1]);
        assertFalse(FightCanvas.soundPlayer.enabled);
        // The left soft key picks the item just as 5 does, so sound turns back on and the menu
        // stays.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("Sound Off", canvas.menuItems[1]);
        assertTrue(FightCanvas.soundPlayer.enabled);
        assertEquals(12, canvas.screen);
    }

    @Test
    public void instructionsScrollByPagesAndBackReturnsToTheMenu() {
        FightCanvas canvas = Phone.menu();
        Phone.press('8', '8', '5');
        assertEquals(40, canvas.screen);
        assertEquals(29, canvas.helpLines.length);
        // Each down scrolls 108 pixels, and the fourth is held at -324, the end of the text.
        Phone.press('8', '8', '8', '8');
        assertEquals(-324, canvas.scrollOffset);
        Phone.press('2');
        assertEquals(-216, canvas.scrollOffset);
        // Up scrolls back by 108 and stops at 0.
        Phone.press('2', '2', '2');
        assertEquals(0, canvas.scrollOffset);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(40, canvas.screen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, canvas.screen);
    }

    @Test
    public void exitShowsTheThanksForTwoSecondsThenEndsTheMidlet() {
        FightCanvas canvas = Phone.menu();
        // Left from the first item wraps to Exit.
        Phone.press('4');
        long shown = System.currentTimeMillis();
        Phone.press('5');
        assertEquals(20, canvas.screen);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertTrue(System.currentTimeMillis() - shown >= 2000);
    }
}
