package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// Main game screen
public final class GameScreen extends GameView implements CommandListener, PlayerListener {
    // Network and data
    public static String serverHost = "203.0.113.86";
    /**
     * Built once during class initialisation. Changing serverHost later does not change this URL.
     */
    public static String loginUrl = "http://" + serverHost + ":" + serverPort + "/l9/login";
    public static net.GameConnection connection = new net.GameConnection(null);
    public static PacketHandler dataStore = new PacketHandler();
    // Image arrays
    public static Image[] images = new Image[120];
    public static Image[] images2 = new Image[40];
    public static int loadTimer = 0;
    public static byte hudMode = 0;
    public static boolean connecting = false;
    private static int displayMode = 2;
    public static int elapsedTicks = 0;
    public static boolean firstLogin = false;
    public static byte secureFlag = 0;
    public static GameContext gameContext;
    public static byte viewMode;
    public static int[] intTable;
    // Menu/UI arrays
    public static String[] menuLabels;
    public static byte[] roleClasses;
    public static byte[][] byteTable2D;
    public static short shortTable1;
    public static short shortTable3;
    public static short shortTable4;
    public static short shortTable2;
    public static Item[] bagItems;
    public static Item selectedItem;
    public static boolean clearScreen;
    public static int lastTick;
    public static int frameCount;
    public static int listCount;
    public static int cursorIndex;
    private static void drawItemSlot(Graphics graphics, int index, int x, int y) {
        SceneManager.getAnimation(69).draw(graphics, 0, x, y, false, false);
        // A negative entry marks an empty slot, which gets only the frame and the placeholder
        // label.
        if (intTable[index] >= 0) {
            // The parts must be applied before drawing, because the same animation object is
            // shared across role classes and calls.
            SceneManager.getAnimation(roleClasses[index]).applyParts(byteTable2D[index]);
            SceneManager.getAnimation(roleClasses[index]).draw(graphics, 0, x, y, false, false);
            // Text is drawn with the clip reset to the full screen, in white, using anchor 17
            // (HCENTER | TOP), 24 pixels below the slot.
            graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
            graphics.setColor(16777215);
            GameUtils.drawTextWithShadow(graphics, menuLabels[index], x, y + 24, 17, 0, 16777215, 0);
        } else {
            graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
            graphics.setColor(16777215);
            GameUtils.drawTextWithShadow(graphics, "\u7a7a\u4f4d", x, y + 24, 17, 0, 16777215, 0);
        }
    }
    public static void drawHand(Graphics graphics, int x, int y, boolean mirrored) {
        // Loaded lazily on first use and kept in images[76] afterwards.
        if (images[76] == null) {
            images[76] = ResourceLoader.loadImage("hand" + Config.imageExt, Config.fastMode, 0, 0);
        }
        x += 0;
        y -= 4;

        if (mirrored) {
            // Jitters the hand 0 to 3 pixels left, repeating every 4 ticks.
            x -= GameView.tick & 3;
        }

        graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        // Anchor 20 is TOP | LEFT.
        graphics.drawImage(images[76], x, y, 20);
    }
    private static void resetState() {
        // Starting at 8 means the first load stage runs on the second advanceState call.
        loadTimer = 8;
        // Drops every secondary image. Those needed again must be reloaded, for example
        // images2[13] in stage 10.
        for (int i = 0; i < images2.length; i++)
        {
            images2[i] = null;
        }
        SceneManager.getAnimation(103).release();
        SceneManager.getAnimation(104).release();
        releaseSound(0);
    }

