/*
 * A sliding item panel for the human seat lets the player browse eight items in a three-slot
 * carousel, unlock them with bonusScore, or request their use. init() must run first, since it
 * builds the cost, name and selection arrays that handleKey and paint index. handleKey changes
 * selection, unlockFlags, effectTimers and owner.bonusScore. paint runs each frame to animate the
 * slide. When a use is pending and the panel has fully retracted, paint calls
 * owner.enterState(50). payUseCost later deducts the centre item's use cost.
 */
package app.game2;

import app.game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class ItemPanel {

    /**
     * expanded is the requested open or closed state; panelVisible only becomes true once the
     * slide-down has finished.
     */
    boolean expanded;
    boolean pendingUse;

    private boolean panelVisible;

    private CardSprites game;

    private LandlordTable owner;

    private boolean animating;
    private boolean slideLeft;
    /**
     * While true, confirming an unlocked item shows a once-per-turn tip instead of setting
     * pendingUse.
     */
    public static boolean usedThisTurn;

    /**
     * Bit i set means item i is unlocked; eight items fit the byte.
     */
    byte unlockFlags = 0x0;
    /**
     * Sprite index per item: i + 9 when unlocked, 21 when locked.
     */
    int[] cardImages;
    /**
     * Item indices shown in the left, centre and right slots; every action reads the centre,
     * selection[1].
     */
    int[] selection;

    private int[] useCosts, openCosts;
    private int slideSpeed, headerHeight, gap, panelHeight, scrollY;
    private int cardWidth, cardOffset, iconWidth, iconHeight, iconX, animFrame = 0;

    private String[] itemNames, itemDescriptions;
    /**
     * Per-item frame counter for the floating open-cost number: 0 is idle and 1 to 14 are
     * animating; it stops at 15.
     */
    private int[] effectTimers = new int[8];

    public ItemPanel(LandlordTable gp){
        owner = gp;
        game = gp.dialog;
    }

    public final void init() {
        useCosts = new int[]{4, 5, 1, 2, 3, 2, 2, 3};
        openCosts = new int[]{30, 50, 0, 14, 16, 10, 10, 20};

        itemNames = new String[]{
                "金砖",
                "瞌睡虫",
                "透视眼镜",
                "迷魂散",
                "辣椒粉",
                "闪光灯",
                "鬼手",
                "魔术方巾"
        };

        itemDescriptions = new String[]{
                "拍晕指定对手，三回合内无法出牌",
                "使所有对手昏睡，两回合内无法出牌",
                "戴上后可查看指定对手的手牌",
                "使指定对手丧失理智，丢掉自己手中数量最多的一张牌",
                "呛晕对手，玩家可趁机偷取指定对手最大的一张手牌",
                "闪花对手眼睛，玩家可趁此将一张不需要的手牌扔掉",
                "将一张不需要的手牌偷偷塞给指定对手",
                "利用它的掩护，可从桌上拿走一张需要的牌"
        };

        // panelHeight is the header, the body image and the gap together. Starting at -panelHeight
        // - 10 puts the whole panel above the top edge.
        headerHeight = game.panels.select(1).getHeight();
        gap = 10;
        panelHeight = headerHeight + game.icons.select(4).getHeight() + gap;
        scrollY = -panelHeight - 10;
        iconX = 120 - game.icons.select(19).getWidth() / 2;

        cardWidth = game.icons.select(17).getWidth();
        iconHeight = game.icons.select(19).getHeight();
        iconWidth = game.icons.select(19).getWidth();
        slideSpeed = 30;

        expanded = false;
        panelVisible = false;
        cardOffset = cardWidth / 2;

        cardImages = new int[8];

        // setBit writes into cardImages, so the array must be allocated above before this call;
        // item 2 starts unlocked.
        unlockFlags = 0;
        setBit(2);

        // Every item except the unlocked one gets the locked sprite 21.
        for (int i = 0; i < cardImages.length; i++) {
            cardImages[i] = i + 9;
            if (!isBitSet(i)) cardImages[i] = 21;
        }

        // Starting with {1,2,3} centres item 2, the one unlocked item.
        selection = new int[3];
        for (int index1 = 0; index1 < 3; index1++)
            selection[index1] = index1 + 1;
    }

    private boolean isBitSet(int bit) {
        return (unlockFlags & (1 << bit)) > 0;
    }

    private void setBit(int bit) {
        // Indices above 7 have no item or flag bit and are ignored.
        if (bit > 7) return;
        cardImages[bit] = bit + 9;
        unlockFlags |= (1 << bit);
    }

    public final void handleKey(int keyAction) {

        // Keys are ignored unless it is seat 0's turn.
        if (owner.turnSeat != 0) return;

        switch (keyAction) {
            default:
                break;
            case -3:
            case '4':
                if (!expanded) return;

                GameCanvas.playSound(CardSprites.soundMove, false);

                // The move sound plays even when a shift is refused during a slide or while the
                // panel is still opening.
                if (this.animating || !this.panelVisible) break;
                for (int index = 0; index < 3; index++)
                    --this.selection[index];
                this.slideLeft = false;
                this.animating = true;

                break;
            case -4:
            case '6':
                if (!expanded) return;

                GameCanvas.playSound(CardSprites.soundMove, false);

                if (this.animating || !this.panelVisible) break;

                for (int index = 0; index < 3; index++)
                    ++this.selection[index];
                this.slideLeft = true;
                this.animating = true;

                break;
            case -5:
            case '5':
                GameCanvas.playSound(CardSprites.soundConfirm, false);

                if (!panelVisible) break;

                // An unlocked centre item takes the use path and a locked one takes the open path.
                // Example: bonusScore 12 with item 3 locked (open cost 14) gives 12 - 14 < 0, so
                // the toast appears; with item 3 unlocked (use cost 2), pendingUse is set.
                if (isBitSet(selection[1])) {
                    if (usedThisTurn) {
                        game.showTip("每回合只能使用一次道具", 15, 0);
                        return;
                    }
                    if (owner.bonusScore - useCosts[selection[1]] >= 0) {
                        // The cost is not taken here; payUseCost() deducts it after the panel closes.
                        pendingUse = true;
                    } else game.showToast("钻石不足，无法使用", 15);
                } else {
                    // Opening deducts the cost at once, unlocks the item and starts its floating
                    // cost number.
                    if (owner.bonusScore - openCosts[selection[1]] >= 0) {
                        // Starts the falling cost number drawn at the end of paint(Graphics).
                        effectTimers[selection[1]] = 1;
                        setBit(selection[1]);
                        owner.bonusScore -= openCosts[selection[1]];
                        GameCanvas.playSound(CardSprites.SOUND_USE, false);
                        game.refresh();
                    } else game.showToast("钻石不足，无法开启", 15);
                }
                break;

            case '0':
                GameCanvas.playSound(CardSprites.soundConfirm, false);

                // Toggling is refused while toggleCooldown is between 1 and 14.
                if (CardSprites.toggleCooldown != 0 && CardSprites.toggleCooldown < 15) return;

                if (expanded) {
                    expanded = false;
                } else expanded = true;

                // Any toggle cancels a pending use.
                pendingUse = false;
                break;
        }
        // wrap the selection around the eight items
        for (int i = 0; i < 3; i++) {
            // Each key moves the slots by at most one, so only -1 and 8 can occur. Example:
            // {7,0,1} moved right becomes {8,1,2}, which wraps to {0,1,2}.
            if (selection[i] == -1) {
                selection[i] = 7;
            } else if (selection[i] == cardImages.length) {
                selection[i] = 0;
            }
        }
    }

    /**
     * Reads the centre slot, so the selection must not move between setting pendingUse and this
     * call.
     */
    public final void payUseCost() {
        owner.bonusScore -= useCosts[selection[1]];
        game.refresh();
    }

    public final void resetSelection() {
        for (int index1 = 0; index1 < 3; index1++)
            selection[index1] = index1 + 1;
    }

    /**
     * Frames 0 to 2 draw icon 0 and frames 3 to 6 draw icon 1. It then resets to 0 and is
     * incremented, so later cycles show icon 0 for two frames.
     */
    private int blinkFrame;

    public final void paint(Graphics g) {

        // Opening adds 30 per frame and snaps to 0 once it reaches 30. Example with panelHeight
        // 100: -110, -80, -50, -20, 10, 40, then 0. Closing subtracts 60 per frame, and the else
        // clamps to exactly -panelHeight.
        if (expanded) {
            if (scrollY < 30) {
                scrollY += slideSpeed;
            }
            if (scrollY >= 30) {
                panelVisible = true;
                scrollY = 0;
            }
        } else if (scrollY > -panelHeight) {
            panelVisible = false;
            scrollY -= slideSpeed << 1 ;
        } else scrollY = -panelHeight;

        // A pending use forces the panel shut. The state change fires only when scrollY equals
        // -panelHeight, which the clamp above guarantees after any overshoot.
        if (pendingUse) {
            expanded = false;
            if (scrollY == -panelHeight) {
                owner.enterState(50);
                pendingUse = false;
            }
        }

        // A carousel shift lasts three frames.
        if (animating) {
            animFrame++;
            if (animFrame == 3) {
                animating = false;
                animFrame = 0;
            }
        }

        // The tab icon hangs half below the panel's bottom edge. Anchor 20 is TOP|LEFT, 3 is
        // HCENTER|VCENTER, 17 is TOP|HCENTER and 24 is TOP|RIGHT.
        g.drawImage(game.icons.select(19), iconX, scrollY + panelHeight - iconHeight / 2, 20);
        if (blinkFrame < 3) {
            g.drawImage(game.icons.select(0), iconX + iconWidth / 2, scrollY + panelHeight + iconHeight / 2 - 10 , 3);
        } else {
            g.drawImage(game.icons.select(1), iconX + iconWidth / 2, scrollY + panelHeight + iconHeight / 2 - 10 , 3);
            if (blinkFrame > 5) blinkFrame = 0;
        }
        blinkFrame++;
        g.drawImage(game.panels.select(1), 0, scrollY, 20);
        g.drawImage(game.icons.select(4), 0, scrollY + headerHeight + gap, 20);
        g.drawImage(game.icons.select(20), 120, scrollY + headerHeight - 10, 17);

        // item cards are drawn only once the panel is fully open
        if (!panelVisible) return;

        // The card positions below ignore scrollY because they are drawn only when scrollY is 0.
        int frameWidth;
        frameWidth = game.icons.select(17).getWidth();

        // At rest, three frames are drawn, with the centre one using sprite 18. During a shift,
        // two cards sit between slots, and the direction decides which pair is shown.
        if (!animating) {
            g.drawImage(game.icons.select(17), 26 + cardOffset, headerHeight / 2 + cardOffset, 3);
            g.drawImage(game.icons.select(17), 214 - frameWidth + cardOffset, headerHeight / 2 + cardOffset, 3);
            g.drawImage(game.icons.select(18), 120, headerHeight / 3 + cardOffset, 3);
            g.drawImage(game.icons.select(cardImages[selection[0]]), 26 + cardOffset, headerHeight / 2 + cardOffset, 3);
            g.drawImage(game.icons.select(cardImages[selection[2]]), 214 - frameWidth + cardOffset, headerHeight / 2 + cardOffset, 3);
            g.drawImage(game.icons.select(cardImages[selection[1]]), 120, headerHeight / 3 + cardOffset, 3);
        } else {
            g.drawImage(game.icons.select(17), 60 + cardOffset, headerHeight / 2, 17);
            g.drawImage(game.icons.select(17), 180 - cardOffset, headerHeight / 2, 17);
            if (slideLeft) {
                g.drawImage(game.icons.select(cardImages[selection[0]]), 60 + cardOffset, headerHeight / 2 + cardOffset, 3);
                g.drawImage(game.icons.select(cardImages[selection[1]]), 180 - cardOffset, headerHeight / 2 + cardOffset, 3);
            } else {
                g.drawImage(game.icons.select(cardImages[selection[1]]), 60 + cardOffset, headerHeight / 2 + cardOffset, 3);
                g.drawImage(game.icons.select(cardImages[selection[2]]), 180 - cardOffset, headerHeight / 2 + cardOffset, 3);
            }
        }

        // During a shift, the arrows are nudged 5 pixels toward the direction of travel.
        if (animating) {
            if (slideLeft) {
                g.drawImage(game.icons.select(3), 240 - 5, headerHeight * 4 / 5 + scrollY + 5 , 24);
                g.drawImage(game.icons.select(2), 0 + 10, headerHeight * 4 / 5 + scrollY, 20);
            } else {
                g.drawImage(game.icons.select(2), 0 + 5, headerHeight * 4 / 5 + scrollY + 5, 20);
                g.drawImage(game.icons.select(3), 240 - 10, headerHeight * 4 / 5 + scrollY, 24);
            }
        } else {
            g.drawImage(game.icons.select(2), 0 + 10, headerHeight * 4 / 5 + scrollY, 20);
            g.drawImage(game.icons.select(3), 240 - 10, headerHeight * 4 / 5 + scrollY, 24);
        }

        g.setColor(0xf4ff58);
        CardSprites.drawLabel(g, itemNames[selection[1]], 120, scrollY + headerHeight - 10 + game.icons.select(20).getHeight() / 2 - 10, 17, 0xf4ff58, 0x0d2c0e);
        g.setColor(0xd6ffff);
        game.drawText(g, itemDescriptions[selection[1]], 20, 0 + headerHeight + gap + 30, 200, 20);

        g.setColor(0xeef470);
        // The right-hand figure is the use cost for an unlocked item and the open cost for a
        // locked one.
        if (isBitSet(selection[1])) {
            CardSprites.drawLabel(g, "当前持有", 7, 0 + panelHeight - iconHeight - 10, 20, 0xeef470, 0x0d2c0e);
            CardSprites.drawLabel(g, "使用需求", 230, 0 + panelHeight - iconHeight - 10, 24, 0xeef470, 0x0d2c0e);
            game.drawNumber(g, owner.bonusScore, 22, 0 + panelHeight - iconHeight + 12, false);
            game.drawNumber(g, useCosts[selection[1]], 185, 0 + panelHeight - iconHeight + 12, false);
        } else {
            CardSprites.drawLabel(g, "当前持有", 7, 0 + panelHeight - iconHeight - 10, 20, 0xeef470, 0x0d2c0e);
            CardSprites.drawLabel(g, "开放需求", 230, 0 + panelHeight - iconHeight - 10, 24, 0xeef470, 0x0d2c0e);
            game.drawNumber(g, owner.bonusScore, 22, 0 + panelHeight - iconHeight + 12, false);
            game.drawNumber(g, openCosts[selection[1]], 185, 0 + panelHeight - iconHeight + 12, false);
        }

        // rising cost number after an item has been opened
        for (int i = 0; i < effectTimers.length; i++) {
            if (effectTimers[i] >= 1 && effectTimers[i] < 15) {
                game.drawNumber( g, openCosts[i], 21, scrollY + panelHeight - iconHeight / 3 + 12 + (effectTimers[i] * 3) - 15, true );
                effectTimers[i]++;
            }
        }
    }

}
