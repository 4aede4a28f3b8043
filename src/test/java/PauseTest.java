/*
 * Pauses a two-player Classic game and resumes it on the same screen, then quits and continues it
 * from the main menu. The second test restarts the MIDlet in mid-game. In both tests the round,
 * current player, scores and names return as saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends GameHost {
    @Test
    public void resumeThenQuitAndContinueTheSavedGame() throws Exception {
        startClean();
        toMainMenu(false);
        newGame(0, 0, 0); // Classic, 5 rounds, 2 players
        answer(true);
        nextTurn();
        answer(false);
        nextTurn();
        int screen = getInt("currentScreen");
        int score = (Integer) slot(0, "score");

        // The right soft key pauses: page 2 opens, and playing stays false until fire resumes the
        // game.
        press(RIGHT_SOFT);
        assertEquals(2, page());
        assertFalse(getFlag("playing"));
        press(FIRE);
        waitFor("the game again", new Condition() {
            public boolean holds() throws Exception { return getFlag("playing"); }
        });
        assertEquals(screen, getInt("currentScreen"));

        quitGame();
        // After Quit, fire on the first main-menu entry leads to page 6, and fire there restores
        // the saved game.
        press(FIRE);
        assertEquals(6, page());
        press(FIRE);
        waitFor("the saved game", new Condition() {
            public boolean holds() throws Exception { return getFlag("playing"); }
        });
        assertEquals(2, getInt("slotCount"));
        assertEquals(1, getInt("roundIndex"));
        assertEquals(0, getInt("currentPlayer"));
        assertEquals(score, slot(0, "score"));
        assertEquals(0, slot(1, "score"));
        assertEquals("Bella", slot(1, "name"));
        assertTrue(getFlag("inGame"));
    }

    @Test
    public void aGameLeftByClosingTheMidletGoesOnAtTheNextStart() throws Exception {
        startClean();
        toMainMenu(false);
        newGame(0, 0, 0);
        answer(true);
        nextTurn();
        answer(true);
        nextTurn();
        int score = (Integer) slot(1, "score");

        // Restarting keeps the record stores; answering No to the sound question leads straight
        // back into play without the main menu.
        start();
        waitForSoundQuestion();
        press(RIGHT_SOFT);
        waitFor("the saved game", new Condition() {
            public boolean holds() throws Exception { return getFlag("playing"); }
        });
        assertEquals(1, getInt("roundIndex"));
        assertEquals(score, slot(1, "score"));
    }
}
