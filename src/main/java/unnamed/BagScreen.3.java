package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

public final class BagScreen {

    GameScreen owner = null;
    public static BagScreen instance = null;
    /**
     * Centres text vertically in a 25-pixel row, plus 2. The shift binds looser than the minus, so
     * it halves (25 - fontHeight). For example, fontHeight 17 gives (8 >> 1) + 2 = 6. A font
     * taller than 25 falls back to 2.
     */
    public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
    public static Image[] images = new Image[55];
    public static EquipSlot[] panels = new EquipSlot[3];
    
    public static byte colorIndex;
    public static byte state;
    public static byte subState;
    public static int cooldown;
    public static boolean closed;
    public static byte pendingAction;
    public static byte drawFlag;
    public static byte amountIndex;
    public static boolean dirty;
    public static Item activeDialog;
    public static int frameCount;
    public static byte busy;
    public static byte flashPhase;
	public static byte dirty2;
    public static byte cursorMode;
	public static byte[] bufferData;
	public static byte armorLevel;
	public static Image backgroundImage;

    /**
     * Draws a 25-high header and a 50-high text box under it for activeDialog. When ownerPlayer >=
     * 0 it also draws a 16-high counter strip 58 pixels below the header.
     */
    private static void drawSelectedItem(Graphics graphics, int x, int y, int width, int ownerPlayer, int count) {
        drawBorderedRect(graphics, x, y, width, 25, 0, 0);
        int totalHeight = y + 25;
        drawBorderedRect(graphics, x, totalHeight, width, 50, 0, 0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Item dialog = activeDialog;
        int remainingHeight;
        // A null dialog or a negative itemId leaves both boxes empty.
        if (dialog != null && dialog.itemId >= 0) {
            graphics.setColor(getQualityColor(dialog.effectKind));
            graphics.drawString(dialog.describeEnhance(), x + 3, y + textBaseline, 20);
            remainingHeight = y + 25;
            renderText(graphics, x, remainingHeight, width, 50, getQualityColor(dialog.effectKind));
        } else {
            remainingHeight = y + 25;
        }
        if (ownerPlayer >= 0) {
            // The strip is half the width plus 20. For example, width 100 gives 70.
            int actualWidth = width >> 1;
            totalHeight = remainingHeight + 58;
            int actualWidth2 = actualWidth + 20;
            // For ownerPlayer 3 the strip widens by 8 pixels per character of "/" + count * 10,
            // plus 14. For example, count 5 gives "/50", which adds 24 + 14.
            if (ownerPlayer == 3) {
                String pages = new StringBuffer().append("/").append(count * 10).toString();
                drawBorderedRect(graphics, x, totalHeight, actualWidth2 + (pages.length() << 3) + 6 + 8, 16, 0, 0);
            } else {
                drawBorderedRect(graphics, x, totalHeight, actualWidth2, 16, 0, 0);
            }
            GameScreen.drawClippedImage(graphics, images[36], x + 2, totalHeight + 1, 0, 42, 26, 14);
            // Source y offset of the 14-high icon in images[36]. Any ownerPlayer not listed,
            // including 1, uses row 0.
            int level = 0;
            if (ownerPlayer == 0) {
                level = 14;
            } else if (ownerPlayer == 2) {
                level = 28;
            } else if (ownerPlayer == 3) {
                level = 14;
            } else if (ownerPlayer == 4) {
                level = 56;
            }
            // The number is placed 2 pixels left of the 12-wide icon.
            int iconX = x + actualWidth2 - 2 - 12 - 2;
            GameScreen.drawClippedImage(graphics, images[36], x + actualWidth2 - 2 - 12, totalHeight + 1, 26, level, 12, 14);
            GameScreen.drawNumber(graphics, iconX, totalHeight + 5, String.valueOf(count), -1, 0);
            if (ownerPlayer == 3) {
                String pages;
                // The second icon sits past the "/" text, using the same 8-pixels-per-character
                // width as the strip.
                GameScreen.drawClippedImage(graphics, images[36], x + actualWidth2 + ((pages = new StringBuffer().append("/").append(count * 10).toString()).length() << 3), totalHeight + 1, 26, 28, 12, 14);
                GameScreen.drawNumber(graphics, x + actualWidth2 - 2, totalHeight + 5, pages, 1, 0);
            }
        }
    }

    private void showItemList() {
        panels[0].setItems(0, GameScreen.bagItems, GameScreen.bagItems.length, 3, 9);
    }

    private static void resetSelection4() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    /**
     * State machine for the bag list. State 0 moves the cursor and opens a menu. States 1, 2, 3
     * and 6 act on the chosen menu entry. State 4 picks a shortcut slot, state 5 picks an amount,
     * and state 7 is the sort button.
     */
    private void handleMode() {
        if (state == 0) {
            int beforeIndex = panels[0].getIndex();
            int direction = panels[0].moveCursor();
            int afterIndex = panels[0].getIndex();
            // Refresh the target only when the cursor actually moved. Direction 2 with no movement
            // switches to the sort button (state 7).
            if (beforeIndex != afterIndex) {
                setTarget(panels[0].getCurrentItem(), null);
            } else if (direction == 2) {
                setSubState(7);
            }

            if (!GameView.isLeftSoftPressed()) {
                // A direction of 0 with no index change also leaves the screen, as does the right
                // soft key.
                if (GameView.isRightSoftPressed() || (direction == 0 && beforeIndex == afterIndex)) {
                    enterScreen((int) pendingAction);
                }
            } else {
                Item bagItem = panels[0].getCurrentItem();
                System.out.println("OK bag.id=" + bagItem.itemId);
                if (bagItem != null && bagItem.itemId >= 0) {
                    byte itemType = bagItem.itemType;
                    System.out.println("type = " + itemType);
                    int nextState;
                    if (itemType == 0) {
                        // 装备：只显示 [装备][详情][丢弃]
                        setLines(new String[]{"\u88c5\u5907", "\u8be6\u60c5", "\u4e22\u5f03"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextState = 1;
                    } else if (itemType == 2) {
                        setLines(new String[]{"\u4f7f\u7528", "\u8be6\u60c5", "\u5feb\u6377\u952e", "\u4e22\u5f03"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextState = 2;
                    } else if (bagItem.rarity == 5 || bagItem.rarity == 6) {
                        setLines(new String[]{"\u5408\u6210", "\u5168\u90e8\u5408\u6210", "\u8be6\u60c5", "\u4e22\u5f03"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextState = 6;
                    } else {
                        setLines(new String[]{"\u8be6\u60c5", "\u4e22\u5f03"}, (GameUtils.cjkCharWidth << 2) + 30);
                        nextState = 3;
                    }
                    setSubState(nextState);
                }
            }

        } else if (state == 1) {
            update2();
            // A step of 0 means the dialog has finished. A selected index of -1 means it was
            // cancelled and returns to state 0. An index past the known entries returns and leaves
            // the state unchanged.
            if (getStep() == 0) {
                if (getSelectedIndex() != -1) {
                    Item bagItem = panels[0].getCurrentItem();
                    int nextState;
                    if (getSelectedIndex() == 0) {
                        // Each write appends to the request in order, so the field order here is
                        // the byte layout sent for request 21: item id, then player id.
                        ByteBuffer request = GameScreen.createRequest(21);
                        request.writeInt(bagItem.itemId);
                        request.writeInt(SceneManager.playerObject.playerId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else if (getSelectedIndex() == 1) {
                        ByteBuffer request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(bagItem.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else {
                        if (getSelectedIndex() != 2) {
                            return;
                        }
                        setUnitInfo(bagItem, "\u4e22\u5f03\u6570\u91cf");
                        nextState = 5;
                    }

                    setSubState(nextState);
                } else {
                    setSubState(0);
                }
            }
        } else if (state == 2) {
            update2();
            if (getStep() == 0) {
                Item bagItem = panels[0].getCurrentItem();
                int nextState;
                if (getSelectedIndex() != -1) {
                    if (getSelectedIndex() == 0) {
                        ByteBuffer request = GameScreen.createRequest(21);
                        request.writeInt(bagItem.itemId);
                        request.writeInt(SceneManager.playerObject.playerId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else if (getSelectedIndex() == 1) {
                        ByteBuffer request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(bagItem.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else if (getSelectedIndex() == 2) {
                        // Index 2 exists only in this menu. It prompts for a shortcut slot and
                        // hands over to state 4.
                        setHint("\u8bf7\u9009\u62e9\u5feb\u6377\u952e\u4f4d");
                        nextState = 4;
                    } else {
                        if (getSelectedIndex() != 3) {
                            return;
                        }
                        setUnitInfo(bagItem, "\u4e22\u5f03\u6570\u91cf");
                        nextState = 5;
                    }
                } else {
                    nextState = 0;
                }
                setSubState(nextState);
            }
        } else if (state == 3) {
            update2();
            if (getStep() == 0) {
                Item bagItem = panels[0].getCurrentItem();
                int nextState;
                if (getSelectedIndex() != -1) {
                    if (getSelectedIndex() == 0) {
                        ByteBuffer request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(bagItem.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else if (getSelectedIndex() == 1) {
                        setUnitInfo(bagItem, "\u4e22\u5f03\u6570\u91cf");
                        nextState = 5;
                    } else {
                        return;
                    }
                } else {
                    nextState = 0;
                }
                setSubState(nextState);
            }
        } else {
            if (state == 4) {
                update2();
                if (getStep() == 0) {
                    if (getSelectedIndex() != -1) {
                        Item bagItem = panels[0].getCurrentItem();
                        // The chosen dialog index is the shortcut slot, bound to the item's
                        // slotIndex.
                        GameScreen.setHandyTool(getSelectedIndex(), 0, bagItem.slotIndex, true);
                    }
                    setSubState(0);
                }
            } else if (state == 5) {
                update2();
                if (getStep() == 0) {
                    // Only an index above 0 sends the request, with the index written as the
                    // amount. Index 0 and a cancelled choice (-1) both return to state 0 without
                    // sending anything.
                    if (getSelectedIndex() > 0) {
                        Item bagItem = panels[0].getCurrentItem();
                        ByteBuffer request2 = GameScreen.createRequest(23);
                        request2.writeByte(0);
                        request2.writeInt(bagItem.itemId);
                        request2.writeByte(getSelectedIndex());
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        setSubState(0);
                    }
                    setSubState(0);
                }
            } else if (state == 6) {
                update2();
                if (getStep() == 0) {
                    if (getSelectedIndex() != -1) {
                        Item bagItem = panels[0].getCurrentItem();
                        int nextState;
                        if (getSelectedIndex() == 0) {
                            // Requests 26 differ only in the final byte: 0 for the first menu
                            // entry, 1 for the second.
                            ByteBuffer request3 = GameScreen.createRequest(26);
                            request3.writeByte(0);
                            request3.writeInt(bagItem.itemId);
                            request3.writeByte(0);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            nextState = 0;
                        } else if (getSelectedIndex() == 1) {
                            ByteBuffer request3 = GameScreen.createRequest(26);
                            request3.writeByte(0);
                            request3.writeInt(bagItem.itemId);
                            request3.writeByte(1);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            nextState = 0;
                        } else if (getSelectedIndex() == 2) {
                            ByteBuffer request3 = GameScreen.createRequest(22);
                            request3.writeByte(0);
                            request3.writeInt(bagItem.itemId);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            nextState = 0;
                        } else {
                            if (getSelectedIndex() != 3) {
                                return;
                            }
                            setUnitInfo(bagItem, "\u4e22\u5f03\u6570\u91cf");
                            nextState = 5;
                        }

                        setSubState(nextState);
                    } else {
                        setSubState(0);
                    }
                }
            } else if (state == 7) {
                // Key 1 goes back to the list directly, without calling setSubState.
                if (GameView.isKeyPressed(1)) {
                    state = 0;
                } else if (GameView.isKeyPressed(1048576)) {
                    GameScreen.sortSlots();
                    // Sorting reorders the bag, so the cursor is put back on the first entry.
                    panels[0].setIndex(0);
                } else if (GameView.isRightSoftPressed()) {
                    enterScreen((int) pendingAction);
                }
            }
        }

    }

    private void drawFrame(Graphics graphics, int x, int y, int width) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        boolean init = false;
        // Slot highlighting is passed as on only while the screen is open and the sort button is
        // not focused.
        if (!closed && state != 7) {
            init = true;
        }

        drawItemSlot(graphics, x, y + 10 + 8, width, init, -1, 0);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int bx = x + 8 + 10;
        // The button row sits 105 pixels below y, under the slot area.
        int by = y + 10 + 8 + 5 + 69 + 5 + 8;
        drawButton(graphics, bx, by, 0, "\u6574\u7406", state == 7);

        if (state != 0) {
            // The overlay is painted only outside state 0, where a menu or prompt is open.
            paint(graphics);
        }

    }

    /**
     * Resets the slot cursor to 0 before refilling the panel, so amountIndex never points at a
     * stale slot.
     */
    private static void loadAllItems() {
        amountIndex = 0;
        Item[] bagItems = GameScreen.getBagItems();
        panels[0].setItems(0, bagItems, bagItems.length, 2, 9);
    }

    private static void clearSelection2() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    /**
     * Input handler for the equipment view. In state 0, subState 0 walks amountIndex over slots
     * 0..10, so equipItems must hold at least 11 entries. subState 1 moves the cursor inside the
     * bag list. States 1 and 2 act on the menus opened from each side.
     */
    private void handleCursor() {
        Item currentItem;
        if (state == 0) {
            if (subState == 0) {
                // move the cursor across the equipment slots
                if (amountIndex == 0) {
                    if (GameView.isKeyPressed(1)) {
                        enterScreen((int) pendingAction);
                    } else if (GameView.isKeyPressed(2)) {
                        amountIndex = 2;
                    } else if (!GameView.isKeyPressed(4)) {
                        if (GameView.isKeyPressed(8)) {
                            amountIndex = 1;
                        }
                    }

                    // If nothing is targeted yet, show the item in the current slot, if any.
                    if (getTarget() == null) {
                        currentItem = GameScreen.equipItems[amountIndex];
                        if (currentItem != null && currentItem.itemId >= 0) {
                            setTarget(currentItem, null);
                        }
                    }
                } else if (amountIndex == 1) {
                    if (GameView.isKeyPressed(1)) {
                        enterScreen((int) pendingAction);
                    } else if (GameView.isKeyPressed(2)) {
                        amountIndex = 2;
                    } else if (GameView.isKeyPressed(4)) {
                        amountIndex = 0;
                    } else if (GameView.isKeyPressed(8)) {
                        amountIndex = 9;
                    }
                } else if (amountIndex == 2) {
                    if (GameView.isKeyPressed(1)) {
                        amountIndex = 0;
                    } else if (GameView.isKeyPressed(2)) {
                        amountIndex = 4;
                    } else if (!GameView.isKeyPressed(4)) {
                        if (GameView.isKeyPressed(8)) {
                            amountIndex = 3;
                        }
                    }
                } else if (amountIndex == 3) {
                    if (GameView.isKeyPressed(1)) {
                        amountIndex = 9;
                    } else if (GameView.isKeyPressed(2)) {
                        amountIndex = 6;
                    } else if (!GameView.isKeyPressed(4)) {
                        if (GameView.isKeyPressed(8)) {
                            ;
                        }
                    } else {
                        amountIndex = 2;
                    }
                } else if (amountIndex == 4) {
                    if (GameView.isKeyPressed(1)) {
                        amountIndex = 2;
                    } else if (GameView.isKeyPressed(2)) {
                        amountIndex = 5;
                    } else if (!GameView.isKeyPressed(4)) {
                        if (GameView.isKeyPressed(8)) {
                            amountIndex = 6;
                        }
                    }
                } else if (amountIndex == 5) {
                    if (GameView.isKeyPressed(1)) {
                        amountIndex = 4;
                    } else if (GameView.isKeyPressed(2)) {
                        subState = 1;
                    } else if (!GameView.isKeyPressed(4)) {
                        if (GameView.isKeyPressed(8)) {
                            amountIndex = 7;
                        }
                    }
                } else if (amountIndex == 6) {
                    if (GameView.isKeyPressed(1)) {
                        amountIndex = 3;
                    } else if (GameView.isKeyPressed(2)) {
                        amountIndex = 10;
                    } else if (!GameView.isKeyPressed(4)) {
                        if (GameView.isKeyPressed(8)) {
                            ;
                        }
                    } else {
                        amountIndex = 4;
                    }
                } else if (amountIndex == 7) {
                    if (GameView.isKeyPressed(1)) {
                        amountIndex = 4;
                    } else if (GameView.isKeyPressed(2)) {
                        subState = 1;
                    } else if (GameView.isKeyPressed(4)) {
                        amountIndex = 5;
                    } else if (GameView.isKeyPressed(8)) {
                        amountIndex = 8;
                    }
                } else if (amountIndex == 8) {
                    if (GameView.isKeyPressed(1)) {
                        amountIndex = 4;
                    } else if (GameView.isKeyPressed(2)) {
                        subState = 1;
                    } else if (GameView.isKeyPressed(4)) {
                        amountIndex = 7;
                    } else if (GameView.isKeyPressed(8)) {
                        amountIndex = 10;
                    }
                } else if (amountIndex == 9) {
                    if (GameView.isKeyPressed(1)) {
                        enterScreen((int) pendingAction);
                    } else if (GameView.isKeyPressed(2)) {
                        amountIndex = 3;
                    } else if (!GameView.isKeyPressed(4)) {
                        if (GameView.isKeyPressed(8)) {
                            ;
                        }
                    } else {
                        amountIndex = 1;
                    }
                } else if (amountIndex == 10) {
                    if (GameView.isKeyPressed(1)) {
                        amountIndex = 6;
                    } else if (GameView.isKeyPressed(2)) {
                        subState = 1;
                    } else if (GameView.isKeyPressed(4)) {
                        amountIndex = 8;
                    }
                }

                // Refresh the target after any new key. An empty or negative-id slot keeps the
                // previous target.
                if (GameView.hasNewKeys()) {
                    if (subState == 1) {
                        currentItem = panels[0].getCurrentItem();
                        setTarget(currentItem, null);
                    } else {
                        currentItem = GameScreen.equipItems[amountIndex];
                        if (currentItem != null && currentItem.itemId >= 0) {
                            setTarget(currentItem, null);
                        }
                    }
                }

                // Pressing the left soft key on an empty slot moves focus to the bag list instead
                // of opening the slot menu.
                if (GameView.isLeftSoftPressed()) {
                    currentItem = GameScreen.equipItems[amountIndex];
                    if (currentItem == null || currentItem.itemId < 0) {
                        subState = 1;
                        currentItem = panels[0].getCurrentItem();
                        setTarget(currentItem, null);
                        return;
                    }

                    setText(GameConfig2.hintSell, (GameUtils.cjkCharWidth << 2) + 30);
                    setSubState(1);
                } else if (GameView.isRightSoftPressed()) {
                    enterScreen((int) pendingAction);
                }
            } else if (subState == 1) {
                int beforeIndex = panels[0].getIndex();
                int direction = panels[0].moveCursor();
                int afterIndex = panels[0].getIndex();
                if (beforeIndex != afterIndex) {
                    setTarget(panels[0].getCurrentItem(), null);
                }

                if (GameView.isLeftSoftPressed()) {
                    currentItem = panels[0].getCurrentItem();
                    // Only items with itemType 0 get the equip menu here. The left soft key does
                    // nothing on other items.
                    if (currentItem != null && currentItem.itemId >= 0 && currentItem.itemType == 0) {
                        setText(GameConfig2.hintEquip, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(2);
                    }
                } else if (direction != 0 || beforeIndex != afterIndex) {
                    if (GameView.isRightSoftPressed()) {
                        enterScreen((int) pendingAction);
                    }
                } else {
                    subState = 0;
                    currentItem = GameScreen.equipItems[amountIndex];
                    if (currentItem == null || currentItem.itemId < 0) {
                        return;
                    }

                    setTarget(currentItem, null);
                }
            }
        } else {
            int nextState;
            ByteBuffer request;
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    // The menu acts on the equipment slot under the cursor, not on the bag list.
                    currentItem = GameScreen.equipItems[amountIndex];
                    if (getSelectedIndex() == 0) {
                        request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(currentItem.itemId);
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        nextState = 0;
                    } else {
                        if (getSelectedIndex() == 1) {
                            // Request 14 sends only the item id. The state is reset to 0 directly,
                            // without setSubState.
                            request = GameScreen.createRequest(14);
                            request.writeInt(currentItem.itemId);
                            GameScreen.connection.send();
                            GameScreen.startTimer();
                            state = 0;
                            return;
                        }

                        return;
                    }
                } else {
                    nextState = 0;
                }

                setSubState(nextState);
            } else if (state == 2) {
                update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    currentItem = panels[0].getCurrentItem();
                    if (getSelectedIndex() == 0) {
                        // Both choices share the send and startTimer below, so only the request
                        // body differs per branch.
                        request = GameScreen.createRequest(21);
                        request.writeInt(currentItem.itemId);
                        request.writeInt(SceneManager.playerObject.playerId);
                    } else {
                        if (getSelectedIndex() != 1) {
                            return;
                        }

                        request = GameScreen.createRequest(22);
                        request.writeByte(0);
                        request.writeInt(currentItem.itemId);
                    }

                    GameScreen.connection.send();
                    GameScreen.startTimer();
                    setSubState(0);
                    return;
                }

                setSubState(1);
            }
        }

    }

}
