/*
 * Brings the game to the menu, state 1, before each test and checks its five entries. Left and
 * right wrap around, and the sound entry switches the music and its frame. Help scrolls in state
 * 8, and Back opens the quit prompt, state 7, which Back leaves again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    GameCanvas c;

    @Before
    public void toMenu() {
        c = Game.start();
        // From the title screen, state 0, OK leads to the menu. A menu left open by an earlier
        // test is used as it is.
        if (c.state == 0) {
            Game.ok();
        }
        Game.waitState(1);
    }

    /**
     * Steps right until the entry is selected; because the entries wrap, this ends for any entry
     * 0..4.
     */
    void select(int entry) {
        while (c.menuIndex != entry) {
            Game.right();
        }
    }

    @Test
    public void leftAndRightWalkTheFiveEntriesAndWrap() {
        select(0);
        Game.left();
        assertEquals(4, c.menuIndex);
        // menuFrame is the entry's image. Entry 0 uses frame 0, entry 3 frame 4 and entry 4 frame
        // 5, while the sound entry shows 2 or 3 depending on the music.
        assertEquals(5, c.menuFrame);
        Game.right();
        assertEquals(0, c.menuIndex);
        assertEquals(0, c.menuFrame);
        Game.right();
        Game.right();
        Game.right();
        assertEquals(3, c.menuIndex);
        assertEquals(4, c.menuFrame);
    }

    @Test
    public void soundEntryTogglesTheMusicAndItsFrame() {
        select(2);
        boolean on = c.soundEnabled;
        Game.fire();
        assertEquals(!on, c.soundEnabled);
        assertEquals(on ? 3 : 2, c.menuFrame);
        // The player started state follows the sound flag at once.
        assertEquals(!on, c.sound.player.getState() == Player.STARTED);
        Game.fire();
        assertEquals(on, c.soundEnabled);
        assertEquals(on, c.sound.player.getState() == Player.STARTED);
    }

    @Test
    public void helpScrollsWithinItsLengthAndTitleReturns() {
        select(3);
        Game.fire();
        assertEquals(8, c.state);
        assertTrue("help wraps to more than six lines", c.helpLineCount > 6);
        for (int i = 0; i < c.helpLineCount + 5; i++) {
            Game.key(c.getKeyCode(Canvas.DOWN));
        }
        // Scrolling stops six lines before the end, so the last page still shows six lines; 10
        // lines stop at menuScroll 4.
        assertEquals(c.helpLineCount - 6, c.menuScroll);
        Game.key(c.getKeyCode(Canvas.UP));
        assertEquals(c.helpLineCount - 7, c.menuScroll);
        assertEquals("Title", c.okCommand.getLabel());
        Game.ok();
        assertEquals(1, c.state);
        // Leaving help resets the scroll to 0.
        assertEquals(0, c.menuScroll);
    }

    @Test
    public void backAsksToQuitAndBackAgainReturns() {
        Game.back();
        assertEquals(7, c.state);
        Game.back();
        assertEquals(1, c.state);
        // Back from the prompt restores the menu's OK command.
        assertFalse(c.okCommand == null);
    }
}
