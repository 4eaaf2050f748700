/*
 * Runs the loader on a background thread, then stops it.
 */
package app.game;

import app.game2.LoadScreen;

public final class BackgroundTask implements Runnable {
    public final void run() {
        LoadScreen.runLoader();
        LoadScreen.stopLoader();
    }
}
