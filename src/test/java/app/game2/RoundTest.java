/*
 * Drives a fresh program through real key presses and frames by way of Phone, reaching into
 * private table and engine fields by reflection to check the deal, the scoring, the save, the game
 * menu, the pause and the tutorial. mainMenu sets the card count and returns to the main menu;
 * newGame starts a round; playUntil then calls act, which picks each next key from the table's
 * state, until a test's condition holds. Scores and diamonds are checked against the record store
 * after GameCanvas.loadRecords re-reads it.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.GameCanvas;

/**
 * The table from the main menu's new game, driven with the keys a player presses: a whole round
 * to the result and on to the next, in the 17- and the 13-card game; the in-game menu; the pause;
 * the tutorial.
 */
public class RoundTest {
    /**
     * The first arguments to GameCanvas.readSaveBits under which the saved score and the saved
     * diamonds are read back.
     */
    private static final int SAVE_SCORE = 0x04, SAVE_DIAMONDS = 0x44;

    /**
     * A condition for playUntil; it may throw because it reads private fields through Phone.field.
     */
    private interface Until {
        boolean reached() throws Exception;
    }

    private static int turnPhase() throws Exception {
        return ((Integer) Phone.field(LandlordTable.class, Phone.table(), "turnPhase")).intValue();
    }

    /**
     * Seat 0 may act only in play (state 7) with no state change pending, at phase 0, with no
     * dialog up and the item panel closed, so a key reaches the hand rather than the panel.
     */
    private static boolean yourTurn() throws Exception {
        LandlordTable t = Phone.table();
        return t.state == 7 && t.nextState < 0 && t.turnSeat == 0 && turnPhase() == 0 && !Phone.engine().dialogBusy
                && !t.itemPanel.expanded;
    }

    /**
     * What a player does next: closes a tip with the key it names, skips the shuffle and the deal,
     * bids with bidKey (6: one above the highest bid, 4: three) then 5, robs and shows with 5,
     * spins the slot machine with 5, on its turn hints with the right soft key and plays (or
     * passes) with 5, and goes on from the result with 5; else lets a frame pass.
     */
    private static void act(int bidKey) throws Exception {
        LandlordTable t = Phone.table();
        CardSprites e = Phone.engine();
        // A waiting tip comes first, since any other key would be swallowed by it: 0 closes dialog
        // type 4, * closes type 1 during play, and 5 closes the rest.
        if (e.dialogBusy && e.tipFrames < 0) {
            Phone.press(e.dialogType == 4 ? 48 : t.state == 7 && e.dialogType == 1 ? 42 : 53);
        } else if (t.state == 17 || t.state == 3 || t.state == 11 || t.state == 9
                || (t.state == 40 || t.state == 41) && t.turnSeat == 0) {
            Phone.press(53);
        } else if (t.state == 5 && t.turnSeat == 0 && turnPhase() == 0) {
            // The bid key chooses the bid and 5 confirms it; 6 with the default bidKey raises one
            // above the highest bid, while 4 bids three.
            Phone.press(bidKey);
            Phone.press(53);
        } else if (t.state == 7 && t.itemPanel.expanded && !e.dialogBusy) {
            // An open item panel is closed with 0 before yourTurn can hold, since yourTurn needs
            // it closed.
            Phone.press(48);
        } else if (yourTurn()) {
            // The right soft key asks for a hint and 5 plays the hinted cards, or passes when
            // there are none.
            Phone.press(-7);
            Phone.press(53);
        } else {
            Phone.frame();
        }
    }

    private static void playUntil(Until until, int bidKey) throws Exception {
        // The condition is tested before each action, so a reached state is never stepped past;
        // after 4000 actions the error names the state, seat and scene it stuck in.
        for (int i = 0; i < 4000; i++) {
            if (until.reached()) {
                return;
            }
            act(bidKey);
        }
        LandlordTable t = Phone.table();
        throw new AssertionError("stuck in state " + t.state + ", seat " + t.turnSeat + ", scene " + Phone.scene());
    }

