/*
 * Runs two modal screens, a player-to-player trade and a menu of actions on a targeted player that
 * can lead to a duel challenge. updateTrade and updateChallenge are called once per frame. Each
 * reads Input and moves focus through frameIndex while tradeState selects between plain navigation
 * (0) and a modal step. drawTradeScreen renders the trade layout from the same fields and paints
 * the active modal on top when tradeState is nonzero. Each network action calls
 * GameScreen.createRequest, writes its fields into the returned buffer in a fixed order, and then
 * calls GameScreen.connection.send(), so the writes must come between those two calls.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;
import static unnamed.BagScreen.*;

/**
 * 界面类 - 包含玩家之间的交易界面、玩家交互菜单和挑战界面的处理
 *
 * BagScreen dispatches screens 29 and 30 here. The panels, dialog, item description and trade
 * data used below are BagScreen's static fields and methods (imported above). The sub-state of
 * these two screens lives in this class: tradeState, frameIndex and challengeTimer play the part
 * that state, subState and cooldown play for BagScreen's other screens, so the enter handlers
 * (BagScreen.resetLists and resetChallengeStake) reset them, and setSubState below writes
 * tradeState.
 */
public final class GameUI {

    public static byte selectedSlotIndex;
    
    // 界面状态和焦点
    public static byte tradeState;
    /**
     * Focus within the current sub-state. On the trade screen, 0 is our offer panel (panels[1]), 1
     * the partner panel (panels[2]), 2 the silver amount box, 3 the bag panel (panels[0]), 4 the
     * lock/confirm button and 5 the cancel button. On the challenge screen it is the intro delay,
     * the action menu or a step animation, and inside the dialog it separates the buttons from the
     * open text box.
     */
    public static byte frameIndex;
    /**
     * Counts frames for the challenge menu's short delays. While waiting for a challenge reply, it
     * instead holds the Input.frameCount at which request 171 was sent.
     */
    public static int challengeTimer;
    
    // 玩家交互菜单选项和挑战对话按钮
    public static byte actionIndex;
    /**
     * Button focus in the challenge dialog. Key 1 sets 0, which opens the stake text box. Key 2
     * sets 1, which sends the challenge.
     */
    public static byte dialogIndex;
    
    public static byte currentPageIndex;
    public static byte modeFlag;
    
    // 挑战数据
    public static int challengeStake;

    // =============================================
    // 交易系统方法
    // =============================================
    
