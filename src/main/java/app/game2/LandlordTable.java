/*
 * Runs one table of a three-seat card game as a frame-driven state machine. setState only queues a
 * state number; updateState applies it and runs that state's entry actions; paint then draws the
 * current state each frame and also advances it, reading keys from GameCanvas.prevKey. A round
 * passes through the shuffle animation (17), dealing (3), bottom-card backs (4), bidding (5), the
 * lord blink (6), robbing (40), taking the bottom cards (12), the show-hand choice (41), play (7)
 * with trick effects (15), and results (9), which leads back to 17. Rules, hands, bids and scoring
 * live in ThreeHandPokerGame, while sprites, dialogs, key mapping and saving come from the owning
 * CardSprites. frameCounter, subTimer and turnPhase are shared counters that several states reset
 * on entry and reuse for their own timing.
 */
package app.game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.GameCanvas;
import app.res.ResourceSet;

public final class LandlordTable {
    /**
     * Pixel width of one fixed glyph, measured with GameCanvas.font. Being static, it is computed
     * once when the class initialises and is shared by every table.
     */
    public static final int charWidth = GameCanvas.font.stringWidth("\u6597");
    /**
     * The number paint and updateState switch on. Change it only through setState, so that the
     * entry actions in updateState run.
     */
    public int state;
    /**
     * Queued state, or -1 when none is queued. updateState consumes it, so if setState is called
     * several times in one frame, only the last call takes effect.
     */
    public int nextState = -1;
    /**
     * The state that was current before the last transition. The entries of states 7, 9 and 17
     * read it, and so does the return path of the quit dialog.
     */
    private int prevState = -1;
    /**
     * Per-state frame counter that most states reuse: deal timing, blink length, effect frames,
     * the rob decision delay and the two-frame cursor sprite. Entry actions reset it. The cursor
     * drawing in state 7 keeps it at 0 or 1.
     */
    private int frameCounter = 0;
    /**
     * Secondary tick counter. During robbing it times how long a decision's result stays on screen
     * before the turn moves on.
     */
    private int subTimer = 0;
    /**
     * Seat whose turn it is. Seat 0 is the one that takes key input. Seats 1 and 2 act through
     * aiBid and aiStep.
     */
    public int turnSeat = 0;
    /**
     * Turn sub-step shared by bidding and play. 0 means the seat in turn may act and 1 means its
     * action is being resolved. Higher values count delay frames until the step wraps back to 0.
     */
    private int turnPhase = 0;
    /**
     * Counts the cards drawn so far inside drawHandRange, so the card whose running count equals
     * cursorIndex can be lifted.
     */
    private int drawnCardIndex = 0;
    /**
     * Hand slot under the selection cursor. handlePlayKey wraps it within 0..cardCounts[0]-1, and
     * the cursor drawing corrects an out-of-range value on the next frame.
     */
    private int cursorIndex = 0;
    /**
     * Screen-shake offsets. drawPlayEffect sets them each frame, and most drawing positions add
     * them, so the table, hands and marks jolt together.
     */
    private int shakeX;
    private int shakeY;
    /**
     * Holds the hands, bids, multiple and scoring. resetTable replaces it with a new instance.
     */
    public ThreeHandPokerGame game;
    public ItemPanel itemPanel;
    public CharacterRoster characters;
    public SpeechBubble firstBubble;
    public SpeechBubble secondBubble;
    private CardDuelScreen duelScreen;
    public MenuPanel menuPanel;
    public Track dealerPanel;
    public Placeholder[] players;
    /**
     * The bid of the seat that won the bidding. Any seat that robs is given this same bid.
     */
    private int lordBid = 0;
    /**
     * The seat shown as lord. During the blink in state 6, game.lord alternates between this value
     * and -1, and it settles on this value when the blink ends.
     */
    private int lordSeat = -1;
    private boolean pendingFlip;
    /**
     * Static skin index. It chooses the glyph row of the two-digit font, the top-bar panel sprite
     * and the column of the row-marker sprite.
     */
    private static int bgIndex = 0;
    /**
     * Running score of seat 0. State 9 adds the round's scoreDelta[0] to it, and resetTable seeds
     * every totalScores entry from it.
     */
    public int score = 0;
    /**
     * Cumulative bonus points. This class only ever adds to it, through addBonus on winning
     * rounds.
     */
    public int bonusScore = 0;
    public int extraCount;
    /**
     * Static round counters. gamesPlayed grows on each entry to the deal state 3. winCount or
     * lossCount grows on the first entry to state 9, and a zero delta counts as a win.
     */
    private static int gamesPlayed;
    private static int winCount;
    private static int lossCount;
    /**
     * Set when the lord shows the hand. It adds 2 to the multiple, makes the hat above the lord
     * mark bounce, and earns bonus 6 when seat 0 wins.
     */
    boolean handShown = false;
    /**
     * Set in state 41 once every seat has been lord at least once since the last reset of wasLord.
     */
    private boolean allSeatsLorded = false;
    public boolean[] seatFlags = new boolean[3];
    /**
     * Parameters of the wait state 13. waitTimer counts up to waitFrames, and then the table moves
     * to waitNextState, using waitImmediate as the entry flag.
     */
    private int waitFrames;
    private boolean waitImmediate;
    private int waitNextState;
    private int waitTimer;
    private int spareCounter;
    /**
     * Whether updateState runs the entry actions of the state it applies. Every setState call
     * overwrites it.
     */
    private boolean runStateEntry;
    /**
     * Effect code for the animation in state 15: 1, 2, 6, 8, 50, 100 or 101 for special plays, or
     * 127 for a short pause before the round ends. It is -1 when there is no effect.
     */
    private int effectType;
    /**
     * Per-seat flag recording which seats have been lord. Nothing in this class clears it except
     * resetTable and initTable.
     */
    private boolean[] wasLord;
    /**
     * Packed result of evaluate for each seat's last play. The low four bits hold the kind, bits
     * 4-7 a value compared between plays, and bits 8-11 a field that two plays of the same kind
     * must share before they can be compared.
     */
    private int[] playTypes;
    /**
     * Per-seat count of turns on which the computer seat calls aiStep with its last flag set.
     * handlePlayKey counts it down, and any kind 13 or 14 play clears it for all seats.
     */
    public int[] skipTurns;
    public int[] pendingTypes;
    /**
     * Per-seat running totals. resetTable seeds them from score, and the first entry to state 9
     * adds each round's scoreDelta.
     */
    private int[] totalScores;
    private boolean[] seatMarks;
    private int[] seatCounters;
    private int[] seatLinks;
    private int[] seatTotals;
    private boolean[] seatReady;
    /**
     * Per-seat frame of the pass animation. drawSeatHand plays frames 0-3 once, then holds the
     * value at 4 until it is reset.
     */
    private int[] passAnimFrames;
    /**
     * The owner. It supplies sprite sets, dialogs, toasts, tips, key mapping and saving to every
     * method here.
     */
    CardSprites dialog;
    public boolean tableFlag;
    /**
     * Slide-in positions of the three result avatars in state 9. Index 0 shows seat 0's delta,
     * index 1 shows seat 2's delta and index 2 shows seat 1's delta.
     */
    private int[] resultX;
    private int[] resultY;
    /**
     * 0 while the result avatars are still sliding and 1 once they stop. A confirm key starts the
     * result panel only in phase 1.
     */
    private int resultPhase;
    private int blinkTick;
    private int resultOffset;
    /**
     * Current frame of the play effect. drawPlayEffect advances it once every two calls and wraps
     * it at that effect's frame count.
     */
    private int effectFrame;
    /**
     * Highlighted option in seat 0's show-hand menu: 0 shows the hand and 1 skips it. It wraps
     * between the two.
     */
    private int showChoice;
    private int[] robRandoms;
    private final int[] robOffsets;
    /**
     * Step 1-10 of the rob intro animation in state 40. Decisions start only when it reaches 10.
     */
    private int robAnimStep;
    private int robAnimTick;
    /**
     * Highlighted rob option for seat 0: 0 stores choice 1 (rob) and 1 stores choice 2 (decline).
     */
    private int robOption;
    /**
     * The bidding winner. The robbing round starts at the seat after it, and the test for the end
     * of the round is measured from it.
     */
    private int firstRobber;
    /**
     * Number of decisions made so far in the current robbing round. The end test compares it with
     * 2 or 3.
     */
    private int robCount;
    /**
     * Set once any seat robs. The robbing round then needs three decisions instead of two.
     */
    private boolean robbed;
    /**
     * Vertical position of the bobbing rob banners. Both side seats share it, so it moves once for
     * every banner drawn.
     */
    private int bannerY;
    private int bannerStep;
    private boolean bannerUp;
    /**
     * Frame tables for the bouncing hat. hatSequence maps hatFrame 0-7 to a sprite frame. For that
     * frame, hatSourceY and hatHeights give the strip region in the sprite, and hatShift gives a
     * downward offset.
     */
    private final int[] hatHeights;
    private final int[] hatSourceY;
    private final int[] hatShift;
    private final int[] hatSequence;
    /**
     * Index into hatSequence. It must stay within 0..7 because hatSequence has eight entries, and
     * drawLordMark caps it there.
     */
    private int hatFrame;
    private int hatTick;
    private boolean hatDone;
    private boolean blinkOn;
    /**
     * Set when a key skips the shuffle animation. State 3 then fills every hand at once instead of
     * dealing card by card.
     */
    private boolean skipDealing;
    /**
     * What a confirmed quit does: 2 switches to scene 4 and 3 asks GameCanvas to stop. The quit
     * state resets it to 0 afterwards.
     */
    private int exitAction;
    /**
     * Highlighted bid slot for seat 0. Slot 0 bids 0, and slot k greater than 0 bids the computer
     * seats' highest bid plus k.
     */
    private int bidChoice;
    private boolean extraFlag;
    /**
     * Toggled by key 42 during play. When turned on, it reports whether the lord's hand is
     * visible.
     */
    private boolean peekLord;
    /**
     * Set when randomRange(1, 100) returns 5 or less while a play resolves. It adds 5 frames to
     * the pause before the next seat acts.
     */
    private boolean slowTurn;
    /**
     * Animation step (0-5) of each of six cards flying from the pile to seat 0's hand during the
     * deal.
     */
    private int[] flyFrames;
    /**
     * Set once every seat holds handSize cards, either by dealing them one by one or by skipping
     * the deal.
     */
    private boolean dealDone;
    /**
     * Used during the squeeze after the deal. It is false while the hand closes and true while it
     * spreads back out.
     */
    public boolean spreadDone;
    /**
     * Horizontal step between hand cards while dealing (state 3) or while CardDuelScreen animates.
     * Normal hand drawing uses a fixed 12.
     */
    public int cardSpacing;
    private Image panelImage;
    private Image overlayImage;
    /**
     * Top edge of seat 0's bid option bar.
     */
    private int bidBarY;
    private int bannerX;
    /**
     * Vertical position of the bobbing bid banners of seats 1 and 2. Like bannerY, it moves once
     * for each banner drawn.
     */
    private int bidBannerY;
    private int bidBannerStep;
    private boolean bidBannerUp;
    /**
     * Special type of the bottom cards as reported by game.bottomType(), or 0 when there is none.
     * Values 1-6 choose the multiple increase, the badge sprite and bonus number bottomType - 1.
     */
    private int bottomType;
    /**
     * Set once the cursor has been drawn. Until then, drawHandRange does not lift the card under
     * the cursor.
     */
    private boolean cursorShown;
    private final int[] effectCodes;
    private int spareIndex;
    private boolean spareFlag;
    /**
     * Animation tick of the clock drawn next to seat 0's hand. It wraps at 20 or at 11 depending
     * on what is drawn.
     */
    private int thinkTick;
    /**
     * Frame 0-3 of the pointer animation. drawPointer uses frame / 2 for both the sprite half and
     * the arrow bob.
     */
    private int pointerFrame;
    /**
     * Requests the multiplier badge animation whenever the multiple grows. drawMultiplierBadge
     * clears it after seven calls.
     */
    private boolean multiplierFlash;
    private int flashFrame;
    /**
     * Row labels of the result panel. The last row is drawn in red and shows the bonus total
     * instead of a single bonus.
     */
    private String[] resultLabels;
    /**
     * Bits 0-9 for the bonuses earned this round. addBonus sets them, and entering state 17 clears
     * them.
     */
    private short bonusMask;
    private int bonusValue;
    /**
     * Sum of the bonuses shown on the result panel. drawResultPanel rebuilds it from zero every
     * frame through hasBonus.
     */
    private int bonusTotal;
    /**
     * Vertical offset of the result panel. It starts at -250 and slides to 0 in steps of 15 once a
     * confirm key starts it.
     */
    private int panelY;
    private boolean panelSliding;
    private int panelIndex;

    /**
     * Every collaborator is constructed with this table before any of their init methods run.
     * initTable only queues state 1, so startRound runs on the first updateState call, after all
     * these inits.
     */
    public LandlordTable(CardSprites owner) {
        String[] rankNames = {"\u5927\u738b", "\u5c0f\u738b", "2", "A", "K", "Q", "J", "10", "9", "8", "7", "6", "5", "4", "3"};
        this.waitFrames = 10;
        this.waitImmediate = false;
        this.waitNextState = -1;
        this.waitTimer = 0;
        this.spareCounter = 0;
        this.runStateEntry = true;
        this.effectType = -1;
        this.tableFlag = false;
        this.resultX = new int[3];
        this.resultY = new int[3];
        this.resultOffset = -20;
        this.effectFrame = 0;
        new Vector<>();
        this.showChoice = 0;
        this.robOffsets = new int[]{-60, 60, -56, -39, -15, 10, 25, 45, 50};
        int[] robOffsetsY = {12, 12, -18, -9, -10, -7, -10, -8, -12};
        this.robAnimStep = 1;
        this.robAnimTick = 0;
        this.robOption = 0;
        this.firstRobber = -1;
        this.robCount = 0;
        this.robbed = false;
        this.bannerY = 50;
        this.hatHeights = new int[]{3, 4, 7, 11, 7};
        this.hatSourceY = new int[]{0, 3, 7, 14, 25};
        this.hatShift = new int[]{5, 4, 3, 0, 3};
        this.hatSequence = new int[]{0, 1, 2, 3, 4, 3, 4, 2};
        this.hatFrame = 0;
        this.hatTick = 0;
        this.hatDone = false;
        this.blinkOn = false;
        this.skipDealing = false;
        this.exitAction = 0;
        this.bidChoice = 0;
        this.extraFlag = false;
        this.slowTurn = false;
        this.flyFrames = new int[6];
        this.dealDone = false;
        this.spreadDone = false;
        this.cardSpacing = 12;
        this.bidBarY = 222;
        this.bannerX = 0;
        this.bidBannerY = 50;
        this.bottomType = 0;
        this.cursorShown = false;
        this.effectCodes = new int[]{1, 2, 8, 6, 50, 97, 98, 100, 101};
        this.spareIndex = 0;
        this.spareFlag = false;
        this.thinkTick = 0;
        int[] leftColumnX = {110, 160, 210};
        int[] rightColumnX = {70, 120, 170};
        int[] upperRowY = {110, 120, 130};
        int[] lowerRowY = {150, 160, 170};
        int[] topRowY = {70, 80, 70};
        int[] middleRowY = {100, 110, 100};
        this.pointerFrame = 0;
        this.multiplierFlash = false;
        this.flashFrame = 0;
        this.resultLabels = new String[]{"\u724c    \u578b", "\u660e    \u724c", "\u706b    \u7bad", "\u6625    \u5929",
                "\u80dc    \u5229", "\u5408    \u8ba1"};
        this.bonusMask = 0;
        this.bonusValue = 0;
        this.bonusTotal = 0;
        this.panelY = -250;
        this.dialog = owner;
        this.game = new ThreeHandPokerGame();
        this.itemPanel = new ItemPanel(this);
        this.characters = new CharacterRoster(this);
        this.firstBubble = new SpeechBubble(this);
        this.secondBubble = new SpeechBubble(this);
        this.duelScreen = new CardDuelScreen(this);
        this.menuPanel = new MenuPanel(this);
        this.dealerPanel = new Track(this);
        this.players = new Placeholder[3];
        for (int seat = 0; seat < 3; seat++) {
            this.players[seat] = new Placeholder(this);
        }
        // Queues state 1, which deals and starts the shuffle animation. Nothing changes state
        // until updateState runs.
        this.initTable();
        this.itemPanel.init();
        this.firstBubble.init();
        this.secondBubble.init();
        this.duelScreen.init();
        this.characters.init();
        this.dealerPanel.init();
        this.menuPanel.init();
    }

    /**
     * Clears the counters and per-seat arrays, then queues state 1 with entry actions. Only
     * playTypes is looped to zero, and new Java arrays already start at zero.
     */
    private void initTable() {
        this.frameCounter = 0;
        this.subTimer = 0;
        this.turnSeat = 0;
        this.turnPhase = 0;
        this.drawnCardIndex = 0;
        this.cursorIndex = 0;
        this.lordSeat = -1;
        this.runStateEntry = true;
        this.waitFrames = 10;
        this.waitImmediate = false;
        this.waitNextState = -1;
        this.waitTimer = 0;
        this.spareCounter = 0;
        this.wasLord = new boolean[3];
        this.playTypes = new int[3];
        this.seatTotals = new int[3];
        this.seatLinks = new int[3];
        this.seatReady = new boolean[3];
        this.totalScores = new int[3];
        this.skipTurns = new int[3];
        this.pendingTypes = new int[3];
        this.seatMarks = new boolean[3];
        this.seatCounters = new int[3];
        this.passAnimFrames = new int[3];
        for (int seat = 0; seat < 3; seat++) {
            this.playTypes[seat] = 0;
        }
        this.setState(1, true, false);
    }

    public static int getVersionCode() {
        return 344865;
    }

    /**
     * Starts a fresh game object. Every seat's running total is seeded with the human's score,
     * links are set to -1 and bids to -1 (not yet bid). skipTurns and pendingTypes keep their
     * arrays.
     */
    public final void resetTable() {
        this.game = null;
        this.game = new ThreeHandPokerGame();
        this.wasLord = new boolean[3];
        this.playTypes = new int[3];
        this.seatTotals = new int[3];
        this.seatLinks = new int[3];
        this.seatReady = new boolean[3];
        this.totalScores = new int[3];
        this.seatMarks = new boolean[3];
        this.seatCounters = new int[3];
        this.passAnimFrames = new int[3];
        for (int seat = 0; seat < 3; seat++) {
            this.wasLord[seat] = false;
            this.playTypes[seat] = 0;
            this.seatTotals[seat] = 0;
            this.seatLinks[seat] = -1;
            this.seatReady[seat] = false;
            this.totalScores[seat] = this.score;
            this.seatMarks[seat] = false;
            this.seatCounters[seat] = 0;
            this.passAnimFrames[seat] = 0;
            this.game.bids[seat] = -1;
        }
        // Bidding in the next round starts at seat 2. Clearing seat 0's card count hides the hand
        // until dealing refills it.
        this.game.firstBidder = 2;
        this.game.cardCounts[0] = 0;
    }

    /**
     * Draws number in 7-pixel digits from sprite 17, centred near startX. rightX is where the
     * units digit goes, and each higher digit steps 7 pixels left. For 345 there are three digits,
     * so rightX = startX + 7, and 5, 4, 3 land at startX + 7, startX and startX - 7. Zero draws a
     * single glyph at startX. A negative number draws nothing, because neither the zero case nor
     * the loop runs.
     */
    private void drawScoreDigits(int number, int startX, int y, int digitWidth, boolean centered) {
        Image image = this.dialog.uiSprites.select(17);
        int digitCount = 1;
        int tempNumber = number;
        if (number == 0) {
            CardSprites.drawSprite(image, startX, y, 0, 0, 7, 9, 17);
        }
        while (tempNumber / 10 > 0) {
            tempNumber /= 10;
            digitCount++;
        }
        int rightX = startX + (digitCount - 1) * 7 / 2;
        int digitIndex = 0;
        // 从个位开始向左绘制
        while (number > 0) {
            CardSprites.drawSprite(image, rightX - digitIndex * 7, y, number % 10 * 7, 0, 7, 9, 17);
            number /= 10;
            digitIndex++;
        }
    }

