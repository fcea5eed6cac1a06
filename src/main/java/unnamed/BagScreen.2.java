package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

/**
 * Bag/character panel. colorIndex selects the update and render routine. Codes 0–6 are tabs drawn
 * in a shared 240×295 frame that slides in. The other handled codes are full sub-screens. Almost
 * every field is static, so all instances share one set of cursors and counters.
 */
public final class BagScreen {
    GameScreen owner = null;
    public static BagScreen instance = null;
    public static Image[] images = new Image[55];
    public static Widget[] widgets = new Widget[3];
    public static byte colorIndex;
    public static byte state;
    public static byte prevState;
    public static int resultValue;
    public static boolean closed;
    public static byte pendingAction;
    public static byte drawFlag;
    public static byte amount;
    public static byte selectedRow;
    public static boolean dirty;
    public static byte listIndex;
    public static byte listTop;
    public static byte pageIndex;
    public static byte pageCount;
    public static byte optionIndex;
    public static byte optionTop;
    public byte viewMode = 0;
    public static byte detailIndex;
    public static byte detailTop;
    public static byte menuIndex;
    public static byte menuTop;
    public static byte confirmIndex;
    public static byte dialogIndex;
    public static byte rowIndex;
    public static byte columnIndex;
    public static byte scrollRow;
    public static byte itemIndex;
    public static byte itemTop;
    public static byte slotIndex;

    private static void refillItems() {
        // Clears every pending allocation and refills the unspent pool from GameScreen.alarmLeft.
        for (int i = 0; i < itemCounts.length; i++) itemCounts[i] = 0;
        itemCount = GameScreen.alarmLeft;
    }

    private static void clearItems() {
        // Clears every pending allocation and leaves no points to spend.
        for (int i = 0; i < itemCounts.length; i++) itemCounts[i] = 0;
        itemCount = 0;
    }

