/*
 * Plays world 1 stage 3 up to its last wave and checks the boss flow. The fight dialogue opens
 * with a type-4 npc in the wave, and two presses close it. Winning reopens the dialogue, and
 * stepping through it saves progress and starts world 2 stage 1 with its opening dialogue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {
    @Test
    public void theLastWaveOfStage3BringsTheBossAndBeatingItOpensTheNextWorld() {
        Game.playAt(1, 3);
        final GameCanvas c = Game.canvas;
        Game.reachLastWave();
        assertTrue(c.inDialogue);
        assertEquals(1, c.dialoguePhase);
        assertEquals(c.strings.get("fight.1.0"), c.text.toString());
        boolean boss = false;
        // Wave index 4 is the last wave, so its size bounds the search for the boss.
        for (int k = 0; k < c.waveSizes[4]; k++) {
            boss |= c.npcs[k].type == 4;
        }
        assertTrue(boss);
        Game.fire();
        assertTrue(c.inDialogue);
        Game.fire();
        assertFalse(c.inDialogue);
        // With one npc left to beat, the first kill ends the wave.
        c.npcsLeft = 1;
        Game.fight(new Game.Check() { public boolean ok() { return c.inDialogue; } });
        assertEquals(2, c.dialoguePhase);
        for (int step = 0; step < 4; step++) {
            Game.fire();
        }
        // The record has the same layout as the saved record in ContinueTest: best world 1 stage
        // 3, resume at world 2 stage 1.
        assertEquals("1321", GameMidlet.instance.recordStore.readRecord("fury", 1));
        Game.until("world 2 starts", new Game.Check() { public boolean ok() { return c.world == 2 && c.state == 2; } });
        assertEquals(1, c.stage);
        assertTrue(c.inDialogue);
        assertEquals(0, c.dialoguePhase);
        assertTrue(c.rainImages[0] != null);
    }
}
