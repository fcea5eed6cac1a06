package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

public final class BagScreen {

    Game2 owner = null;

    /** 单例实例 */
    public static BagScreen instance = null;

    /** 文字在25像素高的行内的纵向偏移 */
    public static final int textBaseline = 25 - Logger.fontHeight < 0 ? 2 : (25 - Logger.fontHeight >> 1) + 2;

    public static EquipSlot[] panels = new EquipSlot[3];

    /** 当前状态 */
    public static byte state;
    /** 子状态 */
    public static byte subState;
    /** 延迟计时 */
    public static int cooldown;
    /** 菜单选中索引 */
    public static byte selectedIndex;
    public static byte amount;
    public static byte dirty2;

    // ========== 文本数据 ==========
    public static String errorText;

    // ========== 图像/背景 ==========
    public static Image backgroundImage;
    public static byte confirmState;

    // ========== 列表数据 ==========
    public static short[] mapIds;
    public static short[] mapCursorXs;
    public static short[] mapCursorYs;
    public static byte[] mapData;
    public static String[] mapNames;
    public static short[] equipLevels;
    public static short[] mapExtraB;
    public static short[] mapExtraC;
    public static short[] mapExtraD;

    // ========== 地图数据 ==========
    public static short currentMapId;
    public static short cursorX;
    public static short cursorY;
    public static String currentMapName;
    public static short mapWidth;
    public static short mapHeight;

    // ========== 状态 ==========
    public static byte buyFlag;

