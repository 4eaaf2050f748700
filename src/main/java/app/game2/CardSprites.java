package app.game2;

import app.game.GameCanvas;
import app.game.SoundClip;
import app.game.StringTable;
import app.game.io.SoundPlayer;
import app.res.ResourceSet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game engine. GameCanvas creates it and,
 * once loading is done, calls update() then draw(g) every frame. It loads the resources step by
 * step behind the loading bar, then runs the scenes: the main menu, the settings, the help pages,
 * the table (with its dialogs, option menu and soft-key labels drawn over it) and the in-game
 * menu, and it keeps the score, the diamonds, the opened items and the settings in the record
 * store.
 */
public final class CardSprites extends CommonUi {
    /**
     * The pack the help pages are read from.
     */
    public static SoundPlayer loader;
    /**
     * 0 in a normal game; 1 to 19 walk the tutorial's tips, which the table shows and advances.
     */
    public static int sceneMode;
    public static int modeTipState;
    /**
     * Where the settings and help return to: 2 the in-game menu (set by the table before it opens
     * that menu), 1 the main menu.
     */
    public static int pendingMode;
    public static boolean tipsEnabled = true;
    /**
     * Scenes: 4 the main menu, 5 the settings, 6 the help, 7 the table, 8 the in-game menu. 16
     * (the result screen's right soft key) saves and goes back to the main menu.
     */
    private static int scene = 4;
    /**
     * The card count picked in the settings (17 or 13); gameMode and totalCards take it at the
     * next deal.
     */
    private static int cardChoice = 17;
    private static CardSprites instance;

    /**
     * The record layout: info codes are the byte offset << 4 | the length in bytes. A zeroed
     * record (the first run) reads as score 0, no diamonds, the 17-card game, tips and sound on.
     */
    private static final int SAVE_SCORE = 0x04;
    private static final int SAVE_DIAMONDS = 0x44;
    private static final int SAVE_ITEMS = 0x81;
    private static final int SAVE_THIRTEEN = 0x91;
    private static final int SAVE_TIPS_OFF = 0xa1;
    private static final int SAVE_SOUND_OFF = 0xb1;

    public ImageSet uiSprites;
    public ImageSet panelSprites;
    public ImageSet effectSprites;
    public ImageSet bidSprites;
    public ImageSet stackSprites;
    public ImageSet avatarSprites;
    public ImageSet icons;
    public ImageSet panels;
    public StringTable introPage;
    public StringTable controlsPage;
    public StringTable thirteenCardsPage;
    public StringTable itemsPage;
    public StringTable specialCardsPage;
    public StringTable supportPage;
    public StringTable aboutPage;
    public OptionMenu optionMenu;
    /**
     * Frames since the table last changed state (the table sets it to 0).
     */
    public int stateTimer;
    private LandlordTable table;
    private HelpMenu helpMenu;
    private int menuIndex;
    private int settingsRow;
    private boolean resultKeys;
    private boolean[] softVisible;
    private boolean[] softOverlay;

    private static final String[] MAIN_ITEMS = {"开始游戏", "游戏教程", "游戏设置", "游戏帮助", "退出游戏"};
    private static final String[] GAME_ITEMS = {"继续游戏", "游戏帮助", "游戏设置", "退出游戏"};

    public CardSprites(GameCanvas canvas) {
        super();
        instance = this;
        this.optionMenu = new OptionMenu();
        this.softVisible = new boolean[2];
        this.softOverlay = new boolean[2];
    }

