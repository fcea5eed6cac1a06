package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

import net.GameConnection;

public final class GameScreen extends GameView implements CommandListener, PlayerListener {
    public static String loginUrl = "http://" + serverHost + ":" + serverPort + "/l9/login";
    public static GameConnection connection = new GameConnection(null);
    public static byte currentState = -1;
    public static byte mapState = 0;
    public static int frameCounter = 0;
    public static Image[] images = new Image[120];
    public static Image[] images2 = new Image[40];
    public static int loadTimer = 0;
    public static byte isNight = 0;
    public static byte hudMode = 0;
    public static byte pendingAction2 = -1;
    public static boolean copyMapFlagB = false;
    public static int frameCounter2 = 0;
    public static boolean copyMapFlagC = false;
    public static byte loadState = 0;
    public static byte secureFlag = 0;
    public static int currentScene = 0;
    public static TextInput accountPasswordField;
    public static TextInput activePrompt;
    public static byte accountType;
    public static short[] itemIds;
    public static byte busyFlag;
    public static byte attackState;
    public static byte dialogState;
    public static BagScreen dialog;
    public static int cameraX;
    public static int cameraY;
    public static byte animState;
    public static byte errorState;
    public static byte deadMonsterCount;
    public static byte battleState;
    public static byte attackFlag;
    public static byte confirmFlag;
    public static int volume;
    public static byte backFlag;
    public static Unit targetActor;
    public static int sceneParam;
    public static int keyState;
    public static String npcName;
    public static SpawnPoint[] missions;
    public static int[] npcIds;
    public static byte[] npcMissionFaces;
    public static String[] npcNames;
    public static byte[] npcKinds;
    public static byte[] npcPropertyIds;
    public static byte[] npcLevels;
    public static short[] npcX;
    public static short[] npcY;
    public static short mapLayer;
    public static int lastTick;
    public static int handyCount;
    public static int battleState2;
    public static short[] copyMapSlots;
    public static int animTick;
    public static int frameTick;

    /**
     * Returns 65535 for ids that Unit.isNeutralId accepts, 16711935 for ids 1000 to 9998 and for
     * -10, and -1 for every other id. The 9999 bound is exclusive.
     */
    public final int mapKeyToAction(int keyCode) {
        if (Unit.isNeutralId(keyCode)) {
            return 65535;
        }
        if (keyCode >= 1000 && keyCode < 9999) {
            return 16711935;
        }
        if (keyCode == -10) {
            return 16711935;
        }
        return -1;
    }

    /**
     * Loads the assets for the state held in currentState and restarts frameCounter. Each case
     * here must match a release case in leaveStage. States 5 and 6, and any unlisted state, load
     * nothing.
     */
    private void enterStage() {
        frameCounter = 0;
        switch (currentState) {
            case 0:
                loadStartAssets();
                break;
            case 1:
                resetImageCache();
                break;
            case 2:
                loadResources();
                break;
            case 3:
                initServerList();
                break;
            case 4:
                initRoleSelect();
                break;
            case 7:
                resetState();
                break;
            case 8:
                resetSelection();
                break;
            case 9:
                loadGameOverImage();
                break;
            case 10:
                loadForeword();
                break;
        }

    }

    /**
     * Releases what enterStage loaded for the same currentState, so it must run before
     * currentState changes. States 1 and 7 hold nothing to release.
     */
    private void leaveStage() {
        switch (currentState) {
            case 0:
                releaseBackground();
                break;
            case 1:
                break;
            case 2:
                releaseResources();
                break;
            case 3:
                releaseServerList();
                break;
            case 4:
                releaseRoleImages();
                break;
            case 7:
                break;
            case 8:
                releaseImages();
                break;
            case 9:
                unloadGameOverImage();
                break;
            case 10:
                unloadForeword();
        }

    }