    /**
     * 处理菜单输入
     */
    private void handleInput4() {
        int itemCount;
        if (state == 0) {
            // cooldown counts down once per frame while the menu is shown. drawMenu feeds 10 -
            // cooldown to slideX, so the slide is done when cooldown reaches 0.
            if (cooldown > 0) {
                --cooldown;
            }
            itemCount = Resources.menuNames.length;
            // A return-town entry is appended after the named entries when returnTownIndex is
            // non-negative. drawMenu counts rows the same way.
            if (Game2.returnTownIndex >= 0) {
                ++itemCount;
            }
            if (Input.isKeyPressed(2)) {
                if (selectedIndex < itemCount - 1) {
                    ++selectedIndex;
                }
            } else if (Input.isKeyPressed(1)) {
                if (selectedIndex > 0) {
                    --selectedIndex;
                }
            } else {
                if (Input.isBackPressed()) {
                    enterScreen(14);
                    return;
                }
                if (Input.isConfirmPressed()) {
                    itemCount = 0;
                    // selectedIndex is mapped to the code handed to setSubState: 0→5, 1→8, 2→2,
                    // 4→1, 5→3. Index 3 sets state 4 directly. Any index above 5 returns without
                    // changing anything.
                    if (selectedIndex == 1) {
                        setMessage((String) null, Resources.menuTextIds[3]);
                        itemCount = 8;
                    } else {
                        if (selectedIndex == 3) {
                            state = 4;
                            setText("对不起，暂未开放");
                            return;
                        }
                        if (selectedIndex == 0) {
                            itemCount = 5;
                        } else if (selectedIndex == 2) {
                            Game2.setTextBoxText("[C:00AEEF]移动&攻击[/C]:|【数字键】2、4、6、8或方向键控制角色移动，连续按2次同一方向按键，可向该方向冲刺一段距离。|【5键】或【确认】进行攻击或和NPC进行对话。|[C:00AEEF]快捷键[/C]:|在技能界面选择需要设置的技能，按【左软键】或【确认】或【5键】打开菜单，选择【快捷键】，将该技能设置到【快捷键】1、3、7、9、*、#，即可。|在物品栏选择需要设置的恢复道具，按【左软键】或【确认】或【5键】打开菜单，选择【快捷键】，将该物品设置到【快捷键】1、3、7、9、*、#，即可。|[C:00AEEF]快捷0键[/C]:|大地图下，按【0键】，可对当前地图下的玩家进行选择，选定玩家后，按【确认】或【5键】可对该玩家进行查看，聊天，交易，加好友和组队等快捷操作。按【右软键】取消并返回。|[C:00AEEF]任务[/C]:|和头上有黄色感叹号的人物对话，可以领取任务，完成任务将可以获得丰厚的奖励。|[C:00AEEF]属性[/C]:|角色每升1级将获得3点属性点，分别可以加到力量、敏捷、智慧、体质4个属性上。|力量影响物理攻击；|敏捷影响命中和回避；|智慧影响魔法伤害，魔法防御及MP上限；|体质影响角色HP上限及物理防御。|暴击率与伤害可以通过装备提升。|[C:00AEEF]锻造&修理[/C]:|在各个城镇的武器商人处可以对武器进行强化，修理。|[C:00AEEF]龙之塔挑战[/C]:|【左软键】进入龙之挑战选择梦境之塔。|", 219);
                            itemCount = 2;
                        } else if (selectedIndex == 4) {
                            setMessage((String) null, Resources.menuTextIds[0]);
                            itemCount = 1;
                        } else {
                            if (selectedIndex != 5) {
                                return;
                            }
                            setMessage((String) null, Resources.menuTextIds[2]);
                            itemCount = 3;
                        }
                    }
                    setSubState(itemCount);
                    return;
                }
            }
        } else {
            int socialMapResult;
            if (state == 1) {
                update2();
                socialMapResult = getStep();
                if (socialMapResult == 0) {
                    // A result of -1 means the dialog closed with no choice. Every outcome returns
                    // to the main menu code 0.
                    if (getSelectedIndex() != -1) {
                        if (getSelectedIndex() == 0) {
                            Logger.log("yes");
                            Game2.createPacket(8);
                            Game2.connection.send();
                            Game2.waitForResponse();
                            // refreshScreen runs after the reply to packet 8 and packet 117, but
                            // not after packet 154.
                            refreshScreen();
                        } else if (getSelectedIndex() == 1) {
                            Logger.log("no");
                        }
                    }

                    itemCount = 0;
                    setSubState(itemCount);
                    return;
                }
            }
            else if (state == 2) {
                Game2.updateTextBox();
                if (Input.isBackPressed() || Input.isConfirmPressed()) {
                    itemCount = 0;
                    setSubState(itemCount);
                }
                return;
            }
            else if (state == 3) {
                update2();
                socialMapResult = getStep();
                if (socialMapResult == 0) {
                    if (getSelectedIndex() != -1) {
                        if (getSelectedIndex() == 0) {
                            Logger.log("yes");
                            ByteBuffer buffer = Game2.createPacket(154);
                            buffer.writeByte(0);
                            Game2.connection.send();
                            Game2.waitForResponse();
                        } else if (getSelectedIndex() == 1) {
                            Logger.log("no");
                        }
                    }

                    itemCount = 0;
                    setSubState(itemCount);
                    return;
                }
            }
            else if (state == 4) {
                update2();
                socialMapResult = getStep();
                if (socialMapResult == 0) {
                    itemCount = 0;
                    setSubState(itemCount);
                    return;
                }
            }
            else if (state == 5) {
                if (subState == 0) {
                    if (selectedIndex == 0) {
                        Game2.adjustVolume();
                    } else if (selectedIndex == 1) {
                        // Key 4 lowers and key 8 raises the value. The count is clamped to the
                        // range 1..30.
                        if (Input.isKeyPressed(4)) {
                            Resources.maxShownPlayers -= 1;
                            if (Resources.maxShownPlayers < 1) {
                                Resources.maxShownPlayers = 1;
                            }
                        } else if (Input.isKeyPressed(8)) {
                            Resources.maxShownPlayers += 1;
                            if (Resources.maxShownPlayers > 30) {
                                Resources.maxShownPlayers = 30;
                            }
                        }
                    } else if (selectedIndex == 2) {
                        if (Input.isKeyPressed(4) || Input.isKeyPressed(8)) {
                            Resources.showPlayerNames = !Resources.showPlayerNames;
                        }
                    } else if (selectedIndex == 3) {
                        if (Input.isKeyPressed(8)) {
                            // amount picks one of the 8 emote tiles drawn in drawMenu, so it stays
                            // in 0..7.
                            if (amount < 8 - 1) {
                                amount = (byte)(amount + 1);
                            }
                        } else if (Input.isKeyPressed(4)) {
                            if (amount > 0) {
                                amount = (byte)(amount - 1);
                            }
                        }
                    } else if (selectedIndex == 4) {
                        if (Input.isKeyPressed(4) || Input.isKeyPressed(8)) {
                            Resources.dayNightEnabled = !Resources.dayNightEnabled;
                        }
                    }

                    if (Input.isKeyPressed(1)) {
                        if (selectedIndex > 0) {
                            selectedIndex = (byte)(selectedIndex - 1);
                            return;
                        }
                    } else if (Input.isKeyPressed(2)) {
                        if (selectedIndex < 4) {
                            selectedIndex = (byte)(selectedIndex + 1);
                            return;
                        }
                    } else if (Input.isBackPressed() || Input.isConfirmPressed()) {
                        // Only confirm on the emote row opens the placement picker. Back on that
                        // row saves and leaves like the other rows.
                        if (selectedIndex == 3 && Input.isConfirmPressed()) {
                            setHint("选择表情放置位置");
                            subState = 1;
                            return;
                        }

                        // Leaving the settings page resets selectedIndex to 0, so the main menu
                        // reopens on its first entry. The maxShownPlayers packet is sent without
                        // waiting for a response.
                        Game2.saveSettings();
                        itemCount = 0;
                        setSubState(itemCount);
                        selectedIndex = 0;
                        ByteBuffer buffer = Game2.createPacket(82);
                        buffer.writeByte(0);
                        buffer.writeShort(Resources.maxShownPlayers);
                        Game2.connection.send();
                        return;
                    }
                } else if (subState == 1) {
                    update2();
                    socialMapResult = getStep();
                    if (socialMapResult == 0) {
                        if (getSelectedIndex() != -1) {
                            // Places the emote index held in amount into the slot the picker
                            // returned. A result of -1 means nothing was picked, and no slot
                            // changes.
                            Game2.setHandyTool(getSelectedIndex(), 2, amount, true);
                        }

                        subState = 0;
                        return;
                    }
                }
            }
            else if (state == 6 || state == 7) {
                if (subState == 0) {
                    boolean socialResult = Game2.updateTextBox();
                    // Focus moves down to the button only when updateTextBox returned false. When
                    // it returns true, the same key press is left to the text box.
                    if (Input.isKeyPressed(2) && !socialResult) {
                        // In states 6 and 7, amount is the focus: 0 is the text area and 1 is the
                        // send button.
                        if (amount < 1) {
                            amount = (byte)(amount + 1);
                            return;
                        }
                    } else if (Input.isKeyPressed(1)) {
                        if (amount > 0) {
                            amount = (byte)(amount - 1);
                            return;
                        }
                    } else if (Input.isConfirmPressed()) {
                        if (amount == 0) {
                            Game2.showTextBox("请输入内容", errorText, 140, 0);
                            subState = 1;
                            return;
                        }

                        if (amount == 1) {
                            // The accepted length is 5 to 140 characters inclusive. A null text
                            // counts as too short. A length in range leaves subState at 0 and does
                            // nothing further here.
                            if (errorText == null || errorText.length() < 5 || errorText.length() > 140) {
                                setText("输入内容必须大于5个字,小于140个字");
                                subState = 2;
                            }
                        }
                    } else if (Input.isBackPressed()) {
                        setSubState(0);
                    }
                } else if (subState == 1) {
                    socialMapResult = Game2.getInputState();
                    if (socialMapResult > 0) {
                        // Null or all-blank input keeps the previous errorText. The input prompt
                        // still closes. Only real text moves focus to the button, via amount = 1.
                        if (Game2.getInputText() != null && Game2.getInputText().trim().length() > 0) {
                            errorText = Game2.getInputText();
                            // Width 224 matches boxWidth in drawMenu, so the wrapped text fits the
                            // input area drawn there.
                            Game2.setTextBoxText(errorText, 224);
                            amount = 1;
                        }

                        subState = 0;
                        return;
                    }
                } else if (subState == 2) {
                    update2();
                    socialMapResult = getStep();
                    if (socialMapResult == 0) {
                        subState = 0;
                        return;
                    }
                }
            }
            else if (state == 8) {
                update2();
                socialMapResult = getStep();
                if (socialMapResult == 0) {
                    if (getSelectedIndex() != -1) {
                        if (getSelectedIndex() == 0) {
                            Logger.log("yes");
                            ByteBuffer buffer = Game2.createPacket(117);
                            buffer.writeByte(0);
                            Game2.connection.send();
                            Game2.waitForResponse();
                            refreshScreen();
                        } else if (getSelectedIndex() == 1) {
                            Logger.log("no");
                        }
                    }

                    itemCount = 0;
                    setSubState(itemCount);
                    return;
                }
            }
        }
    }

