/*
 * Fills the saved data with a Survival game under another avatar and a saved Classic game, which
 * set unlocked[0] and options[5]. It then opens the reset question on the options page: declining
 * keeps the data, and confirming restores the default names, avatars and high-score tables. The
 * second test resets first and checks that a finished Classic game enters a table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResetTest extends GameHost {
    @Test
    public void resetDataBringsBackTheDefaults() throws Exception {
        startClean();
        toMainMenu(false);
        // Survival with another avatar: three right answers win a trophy, three wrong ones enter the score
        press(FIRE, DOWN, FIRE);
        waitFor("the focus on Start", new Condition() {
            public boolean holds() throws Exception { return getInt("focusedWidget") == 0; }
        });
        // Down, right and up change the first player's avatar and return to Start, and the name
        // becomes Bella along with the avatar.
        press(DOWN, RIGHT, UP, FIRE);
        waitFor("the game", new Condition() {
            public boolean holds() throws Exception { return getFlag("playing"); }
        });
        assertEquals("Bella", slot(0, "name"));
        // nextTurn returns at once when a turn screen is already showing; three right answers and
        // then three wrong ones end the Survival game.
        for (int i = 0; i < 6; i++) {
            nextTurn();
            answer(i < 3);
        }
        nextTurn();
        // a saved game of Classic
        newGame(0, 0, 0);
        answer(true);
        nextTurn();
        answer(true);
        nextTurn();
        quitGame();
        assertTrue(getFlag("unlocked", 0));
        assertEquals(1, getInt("options", 5));

        press(DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
        assertEquals("Reset all high scores, trophies, names and the saved game?", get("dialogText"));
        // The right soft key declines and keeps the trophy; fire reopens the question and the left
        // soft key confirms it.
        press(RIGHT_SOFT);
        assertTrue(getFlag("unlocked", 0));
        press(FIRE, LEFT_SOFT);
        assertFalse(getFlag("unlocked", 0));
        assertEquals("Alex", get("slotNames", 0));
        assertEquals(0, getInt("slotAvatars", 0));
        press(RIGHT_SOFT, UP, UP, UP, FIRE);
        assertEquals(7, page());
        press(RIGHT_SOFT, DOWN, FIRE, LEFT);
        assertTrue((String) get("pendingText"), ((String) get("pendingText")).startsWith("\u00141. ---\u001540000\n"));
    }

    @Test
    public void aGameEndedAfterAResetRanksInItsOwnTable() throws Exception {
        startClean();
        toMainMenu(false);
        press(DOWN, FIRE); // the Classic high scores, then Reset data
        assertEquals(8, page());
        // Leaves the table, confirms the reset from the options page, then returns to the first
        // main-menu entry.
        press(RIGHT_SOFT, UP, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, LEFT_SOFT, RIGHT_SOFT, UP, UP, UP);
        newGame(0, 0, 0);
        for (int i = 0; i < 10; i++) {
            answer(true);
            nextTurn();
        }
        assertEquals(0, page());
        press(DOWN, FIRE);
        String table = (String) get("pendingText");
        // The table must show its 10000 entry and no 40000, a value the first test finds in a
        // table after a reset.
        assertTrue(table, table.contains("---\u001510000\n") && !table.contains("40000"));
    }
}
