package unnamed;
import javax.microedition.lcdui.Graphics;
import net.ByteBuffer;

/**
 * 游戏界面的绘制与输入处理
 */
public final class BagScreen {

    /** 主游戏引用 */
    GameScreen owner = null;

    /** 文本垂直基线偏移 */
    public static final int textBaseline =
            25 - GameUtils.fontHeight < 0
            ? 2
            : ((25 - GameUtils.fontHeight) >> 1) + 2;

    /** 网格选择器面板 */
    public static GridSelector[] panels = new GridSelector[3];

    /** 主列表/滚动列表 */
    public static ScrollList guildList;

    /** 当前界面状态 */
    public static byte state;

    /** 当前子状态 */
    public static byte subState;

    /** 动画/过渡计时器 */
    public static int cooldown;

    /** 列表选中索引 */
    public static byte selectedIndex;

    /** 充值界面焦点项索引 */
    public static byte amount;

    /** 选择器内部索引 */
    public static byte amountIndex;

    /** 收信好友索引 */
    public static byte focusIndex;

    public static byte lineSpacing;

    public static byte dialogType;

    /** 忙标志 */
    public static byte busy;

    /** 弹窗菜单选择结果 */
    public static int menuChoice;

    public static byte dirty2;

    /** 充值卡卡号输入框 */
    public static TextInput accountField;

    /** 充值卡密码输入框 */
    public static TextInput passwordField;

    /** 邮件内容文字 */
    public static String errorText;

    // ===================================================================
    // 绘制充值/付款菜单
    // ===================================================================

    private void drawRechargeMenu(Graphics g) {
        // This centres the 240x320 panel. A 320x480 screen gives (80>>1, 160>>1) = (40, 80). The
        // shift rounds down, and the result goes negative on screens smaller than the panel.
        int panelX = (GameConfig.screenWidth - 240) >> 1;
        int panelY = (GameConfig.screenHeight - 320) >> 1;
        int contentX;
        int contentY;
        int listHeight;
        int availableHeight;

        if (state == 0) {
            drawFrame(g, panelX, panelY, 240, 320);
            contentX = panelX + 8;
            contentY = panelY + 8;
            renderText(g, contentX, contentY, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            String title = "请选择充值方式";
            // The clip is reset to the whole screen so the title is not cut off by a clip left by
            // the earlier drawing calls.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // contentX+112 is the centre of the 224 px content width.
            g.drawString(title, contentX + 112, contentY + textBaseline, Graphics.TOP | Graphics.HCENTER);

            contentY += 33;
            availableHeight = 320 - contentY - 50 - 16;
            // Rounding down to whole 25 px rows means no row is partly shown.
            int visibleCount = availableHeight / 25;
            listHeight = visibleCount * 25;

            // With no items nothing below the title is drawn, including the bottom panel.
            if (!guildList.hasItems()) {
                return;
            }
            if (!guildList.isEmpty()) {
                guildList.paint(g, contentX, contentY, 240 - 16, listHeight, true);
            }

            contentY += listHeight + 8;
            renderText(g, contentX, contentY, 240 - 16, 50, 0, 0);
            drawOutline(g, contentX, contentY, 240 - 16, 50, 0xffffff);
        } else if (state == 1 || state == 2) {
            drawFrame(g, panelX, panelY, 240, 320);
            contentX = panelX + 8;
            contentY = panelY + 8;

            // 标题
            renderText(g, contentX, contentY, 240 - 16, 25, 1, 0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0xffffff);
            g.drawString(GameConfig2.rechargeTypeNames[guildList.getSelectedIndex()],
                    contentX + 112, contentY + textBaseline, Graphics.TOP | Graphics.HCENTER);

            // "请输入充值卡卡号:"
            contentY += 25;
            g.drawString("请输入充值卡卡号:", contentX, contentY + textBaseline, Graphics.TOP | Graphics.LEFT);
            contentY += 25;

            // 输入框1 - 卡号
            accountField.paint(g, contentX, contentY, 240 - 16, 25, amount == 0);
            // amount is the focused form item: 0 card number, 1 password, 2 denomination, 3
            // submit. The hand marks the focused item.
            if (amount == 0) {
                GameScreen.drawHand(g, contentX - 10, contentY + 10, true);
            }

            // "请输入充值卡密码:"
            contentY += 25;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0xffffff);
            g.drawString("请输入充值卡密码:", contentX, contentY + textBaseline, Graphics.TOP | Graphics.LEFT);
            contentY += 25;

            // 输入框2 - 密码
            passwordField.paint(g, contentX, contentY, 240 - 16, 25, amount == 1);
            if (amount == 1) {
                GameScreen.drawHand(g, contentX - 10, contentY + 10, true);
            }

            // "选择充值卡面额(重要):"
            contentY += 25;
            g.setColor(0xffffff);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawString("选择充值卡面额(重要):", contentX, contentY + textBaseline, Graphics.TOP | Graphics.LEFT);

            // 选择面额行
            contentY += 25;
            g.setColor(0x000000);
            // The value box is 112 px wide starting at +56, so its centre is 56+56 = 112, the same
            // centre as the title.
            g.fillRect(contentX + 56, contentY, 112, 25);
            g.setColor(0xffffff);
            // amountIndex selects a denomination from the row of the selected recharge type, so it
            // must stay within that row.
            g.drawString("面额:" + GameConfig2.rechargeAmounts[guildList.getSelectedIndex()][amountIndex] + "元",
                    contentX + 112, contentY + textBaseline, Graphics.TOP | Graphics.HCENTER);

            if (amount == 2) {
                int arrowY = contentY + 12;
                // blinkTick & 1 moves both arrows 1 px outward on odd ticks. The arrows sit 10 px
                // outside each edge of the value box.
                GameUtils.drawArrow(g, contentX + 56 - 10 - (GameView.blinkTick & 1), arrowY, 6, 0, 0xffffff);
                GameUtils.drawArrow(g, contentX + 56 + 112 + 10 + (GameView.blinkTick & 1), arrowY, 2, 0, 0xffffff);
                GameScreen.drawHand(g, contentX - 10, contentY + 10, true);
            }

            // "确认提交"
            contentY += 33;
            drawWideButton(g, contentX + 112, contentY, 1, "确认提交", amount == 3);

            // 底部面板
            contentY += 33;
            renderText(g, contentX, contentY, 240 - 16, 75, 0, 0);
            drawOutline(g, contentX, contentY, 240 - 16, 75, 0xffffff);

            // The state 2 overlay is drawn last so it covers the form.
            if (state == 2) {
                paint(g);
            }
        }
    }

