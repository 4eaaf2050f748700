/*
 * Holds no state; the constructor accepts a table and ignores it.
 */
package app.game2;

public final class Placeholder {
    public Placeholder(LandlordTable table) {
    }
}
