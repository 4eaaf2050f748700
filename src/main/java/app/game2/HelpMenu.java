package app.game2;

import app.game.GameCanvas;
import app.game.StringTable;

public final class HelpMenu {
   CardSprites game;
   final int cellHeight;
   int lastValue;
   int startY;
   int topY;
   int selected;
   int[] keyState;
   String[] menuItems;
   final int rowSpacing;
   final int columns;
   int scrollOffset;
   StringTable currentItem;
   int margin;
   
   public HelpMenu(LandlordTable context) {
      // Each row is the font height plus 5 pixels, e.g. a 16-pixel font gives 21.
      this.cellHeight = GameCanvas.font.getHeight() + 5;
      this.rowSpacing = this.cellHeight;
      this.startY = 45 + this.rowSpacing;
      // Number of cells fitting 320 pixels less startY at both ends: with cellHeight 21, startY is
      // 66 and (320 - 132) / 21 = 8.
      this.columns = (320 - 2 * this.startY) / this.cellHeight;
      this.keyState = new int[2];
      // Seven entries; selected wraps within 0..6, which must match the cases in refresh and the
      // bound 6 in handleKey.
      this.menuItems = new String[]{"游戏介绍", "操作说明", "十三张", "道具", "特殊底牌", "客服信息", "关于"};
      // 牌型表，未被使用
      String[] cardTypeNames = {"名称", "双王", "豹子", "同花顺", "同花", "顺子", "对子"};
      String[] cardTypeRules = {"牌型", "同时包含大小王", "点数相同", "花色相同点数相连", "花色相同", "点数相连", "其中两张点数相同"};
      String[] cardTypeBonuses = {"", "+100倍", "+20倍", "+10倍", "+5倍", "+2倍", "+1倍"};
      this.margin = 20;
      this.game = context.dialog;
      this.refresh();
   }

   /**
    * Returns to the first page and reloads it.
    */
   public final void reset() {
      this.selected = 0;
      this.refresh();
   }

   private void refresh() {
      // Centres image 1 vertically on y = 160, half of 320.
      this.topY = 160 - this.game.images.select(1).getHeight() / 2;
      this.startY = 45 + this.rowSpacing;

      // Any failure is swallowed, so currentItem and lastValue keep the previous page's values;
      // lastValue stays 0 if the first load fails.
      try {
         switch (this.selected) {
            case 0:
               // Resource numbers do not follow menu order: entry 0 reads 3 and entry 6 reads 1.
               // The page is reread on every visit, replacing the stored table.
               CardSprites.loader.open(3);
               this.game.introPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentItem = this.game.introPage;
               break;
            case 1:
               CardSprites.loader.open(2);
               this.game.controlsPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentItem = this.game.controlsPage;
               break;
            case 2:
               CardSprites.loader.open(0);
               this.game.thirteenCardsPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentItem = this.game.thirteenCardsPage;
               break;
            case 3:
               CardSprites.loader.open(4);
               this.game.itemsPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentItem = this.game.itemsPage;
               break;
            case 4:
               CardSprites.loader.open(5);
               this.game.specialCardsPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentItem = this.game.specialCardsPage;
               break;
            case 5:
               CardSprites.loader.open(6);
               this.game.supportPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentItem = this.game.supportPage;
               break;
            case 6:
               CardSprites.loader.open(1);
               this.game.aboutPage = new StringTable(CardSprites.loader.read());
               CardSprites.loader.close();
               this.currentItem = this.game.aboutPage;
         }

         this.lastValue = this.currentItem.lineCount;
      } catch (Exception ex) {
      }

      if (this.lastValue - this.columns != 0) {
         // 结果未被使用
         this.game.images.select(1).getHeight();
      }

   }

   public final void handleKey(int key) {
      // Both flags are cleared on every key, so at most one is set afterwards: index 0 for
      // backward, index 1 for forward.
      this.keyState[0] = 0;
      this.keyState[1] = 0;
      switch (key) {
         // Key code 52 is the character '4', and 54 below is '6'.
         case 52:
         case -3:
            --this.selected;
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
