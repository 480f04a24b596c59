/*
 * The player: the runner that Entity.create builds for record type 0 ({0, groupId, x, y, sprite,
 * anim, flags, priority}; Entity.init reads them). It runs forward on its own while autoScroll is
 * set, falls under gravity onto the ground segments and solid tiles, and answers the keys that
 * Entity.readInput polls: keyLeft (left half of the screen, or key 0x404) jumps and keyLeftHeld
 * (holding it) jumps higher; keyRight (right half, or key 0x4020) throws what it carries, or dives
 * while in the air, and is the key tryGrab waits for; keyRightHeld (holding the right half) ducks.
 * Cells (subState, state) as setCell keeps them: 0 running, 1 hurt (state 18), 2 in the air,
 * 3 ducking, 9 dead. Health is Entity's feature-2 counter; a hit takes the shield (powerState 2)
 * first. A run ends when the death animation is over: isRunOver() turns true.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public class RunnerLevel extends Enemy {
    public static RunnerLevel player;

    static final int SUB_RUN = 0, SUB_HURT = 1, SUB_AIR = 2, SUB_DUCK = 3, SUB_DEAD = 9;
    static final int ANIM_RUN = 0, ANIM_JUMP = 1, ANIM_FALL = 2, ANIM_HURT = 3, ANIM_DUCK = 4;
    static final int MAX_HEALTH = 3;
    static final int GRAVITY = 512, JUMP_SPEED = -4096, DIVE_SPEED = 4096;
    /** Time in ms the player stays protected after a hit or a lost shield. */
    static final int PROTECT_MS = 1500;
    static final int DEATH_MS = 2000;

    /** Distance run in earlier map parts, in pixels; Entity adds a part's width at each switch. */
    static int totalDistance;
    /** Distance of this run in pixels (the HUD shows distance / 32). */
    static int distance;
    /** Best distance over the runs, in pixels. */
    static int maxDistance;
    static int coins;
    /** Power-up bits: 2 magnet, 4 beam immunity, 8 shield, 16 extra life, 32 wide beam test. */
    static int powerUps;
    /**
     * Normal run speed in pixels per frame: a little above the camera's least step
     * (Enemy.minCameraStep, 17): at the camera's top step (Enemy.maxCameraStep, 20) the view keeps
     * the player 160 pixels from its left edge, and a player left behind catches up.
     */
    static int normalSpeed = 20;
    /** Coins paid by pickup 1 at full health. */
    static int pickupCoins = 10;
    /** Coins paid by a completed coin group. */
    static int groupCoins = 5;
    /** Checkpoint set by the scripts; -1 once a script placed the player itself. */
    static int spawnIndex = -1;
    /** Run distances in pixels at which the track stops lie; trackPosition indexes them. */
    static int[] trackStopCodes = {0};
    static boolean runOver;
    static int stage;
    static boolean finishing;
    static Animation hint;

    int prevX, prevY;
    /** 0 normal, 2 shielded (addPowerUp(8)); loseShield takes it back. */
    int powerState;
    /** 0 while the player runs; anything else pauses the type-66 animations. */
    int pauseState;
    /** The player runs forward on its own while this is set. */
    boolean autoScroll = true;
    int trackPosition;
    int lastDistance;
    /** Count of enemies that registered an attack this frame; a trap waits while it is above 0. */
    int pendingCount;
    boolean active = true;
    boolean frozen;
    Animation[] parts = new Animation[24];
    private int protectTimer;
    private int stunTimer;
    private int deathTimer;
    private Enemy carried;
    private Enemy target;
    private int targetRange;
    private int pendingNext;

    public RunnerLevel() {
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new Animation();
        }
    }

    /**
     * Entity's events for type 0: -1/-2 set up, 0 update, 1 after the animation step, 2 draw,
     * 4 entered a new cell, 5 rebuild bounds, 6 removal.
     */
    public void handlePlayerEvent(int event, int a, int b) {
        switch (event) {
            case -1:
            case -2:
                vars[getVarIndex(type, 2) + 1] = GameScreen.encodeValue(MAX_HEALTH);
                setCounter(MAX_HEALTH);
                if (bbox == null) {
                    bbox = new int[4];
                }
                runOver = false;
                finishing = false;
                distance = 0;
                totalDistance = 0;
                powerState = 0;
                powerUps = 0;
                setCell(SUB_RUN, 0);
                setVelocity(normalSpeed << 8, 0);
                refreshPlayerBounds();
                break;
            case 0:
                updatePlayer();
                break;
            case 1:
                prevX = worldX;
                prevY = worldY;
                break;
            case 2:
                // Flickers while protected after a hit.
                if (!isFlagSet(16) && (protectTimer <= 0 || (protectTimer / 100 & 1) == 0)) {
                    drawRotated();
                }
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i].getAnimId() >= 0 && parts[i].getSprite() != null) {
                        parts[i].setPosition(screenX, screenY);
                        parts[i].update(GameScreen.frameDelta);
                        parts[i].draw();
                    }
                }
                if (hint != null && hint.getSprite() != null) {
                    hint.setPosition(screenX, screenY - 100);
                    hint.update(GameScreen.frameDelta);
                    hint.draw();
                }
                break;
            case 4:
                // A hurt state (18) entered from any sub-state plays the hurt animation once.
                switch (state == 18 ? SUB_HURT : subState) {
                    case SUB_RUN:
                        setAnim(ANIM_RUN, -1);
                        break;
                    case SUB_AIR:
                        setAnim(velY < 0 ? ANIM_JUMP : ANIM_FALL, -1);
                        break;
                    case SUB_DUCK:
                        setAnim(ANIM_DUCK, -1);
                        break;
                    case SUB_HURT:
                        setAnim(ANIM_HURT, 1);
                        break;
                }
                break;
            case 5:
                refreshPlayerBounds();
                break;
            case 6:
                if (player == this) {
                    player = null;
                }
                break;
        }
    }

    private void refreshPlayerBounds() {
        if (getSprite() != null) {
            getFrameCollision(bounds, 0);
        } else {
            clearRect(bounds);
        }
        // Without a collision rectangle in the frame the body is 40 x 80 pixels above the feet.
        if (isEmptyRect(bounds)) {
            bounds[0] = worldX - 5120;
            bounds[1] = worldY - 20480;
            bounds[2] = worldX + 5120;
            bounds[3] = worldY;
        }
        System.arraycopy(bounds, 0, bbox, 0, 4);
    }

    private boolean onGround() {
        return findSegment(worldX, worldY + 256) >= 0 || isSolidTile(worldX, worldY + 256);
    }

    private void updatePlayer() {
        int dt = GameScreen.frameDelta;
        pendingCount = pendingNext;
        pendingNext = 0;
        if (protectTimer > 0) {
            protectTimer -= dt;
        }
        // A trap that stopped the player (stopMoving, setTimer) lets it run on when the time is up.
        if (stunTimer > 0 && --stunTimer == 0) {
            autoScroll = true;
        }
        if (subState == SUB_DEAD) {
            deathTimer += dt;
            if (!runOver && (isAnimEnded() || deathTimer >= DEATH_MS)) {
                runOver = true;
            }
            return;
        }
        if (!frozen) {
            // Hurt (18) and stopped (13) states last until their animation ends; a trap's
            // knock-back (setDirection(-1)) ends with them and the player runs forward again.
            if ((state == 18 || state == 13) && isAnimEnded()) {
                autoScroll = true;
                clearBit1();
                setCell(onGround() ? SUB_RUN : SUB_AIR, 0);
            }
            if (!isFlagSet(0x10000000) && stunTimer == 0 && state != 18 && state != 13) {
                readKeys();
            }
            if (autoScroll && state != 18 && state != 13) {
                int run = normalSpeed << 8;
                setVelX(isFacingRight() ? run : -run);
            }
            if (subState == SUB_AIR) {
                // Holding keyLeftHeld while rising halves the gravity, so the jump goes higher.
                setInput(0, velY < 0 && Entity.keyLeftHeld ? GRAVITY / 2 : GRAVITY);
            }
            applyVelocity();
            land();
        }
        if (carried != null) {
            if (carried.isDead()) {
                carried = null;
            } else {
                carried.moveTo(worldX, worldY - 20480);
            }
        }
        if (target != null && (target.isDead() || Math.abs(target.worldX - worldX) > targetRange << 8)) {
            target = null;
        }
        refreshPlayerBounds();
        distance = totalDistance + ((worldX - startX) >> 8);
        while (trackPosition + 1 < trackStopCodes.length && distance >= trackStopCodes[trackPosition + 1]) {
            trackPosition++;
        }
        if (GameScreen.levelInfo != null && GameScreen.levelInfo[8] > 0 && distance >= GameScreen.levelInfo[8]) {
            finishing = true;
        }
        // The camera's request for the next frame: follow the player (camera zones, ticked after
        // the player, may override it).
        updateCamera(0);
        // Falling 200 pixels below the view ends the run.
        if ((worldY >> 8) > Enemy.cameraY + GameScreen.getScreenHeight() + 200) {
            setSubFlag(8);
            GameScreen.deathCause = 1;
            setDeathAnim(SUB_DEAD, 41);
        }
    }

    private void readKeys() {
        if (Entity.keyLeft && (subState == SUB_RUN || subState == SUB_DUCK)) {
            setVelY(JUMP_SPEED);
            setInput(0, GRAVITY);
            setCell(SUB_AIR, 0);
        }
        if (Entity.keyRight) {
            if (carried != null) {
                setCarried(-1);
                // The tap is spent on the throw: nothing grabs on it (tryGrab).
                Entity.keyRight = false;
            } else if (subState == SUB_AIR) {
                setVelY(DIVE_SPEED);
            }
        }
        if (subState == SUB_RUN && Entity.keyRightHeld) {
            setCell(SUB_DUCK, 0);
        } else if (subState == SUB_DUCK && !Entity.keyRightHeld) {
            setCell(SUB_RUN, 0);
        }
    }

    /** Lands on a ground segment or a solid tile, or starts falling when nothing is underfoot. */
    private void land() {
        if (subState == SUB_AIR) {
            if (landOnGround()) {
                setCell(SUB_RUN, 0);
            }
        } else if (!onGround()) {
            setInput(0, GRAVITY);
            setCell(SUB_AIR, 0);
        }
    }

    /** A hit (negative delta) is ignored while protected, and takes the shield before health. */
    public void addToCounter(int delta) {
        if (delta < 0) {
            if (protectTimer > 0 || hasSubFlag(8)) {
                return;
            }
            if (powerState == 2) {
                loseShield();
                return;
            }
            protectTimer = PROTECT_MS;
        }
        super.addToCounter(delta);
    }

    final void loseShield() {
        powerState = 0;
        powerUps &= ~8;
        protectTimer = PROTECT_MS;
    }

    final void setDeathAnim(int cell, int anim) {
        resetMotion();
        setInput(0, 0);
        setCarried(-1);
        deathTimer = 0;
        setCell(cell, 0);
        setAnim(anim, 1);
    }

    /** On the boss part the player drops what it carries and runs on. */
    final void onBossMap() {
        setCarried(-1);
        frozen = false;
        autoScroll = true;
    }

    final boolean isInvulnerable() {
        return protectTimer > 0 || hasSubFlag(8);
    }

    final boolean isFacingRight() {
        return !hasBit1();
    }

    /** A trap's knock-back: dir -1 moves the player back, facing as it was (it runs on after). */
    final void setDirection(int dir) {
        setVelX(dir < 0 ? -Math.abs(velX) : Math.abs(velX));
    }

    final void stopMoving() {
        setVelX(0);
        autoScroll = false;
        stunTimer = 0;
    }

    /** Takes the player out of its run until the current (stop) state ends. */
    final void stopPlayer() {
        autoScroll = false;
    }

    /** Frames during which the keys are ignored. */
    final void setTimer(int frames) {
        stunTimer = frames;
    }

    final void setActive(boolean active) {
        this.active = active;
    }

    final void setDrawEnabled(boolean enabled) {
        if (enabled) {
            show();
        } else {
            hide();
        }
    }

    /** Back to a plain run after an intro or a script. */
    final void clearPlayerState() {
        resetMotion();
        frozen = false;
        stunTimer = 0;
        autoScroll = true;
        setCell(onGround() ? SUB_RUN : SUB_AIR, 0);
    }

    final void freeze() {
        frozen = true;
        pauseState = 1;
        resetMotion();
    }

    final void unfreeze() {
        frozen = false;
        pauseState = 0;
    }

    /** Ends a script prompt's hold and lets the player run on. */
    final void finishAction() {
        unfreeze();
        autoScroll = true;
    }

    // ---- carrying and enemies ----

    final boolean isCarrying() {
        return carried != null;
    }

    final boolean isCarrying(Enemy enemy) {
        return carried == enemy;
    }

    /** Takes an object or enemy over: the player carries it above its head. */
    final void takeOver(Enemy enemy) {
        if (carried != null && carried != enemy) {
            setCarried(-1);
        }
        carried = enemy;
    }

    /** -1 drops what the player carries, throwing it forward. */
    final void setCarried(int how) {
        if (how == -1 && carried != null) {
            carried.setVelocity(velX + 2048, -1024);
            carried = null;
        }
    }

    /** True when the player's body overlaps rect; with needKey, only on the frame keyRight is pressed. */
    final boolean tryGrab(int[] rect, boolean needKey) {
        return !isEmptyRect(rect) && rectOverlaps(bounds, rect) && (!needKey || Entity.keyRight);
    }

    /** An enemy attacking the player this frame. */
    final void registerEnemy(Enemy enemy) {
        pendingNext++;
    }

    /** Keeps an object tracked while it stays within range pixels of the player. */
    final void chaseTarget(Enemy enemy, int range) {
        target = enemy;
        targetRange = range;
    }

    final void captureEnemy(Enemy enemy, boolean carry) {
        if (carry) {
            takeOver(enemy);
        } else {
            target = enemy;
            targetRange = 800;
        }
    }

    final void releaseEnemy(Enemy enemy) {
        if (target == enemy) {
            target = null;
        }
        if (carried == enemy) {
            carried = null;
        }
    }

    // ---- pickups ----

    final void giveBonus(int amount) {
        coins += amount;
    }

    final void refill() {
        setCounter(getMaxCounter());
    }

    final void addPowerUp(int bits) {
        powerUps |= bits;
        if ((bits & 8) != 0) {
            powerState = 2;
        }
    }

    // ---- statics ----

    static int getCoins() {
        return coins;
    }

    static int getBestDistance() {
        return maxDistance / 32;
    }

    /** Power-up n is bit 1 << n of powerUps (2 beam immunity, 4 extra life, 5 wide beam test). */
    static boolean hasPowerUp(int n) {
        return (powerUps & (1 << n)) != 0;
    }

    /** Any of the bits in mask; -1 asks for any power-up at all. */
    static boolean checkPowerUp(int mask) {
        return (powerUps & mask) != 0;
    }

    /** Pickup 1 pays coins only at full health; otherwise it refills. */
    static boolean canGiveBonus() {
        return player.getCounter() >= player.getMaxCounter();
    }

    static boolean isInvincible() {
        return player.isInvulnerable();
    }

    static boolean isProtected() {
        return player.protectTimer > 0;
    }

    static boolean isDying() {
        return player.hasSubFlag(8);
    }

    static boolean isFinishing() {
        return finishing;
    }

    static boolean isRunOver() {
        return runOver;
    }

    static boolean isFrozen() {
        return player.frozen;
    }

    static boolean isLocked() {
        return Enemy.isLocked;
    }

    static boolean isAutoRun() {
        return player.autoScroll;
    }

    static boolean isIdleLevel() {
        return player == null;
    }

    /**
     * A shield takes the trap's or the chaser's blow (useShield spends it); wide hits may knock the
     * player over only when it has none.
     */
    static boolean hasShield() {
        return player.powerState == 2;
    }

    static void useShield() {
        player.loseShield();
    }

    /** The extra life (power-up 16) saves the player from a trap once. */
    static boolean hasExtraLife() {
        return checkPowerUp(16);
    }

    static void useExtraLife() {
        powerUps &= ~16;
    }

    static boolean canScore() {
        return player.active && !player.hasSubFlag(8);
    }

    static boolean needsReset() {
        return player.subState != SUB_RUN;
    }

    /** The action played when a beam kills the player. */
    static int getRespawnAction() {
        return 39;
    }

    static void addDamageEffect(int sound) {
        GameScreen.playSound(sound);
        player.spawnWithVel(13, player.worldX, player.worldY - 10240, 40, 1, 0, 0);
    }

    /**
     * The swipe a script prompt waits for, from the HUD prompt animation: the prompt animations
     * come in the order up, down, left, right, as GameScreen.isSwipeDirection numbers them.
     */
    static int gestureFor(int anim) {
        return anim & 3;
    }

    static void showHint(int anim) {
        if (hint == null) {
            hint = new Animation(GameScreen.actors[48], 0, 0);
        }
        hint.setAnim(anim, 1);
    }

    /** Marks for spawned copies: with the magnet on, every copy is a coin worth taking. */
    static boolean[] allocFlags(int count) {
        if (!checkPowerUp(2)) {
            return null;
        }
        boolean[] marks = new boolean[count];
        for (int i = 0; i < count; i++) {
            marks[i] = true;
        }
        return marks;
    }

    /** An object reached its mark: the level moves on to stage 1 or 2 and the player runs on. */
    static void triggerStage(int stage) {
        RunnerLevel.stage = stage;
        player.frozen = false;
        player.pauseState = 0;
        player.autoScroll = true;
    }

    /** Before a trap turns the player round it stops boosting above the normal speed. */
    static void prepareTurn() {
        int run = normalSpeed << 8;
        if (Math.abs(player.velX) > run) {
            player.setVelX(player.velX > 0 ? run : -run);
        }
    }

    /** Places the player at a part position in pixels and makes it the start point. */
    static void spawnAt(int x, int y) {
        player.startX = x << 8;
        player.startY = (GameScreen.baseLayer.getYOffset() + y) << 8;
        resetLevel();
    }

    /** Sends the player back to its start point, running, with full health. */
    static void resetLevel() {
        RunnerLevel p = player;
        p.moveTo(p.startX, p.startY);
        p.resetMotion();
        p.setInput(0, 0);
        p.carried = null;
        p.target = null;
        p.clearSubFlag(8);
        p.refill();
        p.frozen = false;
        p.autoScroll = true;
        runOver = false;
        p.setCell(SUB_AIR, 0);
    }
}
