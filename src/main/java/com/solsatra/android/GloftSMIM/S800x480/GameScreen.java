/*
 * The game class: the state the world, enemy, script, dialog and level-part code share (sprite
 * tables, the level parts in play, modes, menu/tab/item selection, fades), the text table, the
 * sounds, stored counters, frame timing and the game's reading of GLLib's key and touch state.
 * The launcher calls init() once (sprites, texts, sounds), loadScripts() per level,
 * startTicks()/stopTicks() on resume/pause, and startFrame(ms) at the start of each frame.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.solsatra.android.wrapper.AndroidUtils;
import com.solsatra.android.wrapper.ResourceLoader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.microedition.b.ac;

public class GameScreen extends GLLib {

   // ---- sprites ----

   /** Sprite tables filled by init from the sprite definitions actor<i>, effect<i>, layer<i>. */
   static Sprite[] actors = new Sprite[67];
   static Sprite[] effects = new Sprite[27];
   static Sprite[] layerSprites = new Sprite[4];
   /** Record sprite code -> actors index (identity until level data says otherwise). */
   static int[] spriteIds = new int[67];
   static Animation waterAnim;
   static Animation progressSpriteA, progressSpriteB, progressSpriteC;
   /** The prompt HUD sprite (anims 27, 30, 38, 39), shown while hudVisible. */
   static Animation spriteB;

   // ---- level parts and world ----

   static LevelSegment baseLayer, dataB, viewLayer;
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
   /** Scripts: mapData[i] is script i's blocks, mapIds[i] its key (level slot << 16 | script slot). */
   static byte[][][] mapData = new byte[0][][];
   static int[] mapIds = new int[0];
   static int levelId, baseLevel, levelY, levelZ, lastPage;
   static int[] counters2 = new int[3];
   static boolean flagB, flagC;

   // ---- modes ----

   static int mode, subMode, currentWorld, gameMode, screenId, menuId;
   static int curCol, curRow, curIndex;
   static boolean altTheme, altLayout, bonusEnabled, hasAlt, followEnabled = true, cheatsOn, inputEnabled = true,
         inputLocked, loadedFlag, zoomEnabled, paused, debugMode2, autoFire, autoSkip, sceneActive, hudVisible,
         hasHud = true, eventPending, isLoaded, soundEnabled = true, vibrationEnabled, panelShown, statsShown,
         statsLocked, buttonsEnabled = true, buttonHighlighted;
   static boolean[] dirtyFlags = new boolean[2];
   static int speedLimit = 100, deathCause = -1, eventId, hudTimer, hudFrame, progressValue, pendingCount,
         killCount, rewardType, rewardAmount, energy, stateFlags, timeLimit, volume = 100, buttonOffsetX, scrollOffset;
   static String deviceModel = android.os.Build.MODEL;
   static Entity focusedWidget;
   static int[] sfxIds = new int[0];
   static Object[] fixedItems = new Object[0];
   /** Frame of actors[47] that the channel markers draw. */
   static int soundId;

   // ---- frame timing ----

   /** ms since the last frame; the game speed percent; slow motion (timerActive at timerSpeed percent). */
   static int frameDelta = 62, frameTimeMax = 100, timerSpeed = 100;
   static boolean timerActive;
   /** Frames since the start; prompt windows count in it. */
   static int frameCounter2;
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
      spriteB = new Animation(actors[47], 0, 0);
      loadTexts("text.txt");
      initSound();
   }

   /** Starts a frame of ms milliseconds (0: measured since the last call). */
   static void startFrame(int ms) {
      long now = System.currentTimeMillis();
      frameDelta = ms > 0 ? ms : lastFrameTime == 0 ? 62 : (int) Math.min(now - lastFrameTime, 250);
      lastFrameTime = now;
      frameCounter2++;
      for (; secondsSeen < seconds; secondsSeen++) {
         if (timeLimit > 0) {
            timeLimit--;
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
         new Thread(new TickTask(), "tick").start();
      }
   }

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

   static int getInsertValue() {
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
      try {
         soundSample = soundPool.load(AndroidUtils.getContext().getAssets().openFd("sound.wav"), 1);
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

   /** Plays sound id on the sound channel. */
   static void enableItem(int id) {
      play(id, false);
   }

   /** Plays sound id on the effect channel. */
   static void disableItem(int id) {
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
   static void initAudioChannel(int level, int channel) {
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

   /** The touch in phase began inside the rectangle (pointer is the count of pointers, 2). */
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

   /** The touch point inside rect (left, top, right, bottom). */
   static boolean isTouchInside(int[] rect) {
      return touchX >= rect[0] && touchX < rect[2] && touchY >= rect[1] && touchY < rect[3];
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

   /** Tile value at column col, row row of the base part followed by the next part; 0 outside. */
   static int getTileAt(int col, int row) {
      LevelSegment seg = baseLayer;
      byte[] data = baseTileData;
      if (seg != null && col >= seg.widthTiles) {
         col -= seg.widthTiles;
         seg = dataB;
         data = overlayTileData;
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
      if (tilesets[0] != baseId) {
         layerSprites[1] = Sprite.load("tileset" + baseId);
      }
      if (tilesets[1] != nextId) {
         layerSprites[2] = Sprite.load("tileset" + nextId);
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
   static boolean areSlotsFree() {
      return paletteTable.length <= 3;
   }

   /** Zone viewport: the camera's y range becomes [top, bottom - screen height]. */
   static void setViewport(int top, int bottom) {
      worldBounds[9] = top;
      worldBounds[10] = Math.max(top, bottom - getScreenHeight());
   }

   /** Script viewport: x range [x, x2], y range [y, y + h - height of view]. */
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
         mapIds = new int[n];
         mapData = new byte[n][][];
         for (int i = 0; i < n; i++) {
            mapIds[i] = d.readInt();
            mapData[i] = new byte[d.readInt()][];
            for (int b = 0; b < mapData[i].length; b++) {
               mapData[i][b] = new byte[d.readInt()];
               d.readFully(mapData[i][b]);
            }
         }
      }
   }

   /** Cutscene mode switch: scroll mode and camera speed while a script runs (retire: -3, -2). */
   static void setMode(int scroll, int speed, boolean keep) {
      scrollMode = scroll;
      scrollSpeed = speed;
      inputEnabled = scroll == -3;
   }

   static int scrollMode, scrollSpeed;

   static void setDefaultScroll() {
      scrollMode = 0;
   }

   static void setAltScroll() {
      scrollMode = 1;
   }

   static void adjustScroll(int mode, int value) {
      scrollMode = mode;
      scrollSpeed = value;
   }

   static void advanceScroll() {
      scrollSpeed++;
   }

   static void setTimeLimit(int t) {
      timeLimit = t;
   }

   static void notifyKey(int key) {
      keysPressed |= key;
   }

   static void onStart() {
      sceneActive = true;
   }

   static void onStop() {
      sceneActive = false;
   }

   /** The frame's key presses are dropped (a script took them). */
   static void processKeys() {
      keysPressed = 0;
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

   /** The pause menu (screen 4). */
   static void handleMenuInput() {
      screenId = 4;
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

   static void requestRedraw(int what) {
      dirtyFlags[0] = true;
   }

   static void resetFrameFlag() {
      dirtyFlags[0] = false;
   }

   static void applyUnlockFlag(int id) {
      int i = indexOfItem(id, unlockStates);
      if (i >= 0) {
         unlockStates[i + 1] = 2;
      }
   }

   static void handleActorEvent(Enemy enemy) {
      onEnemyDefeated(enemy);
   }

   static int cachedState;

   static void setCachedState(int v) {
      cachedState = v;
   }

   static int getScaledYq() {
      return cachedState;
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
      disableEffect(12, true);
   }

   static void fillRect(ac g, float x, float y, int w, int h) {
      g.fillRect((int) x, (int) y, w, h);
   }

   /** A line from (x1, y1) to (x2, y2), world pixels, in screen coordinates. */
   static void drawArrow(int x1, int y1, int x2, int y2) {
      drawLine(x1 - Enemy.cameraX, y1 - Enemy.cameraY, x2 - Enemy.cameraX, y2 - Enemy.cameraY);
   }
}
