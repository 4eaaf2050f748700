/*
 * The MIDlet entry point: the first startApp stores the instance, shows a new GameCanvas and runs
 * it on its own thread. Later startApp calls resume it through showNotify, and pauseApp calls
 * hideNotify.
 */
package app.game2;

import app.game.GameCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {

    public static STA instance;
    private GameCanvas canvas;

    public void startApp() {
        if (canvas != null) {
            canvas.showNotify();
        } else {
            instance = this;
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            Thread t = new Thread(canvas);
            t.start();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        if (canvas != null) canvas.hideNotify();
    }


}
