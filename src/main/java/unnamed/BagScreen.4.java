package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

public final class BagScreen {
    Game2 owner = null;
    public static BagScreen instance = null;
    /**
     * Vertical offset that centres one line of text in a 25-pixel box. Shift binds looser than
     * minus, so this is ((25 - fontHeight) >> 1) + 2. For example, a font height of 13 gives 8. A
     * font taller than 25 falls back to 2.
     */
    public static final int textBaseline = 25 - Logger.fontHeight < 0 ? 2 : (25 - Logger.fontHeight >> 1) + 2;
    public static Image[] images = new Image[55];
    public static EquipSlot[] panels = new EquipSlot[3];
    public static byte colorIndex;
    public static byte state;
    public static byte subState;
    public static int cooldown;
    public static boolean closed;
    public static byte pendingAction;
    public static byte drawFlag;
    public static byte selectedIndex;
    public static byte amount;
    public static byte amountIndex;
    public static boolean dirty;
    public static int scrollOffset;
    public static int frameCount;
    public static int gridY;
    public static short listAreaHeight;
    public static short columns;
    public static String pendingMessage;
    public static byte dirty2;
    public static byte[] gridItems;
    public byte cursorTick = 0;
    public static int elapsed;
    public static int battleTurn;
    public static byte attrFilter;
    public static byte altFlag;
    public static Image backgroundImage;

    /**
     * Eleven equipment slots surround a 60x60 portrait. A slot is highlighted only while the
     * screen is open, in substate 0, with amountIndex on that slot. A negative itemId draws the
     * empty-slot badge instead of the item.
     */
    private void drawEquipment(Graphics graphics, int x, int y, int w) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        int j = x;
        int k = y;
        j += 30;
        k += 42;
        drawBorderedRect(graphics, j, k, 60, 60, 1, 0);

        Unit unit = (Unit) SceneManager.playerObject;
        SceneManager.playerObject.idleAnim.setPalette(unit.animState);
        SceneManager.playerObject.idleAnim.drawFrame(graphics, 0, j + 30, k + 46, false, false);
        boolean flag = false;
        if (!closed && subState == 0 && amountIndex == 0) {
            flag = true;
        }

        if (Game2.equipItems[0].itemId >= 0) {
            drawIconFrame(graphics, j - 22, k - 22, flag);
            Game2.drawSlot(graphics, j - 22 + 2, k - 22 + 2, Game2.equipItems[0]);
        } else {
            drawIconWithBadge(graphics, j - 22, k - 22, 0, flag);
        }

        boolean flag1 = false;
        if (!closed && subState == 0 && amountIndex == 1) {
            flag1 = true;
        }

        if (Game2.equipItems[1].itemId >= 0) {
            drawIconFrame(graphics, j + 30 - 10, k - 22, flag1);
            Game2.drawSlot(graphics, j + 30 - 10 + 2, k - 22 + 2, Game2.equipItems[1]);
        } else {
            drawIconWithBadge(graphics, j + 30 - 10, k - 22, 1, flag1);
        }

        boolean flag2 = false;
        if (!closed && subState == 0 && amountIndex == 9) {
            flag2 = true;
        }

        // Slot 9 sits top-right, between slots 1 and 3 in the drawing order.
        if (Game2.equipItems[9].itemId >= 0) {
            drawIconFrame(graphics, j + 60 + 2, k - 22, flag2);
            Game2.drawSlot(graphics, j + 60 + 2 + 2, k - 22 + 2, Game2.equipItems[9]);
        } else {
            drawIconWithBadge(graphics, j + 60 + 2, k - 22, 9, flag2);
        }

        boolean flag3 = false;
        if (!closed && subState == 0 && amountIndex == 2) {
            flag3 = true;
        }

        if (Game2.equipItems[2].itemId >= 0) {
            drawIconFrame(graphics, j - 22, k + 6, flag3);
            Game2.drawSlot(graphics, j - 22 + 2, k + 6 + 2, Game2.equipItems[2]);
        } else {
            drawIconWithBadge(graphics, j - 22, k + 6, 2, flag3);
        }

        boolean flag4 = false;
        if (!closed && subState == 0 && amountIndex == 3) {
            flag4 = true;
        }

