/*
 * Base full-screen canvas that drives a game. start launches a thread that, about every 30 ms,
 * calls update with the milliseconds since the last frame, clears the pressed-key bits and asks
 * for a repaint. update, paint, the key callbacks, onPause and handleResume all lock the canvas,
 * so drawing and input never interleave with an update. Subclasses supply update, render, onResume
 * and onShow, and read keys through isHeld and wasPressed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends Canvas implements Runnable {
    public static boolean adsEnabled = true;
    public static boolean vibrate = false;
    // A GameFont or a system Font
    public static Object font;
    protected final AppContext context;
    protected AdBanner adBanner;
    // Bits (1 << game action) of the keys held now, and of those pressed since the last frame
    int keysHeld;
    int keysPressed;
    private boolean paused;
    private long lastFrame;

    protected GameCanvas(AppContext context) {
        this.context = context;
        setFullScreenMode(true);
    }

    public abstract void update(long elapsed);

    public abstract void render(Graphics graphics);

    public abstract void onResume();

    public abstract void onShow();

    public final void start() {
        // Setting lastFrame before the thread starts gives the first update a small elapsed time.
        lastFrame = System.currentTimeMillis();
        new Thread(this).start();
    }

    public final void run() {
        while (true) {
            synchronized (this) {
                long now = System.currentTimeMillis();
                // While paused, frames still move lastFrame to now, so no paused time reaches
                // update after a resume. Pressed bits are kept until the next real update.
                if (!paused) {
                    update(now - lastFrame);
                    keysPressed = 0;
                }
                lastFrame = now;
            }
            // repaint is asked for outside the lock, because paint takes the lock itself.
            repaint();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // The emulator interrupts the MIDlet's threads when it is destroyed
                return;
            }
        }
    }

    protected final void paint(Graphics graphics) {
        synchronized (this) {
            render(graphics);
        }
    }

    public synchronized void onPause() {
        paused = true;
    }

    protected final synchronized void handleResume() {
        paused = false;
        // Restarting the frame clock makes the first update after a resume measure only from this
        // moment.
        lastFrame = System.currentTimeMillis();
    }

    protected final void handleShow() {
        repaint();
    }

    protected final void showNotify() {
        onShow();
    }

    final boolean isHeld(int action) {
        // Each game action owns one bit; FIRE, which is 8 in MIDP, owns bit 256.
        return (keysHeld & 1 << action) != 0;
    }

    final boolean wasPressed(int action) {
        return (keysPressed & 1 << action) != 0;
    }

    protected final synchronized void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        keysHeld |= 1 << action;
        // Only the loop clears the pressed bit, and a release never does, so a press and release
        // between two frames still counts once.
        keysPressed |= 1 << action;
    }

    protected final synchronized void keyReleased(int keyCode) {
        keysHeld &= ~(1 << getGameAction(keyCode));
    }

    public static final void drawText(Graphics graphics, Object font, String text, int x, int y, int anchor) {
        if (font instanceof GameFont) {
            ((GameFont) font).draw(graphics, text, x, y, anchor);
            return;
        }
        // Any other value, including null, falls back to the Graphics' current font.
        Font systemFont = font instanceof Font ? (Font) font : graphics.getFont();
        graphics.setFont(systemFont);
        // drawString takes no VCENTER: centre on the font's height from the top instead
        if ((anchor & Graphics.VCENTER) != 0) {
            // With a 16 px font at y 160, the text is drawn with its top at 152.
            y -= systemFont.getHeight() / 2;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        graphics.drawString(text, x, y, anchor);
    }
}