    public final boolean update() {
        // While dirty is set, nothing is updated and true is returned every frame. render also
        // draws nothing then.
        if (dirty) return dirty;
        if (colorIndex == 11) {
            updateMenu();
            return dirty;
        }
        if (colorIndex == 9) {
            updateItemMenu();
            return dirty;
        }
        if (colorIndex == 8) {
            updateChoice();
            return dirty;
        }
        if (colorIndex == 13) {
            handleReturn();
            return dirty;
        }
        if (colorIndex == 14) {
            handleInput();
            return dirty;
        }
        if (colorIndex == 19) {
            handleItemInput();
            return dirty;
        }
        if (colorIndex == 20) return dirty;
        if (colorIndex == 22) {
            handleInput3();
            return dirty;
        }
        if (colorIndex == 23) {
            updateSelection();
            return dirty;
        }
        if (colorIndex == 24) {
            updateRechargeForm();
            return dirty;
        }
        if (colorIndex == 25) {
            updateMenu2();
            return dirty;
        }
        if (colorIndex == 26) {
            updateCopyMenu();
            return dirty;
        }
        if (colorIndex == 27) {
            updateTaskNpc();
            return dirty;
        }
        if (colorIndex == 28) {
            updateState3();
            return dirty;
        }
        if (colorIndex == 29) {
            updateTrade();
            return dirty;
        }
        if (colorIndex == 30) {
            updateChallenge();
            return dirty;
        }
        if (colorIndex == 31) {
            updateState();
            return dirty;
        }
        if (colorIndex == 32) {
            handleConfirm();
            return dirty;
        }
        if (colorIndex == 33) {
            updateDrill();
            return dirty;
        }
        if (colorIndex == 34) {
            updateEnhance();
            return dirty;
        }
        if (colorIndex == 35) {
            updateRepairState();
            return dirty;
        }
        if (colorIndex == 36) {
            updateInlayState();
            return dirty;
        }
        if (colorIndex == 37) {
            updateMenuState();
            return dirty;
        }
        if (colorIndex == 38) {
            handleInput4();
            return dirty;
        }
        if (colorIndex == 39) {
            updateCounter();
            return dirty;
        }
        if (colorIndex == 40) {
            updateTeamMenu();
            return dirty;
        }
        if (colorIndex == 41) {
            updateWorldMap();
            return dirty;
        }
        if (colorIndex == 42) {
            updateRefine();
            return dirty;
        }
        if (colorIndex == 43) {
            updateDetail();
            return dirty;
        }
        if (colorIndex == 44) {
            handleInput5();
            return dirty;
        }
        if (colorIndex == 45) {
            updateShop();
            return dirty;
        }
        if (colorIndex == 46) {
            updateState2();
            return dirty;
        }
        if (colorIndex == 47) {
            handleChoice();
            return dirty;
        }
        if (colorIndex == 48) {
            updateRepair();
            return dirty;
        }
        if (colorIndex == 49) {
            tickPkIntro();
            return dirty;
        }
        if (colorIndex == 50) {
            tickPkFinish();
            return dirty;
        }
        if (colorIndex == 51) return dirty;
        if (colorIndex == 52) return dirty;
        if (colorIndex == 53) {
            handleInput2();
            return dirty;
        }
        if (colorIndex == 54) {
            updateMenu3();
            return dirty;
        }
        if (colorIndex == 55) {
            updateExchange();
            return dirty;
        }
        if (colorIndex == 56) {
            updateCraft();
            return dirty;
        }
        if (colorIndex == 57) {
            updateMain();
            return dirty;
        }
        // drawFlag drives the slide-in of a tab and counts down once per frame. A start of 30 runs
        // 29…21, and a start of 10 runs 9…0.
        if (drawFlag > 0) {
            drawFlag--;
            // At 20 the value drops straight to 0. Otherwise render would take the right-hand
            // branch with a step of 10 - 20 = -10 for one frame.
            if (drawFlag == 20) drawFlag = 0;
        }
        if (closed) {
            // While closed, the keys switch tabs instead of working inside the current tab.
            if (GameView.isKeyPressed(8)) {
                pendingAction++;
                // Tabs wrap within 0–6, so 6 goes to 0 and 0 goes back to 6.
                if (pendingAction >= 7) pendingAction = 0;
                // 10 makes the next tab slide in from x = 240, and 30 from x = -240.
                drawFlag = 10;
                enterScreen((int) pendingAction);
            } else if (GameView.isKeyPressed(4)) {
                pendingAction--;
                if (pendingAction < 0) pendingAction = 6;
                drawFlag = 30;
                enterScreen((int) pendingAction);
            } else if (GameView.isLeftSoftPressed() || GameView.isKeyPressed(2)) {
                // Clearing closed hands the keys to the current tab's own handler.
                closed = false;
            } else if (GameView.isRightSoftPressed()) {
                refreshScreen();
            }
        } else {
            switch (colorIndex) {
                case 0:
                    handleInput6();
                    break;
                case 1:
                    handleMode();
                    break;
                case 2:
                    handleCursor();
                    break;
                case 3:
                    handleKeys();
                    break;
                case 4:
                    updateTeamMenu2();
                    break;
                case 5:
                    updateTaskMenu();
                    break;
                case 6:
                    updateCastleMenu();
                    break;
            }
        }
        return dirty;
    }