    /**
     * Restores the player and its music, binds NPC faces and names, and spawns enemies once a map
     * has loaded.
     */
    public final void onPause() {
        loadMinimap();
        SceneManager.playerObject.moveInDirection(0);
        // Action 9 is used only when battleState2 is non-negative and the player is dead.
        // Otherwise the player goes back to action 0.
        SceneManager.playerObject.setAction(battleState2 >= 0 && !SceneManager.playerObject.isAlive() ? 9 : 0, false);
        enterIdleState();
        setMessage((byte) 7, 0);
        // Only one looping track stays loaded at a time. The other tracks are released before the
        // new one starts. Maps not listed here release all three and play nothing.
        if (SceneManager.mapNumber == 0) {
            GameScreen.releaseSound(2);
            GameScreen.releaseSound(3);
            playSound(1, true);
        } else if (SceneManager.mapNumber == 3) {
            GameScreen.releaseSound(1);
            GameScreen.releaseSound(3);
            playSound(2, true);
        } else if (SceneManager.mapNumber == 5 | SceneManager.mapNumber == 10 | SceneManager.mapNumber == 8 | SceneManager.mapNumber == 9) {
            GameScreen.releaseSound(1);
            GameScreen.releaseSound(2);
            playSound(3, true);
        } else {
            GameScreen.releaseSound(1);
            GameScreen.releaseSound(2);
            GameScreen.releaseSound(3);
        }
        mapLayer = (short) SceneManager.unpackData(GameConfig2.mapBytes);
        // Everything in this block depends on a fresh NPC table. npcIds is cleared at the end, so
        // a later call skips this block until the table is set again.
        if (npcIds != null) {
            // Slot 0 is never examined. Only active units that pass isNeutralType take a face and
            // name, from the first table entry whose id matches their uid.
            for (int i = 1; i < SceneManager.maxObjects; ++i) {
                Unit unit;
                if (!SceneManager.objects[i].active || !(unit = (Unit) SceneManager.objects[i]).isNeutralType()) continue;
                for (int j = 0; j < npcIds.length; ++j) {
                    if (npcIds[j] != unit.uid) continue;
                    // An exception here, for example from npcMissionFaces or npcNames being
                    // shorter than npcIds, is only logged. The search for this unit still stops.
                    try {
                        unit.selectMode = npcMissionFaces[j];
                        GameUtils.debugLog("obj.uid = " + unit.uid + " obj.missionFace=" + unit.selectMode);
                        unit.chatText = npcNames[j];
                        break;
                    }
                    catch (Exception e) {
                        GameUtils.debugLog("NPC\u8868\u60c5\u521d\u59cb\u5316\u5931\u8d25");
                        break;
                    }
                }
            }
            boolean isCopyMap = false;
            // copyMapSlots ends at the first -1 or at the array end, whichever comes first.
            for (int i = 0; i < copyMapSlots.length && copyMapSlots[i] != -1; ++i) {
                if (copyMapSlots[i] == SceneManager.mapNumber) {
                    isCopyMap = true;
                    break;
                }
            }
            // Enemies are spawned only when the current map is not a copy map
            if (!isCopyMap) {
                for (int i = 0; i < npcIds.length; ++i) {
                    Unit enemy;
                    // Only entries with kind 1 are spawned. Entries whose spawn returns null are
                    // skipped. The level byte is masked so it reads as 0 to 255.
                    if (npcKinds[i] != 1 || (enemy = (Unit) SceneManager.spawnObject(mapLayer, -1, npcLevels[i] & 255, 0, 2, 10, npcPropertyIds[i], npcX[i], npcY[i])) == null) continue;
                    enemy.uid = npcIds[i];
                    // npcPropertyIds must be non-negative and below missions.length. A null entry
                    // still leaves the enemy spawned, but with default stats.
                    SpawnPoint property = missions[npcPropertyIds[i]];
                    if (property != null) {
                        enemy.targetInfo = property;
                        enemy.moveSpeed = enemy.baseSpeed = property.speed;
                        enemy.hpPercent = 15;
                        // layer and priority are read unsigned. group is multiplied by cellSize,
                        // so a group of 3 with a cellSize of 16 gives 48.
                        enemy.setRanges(property.layer & 255, property.priority & 255, property.group * GameView.cellSize);
                        enemy.bodySize = property.size;
                        enemy.setKind(property.kind);
                        enemy.setTier(property.tier);
                        // Tier 0 adds bit 1 and keeps the other flags. Any other tier clears every
                        // flag.
                        if (property.tier == 0) {
                            enemy.stateFlags |= 1;
                        } else {
                            enemy.stateFlags = 0;
                        }
                    } else {
                        GameUtils.debugLog("error enemy have no property");
                    }
                    enemy.onHit();
                }
            }
            npcIds = null;
            npcMissionFaces = null;
            SceneManager.setCameraTarget(SceneManager.playerObject, -1, -1, true);
        }
        // The camera copy is taken after the camera target is set, from the player's current
        // position.
        cameraX = SceneManager.playerObject.posX;
        cameraY = SceneManager.playerObject.posY;
        if (getTutorialStep() < 10 && SceneManager.mapNumber == 0) {
            updateTutorialStep(0);
        } else if (getTutorialStep() == 10 && SceneManager.mapNumber == 0) {
            updateTutorialStep(10);
        } else if (getTutorialStep() == 11 && SceneManager.mapNumber == 8) {
            updateTutorialStep(12);
        }
        // A special scene opens screen 49 last, after all map setup above has finished.
        if (GameScreen.isSpecialScene()) {
            setState((byte) 1);
            BagScreen.changeScreen((byte) 49);
        }
        GameUtils.debugLog("callInitMapFinish()");
    }

