/*
 * Drives a game to its last wave and wins it, then checks the saved record and that the next stage
 * starts fresh, scrolled back, with its first wave alive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest {
    @Test
    public void beatingTheLastWaveSavesScrollsOnAndStartsTheNextStage() {
        Game.playAt(1, 2);
        final GameCanvas c = Game.canvas;
        Game.reachLastWave();
        assertEquals(6, c.npcsLeft);
        // Leaves one enemy, so a single kill ends the wave.
        c.npcsLeft = 1;
        Game.fight(new Game.Check() { public boolean ok() { return c.state == 3; } });
        assertTrue(c.blinking);
        assertEquals("1213", GameMidlet.instance.recordStore.readRecord("fury", 1));
        Game.waitState(2);
        assertEquals(3, c.stage);
        assertEquals(0, c.cameraOffset);
        for (int k = 0; k < c.waveSizes[0]; k++) {
            assertTrue(c.npcs[k] != null && !c.npcs[k].dead);
        }
    }
}
