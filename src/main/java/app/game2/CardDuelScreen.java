/*
 * Runs the card-table item effects one frame at a time: paint dispatches on itemPanel.selection[1]
 * to one of eight item scripts, and each script moves the shared step counter through target
 * choice, a cardAnimator animation and an effect on gameContext. Hands are kept in
 * gameContext.game.handMasks with one bit per card: bit k has rank k / 4 and suit k % 4, and bits
 * 52 and 53 are the jokers. addCard and removeCard keep cardCounts, the AI state and the encoded
 * player hand in step with those masks. Items that change a hand set isAnimating so that update,
 * which is called on its own, plays the spacing flip. Keys come from mapping GameCanvas.prevKey
 * through hud. handleKey moves step off 0 on confirm, and handleBackKey cancels the item. A
 * successful item sets ItemPanel.usedThisTurn and calls payUseCost, while the hand-size limit
 * paths skip the cost.
 */
package app.game2;

import app.game.GameCanvas;
import app.res.ResourceSet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Effect screen for item use at the card table. paint runs once per frame; itemPanel.selection[1]
 * picks the item, and step walks that item through target choice, animation and effect. Items end
 * through gameContext.enterState(7), and only some exits put step back to 0, so open() must run
 * before the next item.
 */
public final class CardDuelScreen {
    /**
     * Shared by all instances. It is set after a hand changes; update then plays the flip
     * and clears it.
     */
    public static boolean isAnimating = false;
    /**
     * Position among the set bits of whichever mask a selector shows. It wraps at that mask's bit
     * count and is turned into a card bit with indexOfBit(cursor, mask). Item 6 reads it by hand
     * as the cursor-th set bit counted up from bit 0. open resets it, so a new item starts at the
     * first card.
     */
    private int cursor = 0;
    /**
     * Target side chosen with the move keys while step is 0. False draws the target image at x 20,
     * and true right-aligns it. The index and bubble pairing it selects is described at the first
     * item.
     */
    private boolean isSecondPlayer;

    /**
     * Phase counter for the current item, and its meaning differs per item. In every item that
     * calls handleKey, step 0 is target choice and a confirm there moves it to 1. Later values are
     * set only by paint.
     */
    private int step;
    /**
     * Card bit index from 0 to 53 that an item is moving. Items 4, 5, 6 and 7 reset it to 0 once
     * it has been used.
     */
    private int selectedCard;
    /**
     * Passed as the second style argument to CardSprites.drawCardFace. Item 4 sets it to 1 only
     * for card 52 and clears it right after drawing. Item 6 stores the picked card's suit in it.
     */
    private int showBackFlag;
    /**
     * Frame counter for item 3. It is zeroed on every step-0 frame, so counting starts when step
     * first becomes 1.
     */
    private int stepTimer;
    /**
     * Frame counter for item 4, zeroed on step-0 frames and counted through step 1 until it
     * reaches 15.
     */
    private int waitTimer;
    /**
     * Counts item 5's flash frames. It is reset on each exit so the next discard flashes again
     * from zero.
     */
    private int blinkCounter;
    /**
     * Selects how drawCardImage draws the three-column target image: 0 draws plainly, and any
     * other value goes through drawRotated.
     */
    private int animFrame;
    /**
     * Column 0 to 2 of the target image shown this frame. It advances once per drawCardImage call
     * and bumps animFrame when it wraps.
     */
    private int animTick;
    /**
     * Assigned in drawCardImage. The step-0 branches of paint read its width before that call, to
     * right-align one column for the right-hand target.
     */
    private Image cardImage;
    private LandlordTable gameContext;
    /**
     * The reference is read once from gameContext.dialog here, so this screen keeps using that
     * object for keys, panels, tips and images.
     */
    private CardSprites hud;
    private int textY;
    /**
     * Shared animation object that plays each item's effect. Items start it with a start* call or
     * by setting its fields, poll done each frame, and deactivate it on exit.
     */
    private SpriteAnimator cardAnimator;

    public CardDuelScreen(LandlordTable gameContext) {
        this.gameContext = gameContext;
        this.hud = gameContext.dialog;
        this.cardAnimator = new SpriteAnimator(gameContext);
    }

    /**
     * textY 138 is the caption row used by drawText. Item 7 draws its empty-table label 25 pixels
     * lower, at 163.
     */
    public final void init() {
        cardAnimator.initPosition();
        this.textY = 138;
    }

