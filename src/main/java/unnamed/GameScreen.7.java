package unnamed;

import java.util.Date;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import net.ByteBuffer;
import net.GameConnection;
import net.NetworkWorker;
import net.StringCodec;

public final class GameScreen extends GameView implements CommandListener, PlayerListener {

    public static int keyState;
    public static int animFrame21;

    public static int missionCapacity;

    public static String channelCode;

    public static String serverHost = "203.0.113.10";
    public static int count = 0;
    public static byte[] byteTable;
    public static String lastError;
    public static String[] entryNames;
    public static String[] entryValues;
    public static short[] itemIds;
    public static GameConnection connection;
    public static BagScreen dialog;
    public static byte attackFlag;
    public static byte cancelFlag;
    public static byte backFlag;
    public static byte confirmFlag;
    public static Image[] images2;
    public static byte frameDelay;
    public static int overlayMode;
    public static byte animState;
    public static GameScreen instance;
    public static Date startTime;
    public static byte hudMode;
    public static String[] menuLabels;
    public static byte[] appearance;
    public static byte[] roleTypes;
    public static short[] levelCounts;
    public static int[] intTable;

    public static byte[] roleClasses;

    public static byte loadStep;
    public static byte challengeState;
    public static byte animFrame2;
    public static byte busyFlag;
    public static byte panelMode;
    public static byte fieldIndex;
    public static byte classIndex;
    public static byte genderIndex;

    static {
        // One connection object is shared by every screen state. connectServer only changes its
        // host and session before restarting it.
        GameScreen.connection = new GameConnection(null);
        GameScreen.images2 = new Image[40];
        GameScreen.instance = null;
        GameScreen.startTime = new Date();
        hudMode = 0;
        GameScreen.overlayMode = 0;
        frameDelay = 0;
    }

