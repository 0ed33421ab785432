/*
 * Entry point that creates the game on the first startApp, puts it on the display and starts its
 * loop. Later startApp calls only resume it, and pauseApp pauses it. getInstance returns the
 * MIDlet constructed last.
 */
package ru.newedge.general;

import javax.microedition.lcdui.Display;

import unnamed.AppContext;
import unnamed.CosmosGame;
import unnamed.GameCanvas;

public final class MIDlet extends javax.microedition.midlet.MIDlet {
    private static MIDlet instance;
    private GameCanvas game;

    public MIDlet() {
        instance = this;
    }

    public static final MIDlet getInstance() {
        return instance;
    }

    protected final void startApp() {
        if (game == null) {
            game = new CosmosGame(new AppContext(this));
            Display.getDisplay(this).setCurrent(game);
            game.start();
        } else {
            game.onResume();
        }
    }

    protected final void pauseApp() {
        game.onPause();
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
