package app.game2;

import app.game.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A board that slides into view, spins a reel of three symbols, and reports where the reel stops
 * through getSelected.
 */
public final class MenuPanel {
    private Image titleImage;
    Image frontImage;
    Image backImage;
    private Image boardImage;
    private Image stripImage;
    Image middleImage;
    private int boardX;
    private int boardY;
    private int boardHeight;
    private int spacing = 3;
    private CommonUi host;
    private LandlordTable owner;
    private int textX;
    private int textY;
    private int titleY;
    private int titleFrame;
    private int slideSpeed = 25;
    private boolean showing = false;
    private boolean shaking = false;
    private boolean opened = false;
    boolean slidingUp = false;
    boolean closed = false;
    private boolean triggered = false;
    private int shakeStep = 0;
    private Image windowImage;
    private int ticks = 0;
    private int scrollOffset = 0;
    private int baseSpeed = 5;
    private int speedFactor = 2;
    private int threshold = 50;
    private int selected = -1;

    public MenuPanel(LandlordTable instance) {
        owner = instance;
        host = instance.dialog;
    }

    public final void init() {
        showing = false;
        shaking = false;
        opened = false;
        slidingUp = false;
        closed = false;
        triggered = false;
        titleImage = host.panelImages.select(14);
        boardImage = host.panelImages.select(16);
        stripImage = host.panelImages.select(13);
        windowImage = host.panelImages.select(1);
        boardHeight = boardImage.getHeight();
        boardX = 120 - (boardImage.getWidth() / 2);
        // The board starts 10 pixels above the top edge, fully hidden.
        boardY = -boardHeight - 10;
        textX = boardX + boardImage.getWidth() - 2;
        textY = boardY + 25;
        titleY = textY - titleImage.getHeight();
        titleFrame = 2;
        loadSymbols();
        selected = -1;
    }

    public final void loadSymbols() {
        // The image index is 5 plus the dealer panel's symbol for that reel position.
        frontImage = host.panelImages.select(5 + owner.dealerPanel.getSymbol(0));
        backImage = host.panelImages.select(5 + owner.dealerPanel.getSymbol(1));
        middleImage = host.panelImages.select(5 + owner.dealerPanel.getSymbol(2));
        owner.tableFlag = false;
    }

    /**
     * This stays -1 until the reel stops, and init resets it.
     */
    public final int getSelected() {
        if (selected != -1) {
            return selected;
        }
        return -1;
    }

