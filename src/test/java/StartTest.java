/*
 * Starts the game at state 0 with the default world and stage, then confirms from it and expects
 * the menu music to play.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLoadingTitleThenOkOpensTheMenuWithItsMusic() {
        GameCanvas c = Game.start();
        assertEquals(0, c.state);
        // nothing saved yet: Continue would start at world 1 stage 1
        assertEquals(1, c.world);
        assertEquals(1, c.stage);
        // Right switches sound on before fire confirms.
        Game.right();
        Game.fire();
        Game.waitState(1);
        assertEquals(Player.STARTED, c.sound.player.getState());
    }
}
