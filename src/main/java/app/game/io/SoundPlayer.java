package app.game.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A resource pack: a folder of entries. Entry i of the pack new SoundPlayer(name, count, n) is the
 * resource "/" + name + "/" + (n + i), for i in 0..count - 1, a file with no extension. An entry is
 * read whole when it is opened, so read() never returns part of it.
 */
public final class SoundPlayer {
    private String name;
    private int count;
    private int first;
    private byte[] data;

    public SoundPlayer(String name, int count, int n) {
        this.name = name;
        this.count = count;
        this.first = n;
    }

    /**
     * Opens the pack. Entries are files of their own, so this only drops an entry still held.
     */
    public final void open() {
        this.data = null;
    }

    /**
     * Reads entry i into memory, ready for read().
     */
    public final void open(int i) throws IOException {
        this.data = null;
        if (i < 0 || i >= this.count) {
            throw new IOException(new StringBuffer().append("no entry ").append(i).append(" in pack ").append(this.name).toString());
        }
        String path = new StringBuffer().append("/").append(this.name).append("/").append(this.first + i).toString();
        InputStream inputStream = this.getClass().getResourceAsStream(path);
        if (inputStream == null) {
            throw new IOException(new StringBuffer().append("missing ").append(path).toString());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        inputStream.close();
        this.data = out.toByteArray();
    }

    /**
     * The entry opened last, from its first byte.
     */
    public final DataInputStream read() {
        return new DataInputStream(new ByteArrayInputStream(this.data));
    }

    /**
     * Entry i decoded as a PNG image.
     */
    public final Image readImage(int i) throws IOException {
        this.open(i);
        Image image = Image.createImage(this.data, 0, this.data.length);
        this.data = null;
        return image;
    }

    public final void close() {
        this.data = null;
    }
}
