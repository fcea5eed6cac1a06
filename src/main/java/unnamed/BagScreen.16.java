package unnamed;
import javax.microedition.lcdui.Graphics;
import net.ByteBuffer;

public final class BagScreen {

    GameScreen owner = null;
    public static BagScreen instance = null;
    /**
     * Vertically centres text in a 25-pixel title bar; a font taller than 25 pixels falls back to
     * an offset of 2. Subtraction binds tighter than the shift, so a 15-pixel font gives (10 >> 1)
     * + 2 = 7.
     */
    public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
    public static GridSelector[] panels = new GridSelector[3];
    public static ScrollList guildList;
    public static byte colorIndex;
    public static byte state;
    public static byte subState;
    public static int cooldownFrames;
    public static byte pendingAction;
    public static byte selectedIndex;
    public static byte amount;
    public static byte busy;
    public static byte flashPhase;
    public static int menuChoice;
    public static byte dirty2;
    // search filters of the consignment shop; a negative (or zero for the levels) value means no limit
    public static byte categoryFilter;
    public static byte attrFilter;
    public static byte enhanceFilter;
    public static byte qualityFilter;
    public static byte levelFilter;
    public static byte gradeFilter;
    public static short pageNumber;

    private void paintShop(Graphics g) {
        // Centres the 240x320 frame; the subtraction happens before the shift, so a 320-wide
        // screen gives (320 - 240) >> 1 = 40.
        int sx = GameConfig.screenWidth - 240 >> 1;
        int sy = GameConfig.screenHeight - 320 >> 1;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The third argument grows from 0 to 10 as cooldownFrames counts down from the 10 set in
        // refreshListing. This drives the frame's slide-in from the screen bottom.
        sy = GameUtils.easeTowards(GameConfig.screenHeight, sy, 10 - cooldownFrames);
        drawFrame(g, sx, sy, 240, 320);
        sx += 8;
        sy += 8;

        drawBorderedRect(g, sx, sy, 224, 25, 1, 0);
        if (state == 0) {
            g.setColor(0xFFFFFF);
            g.drawString("寄卖商店", sx + 112, sy + textBaseline, 17);

            int tabY = sy + 33;
            drawWideButton(g, sx + 56, tabY, 1, "搜索商品", (subState == 0 && selectedIndex == 0));
            drawWideButton(g, sx + 168, tabY, 1, "我的寄卖", (subState == 0 && selectedIndex == 1));

            int listTop = tabY + 33;
            // The list height is a whole number of 25-pixel rows. For example, listTop 74 gives 9
            // rows and a height of 225.
            int rows = (320 - listTop) / 25;
            int listH = rows * 25;
            // Nothing is drawn while the list is empty and still loading; the "no items" text
            // appears only once it has loaded.
            if (!guildList.isEmpty()) {
                guildList.paint(g, sx, listTop, 224, listH, (subState == 1));
            } else if (guildList.isLoaded()) {
                g.setColor(0xFFFFFF);
                g.drawString("没有物品", sx + 112, listTop + (listH >> 1) - GameUtils.fontHeight, 17);
            }
        } else if (state == 1) {
            g.setColor(0xFFFFFF);
            g.drawString("搜索商品", sx + 112, sy + textBaseline, 17);
            int filterY = sy + 33;
            String typeText;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameText.filterLabels[0], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            // A filter value of 0 or more indexes the name table, so it must stay below that
            // table's length.
            if (categoryFilter >= 0) {
                typeText = GameText.categoryNames[categoryFilter];
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (selectedIndex == 0) {
                // The two arrows jitter outward by 0 to 2 pixels with logicCounter to mark the
                // filter row that can be changed.
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - GameView.logicCounter % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + GameView.logicCounter % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameText.filterLabels[1], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (attrFilter >= 0) {
                typeText = GameText.attrNames[attrFilter];
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (selectedIndex == 1) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - GameView.logicCounter % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + GameView.logicCounter % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameText.filterLabels[2], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (enhanceFilter >= 0) {
                typeText = "+" + enhanceFilter;
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (selectedIndex == 2) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - GameView.logicCounter % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + GameView.logicCounter % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameText.filterLabels[3], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (qualityFilter >= 0) {
                typeText = GameText.gradeNames[qualityFilter];
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (selectedIndex == 3) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - GameView.logicCounter % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + GameView.logicCounter % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameText.filterLabels[4], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (levelFilter > 0) {
                typeText = levelFilter + "级";
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (selectedIndex == 4) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - GameView.logicCounter % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + GameView.logicCounter % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            filterY += 25;
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, GameText.filterLabels[5], sx + 10, filterY, 20, 0, 0xFFFFFF, 0);
            typeText = "不限";
            if (gradeFilter > 0) {
                typeText = gradeFilter + "级";
            }
            GameUtils.drawTextWithShadow(g, typeText, sx + (224 - 60), filterY, 17, 0, 0xFFFFFF, 0);
            if (selectedIndex == 5) {
                GameScreen.drawArrow(g, sx + (224 - 60) - 40 - GameView.logicCounter % 3, filterY + 13, 6, 0, 0xFFFFFF);
                GameScreen.drawArrow(g, sx + (224 - 60) + 40 + GameView.logicCounter % 3, filterY + 13, 2, 0, 0xFFFFFF);
                GameScreen.drawHand(g, sx - 5, filterY + 10, true);
            }

            int startTop = filterY + 35;
            drawWideButton(g, sx + 112, startTop, 1, "开始搜索", (selectedIndex == 6));
            // The search form returns here, so no popup is painted over it.
            return;
        } else if (state == 2) {
            g.setColor(0xFFFFFF);
            g.drawString("搜索结果", sx + 112, sy + textBaseline, 17);
            int listTop = sy + 33;
            // Another 33 pixels are kept free below the list for the page buttons.
            int rows = (320 - listTop - 33) / 25;
            int listH = rows * 25;
            if (!guildList.isEmpty()) {
                guildList.paint(g, sx, listTop, 224, listH, (subState == 0));
            } else if (guildList.isLoaded()) {
                g.setColor(0xFFFFFF);
                g.drawString("没有物品", sx + 112, listTop + (listH >> 1) - GameUtils.fontHeight, 17);
            }

            // page navigation below the list
            int startTop = listTop + (listH + 8);
            drawButton(g, sx + 56 - 10, startTop, 1, "上页", (subState == 1 && selectedIndex == 0));
            drawButton(g, sx + 168 + 10, startTop, 1, "下页", (subState == 1 && selectedIndex == 1));
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            GameUtils.drawTextWithShadow(g, "第" + pageNumber + "页", sx + 112, startTop, 17, 0, 0xFFFFFF, 0);
        } else {
            return;
        }

        // Popups are painted last so they sit above the shop frame.
        paint(g);
    }

    private static void refreshListing() {
        guildList.clear();
        disposePanels();
        // Listing request 20 with subcommand 2; the list was cleared first so the old rows vanish
        // until the reply arrives.
        ByteBuffer request = GameScreen.createRequest(20);
        request.writeByte(2);
        GameScreen.connection.send();
        GameScreen.startTimer();
        // Restarts the slide-in animation.
        cooldownFrames = 10;
    }

    private static void resetShop() {
        disposePanels();
        cooldownFrames = 0;
        setTarget((Item) null, (String) null);
    }

    /**
     * State 0 is the shop list. States 1 to 6 each wait on a popup: update2 runs it, a nonzero
     * busy means it is still open, and menuChoice -1 means it was cancelled.
     */
    private void updateState2() {
        if (cooldownFrames > 0) {
            --cooldownFrames;
        }

        Item item;
        if (state == 0) {
            if (subState == 0) {
                int before = guildList.getSelectedIndex();
                int moved = guildList.moveCursor();
                int after = guildList.getSelectedIndex();
                // When moveCursor reports 1 but the selection did not change, focus passes to
                // subState 1.
                if (moved == 1 && before == after) {
                    subState = 1;
                    panels[0].setIndex(0);
                }

                if (GameView.isLeftSoftPressed() && (item = guildList.getSelectedRecord()) != null && item.itemId >= 0) {
                    // The popup is four CJK characters wide plus 30 pixels, enough for the
                    // four-character labels; 12-pixel characters give 78.
                    setLines(new String[]{"撤消寄卖", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                    setSubState(3);
                }
            } else if (subState == 1) {
                int before = panels[1].getIndex();
                int moved = panels[1].moveCursor();
                int after = panels[1].getIndex();
                if (GameView.isLeftSoftPressed()) {
                    if ((item = panels[1].getCurrentItem()) != null && item.itemId >= 0) {
                        setLines(new String[]{"寄卖", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                } else if (moved == 0 && before == after) {
                    subState = 0;
                    panels[1].setIndex(0);
                }
            }

            if (GameView.isRightSoftPressed()) {
                refreshScreen();
            }
        } else if (state == 1) {
            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice == -1) {
                state = 0;
                return;
            }

            item = panels[1].getCurrentItem();
            if (menuChoice == 0) {
                if (item != null && item.itemId >= 0) {
                    // Only itemType 0 can continue, and only when bindFlag is nonzero; bindFlag 0
                    // gets the bound-item message.
                    if (item.itemType == 0) {
                        if (item.bindFlag != 0) {
                            setUnitInfoAndPlaySound(item, "寄卖价格");
                            state = 2;
                            return;
                        }

                        setText("绑定装备无法寄卖");
                    } else {
                        setText("寄卖商店只能寄卖装备");
                    }

                    setSubState(5);
                    return;
                }
            } else {
                // Choices other than 0 and 1 keep state 1 so the popup stays active.
                if (menuChoice != 1) {
                    return;
                }

                // Request 22 with subcommand 0 and the item id.
                ByteBuffer request = GameScreen.createRequest(22);
                request.writeByte(0);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
            }

            // Also reached when choice 0 found no valid item.
            state = 0;
        } else if (state == 2) {
            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice == -1) {
                state = 0;
                return;
            }

            GameUtils.debugLog("卖出价格=" + menuChoice);
            item = panels[1].getCurrentItem();
            if (item != null && item.itemId >= 0) {
                int price = menuChoice;
                // Zero or negative prices are refused; state 5 shows the message and then returns
                // to 0.
                if (price <= 0) {
                    setText("寄卖价格不能为0");
                    state = 5;
                    return;
                }

                // The price is kept on the item so that state 6 can send it after confirmation.
                item.price = price;
                setMessage("寄卖确认",
                        "寄卖物品:" + item.describeEnhance() + "|寄卖价格:" + price + "银币|寄卖将扣除手续费" + price * 5 / 100 + "银币,确认寄卖吗?");
                state = 6;
            } else {
                state = 0;
            }
        } else if (state == 3) {
            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice == -1) {
                state = 0;
                return;
            }

            item = guildList.getSelectedRecord();
            if (menuChoice == 0) {
                if (item != null && item.itemId >= 0) {
                    GameUtils.debugLog("bag.id=" + item.itemId);
                    setUnitInfo(item, "取出数量");
                    state = 4;
                } else {
                    state = 0;
                }

                return;
            }

            if (menuChoice == 1) {
                ByteBuffer request = GameScreen.createRequest(22);
                request.writeByte(2);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                setSubState(0);
            }
        } else if (state == 4) {
            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice != -1) {
                item = guildList.getSelectedRecord();
                if (item != null && item.itemId >= 0) {
                    int count = menuChoice;
                    GameUtils.debugLog("amount = " + count);
                    // Together these checks pass only when count is exactly 1 and item.value is at
                    // least 1.
                    if (count > 0 && count <= item.value && count == 1) {
                        // Request 42 with subcommand 32, the item id, the count byte and a
                        // trailing int 0.
                        ByteBuffer request = GameScreen.createRequest(42);
                        request.writeByte(32);
                        request.writeInt(item.itemId);
                        request.writeByte(count);
                        request.writeInt(0);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }
                }
            }

            // Returns to the list whether or not a request was sent.
            state = 0;
        } else if (state == 5) {
            update2();
            if (busy != 0) {
                return;
            }

            state = 0;
        } else {
            if (state != 6) {
                return;
            }

            update2();
            if (busy != 0) {
                return;
            }

            if (menuChoice == 0 && (item = panels[1].getCurrentItem()) != null && item.itemId >= 0) {
                // Request 42 with subcommand 2, the item id, quantity 1 and the price stored in
                // state 2.
                ByteBuffer request = GameScreen.createRequest(42);
                request.writeByte(2);
                request.writeInt(item.itemId);
                request.writeByte(1);
                request.writeInt(item.price);
                GameScreen.connection.send();
                GameScreen.startTimer();
            }

            state = 0;
        }
    }

    private void paintMySales(Graphics g) {
        // Centres the 240x320 frame in the same way as paintShop.
        int left = (GameConfig.screenWidth >> 1) - 120;
        int top = (GameConfig.screenHeight >> 1) - 160;
        top = GameUtils.easeTowards(GameConfig.screenHeight, top, 10 - cooldownFrames);
        drawFrame(g, left, top, 240, 320);
        left += 8;
        top += 8;
        drawBorderedRect(g, left, top, 224, 25, 1, 0);
        g.setColor(16777215);
        g.drawString("我寄卖的物品", left + 112, top + textBaseline, 17);
        int y = top + 33;
        if (!guildList.isEmpty()) {
            // 75 pixels is three 25-pixel rows; line 409 centres the empty text at about 37 pixels
            // into that area.
            guildList.paint(g, left, y, 224, 75, subState == 0);
        } else if (guildList.isLoaded()) {
            g.setColor(16777215);
            g.drawString("没有寄卖物品", left + 112, y + 37 - GameUtils.fontHeight, 17);
        }

        y += 83;
        drawBorderedRect(g, left, y, 224, 25, 1, 0);
        g.setColor(16777215);
        g.drawString("我的背包", left + 112, y + textBaseline, 17);
        y += 33;
        drawBorderedRect(g, left, y, 224, 79, 0, 16777215);
        boolean focused = false;
        if (subState == 1) {
            focused = true;
        }

        panels[1].paint(g, left, y, 224, 79, focused);
        y += 87;
        drawBorderedRect(g, left, y, 224, 25, 3, 16777215);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16777215);
        Item item = null;
        // The detail line shows the item under the panel that subState points to; in any other
        // subState it stays blank.
        if (subState < 2) {
            item = panels[subState].getCurrentItem();
        }

        if (item != null && item.itemId >= 0) {
            g.setColor(getQualityColor(item.effectKind));
            g.drawString(item.describeEnhance(), left + 5, y + textBaseline, 20);
        }

        // In state 0 no popup is open, so there is nothing to overlay.
        if (state != 0) {
            paint(g);
        }
    }

    private void showInfo() {
        setText(GameText.infoText, 200);
    }

    private void handleConfirm() {
        if (state == 0) {
            update2();
            if (busy != 0) {
                return;
            }
            if (menuChoice == -1) {
                refreshScreen();
            } else if (menuChoice == 0) {
                enterScreen(34);
            } else if (menuChoice == 1) {
                enterScreen(48);
            } else if (menuChoice == 4) {
                // The help text opens state 1; closing it restores infoText at the menu width.
                setText("强化系统将能一定几率提升您装备的主属性，强化后装备在名字前会显示+几的强化等级。强化可以选择3样物品:1.您要强化的装备。2.强化铁矿（铁矿级别对应可以强化到的强化等级）。3.强化保底道具（在强化失败后保证装备不爆掉）。强化失败后所强化的装备的强化等级会随机下降0至2级（最好情况强化等级不下降，最坏情况强化等级下降2级）。强化在+5之前如果强化失败不论有没有强化保底道具装备都不会爆掉，+5开始再往上强化如果强化失败在没有强化保底道具的情况下装备会爆掉，爆掉后的装备将无法使用但不会消失同时该装备强化等级会归0，爆掉的装备可以在强化铁匠这里复原。");
                state = 1;
            }
        } else if (state == 1) {
            update2();
            if (busy != 0) {
                return;
            }
            state = 0;
            setText(GameText.infoText, (GameUtils.cjkCharWidth << 2) + 30);
        }
    }

    private void paintOverlay2(Graphics g) {
        paint(g);
    }

    private static void drawTabFrame() {
        // Refills panel 0 from the whole bag each time this is called.
        panels[0].setItems(0, GameScreen.bagItems, GameScreen.bagItems.length, 3, 9);
    }

    private static void resetAndReturn() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }
}
