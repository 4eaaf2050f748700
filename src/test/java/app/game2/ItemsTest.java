package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.game.GameCanvas;

/**
 * The eight items (道具) in a real round: during your turn 0 opens the panel, 4/6 move to an item,
 * 5 opens a locked one or uses an open one, and CardDuelScreen plays its effect on the hands,
 * counts and turns.
 */
public class ItemsTest {
    private static final int GOLD = 0, BUG = 1, GLASSES = 2, POWDER = 3, CHILLI = 4, FLASH = 5, GHOST = 6,
            SCARF = 7;
    private static final int[] USE = {4, 5, 1, 2, 3, 2, 2, 3};
    private static final int LEFT = 2, RIGHT = 1;

    private LandlordTable table;
    private ThreeHandPokerGame game;
    private Image frame;

    @Test
    public void thePanelOpensForItsCostUsesOncePerTurnAndChargesNothingWhenShort() throws Exception {
        startAtMyTurn();
        table.itemPanel.unlockFlags = 1 << GLASSES;
        table.bonusScore = 15;

        openPanelAt(POWDER);
        Phone.press(53);
        assertEquals("opened for 14", 1, table.bonusScore);
        assertTrue(open(POWDER));
        Phone.press(54);
        Phone.press(53);
        assertEquals("钻石不足，无法开启", table.dialog.toastText);
        assertEquals(1, table.bonusScore);
        assertFalse(open(CHILLI));
        Phone.press(52);
        Phone.press(53);
        assertEquals("钻石不足，无法使用", table.dialog.toastText);
        Phone.frames(10);
        assertEquals("no use", 7, table.state);
        assertEquals(1, table.bonusScore);

        // the glasses on the right-hand opponent: its hand is shown until 5
        use(GLASSES, 54, 53);
        Phone.frames(5);
        assertTrue("the right-hand hand shows", shows(RIGHT));
        assertFalse(shows(LEFT));
        Phone.press(53);
        backInPlay();
        assertEquals(0, table.bonusScore);

        table.bonusScore = 10;
        openPanelAt(GLASSES);
        Phone.press(53);
        assertEquals("每回合只能使用一次道具", table.dialog.tipText);
        Phone.frames(20);
        assertEquals(7, table.state);
        assertEquals(10, table.bonusScore);
    }

    @Test
    public void theSleepingBugSkipsBothOpponentsTwiceAndTheGoldBrickTheChosenOneThrice() throws Exception {
        startAtMyTurn();
        table.bonusScore = 20;
        int right = game.cardCounts[RIGHT], left = game.cardCounts[LEFT];

        use(BUG);
        backInPlay();
        assertEquals(2, table.skipTurns[RIGHT]);
        assertEquals(2, table.skipTurns[LEFT]);
        endMyTurn();
        assertEquals("both passed", right, game.cardCounts[RIGHT]);
        assertEquals(left, game.cardCounts[LEFT]);
        assertEquals(1, table.skipTurns[RIGHT]);
        assertEquals(1, table.skipTurns[LEFT]);

        // a new turn, so a new item: the gold brick on the right-hand opponent
        use(GOLD, 54, 53);
        backInPlay();
        assertEquals(3, table.skipTurns[RIGHT]);
        assertEquals(1, table.skipTurns[LEFT]);
        endMyTurn();
        assertEquals("passed again", right, game.cardCounts[RIGHT]);
        assertEquals(2, table.skipTurns[RIGHT]);
        assertEquals(20 - USE[BUG] - USE[GOLD], table.bonusScore);
    }

