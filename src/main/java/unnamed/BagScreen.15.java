package unnamed;

import javax.microedition.lcdui.Graphics;
import net.ByteBuffer;

public final class BagScreen {
    GameScreen game = null;
    public static BagScreen instance = null;
    // vertical offset that centres one line of text inside a 25 px row
    public static final int textOffsetY = 25 - TextUtil.fontHeight < 0 ? 2 : (25 - TextUtil.fontHeight >> 1) + 2;
    public static GridSelector[] grids = new GridSelector[3];
    public static ScrollList shopList;
    public static byte panelType;
    public static byte state;
    public static byte subState;
    public static int timer;
    public static byte cursor;
    public static byte inputFocus;
    public static byte dialogState;
    public static int dialogResult;
    public static byte mode;
    public static int scrollOffset;
    public static byte subMode;
    public static int challengeAmount;
    public static String[] challengeLines;
    public static byte filterType;
    public static byte filterCategory;
    public static byte filterQuality;
    public static byte filterSlot;
    public static byte minLevel;
    public static byte maxLevel;
    public static short page;

    /**
     * This draws one of three challenge views: state 0 is the ring of action icons around the
     * target, 1 is the amount form and 2 is the waiting panel.
     */
    private static void drawChallenge(Graphics graphics) {
        if (state == 0) {
            if (GameScreen.targetActor == null) {
                return;
            }
            int targetX = GameScreen.targetActor.getScreenX();
            int targetY = GameScreen.targetActor.getScreenY();
            for (int index = 0; index < GameData.actionNames.length; index++) {
                int frame;
                // This wraps cursor + index into the action list, so ring slot 0 always shows the
                // action at the cursor. For example, with 6 actions, cursor 4 and index 3 give
                // frame 1. It assumes cursor is already below the list length.
                if ((frame = cursor + index) >= GameData.actionNames.length) {
                    frame -= GameData.actionNames.length;
                }
                int offsetX = GameData.ringOffsets[index << 1];
                int offsetY = GameData.ringOffsets[(index << 1) + 1];
                if (subState == 0) {
                    // icons spread out from the target
                    offsetX = offsetX / 3 * timer;
                    offsetY = offsetY / 3 * timer;
                } else if (subState == 2) {
                    // icons move towards the previous slot of the ring
                    int neighbour;
                    if ((neighbour = index - 1) < 0) {
                        neighbour += GameData.actionNames.length;
                    }
                    byte neighbourX = GameData.ringOffsets[neighbour << 1];
                    byte neighbourY = GameData.ringOffsets[(neighbour << 1) + 1];
                    offsetX += (neighbourX - offsetX) / 3 * timer;
                    offsetY = offsetY + (neighbourY - offsetY) / 3 * timer;
                } else if (subState == 3) {
                    // icons move towards the next slot of the ring
                    int neighbour;
                    if ((neighbour = index + 1) >= GameData.actionNames.length) {
                        neighbour -= GameData.actionNames.length;
                    }
                    byte neighbourX = GameData.ringOffsets[neighbour << 1];
                    byte neighbourY = GameData.ringOffsets[(neighbour << 1) + 1];
                    offsetX += (neighbourX - offsetX) / 3 * timer;
                    offsetY = offsetY + (neighbourY - offsetY) / 3 * timer;
                }
                // Frames are 16 px cells in one strip, so the source x is frame * 16. Subtracting
                // 8 centres the icon on the target.
                GameScreen.drawClippedImage(graphics, GameScreen.images[83], targetX - 8 + offsetX, targetY - 50 + offsetY,
                        frame * 16, 0, 16, 16);
            }
            if (subState == 1) {
                graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                TextUtil.drawTextWithShadow(graphics, GameData.actionNames[cursor], targetX,
                        targetY - 50 - 20 - TextUtil.fontHeight - 1, 17, 0, 16777215, 0);
            }
            return;
        }
        if (state == 1) {
            // The subtraction binds before the shift, which centres a 240 x 320 layout. For
            // example, a screen width of 360 gives a left edge of 60.
            int left = MainCanvas.screenWidth - 240 >> 1;
            int top = MainCanvas.screenHeight - 320 >> 1;
            // Each text line adds 25 px, so three lines give a height of 215. The panel is then
            // centred vertically inside the 320 px area.
            int height = 140 + challengeLines.length * 25;
            int x = left + 8;
            int y = top + (320 - height >> 1);
            drawPanel(graphics, x, y, 224, height, 0);
            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            TextUtil.drawTextWithShadow(graphics, "发起挑战", x + 112, y + textOffsetY, 17, 0, 16777215, 0);
            x += 8;
            y += 33;
            drawSeparator(graphics, x + 10, y - 1, 188);
            int lineY = y + TextUtil.gap;
            graphics.setColor(16777215);
            for (int line = 0; line < challengeLines.length; line++) {
                Engine.drawColoredText(graphics, challengeLines[line], x, lineY + textOffsetY, 20, true);
                lineY += 25;
            }
            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            TextUtil.drawTextWithShadow(graphics, "请输入挑战金额(银币):", x + 104, lineY + textOffsetY, 17, 0,
                    16777215, 0);
            lineY += 33;
            graphics.setColor(0);
            graphics.fillRect(x, lineY, 208, 25);
            String amountText = String.valueOf(challengeAmount);
            // blinking caret while the amount field has the focus
            if (inputFocus == 0 && Engine.tick % 10 > 5) {
                amountText = amountText + "|";
            }
            graphics.setColor(16777215);
            graphics.drawString(amountText, x + 2, lineY, 20);
            lineY += 33;
            drawButton(graphics, x + 104, lineY, 1, "确定", inputFocus == 1);
            return;
        }
        if (state == 2) {
            int left = MainCanvas.screenWidth - 240 >> 1;
            int top = MainCanvas.screenHeight - 320 >> 1;
            int x = left + 8;
            int y = top + 120;
            drawPanel(graphics, x, y, 224, 80, 0);
            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            TextUtil.drawTextWithShadow(graphics, "发起挑战等待", x + 112, y + textOffsetY, 17, 0, 16777215, 0);
            x += 8;
            y += 33;
            drawSeparator(graphics, x + 10, y - 1, 188);
            int lineY = y + TextUtil.gap;
            graphics.setColor(16777215);
            String waitText = "请等待对方回应";
            // This appends 0 to 3 dots, cycling on every tick.
            int dots = Engine.tick % 4;
            for (int dot = 0; dot < dots; dot++) {
                waitText = waitText + ".";
            }
            graphics.setColor(16777215);
            TextUtil.drawTextWithShadow(graphics, waitText, x + 2, lineY, 20, 0, 16777215, 0);
            lineY += 33;
            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            int barWidth;
            // The timer is read here as the tick the wait began, so the bar fills over 130 ticks
            // and then stays at 188 px. For example, 65 ticks in gives 65 * 188 / 130 = 94 px.
            if ((barWidth = (Engine.tick - timer) * 188 / 130) > 188) {
                barWidth = 188;
            }
            graphics.setColor(65280);
            graphics.fillRect(x + 10, lineY, barWidth, 3);
            graphics.setColor(0);
            graphics.drawRect(x + 10, lineY, 188, 3);
        }
    }

