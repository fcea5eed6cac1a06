package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

/**
 * BagScreen - menu screen handler.
 * Manages multiple sub-states: menu selection, sign-up list, shop list, gift code entry.
 */
public final class BagScreen {
    GameScreen owner = null;

    // ==================== Static Singleton ====================
    public static BagScreen instance = null;

    // ==================== Static Constants ====================
    /** Text vertical offset within rows */
    public static final int textBaseline = (25 - RenderUtil.fontHeight < 0) ? 2 : ((25 - RenderUtil.fontHeight) >> 1) + 2;

    // ==================== Static State Fields ====================
    public static Image[] images = new Image[55];

    public static GridSelector[] panels = new GridSelector[3];

    /** Sign-up list */
    public static ScrollList guildList;
    /** Current screen state */
    public static byte state;
    /** Sub-state within current state */
    public static byte subState;
    /** Slide-in animation frame countdown */
    public static int cooldown;
    public static byte pendingAction;
    /** Currently focused item/option index */
    public static byte selectedIndex;
    /** Focused row in the gift code form */
    public static byte amount;
    public static int counter;
    public static byte busy;
    public static byte flashPhase;
    public static String[] helpTexts;
    /** Chosen context-menu action */
    public static int menuChoice;
    public static byte dirty2;
    public static byte cursorMode;
    /** Category ids of the shop list */
    public static byte[] inputBuffer;
    /** Titles of the shop list entries */
    public static String[] itemNames2;
    public static byte loginStep;
    public static byte subIndex;

    // ==================== Instance Fields ====================
    public int lastTick = 0;
    public boolean isPaused = false;
    public byte cursorTick = 0;

    // ==================== BagScreen-Specific Fields ====================
    public int firstRow = 0;
    /** Number of list rows fitting on screen */
    public static byte visibleRows;
    /** Gift code text field */
    public static TextInput codeField;
    /** Beta account name input field */
    public static TextInput accountField2;
    /** Beta account password input field */
    public static TextInput passwordField2;

    // ==================== Input and Paint layer ====================