    @Test
    public void theCardItemsMoveTheCardsTheirDescriptionsSay() throws Exception {
        startAtMyTurn();
        table.bonusScore = 100;
        int diamonds = 100;

        // 迷魂散 on the left-hand opponent, left holding its lowest card and a group from the top
        long low = Long.lowestOneBit(game.handMasks[LEFT]);
        long pool = game.handMasks[LEFT] | game.handMasks[RIGHT], group = 0;
        for (int rank = 12; rank >= 0 && group == 0; rank--) {
            long cards = pool & 15L << rank * 4;
            if (Long.bitCount(cards) > 1 && (cards & low) == 0) {
                group = cards;
            }
        }
        game.handMasks[LEFT] = low | group;
        game.handMasks[RIGHT] &= ~group;
        game.cardCounts[LEFT] = Long.bitCount(low | group);
        game.cardCounts[RIGHT] = Long.bitCount(game.handMasks[RIGHT]);
        use(POWDER, 53);
        diamonds = backInPlay(POWDER, diamonds);
        long dropped = (low | group) & ~game.handMasks[LEFT];
        assertEquals("one card of the group goes", 1, Long.bitCount(dropped & group));
        assertEquals(low | group & ~dropped, game.handMasks[LEFT]);

        // 闪光灯: 6 moves to your second card and 5 throws it away
        long mine = game.handMasks[0];
        long thrown = 1L << ThreeHandPokerGame.indexOfBit(1, mine);
        use(FLASH, 54, 53);
        diamonds = backInPlay(FLASH, diamonds);
        assertEquals(mine & ~thrown, game.handMasks[0]);

        // 辣椒粉 on the right-hand opponent: its highest card is yours
        mine = game.handMasks[0];
        long right = game.handMasks[RIGHT];
        long highest = Long.highestOneBit(right);
        use(CHILLI, 54, 53, 53);
        diamonds = backInPlay(CHILLI, diamonds);
        assertEquals(mine | highest, game.handMasks[0]);
        assertEquals(right & ~highest, game.handMasks[RIGHT]);

        // 鬼手: your second card slips to the right-hand opponent
        mine = game.handMasks[0];
        right = game.handMasks[RIGHT];
        long slipped = 1L << ThreeHandPokerGame.indexOfBit(1, mine);
        use(GHOST, 54, 53, 54, 53);
        diamonds = backInPlay(GHOST, diamonds);
        assertEquals(mine & ~slipped, game.handMasks[0]);
        assertEquals(right | slipped, game.handMasks[RIGHT]);

        // 魔术方巾: the second of the cards in no hand and not on the table comes to you
        mine = game.handMasks[0];
        long deck = (1L << 54) - 1 & (CommonUi.gameMode == 1 ? -1L : -1L << 12);
        long gone = deck & ~(mine | game.handMasks[1] | game.handMasks[2]);
        game.playedMasks[LEFT] = Long.lowestOneBit(gone & ~game.playedMasks[RIGHT]);
        long taken = 1L << ThreeHandPokerGame.indexOfBit(1, gone & ~(game.playedMasks[LEFT] | game.playedMasks[RIGHT]));
        use(SCARF, 54, 53);
        diamonds = backInPlay(SCARF, diamonds);
        assertEquals(mine | taken, game.handMasks[0]);

        // holding twenty cards, 魔术方巾 is refused and charges nothing
        while (game.cardCounts[0] < 20) {
            long card = Long.lowestOneBit(game.handMasks[RIGHT]);
            game.handMasks[RIGHT] &= ~card;
            game.cardCounts[RIGHT]--;
            game.handMasks[0] |= card;
            game.cardCounts[0]++;
        }
        game.encodeHand();
        mine = game.handMasks[0];
        use(SCARF, 53);
        backInPlay();
        assertEquals(mine, game.handMasks[0]);
        assertEquals(diamonds, table.bonusScore);
    }

    /**
     * A 辣椒粉 refused at its limit (the target's last card) charges nothing and leaves the turn's
     * use, and must not leave its fall animation holding, or the 瞌睡虫 after it in the same turn
     * ends its slide on a frame that does not exist.
     */
    @Test
    public void aSleepingBugAfterARefusedChilliPowderPlaysItsOwnSlide() throws Exception {
        startAtMyTurn();
        table.bonusScore = 20;
        game.handMasks[LEFT] = Long.lowestOneBit(game.handMasks[LEFT]);
        game.cardCounts[LEFT] = 1;
        long mine = game.handMasks[0];
        use(CHILLI, 53);
        for (int i = 0; i < 40 && table.dialog.tipText == null; i++) {
            Phone.frame();
        }
        assertTrue(String.valueOf(table.dialog.tipText).endsWith("道具使用无效"));
        backInPlay();
        assertEquals(mine, game.handMasks[0]);
        assertEquals(1, game.cardCounts[LEFT]);
        assertEquals("refused: free", 20, table.bonusScore);

        use(BUG);
        backInPlay();
        assertEquals(2, table.skipTurns[RIGHT]);
        assertEquals(2, table.skipTurns[LEFT]);
        assertEquals(20 - USE[BUG], table.bonusScore);
    }

