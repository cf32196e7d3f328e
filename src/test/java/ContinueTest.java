/*
 * Seeds the in-memory record store before the canvas reads it. Then checks that the menu's
 * Continue entry resumes at the saved world and stage.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueStartsAtTheSavedWorldAndStage() {
        // The record is added from a second thread because Game.start blocks until the canvas is
        // built.
        new Thread(new Runnable() {
            public void run() {
                Game.until("the MIDlet is built", new Game.Check() {
                    public boolean ok() {
                        return GameMidlet.instance != null;
                    }
                });
                // saved by an earlier session: best world 3 stage 1, resume at world 3 stage 2
                GameMidlet.instance.recordStore.addRecord("fury", "3132");
            }
        }).start();
        GameCanvas c = Game.start();
        assertEquals(3, c.bestWorld);
        Game.fire();
        Game.waitState(1);
        // One step right from entry 0 selects Continue, entry 1.
        Game.right();
        Game.fire();
        Game.waitState(2);
        assertEquals(3, c.world);
        assertEquals(2, c.stage);
    }
}
