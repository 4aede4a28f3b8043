/*
 * Plays games from the main menu to check when trophies unlock. A three-answer streak in Survival
 * must announce trophy 0, whose text stays unlocked after a restart. Fifty answers split over two
 * games must leave trophy 6 locked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrophyTest extends GameHost {
    @Test
    public void threeRightInARowInSurvivalWinsHatTrick() throws Exception {
        startClean();
        toMainMenu(false);
        press(DOWN, DOWN, FIRE);
        assertEquals(9, page());
        assertTrue(((String) get("pendingText")).contains("Answer three questions right in a row"));
        // Leaves the trophy page, and the two UP presses undo the earlier two DOWN presses.
        press(RIGHT_SOFT, UP, UP);

        newGame(1); // Survival
        for (int i = 0; i < 3; i++) {
            // The popup must stay hidden until the third right answer.
            assertFalse(getFlag("trophyPopupShown"));
            nextTurn();
            answer(true);
        }
        press(FIRE);
        waitFor("the trophy announcement", new Condition() {
            public boolean holds() throws Exception { return getFlag("trophyPopupShown"); }
        });
        assertEquals(0, getInt("trophyIndex"));
        assertTrue(((String) get("pendingText")).contains("You answered three questions right in a row."));

        quitGame();
        // Uses start instead of startClean, so the trophy must outlast the restart.
        start();
        toMainMenu(false);
        press(DOWN, DOWN, FIRE);
        assertEquals(9, page());
        assertTrue(((String) get("pendingText")).contains("You answered three questions right in a row."));
    }

    @Test
    public void fiftyAnswersCountWithinOneGameOnly() throws Exception {
        startClean();
        toMainMenu(false);
        newGame(0, 2, 0); // Classic, 20 rounds, 2 players: forty answers
        for (int i = 0; i < 40; i++) {
            answer(false);
            nextTurn();
        }
        newGame(1); // Survival: ten answers
        for (int i = 0; i < 10; i++) {
            answer(i < 7);
            nextTurn();
        }
        // 40 + 10 gives fifty answers in all, but no single game reached fifty.
        assertFalse(getFlag("unlocked", 6));
    }
}