    /**
     * Reset before each item. Without it, a step left at a late value by an exit that doesn't
     * clear step would skip target choice, and waitTimer, cursor and side would carry over.
     */
    public final void open() {
        waitTimer = 0;
        step = 0;
        cursor = 0;
        isSecondPlayer = false;
    }

    /**
     * Sets the card's bit, raises the count, lets aiStep refresh that seat and re-encodes the hand
     * only for player 0. If the bit is already set, the mask stays the same while cardCounts still
     * rises by one, so callers pass a card the hand lacks.
     */
    private void addCard(int playerIndex, int cardIndex) {
        gameContext.game.handMasks[playerIndex] |= (1L << cardIndex);
        gameContext.game.cardCounts[playerIndex]++;
        gameContext.game.aiStep((byte) playerIndex, 0, false);
        if (playerIndex == 0) {
            gameContext.game.encodeHand();
        }
    }
    
    
    /**
     * Mirror of addCard: it clears the bit and lowers the count, then refreshes the AI state and
     * player 0's encoding. If the bit is already clear, the mask is unchanged but cardCounts still
     * drops by one.
     */
    private void removeCard(int playerIndex, int cardIndex) {
        gameContext.game.handMasks[playerIndex] &= ~(1L << cardIndex);
        gameContext.game.cardCounts[playerIndex]--;
        gameContext.game.aiStep((byte) playerIndex, 0, false);
        if (playerIndex == 0)
            gameContext.game.encodeHand();
        
    }

    /**
     * Runs the flip after a hand change. While spreadDone is false, cardSpacing shrinks to 0. At 0
     * the hand is re-encoded, slot 0 reset and a best play chosen, and spreadDone is set so the
     * following ticks grow cardSpacing back up. At 12 the flip ends and both spreadDone and
     * isAnimating are cleared. So spreadDone marks the growing half, and the hand is recomputed
     * only at spacing 0.
     */
    public final void update() {
        // Does nothing until an item sets isAnimating. If the flip starts from a spacing of 12, it
        // takes 12 ticks to close and 12 to reopen.
        if (isAnimating) {
            if (gameContext.spreadDone) {
                gameContext.cardSpacing++;
                // Each growing tick advances the card flip one step. Reaching 12 adds one more
                // flipStep before the spacing is clamped.
                CardSprites.flipStep();
                if (gameContext.cardSpacing >= 12) {
                    CardSprites.flipStep();
                    gameContext.cardSpacing = 12;
                    gameContext.spreadDone = false;
                    isAnimating = false;
                }
            } else {
                gameContext.cardSpacing--;
                if (gameContext.cardSpacing <= 0) {
                    // Clamped to 0 so that an overshoot from a spacing already at 0 can't leave it
                    // negative before the regrow.
                    gameContext.cardSpacing = 0;
                    gameContext.game.encodeHand();
                    gameContext.game.resetSlot(0);
                    gameContext.game.computeHint();
                    gameContext.spreadDone = true;
                }
            }
        }
    }

    /**
     * Draws the two side slots at y 160 and the cursor row at y 165, then moves the cursor. For
     * example, with totalCards 5, moving forward from 4 wraps to 0 and moving back from 0 wraps to
     * 4.
     */
    private void drawCardSelector(Graphics graphics, int keyCode, boolean hasOpponentCards, int totalCards) {
        hud.drawSlot(graphics, 20, 160, 20, 0, 0);
        hud.drawSlot(graphics, 215, 160, 20, 1, 0);
        gameContext.drawCardCursor(totalCards, 165, cursor);
        switch (keyCode) {
            // Code -4 and 54 (the '6' key) move forward; -3 and 52 (the '4' key) move back.
            case -4:
            case 54:
                cursor++;
                if (cursor == totalCards)
                    cursor = 0;
                break;

            case -3:
            case 52:
                cursor--;
                if (cursor == -1)
                    cursor = totalCards - 1;
                break;
        }
        // The back key comes from a second mapKey call, not from keyCode.
        handleBackKey(hud.mapKey(GameCanvas.prevKey));
    }

