/*
 * Checks the main menu: the fourth entry opens page 1 and the right soft key comes back, and up
 * from the first entry wraps to entry 6. The exit question is declined with the right soft key and
 * accepted with the left, which clears gameThread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameHost {
    @Test
    public void subPageBackAndExitWithConfirmation() throws Exception {
        startClean();
        toMainMenu(true);
        press(DOWN, DOWN, DOWN);
        assertEquals(3, getInt("menuSelection"));
        press(FIRE);
        assertEquals(1, page());
        assertEquals("Options", ((String[]) get("strings"))[getInt("pageTitleId")]);
        press(RIGHT_SOFT);
        assertEquals(0, page());
        // up from the first entry wraps round to Exit
        press(UP, UP, UP, UP);
        assertEquals(6, getInt("menuSelection"));

        press(RIGHT_SOFT);
        assertTrue(getFlag("confirmDialogOpen"));
        assertEquals("Exit?", get("dialogText"));
        press(RIGHT_SOFT);
        assertFalse(getFlag("confirmDialogOpen"));
        assertEquals(0, page());
        assertNotNull(get("gameThread"));

        // With entry 6 selected, fire opens the same question that the right soft key opened.
        press(FIRE);
        assertTrue(getFlag("confirmDialogOpen"));
        press(LEFT_SOFT);
        waitFor("the MIDlet to be destroyed", new Condition() {
            public boolean holds() throws Exception { return get("gameThread") == null; }
        });
    }
}