    /** A fresh program at the main menu, with the card count cards chosen in the settings. */
    private static void mainMenu(int cards) throws Exception {
        Phone.start();
        Phone.press(-7);
        Phone.frames(60);
        // Down twice then select opens the settings, scene 5; one select there toggles the card
        // count when it differs from the one wanted.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals("游戏设置", 5, Phone.scene());
        if (CommonUi.totalCards != cards) {
            Phone.press(-5);
        }
        assertEquals(cards, CommonUi.totalCards);
        Phone.press(-7);
        // Up twice returns the cursor to the first entry, which newGame selects; tips are switched
        // back on because the flag is static and an earlier test may have left it off.
        Phone.press(-1);
        Phone.press(-1);
        assertEquals(4, Phone.scene());
        CardSprites.tipsEnabled = true;
    }

    /** 开始游戏 from the main menu: the round's shuffle. */
    private static LandlordTable newGame() throws Exception {
        // The first main-menu entry opens the table (scene 7) in its shuffle state, 17.
        Phone.press(-5);
        assertEquals(7, Phone.scene());
        assertEquals(17, Phone.table().state);
        return Phone.table();
    }

    /** Hands as dealt: cards each, all different, the three left over face down. */
    private static void assertDealt(ThreeHandPokerGame g, int cards) {
        long all = g.deckMask;
        // The three leftover cards must sit in deckMask; each hand is checked against it and every
        // earlier hand by growing all, so any duplicate card fails.
        assertEquals(3, Long.bitCount(g.deckMask));
        for (int seat = 0; seat < 3; seat++) {
            assertEquals(cards, g.cardCounts[seat]);
            assertEquals(cards, Long.bitCount(g.handMasks[seat]));
            assertEquals(0L, all & g.handMasks[seat]);
            all |= g.handMasks[seat];
        }
        int held = 0;
        // Counts the nonzero hand bytes, checking that seat 0's drawn hand agrees with its mask.
        for (int i = 0; i < g.hand.length; i++) {
            held += g.hand[i] != 0 ? 1 : 0;
        }
        assertEquals("your hand as drawn", cards, held);
    }

    /** The lord's change is ±2 × bid × multiple, + when it played out, and each other seat's half of it the other way. */
    private static void assertScoreRule(LandlordTable t, int scoreBefore) throws Exception {
        ThreeHandPokerGame g = t.game;
        int lord = g.lord;
        int delta = g.scoreDelta[lord];
        assertTrue(g.bids[lord] >= 1 && g.bids[lord] <= 3 && g.multiple >= 1);
        // For a bid of 2 at multiple 3 the lord moves by 12, plus when it has no cards left, and
        // each other seat by -6.
        assertEquals(2 * g.bids[lord] * g.multiple, Math.abs(delta));
        assertEquals(g.cardCounts[lord] == 0, delta > 0);
        for (int seat = 0; seat < 3; seat++) {
            assertEquals("cards shown are cards held", Long.bitCount(g.handMasks[seat]), g.cardCounts[seat]);
            if (seat != lord) {
                assertEquals(-delta / 2, g.scoreDelta[seat]);
            }
        }
        assertEquals(scoreBefore + g.scoreDelta[0], t.score);
        // Reloading the records makes the check read the stored score, not the value in memory.
        GameCanvas.loadRecords();
        assertEquals("the score is saved", t.score, GameCanvas.readSaveBits(SAVE_SCORE, 0));
    }

    private static void playRoundAndGoOn(LandlordTable t, int cards) throws Exception {
        int score = t.score;
        playUntil(() -> t.state == 9, 54);
        assertScoreRule(t, score);
        playUntil(() -> t.state == 17, 54);
        // When state 17 is reached again, seat 0 already holds the round's card count and its
        // score change is cleared.
        assertEquals("5 deals the next round", cards, Long.bitCount(t.game.handMasks[0]));
        assertEquals(0, t.game.scoreDelta[0]);
    }