    /**
     * Stat-point screen. itemCounts[0..3] hold points not yet sent for the four stat columns, and
     * itemCount holds the points still free. Substate 2 is the confirm dialog and substate 3 a
     * plain message.
     */
    private void handleInput6() {
        if (state == 0) {
            if (GameView.isKeyPressed(8)) {
                amount++;
                // amount is kept in 0–7, two buttons per stat column.
                if (amount > 7) amount = 7;
            } else if (GameView.isKeyPressed(4)) {
                amount--;
                if (amount < 0) amount = 0;
            } else if (GameView.isKeyPressed(1) || GameView.isRightSoftPressed()) {
                // With nothing allocated, leaving just re-enters the current tab. Otherwise the
                // player is asked to confirm first.
                boolean hasItems = false;
                for (int i = 0; i < itemCounts.length; i++) {
                    if (itemCounts[i] > 0) hasItems = true;
                }
                if (!hasItems) {
                    enterScreen((int) pendingAction);
                } else {
                    setMessage(null, GameConfig2.messages[1]);
                    setSubState(2);
                }
            } else if (GameView.isLeftSoftPressed()) {
                // amount >> 1 is the column, and the low bit picks the button. Even adds a point,
                // odd takes one back. For example, amount 5 means column 2, remove.
                int index = amount >> 1;
                if (((amount & 1) != 0) == false) {
                    if (itemCount > 0) {
                        itemCounts[index]++;
                        itemCount--;
                    }
                    // Spending the last free point opens the confirm prompt at once, but only if
                    // this column holds points.
                    if (itemCount == 0 && itemCounts[index] > 0) {
                        setMessage(null, GameConfig2.messages[1]);
                        setSubState(2);
                    }
                } else if (itemCounts[index] > 0) {
                    // A point can only be taken back from a column that has one, so counts never
                    // go negative.
                    itemCounts[index]--;
                    itemCount++;
                }
            }
        } else if (state == 2) {
            update2();
            // getStep() is non-zero while the dialog is still running, so the substate is kept
            // until it finishes.
            if (getStep() != 0) return;
            if (getSelectedIndex() != -1) {
                if (getSelectedIndex() == 0) {
                    // Request 15 carries the four column counts as shorts, always in order 0 to 3.
                    ByteBuffer packet = GameScreen.createRequest(15);
                    packet.writeShort(itemCounts[0]);
                    packet.writeShort(itemCounts[1]);
                    packet.writeShort(itemCounts[2]);
                    packet.writeShort(itemCounts[3]);
                    GameScreen.connection.send();
                    GameScreen.startTimer();
                } else if (getSelectedIndex() == 1) {
                    // Choosing option 1 discards the allocation and refills the pool, as
                    // refillItems does.
                    for (int i = 0; i < itemCounts.length; i++) itemCounts[i] = 0;
                    itemCount = GameScreen.alarmLeft;
                }
            }
            // Any outcome, including no selection (-1), returns to substate 0.
            setSubState(0);
        } else if (state == 3) {
            update2();
            if (getStep() != 0) return;
            setSubState(0);
        }
    }

    /**
     * Vertical text offset inside a 25-pixel row: half the spare height plus 2, or 2 if the font
     * is taller than the row. A 15-pixel font gives (10 >> 1) + 2 = 7.
     */
    public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
    public static short itemCount;
    /**
     * Indexes 0–3 are read and written here, so the array needs at least four entries.
     */
    public static short[] itemCounts;
    public static int frameCount;
    public static int counter;
    public static int scrollOffset;
    public static String[] itemDescLines;
    public static int animFrame;

