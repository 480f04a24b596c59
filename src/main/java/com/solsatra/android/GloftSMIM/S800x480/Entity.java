/*
 * Runs the scrolling world and the menu widgets from one class, Entity. Each object keeps a
 * position in 1/256-pixel units and the short[] record it was built from, and onEvent routes each
 * event to per-type code: -1/-2 set it up, 0 updates it, 2 draws it, 5 rebuilds its bounds and 6
 * announces its removal. Static arrays hold shared state: the registry in entities, the per-frame
 * tick and draw lists, separate UI lists filled by create, and a sorted list of ground segments.
 * Each frame, updateWorld first handles the switch to the next map part, then compacts dead
 * entities, culls, and fills pendingEntities and sortedEntities, and finally ticks them.
 * drawSorted then paints sortedEntities under the eased zoom percent. readInput fills the static
 * key booleans, and applyMask reads them back by bitmask.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.lang.reflect.Array;

public class Entity extends Animation {

    /**
     * Number of occupied slots at the front of entities; register appends at this index and
     * compact lowers it after dead entries are squeezed out.
     */
    static int entityCount;

    /**
     * Count of entities collected by updateWorld for this frame's tick pass; updateWorld resets it
     * to zero at the start of every call.
     */
    private static int pendingCount;

    /**
     * Length of the priority-ordered draw list; addSorted stops inserting at 199 so the shift in
     * insertAt always has a free slot at the end.
     */
    static int sortedCount;

    /**
     * Set by kill; compact only rewrites the registry when this is true, then clears it.
     */
    private static boolean needsCompact;

    /**
     * Global bitmask tested by hasFlag; bits 8, 0x10, 0x80 and 0x200 mute input groups in
     * readInput and are cleared at its end, bit 4 freezes the player and type-66 entities in tick,
     * and resetWorld zeroes the whole mask.
     */
    private static int flagBits;

    /**
     * Counts map switches made while the companion is in mode twenty-two with vars[13] equal to 1;
     * on the third switch it stops at 3 and moves the companion's vars[13] to 2.
     */
    static int mapChangeCount;

    /**
     * Counts map switches while the companion is in mode eighteen and state 11, held at a maximum
     * of 2.
     */
    static int tutorialCount;

    /**
     * Value stored by setTarget just before it dispatches an event, so the handler can read it
     * together with lastTarget.
     */
    static int lastTargetValue;

    /**
     * Filled by readInput from key mask 0x404 or a touch on the left half of the screen, and
     * forced false when the global flag 0x10 is set or input is disabled.
     */
    public static boolean keyLeft;

    /**
     * Filled by readInput from key mask 0x900; applyMask reports it under mask bit 256.
     */
    private static boolean keyFire;

    public static boolean keyLeftHeld;

    private static boolean keyUp;

    private static boolean keyDown;

    private static boolean keySelect;

    private static boolean keyB;

    private static boolean keyC;

    private static boolean keyD;

    public static boolean keyE;

    /**
     * Filled from key mask 0x4020 or a touch on the right half of the screen; it is forced false
     * while GameScreen.cheatsOn is set or global flag 8 is up.
     */
    public static boolean keyRight;

    /**
     * Held-state companion of keyRight: key 0x4020 held, or a held touch on the right half of the
     * screen.
     */
    public static boolean keyRightHeld;

    private static boolean pressedAny;

    /**
     * Fill level of activeList, which create kind 1 appends to; clearActive resets it.
     */
    static int activeCount;

    /**
     * Fill level of childList; the slot-2 background entity ticks and draws exactly this many
     * children.
     */
    private static int childCount;

    static int groupCount;

    static int effectCount;

    static int ringCount;

    static int flashCount;

    static int burstCount;

    /**
     * Frame width of the grass sprite measured at slot-1 setup; slot 1 uses it to wrap its scroll
     * offset and to tile its drawing.
     */
    private static int grassWidth;

    /**
     * Frame width of the far background sprite measured at slot-0 setup; it sets the wrap period
     * and the tiling step for slot 0.
     */
    private static int farWidth;

    /**
     * Vertical travel allowed for grassScrollY, in 1/256 pixels, derived from the ground sprite's
     * bottom edge minus the grass marker's y.
     */
    private static int grassRange;

    private static int zoomCounter;

    /**
     * Frames left to ease percent toward targetPercent; drawSorted divides the remaining gap by
     * this value and then decrements it.
     */
    private static int zoomSteps;

    /**
     * Created on first use by drawButton to show an extra looping animation over buttons whose
     * vars[18] is 1.
     */
    static Animation hintAnim;

    /**
     * Created on first use by drawTextBox to draw a small animation at the "%s" split point of
     * item descriptions.
     */
    private static Animation cursorAnim;

    /**
     * Set to Integer.MIN_VALUE by measureText so drawTextBox stores the wrapped text height here
     * and returns without drawing.
     */
    private static int measureResult;

    /**
     * Pixel widths of animations 2 to 6 of actors[5], measured once by the first type-73 entity
     * and reused to choose the frame closest to each beam's length.
     */
    private static int[] frameWidths;

    /**
     * Number of type-66 entities collected into deferredA during this frame's culling pass.
     */
    static int deferredCountA;

    static int deferredCountB;

    static int deferredCountC;

    static int spareCount;

    /**
     * Per-type start index into vars for each feature column, plus the total vars size in the last
     * column; filled by buildCostTables.
     */
    private static byte[] varOffsets;

    /**
     * Same layout as varOffsets, but for indices into the children array.
     */
    private static byte[] childOffsets;

    /**
     * Registry of world entities, kept sorted by groupId (ungrouped last) after sortByGroup so
     * findEntity can binary-search it; extra entities beyond 1500 are silently dropped.
     */
    static Entity[] entities = new Entity[1500];

    /**
     * This frame's draw list, ordered by ascending priority and then by worldY.
     */
    static Entity[] sortedEntities = new Entity[200];

    /**
     * This frame's tick list, in registry order.
     */
    private static Entity[] pendingEntities = new Entity[200];

    /**
     * Per-slot counters indexed by a type-64 entity's vars[10]; the slot is zeroed when that
     * entity's map part is left, and all slots are zeroed by resetWorld.
     */
    static byte[] triggerTimers = new byte[100];

    /**
     * Shared output buffer for sprite marker points; findMarker turns its two (x, y) pairs into
     * world-relative 1/256-pixel offsets, and onHit reads them right away.
     */
    public static int[] pointBuf = new int[4];

    /**
     * UI items created by create kind 1; several draw and text routines pick out specific items by
     * fixed indices into this array.
     */
    static Entity[] activeList = new Entity[200];

    /**
     * Entities created by create kind 2; they are ticked and drawn by the slot-2 background entity
     * with parallax offsets instead of through the sorted list.
     */
    private static Entity[] childList = new Entity[40];

    static int scrollPos = 0;

    static int scrollLimit = 120;

    static Entity[] groupList = new Entity[200];

    static Entity[] effectList = new Entity[200];

    static Entity[] ringList = new Entity[200];

    static Entity[] flashList = new Entity[200];

    /** The progress label of screen 32's item activeList[4], built once and measured. */
    private static StringBuffer progressLabel = new StringBuffer();

    static Entity[] burstList = new Entity[200];

    /**
     * Scratch rectangle used by type-74 segment registration, by the widened hit test of type 73,
     * and by the frame width measurement.
     */
    static int[] scratchA = new int[4];

    static int[] scratchB = new int[4];

    static int[] scratchC = new int[4];

    /**
     * Backing storage for lineCells; the same array is returned every call, so its contents are
     * only valid until the next call.
     */
    private static int[] lineBuf = new int[100];

    static Entity lastTarget = null;

    /**
     * Background entities of type 101, indexed by their slot number data[4]; spawnLayers fills
     * slots 0 to 4.
     */
    private static Entity[] rootList = new Entity[6];

    /**
     * Type-66 entities seen this frame, collected unless they carry flag 0x40; they are also added
     * to the tick list.
     */
    static Entity[] deferredA = new Entity[30];

    /**
     * Type-65 entities seen this frame, collected the same way as deferredA and also ticked
     * through the pending list.
     */
    static Entity[] deferredB = new Entity[40];

    /**
     * Type-43 entities seen this frame; unlike the other deferred lists they skip the pending list
     * and are ticked afterwards by tickDeferredC.
     */
    static Entity[] deferredC = new Entity[10];

    private static int deferredLimit = 10;

    /**
     * A 10-by-4 int matrix made through reflection; Array.newInstance with the dimensions {10, 4}
     * gives the same shape as new int[10][4].
     */
    static int[][] grid;

    private static int gridRows;

    /**
     * Thirteen feature rows; row j lists the entity types that have feature j. buildMasks turns
     * this into bitmasks and buildCostTables into slot offsets.
     */
    private static int[][] featureTypes;

    /**
     * Thirteen (vars count, children count) pairs, one per feature row of featureTypes, giving how
     * many slots the feature adds for each type that has it.
     */
    private static int[] featureSlots;

    /**
     * Triples (type, base vars count, base children count); a type's feature slots start after its
     * base count, and types not listed start at 0.
     */
    private static int[] baseSlots;

    /**
     * Bit j of featureMasks[type] is set when featureTypes[j] lists that type; it stays null until
     * buildMasks runs, and hasFeature relies on it.
     */
    private static int[] featureMasks;

    /**
     * Horizontal scroll of background slot 0, in units of 1/16384 pixel; it is shifted right by 14
     * when drawn and wrapped at farWidth.
     */
    private static int farScrollX;

    /**
     * Horizontal scroll of background slot 1, in units of 1/4096 pixel,
     * shifted right by 12 when drawn and wrapped at grassWidth.
     */
    private static int grassScrollX;

    /**
     * Vertical offset in 1/256 pixels at which slot 1 draws its grass strip; it is moved by
     * vertical scrolling and clamped between 0 and grassRange.
     */
    public static int grassScrollY;

    /**
     * Pairs of (animation id, depth factor) for the children of a type-70 entity; the last factor
     * is the largest and is the divisor that scales positions.
     */
    private static short[] speedTable;

    /**
     * Current zoom percent applied to world drawing and to screen projection; 100 means no
     * scaling, and 0 also turns the scaling code paths off.
     */
    static int percent;

    /**
     * Zoom percent that drawSorted eases percent toward over zoomSteps frames.
     */
    private static int targetPercent;

    static int lastSkipId;

    static int[] tmpRect;

    /**
     * data[11] values that make isNeverPressed true on screen 36, which keeps those buttons from
     * showing as pressed.
     */
    private static int[] skipIds;

    /**
     * Maps a small anchor index to an anchor bitmask: bit 1 centres horizontally, 2 centres
     * vertically, 8 anchors to the right, 0x20 anchors to the bottom, and bit 4 is swapped for 8
     * under language 17.
     */
    private static int[] alignFlags;

    static int[] scoreTable;

    static int[] scoreTable2;

    /**
     * Runtime override strings for text ids 2000 to 2067; setString writes them and getStr reads
     * them.
     */
    private static String[] strings;

    static int[] tileDiff;

    /**
     * Ground segments as {x1, y1, x2, y2} in 1/256 pixels, kept sorted by x1 (then y1) in the
     * first segmentCount entries; the array objects beyond segmentCount are kept for reuse.
     */
    static int[][] segments;

    private static int segmentCount;

    /**
     * Kind of each segment: 0 is flat with its surface at y1, 1 and 2 are slopes that segmentY
     * interpolates between y1 and y2.
     */
    private static byte[] segmentKind;

    /**
     * Vertical displacement applied by the last applyVelocity call; it is zero when the entity did
     * not move.
     */
    int stepDy;

    /**
     * Draw order key: addSorted puts lower values earlier, so they are painted first. init
     * defaults it to 200 and many types overwrite it from their record.
     */
    int priority;

    /**
     * Per-type integer state; its size comes from the cost tables or is set directly by init, and
     * the meaning of each index depends on type.
     */
    int[] vars;

    int angle;

    /**
     * The record passed to init and kept by reference: data[1] is groupId, data[2] and data[3] are
     * pixel x and y, and later fields depend on type.
     */
    short[] data;

    Entity[] children;

    /**
     * Bounds as {left, top, right, bottom} in 1/256 pixels for world entities; for UI items
     * initBounds stores pixel {x, y, width, height} from getButtonRect instead.
     */
    int[] bbox;

    public ScriptRunner script;

    /**
     * Bits 0 and 1 select the sprite transform; 4 keeps an entity through map switches; 0x10 and
     * 0x20 drop it from the draw and tick lists; 0x8000 and 0x10000 mark it dead; culling also
     * reads 0x8, 0x40, 0x40000, 0x400000 and 0x800000.
     */
    int flags;

    /**
     * Palette index chosen from the record or from the type-66 mode rules; updateAnim can
     * recompute it.
     */
    private int variant;

    /**
     * Behaviour selector used by onEvent; init sets it to -1 for types it does not handle.
     */
    int type;

    /**
     * Position in 1/256 pixels; value >> 8 gives whole pixels and pixelToCellRounded gives rounded
     * pixels.
     */
    int worldX;

    int worldY;

    int prevZ;

    /**
     * Velocity in 1/256 pixels per update; applyVelocity scales it by game speed and slow motion
     * before adding it to the position.
     */
    int velX;

    int velY;

    int spare;

    int stepDx;

    private String text;

    private int[] boundsBuf;

    /**
     * Second bitmask: for the player, 8 marks death and 16 triggers a respawn action; for script
     * triggers, bits 1, 2 and 4 set the script runner's flags.
     */
    int subFlags;

    /**
     * Map part the entity belongs to: 0 for the current base part, 1 for the next part, and -1 for
     * something carried over the last switch that should go away.
     */
    int phase = 0;

    /**
     * Lookup key for findEntity and the sort key of sortByGroup; -1 means ungrouped, which uses
     * dead bit 0x10000 instead of 0x8000.
     */
    int groupId = -1;

    int homeX = 0;

    int homeY = 0;

    int startX = 0;

    int startY = 0;

    /**
     * Frame key for which boundsBuf was last computed; getCollisionRect queries the sprite again
     * only when the key changes.
     */
    private int boundsKey = -1;

    static {
        // Dimension list for the reflective array creation of grid.
        int[] is = {
            10, 4
        };
        grid = (int[][]) Array.newInstance(int.class, is);
        gridRows = 10;
        // Thirteen feature rows; indices 1 to 12 are read by buildMasks and buildCostTables, and
        // index 0 is empty.
        featureTypes = (new int[][] {
            new int[0], {
                0
            }, {
                0, 35
            }, {
                101, 41
            }, {
                41, 16
            }, {
                0
            }, {
                0
            }, {
                0, 35
            }, new int[0], {
                16, 0
            }, new int[0], {
                0
            }, {
                0
            }
        });
        // Thirteen pairs, so (featureSlots.length + 1) / 2 gives 13 feature columns and one more
        // column holds the total.
        featureSlots = (new int[] {
            1, 2, 1, 0, 3, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1,
            0, 1, 1, 0, 0, 1, 1, 0, 0, 1
        });
        // Read in steps of three; each triple starts with a type id that buildCostTables compares
        // against.
        baseSlots = (new int[] {
            0, 67, 33, 101, 0, 0, 45, 0, 6, 44, 0, 1, 16, 10, 1, 41, 0, 1,
            43, 1, 0, 35, 2, 0, 64, 14, 0, 66, 14, 1
        });
        featureMasks = null;
        farScrollX = 0;
        grassScrollX = 0;
        grassScrollY = 0;
        // Twelve (animation, factor) pairs read by the type-70 code; the final factor is used as
        // the maximum.
        speedTable = (new short[] {
            1, 0, 7, 51, 8, 66, 7, 97, 3, 111, 6, 179, 4, 205, 5, 214, 7, 243, 8, 268, 9, 320, 10, 393
        });
        percent = 100;
        targetPercent = 100;
        lastSkipId = -1;
        tmpRect = new int[4];
        skipIds = (new int[] {
            6, 13, 20, 27, 27, 48, 62, 65, 55
        });
        alignFlags = (new int[] {
            20, 6, 36, 17, 3, 33, 24, 10, 40
        });
        scoreTable = (new int[] {
            40000, 104000, 220000, 520000, 1600000, 4000000
        });
        scoreTable2 = (new int[] {
            800, 2080, 4400, 10400, 32000, 72000
        });
        // Sixty-eight slots, matching the 2000 to 2067 id range accepted by setString and getStr.
        strings = new String[68];
        tileDiff = (new int[] {
            16000, 16000, 8000, 16000, 12800, 12800, 12800
        });
        // Up to 64 segments; a type-74 piece stops adding rectangles once segmentCount reaches
        // this length.
        segments = new int[64][];
        segmentCount = 0;
        segmentKind = new byte[64];
    }

    /**
     * Binary search over the registry for an entity with the given groupId whose phase equals
     * phase; it returns null when nothing matches. The registry must be ordered by sortByGroup
     * first.
     */
    static Entity findEntity(int groupId, int phase) {
        Entity result = null;

        if (groupId >= 0) {
            int left = 0;
            // The upper bound is clamped to the id being searched. Example: with 4 entities and
            // groupId 5, right starts at min(3, 5) = 3.
            int right = GLLib.min(entityCount - 1, groupId);
            while (left <= right) {
                int mid = (left + right) / 2;
                int midId = entities[mid].groupId;

                // Ungrouped entries (-1) sit at the end after sortByGroup, so they are treated
                // like larger ids and the search moves left.
                if (midId == -1 || midId > groupId) {
                    right = mid - 1;
                    continue;
                }
                if (midId < groupId) {
                    left = mid + 1;
                    continue;
                }
                // found - check neighbors
                for (int i = mid - 1; i <= mid + 1; i++) {
                    if (i >= 0 && i < entityCount
                            && entities[i].groupId == groupId
                            && entities[i].phase == phase) {
                        return entities[i];
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * Builds a type-101 record with groupId -1 at position (0, 0); data[4] is the background slot
     * and data[5] the draw priority, and create registers it.
     */
    private static void spawnLayer(int slot, int priority) {
        short[] record = new short[] {
            101, -1, 0, 0, (short) slot, (short) priority
        };
        create(101, 0, record);
    }

    /**
     * The first argument becomes the new entity's type, since it is passed straight to init, and
     * kind picks which list receives the entity. kind 0 registers it; kinds 1 to 7 append it to a
     * UI or helper list and log a warning instead when that list is full. Any other kind returns
     * null.
     */
    public static Entity create(int entityType, int kind, short[] data) {
        Entity instance = null;
        if (kind == 0) {
            int type = classify(entityType);
            // Classification 3 is the player; it is only created while RunnerLevel.player is null,
            // otherwise the call returns null without creating anything.
            if (type == 3) {
                if (RunnerLevel.player == null) {
                    RunnerLevel player = new RunnerLevel();
                    instance = player;
                    player.init(entityType, data);
                    register(instance);
                }
            } else if (type == 2) {
                Enemy enemy = new Enemy();
                instance = enemy;
                enemy.init(entityType, data);
                register(instance);
            } else {
                instance = new Entity();
                instance.init(entityType, data);
                // Type 63 is built and returned but not registered, so it is neither ticked nor
                // drawn by updateWorld.
                if (entityType != 63) {
                    register(instance);
                }
            }
        } else if (kind == 1) {
            instance = new Entity();
            instance.init(entityType, data);
            // When the list is full the entity still exists and is returned to the caller, but no
            // list holds it.
            if (activeCount >= 200) {
                GameScreen.logWarning();
            } else {
                activeList[activeCount++] = instance;
            }
        } else if (kind == 2) {
            if (classify(entityType) == 2) {
                Enemy enemy = new Enemy();
                instance = enemy;
                enemy.init(entityType, data);
                addChild(instance);
            } else {
                instance = new Entity();
                instance.init(entityType, data);
                if (entityType != 63) {
                    addChild(instance);
                }
            }
        } else if (kind == 3) {
            instance = new Entity();
            instance.init(entityType, data);
            if (groupCount >= 200) {
                GameScreen.logWarning();
            } else {
                groupList[groupCount++] = instance;
            }
        } else if (kind == 4) {
            instance = new Entity();
            instance.init(entityType, data);
            if (ringCount >= 200) {
                GameScreen.logWarning();
            } else {
                ringList[ringCount++] = instance;
            }
        } else if (kind == 5) {
            instance = new Entity();
            instance.init(entityType, data);
            if (effectCount >= 200) {
                GameScreen.logWarning();
            } else {
                effectList[effectCount++] = instance;
            }
        } else if (kind == 6) {
            instance = new Entity();
            instance.init(entityType, data);
            if (flashCount >= 200) {
                GameScreen.logWarning();
            } else {
                flashList[flashCount++] = instance;
            }
        } else if (kind == 7) {
            instance = new Entity();
            instance.init(entityType, data);
            if (burstCount >= 200) {
                GameScreen.logWarning();
            } else {
                burstList[burstCount++] = instance;
            }
        }

        return instance;
    }

    /**
     * Creates a type-16 enemy near a home point. offsetX and offsetY are offsets in 1/256 pixels,
     * spriteId and animId become the sprite and animation ids, kind goes to data[7], and
     * homePixelX and homePixelY are the home point in pixels. The new enemy gets this entity's
     * priority plus one, so it sorts just after it.
     */
    private Enemy spawnEnemy(int kind, int offsetX, int offsetY, int spriteId, int animId,
            int homePixelX, int homePixelY, boolean linkSpawner) {
        Entity entity = this;
        short[] entityData = new short[] {
                16,
                -1,
                (short) (offsetX >> 8),
                (short) (offsetY >> 8),
                (short) spriteId,
                (short) animId,
                0,
                (short) kind,
                (short) (priority + 1),
                -1,
                0
        };
        // Type 16 is classified as 2, so create builds an Enemy and the cast holds.
        Enemy enemy = (Enemy) create(16, 0, entityData);
        // The init event runs before the position is set, so the lines below override whatever the
        // event wrote to data[2..3] and the world position.
        enemy.onEvent(-1, 0, 0);
        // Only spawnWithVel passes linkSpawner as true, which links the spawner as children[0];
        // the other path leaves it null.
        enemy.children[0] = !linkSpawner ? null : entity;
        enemy.homeX = homePixelX << 8;
        enemy.homeY = homePixelY << 8;
        enemy.data[2] = (short) (offsetX >> 8);
        enemy.data[3] = (short) (offsetY >> 8);
        // Example: homePixelX = 100 and offsetX = 512 give homeX = 25600 and worldX = 26112, which
        // is 102 pixels.
        enemy.worldX = (homePixelX << 8) + offsetX;
        enemy.worldY = (homePixelY << 8) + offsetY;
        return enemy;
    }

    static void setString(int index, String value) {
        // Ids below 2000 are ignored; only the override range maps into strings.
        if (index >= 2000) {
            strings[index - 2000] = value;
        }
    }

    /**
     * Inserts into the draw list so it stays ordered by ascending priority, and by ascending
     * worldY within equal priority; an entity equal to an existing one in both keys goes after it.
     * Example: priorities [10, 20, 20] with the new entity at 20 and a smaller y lands at index 1.
     */
    private static void addSorted(Entity entity) {
        if (sortedCount >= 199) {
            return;
        }
        int i = 0;
        while (i < sortedCount) {
            Entity other = sortedEntities[i];
            boolean before = false;
            if (entity.priority < other.priority) {
                before = true;
            } else if (entity.priority == other.priority && entity.worldY < other.worldY) {
                before = true;
            }
            if (before) {
                insertAt(sortedEntities, entity, i, sortedCount);
                sortedCount++;
                return;
            }
            i++;
        }
        insertAt(sortedEntities, entity, sortedCount, sortedCount);
        sortedCount++;
    }

    /**
     * Draws a string with font sprite actors[font + 0x36] and anchor alignFlags[alignIndex], then
     * puts back the palette the sprite had before.
     */
    public static void drawText(String text, int x, int y, int font, int palette, int alignIndex, int scale) {
        Sprite sprite = GameScreen.actors[font + 0x36];
        int oldPalette = sprite.getPalette();
        sprite.setPalette(palette);
        sprite.measure(text);

        int align = alignFlags[alignIndex];
        int dx = x;
        int dy = y;
        // Anchor bits move the point before drawing: bit 1 subtracts half the measured width, 8
        // the whole width, 2 half the height and 0x20 the whole height.
        if ((align & 1) != 0) {
            dx = x - (Sprite.getTextWidth() / 2);
        }
        if ((align & 2) != 0) {
            dy = y - (Sprite.getTextHeight() / 2);
        }
        if ((align & 8) != 0) {
            dx = x - Sprite.getTextWidth();
        }
        if ((align & 0x20) != 0) {
            dy = y - Sprite.getTextHeight();
        }
        // The scaled path subtracts half the text size again, so it passes the text centre to
        // drawStringScaled instead of its corner.
        if (scale != 100) {
            sprite.drawStringScaled(GLLib.graphics, text, dx - (Sprite.getTextWidth() / 2), dy - (Sprite.getTextHeight() / 2), 0, scale);
        } else {
            sprite.drawString(GLLib.graphics, text, dx, dy, 0);
        }
        sprite.setPalette(oldPalette);
    }

    private static void clearArray(Entity[] arr) {
        int length = arr.length;
        if (arr != null) {
            for (int i = 0; i < length; i++) {
                if (arr[i] != null) {
                    arr[i] = null;
                }
            }
        }
    }

    private static void fillNull(Entity[] entities, Entity unused) {
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                entities[i] = null;
            }
        }
    }

    /**
     * Shifts entries from index up to count - 1 one place right and writes the entity at index;
     * the caller must keep count below arr.length. An index outside the array leaves it untouched.
     */
    private static void insertAt(Entity[] arr, Entity entity, int index, int count) {
        if (index >= 0 && index < arr.length) {
            for (int i = count; i > index; i--) {
                arr[i] = arr[i - 1];
            }
            arr[index] = entity;
        }
    }

    /**
     * Fast distance estimate without a square root: larger + smaller - smaller/2 - smaller/4 +
     * smaller/8, which is the larger value plus about 3/8 of the smaller. Example: (100, 100)
     * gives 200 - 50 - 25 + 12 = 137, against an exact value of 141; (0, 0) returns 0.
     */
    public static int approxDistance(int x, int y) {
        int result = 0;
        if (x != 0 || y != 0) {
            if (x < 0) {
                x = -x;
            }
            if (y < 0) {
                y = -y;
            }
            int smaller = x > y ? y : x;
            result = (x + y - (smaller >> 1) - (smaller >> 2)) + (smaller >> 3);
        }
        return result;
    }

    /**
     * Reads the children-array index of a feature for a type from childOffsets, whose rows are 14
     * wide: (26 + 1) / 2 + 1. Feature 13 holds the total size. It returns 0 before buildCostTables
     * has run or for types of 102 and above, and -1 when the type lacks the feature.
     */
    public static int getChildIndex(int type, int feature) {
        int i = (featureSlots.length + 1) / 2 + 1;
        if (type < 102 && childOffsets != null) {
            return childOffsets[i * type + feature];
        }
        return 0;
    }

    /**
     * Same lookup as getChildIndex, but into varOffsets, giving a vars index; feature 13 holds the
     * total vars size that init allocates.
     */
    public static int getVarIndex(int type, int feature) {
        int i = (featureSlots.length + 1) / 2 + 1;
        if (type < 102 && varOffsets != null) {
            return varOffsets[i * type + feature];
        }
        return 0;
    }

    /**
     * Starts a new zoom ease unless zoom is already settled at a target equal to the new one, so a
     * repeated request does not restart a finished ease. A change of target during an ease
     * restarts it with the new step count.
     */
    public static void setPercent(int steps, int target) {
        if (percent == 0 || percent != targetPercent || target != targetPercent) {
            targetPercent = target;
            zoomSteps = steps;
        }
    }

    /**
     * Returns the first segment, in x order, whose rectangle contains the point; for a slope, the
     * point must also be on or below its surface line. The scan stops at the first segment
     * starting to the right of the point, which relies on the list being sorted. It returns -1
     * when nothing matches.
     */
    static int findSegment(int worldX, int worldY) {
        for (int i = 0; i < segmentCount; i++) {
            int[] seg = segments[i];
            if (seg[0] > worldX) {
                break;
            }
            if (inRect(worldX, worldY, seg)) {
                // Screen y grows downward, so a surface y greater than the point's y means the
                // point is above the slope and this segment does not count.
                if (isSlanted(i) && segmentY(i, worldX) > worldY) {
                    continue;
                }
                // Finding ground also resets Enemy.groundTimer to 1000 while Enemy.trackGround is
                // set.
                if (Enemy.trackGround) {
                    Enemy.groundTimer = 1000;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Surface height of a segment at an x inside it. Kind 0 returns y1. Kind 1 goes linearly from
     * y2 at x1 to y1 at x2, and kind 2 from y1 at x1 to y2 at x2. Slopes need x2 different from
     * x1. Example: kind 1, {0, 0, 1000, 500} at x 500 gives 500 + 500 * -500 / 1000 = 250.
     */
    static int segmentY(int index, int worldX) {
        int[] seg = segments[index];
        int value;
        switch (segmentKind[index]) {
            case 0:
                value = seg[1];
                break;
            case 1: {
                int start = seg[3];
                int range = seg[1] - seg[3];
                int diff = seg[2] - seg[0];
                value = start + (worldX - seg[0]) * range / diff;
                break;
            }
            case 2: {
                int start = seg[1];
                int range = seg[3] - seg[1];
                int diff = seg[2] - seg[0];
                value = start + (worldX - seg[0]) * range / diff;
                break;
            }
            default:
                value = -1;
                break;
        }
        return value;
    }

    /**
     * Appends to the registry without reordering; entities past 1500 are dropped, and findEntity
     * only finds new entries after sortByGroup.
     */
    static void register(Entity entity) {
        if (entityCount >= 1500) {
            return;
        }
        entities[entityCount] = entity;
        entityCount++;
    }

    // Does the segment (ax, ay)-(bx, by) cross the rectangle?
    private boolean lineHitsRect(int ax, int ay, int bx, int by, int[] bounds) {
        // An all-zero rectangle counts as empty and never hits.
        if (bounds == null || isEmptyRect(bounds)) {
            return false;
        }
        int px1 = bounds[0];
        int py1 = bounds[1];
        int px2 = bounds[2];
        int py2 = bounds[3];

        // Everything is rounded to pixels before the test, so the cross products below work on
        // small integers.
        int a0 = pixelToCellRounded(ax);
        int b0 = pixelToCellRounded(ay);
        int a1 = pixelToCellRounded(bx);
        int b1 = pixelToCellRounded(by);
        int c0 = pixelToCellRounded(px1);
        int d0 = pixelToCellRounded(py1);
        int c1 = pixelToCellRounded(px2);
        int d1 = pixelToCellRounded(py2);

        // Quick rejection: both endpoints lie beyond the same side of the rectangle on one axis.
        if ((a0 < c0 && a1 < c0) || (a0 > c1 && a1 > c1)) {
            return false;
        }
        if ((b0 < d0 && b1 < d0) || (b0 > d1 && b1 > d1)) {
            return false;
        }

        int dy = b1 - b0;
        int dx = a1 - a0;
        // Cross product of the segment direction with each corner relative to the start point; its
        // sign tells which side of the infinite line the corner lies on.
        int det0 = (c0 - a0) * dy - (d0 - b0) * dx;
        int det1 = (c1 - a0) * dy - (d0 - b0) * dx;
        int det2 = (c1 - a0) * dy - (d1 - b0) * dx;
        int det3 = (c0 - a0) * dy - (d1 - b0) * dx;

        // Returns true when the corners are not all strictly on one side of the line, that is when
        // the line passes through or touches the rectangle. All four positive also returns false.
        if (det0 < 0 && det1 < 0 && det2 < 0 && det3 < 0) {
            return false;
        }
        return det0 <= 0 || det1 <= 0 || det2 <= 0 || det3 <= 0;
    }

    /**
     * Overlap test with inclusive edges, so rectangles that only share a border still overlap.
     */
    static boolean rectOverlaps(int[] a, int[] b) {
        return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
    }

    /**
     * Pixels to 1/256-pixel units; example: 3 becomes 768.
     */
    static int toFixed(int value) {
        return value << 8;
    }

    /**
     * Kills every registered entity of the next map part (phase 1); the argument is ignored.
     */
    static void killPhaseOneEntities(int unused) {
        for (int i = 0; i < entityCount; i++) {
            if (entities[i].phase == 1) {
                entities[i].kill();
            }
        }
    }

    /**
     * Picks how create builds an entity from its type: 0 is the player (3), the listed types are
     * Enemy subclasses (2), and everything else is a plain Entity (1).
     */
    private static int classify(int entityType) {
        int result;
        if (entityType == 0) {
            result = 3;
        } else if (entityType == 201 || entityType == 41 || entityType == 43 || entityType == 61 || entityType == 10 || entityType == 16 || entityType == 35 || entityType == 64 || entityType == 65 || entityType == 66) {
            result = 2;
        } else {
            result = 1;
        }
        return result;
    }

    static boolean hasFlag(int mask) {
        return (flagBits & mask) != 0;
    }

    static void clearFlag(int mask) {
        flagBits &= ~mask;
    }

    /**
     * Moves every registered entity and every ground segment by the same vertical amount, so the
     * ground stays under the objects standing on it.
     */
    static void shiftAll(int deltaY) {
        for (int i = 0; i < entityCount; i++) {
            if (entities[i] != null) {
                entities[i].shiftY(deltaY);
            }
        }

        for (int i = 0; i < segmentCount; i++) {
            segments[i][1] += deltaY;
            segments[i][3] += deltaY;
        }
    }

    /**
     * Rounds the world x to pixels, subtracts the camera and then scales by the zoom percent.
     * Example: worldX 51200 (200 px), cameraX 100 and percent 50 give 50.
     */
    static int toScreenX(int worldX) {
        int cell = pixelToCellRounded(worldX) - Enemy.cameraX;
        if (percent > 0 && percent != 100) {
            cell = cell * percent / 100;
        }
        return cell;
    }

    static int toScreenY(int worldY) {
        int cell = pixelToCellRounded(worldY) - Enemy.cameraY;
        if (percent > 0 && percent != 100) {
            cell = cell * percent / 100;
        }
        return cell;
    }

    /**
     * Per-frame world step: scripts and camera update, the switch to the next map part when the
     * camera passes the base part, compaction, culling into the tick and draw lists, and finally
     * the ticks. drawSorted must run after this so it sees the sorted list built here.
     */
    static void updateWorld() {
        ScriptRunner.updateAll();
        Enemy.camera.applyCameraCommand(0);
        // The per-frame lists are rebuilt from scratch, so only their counts are reset here; stale
        // tails of the deferred arrays are cleared by clearDeferred at the end.
        spareCount = 0;
        deferredCountA = 0;
        deferredCountB = 0;
        deferredCountC = 0;
        sortedCount = 0;
        pendingCount = 0;
        int oldOffset = Enemy.cameraX;
        if (GameScreen.isSpecialState() && GameScreen.hasStateFlag(112)) {
            GameScreen.clearSpecialState();
        }
        // The camera has moved past the end of the base part: the next part becomes the base, and
        // everything is shifted left by the old base width.
        if (oldOffset >= GameScreen.baseLayer.widthPx) {
            RunnerLevel.totalDistance += GameScreen.baseLayer.widthPx;
            if (Enemy.activeEnemy != null && Enemy.activeEnemy.isModeTwentyTwo() && Enemy.activeEnemy.vars[13] == 1) {
                mapChangeCount++;
                if (mapChangeCount >= 3) {
                    mapChangeCount = 3;
                    Enemy.activeEnemy.vars[13] = 2;
                }
            }
            if (Enemy.activeEnemy != null && Enemy.activeEnemy.isModeEighteen() && Enemy.activeEnemy.state == 11) {
                tutorialCount++;
                if (tutorialCount >= 2) {
                    tutorialCount = 2;
                }
            }
            new StringBuffer("Map Changed:").append(GameScreen.baseLayer.templateIndex).append("==>").append(GameScreen.nextLayer.templateIndex)
                    .append(", offset:").append(GameScreen.baseLayer.offsetX).append("->")
                    .append(GameScreen.nextLayer.offsetX).toString();
            GameScreen.logWarning();
            // Old base width in 1/256 pixels, the amount by which every carried entity and segment
            // moves left.
            int len = GameScreen.baseLayer.widthPx << 8;
            // The camera is rebased to the start of the new base part, using the overshoot and the
            // camera's own step of this frame, which oldOffset already holds.
            Enemy.cameraX = oldOffset - GameScreen.baseLayer.widthPx;
            shiftSegments(-len);
            // spawnLoop does nothing while this is set.
            LevelSegment.mapSwitched = true;
            if (GameScreen.baseLayer.templateIndex == 29) {
                GameScreen.speedLimit = 65;
                RunnerLevel.player.onBossMap();
            }
            // In distance mode the companion is removed when leaving a part that has flag bits
            // 0x70000 for one that lacks them.
            if (GameScreen.isDistanceMode() && Enemy.activeEnemy != null && GameScreen.baseLayer.hasFlag(0x70000) && !GameScreen.nextLayer.hasFlag(0x70000)) {
                Enemy.activeEnemy.kill();
                Enemy.activeEnemy = null;
            }
            GameScreen.baseLayer = GameScreen.nextLayer;
            // The new base part needs a successor before createNext, either taken from the shared
            // pool or built new with its own next link cleared.
            if (GameScreen.baseLayer.next == null) {
                if (GameScreen.usesSegmentPool()) {
                    LevelSegment.takeFromPool();
                } else {
                    GameScreen.baseLayer.next = new LevelSegment(GameScreen.baseLayer);
                    GameScreen.baseLayer.next.next = null;
                }
            }
            GameScreen.nextLayer = GameScreen.baseLayer.takeOrClone();
            if (GameScreen.baseLayer.templateIndex == 29) {
                if (RunnerLevel.needsReset()) {
                    RunnerLevel.player.resetMotion();
                }
            }
            Enemy.onMapChanged();
            GameScreen.baseLayer.offsetX = 0;
            // The new next part is linked to the new base, and the shared tile arrays are pointed
            // at both.
            GameScreen.nextLayer.restoreLayers(GameScreen.baseLayer);
            GameScreen.baseTileData = GameScreen.baseLayer.extraData;
            GameScreen.overlayTileData = GameScreen.nextLayer.extraData;
            // Moves the entities into the new layout. Old-base entities (phase 0) that should
            // survive become phase -1 and are shifted left, and the rest are killed. Phase -1
            // entities from an earlier switch survive only with flag 4. Former next-part entities
            // become phase 0 and rebuild their bounds. Types 101 and 201 stay where they are.
            for (int i = 0; i < entityCount; i++) {
                Entity entity = entities[i];
                if (entity != null) {
                    if (entity.phase == 0) {
                        // The right edge still lies ahead of the camera, so the object is still
                        // visible after the switch and is kept.
                        if (entity.type == 66 && entity.bbox[2] > (Enemy.cameraX << 8)) {
                            entity.phase = -1;
                            entity.shiftX(-len);
                        } else if (entity.type == 73) {
                            entity.phase = -1;
                            entity.shiftX(-len);
                            entity.onEvent(5, -1, -1);
                        } else if (entity.type == 16) {
                            if (entity.sprite == GameScreen.actors[21]) {
                                entity.phase = -1;
                                entity.shiftX(-len);
                            } else if (entity.data[7] == 160 || entity.data[7] == 159 || entity.data[7] == 161 || entity.data[7] == 163 || entity.data[7] == 164 || entity.data[7] == 165 || entity.data[7] == 6 || entity.data[7] == 167 || entity.data[7] == 168 || entity.data[7] == 7 || (entity.type == 16 && entity.data[7] == 155)) {
                                entity.phase = -1;
                                entity.shiftX(-len);
                                if (entity.data[7] == 155) {
                                    entity.vars[0] -= len;
                                }
                            } else {
                                entity.kill();
                            }
                        } else if (entity.type == 43) {
                            entity.kill();
                        } else if (entity.type == 41 || entity.type == 64 || entity.type == 65 || entity.type == 1 || entity.type == 66 || entity.type == 74) {
                            if (entity.type == 64) {
                                // vars[10] of a type-64 entity selects its trigger timer slot,
                                // which is reset whether or not the entity survives.
                                triggerTimers[entity.vars[10]] = 0;
                            }
                            if (entity.bbox != null && entity.bbox[2] > (Enemy.cameraX << 8)) {
                                entity.phase = -1;
                                // A type-64 enemy in state 1 gets action phase 2 instead of a
                                // shift.
                                if (entity.type == 64 && ((Enemy) entity).state == 1) {
                                    ((Enemy) entity).setActionPhase(2);
                                } else {
                                    entity.shiftX(-len);
                                }
                            } else {
                                entity.kill();
                            }
                        }
                    } else if (entity.phase == -1) {
                        if (entity.isFlagSet(0x4)) {
                            entity.shiftX(-len);
                        } else {
                            entity.kill();
                        }
                    } else if (entity.type != 101 && entity.type != 201) {
                        entity.shiftX(-len);
                        entity.phase = 0;
                        entity.onEvent(5, -1, -1);
                        if (entity.type == 16 && entity.data[7] == 155) {
                            entity.vars[0] -= len;
                        }
                    }
                }
            }
            ScriptRunner.releaseAll();
            GameScreen.loadTilesets(GameScreen.baseLayer.type, GameScreen.nextLayer.type);
            GameScreen.hasAlt = GameScreen.nextLayer.isSpecialStart();
            GameScreen.prepareSegment(GameScreen.nextLayer, 0, 1);
            // Restores the groupId order findEntity needs after the moves, before relayoutAll
            // sends init events to what is still at phase 1.
            sortByGroup(0);
            relayoutAll(true);
            RunnerLevel.player.shiftX(-len);
            // World limits for the two loaded parts: [2] width in pixels and [0] columns, [1] rows
            // and [4] total cells, and [8] and [10] the largest camera x and y.
            GameScreen.worldBounds[2] = GameScreen.baseLayer.widthPx + GameScreen.nextLayer.widthPx;
            GameScreen.worldBounds[3] = 0x1680;
            GameScreen.worldBounds[0] = GameScreen.baseLayer.widthTiles + GameScreen.nextLayer.widthTiles;
            GameScreen.worldBounds[1] = 180;
            GameScreen.worldBounds[4] = GameScreen.worldBounds[0] * GameScreen.worldBounds[1];
            GameScreen.worldBounds[7] = 0;
            GameScreen.worldBounds[9] = 0;
            GameScreen.worldBounds[8] = GameScreen.worldBounds[2] - GameScreen.getScreenWidth();
            GameScreen.worldBounds[10] = GameScreen.worldBounds[3] - GameScreen.getScreenHeight();
            // empty tiles are marked 0xffff and get cleared
            if (Config.shortTiles) {
                // In the two-byte tile format each tile takes two array entries, so the loop steps
                // by two and clears both bytes of a marked tile.
                for (int y = 0; y < GameScreen.baseTileData.length; y += 2) {
                    if ((GLLib.readShort(GameScreen.baseTileData, y) & 0xffff) == 0xffff) {
                        GameScreen.baseTileData[y] = 0;
                        GameScreen.baseTileData[y + 1] = 0;
                    }
                }
                for (int y = 0; y < GameScreen.overlayTileData.length; y += 2) {
                    if ((GLLib.readShort(GameScreen.overlayTileData, y) & 0xffff) == 0xffff) {
                        GameScreen.overlayTileData[y] = 0;
                        GameScreen.overlayTileData[y + 1] = 0;
                    }
                }
            } else {
                for (int y = 0; y < GameScreen.baseTileData.length; y++) {
                    if (GameScreen.baseTileData[y] == -1) {
                        GameScreen.baseTileData[y] = 0;
                    }
                }
                for (int y = 0; y < GameScreen.overlayTileData.length; y++) {
                    if (GameScreen.overlayTileData[y] == -1) {
                        GameScreen.overlayTileData[y] = 0;
                    }
                }
            }
        } else {
            // Without a switch, the next part's draw offset follows the camera, so it begins where
            // the base part ends on screen.
            GameScreen.nextLayer.offsetX = GameScreen.baseLayer.widthPx - oldOffset;
        }
        // Dead entities are removed before the lists are built, so no killed entity is ticked or
        // drawn this frame.
        compact();
        for (int i = 0; i < entityCount; i++) {
            Entity entity = entities[i];
            if (entity != RunnerLevel.player && entity.type != 101 && entity.type != 201 && entity.type != 70 && entity.type != 76) {
                int right = entity.worldX;
                if (entity.bbox != null) {
                    right = entity.bbox[2];
                }
                // Entities more than 400 pixels behind the camera are taken off the tick list with
                // flag 0x20, unless flag 4 keeps them.
                if ((right >> 8) < Enemy.cameraX - 400 && !entity.isFlagSet(0x4)) {
                    entity.setFlag(0x20);
                }
            }
            // First pass, which decides ticking: hidden-from-tick and dead entities are skipped,
            // the camera and player are excluded because they are ticked elsewhere, and background
            // entities are always ticked.
            boolean visible;
            if (entity.isFlagSet(0x20) || entity.isDead()) {
                visible = false;
            } else if (entity.type == 201 || entity.type == 0) {
                visible = false;
            } else if (entity.type == 101) {
                visible = true;
            } else {
                if (entity.type == 66) {
                    ((Enemy) entity).checkSideTapLeft();
                } else if (entity.type == 65) {
                    ((Enemy) entity).checkSideTapRight();
                }
                // Entities are tested against Enemy.hitBounds by bbox (0x40000), by Enemy bounds
                // (0x400000), or by their position point; flag 4 skips the test.
                if (entity.isFlagSet(0x4)) {
                    visible = true;
                } else if (entity.isFlagSet(0x40000)) {
                    visible = rectOverlaps(entity.bbox, Enemy.hitBounds);
                } else if (entity.isFlagSet(0x400000)) {
                    visible = rectOverlaps(((Enemy) entity).bounds, Enemy.hitBounds);
                } else {
                    visible = inRect(entity.worldX, entity.worldY, Enemy.hitBounds);
                }
            }
            if (visible) {
                // Types 66 and 65 are also collected in deferredA and deferredB; type 43 is
                // collected in deferredC instead of the pending list and is ticked after it. Flag
                // 0x40 skips all of this.
                // An entity past a full list is ticked through the pending list instead.
                boolean tagged = true;
                if (!entity.isFlagSet(0x40)) {
                    if (entity.isType66() && deferredCountA < deferredA.length) {
                        deferredA[deferredCountA++] = entity;
                    } else if (entity.type == 65 && deferredCountB < deferredB.length) {
                        deferredB[deferredCountB++] = entity;
                    } else if (entity.type == 43 && deferredCountC < deferredLimit) {
                        deferredC[deferredCountC++] = entity;
                        tagged = false;
                    }
                }
                if (tagged && pendingCount < 199) {
                    insertAt(pendingEntities, entity, pendingCount, pendingCount);
                    pendingCount++;
                }
            }
            // Second pass, which decides drawing: 0x10 hides the entity; background entities and
            // flag 8 always draw; types 40 to 60 and 201 never draw; other entities are drawn when
            // their bounds meet Enemy.collisionBounds.
            visible = true;
            if (entity.isFlagSet(0x10) || entity.isDead()) {
                visible = false;
            } else if (entity.type != 101 && !entity.isFlagSet(0x8)) {
                if (entity.type >= 40 && entity.type <= 60 || entity.type == 201) {
                    visible = false;
                } else if (!entity.isFlagSet(0x800000)) {
                    // Type 73 keeps the bbox built by its own bounds event instead of the sprite
                    // frame rectangle.
                    if (entity.type != 73) {
                        entity.getCollisionRect();
                    }
                    visible = isInCamera(entity.bbox);
                } else {
                    visible = isInCamera(((Enemy) entity).bounds);
                }
            }
            if (visible) {
                addSorted(entity);
            }
        }
        // The player ticks first, then the pending list, then type 43, so type-43 updates see this
        // frame's positions of everything else.
        RunnerLevel.player.tick();
        tickPending();
        tickDeferredC();
        clearDeferred();
    }

    /**
     * Stable compaction: dead entries (0x8000 or 0x10000) are nulled and survivors move down
     * without changing order. Example: [A, dead B, C] becomes [A, C] with entityCount 2. It only
     * runs when a kill set needsCompact.
     */
    private static void compact() {
        if (needsCompact) {
            int dst = 0;
            for (int src = 0; src < entityCount; src++) {
                if (entities[src].isFlagSet(0x18000)) {
                    entities[src] = null;
                } else {
                    if (dst != src) {
                        entities[dst] = entities[src];
                        entities[src] = null;
                    }
                    dst++;
                }
            }
            entityCount = dst;
        }
        needsCompact = false;
    }

    private static void tickDeferredC() {
        for (int i = 0; i < deferredCountC; i++) {
            deferredC[i].tick();
        }
    }

    private static void tickPending() {
        for (int i = 0; i < pendingCount; i++) {
            pendingEntities[i].tick();
        }
    }

    /**
     * Eases the zoom by one step, then renders the draw list in order. Example: percent 100,
     * target 60, 3 steps gives 87, then 74, then 60, after which percent snaps to target each
     * frame.
     */
    static void drawSorted() {
        if (zoomSteps > 0) {
            percent += (targetPercent - percent) / zoomSteps;
            zoomSteps--;
        } else {
            zoomCounter = 0;
            percent = targetPercent;
        }

        for (int i = 0; i < sortedCount; i++) {
            if (!sortedEntities[i].isFlagSet(0x10)) {
                // While zoomed, background layers take the zoom through Animation.zoom; every
                // other entity draws under a temporary scale effect that is cleared after it.
                if (percent > 0 && percent != 100) {
                    sortedEntities[i].setSlotValue(percent);
                    if (sortedEntities[i].type == 101) {
                        Animation.zoom = percent;
                    } else {
                        GLLib.enableEffect(18, true);
                        GLLib.setScalePercent(percent);
                    }
                } else if (percent == 100 && sortedEntities[i].type == 101) {
                    Animation.zoom = percent;
                }
                if (percent == 100) {
                    sortedEntities[i].setSlotValue(percent);
                }
                // In the alternate layout the player is left out of the draw list pass.
                if (GameScreen.altLayout) {
                    if (sortedEntities[i] != RunnerLevel.player) {
                        sortedEntities[i].render();
                    }
                } else {
                    sortedEntities[i].render();
                }
                if (percent > 0 && percent != 100) {
                    GLLib.clearEffects();
                }
            }
        }
    }

    /**
     * Empties the registry, the per-frame tick and draw lists and the child list; the UI lists are
     * cleared separately by their own clear methods.
     */
    static void clearAll() {
        for (int i = 0; i < 200; i++) {
            pendingEntities[i] = null;
        }
        pendingCount = 0;
        for (int i = 0; i < 200; i++) {
            sortedEntities[i] = null;
        }
        sortedCount = 0;
        for (int i = 0; i < 1500; i++) {
            if (entities[i] != null) {
                entities[i] = null;
            }
        }
        entityCount = 0;
        clearChildren();
    }

    static void clearActive() {
        clearArray(activeList);
        activeCount = 0;
    }

    static void clearChildren() {
        for (int i = 0; i < 40; i++) {
            childList[i] = null;
        }
        childCount = 0;
    }

    /**
     * Type-44 script trigger. On init it is removed when subflag 8 is set or GameScreen does not
     * list it as active; otherwise it builds its box and looks up the entity named by data[10] in
     * phase 0. On update with mode data[4] 0 it fires on overlap, configures ScriptRunner from
     * subflags 1, 2 and 4, and starts the script data[9].
     */
    private void onScriptTriggerEvent(int eventId) {
        boolean triggered = false;
        switch (eventId) {
            case -2:
            case -1:
                if (hasSubFlag(8)) {
                    kill();
                }
                if (!GameScreen.isTriggerActive(this)) {
                    kill();
                } else {
                    onScriptTriggerEvent(5);
                    children[0] = findEntity(data[10], 0);
                }
                break;
            case 0:
                switch (data[4]) {
                    case 0:
                        // Without a linked entity the player's bounds must overlap the box; with
                        // one, that entity's position point must lie inside it.
                        if (children[0] == null) {
                            triggered = rectOverlaps(RunnerLevel.player.bounds, bbox);
                        } else {
                            triggered = inRect(children[0].worldX, children[0].worldY, bbox);
                        }
                        break;
                    default:
                        break;
                }

                if (triggered) {
                    ScriptRunner.canSkip = false;
                    ScriptRunner.cutsceneMode = false;
                    ScriptRunner.busy = false;
                    if (hasSubFlag(0x1)) {
                        ScriptRunner.canSkip = true;
                    }
                    if (hasSubFlag(0x2)) {
                        ScriptRunner.cutsceneMode = true;
                    }
                    if (hasSubFlag(0x4)) {
                        ScriptRunner.busy = true;
                    }
                    ScriptRunner.current = null;
                    // With no script id above 0 the trigger is not killed, so it fires again on
                    // every frame the overlap lasts.
                    if (data[9] > 0) {
                        ScriptRunner.current = new ScriptRunner();
                        ScriptRunner.current.ownerId = phase;
                        if (!ScriptRunner.current.isRunning()) {
                            // The script is looked up by id and by the trigger's own phase; the
                            // trigger is killed even when no matching script is found.
                            int scriptId = ScriptRunner.indexOfScript(data[9], phase);
                            if (scriptId >= 0) {
                                ScriptRunner.current.play(scriptId);
                                ScriptRunner.current.activate();
                            }
                            kill();
                        }
                    }
                }
                break;
            case 5:
                // The box is the position plus data[7] by data[8] pixels, stored in 1/256 pixels.
                ensureBounds();
                bbox[0] = worldX;
                bbox[2] = worldX + (data[7] << 8);
                bbox[1] = worldY;
                bbox[3] = worldY + (data[8] << 8);
                break;
            default:
                break;
        }
    }

    /**
     * Type-45 zone trigger; data[4] picks the effect applied when the player's position enters the
     * box, and most modes kill the zone after firing once. Init builds the box and looks up six
     * related entities by the ids in data[8..13] within the same phase.
     */
    private void onZoneTriggerEvent(int eventId) {
        boolean triggered = false;
        switch (eventId) {
            case -2:
            case -1:
                onZoneTriggerEvent(5);
                for (int i = 0; i < 3; i++) {
                    children[i] = findEntity(data[8 + i], phase);
                    children[3 + i] = findEntity(data[11 + i], phase);
                }
                break;
            case 0:
                switch (data[4]) {
                    case 9:
                        if (inRect(RunnerLevel.player.worldX, RunnerLevel.player.worldY, bbox)) {
                            // In the old base part, with a next part of kind 3, a zoom back to 100
                            // is dropped without changing the zoom.
                            if (phase == 0 && GameScreen.nextLayer.type == 3 && data[11] == 100) {
                                kill();
                            } else {
                                // Zoom zone: the target percent and step count come from data[11]
                                // and data[12] and are eased by drawSorted.
                                targetPercent = data[11];
                                zoomSteps = data[12];
                                kill();
                            }
                        }
                        break;
                    case 10:
                        if (phase == 0 && GameScreen.nextLayer.type == 3) {
                            kill();
                        } else if (inRect(RunnerLevel.player.worldX, RunnerLevel.player.worldY, bbox)) {
                            GameScreen.followEnabled = false;
                            RunnerLevel.player.children[0] = null;
                            kill();
                        }
                        break;
                    case 11:
                        if (inRect(RunnerLevel.player.worldX, RunnerLevel.player.worldY, bbox)) {
                            GameScreen.followEnabled = true;
                            kill();
                        }
                        break;
                    case 12:
                        // A viewport zone in the base part is discarded unused when the next part
                        // is of kind 3 and its value is below the current speed limit.
                        if (phase == 0 && GameScreen.nextLayer.type == 3 && data[11] < GameScreen.speedLimit) {
                            kill();
                        } else if (inRect(RunnerLevel.player.worldX, RunnerLevel.player.worldY, bbox)) {
                            GameScreen.setViewport(data[11], data[12]);
                            kill();
                        }
                        break;
                    // Watches the enemy children[0]; it counts as beaten once its vars[7] drops to
                    // data[13] - 2 or lower, or when it is type 66 in state 2 or 20. The reward
                    // then goes through children[3], and the zone and its marker children[4] are
                    // removed.
                    case 13: {
                        if (children[0] != null) {
                            Enemy other = (Enemy) children[0];
                            if (other.vars[7] <= other.data[13] - 2) {
                                other.setActionPhase(2);
                                GameScreen.setKillCount(GameScreen.getKillCount() + 1);
                                GameScreen.onEnemyDefeated(other);
                                triggered = true;
                            }
                            if (other.isType66() && (other.state == 2 || other.state == 20)) {
                                triggered = true;
                            }
                        }
                        if (triggered && children[3] != null) {
                            GameScreen.setRewardType(0x14);
                            GameScreen.setRewardAmount(0x23);
                            GameScreen.addEnergy();
                            ((Enemy) children[3]).beginQueuedAction(2);
                            kill();
                            if (children[4] != null) {
                                children[4].kill();
                            }
                            children[4] = null;
                        }
                        Entity target = children[3];
                        if (target != null && !isDead()) {
                            target.updateScreenPos();
                            // A marker is attached to children[3] once it comes within 1600 screen
                            // pixels, and only while no marker exists.
                            if (target.screenX < 1600 && children[4] == null) {
                                children[4] = Enemy.spawnAttached(target, 779);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 5:
                ensureBounds();
                bbox[0] = worldX;
                // Zones take their size from data[6] and data[7], one index lower than script
                // triggers.
                bbox[2] = worldX + (data[6] << 8);
                bbox[1] = worldY;
                bbox[3] = worldY + (data[7] << 8);
                break;
            default:
                break;
        }
    }

    static Entity getAt(int index) {
        return findEntity(index, 0);
    }

    /**
     * Quadratic exchange sort into ascending groupId with ungrouped (-1) entries pushed to the
     * end. Example: [-1, 7, 3] becomes [7, -1, 3], then [3, -1, 7], then [3, 7, -1]. The argument
     * is ignored.
     */
    static void sortByGroup(int unused) {
        for (int i = 0; i < entityCount - 1; i++) {
            for (int j = i; j < entityCount; j++) {
                if (entities[i].groupId > entities[j].groupId || entities[i].groupId == -1) {
                    if (entities[j].groupId != -1) {
                        Entity tmp = entities[i];
                        entities[i] = entities[j];
                        entities[j] = tmp;
                    }
                }
            }
        }
    }

    static Entity findActiveByGroup(int groupId) {
        Entity result = null;
        for (int i = 0; i < activeCount; i++) {
            if (activeList[i].groupId == groupId) {
                result = activeList[i];
                break;
            }
        }
        return result;
    }

    static int indexOfActiveGroup(int groupId) {
        int index = -1;
        for (int i = 0; i < activeCount; i++) {
            if (activeList[i].groupId == groupId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 1/256-pixel units to whole pixels, rounding halves up: 383 gives 1 and 384 gives 2.
     */
    static int pixelToCellRounded(int value) {
        return (value + 128) >> 8;
    }

    private static void addChild(Entity child) {
        if (childCount >= 40) {
            GameScreen.logWarning();
        } else {
            childList[childCount++] = child;
        }
    }

    /**
     * Inclusive containment of a point; a null rectangle contains nothing.
     */
    static boolean inRect(int px, int py, int[] rect) {
        return rect != null && px >= rect[0] && px <= rect[2] && py >= rect[1] && py <= rect[3];
    }

    /**
     * True when the first rectangle lies entirely within the second, edges included.
     */
    public static boolean contains(int[] rect, int[] bounds) {
        return rect[0] >= bounds[0] && rect[1] >= bounds[1] && rect[2] <= bounds[2] && rect[3] <= bounds[3];
    }

    /**
     * For every type from 0 to 101, ORs in bit j for each feature row j of featureTypes that lists
     * the type. Running it again adds no new bits, and it always returns false.
     */
    public static boolean buildMasks() {
        if (featureMasks == null) {
            featureMasks = new int[102];
        }

        for (int k = 0; k < 102; k++) {
            for (int i = 0; i < 13; i++) {
                for (int j = 0; j < featureTypes[i].length; j++) {
                    if (featureTypes[i][j] == k) {
                        featureMasks[k] |= 1 << i;
                    }
                }
            }
        }
        return false;
    }

    // Builds per-type offset tables into vars (varOffsets) and children (childOffsets); the last entry holds the total size.
    public static void buildCostTables() {
        int rowWidth = (featureSlots.length + 1) / 2 + 1;
        varOffsets = new byte[rowWidth * 102];
        childOffsets = new byte[rowWidth * 102];
        for (int i = 0; i < 102; i++) {
            int total = 0;
            // First pass: the total is the base count plus the slot count of every feature the
            // type has, and it goes into the row's last column.
            for (int k = 0; k < baseSlots.length; k += 3) {
                if (i == baseSlots[k]) {
                    total = baseSlots[k + 1] + 0;
                    break;
                }
            }
            int x = (featureSlots.length + 1) / 2;
            for (int j = 0; j < x; j++) {
                if (13 > j) {
                    for (int m = 0; m < featureTypes[j].length; m++) {
                        if (featureTypes[j][m] == i) {
                            total = featureSlots[j << 1] + total;
                            break;
                        }
                    }
                }
            }
            int base = 0;
            // Second pass: each feature the type has is placed at base plus the slots already
            // taken by earlier features of the same type.
            for (int k = 0; k < baseSlots.length; k += 3) {
                if (i == baseSlots[k]) {
                    base = baseSlots[k + 1] + 0;
                    break;
                }
            }

            x = (featureSlots.length + 1) / 2;
            int sum = 0;
            for (int j = 0; j < x; j++) {
                varOffsets[i * rowWidth + j] = -1;
                for (int m = 0; m < featureTypes[j].length; m++) {
                    if (featureTypes[j][m] == i) {
                        varOffsets[i * rowWidth + j] = (byte) (base + sum);
                        sum = featureSlots[j << 1] + sum;
                        break;
                    }
                }
            }
            varOffsets[i * rowWidth + rowWidth - 1] = (byte) total;
        }

        for (int i = 0; i < 102; i++) {
            int total = 0;
            for (int k = 0; k < baseSlots.length; k += 3) {
                if (i == baseSlots[k]) {
                    total = baseSlots[k + 2];
                    break;
                }
            }
            int x = (featureSlots.length + 1) / 2;
            for (int j = 0; j < x; j++) {
                if (13 > j) {
                    for (int m = 0; m < featureTypes[j].length; m++) {
                        if (featureTypes[j][m] == i) {
                            total = featureSlots[(j << 1) + 1] + total;
                            break;
                        }
                    }
                }
            }
            int base = 0;
            for (int k = 0; k < baseSlots.length; k += 3) {
                if (i == baseSlots[k]) {
                    base = baseSlots[k + 2];
                    break;
                }
            }

            x = (featureSlots.length + 1) / 2;
            int sum = 0;
            for (int j = 0; j < x; j++) {
                childOffsets[i * rowWidth + j] = -1;
                for (int m = 0; m < featureTypes[j].length; m++) {
                    if (featureTypes[j][m] == i) {
                        childOffsets[i * rowWidth + j] = (byte) (base + sum);
                        sum = featureSlots[(j << 1) + 1] + sum;
                        break;
                    }
                }
            }
            childOffsets[i * rowWidth + rowWidth - 1] = (byte) total;
        }
    }

    /**
     * Makes each type-65 entity with data[7] and data[11] both 1 release a type-16 enemy with a
     * sound, then marks it done so it fires only once. Nothing happens while the map-switch flag
     * is set.
     */
    static void spawnLoop() {
        if (LevelSegment.mapSwitched) {
            return;
        }
        for (int i = 0; i < entityCount; i++) {
            Entity entity = entities[i];
            if (entity.isTriggerable() && entity.type == 65 && entity.data[7] == 1 && entity.data[11] == 1 && !entity.isFlagSet(0x100)) {
                GameScreen.playSound(0x19);
                ((Enemy) entity).spawnWithVel(4, entity.worldX, entity.worldY, 13, 2, 0, 0);
                entity.markDone();
            }
        }
    }

    /**
     * Resolves chain-reaction entities of types 65, 66 and 73 that lie inside a window from 400
     * pixels behind to 800 pixels ahead of the view (102400 and 204800 in 1/256 pixels). Entities
     * with flag 0x400 are skipped.
     */
    static void checkVisibility() {
        for (int i = 0; i < entityCount; i++) {
            Entity entity = entities[i];
            if (entity.isFlagSet(0x400)) {
                continue;
            }
            if (entity.type != 65 && entity.type != 66 && entity.type != 73) {
                continue;
            }
            entity.getCollisionRect();
            boolean isVisible = false;
            if (entity.bbox[2] >= Enemy.collisionBounds[0] - 102400 && entity.bbox[0] <= Enemy.collisionBounds[2] + 204800) {
                isVisible = true;
            }
            if (isVisible) {
                if (entity.type == 66) {
                    Enemy enemy = (Enemy) entity;
                    // A type-66 enemy reacts when it is not in active gameplay or lies fully
                    // inside the view. In distance mode, special modes get their own action
                    // phases; otherwise it is defeated with a random sound from three.
                    if (!enemy.isActiveGameplay() || contains(enemy.bbox, Enemy.collisionBounds)) {
                        if (enemy.data[7] == 6 && GameScreen.isDistanceMode()) {
                            enemy.setActionPhase(19);
                        } else if (enemy.isModeTwentyTwo() && GameScreen.isDistanceMode()) {
                            enemy.setActionPhase(25);
                        } else if (enemy.isModeEighteen() && GameScreen.isDistanceMode()) {
                            enemy.setActionPhase(14);
                        } else {
                            GameScreen.playSound(GameScreen.randomRange(0, 2) + 22);
                            enemy.setActionPhase(2);
                            GameScreen.onEnemyDefeated(enemy);
                        }
                    }
                } else if (entity.type == 65) {
                    Enemy enemy = (Enemy) entity;
                    if (enemy.data[7] == 1) {
                        GameScreen.playSound(0x19);
                        enemy.spawnWithVel(4, enemy.worldX, enemy.worldY, 13, 2, 0, 0).setFlag(4);
                    } else if (enemy.data[7] == 0) {
                        enemy.setActionPhase(1);
                        enemy.triggerRandomEvent();
                        continue;
                    }
                    enemy.markDone();
                } else if (entity.type == 73) {
                    GameScreen.playSound(0x19);
                    // A type-73 beam turns into two enemies at its rotated endpoints and is
                    // removed.
                    entity.spawnEnemy(4, entity.worldX + entity.vars[2], entity.worldY + entity.vars[3], 13, 2, 0, 0, false).setFlag(4);
                    entity.spawnEnemy(4, entity.worldX - entity.vars[2], entity.worldY - entity.vars[3], 13, 2, 0, 0, false).setFlag(4);
                    entity.kill();
                } else {
                    entity.markDone();
                }
            }
        }
    }

    /**
     * Screen width in world pixels at the current zoom; example: 800 at 50 percent gives 1600.
     */
    static int getViewWidth() {
        int width = GameScreen.getScreenWidth();
        if (percent > 0 && percent != 100) {
            width = width * 100 / percent;
        }
        return width;
    }

    static int getViewWidthFixed() {
        return getViewWidth() << 8;
    }

    /**
     * Builds a label item that is not registered; the argument goes to data[5], which drawLabel
     * reads as the text id. data[14] is 20, an anchor mode alignItem leaves in place.
     */
    public static Entity createType4(int y) {
        short[] data = new short[] {
            4, -1, 0, 0, 0, (short) y, 3, 1, 0, 0,
            0, 0, 0, 0, 20, -1, -1
        };
        Entity entity = new Entity();
        entity.init(4, data);
        return entity;
    }

    /**
     * Builds a text box item that is not registered; the argument goes to data[5], the text id,
     * and data[11] is anchor mode 20, which alignItem leaves alone.
     */
    public static Entity createType5(int y) {
        short[] data = new short[] {
            5, -1, 0, 0, 0, (short) y, 3, 378, -1, 1, 0, 20, -1, 0
        };
        Entity entity = new Entity();
        entity.init(5, data);
        return entity;
    }

    static void clearGroups() {
        clearArray(groupList);
        groupCount = 0;
    }

    static void clearEffects() {
        clearArray(effectList);
        effectCount = 0;
    }

    /**
     * While a fade runs, every effect item is drawn with the select flag set. Types 4 and 5 are
     * only drawn once the fade reaches state 2, and until then they keep the flag because it is
     * only cleared after a draw.
     */
    static void updateEffects() {
        if (GameScreen.fadeState != 0) {
            for (int i = 0; i < effectCount; i++) {
                effectList[i].setSelectFlag(true);
                if ((effectList[i].type != 5 && effectList[i].type != 4) || GameScreen.fadeState == 2) {
                    effectList[i].render();
                    effectList[i].setSelectFlag(false);
                }
            }
        }
    }

    /**
     * Fade-in state machine: state 0 sets 40 percent, state 1 adds 15 per call and moves to state
     * 2 at 100 or more (40, 55, 70, 85, 100), and each step pushes the value to every effect item
     * as its zoom.
     */
    static void stepEffects() {
        switch (GameScreen.fadeState) {
            case 0:
                GameScreen.fadePercent = 40;
                GameScreen.fadeState = 1;
                for (int i = 0; i < effectCount; i++) {
                    effectList[i].setZoom(GameScreen.fadePercent, 1);
                }
                break;
            case 1:
                GameScreen.fadePercent += 15;
                if (GameScreen.fadePercent >= 100) {
                    GameScreen.fadeState = 2;
                }

                for (int i = 0; i < effectCount; i++) {
                    effectList[i].setZoom(GameScreen.fadePercent, 1);
                }
                break;
            case 2:
                if (GameScreen.menuId == 66) {
                    // data[14] is the rotation in degrees read by drawGfx, so a graphic in that
                    // slot turns one degree per call on menu 66.
                    effectList[5].data[14]++;
                }
                break;
            default:
                break;
        }
    }

    static void clearRings() {
        clearArray(ringList);
        ringCount = 0;
    }

    static void clearFlashes() {
        clearArray(flashList);
        flashCount = 0;
    }

    /**
     * Creates the five background slots; their priorities 0, 10, 20, 40 and 230 put them at fixed
     * depths in the draw order.
     */
    static void spawnLayers() {
        spawnLayer(0, 0);
        spawnLayer(1, 10);
        spawnLayer(2, 20);
        spawnLayer(3, 40);
        spawnLayer(4, 230);
    }

    /**
     * Registers the camera entity; its type-201 init creates the shared view rectangles in Enemy.
     */
    static void spawnCamera() {
        short[] data = {
            201, -1, 0, 0
        };
        create(201, 0, data);
    }

    static String getStr(int index) {
        String result = null;
        if (index >= 2000) {
            result = strings[index - 2000];
        }
        return result;
    }

    /**
     * Polls keys and touch into the static booleans; each group can be muted for one call by bits
     * 0x10, 0x80, 0x200 and 8 of flagBits, which are cleared at the end. Touch areas split the
     * 480-pixel-high screen into a left half for keyLeft and keyLeftHeld and a right half for keyRight
     * and keyRightHeld.
     */
    public static void readInput() {
        if (!hasFlag(0x10)) {
            GameScreen.updateTouch();
            keyLeft = GameScreen.isKeyPressed(0x404) || GameScreen.isTouchPressed(2, 1, 0, 0, GameScreen.getScreenWidth() >> 1, 480);
            keyLeftHeld = GameScreen.isKeyDown(0x404) || GameScreen.isTouchPressed(2, 3, 0, 0, GameScreen.getScreenWidth() >> 1, 480) || GameScreen.isTouchPressed(2, 4, 0, 0, GameScreen.getScreenWidth() >> 1, 480);
            // The key groups are also cleared when GameScreen.inputEnabled is false.
            keyLeft &= GameScreen.inputEnabled;
            keyLeftHeld &= GameScreen.inputEnabled;
        } else {
            keyLeft = false;
            keyLeftHeld = false;
        }
        keyFire = GameScreen.isKeyPressed(0x900);
        GameScreen.isKeyDown(0x900);
        GameScreen.isKeyPressed(1);
        GameScreen.isKeyDown(1);
        GameScreen.isKeyPressed(1);
        if (!hasFlag(0x80)) {
            keySelect = GameScreen.isKeyPressed(2);
            if (!GameScreen.isKeyDown(2) && GameScreen.isKeyDown(0x1010)) {
                GameScreen.isKeyDown(0x404);
            }
        } else {
            keySelect = false;
        }
        if (!hasFlag(0x200)) {
            keyB = GameScreen.isKeyPressed(8);
            if (!GameScreen.isKeyDown(8) && GameScreen.isKeyDown(0x2040)) {
                GameScreen.isKeyDown(0x404);
            }
        } else {
            keyB = false;
        }
        keyUp = GameScreen.isKeyPressed(0x1010);
        keyDown = GameScreen.isKeyPressed(0x2040);
        GameScreen.isKeyDown(0x1010);
        GameScreen.isKeyDown(0x2040);
        if (!GameScreen.isKeyDown(0x80) && GameScreen.isKeyDown(0x1010)) {
            GameScreen.isKeyDown(0x900);
        }
        if (!GameScreen.isKeyDown(0x200) && GameScreen.isKeyDown(0x2040)) {
            GameScreen.isKeyDown(0x900);
        }
        keyC = GameScreen.isKeyPressed(0x80);
        keyD = GameScreen.isKeyPressed(0x200);
        GameScreen.releaseKey(0x1010);
        GameScreen.releaseKey(0x2040);
        if (!hasFlag(8)) {
            GameScreen.consumeKey(0x4020);
            keyRight = GameScreen.isKeyPressed(0x4020);
            keyRightHeld = GameScreen.isKeyDown(0x4020);
            GameScreen.updateTouch();
            keyRight |= GameScreen.isTouchDown(2, 1, GameScreen.getScreenWidth() >> 1, 0, GameScreen.getScreenWidth() >> 1, 480);
            keyRightHeld |= GameScreen.isTouchDown(2, 3, GameScreen.getScreenWidth() >> 1, 0, GameScreen.getScreenWidth() >> 1, 480) || GameScreen.isTouchDown(2, 4, GameScreen.getScreenWidth() >> 1, 0, GameScreen.getScreenWidth() >> 1, 480);
            keyRight &= GameScreen.cheatsOn ? false : true;
        } else {
            keyRight = false;
            keyRightHeld = false;
        }
        GameScreen.isKeyDown(0x10000);
        GameScreen.consumeKey(0x10000);
        if (!GameScreen.isKeyDown(0x40000)) {
            GameScreen.isKeyPressed(0x40000);
        }
        GameScreen.isKeyPressed(0x40000);
        clearFlag(0x298);
    }

    /**
     * Nulls slots past this frame's counts up to the first null, so entities collected in a longer
     * earlier frame are not kept alive by the arrays.
     */
    private static void clearDeferred() {
        for (int i = deferredCountA; i < deferredA.length && deferredA[i] != null; i++) {
            deferredA[i] = null;
        }

        for (int i = deferredCountB; i < deferredB.length && deferredB[i] != null; i++) {
            deferredB[i] = null;
        }

        for (int i = deferredCountC; i < deferredC.length && deferredC[i] != null; i++) {
            deferredC[i] = null;
        }
    }

    /**
     * Moves every segment horizontally, then removes segments that now end left of x 0. Removed
     * arrays are rotated to the end of the list so type 74 can reuse them. Because the list is
     * sorted by x1, the scan stops at the first segment starting at or beyond 0.
     */
    private static void shiftSegments(int deltaX) {
        for (int i = 0; i < segmentCount; i++) {
            segments[i][0] += deltaX;
            segments[i][2] += deltaX;
        }

        // drop segments that scrolled completely off the left edge
        int i = 0;
        while (i < segmentCount && segments[i][0] < 0) {
            if (segments[i][2] < 0) {
                if (i >= 0) {
                    int last = segmentCount - 1;
                    if (i < last) {
                        int[] saved = segments[i];
                        // The kinds move down with the segments; the removed kind value at the end
                        // is overwritten when a slot is reused.
                        System.arraycopy(segments, i + 1, segments, i, last - i);
                        segments[last] = saved;
                        System.arraycopy(segmentKind, i + 1, segmentKind, i, last - i);
                    }
                    segmentCount--;
                }
                continue;
            }
            i++;
        }
    }

    static boolean isSlanted(int index) {
        return segmentKind[index] == 1 || segmentKind[index] == 2;
    }

    /**
     * Full world reset: empties the registry and lists, clears global flags and trigger timers,
     * restores 100 percent zoom and drops all ground segments.
     */
    static void resetWorld() {
        clearAll();
        pressedAny = false;
        flagBits = 0;
        for (int i = 0; i < triggerTimers.length; i++) {
            triggerTimers[i] = 0;
        }

        targetPercent = 100;
        percent = 100;
        grassScrollX = 0;
        segmentCount = 0;
        fillNull(rootList, null);
        fillNull(deferredA, null);
        deferredCountA = 0;
        fillNull(deferredB, null);
        deferredCountB = 0;
        fillNull(deferredC, null);
        deferredCountC = 0;
    }

    /**
     * Registers a type-76 entity at the given pixel x with palette and frame chosen by
     * GLLib.randomRange(0, 2), then runs its init event, which sets a random x and speed.
     */
    private static void spawnType76(int worldX) {
        short[] data = new short[] {
            76, -1, (short) worldX, 0, 52,
            (short) GLLib.randomRange(0, 2), (short) GLLib.randomRange(0, 2), 140, 25
        };
        Entity entity = new Entity();
        entity.init(76, data);
        register(entity);
        entity.onEvent(-1, 0, 0);
    }

    // Moves a UI item according to its anchor so layouts made for 800x480 fit the screen.
    private void alignItem(Entity entity) {
        int mode = 0;
        switch (entity.type) {
            case 2:
                mode = entity.data[13];
                break;
            case 3:
                mode = entity.data[23];
                break;
            case 4:
                mode = entity.data[14];
                break;
            case 5:
                mode = entity.data[11];
                break;
            case 6:
                mode = entity.data[11];
                break;
            default:
                break;
        }

        switch (mode) {
            case 6:
                entity.data[3] += (GLLib.getScreenHeight() - 480) >> 1;
                break;
            case 10:
                entity.data[2] += GLLib.getScreenWidth() - 800;
                entity.data[3] += (GLLib.getScreenHeight() - 480) >> 1;
                break;
            case 17:
                entity.data[2] += (GLLib.getScreenWidth() - 800) >> 1;
                break;
            case 20:
                break;
            case 24:
                entity.data[2] += GLLib.getScreenWidth() - 800;
                break;
            case 33:
                entity.data[2] += (GLLib.getScreenWidth() - 800) >> 1;
                entity.data[3] += GLLib.getScreenHeight() - 480;
                break;
            case 36:
                entity.data[3] += GLLib.getScreenHeight() - 480;
                break;
            case 40:
                entity.data[2] += GLLib.getScreenWidth() - 800;
                entity.data[3] += GLLib.getScreenHeight() - 480;
                break;
            default:
                entity.data[2] += (GLLib.getScreenWidth() - 800) >> 1;
                entity.data[3] += (GLLib.getScreenHeight() - 480) >> 1;
                break;
        }
        worldX = data[2] << 8;
        worldY = data[3] << 8;
    }

    /**
     * Overlap test against Enemy.collisionBounds with inclusive edges; null bounds are never in view.
     */
    static boolean isInCamera(int[] bounds) {
        return bounds != null && Enemy.collisionBounds[0] <= bounds[2] && Enemy.collisionBounds[2] >= bounds[0] && Enemy.collisionBounds[1] <= bounds[3] && Enemy.collisionBounds[3] >= bounds[1];
    }

    private boolean hasSelectFlag() {
        return (flags & 0x100) != 0;
    }

    /**
     * True on screen 36 for items whose data[11] is listed in skipIds or whose vars[18] is set by
     * select; drawButton then never shows them as pressed.
     */
    private boolean isNeverPressed() {
        if (GameScreen.screenId == 36) {
            for (int i = 0; i < skipIds.length; i++) {
                if (data[11] == skipIds[i]) {
                    return true;
                }
            }

            if (vars[18] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recognizes the value labels that sit at fixed slots of activeList or ringList on screens 6,
     * 23, 34 to 37 and 39; drawLabel reverses its scrolling for these under language 17.
     */
    private boolean isValueLabel() {
        return (GameScreen.screenId == 6 && (this == activeList[46] || this == activeList[44] || this == activeList[40] || this == activeList[36] || this == activeList[27] || this == activeList[33]))
                || ((GameScreen.screenId == 35 || GameScreen.screenId == 34) && (this == activeList[7] || this == activeList[17] || this == activeList[9] || this == activeList[18]))
                || (GameScreen.screenId == 36 && (this == activeList[11] || this == activeList[12] || this == activeList[13]))
                || (GameScreen.screenId == 36 && GameScreen.statsShown
                        && (!GameScreen.isDistanceMode() ? (this == ringList[58] || this == ringList[59] || this == ringList[60]) : (this == ringList[63] || this == ringList[64] || this == ringList[65])))
                || ((GameScreen.screenId == 39 && (this == activeList[18] || this == activeList[19] || this == activeList[20]))
                        || (GameScreen.screenId == 37 && (this == activeList[42] || this == activeList[43] || this == activeList[44]))
                        || (GameScreen.screenId == 23 && (this == activeList[41] || this == activeList[42] || this == activeList[43])));
    }

    /**
     * Places type-76 entities along the level at alternating gaps of 400 and 720 pixels (400,
     * 1120, 1520, 2240 and so on) while within levelInfo[8].
     */
    static void spawnTiles() {
        int scrollX = 0;
        int limit = GameScreen.levelInfo[8];
        while (true) {
            scrollX += 400;
            if (scrollX > limit) {
                return;
            }
            spawnType76(scrollX);
            scrollX += 720;
            if (scrollX > limit) {
                break;
            }
            spawnType76(scrollX);
        }
    }

    /**
     * ORs together the key booleans chosen by mask bits: 2 select, 4 left, 8 B, 16 up, 32 F, 64
     * down, 128 C, 256 fire, 512 D. Bit 1 adds GLLib.isKeyPressed(6). The key fields are left as
     * they are. Example: mask 12 gives keyLeft or keyB.
     */
    public static boolean applyMask(int mask, boolean consume) {
        boolean pressed = false;
        if ((mask & 2) != 0) {
            pressed = keySelect | false;
            keySelect &= true;
        }
        if ((mask & 4) != 0) {
            pressed |= keyLeft;
            keyLeft &= true;
        }
        if ((mask & 8) != 0) {
            pressed |= keyB;
            keyB &= true;
        }
        if ((mask & 16) != 0) {
            pressed |= keyUp;
            keyUp &= true;
        }
        if ((mask & 32) != 0) {
            pressed |= keyRight;
            keyRight &= true;
        }
        if ((mask & 64) != 0) {
            pressed |= keyDown;
            keyDown &= true;
        }
        if ((mask & 128) != 0) {
            pressed |= keyC;
            keyC &= true;
        }
        if ((mask & 256) != 0) {
            pressed |= keyFire;
            keyFire &= true;
        }
        if ((mask & 512) != 0) {
            pressed |= keyD;
            keyD &= true;
        }
        if ((mask & 1) != 0) {
            return pressed | GLLib.isKeyPressed(6);
        }

        return pressed;
    }

    /**
     * All four values zero is the empty marker used by collision and segment code.
     */
    public static boolean isEmptyRect(int[] rect) {
        return rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0;
    }

    static void clearRect(int[] rect) {
        rect[3] = 0;
        rect[2] = 0;
        rect[1] = 0;
        rect[0] = 0;
    }

    /**
     * Needs buildMasks to have run; type -1 never has a feature.
     */
    private boolean hasFeature(int index) {
        return type != -1 && (featureMasks[type] & 1 << index) != 0;
    }

    // Lists the 32-pixel cells crossed by a line; [0] holds the count, each cell is (row << 16) + column.
    static int[] lineCells(int x1, int y1, int x2, int y2) {
        int[] cells = lineBuf;
        cells[0] = 0;
        // The longer axis becomes the stepping axis. Each 32-pixel cell is packed with x/32 in the
        // high 16 bits and y/32 in the low bits, in both orientations. Example: (0, 0) to (64, 0)
        // gives count 3 and cells 0, 0x10000 and 0x20000.
        boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        int majorStart;
        int majorEnd;
        int minorStart;
        int minorEnd;
        if (steep) {
            majorStart = y1;
            majorEnd = y2;
            minorEnd = x2;
            minorStart = x1;
        } else {
            majorStart = x1;
            majorEnd = x2;
            minorEnd = y2;
            minorStart = y1;
        }
        // The walk always runs toward increasing values on the stepping axis; a reversed input has
        // its list flipped at the end.
        boolean reversed = majorStart > majorEnd;
        int majorFrom;
        int majorTo;
        int minorFrom;
        int minorTo;
        if (reversed) {
            majorFrom = majorEnd;
            majorTo = majorStart;
            minorFrom = minorEnd;
            minorTo = minorStart;
        } else {
            majorFrom = majorStart;
            majorTo = majorEnd;
            minorFrom = minorStart;
            minorTo = minorEnd;
        }
        int length = majorTo - majorFrom;
        int count = Math.abs(minorTo - minorFrom);
        cells[1] = steep ? (minorFrom / 32 << 16) + majorFrom / 32 : (majorFrom / 32 << 16) + minorFrom / 32;
        cells[0] = 1;
        if (length != 0) {
            int toBoundary = 32 - majorFrom % 32;
            int major = majorFrom + toBoundary;
            // Error term of the incremental line walk, started from the distance to the first
            // 32-pixel boundary.
            int error = length / 2 - toBoundary * count;
            int step = Math.abs(error / length);
            if (error % length != 0 && count != 0) {
                step++;
            }
            int minorBase = minorFrom + (minorFrom >= minorTo ? -step : step);
            int remainder = error % length;
            int lastCell = minorBase / 32;
            int index = 2;
            int minor = minorBase;
            while (major <= majorTo) {
                int entry = steep ? (minor / 32 << 16) + major / 32 : (major / 32 << 16) + minor / 32;
                int next = index + 1;
                cells[index] = entry;
                cells[0] = next - 1;
                remainder -= count << 5;
                int delta = Math.abs((remainder - (length - 1)) / length);
                if (minorFrom >= minorTo) {
                    delta = -delta;
                }
                minor = minorBase + delta;
                // When the other coordinate enters a new cell between two steps, the corner cell
                // is added as well, unless the crossing falls exactly on the cell edge.
                if (minor / 32 != lastCell && minor >= Math.min(minorFrom, minorTo) && minor <= Math.max(minorFrom, minorTo)) {
                    int after;
                    if (minorFrom < minorTo ? minor % 32 == 0 : Math.abs(minor % 32) == 31) {
                        after = next;
                    } else {
                        int extra = steep ? (minor / 32 << 16) + major / 32 : (major / 32 << 16) + minor / 32;
                        after = next + 1;
                        cells[next] = extra;
                        cells[0] = after - 1;
                    }
                    lastCell = minor / 32;
                    next = after;
                }
                major += 32;
                index = next;
            }
            // Puts the cells back in order from (x1, y1) to (x2, y2) by swapping around the middle
            // of entries 1 to count.
            if (reversed) {
                int swapOffset = cells[0];
                int limit = cells[0];
                for (int swapIndex = 1; swapIndex < limit / 2 + 1; swapIndex++) {
                    int tmp = cells[swapIndex];
                    cells[swapIndex] = cells[swapOffset + 1 - swapIndex];
                    cells[swapOffset + 1 - swapIndex] = tmp;
                }
            }
        }
        return cells;
    }

    /**
     * Approximate pixel distance between two points given in 1/256 pixels.
     */
    public static int distanceTo(int ax, int ay, int bx, int by) {
        return approxDistance((ax - bx) >> 8, (ay - by) >> 8);
    }

    /**
     * Sends the init event either to every registered entity or only to those in phase 1.
     */
    public static void relayoutAll(boolean onlyPhaseOne) {
        for (int i = 0; i < entityCount; i++) {
            Entity entity = entities[i];
            if (!onlyPhaseOne || entity.phase == 1) {
                entity.onEvent(-1, 0, 0);
            }
        }
    }

    /**
     * Builds an unregistered graphic item: x goes to data[4] (the sprite), y to data[5] (the
     * frame), and z is unused. Anchor mode data[13] is 20, which alignItem leaves unchanged.
     */
    public static Entity createType2(int x, int y, int z) {
        short[] data = new short[] {
            2, -1, 0, 0, (short) x, (short) y, 1, 0, -1, 0,
            0, 0, 0, 20, 0, 0
        };
        Entity entity = new Entity();
        entity.init(2, data);
        return entity;
    }

    /**
     * Builds an unregistered button: x is the sprite id in data[4], y the frame in data[5],
     * data[21] and data[22] are 100 percent scale, and anchor mode data[23] is 20, which leaves it
     * in place; z is unused.
     */
    public static Entity createType3(int x, int y, int z) {
        short[] data = new short[] {
            3, -1, 0, 0, (short) x, (short) y, 1, 0, 1, 1,
            0, -1, 1, 0, 0, -1, 0, 0, 0, 0,
            0, 100, 100, 20, 0, -1, -1
        };
        Entity entity = new Entity();
        entity.init(3, data);
        return entity;
    }

    /**
     * Finds ground under a point, then climbs through stacked segments. While the point lies
     * within precision below the current surface, it looks for a segment one pixel (256) above
     * that surface and moves to it. It stops when none exists or the same one comes back.
     */
    static int findSegmentAt(int wx, int wy, int precision) {
        int seg = findSegment(wx, wy);
        if (seg >= 0) {
            while (wy - segmentY(seg, wx) <= precision) {
                int next = findSegment(wx, segmentY(seg, wx) - 256);
                if (next < 0 || next == seg) {
                    return seg;
                }
                seg = next;
            }
        }
        return seg;
    }

    void setVelocity(int x, int y) {
        setVelX(x);
        setVelY(y);
    }

    final void moveTo(int x, int y) {
        if (x != worldX || y != worldY) {
            setX(x);
            setY(y);
        }
    }

    /**
     * Always links the spawner as children[0] of the new enemy.
     */
    public final Enemy spawnWithVel(int kind, int offsetX, int offsetY, int spriteId, int animId,
            int homePixelX, int homePixelY) {
        return spawnEnemy(kind, offsetX, offsetY, spriteId, animId, homePixelX, homePixelY,
                true);
    }

    /**
     * Draws count copies of a frame going backward along the angle, spaced by spacing, with a
     * blend weight that falls linearly. Example: count 4 and alpha 200 give 200, 150, 100, 50.
     * Nothing is drawn for count 0, and the blend mode is restored after the loop.
     */
    final void drawTrail(int angle, int count, Sprite sprite, int anim, int frame, int spacing, int alpha) {
        if (count == 0) {
            return;
        }

        int dx = -spacing * GLLib.cos(angle);
        int dy = -spacing * GLLib.sin(angle);
        int x = worldX;
        int y = worldY;

        GLLib.enableEffect(12, true);
        for (int i = 0; i < count; i++) {
            int weight = (count - i) * alpha / count;
            x += dx;
            y += dy;
            int px = toScreenX(x);
            int py = toScreenY(y);
            GLLib.setEffectParam(12, 1, weight);
            sprite.paintAnimFrame(GLLib.graphics, anim, frame, px, py, 0);
        }
        GameScreen.restoreBlend();
    }

    /**
     * The handler of the dispatched event reads the value and entity from the static fields set
     * here, since the event is sent with -1 arguments.
     */
    public final void setTarget(int event, int value, Entity targetEntity) {
        lastTargetValue = value;
        lastTarget = targetEntity;
        onEvent(event, -1, -1);
    }

    /**
     * Sets up an entity from its record: groupId and the pixel position come from data[1..3], and
     * the cost tables size vars and children. The per-type block then reads flags, priority and
     * sprite ids and may replace those arrays. The sprite is loaded last, and a failure while
     * loading it kills the entity.
     */
    public final void init(int type, short[] data) {
        this.type = type;
        groupId = data[1];
        startX = worldX = data[2] << 8;
        startY = worldY = data[3] << 8;
        this.data = data;

        // Column 13 of the tables holds the totals, so these are the array sizes; types without
        // table entries keep null arrays unless their case allocates them.
        int childSlots = getChildIndex(this.type, 13);
        int varSlots = getVarIndex(this.type, 13);
        if (childSlots > 0) {
            children = new Entity[childSlots];
        }
        if (varSlots > 0) {
            vars = new int[varSlots];
        }

        priority = 200;
        int effectId = -1;
        int animId = 0;
        switch (this.type) {
            case 0:
                effectId = data[4];
                animId = data[5];
                flags = data[6];
                flags |= 0x20000;
                priority = data[7];
                // Makes this the shared player; create only reaches this for a RunnerLevel
                // instance.
                RunnerLevel.player = (RunnerLevel) this;
                break;
            case 1:
                effectId = data[4];
                animId = data[5];
                flags = data[6];
                flags |= 0x20000;
                priority = data[7];
                variant = data[11];
                setPaletteIndex(variant);
                break;
            case 2:
                // Graphic items keep their initial frame in vars[3] and their animation in
                // vars[5], and set their own sprite, so the generic sprite load below skips types
                // 2 and 3.
                vars = new int[8];
                vars[3] = this.data[5];
                vars[5] = this.data[8];
                effectId = data[4];
                animId = data[8];
                if (effectId < GameScreen.effects.length) {
                    setSprite(GameScreen.effects[effectId]);
                }
                if (animId > 0) {
                    setAnim(animId, -1);
                }
                alignItem(this);
                break;
            case 3:
                children = new Entity[2];
                vars = new int[19];
                vars[7] = this.data[5];
                vars[9] = this.data[11];
                effectId = data[4];
                animId = data[11];
                setSprite(GameScreen.effects[effectId]);
                if (animId > 0) {
                    setAnim(animId, -1);
                }
                alignItem(this);
                break;
            case 4:
                vars = new int[14];
                alignItem(this);
                break;
            case 5:
                vars = new int[5];
                alignItem(this);
                break;
            case 6:
                alignItem(this);
                // Integer division, so the factor is 1 for screen widths from 800 to 1599 and 2
                // from 1600.
                this.data[6] *= GLLib.getScreenWidth() / 800;
                break;
            case 10:
                effectId = data[4];
                animId = data[5];
                flags = data[6];
                flags |= 0xc20000;
                priority = data[11];
                // With data[12] 0 and sprite 29, subFlags is left unset.
                if (data[12] == 0 && effectId == 29) {
                    break;
                }
                subFlags = data[13];
                break;
            case 16:
                effectId = data[4];
                animId = data[5];
                priority = data[8];
                flags = data[6];
                flags |= 0x20000;
                break;
            case 41:
                flags = data[4];
                vars[getVarIndex(this.type, 3)] = data[5];
                flags |= 0x40000;
                break;
            case 43:
                flags = data[4];
                flags |= 0x40000;
                break;
            case 44:
                flags = data[5];
                flags |= 0x40000;
                subFlags = data[6];
                break;
            case 45:
                flags = data[5];
                break;
            case 61:
                flags = data[5];
                flags |= 0x20000;
                priority = data[4];
                // The prop's sprite and animation follow its flags.
                effectId = data[6];
                animId = data[7];
                break;
            case 64:
                effectId = data[4];
                animId = data[5];
                priority = data[7];
                flags = data[6];
                flags |= 0x20000;
                // A bonus item whose data[8] is 0 is hidden and stopped at once when bonuses are
                // off.
                if (!GameScreen.hasAlt && data[8] == 0) {
                    markDone();
                }
                setFlag(0x80);
                break;
            case 65:
                effectId = data[4];
                animId = data[5];
                priority = data[8];
                flags = data[6];
                flags |= 0x20000;
                break;
            case 66:
                effectId = data[4];
                animId = data[5];
                priority = data[8];
                flags = data[6];
                flags |= 0x20000;
                variant = data[10];
                vars = new int[14];
                vars[7] = data[13];
                vars[8] = data[7];
                vars[10] = data[9];
                // For sprite codes 25 and 26 the palette variant follows the mode in vars[8] and
                // the value in vars[10]; updateAnim repeats the same rules later.
                if (effectId == 26) {
                    if (vars[10] == 0) {
                        variant = 1;
                    } else if (vars[8] == 19) {
                        variant = 0;
                    } else if (variant != 3) {
                        variant = 2;
                    }
                }
                if (effectId == 25) {
                    if (vars[10] == 1) {
                        variant = 3;
                    } else if (vars[8] == 20) {
                        variant = 0;
                    } else if (vars[8] == 3) {
                        variant = 1;
                    } else {
                        variant = 2;
                    }
                }
                if (vars[8] == 3) {
                    priority = 270;
                    children = new Entity[1];
                    vars[7] = 1;
                }
                if (vars[8] == 0) {
                    if (data[23] == 3) {
                        priority = 39;
                    }
                    if (data[23] == 3 || data[23] == 1 || data[23] == 2) {
                        setFlag(0x10);
                    }
                }
                if (vars[8] == 5) {
                    if (data[23] == 1 || data[23] == 4) {
                        setFlag(0x10);
                    }
                }
                if (vars[8] == 7) {
                    if (data[23] == 3) {
                        priority = 39;
                    }
                    if (data[23] == 3 || data[23] == 2) {
                        setFlag(0x10);
                    }
                }
                if (vars[8] == 6) {
                    Enemy.activeEnemy = (Enemy) this;
                }
                // Modes 16, 18 and 22 are the companion; a second one kills itself at once while
                // one already exists, so only one stays.
                if (vars[8] == 16) {
                    setFlag(4);
                    if (Enemy.activeEnemy != null) {
                        kill();
                        break;
                    }
                    children = new Entity[1];
                    Enemy.activeEnemy = (Enemy) this;
                    vars[7] = 5;
                    setFlag(0x10);
                }
                if (vars[8] == 18) {
                    setFlag(4);
                    if (Enemy.activeEnemy != null) {
                        kill();
                        break;
                    }
                    Enemy.activeEnemy = (Enemy) this;
                    vars[7] = 5;
                    vars[12] = 5;
                    setFlag(0x10);
                }
                if (vars[8] == 22) {
                    setFlag(4);
                    if (Enemy.activeEnemy != null) {
                        kill();
                        break;
                    }
                    Enemy.activeEnemy = (Enemy) this;
                    vars[7] = 5;
                    vars[12] = 5;
                    setFlag(0x10);
                    priority = 201;
                }
                if (vars[8] == 20 || vars[8] == 17) {
                    vars[7] = 5;
                }
                if (effectId == 26 || effectId == 25) {
                    setPaletteIndex(variant);
                }
                break;
            case 70:
                // In the alternate theme the entity gets no sprite and no vars, and its init event
                // kills it.
                if (GameScreen.altTheme) {
                    return;
                }
                effectId = data[4];
                vars = new int[1];
                setFlag(0x80);
                break;
            case 73:
                effectId = data[4];
                animId = data[5];
                flags = data[6];
                flags |= 0x40000;
                flags |= 0x20000;
                break;
            case 74:
                effectId = data[4];
                animId = data[5];
                flags = data[6];
                priority = data[7];
                break;
            case 76:
                effectId = data[4];
                animId = data[5];
                flags = data[7];
                variant = data[6];
                setPaletteIndex(variant);
                priority = data[8];
                break;
            case 100:
                return;
            // Background slot entity: vars[0] holds the slot from data[4], and it is stored in
            // rootList by that slot.
            case 101:
                priority = data[5];
                setFlag(0x80);
                vars = new int[1];
                vars[0] = data[4];
                rootList[data[4]] = this;
                break;
            case 201:
                Enemy.camera = (Enemy) this;
                Enemy.collisionBounds = new int[4];
                Enemy.hitBounds = new int[4];
                Enemy.screenBounds = new int[4];
                Enemy.clipBounds = new int[4];
                break;
            default:
                // Unknown types are set to -1, which onEvent ignores and hasFeature reports as
                // having no features.
                this.type = -1;
                break;
        }

        if (effectId >= 0) {
            try {
                // Values above 256 pick GameScreen.effects[effectId >> 8], so 0x0300 selects
                // effects[3]; smaller values go through GameScreen.spriteIds into actors.
                if (effectId > 256) {
                    if (this.type != 2 && this.type != 3) {
                        setSprite(GameScreen.effects[effectId >> 8]);
                        setAnim(animId, -1);
                    }
                } else {
                    if (this.type != 2 && this.type != 3) {
                        setSprite(GameScreen.actors[GameScreen.spriteIds[effectId]]);
                        setAnim(animId, -1);
                    }
                }
            } catch (Exception e) {
                kill();
            }
        }
    }

    /**
     * Graphic items take their scale in vars[0] and the centre flag in vars[7]; buttons take it in
     * data[21] and data[22] and the centre flag in vars[14].
     */
    public final void setZoom(int value, int centered) {
        if (type == 2) {
            vars[0] = value;
            vars[7] = centered;
        } else if (type == 3) {
            data[21] = (short) value;
            data[22] = (short) value;
            vars[14] = centered;
        }
    }

    /**
     * Fills the text of id data[5] with the formatted value; flag 0x1000000 makes drawLabel use
     * this text instead of looking it up.
     */
    final void setText(int value, int unused) {
        text = GameScreen.formatText(GameScreen.getText(data[5]), new String[] {
            GameScreen.formatNumber(value), GameScreen.formatNumber(0)
        });
        setFlag(0x1000000);
    }

    public final void drawGfx(javax.microedition.lcdui.Graphics gc, int baseX, int baseY) {
        // Nothing is drawn when data[6] is 0. Sprite code 15 is also skipped, always on narrow
        // screens and on wide ones only when the width is not 800.
        if ((!Config.wideScreen ? this.data[4] != 15 : this.data[4] != 15 || GLLib.getScreenWidth() != 800) && this.data[6] != 0) {
            hasSelectFlag();
            boolean scaled = vars[0] != 0 && vars[0] != 100 || this.data[11] != 0 && this.data[11] != 100
                    || this.data[12] != 0 && this.data[12] != 100;
            boolean smooth = (flags & 0x10) != 0;
            short spriteCode = this.data[4];
            boolean rotate = this.data[14] % 360 != 0;
            short frameIndex = this.data[5];
            short animId = this.data[8];
            int outerX = screenX + baseX;
            int outerY = screenY + baseY;
            Sprite sprite;
            // vars[1] set to 1 by useActorSprite switches the sprite source from effects to
            // actors.
            if (1 == vars[1]) {
                sprite = GameScreen.actors[spriteCode];
            } else {
                sprite = GameScreen.effects[spriteCode];
            }
            if (sprite == null) {
                new StringBuffer("sprite used for this gfx item is null, gfx Item aurora id is: ").append(this.data[1])
                        .toString();
                GameScreen.logWarning();
            } else {
                int clipX = GameScreen.getClipX();
                int clipW = GameScreen.getClipWidth();
                // A bbox with right edge 0 or more and bottom 0 is a horizontal clip band from
                // bbox[0] of width bbox[2].
                if (this.bbox != null && this.bbox[2] >= 0 && this.bbox[3] == 0) {
                    GameScreen.setClip(this.bbox[0], GameScreen.getClipY(), this.bbox[2], GameScreen.getClipHeight());
                }

                int savedPalette = 0;
                if (this.data[7] > 0) {
                    savedPalette = sprite.getPalette();
                    sprite.setPalette(this.data[7]);
                }

                if (animId < 0) {
                    if (smooth) {
                        GLLib.enableEffect(12, true);
                        GLLib.setEffectParam(12, 1, 128);
                    }

                    if (rotate) {
                        GLLib.enableEffect(18, true);
                        GLLib.setEffectParam(18, 6, GLLib.toAngle(this.data[14]));
                    }

                    if (scaled) {
                        if (vars[0] > 0 && vars[0] != 100) {
                            if (vars[7] == 1) {
                                // Centred scaling pulls the point toward the screen centre (400,
                                // 240) in proportion to the shrink. Example: screenX 100 at 50
                                // percent gives 300 * 50 / 100 + 100 = 250.
                                outerX = (400 - screenX) * (100 - vars[0]) / 100 + (screenX + baseX);
                                outerY = (240 - screenY) * (100 - vars[0]) / 100 + (screenY + baseY);
                            }
                            sprite.paintFrameScaled(gc, frameIndex, outerX, outerY, 0, vars[0]);
                        } else {
                            if (vars[7] == 1) {
                                outerX = (400 - screenX) * (100 - this.data[11]) / 100 + (screenX + baseX);
                                outerY = (240 - screenY) * (100 - this.data[12]) / 100 + (screenY + baseY);
                            }
                            sprite.paintFrameStretched(gc, frameIndex, outerX, outerY, 0, this.data[11], this.data[12]);
                        }
                    } else {
                        sprite.paintFrame(gc, frameIndex, outerX, outerY, 0);
                    }

                    if (smooth) {
                        GLLib.resetEffect(12);
                    }

                    if (scaled || rotate) {
                        GLLib.disableEffect(18, true);
                    }
                } else {
                    if (getSprite() != sprite) {
                        setSprite(sprite);
                    }

                    if (scaled) {
                        setScale(vars[0]);
                    }

                    setPosition(outerX, outerY);
                    setAnim(animId, -1);
                    draw();
                }

                // A scale in vars[0] lasts one draw; it is reset to 100 afterwards.
                if (scaled) {
                    vars[0] = 100;
                }

                if (this.data[7] > 0) {
                    sprite.setPalette(savedPalette);
                }

                GameScreen.setClip(clipX, GameScreen.getClipY(), clipW, GameScreen.getClipHeight());
            }
        }
    }

    final boolean isFlagSet(int mask) {
        return (this.flags & mask) != 0;
    }

    final void setFlag(int mask) {
        flags |= mask;
    }

    final void unsetFlag(int mask) {
        flags &= ~mask;
    }

    final void setX(int worldX) {
        if (worldX != this.worldX) {
            this.worldX = worldX;
        }
    }

    void shiftX(int value) {
        worldX += value;
    }

    void shiftY(int value) {
        worldY += value;
        // The flock's reference camera y (vars[0], px) moves with the world, as the camera does.
        if (type == 70) {
            vars[0] += pixelToCellRounded(value);
        }
    }

    /**
     * Phase 1 places the entity in the next map part, after the base part's width and at the next
     * part's vertical offset.
     */
    final void attachToPhase(int phase) {
        this.phase = phase;
        if (phase == 0) {
            worldY += GameScreen.baseLayer.getYOffset() << 8;
        } else if (phase == 1) {
            worldX += GameScreen.baseLayer.widthPx << 8;
            worldY += GameScreen.nextLayer.getYOffset() << 8;
        }
    }

    /**
     * Kind -1 returns the sprite frame bounds; kind 0 refreshes and returns the Enemy's own
     * bounds, filling them from frame rectangle 0 when empty. Kind 0 needs an Enemy instance, and
     * other kinds return null.
     */
    public final int[] getBounds(int kind) {
        switch (kind) {
            case -1:
                return getCollisionRect();
            case 0:
                onEvent(5, -1, -1);
                int[] bounds = ((Enemy) this).bounds;
                if (isEmptyRect(bounds)) {
                    getFrameCollision(bounds, 0);
                }
                return bounds;
            default:
                break;
        }
        return null;
    }

    public final void setPriority(int priority) {
        // At priority 260 with feature 11 the value is stored, encoded, in that feature's vars
        // slot and the draw priority stays unchanged.
        if (this.priority == 260 && hasFeature(0xb)) {
            int index = getVarIndex(type, 0xb) + 0;
            vars[index] = GameScreen.encodeValue(priority);
        } else {
            this.priority = priority;
        }
    }

    public void setCounter(int value) {
        // The counter lives in the feature-2 vars slot, stored through GameScreen.encodeValue; the
        // maximum sits in the next slot.
        int index = getVarIndex(type, 2) + 0;
        vars[index] = GameScreen.encodeValue(value);
    }

    public void addToCounter(int delta) {
        int index = getVarIndex(type, 2) + 0;
        // Positive deltas are clamped to the maximum, and nothing is added once the counter is at
        // or above it; zero or negative deltas are always applied. Example: counter 3, max 5,
        // delta 4 sets 5.
        if (delta <= 0 || GameScreen.decodeValue(vars[index]) < getMaxCounter()) {
            if (delta > 0 && GameScreen.decodeValue(vars[index]) > getMaxCounter() - delta) {
                vars[index] = GameScreen.encodeValue(getMaxCounter());
            } else {
                vars[index] = GameScreen.encodeValue(GameScreen.decodeValue(vars[index]) + delta);
            }

            if (type == 0) {
                // For the player, death is reaching 0; with power-up 4 outside category 5 it is
                // dropping below 0 instead.
                boolean matches = RunnerLevel.hasPowerUp(4) && GameScreen.selectedCategory != 5
                        ? GameScreen.decodeValue(vars[index]) < 0 : GameScreen.decodeValue(vars[index]) == 0;
                if (matches) {
                    setSubFlag(8);
                    GameScreen.deathCause = -1;
                    if (RunnerLevel.player.subState != 2 && RunnerLevel.player.state != 16) {
                        RunnerLevel.player.setDeathAnim(9, 41);
                    } else {
                        RunnerLevel.player.setDeathAnim(9, 39);
                    }

                    if (hasSubFlag(16)) {
                        RunnerLevel.player.beginQueuedAction(RunnerLevel.getRespawnAction());
                    }
                }
            }
        }
    }

    /**
     * Adds one to the counter; for the player, a frame with marker 1 also spawns an enemy at the
     * marker's first point.
     */
    public final void onHit(int points) {
        addToCounter(1);
        if (RunnerLevel.player == this && findMarker(1)) {
            RunnerLevel.player.children[24] = spawnWithVel(13, worldX, worldY, 14, 55, pointBuf[0], pointBuf[1]);
        }
    }

    public final void setSlotValue(int value) {
        // The feature-9 slot is only written when its index is above 0 and inside vars, so a type
        // without the feature is left alone.
        int index = getVarIndex(type, 9) + 0;
        if (this != null && vars != null && vars.length > index && index > 0) {
            vars[index] = value;
        }
    }

    public final boolean hasSubFlag(int mask) {
        return (subFlags & mask) != 0;
    }

    public final void setSubFlag(int mask) {
        subFlags |= mask;
    }

    public final void clearSubFlag(int mask) {
        subFlags &= ~mask;
    }

    public void applyVelocity() {
        if (velX == 0 && velY == 0) {
            stepDy = 0;
            stepDx = 0;
        } else {
            // The base step is 62 at normal speed, scaled by speedPercent and, in slow motion, by
            // slowMotionPercent. Example: velX 512 at speedPercent 150 gives baseStep 93 and
            // stepDx 768.
            int baseStep = (GameScreen.timerActive ? GameScreen.timerSpeed * 62 / 100 : 62) * GameScreen.frameTimeMax / 100;
            stepDx = velX * baseStep / 62;
            stepDy = baseStep * velY / 62;
            worldX += stepDx;
            worldY += stepDy;
        }
    }

    void clearVelY() {
        velY = 0;
    }

    /**
     * Reads two marker points of the current frame into pointBuf and turns them into 1/256-pixel
     * offsets from the entity's position by adding the frame origin.
     */
    final boolean findMarker(int markerType) {
        boolean found = sprite.getMarker(getSpriteFrame(), markerType, pointBuf) != null;
        if (found) {
            int anim = getAnimId();
            int frame = getFrameId();
            int originX = sprite.getOffsetX(anim, frame) << 8;
            int originY = sprite.getOffsetY(anim, frame) << 8;
            sprite.applyTransform(anim, frame, transform);
            for (int i = 0; i < 4; i += 2) {
                pointBuf[i] = (pointBuf[i] << 8) + originX;
                pointBuf[i + 1] = (pointBuf[i + 1] << 8) + originY;
            }
        }
        return found;
    }

    void setVelX(int value) {
        velX = value;
    }

    void setVelY(int value) {
        velY = value;
    }

    /**
     * Button drawing. Flag bits: 1 pressed, 2 pressed palette, 4 restore frame, 0x10 translucent,
     * 0x80 restart idle animation, 0x200 locked. On exit the sprite palette is set to data[7]
     * rather than to the value it had before.
     */
    public final void drawButton(javax.microedition.lcdui.Graphics gc, int baseX, int baseY) {
        if (this.data[6] == 0) {
            return;
        }

        boolean pressed = (flags & 1) != 0;
        boolean paletteSwap = (flags & 2) != 0;
        boolean restoring = isFlagged4();
        boolean translucent = (flags & 0x10) != 0;
        boolean resetAnim = (flags & 0x80) != 0;
        boolean locked = (flags & 0x200) != 0;
        short effectId = this.data[4];
        short frameData = this.data[5];
        short animId = this.data[11];
        short savedPalette = this.data[7];
        short pressedAnim = this.data[19];
        Sprite effect = GameScreen.effects[effectId];
        if (effect == null) {
            new StringBuffer("sprite used for this button is null, button aurora id is: ").append(this.data[1])
                    .toString();
            GameScreen.logWarning();
            return;
        }
        short pressedPalette = this.data[8];
        short pressedStyle = this.data[9];

        // While idle (vars[3] 1) the time in vars[2] builds up; after 5000 it restarts the idle
        // animation vars[1] unless that animation is already playing.
        if (vars[3] == 1 && !pressed) {
            vars[2] += GameScreen.frameDelta;
            if (vars[2] >= 5000) {
                vars[2] = 0;
                if (getAnimId() != vars[1]) {
                    setAnim(vars[1], 1);
                }
            }
        }

        if (paletteSwap && pressedPalette > 0) {
            effect.setPalette(pressedPalette);
        }

        if ((GameScreen.screenId == 34 || GameScreen.screenId == 35) && !GameScreen.buttonsEnabled) {
            pressed = false;
        }
        if (locked || isNeverPressed()) {
            pressed = false;
        }

        int frameIndex;
        // vars[13] set to 1 swaps the pressed look for frame 61 and skips the pressed-style logic
        // below.
        if (pressed && vars[13] == 1) {
            frameIndex = 61;
        } else {
            frameIndex = frameData;
        }

        if (pressed && vars[13] != 1) {
            GameScreen.buttonHighlighted = true;
            int anim;
            // A pressed style above 0 shows frame data[5] + 1 or animation data[11] + 1; on screen
            // 44 the two fixed buttons turn frame 12 into 13 instead.
            if (pressedStyle > 0) {
                if (GameScreen.screenId == 44 && (this == activeList[4] || this == activeList[5])) {
                    if (this == activeList[4]) {
                        if (frameIndex == 12) {
                            frameIndex = 13;
                        }
                        anim = animId;
                    } else {
                        if (frameIndex == 12) {
                            frameIndex = 13;
                        }
                        anim = animId;
                    }
                } else if (frameIndex != -1) {
                    frameIndex = this.data[5] + 1;
                    anim = animId;
                } else if (animId != -1) {
                    anim = this.data[11] + 1;
                    setAnim(anim, 1);
                } else {
                    anim = animId;
                }
                // Sprite 14 keeps its normal frame and shows the pressed state by switching to the
                // pressedStyle palette.
                if (effectId == 14) {
                    frameIndex = this.data[5];
                    effect.setPalette(pressedStyle);
                }
            } else {
                anim = animId;
            }

            if (pressedAnim != -1) {
                if (getAnimId() != pressedAnim && anim >= 0) {
                    setAnim(pressedAnim, 2);
                } else if (getAnimId() == pressedAnim && anim >= 0 && isAnimEnded()) {
                    setAnim(pressedAnim, -1);
                }
            }

            if (vars[3] == 1) {
                setAnim(anim != -1 ? pressedAnim : anim, -1);
                vars[2] = 0;
            }
        } else if (resetAnim) {
            setAnim(vars[1], 1);
            flags &= ~0x80;
            vars[3] = 1;
        } else if (restoring && this.data[10] > 0) {
            if (frameIndex != -1) {
                frameIndex = this.data[5] + 2;
            } else if (animId != -1) {
                setAnim(this.data[11] + 2, 1);
            }
        } else if (getLoopCount() == -2) {
            setAnim(animId, -1);
        } else if (animId >= 0) {
            if (getAnimId() != animId) {
                if (isAnimEnded()) {
                    setAnim(animId, -1);
                }
            } else {
                setAnim(animId, -1);
            }
        } else if (isAnimEnded()) {
            setAnim(-1, -1);
        }

        if (getAnimId() < 0) {
            if (translucent) {
                GLLib.enableEffect(12, true);
                GLLib.setEffectParam(12, 1, vars[11]);
                GLLib.setEffectParam(12, 0, 2);
            }

            if (this.data[21] != 0 && this.data[21] != 100) {
                int drawX = screenX + baseX;
                int drawY = screenY + baseY;
                // Centred scaling pulls toward the screen centre like drawGfx, using separate x
                // and y percentages.
                if (vars[14] == 1) {
                    drawX = (400 - screenX) * (100 - this.data[21]) / 100 + (screenX + baseX);
                    drawY = (240 - screenY) * (100 - this.data[22]) / 100 + (screenY + baseY);
                }
                effect.paintFrameStretched(gc, frameIndex, drawX, drawY, 0, this.data[21], this.data[22]);
            } else {
                effect.paintFrameAt(gc, frameIndex, (float) (screenX + baseX), (float) (screenY + baseY), 0, 0);
            }

            if (translucent) {
                GLLib.resetEffect(12);
            }
        } else {
            if (translucent) {
                GLLib.enableEffect(12, true);
                GLLib.setEffectParam(12, 1, vars[11]);
                GLLib.setEffectParam(12, 0, 2);
            }

            setPosition(screenX + baseX, screenY + baseY);
            draw();

            // vars[18] set to 1 by select draws the shared hint animation on top of the button.
            if (vars[18] == 1) {
                if (hintAnim == null) {
                    hintAnim = new Animation(GameScreen.effects[23], 0, 0);
                }
                if (hintAnim != null) {
                    hintAnim.setAnim(131, -1);
                    hintAnim.setPosition(screenX, screenY);
                    hintAnim.update(GameScreen.frameDelta);
                    hintAnim.draw();
                }
            }
            if (translucent) {
                GLLib.resetEffect(12);
            }
        }
        effect.setPalette(savedPalette);
    }

    /**
     * Fills out with frame collision rectangle rectIndex as world {left, top, right, bottom} in
     * 1/256 pixels, or clears it when the frame has fewer rectangles. Flags bits 0 and 1 select
     * the transform.
     */
    public final void getFrameCollision(int[] out, int rectIndex) {
        Sprite sprite = getSprite();
        int anim = getAnimId();
        int frame = getFrameId();

        if (sprite != null) {
            if (sprite.getRectCount(sprite.getFrameIndex(anim, frame)) <= rectIndex) {
                clearRect(out);
            } else {
                int originX = sprite.getOffsetX(anim, frame);
                int originY = sprite.getOffsetY(anim, frame);
                sprite.getCollisionRect(anim, frame, rectIndex, out, flags & 0x3);
                if (!isEmptyRect(out)) {
                    out[0] += originX;
                    out[1] += originY;
                    // The sprite returns position and size, so width and height are turned into
                    // right and bottom edges before toWorldRect.
                    out[2] += out[0];
                    out[3] += out[1];
                    toWorldRect(out);
                }
            }
        }
    }

    /**
     * Fills rect with the pixel {x, y, width, height} of the button on screen, moved down by
     * offsetY. For frame buttons, frame rectangle 0 replaces the whole frame when it is present,
     * and otherwise the full frame rectangle saved in tmpRect is put back.
     */
    public final void getButtonRect(int[] rect, int unused, int offsetY) {
        short spriteCode = data[4];
        Sprite sprite = GameScreen.effects[spriteCode];
        if (sprite == null) {
            new StringBuffer("sprite used for this button is null, button aurora id is: ").append(data[1]).toString();
            GameScreen.logWarning();
        } else {
            short frameIndex = data[5];
            short animId = data[11];

            if (animId >= 0) {
                sprite.getBoundingRect(rect, animId, 0, screenX, screenY + offsetY, 0);
            } else {
                sprite.getFrameRect(rect, frameIndex, screenX, screenY + offsetY, 0);
            }
            rect[2] -= rect[0];
            rect[3] -= rect[1];
            for (int i = 0; i < 4; i++) {
                tmpRect[i] = rect[i];
            }

            if (animId < 0) {
                sprite.getFrameRectAt(frameIndex, 0, rect, 0);
                if (rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0) {
                    for (int i = 0; i < 4; i++) {
                        rect[i] = tmpRect[i];
                    }
                } else {
                    rect[0] += screenX;
                    rect[2] += screenX;
                    rect[1] += screenY;
                    rect[3] += screenY;
                    rect[2] -= rect[0];
                    rect[3] -= rect[1];
                }
            }
        }
    }

    public final void markDraw() {
        GLLib.disableEffect(18, true);
        transform = flags & 0x3;
        draw();
    }

    /**
     * Ensures bbox exists and is zeroed, allocating it only the first time.
     */
    final void ensureBounds() {
        if (this.bbox == null) {
            this.bbox = new int[4];
        } else {
            clearRect(this.bbox);
        }
    }

    /**
     * Returns bbox in 1/256 pixels. Type 44 uses its record size and needs bbox created by its
     * bounds event. Other types use the sprite's bounding rectangle, cached per frame key, added
     * to the pixel position. With no sprite it returns null and leaves bbox as it was.
     */
    public final int[] getCollisionRect() {
        if (type == 44) {
            bbox[0] = worldX;
            bbox[2] = worldX + (data[7] << 8);
            bbox[1] = worldY;
            bbox[3] = worldY + (data[8] << 8);
        } else {
            Sprite sprite = getSprite();
            if (getSprite() == null) {
                return null;
            }
            if (boundsBuf == null) {
                boundsBuf = new int[4];
            }
            if (this.bbox == null) {
                this.bbox = new int[4];
            } else {
                bbox[3] = bbox[2] = bbox[1] = bbox[0] = 0;
            }

            int key = getSpriteFrame();
            if (key != this.boundsKey) {
                this.boundsKey = key;
                int anim = getAnimId();
                int frame = getFrameId();
                sprite.getBoundingRect(boundsBuf, anim, frame, 0, 0, flags & 3);
            }

            int originX = worldX >> 8;
            int originY = worldY >> 8;
            this.bbox[0] = (boundsBuf[0] + originX) << 8;
            this.bbox[1] = (boundsBuf[1] + originY) << 8;
            this.bbox[2] = (originX + boundsBuf[2]) << 8;
            this.bbox[3] = (originY + boundsBuf[3]) << 8;
        }
        return bbox;
    }

    public final void render() {
        updateScreenPos();
        onEvent(2, -1, -1);
    }

    /**
     * World entities are projected through camera and zoom only on screens 12, 14 and 43;
     * elsewhere and for UI types the pixel position is used directly. On screen 36, scrolling
     * items also add GameScreen.scrollOffset.
     */
    final void updateScreenPos() {
        if (this.type != 2 && this.type != 3 && this.type != 4 && this.type != 5 && this.type != 100) {
            if (GameScreen.screenId != 14 && GameScreen.screenId != 12 && GameScreen.screenId != 43) {
                screenX = worldX >> 8;
                screenY = worldY >> 8;
            } else {
                screenX = toScreenX(worldX);
                screenY = toScreenY(worldY);
            }
        } else {
            screenX = worldX >> 8;
            screenY = worldY >> 8;
            if (GameScreen.screenId == 36) {
                if (GameScreen.isFixedItem(GameScreen.fixedItems, this)) {
                    screenX = worldX >> 8;
                } else if (GameScreen.isScrollItem(activeList, this)) {
                    screenX = (worldX >> 8) + GameScreen.scrollOffset;
                }
            }
        }
        if (GameScreen.screenId == 4) {
            screenY = worldY >> 8;
        }
    }

    /**
     * Inverse of the plain projection: world entities add the camera back, and UI types take the
     * screen position as is.
     */
    final void syncWorld() {
        if (this.type != 2 && this.type != 3 && this.type != 4 && this.type != 5) {
            worldX = (screenX + Enemy.cameraX) << 8;
            worldY = (screenY + Enemy.cameraY) << 8;
        } else {
            worldX = screenX << 8;
            worldY = screenY << 8;
        }
    }

    public final int getCounter() {
        return GameScreen.decodeValue(vars[getVarIndex(type, 2) + 0]);
    }

    /**
     * The maximum sits in the slot right after the counter in vars.
     */
    public final int getMaxCounter() {
        return GameScreen.decodeValue(vars[getVarIndex(type, 2) + 1]);
    }

    /**
     * Returns -1 when the type has no usable feature-9 slot.
     */
    public final int getSlotValue() {
        int index = getVarIndex(type, 9) + 0;
        if (this == null || vars == null || vars.length <= index || index <= 0) {
            return -1;
        }
        return vars[index];
    }

    public final Enemy getActorA() {
        return (Enemy) children[getChildIndex(type, 6)];
    }

    public final Enemy getActorB() {
        return (Enemy) children[getChildIndex(type, 12)];
    }

    /**
     * Marks a triggerable entity done once flag 0x100 is set.
     */
    final void updateState() {
        if (isTriggerable()) {
            if (isFlagSet(0x100)) {
                markDone();
            }
        }
    }

    /**
     * Type 66 in modes 2, 6 or 16, and types 73 and 74, are never triggered; everything else is.
     */
    final boolean isTriggerable() {
        switch (type) {
            case 66:
                if (vars[8] == 6 || vars[8] == 16 || vars[8] == 2) {
                    return false;
                }
                break;
            case 73:
            case 74:
                return false;
            default:
                break;
        }

        return true;
    }

    public final boolean isType3() {
        return type == 3;
    }

    public final boolean isOnce() {
        return data[6] == 1;
    }

    public final void updateTouchFlag() {
        if (bbox != null && GameScreen.isTouching() && GameScreen.isTouchInside(bbox)) {
            setFlag(1);
        } else {
            unsetFlag(1);
        }
    }

    public final void initBounds() {
        bbox = new int[4];
        updateScreenPos();
        getButtonRect(bbox, 0, 0);
    }

    public final boolean isFlagged4() {
        return (flags & 4) != 0;
    }

    public final boolean isEnabled() {
        return data[6] != 0;
    }

    /**
     * 1 when the current frame is the base frame kept in vars[3], 2 otherwise.
     */
    public final int getStage() {
        return data[5] == vars[3] ? 1 : 2;
    }

    void resetMotion() {
        velY = 0;
        velX = 0;
    }

    public final void setFrameA(int value) {
        this.data[5] = ((short) value);
    }

    public final void setFrameB(int value) {
        this.data[11] = ((short) value);
    }

    public final void setFrameC(int value) {
        this.data[5] = ((short) value);
    }

    public final void setFrameD(int value) {
        this.data[5] = ((short) value);
    }

    /**
     * Step 2 shows the base frame plus 1 plus the upgrade level; step 1 shows the base frame;
     * other values change nothing.
     */
    public final void setPhaseStep(int value) {
        if (value == 2) {
            this.data[5] = ((short) (this.vars[3] + 1 + GameScreen.upgradeLevel));
        } else if (value == 1) {
            this.data[5] = ((short) this.vars[3]);
        }
    }

    /**
     * Maps the record's sprite code and frame to an animation of actors[47], which the type-1 draw
     * paints as an overlay; -1 means no overlay.
     */
    public final int getOverlayAnim() {
        int result = -1;
        if (this.data[4] != -1) {
            if (this.data[4] == 9) {
                switch (this.data[5]) {
                default:
                    break;
                case 0:
                case 16:
                    result = 9;
                    break;
                case 3:
                    result = 11;
                    break;
                case 17:
                    result = 10;
                    break;
                }
            } else if (this.data[4] == 21) {
                switch (this.data[5]) {
                default:
                    break;
                case 0:
                    result = 15;
                    break;
                case 1:
                    result = 14;
                    break;
                case 2:
                    result = 14;
                    break;
                case 3:
                    result = 16;
                    break;
                case 4:
                    result = 16;
                    break;
                case 14:
                    result = 16;
                    break;
                case 15:
                    result = 16;
                    break;
                }
            } else if (this.data[4] == 8) {
                switch (this.data[5]) {
                default:
                    break;
                case 25:
                    result = 1;
                    break;
                case 26:
                    result = 2;
                    break;
                case 22:
                    result = 3;
                    break;
                case 23:
                    result = 4;
                    break;
                case 24:
                    result = 5;
                    break;
                case 27:
                    result = 0;
                    break;
                }
            } else if (this.data[4] == 44) {
                switch (this.data[5]) {
                default:
                    break;
                case 0:
                    result = 6;
                    break;
                case 1:
                    result = 7;
                    break;
                case 2:
                    result = 8;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only for items outside GameScreen.itemGroups: 1 shows state 69, 2 restores data[28], and 4
     * shows 70, 71 or 72 by upgrade level. getKind reads the same values back.
     */
    public final void setPalette(int value) {
        if (getLevelKind() == 1) {
            if (value == 1) {
                this.data[11] = 69;
            } else if (value == 2) {
                this.data[11] = this.data[28];
            } else if (value == 4) {
                if (GameScreen.upgradeLevel == 0) {
                    this.data[11] = 70;
                } else if (GameScreen.upgradeLevel == 1) {
                    this.data[11] = 71;
                } else if (GameScreen.upgradeLevel == 2) {
                    this.data[11] = 72;
                }
            }
        } else {
            GameScreen.logWarning();
        }
    }

    /**
     * Marks the item to draw from actors instead of effects, which drawGfx and getGfxRect check
     * through vars[1].
     */
    public final void useActorSprite(int spriteId) {
        vars[1] = 1;
        data[4] = (short) spriteId;
    }

    public final void setFrameE(int i) {
        data[5] = (short) i;
    }

    public final void setFrameF(int i) {
        data[8] = (short) i;
    }

    final boolean isInBounds() {
        return isInCamera(bbox);
    }

    public final void setPose(int i) {
        if (type == 4) {
            data[5] = (short) i;
        }
    }

    public final void setPose5(int i) {
        if (type == 5) {
            data[5] = (short) i;
        }
    }

    final boolean isType66() {
        switch (type) {
            case 66:
                return true;
            default:
                return false;
        }
    }

    /**
     * Marks the entity dead with the bit matching its groupId kind and asks for a compact; the
     * entity stays in the registry until the next updateWorld. An Enemy with feature 6 and an
     * actor releases the actor first, then receives removal event 6.
     */
    final void kill() {
        if (groupId == -1) {
            flags |= 0x10000;
        } else {
            flags |= 0x8000;
        }
        needsCompact = true;
        if (hasFeature(6) && getActorA() != null) {
            ((Enemy) this).releaseChild();
        }
        onEvent(6, -1, -1);
    }

    final boolean isDead() {
        if (groupId == -1) {
            return (flags & 0x10000) != 0;
        }
        return (flags & 0x8000) != 0;
    }

    public final void clearPaused() {
        unsetFlag(16);
        unsetFlag(32);
    }

    /**
     * Flags 0x10 and 0x20 keep the entity out of both the draw and the tick lists from the next
     * frame on.
     */
    public final void markDone() {
        setFlag(32);
        setFlag(16);
    }

    final void setBit1() {
        flags |= 1;
    }

    final void clearBit1() {
        flags &= ~1;
    }

    final boolean hasBit1() {
        return (flags & 1) != 0;
    }

    final boolean notBit1() {
        return (flags & 1) == 0;
    }

    /**
     * Repeats the palette variant rules of init for the sprites actors[26] and actors[25] while
     * vars[10] is -1, then applies the variant.
     */
    final void updateAnim() {
        if (sprite == GameScreen.actors[26] && vars[10] == -1) {
            if (vars[8] == 19)
                variant = 0;
            else if (variant != 3)
                variant = 2;
        }
        if (sprite == GameScreen.actors[25] && vars[10] == -1) {
            if (vars[8] == 20)
                variant = 0;
            else if (vars[8] == 3)
                variant = 1;
            else
                variant = 2;
        }
        if (sprite == GameScreen.actors[26] || sprite == GameScreen.actors[25]) {
            setPaletteIndex(variant);
        }
    }

    final void tick() {
        // Animation advances when no freeze or busy script is active and flag 0x20000 is set.
        // Global flag 4 freezes only the player and type 66 and still lets other entities animate.
        boolean automationActive = !hasFlag(4) && !ScriptRunner.busy && isFlagSet(0x20000);
        boolean frozenActive = hasFlag(4) && type != 0 && !isType66();

        if (automationActive || frozenActive) {
            switch (type) {
                case 0:
                    // The player's animation 0 runs at the game speed percentage; other player
                    // animations run at real frame time.
                    if (getAnimId() == 0) {
                        update(GameScreen.frameDelta * GameScreen.frameTimeMax / 100);
                    } else {
                        update(GameScreen.frameDelta);
                    }
                    ((RunnerLevel) this).handlePlayerEvent(1, -1, -1);
                    break;

                case 66:
                    if (RunnerLevel.player.pauseState == 0) {
                        update(GameScreen.frameDelta);
                    }
                    break;

                default:
                    update(GameScreen.frameDelta);
                    break;
            }
        }

        // The update event is skipped for a skipped skippable script (unless flag 0x80), for
        // frozen player or type 66, and for entities with flag 0x40.
        if ((!ScriptRunner.skipped || !ScriptRunner.canSkip || isFlagSet(128))
                && (!hasFlag(4) || type != 0 && !isType66()) && !isFlagSet(64)) {
            onEvent(0, -1, -1);
        }
    }

    /**
     * Draws plainly at zero angle and 100 percent zoom; otherwise it draws under the shared scale
     * and rotation effect and disables it afterwards.
     */
    public final void drawRotated() {
        transform = flags & 3;
        if (angle == 0 && percent == 100) {
            draw();
        } else {
            GLLib.enableEffect(18, true);
            GLLib.setScalePercent(percent);
            GLLib.setRotation(angle);
            draw();
            GLLib.disableEffect(18, true);
        }
    }

    /**
     * Label drawing: nothing is drawn when data[7] is 0. The font is data[4] + 0x36, alignment
     * alignFlags[data[6]] and palette data[9]. vars[12] is the scroll box width and vars[10] its
     * left edge.
     */
    public final void drawLabel(javax.microedition.lcdui.Graphics g, int xOff, int yOff) {
        if (data[7] == 0) {
            return;
        }

        // While the select flag is set, a pending scale in vars[0] is applied.
        boolean selectScaled = hasSelectFlag() && vars[0] != 0 && vars[0] != 100;
        int targetSprite = data[4] + 0x36;
        if (GameScreen.language == 15 && (GameScreen.usesFontA() || GameScreen.usesFontB()) && targetSprite == 0x36) {
            targetSprite = 0x37;
        }
        int adjustedSprite = GameScreen.language == 15 && GameScreen.screenId == 36 && !GameScreen.statsLocked
                && GameScreen.statsShown && targetSprite == 0x39 ? 0x37 : targetSprite;

        short textId = data[5];
        int spriteFlags = alignFlags[data[6]];
        short paletteId = data[9];

        Sprite sprite = GameScreen.actors[adjustedSprite];
        boolean blinking = data[12] == 1;

        if (GameScreen.language == 17) {
            int widthAdjust = vars[12];
            if (GameScreen.screenId == 39) {
                widthAdjust = 375;
            }

            // Under language 17 a left-anchored label is drawn right-anchored, shifted by the box
            // width so it keeps its place.
            if ((spriteFlags & 4) != 0 && (spriteFlags & 8) == 0) {
                spriteFlags = spriteFlags & ~4 | 8;
                xOff += widthAdjust;
            }
        }

        if (GameScreen.language == 16) {
            yOff += 4;
        }

        if (GameScreen.language == 15) {
            yOff += 4;
        }

        if (sprite != null && textId != -1) {
            int savedPalette = sprite.getPalette();
            sprite.setPalette(paletteId);
            // Blinking labels show while time bit 0x200 is set, so they toggle every 512
            // milliseconds.
            if (blinking) {
                if ((GLLib.getCurrentTime() & 0x200L) != 0L) {
                    sprite.drawString(g, GameScreen.getText(textId), this.screenX + xOff, this.screenY + yOff, spriteFlags);
                }
            } else {
                String line;
                // Text comes from setText when flag 0x1000000 is set, then from the override
                // strings, then from the localized table with per-screen values for fixed slots.
                if (isFlagSet(0x1000000)) {
                    line = this.text;
                } else {
                    line = getStr(textId);
                }
                if (line == null) {
                    line = GameScreen.getText(textId);
                    if (GameScreen.screenId == 35 || GameScreen.screenId == 34) {
                        if (this == activeList[7]) {
                            line = GameScreen.nameText;
                        } else if (this == activeList[17]) {
                            if (GameScreen.isDistanceMode()) {
                                line = new StringBuffer().append(GameScreen.formatNumber(RunnerLevel.distance / 32)).append(GameScreen.getText(956)).toString();
                            } else {
                                line = GameScreen.formatNumber(RunnerLevel.getBestDistance());
                            }
                        } else if (this == activeList[9]) {
                            line = GameScreen.titleText;
                        } else if (this == activeList[18]) {
                            line = String.valueOf(GameScreen.formatNumber(GameScreen.currentScore));
                        }
                    }

                    if (GameScreen.screenId == 36) {
                        if (this == activeList[11]) {
                            line = GameScreen.getRecordText();
                        } else if (this == activeList[12]) {
                            line = GameScreen.formatNumber(RunnerLevel.getCoins());
                        } else if (this == activeList[13]) {
                            line = GameScreen.getRankText();
                        }
                    }
                    if (GameScreen.screenId == 36 && GameScreen.statsShown) {
                        if (!GameScreen.isDistanceMode()) {
                            if (this == ringList[58]) {
                                line = GameScreen.getRecordText();
                            } else if (this == ringList[59]) {
                                line = GameScreen.formatNumber(RunnerLevel.getCoins());
                            } else if (this == ringList[60]) {
                                line = GameScreen.getRankText();
                            }
                        } else if (this == ringList[63]) {
                            line = GameScreen.getRecordText();
                        } else if (this == ringList[64]) {
                            line = GameScreen.formatNumber(RunnerLevel.getCoins());
                        } else if (this == ringList[65]) {
                            line = GameScreen.getRankText();
                        }
                    }
                    if (GameScreen.screenId == 39) {
                        if (this == activeList[18]) {
                            line = GameScreen.getRecordText();
                        } else if (this == activeList[19]) {
                            line = GameScreen.formatNumber(RunnerLevel.getCoins());
                        } else if (this == activeList[20]) {
                            line = GameScreen.getRankText();
                        }
                    }
                    if (GameScreen.screenId == 37) {
                        if (this == activeList[42]) {
                            line = GameScreen.getRankText();
                        } else if (this == activeList[43]) {
                            line = GameScreen.formatNumber(RunnerLevel.getCoins());
                        } else if (this == activeList[44]) {
                            line = GameScreen.getRecordText();
                        }
                    }
                    if (GameScreen.screenId == 14) {
                        if (this == activeList[6]) {
                            line = "X";
                        } else if (this == activeList[7]) {
                            line = new StringBuffer().append(GameScreen.getTotalCount()).toString();
                        } else if (this == activeList[8]) {
                            line = new StringBuffer().append(GameScreen.formatNumber(GameScreen.getTotalCount())).append(" ").append(GameScreen.getText(504)).toString();
                        }
                    }

                    if (GameScreen.panelShown && GameScreen.screenId != 6) {
                        if (GameScreen.isPanelCollapsed()) {
                            flashList[8].data[7] = 0;
                        } else {
                            flashList[8].data[7] = 1;
                        }
                        if (this == flashList[8]) {
                            line = GameScreen.insertValue(line, GameScreen.getCoinCount());
                        }
                    }

                    if (GameScreen.screenId == 32 && this == activeList[4] && progressLabel.toString().equals("")) {
                        int firstFormat = -1;
                        if (line != null) {
                            firstFormat = line.indexOf("%");
                        }
                        if (firstFormat > 0) {
                            progressLabel.append(line.substring(0, firstFormat));
                        }
                        progressLabel.append(GameScreen.formatNumber((int) GameScreen.getProgress()));
                        progressLabel.append("%I01");
                        GameScreen.actors[54].measure(progressLabel.toString());
                    }

                    if (GameScreen.panelShown && GameScreen.screenId != 6 && this == flashList[5]) {
                        line = GameScreen.formatNumber(GameScreen.getPanelValue());
                    }
                }

                // A changed text restarts the label at its home x below.
                boolean changed = false;
                if (line != null && line != "") {
                    if (text == null) {
                        text = line;
                    } else if (!text.equals(line)) {
                        text = line;
                        changed = true;
                    }
                }
                Sprite.measureStart = -1;
                Sprite.measureEnd = -1;

                sprite.measure(line);
                int oldClipX = GLLib.getClipX();
                int oldClipY = GLLib.getClipY();
                int oldClipW = GLLib.getClipWidth();
                int oldClipH = GLLib.getClipHeight();
                int textWidth = Sprite.getTextWidth();
                if (data[16] != -1) {
                    textWidth = javax.microedition.lcdui.Font.getFont(0, 1, 16).stringWidth(line);
                }

                // text wider than its box scrolls inside a clip
                if (data[15] != -1 && vars[12] != 0 && vars[12] < textWidth) {
                    vars[9] = 1;
                    GLLib.setClip(vars[10], oldClipY, vars[12], oldClipH);

                    if (GameScreen.language == 17 && !isValueLabel()) {
                        worldX += GLLib.toFixed(2);
                    } else {
                        worldX -= GLLib.toFixed(2);
                    }

                    int fx = worldX;
                    if ((spriteFlags & 1) != 0) {
                        fx = worldX - GLLib.toFixed(textWidth / 2);
                    } else if ((spriteFlags & 8) != 0) {
                        fx = worldX - GLLib.toFixed(textWidth);
                    }
                    if (GameScreen.language == 17 && !isValueLabel()) {
                        if (GLLib.fromFixed(fx) > vars[10] + vars[12]) {
                            worldX = GLLib.toFixed(vars[10]);
                            if ((spriteFlags & 1) != 0) {
                                worldX = GLLib.toFixed(vars[10]) - GLLib.toFixed(textWidth);
                            } else if ((spriteFlags & 8) != 0) {
                                worldX = GLLib.toFixed(vars[10]) - GLLib.toFixed(textWidth);
                            }
                        }
                        updateScreenPos();
                    } else if (GLLib.fromFixed(fx) + textWidth < vars[10]) {
                        if (GameScreen.language != 17) {
                            worldX = GLLib.toFixed(vars[10] + vars[12]);
                        }
                        if ((spriteFlags & 1) != 0) {
                            worldX = GLLib.toFixed(vars[10] + vars[12]) + GLLib.toFixed(textWidth / 2);
                        } else if ((spriteFlags & 8) != 0 && (GameScreen.language != 17 || GLLib.fromFixed(worldX) + textWidth < vars[10])) {
                            worldX = GLLib.toFixed(vars[10] + vars[12]) + GLLib.toFixed(textWidth);
                        }
                        updateScreenPos();
                    }
                } else if (changed) {
                    worldX = GLLib.toFixed(data[2]);
                    updateScreenPos();
                }
                int barCount = 0;
                // Under language 15 each '|' byte (124) in the text moves the drawing right by
                // half that character's width.
                if (GameScreen.language == 15 && line != null) {
                    byte[] strBytes = line.toString().getBytes();
                    for (int si = 0; si < strBytes.length; si++) {
                        if (strBytes[si] == 124) {
                            barCount++;
                        }
                    }
                }
                int drawX = this.screenX;
                int drawY = this.screenY;

                if (selectScaled) {
                    sprite.drawStringScaled(g, line, drawX + xOff, drawY + yOff, spriteFlags, vars[0]);
                } else if (data[13] != 0 && data[13] != 100) {
                    sprite.drawStringScaled(g, line, drawX + xOff, drawY + yOff, spriteFlags, data[13]);
                } else if ((line != null ? line.indexOf("%I") : -1) != -1) {
                    GameScreen.drawIconText(sprite, line, drawX + xOff, drawY + yOff, spriteFlags);
                } else if (data[16] != -1) {
                    if (line == null) {
                        line = "";
                    }
                    int colorARGB;
                    switch (data[4] + 0x36) {
                        case 0x37:
                            if (data[9] == 1) {
                                colorARGB = 0;
                                break;
                            }
                        default:
                            colorARGB = 0xFFFFFF;
                            break;
                    }
                    int textX = drawX + xOff;
                    int textY = drawY + yOff;
                    try {
                        GLLib.setFont(javax.microedition.lcdui.Font.getFont(0, 1, 16));
                        GLLib.setColor(colorARGB);
                        GLLib.drawString(line, textX, textY, spriteFlags);
                    } catch (Exception e) {
                    }
                } else if (GameScreen.language == 15) {
                    if (barCount != 0) {
                        sprite.drawString(g, line, barCount * sprite.getCharWidth('|') / 2 + (drawX + xOff), drawY + yOff, spriteFlags);
                    } else {
                        sprite.drawString(g, line, drawX + xOff, drawY + yOff, spriteFlags);
                    }
                } else {
                    sprite.drawString(g, line, drawX + xOff, drawY + yOff, spriteFlags);
                }
                if (vars[9] == 1) {
                    GLLib.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                }
            }
            sprite.setPalette(savedPalette);
        }
    }

    /**
     * Fills rect with the pixel {x, y, width, height} of the graphic item, using the actors
     * sprite when vars[1] is 1.
     */
    public final void getGfxRect(int[] rect, int unused, int offsetY) {
        short spriteId = data[4];
        short frameIndex = data[5];
        short animId = data[8];

        Sprite sprite = GameScreen.effects[spriteId];
        if (sprite == null) {
            new StringBuffer("sprite used for this gfx item is null, gfx Item aurora id is: ").append(data[1]).toString();
            GameScreen.logWarning();
        } else {
            if (vars[1] == 1) {
                sprite = GameScreen.actors[spriteId];
            }
            if (animId >= 0) {
                sprite.getBoundingRect(rect, animId, frameIndex, screenX, screenY + offsetY, 0);
            } else {
                sprite.getFrameRect(rect, frameIndex, screenX, screenY + offsetY, 0);
            }
            rect[2] -= rect[0];
            rect[3] -= rect[1];
        }
    }

    /**
     * Reads back the state written by setPalette: 69 gives 1, 70 to 72 give 4, anything else 2.
     */
    public final int getKind() {
        if (data[11] == 69) {
            return 1;
        }
        if (data[11] == 70 || data[11] == 71 || data[11] == 72) {
            return 4;
        }
        return 2;
    }

    final int getExStat() {
        return GameScreen.getItemState(groupId);
    }

    /**
     * Restores the record's default frame, marks the next unlock-state entry after this item as 2,
     * and clears flag 4.
     */
    public final void selectNext() {
        data[11] = data[28];
        int idx = GameScreen.indexOfItem(groupId, GameScreen.unlockStates);
        GameScreen.unlockStates[idx + 1] = 2;
        GameScreen.setItemFlags(this, 64);
        setFlag4(false);
    }

    public final void selectPrev() {
        data[5] = (short) (vars[3] + 1 + GameScreen.upgradeLevel);
        int idx = GameScreen.indexOfItem(groupId, GameScreen.equipStates);
        GameScreen.equipStates[idx + 1] = 2;
    }

    public final boolean isSelected() {
        return data[5] == vars[3] + 1 + GameScreen.upgradeLevel;
    }

    /**
     * Returns 2 when groupId appears in any GameScreen.itemGroups row and 1 otherwise; setPalette
     * and select branch on it.
     */
    final int getLevelKind() {
        for (int i = 0; i < GameScreen.itemGroups.length; i++) {
            for (int j = 0; j < GameScreen.itemGroups[i].length; j++) {
                if (groupId == GameScreen.itemGroups[i][j]) {
                    return 2;
                }
            }
        }
        return 1;
    }

    /**
     * Makes this item the selection for the current tab; items of kind 1 also get the vars[18]
     * marker that isNeverPressed and drawButton read.
     */
    public final void select() {
        GameScreen.selectedItemId = groupId;
        if (GameScreen.selectedTab == 0) {
            GameScreen.selectedItemTab0 = groupId;
        } else if (GameScreen.selectedTab == 1) {
            GameScreen.selectedItemTab1 = groupId;
        } else if (GameScreen.selectedTab == 2) {
            GameScreen.selectedItemTab2 = groupId;
        }
        GameScreen.selectedItem = this;
        if (getLevelKind() == 1) {
            if (vars[18] == 0) {
                vars[18] = 1;
            }

            data[11] = (short) (data[28] + 1);
        } else if (getLevelKind() == 2) {
            data[11] = (short) (vars[9] + 1);
        }

        GameScreen.selectedCategory = GameScreen.selectedItem.data[20];
    }

    public final void deselect() {
        int exStat = GameScreen.getItemState(groupId);
        vars[18] = 0;

        if (exStat == 2) {
            data[11] = data[28];
        } else if (exStat == 4) {
            if (GameScreen.upgradeLevel == 0) {
                data[11] = 70;
            } else if (GameScreen.upgradeLevel == 1) {
                data[11] = 71;
            } else if (GameScreen.upgradeLevel == 2) {
                data[11] = 72;
            }
            GameScreen.refreshItem(this);
        }
    }

    /**
     * Measures instead of drawing: the sentinel makes drawTextBox store the wrapped height and
     * return, and the field is then set back to 0.
     */
    final int measureText() {
        measureResult = Integer.MIN_VALUE;
        drawTextBox(GameScreen.graphics, 0, 0);
        int height = measureResult;
        measureResult = 0;
        return height;
    }

    // Draws a wrapped, optionally scrolling text box; with measureResult set to Integer.MIN_VALUE it only measures.
    public final void drawTextBox(javax.microedition.lcdui.Graphics g, int baseX, int baseY) {
        // The loop body runs once: every path ends in break, except the screen-27 first layout,
        // which continues once with the new scroll offset as baseY.
        while (data[9] != 0) {
            boolean alphaText = data[13] != 0;
            int fontIndex = data[4] + 54;
            short textId = data[5];
            int anchor = alignFlags[data[6]];
            short paletteId = data[10];
            int drawX = screenX + baseX;
            int drawY = screenY + baseY;
            short boxWidth = data[7];
            short boxHeight = data[8];
            short lineSpacing = data[12];
            Sprite sprite = GameScreen.actors[fontIndex];
            if (sprite == null || textId == -1) {
                break;
            }
            int savedPalette = sprite.getPalette();
            sprite.setPalette(paletteId);
            if (lineSpacing == -1) {
                sprite.resetLineSpacing();
            } else {
                sprite.setLineSpacing(lineSpacing);
            }
            String line = getStr(textId);
            if (line == null) {
                // On screen 36 the description box shows the selected category's description; a
                // fixed text replaces it when a tab's item in state 2 has reached the marked
                // frame.
                if (GameScreen.screenId == 36 && textId == 402 && !GameScreen.statsLocked) {
                    if (GameScreen.tab0State == 2 && GameScreen.selectedTab == 0 && findActiveByGroup(172).data[11] == 79
                            || GameScreen.tab1State == 2 && GameScreen.selectedTab == 1 && findActiveByGroup(262).data[11] == 80
                            || GameScreen.tab2State == 2 && GameScreen.selectedTab == 2 && findActiveByGroup(373).data[11] == 81) {
                        line = GameScreen.getText(778);
                    } else {
                        line = GameScreen.getDescription(GameScreen.selectedTab, GameScreen.selectedCategory);
                    }
                    if (GameScreen.selectedCategory == 5) {
                        if (line != null) {
                            int pos;
                            if (GameScreen.language == 11) {
                                pos = line.indexOf("%S");
                            } else {
                                pos = line.toLowerCase().indexOf("%s");
                            }
                            // Category 5 descriptions are split at the "%s" marker ("%S" for
                            // language 11), and the cursor animation is drawn where the first part
                            // ends.
                            String lineA = line.substring(0, pos);
                            pos += 2;
                            String lineB = line.substring(pos);
                            StringBuffer lineCombined = new StringBuffer();
                            if (GameScreen.language == 17) {
                                lineCombined.append(lineA).append("\n").append(lineB);
                            } else {
                                lineCombined.append(lineA).append(" \n").append(lineB);
                            }
                            line = lineCombined.toString();
                            int textHeight = sprite.getLinesHeight(sprite.wrapText(line, boxWidth, boxHeight)[0]);
                            short[] headLines = sprite.wrapText(lineA, boxWidth, boxHeight);
                            sprite.measure(lineA);
                            Sprite.getTextWidth();
                            Sprite.getTextHeight();
                            Sprite.getTextHeight();
                            int anchorX = boxWidth / 2 + drawX + Sprite.getLineWidth(headLines, headLines[0] - 1) / 2;
                            int anchorY = boxHeight / 2 + drawY - textHeight / 2 + sprite.getLinesHeight(headLines[0]);
                            if (cursorAnim == null) {
                                cursorAnim = new Animation(GameScreen.actors[3], anchorX, anchorY);
                                cursorAnim.setAnim(36, -1);
                            }
                            if (GameScreen.language == 15) {
                                anchorY -= 8;
                                cursorAnim.setPosition(anchorX, anchorY);
                            } else if (GameScreen.language == 17) {
                                anchorX += 5;
                                anchorY -= 8;
                                cursorAnim.setPosition(anchorX + 5, anchorY);
                            } else {
                                anchorX += 5;
                                anchorY -= 8;
                                cursorAnim.setPosition(anchorX, anchorY);
                            }
                            if (GameScreen.language == 17) {
                                cursorAnim.setScale(35);
                            } else {
                                cursorAnim.setScale(40);
                            }
                            cursorAnim.update(GameScreen.frameDelta);
                            if ((GameScreen.tab1Unlocked || GameScreen.selectedTab != 1) && (GameScreen.tab2Unlocked || GameScreen.selectedTab != 2)) {
                                cursorAnim.draw();
                            }
                        } else {
                            line = "";
                        }
                    }
                    if (line == null && GameScreen.pendingText != null && !GameScreen.pendingText.equals("")) {
                        line = GameScreen.pendingText;
                    }
                    // pendingText holds what is shown while a cross-fade runs; a different new
                    // text starts a fade unless the selected tab is locked.
                    if (GameScreen.pendingText != null && GameScreen.pendingText.equals("")) {
                        GameScreen.pendingText = line;
                        GameScreen.fadingText = false;
                    } else if (GameScreen.pendingText != null && !GameScreen.pendingText.equals("") && !GameScreen.pendingText.equals(line)) {
                        if (!GameScreen.tab1Unlocked && GameScreen.selectedTab == 1) {
                            GameScreen.fadingText = false;
                        } else if (!GameScreen.tab2Unlocked && GameScreen.selectedTab == 2) {
                            GameScreen.fadingText = false;
                        } else {
                            GameScreen.fadingText = true;
                        }
                    }
                    if (!GameScreen.tab1Unlocked && GameScreen.selectedTab == 1) {
                        if (GameScreen.lastLockedTab == 2) {
                            GameScreen.pendingText = GameScreen.getText(605);
                        }
                        line = GameScreen.getText(604);
                        if (GameScreen.tab1Notice) {
                            GameScreen.fadingText = true;
                            GameScreen.tab1Notice = false;
                        }
                    }
                    if (!GameScreen.tab2Unlocked && GameScreen.selectedTab == 2) {
                        if (GameScreen.lastLockedTab == 1) {
                            GameScreen.pendingText = GameScreen.getText(604);
                        }
                        line = GameScreen.getText(605);
                        if (GameScreen.tab2Notice) {
                            GameScreen.fadingText = true;
                            GameScreen.tab2Notice = false;
                        }
                    }
                } else {
                    line = GameScreen.getText(textId);
                }
            }

            if (line == null) {
                break;
            }

            if (GameScreen.screenId == 14) {
                if (this == activeList[1]) {
                    line = GameScreen.getDescription(GameScreen.descriptionTab, GameScreen.selectedCategory);
                }
                if (GameScreen.selectedCategory == 5) {
                    int pos;
                    if (GameScreen.language == 11) {
                        pos = line.indexOf("%S");
                    } else {
                        pos = line.toLowerCase().indexOf("%s");
                    }

                    sprite.setWordSpacing(30);
                    if (pos > 0) {
                        String lineA = line.substring(0, pos);
                        pos += 2;
                        String lineB = line.substring(pos);
                        line = new StringBuffer().append(lineA).append("    ").append(lineB).toString();
                        short[] allLines = sprite.wrapText(line, boxWidth, boxHeight);
                        short[] headLines;
                        if (GameScreen.language == 17) {
                            headLines = sprite.wrapText(new StringBuffer().append(lineA).append("  ").toString(), boxWidth, boxHeight);
                        } else {
                            headLines = sprite.wrapText(new StringBuffer().append(lineA).append("    ").toString(), boxWidth, boxHeight);
                        }
                        sprite.measure(lineA);
                        int lineHeight = Sprite.getTextHeight();
                        int anchorX = Sprite.getLineWidth(headLines, headLines[0] - 1) + drawX;
                        if (GameScreen.language == 15) {
                            anchorX += 50;
                        } else if (GameScreen.language == 10) {
                            anchorX += 60;
                        } else if (GameScreen.language == 1 || GameScreen.language == 10 || GameScreen.language == 5 || GameScreen.language == 11 || GameScreen.language == 4) {
                            anchorX -= 14;
                        }
                        int anchorY = lineHeight * allLines[0] + drawY;
                        if (cursorAnim == null) {
                            cursorAnim = new Animation(GameScreen.actors[3], anchorX, anchorY);
                            cursorAnim.setAnim(36, -1);
                        }
                        anchorY -= 8;
                        cursorAnim.setPosition(anchorX, anchorY);
                        cursorAnim.setScale(60);
                        cursorAnim.update(GameScreen.frameDelta);
                        cursorAnim.draw();
                    }
                }
            }

            short[] rawLines = sprite.wrapText(line, boxWidth, boxHeight);
            // Anchors place the text inside the box: right adds the box width, centre half of it,
            // and the same holds vertically. Language 17 also turns left anchoring into right.
            if (GameScreen.language == 17) {
                if ((anchor & 4) != 0) {
                    anchor = anchor & ~4 | 8;
                    drawX += boxWidth;
                } else if ((anchor & 1) != 0) {
                    drawX += boxWidth >> 1;
                }
                if ((anchor & 0x20) != 0) {
                    drawY += boxHeight;
                } else if ((anchor & 2) != 0) {
                    drawY += boxHeight >> 1;
                }
            } else {
                if ((anchor & 8) != 0) {
                    drawX += boxWidth;
                } else if ((anchor & 1) != 0) {
                    drawX += boxWidth >> 1;
                }
                if ((anchor & 0x20) != 0) {
                    drawY += boxHeight;
                } else if ((anchor & 2) != 0) {
                    drawY += boxHeight >> 1;
                }
            }
            int baseSpacing = sprite.getLineSpacing();
            int extraSpacing = 0;
            // Per-language, per-font adjustments: data[4] selects a vertical nudge and the extra
            // line spacing added to the sprite's own spacing.
            if (GameScreen.language == 15 || GameScreen.language == 4 || GameScreen.language == 16 || GameScreen.language == 11 || GameScreen.language == 17 || GameScreen.language == 3) {
                if (data[4] == 0) {
                    if (GameScreen.language == 15) {
                        drawY += 7;
                        extraSpacing = 18;
                    } else {
                        extraSpacing = 0;
                    }
                    if (GameScreen.language == 16 || GameScreen.language == 11) {
                        drawY += 6;
                        extraSpacing = 9;
                    }
                } else {
                    extraSpacing = 0;
                }
                if (data[4] == 1) {
                    if (GameScreen.language == 15) {
                        drawY += 2;
                        extraSpacing = 4;
                    }
                    if (GameScreen.language == 16 || GameScreen.language == 11) {
                        drawY += 7;
                        extraSpacing = 9;
                    }
                    if (GameScreen.language == 17) {
                        extraSpacing = 10;
                    }
                    if (GameScreen.language == 4) {
                        extraSpacing = 6;
                    }
                    if (GameScreen.language == 3) {
                        extraSpacing = 2;
                    }
                }
                if (data[4] == 2) {
                    if (GameScreen.language == 15) {
                        drawY += 10;
                        extraSpacing = 14;
                    }
                    if (GameScreen.language == 16 || GameScreen.language == 11) {
                        drawY += 7;
                        extraSpacing = 10;
                    }
                }
                if (data[4] == 3) {
                    if (GameScreen.language == 15) {
                        drawY += 10;
                        extraSpacing = 11;
                    }
                    if (GameScreen.language == 16 || GameScreen.language == 11) {
                        drawY += 3;
                        extraSpacing = 6;
                    }
                }
                if (data[4] == 4) {
                    if (GameScreen.language == 15) {
                        drawY += 6;
                        extraSpacing = 10;
                    }
                    if (GameScreen.language == 16 || GameScreen.language == 11) {
                        drawY = GameScreen.language == 16 && GameScreen.altLayout ? drawY + 4 : drawY + 14;
                        extraSpacing = 18;
                    }
                }
                if (data[4] == 5) {
                    if (GameScreen.language == 15) {
                        drawY = GameScreen.language == 15 && GameScreen.selectedCategory == 0 && GameScreen.altLayout ? drawY + 13 : drawY + 10;
                        extraSpacing = 18;
                    }
                    if (GameScreen.language == 16 || GameScreen.language == 11) {
                        drawY += 5;
                        extraSpacing = 8;
                    }
                }
            }
            sprite.setLineSpacing(baseSpacing + extraSpacing);
            // Measure mode: lines times (spacing + line height) is stored in measureResult, and
            // nothing is drawn.
            if (measureResult == Integer.MIN_VALUE) {
                short lineCount = rawLines[0];
                int lineHeight = sprite.getLineHeight();
                measureResult = (sprite.getLineSpacing() + lineHeight) * lineCount;
                break;
            }
            // A new or changed text arms the vars[4] timer at 1000 and resets the scroll offsets,
            // except during a screen-36 cross-fade, which keeps its place.
            if (line != null && line != "") {
                if (text == null) {
                    this.vars[4] = 1000;
                    text = line;
                    int rowHeight = sprite.getLineHeight() + extraSpacing;
                    if (GameScreen.screenId == 27 && rawLines[0] * rowHeight >= boxHeight) {
                        int offset;
                        if ((anchor & 2) != 0) {
                            offset = rawLines[0] * rowHeight / 2 - GameScreen.getScreenHeight() / 2;
                        } else {
                            offset = 0;
                        }
                        offset += 63;
                        this.vars[2] = sprite.getLineHeight() + offset;
                        baseY = this.vars[2];
                        continue;
                    }
                } else if (!text.equals(line)) {
                    this.vars[4] = 1000;
                    text = line;
                    if (GameScreen.fadingText && GameScreen.screenId == 36) {
                        if (this.vars[2] == 0) {
                            this.vars[2] = 0;
                            this.vars[1] = 0;
                        }
                    } else {
                        this.vars[2] = 0;
                        this.vars[1] = 0;
                    }
                }
            }

            if (this.vars[4] > 0) {
                this.vars[4] -= GameScreen.frameDelta;
            }

            // vertical auto scroll for text taller than the box
            if (this.vars[3] == 0) {
                int rowHeight;
                if (GameScreen.language == 15) {
                    rowHeight = sprite.getLineHeight() + sprite.getLineSpacing();
                } else {
                    rowHeight = extraSpacing + sprite.getLineHeight();
                }
                if (rawLines[0] * rowHeight >= boxHeight) {
                    int scrollLimit = -rowHeight * rawLines[0];
                    if (GameScreen.screenId == 27) {
                        int offset = rawLines[0] * rowHeight / 2 - GameScreen.getScreenHeight() / 2;
                        scrollLimit = -rowHeight * rawLines[0] + offset + 63 + sprite.getLineHeight();
                    }
                    if (this.vars[2] > scrollLimit) {
                        this.vars[2]--;
                    } else {
                        this.vars[2] = boxHeight;
                        if ((anchor & 2) != 0) {
                            this.vars[2] = boxHeight * 3 / 2;
                        }
                        if (GameScreen.screenId == 27) {
                            this.vars[2] = boxHeight * 3 / 2 - 10 - sprite.getLineHeight();
                        }
                    }
                }
            }
            if (GameScreen.textAlpha < 255) {
                GameScreen.fadingText = true;
            }
            // The screen-36 cross-fade draws the old pendingText with decreasing alpha; once alpha
            // drops to the step size it resets the scroll and makes the new text pending.
            if (GameScreen.fadingText && GameScreen.screenId == 36) {
                if (GameScreen.textAlpha > GameScreen.textFadeStep) {
                    GLLib.enableEffect(12, true);
                    GLLib.setEffectParam(12, 1, GameScreen.textAlpha);
                    GameScreen.textAlpha -= GameScreen.textFadeStep;
                    short[] pendingLines = sprite.wrapText(GameScreen.pendingText, boxWidth, boxHeight);
                    sprite.drawWrapped(g, GameScreen.pendingText, pendingLines, drawX, drawY, 0, 999, anchor);
                } else {
                    this.vars[2] = 0;
                    this.vars[1] = 0;
                    GameScreen.textAlpha = 255;
                    GLLib.clearEffects();
                    GameScreen.fadingText = false;
                    GameScreen.pendingText = line;
                }
                GLLib.clearEffects();
            } else if (alphaText) {
                sprite.drawWrappedAlpha(g, line, rawLines, drawX, drawY, 0, 999, anchor, data[13]);
            } else if (line.indexOf("%I") != -1) {
                GameScreen.drawIconTextBox(sprite, line, drawX, drawY, boxWidth, boxHeight, anchor);
            } else {
                sprite.drawWrapped(g, line, rawLines, drawX, drawY, 0, 999, anchor);
            }
            sprite.setPalette(savedPalette);
            sprite.resetPalette();
            sprite.resetLineSpacing();
            break;
        }
    }

    /**
     * Turns a pixel rectangle relative to the entity into world 1/256 pixels. Example: {-8, -16,
     * 8, 0} at worldX 25600 and worldY 12800 becomes {23552, 8704, 27648, 12800}.
     */
    public final void toWorldRect(int[] rect) {
        rect[0] += worldX >> 8; rect[1] += worldY >> 8;
        rect[2] += worldX >> 8; rect[3] += worldY >> 8;
        rect[0] <<= 8; rect[1] <<= 8;
        rect[2] <<= 8; rect[3] <<= 8;
    }

    /**
     * Moves one fixed step toward the target and returns true once there. It snaps to the target
     * when the remaining distance on the dominant axis is no more than one step, and leaves the
     * velocity at zero either way.
     */
    public final boolean moveToward(int targetX, int targetY, int unused) {
        boolean arrived = true;
        if (worldX != targetX || worldY != targetY) {
            int angle = GLLib.atan2(targetX - worldX, targetY - worldY);
            velX = (GLLib.cos(angle) * 3840) >> 8;
            velY = (GLLib.sin(angle) * 3840) >> 8;

            if (GLLib.abs(velX) > GLLib.abs(velY) && GLLib.abs(worldX - targetX) <= GLLib.abs(velX)
                    || GLLib.abs(velX) <= GLLib.abs(velY) && GLLib.abs(worldY - targetY) <= GLLib.abs(velY)) {
                worldX = targetX;
                worldY = targetY;
                velX = 0;
                velY = 0;
            } else {
                worldX += velX;
                worldY += velY;
                velX = 0;
                velY = 0;
                arrived = false;
            }
        }
        return arrived;
    }

    /**
     * Updates the position and the stored z; all three are left alone when nothing changed.
     */
    final void placeAt(int x, int y, int z) {
        if (x != worldX || y != worldY || z != this.prevZ) {
            setX(x);
            setY(y);
            if (z != this.prevZ) {
                this.prevZ = z;
            }
        }
    }

    // Event dispatcher: -1/-2 init, 0 update, 2 draw, 5 bounds, 6 removal.
    public final void onEvent(int event, int arg1, int arg2) {
        switch (type) {
            case 0:
                ((RunnerLevel) this).handlePlayerEvent(event, arg1, arg2);
                break;
            case 1:
                update(GameScreen.frameDelta);
                switch (event) {
                case 0:
                    // Type 1 parallax: within 840 pixels right of the camera, layers up to
                    // priority 10 move by 19/20 of scroll speed plus data[9..10], and layers up to
                    // 20 by 14/15. Example: speed 4 gives 1024 / 20 * 19 = 969.
                    if ((worldX >> 8) < Enemy.cameraX + 800 + 40) {
                        if (priority <= 10) {
                            worldX += ((Enemy.scrollSpeedX + data[9]) << 8) / 20 * 19;
                            worldY += ((Enemy.scrollSpeedY + data[10]) << 8) / 20 * 19;
                        } else if (priority <= 20) {
                            worldX += ((Enemy.scrollSpeedX + data[9]) << 8) / 15 * 14;
                            worldY += ((Enemy.scrollSpeedY + data[10]) << 8) / 15 * 14;
                        }
                    }
                    break;
                case 2: {
                    int spriteCode = getOverlayAnim();
                    if (spriteCode != -1) {
                        GameScreen.actors[47].paintAnimFrame(GLLib.graphics, spriteCode, 0, screenX, screenY, transform);
                    }
                    boolean drawn = false;
                    if (this.data[4] == 43) {
                        GLLib.enableEffect(18, true);
                        GLLib.setScalePercent(percent * 100 / 100);
                        drawRotated();
                        GLLib.disableEffect(18, true);
                        drawn = true;
                    }
                    if (!drawn) {
                        drawRotated();
                    }
                    break;
                }
                case 5:
                    getBounds(-1);
                    break;
                default:
                    break;
                }
                break;
            case 2:
                update(GameScreen.frameDelta);
                drawGfx(GLLib.graphics, 0, 0);
                break;
            case 3:
                update(GameScreen.frameDelta);
                if (data[24] != -1) {
                    drawButton(GLLib.graphics, GameScreen.buttonOffsetX, 0);
                } else {
                    drawButton(GLLib.graphics, 0, 0);
                }
                break;
            case 4:
                // Labels use vars[7] as both the x and the y offset.
                drawLabel(GLLib.graphics, vars[7], vars[7]);
                break;
            case 5:
                // Text boxes clip to their box, widened by 8 pixels, and take vars[1] and vars[2]
                // as scroll offsets, restoring the full-screen clip afterwards.
                GameScreen.setClip(screenX, screenY, data[7] + 8, data[8]);
                drawTextBox(GLLib.graphics, vars[1], vars[2]);
                GameScreen.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                break;
            case 10:
                update(GameScreen.frameDelta);
                ((Enemy) this).updateInteraction(event);
                break;
            case 16:
                ((Enemy) this).handleEvent(event, arg1, arg2);
                break;
            case 41:
                ((Enemy) this).handleAction(event);
                break;
            case 43:
                ((Enemy) this).updateMovement(event);
                break;
            case 44:
                onScriptTriggerEvent(event);
                break;
            case 45:
                onZoneTriggerEvent(event);
                break;
            case 61:
                ((Enemy) this).stepPhase(event);
                break;
            case 64:
                ((Enemy) this).handleCommand(event, arg1, arg2);
                break;
            case 65:
                ((Enemy) this).handleUpdate(event, arg1, arg2);
                break;
            case 66:
                ((Enemy) this).handleState(event, arg1, arg2);
                break;
            case 70:
                switch (event) {
                case -1:
                    if (GameScreen.altTheme) {
                        kill();
                        break;
                    }
                    // Builds one child per speedTable pair sharing this sprite, and starts the
                    // group at x 179200, which is 700 pixels.
                    setFlag(12);
                    children = new Entity[speedTable.length >> 1];
                    worldX = 179200;
                    for (int i = 0; i < (speedTable.length >> 1); i++) {
                        children[i] = new Entity();
                        children[i].setSprite(sprite);
                        children[i].setAnim(speedTable[i << 1], -1);
                    }
                    break;
                case 0:
                    if (!GameScreen.altTheme) {
                        if (vars[0] == 0) {
                            vars[0] = Enemy.cameraY;
                        }
                        // Lift follows how far the camera has risen since the reference y in
                        // vars[0], at a quarter rate and capped at -240.
                        int lift = Math.max(Enemy.cameraY - vars[0] >> 2, -240);
                        setVelX(Enemy.scrollSpeedX * -600 / pixelToCellRounded(4608));
                        applyVelocity();
                        if (worldX < 0) {
                            worldX = 179200;
                            vars[0] = Enemy.cameraY;
                            lift = 0;
                        }
                        int half = speedTable.length >> 1;
                        short maxSpeed = speedTable[speedTable.length - 1];
                        for (int i = 0; i < half; i++) {
                            // Children spread by their factor over the maximum. Example: factor 51
                            // at 700 pixels gives 51 * 600 / 393 + 100 = 177.
                            int x = speedTable[(i << 1) + 1] * (pixelToCellRounded(worldX) - 100) / maxSpeed + 100;
                            children[i].setPosition(x, speedTable[(i << 1) + 1] * (maxSpeed + lift) / maxSpeed);
                        }
                    }
                    break;
                case 2:
                    if (!GameScreen.altTheme && pixelToCellRounded(worldX) >= 100) {
                        // only drawn where the background is open and no blocking sprite covers the player
                        boolean show;
                        // The group only shows when the base part has an open top, the tiles at
                        // the probe point of two layers are empty (65535), and no actors[11]
                        // sprite in animation 9 or 17 overlaps the player.
                        check: {
                            if (!GameScreen.baseLayer.hasOpenTop()) {
                                show = false;
                            } else {
                                int layerA = GameScreen.viewLayer.handles[0];
                                int tileX = (Animation.getLayerScrollX(layerA) + 160) / 32;
                                if (Animation.getTile(layerA, tileX < 0 ? tileX + Animation.layerSizes[layerA][2] : tileX, (Animation.getLayerScrollY(layerA) + 160) / 32) != 65535) {
                                    show = false;
                                } else {
                                    int layerB = GameScreen.baseLayer.handles[1];
                                    int tileXB = (Animation.getLayerScrollX(layerB) + 160) / 32;
                                    if (tileXB >= Animation.layerSizes[layerB][2]) {
                                        layerB = GameScreen.nextLayer.handles[1];
                                        tileXB = (Animation.getLayerScrollX(layerB) + 160) / 32;
                                    }
                                    if (Animation.getTile(layerB, tileXB, (Animation.getLayerScrollY(layerB) + 160) / 32) != 65535) {
                                        show = false;
                                    } else {
                                        for (int j = 0; j < sortedCount; j++) {
                                            if (!sortedEntities[j].isFlagSet(16) && sortedEntities[j].sprite == GameScreen.actors[11]) {
                                                switch (sortedEntities[j].getAnimId()) {
                                                    case 9:
                                                    case 17:
                                                        sortedEntities[j].getCollisionRect();
                                                        if (GLLib.intersects(RunnerLevel.player.bbox, sortedEntities[j].bbox)) {
                                                            show = false;
                                                            break check;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                        show = true;
                                    }
                                }
                            }
                        }
                        if (show) {
                            for (int i = 0; i < speedTable.length >> 1; i++) {
                                children[i].drawRotated();
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                break;
            case 73:
                switch (event) {
                case -1: {
                    vars = new int[4];
                    // Angular speed per frame in a 256-step circle. Example: data[14] 90 at 20 fps
                    // gives (90 * 256) / 360 / 20 = 3.
                    vars[1] = (data[14] << 8) / 360 / Config.fps;

                    int rawWidth = data[10] + data[13];
                    int rawHeight = data[11] + data[12];
                    // Half the size is stored in vars[2..3] and the position moves to the centre,
                    // so the beam turns around its middle.
                    vars[2] = rawWidth << 8 >> 1;
                    vars[3] = rawHeight << 8 >> 1;
                    worldX += vars[2];
                    worldY += vars[3];
                    vars[0] = approxDistance(rawWidth, rawHeight) >> 1;
                    angle = GLLib.atan2(rawWidth, rawHeight);
                    int targetWidth = (vars[0] << 1) + 57;
                    if (frameWidths == null) {
                        frameWidths = new int[5];
                        Sprite laserSprite = GameScreen.actors[5];
                        for (int i = 0; i < frameWidths.length; i++) {
                            laserSprite.getBoundingRect(scratchA, i + 2, 0, 0, 0, 0);
                            frameWidths[i] = scratchA[2] - scratchA[0];
                        }
                    }
                    // Picks the one of five beam frames whose width is closest to the wanted
                    // length, then derives the half-length from that frame minus the 57 extra
                    // pixels.
                    int bestDelta = Integer.MAX_VALUE;
                    int bestIndex = 0;
                    for (int i = 0; i < frameWidths.length; i++) {
                        int diff = GLLib.abs(targetWidth - frameWidths[i]);
                        if (diff < bestDelta) {
                            bestIndex = i;
                            bestDelta = diff;
                        }
                    }
                    vars[0] = frameWidths[bestIndex] - 57 >> 1;
                    // A beam that does not rotate keeps its half-vector fixed from setup; rotating
                    // beams recompute it every update.
                    if (vars[1] == 0) {
                        vars[2] = vars[0] * GLLib.cos(angle);
                        vars[3] = vars[0] * GLLib.sin(angle);
                    }
                    bestIndex += 2;
                    setAnim(bestIndex, -1);
                    onEvent(5, -1, -1);
                    break;
                }
                case 0:
                    if (vars[1] != 0) {
                        angle = (angle + vars[1]) % 256;
                        vars[2] = vars[0] * GLLib.cos(angle);
                        vars[3] = vars[0] * GLLib.sin(angle);
                    }
                    onEvent(5, -1, -1);
                    if (pixelToCellRounded(bbox[2]) < Enemy.cameraX) {
                        kill();
                        break;
                    }
                    // Flag 0x1000000 limits a beam to one hit; invincibility and power-up 2 skip
                    // the test.
                    if (!isFlagSet(0x1000000) && !RunnerLevel.isInvincible() && !RunnerLevel.hasPowerUp(2)) {
                        int p1x = worldX - vars[2];
                        int p1y = worldY - vars[3];
                        int p2x = vars[2] + worldX;
                        int p2y = vars[3] + worldY;
                        boolean hit;
                        if (lineHitsRect(p1x, p1y, p2x, p2y, RunnerLevel.player.bounds)) {
                            hit = true;
                        } else if (RunnerLevel.hasPowerUp(5)) {
                            // With power-up 5 the player box is also moved halfway back toward the
                            // previous position, which catches beams passed over in one fast step.
                            System.arraycopy(RunnerLevel.player.bounds, 0, scratchA, 0, 4);
                            int widenX = (RunnerLevel.player.prevX - RunnerLevel.player.worldX) / 2;
                            int widenY = (RunnerLevel.player.prevY - RunnerLevel.player.worldY) / 2;
                            scratchA[0] += widenX;
                            scratchA[2] = widenX + scratchA[2];
                            scratchA[1] += widenY;
                            scratchA[3] = widenY + scratchA[3];
                            hit = lineHitsRect(p1x, p1y, p2x, p2y, scratchA);
                        } else {
                            hit = false;
                        }

                        if (hit) {
                            setFlag(0x1000000);
                            if (!RunnerLevel.isProtected()) {
                                GameScreen.playSound(20);
                                RunnerLevel.player.setSubFlag(16);
                                if (RunnerLevel.player.powerState == 2) {
                                    RunnerLevel.player.loseShield();
                                } else {
                                    RunnerLevel.player.setActionPhase(18);
                                }
                                RunnerLevel.player.addToCounter(-1);
                                RunnerLevel.addDamageEffect(65);
                                RunnerLevel.player.clearSubFlag(16);
                            }
                        }
                    }
                    break;
                case 2:
                    drawRotated();
                    break;
                case 5: {
                    if (bbox == null) {
                        bbox = new int[4];
                    }
                    // Square box around the centre, with the half-length plus 32 pixels as half
                    // size, so it covers every rotation.
                    int safeRadius = (vars[0] + 32) << 8;
                    bbox[0] = worldX - safeRadius;
                    bbox[2] = worldX + safeRadius;
                    bbox[1] = worldY - safeRadius;
                    bbox[3] = safeRadius + worldY;
                    break;
                }
                default:
                    break;
                }
                break;
            case 74:
                switch (event) {
                case -2:
                case -1:
                    // register the collision rectangles of this ground piece as segments sorted by x
                    for (int rectIndex = 0; rectIndex <= 2; rectIndex++) {
                        clearRect(scratchA);
                        getFrameCollision(scratchA, rectIndex);
                        if (isEmptyRect(scratchA)) {
                            break;
                        }
                        int[] rect = scratchA;
                        int kind = rectIndex == 2 ? 1 : 0;
                        if (segmentCount < segments.length) {
                            int index;
                            for (index = 0; index < segmentCount; index++) {
                                int[] current = segments[index];
                                if (current[0] > rect[0] || current[0] == rect[0] && current[1] > rect[1]) {
                                    break;
                                }
                            }
                            // Reuses the array left at the end of the list by shiftSegments when
                            // there is one.
                            int[] slot = segments[segmentCount];
                            if (slot == null) {
                                slot = new int[4];
                            }
                            System.arraycopy(rect, 0, slot, 0, 4);
                            if (index < segmentCount) {
                                System.arraycopy(segments, index, segments, index + 1, segmentCount - index);
                                System.arraycopy(segmentKind, index, segmentKind, index + 1, segmentCount - index);
                            }
                            segments[index] = slot;
                            segmentKind[index] = (byte) kind;
                            segmentCount++;
                        }
                    }
                    break;
                case 0:
                    update(GameScreen.frameDelta);
                    // A ground piece carried past a map switch (phase -1) removes itself on its
                    // next update.
                    if (phase == -1) {
                        kill();
                    }
                    break;
                case 2:
                    drawRotated();
                    break;
                case 5:
                    getBounds(-1);
                    break;
                default:
                    break;
                }
                break;
            case 76:
                switch (event) {
                case -1:
                    // Bounces horizontally between 57344 and 73728 (224 to 288 pixels) with a
                    // random speed, reversing at each edge; angle follows the pixel x.
                    setX(GLLib.randomRange(57344, 73729));
                    setVelX(GLLib.randomRange(80, 146));
                    break;
                case 0:
                    applyVelocity();
                    if ((velX > 0 && worldX > 73728) || (velX < 0 && worldX < 57344)) {
                        setVelX(-velX);
                    }
                    angle = pixelToCellRounded(worldX);
                    break;
                case 2:
                    // On one device model the parallax values are kept in 1/256 pixels, so they
                    // are converted before use.
                    if (GameScreen.deviceModel != null && GameScreen.deviceModel.equals("GT-I8190")) {
                        screenX = data[2] - GameScreen.fromFixed(Enemy.parallaxX);
                        screenY = GameScreen.viewLayer.heightPx - GameScreen.fromFixed(Enemy.parallaxY);
                    } else {
                        screenX = data[2] - Enemy.parallaxX;
                        screenY = GameScreen.viewLayer.heightPx - Enemy.parallaxY;
                    }
                    drawRotated();
                    break;
                default:
                    break;
                }
                break;
            case 101:
                switch (event) {
                case -1:
                    switch (vars[0]) {
                    case 0:
                        // Slot 0 starts its offset from the player's position and measures the
                        // width it repeats at.
                        farScrollX -= RunnerLevel.player.worldX;
                        farWidth = GameScreen.actors[GameScreen.altTheme ? 64 : 61].getFrameWidth(0);
                        break;
                    case 1:
                        grassScrollX -= RunnerLevel.player.worldX;
                        if (GameScreen.altTheme) {
                            Sprite ground = GameScreen.actors[65];
                            Sprite grass = GameScreen.actors[66];
                            grassWidth = grass.getFrameWidth(0);
                            int groundTop = ground.getFrameTop(0);
                            int groundBottom = ground.getFrameHeight(0) + groundTop + 285;
                            grass.getMarker(0, 0, pointBuf);
                            grassRange = groundBottom - pointBuf[1] << 8;
                        } else {
                            Sprite ground = GameScreen.actors[62];
                            Sprite grass = GameScreen.actors[63];
                            grassWidth = grass.getFrameWidth(0);
                            int groundTop = ground.getFrameTop(0);
                            int groundBottom = ground.getFrameHeight(0) + groundTop - 120;
                            grass.getMarker(0, 0, pointBuf);
                            grassRange = groundBottom - pointBuf[1] << 8;
                        }
                        grassWidth = GameScreen.actors[GameScreen.altTheme ? 66 : 63].getFrameWidth(0);
                        break;
                    default:
                        break;
                    }
                    break;
                case 0:
                    switch (vars[0]) {
                    case 0: {
                        // Slot 0 scrolls at 1/64 of scroll speed, since it moves by speed << 8 and
                        // is drawn >> 14; slot 1 uses >> 12, which gives 1/16. Both hold still in
                        // camera state 4 and wrap after one tile width.
                        farScrollX -= Enemy.cameraData[3] == 4 ? 0 : Enemy.scrollSpeedX << 8;
                        int wrapWidth = farWidth << 14;
                        if (farScrollX <= -wrapWidth) {
                            farScrollX %= wrapWidth;
                        }
                        break;
                    }
                    case 1: {
                        grassScrollX -= Enemy.cameraData[3] == 4 ? 0 : Enemy.scrollSpeedX << 8;
                        int wrapWidth = grassWidth << 12;
                        if (grassScrollX <= -wrapWidth) {
                            grassScrollX %= wrapWidth;
                        }
                        break;
                    }
                    case 2:
                        // Slot 2 advances its world x at a quarter of scroll speed, wrapping at
                        // the level length, and uses it as the parallax x for the child list.
                        worldX += Enemy.scrollSpeedX << 6;
                        if (worldX >= GameScreen.levelInfo[8] << 8) {
                            worldX -= GameScreen.levelInfo[8] << 8;
                        }
                        if (!GameScreen.altTheme) {
                            scrollPos -= Enemy.scrollSpeedX / 4;
                            int rectW = GameScreen.actors[7].getFrameWidth(0);
                            if (scrollPos <= -rectW) {
                                scrollPos = rectW + scrollPos;
                            }
                        }
                        if (GameScreen.deviceModel != null && GameScreen.deviceModel.equals("GT-I8190")) {
                            Enemy.parallaxX = worldX;
                        } else {
                            Enemy.parallaxX = worldX >> 8;
                        }
                        if (Enemy.parallaxFollow) {
                            if (GameScreen.deviceModel != null && GameScreen.deviceModel.equals("GT-I8190")) {
                                Enemy.parallaxY += GameScreen.toFixed(Enemy.scrollSpeedY / 2);
                            } else {
                                Enemy.parallaxY += Enemy.scrollSpeedY / 2;
                            }
                            grassScrollY -= GameScreen.toFixed(Enemy.scrollSpeedY) / 48;
                            grassScrollY = GameScreen.clamp(grassScrollY, GameScreen.min(0, grassRange), GameScreen.max(0, grassRange));
                        } else if (GameScreen.deviceModel != null && GameScreen.deviceModel.equals("GT-I8190")) {
                            Enemy.parallaxY = GameScreen.toFixed(Enemy.cameraY / 5 + 550);
                        } else {
                            Enemy.parallaxY = Enemy.cameraY / 5 + 550;
                        }

                        if (GameScreen.deviceModel != null && GameScreen.deviceModel.equals("GT-I8190")) {
                            if (GameScreen.fromFixed(Enemy.parallaxY) + 480 > GameScreen.viewLayer.heightPx) {
                                Enemy.parallaxY = GameScreen.toFixed(GameScreen.viewLayer.heightPx - 480);
                            }
                        } else if (Enemy.parallaxY + 480 > GameScreen.viewLayer.heightPx) {
                            Enemy.parallaxY = GameScreen.viewLayer.heightPx - 480;
                        }
                        // Slot 2 also ticks the child list, since those entities are kept out of
                        // the main tick lists.
                        for (int i = 0; i < childCount; i++) {
                            childList[i].tick();
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 2:
                    GLLib.disableEffect(18, true);
                    switch (vars[0]) {
                    case 0: {
                        // Slot 0 tiles the far image across the screen on wide screens, draws it
                        // twice on narrow ones, and adds the ground strip at a fixed y.
                        int startX = farScrollX >> 14;
                        if (Config.wideScreen) {
                            for (int x = startX; x < GameScreen.getScreenWidth(); x += farWidth) {
                                if (GameScreen.altTheme) {
                                    GameScreen.actors[64].paintAnimFrame(GLLib.graphics, 0, 0, x, 0, 0);
                                } else {
                                    GameScreen.actors[61].paintAnimFrame(GLLib.graphics, 0, 0, x, 0, 0);
                                }
                            }
                            if (GameScreen.altTheme) {
                                GameScreen.actors[65].paintAnimFrame(GLLib.graphics, 0, 0, 0, 285, 0);
                                break;
                            }
                            GameScreen.actors[62].paintAnimFrame(GLLib.graphics, 0, 0, 0, -120, 0);
                            break;
                        }
                        if (GameScreen.altTheme) {
                            GameScreen.actors[64].paintAnimFrame(GLLib.graphics, 0, 0, startX, 0, 0);
                            GameScreen.actors[64].paintAnimFrame(GLLib.graphics, 0, 0, startX + farWidth, 0, 0);
                            GameScreen.actors[65].paintAnimFrame(GLLib.graphics, 0, 0, 0, 285, 0);
                            break;
                        }
                        GameScreen.actors[61].paintAnimFrame(GLLib.graphics, 0, 0, startX, 0, 0);
                        GameScreen.actors[61].paintAnimFrame(GLLib.graphics, 0, 0, startX + farWidth, 0, 0);
                        GameScreen.actors[62].paintAnimFrame(GLLib.graphics, 0, 0, 0, -120, 0);
                        break;
                    }
                    case 1: {
                        int startX = grassScrollX >> 12;
                        if (Config.wideScreen) {
                            for (int x = startX; x < GameScreen.getScreenWidth(); x += grassWidth) {
                                if (GameScreen.altTheme) {
                                    GameScreen.actors[66].paintAnimFrame(GLLib.graphics, 0, 0, x, GameScreen.fromFixed(grassScrollY), 0);
                                } else {
                                    GameScreen.actors[63].paintAnimFrame(GLLib.graphics, 0, 0, x, GameScreen.fromFixed(grassScrollY), 0);
                                }
                            }
                            break;
                        }
                        if (GameScreen.altTheme) {
                            GameScreen.actors[66].paintAnimFrame(GLLib.graphics, 0, 0, startX, GameScreen.fromFixed(grassScrollY), 0);
                            GameScreen.actors[66].paintAnimFrame(GLLib.graphics, 0, 0, startX + grassWidth, GameScreen.fromFixed(grassScrollY), 0);
                            break;
                        }
                        GameScreen.actors[63].paintAnimFrame(GLLib.graphics, 0, 0, startX, GameScreen.fromFixed(grassScrollY), 0);
                        GameScreen.actors[63].paintAnimFrame(GLLib.graphics, 0, 0, startX + grassWidth, GameScreen.fromFixed(grassScrollY), 0);
                        break;
                    }
                    case 2:
                        for (int i = 0; i < childCount; i++) {
                            Sprite s = childList[i].getSprite();
                            if (childList[i].getSprite() != null) {
                                if (childList[i].boundsBuf == null) {
                                    childList[i].boundsBuf = new int[4];
                                }
                                if (childList[i].bbox == null) {
                                    childList[i].bbox = new int[4];
                                } else {
                                    childList[i].bbox[3] = childList[i].bbox[2] = childList[i].bbox[1] = childList[i].bbox[0] = 0;
                                }
                                childList[i].getSpriteFrame();
                                int anim = childList[i].getAnimId();
                                int frame = childList[i].getFrameId();
                                s.getBoundingRect(childList[i].boundsBuf, anim, frame, 0, 0, childList[i].flags & 3);
                                if (GameScreen.deviceModel != null && GameScreen.deviceModel.equals("GT-I8190")) {
                                    // Children of slot 2 are culled by bounds computed in camera
                                    // space, so parallax and camera offsets are added before the
                                    // view test.
                                    int baseX = childList[i].worldX - Enemy.parallaxX + GameScreen.toFixed(Enemy.cameraX);
                                    int baseY = childList[i].worldY - Enemy.parallaxY + GameScreen.toFixed(Enemy.cameraY);
                                    childList[i].bbox[0] = GameScreen.toFixed(childList[i].boundsBuf[0]) + baseX;
                                    childList[i].bbox[1] = GameScreen.toFixed(childList[i].boundsBuf[1]) + baseY;
                                    childList[i].bbox[2] = baseX + GameScreen.toFixed(childList[i].boundsBuf[2]);
                                    childList[i].bbox[3] = baseY + GameScreen.toFixed(childList[i].boundsBuf[3]);
                                } else {
                                    int baseX = (childList[i].worldX >> 8) - Enemy.parallaxX + Enemy.cameraX;
                                    int baseY = (childList[i].worldY >> 8) - Enemy.parallaxY + Enemy.cameraY;
                                    childList[i].bbox[0] = (childList[i].boundsBuf[0] + baseX) << 8;
                                    childList[i].bbox[1] = (childList[i].boundsBuf[1] + baseY) << 8;
                                    childList[i].bbox[2] = (baseX + childList[i].boundsBuf[2]) << 8;
                                    childList[i].bbox[3] = (baseY + childList[i].boundsBuf[3]) << 8;
                                }
                                if (isInCamera(childList[i].bbox)) {
                                    Entity child = childList[i];
                                    if (GameScreen.deviceModel != null && GameScreen.deviceModel.equals("GT-I8190")) {
                                        child.screenX = GameScreen.fromFixed(child.worldX - Enemy.parallaxX);
                                        child.screenY = GameScreen.fromFixed(child.worldY - Enemy.parallaxY);
                                    } else {
                                        child.screenX = (child.worldX >> 8) - Enemy.parallaxX;
                                        child.screenY = (child.worldY >> 8) - Enemy.parallaxY;
                                    }
                                    child.onEvent(2, -1, -1);
                                }
                            }
                        }
                        break;
                    case 3: {
                        int cameraX = Enemy.cameraX;
                        int cameraY = Enemy.cameraY;
                        // Tile layers are split where the base part ends on screen. Example: base
                        // width 3200, camera 3000, 100 percent gives 200 pixels of base, then the
                        // next part from x 200 with origin -200.
                        int splitWidth = (GameScreen.baseLayer.widthPx - cameraX) * percent / 100;
                        if (GameScreen.nextLayer.isLoaded() && splitWidth < GameScreen.getScreenWidth()) {
                            splitWidth++;
                        }
                        boolean clipSplit = splitWidth < GameScreen.getScreenWidth();
                        if (!clipSplit) {
                            splitWidth = GameScreen.getScreenWidth();
                        }
                        GameScreen.setClip(0, 0, splitWidth, 480);
                        Animation.setLayerOrigin(GameScreen.baseLayer.handles[1], cameraX, cameraY - GameScreen.baseLayer.getYOffset());
                        Animation.drawLayer(GLLib.graphics, 0, 0, GameScreen.baseLayer.handles[1]);
                        if (clipSplit) {
                            GameScreen.setClip(splitWidth, 0, GameScreen.getScreenWidth() - splitWidth, 480);
                            Animation.setLayerOrigin(GameScreen.nextLayer.handles[1], -(GameScreen.baseLayer.widthPx - cameraX), cameraY - GameScreen.nextLayer.getYOffset());
                            Animation.drawLayer(GLLib.graphics, 0, 0, GameScreen.nextLayer.handles[1]);
                        }
                        GameScreen.resetClip();
                        break;
                    }
                    case 4: {
                        int cameraX = Enemy.cameraX;
                        int cameraY = Enemy.cameraY;
                        int splitWidth = (GameScreen.baseLayer.widthPx - cameraX) * percent / 100;
                        boolean clipSplit = splitWidth < GameScreen.getScreenWidth();
                        if (!clipSplit) {
                            splitWidth = GameScreen.getScreenWidth();
                        }
                        GameScreen.setClip(0, 0, splitWidth, 480);
                        Animation.setLayerOrigin(GameScreen.baseLayer.handles[2], cameraX, cameraY - GameScreen.baseLayer.getYOffset());
                        Animation.drawLayer(GLLib.graphics, 0, 0, GameScreen.baseLayer.handles[2]);
                        // The water animation is placed at the bottom of each part, scaled by
                        // zoom, except for parts of kind 1 and part 103.
                        if (GameScreen.waterAnim != null && GameScreen.baseLayer.type != 1 && GameScreen.baseLayer.templateIndex != 103) {
                            GameScreen.waterAnim.setPosition(400, (toScreenY((GameScreen.baseLayer.heightPx + GameScreen.baseLayer.getYOffset()) << 8) - 32) * percent / 100);
                            GameScreen.resetClip();
                            GameScreen.waterAnim.draw();
                        }
                        if (clipSplit) {
                            GameScreen.setClip(splitWidth, 0, GameScreen.getScreenWidth() - splitWidth, 480);
                            Animation.setLayerOrigin(GameScreen.nextLayer.handles[2], -(GameScreen.baseLayer.widthPx - cameraX), cameraY - GameScreen.nextLayer.getYOffset());
                            Animation.drawLayer(GLLib.graphics, 0, 0, GameScreen.nextLayer.handles[2]);
                            GameScreen.waterAnim.setPosition(400, toScreenY(((GameScreen.nextLayer.heightPx + GameScreen.nextLayer.getYOffset()) << 8) - 32) * percent / 100);
                            GameScreen.resetClip();
                            GameScreen.waterAnim.draw();
                        }
                        GameScreen.resetClip();
                        break;
                    }
                    default:
                        break;
                    }
                    GameScreen.resetClip();
                    break;
                default:
                    break;
                }
                break;
            case 201:
                ((Enemy) this).applyCameraCommand(event);
                break;
            default:
                break;
        }
    }

    /**
     * Buttons only: open shows frame 56 and closed frame 58.
     */
    public final void setOpen(boolean open) {
        if (isType3()) {
            data[5] = (short) (open ? 56 : 58);
        }
    }

    /**
     * Visibility lives in a different record field per UI type: data[7] for labels, data[9] for
     * text boxes, data[6] for graphics and buttons.
     */
    public final void setVisible(boolean visible) {
        if (type == 4) {
            setLabelVisible(visible);
        } else if (type == 5) {
            data[9] = (short) (visible ? 1 : 0);
        } else if (type == 2) {
            setGfxVisible(visible);
        } else if (type == 3) {
            setButtonVisible(visible);
        }
    }

    public final void setLabelVisible(boolean visible) {
        data[7] = (short) (visible ? 1 : 0);
    }

    public final void setGfxVisible(boolean v) {
        data[6] = (short) (v ? 1 : 0);
    }

    public final void setButtonVisible(boolean v) {
        data[6] = (short) (v ? 1 : 0);
    }

    public final void setPressed(boolean v) {
        if (v) setFlag(1);
        else   unsetFlag(1);
    }

    final void setY(int y) {
        if (y != worldY)
                worldY = y;
    }

    public final void setFlag4(boolean v) {
        if (v) setFlag(4);
        else   unsetFlag(4);
    }

    public final void enableAlpha(boolean unused) {
        flags |= 0x10;
    }

    public final void setSelectFlag(boolean v) {
        if (v) flags |=  0x100;
        else   flags &= ~0x100;
    }

    public final void setEnabled(boolean v) {
        data[6] = (short) (v ? 1 : 0);
    }

    /**
     * Speed and top speed a script gives an object (1/256 pixels per update), and the animation
     * step a script's animation command restarts.
     */
    int speed;
    int maxSpeed;
    int animTimer;

    /**
     * The object with this groupId in either map part: the base part first, then the next.
     */
    static Entity findAny(int groupId) {
        Entity found = findEntity(groupId, 0);
        return found != null ? found : findEntity(groupId, 1);
    }

    /**
     * Puts an Enemy object into a state (scripts); other entities have no state.
     */
    final void setState(int state) {
        if (this instanceof Enemy) {
            ((Enemy) this).state = state;
        }
    }

    /**
     * Back to the position of its record, at rest.
     */
    final void reset() {
        worldX = data[2] << 8;
        worldY = data[3] << 8;
        resetMotion();
    }

    final void show() {
        unsetFlag(0x10);
    }

    final void hide() {
        setFlag(0x10);
    }

    /**
     * A script's action (op 107): an Enemy's action phase; an object without phases plays the
     * action's animation, as Enemy.beginAction starts one.
     */
    final void setAction(int action) {
        if (this instanceof Enemy) {
            ((Enemy) this).setActionPhase(action);
        } else {
            setAnim(action, -1);
        }
    }

    /**
     * A script's three-axis velocity; the world has no depth axis, so z is not kept.
     */
    final void setVelocity(int x, int y, int z) {
        setVelocity(x, y);
    }

    /**
     * Init event (-1) of an entity that create built and attachToPhase placed: create does not
     * send it (spawnEnemy sends it itself), so a group or grid member gets its setup and bounds
     * here.
     */
    final void initPlacement() {
        onEvent(-1, 0, 0);
    }

    /**
     * Copies the object's current collision rectangle (sprite frame at its position) into out.
     */
    final void computeBounds(int[] out) {
        int[] rect = getCollisionRect();
        if (rect != null) {
            System.arraycopy(rect, 0, out, 0, 4);
        }
    }

    /**
     * The draw layer of an object (-1 none).
     */
    int layer;

    final void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Pixel offsets of an object's anchor, applied where checkFlag(0) is set.
     */
    int[] offsets = new int[2];

    final boolean checkFlag(int bit) {
        return (subFlags & (1 << bit)) != 0;
    }

    /**
     * Camera command -2: the camera stops holding its scripted position and follows again.
     */
    static void release(Enemy camera) {
        Enemy.cameraData[3] = 0;
        camera.unsetFlag(0x4);
    }

    /**
     * Keeps the object within the level's height (worldBounds[3] px; the parts lie at their
     * vertical offsets inside it).
     */
    final void clampToBounds() {
        worldY = GameScreen.clamp(worldY, 0, GameScreen.worldBounds[3] << 8);
    }

    int marked;

    final void setMarked(int mark) {
        marked = mark;
    }

    /**
     * Runs one update step at once, so a state just entered takes effect this frame.
     */
    final void refresh() {
        onEvent(0, -1, -1);
    }
}
