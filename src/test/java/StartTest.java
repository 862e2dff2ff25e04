/*
 * Checks start-up: a splash screen that holds the logo image, then the title screen, which drops
 * the image, and then any key opening the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashGivesWayToTheTitleThenAnyKeyOpensTheMenu() {
        FightCanvas canvas = Phone.launch();
        assertEquals(0, canvas.screen);
        assertNotNull(Phone.midlet.logoImage);
        Phone.waitFor(() -> canvas.screen == 11);
        assertNull(Phone.midlet.logoImage);
        assertTrue(FightCanvas.soundPlayer instanceof SoundPlayer);
        Phone.press('1');
        assertEquals(12, canvas.screen);
    }
}
