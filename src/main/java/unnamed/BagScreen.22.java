package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

/**
 * Bag-related screens: castle, exchange, craft and idle. Each is driven by state and subState and
 * uses a paired update and draw method.
 */
public final class BagScreen {

    GameScreen screen = null;
    public static BagScreen instance = null;
    /**
     * Vertically centres text in a 25 px row: (25 - fontHeight) >> 1, plus 2. For example,
     * fontHeight 16 gives (9 >> 1) + 2 = 6. A font taller than 25 px falls back to an offset of 2.
     * The subtraction binds tighter than the shift.
     */
    public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
    public static Image[] images = new Image[55];
    public static GridSelector[] panels = new GridSelector[3];
    public static ScrollList guildList;
    public static byte state;
    public static byte subState;
    public static int cooldown;
    public static byte selectedIndex;
    public static byte amount;
    public static byte busy;
    public static int menuChoice;
    public static byte dirty2;
    public static boolean detailsShown;
    public static byte castleIndex;
    /**
     * levels, upgradeEndTimes and rewardCounts are all indexed by castleIndex.
     */
    public static byte[] levels;
    public static int[] upgradeEndTimes;
    public static int[] rewardCounts;
    public static byte buyFlag;
    public static int requiredMetal;
    public static short requiredCrystal;

