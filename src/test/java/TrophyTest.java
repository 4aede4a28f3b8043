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
        press(RIGHT_SOFT, UP, UP);

        newGame(1); // Survival
        for (int i = 0; i < 3; i++) {
            assertFalse(getFlag("hasWinner"));
            nextTurn();
            answer(true);
        }
        press(FIRE);
        waitFor("the trophy announcement", new Condition() {
            public boolean holds() throws Exception { return getFlag("hasWinner"); }
        });
        assertEquals(0, getInt("menuIndex"));
        assertTrue(((String) get("pendingText")).contains("You answered three questions right in a row."));

        quitGame();
        start();
        toMainMenu(false);
        press(DOWN, DOWN, FIRE);
        assertEquals(9, page());
        assertTrue(((String) get("pendingText")).contains("You answered three questions right in a row."));
    }
}
