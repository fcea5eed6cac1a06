package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

/**
 * Screen for the guild tabs. Almost all of its state is static, so a new instance keeps the tab,
 * focus and guild data of the last one.
 */
public final class BagScreen {
    GameScreen gameScreen = null;
    public boolean isPaused = false;
    public static BagScreen instance = null;
    public static final String[] mainTabs;
    /**
     * Vertical text offset that centres one font line in a 25-pixel tab row. For example,
     * fontHeight 16 gives ((25 - 16) >> 1) + 2 = 6. A font taller than 25 falls back to 2.
     */
    public static final int textBaseline = (25 - GameUtils.fontHeight) < 0 ? 2 : ((25 - GameUtils.fontHeight) >> 1) + 2;
    public static ScrollList guildList;
    public static ChatForm chatForm;
    public static byte state; // 主页签
    public static byte subState; // 子项focus
    public static byte drawFlag;
    public static byte dirty;
    public static boolean detailsShown;
    public static byte castleIndex;
    public static byte selectedIndex;
    public static byte amount;
    public static byte amountIndex;
    public static int frameCount;
    public static int cooldown;
    public static byte pendingAction;
    public static int guildId;
    public static String guildName;
    public static int role;
    public static String inputText;
    public static byte guildLevel;
    public static String announcement;
    public static TextInput accountField;
    public static byte[] inputBuffer;
    public static byte visibleRows;
    public static Image[] images = new Image[55];
    public static Image backgroundImage;
    public static EquipSlot[] panels = new EquipSlot[3];
    public static int dragStartX;
    public static int colorIndex;
    public static byte armorLevel;
    public static byte dirty2;
    public static boolean needsRefresh;
    public static byte busy;
    public static int menuChoice;

    private void showNoGuildHint() {
        isPaused = true;
        // Rows of 25 pixels left below the 25-pixel tab bar and a 30-pixel margin. For example,
        // height 320 gives 265 / 25 = 10.
        visibleRows = (byte) ((Screen.height - 25 - 30) / 25);
        guildList.clear();
        setText("您还没有公会，您可以查看公会排名或者自己创建公会，创建公会需要消耗100000银币。", 224);
        GameScreen.createRequest(108);
        GameScreen.connection.send();
        GameScreen.startTimer();
    }
    
