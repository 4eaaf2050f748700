package app.game2;

import app.game.GameCanvas;
import app.game.SoundClip;
import app.game.StringTable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start-up and drawing engine. It runs the start-up
 * screens of LoadScreen, holds the image sets, the character sprite and the sounds, the card
 * settings the deal reads, draws cards and wrapped text, and keeps the dialogs (tips, toasts and
 * yes/no confirmations) that the table and its parts open. CardSprites builds the game on it.
 */
public abstract class CommonUi {
    /**
     * The value GameCanvas gives every key field when no key is held.
     */
    public static final int NO_KEY = 268435455;
    /**
     * Start-up screens: 0 the loading bar, 1 the sound prompt, 2 the tile wipe, 3 on the game.
     */
    public static int screen;
    public static int lastScreen;
    /**
     * One per painted frame; LoadScreen starts a load step on even values only.
     */
    public static int frameCounter;
    private static LoadScreen loadScreen;

    public static ImageSet images;
    public static ImageSet backgroundSprites;
    public ImageSet panelImages;
    public ImageSet effectImages;
    public FrameSprite sprite;

    public static SoundClip soundMove;
    public static SoundClip soundConfirm;
    public static SoundClip soundCancel;
    public static SoundClip soundReject;
    public static SoundClip soundTap;
    public static SoundClip soundBig;
    public static SoundClip soundStart;
    public static SoundClip soundStop;
    public static SoundClip soundFanfare;
    public static SoundClip soundPassVoice;
    public static SoundClip soundPassVoiceAlt;
    public static SoundClip SOUND_USE;
    public static SoundClip SOUND_SELECT;

    /**
     * 1 is the 17-card deal, 0 the 13-card one without 3, 4 and 5; totalCards is the hand size
     * that goes with it. The table reads both when it deals.
     */
    public static int gameMode = 1;
    public static int totalCards = 17;

    /**
     * A tip is up: the table takes no play keys until it is closed (or its frames run out).
     * dialogType is the tip's kind: 0 plain, 1 the lord's shown hand, 4 the item tip.
     */
    public boolean dialogBusy;
    public int dialogType;
    String tipText;
    int tipFrames;
    String toastText;
    int toastFrames;
    /**
     * A yes/no confirmation waits for its answer; dialogResult is 0 for yes and 1 for no, and
     * endFlag is raised once it is answered.
     */
    public boolean dialogWait;
    public int dialogResult;
    String confirmText;
    public static boolean endFlag;
    /**
     * The confirmation takes an answer. A confirmation opened with waitRelease takes none until
     * the key held when it opened is let go.
     */
    public static boolean endEnabled;
    /**
     * Both count down once a frame. While inputLock runs, mapKey gives no key (set when a scene
     * changes); toggleCooldown starts at 15 when a dialog is closed and keeps the item panel
     * from toggling for the frames after.
     */
    public static int inputLock;
    public static int toggleCooldown;
    /**
     * The key that closed a dialog this frame; mapKey hides it from the rest of the frame.
     */
    int consumedKey = NO_KEY;

    /**
     * {width, height} per scale: 0 a hand card, 1 a card on the table (12 px apart), 2 a small
     * bottom card (13 px apart), 3 a selected hand card, taller than 0.
     */
    private static final int[][] CARD_SIZES = {
            {30, 40}, {24, 32}, {18, 24}, {30, 48}
    };
    /**
     * Ranks 0 to 12 are 3 up to K, A and 2.
     */
    static final String[] RANK_NAMES = {
            "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"
    };
    private static Image[] shadeTiles = new Image[6];
    private static int[] shadeColors = new int[6];

    protected CommonUi() {
        loadScreen = new LoadScreen(this);
        setScreen(0);
    }

    /**
     * LoadScreen calls this when it is built on this object.
     */
    public final void init() {
        screen = 0;
        lastScreen = 0;
        frameCounter = 0;
        this.dialogBusy = false;
        this.dialogWait = false;
        this.toastFrames = 0;
        endFlag = false;
    }

    /**
     * Loads the part of the resources that goes with one step of the loading bar (4, 14 ... 114).
     */
    public abstract void loadStep(int target);

    /**
     * Draws the start-up screen that is showing.
     */
    public final void paint(Graphics g) {
        frameCounter++;
        loadScreen.paint();
    }

    /**
     * Every start-up screen hands on with 3 when it is done, so they show in turn: the loading
     * bar, the sound prompt, the tile wipe, then the game.
     */
    public static void setScreen(int n) {
        if (n == 3 && screen < 2) {
            n = screen + 1;
        }
        lastScreen = screen;
        screen = n;
        loadScreen.release();
        loadScreen.reset();
    }

    public static void drawLeftSoftKey(String text, int color) {
        drawLabel(GameCanvas.graphics, text, 3, 318, 36, color, 0);
    }

    public static void drawRightSoftKey(String text, int color) {
        drawLabel(GameCanvas.graphics, text, 237, 318, 40, color, 0);
    }

