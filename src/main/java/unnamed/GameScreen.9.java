package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import net.ByteBuffer;
import net.GameConnection;

// Bag and equipment slots, handy-tool shortcuts, skill casting and cooldowns,
// and drawing of item slots and their counts.
public final class GameScreen extends GameView implements CommandListener, PlayerListener {
    public static GameConnection connection = new GameConnection(null);
    public static byte currentState = -1;
    public static int frameCounter = 0;
    public static boolean enabled = true;
    public static Image[] images = new Image[120];
    public static byte pendingAction2 = -1;
    private static int displayMode = 2;
    public static byte frameDelay = 0;
    public static int count;
    public static short[] itemIds;
    public static short currentHp;
    public static Item[] bagItems;
    public static Item[] equipItems;
    public static int[] handyIds;
    public static byte[] handyTypes;
    public static long[] copyMapTimes;
    public static short[] cooldownSeconds;
    public static int[] handyValues;
    public static short castingSkill;
    public static long castStartTime;
    public static short castDuration;
    public static boolean autoAttack;
    public static int bagCount;
    public static int handyCount;
    public static int handyCursor;
    public static int activeCount;
    public static int pageIndex;
    public static int battleState2;

    /**
     * Returns how much the bag gained, or 0 when either argument is null or no slot takes the
     * item. Every array entry must be non-null. Items of type 0 never stack: each takes the first
     * slot with a negative id and counts as 1. Other types update the slot with the same id and
     * return the change. For example, a stored value of 3 and an incoming 5 return 2. A new id
     * fills the first slot whose id is exactly -1 and returns its whole value.
     */
    public static int mergeItem(Item[] items, Item item) {
        if (items == null || item == null) {
            return 0;
        }
        int matched = 0;
        if (item.itemType == 0) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].itemId < 0) {
                    items[i].copyFrom(item);
                    return 1;
                }
            }
            return matched;
        }
        boolean found = false;
        for (int i = 0; i < items.length; i++) {
            if (items[i].itemId == item.itemId) {
                matched = item.value - items[i].value;
                items[i].value = item.value;
                found = true;
                break;
            }
        }
        if (!found) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].itemId == -1) {
                    items[i].copyFrom(item);
                    matched = items[i].value;
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Overwrites the slot holding the same id, and empties it once its value drops to zero or
     * below. Returns false when the id is not in the bag, and leaves the bag unchanged.
     */
    private static boolean updateBagSlot(Item item) {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId == item.itemId) {
                bagItems[i].copyFrom(item);
                if (bagItems[i].value <= 0) {
                    bagItems[i].reset();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Counts first, then copies, so the result is exactly sized and holds only type-0 items. It is
     * empty when there are none. The entries are fresh copies, so changing them leaves the bag
     * alone.
     */
    public static Item[] getBagItems() {
        int count = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId != -1 && bagItems[i].itemType == 0) {
                count++;
            }
        }
        Item[] items = new Item[count];
        int index = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i].itemId != -1 && bagItems[i].itemType == 0) {
                items[index] = new Item();
                items[index].copyFrom(bagItems[i]);
                index++;
            }
        }
        return items;
    }

    public static void drawSlot(Graphics graphics, int x, int y, Item item) {
        if (item == null || item.itemId < 0) {
            return;
        }
        // The clip is set again after drawing the icon, because drawSkillIcon and drawNumber leave
        // a smaller clip behind.
        graphics.setClip(x, y, 16, 16);
        drawSkillIcon(graphics, x, y, item.bindState, item.value);
        graphics.setClip(x, y, 16, 16);
        if (item.itemType == 0) {
            byte holeCount;
            if ((holeCount = item.holeCount) > 0 ) {
                // Sockets sit right-aligned along the bottom edge, 5 pixels apart. With three
                // holes the squares start at x+1, x+6 and x+11. The first "socketed" ones get a
                // red centre and the rest a black one.
                for (int i = 0; i < holeCount; i++) {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(x + 16 - (holeCount - i) * 5, y + 16 - 5, 4, 4);
                    graphics.setColor(i < item.socketed ? 0xFF0000 : 0);
                    graphics.fillRect(x + 16 - (holeCount - i) * 5 + 1, y + 16 - 5 + 1, 2, 2);
                }
            }
            if (item.durability <= 0) {
                graphics.drawImage(images[105], x, y, 20);
            }
        }
    }

    // Each sheet is a strip of 16-pixel icons; the clip shows the one selected by the offset.
    public static void drawSkillIcon(Graphics graphics, int x, int y, int bindState, int value) {
        // Only the low byte of each argument is used, which is why handyValues keeps bindState
        // above bit 8. Below 170 each sheet holds 5 icons, and from 200 on it holds 6. For
        // example, iconId 7 uses images[13] shifted left by 32 pixels. Ids at 242 or above draw no
        // icon.
        int iconId = bindState & 255;
        int level = value & 255;
        graphics.setClip(x, y, 16, 16);
        if (iconId < 5) {
            graphics.drawImage(images[12], x - iconId * 16, y, 20);
        } else if (iconId < 10) {
            graphics.drawImage(images[13], x - (iconId - 5) * 16, y, 20);
        } else if (iconId < 15) {
            graphics.drawImage(images[14], x - (iconId - 10) * 16, y, 20);
        } else if (iconId < 20) {
            graphics.drawImage(images[15], x - (iconId - 15) * 16, y, 20);
        } else if (iconId < 25) {
            graphics.drawImage(images[16], x - (iconId - 20) * 16, y, 20);
        } else if (iconId < 30) {
            graphics.drawImage(images[17], x - (iconId - 25) * 16, y, 20);
        } else if (iconId < 35) {
            graphics.drawImage(images[18], x - (iconId - 30) * 16, y, 20);
        } else if (iconId < 40) {
            graphics.drawImage(images[19], x - (iconId - 35) * 16, y, 20);
        } else if (iconId < 45) {
            graphics.drawImage(images[20], x - (iconId - 40) * 16, y, 20);
        } else if (iconId < 50) {
            graphics.drawImage(images[21], x - (iconId - 45) * 16, y, 20);
        } else if (iconId < 55) {
            graphics.drawImage(images[22], x - (iconId - 50) * 16, y, 20);
        } else if (iconId < 60) {
            graphics.drawImage(images[23], x - (iconId - 55) * 16, y, 20);
        } else if (iconId < 65) {
            graphics.drawImage(images[24], x - (iconId - 60) * 16, y, 20);
        } else if (iconId < 70) {
            graphics.drawImage(images[25], x - (iconId - 65) * 16, y, 20);
        } else if (iconId < 75) {
            graphics.drawImage(images[26], x - (iconId - 70) * 16, y, 20);
        } else if (iconId < 80) {
            graphics.drawImage(images[27], x - (iconId - 75) * 16, y, 20);
        } else if (iconId < 85) {
            graphics.drawImage(images[28], x - (iconId - 80) * 16, y, 20);
        } else if (iconId < 90) {
            graphics.drawImage(images[29], x - (iconId - 85) * 16, y, 20);
        } else if (iconId < 95) {
            graphics.drawImage(images[30], x - (iconId - 90) * 16, y, 20);
        } else if (iconId < 100) {
            graphics.drawImage(images[31], x - (iconId - 95) * 16, y, 20);
        } else if (iconId < 105) {
            graphics.drawImage(images[32], x - (iconId - 100) * 16, y, 20);
        } else if (iconId < 110) {
            graphics.drawImage(images[33], x - (iconId - 105) * 16, y, 20);
        } else if (iconId < 115) {
            graphics.drawImage(images[34], x - (iconId - 110) * 16, y, 20);
        } else if (iconId < 120) {
            graphics.drawImage(images[35], x - (iconId - 115) * 16, y, 20);
        } else if (iconId < 125) {
            graphics.drawImage(images[36], x - (iconId - 120) * 16, y, 20);
        } else if (iconId < 130) {
            graphics.drawImage(images[37], x - (iconId - 125) * 16, y, 20);
        } else if (iconId < 135) {
            graphics.drawImage(images[38], x - (iconId - 130) * 16, y, 20);
        } else if (iconId < 140) {
            graphics.drawImage(images[39], x - (iconId - 135) * 16, y, 20);
        } else if (iconId < 145) {
            graphics.drawImage(images[40], x - (iconId - 140) * 16, y, 20);
        } else if (iconId < 150) {
            graphics.drawImage(images[41], x - (iconId - 145) * 16, y, 20);
        } else if (iconId < 155) {
            graphics.drawImage(images[42], x - (iconId - 150) * 16, y, 20);
        } else if (iconId < 160) {
            graphics.drawImage(images[43], x - (iconId - 155) * 16, y, 20);
        } else if (iconId < 165) {
            graphics.drawImage(images[44], x - (iconId - 160) * 16, y, 20);
        } else if (iconId < 170) {
            graphics.drawImage(images[45], x - (iconId - 165) * 16, y, 20);
        } else if (iconId < 200) {
            graphics.drawImage(images[46], x - (iconId - 190) * 16, y, 20);
        } else if (iconId < 206) {
            graphics.drawImage(images[3], x - (iconId - 200) * 16, y, 20);
        } else if (iconId < 212) {
            graphics.drawImage(images[4], x - (iconId - 206) * 16, y, 20);
        } else if (iconId < 218) {
            graphics.drawImage(images[72], x - (iconId - 212) * 16, y, 20);
        } else if (iconId < 224) {
            graphics.drawImage(images[75], x - (iconId - 218) * 16, y, 20);
        } else if (iconId < 230) {
            graphics.drawImage(images[87], x - (iconId - 224) * 16, y, 20);
        } else if (iconId < 236) {
            graphics.drawImage(images[88], x - (iconId - 230) * 16, y, 20);
        } else if (iconId < 242) {
            graphics.drawImage(images[89], x - (iconId - 236) * 16, y, 20);
        }
        // A count of 0 or 1 shows no number.
        if (level > 1) {
            drawNumber(graphics, x, y, level);
        }
    }

    // Draws up to three digits from a strip of 5x7 digit glyphs at the slot's top-right corner.
    private static void drawNumber(Graphics graphics, int x, int y, int level) {
        // Digit d sits d*5 pixels into the glyph strip. The level is at most 255 here because the
        // caller passes a low byte, so three digits are enough. For example, 42 draws a 4 at x+7
        // and a 2 at x+12.
        x += 12;
        y -= 2;
        if (level < 10) {
            graphics.setClip(x, y, 5, 7);
            graphics.drawImage(images[6], x - level * 5, y, 20);
        } else if (level < 100) {
            graphics.setClip(x - 5, y, 5, 7);
            graphics.drawImage(images[6], x - 5 - level / 10 * 5, y, 20);
            graphics.setClip(x, y, 5, 7);
            graphics.drawImage(images[6], x - level % 10 * 5, y, 20);
        } else {
            graphics.setClip(x - 5 - 5, y, 5, 7);
            graphics.drawImage(images[6], x - 5 - 5 - level / 100 * 5, y, 20);
            graphics.setClip(x - 5, y, 5, 7);
            graphics.drawImage(images[6], x - 5 - level / 10 % 10 * 5, y, 20);
            graphics.setClip(x, y, 5, 7);
            graphics.drawImage(images[6], x - level % 10 * 5, y, 20);
        }
    }

    private static void tickAll() {
        for (int i = 0; i < equipItems.length; i++) {
            equipItems[i].reset();
        }
    }

    /**
     * The old contents are copied out before copyFrom overwrites the slot in place; otherwise the
     * displaced item would be lost. Returns null when the slot was empty.
     */
    private static Item replaceSlot(Item item, int slot) {
        Item previous = null;
        if (equipItems[slot].itemId >= 0) {
            previous = new Item();
            previous.copyFrom(equipItems[slot]);
        }
        equipItems[slot].copyFrom(item);
        setSlotValue(item.itemId, 0);
        if (previous != null) {
            addSlot(previous);
        }
        return previous;
    }

    private static boolean updateHandySlot(Item item) {
        for (int i = 0; i < equipItems.length; i++) {
            if (equipItems[i].itemId == item.itemId) {
                equipItems[i].copyFrom(item);
                if (equipItems[i].value <= 0) {
                    equipItems[i].reset();
                }
                return true;
            }
        }
        return false;
    }

    public static boolean clearHandySlot(int index) {
        // addSlot gets the slot while it still holds its id. The id is cleared only afterwards.
        addSlot(equipItems[index]);
        equipItems[index].itemId = -1;
        return true;
    }

    private static void resetTable() {
        GameConfig.tileBytes = new byte[][]{new byte[2]};
    }

    private static void resetPlayerAction() {
        SceneManager.playerObject.setAction(0, false);
    }

    /**
     * An id of -1 marks an empty shortcut, and a time of -1 means the slot is ready with no
     * cooldown running.
     */
    private static void clearHandyTools() {
        for (int i = 0; i < handyIds.length; i++) {
            handyIds[i] = -1;
            handyTypes[i] = 0;
            copyMapTimes[i] = -1L;
            cooldownSeconds[i] = 0;
            handyValues[i] = 0;
        }
    }

    public static void setHandyTool(int slotIndex, int type, int id, boolean sync) {
        GameUtils.debugLog("setHandyTool = " + slotIndex + " type=" + type + " skillOrItemId=" + id + sync);
        // An id/type pair lives on only one shortcut, so any earlier slot holding it is cleared
        // before the new one is set. Assigning a slot always restarts it as ready.
        for (int i = 0; i < handyIds.length; i++) {
            if (handyIds[i] == id && handyTypes[i] == type) {
                handyTypes[i] = 0;
                handyIds[i] = -1;
                copyMapTimes[i] = -1L;
                cooldownSeconds[i] = 0;
                handyValues[i] = 0;
                break;
            }
        }
        handyTypes[slotIndex] = (byte) type;
        handyIds[slotIndex] = id;
        copyMapTimes[slotIndex] = -1L;
        cooldownSeconds[slotIndex] = 0;
        if (type == 0) {
            Item item;
            if ((item = findItemById(id)) != null) {
                // The bind state goes above bit 8 and the value into the low bits. For example,
                // bindState 7 and value 3 give 0x703.
                handyValues[slotIndex] = item.bindState << 8;
                handyValues[slotIndex] |= item.value;
            }
        } else if (type == 1) {
            ItemInfo infos[] = GameConfig2.itemInfos;
            handyValues[slotIndex] = infos[id].id;
        }
        if (sync) {
            // Request 81 carries the slot count and then a type byte and an int id for every slot,
            // empty ones included.
            ByteBuffer request = createRequest(81);
            request.writeByte(handyIds.length);
            for (int j = 0; j < handyIds.length; j++) {
                request.writeByte(handyTypes[j]);
                request.writeInt(handyIds[j]);
            }
            connection.clearReceiveBuffer();
        }
    }

    private static void useHandyTool(int index) {
        if (handyIds[index] < 0) {
            return;
        }
        if (handyTypes[index] == 0) {
            useItem(index);
        } else if (handyTypes[index] == 1) {
            if (autoAttack) {
                castSkill(index);
            }
        } else if (handyTypes[index] == 2) {
            // A time below zero means ready. Using this slot gives every type-2 slot a 2-second
            // cooldown and restarts every occupied slot from now. Slots whose seconds are 0 are
            // freed again on the next tick.
            if (copyMapTimes[index] < 0) {
                int skillId = handyIds[index];
                copyMapTimes[index] = System.currentTimeMillis();
                cooldownSeconds[index] = 2;
                for (int i = 0; i < handyIds.length; i++) {
                    if (handyIds[i] >= 0) {
                        if (handyTypes[i] == 2) {
                            cooldownSeconds[i] = 2;
                        }
                        copyMapTimes[i] = System.currentTimeMillis();
                    }
                }
                Unit unit = (Unit) SceneManager.spawnObject(-1, -1, 95, skillId, 0, -30704, 0, SceneManager.playerObject.x, SceneManager.playerObject.y - 10);
                unit.commander = SceneManager.playerObject;
                ByteBuffer request = createRequest(177);
                request.writeByte(skillId);
                connection.clearReceiveBuffer();
            } else {
                showMessage("\u8868\u60C5\u53D1\u7684\u592A\u5FEB\u5566", true);
            }
        }
    }

    /**
     * Shortcuts whose item is gone are emptied, and the rest get fresh packed values. Request 81
     * is built only when a slot was emptied.
     */
    private static void refreshHandyTools() {
        boolean changed = false;
        for (int i = 0; i < handyIds.length; i++) {
            if (handyIds[i] >= 0 && handyTypes[i] == 0) {
                Item item = findItemById(handyIds[i]);
                if (item == null || item.itemId < 0) {
                    handyTypes[i] = 0;
                    handyIds[i] = -1;
                    copyMapTimes[i] = -1L;
                    cooldownSeconds[i] = 0;
                    handyValues[i] = 0;
                    changed = true;
                } else {
                    handyValues[i] = item.bindState << 8;
                    handyValues[i] |= item.value;
                }
            }
        }
        if (changed) {
            ByteBuffer request = createRequest(81);
            request.writeByte(handyIds.length);
            for (int i = 0; i < handyIds.length; i++) {
                request.writeByte(handyTypes[i]);
                request.writeInt(handyIds[i]);
            }
            connection.clearReceiveBuffer();
        }
    }

    private static void castSkill(int index) {
        int skillSortId = handyIds[index];
        GameUtils.debugLog("skillSortId= " + skillSortId);
        if (skillSortId == -1) {
            return;
        }
        ItemInfo info = GameConfig2.itemInfos[skillSortId];
        // A time of 0 or more blocks casting. Both a running cooldown and a use still waiting for
        // its cooldown count as blocking.
        if (copyMapTimes[index] >= 0) {
            setMessage((byte) 5, 0);
        } else if (currentHp < info.mp) {
            setMessage((byte) 6, 0);
        } else if (info.flag < 1) {
            showMessage("\u6280\u80FD\u7EA7\u522B\u4E0D\u591F", true);
        } else if (castingSkill != -1) {
            showMessage("\u5176\u4ED6\u6280\u80FD\u672A\u91CA\u653E\u5B8C", true);
        } else {
            castingSkill = info.id;
            castStartTime = System.currentTimeMillis();
            castDuration = info.attack;
            clearSkillTargets();
            byte level = info.flag;
            GameUtils.debugLog("level= " + level);
            Unit target = ((Unit) SceneManager.playerObject).applyOrder(info.id, 0);
            sendUseMessage(1, index, info.type, target);
            // 0 marks the slot as waiting. tickCooldowns skips times that are not above 0, so the
            // slot stays blocked until setCooldown stamps a real start time.
            copyMapTimes[index] = 0L;
        }
    }

    private static void useItem(int index) {
        if (copyMapTimes[index] < 0) {
            ByteBuffer request = createRequest(80);
            // This uses the same first-byte layout as sendUseMessage, with type 0 in the high
            // nibble and the slot in the low four bits.
            request.writeByte(0 | index & 15);
            request.writeInt(handyIds[index]);
            request.writeInt(SceneManager.playerObject.uid);
            connection.clearReceiveBuffer();
            copyMapTimes[index] = 0L;
        } else {
            showMessage("\u51B7\u5374\u65F6\u95F4\u672A\u5230", true);
        }
    }

    private static void sendUseMessage(int type, int index, int flag, Unit target) {
        ByteBuffer request = createRequest(80);
        // The slot index must be below 16 and flag below 64, or they spill into the neighbouring
        // bits. Facing is 1 only for direction 2. For example, a target, direction 2 and flag 3
        // give a second byte of 0xC3, followed by the target uid. Without a target no uid is
        // written.
        request.writeByte((type << 4) | (index & 15));
        int facing = 0;
        if (SceneManager.playerObject.getDirection() == 6) {
            facing = 0;
        } else if (SceneManager.playerObject.getDirection() == 2) {
            facing = 1;
        }
        int hasTarget = target == null ? 0 : 1;
        request.writeByte((hasTarget << 7) | (facing << 6) | flag);
        if (hasTarget == 1) {
            request.writeInt(target.uid);
        }
        connection.clearReceiveBuffer();
    }

    /**
     * The duration is in seconds. A global cooldown gives the used slot its full duration, and
     * every other skill slot that is not already cooling gets 1 second. A non-global call with an
     * index out of range does nothing.
     */
    private static void setCooldown(int index, short duration, boolean global) {
        if (global) {
            for (int i = 0; i < handyIds.length; i++) {
                if (handyIds[i] >= 0) {
                    if (index == i) {
                        copyMapTimes[i] = System.currentTimeMillis();
                        cooldownSeconds[i] = duration;
                    } else if (handyTypes[i] == 1 && copyMapTimes[i] < 0) {
                        copyMapTimes[i] = System.currentTimeMillis();
                        cooldownSeconds[i] = 1;
                    }
                }
            }
        } else if (index >= 0 && index < copyMapTimes.length) {
            copyMapTimes[index] = System.currentTimeMillis();
            cooldownSeconds[index] = duration;
        }
    }

    private static void tickCooldowns() {
        for (int i = 0; i < handyIds.length; i++) {
            // Only times above 0 are running cooldowns. -1 means ready, and 0 means waiting for a
            // start time. For example, 3 seconds end 3000 ms after the stamp.
            if (handyIds[i] >= 0 && copyMapTimes[i] > 0) {
                int duration = cooldownSeconds[i] * 1000;
                long elapsed;
                if ((elapsed = System.currentTimeMillis() - copyMapTimes[i]) >= duration) {
                    copyMapTimes[i] = -1L;
                    cooldownSeconds[i] = 0;
                }
            }
        }
    }

}