    /**
     * 绘制菜单
     * @param graphics 图形
     */
    private void drawMenu(Graphics graphics) {
        // 居中偏移
        int baseX = Screen.width - 240 >> 1;
        // `-` binds tighter than `>>`, so this is (height - 320) / 2. It centres a 240x320 layout.
        // For example, a 360x640 screen gives baseX 60 and baseY 160.
        int baseY = Screen.height - 320 >> 1;

        // 设置裁剪区域为全屏
        graphics.setClip(0, 0, Screen.width, Screen.height);

        if (state == 0 || state == 1 || state == 3 || state == 4 || state == 8) {
            // 菜单列表
            int itemCount = Resources.menuNames.length;
            if (Game2.returnTownIndex >= 0) {
                ++itemCount;
            }

            int menuWidth = 200;
            // Each row is 25 px high with a 10 px gap, plus 10 px of padding. Six rows give
            // 35*6+10 = 220.
            int menuHeight = 35 * itemCount + 10;
            // 菜单垂直居中
            baseY += 320 - menuHeight >> 1;
            baseX += 10;

            int animX = Logger.slideX(Screen.width, baseX, 10 - cooldown);
            renderText(graphics, animX, baseY, menuWidth + 20, menuHeight, 1, 0);

            // 绘制选项
            baseY += 10;
            animX += 10;

            for (int i = 0; i < itemCount; ++i) {
                renderText(graphics, animX, baseY, menuWidth, 25, 2, 0);
                if (selectedIndex == i) {
                    renderText(graphics, animX, baseY, menuWidth, 25, 3, 0);
                }

                graphics.setColor(15852240);
                // The appended last row is labelled as the return-town entry instead of using
                // menuNames.
                String itemName = (i == itemCount - 1 && Game2.returnTownIndex >= 0) ? "回到城镇" : Resources.menuNames[i];
                // Anchor 17 is TOP|HCENTER, so +100 centres the label in the 200 px row.
                graphics.drawString(itemName, animX + 100, baseY + textBaseline, 17);
                baseY += 35;
            }

        } else if (state == 6 || state == 7) {
            drawFrame(graphics, baseX, baseY, 240, 320);

            // 文本框位置
            int boxWidth = 224;
            int boxHeight = 150;
            // For an even screen width this equals baseX + 8, keeping the box 8 px inside the
            // frame.
            int boxX = (Screen.width >> 1) - 120 + 8;
            int boxY = (Screen.height >> 1) - 160 + 8;

            // 标题文字
            int titleHeight = 25;
            renderText(graphics, boxX, boxY, boxWidth, titleHeight, 1, 0);
            graphics.setColor(16777215);
            String title = state == 6 ? Resources.menuNames[0] : Resources.menuNames[1];
            graphics.drawString(title, boxX + (boxWidth >> 1), boxY + textBaseline, 17);

            // 文本输入区
            int textY = boxY + 33;
            boolean isSelected = amount == 0;
            renderText(graphics, boxX, textY, boxWidth, boxHeight, isSelected ? 2 : 1, 0);

            if (errorText == null) {
                graphics.setColor(16777215);
                graphics.setClip(0, 0, Screen.width, Screen.height);
                // 光标闪烁
                if (isSelected && Input.frameCounter % 10 > 5) {
                    graphics.drawString("|", 3 + boxX, textY, 20);
                }
            } else {
                Game2.drawTextBox(graphics, boxX, textY, boxWidth, boxHeight);
            }

            // 发送/上报按钮
            int buttonY = textY + boxHeight + 8;
            boolean isButtonSelected = amount == 1;
            drawButton(graphics, boxX + boxWidth, buttonY, 2, state == 6 ? "发送" : "上报", isButtonSelected);

            // 底部边框
            int hintY = buttonY + titleHeight + 8;
            int hintX = baseX + 8;
            int hintHeight = 50;
            renderText(graphics, hintX, hintY, boxWidth, hintHeight, 0, 0);
            drawBorder(graphics, hintX, hintY, boxWidth, hintHeight, 0xFFFFFF);

        } else if (state == 2) {
            // 菜单帮助
            int frameWidth = 240 - 6;
            int frameHeight = 320 - 6;
            int frameX = baseX + 8 - 5;
            baseY += 8 - 5;
            drawFrame(graphics, frameX, baseY, frameWidth, frameHeight);

            frameX += 7;
            baseY += 7;
            frameWidth -= 14;
            frameHeight -= 14;

            Game2.drawTextBox(graphics, frameX, baseY, frameWidth, frameHeight);

        } else if (state == 5) {
            // 游戏设置菜单
            baseX += 8;
            baseY += 8;
            int frameWidth = 240 - 16;
            int frameHeight = 320 - 16;
            drawFrame(graphics, baseX, baseY, frameWidth, frameHeight);

            baseY += 80;
            // 音量
            graphics.setColor(16777215);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Logger.drawText(graphics, "音量:", baseX + 10, baseY, 20, 0, 16777215, 0);
            Game2.drawVolumeBar(graphics, (frameWidth - 80) + baseX, baseY + 15, selectedIndex == 0);

            // 最多显示
            baseY += 30;

            graphics.setColor(16777215);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Logger.drawText(graphics, "最多显示:", baseX + 10, baseY, 20, 0, 16777215, 0);
            Logger.drawText(graphics, Resources.maxShownPlayers + "人", (frameWidth - 60) + baseX, baseY, 17, 0, 16777215, 0);
            if (selectedIndex == 1) {
                // The arrows sit 40 px either side of the value centre. frameCounter % 3 makes
                // them jitter outward by 0 to 2 px.
                Game2.drawArrow(graphics, ((frameWidth - 60) + baseX) - 40 - Input.frameCounter % 3, baseY + 13, 6, 0, 16777215);
                Game2.drawArrow(graphics, (frameWidth - 60) + baseX + 40 + Input.frameCounter % 3, baseY + 13, 2, 0, 16777215);
            }

            // 玩家名字
            baseY += 30;

            graphics.setColor(16777215);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Logger.drawText(graphics, "玩家名字:", baseX + 10, baseY, 20, 0, 16777215, 0);
            Logger.drawText(graphics, Resources.showPlayerNames ? "显示" : "不显示", (frameWidth - 60) + baseX, baseY, 17, 0, 16777215, 0);
            if (selectedIndex == 2) {
                Game2.drawArrow(graphics, ((frameWidth - 60) + baseX) - 40 - Input.frameCounter % 3, baseY + 13, 6, 0, 16777215);
                Game2.drawArrow(graphics, (frameWidth - 60) + baseX + 40 + Input.frameCounter % 3, baseY + 13, 2, 0, 16777215);
            }

            // 表情
            baseY += 30;

            graphics.setColor(16777215);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Logger.drawText(graphics, "表情:", baseX + 10, baseY, 20, 0, 16777215, 0);
            int offsetX = 0;
            // 8 tiles at 16 px take 128 px. This offset ends the strip 5 px inside the frame's
            // right edge.
            offsetX = ((frameWidth - 128) + baseX) - 5;

            for (int i = 0; i < 8; ++i) {
                Game2.drawStackedTile(graphics, offsetX + i * 16, 5 + baseY, i);
                if (selectedIndex == 3 && amount == i) {
                    Game2.drawHand(graphics, offsetX + i * 16 - 12, 5 + baseY + 8, true);
                }
            }

            // 白天黑夜
            baseY += 30;
            int fullWidth = 240 - 16;
            // leftX equals baseX and fullWidth equals frameWidth, so this row lines up with the
            // rows above.
            int leftX = baseX - 8 + 8;
            graphics.setColor(16777215);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Logger.drawText(graphics, "白天黑夜:", leftX + 10, baseY, 20, 0, 16777215, 0);
            Logger.drawText(graphics, Resources.dayNightEnabled ? "开" : "关", (fullWidth - 60) + leftX, baseY, 17, 0, 16777215, 0);
            if (selectedIndex == 4) {
                Game2.drawArrow(graphics, ((fullWidth - 60) + leftX) - 40 - Input.frameCounter % 3, baseY + 13, 6, 0, 16777215);
                Game2.drawArrow(graphics, (fullWidth - 60) + leftX + 40 + Input.frameCounter % 3, baseY + 13, 2, 0, 16777215);
            }
        }

        // Drawn after the screen content so that whatever paint draws appears on top.
        paint(graphics);
    }

