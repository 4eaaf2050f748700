package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Each opponent has a character of its own, its bubble takes it, and the right-hand one
 * (seat 1, secondBubble) is mirrored to its side, its reactions with it.
 */
public class CharactersTest {

    @Test
    public void theOpponentsHaveTheirOwnCharactersAndTheRightHandOneStandsOnItsSide() throws Exception {
        Phone.start();
        Phone.press(-7);
        Phone.frames(60);
        Phone.press(-5);
        Phone.frames(5);
        LandlordTable table = Phone.table();
        CharacterRoster roster = table.characters;
        assertNotEquals(roster.characterOf(1), roster.characterOf(2));
        assertEquals(layoutOf(table, roster.characterOf(1)), Phone.field(SpeechBubble.class, table.firstBubble, "layout"));
        assertEquals(layoutOf(table, roster.characterOf(2)), Phone.field(SpeechBubble.class, table.secondBubble, "layout"));

        assertEquals("mirrored", 110, table.secondBubble.posX);
        assertEquals(2, Phone.field(SpeechBubble.class, table.secondBubble, "drawMode"));
        assertEquals("its reactions on its side", 110, table.secondBubble.animator.x);
        assertEquals(2, Phone.field(SpriteAnimator.class, table.secondBubble.animator, "drawMode"));
        assertEquals(table.firstBubble.posX, table.firstBubble.animator.x);
    }

    /** The layout a bubble takes for a character. */
    private static Object layoutOf(LandlordTable table, int character) throws Exception {
        SpeechBubble bubble = new SpeechBubble(table);
        bubble.setLayout(character);
        return Phone.field(SpeechBubble.class, bubble, "layout");
    }
}