    @Test
    public void aNewGameDealsSeventeenAndARoundScoresTheLordAgainstTheOthersSavesAndGoesOn() throws Exception {
        mainMenu(17);
        LandlordTable t = newGame();
        // Only frames pass here, with up to 400 of them, so the shuffle and deal must reach the
        // bid (state 5) by themselves.
        for (int i = 0; i < 400 && t.state != 5; i++) {
            Phone.frame();
        }
        assertEquals("with no key the deal runs to the bid", 5, t.state);
        assertDealt(t.game, 17);
        playRoundAndGoOn(t, 17);
    }

    @Test
    public void theThirteenCardGameDealsNoThreeFourOrFiveAndPlaysToTheResult() throws Exception {
        mainMenu(13);
        LandlordTable t = newGame();
        playUntil(() -> t.state == 5, 54);
        assertDealt(t.game, 13);
        for (int seat = 0; seat < 3; seat++) {
            // A card's bit is rank × 4 + suit, so the low twelve bits are the 3s, 4s and 5s; the
            // 13-card game deals none of them, nor keeps them in the bottom.
            assertEquals("no 3, 4 or 5", 0L, t.game.handMasks[seat] & 0xfffL);
        }
        assertEquals(0L, t.game.deckMask & 0xfffL);
        playUntil(() -> t.state == 7, 54);
        // 13 dealt plus the 3 bottom cards.
        assertEquals("the lord holds the bottom too", 16, t.game.cardCounts[t.game.lord]);
        playRoundAndGoOn(t, 13);
    }

    /** From the main menu: you bid 3 (4 then 5), rob back when robbed, and lead as the lord. */
    private static LandlordTable leadAsLord() throws Exception {
        LandlordTable t = newGame();
        // Key 4 bids three, the top bid, so seat 0 must end as lord; act answers any rob with 5.
        playUntil(RoundTest::yourTurn, 52);
        assertEquals(0, t.game.lord);
        assertEquals(3, t.game.bids[0]);
        return t;
    }

    /** Your play of the cards held in mask: the hand becomes them, 2 lifts the first, 5 plays it. */
    private static void playFirstOf(ThreeHandPokerGame g, long mask) throws Exception {
        g.handMasks[0] = mask;
        g.cardCounts[0] = Long.bitCount(mask);
        // encodeHand rebuilds the hand bytes from the new mask, and a frame is drawn before the
        // keys so the cursor works on the new hand.
        g.encodeHand();
        Phone.frame();
        Phone.press(50);
        Phone.press(53);
    }

    @Test
    public void aLordWhoPlaysOutAloneWinsASpringAndItsDiamondsAndOneBeatenLosesAnAntiSpring() throws Exception {
        mainMenu(17);
        LandlordTable t = leadAsLord();
        ThreeHandPokerGame g = t.game;
        int score = t.score;
        int diamonds = t.bonusScore;
        // A hand of one card empties on the lead, so the lord plays out alone: a spring worth at
        // least 12 diamonds.
        playFirstOf(g, Long.highestOneBit(g.handMasks[0]));
        playUntil(() -> t.state == 9, 52);
        assertEquals("spring", 1, g.spring);
        assertTrue(g.scoreDelta[0] > 0);
        assertScoreRule(t, score);
        assertTrue("spring and win bonuses", t.bonusScore >= diamonds + 12);
        assertEquals("the diamonds are saved", t.bonusScore, GameCanvas.readSaveBits(SAVE_DIAMONDS, 0));

        Phone.press(-7);
        assertEquals("the result's right soft key leaves", 4, Phone.scene());
        LandlordTable next = leadAsLord();
        g = next.game;
        score = next.score;
        diamonds = next.bonusScore;
        // Seat 1 is left with only the higher joker and seat 0 keeps neither joker, so seat 1
        // beats the lead and goes out after the lord's single play: an anti-spring.
        g.handMasks[1] = 1L << 53;
        g.cardCounts[1] = 1;
        playFirstOf(g, g.handMasks[0] & ~(3L << 52));
        playUntil(() -> next.state == 9, 52);
        assertEquals("the right seat's joker beats your lead and plays out", 0, g.cardCounts[1]);
        assertEquals("anti-spring", -1, g.spring);
        assertScoreRule(next, score);
        assertEquals("no bonus for a loss", diamonds, next.bonusScore);
    }

