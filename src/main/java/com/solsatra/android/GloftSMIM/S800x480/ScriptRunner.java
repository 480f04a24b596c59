/*
 * Runs timeline scripts stored as byte blocks in GameScreen.scriptBlocks. Each script runs on a fixed
 * 62 ms step and drives the camera and objects through keyframed moves, rotations, animation and
 * draw-flag changes, and also issues dialogs, sounds and game commands. begin decodes each block's
 * starting cursor, activate starts stepping, and advance consumes every block segment whose step
 * has been reached while it interpolates toward pending keyframes. One foreground runner lives in
 * current and background runners live in pool, and updateAll drives both once per frame. Timed
 * input prompts registered by opcode 101 sit in the shared entries table; when they resolve, they
 * choose the script to chain to through the static nextScript.
 */
package com.solsatra.android.GloftSMIM.S800x480;

/**
 * Instances start empty and hold no script until play or begin loads one. Callers then need
 * activate before advance does anything, because begin leaves step at -1.
 */
public final class ScriptRunner
{
    /**
     * When set, advance ignores paused and the tick gate, and it skips dialogs, opcode 109 sounds
     * and bar resets, so repeated calls fast-forward the script to its end; stop clears it again.
     */
    public boolean stopping;
    /**
     * Set by dialog opcode 102 and single-operand tool op 22. advance returns at once while this
     * is set unless stopping is set, and in this class only resume clears it.
     */
    public boolean paused;
    /**
     * Passed to every owner-scoped object lookup, and copied into runners spawned by two-operand
     * tool op 5, where it also forms the level half of their script key.
     */
    public int ownerId;
    
    /**
     * Per-block cursor into GameScreen.scriptBlocks[scriptId][i]. A block is exhausted once its cursor
     * reaches the trailing two offset bytes, and the script ends when every block is exhausted.
     */
    private int[] offsets;
    /**
     * Step counter: -1 after begin (loaded but idle), 0 or more while running, and -2 once stop
     * has run; isRunning and isFinished test these values.
     */
    private short step;
    /**
     * Milliseconds banked toward the next step. It starts at TICK_MS so the first advance after
     * activate executes step 0 immediately.
     */
    private int tickAccum;
    /**
     * Bit 1 freezes X and bit 2 freezes Y of interpolated actor moves, and bit 4 keeps an actor's
     * low two draw bits at step 0; two-operand tool ops 0, 1 and 4 set these bits.
     */
    private int flags;
    /**
     * When non-null, this object replaces the looked-up actor of every block and the object of
     * tool commands 44 to 46; play always passes null.
     */
    private Entity target;
    /**
     * Index into GameScreen.scriptBlocks and scriptKeys. -1 means no script is loaded, which isFinished
     * treats as done.
     */
    private int scriptId;
    /**
     * Set by tool op 7 and cleared by op 8 or by a cutscene skip. When the script ends on its own,
     * stop reloads it from step 0 instead of releasing it.
     */
    private boolean repeatOnStop;
    
    /**
     * Script id that registered a prompt with duration -1. While this value is above zero,
     * clearEntriesFor leaves every prompt slot in place.
     */
    private static int lockedScript = -1;
    private static final int NEXT_SCRIPT_NONE = -1;
    /**
     * Shared by all runners: the script index that the latest prompt outcome chains to. It is
     * consumed at the end of the same advance call that set it.
     */
    private static int nextScript = NEXT_SCRIPT_NONE;
    
    /**
     * Number of live runners in pool; updateAll and releaseAll keep pool[0..count) dense.
     */
    private static int count;
    /**
     * Background runners, appended by two-operand tool op 5 and advanced by updateAll.
     */
    private static ScriptRunner[] pool = new ScriptRunner[10];
    /**
     * Foreground runner, advanced by updateCurrent and cleared there once it is finished and no
     * dialog is open.
     */
    public static ScriptRunner current;
    
    /**
     * Twenty prompt slots of twelve ints, filled by opcode 101. The fields are: [0] chain key when
     * answered, [1] prompt type, [2] key bit, [3] duration in frames or -1, [4] style, [5] and [6]
     * offsets shifted left 12, [7] alternate chain key, [8] start frame, [9] owning script, [10]
     * bit 1 once answered, [11] last frame the key was seen. A slot is free when [0] is -1.
     */
    private static int[][] entries = new int[20][12];
    
    /**
     * When set, begin and the retiring of the foreground script switch GameScreen's mode, and a
     * selection hit during advance skips the running script.
     */
    static boolean cutsceneMode;
    /**
     * stop clears this; nothing in this class sets it.
     */
    static boolean busy;
    
    /**
     * Length of one script step in milliseconds. With the timer active, advance banks timerSpeed
     * percent of it per call.
     */
    private static final int TICK_MS = 62;
    
    /**
     * Starts with scriptId -1, so isFinished is already true and isRunning false.
     */
    public ScriptRunner()
    {
        target = null;
        scriptId = -1;
    }
    
    /**
     * Loads a script without starting it. It banks a full tick so the first step fires at once,
     * sets step to -1 so isRunning stays false until activate, and decodes each block's starting
     * cursor.
     */
    private void begin(int scriptId, Entity target)
    {
        this.target = target;
        tickAccum = TICK_MS;
        step = -1;
        repeatOnStop = false;
        // Each inner array is one track: its first byte is the block type, its last two bytes hold
        // the cursor start, and its segments lie between.
        byte[][] data = GameScreen.scriptBlocks[scriptId];
        offsets = new int[data.length];
        for (int i = 0; i < data.length; i++)
        {
            // Example: trailing bytes 0x05 and 0x01 give a start offset of 5 + 256 = 261.
            byte[] b = data[i];
            // start offset is stored little-endian in the last two bytes of the block
            offsets[i] = (b[b.length - 2] & 0xFF) + ((b[b.length - 1] & 0xFF) << 8);
        }
        this.scriptId = scriptId;
        if (RunnerLevel.player != null)
        {
            // This is the same flag that opcode 103 operation 4 sets and clears on objects.
            RunnerLevel.player.unsetFlag(16777216);
        }
        GameScreen.resetCounters();
        // In cutscene mode GameScreen.setMode runs, with the first argument depending on whether
        // the base layer's kind is 155.
        if (cutsceneMode)
        {
            GameScreen.setMode(GameScreen.baseLayer.templateIndex == 155 ? -1 : -4, 5, false);
        }
    }
    