    /**
     * 更新交易界面
     */
    static void updateTrade() {
        // In sub-state 0 the keys move focus between the six areas listed for frameIndex. Every
        // other value is a modal menu, dialog or text box, handled in the else branch below.
        if (tradeState == 0) {
            // drawTradeScreen draws the lock button only while tradePendingCount is 0 or 1. At 2,
            // focus is pushed onto the cancel button so it never rests on a button that is not
            // drawn.
            if (frameIndex == 4) {
                if (tradePendingCount == 2) {
                    frameIndex = 5;
                    return;
                }
                // Key 8 moves right to the cancel button and key 2 drops down to our offer panel.
                if (Input.isKeyPressed(8)) {
                    frameIndex = 5;
                } else if (Input.isKeyPressed(2)) {
                    frameIndex = 0;
                } else if (Input.isLeftSoftPressed()) {
                    // Request 36 carries a sub-operation byte. Sub-op 1 sends the full offer while
                    // nothing is locked. Sub-op 2 is sent only when tradePendingCount is 1 and
                    // partnerLocked is 1. Any other combination just shows a tip.
                    if (tradePendingCount == 0) {
                        sendTradeOffer();
                        // startTimer follows each request sent from this screen, except the trade
                        // and team requests sent from the action menu.
                        GameScreen.startTimer();
                    } else if (tradePendingCount == 1 && partnerLocked == 1) {
                        ByteBuffer request = GameScreen.createRequest(36);
                        request.writeInt(tradePartnerId);
                        request.writeByte(2);
                        // send() goes out only after the partner id and sub-op byte are written
                        // into the buffer returned by createRequest.
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                    } else {
                        GameScreen.addTip("\u8bf7\u7b49\u5f85\u5bf9\u65b9\u9501\u5b9a\u4ea4\u6613\u7269\u54c1");
                    }
                }
            } else if (frameIndex == 5) {
                // Key 4 returns to the lock button, except when tradePendingCount is 2 and that
                // button is hidden.
                if (Input.isKeyPressed(4)) {
                    if (tradePendingCount == 2) {
                        return;
                    }
                    frameIndex = 4;
                } else if (Input.isKeyPressed(2)) {
                    frameIndex = 0;
                } else if (Input.isLeftSoftPressed()) {
                    // Both branches open the same confirmation and enter sub-state 7. A yes answer
                    // there sends request 36 with sub-op 3.
                    if (tradePendingCount == 0) {
                        setMessage("\u63d0\u793a", "\u786e\u5b9a\u8981\u53d6\u6d88\u672c\u6b21\u4ea4\u6613\u5417?");
                        setSubState(7);
                    } else {
                        setMessage("\u63d0\u793a", "\u786e\u5b9a\u8981\u53d6\u6d88\u672c\u6b21\u4ea4\u6613\u5417?");
                        setSubState(7);
                    }
                }
            } else if (frameIndex == 0) {
                // Indexes are compared before and after moveCursor. If moveCursor reports a
                // direction but the index did not change, the cursor was already at the panel
                // edge, so focus jumps to the neighbouring area instead. Action 2 goes to the
                // silver box, action 1 to the partner panel and action 0 to the buttons.
                int beforeCursor = panels[1].getIndex();
                int action = panels[1].moveCursor();
                int afterCursor = panels[1].getIndex();
                if (action == 2 && beforeCursor == afterCursor) {
                    frameIndex = 2;
                    // The panel being left is reset to index 0 and the description cleared,
                    // because the silver box has no item to describe.
                    panels[1].setIndex(0);
                    setTarget((Item) null, (String) null);
                } else if (action == 1 && beforeCursor == afterCursor) {
                    frameIndex = 1;
                    panels[1].setIndex(0);
                    setTarget(panels[2].getCurrentItem(), null);
                } else if (action == 0 && beforeCursor == afterCursor) {
                    // With tradePendingCount at 2 the lock button is hidden, so focus goes to
                    // cancel.
                    if (tradePendingCount == 2) {
                        frameIndex = 5;
                    } else {
                        frameIndex = 4;
                    }
                } else if (Input.isLeftSoftPressed()) {
                    // Only a real item (itemId >= 0) opens the two-option menu. The menu width is
                    // 30 plus four CJK character widths. For example, a cjkCharWidth of 12 gives
                    // 30 + 48 = 78 px.
                    Item item = panels[1].getCurrentItem();
                    if (item != null && item.itemId >= 0) {
                        tradeState = 1;
                        String[] dialogOptions = new String[] { "\u64a4\u4e0b\u7269\u54c1", "\u7269\u54c1\u8be6\u60c5" };
                        setLines(dialogOptions, 30 + (GameUtils.cjkCharWidth << 2));
                    }
                }
                // Moving the cursor within the panel keeps the description box in step with the
                // highlighted item.
                if (beforeCursor != afterCursor) {
                    setTarget(panels[1].getCurrentItem(), null);
                }
            } else if (frameIndex == 1) {
                int beforeCursor = panels[2].getIndex();
                int action = panels[2].moveCursor();
                int afterCursor = panels[2].getIndex();
                // Same edge test as our panel. Action 3 at the edge returns focus to our offer
                // panel on the left.
                if (action == 2 && beforeCursor == afterCursor) {
                    frameIndex = 2;
                    panels[2].setIndex(0);
                    setTarget((Item) null, (String) null);
                } else if (action == 3 && beforeCursor == afterCursor) {
                    frameIndex = 0;
                    panels[2].setIndex(0);
                    setTarget(panels[1].getCurrentItem(), null);
                } else if (action == 0 && beforeCursor == afterCursor) {
                    if (tradePendingCount == 2) {
                        frameIndex = 5;
                    } else {
                        frameIndex = 4;
                    }
                } else if (Input.isLeftSoftPressed()) {
                    // Partner items get a one-entry menu whose only choice (0) shows the item text
                    // in sub-state 2.
                    Item item = panels[2].getCurrentItem();
                    if (item != null && item.itemId >= 0) {
                        tradeState = 2;
                        String[] dialogOptions = new String[] { "\u7269\u54c1\u8be6\u60c5" };
                        setLines(dialogOptions, 30 + (GameUtils.cjkCharWidth << 2));
                    }
                }
                if (beforeCursor != afterCursor) {
                    setTarget(panels[2].getCurrentItem(), null);
                }
            } else if (frameIndex == 2) {
                Item item;
                // Key 1 goes back up to our offer panel and key 2 goes down to the bag panel. Left
                // soft opens the amount text box only while nothing is locked. Once locked (count
                // 1) it only shows a tip.
                if (Input.isKeyPressed(1)) {
                    frameIndex = 0;
                    item = panels[1].getCurrentItem();
                    setTarget(item, null);
                } else if (!Input.isKeyPressed(2)) {
                    if (Input.isLeftSoftPressed()) {
                        if (tradePendingCount == 0) {
                            GameUtils.debugLog("\u8f93\u5165\u91d1\u989d");
                            GameScreen.showTextBox(new StringBuffer().append("\u60a8\u62e5\u6709\u94f6\u5e01:").append(GameScreen.silver).append("").toString(), "", 64, 2);
                            // Sub-state 4 waits for the text box and stores the parsed amount in
                            // pendingValue.
                            tradeState = 4;
                        } else if (tradePendingCount == 1) {
                            GameScreen.addTip("\u4ea4\u6613\u5df2\u9501\u5b9a\uff0c\u65e0\u6cd5\u66f4\u6539");
                        }
                    }
                } else {
                    frameIndex = 3;
                    item = panels[0].getCurrentItem();
                    setTarget(item, null);
                }
            } else if (frameIndex == 3) {
                int beforeCursor = panels[0].getIndex();
                int action = panels[0].moveCursor();
                int afterCursor = panels[0].getIndex();
                // Left soft is tested before the cursor action, so a press on the same frame opens
                // the menu and skips the edge jump. Items can be offered only while
                // tradePendingCount is 0.
                if (Input.isLeftSoftPressed()) {
                    if (tradePendingCount == 0) {
                        Item item = panels[0].getCurrentItem();
                        if (item != null && item.itemId >= 0) {
                            String[] dialogOptions = new String[] { "\u653e\u4ea4\u6613\u680f", "\u7269\u54c1\u8be6\u60c5" };
                            setLines(dialogOptions, 30 + (GameUtils.cjkCharWidth << 2));
                            tradeState = 3;
                        }
                    }
                } else if (action == 0 && beforeCursor == afterCursor) {
                    frameIndex = 2;
                    panels[0].setIndex(0);
                    setTarget((Item) null, (String) null);
                }
                if (beforeCursor != afterCursor) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
            }
            // Right soft opens the cancel confirmation from any focus area, but only in navigation
            // sub-state 0.
            if (Input.isRightSoftPressed()) {
                setMessage("\u53d6\u6d88\u4ea4\u6613", "\u786e\u5b9a\u53d6\u6d88\u4ea4\u6613\u5417?");
                setSubState(7);
                return;
            }
        } else {
            if (tradeState == 1) {
                // update2 runs the open option menu. Once busy reads 0 the menu has finished and
                // menuChoice holds the pick, where -1 returns to navigation without acting.
                update2();
                if (busy == 0) {
                    if (menuChoice == -1) {
                        tradeState = 0;
                        return;
                    }
                    Item item = panels[1].getCurrentItem();
                    if (menuChoice == 0) {
                        // Choice 0 prepares the quantity dialog for the highlighted offer item.
                        // Sub-state 6 then moves that quantity back to the bag.
                        setUnitInfo(item, "\u64a4\u4e0b\u6570\u91cf");
                        setSubState(6);
                        GameUtils.debugLog("\u64a4\u4e0b\u9053\u5177");
                    } else if (menuChoice == 1) {
                        byte targetState;
                        if (item != null && item.itemId >= 0) {
                            // Choice 1 sends request 22 with a zero byte and the item id. It then
                            // waits in sub-state 20, which returns to 0 once getStep reports 0. An
                            // empty slot goes straight back to 0.
                            ByteBuffer request = GameScreen.createRequest(22);
                            request.writeByte(0);
                            request.writeInt(item.itemId);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            targetState = 20;
                        } else {
                            targetState = 0;
                        }
                        tradeState = targetState;
                    }
                    return;
                }
            } else if (tradeState == 2) {
                update2();
                if (busy == 0) {
                    if (menuChoice == -1) {
                        tradeState = 0;
                        return;
                    }
                    if (menuChoice == 0) {
                        Item item = panels[2].getCurrentItem();
                        byte targetState;
                        if (item != null && item.itemId >= 0) {
                            // The formatted item text is shown in sub-state 10 until its dialog
                            // step ends.
                            setText(Item.formatItem(item, true));
                            targetState = 10;
                        } else {
                            targetState = 0;
                        }
                        tradeState = targetState;
                        return;
                    }
                }
            } else if (tradeState == 3) {
                update2();
                if (busy == 0) {
                    if (menuChoice == -1) {
                        tradeState = 0;
                        return;
                    }
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        // Sub-state 5 moves the chosen quantity from the bag item into the offer
                        // slots.
                        setUnitInfo(item, "\u653e\u5165\u6570\u91cf");
                        setSubState(5);
                        GameUtils.debugLog("\u653e\u5165\u9053\u5177");
                    } else if (menuChoice == 1) {
                        byte targetState;
                        if (item != null && item.itemId >= 0) {
                            ByteBuffer request = GameScreen.createRequest(22);
                            request.writeByte(0);
                            request.writeInt(item.itemId);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            targetState = 20;
                        } else {
                            targetState = 0;
                        }
                        tradeState = targetState;
                    }
                    return;
                }
            } else if (tradeState == 4) {
                // A positive text box state means input has finished. An empty or blank result
                // leaves pendingValue as it was.
                if (GameScreen.getTextBoxState() > 0) {
                    if (GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() != 0) {
                        // pendingValue is zeroed before parsing, so non-numeric input becomes 0
                        // rather than keeping the old amount.
                        pendingValue = 0;
                        try {
                            pendingValue = Integer.parseInt(GameScreen.getTextBoxResult());
                        } catch (Exception e) {
                        }
                        // Amounts above the silver held are capped. For example, typing 800 with
                        // 500 silver gives 500.
                        if (pendingValue > GameScreen.silver) {
                            pendingValue = GameScreen.silver;
                        }
                        tradeState = 0;
                        return;
                    }
                    tradeState = 0;
                    return;
                }
            } else {
                int targetSubState;
                // Sub-state 5 acts only once the quantity dialog has closed (getStep 0), and only
                // when the chosen amount is positive. The amount first merges into an offer slot
                // with the same itemId. Failing that, it goes into the first slot that is null or
                // has a negative itemId.
                if (tradeState == 5) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    if (getSelectedIndex() > 0) {
                        Item item = panels[0].getCurrentItem();
                        boolean merged = false;
                        for (int k = 0; k < offerItems.length; k++) {
                            if (offerItems[k] != null && offerItems[k].itemId == item.itemId) {
                                offerItems[k].value += (short) getSelectedIndex();
                                // The bag stack shrinks by the amount moved, and a stack at 0 or
                                // below is marked empty with itemId -1. For example, a stack of 10
                                // with 3 moved leaves 7 in the bag and 3 in the offer.
                                item.value -= getSelectedIndex();
                                if (item.value <= 0) {
                                    item.itemId = -1;
                                }
                                merged = true;
                                break;
                            }
                        }
                        if (!merged) {
                            for (int k = 0; k < offerItems.length; k++) {
                                if (offerItems[k] == null || offerItems[k].itemId < 0) {
                                    offerItems[k] = new Item();
                                    offerItems[k].copyFrom(item);
                                    offerItems[k].value = (short) getSelectedIndex();
                                    item.value -= getSelectedIndex();
                                    if (item.value <= 0) {
                                        item.itemId = -1;
                                    }
                                    merged = true;
                                    break;
                                }
                            }
                        }
                        // merged stays false only when no slot matched and none was free, so
                        // nothing moved.
                        if (!merged) {
                            GameScreen.addTip("\u4ea4\u6613\u680f\u5df2\u6ee1");
                        }
                    }
                    targetSubState = 0;
                } else if (tradeState == 6) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    // Sub-state 6 mirrors sub-state 5 but takes the amount from the offer item in
                    // panels[1].
                    if (getSelectedIndex() > 0) {
                        Item item = panels[1].getCurrentItem();
                        boolean merged = false;
                        // Reverse move: quantity taken from panels[1] goes back into extraCards
                        // using the same merge-then-first-free-slot rule.
                        for (int k = 0; k < extraCards.length; k++) {
                            if (extraCards[k] != null && extraCards[k].itemId == item.itemId) {
                                extraCards[k].value += (short) getSelectedIndex();
                                item.value -= getSelectedIndex();
                                if (item.value <= 0) {
                                    item.itemId = -1;
                                }
                                merged = true;
                                break;
                            }
                        }
                        // If every extraCards slot is taken and none matches, no quantity moves.
                        if (!merged) {
                            for (int k = 0; k < extraCards.length; k++) {
                                if (extraCards[k] == null || extraCards[k].itemId < 0) {
                                    extraCards[k] = new Item();
                                    extraCards[k].copyFrom(item);
                                    extraCards[k].value = (short) getSelectedIndex();
                                    item.value -= getSelectedIndex();
                                    if (item.value <= 0) {
                                        item.itemId = -1;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    targetSubState = 0;
                } else {
                    if (tradeState == 7) {
                        // Cancel confirmation: choice 0 sends request 36 with sub-op 3 to the
                        // partner. Any other choice, or dismissing the dialog, just returns to
                        // navigation.
                        update2();
                        if (busy == 0) {
                            if (menuChoice != -1) {
                                if (menuChoice == 0) {
                                    ByteBuffer request = GameScreen.createRequest(36);
                                    request.writeInt(tradePartnerId);
                                    request.writeByte(3);
                                    GameScreen.connection.send();
                                    GameScreen.startTimer();
                                    tradeState = 0;
                                    return;
                                }
                                tradeState = 0;
                                return;
                            }
                            tradeState = 0;
                        }
                        return;
                    }
                    // Sub-states 10 and 20 are read-only text dialogs that end when getStep
                    // returns 0. Any other unlisted value returns without changing state.
                    if (tradeState == 10) {
                        update2();
                        if (getStep() != 0) {
                            return;
                        }
                    } else {
                        if (tradeState != 20) {
                            return;
                        }
                        update2();
                        if (getStep() != 0) {
                            return;
                        }
                    }
                    targetSubState = 0;
                }
                // Sub-states 5, 6, 10 and 20 all reach this point and return to navigation
                // sub-state 0.
                setSubState(targetSubState);
            }
        }
    }

    /**
     * 构建并发送交易报价包
     * 封装交易数据包格式
     */
    private static void sendTradeOffer() {
        // Layout of request 36, sub-op 1: int mode, byte 1, int silver amount, byte entry count,
        // then one (int itemId, byte quantity) pair per entry. The count loop and the write loop
        // use the same slot test, so the count always matches the pairs written.
        ByteBuffer request = GameScreen.createRequest(36);
        request.writeInt(tradePartnerId);
        request.writeByte(1);
        // pendingValue is the silver amount taken from the text box in sub-state 4 and capped at
        // the silver held.
        request.writeInt(pendingValue);
        int offerCount = 0;
        for (int i = 0; i < offerItems.length; i++) {
            if (offerItems[i] != null && offerItems[i].itemId >= 0) {
                offerCount++;
            }
        }
        request.writeByte(offerCount);
        for (int i = 0; i < offerItems.length; i++) {
            if (offerItems[i] != null && offerItems[i].itemId >= 0) {
                request.writeInt(offerItems[i].itemId);
                // value holds the quantity moved into the slot in sub-state 5, written here as a
                // single byte.
                request.writeByte(offerItems[i].value);
            }
        }
        GameScreen.connection.send();
    }

    /**
     * 绘制交易界面UI
     */
    static void drawTradeScreen(Graphics g) {
        // The screen stacks, top to bottom: buttons at y 8, the two offer panels at y 42, the
        // silver boxes at y 106, the bag at y 130, our own silver at y 194 and the info area at y
        // 218.
        int screenW = GameConfig.screenWidth;
        int screenH = GameConfig.screenHeight;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(g, 0, 0, screenW, screenH);
        // Each half width is the screen minus two 8 px margins and an 8 px gap, halved. For
        // example, a 240 px screen gives (240 - 24) >> 1 = 108.
        int halfW = (screenW - 16 - 8) >> 1;
        int gx = 0;
        String lockText = "\u9501\u5b9a\u7269\u54c1";
        // The lock button shows only before both sides are locked. Its label switches once our
        // side is locked (count 1), matching the sub-op 2 path in updateTrade.
        if (tradePendingCount == 0 || tradePendingCount == 1) {
            if (tradePendingCount == 1) {
                lockText = "\u786e\u8ba4\u4ea4\u6613";
            }
            // Each button is centred in its half. The left centre is 8 + halfW / 2, and the right
            // is offset by a further halfW + 8.
            drawWideButton(g, 8 + (halfW >> 1), 8, 1, lockText, frameIndex == 4);
        }
        drawWideButton(g, 8 + halfW + 8 + (halfW >> 1), 8, 1, "\u53d6\u6d88\u4ea4\u6613", frameIndex == 5);
        boolean isLeft = false;
        if (frameIndex == 0) {
            isLeft = true;
        }
        // The last argument highlights the panel that currently has focus.
        panels[1].paint(g, 8, 42, halfW, 56, isLeft);
        gx = halfW;
        gx = 8 + (gx + 8);
        isLeft = false;
        if (frameIndex == 1) {
            isLeft = true;
        }
        panels[2].paint(g, gx, 42, halfW, 56, isLeft);
        gx = 0;
        // gx is reused here as the final drawBorderedRect argument: 16777215 while the silver box
        // has focus, otherwise 0.
        if (frameIndex == 2) {
            gx = 16777215;
        }
        // Style 2 marks our side as locked, style 3 as unlocked. The right-hand box is styled by
        // partnerLocked instead.
        byte offerType = 3;
        if (tradePendingCount == 1) {
            offerType = 2;
        }
        drawBorderedRect(g, 8, 106, halfW, 16, offerType, gx);
        GameScreen.drawClippedImage(g, images[36], 11, 107, 0, 0, 38, 14);
        // Our offered amount is drawn near the box's right edge, at 8 + halfW - 2.
        GameScreen.drawNumber(g, 8 + halfW - 2, 111, String.valueOf(pendingValue), -1, 0);
        if (frameIndex == 2) {
            GameScreen.drawHand(g, 0, 112, true);
        }
        offerType = 3;
        if (partnerLocked == 1) {
            offerType = 2;
        }
        drawBorderedRect(g, 8 + halfW + 8, 106, halfW, 16, offerType, 0);
        GameScreen.drawClippedImage(g, images[36], 8 + halfW + 8 + 3, 107, 0, 0, 38, 14);
        // tradeMoney is the amount offered by the partner, shown in the right-hand box.
        GameScreen.drawNumber(g, 8 + halfW + 8 + halfW - 2, 111, String.valueOf(tradeMoney), -1, 0);
        int fullW = screenW - 16;
        boolean isRight = false;
        if (frameIndex == 3) {
            isRight = true;
        }
        panels[0].paint(g, 8, 130, fullW, 56, isRight);
        // Our own silver total sits in a box half the screen wide.
        gx = screenW >> 1;
        drawBorderedRect(g, 8, 194, gx, 16, 0, 0);
        GameScreen.drawClippedImage(g, images[36], 11, 195, 0, 0, 38, 14);
        GameScreen.drawNumber(g, 8 + gx - 2, 199, String.valueOf(GameScreen.silver), -1, 0);
        int infoW = screenW - 16;
        // The info area is a 25 px header row with the partner's name, above a 50 px box for the
        // item description.
        drawBorderedRect(g, 8, 218, infoW, 25, 0, 0);
        drawBorderedRect(g, 8, 218 + 25, infoW, 50, 0, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        String header = new StringBuffer().append("\u4e0e[").append(tradePartnerName).append("]\u4ea4\u6613\u4e2d").toString();
        GameUtils.drawTextWithShadow(g, header, 8 + 1, 218, 20, 0, 16777215, 0);
        // activeDialog supplies the item whose name and description lines are drawn. Nothing is
        // drawn for an empty slot or when no lines are loaded.
        Item item = activeDialog;
        if (item != null && item.itemId >= 0 && itemDescLines != null) {
            int descW = infoW;
            int color = getQualityColor(item.effectKind);
            // The clip is 46 px tall starting at y 245, which keeps scrolled text inside the 50 px
            // box.
            g.setClip(8, 245, descW, 46);
            g.setColor(color);
            int lineHeight = 25;
            // The first row is the item name, so the text has itemDescLines.length + 1 rows of 25 px.
            // The visible area is 50 px. For example, 3 description lines give 100 px, which
            // overflows by 50, so the text scrolls up to 51 px.
            int totalTextH = (itemDescLines.length + 1) * lineHeight;
            // 描述超出显示区域时，停顿后自动向上滚动
            if (totalTextH > 50) {
                // counter counts frames. From 1 to 20 the text holds still. Above 20, scrollOffset
                // grows by one pixel per frame. Once past the overflow, counter jumps to -20,
                // which holds the text at the bottom for 20 frames. When counter passes 0 again,
                // scrollOffset resets and the cycle restarts.
                if (counter == 0) {
                    scrollOffset = 0;
                }
                counter++;
                if (counter > 20) {
                    scrollOffset++;
                    if (totalTextH - 50 < scrollOffset) {
                        counter = -20;
                    }
                }
            }
            // Row i is drawn at y 243 + i * 25 - scrollOffset. For example, with scrollOffset 10,
            // row 1 lands at y 258.
            for (int i = 0; i < itemDescLines.length + 1; i++) {
                if (i == 0) {
                    String nameStr = item.describeEnhance();
                    g.drawString(nameStr, 11, 243 + i * lineHeight - scrollOffset, 20);
                } else {
                    Input.drawColoredText(g, itemDescLines[i - 1], 11, 243 + i * lineHeight - scrollOffset, 20, true);
                }
            }
        }
        // Open option menus and dialogs are painted over the trade layout.
        if (tradeState != 0) {
            paint(g);
        }
    }

    // =============================================
    // 挑战系统方法
    // =============================================
    
    /**
     * 重置决斗金额
     */
    static void resetChallengeStake() {
        // Also clears the shared sub-state fields, so the next screen starts in navigation at
        // focus 0.
        challengeStake = 0;
        tradeState = 0;
        frameIndex = 0;
        challengeTimer = 0;
    }

    /**
     * The trade and challenge screens keep their sub-state in tradeState, so their modal steps
     * (cancel confirmation 7, quantity dialogs 5 and 6, back to 0) are set here rather than in
     * BagScreen.state.
     */
    private static void setSubState(int subState) {
        tradeState = (byte) subState;
    }

    /**
     * 更新玩家交互菜单及挑战界面
     * 处理菜单选择、挑战金额输入和等待挑战回复
     */
    static void updateChallenge() {
        // Sub-state 0 is the action menu, 1 the challenge dialog and 2 waiting for the challenge
        // reply.
        if (tradeState == 0) {
            if (frameIndex == 0) {
                // The menu appears only after challengeTimer passes 2, which is three frames after
                // entry.
                challengeTimer++;
                if (challengeTimer > 2) {
                    frameIndex = 1;
                    challengeTimer = 0;
                    return;
                }
            } else if (frameIndex == 1) {
                // The menu needs a target. If it has gone, the screen closes.
                if (GameScreen.targetActor == null) {
                    refreshScreen();
                    return;
                }
                // Keys 4 and 8 start a three-frame step (frameIndex 2 or 3). actionIndex changes
                // only when that step ends.
                if (Input.isKeyPressed(4)) {
                    frameIndex = 2;
                    challengeTimer = 0;
                    return;
                } else if (Input.isKeyPressed(8)) {
                    frameIndex = 3;
                    challengeTimer = 0;
                    return;
                } else if (Input.isLeftSoftPressed()) {
                    // Actions apply only to a target other than the player's own object.
                    if (GameScreen.targetActor != null && GameScreen.targetActor != (Unit) SceneManager.playerObject) {
                        // Actions 0 to 3 each send a request carrying the target's uid, then close
                        // the screen and clear the target. In order they use requests 10, 33 (with
                        // a tip), 89 (with a tip) and 86.
                        if (actionIndex == 0) {
                            ByteBuffer packet = GameScreen.createRequest(10);
                            packet.writeInt(GameScreen.targetActor.uid);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            refreshScreen();
                            GameScreen.targetActor = null;
                            return;
                        } else if (actionIndex == 1) {
                            ByteBuffer packet = GameScreen.createRequest(33);
                            packet.writeInt(GameScreen.targetActor.uid);
                            GameScreen.connection.send();
                            GameScreen.addTip("发送了交易请求");
                            refreshScreen();
                            GameScreen.targetActor = null;
                            return;
                        } else if (actionIndex == 2) {
                            ByteBuffer packet = GameScreen.createRequest(89);
                            packet.writeInt(GameScreen.targetActor.uid);
                            GameScreen.connection.send();
                            GameScreen.addTip("发送了组队邀请");
                            refreshScreen();
                            GameScreen.targetActor = null;
                            return;
                        } else if (actionIndex == 3) {
                            ByteBuffer packet = GameScreen.createRequest(86);
                            packet.writeInt(GameScreen.targetActor.uid);
                            GameScreen.connection.send();
                            refreshScreen();
                            GameScreen.targetActor = null;
                            return;
                        } else if (actionIndex == 4) {
                            // Action 4 opens the challenge dialog. It resets its focus fields and
                            // wraps the prompt text to 208 px.
                            tradeState = 1;
                            frameIndex = 0;
                            actionIndex = 0;
                            dialogIndex = 0;
                            String text = new StringBuffer().append("您将向玩家[C:00FFFF][").append(GameScreen.targetActor.label).append("][/C](").append(GameScreen.targetActor.level).append("级 ").append(GameConfig2.classNames[GameScreen.targetActor.animId]).append(")发起挑战，挑战双方需要支付同等决斗金额，挑战结束后，胜利方将获得所有银币。").toString();
                            challengeLines = GameUtils.wrapText(text, null, 208);
                            return;
                        } else if (actionIndex == 5) {
                            // Action 5 opens the chat form for this target and makes it the
                            // current display.
                            chatForm.open(GameScreen.targetActor.label, GameScreen.targetActor.uid, 0);
                            XMessage.display.setCurrent(chatForm);
                            refreshScreen();
                            GameScreen.targetActor = null;
                            return;
                        }
                    }
                } else if (Input.isRightSoftPressed()) {
                    refreshScreen();
                    GameScreen.targetActor = null;
                    return;
                }
            } else if (frameIndex == 2 || frameIndex == 3) {
                // The step wraps around the actionNames array. For example, with six names a right
                // step from 5 gives 0 and a left step from 0 gives 5.
                challengeTimer++;
                if (challengeTimer > 2) {
                    if (frameIndex == 2) {
                        actionIndex++;
                        if (actionIndex >= GameConfig2.actionNames.length) {
                            actionIndex = 0;
                        }
                    } else {
                        actionIndex--;
                        if (actionIndex < 0) {
                            actionIndex = (byte) (GameConfig2.actionNames.length - 1);
                        }
                    }
                    frameIndex = 1;
                    challengeTimer = 0;
                    return;
                }
            }
        } else if (tradeState == 1) {
            if (frameIndex == 0) {
                if (Input.isKeyPressed(2)) {
                    dialogIndex = 1;
                    return;
                } else if (Input.isKeyPressed(1)) {
                    dialogIndex = 0;
                    return;
                } else if (Input.isLeftSoftPressed()) {
                    if (dialogIndex == 0) {
                        // The text box is prefilled with the current stake, and frameIndex 1 waits
                        // for it to close.
                        GameScreen.showTextBox("\u8bf7\u8f93\u5165\u51b3\u6597\u8d44\u91d1(\u94f6\u5e01)", String.valueOf(challengeStake), 6, 2);
                        frameIndex = 1;
                        return;
                    } else if (dialogIndex == 1) {
                        if (challengeStake >= 0) {
                            if (GameScreen.targetActor != null) {
                                // Request 171 carries the target uid and then the stake. The send
                                // time is stored in challengeTimer for the reply timeout.
                                ByteBuffer packet = GameScreen.createRequest(171);
                                packet.writeInt(GameScreen.targetActor.uid);
                                packet.writeInt(challengeStake);
                                GameScreen.connection.send();
                                tradeState = 2;
                                frameIndex = 0;
                                dialogIndex = 0;
                                challengeTimer = Input.frameCount;
                                return;
                            } else {
                                // If the target left after the dialog opened, the screen closes
                                // with a tip.
                                GameScreen.addTip("对方离开了屏幕");
                                refreshScreen();
                                return;
                            }
                        }
                    }
                } else if (Input.isRightSoftPressed()) {
                    refreshScreen();
                    return;
                }
            } else if (frameIndex == 1) {
                // Once the text box closes, a parsable number becomes the stake and negatives are
                // raised to 0. For example, -5 gives 0, while unparsable text keeps the previous
                // stake.
                if (GameScreen.getTextBoxState() > 0) {
                    if (GameScreen.getTextBoxResult() != null && GameScreen.getTextBoxResult().trim().length() > 0) {
                        String result = GameScreen.getTextBoxResult().trim();
                        try {
                            challengeStake = Integer.parseInt(result);
                            if (challengeStake < 0) {
                                challengeStake = 0;
                            }
                        } catch (Exception e) {
                        }
                    }
                    frameIndex = 0;
                    return;
                }
            }
        } else if (tradeState == 2 && Input.frameCount - challengeTimer > 130) {
            refreshScreen();
        }
    }
}
