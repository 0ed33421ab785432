/*
 * Fills the per-level wave tables that BattleView reads. initialize must run before the first
 * battle, and both tables must have the same length.
 */
package unnamed;

public final class GameSetup {
    // By level: how many enemies a wave has and their sideways speed in pixels a second
    static int[] enemyCounts;
    static int[] enemySpeeds;

    public static final void initialize() {
        enemyCounts = new int[]{3, 4, 5, 6, 7};
        enemySpeeds = new int[]{40, 50, 60, 70, 80};
    }
}