    @Test
    public void theLeftSoftKeyOpensTheGameMenuWhichContinuesOrAfterAYesQuitsSaved() throws Exception {
        mainMenu(17);
        LandlordTable t = newGame();
        playUntil(RoundTest::yourTurn, 54);
        long hand = t.game.handMasks[0];
        Phone.press(-6);
        assertEquals(8, Phone.scene());
        Phone.press(-5);
        assertEquals("继续游戏", 7, Phone.scene());
        assertTrue(yourTurn());
        assertEquals(hand, t.game.handMasks[0]);

        // Three downs reach 退出游戏, which opens the confirmation state 25.
        Phone.press(-6);
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        assertEquals("退出游戏 asks", 25, t.state);
        assertTrue(Phone.engine().dialogWait);
        Phone.press(-7);
        assertEquals("no: back to the menu", 8, Phone.scene());
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        // Changing the score before the yes shows the quit itself saves it.
        t.score += 7;
        Phone.press(53);
        assertEquals("yes: the main menu", 4, Phone.scene());
        GameCanvas.loadRecords();
        assertEquals("saved", t.score, GameCanvas.readSaveBits(SAVE_SCORE, 0));
    }

    @Test
    public void hidingTheCanvasPausesTheTableAndTheLeftSoftKeyResumesItWhereItWas() throws Exception {
        mainMenu(17);
        LandlordTable t = newGame();
        // Waits for an opponent's turn at phase 2 so the pause can be seen to hold that phase.
        playUntil(() -> t.state == 7 && t.nextState < 0 && t.turnSeat != 0 && turnPhase() == 2, 54);
        int seat = t.turnSeat;
        long hand = t.game.handMasks[seat];
        int frame = CommonUi.frameCounter;
        Phone.canvas.hideNotify();
        Phone.frames(30);
        Phone.press(53);
        assertEquals(Boolean.TRUE, Phone.field(GameCanvas.class, null, "paused"));
        // An unchanged frame counter means no table frame was drawn while paused, even with key 5
        // pressed.
        assertEquals("the pause screen draws no table", frame, CommonUi.frameCounter);
        assertEquals(2, turnPhase());
        Phone.press(-6);
        assertEquals(Boolean.FALSE, Phone.field(GameCanvas.class, null, "paused"));
        assertEquals(7, t.state);
        assertEquals(seat, t.turnSeat);
        assertEquals(hand, t.game.handMasks[seat]);
        assertEquals("the two frames after the resume run on", 4, turnPhase());
    }

    @Test
    public void theTutorialWalksItsStepsThroughASlotMachineRoundBackToTheMainMenu() throws Exception {
        mainMenu(17);
        // One more down moves the main-menu cursor from 开始游戏 to the tutorial, which newGame then
        // starts at step 1.
        Phone.press(-2);
        newGame();
        assertEquals(1, CardSprites.sceneMode);
        int step = 1;
        boolean slotMachine = false;
        for (int i = 0; i < 4000 && Phone.scene() == 7; i++) {
            assertTrue("steps only go forward", CardSprites.sceneMode >= step);
            step = CardSprites.sceneMode;
            LandlordTable t = Phone.table();
            slotMachine |= t.state == 11;
            // Before step 12, reaching play requires the slot machine (state 11) to have run and
            // the lord's bid to be 3.
            if (t.state == 7 && step < 12) {
                assertTrue("nobody bids: the slot machine", slotMachine);
                assertEquals("with a 3-point bid", 3, t.game.bids[t.game.lord]);
            }
            act(54);
        }
        // The tutorial ends at step 19 and returns to the main menu with its step cleared to 0.
        assertEquals(19, step);
        assertEquals(4, Phone.scene());
        assertEquals(0, CardSprites.sceneMode);
    }
}
