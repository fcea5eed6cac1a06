package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends Input implements CommandListener, PlayerListener {

    // Configuration
    public static String serverPort = "7191";
    /**
     * Built once when the class is initialised, so assigning serverPort or serverHost later does
     * not change this URL.
     */
    public static String loginUrl = "http://" + serverHost + ":" + serverPort
            + "/l9/login";

    // Server connection
    public static net.GameConnection connection = new net.GameConnection(null);

    // Asset data
    public static Image[] images = new Image[120];
    public static byte isNight = 0;

    public static byte hudMode = 0;
    public static com.uc.gsdk.javame.api.d audioPlayer = null;
    private static int displayMode = 2;

    public static String[][] actors = null;

    public static int animFrame = 0;

    public static InputField accountPrompt = new InputField(
            "请输入帐号(字母与数字组合)", null, 0);
    public static InputField activePrompt;
    public static InputField commandPanel;

    public static byte accountType;
    public static int pendingDirection;

    public static int count;
    public static short[] itemIds;
    public static byte challengeState;
    public static byte busyFlag;
    public static byte genderIndex;
    public static byte attackState;
    public static int[] handyIds;
    public static byte[] handyTypes;
    public static long[] copyMapTimes;
    public static short[] cooldownSeconds;
    public static int[] handyValues;

    public static byte dialogState;
    public static LoginPanel dialog;

    // When set, the next frame fills the screen white once
    public static boolean clearScreen;

    // Minimap
    public static Image minimapImage;

    public static byte animState;

    public static byte autoBattle;
    public static Unit targetActor;
    public static boolean autoAttack;

    public static boolean hasActiveMessage;

    public static int slotCount;
    public static int[] skillIds;
    public static byte[] slotDirty;
    public static int pageIndex;
    public static short[] slotX;
    public static short[] slotY;

    public static int battleState2;
    public static int animTick;
    public static int frameTick;

    public static void drawCell(Graphics g, int x, int y, int index) {
        // 1. Draw tile background
        if (handyIds[index] >= 0) {
            if (handyTypes[index] == 0) {
                drawPackedTile(g, x, y, index);
            } else if (handyTypes[index] == 1) {
                drawSpriteTile(g, x, y, index);
            } else if (handyTypes[index] == 2) {
                // For type 2, the stored id selects the row in images[109], not the cell index.
                drawStackedTile(g, x, y, handyIds[index]);
            }
        }

        // 2. Draw cooldown sweep overlay (dark radial wipe)
        if (handyIds[index] >= 0) {
            int cooldownMs = 0;
            long elapsedMs = 0;

            // A start time of 0 forces cooldownMs to 1 and elapsed to 0, which gives a full 360
            // degree cover. A negative start time leaves cooldownMs at 0, so no overlay is drawn.
            if (copyMapTimes[index] == 0) {
                // No start time: the whole cell is covered
                cooldownMs = 1;
                elapsedMs = 0;
            } else if (copyMapTimes[index] > 0) {
                // Active cooldown: show elapsed/total sweep.
                cooldownMs = cooldownSeconds[index] * 1000;
                elapsedMs = System.currentTimeMillis() - copyMapTimes[index];
            }

            if (cooldownMs != 0 && elapsedMs < cooldownMs) {
                g.setClip(x - 2, y - 2, 20, 20);

                // Radial sweep angle: 360 - 360 * elapsed / total
                int sweepAngle = (int) (360L - 360L * elapsedMs / cooldownMs);
                g.setColor(0x000000);
                if (sweepAngle > 0) {
                    // The 40x40 arc box starts at x-12, y-12, so its centre is x+8, y+8, the
                    // centre of the 16x16 cell. The 20x20 clip set above limits the dark wipe to
                    // the cell plus a 2 px margin. Start angle 90 begins the sweep at 12 o'clock.
                    g.fillArc(x - 2 - 10, y - 2 - 10, 40, 40, 90, sweepAngle);
                }
            }
        }

        // 3. Draw the slot's label glyph from the strip in images[9]
        int column = index % 5;
        // The label is moved 4 px up and left so it overlaps the cell's top-left corner.
        x -= 4;
        y -= 4;
        int glyph = 1;
        if (column == 0) {
            glyph = 1;
        } else if (column == 1) {
            glyph = 3;
        } else if (column == 2) {
            glyph = 7;
        } else if (column == 3) {
            glyph = 9;
        } else if (column == 4) {
            glyph = 10;
        } else if (column == 5) {
            glyph = 11;
        }

        if (column < 4) {
            g.setClip(x, y, 6, 7);
            // Glyphs in the strip are 6 px apart, so shifting the strip left by 6*glyph puts that
            // glyph inside the clip. Example: column 2 uses glyph 7, so the strip is drawn 42 px
            // left of the label position.
            g.drawImage(images[9], x - 6 * glyph, y, 20);
        } else {
            // The last column uses a 7 px wide clip, one pixel wider than the others.
            g.setClip(x, y, 7, 7);
            if (column == 5) {
                g.drawImage(images[9], x - 6 * glyph - 1, y, 20);
            } else {
                g.drawImage(images[9], x - 6 * glyph, y, 20);
            }
        }
    }

    private static void drawSpriteTile(Graphics g, int x, int y, int index) {
        int sid;
        if ((sid = handyIds[index]) != -1) {
            g.setClip(x, y, 16, 16); // full 16x16 cell
            drawSkillIcon(g, x, y, Resources.skills[sid].iconId);
        }
    }

    public static void drawSkillIcon(Graphics g, int x, int y, int slot) {

        // The sheet is loaded once and kept. The file is picked by attackState + 1 at that moment,
        // so a later change of attackState has no effect until images[5] is set to null.
        if (images[5] == null) {
            images[5] = ImageLoader.loadImage(
                    "skills_" + (attackState + 1) + Screen.imageExt,
                    Screen.imageFlags, 0, 0);
        }
        // Icons are stacked vertically, 16 px each; the index wraps every 22
        int row;
        if (slot < 22) {
            row = slot;
        } else if (slot < 44) {
            row = slot - 22;
        } else if (slot < 66) {
            row = slot - 44;
        } else {
            row = slot - 66;
        }
        // Example: slot 30 gives row 8, so the sheet is drawn 128 px up. This method sets no clip,
        // so the caller must restrict drawing to one 16x16 cell.
        g.drawImage(images[5], x, y - row * 16, 20);
    }

    private static void drawPackedTile(Graphics g, int x, int y, int index) {
        // Packed value: the bits above the low byte and the low byte are passed separately
        int pid;
        if ((pid = handyIds[index]) != -1) {
            // The unsigned shift means a negative packed value still yields a non-negative upper
            // part. Example: 0x1203 passes 0x12 and 3.
            drawSheetIcon(g, x, y, handyValues[index] >>> 8,
                    handyValues[index] & 255);
        }
    }

    public static void drawStackedTile(Graphics g, int x, int y, int index) {
        g.setClip(x, y, 16, 16);
        // Sheet rows are 16 px tall and the clip shows only one row. Example: index 3 draws the
        // sheet 48 px up.
        g.drawImage(images[109], x, y - index * 16, 20);
    }

    private static void resetSelection() {
        refreshHandyTools();
        // A negative battleState2 makes the minimap show yellow slot dots instead of hostile
        // actors.
        battleState2 = -1;
    }

    private static void releaseImages() {
        for (int i = 0; i < SceneManager.animations.length; i++) {
            if (SceneManager.animations[i] != null) {
                SceneManager.animations[i].releaseImages();
            }
        }

        SceneManager.unloadMapData();
        // These slots must be reloaded before they are drawn again.
        images[1] = null;
        images[2] = null;
        images[3] = null;
        images[10] = null;
        images[12] = null;
    }

    public static void setState(byte s) {
        dialogState = s;
    }

    private void updateGame() {
        try {
            SceneManager.loadObjectSprites();

            if (hasActiveMessage) {
                dismissTopMessage();
                // Cleared so the key that dismisses the message is not also handled as a game
                // action.
                Input.clearInput();
            } else {
                // The tutorial runs only on map 0 while the step is below 10. Step 0 advances to 1
                // by itself, and each new key or tap moves one step. Step 8 jumps to 10, which
                // ends the tutorial. Input is cleared so tutorial presses never reach gameplay.
                if (getTutorialStep() < 10 && SceneManager.mapNumber == 0) {
                    if (getTutorialStep() == 0) {
                        updateTutorialStep(1);
                    } else if (Input.hasNewKeys() || Input.hasTap()) {
                        updateTutorialStep(getTutorialStep() + 1);
                        if (getTutorialStep() == 8) {
                            updateTutorialStep(10);
                        }
                    }
                    Input.clearInput();
                }
            }

            // Player state updates only with no dialog open and no message showing.
            if (dialogState == 0 && !hasActiveMessage) {
                updatePlayerState();
            }

            // Update player walk/action animation
            if (animState > 0) {
                tickPlayerAction();
            }

            SceneManager.updateScene();
            updateTimers();

            sendPlayerPosition(false);

            sendStatusReport();

            // Caught separately so an oversized report does not skip the rest of this frame's
            // update.
            try {
                flushBattleReports();
            } catch (Exception e) {
                addTip("消息包太大");
                showMessage(0, "消息包太大:" + e.toString());
            }

            if (autoBattle > 0) {
                updatePathing();

                if (autoBattle == 1) {
                    // Only autoBattle mode 1 is cancelled by a new key press.
                    if (Input.hasNewKeys()) {
                        clearPathTarget();
                    }
                }
            }
        } catch (Exception e) {
            // After an error, the frame still goes on to the input handling below.
            e.printStackTrace();
            showMessage(0, "主逻辑错误:" + e.toString());
        }
        if (dialogState != 0) {
            // Dialog open: only the dialog handles input
            if (!hasActiveMessage) {
                boolean closed;
                if (closed = dialog.update()) {
                    setState((byte) 0);
                }
                return;
            }
        } else if (SceneManager.areScriptsEnabled() && !hasActiveMessage && SceneManager.playerObject.isAlive()) {
            // Actions 10 and 9 block all key handling.
            if (SceneManager.playerObject.actionId == 10 || SceneManager.playerObject.actionId == 9) {
                return;
            }
            if (Input.isKeyPressed(65536) && Logger.getState() == Logger.STATE_IDLE) {
                setState((byte) 1);
                LoginPanel.enter((byte) 0);
                LoginPanel.nextAction = 10;
                // Opening a dialog cancels the current auto path.
                if (autoBattle > 0) {
                    clearPathTarget();
                }
            } else if (Input.isKeyPressed(131072) && Logger.getState() == Logger.STATE_IDLE) {
                // This key first clears an existing target. Only with no target does it open
                // dialog 14.
                if (targetActor != null) {
                    targetActor = null;
                } else {
                    setState((byte) 1);
                    LoginPanel.enter((byte) 14);
                }
                if (autoBattle > 0) {
                    clearPathTarget();
                }
            } else if (Input.isKeyPressed(1048576) && Logger.getState() == Logger.STATE_IDLE) {
                // If the target is the player, or is neither neutral nor hostile, or if autoAttack
                // is on, this key has no further effect here.
                if (targetActor != null && targetActor != (Unit) SceneManager.playerObject) {
                    if (targetActor.isNeutralType()) {
                        return;
                    }
                    if (targetActor.isHostile() && !autoAttack) {
                        setState((byte) 1);
                        LoginPanel.enter((byte) 30);
                        return;
                    }
                } else if (targetActor == null && !autoAttack) {
                    selectTargetActor(0, true);
                    return;
                }
            }
        } else if (SceneManager.isScriptRunning()) {
            if (SceneManager.mapNumber == 3 || SceneManager.mapNumber == 4 || SceneManager.mapNumber == 5) {
                // Intro cutscene: key '0' to skip
                if (Input.isKeyPressed(16)) {
                    SceneManager.animRewriteEnabled = true;
                    net.ByteBuffer request;
                    (request = createRequest(117)).writeByte(1);
                    // Pending received data is discarded before the state change.
                    connection.clearReceiveBuffer();
                    enterState(true);
                    startTimer();
                    Logger.log("跳过前情");
                }
            }
        }
    }

    private void renderFrame(Graphics g) {
        if (dialogState != 0) {
            SceneManager.paint(g);
            dialog.paint(g);
            // State 22 in mode 0 uses overlay type 2; every other dialog uses type 0.
            if (LoginPanel.getState() == 22 && LoginPanel.mode == 0) {
                drawOverlay(g, (byte) 2, 1, Resources.overlayAlpha);
            } else {
                drawOverlay(g, (byte) 0, 1, Resources.overlayAlpha);
            }
        } else {
            SceneManager.paint(g);

            if (hudMode == 1) {
                Logger.drawLog(g);
            }

            drawStatusPanel(g);
            if (SceneManager.mapNumber == 0 && getTutorialStep() >= 1 && getTutorialStep() < 10) {
                LoginPanel.drawPanel(g, 0, 0, Screen.width, Screen.height, 0);
                // Drawn again after the tutorial panel so the status panel stays on top of it.
                drawStatusPanel(g);

                g.setClip(0, 0, Screen.width, Screen.height);
                boolean hilight = false;
                // Each tutorial step n has its own hint. The hint blinks on alternate frames while
                // the step equals n and stays lit once the step is past n, so earlier hints remain
                // visible.
                if (getTutorialStep() == 1) {
                    hilight = (Input.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 1) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[95], 29, 30, 20);
                    g.setColor(0xffff00);
                    g.fillRect(38, 12, 2, 15);
                }

                hilight = false;
                if (getTutorialStep() == 2) {
                    hilight = (Input.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 2) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[96], 104, 5, 20);
                    g.setColor(0xffff00);
                    g.fillRect(90, 10, 12, 2);
                }

                hilight = false;
                if (getTutorialStep() == 3) {
                    hilight = (Input.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 3) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[97], 78, 20, 20);
                    g.setColor(0xffff00);
                    g.fillRect(63, 23, 14, 2);
                }

                hilight = false;
                if (getTutorialStep() == 4) {
                    hilight = (Input.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 4) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[98], 190, 53, 20);
                    g.setColor(0xffff00);
                    g.fillRect(202, 37, 2, 14);
                }

                hilight = false;
                if (getTutorialStep() == 5) {
                    hilight = (Input.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 5) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[99], 17, 217, 20);
                    g.drawImage(images[100], 17, 237, 20);
                    g.setColor(0xffff00);
                    g.fillRect(43, 253, 2, 34);
                }
                hilight = false;
                if (getTutorialStep() == 6) {
                    hilight = (Input.frameCounter & 1) == 0;
                } else if (getTutorialStep() > 6) {
                    hilight = true;
                }
                if (hilight) {
                    g.drawImage(images[101], 179, 264, 20);
                    g.setColor(0xffff00);
                    g.fillRect(202, 280, 2, 33);
                }

            }

            drawScrolling(g);

            // Arrow pointing the player towards the tutorial target
            if (!SceneManager.isScriptRunning()
                    && Logger.getState() == Logger.STATE_IDLE) {
                int dir = -1;
                // The arrow shows on 2 of every 4 frames. A target id takes priority over the
                // target arg.
                if ((getTutorialTargetId() >= 0 || getTutorialTargetArg() >= 0)
                        && ((Input.frameCounter & 3) < 2)) {
                    if (getTutorialTargetId() >= 0) {
                        GameActor actor;
                        // If no actor has this id, dir stays -1 and no arrow is drawn.
                        if ((actor = findActorById(getTutorialTargetId())) != null) {
                            int deltaX = 0;
                            int deltaY = 0;
                            deltaX = actor.posX - SceneManager.playerObject.posX;
                            deltaY = actor.posY - SceneManager.playerObject.posY;
                            // Within 32 px (Manhattan distance), no arrow is drawn. Otherwise, a
                            // horizontal gap under 32 px points up or down, and a larger gap
                            // points right or left. Example: a delta of (20, -50) points up; (40,
                            // 5) points right.
                            if (Math.abs(deltaX) + Math.abs(deltaY) < 32) {
                                dir = -1;
                            } else if (deltaX > 0) {
                                // right
                                if (Math.abs(deltaX) < 32) {
                                    if (deltaY < 0) {
                                        //up
                                        dir = 0;
                                    } else {
                                        //down
                                        dir = 2;
                                    }
                                } else {
                                    //right
                                    dir = 1;
                                }
                            } else {
                                if (Math.abs(deltaX) < 32) {
                                    if (deltaY < 0) {
                                        //up
                                        dir = 0;
                                    } else {
                                        //down
                                        dir = 2;
                                    }
                                } else {
                                    //left
                                    dir = 3;
                                }
                            }
                        }
                    } else {
                        dir = getTutorialTargetArg();
                        Logger.log("dir=" + dir);
                    }
                    g.setClip(0, 0, Screen.width, Screen.height);
                    // Directions 0..3 are up, right, down, left. Up reuses images[94] and left
                    // reuses images[93] through drawRotatedRegion.
                    if (dir == 0) {
                        Input.drawRotatedRegion(g, images[94], 0, 0, 33, 23, 1,
                                SceneManager.playerObject.getScreenX() - 16,
                                SceneManager.playerObject.getScreenY() - 38 - 23,
                                20);
                    } else if (dir == 1) {
                        g.drawImage(images[93], SceneManager.playerObject.getScreenX() + 5, SceneManager.playerObject.getScreenY() - 24, 20);
                    } else if (dir == 2) {
                        g.drawImage(images[94], SceneManager.playerObject.getScreenX() - 16, SceneManager.playerObject.getScreenY() + 5, 20);
                    } else if (dir == 3) {
                        Input.drawRotatedRegion(g, images[93], 0, 0, 23, 33, 2,
                                SceneManager.playerObject.getScreenX() - 5 - 23,
                                SceneManager.playerObject.getScreenY() - 33,
                                20);
                    }
                }

            } else if (SceneManager.isScriptRunning()
                    && (SceneManager.mapNumber == 3 || SceneManager.mapNumber == 4
                    || SceneManager.mapNumber == 5)) {
                g.setClip(0, 0, Screen.width, Screen.height);
                g.setColor(0xffffff);
                g.drawString("按'0'跳过", Screen.width, 3, Graphics.RIGHT | Graphics.TOP);
            } else {

                drawSoftKeys(g, -1, -1, false);
            }
            // Flash the whole screen white once
            if (clearScreen) {
                g.setClip(0, 0, Screen.width, Screen.height);
                g.setColor(0xffffff);
                g.fillRect(0, 0, Screen.width, Screen.height);
                // Reset right after drawing so the flash lasts one frame.
                clearScreen = false;
            }
        }
        // Message overlay (drawn on top)
        drawMessages(g);
    }

    private static void loadMinimap() {
        minimapImage = SceneManager.renderMinimap(0);
    }

    private static void drawMinimap(Graphics g, int x, int y) {
        if (minimapImage != null) {
            g.setClip(0, 0, Screen.width, Screen.height);
            int mw = minimapImage.getWidth();
            int mh = minimapImage.getHeight();
            x += 2;
            y += 2;
            g.drawImage(minimapImage, x, y, 20);

            // Border
            g.setColor(0x0);
            // drawRect covers width+1 pixels. The image spans x..x+mw-1, so the white rect spans
            // x-1..x+mw and the black one spans x-2..x+mw+1. This gives a one pixel white frame
            // and then a one pixel black frame. The shift by 2 above keeps the black edge at the
            // given origin.
            g.drawRect(x - 2, y - 2, mw + 3, mh + 3); // W+3 for border
            g.setColor(0xffffff);
            g.drawRect(x - 1, y - 1, mw + 1, mh + 1);
            // Player dot (flickering white)
            if ((Input.frameCounter & 7) < 4) {
                // One minimap pixel stands for one tile. The dot shows on 4 frames of every 8.
                g.fillRect(x + (SceneManager.playerObject.posX / Screen.tileSize),
                        y + (SceneManager.playerObject.posY / Screen.tileSize), 2, 2);
            }
            Unit actor;

            // Other entities
            for (int i = 1; i < SceneManager.maxObjects; i++) {
                // Index 0 is not drawn in this loop, and every object is treated as a Unit.
                if (SceneManager.objects[i].active) {
                    if ((actor = (Unit) SceneManager.objects[i]).isNeutralType() && actor.selectMode > 0) {
                        // Marker cut from icon 91
                        if (actor.selectMode == 1) {
                            // Selection modes 1 to 3 cut different columns from images[91]. The
                            // marker bobs by 1 px, changing every two frames.
                            drawClippedImage(g, images[91], x + (actor.posX / Screen.tileSize) - 1,
                                    y + (actor.posY / Screen.tileSize) - 6 - ((Input.frameCounter & 3) < 2 ? 0 : 1), 0, 0, 2, 6);
                        } else if (actor.selectMode == 2) {
                            drawClippedImage(g, images[91], x + (actor.posX / Screen.tileSize) - 1,
                                    y + (actor.posY / Screen.tileSize) - 6 - ((Input.frameCounter & 3) < 2 ? 0 : 1), 5, 0, 3, 6);
                        } else if (actor.selectMode == 3) {
                            drawClippedImage(g, images[91], x + (actor.posX / Screen.tileSize) - 1,
                                    y + (actor.posY / Screen.tileSize) - 6 - ((Input.frameCounter & 3) < 2 ? 0 : 1), 2, 0, 3, 6);
                        }
                    } else {
                        if (actor.canAttack()) {
                            g.setClip(0, 0, Screen.width, Screen.height);
                            if (actor.isSelectable()) {
                                g.setColor(0xff0000);
                            } else {

                                g.setColor(0xffffff);
                            }
                            g.fillRect(x + (actor.posX / Screen.tileSize),
                                    y + (actor.posY / Screen.tileSize), 2, 2);
                        } else if (actor.isHostile() && battleState2 >= 0) {
                            // Hostile: red dot unless locked
                            if (!actor.isLocked()) {

                                g.setColor(0xff0000);
                            } else {
                                g.setColor(0xffffff);
                            }
                            g.setClip(0, 0, Screen.width, Screen.height);
                            g.fillRect(x + (actor.posX / Screen.tileSize),
                                    y + (actor.posY / Screen.tileSize), 2, 2);
                        }

                    }
                }
            }

            // Yellow dots for flagged slots
            if (battleState2 < 0) {
                g.setClip(0, 0, Screen.width, Screen.height);
                g.setColor(0xffff00);
                for (int i = 0; i < slotCount; i++) {
                    // slotX and slotY are already in minimap pixels, so they are not divided by
                    // tileSize.
                    if (skillIds[i] > 0 && slotDirty[i] == 1) {
                        g.fillRect(x + (slotX[i]), y + (slotY[i]), 2, 2);
                    }
                }
            }
        }
    }

    private static void initPlayer() {
        Logger.log("PLAYER");
        // Player uses animation set 0
        SceneManager.playerObject.active = true;
        SceneManager.playerObject.animId = 0;
        // animId must be set first, because the animation is looked up by it.
        SceneManager.playerObject.animation = SceneManager.animations[SceneManager.playerObject.animId];
        SceneManager.playerObject.useAltCheck = true;
        SceneManager.playerObject.moveInDirection(0);
        SceneManager.playerObject.setAction(0, true);
        ((GameActor) SceneManager.playerObject).flags = 14;
    }

    private static byte readMoveKey() {
        // Checks run in a fixed order, so with several keys held the first matching bit wins; -1
        // means no key. readMoveKeyPressed must keep the same mapping.
        if (Input.isKeyHeld(1)) {
            return 0;
        }
        if (Input.isKeyHeld(2)) {
            return 4;
        }
        if (Input.isKeyHeld(4)) {
            return 6;
        }
        if (Input.isKeyHeld(8)) {
            return 2;
        }
        return -1;
    }

    private static byte readMoveKeyPressed() {
        // Same bit-to-value mapping as readMoveKey, but for repeated presses.
        if (Input.isKeyRepeated(1)) {
            return 0;
        }
        if (Input.isKeyRepeated(2)) {
            return 4;
        }
        if (Input.isKeyRepeated(4)) {
            return 6;
        }
        if (Input.isKeyRepeated(8)) {
            return 2;
        }
        return -1;
    }

}
