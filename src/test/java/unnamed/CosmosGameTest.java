/*
 * Integration tests that start the real MIDlet in a headless emulator with in-memory record
 * stores, wait for the menu, then drive the shared CosmosGame directly. Each test pauses the
 * game's own loop and advances frames by calling update itself, so state changes come only from
 * the test. All tests share one game and one record store, so data saved by one test is visible to
 * later ones.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.newedge.general.MIDlet;

// Starts the MIDlet headless once, as the emulator does, and drives the game it creates
public class CosmosGameTest {
    private static CosmosGame game;
    private static ScreenController screens;
    private static boolean firstRunAtStart;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // In-memory record stores start empty, so startup sees a first run. cosmos.jad supplies
        // the properties that the first test checks.
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--propertiesjad", "cosmos.jad",
                "--appclassloader", "system", "ru.newedge.general.MIDlet"});
        // The flag is captured now because the first test later runs Startup again, which changes
        // it.
        firstRunAtStart = CosmosGame.isFirstRun;
        // screenController is a private static field, read by reflection.
        Field field = CosmosGame.class.getDeclaredField("screenController");
        field.setAccessible(true);
        // Polls every 100 ms until the controller exists and shows MENU, and fails after about 30
        // s.
        for (int waited = 0; screens == null || screens.screen != ScreenController.MENU; waited += 100) {
            if (waited > 30000) {
                fail("the menu was not reached");
            }
            Thread.sleep(100);
            screens = (ScreenController) field.get(null);
        }
        // The canvas on display is the game that startApp created.
        game = (CosmosGame) Display.getDisplay(MIDlet.getInstance()).getCurrent();
    }

    // The tests drive the frames themselves: the game's own loop stands still
    @Before
    public void stopLoop() {
        game.onPause();
    }

    private static void press(int action) {
        // The release clears the held bit, but the pressed bit survives for the one 20 ms update.
        // It is then cleared as the loop would clear it.
        game.keyPressed(game.getKeyCode(action));
        game.keyReleased(game.getKeyCode(action));
        game.update(20);
        game.keysPressed = 0;
    }

    @Test
    public void startsToTheMenuWithTheJadAndLanguageFiles() {
        assertEquals("demo-partner", CosmosGame.partner);
        assertEquals("5555", SmsOption.primaryOptions[0].number);
        assertEquals("COSMOS JAD", SmsOption.secondaryOptions[0].text);
        assertEquals("3333", SmsOption.primaryOptions[2].number);
        assertEquals("Загрузка...", StringTable.strings[14]);
        assertTrue(firstRunAtStart);
        // By now the game's store exists, so a second check turns the flag false.
        Startup.run();
        assertFalse(CosmosGame.isFirstRun);

        game.showScreen(ScreenController.MENU, -1);
        Image image = Image.createImage(240, 320);
        game.render(image.getGraphics());
        int[] pixel = new int[1];
        // A fresh menu puts the cursor on item 0, and pixel (35, 131) lies inside its bar, which
        // spans x 30–210 and y 128–156.
        image.getRGB(pixel, 0, 1, 35, 131, 1, 1);
        assertEquals(0x304080, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void menuMovesTheCursorAndOpensTheRecords() {
        game.showScreen(ScreenController.MENU, -1);
        // UP from 0 wraps to 2, and two DOWNs go to 0, then 1. FIRE on item 1 opens the records,
        // and FIRE again returns with the cursor on 1.
        press(Canvas.UP);
        assertEquals(2, screens.cursor);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(ScreenController.RECORDS, screens.screen);
        press(Canvas.FIRE);
        assertEquals(ScreenController.MENU, screens.screen);
        assertEquals(1, screens.cursor);
    }

    private static BattleView play() {
        game.showScreen(ScreenController.MENU, -1);
        press(Canvas.FIRE);
        game.update(20);
        assertEquals(0, CosmosGame.battleView.level);
        return CosmosGame.battleView;
    }

    @Test
    public void wonWaveRecordsAndSavesItsTimeAndGoesOn() {
        CosmosGame.topTimes = new long[5];
        BattleView battle = play();
        // The test fires every frame until a won wave records a time, and fails after 5000 frames
        // or if a page appears, which would mean the wave was lost.
        for (int frame = 0; CosmosGame.topTimes[0] == 0L; ++frame) {
            assertTrue("the wave was not won", frame < 5000 && screens.screen == -1);
            press(Canvas.FIRE);
        }
        long time = CosmosGame.topTimes[0];
        // Each kill needs a shot to climb from 296 to below 44, which is 252 px at 400 px/s, about
        // 0.63 s. Three kills therefore take about 1.9 s.
        assertTrue(time > 1000L);
        game.update(20);
        assertEquals(1, battle.level);
        // Level 1 uses the table's second row, which has 4 enemies.
        assertEquals(4, battle.alive.length);
        CosmosGame.topTimes = new long[5];
        // Clearing the times and reloading them shows that the won wave saved its time.
        game.loadGameData();
        assertEquals(time, CosmosGame.topTimes[0]);
    }

    @Test
    public void lostWaveShowsTheRecords() {
        long[] before = (long[]) CosmosGame.topTimes.clone();
        play();
        // One 120 s update with no shots. At 40 px/s over 156 px the formation bounces about every
        // 3.9 s, so the eleven bounces needed for a loss take about 43 s.
        game.update(120000L);
        assertEquals(ScreenController.RECORDS, screens.screen);
        assertArrayEquals(before, CosmosGame.topTimes);
    }

    @Test
    public void pauseHoldsTheClockUntilResume() throws Exception {
        BattleView battle = play();
        game.update(1000);
        game.onPause();
        // This update runs while the game is paused, so the clock stays at 1000. After the resume,
        // the game's own thread advances it during the 300 ms sleep.
        game.update(1000);
        assertEquals(1000L, battle.clock);
        game.onResume();
        Thread.sleep(300);
        // Pausing again leaves the loop stopped for the later tests.
        game.onPause();
        assertTrue(battle.clock > 1000L);
    }

    @Test
    public void recordTimeKeepsTheBestFiveInOrder() {
        // Zeros are empty slots. A time is inserted in ascending order, the fifth is pushed out
        // when full, and a time longer than all five is dropped.
        CosmosGame.topTimes = new long[]{10, 20, 30, 0, 0};
        game.recordTime(15);
        assertArrayEquals(new long[]{10, 15, 20, 30, 0}, CosmosGame.topTimes);
        game.recordTime(40);
        game.recordTime(5);
        assertArrayEquals(new long[]{5, 10, 15, 20, 30}, CosmosGame.topTimes);
        game.recordTime(50);
        assertArrayEquals(new long[]{5, 10, 15, 20, 30}, CosmosGame.topTimes);
    }

    @Test
    public void smsRecordsFillDropTheOldestMatchAndClear() {
        // Slots are cleared first, because every test shares the same store.
        for (int i = 0; i < 10; ++i) {
            game.clearRecord(i);
        }
        for (int i = 1; i <= 10; ++i) {
            // Record i goes into slot i − 1, carrying flag i.
            game.addRecord(1200 + i, 50 + i, i);
        }
        assertEquals(10, game.getRecordFlag(9));
        // An eleventh record shifts the slots: the oldest is dropped, flag 2 moves to slot 0 and
        // the new record lands in slot 9.
        game.addRecord(1234, 56, 11);
        assertEquals(2, game.getRecordFlag(0));
        assertEquals(11, game.getRecordFlag(9));

        // The slot-9 record matches this string with flag 1, but not a neighbouring string or flag
        // −1.
        assertEquals(9, game.findSms("4563", 1));
        assertEquals(-1, game.findSms("4564", 1));
        assertEquals(-1, game.findSms("4563", -1));
        game.clearRecord(9);
        assertEquals(0, game.getRecordFlag(9));
        assertEquals(-1, game.findSms("4563", 1));
    }

    @Test
    public void savedDataIsLoadedBack() {
        CosmosGame.topTimes = new long[]{7, 8, 0, 0, 0};
        CosmosGame.coins = 42;
        // The values set just before addRecord are zeroed and then read back by loadGameData, so
        // they reach the store by that point.
        game.addRecord(9876, 12, -1);
        CosmosGame.topTimes = new long[5];
        CosmosGame.coins = 0;
        game.loadGameData();
        assertArrayEquals(new long[]{7, 8, 0, 0, 0}, CosmosGame.topTimes);
        assertEquals(42, CosmosGame.coins);
        assertTrue(game.findSms("6127", -1) >= 0);
    }
}