    /**
     * Text with a one-pixel outline.
     */
    public static void drawLabel(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static int[] cardSize(int scale) {
        return CARD_SIZES[scale];
    }

    /**
     * Draws a card face up with its top-left corner at x, y: rank 0..12 (3 up to 2) with suit 0
     * spades, 1 hearts, 2 clubs, 3 diamonds, or rank 13 a joker (suit 0 the big one, 1 the
     * small one).
     */
    public static void drawCard(Graphics g, int scale, int suit, int rank, int x, int y) {
        int w = CARD_SIZES[scale][0];
        int h = CARD_SIZES[scale][1];
        int fontHeight = GameCanvas.font.getHeight();
        drawBlankCard(g, scale, x, y);
        if (rank == 13) {
            // Red for the big joker and black for the small one, as on the cards.
            g.setColor(suit == 0 ? 13631488 : 0);
            if (scale == 2) {
                g.drawString("王", x + 2, y + 1, 20);
                return;
            }
            g.drawString(suit == 0 ? "大" : "小", x + 2, y + 1, 20);
            g.drawString("王", x + 2, y + fontHeight, 20);
            return;
        }
        g.setColor((suit & 1) == 1 ? 13631488 : 0);
        g.drawString(RANK_NAMES[rank], x + 1, y + 1, 20);
        // The mark under the rank shows where cards overlap sideways, the one at the top right
        // where they are stacked downwards.
        int mark = scale == 2 ? 5 : 7;
        drawSuit(g, suit, x + 2, y + fontHeight + 1, mark);
        if (scale != 2) {
            drawSuit(g, suit, x + w - mark - 2, y + 3, mark - 2);
            drawSuit(g, suit, x + w - 15, y + h - 15, 11);
        }
    }

    /**
     * The white rounded face; a selected card (scale 3) is tinted.
     */
    static void drawBlankCard(Graphics g, int scale, int x, int y) {
        int w = CARD_SIZES[scale][0];
        int h = CARD_SIZES[scale][1];
        g.setColor(scale == 3 ? 16775359 : 16777215);
        g.fillRoundRect(x, y, w - 1, h - 1, 6, 6);
        g.setColor(4210752);
        g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
    }

    /**
     * A suit mark of size s drawn from primitives inside the s by s square at x, y, in the colour
     * already set.
     */
    private static void drawSuit(Graphics g, int suit, int x, int y, int s) {
        int half = s >> 1;
        switch (suit) {
            case 0:
                g.fillTriangle(x + half, y, x, y + s * 2 / 3, x + s, y + s * 2 / 3);
                g.fillArc(x, y + s / 3, half + 1, half + 1, 0, 360);
                g.fillArc(x + s - half - 1, y + s / 3, half + 1, half + 1, 0, 360);
                g.fillRect(x + half - (s > 7 ? 1 : 0), y + half, s > 7 ? 2 : 1, s - half);
                return;
            case 1:
                g.fillArc(x, y, half + 1, half + 1, 0, 360);
                g.fillArc(x + s - half - 1, y, half + 1, half + 1, 0, 360);
                g.fillTriangle(x, y + (half >> 1) + 1, x + s, y + (half >> 1) + 1, x + half, y + s);
                return;
            case 2:
                g.fillArc(x + (s - half) / 2 - 1, y, half + 2, half + 2, 0, 360);
                g.fillArc(x, y + half - 1, half + 1, half + 1, 0, 360);
                g.fillArc(x + s - half - 1, y + half - 1, half + 1, half + 1, 0, 360);
                g.fillRect(x + half - (s > 7 ? 1 : 0), y + half, s > 7 ? 2 : 1, s - half);
                return;
            default:
                g.fillTriangle(x + half, y, x, y + half, x + s, y + half);
                g.fillTriangle(x, y + half, x + s, y + half, x + half, y + s);
                return;
        }
    }

    /**
     * Fills a rectangle with a colour that carries its own alpha (0xAARRGGBB), tiling a 32 by 32
     * see-through image made once per colour.
     */
    static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        Image tile = null;
        for (int i = 0; i < shadeColors.length && shadeTiles[i] != null; i++) {
            if (shadeColors[i] == argb) {
                tile = shadeTiles[i];
            }
        }
        if (tile == null) {
            int[] pixels = new int[1024];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            tile = Image.createRGBImage(pixels, 32, 32, true);
            // The oldest colour gives way when all slots are taken.
            System.arraycopy(shadeTiles, 0, shadeTiles, 1, shadeTiles.length - 1);
            System.arraycopy(shadeColors, 0, shadeColors, 1, shadeColors.length - 1);
            shadeTiles[0] = tile;
            shadeColors[0] = argb;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int tileY = y; tileY < y + h; tileY += 32) {
            for (int tileX = x; tileX < x + w; tileX += 32) {
                g.drawImage(tile, tileX, tileY, 20);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Number of lines s takes when wrapped to width.
     */
    public final int countLines(String s, int width) {
        return StringTable.splitLines(s, width, 0)[0];
    }

    /**
     * Draws s wrapped to width from its top-left corner, lineHeight apart, in the colour set.
     */
    public final void drawText(Graphics g, String s, int x, int y, int width, int lineHeight) {
        byte[] lines = StringTable.splitLines(s, width, 0);
        int start = 0;
        for (int i = 1; i <= lines[0]; i++) {
            g.drawSubstring(s, start, lines[i], x, y + (i - 1) * lineHeight, 20);
            start += lines[i];
        }
    }

    /**
     * The key to act on this frame: none while inputLock runs or when the key has just closed a
     * dialog. GameCanvas.prevKey is left as it is, so a caller may read it twice.
     */
    public final int mapKey(int key) {
        if (inputLock > 0 || key == this.consumedKey) {
            return NO_KEY;
        }
        return key;
    }

    /**
     * Opens a tip. frames -1 keeps it up until it is closed (5 or fire for kind 0, * for the
     * lord's shown hand of kind 1, 0 for the item tip of kind 4); otherwise it closes itself
     * after that many frames.
     */
    public final void showTip(String text, int frames, int kind) {
        this.tipText = text;
        this.tipFrames = frames;
        this.dialogType = kind;
        this.dialogBusy = true;
    }

    /**
     * A short notice that takes no keys and goes after frames frames.
     */
    public final void showToast(String text, int frames) {
        this.toastText = text;
        this.toastFrames = frames;
    }

    public final void closeDialog() {
        if (this.dialogBusy) {
            this.consumedKey = GameCanvas.prevKey;
            toggleCooldown = 15;
        }
        this.dialogBusy = false;
        this.dialogType = 0;
        this.tipText = null;
    }

    /**
     * Opens a yes/no confirmation. The table reads the yes keys itself; the no key (right soft
     * key) is taken by answerConfirm.
     */
    public final void showConfirm(String text, boolean waitRelease) {
        this.confirmText = text;
        this.dialogWait = true;
        this.dialogResult = -1;
        endEnabled = !waitRelease;
        endFlag = false;
    }

    /**
     * Closes the confirmation as answered yes.
     */
    public final void closeConfirm() {
        if (this.dialogWait) {
            this.consumedKey = GameCanvas.prevKey;
        }
        this.dialogWait = false;
        this.dialogResult = 0;
        this.confirmText = null;
    }

    /**
     * Takes the no key of an open confirmation: it closes with result 1 and raises endFlag.
     */
    final void answerConfirm() {
        if (!this.dialogWait) {
            return;
        }
        if (!endEnabled) {
            if (GameCanvas.key == NO_KEY) {
                endEnabled = true;
            }
            return;
        }
        if (this.mapKey(GameCanvas.prevKey) == -7) {
            GameCanvas.playSound(soundCancel, false);
            this.closeConfirm();
            this.dialogResult = 1;
            endFlag = true;
        }
    }

    /**
     * Draws the open tip and counts its frames down. The box leaves extra pixels under the text
     * for what the caller draws there, and a last line for the hint on how to close it.
     */
    final void drawTip(Graphics g, int extra, String hint) {
        int lineHeight = GameCanvas.font.getHeight() + 2;
        if (!this.dialogBusy || this.tipText == null) {
            return;
        }
        int height = this.countLines(this.tipText, 200) * lineHeight + 12 + extra + (hint != null ? lineHeight : 0);
        fillPanel(g, 12, 96, 216, height);
        g.setColor(16777215);
        this.drawText(g, this.tipText, 20, 102, 200, lineHeight);
        if (hint != null) {
            g.setColor(16776960);
            g.drawString(hint, 120, 96 + height - lineHeight - 4, 17);
        }
        if (this.tipFrames > 0) {
            this.tipFrames--;
            if (this.tipFrames == 0) {
                this.dialogBusy = false;
                this.dialogType = 0;
                this.tipText = null;
            }
        }
    }

    /**
     * Draws the toast (counting its frames down) and the open confirmation.
     */
    final void drawNotices(Graphics g) {
        int lineHeight = GameCanvas.font.getHeight() + 2;
        if (this.toastFrames > 0 && this.toastText != null) {
            int width = GameCanvas.font.stringWidth(this.toastText);
            if (width > 216) {
                width = 216;
            }
            int lines = this.countLines(this.toastText, width);
            fillPanel(g, 120 - width / 2 - 8, 186, width + 16, lines * lineHeight + 8);
            g.setColor(16776960);
            this.drawText(g, this.toastText, 120 - width / 2, 190, width, lineHeight);
            this.toastFrames--;
        }
        if (this.dialogWait && this.confirmText != null) {
            int lines = this.countLines(this.confirmText, 180);
            fillPanel(g, 22, 120, 196, lines * lineHeight + 16);
            g.setColor(16777215);
            this.drawText(g, this.confirmText, 30, 128, 180, lineHeight);
        }
    }

    /**
     * A dark see-through box with a light frame.
     */
    static void fillPanel(Graphics g, int x, int y, int w, int h) {
        fillAlpha(g, x, y, w, h, -1073741824);
        g.setColor(16763904);
        g.drawRect(x, y, w - 1, h - 1);
    }
}
