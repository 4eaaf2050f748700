package app.game2;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A numbered set of images. Image n of the set is the resource /name/n.png; it is loaded on its
 * first select and kept for later ones.
 */
public final class ImageSet {
    private String name;
    private Image[] loaded;
    /** The image the last select returned. */
    public Image image;

    public ImageSet(String name) {
        this.name = name;
        this.loaded = new Image[0];
    }

    public final Image select(int n) {
        if (n >= this.loaded.length) {
            Image[] grown = new Image[n + 1];
            System.arraycopy(this.loaded, 0, grown, 0, this.loaded.length);
            this.loaded = grown;
        }
        if (this.loaded[n] == null) {
            String path = new StringBuffer().append("/").append(this.name).append("/").append(n).append(".png").toString();
            try {
                this.loaded[n] = Image.createImage(path);
            } catch (IOException e) {
                throw new RuntimeException(new StringBuffer().append("missing image ").append(path).toString());
            }
        }
        this.image = this.loaded[n];
        return this.image;
    }
}
