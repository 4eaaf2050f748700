package app.game2;

/**
 * Where each seat's pass mark and
 * played cards go on the 240x320 table. Seat 0 is the human at the bottom, 1 the right seat and 2
 * the left one; entry 3 repeats seat 1, as the table's other per-seat switches do. An entry packs
 * x into the low 16 bits and y above them. The caller draws the pass mark centred on (x, y - 8)
 * and the played cards from (x, y + 32): seat 0's as rows centred on x with their top at that y,
 * a side seat's as a column centred on that y with its left edge at x. The side columns stand just
 * inside the two characters (x 0..60 and 180..240), and seat 0's row just above the hand.
 */
public final class SeatLayout {
    private static final int cardWidth = CommonUi.cardSize(0)[0];

    public static final int[] passMarks = {
            (215 << 16) | 120,
            (158 << 16) | (178 - cardWidth / 2),
            (158 << 16) | (62 + cardWidth / 2),
            (158 << 16) | (178 - cardWidth / 2)
    };

    public static final int[] playSpots = {
            (153 << 16) | 120,
            (118 << 16) | (178 - cardWidth),
            (118 << 16) | 62,
            (118 << 16) | (178 - cardWidth)
    };
}
