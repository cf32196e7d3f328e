/*
 * Checks the sound switch on the start screen: right turns it on, left leaves it on, and back
 * moves to state 1 with sound off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
    @Test
    public void leftRightFlipTheSoundSwitchAndBackOpensTheMenuSilent() {
        GameCanvas c = Game.start();
        assertFalse(c.soundEnabled);
        Game.right();
        assertTrue(c.soundEnabled);
        Game.left();
        Game.left();
        assertTrue(c.soundEnabled);
        Game.back();
        assertEquals(1, c.state);
        assertFalse(c.soundEnabled);
    }
}
