package app.game;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts the MIDlet in MicroEmulator's Headless mode, once a test JVM, and hands keys to it. */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameMenuCanvas canvas;
    static long startMillis;
    /** Headless arguments for another phone, such as the large screen. */
    static String[] device = {};

    static synchronized GameMenuCanvas start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            long begin = System.currentTimeMillis();
            java.util.List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList("--rms", "memory",
                    "--appclassloader", "system"));
            args.addAll(java.util.Arrays.asList(device));
            args.add("mfc.platform.midp20.JuicenesMIDlet");
            org.microemu.app.Headless.main(args.toArray(new String[0]));
            startMillis = System.currentTimeMillis() - begin;
            canvas = Launcher.host;
        }
        return canvas;
    }

    /** Back to the top of the 全部 tab, with no game running. */
    static void home() throws Exception {
        if (Emulator.playing) {
            EmulatorFactory.getEmulator().waitForFrame();
        }
        canvas.inMenu = false;
        set(canvas, "inGame", false);
        set(canvas, "tabIndex", 0);
        set(canvas, "selectedIndexes", new int[4]);
        set(canvas, "scrollOffsets", new int[4]);
        GameMenuCanvas.setScreenById(canvas, 0);
    }

    /** Gives keys to the canvas one after another. */
    static void keys(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
        }
    }

    /** Holds a key on the phone, so that the canvas's key states see it too. */
    static void hold(int code, long millis) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(millis);
        display.keyReleased(code);
    }

    static int screen() {
        return GameMenuCanvas.getScreenId(canvas);
    }

    /** The RGB of a pixel of the canvas's picture. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) field(canvas, GameCanvas.class, "offscreenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Object field(Object owner, String name) {
        return field(owner, owner.getClass(), name);
    }

    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