    // Draws a button frame and the label strip at the given row of the label image.
    private static void drawButton(final Graphics graphics, final int x, final int y, final int anchor, final Image image, final int row, final boolean pressed) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int labelX;
        // Labels wider than 32 px use the wide frame, which has a separate pressed image. Narrow
        // labels use one frame in both states.
        if (image.getWidth() > 32) {
            int frameX = x;
            // Anchor 1 centres the frame on x. Anchor 0 keeps x as its left edge and centres the
            // label inside the frame.
            if (anchor == 1) {
                frameX = x - (GameScreen.images2[11].getWidth() >> 1);
            }
            int frameY = y;
            // Pressed buttons shift up-left by one pixel. drawImageRow shifts the label by the
            // same amount, so frame and label move together.
            if (pressed) {
                frameX--;
                frameY--;
            }
            // a pressed wide button uses its own frame image
            graphics.drawImage(GameScreen.images2[pressed ? 24 : 11], frameX, frameY, 20);
            labelX = x;
            if (anchor == 0) {
                // The shift binds looser than the minus, so this is (frameWidth - labelWidth) / 2.
                // For example, a 100 px frame with a 60 px label gives labelX = x + 20.
                labelX = x + (GameScreen.images2[11].getWidth() - image.getWidth() >> 1);
            }
        }
        else {
            int frameX = x;
            if (anchor == 1) {
                frameX = x - (GameScreen.images2[12].getWidth() >> 1);
            }
            int frameY = y;
            if (pressed) {
                frameX--;
                frameY--;
            }
            graphics.drawImage(GameScreen.images2[12], frameX, frameY, 20);
            if (anchor == 0) {
                labelX = x + (GameScreen.images2[12].getWidth() - image.getWidth() >> 1);
            }
            else {
                labelX = x - 2;
            }
        }
        // The label strip is drawn 6 px below the frame's top edge.
        drawImageRow(graphics, labelX, y + 6, anchor, image, row, pressed);
    }

    // Draws the 16-pixel-high strip at the given row of the image.
    private static void drawImageRow(final Graphics graphics, final int x, final int y, final int anchor, final Image image, final int row, final boolean pressed) {
        int drawX = x;
        if (anchor == 1) {
            drawX = x - (image.getWidth() >> 1);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int drawY = y;
        if (pressed) {
            drawX--;
            drawY--;
        }
        // The image is a vertical stack of 16 px rows, so row 15 reads from source y = 240.
        drawClippedImage(graphics, image, drawX, drawY, 0, row * 16, image.getWidth(), 16);
    }

    private static void connectServer(final byte sessionId, final String host) {
        // Only a positive session id turns the tunnel on, and nothing in this method turns it back
        // off. A later call with 0 keeps the earlier tunnel setting and session id.
        if (sessionId > 0) {
            NetworkWorker.useTunnel = true;
            GameScreen.connection.setSessionId(sessionId);
        }
        // An open connection is shut down before the host changes. Each call then starts a fresh
        // NetworkWorker on the shared connection.
        if (GameScreen.connection.isConnected()) {
            GameScreen.connection.shutdown();
        }
        GameScreen.connection.setHost(host);
        new NetworkWorker(GameScreen.connection).start();
    }

    private static void initServerList() {
        GameUtils.debugLog("init select server");
        GameScreen.overlayMode = 0;
        GameScreen.frameDelay = 10;
        final String[] array = new String[GameScreen.entryNames.length];
        int index = 0;
        for (int i = 0; i < GameScreen.entryNames.length; ++i) {
            final StringBuffer sb = new StringBuffer();
            // byteTable holds a status per entry, and any value other than 0, 1 or 2 shows an
            // empty status. byteTable, entryValues and itemIds must each be at least as long as
            // entryNames.
            if (GameScreen.byteTable[i] == 0) {
                sb.append("\u6b63\u5e38");
            }
            else if (GameScreen.byteTable[i] == 1) {
                sb.append("\u62e5\u6324");
            }
            else if (GameScreen.byteTable[i] == 2) {
                sb.append("\u5df2\u6ee1");
            }
            array[i] = sb.toString();
            // The list opens on the entry whose name equals the last chosen server, and on entry 0
            // when none matches.
            if (GameScreen.lastError != null && GameScreen.lastError.equals(GameScreen.entryNames[i])) {
                index = i;
            }
        }
        BagScreen.guildList.setLines(GameScreen.entryNames, array);
        BagScreen.guildList.setIndex(index);
        BagScreen.setText(new StringBuffer().append("\u60a8\u4e0a\u6b21\u767b\u9646\u7684\u670d\u52a1\u5668\u4e3a:").append(GameScreen.lastError).toString(), 224);
    }

    private static void releaseServerList() {
        BagScreen.guildList.clear();
        BagScreen.setText(null, 224);
        // These arrays are dropped here, so the server list screen cannot be updated again until
        // they are refilled.
        GameScreen.entryNames = null;
        GameScreen.entryValues = null;
        GameScreen.itemIds = null;
        GameScreen.byteTable = null;
    }

    private static void updateServerSelect() {
        if (GameScreen.overlayMode == 0) {
            // frameDelay counts 10 down to 0 and stays there. Paint uses 10 - frameDelay as the
            // easing step, so the panel slides in over ten frames.
            GameScreen.frameDelay--;
            if (GameScreen.frameDelay < 0) {
                GameScreen.frameDelay = 0;
            }
            BagScreen.guildList.update();
            if (!GameView.isLeftSoftPressed()) {
                if (GameView.isRightSoftPressed()) {
                    GameScreen.overlayMode = 1;
                    GameScreen.dialog.setMessage("\u9000\u51fa\u63d0\u793a", "\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f");
                }
                return;
            }
            // The chosen name is stored and saved before connecting, so it becomes the preselected
            // entry the next time the list opens.
            GameScreen.lastError = GameScreen.entryNames[BagScreen.guildList.getIndex()];
            saveOptions();
            // The stored short is narrowed to a byte session id. Values above 127 wrap negative
            // and then skip the tunnel branch in connectServer.
            connectServer((byte)GameScreen.itemIds[BagScreen.guildList.getIndex()], GameScreen.entryValues[BagScreen.guildList.getIndex()]);
            final ByteBuffer request = createRequest(4);
            String s;
            // The platform name is sent as "null" when the property is absent or empty, and cut to
            // its first 10 characters otherwise.
            if ((s = System.getProperty("microedition.platform")) == null || s.equals("")) {
                s = "null";
            }
            else if (s.length() > 10) {
                s = s.substring(0, 10);
            }
            // Request 4 fields, in order: platform, channelCode, count, then a zero byte.
            request.writeString(s);
            request.writeString(GameScreen.channelCode);
            request.writeInt(GameScreen.count);
            request.writeByte(0);
            // Leftover received bytes are dropped before the timer starts, so only data arriving
            // after this request is read as its reply. Requests 5, 6 and 7 follow the same order.
            GameScreen.connection.clearReceiveBuffer();
            startTimer();
        }
        else if (GameScreen.overlayMode == 1) {
            GameScreen.dialog.update2();
            // A dialog step of 0 means it has closed. Choice 0 queues pending action 2, and any
            // other choice returns to the list.
            if (BagScreen.getStep() == 0) {
                if (BagScreen.getSelectedIndex() == 0) {
                    setPendingAction((byte)2);
                }
                else {
                    GameScreen.overlayMode = 0;
                }
            }
        }
    }

    private static void paintServerSelect(final Graphics graphics) {
        if (GameScreen.images2[0] != null) {
            graphics.drawImage(GameScreen.images2[0], (GameConfig.screenWidth >> 1) - (GameScreen.images2[0].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameScreen.images2[0].getHeight() >> 1), 20);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(GameScreen.images2[31], GameConfig.screenWidth >> 1, 0, 17);
        // The shift binds looser than the minus, so the 224 px panel is centred: (screenWidth -
        // 224) / 2, e.g. 8 on a 240 px screen.
        final int panelX = GameConfig.screenWidth - 224 >> 1;
        final int panelY = GameUtils.easeTowards(GameConfig.screenHeight, 36, 10 - GameScreen.frameDelay);
        drawFrame(graphics, panelX, panelY, 224, 192);
        // With no list data yet, only the backdrop and panel frame are drawn, without soft keys.
        if (!BagScreen.guildList.hasItems()) {
            return;
        }
        if (BagScreen.guildList.isEmpty()) {
            graphics.setColor(16777215);
            graphics.drawString("\u6682\u65e0\u670d\u52a1\u5668\u53ef\u9009", panelX + 224 / 2, panelY + 192 / 2 - GameUtils.fontHeight, 17);
        }
        else {
            // The list sits 5 px inside the 224x192 panel, giving 214x182.
            BagScreen.guildList.paint(graphics, panelX + 5, panelY + 5, 214, 182, true);
        }
        // The text strip sits 10 px below the panel and is 50 px high.
        BagScreen.fillPanel(graphics, panelX, panelY + 192 + 10, 224, 50, 0);
        BagScreen.renderText(graphics, panelX, panelY + 192 + 10, 224, 50, 16777215);
        if (GameScreen.overlayMode == 1) {
            GameScreen.dialog.paint(graphics);
        }
        drawSoftKeys(graphics, 0, 1, true);
    }

    private static void initRoleSelect() {
        // Returning to role select always starts on slot 0 in the list view, with the slide-in
        // restarted.
        GameScreen.busyFlag = 0;
        GameScreen.loadStep = 0;
        GameScreen.challengeState = 0;
        GameScreen.animFrame2 = 0;
        GameScreen.panelMode = 0;
        GameScreen.frameDelay = 10;
        // Slots 20-23 hold the portraits for role types 0-3, and paintRoleSelect picks among them
        // by roleTypes[classIndex]. They stay loaded until releaseRoleImages clears them.
        GameScreen.images2[20] = ResourceLoader.loadImage(new StringBuffer().append("jstx").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        GameScreen.images2[21] = ResourceLoader.loadImage(new StringBuffer().append("fstx").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        GameScreen.images2[22] = ResourceLoader.loadImage(new StringBuffer().append("qstx").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        GameScreen.images2[23] = ResourceLoader.loadImage(new StringBuffer().append("mstx").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
        tickAll();
    }

    private static void releaseRoleImages() {
        GameScreen.images2[20] = null;
        GameScreen.images2[21] = null;
        GameScreen.images2[22] = null;
        GameScreen.images2[23] = null;
    }

    private static void updateRoleSelect() {
        if (GameScreen.loadStep == 0) {
            GameScreen.frameDelay--;
            if (GameScreen.frameDelay < 0) {
                GameScreen.frameDelay = 0;
            }
            if (GameScreen.challengeState == 0) {
                if (GameScreen.panelMode == 0) {
                    if (GameView.isKeyPressed(8)) {
                        ++GameScreen.busyFlag;
                        if (GameScreen.busyFlag > 2) {
                            GameScreen.busyFlag = 0;
                        }
                        GameScreen.challengeState = 1;
                    }
                    else if (GameView.isKeyPressed(4)) {
                        --GameScreen.busyFlag;
                        if (GameScreen.busyFlag < 0) {
                            GameScreen.busyFlag = 2;
                        }
                        GameScreen.challengeState = 2;
                    }
                    else if (GameView.isKeyPressed(2)) {
                        // A negative intTable entry marks an empty slot. Such a slot cannot move
                        // to the delete button, and left soft on it opens the creation form
                        // instead of sending request 6.
                        if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                            GameScreen.panelMode = 1;
                        }
                        else {
                            GameScreen.panelMode = 0;
                        }
                    }
                    else if (GameView.isLeftSoftPressed()) {
                        if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                            final ByteBuffer request = createRequest(6);
                            // The role id is followed by a tab and encoded with codecKeys[1]
                            // before sending. Delete (request 7) sends the same encoded form.
                            request.writeString(StringCodec.encode(new StringBuffer().append(GameScreen.intTable[GameScreen.busyFlag]).append("\t").toString(), GameConfig2.codecKeys[1]));
                            request.writeByte(0);
                            GameScreen.connection.clearReceiveBuffer();
                            startTimer();
                            ((Unit)SceneManager.playerObject).uid = GameScreen.intTable[0];
                            ((Unit)SceneManager.playerObject).label = GameScreen.menuLabels[0];
                        }
                        else {
                            GameScreen.loadStep = 1;
                            GameScreen.challengeState = 0;
                            // Entries 15 and 16 of the appearance array both take the gender index
                            // before the avatar filter is applied. Every class and gender change
                            // below repeats this pair.
                            GameScreen.appearance[15] = GameScreen.genderIndex;
                            GameScreen.appearance[16] = GameScreen.genderIndex;
                            SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                            // Setting animFrame2 to 10 restarts the slide-in, because paint eases
                            // with step 10 - animFrame2 and this branch counts it back down to 0.
                            // Gender changes do not restart it.
                            GameScreen.animFrame2 = 10;
                        }
                    }
                    else if (GameView.isRightSoftPressed()) {
                        GameScreen.panelMode = 3;
                        GameScreen.dialog.setMessage("\u9000\u51fa\u63d0\u793a", "\u8fd4\u56de\u6e38\u620f\u4e3b\u83dc\u5355\u5417\uff1f");
                    }
                }
                else if (GameScreen.panelMode == 1) {
                    if (GameView.isKeyPressed(1)) {
                        GameScreen.panelMode = 0;
                    }
                    else if (GameView.isLeftSoftPressed()) {
                        GameScreen.panelMode = 2;
                        GameScreen.dialog.setMessage(GameScreen.menuLabels[GameScreen.busyFlag], "\u786e\u8ba4\u5220\u9664\u6b64\u89d2\u8272\u5417\uff1f");
                        BagScreen.setStep(1);
                    }
                    else if (GameView.isRightSoftPressed()) {
                        GameScreen.panelMode = 3;
                        GameScreen.dialog.setMessage("\u9000\u51fa\u63d0\u793a", "\u8fd4\u56de\u6e38\u620f\u4e3b\u83dc\u5355\u5417\uff1f");
                    }
                }
                else if (GameScreen.panelMode == 2) {
                    GameScreen.dialog.update2();
                    if (BagScreen.getStep() == 0) {
                        if (BagScreen.getSelectedIndex() == 0) {
                            GameUtils.debugLog("\u5220\u9664\u89d2\u8272");
                            final ByteBuffer request = createRequest(7);
                            request.writeString(StringCodec.encode(new StringBuffer().append(GameScreen.intTable[GameScreen.busyFlag]).append("\t").toString(), GameConfig2.codecKeys[1]));
                            request.writeByte(0);
                            GameScreen.connection.clearReceiveBuffer();
                            startTimer();
                            GameScreen.panelMode = 0;
                        }
                        else {
                            GameScreen.panelMode = 1;
                        }
                    }
                }
                else if (GameScreen.panelMode == 3) {
                    GameScreen.dialog.update2();
                    if (BagScreen.getStep() == 0) {
                        if (BagScreen.getSelectedIndex() == 0) {
                            setPendingAction((byte)2);
                        }
                        else {
                            GameScreen.panelMode = 0;
                        }
                    }
                }
                return;
            }
            else if (GameScreen.challengeState != 1 && GameScreen.challengeState != 2) {
                return;
            }
            // slide animation between roles
            ++GameScreen.animFrame2;
            if (GameScreen.animFrame2 >= 7) {
                GameScreen.animFrame2 = 0;
                GameScreen.challengeState = 0;
            }
        }
        else {
            if (GameScreen.loadStep != 1) {
                return;
            }
            if (GameScreen.challengeState == 0) {
                --GameScreen.animFrame2;
                if (GameScreen.animFrame2 < 0) {
                    GameScreen.animFrame2 = 0;
                }
                if (GameView.isRightSoftPressed()) {
                    // Leaving the form resets class, gender and field focus to 0 and replays the
                    // list slide-in.
                    GameScreen.loadStep = 0;
                    GameScreen.appearance[15] = 0;
                    GameScreen.appearance[16] = 0;
                    GameScreen.genderIndex = 0;
                    GameScreen.classIndex = 0;
                    GameScreen.fieldIndex = 0;
                    GameScreen.animFrame2 = 0;
                    GameScreen.frameDelay = 10;
                }
                if (GameView.isKeyPressed(1)) {
                    // Field focus clamps to 0..3, while class (0..3) and gender (0..2) values wrap
                    // around.
                    --GameScreen.fieldIndex;
                    if (GameScreen.fieldIndex < 0) {
                        GameScreen.fieldIndex = 0;
                    }
                }
                else if (GameView.isKeyPressed(2)) {
                    ++GameScreen.fieldIndex;
                    if (GameScreen.fieldIndex > 3) {
                        GameScreen.fieldIndex = 3;
                    }
                }
                if (GameScreen.fieldIndex == 0) {
                    if (GameView.isKeyPressed(4)) {
                        --GameScreen.classIndex;
                        if (GameScreen.classIndex < 0) {
                            GameScreen.classIndex = 3;
                        }
                        GameScreen.appearance[15] = GameScreen.genderIndex;
                        GameScreen.appearance[16] = GameScreen.genderIndex;
                        SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                        GameScreen.animFrame2 = 10;
                        return;
                    }
                    if (GameView.isKeyPressed(8)) {
                        ++GameScreen.classIndex;
                        if (GameScreen.classIndex > 3) {
                            GameScreen.classIndex = 0;
                        }
                        GameScreen.appearance[15] = GameScreen.genderIndex;
                        GameScreen.appearance[16] = GameScreen.genderIndex;
                        SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                        GameScreen.animFrame2 = 10;
                        return;
                    }
                }
                else if (GameScreen.fieldIndex == 1) {
                    if (GameView.isKeyPressed(4)) {
                        --GameScreen.genderIndex;
                        if (GameScreen.genderIndex < 0) {
                            GameScreen.genderIndex = 2;
                        }
                        GameScreen.appearance[15] = GameScreen.genderIndex;
                        GameScreen.appearance[16] = GameScreen.genderIndex;
                        SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                        return;
                    }
                    if (GameView.isKeyPressed(8)) {
                        ++GameScreen.genderIndex;
                        if (GameScreen.genderIndex > 2) {
                            GameScreen.genderIndex = 0;
                        }
                        GameScreen.appearance[15] = GameScreen.genderIndex;
                        GameScreen.appearance[16] = GameScreen.genderIndex;
                        SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).setAvatarFilter(GameScreen.appearance);
                        return;
                    }
                }
                else if (GameScreen.fieldIndex == 2) {
                    if (GameView.isLeftSoftPressed()) {
                        // Opens a text box capped at 10 characters, prefilled with the slot's
                        // current name or with an empty string.
                        showTextBox("\u8bf7\u8f93\u5165\u540d\u5b57", (GameScreen.menuLabels[GameScreen.busyFlag] != null) ? GameScreen.menuLabels[GameScreen.busyFlag] : "", 10, 0);
                        GameScreen.challengeState = 1;
                    }
                }
                else if (GameScreen.fieldIndex == 3 && GameView.isLeftSoftPressed()) {
                    // Creation needs a non-empty name. Otherwise a message dialog is shown and
                    // state 3 waits until it closes.
                    if (GameScreen.menuLabels[GameScreen.busyFlag] != null && !GameScreen.menuLabels[GameScreen.busyFlag].equals("")) {
                        GameScreen.challengeState = 0;
                        // Request 5 fields: slot, name, class index, gender index.
                        final ByteBuffer request2 = createRequest(5);
                        request2.writeByte(GameScreen.busyFlag);
                        request2.writeString(GameScreen.menuLabels[GameScreen.busyFlag]);
                        request2.writeByte(GameScreen.classIndex);
                        request2.writeByte(GameScreen.genderIndex);
                        GameScreen.connection.clearReceiveBuffer();
                        startTimer();
                        return;
                    }
                    BagScreen.setText("\u8bf7\u8f93\u5165\u6635\u79f0");
                    GameScreen.challengeState = 3;
                }
            }
            else if (GameScreen.challengeState == 1) {
                if (getTextBoxState() <= 0) {
                    return;
                }
                // A null or all-whitespace result leaves the previous name in place.
                if (getTextBoxResult() != null && getTextBoxResult().trim().length() > 0) {
                    GameScreen.menuLabels[GameScreen.busyFlag] = getTextBoxResult();
                }
                GameScreen.challengeState = 0;
            }
            else {
                if (GameScreen.challengeState == 2) {
                    return;
                }
                if (GameScreen.challengeState != 3) {
                    return;
                }
                GameScreen.dialog.update2();
                if (BagScreen.getStep() != 0) {
                    return;
                }
                GameScreen.challengeState = 0;
            }
        }
    }

    private void paintRoleSelect(final Graphics graphics) {
        if (GameScreen.images2[0] != null) {
            graphics.drawImage(GameScreen.images2[0], (GameConfig.screenWidth >> 1) - (GameScreen.images2[0].getWidth() >> 1), (GameConfig.screenHeight >> 1) - (GameScreen.images2[0].getHeight() >> 1), 20);
        }
        drawSoftKeys(graphics, 0, 1, true);
        if (GameScreen.loadStep == 0) {
            drawImageRow(graphics, GameConfig.screenWidth >> 1, 10, 1, GameScreen.images2[16], 15, false);
            int rectX = GameUtils.easeTowards(-160, 36, 10 - GameScreen.frameDelay);
            if (380 > GameConfig.screenWidth) {
                drawFrame(graphics, 0 - (380 - GameConfig.screenWidth >> 1), rectX, 392 + 20, 160);
            }
            else if (GameConfig.screenWidth > 380) {
                drawFrame(graphics, 0 + (GameConfig.screenWidth >> 1) - 190 + 10, rectX, 380, 160);
            }
            int left = 0;
            int rightChar = 0;
            // The neighbours of slot b are left = (b + 2) % 3 and right = (b + 1) % 3. For b=0
            // that gives left 2 and right 1, matching the wrap-around of busyFlag in
            // updateRoleSelect.
            if (GameScreen.busyFlag == 0) {
                left = 2;
                rightChar = 1;
            }
            else if (GameScreen.busyFlag == 1) {
                left = 0;
                rightChar = 2;
            }
            else if (GameScreen.busyFlag == 2) {
                left = 1;
                rightChar = 0;
            }
            int centerX = GameConfig.screenWidth >> 1;
            int slotY = rectX + 84;
            if (GameScreen.challengeState == 0) {
                drawItemSlot(graphics, left, centerX - 100, slotY - 30);
                drawItemSlot(graphics, GameScreen.busyFlag, centerX, slotY);
                drawItemSlot(graphics, rightChar, centerX + 100, slotY - 30);
                slotY += 48;
                if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.setColor(16777215);
                    GameUtils.drawTextWithShadow(graphics, new StringBuffer().append(GameScreen.levelCounts[GameScreen.busyFlag]).append("\u7ea7 ").append(GameConfig2.classNames[GameScreen.roleClasses[GameScreen.busyFlag]]).toString(), centerX, slotY, 17, 0, 16777215, 0);
                    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
                // The buttons ease up from the bottom edge to y = 208, i.e. 160 + 36 + 12.
                final int buttonY = GameUtils.easeTowards(GameConfig.screenHeight, 160 + 36 + 12, 10 - GameScreen.frameDelay);
                boolean pressed = false;
                if (GameScreen.panelMode == 0) {
                    pressed = true;
                }
                if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                    drawButton(graphics, centerX, buttonY, 1, GameScreen.images2[16], 17, pressed);
                }
                else {
                    drawButton(graphics, centerX, buttonY, 1, GameScreen.images2[16], 14, pressed);
                }
                if (GameScreen.panelMode == 0) {
                    drawHand(graphics, centerX - 33 - 6 - 6, buttonY + 6 + 6, true);
                    // The arrows pulse outward by animTick % 5, which is 0 to 4 px.
                    GameUtils.drawArrow(graphics, centerX - 50 - 20 - GameView.animTick % 5, buttonY + 6 + 6, 6, 0, 16777215);
                    GameUtils.drawArrow(graphics, centerX + 50 + 20 + GameView.animTick % 5, buttonY + 6 + 6, 2, 0, 16777215);
                }
                if (GameScreen.intTable[GameScreen.busyFlag] >= 0) {
                    // The delete button is placed one wide-frame height plus 10 px below the enter
                    // button.
                    final int deleteY = buttonY + (GameScreen.images2[11].getHeight() + 10);
                    boolean deletePressed = false;
                    if (GameScreen.panelMode == 1) {
                        deletePressed = true;
                    }
                    drawButton(graphics, centerX, deleteY, 1, GameScreen.images2[16], 18, deletePressed);
                    if (GameScreen.panelMode == 1) {
                        drawHand(graphics, centerX - 33 - 6 - 6, deleteY + 6 + 6, true);
                    }
                }
                if (GameScreen.panelMode == 2 || GameScreen.panelMode == 3) {
                    GameScreen.dialog.paint(graphics);
                    return;
                }
            }
            else if (GameScreen.challengeState == 1) {
                // Slide offset per frame f is 100 - 100 / 2^f, which eases toward 100: f=0 gives
                // 0, f=1 gives 50, f=2 gives 75, f=6 gives 99. The vertical offset does the same
                // toward 30 (f=1 gives 15, f=5 gives 30). animFrame2 stays within 0..6 here, so
                // the shift never exceeds 6.
                final int offsetX = 100 - 100 / (1 << GameScreen.animFrame2);
                final int offsetY = 30 - 30 / (1 << GameScreen.animFrame2);
                drawItemSlot(graphics, left, centerX - offsetX, slotY - offsetY);
                drawItemSlot(graphics, GameScreen.busyFlag, centerX + 100 - offsetX, slotY - 30 + offsetY);
                drawItemSlot(graphics, rightChar, centerX - 100 - offsetX, slotY - 30 + offsetY);
                drawItemSlot(graphics, rightChar, centerX + 200 - offsetX, slotY - 60 + offsetY);
            }
            else {
                if (GameScreen.challengeState != 2) {
                    return;
                }
                final int offsetX = 100 - 100 / (1 << GameScreen.animFrame2);
                final int offsetY = 30 - 30 / (1 << GameScreen.animFrame2);
                drawItemSlot(graphics, rightChar, centerX + offsetX, slotY - offsetY);
                drawItemSlot(graphics, GameScreen.busyFlag, centerX - 100 + offsetX, slotY - 30 + offsetY);
                drawItemSlot(graphics, left, centerX + 100 + offsetX, slotY - 30 + offsetY);
                drawItemSlot(graphics, left, centerX - 200 + offsetX, slotY - 60 + offsetY);
            }
        }
        else if (GameScreen.loadStep == 1) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawImageRow(graphics, GameConfig.screenWidth >> 1, 10, 1, GameScreen.images2[16], 14, false);
            // The portrait frame eases in from x = -96 to screenWidth / 2 - 110.
            final int portraitX = GameUtils.easeTowards(-96, (GameConfig.screenWidth >> 1) - 120 + 10, 10 - GameScreen.animFrame2);
            drawFrame(graphics, portraitX, 66, 96, 192);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (GameScreen.roleTypes[GameScreen.classIndex] == 0) {
                // The portrait is centred in the 96x192 frame. For example, a 64 px wide image is
                // drawn 16 px in from the frame's left edge.
                graphics.drawImage(GameScreen.images2[20], portraitX + (48 - (GameScreen.images2[20].getWidth() >> 1)), 66 + (96 - (GameScreen.images2[20].getHeight() >> 1)), 20);
            }
            else if (GameScreen.roleTypes[GameScreen.classIndex] == 1) {
                graphics.drawImage(GameScreen.images2[21], portraitX + (48 - (GameScreen.images2[21].getWidth() >> 1)), 66 + (96 - (GameScreen.images2[21].getHeight() >> 1)), 20);
            }
            else if (GameScreen.roleTypes[GameScreen.classIndex] == 2) {
                graphics.drawImage(GameScreen.images2[22], portraitX + (48 - (GameScreen.images2[22].getWidth() >> 1)), 66 + (96 - (GameScreen.images2[22].getHeight() >> 1)), 20);
            }
            else if (GameScreen.roleTypes[GameScreen.classIndex] == 3) {
                graphics.drawImage(GameScreen.images2[23], portraitX + (48 - (GameScreen.images2[23].getWidth() >> 1)), 66 + (96 - (GameScreen.images2[23].getHeight() >> 1)), 20);
            }
            // The preview frame eases in from the right edge to screenWidth / 2 + 6, since -120 +
            // 96 + 10 + 20 = 6.
            final int previewX = GameUtils.easeTowards(GameConfig.screenWidth, (GameConfig.screenWidth >> 1) - 120 + 96 + 10 + 20, 10 - GameScreen.animFrame2);
            drawFrame(graphics, previewX, 66, 96, 96);
            SceneManager.getAnimation(69).drawAnimation(graphics, 0, previewX + 48, 132, false, false);
            SceneManager.getAnimation(GameScreen.roleTypes[GameScreen.classIndex]).drawAnimation(graphics, 0, previewX + 48, 132, false, false);
            final int x = previewX - 10;
            drawImageRow(graphics, x, 172, 0, GameScreen.images2[14], 1, true);
            // In the form, class names are indexed by classIndex. The role list instead indexes
            // them by roleClasses of the slot.
            drawTitleBar(graphics, x + 35, 169, 80, GameConfig2.classNames[GameScreen.classIndex]);
            if (GameScreen.fieldIndex == 0) {
                drawHand(graphics, x - 12, 178, true);
                GameUtils.drawArrow(graphics, x + 30 - GameView.animTick % 5, 179, 6, 0, 16777215);
                GameUtils.drawArrow(graphics, x + 30 + 80 + 10 + GameView.animTick % 5, 179, 2, 0, 16777215);
            }
            drawImageRow(graphics, x, 198, 0, GameScreen.images2[14], 2, true);
            drawTitleBar(graphics, x + 35, 195, 80, GameConfig2.genderNames[GameScreen.genderIndex]);
            if (GameScreen.fieldIndex == 1) {
                drawHand(graphics, x - 12, 204, true);
                GameUtils.drawArrow(graphics, x + 30 - GameView.animTick % 5, 205, 6, 0, 16777215);
                GameUtils.drawArrow(graphics, x + 30 + 80 + 10 + GameView.animTick % 5, 205, 2, 0, 16777215);
            }
            drawImageRow(graphics, x, 224, 0, GameScreen.images2[14], 3, true);
            drawTitleBar(graphics, x + 35, 221, 80, GameScreen.menuLabels[GameScreen.busyFlag]);
            if (GameScreen.fieldIndex == 2) {
                drawHand(graphics, x - 12, 230, true);
            }
            boolean confirmPressed = false;
            if (GameScreen.fieldIndex == 3) {
                confirmPressed = true;
            }
            drawButton(graphics, x, 247, 0, GameScreen.images2[16], 14, confirmPressed);
            if (GameScreen.fieldIndex == 3) {
                drawHand(graphics, x - 12, 262, true);
            }
            if (GameScreen.challengeState == 3) {
                GameScreen.dialog.paint(graphics);
            }
        }
    }
}
