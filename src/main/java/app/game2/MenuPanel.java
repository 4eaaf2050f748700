/*
 * Animates a panel that slides onto the screen, spins a three-symbol reel on the confirm key, and
 * slides away once a symbol is chosen. init must run before draw, because it loads the images draw
 * uses and parks the board above the screen. draw is called once per frame: it reads the key,
 * moves the board, steps the push-down animation and the reel, then paints. Other code sets
 * slidingUp to bring the panel in and watches closed, which becomes true once the board has left
 * with a selection made.
 */
package app.game2;

import app.game.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
        boardY = -boardHeight - 10;
        textX = boardX + boardImage.getWidth() - 2;
        textY = boardY + 25;
        titleY = textY - titleImage.getHeight();
        titleFrame = 2;
        loadSymbols();
        selected = -1;
    }

    public final void loadSymbols() {
        frontImage = host.panelImages.select(5 + owner.dealerPanel.getSymbol(0));
        backImage = host.panelImages.select(5 + owner.dealerPanel.getSymbol(1));
        middleImage = host.panelImages.select(5 + owner.dealerPanel.getSymbol(2));
        owner.tableFlag = false;
    }

    /**
     * Yields -1 from init until the reel stops, then the stopped row: 0, 1 or 2.
     */
    public final int getSelected() {
        if (selected != -1) {
            return selected;
        }
        return -1;
    }

    public final void draw(Graphics g) {
        // The first confirm press after the board has arrived starts the push animation and the
        // spin. A later press, once spinning has stopped, clears slidingUp so the board leaves.
        if ((GameCanvas.prevKey == -5 || GameCanvas.prevKey == 53) && opened) {
            if (!triggered) {
                showing = true;
                shaking = true;
                triggered = true;
            } else if (triggered && !shaking) {
                slidingUp = false;
            }
        }
        // While slidingUp is set, the board moves down 25 pixels a frame and is pinned at y 80.
        // Otherwise it moves up 50 pixels a frame and, once fully hidden, sets closed if a symbol
        // was chosen.
        if (slidingUp) {
            if (boardY < 80) {
                boardY += slideSpeed;
            } else {
                opened = true;
                boardY = 80;
            }
        } else {
            if (boardY > -boardHeight - 10) {
                opened = false;
                boardY -= slideSpeed << 1;
            } else {
                boardY = -boardHeight - 10;
                if (selected != -1) {
                    closed = true;
                }
            }
        }

        if (showing) {
            boardX = 120 - (boardImage.getWidth() / 2);
            boardY = 80;
            textX = boardX + boardImage.getWidth() - 2;
            textY = boardY + 25;
            titleY = textY - titleImage.getHeight();
            titleFrame = 2;
            // Over shakeStep 1 to 8, the text drops 15 and then 30 pixels, the title switches to
            // panel image 0, and it sits 5 and then 10 pixels lower. Step 9 ends the showing
            // phase.
            ++shakeStep;
            if (shakeStep <= 2) {
                titleFrame = 3;
                textY += 15;
                titleY = textY - titleImage.getHeight();
            } else if (shakeStep <= 4) {
                titleFrame = 4;
                textY += 30;
                titleY = textY - titleImage.getHeight();
                titleImage = host.panelImages.select(0);
            } else if (shakeStep <= 6) {
                titleFrame = 4;
                textY += 30;
                titleY = (textY - titleImage.getHeight()) + 5;
                titleImage = host.panelImages.select(0);
            } else if (shakeStep <= 8) {
                textY += 30;
                titleY = (textY - titleImage.getHeight()) + 10;
                titleImage = host.panelImages.select(0);
                titleFrame = 4;
            } else {
                shakeStep = 0;
                showing = false;
            }
        } else {
            textY = boardY + 25;
            titleY = textY - titleImage.getHeight();
        }

        if (shaking) {
            // ticks grows by 0, 1, 2 or 3 per frame as randomRange picks, so the length of each
            // speed stage varies from spin to spin.
            switch (GameCanvas.randomRange(0, 3)) {
                case 0:
                    break;
                case 1:
                    ++ticks;
                    break;
                case 2:
                    ticks += 2;
                    break;
                case 3:
                    ticks += 3;
                    break;
            }
            // The reel slows down step by step, then stops on a whole symbol
            if (ticks < 10 + threshold) {
                scrollOffset += (6 * speedFactor) + baseSpeed;
            } else if (ticks < 18 + threshold) {
                scrollOffset += (5 * speedFactor) + baseSpeed;
            } else if (ticks < 26 + threshold) {
                scrollOffset += (4 * speedFactor) + baseSpeed;
            } else if (ticks < 30 + threshold) {
                scrollOffset += (3 * speedFactor) + baseSpeed;
            } else if (ticks < 32 + threshold) {
                scrollOffset += (2 * speedFactor) + baseSpeed;
            } else if (scrollOffset % (windowImage.getHeight() / 3) == 0) {
                ticks = 0;
                shaking = false;
                // Row height is a third of the window image; for a 102-pixel image, a stop at
                // offset 68 selects row 2. The offset only grows and is wrapped below one image
                // height at the end of each frame, so the row is 0, 1 or 2.
                selected = scrollOffset / (windowImage.getHeight() / 3);
            } else {
                ++scrollOffset;
            }
            if (scrollOffset >= windowImage.getHeight() || scrollOffset <= -windowImage.getHeight()) {
                scrollOffset = 0;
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

        // The window image is drawn twice, the second copy one image height higher, so the
        // scrolled strip wraps without a gap.
        GameCanvas.drawClipped(windowImage, 14 + boardX, 29 + boardY, 0, scrollOffset, 48, 34);
        GameCanvas.drawClipped(windowImage, 14 + boardX, 29 + boardY, 0, scrollOffset - windowImage.getHeight(), 48, 34);

        g.setClip(14 + boardX, 29 + boardY, 48, 34);
        // Symbols repeat front, middle, back every three rows with a pitch of height + 2, so the
        // strip looks the same after a wrap. + binds tighter than <<, so the shifts multiply the
        // whole pitch by 2 and by 4.
        g.drawImage(middleImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2) - scrollOffset, 20);
        g.drawImage(frontImage, 14 + boardX + 4, 29 + boardY + 0 - scrollOffset, 20);
        g.drawImage(backImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2 << 1) - scrollOffset, 20);
        g.drawImage(middleImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2 << 2) - scrollOffset, 20);
        g.drawImage(frontImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2) * 3 - scrollOffset, 20);
        g.drawImage(backImage, 14 + boardX + 4, 29 + boardY + (frontImage.getHeight() + 2) * 5 - scrollOffset, 20);

        // The clip is reset to the full 240 by 320 screen before the title and pointer are drawn.
        // select(titleFrame) must come before panelImages.image is read, because that field is
        // what gets drawn.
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
