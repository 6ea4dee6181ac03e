import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's Headless host and plays its canvas as the host
 * would: key presses seen on one frame, taps, and paints into an offscreen 240 x 320 image.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
            STAR = 42, POUND = 35;
    static GameCanvas canvas;
    private static Graphics screen;

    private Game() {
    }

    static GameCanvas start() throws InterruptedException {
        if (canvas == null) {
            Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "MainMidlet"}));
            host.setDaemon(true);
            host.start();
            // the canvas sets state 2 at the end of its constructor; only then is the display asked
            for (int i = 0; i < 400 && (canvas == null || state() != 2); i++) {
                Thread.sleep(50);
                if (state() == 2)
                    canvas = (GameCanvas) Display.getDisplay(MainMidlet.instance).getCurrent();
            }
            screen = Image.createImage(240, 320).getGraphics();
            // The host paints on its event thread whenever the canvas asks for a repaint. A call
            // that never returns holds that thread, so the paints this class makes are the frames.
            CountDownLatch held = new CountDownLatch(1);
            Display.getDisplay(MainMidlet.instance).callSerially(() -> {
                held.countDown();
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            held.await();
        }
        return canvas;
    }

    /** Starts the MIDlet, answers the sound prompt and waits out the logo and the OK prompt. */
    static void toTitle(int answer) throws InterruptedException {
        start();
        frame();
        key(answer);
        awaitOkPrompt();
        key(FIRE);
    }

    /** The logo runs on the canvas thread's ticks, in real time, then the OK prompt (state 14) shows. */
    static void awaitOkPrompt() throws InterruptedException {
        for (int i = 0; i < 200 && state() != 14; i++) {
            Thread.sleep(50);
            frame();
        }
    }

    static void frame() {
        canvas.paint(screen);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++)
            frame();
    }

    static void key(int code) {
        canvas.keyPressed(code);
        frame();
        canvas.keyReleased(code);
        frame();
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++)
            key(code);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        frame();
    }

    /** Moves the hand by the arrow keys, 4 px a press, to within 4 px of x, y. */
    static void moveHand(int x, int y) {
        int dx = x - number("cursorX"), dy = y - number("cursorY");
        keys(dx > 0 ? RIGHT : LEFT, Math.abs(dx) / 4);
        keys(dy > 0 ? DOWN : UP, Math.abs(dy) / 4);
    }

    /** Taps a level's spot i on the upper copy, after the transition that each level opens with. */
    static void tapSpot(int[][][] table, int level, int i) {
        int[] spot = table[level - 1][i];
        tap(spot[0] + spot[4] / 2, spot[1] + spot[5] / 2);
    }

    static void playLevel(int[][][] table, int level) {
        frames(41);
        for (int i = 0; i < table[level - 1].length; i++)
            tapSpot(table, level, i);
        frame();
    }

    /** Copies what the host prints from now on, to read the platform requests it reports. */
    static ByteArrayOutputStream captureOut() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream host = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                host.write(b);
                out.write(b);
            }
        }, true));
        return out;
    }

    static void awaitText(ByteArrayOutputStream out, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !out.toString().contains(text); i++)
            Thread.sleep(50);
        if (!out.toString().contains(text))
            throw new AssertionError("not printed: " + text);
    }

    static int state() {
        return ((Number) get("state")).intValue();
    }

    static int number(String name) {
        return ((Number) get(name)).intValue();
    }

    static boolean is(String name) {
        return (Boolean) get(name);
    }

    static Object get(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