    /** 设置加载阶段为22 */
    private static void resetLoadPhase() {
        GameScreen.loadPhase = 22;
    }

    /** 清空列表并发送请求(150) */
    private static void sendRechargeRequest() {
        // The list is cleared before the request goes out, so stale entries are not shown while
        // the reply is awaited.
        guildList.clear();
        GameScreen.createRequest(150);
        GameScreen.connection.send();
        GameScreen.startTimer();
    }

    /** 清空列表 */
    private static void clearGuildList() {
        guildList.clear();
    }

    // ===================================================================
    // 排行榜输入处理
    // ===================================================================

    private void handleRechargeInput() {
        if (state == 0) {
            // 选择排行榜类型
            guildList.moveCursor();
            if (GameView.isLeftSoftPressed()) {
                int index = guildList.getSelectedIndex();
                if (index < 0) {
                    return;
                }
                ByteBuffer req = GameScreen.createRequest(151);
                req.writeByte(index);
                GameScreen.connection.send();
                GameScreen.startTimer();
                // handyCount keeps the chosen ranking type. It later picks the list title from
                // stringList and decides whether the entry popup has one item (type 0) or two.
                GameScreen.handyCount = index;
                state = 1;
                // The list is cleared so the type labels are not shown as entries while the
                // response is awaited. Line 223 puts them back when the user returns to state 0.
                guildList.clear();
            } else if (GameView.isRightSoftPressed()) {
                enterScreen(14);
            }
        } else if (state == 1) {
            if (subState == 0) {
                // 浏览排行榜条目
                guildList.moveCursor();
                if (GameView.isRightSoftPressed()) {
                    guildList.setLabels(GameScreen.stringList, null);
                    state = 0;
                } else if (GameView.isLeftSoftPressed()) {
                    byte nextSubState;
                    if (GameScreen.handyCount == 0) {
                        // Popup width is four CJK character widths plus 30. With 12 px characters
                        // that is 12*4+30 = 78.
                        setLines(new String[]{"查看详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextSubState = 2;
                    } else {
                        setLines(new String[]{"查看资料", "加为好友"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextSubState = 1;
                    }
                    subState = nextSubState;
                }
            } else if (subState == 1) {
                // 查看资料/加为好友菜单
                update2();
                // While busy is non-zero the popup is still open. Nothing is acted on and subState
                // is kept, so the popup gets input again next frame.
                if (busy != 0) {
                    return;
                }
                // A choice of -1 closes the popup without sending anything.
                if (menuChoice != -1) {
                    int choice = guildList.getSelectedIndex();
                    if (menuChoice == 0) {
                        ByteBuffer req = GameScreen.createRequest(10);
                        // The list selection indexes rankingsScores, so the selection must be a
                        // valid index into that array.
                        req.writeInt(GameScreen.rankingsScores[choice]);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    } else if (menuChoice == 1) {
                        ByteBuffer req2 = GameScreen.createRequest(86);
                        req2.writeInt(GameScreen.rankingsScores[choice]);
                        // Request 86 is sent without startTimer, unlike request 10 above.
                        GameScreen.connection.send();
                    } else {
                        // Any other choice returns with subState still 1, so the popup stays in
                        // control.
                        return;
                    }
                    subState = 0;
                } else {
                    subState = 0;
                }
            } else if (subState == 2) {
                // 查看详情菜单
                update2();
                if (busy != 0) {
                    return;
                }
                // A choice other than -1 or 0 leaves subState at 2.
                if (menuChoice != -1) {
                    int choice = guildList.getSelectedIndex();
                    if (menuChoice == 0) {
                        ByteBuffer req = GameScreen.createRequest(111);
                        req.writeInt(GameScreen.rankingsScores[choice]);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        subState = 0;
                    }
                } else {
                    subState = 0;
                }
            }
        }
    }

    // ===================================================================
    // 排行榜列表绘制
    // ===================================================================

    private void drawRankList(Graphics g) {
        if (state == 0) {
            // (w>>1)-120 equals (w-240)>>1 for any width, because 240 is even, so this panel lines
            // up with the one in drawRechargeMenu.
            int panelX = (GameConfig.screenWidth >> 1) - 120;
            int panelY = (GameConfig.screenHeight >> 1) - 160;
            drawFrame(g, panelX, panelY, 240, 320);

            int x = panelX + 8;
            int y = panelY + 8;
            renderText(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("选择排行榜", x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);

            y += 33;
            if (!guildList.hasItems()) {
                return;
            }
            if (!guildList.isEmpty()) {
                guildList.paint(g, x, y, 240 - 16, 250, true);
            } else {
                g.setColor(0xffffff);
                // 125 is half the 250 px list height. The message sits one font height above that
                // middle line.
                g.drawString("暂无排行榜", x + 112, y + 125 - GameUtils.fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
            }
        } else if (state == 1) {
            int panelX = (GameConfig.screenWidth >> 1) - 120;
            int panelY = (GameConfig.screenHeight >> 1) - 160;
            drawFrame(g, panelX, panelY, 240, 320);

            int x = panelX + 8;
            int y = panelY + 8;
            renderText(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString(GameScreen.stringList[GameScreen.handyCount],
                    x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);

            y += 33;
            if (!guildList.hasItems()) {
                return;
            }
            if (!guildList.isEmpty()) {
                guildList.paint(g, x, y, 240 - 16, 250, true);
            } else {
                g.setColor(0xffffff);
                g.drawString("暂无排行榜", x + 112, y + 125 - GameUtils.fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
            }
            // The overlay is drawn after the list so it appears on top of it.
            paint(g);
        }
    }

    // ===================================================================
    // 清空邮件内容并重置计时器
    // ===================================================================

    private static void clearErrorText() {
        errorText = null;
        // Setting cooldown to 10 restarts the mail menu's slide-in.
        cooldown = 10;
    }

    /** 清除计时器 */
    private static void clearCooldown() {
        cooldown = 0;
    }

    // ===================================================================
    // 信息/邮件系统 — 导航处理
    // ===================================================================

    private void handleNavigation() {
        if (state == 0) {
            // 信箱主菜单
            if (cooldown > 0) {
                // One tick per input frame, stopping at 0.
                cooldown--;
            }
            int itemCount = GameConfig2.mailMenuItems.length;
            // Selection stops at the first and last item; it does not wrap.
            if (GameView.isKeyPressed(2)) {
                if (selectedIndex < itemCount - 1) {
                    selectedIndex++;
                }
            } else if (GameView.isKeyPressed(1)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
            } else if (GameView.isRightSoftPressed()) {
                enterScreen(14);
            }
        } else if (state == 1) {
            // 收件箱
            guildList.moveCursor();
            if (GameView.isLeftSoftPressed()) {
                int sel = guildList.getSelectedIndex();
                System.out.println("select = " + sel);
                if (sel < 0) {
                    return;
                }
                // Focus starts on the message body (index 0), not on the reply button.
                setSubState(2);
                amountIndex = 0;
                GameScreen.setTextLines("读邮件", 224);
            } else if (GameView.isRightSoftPressed()) {
                setSubState(0);
            }
        } else if (state == 2) {
            // 读邮件
            boolean scrolled = GameScreen.scrollText();
            // When scrollText reports that it scrolled, the down key is used by the text and focus
            // does not move to the reply button. The up key is not gated this way.
            if (GameView.isKeyPressed(2) && !scrolled) {
                if (amountIndex < 1) {
                    amountIndex++;
                }
            } else if (GameView.isKeyPressed(1)) {
                if (amountIndex > 0) {
                    amountIndex--;
                }
            } else if (GameView.isLeftSoftPressed()) {
                if (amountIndex == 1) {
                    setSubState(3);
                    // subState is assigned after the call, so the compose screen starts in its
                    // main sub-state 0 whatever that call left behind.
                    subState = 0;
                }
            } else if (GameView.isRightSoftPressed()) {
                setSubState(1);
            }
        } else if (state == 3) {
            // 写信
            if (subState == 0) {
                // 写信主状态
                boolean textFocus = false;
                // Scrolling can use the arrow keys only while focus is on the text (index 1). On
                // the other items the keys always move focus.
                if (amountIndex == 1) {
                    textFocus = GameScreen.scrollText();
                }
                if (GameView.isKeyPressed(2) && !textFocus) {
                    if (amountIndex < 2) {
                        amountIndex++;
                    }
                } else if (GameView.isKeyPressed(1) && !textFocus) {
                    if (amountIndex > 0) {
                        amountIndex--;
                    }
                } else if (GameView.isLeftSoftPressed()) {
                    if (amountIndex == 0) {
                        // 选择好友
                        if (GameScreen.dialogs != null) {
                            // focusIndex is reset to -1 before the picker opens. It is only set
                            // again when the picker closes with a selection of 0 or more, so
                            // cancelling leaves no recipient.
                            focusIndex = -1;
                            String[] names = new String[GameScreen.dialogs.length];
                            for (int i = 0; i < names.length; i++) {
                                names[i] = GameScreen.dialogs[i].label;
                            }
                            setLines(names, 200);
                            subState = 3;
                        } else {
                            setText("没有好友可选,请先加好友");
                            subState = 2;
                        }
                    } else if (amountIndex == 1) {
                        // 编辑文本
                        GameScreen.showTextBox("请输入内容", errorText, 140, 0);
                        subState = 1;
                    } else if (amountIndex == 2) {
                        // 发送前校验内容长度和收信人
                        if (errorText == null || errorText.length() < 5 || errorText.length() > 140) {
                            setText("输入内容必须大于5个字,小于140个字");
                            subState = 2;
                        } else if (focusIndex < 0) {
                            setText("请选择收信的好友");
                            subState = 2;
                        }
                    }
                } else if (GameView.isRightSoftPressed()) {
                    setSubState(0);
                }
            } else if (subState == 1) {
                // 编辑文本框完成
                if (GameScreen.getTextBoxState() > 0) {
                    // The text box is finished when its state is above 0. A null or all-blank
                    // result keeps the previous text and leaves focus where it was. Only accepted
                    // text moves focus to the send button (index 2).
                    if (GameScreen.getTextBoxResult() != null
                            && GameScreen.getTextBoxResult().trim().length() > 0) {
                        errorText = GameScreen.getTextBoxResult();
                        // 224 is the content width (240 minus 8 px padding on each side), so the
                        // text wraps to the box it is drawn in.
                        GameScreen.setTextLines(errorText, 224);
                        amountIndex = 2;
                    }
                    subState = 0;
                }
            } else if (subState == 2) {
                // 通用文本面板
                update2();
                // A step of 0 means the panel has closed, and control returns to the compose form.
                if (getStep() == 0) {
                    subState = 0;
                }
            } else if (subState == 3) {
                // 选择好友面板
                update2();
                if (getStep() == 0) {
                    if (getSelectedIndex() >= 0) {
                        // The byte cast wraps indices above 127 to negative values (128 becomes
                        // -128), and a negative focusIndex reads as "no recipient chosen".
                        focusIndex = (byte) getSelectedIndex();
                    }
                    subState = 0;
                }
            }
        } else if (state == 10) {
            // 提示框
            update2();
            if (getStep() == 0) {
                setSubState(0);
            }
        }
    }

    // ===================================================================
    // 邮件系统 — 绘制
    // ===================================================================

    private void drawMailScreen(Graphics g) {
        int screenX = (GameConfig.screenWidth - 240) >> 1;
        int screenY = (GameConfig.screenHeight - 320) >> 1;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if (state == 0) {
            // 主信箱 — 菜单按钮
            int optionCount = GameConfig2.mailMenuItems.length;
            // The frame is 10 px of top margin, plus 5 px of bottom margin, plus one 30 px slot,
            // plus 35 px for each further item. For 3 items that is 45+70 = 115, and startY
            // centres it: (320-115)>>1 = 102.
            int totalHeight = 10 + 5 + 30 + ((optionCount - 1) * 35);
            int startY = screenY + ((320 - totalHeight) >> 1);
            int startX = screenX + 10;
            // cooldown counts down from 10 in handleNavigation, so the step passed here rises from
            // 0 to 10 while the menu eases in from the screen's right edge.
            int animatedX = GameUtils.easeTowards(GameConfig.screenWidth, startX, 10 - cooldown);

            renderText(g, animatedX, startY, 240 - 20, totalHeight, 1, 0);
            startY += 10;
            animatedX += 10;

            for (int i = 0; i < optionCount; i++) {
                // Buttons are 200 px wide (220-20), so the label is centred at +100. Buttons are
                // 25 px tall on a 35 px pitch.
                renderText(g, animatedX, startY, 220 - 20, 25, 2, 0);
                if (selectedIndex == i) {
                    renderText(g, animatedX, startY, 220 - 20, 25, 3, 0);
                }
                g.setColor(0xF1E2D0);
                g.drawString(GameConfig2.mailMenuItems[i],
                        animatedX + 100, startY + textBaseline, Graphics.TOP | Graphics.HCENTER);
                startY += 35;
            }
            paint(g);

        } else if (state == 1) {
            // 收件箱 — 邮件列表
            int panelX = (GameConfig.screenWidth >> 1) - 120;
            int panelY = (GameConfig.screenHeight >> 1) - 160;
            drawFrame(g, panelX, panelY, 240, 320);

            int x = panelX + 8;
            int y = panelY + 8;
            renderText(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString(GameConfig2.mailMenuItems[0], x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);

            y += 33;
            if (!guildList.hasItems()) {
                return;
            }
            if (guildList.isEmpty()) {
                g.setColor(0xffffff);
                g.drawString("没有邮件", x + 112, y + 125 - GameUtils.fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                guildList.paint(g, x, y, 240 - 16, 250, true);
            }
            if (subState == 1) {
                paint(g);
            }

        } else if (state == 2) {
            // 读邮件 — 查看信件
            drawFrame(g, screenX, screenY, 240, 320);
            // This recomputes screenX+8 and screenY+8 from the screen centre, giving the same
            // values.
            int x = ((GameConfig.screenWidth >> 1) - 120) + 8;
            int y = ((GameConfig.screenHeight >> 1) - 160) + 8;
            renderText(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("查看信息", x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);
            y += 33;

            String senderLabel = "发件人:";
            // Width is the label plus 3 px of padding on each side. The text is drawn at x+3 to
            // match.
            int labelWidth = GameUtils.font.stringWidth(senderLabel) + 6;
            renderText(g, x, y, labelWidth, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString(senderLabel, x + 3, y + textBaseline, Graphics.TOP | Graphics.LEFT);
            y += 33;

            boolean isFocused = false;
            if (amountIndex == 0) {
                isFocused = true;
            }
            renderText(g, x, y, 240 - 16, 150, isFocused ? 2 : 1, 0);

            if (errorText == null) {
                g.setColor(0xffffff);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // The cursor shows while blinkTick % 10 is 6 to 9, which is 4 ticks out of 10.
                if (isFocused && GameView.blinkTick % 10 > 5) {
                    g.drawString("|", x + 3, y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                GameScreen.drawTextBox(g, x, y, 240 - 16, 150);
            }

            // 158 is the 150 px text box plus an 8 px gap.
            y += 158;
            boolean hasFocus = false;
            if (amountIndex == 1) {
                hasFocus = true;
            }
            drawButton(g, x + 224, y, 2, "回复", hasFocus);

            if (subState == 2) {
                paint(g);
            }

        } else if (state == 3) {
            // 写信 — 编写邮件
            drawFrame(g, screenX, screenY, 240, 320);
            int x = ((GameConfig.screenWidth >> 1) - 120) + 8;
            int y = ((GameConfig.screenHeight >> 1) - 160) + 8;
            renderText(g, x, y, 240 - 16, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString("写信", x + 112, y + textBaseline, Graphics.TOP | Graphics.HCENTER);

            y += 33;
            boolean nameFocused = false;
            if (amountIndex == 0) {
                nameFocused = true;
            }

            // "发件人:" 标签
            String senderLabel = "发件人:";
            int labelWidth = GameUtils.font.stringWidth(senderLabel) + 6;
            renderText(g, x, y, labelWidth, 25, 1, 0);
            g.setColor(0xffffff);
            g.drawString(senderLabel, x + 3, y + textBaseline, Graphics.TOP | Graphics.LEFT);

            // "请选择好友" 按钮
            int selectX = x + labelWidth + 2;
            int selectWidth = 224 - (labelWidth + 2);
            renderText(g, selectX, y, selectWidth, 25, 1, 0);
            g.setColor(0xffffff);
            String hint = "请选择好友";
            g.drawString(hint, x + GameUtils.font.stringWidth(hint) + 6 + 2 + 3,
                    y + textBaseline, Graphics.TOP | Graphics.LEFT);

            if (nameFocused) {
                drawIcon(g, x - 10, y + 12, true);
            }

            // 文本框
            y += 33;
            boolean textFocused = false;
            if (amountIndex == 1) {
                textFocused = true;
            }
            renderText(g, x, y, 240 - 16, 200, textFocused ? 2 : 1, 0);

            if (errorText == null) {
                g.setColor(0xffffff);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (textFocused && GameView.blinkTick % 10 > 5) {
                    g.drawString("|", x + 3, y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                GameScreen.drawTextBox(g, x, y, 240 - 16, 200);
            }

            y += 200 + 8;
            boolean sendFocused = false;
            if (amountIndex == 2) {
                sendFocused = true;
            }
            drawButton(g, x + 224, y, 2, "发送", sendFocused);

            if (subState == 2) {
                paint(g);
            }
        }

        // 滚动列表渲染
        if (state == 1 || state == 3 || state == 4) {
            // State 4 has no branch above, so this call is all that state draws.
            paint(g);
        }
    }

    /** 重置计时器为10并清空列表 */
    private static void startCooldownAndClearList() {
        cooldown = 10;
        guildList.clear();
    }

    /** 清除计时器并清空列表 */
    private static void stopCooldownAndClearList() {
        cooldown = 0;
        guildList.clear();
    }

}
