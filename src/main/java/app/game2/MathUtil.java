package app.game2;

/**
 * Keeps a value, such as SpeechBubble's frame, inside a range.
 */
public final class MathUtil {
    /**
     * Returns value held within min..max, both inclusive.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }
}