    public final void loadStep(int target) {
        switch (target) {
            case 4:
                images = ResourceSet.images;
                backgroundSprites = new ImageSet("backgroundSprites");
                this.panelImages = new ImageSet("panelImages");
                this.effectImages = new ImageSet("effectImages");
                this.uiSprites = new ImageSet("uiSprites");
                this.panelSprites = new ImageSet("panelSprites");
                this.effectSprites = new ImageSet("effectSprites");
                this.bidSprites = new ImageSet("bidSprites");
                this.stackSprites = new ImageSet("stackSprites");
                this.avatarSprites = new ImageSet("avatarSprites");
                this.icons = new ImageSet("icons");
                this.panels = new ImageSet("panels");
                return;
            case 14:
                // the table's background and the help page's backing
                backgroundSprites.select(0);
                ResourceSet.sprites.select(47);
                images.select(1);
                return;
            case 24:
                this.sprite = new FrameSprite("chars");
                return;
            case 34:
                soundMove = loadSound("move");
                soundConfirm = loadSound("confirm");
                soundCancel = loadSound("cancel");
                soundReject = loadSound("reject");
                soundTap = loadSound("tap");
                soundBig = loadSound("big");
                soundStart = loadSound("start");
                return;
            case 44:
                soundStop = loadSound("stop");
                soundFanfare = loadSound("fanfare");
                soundPassVoice = loadSound("pass");
                soundPassVoiceAlt = loadSound("pass2");
                SOUND_USE = loadSound("use");
                SOUND_SELECT = loadSound("select");
                return;
            case 54:
                loader = new SoundPlayer("help", 7, 0);
                return;
            case 64:
                // The settings come before the table, whose first deal reads them.
                GameCanvas.loadRecords();
                cardChoice = GameCanvas.readSaveBits(SAVE_THIRTEEN, 0) == 1 ? 13 : 17;
                tipsEnabled = GameCanvas.readSaveBits(SAVE_TIPS_OFF, 0) == 0;
                GameCanvas.volume = GameCanvas.readSaveBits(SAVE_SOUND_OFF, 0) == 1 ? 0 : 80;
                applyCardSetting();
                return;
            case 74:
                // the slot machine's board
                this.panelImages.select(1);
                this.panelImages.select(13);
                this.panelImages.select(14);
                this.panelImages.select(16);
                return;
            case 84:
                // the item panel
                this.panels.select(1);
                this.icons.select(4);
                this.icons.select(17);
                this.icons.select(19);
                return;
            case 94:
                // the table's top bar, digits and cursor
                this.uiSprites.select(17);
                this.uiSprites.select(18);
                this.uiSprites.select(22);
                this.uiSprites.select(28);
                return;
            case 104: {
                this.table = new LandlordTable(this);
                this.table.score = GameCanvas.readSaveBits(SAVE_SCORE, 0);
                this.table.bonusScore = GameCanvas.readSaveBits(SAVE_DIAMONDS, 0);
                // Opened items stay open: the saved flags join the one the panel opens itself.
                ItemPanel items = this.table.itemPanel;
                items.unlockFlags |= (byte) GameCanvas.readSaveBits(SAVE_ITEMS, 0);
                for (int i = 0; i < 8; i++) {
                    if ((items.unlockFlags >> i & 1) != 0) {
                        items.cardImages[i] = i + 9;
                    }
                }
                return;
            }
            case 114:
                this.helpMenu = new HelpMenu(this.table);
                System.gc();
                return;
            default:
                return;
        }
    }

    /**
     * A missing clip leaves its sound null, which GameCanvas.playSound skips.
     */
    private static SoundClip loadSound(String name) {
        try {
            return new SoundClip(name);
        } catch (Exception e) {
            return null;
        }
    }

    private static void applyCardSetting() {
        totalCards = cardChoice;
        gameMode = cardChoice == 17 ? 1 : 0;
    }