    /**
     * Applies one key at the current step. Move keys only change the target side while step is 0,
     * and confirm at step 0 records the side in cardAnimator and advances step. selectedItem is
     * not the item number: item 0 passes 0, item 3 passes 1, item 4 passes 2, and items 2 and 6
     * pass 3 and 5, which match no case, so those items only advance.
     */
    private void handleKey(int keyCode, int selectedItem) {
        switch (keyCode) {
            case -4:
            case 54:
                GameCanvas.playSound(CardSprites.soundMove, false);
                if (step == 0)
                    isSecondPlayer = true;
                break;

            case -3:
            case 52:
                GameCanvas.playSound(CardSprites.soundMove, false);
                if (step == 0)
                    isSecondPlayer = false;
                break;

            // Confirm is code -5 or 53 (the '5' key). It plays the select sound at any step, but
            // changes state only at step 0.
            case -5:
            case 53:
                GameCanvas.playSound(CardSprites.SOUND_SELECT, false);
                if (step == 0) {
                    cardAnimator.setAlternate(isSecondPlayer);
                    switch (selectedItem) {
                        // Item 3 puts bubble state 9 on the chosen target, and item 4 below puts
                        // state 8.
                        case 1:
                            if (!isSecondPlayer)
                                gameContext.firstBubble.setState(9);
                            else
                                gameContext.secondBubble.setState(9);
                            break;
                        case 2:
                            if (!isSecondPlayer)
                                gameContext.firstBubble.setState(8);
                            else
                                gameContext.secondBubble.setState(8);
                            break;

                        // Item 0 plays animator frames 438 to 441 with holding set. Paint's step 1
                        // then waits for done.
                        case 0:
                            cardAnimator.startFrame = 438;
                            cardAnimator.endFrame = 441;
                            cardAnimator.frame = cardAnimator.startFrame;
                            cardAnimator.holding = true;
                            cardAnimator.active = true;
                            cardAnimator.done = false;
                            break;
                    }
                    step++;
                }
                break;
        }
    }

    /**
     * Called once per frame. Each item script below reads the key first, runs its current step,
     * and for most items passes the same key to handleKey last. Because of that order, a confirm
     * at step 0 draws the target choice one more time before step becomes 1.
     */
    public final void paint(Graphics graphics) {
        int keyCode;
        switch (gameContext.itemPanel.selection[1]) {
            case 0:
                keyCode = hud.mapKey(GameCanvas.prevKey);
                switch (step) {
                    case 0:
                        // Right alignment puts one third-width column's right edge at x 220. For
                        // example, an image 120 wide gives a 40-pixel column at x 180.
                        int xPosition = !isSecondPlayer ? 20 : 220 - cardImage.getWidth() / 3;
                        drawCardImage(graphics, xPosition, 60);
                        break;

                    case 1:
                        // Keeps drawing the held animation until it reports done. Step 2 then
                        // applies the effect.
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done)
                            step = 2;
                        break;

                    case 2:
                        // Item 0 puts bubble 7 on the target and gives that hand 3 skip turns of
                        // pending type 2. Items 3 and 4 later show type 2 as bubble state 7.
                        if (!isSecondPlayer)
                            gameContext.firstBubble.setState(7);
                        else
                            gameContext.secondBubble.setState(7);
                        gameContext.enterState(7);
                        // isSecondPlayer picks hand index 1 with secondBubble, otherwise hand 2 with
                        // firstBubble. Every item below uses the same pairing.
                        gameContext.skipTurns[isSecondPlayer ? 1 : 2] = 3;
                        gameContext.pendingTypes[isSecondPlayer ? 1 : 2] = 2;
                        ItemPanel.usedThisTurn = true;
                        gameContext.itemPanel.payUseCost();
                        break;
                }
                handleKey(keyCode, 0);
                break;

            // Item 1 has no target choice and calls no handleKey. It slides frames 7 and 8 in from
            // x 0, y 90, and then hits both opponents.
            case 1:
                switch (step) {
                    case 0:
                        cardAnimator.y = 90;
                        cardAnimator.x = 0;
                        cardAnimator.slidingIn = true;
                        cardAnimator.startFrame = 7;
                        cardAnimator.endFrame = 8;
                        cardAnimator.frame = cardAnimator.startFrame;
                        cardAnimator.done = false;
                        step++;
                        break;

                    case 1:
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done) {
                            step++;
                        }
                        break;

                    case 2:
                        // Both opponents get 2 skip turns of pending type 1, which the refresh
                        // code in items 3 and 4 shows as bubble state 6.
                        gameContext.firstBubble.setState(6);
                        gameContext.secondBubble.setState(6);
                        gameContext.enterState(7);
                        gameContext.skipTurns[2] = 2;
                        gameContext.skipTurns[1] = 2;
                        gameContext.pendingTypes[1] = 1;
                        gameContext.pendingTypes[2] = 1;
                        ItemPanel.usedThisTurn = true;
                        gameContext.itemPanel.payUseCost();
                        break;
                }
                break;