    /** From the main menu's new game, skipping the deal and bidding, to seat 0's first turn in play. */
    private void startAtMyTurn() throws Exception {
        Phone.start();
        frame = Image.createImage(240, 320);
        Phone.screen = frame.getGraphics();
        Phone.press(-7);
        Phone.frames(60);
        Phone.press(-5);
        table = Phone.table();
        for (int i = 0; i < 400 && !myTurn(); i++) {
            Phone.press(53);
        }
        assertTrue("seat 0's turn in play", myTurn());
        Phone.frames(15);
        game = table.game;
        table.itemPanel.unlockFlags = (byte) 0xff;
        ItemPanel.usedThisTurn = false;
    }

    private boolean myTurn() throws Exception {
        return table.state == 7 && table.nextState < 0 && table.turnSeat == 0 && !table.dialog.dialogBusy
                && ((Integer) Phone.field(LandlordTable.class, table, "turnPhase")).intValue() == 0;
    }

    /** Plays the card under the cursor when you lead, else passes, and waits for your next turn. */
    private void endMyTurn() throws Exception {
        if (!game.hasPlayed(1) && !game.hasPlayed(2)) {
            Phone.press(50);
        }
        Phone.press(53);
        for (int i = 0; i < 600 && (table.turnSeat == 0 || !myTurn()); i++) {
            Phone.frame();
        }
        assertTrue("seat 0's next turn", myTurn());
    }

    private boolean open(int item) {
        return (table.itemPanel.unlockFlags >> item & 1) != 0;
    }

    private void openPanelAt(int item) throws Exception {
        if (!table.itemPanel.expanded) {
            Phone.press(48);
            Phone.frames(6);
        }
        for (int i = 0; i < 8 && table.itemPanel.selection[1] != item; i++) {
            Phone.press(54);
        }
        assertEquals(item, table.itemPanel.selection[1]);
    }

    /** Uses an open item from the panel, then presses keys in its effect screen, 40 frames apart. */
    private void use(int item, int... keys) throws Exception {
        openPanelAt(item);
        Phone.press(53);
        for (int i = 0; i < 20 && table.state != 50; i++) {
            Phone.frame();
        }
        assertEquals("the item's screen", 50, table.state);
        for (int key : keys) {
            Phone.frames(40);
            Phone.press(key);
        }
    }

    private void backInPlay() throws Exception {
        for (int i = 0; i < 300 && table.state != 7; i++) {
            Phone.frame();
        }
        assertEquals("the item ends back in play", 7, table.state);
        Phone.frames(30);
    }

    /** Back in play after the item: its cost paid, every count its hand's, seat 0's bytes in step. */
    private int backInPlay(int item, int diamonds) throws Exception {
        backInPlay();
        assertEquals(diamonds - USE[item], table.bonusScore);
        for (int seat = 0; seat < 3; seat++) {
            assertEquals(Long.bitCount(game.handMasks[seat]), game.cardCounts[seat]);
        }
        for (int i = 0; i < 20; i++) {
            assertEquals("hand byte " + i, i < game.cardCounts[0], game.hand[i] != 0);
        }
        // the next item comes in the same turn: clear what a new turn clears
        ItemPanel.usedThisTurn = false;
        return diamonds - USE[item];
    }

    /** Whether the frame last painted shows the seat's hand as the table draws it at (120, 150). */
    private boolean shows(int seat) {
        Image own = Image.createImage(240, 320);
        Graphics g = own.getGraphics();
        g.setFont(GameCanvas.font);
        g.setColor(0xff00ff);
        g.fillRect(0, 0, 240, 320);
        table.drawPlayedCards(g, 120, 150, seat);
        int[] drawn = new int[240 * 320], shown = new int[240 * 320];
        own.getRGB(drawn, 0, 240, 0, 0, 240, 320);
        frame.getRGB(shown, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < drawn.length; i++) {
            if ((drawn[i] & 0xffffff) != 0xff00ff && drawn[i] != shown[i]) {
                return false;
            }
        }
        return true;
    }
}