    private void showMainMenu() {
        showOptions(GameData.mainMenuOptions, 200);
    }

    private void updateMainMenu() {
        if (state == 0) {
            updateDialog();
            if (dialogState == 0) {
                // A result of -1 (cancel) closes the screen. Result 2 keeps the menu open.
                if (dialogResult == -1) {
                    closeScreen();
                    return;
                }
                if (dialogResult == 0) {
                    switchScreen(31);
                    return;
                }
                if (dialogResult == 1) {
                    switchScreen(45);
                    return;
                }
                if (dialogResult == 2) {
                    return;
                }
            }
        } else if (state == 1) {
            updateDialog();
            if (dialogState == 0) {
                // Leaving state 1 reopens the prompt options and returns to state 0.
                state = 0;
                showOptions(GameData.promptOptions, (TextUtil.cjkCharWidth << 2) + 30);
            }
        }
    }

    private void paintDialog(Graphics graphics) {
        drawDialog(graphics);
    }

    private static void sendChallenge() {
        ByteBuffer request;
        (request = GameScreen.createRequest(20)).writeByte(1);
        GameScreen.connection.flush();
        GameScreen.startTimer();
        // Setting timer to 10 starts the countdown that the other screens step down once per
        // update.
        timer = 10;
    }

    private static void resetChallenge() {
        closePanels();
        timer = 0;
        // The casts select the overload of setItemInfo.
        setItemInfo((Item) null, (String) null);
    }

