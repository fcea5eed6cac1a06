package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BagScreen {
    GameScreen gameScreen = null;
    public static BagScreen instance = null;
    /**
     * Height of the text band is 25, matching the 25-pixel rows and title bars below. Subtraction
     * binds tighter than the shift, so this is (25 - fontHeight) / 2 + 2; a 16-pixel font gives 4
     * + 2 = 6, and a font taller than 25 gets a fixed 2.
     */
    public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
    public static Image[] images = new Image[55];
    public static SlotPanel[] panels = new SlotPanel[3];
    public static ListPanel guildList;
    public static Popup popup;
    public static byte mode;
    public static byte state;
    public static byte subState;
    public static int cooldown;
    public static boolean enabled;
    public static byte page;
    public static byte selectedIndex;
    public static byte amount;
    public static boolean dirty;
    public static byte step;

    private void drawPanel(Graphics g) {
        int x, y, w, h;

        if (state == 0) {
            int menuCount = Resources.labels.length;
            int rowHeight = 35;
            int menuHeight = rowHeight * menuCount + 10;

            int px = (Screen.width >> 1) - 110;
            // Centres the menu in a 320-pixel band rather than in Screen.height. With three
            // labels, menuHeight = 35 * 3 + 10 = 115, so py = (320 - 115) >> 1 = 102.
            int py = 320 - menuHeight >> 1;
            // offset rises as cooldown counts down, and px is eased from Screen.width by it.
            int offset = 10 - cooldown;

            px = GameUtils.easeTowards(Screen.width, px, offset);

            drawBorderedRect(g, px, py, 220, menuHeight, 1, 0);

            y = py + 10;
            x = px + 10;

            // Rows are 35 apart, leaving a 10-pixel gap under each 25-pixel button.
            for (int i = 0; i < menuCount; i++) {
                int bw = 200;
                int bh = 25;
                drawBorderedRect(g, x, y, bw, bh, 2, 0);

                if (selectedIndex == i) {
                    drawBorderedRect(g, x, y, 200, 25, 3, 0);
                }

                // Labels are drawn with a full-screen clip, whatever clip the row drawing left
                // set.
                g.setClip(0, 0, Screen.width, Screen.height);
                g.setColor(15852240);
                // Anchor 17 is Graphics.HCENTER | TOP, so x + 100 centres the label on the
                // 200-pixel row; anchor 20 used elsewhere is TOP | LEFT.
                g.drawString(Resources.labels[i], x + 100, y + textBaseline, 17);

                y += rowHeight;
            }

        } else if (state == 1) {
            // A 240 x 320 frame centred on the screen; states 4 and 6 use the same frame.
            int px = (Screen.width >> 1) - 120;
            int py = (Screen.height >> 1) - 160;

            drawFrame(g, px, py, 240, 320);

            String title = Resources.labels[0];

            g.setColor(0);
            g.drawString(title, px + 120, py + textBaseline, 17);

            int optHeight = 30;

            int yy = py + 80;
            String hint;

            g.setColor(0xffffff);
            g.setClip(0, 0, Screen.width, Screen.height);
            hint = "装备拾取等级≥";
            GameUtils.drawTextWithShadow(g, hint, px + 10, yy, 20, 0, 0xffffff, 0);
            String levelText = "0";
            GameUtils.drawTextWithShadow(g, levelText, px + 240 - 60, yy, 17, 0, 0xffffff, 0);
            if (selectedIndex == 0) {
                // Input.blinkTick % 3 pushes each arrow 0 to 2 pixels further out, so the pair
                // pulses around the value.
                GameScreen.drawArrow(g, px + 240 - 60 - 40 - Input.blinkTick % 3, yy + 13, 6, 0, 0xffffff); // left arrow
                GameScreen.drawArrow(g, px + 240 - 60 + 40 + Input.blinkTick % 3, yy + 13, 2, 0, 0xffffff); // right arrow
            }

            yy += optHeight;
            g.setColor(0xffffff);
            g.setClip(0, 0, Screen.width, Screen.height);
            hint = "物品拾取等级≥";
            GameUtils.drawTextWithShadow(g, hint, px + 10, yy, 20, 0, 0xffffff, 0);
            levelText = Resources.playerCount + "人";
            GameUtils.drawTextWithShadow(g, levelText, px + 240 - 60, yy, 17, 0, 0xffffff, 0);
            if (selectedIndex == 1) {
                GameScreen.drawArrow(g, px + 240 - 60 - 40 - Input.blinkTick % 3, yy + 13, 6, 0, 0xffffff); // left arrow
                GameScreen.drawArrow(g, px + 240 - 60 + 40 + Input.blinkTick % 3, yy + 13, 2, 0, 0xffffff); // right arrow
            }

            yy += optHeight;
            g.setColor(0xffffff);
            g.setClip(0, 0, Screen.width, Screen.height);
            hint = "玩家名字:";
            GameUtils.drawTextWithShadow(g, hint, px + 10, yy, 20, 0, 0xffffff, 0);
            levelText = Resources.showPlayerNames ? "显示" : "不显示";
            GameUtils.drawTextWithShadow(g, levelText, px + 240 - 60, yy, 17, 0, 0xffffff, 0);
            if (selectedIndex == 2) {
                GameScreen.drawArrow(g, px + 240 - 60 - 40 - Input.blinkTick % 3, yy + 13, 6, 0, 0xffffff); // left arrow
                GameScreen.drawArrow(g, px + 240 - 60 + 40 + Input.blinkTick % 3, yy + 13, 2, 0, 0xffffff); // right arrow
            }

            // When subState is 1, paint is drawn over this screen. The return below keeps state 1
            // from reaching the paint call at the end a second time.
            if (subState == 1) {
                paint(g);
            }

            return;

        } else if (state == 4) {
            int px = (Screen.width >> 1) - 120;
            int py = (Screen.height >> 1) - 160;
            drawFrame(g, px, py, 240, 320);

            x = px + 8;
            y = py + 8;
            w = 224;
            h = 200;

            drawBorderedRect(g, x, y, w, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("选择挂机地图", x + 112, y + textBaseline, 17);

            y += 33;

            // With no items, nothing below the title is drawn, not even the idle time or paint.
            if (!guildList.hasItems()) {
                return;
            }

            if (guildList.isEmpty()) {
                g.setColor(0xffffff);
            } else {
                guildList.paint(g, x, y, w, h, true);
            }

            // The 200-pixel list height is skipped even when the list is empty, so the idle-time
            // box stays in place.
            y += h + 8;

            String idleText = "剩余挂机时间: " + GameScreen.idleMinutes + "分钟";
            // The box is 4 pixels wider than the text, which is inset by 2.
            drawBorderedRect(g, x, y, GameUtils.font.stringWidth(idleText) + 4, GameUtils.fontHeight, 0, 0);
            GameUtils.drawTextWithShadow(g, idleText, x + 2, y, 20, 0, 0xffffff, 0);

            if (subState == 1) {
                paint(g);
            }

            return;

        } else if (state == 6) {
            // Exchange idle time screen
            int px = (Screen.width >> 1) - 120;
            int py = (Screen.height >> 1) - 160;
            drawFrame(g, px, py, 240, 320);

            x = px + 8;
            y = py + 8;
            w = 224;

            drawBorderedRect(g, x, y, w, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("兑换挂机时间", x + 112, y + textBaseline, 17);

            y += 80;

            g.setColor(0xffffff);
            g.setClip(0, 0, Screen.width, Screen.height);
            GameUtils.drawTextWithShadow(g, "剩余疲劳值:", x, y, 20, 0, 0xffffff, 0);
            String leftText = GameScreen.copyMapRank + "";
            GameUtils.drawTextWithShadow(g, leftText, x + 224 - 50, y, 17, 0, 0xffffff, 0);

            y += 30;
            g.setColor(0xffffff);
            g.setClip(0, 0, Screen.width, Screen.height);
            GameUtils.drawTextWithShadow(g, "剩余挂机时间:", x, y, 20, 0, 0xffffff, 0);
            leftText = GameScreen.idleMinutes + "分钟";
            GameUtils.drawTextWithShadow(g, leftText, x + 224 - 50, y, 17, 0, 0xffffff, 0);

            y += 30;
            g.setColor(0xffffff);
            g.setClip(0, 0, Screen.width, Screen.height);
            GameUtils.drawTextWithShadow(g, "想消费疲劳值:", x, y, 20, 0, 0xffffff, 0);
            leftText = amount + "";
            GameUtils.drawTextWithShadow(g, leftText, x + 224 - 50, y, 17, 0, 0xffffff, 0);
            if (selectedIndex == 0) {
                GameScreen.drawArrow(g, x + 224 - 50 - 40 - Input.blinkTick % 3, y + 13, 6, 0, 0xffffff); // left arrow
                GameScreen.drawArrow(g, x + 224 - 50 + 40 + Input.blinkTick % 3, y + 13, 2, 0, 0xffffff); // right arrow
            }

            y += 30;
            g.setColor(0xffffff);
            g.setClip(0, 0, Screen.width, Screen.height);
            GameUtils.drawTextWithShadow(g, "可兑换挂机时间:", x, y, 20, 0, 0xffffff, 0);
            // Each point is shown as 2 minutes, so an amount of 15 reads as 30分钟.
            leftText = amount*2 + "分钟";
            GameUtils.drawTextWithShadow(g, leftText, x + 224 - 50, y, 17, 0, 0xffffff, 0);

            y += 40;
            // Centred on x + 112, the middle of the 224-wide content area, so the 90-pixel button
            // starts at x + 67.
            drawWideButton(g, x + 112, y, 1, "兑换", selectedIndex == 1);

        } else if (state != 5) {
            return;
        }

        paint(g);
    }

    // =========================================================================
    //  Slot Drawing Helpers
    // =========================================================================

    /**
     * Draws panel 0, the stat rows to its right half below it, and then the
     * selected item below the stat rows.
     */
    private static void drawItemSlot(Graphics g, int originX, int originY,
                                     int slotWidth, boolean grayedOut,
                                     int itemCount, int quality) {
        // When panel 0 is hidden, the stat rows and selected item are skipped as well.
        if (!panels[0].isVisible()) {
            return;
        }

        int contentW = slotWidth - 16;
        int startX   = originX + 8;
        int startY   = originY;
        int gridH    = 79;

        panels[0].drawSlot(g, startX, startY, contentW, gridH, grayedOut);

        // The stats block starts 20 pixels left of the content midpoint and is 20 wider than half.
        // With slotWidth 240, contentW is 224, statsX is originX + 100 and statsW is 132, so its
        // right edge meets the grid's at originX + 232.
        int statsX = originX + 8 + (contentW >> 1) - 20;
        // 87 = the 79-pixel grid height plus an 8-pixel gap.
        int statsY = startY + 87;
        int statsW = (contentW >> 1) + 20;

        statsY = drawStatRows(g, statsX, statsY, statsW, itemCount == 4);

        drawSelectedItem(g, originX + 8, statsY + 8, contentW, itemCount, quality);
    }

    /**
     * Draws either the energy row or the silver, gold and gift-coupon rows,
     * and returns the draw-Y below a block of three rows in both cases.
     */
    private static int drawStatRows(Graphics g, int x, int y, int w, boolean showEnergy) {
        int cy;

        // Rows are 16 high on a 19-pixel pitch. The icons are 38 x 14 cuts from the one strip
        // image 36, at source y 0, 14, 28 and 56.
        if (showEnergy) {
            y = cy = y;
            drawBorderedRect(g, x, cy, w, 16, 0, 0);
            // Icon: energy
            GameScreen.drawClippedImage(g, images[36], x + 3, cy + 1, 0, 56, 38, 14);
            GameScreen.drawNumber(g, x + w - 2, cy + 5, String.valueOf(GameScreen.energy), -1, 0);
            cy += 19;

            // Skip the space of two more rows
            cy += 19;
            cy += 19;
            return cy;
        } else {
            y = cy = y;

            // Row 0: silver
            drawBorderedRect(g, x, cy, w, 16, 0, 0);
            GameScreen.drawClippedImage(g, images[36], x + 3, cy + 1, 0, 0, 38, 14);
            GameScreen.drawNumber(g, x + w - 2, cy + 5, String.valueOf(GameScreen.silver), -1, 0);
            cy += 19;

            // Row 1: gold
            drawBorderedRect(g, x, cy, w, 16, 0, 0);
            GameScreen.drawClippedImage(g, images[36], x + 3, cy + 1, 0, 14, 38, 14);
            GameScreen.drawNumber(g, x + w - 2, cy + 5, String.valueOf(GameScreen.gold), -1, 0);
            cy += 19;

            // Row 2: giftCoupon
            drawBorderedRect(g, x, cy, w, 16, 0, 0);
            GameScreen.drawClippedImage(g, images[36], x + 3, cy + 1, 0, 28, 38, 14);
            GameScreen.drawNumber(g, x + w - 2, cy + 5, String.valueOf(GameScreen.giftCoupon), -1, 0);
            cy += 19;

            return cy;
        }
    }

    // =========================================================================
    //  Button Drawing Helpers
    // =========================================================================

    /**
     * Draws a standard single-image button.
     *
     * @param g         Graphics context
     * @param x         reference X
     * @param y         top Y
     * @param halign    0=left-aligned, 1=centre-aligned, otherwise right-aligned
     * @param label     button text
     * @param selected  true → draw the hand marker alongside
     */
    public static void drawButton(Graphics g, int x, int y, int halign,
                                  String label, boolean selected) {
        g.setClip(0, 0, Screen.width, Screen.height);
        int drawX = 0;
        int img = 37;

        int imgW = images[img].getWidth();
        switch (halign) {
            case 0:
                drawX = x;
                break;
            case 1:
                drawX = x - (imgW >> 1);
                break;
            default:
                drawX = x - imgW;
                break;
        }

        g.drawImage(images[img], drawX, y, 20);
        g.setClip(0, 0, Screen.width, Screen.height);

        // The parentheses make this (imgW - textWidth) / 2. A label wider than the image gets a
        // negative offset and starts left of it.
        GameUtils.drawTextWithShadow(g, label,
                drawX + (imgW - GameUtils.font.stringWidth(label) >> 1),
                y + (images[img].getHeight() - GameUtils.fontHeight >> 1),
                20, 0, 0xFFFFFF, 0);

        if (selected) {
            GameScreen.drawHand(g, drawX - 10, y + 10, true);
        }
    }

    /**
     * Draws a button 90 pixels wide, built from the button image and two
     * slices of it.
     *
     * @param g         Graphics context
     * @param x         reference X
     * @param y         top Y
     * @param halign    0=left-aligned, 1=centre-aligned, otherwise right-aligned
     * @param label     button text
     * @param selected  true → draw the hand marker alongside
     */
    private static void drawWideButton(Graphics g, int x, int y, int halign,
                                       String label, boolean selected) {
        g.setClip(0, 0, Screen.width, Screen.height);
        int drawX = 0;
        int img = 37;

        // The width is fixed at 90 whatever the image width, so centring subtracts 45 and right
        // alignment subtracts 90. Only the vertical centring uses the image height.
        switch (halign) {
            case 0:
                drawX = x;
                break;
            case 1:
                drawX = x - 45;
                break;
            default:
                drawX = x - 90;
                break;
        }

        g.drawImage(images[img], drawX, y, 20);
        // Extend the image to the right with two 20-pixel slices
        GameScreen.drawClippedImage(g, images[img], drawX + 50, y, 30, 0, 20, 26);
        GameScreen.drawClippedImage(g, images[img], drawX + 70, y, 40, 0, 20, 26);
        g.setClip(0, 0, Screen.width, Screen.height);

        GameUtils.drawTextWithShadow(g, label,
                drawX + (90 - GameUtils.font.stringWidth(label) >> 1),
                y + (images[img].getHeight() - GameUtils.fontHeight >> 1),
                20, 0, 0xFFFFFF, 0);

        if (selected) {
            GameScreen.drawHand(g, drawX - 10, y + 10, true);
        }
    }

    /**
     * Any quality other than 0 to 3, negative ones included, gets 0xEC6941. getEquipColorHex
     * returns the same colours as text, so the two tables must be changed together.
     */
    public static int getQualityColor(int quality) {
        int color = 0xEC6941;
        if (quality == 0) {
            color = 0xFFFFFF;
        } else if (quality == 1) {
            color = 0x00FF00;
        } else if (quality == 2) {
            color = 0x00BFF3;
        } else if (quality == 3) {
            color = 0xFF00FF;
        }
        return color;
    }

    /**
     * Returns a 6-digit uppercase hex string for the equipment quality colour.
     */
    public static String getEquipColorHex(int quality) {
        GameUtils.debugLog("getEquipColorString quality=" + quality);
        String colorStr = "EC6941";
        if (quality == 0) {
            colorStr = "FFFFFF";
        } else if (quality == 1) {
            colorStr = "00FF00";
        } else if (quality == 2) {
            colorStr = "00BFF3";
        } else if (quality == 3) {
            colorStr = "FF00FF";
        }
        return colorStr;
    }

    /**
     * True exactly when dirty is false.
     */
    public static boolean isReady() {
        return !dirty;
    }
}
