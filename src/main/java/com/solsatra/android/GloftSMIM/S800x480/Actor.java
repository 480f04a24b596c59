/*
 * Actor creates and drives on-screen game objects: it builds tile grids and grouped pickups from
 * packed short descriptors, spawns markers, buttons, pairs and projectiles, and steps each actor
 * through actions when its state changes. Positions are fixed point with 8 fractional bits, so a
 * value shifted right by 8 is a pixel and one tile cell spans 8192 units. The static camera fields
 * are shared by every actor: updateCameraBounds derives the visible, collision and hit rectangles
 * from cameraX and cameraY, and handleEvent converts stored screen targets into world deltas
 * through the same camera and scaleBase. Tile queries go through GameScreen, and the slope
 * variants read by applyTileOffset match the isTypeA and isTypeB sets.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public class Actor extends Entity {
    public static int bumpCount;
    public static int dashCount;
    static Actor focus;
    /**
     * Rectangles in world units, rebuilt by updateCameraBounds; the three arrays below must be
     * allocated before it runs.
     */
    static int[] collisionBounds;
    static int[] screenBounds;
    static int[] hitBounds;
    static int[] clipBounds;
    static int cameraX;
    static int cameraY;
    private static int lastRowCount;
    static int lastColCount;
    static int dragOffsetX;
    static int dragOffsetY;
    static int camSpeed;
    static int scrollLimit;
    static boolean cameraLocked;
    public static int anchorX;
    public static int anchorY;
    private static int shakeTimer;
    static Actor activeEnemy;
    public static int hitCount;
    public static int missCount;
    static int comboCount;
    static int bonusCount;
    static int shakeOffsetY;
    private static int[] spawnWeights = {30, 20, 20, 5, 5, 5, 5, 2, 2, 2, 2, 2};
    public static boolean debugMode = false;
    public static int debugValue = 0;
    static boolean pathBlocked = false;
    static int pathStep = 0;
    static int cellSpan = 20;
    static int cellHalf = 17;
    private static int holdTicks = 0;
    /**
     * Seven slots; saveCursor fills only indices 0 to 3.
     */
    public static int[] cameraData = new int[7];
    private static int waveIndex = 0;
    private static short[] waveTimings = {150, 20, 50, 20, 150, 30, 150, 30, 150, 40, 150, 40, 150, 30, 150, 30, 150, 20, 150,
            20, 150, 30, 150, 30, 150, 40, 150, 40, 150, 30, 150, 30, 150, 20, 150, 20, 150, 30, 150, 30, 150, 40, 150,
            40, 150, 30, 150, 30, 150, 20, 150, 20, 150, 30, 150, 30, 150, 40, 150, 40, 150, 30, 150, 30, 150, 20, 150,
            20, 150, 30, 150, 30, 150, 40, 150, 40, 150, 30, 150, 30, 150, 20, 150, 20, 150, 30, 150, 30, 150, 40, 150,
            40, 150, 30, 150, 30, 150, 20, 150, 20, 160, 30, 160, 30, 175, 50, 175, 50, 200, 90, 200, 90};
    /**
     * Screen point that the spawn helpers write just before spawnAt, so the new actor can pick it
     * up as it is created.
     */
    private static int[] pendingPos = new int[2];
    private static int rowStep = 32;

    int mode;
    int state;
    int cellKey;
    private int stepX;
    private int stepY;
    int idleTicks;
    int inputY;
    int moveSpeed;
    int frameIndex;

    private Actor2 animator;
    private Actor2 camera;
    private boolean followMode;
    private int easeFrames;
    private int exitFrames;
    private int dropDelay;

    int tag = -86065491;
    /**
     * Read by snapToGround as indices 1 and 3 for the vertical extent and index 2 for the
     * horizontal edge used to pick a column.
     */
    int[] bounds = new int[4];
    int scalePercent = 100;
    private int animTarget = 100;
    private int attackTimer = 0;
    private int baseSpeed = 90;
    boolean isSelected = false;

    /**
     * Creates a marker whose only child is the given parent, so the marker keeps a link to the
     * entity it is attached to; the index argument is not read.
     */
    public static Actor spawnAttached(Entity parent, int i) {
        Actor actor = createMarker(0, 0, 7, -1);
        actor.setActionPhase(6);
        actor.setTexture(GameScreen.effects[7]);
        actor.setAnimation(34, 1);
        actor.params[0] = 779;
        actor.children = new Entity[1];
        actor.children[0] = parent;
        return actor;
    }

    /**
     * Plays sound 67 when selecting or 69 otherwise, then either resets the player (selected while
     * in mode 2) or sets state 1 with value 18. After applying the negated offset and updating, it
     * spawns an effect at the player's new position, using variant 52 when this actor's params[8]
     * is 13 or 15 and 51 otherwise.
     */
    private void sendSelection(int offset, boolean selected, boolean flag) {
        boolean flag2 = false;
        if (selected) {
            PlayerProgress.playSound(67);
        } else {
            PlayerProgress.playSound(69);
        }
        PlayerProgress player = PlayerProgress.player;
        if (selected && player.mode == 2) {
            player.reset();
        } else {
            player.setState(1, 18);
        }
        player.setOffset(-offset);
        player.update();
        int px = player.getX();
        int py = player.getY();
        switch (params[8]) {
        case 13:
        case 15:
            flag2 = true;
            break;
        default:
            flag2 = false;
            break;
        }
        spawnSelectionFx(13, px, py, 14, flag2 ? 52 : 51, 0, 0);
    }

    /**
     * A null marks array is skipped entirely; otherwise marks must be no longer than entities or
     * the loop indexes past the end.
     */
    private static void markSelected(Entity[] entities, boolean[] marks) {
        if (marks != null) {
            for (int i = 0; i < marks.length; i++) {
                if (marks[i]) {
                    entities[i].setMarked(1);
                }
            }
        }
    }

    /**
     * Expands one descriptor into data[13] rows by data[12] columns of single-cell entities, each
     * with its own copied descriptor. Column and row steps come from data[14] and data[16] (x and
     * y per column) and data[17] and data[15] (x and y per row); for example row 1, column 2 lands
     * at x = data[2] + 2*data[14] + data[17]. The short casts wrap results that leave the short
     * range.
     */
    public static Entity[] createTileGrid(short[] data, int layer, boolean highlight) {
        int first = -1;
        int count = data[13] * data[12];
        Entity[] entities = new Entity[count];
        int k = 0;
        // Type 64 grids of more than one entity reserve the first empty groupSlots entry, storing
        // the entity count there and tagging each entity's params[10] with that slot index.
        if (data[0] == 64 && count > 1) {
            for (first = 0; first < groupSlots.length; first++) {
                if (groupSlots[first] == 0) {
                    groupSlots[first] = (byte) count;
                    break;
                }
            }
        }
        for (int row = 0; row < data[13]; row++) {
            int col = 0;
            while (col < data[12]) {
                short[] copy = new short[data.length];
                System.arraycopy(data, 0, copy, 0, copy.length);
                // Each copy is a single 1 by 1 cell placed at its own offset, so the shared fields
                // are cloned and only position and size are rewritten.
                copy[1] = -1;
                copy[2] = (short) (data[2] + data[14] * col + data[17] * row);
                copy[3] = (short) (data[3] + data[15] * row + data[16] * col);
                copy[12] = 1;
                copy[13] = 1;
                Entity entity = Entity.createEntity(copy[0], 0, copy);
                if (highlight) {
                    entity.addFlags(512);
                }
                entity.setLayer(layer);
                entity.initPlacement();
                if (first != -1) {
                    entity.params[10] = first;
                }
                int next = k + 1;
                entities[k] = entity;
                if (GameScreen.isSpecialItem(entity.attrs)) {
                    GameScreen.pendingCount = GameScreen.pendingCount + 1;
                }
                k = next;
                col++;
            }
        }
        if (data[0] == 64) {
            markSelected(entities, PlayerProgress.allocFlags(entities.length));
            // Type 64 entities drop their reference only when neither hasAlt nor data[8] is set,
            // which is exactly the case spawnGroup skips.
            if (!GameScreen.hasAlt && data[8] == 0) {
                for (int row = 0; row < count; ++row) {
                    entities[row].resetRef();
                }
            }
        }
        return entities;
    }

    public static int getTileType(int x, int y) {
        return GameScreen.getTileAtPixel(x, y);
    }

    public static int getTileValue(int x, int y) {
        return GameScreen.getTileAtScaled(x, y);
    }

    /**
     * Tile codes 9 and above count as solid, the same threshold isReachable uses; in debug mode
     * the last tile read is kept in debugValue.
     */
    public static boolean isSolidTile(int x, int y) {
        int tile = GameScreen.getTileAtScaled(x, y);
        if (debugMode) {
            debugValue = tile;
        }
        return tile >= 9;
    }

    /**
     * Rests the actor on the tile one pixel (256 units) below y, or one cell further down when
     * that tile is empty. The y is rounded down to its cell top, and slope variants add a height
     * that depends on x within the cell.
     */
    private void applyTileOffset(int x, int y) {
        int below = y + 256;
        int tile = GameScreen.getTileAtScaled(x, below);
        int variant;
        if (tile == 0) {
            variant = GameScreen.getTileAtScaled(x, below + 8192);
        } else {
            variant = tile;
        }
        int halfCell = x % 4096;
        int originY = tileOriginX(y);
        // slope tiles shift the resting height along the tile
        switch (variant) {
        case 12:
            originY += x % 8192;
            break;
        case 13:
            originY += 8192 - x % 8192;
            break;
        case 14:
            originY += halfCell >> 1;
            break;
        case 15:
            originY += 4096 + (halfCell >> 1);
            break;
        case 16:
            originY += 8192 - (halfCell >> 1);
            break;
        case 17:
            originY += 4096 - (halfCell >> 1);
            break;
        }
        setPosition(x, originY);
    }

    /**
     * Limits value to the range from -limit to limit, e.g. clampAbs(-300, 256) gives -256; a
     * negative limit makes the first test win and return it.
     */
    private static int clampAbs(int value, int limit) {
        if (value > limit) {
            return limit;
        } else if (value < -limit) {
            return -limit;
        } else {
            return value;
        }
    }

    public static void clearSlot(int i, int j) {

    }

    /**
     * Builds a marker at a fixed screen point and stores the two values in params[1] and params[2]
     * for later use.
     */
    public static Actor createValueMarker(int first, int second) {
        Actor actor = createMarker(400, 116, 14, -1);
        actor.setActionPhase(5);
        actor.setAnimation(66, 1);
        actor.params[1] = first;
        actor.params[2] = second;
        return actor;
    }

    /**
     * Kinds 1 and 2 pick two slots, any other kind one; picks are drawn at random and redrawn when
     * already used, so total must be at least the pick count or the loop never ends.
     */
    private void spawnRandomTiles(int kind, int total) {
        int count;
        if (kind == 1) {
            count = 2;
        } else {
            count = 1;
        }
        if (kind == 2) {
            count = 2;
        }
        int[] used = new int[total];
        int[] picks = new int[count];
        int n = 0;
        while (n < count) {
            int pick = GLLib.getRandomNumber(0, total);
            if (used[pick] == 0) {
                picks[n] = pick;
                n = n + 1;
                used[pick] = 1;
            }
        }
        // The slot table is chosen by total: menuSlotsA for 2, menuSlotsB for 3, menuSlotsC for
        // any other value.
        int[][] slots;
        if (total == 2) {
            slots = GameScreen.menuSlotsA;
        } else if (total == 3) {
            slots = GameScreen.menuSlotsB;
        } else {
            slots = GameScreen.menuSlotsC;
        }
        for (int k = 0; k < total; k++) {
            Actor actor;
            if (used[k] == 0) {
                pendingPos[0] = slots[k][0];
                pendingPos[1] = slots[k][1];
                actor = spawnAt(159, 16, 24);
            } else {
                int pick = used[k];
                actor = spawnAt(160, 16, 22);
            }
            // params[0] and params[1] keep the slot's screen point, which handleEvent later turns
            // into a world-space delta for kinds 159 and 160.
            actor.params[0] = slots[k][0];
            actor.params[1] = slots[k][1];
            actor.startCycle();
            actor.addFlags(4);
            actor.addFlags(128);
        }
    }

    /**
     * Spawns count effects 90 pixels above the source and marks those whose flag is set;
     * allocFlags may return null, in which case none are marked.
     */
    static void spawnCopies(Entity source, int count) {
        boolean[] marks = PlayerProgress.allocFlags(count);
        for (int k = 0; k < count; k++) {
            Actor actor = spawnEffect(0, 0, 3, source.cellX, source.posX >> 8, (source.posY >> 8) - 90);
            actor.addFlags(128);
            if (marks != null && marks[k]) {
                actor.setMarked(1);
            }
        }
    }

    /**
     * Builds a group of type 64 entities from a layout looked up by data[5] and data[6]. It runs
     * only when hasAlt is set or data[8] is nonzero, which is the case in which createTileGrid
     * leaves references in place.
     */
    public static void spawnGroup(short[] data, int layer) {
        if (GameScreen.hasAlt || data[8] != 0) {
            int slot;
            // Stops at the first empty group slot; that slot later receives the group size.
            for (slot = 0; slot < groupSlots.length && groupSlots[slot] != 0; slot++) {

            }
            DrawParams drawParams = GameScreen.actors[3];
            int group = drawParams.findGroup(data[5], data[6]);
            short[] template = new short[19];
            template[0] = 64;
            template[1] = -1;
            template[2] = data[2];
            template[3] = data[3];
            template[4] = data[4];
            template[5] = 0;
            // The mask clears the low three bits of data[7] before it goes into the template.
            template[6] = (short) (data[7] & 0xfff8);
            template[7] = 200;
            groupSlots[slot] = (byte) drawParams.groupSize(group);
            Entity[] entities = new Entity[groupSlots[slot]];
            int k = 0;
            int idx = 0;
            while (k < groupSlots[slot]) {
                short[] copy = new short[template.length];
                System.arraycopy(template, 0, copy, 0, copy.length);
                // Each member is placed at the template position plus the layout's per-member
                // offset for index k.
                copy[2] = (short) (template[2] + drawParams.offsetX(group, k));
                copy[3] = (short) (template[3] + drawParams.offsetY(group, k));
                Entity entity = Entity.createEntity(copy[0], 0, copy);
                entity.setLayer(layer);
                entity.initPlacement();
                entity.params[10] = slot;
                entities[idx] = entity;
                k++;
                idx++;
            }
            markSelected(entities, PlayerProgress.allocFlags(entities.length));
        }
    }

    /**
     * Solid tiles block at once; otherwise, when checkObjects is set, any tile reported by
     * findTile (not -1) also blocks.
     */
    public static boolean isBlockedAt(int x, int y, boolean checkObjects) {
        boolean solid = isSolidTile(x, y);
        if (!solid && checkObjects) {
            if (findTile(x, y) != -1) {
                solid = true;
            } else {
                solid = false;
            }
        }
        return solid;
    }

    /**
     * Rounds down to the start of the 8192-unit cell, e.g. 20000 becomes 16384.
     */
    public static int tileOriginX(int i) {
        return i / 8192 << 13;
    }

    public static boolean isReachable(int i) {
        return i >= 9;
    }

    /**
     * These variants make the slope height fall as x moves across the cell in applyTileOffset,
     * while the type B variants make it rise.
     */
    static boolean isTypeA(int i) {
        return i == 13 || i == 17 || i == 16;
    }

    static boolean isTypeB(int i) {
        return i == 12 || i == 14 || i == 15;
    }

    public static boolean isSpecialType(int i) {
        return isTypeA(i) || isTypeB(i);
    }

    /**
     * The hint actor is created once on first use and reused, so later calls only change its
     * animation.
     */
    private void showHint(int animation) {
        if (camera == null) {
            camera = new Actor2(GameScreen.actors[48], 0, 0);
        }
        camera.setAnimation(animation, -1);
    }

    /**
     * With one button, one of the first two slots is picked at random and the y follows the
     * player's screen row: at 480 or more it becomes 445, at 160 or less it falls back to the
     * slot's own y. With several buttons, button k uses slot k as is.
     */
    private void spawnButtons(int count) {
        int[][] slots = GameScreen.menuSlotsA;
        for (int k = 0; k < count; k++) {
            int idx;
            if (count == 1) {
                idx = GLLib.getRandomNumber(0, 2) + 0;
                pendingPos[0] = slots[idx][0];
                pendingPos[1] = cellToPixel(PlayerProgress.player.posY) - cameraY;
                if (pendingPos[1] >= 480) {
                    pendingPos[1] = 445;
                }
                if (pendingPos[1] <= 160) {
                    pendingPos[1] = slots[idx][1];
                }
            } else {
                pendingPos[0] = slots[k][0];
                pendingPos[1] = slots[k][1];
                idx = 0;
            }
            Actor actor = spawnAt(160, 16, 22);
            if (count == 1) {
                actor.params[0] = slots[idx][0];
                actor.params[1] = pendingPos[1];
            } else {
                actor.params[0] = slots[k][0];
                actor.params[1] = slots[k][1];
            }
            actor.startCycle();
            actor.addFlags(4);
            actor.addFlags(128);
        }
    }

    /**
     * Draws two different indices from 0 to 2 by redrawing the second until it differs, then
     * spawns each actor 80 pixels (20480 units) to the right of this one.
     */
    private void spawnPair(int count) {
        int[][] slots = GameScreen.pairSlots;
        int first = GLLib.getRandomNumber(0, 3);
        int second;
        for (second = GLLib.getRandomNumber(0, 3); second == first; second = GLLib.getRandomNumber(0, 3)) {

        }
        for (int k = 0; k < count; k++) {
            Actor actor;
            if (k == 0) {
                actor = spawnChild(167, 36, 11, this.posX + 20480, this.posY, 0);
                actor.params[0] = slots[first][0];
                actor.params[1] = slots[first][1];
            } else {
                actor = spawnChild(167, 36, 10, this.posX + 20480, this.posY, 0);
                actor.params[0] = slots[second][0];
                actor.params[1] = slots[second][1];
            }
            // A single actor ignores the random slots and targets the fixed point (950, 240).
            if (count == 1) {
                actor.params[0] = 950;
                actor.params[1] = 240;
            }
            GameScreen.enableItem(21);
            int posX = actor.posX;
            int posY = actor.posY;
            // The child copies the actor's position in both pixel attrs and world units and links
            // back through children[0].
            Actor child = actor.spawnAt(6, 14, 10);
            child.attrs[2] = (short) (posX >> 8);
            child.attrs[3] = (short) (posY >> 8);
            child.posX = posX;
            child.posY = posY;
            child.setTarget(-1, 0, 0);
            child.children[0] = actor;
            child.addFlags(4);
            child.addFlags(128);
            actor.addFlags(4);
            actor.addFlags(128);
        }
    }

    /**
     * Scales the distance from 4608 by 70 over frameTimeMax; for example value 8192 with
     * frameTimeMax 140 gives 3584*70/140 + 4608 = 6400. frameTimeMax must not be zero.
     */
    private void scaleY(int value) {
        offsetY = (value - 4608) * 70 / GameScreen.frameTimeMax + 4608;
    }

    private void showMenu(int i) {
        sendSelection(1, false, false);
    }

    /**
     * Builds a 28-entry descriptor of type 65 at the given world position converted to pixels, one
     * depth above this actor, and links the new actor back to this one; only x and y are read from
     * the arguments.
     */
    private Actor spawnProjectile(int i, int j, int k, int x, int y, int z) {
        short[] data = new short[28];
        data[0] = 65;
        data[1] = -1;
        data[2] = (short) (x >> 8);
        data[3] = (short) (y >> 8);
        data[6] = 0;
        data[7] = 6;
        data[4] = 21;
        data[8] = (short) (depth + 1);
        data[5] = 3;
        data[9] = -1;
        data[10] = 0;
        Actor actor = (Actor) Entity.createEntity(65, 0, data);
        actor.setTarget(-1, 0, 0);
        actor.children[0] = this;
        return actor;
    }

    /**
     * Looks for a resting height and stores it in params[1]; a nonzero params[1] is reused as an
     * earlier target. Returns false only when no target is found by either the type 20 column scan
     * or findGround.
     */
    private boolean snapToGround() {
        boolean snapped = true;
        // The column is taken at bounds[2] shifted by offsetY; a type A slope just left of it on
        // the bottom row skips the column scan.
        int column = (this.bounds[2] + this.offsetY) / 8192;
        int row = this.bounds[1] / 8192;
        int bottomRow = this.bounds[3] / 8192;
        int found;
        if (isTypeA(GameScreen.getTileAt(column - 1, bottomRow))) {
            found = 0;
        } else if (this.params[1] == 0) {
            // look for a tile of type 20 inside the bounds, then climb to its top
            for (; row <= bottomRow && GameScreen.getTileAt(column, row) != 20; row++) {

            }
            if (row > bottomRow) {
                found = 0;
            } else {
                int posY = this.posY;
                for (; row >= 0 && GameScreen.getTileAt(column, row) == 20; row--) {

                }
                // Because + binds tighter than <<, this is (row + 1) << 13, the top of the topmost
                // type 20 cell in the run; a target less than half a cell (4096) above the actor
                // is rejected.
                int top = row + 1 << 13;
                if (GLLib.min(this.posY, this.bounds[3]) - top < 4096) {
                    found = 0;
                } else {
                    row++;
                    this.params[1] = row << 13;
                    found = 1;
                }
            }
        } else {
            found = 1;
        }
        int posX = this.posX;
        int ground;
        boolean grounded;
        // Fallback: search for ground within 29952 units and aim one pixel (256 units) above its
        // height at this x.
        if (found == 0 && (ground = findGround(this.posX, this.posY, 29952)) >= 0) {
            this.params[1] = groundY(ground, this.posX) - 256;
            grounded = isGrounded(ground);
            if (!grounded) {
                int[][] rows = Actor.gridRows;
            }
            found = 1;
        } else {
            grounded = false;
        }
        if (found != 0) {
            // The snap happens only for a rise of at most 29952 units, and when not grounded only
            // for a rise of at most 12288; after a snap params[1] is cleared so the next call
            // searches afresh.
            if (this.posY - this.params[1] <= 29952 && (grounded || this.posY - this.params[1] <= 12288)) {
                this.posY = this.params[1];
                this.params[1] = 0;
            }
        } else {
            snapped = false;
        }
        return snapped;
    }

    public static void saveCursor() {
        cameraData[0] = cameraX;
        cameraData[1] = cameraY;
        cameraData[2] = cellHalf;
        cameraData[3] = 0;
    }

    /**
     * Samples the player's pixel column every 16 pixels from cameraY + 32 to cameraY + 480; a tile
     * other than 0, -1 or 21 at an offset up to 416 makes the path not clear, while hits below
     * that offset are ignored.
     */
    public static boolean isClearPath() {
        int x = PlayerProgress.player.posX >> 8;
        int cameraY = Actor.cameraY;
        boolean clear = true;
        for (int offset = 32; offset <= 480; offset += 16) {
            int tile = GameScreen.getTileAtPixel(x, cameraY + offset);
            if (tile != 0 && tile != -1 && tile != 21 && offset <= 416) {
                clear = false;
                break;
            }
        }
        return clear;
    }

    public static void resetCamera() {
        recordResult(cameraX, cameraY, 0, 4);
        anchorY = 0;
        anchorX = 0;
    }

    /**
     * scaleBase is a percentage; below 100 the visible area grows, e.g. width 800 at scaleBase 80
     * adds 800*100/80 - 800 = 200 pixels. A scaleBase of 0, below 0 or exactly 100 adds nothing.
     */
    public static void updateCameraBounds() {
        int extraWidth;
        int extraHeight;
        if (scaleBase <= 0 || scaleBase == 100) {
            extraWidth = 0;
            extraHeight = 0;
        } else {
            extraWidth = (GLLib.getScreenWidth() * 100) / scaleBase - GLLib.getScreenWidth();
            extraHeight = (GLLib.getScreenHeight() * 100) / scaleBase - GLLib.getScreenHeight();
        }
        screenBounds[0] = cameraX;
        screenBounds[1] = cameraY;
        screenBounds[2] = extraWidth + (cameraX + GLLib.getScreenWidth());
        screenBounds[3] = extraHeight + (cameraY + GLLib.getScreenHeight());
        // Collision bounds are the screen bounds in world units, shifted left by 8.
        collisionBounds[0] = screenBounds[0] << 8;
        collisionBounds[1] = screenBounds[1] << 8;
        collisionBounds[2] = screenBounds[2] << 8;
        collisionBounds[3] = screenBounds[3] << 8;
        // The hit area reaches half a screen beyond the unscaled screen on each side and ignores
        // the extra size from scaling.
        hitBounds[1] = (cameraY - (GLLib.getScreenHeight() * 50) / 100) << 8;
        hitBounds[0] = (cameraX - (GLLib.getScreenWidth() * 50) / 100) << 8;
        hitBounds[3] = (cameraY + GLLib.getScreenHeight() + (GLLib.getScreenHeight() * 50) / 100) << 8;
        hitBounds[2] = (cameraX + GLLib.getScreenWidth() + (GLLib.getScreenWidth() * 50) / 100) << 8;
    }

    /**
     * Clears the child at the position where slots holds 5.
     */
    private void removeFirstChild() {
        int i = indexOf(slots, 5) + 0;
        this.children[i] = null;
    }

    /**
     * Dispatches on the event kind in attrs[7] and the current state, mostly starting action
     * attrs[5] plus an offset for the state. Kind 156 updates movement first and then falls
     * through to the kind 1 handling.
     */
    private void handleEvent() {
        switch (attrs[7]) {
        case 156:
            updateMovement();
        case 1:
            switch (state) {
            case 1:
                beginAction(attrs[5]);
                break;
            case 2:
                beginAction(attrs[5] + 1);
                break;
            case 3:
                beginAction(attrs[5] + 2);
                break;
            }
            break;
        case 2:
        case 7:
            switch (state) {
            case 1:
                beginAction(attrs[5]);
                break;
            case 2:
                beginQueuedAction(attrs[5] + 1);
                break;
            case 3:
                params[0] = 0;
                break;
            }
            break;
        case 3:
        case 4:
        case 13:
        case 14:
        case 100:
        case 101:
            beginForcedAction(attrs[5]);
            break;
        case 6:
            addFlags(16);
            beginAction(attrs[5]);
            break;
        case 8:
            addFlags(16);
            break;
        case 11:
            switch (state) {
            case 1:
                beginAction(attrs[5]);
                break;
            case 2:
                handleTap(attrs[5], 3);
                break;
            case 3:
                beginAction(attrs[5] + 2);
                addFlags(32);
                break;
            }
            break;
        case 15:
            switch (state) {
            case 1:
                beginAction(attrs[5]);
                break;
            case 2:
                beginAction(attrs[5] + 1);
                break;
            case 3:
                beginAction(attrs[5] + 2);
                break;
            }
            break;
        case 159:
        case 160:
            switch (state) {
            case 2:
                // Converts the stored screen target to world units through the camera and scale,
                // then keeps the delta from the current position; e.g. cameraX 100, params[0] 400,
                // scaleBase 100 gives (500 << 8) - posX.
                params[4] = ((cameraX + (params[0] * 100) / scaleBase) << 8) - posX;
                params[5] = ((cameraY + (params[1] * 100) / scaleBase) << 8) - posY;
                break;
            }
            break;
        case 163:
            switch (state) {
            case 0:
                beginQueuedAction(5);
                break;
            case 1:
                beginQueuedAction(6);
                break;
            }
            break;
        case 165:
            switch (state) {
            case 0:
                beginQueuedAction(attrs[5]);
                break;
            case 1:
                beginForcedAction(3);
                break;
            }
            break;
        case 167:
            switch (state) {
            case 2:
                params[4] = ((cameraX + (params[0] * 100) / scaleBase) << 8) - posX;
                params[5] = ((cameraY + (params[1] * 100) / scaleBase) << 8) - posY;
                break;
            case 6:
                resetState();
                break;
            case 7:
                resetState();
                GameScreen.enableItem(59);
                beginForcedAction(12);
                break;
            }
            break;
        case 168:
            switch (state) {
            case 2:
                // Each multiple of 32 from 0 to 224 selects an action and a velocity, and 0, 32
                // and 224 also set flag 1; any other value leaves the actor unchanged.
                switch (params[0]) {
                case 0:
                    beginAction(15);
                    addFlags(1);
                    setVelocity(8192, 0);
                    break;
                case 32:
                    beginAction(16);
                    addFlags(1);
                    setVelocity(8192, 2048);
                    break;
                case 64:
                    beginAction(17);
                    setVelocity(6144, 2048);
                    break;
                case 96:
                    beginAction(16);
                    setVelocity(1024, 2048);
                    break;
                case 128:
                    beginAction(15);
                    setVelocity(1024, 0);
                    break;
                case 160:
                    beginAction(14);
                    setVelocity(1024, -2048);
                    break;
                case 192:
                    beginAction(13);
                    setVelocity(6144, -2048);
                    break;
                case 224:
                    beginAction(14);
                    addFlags(1);
                    setVelocity(8192, -2048);
                    break;
                }
                break;
            }
            break;
        case 169:
            switch (state) {
            case 1:
                addFlags(2097152);
                startAnimation(0);
                break;
            }
            break;
        case 170:
            switch (state) {
            case 1:
                beginForcedAction(attrs[5]);
                break;
            case 2:
                // State 2 adds energy before moving on to action attrs[5] + 1.
                GameScreen.addEnergy();
                beginForcedAction(attrs[5] + 1);
                break;
            case 3:
                addFlags(2097152);
                resetState();
                setFacingVelocity(0, 2048);
                beginAction(attrs[5] + 2);
                break;
            case 4:
                startAnimation(0);
                beginForcedAction(attrs[5] + 3);
                break;
            }
            break;
        }
    }
}
