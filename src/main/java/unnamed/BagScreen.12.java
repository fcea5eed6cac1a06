package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import net.ByteBuffer;

public final class BagScreen {
    GameScreen owner = null;
    /**
     * Vertically centres text in a 25-pixel bar. For example, fontHeight 15 gives (10 >> 1) + 2 =
     * 7. A font taller than 25 falls back to 2. The shift applies to the whole difference because
     * subtraction binds tighter than >>.
     */
    public static final int TEXT_OFFSET = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
    public static GridSelector[] selectors = new GridSelector[3];
    public static ScrollList scrollList;
    public static SendForm sendForm;
    public static byte state;
    public static byte cursor;
    public static byte prevState;
    public static byte cursorOffset;
    public static byte emoteIndex;
    public static byte menuState;
    public static int menuChoice;
    public static byte mode;
    public static byte filterMode;
    /**
     * Per-channel ring buffers of 30 slots each, indexed [channel][slot]. writeIndex[channel] is
     * the slot after the newest message.
     */
    public static String[][][] messageLines;
    public static byte[] messageCount;
    public static byte[] writeIndex;
    public static int[][] senderIds;
    public static String[][] senderNames;
    public static int[][] attachedItems;
    public static byte[] shielded;
    public static byte[] slotChannels;
    public static byte[] unread;
    public static byte channel;
    /**
     * Index of the selected row in the row arrays. Row 0 is the newest message.
     */
    public int lastTick = 0;
    /**
     * While true, the row arrays are frozen so scrolling is not disturbed by incoming messages.
     */
    public boolean isPaused = false;
    public byte cursorTick = 0;
    /**
     * Index of the row drawn at the bottom of the visible list.
     */
    public int firstRow = 0;
    /**
     * Snapshot of one channel's ring buffer in newest-first order, rebuilt every frame while not
     * paused.
     */
    public static String[][] rowLines;
    public static byte[] rowChannels;
    public static String[] rowSenders;
    public static int[] rowSenderIds;
    public static int[] rowItems;
    public static String replyName;
    public static int replyId;
    public static byte visibleLines;
    public static final String[] channelNames;