    /**
     * Runs input for the guild screen. Branches that return leave subState as it was. Only
     * branches that fall through to the end store keyA as the new subState, so keyA 0 there means
     * going back to the first step.
     */
    private void handleInput5() {
        byte keyA = 0;
        // isPaused means focus is on the tab bar. Tabs can only be switched once the player has a
        // guild. Key 4 and key 8 step through the tabs and wrap at both ends.
        if (this.isPaused && guildId > 0) {
            if (Input.isKeyPressed(4)) {
                state--;
                if (state < 0) {
                    state = (byte) (mainTabs.length - 1);
                    return;
                } else {
                    return;
                }
            } else if (Input.isKeyPressed(8)) {
                GameUtils.debugLog("rightright");
                state++;
                if (state > mainTabs.length - 1) {
                    state = 0;
                    return;
                } else {
                    return;
                }
            } else if (Input.isKeyPressed(2) || Input.isLeftSoftPressed()) {
                this.isPaused = false;
                // Focus moves into the tab content at its first step.
                subState = 0;
            } else if (Input.isRightSoftPressed()) {
                enterScreen(14);
                return;
            } else {
                return;
            }
        } else if (state == 0) {
            if (guildId == 0) { // 没有公会
                // No guild. subState 0 chooses between two buttons, 1 is the create popup and 2
                // waits for the text box.
                if (subState == 0) {
                    if (Input.isKeyPressed(1)) {
                        amount = 0;
                        return;
                    } else if (Input.isKeyPressed(2)) {
                        amount = 1;
                        return;
                    } else if (Input.isLeftSoftPressed()) {
                        if (amount == 0) {
                            enterScreen(23);
                            return;
                        } else {
                            // The second button opens the create-guild popup.
                            keyA = 1;
                        }
                    } else if (Input.isRightSoftPressed()) {
                        enterScreen(14);
                        return;
                    } else {
                        return;
                    }
                } else if (subState == 1) {
                    if (Input.isKeyPressed(2)) {
                        amountIndex = 1;
                        return;
                    } else if (Input.isKeyPressed(1)) {
                        amountIndex = 0;
                        return;
                    } else if (Input.isLeftSoftPressed()) {
                        if (amountIndex == 0) {
                            GameScreen.showTextBox("请输入公会名称(1~6字)", guildName, 6, 0);
                            // subState 2 polls the text box until it closes.
                            keyA = 2;
                        } else if (amountIndex == 1) {
                            // A name is only sent once one has been entered. An empty or missing
                            // name sends nothing.
                            if (guildName == null || guildName.length() <= 0) {
                                return;
                            }
                            ByteBuffer createGuildRequest = GameScreen.createRequest(116);
                            createGuildRequest.writeString(guildName);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            return;
                        } else {
                            return;
                        }
                    } else if (Input.isRightSoftPressed()) {
                        keyA = 0;
                    } else {
                        return;
                    }
                } else if (subState == 2) {
                    // While the text box state is not positive, the box is still open, so this
                    // keeps waiting.
                    if (GameScreen.getTextBoxState() <= 0) {
                        return;
                    }
                    // Either way this goes back to the popup. Blank input keeps the earlier name.
                    if (GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0) {
                        guildName = GameScreen.getTextBoxResult().trim();
                        keyA = 1;
                    } else {
                        keyA = 1;
                    }
                } else {
                    return;
                }
            } else {
                if (subState == 0) {
                    if (guildList == null) {
                        return;
                    }
                    int lastSelected = guildList.getSelectedIndex();
                    int prevPos = guildList.moveCursor();
                    // The cursor did not move and moveCursor reported -1, so the key pushed past
                    // the end of the list. Focus goes back to the tab bar.
                    if (lastSelected == guildList.getSelectedIndex() && prevPos == -1) { // 从上滑到第一项，或者从下滑到最后一项
                        this.isPaused = true;
                        subState = 0;
                    }
                    if (Input.isLeftSoftPressed()) {
                        FriendEntry entry = guildList.getSelectedEntry();
                        // No action menu is shown on the player's own entry.
                        if (SceneManager.playerObject.id == entry.id) {
                            return;
                        }
                        String[] options;
                        int optionIndex = 0;
                        // The order of these options is the menuChoice index checked below: 0
                        // chat, 1 profile, 2 to 4 role changes. Only role 1 gets the last three.
                        if (role == 1) {
                            options = new String[5];
                            options[optionIndex++] = "私聊";
                            options[optionIndex++] = "查看资料";
                            options[optionIndex++] = "提升职位";
                            options[optionIndex++] = "降低职位";
                            options[optionIndex] = "开除";
                        } else {
                            options = new String[2];
                            options[optionIndex++] = "私聊";
                            options[optionIndex] = "查看资料";
                        }
                        // The menu is wide enough for four CJK characters, the longest label, plus
                        // 30 pixels.
                        setLines(options, (GameUtils.cjkCharWidth << 2) + 30);
                        subState = 1;
                    } else if (Input.isRightSoftPressed()) {
                        subState = 0;
                        this.isPaused = true;
                    }
                    return;
                } else if (subState == 1) {
                    update2();
                    // busy not 0 means the menu is still open.
                    if (busy != 0) {
                        return;
                    }
                    // menuChoice -1 means the menu was closed with no choice. The list gets focus
                    // again.
                    if (menuChoice != -1) {
                        FriendEntry entry = guildList.getSelectedEntry();
                        if (menuChoice == 0) { // 私聊
                            String entryName = entry.name;
                            chatForm.open(entryName, entry.id, 0);
                            XMessage.display.setCurrent(chatForm);
                            subState = 0;
                            return;
                        } else if (menuChoice == 1) { // 查看资料
                            ByteBuffer friendInfo = GameScreen.createRequest(10);
                            friendInfo.writeInt(entry.id);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            subState = 0;
                        }
                        // The profile choice also reaches this check after its request is sent.
                        if (role == 1) {
                            if (menuChoice == 2) { // 提升职位
                                ByteBuffer promoteMember = GameScreen.createRequest(112);
                                // Request 112 has a leading byte: 0 promote, 1 demote, 2 expel. It
                                // is followed by the member id.
                                promoteMember.writeByte(0);
                                promoteMember.writeInt(entry.id);
                                GameScreen.connection.send();
                                GameScreen.startTimer();
                                subState = 0;
                                return;
                            }
                            if (menuChoice == 3) { // 降低职位
                                ByteBuffer promoteMember = GameScreen.createRequest(112);
                                promoteMember.writeByte(1);
                                promoteMember.writeInt(entry.id);
                                GameScreen.connection.send();
                                GameScreen.startTimer();
                                subState = 0;
                                return;
                            }
                            if (menuChoice == 4) { // 开除
                                ByteBuffer promoteMember = GameScreen.createRequest(112);
                                promoteMember.writeByte(2);
                                promoteMember.writeInt(entry.id);
                                GameScreen.connection.send();
                                GameScreen.startTimer();
                                subState = 0;
                                return;
                            }
                            return;
                        } else {
                            state = 0;
                            return;
                        }
                    } else {
                        keyA = 0;
                    }
                } else {
                    return;
                }
            }
        } else if (state == 5) { // 公会信息
            if (subState == 0) {
                if (Input.isKeyPressed(1)) {
                    // At the top button, going up hands focus back to the tab bar.
                    if (amount == 0) {
                        this.isPaused = true;
                    }
                    if (amount > 0) {
                        amount--;
                        return;
                    }
                    return;
                } else if (Input.isKeyPressed(2)) {
                    // amount stays in 0..3, one value per button drawn in tab 5.
                    if (amount < 3) {
                        amount++;
                    }
                    return;
                } else if (Input.isLeftSoftPressed()) {
                    if (amount == 2) { // 升级公会
                        // The upgrade request has no payload.
                        GameScreen.createRequest(113);
                        GameScreen.connection.send();
                        subState = 0;
                        GameScreen.startTimer();
                    }
                    if (amount == 1) { // 修改公告
                        subState = 1;
                        amountIndex = 0;
                    }
                    if (amount == 0) { // 邀请玩家
                        enterScreen(25);
                        // Inviting switches to tab 3 and asks the server with request 96.
                        state = 3;
                        subState = 0;
                        selectedIndex = 3;
                        GameScreen.createRequest(96);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    }
                    // Leaving or disbanding first needs a confirm dialog. subState 3 then reads
                    // the answer.
                    if (amount == 3) {
                        String content = role == 1 ? "确定要解散公会吗？" : "确定要离开公会吗？";
                        setMessage("警告", content);
                        setStage(1);
                        keyA = 3;
                    } else {
                        return;
                    }
                } else if (Input.isRightSoftPressed()) {
                    this.isPaused = true;
                    subState = 0;
                    amount = 0;
                    return;
                } else {
                    return;
                }
            } else if (subState == 1) {
                if (Input.isKeyPressed(2)) {
                    amountIndex = 1;
                    return;
                } else if (Input.isKeyPressed(1)) {
                    amountIndex = 0;
                    return;
                } else if (Input.isLeftSoftPressed()) {
                    if (amountIndex == 0) {
                        GameScreen.showTextBox("请输入新公告(1~30字)", announcement, 30, 0);
                        keyA = 2;
                    } else if (amountIndex == 1) {
                        if (announcement == null || announcement.length() <= 0) {
                            return;
                        }
                        ByteBuffer changeAnnouncement = GameScreen.createRequest(110);
                        changeAnnouncement.writeString(announcement);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        return;
                    } else {
                        return;
                    }
                } else if (Input.isRightSoftPressed()) {
                    keyA = 0;
                } else {
                    return;
                }
            } else if (subState == 2) {
                if (GameScreen.getTextBoxState() <= 0) {
                    return;
                }
                if (GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0) {
                    announcement = GameScreen.getTextBoxResult().trim();
                    keyA = 1;
                } else {
                    keyA = 1;
                }
            } else if (subState == 3) {
                update2();
                if (busy != 0) {
                    return;
                }
                // Only choice 0 confirms. Role 1 sends 114 and others send 107. Any other choice
                // just goes back to the buttons.
                if (menuChoice == 0) {
                    if (role == 1) {
                        GameScreen.createRequest(114);
                        GameScreen.connection.send();
                    } else {
                        GameScreen.createRequest(107);
                        GameScreen.connection.send();
                    }
                    GameScreen.startTimer();
                }
                keyA = 0;
            } else {
                return;
            }
        } else if (state == 1) {
            this.isPaused = true;
            return;
        } else if (state == 2) { // 公会资源
            this.isPaused = true;
            return;
        } else if (state == 3) {
            this.isPaused = true;
            return;
        } else if (state == 4) {
            this.isPaused = true;
            return;
        } else {
            return;
        }
        // Only branches that did not return reach here.
        subState = (byte) keyA;
    }
    
