/*
 * Plays one frame range of the shared host.sprite at a time, at a position taken from owner's
 * bubbles. Each start method sets the range and either loops it or, when holding is true, plays it
 * once and then sets done and clears active. draw must be called each frame: it advances the
 * frame, applies any slide in or out, and paints the sprite plus, while sliding, an effect image.
 * setAlternate switches to drawMode 2 and the second bubble's x.
 */
package app.game2;

import app.game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator {
    private boolean alternate;
    private LandlordTable owner;
    int frame;
    /**
     * frameStep is the number of draw calls per frame and must be non-zero before draw, which
     * takes tickCounter % frameStep. startJump, startHurt, startBlock, startCast, startFall and
     * startRun keep the previous value.
     */
    private int frameStep;
    int x;
    int y;
    boolean active;
    boolean done;
    private CommonUi host;
    private int drawMode;
    boolean holding;
    int startFrame;
    int endFrame;
    private int tickBase = 0;
    private int tickCounter = 0;
    boolean slidingIn;
    boolean slidingOut;

    public SpriteAnimator(LandlordTable instance) {
        this.owner = instance;
        host = instance.dialog;
    }

    public final void initPosition() {
        x = owner.firstBubble.posX;
        y = owner.firstBubble.posY;
        frameStep = 2;
    }

    public final void setAlternate(boolean alt) {
        alternate = alt;
        if (alternate) {
            drawMode = 2;
            x = owner.secondBubble.posX;
        } else {
            x = owner.firstBubble.posX;
            drawMode = 0;
        }
        y = owner.firstBubble.posY;
    }

    public final void startWalk() {
        startFrame = 425;
        endFrame = 431;
        frame = startFrame;
        holding = false;
        activate();
        frameStep = 2;
    }

    public final void startJump() {
        startFrame = 435;
        endFrame = 437;
        frame = startFrame;
        holding = true;
        activate();
    }

    public final void startHurt() {
        startFrame = 406;
        endFrame = 408;
        frame = startFrame;
        holding = true;
        activate();
    }

    public final void startBlock() {
        startFrame = 412;
        endFrame = 417;
        frame = startFrame;
        holding = true;
        activate();
    }

    public final void startCast() {
        startFrame = 418;
        endFrame = 424;
        frame = startFrame;
        holding = true;
        activate();
    }

    public final void startFall() {
        startFrame = 432;
        endFrame = 434;
        frame = startFrame;
        holding = true;
        activate();
    }

    public final void startRun() {
        startFrame = 409;
        endFrame = 411;
        frame = startFrame;
        holding = true;
        activate();
    }

    public final void startIdle() {
        startFrame = 394;
        endFrame = 396;
        frame = 394;
        holding = false;
        activate();
        frameStep = 2;
    }

    public final void startWin() {
        startFrame = 389;
        endFrame = 393;
        frame = 389;
        holding = false;
        activate();
        frameStep = 2;
    }

    public final void startCrouch() {
        startFrame = 397;
        endFrame = 398;
        frame = 397;
        holding = false;
        activate();
        frameStep = 4;
    }

    public final void startGuard() {
        if (alternate) {
            startFrame = 464;
            endFrame = 465;
            frame = startFrame;
        } else {
            startFrame = 399;
            endFrame = 400;
            frame = startFrame;
        }
        holding = false;
        activate();
        frameStep = 5;
    }

    private void activate() {
        active = true;
        done = false;
    }

    public final void deactivate() {
        active = false;
        done = false;
        holding = false;
    }

    public final void draw(Graphics g) {
        // tickCounter starts at 0, so the first draw advances the frame at once. With frameStep 2,
        // the frame then advances on every second call (counter 1, then 2, then advance).
        if (tickCounter % frameStep == 0) {
            frame++;
            tickCounter = 1;
        } else {
            tickCounter++;
        }
        if (holding) {
            // A held range is cleared once it passes endFrame, leaving frame 0, which
            // resetAtEnd(0, 0, 0) keeps at 0.
            if (frame >= endFrame + 1) {
                startFrame = 0;
                endFrame = 0;
                frame = 0;
                active = false;
                holding = false;
                done = true;
            }
        }
        // Looping ranges wrap: a walk over 425 to 431 goes from 432 back to 425.
        frame = IndexUtil.resetAtEnd(frame, startFrame, endFrame);
        if (slidingIn) {
            // Sliding in moves 10 pixels right per draw until x reaches 240. It then returns to
            // the rest spot (x 110 when alternate, otherwise the first bubble's x, with y 90) and
            // marks done.
            if ((x += 10) >= 240) {
                if (alternate) {
                    x = 110;
                } else {
                    x = owner.firstBubble.posX;
                }
                y = 90;
                active = false;
                done = true;
                slidingIn = false;
            }
        }
        if (slidingOut) {
            // Sliding out moves 10 pixels up and 8 pixels left per draw until x is 40 or less,
            // then returns to the same rest spot.
            y -= 10;
            if ((x -= 8) <= 40) {
                if (alternate) {
                    x = 110;
                } else {
                    x = owner.firstBubble.posX;
                }
                y = 90;
                active = false;
                done = true;
                slidingOut = false;
            }
        }
        if (active) {
            host.sprite.setFrame(frame);
            // In mode 2 the anchor is measured from the frame's right edge (width - anchorX).
            // Both branches add 100 to x and y.
            if (drawMode == 2) {
                host.sprite.draw(x + 100 - (host.sprite.getWidth() - host.sprite.getAnchorX()), y + 100 - host.sprite.getAnchorY(), drawMode);
            } else {
                host.sprite.draw(x + 100 - host.sprite.getAnchorX(), y + 100 - host.sprite.getAnchorY(), drawMode);
            }
        }
        if (slidingIn) {
            if (drawMode != 2) {
                GameCanvas.drawAnchored(host.effectImages.select(frame), x, y, 3);
            } else {
                // In drawMode 2, the effect is placed at 240 - x, mirroring the position across
                // the 240-pixel width.
                g.drawImage(host.effectImages.select(frame), 240 - x, y, 3);
            }
        }
        if (slidingOut) {
            if (drawMode != 2) {
                GameCanvas.drawAnchored(host.effectImages.select(frame), x, y, 3);
                return;
            }
            g.drawImage(host.effectImages.select(frame), 240 - x, y, 3);
        }
    }
}