    // Key handling for the chat list and its sub-screens (menu, shield settings, emotes, items).
    private void handleChatInput() {
        // Branches that end by returning to the send form set this and fall through to the single
        // setCurrent at the end.
        Display display;
        if (state == 0) {
            if (GameView.isKeyPressed(4)) {
                System.out.println("bb");
                this.firstRow = 0;
                lastTick = 0;
                isPaused = false;
                // Channel index wraps in both directions over channelNames.
                channel--;
                if (channel < 0) {
                    channel = (byte) (channelNames.length - 1);
                }
                // Channel 0 shows every channel, so entering it clears all unread flags. Other
                // channels clear only their own.
                if (channel == 0) {
                    for (int ch = 0; ch < unread.length; ch++) {
                        unread[ch] = 0;
                    }
                } else if (unread[channel] > 0) {
                    unread[channel] = 0;
                }
            } else if (GameView.isKeyPressed(8)) {
                this.firstRow = 0;
                lastTick = 0;
                isPaused = false;
                channel++;
                if (channel > channelNames.length - 1) {
                    channel = 0;
                }
                if (channel == 0) {
                    for (int ch = 0; ch < unread.length; ch++) {
                        unread[ch] = 0;
                    }
                } else if (unread[channel] > 0) {
                    unread[channel] = 0;
                }
            }
            // cursorTick restarts on each scroll key. After 100 frames without scrolling, the list
            // unpauses and jumps back to the newest message.
            if (isPaused) {
                cursorTick++;
                if (cursorTick > 100) {
                    cursorTick = 0;
                    isPaused = false;
                }
                // Back while paused only resumes live updates; it does not leave the screen.
                if (GameView.isBackPressed()) {
                    isPaused = false;
                }
            } else if (GameView.isBackPressed()) {
                changeScreen(14);
                channel = 0;
            }
            if (!isPaused) {
                // Copy the channel's ring buffer, newest message first, into the visible rows.
                int slot;
                // For example, writeIndex 0 wraps to slot 29, the last slot written.
                if ((slot = writeIndex[channel] - 1) < 0) {
                    slot += 30;
                }
                for (int row = 0; row < rowLines.length; row++) {
                    rowLines[row] = messageLines[channel][slot];
                    rowSenders[row] = senderNames[channel][slot];
                    rowSenderIds[row] = senderIds[channel][slot];
                    // The source channel is looked up by slot alone, not by channel and slot.
                    rowChannels[row] = slotChannels[slot];
                    rowItems[row] = attachedItems[channel][slot];
                    if (--slot < 0) {
                        slot += 30;
                    }
                }
                // While live, the selection and scroll position stay pinned to the newest message.
                this.firstRow = 0;
                lastTick = 0;
            }
            // Moves the selection one row toward newer messages, which are drawn lower, and
            // scrolls the window down if the selection leaves it.
            if (GameView.isKeyPressed(2)) {
                if (messageCount[channel] == 0) {
                    cursor = 0;
                    cursorOffset = 0;
                    return;
                }
                isPaused = true;
                cursorTick = 0;
                if (lastTick > 0) {
                    lastTick--;
                }
                if (lastTick < this.firstRow) {
                    this.firstRow = lastTick;
                    return;
                }
                return;
            }
            // Moves the selection one row toward older messages, which are drawn higher.
            if (GameView.isKeyPressed(1)) {
                if (messageCount[channel] == 0) {
                    cursor = 0;
                    cursorOffset = 0;
                    return;
                }
                isPaused = true;
                cursorTick = 0;
                int lineCount = 0;
                String[] lines;
                for (int row = this.firstRow; row <= lastTick && (lines = rowLines[row]) != null; row++) {
                    lineCount += lines.length;
                }
                int moved = 0;
                // Rows stop at index 29 or at the first empty row, whichever comes first.
                if (lastTick < 29 && rowLines[lastTick + 1] != null) {
                    lastTick++;
                    moved = 1;
                }
                if (moved != 0 && rowLines[lastTick] != null) {
                    int total = lineCount + rowLines[lastTick].length;
                    // Drops rows from the bottom until the lines up to the new selection fit. For
                    // example, with visibleLines 8, three-line rows, firstRow 0 and the selection
                    // moving from 1 to 2: 6 + 3 = 9 > 8, so row 0 is dropped, leaving 6 lines and
                    // firstRow 1.
                    while (total > visibleLines) {
                        total -= rowLines[this.firstRow].length;
                        this.firstRow++;
                    }
                }
                return;
            }
            if (GameView.isKeyPressed(65536)) {
                byte target;
                // From channel 0 the form is opened with channel -1.
                if ((target = channel) == 0) {
                    target = -1;
                }
                SendForm form;
                String name;
                int id;
                byte targetChannel;
                // In channel 1 the form is addressed to replyName/replyId with channel 0.
                if (target == 1) {
                    form = sendForm;
                    name = replyName;
                    id = replyId;
                    targetChannel = 0;
                } else {
                    form = sendForm;
                    name = null;
                    id = 0;
                    targetChannel = target;
                }
                form.open(name, id, targetChannel);
                XMessage.display.setCurrent(sendForm);
                if (isPaused) {
                    isPaused = false;
                }
                return;
            }
            if (GameView.isFirePressed()) {
                int itemId = rowItems[lastTick];
                if (messageCount[channel] == 0) {
                    return;
                }
                // Messages whose sender id is zero or negative open no menu.
                if (rowSenderIds[lastTick] <= 0) {
                    return;
                }
                // A message the player sent offers only the item entry (if an item is attached)
                // plus the shield settings.
                if (GamePlayer.self.id == rowSenderIds[lastTick]) {
                    String[] options;
                    String[] target;
                    int index;
                    if (itemId >= 0) {
                        options = new String[2];
                        options[0] = "\u67e5\u770b\u7269\u54c1";
                        target = options;
                        index = 1;
                    } else {
                        options = new String[1];
                        target = options;
                        index = 0;
                    }
                    // Shield settings is always the last entry. Its index depends on whether an
                    // item is attached.
                    target[index] = "\u5c4f\u853d\u8bbe\u7f6e";
                    String[] menu = options;
                    showMenu(menu, (GameUtils.butHeight << 2) + 30);
                    state = 1;
                    return;
                }
                String first = "\u56de\u590d";
                if (channel == 0) {
                    first = "\u79c1\u804a";
                }
                String[] options;
                String[] target;
                int index;
                if (itemId >= 0) {
                    options = new String[7];
                    options[0] = first;
                    options[1] = "\u67e5\u770b\u8d44\u6599";
                    options[2] = "\u67e5\u770b\u7269\u54c1";
                    options[3] = "\u7ec4\u961f";
                    options[4] = "\u4ea4\u6613";
                    options[5] = "\u52a0\u4e3a\u597d\u53cb";
                    target = options;
                    index = 6;
                } else {
                    options = new String[6];
                    options[0] = first;
                    options[1] = "\u67e5\u770b\u8d44\u6599";
                    options[2] = "\u7ec4\u961f";
                    options[3] = "\u4ea4\u6613";
                    options[4] = "\u52a0\u4e3a\u597d\u53cb";
                    target = options;
                    index = 5;
                }
                target[index] = "\u5c4f\u853d\u8bbe\u7f6e";
                String[] menu = options;
                showMenu(menu, (GameUtils.butHeight << 2) + 30);
                state = 1;
                return;
            }
            if (!GameView.isKeyPressed(16)) {
                return;
            }
            // Falls through to the shared setCurrent at the end of the method.
            sendForm.open(null, 0, channel);
            display = XMessage.display;
        } else {
            if (state == 1) {
                updateMenu();
                // Acts only once the menu has closed. A choice of -1 means it was dismissed, and
                // the list is resumed.
                if (menuState == 0) {
                    if (menuChoice != -1) {
                        int senderId = rowSenderIds[lastTick];
                        int itemId = rowItems[lastTick];
                        // Entries after the "view item" one move down by one when the message carries an item.
                        int itemShift = 0;
                        if (itemId >= 0) {
                            itemShift = 1;
                        }
                        if (menuChoice == 0) {
                            byte nextState;
                            // For the player's own message, choice 0 is the item entry when an
                            // item is attached, otherwise the shield settings.
                            if (GamePlayer.self.id == senderId) {
                                if (itemId >= 0) {
                                    ByteBuffer request;
                                    (request = GameScreen.createRequest(22)).writeByte(-1);
                                    request.writeInt(itemId);
                                    request.writeInt(senderId);
                                    GameScreen.connection.send();
                                    GameScreen.showWaiting();
                                } else {
                                    // Without an item the only entry is the shield settings.
                                    state = 2;
                                    cursor = 0;
                                    return;
                                }
                                nextState = 0;
                            } else {
                                String name = rowSenders[lastTick];
                                sendForm.open(name, senderId, 0);
                                XMessage.display.setCurrent(sendForm);
                                if (isPaused) {
                                    isPaused = false;
                                }
                                nextState = 0;
                            }
                            state = nextState;
                            return;
                        }
                        // Choice 1 is the shield settings for the player's own message (only
                        // reachable with an item), otherwise request 10 for the sender.
                        if (menuChoice == 1) {
                            if (GamePlayer.self.id == senderId) {
                                state = 2;
                                cursor = 0;
                                return;
                            }
                            ByteBuffer request;
                            (request = GameScreen.createRequest(10)).writeInt(senderId);
                            GameScreen.connection.send();
                            GameScreen.showWaiting();
                        } else if (menuChoice == 2 + itemShift) {
                            ByteBuffer request;
                            (request = GameScreen.createRequest(89)).writeInt(senderId);
                            GameScreen.connection.send();
                            GameScreen.addTip("\u53d1\u9001\u4e86\u7ec4\u961f\u9080\u8bf7");
                        } else if (menuChoice == 3 + itemShift) {
                            ByteBuffer request;
                            (request = GameScreen.createRequest(33)).writeInt(senderId);
                            GameScreen.connection.send();
                        } else if (menuChoice == 4 + itemShift) {
                            ByteBuffer request;
                            (request = GameScreen.createRequest(86)).writeInt(senderId);
                            GameScreen.connection.send();
                        } else {
                            if (menuChoice == 5 + itemShift) {
                                state = 2;
                                cursor = 0;
                                return;
                            }
                            // The only choice left is 2 with an item attached, which is the item
                            // entry.
                            if (menuChoice != 2) {
                                return;
                            }
                            if (itemId >= 0) {
                                ByteBuffer request;
                                (request = GameScreen.createRequest(22)).writeByte(-1);
                                request.writeInt(itemId);
                                request.writeInt(senderId);
                                GameScreen.connection.send();
                                GameScreen.showWaiting();
                            }
                        }
                        state = 0;
                        return;
                    }
                    state = 0;
                    return;
                }
                return;
            }
            if (state == 2) {
                if (GameView.isKeyPressed(1)) {
                    if (cursor > 0) {
                        cursor--;
                        return;
                    }
                    return;
                }
                if (GameView.isKeyPressed(2)) {
                    // Cursor 0..4 maps to shielded[1]..shielded[5].
                    if (cursor < 4) {
                        cursor++;
                        return;
                    }
                    return;
                }
                if (!GameView.isKeyPressed(4) && !GameView.isKeyPressed(8)) {
                    if (!GameView.isFirePressed() && !GameView.isBackPressed()) {
                        return;
                    }
                    // One bit per channel 1..5.
                    GameScreen.createRequest(131).writeByte((byte) (shielded[1] << 0 | shielded[2] << 1 | shielded[3] << 2 | shielded[4] << 3 | shielded[5] << 4));
                    GameScreen.connection.send();
                    state = 0;
                    cursor = 0;
                    return;
                }
                if (cursor == 0) {
                    // Toggling with 1 - x keeps each flag at 0 or 1 only if it already was.
                    shielded[1] = (byte) (1 - shielded[1]);
                    return;
                }
                if (cursor == 1) {
                    shielded[2] = (byte) (1 - shielded[2]);
                    return;
                }
                if (cursor == 2) {
                    shielded[3] = (byte) (1 - shielded[3]);
                    return;
                }
                if (cursor == 3) {
                    shielded[4] = (byte) (1 - shielded[4]);
                    return;
                }
                if (cursor == 4) {
                    shielded[5] = (byte) (1 - shielded[5]);
                    return;
                }
                return;
            }
            if (state == 3) {
                if (GameView.isKeyPressed(8)) {
                    // Range 0..7 matches the eight emotes drawn by paintChat.
                    if (emoteIndex < 7) {
                        emoteIndex++;
                        return;
                    }
                    return;
                }
                if (GameView.isKeyPressed(4)) {
                    if (emoteIndex > 0) {
                        emoteIndex--;
                        return;
                    }
                    return;
                }
                if (GameView.isFirePressed()) {
                    // For example, emote 3 inserts "/b03". Fire and back both return to the send
                    // form.
                    sendForm.insertText(new StringBuffer().append("/b0").append(emoteIndex).toString());
                } else if (!GameView.isBackPressed()) {
                    return;
                }
                display = XMessage.display;
            } else {
                if (state != 4) {
                    return;
                }
                int oldIndex = selectors[0].getSelectedIndex();
                int action = selectors[0].handleInput();
                // A changed selection refreshes the item details. Action 2 is handled only when
                // the selection did not move.
                if (oldIndex != selectors[0].getSelectedIndex()) {
                    setItem(selectors[0].getCurrentItem(), null);
                } else if (action == 2) {
                    showPrompt(7);
                }
                if (GameView.isFirePressed()) {
                    Item item = selectors[0].getCurrentItem();
                    if (item != null) {
                        System.out.println(new StringBuffer().append("OK bag.id=").append(item.itemId).toString());
                    }
                    // Only items with an id of 0 or more are inserted, but fire returns to the
                    // send form either way.
                    if (item != null && item.itemId >= 0) {
                        sendForm.insertItem(item.itemId, item.getName());
                    }
                    display = XMessage.display;
                } else {
                    if (!GameView.isBackPressed()) {
                        return;
                    }
                    display = XMessage.display;
                }
            }
        }
        // Reached by key 16 on the list, and by fire or back in the emote and item screens.
        display.setCurrent(sendForm);
    }

