/*
 * Drives an arcade fight through the emulated phone. Phone starts the MIDlet and presses keys on
 * its event thread, and each test then reads FightCanvas's public and static fields to check the
 * screen reached, the chosen character, the opponent draw, the hit and energy rules and the pause
 * menu. Some steps freeze the fight timer with hideNotify, so that frames and positions set by
 * hand hold until a key or a resume moves them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArcadeTest {

    @Test
    public void characterSelectCyclesAndThePickFightsFourOtherOpponents() {
        FightCanvas canvas = Phone.menu();
        // Key 5 on the first menu item opens screen 60 with 12 help lines, and the left soft key
        // moves on to character select, screen 80.
        Phone.press('5');
        assertEquals(60, canvas.screen);
        assertEquals(12, canvas.helpLines.length);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(80, canvas.screen);
        // Left from the first character wraps to the last, index 4, and three rights then go 4, 0,
        // 1, 2.
        Phone.press('4');
        assertEquals(4, FightCanvas.characterIndex);
        Phone.press('6', '6', '6');
        assertEquals(2, FightCanvas.characterIndex);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, canvas.screen);

        // On a second visit the selection starts again at 0, so three rights pick character 3, and
        // the left soft key starts the fight with it.
        Phone.press('5', Phone.LEFT_SOFT, '6', '6', '6', Phone.LEFT_SOFT);
        Phone.waitFor(() -> canvas.screen == 90);
        assertEquals(3, FightCanvas.characterIndex);
        // Five characters less the pick leave four opponents, and each one must appear exactly
        // once and never be the pick.
        boolean[] seen = new boolean[5];
        for (int i = 0; i < 4; i++) {
            int opponent = FightCanvas.opponentOrder[i];
            assertNotEquals(3, opponent);
            assertFalse(seen[opponent]);
            seen[opponent] = true;
        }
        assertEquals(1, FightCanvas.level);
        assertEquals(99, FightCanvas.timeLeft);
    }

    @Test
    public void aPunchThatConnectsHurtsAndChargesAndCombosSpendBars() {
        FightCanvas canvas = Phone.fight(0);
        Phone.waitFor(() -> FightCanvas.frameCount >= 60);
        Phone.onEventThread(canvas::hideNotify);
        FightCanvas.player.frame = 0;
        FightCanvas.opponent.frame = 12;
        // Standing 40 pixels short of the opponent, whose frame is 12, puts the punch in reach.
        FightCanvas.player.setPosition(FightCanvas.opponent.x - 40, FightCanvas.player.y);
        Phone.press('1');
        assertEquals(4, FightCanvas.player.frame);
        // The right soft key lets the hidden fight run again, so the timer can land the punch.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> FightCanvas.opponentHealth < 70 && FightCanvas.leftEnergy > 0);
        assertTrue(FightCanvas.rightEnergy >= 70 - FightCanvas.opponentHealth);

        Phone.onEventThread(canvas::hideNotify);
        FightCanvas.player.frame = 0;
        FightCanvas.player.actionType = 0;
        FightCanvas.leftEnergy = 48;
        // With 48 energy, key 9 is refused, while key 7 starts action 1 at frame 8 and costs 24.
        Phone.press('9');
        assertEquals(0, FightCanvas.player.actionType);
        assertEquals(48, FightCanvas.leftEnergy);
        Phone.press('7');
        assertEquals(1, FightCanvas.player.actionType);
        assertEquals(8, FightCanvas.player.frame);
        assertEquals(24, FightCanvas.leftEnergy);
    }

    @Test
    public void thePauseMenuTogglesSoundResumesAndLeavesForTheMainMenu() {
        FightCanvas canvas = Phone.fight(1);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, canvas.pauseState);
        int frozen = FightCanvas.frameCount;
        // While the fight is paused, keys only move the pause menu and the frame count stays put.
        Phone.press('6');
        assertEquals("Sound Off", canvas.menuItems[canvas.menuIndex]);
        assertEquals(frozen, FightCanvas.frameCount);
        Phone.press('5');
        assertFalse(FightCanvas.soundPlayer.enabled);
        assertEquals("Sound On", canvas.menuItems[1]);
        assertEquals(0, canvas.pauseState);
        Phone.waitFor(() -> FightCanvas.frameCount > frozen);

        Phone.press(Phone.LEFT_SOFT, '4', '6', Phone.RIGHT_SOFT);
        assertFalse(canvas.paused);
        Phone.onEventThread(canvas::hideNotify);
        int hidden = FightCanvas.frameCount;
        // Left from the first pause item wraps to Exit.
        Phone.press(Phone.LEFT_SOFT, '4');
        assertEquals("Exit", canvas.menuItems[canvas.menuIndex]);
        Phone.press('6');
        assertEquals(hidden, FightCanvas.frameCount);
        // The left soft key leaves for the main menu, whose Sound label still reads Sound On from
        // the toggle above.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(12, canvas.screen);
        assertEquals("Sound On", canvas.menuItems[1]);
    }
}
