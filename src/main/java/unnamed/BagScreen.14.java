package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.ByteBuffer;

/**
 * Result screen shown after a copymap. It tallies the results, then shows three rows of four cards
 * to flip, and sends the picks to the server as request 155.
 */
public final class BagScreen {

    GameScreen owner = null;
    public static Image[] images = new Image[55];
    public static GridSelector[] panels = new GridSelector[3];
    public static byte state;
    public static byte subState;
    public static int cooldown;
    public static byte drawFlag;
    public static byte selectedIndex;
    public static byte amount;
    public static byte busy;
    public static byte dirty2;
    public byte cursorTick = 0;
    public static String[] cardNames;
    public static byte[] cardTiers;
    /**
     * Flip state per card, indexed row * 4 + column: 0 untouched, 1 to 5 turning, 10 revealed.
     */
    public static byte[] cardStates;
    /**
     * For each of the three rows, the chosen column + 1, or 0 for no pick. These are the three
     * bytes of request 155.
     */
    public static byte[] npcFlags;
    public static short[] questProgress;
    public static Item[] myOffer;
    public static Item[] enemyMembers;
    public static int cardCount;
    public static int animFrame;
    public static Item[] extraCards;
    public static byte lockState;
    public static byte armorLevel;

    /**
     * With notified set this starts the tally (state 2). Otherwise it goes to state 3, which shows
     * image 47 and sends an empty pick.
     */
    public static void loadImages(boolean notified) {
        resetScreen((byte) 28);
        for (int i = 0; i < cardStates.length; i++) {
            cardStates[i] = 0;
        }
        for (int i = 0; i < npcFlags.length; i++) {
            npcFlags[i] = 0;
        }
        state = 2;
        cooldown = 0;
        if (notified) {
            for (int i = 0; i < 10; i++) {
                // Images 23 to 32 load only when missing, so repeat calls reuse them until
                // releaseResources clears them.
                if (images[23 + i] == null) {
                    images[23 + i] = ResourceLoader.loadImage(new StringBuffer().append("ui_js").append(i).append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
                }
            }
            return;
        }
        state = 3;
        images[47] = ResourceLoader.loadImage(new StringBuffer().append("pk_1").append(GameConfig.imageExt).toString(), GameConfig.fastMode, 0, 0);
    }

    /**
     * Relies on cardTiers being at least as long as cardNames.
     */
    private static void releaseResources() {
        for (int i = 0; i < cardNames.length; i++) {
            cardNames[i] = null;
            cardTiers[i] = 0;
        }
        for (int i = 0; i < questProgress.length; i++) {
            questProgress[i] = 0;
        }
        for (int i = 0; i < npcFlags.length; i++) {
            npcFlags[i] = 0;
        }
        for (int i = 0; i < 10; i++) {
            images[23 + i] = null;
        }
        images[47] = null;
        System.gc();
    }

    /**
     * Per-tick state machine: 2 is a 10-tick lead-in, 0 the tally, 1 the card flip, 3 the empty
     * submit.
     */
    private void updateState3() {
        if (state == 2) {
            cooldown++;
            if (cooldown > 10) {
                state = 0;
                cooldown = 0;
                SceneManager.playerObject.setAction(0);
                if (SceneManager.playerObject.isActionLocked()) {
                    SceneManager.playerObject.changeAction(0, false);
                }
                GameView.setFrameRate(12);
                return;
            }
        } else if (state == 0) {
            cooldown++;
            // The tally ends by itself after 110 ticks. From tick 91 the left soft key skips the
            // rest. Tick 90 only posts the reward tip.
            if (cooldown > 110) {
                state = 1;
                cooldown = 0;
                return;
            } else if (cooldown > 90 && GameView.isLeftSoftPressed()) {
                state = 1;
                cooldown = 0;
                return;
            } else if (cooldown == 90) {
                // The VIP bonus text appears only when selectionIndex is above 0.
                GameScreen.addTip(new StringBuffer().append("评价奖励").append(questProgress[7]).append("经验").append(GameScreen.selectionIndex > 0 ? "(VIP加50%)" : "").toString());
                return;
            }
        } else if (state == 1) {
            if (subState == 0) {
                // cooldown is not reset when subState moves to 1, so the flip timer runs on from
                // 21.
                cooldown++;
                if (cooldown > 20) {
                    subState = 1;
                    return;
                }
            } else {
                if (subState == 1) {
                    cooldown++;
                    // Time is up: submit the flipped cards
                    if (cooldown > 180) {
                        // Holding cooldown at 180 fixes the countdown at its end. Moving to
                        // subState 2 keeps the request from being sent again.
                        cooldown = 180;
                        // With no common card picked, card 0 starts turning so a common card is
                        // still shown. npcFlags[0] stays 0.
                        if (npcFlags[0] == 0) {
                            cardStates[0] = 1;
                        }
                        ByteBuffer writer;
                        (writer = GameScreen.createRequest(155)).writeByte(npcFlags[0]);
                        writer.writeByte(npcFlags[1]);
                        writer.writeByte(npcFlags[2]);
                        GameUtils.debugLog("completeCopymap155");
                        GameScreen.connection.send();
                        GameScreen.startTimer();
                        GameUtils.debugLog("end");
                        subState = 2;
                    }
                    // Keys 1 and 2 move a whole row (±4). Keys 4 and 8 step by one and run on
                    // across row ends, within 0 to 11.
                    if (GameView.isKeyPressed(1)) {
                        if (selectedIndex > 3) {
                            selectedIndex = (byte) (selectedIndex - 4);
                        }
                    } else if (GameView.isKeyPressed(2)) {
                        if (selectedIndex < 8) {
                            selectedIndex = (byte) (selectedIndex + 4);
                        }
                    } else if (GameView.isKeyPressed(4)) {
                        if (selectedIndex > 0) {
                            selectedIndex = (byte) (selectedIndex - 1);
                        }
                    } else if (GameView.isKeyPressed(8)) {
                        if (selectedIndex < 11) {
                            selectedIndex = (byte) (selectedIndex + 1);
                        }
                    } else if (GameView.isLeftSoftPressed()) {
                        // A new flip is accepted only while no card is mid-turn (states 1 to 9).
                        boolean allFilled = true;
                        for (int i = 0; i < cardStates.length; i++) {
                            if (cardStates[i] > 0 && cardStates[i] < 10) {
                                allFilled = false;
                            }
                        }
                        if (allFilled) {
                            // For example, selectedIndex 6 gives row 1, column 2.
                            int tier = selectedIndex / 4;
                            int index = selectedIndex % 4;
                            String name = cardNames[tier];
                            if (tier == 0) {
                                boolean flag = false;
                                int j = 0;
                                
                                while (j < 4) {
                                    if (cardStates[j] > 0) {
                                        flag = true;
                                        break;
                                    }
                                    j++;
                                }
                                if (flag) {
                                    GameScreen.insertTip("已翻过普通卡牌", true);
                                } else if (cardStates[selectedIndex] == 0) {
                                    cardStates[selectedIndex] = 1;
                                    // Storing column + 1 keeps 0 free to mean no pick.
                                    npcFlags[0] = (byte) (index + 1);
                                }
                            } else if (tier == 1) {
                                // The VIP row needs a non-null name for row 1 and selectionIndex
                                // other than 0. Each row allows one flip.
                                if (name != null && GameScreen.selectionIndex != 0) {
                                    boolean flag = false;
                                    int j = 4;
                                    
                                    while (j < 8) {
                                        if (cardStates[j] > 0) {
                                            flag = true;
                                            break;
                                        }
                                        j++;
                                    }
                                    if (flag) {
                                        GameScreen.insertTip("已翻过VIP卡牌", true);
                                    } else if (cardStates[selectedIndex] == 0) {
                                        cardStates[selectedIndex] = 1;
                                        npcFlags[1] = (byte) (index + 1);
                                    }
                                } else {
                                    GameScreen.insertTip("非VIP会员无法翻VIP卡牌", true);
                                }
                            } else {
                                // The silver row costs the copymap level times 100, e.g. level 3
                                // needs 300. Silver is only checked here, not taken.
                                int reqSilver = GameScreen.inCopyMapLevel * 100;
                                if (name != null && GameScreen.silver >= reqSilver) {
                                    boolean flag = false;
                                    int j = 8;
                                    
                                    while (j < 12) {
                                        if (cardStates[j] > 0) {
                                            flag = true;
                                            break;
                                        }
                                        j++;
                                    }
                                    if (flag) {
                                        GameScreen.insertTip("已翻过银币卡牌", true);
                                    } else if (cardStates[selectedIndex] == 0) {
                                        cardStates[selectedIndex] = 1;
                                        npcFlags[2] = (byte) (index + 1);
                                    }
                                } else {
                                    GameScreen.insertTip("银币不足,无法翻开银币卡牌", true);
                                }
                            }
                        }
                    }
                    // Advance the flip animation of the first card still turning
                    int j = 0;
                    
                    while (j < cardStates.length) {
                        if (cardStates[j] > 0 && cardStates[j] < 10) {
                            cardStates[j]++;
                            if (cardStates[j] > 5) {
                                cardStates[j] = 10;
                                int row = j / 4;
                                GameScreen.insertTip(new StringBuffer().append("您翻到:").append(cardNames[row]).toString(), true);
                            }
                            break;
                        }
                        j++;
                    }
                    return;
                } else if (subState == 2) {
                    int j = 0;
                    while (j < cardStates.length) {
                        if (cardStates[j] > 0 && cardStates[j] < 10) {
                            cardStates[j]++;
                            if (cardStates[j] > 5) {
                                cardStates[j] = 10;
                                int row = j / 4;
                                GameScreen.insertTip(new StringBuffer().append("您翻到:").append(cardNames[row]).toString(), true);
                            }
                            break;
                        }
                        j++;
                    }
                    return;
                } else if (subState == 3) {
                    update2();
                    if (busy == 0) {
                        return;
                    }
                }
            }
        } else if (state == 3) {
            cooldown++;
            // Sent once, at tick 30. Three zero bytes mean no card picked in any row.
            if (cooldown == 30) {
                ByteBuffer writer;
                (writer = GameScreen.createRequest(155)).writeByte(0);
                writer.writeByte(0);
                writer.writeByte(0);
                GameScreen.connection.send();
                GameScreen.startTimer();
                GameUtils.debugLog("end");
            }
        }
    }

    private void paintScene(Graphics g) {
        if (state == 0) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawTiledImage(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
            int x = 0;
            // Label slides end just left of centre. Their values are drawn at centre + 20.
            int fx = (GameConfig.screenWidth >> 1) - images[23].getWidth() - 10;
            int fy = 0;
            // Each of the six labels is a 21-pixel band of images[23]. They start 10 ticks apart
            // and sit 30 pixels apart.
            drawSlide(g, images[23], 0, 0, 80, 21, x - images[23].getWidth(), 30, fx, 30, 10, cooldown);
            // A value appears only once its label's 10-step slide is done.
            if (cooldown >= 10) {
                drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 33, questProgress[0], 0);
            }
            if (cooldown > 10) {
                drawSlide(g, images[23], 0, 21, 80, 21, x - images[23].getWidth(), 60, fx, 60, 10, cooldown - 10);
                if (cooldown >= 20) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 63, questProgress[1], 0);
                }
            }
            if (cooldown > 20) {
                drawSlide(g, images[23], 0, 42, 80, 21, x - images[23].getWidth(), 90, fx, 90, 10, cooldown - 20);
                if (cooldown >= 30) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 93, questProgress[2], 0);
                }
            }
            if (cooldown > 30) {
                drawSlide(g, images[23], 0, 63, 80, 21, x - images[23].getWidth(), 120, fx, 120, 10, cooldown - 30);
                if (cooldown >= 40) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 123, questProgress[3], 0);
                }
            }
            if (cooldown > 40) {
                drawSlide(g, images[23], 0, 84, 80, 21, x - images[23].getWidth(), 150, fx, 150, 10, cooldown - 40);
                if (cooldown >= 50) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 153, questProgress[4], 0);
                }
            }
            if (cooldown > 50) {
                drawSlide(g, images[23], 0, 105, 80, 21, x - images[23].getWidth(), 180, fx, 180, 10, cooldown - 50);
                if (cooldown >= 60) {
                    drawNumber(g, (GameConfig.screenWidth >> 1) + 20, 183, questProgress[5], 0);
                }
            }
            if (cooldown > 70) {
                drawSlide(g, images[24], 0, 0, 0, 0, GameConfig.screenWidth, 220, GameConfig.screenWidth >> 1, 220, 10, cooldown - 70);
                // Ticks 90 and 91 flash the screen white, then black, before the image 25 frame
                // shows.
                if (cooldown == 90) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(16777215);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    return;
                } else if (cooldown == 91) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    return;
                } else if (cooldown > 90) {
                    g.setClip((GameConfig.screenWidth >> 1) + 55, 215, 40, 36);
                    // The clip shows one 39-pixel frame of images[25]. questProgress[6] = 4
                    // selects the leftmost frame and each lower value moves one frame right.
                    g.drawImage(images[25], (GameConfig.screenWidth >> 1) + 55 - (4 - questProgress[6]) * 39, 215, 20);
                }
            }
            return;
        } else if (state == 1) {
            int x = 0;
            int y = 0;
            // The layout is designed for 240x320 and centred. baseX + 120 is the column centre.
            int baseX = GameConfig.screenWidth - 240 >> 1;
            int baseY = GameConfig.screenHeight - 320 >> 1;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            drawTiledImage(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int ox = GameUtils.easeTowards(GameConfig.screenWidth, baseX + 120, cooldown);
            // cooldown keeps rising during the flip, so the rows are pinned in place instead of
            // eased.
            if (subState == 1) {
                ox = baseX + 120;
            }
            int oy = baseY + 10;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Anchor 17 is HCENTER | TOP. Anchor 20, used elsewhere, is TOP | LEFT.
            g.drawImage(images[29], ox, oy, 17);
            oy += 30;
            for (int i = 0; i < 4; i++) {
                // Cards are 56 wide with a 3-pixel gap, so four span 3 + 3 * 59 + 56 = 236 pixels.
                int px = ox - 120 + 3 + i * 59;
                drawCard(g, px, oy, -1, cardStates[i], cardTiers[0]);
                if (subState == 1 && selectedIndex == i) {
                    GameScreen.drawHand(g, px, oy + 20, true);
                }
            }
            oy += 50;
            // The second and third rows start sliding 5 and 10 ticks after the first.
            if (cooldown > 5) {
                ox = GameUtils.easeTowards(GameConfig.screenWidth, baseX + 120, cooldown - 5);
                if (subState == 1) {
                    ox = baseX + 120;
                }
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(images[30], ox, oy, 17);
                oy += 30;
                for (int i = 0; i < 4; i++) {
                    int px = ox - 120 + 3 + i * 59;
                    drawCard(g, px, oy, -1, cardStates[4 + i], cardTiers[1]);
                    if (subState == 1 && selectedIndex == 4 + i) {
                        GameScreen.drawHand(g, px, oy + 20, true);
                    }
                }
            }
            oy += 50;
            if (cooldown > 10) {
                ox = GameUtils.easeTowards(GameConfig.screenWidth, baseX + 120, cooldown - 10);
                if (subState == 1) {
                    ox = baseX + 120;
                }
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(images[31], ox, oy, 17);
                oy += 30;
                for (int i = 0; i < 4; i++) {
                    int px = ox - 120 + 3 + i * 59;
                    int silverCost = GameScreen.inCopyMapLevel * 100;
                    drawCard(g, px, oy, silverCost, cardStates[8 + i], cardTiers[2]);
                    if (subState == 1 && selectedIndex == 8 + i) {
                        GameScreen.drawHand(g, px, oy + 20, true);
                    }
                }
            }
            oy += 50;
            if (subState != 1) {
                if (subState == 2 || subState == 3) {
                    paint(g);
                }
                return;
            }
            // The countdown drops every 16 ticks: cooldown 21 shows 9, and 180 gives -1, which
            // drawNumber shows as 0.
            int remaining = 9 - (cooldown - 20) / 16;
            drawNumber(g, GameConfig.screenWidth - 50, oy, remaining, 1);
            oy += 10;
            int barWidth = (GameConfig.screenWidth >> 1) + 15;
            drawBorderedRect(g, 5, oy, barWidth, 16, 0, 0);
            GameScreen.drawClippedImage(g, images[36], 8, oy + 1, 0, 0, 38, 14);
            GameScreen.drawNumber(g, 5 + barWidth - 2, oy + 5, String.valueOf(GameScreen.silver), -1, 0);
        } else if (state == 3) {
            int cx = GameConfig.screenWidth >> 1;
            int cy = GameConfig.screenHeight >> 1;
            Image img;
            if ((img = images[47]) != null) {
                int midX = cx;
                int targetY = cy - (img.getHeight() >> 1);
                int posY = GameUtils.easeTowards(GameConfig.screenHeight, targetY, cooldown);
                g.drawImage(img, midX, posY, 17);
            }
        }
    }

    // n is the card's flip frame: 0-1 face down, 2-3 turning, 4 and up face up
    private static void drawCard(Graphics g, int x, int y, int val, int n, int m) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (val < 0) {
            if (n <= 1) {
                GameScreen.drawClippedImage(g, images[27], x, y, 0, 0, 56, 40);
                return;
            } else if (n == 2) {
                // Frames 2 and 3 draw narrower slices centred on the 56-wide card, so the card
                // looks like it is turning.
                GameScreen.drawClippedImage(g, images[27], x + 28 - 9, y, 56, 0, 18, 40);
                return;
            } else if (n == 3) {
                GameScreen.drawClippedImage(g, images[27], x + 28 - 11, y, 74, 0, 23, 40);
                return;
            } else if (n >= 4) {
                GameScreen.drawClippedImage(g, images[27], x, y, 97, 0, 56, 40);
                // m is the row's tier from cardTiers and picks the icon on the revealed face.
                GameScreen.drawSkillIcon(g, x + 20, y + 10, m, 1);
                if (n == 4) {
                    // clearScreen is set only on frame 4. Revealed cards at 10 skip it.
                    GameScreen.clearScreen = true;
                    return;
                }
            } else {
                return;
            }
        } else {
            // Cards with a cost use images[28] and show the cost only while face down.
            if (n <= 1) {
                GameScreen.drawClippedImage(g, images[28], x, y, 0, 0, 56, 40);
                GameScreen.drawNumber(g, x + 56 - 9, y + 40 - 8, new StringBuffer().append("").append(val).toString(), -1, 0);
                return;
            } else if (n == 2) {
                GameScreen.drawClippedImage(g, images[28], x + 28 - 9, y, 56, 0, 18, 40);
                return;
            } else if (n == 3) {
                GameScreen.drawClippedImage(g, images[28], x + 28 - 11, y, 74, 0, 23, 40);
                return;
            } else if (n >= 4) {
                GameScreen.drawClippedImage(g, images[28], x, y, 97, 0, 56, 40);
                GameScreen.drawSkillIcon(g, x + 20, y + 10, m, 1);
                if (n == 4) {
                    GameScreen.clearScreen = true;
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Draws value centred on centerX from a digit strip. Colour 1 uses the 35x35 digits of
     * images[32], others the 15x13 digits of images[26].
     */
    private static void drawNumber(Graphics g, int centerX, int y, int value, int colorIndex) {
        int charWidth = 15;
        int charHeight = 13;
        if (colorIndex == 1) {
            charWidth = 35;
            charHeight = 35;
        }
        int spacing = charWidth + 1;
        // Negative values show as 0.
        if (value < 0) {
            value = 0;
        }
        String numStr = String.valueOf(value);
        int totalWidth = spacing * (numStr.length() - 1);
        // Here >> binds after + and -. For 123 with spacing 16: totalWidth 32, rightmost digit at
        // centerX + 8, then centerX - 8 and centerX - 24.
        int xStart = (centerX << 1) - spacing + totalWidth >> 1;
        // Digits are drawn from right to left out of a horizontal digit strip
        for (int i = numStr.length() - 1; i >= 0; i--) {
            int digit;
            if ((digit = value % 10) >= 0) {
                g.setClip(xStart, y, charWidth, charHeight);
                Image img;
                if (colorIndex == 1) {
                    img = images[32];
                } else {
                    img = images[26];
                }
                // Digit d is at d * charWidth in the strip. The clip keeps just that cell.
                g.drawImage(img, xStart - digit * charWidth, y, 20);
            }
            xStart -= spacing;
            value /= 10;
        }
    }

    // Moves the image from (fx, fy) towards (tx, ty), halving the remaining distance each step
    private static void drawSlide(Graphics g, Image img, int clipX, int clipY, int clipW, int clipH, int fx, int fy, int tx, int ty, int duration, int elapsed) {
        // For example, dx = 200 and elapsed 3 give ox = 25, so the image sits 25 pixels short of
        // tx. Steps past duration add nothing.
        int dx = tx - fx;
        int dy = ty - fy;
        if (elapsed > duration) {
            elapsed = duration;
        }
        int ox = dx >> elapsed;
        int oy = dy >> elapsed;
        // clipW 0 draws the whole image unclipped. Otherwise only the band starting at (clipX,
        // clipY) is drawn.
        if (clipW != 0) {
            g.setClip(tx - ox, ty - oy, clipW, clipH);
            g.drawImage(img, tx - ox - clipX, ty - oy - clipY, 20);
        } else {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.drawImage(img, tx - ox, ty - oy, 20);
        }
    }

    /**
     * Empties the three panel lists and enters subState 3, which updateState3 hands to update2.
     */
    private static void resetLists() {
        for (int i = 0; i < extraCards.length; i++) {
            extraCards[i] = null;
        }
        for (int i = 0; i < myOffer.length; i++) {
            myOffer[i] = null;
        }
        for (int i = 0; i < enemyMembers.length; i++) {
            enemyMembers[i] = null;
        }
        cardCount = 0;
        animFrame = 0;
        lockState = 0;
        armorLevel = 0;
        // The panel list lengths come from the arrays, so the arrays must be allocated before this
        // runs.
        panels[0].setItems(0, extraCards, extraCards.length, 2, 9);
        panels[1].setItems(0, myOffer, myOffer.length, 2, 4);
        panels[1].disableWrap();
        panels[2].setItems(0, enemyMembers, enemyMembers.length, 2, 4);
        panels[2].disableWrap();
        subState = 3;
    }

    private void resetAll() {
        resetLists();
        panels[0].reset();
        panels[1].reset();
        panels[2].reset();
        setTarget((Item) null, (String) null);
    }
}
