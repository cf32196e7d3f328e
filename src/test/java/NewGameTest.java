import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameLoadsThenTheWorldsDialogueStepsAndItsLastLineStartsPlay() {
        GameCanvas c = Game.start();
        Game.fire();
        Game.waitState(1);
        c.keyPressed(Canvas.KEY_NUM5);
        // The state is checked between press and release: the press alone starts loading.
        assertEquals(9, c.state);
        c.keyReleased(Canvas.KEY_NUM5);
        Game.waitState(2);
        assertEquals(1, c.world);
        assertEquals(1, c.stage);
        assertTrue(c.inDialogue);
        assertEquals(0, c.dialoguePhase);
        assertEquals(c.strings.get("begin.1.0"), c.text.toString());
        for (int step = 1; step <= 4; step++) {
            Game.fire();
            assertEquals(step, c.dialogueStep);
            assertTrue(c.inDialogue);
        }
        Game.fire();
        assertFalse(c.inDialogue);
        assertEquals(1, c.dialoguePhase);
    }
}
