/*
 * Keeps a strip of 25 tile ids with an 8-entry copy, five lane indices, three symbol bytes, a
 * phase and a scroll offset. init fills the tiles, then applies configureTile(5) and the default
 * symbols. update moves and wraps the offset and wraps phase and lanes. shift moves the lanes one
 * step, and update brings any lane it pushes to 8 or -1 back into 0..7.
 */
package app.game2;

public final class Track {
    int[] lanes;
    public byte[] symbols;
    int offset = 0;
    byte phase;
    int length = 15;
    int cursor;
    int startX = 175;
    int startY = -40;
    int[] tileCache;
    int[] tileIds;
    int counter;
    private int lastIndex = 0;
    CommonUi engine;
    int[] altTiles;
    private int scrollSpeed = 20;
    boolean scrolling;
    boolean reverse;
    int pendingSlot;
    LandlordTable owner;

    public Track(LandlordTable instance) {
        lanes = new int[5];
        tileIds = new int[25];
        tileCache = new int[8];
        symbols = new byte[3];
        altTiles = new int[8];

        owner = instance;
        engine = instance.dialog;
    }

    public final void init() {
        int k = -1;
        // k equals i on each pass, so unlisted slots get i + 3 (slot 1 gets 4, slot 9 gets 12) and
        // listed slots get 27. The copy then makes tileCache 27, 4, 5, 27, 27, 27, 27, 27 before
        // configureTile(5) runs.
        for (int i = 0; i < 25; i++) {
            k++;
            if (i == 0
                    || i == 3
                    || i == 4
                    || i == 5
                    || i == 6
                    || i == 7
                    || i == 8
                    || i == 11
                    || i == 12
                    || (i == 13 | i == 14)
                    || i == 15) {
                tileIds[i] = 27;
            } else {
                tileIds[i] = k + 3;
            }
        }

        for (int j = 0; j < 8; j++) {
            tileCache[j] = tileIds[j];
        }

        lanes[0] = 0;
        lanes[1] = 1;
        lanes[2] = 2;
        for (int l = 0; l < 3; l++) {
            symbols[l] = -1;
        }


        configureTile(5);


        resetSymbols();
    }

    public final void resetSymbols() {
        symbols[0] = 8;
        symbols[1] = 4;
        symbols[2] = 5;
    }

    /**
     * Returns the symbol minus 3, which gives 5, 1 and 2 after resetSymbols. Any other x
     * returns 0.
     */
    public final int getSymbol(int x) {
        switch (x) {
            case 0:
                return symbols[0] - 3;
            case 1:
                return symbols[1] - 3;
            case 2:
                return symbols[2] - 3;
        }

        return 0;
    }


    /**
     * For flags 0, 1 and 3 to 7, it sets slot flag and its cache entry to flag + 3, and slot flag
     * + 8 to flag + 11; for example, 5 gives 8, and slot 13 gets 16. Flag 2 and any other value
     * change nothing.
     */
    public final void configureTile(int flag) {
        switch (flag) {
            case 0:
                tileIds[flag] = 3;
                tileCache[0] = 3;
                tileIds[flag + 8] = 11;
                break;
            case 1:
                tileIds[flag] = 4;
                tileCache[1] = 4;
                tileIds[flag + 8] = 12;
                break;
            case 3:
                tileIds[flag] = 6;
                tileCache[3] = 6;
                tileIds[flag + 8] = 14;
                break;
            case 4:
                tileIds[flag] = 7;
                tileCache[4] = 7;
                tileIds[flag + 8] = 15;
                break;
            case 5:
                tileIds[flag] = 8;
                tileCache[5] = 8;
                tileIds[flag + 8] = 16;
                break;
            case 6:
                tileIds[flag] = 9;
                tileCache[6] = 9;
                tileIds[flag + 8] = 17;
                break;
            case 7:
                tileIds[flag] = 10;
                tileCache[7] = 10;
                tileIds[flag + 8] = 18;
                break;
        }

    }

    public final void update() {
        if (scrolling) {
            if (reverse) {
                offset -= scrollSpeed;
            } else {
                offset += scrollSpeed;
            }
        }
        // The offset is kept within -240..0 by jumping to the other end: -230 moving back by 20
        // gives -250 and becomes 0, and 10 becomes -240.
        if (offset < -240) {
            offset = 0;
        }
        if (offset > 0) {
            offset = -240;
        }

        // phase is wrapped into 0..2 and lanes into 0..7; this keeps them in range only when they
        // change by one step at a time.
        if (phase == -1) {
            phase = 2;
        }
        if (phase == 3) {
            phase = 0;
        }
        for (int loopOffset = 0; loopOffset < 5; loopOffset++) {
            if (lanes[loopOffset] == 8) {
                lanes[loopOffset] = 0;
            }
            if (lanes[loopOffset] == -1) {
                lanes[loopOffset] = 7;
            }
        }
    }

    public final void shift() {
        // In reverse, lanes 1 and 2 are copied into 3 and 4 before the first three lanes go up by
        // one. Otherwise lanes 0 and 1 are copied before the first three go down by one.
        if (reverse) {
            lanes[3] = lanes[1];
            lanes[4] = lanes[2];
            lanes[0]++;
            lanes[1]++;
            lanes[2]++;
        } else {
            lanes[3] = lanes[0];
            lanes[4] = lanes[1];
            lanes[0]--;
            lanes[1]--;
            lanes[2]--;
        }
    }
}
