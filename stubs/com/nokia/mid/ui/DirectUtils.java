/*
 * Stand-in for a phone API: the Nokia UI API (com.nokia.mid.ui), which no registry serves. Only the
 * member the game calls (Input.drawRotatedRegion, GameConfig.lowMemory branch). Being on the run's
 * classpath, it is what the game's check for that API finds in the emulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    /** Nokia flip and rotation flags (rotation | flip), indexed by the MIDP Sprite transform they stand for. */
    private static final int[] MANIPULATIONS = {0, 16384, 8192, 180, 90 | 16384, 270, 90, 90 | 8192};

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = 0;
                while (transform < MANIPULATIONS.length && MANIPULATIONS[transform] != manipulation) {
                    transform++;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform % MANIPULATIONS.length, x, y, anchor);
            }
        };
    }
}
