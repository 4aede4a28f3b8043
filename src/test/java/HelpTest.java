import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends GameHost {
    @Test
    public void helpTextScrollsDownAndBack() throws Exception {
        startClean();
        toMainMenu(false);
        // The fourth entry down opens page 3.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(3, page());
        assertTrue(((String) get("pendingText")).startsWith("Quiz is a pass-and-play game"));
        assertEquals(0, getInt("scrollPos"));
        assertTrue(getInt("scrollLineCount") > 1);
        press(DOWN);
        // The wait gives the loop time to move scrollPos.
        Thread.sleep(400);
        assertEquals(1, getInt("topLine"));
        assertTrue(getInt("scrollPos") > 0);
        press(RIGHT_SOFT);
        assertEquals(0, page());
    }
}
