/*
 * The game class: the state the world, enemy, script, dialog and level-part code share (sprite
 * tables, the level parts in play, modes, menu/tab/item selection, fades), the text table, the
 * sounds, stored counters, frame timing and the game's reading of GLLib's key and touch state.
 * The launcher (Start) calls launch() once (sprites, texts, sound, the title menu), resumeGame()
 * and pauseGame() as its activity resumes and pauses, and frame() for each game frame, which runs
 * the menu or the level.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

import com.solsatra.android.wrapper.AndroidUtils;
import com.solsatra.android.wrapper.ResourceLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends GLLib {

    // ---- sprites ----

    /** Sprite tables filled by init from the sprite definitions actor<i>, effect<i>, layer<i>. */
    static Sprite[] actors = new Sprite[67];
    static Sprite[] effects = new Sprite[27];
    /** Layer sprites layer<i>; LevelSegment's layer slots go up to 4 (getLayerSlot, getSlotForType). */
    static Sprite[] layerSprites = new Sprite[5];
    /** Record sprite code -> actors index (identity until level data says otherwise). */
    static int[] spriteIds = new int[67];
    static Animation waterAnim;
    static Animation progressSpriteA, progressSpriteB, progressSpriteC;
    /** The prompt HUD sprite (anims 27, 30, 38, 39), shown while hudVisible. */
    static Animation promptAnim;

    // ---- level parts and world ----

    static LevelSegment baseLayer, nextLayer, viewLayer;
    /** [0] width in tiles, [1] height in tiles, [2] width px, [3] height px, [4] tile count, [7..10] camera x min/max, y min/max. */
    static int[] worldBounds = new int[11];
    /** [8] level length in px. */
    static int[] levelInfo = new int[9];
    static byte[] baseTileData, overlayTileData;
    /** LevelSegment's template pools and tables (set by the level start). */
    static short[][] weaponGroups = new short[0][], enemyGroups = new short[0][], itemGroups = new short[0][],
            bonusGroups = new short[0][], stageGroups = new short[0][], segmentRanges = new short[0][];
    static int[][] paletteTable = new int[0][];
    static int[][] menuSlotsA = new int[0][], menuSlotsB = new int[0][], menuSlotsC = new int[0][], pairSlots = new int[0][];
    static int[][] cellLevels = new int[1][3];
    /** Scripts: scriptBlocks[i] is script i's blocks, scriptKeys[i] its key (level slot << 16 | script slot). */
    static byte[][][] scriptBlocks = new byte[0][][];
    static int[] scriptKeys = new int[0];
    static int levelId, baseLevel, levelY, levelZ, lastPage;
    static int[] counters2 = new int[3];
    static boolean flagB, flagC;

    // ---- modes ----

    static int mode, subMode, currentWorld, gameMode, screenId, menuId;
    static int curCol, curRow, curIndex;
    static boolean altTheme, altLayout, hasAlt, followEnabled = true, cheatsOn, inputEnabled = true,
            inputLocked, loadedFlag, zoomEnabled, paused, playSetupDone, autoFire, autoSkip, sceneActive, hudVisible,
            hasHud = true, eventPending, isLoaded, soundEnabled = true, vibrationEnabled, panelShown, statsShown,
            statsLocked, buttonsEnabled = true, buttonHighlighted;
    static boolean[] dirtyFlags = new boolean[2];
    static int speedLimit = 100, deathCause = -1, eventId, hudTimer, hudFrame, progressValue, pendingCount,
            killCount, rewardType, rewardAmount, energy, stateFlags, timeLimit, volume = 100, buttonOffsetX, scrollOffset;
    static String deviceModel = Build.MODEL;
    static Entity focusedWidget;
    static int[] sfxIds = new int[0];
    static Object[] fixedItems = new Object[0];

    // ---- frame timing ----

    /** ms since the last frame; the game speed percent; slow motion (timerActive at timerSpeed percent). */
    static int frameDelta = 62, frameTimeMax = 100, timerSpeed = 100;
    static boolean timerActive;
    /** Frames since the start; prompt windows count in it. */
    static int frameCount;
    private static long lastFrameTime;

    // ---- texts ----

    static int language;
    static String nameText = "", titleText = "", hintText, pendingText = "", messageOn = "", messageOff = "";
    static int textX, textY, pageIndexA, pageIndexB, currentScore, descriptionTab, textAlpha = 255, textFadeStep = 15;
    static boolean fadingText;
    static int fadeState, fadePercent = 100;

    // ---- menu tabs and items ----

    static int selectedCategory, selectedTab, selectedItemId, selectedItemTab0, selectedItemTab1, selectedItemTab2,
            upgradeLevel, lastLockedTab, tab0State, tab1State, tab2State;
    static Entity selectedItem;
    static boolean tab1Unlocked, tab2Unlocked, tab1Notice, tab2Notice;
    /** Pairs (groupId, state): state 2 = unlocked / equipped. */
    static int[] unlockStates = new int[0], equipStates = new int[0];

    private static final HashMap<Integer, String> texts = new HashMap<>();

    /** Loads the sprite tables, the text table and the sound; the launcher calls it once. */
    static void init() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = Sprite.load("actor" + i);
            spriteIds[i] = i;
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i] = Sprite.load("effect" + i);
        }
        for (int i = 0; i < layerSprites.length; i++) {
            layerSprites[i] = Sprite.load("layer" + i);
        }
        promptAnim = new Animation(actors[47], 0, 0);
        loadTexts("text.txt");
        initSound();
    }

    /** Starts a frame of ms milliseconds (0: measured since the last call). */
    static void startFrame(int ms) {
        long now = System.currentTimeMillis();
        frameDelta = ms > 0 ? ms : lastFrameTime == 0 ? 62 : (int) Math.min(now - lastFrameTime, 250);
        lastFrameTime = now;
        frameCount++;
        for (; secondsSeen < seconds; secondsSeen++) {
            // The volume set with a time limit (setVolume, setTimeLimit) goes back when it runs out.
            if (timeLimit > 0 && --timeLimit == 0) {
                volume = 100;
            }
            if (messageSeconds > 0 && --messageSeconds == 0) {
                hintText = null;
            }
        }
    }

    /** Seconds of GLLib.tick already counted down by startFrame. */
    private static int secondsSeen;
    private static int messageSeconds;

    /** Starts TickTask's 1 Hz thread (on resume); stopTicks ends it (on pause). */
    static void startTicks() {
        if (!running) {
            running = true;
            secondsSeen = seconds;
            // A thread still asleep from before a quick pause sees running again and goes on.
            if (tickThread == null || !tickThread.isAlive()) {
                tickThread = new Thread(new TickTask(), "tick");
                tickThread.start();
            }
        }
    }

    private static Thread tickThread;

    static void stopTicks() {
        running = false;
    }

    // ---- text table: src/main/assets/text.txt, one "id=text" a line, "\n" for a line break ----

    static void loadTexts(String asset) {
        texts.clear();
        InputStream in = ResourceLoader.getResourceAsStream(asset);
        if (in == null) {
            return;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null;) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("//")) {
                    texts.put(Integer.parseInt(line.substring(0, eq).trim()), line.substring(eq + 1).replace("\\n", "\n"));
                }
            }
        } catch (IOException e) {
            log("text table: " + e);
        }
        // The messages of a trigger volume that flips loadedFlag (kind 17).
        messageOn = getText(TEXT_LOADED_ON);
        messageOff = getText(TEXT_LOADED_OFF);
    }

    /** The text of id; Entity's overrides (ids 2000-2067) first, "" when the table lacks it. */
    static String getText(int id) {
        String s = Entity.getStr(id);
        if (s != null) {
            return s;
        }
        s = texts.get(id);
        return s == null ? "" : s;
    }

    /** The text in display order: language 17 is right-to-left, so its characters are reversed. */
    static String getShapedString(int id) {
        String s = getText(id);
        return language == 17 ? new StringBuilder(s).reverse().toString() : s;
    }

    /** Replaces %0, %1... (or %U when there is one value) by the values. */
    static String formatText(String text, String[] values) {
        for (int i = values.length - 1; i >= 0; i--) {
            text = text.replace("%" + i, values[i]);
        }
        return values.length > 0 ? text.replace("%U", values[0]) : text;
    }

    /** Digits grouped by three with the language's separator (',' or, for 3/4/5/10/11, '.'). */
    static String formatNumber(int value) {
        String digits = Integer.toString(Math.abs(value));
        char sep = language == 3 || language == 4 || language == 5 || language == 10 || language == 11 ? '.' : ',';
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                b.append(sep);
            }
            b.append(digits.charAt(i));
        }
        return value < 0 ? "-" + b : b.toString();
    }

    /** Inserts the value at the text's %U (or appends it). */
    static String insertValue(String text, int value) {
        return text.indexOf("%U") >= 0 ? text.replace("%U", formatNumber(value)) : text + formatNumber(value);
    }

    static int getCoinCount() {
        return RunnerLevel.getCoins();
    }

    /** The record line: best distance in metres. */
    static String getRecordText() {
        return formatNumber(RunnerLevel.getBestDistance()) + getText(956);
    }

    /** The rank for this run's distance against the record: texts 960-963. */
    static String getRankText() {
        int best = Math.max(RunnerLevel.getBestDistance(), 1);
        int pct = RunnerLevel.distance / 32 * 100 / best;
        return getText(pct >= 100 ? 960 : pct >= 75 ? 961 : pct >= 50 ? 962 : 963);
    }

    static int getTotalCount() {
        return RunnerLevel.totalDistance / 32;
    }

    /** Run progress in percent of the level length. */
    static float getProgress() {
        return levelInfo[8] == 0 ? 0 : Math.min(100f, RunnerLevel.totalDistance * 100f / levelInfo[8]);
    }

    static int getPanelValue() {
        return energy;
    }

    static boolean isPanelCollapsed() {
        return !statsShown;
    }

    /** Item description: text 700 + tab * 10 + category. */
    static String getDescription(int tab, int category) {
        return getText(700 + tab * 10 + category);
    }

    /** Draws text whose "%Inn" marks become frame nn of sprite (actors[3]). */
    static void drawIconText(Sprite font, String text, int x, int y, int anchor) {
        int i = text.indexOf("%I");
        if (i < 0 || i + 4 > text.length()) {
            font.drawString(graphics, text, x, y, anchor);
            return;
        }
        String head = text.substring(0, i);
        font.measure(head);
        font.drawString(graphics, head, x, y, 20);
        int w = Sprite.getTextWidth();
        actors[3].paintFrame(graphics, Integer.parseInt(text.substring(i + 2, i + 4)), x + w, y, 0);
        drawIconText(font, text.substring(i + 4), x + w + actors[3].getFrameWidth(Integer.parseInt(text.substring(i + 2, i + 4))), y, 20);
    }

    /** drawIconText inside a box, each line of the wrapped text in turn. */
    static void drawIconTextBox(Sprite font, String text, int x, int y, int w, int h, int anchor) {
        short[] lines = font.wrapText(text, w, h);
        int lineY = y;
        int start = 0;
        for (int i = 1; i <= lines[0]; i++) {
            int end = Math.min(lines[i], text.length());
            drawIconText(font, text.substring(start, end).trim(), x, lineY, anchor);
            start = end;
            lineY += font.getLineHeight();
        }
    }

    static boolean usesFontA() {
        return screenId == 36;
    }

    static boolean usesFontB() {
        return screenId == 6;
    }

    static void clearText() {
        hintText = null;
    }

    // ---- sounds: one placeholder sound (sound.wav) plays for every id ----

    private static SoundPool soundPool;
    private static int soundSample;
    private static int loopStream;

    static void initSound() {
        if (soundPool != null || AndroidUtils.getContext() == null) {
            return;
        }
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
        try (AssetFileDescriptor sound = AndroidUtils.getContext().getAssets().openFd("sound.wav")) {
            soundSample = soundPool.load(sound, 1);
        } catch (IOException e) {
            log("sound: " + e);
        }
    }

    private static int play(int id, boolean loop) {
        if (!soundEnabled || soundPool == null || id < 0) {
            return 0;
        }
        return soundPool.play(soundSample, volume / 100f, volume / 100f, 1, loop ? -1 : 0, 1f);
    }

    /** Plays sound id once. */
    static void playSound(int id) {
        play(id, false);
    }

    /** Script sound: mode 0 once, other modes looping (a new loop replaces the last). */
    static void playSoundEffect(int id, int mode) {
        if (mode == 0) {
            play(id, false);
        } else {
            if (loopStream != 0) {
                soundPool.stop(loopStream);
            }
            loopStream = play(id, true);
        }
    }

    static boolean isValidSlot(int id) {
        return id >= 0 && id < 100;
    }

    /** Sound volume 0-100. */
    static void setVolume(int v) {
        volume = v;
    }

    /** Channel 2's level (0-255) for the rising sound. */
    static void setLoopVolume(int level, int channel) {
        if (loopStream != 0) {
            soundPool.setVolume(loopStream, level / 255f, level / 255f);
        }
    }

    // ---- counters ----

    private static final int VALUE_KEY = 0x5A3C96E1;

    /** Stored form of a counter, so it is not kept in memory as is; decodeValue inverts it. */
    static int encodeValue(int value) {
        return Integer.rotateLeft(value ^ VALUE_KEY, 7);
    }

    static int decodeValue(int stored) {
        return Integer.rotateRight(stored, 7) ^ VALUE_KEY;
    }

    static int getKillCount() {
        return killCount;
    }

    static void setKillCount(int n) {
        killCount = n;
    }

    static void onEnemyDefeated(Enemy enemy) {
        currentScore += 100;
    }

    static void setRewardType(int t) {
        rewardType = t;
    }

    static void setRewardAmount(int n) {
        rewardAmount = n;
    }

    /** Pays the pending reward into energy. */
    static void addEnergy() {
        energy += rewardAmount;
        rewardAmount = 0;
    }

    static void onCollect() {
        currentScore += 10;
    }

    // ---- input over GLLib's key and touch state ----

    /** Touch phase from updateTouch: 0 none, 1 just pressed, 3 held, 4 dragged. */
    static int touchPhase;
    static int touchStartX, touchStartY;

    static boolean isKeyDown(int mask) {
        return (keysHeld & mask) != 0;
    }

    static boolean isAnyKeyPressed() {
        return keysPressed != 0 || touchPressed;
    }

    static boolean isInputBlocked() {
        return !inputEnabled || inputLocked;
    }

    /** Lets go of the keys: they count neither as held nor as pressed until pressed again. */
    static void releaseKey(int mask) {
        keysHeld &= ~mask;
        keysPressed &= ~mask;
    }

    /** A press of these keys that was let go within the frame still counts as held this frame. */
    static void consumeKey(int mask) {
        keysHeld |= keysPressed & mask;
    }

    static void updateTouch() {
        if (touchPressed) {
            touchStartX = touchX;
            touchStartY = touchY;
            touchPhase = 1;
        } else if (touchDown) {
            touchPhase = Math.abs(touchX - touchStartX) + Math.abs(touchY - touchStartY) > 20 ? 4 : 3;
        } else {
            touchPhase = 0;
        }
    }

    static void resetTouch() {
        touchPressed = false;
        touchDown = false;
        touchPhase = 0;
    }

    /** The touch in phase began inside the rectangle (pointers: the count of pointers, 2). */
    static boolean isTouchPressed(int pointers, int phase, int x, int y, int w, int h) {
        return touchPhase == phase && touchStartX >= x && touchStartX < x + w && touchStartY >= y && touchStartY < y + h;
    }

    /** The touch in phase is now inside the rectangle. */
    static boolean isTouchDown(int pointers, int phase, int x, int y, int w, int h) {
        return touchPhase == phase && touchX >= x && touchX < x + w && touchY >= y && touchY < y + h;
    }

    static boolean isTouching() {
        return touchDown;
    }

    /** The touch point inside rect (x, y, width, height), as Entity.getButtonRect makes it. */
    static boolean isTouchInside(int[] rect) {
        return touchX >= rect[0] && touchX < rect[0] + rect[2] && touchY >= rect[1] && touchY < rect[1] + rect[3];
    }

    /** A tap during a cutscene. */
    static boolean isSelectedHit() {
        return touchPressed || (keysPressed & 0x4020) != 0;
    }

    /** The drag of the current touch goes the way of gesture: 0 up, 1 down, 2 left, 3 right. */
    static boolean isSwipeDirection(int gesture) {
        if (touchPhase != 4) {
            return false;
        }
        int dx = touchX - touchStartX;
        int dy = touchY - touchStartY;
        int dir = Math.abs(dy) > Math.abs(dx) ? (dy < 0 ? 0 : 1) : (dx < 0 ? 2 : 3);
        return dir == gesture;
    }

    // ---- math and copies ----

    static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    static int max(int a, int b) {
        return a > b ? a : b;
    }

    static void copyInts(int[] src, int[] dst) {
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }

    static void copyShorts(short[] src, short[] dst) {
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }

    /** A random offset of 0-99 px ahead of the camera. */
    static int getRandomOffset() {
        return randomRange(0, 100);
    }

    // ---- modes ----

    static boolean isDistanceMode() {
        return mode == 1;
    }

    static boolean isModeSeven() {
        return mode == 7;
    }

    static boolean isMode(int m) {
        return mode == m;
    }

    static boolean isUnlimitedMode() {
        return mode == 2;
    }

    static boolean isIdle2() {
        return subMode == 0;
    }

    static boolean isSpecialLevel() {
        return levelId == 29;
    }

    static int getLevelId() {
        return levelId;
    }

    static boolean isSpecialState() {
        return stateFlags != 0;
    }

    static boolean hasStateFlag(int mask) {
        return (stateFlags & mask) != 0;
    }

    static void clearSpecialState() {
        stateFlags = 0;
    }

    static void setFlags(int mask) {
        stateFlags |= mask;
    }

    /** A type-44 script trigger runs while the game takes input. */
    static boolean isTriggerActive(Entity trigger) {
        return inputEnabled;
    }

    static boolean isSpecialItem(short[] record) {
        return record[0] == 64 && record.length > 8 && record[8] != 0;
    }

    static void logWarning() {
        log("warning");
    }

    /** Blocked trigger kinds 7 and 3 do nothing beyond the trigger's removal. */
    static void doNothingA() {
    }

    static void doNothingB() {
    }

    // ---- tiles of the two parts in play ----

    /**
     * Tile value at world column col, row row of the base part followed by the next part (each
     * part's rows start at its vertical offset); 0 outside.
     */
    static int getTileAt(int col, int row) {
        LevelSegment seg = baseLayer;
        byte[] data = baseTileData;
        if (seg != null && col >= seg.widthTiles) {
            col -= seg.widthTiles;
            seg = nextLayer;
            data = overlayTileData;
        }
        if (seg != null) {
            row -= seg.getYOffset() >> 5;
        }
        if (seg == null || data == null || col < 0 || row < 0 || col >= seg.widthTiles || row >= seg.heightTiles) {
            return 0;
        }
        int i = row * seg.widthTiles + col;
        return Config.shortTiles ? readShort(data, i << 1) & 0xffff : data[i] & 0xff;
    }

    /** Tile under the pixel (x, y). */
    static int getTileAtPixel(int x, int y) {
        return getTileAt(x >> 5, y >> 5);
    }

    /** Tile under the point (x, y) in 1/256 px. */
    static int getTileAtScaled(int x, int y) {
        return getTileAt(x >> 13, y >> 13);
    }

    /** Height of the base part in px. */
    static int getRowLimit() {
        return baseLayer.heightPx;
    }

    // ---- level parts ----

    /** Tileset ids of the base and next parts; a change reloads layer sprites 1 and 2. */
    static int[] tilesets = {-1, -1};

    static void loadTilesets(int baseId, int nextId) {
        // A tileset that isn't shipped keeps the layer's loaded sprite.
        Sprite s;
        if (tilesets[0] != baseId && (s = Sprite.load("tileset" + baseId)) != null) {
            layerSprites[1] = s;
        }
        if (tilesets[1] != nextId && (s = Sprite.load("tileset" + nextId)) != null) {
            layerSprites[2] = s;
        }
        tilesets[0] = baseId;
        tilesets[1] = nextId;
    }

    /**
     * Creates the part's object records from index first on and puts them in phase (0 base part,
     * 1 next part). Tags 63, 67, 68, 69 and 75 are the part's own records, not objects.
     */
    static void prepareSegment(LevelSegment seg, int first, int phase) {
        if (seg.entries == null) {
            return;
        }
        for (int i = first; i < seg.entries.length; i++) {
            short[] r = seg.entries[i];
            int tag = r[0];
            if (tag == 63 || tag == 67 || tag == 68 || tag == 69 || tag == 75) {
                continue;
            }
            // A type-64 record is a grid of [12] columns by [13] rows, or with no columns a group
            // laid out by a frame of actors[3] (Enemy.spawnGroup).
            if (tag == 64) {
                if (r[12] > 0) {
                    Enemy.createTileGrid(r, phase, false);
                } else {
                    Enemy.spawnGroup(r, phase);
                }
                continue;
            }
            Entity e = Entity.create(tag, 0, r);
            if (e != null) {
                e.attachToPhase(phase);
            }
        }
    }

    /** Parts come from LevelSegment's generated chain (takeFromPool) rather than copies. */
    static boolean usesSegmentPool() {
        return segmentPool;
    }

    static boolean segmentPool = true, generationPaused;

    static boolean isGenerationPaused() {
        return generationPaused;
    }

    /** A random palette slot for kind, or -1 when paletteTable has none. */
    static int pickSlot(int kind) {
        return paletteTable.length == 0 ? -1 : randomRange(0, paletteTable.length);
    }

    /** All palette slots were used (their flags are all set in spawnedFlags). */
    static boolean areAllSlotsUsed() {
        return paletteTable.length <= 3;
    }

    /** Zone viewport: the camera's y range becomes [top, bottom - screen height]. */
    static void setViewport(int top, int bottom) {
        worldBounds[9] = top;
        worldBounds[10] = Math.max(top, bottom - getScreenHeight());
    }

    /** Script viewport: the camera's least x becomes x and its y range [y, y2 + top]; left, w and h are not used. */
    static void setViewport(short x, short y, short y2, int left, int top, int w, int h) {
        worldBounds[7] = x;
        worldBounds[9] = y;
        worldBounds[10] = Math.max(y, y2 + top);
    }

    // ---- scripts ----

    /**
     * Loads the scripts of asset (e.g. "scripts.bin"): int count, then per script int key, int
     * block count, and per block int length and its bytes (big-endian ints, as DataInputStream).
     */
    static void loadScripts(String asset) throws IOException {
        InputStream in = ResourceLoader.getResourceAsStream(asset);
        if (in == null) {
            throw new IOException("no " + asset);
        }
        try (DataInputStream d = new DataInputStream(in)) {
            int n = d.readInt();
            scriptKeys = new int[n];
            scriptBlocks = new byte[n][][];
            for (int i = 0; i < n; i++) {
                scriptKeys[i] = d.readInt();
                scriptBlocks[i] = new byte[d.readInt()][];
                for (int b = 0; b < scriptBlocks[i].length; b++) {
                    scriptBlocks[i][b] = new byte[d.readInt()];
                    d.readFully(scriptBlocks[i][b]);
                }
            }
        }
    }

    /** Cutscene mode switch: the mode while a script runs, and input off until it retires (-3). */
    static void setMode(int scroll, int speed, boolean keep) {
        scrollMode = scroll;
        inputEnabled = scroll == -3;
    }

    static int scrollMode;

    static void setDefaultScroll() {
        scrollMode = 0;
    }

    static void setAltScroll() {
        scrollMode = 1;
    }

    /** A scroll power-up: the world's scroll speed (Enemy.scrollSpeedX, as script tool op 11 sets it). */
    static void adjustScroll(int mode, int value) {
        scrollMode = mode;
        Enemy.scrollSpeedX = value;
    }

    static void setTimeLimit(int t) {
        timeLimit = t;
    }

    /** A script's key press (op 110): pressed at the next Entity.readInput. */
    static void notifyKey(int key) {
        injectedKeys |= key;
    }

    static int injectedKeys;

    static void onStart() {
        sceneActive = true;
    }

    static void onStop() {
        sceneActive = false;
    }

    /** The frame's keys are dropped (a script took them), with what Entity has read of them. */
    static void processKeys() {
        releaseKey(-1);
        resetTouch();
        Entity.readInput();
    }

    // ---- HUD, dialogs, menus ----

    static void showHint() {
        hudVisible = true;
        hudTimer = 0;
    }

    static void resetHud() {
        hudTimer = 0;
        hudFrame = 0;
    }

    static void resetBar(int value) {
        progressValue = value;
    }

    /** Shows text as the hint line for the given seconds (counted by GLLib.tick). */
    static void showMessage(String text, int seconds) {
        hintText = text;
        messageSeconds = seconds;
    }

    /** Opens the full-screen dialog of texts first..last. */
    static void showDialog(int first, int last, int key, int cx, int cy) {
        DialogPanel.current = new DialogPanel();
        DialogPanel.current.start(null, actors[54], first, last, 0, key, cx, cy);
    }

    /** A popup: header text a, then text b. */
    static void showPopup(int a, int b) {
        showDialog(a, b, 16384, getScreenWidth() >> 1, 40);
    }

    static void onDialogClosed() {
        DialogPanel.current = null;
    }

    /**
     * The world's way out to the menu (a level-exit trigger, script tool op 2, a trigger without
     * its script): the run ends there as a finished one and the title menu comes back.
     */
    static void handleMenuInput() {
        RunnerLevel.finishing = true;
    }

    static void markReady() {
        screenId = 12;
    }

    static void beginMission() {
        screenId = 14;
    }

    static void openScreen() {
        fadeState = 0;
        fadePercent = 40;
    }

    /** Resets the run counters: kills and reward (full keeps the energy). */
    static void resetCounters(boolean full) {
        killCount = 0;
        rewardAmount = 0;
        if (!full) {
            energy = 0;
        }
    }

    static void resetCounters() {
        resetCounters(false);
    }

    /** Sets dirtyFlags[what]; while [1] is set, enemies' timers run double (Enemy.decrementTimer). */
    static void requestRedraw(int what) {
        dirtyFlags[what] = true;
    }

    /** Ends what requestRedraw asked for (the kinds that request it reset it in a later state). */
    static void resetFrameFlag() {
        Arrays.fill(dirtyFlags, false);
    }

    static void applyUnlockFlag(int id) {
        int i = indexOfItem(id, unlockStates);
        if (i >= 0) {
            unlockStates[i + 1] = 2;
        }
    }


    /** Plays effect sprite's animation anim once over the screen. */
    static void playEffect(Sprite sprite, int anim) {
        effectAnim = new Animation(sprite, getScreenWidth() >> 1, getScreenHeight() >> 1);
        effectAnim.setAnim(anim, 1);
    }

    static Animation effectAnim;

    // ---- items ----

    /** Index of groupId among the pairs (groupId, state) of states, -1 when absent. */
    static int indexOfItem(int groupId, int[] states) {
        for (int i = 0; i < states.length; i += 2) {
            if (states[i] == groupId) {
                return i;
            }
        }
        return -1;
    }

    /** 4 equipped, 2 unlocked, 1 locked. */
    static int getItemState(int groupId) {
        int i = indexOfItem(groupId, equipStates);
        if (i >= 0 && equipStates[i + 1] == 2) {
            return 4;
        }
        i = indexOfItem(groupId, unlockStates);
        return i >= 0 && unlockStates[i + 1] == 2 ? 2 : 1;
    }

    static void setItemFlags(Entity item, int mask) {
        item.setFlag(mask);
    }

    /** Shows the item's state: flag 64 while equipped. */
    static void refreshItem(Entity item) {
        if (getItemState(item.groupId) == 4) {
            item.setFlag(64);
        } else {
            item.unsetFlag(64);
        }
    }

    static boolean isFixedItem(Object[] fixed, Entity item) {
        for (Object o : fixed) {
            if (o == item) {
                return true;
            }
        }
        return false;
    }

    static boolean isScrollItem(Entity[] list, Entity item) {
        return !isFixedItem(fixedItems, item) && isFixedItem(list, item);
    }

    // ---- drawing helpers ----

    static void resetClip() {
        setClip(0, 0, getScreenWidth(), getScreenHeight());
    }

    static void restoreBlend() {
        disableEffect(EFFECT_ALPHA, true);
    }

    static void fillRect(Graphics g, float x, float y, int w, int h) {
        g.fillRect((int) x, (int) y, w, h);
    }

    /** A line from (x1, y1) to (x2, y2), world pixels, in screen coordinates. */
    static void drawArrow(int x1, int y1, int x2, int y2) {
        drawLine(x1 - Enemy.cameraX, y1 - Enemy.cameraY, x2 - Enemy.cameraX, y2 - Enemy.cameraY);
    }

    // ---- frame, menu and level ----

    /** Screens: the title menu, and the level (12: Entity projects the world through the camera). */
    static final int SCREEN_MENU = 1, SCREEN_LEVEL = 12;
    /** Text ids of the menu and the HUD in text.txt. */
    static final int TEXT_TITLE = 1000, TEXT_PLAY = 1001, TEXT_DISTANCE = 1002, TEXT_COINS = 1003;
    static final int TEXT_LOADED_ON = 1030, TEXT_LOADED_OFF = 1031;
    /** Frame time in ms: Config.fps frames a second. */
    public static final int FRAME_MS = 1000 / Config.fps;
    /** The menu's buttons (type 3 in Entity.activeList) and the focused one. */
    static Entity[] menuButtons = new Entity[0];
    static int menuFocus;
    /** Ground line of the parts in px from a part's top (the player's feet), from level.txt. */
    static int groundY = 288;
    private static boolean levelLoaded;

    /** Once at start: measuring target, sprites, texts, sound, then the title menu. */
    public static void launch() {
        graphics.setTarget(new CanvasTarget(null));
        init();
        // A new launch starts afresh: no run behind it, no dialog open.
        RunnerLevel.runOver = false;
        DialogPanel.current = null;
        DialogPanel.tickCurrent();
        openMenu();
    }

    public static void resumeGame() {
        startTicks();
    }

    public static void pauseGame() {
        stopTicks();
    }

    /** One game frame of FRAME_MS: the menu or the level, drawn through graphics. */
    public static void frame() {
        startFrame(FRAME_MS);
        // The world's screens run the level: 12, and 14 that a shot sent back begins
        // (beginMission); Entity.updateScreenPos projects both through the camera.
        if (screenId != SCREEN_MENU) {
            levelFrame();
        } else {
            menuFrame();
        }
    }

    /** The title menu: a title label, a "Play" button with its label. */
    static void openMenu() {
        Entity.buildMasks();
        Entity.buildCostTables();
        Entity.clearActive();
        screenId = SCREEN_MENU;
        Entity.create(4, 1, new short[] {4, -1, 400, 150, 0, TEXT_TITLE, 4, 1, 0, 1, 0, 0, 0, 100, 20, -1, -1});
        Entity play = Entity.create(3, 1, new short[] {3, 1, 400, 300, 5, 0, 1, 0, 0, 1, 1, -1, 0, 0, 0, 0, 0, 0, 0,
                -1, 1, 500, 300, 20, -1, -1, -1});
        Entity.create(4, 1, new short[] {4, -1, 400, 300, 0, TEXT_PLAY, 4, 1, 0, 2, 0, 0, 0, 100, 20, -1, -1});
        menuButtons = new Entity[] {play};
        menuFocus = 0;
        focusedWidget = play;
        if (RunnerLevel.runOver) {
            // Back from a run: the first end of a run has its dialog (trigger entry 4: event 0,
            // the focused widget's category 1).
            DialogPanel.tryTrigger(0, 1, 2);
        }
    }

    static void menuFrame() {
        setColor(0x203040);
        fillRect(graphics, 0, 0, getScreenWidth(), getScreenHeight());
        boolean dialog = DialogPanel.tickCurrent();
        if (!dialog) {
            updateTouch();
            if (isKeyPressed(0x1010)) {
                menuFocus = (menuFocus + menuButtons.length - 1) % menuButtons.length;
            } else if (isKeyPressed(0x2040)) {
                menuFocus = (menuFocus + 1) % menuButtons.length;
            }
        }
        Entity pressed = null;
        for (int i = 0; i < menuButtons.length; i++) {
            Entity button = menuButtons[i];
            button.setFlag4(i == menuFocus);
            if (i == menuFocus) {
                focusedWidget = button;
            }
            boolean wasTouched = button.isFlagSet(1);
            button.initBounds();
            // The hit box is the button as drawn, scaled by data[21] / data[22] percent around its centre.
            button.bbox[0] -= button.bbox[2] * (button.data[21] - 100) / 200;
            button.bbox[1] -= button.bbox[3] * (button.data[22] - 100) / 200;
            button.bbox[2] = button.bbox[2] * button.data[21] / 100;
            button.bbox[3] = button.bbox[3] * button.data[22] / 100;
            if (!dialog) {
                button.updateTouchFlag();
                if (wasTouched && touchReleased && isTouchInside(button.bbox) || i == menuFocus && isKeyPressed(0x4020)) {
                    pressed = button;
                }
            }
        }
        for (int i = 0; i < Entity.activeCount; i++) {
            Entity.activeList[i].render();
        }
        if (dialog) {
            DialogPanel.drawCurrent();
        }
        if (pressed != null) {
            playSound(0);
            startLevel();
        }
    }

    /**
     * Starts the level in the order the world code needs (level.txt's parts become LevelSegment's
     * templates, the chain is seeded and the first two parts are put in play).
     */
    static void startLevel() {
        Entity.clearActive();
        screenId = SCREEN_LEVEL;
        mode = 0;
        levelId = 0;
        resetFrameFlag();
        try {
            if (!levelLoaded) {
                loadLevel("level.txt");
                loadScripts("scripts.bin");
                levelLoaded = true;
            }
        } catch (IOException e) {
            log("level: " + e);
        }
        LevelSegment.clearAll();
        LevelSegment.resetState();
        LevelSegment.appendSegment(enemyGroups[0][0], 0, 0, 0);
        baseLayer = LevelSegment.firstSegment;
        // No next part from the last run: each run's first chain keeps its offsets as generated.
        nextLayer = null;
        LevelSegment.generateNext();
        baseLayer.offsetX = 0;
        baseLayer.reloadLayers();
        nextLayer = baseLayer.takeOrClone();
        nextLayer.restoreLayers(baseLayer);
        viewLayer = baseLayer;
        // The view layer's layer 0: the background map (handle 0) the flock's open-sky test reads.
        LevelSegment.loadCurrentSprite();
        // The water the background slot draws at the bottom of the parts.
        waterAnim = new Animation(layerSprites[3], 0, 0);
        waterAnim.setAnim(0, -1);
        baseTileData = baseLayer.extraData;
        overlayTileData = nextLayer.extraData;
        worldBounds[2] = baseLayer.widthPx + nextLayer.widthPx;
        worldBounds[3] = 0x1680;
        worldBounds[0] = baseLayer.widthTiles + nextLayer.widthTiles;
        worldBounds[1] = 180;
        worldBounds[4] = worldBounds[0] * worldBounds[1];
        worldBounds[7] = 0;
        worldBounds[9] = 0;
        worldBounds[8] = worldBounds[2] - getScreenWidth();
        worldBounds[10] = worldBounds[3] - getScreenHeight();
        ScriptRunner.releaseAll();
        ScriptRunner.resetEntries();
        DialogPanel.current = null;
        LevelSegment.mapSwitched = false;
        RunnerLevel.player = null;
        // No companion of an earlier run stays the level's chaser.
        Enemy.activeEnemy = null;
        RunnerLevel.coins = 0;
        hudVisible = false;
        progressValue = 0;

        Entity.buildMasks();
        Entity.buildCostTables();
        Entity.resetWorld();
        Enemy.cameraX = 0;
        Enemy.cameraY = baseLayer.getYOffset() + groundY - 400;
        Entity.spawnCamera();
        Entity.create(0, 0, new short[] {0, -1, 100, (short) (baseLayer.getYOffset() + groundY), 0, 0, 0, 50});
        // The camera follows the player (Enemy.updateCamera, called by the player's update).
        Enemy.focus = RunnerLevel.player;
        Entity.spawnLayers();
        Entity.spawnTiles();
        // Each part's records see its own bonus flag, as at a part switch (Entity.updateWorld).
        hasAlt = baseLayer.isSpecialStart();
        prepareSegment(baseLayer, 0, 0);
        hasAlt = nextLayer.isSpecialStart();
        prepareSegment(nextLayer, 0, 1);
        Entity.sortByGroup(0);
        Entity.relayoutAll(false);
        Enemy.saveCursor();
    }

    /** A level frame: input, world, dialogs, then the world's drawing, the HUD and the dialog. */
    static void levelFrame() {
        boolean dialog = DialogPanel.tickCurrent();
        if (!dialog && DialogPanel.current != null) {
            // A script's dialog: the world waits until the panel closes.
            DialogPanel.current.update();
            if (!DialogPanel.current.isActive()) {
                DialogPanel.current = null;
            }
        } else if (!dialog) {
            keysPressed |= injectedKeys;
            injectedKeys = 0;
            Entity.readInput();
            Entity.updateWorld();
            Entity.spawnLoop();
            LevelSegment.mapSwitched = false;
        }
        setColor(0x7ec0ee);
        fillRect(graphics, 0, 0, getScreenWidth(), getScreenHeight());
        Entity.drawSorted();
        drawHud();
        if (dialog) {
            DialogPanel.drawCurrent();
        } else if (DialogPanel.current != null) {
            DialogPanel.current.draw();
        }
        if (RunnerLevel.isRunOver() || RunnerLevel.isFinishing()) {
            // The run's distance counts for the record, whether it ended in death or at its end.
            RunnerLevel.maxDistance = Math.max(RunnerLevel.maxDistance, RunnerLevel.distance);
            RunnerLevel.runOver = true;
            ScriptRunner.releaseAll();
            DialogPanel.current = null;
            openMenu();
        }
    }

    /**
     * Distance in metres (32 px) and coins, top left; the script hint line under them; the script's
     * prompt, bar and effect.
     */
    static void drawHud() {
        Entity.drawText(getText(TEXT_DISTANCE) + formatNumber(RunnerLevel.distance / 32) + getText(956), 20, 20, 0, 0, 0, 100);
        Entity.drawText(getText(TEXT_COINS) + formatNumber(RunnerLevel.getCoins()), 20, 50, 0, 1, 0, 100);
        if (hintText != null) {
            Entity.drawText(hintText, 400, 90, 0, 0, 3, 100);
        }
        // The script's prompt: its sprite, and an arrow the way of the swipe that answers it.
        if (hudVisible) {
            promptAnim.setPosition(400, 200);
            promptAnim.update(frameDelta);
            promptAnim.draw();
            int dir = RunnerLevel.gestureFor(promptAnim.getAnimId());
            int dx = dir == 2 ? -1 : dir == 3 ? 1 : 0;
            int dy = dir == 0 ? -1 : dir == 1 ? 1 : 0;
            setColor(0xffffff);
            fillTriangle(400 + dx * 90, 184 + dy * 90, 400 + dx * 50 - dy * 25, 184 + dy * 50 + dx * 25,
                    400 + dx * 50 + dy * 25, 184 + dy * 50 - dx * 25);
        }
        // The bar at resetBar's value (percent), top right.
        if (progressValue > 0) {
            setColor(0x404040);
            fillRect(graphics, 580, 20, 200, 16);
            setColor(0x40d040);
            fillRect(graphics, 580, 20, Math.min(progressValue, 100) * 2, 16);
        }
        // playEffect's animation, played once over the screen.
        if (effectAnim != null) {
            effectAnim.update(frameDelta);
            effectAnim.draw();
            if (effectAnim.isAnimEnded()) {
                effectAnim = null;
            }
        }
    }

    /**
     * Reads the level (e.g. "level.txt"), one statement a line, '#' a comment: "length PX" the
     * run's length; "ground Y" the parts' ground line in px from a part's top; "part T W H" starts
     * template T of W x H tiles of 32 px ("part T W H or": a part that a run may meet instead of
     * the one before it); "rec V..." is one object record of that part (type,
     * groupId, x px, y px from the part's top, then the type's fields); "layer L" starts the
     * part's tile layer L (1 or 2) and each "row ..." line after it is a row of its tiles (tile n
     * is frame n of the layer's sprite, -1 empty; missing rows are empty); layer 0 is the part's
     * tile map that the world code tests (0 empty, 9 and above solid). Each part becomes a
     * LevelSegment template (size, records, tile map and layers little-endian, an empty background
     * layer) in its own group of enemyGroups.
     */
    static void loadLevel(String asset) throws IOException {
        InputStream in = ResourceLoader.getResourceAsStream(asset);
        if (in == null) {
            throw new IOException("no " + asset);
        }
        ArrayList<int[]> parts = new ArrayList<>();
        ArrayList<ByteArrayOutputStream> records = new ArrayList<>();
        ArrayList<byte[][]> layers = new ArrayList<>();
        ArrayList<int[]> positions = new ArrayList<>();
        int layer = 0;
        int row = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null;) {
                String[] w = line.trim().split("\\s+");
                if (w[0].equals("length")) {
                    levelInfo[8] = Integer.parseInt(w[1]);
                } else if (w[0].equals("ground")) {
                    groundY = Integer.parseInt(w[1]);
                } else if (w[0].equals("part")) {
                    if (w.length > 4 && w[4].equals("or")) {
                        positions.get(positions.size() - 1)[1] = parts.size();
                    } else {
                        positions.add(new int[] {parts.size(), parts.size()});
                    }
                    parts.add(new int[] {Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])});
                    records.add(new ByteArrayOutputStream());
                    int cells = Integer.parseInt(w[2]) * Integer.parseInt(w[3]);
                    byte[][] tiles = {new byte[cells * 2], new byte[cells * 2], new byte[cells * 2]};
                    Arrays.fill(tiles[1], (byte) -1);
                    Arrays.fill(tiles[2], (byte) -1);
                    layers.add(tiles);
                } else if (w[0].equals("layer")) {
                    layer = Integer.parseInt(w[1]);
                    row = 0;
                } else if (w[0].equals("row")) {
                    byte[] tiles = layers.get(layers.size() - 1)[layer];
                    int width = parts.get(parts.size() - 1)[1];
                    for (int i = 1; i < w.length; i++) {
                        int v = Integer.parseInt(w[i]);
                        tiles[(row * width + i - 1) * 2] = (byte) v;
                        tiles[(row * width + i - 1) * 2 + 1] = (byte) (v >> 8);
                    }
                    row++;
                } else if (w[0].equals("rec")) {
                    ByteArrayOutputStream out = records.get(records.size() - 1);
                    out.write(w.length - 1);
                    for (int i = 1; i < w.length; i++) {
                        int v = Integer.parseInt(w[i]);
                        out.write(v & 0xff);
                        out.write(v >> 8 & 0xff);
                    }
                }
            }
        }
        // Each part is a group of its own, and position k of a batch (4 to 6 parts) takes the part
        // at the position after the k-th, so the parts follow one another in the order level.txt
        // gives them; a position of several parts takes one of them at random.
        int n = parts.size();
        enemyGroups = new short[n][1];
        for (int i = 0; i < n; i++) {
            enemyGroups[i][0] = (short) parts.get(i)[0];
        }
        weaponGroups = itemGroups = bonusGroups = stageGroups = new short[0][];
        segmentRanges = new short[3][];
        for (int r = 0; r < 3; r++) {
            segmentRanges[r] = new short[(r + 4) * 2];
            for (int k = 0; k < r + 4; k++) {
                int[] position = positions.get((k + 1) % positions.size());
                segmentRanges[r][k * 2] = (short) position[0];
                segmentRanges[r][k * 2 + 1] = (short) position[1];
            }
        }
        paletteTable = new int[0][];
        for (int i = 0; i < parts.size(); i++) {
            int[] p = parts.get(i);
            byte[] size = {(byte) p[1], (byte) (p[1] >> 8), (byte) p[2], (byte) (p[2] >> 8)};
            LevelSegment part = new LevelSegment(i, size, records.get(i).toByteArray(), layers.get(i)[0], null, p[0]);
            // The background layer (0) is empty: open sky.
            byte[] sky = new byte[p[1] * p[2] * 2];
            Arrays.fill(sky, (byte) -1);
            part.setLayer(0, null, size, sky, null);
            part.setLayer(1, null, size, layers.get(i)[1], null);
            part.setLayer(2, null, size, layers.get(i)[2], null);
        }
    }
}
