/*
 * Static bit-counting helpers over a long: one counts set bits across nibbles, the other counts
 * set bits in a half-open bit range.
 */
package app.game2;

public abstract class BitUtil
{

    public static int countSetBits(long data) {
        int result = 0;
        // Only 14 nibbles are visited, so only bits 0 to 55 are counted; zero nibbles are skipped.
        // Example: 0x13 gives 2 plus 1, so 3.
        for( int i = 0; i < 14; i++ ) {
            if( (data>> i*4 & 0xF) != 0 ) {
                for( int j = 0; j < 4; j++ ) {
                    if( ((data >> (i*4)+j) & 1) > 0 ) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts bits from start up to but not including end; returns 0 when start >= end.
     */
    public static int countSetBitsInRange(long bits, int start, int end) {
        int count = 0;
        for( int i = start; i < end; i++ ) {
            if( ((bits >> i) & 1) > 0 ) { count++; }
        }
        return count;
    }
}
