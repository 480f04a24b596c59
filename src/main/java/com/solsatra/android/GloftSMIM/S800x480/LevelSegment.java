/*
 * Builds and manages a chain of level segments cut from packed template data. The six-argument
 * constructor registers a template in `templates` and parses its command records into `entries`,
 * `groups` and `targets`. `generateNext` then clones templates into a doubly linked list running
 * from `firstSegment` to `lastSegment`. Each batch is a connector taken from `spawnTable`,
 * followed by pool or palette picks, and afterwards positions are shifted so the smallest `offsetY`
 * is zero. `takeOrClone`, `selectNext` and `swapDirection` walk that list by flag bits and ids,
 * and `restoreLayers`/`reloadLayers` push each segment's layers to `Animation`. Static state
 * (`lastPick`, `lastChosen`, `chosenIndex`, `pendingPickId`) carries picks between calls so an
 * immediate repeat can be avoided.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class LevelSegment {

    public static int totalSegments;
    /**
     * Indexed by template id 0..171. The six-argument constructor fills a slot, and
     * `appendSegment` clones from it. A null slot makes `appendSegment` build a bare segment with
     * no layer data.
     */
    public static LevelSegment[] templates = new LevelSegment[172];
    /**
     * Single slot that always holds the most recently built one-layer segment from the
     * five-argument constructor.
     */
    public static LevelSegment[] instances = new LevelSegment[1];
    public static boolean loaded = false;
    public static byte[] buffer = new byte[12];
    /**
     * While -1, `startReversing` and `stopReversing` do nothing. `setPendingLevel` sets it only
     * when flag bit 2048 is passed, and `generateNext` and `resetPending` put it back to -1.
     */
    private static int pendingLevel = -1;
    /**
     * Direction flag read by `swapDirection`: when true it searches forward from the active
     * segment, otherwise backward.
     */
    private static boolean reversed = false;
    public static int selectedIndex = -1;

    /**
     * Index of the last `pickRandomEntry` result, counted across the whole pool including groups
     * before the range start. This lets a repeat be detected even when the range changes. It is
     * reset to -1 before the first pick of a batch that has no palette.
     */
    private static int lastPick = -1;
    /**
     * Counts `generateNext` batches. On the third batch (the counter goes past 2) a palette slot
     * is requested, and the counter is reset only if a slot is found.
     */
    private static int spawnCounter = 0;
    /**
     * Accumulates the `segmentFlags` bits of palette batches and is cleared to 0 once
     * `GameScreen.areAllSlotsUsed()` reports true.
     */
    static int spawnedFlags = 0;
    /**
     * Chooses which `spawnTable` row `generateNext` uses. It becomes 1 or 2 after certain
     * connector templates and otherwise keeps its previous value.
     */
    private static int phase = 0;

    /**
     * Each row lists connector template ids, and one is drawn uniformly per batch. Row use is: 0/1
     * for kind 0; 4 for kind 1 in phase 2; 2/3, or 5/6 when `GameScreen.loadedFlag` is set, for
     * kind 2; 7/8 for kind 4.
     */
    static final short[][] spawnTable = {
        {103, 59, 59, 62},
        {95, 102, 59, 62},
        {93, 91},
        {92, 91, 99, 99},
        {105, 94, 104, 104},
        {145},
        {144, 145},
        {148, 25, 25, 25},
        {146, 147, 148, 25}
    };

    /**
     * `currentKind` is the pool kind (0..4) of the batch being built. `nextKind` is the kind
     * implied by the chosen connector and becomes `currentKind` unless it is -1.
     */
    private static int currentKind = -1;
    private static int nextKind = -1;
    /**
     * Tail of the chain. `appendSegment` always links new segments after it and clears its `next`.
     */
    private static LevelSegment lastSegment;
    static LevelSegment firstSegment;
    /**
     * When non-null, `takeOrClone` returns a copy of this segment before applying any other rule,
     * then clears it.
     */
    static LevelSegment pendingSegment;
    /**
     * Together with `chosenIndex`, remembers the last item picked per group index so
     * `pickRandomSubEntry` can step past an immediate repeat. `chosenIndex` has 10 slots, so group
     * indices must stay below 10.
     */
    private static LevelSegment lastChosen = null;
    private static int[] chosenIndex = new int[10];
    /**
     * -1 means no pick is pending. Otherwise `selectNext` walks forward to the segment whose `id`
     * equals this value.
     */
    static int pendingPickId = -1;

    /**
     * One short array per command record. Element 0 is the record tag and element 1 the unique id
     * that `findEntryIndex` matches.
     */
    public short[][] entries;
    /**
     * Holds six consecutive lists of entry indices per group item; slot 5 starts with the item's
     * own entry index. `groups[g][i]` is the `targets` index of item i's slot 0.
     */
    short[][] targets;
    short[][] groups;
    /**
     * Marks entries consumed while group (67), slot (69) and link (68) records are resolved in
     * `parseCommands`.
     */
    boolean[] visited;
    public int type;
    /**
     * These four fields hold height bounds in tile rows counted from the bottom, kept separately
     * for tag-75 records in the left and right halves. A max of 0 means no record has been seen
     * yet on that side.
     */
    private short leftMaxHeight;
    private short rightMaxHeight;
    private short leftMinHeight;
    private short rightMinHeight;
    private int layerCount = 0;
    /**
     * Position of the segment in its batch (0 for the first pick, -1 for a connector).
     * `computeDistance`, `selectNext` and `swapDirection` compare ids.
     */
    private int id = 0;
    /**
     * Pixel offset along the chain, set to the predecessor's `offsetX` plus its width in
     * `restoreLayers`. It is passed as the first coordinate to `Animation.setLayerPosition`.
     */
    public int offsetX = 0;
    /**
     * Second coordinate for `Animation.setLayerPosition`. `appendSegment` sets it to (100 -
     * heightTiles + offset) * 32, so a 10-tile segment with offset 3 gets 2976.
     */
    public int offsetY = 0;
    public Sprite[] sprites = null;
    private boolean scrollEnabled = true;

    public int templateIndex;
    public byte[][] tileData;
    public byte[][] maskData;
    public byte[][] imageData;
    public int[] handles;
    public byte[] extraData;
    public byte[] otherData;
    public int widthTiles;
    public int heightTiles;
    public int widthPx;
    public int heightPx;
    private LevelSegment prev;
    LevelSegment next;
    private int flags;

    /**
     * Used only when no template is registered. It sets the index and type, leaving the layer
     * arrays null and `heightTiles` 0.
     */
    private LevelSegment(int t) {
        templateIndex = t;
        resolveType();
    }

    /**
     * `parseCommands(null)` returns at once, so `entries` stays null for this segment. Sizes are
     * big-endian shorts at byte offsets 0 and 2, and each tile is 32 px, so 25 tiles give 800 px.
     */
    LevelSegment(int id, byte[] sizeData, byte[] objData, byte[] tileData, byte[] maskData) {
        layerCount = 1;
        sprites = new Sprite[layerCount];
        this.tileData = new byte[layerCount][];
        this.maskData = new byte[layerCount][];
        imageData = new byte[layerCount][];
        handles = new int[layerCount];
        extraData = null;
        parseCommands(null);
        otherData = null;
        widthTiles = GLLib.readShort(sizeData, 0);
        heightTiles = GLLib.readShort(sizeData, 2);
        widthPx = widthTiles << 5;
        heightPx = heightTiles << 5;
        instances[0] = this;
    }

    /**
     * An out-of-range template index returns before any field is set. The fourth and fifth
     * arguments are kept as `extraData` and `otherData`. Sizes must be read before
     * `parseCommands`, because tag-75 handling compares coordinates against `widthTiles` and
     * `heightTiles`.
     */
    LevelSegment(int id, byte[] sizeData, byte[] objData, byte[] tileData, byte[] maskData, int tmpl) {
        if (tmpl >= 172 || tmpl < 0) {
            return;
        }
        layerCount = 3;
        sprites = new Sprite[layerCount];
        this.tileData = new byte[layerCount][];
        this.maskData = new byte[layerCount][];
        imageData = new byte[layerCount][];
        handles = new int[layerCount];
        extraData = tileData;
        otherData = maskData;
        widthTiles = GLLib.readShort(sizeData, 0);
        heightTiles = GLLib.readShort(sizeData, 2);
        widthPx = widthTiles << 5;
        heightPx = heightTiles << 5;
        templateIndex = tmpl;
        templates[templateIndex] = this;
        parseCommands(objData);
        resolveType();
    }

    /**
     * Shares the source's parsed arrays through `copyFrom` but gets its own handle array. The copy
     * takes the source's `prev` and `next` without being linked in, so the neighbours still point
     * at the source.
     */
    LevelSegment(LevelSegment other) {
        copyFrom(other);
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        id = other.id;
        prev = other.prev;
        next = other.next;
        flags = other.flags;
    }

    /**
     * Returns a pixel distance. When `countWideScreen` is false, the sum stops at the last segment
     * whose `id` is greater than its successor's, which is the end of the previous batch. Widths
     * from `firstSegment` up to that stop are added, plus the stop's width minus 800, or the
     * smaller field 2 of any tag-41 record whose field 5 is 14. Example: widths 800 and 1600
     * before a 1200 px stop with no such record give 2400 + 400 = 2800.
     */
    public static int computeDistance(boolean countWideScreen) {
        int total = 0;
        LevelSegment stop = lastSegment;
        if (!countWideScreen) {
            LevelSegment prev = lastSegment;
            while (true) {
                prev = prev.prev;
                if (prev == null || prev.next == null) {
                    break;
                }
                if (prev.id > prev.next.id) {
                    stop = prev;
                    break;
                }
                if (prev == null) {
                    break;
                }
            }
        }
        LevelSegment cur = firstSegment;
        while (cur != stop && cur != null) {
            // When counting with `countWideScreen`, an id-0 segment makes the walk jump ahead to
            // the next id-0 segment, and only that one's width is added.
            if (countWideScreen && cur.id == 0) {
                do {
                    cur = cur.next;
                } while (cur != null && cur.id != 0);
                if (cur == null) {
                    break;
                }
            }
            total += cur.widthPx;
            cur = cur.next;
        }
        short[][] entries = stop.entries;
        int lastStretch = stop.widthPx - 800;
        for (int i = 0; i < entries.length; ++i) {
            if (entries[i][0] == 41 && entries[i][5] == 14 && lastStretch > entries[i][2]) {
                lastStretch = entries[i][2];
            }
        }
        total += lastStretch;
        StringBuffer temp = new StringBuffer("Level Total Distance: ");
        temp.append(total / 32);
        temp.toString();
        GameScreen.logWarning();
        return total;
    }

    /**
     * With `setPending`, the segment after the first flag-4096 segment from the active one becomes
     * pending. Otherwise, or if none is found, a pending pick id is resolved by walking forward to
     * the matching id, and that segment becomes pending.
     */
    static void selectNext(boolean setPending) {
        if (setPending) {
            for (LevelSegment cur = GameScreen.nextLayer; cur != null; cur = cur.next) {
                if (!cur.hasFlags(4096)) {
                    continue;
                }
                pendingSegment = cur.next;
                return;
            }
        }
        if (!LevelSegment.hasPendingPick()) {
            return;
        }
        LevelSegment cur = GameScreen.nextLayer.next;
        if (pendingPickId != -1) {
            for (; cur != null; cur = cur.next) {
                if (cur.id != pendingPickId) continue;
                pendingPickId = -1;
                break;
            }
        }
        // When the found segment follows a flag-4096 segment, the search restarts two segments
        // back and moves backward to the nearest flag-8192 segment.
        if (!setPending && cur != null && cur.prev.hasFlags(4096)) {
            cur = cur.prev.prev;
            while (cur != null) {
                if (!cur.hasFlags(8192)) {
                    cur = cur.prev;
                    continue;
                }
                break;
            }
        }
        LevelSegment.pendingSegment = cur;
    }

    /**
     * Expands fields 4..11 of a tag-68 record into entry indices appended to `result` from
     * position `count`, and returns the new count. Linked tag-68 records are expanded recursively
     * instead of being appended, and every resolved index is marked visited.
     */
    private int collectTargets(short[] result, int offset, int count, short startIdx) {
        int total = count;
        short[] target = entries[startIdx];
        for (int i = 4; i <= 11; ++i) {
            if (target[i] < 0) continue;
            short found = findEntryIndex(target[i], startIdx);
            if (found == -1 || found == startIdx) continue;
            visited[found] = true;
            if (entries[found][0] == 68) {
                total = collectTargets(result, offset, total, found);
                continue;
            }
            result[total++] = found;
        }
        return total;
    }

    /**
     * Searches circularly: from `startIndex` to the end, then from 0 up to the start. Example:
     * with the id at indices 2 and 7, start 5 returns 7 and start 8 returns 2. Returns -1 if the
     * id is absent.
     */
    private short findEntryIndex(short uniqueId, short startIndex) {
        for (int i = startIndex; i < entries.length; ++i) {
            if (entries[i][1] != uniqueId) continue;
            return (short) i;
        }
        for (int i = 0; i < startIndex; ++i) {
            if (entries[i][1] != uniqueId) continue;
            return (short) i;
        }
        return (short) -1;
    }

    /**
     * Null rows are skipped and a null table gives false.
     */
    public static boolean containsValue(int value, short[][] values) {
        if (values != null) {
            for (int i = 0; i < values.length; ++i) {
                if (values[i] == null) continue;
                for (int j = 0; j < values[i].length; ++j) {
                    if (value != values[i][j]) continue;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves a layer vertically by `offsetY` pixels and keeps its current X.
     */
    private static void shiftHandle(int handle, int offsetY) {
        Animation.setLayerPosition(handle, Animation.getLayerX(handle), Animation.getLayerY(handle) + offsetY);
    }

    static void setPendingLevel(int flags, int value) {
        if ((flags & 2048) != 0) {
            pendingLevel = value;
        }
    }

    /**
     * `bonusId` selects the row `segmentRanges[bonusId - 4]`, and the pair at `2 * segmentIndex`
     * gives the first and last (inclusive) group in the pool chosen by `currentKind`. Kind 0 and
     * any other value use `weaponGroups`. One entry is drawn uniformly over all entries in those
     * groups.
     */
    private static int pickRandomEntry(int bonusId, int segmentIndex) {
        int start = 0;
        int end = 0;
        try {
            start = GameScreen.segmentRanges[bonusId - 4][segmentIndex << 1];
            end = GameScreen.segmentRanges[bonusId - 4][(segmentIndex << 1) + 1];
        } catch (Exception e) {
            // missing range entry: keep the values read so far
        }
        short[][] pool = GameScreen.weaponGroups;
        switch (currentKind) {
            case 1:
                pool = GameScreen.enemyGroups;
                break;
            case 2:
                pool = GameScreen.itemGroups;
                break;
            case 3:
                pool = GameScreen.bonusGroups;
                break;
            case 4:
                pool = GameScreen.stageGroups;
        }
        // Example: group sizes 3, 2, 4 with a range of 1..2 give `outsideRangeSize` 3 and
        // `insideRangeSize` 6. A draw of 4 skips group 1 (size 2) and returns `pool[2][2]`, and
        // `lastPick` becomes 7.
        int outsideRangeSize = 0;
        int insideRangeSize = 0;
        for (int t = 0; t <= end; ++t) {
            if (t < start) {
                outsideRangeSize += pool[t].length;
                continue;
            }
            insideRangeSize += pool[t].length;
        }
        int rand;
        // avoid picking the same entry twice in a row when there is a choice
        do {
            rand = GLLib.randomRange(0, insideRangeSize);
        } while (insideRangeSize > 1 && rand + outsideRangeSize == lastPick);
        lastPick = outsideRangeSize + rand;
        while (rand >= pool[start].length) {
            rand -= pool[start].length;
            ++start;
        }
        return pool[start][rand];
    }

    /**
     * True only when the previous pick anywhere came from a segment with the same template and
     * chose this same item for this group.
     */
    private boolean wasLastChosen(int poolIdx, int poolSize) {
        return lastChosen != null && lastChosen.templateIndex == templateIndex && chosenIndex[poolIdx] == poolSize;
    }

    /**
     * Unlimited mode accepts every segment. Otherwise connectors (negative id) are rejected and
     * flag bit 32768 is required.
     */
    static boolean isSelectable(LevelSegment seg) {
        if (GameScreen.isUnlimitedMode()) {
            return true;
        }
        if (seg.id < 0) {
            return false;
        }
        return seg.hasFlags(32768);
    }

    /**
     * Each record is one length byte followed by that many big-endian shorts. The first pass only
     * counts records, so `entries` and `visited` can be sized before the second pass decodes them.
     * A null array leaves `entries`, `groups` and `targets` null.
     */
    private void parseCommands(byte[] data) {
        if (data == null) {
            return;
        }
        int totalCommands = 0;
        int pos = 0;
        while (pos < data.length) {
            pos += (data[pos] & 255) << 1;
            totalCommands++;
            pos++;
        }
        entries = new short[totalCommands][];
        visited = new boolean[totalCommands];
        short commandTag = 0;
        int pos2 = 0;
        int numGroups = 0;
        while (pos2 < data.length) {
            int entryLength = data[pos2++] & 255;
            short[] cmd = new short[entryLength];
            for (int i = 0; i < entryLength; ++i) {
                cmd[i] = GLLib.readShort(data, pos2);
                pos2 += 2;
            }
            if (cmd[0] == 63) {
                // stored without further processing
            } else if (cmd[0] == 75) { //K
                // Converts the record position to a column and to a row from the bottom, e.g. y
                // 320 in a 15-tile-high segment gives row 15 - 10 = 5. The column decides whether
                // the left or right bounds are updated.
                short x = cmd[2];
                short y = cmd[3];
                int col = x / 32;
                short row = (short) (heightTiles - y / 32);
                if (col < widthTiles / 2) {
                    if (leftMaxHeight == 0) {
                        leftMinHeight = row;
                        leftMaxHeight = row;
                    } else if (row > leftMaxHeight) {
                        leftMaxHeight = row;
                    } else if (row < leftMinHeight) {
                        leftMinHeight = row;
                    }
                } else if (rightMaxHeight == 0) {
                    rightMinHeight = row;
                    rightMaxHeight = row;
                } else if (row > rightMaxHeight) {
                    rightMaxHeight = row;
                } else if (row < rightMinHeight) {
                    rightMinHeight = row;
                }
            } else if (cmd[0] == 67) { //C
                numGroups++;
            }
            entries[commandTag++] = cmd;
        }
        // Resolving groups works in scratch buffers that allow 46 items per group, 6 slots per
        // item and 100 indices per slot. The buffers are compacted into `groups` and `targets` at
        // the end.
        if (numGroups > 0) {
            short[] groupSizes = new short[numGroups];
            short[][] groupSlots = new short[numGroups][46];
            short[] slotCounts = new short[numGroups * 46 * 6];
            short[][] slotTargets = new short[numGroups * 46 * 6][100];
            short groupCount = 0;
            int slotCount = 0;
            for (short i = 0; i < entries.length; ++i) {
                short[] entry = entries[i];
                // Fields 4..49 name the group's items. Each found item gets a fresh block of six
                // slots, slot 5 starts with the item index, and a tag-68 item has its linked
                // targets appended after it.
                if (entry[0] == 67) { //C
                    visited[i] = true;
                    short itemCount = 0;
                    for (int k = 4; k <= 49; ++k) {
                        if (entry[k] < 0) {
                            continue;
                        }
                        short found = findEntryIndex(entry[k], i);
                        if (found == -1) {
                            continue;
                        }
                        visited[found] = true;
                        groupSlots[groupCount][itemCount] = (short) (slotCount * 6);
                        slotCount++;
                        int slot = groupSlots[groupCount][itemCount] + 5;
                        short[] firstSlot = slotTargets[slot];
                        firstSlot[0] = found;
                        slotCounts[slot]++;
                        if (entries[found][0] == 68) { //D
                            slotCounts[slot] = (short) collectTargets(slotTargets[slot], 5, slotCounts[slot], found);
                        }
                        ++itemCount;
                    }
                    groupSizes[groupCount] = itemCount;
                    ++groupCount;
                    continue;
                }
                // Field 4 selects slot 0..4 and field 5 names the item, while fields 6..13 add
                // entries to that slot. Records are handled in order, so the item's tag-67 record
                // must come earlier; otherwise it is not yet visited and the links are only
                // marked.
                if (entry[0] == 69) { //E
                    visited[i] = true;
                    int slotOffset = entry[4];
                    if (slotOffset < 0 || slotOffset >= 5) {
                        continue;
                    }
                    short found = findEntryIndex(entry[5], (short) 0);
                    if (found == -1) {
                        continue;
                    }
                    if (!visited[found]) {
                        for (int k = 6; k <= 13; ++k) {
                            if (entry[k] < 0) {
                                continue;
                            }
                            int linked = findEntryIndex(entry[k], i);
                            if (linked < 0) {
                                continue;
                            }
                            // A tag-68 link stays unvisited here, so it can still be expanded when
                            // its own record is reached.
                            visited[linked] = entries[linked][0] != 68; //D
                        }
                        continue;
                    }
                    short[] slotList = null;
                    int targetSlot = 0;
                    search:
                    for (int group = 0; group < groupCount; ++group) {
                        for (int item = 0; item < groupSizes[group]; ++item) {
                            int headSlot = groupSlots[group][item] + 5;
                            if (slotTargets[headSlot][0] != found) {
                                continue;
                            }
                            targetSlot = groupSlots[group][item] + slotOffset;
                            slotList = slotTargets[targetSlot];
                            break search;
                        }
                    }
                    if (slotList == null) {
                        continue;
                    }
                    for (int k = 6; k <= 13; ++k) {
                        if (entry[k] < 0) {
                            continue;
                        }
                        short linked = findEntryIndex(entry[k], i);
                        if (linked == -1) {
                            continue;
                        }
                        visited[linked] = true;
                        if (entries[linked][0] == 68) { //D
                            slotCounts[targetSlot] = (short) collectTargets(slotList, slotOffset, slotCounts[targetSlot], linked);
                            continue;
                        }
                        slotList[slotCounts[targetSlot]++] = linked;
                    }
                    continue;
                }
                if (entry[0] != 68) //D
                {
                    continue;
                }
                // A tag-68 record not already consumed by a group or slot marks its non-68 targets
                // visited.
                if (visited[i]) {
                    continue;
                }
                int k = 4;
                while (true) {
                    if (k > 11) {
                        break;
                    }
                    if (entry[k] < 0) {
                        ++k;
                        continue;
                    }
                    short found = findEntryIndex(entry[k], i);
                    if (found < 0) {
                        ++k;
                        continue;
                    }
                    visited[found] = entries[found][0] != 68; //D
                    ++k;
                }
            }
            groups = new short[numGroups][];
            int totalItems = 0;
            int targetIndex = 0;
            for (int group = 0; group < numGroups; ++group) {
                totalItems += groupSizes[group];
            }
            // Six `targets` rows are reserved per item. Empty slots stay null but still use an
            // index, which keeps `groups[g][i] + k` pointing at slot k. Groups with no items stay
            // null in `groups`.
            targets = new short[totalItems * 6][];
            for (int group = 0; group < numGroups; ++group) {
                if (groupSizes[group] == 0) continue;
                groups[group] = new short[groupSizes[group]];
                for (int item = 0; item < groupSizes[group]; ++item) {
                    groups[group][item] = (short) targetIndex;
                    for (int k = 0; k <= 5; ++k) {
                        int slotIndex = groupSlots[group][item] + k;
                        if (slotCounts[slotIndex] > 0) {
                            targets[targetIndex] = new short[slotCounts[slotIndex]];
                            System.arraycopy(slotTargets[slotIndex], 0, targets[targetIndex++], 0, slotCounts[slotIndex]);
                            continue;
                        }
                        ++targetIndex;
                    }
                }
            }
        }
    }

    /**
     * Maps template ids to an index into `GameScreen.layerSprites`; any other id gives -1.
     */
    static int getSlotForType(int tmplId) {
        switch (tmplId) {
            case 62:
            case 91: //[
            case 92: //\
            case 93: //]
            case 94: //^
            case 95: //_
            case 96: //`
                return 0;
            case 144:
            case 145:
            case 147:
            case 148:
            case 149:
            case 150:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Only layer 1 of a mapped template gets a two-sprite set: its slot sprite plus
     * `layerSprites[3]`.
     */
    private void loadSpriteSet(int layerIndex) {
        if (layerIndex == 1) {
            int slot = getSlotForType(templateIndex);
            if (slot != -1) {
                Sprite[] layerSet = new Sprite[2];
                layerSet[0] = GameScreen.layerSprites[slot];
                layerSet[1] = GameScreen.layerSprites[3];
                Animation.setLayerSprites(handles[layerIndex], layerSet.length, layerSet);
            }
        }
    }

    static void resetState() {
        reversed = false;
        currentKind = -1;
        nextKind = -1;
        phase = 0;
    }

    static void advance() {
        selectNext(false);
    }

    static boolean hasPendingPick() {
        return pendingPickId != -1;
    }

    /**
     * Needs a pending level and forward direction, and `Effects.onReverseStart()` runs before the
     * flag flips.
     */
    static void startReversing() {
        if (pendingLevel == -1 || reversed) {
            return;
        }
        Effects.onReverseStart();
        reversed = true;
        swapDirection();
    }

    static void stopReversing() {
        if (pendingLevel == -1 || !reversed) {
            return;
        }
        reversed = false;
        swapDirection();
    }

    /**
     * Moves `GameScreen.nextLayer` to the nearest segment with the same id, searching forward when
     * reversed and backward otherwise. It then reloads its layers after `baseLayer` and redraws
     * tile layer 0. The active segment stays where it is if no match exists.
     */
    private static void swapDirection() {
        Camera.setMode(1);
        if (reversed) {
            for (LevelSegment seg = GameScreen.nextLayer.next; seg != null; seg = seg.next) {
                if (seg.id != GameScreen.nextLayer.id) continue;
                GameScreen.nextLayer = seg;
                break;
            }
        } else {
            for (LevelSegment seg = GameScreen.nextLayer.prev; seg != null; seg = seg.prev) {
                if (seg.id != GameScreen.nextLayer.id) continue;
                GameScreen.nextLayer = seg;
                break;
            }
        }
        GameScreen.nextLayer.restoreLayers(GameScreen.baseLayer);
        GameScreen.overlayTileData = GameScreen.nextLayer.extraData;
        GameScreen.hasAlt = GameScreen.nextLayer.isSpecialStart();
        GameScreen.prepareSegment(GameScreen.nextLayer, 0, 1);
        Camera.setState(0);
        Camera.setRedraw(true);
    }

    /**
     * Random row between the recorded bounds, inclusive of the max (hence the +1). Used to align a
     * segment's edge with its neighbour.
     */
    private int randomLeftHeight() {
        return GLLib.randomRange(leftMinHeight, leftMaxHeight + 1);
    }

    private int randomRightHeight() {
        return GLLib.randomRange(rightMinHeight, rightMaxHeight + 1);
    }

    static void clearAll() {
        firstSegment = null;
        lastSegment = null;
        pendingSegment = null;
        pendingPickId = -1;
        spawnCounter = 0;
        spawnedFlags = 0;
    }

    /**
     * The first group table containing the template index wins, so an index listed in two tables
     * gets the earlier type. Types 2 and 4 start with scrolling disabled, and an index found
     * nowhere keeps type 0.
     */
    private void resolveType() {
        if (containsValue(templateIndex, GameScreen.weaponGroups)) {
            type = 0;
        } else if (containsValue(templateIndex, GameScreen.enemyGroups)) {
            type = 1;
        } else if (containsValue(templateIndex, GameScreen.itemGroups)) {
            type = 2;
            scrollEnabled = false;
        } else if (containsValue(templateIndex, GameScreen.bonusGroups)) {
            type = 3;
        } else if (containsValue(templateIndex, GameScreen.stageGroups)) {
            type = 4;
            scrollEnabled = false;
        }
    }

    public static void generateNext() {
        if (GameScreen.isGenerationPaused()) {
            return;
        }
        pendingLevel = -1;
        short[] table = null;
        int fixedTemplate = -1;
        // Chooses the connector source. Kind 0 with no pending kind uses fixed template 96. Kinds
        // 1 (outside phase 2) and 3, and an unset kind, leave both unset, giving no connector.
        switch (currentKind) {
            case 0:
                if (nextKind == -1) {
                    fixedTemplate = 96; //`
                } else {
                    switch (phase) {
                        case 1:
                            table = spawnTable[0];
                            break;
                        default:
                            table = spawnTable[1];
                    }
                }
                break;
            case 1:
                if (phase == 2) {
                    table = spawnTable[4];
                }
                break;
            case 2:
                switch (phase) {
                    case 1:
                        table = GameScreen.loadedFlag ? spawnTable[5] : spawnTable[2];
                        break;
                    default:
                        table = GameScreen.loadedFlag ? spawnTable[6] : spawnTable[3];
                }
                break;
            case 3:
                break;
            case 4:
                switch (phase) {
                    case 1:
                        table = spawnTable[7];
                        break;
                    default:
                        table = spawnTable[8];
                }
        }
        int template = -1;
        if (table != null) {
            template = table[GLLib.randomRange(0, table.length)];
        } else {
            template = fixedTemplate;
        }
        // Sets `nextKind` from the connector. With no connector it comes from `baseLayer`'s type,
        // with type 3 mapped to 4 or 0 by `loadedFlag`. If there is no base layer, it comes from
        // the level id.
        switch (template) {
            case -1:
                if (GameScreen.baseLayer == null) {
                    switch (GameScreen.getLevelId()) {
                        case 28:
                            nextKind = 0;
                            break;
                        case 58:
                            nextKind = 2;
                            break;
                        case 131:
                            nextKind = 4;
                            break;
                    }
                    break;
                }
                if (GameScreen.baseLayer.type == 3) {
                    nextKind = GameScreen.loadedFlag ? 4 : 0;
                    break;
                }
                nextKind = GameScreen.baseLayer.type;
                break;
            case 62:
            case 94: //^
            case 95: //_
            case 147:
            case 148:
                nextKind = 2;
                break;
            case 91: //[
            case 92: //\
            case 105:
                nextKind = 0;
                break;
            case 75: //K
            case 96: //`
                nextKind = -1;
                break;
            case 103:
            case 93: //]
                nextKind = 1;
                break;
            case 25:
            case 59:
            case 99:
            case 102:
            case 104:
            case 146:
                nextKind = 3;
                break;
            case 144:
            case 145:
                nextKind = 4;
        }
        // Relies on fall-through: some templates set phase 1 and others set phase 2, the rest keep
        // the phase, and every path reaches the inner default that builds the batch.
        switch (template) {
            case 92: //\
            case 94: //^
            case 95: //_
            case 102:
            case 104:
            case 105:
            case 146:
                phase = 1;
            default:
                switch (template) {
                    case 93: //]
                    case 103:
                        phase = 2;
                    default:
                        // `baseLayer` must be non-null when `nextKind` is -1.
                        if (nextKind == -1) {
                            currentKind = GameScreen.baseLayer.type;
                        } else {
                            currentKind = nextKind;
                        }

                        // Also selects the `segmentRanges` row used by `pickRandomEntry` (row
                        // count - 4) when no palette is used.
                        int segmentCount = GLLib.randomRange(4, 7);
                        int slot = 0;
                        int[] palette = null;
                        int segmentFlags = 0;
                        // For a palette batch, the palette pairs give template ranges, one pair
                        // per segment, so the count is `length / 2`. Flags are 65536 shifted by
                        // `slot % 3`, e.g. slot 4 gives 131072.
                        if (++spawnCounter > 2) {
                            slot = GameScreen.pickSlot(currentKind);
                            if (slot != -1) {
                                if (Enemy.activeEnemy != null) {
                                    Enemy.activeEnemy.kill();
                                    Enemy.activeEnemy = null;
                                }
                                palette = GameScreen.paletteTable[slot];
                                segmentFlags = 65536 << slot % 3;
                                segmentCount = palette.length / 2;
                                spawnCounter = 0;
                                spawnedFlags |= segmentFlags;
                                if (GameScreen.areAllSlotsUsed()) {
                                    spawnedFlags = 0;
                                }
                            } else {
                                palette = null;
                            }
                        }

                        // The connector's offset lines up its left edge with the tail's right
                        // edge. Example: tail offset 2, connector left row 6 and tail right row 4
                        // give offset 4.
                        int tailOffset = lastSegment.getRowOffset();
                        int baseX = tailOffset + 0;
                        LevelSegment previousLast = lastSegment;
                        if (template != -1) {
                            int leftHeight = templates[template].randomLeftHeight();
                            int rightHeight = lastSegment.randomRightHeight();
                            appendSegment(template, -1, baseX + leftHeight - rightHeight, 0);
                        }

                        int firstTemplate;
                        if (palette != null) {
                            firstTemplate = GLLib.randomRange(palette[0], palette[1]);
                        } else {
                            lastPick = -1;
                            firstTemplate = pickRandomEntry(segmentCount, 0);
                        }

                        // all segments of this batch share the offset computed for the first one
                        int screenX = lastSegment.getRowOffset();
                        // The offset uses the first pick's left height and the right height of the
                        // current tail, which is the connector when one was appended.
                        int leftEdge = screenX + templates[firstTemplate].randomLeftHeight();
                        int rightEdge = lastSegment.randomRightHeight();
                        appendSegment(firstTemplate, 0, leftEdge - rightEdge, segmentFlags);
                        if (palette != null) {
                            int pairIndex = 2;

                            for (int n = 1; n < segmentCount; ++n) {
                                int chosen = GLLib.randomRange(palette[pairIndex], palette[pairIndex + 1]);
                                pairIndex += 2;
                                appendSegment(chosen, n, leftEdge - rightEdge, segmentFlags);
                            }
                        } else {
                            int segmentId = 1;

                            for (int n = 1; n < segmentCount; ++n) {
                                int chosen = pickRandomEntry(segmentCount, n);
                                appendSegment(chosen, segmentId, leftEdge - rightEdge, segmentFlags);
                                ++segmentId;
                            }
                        }

                        // Drops everything before the new segments from the chain head, unless the
                        // old tail was also the head, as on the first batch.
                        if (previousLast != firstSegment) {
                            firstSegment = previousLast.next;
                            firstSegment.prev = null;
                        }

                        // Finds the smallest `offsetY` in the chain starting at `baseLayer`. When it
                        // is non-zero and an active segment exists, the camera, the layer handles
                        // of the base and active segments, and every `offsetY` are shifted so the
                        // smallest becomes 0.
                        int minOffsetY = Integer.MAX_VALUE;

                        LevelSegment following;
                        for (LevelSegment seg = GameScreen.baseLayer; seg != null; seg = following) {
                            if (minOffsetY > seg.offsetY) {
                                minOffsetY = seg.offsetY;
                            }

                            following = seg.next;
                        }

                        if (minOffsetY != 0 && GameScreen.nextLayer != null) {
                            Camera.scrollBy(Camera.toScreenUnits(-minOffsetY));
                            shiftHandle(GameScreen.baseLayer.handles[1], -minOffsetY);
                            shiftHandle(GameScreen.baseLayer.handles[2], -minOffsetY);
                            // At a part switch the new base is also nextLayer: its layers move once.
                            if (GameScreen.nextLayer != GameScreen.baseLayer) {
                                shiftHandle(GameScreen.nextLayer.handles[1], -minOffsetY);
                                shiftHandle(GameScreen.nextLayer.handles[2], -minOffsetY);
                            }

                            for (LevelSegment seg = GameScreen.baseLayer; seg != null; seg = seg.next) {
                                seg.offsetY -= minOffsetY;
                            }
                        }
                }
        }
    }

    static void resetPending() {
        pendingLevel = -1;
    }

    public static int getDistance() {
        return computeDistance(false);
    }

    public static void loadCurrentSprite() {
        GameScreen.viewLayer.handles[0] = 0;
        Animation.loadLayer(GameScreen.viewLayer.handles[0], GameScreen.viewLayer.imageData[0], GameScreen.viewLayer.tileData[0], GameScreen.viewLayer.maskData[0], GameScreen.viewLayer.sprites[0], false, 16, 1, 1);
        Animation.setLayerPosition(GameScreen.viewLayer.handles[0], 0, 0);
    }

    /**
     * Without a registered template the bare segment has `heightTiles` 0, so `offsetY` becomes (100 +
     * rowOffset) * 32. The new segment always becomes `lastSegment` with a null `next`.
     */
    static void appendSegment(int templateIndex, int id, int rowOffset, int flags) {
        LevelSegment newSeg;
        if (templates[templateIndex] == null) {
            newSeg = new LevelSegment(templateIndex);
        } else {
            newSeg = new LevelSegment(templates[templateIndex]);
        }
        newSeg.id = id;
        newSeg.offsetY = (100 - newSeg.heightTiles + rowOffset) * 32;
        newSeg.flags = flags;
        if (lastSegment == null) {
            firstSegment = newSeg;
            lastSegment = newSeg;
            newSeg.next = null;
            newSeg.prev = null;
        } else {
            lastSegment.next = newSeg;
            newSeg.prev = lastSegment;
            lastSegment = newSeg;
        }
        lastSegment.next = null;
    }

    /**
     * Returns an item position within `groups[range]`, not an entry index, or -1 when the group is
     * null, empty, or has no candidate after filtering. The item's own entry is found at
     * `targets[groups[range][k] + 5][0]`.
     */
    final int pickRandomSubEntry(int range, int param, int mask) {
        short[][] targetLists = targets;
        int choice = -1;
        if (groups[range] == null || groups[range].length == 0) {
            return -1;
        }
        if (param != -1 || mask != 0) {
            int[] candidates = new int[groups[range].length];
            int candidateCount = 0;

            for (int k = 0; k < groups[range].length; ++k) {
                int entryIndex = targetLists[groups[range][k] + 5][0];
                short[] entry = entries[entryIndex];
                // Only tag-68 items are filtered by field 12. Bits in 0x7c00 restrict the item to
                // `curIndex`, e.g. `curIndex` 2 needs bit 4096, and a set mask bit excludes it.
                // `param` needs every bit outside unlimited mode, and any bit inside it unless bit
                // 128 is in `param`.
                if (entry[0] == 68) {
                    if ((entry[12] & 0x7c00) != 0
                            && !GameScreen.isUnlimitedMode()
                            && (entry[12] & 1024 << GameScreen.curIndex) == 0) {
                        continue;
                    }
                    if (mask != 0 && (entry[12] & mask) != 0) {
                        continue;
                    }
                    if (param != -1) {
                        if (GameScreen.isUnlimitedMode()) {
                            if ((entry[12] & param) == 0) {
                                continue;
                            }
                            if ((param & 128) != 0 && (entry[12] & param) != param) {
                                continue;
                            }
                        } else if ((entry[12] & param) != param) {
                            continue;
                        }
                    }

                    candidates[candidateCount++] = k;
                    continue;
                }

                candidates[candidateCount++] = k;
            }

            if (candidateCount > 0) {
                int pick = GLLib.randomRange(0, candidateCount);
                choice = candidates[pick];
                // A repeat moves to the next candidate cyclically instead of redrawing, so the
                // result stays a candidate.
                if (wasLastChosen(range, choice) && candidateCount > 1) {
                    if (++pick == candidateCount) {
                        pick = 0;
                    }

                    choice = candidates[pick];
                }

                lastChosen = this;
                chosenIndex[range] = choice;
                return choice;
            }

            return -1;
        }

        if (groups[range] != null) {
            choice = GLLib.randomRange(0, groups[range].length);
            if (wasLastChosen(range, choice) && groups[range].length > 1) {
                ++choice;
                if (choice == groups[range].length) {
                    choice = 0;
                }
            }
        }

        lastChosen = this;
        chosenIndex[range] = choice;
        return choice;
    }

    /**
     * The fourth argument is stored as `tileData[index]` and the fifth as `maskData[index]`, and
     * the sprite slot is cleared.
     */
    public final void setLayer(int index, Sprite sprite, byte[] img, byte[] objData, byte[] tileData) {
        sprites[index] = null;
        this.tileData[index] = objData;
        maskData[index] = tileData;
        imageData[index] = img;
    }

    /**
     * Arrays are shared with the source, not copied, except `handles`. Because `sprites` is the
     * same array, the three slot assignments also change the source's sprites, and the source must
     * have at least three layers. `type` is copied before `getLayerSlot()` is called because that
     * call depends on it.
     */
    public final void copyFrom(LevelSegment source) {
        layerCount = source.layerCount;
        tileData = source.tileData;
        maskData = source.maskData;
        imageData = source.imageData;
        handles = new int[source.handles.length];
        System.arraycopy(source.handles, 0, handles, 0, handles.length);
        extraData = source.extraData;
        otherData = source.otherData;
        widthTiles = source.widthTiles;
        heightTiles = source.heightTiles;
        widthPx = source.widthPx;
        heightPx = source.heightPx;
        templateIndex = source.templateIndex;
        targets = source.targets;
        groups = source.groups;
        entries = source.entries;
        visited = source.visited;
        type = source.type;
        sprites = source.sprites;
        sprites[0] = GameScreen.layerSprites[1];
        sprites[1] = GameScreen.layerSprites[getLayerSlot()];
        sprites[2] = GameScreen.layerSprites[2];
        scrollEnabled = source.scrollEnabled;
        leftMaxHeight = source.leftMaxHeight;
        rightMaxHeight = source.rightMaxHeight;
        leftMinHeight = source.leftMinHeight;
        rightMinHeight = source.rightMinHeight;
    }

    /**
     * Places this segment right after the predecessor and alternates handle sets: if the
     * predecessor used handle 4 or 5, layers 1 and 2 take handles 1 and 2, otherwise 4 and 5.
     * Layer 0 is not loaded here.
     */
    public final void restoreLayers(LevelSegment predecessor) {
        offsetX = predecessor.offsetX + predecessor.widthPx;

        for (int i = 1; i < layerCount; ++i) {
            handles[i] = i + 3;
            if (predecessor.handles[i] == 4 || predecessor.handles[i] == 5) {
                handles[i] = i + 0;
            }

            Animation.loadLayer(handles[i], imageData[i], tileData[i], maskData[i],
                    sprites[i], false, 16, 1, 1);
            loadSpriteSet(i);
            Animation.setLayerPosition(handles[i], offsetX, offsetY);
        }
    }

    /**
     * True only when every bit of the mask is set.
     */
    final boolean hasFlags(int mask) {
        return (this.flags & mask) == mask;
    }

    /**
     * True when any bit of the mask is set (hasFlags needs them all).
     */
    final boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    /**
     * True when the top tile row of the part's tile layer is empty, so the background shows above it.
     */
    final boolean hasOpenTop() {
        for (int col = 0; col < widthTiles; col++) {
            if (Animation.getTile(handles[1], col, 0) != 65535) {
                return false;
            }
        }
        return true;
    }

    /**
     * True once the part's tile layer data is there.
     */
    final boolean isLoaded() {
        return tileData != null && tileData[1] != null;
    }

    final boolean isType3() {
        return type == 3;
    }

    final boolean isType4() {
        return type == 4;
    }

    /**
     * `swapDirection` stores this result in `GameScreen.hasAlt`.
     */
    final boolean isSpecialStart() {
        return type == 3 || templateIndex == 99 || templateIndex == 96 || templateIndex == 60;
    }

    /**
     * Recovers the offset passed to `appendSegment` from `offsetY`, e.g. `offsetY` 2976 with height 10
     * gives 93 - 90 = 3.
     */
    final int getRowOffset() {
        return offsetY / 32 - (100 - heightTiles);
    }

    final boolean isSpecialTemplate() {
        switch (templateIndex) {
            case 60:
            case 62:
            case 91:
            case 92:
            case 93:
            case 99:
            case 160:
                return true;
            default:
                return false;
        }
    }

    final boolean isScrollEnabled() {
        return scrollEnabled;
    }

    final void enableScroll() {
        scrollEnabled = true;
    }

    final void disableScroll() {
        scrollEnabled = false;
    }

    /**
     * Rules are tried in order. A pending segment comes first. A flag-16384 segment repeats itself
     * and schedules the id after it. A flag-512 segment repeats the nearest earlier flag-1024
     * segment. A flag-1024 successor schedules the id after the next flag-512 segment. A tail
     * repeats itself. Copies are returned for repeats, but the plain `next` is returned directly.
     */
    final LevelSegment takeOrClone() {
        if (pendingSegment != null) {
            LevelSegment result = new LevelSegment(pendingSegment);
            pendingSegment = null;
            return result;
        }
        if (hasFlags(16384)) {
            if (pendingPickId == -1) {
                pendingPickId = id + 1;
            }
            return new LevelSegment(this);
        }
        if (hasFlags(512)) {
            for (LevelSegment candidate = prev; candidate != null; candidate = candidate.prev) {
                if (candidate.hasFlags(1024)) {
                    return new LevelSegment(candidate);
                }
            }
        }
        if (next != null && next.hasFlags(1024) && pendingPickId == -1) {
            for (LevelSegment candidate = next; candidate != null; candidate = candidate.next) {
                if (candidate.hasFlags(512)) {
                    pendingPickId = candidate.id + 1;
                    break;
                }
            }
        }
        if (next == null) {
            return new LevelSegment(this);
        }
        return next;
    }

    /**
     * Loads layers 1 and 2 into handles 1 and 2 at offset 0, as the first segment of a run.
     */
    public final void reloadLayers() {
        offsetX = 0;

        for (int i = 1; i < layerCount; ++i) {
            handles[i] = i + 0;
            Animation.loadLayer(this.handles[i], this.imageData[i], this.tileData[i], this.maskData[i],
                    this.sprites[i], false, 16, 1, 1);
            loadSpriteSet(i);
            Animation.setLayerPosition(handles[i], offsetX, offsetY);
        }
    }

    public final int getYOffset() {
        return offsetY;
    }

    /**
     * Type 2 gives slot 3 and type 4 gives slot 4. Type 3 gives 4 when `loadedFlag` is set, and
     * every other case gives 0.
     */
    final int getLayerSlot() {
        return type == 2 ? 3 : (type == 4 ? 4 : (type != 3 || !GameScreen.loadedFlag ? 0 : 4));
    }

    /**
     * Set by Entity.updateWorld when the base part is switched; Entity.spawnLoop does nothing
     * while it is set. The frame that runs spawnLoop clears it after the call, so spawning skips
     * exactly the frame of the switch.
     */
    static boolean mapSwitched;

    /**
     * Gives the new base part its successor from the template pool: a new batch is generated
     * after the chain's tail. A base part that is not in the chain (a copy) is linked to the new
     * batch's head, or, while generation is paused, to a copy of itself.
     */
    static void takeFromPool() {
        LevelSegment base = GameScreen.baseLayer;
        generateNext();
        if (base.next == null) {
            if (firstSegment != null && firstSegment != base) {
                base.next = firstSegment;
            } else {
                base.next = new LevelSegment(base);
                base.next.next = null;
            }
        }
    }
}
