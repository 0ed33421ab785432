/*
 * Drives a fixed 240x320 J2ME game through a startup sequence (an animated intro, numbered logo
 * images, a splash screen and a loading step), then hands every tick to a menu controller or a
 * battle view. update and render both switch on the shared static state byte: update makes the
 * transitions and render draws what the current state needs. showScreen and beginBattle only set
 * state and leave the work to later ticks. Settings, counters and two record tables live in static
 * fields and are stored as one record-store record, written by saveGameData and read back in the
 * same order by loadGameData.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import ru.newedge.general.MIDlet;

public final class CosmosGame extends GameCanvas {
    public static boolean hasPlayedBefore = false;
    public static int coins = 0;
    public static boolean isPaid = false;
    public static int lives = 5;
    public static boolean soundEnabled = false;
    public static boolean isFirstRun = false;
    public static String noSmsValue;
    public static String paymentText;
    public static String game1Name;
    public static String game1Code;
    public static String game2Name;
    public static String game2Code;
    public static String game3Name;
    public static String game3Code;
    public static String friendText;
    public static String siteUrl;
    public static String code;
    public static String shortNumber;
    public static String firstNumber;
    public static String secondNumber;
    public static String firstText;
    public static String secondText;
    public static String partner;
    public static String idp;
    public static boolean mmskaEnabled = false;
    /**
     * The four mmska arrays are filled only when the mmska_number1 property exists; otherwise
     * every slot stays null and mmskaEnabled stays false.
     */
    public static String[] mmskaNumbers = new String[3];
    public static String[] mmskaPrefixes = new String[3];
    public static String[] mmskaPrices = new String[3];
    public static String[] mmskaCurrencies = new String[3];
    // Current screen of the startup/game state machine
    private static byte state;
    /**
     * Milliseconds: counts down in state 1 and counts up in states 3, 6 and 7, and each state that
     * moves on resets it so the next state starts from zero.
     */
    private static int timer;
    private static Image logoImage;
    private static Image splashImage;
    /**
     * In state 1 this is the number of logo images already loaded; in state 7 it is the intro
     * animation step, 0 to 4.
     */
    private static int frameIndex;
    /**
     * Eight intro sprites: slots 0-3 hold the d images and slots 4-7 hold the n images; the array
     * is set to null once the animation ends.
     */
    private static SpriteImage[] animFrames;
    public static BattleView battleView;
    private static ScreenController screenController;
    /**
     * Set by beginBattle and passed to battleView.begin one tick later, in state 10.
     */
    private static int pendingLevel = 0;
    public static Object smallFont;
    /**
     * Ascending times with 0 meaning an empty slot, kept in order by recordTime.
     */
    public static long[] topTimes = new long[5];
    /**
     * recordValues, recordLevels and recordFlags are parallel tables indexed by slot; a slot
     * counts as free while its value is 0.
     */
    private static long[] recordValues = new long[10];
    private static int[] recordLevels = new int[10];
    private static int[] recordFlags = new int[10];

    public CosmosGame(AppContext appContext) {
        super(appContext);
        if (adsEnabled) {
            adBanner = new AdBanner(Config.adPublisherId, Config.adSlotId, Config.adKey);
        } else {
            adBanner = null;
        }

        // Startup begins with the intro animation; the logo, splash and loading states follow from
        // update.
        state = 6;
        MIDlet midlet = MIDlet.getInstance();
        // getAppProperty returns null for absent JAD fields, so any of these strings may be null;
        // only firstNumber, secondNumber and mmska_number1 are null-checked here.
        code = midlet.getAppProperty("Code");
        shortNumber = midlet.getAppProperty("Short-Number");
        friendText = midlet.getAppProperty("Friend-Text");
        siteUrl = midlet.getAppProperty("SiteURL");
        noSmsValue = midlet.getAppProperty("No-SMS");
        firstNumber = midlet.getAppProperty("number1");
        firstText = midlet.getAppProperty("text1");
        secondNumber = midlet.getAppProperty("number2");
        secondText = midlet.getAppProperty("text2");
        partner = midlet.getAppProperty("partner");
        idp = midlet.getAppProperty("idp");
        Log.write("partner jad field:" + partner);
        mmskaNumbers[0] = midlet.getAppProperty("mmska_number1");
        if (mmskaNumbers[0] != null) {
            mmskaEnabled = true;
            mmskaNumbers[1] = midlet.getAppProperty("mmska_number2");
            mmskaNumbers[2] = midlet.getAppProperty("mmska_number3");
            mmskaPrefixes[0] = midlet.getAppProperty("mmska_prefx1");
            mmskaPrefixes[1] = midlet.getAppProperty("mmska_prefx2");
            mmskaPrefixes[2] = midlet.getAppProperty("mmska_prefx3");
            mmskaPrices[0] = midlet.getAppProperty("mmska_price1");
            mmskaPrices[1] = midlet.getAppProperty("mmska_price2");
            mmskaPrices[2] = midlet.getAppProperty("mmska_price3");
            mmskaCurrencies[0] = midlet.getAppProperty("mmska_currency1");
            mmskaCurrencies[1] = midlet.getAppProperty("mmska_currency2");
            mmskaCurrencies[2] = midlet.getAppProperty("mmska_currency3");
        }

        Startup.run();
        SpriteImage.basePath = "/logo";
    }

    /**
     * Advances the startup state machine by elapsed milliseconds, or forwards the tick to the menu
     * or the battle once loading is done.
     */
    public final void update(long elapsed) {
        switch(state) {
            case 1:
                // Counts the current logo's 2000 ms display time down; the first tick in this
                // state finds timer at 0 and loads /logo1.png at once.
                if (timer > 0) {
                    timer = (int)(timer - elapsed);
                } else {
                    try {
                        // Loads /logo1.png, /logo2.png and so on, one every 2000 ms, until a file
                        // is missing; that failure is the normal way out to state 2.
                        logoImage = Image.createImage("/logo" + (frameIndex + 1) + ".png");
                        ++frameIndex;
                        timer = 2000;
                    } catch (Exception e) {
                        timer = 0;
                        state = 2;
                    }
                }
                break;
            case 2:
                SpriteImage.preload("/logo/newedge.png");

                try {
                    // A missing splash is ignored; render then draws nothing for state 3 and the
                    // 2000 ms wait still runs.
                    splashImage = Image.createImage("/splash.png");
                } catch (Exception e) {
                }

                timer = 0;
                state = 3;
                break;
            case 3:
                timer = (int)(timer + elapsed);
                if (timer >= 2000) {
                    // state switches to 4 before the loading below runs in this same call, so the
                    // next render already shows the state-4 text.
                    state = 4;

                    try {
                        StringTable.load("/lang/ru.lng");
                    } catch (Exception e) {
                        Log.write("Game::update - load *.lng file =  " + e);
                    }

                    try {
                        LangStrings.load("/lang/sms.lng");
                        // Each SMS option takes four consecutive strings: two texts and two parsed
                        // ints. If string 6 is empty, the primary list has two options built from
                        // strings 10-17; otherwise it has three, built from strings 6-17. Strings
                        // 18-29 make the secondary list by the same rule.
                        if (LangStrings.strings[6].equals("")) {
                            SmsOption.primaryOptions = new SmsOption[]{new SmsOption(LangStrings.strings[10], LangStrings.strings[11], Integer.parseInt(LangStrings.strings[12]), Integer.parseInt(LangStrings.strings[13])), new SmsOption(LangStrings.strings[14], LangStrings.strings[15], Integer.parseInt(LangStrings.strings[16]), Integer.parseInt(LangStrings.strings[17]))};
                        } else {
                            SmsOption.primaryOptions = new SmsOption[]{new SmsOption(LangStrings.strings[6], LangStrings.strings[7], Integer.parseInt(LangStrings.strings[8]), Integer.parseInt(LangStrings.strings[9])), new SmsOption(LangStrings.strings[10], LangStrings.strings[11], Integer.parseInt(LangStrings.strings[12]), Integer.parseInt(LangStrings.strings[13])), new SmsOption(LangStrings.strings[14], LangStrings.strings[15], Integer.parseInt(LangStrings.strings[16]), Integer.parseInt(LangStrings.strings[17]))};
                        }

                        if (LangStrings.strings[18].equals("")) {
                            SmsOption.secondaryOptions = new SmsOption[]{new SmsOption(LangStrings.strings[22], LangStrings.strings[23], Integer.parseInt(LangStrings.strings[24]), Integer.parseInt(LangStrings.strings[25])), new SmsOption(LangStrings.strings[26], LangStrings.strings[27], Integer.parseInt(LangStrings.strings[28]), Integer.parseInt(LangStrings.strings[29]))};
                        } else {
                            SmsOption.secondaryOptions = new SmsOption[]{new SmsOption(LangStrings.strings[18], LangStrings.strings[19], Integer.parseInt(LangStrings.strings[20]), Integer.parseInt(LangStrings.strings[21])), new SmsOption(LangStrings.strings[22], LangStrings.strings[23], Integer.parseInt(LangStrings.strings[24]), Integer.parseInt(LangStrings.strings[25])), new SmsOption(LangStrings.strings[26], LangStrings.strings[27], Integer.parseInt(LangStrings.strings[28]), Integer.parseInt(LangStrings.strings[29]))};
                        }

                        SmsOption.extraOptions = new SmsOption[]{new SmsOption(LangStrings.strings[30], LangStrings.strings[31], Integer.parseInt(LangStrings.strings[32]), Integer.parseInt(LangStrings.strings[33]))};
                        // JAD numbers override slot 0 and slot 1 whatever strings those slots came
                        // from. For example, when string 6 is empty, slot 0 is the option built
                        // from strings 10-13. A parse error or a short string table earlier in
                        // this block skips these overrides entirely.
                        if (firstNumber != null) {
                            SmsOption.primaryOptions[0].number = firstNumber;
                            SmsOption.primaryOptions[0].text = firstText;
                            SmsOption.secondaryOptions[0].number = firstNumber;
                            SmsOption.secondaryOptions[0].text = firstText;
                        }

                        if (secondNumber != null) {
                            SmsOption.primaryOptions[1].number = secondNumber;
                            SmsOption.primaryOptions[1].text = secondText;
                            SmsOption.secondaryOptions[1].number = secondNumber;
                            SmsOption.secondaryOptions[1].text = secondText;
                            SmsOption.extraOptions[0].number = secondNumber;
                            SmsOption.extraOptions[0].text = secondText;
                        }
                    } catch (Exception e) {
                        Log.write("Game::update - load sms.lng file =  " + e);
                    }

                    try {
                        font = GameFont.load("/font/font");
                        ((GameFont)font).spacing = 1;
                    } catch (Exception e) {
                        // Falls back to the medium plain system font when the bitmap font cannot
                        // be loaded.
                        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    }
                }
                break;
            case 4:
                // Spends one tick in state 4 so its text is drawn before state 5 does its heavier
                // loading.
                state = 5;
                break;
            case 5:
                // Loads the stored record, then saves straight away, so a first run leaves a
                // record holding the default values.
                this.loadGameData();
                this.saveGameData();
                if (isDemoMode()) {
                    MIDlet midlet = MIDlet.getInstance();
                    game1Name = midlet.getAppProperty("Game1-Name");
                    game1Code = midlet.getAppProperty("Game1-Code");
                    game2Name = midlet.getAppProperty("Game2-Name");
                    game2Code = midlet.getAppProperty("Game2-Code");
                    game3Name = midlet.getAppProperty("Game3-Name");
                    game3Code = midlet.getAppProperty("Game3-Code");
                    paymentText = this.context.midlet.getAppProperty("Payment-Text");
                    code = this.context.midlet.getAppProperty("Code");
                    shortNumber = this.context.midlet.getAppProperty("Short-Number");
                }

                try {
                    smallFont = GameFont.load("/font/mini");
                    ((GameFont)smallFont).configure(StringTable.strings[203], StringTable.strings[204]);
                    ((GameFont)smallFont).spacing = 1;
                } catch (Exception e) {
                    // Reuses the main font if the small bitmap font fails to load or configure.
                    smallFont = font;
                    Log.write("Battle::Battle - font load error = " + e);
                }

                battleView = new BattleView(this, this.context);
                screenController = new ScreenController(this, this.context);
                GameSetup.initialize();
                // showScreen itself sets state to 8, so the menu receives the next update.
                this.showScreen(ScreenController.MENU, -1);
                state = 8;
                break;
            case 6:
                // The first tick only loads the eight intro sprites and returns. If any sprite
                // fails, the animation is skipped and the logo state begins.
                if (animFrames == null) {
                    try {
                        animFrames = new SpriteImage[8];

                        for (int i = 0; i < 4; ++i) {
                            animFrames[i] = SpriteImage.create("/newedge/d" + i + ".png");
                            animFrames[i + 4] = SpriteImage.create("/newedge/n" + i + ".png");
                        }
                        break;
                    } catch (Exception e) {
                        state = 1;
                        break;
                    }
                }

                timer = (int)(timer + elapsed);
                // Shows the first intro frame pair for just over 2000 ms before the animation
                // steps start.
                if (timer > 2000) {
                    timer = 0;
                    frameIndex = 0;
                    state = 7;
                }
                break;
            case 7:
                timer = (int)(timer + elapsed);
                // Advances one animation step every 100 ms. At step 4 it frees the sprites and
                // moves to the logos, giving about 400 ms of animation.
                if (timer > 100) {
                    timer = 0;
                    ++frameIndex;
                    if (frameIndex == 4) {
                        animFrames = null;
                        timer = 0;
                        frameIndex = 0;
                        state = 1;
                    }
                }
                break;
            case 8:
                screenController.update(elapsed);
                break;
            case 9:
                // Caps one battle step at 120000 ms, so a long gap between ticks reaches
                // battleView.update as at most two minutes.
                if (elapsed > 120000L) {
                    elapsed = 120000L;
                }

                battleView.update(elapsed);
                break;
            case 10:
                // The battle starts one tick after beginBattle, so the state-10 text is rendered
                // before begin runs.
                state = 9;
                battleView.begin(pendingLevel);
        }

    }

    /**
     * Draws for the current state on a fixed 240x320 area. The logo and splash states paint only
     * once, then drop the image reference.
     */
    public final void render(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        switch(state) {
            case 1:
                if (logoImage != null) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    // Clearing the reference means later frames in state 1 draw nothing until
                    // update loads the next logo.
                    logoImage = null;
                }
                break;
            case 3:
                if (splashImage != null) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    splashImage = null;
                }
                break;
            case 4:
                graphics.setColor(16777215);
                drawText(graphics, font, StringTable.strings[14], 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            case 6:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (animFrames != null) {
                    // Since >> binds looser than -, the y is (320 - h) / 2 - 1: one pixel above
                    // the top edge of the centred d0 sprite, with n0 bottom-aligned there. With h
                    // = 100, y = 109 and d0 spans 110 to 209.
                    animFrames[4].draw(graphics, 120, (320 - animFrames[0].height >> 1) - 1, Graphics.HCENTER | Graphics.BOTTOM);
                    animFrames[0].draw(graphics, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 7:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (animFrames != null) {
                    animFrames[4].draw(graphics, 120, (320 - animFrames[0].height >> 1) - 1, Graphics.HCENTER | Graphics.BOTTOM);
                    animFrames[0].draw(graphics, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    // Steps 0-2 overlay the pairs d1/n1, d2/n2 and d3/n3 on the base pair; at step
                    // 3 only the base pair shows, until update leaves the state at step 4.
                    if (frameIndex < 3) {
                        animFrames[4 + frameIndex + 1].draw(graphics, 120, (320 - animFrames[0].height >> 1) - 1, Graphics.HCENTER | Graphics.BOTTOM);
                        animFrames[frameIndex + 1].draw(graphics, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 8:
                screenController.render(graphics);
                break;
            case 9:
                battleView.render(graphics);
                break;
            case 10:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                drawText(graphics, font, StringTable.strings[14], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    /**
     * Writes all persistent fields as one record: 5 booleans, 2 ints, 5 longs, 10 longs, then 10
     * and 10 ints, 213 bytes in total. loadGameData must read the same order.
     */
    public final void saveGameData() {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore("cosmos", true)) != null) {
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytesOut);
                out.writeBoolean(adsEnabled);
                out.writeBoolean(vibrate);
                out.writeBoolean(hasPlayedBefore);
                out.writeBoolean(isPaid);
                out.writeBoolean(soundEnabled);
                out.writeInt(coins);
                out.writeInt(lives);

                int i;
                for(i = 0; i < topTimes.length; ++i) {
                    out.writeLong(topTimes[i]);
                }

                for(i = 0; i < recordValues.length; ++i) {
                    out.writeLong(recordValues[i]);
                }

                for(i = 0; i < recordLevels.length; ++i) {
                    out.writeInt(recordLevels[i]);
                }

                for(i = 0; i < recordFlags.length; ++i) {
                    out.writeInt(recordFlags[i]);
                }

                byte[] data = bytesOut.toByteArray();
                // The first record added to a new store gets id 1, which is the id every later
                // save overwrites and every load reads.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }

                bytesOut.close();
                out.close();
            }
        } catch (Exception e) {
            Log.write("saveGameData() : " + e);
        } finally {
            closeStore(store);
        }

    }

    /**
     * Leaves the static defaults in place when the store has no record. A record shorter than the
     * current layout throws during reading: fields read before that point keep their new values
     * and the rest keep their old ones.
     */
    public final void loadGameData() {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore("cosmos", true)) != null && store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                adsEnabled = in.readBoolean();
                vibrate = in.readBoolean();
                hasPlayedBefore = in.readBoolean();
                isPaid = in.readBoolean();
                soundEnabled = in.readBoolean();
                coins = in.readInt();
                lives = in.readInt();

                int i;
                for(i = 0; i < topTimes.length; ++i) {
                    topTimes[i] = in.readLong();
                }

                for(i = 0; i < recordValues.length; ++i) {
                    recordValues[i] = in.readLong();
                }

                for(i = 0; i < recordLevels.length; ++i) {
                    recordLevels[i] = in.readInt();
                }

                for(i = 0; i < recordFlags.length; ++i) {
                    recordFlags[i] = in.readInt();
                }
            }
        } catch (Exception e) {
            Log.write("loadGameData() : " + e);
        } finally {
            closeStore(store);
        }

    }

    /**
     * Ignores close errors so that a failing close cannot hide the save or load result, which has
     * already been logged.
     */
    private final void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

    }

    public final void onPause() {
        super.onPause();
        // battleView is null until loading reaches state 5, so a pause during the intro skips it.
        if (battleView != null) {
            battleView.pause();
        }

    }

    public final void onResume() {
        handleResume();
        // Only a battle in progress is resumed; menu and startup states carry on from the next
        // update.
        if (state == 9) {
            battleView.resume();
        }

    }

    public final void onShow() {
        handleShow();
    }

    /**
     * Sets state 8 before showing, so the menu takes over updates and rendering from the next
     * tick.
     */
    public final void showScreen(int screen, int cursor) {
        state = 8;
        screenController.show(screen, cursor);
    }

    /**
     * Only queues the battle: state 10 shows the text on the next render, and update calls
     * battleView.begin(level) afterwards.
     */
    public final void beginBattle(int level) {
        screenController.hide();
        pendingLevel = level;
        state = 10;
    }

    /**
     * Inserts into the ascending topTimes list and drops the last entry. Scanning stops at the
     * first empty slot or the first time not below the new one. Example: [10,20,0,0,0] with 15
     * stops at i = 1, shifts right and gives [10,15,20,0,0]. A time larger than all five stored
     * times leaves i = 5 and is discarded. Nothing is saved here.
     */
    public final void recordTime(long time) {
        int i;
        for(i = 0; i < topTimes.length && topTimes[i] != 0L && time > topTimes[i]; ++i) {
        }

        if (i < topTimes.length) {
            // System.arraycopy handles the overlapping ranges correctly when shifting right.
            System.arraycopy(topTimes, i, topTimes, i + 1, topTimes.length - i - 1);
            topTimes[i] = time;
        }

    }

    /**
     * Stores the record in the first slot whose value is 0 and always persists the tables
     * afterwards.
     */
    public final void addRecord(long value, int level, int flag) {
        int index;
        for(index = 0; index < recordValues.length && recordValues[index] != 0L; ++index) {
        }

        if (index < recordValues.length) {
            recordValues[index] = value;
            recordLevels[index] = level;
            recordFlags[index] = flag;
        } else {
            // Table is full: drop the oldest entry and append at the end
            index = recordValues.length - 1;

            // Shifts slots 1-9 down to 0-8 in all three parallel tables, so entries stay in
            // insertion order.
            for(int i = 0; i < index; ++i) {
                recordValues[i] = recordValues[i + 1];
                recordLevels[i] = recordLevels[i + 1];
                recordFlags[i] = recordFlags[i + 1];
            }

            recordValues[index] = value;
            recordLevels[index] = level;
            recordFlags[index] = flag;
        }

        this.saveGameData();
    }

    // Matches the first four characters of the code against the trailing digits of a stored record with the same flag sign
    public final int findSms(String smsCode, int flagSign) {
        // For the code to match, its characters must equal, in order: the value's last digit, the
        // level's last two digits, then the value's second-to-last digit. For example, value 12345
        // with level 67 matches "5674". A level or value under two characters, or a code under
        // four, throws; the search then ends and returns -1.
        try {
            for(int i = 0; i < recordValues.length; ++i) {
                String valueText = "" + recordValues[i];
                String levelText = "" + recordLevels[i];
                if ((flagSign < 0 && recordFlags[i] < 0 || flagSign > 0 && recordFlags[i] > 0 || flagSign == 0 && recordFlags[i] == 0) && smsCode.charAt(0) == valueText.charAt(valueText.length() - 1) && smsCode.charAt(1) == levelText.charAt(levelText.length() - 2) && smsCode.charAt(2) == levelText.charAt(levelText.length() - 1) && smsCode.charAt(3) == valueText.charAt(valueText.length() - 2)) {
                    return i;
                }
            }
        } catch (Exception e) {
            Log.write("Game::findSMS = " + e);
        }

        // Also returned when no slot matches.
        return -1;
    }

    /**
     * No range check: an index outside 0-9 throws ArrayIndexOutOfBoundsException.
     */
    public final int getRecordFlag(int index) {
        return recordFlags[index];
    }

    /**
     * A zero value marks the slot free again, so addRecord can reuse it; the change is saved at
     * once.
     */
    public final void clearRecord(int index) {
        recordFlags[index] = 0;
        recordLevels[index] = 0;
        recordValues[index] = 0L;
        this.saveGameData();
    }

    public static final boolean isDemoMode() {
        return false;
    }
}
