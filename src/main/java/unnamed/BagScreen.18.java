package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

public final class BagScreen {
    GameScreen owner = null;
    public static BagScreen instance = null;
    // Vertical offset that centres a line of text inside a 25-pixel row
    public static final int textBaseline = (25 - GameUtils.fontHeight) < 0 ? 2 : (((25 - GameUtils.fontHeight) >> 1) + 2);
    public static Image[] images = new Image[55];
    public static GridSelector[] panels = new GridSelector[3];
    public static byte colorIndex = 0;
    public static byte state = 0;
    public static byte subState = 0;
    public static int cooldown = 0;
    public static byte pendingAction = 0;
    public static byte selectedIndex = 0;
    public static byte amount = 0;
    public static boolean dirty = false;
    public static int counter = 0;
    public static int frameCount = 0;
    public static String[] items = null;
    public static int menuChoice = 0;
    public static byte dirty2 = 0;
    public static int choice = 0;
    public static int[] inlaySlots = null;
    public static int petExp = 0;
    public static boolean autoReviveActive = false;
    public static String errorText = null;
    public static Image backgroundImage = null;
    public static byte confirmState = 0;
    public static byte chatTab = 0;
    public static byte guildLevel = 0;
    public static byte castleIndex = 0;

    private void paintRepairSelect(Graphics graphics) {
        int screenWidth = ScreenConfig.screenWidth;
        int screenHeight = ScreenConfig.screenHeight;
        int windowWidth = 240;
        int windowHeight = 320;
        // Centres a 240x320 window. On a smaller screen the offset goes negative, e.g. a 176-wide
        // screen gives -32.
        int windowX = (screenWidth - windowWidth) >> 1;
        int windowY = (screenHeight - windowHeight) >> 1;
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        drawFrame(graphics, windowX, windowY, windowWidth, windowHeight);
        int contentX = windowX + 8;
        int contentY = windowY + 8;
        int contentWidth = windowWidth - 16;
        drawBorderedRect(graphics, contentX, contentY, contentWidth, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("请选择复原装备", contentX + (contentWidth >> 1), contentY + textBaseline, 17);
        // Until hasItems is true only the title is drawn. A ready but empty list still reaches the
        // message below.
        if (!panels[0].hasItems()) {
            return;
        }
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        int listY = contentY + 33;
        if (panels[0].isEmpty()) {
            graphics.setColor(0xFFFFFF);
            graphics.drawString("背包中没有爆掉的装备", contentX + (contentWidth >> 1), listY + 12, 17);
        }
        Item selectedItem = panels[0].getCurrentItem();
        if (selectedItem != null) {
            drawItemSlot(graphics, windowX, listY, windowWidth, true, selectedItem.stackable, selectedItem.price);
        }
        // The dialog is painted last so it stays on top of the list.
        if (state != 0) {
            this.paint(graphics);
        }
    }

    private static void onRepairCancel() {
        disposePanels();
        GameScreen.createRequest(40);
        GameScreen.connection.send();
        GameScreen.startTimer();
    }

    private static void onRepairDetailClose() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    private void updateRepairState() {
        if (!panels[0].hasItems()) {
            return;
        }
        int index;
        if (state == 0) {
            index = panels[0].getIndex();
            panels[0].moveCursor();
            // The description is rebuilt only when the cursor lands on another item, not every
            // frame.
            if (index != panels[0].getIndex()) {
                Item item = panels[0].getCurrentItem();
                String text = null;
                if (item != null) {
                    StringBuffer sb = new StringBuffer();
                    // A negative durability marks a broken item. It gets no cost line here.
                    if (item.durability < 0) {
                        sb.append("[C:FF0000]已爆掉，无法修理[/C]|");
                        sb.append("请找铁匠复原装备");
                    } else {
                        sb.append("耐久度: ");
                        sb.append(item.durability);
                        sb.append('/');
                        sb.append(item.maxDurability);
                        sb.append("|修理费用: ");
                        sb.append(item.price);
                        sb.append("银币");
                    }
                    text = sb.toString();
                }
                setTarget(item, text);
            }
            if (Input.isLeftSoftPressed()) {
                Item item = panels[0].getCurrentItem();
                // Items with a negative id get no menu.
                if (item != null && item.itemId >= 0) {
                    String[] options = new String[]{"修理", "物品详情", "全部修理"};
                    // Leaves room for four CJK characters plus 30 pixels, e.g. 12-pixel characters
                    // give 78. The longest options are four characters.
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(1);
                }
            } else if (Input.isRightSoftPressed()) {
                // A choice of 1 sends the player back to screen 8 once and is then cleared.
                // Otherwise the key leads to screen 11.
                if (choice == 1) {
                    choice = 0;
                    enterScreen(8);
                } else {
                    enterScreen(11);
                }
            }
        } else if (state == 1) {
            this.update2();
            if (getStep() != 0) {
                return;
            }
            index = getSelectedIndex();
            if (index == -1) {
                setSubState(0);
                return;
            }
            Item item = panels[0].getCurrentItem();
            ByteBuffer request;
            if (menuChoice == 0) {
                request = GameScreen.createRequest(41);
                request.writeInt(item.itemId);
            } else if (menuChoice == 1) {
                request = GameScreen.createRequest(22);
                request.writeByte(0);
                request.writeInt(item.itemId);
            } else {
                // menuChoice 2 repairs everything by sending -1 in place of an item id. Any other
                // value leaves without sending.
                if (menuChoice != 2) {
                    return;
                }
                request = GameScreen.createRequest(41);
                request.writeInt(-1);
            }
            // Every field must be written into the request before send. The timer starts only
            // after sending.
            GameScreen.connection.send();
            GameScreen.startTimer();
            state = 0;
        } else {
            if (state != 20) {
                return;
            }
            this.update2();
            if (getStep() != 0) {
                return;
            }
            setSubState(0);
        }
    }

    private void paintInlaySelect(Graphics graphics) {
        int offset = 8;
        int screenWidth = ScreenConfig.screenWidth;
        int screenHeight = ScreenConfig.screenHeight;
        int windowWidth = 240;
        int windowHeight = 320;
        int windowX = (screenWidth - windowWidth) >> 1;
        int windowY = (screenHeight - windowHeight) >> 1;
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        drawFrame(graphics, windowX, windowY, windowWidth, windowHeight);
        int contentX = windowX + offset;
        int contentY = windowY + offset;
        int contentWidth = windowWidth - 16;
        drawBorderedRect(graphics, contentX, contentY, contentWidth, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("请选择修理装备", contentX + (contentWidth >> 1), contentY + textBaseline, 17);
        if (!panels[0].hasItems()) {
            return;
        }
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        int listY = contentY + 33;
        if (panels[0].isEmpty()) {
            graphics.setColor(0xFFFFFF);
            graphics.drawString("装备栏没有可修理装备", contentX + (contentWidth >> 1), listY + 12, 17);
        }
        Item selectedItem = panels[0].getCurrentItem();
        if (selectedItem != null) {
            drawItemSlot(graphics, windowX, listY, windowWidth, true, selectedItem.stackable, selectedItem.price);
        }
        if (state != 0) {
            this.paint(graphics);
        }
    }

    private static void resetInlayState() {
        subState = 0;
        // inlaySlots must already be allocated. Both slots are emptied before request 46 is sent.
        for (int i = 0; i < inlaySlots.length; ++i) {
            inlaySlots[i] = -1;
        }
        disposePanels();
        GameScreen.createRequest(46);
        Object object = null;
        GameScreen.connection.send();
        GameScreen.startTimer();
    }

    private static void onInlayDetailClose() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    // subState: 0 equipment list, 1 gem list, 3 equipment slot, 4 gem slot, 6 inlay button
    private void updateInlayState() {
        if (!panels[0].hasItems()) {
            return;
        }
        int index;
        if (state == 0) {
            if (subState == 0) {
                int previousIndex = panels[0].getIndex();
                int direction = panels[0].moveCursor();
                index = panels[0].getIndex();
                // A return of 2 with an unchanged index means the cursor could move no further, so
                // focus passes to the gem list.
                if (direction == 2 && previousIndex == index) {
                    subState = 1;
                }
                // Keeps the menu from opening while the cursor sits past the last item.
                if (Input.isLeftSoftPressed() && index < panels[0].items.length) {
                    String[] options = new String[]{"选择", "物品详情"};
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(1);
                }
            } else if (subState == 1) {
                int previousIndex = panels[1].getIndex();
                int direction = panels[1].moveCursor();
                index = panels[1].getIndex();
                if (direction == 2 && previousIndex == index) {
                    subState = 3;
                } else if (direction == 0 && previousIndex == index) {
                    subState = 0;
                }
                if (Input.isLeftSoftPressed() && index < panels[1].items.length) {
                    String[] options = new String[]{"选择", "物品详情"};
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(1);
                }
            } else if (subState == 3) {
                // Key 8 steps forward through 3, 4 and 6, key 4 steps back, and key 1 returns to
                // the gem list.
                if (Input.isKeyPressed(8)) {
                    subState = 4;
                } else if (Input.isKeyPressed(1)) {
                    subState = 1;
                } else if (Input.isLeftSoftPressed() && inlaySlots[0] >= 0) {
                    String[] options = new String[]{"撤除"};
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(3);
                }
            } else if (subState == 4) {
                if (Input.isKeyPressed(8)) {
                    subState = 6;
                } else if (Input.isKeyPressed(4)) {
                    subState = 3;
                } else if (Input.isKeyPressed(1)) {
                    subState = 1;
                } else if (Input.isLeftSoftPressed() && inlaySlots[1] >= 0) {
                    String[] options = new String[]{"撤除"};
                    int width = 30 + (GameUtils.cjkCharWidth << 2);
                    setLines(options, width);
                    setSubState(3);
                }
            } else if (subState == 6) {
                if (Input.isKeyPressed(4)) {
                    subState = 4;
                } else if (Input.isKeyPressed(1)) {
                    subState = 1;
                } else if (Input.isLeftSoftPressed()) {
                    // The equipment slot is checked before the gem slot, so with both empty only
                    // the equipment message shows.
                    if (inlaySlots[0] < 0) {
                        setText("必须选择一个带孔的装备进行镶嵌宝石");
                        state = 2;
                    } else if (inlaySlots[1] < 0) {
                        setText("必须选择一个宝石来镶嵌");
                        state = 2;
                    } else {
                        // The cost depends only on the equipment's quality, e.g. quality 3 costs
                        // 1500 silver. The same formula is checked against the balance after
                        // confirmation.
                        Item item0 = panels[0].items[inlaySlots[0]];
                        Item item1 = panels[1].items[inlaySlots[1]];
                        int silver = item0.quality * 500;
                        StringBuffer sb = new StringBuffer();
                        sb.append("将[").append(item1.name).append("]镶嵌到[");
                        sb.append(item0.name).append("]上需要消耗").append(silver);
                        sb.append("银币");
                        // The confirm dialog in state 4 is reached only with both slots filled.
                        setMessage(sb.toString(), "确认镶嵌吗？");
                        state = 4;
                    }
                }
            }
            // The right soft key leaves for screen 32 from any area of the inlay view.
            if (Input.isRightSoftPressed()) {
                enterScreen(32);
            }
        } else if (state == 1) {
            this.update2();
            if (getStep() != 0) {
                return;
            }
            index = getSelectedIndex();
            if (index == -1) {
                setSubState(0);
                return;
            }
            // Only the list menus of subState 0 and 1 lead here, so subState indexes both panels
            // and inlaySlots.
            index = panels[subState].getIndex();
            if (menuChoice == 0) {
                // inlaySlots keeps a position in panels[n].items, not an item id. A value of -1
                // marks an empty slot.
                inlaySlots[subState] = index;
                state = 0;
                return;
            }
            if (menuChoice == 1) {
                ByteBuffer request = GameScreen.createRequest(22);
                request.writeByte(0);
                request.writeInt(panels[subState].getCurrentItem().itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                setSubState(0);
            }
        } else if (state == 2) {
            this.update2();
            if (getStep() != 0) {
                return;
            }
            setSubState(0);
        } else if (state == 3) {
            this.update2();
            if (getStep() != 0) {
                return;
            }
            index = getSelectedIndex();
            // The removal menu has a single option, at index 0.
            if (index != 0) {
                return;
            }
            if (subState == 3) {
                inlaySlots[0] = -1;
            }
            if (subState == 4) {
                inlaySlots[1] = -1;
            }
            setSubState(0);
        } else {
            if (state != 4) {
                return;
            }
            this.update2();
            if (getStep() != 0) {
                return;
            }
            index = getSelectedIndex();
            if (index == 0) {
                Item item = panels[0].items[inlaySlots[0]];
                int silver = item.quality * 500;
                // A balance equal to the cost is enough; only a smaller balance is refused.
                if (GameScreen.silver < silver) {
                    setText("银币不够");
                    state = 2;
                } else {
                    ByteBuffer request = GameScreen.createRequest(49);
                    if (inlaySlots[0] >= 0) {
                        request.writeInt(panels[0].items[inlaySlots[0]].itemId);
                    } else {
                        request.writeInt(-1);
                    }
                    if (inlaySlots[1] >= 0) {
                        request.writeInt(panels[1].items[inlaySlots[1]].itemId);
                    } else {
                        request.writeInt(-1);
                    }
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                    state = 0;
                }
            } else {
                setSubState(0);
            }
        }
    }

    private void paintInlay(Graphics graphics) {
        int offset = 8;
        int iconSize = 20;
        int inputWidth = 22;
        int inputHeight = 22;
        int screenWidth = ScreenConfig.screenWidth;
        int screenHeight = ScreenConfig.screenHeight;
        int windowWidth = 240;
        int windowHeight = 320;
        int windowX = (screenWidth - windowWidth) >> 1;
        int windowY = (screenHeight - windowHeight) >> 1;
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        drawFrame(graphics, windowX, windowY, windowWidth, windowHeight);
        int contentX = windowX + offset;
        int contentY = windowY + offset;
        int contentWidth = windowWidth - 16;
        drawBorderedRect(graphics, contentX, contentY, contentWidth, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        String title = null;
        if (subState == 0) {
            title = "选择有孔的装备";
        } else if (subState == 1) {
            title = "选择镶嵌的宝石";
        } else if (subState == 3) {
            title = "有孔的装备";
        } else if (subState == 4) {
            title = "镶嵌的宝石";
        } else if (subState == 6) {
            title = "确认开始镶嵌";
        }
        graphics.drawString(title, contentX + (contentWidth >> 1), contentY + textBaseline, 17);
        if (!panels[0].hasItems()) {
            return;
        }
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        int listY = contentY + 33;
        int listHeight = 76;
        boolean isActive = false;
        if (subState == 0) {
            isActive = true;
        }
        panels[0].paint(graphics, contentX, listY, contentWidth, listHeight, isActive);
        // With windowY 0, the lists start at 41 and 125, the slots at 209 and the name box at 242.
        int list2Y = listY + listHeight + 8;
        isActive = false;
        if (subState == 1) {
            isActive = true;
        }
        int list2Height = 76;
        panels[1].paint(graphics, contentX, list2Y, contentWidth, list2Height, isActive);
        int inputY = list2Y + list2Height + 8;
        int inputX = contentX + 5;
        isActive = false;
        if (subState == 3) {
            isActive = true;
        }
        drawButton(graphics, inputX, inputY, inputWidth, inputHeight, isActive);
        if (inlaySlots[0] >= 0) {
            GameScreen.drawSkillIcon(graphics, inputX + 1, inputY + 1, panels[0].items[inlaySlots[0]].bindState, 1);
        }
        // Slots are 22 wide with 5-pixel gaps: first the equipment slot, then images[35], then the
        // gem slot.
        inputX += inputWidth + 5;
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        graphics.setColor(0xFFFFFF);
        GameScreen.drawClippedImage(graphics, images[35], inputX, inputY, 0, 0, iconSize, iconSize);
        inputX += inputWidth + 5;
        isActive = false;
        if (subState == 4) {
            isActive = true;
        }
        drawButton(graphics, inputX, inputY, inputWidth, inputHeight, isActive);
        if (inlaySlots[1] >= 0) {
            GameScreen.drawSkillIcon(graphics, inputX + 1, inputY + 1, panels[1].items[inlaySlots[1]].bindState, 1);
        }
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        graphics.setColor(0xFFFFFF);
        inputX = contentX + contentWidth;
        isActive = false;
        if (subState == 6) {
            isActive = true;
        }
        drawButton(graphics, inputX, inputY - 3, 2, "镶嵌", isActive);
        inputY += inputHeight + 11;
        inputX = contentX;
        drawBorderedRect(graphics, inputX, inputY, contentWidth, 25, 0, 0);
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        Item selectedItem = null;
        // Below 3, subState is 0 or 1, the two lists.
        if (subState < 3) {
            selectedItem = panels[subState].getCurrentItem();
        } else if (subState < 6 && inlaySlots[subState - 3] >= 0) {
            selectedItem = panels[subState - 3].items[inlaySlots[subState - 3]];
        }
        if (selectedItem != null) {
            graphics.setColor(getQualityColor(selectedItem.effectKind));
            graphics.drawString(selectedItem.name, inputX + 5, inputY + textBaseline, 20);
        }
        this.paint(graphics);
    }

    public static void loadImages2(boolean revive) {
        images[26] = ResourceLoader.loadImage(new StringBuffer().append("ui_js3").append(ScreenConfig.imageExt).toString(), ScreenConfig.fastMode, 0, 0);
        images[32] = ResourceLoader.loadImage(new StringBuffer().append("ui_js9").append(ScreenConfig.imageExt).toString(), ScreenConfig.fastMode, 0, 0);
        resetScreen((byte) 37);
        petExp = GameScreen.getSlotValue(Resources.statIndex);
        autoReviveActive = revive;
        // A cooldown of 10 restarts the slide-in, and amount 0 restarts the countdown.
        cooldown = 10;
        amount = 0;
    }

    private static void unloadImages() {
        petExp = 0;
        cooldown = 0;
        images[26] = null;
        images[32] = null;
        // Both images are dropped before the collection request so their memory can be reclaimed.
        System.gc();
    }

    private void updateMenuState() {
        ByteBuffer request;
        if (cooldown > 0) {
            --cooldown;
        }
        if (autoReviveActive) {
            // amount is a byte, so it stops at 120, below the 127 limit. Reaching exactly 120
            // sends the same request as the third menu option and the right soft key.
            if (amount < 120) {
                ++amount;
            }
            if (amount == 120) {
                request = GameScreen.createRequest(84);
                request.writeByte(0);
                GameScreen.connection.send();
                GameScreen.startTimer();
                // Returns at once so no key is also handled in the frame the request goes out.
                refreshScreen();
                return;
            }
        }
        byte maxIndex = (byte) (Resources.menuLabels.length - 1);
        if (state == 0) {
            if (Input.isKeyPressed(2)) {
                // selectedIndex is clamped to the range 0 through menuLabels.length-1.
                ++selectedIndex;
                if (selectedIndex > maxIndex) {
                    selectedIndex = maxIndex;
                }
            } else if (Input.isKeyPressed(1)) {
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
            } else if (Input.isLeftSoftPressed()) {
                switch (selectedIndex) {
                    case 0:
                        // petExp is the count appended to the first label, and it must be positive
                        // for this option.
                        if (petExp > 0) {
                            request = GameScreen.createRequest(84);
                            request.writeByte(1);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            refreshScreen();
                        } else {
                            setText("没有复活石，请在商城中购买！");
                            state = 1;
                        }
                        break;
                    case 1:
                        // More than 100 gold is required, so exactly 100 is refused.
                        if (GameScreen.gold > 100) {
                            request = GameScreen.createRequest(84);
                            request.writeByte(2);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            refreshScreen();
                        } else {
                            setText("没有足够金币，请充值！");
                            state = 2;
                        }
                        break;
                    case 2:
                        request = GameScreen.createRequest(84);
                        request.writeByte(0);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        refreshScreen();
                        break;
                    case 3:
                        if (GameScreen.hasActiveSlots()) {
                            if (SceneManager.playerObject.x == 10) {
                                SceneManager.playerObject.setAction(9, false);
                            }
                            refreshScreen();
                        } else {
                            setText("没有组队，不给看");
                            state = 2;
                        }
                        break;
                }
            } else if (Input.isRightSoftPressed()) {
                if (autoReviveActive) {
                    request = GameScreen.createRequest(84);
                    request.writeByte(0);
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                    refreshScreen();
                } else {
                    // Unlike option 3, the team check here only gates the action; the screen is
                    // refreshed either way.
                    if (SceneManager.playerObject.x == 10 && GameScreen.hasActiveSlots()) {
                        SceneManager.playerObject.setAction(9, false);
                    }
                    refreshScreen();
                }
            }
        } else if (state == 1) {
            // States 1 and 2 both wait for the dialog to finish and then return to the list.
            this.update2();
            if (getStep() != 0) {
                return;
            }
            state = 0;
        } else {
            if (state != 2) {
                return;
            }
            this.update2();
            if (getStep() != 0) {
                return;
            }
            state = 0;
        }
    }

    private void paintMenu(Graphics graphics) {
        int width = ScreenConfig.screenWidth;
        int height = ScreenConfig.screenHeight;
        int windowWidth = 240;
        int windowHeight = 320;
        int windowX = (width - windowWidth) >> 1;
        int windowY = (height - windowHeight) >> 1;
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        byte count = (byte) Resources.menuLabels.length;
        int itemHeight = 25;
        int itemWidth = windowWidth - 40;
        // Rows are 25 tall on a 35-pixel pitch, plus a 10-pixel margin. For example, four labels
        // give 4*35+10 = 150.
        int boxHeight = count * 35 + 10;
        int boxX = windowX + 10;
        int boxY = windowY + ((windowHeight - boxHeight) >> 1);
        int cooldownMax = 10;
        // The step argument grows from 0 to 10 as cooldown counts down from the 10 set in
        // loadImages2.
        int animY = GameUtils.easeTowards(ScreenConfig.screenHeight, boxY, cooldownMax - cooldown);
        drawBorderedRect(graphics, boxX, animY, windowWidth - 20, boxHeight, 1, 0);
        int reviveTime = 10;
        int reviveMax = 120;
        // Shows whole seconds counting down from 10. The divisor is 120/10 = 12, so amount 0 shows
        // 10, amount 60 shows 5 and amount 119 shows 1. At 120 the update has already sent the
        // request.
        drawNumber(graphics, ScreenConfig.screenWidth >> 1, animY - 40, reviveTime - (amount / (reviveMax / reviveTime)), 1);
        int startY = animY + 10;
        int itemX = boxX + 10;
        for (int i = 0; i < count; ++i) {
            drawBorderedRect(graphics, itemX, startY, itemWidth, itemHeight, 2, 0);
            boolean isSelected = false;
            if (selectedIndex == i) {
                isSelected = true;
            }
            if (isSelected) {
                drawBorderedRect(graphics, itemX, startY, itemWidth, itemHeight, 3, 0);
            }
            graphics.setColor(0xFFFFFF);
            String itemText = Resources.menuLabels[i];
            if (i == 0) {
                itemText = new StringBuffer().append(itemText).append(petExp).toString();
            }
            graphics.drawString(itemText, windowX + (windowWidth >> 1), startY + textBaseline, 17);
            startY += 35;
        }
        GameScreen.drawLetters(graphics, 0, 1, Resources.footerText);
        if (state != 0) {
            this.paint(graphics);
        }
    }

    private static void clearSelectedItem() {
        errorText = null;
        // Restarts the 10-step cooldown that paintMenu uses for its animation.
        cooldown = 10;
    }

    private static void resetAnimTimer() {
        // With cooldown 0, paintMenu draws the box at its final step.
        cooldown = 0;
    }
}
