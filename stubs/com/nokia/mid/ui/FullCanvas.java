package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's FullCanvas, which no registry serves: a MIDP 2 Canvas that takes the
 * whole screen.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        // Unlike Nokia's FullCanvas, this one still accepts addCommand without throwing.
        setFullScreenMode(true);
    }
}
