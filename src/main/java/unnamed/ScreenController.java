/*
 * Runs the full-screen pages shown outside battles: a three-item main menu and a list of the best
 * times. update reads pressed keys from CosmosGame, moves the cursor and acts on FIRE. render
 * draws the current page, and only a black screen when none is set. show and hide switch pages.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScreenController {
    static final int MENU = 12;
    static final int RECORDS = 13;
    private final CosmosGame game;
    private final AppContext context;
    // The screen shown (-1: none) and the item under the cursor
    int screen = -1;
    int cursor;

    public ScreenController(CosmosGame game, AppContext context) {
        this.game = game;
        this.context = context;
    }

    public final void show(int screen, int cursor) {
        this.screen = screen;
        // A negative cursor starts the page on its first item.
        this.cursor = cursor < 0 ? 0 : cursor;
    }

    public final void hide() {
        screen = -1;
    }

    public final void update(long elapsed) {
        if (screen == MENU) {
            if (game.wasPressed(Canvas.UP)) {
                // Adding 2 mod 3 moves up with wraparound: from 0 it goes to 2.
                cursor = (cursor + 2) % 3;
            }
            if (game.wasPressed(Canvas.DOWN)) {
                cursor = (cursor + 1) % 3;
            }
            if (game.wasPressed(Canvas.FIRE)) {
                // Item 0 starts a battle at level 0, item 1 opens the records, and item 2 saves
                // and ends the MIDlet.
                if (cursor == 0) {
                    game.beginBattle(0);
                } else if (cursor == 1) {
                    show(RECORDS, -1);
                } else {
                    game.saveGameData();
                    context.midlet.notifyDestroyed();
                }
            }
        } else if (screen == RECORDS && game.wasPressed(Canvas.FIRE)) {
            // The menu comes back with the cursor on the records item.
            show(MENU, 1);
        }
    }

    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (screen == MENU) {
            for (int i = 0; i < 3; ++i) {
                if (i == cursor) {
                    graphics.setColor(0x304080);
                    // The bar for item i spans y 128 + 36i to 156 + 36i, centred on that item's
                    // text at 142 + 36i.
                    graphics.fillRect(30, 128 + i * 36, 180, 28);
                }
                graphics.setColor(0xFFFFFF);
                // The three labels are string entries 15, 16 and 17.
                GameCanvas.drawText(graphics, GameCanvas.font, StringTable.strings[15 + i], 120, 142 + i * 36, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (screen == RECORDS) {
            graphics.setColor(0xFFFFFF);
            GameCanvas.drawText(graphics, GameCanvas.font, StringTable.strings[16], 120, 40, Graphics.HCENTER | Graphics.TOP);
            // The list stops at the first zero, which marks an empty slot. Times are in
            // milliseconds and shown as whole seconds, so 12345 becomes "1. 12 …".
            for (int i = 0; i < CosmosGame.topTimes.length && CosmosGame.topTimes[i] != 0L; ++i) {
                GameCanvas.drawText(graphics, GameCanvas.font, (i + 1) + ". " + CosmosGame.topTimes[i] / 1000 + " " + StringTable.strings[21], 120, 90 + i * 30, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
}
