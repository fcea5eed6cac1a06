/*
 * Compile-time stand-in for a phone API: the Nokia UI API (com.nokia.mid.ui), which no registry
 * serves. Only the member the game calls (Input.drawRotatedRegion, GameConfig.lowMemory branch).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(javax.microedition.lcdui.Image img, int x, int y, int anchor, int manipulation) {
                g.drawImage(img, x, y, anchor);
            }
        };
    }
}
