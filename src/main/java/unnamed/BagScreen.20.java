package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.Request;

public final class BagScreen {
    GameScreen gameScreen = null;
    public static BagScreen instance = null;
    /**
     * Centres text in the 25-pixel title bar. Subtraction binds before the shift, so a fontHeight
     * of 15 gives (10 >> 1) + 2 = 7. A font taller than the bar falls back to an offset of 2.
     */
    public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
    public static Image[] images = new Image[55];
    public static ItemList[] itemLists = new ItemList[3];
    public static byte selectedIndex;
    public static byte subState;
    public static int cooldown;
    public static byte menuChoice;
    public static int chosenOption;
    public static byte mode;
    public static Image backgroundImage;
    public static byte currentArea;
    public static short[] itemSlotIds;
    public static short[] itemQuantities;
    public static short[] equipSlotIds;
    public static byte[] mapData;
    public static String[] mapNames;
    public static short currentMapId;
    public static short cursorX;
    public static short cursorY;
    public static String currentMapName;
    public static short mapWidth;
    public static short mapHeight;
    public static byte dirty2;
    public static String[] rankNames;
    public static String[] loserNames;
    public static int goldChange;

    // States: 0 browse the local map, 1 and 3 menus, 2 message, 4-5 load the world map,
    // 6 pick an area, 7-8 load the area map, 9 wait for the server
    private void updateWorldMap() {

        // Key 1 moves up, 2 down, 4 left and 8 right. A press is tested before a hold, so a press
        // moves 2 pixels and a hold moves 4. Each branch returns, so only one direction applies
        // per frame.
        if (BagScreen.selectedIndex == 0) {
            if (BagScreen.backgroundImage == null) {
                return;
            }
            if (GameView.isKeyPressed(1)) {
                // The guard keeps cursorY from going below 0: it must be at least 2 before
                // subtracting 2.
                if (BagScreen.cursorY > 1) {
                    BagScreen.cursorY = (short) (BagScreen.cursorY - 2);
                }
                return;
            }
            if (GameView.isKeyHeld(1)) {
                if (BagScreen.cursorY > 3) {
                    BagScreen.cursorY = (short) (BagScreen.cursorY - 4);
                }
                return;
            }
            if (GameView.isKeyPressed(8)) {
                // cursorX is at most width - 2 before adding 2, so it stays within 0 to the image
                // width.
                if (BagScreen.cursorX < BagScreen.backgroundImage.getWidth() - 1) {
                    BagScreen.cursorX = (short) (BagScreen.cursorX + 2);
                }
                return;
            }
            if (GameView.isKeyHeld(8)) {
                if (BagScreen.cursorX < BagScreen.backgroundImage.getWidth() - 3) {
                    BagScreen.cursorX = (short) (BagScreen.cursorX + 4);
                }
                return;
            }
            if (GameView.isKeyPressed(2)) {
                if (BagScreen.cursorY < BagScreen.backgroundImage.getHeight() - 1) {
                    BagScreen.cursorY = (short) (BagScreen.cursorY + 2);
                }
                return;
            }
            if (GameView.isKeyHeld(2)) {
                if (BagScreen.cursorY < BagScreen.backgroundImage.getHeight() - 3) {
                    BagScreen.cursorY = (short) (BagScreen.cursorY + 4);
                }
                return;
            }
            if (GameView.isKeyPressed(4)) {
                if (BagScreen.cursorX > 1) {
                    BagScreen.cursorX = (short) (BagScreen.cursorX - 2);
                }
                return;
            }
            if (GameView.isKeyHeld(4)) {
                if (BagScreen.cursorX > 3) {
                    BagScreen.cursorX = (short) (BagScreen.cursorX - 4);
                }
                return;
            }
            if (GameView.isLeftSoftPressed()) {
                // currentMapId is set by the hit test in paintWorldMap, not here. It is 0 or more
                // only while the cursor sat on a marker in the last paint, and only then are the
                // travel options offered.
                if (BagScreen.currentMapId >= 0) {
                    // Menu width fits four CJK characters plus 30 pixels of padding.
                    showMenu(new String[]{"自动寻路", "快速跳转", "世界地图"}, BagScreen.cjkCharWidthTimesFour() + 30);
                    BagScreen.selectedIndex = 1;
                    return;
                }
                showMenu(new String[]{"世界地图"}, BagScreen.cjkCharWidthTimesFour() + 30);
                // State 3 has a single entry, so selection 0 there means the world map.
                BagScreen.selectedIndex = 3;
                return;
            }
            if (GameView.isRightSoftPressed()) {
                changeScreen(14);
            }
            return;
        }

        if (BagScreen.selectedIndex == 1) {
            updateMenu();
            if (menuStatus() != 0) {
                return;
            }
            // -1 means the menu was cancelled. Otherwise chosenOption follows the order of the
            // entries offered in state 0.
            if (menuSelection() == -1) {
                setState(0);
                return;
            }
            if (BagScreen.chosenOption == 0) {
                // No pathfinding is started toward the map the player is already on.
                if (BagScreen.currentMapId == SceneManager.mapId) {
                    showMessage("已在目标地图，不需要寻路");
                    BagScreen.selectedIndex = 2;
                } else {
                    GameScreen.startPathfinding(BagScreen.currentMapId, -1);
                    BagScreen.selectedIndex = 0;
                }
                return;
            }
            if (BagScreen.chosenOption == 1) {
                // Request 119 carries only the target map id. The screen returns to browsing at
                // once, with the timer running until the reply.
                Request request = GameScreen.createRequest(119);
                request.writeShort(BagScreen.currentMapId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                BagScreen.selectedIndex = 0;
                return;
            }
            if (BagScreen.chosenOption == 2) {
                BagScreen.selectedIndex = 4;
                // cooldown is reset so that state 4 loads the world map on its third tick.
                BagScreen.cooldown = 0;
                GameScreen.startTimer();
            }
            return;
        }

        if (BagScreen.selectedIndex == 2) {
            updateMenu();
            if (menuStatus() == 0) {
                setState(0);
            }
            return;
        }

        if (BagScreen.selectedIndex == 3) {
            updateMenu();
            if (menuStatus() == 0) {
                if (menuSelection() == 0) {
                    BagScreen.selectedIndex = 4;
                    BagScreen.cooldown = 0;
                    GameScreen.startTimer();
                    return;
                }
                setState(0);
            }
            return;
        }

        if (BagScreen.selectedIndex == 4) {
            BagScreen.cooldown++;
            if (BagScreen.cooldown > 2) {
                BagScreen.cooldown = 0;
                // The old image is dropped and collected before loading, so two full-size maps are
                // never held at once.
                BagScreen.backgroundImage = null;
                System.gc();
                BagScreen.backgroundImage = ResourceLoader.loadImage(new StringBuffer().append("worldmap").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
                // Grid selection starts on the area the player is in.
                BagScreen.menuChoice = BagScreen.currentArea;
                // cooldown is 0 here, and state 5 counts it up to 6 to drive the zoom-out
                // rectangle in paintWorldMap.
                BagScreen.selectedIndex = 5;
                GameScreen.stopTimer();
            }
            return;
        }

        if (BagScreen.selectedIndex == 5) {
            BagScreen.cooldown++;
            if (BagScreen.cooldown < 6) {
                return;
            }
            BagScreen.selectedIndex = 6;
            return;
        }

        if (BagScreen.selectedIndex == 6) {
            // The world map is a 3x3 grid of areas
            if (GameView.isKeyPressed(1)) {
                if (BagScreen.menuChoice >= 3) {
                    BagScreen.menuChoice = (byte) (BagScreen.menuChoice - 3);
                }
                return;
            }
            if (GameView.isKeyPressed(2)) {
                if (BagScreen.menuChoice <= 5) {
                    BagScreen.menuChoice = (byte) (BagScreen.menuChoice + 3);
                }
                return;
            }
            if (GameView.isKeyPressed(4)) {
                if (BagScreen.menuChoice > 0) {
                    BagScreen.menuChoice = (byte) (BagScreen.menuChoice - 1);
                }
                return;
            }
            if (GameView.isKeyPressed(8)) {
                if (BagScreen.menuChoice < 8) {
                    BagScreen.menuChoice = (byte) (BagScreen.menuChoice + 1);
                }
                return;
            }
            if (GameView.isLeftSoftPressed()) {
                byte area = BagScreen.menuChoice;
                // Choosing the current area reloads its map directly. Any other area sends request
                // 85 with the index and waits in state 9, where this method does nothing.
                if (BagScreen.currentArea == area) {
                    BagScreen.selectedIndex = 7;
                    BagScreen.cooldown = 0;
                } else {
                    Request request = GameScreen.createRequest(85);
                    request.writeByte(area);
                    GameScreen.connection.send();
                    BagScreen.selectedIndex = 9;
                }
                GameScreen.startTimer();
                return;
            }
            // Cancel reloads the current area's map. The zoom-in still starts from the cell in
            // menuChoice.
            if (GameView.isRightSoftPressed()) {
                BagScreen.selectedIndex = 7;
                BagScreen.cooldown = 0;
                GameScreen.startTimer();
            }
            return;
        }

        if (BagScreen.selectedIndex == 7) {
            BagScreen.cooldown++;
            if (BagScreen.cooldown > 2) {
                // Set to 6 so state 8 counts down to 0, shrinking the zoom-in rectangle's progress
                // each tick.
                BagScreen.cooldown = 6;
                BagScreen.backgroundImage = null;
                System.gc();
                BagScreen.backgroundImage = ResourceLoader.loadImage(new StringBuffer().append("areamap_").append(BagScreen.currentArea).append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0,
                        0);
                // The size is kept so the border and both zoom animations can use it after
                // backgroundImage is replaced.
                BagScreen.mapWidth = (short) BagScreen.backgroundImage.getWidth();
                BagScreen.mapHeight = (short) BagScreen.backgroundImage.getHeight();
                BagScreen.selectedIndex = 8;
                GameScreen.stopTimer();
            }
            return;
        }

        if (BagScreen.selectedIndex != 8) {
            return;
        }
        BagScreen.cooldown--;
        if (BagScreen.cooldown > 0) {
            return;
        }
        BagScreen.selectedIndex = 0;
    }

    private static int cjkCharWidthTimesFour() {
        return GameUtils.cjkCharWidth * 4;
    }

    private void paintWorldMap(Graphics graphics) {
        // The 240x320 frame is centred. The padded inner width is 240 - 16 = 224.
        int screenLeft = (GameConfig.screenWidth - 240) >> 1;
        int screenRight = screenLeft + 240;
        int screenTop = (GameConfig.screenHeight - 320) >> 1;
        int paddedLeft = screenLeft + 8;
        int paddedRight = screenRight - 8;
        int paddedTop = screenTop + 8;

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, screenLeft, screenTop, 240, 320);

        if (BagScreen.backgroundImage == null) {
            return;
        }

        drawPanel(graphics, paddedLeft, paddedTop, paddedRight - paddedLeft, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        String locationName = "世界地图";
        // States up to 4 show the area map, so the title shows the marker under the cursor, or
        // "---" when there is none.
        if (BagScreen.selectedIndex <= 4) {
            if (BagScreen.currentMapName != null) {
                locationName = BagScreen.currentMapName;
            } else {
                locationName = "---";
            }
        }
        graphics.drawString(locationName, paddedLeft + 112, paddedTop + BagScreen.textBaseline, 17);

        int mapTop = paddedTop + 33;
        int hintTop = mapTop + 20;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if (BagScreen.selectedIndex <= 4) {
            // Centred using mapWidth, the last area map's width, which stays valid in state 4
            // while backgroundImage is still the area map.
            int mapLeft = paddedLeft + ((paddedRight - paddedLeft) - BagScreen.mapWidth >> 1);
            if (BagScreen.backgroundImage != null) {
                graphics.drawImage(BagScreen.backgroundImage, mapLeft, hintTop, 20);
            }
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(mapLeft, hintTop, BagScreen.mapWidth, BagScreen.mapHeight);
            boolean found = false;
            // These are parallel arrays indexed together: map id, x, y, marker kind and name.
            // Every one must be at least as long as itemSlotIds.
            if (BagScreen.itemSlotIds != null) {
                for (int index = 0; index < BagScreen.itemSlotIds.length; index++) {
                    short mapId = BagScreen.itemSlotIds[index];
                    short markerX = BagScreen.itemQuantities[index];
                    short markerY = BagScreen.equipSlotIds[index];
                    // Kind 0 hides the marker. Kind m draws images[38 + m], or images[49 + m] when
                    // highlighted, so m must be 1 to 5 to stay inside the 55 images.
                    int markerMode = BagScreen.mapData[index];
                    if (markerMode > 0) {
                        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        Image markerImage = BagScreen.images[39 + markerMode - 1];
                        // The marker under the cursor is highlighted and becomes the target
                        if (Math.abs(BagScreen.cursorX - markerX) < 6 &&
                            Math.abs(BagScreen.cursorY - markerY) < 6) {
                            found = true;
                            markerImage = BagScreen.images[50 + markerMode - 1];
                            BagScreen.currentMapId = mapId;
                            BagScreen.currentMapName = BagScreen.mapNames[index];
                        }
                        graphics.drawImage(markerImage, mapLeft + markerX, hintTop + markerY, 3);
                    }
                }
                // Clearing the target here makes the next left soft key offer only the world map.
                if (!found) {
                    BagScreen.currentMapId = -1;
                    BagScreen.currentMapName = null;
                }
                // Anchor 20 is TOP|LEFT and anchor 3 is the centre. The cursor icon sits 15 pixels
                // left of the cursor point.
                drawIcon(graphics, mapLeft + BagScreen.cursorX - 15, hintTop + BagScreen.cursorY, true);
            }
        } else if (BagScreen.selectedIndex == 5) {
            // The 3x3 grid of 60x47 cells is 180 pixels wide, and (224 - 180) / 2 = 22 centres it.
            int mapLeft = paddedLeft + 22;
            if (BagScreen.backgroundImage != null) {
                graphics.drawImage(BagScreen.backgroundImage, mapLeft, hintTop, 20);
            }
            graphics.setColor(0xFFFFFF);
            int startX = mapLeft + (BagScreen.menuChoice % 3) * 60;
            int startY = hintTop + (BagScreen.menuChoice / 3) * 47;
            // Fixed point at x1000 keeps the sixth-steps in int. For cell 4 at cooldown 3, y moves
            // 47 * 1000 / 6 = 7833, then 7833 * 3 / 1000 = 23. Width is 60 + (mapWidth - 60) * 3 /
            // 6. At cooldown 0 the rectangle is the full map, and at 6 it is the cell.
            int stepScaleX = (startX - mapLeft) * 1000 / 6;
            int stepScaleY = (startY - hintTop) * 1000 / 6;
            int extraX = (BagScreen.mapWidth - 60) * 1000 / 6;
            int extraY = (BagScreen.mapHeight - 47) * 1000 / 6;
            graphics.drawRect(mapLeft + (stepScaleX * BagScreen.cooldown) / 1000,
                              hintTop + (stepScaleY * BagScreen.cooldown) / 1000,
                              60 + (extraX * (6 - BagScreen.cooldown)) / 1000,
                              47 + (extraY * (6 - BagScreen.cooldown)) / 1000);
        } else if (BagScreen.selectedIndex == 6 || BagScreen.selectedIndex == 7 ||
                   BagScreen.selectedIndex == 9) {
            int mapLeft = paddedLeft + 22;
            if (BagScreen.backgroundImage != null) {
                graphics.drawImage(BagScreen.backgroundImage, mapLeft, hintTop, 20);
            }
            graphics.setColor(0xFFFFFF);
            int targetX = mapLeft + (BagScreen.menuChoice % 3) * 60;
            int targetY = hintTop + (BagScreen.menuChoice / 3) * 47;
            graphics.drawRect(targetX, targetY, 60, 47);
            // The icon's flag is true only while an area can still be picked.
            drawIcon(graphics, targetX - 15, targetY + 23, BagScreen.selectedIndex == 6);
        } else if (BagScreen.selectedIndex == 8) {
            // The new area image is loaded but not drawn here. Only the rectangle grows, as
            // cooldown falls from 6, until state 0 shows the map.
            int mapLeft = paddedLeft + 22;
            graphics.setColor(0xFFFFFF);
            int startX = mapLeft + (BagScreen.menuChoice % 3) * 60;
            int startY = hintTop + (BagScreen.menuChoice / 3) * 47;
            int stepScaleX = (startX - mapLeft) * 1000 / 6;
            int stepScaleY = (startY - hintTop) * 1000 / 6;
            int extraX = (BagScreen.mapWidth - 60) * 1000 / 6;
            int extraY = (BagScreen.mapHeight - 47) * 1000 / 6;
            graphics.drawRect(mapLeft + (stepScaleX * BagScreen.cooldown) / 1000,
                              hintTop + (stepScaleY * BagScreen.cooldown) / 1000,
                              60 + (extraX * (6 - BagScreen.cooldown)) / 1000,
                              47 + (extraY * (6 - BagScreen.cooldown)) / 1000);
        }

        // Any state other than browsing also paints the active menu or message on top.
        if (BagScreen.selectedIndex != 0) {
            paint(graphics);
        }
    }

    private static void playPkEffect() {
        itemLists[0].init(0, GameScreen.equips, GameScreen.equips.length, 3, 9);
    }

    private static void refreshAll() {
        clearState();
    }

    private void updateRefine() {
        Item item;

        if (BagScreen.selectedIndex == 0) {
            // The detail target is refreshed only when the cursor actually moved, not every frame.
            int previousIndex = BagScreen.itemLists[0].getIndex();
            BagScreen.itemLists[0].moveCursor();
            if (previousIndex != BagScreen.itemLists[0].getIndex()) {
                setTarget(BagScreen.itemLists[0].getCurrentItem(), null);
            }

            if (!GameView.isLeftSoftPressed()) {
                if (GameView.isRightSoftPressed()) {
                    refreshScreen();
                }
                return;
            }
            item = BagScreen.itemLists[0].getCurrentItem();
            // The menu opens only for a real item, with id 0 or more, of type 0.
            if (item.itemId >= 0 && item.itemType == 0) {
                showMenu(new String[]{"精炼", "物品详情", "精炼说明"}, BagScreen.cjkCharWidthTimesFour() + 30);
                setState(1);
            }
            return;
        }

        if (BagScreen.selectedIndex == 1) {
            updateMenu();
            if (menuStatus() != 0) {
                return;
            }
            if (menuSelection() == -1) {
                setState(0);
                return;
            }
            item = BagScreen.itemLists[0].getCurrentItem();
            if (BagScreen.chosenOption == 0) {
                // Option 0 sends request 169 and option 1 sends request 22 with a leading 0 byte.
                // Both carry the item id and wait on the timer.
                Request request = GameScreen.createRequest(169);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                BagScreen.selectedIndex = 0;
            } else if (BagScreen.chosenOption == 1) {
                Request request = GameScreen.createRequest(22);
                request.writeByte(0);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                BagScreen.selectedIndex = 0;
            } else if (BagScreen.chosenOption == 2) {
                showMessage("\u7cbe\u70bc\u7cfb\u7edf\u5c06\u628a\u60a8\u88c5\u5907\u7684[C:F68E55]\u9644\u52a0\u5c5e\u6027[/C]\u8fdb\u884c\u4e00\u5b9a\u8303\u56f4\u5185\u7684[C:F68E55]\u968f\u673a\u7684\u6539\u53d8[/C]\uff0c[C:F68E55]\u9644\u52a0\u5c5e\u6027[/C]\u7684\u6570\u503c\u53ef\u80fd\u589e\u52a0\u4e5f\u53ef\u80fd\u51cf\u5c11\uff0c\u5b8c\u5168\u770b\u60a8\u7684\u624b\u6c14\uff0c\u7cbe\u7ec3\u9700\u8981\u6d88\u8d39[C:F68E55]\u91d1\u5e01[/C]\u6216\u8005[C:F68E55]\u793c\u5238[/C]\uff081\u91d1\u5e01\u7b49\u4e8e10\u793c\u5238\uff09\uff0c\u4f18\u5148\u6d88\u8d39[C:F68E55]\u793c\u5238[/C]\uff0c[C:F68E55]\u793c\u5238[/C]\u4e0d\u591f\u5219\u5c06\u6d88\u8d39[C:F68E55]\u91d1\u5e01[/C]\u3002");
                BagScreen.selectedIndex = 2;
            }
            return;
        }

        if (BagScreen.selectedIndex == 2) {
            updateMenu();
            if (menuStatus() == 0) {
                setState(0);
            }
        }
    }

    private void paintRefine(Graphics graphics) {
        int screenLeft = (GameConfig.screenWidth - 240) >> 1;
        int screenRight = screenLeft + 240;
        int screenTop = (GameConfig.screenHeight - 320) >> 1;
        int paddedLeft = screenLeft + 8;
        int paddedRight = screenRight - 8;
        int paddedTop = screenTop + 8;

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, screenLeft, screenTop, 240, 320);
        drawPanel(graphics, paddedLeft, paddedTop, paddedRight - paddedLeft, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("精炼装备", paddedLeft + 112, paddedTop + BagScreen.textBaseline, 17);

        if (!itemLists[0].hasItems()) {
            return;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int itemY = paddedTop + 33;
        Item item = itemLists[0].getCurrentItem();
        if (item != null) {
            // Quality is rounded down to tens, plus 10: 37 gives 40 and 40 gives 50.
            drawItemSlot(graphics, screenLeft, itemY, 240, true, 3, (item.quality / 10 + 1) * 10);
        }

        if (BagScreen.selectedIndex != 0) {
            paint(graphics);
        }
    }

    private static void initPkFight() {
        BagScreen.menuChoice = 0;
        BagScreen.cooldown = 0;
        // The image is loaded once and kept until releasePkFight clears it.
        if (BagScreen.images[45] == null) {
            BagScreen.images[45] = ResourceLoader.loadImage(new StringBuffer().append("pkfight").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        }
    }

    private static void releasePkFight() {
        BagScreen.images[45] = null;
    }

    private static void tickPkIntro() {
        if (BagScreen.selectedIndex != 0) {
            return;
        }
        BagScreen.cooldown++;
        if (BagScreen.cooldown > 27) {
            refreshScreen();
        }
    }

    private static void paintPkIntro(Graphics graphics) {
        if (BagScreen.selectedIndex != 0) {
            return;
        }
        // The intro counter also advances in tickPkIntro, so it moves twice per frame when both
        // run.
        BagScreen.cooldown++;
        if (BagScreen.cooldown > 27) {
            return;
        }

        int width = GameConfig.screenWidth >> 1;
        // The image slides toward the centre, halving the remaining distance each step. With a
        // 240-wide screen, width is 120 and steps 1, 2, 3 give 60, 90, 105.
        int offset = width - width / (1 << BagScreen.cooldown);
        int x = offset - (BagScreen.images[45].getWidth() >> 1);
        int y = GameConfig.screenHeight >> 1;

        // From step 25 the image leaves by the same halving rule, ending half its width past the
        // right edge.
        if (BagScreen.cooldown >= 25) {
            width = (GameConfig.screenWidth + BagScreen.images[45].getWidth()) >> 1;
            offset = width - width / (1 << (BagScreen.cooldown - 25));
            x = (GameConfig.screenWidth >> 1) + offset - (BagScreen.images[45].getWidth() >> 1);
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 17 is HCENTER|TOP. Adding half the width turns the left edge x back into a
        // centre.
        graphics.drawImage(BagScreen.images[45],
                           x + (BagScreen.images[45].getWidth() >> 1),
                           y + (GameUtils.fontBaseline >> 1),
                           17);
    }

    private static void loadPkResources() {
        BagScreen.menuChoice = 0;
        // The player is stopped only in state 0.
        if (BagScreen.dirty2 == 0) {
            SceneManager.player.setAction(0, false);
            SceneManager.player.setDirection(0);
            SceneManager.player.stopMoving();
        }

        BagScreen.images[46] = ResourceLoader.loadImage(new StringBuffer().append("pk_0").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        BagScreen.images[47] = ResourceLoader.loadImage(new StringBuffer().append("pk_1").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        BagScreen.images[48] = ResourceLoader.loadImage(new StringBuffer().append("pk_2").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        BagScreen.images[49] = ResourceLoader.loadImage(new StringBuffer().append("pk_3").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);

        // State 2 starts the counter at 39, which skips the flash, shake and intermediate images
        // and goes straight to the result.
        if (BagScreen.dirty2 == 2) {
            BagScreen.cooldown = 39;
        } else {
            SceneManager.setOverlay(true);
        }
    }

    private static void unloadPkResources() {
        BagScreen.images[46] = null;
        BagScreen.images[47] = null;
        BagScreen.images[48] = null;
        BagScreen.images[49] = null;
        BagScreen.dirty2 = 0;
        BagScreen.rankNames = null;
        BagScreen.loserNames = null;
        BagScreen.goldChange = 0;
    }

    private static void tickPkFinish() {
        if (BagScreen.selectedIndex != 0) {
            return;
        }

        BagScreen.cooldown++;
        // On the first 9 ticks the overlay alternates colours: even ticks are white and odd ticks
        // are red.
        if (BagScreen.cooldown < 10) {
            if ((BagScreen.cooldown & 1) == 0) {
                SceneManager.setOverlayColor(0xFFFFFF);
            } else {
                SceneManager.setOverlayColor(0xFF0000);
            }
        } else if (BagScreen.cooldown == 10) {
            SceneManager.setOverlay(false);
            SceneManager.setShake(8, true);
        } else if (BagScreen.cooldown == 20) {
            SceneManager.setShake(8, true);
        }

        // Setting state 1 stops further ticks, so request 176 is sent once.
        if (BagScreen.cooldown > 90) {
            GameScreen.createRequest(176);
            GameUtils.debugLog("finishPkGame176");
            GameScreen.connection.send();
            GameScreen.startTimer();
            BagScreen.selectedIndex = 1;
        }
    }

    private static void paintPkResult(Graphics graphics) {
        int centerX = GameConfig.screenWidth >> 1;
        int centerY = GameConfig.screenHeight >> 1;

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        Image winnerImage = BagScreen.images[46];
        // State 1 shows images[47] and the loss wording. States 0 and 2 show images[46].
        if (BagScreen.dirty2 == 1) {
            winnerImage = BagScreen.images[47];
        }

        // Timeline: images[48] from 10, images[49] from 20, both until 38. Frame 40 also flashes
        // the whole screen white.
        if (BagScreen.cooldown >= 10 && BagScreen.cooldown < 39) {
            graphics.drawImage(BagScreen.images[48], centerX - 30, centerY, 17);
            if (BagScreen.cooldown >= 20) {
                graphics.drawImage(BagScreen.images[49], centerX + 30, centerY, 17);
            }
        }

        if (BagScreen.cooldown >= 40 && BagScreen.cooldown < 50) {
            graphics.drawImage(winnerImage, centerX, centerY, 17);
            if (BagScreen.cooldown == 40) {
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
        }

        if (BagScreen.cooldown >= 50) {
            // From 50 the image eases from the centre up to 83 pixels above it.
            graphics.drawImage(winnerImage, centerX, GameUtils.easeTowards(centerY, centerY - 50 - 33, BagScreen.cooldown - 50), 17);
        }

        // The panel opens over two frames: 10 pixels high at 60, half height at 61, then full.
        if (BagScreen.cooldown >= 60) {
            int top = centerY - 50 + 10;
            int height = 75;
            // One name per side uses a fixed 75 pixels, which is three 25-pixel rows: winner,
            // loser and silver. Otherwise there is one 25-pixel row per name, centred.
            if (BagScreen.rankNames.length > 1 || BagScreen.loserNames.length > 1) {
                height = 25 * (BagScreen.rankNames.length + BagScreen.loserNames.length);
                top = (GameConfig.screenHeight - height) >> 1;
            }

            if (BagScreen.cooldown == 60) {
                drawPanel(graphics, 0, top, GameConfig.screenWidth, 10, 1, 0);
                return;
            }
            if (BagScreen.cooldown == 61) {
                drawPanel(graphics, 0, top, GameConfig.screenWidth, height >> 1, 0, 0);
                return;
            }

            drawPanel(graphics, 0, top, GameConfig.screenWidth, height, 1, 0);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(0xFFFFFF);
            top += 1;

            GameUtils.drawTextWithShadow(graphics, "胜利方:", 10, top, 20, 0, 0xFFFFFF, 0);
            if (BagScreen.rankNames != null) {
                for (int index = 0; index < BagScreen.rankNames.length; index++) {
                    // Anchor 24 is TOP|RIGHT, so names align to the right margin.
                    GameUtils.drawTextWithShadow(graphics, BagScreen.rankNames[index], GameConfig.screenWidth - 10, top, 24, 0, 0xFFFFFF, 0);
                    top += 25;
                }
            }

            String loserLabel = "失败方:";
            if (BagScreen.dirty2 == 2) {
                loserLabel = "逃跑方:";
            }
            GameUtils.drawTextWithShadow(graphics, loserLabel, 10, top, 20, 0, 0xFFFFFF, 0);
            if (BagScreen.loserNames != null) {
                for (int index = 0; index < BagScreen.loserNames.length; index++) {
                    GameUtils.drawTextWithShadow(graphics, BagScreen.loserNames[index], GameConfig.screenWidth - 10, top, 24, 0, 0xFFFFFF, 0);
                    top += 25;
                }
            }

            // The silver change is shown only in a one-against-one result.
            if (BagScreen.rankNames.length == 1 && BagScreen.loserNames.length == 1) {
                String rewardLabel = "获得银币:";
                if (BagScreen.dirty2 == 1) {
                    rewardLabel = "损失银币:";
                }
                GameUtils.drawTextWithShadow(graphics, rewardLabel, 10, top, 20, 0, 0xFFFFFF, 0);
                GameUtils.drawTextWithShadow(graphics, String.valueOf(BagScreen.goldChange), GameConfig.screenWidth - 10, top, 24, 0, 0xFFFFFF, 0);
            }
        }
    }

    private static void resetSelection3() {
        BagScreen.menuChoice = 0;
    }

    private void updateDetail() {
        if (BagScreen.selectedIndex == 0) {
            if (GameView.isLeftSoftPressed()) {
            } else if (GameView.isRightSoftPressed()) {
            }
            return;
        }

        if (BagScreen.selectedIndex == 1) {
            updateMenu();
            if (menuStatus() != 0) {
                return;
            }
            if (menuSelection() == -1) {
                setState(0);
                return;
            }
            Item item = BagScreen.itemLists[0].getCurrentItem();
            if (BagScreen.chosenOption == 0) {
                // Option 0 sends request 45 with a 0 byte and the item id, then waits on the
                // timer.
                Request request = GameScreen.createRequest(45);
                request.writeByte(0);
                request.writeInt(item.itemId);
                GameScreen.connection.send();
                GameScreen.startTimer();
                BagScreen.selectedIndex = 0;
            } else if (BagScreen.chosenOption == 1) {
                showMessage("详细情况");
                BagScreen.selectedIndex = 2;
            }
            return;
        }

        if (BagScreen.selectedIndex == 2) {
            updateMenu();
            if (menuStatus() == 0) {
                setState(0);
            }
        }
    }

    private void paintMapSimple(Graphics graphics) {
        int screenLeft = (GameConfig.screenWidth - 240) >> 1;
        int screenRight = screenLeft + 240;
        int screenTop = (GameConfig.screenHeight - 320) >> 1;
        int paddedLeft = screenLeft + 8;
        int paddedRight = screenRight - 8;
        int paddedTop = screenTop + 8;

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawFrame(graphics, screenLeft, screenTop, 240, 320);
        drawPanel(graphics, paddedLeft, paddedTop, paddedRight - paddedLeft, 25, 1, 0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("世界地图", paddedLeft + 112, paddedTop + BagScreen.textBaseline, 17);

        int mapTop = paddedTop + 33;
        int hintTop = mapTop + 20;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // backgroundImage must already be loaded. Unlike paintWorldMap, there is no null check
        // here.
        int mapLeft = paddedLeft + ((paddedRight - paddedLeft) - BagScreen.backgroundImage.getWidth() >> 1);
        graphics.drawImage(BagScreen.backgroundImage, mapLeft, hintTop, 20);
        graphics.setColor(0);
        graphics.drawRect(mapLeft, hintTop, BagScreen.backgroundImage.getWidth(),
                          BagScreen.backgroundImage.getHeight());

        if (BagScreen.selectedIndex != 0) {
            paint(graphics);
        }
    }
}
