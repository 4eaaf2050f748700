/*
 * Walks the game from the main menu into the settings and help scenes with key presses, then
 * checks the static fields those scenes change. The settings test saves changed settings, so it
 * restores and saves the originals before returning.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import app.game.GameCanvas;

/**
 * The settings and the help pages, reached from the main menu with the keys a player uses.
 */
public class SettingsAndHelpTest {

    /**
     * Boots the game, dismisses the sound prompt with the right soft key and waits 60 frames for
     * the wipe, ending on scene 4, the main menu.
     */
    private static void mainMenu() throws Exception {
        Phone.start();
        Phone.press(-7);
        Phone.frames(60);
        assertEquals(4, Phone.scene());
    }

    /**
     * cardChoice is private and static, hence reflection with a null receiver.
     */
    private static void setCardChoice(int cards) throws Exception {
        Field f = CardSprites.class.getDeclaredField("cardChoice");
        f.setAccessible(true);
        f.setInt(null, cards);
    }

    @Test
    public void theSettingsToggleCardsTipsAndSoundAndARestartReadsThemBackFromTheRecordStore() throws Exception {
        mainMenu();
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals("游戏设置", 5, Phone.scene());
        // Expected results below are stated relative to these starting values, not to fixed
        // defaults.
        int cards = CommonUi.totalCards;
        boolean tips = CardSprites.tipsEnabled;
        int volume = GameCanvas.volume;
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(54);
        Phone.press(-2);
        Phone.press(-5);
        // Cards alternate between 13 and 17: starting at 17 gives 13 and game mode 0, and starting
        // at 13 gives 17 and mode 1.
        assertEquals(30 - cards, CommonUi.totalCards);
        assertEquals(cards == 17 ? 0 : 1, CommonUi.gameMode);
        assertEquals(!tips, CardSprites.tipsEnabled);
        // Sound toggles between 0 and 80.
        assertEquals(volume == 0 ? 80 : 0, GameCanvas.volume);
        Phone.press(-7);
        assertEquals("the right soft key goes back", 4, Phone.scene());

        // A restart: the program's own values are the old ones until the record store is read.
        setCardChoice(cards);
        // With the old values back in memory, the asserts below pass only if Phone.start reloads
        // the toggled ones from storage.
        CommonUi.totalCards = cards;
        CardSprites.tipsEnabled = tips;
        GameCanvas.volume = volume;
        Phone.start();
        assertEquals(30 - cards, CommonUi.totalCards);
        assertEquals(cards == 17 ? 0 : 1, CommonUi.gameMode);
        assertEquals(!tips, CardSprites.tipsEnabled);
        assertEquals(volume == 0 ? 80 : 0, GameCanvas.volume);

        // the settings as they were, for whatever runs next
        setCardChoice(cards);
        CardSprites.tipsEnabled = tips;
        GameCanvas.volume = volume;
        // Writes the restored settings to the record store so later tests start from them.
        Phone.engine().saveGame();
    }

    /**
     * Joins every line of the current page with newlines, giving a string that identifies the
     * page.
     */
    private static String text(HelpMenu help) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < help.currentPage.lineCount; i++) {
            all.append(help.currentPage.getLine(i)).append('\n');
        }
        return all.toString();
    }

    @Test
    public void theHelpShowsSevenPagesTurnedWithSixAndFourAndTheRightSoftKeyLeaves() throws Exception {
        mainMenu();
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals("游戏帮助", 6, Phone.scene());
        HelpMenu help = (HelpMenu) Phone.field(CardSprites.class, Phone.engine(), "helpMenu");
        assertEquals(0, help.selected);
        String[] pages = new String[7];
        pages[0] = text(help);
        Set<String> distinct = new HashSet<String>();
        distinct.add(pages[0]);
        // Each press of 54, MIDP's key code for 6, turns one page forward.
        for (int page = 1; page < 7; page++) {
            Phone.press(54);
            assertEquals(page, help.selected);
            pages[page] = text(help);
            assertTrue("page " + page + " has text", help.lineCount > 0 && pages[page].trim().length() > 0);
            assertNotEquals("page " + page + " is loaded", pages[page - 1], pages[page]);
            distinct.add(pages[page]);
        }
        // All seven page texts differ, so each page loads its own content.
        assertEquals(7, distinct.size());
        Phone.press(54);
        assertEquals("6 wraps to the first page", pages[0], text(help));
        Phone.press(52);
        assertEquals("4 goes back", 6, help.selected);
        assertEquals(pages[6], text(help));
        Phone.press(-7);
        assertEquals(4, Phone.scene());
    }
}