    private void drawGuildScreen(Graphics g) {
        // Centres the 240x320 panel. A screen smaller than the panel gives a negative offset, for
        // example width 176 gives -32.
        int x = (Screen.width - 240) >> 1;
        int y = (Screen.height - 320) >> 1;
        
        int x_ = x;
        int y_ = y;
        int l = Screen.width;
        int m = Screen.height;
        int k = (l - 240) >> 1;
        int n = (m - 320) >> 1;
        g.setClip(0, 0, l, m);
        drawFrame(g, k, n, 240, 320);
        g.setClip(0, 0, l, m);
        g.setColor(547435);
        g.drawRoundRect(k, n, 240 - 1, 320 - 1, 3, 3);
        g.setColor(0);
        g.drawRoundRect(k + 1, n + 1, 240 - 3, 320 - 3, 3, 3);
        int pagePlateX = k;
        // The width is split into one slot per tab plus one spare. The current tab takes two slots
        // and its full name, the others one slot and their first character. For example, 6 tabs
        // gives 240 / 7 = 34, so the current tab is 68 wide and the row is 238.
        int pagePlateWidth = 240 / (mainTabs.length + 1);
        for (int i = 0; i < mainTabs.length; i++) {
            if (i == state) {
                drawTab(g, pagePlateX, n, pagePlateWidth << 1, 25, true);
                // The current tab label is white while focus is on the tab bar and grey while it
                // is inside the content.
                g.setColor(isPaused ? 0xFFFFFF : 0x999999);
                g.drawString(mainTabs[i], pagePlateX + pagePlateWidth, n + textBaseline, 17);
                pagePlateX += pagePlateWidth << 1;
            } else {
                drawTab(g, pagePlateX, n, pagePlateWidth, 25, false);
                g.setColor(0x888888);
                g.drawString("" + mainTabs[i].charAt(0), pagePlateX + (pagePlateWidth >> 1), n + textBaseline, 17);
                pagePlateX += pagePlateWidth;
            }
        }
        y_ = n + 33; // 进入主体
        if (state == 0) { // 第一个子页面
            x_ = x + 8;
            if (guildId == 0) { // 没有公会的内容
                drawWideButton(g, x_ + 112, y_, 1, "公会排行", amount == 0);
                y_ += 40;
                drawWideButton(g, x_ + 112, y_, 1, "创建公会", amount == 1);
                y_ += 40;
                drawBorderedRect(g, x_, y_, 224, 100, 0, 0);
                renderText(g, x_, y_, 224, 100, 0xFFFFFF);
                if (subState == 1) {
                    x_ = x + 8;
                    y_ = y + 102;
                    drawPopup(g, x_, y_, 224, 115, 0);
                    x_ += 8;
                    y_ += 8;
                    g.setClip(0, 0, l, m);
                    GameUtils.drawTextWithShadow(g, "公会名称:", x_, y_ + textBaseline, 20, 0, 0xFFFFFF, 0);
                    y_ += 33;
                    g.setColor(0);
                    g.fillRect(x_, y_, 224 - 8 * 2, 25);
                    String gname = guildName;
                    if (amountIndex == 0) {
                        // 输入光标闪烁
                        boolean isNotRedundantFrame = ((Input.blinkTick % 10) > 5);
                        if (isNotRedundantFrame) {
                            gname += "|";
                        }
                    }
                    g.setColor(0xFFFFFF);
                    g.drawString(gname, x_ + 2, y_, 20);
                    y_ += 33;
                    drawButton(g, x_ + 104, y_, 1, "创建", amountIndex == 1);
                }
            } else { // 绘制公会名称和公告，有一个公会
                x_ = x + 8;
                g.setClip(0, 0, l, m);
                GameUtils.drawTextWithShadow(g, guildName + " 公告:", x_, y_, 20, 0, 0xFFFFFF, 0);
                y_ += 25;
                drawBorderedRect(g, x_, y_, 224, 50, 0, 0);
                renderText(g, x_, y_, 224, 50, 0xFFFFFF);
                y_ = y_ + 50 + 8;
                g.setClip(0, 0, l, m);
                GameUtils.drawTextWithShadow(g, "成员:", x_, y_, 20, 0, 0xFFFFFF, 0);
                y_ += 25;
                int visibleHeight = 320 - y_ - 20;
                // The member list has not arrived yet. Returning here also skips paint(g).
                if (!guildList.hasItems()) { // 尚无成员列表
                    return;
                }
                if (!guildList.isEmpty()) {
                    guildList.paint(g, x_, y_, 224, visibleHeight, !this.isPaused);
                } else {
                    g.setColor(0xFFFFFF);
                    g.drawString("没有成员", x_ + 112, y_, 17);
                }
            }
        } else if (state == 1) {
            g.setClip(0, 0, l, m);
            g.setColor(0xFFFFFF);
            g.drawString("暂未开放", x + 120, y_ + 160 - GameUtils.fontHeight, 17);
            return;
        } else if (state == 2) {
            x_ = x + 8;
            g.setClip(0, 0, l, m);
            drawBorderedRect(g, x_, y_, 224, 25, 0, 0);
            g.setColor(0xFFFFFF);
            g.drawString("公会资源: " + cooldown, x_ + 2, y_, 20);
            return;
        } else if (state == 3) {
            g.setClip(0, 0, l, m);
            g.setColor(0xFFFFFF);
            g.drawString("暂未开放", x + 120, y_ + 160 - GameUtils.fontHeight, 17);
            return;
        } else if (state == 4) {
            g.setClip(0, 0, l, m);
            g.setColor(0xFFFFFF);
            g.drawString("暂未开放", x + 120, y_ + 160 - GameUtils.fontHeight, 17);
            return;
        } else if (state == 5) { // 公会信息
            x_ = x + 8;
            g.setClip(0, 0, l, m);
            drawBorderedRect(g, x_, y_, 224, 150, 0, 0);
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, l, m);
            g.drawString("公会名: " + guildName, x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("会长: " + inputText, x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("公会级别: " + guildLevel + "级", x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("公会人数: " + guildList.count + "人", x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("公会功勋: " + dragStartX + "", x_ + 2, y_, 20);
            y_ += 25;
            g.drawString("公会资源: " + cooldown, x_ + 2, y_, 20);
            y_ += 25;
            y_ += 6;
            // A button is only highlighted when focus is in the content, no popup is open and it
            // matches amount.
            drawWideButton(g, x_ + 112, y_, 1, "邀请玩家", !isPaused && amount == 0 && subState == 0);
            y_ += 28;
            drawWideButton(g, x_ + 112, y_, 1, "修改公告", !isPaused && amount == 1 && subState == 0);
            y_ += 28;
            drawWideButton(g, x_ + 112, y_, 1, "升级公会", !isPaused && amount == 2 && subState == 0);
            y_ += 28;
            String title = "退出公会";
            // Role 1 sees disband in place of leave, the same rule as the confirm text in
            // handleInput5.
            if (this.role == 1) {
                title = "解散公会";
            }
            drawWideButton(g, x_ + 112, y_, 1, title, !isPaused && amount == 3 && subState == 0);
            if (subState == 1) {
                x_ = x + 8;
                y_ = y + 102;
                drawPopup(g, x_, y_, 224, 115, 0);
                x_ += 8;
                y_ += 8;
                g.setClip(0, 0, l, m);
                GameUtils.drawTextWithShadow(g, "公会公告:", x_, y_ + textBaseline, 20, 0, 0xFFFFFF, 0);
                y_ += 33;
                g.setColor(0);
                g.fillRect(x_, y_, 224 - 8 * 2, 25);
                String gname = "";
                if (announcement != null) {
                    gname = announcement;
                }
                // The announcement can be up to 30 characters. Only the first 7 plus "..." are
                // shown in the 208-pixel field.
                if (gname.length() > 7) {
                    gname = gname.substring(0, 7);
                    gname += "...";
                }
                if (amountIndex == 0) {
                    // 输入光标闪烁
                    boolean isNotRedundantFrame = ((Input.blinkTick % 10) > 5);
                    if (isNotRedundantFrame) {
                        gname += "|";
                    }
                }
                g.setColor(0xFFFFFF);
                g.drawString(gname, x_ + 2, y_, 20);
                y_ += 33;
                drawButton(g, x_ + 104, y_, 1, "修改", amountIndex == 1);
            }
        } else {
            return;
        }
        paint(g);
    }
    
    /**
     * Asks the server for view 182 of castleIndex. It then resets the details flag, the tab and
     * the focus to 0.
     */
    private static void showViewWindow() {
        GameUtils.debugLog("查看窗口：" + castleIndex);
        ByteBuffer viewRequest = GameScreen.createRequest(182);
        viewRequest.writeByte(castleIndex);
        GameScreen.connection.send();
        GameScreen.startTimer();
        detailsShown = false;
        state = 0;
        subState = 0;
    }
}
