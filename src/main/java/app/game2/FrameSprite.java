package app.game2;

import app.game.GameCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The characters' sprite: frames 0..465, each a region of one sheet with an anchor. The resource
 * /name/frames.bin holds an unsigned short frame count, then six shorts per frame: x, y, width and
 * height of the frame's region in the sheet /name/sheet.png, and the anchor x and y, measured from
 * the frame's top left corner. Callers place a frame by its anchor (x - getAnchorX()).
 */
public final class FrameSprite {
    private Image sheet;
    private short[] frames;
    /** Offset of the current frame in frames. */
    private int current;

    public FrameSprite(String name) {
        try {
            this.sheet = Image.createImage(new StringBuffer().append("/").append(name).append("/sheet.png").toString());
            InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append("/frames.bin").toString());
            if (inputStream == null) {
                throw new IOException(new StringBuffer().append("missing /").append(name).append("/frames.bin").toString());
            }
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            int count = dataInputStream.readUnsignedShort();
            this.frames = new short[count * 6];
            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i] = dataInputStream.readShort();
            }
            dataInputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer().append("sprite ").append(name).append(": ").append(e.getMessage()).toString());
        }
    }

    public final void setFrame(int f) {
        this.current = f * 6;
    }

    /**
     * Draws the current frame with its top left corner at x, y. Mode is a Sprite transform: 0 as
     * is, 2 mirrored left to right.
     */
    public final void draw(int x, int y, int mode) {
        GameCanvas.graphics.drawRegion(this.sheet, this.frames[this.current], this.frames[this.current + 1],
                this.frames[this.current + 2], this.frames[this.current + 3], mode, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int getWidth() {
        return this.frames[this.current + 2];
    }

    public final int getAnchorX() {
        return this.frames[this.current + 4];
    }

    public final int getAnchorY() {
        return this.frames[this.current + 5];
    }
}