    public final void render(Graphics g) {
        if (dirty) return;
        if (colorIndex == 11) {
            drawMenu2(g);
            return;
        }
        if (colorIndex == 9) {
            drawItemMenu(g);
            return;
        }
        if (colorIndex == 8) {
            drawIfIdle(g);
            return;
        }
        if (colorIndex == 13) {
            drawContinuePrompt(g);
            return;
        }
        if (colorIndex == 14) {
            drawItemList(g);
            return;
        }
        if (colorIndex == 19) {
            paintItemList(g);
            return;
        }
        if (colorIndex == 20) return;
        if (colorIndex == 22) {
            paintPanel(g);
            return;
        }
        if (colorIndex == 23) {
            drawBuyList(g);
            return;
        }
        if (colorIndex == 24) {
            drawSellList(g);
            return;
        }
        if (colorIndex == 25) {
            paintMenu2(g);
            return;
        }
        if (colorIndex == 26) {
            drawCopyMenu(g);
            return;
        }
        if (colorIndex == 27) {
            drawOverlay(g);
            return;
        }
        if (colorIndex == 28) {
            paintScene(g);
            return;
        }
        if (colorIndex == 29) {
            drawTradeScreen(g);
            return;
        }
        if (colorIndex == 30) {
            drawScreen(g);
            return;
        }
        if (colorIndex == 31) {
            drawStorage(g);
            return;
        }
        if (colorIndex == 32) {
            paintOverlay2(g);
            return;
        }
        if (colorIndex == 33) {
            paintDrill(g);
            return;
        }
        if (colorIndex == 34) {
            paintEnhance(g);
            return;
        }
        if (colorIndex == 35) {
            paintInlaySelect(g);
            return;
        }
        if (colorIndex == 36) {
            paintInlay(g);
            return;
        }
        if (colorIndex == 37) {
            paintMenu(g);
            return;
        }
        if (colorIndex == 38) {
            drawMenu(g);
            return;
        }
        if (colorIndex == 39) {
            drawSkillList(g);
            return;
        }
        if (colorIndex == 40) {
            drawTeamMenu(g);
            return;
        }
        if (colorIndex == 41) {
            paintWorldMap(g);
            return;
        }
        if (colorIndex == 42) {
            paintRefine(g);
            return;
        }
        if (colorIndex == 43) {
            paintMapSimple(g);
            return;
        }
        if (colorIndex == 44) {
            drawGuildScreen(g);
            return;
        }
        if (colorIndex == 45) {
            paintShop(g);
            return;
        }
        if (colorIndex == 46) {
            paintMySales(g);
            return;
        }
        if (colorIndex == 47) {
            paintOverlay(g);
            return;
        }
        if (colorIndex == 48) {
            paintRepairSelect(g);
            return;
        }
        if (colorIndex == 49) {
            paintPkIntro(g);
            return;
        }
        if (colorIndex == 50) {
            paintPkResult(g);
            return;
        }
        if (colorIndex == 51) return;
        if (colorIndex == 52) {
            paintItemDetail(g);
            return;
        }
        if (colorIndex == 53) {
            paintScreen(g);
            return;
        }
        if (colorIndex == 54) {
            drawCastle(g);
            return;
        }
        if (colorIndex == 55) {
            drawExchange(g);
            return;
        }
        if (colorIndex == 56) {
            drawCraft(g);
            return;
        }
        if (colorIndex == 57) {
            drawPanel(g);
            return;
        }
        // Centres a 240×320 frame. A 320-wide screen gives frameX = 40. The 25-pixel tab bar plus
        // the 295-pixel panel fill the 320 height.
        int frameX = GameConfig.screenWidth - 240 >> 1;
        int frameY = GameConfig.screenHeight - 320 >> 1;
        drawTabBar(g, (GameConfig.screenWidth >> 1) - 104, frameY, 208, 25, closed);
        int targetX = frameX;
        int fromX;
        int approachSpeed;
        // The panel slides in from the side the tab was switched towards.
        if (drawFlag > 20) {
            fromX = -240;
            approachSpeed = 30;
        } else {
            fromX = 240;
            approachSpeed = 10;
        }
        // The step approachSpeed - drawFlag always runs 0 to 10. A start of 30 gives steps 0…9
        // from the left. A start of 10 gives 0…10 from the right. Once drawFlag is 0, the step is
        // 10 and the panel rests at frameX.
        int currentX = GameUtils.easeTowards(fromX, targetX, approachSpeed - drawFlag);
        drawFrame(g, currentX, frameY + 25, 240, 295);
        drawFrame(g, currentX, frameY + 25, 240, 295);
        switch (colorIndex) {
            case 0:
                renderStatus(g, currentX, frameY + 25, 240);
                break;
            case 1:
                drawInfoPanel(g, currentX, frameY + 25, 240);
                break;
            case 2:
                drawEquipment(g, currentX, frameY + 25, 240);
                break;
            case 3:
                drawDetailPanel(g, currentX, frameY + 25, 240, 295);
                break;
            case 4:
                paintTeamPanel(g, currentX, frameY + 25, 240, 295);
                break;
            case 5:
                paintTaskPanel(g, currentX, frameY + 25, 240);
                break;
            case 6:
                drawCastleInfo(g, currentX, frameY + 25, 240, 295);
                break;
        }
        if (closed) {
            int arrowY = frameY - 12;
            // The arrows are only shown while closed, which signals that left and right switch
            // tabs. blinkPhase & 1 shifts them by one pixel to make them pulse.
            GameUtils.drawArrow(g, currentX + 10 + (GameView.blinkPhase & 1), arrowY, 6, 0xFFFFFF, 0x000000);
            GameUtils.drawArrow(g, currentX + 240 - 7 - (GameView.blinkPhase & 1), arrowY, 2, 0xFFFFFF, 0x000000);
        }
    }