        if (Game2.equipItems[3].itemId >= 0) {
            drawIconFrame(graphics, j + 60 + 2, k + 6, flag4);
            Game2.drawSlot(graphics, j + 60 + 2 + 2, k + 6 + 2, Game2.equipItems[3]);
        } else {
            drawIconWithBadge(graphics, j + 60 + 2, k + 6, 3, flag4);
        }

        boolean flag5 = false;
        if (!closed && subState == 0 && amountIndex == 4) {
            flag5 = true;
        }

        if (Game2.equipItems[4].itemId >= 0) {
            drawIconFrame(graphics, j - 22, k + 30 + 4, flag5);
            Game2.drawSlot(graphics, j - 22 + 2, k + 30 + 4 + 2, Game2.equipItems[4]);
        } else {
            drawIconWithBadge(graphics, j - 22, k + 30 + 4, 4, flag5);
        }

        boolean flag6 = false;
        if (!closed && subState == 0 && amountIndex == 6) {
            flag6 = true;
        }

        if (Game2.equipItems[6].itemId >= 0) {
            drawIconFrame(graphics, j + 60 + 2, k + 30 + 4, flag6);
            Game2.drawSlot(graphics, j + 60 + 2 + 2, k + 30 + 4 + 2, Game2.equipItems[6]);
        } else {
            drawIconWithBadge(graphics, j + 60 + 2, k + 30 + 4, 6, flag6);
        }

        boolean flag7 = false;
        if (!closed && subState == 0 && amountIndex == 5) {
            flag7 = true;
        }

        if (Game2.equipItems[5].itemId >= 0) {
            drawIconFrame(graphics, j - 22, k + 60 + 2, flag7);
            Game2.drawSlot(graphics, j - 22 + 2, k + 60 + 2 + 2, Game2.equipItems[5]);
        } else {
            drawIconWithBadge(graphics, j - 22, k + 60 + 2, 5, flag7);
        }

        boolean flag8 = false;
        if (!closed && subState == 0 && amountIndex == 7) {
            flag8 = true;
        }

        if (Game2.equipItems[7].itemId >= 0) {
            drawIconFrame(graphics, j + 6, k + 60 + 2, flag8);
            Game2.drawSlot(graphics, j + 6 + 2, k + 60 + 2 + 2, Game2.equipItems[7]);
        } else {
            drawIconWithBadge(graphics, j + 6, k + 60 + 2, 7, flag8);
        }

        boolean flag9 = false;
        if (!closed && subState == 0 && amountIndex == 8) {
            flag9 = true;
        }

        if (Game2.equipItems[8].itemId >= 0) {
            drawIconFrame(graphics, j + 30 + 4, k + 60 + 2, flag9);
            Game2.drawSlot(graphics, j + 30 + 4 + 2, k + 60 + 2 + 2, Game2.equipItems[8]);
        } else {
            drawIconWithBadge(graphics, j + 30 + 4, k + 60 + 2, 8, flag9);
        }

        boolean flag10 = false;
        if (!closed && subState == 0 && amountIndex == 10) {
            flag10 = true;
        }

        if (Game2.equipItems[10].itemId >= 0) {
            drawIconFrame(graphics, j + 60 + 2, k + 60 + 2, flag10);
            Game2.drawSlot(graphics, j + 60 + 2 + 2, k + 60 + 2 + 2, Game2.equipItems[10]);
        } else {
            drawIconWithBadge(graphics, j + 60 + 2, k + 60 + 2, 10, flag10);
        }

        Game2.drawLetters(graphics, j + 28, k + 60 - 9, "LV");
        Game2.drawNumber(graphics, j + 28 + 16 + 1, k + 60 - 8, String.valueOf(SceneManager.playerObject.level), 1, 0);

        // attribute table to the right of the equipment slots
        int l = y + 17;
        // j is already x + 30, so the attribute table starts at x + 118.
        j += 88;
        drawBorderedRect(graphics, j, l, 114, 110, 0, 0);
        l += 3;
        j += 2;