    /**
     * Draws 0..99 with 5x7 glyphs from sprite 18, units at x + 1 and tens at x - 5. The glyph row
     * is bgIndex * 7. A tens digit of 0 uses source x 0, the column of the digit 0, so 7 is drawn
     * as 07.
     */
    private void drawTwoDigits(Graphics graphics, int number, int x, int y) {
        Image image = this.dialog.uiSprites.select(18);
        CardSprites.drawRegion(graphics, image, x + 1, y, number % 10 * 5, bgIndex * 7, 5, 7);
        CardSprites.drawRegion(graphics, image, x - 5, y, number / 10 == 0 ? 0 : number / 10 * 5, bgIndex * 7, 5, 7);
    }

    /**
     * Only records the target state and the entry flag. Nothing changes until updateState runs,
     * and the third argument is ignored.
     */
    private void setState(int nextState, boolean runEntry, boolean unused) {
        this.runStateEntry = runEntry;
        this.nextState = nextState;
    }

    public final void enterState(int nextState) {
        this.setState(nextState, true, false);
    }

    /**
     * Applies the queued state once. It saves prevState, clears nextState and the owner's
     * stateTimer, and runs the entry actions only if runStateEntry was set. An entry that calls
     * setState queues another state for the next call instead of switching now, which is how state
     * 2 hands over to state 3.
     */
    public final void updateState() {
        if (this.nextState < 0) {
            return;
        }
        this.prevState = this.state;
        this.state = this.nextState;
        this.nextState = -1;
        this.dialog.stateTimer = 0;
        if (!this.runStateEntry) {
            return;
        }
        switch (this.state) {
            case 1:
                this.startRound();
                return;
            case 2:
                this.turnSeat = 0;
                this.frameCounter = 0;
                this.setState(3, true, false);
                return;
            case 3:
                // The hand size is set again here from gameMode (17 or 13), overriding the
                // totalCards value that startRound set.
                this.game.handSize = CardSprites.gameMode == 1 ? 17 : 13;
                GameCanvas.stopMusic();
                this.turnSeat = 0;
                this.frameCounter = 0;
                gamesPlayed++;
                this.spreadDone = false;
                // If the shuffle was skipped, every seat gets a full count at once and
                // completeDeal finishes the deal. Otherwise dealDone stays false and updateDeal
                // deals one card every third frame.
                if (this.skipDealing) {
                    for (int seat = 0; seat < 3; seat++) {
                        this.game.cardCounts[seat] = this.game.handSize;
                    }
                    this.game.completeDeal();
                    this.dealDone = true;
                } else {
                    this.dealDone = false;
                }
                CardSprites.isLandscape();
                this.cardSpacing = 12;
                return;
            case 4:
                this.frameCounter = 0;
                return;
            case 5:
                GameCanvas.stopMusic();
                this.frameCounter = 0;
                // Bidding starts at firstBidder. setTurnSeat sets turnPhase to 2, so a computer
                // seat waits 8 frames in handleBidKey before its first bid, while seat 0 may bid
                // at once.
                this.setTurnSeat(this.game.firstBidder);
                for (int seat = 0; seat < 3; seat++) {
                    this.game.bids[seat] = -1;
                }
                this.bidChoice = 0;
                return;
            case 6:
                this.frameCounter = 0;
                this.subTimer = 0;
                return;
            case 7:
                this.secondBubble.reset();
                this.firstBubble.reset();
                // A hint is computed on entry only when seat 0 leads right after the show-hand
                // choice (41) or state 35 and tips are on. findSelectedCard then moves the cursor
                // to the first hinted card.
                if (this.prevState != 41 && this.prevState != 35 || this.turnSeat != 0 || !CardSprites.tipsEnabled) {
                    break;
                }
                this.game.computeHint();
                this.findSelectedCard();
                break;
            case 8:
                CardSprites.pendingMode = 2;
                this.dialog.openMenu(6, 0);
                return;
            case 9:
                // Returning from the quit confirmation (state 25) re-enters this state. The score,
                // bonuses, saving, bubble reactions and win and loss counts run only on the first
                // entry.
                if (this.prevState != 25) {
                    this.score += this.game.scoreDelta[0];
                    this.resultPhase = 0;
                    this.resultX[0] = 140;
                    this.resultX[1] = -60;
                    this.resultX[2] = 340;
                    this.resultY[0] = 400;
                    this.resultY[1] = 160;
                    this.resultY[2] = 160;
                    // Bonuses are added only when seat 0's delta is positive. The spring test
                    // accepts any nonzero value, so both spring = 1 and spring = -1 earn bonus 8.
                    if (this.game.scoreDelta[0] > 0) {
                        if (this.game.spring != 0) {
                            this.addBonus(8);
                        }
                        if (this.game.rocketCount != 0) {
                            this.addBonus(7);
                        }
                        // Bottom types 1-6 map to bonuses 0-5. For example, type 2 adds bonus 1,
                        // worth 6 points.
                        if (this.bottomType != 0) {
                            this.addBonus(this.bottomType - 1);
                        }
                        if (this.handShown) {
                            this.addBonus(6);
                        }
                        GameCanvas.playSound(CardSprites.soundStart, false);
                    } else {
                        GameCanvas.playSound(CardSprites.soundStop, false);
                    }
                    this.firstBubble.onRoundEnd();
                    this.secondBubble.onRoundEnd();
                    // Each seat's total advances by its own delta. Because scoring in finishPlay
                    // gives the lord twice what each other seat loses or gains, the three deltas
                    // sum to zero.
                    this.totalScores[1] += this.game.scoreDelta[1];
                    this.totalScores[0] += this.game.scoreDelta[0];
                    this.totalScores[2] += this.game.scoreDelta[2];
                    if (this.game.scoreDelta[0] > 0) {
                        this.addBonus(9);
                    }
                    this.dialog.saveGame();
                    // The win and loss counters treat a zero delta as a win.
                    if (this.game.scoreDelta[0] >= 0) {
                        winCount++;
                    } else {
                        lossCount++;
                    }
                }
                this.dialog.showResultKeys();
                return;
            case 11:
                this.menuPanel.loadSymbols();
                return;
            case 12: {
                // Gives the bottom cards to the lord. It then clears each seat's slot, played
                // masks and action, and packs the hand, so play starts from an empty table with
                // the lord leading.
                this.game.takeBottom();
                for (int seat = 0; seat < 3; seat++) {
                    this.game.resetSlot(seat);
                    this.game.compactHand(seat);
                    this.game.clearPlayedMasks();
                    this.game.actions[seat] = -1;
                }
                this.setTurnSeat(this.game.lord);
                int scoreIncrement = 0;
                String typeName = null;
                this.bottomType = this.game.bottomType();
                // 底牌为特殊牌型时增加倍数
                if (this.bottomType != 0) {
                    // Increase of the multiple for each bottom type: 1 adds 100, 2 adds 20, 3 adds
                    // 10, 4 adds 5, 5 adds 2 and 6 adds 1. The toast shows the type name and the
                    // amount added.
                    switch (this.bottomType) {
                        case 1:
                            scoreIncrement = 100;
                            this.game.multiple += scoreIncrement;
                            this.multiplierFlash = true;
                            typeName = "\u53cc\u738b";
                            break;
                        case 2:
                            scoreIncrement = 20;
                            this.game.multiple += scoreIncrement;
                            this.multiplierFlash = true;
                            typeName = "\u8c79\u5b50";
                            break;
                        case 3:
                            scoreIncrement = 10;
                            this.game.multiple += scoreIncrement;
                            this.multiplierFlash = true;
                            typeName = "\u540c\u82b1\u987a";
                            break;
                        case 4:
                            scoreIncrement = 5;
                            this.game.multiple += scoreIncrement;
                            this.multiplierFlash = true;
                            typeName = "\u540c\u82b1";
                            break;
                        case 5:
                            scoreIncrement = 2;
                            this.game.multiple += scoreIncrement;
                            this.multiplierFlash = true;
                            typeName = "\u987a\u5b50";
                            break;
                        case 6:
                            scoreIncrement = 1;
                            this.game.multiple += scoreIncrement;
                            this.multiplierFlash = true;
                            typeName = "\u5bf9\u5b50";
                            break;
                        default:
                            break;
                    }
                    this.dialog.showToast(new StringBuffer().append("\u5e95\u724c\u4e3a").append(typeName)
                            .append("\uff0c\u500d\u6570\u81ea\u52a8+").append(scoreIncrement).toString(), 30);
                }
                this.frameCounter = 0;
                return;
            }
            case 13:
                this.waitTimer = 0;
                return;
            case 14:
                this.dialog.showConfirm("\u786e\u5b9a\u8981\u8fc7\u724c?", true);
                return;
            case 15:
                this.frameCounter = 0;
                this.effectFrame = 0;
                return;
            // Entry into a new round's shuffle animation. It clears the computer skip counts, item
            // use, bubbles and bonus data, and parks the result panel at -250. Only arrivals from
            // results (9), the slot menu (11) or states 23 and 36 deal again here, because
            // startRound already dealt before queueing this state from state 1.
            case 17:
                this.menuPanel.init();
                this.skipTurns[2] = 0;
                this.skipTurns[1] = 0;
                ItemPanel.usedThisTurn = false;
                this.firstBubble.setState(3);
                this.secondBubble.setState(3);
                this.frameCounter = 0;
                this.subTimer = 0;
                this.skipDealing = false;
                this.dialog.closeDialog();
                if (this.prevState == 9 || this.prevState == 23 || this.prevState == 36 || this.prevState == 11) {
                    this.dealCards();
                }
                this.bonusMask = 0;
                this.bonusValue = 0;
                this.bonusTotal = 0;
                this.panelY = -250;
                this.panelSliding = false;
                return;
            case 25:
                this.dialog.showConfirm("\u672c\u5c40\u4e0d\u4fdd\u5b58\uff0c\u786e\u8ba4\u9000\u51fa\uff1f", false);
                return;
            case 36:
                return;
            case 40:
                GameCanvas.playSound(null, false);
                this.robRandoms = new int[this.robOffsets.length];
                for (int index = 0; index < this.robOffsets.length; index++) {
                    this.robRandoms[index] = GameCanvas.randomRange(0, 2);
                }
                this.robAnimStep = 1;
                this.robAnimTick = 0;
                this.game.clearTargets();
                // Robbing begins at the seat after the bidding winner. firstRobber records the
                // winner, and lordBid keeps the bid that any robber inherits.
                this.turnSeat = this.game.lord;
                this.firstRobber = this.game.lord;
                this.lordBid = this.game.bids[this.game.lord];
                this.turnSeat = (this.turnSeat + 1) % 3;
                this.frameCounter = 0;
                this.subTimer = 0;
                this.robOption = 0;
                this.robCount = 0;
                this.robbed = false;
                return;
            case 41: {
                // Marks this round's lord before the show-hand choice. The count of marked seats
                // decides allSeatsLorded.
                this.wasLord[this.game.lord] = true;
                this.handShown = false;
                this.showChoice = 0;
                this.frameCounter = 0;
                this.hatFrame = 0;
                this.hatTick = 0;
                this.hatDone = false;
                int lordCount = 0;
                for (int seat = 0; seat < 3; seat++) {
                    if (this.wasLord[seat]) {
                        lordCount++;
                    }
                }
                if (lordCount == 3) {
                    this.allSeatsLorded = true;
                    return;
                }
                this.allSeatsLorded = false;
                return;
            }
            case 50:
                this.duelScreen.open();
                return;
            default:
                break;
        }
    }

    /**
     * Gives the turn to a seat without rotating. turnPhase 2 makes a computer seat wait out the
     * remaining delay phases, while advanceTurn(0) sets the phase to 0 at once for seat 0.
     */
    private void setTurnSeat(int turnSeat) {
        this.turnSeat = turnSeat;
        this.turnPhase = 2;
        this.advanceTurn(0);
    }

    /**
     * With step greater than 0, the turn moves to the next seat in the order 0, 1, 2, 0; with 0 it
     * stays put. It resets that seat's play type. During play (7) it also clears the seat's
     * previous cards and action, so nothing shows for the seat until it acts again. Reaching seat
     * 0 sets turnPhase 0 so keys are read at once, and may advance a tutorial tip.
     */
    private void advanceTurn(int step) {
        if (step > 0) {
            this.turnSeat++;
            this.turnSeat %= 3;
        }
        this.playTypes[this.turnSeat] = 0;
        if (this.turnSeat == 0) {
            if (CardSprites.sceneMode == 8) {
                this.dialog.showTip("\u6253\u724c\u4e2d\u6309 \u53f3\u8f6f\u952e \u4e3a\u7535\u8111\u63a8\u8350\u51fa\u724c/\u53d6\u6d88\u6240\u9009\u724c",
                        -1, 0);
                CardSprites.sceneMode = 12;
            }
            if (CardSprites.sceneMode == 14) {
                this.dialog.showTip("\u6253\u724c\u8fc7\u7a0b\u4e2d\uff0c\u63090\u952e\u4f7f\u7528\u4f5c\u5f0a\u9053\u5177", -1, 4);
                CardSprites.sceneMode = 15;
            }
            this.turnPhase = 0;
        }
        if (this.state == 5 && this.turnSeat == 0) {
            this.frameCounter = 0;
        }
        if (this.state == 7) {
            this.game.clearPlay(this.turnSeat);
            this.game.actions[this.turnSeat] = -1;
        }
    }

    /**
     * Starts a round from state 1. It resets the per-seat arrays, deals, picks the skin and queues
     * the shuffle animation (17).
     */
    public final void startRound() {
        this.game.handSize = CardSprites.totalCards;
        this.game.cardCounts[0] = 0;
        this.game.firstBidder = 2;
        for (int index = 0; index < this.seatTotals.length; index++) {
            this.seatTotals[index] = 0;
        }
        for (int index = 0; index < this.seatLinks.length; index++) {
            this.seatLinks[index] = -1;
        }
        for (int index = 0; index < this.seatReady.length; index++) {
            this.seatReady[index] = false;
        }
        this.dealCards();
        bgIndex = GameCanvas.randomRange(0, 0);
        this.setState(17, true, false);
        new StringBuffer().append("bgIndex = ").append(bgIndex).toString();
    }

    /**
     * Deals every hand through game, then moves the 20 hand slots of seat 0 into deck and empties
     * hand. This lets updateDeal bring the cards back one slot at a time. The shuffle below only
     * changes the order in which the cards appear.
     */
    private void dealCards() {
        this.game.resetRound();
        this.turnPhase = 0;
        this.lordSeat = -1;
        this.turnSeat = 0;
        if (CardSprites.sceneMode == 0) {
            this.game.dealRandom(0);
        } else {
            this.game.dealTutorial();
        }
        this.game.encodeHand();
        ThreeHandPokerGame gameLocal = this.game;
        for (int index = 0; index < 20; index++) {
            gameLocal.deck[index] = gameLocal.hand[index];
            gameLocal.hand[index] = 0;
        }
        // 打乱发牌顺序
        for (int index = 0; index < CardSprites.totalCards; index++) {
            // Each position swaps with any position in 0..totalCards-1. Only the first totalCards
            // slots are mixed, and later slots keep their order.
            int swapIndex = GameCanvas.randomRange(0, CardSprites.totalCards - 1);
            byte temp = gameLocal.deck[index];
            gameLocal.deck[index] = gameLocal.deck[swapIndex];
            gameLocal.deck[swapIndex] = temp;
        }
        this.cursorIndex = 0;
        this.cursorShown = false;
        this.pendingFlip = false;
    }

