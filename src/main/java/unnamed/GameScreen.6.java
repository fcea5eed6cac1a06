package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Draws the intro, title menu and account screens chosen by loadPhase. All screen state lives in
 * static fields shared across the class.
 */
public final class GameScreen extends BaseScreen implements CommandListener, PlayerListener {
    public static String serverHost = "203.0.113.10";
    /**
     * Built once during class initialisation, so later assignments to serverHost do not change it.
     * It relies on serverHost being declared above it, because static fields initialise in textual
     * order.
     */
    public static String loginUrl = new StringBuffer().append("http://").append(GameScreen.serverHost).append(":").append(GameScreen.serverPort)
            .append("/l9/login").toString();
    /**
     * Forty image slots. Slots 0, 1 and 19 are checked for null before some draws. Slots 10, 11,
     * 14, 15, 16 and 25 to 30 are used without a check.
     */
    public static Image[] images2 = new Image[40];
    public static byte hudMode = 0;
    public static int loadPhase = 0;
    public static int selectedIndex = 0;
    public static int overlayMode = 0;
    public static int elapsedTicks = 0;
    public static byte frameDelay = 0;
    public static int animFrame = 0;
    public static byte secureFlag = 0;
    public static int currentScene = 0;
    /**
     * The three fields of the phase 13 form, focused when currentScene is 0, 1 and 2.
     */
    public static InputBox accountPrompt = new InputBox("\u8bf7\u8f93\u5165\u5e10\u53f7(\u5b57\u6bcd\u4e0e\u6570\u5b57\u7ec4\u5408)", null, 0);
    public static InputBox passwordField = new InputBox("\u8bf7\u8f93\u5165\u5bc6\u7801(1-12\u4f4d)", null, 0);
    public static InputBox passwordPrompt = new InputBox("\u8f93\u5165\u786e\u8ba4\u5bc6\u7801(1-12\u4f4d)", null, 0);
    public static InputBox accountField;
    public static InputBox accountPasswordField;
    public static InputBox newPasswordField;
    public static InputBox confirmNewPasswordField;
    public static InputBox optionFiveField;
    public static InputBox activePrompt;
    public static InputBox commandPanel;
    public static byte accountType;
    public static MessageDialog dialog;

