/*
 * Runs three screens chosen by CommonUi.screen, and each one ends with CommonUi.setScreen(3).
 * Screen 0 draws a loading bar and paces background load steps, screen 1 asks whether sound is
 * wanted, and screen 2 plays a tile transition. paint must be called once per frame, because
 * progress and frameCount only advance there. reset prepares screen 0, and release drops the sound
 * image once screen 1 is left. The loading state is static and shared: startLoader, stopLoader and
 * runLoader are synchronized on the class, and runLoader passes loadTarget to host.loadStep.
 */
package app.game2;

import app.game.BackgroundTask;
import app.game.GameCanvas;
import app.game.io.SoundPlayer;
import javax.microedition.lcdui.Image;

public final class LoadScreen {
    private static CommonUi host;
    private Image soundImage;
    private int frameCount = 0;
    public static int loadStage = 0;
    private static int loadTarget = 0;
    private static boolean threadIdle = true;
    private static BackgroundTask loader;
    private static int progress = 0;

    public LoadScreen(CommonUi ui) {
        final int[] ZOOM_COL_1 = {
                5898289, 2293861, 1835040, 4259920
        };
        final int[] ZOOM_COL_2 = {
                5374004, 2424927, 2293796, 4259913
        };
        final int[] ZOOM_MESH = {
                360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575
        };
        final int[] ZOOM_COL_3 = {
                3801145, 3932220, 5111869, 2752585, 2490440
        };
        host = ui;
        ui.init();
    }

    public final void reset() {
        switch (CommonUi.screen) {
            case 0:
                frameCount = 0;
                // progress starts at -1, and -1 % 2 is -1 in Java, so the first even frame only
                // steps it to 4; the first load step then starts at 4.
                progress = -1;
                return;
            default:
                return;
        }
    }

    public final void paint() {
        switch (CommonUi.screen) {
            case 0:
                GameCanvas.fillScreen(0);
                GameCanvas.graphics.setColor(16777215);
                GameCanvas.graphics.drawString("\u88c5\u8f7d\u4e2d...", 120, 198, 33);
                GameCanvas.graphics.setColor(598825);
                GameCanvas.graphics.fillRect(70, 216, 100, 4);
                GameCanvas.graphics.setColor(281460);
                GameCanvas.graphics.drawRect(69, 215, 102, 6);
                GameCanvas.graphics.setColor(3066306);
                // The bar is clamped to 1..100 and drawn that many pixels wide inside the
                // 100-pixel frame at x 70. progress runs on to 124 before the screen ends.
                int bar = progress > 0 ? progress : 1;
                if (bar > 100) {
                    bar = 100;
                }
                GameCanvas.graphics.fillRect(70, 216, bar * 100 / 100, 5);
                GameCanvas.graphics.setColor(1278093);
                GameCanvas.graphics.fillRect(70, 219, bar * 100 / 100, 2);
                updateProgress();
                return;
            case 1:
                GameCanvas.fillScreen(0);
                // Key -7 turns sound off, and -6, -5 or 53 turn it on at volume 80; both paths
                // then leave for screen 3. Any other key keeps the prompt up.
                switch (GameCanvas.prevKey) {
                    case -7:
                        GameCanvas.volume = 0;
                        CommonUi.setScreen(3);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        GameCanvas.volume = 80;
                        CommonUi.setScreen(3);
                        break;
                }
                // The image is read once from the "load" resource and kept until release runs
                // after screen 1. A failure leaves it null, so the read is tried again on the next
                // frame.
                if (soundImage == null) {
                    try {
                        SoundPlayer sp = new SoundPlayer("load", 8, 0);
                        sp.open();
                        soundImage = sp.readImage(7);
                        sp.close();
                        System.gc();
                    } catch (Exception e) {
                        new StringBuffer().append("err @ create sound pic : ").append(e.getMessage()).toString();
                    }
                }
                GameCanvas.graphics.setColor(16777215);
                GameCanvas.graphics.drawString("\u5f00\u542f\u58f0\u97f3\uff1f", 120, 165, 17);
                CommonUi.drawLeftSoftKey("\u662f", 16777215);
                CommonUi.drawRightSoftKey("\u5426", 16777215);
                return;
            case 2:
                // Tiles grow frame by frame until none is drawn any more
                int nz = 1;
                GameCanvas.fillScreen(16777215);
                GameCanvas.graphics.setColor(0);
                for (int i3 = 0; i3 < 9; i3++) {
                    for (int j3 = 0; j3 < 11; j3++) {
                        // Each cell of the 9 by 11 grid of 30 by 32 cells shrinks one pixel per
                        // frame, and it starts later the larger i3 + j3 is. For example, at
                        // frameCount 0 cell (0,0) gets w 33 and h 35, which are clamped to a full
                        // 30 by 32; at frameCount 20 it is 13 by 15, centred in its cell.
                        int w = (30 - frameCount + 3) + (i3 + j3);
                        int h = (32 - frameCount + 3) + (i3 + j3);
                        if (w >= 0 && h >= 0) {
                            if (w > 30) {
                                w = 30;
                            }
                            if (h > 32) {
                                h = 32;
                            }
                            GameCanvas.graphics.fillRect((i3 * 30) + ((30 - w) >> 1), (j3 << 5) + ((32 - h) >> 1), w, h);
                            nz = 0;
                        }
                    }
                }
                frameCount++;
                // nz stays 1 only when no cell was drawn. The last cell (8,10) has w = 51 -
                // frameCount, so the screen changes on the pass where frameCount is 52.
                if (nz != 0) {
                    CommonUi.setScreen(3);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void release() {
        switch (CommonUi.lastScreen) {
            case 0:
                return;
            case 1:
                soundImage = null;
                return;
            default:
                return;
        }
    }

    public static void paintPause() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.drawString("\u6e38\u620f\u6682\u505c\u4e2d...", 120, 151, 17);
        CommonUi.drawLeftSoftKey("\u7ee7\u7eed\u6e38\u620f", 1048575);
    }

    private static synchronized void startLoader(int i) {
        loadTarget = i;
        threadIdle = false;
        loader = new BackgroundTask();
        new Thread(loader).start();
    }

    public static synchronized void stopLoader() {
        threadIdle = true;
        loadTarget = -1;
        loader = null;
    }

    public static final synchronized void runLoader() {
        // Steps run only while loadStage is at least -1, so the -100 set at the end of loading
        // stops them. An exception is printed and the call still returns normally.
        if (loadStage >= -1) {
            try {
                host.loadStep(loadTarget);
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuffer().append("loading err in loadByThread!!!").append(e.getMessage()).toString();
            }
        }
    }

    private static void updateProgress() {
        // On even frames, an even progress starts a new loader for that value. An odd progress
        // with the loader still busy returns early and skips both the end check and the increment,
        // so the bar waits for stopLoader. Trace: -1 goes to 4, a loader starts at 4 and progress
        // goes to 9, then it waits, then 14, and so on.
        if (CommonUi.frameCounter % 2 == 0) {
            try {
                if (progress % 2 == 0) {
                    startLoader(progress);
                } else if (!threadIdle) {
                    return;
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        if (progress >= 120) {
            CommonUi.setScreen(3);
            loadStage = -100;
        }
        if (CommonUi.frameCounter % 2 == 0) {
            progress += 5;
        }
    }

    public static void paintHost() {
        try {
            host.paint(GameCanvas.graphics);
        } catch (Exception e) {
            new StringBuffer().append("Loading Err @ ").append(loadStage).toString();
        }
    }
}
