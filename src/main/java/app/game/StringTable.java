/*
 * Reads a block of UTF-8 text lines from a stream into memory and returns them by index.
 * splitLines breaks a string into line lengths that fit a pixel width in GameCanvas.font.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringTable {
    private String[] lines;
    public int lineCount;

    public StringTable(DataInputStream dataInputStream) throws IOException {
        // Stream layout: unsigned short count, one unsigned byte length per line, an int byte
        // count, then the UTF-8 text.
        this.lineCount = dataInputStream.readUnsignedShort();
        int[] offsets = new int[this.lineCount + 1];
        for (int i = 1; i <= this.lineCount; i++) {
            // Prefix sums give each line's start: lengths 3 and 5 give offsets 0, 3, 8. Lengths
            // count decoded characters, at most 255 per line.
            offsets[i] = offsets[i - 1] + dataInputStream.readUnsignedByte();
        }
        int size = dataInputStream.readInt();
        byte[] bytes = new byte[size];
        dataInputStream.readFully(bytes, 0, size);
        String text = new String(bytes, 0, size, "UTF-8");
        this.lines = new String[this.lineCount];
        for (int i = 0; i < this.lineCount; i++) {
            this.lines[i] = text.substring(offsets[i], offsets[i + 1]);
        }
        new StringBuffer().append("Text File End, Lines = ").append(this.lineCount).toString();
        System.gc();
    }

    public final String getLine(int i) {
        return (i < 0 || i >= this.lineCount) ? "" : this.lines[i];
    }

    public static byte[] splitLines(String str, int maxWidth, int reserved) {
        int length = str.length();
        int lineStartIndex = 0;
        // Each line starts at 6 characters and grows while one more character still fits maxWidth.
        int lengthCount = 6;
        int lineCount = 0;
        // Result layout is [0] line count, then one length per line; every line except the last
        // has at least 6 characters, so length / 6 + 2 slots suffice.
        byte[] lineLengths = new byte[(length / 6) + 2];
        while (true) {
            // For example, a 20-character string where 8 characters fit gives two lines of 8; then
            // 20 <= 16 + 6 makes the last 4 one line, giving {3, 8, 8, 4}.
            if (length <= lineStartIndex + lengthCount) {
                lineCount++;
                lineLengths[lineCount] = (byte) (length - lineStartIndex);
                lineLengths[0] = (byte) lineCount;
                return lineLengths;
            }
            if (GameCanvas.font.substringWidth(str, lineStartIndex, lengthCount + 1) > maxWidth) {
                lineCount++;
                lineLengths[lineCount] = (byte) lengthCount;
                lineStartIndex += lengthCount;
                lengthCount = 6;
            } else {
                lengthCount++;
            }
        }
    }
}