    /**
     * Paints one frame of whichever phase is active. Some phases also advance their own counters
     * here and move loadPhase on: 18 goes to 14, then 17, then 15, then 0.
     */
    private static void drawCurrentScreen(Graphics graphics) {
        if (images2[0] != null) {
            // Anchor 20 is TOP | LEFT, so half the image size is subtracted to centre it. The
            // intro and logo phases then cover it with a full-screen fill.
            graphics.drawImage(images2[0], (Screen.width >> 1) - (images2[0].getWidth() >> 1), (Screen.height >> 1) - (images2[0].getHeight() >> 1),
                    20);
        }

        if (loadPhase == 18) {
            GameScreen.animFrame++;
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            int windowWidth = images2[26].getWidth();
            int windowHeight = 135;
            images2[26].getHeight();
            int originX = 0;
            int originY = 0;
            // Subtraction binds tighter than >>, so this is (height - 135) / 2. With height 320
            // that gives 185 >> 1 = 92, the top of the centred window.
            int screenBottomY = Screen.height - windowHeight >> 1;
            int windowX = Screen.width - windowWidth >> 1;
            int flashOffset = 0;
            // The clip limits the scrolling image to the 135-px window. It must be reset before
            // the caption is drawn below the window.
            graphics.setClip(windowX, screenBottomY, windowWidth, windowHeight);
            // The image starts with its bottom on the window's bottom edge and moves down 2 px per
            // frame. For example, with screen height 320 and an image 300 high, windowTop is 92 +
            // 135 - 300 = -73, and windowY passes 92 at frame 83.
            int windowTop = screenBottomY + windowHeight - images2[26].getHeight();
            int windowY = windowTop + GameScreen.animFrame * 2;
            // Once the scroll reaches the window top, animFrame jumps to 500 to start the second
            // stage. Captions 0 to 4 therefore show only while the scroll is still running. If it
            // finishes before frame 200, the remaining lines are skipped. After the jump, windowY
            // clamps on every frame, and the < 500 test lets the count keep rising.
            if (windowY > screenBottomY) {
                windowY = screenBottomY;
                if (GameScreen.animFrame < 500) {
                    GameScreen.animFrame = 500;
                }
            }

            graphics.drawImage(images2[26], windowX, windowY, 20);
            if (GameScreen.animFrame >= 500) {
                // The sliding image uses progress animFrame - 500, so it starts moving only in the
                // second stage.
                int flashX = Painter.ease(Screen.width, windowX + 12, GameScreen.animFrame - 500);
                graphics.drawImage(images2[25], flashX, windowY, 20);
                // Frames 511 to 518 show each of images 27 to 30 for two frames. Frames 519 and
                // 520 show a white fill.
                if (GameScreen.animFrame > 510) {
                    if (GameScreen.animFrame <= 512) {
                        graphics.drawImage(images2[27], windowX, windowY, 20);
                    } else if (GameScreen.animFrame <= 514) {
                        graphics.drawImage(images2[28], windowX, windowY, 20);
                    } else if (GameScreen.animFrame <= 516) {
                        graphics.drawImage(images2[29], windowX, windowY, 20);
                    } else if (GameScreen.animFrame <= 518) {
                        graphics.drawImage(images2[30], windowX, windowY, 20);
                    } else {
                        if (GameScreen.animFrame > 520) {
                            graphics.setColor(16777215);
                            graphics.fillRect(windowX, windowY, windowWidth, windowHeight);
                            loadPhase = 14;
                            // Resetting animFrame here matters because phases 14 and 17 leave it
                            // untouched, and phase 15 counts its frames from this zero. The return
                            // also skips the caption for this frame.
                            GameScreen.animFrame = 0;
                            return;
                        }

                        graphics.setColor(16777215);
                        graphics.fillRect(windowX, windowY, windowWidth, windowHeight);
                    }
                }
            }

            // each caption line fades in, holds and fades out within its own frame range
            int textColor = 0;
            // A lineIndex of -1 means no caption is drawn this frame. Frames 1 to 10 and the
            // 10-frame gaps between lines fall here.
            int lineIndex = -1;
            if (GameScreen.animFrame > 10) {
                if (GameScreen.animFrame <= 40) {
                    if (GameScreen.animFrame <= 20) {
                        textColor = Painter.blendColor(16777215, 0, GameScreen.animFrame - 10, 10);
                    } else if (GameScreen.animFrame <= 30) {
                        textColor = 16777215;
                    } else {
                        textColor = Painter.blendColor(0, 16777215, GameScreen.animFrame - 30, 10);
                    }

                    lineIndex = 0;
                } else if (GameScreen.animFrame > 50 && GameScreen.animFrame <= 80) {
                    if (GameScreen.animFrame <= 60) {
                        textColor = Painter.blendColor(16777215, 0, GameScreen.animFrame - 50, 10);
                    } else if (GameScreen.animFrame <= 70) {
                        textColor = 16777215;
                    } else {
                        textColor = Painter.blendColor(0, 16777215, GameScreen.animFrame - 70, 10);
                    }

                    lineIndex = 1;
                } else if (GameScreen.animFrame > 90 && GameScreen.animFrame <= 120) {
                    if (GameScreen.animFrame <= 100) {
                        textColor = Painter.blendColor(16777215, 0, GameScreen.animFrame - 90, 10);
                    } else if (GameScreen.animFrame <= 110) {
                        textColor = 16777215;
                    } else {
                        textColor = Painter.blendColor(0, 16777215, GameScreen.animFrame - 110, 10);
                    }

                    lineIndex = 2;
                } else if (GameScreen.animFrame > 130 && GameScreen.animFrame <= 160) {
                    if (GameScreen.animFrame <= 140) {
                        textColor = Painter.blendColor(16777215, 0, GameScreen.animFrame - 130, 10);
                    } else if (GameScreen.animFrame <= 150) {
                        textColor = 16777215;
                    } else {
                        textColor = Painter.blendColor(0, 16777215, GameScreen.animFrame - 150, 10);
                    }

                    lineIndex = 3;
                } else if (GameScreen.animFrame > 170 && GameScreen.animFrame <= 200) {
                    if (GameScreen.animFrame <= 180) {
                        textColor = Painter.blendColor(16777215, 0, GameScreen.animFrame - 170, 10);
                    } else if (GameScreen.animFrame <= 190) {
                        textColor = 16777215;
                    } else {
                        textColor = Painter.blendColor(0, 16777215, GameScreen.animFrame - 190, 10);
                    }

                    lineIndex = 4;
                } else if (GameScreen.animFrame > 500 && GameScreen.animFrame <= 530) {
                    if (GameScreen.animFrame <= 510) {
                        textColor = Painter.blendColor(16777215, 0, GameScreen.animFrame - 500, 10);
                    } else if (GameScreen.animFrame <= 520) {
                        textColor = 16777215;
                    } else {
                        textColor = Painter.blendColor(0, 16777215, GameScreen.animFrame - 520, 10);
                    }

                    lineIndex = 5;
                }
            }

            if (lineIndex >= 0) {
                graphics.setColor(textColor);
                graphics.setClip(0, 0, Screen.width, Screen.height);
                // This centres the caption in the band below the window, which is about
                // screenBottomY high. With a top of 92 and font height 16, the caption sits at y
                // 92 + 135 + 38 = 265.
                graphics.drawString(Texts.introLines[lineIndex], Screen.width >> 1, screenBottomY + windowHeight + (screenBottomY - Painter.fontHeight >> 1), 17);
            }
            return;
        }

        if (loadPhase == 14) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            int screenCenterX = Screen.width >> 1;
            int screenCenterY = Screen.height >> 1;
            boolean finished;
            // The phase stays at 14 until drawSprite returns true, then moves on to 17.
            if (finished = Sprites.getAnimation(103).drawSprite(graphics, 0, screenCenterX, screenCenterY, false, false)) {
                loadPhase = 17;
            }
            return;
        }