    private static void advanceState() {
        loadTimer++;
        // Stages fire on exact values only. From the 8 set by resetState, the second call reaches
        // 10. Each finished stage then adds 9, so the next call lands on the next multiple of ten:
        // 10, 19→20, 29→30, 39→40, 49→50. This gives one stage per call.
        switch (loadTimer) {
            case 10:
                try {
                    images[1] = ResourceLoader.loadImage("num" + Config.imageExt, Config.fastMode, 0, 0);
                    images[82] = ResourceLoader.loadImage("uinum" + Config.imageExt, Config.fastMode, 0, 0);
                    images[2] = ResourceLoader.loadImage("english" + Config.imageExt, Config.fastMode, 0, 0);
                    images[3] = ResourceLoader.loadImage("items_200" + Config.imageExt, Config.fastMode, 0, 0);
                    images[4] = ResourceLoader.loadImage("items_201" + Config.imageExt, Config.fastMode, 0, 0);
                    images[72] = ResourceLoader.loadImage("items_202" + Config.imageExt, Config.fastMode, 0, 0);
                    images[75] = ResourceLoader.loadImage("items_203" + Config.imageExt, Config.fastMode, 0, 0);
                    images[87] = ResourceLoader.loadImage("items_204" + Config.imageExt, Config.fastMode, 0, 0);
                    images[88] = ResourceLoader.loadImage("items_205" + Config.imageExt, Config.fastMode, 0, 0);
                    images[89] = ResourceLoader.loadImage("items_206" + Config.imageExt, Config.fastMode, 0, 0);
                    images[6] = ResourceLoader.loadImage("item_num" + Config.imageExt, Config.fastMode, 0, 0);
                    images[7] = ResourceLoader.loadImage("shadow_0" + Config.imageExt, Config.fastMode, 0, 0);
                    images[8] = ResourceLoader.loadImage("statusbar" + Config.imageExt, Config.fastMode, 0, 0);
                    images[79] = ResourceLoader.loadImage("statuslife" + Config.imageExt, Config.fastMode, 0, 0);
                    images[78] = ResourceLoader.loadImage("statushead" + Config.imageExt, Config.fastMode, 0, 0);
                    images[80] = ResourceLoader.loadImage("teamleader" + Config.imageExt, Config.fastMode, 0, 0);
                    images[81] = ResourceLoader.loadImage("shortkey_num" + Config.imageExt, Config.fastMode, 0, 0);
                    images[108] = ResourceLoader.loadImage("shortkey_num_1" + Config.imageExt, Config.fastMode, 0, 0);
                    images[103] = ResourceLoader.loadImage("iconui_1" + Config.imageExt, Config.fastMode, 0, 0);
                    images[104] = ResourceLoader.loadImage("iconui_2" + Config.imageExt, Config.fastMode, 0, 0);
                    images[106] = ResourceLoader.loadImage("iconui_1_0" + Config.imageExt, Config.fastMode, 0, 0);
                    images[107] = ResourceLoader.loadImage("iconui_2_0" + Config.imageExt, Config.fastMode, 0, 0);
                    images[84] = ResourceLoader.loadImage("liaotian" + Config.imageExt, Config.fastMode, 0, 0);
                    images[9] = ResourceLoader.loadImage("status_num" + Config.imageExt, Config.fastMode, 0, 0);
                    images[67] = ResourceLoader.loadImage("pointtip" + Config.imageExt, Config.fastMode, 0, 0);
                    images[77] = ResourceLoader.loadImage("target" + Config.imageExt, Config.fastMode, 0, 0);
                    images[83] = ResourceLoader.loadImage("menu_head" + Config.imageExt, Config.fastMode, 0, 0);
                    images[10] = ResourceLoader.loadImage("press" + Config.imageExt, Config.fastMode, 0, 0);
                    images[63] = ResourceLoader.loadImage("hitnum" + Config.imageExt, Config.fastMode, 0, 0);
                    images[65] = ResourceLoader.loadImage("hitnum_1" + Config.imageExt, Config.fastMode, 0, 0);
                    images[64] = ResourceLoader.loadImage("hitnumeffect" + Config.imageExt, Config.fastMode, 0, 0);
                    images[66] = ResourceLoader.loadImage("critical" + Config.imageExt, Config.fastMode, 0, 0);
                    images[12] = ResourceLoader.loadImage("equip_0" + Config.imageExt, Config.fastMode, 0, 0);
                    images[13] = ResourceLoader.loadImage("equip_1" + Config.imageExt, Config.fastMode, 0, 0);
                    images[14] = ResourceLoader.loadImage("equip_2" + Config.imageExt, Config.fastMode, 0, 0);
                    images[15] = ResourceLoader.loadImage("equip_3" + Config.imageExt, Config.fastMode, 0, 0);
                    images[16] = ResourceLoader.loadImage("equip_4" + Config.imageExt, Config.fastMode, 0, 0);
                    images[17] = ResourceLoader.loadImage("equip_5" + Config.imageExt, Config.fastMode, 0, 0);
                    images[18] = ResourceLoader.loadImage("equip_6" + Config.imageExt, Config.fastMode, 0, 0);
                    images[19] = ResourceLoader.loadImage("equip_7" + Config.imageExt, Config.fastMode, 0, 0);
                    images[20] = ResourceLoader.loadImage("equip_8" + Config.imageExt, Config.fastMode, 0, 0);
                    images[21] = ResourceLoader.loadImage("equip_9" + Config.imageExt, Config.fastMode, 0, 0);
                    images[22] = ResourceLoader.loadImage("equip_10" + Config.imageExt, Config.fastMode, 0, 0);
                    images[23] = ResourceLoader.loadImage("equip_11" + Config.imageExt, Config.fastMode, 0, 0);
                    images[24] = ResourceLoader.loadImage("equip_12" + Config.imageExt, Config.fastMode, 0, 0);
                    images[25] = ResourceLoader.loadImage("equip_13" + Config.imageExt, Config.fastMode, 0, 0);
                    images[26] = ResourceLoader.loadImage("equip_14" + Config.imageExt, Config.fastMode, 0, 0);
                    images[27] = ResourceLoader.loadImage("equip_15" + Config.imageExt, Config.fastMode, 0, 0);
                    images[28] = ResourceLoader.loadImage("equip_16" + Config.imageExt, Config.fastMode, 0, 0);
                    images[29] = ResourceLoader.loadImage("equip_17" + Config.imageExt, Config.fastMode, 0, 0);
                    images[30] = ResourceLoader.loadImage("equip_18" + Config.imageExt, Config.fastMode, 0, 0);
                    images[31] = ResourceLoader.loadImage("equip_19" + Config.imageExt, Config.fastMode, 0, 0);
                    images[32] = ResourceLoader.loadImage("equip_20" + Config.imageExt, Config.fastMode, 0, 0);
                    images[33] = ResourceLoader.loadImage("equip_21" + Config.imageExt, Config.fastMode, 0, 0);
                    images[34] = ResourceLoader.loadImage("equip_22" + Config.imageExt, Config.fastMode, 0, 0);
                    images[35] = ResourceLoader.loadImage("equip_23" + Config.imageExt, Config.fastMode, 0, 0);
                    images[36] = ResourceLoader.loadImage("equip_24" + Config.imageExt, Config.fastMode, 0, 0);
                    images[37] = ResourceLoader.loadImage("equip_25" + Config.imageExt, Config.fastMode, 0, 0);
                    images[38] = ResourceLoader.loadImage("equip_26" + Config.imageExt, Config.fastMode, 0, 0);
                    images[39] = ResourceLoader.loadImage("equip_27" + Config.imageExt, Config.fastMode, 0, 0);
                    images[40] = ResourceLoader.loadImage("equip_28" + Config.imageExt, Config.fastMode, 0, 0);
                    images[41] = ResourceLoader.loadImage("equip_29" + Config.imageExt, Config.fastMode, 0, 0);
                    images[42] = ResourceLoader.loadImage("equip_30" + Config.imageExt, Config.fastMode, 0, 0);
                    images[43] = ResourceLoader.loadImage("equip_31" + Config.imageExt, Config.fastMode, 0, 0);
                    images[44] = ResourceLoader.loadImage("equip_32" + Config.imageExt, Config.fastMode, 0, 0);
                    images[45] = ResourceLoader.loadImage("equip_33" + Config.imageExt, Config.fastMode, 0, 0);
                    images[46] = ResourceLoader.loadImage("equip_34" + Config.imageExt, Config.fastMode, 0, 0);
                    images[47] = ResourceLoader.loadImage("equip_35" + Config.imageExt, Config.fastMode, 0, 0);
                    images[48] = ResourceLoader.loadImage("equip_36" + Config.imageExt, Config.fastMode, 0, 0);
                    images[49] = ResourceLoader.loadImage("equip_37" + Config.imageExt, Config.fastMode, 0, 0);
                    images[50] = ResourceLoader.loadImage("equip_38" + Config.imageExt, Config.fastMode, 0, 0);
                    images[51] = ResourceLoader.loadImage("equip_39" + Config.imageExt, Config.fastMode, 0, 0);
                    images[52] = ResourceLoader.loadImage("equip_40" + Config.imageExt, Config.fastMode, 0, 0);
                    images[53] = ResourceLoader.loadImage("equip_41" + Config.imageExt, Config.fastMode, 0, 0);
                    images[54] = ResourceLoader.loadImage("equip_42" + Config.imageExt, Config.fastMode, 0, 0);
                    images[55] = ResourceLoader.loadImage("equip_43" + Config.imageExt, Config.fastMode, 0, 0);
                    images[56] = ResourceLoader.loadImage("equip_44" + Config.imageExt, Config.fastMode, 0, 0);
                    images[57] = ResourceLoader.loadImage("equip_45" + Config.imageExt, Config.fastMode, 0, 0);
                    images[58] = ResourceLoader.loadImage("equip_46" + Config.imageExt, Config.fastMode, 0, 0);
                    images[59] = ResourceLoader.loadImage("equip_47" + Config.imageExt, Config.fastMode, 0, 0);
                    images[60] = ResourceLoader.loadImage("equip_48" + Config.imageExt, Config.fastMode, 0, 0);
                    images[62] = ResourceLoader.loadImage("equip_50" + Config.imageExt, Config.fastMode, 0, 0);
                    images2[13] = ResourceLoader.loadImage("menu_ui_word0" + Config.imageExt, Config.fastMode, 0, 0);
                    images[68] = ResourceLoader.loadImage("status_hit" + Config.imageExt, Config.fastMode, 0, 0);
                    images[69] = ResourceLoader.loadImage("status_hitnum" + Config.imageExt, Config.fastMode, 0, 0);
                    images[70] = ResourceLoader.loadImage("topic_frame" + Config.imageExt, Config.fastMode, 0, 0);
                    images[91] = ResourceLoader.loadImage("smallmapmission" + Config.imageExt, Config.fastMode, 0, 0);
                    images[92] = ResourceLoader.loadImage("headchat" + Config.imageExt, Config.fastMode, 0, 0);
                    images[93] = ResourceLoader.loadImage("tutorials0" + Config.imageExt, Config.fastMode, 0, 0);
                    images[94] = ResourceLoader.loadImage("tutorials1" + Config.imageExt, Config.fastMode, 0, 0);
                    images[95] = ResourceLoader.loadImage("newtip0" + Config.imageExt, Config.fastMode, 0, 0);
                    images[96] = ResourceLoader.loadImage("newtip1" + Config.imageExt, Config.fastMode, 0, 0);
                    images[97] = ResourceLoader.loadImage("newtip2" + Config.imageExt, Config.fastMode, 0, 0);
                    images[98] = ResourceLoader.loadImage("newtip3" + Config.imageExt, Config.fastMode, 0, 0);
                    images[99] = ResourceLoader.loadImage("newtip4" + Config.imageExt, Config.fastMode, 0, 0);
                    images[100] = ResourceLoader.loadImage("newtip5" + Config.imageExt, Config.fastMode, 0, 0);
                    images[101] = ResourceLoader.loadImage("newtip6" + Config.imageExt, Config.fastMode, 0, 0);
                    images[102] = ResourceLoader.loadImage("status_switch" + Config.imageExt, Config.fastMode, 0, 0);
                    images[105] = ResourceLoader.loadImage("equipcrash" + Config.imageExt, Config.fastMode, 0, 0);
                    // All loads share one try, so the first failure skips every load after it in
                    // this batch. The stage still advances, and the skipped slots stay null.
                    images[109] = ResourceLoader.loadImage("expression" + Config.imageExt, Config.fastMode, 0, 0);
                    images[85] = ResourceLoader.loadImage("chattip" + Config.imageExt, Config.fastMode, 0, 0);
                    images[86] = ResourceLoader.loadImage("vip" + Config.imageExt, Config.fastMode, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This must run on every path, including after a load exception. Otherwise
                // loadTimer would stop at 10 and the later stages would never be reached.
                loadTimer += 9;
                return;

            case 20:
                for (int i = 0; i < GameConfig2.preloadAnimationIds.length; i++) {
                    // Ids whose animation entry is null are skipped rather than created.
                    if (SceneManager.animations[GameConfig2.preloadAnimationIds[i]] != null) {
                        SceneManager.animations[GameConfig2.preloadAnimationIds[i]].load();
                    }
                }
                loadTimer += 9;
                return;

            case 30:
                // A first login builds the scene and then moves straight to map 3, sub-map 1, tile
                // (14, 23), with state, direction and object index 0. initScene has to come before
                // changeMap.
                if (firstLogin) {
                    GameUtils.debugLog("新登陆用户，执行本地地图与剧情");
                    initScene();
                    SceneManager.mapNumber = 3;
                    SceneManager.mapSubNumber = 1;
                    SceneManager.tileX = 14;
                    SceneManager.tileY = 23;
                    SceneManager.pendingState = 0;
                    SceneManager.pendingDirection = 0;
                    SceneManager.pendingObjectIndex = 0;
                    SceneManager.animRewriteEnabled = false;
                    SceneManager.changeMap(SceneManager.mapNumber, SceneManager.mapSubNumber, SceneManager.tileX, SceneManager.tileY, SceneManager.pendingState, SceneManager.pendingDirection, true, SceneManager.pendingObjectIndex);
                    GameUtils.debugLog("finish");
                } else {
                    initScene();
                }
                loadTimer += 9;
                return;

            case 40:
                loadTimer += 9;
                break;

            case 50:
                // This is the last stage. loadTimer is not advanced here, so further calls go past
                // 50 without matching any case.
                setPendingAction((byte) 8);
                break;
        }
    }
    private void drawOverlay(Graphics graphics) {
        paintLoading(graphics);
    }
    private static int nextRandomX() {
        int range = shortTable3 - shortTable1;
        // For an empty or inverted range the minimum is returned. For example, with bounds 10 and
        // 30 this gives 10 + randomInt(0, 20).
        return range <= 0 ? shortTable1 : (int) shortTable1 + GameUtils.randomInt(0, range);
    }
    private static int nextRandomY() {
        int range = shortTable2 - shortTable4;
        // Same rule as nextRandomX, with shortTable4 as the minimum and shortTable2 as the
        // maximum.
        return range <= 0 ? shortTable4 : (int) shortTable4 + GameUtils.randomInt(0, range);
    }
    private static void showEffects(Unit unit) {
        // Two effect objects are spawned at the unit's current position, and the screen is then
        // flagged for clearing.
        SceneManager.spawnObject(-1, -1, -4, 0, 0, -32752, 0, unit.x, unit.y);
        SceneManager.spawnObject(-1, -1, 94, 0, 0, -32752, 0, unit.x, unit.y);
        clearScreen = true;
    }
    private static void resetAllSlots() {
        for (int i = 0; i < bagItems.length; i++) {
            // Every slot must be non-null. Slots are reset in place rather than replaced.
            bagItems[i].reset();
        }
    }
    // Bubble-sorts the slots by item id, empty slots (-1) last
    public static void sortSlots() {
        // selectedItem is used as the swap buffer and is reset before and after each swap. Any
        // selection it held is therefore gone once sorting ends.
        selectedItem.reset();
        for (int i = 0; i < bagItems.length; i++) {
            for (int j = 0; j < bagItems.length - i - 1; j++) {
                int a = bagItems[j].itemId;
                int b = bagItems[j + 1].itemId;
                if (a == -1) {
                    // Empty slots (-1) compare as Integer.MAX_VALUE so they sink to the end.
                    // Swapping only on strictly greater keeps equal ids in their existing order.
                    a = Integer.MAX_VALUE;
                }
                if (b == -1) {
                    b = Integer.MAX_VALUE;
                }

                if (a > b) {
                    selectedItem.copyFrom(bagItems[j]);
                    bagItems[j].reset();
                    bagItems[j].copyFrom(bagItems[j + 1]);
                    bagItems[j + 1].reset();
                    bagItems[j + 1].copyFrom(selectedItem);
                    selectedItem.reset();
                }
            }
        }
    }
    public static Item findSlotById(int id) {
        for (int i = 0; i < bagItems.length; i++) {
            // Searching for -1 returns the first empty slot. The result is the live array element,
            // not a copy.
            if (bagItems[i].itemId == id)
                return bagItems[i];
        }
        return null;
    }
    private static Item findSlotIn(Item[] items, int id) {
        // A null array gives null instead of throwing. Every element must be non-null.
        if (items == null) return null;
        for (int i = 0; i < items.length; i++) {
            if (items[i].itemId == id)
                return items[i];
        }
        return null;
    }
    private static Item findSlotByIndex(int index) {
        for (int i = 0; i < bagItems.length; i++) {
            // Unlike getSlotValue, this also matches empty slots that still carry the index.
            if (bagItems[i].slotIndex == index) {
                return bagItems[i];
            }
        }
        return null;
    }
    public static void setSlotValue(int id, int value) {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId == id) {
                bagItems[i].value = (short) value;
                // The slot is cleared when the low 8 bits of the value are zero, not when the
                // whole value is. For example, 256 (0x100) stores 256 and then clears the slot,
                // while 257 keeps it.
                if ((value & 0xFF) <= 0) {
                    bagItems[i].reset();
                }
                return;
            }
        }

    }
    public static void setSlotValueIn(Item[] items, int id, int value) {
        // A null array is ignored.
        if (items == null) return;

        for (int i = 0; i < items.length; i++) {
            if (items[i].itemId == id) {
                items[i].value = (short) value;
                // Unlike setSlotValue, this clears only on an exact 0. A negative value is stored
                // and the slot is kept.
                if (value == 0) {
                    items[i].reset();
                }
                return;
            }
        }
    }