    private void updateMenu3() {
        if (state == 0) {
            if (subState == 0) {
                if (KeyInput.isKeyPressed(8)) {
                    // selectedIndex stays within 0..2, one value per button drawn in drawCastle.
                    // Key 8 moves forward and key 4 moves back, with no wrap.
                    if (selectedIndex < 2) {
                        ++selectedIndex;
                        return;
                    }
                } else if (KeyInput.isKeyPressed(4)) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                        return;
                    }
                } else if (KeyInput.isLeftSoftPressed()) {
                    // The first button depends on castleIndex. Castle 0 opens a one-entry menu
                    // (subState 2), castle 3 opens the smithy options (subState 3), and any other
                    // castle shows a text in state 1.
                    if (selectedIndex == 0) {
                        if (castleIndex == 0) {
                            setLines(new String[]{"\u5151\u6362\u91d1\u5c5e"}, 200);
                            subState = 2;
                            return;
                        }

                        if (castleIndex == 1) {
                            setText("\u529f\u80fd\u5373\u5c06\u5f00\u653e");
                            state = 1;
                            return;
                        }

                        if (castleIndex == 2) {
                            setText("\u529f\u80fd\u5373\u5c06\u5f00\u653e");
                            state = 1;
                            return;
                        }

                        if (castleIndex == 3) {
                            setLines(GameConfig2.smithyOptions, 200);
                            subState = 3;
                            return;
                        }

                        setText("\u529f\u80fd\u5373\u5c06\u5f00\u653e");
                        state = 1;
                        return;
                    }

                    if (selectedIndex == 1) {
                        setText(GameConfig2.buildingDescriptions[castleIndex]);
                        subState = 1;
                        return;
                    }

                    if (selectedIndex == 2) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(184)).writeByte(castleIndex);
                        GameUtils.debugLog("OpList.updateHome183");
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    }
                } else {
                    if (KeyInput.isRightSoftPressed()) {
                        closeScreen();
                    }

                }
            } else if (subState == 1) {
                update2();
                if (getStep() == 0) {
                    subState = 0;
                    return;
                }
            } else if (subState == 2) {
                update2();
                if (getStep() == 0) {
                    // Only the first menu entry opens screen 55. A cancel or any other choice just
                    // returns to the buttons.
                    if (getSelectedIndex() != -1 && getSelectedIndex() == 0) {
                        enterScreen(55);
                    }

                    subState = 0;
                    return;
                }
            } else if (subState == 3) {
                update2();
                if (getStep() == 0) {
                    // Each smithy option is gated on levels[3]. Options 0 and 4 need level 1,
                    // option 1 needs level 2, and options 2 and 3 need level 10. A failed gate
                    // shows a text in subState 1, so closing it returns to the buttons rather than
                    // the smithy menu.
                    if (menuChoice == 0) {
                        if (levels[3] < 1) {
                            setText("\u60a8\u7684\u94c1\u5320\u94fa\u7ea7\u522b\u4e0d\u591f");
                            subState = 1;
                            return;
                        }

                        enterScreen(34);
                        return;
                    }

                    if (menuChoice == 1) {
                        if (levels[3] < 2) {
                            setText("\u60a8\u7684\u94c1\u5320\u94fa\u7ea7\u522b\u4e0d\u591f");
                            subState = 1;
                            return;
                        }

                        enterScreen(48);
                        return;
                    }

                    if (menuChoice == 2) {
                        if (levels[3] < 10) {
                            setText("\u5bf9\u4e0d\u8d77\uff0c\u6682\u672a\u5f00\u653e");
                            subState = 1;
                            return;
                        }

                        enterScreen(36);
                        return;
                    }

                    if (menuChoice == 3) {
                        if (levels[3] < 10) {
                            setText("\u5bf9\u4e0d\u8d77\uff0c\u6682\u672a\u5f00\u653e");
                            subState = 1;
                            return;
                        }

                        enterScreen(33);
                        return;
                    }

                    if (menuChoice == 4) {
                        if (levels[3] < 1) {
                            setText("\u60a8\u7684\u94c1\u5320\u94fa\u7ea7\u522b\u4e0d\u591f");
                            subState = 1;
                            return;
                        }

                        enterScreen(56);
                        return;
                    }

                    // A cancel or any unlisted choice returns to the buttons.
                    subState = 0;
                    return;
                }
            }
        } else if (state == 4) {
            update2();
            if (getStep() == 0) {
                setSubState(0);
            }
        }

    }

    private void drawCastle(Graphics graphics) {
        int left;
        int top;
        if (state == 0) {
            // Centres the fixed 240x320 panel. On a screen narrower than 240 the arithmetic shift
            // keeps the sign, so width 176 gives left = -32 and the panel overhangs both edges.
            left = GameConfig.screenWidth - 240 >> 1;
            top = GameConfig.screenHeight - 320 >> 1;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawFrame(graphics, left, top, 240, 320);
            left += 8;
            top += 8;
            drawBorderedRect(graphics, left, top, 224, 25, 1, 0);
            graphics.setColor(16777215);
            graphics.drawString("\u6211\u7684\u57ce\u5821", left + 112, top + textBaseline, 17);
            // Until detailsShown is set, only the title bar is drawn. The details, requirements,
            // energy and buttons are skipped.
            if (!detailsShown) {
                return;
            }
            top += 33;
            drawBorderedRect(graphics, left, top, 224, 56, 0, 0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString(GameConfig2.buildingNames[castleIndex], left + 3, top + textBaseline, 20);
            // Anchor 24 is RIGHT|TOP, so the level text ends 6 px inside the right border. Anchor
            // 20 is LEFT|TOP and 17 is HCENTER|TOP.
            graphics.drawString("\u7b49\u7ea7:" + levels[castleIndex], left + 224 - 6, top + textBaseline, 24);
            top += 25;
            if (upgradeEndTimes[castleIndex] > 0) {
                graphics.drawString("\u5347\u7ea7\u4e2d...", left + 3, top + textBaseline, 20);
                int minutesLeft;
                // upgradeEndTimes holds an absolute time in whole minutes since the epoch, so it
                // is compared with currentTimeMillis / 60000. For example, an end of 29000100 at a
                // current minute of 29000070 leaves 30. Once the end has passed, the value is
                // clamped to 0 so the label never shows a negative count.
                if ((minutesLeft = upgradeEndTimes[castleIndex] - (int) (System.currentTimeMillis() / 60000L)) < 0) {
                    minutesLeft = 0;
                }

                graphics.drawString("\u5269\u4f59:" + minutesLeft + "\u5206\u949f", left + 224 - 6, top + textBaseline, 24);
                top += 25;
                int progress = 0;
                graphics.setColor(0, 166, 80);
                graphics.fillRect(left + 3, top, 218, 3);
                graphics.setColor(0, 255, 0);
                // Bar width is 218 * (total - left) / total, taking rewardCounts[castleIndex] as
                // the full duration in the same minute unit. Total 60 with 15 left gives 218 * 45
                // / 60 = 163 px. Multiplying before dividing keeps integer precision, and the
                // divisor must be non-zero here.
                graphics.fillRect(left + 3, top, 218 * (rewardCounts[castleIndex] - minutesLeft) / rewardCounts[castleIndex], 3);
            } else {
                graphics.drawString("\u5347\u7ea7\u5c06\u9700\u8981" + rewardCounts[castleIndex] + "\u5206\u949f", left + 3, top + textBaseline, 20);
                top += 25;
            }

            top += 14;
            drawBorderedRect(graphics, left, top, 224, 100, 0, 0);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawString("\u5347\u7ea7\u9700\u6c42:", left + 3, top + textBaseline, 20);
            top += 25;
            graphics.drawString("\u9700\u8981\u57ce\u5821\u7b49\u7ea7" + buyFlag + "\u7ea7", left + 3, top + textBaseline, 20);
            top += 25;
            graphics.drawString("\u9700\u8981\u6c34\u6676" + requiredCrystal + "\u4e2a", left + 3, top + textBaseline, 20);
            top += 25;
            graphics.drawString("\u9700\u8981\u91d1\u5c5e" + requiredMetal, left + 3, top + textBaseline, 20);
            top += 25;
            top += 8;
            drawBorderedRect(graphics, left, top, 120, 16, 0, 0);
            GameScreen.drawClippedImage(graphics, images[36], left + 3, top + 1, 0, 56, 38, 14);
            GameScreen.drawNumber(graphics, left + 120 - 2, top + 5, String.valueOf(GameScreen.energy), -1, 0);
            top += 19;
            // The three buttons sit at x offsets 0, 112 and 224 from left, matching selectedIndex
            // 0..2 used by updateMenu3.
            int buttonY = top + 33;
            boolean selected = false;
            if (selectedIndex == 0) {
                selected = true;
            }

            drawButton(graphics, left, buttonY, 0, "\u529f\u80fd", selected);
            selected = false;
            if (selectedIndex == 1) {
                selected = true;
            }

            drawButton(graphics, left + 112, buttonY, 1, "\u8bf4\u660e", selected);
            selected = false;
            if (selectedIndex == 2) {
                selected = true;
            }

            drawButton(graphics, left + 224, buttonY, 2, "\u5347\u7ea7", selected);
            paint(graphics);
        }
    }

    private static void openExchangeList() {
        disposePanels();
        Item[] items = GameScreen.getBagItems();

        // Every bag item is shown in display mode 4 with its exchange value. Level is bucketed by
        // 5, so level 12 at grade 2 gives (12 / 5 + 1) * (2 + 1) = 3 * 3 = 9.
        for (int index = 0; index < items.length; ++index) {
            Item item;
            (item = items[index]).displayMode = 4;
            // metal received when the item is melted down
            item.displayValue = (item.level / 5 + 1) * (item.grade + 1);
        }

        panels[0].setItems(0, items, items.length, 3, 9);
    }

    private static void enterExchange() {
        disposePanels();
        setTarget( (Item) null, (String) null);
    }

    private void updateExchange() {
        if (panels[0].hasItems()) {
            if (state == 0) {
                // The cursor index is compared before and after moveCursor, so setTarget runs only
                // when the highlighted item actually changes, not on every frame.
                int previousIndex = panels[0].getIndex();
                panels[0].moveCursor();
                int changed = 0;
                if (previousIndex != panels[0].getIndex()) {
                    Item current;
                    if ((current = panels[0].getCurrentItem()) != null) {
                    }

                    setTarget(current, null);
                }

                if (KeyInput.isLeftSoftPressed()) {
                    Item selected;
                    // Only a present item with a non-negative id opens the action menu.
                    if ((selected = panels[0].getCurrentItem()) != null && selected.id >= 0) {
                        // Menu width is 30 px plus four wide characters (shift by 2 = x4), fitting
                        // the four-character labels. For example, cjkCharWidth 12 gives 78.
                        setLines(new String[]{"\u5151\u6362\u91d1\u5c5e", "\u7269\u54c1\u8be6\u60c5"}, 30 + (GameUtils.cjkCharWidth << 2));
                        setSubState(1);
                    }

                } else {
                    if (KeyInput.isRightSoftPressed()) {
                        closeScreen();
                    }

                }
                return;
            } else if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }

                // A result of -1 means the menu was cancelled. Control then falls through to
                // setSubState(0) below.
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    byte nextState;
                    // Choice 0 asks for confirmation and moves to state 2. Choice 1 requests item
                    // details at once and returns to state 0. Both assign state directly and
                    // return, so setSubState(0) is not reached.
                    if (menuChoice == 0) {
                        setMessage("[" + item.name + "]" + "\u53ef\u4ee5\u5151\u6362" + item.displayValue + "\u91d1\u5c5e\uff0c\u5151\u6362\u540e\u88c5\u5907\u5c06\u88ab\u878d\u5316\u5206\u89e3\u6389", "\u786e\u8ba4\u5151\u6362\u5417\uff1f");
                        nextState = 2;
                    } else {
                        if (menuChoice != 1) {
                            return;
                        }

                        ByteBuffer request;
                        (request = GameScreen.createRequest(22)).writeByte(0);
                        request.writeInt(item.id);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    }

                    state = nextState;
                    return;
                }
            } else {
                if (state != 2) {
                    return;
                }

                update2();
                if (getStep() != 0) {
                    return;
                }

                // Only index 0 of the confirmation sends the exchange. Any other answer goes back
                // to the list.
                if (getSelectedIndex() == 0) {
                    Item item = panels[0].getCurrentItem();
                    ByteBuffer request;
                    (request = GameScreen.createRequest(185)).writeInt(item.id);
                    request.writeByte(1);
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                }
            }

            setSubState(0);
        }
    }

    private void drawExchange(Graphics graphics) {
        int left = GameConfig.screenWidth - 240 >> 1;
        int y = GameConfig.screenHeight - 320 >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, left, y, 240, 320);
        int x = left + 8;
        y += 8;
        drawBorderedRect(graphics, x, y, 224, 25, 1, 0);
        graphics.setColor(16777215);
        graphics.drawString("\u9009\u62e9\u88c5\u5907\u5151\u6362\u6210\u91d1\u5c5e", x + 112, y + textBaseline, 17);
        // While the panel has no items, only the header is drawn. updateExchange likewise does
        // nothing in that case.
        if (!panels[0].hasItems()) {
            return;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        y += 33;
        if (panels[0].isEmpty()) {
            graphics.setColor(16777215);
            graphics.drawString("\u80cc\u5305\u6ca1\u6709\u53ef\u5151\u6362\u88c5\u5907", x + 112, y + 12, 17);
        }

        Item item;
        if ((item = panels[0].getCurrentItem()) != null) {
            drawItemSlot(graphics, left, y, 240, true, item.displayMode, item.displayValue);
        }

        if (state != 0) {
            paint(graphics);
        }

    }

    private static void openAuxMenu() {
        disposePanels();
        // Request 43 has no body. It is sent right after the panels are disposed, so update and
        // draw for this screen wait on hasItems.
        GameScreen.createRequest(43);
        GameScreen.connection.send();
        GameScreen.startTimer();
    }

    private static void enterCraft() {
        disposePanels();
        setTarget( (Item) null, (String) null);
    }

    private void updateCraft() {
        if (panels[0].hasItems()) {
            if (state == 0) {
                int previousIndex = panels[0].getIndex();
                panels[0].moveCursor();
                int changed = 0;
                if (previousIndex != panels[0].getIndex()) {
                    Item current;
                    if ((current = panels[0].getCurrentItem()) != null) {
                    }

                    setTarget(current, null);
                }

                if (KeyInput.isLeftSoftPressed()) {
                    Item selected;
                    if ((selected = panels[0].getCurrentItem()) != null && selected.id >= 0) {
                        setLines(new String[]{"\u5236\u4f5c\u88c5\u5907", "\u7269\u54c1\u8be6\u60c5"}, 30 + (GameUtils.cjkCharWidth << 2));
                        setSubState(1);
                    }

                } else {
                    if (KeyInput.isRightSoftPressed()) {
                        closeScreen();
                    }

                }
            } else {
                if (state == 1) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }

                    if (getSelectedIndex() != -1) {
                        Item item = panels[0].getCurrentItem();
                        // Choice 0 sends request 44 with the item id and resets through
                        // setSubState(0). Choice 1 requests details like the exchange screen and
                        // sets state 0 directly.
                        if (menuChoice != 0) {
                            if (menuChoice == 1) {
                                ByteBuffer request;
                                (request = GameScreen.createRequest(22)).writeByte(0);
                                request.writeInt(item.id);
                                GameScreen.connection.send();
                                GameScreen.startTimer();
                                state = 0;
                            }

                            return;
                        }

                        ByteBuffer request;
                        (request = GameScreen.createRequest(44)).writeInt(item.id);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }

                    setSubState(0);
                }

            }
        }
    }

    private void drawCraft(Graphics graphics) {
        int left = GameConfig.screenWidth - 240 >> 1;
        int y = GameConfig.screenHeight - 320 >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, left, y, 240, 320);
        int x = left + 8;
        y += 8;
        drawBorderedRect(graphics, x, y, 224, 25, 1, 0);
        graphics.setColor(16777215);
        graphics.drawString("\u9009\u62e9\u56fe\u7eb8\u8fdb\u884c\u5236\u4f5c", x + 112, y + textBaseline, 17);
        // Same layout as drawExchange. Only the header is drawn until the panel has items.
        if (!panels[0].hasItems()) {
            return;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        y += 33;
        if (panels[0].isEmpty()) {
            graphics.setColor(16777215);
            graphics.drawString("\u80cc\u5305\u5185\u6ca1\u6709\u56fe\u7eb8", x + 112, y + 12, 17);
        }

        Item item;
        if ((item = panels[0].getCurrentItem()) != null) {
            drawItemSlot(graphics, left, y, 240, true, item.displayMode, item.displayValue);
        }

        if (state != 0) {
            paint(graphics);
        }

    }

    /**
     * Resets the idle menu cursor. updateMain counts cooldown down by one per call while in state
     * 0, subState 0.
     */
    private static void resetSelection2() {
        selectedIndex = 0;
        cooldown = 10;
    }

    private void updateMain() {
        byte nextSubState;
        if (state == 0) {
            if (subState == 0) {
                if (cooldown > 0) {
                    --cooldown;
                }

                // Key 2 moves down and key 1 moves up through idleMenu. The index is clamped to
                // 0..length-1 with no wrap.
                if (KeyInput.isKeyPressed(2)) {
                    ++selectedIndex;
                    if (selectedIndex > GameConfig2.idleMenu.length - 1) {
                        selectedIndex = (byte) (GameConfig2.idleMenu.length - 1);
                        return;
                    }

                    return;
                }

                if (KeyInput.isKeyPressed(1)) {
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                        return;
                    }

                    return;
                }

                if (KeyInput.isLeftSoftPressed()) {
                    subState = 0;
                    // Idle menu entries: 0 opens the amount picker (state 6), 1 opens the spot
                    // list (state 4), and 2 shows a help text (state 5).
                    if (selectedIndex == 0) {
                        state = 6;
                        selectedIndex = 0;
                        amount = 0;
                        return;
                    }

                    if (selectedIndex == 1) {
                        state = 4;
                        guildList.setLabels(GameConfig2.idleSpots, null);

                        return;
                    }

                    if (selectedIndex == 2) {
                        setText("\u6bcf1\u70b9\u75b2\u52b3\u503c\u53ef\u4ee5\u5151\u63622\u5206\u949f\u7684\u6302\u673a\u65f6\u95f4\uff0c\u6302\u673a\u65f6\u95f4\u53ef\u6bcf\u5929\u5151\u6362\u5e76\u7d2f\u79ef\uff0c\u6700\u9ad8\u7d2f\u79ef\u52308\u5c0f\u65f6\u6302\u673a\u65f6\u95f4\u3002\u5982\u679c\u60a8\u6709\u4e86\u5145\u8db3\u7684\u6302\u673a\u65f6\u95f4\u5219\u53ef\u4ee5\u9009\u62e9\u5408\u9002\u60a8\u7684\u6302\u673a\u70b9\u5f00\u59cb\u6302\u673a\uff0c\u6ce8\u610f\uff1a\u6302\u673a\u5730\u56fe\u7684\u602a\u7269\u90e8\u5206\u4f1a\u6389\u843d\u88c5\u5907\uff0c\u8bf7\u5728\u5f00\u59cb\u6302\u673a\u524d\u6e05\u7406\u51fa\u8db3\u591f\u7684\u80cc\u5305\u7a7a\u95f4\u3002");
                        state = 5;
                        return;
                    }

                    return;
                }

                if (KeyInput.isRightSoftPressed()) {
                    enterScreen(14);
                    return;
                }

                return;
            } else if (subState != 1) {
                return;
            }

            // Stays in subState 1 until busy drops to 0, then falls through to the shared reset at
            // the end.
            update2();
            if (busy != 0) {
                return;
            }

            nextSubState = 0;
        } else {
            if (state == 1) {
                // States 1 to 3 ignore the left soft key. Only the right soft key leaves them,
                // returning to state 0.
                if (KeyInput.isLeftSoftPressed()) {
                    return;
                }

                if (KeyInput.isRightSoftPressed()) {
                    state = 0;
                }

                return;
            }

            if (state == 2) {
                if (KeyInput.isLeftSoftPressed()) {
                    return;
                }

                if (KeyInput.isRightSoftPressed()) {
                    state = 0;
                }

                return;
            }

            if (state == 3) {
                if (KeyInput.isLeftSoftPressed()) {
                    return;
                }

                if (KeyInput.isRightSoftPressed()) {
                    state = 0;
                }

                return;
            }

            if (state == 4) {
                if (subState == 0) {
                    guildList.moveCursor();
                    if (KeyInput.isLeftSoftPressed()) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(190)).writeByte(guildList.getSelectedIndex());
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    }

                    if (KeyInput.isRightSoftPressed()) {
                        state = 0;
                        guildList.clear();
                    }

                    return;
                }

                if (subState != 1) {
                    return;
                }

                update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() == 0) {
                    GameUtils.debugLog("\u5f00\u59cb\u6302\u673a");
                    ByteBuffer request;
                    (request = GameScreen.createRequest(153)).writeInt(46 + guildList.getSelectedIndex());
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                }

                nextSubState = 0;
            } else {
                if (state == 5) {
                    update2();
                    if (getStep() == 0) {
                        setSubState(0);
                        return;
                    }

                    return;
                }

                if (state != 6) {
                    return;
                }

                if (subState == 0) {
                    if (KeyInput.isKeyPressed(2)) {
                        if (selectedIndex < 1) {
                            ++selectedIndex;
                            return;
                        }

                        return;
                    }

                    if (KeyInput.isKeyPressed(1)) {
                        if (selectedIndex > 0) {
                            --selectedIndex;
                            return;
                        }

                        return;
                    }

                    if (KeyInput.isKeyPressed(8)) {
                        if (selectedIndex == 0) {
                            // amount wraps within 0..copyMapRank in both directions. With
                            // copyMapRank 3, pressing up from 3 gives 0 and pressing down from 0
                            // gives 3.
                            ++amount;
                            if (amount > GameScreen.copyMapRank) {
                                amount = 0;
                                return;
                            }

                            return;
                        }

                        return;
                    }

                    if (KeyInput.isKeyPressed(4)) {
                        if (selectedIndex == 0) {
                            --amount;
                            if (amount < 0) {
                                amount = (byte) GameScreen.copyMapRank;
                                return;
                            }

                            return;
                        }

                        return;
                    }

                    if (!KeyInput.isLeftSoftPressed()) {
                        if (KeyInput.isRightSoftPressed()) {
                            state = 0;
                            guildList.clear();
                            selectedIndex = 0;
                            amount = 0;
                        }

                        return;
                    }

                    // Only row 1 acts on the left soft key. Row 0 is adjusted with keys 8 and 4.
                    if (selectedIndex != 1) {
                        return;
                    }

                    // Only a positive amount is sent, as a short in request 191. Zero shows a text
                    // and waits in subState 1.
                    if (amount > 0) {
                        ByteBuffer request;
                        (request = GameScreen.createRequest(191)).writeShort(amount);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    }

                    setText("\u53ef\u7528\u6765\u5151\u6362\u7684\u75b2\u52b3\u503c\u9009\u9879\u5fc5\u987b\u5927\u4e8e0");
                    nextSubState = 1;
                } else {
                    if (subState != 1) {
                        return;
                    }

                    update2();
                    if (busy != 0) {
                        return;
                    }

                    nextSubState = 0;
                }
            }
        }

        // Shared exit for branches that finished a dialog. Branches that return early leave
        // subState unchanged.
        subState = nextSubState;
    }


}
