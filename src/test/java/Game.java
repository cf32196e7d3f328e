import javax.microedition.lcdui.Canvas;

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
        long end = System.currentTimeMillis() + 20000;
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
        canvas.commandAction(canvas.okCommand, canvas);
    }

    /** The right soft key (slot 1). */
    static void back() {
        canvas.commandAction(canvas.backCommand, canvas);
    }

    /** From the title screen to the menu, then New game through Loading into play. */
    static void newGame() {
        start();
        fire();
        waitState(1);
        fire();
        waitState(2);
    }
}