    /**
     * 发送请求并回到主菜单状态
     */
    private static void closeMenu() {
        // Sends packet 85 with -1 and blocks until the reply arrives before going back to the main
        // menu.
        ByteBuffer buffer = Game2.createPacket(85);
        buffer.writeShort(-1);
        Game2.connection.send();
        Game2.waitForResponse();
        state = 0;
    }

    public static void loadAreaMap() {
        // The old image is dropped before the new one loads, so both are never held at once.
        backgroundImage = null;
        // The file name is "areamap_" followed by confirmState and the screen's image suffix.
        backgroundImage = ImageLoader.loadImage(new StringBuffer().append("areamap_").append(confirmState).append(Screen.imageSuffix).toString(), Screen.imageSource, 0, 0);

        mapWidth = (short)backgroundImage.getWidth();
        mapHeight = (short)backgroundImage.getHeight();
        currentMapId = -1;

        // mapCursorXs, mapCursorYs and mapNames must be at least as long as mapIds. The loop does
        // not break, so with duplicate ids the last match wins.
        for (int i = 0; i < mapIds.length; ++i) {
            if (Game.mapId == mapIds[i]) {
                cursorX = mapCursorXs[i];
                cursorY = mapCursorYs[i];
                currentMapName = mapNames[i];
                currentMapId = mapIds[i];
            }
        }

        // 未找到当前地图时使用第一项
        if (currentMapId == -1 && mapIds.length > 0) {
            cursorX = mapCursorXs[0];
            cursorY = mapCursorYs[0];
            currentMapName = mapNames[0];
            currentMapId = mapIds[0];
        }

        // State 9 waits for this load and then moves on to state 8.
        if (state == 9) {
            state = 8;
        }

    }

    private static void releaseMapData() {
        backgroundImage = null;
        confirmState = 0;
        mapIds = null;
        mapCursorXs = null;
        mapCursorYs = null;
        mapData = null;
        mapNames = null;
        equipLevels = null;
        mapExtraB = null;
        mapExtraC = null;
        mapExtraD = null;
        // This resets to 0, not the -1 that loadAreaMap uses for "not found".
        currentMapId = 0;
        // System.gc() is only a request to the VM. It does not guarantee the released arrays are
        // collected at once.
        System.gc();
    }

}