    /**
     * 输入处理：菜单列表、子页、报名列表与礼包兑换。
     */
    private void handleInput2() {
        if (state == 0) {
            // Counts down once per input tick, which drives the slide-in progress used when
            // painting.
            if (cooldown > 0) cooldown--;
            // menuItems holds two strings per entry: the row title at the even index and its page
            // text at the next odd index. The row count is therefore half the array length, so 12
            // strings give 6 rows.
            int count = GameText.menuItems.length >> 1;
            if (Input.isKeyPressed(2)) {
                // 下
                if (selectedIndex < count - 1) selectedIndex++;
            } else if (Input.isKeyPressed(1)) {
                // 上
                if (selectedIndex > 0) selectedIndex--;
            } else if (Input.isRightSoftPressed()) {
                // 右软键：返回
                enterScreen(14);
            } else if (Input.isLeftSoftPressed()) {
                // 左软键：进入子页
                if (selectedIndex == 1) {
                    guildList.setLabels(GameText.guildLabels, null);
                    setText(GameText.menuItems[(selectedIndex << 1) + 1], 224);
                    state = 2;
                } else if (selectedIndex == 5) {
                    // 礼包兑换
                    setText(GameText.menuItems[(selectedIndex << 1) + 1], 224);
                    state = 9;
                    // On the gift code page selectedIndex becomes the mode, 0 for code and 1 for
                    // beta account. States 1 and 2 keep it as the menu row so their page title
                    // still matches.
                    selectedIndex = 0;
                } else {
                    setText(GameText.menuItems[(selectedIndex << 1) + 1], 224);
                    state = 1;
                }
            }

        } else if (state == 1) {
            if (Input.isLeftSoftPressed()) {
                if (selectedIndex == 0) {
                    GameScreen.createRequest(189);
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                } else if (selectedIndex == 1) {
                    // 无操作
                } else if (selectedIndex == 2) {
                    // 无操作
                } else if (selectedIndex == 3) {
                    GameScreen.requestMove(227, -1);
                    refreshScreen();
                }
            } else if (Input.isRightSoftPressed()) {
                setSubState(0);
            }
        } else if (state == 2) {
            if (subState == 0) {
                guildList.moveCursor();
                int selected = guildList.getSelectedIndex();
                if (Input.isLeftSoftPressed()) {
                    // A negative index means no row is selected, so no popup opens.
                    if (selected < 0) return;
                    // The popup width fits four CJK characters plus 30 px of padding; with 12 px
                    // characters that is 78.
                    setLines(new String[]{"报名申请", "撤消报名"}, (RenderUtil.cjkCharWidth << 2) + 30);
                    subState = 1;
                } else if (Input.isRightSoftPressed()) {
                    setSubState(0);
                    // Replays the slide-in when the menu list shows again.
                    cooldown = 10;
                }
            } else if (subState == 1) {
                update2();
                if (getStep() == 0) {
                    int selected = guildList.getSelectedIndex();
                    //apply join
                    if (getSelectedIndex() == 0) {
                        ByteBuffer buf = GameScreen.createRequest(187);
                        // The first byte selects apply (0) or cancel (1), and the second carries
                        // the selected list row.
                        buf.writeByte(0);
                        buf.writeByte(selected);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }
                    //cancel join
                    else if (getSelectedIndex() == 1) {
                        ByteBuffer buf = GameScreen.createRequest(187);
                        buf.writeByte(1);
                        buf.writeByte(selected);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }
                    // The list regains input whatever the popup outcome was.
                    subState = 0;
                }
            }

        } else if (state == 3) {

        } else if (state == 9) {
            // ==========================================
            // Gift code entry
            // ==========================================

            if (subState == 0) {
                // amount is the focused row: 0 the mode toggle, 1 the first input field, 2 the
                // password field (beta account mode only), and 3 the redeem button.
                if (amount == 0) {
                    // 左右切换激活码 / 内测帐号
                    if (Input.isKeyPressed(4)) {
                        // There are only two modes, so left and right both flip between 0 and 1.
                        // The mode can change only while row 0 has focus.
                        selectedIndex = (byte) (1 - selectedIndex);
                    } else if (Input.isKeyPressed(8)) {
                        selectedIndex = (byte) (1 - selectedIndex);
                    }
                } else if (amount == 1) {
                    // 输入字段：激活码 / 内测帐号
                    if (selectedIndex == 0) {
                        codeField.update();
                    } else {
                        accountField2.update();
                    }
                } else if (amount == 2) {
                    passwordField2.update();
                }
                // 数字键 8 / 2 留给输入框
                if (Input.isKeyPressed(2) && Input.getPressedKeys() != 56) {
                    // 下
                    if (amount < 3) {
                        amount++;
                        // The password row is not drawn in code mode, so moving down from row 1
                        // jumps straight to the button. Moving up from the button jumps back to
                        // row 1.
                        if (selectedIndex == 0 && amount == 2) amount++;
                    }
                } else if (Input.isKeyPressed(1) && Input.getPressedKeys() != 50) {
                    // 上
                    if (amount > 0) {
                        amount--;
                        if (selectedIndex == 0 && amount == 2) amount--;
                    }
                } else if (Input.isLeftSoftPressed()) {
                    if (amount == 3) {
                        if (selectedIndex == 0) {
                            // Checks run before anything is sent: the code needs at least 6
                            // characters, the account at least 4, and the password must not be
                            // empty. A failure shows the message popup (subState 1) and sends
                            // nothing.
                            if (codeField.getText().length() < 6) {
                                setText("错误的激活码");
                                subState = 1;
                                return;
                            }
                        } else {
                            if (accountField2.getText().length() < 4) {
                                setText("错误的内测号");
                                subState = 1;
                                return;
                            }
                            if (passwordField2.getText().equals("")) {
                                setText("密码不能为空");
                                subState = 1;
                                return;
                            }
                        }
                        // The payload is the mode byte followed by either the code string, or the
                        // account and then the password.
                        ByteBuffer buf = GameScreen.createRequest(188);
                        buf.writeByte(selectedIndex);
                        if (selectedIndex == 0) {
                            buf.writeString(codeField.getText());
                        } else {
                            buf.writeString(accountField2.getText());
                            buf.writeString(passwordField2.getText());
                        }
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        // The form stays open and the fields keep their text, so the entry can be
                        // retried without retyping.
                        subState = 0;
                        return;
                    }
                    // The left soft key does nothing unless the redeem button has focus.
                    return;
                } else if (Input.isRightSoftPressed()) {
                    setSubState(0);
                    selectedIndex = 0;
                }

            } else if (subState == 1) {
                update2();
                if (getStep() == 0) {
                    subState = 0;
                    return;
                }
            }
        } else if (state == 10) {
            update2();
            if (getStep() == 0) setSubState(0);
        }


    }

