/*
 * Starts a new game at world 1 stage 1 before each test and checks combat against its first wave
 * of four npcs. Npcs chase and attack, and a kill pays score and energy. The frisbee and the
 * special attack spend energy, npc hits cost lives until the game is over, and a killed type-2 npc
 * leaves an item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class FightTest {
    GameCanvas c;

    @Before
    public void play() {
        Game.newGame();
        Game.skipDialogue();
        c = Game.canvas;
    }

    /**
     * Counts the current wave's npcs not yet marked dead.
     */
    int live() {
        int n = 0;
        for (int k = 0; k < c.waveSizes[c.wave]; k++) {
            if (!c.npcs[k].dead) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theWaveChasesThePlayersRowAndAttacks() {
        assertEquals(4, c.waveSizes[0]);
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return c.playerCol >= 8; } });
        Game.until("an npc attacks on the player's row", new Game.Check() {
            public boolean ok() {
                for (int k = 0; k < 4; k++) {
                    // An npc's y is its bottom edge, 60 + row * 10, so this matches the player's
                    // row; state 3 is attack.
                    if (c.npcs[k].y == 60 + c.playerRow * 10 && c.npcs[k].state == 3) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aPunchedNpcGoesDownAndPaysScoreAndEnergy() {
        final int before = live();
        int score = c.score;
        int energy = c.energy;
        Game.fight(new Game.Check() { public boolean ok() { return live() < before; } });
        int points = 0;
        for (int k = 0; k < 4; k++) {
            if (c.npcs[k].dead) {
                points += c.npcs[k].points;
            }
        }
        // Score grows by 5 per point of each npc killed; for example, one npc worth 10 points adds
        // 50.
        assertEquals(score + 5 * points, c.score);
        // Energy grows by the same points but is capped at gaugeMax.
        assertEquals(Math.min(c.gaugeMax, energy + points), c.energy);
    }

    @Test
    public void theFrisbeeCostsFiveAndTheSpecialAThirdAndHitsEveryNpc() {
        c.energy = c.gaugeMax;
        Game.key(Canvas.KEY_NUM0);
        assertEquals(c.gaugeMax - 5, c.energy);
        assertTrue(c.throwing);
        Game.until("the frisbee comes back", new Game.Check() { public boolean ok() { return !c.throwing; } });
        c.energy = c.gaugeMax;
        final int[] hp = new int[4];
        for (int k = 0; k < 4; k++) {
            hp[k] = c.npcs[k].hp;
        }
        // Holding # starts the special attack.
        Game.hold(Canvas.KEY_POUND, 50);
        // The attack costs a third of the gauge by integer division; a gauge of 50 keeps 34.
        assertEquals(c.gaugeMax - c.gaugeMax / 3, c.energy);
        Game.until("the special attack hits every npc", new Game.Check() {
            public boolean ok() {
                for (int k = 0; k < 4; k++) {
                    // Every npc still alive must have lost hit points; dead npcs count as hit.
                    if (!c.npcs[k].dead && c.npcs[k].hp >= hp[k]) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void npcHitsCostALifeAndTheLastOneEndsTheGame() {
        Game.walk(Canvas.RIGHT, new Game.Check() { public boolean ok() { return c.playerCol >= 8; } });
        c.lives = 1;
        c.health = 1;
        // With one life and 1 HP, the first npc hit takes the last life and refills HP.
        Game.until("a life is lost", new Game.Check() { public boolean ok() { return c.lives == 0; } });
        Game.until("HP refills", new Game.Check() { public boolean ok() { return c.health >= c.gaugeMax; } });
        c.health = 1;
        // The next loss of all HP with no lives left is game over, state 5.
        Game.waitState(5);
        // On game over the OK soft key reads Title and leads back to the menu.
        assertEquals("Title", c.okCommand.getLabel());
        Game.ok();
        Game.waitState(1);
    }

    @Test
    public void aKilledType2NpcLeavesAnItem() {
        for (int k = 0; k < 4; k++) {
            c.npcs[k].type = 2; // as in world 1 stage 2's later waves
        }
        final int cards = c.pickupCount;
        Game.fight(new Game.Check() { public boolean ok() { return live() < 4; } });
        // The dropped item is appended at index cards, and its column 2 is 1 while it lies on the
        // street.
        assertEquals(cards + 1, c.pickupCount);
        assertEquals(1, c.pickups[cards][2]);
    }
}
