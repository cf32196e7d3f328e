/*
 * Checks the Exit prompt, state 7, both from the menu and after a game over, and that OK there
 * quits the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEntryAsksAndOkQuitsTheMidlet() {
        final GameCanvas c = Game.start();
        Game.ok();
        Game.waitState(1);
        Game.left();
        Game.fire();
        assertEquals(7, c.state);
        // Back from the menu's prompt returns to the menu.
        Game.back();
        // after GAME OVER the menu is not loaded: Exit asks, Back there is ignored
        Game.newGame();
        Game.skipDialogue();
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return c.playerCol >= 8; } });
        c.lives = 0;
        c.health = 1;
        Game.waitState(5);
        Game.back();
        assertEquals(7, c.state);
        Game.back();
        assertEquals(7, c.state);
        Game.ok();
        // Quitting clears GameMidlet.instance.
        assertEquals(null, GameMidlet.instance);
    }
}
