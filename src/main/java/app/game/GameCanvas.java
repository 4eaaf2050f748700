/*
 * A full-screen canvas that drives the game: run repaints about every 70 ms until requestStop, and
 * each paint does one of three things. It shows the pause screen, paints the loading screen while
 * LoadScreen.loadStage is zero or more, or updates and draws CardSprites. Key events only record
 * codes in static fields and reset idleTicks; paint hands those codes to the frame and clears
 * them, so input is consumed on the paint thread. The static drawing helpers use the Graphics
 * stored during paint and the shared sprite made on the first paint, so only code reached from
 * paint may call them. Static sound, random and record-store helpers share the current clip, the
 * volume and a 311-byte save buffer.
 */
package app.game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import app.game2.CardSprites;
import app.game2.LoadScreen;
import app.game2.STA;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static Font font;
    public static int prevKey;
    public static int key;
    /**
     * Set by requestStop; the run loop checks it once per frame and, once it is set, ends the
     * application.
     */
    private static boolean stopRequested;
    /**
     * Holds the Graphics only while paint runs and is reset to null at its end.
     */
    public static Graphics graphics;
    /**
     * The 311-byte save buffer, filled by loadRecords; every save accessor indexes it directly, so
     * loadRecords must run first.
     */
    private static byte[] saveData;
    /**
     * ARGB buffer for one 30 by 30 tile, hence 900 entries.
     */
    private static int[] pixels;
    /**
     * Color of the tile currently built in blankImage.
     */
    private static int lastColor;
    /**
     * Alpha of the built tile; starting at 255 makes the first drawPattern call rebuild the tile,
     * even for color 0.
     */
    private static int alpha;
    private static Image blankImage;
    private static Random random;
    /**
     * Set by hideNotify and cleared by resumeMusic; while it is set, paint shows the pause screen.
     */
    private static boolean paused;
    private static boolean ready;
    /**
     * Code of the last key press, kept only until the next frame moves it into prevKey.
     */
    private static int pressedKey;
    private static int releasedKey;
    private static int idleTicks;
    /**
     * Cycles from 0 to 19 to time System.gc.
     */
    private int frameCounter;
    private static CardSprites engine;
    private static Sprite sprite;
    private static Image spriteImage;
    /**
     * Clip last started by playMusic or playSound; musicPlaying is true only for looped music
     * started by playMusic.
     */
    private static SoundClip music;
    private static boolean musicPlaying;
    /**
     * Level handed to VolumeControl by SoundClip.prepare; 0 turns all playback off.
     */
    public static int volume;

    static {
        blankImage = null;
        pixels = null;
        lastColor = 0;
        alpha = 255;
        // System face, plain style, small size; used by paint and by StringTable to measure
        // widths.
        font = Font.getFont(0, 0, 8);
        font.getHeight();
        volume = 80;
    }

    public GameCanvas() {
        engine = new CardSprites(this);
        key = CardSprites.NO_KEY;
        prevKey = CardSprites.NO_KEY;
        releasedKey = CardSprites.NO_KEY;
        pressedKey = CardSprites.NO_KEY;
        idleTicks = 0;
        stopRequested = false;
        random = new Random(System.currentTimeMillis());
        // The tile buffer and image are static, so later instances reuse those made by the first
        // one.
        if (pixels == null) {
            pixels = new int[900];
        }
        if (blankImage == null) {
            blankImage = Image.createImage(30, 30);
            blankImage.getGraphics().setColor(0);
            blankImage.getGraphics().fillRect(0, 0, 30, 30);
        }
        ready = true;
        // If the canvas was hidden before it was built, music resumes here.
        if (paused) {
            resumeMusic();
        }
        getWidth();
        getHeight();
    }

    public static void requestStop() {
        stopRequested = true;
    }

    public final synchronized void run() {
        try {
            while (!stopRequested) {
                // Each frame takes at least 70 ms, about 14 frames per second: after the repaint
                // request the thread yields until the deadline.
                long frameEnd = System.currentTimeMillis() + 70;
                repaint();
                while (frameEnd > System.currentTimeMillis()) {
                    Thread.yield();
                }
            }
        } catch (Exception e) {
        }
        // Reached both after requestStop and after any exception in the loop; either way the
        // midlet ends.
        STA.instance.notifyDestroyed();
    }

    public final void showNotify() {
    }

    private static void resumeMusic() {
        // Restarts only looped music that was playing when the canvas was hidden, and only if
        // sound is on; paused is cleared either way.
        if (paused && volume != 0 && music != null && musicPlaying) {
            playMusic(music);
        }
        paused = false;
    }

    public final void hideNotify() {
        paused = true;
        // The music is stopped but kept, so resumeMusic can start it again.
        SoundClip clip = music;
        boolean playing = musicPlaying;
        stopMusic();
        music = clip;
        musicPlaying = playing;
    }

    protected final void keyPressed(int key) {
        // key stays set while the key is down, but pressedKey lasts only until the next frame.
        pressedKey = key;
        GameCanvas.key = key;
        idleTicks = 0;
    }

    protected final void keyReleased(int key) {
        // key and prevKey clear at once; releasedKey tells paint to clear key again after the
        // frame.
        releasedKey = key;
        GameCanvas.key = CardSprites.NO_KEY;
        prevKey = CardSprites.NO_KEY;
    }

    public final void paint(Graphics g) {
        graphics = g;
        // The shared sprite and its 10 by 10 placeholder image are made on the first paint, so the
        // draw helpers depend on a paint having started.
        if (sprite == null) {
            spriteImage = Image.createImage(10, 10);
            sprite = new Sprite(spriteImage);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        // While paused, every key state is dropped after the pause screen is painted, so presses
        // made during the pause never reach the game.
        if (paused && ready) {
            LoadScreen.paintPause();
            if (pressedKey == -6) {
                resumeMusic();
            }
            releasedKey = CardSprites.NO_KEY;
            pressedKey = CardSprites.NO_KEY;
            key = CardSprites.NO_KEY;
            return;
        }
        // A negative loadStage means loading is done and the game runs.
        if (LoadScreen.loadStage < 0) {
            engine.update();
            // After the update, prevKey takes the key pressed since the last frame and pressedKey
            // is cleared, so each press is handed on for one frame.
            prevKey = pressedKey;
            pressedKey = CardSprites.NO_KEY;
            engine.draw(graphics);
            idleTicks++;
            if (releasedKey != CardSprites.NO_KEY) {
                key = CardSprites.NO_KEY;
                releasedKey = CardSprites.NO_KEY;
            }
            // gc runs on every 20th frame, about every 1.4 s at 70 ms per frame.
            frameCounter = (frameCounter + 1) % 20;
            if (frameCounter == 0) {
                System.gc();
            }
        } else {
            prevKey = pressedKey;
            pressedKey = CardSprites.NO_KEY;
            try {
                LoadScreen.paintHost();
            } catch (Exception e) {
                // Errors from the loading screen are swallowed so the frame still finishes; the
                // built message is discarded.
                new StringBuffer().append("Loading Err @ ").append(LoadScreen.loadStage).toString();
            }
            if (releasedKey != CardSprites.NO_KEY) {
                key = CardSprites.NO_KEY;
                releasedKey = CardSprites.NO_KEY;
            }
        }
        // Cleared so the static helpers cannot draw once the frame is over.
        graphics = null;
    }

    public static void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws the width by height part of image that starts at srcX,srcY onto x,y: the clip is the
     * target box and the image is shifted back by the source offset. For example, x=100, srcX=10,
     * width=20 shows image columns 10 to 29 at screen columns 100 to 119; anchor 20 is top left.
     */
    public static void drawClipped(Image image, int x, int y, int srcX, int srcY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    public static void drawRotated(Image image, int x, int y, int transform) {
        // The frame size is the whole image, so the full image is drawn with the transform; the
        // placeholder and transform 0 are restored so the shared sprite keeps no reference to the
        // caller's image.
        sprite.setImage(image, image.getWidth(), image.getHeight());
        sprite.setTransform(transform);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
        sprite.setImage(spriteImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawAnchored(Image image, int x, int y, int anchor) {
        int width = image.getWidth();
        int height = image.getHeight();
        int drawX = x;
        int drawY = y;
        sprite.setImage(image, width, height);
        // Keeps the HCENTER, LEFT and RIGHT anchor bits: HCENTER moves the left edge back by half
        // the width, RIGHT by the whole width. For example, width 40 at x=100 with HCENTER draws
        // from x=80.
        switch (anchor & 0xd) {
            case 1:
                drawX -= width >> 1;
                break;
            case 8:
                drawX -= width;
                break;
            default:
                break;
        }
        // Keeps the VCENTER, TOP and BOTTOM bits and shifts y the same way.
        switch (anchor & 0x32) {
            case 2:
                drawY -= height >> 1;
                break;
            case 32:
                drawY -= height;
                break;
            default:
                break;
        }
        // Transform 2 is Sprite.TRANS_MIRROR, so the image is drawn flipped left to right inside
        // the box computed above.
        sprite.setTransform(2);
        sprite.setPosition(drawX, drawY);
        sprite.paint(graphics);
        sprite.setImage(spriteImage, 10, 10);
        sprite.setTransform(0);
    }

    public static void drawPattern(int xStart, int yStart, int xEnd, int yEnd, int color, int opacity) {
        // The tile is rebuilt only when the color changes; each pixel gets the color with alpha
        // 200 in the top byte.
        if (lastColor != color || alpha != 200) {
            lastColor = color;
            alpha = 200;
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = lastColor | 200 << 24;
            }
            try {
                // If creation fails, the previous blankImage stays in use.
                blankImage = Image.createRGBImage(pixels, 30, 30, true);
            } catch (Exception e) {
                new StringBuffer().append("create rgb img error : ").append(e.getMessage()).toString();
            }
        }
        // Five columns by six rows of 30 px tiles cover 150 by 180 from x=47, y=yStart, and the
        // clip trims that to 146 by 150.
        graphics.setClip(47, yStart, 146, 150);
        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 6; row++) {
                graphics.drawImage(blankImage, 47 + (col * 30), yStart + (row * 30), 20);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    public static void playMusic(SoundClip clip) {
        if (volume == 0) {
            return;
        }
        // Any current clip is stopped first, so only one clip plays at a time.
        stopMusic();
        if (clip != null) {
            try {
                if (clip.prepare()) {
                    // A loop count of 10000 keeps the music going. music and musicPlaying are set
                    // only after start succeeds; on failure the exception is dropped and nothing
                    // plays.
                    clip.player.setLoopCount(10000);
                    clip.player.start();
                    music = clip;
                    musicPlaying = true;
                }
            } catch (Exception e) {
            }
        }
    }

    public static void playSound(SoundClip clip, boolean keepCurrent) {
        if (volume == 0) {
            return;
        }
        // With keepCurrent set and a current player, the sound is skipped. Otherwise it replaces the music,
        // and musicPlaying stays false after stopMusic.
        if (!keepCurrent || music == null || music.player == null) {
            stopMusic();
            if (clip != null) {
                try {
                    if (clip.prepare()) {
                        // The one-shot clip is recorded as music, so a later stopMusic or
                        // playMusic halts it.
                        clip.playOnce();
                        music = clip;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public static void stopMusic() {
        if (music != null) {
            try {
                // Stop errors are ignored, and music is cleared regardless.
                music.stop();
            } catch (Exception e) {
            }
            music = null;
        }
        musicPlaying = false;
    }

    public static int randomRange(int min, int max) {
        // The absolute value of nextInt, taken modulo the range size and shifted by min, gives min
        // to max inclusive. For example, randomRange(2, 5) is abs % 4 + 2, so 2 to 5.
        return (Math.abs(random.nextInt()) % ((max - min) + 1)) + min;
    }

    public static int randomMask(int mask) {
        // The mask keeps only its bits, so randomMask(7) yields 0 to 7.
        return Math.abs(random.nextInt()) & mask;
    }

    public static void saveRecords() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("LordMM_v12", true);
            if (recordStore == null) {
                return;
            }
            // Overwrites record 1 with the whole buffer; loadRecords must have run to create that
            // record and the buffer. Any failure is ignored.
            recordStore.setRecord(1, saveData, 0, saveData.length);
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static void loadRecords() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("LordMM_v12", true);
            if (recordStore == null) {
                return;
            }
            // Passing true to openRecordStore creates a missing store. A new store gets one record
            // of 311 zero bytes, and the first record ID in a new store is 1, matching
            // getRecord(1) and setRecord(1).
            if (recordStore.getNumRecords() == 0) {
                saveData = null;
                saveData = new byte[311];
                recordStore.addRecord(saveData, 0, 311);
            } else {
                saveData = null;
                saveData = recordStore.getRecord(1);
            }
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static byte readSaveFlag(int index) {
        // Returns a raw signed byte; index must lie in 0 to 310.
        return saveData[index];
    }

    // info packs the start offset in the upper bits and the byte length in the low 4 bits
    public static int readSaveBits(int info, int slotIndex) {
        int value = 0;
        int length = info & 15;
        // For example, info 0x52 means length 2 at offset 5, and slot 3 starts at 5 + 2 * 3 = 11.
        // Bytes 11 and 12 are joined little-endian, with byte 12 in bits 8 to 15. A start past 310
        // yields 0, and a field running past 310 is cut short.
        int index = (info >> 4) + (length * slotIndex);
        if (index >= 311) {
            return 0;
        }
        int pos = index;
        for (int b = 0; pos < 311 && b < length; b++) {
            // Masking to 0 to 255 stops a byte's sign from spreading into higher bits.
            value |= (saveData[pos] & 255) << (b << 3);
            pos++;
        }
        return value;
    }

    public static void writeSaveBits(int value, int info, int slotIndex) {
        int length = info & 15;
        // Uses the same layout as readSaveBits and writes the low byte first. A start past 310
        // writes nothing, and bytes beyond length or past 310 are dropped, so wider values are
        // truncated.
        int index = (info >> 4) + (length * slotIndex);
        if (index >= 311) {
            return;
        }
        int pos = index;
        for (int b = 0; pos < 311 && b < length; b++) {
            saveData[pos] = (byte) (value & 255);
            value >>= 8;
            pos++;
        }
    }
}