    /**
     * Draws one frame of the effect chosen by effectType and sets the shake offsets for it. Each
     * effect frame lasts two calls. With numFrames 6, effectFrame advances on calls 2, 4, 6, 8 and
     * 10, and the effect ends on call 12, since 12 is at least 2 * 6 - 1. At the end, effectType
     * becomes -1. Once the first bubble is idle, play returns to state 7 and finishPlay runs.
     * While the bubble is busy, numFrames is 0, so the end test repeats every second call.
     */
    private void drawPlayEffect(Graphics graphics) {
        int numFrames = 0;
        int lift = 0;
        switch (this.effectType) {
            case 1:
                numFrames = 10;
                if (this.effectFrame <= 7) {
                    this.dialog.effectSprites.select(0 + this.effectFrame);
                    // Effects are centred 22 pixels below the screen centre (-8 + 30). Anchor 3
                    // (HCENTER | VCENTER) centres each image on that point.
                    graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, layoutY() / 2 - 8 + 30, 3);
                } else if (this.effectFrame == 8) {
                    this.dialog.effectSprites.select(8);
                    graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, layoutY() / 2 - 8 + 30, 3);
                    int[] objX = {-24, -18, 38, -56, -38, 44, 11, -47, 21, 35};
                    int[] objY = {-38, 40, 24, -1, 26, -17, -44, -24, 37, -40};
                    for (int i = 0; i < objX.length; i++) {
                        this.dialog.effectSprites.select(i < 3 ? 9 : i >= 3 && i < 7 ? 10 : 11);
                        graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2 + objX[i],
                                layoutY() / 2 + objY[i] - 8 + 30, 3);
                    }
                } else if (this.effectFrame == 9) {
                    int[] objX = {-33, -15, 52, 60, -55, -58, 30, 30};
                    int[] objY = {-50, 60, 30, -35, -30, 35, 55, -53};
                    for (int i = 0; i < objX.length; i++) {
                        this.dialog.effectSprites.select(i < 4 ? 10 : 11);
                        graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2 + objX[i],
                                layoutY() / 2 + objY[i] - 8 + 30, 3);
                    }
                }
                // Frames 2, 4 and 6 shake the screen down by one pixel. Every other frame resets
                // the shake.
                if (this.effectFrame != 2 && this.effectFrame != 4 && this.effectFrame != 6) {
                    this.shakeY = 0;
                    break;
                }
                this.shakeY = 1;
                break;
            case 2:
                numFrames = 6;
                if (this.effectFrame == 1) {
                    this.shakeY = 1;
                } else if (this.effectFrame == 3) {
                    this.shakeY = -1;
                } else {
                    this.shakeY = 0;
                }
                this.dialog.effectSprites.select(12 + this.effectFrame);
                graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, layoutY() / 2 - 8 + 30, 3);
                break;
            // Three sprites rise. The lift is 1, 2, 3 and 5 for frames 0-3, then (layoutY / 2 / 4)
            // * (frame - 3). In portrait (320 tall), frame 5 lifts 40 * 2 = 80 pixels. The outer
            // two sprites sit 15 pixels lower than the middle one.
            case 6:
                numFrames = 8;
                switch (this.effectFrame) {
                    case 0:
                        lift = 1;
                        this.shakeY = 1;
                        break;
                    case 1:
                        lift = 2;
                        this.shakeY = 0;
                        break;
                    case 2:
                        lift = 3;
                        this.shakeY = 1;
                        break;
                    case 3:
                        lift = 5;
                        this.shakeY = -1;
                        break;
                    default:
                        break;
                }
                if (this.effectFrame > 3) {
                    this.shakeY = 0;
                    lift = layoutY() / 2 / 4 * (this.effectFrame - 3);
                }
                this.dialog.effectSprites.select(18);
                for (int i = 0; i < 3; i++) {
                    graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2 - 50 + i * 50,
                            layoutY() / 2 - lift - 8 + 30 + (i != 1 ? 15 : 0), 3);
                }
                this.dialog.effectSprites.select(19 + this.effectFrame % 2);
                for (int i = 0; i < 3; i++) {
                    graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2 - 50 + i * 50,
                            layoutY() / 2 + 12 - lift - 8 + 30 + (i != 1 ? 15 : 0), 17);
                }
                break;
            // Landscape uses 7 frames. Portrait uses 8 and adds backdrop sprite 28 on frames 3-6.
            // The main sprite is 21 + frame, lifted by the per-frame amount below.
            case 8:
                numFrames = CardSprites.isLandscape() ? 7 : 8;
                if (!CardSprites.isLandscape() && this.effectFrame >= 3 && this.effectFrame < 7) {
                    this.dialog.effectSprites.select(28);
                    graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, layoutY() / 2 - 8 + 30, 3);
                }
                this.dialog.effectSprites.select(21 + this.effectFrame);
                switch (this.effectFrame) {
                    case 0:
                    case 1:
                    case 2:
                        lift = 11;
                        break;
                    case 3:
                        lift = 15;
                        break;
                    case 4:
                        lift = 10;
                        break;
                    case 5:
                        lift = 9;
                        break;
                    case 6:
                        lift = 8;
                        break;
                    default:
                        break;
                }
                graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, layoutY() / 2 - lift - 8 + 30, 3);
                if (this.effectFrame != 0 && this.effectFrame != 2) {
                    this.shakeY = 0;
                    break;
                }
                this.shakeY = 1;
                break;
            // Anchor 33 (BOTTOM | HCENTER) stands the sprite on the point. Frame 4 is raised 5
            // pixels, and frames 2 and 4 shake the screen diagonally.
            case 50:
                numFrames = 6;
                this.dialog.effectSprites.select(29 + this.effectFrame);
                graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2,
                        layoutY() / 2 + 15 - 10 - 8 + 30 - (this.effectFrame == 4 ? 5 : 0), 33);
                if (this.effectFrame != 2 && this.effectFrame != 4) {
                    this.shakeX = 0;
                    this.shakeY = 0;
                    break;
                }
                this.shakeX = -1;
                this.shakeY = 1;
                break;
            // Frames 1 and 2 flash the whole screen white (0xFFFFFF) and then red (0xFF0000) with
            // no sprite. The other frames draw sprite 35 + frame, where frame runs 0-3.
            case 100: {
                numFrames = 6;
                int frame = 0;
                switch (this.effectFrame) {
                    case 0:
                        frame = 0;
                        this.shakeY = 1;
                        break;
                    case 1:
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, layoutX(), layoutY());
                        break;
                    case 2:
                        graphics.setColor(16711680);
                        graphics.fillRect(0, 0, layoutX(), layoutY());
                        break;
                    case 3:
                        frame = 1;
                        this.shakeY = 0;
                        lift = 10;
                        break;
                    case 4:
                        frame = 2;
                        this.shakeY = 1;
                        lift = 2;
                        break;
                    case 5:
                        frame = 3;
                        this.shakeY = 0;
                        lift = 3;
                        break;
                    default:
                        break;
                }
                this.dialog.effectSprites.select(frame + 35);
                if (this.effectFrame != 1 && this.effectFrame != 2) {
                    graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, layoutY() / 2 - lift - 8 + 30, 3);
                }
                break;
            }
            // Eleven frames. Frames 0 and 2 fill the screen and drop sprite 39 from y -45 to 0.
            // Frames 1 and 3 fill it white with sprite 40 from y -20. Frames 4-7 draw sprites
            // 42-45. Frames 8-10 scatter 12, 16 and then 18 particles in a widening burst.
            case 101:
                numFrames = 11;
                if (this.effectFrame != 0 && this.effectFrame != 2) {
                    if (this.effectFrame != 1 && this.effectFrame != 3) {
                        if (this.effectFrame > 3 && this.effectFrame < 8) {
                            this.dialog.effectSprites.select(41 + this.effectFrame - 3);
                            graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, layoutY() / 2 - 3 - 8 + 30, 3);
                        } else if (this.effectFrame == 8) {
                            this.dialog.effectSprites.select(45);
                            graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, layoutY() / 2 - 3 - 8 + 30, 3);
                            int[] objX = {-19, -32, -7, 29, 16, -4, -22, -37, -19, 13, 20, 36};
                            int[] objY = {-24, 7, 14, 10, -21, -34, -6, -15, 14, 19, -10, -22};
                            for (int i = 0; i < objX.length; i++) {
                                this.dialog.effectSprites.select(i <= 4 ? 46 : 47);
                                graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2 + objX[i],
                                        layoutY() / 2 + objY[i] - 3 - 8 + 30, 3);
                            }
                        } else if (this.effectFrame == 9) {
                            this.dialog.effectSprites.select(46);
                            graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, layoutY() / 2 - 3 - 8 + 30, 3);
                            int[] objX = {-29, -44, 17, 55, 19, -9, -54, -62, -23, -32, 4, 30, 54, 28, 47, 30};
                            int[] objY = {-16, 20, 35, 2, -48, -20, -26, 1, 26, 40, 48, 30, 23, -16, -20, -30};
                            for (int i = 0; i < objX.length; i++) {
                                this.dialog.effectSprites.select(i <= 4 ? 47 : 48);
                                graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2 + objX[i],
                                        layoutY() / 2 + objY[i] - 3 - 8 + 30, 3);
                            }
                        } else if (this.effectFrame == 10) {
                            int[] objX = {-86, -82, 44, 98, 6, -52, -89, -105, -51, -66, -24, 20, 62, 78, 99, 64, 97, 52};
                            int[] objY = {-55, 52, 53, 2, -69, -41, -26, 8, 27, 70, 80, 75, 10, 66, 46, -40, -50, -65};
                            for (int i = 0; i < objX.length; i++) {
                                this.dialog.effectSprites.select(i <= 4 ? 47 : 48);
                                graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2 + objX[i],
                                        layoutY() / 2 + objY[i] - 3 - 8 + 30, 3);
                            }
                        }
                    } else {
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, layoutX(), layoutY());
                        this.dialog.effectSprites.select(40);
                        graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, this.effectFrame == 1 ? -20 : 0, 17);
                    }
                } else {
                    graphics.setColor(16724736);
                    graphics.fillRect(0, 0, layoutX(), layoutY());
                    this.dialog.effectSprites.select(39);
                    graphics.drawImage(this.dialog.effectSprites.image, layoutX() / 2, this.effectFrame == 0 ? -45 : 0, 17);
                }
                if (this.effectFrame == 6) {
                    this.shakeY = 2;
                    break;
                }
                if (this.effectFrame == 7) {
                    this.shakeY = -1;
                    break;
                }
                this.shakeY = 0;
                break;
            // Draws nothing. It is a three-frame pause (six calls) that leads to finishPlay, which
            // ends the round for seat 0.
            case 127:
                numFrames = 3;
                break;
            default:
                break;
        }
        // frameCounter was reset on entering state 15, so the even-count test gives the two calls
        // per frame described for this method.
        this.frameCounter++;
        if (this.frameCounter % 2 == 0) {
            if (this.frameCounter < numFrames * 2 - 1) {
                this.effectFrame++;
                this.effectFrame %= numFrames;
                return;
            }
            this.effectType = -1;
            if (this.firstBubble.isIdle()) {
                this.playTypes[this.turnSeat] = 0;
                this.setState(7, true, false);
                this.finishPlay();
            }
        }
    }

    /**
     * Draws the current state and also advances it. Key handling, animations and state changes all
     * run from here, once per frame. Each state draws the background first, then the top bar,
     * hands and bubbles, and dialogs and panels last.
     */
    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 2:
                this.drawBackground(graphics);
                return;
            case 3:
                this.drawBackground(graphics);
                this.updateDeal();
                this.drawDeal(graphics);
                this.drawTopBar(graphics);
                if (!this.dealDone) {
                    this.dialog.drawSoftKeys(GameCanvas.graphics, layoutX(), layoutY(), 40);
                }
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                return;
            case 4:
                this.drawBackground(graphics);
                this.drawTopBar(graphics);
                this.drawOwnHand(graphics);
                this.drawBottomBacks(graphics);
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                return;
            case 5:
                // A confirm key (53 or -5) closes any open tip before the bidding keys are handled
                // in the same frame.
                if (this.dialog.mapKey(GameCanvas.prevKey) == 53 || this.dialog.mapKey(GameCanvas.prevKey) == -5) {
                    this.dialog.closeDialog();
                }
                // Tutorial tips are chained through CardSprites.sceneMode. Each tip shows once and
                // moves sceneMode to the next step. Step 2 also refreshes the roster and sets both
                // computer bids to 0.
                if (CardSprites.modeTipState == 1 && !this.dialog.dialogBusy) {
                    this.dialog.showTip("13\u5f20\u73a9\u6cd5\u8282\u594f\u66f4\u5feb\uff0c\u66f4\u5bb9\u6613\u51fa\u73b0\u5927\u724c\u548c\u597d\u724c\uff0c\u73a9\u8d77\u6765\u4e5f\u66f4\u52a0\u523a\u6fc0\u3001\u597d\u73a9\u3002",
                            -1, 0);
                    CardSprites.sceneMode = 2;
                    CardSprites.modeTipState = 0;
                }
                if (CardSprites.sceneMode == 2 && !this.dialog.dialogBusy) {
                    this.dialog.showTip("\u6e38\u620f\u4e2d\u6240\u6709\u73a9\u5bb6\u4e0d\u53eb\u5206\u65f6\uff0c\u7531[\u8001\u864e\u673a]\u4ee5\u8d4c\u547d\u7684\u65b9\u5f0f\u51b3\u51fa\u5730\u4e3b\u5bb6\uff0c\u4e14\u5e95\u5206\u5f3a\u5236\u4e3a3\u5206\u3002",
                            -1, 0);
                    CardSprites.sceneMode = 3;
                    this.characters.refresh();
                    this.game.bids[1] = 0;
                    this.game.bids[2] = 0;
                }
                this.handleBidKey(this.dialog.mapKey(GameCanvas.prevKey));
                this.drawBackground(graphics);
                this.drawTopBar(GameCanvas.graphics);
                this.drawOwnHand(graphics);
                this.drawBottomCards(graphics, 3, 13, false, 0);
                this.drawBids(graphics);
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                return;
            case 6:
                this.drawBackground(graphics);
                this.drawTopBar(graphics);
                this.drawOwnHand(graphics);
                // 闪烁地主位置
                this.game.lord = this.frameCounter % 2 == 0 ? this.lordSeat : -1;
                this.frameCounter++;
                // All three branches draw the bottom backs the same way. After ten frames,
                // game.lord is fixed at lordSeat and robbing (40) is queued.
                switch (this.frameCounter) {
                    case 1:
                    case 2:
                        this.drawBottomCards(graphics, 3, 13, false, 0);
                        break;
                    case 3:
                    case 4:
                        this.drawBottomCards(graphics, 3, 13, false, 0);
                        break;
                    default:
                        this.drawBottomCards(graphics, 3, 13, false, 0);
                        break;
                }
                if (this.frameCounter > 10) {
                    this.game.lord = this.lordSeat;
                    this.setState(40, true, false);
                }
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                return;
            case 7: {
                if (CardSprites.sceneMode == 6 && !this.dialog.dialogBusy) {
                    this.dialog.showTip("\u6253\u724c\u4e2d\u63091/3\u952e\u53ef\u5feb\u901f\u6362\u884c", -1, 0);
                    CardSprites.sceneMode = 7;
                }
                if (CardSprites.sceneMode == 18 && !this.dialog.dialogBusy) {
                    this.dialog.showTip("\u6559\u7a0b\u7ed3\u675f\uff0c\u6309\u30105\u3011\u952e\u9000\u51fa\u6559\u7a0b", -1, 0);
                    CardSprites.sceneMode = 19;
                }
                if (CardSprites.sceneMode == 19 && (this.dialog.mapKey(GameCanvas.prevKey) == 53
                        || this.dialog.mapKey(GameCanvas.prevKey) == -5)) {
                    CardSprites.setScene(4);
                    this.dialog.closeConfirm();
                }
                // Only key 48 passes this test, because the second clause requires it, and only in
                // tutorial step 15. It then opens the item panel.
                if ((this.dialog.mapKey(GameCanvas.prevKey) == 53 || this.dialog.mapKey(GameCanvas.prevKey) == -5
                        || this.dialog.mapKey(GameCanvas.prevKey) == 48) && this.dialog.mapKey(GameCanvas.prevKey) == 48
                        && CardSprites.sceneMode == 15) {
                    this.dialog.closeDialog();
                    this.itemPanel.expanded = true;
                    this.itemPanel.pendingUse = false;
                    CardSprites.sceneMode = 16;
                }
                if (CardSprites.sceneMode == 16) {
                    this.dialog.showTip("\u4f7f\u7528\u5404\u79cd\u9053\u5177\u9700\u8981\u6d88\u8017\u73a9\u5bb6\u6301\u6709\u7684\u94bb\u77f3",
                            35, 0);
                    CardSprites.sceneMode = 17;
                }
                this.drawBackground(graphics);
                this.drawTopBar(graphics);
                this.drawBottomCards(graphics, 3, 13, true, 0);
                // Play keys are ignored while the item panel is expanded. The panel reads keys
                // itself further down.
                if (!this.itemPanel.expanded) {
                    this.handlePlayKey(this.dialog.mapKey(GameCanvas.prevKey));
                }
                this.firstBubble.update();
                this.secondBubble.update();
                this.firstBubble.paintBack(graphics);
                this.secondBubble.paintBack(graphics);
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                graphics.drawImage(this.dialog.avatarSprites.select(3 + this.characters.characterOf(0)), 25, 253, 3);
                this.drawCardsLeft(graphics);
                this.drawLordMark(graphics, this.lordSeat);
                this.drawMultiplierBadge(graphics, layoutX() - 12, 15, 3);
                // The computer seats' plays are drawn before seat 0's hand so the hand covers
                // them, and seat 0's own play is drawn last.
                for (int seat = 1; seat < 3; seat++) {
                    this.drawSeatHand(seat, graphics);
                }
                this.drawOwnHand(graphics);
                this.drawSeatHand(0, graphics);
                // 玩家出牌时绘制选牌光标
                if (this.turnSeat == 0 && this.game.cardCounts[0] != 0 && !this.dialog.dialogBusy) {
                    this.drawClock(graphics, layoutX() - 21 + this.shakeX, layoutY() - 8 + this.shakeY);
                    graphics.drawImage(this.dialog.panelSprites.select(14), 0, 320, 36);
                    // The position uses the index read before wrapping, so an out-of-range cursor
                    // is fixed on the next frame. Cards 0-16 sit on the lower row, 12 pixels apart
                    // from a centred start. With 13 cards, (240 - 156) >> 1 = 42, so index 5 gives
                    // 42 - 3 + 60 + 4 = 103. Index 17 and above goes to the row 32 pixels higher.
                    int clickCardIndex = this.cursorIndex;
                    int cursorY = 306;
                    if (clickCardIndex >= this.game.cardCounts[0]) {
                        this.cursorIndex = 0;
                    }
                    if (clickCardIndex < 0) {
                        this.cursorIndex = this.game.cardCounts[0] - 1;
                    }
                    int cursorX = (240 - 12 * (this.game.cardCounts[0] > 17 ? 17 : this.game.cardCounts[0]) >> 1) - 3
                            + clickCardIndex * 12 + 4;
                    if (clickCardIndex > 16) {
                        cursorX = (240 - (this.game.cardCounts[0] - 17) * 12 >> 1) - 3 + (clickCardIndex - 17) * 12 + 4;
                        cursorY -= 32;
                    }
                    this.frameCounter++;
                    this.frameCounter %= 2;
                    this.dialog.uiSprites.select(22);
                    CardSprites.drawSprite(this.dialog.uiSprites.image, cursorX - 4 + this.shakeX, cursorY + this.shakeY,
                            this.frameCounter * 11, 0, 11, 14);
                    this.cursorShown = true;
                }
                if (!this.dialog.dialogBusy) {
                    this.itemPanel.handleKey(this.dialog.mapKey(GameCanvas.prevKey));
                }
                this.itemPanel.paint(graphics);
                this.duelScreen.update();
                return;
            }
            case 8:
                this.drawBackground(graphics);
                this.drawTopBar(graphics);
                this.drawBottomCards(graphics, 3, 13, true, 0);
                this.drawAllHands(graphics);
                return;
            // Results screen. It slides the three avatars in, shows each seat's delta over a panel
            // for a win or a loss, waits for keys, and draws the bonus panel on top.
            case 9: {
                this.drawBackground(graphics);
                this.drawTopBar(graphics);
                this.drawBottomCards(graphics, 3, 13, true, 0);
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                // 结算时三家头像滑入
                this.blinkTick++;
                this.panelImage = null;
                // The avatars move 5 pixels a frame. resultY[0] goes from 400 down to 275 in 25
                // frames, resultX[1] goes from -60 to 65 and resultX[2] from 340 to 215. Then
                // resultPhase becomes 1.
                if (this.resultPhase == 0) {
                    if (this.resultY[0] >= 280) {
                        this.resultX[1] += 5;
                        this.resultX[2] -= 5;
                        this.resultY[0] -= 5;
                    } else {
                        this.resultPhase = 1;
                    }
                }
                if (this.game.scoreDelta[2] >= 0) {
                    this.panelImage = this.dialog.panelSprites.select(15);
                } else {
                    this.panelImage = this.dialog.panelSprites.select(16);
                }
                CardSprites.drawNumber(this.panelImage, this.game.scoreDelta[2], this.resultX[1], this.resultY[1], true);
                // blinkTick goes back to 0 on each even tick, so within a frame all three blocks
                // use the same sprite, and from frame to frame they alternate between sprites 17
                // and 18.
                if (this.blinkTick % 2 == 0) {
                    graphics.drawImage(this.dialog.panelSprites.select(17), this.resultX[1] - 25 + this.resultOffset,
                            this.resultY[1] + this.resultOffset / 2, 20);
                    this.blinkTick = 0;
                } else {
                    graphics.drawImage(this.dialog.panelSprites.select(18), this.resultX[1] - 25 + this.resultOffset,
                            this.resultY[1] + this.resultOffset / 2, 20);
                }
                if (this.game.scoreDelta[0] >= 0) {
                    this.panelImage = this.dialog.panelSprites.select(15);
                } else {
                    this.panelImage = this.dialog.panelSprites.select(16);
                }
                CardSprites.drawNumber(this.panelImage, this.game.scoreDelta[0], this.resultX[0], this.resultY[0], true);
                this.dialog.drawScore(this.score, 70, this.resultY[0] + 20);
                if (this.blinkTick % 2 == 0) {
                    graphics.drawImage(this.dialog.panelSprites.select(17), this.resultX[0] - 25 + this.resultOffset,
                            this.resultY[0] + this.resultOffset / 2, 20);
                    this.blinkTick = 0;
                } else {
                    graphics.drawImage(this.dialog.panelSprites.select(18), this.resultX[0] - 25 + this.resultOffset,
                            this.resultY[0] + this.resultOffset / 2, 20);
                }
                if (this.game.scoreDelta[1] >= 0) {
                    this.panelImage = this.dialog.panelSprites.select(15);
                } else {
                    this.panelImage = this.dialog.panelSprites.select(16);
                }
                CardSprites.drawNumber(this.panelImage, this.game.scoreDelta[1], this.resultX[2], this.resultY[2], true);
                if (this.blinkTick % 2 == 0) {
                    graphics.drawImage(this.dialog.panelSprites.select(17), this.resultX[2] - 25 + this.resultOffset,
                            this.resultY[2] + this.resultOffset / 2, 20);
                    this.blinkTick = 0;
                } else {
                    graphics.drawImage(this.dialog.panelSprites.select(18), this.resultX[2] - 25 + this.resultOffset,
                            this.resultY[2] + this.resultOffset / 2, 20);
                }
                // Once the panel is in place, soft key 0 is shown and soft key 1 is hidden.
                if (this.panelY >= 0) {
                    this.dialog.setVisible(0, true);
                    this.dialog.setVisible(1, false);
                }
                // The first confirm after the avatars stop starts the panel sliding. A confirm
                // once panelY has reached 0 starts the next round through state 17. Key -7 leaves
                // for scene 16.
                switch (this.dialog.mapKey(GameCanvas.prevKey)) {
                    case -7:
                        CardSprites.setScene(16);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (this.resultPhase != 0) {
                            this.panelSliding = true;
                        }
                        if (this.panelY >= 0) {
                            this.setState(17, true, false);
                        }
                        break;
                    default:
                        break;
                }
                this.drawResultPanel(graphics);
                return;
            }
            case 11:
                this.drawBackground(graphics);
                this.drawTopBar(GameCanvas.graphics);
                this.drawOwnHand(graphics);
                this.drawBottomCards(graphics, 3, 13, false, 0);
                // Waits until the menu panel has closed and stopped sliding. Its selected seat
                // then becomes the lord with bid 3, and the blink state (6) follows.
                if (!this.menuPanel.slidingUp && this.menuPanel.closed) {
                    this.lordSeat = this.menuPanel.getSelected();
                    this.game.bids[this.lordSeat] = 3;
                    this.setState(6, true, false);
                }
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                this.menuPanel.draw(graphics);
                return;
            case 12:
                if (CardSprites.sceneMode == 4) {
                    this.dialog.showTip("\u5e95\u724c\u5982\u679c\u4e3a\u7279\u6b8a\u724c\u578b\uff0c\u4f1a\u5f3a\u5236\u589e\u52a0\u5e95\u5206\u500d\u6570",
                            -1, 0);
                    CardSprites.sceneMode = 5;
                }
                if (this.dialog.mapKey(GameCanvas.prevKey) == 53 || this.dialog.mapKey(GameCanvas.prevKey) == -5) {
                    this.dialog.closeDialog();
                }
                this.drawBackground(graphics);
                this.drawTopBar(graphics);
                this.drawOwnHand(graphics);
                // Frames 1-6 draw the backs using back frames 0, 1 and 2 (sprites 6-8), and later
                // frames draw the faces. After frame 10, once no dialog is open, the show-hand
                // choice (41) follows.
                this.frameCounter++;
                switch (this.frameCounter) {
                    case 1:
                    case 2:
                        this.drawBottomCards(graphics, 3, 13, false, 0);
                        break;
                    case 3:
                    case 4:
                        this.drawBottomCards(graphics, 3, 13, false, 1);
                        break;
                    case 5:
                    case 6:
                        this.drawBottomCards(graphics, 3, 13, false, 2);
                        break;
                    default:
                        this.drawBottomCards(graphics, 3, 13, true, 0);
                        break;
                }
                if (this.frameCounter > 10 && !this.dialog.dialogBusy) {
                    this.setState(41, true, false);
                }
                this.secondBubble.paint(graphics);
                this.firstBubble.paint(graphics);
                return;
            case 13:
                // The wait state. It counts frames up to waitFrames, then moves to waitNextState.
                // Entering 13 resets waitTimer.
                this.waitTimer++;
                if (this.waitTimer >= this.waitFrames) {
                    this.waitTimer = 0;
                    this.setState(this.waitNextState, this.waitImmediate, false);
                }
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                return;
            case 14:
                // While the pass dialog waits, a confirm key closes it and sets endFlag, but only
                // when endEnabled is set. On a later frame the result is read. Result 0 records a
                // pass for seat 0 and sets turnPhase 1 so handlePlayKey resolves it, and play then
                // resumes in state 7.
                if (this.dialog.dialogWait) {
                    if (CardSprites.endEnabled) {
                        switch (this.dialog.mapKey(GameCanvas.prevKey)) {
                            case -6:
                            case -5:
                            case 53:
                                GameCanvas.playSound(CardSprites.soundConfirm, false);
                                this.dialog.closeConfirm();
                                CardSprites.endFlag = true;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (CardSprites.endFlag) {
                    if (this.dialog.dialogResult == 0) {
                        this.game.actions[0] = 0;
                        this.turnPhase = 1;
                    }
                    this.setState(7, true, false);
                    CardSprites.endFlag = false;
                }
                this.drawBackground(graphics);
                this.drawLordMark(graphics, this.lordSeat);
                this.drawTopBar(graphics);
                this.drawBottomCards(graphics, 3, 13, true, 0);
                this.drawAllHands(graphics);
                break;
            case 15:
                this.drawBackground(graphics);
                this.drawTopBar(graphics);
                this.drawMultiplierBadge(graphics, layoutX() - 12, 15, 3);
                this.drawBottomCards(graphics, 3, 13, true, 0);
                this.firstBubble.paintBack(graphics);
                this.secondBubble.paintBack(graphics);
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                this.drawAllHands(graphics);
                this.drawLordMark(graphics, this.lordSeat);
                this.drawPlayEffect(graphics);
                return;
            case 17: {
                // Unless arriving from state 34, nothing more is drawn until the owner's
                // transition has finished.
                if (this.prevState != 34 && !this.dialog.drawTransition(graphics, 0)) {
                    return;
                }
                this.drawBackground(graphics);
                if (CardSprites.sceneMode == 1 && CardSprites.modeTipState == 0) {
                    this.dialog.showTip("\u672c\u6e38\u620f\u72ec\u670913\u5f20\u73a9\u6cd5\uff0c\u5373\u53bb\u6389\u70b9\u6570\u4e3a3\u30014\u30015\u7684\u724c\u3002\u73a9\u5bb6\u53ef\u5728\u6e38\u620f\u8bbe\u7f6e\u4e2d\u5bf9[\u724c\u6570]\u8fdb\u884c\u5207\u6362\u3002",
                            -1, 0);
                    CardSprites.modeTipState = 1;
                }
                // 任意按键跳过洗牌动画
                if (GameCanvas.prevKey != CardSprites.NO_KEY) {
                    this.skipDealing = true;
                    this.setState(3, true, false);
                }
                int offsetScreenX = layoutX() >> 1;
                int offsetScreenY = CardSprites.isLandscape() ? 105 : 5;
                if (this.frameCounter == 0) {
                    GameCanvas.playSound(CardSprites.soundFanfare, false);
                }
                this.frameCounter++;
                // The shuffle cycles through six poses, one per frame, moving three small stacks
                // around the centre. Once frameCounter passes 20, the deal (3) is queued.
                switch (this.frameCounter % 6) {
                    case 0:
                        this.drawCardStack(graphics, 0, 6, offsetScreenX, offsetScreenY, false, 0);
                        break;
                    case 1:
                        this.drawCardStack(graphics, 0, 2, offsetScreenX, offsetScreenY + 8, false, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX + 10, offsetScreenY, true, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX - 10, offsetScreenY - 4, true, 0);
                        break;
                    case 2:
                        this.drawCardStack(graphics, 0, 2, offsetScreenX, offsetScreenY + 8, false, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX + 11, offsetScreenY - 5, true, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX - 23, offsetScreenY + 9, true, 0);
                        break;
                    case 3:
                        this.drawCardStack(graphics, 0, 2, offsetScreenX - 23 + 7, offsetScreenY + 9, true, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX, offsetScreenY + 8 - 7, true, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX + 11, offsetScreenY - 5, true, 0);
                        break;
                    case 4:
                        this.drawCardStack(graphics, 0, 2, offsetScreenX - 23 + 7 - 4, offsetScreenY + 9, true, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX, offsetScreenY + 8 - 7, true, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX + 11 + 10, offsetScreenY - 5, true, 0);
                        break;
                    case 5:
                        this.drawCardStack(graphics, 0, 2, offsetScreenX + 11 + 10 - 4, offsetScreenY - 5 + 12, true, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX - 23 + 7 - 4 + 8, offsetScreenY + 9 - 4, true, 0);
                        this.drawCardStack(graphics, 0, 2, offsetScreenX, offsetScreenY + 8 - 7 - 4, true, 0);
                        break;
                    default:
                        break;
                }
                if (this.frameCounter > 20) {
                    this.setState(3, true, false);
                }
                this.dialog.drawSoftKeys(GameCanvas.graphics, layoutX(), layoutY(), 40);
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                graphics.drawImage(this.dialog.avatarSprites.select(3 + this.characters.characterOf(0)), 25, 253, 3);
                return;
            }
            case 25: {
                this.drawBackground(graphics);
                this.drawLordMark(graphics, this.lordSeat);
                this.drawTopBar(graphics);
                this.drawBottomCards(graphics, 3, 13, true, 0);
                this.drawAllHands(graphics);
                int dialogKey = this.dialog.mapKey(GameCanvas.prevKey);
                // Confirm keys and the values 2001 and 2002 all close the dialog and set endFlag.
                // The actual choice is read from dialogResult on a later frame.
                if (this.dialog.dialogWait) {
                    switch (dialogKey) {
                        case -6:
                        case -5:
                        case 53:
                            GameCanvas.playSound(CardSprites.soundConfirm, false);
                            this.dialog.closeConfirm();
                            CardSprites.endFlag = true;
                            return;
                        case 2001:
                            GameCanvas.playSound(CardSprites.soundConfirm, false);
                            this.dialog.closeConfirm();
                            CardSprites.endFlag = true;
                            break;
                        case 2002:
                            GameCanvas.playSound(CardSprites.soundConfirm, false);
                            this.dialog.closeConfirm();
                            CardSprites.endFlag = true;
                            break;
                        default:
                            return;
                    }
                } else if (CardSprites.endFlag) {
                    // Result 0 saves and then leaves as exitAction says. Any other result
                    // re-enters the previous state with entry actions. For the results state 9,
                    // scoring is then skipped, because prevState has become 25.
                    if (this.dialog.dialogResult == 0) {
                        this.dialog.saveGame();
                        if (this.exitAction == 2) {
                            CardSprites.setScene(4);
                        } else if (this.exitAction == 3) {
                            GameCanvas.requestStop();
                        }
                    } else {
                        this.setState(this.prevState, true, false);
                    }
                    CardSprites.endFlag = false;
                    this.exitAction = 0;
                }
                return;
            }
            case 40: {
                if (CardSprites.sceneMode == 3) {
                    this.dialog.showTip("\u6b64\u65f6\u5404\u5bb6\u8fdb\u884c\u62a2\u5730\u4e3b,\u6bcf\u51fa\u73b0\u4e00\u5bb6\u62a2\u5730\u4e3b,\u5219\u5e95\u5206\u500d\u6570+1",
                            -1, 0);
                    CardSprites.sceneMode = 4;
                }
                if (this.dialog.mapKey(GameCanvas.prevKey) == 53 || this.dialog.mapKey(GameCanvas.prevKey) == -5) {
                    this.dialog.closeDialog();
                }
                this.drawBackground(graphics);
                this.drawTopBar(GameCanvas.graphics);
                this.drawMultiplierBadge(graphics, layoutX() - 12, 15, 3);
                this.drawOwnHand(graphics);
                this.drawBottomCards(graphics, 3, 13, false, 0);
                // 抢地主开场动画
                this.panelImage = this.dialog.panelSprites.select(10);
                this.overlayImage = this.dialog.panelSprites.select(11);
                boolean animDone;
                // Steps 1-5 and 7-9 each last one frame. Step 6 holds for ten ticks and draws
                // sprite 12 on ticks divisible by 3, otherwise sprite 13. Step 10 ends the intro
                // and stays.
                switch (this.robAnimStep) {
                    case 1:
                        this.robAnimStep++;
                        graphics.drawImage(this.panelImage, 180, 240, 6);
                        animDone = false;
                        break;
                    case 2:
                        this.robAnimStep++;
                        graphics.drawImage(this.panelImage, 150, 240, 6);
                        graphics.drawImage(this.overlayImage, 150, 240, 6);
                        animDone = false;
                        break;
                    case 3:
                        this.robAnimStep++;
                        graphics.drawImage(this.panelImage, 120, 240, 3);
                        graphics.drawImage(this.overlayImage, 120, 240, 3);
                        animDone = false;
                        break;
                    case 4:
                        this.robAnimStep++;
                        graphics.drawImage(this.panelImage, 90, 240, 3);
                        animDone = false;
                        break;
                    case 5:
                        this.robAnimStep++;
                        graphics.drawImage(this.panelImage, 140, 240, 3);
                        animDone = false;
                        break;
                    case 6:
                        this.robAnimTick++;
                        graphics.drawImage(this.panelImage, 120, 240, 3);
                        if (this.robAnimTick >= 10) {
                            this.robAnimStep++;
                        }
                        if (this.robAnimTick % 3 == 0) {
                            graphics.drawImage(this.dialog.panelSprites.select(12), 120, 240, 3);
                            animDone = false;
                            break;
                        }
                        graphics.drawImage(this.dialog.panelSprites.select(13), 120, 240, 3);
                        animDone = false;
                        break;
                    case 7:
                        this.robAnimStep++;
                        graphics.drawImage(this.panelImage, 70, 240, 3);
                        animDone = false;
                        break;
                    case 8:
                        this.robAnimStep++;
                        graphics.drawImage(this.panelImage, 60, 240, 3);
                        graphics.drawImage(this.overlayImage, 60, 240, 3);
                        animDone = false;
                        break;
                    case 9:
                        this.robAnimStep++;
                        graphics.drawImage(this.panelImage, -10, 240, 3);
                        graphics.drawImage(this.overlayImage, -10, 240, 3);
                        animDone = false;
                        break;
                    case 10:
                        animDone = true;
                        break;
                    default:
                        animDone = false;
                        break;
                }
                // Banners show only the two computer seats' choices, in turn order starting from
                // the seat after firstRobber.
                if (animDone) {
                    int currLordSeat = this.firstRobber;
                    for (int order = 0; order < 3; order++) {
                        int seat = (order + currLordSeat + 1) % 3;
                        int choice = this.game.robChoice[seat];
                        if (choice > 0) {
                            switch (seat) {
                                case 1:
                                    this.drawRobBanner(graphics, 1, choice);
                                    break;
                                case 2:
                                    this.drawRobBanner(graphics, 2, choice);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (!this.dialog.dialogBusy) {
                        // frameCounter 0 means the seat in turn has not decided yet. A decision
                        // sets it to 1. It then counts to 5, where the choice takes effect, and
                        // wraps from 10 back to 0 for the next seat.
                        if (this.frameCounter == 0) {
                            if (this.turnSeat == 0) {
                                // A different option menu is shown for each highlighted option.
                                // The confirm branch also raises the multiplier flash and robbed
                                // straight away when robbing is chosen.
                                if (this.robOption == 0) {
                                    this.dialog.optionMenu.show(466);
                                } else {
                                    this.dialog.optionMenu.show(469);
                                }
                                switch (this.dialog.mapKey(GameCanvas.prevKey)) {
                                    case -6:
                                    case -5:
                                    case 53:
                                        GameCanvas.playSound(CardSprites.soundConfirm, false);
                                        switch (this.robOption) {
                                            case 0:
                                                this.game.robChoice[0] = 1;
                                                this.multiplierFlash = true;
                                                this.robbed = true;
                                                break;
                                            case 1:
                                                this.game.robChoice[0] = 2;
                                                break;
                                            default:
                                                break;
                                        }
                                        this.robCount++;
                                        this.frameCounter++;
                                        break;
                                    case -4:
                                    case 54:
                                        GameCanvas.playSound(CardSprites.soundCancel, false);
                                        this.robOption++;
                                        this.dialog.optionMenu.show(467);
                                        if (this.robOption > 1) {
                                            this.robOption = 0;
                                        }
                                        break;
                                    case -3:
                                    case 52:
                                        GameCanvas.playSound(CardSprites.soundCancel, false);
                                        this.robOption--;
                                        this.dialog.optionMenu.show(468);
                                        if (this.robOption < 0) {
                                            this.robOption = 1;
                                        }
                                        break;
                                    case 1000:
                                        GameCanvas.playSound(CardSprites.soundCancel, false);
                                        this.robOption = 0;
                                        break;
                                    case 1002:
                                        GameCanvas.playSound(CardSprites.soundCancel, false);
                                        this.robOption = 1;
                                        break;
                                    default:
                                        break;
                                }
                                this.dialog.optionMenu.setPosition(30 - this.dialog.optionMenu.getWidth(),
                                        236 - this.dialog.optionMenu.getHeight(), 0);
                            } else {
                                // 电脑按手中的大牌数量决定是否抢地主
                                ThreeHandPokerGame logic = this.game;
                                int seat = this.turnSeat;
                                // Counts the set bits in the range 48 to 54 of the seat's hand
                                // mask plus the bottom-card mask. The roll threshold falls as the
                                // count rises. With 0 bits the seat robs only when randomRange(1,
                                // 10) returns more than 9; with 3 bits, more than 5. With 4 or
                                // more it always robs. Choice 1 means rob and 2 means decline.
                                switch (BitUtil.countSetBitsInRange(logic.handMasks[seat] + logic.deckMask, 48, 54)) {
                                    case 0:
                                        logic.robChoice[seat] = GameCanvas.randomRange(1, 10) > 9 ? 1 : 2;
                                        break;
                                    case 1:
                                        logic.robChoice[seat] = GameCanvas.randomRange(1, 10) > 8 ? 1 : 2;
                                        break;
                                    case 2:
                                        logic.robChoice[seat] = GameCanvas.randomRange(1, 10) > 7 ? 1 : 2;
                                        break;
                                    case 3:
                                        logic.robChoice[seat] = GameCanvas.randomRange(1, 10) > 5 ? 1 : 2;
                                        break;
                                    case 4:
                                    case 5:
                                    case 6:
                                        logic.robChoice[seat] = 1;
                                        break;
                                    default:
                                        break;
                                }
                                this.frameCounter++;
                                this.robCount++;
                            }
                        } else {
                            if (this.frameCounter < 5) {
                                this.frameCounter++;
                            } else if (this.frameCounter == 5) {
                                // A rob takes effect on the first tick. The multiple grows by 1,
                                // the robber becomes lord with lordBid, and a toast names the
                                // seat. The turn passes on after 15 ticks for a rob or 10 for a
                                // decline.
                                if (this.game.robChoice[this.turnSeat] == 1) {
                                    if (this.subTimer == 0) {
                                        this.robbed = true;
                                        this.game.multiple++;
                                        this.game.lord = this.turnSeat;
                                        this.lordSeat = this.turnSeat;
                                        this.game.bids[this.turnSeat] = this.lordBid;
                                        String seatName = "";
                                        switch (this.turnSeat) {
                                            case 0:
                                                seatName = "\u73a9\u5bb6";
                                                break;
                                            case 1:
                                                seatName = "\u53f3\u5bb6";
                                                break;
                                            case 2:
                                                seatName = "\u5de6\u5bb6";
                                                break;
                                            case 3:
                                                seatName = "\u53f3\u5bb6";
                                                break;
                                            default:
                                                break;
                                        }
                                        this.dialog.showToast(new StringBuffer().append(seatName)
                                                .append("\u62a2\u5730\u4e3b\uff0c\u500d\u6570+1").toString(), 15);
                                        this.multiplierFlash = true;
                                    }
                                    this.subTimer++;
                                    if (this.subTimer >= 15) {
                                        this.subTimer = 0;
                                        this.turnSeat++;
                                        this.turnSeat %= 3;
                                    }
                                } else {
                                    if (this.subTimer == 0) {
                                        GameCanvas.playSound(CardSprites.soundReject, false);
                                    }
                                    this.subTimer++;
                                    if (this.subTimer >= 10) {
                                        this.subTimer = 0;
                                        this.turnSeat++;
                                        this.turnSeat %= 3;
                                    }
                                }
                                // 一轮结束后确定最后抢到的人为地主
                                if (this.turnSeat == (!this.robbed ? currLordSeat : (currLordSeat + 1) % 3)
                                        && this.robCount == 3 - (!this.robbed ? 1 : 0)) {
                                    // The round just ended because the turn came back round.
                                    // Without a rob, that is after two decisions, when turnSeat is
                                    // back at firstRobber. With a rob, it is after three
                                    // decisions, at the seat after firstRobber. For example, with
                                    // firstRobber 2, if seats 0 and 1 decline, the round ends at
                                    // seat 2; if seat 0 robs, seats 1 and 2 also decide and it
                                    // ends at seat 0. Stepping back and walking backwards makes
                                    // the latest robber lord. The expression (turnSeat - order +
                                    // 3) % 3 stays within 0..2 even when the decrement leaves -1.
                                    this.turnSeat--;
                                    for (int order = 0; order < 3; order++) {
                                        int seat = (this.turnSeat - order + 3) % 3;
                                        if (this.game.robChoice[seat] == 1) {
                                            this.game.lord = seat;
                                            this.lordSeat = seat;
                                            this.game.bids[seat] = this.lordBid;
                                            break;
                                        }
                                    }
                                    new StringBuffer().append("game.lord = ").append(this.game.lord).toString();
                                    new StringBuffer().append("game.fen[lord] = ").append(this.game.bids[this.game.lord])
                                            .toString();
                                    this.setState(12, true, false);
                                }
                            }
                            // frameCounter stays at 5 while subTimer runs, and only moves on to
                            // 6-9 and then 0 once the result has been shown.
                            if (this.subTimer == 0) {
                                this.frameCounter++;
                            }
                            if (this.frameCounter >= 10) {
                                this.frameCounter = 0;
                            }
                        }
                    }
                }
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                return;
            }
            case 41: {
                if (CardSprites.sceneMode == 5) {
                    this.dialog.showTip("\u5730\u4e3b\u5bb6\u53ef\u9009\u62e9\u660e\u724c\u8fdb\u884c\u6e38\u620f\uff0c\u660e\u724c\u540e\u5e95\u5206\u500d\u6570+2",
                            -1, 0);
                    CardSprites.sceneMode = 6;
                }
                if (this.dialog.mapKey(GameCanvas.prevKey) == 53 || this.dialog.mapKey(GameCanvas.prevKey) == -5) {
                    this.dialog.closeDialog();
                }
                this.drawBackground(graphics);
                this.drawTopBar(GameCanvas.graphics);
                this.drawMultiplierBadge(graphics, layoutX() - 12, 15, 3);
                this.drawOwnHand(graphics);
                this.drawBottomCards(graphics, 3, 13, true, 0);
                int lord = this.game.lord;
                // Once a choice has been made (frameCounter is not 0), play starts as soon as no
                // dialog is open.
                if (!this.dialog.dialogBusy && this.frameCounter != 0) {
                    this.frameCounter = 0;
                    this.setState(7, true, false);
                } else if (this.frameCounter == 0) {
                    if (lord == 0) {
                        if (this.showChoice == 0) {
                            this.dialog.optionMenu.show(470);
                        } else {
                            this.dialog.optionMenu.show(473);
                        }
                        if (!this.dialog.dialogBusy) {
                            switch (this.dialog.mapKey(GameCanvas.prevKey)) {
                                case -6:
                                case -5:
                                case 53:
                                    GameCanvas.playSound(CardSprites.soundConfirm, false);
                                    switch (this.showChoice) {
                                        case 0:
                                            this.dialog.showToast("\u4f60\u9009\u62e9\u660e\u724c\uff0c\u500d\u6570+2", 15);
                                            this.game.multiple += 2;
                                            this.handShown = true;
                                            this.multiplierFlash = true;
                                            break;
                                        case 1:
                                            this.handShown = false;
                                            this.setState(7, true, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    this.frameCounter++;
                                    break;
                                case -4:
                                case 54:
                                    GameCanvas.playSound(CardSprites.soundCancel, false);
                                    this.dialog.optionMenu.show(471);
                                    this.showChoice++;
                                    if (this.showChoice > 1) {
                                        this.showChoice = 0;
                                    }
                                    break;
                                case -3:
                                case 52:
                                    GameCanvas.playSound(CardSprites.soundCancel, false);
                                    this.showChoice--;
                                    this.dialog.optionMenu.show(472);
                                    if (this.showChoice < 0) {
                                        this.showChoice = 1;
                                    }
                                    break;
                                case 1000:
                                    this.showChoice = 0;
                                    break;
                                case 1002:
                                    this.showChoice = 1;
                                    break;
                                default:
                                    break;
                            }
                            this.dialog.optionMenu.setPosition(30 - this.dialog.optionMenu.getWidth(),
                                    236 - this.dialog.optionMenu.getHeight(), 0);
                        }
                    } else {
                        // 电脑地主大牌多时明牌
                        ThreeHandPokerGame logic = this.game;
                        boolean showHand = false;
                        // Uses the same high-card count as the rob decision. A computer lord with
                        // 4 or more such bits shows the hand.
                        switch (BitUtil.countSetBitsInRange(logic.handMasks[lord] + logic.deckMask, 48, 54)) {
                            case 4:
                            case 5:
                            case 6:
                                showHand = true;
                                break;
                            default:
                                break;
                        }
                        if (showHand) {
                            this.dialog.showTip("\u5730\u4e3b\u660e\u724c,\u500d\u6570+2", -1, 1);
                            this.game.multiple += 2;
                            this.handShown = true;
                            this.multiplierFlash = true;
                        } else {
                            this.handShown = false;
                        }
                        this.frameCounter++;
                    }
                } else if (this.dialog.dialogBusy) {
                    // While the tip announcing the shown hand is open, a confirm key closes it so
                    // that play can start.
                    switch (this.dialog.mapKey(GameCanvas.prevKey)) {
                        case -6:
                        case -5:
                        case 53:
                            this.dialog.closeDialog();
                            break;
                        default:
                            break;
                    }
                }
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                return;
            }
            case 50:
                // Item targeting. The duel screen draws over the normal play table, and no play
                // keys are read in this state.
                if (CardSprites.sceneMode == 17 && !this.dialog.dialogBusy) {
                    this.dialog.showTip("\u9009\u62e9\u9053\u5177\u7684\u4f7f\u7528\u5bf9\u8c61", 20, 0);
                    CardSprites.sceneMode = 18;
                }
                this.drawBackground(graphics);
                this.drawTopBar(graphics);
                this.drawBottomCards(graphics, 3, 13, true, 0);
                this.firstBubble.paint(graphics);
                this.secondBubble.paint(graphics);
                this.drawLordMark(graphics, this.lordSeat);
                for (int seat = 1; seat < 3; seat++) {
                    this.drawSeatHand(seat, graphics);
                }
                this.drawOwnHand(graphics);
                this.drawSeatHand(0, graphics);
                this.itemPanel.paint(graphics);
                this.duelScreen.paint(graphics);
                return;
            default:
                break;
        }
    }

    /**
     * Draws the two computer seats' plays, then seat 0's hand, then seat 0's play, so that seat
     * 0's play stays on top.
     */
    private void drawAllHands(Graphics graphics) {
        for (int seat = 1; seat < 3; seat++) {
            this.drawSeatHand(seat, graphics);
        }
        this.drawOwnHand(graphics);
        this.drawSeatHand(0, graphics);
    }

    /**
     * A static table view with no state logic. Other screens can use it to draw the table behind
     * themselves.
     */
    public final void drawFrame(Graphics graphics) {
        this.drawBackground(graphics);
        this.drawLordMark(graphics, this.lordSeat);
        this.drawTopBar(graphics);
        this.drawBottomCards(graphics, 3, 13, true, 0);
        this.drawAllHands(graphics);
    }

    /**
     * Draws the rob banner for seat 1 at the right edge or seat 2 at the left edge, with a sprite
     * for rob (choice 1) or for decline. bannerY bounces by 2 between about 45 and 55. The step is
     * chosen before the bounds are tested, so it can reach 43 or 57 before turning.
     */
    private void drawRobBanner(Graphics graphics, int seat, int choice) {
        this.panelImage = this.dialog.bidSprites.select(6);
        this.overlayImage = this.dialog.bidSprites.select(10);
        if (this.bannerUp) {
            this.bannerStep = 2;
        } else {
            this.bannerStep = -2;
        }
        if (this.bannerY <= 45) {
            this.bannerUp = true;
        }
        if (this.bannerY >= 55) {
            this.bannerUp = false;
        }
        this.bannerY += this.bannerStep;
        if (seat == 2) {
            this.bannerX = 0;
        } else {
            this.bannerX = 240 - this.panelImage.getWidth();
        }
        graphics.drawImage(this.panelImage, this.bannerX, this.bannerY, 20);
        graphics.drawImage(this.overlayImage, this.bannerX + (this.panelImage.getWidth() - this.overlayImage.getWidth()) / 2,
                this.bannerY + 18, 20);
        if (choice == 1) {
            graphics.drawImage(this.dialog.uiSprites.select(21), this.bannerX + 5, this.bannerY + 2, 20);
            return;
        }
        graphics.drawImage(this.dialog.uiSprites.select(4), this.bannerX + 5, this.bannerY + 2, 20);
    }

    /**
     * Draws the lord marker beside seat 0, 1 or 2, and nothing for a negative seat. Once the hand
     * has been shown, a hat strip is drawn as well. Its intro advances hatFrame every second call
     * from 0 to 7 over 13 calls. It then rests on frame 7 and twitches to frame 5 on ticks 45-46
     * and frame 6 on ticks 47-48 of a 50-tick loop.
     */
    private void drawLordMark(Graphics graphics, int seat) {
        if (seat < 0) {
            return;
        }
        int markX = 0;
        int markY = 0;
        int anchor = 0;
        switch (seat) {
            case 0:
                markX = 232;
                markY = 295;
                anchor = 17;
                break;
            case 1:
                markX = 230;
                markY = 223;
                anchor = 17;
                break;
            case 2:
                markX = 10;
                markY = 223;
                anchor = 17;
                break;
            default:
                break;
        }
        // 明牌时地主帽子弹跳
        if (this.handShown) {
            // Every seat uses anchor 17 (TOP | HCENTER), so the hat always gets its per-frame
            // drop.
            if (anchor == 17) {
                markY += this.hatShift[this.hatSequence[this.hatFrame]];
            }
            CardSprites.drawSprite(this.dialog.uiSprites.select(0), markX + this.shakeX, markY + this.shakeY - 8 + 10, 0,
                    this.hatSourceY[this.hatSequence[this.hatFrame]], 13, this.hatHeights[this.hatSequence[this.hatFrame]],
                    anchor);
            if (!this.hatDone) {
                this.hatTick++;
                this.hatTick %= 2;
                if (this.hatTick == 1) {
                    this.hatFrame++;
                }
                if (this.hatFrame >= 7) {
                    this.hatDone = true;
                    this.hatFrame = 7;
                    this.hatTick = 0;
                }
            } else {
                this.hatTick++;
                this.hatTick %= 50;
                if (this.hatTick != 46 && this.hatTick != 45) {
                    if (this.hatTick != 48 && this.hatTick != 47) {
                        this.hatFrame = 7;
                    } else {
                        this.hatFrame = 6;
                    }
                } else {
                    this.hatFrame = 5;
                }
            }
        }
        graphics.drawImage(this.dialog.uiSprites.select(9), markX + this.shakeX, markY + this.shakeY - 8 - 5, anchor);
    }

    /**
     * Draws the lord mark on every other call by toggling blinkOn, which makes the mark blink.
     */
    public final void drawPulse(Graphics graphics, int seat, boolean flag) {
        if (this.blinkOn) {
            this.drawLordMark(graphics, seat);
            this.blinkOn = false;
            return;
        }
        this.blinkOn = true;
    }

    /**
     * Draws count cards as a pile. The top image is drawn at (x - width / 2, y). Below it, count -
     * 1 strips of the image's bottom two rows are stacked, framed by two side lines in colour
     * 12168064. drawFrame first draws panel 0 four pixels down and right, 2 pixels lower for each
     * extra card. A count of 0 or less draws nothing.
     */
    private void drawCardStack(Graphics graphics, int seat, int count, int x, int y, boolean drawFrame, int patternType) {
        if (count <= 0) {
            return;
        }
        int frameIndex = patternType + 0;
        int cardWidth = CardSprites.cardSize(0)[0];
        int cardHeight = CardSprites.cardSize(0)[1];
        if (drawFrame) {
            CardSprites.drawPanel(graphics, 0, x - cardWidth / 2 + 4, y + 4 + (count - 1 << 1));
        }
        this.dialog.stackSprites.select(frameIndex);
        if (count > 1) {
            graphics.setColor(12168064);
            graphics.drawLine(x - cardWidth / 2, y + cardHeight - 1, x - cardWidth / 2, y + cardHeight + (count << 1) - 4);
            graphics.drawLine(x + cardWidth / 2 - 1, y + cardHeight - 1, x + cardWidth / 2 - 1,
                    y + cardHeight + (count << 1) - 4);
            for (int i = 0; i < count - 1; i++) {
                CardSprites.drawRegion(graphics, this.dialog.stackSprites.image, x - cardWidth / 2, y + cardHeight + (i << 1),
                        0, cardHeight - 2, cardWidth, 2);
            }
        }
        graphics.drawImage(this.dialog.stackSprites.image, x - cardWidth / 2, y, 20);
    }

    /**
     * Actions from the in-game menu. 0 resumes play, 1 and 2 switch scenes, and 3 opens the quit
     * confirmation with exitAction 2.
     */
    public final void menuAction(int action) {
        switch (action) {
            case 0:
                this.setState(7, true, false);
                return;
            case 1:
                CardSprites.setScene(6);
                return;
            case 2:
                CardSprites.setScene(5);
                return;
            case 3:
                this.exitAction = 2;
                this.setState(25, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Runs one frame of bidding. Only bids above the computer seats' highest (maxBid) are offered,
     * so seat 0 has 4 - maxBid slots: slot 0 bids 0 and slot k bids maxBid + k. With maxBid 1, the
     * bids offered are 0, 2 and 3. Computer seats bid through aiBid when turnPhase is 0. Other
     * phases count delay frames, and phase 1 passes the turn on.
     */
    private void handleBidKey(int key) {
        int maxBid = 0;
        for (int player = 1; player < 3; player++) {
            if (this.game.bids[player] > maxBid) {
                maxBid = this.game.bids[player];
            }
        }
        int remainingBid = 4 - maxBid;
        if (this.turnPhase == 0) {
            if (this.turnSeat != 0) {
                this.game.aiBid(this.turnSeat);
                GameCanvas.playSound(CardSprites.soundReject, false);
                this.resolveBids();
                return;
            }
            // Bidding keys are read only when no dialog is open. Otherwise a confirm key closes
            // the dialog.
            if (!this.dialog.dialogBusy) {
                switch (key) {
                    case -7:
                    case 42:
                        return;
                    case -6:
                    case -5:
                    case 53:
                        GameCanvas.playSound(CardSprites.soundConfirm, false);
                        if (this.bidChoice == 0) {
                            this.game.bids[0] = 0;
                        } else {
                            int playerMaxBid = 0;
                            for (int player = 1; player < 3; player++) {
                                if (this.game.bids[player] > playerMaxBid) {
                                    playerMaxBid = this.game.bids[player];
                                }
                            }
                            this.game.bids[0] = this.bidChoice + playerMaxBid;
                        }
                        this.resolveBids();
                        return;
                    case -4:
                    case 54:
                        // The highlight moves only outside the tutorial (sceneMode 0), wrapping
                        // within 0..remainingBid-1.
                        if (CardSprites.sceneMode == 0) {
                            GameCanvas.playSound(CardSprites.soundCancel, false);
                            this.bidChoice++;
                            if (this.bidChoice >= remainingBid) {
                                this.bidChoice = 0;
                                return;
                            }
                        }
                        break;
                    case -3:
                    case 52:
                        if (CardSprites.sceneMode == 0) {
                            GameCanvas.playSound(CardSprites.soundCancel, false);
                            this.bidChoice--;
                            if (this.bidChoice < 0) {
                                this.bidChoice = remainingBid - 1;
                                return;
                            }
                        }
                        break;
                    // Values 1000-1003 choose a slot directly and submit it. 1000 bids 0 and the
                    // others bid maxBid plus the slot number.
                    case 1000:
                        GameCanvas.playSound(CardSprites.soundConfirm, false);
                        this.bidChoice = 0;
                        this.game.bids[0] = 0;
                        this.resolveBids();
                        return;
                    case 1001: {
                        GameCanvas.playSound(CardSprites.soundCancel, false);
                        this.bidChoice = 1;
                        int playerMaxBid = 0;
                        for (int player = 1; player < 3; player++) {
                            if (this.game.bids[player] > playerMaxBid) {
                                playerMaxBid = this.game.bids[player];
                            }
                        }
                        this.game.bids[0] = this.bidChoice + playerMaxBid;
                        this.resolveBids();
                        return;
                    }
                    case 1002: {
                        this.bidChoice = 2;
                        int playerMaxBid = 0;
                        for (int player = 1; player < 3; player++) {
                            if (this.game.bids[player] > playerMaxBid) {
                                playerMaxBid = this.game.bids[player];
                            }
                        }
                        this.game.bids[0] = this.bidChoice + playerMaxBid;
                        this.resolveBids();
                        return;
                    }
                    case 1003: {
                        this.bidChoice = 3;
                        int playerMaxBid = 0;
                        for (int player = 1; player < 3; player++) {
                            if (this.game.bids[player] > playerMaxBid) {
                                playerMaxBid = this.game.bids[player];
                            }
                        }
                        this.game.bids[0] = this.bidChoice + playerMaxBid;
                        this.resolveBids();
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            if (key == -6 || key == -5 || key == 53) {
                this.dialog.closeDialog();
                return;
            }
        } else {
            // Phase 1 passes the turn on. If the next seat is 0, the phase becomes 0 and keys are
            // read on the next frame. For a computer seat the phase runs from 2 to 10 and then
            // wraps to 0, and the seat bids.
            if (this.turnPhase == 1) {
                this.advanceTurn(1);
                if (this.turnPhase == 0) {
                    return;
                }
            }
            this.turnPhase++;
            if (this.turnPhase >= 10) {
                this.turnPhase = 0;
            }
        }
    }

    /**
     * Runs one frame of play for the seat in turn. In phase 0 a computer seat chooses through
     * aiStep, while seat 0 reads keys. Phase 1 resolves the play: type, sound, effect and the
     * end-of-round check through finishPlay. Later phases count up to 9, or 14 when slowTurn is
     * set, and then wrap to 0.
     */
    private void handlePlayKey(int key) {
        if (this.turnPhase == 0) {
            if (this.turnSeat != 0) {
                this.pendingFlip = false;
                if (this.skipTurns[this.turnSeat] > 0) {
                    this.skipTurns[this.turnSeat]--;
                    this.game.aiStep((byte) this.turnSeat, 1, true);
                } else {
                    this.game.aiStep((byte) this.turnSeat, 1, false);
                    if (this.turnSeat == 1) {
                        this.secondBubble.onPass();
                    }
                    if (this.turnSeat == 2) {
                        this.firstBubble.onPass();
                    }
                }
                this.turnPhase = 1;
                this.passAnimFrames[this.turnSeat] = 0;
                return;
            }
            // Seat 0's previous play is cleared on each of its frames, before the keys decide a
            // new one.
            this.game.clearPlay(0);
            this.game.actions[0] = -1;
            if (!this.dialog.dialogBusy && !this.dialog.dialogWait) {
                switch (key) {
                    case -7:
                        this.handleHintKey(false);
                        break;
                    case -6:
                        this.setState(8, true, false);
                        break;
                    case -5:
                    case 53:
                        // After decodeHand, hasPlayed(0) decides between playing the selected
                        // cards and passing.
                        this.game.decodeHand();
                        if (this.game.hasPlayed(0)) {
                            ItemPanel.usedThisTurn = false;
                            if (CardSprites.sceneMode != 0) {
                                CardSprites.sceneMode++;
                            }
                            // 判断所选牌能否压过上家
                            ThreeHandPokerGame gameLogic = this.game;
                            boolean canPlay;
                            // If neither other seat has cards on the table, any play that evaluate
                            // scores above 0 may lead. Otherwise the play must beat seat 2's
                            // cards, or seat 1's when seat 2 has none. Kind 14 beats anything.
                            // Kind 13 beats any lower kind, or a kind 13 with a lower value in
                            // bits 4-7. Other kinds need the same kind and the same bits 8-11,
                            // with higher bits 4-7. Only kind 14 beats kind 14.
                            if (gameLogic.playedMasks[2] <= 0L && gameLogic.playedMasks[1] <= 0L) {
                                int playType = gameLogic.evaluate(gameLogic.playedMasks[0]);
                                if (playType > 0) {
                                    int kind = playType & 0xf;
                                    if (kind == 14 || kind == 13) {
                                        if (kind == 14) {
                                            gameLogic.rocketCount++;
                                        } else {
                                            gameLogic.bombCount++;
                                        }
                                    }
                                    canPlay = true;
                                } else {
                                    canPlay = false;
                                }
                            } else {
                                long lastCards = gameLogic.playedMasks[2];
                                if (lastCards == 0L) {
                                    lastCards = gameLogic.playedMasks[1];
                                }
                                int lastType = gameLogic.evaluate(lastCards);
                                int myType = gameLogic.evaluate(gameLogic.playedMasks[0]);
                                if ((myType & 0xf) == 14) {
                                    gameLogic.rocketCount++;
                                    canPlay = true;
                                } else if ((lastType & 0xf) != 14) {
                                    if ((myType & 0xf) == 13) {
                                        if ((lastType & 0xf) < 13) {
                                            gameLogic.bombCount++;
                                            canPlay = true;
                                        } else if ((myType >> 4 & 0xf) > (lastType >> 4 & 0xf)) {
                                            gameLogic.bombCount++;
                                            canPlay = true;
                                        } else {
                                            canPlay = false;
                                        }
                                    } else if ((lastType & 0xf) == (myType & 0xf)
                                            && (myType >> 8 & 0xf) == (lastType >> 8 & 0xf)
                                            && (myType >> 4 & 0xf) > (lastType >> 4 & 0xf)) {
                                        canPlay = true;
                                    } else {
                                        canPlay = false;
                                    }
                                } else {
                                    canPlay = false;
                                }
                            }
                            // A valid play removes the selected cards: every negative (selected)
                            // slot becomes 0 before finishHandSlot and compactHand pack the hand.
                            if (canPlay) {
                                for (int i = 0; i < 20; i++) {
                                    if (this.game.hand[i] < 0) {
                                        this.game.hand[i] = 0;
                                    }
                                }
                                this.game.finishHandSlot(0);
                                this.turnPhase = 1;
                                this.game.compactHand(0);
                                this.game.playCounts[0]++;
                                break;
                            }
                            this.dialog.showToast("\u4e0d\u80fd\u51fa\u6b64\u724c\uff01", 10);
                            GameCanvas.playSound(null, false);
                            this.game.clearPlay(0);
                            this.clearSelection();
                            break;
                        }
                        // A pass is refused when neither other seat has cards on the table,
                        // because seat 0 must lead.
                        if (!this.game.hasPlayed(1) && !this.game.hasPlayed(2)) {
                            this.dialog.showToast("\u4e0d\u80fd\u8fc7\u724c\uff01", 10);
                            GameCanvas.playSound(null, false);
                            this.game.clearPlay(0);
                            this.game.actions[0] = -1;
                            return;
                        }
                        ItemPanel.usedThisTurn = false;
                        if (CardSprites.sceneMode != 0) {
                            CardSprites.sceneMode++;
                        }
                        this.passAnimFrames[0] = 0;
                        this.game.actions[0] = -1;
                        this.game.actions[0] = 0;
                        this.turnPhase = 1;
                        break;
                    case -4:
                    case 54:
                        GameCanvas.playSound(CardSprites.soundMove, false);
                        this.cursorIndex++;
                        if (this.cursorIndex >= this.game.cardCounts[0]) {
                            this.cursorIndex = 0;
                        }
                        break;
                    case -3:
                    case 52:
                        GameCanvas.playSound(CardSprites.soundMove, false);
                        this.cursorIndex--;
                        if (this.cursorIndex < 0) {
                            this.cursorIndex = this.game.cardCounts[0] - 1;
                        }
                        break;
                    case -2:
                    case 56:
                        // Key -2 or 56 clears bit 7 of the card under the cursor, and -1 or 50
                        // sets it. Bit 7 makes the byte negative, and that is how selected cards
                        // are recognised throughout this class.
                        if (this.game.hand[this.cursorIndex] < 0) {
                            this.game.hand[this.cursorIndex] = (byte) (this.game.hand[this.cursorIndex] & ~0x80);
                            GameCanvas.playSound(CardSprites.soundMove, false);
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.game.hand[this.cursorIndex] >= 0) {
                            this.game.hand[this.cursorIndex] = (byte) (this.game.hand[this.cursorIndex] | 0x80);
                            GameCanvas.playSound(CardSprites.soundMove, false);
                        }
                        break;
                    case 42:
                        // Reports through a toast or tip whether the lord's hand is visible, or
                        // that seat 0 is itself the lord.
                        this.peekLord = !this.peekLord;
                        if (this.peekLord) {
                            if (this.game.lord == 0) {
                                this.dialog.showToast("\u65e0\u9700\u67e5\u770b\u81ea\u5df1", 15);
                                break;
                            }
                            if (this.handShown) {
                                this.dialog.showTip("\u5730\u4e3b\u660e\u724c", -1, 1);
                                break;
                            }
                            this.dialog.showToast("\u5730\u4e3b\u672a\u4eae\u724c", 15);
                        }
                        break;
                    case 49:
                    case 51:
                        // 两行手牌之间切换光标
                        if (this.game.cardCounts[0] > 17) {
                            // Moves the cursor between rows when there are more than 17 cards.
                            // With 20 cards, lastRow is 1 and remainingCards is 3. From index 8,
                            // centerDist is 0, so the cursor goes to 17 + 1 = 18. From index 0,
                            // centerDist is 8 and 1 - 8 is negative, so it goes to 17. From index
                            // 16, the value 9 is at least 3, so it goes to 19. From the upper row,
                            // index 18 maps back to 8 - (17 + 1 - 18) = 8.
                            int curRow = this.cursorIndex / 17;
                            int lastRow = this.game.cardCounts[0] / 17 + (this.game.cardCounts[0] % 17 == 0 ? 0 : 1) - 1;
                            if (curRow == lastRow - 1) {
                                int remainingCards = this.game.cardCounts[0] - lastRow * 17;
                                int centerDist = 17 * (lastRow - 1) + 8 - this.cursorIndex;
                                if (remainingCards / 2 - centerDist < 0) {
                                    this.cursorIndex = this.game.cardCounts[0] - remainingCards;
                                } else if (remainingCards / 2 - centerDist >= remainingCards) {
                                    this.cursorIndex = this.game.cardCounts[0] - 1;
                                } else {
                                    this.cursorIndex = lastRow * 17 + remainingCards / 2 - centerDist;
                                    if (this.cursorIndex == 33) {
                                        this.cursorIndex--;
                                    }
                                }
                            } else if (curRow == lastRow) {
                                this.cursorIndex = 8 - (lastRow * 17 + (this.game.cardCounts[0] - lastRow * 17) / 2
                                        - this.cursorIndex);
                            } else {
                                this.cursorIndex += 17;
                            }
                            new StringBuffer().append("curIndex =").append(this.cursorIndex).toString();
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.dialog.dialogType == 1 && key == 42) {
                this.peekLord = !this.peekLord;
                this.dialog.closeDialog();
            }
            if (this.dialog.dialogType == 0 && (key == 53 || key == -5)) {
                this.dialog.closeDialog();
                return;
            }
        } else {
            // Resolves the play. slowTurn is rolled here, a computer seat completes its choice
            // through aiStep, and the play is evaluated.
            if (this.turnPhase == 1) {
                this.slowTurn = GameCanvas.randomRange(1, 100) <= 5;
                this.playTypes[this.turnSeat] = 0;
                if (this.turnSeat != 0) {
                    this.game.aiStep((byte) this.turnSeat, 2, false);
                }
                // A seat with cards on the table has its play counted (seat 0 was counted when it
                // played) and evaluated. Kinds 13 and above use the big sound.
                if (this.game.hasPlayed(this.turnSeat)) {
                    if (this.turnSeat != 0) {
                        this.game.playCounts[this.turnSeat]++;
                    }
                    this.playTypes[this.turnSeat] = this.game.evaluate(this.game.playedMasks[this.turnSeat]);
                    if ((this.playTypes[this.turnSeat] & 0xf) >= 13) {
                        GameCanvas.playSound(CardSprites.soundBig, false);
                    } else {
                        GameCanvas.playSound(CardSprites.soundTap, false);
                    }
                    // 按牌型选择出牌特效
                    this.effectType = -1;
                    // Effect by kind. Kind 1 with bits 4-7 above 13 gives effect 1. Kind 2 with
                    // bits 4-7 equal to 13 gives effect 2. Kinds 3-6, kind 7 with bits 8-11 at 3
                    // or more, and kind 8 with them above 2 give effect 8. Kinds 9-10 give 6 and
                    // kinds 11-12 give 50. Kind 13 gives 100 and adds 1 to the multiple. Kind 14
                    // gives 101 and adds 2.
                    switch (this.playTypes[this.turnSeat] & 0xf) {
                        case 1:
                            if ((this.playTypes[this.turnSeat] >> 4 & 0xf) > 13) {
                                this.effectType = 1;
                            }
                            break;
                        case 2:
                            if ((this.playTypes[this.turnSeat] >> 4 & 0xf) == 13) {
                                this.effectType = 2;
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                            this.effectType = 8;
                            break;
                        case 6:
                            this.effectType = 8;
                            break;
                        case 7:
                            if ((this.playTypes[this.turnSeat] >> 8 & 0xf) >= 3) {
                                this.effectType = 8;
                            }
                            break;
                        case 8:
                            if ((this.playTypes[this.turnSeat] >> 8 & 0xf) > 2) {
                                this.effectType = 8;
                            }
                            break;
                        case 9:
                        case 10:
                            this.effectType = 6;
                            break;
                        case 11:
                        case 12:
                            this.effectType = 50;
                            break;
                        case 13:
                            this.effectType = 100;
                            this.multiplierFlash = true;
                            this.game.multiple++;
                            break;
                        case 14:
                            this.effectType = 101;
                            this.game.multiple += 2;
                            this.multiplierFlash = true;
                            break;
                        default:
                            break;
                    }
                    if (this.effectType != -1) {
                        this.reactToTrump();
                    }
                    // When seat 0 has just emptied its hand or can no longer continue, the short
                    // pause effect 127 plays before finishPlay ends the round.
                    if (this.turnSeat == 0 && this.effectType == -1
                            && (this.game.cardCounts[this.turnSeat] <= 0 || !this.game.canContinue(this.turnSeat))) {
                        this.effectType = 127;
                    }
                    // With an effect, finishPlay waits until drawPlayEffect ends state 15. Without
                    // one, it runs now. A pass also goes straight to finishPlay.
                    if (this.effectType != -1) {
                        this.setState(15, true, false);
                    } else {
                        this.reactToTrump();
                        this.finishPlay();
                    }
                } else {
                    this.reactToTrump();
                    this.finishPlay();
                }
                if (this.turnPhase == 0) {
                    return;
                }
            }
            // Counts down to the next seat's action. A slow turn adds 5 frames.
            this.turnPhase++;
            int extraDelay = 0;
            if (this.slowTurn) {
                extraDelay = 5;
            }
            if (this.turnPhase >= extraDelay + 9) {
                this.slowTurn = false;
                this.turnPhase = 0;
            }
        }
    }

    /**
     * Works as a toggle. If any card is selected, the selection is cleared. Otherwise, with tips
     * on, every card whose bit is in hintMask is selected and the cursor moves to the first of
     * them. An empty hint shows a toast instead.
     */
    private void handleHintKey(boolean unused) {
        for (int i = 0; i < 20; i++) {
            if (this.game.hand[i] < 0) {
                this.clearSelection();
                return;
            }
        }
        if (CardSprites.tipsEnabled) {
            if (this.game.hintMask == 0L) {
                this.dialog.showToast("\u5efa\u8bae\u8fc7\u724c\uff01", 10);
                return;
            }
            ThreeHandPokerGame logic = this.game;
            long hint = logic.hintMask;
            // 选中提示中的牌
            for (int i = 0; i < 20; i++) {
                if (logic.hand[i] != 0) {
                    int bit;
                    // Card to bit index: suit code 4 maps to 52 and 5 maps to 53. Any other card
                    // maps to (rank - 1) * 4 + suit, where the rank is bits 3-6 and the suit is
                    // bits 0-1. For example, rank 5 in suit 2 gives 18.
                    if ((logic.hand[i] & 7) == 4) {
                        bit = 52;
                    } else if ((logic.hand[i] & 7) == 5) {
                        bit = 53;
                    } else {
                        bit = ((logic.hand[i] >> 3 & 0xf) - 1 << 2) + (logic.hand[i] & 3);
                    }
                    if ((hint >> bit & 1L) > 0L) {
                        logic.hand[i] = (byte) (logic.hand[i] | 0x80);
                    }
                }
            }
            this.findSelectedCard();
            return;
        }
        this.dialog.showToast("\u63d0\u793a\u672a\u5f00\u542f\uff01", 10);
    }

    /**
     * Clears bit 7 of every selected card in the whole hand array, leaving each card in its slot.
     */
    private void clearSelection() {
        for (int i = 0; i < this.game.hand.length; i++) {
            if (this.game.hand[i] < 0) {
                this.game.hand[i] = (byte) (this.game.hand[i] & ~0x80);
            }
        }
    }

    /**
     * Kind 13 or 14 plays clear every skip count and trigger bubble reactions.
     */
    private void reactToTrump() {
        switch (this.playTypes[this.turnSeat] & 0xf) {
            case 13:
            case 14:
                for (int seat = 0; seat < 3; seat++) {
                    this.skipTurns[seat] = 0;
                }
                // 炸弹时对手气泡做出反应
                for (int seat = 1; seat < 3; seat++) {
                    // For loop value seat, the tested seat is (turnSeat - seat) mod 3. If the
                    // player is the lord, both loop values qualify. If not, only the value whose
                    // tested seat is the lord qualifies. A value equal to turnSeat never
                    // qualifies. The value is then mapped to a bubble, and the mapping differs for
                    // seat 0 and for the computer seats.
                    if (((this.turnSeat + 3 - seat) % 3 != this.game.lord) != (this.turnSeat != this.game.lord)
                            && this.turnSeat != seat) {
                        if (this.turnSeat == 0) {
                            if (seat == 1) {
                                this.firstBubble.onBomb();
                            } else if (seat == 2) {
                                this.secondBubble.onBomb();
                            }
                        } else if (seat == 2) {
                            this.firstBubble.onBomb();
                        } else if (seat == 1) {
                            this.secondBubble.onBomb();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * If the seat still has cards and can continue, the turn passes on. A computer seat then
     * prepares through aiStep(seat, 0), and seat 0 gets a hint and a cursor placement. Otherwise
     * the round is scored and results (9) follow.
     */
    private void finishPlay() {
        if (this.game.cardCounts[this.turnSeat] > 0 && this.game.canContinue(this.turnSeat)) {
            this.advanceTurn(1);
            if (this.turnSeat != 0) {
                this.game.aiStep((byte) this.turnSeat, 0, false);
                return;
            }
            if (CardSprites.tipsEnabled) {
                this.game.computeHint();
            }
            this.findSelectedCard();
            return;
        }
        // 本局结束，计算春天与得分
        ThreeHandPokerGame logic = this.game;
        byte winner = (byte) this.turnSeat;
        // Scoring runs only when a lord exists. A lord bid of 0 is scored as 1.
        if (logic.lord != -1) {
            if (logic.bids[logic.lord] == 0) {
                logic.bids[logic.lord] = 1;
            }
            // Spring rules. If the lord wins while neither other seat has played, spring is 1. If
            // the lord loses after playing at most once, spring is -1. Either case adds 3 to the
            // multiple before scoring.
            if (winner == logic.lord) {
                if (logic.playCounts[(logic.lord + 1) % 3] == 0 && logic.playCounts[(logic.lord + 2) % 3] == 0) {
                    logic.spring = 1;
                    logic.multiple += 3;
                }
            } else if (logic.playCounts[logic.lord] <= 1) {
                logic.spring = -1;
                logic.multiple += 3;
            }
            // The stake is bid * multiple. The lord wins or loses twice the stake and each other
            // seat the opposite single stake. With bid 3 and multiple 4, a winning lord gets +24
            // and the others -12 each. A losing lord gets -24 and the others +12 each.
            if (winner == logic.lord) {
                for (byte seat = 0; seat < 3; seat++) {
                    if (seat == logic.lord) {
                        logic.totals[seat] += 2 * logic.bids[logic.lord] * logic.multiple;
                        logic.scoreDelta[seat] = 2 * logic.bids[logic.lord] * logic.multiple;
                    } else {
                        logic.totals[seat] -= logic.bids[logic.lord] * logic.multiple;
                        logic.scoreDelta[seat] = 0 - logic.bids[logic.lord] * logic.multiple;
                    }
                }
            } else {
                for (byte seat = 0; seat < 3; seat++) {
                    if (seat == logic.lord) {
                        logic.totals[seat] -= 2 * logic.bids[logic.lord] * logic.multiple;
                        logic.scoreDelta[seat] = 0 - 2 * logic.bids[logic.lord] * logic.multiple;
                    } else {
                        logic.totals[seat] += logic.bids[logic.lord] * logic.multiple;
                        logic.scoreDelta[seat] = logic.bids[logic.lord] * logic.multiple;
                    }
                }
            }
            // Labels and values of the result rows are bid, rocketCount and bombCount. The fourth
            // label stays empty unless spring is 1 or -1.
            logic.resultLabels[0] = "\u53eb\u5206";
            logic.resultLabels[1] = "\u706b\u7bad";
            logic.resultLabels[2] = "\u70b8\u5f39";
            logic.resultLabels[3] = "";
            switch (logic.spring) {
                case -1:
                    logic.resultLabels[3] = "\u53cd\u6625";
                    break;
                case 1:
                    logic.resultLabels[3] = "\u6625\u5929";
                    break;
                default:
                    break;
            }
            logic.resultValues[0] = logic.bids[logic.lord];
            logic.resultValues[1] = logic.rocketCount;
            logic.resultValues[2] = logic.bombCount;
        }
        // Results (9) follow even when no lord was set, in which case scoreDelta keeps whatever
        // values it already held.
        this.setState(9, true, false);
    }

    /**
     * Moves the cursor to the first hand slot whose card is in hintMask, using the same bit
     * mapping as handleHintKey. If nothing is hinted, the cursor goes to 0.
     */
    private void findSelectedCard() {
        ThreeHandPokerGame logic = this.game;
        long hint = logic.hintMask;
        int found = 0;
        for (int i = 0; i < 20; i++) {
            if (logic.hand[i] != 0) {
                int bit;
                if ((logic.hand[i] & 7) == 4) {
                    bit = 52;
                } else if ((logic.hand[i] & 7) == 5) {
                    bit = 53;
                } else {
                    bit = ((logic.hand[i] >> 3 & 0xf) - 1 << 2) + (logic.hand[i] & 3);
                }
                if ((hint >> bit & 1L) > 0L) {
                    found = i;
                    break;
                }
            }
        }
        this.cursorIndex = found;
    }

    /**
     * Ends bidding once all three seats have bid or the seat in turn has bid 3. The 3-bidder
     * becomes lord; otherwise the first seat with the highest bid does, since the strict > sends
     * ties to the lower seat. If that bid is 0, the slot menu (11) picks the lord. Otherwise
     * game.lord stays -1 for the blink and a 10-frame wait leads to state 6. If bidding continues,
     * turnPhase goes to 1.
     */
    private void resolveBids() {
        if (this.game.bids[0] > -1 && this.game.bids[1] > -1 && this.game.bids[2] > -1
                || this.game.bids[this.turnSeat] == 3) {
            if (this.game.bids[this.turnSeat] == 3) {
                this.game.lord = this.turnSeat;
            } else {
                int bestBid = -1;
                int bestSeat = -1;
                for (int seat = 0; seat < 3; seat++) {
                    if (this.game.bids[seat] > bestBid) {
                        bestBid = this.game.bids[seat];
                        bestSeat = seat;
                    }
                }
                this.game.lord = bestSeat;
            }
            // 无人叫分时由老虎机决定地主
            if (this.game.bids[this.game.lord] == 0) {
                this.game.lord = -1;
                this.setState(11, true, false);
                this.menuPanel.slidingUp = true;
                return;
            }
            this.lordSeat = this.game.lord;
            this.game.lord = -1;
            this.waitImmediate = true;
            this.waitFrames = 10;
            this.waitNextState = 6;
            this.setState(13, true, false);
            return;
        }
        this.turnPhase++;
    }

    /**
     * Height of the dealing pile. It shrinks as seat 0's count grows: 3 below 6 cards, 2 below 12,
     * otherwise 1.
     */
    private int pileHeight() {
        if (this.game.cardCounts[0] < 6) {
            return 3;
        }
        if (this.game.cardCounts[0] < 12) {
            return 2;
        }
        return 1;
    }

    /**
     * Draws the dealing pile, seat 0's hand so far and up to six flying cards. While cards remain
     * to be dealt, it also advances frameCounter, which drives updateDeal.
     */
    private void drawDeal(Graphics graphics) {
        int x = layoutX() >> 1;
        int y = CardSprites.isLandscape() ? 105 : 5;
        // (3 - height) * 2 moves a smaller pile lower, so its top drops as the pile shrinks.
        this.drawCardStack(graphics, 0, this.pileHeight(), x, y + (3 - this.pileHeight() << 1), false, 0);
        int cardWidth = CardSprites.cardSize(0)[0];
        CardSprites.cardSize(0);
        int spacing = this.cardSpacing;
        // Evaluates to 1 only on seat 0's turn when frameCounter is a multiple of 5, which hides
        // the newest card for that frame while its flying copy lands.
        int dealing = this.turnSeat == 0 ? this.frameCounter % 3 >= 0 && this.frameCounter % 5 <= 0 ? 1 : 0 : 0;
        if (this.game.cardCounts[0] <= 17) {
            // Centres a row of min(handSize, 17) cards, whose width is (n - 1) * spacing + card
            // width. With 13 cards and spacing 12, the row is 144 pixels plus one card wide.
            int startX = (layoutX() - ((Math.min(this.game.handSize, 17) - 1) * spacing + cardWidth)) / 2;
            int startY = CardSprites.isLandscape() ? Layout.lowerY : Layout.upperY;
            this.drawHandRange(graphics, 0, this.game.cardCounts[0] - dealing, startX, startY);
        } else {
            int startX = (layoutX() - ((this.game.handSize - 17 - 1) * spacing + cardWidth)) / 2;
            this.drawHandRange(graphics, 17, this.game.cardCounts[0] - dealing, startX, -32);
            this.drawHandRange(graphics, 0, 17, (layoutX() - (spacing * 16 + cardWidth)) / 2,
                    CardSprites.isLandscape() ? Layout.lowerY : Layout.upperY);
        }
        if (this.dealDone) {
            return;
        }
        // 发牌时飞行中的牌
        for (int index = 0; index < 6; index++) {
            // Six cards fly at once, each three frames behind the one before. Java's % keeps a
            // negative difference negative, so a card whose start frame has not come yet (step
            // below 0) is skipped. Steps 0-3 move a card back from the pile toward the next free
            // slot. Steps 4-5 draw the newest card's face at that slot with a small bounce.
            this.flyFrames[index] = this.frameCounter - index * 3;
            this.flyFrames[index] %= 6;
            int step = this.flyFrames[index];
            if (this.game.cardCounts[2] < this.game.handSize && (step >= 0 && step <= 6) && this.turnSeat == 0) {
                int cardW = CardSprites.cardSize(0)[0];
                CardSprites.cardSize(0);
                int startX = layoutX() / 2;
                int startY = (CardSprites.isLandscape() ? 105 : 5) + (3 - this.pileHeight() << 1) + 2;
                int targetX;
                int targetY;
                if (this.game.cardCounts[0] <= 17) {
                    targetX = (layoutX() - ((Math.min(this.game.handSize, 17) - 1) * 12 + cardW)) / 2
                            + this.game.cardCounts[0] * 12;
                    targetY = CardSprites.isLandscape() ? Layout.lowerY : Layout.upperY;
                } else {
                    targetX = (layoutX() - ((this.game.handSize - 17 - 1) * 12 + cardW)) / 2
                            + (this.game.cardCounts[0] - 17) * 12;
                    targetY = (CardSprites.isLandscape() ? Layout.lowerY : Layout.upperY) - 32;
                }
                int currX = interpolate(startX, startY, targetX, targetY, 4, step)[0];
                int currY = interpolate(startX, startY, targetX, targetY, 4, step)[1];
                if (step <= 3) {
                    this.drawCardStack(graphics, 0, 1, currX + CardSprites.cardOffset(0, step - 2), currY, step == 1,
                            step <= 1 ? 0 : step - 1);
                } else {
                    if (step == 4) {
                        CardSprites.drawPanel(graphics, 0, targetX - cardW / 2 + 4 + 4, targetY + 4 + 4);
                    }
                    // Suit codes below 4 have their rank lowered by 1 for drawCard. Codes 4 and 5
                    // are drawn as suit 1 and suit 0 at rank 13, as elsewhere in this class.
                    byte card = this.game.hand[this.game.cardCounts[0] - 1];
                    int suit = card & 7;
                    int rank = card >> 3 & 0xf;
                    if (suit < 4) {
                        rank--;
                    } else if (suit == 4) {
                        suit = 1;
                        rank = 13;
                    } else if (suit == 5) {
                        suit = 0;
                        rank = 13;
                    }
                    CardSprites.drawCard(graphics, 0, suit, rank, targetX - cardW / 2 + (step == 4 ? 4 : step == 5 ? -2 : 0),
                            targetY + (step == 4 ? 4 : step == 5 ? -3 : 0));
                }
            }
        }
        this.subTimer++;
        // The animation clock stops once seat 2 holds a full hand.
        if (this.game.cardCounts[2] < this.game.handSize) {
            this.frameCounter++;
        }
        this.subTimer = 0;
    }

    /**
     * Advances dealing before drawDeal draws it. While cards remain, a skip key or every third
     * frame adds cards. After the deal, it runs the squeeze and spread of the hand and then queues
     * the bottom-card backs (4).
     */
    private void updateDeal() {
        if (this.dealDone) {
            if (this.game.cardCounts[0] < this.game.handSize) {
                return;
            }
            // 发完牌后收拢再展开手牌
            if (this.spreadDone) {
                // After the deal, the spacing closes from 12 to 0 by one pixel a frame. encodeHand
                // runs on the closed hand, and then the spacing opens back to 12.
                this.cardSpacing++;
                int spacing = this.cardSpacing;
                CardSprites.isLandscape();
                if (spacing >= 12) {
                    CardSprites.isLandscape();
                    this.cardSpacing = 12;
                    this.setState(4, true, false);
                    this.spreadDone = false;
                }
            }
            if (!this.spreadDone) {
                this.cardSpacing--;
                if (this.cardSpacing <= 0) {
                    this.cardSpacing = 0;
                    this.game.encodeHand();
                    this.spreadDone = true;
                }
            }
        }
        if (!this.dealDone) {
            // A skip key fills every hand at once. This switch reads the raw prevKey, not mapKey.
            switch (GameCanvas.prevKey) {
                case -7:
                case -6:
                case -5:
                case 53:
                    for (int seat = 0; seat < 3; seat++) {
                        this.game.cardCounts[seat] = this.game.handSize;
                    }
                    this.game.completeDeal();
                    this.dealDone = true;
                    break;
                default:
                    break;
            }
        }
        if (this.dealDone) {
            return;
        }
        // Every third frame, one card moves from deck into seat 0's hand at index cardCounts[0],
        // and every count grows by 1, capped at handSize. With 13 cards, seat 2 is full after the
        // deal at frameCounter 36, the thirteenth such frame.
        if (this.turnSeat == 0 && this.frameCounter % 3 == 0) {
            ThreeHandPokerGame logic = this.game;
            if (this.turnSeat == 0 && logic.cardCounts[0] < CardSprites.totalCards) {
                logic.hand[logic.cardCounts[0]] = logic.deck[logic.cardCounts[0]];
            }
            for (int seat = 0; seat < 3; seat++) {
                this.game.cardCounts[seat]++;
                if (this.game.cardCounts[seat] >= this.game.handSize) {
                    this.game.cardCounts[seat] = this.game.handSize;
                }
            }
            if (this.game.cardCounts[2] >= this.game.handSize) {
                this.dealDone = true;
            }
        }
    }

    /**
     * Returns the point currentStep quarters of the way from start to target. Below step 1 it
     * returns start, and above step 4 it returns target. The per-step delta is truncated, so start
     * 120 and target 45 give delta -18, and step 4 ends at 48, not 45.
     */
    private static int[] interpolate(int startX, int startY, int targetX, int targetY, int steps, int currentStep) {
        int[] result = new int[2];
        if (currentStep < 1) {
            result[0] = startX;
            result[1] = startY;
            return result;
        }
        if (currentStep > 4) {
            result[0] = targetX;
            result[1] = targetY;
            return result;
        }
        int deltaX = (targetX - startX) / 4;
        int deltaY = (targetY - startY) / 4;
        result[0] = startX + currentStep * deltaX;
        result[1] = startY + currentStep * deltaY;
        return result;
    }

    /**
     * Draws the bobbing bid banners of the computer seats that have bid, then, on seat 0's turn,
     * its option bar. With slot width W/2 (W is the width of sprite 8), the bar starts at 120 - W
     * for maxBid 0 (four slots), at 120 - 3W/4 for maxBid 1 (three slots) and at 120 - W/2 for
     * maxBid 2 (two slots). Each bar is therefore centred on x = 120.
     */
    private void drawBids(Graphics graphics) {
        for (int seat = 1; seat < 3; seat++) {
            int bid = this.game.bids[seat];
            if (bid >= 0) {
                if (this.bidBannerUp) {
                    this.bidBannerStep = 2;
                } else {
                    this.bidBannerStep = -2;
                }
                if (this.bidBannerY <= 45) {
                    this.bidBannerUp = true;
                }
                if (this.bidBannerY >= 55) {
                    this.bidBannerUp = false;
                }
                this.bidBannerY += this.bidBannerStep;
                switch (seat) {
                    case 1:
                        this.panelImage = this.dialog.bidSprites.select(6);
                        this.overlayImage = this.dialog.bidSprites.select(10);
                        this.bannerX = 240 - this.panelImage.getWidth();
                        graphics.drawImage(this.panelImage, this.bannerX, this.bidBannerY, 20);
                        graphics.drawImage(this.overlayImage,
                                this.bannerX + (this.panelImage.getWidth() - this.overlayImage.getWidth()) / 2,
                                this.bidBannerY + 18, 20);
                        this.drawBannerText(graphics, this.bannerX + 10, this.bidBannerY + 3, this.game.bids[1]);
                        break;
                    case 2:
                        this.bannerX = 0;
                        this.panelImage = this.dialog.bidSprites.select(6);
                        graphics.drawImage(this.panelImage, this.bannerX, this.bidBannerY, 20);
                        this.overlayImage = this.dialog.bidSprites.select(10);
                        graphics.drawImage(this.overlayImage,
                                this.bannerX + (this.panelImage.getWidth() - this.overlayImage.getWidth()) / 2,
                                this.bidBannerY + 18, 20);
                        this.drawBannerText(graphics, this.bannerX + 10, this.bidBannerY + 3, this.game.bids[2]);
                        break;
                    default:
                        break;
                }
            }
        }
        // The option bar is drawn only on seat 0's turn.
        if (this.turnSeat != 0) {
            return;
        }
        // 玩家叫分选项
        int maxBid = 0;
        for (int player = 1; player < 3; player++) {
            if (this.game.bids[player] > maxBid) {
                maxBid = this.game.bids[player];
            }
        }
        this.panelImage = this.dialog.bidSprites.select(8);
        int bonusOffset;
        if (maxBid == 0) {
            bonusOffset = 0;
        } else {
            bonusOffset = this.panelImage.getWidth() / 2;
        }
        // Slot i uses the left half of sprite 8 when highlighted and the right half otherwise.
        for (int index = 0; index < 4 - maxBid; index++) {
            if (index == this.bidChoice) {
                GameCanvas.drawClipped(this.panelImage, 120 - this.panelImage.getWidth()
                                + index * this.panelImage.getWidth() / 2 + bonusOffset
                                + (maxBid == 1 ? -this.panelImage.getWidth() / 4 : 0), this.bidBarY,
                        0, 0, this.panelImage.getWidth() / 2, this.panelImage.getHeight());
            } else {
                GameCanvas.drawClipped(this.panelImage, 120 - this.panelImage.getWidth()
                                + index * this.panelImage.getWidth() / 2 + bonusOffset
                                + (maxBid == 1 ? -this.panelImage.getWidth() / 4 : 0), this.bidBarY,
                        this.panelImage.getWidth() / 2, 0, this.panelImage.getWidth() / 2, this.panelImage.getHeight());
            }
        }
        // Label sprites fill slots 1 onward. The label in slot k + 1 is sprite 1 + 2 * (k +
        // maxBid), so with maxBid 0 the sprites are 1, 3 and 5.
        for (int count = 0; count < 3 - maxBid; count++) {
            this.overlayImage = this.dialog.bidSprites.select(1 + (count + maxBid << 1));
            graphics.drawImage(this.overlayImage,
                    120 - this.panelImage.getWidth() / 2 + (this.panelImage.getWidth() / 2 - this.overlayImage.getWidth()) / 2
                            + count * this.panelImage.getWidth() / 2 + bonusOffset
                            + (maxBid == 1 ? -this.panelImage.getWidth() / 4 : 0),
                    this.bidBarY + (this.panelImage.getHeight() - this.overlayImage.getHeight()) / 2, 20);
        }
        // Sprite 7 labels slot 0, the zero bid.
        this.overlayImage = this.dialog.bidSprites.select(7);
        graphics.drawImage(this.overlayImage,
                120 - this.panelImage.getWidth() + (this.panelImage.getWidth() / 2 - this.overlayImage.getWidth()) / 2
                        + bonusOffset + (maxBid == 1 ? -this.panelImage.getWidth() / 4 : 0),
                this.bidBarY + (this.panelImage.getHeight() - this.overlayImage.getHeight()) / 2, 20);
    }

    /**
     * Bids 0-3 select bid sprites 9, 0, 2 and 4. The image is then drawn with anchor 20 (TOP |
     * LEFT).
     */
    private void drawBannerText(Graphics graphics, int x, int y, int bid) {
        switch (bid) {
            case 0:
                this.dialog.bidSprites.select(9);
                break;
            case 1:
                this.dialog.bidSprites.select(0);
                break;
            case 2:
                this.dialog.bidSprites.select(2);
                break;
            case 3:
                this.dialog.bidSprites.select(4);
                break;
            default:
                break;
        }
        graphics.drawImage(this.dialog.bidSprites.image, x, y, 20);
    }

    /**
     * Face down, the bottom cards are drawn as count backs. Face up, deckMask is walked in
     * bit order with rank bit / 4 and suit bit & 3.
     */
    private void drawBottomCards(Graphics graphics, int unusedX, int unusedY, boolean showBottom, int frame) {
        if (!showBottom) {
            this.dialog.stackSprites.select(frame + 6);
            // Backs are 13 pixels apart starting at x = 3, shifted by the shake. frame 0-2 selects
            // back sprites 6-8 for the turning animation.
            for (int index = 0; index < this.game.bottomCount; index++) {
                graphics.drawImage(this.dialog.stackSprites.image, 3 + index * 13 + this.shakeX, 6 + this.shakeY, 20);
            }
            return;
        }
        // 底牌翻开后按位绘制
        int cardX = 3 + this.shakeX;
        int cardY = 6 + this.shakeY;
        // Each set bit of deckMask is drawn 13 pixels to the right of the previous one, so the
        // cards appear in bit order.
        for (int bit = 0; bit < 54; bit++) {
            if ((this.game.deckMask >> bit & 1L) > 0L) {
                if (bit == 52) {
                    CardSprites.drawCard(graphics, 2, 1, 13, cardX, cardY);
                    cardX += 13;
                } else if (bit == 53) {
                    CardSprites.drawCard(graphics, 2, 0, 13, cardX, cardY);
                    cardX += 13;
                } else {
                    CardSprites.drawCard(graphics, 2, bit & 3, bit / 4, cardX, cardY);
                    cardX += 13;
                }
            }
        }
        // Badge sprite bottomType - 1 marks a special bottom type.
        if (this.bottomType != 0) {
            graphics.drawImage(this.dialog.panelSprites.select(0 + this.bottomType - 1), 20, 15, 20);
        }
    }

    /**
     * Draws the blinking cursor over slot index of a count-card spread, 12 pixels per card with 17
     * per row. The X start is always centred on min(count, 17) cards. Rows below the first add 12,
     * 31 and then 50 pixels to y. An out-of-range index is wrapped for the next call, but this
     * call draws at the given index.
     */
    public final void drawCardCursor(int count, int unused, int index) {
        int cursorY = 165;
        if (index >= count) {
            this.cursorIndex = 0;
        }
        if (index < 0) {
            this.cursorIndex = count - 1;
        }
        int cursorX = (240 - 12 * (count > 17 ? 17 : count) >> 1) - 3 + index * 12 + 4;
        // Index 16 and below sits 2 pixels higher. For index 17 and above the column is index %
        // 17, and each further block of 17 adds 19 pixels more.
        if (index <= 16) {
            cursorY -= 2;
        }
        if (index > 16) {
            cursorX = (240 - 12 * (count > 17 ? 17 : count) >> 1) - 3 + index % 17 * 12 + 4;
            cursorY += 12;
            if (index > 33) {
                cursorY += 19;
            }
            if (index > 50) {
                cursorY += 19;
            }
        }
        this.frameCounter++;
        this.frameCounter %= 2;
        this.dialog.uiSprites.select(22);
        CardSprites.drawSprite(this.dialog.uiSprites.image, cursorX - 4 + this.shakeX, cursorY + this.shakeY,
                this.frameCounter * 11, 0, 11, 14);
        this.cursorShown = true;
    }

    /**
     * Draws seat 0's hand in one or two rows. Cards up to the 17th are on the lower row and the
     * rest are above it. The hand is shaded and lowered when it is not seat 0's turn (except while
     * dealing) or while an effect plays. The row marker appears when there are two rows on seat
     * 0's turn.
     */
    private void drawOwnHand(Graphics graphics) {
        int baseY = Layout.upperY;
        this.drawnCardIndex = 0;
        int rowWidth = 12 * ((this.game.cardCounts[0] > 17 ? 17 : this.game.cardCounts[0]) - 1) + CardSprites.cardSize(0)[0];
        int startX = (240 - rowWidth) / 2;
        int cardTotal = 0;
        int rowEnd = 0;
        // rowEnd ends as the last slot scanned while exactly 17 cards have been counted. This
        // includes empty slots after the 17th card, so the upper row starts at the next card.
        for (int i = 0; i < 20; i++) {
            if (this.game.hand[i] != 0) {
                cardTotal++;
            }
            if (cardTotal == 17) {
                rowEnd = i;
            }
        }
        boolean shaded = false;
        int rowY;
        int rowGap;
        // A shaded hand sits 8 pixels lower, with its upper row only 15 pixels above instead of
        // 32.
        if (this.turnSeat != 0) {
            if (this.state != 3) {
                shaded = true;
                rowY = baseY + 8;
                rowGap = 15;
            } else {
                rowY = baseY;
                rowGap = 32;
            }
        } else if (this.state == 15) {
            shaded = true;
            rowY = baseY + 8;
            rowGap = 15;
        } else {
            rowY = baseY;
            rowGap = 32;
        }
        if (this.state == 41 && this.dialog.dialogBusy) {
            shaded = false;
        }
        // The upper row is centred on cardCounts[0] - 17 cards. When the shaded upper row would
        // overlap the lower one, its shade is cut to rowGap pixels.
        boolean twoRows = false;
        if (cardTotal > 17) {
            twoRows = true;
            int topWidth = 12 * (this.game.cardCounts[0] - 17 - 1) + CardSprites.cardSize(0)[0];
            this.drawHandRange(graphics, rowEnd + 1, 20, (240 - topWidth >> 1) + this.shakeX, rowY - rowGap + this.shakeY);
            this.drawHandRange(graphics, 0, rowEnd + 1, startX + this.shakeX, rowY + this.shakeY);
            if (shaded && this.game.cardCounts[0] > 0) {
                int shadeHeight = CardSprites.cardSize(0)[1];
                if (rowY - rowGap + shadeHeight > rowY) {
                    shadeHeight = rowGap;
                }
                this.dialog.drawShade(graphics, (240 - topWidth >> 1) + this.shakeX, rowY - rowGap + this.shakeY, topWidth,
                        shadeHeight);
                this.dialog.drawShade(graphics, startX + this.shakeX, rowY + this.shakeY, rowWidth, CardSprites.cardSize(0)[1]);
            }
        } else {
            this.drawHandRange(graphics, 0, 20, startX + this.shakeX, rowY + this.shakeY);
            if (shaded && this.game.cardCounts[0] > 0) {
                this.dialog.drawShade(graphics, startX + this.shakeX, rowY + this.shakeY, rowWidth, CardSprites.cardSize(0)[1]);
            }
        }
        // The row marker is drawn from column bgIndex of sprite 14, 20 or 25 pixels above the
        // lower row.
        if (twoRows && this.turnSeat == 0) {
            this.dialog.uiSprites.select(14);
            CardSprites.drawRegion(graphics, this.dialog.uiSprites.image, 1 + this.shakeX,
                    rowY - (CardSprites.isLandscape() ? 20 : 25) + this.shakeY, bgIndex * 9, 0, 9, 21);
        }
    }

    /**
     * Draws hand slots from..to-1 left to right, skipping empty slots. Selected cards (negative
     * bytes) are drawn in card size 3 and raised, and the card under the cursor is lifted
     * slightly. Each card adds 12 to x, or cardSpacing while dealing or during the duel animation.
     */
    private void drawHandRange(Graphics graphics, int from, int to, int x, int y) {
        int selectedY = y - 20;
        this.drawnCardIndex = from;
        int jokerSelectedY = y - ((CardSprites.cardSize(3)[1] - CardSprites.cardSize(0)[1]) / 2 + 8);
        for (int index = from; index < to; index++) {
            int cardY = y;
            byte card = this.game.hand[index];
            if (card != 0) {
                // 光标所在的牌上移
                if (this.drawnCardIndex == this.cursorIndex && this.cursorShown && this.turnSeat == 0 && this.state != 15
                        && !this.dialog.dialogBusy && !this.dialog.dialogWait) {
                    // Lifts the card by half the height difference between card sizes 3 and 0,
                    // less 3 pixels.
                    cardY -= (CardSprites.cardSize(3)[1] - CardSprites.cardSize(0)[1]) / 2 - 3;
                }
                // Suit codes 0-3 are ordinary suits, drawn with rank - 1. Codes 4 and 5 are drawn
                // at rank 13 in suits 1 and 0.
                if ((card & 7) < 4) {
                    if (card < 0) {
                        CardSprites.drawCard(graphics, 3, card & 7, (card >> 3 & 0xf) - 1, x, selectedY);
                    } else {
                        CardSprites.drawCard(graphics, 0, card & 7, (card >> 3 & 0xf) - 1, x, cardY);
                    }
                    if (this.state != 3 && !CardDuelScreen.isAnimating) {
                        x += 12;
                    } else {
                        x += this.cardSpacing;
                    }
                } else {
                    switch (card & 7) {
                        case 4:
                            if (card < 0) {
                                CardSprites.drawCard(graphics, 3, 1, 13, x, jokerSelectedY - 5);
                            } else {
                                CardSprites.drawCard(graphics, 0, 1, 13, x, cardY);
                            }
                            if (this.state != 3 && !CardDuelScreen.isAnimating) {
                                x += 12;
                                break;
                            }
                            x += this.cardSpacing;
                            break;
                        case 5:
                            if (card < 0) {
                                CardSprites.drawCard(graphics, 3, 0, 13, x, jokerSelectedY - 5);
                            } else {
                                CardSprites.drawCard(graphics, 0, 0, 13, x, cardY);
                            }
                            if (this.state != 3 && !CardDuelScreen.isAnimating) {
                                x += 12;
                                break;
                            }
                            x += this.cardSpacing;
                            break;
                        default:
                            break;
                    }
                }
                this.drawnCardIndex++;
            }
        }
    }

    /**
     * True for character numbers 0, 1, 3 and 4, which use soundPassVoice. Every other character
     * uses soundPassVoiceAlt.
     */
    private static boolean usesFirstPassVoice(int character) {
        switch (character) {
            case 0:
            case 1:
            case 3:
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows a seat's last action. -1 shows nothing, 0 shows the pass mark and animation, and a
     * positive value shows the played cards at the seat's spot. Seat 0 uses card size 10 with
     * spacing 12. The side seats use size 6 with spacing 17 in landscape and 15 in portrait.
     */
    private void drawSeatHand(int seat, Graphics graphics) {
        int action = this.game.actions[seat];
        if (action < 0) {
            return;
        }
        int offsetX = 0 + this.shakeX;
        int offsetY = 0 + this.shakeY - 8;
        // 不出
        if (action == 0) {
            int[] marks = new int[4];
            for (int i = 0; i < 4; i++) {
                marks[i] = SeatLayout.passMarks[i];
            }
            this.dialog.uiSprites.select(20);
            // Layout entries pack x in the low 16 bits and y in the high bits.
            graphics.drawImage(this.dialog.uiSprites.image, (marks[seat] & 0xffff) + offsetX, (marks[seat] >> 16) + offsetY, 3);
            // Animation frames 0-3 play once. At frame 4 the method returns before counting, so
            // the value holds there.
            if (this.passAnimFrames[seat] > 3) {
                return;
            }
            // The voice is chosen on frame 1. A side seat looks up the other side seat's character
            // number, so seat 1 reads characterOf(2) and seat 2 reads characterOf(1).
            if (this.passAnimFrames[seat] == 1) {
                if (seat == 0) {
                    if (usesFirstPassVoice(this.characters.characterOf(seat))) {
                        GameCanvas.playSound(CardSprites.soundPassVoice, false);
                    } else {
                        GameCanvas.playSound(CardSprites.soundPassVoiceAlt, false);
                    }
                } else if (usesFirstPassVoice(this.characters.characterOf(seat == 1 ? 2 : 1))) {
                    GameCanvas.playSound(CardSprites.soundPassVoice, false);
                } else {
                    GameCanvas.playSound(CardSprites.soundPassVoiceAlt, false);
                }
            }
            this.dialog.uiSprites.select(5 + this.passAnimFrames[seat]);
            graphics.drawImage(this.dialog.uiSprites.image, (marks[seat] & 0xffff) + offsetX, (marks[seat] >> 16) + offsetY, 3);
            this.passAnimFrames[seat]++;
            this.passAnimFrames[seat] %= 5;
        }
        if (action > 0) {
            int size = seat == 0 ? 10 : 6;
            int[] spots = new int[4];
            for (int i = 0; i < 4; i++) {
                spots[i] = SeatLayout.playSpots[i];
            }
            int playX = (spots[seat] & 0xffff) + offsetX;
            int playY = (spots[seat] >> 16) + (offsetY + 40);
            if (this.game.hasPlayed(seat)) {
                boolean sideSeat = false;
                boolean rightSeat = false;
                if (seat == 1 || seat == 2) {
                    sideSeat = true;
                }
                if (seat == 1) {
                    rightSeat = true;
                }
                this.game.drawPlayed(graphics, 0, playX, playY, seat, size,
                        sideSeat ? CardSprites.isLandscape() ? 17 : 15 : 12, true, sideSeat, rightSeat);
            }
        }
    }

    /**
     * Draws a seat's played cards centred at the fixed point (120, 150), in card size 1 with
     * spacing 12.
     */
    public final void drawPlayedCards(Graphics graphics, int x, int y, int seat) {
        this.game.drawPlayed(graphics, 1, 120, 150, seat, 17, 12, false, false, false);
    }

    /**
     * Lays out every card in mask, in bit order, 12 pixels apart and up to 17 per row. Each new
     * row starts half a card lower. A full row is cardWidth + 192 wide. With fewer than 17 cards,
     * the single row is centred on x = 120.
     */
    public final void drawCardMask(Graphics graphics, int x, int y, long mask) {
        int cardTotal = 0;
        for (int bit = 0; bit < 54; bit++) {
            if ((mask >> bit & 1L) > 0L) {
                cardTotal++;
            }
        }
        int lastRowCount = cardTotal % 17;
        int rowCount = cardTotal / 17 + (lastRowCount == 0 ? 0 : 1);
        int cardWidth = CardSprites.cardSize(1)[0];
        int cardHeight = CardSprites.cardSize(1)[1];
        int cardY = 150;
        int cardX;
        if (cardTotal < 17) {
            cardX = 120 - (12 * (cardTotal - 1) + cardWidth) / 2;
        } else {
            cardX = 120 - (cardWidth + 192) / 2;
        }
        int column = 1;
        int row = 1;
        for (int bit = 0; bit < 54; bit++) {
            if ((mask >> bit & 1L) > 0L) {
                column++;
                if (bit == 52) {
                    CardSprites.drawCard(graphics, 1, 1, 13, cardX, cardY);
                    cardX += 12;
                    if (column > 17) {
                        row++;
                        column = 1;
                        cardY += cardHeight / 2;
                        if (row >= rowCount && lastRowCount != 0) {
                            cardX = 120 - ((lastRowCount - 1) * 12 + cardWidth) / 2;
                        } else {
                            cardX = 120 - (cardWidth + 192) / 2;
                        }
                    }
                } else if (bit == 53) {
                    CardSprites.drawCard(graphics, 1, 0, 13, cardX, cardY);
                    cardX += 12;
                    if (column > 17) {
                        row++;
                        column = 1;
                        cardY += cardHeight / 2;
                        if (row >= rowCount && lastRowCount != 0) {
                            cardX = 120 - ((lastRowCount - 1) * 12 + cardWidth) / 2;
                        } else {
                            cardX = 120 - (cardWidth + 192) / 2;
                        }
                    }
                } else {
                    CardSprites.drawCard(graphics, 1, bit & 3, bit / 4, cardX, cardY);
                    cardX += 12;
                    if (column > 17) {
                        row++;
                        column = 1;
                        cardY += cardHeight / 2;
                        cardX = 120 - (cardWidth + 192) / 2;
                    }
                }
            }
        }
    }

    /**
     * Reveals the three bottom-card backs. Nothing is drawn for frames 0-3, and back i appears
     * from frame i + 4. After frame 8, bidding (5) is queued.
     */
    private void drawBottomBacks(Graphics graphics) {
        if (this.frameCounter < 4) {
            this.frameCounter++;
            return;
        }
        // 逐张显示三张底牌背面
        if (this.frameCounter <= 8) {
            this.dialog.stackSprites.select(6);
            for (int index = 0; index < 3; index++) {
                if (this.frameCounter >= index + 4) {
                    graphics.drawImage(this.dialog.stackSprites.image, 3 + index * 13, 1, 20);
                }
            }
        }
        this.frameCounter++;
        if (this.frameCounter > 8) {
            this.setState(5, true, false);
        }
    }

    /**
     * Draws the card counts of the computer seats: seat 2 by a back on the left at x of about 23,
     * and seat 1 mirrored on the right. Seat 0 gets no count.
     */
    private void drawCardsLeft(Graphics graphics) {
        this.dialog.panelSprites.select(7).getHeight();
        for (int seat = 0; seat < 3; seat++) {
            graphics.setColor(0);
            int slot = -1;
            switch (seat) {
                case 0:
                    slot = 3;
                    break;
                case 1:
                    slot = 2;
                    break;
                case 2:
                    slot = 0;
                    break;
                case 3:
                    slot = 2;
                    break;
                default:
                    break;
            }
            // 对手剩余牌数
            switch (slot) {
                case 0:
                    graphics.drawImage(this.dialog.stackSprites.select(6), 20 + this.shakeX + 3, 200 + this.shakeY + 3, 3);
                    this.drawTwoDigits(graphics, this.game.cardCounts[2], 22 + this.shakeX, 200 + this.shakeY);
                    break;
                case 2:
                    graphics.drawImage(this.dialog.stackSprites.select(6), 240 - (20 + this.shakeX + 3), 200 + this.shakeY + 3, 3);
                    this.drawTwoDigits(graphics, this.game.cardCounts[1], 240 - (24 + this.shakeX), 200 + this.shakeY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the background image at the top and fills the rest of the screen in a flat colour. It
     * then lays two copies of sprite 47 along the bottom edge with anchor 36 (BOTTOM | LEFT).
     */
    private void drawBackground(Graphics graphics) {
        Image image = CardSprites.backgroundSprites.select(0);
        graphics.drawImage(image, 0, 0, 20);
        graphics.setColor(14230777);
        graphics.fillRect(0, image.getHeight(), 240, 320);
        graphics.drawImage(ResourceSet.sprites.select(47), 0, 320, 36);
        GameCanvas.drawAnchored(ResourceSet.sprites.select(47), 0 + ResourceSet.sprites.select(47).getWidth(), 320, 36);
    }

    /**
     * Draws seat 0's avatar and the top bar. The bar's panel is drawn twice, left-anchored at the
     * left edge and right-anchored (TOP | RIGHT) at the right edge.
     */
    private void drawTopBar(Graphics graphics) {
        graphics.drawImage(this.dialog.avatarSprites.select(3 + this.characters.characterOf(0)), 25, 253, 3);
        this.dialog.panelSprites.select(7 + bgIndex);
        graphics.drawImage(this.dialog.panelSprites.image, -3 + this.shakeX, 0 + this.shakeY, 20);
        GameCanvas.drawAnchored(this.dialog.panelSprites.image, layoutX() + 3 + this.shakeX, 0 + this.shakeY, 24);
        this.dialog.uiSprites.select(28);
        graphics.drawImage(this.dialog.uiSprites.image, layoutX() - 40 + this.shakeX, 5 + this.shakeY, 20);
        if (this.game.lord > -1) {
            // The bid and multiple - 1 appear only once a lord exists. During the blink in state
            // 6, game.lord alternates, so the digits blink with it.
            this.drawScoreDigits(this.game.bids[this.game.lord], layoutX() - 12 + this.shakeX, 6 + this.shakeY, 7, true);
            this.drawScoreDigits(this.game.multiple - 1, layoutX() - 12 + this.shakeX, 15 + this.shakeY, 7, true);
        }
    }

    /**
     * Draws the status next to seat 0's hand. With nothing selected, it shows a clock with 0-3
     * dots that grow every 5 ticks of a 20-tick loop. With cards selected, it shows three dots
     * that drop one pixel on ticks 6-10 of an 11-tick loop.
     */
    private void drawClock(Graphics graphics, int x, int y) {
        this.thinkTick++;
        boolean anySelected = false;
        for (int i = 0; i < 20; i++) {
            if (this.game.hand[i] < 0) {
                anySelected = true;
                break;
            }
        }
        if (!anySelected) {
            this.dialog.uiSprites.select(12);
            CardSprites.drawRegion(graphics, this.dialog.uiSprites.image, x, y + 1, 10, 0, 10, 7);
            graphics.setColor(16187549);
            this.thinkTick %= 20;
            for (int dot = 0; dot < this.thinkTick / 5; dot++) {
                graphics.fillRect(x + 12 + dot * 3, y + 5, 2, 2);
            }
            return;
        }
        this.dialog.uiSprites.select(13);
        CardSprites.drawRegion(graphics, this.dialog.uiSprites.image, x, y + 6, 0, 2, 21, 2);
        this.dialog.uiSprites.select(11);
        this.thinkTick %= 11;
        for (int dot = 0; dot < 3; dot++) {
            CardSprites.drawRegion(graphics, this.dialog.uiSprites.image, x + (dot << 3), y + (this.thinkTick < 6 ? 0 : 1),
                    5, 0, 5, 5);
        }
    }

    /**
     * Screen width: 320 in landscape, otherwise 240. Several draw calls still use 240 directly.
     */
    private static int layoutX() {
        if (CardSprites.isLandscape()) {
            return 320;
        }
        return 240;
    }

    private static int layoutY() {
        if (CardSprites.isLandscape()) {
            return 240;
        }
        return 320;
    }

    /**
     * Draws the two-frame pointer body with an arrow bobbing above it. pointerFrame / 2 selects
     * the body half and lowers the arrow by up to one pixel. kind 3 and kind 5 select arrow
     * columns 6 and 12, and any other kind selects column 0.
     */
    public final void drawPointer(Graphics graphics, int x, int y, int anchor, int kind) {
        Image image = this.dialog.uiSprites.select(2);
        CardSprites.drawRegion(graphics, image, x, y, this.pointerFrame / 2 * image.getWidth() / 2, 0, image.getWidth() / 2,
                image.getHeight(), anchor);
        Image arrowImage = this.dialog.uiSprites.select(3);
        int sourceX = 0;
        switch (kind) {
            case 3:
                sourceX = 6;
                break;
            case 5:
                sourceX = 12;
                break;
            default:
                break;
        }
        CardSprites.drawRegion(graphics, arrowImage, x, y - 10 + this.pointerFrame / 2, sourceX, 0, 6, 9, anchor);
        this.pointerFrame++;
        this.pointerFrame %= 4;
    }

    /**
     * While multiplierFlash is set, draws badge sprite 30 + flashFrame / 2 at height 15. After
     * seven calls (flashFrame 0-6) it clears the flag.
     */
    private void drawMultiplierBadge(Graphics graphics, int x, int y, int anchor) {
        if (!this.multiplierFlash) {
            return;
        }
        this.dialog.uiSprites.select(30 + this.flashFrame / 2);
        graphics.drawImage(this.dialog.uiSprites.image, x, 15, 3);
        this.flashFrame++;
        if (this.flashFrame > 6) {
            this.multiplierFlash = false;
            this.flashFrame = 0;
        }
    }

    /**
     * Marks bonus bit bonus and adds its points to bonusScore: 10, 6, 4, 3, 3, 2 for bonuses 0-5,
     * and 2, 3, 10, 2 for bonuses 6-9. An unknown bonus sets its bit but adds nothing.
     */
    private void addBonus(int bonus) {
        this.bonusMask |= 1 << bonus;
        switch (bonus) {
            case 0:
                this.bonusScore += 10;
                return;
            case 1:
                this.bonusScore += 6;
                return;
            case 2:
                this.bonusScore += 4;
                return;
            case 3:
                this.bonusScore += 3;
                return;
            case 4:
                this.bonusScore += 3;
                return;
            case 5:
                this.bonusScore += 2;
                return;
            case 6:
                this.bonusScore += 2;
                return;
            case 7:
                this.bonusScore += 3;
                return;
            case 8:
                this.bonusScore += 10;
                return;
            case 9:
                this.bonusScore += 2;
                break;
            default:
                break;
        }
    }

    /**
     * Tests bonus bit bonus. When it is set, the method stores the bonus value from the same table
     * as addBonus in bonusValue and adds it to bonusTotal.
     */
    private boolean hasBonus(int bonus) {
        if ((this.bonusMask & 1 << bonus) > 0) {
            switch (bonus) {
                case 0:
                    this.bonusValue = 10;
                    break;
                case 1:
                    this.bonusValue = 6;
                    break;
                case 2:
                    this.bonusValue = 4;
                    break;
                case 3:
                    this.bonusValue = 3;
                    break;
                case 4:
                    this.bonusValue = 3;
                    break;
                case 5:
                    this.bonusValue = 2;
                    break;
                case 6:
                    this.bonusValue = 2;
                    break;
                case 7:
                    this.bonusValue = 3;
                    break;
                case 8:
                    this.bonusValue = 10;
                    break;
                case 9:
                    this.bonusValue = 2;
                    break;
                default:
                    break;
            }
            this.bonusTotal += this.bonusValue;
            return true;
        }
        return false;
    }

    /**
     * Draws the result panel at panelY. Once panelSliding is set, the panel moves down 15 pixels a
     * frame: from -250 it reaches 5 after 17 frames, and the next frame snaps it to 0. Each frame
     * it rebuilds bonusTotal from scratch through hasBonus while drawing the rows.
     */
    private void drawResultPanel(Graphics graphics) {
        this.panelIndex = 0;
        // 结算面板下滑
        if (this.panelY < 0 && this.panelSliding) {
            this.panelY += 15;
        } else if (this.panelY >= -200) {
            this.panelY = 0;
        }
        // Once the panel is within 200 pixels of its place, a confirm or soft key jumps it
        // straight to 0.
        if (this.panelY >= -200) {
            switch (this.dialog.mapKey(GameCanvas.prevKey)) {
                case -7:
                case -6:
                case -5:
                case 53:
                    this.panelY = 0;
                    break;
                default:
                    break;
            }
        }
        this.bonusTotal = 0;
        graphics.setColor(16777215);
        GameCanvas.drawPattern(47, 75 + this.panelY, 146, 150, 1253472, 200);
        graphics.drawImage(this.dialog.panelSprites.select(6), 120, 75 + this.panelY - 40, 3);
        CardSprites.drawBox(graphics, 47, 75 + this.panelY, 6, 2, 73, 25);
        // Row 0 shows the first earned bonus among 0-5, which is the bottom-type bonus. Rows 1-4
        // show bonuses 6-9. The last row shows the sum of the values drawn above.
        for (int row = 0; row < this.resultLabels.length; row++) {
            if (row == this.resultLabels.length - 1) {
                graphics.setColor(16711680);
                CardSprites.drawString(graphics, this.resultLabels[row], 62, 75 + row * 25 + 3 + this.panelY, 20);
            } else {
                CardSprites.drawLabel(graphics, this.resultLabels[row], 62, 75 + row * 25 + 3 + this.panelY, 20,
                        16777215, 0);
            }
            // Only one of bonuses 0-5 can be earned per round, because a round has one bottomType.
            // The loop stops at the first match.
            if (row == 0) {
                boolean found = false;
                for (int bonus = 0; bonus < 6; bonus++) {
                    if (this.hasBonus(bonus)) {
                        this.dialog.drawNumber(graphics, this.bonusValue, 146, 75 + row * 25 + 12 - 5 + this.panelY, false);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.dialog.drawNumber(graphics, 0, 146, 75 + row * 25 + 12 - 5 + this.panelY, false);
                }
            } else if (row != this.resultLabels.length - 1) {
                // Row r shows bonus r + 5. For example, row 3 checks bonus 8, the spring bonus.
                if (this.hasBonus(row + 5)) {
                    this.dialog.drawNumber(graphics, this.bonusValue, 146, 75 + row * 25 + 12 - 5 + this.panelY, false);
                } else {
                    this.dialog.drawNumber(graphics, 0, 146, 75 + row * 25 + 12 - 5 + this.panelY, false);
                }
            } else {
                // The total is read after all the rows above have added to bonusTotal. A win with
                // a shown hand and no other bonus shows 2 + 2 = 4.
                CardSprites.drawLabel(graphics, new StringBuffer().append(" ").append(this.bonusTotal).append(" ")
                        .toString(), 166, 75 + row * 25 + 12 + 10 + this.panelY, 40, 16777215, 16711680);
            }
        }
    }
}