        // Eight rows on a 13-pixel pitch. Each label is a 48x12 strip cut from images[16] at row
        // j1 * 12. Values are drawn right-aligned at the table's right edge.
        for (int j1 = 0; j1 < 8; ++j1) {
            Game2.drawClippedImage(graphics, images[16], j, l + j1 * 13, 0, j1 * 12, 48, 12);
            String s = null;
            switch (j1) {
                case 0:
                    s = new StringBuffer().append(Game2.curHpBase).append("-").append(Game2.curMpBase).toString();
                    break;
                case 1:
                    s = new StringBuffer().append(Game2.attackBase).append("-").append(Game2.defenseBase).toString();
                    break;
                case 2:
                    s = String.valueOf(Game2.defense);
                    break;
                case 3:
                    s = String.valueOf(Game2.bonusDefense);
                    break;
                case 4:
                    s = String.valueOf(Game2.dodgeBase);
                    break;
                case 5:
                    s = String.valueOf(Game2.critBase);
                    break;
                case 6:
                    s = String.valueOf(Game2.critChance);
                    break;
                case 7:
                    s = String.valueOf(Game2.bonusB);
                    break;
                default:
                    break;
            }

            Game2.drawNumber(graphics, j + 109, l + j1 * 13 + 2, s, -1, 0);
        }

        // l is y + 20 here, so the panel starts at y + 130.
        int panelY = l + 110;
        int panelW = w - 16;
        int panelX = x + 8;
        drawBorderedRect(graphics, panelX, panelY, panelW, 56, 2, 16777215);
        boolean focused = false;
        if (subState == 1) {
            focused = true;
        }

        panels[0].draw(graphics, panelX, panelY, panelW, 56, focused);
        int textY = panelY + 64;
        int textX = x + 8;
        drawBorderedRect(graphics, textX, textY, panelW, 25, 0, 0);
        drawBorderedRect(graphics, textX, textY + 25, panelW, 50, 0, 0);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        if (!closed) {
            if (subState == 0) {
                String var22;
                if (Game2.equipItems[amountIndex] != null && Game2.equipItems[amountIndex].itemId >= 0) {
                    graphics.setColor(getQualityColor(Game2.equipItems[amountIndex].effectKind));
                    var22 = Game2.equipItems[amountIndex].describeEnhance();
                } else {
                    graphics.setColor(16777215);
                    var22 = GameData.slotNames[amountIndex];
                }

                graphics.drawString(var22, textX + 5, textY + textBaseline, 20);
                textY += 29;
                if (Game2.equipItems[amountIndex] != null && Game2.equipItems[amountIndex].itemId >= 0) {
                    drawItemDetail(graphics, textX, textY, panelW, 50, getQualityColor(Game2.equipItems[amountIndex].effectKind));
                } else {
                    graphics.setColor(16777215);
                    graphics.drawString("确定键可更换装备", textX + 5, textY + textBaseline, 20);
                }
            } else {
                // Outside substate 0 the description comes from the item selected in panels[0].
                Item var23;
                if ((var23 = panels[0].getItem()) != null && var23.itemId > 0) {
                    graphics.setColor(getQualityColor(var23.effectKind));
                    graphics.drawString(var23.describeEnhance(), textX + 3, textY + textBaseline, 20);
                    textY += 25;
                    drawItemDetail(graphics, textX, textY, panelW, 50, getQualityColor(var23.effectKind));
                }
            }
        }

