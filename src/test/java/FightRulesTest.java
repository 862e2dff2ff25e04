/*
 * Each test poses the fighters' frames, energies or rolls by hand, calls update once per step, and
 * then reads health, reaction frames and energies off FightCanvas's static fields. The Before step
 * places the fighters 40 pixels apart and sets total to 3 on both, so every test starts from the
 * same stance.
 */
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The hit rules of SpriteList.update, run as the timer runs it, on a fight the phone has hidden. */
public class FightRulesTest {

    /** Rolls that SpriteList draws to choose a hit's strength. */
    private static Random rolls(int roll) {
        // Only nextInt() is overridden, so the fixed roll holds for calls of that method alone.
        return new Random() {
            public int nextInt() {
                return roll;
            }
        };
    }

    @Before
    public void standTheFightersSideBySide() {
        FightCanvas canvas = Phone.fight(0);
        Phone.onEventThread(canvas::hideNotify);
        FightCanvas.player.setPosition(40, FightCanvas.player.y);
        FightCanvas.opponent.setPosition(80, FightCanvas.opponent.y);
        FightCanvas.player.total = 3;
        FightCanvas.opponent.total = 3;
    }

    @Test
    public void thePlayersPunchHurtsByStrengthCapsEnergyAndCannotHitAReactingOpponent() {
        FightCanvas.player.frame = 4;
        FightCanvas.opponent.frame = 12;
        FightCanvas.leftEnergy = 71;
        FightCanvas.rightEnergy = 71;
        // Roll 0 makes a strong hit: health 70 drops by 4 to 66, the opponent reacts at frame 18,
        // and each side's 71 energy goes to 72 and stops there.
        FightCanvas.sprites.random = rolls(0);
        FightCanvas.sprites.update();
        assertEquals(66, FightCanvas.opponentHealth);
        assertEquals(18, FightCanvas.opponent.frame);
        assertEquals(72, FightCanvas.leftEnergy);
        assertEquals(72, FightCanvas.rightEnergy);

        // The opponent is still in its reaction frame, so the same punch does no more harm.
        FightCanvas.sprites.update();
        assertEquals(66, FightCanvas.opponentHealth);

        FightCanvas.player.frame = 4;
        FightCanvas.opponent.frame = 12;
        // Roll 1 makes a weak hit of 1, with reaction frame 19.
        FightCanvas.sprites.random = rolls(1);
        FightCanvas.sprites.update();
        assertEquals(65, FightCanvas.opponentHealth);
        assertEquals(19, FightCanvas.opponent.frame);
    }

    @Test
    public void theOpponentsPunchHurtsLessWhileThePlayerBacksAway() {
        FightCanvas.opponentOrder[0] = 3;
        FightCanvas.player.frame = 0;
        // Frame 16 is the opponent's punch; against a standing player it takes 5 health, shows
        // reaction frame 6, and gives the player 5 energy and the opponent 2.
        FightCanvas.opponent.frame = 16;
        FightCanvas.sprites.update();
        assertEquals(65, FightCanvas.playerHealth);
        assertEquals(6, FightCanvas.player.frame);
        assertEquals(5, FightCanvas.leftEnergy);
        assertEquals(2, FightCanvas.rightEnergy);

        FightCanvas.player.frame = 0;
        // An offset of -1 moves the player back, which cuts the hit to 1 and shows frame 7.
        FightCanvas.player.setOffset(-1, 0);
        FightCanvas.opponent.frame = 16;
        FightCanvas.sprites.update();
        assertEquals(64, FightCanvas.playerHealth);
        assertEquals(7, FightCanvas.player.frame);
    }
}
