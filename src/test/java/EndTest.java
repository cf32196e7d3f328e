import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndTest {
    @Test
    public void beatingTheBossOfWorld4ShowsVeryGoodAndOkGoesToTheMenu() {
        Game.playAt(4, 3);
        final GameCanvas c = Game.canvas;
        Game.reachLastWave();
        Game.skipDialogue();
        c.attackLevel = 1;
        Game.fight(new Game.Check() { public boolean ok() { return c.bossFight; } });
        Game.skipDialogue();
        Game.waitState(4);
        Game.fire();
        assertEquals(9, c.state);
        Game.waitState(1);
    }
}
