import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLoadingThenTitleThenMenu() {
        GameCanvas c = Game.start();
        assertEquals(0, c.state);
        // nothing saved yet: Continue would start at world 1 stage 1
        assertEquals(1, c.world);
        assertEquals(1, c.stage);
        Game.fire();
        Game.waitState(1);
    }
}
