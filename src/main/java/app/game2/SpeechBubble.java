/*
 * Drives one seat's animated character and its speech bubble. setLayout picks a row of frameTable,
 * and setState turns a state number into a frame range, an animator action and possibly a random
 * phrase from Phrases. Each paintBack call then starts queued text, times out shown text, runs the
 * idle and frame timers, ends one-shot animations and draws the sprite. The static speaking flag
 * and randomTimer are shared by every instance, so a bubble only starts text while no other is
 * speaking, and otherwise queues it through textPending. Game events arrive through onBomb,
 * onRoundEnd, onPass and update, and one-shot states fall back to state 3 through reset.
 */
package app.game2;

import app.game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class SpeechBubble {

    private CommonUi ui;
    private LandlordTable game;
    SpriteAnimator animator;
    private int layout;            // dialogue layout (0-7)
    private boolean onRight;
    private boolean busy;
    /**
     * Shared by all instances: set when any bubble starts text and cleared when that text times
     * out, which keeps other bubbles from starting their own meanwhile.
     */
    private static boolean speaking;
    /**
     * Number of paintBack calls a phrase stays visible.
     */
    private int displayFrames = 20;       // talk display frames
    /**
     * paintBack advances frameIndex once every period calls; setState always sets it to 4.
     */
    private int period;          // animation speed
    /**
     * Inclusive frame bounds of the current state; paintBack holds frameIndex between them after
     * each advance.
     */
    private int minFrame;
    private int maxFrame;
    private int textTimer;
    private int frameIndex;
    int posX;
    int posY;
    private int drawMode;
    private boolean textVisible;
    private boolean textPending;
    /**
     * State whose phrase is waiting while textPending is set; only the latest queued state is
     * kept.
     */
    private int state;
    private String text;
    /**
     * State last applied by setState, after the 9-to-8 and empty-range adjustments; reset, onPass,
     * update and the idle timer test it.
     */
    private int phase;
    private int idleTimer = GameCanvas.randomMask(40);

    private int tickCounter = 0;
    /**
     * Static, so every instance's update call advances the same count.
     */
    private static int randomTimer = GameCanvas.randomRange(0, 1);
    // one row per layout; entry n is the first frame of state n, entry n + 1 bounds its range
    private int[][] frameTable;

    /**
     * ui comes from the table's dialog, and the animator is built from the same table.
     */
    public SpeechBubble(LandlordTable g) {
        this.game = g;
        this.ui = g.dialog;
        this.frameTable = new int[][]{
                {0, 5, 10, 19, 22, 37, 41, 44, 47, 48},
                {49, 54, 62, 72, 78, 84, 91, 96, 99, 100},
                {101, 110, 115, 125, 130, 139, 145, 148, 151, 152},
                {153, 156, 159, 168, 174, 181, 188, 193, 196, 197},
                {198, 201, 204, 217, 220, 230, 233, 235, 238, 239},
                {240, 243, 246, 259, 262, 270, 275, 280, 283, 284},
                {285, 291, 294, 302, 310, 316, 322, 327, 330, 331},
                {332, 341, 345, 354, 360, 366, 377, 382, 385, 386}
        };
        this.animator = new SpriteAnimator(g);
    }

    /**
     * Sets the start position, loads layout row 1 (requested as 0) and plays state 4 once, which
     * returns to state 3 when its frames run out.
     */
    public final void init() {
        this.posX = -70;
        this.posY = 90;
        this.setLayout(0);
        this.setState(4);
        this.animator.initPosition();
    }

    /**
     * Moves the character to x 110 and sets drawMode 2, which paintBack uses to measure the sprite
     * anchor from the other side.
     */
    public final void placeOnRight() {
        this.onRight = true;
        if (this.onRight) {
            this.drawMode = 2;
            this.posX = 110;
        } else {
            this.drawMode = 0;
        }
    }

    /**
     * Swaps requested layouts 0 and 1, and 2 and 7, then loads the state 3 range of the resulting
     * row. Since 3 never equals frameTable[0].length - 2 (8), the bounds skip both table entries:
     * setLayout(0) uses row 1, giving frameIndex 72, minFrame 73 and maxFrame 77.
     */
    public final void setLayout(int layout) {
        this.layout = layout;
        switch (this.layout) {
            case 0:
                this.layout = 1;
                break;
            case 1:
                this.layout = 0;
                break;
            case 2:
                this.layout = 7;
                break;
            case 7:
                this.layout = 2;
                break;
            default:
                break;
        }
        this.frameIndex = this.frameTable[this.layout][3];
        if (3 == this.frameTable[0].length - 2) {
            this.minFrame = this.frameTable[this.layout][3];
        } else {
            this.minFrame = this.frameTable[this.layout][3] + 1;
        }
        if (3 == this.frameTable[0].length - 2) {
            this.maxFrame = this.frameTable[this.layout][4];
        } else {
            this.maxFrame = this.frameTable[this.layout][4] - 1;
        }
    }

    /**
     * Starts the matching animator action, loads the state's frame range and, for states 0, 1, 2
     * and 5, may start a phrase.
     */
    public final void setState(int state) {
        if (state == 0) {
            this.animator.startIdle();
        } else if (state == 8) {
            this.animator.startWin();
        } else if (state == 7) {
            this.animator.startCrouch();
        } else if (state == 6) {
            this.animator.startGuard();
        } else if (state == 9) {
            // State 9 plays the walk action but takes state 8's frames and phase.
            state = 8;
            this.animator.startWalk();
        } else {
            this.animator.deactivate();
        }
        // states 2, 3, 4 and 5 play through once before returning to idle
        if (state == 2 || state == 3 || state == 4 || state == 5) {
            this.busy = true;
        }

        this.period = 4;
        // an empty frame range falls through to the next state's range
        if (this.frameTable[this.layout][state]
                == this.frameTable[this.layout][state + 1]) {
            state++;
        }
        this.frameIndex = this.frameTable[this.layout][state];
        // calculate min/max frame indices
        if (state == this.frameTable[0].length - 2) {
            this.minFrame = this.frameTable[this.layout][state];
        } else {
            this.minFrame = this.frameTable[this.layout][state] + 1;
        }
        if (state == this.frameTable[0].length - 2) {
            this.maxFrame = this.frameTable[this.layout][state + 1];
        } else {
            this.maxFrame = this.frameTable[this.layout][state + 1] - 1;
        }

        // on the right, layout 0 uses custom frame ranges for some states
        if (this.layout == 0 && this.onRight) {
            switch (state) {
                case 1:
                    this.minFrame = 459;
                    this.frameIndex = 459;
                    this.maxFrame = 463;
                    break;
                case 4:
                    this.minFrame = 444;
                    this.frameIndex = 444;
                    this.maxFrame = 458;
                    break;
                default:
                    break;
            }
        }

        // if no text being spoken, start talking
        if (!SpeechBubble.speaking) {
            // States 0, 1, 2 and 5 speak from phrase groups 1, 2, 3 and 0 of the current layout.
            switch (state) {
                case 0:
                    this.text = this.pickPhrase(1);
                    this.textVisible = true;
                    SpeechBubble.speaking = true;
                    break;
                case 1:
                    this.text = this.pickPhrase(2); // random select speech text for layout
                    this.textVisible = true;
                    SpeechBubble.speaking = true;
                    break;
                case 2:
                    this.text = this.pickPhrase(3);
                    this.textVisible = true;
                    SpeechBubble.speaking = true;
                    break;
                case 5:
                    this.text = this.pickPhrase(0);
                    this.textVisible = true;
                    SpeechBubble.speaking = true;
                    break;

                default:
                    break;
            }
        } else {
            // if already speaking, remember the text to show once the current one ends
            if (state == 0 || state == 1 || state == 2) {
                this.textPending = true;
                this.state = state;
            }
        }
        // phase stores the adjusted state, so an empty-range bump or the 9-to-8 change shows here.
        this.phase = state;
    }

    /**
     * False only while a one-shot state (2 to 5) is still playing.
     */
    public final boolean isIdle() {
        if (busy) return false;
        return true;
    }

    public final void paint(Graphics g) {
        if (!(this.textVisible && SpeechBubble.speaking)) return;
        g.setColor(0xFFFFFF);
        if (this.onRight) {
            GameCanvas.drawAnchored(CommonUi.images.select(5), 120, 80, 3);
        } else {
            g.drawImage(CommonUi.images.select(5), 120, 80, 3);
        }
        // Text starts 10 pixels higher when countLines(text, 110) reports two or more lines.
        if (ui.countLines(this.text, 110) < 2) {
            ui.drawText(g, this.text, 70, 55, 110, 18);
        } else {
            ui.drawText(g, this.text, 70, 45, 110, 18);
        }
    }

    /**
     * Order matters: the end check looks for maxFrame + 1, so it has to run after the advance and
     * before the frame is held inside its range.
     */
    public final void paintBack(Graphics g) {
        if (this.textPending && !SpeechBubble.speaking) {
            // Only states 0 to 2 are ever queued, using the same phrase groups as setState.
            switch (this.state) {
                case 0:
                    this.text = this.pickPhrase(1);
                    break;
                case 1:
                    this.text = this.pickPhrase(2);
                    break;
                case 2:
                    this.text = this.pickPhrase(3);
                    break;
                default:
                    break;
            }
            this.textVisible = true;
            SpeechBubble.speaking = true;
            this.textPending = false;
        }
        // if text is visible and we're speaking, count down to hide
        if (this.textVisible && SpeechBubble.speaking) {
            this.textTimer++;
            // displayFrames counts paintBack calls. After 20 renders both the text and the shared
            // speaking flag clear.
            if (this.textTimer >= this.displayFrames) {
                this.textVisible = false;
                SpeechBubble.speaking = false;
                this.textTimer = 0;
            }
        }

        // === IDLE TIMER ===
        this.idleTimer++;
        // Past 100 calls, a random pick of 0 while phase is 3 and the table's state is 7 plays
        // state 4; any other outcome restarts the count. Once state 4 starts, phase is 4, so the
        // next check restarts the count.
        if (this.idleTimer >= 100) {
            if (GameCanvas.randomRange(0, 2) == 0 && this.phase == 3
                    && this.game.state == 7) {
                this.setState(4);
            } else {
                this.idleTimer = 0;
            }
        }

        // === ANIMATION SPEED: advance one frame every period ticks ===
        if (this.tickCounter % this.period == 0) {
            this.frameIndex++;
            this.tickCounter = 1;
        } else {
            this.tickCounter++;
        }

        // === END OF A ONE-SHOT ANIMATION ===
        if (this.busy) {
            // busy mode: check if animation finished
            if (this.frameIndex == this.maxFrame + 1) {
                if (this.phase == 4) {
                    // Finishing state 4 restarts the idle count.
                    this.idleTimer = 0;
                }
                this.reset(); // go back to idle (state 3)
                this.busy = false;
            }
        }

        // === CLAMP FRAME TO RANGE ===
        this.frameIndex = MathUtil.clamp(this.frameIndex, this.minFrame,
                this.maxFrame);

        // Counters go back to 0 above 300 so they stay bounded.
        if (this.idleTimer > 300) this.idleTimer = 0;
        if (this.textTimer > 300) this.textTimer = 0;
        if (SpeechBubble.randomTimer > 300) SpeechBubble.randomTimer = 0;
        if (this.tickCounter > 300) this.tickCounter = 0;
        this.ui.sprite.setFrame(frameIndex);
        // In drawMode 2 the x offset uses width minus anchorX instead of anchorX; both cases add
        // 100 to the position.
        if (this.drawMode == 2) {
            this.ui.sprite.draw(this.posX + 100 - (this.ui.sprite.getWidth() - this.ui.sprite.getAnchorX()),
                    this.posY + 100 - this.ui.sprite.getAnchorY(), this.drawMode);
        } else {
            this.ui.sprite.draw(this.posX + 100 - this.ui.sprite.getAnchorX(),
                    this.posY + 100 - this.ui.sprite.getAnchorY(), this.drawMode);
        }
        this.animator.draw(g);
    }

    /**
     * State 2 is a one-shot that also speaks from phrase group 3.
     */
    public final void onBomb() {
        this.setState(2);
    }

    /**
     * Pressing fire (-5) or 5 restarts the shared timer at a random low value. When it reaches
     * exactly 200, a bubble in state 3 with no text showing plays state 5, and the timer restarts
     * either way.
     */
    public final void update() {
        SpeechBubble.randomTimer++;
        if (GameCanvas.prevKey == -5 || GameCanvas.prevKey == 53) { // fire or key 5
            SpeechBubble.randomTimer = GameCanvas.randomRange(0, 1);
        }
        if (SpeechBubble.randomTimer == 200) {
            if (!SpeechBubble.speaking && this.phase == 3) {
                setState(5);
            }
            SpeechBubble.randomTimer = GameCanvas.randomRange(0, 1);
        }
    }

    public final void onRoundEnd() {
        // A negative stat selects state 1, otherwise state 0. The stat index is 1 on the right
        // and 2 otherwise.
        int tableIdx = this.onRight ? 1 : 2;
        if (this.game.game.scoreDelta[tableIdx] < 0) {
            this.setState(1);
        } else {
            this.setState(0);
        }
    }

    /**
     * Returns to state 3 except from states 0, 1, 6 and 7, which stay until another call changes
     * them; onPass ends 6 and 7.
     */
    public final void reset() {
        if (this.phase == 6 || this.phase == 7
                || this.phase == 0 || this.phase == 1) {
            return;
        }
        this.setState(3);
    }

    public final void onPass() {
        if (this.phase == 6 || this.phase == 7) {
            this.setState(3);
        }
    }

    /**
     * The argument is a phrase group, not the phase field. It returns a random entry from that
     * group of the Phrases array for the current layout row, which is the remapped value setLayout
     * stored.
     */
    private String pickPhrase(int phase) {
        switch (this.layout) {
            case 0: {
                int n = GameCanvas.randomRange(0, Phrases.layout0[phase].length - 1);
                return Phrases.layout0[phase][n];
            }
            case 1: {
                int n = GameCanvas.randomRange(0, Phrases.layout1[phase].length - 1);
                return Phrases.layout1[phase][n];
            }
            case 2: {
                int n = GameCanvas.randomRange(0, Phrases.layout2[phase].length - 1);
                return Phrases.layout2[phase][n];
            }
            case 3: {
                int n = GameCanvas.randomRange(0, Phrases.layout3[phase].length - 1);
                return Phrases.layout3[phase][n];
            }
            case 4: {
                int n = GameCanvas.randomRange(0, Phrases.layout4[phase].length - 1);
                return Phrases.layout4[phase][n];
            }
            case 5: {
                int n = GameCanvas.randomRange(0, Phrases.layout5[phase].length - 1);
                return Phrases.layout5[phase][n];
            }
            case 6: {
                int n = GameCanvas.randomRange(0, Phrases.layout6[phase].length - 1);
                return Phrases.layout6[phase][n];
            }
            case 7: {
                int n = GameCanvas.randomRange(0, Phrases.layout7[phase].length - 1);
                return Phrases.layout7[phase][n];
            }
            default:
                return null;
        }
    }
}
