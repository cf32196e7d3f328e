import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLoadingThenTitleThenMenu() {
        GameCanvas c = Game.start();
        assertEquals(0, c.state);
        Game.fire();
        Game.waitState(1);
    }
}
