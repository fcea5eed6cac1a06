/*
 * Compile-time stand-in for a phone API: the Nokia UI API (com.nokia.mid.ui), which no registry
 * serves. Only the member the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
