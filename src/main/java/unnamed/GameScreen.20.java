package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameView implements CommandListener, PlayerListener {

    public static String serverHost = "203.0.113.10";
    /**
     * Built once at class load, so a later change to serverHost does not reach loginUrl.
     */
    public static String loginUrl = new StringBuffer().append("http://").append(GameScreen.serverHost).append(":").append(GameScreen.serverPort)
            .append("/l9/login").toString();
    public static net.GameConnection connection = new net.GameConnection(null);
    public static PacketHandler dataStore = new PacketHandler();
    public static byte hudMode = 0;
    public static byte nextMode = -1;
    public static int loadPhase = 0;
    public static int selectedIndex = 0;
    public static int animFrame = 0;
    public static TextInput accountPrompt = new TextInput("请输入帐号(字母与数字组合)", null, 0);
    public static TextInput passwordPrompt = new TextInput("输入确认密码(1-12位)", null, 0);
    public static TextInput commandPanel;
    public static TextInput accountPasswordField;
    public static TextInput nameField;
    public static int pendingDirection;
    public static int menuIndex;
    public static short[] itemIds;
    public static String lastError;
    public static String[] menuLabels;
    public static byte genderIndex;
    public static byte errorState;
    public static byte[] appearance;
    public static byte attackState;
    public static byte busyFlag;
    public static BagScreen dialog;
    public static byte modeSetting2;
    public static boolean confirmDialogOpen;
    public static byte confirmAction;
    public static String downloadUrl;
    public static boolean waiting;
    private static long waitStartTime;
    public static String[] monsterNames;
    public static short[] cityLevels;
    public static Requirement[] requirements;
    public static int frameCount;
    public static byte tipWriteIndex;
    public static byte tipReadIndex;
    public static String[] tipQueue;
    public static Dialog[] buttons;
    public static boolean hasActiveMessage;
    public static int slotCapacity;
    public static int activeCount;
    public static String sessionToken;
    public static int[] skillIds;
    public static String[] skillNames;
    public static byte[] skillLevels;
    public static byte[] slotCosts;
    public static byte[] skillIcons;
    public static byte[] slotDirty;
    // high nibble: operation flag, low nibble: effect
    public static byte[] skillStats;
    public static int pageIndex;
    public static short[] slotX;
    public static short[] slotY;
    public static int battleState2;
    public static String marqueeText;
    public static short marqueeX;
    public static byte marqueePhase;
    // 0 = off, 1 = sliding in, 2 = scrolling, 3 = sliding out
    public static byte marqueeState;
    public static boolean showWarning;
    public static byte modeSetting;
    public static int animTick;
    public static int frameTick;

    // Closes the confirm dialog once answered and runs the chosen action
    private static void updateConfirmDialog() {
        dialog.update();
        if (BagScreen.getResult() == 0) {
            if (confirmAction == 1) {
                setPendingAction((byte) 2);
            } else if (confirmAction == 2) {
                GameView.exitGame();
            } else if (confirmAction == 3 && BagScreen.getSelectedIndex() == 0 && downloadUrl != null && !downloadUrl.trim().equals("")) {
                try {
                    GameView.exitGame();
                    GameView.midlet.platformRequest(downloadUrl);
                } catch (Exception e) {}
            }
            confirmDialogOpen = false;
        }
    }

    private static void drawConfirmDialog(Graphics g) {
        dialog.paint(g);
    }

    public static void showWaiting() {
        startWaiting(true);
    }

    private static void startWaiting(boolean useTimeout) {
        waiting = true;
        waitStartTime = System.currentTimeMillis();
        if (!useTimeout) {
            // With the start time at Long.MAX_VALUE, the elapsed time in drawWaiting is negative,
            // so the two-minute timeout never fires and the wait lasts until stopWaiting.
            waitStartTime = Long.MAX_VALUE;
        }
        if (SceneManager.playerObject != null) {
            if (SceneManager.playerObject.isMoving()) {
                SceneManager.playerObject.stopMoving(0, false);
            }
            SceneManager.playerObject.setAction(0);
        }
    }

    public static void stopWaiting() {
        waiting = false;
        waitStartTime = Long.MAX_VALUE;
    }

    private static void drawWaiting(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        SceneManager.getAnimation(105).draw(g, 0, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, false, false);
        // give up after two minutes
        if (System.currentTimeMillis() - waitStartTime > 120000L) {
            stopWaiting();
            showNotice(0, "连接超时，请重试");
        }
    }

    private static void resetRequirements() {
        // Existing entries are reset in place. New objects are created only for null entries.
        for (int i = 0; i < requirements.length; i++) {
            if (requirements[i] == null) {
                requirements[i] = new Requirement();
            } else {
                requirements[i].reset();
            }
        }
    }

    public static boolean isRequirementMet(Requirement req) {
        // A negative id is never met, even in state 4. Type 0 is always met, type 2 depends on the
        // slot amount, and other types are met only in state 4.
        if (req.id < 0) {
            return false;
        }
        boolean met = false;
        if (req.type == 0) {
            met = true;
        } else if (req.type == 2) {
            met = hasSlotAtLeast(req.itemId, req.amount);
        }
        if (req.state == 4) {
            met = true;
        }
        return met;
    }

    public final String getLabel(int index, int id) {
        if (SceneManager.animRewriteEnabled == true) {
            if (monsterNames == null) {
                return null;
            }
            if (index >= monsterNames.length) {
                return null;
            } else {
                return monsterNames[index];
            }
        } else {
            switch (id) {
                // The cases are the character codes 64 to 67.
                case '@':
                    return "城堡管家";

                case 'A':
                    return "城堡兵营";

                case 'B':
                    return "城堡仓库";

                case 'C':
                    return "城堡铁匠";
            }
        }
        return null;
    }

    public final int getKeyIndex(int id) {
        if (cityLevels == null) {
            return -1;
        }
        // Only the upper bound is checked, so id must not be negative.
        if (id >= cityLevels.length) {
            return -1;
        } else {
            return cityLevels[id];
        }
    }

    public static void addTip(String text) {
        tipQueue[tipWriteIndex] = text;
        // When the queue is idle, the new tip is shown at once from frame 0.
        if (frameCount < 0) {
            frameCount = 0;
            tipReadIndex = tipWriteIndex;
        }

        tipWriteIndex++;
        if (tipWriteIndex >= tipQueue.length) {
            tipWriteIndex = 0;
        }
        // The write index has wrapped onto an unread tip, so the queue is full. The next addTip
        // overwrites that tip; this only logs.
        if (tipQueue[tipWriteIndex] != null) {
            GameUtils.log("full of initViewInfoTip()");
        }
    }

    // With insert set, the tip is shown next, ahead of the queued ones
    public static void insertTip(String text, boolean insert) {
        if (insert) {
            // Steps back onto the slot of the most recently queued tip, or onto the free slot if
            // none is queued. That slot is overwritten and shown immediately.
            tipWriteIndex--;
            if (tipWriteIndex < 0) {
                // tipWriteIndex is a byte, so tipQueue must hold at most 127 entries.
                tipWriteIndex = (byte) (tipQueue.length - 1);
            }
            tipQueue[tipWriteIndex] = text;
            frameCount = 0;
            tipReadIndex = tipWriteIndex;
            tipWriteIndex++;
            if (tipWriteIndex >= tipQueue.length) {
                tipWriteIndex = 0;
            }
            return;
        }
        addTip(text);
    }

    private static void drawTips(Graphics g) {
        if (!SceneManager.areScriptsEnabled()) {
            return;
        }

        if (SceneManager.isTransitioning()) {
            return;
        }

        if (frameCount == -1) {
            return;
        }

        // a tip is shown shorter when another one is waiting
        int time = 25;
        int bgWidth2;
        // time is only cut to 7 while frameCount is below 25. A tip queued while the current one
        // is already past frame 9 therefore ends the current one on the next frame.
        if (frameCount < 25) {
            int k;
            if ((k = tipReadIndex + 1) >= tipQueue.length) {
                k = 0;
            }
            if (tipQueue[k] != null) {
                time = 7;
            }
        }

        frameCount++;
        // Once the tip expires, its slot is cleared and reading moves on. frameCount of -1 marks
        // the queue idle, which addTip checks to restart display.
        if (frameCount > time + 2) {
            tipQueue[tipReadIndex] = null;

            tipReadIndex++;
            if (tipReadIndex >= tipQueue.length) {
                tipReadIndex = 0;
            }
            if (tipQueue[tipReadIndex] != null) {
                frameCount = 0;
            } else {
                frameCount = -1;
            }
            return;
        }

        String s = tipQueue[tipReadIndex];
        bgWidth2 = 0 + (GameConfig.screenWidth >> 1);
        // The tip slides in from the left, covering half of the remaining distance each frame.
        // With a 240 px screen it is centred at 0, 60, 90, 105 and so on, approaching 120.
        // frameCount stays at or below 27 here, so the shift cannot overflow.
        int tipx = bgWidth2 - bgWidth2 / (1 << frameCount);
        int tipWidth = GameView.measureMarkupWidth(s) + 6;
        int tipHeight = GameUtils.fontHeight + GameUtils.gap;
        tipx -= tipWidth >> 1;
        int k2 = GameConfig.screenHeight - 36 - tipHeight;
        // slide out to the right
        if (frameCount >= time) {
            int bgWidth = (GameConfig.screenWidth + tipWidth) >> 1;
            // Slide-out runs only for frameCount equal to time, time+1 and time+2, because the tip
            // is dropped after that. This moves it right by 0, half and three quarters of
            // (screenWidth + tipWidth) / 2.
            int tx = bgWidth - bgWidth / (1 << frameCount - time);
            tipx = 0 + (GameConfig.screenWidth >> 1) + tx;
            tipx -= tipWidth >> 1;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        BagScreen.drawFrame(g, tipx, k2, tipWidth, tipHeight, 0);

        int k3;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        k3 = tipx + (tipWidth >> 1);
        k2 += GameUtils.gap >> 1;
        g.setColor(16777215);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the text is centred on k3.
        GameView.drawColoredText(g, s, k3, k2, 17, true);

    }

    // Returns null when no slot is free or the same message is already open
    public static Dialog acquireMessageSlot(int mType, String title, String subtitle, int tid) {
        // Both title and subtitle must be non-null. The scan stops at the first free slot, so the
        // duplicate check only covers active slots before it, and a negative tid skips the check.
        if (title != null && subtitle != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (!buttons[i].active) {
                    buttons[i].open(mType, title, subtitle, tid);
                    hasActiveMessage = true;
                    return buttons[i];
                }
                if (mType == buttons[i].type && tid >= 0 && tid == buttons[i].targetId) {
                    return null;
                }
            }

        }
        return null;
    }

    private static int closeActiveMessage() {
        hasActiveMessage = false;
        // Only the highest-index active dialog is updated, and its state is returned. The result
        // is 0 when none are active.
        for (int i = buttons.length - 1; i >= 0; i--) {
            if (buttons[i].active) {
                buttons[i].update();
                hasActiveMessage = true;
                return buttons[i].state;
            }
        }

        return 0;
    }

    private static void drawMessages(Graphics g) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].active) {
                buttons[i].paint(g);
            }

        }

    }

    private static void updateMessages() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].active) {
                buttons[i].reset();
            }

        }

        hasActiveMessage = false;
    }

    private static void clearSlots() {
        for (int i = 0; i < slotCapacity; i++) {
            skillIds[i] = -1;
            skillNames[i] = null;
            skillLevels[i] = 0;
            slotCosts[i] = 0;
            skillIcons[i] = 0;
            slotDirty[i] = 0;
            skillStats[i] = 0;
            slotX[i] = 0;
            slotY[i] = 0;
        }


        pageIndex = 0;
        activeCount = 0;
    }

    public static void addSlot(int id, String name, int level, int cost, int icon, int stat) {
        activeCount = 0;
        boolean flag = false;
        // Fills the first free slot (id -1) and recounts the used slots in the same pass. When
        // every slot is taken, the entry is dropped without notice.
        for (int i = 0; i < slotCapacity; i++) {
            if (!flag && skillIds[i] == -1) {
                skillIds[i] = id;
                skillNames[i] = name;
                // The byte casts keep only the low 8 bits, so values outside -128..127 wrap.
                skillLevels[i] = (byte) level;
                slotCosts[i] = (byte) cost;
                skillIcons[i] = (byte) icon;
                slotDirty[i] = 0;
                skillStats[i] = (byte) stat;
                activeCount++;
                flag = true;
            } else if (skillIds[i] >= 0) {
                activeCount++;
            }
        }

    }

    public static void setSelectedSlot(int index) {
        pageIndex = index;
    }

    public static void setSlotPosition(int index, int x, int y) {
        for (int i = 0; i < slotCapacity; i++) {
            if (skillIds[i] == index) {
                slotX[i] = (short) x;
                slotY[i] = (short) y;
                slotDirty[i] = 1;
                return;
            }
        }

    }

    private static void setSlotHighBits(int index, int high) {
        // Scans only the first activeCount slots. This relies on removeSlot keeping used slots
        // packed at the front.
        for (int i = 0; i < activeCount; i++) {
            if (skillIds[i] == index) {
                skillStats[i] &= 0xf;
                // high must be 0..15, or its upper bits are lost from the byte. For example, a
                // stat of 0x35 with high 7 becomes 0x75.
                skillStats[i] |= high << 4;
                return;
            }
        }

    }

    private static void setSlotLowBits(int index, int low) {
        for (int i = 0; i < activeCount; i++) {
            if (skillIds[i] == index) {
                skillStats[i] &= 0xf0;
                // low must be 0..15, or it spills into the high nibble.
                skillStats[i] |= low;
                return;
            }
        }

    }

    // Clears the slot and moves the following ones up to close the gap
    public static void removeSlot(int id) {
        // activeCount ends up counting every other used slot. The removed one is excluded.
        activeCount = 0;
        int index = -1;
        for (int i = 0; i < slotCapacity; i++) {
            if (skillIds[i] == id) {
                skillIds[i] = -1;
                skillNames[i] = null;
                skillLevels[i] = 0;
                slotCosts[i] = 0;
                skillIcons[i] = 0;
                slotDirty[i] = 0;
                skillStats[i] = 0;
                slotX[i] = 0;
                slotY[i] = 0;
                index = i;
            } else if (skillIds[i] >= 0) {
                activeCount++;
            }
        }

        if (index >= 0) {
            // Each used slot moves down one place and leaves a gap behind it, which the next one
            // fills. All parallel arrays must move together to stay aligned.
            for (int i = index + 1; i < slotCapacity; i++) {
                if (skillIds[i] >= 0) {
                    skillIds[i - 1] = skillIds[i];
                    skillNames[i - 1] = skillNames[i];
                    skillLevels[i - 1] = skillLevels[i];
                    slotCosts[i - 1] = slotCosts[i];
                    skillIcons[i - 1] = skillIcons[i];
                    slotDirty[i - 1] = slotDirty[i];
                    skillStats[i - 1] = skillStats[i];
                    slotX[i - 1] = slotX[i];
                    slotY[i - 1] = slotY[i];
                    skillIds[i] = -1;
                    skillNames[i] = null;
                    skillLevels[i] = 0;
                    slotCosts[i] = 0;
                    skillIcons[i] = 0;
                    slotDirty[i] = 0;
                    skillStats[i] = 0;
                    slotX[i] = 0;
                    slotY[i] = 0;
                }
            }

        }
    }

    public static void clearSlotDirty(int id) {
        // The player's own uid clears the flag on every active slot. Any other id clears only its
        // first match.
        if (id == SceneManager.playerObject.uid) {

            for (int i = 0; i < activeCount; i++) {
                slotDirty[i] = 0;
            }

        } else {
            for (int i = 0; i < slotCapacity; i++) {
                if (skillIds[i] == id) {
                    slotDirty[i] = 0;
                    return;
                }
            }
        }
    }

    private static void setSlotFlag(int index, int flag) {
        for (int i = 0; i < slotCapacity; i++) {
            if (skillIds[i] == index) {
                slotCosts[i] = (byte) flag;
                return;
            }
        }

    }

    public static boolean hasSessionToken() {
        if (sessionToken == null) {
            return false;
        } else {
            return true;
        }
    }

    private static void startMarquee(String text) {
        marqueeText = text;
        marqueeX = 0;
        marqueePhase = 0;
        marqueeState = 1;
    }

    private static void updateMarquee() {
        if (marqueeState == 0) {
            return;
        }

        marqueeX += 3;
        if (marqueeState == 1) {
            // Phase 1
            marqueePhase += 2;
            // marqueePhase grows by 2 per frame until it exceeds the font height. It is a byte, so
            // the font height must stay below 126.
            if (marqueePhase > GameUtils.fontHeight) {
                marqueeState = 2;
                marqueePhase = 0;
                return;
            }
        } else if (marqueeState == 2) {
            // Phase 2
            if (marqueeX > GameConfig.screenWidth + GameUtils.font.stringWidth(marqueeText) - GameUtils.fontHeight) {
                marqueeState = 3;
                marqueePhase = 0;
                return;
            }
        } else if (marqueeState == 3) {
            // Phase 3
            marqueePhase += 2;
            if (marqueePhase > GameUtils.fontHeight) {
                marqueeState = 0;
                marqueeX = 0;
                marqueePhase = 0;
                marqueeText = null;
            }
        }
    }

    private static void drawMarquee(Graphics g) {
        if (marqueeState == 0) {
            return;
        }

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The band height follows marqueePhase, growing in state 1 and shrinking in state 3.
        int i = 20;
        int j = GameUtils.fontHeight;
        if (marqueeState == 1) {
            // Phase 1
            i -= GameUtils.fontHeight - marqueePhase;
            j = marqueePhase;

        } else if (marqueeState == 3) {
            // Phase 3
            i -= marqueePhase;
            j = GameUtils.fontHeight - marqueePhase;

        }
        BagScreen.drawTiledImage(g, 0, i - 0, GameConfig.screenWidth, j, 0);
        int newx = GameConfig.screenWidth - marqueeX;

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16711680);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawString(marqueeText, newx, i, 20);

    }

    private static void pauseTips() {
        showWarning = true;
    }

    public static void resumeTips() {
        showWarning = false;
    }

    private static void loadConfigInto(String str, Unit unit) {
        // Requires at least 14 comma-separated fields, and field 10 is never read. On short or
        // non-numeric input the trace is printed, and bytes already written stay written.
        parseConfigBytes(str, unit.portraitData);
        // Set even when parsing failed part way.
        unit.portraitDirty = true;
    }

    private static void parseConfigBytes(String text, byte[] bytes) {
        String obarray[] = GameUtils.split(text, ",");
        try {
            bytes[0] = (byte) Integer.parseInt(obarray[0]);
            bytes[1] = (byte) Integer.parseInt(obarray[0]);
            bytes[2] = (byte) Integer.parseInt(obarray[1]);
            bytes[3] = (byte) Integer.parseInt(obarray[2]);
            bytes[4] = (byte) Integer.parseInt(obarray[3]);
            bytes[5] = (byte) Integer.parseInt(obarray[3]);
            bytes[6] = (byte) Integer.parseInt(obarray[5]);
            bytes[7] = (byte) Integer.parseInt(obarray[5]);
            bytes[8] = (byte) Integer.parseInt(obarray[7]);
            bytes[9] = (byte) Integer.parseInt(obarray[7]);
            bytes[10] = (byte) Integer.parseInt(obarray[6]);
            bytes[11] = (byte) Integer.parseInt(obarray[8]);
            bytes[12] = (byte) Integer.parseInt(obarray[4]);
            bytes[13] = (byte) Integer.parseInt(obarray[4]);
            bytes[14] = (byte) Integer.parseInt(obarray[9]);
            bytes[15] = (byte) Integer.parseInt(obarray[11]);
            bytes[16] = (byte) Integer.parseInt(obarray[11]);
            bytes[17] = (byte) Integer.parseInt(obarray[12]);
            bytes[18] = (byte) Integer.parseInt(obarray[12]);
            bytes[19] = (byte) Integer.parseInt(obarray[13]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasActiveSlots() {
        if (activeCount > 0) {
            return true;
        } else {
            return false;
        }

    }

    private static void updateTutorialStep(int step) {
        GameUtils.log("setPlayerTutorials = " + step);
        // Options are saved only when the step actually changes.
        if (modeSetting != step) {
            modeSetting = (byte) step;
            saveOptions();
        }
        int tol2 = -1;
        int tol = -1;
        switch (modeSetting) {
            // Step 0 and unknown steps return without touching the tutorial target. Step 100
            // clears it.
            default:
                return;

            case 0: // '\0'
                if (SceneManager.mapNumber == 0) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[0], -1);

                }
                return;

            case 10: // '\n'
                if (SceneManager.mapNumber == 0) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[1], -1);

                }
                tol = 0;
                break;

            case 11: // '\013'
                if (SceneManager.mapNumber == 0) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[2], -1);

                }
                tol2 = 1;
                break;

            case 12: // '\f'
                if (SceneManager.mapNumber == 8) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[3], -1);
                }
                tol = 28;
                break;

            case 13: // '\r'
                if (SceneManager.mapNumber == 8) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[4], -1);

                }
                tol = 28;
                break;

            case 14: // '\016'
                if (SceneManager.mapNumber == 8) {
                    acquireMessageSlot(0, "新手引导", GameConfig2.tutorialTexts[5], -1);

                }
                tol = 1010;
                break;

            case 100: // 'd'
                break;
        }
        setTutorialTarget(tol, tol2);
    }

    private static int getTutorialStep() {
        return modeSetting;
    }

    private static void setTutorialTarget(int id1, int id2) {
        // A non-negative id1 sets the target object and leaves frameTick as it was. Otherwise the
        // target is cleared and id2 is stored.
        if (id1 >= 0) {
            animTick = id1;
            GameUtils.log("playerTutorialsTargetObj = " + animTick);
            return;
        } else {
            animTick = -1;
            frameTick = id2;
            return;
        }
    }

    private static int getTutorialTargetId() {
        return animTick;
    }

    private static int getTutorialTargetArg() {
        return frameTick;
    }

    public static net.ByteBuffer createRequest(int packetId) {
        net.ByteBuffer buffer;
        (buffer = GameScreen.connection.acquirePacketBuffer()).writeByte(packetId);
        return buffer;
    }

    public static boolean isSpecialScene() {
        if (battleState2 == 22 || battleState2 == 37) {
            return true;
        } else {
            return false;
        }
    }
}
