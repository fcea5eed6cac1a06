package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialog state lives in static fields shared by every instance. update2 advances it once per frame
 * and paint draws from the same fields, so busy, dialogType and pressedKey must be set together.
 */
public final class BagScreen {

    GameScreen owner = null;

    public static BagScreen instance = null;

    public static Image[] images = new Image[55];
    public static byte state;
    public static byte subState;
    public static byte amount;
    public static int counter;
    public static int frameCount;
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
    public static byte drawFlag;
    public static short maxValue;
    public static byte cursorMode;
    public static int buyCount;
    public static int choice;
    public static byte loginStep;
    public static byte altFlag;

    // === 每帧对话框逻辑 ===
    // busy: 0 关闭, 1 展开动画, 2 等待输入, 3 确认闪烁, 4 收起动画
    public final void update2() {
        // frameCounter counts frames within the current busy phase. Every phase change resets it
        // to 0, and both animations and the confirm blink read it.
        frameCounter++;
        if (busy == 1) {
            // The open animation ends on the third update after the reset, when frameCounter first
            // exceeds 2.
            if (frameCounter > 2) {
                busy = 2;
                frameCounter = 0;
                return;
            }
        } else if (busy == 2) {
            // Types 1 and 2 fall through to the plain yes/no handling at the end. Types 4, 5 and 7
            // share the quantity handling further down.
            if (dialogType != 1 && dialogType != 2) {
                if (dialogType == 0) {
                    // Visible rows are listAreaHeight divided by the row pitch, e.g. 100 / (12 +
                    // 4) = 6. Scrolling is handed to GameScreen only when the list has more items
                    // than that.
                    int visible = listAreaHeight / (GameUtils.fontHeight + GameUtils.lineSpacing);
                    if (items.length > visible) {
                        GameScreen.scrollText();
                    }
                } else if (dialogType == 3) {
                    if (GameView.isKeyPressed(2)) {
                        pressedKey++;
                        // Clamps to the last item. With an empty items array this sets pressedKey
                        // to -1.
                        if (pressedKey >= items.length) {
                            pressedKey = (byte) (items.length - 1);
                        }
                    } else if (GameView.isKeyPressed(1)) {
                        pressedKey--;
                        if (pressedKey < 0) {
                            pressedKey = 0;
                        }
                    }
                } else if (dialogType != 4 && dialogType != 5 && dialogType != 7) {
                    if (dialogType == 9) {
                        // For type 9, flashPhase is a sub-step: 0 means the price is focused, 1
                        // means waiting on the text box, 2 means the confirm button is focused.
                        if (flashPhase == 0) {
                            if (GameView.isKeyPressed(1048576)) {
                                // The text box is pre-filled with the current price.
                                GameScreen.showTextBox("\u8bf7\u8f93\u5165\u5bc4\u5356\u4ef7\u683c", String.valueOf(pressedKey), 9, 2);
                                GameView.clearInput();
                                flashPhase = 1;
                            } else if (GameView.isKeyPressed(2)) {
                                flashPhase = 2;
                            }
                        } else if (flashPhase == 1) {
                            // Phase 1 waits until the text box reports a state above 0 with
                            // non-blank text. Text that fails to parse keeps the old price but
                            // still returns to phase 0.
                            if (GameScreen.getTextBoxState() > 0 && GameScreen.getTextBoxResult() != null
                                    && GameScreen.getTextBoxResult().trim().length() > 0) {
                                String val = GameScreen.getTextBoxResult().trim();
                                try {
                                    pressedKey = Integer.parseInt(val);
                                } catch (Exception e) {
                                }
                                flashPhase = 0;
                            }
                        } else if (flashPhase == 2) {
                            if (GameView.isKeyPressed(1)) {
                                flashPhase = 0;
                            } else if (GameView.isKeyPressed(1048576)) {
                                if (dialogType == 0) {
                                    busy = 4;
                                    frameCounter = 0;
                                } else {
                                    // Confirming from the button commits the typed price as
                                    // menuChoice, the same as the left soft key.
                                    busy = 3;
                                    frameCounter = 0;
                                    menuChoice = pressedKey;
                                }
                            }
                        }
                    } else if (dialogType == 8) {
                        // 两行各 5 个格子，上下键换行，左右键移动
                        if (GameView.isKeyPressed(2)) {
                            // Cells 0-4 form the top row and 5-9 the bottom row. A vertical move
                            // of 5 happens only if it stays on the grid.
                            if (pressedKey < 5) {
                                pressedKey = pressedKey + 5;
                            }
                        } else if (GameView.isKeyPressed(1) && pressedKey >= 5) {
                            pressedKey = pressedKey - 5;
                        }
                        if (GameView.isKeyPressed(4)) {
                            // Horizontal moves run linearly over 0..9, so moving right from 4
                            // lands on 5 at the start of the bottom row.
                            if (pressedKey > 0) {
                                pressedKey = pressedKey - 1;
                            }
                        } else if (GameView.isKeyPressed(8) && pressedKey < 9) {
                            pressedKey = pressedKey + 1;
                        }
                    }
                } else if (GameView.isKeyPressed(2)) {
                    pressedKey--;
                    if (pressedKey < 1) {
                        pressedKey = (byte) maxValue;
                    }
                } else if (GameView.isKeyHeld(2)) {
                    pressedKey--;
                    if (pressedKey < 1) {
                        pressedKey = 1;
                    }
                } else if (GameView.isKeyPressed(1)) {
                    pressedKey++;
                    if (pressedKey > maxValue) {
                        pressedKey = 1;
                    }
                } else if (GameView.isKeyHeld(1)) {
                    pressedKey++;
                    if (pressedKey > maxValue) {
                        pressedKey = (byte) maxValue;
                    }
                }
            } else if (GameView.isKeyPressed(2)) {
                // Yes/no: 0 is the upper "yes" row and 1 the lower "no" row, matching the cursor
                // placement in paint.
                pressedKey = 1;
            } else if (GameView.isKeyPressed(1)) {
                pressedKey = 0;
            }

            // Soft keys are read after navigation, so the committed menuChoice includes this
            // frame's move. Type 0 closes directly, with no confirm blink, and leaves menuChoice
            // unchanged.
            if (GameView.isLeftSoftPressed()) {
                if (dialogType == 0) {
                    busy = 4;
                    frameCounter = 0;
                    return;
                }
                busy = 3;
                frameCounter = 0;
                menuChoice = pressedKey;
                return;
            }
            // Right soft normally cancels with menuChoice -1. When choice is 1 it clears choice
            // and calls enterScreen(8) instead, leaving the dialog in state 2.
            if (GameView.isRightSoftPressed()) {
                if (choice == 1) {
                    choice = 0;
                    enterScreen(8);
                    return;
                }
                busy = 4;
                frameCounter = 0;
                menuChoice = -1;
                return;
            }
        } else if (busy == 3) {
            // The confirm blink runs until frameCounter exceeds 4. paint shows the chosen entry
            // only on odd frames.
            if (frameCounter > 4) {
                busy = 4;
                frameCounter = 0;
                return;
            }
        } else if (busy == 4 && frameCounter > 2) {
            // busy is back at 0 before onDialogClosed runs, so the callback sees the dialog as
            // closed.
            busy = 0;
            frameCounter = 0;
            onDialogClosed();
        }
    }

