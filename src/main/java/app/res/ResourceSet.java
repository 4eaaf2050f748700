package app.res;

import app.game2.ImageSet;

/**
 * The image sets every screen shares.
 */
public final class ResourceSet {
    public static final ImageSet images = new ImageSet("images");
    public static final ImageSet sprites = new ImageSet("sprites");
}
