/*
 * Builds a tiny paletted PNG in memory and checks that PngEditor's recolour, palette swap and
 * grayscale edits give images the device decoder reads with the expected pixels. Each edit gets a
 * fresh PNG, and pixels are read back through the headless MicroEmulator device started once
 * before the tests.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PngEditorTest {

    @BeforeClass
    public static void device() {
        org.microemu.app.Headless.main(new String[0]);
    }

    /** A 3x1 paletted PNG whose pixels use palette entries 0, 1 and 2. */
    private static byte[] palettedPng(int[] palette) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // PNG signature, then IHDR: width 3, height 1, bit depth 8, colour type 3 (indexed), and
        // default compression, filter and interlace.
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(data, "IHDR", new byte[] {0, 0, 0, 3, 0, 0, 0, 1, 8, 3, 0, 0, 0});
        byte[] plte = new byte[palette.length * 3];
        for (int i = 0; i < palette.length; i++) {
            plte[i * 3] = (byte) (palette[i] >> 16);
            plte[i * 3 + 1] = (byte) (palette[i] >> 8);
            plte[i * 3 + 2] = (byte) palette[i];
        }
        chunk(data, "PLTE", plte);
        Deflater deflater = new Deflater();
        // One scanline: filter byte 0 (none) followed by palette indices 0, 1 and 2.
        deflater.setInput(new byte[] {0, 0, 1, 2});
        deflater.finish();
        byte[] idat = new byte[64];
        int n = deflater.deflate(idat);
        byte[] packed = new byte[n];
        System.arraycopy(idat, 0, packed, 0, n);
        chunk(data, "IDAT", packed);
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * Writes a chunk as the PNG format lays it out: big-endian length, type, body, then a CRC-32
     * over type and body but not the length.
     */
    private static void chunk(DataOutputStream data, String type, byte[] body) throws IOException {
        data.writeInt(body.length);
        byte[] all = new byte[4 + body.length];
        System.arraycopy(type.getBytes("ASCII"), 0, all, 0, 4);
        System.arraycopy(body, 0, all, 4, body.length);
        data.write(all);
        CRC32 crc = new CRC32();
        crc.update(all);
        data.writeInt((int) crc.getValue());
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[3];
        image.getRGB(rgb, 0, 3, 0, 0, 3, 1);
        for (int i = 0; i < 3; i++) {
            // Alpha is dropped so comparisons see RGB only.
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    @Test
    public void recolourSwapAndGreyRewriteThePaletteTheDecoderReads() throws IOException {
        int[] palette = {0xff0000, 0x00ff00, 0x3060c0};

        Image recoloured = PngEditor.replaceColor(palettedPng(palette), 0x00ff00, 0x123456);
        assertNotNull("the edited PNG decodes, so its PLTE CRC was fixed", recoloured);
        assertArrayEquals(new int[] {0xff0000, 0x123456, 0x3060c0}, pixels(recoloured));

        // Swaps run in order: red becomes green, then that green (the first match) becomes white.
        Image swapped = PngEditor.swapPalette(palettedPng(palette), new int[] {0xff0000, 0x00ff00},
                new int[] {0x00ff00, 0xffffff});
        assertNotNull(swapped);
        assertArrayEquals(new int[] {0xffffff, 0x00ff00, 0x3060c0}, pixels(swapped));

        Image grey = PngEditor.toGrayscale(palettedPng(palette));
        assertNotNull(grey);
        // These equal each colour's channel average: 0xff0000 and 0x00ff00 give 255/3 = 85 = 0x55,
        // and 0x3060c0 gives (48+96+192)/3 = 112 = 0x70.
        assertArrayEquals(new int[] {0x555555, 0x555555, 0x707070}, pixels(grey));
    }
}
