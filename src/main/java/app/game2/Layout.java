package app.game2;

/**
 * Shared vertical layout positions derived from the UI metrics.
 */
public final class Layout {
    /**
     * These values are computed at class load, so charWidth and cardSize must be ready before
     * Layout is first touched.
     */
    private static int baseOffset = 20 + (LandlordTable.charWidth << 2) + 4;
    public static final int lowerY = (232 - CommonUi.cardSize(0)[1]);
    public static final int upperY = (312 - CommonUi.cardSize(0)[1]);
}
