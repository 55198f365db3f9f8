/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that covers the
 * whole screen, and nothing more, since PuzzleCanvas uses only Canvas's own members.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas
extends Canvas {

    protected FullCanvas() {
        this.setFullScreenMode(true);
    }
}
