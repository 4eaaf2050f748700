/*
 * Drives a seven-entry help screen in which left and right keys move a wrapping selection. Each
 * move reloads the matching text page into a StringTable through the shared CardSprites loader.
 * The constructor works out row geometry from the font height and then loads the first page.
 * refresh stores each loaded page both on the dialog's sprite object and in currentPage, and
 * lineCount follows that page.
 */
package app.game2;

import app.game.GameCanvas;
import app.game.StringTable;

public final class HelpMenu {
   CardSprites ui;
   final int cellHeight;
   int lineCount;
   int startY;
   int topY;
   int selected;
   /**
    * After a move left, index 0 is set to 1; after a move right, index 1 is set to 1.
    */
   int[] keyState;
   String[] menuItems;
   final int rowSpacing;
   final int visibleRows;
   int scrollOffset;
   StringTable currentPage;
   int margin;
   
   public HelpMenu(LandlordTable context) {
      // Each row is the font height plus 5 pixels, so a 15-pixel font gives cellHeight 20, startY
      // 65 and visibleRows (320 - 130) / 20 = 9.
      this.cellHeight = GameCanvas.font.getHeight() + 5;
      this.rowSpacing = this.cellHeight;
      this.startY = 45 + this.rowSpacing;
      this.visibleRows = (320 - 2 * this.startY) / this.cellHeight;
      this.keyState = new int[2];
      this.menuItems = new String[]{"游戏介绍", "操作说明", "十三张", "道具", "特殊底牌", "客服信息", "关于"};
      // 牌型表，未被使用
      String[] cardTypeNames = {"名称", "双王", "豹子", "同花顺", "同花", "顺子", "对子"};
      String[] cardTypeRules = {"牌型", "同时包含大小王", "点数相同", "花色相同点数相连", "花色相同", "点数相连", "其中两张点数相同"};
      String[] cardTypeBonuses = {"", "+100倍", "+20倍", "+10倍", "+5倍", "+2倍", "+1倍"};
      this.margin = 20;
      // ui has to be assigned before refresh runs, because refresh reads its images and stores
      // pages on it.
      this.ui = context.dialog;
      this.refresh();
   }

   public final void reset() {
      // Goes back to the first entry and reloads its page.
      this.selected = 0;
      this.refresh();
   }

   private void refresh() {
      // Centres image 1 vertically on y = 160, which is half of the 320-pixel height used for
      // visibleRows.
      this.topY = 160 - this.ui.images.select(1).getHeight() / 2;
      this.startY = 45 + this.rowSpacing;

      // Any failure is swallowed, so currentPage and lineCount keep the previous page's values;
      // lineCount stays 0 if the first load fails.
      try {
         // Menu positions map to loader resources out of order: position 0 opens resource 3, 1
         // opens 2, 2 opens 0, 3 opens 4, 4 opens 5, 5 opens 6 and 6 opens 1.
         switch (this.selected) {
            case 0:
               CardSprites.loader.open(3);
               this.ui.introPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentPage = this.ui.introPage;
               break;
            case 1:
               CardSprites.loader.open(2);
               this.ui.controlsPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentPage = this.ui.controlsPage;
               break;
            case 2:
               CardSprites.loader.open(0);
               this.ui.thirteenCardsPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentPage = this.ui.thirteenCardsPage;
               break;
            case 3:
               CardSprites.loader.open(4);
               this.ui.itemsPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentPage = this.ui.itemsPage;
               break;
            case 4:
               CardSprites.loader.open(5);
               this.ui.specialCardsPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentPage = this.ui.specialCardsPage;
               break;
            case 5:
               CardSprites.loader.open(6);
               this.ui.supportPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentPage = this.ui.supportPage;
               break;
            case 6:
               CardSprites.loader.open(1);
               this.ui.aboutPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentPage = this.ui.aboutPage;
         }

         this.lineCount = this.currentPage.lineCount;
      } catch (Exception ex) {
      }

      if (this.lineCount - this.visibleRows != 0) {
         // 结果未被使用
         this.ui.images.select(1).getHeight();
      }

   }

   public final void handleKey(int key) {
      // Both flags are cleared first so that only the direction just pressed is marked, and any
      // other key leaves both at 0.
      this.keyState[0] = 0;
      this.keyState[1] = 0;
      switch (key) {
         // 52 and 54 are the character codes of '4' and '6', handled together with -3 and -4.
         case 52:
         case -3:
            --this.selected;
            // Wraps from the first entry to the last one, index 6, which matches the seven
            // menuItems.
            if (this.selected < 0) {
               this.selected = 6;
            }

            this.keyState[0] = 1;
            this.refresh();
            return;
         case 54:
         case -4:
            ++this.selected;
            if (this.selected > 6) {
               this.selected = 0;
            }

            this.keyState[1] = 1;
            this.refresh();
         default:
            break;
      }
   }
}
