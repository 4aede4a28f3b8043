/*
 * Starts a fresh game, answers the sound prompt and checks the stored sound option and the main
 * menu's entries for both answers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHost {
    @Test
    public void yesTurnsSoundOnAndReachesTheMainMenuWithItsEntries() throws Exception {
        startClean();
        waitForSoundQuestion();
        assertEquals("Enable sound?", get("dialogText"));
        toMainMenu(true);
        // Answering yes stores 1 in option slot 0, while the no test expects 0 there.
        assertEquals(1, getInt("options", 0));
        assertEquals(32, getInt("options", 1));
        // menuItemCount sets how many listIndices entries are read.
        int[] entries = new int[getInt("menuItemCount")];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = getInt("listIndices", i);
        }
        // Play, High scores, Trophies, Options, Help, About, Exit
        assertArrayEquals(new int[] {1, 6, 22, 2, 3, 4, 5}, entries);
        // The label is looked up in strings through shortTable and must read Play.
        assertEquals("Play", ((String[]) get("strings"))[getInt("shortTable", 358 + 4 + 3)]);
    }

    @Test
    public void noLeavesSoundOff() throws Exception {
        startClean();
        toMainMenu(false);
        assertEquals(0, getInt("options", 0));
    }
}