    public final void draw(Graphics g) {
        MenuPanel me = this;
        boolean flag = false;

        // The key acts only once the board is fully in place. The first press starts the spin. A
        // press after the spin stops clears slidingUp, which sends the board back off the top.
        if ((GameCanvas.prevKey == -5 || GameCanvas.prevKey == 53) && me.opened) {
            if (!me.triggered) {
                me.showing = true;
                me.shaking = true;
                flag = false;
                me.triggered = true;
            } else if (me.triggered && !me.shaking) {
                flag = false;
                me.slidingUp = flag;
            }
        }
        MenuPanel self = me;

        // With slidingUp set, boardY grows by 25 per frame up to 80. Otherwise it shrinks by 50
        // per frame back to -boardHeight - 10, and closed is set there only if a symbol was
        // selected.
        if (me.slidingUp) {
            if (me.boardY < 80) {
                me.boardY += me.slideSpeed;
            } else {
                me.opened = true;
                me.boardY = 80;
            }
        } else {
            if (me.boardY > -me.boardHeight - 10) {
                me.opened = flag;
                me.boardY -= me.slideSpeed << 1;
            } else {
                me.boardY = -me.boardHeight - 10;
                if (me.selected != -1) {
                    me.closed = true;
                }
            }
            me = self;
        }

        self = me;
        // Each frame rebuilds the positions from boardY 80, then drops the text by 15 or 30 pixels
        // for shakeSteps 1 to 8. Step 9 resets the counter and ends the shake. titleImage stays
        // image 0 until init reloads it.
        if (me.showing) {
            self.boardX = 120 - (self.boardImage.getWidth() / 2);
            self.boardY = 80;
            self.textX = self.boardX + self.boardImage.getWidth() - 2;
            self.textY = self.boardY + 25;
            self.titleY = self.textY - self.titleImage.getHeight();
            self.titleFrame = 2;
            ++self.shakeStep;
            if (self.shakeStep <= 2) {
                self.titleFrame = 3;
                self.textY += 15;
                self.titleY = self.textY - self.titleImage.getHeight();
            } else if (self.shakeStep <= 4) {
                self.titleFrame = 4;
                self.textY += 30;
                self.titleY = self.textY - self.titleImage.getHeight();
                self.titleImage = self.host.panelImages.select(0);
            } else if (self.shakeStep <= 6) {
                self.titleFrame = 4;
                self.textY += 30;
                self.titleY = (self.textY - self.titleImage.getHeight()) + 5;
                self.titleImage = self.host.panelImages.select(0);
            } else if (self.shakeStep <= 8) {
                self.textY += 30;
                self.titleY = (self.textY - self.titleImage.getHeight()) + 10;
                self.titleImage = self.host.panelImages.select(0);
                self.titleFrame = 4;
            } else {
                self.shakeStep = 0;
                self.showing = flag;
            }
        } else {
            self.textY = self.boardY + 25;
            self.titleY = self.textY - self.titleImage.getHeight();
        }

        me = self;
        // ticks grows by a random 0 to 3 each frame, so the spin length varies.
        if (self.shaking) {
            switch (GameCanvas.randomRange(0, 3)) {
                case 0:
                    me.ticks = me.ticks;
                    break;
                case 1:
                    ++me.ticks;
                    break;
                case 2:
                    me.ticks += 2;
                    break;
                case 3:
                    me.ticks += 3;
                    break;
            }
            // The reel slows down step by step, then stops on a whole symbol
            if (me.ticks < 10 + me.threshold) {
                // With speedFactor 2 and baseSpeed 5, the step is 17, 15, 13, 11, then 9 pixels as
                // ticks passes 60, 68, 76 and 80. From 82 the reel creeps 1 pixel per frame.
                me.scrollOffset += (6 * me.speedFactor) + me.baseSpeed;
            } else if (me.ticks < 18 + me.threshold) {
                me.scrollOffset += (5 * me.speedFactor) + me.baseSpeed;
            } else if (me.ticks < 26 + me.threshold) {
                me.scrollOffset += (4 * me.speedFactor) + me.baseSpeed;
            } else if (me.ticks < 30 + me.threshold) {
                me.scrollOffset += (3 * me.speedFactor) + me.baseSpeed;
            } else if (me.ticks < 32 + me.threshold) {
                me.scrollOffset += (2 * me.speedFactor) + me.baseSpeed;
            } else if (me.scrollOffset % (me.windowImage.getHeight() / 3) == 0) {
                me.ticks = 0;
                me.shaking = flag;
                // The reel stops only on a multiple of a third of the window height, and selected
                // is that multiple.
                me.selected = me.scrollOffset / (me.windowImage.getHeight() / 3);
            } else {
                ++me.scrollOffset;
            }
            // Wrapping after one window height lets the two window copies below tile without a
            // gap.
            if (me.scrollOffset >= me.windowImage.getHeight() || me.scrollOffset <= -me.windowImage.getHeight()) {
                me.scrollOffset = 0;
            }
        }

        g.drawImage(boardImage, boardX, boardY, 20);

        if (showing) {
            for (int i = 0; i < 3; i++) {
                if (GameCanvas.randomMask(1) != 0) {
                    g.drawImage(stripImage, boardX + 19 + i * (stripImage.getWidth() + spacing), boardY + 77, 20);
                }
            }
            for (int j = 0; j < 5; j++) {
                GameCanvas.randomMask(1);
            }
        }

        GameCanvas.drawClipped(windowImage, 14 + boardX, 29 + boardY, 0, scrollOffset, 48, 34);
        GameCanvas.drawClipped(windowImage, 14 + boardX, 29 + boardY, 0, scrollOffset - windowImage.getHeight(), 48, 34);

        // The symbols are clipped to the 48x34 window, and the clip is then restored to the full
        // 240x320 screen.
        g.setClip(14 + boardX, 29 + boardY, 48, 34);
        g.drawImage(middleImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2) - scrollOffset, 20);
        g.drawImage(frontImage, 14 + boardX + 4, 29 + boardY + 0 - scrollOffset, 20);
        g.drawImage(backImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2 << 1) - scrollOffset, 20);
        g.drawImage(middleImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2 << 2) - scrollOffset, 20);
        g.drawImage(frontImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2) * 3 - scrollOffset, 20);
        g.drawImage(backImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2) * 5 - scrollOffset, 20);

        g.setClip(0, 0, 240, 320);
        host.panelImages.select(titleFrame);
        g.drawImage(host.panelImages.image, textX, textY, 20);
        g.drawImage(titleImage, textX, titleY, 20);
        if (getSelected() != -1) {
            owner.drawPulse(g, selected, true);
        }
        owner.drawPointer(g, boardX + 100, boardY + boardHeight, 3, 5);
    }
}
