/*
 * Runs one game object class that plays several roles: a chaser that follows the player and hits
 * them, spawned effect icons and markers, trigger volumes that fire level events when the player
 * enters them, and the camera itself. Object positions are fixed point with 8 fractional bits, so
 * 256 units make one pixel, while cameraX and cameraY hold whole pixels. Each frame updateCamera
 * turns the player's position into a desired view and hands it to recordResult, which writes the
 * shared cameraRequest. applyCameraCommand(0) then eases the camera toward that request, clamps it
 * to the map, adds shake and copies the result into the camera object's own position.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public class Enemy extends GameObject {
    /**
     * Only checked for null in updateCamera, so the camera does not follow the player while this
     * is unset.
     */
    static Enemy focus;
    /**
     * Camera top-left corner in whole pixels; case 5 of updateAi shifts it left by 8 bits to
     * compare it with fixed-point positions.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Grows by autoScrollStep each time a mode-7 camera request is applied.
     */
    private static int autoScrollOffset;
    static int targetCameraX;
    static int targetCameraY;
    /**
     * Horizontal camera speed; updateCamera ramps it up while the player moves and keeps it
     * between minCameraStep and maxCameraStep.
     */
    static int cameraStep;
    static boolean skipCamera;
    /**
     * How far the camera moved on the last applied request, in pixels; set to zero whenever the
     * map edge stops the camera.
     */
    public static int cameraDeltaX;
    public static int cameraDeltaY;
    /**
     * Player pixel X from the previous updateCamera call; the horizontal step only ramps while
     * this value changes.
     */
    private static int lastPlayerX;
    /**
     * The chaser that updateCamera and the trigger cases of handleAction check, using isChasing
     * and type 66.
     */
    static Enemy activeEnemy;

    // Screen shake state
    static int shakeTimer;
    /**
     * Shake offsets are added to the camera after the map clamp and flip sign every applied frame,
     * so the view swings back and forth around its true spot.
     */
    static int shakeOffsetX;
    static int shakeOffsetY;

    static int autoScrollStep = 0;
    static int maxCameraStep = 20;
    static int minCameraStep = 17;

    // Pending camera request: x, y, step, priority, (unused), offsetX, offsetY
    public static int[] cameraRequest = new int[7];
    /**
     * Vertical camera speed; it ramps by 1 or 3 while the camera is far from its target and snaps
     * to at least 6 once it is close.
     */
    private static int cameraVerticalStep = 0;

    /**
     * With gameState, forms the cell that setCell changes and reports through notifyState.
     */
    int cellId;
    int gameState;
    /**
     * Previous cell packed as cellId << 16 plus gameState, saved by setCell just before it
     * overwrites both fields.
     */
    int cellKey;
    private int initTimer;
    private int gravity;
    /**
     * Horizontal acceleration that updateMovement adds to velX each frame.
     */
    int idleTimer;
    /**
     * Vertical acceleration that updateMovement adds to velY each frame; clearInput zeroes it
     * together with velY.
     */
    int jumpTimer;
    /**
     * Reference X that addTrackX shifts together with the object, so offsets measured from it stay
     * valid when the object is moved.
     */
    int refBody;
    /**
     * Reference Y that moveAlongY keeps in step with vertical shifts; applyCameraCommand compares
     * it with the player's posY to choose the vertical ramp rate.
     */
    int refEnemy;
    private Animation animation;
    private boolean flyMode;
    private int easeFrames;
    /**
     * Left, top, right and bottom edges in fixed point, refreshed by updateBounds; slideAlongWall
     * reads them as a box.
     */
    int[] bounds = new int[4];
    /**
     * Eased toward animTarget over easeFrames frames in state 6 of updateAi.
     */
    int animValue = 100;
    private int animTarget = 100;

