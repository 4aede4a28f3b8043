/*
 * Right sets the second option to 40 and two lefts bring it to 24, eight per press. Both it and
 * the first option, which is 1 after the sound question is answered Yes, survive a restart.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest extends GameHost {
    @Test
    public void volumeIsKeptAcrossARestart() throws Exception {
        startClean();
        toMainMenu(true);
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, page());
        press(RIGHT);
        assertEquals(40, getInt("options", 1));
        press(LEFT, LEFT);
        assertEquals(24, getInt("options", 1));

        start();
        toMainMenu(true);
        assertEquals(24, getInt("options", 1));
        assertEquals(1, getInt("options", 0));
    }
}