    public final void drawPanel(Graphics g, int x3, int y3, int width, int height) {
        GameScreen.drawPanel2(g, x3, y3, width, height);
    }

    /**
     * The black copy is drawn first, one pixel down and right, so the white text lands on top of
     * it.
     */
    public final void drawShadowText(Graphics g, String text, int x, int y, int width) {
        g.setColor(0);
        GameView.drawColoredText(g, text, x + 1, y + 1, width, false);
        g.setColor(0xFFFFFF);
        GameView.drawColoredText(g, text, x, y, width, true);
    }

    public final void drawBlinkArrow(Graphics g) {
        // Frames are 15 by 16 and laid out side by side. animPhase % 3 picks the source x: 0, 15
        // or 30.
        GameScreen.drawClippedImage(g, images[10], GameConfig.screenWidth - 15, GameConfig.screenHeight - 16, animPhase % 3 * 15, 0, 15, 16);
    }

    /**
     * Draws a face and a name plate above y = top. Mode 0 aligns them left and mode 1 aligns them
     * right. A faceIcon with no head entry, or a -1 entry, shows the plate only.
     */
    public final void drawOverlay(Graphics g, byte mode, int top, byte faceIcon) {
        int textWidth;
        int name_temp_x;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int x_name = 0;
        int y_name = 0;
        if (mode == 1) {
            x_name = GameConfig.screenWidth;
        }
        if (faceIcon < GameConfig2.headIds.length && GameConfig2.headIds[faceIcon] != -1) {
            name_temp_x = 0;
            int name_temp_y = 0;
            // The face image is cached in images[71] and reloaded only when faceIcon changes.
            // pendingAction2 starts at -1, so the first call always loads.
            if (faceIcon != pendingAction2) {
                images[71] = ResourceLoader.loadImage("head_" + GameConfig2.headIds[faceIcon] + ".png", false, name_temp_x, name_temp_y);
                pendingAction2 = faceIcon;
            }
            if (images[71] != null) {
                if (mode == 0) {
                    // Anchor 36 is BOTTOM|LEFT, so the face's bottom edge sits at top + 1.
                    g.drawImage(images[71], x_name, top + 1, 36);
                    g.setColor(0x492E16);
                    x_name += images[71].getWidth();
                } else {
                    x_name = GameConfig.screenWidth - images[71].getWidth();
                    g.drawImage(images[71], x_name, top + 1, 36);
                    g.setColor(0x492E16);
                }
            }
        }
        String name2 = "";
        if (faceIcon == 0) {
            name2 = GameView.playerName;
        } else if (targetActor != null) {
            name2 = targetActor.label;
        } else if (faceIcon < GameConfig2.nameLabels.length) {
            name2 = GameConfig2.nameLabels[faceIcon];
        }
        // The plate is 10 pixels wider than the name. A 40-pixel name gives a 50-pixel plate.
        textWidth = GameUtils.font.stringWidth(name2) + 10;
        int width2 = textWidth;
        int name2_y = GameUtils.fontHeight + 4;
        int name2_height = name2_y;
        // Worked example in mode 1, with screenWidth 240, a 36-pixel face and a 50-pixel plate:
        // 240 - 36 - 50 - 1 + 2 puts the plate at x 155.
        if (mode == 1) {
            x_name -= width2;
        }
        x_name -= 1;
        y_name = top - name2_height;
        if (mode == 1) {
            x_name += 2;
        }
        ++name2_height;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        BagScreen.drawTiledImage(g, x_name, y_name, width2, name2_height, 1);
        GameScreen.drawBorder(g, x_name - 1, y_name - 1, width2 + 2, name2_height + 2);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The text starts 5 pixels into the plate and is centred vertically. A 19-pixel plate with
        // a 14-pixel font gives 1 + (5 >> 1), which is 3.
        GameUtils.drawTextWithShadow(g, name2, x_name += 5, y_name + 1 + (name2_height - GameUtils.fontHeight >> 1), 20, 0, 0xFFFFFF, 0);
    }

