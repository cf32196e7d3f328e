import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BlockTest {
    @Test
    public void aPunchedCardBlockBreaksAndItsItemRestoresHp() {
        Game.playAt(2, 1);
        final GameCanvas c = Game.canvas;
        // world 2 stage 1: a card block (type 12) stands at row 15, columns 10-12
        Game.walk(Canvas.DOWN, new Game.Check() { public boolean ok() { return c.playerRow == 15; } });
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return false; } });
        assertEquals(10 - c.facingStep, c.playerCol);
        c.cameraSpeed = c.cameraTargetX;
        Game.fight(new Game.Check() { public boolean ok() { return c.grid.occupancy[1][0][15][10] == 0; } });
        assertEquals(1, c.effects[c.cardCount - 1][2]);
        c.cameraSpeed = 2;
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return c.effects[c.cardCount - 1][2] == 0; } });
        assertEquals(7, c.cameraSpeed);
    }
}