        // The overlay is drawn last so it covers the panels beneath.
        if (state != 0) {
            this.paint(graphics);
        }

    }

    /**
     * Moves amount right to the first non-empty cell in the selected row, starting with the
     * current column. If the rest of the row is empty, amount is left unchanged.
     */
    private static void skipEmptyColumnsRight() {
        int i = 0;

        for (int j = amount; j < GameData.mapColumns; ++j) {
            int k = selectedIndex * GameData.mapColumns + j;
            if (GameData.mapCells[k] != -1) {
                amount += i;
                break;
            }

            ++i;
        }

    }

    /**
     * In state 0 the keys move over the grid. States 1 to 5 are dialogs, and each returns to state
     * 0 once resolved.
     */
    private void handleKeys() {
        int i;
        byte b;
        int j;
        int k;
        if (state == 0) {
            // Moving up from row 0 clamps the row to 0 and sets closed instead.
            if (Input.isKeyPressed(1)) {
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                    closed = true;
                } else if (GameData.mapCells[selectedIndex * GameData.mapColumns + amount] == -1) {
                    i = 0;

                    for (j = amount; j >= 0; --j) {
                        k = selectedIndex * GameData.mapColumns + j;
                        if (GameData.mapCells[k] != -1) {
                            amount -= i;
                            break;
                        }

                        ++i;
                    }

                    i = 0;

                    for (j = amount; j < GameData.mapColumns; ++j) {
                        k = selectedIndex * GameData.mapColumns + j;
                        if (GameData.mapCells[k] != -1) {
                            amount += i;
                            break;
                        }

                        ++i;
                    }
                }
            } else if (Input.isKeyPressed(2)) {
                ++selectedIndex;
                if (selectedIndex >= GameData.mapRows) {
                    selectedIndex = (byte) (GameData.mapRows - 1);
                }

                // Same left-then-right snap as the up key. A cell value of -1 marks an empty grid
                // position.
                if (GameData.mapCells[selectedIndex * GameData.mapColumns + amount] == -1) {
                    i = 0;

                    for (j = amount; j >= 0; --j) {
                        k = selectedIndex * GameData.mapColumns + j;
                        if (GameData.mapCells[k] != -1) {
                            amount -= i;
                            // A hit on the left returns from handleKeys outright, so the soft keys
                            // are not polled on this frame.
                            return;
                        }

                        ++i;
                    }

                    i = 0;

                    for (j = amount; j < GameData.mapColumns; ++j) {
                        k = selectedIndex * GameData.mapColumns + j;
                        if (GameData.mapCells[k] != -1) {
                            amount += i;
                            break;
                        }

                        ++i;
                    }
                }
            } else if (Input.isKeyPressed(4)) {
                // The search starts one column over, so the step count starts at 1. If no filled
                // cell exists on that side, amount does not move.
                i = 1;

                for (j = amount - 1; j >= 0; --j) {
                    k = selectedIndex * GameData.mapColumns + j;
                    if (GameData.mapCells[k] != -1) {
                        amount -= i;
                        break;
                    }

                    ++i;
                }

                if (amount < 0) {
                    amount = 0;
                }
            } else if (Input.isKeyPressed(8)) {
                i = 1;

                for (j = amount + 1; j < GameData.mapColumns; ++j) {
                    k = selectedIndex * GameData.mapColumns + j;
                    if (GameData.mapCells[k] != -1) {
                        amount += i;
                        break;
                    }

                    ++i;
                }

                if (amount >= GameData.mapColumns) {
                    amount = (byte) (GameData.mapColumns - 1);
                }
            }

            if (Input.isLeftSoftPressed()) {
                b = GameData.mapCells[selectedIndex * GameData.mapColumns + amount];
                // Entries with defense below 2 get the full option list, others only the first two
                // options. The width is four character widths plus 30 pixels; for example,
                // charWidth 12 gives 78.
                setLines(GameData.itemInfos[b].defense < 2 ? GameData.names : new String[]{GameData.names[0], GameData.names[1]}, (Logger.charWidth << 2) + 30);
                setSubState(1);
            }

            if (Input.isRightSoftPressed()) {
                enterScreen((int) pendingAction);
                return;
            }
        } else {
            int next;
            if (state == 1) {
                this.update2();
                // While getStep() is non-zero the dialog stays open and nothing else is handled
                // this frame.
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    i = selectedIndex * GameData.mapColumns + amount;
                    b = GameData.mapCells[i];
                    j = 1;
                    // j is 1 only when bonusD covers the price. Options 0 and 2 both refuse with
                    // messages[0] otherwise.
                    if (Game2.bonusD < GameData.itemInfos[b].price) {
                        j = 0;
                    }
                    // Checks run in a fixed order: cost, then alarmRight above 0, then level below
                    // 9. The first failure shows its message in substate 5. Passing all three
                    // opens the confirmation in substate 4.
                    if (getSelectedIndex() == 0) {
                        if (j == 0) {
                            setText(GameData.messages[0]);
                            k = 5;
                        } else if (Game2.alarmRight <= 0) {
                            setText(GameData.messages[1]);
                            k = 5;
                        } else if (GameData.itemInfos[b].level >= 9) {
                            setText(GameData.messages[2]);
                            k = 5;
                        } else {
                            setMessage(GameData.itemInfos[b].name, GameData.messages[3]);
                            k = 4;
                        }
                    } else {
                        if (getSelectedIndex() == 1) {
                            setSubState(5);
                            StringBuffer b1;
                            (b1 = new StringBuffer()).append(GameData.itemInfos[b].name);
                            b1.append("|技能描述:|");
                            b1.append(GameData.itemInfos[b].description);
                            setText(b1.toString());
                            return;
                        }

                        // Any option other than 0, 1 or 2 leaves the substate unchanged.
                        if (getSelectedIndex() != 2) {
                            return;
                        }

                        // Option 2 needs level 1 or more and enough bonusD before asking for a
                        // shortcut slot in substate 3.
                        if (GameData.itemInfos[b].level < 1) {
                            setText(GameData.messages[4]);
                            k = 5;
                        } else if (j == 0) {
                            setText(GameData.messages[0]);
                            k = 5;
                        } else {
                            setHint("请选择快捷键位");
                            k = 3;
                        }
                    }

                    setSubState(k);
                    return;
                }

                next = 0;
            } else if (state == 2) {
                Game2.scrollText();
                if (!Input.isLeftSoftPressed() && !Input.isRightSoftPressed()) {
                    return;
                }

                next = 0;
            } else if (state == 3) {
                this.update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    b = GameData.mapCells[selectedIndex * GameData.mapColumns + amount];
                    // The chosen menu index is passed as the shortcut slot for this cell's entry.
                    Game2.setHandyTool(getSelectedIndex(), 1, b, true);
                }

                next = 0;
            } else if (state == 4) {
                this.update2();
                if (getStep() != 0) {
                    return;
                }

                if (getSelectedIndex() != -1) {
                    b = GameData.mapCells[selectedIndex * GameData.mapColumns + amount];
                    if (getSelectedIndex() == 0) {
                        ByteBuffer b1;
                        (b1 = Game2.createRequest(16)).writeString(GameData.itemInfos[b].type);
                        b1.writeShort(GameData.itemInfos[b].id);
                        Game2.connection.send();
                        Game2.startTimer();
                    }
                }

                next = 0;
            } else {
                if (state != 5) {
                    return;
                }

                this.update2();
                if (getStep() != 0) {
                    return;
                }

                next = 0;
            }

            setSubState(next);
        }
    }

    private void drawDetailPanel(Graphics graphics, int x, int y, int w, int hgt) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        byte b = GameData.mapCells[selectedIndex * GameData.mapColumns + amount];
        if (state == 2) {
            int i = x + 8;
            int j = y + 8;
            int k = w - 16;
            drawBorderedRect(graphics, i, j, k, 25, 1, 0);
            graphics.setColor(16777215);
            graphics.drawString(GameData.itemInfos[b].name, i + (k >> 1), j + textBaseline, 17);
            j += 29;
            // Leaves the 8-pixel top margin, the 25-pixel name box, a 4-pixel gap and an 8-pixel
            // bottom margin. For example, hgt 200 gives 155.
            int i1 = hgt - 8 - 25 - 4 - 8;
            drawBorderedRect(graphics, i, j, k, i1, 1, 0);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Game2.drawStackedTile(graphics, i, j, k, i1);
            return;
        }

        // A 116-pixel box, right-aligned with an 8-pixel margin.
        int k = x + w - 116 - 8;
        int l = y + 8;
        drawBorderedRect(graphics, k, l, 116, 25, 1, 0);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        Game2.drawClippedImage(graphics, images[15], k + 2, l + 5, 0, 0, 36, 14);
        Game2.drawNumber(graphics, k + 116 - 1, l + 9, String.valueOf(Game2.alarmRight), -1, 0);
        int i = x + 8;
        int j = y + 8 + 25 + 8 + 3;
        int gridW = w - 16;
        // j is y + 44, so this is hgt - 102, leaving room below for the title box. For example,
        // hgt 240 gives a 138-pixel grid.
        int i1 = y + hgt - j - 8 - 25 - 25;
        drawBorderedRect(graphics, i, j, gridW, i1, 1, 0);
        this.drawGrid(graphics, i, j, gridW, i1);
        short bonus = Game2.bonusD;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        Game2.drawClippedImage(graphics, images[15], i + 2, j + 2, 0, 14, 36, 14);
        Game2.drawNumber(graphics, i + 2 + 43, j + 6, String.valueOf(bonus), 1, 0);
        int titleY = j + (i1 + 8);
        // Centres the 175-pixel title box horizontally.
        int titleX = x + (w - 175 >> 1);
        drawBorderedRect(graphics, titleX, titleY, 175, 25, 1, 0);
        graphics.setColor(16777215);
        StringBuffer b2;
        (b2 = new StringBuffer()).append(GameData.itemInfos[b].name);
        b2.append(" lv.");
        b2.append(GameData.itemInfos[b].level);
        b2.append(" ");
        b2.append(GameData.itemInfos[b].id);
        graphics.drawString(b2.toString(), titleX + 87, titleY + textBaseline, 17);
        // The dialog states paint over the grid and title. State 2 returns earlier with its own
        // text view.
        if (state == 1 || state == 3 || state == 4 || state == 5) {
            this.paint(graphics);
        }
    }

    private void drawGrid(Graphics graphics, int x, int y, int w, int hgt) {
        // ease the grid offset halfway toward centring the selected cell
        int i = y + (hgt - 24 >> 1) - selectedIndex * 64;
        // Precedence makes this (gridY + i) >> 1, so the offset moves half the remaining distance
        // each frame. For example, starting at 0 with a target of 100, it goes 50, 75, 87 on the
        // next frames. The column offset below eases the same way.
        gridY = gridY + i >> 1;
        i = x + (w - 24 >> 1) - amount * 64;
        frameCount = frameCount + i >> 1;
        int k = frameCount;
        int j = gridY;

        for (int row = 0; row < GameData.mapRows; ++row) {
            for (int col = 0; col < GameData.mapColumns; ++col) {
                graphics.setClip(x, y, w, hgt);
                int k1 = row * GameData.mapColumns + col;
                byte b;
                if ((b = GameData.mapCells[k1]) != -1) {
                    ItemInfo part = GameData.itemInfos[b];
                    boolean flag = true;
                    if (part.hp > 0) {
                        // prerequisite cell: draw the connecting line, grey while it is not yet unlocked
                        int parentId = part.hp % 100;
                        ItemInfo part1;
                        if ((part1 = GameData.itemInfos[parentId]).level < part.requiredLevel) {
                            flag = false;
                        }

                        if (!flag) {
                            graphics.setColor(88, 92, 92);
                        } else {
                            graphics.setColor(226, 233, 29);
                        }

                        int l1;
                        // Only the cells above, left and right are checked. A line runs across the
                        // 40-pixel gap between tiles, which is the 64 pitch minus the 24-pixel
                        // tile.
                        if ((l1 = k1 - GameData.mapColumns) >= 0 && GameData.mapCells[l1] == parentId) {
                            drawThickLine(graphics, k + 12, j - 1, k + 12, j - 40);
                        }

                        if ((l1 = k1 - 1) >= 0 && GameData.mapCells[l1] == parentId) {
                            drawThickLine(graphics, k - 1, j + 12, k - 40, j + 12);
                        }

                        if ((l1 = k1 + 1) >= 0 && GameData.mapCells[l1] == parentId) {
                            drawThickLine(graphics, k + 24, j + 12, k + 24 + 40, j + 12);
                        }
                    }

                    drawSkillTile(graphics, b, GameData.itemInfos[b].rarity, k, j, flag);
                }

                k += 64;
            }

            j += 64;
            k = frameCount;
        }

        if (!closed) {
            // The cursor uses the eased offsets, so it follows the grid as it scrolls.
            drawCursor(graphics, frameCount + amount * 64 - 12, gridY + selectedIndex * 64 + 12, true);
        }

    }

}