    /**
     * Status tab. Each value that a pending allocation in itemCounts would change is drawn with
     * colour 1. The +/- cursor is only shown in substate 0 when the tab is open.
     */
    private void renderStatus(Graphics g, int x, int y, int width) {
        int px = x;
        int py = y + 0;
        px += 35;
        py += 20;
        int petSize = 60;
        drawBorderedRect(g, px, py, petSize, petSize, 1, 0x000000);
        Unit hero = (Unit) SceneManager.playerObject;
        SceneManager.playerObject.animation.setAvatarFilter(hero.portraitData);
        SceneManager.playerObject.animation.drawAnimation(g, 0, px + (petSize >> 1), py + 46, false, false);
        if (GameScreen.selectionIndex > 0) {
            if (GameScreen.images[86] != null) {
                GameScreen.drawClippedImage(g, GameScreen.images[86], px + 2, py + 2, 0, 0, 14, 11);
            } else {
                GameScreen.drawLetters(g, px + 2, py + 2, "VIP");
            }
        }
        GameScreen.drawLetters(g, px + 28, py + petSize - 9, "LV");
        GameScreen.drawNumber(g, px + 28 + 16 + 1, py + petSize - 8, String.valueOf(SceneManager.playerObject.level), 1, 0);
        px += 110;
        py -= 5;
        int maxHp = SceneManager.playerObject.maxHealth;
        GameScreen.drawNumber(g, px + 40, py, SceneManager.playerObject.health + "/" + maxHp, 0, itemCounts[1] > 0 ? 1 : 0);
        GameScreen.drawHealthBar(g, px, py + 8, 80, SceneManager.playerObject.health, maxHp, 0);
        GameScreen.drawLetters(g, px - 25, py + 4, "HP");
        py += 18;
        GameScreen.drawNumber(g, px + 40, py, GameScreen.currentHp + "/" + GameScreen.mapHeight, 0, itemCounts[3] > 0 ? 1 : 0);
        GameScreen.drawHealthBar(g, px, py + 8, 80, GameScreen.currentHp, GameScreen.mapHeight, 1);
        GameScreen.drawLetters(g, px - 25, py + 4, "SP");
        py += 18;
        GameScreen.drawNumber(g, px + 40, py, GameScreen.barFill + "%", 0, 0);
        GameScreen.drawHealthBar(g, px, py + 8, 80, GameScreen.barFill, 100, 2);
        GameScreen.drawLetters(g, px - 25, py + 4, "EXP");
        int statsY = y + 94;
        int statsH = 50;
        int contentW = width - 16;
        int cols = 4;
        int colW = contentW / cols;
        int contentLeft = x + 8;
        drawBorderedRect(g, contentLeft + contentW - 70, statsY - 20, 70, 21, 2, 0xFFFFFF);
        // The clip is widened to the whole screen again, because renderText and other drawing can
        // leave it narrowed.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameScreen.drawClippedImage(g, images[15], contentLeft + contentW - 70 + 5, statsY - 20 + 3, 0, 0, 36, 14);
        GameScreen.drawNumber(g, contentLeft + contentW - 3, statsY - 20 + 7, String.valueOf(itemCount), -1, 0);
        drawBorderedRect(g, contentLeft, statsY, contentW, statsH, 2, 0xFFFFFF);
        statsY += 2;
        int col = 0;
        int cx = contentLeft + colW / 2;
        while (col < cols) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The four stat labels are stacked 14 pixels apart in images[14], one per column.
            GameScreen.drawClippedImage(g, images[14], cx - 12, statsY, 0, col * 14, 25, 14);
            String valText = String.valueOf(GameScreen.strength + itemCounts[0]);
            if (col == 1) valText = String.valueOf(GameScreen.agility + itemCounts[1]);
            else if (col == 2) valText = String.valueOf(GameScreen.intellect + itemCounts[2]);
            else if (col == 3) valText = String.valueOf(GameScreen.spirit + itemCounts[3]);
            GameScreen.drawNumber(g, cx, statsY + 14 + 2, valText, 0, itemCounts[col] > 0 ? 1 : 0);
            // images[35] holds two 20×20 buttons side by side. The left one at source x 0 matches
            // even amount values, which add a point.
            GameScreen.drawClippedImage(g, images[35], cx - 21, statsY + 14 + 2 + 8, 0, 0, 20, 20);
            GameScreen.drawClippedImage(g, images[35], cx - 21 + 20 + 3, statsY + 14 + 2 + 8, 20, 0, 20, 20);
            // Column col has its buttons at amount 2*col and 2*col+1.
            if (state == 0 && !closed) {
                if (col == 0) {
                    if (amount == 0) drawSelectionCursor(g, cx - 21, statsY + 14 + 2 + 8);
                    else if (amount == 1) drawSelectionCursor(g, cx - 21 + 20 + 3, statsY + 14 + 2 + 8);
                } else if (col == 1) {
                    if (amount == 2) drawSelectionCursor(g, cx - 21, statsY + 14 + 2 + 8);
                    else if (amount == 3) drawSelectionCursor(g, cx - 21 + 20 + 3, statsY + 14 + 2 + 8);
                } else if (col == 2) {
                    if (amount == 4) drawSelectionCursor(g, cx - 21, statsY + 14 + 2 + 8);
                    else if (amount == 5) drawSelectionCursor(g, cx - 21 + 20 + 3, statsY + 14 + 2 + 8);
                } else if (col == 3) {
                    if (amount == 6) drawSelectionCursor(g, cx - 21, statsY + 14 + 2 + 8);
                    else if (amount == 7) drawSelectionCursor(g, cx - 21 + 20 + 3, statsY + 14 + 2 + 8);
                }
            }
            col++;
            cx += colW;
        }
        statsY -= 2;
        statsY += statsH;
        statsY += 8;
        int gridX = x + 8;
        drawBorderedRect(g, gridX, statsY, contentW, 58, 0, 0x000000);
        statsY += 3;
        gridX += 2;
        int tabW = 48;
        int tabH = 12;
        int gridCol = 0;
        while (gridCol < 2) {
            for (int row = 0; row < 4; row++) {
                int tx = gridX;
                int ty = statsY + row * (tabH + 1);
                // images[16] holds two 48-pixel-wide label columns of 12-pixel rows. Entry
                // gridCol*4 + row picks the source rectangle.
                GameScreen.drawClippedImage(g, images[16], tx, ty, 0, gridCol * tabW + row * tabH, tabW, tabH);
                String statLine = null;
                int lineColor = 0;
                switch (gridCol * 4 + row) {
                    case 0:
                        statLine = GameScreen.curHpBase + "-" + GameScreen.curMpBase;
                        if (itemCounts[0] > 0 || (GameScreen.attackState == 2 && itemCounts[2] > 0)) lineColor = 1;
                        break;
                    case 1:
                        statLine = GameScreen.attackBase + "-" + GameScreen.defenseBase;
                        if (itemCounts[3] > 0) lineColor = 1;
                        break;
                    case 2:
                        statLine = String.valueOf(GameScreen.defense);
                        if (itemCounts[1] > 0) lineColor = 1;
                        break;
                    case 3:
                        statLine = String.valueOf(GameScreen.bonusDefense);
                        if (itemCounts[3] > 0) lineColor = 1;
                        break;
                    case 4:
                        statLine = String.valueOf(GameScreen.dodgeBase);
                        if (itemCounts[2] > 0) lineColor = 1;
                        break;
                    case 5:
                        statLine = String.valueOf(GameScreen.critBase);
                        // Which pending stat highlights this line depends on
                        // GameScreen.attackState.
                        if (itemCounts[2] > 0 || (GameScreen.attackState == 0 && itemCounts[0] > 0) || (GameScreen.attackState == 1 && itemCounts[3] > 0) || (GameScreen.attackState == 3 && itemCounts[3] > 0)) lineColor = 1;
                        break;
                    case 6:
                        statLine = String.valueOf(GameScreen.critChance);
                        break;
                    case 7:
                        statLine = String.valueOf(GameScreen.bonusB);
                        break;
                }
                GameScreen.drawNumber(g, tx + ((contentW - 10) / 2), ty + 2, statLine, -1, lineColor);
            }
            gridX += (contentW - 4) / 2;
            gridCol++;
        }
        statsY -= 3;
        statsY += 66;
        int iconsLeft = x + 8;
        GameScreen.drawLetters(g, iconsLeft + 3, statsY + 7, "BUFF");
        statsY += 25;
        int iconCount = 10;
        int iconIdx = 0;
        while (iconIdx < iconCount) {
            drawIconFrame(g, iconsLeft + 3, statsY, false);
            iconsLeft += 22;
            iconIdx++;
        }
        int iconX = x + 8;
        // Each set bit among the low 16 bits of buffBits draws the 16-pixel icon at bi*16 in
        // images[43]. The icons are packed left in bit order.
        if ((hero = (Unit) SceneManager.playerObject).buffBits > 0) {
            int bi = 0;
            while (bi < 16) {
                if (((hero.buffBits >> bi) & 1) != 0) {
                    GameScreen.drawClippedImage(g, images[43], iconX + 3 + 2, statsY + 2, bi * 16, 0, 16, 16);
                    iconX += 22;
                }
                bi++;
            }
        }
        // In any substate other than 0 the dialog is painted over the tab.
        if (state != 0) paint(g);
    }

    /**
     * A null text clears the lines. Otherwise the text is wrapped to width - 6, which leaves room
     * for the 3-pixel indent in renderText, and the scroll restarts from the top.
     */
    public static void setMessage(String text, int width) {
        if (text == null) {
            itemDescLines = null;
            return;
        }
        itemDescLines = GameUtils.wrapText(text, null, width - 6);
        counter = 0;
        scrollOffset = 0;
    }

    // Draws the wrapped lines, scrolling them slowly when they are taller than the box.
    public static void renderText(Graphics g, int textX, int textY, int textW, int textH, int color) {
        if (itemDescLines == null) return;
        // The clip is left set to the text box, inset 2 pixels top and bottom. Later drawing must
        // reset it.
        g.setClip(textX, textY + 2, textW, textH - 4);
        g.setColor(color);
        // Each line takes 25 pixels, the same row height that textBaseline assumes.
        int totalH = itemDescLines.length * 25;
        if (totalH > textH) {
            // Overflowing text holds for 20 frames, then scrolls one pixel per frame. After
            // passing the overflow it pauses 20 frames and jumps back to the top. Five lines (125
            // pixels) in a 100-pixel box stop at offset 26.
            if (counter == 0) scrollOffset = 0;
            counter++;
            if (counter > 20) {
                scrollOffset++;
                if (totalH - textH < scrollOffset) counter = -20;
            }
        }
        int idx = 0;
        while (idx < itemDescLines.length) {
            // Anchor 20 is Graphics.TOP | LEFT.
            GameView.drawColoredText(g, itemDescLines[idx], textX + 3, textY + idx * 25 - scrollOffset, 20, true);
            idx++;
        }
    }

    public static Item activeDialog;

    /**
     * With no explicit text, the item's own formatted description is used. A null item or a
     * negative itemId clears the text instead.
     */
    public static void setTarget(Item item, String text) {
        activeDialog = item;
        String effective = text;
        if (effective == null && item != null && item.itemId >= 0) {
            effective = Item.formatItem(item, false);
        }
        // 224 is the 240 panel width less the 16 used as content margin in renderStatus.
        setMessage(effective, 224);
    }

    private static Item getTarget() {
        return activeDialog;
    }

    /**
     * Re-formats the current item and restarts the scroll. Any explicit text given to setTarget is
     * replaced.
     */
    public static void refreshText() {
        Item selected = activeDialog;
        String src = null;
        if (selected != null && selected.itemId >= 0) {
            src = Item.formatItem(selected, false);
        }
        setMessage(src, 224);
    }
}