// ============================================================
// AI update dispatcher
// ============================================================

    private void updateAi() {
        // Extra pixels below the screen that stay visible when zoomed out; it stays 0 at full
        // zoom.
        int i = 0;
        switch (gameState) {
            case 0:
                // State 0 waits until the player has reached or passed this object, then sets the
                // flag that pushMove needs and starts state 1.
                if (posX <= RunnerLevel.player.posX) {
                    setFlag(2097152);
                    setActionPhase(1);
                }
                break;
            case 1:
                if (actor == GameScreen.actors[1]) {
                    // 35840 is 140 pixels in fixed point; actor 1 switches state once it is within
                    // 140 pixels behind the player, other actors within 12800, which is 50 pixels.
                    if (posX >= RunnerLevel.player.posX - 35840) {
                        setActionPhase(2);
                    }
                    break;
                }
                if (posX >= RunnerLevel.player.posX - 12800) {
                    setActionPhase(2);
                }
                break;
            case 2:
                // Matches the player's horizontal speed so the gap behind the player holds while
                // params[4] counts time.
                setVelocity(RunnerLevel.player.velX, 0);
                // params[4] adds up frameDelta until it passes 1400, and contact with the player
                // is registered from 600 on; only after that window can the move to state 3
                // happen.
                if (params[4] <= 1400) {
                    params[4] += GameScreen.frameDelta;
                    if (params[4] >= 600) {
                        RunnerLevel.player.registerContact(this);
                    }
                    break;
                }
                if (actor == GameScreen.actors[1]) {
                    setActionPhase(3);
                    break;
                }
                // Positions are shifted to pixels before the distance is measured, so the attack
                // starts within 80 pixels of the player.
                if (distance(posX - RunnerLevel.player.posX >> 8, posY - RunnerLevel.player.posY >> 8) <= 80) {
                    setActionPhase(3);
                }
                break;
            case 3: {
                RunnerLevel.player.registerContact(this);
                if (actor == GameScreen.actors[1]) {
                    // Actor 1 uses hitbox variant 0 and other actors use variant 1, written into
                    // the shared tmpBox.
                    computeHitbox(tmpBox, 0);
                } else {
                    computeHitbox(tmpBox, 1);
                }
                int[] enemyAabb = tmpBox;
                // params[0] latches at 1 after the first overlap, so one approach sends at most
                // one hit. A hit is skipped when the player is in cell 2 or 9, is invulnerable, or
                // when the box is ignored.
                if (params[0] == 0 && RunnerLevel.player.cellId != 2 && RunnerLevel.player.cellId != 9 && !RunnerLevel.player.isInvulnerable() && !isBoxIgnored(enemyAabb) && intersects(RunnerLevel.player.box, enemyAabb)) {
                    params[0] = 1;
                    // The hit is not sent while the level is dying or finishing, but the latch is
                    // still set, so it does not fire later either.
                    if (!RunnerLevel.isDying() && !RunnerLevel.isFinishing()) {
                        sendSelection(1, false, false);
                    }
                }
                break;
            }
            case 5:
                if (actor != GameScreen.actors[1]) {
                    // 102400 is 400 pixels; non-actor-1 chasers fall away in state 6 once they are
                    // that far ahead of the player.
                    if (posX >= RunnerLevel.player.posX + 102400) {
                        setActionPhase(6);
                    }
                    break;
                }
                // Precedence makes this (cameraX + 800) << 8, the camera's left edge plus 800
                // pixels in fixed point.
                if (posX >= cameraX + 800 << 8) {
                    destroy();
                }
                break;
            case 6:
                if (easeFrames > 0) {
                    // Each frame adds the remaining gap divided by the frames left, so the value
                    // lands exactly on the target. Example: from 40 to 100 over 3 frames gives 60,
                    // then 80, then 100.
                    animValue += (animTarget - animValue) / easeFrames;
                    easeFrames--;
                } else {
                    animValue = animTarget;
                }
                // Extra height visible when zoomed out
                if (GameObject.zoomPercent > 0 && GameObject.zoomPercent != 100) {
                    // Example: at zoomPercent 80, 48000 / 80 - 480 = 120 extra pixels, so the
                    // object is removed 120 pixels lower than at full zoom.
                    i = 48000 / GameObject.zoomPercent - 480;
                }
                // Precedence shifts the whole sum, so this compares posY with (extra + cameraY +
                // 480) pixels in fixed point.
                if (posY >= i + (cameraY + 480) << 8) {
                    destroy();
                }
                break;
            default:
                break;
        }
    }

    private void setLaunchVelocity() {
        // Sets a rightward and upward velocity, with a downward per-frame acceleration through
        // jumpTimer so updateMovement bends the path into an arc.
        setVelocity(12800, -5120);
        setInput(0, 768);
    }

    private void updateScroll() {
        updateMovement();
        // Removes the object once it is more than 256 pixels below the bottom of a 480-pixel view.
        if (posY >> 8 > cameraY + 480 + 256) {
            destroy();
        }
    }

    static Enemy spawnEffect(int effectType, int cellId, int cellSub, int layer, int xPx, int yPx) {
        // Builds a 19-entry spawn record: entries 2 and 3 hold the pixel position, 6 the layer, 5
        // a value picked by effectType, and 8 the effectType itself. The object is spawned as type
        // 64.
        short[] section = new short[19];
        section[0] = 64;
        section[1] = -1;
        section[2] = (short) xPx;
        section[3] = (short) yPx;
        section[6] = (short) layer;
        section[4] = 2;
        switch (effectType) {
            case 0:
                section[5] = 0;
                break;
            case 1:
                section[5] = 9;
                break;
            case 2:
                section[5] = 10;
                break;
            case 3:
                section[5] = 10;
                break;
            case 4:
                section[5] = 35;
                break;
            case 5:
                section[5] = 16;
                break;
            case 6:
                section[5] = 19;
                break;
            case 7:
                section[5] = 22;
                break;
            case 8:
                section[5] = 32;
                break;
            case 9:
                section[5] = 29;
                break;
            // An unknown effectType leaves entry 5 at 0.
            default:
                break;
        }
        section[8] = (short) effectType;
        section[12] = 1;
        section[13] = 1;
        Enemy effect = (Enemy) GameObject.spawn(64, 0, section);
        // Effect 0 gets zOrder 201 and every other effect gets 239.
        if (effectType == 0) {
            effect.zOrder = 201;
        } else {
            effect.zOrder = 239;
        }
        // A cellId of -1 skips setCell and only calls notifyState with all -1 arguments.
        if (cellId != -1) {
            effect.setCell(cellId, cellSub);
            effect.refresh();
        } else {
            effect.notifyState(-1, -1, -1);
        }
        return effect;
    }

    private static Enemy spawnMarker(GameObject target) {
        // Builds a marker in action phase 7 driven by actor 17 and keeps the target in links[0].
        GameScreen.enableItem(21);
        Enemy marker = createMarker(0, 0, 14, -1);
        marker.setActionPhase(7);
        marker.setActor(GameScreen.actors[17]);
        marker.playAnim(10, -1);
        marker.links = new GameObject[1];
        marker.links[0] = target;
        return marker;
    }

    static Enemy spawnIconOn(GameObject target) {
        // Like the other spawn...On helpers, it places the effect at the target's pixel position,
        // 90 pixels above it.
        return spawnEffect(1, 0, 4, target.layer, target.posX >> 8, (target.posY >> 8) - 90);
    }

    private void setFlagged(int objectType, boolean condition) {
        sendSelection(objectType, condition, false);
    }

    static Enemy spawnOverlayOn(GameObject target) {
        return spawnEffect(2, 0, 4, target.layer, target.posX >> 8, (target.posY >> 8) - 90);
    }

    static void spawnDropOn(GameObject target) {
        spawnEffect(6, 3, 1, target.layer, target.posX >> 8, (target.posY >> 8) - 90);
    }

    static void spawnFlashOn(GameObject target) {
        spawnEffect(7, 3, 1, target.layer, target.posX >> 8, (target.posY >> 8) - 90);
    }

    static void spawnBurstOn(GameObject target) {
        spawnEffect(8, 0, 4, target.layer, target.posX >> 8, (target.posY >> 8) - 90);
    }

    // Stores a camera request unless a higher-priority one is already pending
    public static void recordResult(int targetX, int targetY, int step, int priority) {
        // A request with equal priority replaces the stored one, so the latest caller wins a tie.
        if (priority >= cameraRequest[3]) {
            cameraRequest[0] = targetX;
            cameraRequest[1] = targetY;
            cameraRequest[2] = step;
            cameraRequest[3] = priority;
        }
    }

    static void spawnRingOn(GameObject target) {
        spawnEffect(4, 0, 4, target.layer, target.posX >> 8, (target.posY >> 8) - 90);
    }

    private static Enemy createMarker(int cellId, int cellSub, int word3, int nameId) {
        // Builds a 14-entry spawn record for type 10. word3 is cast to byte, so only its low 8
        // bits survive, as a signed value from -128 to 127.
        short[] data = new short[14];
        data[0] = 10;
        data[1] = -1;
        data[2] = (short) cellId;
        data[3] = (short) cellSub;
        data[4] = (byte) word3;
        data[5] = (short) nameId;
        data[6] = 12;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        data[12] = 0;
        data[13] = 0;
        data[11] = 220;
        Enemy marker = (Enemy) GameObject.spawn(10, 0, data);
        marker.setStateFlag(64);
        marker.setActionPhase(4);
        marker.playAnim(nameId, 1);
        // Replaces params with three zeroed entries.
        marker.params = new int[3];
        return marker;
    }

    public static void startShake(int offsetX, int amount, int duration) {
        // A new shake is ignored while the current one still has time left; the vertical offset
        // always starts at 4.
        if (shakeTimer <= 0) {
            shakeOffsetX = offsetX;
            shakeOffsetY = 4;
            shakeTimer = duration;
        }
    }

    private void slideAlongWall(boolean facingRight) {
        if (Math.abs(stepX) < 7936) {
            Math.abs(getCenterX() - refBody);
        }
        if (Math.abs(stepY) < 7936) {
            Math.abs(posY - refEnemy);
        }
        // The tiles are sampled one pixel (256) above the top edge and one pixel below the bottom
        // edge.
        int slopeY = computeSlopeOffset();
        int top = bounds[1] >> 8;
        int leftTile2 = GameScreen.getTileAtScaled(posX, bounds[1] - 256);
        int rightTile2 = GameScreen.getTileAtScaled(posX, bounds[3] + 256);
        if (flyMode) {
            // In fly mode, standing on a tile of 9 or more while moving down lifts the object by
            // the slope offset.
            if (rightTile2 >= 9 && velY >= 0) {
                setY(posY - slopeY);
                if (velY <= 0) {
                    velY >>= 1;
                }
            } else if (leftTile2 >= 9 && leftTile2 != 23 && leftTile2 == 28) {
                int y = posY;
                top--;
                // Moves down to the next 32-pixel row boundary. Example: top 70 becomes 69, 69 %
                // 32 = 5, so the object moves 27 pixels down.
                setY(y + (32 - top % 32 << 8));
                if (velY <= 0) {
                    velY >>= 1;
                }
            }
        }
        updateBounds(0);
        // Checks the pixel column just right of the right edge, from the top down to 16 pixels
        // above the bottom, one 32-pixel tile row at a time.
        int testX = (bounds[2] >> 8) + 1;
        int y = bounds[1] >> 8;
        int endY = (bounds[3] >> 8) - 16;
        int hitTile = 0;
        boolean safeToPush = false;
        int slideNew;
        while (true) {
            if (y > endY) {
                slideNew = 0;
                break;
            }
            int tileAtPixel = GameScreen.getTileAtPixel(testX, y);
            // Only a tile value above the highest one seen so far can set safeToPush; lower values
            // are replaced by that highest value.
            if (tileAtPixel > hitTile) {
                if (tileAtPixel >= 9 && !isSpecialType(tileAtPixel) && tileAtPixel != 23 && (tileAtPixel == 28 || tileAtPixel != 28)) {
                    safeToPush = true;
                }
            } else {
                tileAtPixel = hitTile;
            }
            if (safeToPush) {
                // The push-back distance is how far the probe column reaches into its 32-pixel
                // tile, in fixed point.
                slideNew = testX % 32 << 8;
                break;
            }
            y += 32;
            hitTile = tileAtPixel;
        }
        // A type-0 object at least 63 pixels wide that hits no wall while moving right checks one
        // tile column to the left on the last row. The push then only happens while velX is not
        // negative.
        if (type == 0 && bounds[2] - bounds[0] >> 8 >= 63) {
            if (!safeToPush && velX > 0) {
                y -= 32;
                int tileAtPixel2 = GameScreen.getTileAtPixel(testX - 32, y);
                if (tileAtPixel2 >= 9 && !isSpecialType(tileAtPixel2) && tileAtPixel2 != 23 && (tileAtPixel2 == 28 || tileAtPixel2 != 28)) {
                    slideNew = testX % 32 + 32 << 8;
                    safeToPush = true;
                }
            }
            if (safeToPush) {
                safeToPush &= velX >= 0;
            }
        }
        if (safeToPush) {
            // Moves the object left by the overlap plus one more pixel, so the right edge ends
            // just outside the tile.
            setX(posX - slideNew - 256);
            int hitTop = computeSlopeOffset();
            if (flyMode && rightTile2 >= 9) {
                setY(posY - hitTop);
            }
        }
        // The bounds are refreshed after the push so that later checks use the corrected position.
        updateBounds(0);
    }

    @Override
    final void setVelocity(int velX, int velY) {
        this.velX = velX;
        this.velY = velY;
    }

    final void setCell(int cellId, int cellSub) {
        // Nothing happens when both values are unchanged, so the timers are not reset and no
        // notifications are sent.
        if (this.cellId != cellId || this.gameState != cellSub) {
            notifyState(3, cellId, cellSub);
            // Each changed part is reported as its new value and each unchanged part as -1.
            // Example: going from cell 2, state 5 to cell 2, state 7 sends (4, -1, 7).
            int changedCellId = this.cellId != cellId ? cellId : -1;
            int changedCellSub = this.gameState != cellSub ? cellSub : -1;
            // cellKey must be computed before the fields are overwritten, because it stores the
            // old cell.
            cellKey = (this.cellId << 16) + this.gameState;
            this.cellId = cellId;
            this.gameState = cellSub;
            notifyState(4, changedCellId, changedCellSub);
            initTimer = 0;
            gravity = 0;
        }
    }

    final void handleTap(int phase, int targetBody) {
        if (isVisible() && actor == GameScreen.actors[25]) {
            showHint(phase);
        }
        // -86065491 serves as the no-target value; with it, the animation plays at once instead of
        // being queued as a move.
        if (targetBody != -86065491) {
            queueMove(phase, cellId, targetBody);
        } else {
            playAnim(phase, -1);
        }
    }

    final void setInput(int moveTimer, int jumpTimer) {
        this.idleTimer = moveTimer;
        this.jumpTimer = jumpTimer;
    }

    final void setFacingVelocity(int velX, int velY) {
        // Mirrors the horizontal speed when the object faces left, so callers can pass speeds as
        // if it faced right.
        setVelocity(isFacingLeft() ? -velX : velX, velY);
    }

    public final void pushMove(int dirX, int dirY) {
        // Needs the flag that state 0 of updateAi sets. When the script was skipped, it also needs
        // flag 16777216 or a script that cannot be skipped.
        if (hasFlag(2097152)
                && (!ScriptRunner.skipped
                || ScriptRunner.skipped && (hasFlag(16777216)
                || !ScriptRunner.canSkip))) {
            // The animation is created the first time it is needed and then reused on later calls.
            if (animation == null) {
                startAnimation(0);
            }
            animation.setPosition(dirX, dirY);
            animation.start();
        }
    }

    @Override
    void addTrackX(int p0) {
        super.addTrackX(p0);
        // Keeps refBody shifted with the object, so distances from it stay the same.
        refBody += p0;
    }

    @Override
    void moveAlongY(int p0) {
        super.moveAlongY(p0);
        refEnemy += p0;
        // For type 201, the pending request, the target and the camera itself are all shifted by
        // the same pixel amount, so a vertical shift of the world does not make the view jump or
        // ease back.
        if (type == 201) {
            int pixels = toPixels(p0);
            cameraRequest[1] += pixels;
            targetCameraY += pixels;
            cameraY = pixels + cameraY;
        }
    }

    @Override
    public void updateMovement() {
        if (velX == 0 && velY == 0 && idleTimer == 0 && jumpTimer == 0) {
            stepY = 0;
            stepX = 0;
        } else {
            // The base rate is 62 scaled by timerSpeed percent when the timer is active, then
            // scaled by frameTimeMax percent.
            int timerSpeed = GameScreen.timerActive ? GameScreen.timerSpeed * 62 / 100 : 62;
            int speed = timerSpeed * GameScreen.frameTimeMax / 100;
            int accelX = idleTimer * speed / 62;
            int accelY = jumpTimer * speed / 62;
            // The step is the average of the current and the next velocity. Example: with speed
            // 62, stepX = (2 * velX + idleTimer) >> 1, which is velX plus half the acceleration,
            // before velX grows by the full acceleration.
            stepX = (velX * speed / 62 << 1) + accelX * speed / 62 >> 1;
            int doubledY = velY * speed / 62 << 1;
            stepY = speed * accelY / 62 + doubledY >> 1;
            if (!hasFlag(33554432)) {
                applyDirectionSpeed();
            }
            if (type == 64) {
                // Type-64 objects keep the result of GLLib.u on this frame's step in params[9].
                params[9] = GLLib.u(stepX, stepY);
            }
            posX += stepX;
            posY += stepY;
            velX += accelX;
            velY += accelY;
        }
    }

    @Override
    final void clearInput() {
        jumpTimer = 0;
        velY = 0;
    }

    @Override
    final void setVelX(int velX) {
        this.velX = velX;
    }

    @Override
    final void setVelY(int velY) {
        this.velY = velY;
    }

    public final void updateCamera(int mode) {
        RunnerLevel level = RunnerLevel.player;
        if (focus != null) {
            level.isFacingLeft();
            int playerX = level.posX >> 8;
            int playerY = level.posY >> 8;
            // The camera's left edge trails the player by 160 pixels, or by 400 while activeEnemy
            // is chasing.
            int desiredX = playerX - 160;
            if (activeEnemy != null && activeEnemy.isChasing()) {
                desiredX = playerX - 400;
            }
            int currentCameraY = cameraY;
            boolean flipVert = RunnerLevel.player.isFlipped();
            int topMargin;
            // topMargin is the least distance in pixels the player may sit below the camera top.
            // Values depend on the player's cell, its state and whether it is rising (226) or not
            // (200).
            if (RunnerLevel.player.cellId == 1) {
                topMargin = 386;
            } else if (RunnerLevel.player.cellId == 2 && RunnerLevel.player.gameState == 10) {
                topMargin = 194;
            } else if (RunnerLevel.player.gameState != 12 && RunnerLevel.player.gameState != 29 || RunnerLevel.player.posX + RunnerLevel.player.velX < RunnerLevel.player.params[45]) {
                if (RunnerLevel.player.velY < 0) {
                    topMargin = 226;
                } else {
                    topMargin = 200;
                }
            } else {
                topMargin = 386;
            }
            if (GameScreen.zoomEnabled) {
                // Margins are scaled to the zoom. Example: 200 at zoomPercent 80 becomes 250.
                topMargin = topMargin * 100 / GameObject.zoomPercent;
            }
            int bottomMargin;
            if (isLowCameraMode() && flipVert) {
                bottomMargin = 136;
            } else {
                bottomMargin = 386;
            }
            if (GameScreen.zoomEnabled) {
                // Under zoom this replaces both bottom margins, including the 136 used in low
                // mode.
                bottomMargin = 38600 / GameObject.zoomPercent;
            }
            int tileX = RunnerLevel.player.posX >> 8;
            int tileY = RunnerLevel.player.posY >> 8;
            boolean hasWallBelow = false;
            // Samples the player's pixel and the pixel 16 below it; tiles 12, 14 or 15 there
            // switch to tight margins of 32 and 136.
            for (int i = 0; i < 32; i += 16) {
                int tile = GameScreen.getTileAtPixel(tileX, tileY + i);
                if (tile == 12 || tile == 14 || tile == 15) {
                    hasWallBelow = true;
                    break;
                }
            }
            if (hasWallBelow) {
                topMargin = 32;
                bottomMargin = 136;
            }
            // The vertical dead zone: the camera only moves when the player's screen Y is above
            // topMargin or below bottomMargin, and then it moves just far enough to put the player
            // back on that margin.
            int newCameraY = playerY - cameraY < topMargin ? playerY - topMargin : playerY - cameraY > bottomMargin ? playerY - bottomMargin : currentCameraY;
            int step;
            if (lastPlayerX != playerX && (!RunnerLevel.isAutoRun() || desiredX >= cameraX)) {
                // While the player moves, the step grows by 3 above normalSpeed or by 1 otherwise,
                // and it is kept within minCameraStep and maxCameraStep. When the player stands
                // still, or when an auto run would move the camera back, the step drops to the
                // minimum.
                step = GameScreen.clamp(cameraStep = (Math.abs(level.velX >> 8) > RunnerLevel.normalSpeed ? 3 : 1) + cameraStep, minCameraStep, maxCameraStep);
                cameraStep = step;
            } else {
                step = minCameraStep;
            }
            lastPlayerX = playerX;
            int frameDelta = GameScreen.frameDelta;
            // frameDelta is capped at 248, so the step is scaled up at most four times. Slow
            // frames scale it up, fast frames never shrink it. Example: step 20 with frameDelta
            // 124 gives 40.
            if (frameDelta > 248) {
                frameDelta = 248;
            }
            int scaledStep = step * frameDelta / 62;
            if (frameDelta >= 62) {
                step = scaledStep;
            }
            // When the player has state flag 8, the camera is reset instead of a request being
            // recorded.
            if (!level.hasStateFlag(8)) {
                recordResult(desiredX, newCameraY, step, mode);
            } else {
                resetCamera();
            }
        }
    }

    public final void applyCameraCommand(int cmd) {
        if (cmd != -1 && cmd != -2) {
            if (cmd == 0) {
                targetCameraX = cameraRequest[0];
                targetCameraY = cameraRequest[1];
                cameraStep = cameraRequest[2];
                int requestMode = cameraRequest[3];
                // While the camera is at least one step away from its target, the vertical speed
                // grows by 1 when the player is below refEnemy and by 3 otherwise. Once close, it
                // snaps to the remaining distance, with a floor of 6.
                if (Math.abs(targetCameraY - cameraY) >= cameraVerticalStep) {
                    int previousStep = cameraVerticalStep;
                    cameraVerticalStep = (RunnerLevel.player.refEnemy - RunnerLevel.player.posY > 0 ? 1 : 3) + previousStep;
                } else {
                    cameraVerticalStep = Math.max(Math.abs(targetCameraY - cameraY), 6);
                }
                int stepX = cameraStep;
                if (GameScreen.timerActive) {
                    stepX = stepX * GameScreen.timerSpeed / 100;
                }
                int verticalStep = cameraVerticalStep;
                switch (requestMode) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                    case 6: {
                        // The vertical limit uses the same frame scaling as updateMovement,
                        // applied to the vertical step.
                        int maxStepY = (GameScreen.timerActive ? GameScreen.timerSpeed * 62 / 100 : 62) * GameScreen.frameTimeMax / 100 * verticalStep / 62;
                        cameraDeltaX = GameScreen.clamp(targetCameraX - cameraX, minCameraStep, stepX);
                        int offsetY = targetCameraY - cameraY;
                        if (offsetY != 0) {
                            // Gaps of 2 pixels or less move 1 pixel at a time, gaps up to 32 move
                            // by the limited amount with upward moves halved, and larger gaps move
                            // two thirds of it. Example: if clampAbs returns 30, 30 / 3 << 1 = 20.
                            if (GLLib.ae(offsetY) <= 32) {
                                if (GLLib.ae(offsetY) <= 2) {
                                    cameraDeltaY = offsetY > 0 ? 1 : -1;
                                } else if ((cameraDeltaY = clampAbs(offsetY, maxStepY)) < 0) {
                                    cameraDeltaY /= 2;
                                }
                            } else {
                                cameraDeltaY = clampAbs(offsetY, maxStepY) / 3 << 1;
                            }
                        } else {
                            cameraDeltaY = 0;
                        }
                        cameraX += cameraDeltaX;
                        // Mode 6 only follows horizontally, mode 1 snaps X to the target after the
                        // eased move, and mode 2 snaps Y.
                        if (requestMode == 6) {
                            cameraY = cameraY;
                        } else {
                            cameraY += cameraDeltaY;
                        }
                        if (requestMode == 1) {
                            cameraX = targetCameraX;
                            break;
                        }
                        if (requestMode == 2) {
                            cameraY = targetCameraY;
                        }
                        break;
                    }
                    // Modes 3 and 4 jump straight to the target with no easing.
                    case 3:
                    case 4:
                        cameraX = targetCameraX;
                        cameraY = targetCameraY;
                        break;
                    case 7:
                        // Mode 7 sends the camera to the map origin while autoScrollOffset moves
                        // on.
                        autoScrollOffset += autoScrollStep;
                        cameraY = 0;
                        cameraX = 0;
                        break;
                    case 8:
                        // Mode 8 keeps the camera at a fixed pixel offset from the player, taken
                        // from entries 5 and 6 of the request.
                        cameraX = (RunnerLevel.player.posX >> 8) - cameraRequest[5];
                        cameraY = (RunnerLevel.player.posY >> 8) - cameraRequest[6];
                        break;
                    case 9: {
                        int maxStepY = (GameScreen.timerActive ? GameScreen.timerSpeed * 62 / 100 : 62) * GameScreen.frameTimeMax / 100 * verticalStep / 62;
                        cameraDeltaX = GameScreen.clamp(targetCameraX - cameraX, minCameraStep, stepX);
                        cameraDeltaY = clampAbs(targetCameraY - cameraY, maxStepY);
                        cameraX += cameraDeltaX;
                        // Mode 9 eases X but sets Y at once; cameraDeltaY still records the
                        // limited vertical move.
                        cameraY = targetCameraY;
                        break;
                    }
                    case 10:
                        cameraDeltaX = GameScreen.clamp(targetCameraX - cameraX, minCameraStep, stepX);
                        // Mode 10 limits the vertical move with the horizontal step instead of the
                        // vertical one.
                        cameraDeltaY = clampAbs(targetCameraY - cameraY, stepX);
                        cameraX += cameraDeltaX;
                        if (requestMode == 6) {
                            cameraY = cameraY;
                            break;
                        }
                        cameraY += cameraDeltaY;
                        break;
                    default:
                        break;
                }
                // Keeps the camera inside the map: never left of or above 0, and never lower than
                // a 480-pixel view allows. A clamped axis reports no movement.
                int mapHeight = GameScreen.mapSize[3];
                if (cameraX < 0) {
                    cameraX = 0;
                    cameraDeltaX = 0;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                    cameraDeltaY = 0;
                } else if (cameraY > mapHeight - 480) {
                    mapHeight -= 480;
                    cameraY = mapHeight;
                    cameraDeltaY = 0;
                }
                // Screen shake flips the offset every frame until the timer runs out
                if (shakeOffsetX != 0 || shakeOffsetY != 0) {
                    if (shakeTimer > 0) {
                        shakeOffsetX = -shakeOffsetX;
                        shakeOffsetY = -shakeOffsetY;
                    } else {
                        shakeOffsetX = 0;
                        shakeOffsetY = 0;
                    }
                    shakeTimer--;
                }
                // Shake is added after the clamp, so it can push the view a few pixels past the
                // map edge.
                cameraX += shakeOffsetX;
                cameraY += shakeOffsetY;
                updateCameraBounds();
                // The camera object's own position follows the view so that other code can read it
                // like any object.
                posX = cameraX;
                posY = cameraY;
                saveCursor();
            } else if (cmd == -2) {
                GameObject.release(this);
            }
        } else {
            // Commands -1 and -2 clear skipCamera and do not touch the camera.
            skipCamera = false;
        }
    }

    public final void handleAction(int cmd) {
        switch (cmd) {
            case 0: {
                // Trigger volumes read their kind from params and test the player's fixed-point
                // position against the box built by command 5. Most kinds act on entry and then
                // destroy themselves, so they fire once.
                int triggerType = params[GameObject.paramIndex(type, 3)];
                boolean isBlockedAt = isBlockedAt(RunnerLevel.player.posX, RunnerLevel.player.posY, box);
                switch (triggerType) {
                    case 0: {
                        if (isBlockedAt) {
                            GameScreen.handleMenuInput();
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (isBlockedAt) {
                            GameScreen.setFlags(4);
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (isBlockedAt) {
                            Enemy linked = (Enemy) links[0];
                            if (linked.gameState == 8) {
                                linked.setActionPhase(9);
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (isBlockedAt) {
                            GameScreen.doNothingB();
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 7: {
                        if (isBlockedAt) {
                            GameScreen.doNothingA();
                            destroy();
                            break;
                        }
                        break;
                    }
                    // Kind 6 destroys itself whether or not the player is inside.
                    case 6: {
                        destroy();
                        break;
                    }
                    case 14: {
                        if (isBlockedAt) {
                            short scriptId;
                            int modeFlag;
                            // Modes 1, 4 and 5 take the script id from spawnData[9], other modes
                            // from spawnData[10]. A missing script falls back to markReady or
                            // handleMenuInput, depending on which of the two was used.
                            if (GameScreen.isMode(1) || GameScreen.isMode(5) || GameScreen.isMode(4)) {
                                scriptId = spawnData[9];
                                modeFlag = 1;
                            } else {
                                scriptId = spawnData[10];
                                modeFlag = 0;
                            }
                            int indexOfScript = ScriptRunner.indexOfScript(scriptId, ownerId);
                            if (indexOfScript >= 0) {
                                ScriptRunner.canSkip = true;
                                ScriptRunner.cutsceneMode = false;
                                ScriptRunner.busy = false;
                                (ScriptRunner.current = new ScriptRunner()).ownerId = ownerId;
                                ScriptRunner.current.play(indexOfScript);
                                ScriptRunner.current.activate();
                            } else if (modeFlag != 0) {
                                GameScreen.markReady();
                            } else {
                                GameScreen.handleMenuInput();
                            }
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 8: {
                        if (isBlockedAt) {
                            // Kind 8 lasts while the player is inside: entering claims player
                            // links[32] and turns sound off, and leaving releases the slot and
                            // turns it back on, but only if this trigger still holds it.
                            if (RunnerLevel.player.links[32] == null || (RunnerLevel.player.links[32] != null && RunnerLevel.player.links[32] != this)) {
                                RunnerLevel.player.links[32] = this;
                                GameScreen.soundEnabled = false;
                                break;
                            }
                            break;
                        } else if (RunnerLevel.player.links[32] == this) {
                            RunnerLevel.player.links[32] = null;
                            GameScreen.soundEnabled = true;
                            break;
                        }
                        break;
                    }
                    case 9: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            activeEnemy.setActionPhase(12);
                            activeEnemy.refresh();
                            activeEnemy.setFlag(4);
                            activeEnemy.setFlag(128);
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 15: {
                        if (isBlockedAt) {
                            LevelSegment.startReversing();
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 16: {
                        if (isBlockedAt) {
                            LevelSegment.stopReversing();
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 17: {
                        if (isBlockedAt) {
                            // Kind 17 toggles loadedFlag and shows the message that matches its
                            // new value, for 2 in the call's second argument.
                            GameScreen.loadedFlag = !GameScreen.loadedFlag;
                            refreshState();
                            GameScreen.showMessage(GameScreen.loadedFlag ? GameScreen.messageOn : GameScreen.messageOff, 2);
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 10: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            if (activeEnemy.gameState != 19) {
                                activeEnemy.setActionPhase(13);
                            }
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 12: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            if (activeEnemy.gameState != 19) {
                                activeEnemy.setActionPhase(15);
                            }
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 11: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            activeEnemy.setActionPhase(14);
                            activeEnemy.refresh();
                            activeEnemy.setFlag(4);
                            activeEnemy.setFlag(128);
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 13: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            // Kind 13 copies spawn values into the chaser's params, with
                            // spawnData[9] multiplied by 1000.
                            activeEnemy.params[5] = spawnData[9] * 1000;
                            activeEnemy.params[6] = spawnData[10];
                            destroy();
                            break;
                        }
                        break;
                    }
                    case 18: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            // Kind 18 acts only in mode seven and picks the chaser's new phase by
                            // what it is doing: attacking goes to 14, chasing to 25, and
                            // spawnData[7] of 6 goes to 19.
                            if (GameScreen.isModeSeven() && activeEnemy != null) {
                                if (activeEnemy.isAttacking()) {
                                    activeEnemy.setActionPhase(14);
                                } else if (activeEnemy.isChasing()) {
                                    activeEnemy.setActionPhase(25);
                                } else if (activeEnemy.spawnData[7] == 6) {
                                    activeEnemy.setActionPhase(19);
                                }
                            }
                            destroy();
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Timers advance on every command 0, whether or not the trigger fired.
                advanceTimers();
            }
            break;
            case 5: {
                updateBox();
                // The box starts at the object's position and spans spawnData[6] by spawnData[7]
                // pixels, shifted into fixed point.
                box[0] = posX;
                box[1] = posY;
                box[2] = posX + (spawnData[6] << 8);
                box[3] = posY + (spawnData[7] << 8);
            }
            break;
            case -1:
            case -2: {
                // Commands -1 and -2 first rebuild the box and then resolve links[0] from
                // spawnData[8], unless that id is -1.
                handleAction(5);
                if (spawnData[8] != -1) {
                    links[0] = findObject(spawnData[8], ownerId);
                }
            }
            break;
            default:
                break;
        }
    }
}
