import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator's headless runner and drives its canvas
 * with the same key codes and commands a player sends.
 */
public class Game {
    static GameCanvas canvas;

    /** The running canvas, started on first use; each test class gets a JVM of its own. */
    static GameCanvas start() {
        if (canvas == null) {
            new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                            "--appclassloader", "system", "--rms", "memory", "GameMidlet"});
                }
            }).start();
            until("the MIDlet is built", new Check() {
                public boolean ok() {
                    return GameMidlet.instance != null && GameMidlet.instance.canvas != null;
                }
            });
            canvas = GameMidlet.instance.canvas;
            waitState(0);
        }
        return canvas;
    }

    interface Check {
        boolean ok();
    }

    static void until(String what, Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            sleep(20);
        }
    }

    static void waitState(final int state) {
        until("state " + state + " (now " + (canvas == null ? "?" : "" + canvas.state) + ")", new Check() {
            public boolean ok() {
                return canvas.state == state;
            }
        });
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses a key and releases it after a short hold, as a thumb on the keypad does. */
    static void key(int keyCode) {
        hold(keyCode, 150);
    }

    static void hold(int keyCode, long ms) {
        canvas.keyPressed(keyCode);
        sleep(ms);
        canvas.keyReleased(keyCode);
    }

    static void fire() {
        key(Canvas.KEY_NUM5);
    }

    static void left() {
        key(canvas.getKeyCode(Canvas.LEFT));
    }

    static void right() {
        key(canvas.getKeyCode(Canvas.RIGHT));
    }

    /** The left soft key (the command in slot 0), as shown on the screen. */
    static void ok() {
        command(canvas.okCommand);
    }

    /** The right soft key (slot 1). */
    static void back() {
        command(canvas.backCommand);
    }

    /**
     * Runs the command on the emulator's event thread, as a soft key does: the emulator's paint
     * queue is not safe against repaints from a second thread beside the game's own.
     */
    static void command(final Command command) {
        final boolean[] done = {false};
        Display.getDisplay(GameMidlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    canvas.commandAction(command, canvas);
                } finally {
                    done[0] = true;
                }
            }
        });
        until("the command ran", new Check() { public boolean ok() { return done[0]; } });
    }

    /**
     * Taps a direction until the check holds. A tap is shorter than the two ticks between player
     * moves, so it moves one step at most and never overshoots.
     */
    static void walk(int gameAction, Check done) {
        for (int i = 0; i < 80 && !done.ok(); i++) {
            hold(canvas.getKeyCode(gameAction), 90);
        }
    }

    /** Shuts the wave's npcs in, as a boxed npc is, so they neither move nor hit. */
    static void calm() {
        for (int k = 0; k < canvas.waveSizes[canvas.wave]; k++) {
            canvas.npcs[k].boxed = true;
        }
    }

    /** Steps through the dialogue that is showing, line by line. */
    static void skipDialogue() {
        while (canvas.inDialogue && canvas.state == 2) {
            fire();
        }
    }

    /**
     * Punches until the check holds. The player's HP is kept up and the npcs' hit points are cut
     * to a few, so a fight takes seconds; the hits themselves run through the game's code.
     */
    static void fight(Check done) {
        for (int t = 0; t < 400 && !done.ok(); t++) {
            for (int k = 0; k < 8; k++) {
                Npc n = canvas.npcs[k];
                if (n != null && !n.dead && n.hp > 3) {
                    n.hp = 3;
                }
            }
            if (canvas.health < 4) {
                canvas.health = canvas.gaugeMax;
            }
            hold(Canvas.KEY_NUM5, 100);
            sleep(60);
        }
        if (!done.ok()) {
            throw new AssertionError("the fight did not end");
        }
    }

    /**
     * Sets the stage as if its first four waves were beaten but one npc (wave 3 from the map
     * column where it spawns), beats it, and walks on until the last wave comes.
     */
    static void reachLastWave() {
        canvas.wave = 3;
        canvas.waveStart = 12;
        canvas.cameraOffset = 54;
        canvas.npcsLeft = 1;
        fight(new Check() { public boolean ok() { return !canvas.waveActive; } });
        // walk on in a lane where no object of the stage stands from here on
        final byte[][] objects = canvas.grid.objects[canvas.world - 1][canvas.stage - 1];
        int lane = 19;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][1] >= 50 && objects[i][0] == lane) {
                lane--;
                i = -1;
            }
        }
        final int row = lane;
        walk(row > canvas.playerRow ? Canvas.DOWN : Canvas.UP, new Check() { public boolean ok() { return canvas.playerRow == row; } });
        walk(Canvas.RIGHT, new Check() { public boolean ok() { return canvas.wave == 4; } });
    }

    /** From the menu, Continue at this world and stage, past its opening dialogue. */
    static void playAt(int world, int stage) {
        start();
        if (canvas.state == 2) {
            ok();
            back();
        }
        if (canvas.state == 0) {
            fire();
        }
        waitState(1);
        canvas.world = (byte) world;
        canvas.stage = (byte) stage;
        while (canvas.menuIndex != 1) {
            right();
        }
        fire();
        waitState(2);
        skipDialogue();
    }

    /** From the title screen, or back from play through Pause and Title, to a New game. */
    static void newGame() {
        start();
        if (canvas.state == 2) {
            ok();
            back();
        }
        if (canvas.state != 1) {
            fire();
        }
        waitState(1);
        while (canvas.menuIndex != 0) {
            right();
        }
        fire();
        waitState(2);
    }
}