    // === 渲染对话框 ===
    public final void paint(Graphics g) {
        if (busy == 0) {
            return;
        }

        if (busy == 1 || busy == 4) {
            // 展开/收起动画：宽度随帧变化
            int halfW = columns / 2;
            int dialogY = frameCounter * halfW;
            if (busy == 4) {
                dialogY = (2 - frameCounter) * halfW;
            }
            // ">>" binds looser than "-", so this is (screenWidth - width) / 2, which centres the
            // frame.
            drawFrame(g, GameConfig.screenWidth - dialogY >> 1,
                    GameConfig.screenHeight - 20 >> 1, dialogY, 20, 0);
        } else if (busy == 2 || busy == 3) {
            // dialogW is passed to drawFrame as the frame height. It starts at 10 and grows by one
            // row pitch per line of content.
            int dialogW = 10;
            if (dialogType == 0 || dialogType == 1) {
                if (items != null) {
                    int visibleItems = listAreaHeight / (GameUtils.fontHeight + GameUtils.lineSpacing);
                    // A list's height is capped at the visible row count. For example, 8 items
                    // with 6 visible give 10 + lineSpacing + 6 * (lineSpacing + fontHeight).
                    int rows = items.length > visibleItems ? visibleItems : items.length;
                    dialogW = 10 + (GameUtils.lineSpacing + rows * (GameUtils.lineSpacing + GameUtils.fontHeight));
                }
                if (dialogType == 1) {
                    int helpH = helpTexts != null ? helpTexts.length : 0;
                    // Type 1 adds its help lines plus 2 rows for the yes/no options.
                    dialogW += GameUtils.lineSpacing
                            + (2 + helpH) * (GameUtils.lineSpacing + GameUtils.fontHeight);
                }
                if (items != null && dialogType == 1) {
                    dialogW += GameUtils.lineSpacing;
                }
            } else if (dialogType == 2) {
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += 30 + GameUtils.lineSpacing;
                if (helpTexts != null) {
                    dialogW += GameUtils.lineSpacing
                            + (2 + helpTexts.length) * (GameUtils.lineSpacing + GameUtils.fontHeight);
                }
            } else if (dialogType == 3) {
                if (items != null) {
                    dialogW = 10 + (GameUtils.lineSpacing + items.length * (GameUtils.lineSpacing + GameUtils.fontHeight));
                }
            } else if (dialogType == 4 || dialogType == 5 || dialogType == 7) {
                // Types 4 and 5 take four rows: name, unit price, quantity and total. Type 7 takes
                // only the name and quantity rows.
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                if (dialogType != 7) {
                    dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                }
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                if (dialogType != 7) {
                    dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                }
            } else if (dialogType == 9) {
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += 30;
            } else if (dialogType == 8) {
                dialogW += (GameUtils.lineSpacing + GameUtils.fontHeight) + GameUtils.lineSpacing;
                dialogW += 56;
            }

            int startX = GameConfig.screenWidth - columns >> 1;
            int startY = GameConfig.screenHeight - dialogW >> 1;
            drawFrame(g, startX, startY, columns, dialogW, 0);

            // Loaded once and cached in images[38]. Each corner draw uses a different sub-region
            // of this image.
            if (images[38] == null) {
                images[38] = ResourceLoader.loadImage(new StringBuffer().append("dialogsoftkey").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
            }
            // 左右软键提示图标，位置随按键布局交换
            if (GameView.keysNormal) {
                GameScreen.drawClippedImage(g, images[38], startX - 3, startY + dialogW - 8 + 3, 0, 0, 10,
                        8);
                GameScreen.drawClippedImage(g, images[38], startX + columns - 9 + 3, startY + dialogW - 9 + 3,
                        0, 8, 9, 9);
            } else {
                GameScreen.drawClippedImage(g, images[38], startX - 3, startY + dialogW - 9 + 3, 0, 8, 9,
                        9);
                GameScreen.drawClippedImage(g, images[38], startX + columns - 10 + 3, startY + dialogW - 8 + 3,
                        0, 0, 10, 8);
            }

            // While in state 2 with frameCounter at 0, only the empty frame is drawn. Content
            // appears from the next frame on.
            if (frameCounter > 0 || busy == 3) {
                if (dialogType == 0 || dialogType == 1) {
                    startY += 5 + GameUtils.lineSpacing;
                    if (items != null) {
                        int visibleItems = listAreaHeight / (GameUtils.fontHeight + GameUtils.lineSpacing);
                        if (items.length > visibleItems) {
                            // An overflowing list is drawn through the shared text box, which
                            // update2 scrolls.
                            GameScreen.drawTextBox(g, startX, startY, columns,
                                    dialogW - (5 + GameUtils.lineSpacing));
                        } else if (dialogType == 1) {
                            for (int ci = 0; ci < items.length; ci++) {
                                drawShadowedText(g, items[ci], startX + (columns >> 1), startY, 17, false);
                                startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            }
                        } else if (items.length == 1) {
                            drawShadowedText(g, items[0], startX + (columns >> 1), startY, 17, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                        } else {
                            for (int ci = 0; ci < items.length; ci++) {
                                drawShadowedText(g, items[ci], startX + (GameUtils.cjkCharWidth >> 1), startY, 20, false);
                                startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            }
                        }
                    }
                    if (items != null && dialogType == 1) {
                        drawSeparator(g, startX + 10, startY - 1, columns - 20);
                        startY += GameUtils.lineSpacing;
                    }
                } else if (dialogType != 2) {
                    if (dialogType == 3) {
                        startY += 5 + GameUtils.lineSpacing;
                        if (items != null) {
                            for (int ii = 0; ii < items.length; ii++) {
                                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                // During confirm the selected item blinks and no cursor icon is
                                // drawn.
                                if (busy == 3 && pressedKey == ii) {
                                    if ((frameCounter & 1) == 1) {
                                        drawShadowedText(g, items[ii], startX + (columns >> 1), startY, 17, false);
                                    }
                                } else {
                                    drawShadowedText(g, items[ii], startX + (columns >> 1), startY, 17, false);
                                    if (pressedKey == ii) {
                                        drawIcon(g, startX + 2, startY + 9, true);
                                    }
                                }
                                startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            }
                        }
                    } else if (dialogType != 4 && dialogType != 5 && dialogType != 7) {
                        if (dialogType == 9) {
                            // 寄卖：价格与手续费
                            startY += 5 + GameUtils.lineSpacing;
                            GameScreen.drawSkillIcon(g, startX + 5 + GameUtils.lineSpacing, startY
                                    + (GameUtils.fontHeight - 14 >> 1), drawFlag, 0);
                            drawShadowedText(g, pendingMessage, startX + 5
                                    + GameUtils.lineSpacing + 14 + 2, startY, 20, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            drawSeparator(g, startX + 10, startY - 1, columns - 20);
                            startY += GameUtils.lineSpacing;
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            drawShadowedText(g, "\u4ef7\u683c:", startX + 5 + GameUtils.lineSpacing, startY, 20,
                                    false);
                            GameScreen.drawNumber(g, startX + columns - 10
                                    - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]) - 3, startY + (GameUtils.fontHeight >> 1) - 3,
                                    String.valueOf(pressedKey), -1, 0);
                            drawShadowedText(g, GameConfig2.currencyNames[1], startX
                                    + columns - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]), startY, 20, false);
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            // The cursor position assumes 8 px per price digit. The icon goes 22
                            // px left of that.
                            int cPos = startX + columns - 10 - 8 * String.valueOf(pressedKey).length()
                                    - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]);
                            if (busy != 3) {
                                if (flashPhase == 0) {
                                    drawIcon(g, cPos - 22,
                                            startY + (GameUtils.fontHeight >> 1) - 1, true);
                                }
                            } else if ((frameCounter & 1) == 1) {
                                drawIcon(g, cPos - 22,
                                        startY + (GameUtils.fontHeight >> 1) - 1, false);
                            }
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            drawSeparator(g, startX + 10, startY - 1, columns - 20);
                            startY += GameUtils.lineSpacing;
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            drawShadowedText(g, "\u624b\u7eed\u8d39:", startX + 5 + GameUtils.lineSpacing, startY, 20,
                                    false);
                            // 手续费为价格的 5%
                            GameScreen.drawNumber(g, startX + columns
                                    - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]) - 3, startY + (GameUtils.fontHeight >> 1) - 3,
                                    String.valueOf(pressedKey * 5 / 100), -1, 0);
                            drawShadowedText(g, GameConfig2.currencyNames[1], startX
                                    + columns - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[1]), startY, 20, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            if (busy != 3) {
                                // The button is hidden during confirm and highlighted only in
                                // flashPhase 2.
                                drawWideButton(g, startX + (columns >> 1), startY, 1, "\u786e\u8ba4\u5bc4\u5356", flashPhase == 2);
                            }
                        } else if (dialogType == 8) {
                            startY += 5 + GameUtils.lineSpacing;
                            if (items != null) {
                                for (int ii = 0; ii < items.length; ii++) {
                                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                                    drawShadowedText(g, items[ii], startX + (columns >> 1), startY, 17, false);
                                    startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                                }
                                drawSeparator(g, startX + 10, startY - 1, columns - 20);
                                startY += GameUtils.lineSpacing;
                            }
                            startY += 5;
                            // 5 个 22 像素宽的格子，间距均分
                            int gap = (columns - 110) / 6;
                            for (int ci = 0; ci < 5; ci++) {
                                int iconX = startX + gap + (22 + gap) * ci;
                                if (busy != 3) {
                                    // During confirm only the selected cell's frame is drawn,
                                    // blinking on odd frames.
                                    drawIconFrame(g, iconX, startY, pressedKey == ci);
                                } else if (pressedKey == ci) {
                                    drawIconFrame(g, iconX, startY,
                                            (frameCounter & 1) == 1);
                                }
                                GameScreen.drawCell(g, iconX + 2, startY + 2, ci);
                            }
                            // The row pitch is the 22-px cell plus 6 px.
                            startY += 28;
                            for (int ci = 0; ci < 5; ci++) {
                                int iconX = startX + gap + (22 + gap) * ci;
                                if (busy != 3) {
                                    drawIconFrame(g, iconX, startY, pressedKey == 5 + ci);
                                } else if (pressedKey == 5 + ci) {
                                    drawIconFrame(g, iconX, startY,
                                            (frameCounter & 1) == 1);
                                }
                                GameScreen.drawCell(g, iconX + 2, startY + 2, 5 + ci);
                            }
                        }
                    } else {
                        // 数量选择：单价、数量、总价（类型 7 无价格行）
                        startY += 5 + GameUtils.lineSpacing;
                        GameScreen.drawSkillIcon(g, startX + 5 + GameUtils.lineSpacing, startY
                                + (GameUtils.fontHeight - 16 >> 1), drawFlag, 0);
                        drawShadowedText(g, pendingMessage, startX + 5
                                + GameUtils.lineSpacing + 14 + 2, startY, 20, false);
                        startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                        drawSeparator(g, startX + 10, startY - 1, columns - 20);
                        startY += GameUtils.lineSpacing;
                        if (dialogType != 7) {
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            drawShadowedText(g, GameConfig2.priceLabels[2], startX + 5 + GameUtils.lineSpacing, startY, 20,
                                    false);
                            GameScreen.drawNumber(g, startX + columns
                                    - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[cursorMode]) - 3, startY + (GameUtils.fontHeight >> 1) - 3,
                                    String.valueOf(buyCount), -1, 0);
                            drawShadowedText(g, GameConfig2.currencyNames[cursorMode], startX
                                    + columns - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[cursorMode]), startY, 20, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                            drawSeparator(g, startX + 10, startY - 1, columns - 20);
                            startY += GameUtils.lineSpacing;
                        }
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // Types 4, 5 and 7 require items to hold at least one entry. items[0]
                        // labels the quantity row.
                        drawShadowedText(g, items[0], startX + 5 + GameUtils.lineSpacing, startY, 20,
                                false);
                        GameScreen.drawNumber(g, startX + columns
                                - 10, startY + (GameUtils.fontHeight >> 1) - 3,
                                new StringBuffer().append(pressedKey).append("/").append(maxValue).toString(), -1, 0);
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        // Arrows and cursor are placed from the digit count of maxValue at 7 px
                        // per digit, so they do not shift as the quantity changes.
                        int cPos = startX + columns - 10
                                - 7 * String.valueOf(maxValue).length() - 21;
                        if (busy != 3) {
                            // The upper arrow shows only below maxValue and the lower one only
                            // above 1, matching the limits of a held key.
                            if (pressedKey < maxValue) {
                                GameUtils.drawArrow(g, cPos + 4, startY + (GameUtils.fontHeight >> 1) - 3 - 7,
                                        0, 16777215, 0);
                            }
                            if (pressedKey > 1) {
                                GameUtils.drawArrow(g, cPos + 4, startY + (GameUtils.fontHeight >> 1) - 3 + 14,
                                        4, 16777215, 0);
                            }
                        }
                        if (busy != 3) {
                            drawIcon(g, cPos - 22,
                                    startY + (GameUtils.fontHeight >> 1) - 1, true);
                        } else if ((frameCounter & 1) == 1) {
                            drawIcon(g, cPos - 22,
                                    startY + (GameUtils.fontHeight >> 1) - 1, false);
                        }
                        startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                        drawSeparator(g, startX + 10, startY - 1, columns - 20);
                        startY += GameUtils.lineSpacing;
                        if (dialogType != 7) {
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            drawShadowedText(g, GameConfig2.priceLabels[3], startX + 5 + GameUtils.lineSpacing, startY, 20,
                                    false);
                            GameScreen.drawNumber(g, startX + columns
                                    - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[cursorMode]) - 3, startY + (GameUtils.fontHeight >> 1) - 3,
                                    String.valueOf(pressedKey * buyCount), -1, 0);
                            drawShadowedText(g, GameConfig2.currencyNames[cursorMode], startX
                                    + columns - 10 - GameUtils.font.stringWidth(GameConfig2.currencyNames[cursorMode]), startY, 20, false);
                        }
                    }
                }

                // 是/否 选项
                if (helpTexts != null || dialogType == 1) {
                    if (helpTexts != null) {
                        for (int hi = 0; hi < helpTexts.length; hi++) {
                            drawShadowedText(g, helpTexts[hi], startX + (columns >> 1), startY, 17, false);
                            startY += GameUtils.lineSpacing + GameUtils.fontHeight;
                        }
                    }
                    // During confirm the chosen option blinks on odd frames while the other stays
                    // steady.
                    if (busy != 3 || pressedKey != 0 || (frameCounter & 1) == 1) {
                        drawShadowedText(g, "\u662f", startX + (columns >> 1), startY, 17,
                                false);
                    }
                    int noY = startY + (GameUtils.lineSpacing + GameUtils.fontHeight);
                    if (busy != 3 || pressedKey != 1 || (frameCounter & 1) == 1) {
                        drawShadowedText(g, "\u5426", startX + (columns >> 1), noY, 17,
                                false);
                    }
                    int cursorY = noY + (GameUtils.fontHeight >> 1);
                    // The cursor sits half a font height into the chosen row: the "no" row unless
                    // pressedKey is 0.
                    if (pressedKey == 0) {
                        cursorY -= GameUtils.lineSpacing + GameUtils.fontHeight;
                    }
                    if (busy != 3) {
                        drawIcon(g, startX + (columns >> 1) - GameUtils.cjkCharWidth - 16, cursorY,
                                true);
                    }
                }
            }
        }
    }

    // === 绘图辅助方法 ===

    public static void drawFrame(Graphics g, int x, int y, int w, int h, int flag) {
        int c1 = 788781;
        int c2 = 2720193;
        int c3 = 4545905;

        drawTiledImage(g, x, y, w, h, flag);
        // The clip goes back to the full screen after each image draw, so the lines and the next
        // corner are not cut off.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        g.setColor(c1);
        g.drawLine(x, y - 3, x + w - 2, y - 3);
        g.drawLine(x, y + h + 2, x + w - 2, y + h + 2);
        g.drawLine(x - 3, y, x - 3, y + h - 2);
        g.drawLine(x + w + 2, y, x + w + 2, y + h - 2);

        g.setColor(c2);
        g.drawLine(x - 1, y - 2, x + w, y - 2);
        g.drawLine(x - 1, y + h + 1, x + w, y + h + 1);
        g.drawLine(x - 2, y - 1, x - 2, y + h);
        g.drawLine(x + w + 1, y - 1, x + w + 1, y + h);

        g.setColor(c3);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);

        // The corner image is loaded once into images[2]. All four corners reuse its 6x6 region
        // with different transforms.
        if (images[2] == null) {
            images[2] = ResourceLoader.loadImage(new StringBuffer().append("dialog_0").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        }

        // 四个角：同一角图按不同变换绘制
        GameScreen.drawClippedImage(g, images[2], x - 3, y - 3, 0, 0, 6, 6);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GameView.drawRotatedRegion(g, images[2], 0, 0, 6, 6, 2, x - 3 + w, y - 3, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GameView.drawRotatedRegion(g, images[2], 0, 0, 6, 6, 7, x - 3 + w, y - 3 + h, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GameView.drawRotatedRegion(g, images[2], 0, 0, 6, 6, 1, x - 3, y - 3 + h, 20);
    }

}
