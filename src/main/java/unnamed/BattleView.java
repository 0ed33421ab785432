/*
 * Runs one wave of the shooter on a 240 by 320 screen. A row of enemies sweeps sideways and drops
 * at each edge, while the ship moves along the bottom and fires one shot at a time. update reads
 * keys from the owning CosmosGame and advances in steps of at most 10 ms. A won wave records its
 * time, saves and starts the next level; a lost one shows the records screen. begin must run
 * before update or render, because it creates alive.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BattleView {
    private static final int SHIP_Y = 296;
    private static final int SHIP_HALF_WIDTH = 10;
    private static final int SHIP_SPEED = 150;
    private static final int SHOT_SPEED = 400;
    private static final int ENEMY_WIDTH = 20;
    private static final int ENEMY_HEIGHT = 14;
    private static final int ENEMY_GAP = 32;
    private static final int ENEMY_STEP = 24;
    private final CosmosGame game;
    int level;
    long clock;
    boolean paused;
    private int speed;
    // Positions in thousandths of a pixel; shotY < 0 while no shot is in flight
    int shipX;
    int shotX;
    int shotY;
    int formationX;
    /**
     * Despite the note above, formationY holds whole pixels: it grows by ENEMY_STEP and is
     * compared with shotY / 1000.
     */
    int formationY;
    private int direction;
    boolean[] alive;
    private int remaining;

    public BattleView(CosmosGame game, AppContext context) {
        this.game = game;
    }

    public final void begin(int level) {
        this.level = level;
        // Levels past the table's last row reuse that row: with five rows, level 7 gets row 4,
        // which is 7 enemies at 80 px/s.
        int row = Math.min(level, GameSetup.enemyCounts.length - 1);
        speed = GameSetup.enemySpeeds[row];
        remaining = GameSetup.enemyCounts[row];
        alive = new boolean[remaining];
        for (int i = 0; i < remaining; ++i) {
            alive[i] = true;
        }
        formationX = 0;
        formationY = 30;
        direction = 1;
        // The ship starts at x 120 px, the middle of the screen.
        shipX = 120000;
        shotY = -1;
        clock = 0L;
        paused = false;
    }

    public final void update(long elapsed) {
        if (paused) {
            return;
        }
        // FIRE is checked once per update, before the steps, and only while no shot is in flight,
        // so one frame fires at most one shot. The shot starts at 296000, the ship's tip.
        if (shotY < 0 && game.wasPressed(Canvas.FIRE)) {
            shotX = shipX;
            shotY = SHIP_Y * 1000;
        }
        // Small steps, so that a long frame lets no shot pass through an enemy
        while (elapsed > 0L) {
            // An elapsed time of 25 ms runs as steps of 10, 10 and 5.
            int step = (int) Math.min(elapsed, 10L);
            elapsed -= step;
            // A false result means the wave was already replaced or the records shown, so the rest
            // of the frame's time is dropped.
            if (!step(step)) {
                return;
            }
        }
    }

    // Moves everything on by ms milliseconds; false once the wave is won or lost
    private boolean step(int ms) {
        clock += ms;
        if (game.isHeld(Canvas.LEFT)) {
            // The clamp keeps the ship's centre between 10 and 230 px, which keeps its whole width
            // on screen. Speeds are pixels a second, so speed × ms gives thousandths of a pixel.
            shipX = Math.max(shipX - SHIP_SPEED * ms, SHIP_HALF_WIDTH * 1000);
        }
        if (game.isHeld(Canvas.RIGHT)) {
            shipX = Math.min(shipX + SHIP_SPEED * ms, (240 - SHIP_HALF_WIDTH) * 1000);
        }
        // This is the largest left edge that keeps the last enemy on screen. With 3 enemies it is
        // 240 − 64 − 20 = 156 px, or 156000.
        int farthest = (240 - (alive.length - 1) * ENEMY_GAP - ENEMY_WIDTH) * 1000;
        formationX += direction * speed * ms;
        // On an overshoot the formation is clamped back to the edge, turns round and drops 24 px.
        if (formationX < 0 || formationX > farthest) {
            formationX = formationX < 0 ? 0 : farthest;
            direction = -direction;
            formationY += ENEMY_STEP;
        }
        if (shotY >= 0) {
            shotY -= SHOT_SPEED * ms;
            // The loop stops once shotY goes negative, either after a hit or when the shot leaves
            // the top, so one shot kills at most one enemy.
            for (int i = 0; i < alive.length && shotY >= 0; ++i) {
                int left = formationX / 1000 + i * ENEMY_GAP;
                // The hit test works in whole pixels on half-open rectangles: x in [left, left +
                // 20) and y in [formationY, formationY + 14).
                if (alive[i] && shotX / 1000 >= left && shotX / 1000 < left + ENEMY_WIDTH
                        && shotY / 1000 >= formationY && shotY / 1000 < formationY + ENEMY_HEIGHT) {
                    alive[i] = false;
                    --remaining;
                    shotY = -1;
                }
            }
        }
        // The win check runs after the shot, so the last kill ends the wave in that same step. The
        // clock is passed in milliseconds.
        if (remaining == 0) {
            game.recordTime(clock);
            game.saveGameData();
            game.beginBattle(level + 1);
            return false;
        }
        // The formation starts at 30 and drops 24 px a bounce. It reaches the ship's row on the
        // eleventh bounce: 30 + 11 × 24 = 294, and 294 + 14 ≥ 296.
        if (formationY + ENEMY_HEIGHT >= SHIP_Y) {
            game.showScreen(ScreenController.RECORDS, -1);
            return false;
        }
        return true;
    }

    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int x = shipX / 1000;
        graphics.setColor(0x40FF40);
        // The ship's apex points up at SHIP_Y, and its base is 14 px lower and 20 px wide.
        graphics.fillTriangle(x, SHIP_Y, x - SHIP_HALF_WIDTH, SHIP_Y + 14, x + SHIP_HALF_WIDTH, SHIP_Y + 14);
        graphics.setColor(0xFF4040);
        for (int i = 0; i < alive.length; ++i) {
            if (alive[i]) {
                graphics.fillRect(formationX / 1000 + i * ENEMY_GAP, formationY, ENEMY_WIDTH, ENEMY_HEIGHT);
            }
        }
        graphics.setColor(0xFFFFFF);
        if (shotY >= 0) {
            // The shot is a 2×6 bar whose bottom is at the shot's position.
            graphics.fillRect(shotX / 1000 - 1, shotY / 1000 - 6, 2, 6);
        }
        GameCanvas.drawText(graphics, CosmosGame.smallFont, StringTable.strings[19] + " " + (level + 1), 4, 4, Graphics.TOP | Graphics.LEFT);
        // The clock is shown in whole seconds.
        GameCanvas.drawText(graphics, CosmosGame.smallFont, StringTable.strings[20] + " " + clock / 1000, 236, 4, Graphics.TOP | Graphics.RIGHT);
        if (paused) {
            GameCanvas.drawText(graphics, GameCanvas.font, StringTable.strings[18], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * While paused, update returns at once, so the clock and all positions hold still.
     */
    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }
}
