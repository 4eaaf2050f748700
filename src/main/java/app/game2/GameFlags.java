/*
 * Holds two global mutable flags: paused starts false and active starts true.
 */
package app.game2;

public final class GameFlags {
    public static boolean paused = false;
    public static boolean active = true;
}