    public static void reduceSlotValue(int id, int deduct) {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId == id) {
                // The compound subtraction narrows back to short. The slot is cleared once the
                // count reaches 0 or below, and only the first slot with this id is touched.
                bagItems[i].value -= deduct;
                if (bagItems[i].value <= 0) {
                    bagItems[i].reset();
                }
                return;
            }
        }
    }
    private static boolean hasSlotAtLeast(int index, int count) {
        boolean found = false;
        for (int i = 0; i < bagItems.length; i++) {
            // Empty slots (id -1) are ignored even if their slotIndex matches. The check passes
            // when any single slot holds at least count.
            if (bagItems[i].itemId != -1 && bagItems[i].slotIndex == index && bagItems[i].value >= count) {
                found = true;
                break;
            }
        }
        return found;
    }
    public static int getSlotValue(int index) {
        for (int i = 0; i < bagItems.length; i++) {
            // Returns the value of the first occupied slot with this slotIndex, or 0 when none
            // exists. Empty slots never match.
            if (bagItems[i].itemId != -1 && bagItems[i].slotIndex == index) {
                return bagItems[i].value;
            }
        }
        return 0;
    }
    private static int countFreeSlots() {
        int count = 0;
        for (int i = 0; i < bagItems.length; i++) {
            // Any negative id counts as free, the same test addSlot uses for non-stacking items.
            if (bagItems[i].itemId < 0) {
                count++;
            }
        }
        return count;
    }
    public static int addSlot(Item item) {
        int delta = 0;
        // itemType 0 is non-stacking. Each item takes the first free slot, and the return is 1 if
        // it was placed, or 0 when the bag is full.
        if (item.itemType == 0) {
            boolean added = false;

            for (int i = 0; i < bagItems.length; i++) {
                if (bagItems[i].itemId < 0) {
                    bagItems[i].copyFrom(item);
                    added = true;
                    delta = 1;
                    break;
                }
            }

            if (!added) {
                return delta;
            }
        } else {
            // 堆叠物品类型
            boolean updated = false;

            for (int i = 0; i < bagItems.length; i++) {
                if (bagItems[i].itemId == item.itemId) {
                    // Stackable items carry an absolute count, so the slot is overwritten rather
                    // than added to. The return is the change: holding 3 and receiving 5 gives 2,
                    // and receiving 1 gives -2.
                    delta = item.value - bagItems[i].value;
                    bagItems[i].value = item.value;
                    updated = true;
                    break;
                }
            }

            if (!updated) {
                for (int i = 0; i < bagItems.length; i++) {
                    // A new stack goes only into a slot whose id is exactly -1, whereas
                    // non-stacking items take any negative id. The returned delta is the full new
                    // count. If no slot is free, nothing is stored and 0 is returned.
                    if (bagItems[i].itemId == -1) {
                        bagItems[i].copyFrom(item);
                        delta = bagItems[i].value;
                        break;
                    }
                }
            }
        }

        return delta;
    }
}
