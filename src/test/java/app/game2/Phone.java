package app.game2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.GameCanvas;

/**
 * Drives the game as the phone does, without a display: MicroEmulator's headless device, a
 * GameCanvas of the game's own, frames painted into a 240x320 image and keys pressed and released
 * between them.
 */
final class Phone {
    static GameCanvas canvas;
    static Graphics screen;
    private static boolean booted;

    private Phone() {
    }

    /** A fresh start of the program, through its loading bar, up to the sound prompt. */
    static void start() throws Exception {
        // The device boots once: booting again would give it a new, empty record store.
        if (!booted) {
            org.microemu.app.Headless.main(new String[0]);
            booted = true;
        }
        LoadScreen.loadStage = 0;
        // A new program opens on the main menu, whatever scene the last one was left in.
        Field scene = CardSprites.class.getDeclaredField("scene");
        scene.setAccessible(true);
        scene.setInt(null, 4);
        canvas = new GameCanvas();
        screen = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 2000 && LoadScreen.loadStage >= 0; i++) {
            frame();
            Thread.sleep(2);
        }
        if (LoadScreen.loadStage >= 0) {
            throw new AssertionError("loading never ended");
        }
    }

    /** A private field of the game's own, read as the program holds it. */
    static Object field(Class<?> owner, Object of, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    static CardSprites engine() throws Exception {
        return (CardSprites) field(GameCanvas.class, null, "engine");
    }

    static int scene() throws Exception {
        return ((Integer) field(CardSprites.class, null, "scene")).intValue();
    }

    static LandlordTable table() throws Exception {
        return (LandlordTable) field(CardSprites.class, engine(), "table");
    }

    static void frame() {
        canvas.paint(screen);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Presses a key for one frame, releases it and lets two more frames pass. */
    static void press(int key) throws Exception {
        call("keyPressed", key);
        frame();
        call("keyReleased", key);
        frames(2);
    }

    private static void call(String name, int key) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        m.invoke(canvas, key);
    }
}
