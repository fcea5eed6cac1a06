package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

/**
 * Nearly all menu state lives in static fields, so every instance and every flow in this class
 * share one cursor, one state and one cooldown.
 */
public final class BagScreen {
    GameScreen owner = null;
    public static BagScreen instance = null;
    // Vertical offset that centres one line of text inside a 25-pixel title bar.
    public static final int textBaseline = 25 - GameUtils.fontHeight < 0 ? 2 : (25 - GameUtils.fontHeight >> 1) + 2;
    public static Image[] images = new Image[55];
    public static GridSelector[] panels = new GridSelector[3];
    public static ScrollList guildList;
    public static byte state;
    public static byte subState;
    public static int cooldown;
    public static byte pendingAction;
    public static byte drawFlag;
    public static byte amount;
    public static byte busy;
    public static int menuChoice;
    public static byte dirty2;
    public static int choice;
    public static int priceTotal;
    public static byte loginStep;
    public static byte gradeFilter;
    public static byte confirmState;
    public static byte chatTab;
    public static byte guildLevel;
    public static byte castleIndex;
    public static byte buyFlag;
    public static void drawSeparator(Graphics graphics, int x, int y, int width) {
        // The clip is reset first so a clip left by an earlier draw cannot cut the separator.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(2720193);
        // Two one-pixel lines in different colours form the separator.
        graphics.drawLine(x, y, x + width, y);
        graphics.setColor(788781);
        graphics.drawLine(x, y + 1, x + width, y + 1);
    }
    public static void drawShadowedText(Graphics graphics,
                                        String text,
                                        int x,
                                        int y,
                                        int width,
                                        boolean highlighted) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int shadowColor = 0;
        // Default colours are white text on a black shadow; highlighted text swaps both.
        int textColor = 16777215;
        if (highlighted) {
            shadowColor = 12626040;
            textColor = 10518600;
        }
        graphics.setColor(shadowColor);
        // The shadow is drawn first, one pixel down and right, so the main text lands on top of
        // it.
        GameView.drawColoredText(graphics, text, x + 1, y + 1, width, false);
        graphics.setColor(textColor);
        GameView.drawColoredText(graphics, text, x, y, width, true);
    }
    public static void drawIcon(Graphics graphics, int x, int y, boolean shake) {
        // The icon is drawn 4 pixels above the given y.
        y -= 4;
        if (shake) {
            // The low two bits of shakeFrame move the icon 0 to 3 pixels left while shaking.
            x -= GameView.shakeFrame & 3;
        }
        // The 16x11 clip limits drawing to one icon cell of the image, at TOP|LEFT anchor (20).
        graphics.setClip(x, y, 16, 11);
        graphics.drawImage(images[1], x, y, 20);
    }

    private void openBuyMenu() {
        setLines(GameConfig2.buyTitles, 200);
        subState = 0;
        panels[0].reset();
    }

    private static void resetMenu() {
        // Panels are disposed before the target is cleared.
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    private void updateMenu() {
        int nextSubState;
        if (subState == 0) {
            update2();
            // A non-zero busy means the menu is still open and no choice has been made yet.
            if (busy != 0) {
                return;
            }
            // A choice of -1 means the menu was cancelled.
            if (menuChoice == -1) {
                refreshScreen();
                return;
            }
            if (menuChoice == 0) {
                panels[0].reset();
                loginStep = 0;
                ByteBuffer request = GameScreen.createRequest(27);
                // loginStep is 0 here and 1 in updateItemMenu; the same value is written again
                // into the request 29 that sends the purchase.
                request.writeByte(loginStep);
                // The request is flushed before the timer starts, and state is reset so the list
                // opens at its first step.
                GameScreen.connection.flush();
                GameScreen.startTimer();
                subState = 1;
                state = 0;
                return;
            }
            if (menuChoice == 1) {
                panels[0].reset();
                GameScreen.createRequest(30);
                GameScreen.connection.flush();
                GameScreen.startTimer();
                subState = 2;
                state = 0;
                return;
            }
            if (menuChoice == 2) {
                panels[0].reset();
                enterScreen(35);
                return;
            }
            return;
        }
        else if (subState == 1) {
            // Nothing reacts to input until the panel has items.
            if (!panels[0].hasItems()) {
                return;
            }
            if (state == 0) {
                int prevIndex = panels[0].getIndex();
                panels[0].moveCursor();
                // setTarget runs only when the cursor actually moved, not on every frame.
                if (prevIndex != panels[0].getIndex()) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (GameView.isLeftSoftPressed()) {
                    Item item = panels[0].getCurrentItem();
                    // Entries with a negative id open no popup.
                    if (item != null && item.itemId >= 0) {
                        // The popup width fits four CJK characters plus 30 pixels of padding, e.g.
                        // 4 * 12 + 30 = 78 for 12-pixel characters.
                        setLines(new String[]{"购买", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                    return;
                }
                if (GameView.isRightSoftPressed()) {
                    enterScreen(11);
                }
                return;
            }
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        byte currency = item.stackable;
                        int affordable = 0;
                        int unitPrice = item.price;
                        // A zero price is checked first so the divisions below never divide by
                        // zero; free items are capped at 99.
                        if (unitPrice == 0) {
                            affordable = 99;
                        }
                        else if (currency == 0) {
                            // For example 1000 gold at 300 each allows 3, rounded down.
                            affordable = GameScreen.gold / unitPrice;
                        }
                        else if (currency == 1) {
                            affordable = GameScreen.silver / unitPrice;
                        }
                        // Items of type 0 can be bought only one at a time, however much the
                        // player can afford.
                        if (item.itemType == 0 && affordable > 0) {
                            affordable = 1;
                        }
                        if (affordable == 0) {
                            setText(GameConfig2.currencyNames[currency] + "不够，无法购买");
                            nextSubState = 3;
                        }
                        else {
                            setTradeInfo(0, item.describeEnhance(), item.bindState, affordable, currency, unitPrice);
                            nextSubState = 2;
                        }
                        setSubState(nextSubState);
                        return;
                    }
                    if (menuChoice == 1) {
                        ByteBuffer request = GameScreen.createRequest(28);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        state = 20;
                    }
                    return;
                }
                // Every branch that does not return sets nextSubState, and the single setSubState
                // call at the end applies it.
                nextSubState = 0;
            }
            else {
                if (state == 2) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    // A quantity of 0 or -1 sends nothing; either way the flow returns to subState
                    // 0 below.
                    if (getSelectedIndex() > 0) {
                        Item item = panels[0].getCurrentItem();
                        int itemId = item.itemId;
                        int quantity = getSelectedIndex();
                        System.out.println("shopping num = " + quantity);
                        ByteBuffer shopRequest = GameScreen.createRequest(29);
                        shopRequest.writeByte(loginStep);
                        shopRequest.writeInt(itemId);
                        shopRequest.writeByte(quantity);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    nextSubState = 0;
                }
                else if (state == 3) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    nextSubState = 0;
                }
                else {
                    if (state != 20) {
                        return;
                    }
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    nextSubState = 0;
                }
            }
        }
        else {
            if (subState != 2) {
                return;
            }
            if (!panels[0].hasItems()) {
                return;
            }
            if (state == 0) {
                int prevIndex = panels[0].getIndex();
                panels[0].moveCursor();
                if (prevIndex != panels[0].getIndex()) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (GameView.isLeftSoftPressed()) {
                    Item item = panels[0].getCurrentItem();
                    if (item != null && item.itemId >= 0) {
                        setLines(new String[]{"卖出", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                    return;
                }
                if (GameView.isRightSoftPressed()) {
                    enterScreen(11);
                }
                return;
            }
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        int unitPrice = item.price;
                        short ownedCount = item.value;
                        // Here item.value takes the slot that the buy path fills with the
                        // affordable count, and the currency is always 1.
                        setTradeInfo(1, item.describeEnhance(), item.bindState, ownedCount, 1, unitPrice);
                        setSubState(2);
                        return;
                    }
                    if (menuChoice == 1) {
                        ByteBuffer sellRequest = GameScreen.createRequest(22);
                        sellRequest.writeByte(0);
                        sellRequest.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        state = 20;
                    }
                    return;
                }
                nextSubState = 0;
            }
            else if (state == 2) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() > 0) {
                    Item item = panels[0].getCurrentItem();
                    int itemId = item.itemId;
                    int quantity = getSelectedIndex();
                    System.out.println("shopping num = " + quantity);
                    ByteBuffer purchaseRequest = GameScreen.createRequest(31);
                    purchaseRequest.writeInt(itemId);
                    purchaseRequest.writeByte(quantity);
                    GameScreen.connection.flush();
                    GameScreen.startTimer();
                }
                nextSubState = 0;
            }
            else if (state == 3) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                nextSubState = 0;
            }
            else {
                if (state != 20) {
                    return;
                }
                update2();
                if (getStep() != 0) {
                    return;
                }
                nextSubState = 0;
            }
        }
        setSubState(nextSubState);
    }

    private void drawMenu2(Graphics graphics) {
        if (subState == 0) {
            paint(graphics);
            return;
        }
        if (subState == 1 || subState == 2) {
            int panelWidth = 240;
            int panelHeight = 320;
            // Subtraction binds tighter than the shift, so this is (screenWidth - 240) / 2, e.g.
            // 40 on a 320-wide screen; screens narrower than 240 give a negative offset.
            int panelX = GameConfig.screenWidth - panelWidth >> 1;
            int panelY = GameConfig.screenHeight - panelHeight >> 1;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
            int titleX = panelX + 8;
            int titleY = panelY + 8;
            drawBorderedRect(graphics, titleX, titleY, 224, 25, 1, 0);
            graphics.setColor(16777215);
            // Titles are indexed by subState - 1, so buyTitles needs at least two entries.
            graphics.drawString(GameConfig2.buyTitles[subState - 1], titleX + 112, titleY + textBaseline, 17);
            int itemY = titleY + 33;
            Item item = panels[0].getCurrentItem();
            if (item != null) {
                drawItemSlot(graphics, panelX, itemY, panelWidth, true, item.stackable, item.price);
            }
            // In state 0 only the item slot is shown; in any other state the popup is painted over
            // it.
            if (state == 0) {
                return;
            }
            paint(graphics);
        }
    }

    private void openItemMenu() {
        setLines(GameConfig2.sellTitles, 200);
        subState = 0;
        panels[0].reset();
    }

    private static void resetItemMenu() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    private void updateItemMenu() {
        int nextSubState;
        if (subState == 0) {
            update2();
            if (busy != 0) {
                return;
            }
            if (menuChoice == -1) {
                refreshScreen();
                return;
            }
            if (menuChoice == 0) {
                panels[0].reset();
                // This flow asks for list 1 where updateMenu asks for list 0, and its right soft
                // key leads to screen 9 instead of 11.
                loginStep = 1;
                ByteBuffer request = GameScreen.createRequest(27);
                request.writeByte(loginStep);
                GameScreen.connection.flush();
                GameScreen.startTimer();
                subState = 1;
                state = 0;
                return;
            }
            if (menuChoice == 1) {
                panels[0].reset();
                GameScreen.createRequest(30);
                GameScreen.connection.flush();
                GameScreen.startTimer();
                subState = 2;
                state = 0;
                return;
            }
            return;
        }
        else if (subState == 1) {
            if (!panels[0].hasItems()) {
                return;
            }
            if (state == 0) {
                int prevIndex = panels[0].getIndex();
                panels[0].moveCursor();
                if (prevIndex != panels[0].getIndex()) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (GameView.isLeftSoftPressed()) {
                    Item item = panels[0].getCurrentItem();
                    if (item != null && item.itemId >= 0) {
                        setLines(new String[]{"购买", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                    return;
                }
                if (GameView.isRightSoftPressed()) {
                    enterScreen(9);
                }
                return;
            }
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        byte currency = item.stackable;
                        int affordable = 0;
                        int unitPrice = item.price;
                        if (unitPrice == 0) {
                            affordable = 99;
                        }
                        else if (currency == 0) {
                            affordable = GameScreen.gold / unitPrice;
                        }
                        else if (currency == 1) {
                            affordable = GameScreen.silver / unitPrice;
                        }
                        if (item.itemType == 0 && affordable > 0) {
                            affordable = 1;
                        }
                        if (affordable == 0) {
                            setText(GameConfig2.currencyNames[currency] + "不够，无法购买");
                            nextSubState = 3;
                        }
                        else {
                            setTradeInfo(0, item.describeEnhance(), item.bindState, affordable, currency, unitPrice);
                            nextSubState = 2;
                        }
                        setSubState(nextSubState);
                        return;
                    }
                    if (menuChoice == 1) {
                        ByteBuffer request = GameScreen.createRequest(28);
                        request.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        state = 20;
                    }
                    return;
                }
                nextSubState = 0;
            }
            else {
                if (state == 2) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    if (getSelectedIndex() > 0) {
                        Item item = panels[0].getCurrentItem();
                        int itemId = item.itemId;
                        int quantity = getSelectedIndex();
                        System.out.println("shopping num = " + quantity);
                        ByteBuffer shopRequest = GameScreen.createRequest(29);
                        shopRequest.writeByte(loginStep);
                        shopRequest.writeInt(itemId);
                        shopRequest.writeByte(quantity);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                    }
                    nextSubState = 0;
                }
                else if (state == 3) {
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    nextSubState = 0;
                }
                else {
                    if (state != 20) {
                        return;
                    }
                    update2();
                    if (getStep() != 0) {
                        return;
                    }
                    nextSubState = 0;
                }
            }
        }
        else {
            if (subState != 2) {
                return;
            }
            if (!panels[0].hasItems()) {
                return;
            }
            if (state == 0) {
                int prevIndex = panels[0].getIndex();
                panels[0].moveCursor();
                if (prevIndex != panels[0].getIndex()) {
                    setTarget(panels[0].getCurrentItem(), null);
                }
                if (GameView.isLeftSoftPressed()) {
                    Item item = panels[0].getCurrentItem();
                    if (item != null && item.itemId >= 0) {
                        setLines(new String[]{"卖出", "物品详情"}, (GameUtils.cjkCharWidth << 2) + 30);
                        setSubState(1);
                    }
                    return;
                }
                if (GameView.isRightSoftPressed()) {
                    enterScreen(9);
                }
                return;
            }
            if (state == 1) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() != -1) {
                    Item item = panels[0].getCurrentItem();
                    if (menuChoice == 0) {
                        int unitPrice = item.price;
                        short ownedCount = item.value;
                        setTradeInfo(1, item.describeEnhance(), item.bindState, ownedCount, 1, unitPrice);
                        setSubState(2);
                        return;
                    }
                    if (menuChoice == 1) {
                        ByteBuffer sellRequest = GameScreen.createRequest(22);
                        sellRequest.writeByte(0);
                        sellRequest.writeInt(item.itemId);
                        GameScreen.connection.flush();
                        GameScreen.startTimer();
                        state = 20;
                    }
                    return;
                }
                nextSubState = 0;
            }
            else if (state == 2) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                if (getSelectedIndex() > 0) {
                    Item item = panels[0].getCurrentItem();
                    int itemId = item.itemId;
                    int quantity = getSelectedIndex();
                    System.out.println("shopping num = " + quantity);
                    ByteBuffer purchaseRequest = GameScreen.createRequest(31);
                    purchaseRequest.writeInt(itemId);
                    purchaseRequest.writeByte(quantity);
                    GameScreen.connection.flush();
                    GameScreen.startTimer();
                }
                nextSubState = 0;
            }
            else if (state == 3) {
                update2();
                if (getStep() != 0) {
                    return;
                }
                nextSubState = 0;
            }
            else {
                if (state != 20) {
                    return;
                }
                update2();
                if (getStep() != 0) {
                    return;
                }
                nextSubState = 0;
            }
        }
        setSubState(nextSubState);
    }

    private void drawItemMenu(Graphics graphics) {
        if (subState == 0) {
            paint(graphics);
            return;
        }
        if (subState == 1 || subState == 2) {
            int panelWidth = 240;
            int panelHeight = 320;
            int panelX = GameConfig.screenWidth - panelWidth >> 1;
            int panelY = GameConfig.screenHeight - panelHeight >> 1;
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
            int titleX = panelX + 8;
            int titleY = panelY + 8;
            drawBorderedRect(graphics, titleX, titleY, 224, 25, 1, 0);
            graphics.setColor(16777215);
            graphics.drawString(GameConfig2.sellTitles[subState - 1], titleX + 112, titleY + textBaseline, 17);
            int itemY = titleY + 33;
            Item item = panels[0].getCurrentItem();
            if (item != null) {
                drawItemSlot(graphics, panelX, itemY, panelWidth, true, item.stackable, item.price);
            }
            if (state == 0) {
                return;
            }
            paint(graphics);
        }
    }

    private void openUseMenu() {
        setLines(GameConfig2.useTitles, 200);
        subState = 0;
        panels[0].reset();
    }

    private static void resetUseMenu() {
        disposePanels();
        setTarget((Item) null, (String) null);
    }

    private void updateChoice() {
        if (subState == 0) {
            update2();
            if (busy != 0) {
                return;
            }
            // choice records the outcome: 1 when any entry was picked, 0 when the menu was
            // cancelled.
            if (menuChoice != -1) {
                choice = 1;
                if (menuChoice == 0) {
                    panels[0].reset();
                    enterScreen(9);
                    return;
                }
                if (menuChoice == 1) {
                    panels[0].reset();
                    enterScreen(35);
                    return;
                }
            }
            else {
                choice = 0;
                refreshScreen();
            }
        }
    }

    private void drawIfIdle(Graphics graphics) {
        if (subState == 0) {
            paint(graphics);
        }
    }

    private void handleReturn() {
        // Any key press leaves this screen.
        if (GameView.hasNewKeys()) {
            refreshScreen();
        }
    }

    private void drawContinuePrompt(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(168, 136, 64);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameUtils.drawRoundedPanel(graphics, 4, 4, GameConfig.screenWidth - 8, GameConfig.screenHeight - 8);
        // The y value is (screenHeight - fontHeight) >> 1, which centres one line of text
        // vertically.
        drawShadowedText(graphics,
                         "按任意键继续",
                         GameConfig.screenWidth >> 1,
                         GameConfig.screenHeight - GameUtils.fontHeight >> 1,
                         17,
                         false);
        GameScreen.drawLetters(graphics, 0, 1, GameConfig2.helpText);
    }

    private static void startCooldown() {
        // Restarts the slide-in of the menu list in drawItemList.
        cooldown = 10;
    }

    private static void clearCooldown() {
        // Zero cooldown makes drawItemList place the list at its final position with no slide.
        cooldown = 0;
    }

    private void handleInput() {
        // The cooldown drains by one per call and drives the slide-in in drawItemList, so this
        // runs before any key is read.
        if (cooldown > 0) {
            cooldown--;
        }
        // The cast to byte means a menu with more than 128 entries would wrap this bound.
        byte maxIndex = (byte)(GameConfig2.menuItems.length - 1);
        if (state == 0) {
            // priceTotal is the selected cell of a two-column grid: these keys step it by one
            // cell, the next two by a whole row of two.
            if (GameView.isKeyPressed(4)) {
                if (priceTotal > 0) {
                    priceTotal--;
                }
            }
            else if (GameView.isKeyPressed(8)) {
                if (priceTotal < maxIndex) {
                    priceTotal++;
                }
            }
            else if (GameView.isKeyPressed(2)) {
                // The "- 1" keeps the row step inside the list: with 10 entries (maxIndex 9),
                // index 7 may move to 9 but index 8 stays put.
                if (priceTotal < maxIndex - 1) {
                    priceTotal += 2;
                }
            }
            else if (GameView.isKeyPressed(1)) {
                // Only indices 2 and up can step back a row; 0 and 1 are already on the top row.
                if (priceTotal > 1) {
                    priceTotal -= 2;
                }
            }
            else if (GameView.isKeyPressed(32)) {
                priceTotal = 0;
            }
            else if (GameView.isKeyPressed(128)) {
                priceTotal = 1;
            }
            else if (GameView.isKeyPressed(2048)) {
                priceTotal = 2;
            }
            else if (GameView.isKeyPressed(8192)) {
                priceTotal = 6;
            }
            else if (GameView.isKeyPressed(16384)) {
                priceTotal = 7;
            }
            else if (GameView.isKeyPressed(32768)) {
                priceTotal = 9;
            }
            // The selection is acted on only after any movement key above has been applied in the
            // same frame.
            if (GameView.isLeftSoftPressed()) {
                if (priceTotal == 4) {
                    enterScreen(19);
                    return;
                }
                if (priceTotal == 5) {
                    // Entry 5 depends on GameScreen.count: when it is 2 the recharge call and its
                    // timer replace opening screen 24.
                    if (GameScreen.count == 2) {
                        GameScreen.recharge();
                        GameScreen.startTimer();
                        return;
                    }
                    enterScreen(24);
                    return;
                }
                if (priceTotal == 0) {
                    enterScreen(22);
                    return;
                }
                if (priceTotal == 1) {
                    enterScreen(25);
                    return;
                }
                if (priceTotal == 2) {
                    enterScreen(44);
                    return;
                }
                if (priceTotal == 6) {
                    enterScreen(53);
                    return;
                }
                if (priceTotal == 7) {
                    enterScreen(41);
                    return;
                }
                if (priceTotal == 3) {
                    enterScreen(23);
                    return;
                }
                if (priceTotal == 8) {
                    enterScreen(38);
                    return;
                }
                if (priceTotal == 9) {
                    enterScreen(57);
                    return;
                }
            }
            else if (GameView.isRightSoftPressed()) {
                priceTotal = 0;
                refreshScreen();
            }
        }
        else if (state == 1) {
            update2();
            // The popup is dismissed only once its step counter reaches zero.
            if (getStep() == 0) {
                setSubState(0);
            }
        }
    }

    private void drawItemList(Graphics graphics) {
        int panelWidth = 240;
        int panelHeight = 320;
        int panelX = GameConfig.screenWidth - panelWidth >> 1;
        int panelY = GameConfig.screenHeight - panelHeight >> 1;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        byte itemCount = (byte)GameConfig2.menuItems.length;
        if (state == 0 || state == 1) {
            // Rows are the item count halved and rounded up: 10 entries give 5 rows and a height
            // of 35 * 5 + 10 = 185.
            int listHeight = 35 * ((itemCount >> 1) + (itemCount & 1)) + 10;
            int listX = panelX + 10;
            // Centres the list in the 320-pixel panel: with 185 pixels of list, (320 - 185) >> 1 =
            // 67 below the panel top.
            int listY = panelY + (320 - listHeight >> 1);
            // The progress value 10 - cooldown climbs from 0 to 10 as the cooldown drains,
            // starting from the bottom screen edge.
            int animatedY = GameUtils.easeTowards(GameConfig.screenHeight, listY, 10 - cooldown);
            drawFrame(graphics, listX, animatedY, 220, listHeight, 0);
            int itemY = animatedY + 10;
            int columnX = listX + 33;
            // Two-column grid: odd entries go to the right column, then the row advances.
            for (int i = 0; i < itemCount; i++) {
                if ((i & 1) == 1) {
                    columnX += 93;
                }
                drawButton(graphics, columnX, itemY, 0, GameConfig2.menuItems[i], priceTotal == i);
                if ((i & 1) == 1) {
                    columnX -= 93;
                    itemY += 36;
                }
            }
            GameScreen.drawLetters(graphics, 0, 1, GameConfig2.helpText);
            if (state == 1) {
                paint(graphics);
            }
        }
    }

    private static void refreshAndCooldown() {
        guildList.clear();
        // Clearing the list and restarting the cooldown go together so the emptied list slides in
        // afresh.
        cooldown = 10;
    }

    private static void refreshAndClearCooldown() {
        // Clears the list and shows the grid at its final position without sliding.
        guildList.clear();
        cooldown = 0;
    }
}