    /**
     * Builds the lookup key with the level slot in the high 16 bits and the script slot in the low
     * 16, then searches GameScreen.scriptKeys. Example: script slot 3 on level slot 2 gives 0x20003,
     * which is 131075. Returns -1 when no script has that key.
     */
    public static int indexOfScript(int scriptSlot, int levelSlot)
    {
        int key = (levelSlot << 16) | (scriptSlot & 0xFFFF);
        return findIndex(key);
    }
    
    /**
     * Searches GameScreen.scriptKeys for an exact key. It returns the first matching index, which is
     * also the GameScreen.scriptBlocks index, or -1.
     */
    public static int findIndex(int key)
    {
        for (int i = 0; i < GameScreen.scriptKeys.length; i++)
        {
            if (GameScreen.scriptKeys[i] == key)
            {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Operand byte count of an instant opcode, read from OPCODE_OPERAND_SIZES at cmd - 100, so cmd
     * must lie from 100 to 115. For example, 101 maps to 16 bytes, its eight shorts.
     */
    static int getOpcodeSize(int cmd)
    {
        return OPCODE_OPERAND_SIZES[cmd - 100];
    }
    
    /**
     * A runner that is loaded but not activated (step -1) is neither finished nor running.
     */
    private boolean isFinished()
    {
        return scriptId < 0 || step == -2;
    }
    
    /**
     * Frees all twenty prompt slots by clearing their chain key and owner, and drops any lock; the
     * other fields are overwritten on the next registration.
     */
    public static void resetEntries()
    {
        lockedScript = -1;
        for (int i = 0; i < 20; i++)
        {
            entries[i][0] = -1;
            entries[i][9] = -1;
        }
    }
    
    /**
     * Advances the foreground runner once, then retires it in one of two ways. A finished runner
     * stays current until any open dialog closes, and a runner flagged stopping is driven to
     * completion within this call. Both exits clear the same three screen flags and, in cutscene
     * mode, restore the mode.
     */
    static void updateCurrent()
    {
        // skipped mirrors canSkip only while a foreground runner exists; otherwise it stays false
        // for this frame.
        skipped = false;
        if (current != null)
        {
            if (current.isRunning())
            {
                current.advance();
            }
            if (current != null)
            {
                if (canSkip)
                {
                    skipped = true;
                }
                // Waiting for DialogPanel.current to be null keeps a script that ended on a dialog
                // line in place until that dialog is gone.
                if (current.isFinished() && DialogPanel.current == null)
                {
                    current = null;
                    // 16416 is also the default flag value that opcode 102 passes to
                    // DialogPanel.start.
                    GameScreen.releaseKey(16416);
                    GameScreen.releaseKey(32768);
                    GameScreen.releaseKey(65536);
                    if (cutsceneMode)
                    {
                        GameScreen.setMode(-3, -2, false);
                    }
                }
                else if (current.stopping)
                {
                    // With stopping set, each advance executes one step without waiting for the
                    // tick, so this loop runs the remaining steps back to back until isFinished
                    // holds.
                    while (!current.isFinished())
                    {
                        current.advance();
                    }
                    current = null;
                    GameScreen.releaseKey(16416);
                    GameScreen.releaseKey(32768);
                    GameScreen.releaseKey(65536);
                    if (cutsceneMode)
                    {
                        GameScreen.setMode(-3, -2, false);
                    }
                }
            }
        }
    }
    
    /**
     * Stops every runner with chain set, so repeating scripts are released rather than reloaded,
     * then empties current and the pool.
     */
    public static void releaseAll()
    {
        if (current != null)
        {
            current.stop(true);
            current = null;
        }
        // A cutscene's mode left on (input off) is given back, as updateCurrent retires one.
        if (!GameScreen.inputEnabled)
        {
            GameScreen.setMode(-3, -2, false);
        }
        if (pool != null)
        {
            for (int i = 0; i < pool.length; i++)
            {
                if (pool[i] != null)
                {
                    pool[i].stop(true);
                    pool[i] = null;
                }
            }
        }
        count = 0;
    }
    
    /**
     * Called once per frame: the foreground runner goes first, then each pool runner in order. The
     * loop rereads count, so a runner spawned during this pass is advanced in the same frame.
     */
    static void updateAll()
    {
        updateCurrent();
        
        for (int i = 0; i < count; i++)
        {
            if (pool[i].isRunning())
            {
                pool[i].advance();
            }
            if (pool[i].isFinished())
            {
                // A finished runner is removed by shifting the later ones down one slot, which
                // keeps pool[0..count) dense and in spawn order.
                for (int j = i; j < count - 1; j++)
                {
                    pool[j] = pool[j + 1];
                }
                pool[--count] = null;
                // The runner moved into slot i is advanced on the next pass.
                i--;
            }
        }
    }
    
    /**
     * Frees every prompt slot owned by scriptId, unless a prompt with no time limit holds the
     * lock (lockedScript above zero).
     */
    private static void clearEntriesFor(int scriptId, boolean force)
    {
        if (lockedScript <= 0)
        {
            for (int i = 0; i < 20; i++)
            {
                if (entries[i][9] == scriptId)
                {
                    entries[i][0] = -1;
                    entries[i][9] = -1;
                }
            }
        }
    }
    
    /**
     * Marks the runner finished and frees its prompt slots. With chain false and repeatOnStop set,
     * it reloads the same script and target, runs from step 0 and clears every prompt slot;
     * otherwise it drops the cursors and target. In both cases it clears the on-screen text,
     * Enemy.cameraLocked, and restores GameScreen.soundEnabled.
     */
    private void stop(boolean chain)
    {
        stopping = false;
        busy = false;
        // Set before the reload branch, so a repeat overwrites it, first with -1 in begin and then
        // with 0.
        step = -2;
        clearEntriesFor(scriptId, true);
        if (!chain && repeatOnStop)
        {
            begin(scriptId, target);
            // begin leaves step at -1; setting 0 here keeps the reloaded script stepping without a
            // separate activate call.
            step = 0;
            resetEntries();
        }
        else
        {
            offsets = null;
            target = null;
        }
        GameScreen.clearText();
        Enemy.cameraLocked = false;
        GameScreen.soundEnabled = true;
    }
    
    public final void play(int scriptId)
    {
        // No target override, so each block looks up its own actor; step stays -1 until activate.
        begin(scriptId, null);
    }
    
    /**
     * Starts stepping at step 0 and cancels any pending fast-forward. The next advance executes
     * step 0 because begin banked a full tick.
     */
    public final void activate()
    {
        stopping = false;
        step = 0;
    }
    
    public final void pause()
    {
        paused = true;
    }
    
    public final void resume()
    {
        paused = false;
    }
    
    public final boolean isRunning()
    {
        return (scriptId >= 0 && step >= 0);
    }
    
    /**
     * One interpreter call. A call executes a step when a full tick is banked or stopping is set;
     * otherwise, with the timer active, it only interpolates. An executed step runs every block's
     * current segment whose step has been reached, then checks this script's prompt slots, stops
     * when all blocks are consumed, and chains to nextScript if a prompt chose one.
     */
    public final void advance()
    {
        if (paused && !stopping)
        {
            return;
        }
        int increment = TICK_MS;
        if (GameScreen.timerActive)
        {
            // Example: timerSpeed 50 gives 50 * 62 / 100 = 31 ms per call, so from a full bank
            // of 62 a step executes on every other call.
            increment = GameScreen.timerSpeed * TICK_MS / 100;
        }
        // object found by a tool command; when set, that command is skipped
        Entity tool = null;
        
        // A selection hit during a cutscene fast-forwards the script. The open dialog is closed,
        // repeating is cancelled, and advance recurses with stopping set until step reaches -2.
        if (cutsceneMode && !stopping && GameScreen.isSelectedHit())
        {
            stopping = true;
            GameScreen.autoSkip = false;
            if (DialogPanel.current != null)
            {
                DialogPanel.current.free();
                DialogPanel.current.onPause();
                DialogPanel.current = null;
            }
            GameScreen.resetTouch();
            GameScreen.playSound(38);
            repeatOnStop = false;
            // Nested calls see stopping already set, so they bypass this branch and each executes
            // one step.
            while (step != -2)
            {
                advance();
            }
            return;
        }
        
        // Nothing runs before activate (step -1) or after stop (step -2).
        if (scriptId < 0 || step < 0)
        {
            return;
        }
        
        boolean allDone = true;
        byte[][] data = GameScreen.scriptBlocks[scriptId];
        // curStep is the step being executed, taken before the increment below, so the first
        // executing call after activate runs step 0.
        short curStep = step;
        boolean execute = false;
        
        if (stopping || tickAccum >= TICK_MS)
        {
            // Subtracting TICK_MS rather than zeroing keeps the remainder in the bank; stopping
            // forces a step whatever the bank holds.
            tickAccum -= TICK_MS;
            tickAccum += increment;
            step++;
            execute = true;
        }
        else
        {
            tickAccum += increment;
            // Without the timer, a call that executes no step does nothing. With it, the call
            // still runs the keyframe interpolation below but consumes no segments.
            if (!GameScreen.timerActive)
            {
                return;
            }
        }
        
        for (int i = 0; i < data.length; i++)
        {
            byte[] block = data[i];
            // The last two bytes hold the cursor start, so a cursor at or past block.length - 2
            // means every segment of this block has been consumed.
            if (offsets[i] >= block.length - 2)
            {
                continue;
            }
            byte blockType = block[0];
            Entity actor = null;
            
            // The block type selects what the block drives: 1 the camera, 2 an object found by id,
            // and 3 an object found by a key built from id, script and block index. Other types
            // have no actor.
            switch (blockType)
            {
                case 1:
                    // At step 0 the camera track starts a new segment from the current camera
                    // position.
                    if (curStep == 0)
                    {
                        segmentEnd = -1;
                        savedX = Enemy.cameraX;
                        savedY = Enemy.cameraY;
                    }
                    break;
                    
                case 2:
                {
                    short objId = GLLib.readShort(block, 2);
                    if (target != null)
                    {
                        actor = target;
                    }
                    else
                    {
                        actor = Entity.findEntity(objId, ownerId);
                        if (actor == null)
                        {
                            actor = Entity.findAny(objId);
                        }
                        // Objects of type 16 whose data[7] is 154 are redirected to
                        // RunnerLevel.player.
                        if (actor != null && actor.type == 16 && actor.data[7] == 154)
                        {
                            actor = RunnerLevel.player;
                        }
                    }
                    // Unless flag bit 4 is set, the actor's two low draw bits, from which flip is
                    // read, are cleared when the script starts.
                    if (curStep == 0 && actor != null && (flags & 4) == 0)
                    {
                        actor.flags &= ~0x3;
                    }
                    break;
                }
                case 3:
                {
                    // Example: id 1, script 4, block 2 gives 65536 + 1024 + 2 = 66562.
                    int key = (GLLib.readShort(block, 2) << 16) + (this.scriptId << 8) + i;
                    if (target != null)
                    {
                        actor = target;
                    }
                    else
                    {
                        actor = Entity.findEntity(key, ownerId);
                    }
                    break;
                }
            }
            
            // Results gathered from this segment: a move target with its arrival step, and a
            // rotation target with its step. A step of -1 means the segment has no such keyframe.
            int tx = 0;
            int ty = 0;
            short endStep = -1;
            int targetD = 0;
            short targetDStep = -1;
            // A segment is a two-byte step number, a one-byte command count, and then the commands
            // with their operands.
            short stepAt = GLLib.readShort(block, offsets[i]);
            int pos = offsets[i] + 2;
            int opcodeCount = block[pos++];
            
            for (int j = 0; j < opcodeCount; j++)
            {
                int cmd = block[pos++];
                // Opcodes 100 and up are instant commands with fixed operand sizes. They fire only
                // on their exact step and are otherwise skipped by size.
                if (cmd >= 100 && execute)
                {
                    int sid = this.scriptId;
                    int size = getOpcodeSize(cmd);
                    
                    if (curStep == stepAt)
                    {
                        switch (cmd)
                        {
                            case 100:
                                // Calls setTarget on the block's actor with two shorts, passing the
                                // actor itself as the third argument.
                                actor.setTarget(GameScreen.readShort(block, pos), GameScreen.readShort(block, pos + 2), actor);
                                break;
                            case 101:
                            {
                                short arg1 = GameScreen.readShort(block, pos);
                                short arg2 = GameScreen.readShort(block, pos + 2);
                                short arg3 = GameScreen.readShort(block, pos + 4);
                                short arg4 = GameScreen.readShort(block, pos + 6);
                                short arg5 = GameScreen.readShort(block, pos + 8);
                                short arg6 = GameScreen.readShort(block, pos + 10);
                                short arg7 = GameScreen.readShort(block, pos + 12);
                                short arg8 = GameScreen.readShort(block, pos + 14);
                                // Registers the prompt in the first free slot; if all twenty are
                                // taken, it is dropped. Arguments 6 and 7 are stored shifted left
                                // 12.
                                for (int k = 0; k < 20; k++)
                                {
                                    if (entries[k][0] != -1)
                                    {
                                        continue;
                                    }
                                    entries[k][0] = arg1;
                                    entries[k][1] = arg2;
                                    entries[k][2] = arg3;
                                    entries[k][3] = arg4;
                                    entries[k][4] = arg5;
                                    entries[k][5] = arg6 << 12;
                                    entries[k][6] = arg7 << 12;
                                    entries[k][7] = arg8;
                                    entries[k][8] = GameScreen.frameCount;
                                    entries[k][9] = sid;
                                    entries[k][10] = 0;
                                    entries[k][11] = GameScreen.frameCount;
                                    // A duration of -1 locks the table, so clearEntriesFor keeps
                                    // every prompt until an outcome releases the lock.
                                    if (arg4 == -1)
                                    {
                                        lockedScript = sid;
                                    }
                                    break;
                                }
                                break;
                            }
                            case 102:
                            {
                                short arg1 = GameScreen.readShort(block, pos);
                                short arg2 = GameScreen.readShort(block, pos + 2);
                                short arg3 = GameScreen.readShort(block, pos + 4);
                                short arg4 = GameScreen.readShort(block, pos + 6);
                                short arg5 = GameScreen.readShort(block, pos + 8);
                                Entity subject = Entity.getAt(arg1);
                                int dialogFlags;
                                // Style 1 maps to dialog flags 1, style 2 to 4, and anything else
                                // to 16416.
                                if (arg5 == 1)
                                {
                                    dialogFlags = 1;
                                }
                                else if (arg5 == 2)
                                {
                                    dialogFlags = 4;
                                }
                                else
                                {
                                    dialogFlags = 16416;
                                }
                                // Only one dialog exists at a time, so any open one is freed
                                // first. While stopping, no new dialog opens, which lets a skip
                                // run straight through.
                                if (DialogPanel.current != null)
                                {
                                    DialogPanel.current.free();
                                    DialogPanel.current.onPause();
                                    DialogPanel.current = null;
                                }
                                if (!stopping)
                                {
                                    DialogPanel.current = new DialogPanel();
                                    // With no speaking object the panel uses font 54 at the fixed
                                    // position 153, 330; with one, it uses font 55 and zeros.
                                    if (subject == null)
                                    {
                                        DialogPanel.current.start(subject, GameScreen.actors[54],
                                                arg2, arg3, arg4, dialogFlags, 153, 330);
                                    }
                                    else
                                    {
                                        DialogPanel.current.start(subject, GameScreen.actors[55],
                                                arg2, arg3, arg4, dialogFlags, 0, 0);
                                    }
                                    // The runner stays paused until resume is called, so the
                                    // script waits on the dialog.
                                    paused = true;
                                }
                                break;
                            }
                            case 103:
                            {
                                short arg1 = GameScreen.readShort(block, pos);
                                short arg2 = GameScreen.readShort(block, pos + 2);
                                short arg3 = GameScreen.readShort(block, pos + 4);
                                Entity subject = Entity.getAt(arg1);
                                if (subject != null)
                                {
                                    if (subject.type == 16 && subject.data[7] == 154)
                                    {
                                        subject = RunnerLevel.player;
                                    }
                                    // arg2 selects the operation and arg3 is its parameter;
                                    // unknown operations do nothing.
                                    switch (arg2)
                                    {
                                        case 0:
                                            if (arg3 >= 0)
                                            {
                                                subject.setState(arg3);
                                            }
                                            break;
                                        case 1:
                                            // Sub-ops 0, 1 and 3 toggle flags 128, 16 and 64
                                            // respectively, and sub-op 4 resets the object and
                                            // then sets flag 12.
                                            switch (arg3)
                                            {
                                                case 0:
                                                    if (subject.isFlagSet(128))
                                                    {
                                                        subject.unsetFlag(128);
                                                    }
                                                    else
                                                    {
                                                        subject.setFlag(128);
                                                    }
                                                    break;
                                                case 1:
                                                    if (subject.isFlagSet(16))
                                                    {
                                                        subject.unsetFlag(16);
                                                    }
                                                    else
                                                    {
                                                        subject.setFlag(16);
                                                    }
                                                    break;
                                                case 2:
                                                    subject.initPlacement();
                                                    break;
                                                case 3:
                                                    if (subject.isFlagSet(64))
                                                    {
                                                        subject.unsetFlag(64);
                                                    }
                                                    else
                                                    {
                                                        subject.setFlag(64);
                                                    }
                                                    break;
                                                case 4:
                                                    subject.reset();
                                                    subject.setFlag(12);
                                                    break;
                                                case 5:
                                                    subject.show();
                                                    break;
                                                case 6:
                                                    subject.hide();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            subject.kill();
                                            break;
                                        case 3:
                                        {
                                            // Setting animation -1 and then the saved index forces
                                            // the current animation to be applied afresh.
                                            int frameIdx = subject.getAnimId();
                                            subject.setAnim(-1, 1);
                                            subject.setAnim(frameIdx, 1);
                                            break;
                                        }
                                        case 4:
                                            if (arg3 != 0)
                                            {
                                                subject.setFlag(16777216);
                                            }
                                            else
                                            {
                                                subject.unsetFlag(16777216);
                                            }
                                            break;
                                        case 5:
                                        {
                                            int[] vars = subject.vars;
                                            // Clears bit arg3 of vars[0]; for example, arg3 = 2
                                            // clears the value 4.
                                            vars[0] = (~(1 << arg3)) & vars[0];
                                            break;
                                        }
                                        case 6:
                                            // Speeds are stored shifted left 8, so 3 becomes 768;
                                            // for the player the value is also copied to
                                            // Enemy.accumStep.
                                            subject.speed = arg3 << 8;
                                            if (subject == RunnerLevel.player)
                                            {
                                                Enemy.accumStep = subject.speed;
                                            }
                                            break;
                                        case 7:
                                            subject.maxSpeed = arg3 << 8;
                                            break;
                                        case 9:
                                            if (arg3 != 0)
                                            {
                                                subject.setFlag(2097152);
                                            }
                                            else
                                            {
                                                subject.unsetFlag(2097152);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            case 104:
                            {
                                short arg1 = GameScreen.readShort(block, pos);
                                short arg2 = GameScreen.readShort(block, pos + 2);
                                GameScreen.setVolume(arg1);
                                GameScreen.setTimeLimit(arg2);
                                break;
                            }
                            case 105:
                            {
                                short arg1 = GameScreen.readShort(block, pos);
                                short arg2 = GameScreen.readShort(block, pos + 2);
                                short arg3 = GameScreen.readShort(block, pos + 4);
                                // (arg3 << 8) / 32 is exactly arg3 * 8, because a multiple of 256
                                // divides by 32 with no remainder. For example, arg3 = 4 gives 32,
                                // which is added to the reference object's worldX.
                                int offsetX = (arg3 << 8) / 32;
                                Entity src = Entity.getAt(arg1);
                                Entity ref = Entity.getAt(arg2);
                                src.setX(offsetX + ref.worldX);
                                break;
                            }
                            case 106:
                            {
                                short arg1 = GameScreen.readShort(block, pos);
                                short arg2 = GameScreen.readShort(block, pos + 2);
                                short arg3 = GameScreen.readShort(block, pos + 4);
                                // As with X: the offset is arg3 * 8 in position units, added to
                                // the reference object's worldY.
                                int offsetY = (arg3 << 8) / 32;
                                Entity src = Entity.getAt(arg1);
                                Entity ref = Entity.getAt(arg2);
                                src.setY(offsetY + ref.worldY);
                                break;
                            }
                            case 107:
                                actor.setAction(GameScreen.readShort(block, pos));
                                break;
                            case 108:
                            {
                                // Sets the hint string, its position and its page index, and
                                // resets the second page index to 0.
                                GameScreen.hintText = GameScreen.getShapedString(GameScreen.readShort(block, pos));
                                GameScreen.textX = GameScreen.readShort(block, pos + 2);
                                GameScreen.textY = GameScreen.readShort(block, pos + 4);
                                GameScreen.pageIndexA = GameScreen.readShort(block, pos + 6);
                                GameScreen.pageIndexB = 0;
                                break;
                            }
                            case 111:
                            {
                                short arg1 = GameScreen.readShort(block, pos);
                                short arg2 = GameScreen.readShort(block, pos + 2);
                                Entity subject = Entity.findEntity(arg1, ownerId);
                                if (subject != null)
                                {
                                    subject.setState(arg2);
                                }
                                break;
                            }
                            case 112:
                            {
                                GameScreen.readShort(block, pos);
                                Entity.getAt(GameScreen.readShort(block, pos + 2));
                                break;
                            }
                            case 113:
                            {
                                short arg1 = GameScreen.readShort(block, pos);
                                short arg2 = GameScreen.readShort(block, pos + 2);
                                short arg3 = GameScreen.readShort(block, pos + 4);
                                // Velocity components are stored shifted left 8, so 2 becomes 512.
                                actor.setVelocity(arg1 << 8, arg2 << 8, arg3 << 8);
                                break;
                            }
                            case 110:
                                GameScreen.notifyKey(GameScreen.readShort(block, pos));
                                break;
                            case 109:
                                // While stopping, 109 is skipped; otherwise it runs the same sound
                                // code as 115.
                                if (stopping)
                                {
                                    break;
                                }
                                // when not stopping, this runs the sound command below
                            case 115:
                            {
                                short arg1 = GameScreen.readShort(block, pos);
                                short arg2 = GameScreen.readShort(block, pos + 2);
                                // Valid slots play with mode 0 when arg2 is 0 and mode 1
                                // otherwise, and that choice is also stored in GameScreen.isLoaded;
                                // other ids pass arg2 through unchanged.
                                if (GameScreen.isValidSlot(arg1))
                                {
                                    boolean sfxSingle = (arg2 == 0);
                                    GameScreen.isLoaded = sfxSingle;
                                    GameScreen.playSoundEffect(arg1, sfxSingle ? 0 : 1);
                                }
                                else
                                {
                                    GameScreen.playSoundEffect(arg1, arg2);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // Operands are skipped by size whether or not the command fired, which leaves
                    // pos on the next command.
                    pos += size;
                    continue;
                }
                
                switch (cmd)
                {
                    case 11:
                    case 12:
                    case 21:
                    case 41:
                    case 61:
                    {
                        // Move keyframe in the script's own part (ownerId, its phase: 1 is the
                        // next part, past the base part): dy is offset by the part's vertical
                        // offset and truncated to a short.
                        LevelSegment part = ownerId == 1 ? GameScreen.nextLayer : GameScreen.baseLayer;
                        int partY = part.getYOffset();
                        int dx = GLLib.readShort(block, pos) + (part == GameScreen.baseLayer ? 0 : GameScreen.baseLayer.widthPx);
                        int dy = (short) (partY + GLLib.readShort(block, pos + 2));
                        pos += 4;
                        // Only keyframes at or after the current step set a target; endStep
                        // records the step by which the move must arrive.
                        if (curStep <= stepAt)
                        {
                            if (cmd == 12)
                            {
                                dx -= 400;
                                dy -= 240;
                            }
                            // Camera keyframes 11 and 12 are clamped to worldBounds 7 through 10;
                            // 12 first subtracts 400 and 240.
                            if (cmd == 11 || cmd == 12)
                            {
                                dx = GameScreen.clamp(dx, GameScreen.worldBounds[7], GameScreen.worldBounds[8]);
                                dy = GameScreen.clamp(dy, GameScreen.worldBounds[9], GameScreen.worldBounds[10]);
                            }
                            endStep = stepAt;
                            ty = dy;
                            tx = dx;
                        }
                        continue;
                    }
                    case 22:
                    case 42:
                    case 62:
                        // Animation keyframes apply once their step is reached: flip 1 plays with
                        // frame state -1, anything else with 1. animTimer is reset even when the
                        // actor has no sprite.
                        if (execute)
                        {
                            if (stepAt <= curStep)
                            {
                                short anim = GLLib.readShort(block, pos);
                                short flip = GLLib.readShort(block, pos + 2);
                                if (actor != null)
                                {
                                    int frameState = (flip == 1) ? -1 : 1;
                                    if (actor.sprite != null)
                                    {
                                        actor.setAnim(anim, frameState);
                                    }
                                    actor.animTimer = TICK_MS;
                                }
                            }
                            pos += 4;
                        }
                        continue;
                    case 23:
                    case 24:
                    case 63:
                    case 64:
                        if (execute)
                        {
                            if (stepAt <= curStep && actor != null)
                            {
                                // Example: operand bytes 1, 0, 1, 1 give mask 1 | 16 = 17; a zero
                                // fourth byte would add 131072, because that byte is inverted.
                                int mask = block[pos] == 0 ? 0 : 1;
                                mask |= (block[pos + 1] == 0 ? 0 : 2);
                                mask |= (block[pos + 2] == 0 ? 0 : 16);
                                mask |= (block[pos + 3] != 0 ? 0 : 131072);
                                // Commands 23 and 63 set the mask bits and 24 and 64 clear them;
                                // flip is then refreshed from the low two bits.
                                if (cmd != 23 && cmd != 63)
                                {
                                    actor.flags = actor.flags & ~mask;
                                }
                                else
                                {
                                    actor.flags = actor.flags | mask;
                                }
                                actor.transform = actor.flags & 0x3;
                            }
                            pos += 4;
                        }
                        continue;
                    case 25:
                        // Command 25 only skips its four operand bytes.
                        pos += 2;
                        pos += 2;
                        continue;
                    case 26:
                        // Rotation keyframe: the short is converted by GLLib.toAngle, and
                        // targetDStep records the step by which actor.angle must reach it.
                        if (curStep <= stepAt)
                        {
                            short deg = GLLib.readShort(block, pos);
                            targetD = GLLib.toAngle(deg);
                            targetDStep = stepAt;
                        }
                        pos += 2;
                        continue;
                    case 44:
                    case 45:
                    case 46:
                        if (!execute)
                        {
                            continue;
                        }
                        {
                            // The object key is read little-endian; for example, bytes 0x10 and
                            // 0x02 give 0x0210, which is 528.
                            int objLow = block[pos] & 0xFF;
                            int objHigh = (block[pos + 1] & 0xFF) << 8;
                            int objKey = objLow + objHigh;
                            pos += 2;
                            if (target != null)
                            {
                                tool = target;
                            }
                            else
                            {
                                tool = Entity.findEntity(objKey, ownerId);
                            }
                        }
                        break;
                    case 47:
                    // Commands 47 to 49 take the same operands as 44 to 46 but no object key, so
                    // the object check below never drops them.
                    case 48:
                    case 49:
                        break;
                    default:
                        continue;
                }
                
                if (!execute)
                {
                    continue;
                }
                // The operand count cycles with the opcode: 44 and 47 take one short, 45 and 48
                // two, and 46 and 49 three.
                int opCount = (cmd - 44) % 3 + 1;
                
                short opA = -1;
                short opB = -1;
                short opC = -1;
                if (opCount > 0)
                {
                    opA = GLLib.readShort(block, pos);
                    pos += 2;
                }
                if (opCount >= 2)
                {
                    opB = GLLib.readShort(block, pos);
                    pos += 2;
                }
                if (opCount >= 3)
                {
                    opC = GLLib.readShort(block, pos);
                    pos += 2;
                }
                
                // tool is cleared so that the next tool command starts with no object found.
                if (tool != null)
                {
                    tool = null;
                    continue;
                }
                // Tool commands fire only on their exact step, although their operands are read on
                // every executing call.
                if (stepAt != curStep)
                {
                    continue;
                }
                if (opCount == 1)
                {
                    // Single-operand commands are game-wide actions chosen by opA. Among them, 7
                    // and 8 switch repeatOnStop and 22 pauses this runner until resume.
                    switch (opA)
                    {
                        case 5:
                            if (GameScreen.isMode(5))
                            {
                                RunnerLevel.player.parts[23].setAnim(54, 1);
                                GameScreen.progressValue = 0;
                            }
                            RunnerLevel.player.refresh();
                            break;
                        case 15:
                            GameScreen.showHint();
                            break;
                        case 9:
                            break;
                        case 3:
                            GameScreen.setDefaultScroll();
                            break;
                        case 4:
                            GameScreen.setAltScroll();
                            break;
                        case 2:
                            GameScreen.handleMenuInput();
                            break;
                        case 6:
                            GameScreen.addEnergy();
                            break;
                        case 8:
                            repeatOnStop = false;
                            break;
                        case 12:
                            GameScreen.playEffect(GameScreen.effects[2], 6);
                            break;
                        case 7:
                            repeatOnStop = true;
                            break;
                        case 30:
                            GameScreen.onStop();
                            break;
                        case 29:
                            GameScreen.onStart();
                            break;
                        case 22:
                            paused = true;
                            break;
                        case 10:
                            GameScreen.baseLayer.disableScroll();
                            break;
                        case 11:
                            GameScreen.baseLayer.enableScroll();
                            break;
                        case 0:
                            RunnerLevel.player.freeze();
                            break;
                        case 1:
                            GameScreen.processKeys();
                            break;
                        case 35:
                            GameScreen.hasHud = !GameScreen.hasHud;
                            break;
                        case 36:
                            RunnerLevel.player.setFlag(268435456);
                            break;
                        case 37:
                            RunnerLevel.player.unsetFlag(268435456);
                            break;
                        case 13:
                            GameScreen.sceneActive = true;
                            break;
                        case 14:
                            GameScreen.sceneActive = false;
                            break;
                        case 31:
                            RunnerLevel.player.unfreeze();
                            break;
                    }
                }
                else if (opCount == 2)
                {
                    // Two-operand commands use opB as the value. opA 0, 1 and 4 set flag bits 1, 2
                    // and 4 when opB is 1 and clear them otherwise.
                    switch (opA)
                    {
                        case 5:
                        {
                            // Spawns a background runner for script slot opB under the same owner
                            // and starts it immediately; if no such script exists, nothing
                            // happens.
                            int created = indexOfScript(opB, ownerId);
                            if (created != -1)
                            {
                                ScriptRunner r = new ScriptRunner();
                                r.ownerId = ownerId;
                                r.begin(created, null);
                                r.activate();
                                pool[count++] = r;
                            }
                            break;
                        }
                        case 9:
                            GameScreen.eventPending = true;
                            GameScreen.eventId = opB;
                            break;
                        case 3:
                            if (!stopping)
                            {
                                GameScreen.resetBar(opB);
                            }
                            break;
                        case 4:
                            if (opB == 1)
                            {
                                flags |= 4;
                            }
                            else
                            {
                                flags &= ~4;
                            }
                            break;
                        case 11:
                            Enemy.scrollSpeedX = opB;
                            break;
                        case 2:
                            Enemy.startShake(2, 4, opB);
                            break;
                        case 10:
                            // Unlocking also resets the shared scroll speed to 0.
                            Enemy.isLocked = (opB == 1);
                            if (Enemy.isLocked)
                            {
                                break;
                            }
                            Enemy.scrollSpeedX = 0;
                            break;
                        case 0:
                            if (opB == 1)
                            {
                                flags |= 1;
                            }
                            else
                            {
                                flags &= ~1;
                            }
                            break;
                        case 1:
                            if (opB == 1)
                            {
                                flags |= 2;
                            }
                            else
                            {
                                flags &= ~2;
                            }
                            break;
                    }
                }
                else if (opCount == 3)
                {
                    switch (opA)
                    {
                        case 1:
                        {
                            // Shift binds more loosely than addition, so startY is (cameraY + opC)
                            // << 8; for example, cameraY 10 and opC 5 give 15 << 8 = 3840.
                            int cameraY = GameScreen.baseLayer.getYOffset();
                            RunnerLevel.player.startX = opB << 8;
                            RunnerLevel.player.startY = cameraY + opC << 8;
                            break;
                        }
                        case 5:
                            RunnerLevel.spawnAt(opB, opC);
                            RunnerLevel.spawnIndex = -1;
                            break;
                        case 2:
                            RunnerLevel.player.moveTo(opB << 8, opC << 8);
                            break;
                        case 3:
                            int[] vars = RunnerLevel.player.vars;
                            // Packs opB and opC into one int stored in the player's vars[65].
                            vars[65] = GLLib.pack(opB, opC);
                            break;
                        case 0:
                            break;
                        case 4:
                            // opC is passed for both the second and third viewport values, and the
                            // full screen size fills the rest.
                            GameScreen.setViewport(opB, opC, opC, 0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                            break;
                    }
                }
            }
            
            if (execute)
            {
                // Once a segment's step has been reached, the cursor moves past it. A future
                // segment is reparsed on every call, so its keyframes keep steering the actor
                // until the segment is consumed.
                if (stepAt == curStep)
                {
                    offsets[i] = pos;
                }
                else if (stepAt < curStep)
                {
                    offsets[i] = pos;
                }
            }
            // Any block with segments left keeps the script alive.
            if (offsets[i] < block.length - 2)
            {
                allDone = false;
            }
            
            if (endStep >= 0)
            {
                int percent = 100;
                if (GameScreen.timerActive)
                {
                    percent = GameScreen.timerSpeed;
                }
                // range counts the steps left including this one; for example, endStep 5 at
                // curStep 2 gives 4, so this step covers a quarter of the remaining distance.
                int range = endStep - curStep + 1;
                
                if (blockType == 1)
                {
                    // Camera track: the scroll speeds receive the per-step share of the remaining
                    // distance, scaled by percent.
                    Enemy.scrollSpeedX = (tx - Enemy.cameraX) / range * percent / 100;
                    Enemy.scrollSpeedY = (ty - Enemy.cameraY) / range * percent / 100;
                    // The camera position is interpolated linearly from the saved segment start.
                    // When curStep reaches endStep, that start becomes this target, and this check
                    // then skips the division by zero.
                    if (segmentEnd != endStep)
                    {
                        int oldX = Enemy.cameraX;
                        int oldY = Enemy.cameraY;
                        
                        // Example: saved x 0, target 300, segmentEnd -1 and endStep 2 give 300 * 1
                        // / 3 = 100 at step 0, then 200 at step 1 and 300 at step 2.
                        int nx = (tx - savedX) * (curStep - segmentEnd) / (endStep - segmentEnd);
                        int ny = (ty - savedY) * (curStep - segmentEnd) / (endStep - segmentEnd);
                        Enemy.cameraX = nx + savedX;
                        Enemy.cameraY = ny + savedY;
                        
                        if (GameScreen.timerActive)
                        {
                            // With the timer, only percent of this call's move is applied, and the
                            // scroll speeds are recomputed from that scaled move.
                            Enemy.cameraX = oldX + (Enemy.cameraX - oldX) * percent / 100;
                            Enemy.cameraY = oldY + (Enemy.cameraY - oldY) * percent / 100;
                            Enemy.scrollSpeedX = (Enemy.cameraX - oldX) * percent / 100;
                            Enemy.scrollSpeedY = percent * (Enemy.cameraY - oldY) / 100;
                        }
                        
                        Enemy.recordResult(Enemy.cameraX, Enemy.cameraY, 0, 3);
                        
                        if (curStep == endStep)
                        {
                            savedX = Enemy.cameraX;
                            savedY = Enemy.cameraY;
                            segmentEnd = endStep;
                        }
                    }
                }
                else if (actor != null)
                {
                    // Positions carry 8 fractional bits, so the target is compared with worldX >> 8
                    // and the pixel step is shifted back. For example, an actor at 100 moving to
                    // 160 with range 4 at 100 percent moves 15 pixels.
                    int stepDx = (tx - (actor.worldX >> 8)) / range * percent / 100;
                    int stepDy = percent * ((ty - (actor.worldY >> 8)) / range) / 100;
                    // Flag bits 1 and 2 freeze each axis; X is written directly, while Y goes
                    // through setY.
                    if ((flags & 1) == 0)
                    {
                        actor.worldX = (stepDx << 8) + actor.worldX;
                    }
                    if ((flags & 2) == 0)
                    {
                        actor.setY((stepDy << 8) + actor.worldY);
                    }
                }
            }
            
            if (targetDStep >= 0 && actor != null)
            {
                // The rotation turns by the remaining angle divided by the steps left, scaled by
                // timerSpeed when the timer is active.
                int range = targetDStep - curStep + 1;
                int rotDiff = (targetD - actor.angle) / range;
                if (GameScreen.timerActive)
                {
                    rotDiff = rotDiff * GameScreen.timerSpeed / 100;
                }
                actor.angle = rotDiff + actor.angle;
            }
        }
        
        int sid = this.scriptId;
        boolean skipRest = false;
        
        int entryIndex;
        // Scans this script's prompt slots; the first one that produces an outcome sets skipRest
        // and leaves entryIndex on that slot.
        for (entryIndex = 0; entryIndex < 20; entryIndex++)
        {
            if (entries[entryIndex][9] == sid && entries[entryIndex][0] != -1)
            {
                // A prompt is open while fewer than [3] frames have passed since registration, or
                // indefinitely with -1; it also closes once every block is consumed.
                boolean windowOpen = GameScreen.frameCount - entries[entryIndex][8] < entries[entryIndex][3]
                        || entries[entryIndex][3] == -1;
                boolean choiceAvailable = windowOpen && !allDone;
                
                int style = entries[entryIndex][4];
                int promptType = entries[entryIndex][1];
                int keyBit = entries[entryIndex][2];
                
                // Only type 1 prompts remember being answered; for them, a set bit stops further
                // handling while the window stays open.
                boolean answered = (promptType == 1) && ((entries[entryIndex][10] & 1) != 0);
                
                switch (promptType)
                {
                    case 0:
                    case 1:
                    {
                        Enemy player = RunnerLevel.player;
                        if (choiceAvailable)
                        {
                            // On the registration frame, styles 0 to 2 show the HUD prompt with a
                            // random animation of 30, 27 or 38; other styles call removeChild with
                            // null.
                            if (entries[entryIndex][8] == GameScreen.frameCount)
                            {
                                if (style != 0 && 1 != style && 2 != style)
                                {
                                    player.removeChild(null);
                                }
                                else
                                {
                                    GameScreen.hudVisible = true;
                                    GameScreen.hudTimer = 0;
                                    int pick = GLLib.randomRange(0, 3);
                                    int hudAnim = 30;
                                    if (pick == 2)
                                    {
                                        hudAnim = 38;
                                    }
                                    else if (pick == 1)
                                    {
                                        hudAnim = 27;
                                    }
                                    GameScreen.promptAnim.setAnim(hudAnim, -1);
                                    GameScreen.hudFrame = 0;
                                }
                            }
                            else if (!answered)
                            {
                                // On later frames the player's child actor is detached and, for
                                // style 1, moved to the player's position plus the stored offsets.
                                if (player.getChildActor() != null)
                                {
                                    player.getChildActor().detach();
                                }
                                if (1 == style && player.getChildActor() != null)
                                {
                                    player.getChildActor().setPosition(player.worldX + entries[entryIndex][5], player.worldY + entries[entryIndex][6]);
                                }
                            }
                            if (!answered)
                            {
                                // The prompt is answered by holding key bit [2] or by swiping in
                                // the direction tied to the HUD sprite's current animation;
                                // otherwise this slot keeps waiting.
                                if (!Entity.applyMask(1 << keyBit, false))
                                {
                                    if (!GameScreen.isSwipeDirection(RunnerLevel.gestureFor(GameScreen.promptAnim.getAnimId())))
                                    {
                                        break;
                                    }
                                }
                                skipRest = true;
                                GameScreen.hudVisible = false;
                                GameScreen.resetCounters();
                                // Bit 1 marks the prompt as answered, which makes the chain below
                                // use [0].
                                entries[entryIndex][10] |= 1;
                                if (player.getChildActor() != null)
                                {
                                    player.activateChildFirst();
                                    skipRest = true;
                                }
                            }
                            break;
                        }
                        // After the window closes, type 1 always triggers the child's second
                        // action and resolves. Type 0 does so only when a child exists; otherwise
                        // the scan moves on.
                        if (promptType == 1)
                        {
                            player.activateChildSecond();
                            GameScreen.hudVisible = false;
                            skipRest = true;
                            break;
                        }
                        if (player.getChildActor() != null)
                        {
                            player.activateChildSecond();
                            skipRest = true;
                        }
                        break;
                    }
                    case 2:
                        // Type 2 only waits: it resolves when its window closes, with bit 1 still
                        // clear.
                        if (!choiceAvailable)
                        {
                            skipRest = true;
                        }
                        break;
                    case 3:
                        if (choiceAvailable)
                        {
                            // Type 3 is a hold. It stays open while the key was seen within the
                            // last 16 frames, and for style 1 it moves the player after the first
                            // frame. A 16-frame gap finishes the action without setting bit 1.
                            if (GameScreen.frameCount - entries[entryIndex][11] < 16 && choiceAvailable)
                            {
                                if (entries[entryIndex][8] != GameScreen.frameCount && 1 == style)
                                {
                                    RunnerLevel.player.moveTo(RunnerLevel.player.worldX + entries[entryIndex][5],
                                            RunnerLevel.player.worldY + entries[entryIndex][6]);
                                }
                                if (Entity.applyMask(1 << keyBit, false))
                                {
                                    entries[entryIndex][11] = GameScreen.frameCount;
                                }
                                break;
                            }
                            RunnerLevel.player.finishAction();
                            skipRest = true;
                            break;
                        }
                        // Closing the window marks the prompt as answered, so a type 3 timeout
                        // chains to [0].
                        entries[entryIndex][10] |= 1;
                        skipRest = true;
                        RunnerLevel.player.finishAction();
                        break;
                    default:
                        break;
                }
            }
            
            if (skipRest)
            {
                break;
            }
        }
        
        if (skipRest)
        {
            // Unanswered prompts with a positive [7] chain to [7]; all others chain to [0]. For
            // example, a type 2 prompt with [0] = A and [7] = B that times out chains to B.
            int chainScriptId = entries[entryIndex][0];
            
            if (entries[entryIndex][7] > 0 && (entries[entryIndex][10] & 1) == 0)
            {
                chainScriptId = entries[entryIndex][7];
            }
            
            nextScript = findIndex(chainScriptId);
            if (nextScript < 0)
            {
                nextScript = NEXT_SCRIPT_NONE;
            }
            
            // The slots are freed before the lock is released, so a locked table keeps them here;
            // a later stop frees them once the lock is gone.
            clearEntriesFor(entries[entryIndex][9], false);
            
            if (lockedScript > 0)
            {
                lockedScript = -1;
            }
        }
        
        if (allDone)
        {
            // All blocks are consumed: stop either releases the script or, with repeatOnStop,
            // reloads it.
            stop(false);
        }
        // A chained script replaces this one in the same runner. A chain-mode stop releases the
        // old script without repeating, then the new one loads and starts at step 0.
        if (nextScript != NEXT_SCRIPT_NONE)
        {
            stop(true);
            play(nextScript);
            activate();
            nextScript = NEXT_SCRIPT_NONE;
        }
    }
    
    /**
     * Operand byte counts for opcodes 100 to 115, in order.
     */
    private static int[] OPCODE_OPERAND_SIZES = { 4, 16, 10, 6, 4, 6, 6, 2, 8, 4, 2, 4, 4, 6, 2, 4 };
    /**
     * Camera segment state shared by all runners: the step of the last camera keyframe reached and
     * the camera position at that point. -1 means the segment began before step 0.
     */
    private static int segmentEnd = -1;
    private static int savedX;
    private static int savedY;
    /**
     * updateCurrent copies canSkip here while a foreground runner exists.
     */
    static boolean skipped;
    static boolean canSkip;
}
