/*
 * Checks start-up by screen number: the sound prompt (1) follows loading, the right soft key mutes
 * and starts the wipe (2), and 60 frames later screen 3 shows the main menu.
 */
package app.game2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.game.GameCanvas;

public class StartUpTest {

    @Test
    public void theLoadingBarTheSoundPromptAndTheWipeLeadToTheMainMenu() throws Exception {
        Phone.start();
        assertEquals("the sound prompt follows the loading bar", 1, CommonUi.screen);
        Phone.press(-7);
        assertEquals("no sound", 0, GameCanvas.volume);
        assertEquals("the tile wipe", 2, CommonUi.screen);
        Phone.frames(60);
        assertEquals(3, CommonUi.screen);
        assertEquals("the main menu", 4, Phone.scene());
    }
}