        if (loadPhase == 17) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            int screenCenterX = Screen.width >> 1;
            int screenCenterY = Screen.height >> 1;
            boolean finished;
            // Same as phase 14, but this animation is drawn 50 px above centre and leads to phase
            // 15.
            if (finished = Sprites.getAnimation(104).drawSprite(graphics, 0, screenCenterX, screenCenterY - 50, false, false)) {
                loadPhase = 15;
            }
            return;
        }

        if (loadPhase == 15) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            GameScreen.animFrame++;
            int originX = 0;
            int originY = 0;
            int logoX = (Screen.width >> 1) - (images2[19].getWidth() >> 1);
            // Frames 1 to 7 draw the logo four times over. Frame 8 is a white flash, frame 9 is
            // black, and from frame 10 the main menu starts.
            if (GameScreen.animFrame > 0 && GameScreen.animFrame < 8) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                if (images2[19] != null) {
                    graphics.drawImage(images2[19], logoX, 0, 20);
                    graphics.drawImage(images2[19], logoX, 0, 20);
                    graphics.drawImage(images2[19], logoX, 0, 20);
                    graphics.drawImage(images2[19], logoX, 0, 20);
                }
            } else if (GameScreen.animFrame < 9) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
            } else if (GameScreen.animFrame < 10) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
            } else {
                loadPhase = 0;
                // A frameDelay of 10 makes the ease progress 10 - frameDelay equal 0. This
                // restarts the menu panel's slide-in from its starting position.
                frameDelay = 10;
            }
            return;
        }

        // Phases 0, 5 and 16 share the main menu drawn in the final else branch. Every other phase
        // has its own branch below.
        if (loadPhase != 0 && loadPhase != 5 && loadPhase != 16) {
            if (loadPhase == 13) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                int centerX = Screen.width >> 1;
                int titleOffset = 0;
                drawRoleCardFrame(graphics, centerX, 10, 1, images2[16], 7, false);
                int slideOffset = 0;
                // The panel position follows 10 - frameDelay, so it moves only while frameDelay
                // falls from 10.
                int panelY = Painter.ease(Screen.height, 50, 10 - frameDelay);
                int originX = 0;
                int originY = 0;
                int spacing = 0;
                drawFrame(graphics, centerX - 112, panelY, 224, 160);
                int fieldX = centerX - 112 + 20;
                int hintY = panelY + 25;
                drawRoleCardFrame(graphics, fieldX, hintY + 4, 0, images2[16], 16, currentScene == 0);
                accountPrompt.paint(graphics, fieldX + 60, hintY, 120, 25, currentScene == 0);
                if (currentScene == 0) {
                    drawHand(graphics, fieldX - 14, hintY + 12, true);
                }

                int passwordY = hintY + 45;
                drawRoleCardFrame(graphics, fieldX, passwordY + 4, 0, images2[14], 0, currentScene == 1);
                passwordField.paint(graphics, fieldX + 60, passwordY, 120, 25, currentScene == 1);
                if (currentScene == 1) {
                    drawHand(graphics, fieldX - 14, passwordY + 12, true);
                }

                int confirmY = passwordY + 45;
                drawRoleCardFrame(graphics, fieldX, confirmY + 4, 0, images2[16], 12, currentScene == 2);
                passwordPrompt.paint(graphics, fieldX + 60, confirmY, 120, 25, currentScene == 2);
                if (currentScene == 2) {
                    drawHand(graphics, fieldX - 14, confirmY + 12, true);
                }

                int buttonY = confirmY + 45;
                buttonY += 10;
                // The two buttons sit at one quarter and three quarters of the screen width.
                // currentScene 3 and 4 select them.
                int buttonX = Screen.width >> 2;
                if (currentScene == 3) {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 7, true);
                    drawHand(graphics, buttonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 7, false);
                }

                int secondButtonX = buttonX * 3;
                if (currentScene == 4) {
                    drawRoleCard(graphics, secondButtonX, buttonY, 1, images2[16], 10, true);
                    drawHand(graphics, secondButtonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, secondButtonX, buttonY, 1, images2[16], 10, false);
                }

                if (overlayMode == 1) {
                    dialog.paint(graphics);
                }
            } else if (loadPhase == 1) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                drawRoleCardFrame(graphics, Screen.width >> 1, 10, 1, images2[16], 9, false);
                int originX = 0;
                int originY = 0;
                int panelX = Screen.width - 224 >> 1;
                int spacing = 0;
                // The panel slides in horizontally to its centred x. Phases 2, 3 and 12 use the
                // same slide.
                int windowLeft = Painter.ease(Screen.width, panelX, 10 - frameDelay);
                drawFrame(graphics, windowLeft, 36, 224, 256);
                drawTextBox(graphics, windowLeft, 36, 224, 251);
            } else if (loadPhase == 2) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                drawRoleCardFrame(graphics, Screen.width >> 1, 10, 1, images2[16], 21, false);
                int originX = 0;
                int originY = 0;
                int panelX = Screen.width - 224 >> 1;
                int spacing = 0;
                int windowLeft = Painter.ease(Screen.width, panelX, 10 - frameDelay);
                drawFrame(graphics, windowLeft, 36, 224, 256);
                drawVolumeBar(graphics, windowLeft + 112, Screen.height >> 1, true);
            } else if (loadPhase == 3) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                drawRoleCardFrame(graphics, Screen.width >> 1, 10, 1, images2[16], 19, false);
                int originX = 0;
                int originY = 0;
                int panelX = Screen.width - 224 >> 1;
                int spacing = 0;
                int windowLeft = Painter.ease(Screen.width, panelX, 10 - frameDelay);
                drawFrame(graphics, windowLeft, 36, 224, 256);
                drawTextBox(graphics, windowLeft, 36, 224, 251);
            } else if (loadPhase == 6) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                if (overlayMode == 2) {
                    int originX = 0;
                    int originY = 0;
                    drawRoleCardFrame(graphics, Screen.width >> 1, 10, 1, images2[16], 11, false);
                    int windowLeft = Screen.width - 224 >> 1;
                    int spacing = 0;
                    int offset = 0;
                    // The panel starts one panel height (128) above the top, so it drops in from
                    // off screen.
                    int panelY = Painter.ease(-128, 36, 10 - frameDelay);
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    drawFrame(graphics, windowLeft, panelY, 224, 128);
                    int lineOffset = 0;
                    windowLeft += 10;
                    int drawY = panelY + 5;
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    String string;
                    // accountType picks which label heads the first row. It is 0 for one label and
                    // any other value for the second.
                    if (accountType == 0) {
                        string = "\u8f93\u5165\u5f53\u4e50\u7f51\u7528\u6237\u540d";
                    } else {
                        string = "\u8f93\u5165\u4e50\u4e50\u53f7";
                    }
                    Painter.drawOutlinedString(graphics, string, Screen.width >> 1, drawY, 17, 0, 16777215, 0);
                    if (currentScene == 0) {
                        // On row 0, the arrows bob outward by 0 to 4 px, following frameCounter %
                        // 5.
                        Painter.drawArrow(graphics, windowLeft - BaseScreen.frameCounter % 5, drawY + 12, 6, 0, 16777215);
                        Painter.drawArrow(graphics, windowLeft + 224 - 20 + BaseScreen.frameCounter % 5, drawY + 12, 2, 0, 16777215);
                    }

                    int promptY = drawY + 30;
                    activePrompt.paint(graphics, windowLeft, promptY, 204, 25, currentScene == 1);
                    if (currentScene == 1) {
                        drawHand(graphics, windowLeft - 14, promptY + 12, true);
                    }

                    int passwordLabelY = promptY + 30;
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    Painter.drawOutlinedString(graphics, "\u8f93\u5165\u5f53\u4e50\u7f51\u5bc6\u7801", Screen.width >> 1, passwordLabelY, 17, 0, 16777215, 0);
                    int passwordY = passwordLabelY + 30;
                    commandPanel.paint(graphics, windowLeft, passwordY, 204, 25, currentScene == 2);
                    if (currentScene == 2) {
                        drawHand(graphics, windowLeft - 14, passwordY + 12, true);
                    }

                    int buttonAreaY = passwordY + 30;
                    int buttonX = Screen.width >> 1;
                    int buttonY = buttonAreaY + 34;
                    boolean selected = false;
                    if (currentScene == 3) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 11, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }
                } else {
                    int originX = 0;
                    int originY = 0;
                    drawRoleCardFrame(graphics, Screen.width >> 1, 10, 1, images2[16], 11, false);
                    int windowLeft = Screen.width - 224 >> 1;
                    int spacing = 0;
                    int offset = 0;
                    // The start offset of -96 equals this panel's height.
                    int panelY = Painter.ease(-96, 36, 10 - frameDelay);
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    drawFrame(graphics, windowLeft, panelY, 224, 96);
                    int lineOffset = 0;
                    int drawY = panelY + 15;
                    windowLeft += 20;
                    drawRoleCardFrame(graphics, windowLeft, drawY + 4, 0, images2[16], 16, false);
                    accountField.paint(graphics, windowLeft + 60, drawY, 120, 25, currentScene == 0);
                    if (currentScene == 0) {
                        drawHand(graphics, windowLeft - 14, drawY + 12, true);
                    }

                    drawY += 35;
                    drawRoleCardFrame(graphics, windowLeft, drawY + 4, 0, images2[14], 0, false);
                    accountPasswordField.paint(graphics, windowLeft + 60, drawY, 120, 25, currentScene == 1);
                    if (currentScene == 1) {
                        drawHand(graphics, windowLeft - 14, drawY + 12, true);
                    }

                    int menuX = Screen.width - 128 >> 1;
                    // The four-button menu rises from the bottom to y 142, beneath the two fields.
                    // currentScene 2 to 5 select its buttons, which are 37 px apart.
                    int menuY = Painter.ease(Screen.height, 142, 10 - frameDelay);
                    drawFrame(graphics, menuX, menuY, 128, 160);
                    int buttonX = Screen.width >> 1;
                    int buttonY = menuY + 8;
                    boolean selected = false;
                    if (currentScene == 2) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 11, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }

                    buttonY += 37;
                    selected = false;
                    if (currentScene == 3) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 10, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }

                    buttonY += 37;
                    selected = false;
                    if (currentScene == 4) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 1, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }

                    buttonY += 37;
                    selected = false;
                    if (currentScene == 5) {
                        selected = true;
                    }

                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 3, selected);
                    if (selected) {
                        drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                    }

                    if (overlayMode == 1) {
                        dialog.paint(graphics);
                    }
                }
            } else if (loadPhase == 7) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                drawRoleCardFrame(graphics, Screen.width >> 1, 10, 1, images2[16], 10, false);
                int originX = 0;
                // The bar is 7 cells of 20 px, 140 px in all, centred on the screen.
                int barX = Screen.width - 140 >> 1;
                int originY = 0;
                int spacing = 0;
                graphics.setClip(0, 0, Screen.width, Screen.height);
                // option bar made of seven cells with the current choice centred on it
                for (int cell = 0; cell < 7; cell++) {
                    graphics.drawImage(images2[10], barX + cell * 20, 36, 20);
                }

                graphics.setColor(16777215);
                // secureFlag indexes choiceLabels and must stay within its length. The label is
                // vertically centred in the 20-px cells.
                graphics.drawString(Texts.choiceLabels[secureFlag], Screen.width >> 1, 36 + (20 - Painter.fontHeight >> 1), 17);
                // frameCounter & 3 makes the arrows bob 0 to 3 px outward.
                Painter.drawArrow(graphics, barX - 10 - (BaseScreen.frameCounter & 3), 45, 6, 0, 16777215);
                Painter.drawArrow(graphics, barX + 140 + 10 + (BaseScreen.frameCounter & 3), 45, 2, 0, 16777215);
                int cell = 0;
                int windowTop = Screen.width - 224 >> 1;
                int offset = 0;
                int panelY = Painter.ease(Screen.height, 66, 10 - frameDelay);
                drawFrame(graphics, windowTop, panelY, 224, 192);
                drawTextBox(graphics, windowTop, panelY, 224, 192);
            } else if (loadPhase == 8) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                int centerX = Screen.width >> 1;
                int titleOffset = 0;
                drawRoleCardFrame(graphics, centerX, 10, 1, images2[16], 1, false);
                int slideOffset = 0;
                int panelY = Painter.ease(Screen.height, 50, 10 - frameDelay);
                int originX = 0;
                int originY = 0;
                drawFrame(graphics, centerX - 112, panelY, 224, 160);
                int spacing = 0;
                // Despite its name, hintY holds the x of the label column, 20 px inside the
                // panel's left edge. The field boxes start 60 px to its right.
                int hintY = centerX - 112 + 20;
                int passwordY = panelY + 40;
                drawRoleCardFrame(graphics, hintY, passwordY + 4, 0, images2[16], 16, elapsedTicks == 0);
                // In phases 8, 10 and 11, elapsedTicks is the focused row index. Here 0 and 1 are
                // fields and 2 is the button.
                accountField.paint(graphics, hintY + 60, passwordY, 120, 25, elapsedTicks == 0);
                if (elapsedTicks == 0) {
                    drawHand(graphics, hintY - 14, passwordY + 12, true);
                }

                int confirmY = passwordY + 60;
                drawRoleCardFrame(graphics, hintY, confirmY + 4, 0, images2[16], 4, elapsedTicks == 1);
                optionFiveField.paint(graphics, hintY + 60, confirmY, 120, 25, elapsedTicks == 1);
                if (elapsedTicks == 1) {
                    drawHand(graphics, hintY - 14, confirmY + 12, true);
                }

                int buttonY = confirmY + 60;
                buttonY += 10;
                int buttonX = Screen.width >> 1;
                if (elapsedTicks == 2) {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 1, true);
                    // The offset 47 is the 33 + 14 used elsewhere to put the hand just left of a
                    // centred button.
                    drawHand(graphics, buttonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 1, false);
                }

                if (overlayMode == 1) {
                    dialog.paint(graphics);
                }
            } else if (loadPhase == 9) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                drawRoleCardFrame(graphics, Screen.width >> 1, 10, 1, images2[16], 3, false);
                int originX = 0;
                int originY = 0;
                int windowLeft = Screen.width - 128 >> 1;
                // The 160-px menu is centred vertically before the slide-in eases toward it.
                int centeredY = Screen.height - 160 >> 1;
                int menuTop = centeredY;
                int windowTop = Painter.ease(Screen.height, menuTop, 10 - frameDelay);
                drawFrame(graphics, windowLeft, windowTop, 128, 160);
                // Three buttons share four equal gaps in the 160-px frame. elapsedTicks 0 to 2
                // selects one.
                int gapY = (160 - images2[11].getHeight() * 3) / 4;
                int buttonX = Screen.width >> 1;
                int buttonY = windowTop + gapY;
                int rowStep = gapY + images2[11].getHeight();
                boolean selected = false;
                if (elapsedTicks == 0) {
                    selected = true;
                }

                drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 13, selected);
                if (selected) {
                    drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                }

                buttonY += rowStep;
                selected = false;
                if (elapsedTicks == 1) {
                    selected = true;
                }

                drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 4, selected);
                if (selected) {
                    drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                }

                buttonY += rowStep;
                selected = false;
                if (elapsedTicks == 2) {
                    selected = true;
                }

                drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 6, selected);
                if (selected) {
                    drawHand(graphics, buttonX - 33 - 14, buttonY + 14, true);
                }
            } else if (loadPhase == 10) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                int centerX = Screen.width >> 1;
                int titleOffset = 0;
                drawRoleCardFrame(graphics, centerX, 10, 1, images2[16], 4, false);
                int slideOffset = 0;
                int panelY = Painter.ease(Screen.height, 50, 10 - frameDelay);
                int originX = 0;
                int originY = 0;
                drawFrame(graphics, centerX - 112, panelY, 224, 192);
                int spacing = 0;
                int hintY = centerX - 112 + 20;
                int passwordY = panelY + 33;
                drawRoleCardFrame(graphics, hintY, passwordY + 4, 0, images2[16], 16, elapsedTicks == 0);
                accountField.paint(graphics, hintY + 60, passwordY, 120, 25, elapsedTicks == 0);
                if (elapsedTicks == 0) {
                    drawHand(graphics, hintY - 14, passwordY + 12, true);
                }

                // Phase 10 has three fields and a button 53 px apart. Focus indices run from 0 to
                // 3.
                int confirmY = passwordY + 53;
                drawRoleCardFrame(graphics, hintY, confirmY + 4, 0, images2[14], 0, elapsedTicks == 1);
                accountPasswordField.paint(graphics, hintY + 60, confirmY, 120, 25, elapsedTicks == 1);
                if (elapsedTicks == 1) {
                    drawHand(graphics, hintY - 14, confirmY + 12, true);
                }

                int thirdY = confirmY + 53;
                drawRoleCardFrame(graphics, hintY, thirdY + 4, 0, images2[16], 4, elapsedTicks == 2);
                optionFiveField.paint(graphics, hintY + 60, thirdY, 120, 25, elapsedTicks == 2);
                if (elapsedTicks == 2) {
                    drawHand(graphics, hintY - 14, thirdY + 12, true);
                }

                int buttonY = thirdY + 53;
                buttonY += 10;
                int buttonX = Screen.width >> 1;
                if (elapsedTicks == 3) {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 4, true);
                    drawHand(graphics, buttonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 4, false);
                }

                if (overlayMode == 1) {
                    dialog.paint(graphics);
                }
            } else if (loadPhase == 11) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                int centerX = Screen.width >> 1;
                int titleOffset = 0;
                drawRoleCardFrame(graphics, centerX, 10, 1, images2[16], 13, false);
                int slideOffset = 0;
                int panelY = Painter.ease(Screen.height, 50, 10 - frameDelay);
                int originX = 0;
                int originY = 0;
                drawFrame(graphics, centerX - 112, panelY, 224, 160);
                int spacing = 0;
                int hintY = centerX - 112 + 20;
                int passwordY = panelY + 16;
                drawRoleCardFrame(graphics, hintY, passwordY + 4, 0, images2[16], 16, elapsedTicks == 0);
                accountField.paint(graphics, hintY + 60, passwordY, 120, 25, elapsedTicks == 0);
                if (elapsedTicks == 0) {
                    drawHand(graphics, hintY - 14, passwordY + 12, true);
                }

                // Phase 11 has four fields and a button 36 px apart. Focus indices run from 0 to
                // 4.
                int confirmY = passwordY + 36;
                drawRoleCardFrame(graphics, hintY, confirmY + 4, 0, images2[15], 0, elapsedTicks == 1);
                accountPasswordField.paint(graphics, hintY + 60, confirmY, 120, 25, elapsedTicks == 1);
                if (elapsedTicks == 1) {
                    drawHand(graphics, hintY - 14, confirmY + 12, true);
                }

                int newPasswordY = confirmY + 36;
                drawRoleCardFrame(graphics, hintY, newPasswordY + 4, 0, images2[15], 1, elapsedTicks == 2);
                newPasswordField.paint(graphics, hintY + 60, newPasswordY, 120, 25, elapsedTicks == 2);
                if (elapsedTicks == 2) {
                    drawHand(graphics, hintY - 14, newPasswordY + 12, true);
                }

                int confirmNewY = newPasswordY + 36;
                drawRoleCardFrame(graphics, hintY, confirmNewY + 4, 0, images2[16], 12, elapsedTicks == 3);
                confirmNewPasswordField.paint(graphics, hintY + 60, confirmNewY, 120, 25, elapsedTicks == 3);
                if (elapsedTicks == 3) {
                    drawHand(graphics, hintY - 14, confirmNewY + 12, true);
                }

                int buttonY = confirmNewY + 36;
                buttonY += 10;
                int buttonX = Screen.width >> 1;
                if (elapsedTicks == 4) {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 13, true);
                    drawHand(graphics, buttonX - 47, buttonY + 14, true);
                } else {
                    drawRoleCard(graphics, buttonX, buttonY, 1, images2[16], 13, false);
                }

                if (overlayMode == 1) {
                    dialog.paint(graphics);
                }
            } else if (loadPhase == 12) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                drawRoleCardFrame(graphics, Screen.width >> 1, 10, 1, images2[16], 6, false);
                int originX = 0;
                int originY = 0;
                int panelX = Screen.width - 224 >> 1;
                int spacing = 0;
                int windowTop = Painter.ease(Screen.width, panelX, 10 - frameDelay);
                drawFrame(graphics, windowTop, 66, 224, 192);
                drawTextBox(graphics, windowTop, 66, 224, 192);
            } else {
                // An unknown phase draws nothing more, and it returns before the soft keys are
                // drawn.
                return;
            }
        } else {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            if (images2[0] != null) {
                graphics.drawImage(images2[0], (Screen.width >> 1) - (images2[0].getWidth() >> 1),
                        (Screen.height >> 1) - (images2[0].getHeight() >> 1), 20);
            }

            int originX = 0;
            int originY = 0;
            int logoX = (Screen.width >> 1) - (images2[19].getWidth() >> 1);
            if (images2[19] != null) {
                graphics.drawImage(images2[19], logoX, 0, 20);
                int passCount = 0;
                // redrawing the logo brightens it, pulsing over a 20-frame cycle
                int glow;
                if ((glow = BaseScreen.frameCounter % 20) < 10) {
                    for (int pass = 0; pass < glow; pass++) {
                        graphics.drawImage(images2[19], logoX, 0, 20);
                    }
                } else {
                    // When glow runs from 10 to 19, the extra passes fall from 10 to 1. Together
                    // with the first half, this gives 0 up to 9, then 10 down to 1.
                    for (int pass = 20 - glow; pass > 0; pass--) {
                        graphics.drawImage(images2[19], logoX, 0, 20);
                    }
                }
            }

            int spacing = 0;
            int offset = 0;
            int panelX = Screen.width - 224 >> 1;
            int panelY = Painter.ease(Screen.height, Screen.height - 160 - 30, 10 - frameDelay);
            // The free width is split into three equal gaps: left margin, middle and right margin.
            // For example, a 90 px wide image gives (224 - 180) / 3 = 14.
            int gapX = (224 - (images2[11].getWidth() << 1)) / 3;
            // Three rows share four vertical gaps. For example, a 40 px high image gives (160 -
            // 120) / 4 = 10.
            int gapY = (160 - images2[11].getHeight() * 3) / 4;
            drawFrame(graphics, panelX, panelY, 224, 160);
            int leftX = panelX + gapX;
            int rowY = panelY + gapY;
            boolean selected = false;
            if (selectedIndex == 0) {
                selected = true;
            }

            drawRoleCard(graphics, leftX, rowY, 0, images2[16], 11, selected);
            if (selected) {
                drawHand(graphics, leftX - 14, rowY + 14, true);
            }

            // The right column mirrors the left one: the panel's right edge, less one gap, less
            // one button width.
            int rightX = (Screen.width - 224 >> 1) + 224 - gapX - images2[11].getWidth();
            selected = false;
            if (selectedIndex == 1) {
                selected = true;
            }

            drawRoleCard(graphics, rightX, rowY, 0, images2[16], 7, selected);
            if (selected) {
                drawHand(graphics, rightX - 14, rowY + 14, true);
            }

            int leftEdge = Screen.width - 224 >> 1;
            int secondLeftX = leftEdge + gapX;
            // Each row is one gap plus one button height below the previous row.
            int secondRowY = rowY + (gapY + images2[11].getHeight());
            selected = false;
            if (selectedIndex == 2) {
                selected = true;
            }

            drawRoleCard(graphics, secondLeftX, secondRowY, 0, images2[16], 9, selected);
            if (selected) {
                drawHand(graphics, secondLeftX - 14, secondRowY + 14, true);
            }

            int secondRightX = (Screen.width - 224 >> 1) + 224 - gapX - images2[11].getWidth();
            selected = false;
            if (selectedIndex == 3) {
                selected = true;
            }

            drawRoleCard(graphics, secondRightX, secondRowY, 0, images2[16], 10, selected);
            if (selected) {
                drawHand(graphics, secondRightX - 14, secondRowY + 14, true);
            }

            int thirdLeftEdge = Screen.width - 224 >> 1;
            int thirdLeftX = thirdLeftEdge + gapX;
            int thirdRowY = secondRowY + (gapY + images2[11].getHeight());
            selected = false;
            if (selectedIndex == 4) {
                selected = true;
            }

            drawRoleCard(graphics, thirdLeftX, thirdRowY, 0, images2[16], 19, selected);
            if (selected) {
                drawHand(graphics, thirdLeftX - 14, thirdRowY + 14, true);
            }

            int thirdRightX = (Screen.width - 224 >> 1) + 224 - gapX - images2[11].getWidth();
            selected = false;
            if (selectedIndex == 5) {
                selected = true;
            }

            drawRoleCard(graphics, thirdRightX, thirdRowY, 0, images2[16], 20, selected);
            if (selected) {
                drawHand(graphics, thirdRightX - 14, thirdRowY + 14, true);
            }

            if (images2[1] != null) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                // The subtraction is done before the shift, so this centres image 1 horizontally,
                // 2 px above the bottom edge.
                graphics.drawImage(images2[1],
                        Screen.width - images2[1].getWidth() >> 1,
                        Screen.height - images2[1].getHeight() - 2,
                        20);
            }

            // The dialog is painted whenever the phase is 5 or 16, even when overlayMode is not 1.
            // It must be non-null in those phases.
            if (loadPhase != 0 || overlayMode == 1) {
                dialog.paint(graphics);
            }
        }

        // Only the menu and form phases reach this point. The intro phases 18, 14, 17 and 15
        // return early without soft keys.
        drawSoftKeys(graphics, 0, 1, true);
    }
}