    /**
     * Score, diamonds, opened items and settings into the record store.
     */
    public final void saveGame() {
        try {
            GameCanvas.writeSaveBits(this.table.score, SAVE_SCORE, 0);
            GameCanvas.writeSaveBits(this.table.bonusScore, SAVE_DIAMONDS, 0);
            GameCanvas.writeSaveBits(this.table.itemPanel.unlockFlags, SAVE_ITEMS, 0);
            GameCanvas.writeSaveBits(cardChoice == 13 ? 1 : 0, SAVE_THIRTEEN, 0);
            GameCanvas.writeSaveBits(tipsEnabled ? 0 : 1, SAVE_TIPS_OFF, 0);
            GameCanvas.writeSaveBits(GameCanvas.volume == 0 ? 1 : 0, SAVE_SOUND_OFF, 0);
            GameCanvas.saveRecords();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the diamonds and the opened items after the item panel changed them.
     */
    public final void refresh() {
        try {
            GameCanvas.writeSaveBits(this.table.bonusScore, SAVE_DIAMONDS, 0);
            GameCanvas.writeSaveBits(this.table.itemPanel.unlockFlags, SAVE_ITEMS, 0);
            GameCanvas.saveRecords();
        } catch (Exception e) {
        }
    }

    public final void update() {
        if (inputLock > 0) {
            inputLock--;
        }
        if (toggleCooldown > 0) {
            toggleCooldown--;
        }
        if (screen < 3 || scene != 7) {
            return;
        }
        this.table.updateState();
        // A card count changed during a round is taken once the round is over.
        if (this.table.state == 9) {
            applyCardSetting();
        }
    }

    public final void draw(Graphics g) {
        if (screen < 3) {
            // The sound prompt and the wipe come after the loading bar, on this path.
            this.paint(g);
            return;
        }
        frameCounter++;
        this.consumedKey = NO_KEY;
        switch (scene) {
            case 4:
                this.drawMainMenu(g);
                return;
            case 5:
                this.drawSettings(g);
                return;
            case 6:
                this.drawHelp(g);
                return;
            case 7:
                this.drawTable(g);
                return;
            case 8:
                this.drawGameMenu(g);
                return;
            default:
                return;
        }
    }

    public static void setScene(int n) {
        if (n == 16) {
            instance.saveGame();
            n = 4;
        }
        instance.closeDialog();
        instance.closeConfirm();
        instance.toastFrames = 0;
        inputLock = 2;
        switch (n) {
            case 4:
                // No round runs from the main menu, so a card count changed in one applies now.
                applyCardSetting();
                sceneMode = 0;
                modeTipState = 0;
                instance.menuIndex = 0;
                GameCanvas.stopMusic();
                break;
            case 5:
                instance.settingsRow = 0;
                break;
            case 6:
                instance.helpMenu.reset();
                instance.helpMenu.scrollOffset = 0;
                break;
            default:
                break;
        }
        scene = n;
    }

    /**
     * Opens a menu with entry item lit. Menu 6 is the in-game menu, whose entries go to
     * LandlordTable.menuAction(0..3).
     */
    public final void openMenu(int menu, int item) {
        setScene(menu == 6 ? 8 : 4);
        this.menuIndex = item;
    }

    private void startGame(int mode) {
        sceneMode = mode;
        modeTipState = 0;
        applyCardSetting();
        this.table.resetTable();
        this.table.enterState(1);
        setScene(7);
    }

    /**
     * Back from the settings or the help to the menu they were opened from, with their entry lit.
     */
    private void leavePage(int gameItem, int mainItem) {
        GameCanvas.playSound(soundCancel, false);
        if (pendingMode == 2) {
            this.openMenu(6, gameItem);
            return;
        }
        setScene(4);
        this.menuIndex = mainItem;
    }

    private static boolean isUp(int key) {
        return key == -1 || key == 50;
    }

    private static boolean isDown(int key) {
        return key == -2 || key == 56;
    }

    private static boolean isFire(int key) {
        return key == -5 || key == 53 || key == -6;
    }

    private int moveIndex(int key, int count) {
        if (isUp(key)) {
            GameCanvas.playSound(soundMove, false);
            return (this.menuIndex + count - 1) % count;
        }
        if (isDown(key)) {
            GameCanvas.playSound(soundMove, false);
            return (this.menuIndex + 1) % count;
        }
        return this.menuIndex;
    }

    private void drawMainMenu(Graphics g) {
        int key = this.mapKey(GameCanvas.prevKey);
        this.menuIndex = this.moveIndex(key, MAIN_ITEMS.length);
        if (isFire(key)) {
            GameCanvas.playSound(soundConfirm, false);
            switch (this.menuIndex) {
                case 0:
                    this.startGame(0);
                    break;
                case 1:
                    this.startGame(1);
                    break;
                case 2:
                    pendingMode = 1;
                    setScene(5);
                    break;
                case 3:
                    pendingMode = 1;
                    setScene(6);
                    break;
                default:
                    this.saveGame();
                    GameCanvas.requestStop();
                    break;
            }
        }
        g.setColor(1074720);
        g.fillRect(0, 0, 240, 320);
        drawCard(g, 0, 0, 13, 72, 36);
        drawCard(g, 0, 0, 11, 105, 30);
        drawCard(g, 0, 1, 12, 138, 36);
        drawLabel(g, "斗地主", 120, 84, 17, 16776960, 8388608);
        this.drawMenuList(g, MAIN_ITEMS, 120);
        g.setColor(10079385);
        g.drawString(new StringBuffer().append("版本 ").append(LandlordTable.getVersionCode()).toString(), 120, 300, 33);
        drawLeftSoftKey("确定", 16777215);
    }

    private void drawMenuList(Graphics g, String[] items, int top) {
        int rowHeight = GameCanvas.font.getHeight() + 10;
        fillPanel(g, 50, top, 140, items.length * rowHeight + 10);
        for (int i = 0; i < items.length; i++) {
            int y = top + 5 + i * rowHeight;
            if (i == this.menuIndex) {
                g.setColor(13404160);
                g.fillRect(56, y, 128, rowHeight);
                drawLabel(g, items[i], 120, y + 5, 17, 16777215, 0);
            } else {
                g.setColor(13421772);
                g.drawString(items[i], 120, y + 5, 17);
            }
        }
    }

    private void drawGameMenu(Graphics g) {
        int key = this.mapKey(GameCanvas.prevKey);
        this.menuIndex = this.moveIndex(key, GAME_ITEMS.length);
        int action = -1;
        if (isFire(key)) {
            action = this.menuIndex;
        } else if (key == -7) {
            action = 0;
        }
        if (action >= 0) {
            GameCanvas.playSound(soundConfirm, false);
            // 1 and 2 open the help and the settings themselves; 3 asks in the table first.
            this.table.menuAction(action);
            if (action == 0 || action == 3) {
                setScene(7);
            }
            if (scene != 8) {
                return;
            }
        }
        this.table.drawFrame(g);
        fillAlpha(g, 0, 0, 240, 320, -2147483648);
        drawLabel(g, "游戏菜单", 120, 92, 17, 16776960, 0);
        this.drawMenuList(g, GAME_ITEMS, 112);
        drawLeftSoftKey("确定", 16777215);
        drawRightSoftKey("返回", 16777215);
    }

    private void drawSettings(Graphics g) {
        int key = this.mapKey(GameCanvas.prevKey);
        if (key == -7) {
            this.saveGame();
            this.leavePage(2, 2);
            return;
        }
        if (isUp(key)) {
            GameCanvas.playSound(soundMove, false);
            this.settingsRow = (this.settingsRow + 2) % 3;
        } else if (isDown(key)) {
            GameCanvas.playSound(soundMove, false);
            this.settingsRow = (this.settingsRow + 1) % 3;
        } else if (isFire(key) || key == -3 || key == -4 || key == 52 || key == 54) {
            switch (this.settingsRow) {
                case 0:
                    cardChoice = cardChoice == 17 ? 13 : 17;
                    // In a round the current deal keeps its count.
                    if (pendingMode != 2) {
                        applyCardSetting();
                    }
                    break;
                case 1:
                    tipsEnabled = !tipsEnabled;
                    break;
                default:
                    if (GameCanvas.volume == 0) {
                        GameCanvas.volume = 80;
                    } else {
                        GameCanvas.volume = 0;
                        GameCanvas.stopMusic();
                    }
                    break;
            }
            GameCanvas.playSound(soundConfirm, false);
        }
        g.setColor(1074720);
        g.fillRect(0, 0, 240, 320);
        drawLabel(g, "游戏设置", 120, 60, 17, 16776960, 0);
        String[] names = {"牌数", "提示", "声音"};
        String[] values = {
                cardChoice == 17 ? "17张" : "13张",
                tipsEnabled ? "开" : "关",
                GameCanvas.volume != 0 ? "开" : "关"
        };
        int rowHeight = GameCanvas.font.getHeight() + 14;
        fillPanel(g, 30, 90, 180, 3 * rowHeight + 10);
        for (int i = 0; i < 3; i++) {
            int y = 95 + i * rowHeight;
            if (i == this.settingsRow) {
                g.setColor(13404160);
                g.fillRect(36, y, 168, rowHeight);
            }
            g.setColor(16777215);
            g.drawString(names[i], 50, y + 7, 20);
            g.setColor(16776960);
            g.drawString(new StringBuffer().append("< ").append(values[i]).append(" >").toString(), 190, y + 7, 24);
        }
        if (cardChoice != totalCards) {
            g.setColor(13421772);
            g.drawString("牌数下局生效", 120, 100 + 3 * rowHeight + 10, 17);
        }
        drawLeftSoftKey("切换", 16777215);
        drawRightSoftKey("返回", 16777215);
    }

    /**
     * The help page: the HelpMenu's title and its page's lines, wrapped to the width between the
     * margins, visibleRows rows at a time from scrollOffset. 4 and 6 turn the page, 2 and 8 scroll.
     */
    private void drawHelp(Graphics g) {
        HelpMenu help = this.helpMenu;
        int key = this.mapKey(GameCanvas.prevKey);
        if (key == -7) {
            this.leavePage(1, 3);
            return;
        }
        int width = 240 - 2 * help.margin;
        int rows = 0;
        for (int i = 0; help.currentPage != null && i < help.lineCount; i++) {
            rows += this.countLines(help.currentPage.getLine(i), width);
        }
        if (isUp(key) && help.scrollOffset > 0) {
            help.scrollOffset--;
        } else if (isDown(key) && help.scrollOffset < rows - help.visibleRows) {
            help.scrollOffset++;
        } else {
            help.handleKey(key);
            if (help.keyState[0] != 0 || help.keyState[1] != 0) {
                GameCanvas.playSound(soundMove, false);
                help.scrollOffset = 0;
            }
        }
        g.setColor(1074720);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(images.select(1), 120, help.topY, 17);
        fillPanel(g, help.margin - 10, help.startY - help.cellHeight - 12, width + 20,
                (help.visibleRows + 1) * help.cellHeight + 20);
        drawLabel(g, new StringBuffer().append("< ").append(help.menuItems[help.selected]).append(" >").toString(),
                120, help.startY - help.cellHeight - 6, 17, 16776960, 0);
        g.setColor(13421772);
        g.drawString(new StringBuffer().append(help.selected + 1).append("/").append(help.menuItems.length).toString(),
                240 - help.margin, help.startY - help.cellHeight - 6, 24);
        g.setColor(16777215);
        int row = 0;
        for (int i = 0; help.currentPage != null && i < help.lineCount; i++) {
            String line = help.currentPage.getLine(i);
            byte[] parts = StringTable.splitLines(line, width, 0);
            int start = 0;
            for (int p = 1; p <= parts[0]; p++) {
                int shown = row - help.scrollOffset;
                if (shown >= 0 && shown < help.visibleRows) {
                    g.drawSubstring(line, start, parts[p], help.margin, help.startY + shown * help.cellHeight, 20);
                }
                start += parts[p];
                row++;
            }
        }
        // Arrows above and below when there is more to scroll.
        g.setColor(16776960);
        if (help.scrollOffset > 0) {
            int arrowY = help.startY - 4;
            g.fillTriangle(120, arrowY - 5, 114, arrowY, 126, arrowY);
        }
        if (help.scrollOffset < rows - help.visibleRows) {
            int arrowY = help.startY + help.visibleRows * help.cellHeight + 2;
            g.fillTriangle(120, arrowY + 5, 114, arrowY, 126, arrowY);
        }
        drawRightSoftKey("返回", 16777215);
    }

    private void drawTable(Graphics g) {
        this.optionMenu.visible = false;
        int key = this.mapKey(GameCanvas.prevKey);
        if (key == -6) {
            this.softOverlay[0] = true;
        } else if (key == -7) {
            this.softOverlay[1] = true;
        }
        this.answerConfirm();
        this.table.paint(g);
        if (this.optionMenu.visible) {
            this.optionMenu.draw(g);
        }
        if (this.dialogBusy && this.dialogType == 1) {
            // The lord's shown hand, under the tip's text.
            this.drawTip(g, 96, this.table.state == 7 ? "按*键关闭" : "按5键继续");
            if (this.dialogBusy && this.table.game.lord >= 0) {
                this.table.drawPlayedCards(g, 120, 150, this.table.game.lord);
            }
        } else {
            this.drawTip(g, 0, this.dialogType == 0 && this.tipFrames < 0 ? "按5键继续" : null);
        }
        this.drawNotices(g);
        this.drawTableKeys(g);
        this.stateTimer++;
    }

    /**
     * The soft-key labels over the table: yes/no for a confirmation, the result screen's keys,
     * back while an item is used, and the menu and hint keys on your turn.
     */
    private void drawTableKeys(Graphics g) {
        String left = null;
        String right = null;
        if (this.table.state != 9) {
            this.resultKeys = false;
        }
        if (this.dialogWait) {
            left = "是";
            right = "否";
        } else if (this.resultKeys) {
            left = this.softVisible[0] ? "继续" : null;
            right = this.softVisible[1] ? "退出" : null;
        } else if (this.table.state == 50) {
            right = "返回";
        } else if (this.table.state == 7 && this.table.turnSeat == 0 && !this.dialogBusy) {
            left = "菜单";
            right = "提示";
        }
        if (left != null) {
            drawLeftSoftKey(left, this.softOverlay[0] ? 16776960 : 16777215);
        }
        if (right != null) {
            drawRightSoftKey(right, this.softOverlay[1] ? 16776960 : 16777215);
        }
        this.softOverlay[0] = false;
        this.softOverlay[1] = false;
    }

    /**
     * The result screen's soft keys: continue and leave.
     */
    public final void showResultKeys() {
        this.resultKeys = true;
        this.softVisible[0] = true;
        this.softVisible[1] = true;
    }

    public final void setVisible(int i, boolean on) {
        this.softVisible[i] = on;
    }

    /**
     * Lights soft key i's label as pressed (the table scene lights it for the frame the key
     * comes in).
     */
    public final void setOverlay(int i, boolean on) {
        this.softOverlay[i] = on;
    }

    /**
     * The skip label while the cards are shuffled and dealt, in a box width wide at the bottom
     * right of a w by h screen.
     */
    public final void drawSoftKeys(Graphics g, int w, int h, int width) {
        int height = GameCanvas.font.getHeight() + 4;
        fillAlpha(g, w - width - 2, h - height - 2, width, height, -2147483648);
        drawLabel(g, "跳过", w - 2 - width / 2, h - 4, 33, 16777215, 0);
    }

    /**
     * The wipe into a new round, timed by stateTimer: false while it runs, true once it is over.
     * Kind 0 is the only one.
     */
    public final boolean drawTransition(Graphics g, int kind) {
        if (this.stateTimer >= 8) {
            return true;
        }
        int w = 240 * (this.stateTimer + 1) / 8;
        int h = 320 * (this.stateTimer + 1) / 8;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(14230777);
        g.fillRect(120 - w / 2, 160 - h / 2, w, h);
        return false;
    }

    /**
     * Darkens the hand while it is not your turn.
     */
    public final void drawShade(Graphics g, int x, int y, int w, int h) {
        fillAlpha(g, x, y, w, h, 1879048192);
    }

    /**
     * The arrow on one side (0 left, 1 right) of the card picker, size pixels high, centred on x, y.
     */
    public final void drawSlot(Graphics g, int x, int y, int size, int side, int kind) {
        int half = size >> 1;
        int bob = (frameCounter >> 1 & 1) * (side == 0 ? -2 : 2);
        g.setColor(kind == 0 ? 16776960 : 16777215);
        if (side == 0) {
            g.fillTriangle(x - half + bob, y, x + half + bob, y - half, x + half + bob, y + half);
        } else {
            g.fillTriangle(x + half + bob, y, x - half + bob, y - half, x - half + bob, y + half);
        }
    }

    /**
     * The backing of an item prompt: a full-width panel from y top, height high.
     */
    public final void showPanel(int top, int height) {
        fillPanel(GameCanvas.graphics, 4, top, 232, height);
    }

    /**
     * A value from its top-left corner in the colour set; negative puts a minus before it.
     */
    public final void drawNumber(Graphics g, int value, int x, int y, boolean negative) {
        drawLabel(g, new StringBuffer().append(negative ? "-" : "").append(value).toString(), x, y, 20, g.getColor(), 0);
    }

    /**
     * A score change centred on x, level with the digit strip drawn at y; signed puts + before a
     * gain.
     */
    public static void drawNumber(Image digits, int value, int x, int y, boolean signed) {
        String text = new StringBuffer().append(signed && value > 0 ? "+" : "").append(value).toString();
        int top = y + (digits.getHeight() - GameCanvas.font.getHeight()) / 2;
        drawLabel(GameCanvas.graphics, text, x, top, 17, value >= 0 ? 16776960 : 11393254, 0);
    }

    /**
     * Your running score on the result screen.
     */
    public final void drawScore(int value, int x, int y) {
        drawLabel(GameCanvas.graphics, new StringBuffer().append("总分 ").append(value).toString(), x, y, 20, 16777215, 0);
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    public static void drawCenteredText(Graphics g, String s, int x, int y) {
        g.drawString(s, x, y, 17);
    }

    /**
     * A grid of rows by cols cells of w by h from x, y, in the colour set.
     */
    public static void drawBox(Graphics g, int x, int y, int rows, int cols, int w, int h) {
        for (int r = 0; r <= rows; r++) {
            g.drawLine(x, y + r * h, x + cols * w - 1, y + r * h);
        }
        for (int c = 0; c <= cols; c++) {
            g.drawLine(x + c * w, y, x + c * w, y + rows * h - 1);
        }
    }

    /**
     * Draws the w by h part at sx, sy of img at x, y, placed by anchor.
     */
    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
        if ((anchor & 1) != 0) {
            x -= w >> 1;
        } else if ((anchor & 8) != 0) {
            x -= w;
        }
        if ((anchor & 2) != 0) {
            y -= h >> 1;
        } else if ((anchor & 32) != 0) {
            y -= h;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, 20);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        drawRegion(g, img, x, y, sx, sy, w, h, 20);
    }

    /**
     * drawRegion onto GameCanvas.graphics.
     */
    public static void drawSprite(Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
        drawRegion(GameCanvas.graphics, img, x, y, sx, sy, w, h, anchor);
    }

    public static void drawSprite(Image img, int x, int y, int sx, int sy, int w, int h) {
        drawRegion(GameCanvas.graphics, img, x, y, sx, sy, w, h, 20);
    }

    /**
     * A card with no suit, centred on x with its top at y: rank 0..12, or 13 the small joker
     * and 14 the big one. flag is set by the caller only for the small joker, which the rank
     * already tells.
     */
    public static void drawCardFace(Graphics g, int scale, int flag, int rank, int x, int y) {
        int w = cardSize(scale)[0];
        int h = cardSize(scale)[1];
        if (rank >= 13) {
            drawCard(g, scale, rank == 13 ? 1 : 0, 13, x - w / 2, y);
            return;
        }
        drawBlankCard(g, scale, x - w / 2, y);
        g.setColor(0);
        g.drawString(RANK_NAMES[rank], x - w / 2 + 1, y + 1, 20);
        g.drawString(RANK_NAMES[rank], x, y + h / 2 - GameCanvas.font.getHeight() / 2, 17);
    }

    /**
     * The shadow under a card of scale kind.
     */
    public static void drawPanel(Graphics g, int kind, int x, int y) {
        fillAlpha(g, x, y, cardSize(kind)[0], cardSize(kind)[1], 1610612736);
    }

    /**
     * The sideways sway of a card of scale kind flying in, at step -2..1 of its flight.
     */
    public static int cardOffset(int kind, int step) {
        return step * cardSize(kind)[0] / 6;
    }

    /**
     * The screen is 240 by 320, upright.
     */
    public static boolean isLandscape() {
        return false;
    }

    /**
     * One step of the card flip after an item changed the hand: the flip's tap.
     */
    public static void flipStep() {
        GameCanvas.playSound(soundTap, false);
    }

    /**
     * The two-option choice the table shows: rob the lord or not (ids 466 to 469), show the hand
     * or not (470 to 473). The first id of a group lights the first option, the last id the
     * second, and the two between (a move left or right) light the other option. It shows in the
     * frames the table calls show.
     */
    public static final class OptionMenu {
        private static final String[] ROB = {"抢", "不抢"};
        private static final String[] SHOW = {"明牌", "暗牌"};
        private String[] labels = ROB;
        private int lit;
        private int x;
        private int y;
        boolean visible;

        public final void show(int id) {
            this.labels = id < 470 ? ROB : SHOW;
            switch ((id - 466) % 4) {
                case 0:
                    this.lit = 0;
                    break;
                case 3:
                    this.lit = 1;
                    break;
                default:
                    this.lit = 1 - this.lit;
                    break;
            }
            this.visible = true;
        }

        public final void setPosition(int x, int y, int anchor) {
            if ((anchor & 1) != 0) {
                x -= this.getWidth() >> 1;
            } else if ((anchor & 8) != 0) {
                x -= this.getWidth();
            }
            if ((anchor & 2) != 0) {
                y -= this.getHeight() >> 1;
            } else if ((anchor & 32) != 0) {
                y -= this.getHeight();
            }
            this.x = x;
            this.y = y;
        }

        public final int getWidth() {
            int w = GameCanvas.font.stringWidth(this.labels[0]);
            if (GameCanvas.font.stringWidth(this.labels[1]) > w) {
                w = GameCanvas.font.stringWidth(this.labels[1]);
            }
            return w + 10;
        }

        public final int getHeight() {
            return 2 * (GameCanvas.font.getHeight() + 4) + 4;
        }

        final void draw(Graphics g) {
            int rowHeight = GameCanvas.font.getHeight() + 4;
            fillPanel(g, this.x, this.y, this.getWidth(), this.getHeight());
            for (int i = 0; i < 2; i++) {
                int rowY = this.y + 2 + i * rowHeight;
                if (i == this.lit) {
                    g.setColor(13404160);
                    g.fillRect(this.x + 2, rowY, this.getWidth() - 4, rowHeight);
                    g.setColor(16777215);
                } else {
                    g.setColor(13421772);
                }
                g.drawString(this.labels[i], this.x + this.getWidth() / 2, rowY + 2, 17);
            }
        }
    }
}