    // Draws the channel tabs and message list, or the current sub-screen.
    private void paintChat(Graphics graphics) {
        // States 2 to 4 replace the list entirely. State 1 draws the list and then the menu over
        // it.
        if (state != 0 && state != 1) {
            if (state == 2) {
                int left = 0;
                int top = 0;
                int pad = 0;
                drawBackground(graphics, 0, 0, 240, 320);
                drawTitleBar(graphics, 8, 6, 224, 25, 1, 0);
                graphics.setColor(16777215);
                graphics.drawString("\u5c4f\u853d\u8bbe\u7f6e", 120, 0 + TEXT_OFFSET, 17);
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u79c1\u804a:", 10, 80, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[1] == 0 ? "\u5f00" : "\u5173", 180, 80, 17, 0, 16777215, 0);
                if (cursor == 0) {
                    // frameCount % 3 shifts each arrow outward by 0 to 2 pixels, so the pair
                    // pulses.
                    GameScreen.drawArrow(graphics, 140 - GameView.frameCount % 3, 93, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + GameView.frameCount % 3, 93, 2, 0, 16777215);
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u666e\u901a:", 10, 110, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[2] == 0 ? "\u5f00" : "\u5173", 180, 110, 17, 0, 16777215, 0);
                if (cursor == 1) {
                    GameScreen.drawArrow(graphics, 140 - GameView.frameCount % 3, 123, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + GameView.frameCount % 3, 123, 2, 0, 16777215);
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u961f\u4f0d:", 10, 140, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[3] == 0 ? "\u5f00" : "\u5173", 180, 140, 17, 0, 16777215, 0);
                if (cursor == 2) {
                    GameScreen.drawArrow(graphics, 140 - GameView.frameCount % 3, 153, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + GameView.frameCount % 3, 153, 2, 0, 16777215);
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u516c\u4f1a:", 10, 170, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[4] == 0 ? "\u5f00" : "\u5173", 180, 170, 17, 0, 16777215, 0);
                if (cursor == 3) {
                    GameScreen.drawArrow(graphics, 140 - GameView.frameCount % 3, 183, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + GameView.frameCount % 3, 183, 2, 0, 16777215);
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u4e16\u754c:", 10, 200, 20, 0, 16777215, 0);
                GameUtils.drawTextWithShadow(graphics, shielded[5] == 0 ? "\u5f00" : "\u5173", 180, 200, 17, 0, 16777215, 0);
                if (cursor == 4) {
                    GameScreen.drawArrow(graphics, 140 - GameView.frameCount % 3, 213, 6, 0, 16777215);
                    GameScreen.drawArrow(graphics, 220 + GameView.frameCount % 3, 213, 2, 0, 16777215);
                }
                return;
            }
            if (state == 3) {
                int left = 0;
                int top = 0;
                int pad = 0;
                drawBackground(graphics, 0, 0, 240, 320);
                drawTitleBar(graphics, 8, 6, 224, 25, 1, 0);
                graphics.setColor(16777215);
                graphics.drawString("\u63d2\u5165\u8868\u60c5", 120, 0 + TEXT_OFFSET, 17);
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                GameUtils.drawTextWithShadow(graphics, "\u8868\u60c5:", 10, 80, 20, 0, 16777215, 0);
                // Emotes are 16 pixels apart from x = 107, and the cursor sits 12 pixels to the
                // left of the selected one.
                for (int emote = 0; emote < 8; emote++) {
                    GameScreen.drawEmote(graphics, 107 + emote * 16, 85, emote);
                    if (emoteIndex == emote) {
                        GameScreen.drawCursor(graphics, 107 + emote * 16 - 12, 93, true);
                    }
                }
                return;
            }
            if (state == 4) {
                int pad = 0;
                // Centres the 240x320 panel. The offsets go negative on screens smaller than
                // 240x320.
                int left = GameConfig.screenWidth - 240 >> 1;
                int top = GameConfig.screenHeight - 320 >> 1;
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                drawBackground(graphics, left, top, 240, 320);
                int titleX = left + 8;
                int titleY = top + 8;
                int tabOffset = 0;
                int rowOffset = 0;
                drawTitleBar(graphics, titleX, titleY, 224, 25, 1, 0);
                graphics.setColor(16777215);
                graphics.drawString("\u63d2\u5165\u7269\u54c1", titleX + 112, titleY + TEXT_OFFSET, 17);
                int y = titleY + 33;
                Item item;
                if ((item = selectors[0].getCurrentItem()) != null) {
                    drawItemDetails(graphics, left, y, 240, true, item.description, item.price);
                }
            }
            return;
        }
        int width = GameConfig.screenWidth;
        int left = GameConfig.screenWidth - width >> 1;
        int top = GameConfig.screenHeight - 320 >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawBackground(graphics, left, top, width, 320);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(547435);
        graphics.drawRoundRect(left, top, width - 1, 319, 3, 3);
        graphics.setColor(0);
        graphics.drawRoundRect(left + 1, top + 1, width - 3, 317, 3, 3);
        // The selected tab is twice as wide and shows the full channel name.
        int tabWidth = width / (channelNames.length + 1);
        int tabOffset = 0;
        int tabX = left;
        int y = top;
        for (int ch = 0; ch < channelNames.length; ch++) {
            int x;
            int w;
            if (ch == channel) {
                drawTab(graphics, tabX, y, tabWidth << 1, 25, true);
                graphics.setColor(channelColor(channel));
                graphics.drawString(channelNames[ch], tabX + tabWidth, y + TEXT_OFFSET, 17);
                x = tabX;
                w = tabWidth << 1;
            } else {
                drawTab(graphics, tabX, y, tabWidth, 25, false);
                graphics.setColor(5592405);
                // Unread channels blink in their colour for 2 of every 4 frames.
                if (unread[ch] > 0 && (GameView.frameCount & 3) < 2) {
                    graphics.setColor(channelColor((byte) ch));
                }
                graphics.drawString(String.valueOf(channelNames[ch].charAt(0)), tabX + (tabWidth >> 1), y + TEXT_OFFSET, 17);
                x = tabX;
                w = tabWidth;
            }
            tabX = x + w;
        }
        y += 33;
        int rowOffset = 0;
        // A shielded channel shows a notice instead of its messages.
        if (shielded[channel] <= 0) {
            int listTop = y;
            // Rows are laid out bottom-up from the end of the visible area.
            int lineY = y + visibleLines * 25;
            int shownLines = 0;
            String[] lines;
            for (int row = this.firstRow; row < 30 && (lines = rowLines[row]) != null; row++) {
                lineY -= lines.length * 25;
                if (lastTick == row) {
                    drawSelection(graphics, left + 3, lineY, width - 6, lines.length * 25, 3);
                }
                // The clip hides the part of the topmost row that rises above the list area.
                graphics.setClip(left, listTop, width, visibleLines * 25);
                Graphics target;
                byte colorChannel;
                // The combined channel 0 colours each row by its source channel. Other channels
                // use their own colour.
                if (channel == 0) {
                    target = graphics;
                    colorChannel = rowChannels[row];
                } else {
                    target = graphics;
                    colorChannel = channel;
                }
                target.setColor(channelColor(colorChannel));
                for (int line = 0; line < lines.length; line++) {
                    drawChatLine(graphics, lines[line], left + 3, lineY + line * 25, 25, TEXT_OFFSET);
                }
                // Stops once the visible area is filled, so at most one row is partly clipped.
                if ((shownLines += lines.length) >= visibleLines) {
                    break;
                }
            }
            // The scroll bar uses the channel's message count and the selected row.
            drawScrollBar(graphics, left + width - 8, listTop + 2, 4, visibleLines * 25 - 4, messageCount[channel], lastTick);
        } else {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("\u9891\u9053\u5df2\u88ab\u5c4f\u853d", left + (width >> 1), y + 120 - GameUtils.fontHeight, 17);
        }
        if (state == 1) {
            drawMenu(graphics);
        }
    }
}
