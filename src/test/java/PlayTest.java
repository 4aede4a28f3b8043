/*
 * Plays one round of two-player Classic with a right and a wrong answer, then a Survival game lost
 * after three wrong answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameHost {
    @Test
    public void rightAnswerScoresBySpeedAndWrongOneNothing() throws Exception {
        startClean();
        toMainMenu(false);
        newGame(0, 0, 0); // Classic, 5 rounds, 2 players
        assertEquals(2, getInt("slotCount"));
        answer(true);
        int score = (Integer) slot(0, "score");
        // A right answer scores between 1000 and 3000 and a wrong one leaves 0. After both players
        // answer, play returns to player 0 in round 1.
        assertTrue("score " + score, score >= 1000 && score <= 3000);
        nextTurn();
        assertEquals(1, getInt("currentPlayer"));
        answer(false);
        assertEquals(0, slot(1, "score"));
        nextTurn();
        assertEquals(0, getInt("currentPlayer"));
        assertEquals(1, getInt("roundIndex"));
    }

    @Test
    public void threeWrongAnswersEndSurvivalWithTheFinalRanking() throws Exception {
        startClean();
        toMainMenu(false);
        newGame(1); // Survival
        // Survival sets gameMode to 3 and gives 3 lives.
        assertEquals(3, getInt("gameMode"));
        assertEquals(3, slot(0, "lives"));
        // Each wrong answer costs one life. After the last one, fire is pressed until screen 9
        // shows, which still counts as playing, and leaving it ends the game on page 0.
        for (int lives = 2; lives >= 0; lives--) {
            answer(false);
            assertEquals(lives, slot(0, "lives"));
            if (lives > 0) {
                nextTurn();
            }
        }
        press(FIRE);
        waitFor("the final ranking", new Condition() {
            public boolean holds() throws Exception {
                if (getInt("currentScreen") != 9) {
                    press(FIRE);
                }
                return getInt("currentScreen") == 9;
            }
        });
        assertTrue(getFlag("playing"));
        nextTurn();
        assertFalse(getFlag("playing"));
        assertEquals(0, page());
    }
}
