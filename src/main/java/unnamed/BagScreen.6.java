package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BagScreen {
    GameScreen owner = null;
    public static BagScreen instance = null;
    /**
     * Vertical text offset that centres one font line in a 25-pixel row, plus 2. Example:
     * fontHeight 15 gives (10 >> 1) + 2 = 7. A font taller than 25 falls back to 2.
     */
    public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
    public static Image[] images = new Image[55];
    public static GridSelector[] panels = new GridSelector[3];
    public static byte state;
    public static byte subState;
    public static int cooldown;
    public static boolean closed;
    public static byte pendingAction;
    public static byte drawFlag;
    public static byte selectedIndex;
    public static boolean dirty;
    public static int counter;
    public static int scrollOffset;
    public static byte dialogType;
    public static byte busy;
    public static int frameCounter;
    public static byte flashPhase;
    public static String[] items;
    public static String[] helpTexts;
    public static short listAreaHeight;
    public static short columns;
    public static int pressedKey;
    public static int menuChoice;
    public static String pendingMessage;
    public static byte dirty2;
    public static short maxValue;
    public static byte cursorMode;
    public static int buyCount;
    public static byte attrFilter;
    public static byte altFlag;
    public static byte[] levels;
    public static int[] upgradeEndTimes;
    public static int[] rewardCounts;

    private void drawCastleInfo(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // States 0, 1, 3 and 4 draw the castle panel. States 1, 3 and 4 then call paint after it,
        // so that output lands on top.
        if (state == 0 || state == 1 || state == 3 || state == 4) {
            int panelWidth = width - 16;
            int innerX = x + 8;
            int innerY = y + 8;
            drawBorderedRect(graphics, innerX, innerY, panelWidth, 31, 0, 0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString(new StringBuffer().append("\u6211\u7684\u57ce\u5821").append(upgradeEndTimes[0] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, innerY + textBaseline, 20);
            graphics.drawString(new StringBuffer().append("\u7b49\u7ea7:").append(levels[0]).toString(), innerX + panelWidth - 6, innerY + textBaseline, 24);
            int barWidth = panelWidth - 6;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, innerY + 25, barWidth, 3);
            graphics.setColor(0, 255, 0);
            // A positive end time marks an upgrade in progress. Otherwise only the dark track is
            // drawn.
            if (upgradeEndTimes[0] > 0) {
                // Remaining upgrade minutes, clamped at zero.
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[0] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                // Fill width is barWidth * (rewardCounts[0] - remaining) / rewardCounts[0], so
                // rewardCounts[0] acts as the full span in minutes. Multiplying before dividing
                // keeps integer division from truncating to zero. Example: barWidth 100,
                // rewardCounts 60, 15 minutes left gives 100 * 45 / 60 = 75 pixels. A zero or
                // negative result draws nothing.
                graphics.fillRect(innerX + 3, innerY + 25, barWidth * (rewardCounts[0] - remainingMinutes) / rewardCounts[0], 3);
            }
            int cardY = innerY + 25 + 13;
            drawBorderedRect(graphics, innerX, cardY, panelWidth, 150, 0, 0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString(new StringBuffer().append(Resources.buildingNames[1]).append(levels[1]).append("\u7ea7").append(upgradeEndTimes[1] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, cardY + textBaseline, 20);
            cardY += 25;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, cardY, barWidth, 3);
            graphics.setColor(0, 255, 0);
            if (upgradeEndTimes[1] > 0) {
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[1] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                graphics.fillRect(innerX + 3, cardY, barWidth * (rewardCounts[1] - remainingMinutes) / rewardCounts[1], 3);
            }
            int sectionY = cardY + 5;
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append(Resources.buildingNames[2]).append(levels[2]).append("\u7ea7").append(upgradeEndTimes[2] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, sectionY + textBaseline, 20);
            sectionY += 25;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, sectionY, barWidth, 3);
            graphics.setColor(0, 255, 0);
            if (upgradeEndTimes[2] > 0) {
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[2] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                graphics.fillRect(innerX + 3, sectionY, barWidth * (rewardCounts[2] - remainingMinutes) / rewardCounts[2], 3);
            }
            sectionY += 5;
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append(Resources.buildingNames[3]).append(levels[3]).append("\u7ea7").append(upgradeEndTimes[3] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, sectionY + textBaseline, 20);
            sectionY += 25;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, sectionY, barWidth, 3);
            graphics.setColor(0, 255, 0);
            if (upgradeEndTimes[3] > 0) {
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[3] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                graphics.fillRect(innerX + 3, sectionY, barWidth * (rewardCounts[3] - remainingMinutes) / rewardCounts[3], 3);
            }
            sectionY += 5;
            graphics.setColor(16777215);
            graphics.drawString(new StringBuffer().append(Resources.buildingNames[4]).append(levels[4]).append("\u7ea7").append(upgradeEndTimes[4] > 0 ? "(\u5347\u7ea7\u4e2d)" : "").toString(), innerX + 3, sectionY + textBaseline, 20);
            sectionY += 25;
            graphics.setColor(0, 166, 80);
            graphics.fillRect(innerX + 3, sectionY, barWidth, 3);
            graphics.setColor(0, 255, 0);
            if (upgradeEndTimes[4] > 0) {
                int nowMinutes = (int) (System.currentTimeMillis() / 60000L);
                int remainingMinutes = upgradeEndTimes[4] - nowMinutes;
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                graphics.fillRect(innerX + 3, sectionY, barWidth * (rewardCounts[4] - remainingMinutes) / rewardCounts[4], 3);
            }
            sectionY += 5;
            sectionY += 25;
            sectionY += 13;
            int halfWidth = width >> 1;
            drawBorderedRect(graphics, innerX, sectionY, halfWidth, 16, 0, 0);
            GameScreen.drawClippedImage(graphics, images[36], innerX + 3, sectionY + 1, 0, 56, 38, 14);
            GameScreen.drawNumber(graphics, (innerX + halfWidth) - 2, sectionY + 5, String.valueOf(GameScreen.energy), -1, 0);
            sectionY += 19;
            int innerWidth = width - 16;
            sectionY += 8;
            boolean enterFocused = false;
            // A button is focused only while the screen is not closed, subState is 1 and
            // selectedIndex equals its position: 0, 1 or 2.
            if (!closed && subState == 1 && selectedIndex == 0) {
                enterFocused = true;
            }
            drawTextButton(graphics, innerX, sectionY, 0, "\u8fdb\u5165", enterFocused);
            boolean introFocused = false;
            if (!closed && subState == 1 && selectedIndex == 1) {
                introFocused = true;
            }
            // The three buttons are anchored at the left edge, middle and right edge of the inner
            // width.
            drawTextButton(graphics, innerX + (innerWidth >> 1), sectionY, 1, "\u4ecb\u7ecd", introFocused);
            boolean rankFocused = false;
            if (!closed && subState == 1 && selectedIndex == 2) {
                rankFocused = true;
            }
            drawTextButton(graphics, innerX + innerWidth, sectionY, 2, "\u6392\u884c", rankFocused);
        }
        if (state == 1 || state == 3 || state == 4) {
            paint(graphics);
        }
    }

    private void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        drawTiledImage(graphics, x, y, width, height, 0);
        int innerColor = 14576474;
        int accentColor = 16754002;
        int borderColor = 5904408;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(borderColor);
        // Three nested one-pixel outlines. drawRect covers width + 1 pixels, hence width - 1 for
        // the outer one.
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(accentColor);
        graphics.drawRect(x + 1, y + 1, (width - 1) - 2, (height - 1) - 2);
        graphics.setColor(innerColor);
        graphics.drawRect(x + 2, y + 2, (width - 1) - 4, (height - 1) - 4);
        // Whole tiles along the bottom edge. The remainder is drawn next, clipped to the leftover
        // width. Example: width 100 with a 24-pixel image gives 4 tiles and 4 leftover pixels.
        int tileCount = width / images[6].getWidth();
        for (int i = 0; i < tileCount; i++) {
            graphics.drawImage(images[6], x + (i * images[6].getWidth()), (y + height) - images[6].getHeight(), 20);
        }
        GameScreen.drawClippedImage(graphics, images[6], x + (tileCount * images[6].getWidth()), (y + height) - images[6].getHeight(), 0, 0, width - (tileCount * images[6].getWidth()), images[6].getHeight());
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[7], x, y, 20);
        // Right-hand corner, drawn from the same image through transform 2 and placed so its right
        // edge meets x + width.
        GameView.drawRotatedRegion(graphics, images[7], 0, 0, images[7].getWidth(), images[7].getHeight(), 2, (x + width) - images[7].getWidth(), y, 20);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[8], x, (y + height) - images[8].getHeight(), 20);
        GameView.drawRotatedRegion(graphics, images[8], 0, 0, images[8].getWidth(), images[8].getHeight(), 2, (x + width) - images[8].getWidth(), (y + height) - images[8].getHeight(), 20);
    }

    /**
     * Fills the area with square tiles from images[9], whose width sets the tile size. Each tile
     * is clipped to its cell, so edge tiles are cut rather than overflowing. Example: 50 pixels
     * with 16-pixel tiles gives 3 full columns and a 2-pixel remainder. offset shifts the image up
     * by whole tiles to pick another tile row. The clip is left on the last cell drawn, so callers
     * must reset it before drawing more.
     */
    public static void drawTiledImage(Graphics graphics, int x, int y, int areaWidth, int areaHeight, int offset) {
        int tileSize = images[9].getWidth();
        int cols = areaWidth / tileSize;
        int rows = areaHeight / tileSize;
        int remX = areaWidth % tileSize;
        int remY = areaHeight % tileSize;
        graphics.setClip(x, y, areaWidth, areaHeight);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                graphics.setClip(x + (col * tileSize), y + (row * tileSize), tileSize, tileSize);
                graphics.drawImage(images[9], x + (col * tileSize), (y + (row * tileSize)) - (offset * tileSize), 20);
            }
            if (remX != 0) {
                graphics.setClip(x + (cols * tileSize), y + (row * tileSize), remX, tileSize);
                graphics.drawImage(images[9], x + (cols * tileSize), (y + (row * tileSize)) - (offset * tileSize), 20);
            }
        }
        if (remY != 0) {
            for (int col = 0; col < cols; col++) {
                graphics.setClip(x + (col * tileSize), y + (rows * tileSize), tileSize, remY);
                graphics.drawImage(images[9], x + (col * tileSize), (y + (rows * tileSize)) - (offset * tileSize), 20);
            }
            if (remX != 0) {
                graphics.setClip(x + (cols * tileSize), y + (rows * tileSize), remX, remY);
                graphics.drawImage(images[9], x + (cols * tileSize), (y + (rows * tileSize)) - (offset * tileSize), 20);
            }
        }
    }

    public static void drawBorderedRect(Graphics graphics, int x, int y, int width, int height, int offset, int color) {
        drawTiledImage(graphics, x, y, width, height, offset);
        // Needed because drawTiledImage leaves the clip on its last tile.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(color);
        // Edges sit one pixel outside the tiled area, so the fill keeps its full size. The
        // outline's corner pixels are left open, and the four pixels filled below are inside the
        // fill's corners.
        graphics.drawLine(x, y - 1, (x + width) - 1, y - 1);
        graphics.drawLine(x, y + height, (x + width) - 1, y + height);
        graphics.drawLine(x - 1, y, x - 1, (y + height) - 1);
        graphics.drawLine(x + width, y, x + width, (y + height) - 1);
        graphics.fillRect(x, y, 1, 1);
        graphics.fillRect((x + width) - 1, y, 1, 1);
        graphics.fillRect(x, (y + height) - 1, 1, 1);
        graphics.fillRect((x + width) - 1, (y + height) - 1, 1, 1);
    }

    private static void drawTabBar(Graphics graphics, int x, int y, int width, int height, boolean selected) {
        int tabColor = 16754002;
        drawTiledImage(graphics, x, y, width, height, selected ? 0 : 1);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(tabColor);
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, (y + height) - 1, x + width, (y + height) - 1);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[5], (x - images[5].getWidth()) + 15, y, 20);
        GameView.drawRotatedRegion(graphics, images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 2, ((x + width) - images[5].getWidth()) + 15, y, 20);
        // 112 is seven 16-pixel icons and 40 is the extra room for the selected label, split over
        // 8 gaps. Example: width 240 gives (240 - 152) / 8 = 11.
        int slotGap = (width - 40 - 112) / 8;
        int slotX = x + slotGap;
        graphics.setClip(x, y, width, height);
        for (int index = 0; index < 7; index++) {
            int cellX;
            int gap;
            int span;
            if (index == pendingAction) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(0);
                // Black copy one pixel down and right, drawn first so the coloured label on top
                // reads as having a shadow.
                graphics.drawString(Resources.menuLabels[index], slotX + 16 + 3 + 1, y + textBaseline + 1, 20);
                Graphics textGraphics;
                int textColor;
                // The label colour depends on closed.
                if (closed) {
                    textGraphics = graphics;
                    textColor = 16777215;
                } else {
                    textGraphics = graphics;
                    textColor = 3355443;
                }
                textGraphics.setColor(textColor);
                graphics.drawString(Resources.menuLabels[index], slotX + 16 + 3, y + textBaseline, 20);
                // The selected slot takes its icon from images[34], column index * 16. The others
                // use images[0].
                GameScreen.drawClippedImage(graphics, images[34], slotX, y + 4, index * 16, 0, 16, 16);
                cellX = slotX;
                // The selected slot also reserves 40 pixels for its label, so every later slot
                // shifts right by that much.
                gap = slotGap + 16 + 40;
                span = 0;
            } else {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameScreen.drawClippedImage(graphics, images[0], slotX, y + 4, index * 16, 0, 16, 16);
                cellX = slotX;
                gap = slotGap + 16;
                span = 0;
            }
            slotX = cellX + gap + span;
        }
    }

    public static void drawButton(Graphics graphics, int x, int y, int width, int height, boolean focused) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[12], x, y, 20);
        if (focused) {
            graphics.setClip(x - 2, y - 2, 24, 24);
            int frame = GameView.frameTick % 4;
            // frameTick % 4 maps to frames 0, 1, 2, 1, so the cursor animates back and forth.
            // images[11] is a strip of 24-pixel frames, and the 24 x 24 clip shows one. Example:
            // tick 7 gives 3, which becomes frame 1 at offset 24.
            graphics.drawImage(images[11], (x - 2) - ((frame == 3 ? 1 : frame) * 24), y - 2, 20);
        }
    }

    public static void drawIconFrame(Graphics graphics, int x, int y, boolean focused) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(images[12], x, y, 20);
        if (focused) {
            graphics.setClip(x - 2, y - 2, 24, 24);
            int frame = GameView.frameTick % 4;
            graphics.drawImage(images[11], (x - 2) - ((frame == 3 ? 1 : frame) * 24), y - 2, 20);
        }
    }

    public static void drawIconWithBadge(Graphics graphics, int x, int y, int row, boolean focused) {
        if (images[44] != null) {
            GameScreen.drawClippedImage(graphics, images[44], x, y, 0, row * 20, 20, 20);
        }
        if (focused) {
            graphics.setClip(x - 2, y - 2, 24, 24);
            int frame = GameView.frameTick % 4;
            graphics.drawImage(images[11], (x - 2) - ((frame == 3 ? 1 : frame) * 24), y - 2, 20);
        }
    }

    private static void drawSelectionCursor(Graphics graphics, int x, int y) {
        graphics.setClip(x - 2, y - 2, 24, 24);
        int frame = GameView.frameTick % 4;
        graphics.drawImage(images[11], (x - 2) - ((frame == 3 ? 1 : frame) * 24), y - 2, 20);
    }

    public final void setMessage(String line1, String line2) {
        dialogType = 0;
        dialogType = 1;
        columns = 200;
        items = null;
        helpTexts = null;
        if (line1 != null) {
            // Wrap width leaves 10 pixels of padding and one CJK character's width inside the
            // 200-pixel box.
            items = GameUtils.wrapText(line1, null, 200 - 10 - GameUtils.cjkCharWidth);
        }
        if (line2 != null) {
            helpTexts = GameUtils.wrapText(line2, null, 200 - 10 - GameUtils.cjkCharWidth);
        }
        resetState2();
    }

    public static void setText(String text) {
        dialogType = 0;
        columns = 200;
        items = null;
        helpTexts = null;
        if (text != null) {
            items = GameUtils.wrapText(text, null, 200 - GameUtils.cjkCharWidth);
            // Lines that fit in the list area. Example: listAreaHeight 100, fontHeight 14 and gap
            // 6 give 5. Longer text is handed to GameScreen.setTextLines as well.
            int maxLines = listAreaHeight / (GameUtils.fontHeight + GameUtils.gap);
            if (items.length > maxLines) {
                GameScreen.setTextLines(text, 200);
            }
        }
        resetState2();
    }

    private void setLines(String[] lines, int columnCount) {
        dialogType = 3;
        columns = (short) columnCount;
        items = lines;
        helpTexts = null;
        resetState2();
    }

    private void setTradeInfo(int mode, String label, int dirtyFlag, int maxAmount, int cursorValue, int buyAmount) {
        helpTexts = null;
        items = null;
        String prompt;
        // With a mode other than 0 or 1, dialogType keeps its previous value and items stays null.
        if (mode == 0) {
            dialogType = 4;
            prompt = "\u8d2d\u4e70\u6570\u91cf";
            items = GameUtils.wrapText(prompt, null, 200 - 10 - GameUtils.cjkCharWidth);
        } else if (mode == 1) {
            dialogType = 5;
            prompt = "\u5356\u51fa\u6570\u91cf";
            items = GameUtils.wrapText(prompt, null, 200 - 10 - GameUtils.cjkCharWidth);
        }
        // The amount is capped at 99 before it is stored in maxValue.
        if (maxAmount > 99) {
            maxAmount = 99;
        }
        columns = 200;
        pendingMessage = label;
        dirty2 = (byte) dirtyFlag;
        maxValue = (short) maxAmount;
        cursorMode = (byte) cursorValue;
        buyCount = buyAmount;
        resetState2();
        // Set after resetState2, which zeroes pressedKey. Swapping the order would lose this
        // value.
        pressedKey = 1;
    }

    private void setUnitInfo(Item item, String text) {
        helpTexts = null;
        items = null;
        dialogType = 7;
        items = GameUtils.wrapText(text, null, 200 - 10 - GameUtils.cjkCharWidth);
        columns = 200;
        pendingMessage = item.describeEnhance();
        dirty2 = item.bindState;
        maxValue = item.value;
        cursorMode = item.stackable;
        buyCount = item.price;
        resetState2();
        pressedKey = 1;
    }

    private void setUnitInfoAndPlaySound(Item item, String text) {
        helpTexts = null;
        items = null;
        dialogType = 9;
        items = GameUtils.wrapText(text, null, 200 - 10 - GameUtils.cjkCharWidth);
        columns = 200;
        pendingMessage = item.describeEnhance();
        dirty2 = item.bindState;
        maxValue = item.value;
        cursorMode = item.stackable;
        buyCount = item.price;
        resetState2();
        pressedKey = 1;
        GameScreen.setTextBoxState((byte) 0);
    }

    private void setHint(String text) {
        dialogType = 8;
        columns = 200;
        items = GameUtils.wrapText(text, null, 200 - 10 - GameUtils.cjkCharWidth);
        helpTexts = null;
        resetState2();
    }

    /**
     * getSelectedIndex returns -1 after this until something else assigns menuChoice.
     */
    private static void resetState2() {
        pressedKey = 0;
        busy = 1;
        frameCounter = 0;
        menuChoice = -1;
        flashPhase = 0;
    }

    private static void clearLines() {
        items = null;
        helpTexts = null;
    }

    public static int getStep() {
        return busy;
    }

    public static int getSelectedIndex() {
        return menuChoice;
    }

    public static void setStage(int stage) {
        // The byte cast wraps values outside -128..127 before widening back to int. Example: 300
        // becomes 44.
        pressedKey = (byte) stage;
    }
}
