/*
 * Static helpers with shared static state. They cover text wrapping with inline markup, drawing
 * primitives (shadowed text, arrows, panels, jagged double lines), a full-screen transition state
 * machine, a drifting particle effect, SMS sending, colour blending and string splitting. A
 * transition is started with setState; each frame, updateTransition then advances stateTick and
 * the state, and drawTransition paints the current frame. The particle arrays are built by
 * initParticles, or lazily by drawParticles, which then moves and draws them. One Random instance
 * feeds randomInt and every effect built on it. Sizes come from font and from GameConfig's screen
 * and map dimensions.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameUtils {

    /**
     * Font.getFont(0, 0, 8) asks MIDP for the system face, plain style, small size; wrapText falls
     * back to this font when passed null.
     */
    public static final Font font = Font.getFont(0, 0, 8);
    /**
     * Measured once at class load from the shared font, so it stays at that font's width even if
     * another font is used elsewhere.
     */
    public static int cjkCharWidth = font.stringWidth("测");
    public static int fontHeight = font.getHeight();
    public static int gap = 2;
    /** The same line gap under the name BagScreen's modal dialog uses. */
    public static int lineSpacing = gap;
    /**
     * The one generator behind randomInt and the transition, particle and jagged-line randomness.
     */
    private static final Random random = new Random();

    /**
     * Holds the array returned by the latest wrapText call; each call replaces it.
     */
    public static String[] wrappedLines = null;

    /**
     * Current transition state, one of the STATE_ values below; written by setState and by
     * updateTransition when a timed phase ends.
     */
    private static byte state = 0;
    public static byte STATE_IDLE = 0;
    public static byte STATE_WIPE_OUT = 1;
    public static byte STATE_COVERED = 2;
    public static byte STATE_WIPE_IN = 3;
    public static byte STATE_FLASH = 4;
    public static byte STATE_BLINK = 5;
    /**
     * Frames spent in the current state. Wipe states run while it goes 0..10, so drawTransition's
     * patterns scale by stateTick / 10.
     */
    private static int stateTick = 0;
    /**
     * Which of the nine wipe patterns, 0..8, drawTransition paints. It is rolled only on
     * STATE_WIPE_OUT, so the following STATE_WIPE_IN replays the same pattern in reverse.
     */
    private static byte transitionType = 0;

    /**
     * Length of the five parallel particle arrays below, where index i in each array belongs to
     * particle i; reset by initParticles.
     */
    private static int particleCount = 60;
    /**
     * Horizontal drift added to every particle's step and to its drawn y; re-rolled whenever
     * windTimer runs down.
     */
    private static int windOffset = 0;
    private static int windTimer = 0;
    private static int[] particleX = null;
    private static int[] particleY = null;
    private static byte[] particleSpeedY = null;
    private static byte[] particleSpeedX = null;
    private static int[] particleSize = null;

    /**
     * Gates debugLog output; set elsewhere.
     */
    public static boolean debugEnabled = false;

    /**
     * Returns a value in min..max-1, so randomInt(0, 9) gives 0..8; when max is not above min it
     * returns min without drawing a number.
     */
    public static final int randomInt(final int min, final int max) {
        int range;
        if ((range = max - min) <= 0) {
            return min;
        } else {
            int offset;
            // nextInt() % range lies in -(range-1)..range-1; flipping negatives folds it into
            // 0..range-1 before min is added.
            if ((offset = random.nextInt() % range) < 0) {
                offset = -offset;
            }

            offset += min;
            return offset;
        }
    }

    // '|' forces a line break, [C:...]...[/C] spans are closed and reopened across breaks,
    // [N/] is replaced by the name, and /b /h /i /v take extra width.
    public static String[] wrapText(String text, Font textFont, int limit) {
        // Walks text once, tracking the pixel width of the current line from lineStart; each time
        // a character or token would pass limit, or at '|', it cuts text.substring(lineStart, pos)
        // into result. Markup characters add no width. The text must not be null. An empty text
        // yields one empty line.
        if (textFont == null) {
            textFont = font;
        }

        int pos = 0;
        int lineStart = 0;
        int lineWidth = 0;
        Vector<String> result = new Vector<>();
        // inColor tracks whether a [C:...] span is open at pos; carryColor and carryColorTag
        // record that the line being built began inside a span, so its tag must be prepended.
        boolean inColor = false;
        String activeColorTag = null;
        boolean carryColor = false;
        String carryColorTag = null;

        // The labelled block lets a width token running off the end of text emit its line and skip
        // the normal last-line step below.
        scan:
        {
            while (pos < text.length()) {
                char ch;
                if ((ch = text.charAt(pos)) != '|') {
                    if (ch == '[') {
                        pos++;
                        // The text after '[' is checked for "C:" (opening colour tag), "/C"
                        // (closing tag) or "N/" (name tag); anything else is treated as plain
                        // text.
                        if ((ch = text.charAt(pos)) != 'C' || text.charAt(pos + 1) != ':') {
                            if (ch == '/' && text.charAt(pos + 1) == 'C') {
                                inColor = false;
                                // The closing tag spans pos-1..pos+2, so adding 3 moves past its
                                // ']' without giving it width.
                                pos += 3;
                                continue;
                            } else if (ch != 'N' || text.charAt(pos + 1) != '/') {
                                --pos;
                            } else {
                                // The four characters "[N/]" are spliced out and replaced by the
                                // name. pos then steps back to where '[' stood, so the inserted
                                // name is scanned and measured like ordinary text.
                                String name = Input.playerName;
                                StringBuffer buffer;
                                (buffer = new StringBuffer()).append(text.substring(0, pos - 1));
                                buffer.append(name);
                                buffer.append(text.substring(pos + 3));
                                text = buffer.toString();
                                pos--;
                                continue;
                            }
                        } else {
                            // An opening tag is taken as exactly ten characters from '['; pos + 9
                            // lands just past it, and the tag itself takes no width.
                            activeColorTag = text.substring(pos - 1, pos + 9);
                            inColor = true;
                            pos += 9;
                            continue;
                        }
                    } else if (ch == '/') {
                        // A trailing '/' with nothing after it just ends the loop and falls
                        // through to the last-line step.
                        pos++;
                        if (pos >= text.length()) {
                            break;
                        }

                        // "/b" plus two more characters forms one token 16 px wide. If the four
                        // characters do not all fit in the text, the text before '/' becomes the
                        // final line and the token is dropped.
                        if ((ch = text.charAt(pos)) == 'b') {
                            if (pos + 2 >= text.length()) {
                                --pos;
                                String line = text.substring(lineStart, pos);
                                if (carryColor) {
                                    line = new StringBuffer().append(carryColorTag).append(line).toString();
                                }
                                if (inColor) {
                                    line = new StringBuffer().append(line).append("[/C]").toString();
                                }
                                result.addElement(line);
                                break scan;
                            }

                            // When the token would overflow, the line is cut before '/' and pos is
                            // left on '/', so the next pass rescans the whole token at the start
                            // of a fresh line.
                            if (lineWidth + 16 > limit) {
                                --pos;
                                String line = text.substring(lineStart, pos);
                                if (carryColor) {
                                    line = new StringBuffer().append(carryColorTag).append(line).toString();
                                }
                                if (inColor) {
                                    line = new StringBuffer().append(line).append("[/C]").toString();
                                    carryColor = true;
                                    carryColorTag = activeColorTag;
                                } else {
                                    carryColor = false;
                                }
                                result.addElement(line);
                                lineWidth = 0;
                                lineStart = pos;
                                continue;
                            }

                            pos += 2;
                            // Adding 16 minus the width of 'b' here, plus the charWidth added
                            // below, nets exactly 16; the pos++ below then finishes consuming the
                            // four characters.
                            lineWidth += 16 - textFont.charWidth(ch);
                        } else if (ch == 'h') {
                            if (pos + 2 >= text.length()) {
                                --pos;
                                String line = text.substring(lineStart, pos);
                                if (carryColor) {
                                    line = new StringBuffer().append(carryColorTag).append(line).toString();
                                }
                                if (inColor) {
                                    line = new StringBuffer().append(line).append("[/C]").toString();
                                }
                                result.addElement(line);
                                break scan;
                            }

                            if (lineWidth + 22 > limit) {
                                --pos;
                                String line = text.substring(lineStart, pos);
                                if (carryColor) {
                                    line = new StringBuffer().append(carryColorTag).append(line).toString();
                                }
                                if (inColor) {
                                    line = new StringBuffer().append(line).append("[/C]").toString();
                                    carryColor = true;
                                    carryColorTag = activeColorTag;
                                } else {
                                    carryColor = false;
                                }
                                result.addElement(line);
                                lineWidth = 0;
                                lineStart = pos;
                                continue;
                            }

                            pos += 2;
                            lineWidth += 22 - textFont.charWidth(ch);
                        } else if (ch == 'i') {
                            if (pos + 3 >= text.length()) {
                                --pos;
                                String line = text.substring(lineStart, pos);
                                if (carryColor) {
                                    line = new StringBuffer().append(carryColorTag).append(line).toString();
                                }
                                if (inColor) {
                                    line = new StringBuffer().append(line).append("[/C]").toString();
                                }
                                result.addElement(line);
                                break scan;
                            }

                            if (lineWidth + 16 > limit) {
                                --pos;
                                String line = text.substring(lineStart, pos);
                                if (carryColor) {
                                    line = new StringBuffer().append(carryColorTag).append(line).toString();
                                }
                                if (inColor) {
                                    line = new StringBuffer().append(line).append("[/C]").toString();
                                    carryColor = true;
                                    carryColorTag = activeColorTag;
                                } else {
                                    carryColor = false;
                                }
                                result.addElement(line);
                                lineWidth = 0;
                                lineStart = pos;
                                continue;
                            }

                            pos += 3;
                            lineWidth += 16 - textFont.charWidth(ch);
                        } else if (ch == 'v') {
                            if (pos + 1 >= text.length()) {
                                --pos;
                                String line = text.substring(lineStart, pos);
                                if (carryColor) {
                                    line = new StringBuffer().append(carryColorTag).append(line).toString();
                                }
                                if (inColor) {
                                    line = new StringBuffer().append(line).append("[/C]").toString();
                                }
                                result.addElement(line);
                                break scan;
                            }

                            if (lineWidth + 17 > limit) {
                                --pos;
                                String line = text.substring(lineStart, pos);
                                if (carryColor) {
                                    line = new StringBuffer().append(carryColorTag).append(line).toString();
                                }
                                if (inColor) {
                                    line = new StringBuffer().append(line).append("[/C]").toString();
                                    carryColor = true;
                                    carryColorTag = activeColorTag;
                                } else {
                                    carryColor = false;
                                }
                                result.addElement(line);
                                lineWidth = 0;
                                lineStart = pos;
                                continue;
                            }

                            pos++;
                            lineWidth += 17 - textFont.charWidth(ch);
                        } else {
                            // '/' followed by any other letter is left as plain text.
                            --pos;
                        }
                    }

                    lineWidth += textFont.charWidth(ch);
                    // When a character overflows, it opens the next line instead. For example,
                    // with limit 30 and 12 px glyphs, "ABCD" gives 12, 24, then 36 at 'C', so "AB"
                    // is emitted and "CD" starts at width 12.
                    if (lineWidth > limit) {
                        String line = text.substring(lineStart, pos);
                        if (carryColor) {
                            line = new StringBuffer().append(carryColorTag).append(line).toString();
                        }
                        if (inColor) {
                            // A line cut inside a colour span is closed with "[/C]" and the span's
                            // tag is carried, so the next line reopens it and each line is
                            // balanced on its own.
                            line = new StringBuffer().append(line).append("[/C]").toString();
                            carryColor = true;
                            carryColorTag = activeColorTag;
                        } else {
                            carryColor = false;
                        }
                        result.addElement(line);
                        lineWidth = textFont.charWidth(ch);
                        lineStart = pos;
                        pos++;
                        continue;
                    }

                    pos++;
                    continue;
                }

                // A '|' ends the line without being copied: pos++ skips it and the next line
                // starts after it.
                String line = text.substring(lineStart, pos);
                if (carryColor) {
                    line = new StringBuffer().append(carryColorTag).append(line).toString();
                }
                if (inColor) {
                    line = new StringBuffer().append(line).append("[/C]").toString();
                    carryColor = true;
                    carryColorTag = activeColorTag;
                } else {
                    carryColor = false;
                }
                result.addElement(line);
                lineWidth = 0;
                pos++;
                lineStart = pos;
            }

            // The remainder from lineStart to the end becomes the last line, with the same colour
            // closing and reopening as a cut.
            String lastLine = text.substring(lineStart, pos);
            if (carryColor) {
                lastLine = new StringBuffer().append(carryColorTag).append(lastLine).toString();
            }

            if (inColor) {
                lastLine = new StringBuffer().append(lastLine).append("[/C]").toString();
            }

            result.addElement(lastLine);
        }

        // The lines are copied into an array, echoed to the console, and also stored in
        // wrappedLines before being returned.
        String[] wrapped = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            wrapped[i] = result.elementAt(i);
            System.out.println(wrapped[i]);
        }
        result.removeAllElements();
        System.gc();
        return wrappedLines = wrapped;
    }

    /**
     * Draws the shadow colour first and the text last so the text sits on top. With outline 0
     * there is one copy offset by (+1, +1); otherwise four copies one pixel left, right, up and
     * down form a ring around the glyphs.
     */
    public static final void drawTextWithShadow(Graphics graphics, String text, int x, int y, int anchor, int shadowColor, int fontColor, int outline) {
        graphics.setColor(shadowColor);
        if (outline == 0) {
            graphics.drawString(text, x + 1, y + 1, anchor);
        } else {
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x, y - 1, anchor);
            graphics.drawString(text, x, y + 1, anchor);
        }
        graphics.setColor(fontColor);
        graphics.drawString(text, x, y, anchor);
    }


    /**
     * Draws a six-row triangle whose tip is near (x, y). Direction 0 widens downward, 2 widens
     * leftward, 4 widens upward and 6 widens rightward. Only these four directions draw anything.
     */
    public static final void drawArrow(Graphics graphics, int x, int y, int direction, int fontColor, int bgColor) {
        graphics.setColor(fontColor);
        // Resets the clip so an earlier clip cannot hide the arrow; the clip reaches 80 px below
        // GameConfig.screenHeight.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight + 80);
        int step;
        switch(direction) {
            case 0:
                for(int line = 0; line < 6; ++line) {
                    graphics.drawLine(x - line, y + line, x + line, y + line);
                }

                // When the colours differ, a four-row triangle in bgColor is drawn one pixel
                // inside, leaving a one-pixel outline; equal colours leave the arrow solid.
                if (fontColor != bgColor) {
                    graphics.setColor(bgColor);

                    for(step = 0; step < 4; ++step) {
                        graphics.drawLine(x - step, y + 1 + step, x + step, y + 1 + step);
                    }
                }
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            default:
                break;
            case 2:
                // The tip moves one pixel left (case 2) or up (case 4) before drawing.
                --x;
                int row;
                for(row = 0; row < 6; ++row) {
                    graphics.drawLine(x - row, y - row, x - row, y + row);
                }

                if (fontColor != bgColor) {
                    graphics.setColor(bgColor);

                    for(step = 0; step < 4; ++step) {
                        graphics.drawLine(x - 1 - step, y - step, x - 1 - step, y + step);
                    }
                }
                break;
            case 4:
                --y;
                for(step = 0; step < 6; ++step) {
                    graphics.drawLine(x - step, y - step, x + step, y - step);
                }

                if (fontColor != bgColor) {
                    graphics.setColor(bgColor);

                    for(step = 0; step < 4; ++step) {
                        graphics.drawLine(x - step, y - 1 - step, x + step, y - 1 - step);
                    }
                }
                break;
            case 6:
                for(step = 0; step < 6; ++step) {
                    graphics.drawLine(x + step, y - step, x + step, y + step);
                }

                if (fontColor != bgColor) {
                    graphics.setColor(bgColor);

                    for(step = 0; step < 4; ++step) {
                        graphics.drawLine(x + 1 + step, y - step, x + 1 + step, y + step);
                    }
                }
        }

    }

    /**
     * Resets the clip to the full screen, then fills a darker rounded rectangle offset by (2, 2)
     * as a drop shadow and the lighter panel on top of it.
     */
    public static final void drawRoundedPanel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(128, 96, 32);
        graphics.fillRoundRect(x + 2, y + 2, width, height, 3, 3);
        graphics.setColor(216, 200, 160);
        graphics.fillRoundRect(x, y, width, height, 3, 3);
    }

    /**
     * Resetting stateTick restarts the timing of the new state. Only STATE_WIPE_OUT rolls a new
     * pattern; randomInt(0, 9) gives 0..8.
     */
    public static void setState(final byte newState) {
        state = newState;
        stateTick = 0;
        if (state == STATE_WIPE_OUT) {
            transitionType = (byte) randomInt(0, 9);
        }
    }


    public static byte getState() {
        return state;
    }

    /**
     * Both wipe states end on the update where stateTick reaches 11. A wipe-out moves to
     * STATE_COVERED, which stays until setState is called again; a wipe-in moves to STATE_IDLE.
     */
    public static void updateTransition() {
        if (state == STATE_WIPE_OUT) {
            ++stateTick;
            if (stateTick > 10) {
                stateTick = 0;
                state = STATE_COVERED;
            }
        } else if (state == STATE_WIPE_IN) {
            ++stateTick;
            if (stateTick > 10) {
                stateTick = 0;
                state = STATE_IDLE;
            }
        } else if (state == STATE_FLASH) {
            // A flash returns to idle on its second update, so it shows for about two frames.
            if (stateTick == 1) {
                state = STATE_IDLE;
            }

            ++stateTick;
        } else if (state == STATE_BLINK) {
            // A blink has no end here; it keeps counting until setState changes the state.
            ++stateTick;
        }

    }

    /**
     * Paints over whatever was drawn first, clipped to the screen, in black, or in white for a
     * flash or blink. The wipe-out patterns grow with stateTick, and the matching wipe-in patterns
     * shrink by the same steps.
     */
    public static void drawTransition(final Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int unit;
        int size;
        int pos;
        int diameter;
        if (state == STATE_WIPE_OUT) {
            graphics.setColor(0);
            if (transitionType == 0) {
                // Pattern 0 uses a solid black block growing from the left by a tenth of the width
                // per tick, with a 9 px and a 4 px strip running just ahead of it.
                unit = GameConfig.screenWidth / 10 * stateTick;
                graphics.fillRect(0, 0, unit, GameConfig.screenHeight);
                graphics.fillRect(unit + 3, 0, 9, GameConfig.screenHeight);
                graphics.fillRect(unit + 19, 0, 4, GameConfig.screenHeight);
                return;
            }

            if (transitionType == 1) {
                // Pattern 1 divides the circle into 18 sectors of 20 degrees and grows each by 2
                // degrees per tick; the value is scaled by 10000 and divided back down in fillArc,
                // so at tick 10 each sector is 20 degrees and the circle is closed.
                size = 20 * 10000 * stateTick / 10;
                // The circle reaches from the centre to a corner plus 4 px, doubled into a
                // diameter, so a full circle covers the whole screen. The + binds before <<,
                // giving (d + 4) * 2.
                diameter = getBoundingCircleDiameter(0, 0, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1) + 4 << 1;

                for (unit = 0; unit < 360; unit += 20) {
                    // -((diameter - width) >> 1) puts the circle's left edge that far off screen,
                    // which centres it horizontally; the y term does the same vertically.
                    graphics.fillArc(-(diameter - GameConfig.screenWidth >> 1), -(diameter - GameConfig.screenHeight >> 1), diameter, diameter, unit, size / 10000);
                }

                return;
            }

            if (transitionType == 2) {
                // Pattern 2 lays a grid of cells about a sixteenth of the width. A square in each
                // cell grows from its top-left corner by unit / 10 per tick.
                unit = GameConfig.screenWidth / 16 + 1;
                size = unit * 10000 * stateTick / 10 / 10000;

                for (pos = 0; pos < GameConfig.screenHeight; pos += unit) {
                    for (int column = 0; column < GameConfig.screenWidth; column += unit) {
                        graphics.fillRect(column, pos, size, size);
                    }
                }

                return;
            }

            if (transitionType == 3) {
                diameter = getBoundingCircleDiameter(0, 0, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1) + 4 << 1;
                // Pattern 3 uses one centred disc whose diameter grows to the covering diameter at
                // tick 10.
                size = diameter * 10000 * stateTick / 10 / 10000;
                graphics.fillArc(-(size - GameConfig.screenWidth >> 1), -(size - GameConfig.screenHeight >> 1), size, size, 0, 360);
                return;
            }

            if (transitionType == 4) {
                // Pattern 4 uses four-pixel rows that alternate, even rows filling from the left
                // and odd rows from the right, by a tenth of the width plus one per tick.
                unit = GameConfig.screenWidth / 10 + 1;

                for (pos = 0; pos < GameConfig.screenHeight; pos += 4) {
                    if ((pos / 4 & 1) == 0) {
                        graphics.fillRect(0, pos, unit * stateTick, 4);
                    } else {
                        graphics.fillRect(GameConfig.screenWidth - unit * stateTick, pos, unit * stateTick, 4);
                    }
                }

                return;
            }

            if (transitionType == 5) {
                // Pattern 5 is a clock sweep from 90 degrees that gains 36 degrees per tick,
                // reaching 360 at tick 10.
                size = 36 * stateTick;
                diameter = getBoundingCircleDiameter(0, 0, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1) + 4 << 1;
                graphics.fillArc(-(diameter - GameConfig.screenWidth >> 1), -(diameter - GameConfig.screenHeight >> 1), diameter, diameter, 90, size);
                return;
            }

            if (transitionType == 6) {
                // Pattern 6 closes two side bars toward the middle. With a 240 px width, unit is
                // 13, so each bar is 130 px at tick 10 and the bars overlap past the centre.
                unit = (GameConfig.screenWidth >> 1) / 10 + 1;
                graphics.fillRect(0, 0, unit * stateTick, GameConfig.screenHeight);
                graphics.fillRect(GameConfig.screenWidth - unit * stateTick, 0, unit * stateTick, GameConfig.screenHeight);
                return;
            }

            if (transitionType == 7) {
                // Pattern 7 does the same with top and bottom bars; pattern 8 runs both pairs at
                // once.
                unit = (GameConfig.screenHeight >> 1) / 10 + 1;
                graphics.fillRect(0, 0, GameConfig.screenWidth, unit * stateTick);
                graphics.fillRect(0, GameConfig.screenHeight - unit * stateTick, GameConfig.screenWidth, unit * stateTick);
                return;
            }

            if (transitionType == 8) {
                unit = (GameConfig.screenHeight >> 1) / 10 + 1;
                graphics.fillRect(0, 0, GameConfig.screenWidth, unit * stateTick);
                graphics.fillRect(0, GameConfig.screenHeight - unit * stateTick, GameConfig.screenWidth, unit * stateTick);
                size = (GameConfig.screenWidth >> 1) / 10 + 1;
                graphics.fillRect(0, 0, size * stateTick, GameConfig.screenHeight);
                graphics.fillRect(GameConfig.screenWidth - size * stateTick, 0, size * stateTick, GameConfig.screenHeight);
            }
        } else if (state == STATE_WIPE_IN) {
            graphics.setColor(0);
            if (transitionType == 0) {
                // The wipe-in of pattern 0 puts the strips first and the solid area from unit + 23
                // to the right edge, so the black moves off to the right.
                unit = GameConfig.screenWidth / 10 * stateTick;
                graphics.fillRect(unit, 0, 4, GameConfig.screenHeight);
                graphics.fillRect(unit + 11, 0, 9, GameConfig.screenHeight);
                graphics.fillRect(unit + 23, 0, GameConfig.screenWidth - unit, GameConfig.screenHeight);
                return;
            }

            if (transitionType == 1) {
                unit = 0;

                // Each sector starts full at 20 degrees and loses 2 degrees per tick.
                for (size = 20 * 10000 * stateTick / 10; unit < 360; unit += 20) {
                    diameter = getBoundingCircleDiameter(0, 0, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1) + 4 << 1;
                    graphics.fillArc(-(diameter - GameConfig.screenWidth >> 1), -(diameter - GameConfig.screenHeight >> 1), diameter, diameter, unit, 20 - size / 10000);
                }

                return;
            }

            if (transitionType == 2) {
                unit = GameConfig.screenWidth / 16 + 1;
                size = unit * 10000 * stateTick / 10 / 10000;

                for (int row = 0; row < GameConfig.screenHeight; row += unit) {
                    for (int column = 0; column < GameConfig.screenWidth; column += unit) {
                        graphics.fillRect(column, row, unit - size, unit - size);
                    }
                }

                return;
            }

            if (transitionType == 3) {
                diameter = getBoundingCircleDiameter(0, 0, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1) + 4 << 1;
                // The disc shrinks from the covering diameter to 0 over ten ticks.
                size = diameter - diameter * 10000 * stateTick / 10 / 10000;
                graphics.fillArc(-(size - GameConfig.screenWidth >> 1), -(size - GameConfig.screenHeight >> 1), size, size, 0, 360);
                return;
            }

            if (transitionType == 4) {
                unit = GameConfig.screenWidth / 10 + 1;

                for (pos = 0; pos < GameConfig.screenHeight; pos += 4) {
                    if ((pos / 4 & 1) == 0) {
                        graphics.fillRect(0, pos, unit * (10 - stateTick), 4);
                    } else {
                        graphics.fillRect(GameConfig.screenWidth - unit * (10 - stateTick), pos, unit * (10 - stateTick), 4);
                    }
                }

                return;
            }

            if (transitionType == 5) {
                size = 36 * stateTick;
                diameter = getBoundingCircleDiameter(0, 0, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1) + 4 << 1;
                graphics.fillArc(-(diameter - GameConfig.screenWidth >> 1), -(diameter - GameConfig.screenHeight >> 1), diameter, diameter, 90, 360 - size);
                return;
            }

            if (transitionType == 6) {
                unit = (GameConfig.screenWidth >> 1) / 10 + 1;
                // The bars start at half the width and shrink by unit per tick; with the + 1 in
                // unit they can reach a small negative width by tick 10.
                graphics.fillRect(0, 0, (GameConfig.screenWidth >> 1) - unit * stateTick, GameConfig.screenHeight);
                graphics.fillRect(GameConfig.screenWidth - ((GameConfig.screenWidth >> 1) - unit * stateTick), 0, (GameConfig.screenWidth >> 1) - unit * stateTick, GameConfig.screenHeight);
                return;
            }

            if (transitionType == 7) {
                unit = (GameConfig.screenHeight >> 1) / 10 + 1;
                graphics.fillRect(0, 0, GameConfig.screenWidth, (GameConfig.screenHeight >> 1) - unit * stateTick);
                graphics.fillRect(0, GameConfig.screenHeight - ((GameConfig.screenHeight >> 1) - unit * stateTick), GameConfig.screenWidth, (GameConfig.screenHeight >> 1) - unit * stateTick);
                return;
            }

            if (transitionType == 8) {
                unit = (GameConfig.screenHeight >> 1) / 10 + 1;
                graphics.fillRect(0, 0, GameConfig.screenWidth, (GameConfig.screenHeight >> 1) - unit * stateTick);
                graphics.fillRect(0, GameConfig.screenHeight - ((GameConfig.screenHeight >> 1) - unit * stateTick), GameConfig.screenWidth, (GameConfig.screenHeight >> 1) - unit * stateTick);
                unit = (GameConfig.screenWidth >> 1) / 10 + 1;
                graphics.fillRect(0, 0, (GameConfig.screenWidth >> 1) - unit * stateTick, GameConfig.screenHeight);
                graphics.fillRect(GameConfig.screenWidth - ((GameConfig.screenWidth >> 1) - unit * stateTick), 0, (GameConfig.screenWidth >> 1) - unit * stateTick, GameConfig.screenHeight);
            }
        } else if (state == STATE_COVERED) {
            // Fully black between a wipe-out and the next setState, so the scene can change out of
            // sight.
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else if (state == STATE_FLASH) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        } else if (state == STATE_BLINK && (stateTick & 1) == 1) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

    }

    // Approximate distance between two points without a square root.
    private static int getBoundingCircleDiameter(final int x1, final int y1, final int x2, final int y2) {
        // The result is an octagonal estimate, dx + dy - min/2 - min/4 + min/16. For dx 120 and dy
        // 160, this is 280 - 60 - 30 + 7 = 197, against an exact 200.
        final int dx = Math.abs(x1 - x2);
        final int dy = Math.abs(y1 - y2);
        final int min = dx < dy ? dx : dy;
        return dx + dy - (min >> 1) - (min >> 2) + (min >> 4);
    }

    public static boolean sendSms(final String text, final String phoneNumber) {
        System.out.println(new StringBuffer().append("send message  : ").append(text).toString());
        System.out.println(new StringBuffer().append("phoneNumber:").append(phoneNumber).toString());
        boolean result = false;
        MessageConnection messageConnection = null;
        try {
            String address = new StringBuffer().append("sms://").append(phoneNumber).toString();
            messageConnection = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress(address);
            message.setPayloadText(text);
            messageConnection.send(message);
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            // The connection is closed in finally whether sending succeeded or not; a failure to
            // close is only printed.
            if (messageConnection != null) {
                try {
                    messageConnection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Replaces all five arrays with new ones of the given length and resets the wind. Each
     * particle gets a random start position and step.
     */
    public static void initParticles(final int particleCount) {
        GameUtils.particleCount = particleCount;
        windOffset = 0;
        windTimer = 0;

        particleX = new int[GameUtils.particleCount];
        particleY = new int[GameUtils.particleCount];
        particleSpeedY = new byte[GameUtils.particleCount];
        particleSpeedX = new byte[GameUtils.particleCount];
        particleSize = new int[GameUtils.particleCount];

        for (int i = 0; i < GameUtils.particleCount; ++i) {
            // nextInt() % 100 lies in -99..99, so a start x ranges over roughly minus to plus one
            // map width; the same holds for y with the map height.
            particleX[i] = (random.nextInt() % 100 * GameConfig.mapWidth) / 100;
            particleY[i] = (random.nextInt() % 100 * GameConfig.mapHeight) / 100;
            // The vertical step is 6 plus -5..5, so 1..11 px a frame; the horizontal step is 3
            // plus -4..4.
            particleSpeedY[i] = (byte) (6 + (random.nextInt() % 100 * 6) / 100);
            particleSpeedX[i] = (byte) (3 + (random.nextInt() % 100 * 5) / 100);
            particleSize[i] = (byte) (random.nextInt() % 2);
        }
    }

    /**
     * Moves every particle by one frame and draws it as a small white rectangle, clipped to the
     * map area. It builds 20 particles on the first call if initParticles has not run.
     */
    public static void drawParticles(final Graphics graphics) {
        if (particleX == null) {
            initParticles(20);
        }

        int noise = 0;
        graphics.setClip(0, 0, GameConfig.mapWidth, GameConfig.mapHeight);
        graphics.setColor(255, 255, 255);
        int digit;
        // windTimer counts frames down. When it is 1 or below, it is re-rolled to 200 plus -79..79
        // frames and a new windOffset of -9..9 is chosen.
        if (windTimer > 1) {
            windTimer--;
        } else {
            windTimer = 200 + (random.nextInt() % 100 * 80) / 100;
            windOffset = (random.nextInt() % 100 * 10) / 100;
        }

        for (int i = 0; i < particleCount; ++i) {
            // A fresh random value is drawn every 9 particles, since one int holds at most ten
            // decimal digits.
            if (i % 9 == 0) {
                noise = random.nextInt();
            }

            particleY[i] += particleSpeedY[i];
            // A particle below the map bottom restarts at GameConfig.viewY.
            if (particleY[i] > GameConfig.mapHeight) {
                particleY[i] = GameConfig.viewY;
            }

            // The wind is added to each particle's own horizontal step. A particle past the right
            // edge restarts at x 0, and one left of viewX is shifted right by a map width.
            particleX[i] += particleSpeedX[i] + windOffset;
            if (particleX[i] > GameConfig.mapWidth) {
                particleX[i] = 0;
            }

            if (particleX[i] < GameConfig.viewX) {
                particleX[i] += GameConfig.mapWidth;
            }

            // Each decimal digit of the random value nudges one particle's horizontal speed.
            digit = noise % 10;
            noise /= 10;
            if (digit > 8) {
                ++particleSpeedX[i];
            }

            if (digit < 2) {
                --particleSpeedX[i];
            }

            // After the nudge the step is held to 0 or more, and a step above 5 is set back to 4.
            if (particleSpeedX[i] < 0) {
                particleSpeedX[i] = 0;
            }

            if (particleSpeedX[i] > 5) {
                particleSpeedX[i] = 4;
            }

            // windOffset is added to y only at draw time; it does not change the stored position.
            graphics.drawRect(particleX[i], particleY[i] + windOffset, particleSize[i], particleSize[i]);
        }
    }

    /**
     * Reports whether a class named "XConnection" can be loaded. A lookup failure is caught and
     * gives false.
     */
    public static boolean isConnectionAvailable() {
        try {
            Class connectionClass;
            if ((connectionClass = Class.forName("XConnection")) == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Linear blend where ratio / max is the weight of from. ratio 0 or below gives to, and ratio
     * at or above max returns from unchanged. The difference is shifted left 16 bits before
     * dividing by max, so the per-step fraction survives integer division.
     */
    public static int blendColor(int from, int to, int ratio, int max) {
        int fromRed = (from >> 16) & 255;
        int fromGreen = (from >> 8) & 255;
        int fromBlue = from & 255;
        int toRed = (to >> 16) & 255;
        int toGreen = (to >> 8) & 255;
        int toBlue = to & 255;
        if (ratio < 0) {
            ratio = 0;
        }

        if (ratio >= max) {
            return from;
        } else {
            // For example, with fromRed 200, toRed 100, max 10 and ratio 5: (100 << 16) / 10 * 5
            // >> 16 = 50, giving 150. Each channel is clamped to 0..255 before repacking.
            int red = toRed + (((fromRed - toRed << 16) / max * ratio) >> 16);
            int green = toGreen + (((fromGreen - toGreen << 16) / max * ratio) >> 16);
            int blue = toBlue + (((fromBlue - toBlue << 16) / max * ratio) >> 16);
            if (red < 0) {
                red = 0;
            } else if (red > 255) {
                red = 255;
            }

            if (green < 0) {
                green = 0;
            } else if (green > 255) {
                green = 255;
            }

            if (blue < 0) {
                blue = 0;
            } else if (blue > 255) {
                blue = 255;
            }

            return red << 16 | green << 8 | blue;
        }
    }


    /**
     * Splits text on every occurrence of delim. Returns null for null or blank text, and a
     * one-element array holding text when delim does not occur. Empty pieces between adjacent
     * delimiters are kept, so "a,,b" gives "a", "", "b", and a leading delimiter gives a leading
     * "".
     */
    public static String[] split(String text, String delim) {
        if (text == null || text.trim().equals("")) {
            return null;
        } else if (text.indexOf(delim) == -1) {
            return new String[]{text};
        } else {
            Vector<String> segments = new Vector<String>();
            int index;
            int oldIndex = 0;
            // Each search starts just after the previous match, so matches never overlap.
            for (index = text.indexOf(delim); index < text.length() && index != -1; index = text.indexOf(delim, index + delim.length())) {
                segments.addElement(text.substring(oldIndex, index));
                oldIndex = index + delim.length();
            }

            // This starts right after the last delimiter. A trailing
            // empty segment is dropped, so "a," gives just "a".
            if (oldIndex < text.length()) {
                segments.addElement(text.substring(oldIndex));
            }

            String[] result = new String[segments.size()];
            for (int i = 0; i < segments.size(); ++i) {
                result[i] = (String) segments.elementAt(i);
            }

            return result;
        }
    }

    /**
     * Returns the point reached after closing all but 1/2^steps of the gap from from to to. From 0
     * to 100, steps 1 gives 50 and steps 2 gives 75. steps 0 returns from, and steps is capped at
     * 10 to keep the shift small.
     */
    public static int easeTowards(final int from, final int to, int steps) {
        int delta = to - from;
        if (steps > 10) {
            steps = 10;
        }
        return to - (delta >> steps);
    }

    /**
     * Draws two jittered polylines from (x1, y1) to (x2, y2) with segments bends each. The first
     * is white and the second is drawn over it in another colour, with its own random offsets, so
     * the two strands differ. offsetX and offsetY are subtracted from every point to map it to the
     * screen.
     */
    public static void drawJaggedLine(final Graphics graphics, final int x1, final int y1, final int x2, final int y2, final int offsetX, final int offsetY, final int segments) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int lastX = x1;
        int lastY = y1;

        graphics.setColor(16777215);

        for (int i = 0; i < segments; ++i) {
            // Interpolate in 8-bit fixed point, then jitter by -6..6.
            int t = toFixedPoint(i + 1) / (segments + 1);
            // With segments 3, t is 64, 128 and 192 out of 256, so the bends sit at a quarter,
            // half and three quarters of the way before jitter is added.
            int nextX = fromFixedPoint(t * x2 + (toFixedPoint(1) - t) * x1) + randomUpTo(13) - 6;
            int nextY = fromFixedPoint(t * y2 + (toFixedPoint(1) - t) * y1) + randomUpTo(13) - 6;
            graphics.drawLine(lastX - offsetX, lastY - offsetY, nextX - offsetX, nextY - offsetY);

            lastX = nextX;
            lastY = nextY;
        }

        // The last bend joins the exact end point, so both strands start and end on the given
        // coordinates.
        graphics.drawLine(lastX - offsetX, lastY - offsetY, x2 - offsetX, y2 - offsetY);
        lastX = x1;
        lastY = y1;
        graphics.setColor(9223400);
        for (int i = 0; i < segments; ++i) {
            int t = toFixedPoint(i + 1) / (segments + 1);
            int nextX = fromFixedPoint(t * x2 + (toFixedPoint(1) - t) * x1) + randomUpTo(13) - 6;
            int nextY = fromFixedPoint(t * y2 + (toFixedPoint(1) - t) * y1) + randomUpTo(13) - 6;
            graphics.drawLine(lastX - offsetX, lastY - offsetY, nextX - offsetX, nextY - offsetY);

            lastX = nextX;
            lastY = nextY;
        }

        graphics.drawLine(lastX - offsetX, lastY - offsetY, x2 - offsetX, y2 - offsetY);
    }

    private static int toFixedPoint(int value) {
        return value << 8;
    }

    private static int fromFixedPoint(int value) {
        return value >> 8;
    }

    /**
     * Returns 0..bound-1; randomUpTo(13) gives 0..12.
     */
    private static int randomUpTo(int bound) {
        return randomInt(0, bound);
    }

    /**
     * Prints msg only while debugEnabled is true.
     */
    public static void debugLog(String msg) {
        if (debugEnabled) {
            System.out.println(msg);
        }
    }
}
