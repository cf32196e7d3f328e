import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEntryAsksAndOkQuitsTheMidlet() {
        GameCanvas c = Game.start();
        Game.ok();
        Game.waitState(1);
        Game.left();
        Game.fire();
        assertEquals(7, c.state);
        Game.ok();
        assertEquals(null, GameMidlet.instance);
    }
}
