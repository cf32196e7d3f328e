/*
 * Starts a new game past its opening dialogue before each test and checks play at world 1 stage 1.
 * It covers the clock, blocking, vaulting, the alarm tile, turning, dashing, pause and the star
 * key's music switch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    GameCanvas c;

    @Before
    public void play() {
        Game.newGame();
        Game.skipDialogue();
        c = Game.canvas;
    }

    @Test
    public void theClockCountsUpOnceASecond() {
        // The clock is held as two decimal digits; this reads them as seconds.
        int before = c.tenSecondsDigit * 10 + c.secondsDigit;
        Game.sleep(2300);
        int after = c.tenSecondsDigit * 10 + c.secondsDigit;
        // 2.3 s adds 2 seconds, or 3 when a tick falls at the edges.
        assertTrue(after - before >= 2 && after - before <= 3);
    }

    @Test
    public void aSolidObjectStopsTheWalkKey3VaultsAndTile7RaisesTheAlarm() {
        Game.calm();
        // world 1 stage 1: a vault-over object (type 2) stands at row 17, columns 10-11
        Game.walk(Canvas.DOWN, new Game.Check() { public boolean ok() { return c.playerRow == 17; } });
        // The check never holds, so all 80 taps run and the player ends pressed against the
        // object.
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return false; } });
        assertEquals(10 - c.playerWidth, c.playerCol);
        Game.hold(Canvas.KEY_NUM3, 250);
        Game.until("the vault lands", new Game.Check() { public boolean ok() { return !c.vaulting; } });
        // Column 12 lies just past the object's two columns, 10 and 11.
        assertEquals(12, c.playerCol);
        // the alarm tile 7 lies at row 12, columns 7-8
        Game.walk(Canvas.UP, new Game.Check() { public boolean ok() { return c.playerRow == 12; } });
        Game.walk(Canvas.LEFT, new Game.Check() { public boolean ok() { return c.alarmOn; } });
        final int hp = c.health;
        // Grid [0][0] is world 1 stage 1; 7 marks the passable alarm tile under the player.
        assertEquals(7, c.grid.occupancy[0][0][12][c.playerCol]);
        Game.until("the alarm drains HP", new Game.Check() { public boolean ok() { return c.health < hp; } });
    }

    @Test
    public void aTapTheOtherWayTurnsAfter300msAndADoubleTapDashes() {
        Game.calm();
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return !c.facingLeft && c.playerCol > 2; } });
        int left = c.getKeyCode(Canvas.LEFT);
        // A 60 ms tap the other way does not turn the player at once.
        Game.hold(left, 60);
        assertFalse(c.facingLeft);
        Game.sleep(500);
        // By 500 ms the 300 ms delay has passed and the player faces left.
        assertTrue(c.facingLeft);
        int right = c.getKeyCode(Canvas.RIGHT);
        Game.hold(right, 40);
        // A second press right soon after a short tap right counts as a double tap and starts the
        // dash.
        c.keyPressed(right);
        assertTrue(c.dashing);
        c.keyReleased(right);
    }

    @Test
    public void pauseStopsPlayContinueResumesAndTitleGoesBackToTheMenu() {
        // OK during play pauses the game, state 6, and the clock stops.
        Game.ok();
        assertEquals(6, c.state);
        int clock = c.secondsDigit;
        Game.sleep(1200);
        assertEquals(clock, c.secondsDigit);
        assertEquals("Continue", c.okCommand.getLabel());
        Game.ok();
        assertEquals(2, c.state);
        // Pausing again and choosing Title with Back goes through state 9 to the menu.
        Game.ok();
        Game.back();
        assertEquals(9, c.state);
        Game.waitState(1);
    }

    @Test
    public void starSwitchesTheMusicDuringPlay() {
        boolean on = c.soundEnabled;
        // The star key switches both the flag and the music player during play.
        Game.key(Canvas.KEY_STAR);
        assertEquals(!on, c.soundEnabled);
        assertEquals(!on, c.sound.player.getState() == Player.STARTED);
        Game.key(Canvas.KEY_STAR);
        assertEquals(on, c.soundEnabled);
        assertEquals(on, c.sound.player.getState() == Player.STARTED);
    }
}
