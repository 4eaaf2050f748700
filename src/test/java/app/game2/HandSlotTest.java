package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How a computer seat plays its turn: ThreeHandPokerGame.aiStep, as the table calls it, through
 * the seat's HandSlot.
 */
public class HandSlotTest {
    private static final int THREE = 0, FOUR = 1, FIVE = 2, SIX = 3, SEVEN = 4, EIGHT = 5, NINE = 6, TEN = 7,
            JACK = 8, QUEEN = 9, KING = 10, ACE = 11, TWO = 12;
    private static final long ROCKET = 3L << 52;

    @BeforeClass
    public static void device() {
        org.microemu.app.Headless.main(new String[0]);
    }

    private static long card(int rank, int suit) {
        return 1L << (rank * 4 + suit);
    }

    private static long all(int rank) {
        return 15L << (rank * 4);
    }

    /** Seat 1 holds hand; seat 2, the seat before it, shows the play to beat (0 to lead). */
    private static ThreeHandPokerGame turn(long hand, long toBeat) {
        ThreeHandPokerGame game = new ThreeHandPokerGame();
        game.handMasks[1] = hand;
        game.cardCounts[1] = ThreeHandPokerGame.countBits(hand);
        game.playedMasks[2] = toBeat;
        game.aiStep((byte) 1, 1, false);
        return game;
    }

    @Test
    public void aSeatThatLeadsPlaysAndTheFinishLeavesItsHandAndCountInStep() {
        long hand = card(FIVE, 0) | card(FIVE, 2) | card(NINE, 1) | card(TWO, 3);
        ThreeHandPokerGame game = turn(hand, 0L);
        assertEquals(card(FIVE, 0) | card(FIVE, 2), game.playedMasks[1]);

        game.aiStep((byte) 1, 2, false);
        assertEquals(card(NINE, 1) | card(TWO, 3), game.handMasks[1]);
        assertEquals(2, game.cardCounts[1]);
        assertEquals(1, game.actions[1]);
    }

    @Test
    public void aFollowerBeatsWithTheSameTypeAndLengthAndAHigherRankOnly() {
        // single: the lowest card above the nine, not the eight
        long hand = card(EIGHT, 0) | card(TEN, 1) | card(QUEEN, 2);
        assertEquals(card(TEN, 1), turn(hand, card(NINE, 3)).playedMasks[1]);

        // a straight of five is beaten by a higher straight of five, not by one of six
        long run = card(THREE, 0) | card(FOUR, 0) | card(FIVE, 0) | card(SIX, 0) | card(SEVEN, 0);
        long longer = card(FOUR, 1) | card(FIVE, 1) | card(SIX, 1) | card(SEVEN, 1) | card(EIGHT, 1) | card(NINE, 1);
        ThreeHandPokerGame game = turn(longer, run);
        assertEquals(5, ThreeHandPokerGame.countBits(game.playedMasks[1]));
        assertEquals(game.evaluate(run) & 0xf0f, game.evaluate(game.playedMasks[1]) & 0xf0f);
        assertTrue((game.evaluate(game.playedMasks[1]) >> 4 & 15) > (game.evaluate(run) >> 4 & 15));

        // a pair is not beaten by a lower pair, nor by a single
        long pairOfAces = card(ACE, 0) | card(ACE, 1);
        hand = card(KING, 0) | card(KING, 1) | card(TWO, 2);
        game = turn(hand, pairOfAces);
        assertEquals(0L, game.playedMasks[1]);
        game.aiStep((byte) 1, 2, false);
        assertEquals("a pass plays nothing", 0, game.actions[1]);
        assertEquals(3, game.cardCounts[1]);
    }

    @Test
    public void withoutAHigherPlayABombThenTheRocketBeatsIt() {
        long pairOfAces = card(ACE, 0) | card(ACE, 1);
        assertEquals(all(THREE), turn(all(THREE) | card(KING, 0), pairOfAces).playedMasks[1]);

        // a bomb needs a higher bomb or the rocket
        assertEquals(all(EIGHT), turn(all(FIVE) | all(EIGHT), all(SEVEN)).playedMasks[1]);
        ThreeHandPokerGame game = turn(all(FIVE) | ROCKET, all(SEVEN));
        assertEquals(ROCKET, game.playedMasks[1]);
        assertEquals(1, game.rocketCount);

        // nothing beats the rocket
        assertEquals(0L, turn(all(TWO) | card(KING, 0), ROCKET).playedMasks[1]);
    }
}