    /**
     * 绘制层：菜单列表、子页、报名列表与礼包兑换。
     *
     * @param g Graphics 上下文
     */
    private void paintScreen(Graphics g) {
        int canvasX = (MainCanvas.screenWidth - 240) >> 1;
        int canvasY = (MainCanvas.screenHeight - 320) >> 1;
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        //community/social screen
        if (state == 0) {
            int count = GameText.menuItems.length >> 1;
            // Each row takes 35 px (a 25 px bar plus a 10 px gap), plus 10 px of top margin. For
            // example, 6 rows give 220, centred inside the 320 px layout.
            int listH = 35 * count + 10;
            int sx = canvasX + 10;
            int sy = canvasY + ((320 - listH) >> 1);

            // The x position comes from the right screen edge, the resting x and the progress 10 -
            // cooldown. Setting cooldown to 10 therefore restarts the slide-in, and at 0 the list
            // sits at rest.
            int sxAnim = RenderUtil.easeTowards(MainCanvas.screenWidth, sx, 10 - cooldown);
            drawBorderedRect(g, sxAnim, sy, 220, listH, 1, 0);
            sy += 10;
            sxAnim += 10;
            for (int i = 0; i < count; i++) {
                drawBorderedRect(g, sxAnim, sy, 200, 25, 2, 0);
                if (selectedIndex == i) {
                    drawBorderedRect(g, sxAnim, sy, 200, 25, 3, 0);
                }
                g.setColor(0xf1e2d0);
                // Anchor 17 is HCENTER | TOP in MIDP Graphics. The x offset of +100 is the centre
                // of the 200-wide row.
                g.drawString(GameText.menuItems[i << 1], sxAnim + 100, sy + textBaseline, 17);
                sy += 35;
            }
        } else if (state == 1) {
            drawFrame(g, canvasX, canvasY, 240, 320);

            int panelW = 224;
            int panelH = 25;
            int layerX = (MainCanvas.screenWidth >> 1) - 120 + 8;
            int layerY = (MainCanvas.screenHeight >> 1) - 160 + 8;
            int backOffsetX = 0;
            // 标题底板
            int y = layerY;
            drawBorderedRect(g, layerX + 0, y, panelW, panelH, 1, backOffsetX);

            // 标题文字（当前选中项）
            g.setColor(0xffffff);
            g.drawString(GameText.menuItems[selectedIndex << 1], layerX + (panelW >> 1), y + textBaseline, 17);

            // 33 px is the 25 px title bar plus an 8 px gap; below, 208 is the 200 px content box
            // plus 8.
            y += 33;
            panelH = 200;

            // 内容框
            drawBorderedRect(g, layerX + 0, y, panelW, panelH, 1, backOffsetX);

            // 文本内容
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            renderText(g, layerX + 0, y, panelW, panelH, 0xffffff);

            y += 208;

            String btnLabel = "进入";
            if (selectedIndex == 0) btnLabel = "签到";
            else if (selectedIndex == 3) btnLabel = "自动寻路";
            drawWideButton(g, layerX + (panelW >> 1), y, 1, btnLabel, true);
            return;

            //sign-up list screen
        } else if (state == 2) {
            drawFrame(g, canvasX, canvasY, 240, 320);

            int panelW = 224;
            int panelH = 25;
            int layerX = (MainCanvas.screenWidth >> 1) - 120 + 8;
            int layerY = (MainCanvas.screenHeight >> 1) - 160 + 8;
            int backOffsetX = 0;
            // 标题底板
            int y = layerY;
            drawBorderedRect(g, layerX + 0, y, panelW, panelH, 1, backOffsetX);
            // 标题文字（当前选中项）
            g.setColor(0xffffff);
            g.drawString(GameText.menuItems[selectedIndex << 1], layerX + (panelW >> 1), y + textBaseline, 17);

            y += 33;
            // With no entries this returns before the result box and the popup are painted.
            if (!guildList.hasItems()) return;
            panelH = 150;
            if (!guildList.isEmpty()) {
                guildList.paint(g, layerX + 0, y, panelW, panelH, true);
            }

            y += 158;
            panelH = 75;

            drawBorderedRect(g, canvasX + 8, y, panelW, panelH, 0, 0);
            renderText(g, canvasX + 8, y, panelW, panelH, 0xffffff);

            // The popup is drawn only while it is open.
            if (subState != 0) paint(g);
            return;
            //gift code screen
        } else if (state == 9) {
            drawFrame(g, canvasX, canvasY, 240, 320);

            int panelW = 224;
            int panelH = 25;
            int layerX = (MainCanvas.screenWidth >> 1) - 120 + 8;
            int layerY = (MainCanvas.screenHeight >> 1) - 160 + 8;
            int backOffsetX = 0;
            // 标题底板
            int y = layerY;
            drawBorderedRect(g, layerX + 0, y, panelW, panelH, 1, backOffsetX);
            g.setColor(0xffffff);
            // Index 10 is the title of row 5 (5 << 1). It is fixed here because selectedIndex
            // holds the code/account mode on this page, not the menu row.
            g.drawString(GameText.menuItems[10], layerX + (panelW >> 1), y + textBaseline, 17);
            y += 33;

            // 输入标题（根据当前模式显示不同提示文字）
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            RenderUtil.drawTextWithShadow(g, (selectedIndex == 0) ? "输入礼包激活码" : "输入内测帐号",
                    MainCanvas.screenWidth >> 1, y, 17, 0, 0xffffff, 0);
            // 左右箭头提示（焦点在模式切换行时显示）
            if (amount == 0) {
                // frameTick % 5 nudges each arrow outward by 0 to 4 px, making them pulse.
                RenderUtil.drawArrow(g, layerX - (Input.frameTick % 5), y + 12, 6, 0, 0xffffff);
                RenderUtil.drawArrow(g, layerX + 224 - 20 + (Input.frameTick % 5), y + 12, 2, 0, 0xffffff);
            }
            y += panelH;

            // amount==1 表示焦点在输入框
            if (selectedIndex == 0) {
                codeField.paint(g, layerX + 10, y, 204, 25, amount == 1);
            } else {
                accountField2.paint(g, layerX + 10, y, 204, 25, amount == 1);
            }
            // 光标图标（在输入框左侧显示）
            if (amount == 1) {
                drawIcon(g, layerX - 14, y + 12, true);
            }
            y += panelH;

            // 密码输入（仅内测帐号模式显示）
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            if (selectedIndex == 1) {
                RenderUtil.drawTextWithShadow(g, "输入内测号密码", MainCanvas.screenWidth >> 1, y, 17, 0, 0xffffff, 0);
                y += panelH;
                passwordField2.paint(g, layerX + 10, y, 204, 25, amount == 2);
                if (amount == 2) {
                    drawIcon(g, layerX - 14, y + 12, true);
                }
            } else {
                // Code mode still skips the password row's height so the button stays at the same
                // y in both modes.
                y += panelH;
            }

            y += 8;
            // 确认按钮：amount==3 表示按钮获得焦点
            y += 25;
            drawWideButton(g, layerX + (panelW >> 1), y, 1, "兑换礼品", amount == 3);
            y += 33;

            // 处理结果面板
            panelH = 25 * ((320 - y - 16) / 25);
            drawBorderedRect(g, canvasX + 8, y, panelW, panelH, 0, 0);
            renderText(g, canvasX + 8, y, panelW, panelH, 0xffffff);
        } else {
            return;
        }

        // Only states 0 and 9 reach this call; states 1 and 2 return earlier and any other state
        // draws nothing.
        paint(g);
    }

