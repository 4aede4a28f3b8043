/*
 * Checks the first lines of two default high-score tables. It then loses a Survival game after two
 * right and three wrong answers, and after a restart that keeps the record stores, finds the score
 * under the name Alex.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTest extends GameHost {
    /**
     * Swaps two control characters in the table text for visible ones so that assertions and
     * failure messages can be read.
     */
    private static String table() throws Exception {
        return ((String) get("pendingText")).replace("\u0014", "|").replace("\u0015", " ");
    }

    @Test
    public void defaultTablesAndAScoreKeptAcrossARestart() throws Exception {
        startClean();
        toMainMenu(false);
        press(DOWN, FIRE);
        assertEquals(8, page());
        assertTrue(table(), table().startsWith("|1. --- 10000\n|2. --- 9000\n"));
        press(RIGHT);
        assertTrue(table(), table().startsWith("|1. --- 20000\n"));
        press(RIGHT_SOFT, UP);

        newGame(1); // Survival
        answer(true);
        nextTurn();
        answer(true);
        int score = (Integer) slot(0, "score");
        for (int i = 0; i < 3; i++) {
            nextTurn();
            answer(false);
        }
        nextTurn();
        assertEquals(0, page());

        start();
        toMainMenu(false);
        press(DOWN, FIRE, LEFT);
        assertTrue(table(), table().contains(". Alex " + score + "\n"));
    }
}
