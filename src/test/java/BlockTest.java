/*
 * Checks the breakable blocks of worlds 2 and 3 through Game's helpers. Each test starts play at a
 * stage, walks the player up against a block and punches it, then checks what the broken block
 * releases: a health card item or a boxed npc.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BlockTest {
    @Test
    public void aPunchedCardBlockBreaksAndItsItemRestoresHp() {
        Game.playAt(2, 1);
        final GameCanvas c = Game.canvas;
        // Boxing the wave's npcs keeps them still and harmless while the player lines up on the
        // block.
        Game.calm();
        // world 2 stage 1: a card block (type 12) stands at row 15, columns 10-12
        Game.walk(Canvas.DOWN, new Game.Check() { public boolean ok() { return c.playerRow == 15; } });
        // The check never holds, so the player walks right for all 80 taps and ends pressed
        // against the block.
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return false; } });
        // The player's right edge stops just left of the block's first column, 10.
        assertEquals(10 - c.playerWidth, c.playerCol);
        c.health = c.gaugeMax;
        // one punch cracks the block (state 1); it breaks (state 2) at the punch's hit frame
        c.keyPressed(Canvas.KEY_NUM5);
        // blocks[0][0] is world 2 (index world-2), stage 1. Slot 0 is filled from the stage's
        // first block object, the card at column 10.
        Game.until("the block breaks", new Game.Check() { public boolean ok() { return c.grid.blocks[0][0][0][3] == 2; } });
        int step = c.animStep;
        c.keyReleased(Canvas.KEY_NUM5);
        assertTrue("broken at frame " + step, step >= 5);
        // A free cell at row 15, column 10 means the broken block has left the grid.
        Game.fight(new Game.Check() { public boolean ok() { return c.grid.occupancy[1][0][15][10] == 0; } });
        // Column 2 of the new pickup is 1 while the card lies on the street.
        assertEquals(1, c.pickups[c.pickupCount - 1][2]);
        c.health = 2;
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return c.pickups[c.pickupCount - 1][2] == 0; } });
        // Walking onto the card clears it and raises health from 2 to 7, so a card restores 5.
        assertEquals(7, c.health);
    }

    @Test
    public void breakingABoxedNpcsBlockReleasesIt() {
        Game.playAt(3, 1);
        final GameCanvas c = Game.canvas;
        // world 3 stage 1: a type-13 block at row 18, columns 14-16, holds the wave's fourth npc
        final Npc boxed = c.npcs[3];
        assertTrue(boxed.boxed);
        Game.calm();
        Game.walk(Canvas.DOWN, new Game.Check() { public boolean ok() { return c.playerRow == 18; } });
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return false; } });
        assertEquals(14 - c.playerWidth, c.playerCol);
        Game.fight(new Game.Check() { public boolean ok() { return !boxed.boxed; } });
    }
}
