/*
 * Plays whole matches by setting health or the clock on FightCanvas's static fields and letting
 * the game's timer end and score each round. Each test alternates a forced result with a wait for
 * the next round to open. The asserts then check round results, scores, levels, the continue
 * prompt and the saved high scores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MatchTest {

    /** Knocks the opponent out and waits until the round is over and scored. */
    private static void winRound() {
        FightCanvas.opponentHealth = 0;
        Phone.waitFor(() -> FightCanvas.roundOver);
    }

    /**
     * Waits for the given round to open and not just for the old one to be scored, so the next
     * forced result lands in the new round.
     */
    private static void nextRound(int round) {
        Phone.waitFor(() -> FightCanvas.round == round && !FightCanvas.roundOver);
    }

    @Test
    public void knockoutsWinRoundsAndMatchesUpToTheLastLevel() {
        FightCanvas canvas = Phone.fight(4);
        FightCanvas.playerHealth = 35;
        winRound();
        assertEquals(1, FightCanvas.round1Result);
        assertEquals(26, FightCanvas.player.frame);
        // A first-round win with 35 health left scores 50 plus the seconds left.
        assertEquals(50 + FightCanvas.timeLeft, FightCanvas.totalScore);
        int firstRound = FightCanvas.totalScore;
        nextRound(2);
        assertEquals(70, FightCanvas.playerHealth);
        winRound();
        // The second win adds 200 plus the seconds left, after health was reset to 70.
        assertEquals(firstRound + 200 + FightCanvas.timeLeft, FightCanvas.totalScore);

        Phone.waitFor(() -> FightCanvas.level == 2);
        assertEquals(1, FightCanvas.round);
        assertEquals(0, FightCanvas.round1Result);
        // Jumping to level 4 makes this match the last, and its win shows the high score screen,
        // where points[0] is the top score and points[1] the last.
        FightCanvas.level = 4;
        winRound();
        nextRound(2);
        winRound();
        Phone.waitFor(() -> canvas.screen == 50);
        assertEquals(FightCanvas.totalScore, canvas.scores.points[1]);
        assertEquals(FightCanvas.totalScore, canvas.scores.points[0]);
    }

    @Test
    public void aLostMatchAsksToContinueYesReplaysTheLevelNoSavesTheScore() {
        FightCanvas canvas = Phone.fight(0);
        winRound();
        int won = FightCanvas.totalScore;
        nextRound(2);
        // Running out the clock loses the round as result 2 and adds nothing to the score.
        FightCanvas.timeLeft = 0;
        Phone.waitFor(() -> FightCanvas.roundOver);
        assertEquals(2, FightCanvas.round2Result);
        assertEquals(won, FightCanvas.totalScore);
        nextRound(3);
        FightCanvas.playerHealth = 0;
        Phone.waitFor(() -> canvas.showContinue);

        // Yes on the continue prompt replays level 1 from round 1, with the score and the round
        // results cleared.
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(canvas.showContinue);
        assertEquals(1, FightCanvas.round);
        assertEquals(0, FightCanvas.totalScore);
        assertEquals(0, FightCanvas.round1Result);
        assertEquals(1, FightCanvas.level);

        winRound();
        nextRound(2);
        FightCanvas.playerHealth = 0;
        nextRound(3);
        FightCanvas.playerHealth = 0;
        Phone.waitFor(() -> canvas.showContinue);
        // No saves the total as the last score and shows the high scores.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(50, canvas.screen);
        assertEquals(FightCanvas.totalScore, canvas.scores.points[1]);
    }
}