            case 2:
                keyCode = hud.mapKey(GameCanvas.prevKey);
                switch (step) {
                    case 0:
                        int xPosition = !isSecondPlayer ? 20 : 220 - cardImage.getWidth() / 3;
                        drawCardImage(graphics, xPosition, 60);
                        break;

                    case 1:
                        // Item 2 opens a panel with the target's played cards, index 2 for the
                        // first side and 1 for the second. It stays until confirm ends the item
                        // with the cost paid.
                        hud.showPanel(140, 80);
                        gameContext.drawPlayedCards(graphics, 120, 150,
                                !isSecondPlayer ? 2 : 1);
                        if (keyCode == 53 || keyCode == -5) {
                            step = 0;
                            gameContext.enterState(7);
                            ItemPanel.usedThisTurn = true;
                            gameContext.itemPanel.payUseCost();
                        }
                        break;
                }
                handleKey(keyCode, 3);
                break;

            case 3:
                keyCode = hud.mapKey(GameCanvas.prevKey);
                switch (step) {
                    case 0:
                        stepTimer = 0;
                        int xPosition = !isSecondPlayer ? 20 : 220 - cardImage.getWidth() / 3;
                        drawCardImage(graphics, xPosition, 60);
                        break;

                    // The animation is drawn for eleven frames, as stepTimer counts from 0 to 10.
                    // On the eleventh frame startFall begins.
                    case 1:
                        cardAnimator.draw(graphics);
                        if (stepTimer == 10) {
                            cardAnimator.startFall();
                            step++;
                        }
                        stepTimer++;
                        break;

                    // Step 2 only counts, drawing nothing, until stepTimer reaches 20, which is
                    // ten frames after the fall started. The fall is then drawn in step 3.
                    case 2:
                        stepTimer++;
                        if (stepTimer == 20) {
                            step++;
                        }
                        break;

                    case 3:
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done) {
                            cardAnimator.deactivate();
                            gameContext.enterState(7);
                            // Redraws the target's bubble to match its pending penalty: type 1
                            // shows state 6 and type 2 shows state 7. A target with no skip turns
                            // left keeps whatever bubble it has.
                            if (gameContext.skipTurns[!isSecondPlayer ? 2 : 1] > 0) {
                                switch (gameContext.pendingTypes[!isSecondPlayer ? 2 : 1]) {
                                    case 1:
                                        if ((!isSecondPlayer ? 2 : 1) == 2)
                                            gameContext.firstBubble.setState(6);
                                        else
                                            gameContext.secondBubble.setState(6);
                                        break;

                                    case 2:
                                        if ((!isSecondPlayer ? 2 : 1) == 2)
                                            gameContext.firstBubble.setState(7);
                                        else
                                            gameContext.secondBubble.setState(7);
                                        break;
                                }
                            }
                            // A target down to one card keeps it. The tip is shown, step returns
                            // to 0, and return skips both the removal and the cost.
                            if (ThreeHandPokerGame.countBits(gameContext.game.handMasks[!isSecondPlayer ? 2 : 1]) == 1) {
                                hud.showTip("玩家牌数达到下限，道具使用无效", 25, 0);
                                step = 0;
                                return;
                            }
                            int opponentIndex = !isSecondPlayer ? 2 : 1;
                            int cardToRemove;
                            long hand = gameContext.game.handMasks[isSecondPlayer ? 1 : 2];
                            // Both jokers: take one; else a card from a four, a three or a pair; else the first card
                            if ((hand >> 52 & 3L) == 3) {
                                cardToRemove = 52;
                            } else {
                                long groupMask = 0L;
                                int k;
                                // Each 4-bit group at k is one rank, and k = 52 covers the joker
                                // bits. The first group with all four bits set wins, so the lowest
                                // four of a kind is chosen.
                                for (k = 0; k < 53; k += 4) {
                                    if ((hand >> k & 15L) == 15L)
                                        groupMask |= (hand >> k & 15L) << k;
                                    if (groupMask > 0L)
                                        break;
                                }
                                if (groupMask == 0L) {
                                    // With no four of a kind, the lowest group holding exactly
                                    // three cards is used. For example, with a pair at bits 8 and
                                    // 9 and three cards at bits 20, 21 and 22, this loop stops at
                                    // k = 20 with groupMask covering bits 20 to 22.
                                    for (k = 0; k < 53; k += 4) {
                                        if (ThreeHandPokerGame.countBits(hand >> k & 15L) == 3)
                                            groupMask |= (hand >> k & 15L) << k;
                                        if (groupMask > 0L)
                                            break;
                                    }
                                    if (groupMask == 0L) {
                                        for (k = 0; k < 53; k += 4) {
                                            if (ThreeHandPokerGame.countBits(hand >> k & 15L) == 2)
                                                groupMask |= (hand >> k & 15L) << k;
                                            if (groupMask > 0L)
                                                break;
                                        }
                                    }
                                }
                                // indexOfBit with index 0 picks from the found group, or from the
                                // whole hand when no group of two or more exists.
                                cardToRemove = ThreeHandPokerGame.indexOfBit(0, groupMask > 0L ? groupMask : hand);
                            }
                            removeCard(opponentIndex, cardToRemove);
                            ItemPanel.usedThisTurn = true;
                            gameContext.itemPanel.payUseCost();
                        }
                        break;
                }
                handleKey(keyCode, 1);
                break;

            case 4:
                keyCode = hud.mapKey(GameCanvas.prevKey);
                switch (step) {
                    case 0:
                        waitTimer = 0;
                        int xPosition = !isSecondPlayer ? 20 : 220 - cardImage.getWidth() / 3;
                        drawCardImage(graphics, xPosition, 60);
                        break;

                    case 1:
                        cardAnimator.draw(graphics);
                        // On the sixteenth frame of step 1 (waitTimer 15) the fall starts and the
                        // card is chosen, so the hands change before the animation finishes.
                        if (waitTimer == 15) {
                            cardAnimator.startFall();
                            long hand = gameContext.game.handMasks[isSecondPlayer ? 1 : 2];
                            // Highest card in the opponent's hand
                            int cardIndex = -1;
                            // Scans from the joker bits downward, so a joker is taken first, then
                            // the highest rank.
                            for (int k = 53; k > -1; k--) {
                                if ((hand >> k & 1L) > 0L) {
                                    cardIndex = k;
                                    break;
                                }
                            }
                            selectedCard = cardIndex;
                            // Either limit ends through enterState(7) with the animator let go,
                            // without moving a card or paying the cost.
                            if (ThreeHandPokerGame.countBits(gameContext.game.handMasks[0]) == 20) {
                                hud.showTip("玩家牌数超过上限，道具使用无效", 25, 0);
                                cardAnimator.deactivate();
                                gameContext.enterState(7);
                                return;
                            }
                            if (ThreeHandPokerGame.countBits(
                                    gameContext.game.handMasks[!isSecondPlayer ? 2 : 1]) == 1) {
                                hud.showTip("玩家牌数达到下限，道具使用无效", 25, 0);
                                cardAnimator.deactivate();
                                gameContext.enterState(7);
                                return;
                            }
                            // The card moves from the target to the player. The frame is drawn
                            // again because step advances right after.
                            addCard(0, selectedCard);
                            removeCard(!isSecondPlayer ? 2 : 1, selectedCard);
                            cardAnimator.draw(graphics);
                            step++;
                        }
                        waitTimer++;
                        break;

                    case 2:
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done)
                            step++;
                        break;

                    // Shows the stolen card until confirm. Jokers map to ranks 13 (bit 52) and 14
                    // (bit 53), and any other card to k / 4. For example, bit 37 gives rank 9.
                    case 3:
                        hud.showPanel(125, 80);
                        drawText(graphics, "获得的牌：");
                        if (selectedCard == 52) {
                            showBackFlag = 1;
                        }
                        int cardRank = selectedCard == 52 ? 13
                                : selectedCard == 53 ? 14 : selectedCard / 4;
                        CardSprites.drawCardFace(graphics, 0, showBackFlag, cardRank, 120, 150);
                        showBackFlag = 0;
                        if (keyCode == 53 || keyCode == -5) {
                            waitTimer = 0;
                            selectedCard = 0;
                            showBackFlag = 0;
                            step++;
                        }
                        break;

                    // Ends item 4: it starts the hand flip, refreshes the target's penalty bubble
                    // the same way item 3 does, and pays the cost.
                    case 4:
                        gameContext.enterState(7);
                        cardAnimator.deactivate();
                        CardDuelScreen.isAnimating = true;
                        if (gameContext.skipTurns[!isSecondPlayer ? 2 : 1] > 0) {
                            switch (gameContext.pendingTypes[!isSecondPlayer ? 2 : 1]) {
                                case 1:
                                    if ((!isSecondPlayer ? 2 : 1) == 2)
                                        gameContext.firstBubble.setState(6);
                                    else
                                        gameContext.secondBubble.setState(6);
                                    break;

                                case 2:
                                    if ((!isSecondPlayer ? 2 : 1) == 2)
                                        gameContext.firstBubble.setState(7);
                                    else
                                        gameContext.secondBubble.setState(7);
                                    break;
                            }
                        }
                        gameContext.itemPanel.payUseCost();
                        ItemPanel.usedThisTurn = true;
                        break;
                }
                handleKey(keyCode, 2);
                break;

            case 5:
                keyCode = hud.mapKey(GameCanvas.prevKey);
                switch (step) {
                    // Item 5 discards one of the player's own cards. A player holding a single
                    // card gets the tip and the item ends with no cost, and blinkCounter is
                    // cleared for the next use.
                    case 0:
                        if (ThreeHandPokerGame.countBits(gameContext.game.handMasks[0]) == 1) {
                            hud.showTip("玩家牌数达到下限，道具使用无效", 25, 0);
                            step = 0;
                            gameContext.enterState(7);
                            cardAnimator.deactivate();
                            CardDuelScreen.isAnimating = true;
                            selectedCard = 0;
                            showBackFlag = 0;
                            blinkCounter = 0;
                        } else {
                            // Flashes the full 240 by 320 screen white (0xFFFFFF) on even counts.
                            // Counts 2, 4, 6, 8 and 10 give five white frames, and step moves on
                            // when the count reaches 10.
                            blinkCounter++;
                            graphics.setColor(16777215);
                            if (blinkCounter % 2 == 0)
                                graphics.fillRect(0, 0, 240, 320);
                            if (blinkCounter == 10)
                                step++;
                        }
                        break;

                    case 1:
                        // Lists the player's hand and lets drawCardSelector move the cursor over
                        // cardCounts[0] cards. Confirm starts the jump animation.
                        hud.showPanel(125, 80);
                        gameContext.drawPlayedCards(graphics, 120, 150, 0);
                        drawText(graphics, "选出扔掉的牌：");
                        drawCardSelector(graphics, keyCode, true,
                                gameContext.game.cardCounts[0]);
                        if (keyCode == 53 || keyCode == -5) {
                            step++;
                            cardAnimator.startJump();
                        }
                        break;

                    case 2:
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done) {
                            // The count is checked again after the animation. If the hand is down
                            // to one card, step goes back to 0, and the next frame's step-0 check
                            // ends the item through enterState(7).
                            if (ThreeHandPokerGame.countBits(gameContext.game.handMasks[0]) == 1) {
                                hud.showTip("玩家牌数达到下限，道具使用无效", 25, 0);
                                step = 0;
                            } else {
                                selectedCard = ThreeHandPokerGame.indexOfBit(cursor, gameContext.game.handMasks[0]);
                                removeCard(0, selectedCard);
                                gameContext.enterState(7);
                                cardAnimator.deactivate();
                                CardDuelScreen.isAnimating = true;
                                selectedCard = 0;
                                showBackFlag = 0;
                                blinkCounter = 0;
                                ItemPanel.usedThisTurn = true;
                                gameContext.itemPanel.payUseCost();
                            }
                        }
                        break;
                }
                break;

            case 6:
                keyCode = hud.mapKey(GameCanvas.prevKey);
                switch (step) {
                    case 0:
                        int xPosition = !isSecondPlayer ? 20 : 220 - cardImage.getWidth() / 3;
                        drawCardImage(graphics, xPosition, 60);
                        break;

                    // Item 6 gives one of the player's cards to the target. This step sets up a
                    // single-frame slide-out at x 120, y 266 and advances straight away.
                    case 1:
                        cardAnimator.x = 120;
                        cardAnimator.y = 266;
                        cardAnimator.slidingOut = true;
                        cardAnimator.startFrame = 6;
                        cardAnimator.endFrame = 6;
                        cardAnimator.frame = cardAnimator.startFrame;
                        cardAnimator.done = false;
                        step++;
                        break;

                    case 2:
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done)
                            step++;
                        break;

                    // The player picks the card to give with the shared selector, and confirm
                    // starts the cast animation.
                    case 3:
                        hud.showPanel(125, 80);
                        gameContext.drawPlayedCards(graphics, 120, 150, 0);
                        drawText(graphics, "选出要塞给对手的牌");
                        drawCardSelector(graphics, keyCode, true,
                                gameContext.game.cardCounts[0]);
                        if (keyCode == 53 || keyCode == -5) {
                            step++;
                            cardAnimator.startCast();
                        }
                        break;

                    case 4:
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done) {
                            // Suit of the card at the cursor position in the player's hand
                            long playerHand = gameContext.game.handMasks[0];
                            int targetIndex = cursor;
                            int n = 0;
                            int suit = -1;
                            // Walks set bits from bit 0 and stops at the cursor-th one. Bit 52
                            // maps to suit 1, bit 53 to suit 0, and any other bit k to suit k % 4.
                            // For example, with cursor 2 and bits 3, 9 and 14 set, bit 14 is found
                            // and suit is 2.
                            for (int k = 0; k < 54; k++) {
                                if ((playerHand >> k & 1L) > 0L) {
                                    if (n == targetIndex) {
                                        suit = k == 52 ? 1 : k == 53 ? 0 : k % 4;
                                        break;
                                    }
                                    n++;
                                }
                            }
                            showBackFlag = suit;
                            selectedCard = ThreeHandPokerGame.indexOfBit(cursor, gameContext.game.handMasks[0]);
                            // The gift is refused when the target already holds 20 cards or the
                            // player would be left with none. Both paths park step at 3 and end
                            // without paying.
                            if (ThreeHandPokerGame.countBits(gameContext.game.handMasks[!isSecondPlayer ? 2 : 1]) == 20) {
                                hud.showTip("玩家牌数超过上限，道具使用无效", 25, 0);
                                step = 3;
                                cardAnimator.deactivate();
                                gameContext.enterState(7);
                                selectedCard = 0;
                                showBackFlag = 0;
                                blinkCounter = 0;
                                return;
                            }
                            if (ThreeHandPokerGame.countBits(gameContext.game.handMasks[0]) == 1) {
                                hud.showTip("玩家牌数达到下限，道具使用无效", 25, 0);
                                step = 3;
                                cardAnimator.deactivate();
                                gameContext.enterState(7);
                                selectedCard = 0;
                                showBackFlag = 0;
                                blinkCounter = 0;
                                return;
                            } else {
                                removeCard(0, selectedCard);
                                addCard(!isSecondPlayer ? 2 : 1, selectedCard);
                                CardDuelScreen.isAnimating = true;
                                cardAnimator.deactivate();
                                gameContext.enterState(7);
                                selectedCard = 0;
                                showBackFlag = 0;
                                blinkCounter = 0;
                                ItemPanel.usedThisTurn = true;
                                gameContext.itemPanel.payUseCost();
                            }
                        }
                        break;
                }
                handleKey(keyCode, 5);
                break;

            // Item 7 takes a free card from the table. Image 145 is drawn centered at 120, 240
            // (anchor 3 combines the horizontal and vertical center flags) from the end of the
            // block animation onward.
            case 7:
                keyCode = hud.mapKey(GameCanvas.prevKey);
                switch (step) {
                    case 0:
                        cardAnimator.startBlock();
                        step++;
                        break;

                    case 1:
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done) {
                            step++;
                            graphics.drawImage(ResourceSet.images.select(145), 120, 240, 3);
                        }
                        break;

                    case 2:
                        graphics.drawImage(ResourceSet.images.select(145), 120, 240, 3);
                        hud.showPanel(125, 80);
                        // With no free cards, only the empty-table label is shown, and confirm
                        // closes the item without a cost. The break leaves the step switch, so no
                        // picker or back key runs.
                        if (ThreeHandPokerGame.countBits(gameContext.game.computeFreeMask()) <= 0) {
                            graphics.setColor(16777215);
                            CardSprites.drawCenteredText(graphics, "桌面无牌", 120, textY + 25);
                            if (keyCode == 53 || keyCode == -5) {
                                cardAnimator.deactivate();
                                gameContext.enterState(7);
                            }
                            break;
                        }
                        graphics.setColor(16777215);
                        CardSprites.drawCenteredText(graphics, "选择要获得的牌：", 120, 138);
                        // Confirm starts the run animation. The rest of the frame still draws the
                        // free cards and handles cursor keys for this frame.
                        if (keyCode == 53 || keyCode == -5) {
                            cardAnimator.startRun();
                            step++;
                        }
                        gameContext.drawCardMask(graphics, 120, 150,
                                gameContext.game.computeFreeMask());
                        gameContext.drawCardCursor(
                                ThreeHandPokerGame.countBits(gameContext.game.computeFreeMask()), 165, cursor);
                        // The same wrapping as drawCardSelector, except that the limit is the
                        // number of free cards, recomputed from computeFreeMask on each use.
                        switch (keyCode) {
                            case -4:
                            case 54:
                                cursor++;
                                if (cursor == ThreeHandPokerGame.countBits(gameContext.game.computeFreeMask())) {
                                    cursor = 0;
                                }
                                break;

                            case -3:
                            case 52:
                                cursor--;
                                if (cursor == -1) {
                                    cursor = ThreeHandPokerGame.countBits(gameContext.game.computeFreeMask()) - 1;
                                }
                                break;
                        }
                        handleBackKey(hud.mapKey(GameCanvas.prevKey));
                        break;

                    case 3:
                        graphics.drawImage(ResourceSet.images.select(145), 120, 240, 3);
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done) {
                            // After the run, the walk plays with holding set. Step 4 waits for it
                            // before the card is taken.
                            cardAnimator.startWalk();
                            cardAnimator.holding = true;
                            step++;
                        }
                        break;

                    case 4:
                        cardAnimator.draw(graphics);
                        if (cardAnimator.done) {
                            // The card is picked from the free mask at the cursor chosen in step
                            // 2. This assumes the free mask is unchanged since then.
                            selectedCard = ThreeHandPokerGame.indexOfBit(cursor,
                                    gameContext.game.computeFreeMask());
                            // A player holding 20 cards can't take more, so the item ends with no
                            // card taken and no cost paid.
                            if (ThreeHandPokerGame
                                    .countBits(gameContext.game.handMasks[0]) == 20) {
                                hud.showTip("玩家牌数超过上限，道具使用无效", 25, 0);
                                step = 3;
                                cardAnimator.deactivate();
                                gameContext.enterState(7);
                                selectedCard = 0;
                                showBackFlag = 0;
                                break;
                            }
                            // The card joins the player's hand. Item 7 doesn't set isAnimating, so
                            // update plays no flip for this change.
                            addCard(0, selectedCard);
                            gameContext.enterState(7);
                            ItemPanel.usedThisTurn = true;
                            gameContext.itemPanel.payUseCost();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * While CardSprites.inputLock is nonzero the call returns at once. Otherwise the back key (-7)
     * cancels the item with no cost, and setOverlay(1, false) runs on every call, whatever the
     * key. Only drawCardImage, drawCardSelector and item 7's table picker call this, so the back
     * key works only in those phases.
     */
    private void handleBackKey(int keyCode) {
        if (CardSprites.inputLock != 0)
            return;
        if (keyCode == -7) {
            step = 0;
            cardAnimator.deactivate();
            gameContext.enterState(7);
            blinkCounter = 0;
        }
        hud.setOverlay(1, false);
    }

    /**
     * Draws the centered caption at x 120 on row textY, which init sets to 138.
     */
    private void drawText(Graphics graphics, String text) {
        graphics.setColor(0xFFFFFF);
        CardSprites.drawCenteredText(graphics, text, 120, textY);
    }

    /**
     * The target image 22 is treated as three equal columns, and one column is shown per frame at
     * y 60. Starting from animFrame 0 and animTick 0, three plain columns are drawn, then three
     * through the rotated path, then one more rotated frame at animFrame 2. That frame resets
     * animFrame to 0 while animTick is 1.
     */
    private void drawCardImage(Graphics graphics, int xPosition, int yPosition) {
        cardImage = hud.images.select(22);
        if (animFrame == 0) {
            GameCanvas.drawClipped(cardImage, xPosition, 60, animTick * (cardImage.getWidth() / 3), 0,
                    cardImage.getWidth() / 3, cardImage.getHeight());
        } else {
            // The whole image is drawn under a one-column clip, shifted so that the visible part
            // starts (2 - animTick) column widths into it. For example, with width 120, xPosition
            // 20 and animTick 1, rotatedX is -20, and the clip from 20 to 60 shows the image's
            // middle third.
            int rotatedX = xPosition + animTick * (cardImage.getWidth() / 3) + cardImage.getWidth() / 3
                    - cardImage.getWidth();
            GameCanvas.graphics.setClip(xPosition, 60, cardImage.getWidth() / 3, cardImage.getHeight());
            GameCanvas.drawRotated(cardImage, rotatedX, 60, 2);
            // The clip is restored to the full 240 by 320 screen so later drawing this frame isn't
            // cut to the column.
            GameCanvas.graphics.setClip(0, 0, 240, 320);
        }
        animTick++;
        if (animFrame == 2) {
            animFrame = 0;
        }
        if (animTick == 3) {
            animTick = 0;
            animFrame++;
        }
        // A back key is handled here on every frame the target image is shown, so cancelling works
        // during target choice.
        handleBackKey(hud.mapKey(GameCanvas.prevKey));
    }
}
