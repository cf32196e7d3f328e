/*
 * Beats the world 4 boss at stage 3 and checks the ending: state 4, then fire goes straight to
 * state 9 and on to the menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EndTest {
    @Test
    public void beatingTheBossOfWorld4ShowsVeryGoodAndOkGoesToTheMenu() {
        Game.playAt(4, 3);
        final GameCanvas c = Game.canvas;
        Game.reachLastWave();
        Game.skipDialogue();
        c.npcsLeft = 1;
        Game.fight(new Game.Check() { public boolean ok() { return c.inDialogue; } });
        Game.skipDialogue();
        Game.waitState(4);
        c.keyPressed(Canvas.KEY_NUM5);
        assertEquals(9, c.state);
        c.keyReleased(Canvas.KEY_NUM5);
        Game.waitState(1);
    }
}
