package app.game2;

/**
 * Utility for wrapping animation frame indices back to start when they
 * pass the end boundary, used by sprite frame update loops.
 */
public final class IndexUtil {
    /**
     * Only exactly end + 1 wraps, and any larger index is returned unchanged.
     */
    public static int resetAtEnd(int idx, int start, int end) {
        if (idx == end + 1) {
            idx = start;
        }
        return idx;
    }
}