    public final void drawLoading(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xFFFFFF);
        // The loading text appears only in the covered state. Anchor 17 is HCENTER|TOP.
        if (GameUtils.getState() == GameUtils.STATE_COVERED) {
            g.drawString("\u8f7d\u5165\u4e2d...", GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) - (GameUtils.gap + GameUtils.fontHeight), 17);
            g.setColor(0xFFFF00);
        }
    }

    /**
     * Returns true once the step for missionType is finished. Cases 0, 1 and 13 take several calls
     * and share copyMapFlagB, so one of them must finish before another starts.
     */
    public final boolean acceptInput(byte missionType) {
        switch (missionType) {
            case 8: {
                SceneManager.animRewriteEnabled = true;
                // The 117 message goes out before the receive buffer is cleared and the state is
                // entered.
                createMessage(117).writeByte(1);
                connection.clearReceiveBuffer();
                enterState(true);
                startTimer();
                GameUtils.debugLog("\u8df3\u8fc7\u524d\u60c5");
                return true;
            }
            case 4: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 32);
                return true;
            }
            case 3: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 11);
                return true;
            }
            case 7: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 8);
                return true;
            }
            case 6: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 42);
                return true;
            }
            case 5: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 9);
                return true;
            }
            case 2: {
                setState((byte) 1);
                BagScreen.changeScreen((byte) 47);
                return true;
            }
            case 0: {
                // The first call opens the task dialog and returns false. Later calls keep
                // returning false while dialogState is 1, then clear the flag and report done.
                if (!copyMapFlagB) {
                    setState((byte) 1);
                    GameScreen.dialog.acceptTask(npcName, sceneParam);
                    copyMapFlagB = true;
                    return false;
                }
                if (dialogState == 1) {
                    return false;
                }
                copyMapFlagB = false;
                return true;
            }
            case 1: {
                // The first call starts the scrolling text, then breaks out and returns false.
                // Later calls return true once the scroll has ended, which also leaves
                // copyMapFlagB cleared.
                if (!copyMapFlagB) {
                    GameScreen.setMyInfo("\u51e0\u5e74\u540e\uff0c\u68ee\u4e4b\u56fd\u7684\u4e00\u4e2a\u5c0f\u6751\u4e2d\uff0c\u5e78\u5b58\u8005\u4eec\u5373\u5c06\u5f00\u59cb\u4e66\u5199\u9f99\u4e16\u7eaa\u65b0\u7684\u7bc7\u7ae0\u3002");
                    copyMapFlagB = true;
                    break;
                }
                copyMapFlagB = GameScreen.advanceMyInfo();
                if (!copyMapFlagB) {
                    return true;
                }
                return false;
            }
            case 13: {
                if (!copyMapFlagB) {
                    GameScreen.setMyInfo("\u51e0\u5e74\u4e4b\u540e\uff0c\u68ee\u4e4b\u56fd\u7684\u4e00\u4e2a\u5c0f\u6751\u4e2d\uff0c\u5e78\u5b58\u8005\u4eec\u5373\u5c06\u5f00\u59cb\u4e66\u5199\u9f99\u4e16\u7eaa\u7684\u7bc7\u7ae0\u3002");
                    copyMapFlagB = true;
                    break;
                }
                copyMapFlagB = GameScreen.advanceMyInfo();
                if (!copyMapFlagB) {
                    return true;
                }
                return false;
            }
            default:
                // An unknown missionType is only logged and returns false.
                GameUtils.debugLog("call my script does not define");
                break;
        }
        return false;
    }

    /**
     * Restarts the scroll offset. The text is wrapped 10 pixels narrower than the screen, and
     * drawMyInfo draws GameUtils.wrappedLines.
     */
    private static void setMyInfo(String info) {
        GameScreen.copyMapFlagC = true;
        frameCounter2 = 0;
        GameUtils.wrapText(info, null, GameConfig.screenWidth - 10);
    }

    /**
     * Each call scrolls 1 pixel. While any listed key is held it scrolls 5 pixels instead. Which
     * soft key counts depends on keysNormal. The return value stays true until drawMyInfo clears
     * copyMapFlagC.
     */
    private static boolean advanceMyInfo() {
        int n = frameCounter2;
        frameCounter2 = n + 1;
        if (GameView.isKeyHeld(0x100000) || GameView.isKeyHeld(2) || GameView.isKeyHeld(1) || GameView.keysNormal && GameView.isKeyHeld(65536) || !GameView.keysNormal && GameView.isKeyHeld(131072)) {
            int n2 = frameCounter2;
            frameCounter2 = n2 + 4;
        }
        return GameScreen.copyMapFlagC;
    }

    // Scrolls the wrapped text upward, fading lines as they reach the top edge
    private static void drawMyInfo(Graphics g) {
        if (!GameScreen.copyMapFlagC) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int y2 = GameConfig.screenHeight / 2;
        // Worked example with screenHeight 320: y2 is 160 and top is 10 + 80, which is 90. With
        // fontHeight 14, bottom is 320 - 14 - 80, which is 226.
        int top = 10 + (GameConfig.screenHeight - y2 >> 1);
        int lineHeight = GameUtils.fontHeight + GameUtils.gap;
        g.setClip(0, top, GameConfig.screenWidth, GameConfig.screenHeight - top);
        int bottom = GameConfig.screenHeight - GameUtils.fontHeight - (GameConfig.screenHeight - y2 >> 1);
        int offsety = frameCounter2;
        for (int i = 0; i < GameUtils.wrappedLines.length; i++) {
            int curY = bottom - offsety;
            int curColor = 0xFFFFFF;
            int lastColor = 0;
            int arg = offsety;
            // A line in the band one lineHeight below top fades from white to black. arg is
            // rebased so the fade starts at 0 when the line enters that band.
            if (curY < top + lineHeight) {
                curColor = 0;
                lastColor = 0xFFFFFF;
                arg = offsety - (bottom - (top + lineHeight));
            }
            g.setColor(GameUtils.blendColor(curColor, lastColor, arg, lineHeight));
            g.drawString(GameUtils.wrappedLines[i], GameConfig.screenWidth >> 1, bottom - offsety, 17);
            offsety -= lineHeight;
        }
        // The scroll ends when the last line reaches top. With 3 lines, a lineHeight of 16, top 90
        // and bottom 226, that happens once frameCounter2 passes 48 + 136 - 16, which is 168.
        if (frameCounter2 > GameUtils.wrappedLines.length * lineHeight + (bottom - top) - lineHeight) {
            GameScreen.copyMapFlagC = false;
        }
        GameScreen.drawSoftKeys(g, 0, -1, GameConfig2.overlayIndex);
    }

    /**
     * Draws the clipW by clipH region at (clipX, clipY) of img to (x, y). The clip stays narrowed
     * afterwards, so later full-screen draws must reset it.
     */
    public static void drawClippedImage(Graphics g, Image img, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        g.setClip(x, y, clipW, clipH);
        g.drawImage(img, x - clipX, y - clipY, 20);
    }

    /**
     * When pressed is false, this draws soft key backgrounds from images[11], and rightIndex 3
     * draws nothing. When pressed is true, it draws images2[12], or text from statusTexts if
     * images2[13] is missing. keysNormal swaps the left and right sides.
     */
    public static void drawSoftKeys(Graphics g, int leftIndex, int rightIndex, boolean pressed) {
        if (!pressed) {
            if (rightIndex == 3) {
                return;
            }
            if (GameView.keysNormal) {
                if (leftIndex != -1) {
                    if (leftIndex == 2) {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.drawImage(images[11], 0, GameConfig.screenHeight - images[11].getHeight(), 20);
                        if (images2[13] != null) {
                            // The images2[13] strip holds 28 by 16 icons at source y 0, 16 and 32.
                            // Source y 32 is used only for leftIndex 2.
                            GameScreen.drawClippedImage(g, images2[13], 0 + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 32, 28, 16);
                        }
                    } else {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.drawImage(images[11], 0, GameConfig.screenHeight - images[11].getHeight(), 20);
                        if (images2[13] != null) {
                            GameScreen.drawClippedImage(g, images2[13], 0 + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 0, 28, 16);
                        }
                    }
                }
                if (rightIndex == 1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    GameView.drawRotatedRegion(g, images[11], 0, 0, images[11].getWidth(), images[11].getHeight(), 2, GameConfig.screenWidth - images[11].getWidth(), GameConfig.screenHeight - images[11].getHeight(), 20);
                    if (images2[13] != null) {
                        GameScreen.drawClippedImage(g, images2[13], GameConfig.screenWidth - images[11].getWidth() + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 16, 28, 16);
                        return;
                    }
                }
            } else {
                if (leftIndex == 0) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(images[11], GameConfig.screenWidth - 32, GameConfig.screenHeight - images[11].getHeight(), 20);
                    if (images2[13] != null) {
                        GameScreen.drawClippedImage(g, images2[13], 0 + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 16, 28, 16);
                    }
                }
                if (rightIndex == 1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    GameView.drawRotatedRegion(g, images[11], 0, 0, images[11].getWidth(), images[11].getHeight(), 2, 0, GameConfig.screenHeight - images[11].getHeight(), 20);
                    if (images2[13] != null) {
                        GameScreen.drawClippedImage(g, images2[13], GameConfig.screenWidth - images[11].getWidth() + (images[11].getWidth() >> 1) - (images2[13].getWidth() >> 1), GameConfig.screenHeight - images[11].getHeight() + ((images[11].getHeight() >> 1) - 8), 0, 0, 28, 16);
                        return;
                    }
                }
            }
        } else {
            g.setColor(0xFFFFFF);
            if (GameView.keysNormal) {
                if (images2[13] != null) {
                    if (leftIndex != -1) {
                        if (leftIndex == 2) {
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            g.drawImage(images2[12], -1, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                            GameScreen.drawClippedImage(g, images2[13], 5, GameConfig.screenHeight - images2[12].getHeight() + 5 + 6, 0, 32, 28, 16);
                        } else {
                            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                            g.drawImage(images2[12], -1, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                            GameScreen.drawClippedImage(g, images2[13], 5, GameConfig.screenHeight - images2[12].getHeight() + 5 + 6, 0, 0, 28, 16);
                        }
                    }
                    if (rightIndex != -1) {
                        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                        g.drawImage(images2[12], GameConfig.screenWidth - images2[12].getWidth() + 6, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                        GameScreen.drawClippedImage(g, images2[13], GameConfig.screenWidth - images2[12].getWidth() + 6 + 6, GameConfig.screenHeight - images2[12].getHeight() + 5 + 6, 0, 16, 28, 16);
                    }
                } else {
                    if (leftIndex != -1) {
                        // Outside -1, leftIndex and rightIndex must be valid statusTexts indices.
                        g.drawString(GameConfig2.statusTexts[leftIndex], 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
                    }
                    if (rightIndex != -1) {
                        g.drawString(GameConfig2.statusTexts[rightIndex], GameConfig.screenWidth - g.getFont().stringWidth(GameConfig2.statusTexts[rightIndex]) - 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
                    }
                }
            } else if (images2[13] != null) {
                if (rightIndex != -1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(images2[12], -1, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                    GameScreen.drawClippedImage(g, images2[13], 5, GameConfig.screenHeight - images2[13].getHeight() + 5 + 6, 0, 18, 18, 18);
                }
                if (leftIndex != -1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    g.drawImage(images2[12], GameConfig.screenWidth - images2[12].getWidth() + 6, GameConfig.screenHeight - images2[12].getHeight() + 5, 20);
                    GameScreen.drawClippedImage(g, images2[13], GameConfig.screenWidth - images2[13].getWidth() + 6 + 6, GameConfig.screenHeight - images2[13].getHeight() + 5 + 6, 0, 0, 18, 18);
                }
            } else {
                if (rightIndex != -1) {
                    g.drawString(GameConfig2.statusTexts[rightIndex], 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
                }
                if (leftIndex != -1) {
                    g.drawString(GameConfig2.statusTexts[leftIndex], GameConfig.screenWidth - g.getFont().stringWidth(GameConfig2.statusTexts[leftIndex]) - 2, GameConfig.screenHeight - GameUtils.fontHeight - 2, 20);
                }
            }
        }
    }

    /**
     * Sets mapState, not pendingAction2.
     */
    public static final void setPendingAction(byte state) {
        GameScreen.mapState = state;
    }

    /**
     * Tries three splash images in order. The first one found sets how long the splash countdown
     * runs. If none loads, the splash is skipped and the screen goes straight to loadState 1.
     */
    private static void loadStartAssets() {
        loadState = 0;
        loadOptions();
        GameView.playerName = "\u7d22\u83f2\u4e9a";
        resetTable();
        // Worked example with a cellSize of 16: the first image gives 80 ticks. updateLoading
        // swaps to the second image at 48, the third at 16, and ends at 0.
        loadTimer = GameView.cellSize * 2;
        boolean flag = false;
        try {
            GameScreen.images[0] = Image.createImage("/cmcc.png");
            flag = true;
            GameScreen.loadTimer = GameView.cellSize * 5;
        }
        catch (Exception e) {
            flag = false;
        }
        if (!flag) {
            try {
                GameScreen.images[0] = Image.createImage("/sp.png");
                flag = true;
                GameScreen.loadTimer = GameView.cellSize * 3;
            }
            catch (Exception e) {
                flag = false;
            }
        }
        if (!flag) {
            try {
                GameScreen.images[0] = Image.createImage("/cp.png");
                flag = true;
                GameScreen.loadTimer = GameView.cellSize * 1;
            }
            catch (Exception e) {
                flag = false;
                loadState = 1;
            }
        }
        GameScreen.loadOptions();
    }

    private static void releaseBackground() {
        GameScreen.images[0] = null;
    }

    /**
     * The check happens after the decrement. So a countdown that starts at cellSize * 3 never
     * matches its own value and only swaps at cellSize * 1.
     */
    private static void updateLoading() {
        if (loadState == 0) {
            if (loadTimer <= 0) {
                loadState = 1;
                return;
            }
            loadTimer--;
            if (loadTimer == GameView.cellSize * 3) {
                try {
                    GameScreen.images[0] = null;

                    GameScreen.images[0] = Image.createImage("/sp.png");
                    return;
                } catch (Exception e) {}
            } else if (loadTimer == GameView.cellSize * 1) {
                try {
                    GameScreen.images[0] = null;

                    // If the last image fails to load, the splash ends at once.
                    GameScreen.images[0] = Image.createImage("/cp.png");
                } catch (Exception e) {
                    loadState = 1;
                }
            }
        } else if (loadState == 1) {
            byte action;
            if (GameView.isLeftSoftPressed()) {
                // The left soft key enables sound and restores volume 50 only if it was 0. The
                // right soft key mutes. Both set mapState to 1. With no key pressed, nothing
                // changes.
                if (volume == 0) {
                    volume = 50;
                }
                action = 1;
            } else if (GameView.isRightSoftPressed()) {
                volume = 0;
                action = 1;
            } else {
                return;
            }
            GameScreen.setPendingAction(action);
        }
    }
}
