/*
 * Runs an enemy's per-state behaviour in the runner level and its hit checks against nearby
 * actors. updateState branches first on the enemy kind in counters[8] and then on state. Each
 * branch starts actions, sets velocities in 8-bit fixed point, spawns or releases linked actors,
 * and changes shared counters on GameScreen, RunnerLevel.player and LevelSegment. checkCollisions
 * tests children and neighbours against the static collisionBounds, using tile lists gathered into
 * static scratch arrays, and moves any actor it hits into a new action phase. The camera
 * coordinates and tally counters are static, so every Enemy instance reads and writes the same
 * values.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public class Enemy extends GameObject {

    /**
     * Written only in kind 0 state 22, where it is reset to 0 along with velX.
     */
    int idleTicks;

    /**
     * Inner selector of updateState. checkCollisions also reads it on other enemies: a child can
     * be hit only in state 0, and a neighbour only outside states 2, 3 and 4.
     */
    int state;

    /**
     * Static, so one tally is shared by all enemies. It is raised in kind 15 state 5 and clamped
     * back to 2, so from its default of 0 it never exceeds 2.
     */
    public static int hitCount;

    /**
     * Shared tally raised in kind 13 state 7 and clamped at 2.
     */
    public static int missCount;

    /**
     * Shared tally raised in kind 23 state 5 and clamped at 2.
     */
    public static int bumpCount;

    /**
     * Shared tally raised in kind 19 state 1 and clamped at 2.
     */
    public static int dashCount;

    /**
     * Camera position in whole units. Code adds offsets to it and then shifts left by 8, because
     * shift binds looser than +, so (cameraX + 150) << 8 becomes a fixed-point posX.
     */
    static int cameraX;

    /**
     * Whole-unit camera Y. It is added to an offset and then shifted left by 8 to give a
     * fixed-point posY, e.g. (cameraY + 100) << 8.
     */
    static int cameraY;

    /**
     * Start value of an ease set up together with animTarget and easeFrames. Values used are 150
     * or params[24], 70, 40, or 100 when easing toward 130.
     */
    int animValue = 100;

    /**
     * Ease target paired with animValue. It is 100 after a grow or shrink start, and 130 in the
     * branches that start at 100.
     */
    private int animTarget = 100;

    /**
     * Loaded from baseSpeed in kind 6 state 3; nothing else here writes it.
     */
    private int exitFrames;

    /**
     * In most branches this is read from getDuration() after the action call, so it takes whatever
     * that method reports once the new action has started. Kind 5 state 8 uses a fixed 25 instead.
     */
    private int easeFrames;

    /**
     * Set to 40 when kind 14 enters state 5.
     */
    private int attackTimer = 0;

    /**
     * Static whole-unit value. Kind 6 state 6 shifts it left by 8 and uses it as the X velocity.
     */
    public static int anchorX;

    /**
     * Static rectangle data passed to containsPoint in both loops of checkCollisions, so every
     * enemy tests against the same bounds.
     */
    static int[] collisionBounds;

    /**
     * Fixed at 90 and copied into exitFrames when kind 6 shows its panel.
     */
    private int baseSpeed = 90;

    /**
     * Returns true exactly for states 12 through 19. In kind 6 these are the states that set
     * delay, animValue or setRange, or that play the end animation.
     */
    private boolean isInSpecialPhase() {
        switch (state) {
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
            return true;
        default:
            return false;
        }
    }

    // Reacts to the current state according to the enemy type kept in counters[8].
    private void updateState() {
        // Any kind or state that is not listed does nothing. Every inner branch returns, so
        // control never falls from one kind's switch into the next.
        switch (counters[8]) {
        case 0:
            switch (state) {
            case 0:
                // Kind 0 goes idle with action 0 plus the value from GLLib.s(0, 3).
                beginQueuedAction(0 + GLLib.s(0, 3));
                return;
            case 1:
                counters[0] = 0;
                beginQueuedAction(5);
                return;
            case 2:
                // Clears bit 21 (2097152) before the launch. The state-21 branch of this kind sets
                // the same bit again.
                clearFlags(2097152);
                beginQueuedAction(13);
                // Launch velocity is applied after action 13 is queued, the same order used by
                // kinds 3, 7, 8, 13, 14 and 15.
                setLaunchVelocity();
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                GameScreen.disableItem(56);
                // Entering state 4 decrements the timer, forces action 8, sets flag bit 1 and
                // disables item 56 on GameScreen.
                decrementTimer();
                beginForcedAction(8);
                setFlagsBit(1);
                return;
            case 21:
                // When counters[7] is 3, the action index comes from params[5] instead of the
                // default 0.
                if (counters[7] != 3) {
                    beginAction(0);
                } else {
                    beginAction(this.params[5]);
                }
                setFlags(2097152);
                // Item 24 is enabled only while the current phase is 1.
                if (getPhase() == 1) {
                    GameScreen.enableItem(24);
                }
                if (getPhase() == 1) {
                    GameScreen.enableItem(24);
                }
                clearFlags(16);
                return;
            case 5:
                beginForcedAction(14);
                clearFlags(16);
                // A params[24] of 0 means no custom start, so 150 is used. For example, params[24]
                // = 120 starts the ease at 120 and moves it toward 100 over getDuration() frames.
                if (this.params[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.params[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 6:
                beginQueuedAction(14);
                clearFlags(16);
                // Starts below the target, 70 toward 100, where state 5 starts above it.
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 8:
                // Shift binds looser than +, so the whole sum is shifted. For example, cameraX
                // 1000 and offset 20 give 1170 << 8 = 299520.
                setPosX(Enemy.cameraX + GameScreen.getRandomOffset() + 150 << 8);
                beginAction(16);
                clearFlags(16);
                return;
            case 20:
                // State 20 drops the player's reference in slot 17. Kinds 0, 7, 8, 17 and 21 do
                // only this, while kind 23 also clears bit 21.
                RunnerLevel.player.slots[17] = null;
                return;
            case 22:
                beginAction(50);
                // Stops horizontal motion and resets idleTicks before the next action is shown.
                velX = 0;
                idleTicks = 0;
                return;
            }
            return;
        case 3:
            switch (state) {
            case 0:
                beginAction(1);
                return;
            case 1:
                handleTap(3, 3);
                // The spawned child is kept in slots[0], and state 4 calls playAnim on slots[0].
                // State 1 must therefore run before state 4, or slots[0] may be null.
                GameObject child = spawnAt(13, 14, 9);
                child.setFrame(child.getPhase(), -1, true);
                // The child takes this enemy's ownerId, as every actor spawned in this method
                // does.
                child.ownerId = ownerId;
                this.slots[0] = child;
                return;
            case 2:
                beginQueuedAction(11);
                setLaunchVelocity();
                return;
            case 3:
                handleTap(4, 4);
                return;
            case 4:
                markFlag(64);
                GameScreen.enableItem(21);
                // counters[0] counts entries into state 4, because nothing in kind 3 resets it.
                counters[0]++;
                this.slots[0].playAnim(10, -1);
                // The second target is 7 only when params[5] is 2 and the count after incrementing
                // is below 2. From counters[0] = 0, the first entry gives 1, which is below 2, so
                // the target is 7. Every later entry gives 5.
                handleTap(5, (this.params[5] == 2 && counters[0] < 2 ? true : false) ? 7 : 5);
                return;
            case 5:
                beginQueuedAction(1);
                return;
            case 6:
                beginAction(14);
                return;
            case 7:
                playAnim(2, 2);
                return;
            }
            return;
        case 5:
            switch (state) {
            case 0:
                resetState();
                beginQueuedAction(21);
                return;
            case 1:
                resetState();
                // 512 is 2 << 8. State 5 uses the opposite sign.
                velY = 512;
                return;
            case 2:
                beginQueuedAction(25);
                // 7680 is 30 << 8 and -2048 is -8 << 8, with input (0, 512) applied after.
                velX = 7680;
                velY = -2048;
                setInput(0, 512);
                return;
            case 3:
                decrementTimer();
                // The else-if condition always holds when it is reached. Both paths apply the same
                // step formula and differ only in action 23 or 24.
                if (counters[7] != 1) {
                    beginForcedAction(23);
                    // The step is the remaining distance divided by the action's duration, so
                    // getDuration() must not return 0. For example, player posX 100000, posX
                    // 120000 and duration 20 give (164000 - 120000) / 20 = 2200.
                    scaleY(((RunnerLevel.player.posX + 64000) - posX) / getDuration());
                } else if (counters[7] == 1) {
                    beginForcedAction(24);
                    scaleY(((RunnerLevel.player.posX + 64000) - posX) / getDuration());
                }
                setFlagsBit(1);
                return;
            case 4:
                velX = 7168;
                decrementTimer();
                beginQueuedAction(23);
                setFlagsBit(1);
                return;
            case 5:
                resetState();
                velY = -512;
                return;
            case 9:
                resetState();
                beginQueuedAction(21);
                return;
            case 7:
                // (cameraY + 100) is shifted as a whole. Only Y is placed here, and posX is left
                // unchanged.
                setY(Enemy.cameraY + 100 << 8);
                beginAction(22);
                clearFlags(16);
                return;
            case 8:
                beginAction(22);
                clearFlags(16);
                animValue = 70;
                animTarget = 100;
                // Unlike the other 70-to-100 branches, the frame count here is a fixed 25 rather
                // than getDuration().
                easeFrames = 25;
                return;
            case 10:
                // Same placement as kind 0 state 8, but the offset comes from GLLib.aD().
                setPosX(Enemy.cameraX + GLLib.aD() + 150 << 8);
                beginAction(22);
                clearFlags(16);
                return;
            case 11:
                resetState();
                counters[0] = 0;
                beginQueuedAction(26);
                return;
            case 12:
                beginAction(22);
                return;
            }
            return;
        case 6:
            switch (state) {
            case 1:
                setVelX(3840);
                setInput(0, 0);
                beginAction(0);
                return;
            case 2:
                resetState();
                return;
            case 3:
                GameScreen.panelVisible = true;
                // The panel frame defaults to 27. A panelAnim of 2 selects 38 and a panelAnim of 1
                // selects 39.
                int panelAnim = GLLib.s(0, 3);
                int panelFrame = 27;
                if (panelAnim == 2) {
                    panelFrame = 38;
                } else if (panelAnim == 1) {
                    panelFrame = 39;
                }
                GameScreen.panel.playAnim(panelFrame, -1);
                // exitFrames restarts at baseSpeed (90) each time the panel is shown. State 4
                // hides the panel again.
                exitFrames = baseSpeed;
                beginAction(1);
                return;
            case 4:
                beginQueuedAction(2);
                GameScreen.panelVisible = false;
                return;
            case 5:
                beginAction(0);
                return;
            case 6:
                setInput(0, 0);
                setVelX(Enemy.anchorX << 8);
                return;
            case 7:
                // Two actors are spawned at the same offset point. The first, stored in the
                // player's slot 30, moves at (5120, 1792). The second moves at 7680 horizontally
                // only.
                Enemy enemy = spawnAt(153, 16, 3);
                RunnerLevel.player.slots[30] = enemy;
                enemy.ownerId = ownerId;
                enemy.setPosition(this.posX + this.spawnOffset[0],
                        this.posY + this.spawnOffset[1]);
                enemy.setVelX(5120);
                enemy.setVelY(1792);
                Enemy enemy2 = spawnAt(153, 16, 4);
                enemy2.ownerId = ownerId;
                enemy2.setPosition(this.posX + this.spawnOffset[0],
                        this.posY + this.spawnOffset[1]);
                enemy2.setVelX(7680);
                // Player auto-scroll is turned off at the same time; kind 16 state 14 does the
                // same.
                RunnerLevel.player.autoScroll = false;
                beginAction(5);
                setVelX(6144);
                return;
            case 8:
                // Copies RunnerLevel.maxDistance into the player's lastDistance before action 10.
                RunnerLevel.player.lastDistance = RunnerLevel.maxDistance;
                beginAction(10);
                return;
            case 9:
                // States 9, 10 and 11 share this setup: match the player's Y, zero counters[0] and
                // run at 6144 (24 << 8). State 10 also queues action 11 and sets volume and time
                // limit, and state 11 begins action 0.
                this.posY = RunnerLevel.player.posY;
                counters[0] = 0;
                setVelX(6144);
                setInput(256, 0);
                return;
            case 10:
                this.posY = RunnerLevel.player.posY;
                counters[0] = 0;
                setVelX(6144);
                beginQueuedAction(11);
                setInput(256, 0);
                GameScreen.setVolume(10);
                GameScreen.setTimeLimit(12);
                return;
            case 11:
                this.posY = RunnerLevel.player.posY;
                counters[0] = 0;
                setVelX(6144);
                beginAction(0);
                setInput(256, 0);
                return;
            case 12:
                // States 12 and 14 place the enemy at random. For example, cameraX 400 and offset
                // 30 give posX (400 + 30 + 50) << 8 = 122880, and posY is (cameraY + counters[3])
                // << 8. They differ only in delay (20 or 200) and animValue (40 or 100).
                delay = 20;
                animValue = 40;
                counters[2] = GLLib.s(600, 700);
                counters[3] = GLLib.s(100, 180);
                posX = Enemy.cameraX + GameScreen.getRandomOffset() + 50 << 8;
                posY = Enemy.cameraY + counters[3] << 8;
                setVelocity(-256, 0);
                setInput(-256, 0);
                setRange(17);
                return;
            case 13:
                delay = 20;
                // States 13, 15 and 19 set the same launch of 5120 (20 << 8) with input 256. They
                // differ only in delay and animValue.
                setVelocity(5120, 0);
                setInput(256, 0);
                animValue = 40;
                setRange(17);
                return;
            case 14:
                delay = 200;
                animValue = 100;
                counters[2] = GLLib.s(600, 700);
                counters[3] = GLLib.s(100, 180);
                posX = Enemy.cameraX + GameScreen.getRandomOffset() + 50 << 8;
                posY = Enemy.cameraY + counters[3] << 8;
                setVelocity(-256, 0);
                setInput(-256, 0);
                setRange(17);
                return;
            case 15:
                delay = 200;
                setVelocity(5120, 0);
                setInput(256, 0);
                animValue = 100;
                setRange(17);
                return;
            case 16:
                setRange(17);
                return;
            case 17:
                // counters[4] is cleared before switching to range 18.
                counters[4] = 0;
                setRange(18);
                return;
            case 18:
                playAnim(19, 1);
                return;
            case 19:
                delay = 200;
                setVelocity(5120, 0);
                setInput(256, 0);
                animValue = 100;
                setRange(17);
                return;
            }
            return;
        case 7:
            switch (state) {
            case 0:
                beginQueuedAction(0);
                return;
            case 1:
                resetState();
                counters[0] = 0;
                // Kinds 7, 8 and 17 queue action 5 plus the value from GLLib.s(0, 2) after
                // clearing state and counters[0].
                beginQueuedAction(5 + GLLib.s(0, 2));
                return;
            case 2:
                clearFlags(2097152);
                beginQueuedAction(7);
                setLaunchVelocity();
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                decrementTimer();
                beginQueuedAction(9);
                setFlagsBit(1);
                return;
            case 5:
                setFlags(2097152);
                // Kind 7 sets bit 21 and moves at -3072, where kind 8 state 5 moves at +2048 with
                // action 15.
                velX = -3072;
                beginAction(16);
                return;
            case 6:
                resetState();
                setFacingVelocity(0, 2048);
                return;
            case 21:
                beginQueuedAction(0);
                return;
            case 7:
                beginQueuedAction(14);
                clearFlags(16);
                if (this.params[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.params[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 8:
                beginQueuedAction(14);
                clearFlags(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 20:
                RunnerLevel.player.slots[17] = null;
                return;
            }
            return;
        case 8:
            switch (state) {
            case 0:
                beginQueuedAction(0);
                return;
            case 1:
                resetState();
                counters[0] = 0;
                beginQueuedAction(5 + GLLib.s(0, 2));
                return;
            case 2:
                clearFlags(2097152);
                beginQueuedAction(7);
                setLaunchVelocity();
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                decrementTimer();
                beginQueuedAction(9);
                setFlagsBit(1);
                return;
            case 5:
                velX = 2048;
                beginAction(15);
                return;
            case 6:
                resetState();
                setFacingVelocity(0, 2048);
                return;
            case 21:
                beginQueuedAction(2);
                return;
            case 7:
                beginQueuedAction(14);
                clearFlags(16);
                if (this.params[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.params[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 8:
                beginQueuedAction(14);
                clearFlags(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 9:
                // Sets bit 21 before handleTap(4, 5).
                setFlags(2097152);
                handleTap(4, 5);
                return;
            case 10:
                setFacingVelocity(2048, 2048);
                return;
            case 20:
                RunnerLevel.player.slots[17] = null;
                return;
            }
            return;
        case 11:
            switch (state) {
            case 1:
                // posX starts at the camera's left edge in fixed point. posY comes from
                // findGroundRow, and when that returns -1 no velocity is set and posY stays -1.
                posX = Enemy.cameraX << 8;
                posY = RunnerLevel.player.findGroundRow();
                if (posY != -1) {
                    setVelocity(RunnerLevel.player.velX + 1280, 0);
                }
                clearFlags(16);
                return;
            case 2:
                setVelocity(RunnerLevel.player.velX, 0);
                // TrackData is compared by reference with GameScreen.fonts[1]. States 2, 3 and 5
                // use the same identity test to choose their variant.
                if (TrackData == GameScreen.fonts[1]) {
                    beginAction(8);
                }
                counters[4] = 0;
                return;
            case 3:
                if (TrackData == GameScreen.fonts[1]) {
                    handleTap(9, 5);
                } else {
                    handleTap(6, 5);
                }
                return;
            case 5:
                if (TrackData == GameScreen.fonts[1]) {
                    // In the fonts[1] variant the enemy jumps getScaled(400) ahead and runs 3072
                    // faster than the player. Otherwise it runs 1280 faster from where it is.
                    setPosX(posX + getScaled(400));
                    setVelocity(RunnerLevel.player.velX + 3072, 0);
                } else {
                    setVelocity(RunnerLevel.player.velX + 1280, 0);
                }
                if (TrackData == GameScreen.fonts[1]) {
                    handleTap(18, -86065491);
                } else {
                    handleTap(16, -86065491);
                }
                return;
            case 6:
                // Clears bit 21, sets vertical speed -2048 with input (0, 512), and eases from 100
                // up to 130 over the action's duration.
                clearFlags(2097152);
                setVelY(-2048);
                setInput(0, 512);
                resetMotion();
                beginQueuedAction(45);
                animValue = 100;
                animTarget = 130;
                easeFrames = getDuration();
                return;
            default:
                return;
            }
        case 13:
            switch (state) {
            case 0:
                beginAction(29);
                return;
            case 2:
                beginQueuedAction(12);
                setLaunchVelocity();
                return;
            case 3:
                decrementTimer();
                // Same step formula as kind 5 state 3, but the target lies 94720 (370 << 8) past
                // the player when counters[7] is 1, and 64000 (250 << 8) otherwise. velY is zeroed
                // afterwards.
                if (counters[7] != 1) {
                    scaleY(((RunnerLevel.player.posX + 64000) - posX)
                            / getDuration());
                } else if (counters[7] == 1) {
                    scaleY(((RunnerLevel.player.posX + 94720) - posX)
                            / getDuration());
                }
                velY = 0;
                return;
            case 4:
                velX = 7168;
                decrementTimer();
                setFlagsBit(1);
                return;
            case 5:
                velX = 3584;
                // State 5 applies input (0, 1024) at speed 3584. State 6 sets velY 1536 directly
                // instead.
                setInput(0, 1024);
                return;
            case 6:
                velX = 3584;
                velY = 1536;
                return;
            case 7:
                // Incrementing then clamping keeps the shared tally at most 2. The sequence 0, 1,
                // 2 is followed by 3 clamped back to 2.
                missCount++;
                if (missCount >= 2) {
                    missCount = 2;
                }
                beginAction(29);
                clearFlags(16);
                return;
            case 8:
                velX = 3584;
                beginAction(29);
                return;
            case 9:
                resetState();
                beginAction(28);
                velX = -2048;
                return;
            case 10:
                resetState();
                velX = 3584;
                // Clears state and moves at 3584 before handleTap(27, 9); state 9 instead moves at
                // -2048 with action 28.
                handleTap(27, 9);
                return;
            }
            return;
        case 14:
            switch (state) {
            case 0:
                beginQueuedAction(0);
                return;
            case 1:
                setFlags(2097152);
                beginQueuedAction(0);
                return;
            case 2:
                // Kind 14 calls resetMotion before the launch and before approachPlayer, where
                // kinds 0 and 21 do not.
                resetMotion();
                clearFlags(2097152);
                beginQueuedAction(7);
                setLaunchVelocity();
                return;
            case 3:
                resetMotion();
                approachPlayer();
                return;
            case 4:
                handleTap(40, 5);
                return;
            case 5:
                // Charges at 5632 (22 << 8) and arms attackTimer with 40.
                velX = 5632;
                attackTimer = 40;
                beginAction(42);
                return;
            case 6:
                beginQueuedAction(43);
                return;
            case 7:
                clearFlags(2097152);
                velY = -2048;
                setInput(0, 512);
                resetMotion();
                beginQueuedAction(46);
                animValue = 100;
                animTarget = 130;
                easeFrames = getDuration();
                return;
            case 8:
                setFacingVelocity(2048, 2048);
                beginAction(42);
                return;
            }
            return;
        case 15:
            switch (state) {
            case 0:
                beginQueuedAction(30);
                return;
            case 2:
                beginQueuedAction(18);
                setLaunchVelocity();
                return;
            case 5:
                // The shared hit tally is clamped at 2, then the enemy recoils at -2048 with
                // action 31.
                hitCount++;
                if (hitCount >= 2) {
                    hitCount = 2;
                }
                velX = -2048;
                beginAction(31);
                return;
            case 6:
                resetState();
                setFacingVelocity(0, 2048);
                beginAction(30);
                return;
            case 9:
                setFlags(2097152);
                handleTap(30, 5);
                return;
            }
            return;
        case 16:
            switch (state) {
            case 1:
                setVelX(3840);
                setInput(0, 0);
                beginAction(17);
                return;
            case 2:
                // counters[11] is loaded with 4 here, and each state-4 entry fires a shot and
                // decrements it. After four shots it reaches 0, and state 11 then calls
                // LevelSegment.advance().
                counters[11] = 4;
                GameScreen.requestRedraw(1);
                handleTap(20, 4);
                return;
            case 4:
                fireShot();
                counters[11]--;
                // Sets bit 29 (536870912) on the player after each shot.
                RunnerLevel.player.markFlag(536870912);
                beginQueuedAction(21);
                return;
            case 5:
                GameScreen.enableItem(GameScreen.randomRange(0, 2) + 27);
                // counters[7] of 3 spawns a new linked actor with flags 128 and 4 and stores it in
                // slots[0]. A counters[7] of 1 only replays animation 28 on an existing slots[0].
                if (counters[7] == 3) {
                    Enemy boss2 = spawnActor(161, this.posX, this.posY, 16, 27,
                            0, 0);
                    boss2.ownerId = ownerId;
                    boss2.setFlags(128);
                    boss2.setFlags(4);
                    this.slots[0] = boss2;
                } else if (counters[7] == 1 && this.slots[0] != null) {
                    this.slots[0].playAnim(28, -1);
                }
                if (LevelSegment.hasPendingPick()) {
                    // LevelSegment.advance() runs at most once, and only when a pick is pending
                    // and counters[7] equals some entry of GameScreen.sfxIds. The break stops
                    // further matches.
                    for (int n = 0; n < GameScreen.sfxIds.length; n++) {
                        if (counters[7] == GameScreen.sfxIds[n]) {
                            LevelSegment.advance();
                            break;
                        }
                    }
                }
                beginQueuedAction(26);
                return;
            case 6:
                counters[4] = 0;
                // counters[5] gets 2000 before range 18. State 8 uses 3000 with range 1.
                counters[5] = 2000;
                setRange(18);
                return;
            case 7:
                if (ScriptRunner.skipped) {
                    playAnim(18, 1);
                } else {
                    playAnim(19, 1);
                }
                return;
            case 8:
                counters[4] = 0;
                counters[5] = 3000;
                setRange(1);
                return;
            case 9:
                playAnim(2, 1);
                return;
            case 10:
                beginAction(17);
                return;
            case 11:
                handleTap(18, 4);
                if (counters[11] <= 0) {
                    LevelSegment.advance();
                }
                return;
            case 12:
                // While paused, the enemy only gets speed 6144. Otherwise it is placed at
                // getScaled(cameraX + getAnchor() - 120).
                if (GameScreen.paused) {
                    setVelX(6144);
                } else {
                    setPosX(getScaled((Enemy.cameraX + getAnchor()) - 120));
                }
                beginAction(17);
                return;
            case 13:
                setVelX(2048);
                setInput(0, 0);
                beginAction(17);
                return;
            case 14:
                // Selects the next segment and resets the frame flag before spawning the second
                // launched actor, as kind 6 state 7 does.
                LevelSegment.selectNext(true);
                GameScreen.resetFrameFlag();
                Enemy boss = spawnAt(153, 16, 4);
                boss.ownerId = ownerId;
                boss.setPosition(this.posX + this.spawnOffset[0],
                        this.posY + this.spawnOffset[1]);
                boss.setVelX(7680);
                RunnerLevel.player.autoScroll = false;
                beginAction(5);
                setVelX(6144);
                // The linked actor is released and the slot nulled, so a later check of slots[0]
                // sees no actor.
                if (this.slots[0] != null) {
                    this.slots[0].release();
                    this.slots[0] = null;
                }
                return;
            case 15:
                if (GameScreen.paused) {
                    setPosX(getScaled((Enemy.cameraX + getAnchor()) + 80));
                    setVelX(3840);
                } else {
                    setPosX(getScaled((Enemy.cameraX + getAnchor()) - 120));
                }
                beginAction(17);
                return;
            }
            return;
        case 17:
            switch (state) {
            case 0:
                if (TrackData == GameScreen.fonts[38]) {
                    beginQueuedAction(0);
                } else {
                    beginQueuedAction(0);
                }
                return;
            case 1:
                beginQueuedAction(2);
                return;
            case 2:
                clearFlags(2097152);
                // In the fonts[38] track variant the launch queues action 9 instead of 7; kind 17
                // state 2 applies no launch velocity itself.
                if (TrackData == GameScreen.fonts[38]) {
                    beginQueuedAction(9);
                } else {
                    beginQueuedAction(7);
                }
                return;
            case 3:
                resetMotion();
                approachPlayer();
                return;
            case 4:
                // In the fonts[38] variant, state 4 sets flag 1 and returns to action 0. Otherwise
                // the enemy moves at 2560 with action 15.
                if (TrackData == GameScreen.fonts[38]) {
                    setFlags(1);
                    beginAction(0);
                } else {
                    velX = 2560;
                    beginAction(15);
                }
                return;
            case 5:
                handleTap(4, 4);
                return;
            case 6:
                resetState();
                counters[0] = 0;
                beginQueuedAction(5 + GLLib.s(0, 2));
                return;
            case 7:
                decrementTimer();
                beginQueuedAction(9);
                setFlagsBit(1);
                return;
            case 8:
                resetState();
                setFacingVelocity(0, 2048);
                return;
            case 9:
                setFacingVelocity(2048, 2048);
                return;
            case 10:
                beginQueuedAction(14);
                clearFlags(16);
                if (this.params[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.params[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 11:
                beginQueuedAction(14);
                clearFlags(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 13:
                if (TrackData == GameScreen.fonts[38]) {
                    // The fonts[38] variant also zeroes the player's counters[66] before
                    // handleTap(1, 14).
                    RunnerLevel.player.counters[66] = 0;
                    handleTap(1, 14);
                } else {
                    handleTap(40, 5);
                }
                return;
            case 20:
                RunnerLevel.player.slots[17] = null;
                return;
            case 14:
                beginAction(2);
                return;
            }
            return;
        case 18:
            switch (state) {
            case 1:
                setVelX(3840);
                setInput(0, 0);
                beginAction(2);
                return;
            case 2:
                setInput(0, 0);
                GameScreen.requestRedraw(1);
                beginQueuedAction(3);
                return;
            case 3:
                // The timer is decremented only while counters[7] is positive.
                if (counters[7] > 0) {
                    decrementTimer();
                }
                // counters[12] drops by one only while flag bit 1 is clear, and setting the bit
                // blocks a second drop. For example, counters[12] = 1 with the bit clear becomes
                // 0, and the enemy moves to phase 13. Otherwise it forces action 7.
                if (counters[12] > 0 && !hasFlagBit(1)) {
                    setFlagsBit(1);
                    counters[12]--;
                    GameScreen.enableItem(GameScreen.randomRange(0, 2) + 22);
                }
                if (counters[12] <= 0) {
                    setActionPhase(13);
                } else {
                    beginForcedAction(7);
                }
                return;
            case 5:
                counters[0] = 0;
                // States 5, 6 and 12 decrement counters[11]. State 10 reloads it to 2, and state
                // 11 advances the segment once it is 0 or less.
                counters[11]--;
                beginQueuedAction(9);
                return;
            case 6:
                counters[0] = 0;
                counters[11]--;
                beginQueuedAction(4);
                return;
            case 7:
                counters[0] = 0;
                beginAction(1);
                return;
            case 8:
                counters[0] = 0;
                beginAction(1);
                return;
            case 9:
                beginQueuedAction(2);
                return;
            case 10:
                counters[11] = 2;
                LevelSegment.advance();
                beginAction(0);
                return;
            case 11:
                if (counters[11] <= 0) {
                    LevelSegment.advance();
                }
                counters[4] = 0;
                // State 11 sets counters[5] to 3000 and state 12 sets it to 5000, each with
                // counters[4] cleared.
                counters[5] = 3000;
                beginAction(0);
                return;
            case 12:
                counters[11]--;
                counters[4] = 0;
                counters[5] = 5000;
                counters[0] = 0;
                beginAction(0);
                return;
            case 13:
                // Phase 13, reached from state 3 when counters[12] runs out, moves to the next
                // segment before queuing action 8.
                LevelSegment.selectNext(true);
                GameScreen.resetFrameFlag();
                beginQueuedAction(8);
                return;
            case 14:
                counters[0] = 0;
                beginAction(1);
                return;
            }
            return;
        case 19:
            switch (state) {
            case 0:
                beginQueuedAction(47);
                return;
            case 1:
                // Clamps the shared dash tally at 2, sets bit 21 and backs off at -1536.
                dashCount++;
                if (dashCount >= 2) {
                    dashCount = 2;
                }
                setFlags(2097152);
                velX = -1536;
                beginAction(47);
                GameScreen.enableItem(44);
                return;
            case 2:
                beginQueuedAction(48);
                return;
            case 3:
                spawnChild();
                // The lane is reset and hint 65 is shown only when the player has neither item.
                // Phase 2 is entered either way.
                if (!RunnerLevel.hasItemA() && !RunnerLevel.hasItemB()) {
                    RunnerLevel.player.setLane(-1);
                    RunnerLevel.showHint(65);
                }
                setActionPhase(2);
                return;
            case 4:
                spawnChild();
                return;
            case 5:
                beginQueuedAction(14);
                clearFlags(16);
                if (this.params[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.params[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 6:
                beginQueuedAction(14);
                clearFlags(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 7:
                resetState();
                setFacingVelocity(0, 2048);
                return;
            }
            return;
        case 21:
            switch (state) {
            case 0:
                // Kind 21 repeats kind 0's core states without the item toggles in states 4 and 21
                // and without states 5, 6 and 22.
                beginQueuedAction(0 + GLLib.s(0, 3));
                return;
            case 1:
                counters[0] = 0;
                beginQueuedAction(5);
                return;
            case 2:
                clearFlags(2097152);
                beginQueuedAction(13);
                setLaunchVelocity();
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                decrementTimer();
                beginForcedAction(8);
                setFlagsBit(1);
                return;
            case 21:
                if (counters[7] != 3) {
                    beginAction(0);
                } else {
                    beginAction(this.params[5]);
                }
                setFlags(2097152);
                clearFlags(16);
                return;
            case 8:
                setPosX(Enemy.cameraX + GameScreen.getRandomOffset() + 150 << 8);
                beginAction(16);
                clearFlags(16);
                return;
            case 20:
                RunnerLevel.player.slots[17] = null;
                return;
            }
            return;
        case 22:
            switch (state) {
            case 1:
                // Same entry as kind 11 state 1, plus a redraw request when isVariantG() holds.
                posX = Enemy.cameraX << 8;
                posY = RunnerLevel.player.findGroundRow();
                if (posY != -1) {
                    setVelocity(RunnerLevel.player.velX + 1280, 0);
                }
                clearFlags(16);
                if (isVariantG()) {
                    GameScreen.requestRedraw(1);
                }
                return;
            case 2:
                LevelSegment.selectNext(true);
                GameScreen.resetFrameFlag();
                beginQueuedAction(12);
                return;
            case 3:
                GameScreen.enableItem(71 + GameScreen.randomRange(0, 2));
                // counters[7] counts down but never below 0.
                if (counters[7] > 0) {
                    counters[7]--;
                }
                // For example, counters[12] = 3 with bit 1 clear becomes 2, which triggers
                // LevelSegment.advance(). Because 2 is still positive, the enemy then forces
                // action 14. Phase 2 follows once counters[12] reaches 0.
                if (counters[12] > 0 && !hasFlagBit(1)) {
                    setFlagsBit(1);
                    counters[12]--;
                }
                if (counters[12] == 2) {
                    LevelSegment.advance();
                }
                if (counters[12] <= 0) {
                    setActionPhase(2);
                } else {
                    beginForcedAction(14);
                }
                return;
            case 4:
                setVelocity(RunnerLevel.player.velX, 0);
                beginAction(1);
                counters[4] = 0;
                return;
            case 5:
                resetState();
                counters[0] = 0;
                GameScreen.enableItem(70);
                beginForcedAction(2);
                return;
            case 6:
                beginAction(6);
                counters[4] = 0;
                return;
            case 12:
                GameScreen.enableItem(73);
                if (isVariantG()) {
                    // The variant decides the next action: 11 when isVariantG(), otherwise 10.
                    beginQueuedAction(11);
                } else {
                    beginQueuedAction(10);
                }
                return;
            case 13:
                beginQueuedAction(5);
                return;
            case 15:
                // States 15 and 16 shift posX by getScaled(400) in opposite directions. State 16
                // also clears counters[4].
                setPosX(posX + getScaled(400));
                beginQueuedAction(7);
                return;
            case 17:
                GameScreen.enableItem(74);
                beginQueuedAction(13);
                return;
            case 18:
                GameScreen.enableItem(70);
                beginQueuedAction(15);
                return;
            case 11:
                markFlag(1);
                counters[0] = 0;
                GameScreen.enableItem(73);
                beginQueuedAction(9);
                return;
            case 10:
                beginQueuedAction(3);
                return;
            case 14:
                if (!isVariantG()) {
                    beginQueuedAction(8);
                }
                return;
            case 16:
                setPosX(posX - getScaled(400));
                counters[4] = 0;
                beginQueuedAction(6);
                return;
            case 25:
                beginQueuedAction(6);
                return;
            case 19:
                // Reloads the countdown that state 3 decrements.
                counters[7] = 5;
                beginAction(6);
                return;
            // These states and any state not listed leave the enemy unchanged.
            case 7:
            case 8:
            case 9:
            case 20:
            default:
                return;
            }
        case 23:
            switch (state) {
            case 0:
                beginQueuedAction(8);
                return;
            case 1:
                resetState();
                counters[0] = 0;
                GameScreen.enableItem(73);
                beginQueuedAction(23);
                // Releases the linked actor if one is held; the slot itself is not cleared here.
                if (this.slots[0] != null) {
                    this.slots[0].release();
                }
                return;
            case 2:
                clearFlags(2097152);
                beginQueuedAction(21);
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                decrementTimer();
                beginQueuedAction(20);
                setFlagsBit(1);
                return;
            case 5:
                // Clamps the shared bump tally at 2, sets bit 21 and recoils at -3072 with action
                // 18.
                bumpCount++;
                if (bumpCount >= 2) {
                    bumpCount = 2;
                }
                setFlags(2097152);
                velX = -3072;
                beginAction(18);
                return;
            case 6:
                resetState();
                setFacingVelocity(0, 2048);
                return;
            case 21:
                beginQueuedAction(22);
                return;
            case 7:
                beginQueuedAction(6);
                clearFlags(16);
                if (this.params[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.params[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 8:
                beginQueuedAction(6);
                clearFlags(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 9:
                resetState();
                GameScreen.enableItem(74);
                beginQueuedAction(24);
                return;
            case 20:
                // Unlike state 20 of the other kinds, this one also clears bit 21.
                clearFlags(2097152);
                RunnerLevel.player.slots[17] = null;
                return;
            }
            return;
        }
    }

    // Hits the children and the nearby enemies that lie inside this one's bounds.
    private void checkCollisions() {
        // Tile ids for this enemy go into the static Enemy.scratchIds. The array is then held as
        // playerTiles and compared against each child and neighbour.
        spawnGroup(Enemy.scratchIds, 0);
        int[] playerTiles = Enemy.scratchIds;
        // Children are expected to be packed from index 0, because the first null ends the loop.
        for (int i = 0; i < this.childCount; i++) {
            Enemy child = (Enemy) this.children[i];
            if (child == null) {
                break;
            }
            // imune is true when params[7] is 0, 2, 3 or 4 and false for any other value. For
            // example, 4 gives true and 1 gives false.
            boolean imune = child.params[7] != 0 && child.params[7] != 4
                    && child.params[7] != 2 && child.params[7] != 3 ? false
                    : true;
            // The child must be imune, in state 0, share a tile with playerTiles, and have its
            // position inside collisionBounds.
            if (imune && child.state == 0
                    && sharesTile(child.tileIds, playerTiles)
                    && containsPoint(child.posX, child.posY,
                            Enemy.collisionBounds)) {
                // The child spawns actor type 4 at this enemy's position, this enemy is registered
                // with the player, and the child moves to phase 1 and triggers a random event.
                child.spawnActor(4, this.posX, this.posY, 14, 0, 0, 0);
                RunnerLevel.player.registerEnemy(this);
                child.setActionPhase(1);
                child.triggerRandomEvent();
            }
        }
        for (int i = 0; i < this.neighborCount; i++) {
            Enemy neighbor = (Enemy) this.neighbors[i];
            // Null entries, this enemy itself and neighbours with flag 16 are skipped rather than
            // ending the loop.
            if (neighbor == null || neighbor == this
                    || neighbor.hasFlag(16)) {
                continue;
            }
            // The neighbour's tiles go into a separate static array, scratchIdsB, so the array
            // held as playerTiles is not handed to neighbor.spawnGroup.
            neighbor.spawnGroup(Enemy.scratchIdsB, 0);
            int[] neighborTiles = Enemy.scratchIdsB;
            // Flag bit 4 is set on every neighbour hit below. While that bit stays set, the same
            // neighbour is skipped, which keeps it from being hit twice.
            if (neighbor.hasFlagBit(4) || hasOverlap(neighborTiles)) {
                continue;
            }
            // The neighbour's position must lie inside collisionBounds, it must share a tile with
            // playerTiles, and it must not be in state 2, 3 or 4.
            if (containsPoint(neighbor.posX, neighbor.posY,
                    Enemy.collisionBounds)
                    && sharesTile(neighborTiles, playerTiles)
                    && neighbor.state != 2 && neighbor.state != 3
                    && neighbor.state != 4) {
                // The hit mark is set before the spawn and phase change, so any later pass skips
                // this neighbour.
                neighbor.setFlagsBit(4);
                neighbor.spawnActor(4, neighbor.posX, neighbor.posY, 14, 0, 0,
                        -95);
                GameScreen.disableItem(56);
                int s = neighbor.counters[8];
                // Only kinds outside the listed set move to phase 4. For example, a kind-0
                // neighbour enters phase 4, while a kind-12 neighbour only gets the spawn and the
                // item change.
                boolean special = true;
                if (s == 12 || s == 13 || s == 14 || s == 8 || s == 3 || s == 16
                        || s == 6 || s == 17 || s == 20 || s == 22 || s == 18
                        || s == 15 || s == 11) {
                    special = false;
                }
                if (special) {
                    neighbor.setActionPhase(4);
                }
            }
        }
    }

}
