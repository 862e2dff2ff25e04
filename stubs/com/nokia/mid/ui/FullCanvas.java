/*
 * Stand-in for the phone's Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry
 * serves: a Canvas in full-screen mode, so that the soft keys reach keyPressed as -6 and -7.
 * The phone supplies the real class; this one is kept out of the MIDlet jar.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
