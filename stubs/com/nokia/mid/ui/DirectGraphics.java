package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for Nokia's DirectGraphics, which no registry serves: only the mirrored image drawing
 * that the game calls. DirectUtils hands out the implementation.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;

    /**
     * Only drawImage here; Nokia's DirectGraphics also has pixel and polygon calls.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