    /**
     * 回到子状态 0 并重新播放滑入动画。
     */
    private static void resetAfterAction() {
        subState = 0;
        cooldown = 0xA;
    }

    /**
     * 重置列表状态并清空面板与目标。
     */
    private static void resetState() {
        cooldown = 0;
        loginStep = 0;
        subIndex = 0;
        disposePanels();
        setTarget((Item) null, (String) null);
    }


    /**
     * Shop list navigation and purchase handling.
     */
    private void handleItemInput() {

        // Nothing is handled until the category ids exist; inputBuffer and itemNames2 are read as
        // parallel arrays.
        if (inputBuffer == null) return;

        if (subState == 0) {
            if (cooldown > 0) cooldown--;
            if (Input.isKeyPressed(2)) {
                // 下
                if (selectedIndex < inputBuffer.length - 1) selectedIndex++;
            } else if (Input.isKeyPressed(1)) {
                // 上
                if (selectedIndex > 0) selectedIndex--;
            } else if (Input.isLeftSoftPressed()) {
                // 左软键：请求所选分类的物品
                subState = 1;
                // The item panel is cleared before the request so the previous category's items
                // are not shown while the reply is pending.
                panels[0].reset();
                ByteBuffer buf = GameScreen.createRequest(0x1b);
                buf.writeByte(inputBuffer[selectedIndex]);
                GameScreen.connection.send();
                GameScreen.startTimer();
            } else if (Input.isRightSoftPressed()) {
                // 右软键：返回
                enterScreen(14);
            }

            //item details
        } else if (subState == 1) {
            // While the item panel is open, state tracks the overlay: 0 browsing, 1 the
            // buy/details popup, 2 the quantity picker, 3 a message, and 0x14 waiting on the item
            // details.
            if (state == 0) {
                int prevIdx = panels[0].getIndex();
                panels[0].moveCursor();
                int currIdx = panels[0].getIndex();
                // The target is updated only when the cursor actually moves, not on every tick.
                if (prevIdx != currIdx) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (Input.isLeftSoftPressed()) {
                    Item selectedItem = panels[0].getCurrentItem();
                    // Empty slots and entries with a negative itemId do not open the buy popup.
                    if (selectedItem != null && selectedItem.itemId >= 0) {
                        // 选择物品后弹出 [购买][物品详情]
                        setLines(new String[]{"购买", "物品详情"}, (RenderUtil.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                } else if (Input.isRightSoftPressed()) {
                    subState = 0;
                    disposePanels();
                }

            } else if (state == 1) {
                update2();
                if (getStep() == 0) {
                    int selected = getSelectedIndex();
                    // -1 means the popup was dismissed without a choice.
                    if (selected == -1) {
                        setSubState(0);
                        return;
                    }
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        int maxQty = 0;
                        // The item's stackable field serves as the currency index: 0 is gold and 1
                        // is silver. Any other value leaves maxQty at 0 and shows the shortage
                        // message.
                        byte currencyType = item.stackable;
                        int price = item.price;
                        // A zero price is capped at 99 and never reaches the division below.
                        // Otherwise maxQty is the floor of balance over price, so 250 gold at
                        // price 30 allows 8.
                        if (price == 0) {
                            maxQty = 99;
                        } else if (currencyType == 0) {
                            maxQty = GameScreen.gold / price;
                        } else if (currencyType == 1) {
                            maxQty = GameScreen.silver / price;
                        }
                        if (maxQty == 0) {
                            // currencyNames is indexed by the same currency value.
                            setText(GameText.currencyNames[currencyType] + "不够，无法购买");
                            setSubState(3);
                        } else {
                            String priceStr = item.describeEnhance();
                            setTradeInfo(0, priceStr, item.bindState, maxQty, currencyType, price);
                            setSubState(2);
                        }
                    } else if (menuChoice == 1) {
                        ByteBuffer buf = GameScreen.createRequest(0x1c);
                        buf.writeInt(item.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        state = 0x14;
                    }
                }

                //common item/property purchase
            } else if (state == 2) {
                update2();
                if (getStep() == 0) {
                    // Only a positive index counts as a chosen quantity. 0 or -1 sends nothing,
                    // and the list is shown again either way.
                    if (getSelectedIndex() > 0) {
                        Item item = panels[0].getCurrentItem();
                        int itemId = item.itemId;
                        int quantity = getSelectedIndex();
                        System.out.println("shopping num = " + quantity);
                        ByteBuffer buf = GameScreen.createRequest(0x1d);
                        buf.writeByte(loginStep);
                        buf.writeInt(itemId);
                        // The quantity goes out as one byte; the picker cap of 99 above keeps
                        // unpriced items well within that.
                        buf.writeByte(quantity);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    }
                    setSubState(0);
                }


            } else if (state == 3) {
                update2();
                if (getStep() == 0) {
                    setSubState(0);
                }

            } else if (state == 0x14) {
                update2();
                if (getStep() == 0) {
                    setSubState(0);
                }
            }
        }
    }

    /**
     * Paints the shop category list and the selected entry's item slot.
     */
    private void paintItemList(Graphics g) {

        if (inputBuffer == null) return;

        // Shift binds looser than subtraction, so sx is (screenWidth - 240) >> 1, centring the
        // 240-wide layout; for example, a 320-wide screen gives 40.
        int panelW = 240, sx = MainCanvas.screenWidth - panelW >> 1, sy = (MainCanvas.screenHeight - 320) >> 1;
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        if (subState == 0) {
            int count = inputBuffer.length;
            int listH = 35 * count + 10;
            int listY = sy + ((320 - listH) >> 1);
            int listX = RenderUtil.easeTowards(MainCanvas.screenWidth, sx + 10, 10 - cooldown);
            drawBorderedRect(g, listX, listY, 220, listH, 1, 0);
            int rowY = listY + 10;
            listX += 10;
            for (int i = 0; i < count; i++) {
                drawBorderedRect(g, listX, rowY, 200, 25, 2, 0);
                if (selectedIndex == i) {
                    drawBorderedRect(g, listX, rowY, 200, 25, 3, 0);
                }
                g.setColor(0xffffff);
                // itemNames2 must be at least as long as inputBuffer, since it is indexed by the
                // same row.
                g.drawString(itemNames2[i], listX + 100, rowY + textBaseline, 17);
                rowY += 35;
            }
            GameScreen.drawSoftKeys(g, 0, 1, GameText.softKeyText);

        } else if (subState == 1) {
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            int panW = panelW;
            drawFrame(g, sx, sy, panW, 320);
            int btnW = panW - 16;
            int btnH = 25;
            int x = sx + 8;
            int btnY = sy + 8;
            int oy = 0;
            drawBorderedRect(g, x, btnY, btnW, btnH, 1, oy);
            g.setColor(0xffffff);
            g.drawString(itemNames2[selectedIndex], x + (btnW >> 1), btnY + textBaseline, 17);
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            btnY += 33;
            Item currentItem = panels[0].getCurrentItem();
            if (currentItem != null) {
                drawItemSlot(g, sx, btnY, 240, true, currentItem.stackable, currentItem.price);
            }
            // The overlay is painted only when a popup step is active.
            if (state != 0) paint(g);
        }
    }

    /**
     * 重置列表状态并清空面板与目标。
     */
    private static void clearSelection() {
        cooldown = 0;
        loginStep = 0;
        subIndex = 0;
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    /**
     * Paints the shop category list and the selected item's details.
     */
    private void paintItemDetail(Graphics g) {
        if (inputBuffer == null) return;
        int panelW = 240, sx = MainCanvas.screenWidth - panelW >> 1, sy = (MainCanvas.screenHeight - 320) >> 1;
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        if (subState == 0) {
            int count = inputBuffer.length;
            int listH = 35 * count + 10;
            int listY = sy + ((320 - listH) >> 1);
            int listX = RenderUtil.easeTowards(MainCanvas.screenWidth, sx + 10, 10 - cooldown);
            drawBorderedRect(g, listX, listY, 220, listH, 1, 0);
            int rowY = listY + 10;
            listX += 10;
            for (int i = 0; i < count; i++) {
                drawBorderedRect(g, listX, rowY, 200, 25, 2, 0);
                if (selectedIndex == i) {
                    drawBorderedRect(g, listX, rowY, 200, 25, 3, 0);
                }
                g.setColor(0xffffff);
                g.drawString(itemNames2[i], listX + 100, rowY + textBaseline, 17);
                rowY += 35;
            }
            GameScreen.drawSoftKeys(g, 0, 1, GameText.softKeyText);
            return;
        }
        if (subState == 1) {
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            /**名字背景*/
            int panW = panelW;
            drawFrame(g, sx, sy, panW, 320);

            int btnW = panW - 16;
            int btnH = 25;
            int x = sx + 8;
            int btnY = sy + 8;
            int oy = 0;
            drawBorderedRect(g, x, btnY, btnW, btnH, 1, oy);
            g.setColor(0xffffff);
            g.drawString(itemNames2[selectedIndex], x + (btnW >> 1), btnY + textBaseline, 17);
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            btnY += 33;
            // The quantity step shows a text box in place of the item panel and skips the popup
            // paint.
            if (state == 2) {
                GameScreen.drawTextBox(g, x, btnY, 224, 262);
                return;
            }
            Item currentItem = panels[0].getCurrentItem();
            if (currentItem != null) {
                // Returning here also skips the popup overlay while the panel is empty.
                if (!panels[0].hasItems()) return;
                panels[0].paint(g, sx + 8, btnY, 224, 79, true);
                btnY += 87;
                x = sx + 8;
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                RenderUtil.drawTextWithShadow(g, new StringBuffer().append("道具价格:").append(currentItem.price).append("点").toString(),
                        x, btnY, 20, 0, 0xffffff, 0);
                btnY += 25;
                // A negative value means the balance has not arrived yet, so a placeholder is
                // shown instead of a number.
                RenderUtil.drawTextWithShadow(g, new StringBuffer().append("剩余点数:").append((GameScreen.pendingDirection < 0) ? "查询中" : new StringBuffer().append(GameScreen.pendingDirection).append("点").toString()).toString(),
                        x, btnY, 20, 0, 0xffffff, 0);
                btnY += 25;
                btnY += 8;
                drawSelectedItem(g, sx + 8, btnY, 224, -1, 0);
            }
            if (state != 0) {
                paint(g);
            }
        }
    }

    /**
     * Initialize scroll state.
     */
    private void initScroll() {

        firstRow = 0;
        cursorTick = 0;
        lastTick = 0;
        isPaused = false;
        // The list area is the screen minus two 25 px bars and a 5 px margin, so a 320 px screen
        // gives 265 px, or 10 rows.
        int listH = MainCanvas.screenHeight - 25 - 25 - 5;
        visibleRows = (byte) (listH / 25);
        GameScreen.resumeTips();
    }

}
