/*
 * Exposes two public four-entry int tables, primaryColors and secondaryColors, which callers
 * index. final fixes only the array references, so a write to any element is seen by every reader.
 */
package app.game2;

public final class ColorTables {
    public static final int[] primaryColors = new int[]{
            16711800, 12452000, 12451920, 4259960
    };

    public static final int[] secondaryColors = new int[]{
            14745720, 11141278, 11141182, 655480
    };

    static {
        int[] firstWeights = {80, 50, 10, 50, 30, 25, 40, 5};
        int[] secondWeights = {20, 40, 70, 60, 10, 20, 20, 80};
        int[] thirdWeights = {30, 40, 30, 20, 60, 70, 50, 10};
        int[] darkPrimary = {11796640, 8519745, 8519935, 7405728};
        int[] darkSecondary = {9830560, 7864360, 7864578, 5898400};
        int[] offsets = {0, 25, 60, 95, 120, 160, 135, 150};
    }
}