    private void updateStorage() {
        // Until the storage grid holds items, no key is handled here, not even the right soft key.
        if (!grids[0].hasItems()) {
            return;
        }
        // The countdown drives the slide-in in drawStorage through 10 - timer.
        if (timer > 0) {
            timer--;
        }
        if (state == 0) {
            if (subState == 0) {
                // The index is compared before and after the move, so focus only switches grids
                // when a press at the edge leaves the index unchanged.
                int before = grids[0].getIndex();
                int direction = grids[0].moveCursor();
                int after = grids[0].getIndex();
                if (Engine.isLeftSoftPressed()) {
                    Item item;
                    if ((item = grids[0].getCurrentItem()) != null && item.itemId >= 0) {
                        showOptions(new String[]{"取出仓库", "物品详情"}, (TextUtil.cjkCharWidth << 2) + 30);
                        setState(3);
                    }
                } else if (direction == 2 && before == after) {
                    // cursor left the storage grid downwards: focus the bag
                    subState = 1;
                    // The storage index is reset so that returning to the storage grid starts at
                    // its first cell.
                    grids[0].setIndex(0);
                }
            } else if (subState == 1) {
                int before = grids[1].getIndex();
                int direction = grids[1].moveCursor();
                int after = grids[1].getIndex();
                if (Engine.isLeftSoftPressed()) {
                    Item item;
                    if ((item = grids[1].getCurrentItem()) != null && item.itemId >= 0) {
                        showOptions(new String[]{"放入仓库", "物品详情"}, (TextUtil.cjkCharWidth << 2) + 30);
                        setState(1);
                    }
                } else if (direction == 0 && before == after) {
                    // cursor left the bag grid upwards: focus the storage
                    subState = 0;
                    grids[1].setIndex(0);
                }
            }
            if (Engine.isRightSoftPressed()) {
                closeScreen();
                return;
            }
        } else {
            byte nextState;
            if (state == 1) {
                updateDialog();
                if (dialogState != 0) {
                    return;
                }
                // A cancelled dialog returns -1, which falls through to state 0.
                if (dialogResult != -1) {
                    Item item = grids[1].getCurrentItem();
                    if (dialogResult == 0) {
                        if (item != null && item.itemId >= 0) {
                            TextUtil.debugLog("bag.id=" + item.itemId);
                            openAmountInput(item, "放入数量");
                            state = 2;
                            return;
                        }
                        state = 0;
                        return;
                    }
                    if (dialogResult == 1) {
                        // Request 22 is shared: sub-code 0 asks about a bag item, 1 about a
                        // storage item and 2 about a shop record.
                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(0);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        setState(0);
                    }
                    return;
                }
                nextState = 0;
            } else if (state == 2) {
                updateDialog();
                if (dialogState != 0) {
                    return;
                }
                if (dialogResult != -1) {
                    Item item;
                    if ((item = grids[1].getCurrentItem()) != null && item.itemId >= 0) {
                        // In states 2 and 4, dialogResult holds the typed amount. Only 1 up to
                        // item.value is sent; anything else drops back to state 0 without a
                        // request.
                        int amount = dialogResult;
                        TextUtil.debugLog("amount = " + amount);
                        if (amount <= 0 || amount > item.value) {
                            state = 0;
                            return;
                        }
                        ByteBuffer request;
                        (request = GameScreen.createRequest(42)).writeByte(1);
                        request.writeInt(item.itemId);
                        request.writeByte(amount);
                        request.writeInt(0);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    nextState = 0;
                } else {
                    nextState = 0;
                }
            } else if (state == 3) {
                updateDialog();
                if (dialogState != 0) {
                    return;
                }
                if (dialogResult != -1) {
                    Item item = grids[0].getCurrentItem();
                    if (dialogResult == 0) {
                        if (item != null && item.itemId >= 0) {
                            TextUtil.debugLog("bag.id=" + item.itemId);
                            openAmountInput(item, "取出数量");
                            state = 4;
                            return;
                        }
                        state = 0;
                        return;
                    }
                    if (dialogResult == 1) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(1);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        setState(0);
                    }
                    return;
                }
                nextState = 0;
            } else {
                if (state != 4) {
                    return;
                }
                updateDialog();
                if (dialogState != 0) {
                    return;
                }
                if (dialogResult != -1) {
                    Item item;
                    if ((item = grids[0].getCurrentItem()) != null && item.itemId >= 0) {
                        int amount = dialogResult;
                        TextUtil.debugLog("amount = " + amount);
                        if (amount <= 0 || amount > item.value) {
                            state = 0;
                            return;
                        }
                        ByteBuffer request;
                        (request = GameScreen.createRequest(42)).writeByte(16);
                        request.writeInt(item.itemId);
                        request.writeByte(amount);
                        request.writeInt(0);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    nextState = 0;
                } else {
                    nextState = 0;
                }
            }
            // Every branch that reaches this line resets the screen to browsing.
            state = nextState;
        }
    }

    private void drawStorage(Graphics graphics) {
        int x = (MainCanvas.screenWidth >> 1) - 120;
        int top = (MainCanvas.screenHeight >> 1) - 160;
        // As timer counts down from 10 to 0, the third argument grows from 0 to 10, which moves
        // the window from the screen bottom toward its centred top.
        int y = TextUtil.easeTowards(MainCanvas.screenHeight, top, 10 - timer);
        drawWindow(graphics, x, y, 240, 320);
        x += 8;
        y += 8;
        drawBox(graphics, x, y, 224, 25, 1, 0);
        graphics.setColor(16777215);
        graphics.drawString("我的仓库", x + 112, y + textOffsetY, 17);
        // Only the title is drawn until the storage grid holds items.
        if (!grids[0].hasItems()) {
            return;
        }
        int storageY = y + 33;
        drawBox(graphics, x, storageY, 224, 79, 0, 16777215);
        boolean storageFocused = false;
        if (subState == 0) {
            storageFocused = true;
        }
        grids[0].paint(graphics, x, storageY, 224, 79, storageFocused);
        int bagTitleY = storageY + 87;
        drawBox(graphics, x, bagTitleY, 224, 25, 1, 0);
        graphics.setColor(16777215);
        graphics.drawString("我的背包", x + 112, bagTitleY + textOffsetY, 17);
        int bagY = bagTitleY + 33;
        drawBox(graphics, x, bagY, 224, 79, 0, 16777215);
        boolean bagFocused = false;
        if (subState == 1) {
            bagFocused = true;
        }
        grids[1].paint(graphics, x, bagY, 224, 79, bagFocused);
        int infoY = bagY + 87;
        drawBox(graphics, x, infoY, 224, 25, 3, 16777215);
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(16777215);
        Item item = null;
        // subState 0 or 1 indexes the grid that has the focus, so the info line follows the
        // cursor.
        if (subState < 2) {
            item = grids[subState].getCurrentItem();
        }
        if (item != null && item.itemId >= 0) {
            graphics.setColor(getQualityColor(item.effectKind));
            graphics.drawString(item.describeEnhance(), x + 5, infoY + textOffsetY, 20);
        }
        if (state != 0) {
            drawDialog(graphics);
        }
    }

    /**
     * All filters are reset to -1 and the page to 1 before they are written, so opening the shop
     * always asks for the first unfiltered page.
     */
    private static void openShop() {
        timer = 10;
        shopList.clear();
        filterType = -1;
        filterCategory = -1;
        filterQuality = -1;
        filterSlot = -1;
        minLevel = -1;
        maxLevel = -1;
        page = 1;
        ByteBuffer request;
        (request = GameScreen.createRequest(50)).writeByte(filterType);
        request.writeByte(filterCategory);
        request.writeByte(filterQuality);
        request.writeByte(filterSlot);
        request.writeByte(minLevel);
        request.writeByte(maxLevel);
        request.writeByte(page);
        GameScreen.connection.flush();
        GameScreen.startTimer();
    }

    private static void closeShop() {
        timer = 0;
        shopList.clear();
    }

    private void updateShop() {
        if (timer > 0) {
            timer--;
        }
        if (state == 0) {
            if (subState == 0) {
                // Key 2 enters the list only when it is non-empty. Keys 4 and 8 choose the left or
                // right button.
                if (Engine.isKeyPressed(2)) {
                    if (!shopList.isEmpty()) {
                        subState = 1;
                    }
                } else if (Engine.isKeyPressed(4)) {
                    cursor = 0;
                } else if (Engine.isKeyPressed(8)) {
                    cursor = 1;
                }
                if (Engine.isLeftSoftPressed()) {
                    if (cursor == 0) {
                        // Button 0 opens the search filter form, and button 1 switches to screen
                        // 46.
                        state = 1;
                        return;
                    }
                    if (cursor == 1) {
                        switchScreen(46);
                        return;
                    }
                } else if (Engine.isRightSoftPressed()) {
                    closeScreen();
                    return;
                }
            } else if (subState == 1) {
                int before = shopList.getSelectedIndex();
                int direction = shopList.moveCursor();
                int after = shopList.getSelectedIndex();
                // ScrollList reports -1 for a move up. If the index did not change, the list was
                // already at the top, and focus returns to the buttons above it.
                if (direction == -1 && before == after) {
                    subState = 0;
                    cursor = 0;
                }
                if (!Engine.isLeftSoftPressed()) {
                    if (Engine.isRightSoftPressed()) {
                        closeScreen();
                    }
                    return;
                }
                Item item;
                if ((item = shopList.getSelectedRecord()) != null) {
                    showOptions(new String[]{"购买", "查看详情"}, (TextUtil.cjkCharWidth << 2) + 30);
                    subState = 2;
                }
            } else if (subState == 2) {
                updateDialog();
                if (getDialogStatus() == 0) {
                    Item item = shopList.getSelectedRecord();
                    // Option 0 buys through request 51, and option 1 asks for details.
                    if (getSelectedOption() == 0) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(51)).writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    } else if (getSelectedOption() == 1) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(2);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    // Either choice returns the focus to the list.
                    subState = 1;
                    return;
                }
            }
        } else if (state == 1) {
            // search filter form
            if (subState == 0) {
                if (Engine.isKeyPressed(2)) {
                    // The cursor runs from 0 to filterLabels.length + 1. Rows 0 to 5 edit a
                    // filter, and row 6 sends the search.
                    if (cursor < GameData.filterLabels.length - 1 + 2) {
                        cursor++;
                    }
                } else if (Engine.isKeyPressed(1)) {
                    if (cursor > 0) {
                        cursor--;
                    }
                } else if (Engine.isKeyPressed(4)) {
                    if (cursor == 0) {
                        // The type cycles from -1 to 3 in both directions.
                        filterType--;
                        if (filterType < -1) {
                            filterType = 3;
                        }
                    } else if (cursor == 1) {
                        // Stepping left stops the wrap at 0, so -1 (all categories) is reached
                        // only by stepping right past the last category.
                        filterCategory--;
                        if (filterCategory < 0) {
                            filterCategory = (byte) (GameData.categoryNames.length - 1);
                        }
                    } else if (cursor == 2) {
                        // The quality is clamped to -1 to 10 rather than wrapped.
                        filterQuality--;
                        if (filterQuality < -1) {
                            filterQuality = -1;
                        }
                    } else if (cursor == 3) {
                        // The slot cycles from -1 to 3 in both directions.
                        filterSlot--;
                        if (filterSlot < -1) {
                            filterSlot = 3;
                        }
                    } else if (cursor == 4) {
                        // The shop opens with minLevel at -1. The first step left sets it to 0,
                        // and after that it stays within 0 to 40.
                        minLevel--;
                        if (minLevel < 0) {
                            minLevel = 0;
                        }
                    } else if (cursor == 5) {
                        maxLevel--;
                        if (maxLevel < 0) {
                            maxLevel = 0;
                        }
                        // Lowering the maximum drags the minimum down with it, so minLevel never
                        // exceeds maxLevel.
                        if (minLevel > maxLevel) {
                            minLevel = maxLevel;
                        }
                    }
                } else if (Engine.isKeyPressed(8)) {
                    if (cursor == 0) {
                        filterType++;
                        if (filterType > 3) {
                            filterType = -1;
                        }
                    } else if (cursor == 1) {
                        filterCategory++;
                        if (filterCategory > GameData.categoryNames.length - 1) {
                            filterCategory = -1;
                        }
                    } else if (cursor == 2) {
                        filterQuality++;
                        if (filterQuality > 10) {
                            filterQuality = 10;
                        }
                    } else if (cursor == 3) {
                        filterSlot++;
                        if (filterSlot > 3) {
                            filterSlot = -1;
                        }
                    } else if (cursor == 4) {
                        minLevel++;
                        if (minLevel > 40) {
                            minLevel = 40;
                        }
                        // Raising the minimum pushes the maximum up with it, so the range stays
                        // ordered within 0 to 40.
                        if (maxLevel < minLevel) {
                            maxLevel = minLevel;
                        }
                    } else if (cursor == 5) {
                        maxLevel++;
                        if (maxLevel > 40) {
                            maxLevel = 40;
                        }
                    }
                }
                if (Engine.isLeftSoftPressed()) {
                    if (cursor == 6) {
                        shopList.clear();
                        ByteBuffer request;
                        (request = GameScreen.createRequest(50)).writeByte(filterType);
                        request.writeByte(filterCategory);
                        request.writeByte(filterQuality);
                        request.writeByte(filterSlot);
                        request.writeByte(minLevel);
                        request.writeByte(maxLevel);
                        request.writeByte(page);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        // The results are shown in state 2 with the focus in the list.
                        state = 2;
                        subState = 0;
                        cursor = 0;
                        return;
                    }
                } else if (Engine.isRightSoftPressed()) {
                    state = 0;
                    subState = 0;
                    cursor = 0;
                    return;
                }
            }
        } else if (state == 2) {
            // search results
            if (subState == 0) {
                int before = shopList.getSelectedIndex();
                int direction = shopList.moveCursor();
                int after = shopList.getSelectedIndex();
                // Here the check is for direction 1 at the bottom edge, which hands focus to the
                // page buttons below the results.
                if (direction == 1 && before == after) {
                    subState = 1;
                    cursor = 0;
                }
                if (!Engine.isLeftSoftPressed()) {
                    if (Engine.isRightSoftPressed()) {
                        state = 1;
                        subState = 0;
                        cursor = 0;
                        page = 1;
                    }
                    return;
                }
                Item item;
                if ((item = shopList.getSelectedRecord()) != null) {
                    showOptions(new String[]{"购买", "查看详情"}, (TextUtil.cjkCharWidth << 2) + 30);
                    subState = 2;
                }
            } else if (subState == 1) {
                if (Engine.isKeyPressed(1)) {
                    if (!shopList.isEmpty()) {
                        subState = 0;
                    }
                } else if (Engine.isKeyPressed(4)) {
                    cursor = 0;
                } else if (Engine.isKeyPressed(8)) {
                    cursor = 1;
                }
                if (Engine.isLeftSoftPressed()) {
                    if (cursor == 0) {
                        TextUtil.debugLog("上一页 ");
                        // The page field is not changed here. The request only carries the
                        // neighbouring page number.
                        if (page <= 1) {
                            showNotice("已经是第一页了");
                            // subState 3 waits for the notice to close and then returns focus to
                            // the page buttons.
                            subState = 3;
                            return;
                        }
                        ByteBuffer request;
                        (request = GameScreen.createRequest(50)).writeByte(filterType);
                        request.writeByte(filterCategory);
                        request.writeByte(filterQuality);
                        request.writeByte(filterSlot);
                        request.writeByte(minLevel);
                        request.writeByte(maxLevel);
                        request.writeByte(page - 1);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        return;
                    }
                    if (cursor == 1) {
                        TextUtil.debugLog("下一页 ");
                        ByteBuffer request;
                        (request = GameScreen.createRequest(50)).writeByte(filterType);
                        request.writeByte(filterCategory);
                        request.writeByte(filterQuality);
                        request.writeByte(filterSlot);
                        request.writeByte(minLevel);
                        request.writeByte(maxLevel);
                        request.writeByte(page + 1);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        return;
                    }
                } else if (Engine.isRightSoftPressed()) {
                    state = 1;
                    subState = 0;
                    cursor = 0;
                    page = 1;
                    return;
                }
            } else if (subState == 2) {
                updateDialog();
                if (getDialogStatus() == 0) {
                    Item item = shopList.getSelectedRecord();
                    if (getSelectedOption() == 0) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(51)).writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    } else if (getSelectedOption() == 1) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(2);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    subState = 1;
                    return;
                }
            } else if (subState == 3) {
                updateDialog();
                if (dialogState == 0) {
                    subState = 1;
                }
            }
        }
    }
}
