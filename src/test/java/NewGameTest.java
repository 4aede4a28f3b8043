/*
 * Sets up a three-player Classic game, retypes the first player's name, changes that player's
 * avatar and starts. The typed name must stay in the first slot and come back from slotNames after
 * a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends GameHost {
    @Test
    public void threePlayersWithATypedNameKeptAcrossARestart() throws Exception {
        startClean();
        toMainMenu(false);
        press(FIRE, FIRE, FIRE, DOWN, FIRE); // Play, Classic, 5 rounds, 3 players
        assertEquals(13, page());
        waitFor("the focus on Start", new Condition() {
            public boolean holds() throws Exception { return getInt("focusedWidget") == 0; }
        });
        // Down from Start and then fire open the text entry, which starts with Alex.
        press(DOWN, FIRE);
        waitFor("the name entry", new Condition() {
            public boolean holds() throws Exception { return getFlag("textEntryActive"); }
        });
        assertEquals("Alex", get("inputText"));
        // The key codes '5', '6' and '2' are the values of those characters, which MIDP uses for
        // the number keys. The pause sets the '2' apart from the repeated '6' presses.
        press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT, '5', '6', '6', '6');
        Thread.sleep(1100);
        press('2', RIGHT_SOFT, FIRE);
        waitFor("the end of the name entry", new Condition() {
            public boolean holds() throws Exception { return !getFlag("textEntryActive"); }
        });
        press(RIGHT, UP, FIRE); // another avatar keeps the typed name
        waitFor("the game", new Condition() {
            public boolean holds() throws Exception { return getFlag("playing"); }
        });
        assertEquals(3, getInt("slotCount"));
        assertEquals("Jo", slot(0, "name"));

        quitGame();
        start();
        toMainMenu(false);
        assertEquals("Jo", get("slotNames", 0));
    }
}
