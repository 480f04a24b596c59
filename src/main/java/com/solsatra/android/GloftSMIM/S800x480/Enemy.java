/*
 * Defines an enemy object: per-frame drawing chosen by data[7], tile collision and slope probes,
 * pickup effects chosen by data[8], and chase logic measured against RunnerLevel.player.
 * Positions are fixed-point with 8 fractional bits, so 256 units make one pixel and 8192 units
 * make one 32-pixel tile. The static cameraX and cameraY hold the camera in pixels and turn
 * shifted world coordinates into screen coordinates. The static activeEnemy changes how fast
 * decrementTimer counts down, and vars[7] is the countdown that approachPlayer and
 * handleNearbyPlayer read.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public class Enemy extends Entity {
    /**
     * The one enemy whose vars[7] timer always drops by one per decrementTimer call, even when
     * GameScreen.dirtyFlags[1] is set.
     */
    static Enemy activeEnemy;
    /**
     * Camera offset in whole pixels, subtracted after a world coordinate is shifted right by 8.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Set by computeSlopeOffset: it starts true when contactFlags is nonzero, is cleared when both
     * tiles at the top edge are solid, and is forced true on slope and step tiles.
     */
    private boolean followMode;
    /**
     * Read as left, top, right and bottom edges in fixed-point; bottom plus 256 probes the pixel
     * just under the object.
     */
    int[] bounds = new int[4];
    int cellKey;
    /**
     * adjustTarget moves the linked object only while this is 1, 3 or 4.
     */
    int state;

    /**
     * Sprite 50 on animation 1 wins first; after that data[7] picks exactly one drawing branch,
     * and any unlisted value falls to the generic paint at the end.
     */
    private void applyFrameEffects() {
        if (sprite == GameScreen.actors[50] && getAnimId() == 1) {
            screenY = 239;
            draw();
        } else if (data[7] == 158) {
            draw();
            // Only vars[1] equal to 0 draws the icon and label; palette 1 is reset to 0 afterwards
            // so later strings on this font keep the default palette.
            switch (vars[1]) {
                case 0:
                    GameScreen.actors[3].paintAnimFrame(GameScreen.graphics, 16, 0, this.screenX - 40, this.screenY, 0);
                    GameScreen.actors[54].setPalette(1);
                    GameScreen.actors[54].drawString(GameScreen.graphics, "+  1", this.screenX, this.screenY, 36);
                    GameScreen.actors[54].setPalette(0);
                    break;
            }
        } else if (data[7] == 0) {
            GameScreen.actors[54].setPalette(0);
            GameScreen.actors[54].drawString(GameScreen.graphics, new StringBuffer("+ ").append(vars[0]).toString(), this.screenX, this.screenY, 10);
        } else if (data[7] == 17 || data[7] == 18) {
            // Type 17 draws an arrow from this object to linked[0], both converted to pixels; type
            // 18 draws nothing.
            if (data[7] != 18 && this.children[0] != null) {
                GameScreen.drawArrow(pixelToCellRounded(this.worldX), pixelToCellRounded(this.worldY), pixelToCellRounded(this.children[0].worldX), pixelToCellRounded(this.children[0].worldY));
            }
        } else if (data[7] == 151) {
            if (!GameScreen.loadedFlag) {
                GameScreen.actors[22].paintAnimFrame(GameScreen.graphics, this.data[5] + 1, 0, this.screenX, this.screenY, 0);
            }
            // The slot rectangle comes from frame data[5]+1 of actor 22. Equal left and right
            // edges mean a zero-width frame, so clipping and tiling are skipped.
            int[] slotBounds = new int[4];
            GameScreen.actors[22].getBoundingRect(slotBounds, this.data[5] + 1, 0, this.screenX, this.screenY, 0);
            if (!(slotBounds[0] == slotBounds[2] || GameScreen.loadedFlag)) {
                GameScreen.setClip(slotBounds[0], slotBounds[1], slotBounds[2] - slotBounds[0], slotBounds[3] - slotBounds[1]);
                // Inside the slot clip, frame 0 of actor 7 is painted twice side by side from
                // baseX, offset by its own width, and GameScreen.resetClip is called afterwards.
                int frame00 = GameScreen.actors[7].getFrameWidth(0);
                GameScreen.actors[7].paintAnimFrame(GameScreen.graphics, 0, 0, baseX, baseY, 0);
                GameScreen.actors[7].paintAnimFrame(GameScreen.graphics, 0, 0, baseX + frame00, baseY, 0);
                GameScreen.resetClip();
            }
            this.transform = this.flags & 3;
            update(GameScreen.frameDelta);
        } else if (data[7] == 12) {
            // Type 12 paints nothing. It widens clipRect to the whole screen and copies bbox into
            // screenBox in screen pixels; for example, bbox[0] = 25600 with cameraX 40 gives 100 -
            // 40 = 60.
            this.clipRect[0] = 0;
            this.clipRect[1] = 0;
            this.clipRect[2] = GameScreen.getScreenWidth();
            this.clipRect[3] = GameScreen.getScreenHeight();
            GameScreen.copyInts(this.bbox, Enemy.screenBox);
            int[] iArr = Enemy.screenBox;
            iArr[0] = (iArr[0] >> 8) - cameraX;
            int[] iArr2 = Enemy.screenBox;
            iArr2[1] = (iArr2[1] >> 8) - cameraY;
            int[] iArr3 = Enemy.screenBox;
            iArr3[2] = (iArr3[2] >> 8) - cameraX;
            int[] iArr4 = Enemy.screenBox;
            iArr4[3] = (iArr4[3] >> 8) - cameraY;
        } else {
            // Generic path: the renderer variant comes from data[9] and the draw mode from
            // data[10]. Type 101 with flag 524288 draws in mode 1 instead and goes back to mode
            // 0 after painting.
            setPaletteIndex(this.data[9]);
            if (this.data[7] != 101 || !isFlagSet(524288)) {
                setDrawMode(this.data[10]);
            } else {
                setDrawMode(1);
            }
            // Opacity is applied only for positive values other than 100. After paint it is reset
            // to -1, so it never carries over to the next object.
            int tick = getOpacity();
            if (tick > 0) {
                if (tick != 100) {
                    setOpacity(tick);
                }
            }
            // Type 169 is drawn 12 pixels right and 63 pixels below its screen position.
            if (this.data[7] == 169) {
                pushMove(this.screenX + 12, this.screenY + 63);
            } else {
                pushMove(this.screenX, this.screenY);
            }
            draw();
            setOpacity(-1);
            if (this.data[7] == 101 && isFlagSet(524288)) {
                setDrawMode(0);
            }
            // Resetting the variant to -1 keeps this object's data[9] from affecting other
            // objects drawn with the same renderer.
            setPaletteIndex(-1);
        }
    }

    /**
     * Keeps linked[0] 30 pixels (7680) left of and 156 pixels (39936) above this object while
     * state is 1, 3 or 4.
     */
    private void adjustTarget() {
        switch (this.state) {
            case 1:
            case 3:
            case 4:
                if (this.children[0] != null) {
                    this.children[0].setPosition(this.worldX - 7680, this.worldY - 39936);
                    break;
                }
                break;
        }
    }

    private void updateCamera() {
        // Horizontal position becomes cameraX plus getOffsetX minus 80 pixels, shifted into
        // fixed-point; vertical position is then eased by clampToTargets.
        setX(((cameraX + getViewOffset()) - 80) << 8);
        clampToTargets();
    }

    /**
     * Finds another object with vars[8] equal to 3 that is within 32 pixels horizontally and 160
     * pixels vertically; if several match, the last one scanned is used. Without such an object
     * this one eases toward 30 pixels below the player; with one it eases toward a 160-pixel
     * vertical gap. Example: a gap of 10240 gives 40960 - 10240 = 30720, clamped to a 1024 step.
     */
    private void clampToTargets() {
        int targetDiff = 0;
        for (int index = 0; index < deferredCountA; index++) {
            if (!(deferredA[index].vars[8] != 3 || deferredA[index] == this || Math.abs(this.worldX - this.deferredA[index].worldX) > 8192)) {
                int diff = this.worldY - deferredA[index].worldY;
                if (Math.abs(diff) < 40960) {
                    targetDiff = diff;
                }
            }
        }
        int playerDiff = RunnerLevel.player.worldY - this.worldY + 7680;
        // A gap of exactly zero is treated the same as finding no object, so the player is
        // followed.
        if (targetDiff != 0) {
            if (targetDiff > 0) {
                playerDiff = 40960 - targetDiff;
            } else {
                playerDiff = -(40960 + targetDiff);
            }
        }
        // Vertical movement is limited to 4 pixels (1024) per call in either direction.
        this.worldY += GameScreen.clamp(playerDiff, -1024, 1024);
    }

    /**
     * Counts down the vars[7] timer, picks a forced action from the sprite, cellKey and timer,
     * then scales vertical motion by the horizontal distance to a point ahead of the player
     * divided by the speed.
     */
    private void approachPlayer() {
        if (this.vars[7] > 0) {
            decrementTimer();
        }
        if (sprite != GameScreen.actors[38]) {
            if (sprite == GameScreen.actors[1]) {
                beginForcedAction(20);
            } else if ((this.cellKey & 65535) == 22) {
                int param = this.vars[7];
                beginForcedAction(55);
            } else if (this.vars[7] == 0) {
                beginForcedAction(9);
            } else {
                beginForcedAction(8);
            }
        } else {
            beginForcedAction(8);
        }
        // The point is 220 pixels (56320) ahead of the player, or 370 pixels (94720) when the
        // player is on the second-to-last track stop. Example: player at 256000, this at 281600,
        // speed 512 gives (56320 + 256000 - 281600) / 512 = 60.
        scaleY((((RunnerLevel.player.trackPosition != RunnerLevel.trackStopCodes.length - 2 ? 56320 : 94720) + RunnerLevel.player.worldX) - this.worldX) / getSpeed(false));
        setMoveMode(1);
    }

    private void handleNearbyPlayer() {
        checkCollisions();
        slideAlongWall(true);
        // Movement is updated only when a solid tile lies one pixel below the bottom edge, or one
        // pixel below the next position, at the next X.
        boolean onFloor = isSolidTile(this.worldX + this.velX, this.bounds[3] + 256)
                || isSolidTile(this.worldX + this.velX, this.worldY + this.velY + 256);
        if (onFloor) {
            applyVelocity();
        }
        // When the animation ends, a running timer selects phase 21. Otherwise, unless animation
        // 17 is already playing, phase 20 starts with a forced action that depends on the sprite.
        if (isAnimEnded()) {
            if (this.vars[7] > 0) {
                setActionPhase(21);
            } else if (getAnimId() != 17) {
                if (sprite == GameScreen.actors[38]) {
                    setActionPhase(20);
                    beginForcedAction(9);
                } else if (sprite == GameScreen.actors[1]) {
                    setActionPhase(20);
                    beginForcedAction(21);
                } else {
                    setActionPhase(20);
                    beginForcedAction(17);
                }
            }
        }
    }

    /**
     * False while this object is left of the player or the player is shielded.
     */
    private boolean isPlayerInRange() {
        if (this.worldX < RunnerLevel.player.worldX) {
            return false;
        }
        int wdiff = approxDistance(pixelToCellRounded(this.worldX - RunnerLevel.player.getCenterX()), pixelToCellRounded(this.worldY - RunnerLevel.player.getCenterY())) << 8;
        if (RunnerLevel.player.isProtected()) {
            return false;
        }
        // The pixel distance is shifted back to fixed-point and compared with
        // velX*17*frameTimeMax/100. Example: velX 1024 and frameTimeMax 100 give 17408, which is
        // 68 pixels.
        return wdiff <= ((RunnerLevel.player.velX * 17) * GameScreen.frameTimeMax) / 100;
    }

    /**
     * Spawns a second enemy, starts forced action 2 on it and sets its vars[9] to 1, after
     * playing sound 25 and making a global spawn.
     */
    private Enemy spawnChild() {
        GameScreen.playSound(25);
        spawnAt(2, 4, 15);
        Enemy newEnemy = spawnAt(105, 13, 2);
        newEnemy.beginForcedAction(2);
        newEnemy.vars[9] = 1;
        return newEnemy;
    }

    /**
     * Does nothing unless the player exists and is active. A nonzero data[8] is a pickup type;
     * zero takes the collection path in the else branch.
     */
    private void handleInteraction() {
        if (RunnerLevel.player != null && RunnerLevel.player.active) {
            if (this.data[8] != 0) {
                getCollisionRect();
                if (rectOverlaps(RunnerLevel.player.bbox, this.bbox)) {
                    // On overlap the effect for that type is applied, and the object is removed
                    // even for types with no case here, such as 4.
                    switch (this.data[8]) {
                        case 1:
                            if (!RunnerLevel.canGiveBonus()) {
                                RunnerLevel.player.refill();
                            } else {
                                RunnerLevel.player.giveBonus(RunnerLevel.pickupCoins);
                            }
                            createValueMarker(40, 100);
                            GameScreen.playSound(53);
                            break;
                        case 2:
                            GameScreen.playSound(16);
                            GameScreen.resetCounters(RunnerLevel.player.getCounter() == RunnerLevel.player.getMaxCounter());
                            RunnerLevel.player.addToCounter(1);
                            break;
                        case 3:
                            GameScreen.playSound(16);
                            RunnerLevel.player.addPowerUp(2);
                            createValueMarker(41, 100);
                            break;
                        case 5:
                            spawnAtScreen(400, 240, 2, 16);
                            GameScreen.adjustScroll(1, 5);
                            break;
                        case 6:
                            spawnAtScreen(400, 240, 2, 19);
                            GameScreen.adjustScroll(1, 6);
                            break;
                        case 7:
                            spawnAtScreen(400, 240, 2, 22);
                            GameScreen.adjustScroll(1, 7);
                            break;
                        case 8:
                            spawnAtScreen(400, 240, 2, 32);
                            spawnWithVel(13, this.worldX, this.worldY, 33, 1, 0, 0);
                            GameScreen.adjustScroll(1, 8);
                            GameScreen.playSound(16);
                            break;
                        case 9:
                            spawnWithVel(13, this.worldX, this.worldY, 33, 1, 0, 0);
                            spawnCopies(this, 10);
                            GameScreen.playSound(13);
                            break;
                        case 10:
                            RunnerLevel.player.addPowerUp(8);
                            createValueMarker(42, 100);
                            GameScreen.playSound(53);
                            break;
                        case 11:
                            RunnerLevel.player.addPowerUp(16);
                            createValueMarker(43, 100);
                            GameScreen.playSound(53);
                            break;
                    }
                    kill();
                    return;
                }
                // With no overlap, types 1, 3, 10 and 11 are still removed whenever
                // RunnerLevel.checkPowerUp(-1) is true.
                switch (this.data[8]) {
                    case 1:
                    case 3:
                    case 10:
                    case 11:
                        if (RunnerLevel.checkPowerUp(-1)) {
                            kill();
                        }
                        break;
                }
            } else {
                // Distance in pixels from the player's centre; within 200 pixels while power-up 2
                // is active, setCell(4, 1) is used instead of collecting.
                int dist = approxDistance((this.worldX - RunnerLevel.player.getCenterX()) >> 8, (this.worldY - RunnerLevel.player.getCenterY()) >> 8);
                if (RunnerLevel.checkPowerUp(2) && dist <= 200) {
                    setCell(4, 1);
                } else if (rectOverlaps(RunnerLevel.player.bbox, this.bbox) || dist <= 32) {
                    this.vars[0] = GLLib.atan2((this.worldX - RunnerLevel.player.worldX) >> 8, GLLib.abs(((this.worldY - RunnerLevel.player.worldY) >> 8) - 90));
                    this.vars[1] = GLLib.abs(this.worldX - RunnerLevel.player.worldX) >> 8;
                    // vars[1] falls back to a value based on the vertical offset shifted 90 pixels
                    // when the horizontal result is not positive.
                    if (this.vars[1] <= 0) {
                        this.vars[1] = GLLib.abs(((this.worldY - RunnerLevel.player.worldY) >> 8) + 90);
                    }
                    setCell(0, 1);
                    // The bonus is paid only on the call that brings this group's count to exactly
                    // zero; later decrements go negative and pay nothing.
                    if (--triggerTimers[this.vars[10]] == 0) {
                        RunnerLevel.player.giveBonus(RunnerLevel.groupCoins);
                    }
                    GameScreen.onCollect();
                    this.vars[6] = 5;
                    this.vars[4] = 0;
                    // Records the player's pixel position, 90 pixels above their feet, in vars[2]
                    // and vars[3].
                    this.vars[2] = RunnerLevel.player.worldX >> 8;
                    this.vars[3] = (RunnerLevel.player.worldY >> 8) - 90;
                }
            }
        }
    }

    private boolean canMoveDown() {
        // Upward movement never counts. Modes 64 and 16 probe 20 pixels (5120) below worldY; other
        // modes probe one pixel below the bottom edge.
        if (this.velY < 0) {
            return false;
        }
        if (!(this.type == 64 || this.type == 16)) {
            return isBlockedAt(this.worldX, this.bounds[3] + 256, true);
        }
        return isBlockedAt(this.worldX, this.worldY + 5120, true);
    }

    private boolean canMoveRight() {
        if (this.velX <= 0) {
            return false;
        }
        if (this.type != 64) {
            return isBlockedAt(this.bounds[2], this.bounds[3] + 256, true);
        }
        // Mode 64 probes 20 pixels ahead of and 20 pixels above worldX and worldY.
        return isBlockedAt(this.worldX + 5120, this.worldY - 5120, true);
    }

    private boolean canMoveLeft() {
        if (this.velX > 0) {
            return false;
        }
        if (this.type != 64) {
            return isBlockedAt(this.bounds[0], this.bounds[3] + 256, true);
        }
        // Mode 64 probes 20 pixels behind and 20 pixels above.
        return isBlockedAt(this.worldX - 5120, this.worldY - 5120, true);
    }

    /**
     * Returns a vertical correction in fixed-point, worked out in pixels from tiles sampled at the
     * top and bottom edges. Tile values of 9 and above count as solid, and a bottom tile of
     * exactly 9 gives no correction.
     */
    private int computeSlopeOffset() {
        int offset = 0;
        setSlope(0);
        int topY = this.bounds[1];
        int bottomY = this.bounds[3] + 256;
        this.followMode = this.contactFlags != 0;
        int px = this.worldX;
        int h0 = GameScreen.getTileAtScaled(px, topY);
        int h1 = GameScreen.getTileAtScaled(px, 8192 + topY);
        int h2 = GameScreen.getTileAtScaled(px, bottomY);
        int h3 = GameScreen.getTileAtScaled(px, bottomY - 8192);
        GameScreen.getTileAtScaled(px, bottomY + 8192);
        GameScreen.getTileAtScaled(px - 8192, bottomY);
        GameScreen.getTileAtScaled(px + 8192, bottomY);
        if (h2 >= 9) {
            if (h2 != 9) {
                // Starts from the bottom edge's pixel depth inside its 32-pixel tile. If the tile
                // one row up is also solid, that tile is used and 32 is added.
                offset = (bottomY % 8192) >> 8;
                if (h0 >= 9 && h1 >= 9) {
                    this.followMode = false;
                } else if (h3 >= 9) {
                    offset += 32;
                    h2 = h3;
                }
                int sub = (this.worldX >> 8) % 32;
                // tiles 14..17 are slopes
                if (h2 >= 14 && h2 <= 17) {
                    // On slopes the X position within the tile is remapped: 15 adds 32, 16 uses 64
                    // minus it, 17 uses 32 minus it. Halving gives a 16-pixel rise per tile; for
                    // example, tile 16 at x 10 gives 54 and the offset drops by 27.
                    int sub2 = (this.worldX >> 8) % 32;
                    if (h2 != 14) {
                        if (h2 == 15) {
                            sub2 += 32;
                        } else if (h2 == 16) {
                            sub2 = 64 - sub2;
                        } else if (h2 == 17) {
                            sub2 = 32 - sub2;
                        }
                    }
                    offset -= sub2 >> 1;
                    this.followMode = true;
                } else if (h2 == 12 && this.velY >= 0) {
                    // Tiles 12 and 13 apply only while not moving up: 12 lowers the offset by the
                    // X position within the tile, and 13 by 32 minus it.
                    offset -= 32 - (32 - sub);
                    this.followMode = true;
                } else if (h2 == 13 && this.velY >= 0) {
                    offset -= 32 - sub;
                    this.followMode = true;
                }
            }
        }
        return offset << 8;
    }

    private void clearAttached() {
        // A data[27] value of -1 means no attached object; otherwise the object found by that id
        // is triggered.
        if (this.data[27] != -1) {
            Entity attached = Entity.findEntity(this.data[27], 0);
            if (attached != null) {
                attached.refresh();
            }
        }
    }

    public static boolean isVariantA() {
        // Each variant test checks mode 4 plus a world and sub-mode pair; B and F are also true
        // whenever GameScreen.isModeSeven() is.
        return GameScreen.mode == 4 && GameScreen.currentWorld == 1 && GameScreen.subMode == 1;
    }

    private static boolean isVariantB() {
        return GameScreen.isModeSeven() || (GameScreen.mode == 4 && GameScreen.currentWorld == 1 && GameScreen.subMode == 0);
    }

    public static boolean isVariantC() {
        return GameScreen.mode == 4 && GameScreen.currentWorld == 1 && GameScreen.subMode == 2;
    }

    public static boolean isVariantD() {
        return GameScreen.mode == 4 && GameScreen.currentWorld == 0 && GameScreen.subMode == 2;
    }

    private static boolean isVariantE() {
        return GameScreen.mode == 4 && GameScreen.currentWorld == 2 && GameScreen.subMode == 0;
    }

    private static boolean isVariantF() {
        return GameScreen.isModeSeven() || (GameScreen.mode == 4 && GameScreen.currentWorld == 2 && GameScreen.subMode == 1);
    }

    public static boolean isVariantG() {
        return GameScreen.mode == 4 && GameScreen.currentWorld == 2 && GameScreen.subMode == 2;
    }

    private void decrementTimer() {
        // Counts down twice as fast while GameScreen.dirtyFlags[1] is set, but not activeEnemy. A
        // timer at 1 can drop to -1, which callers' checks for a value above zero treat as
        // expired.
        if (!GameScreen.dirtyFlags[1] || this == activeEnemy) {
            int[] iArr = this.vars;
            iArr[7] = iArr[7] - 1;
            return;
        }
        int[] iArr2 = this.vars;
        iArr2[7] = iArr2[7] - 2;
    }
/*
 * Runs an enemy's per-state behaviour in the runner level and its hit checks against nearby
 * actors. updateState branches first on the enemy kind in vars[8] and then on state. Each
 * branch starts actions, sets velocities in 8-bit fixed point, spawns or releases linked actors,
 * and changes shared counters on GameScreen, RunnerLevel.player and LevelSegment. checkCollisions
 * tests children and neighbours against the static collisionBounds, using tile lists gathered into
 * static scratch arrays, and moves any actor it hits into a new action phase. The camera
 * coordinates and tally counters are static, so every Enemy instance reads and writes the same
 * values.
 */


    /**
     * Written only in kind 0 state 22, where it is reset to 0 along with velX.
     */
    int idleTicks;

    /**
     * Inner selector of updateState. checkCollisions also reads it on other enemies: a child can
     * be hit only in state 0, and a neighbour only outside states 2, 3 and 4.
     */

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
     * shift binds looser than +, so (cameraX + 150) << 8 becomes a fixed-point worldX.
     */

    /**
     * Whole-unit camera Y. It is added to an offset and then shifted left by 8 to give a
     * fixed-point worldY, e.g. (cameraY + 100) << 8.
     */

    /**
     * Start value of an ease set up together with animTarget and easeFrames. Values used are 150
     * or data[24], 70, 40, or 100 when easing toward 130.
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
    public static int scrollSpeedX;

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

    // Reacts to the current state according to the enemy type kept in vars[8].
    private void enterState() {
        // Any kind or state that is not listed does nothing. Every inner branch returns, so
        // control never falls from one kind's switch into the next.
        switch (vars[8]) {
        case 0:
            switch (state) {
            case 0:
                // Kind 0 goes idle with action 0 plus the value from GLLib.randomRange(0, 3).
                beginQueuedAction(0 + GLLib.randomRange(0, 3));
                return;
            case 1:
                vars[0] = 0;
                beginQueuedAction(5);
                return;
            case 2:
                // Clears bit 21 (2097152) before the launch. The state-21 branch of this kind sets
                // the same bit again.
                unsetFlag(2097152);
                beginQueuedAction(13);
                // Launch velocity is applied after action 13 is queued, the same order used by
                // kinds 3, 7, 8, 13, 14 and 15.
                setLaunchVelocity();
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                GameScreen.playSound(56);
                // Entering state 4 decrements the timer, forces action 8, sets flag bit 1 and
                // plays sound 56.
                decrementTimer();
                beginForcedAction(8);
                setSubFlag(1);
                return;
            case 21:
                // When vars[7] is 3, the action index comes from data[5] instead of the
                // default 0.
                if (vars[7] != 3) {
                    beginAction(0);
                } else {
                    beginAction(this.data[5]);
                }
                setFlag(2097152);
                // Sound 24 plays only while the current phase is 1.
                if (phase == 1) {
                    GameScreen.playSound(24);
                }
                if (phase == 1) {
                    GameScreen.playSound(24);
                }
                unsetFlag(16);
                return;
            case 5:
                beginForcedAction(14);
                unsetFlag(16);
                // A data[24] of 0 means no custom start, so 150 is used. For example, data[24]
                // = 120 starts the ease at 120 and moves it toward 100 over getDuration() frames.
                if (this.data[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.data[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 6:
                beginQueuedAction(14);
                unsetFlag(16);
                // Starts below the target, 70 toward 100, where state 5 starts above it.
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 8:
                // Shift binds looser than +, so the whole sum is shifted. For example, cameraX
                // 1000 and offset 20 give 1170 << 8 = 299520.
                setX(Enemy.cameraX + GameScreen.getRandomOffset() + 150 << 8);
                beginAction(16);
                unsetFlag(16);
                return;
            case 20:
                // State 20 drops the player's reference in slot 17. Kinds 0, 7, 8, 17 and 21 do
                // only this, while kind 23 also clears bit 21.
                RunnerLevel.player.children[17] = null;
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
                // The spawned child is kept in children[0], which state 4 calls setAnim on.
                // State 1 must therefore run before state 4, or children[0] may be null.
                Entity child = spawnAt(13, 14, 9);
                child.setAnim(child.getAnimId(), -1);
                // The child takes this enemy's ownerId, as every actor spawned in this method
                // does.
                child.phase = phase;
                this.children[0] = child;
                return;
            case 2:
                beginQueuedAction(11);
                setLaunchVelocity();
                return;
            case 3:
                handleTap(4, 4);
                return;
            case 4:
                setSubFlag(64);
                GameScreen.playSound(21);
                // vars[0] counts entries into state 4, because nothing in kind 3 resets it.
                vars[0]++;
                this.children[0].setAnim(10, -1);
                // The second target is 7 only when data[5] is 2 and the count after incrementing
                // is below 2. From vars[0] = 0, the first entry gives 1, which is below 2, so
                // the target is 7. Every later entry gives 5.
                handleTap(5, (this.data[5] == 2 && vars[0] < 2 ? true : false) ? 7 : 5);
                return;
            case 5:
                beginQueuedAction(1);
                return;
            case 6:
                beginAction(14);
                return;
            case 7:
                setAnim(2, 2);
                return;
            }
            return;
        case 5:
            switch (state) {
            case 0:
                resetMotion();
                beginQueuedAction(21);
                return;
            case 1:
                resetMotion();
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
                if (vars[7] != 1) {
                    beginForcedAction(23);
                    // The step is the remaining distance divided by the action's duration, so
                    // getDuration() must not return 0. For example, player worldX 100000, worldX
                    // 120000 and duration 20 give (164000 - 120000) / 20 = 2200.
                    scaleY(((RunnerLevel.player.worldX + 64000) - worldX) / getDuration());
                } else if (vars[7] == 1) {
                    beginForcedAction(24);
                    scaleY(((RunnerLevel.player.worldX + 64000) - worldX) / getDuration());
                }
                setSubFlag(1);
                return;
            case 4:
                velX = 7168;
                decrementTimer();
                beginQueuedAction(23);
                setSubFlag(1);
                return;
            case 5:
                resetMotion();
                velY = -512;
                return;
            case 9:
                resetMotion();
                beginQueuedAction(21);
                return;
            case 7:
                // (cameraY + 100) is shifted as a whole. Only Y is placed here, and worldX is left
                // unchanged.
                setY(Enemy.cameraY + 100 << 8);
                beginAction(22);
                unsetFlag(16);
                return;
            case 8:
                beginAction(22);
                unsetFlag(16);
                animValue = 70;
                animTarget = 100;
                // Unlike the other 70-to-100 branches, the frame count here is a fixed 25 rather
                // than getDuration().
                easeFrames = 25;
                return;
            case 10:
                // Same placement as kind 0 state 8.
                setX(Enemy.cameraX + GameScreen.getRandomOffset() + 150 << 8);
                beginAction(22);
                unsetFlag(16);
                return;
            case 11:
                resetMotion();
                vars[0] = 0;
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
                resetMotion();
                return;
            case 3:
                GameScreen.hudVisible = true;
                // The panel frame defaults to 27. A panelAnim of 2 selects 38 and a panelAnim of 1
                // selects 39.
                int panelAnim = GLLib.randomRange(0, 3);
                int panelFrame = 27;
                if (panelAnim == 2) {
                    panelFrame = 38;
                } else if (panelAnim == 1) {
                    panelFrame = 39;
                }
                GameScreen.promptAnim.setAnim(panelFrame, -1);
                // exitFrames restarts at baseSpeed (90) each time the panel is shown. State 4
                // hides the panel again.
                exitFrames = baseSpeed;
                beginAction(1);
                return;
            case 4:
                beginQueuedAction(2);
                GameScreen.hudVisible = false;
                return;
            case 5:
                beginAction(0);
                return;
            case 6:
                setInput(0, 0);
                setVelX(Enemy.scrollSpeedX << 8);
                return;
            case 7:
                // Two actors are spawned at the same offset point. The first, stored in the
                // player's slot 30, moves at (5120, 1792). The second moves at 7680 horizontally
                // only.
                Enemy enemy = spawnAt(153, 16, 3);
                RunnerLevel.player.children[30] = enemy;
                enemy.phase = phase;
                enemy.setPosition(this.worldX + this.spawnOffset[0],
                        this.worldY + this.spawnOffset[1]);
                enemy.setVelX(5120);
                enemy.setVelY(1792);
                Enemy second = spawnAt(153, 16, 4);
                second.phase = phase;
                second.setPosition(this.worldX + this.spawnOffset[0],
                        this.worldY + this.spawnOffset[1]);
                second.setVelX(7680);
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
                // States 9, 10 and 11 share this setup: match the player's Y, zero vars[0] and
                // run at 6144 (24 << 8). State 10 also queues action 11 and sets volume and time
                // limit, and state 11 begins action 0.
                this.worldY = RunnerLevel.player.worldY;
                vars[0] = 0;
                setVelX(6144);
                setInput(256, 0);
                return;
            case 10:
                this.worldY = RunnerLevel.player.worldY;
                vars[0] = 0;
                setVelX(6144);
                beginQueuedAction(11);
                setInput(256, 0);
                GameScreen.setVolume(10);
                GameScreen.setTimeLimit(12);
                return;
            case 11:
                this.worldY = RunnerLevel.player.worldY;
                vars[0] = 0;
                setVelX(6144);
                beginAction(0);
                setInput(256, 0);
                return;
            case 12:
                // States 12 and 14 place the enemy at random. For example, cameraX 400 and offset
                // 30 give worldX (400 + 30 + 50) << 8 = 122880, and worldY is (cameraY + vars[3])
                // << 8. They differ only in delay (20 or 200) and animValue (40 or 100).
                delay = 20;
                animValue = 40;
                vars[2] = GLLib.randomRange(600, 700);
                vars[3] = GLLib.randomRange(100, 180);
                worldX = Enemy.cameraX + GameScreen.getRandomOffset() + 50 << 8;
                worldY = Enemy.cameraY + vars[3] << 8;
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
                vars[2] = GLLib.randomRange(600, 700);
                vars[3] = GLLib.randomRange(100, 180);
                worldX = Enemy.cameraX + GameScreen.getRandomOffset() + 50 << 8;
                worldY = Enemy.cameraY + vars[3] << 8;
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
                // vars[4] is cleared before switching to range 18.
                vars[4] = 0;
                setRange(18);
                return;
            case 18:
                setAnim(19, 1);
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
                resetMotion();
                vars[0] = 0;
                // Kinds 7, 8 and 17 queue action 5 plus the value from GLLib.randomRange(0, 2) after
                // clearing state and vars[0].
                beginQueuedAction(5 + GLLib.randomRange(0, 2));
                return;
            case 2:
                unsetFlag(2097152);
                beginQueuedAction(7);
                setLaunchVelocity();
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                decrementTimer();
                beginQueuedAction(9);
                setSubFlag(1);
                return;
            case 5:
                setFlag(2097152);
                // Kind 7 sets bit 21 and moves at -3072, where kind 8 state 5 moves at +2048 with
                // action 15.
                velX = -3072;
                beginAction(16);
                return;
            case 6:
                resetMotion();
                setFacingVelocity(0, 2048);
                return;
            case 21:
                beginQueuedAction(0);
                return;
            case 7:
                beginQueuedAction(14);
                unsetFlag(16);
                if (this.data[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.data[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 8:
                beginQueuedAction(14);
                unsetFlag(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 20:
                RunnerLevel.player.children[17] = null;
                return;
            }
            return;
        case 8:
            switch (state) {
            case 0:
                beginQueuedAction(0);
                return;
            case 1:
                resetMotion();
                vars[0] = 0;
                beginQueuedAction(5 + GLLib.randomRange(0, 2));
                return;
            case 2:
                unsetFlag(2097152);
                beginQueuedAction(7);
                setLaunchVelocity();
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                decrementTimer();
                beginQueuedAction(9);
                setSubFlag(1);
                return;
            case 5:
                velX = 2048;
                beginAction(15);
                return;
            case 6:
                resetMotion();
                setFacingVelocity(0, 2048);
                return;
            case 21:
                beginQueuedAction(2);
                return;
            case 7:
                beginQueuedAction(14);
                unsetFlag(16);
                if (this.data[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.data[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 8:
                beginQueuedAction(14);
                unsetFlag(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 9:
                // Sets bit 21 before handleTap(4, 5).
                setFlag(2097152);
                handleTap(4, 5);
                return;
            case 10:
                setFacingVelocity(2048, 2048);
                return;
            case 20:
                RunnerLevel.player.children[17] = null;
                return;
            }
            return;
        case 11:
            switch (state) {
            case 1:
                // worldX starts at the camera's left edge in fixed point. worldY comes from
                // findGroundRow, and when that returns -1 no velocity is set and worldY stays -1.
                worldX = Enemy.cameraX << 8;
                worldY = RunnerLevel.player.findGroundRow();
                if (worldY != -1) {
                    setVelocity(RunnerLevel.player.velX + 1280, 0);
                }
                unsetFlag(16);
                return;
            case 2:
                setVelocity(RunnerLevel.player.velX, 0);
                // TrackData is compared by reference with GameScreen.actors[1]. States 2, 3 and 5
                // use the same identity test to choose their variant.
                if (sprite == GameScreen.actors[1]) {
                    beginAction(8);
                }
                vars[4] = 0;
                return;
            case 3:
                if (sprite == GameScreen.actors[1]) {
                    handleTap(9, 5);
                } else {
                    handleTap(6, 5);
                }
                return;
            case 5:
                if (sprite == GameScreen.actors[1]) {
                    // In the actors[1] variant the enemy jumps toFixed(400) ahead and runs 3072
                    // faster than the player. Otherwise it runs 1280 faster from where it is.
                    setX(worldX + toFixed(400));
                    setVelocity(RunnerLevel.player.velX + 3072, 0);
                } else {
                    setVelocity(RunnerLevel.player.velX + 1280, 0);
                }
                if (sprite == GameScreen.actors[1]) {
                    handleTap(18, -86065491);
                } else {
                    handleTap(16, -86065491);
                }
                return;
            case 6:
                // Clears bit 21, sets vertical speed -2048 with input (0, 512), and eases from 100
                // up to 130 over the action's duration.
                unsetFlag(2097152);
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
                // the player when vars[7] is 1, and 64000 (250 << 8) otherwise. velY is zeroed
                // afterwards.
                if (vars[7] != 1) {
                    scaleY(((RunnerLevel.player.worldX + 64000) - worldX)
                            / getDuration());
                } else if (vars[7] == 1) {
                    scaleY(((RunnerLevel.player.worldX + 94720) - worldX)
                            / getDuration());
                }
                velY = 0;
                return;
            case 4:
                velX = 7168;
                decrementTimer();
                setSubFlag(1);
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
                unsetFlag(16);
                return;
            case 8:
                velX = 3584;
                beginAction(29);
                return;
            case 9:
                resetMotion();
                beginAction(28);
                velX = -2048;
                return;
            case 10:
                resetMotion();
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
                setFlag(2097152);
                beginQueuedAction(0);
                return;
            case 2:
                // Kind 14 calls resetMotion before the launch and before approachPlayer, where
                // kinds 0 and 21 do not.
                resetMotion();
                unsetFlag(2097152);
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
                unsetFlag(2097152);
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
                resetMotion();
                setFacingVelocity(0, 2048);
                beginAction(30);
                return;
            case 9:
                setFlag(2097152);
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
                // vars[11] is loaded with 4 here, and each state-4 entry fires a shot and
                // decrements it. After four shots it reaches 0, and state 11 then calls
                // LevelSegment.advance().
                vars[11] = 4;
                GameScreen.requestRedraw(1);
                handleTap(20, 4);
                return;
            case 4:
                fireShot();
                vars[11]--;
                // Sets bit 29 (536870912) on the player after each shot.
                RunnerLevel.player.setFlag(536870912);
                beginQueuedAction(21);
                return;
            case 5:
                GameScreen.playSound(GameScreen.randomRange(0, 2) + 27);
                // vars[7] of 3 spawns a new linked actor with flags 128 and 4 and stores it in
                // children[0]. A vars[7] of 1 only replays animation 28 on an existing children[0].
                if (vars[7] == 3) {
                    Enemy boss2 = spawnWithVel(161, this.worldX, this.worldY, 16, 27,
                            0, 0);
                    boss2.phase = phase;
                    boss2.setFlag(128);
                    boss2.setFlag(4);
                    this.children[0] = boss2;
                } else if (vars[7] == 1 && this.children[0] != null) {
                    this.children[0].setAnim(28, -1);
                }
                if (LevelSegment.hasPendingPick()) {
                    // LevelSegment.advance() runs at most once, and only when a pick is pending
                    // and vars[7] equals some entry of GameScreen.sfxIds. The break stops
                    // further matches.
                    for (int n = 0; n < GameScreen.sfxIds.length; n++) {
                        if (vars[7] == GameScreen.sfxIds[n]) {
                            LevelSegment.advance();
                            break;
                        }
                    }
                }
                beginQueuedAction(26);
                return;
            case 6:
                vars[4] = 0;
                // vars[5] gets 2000 before range 18. State 8 uses 3000 with range 1.
                vars[5] = 2000;
                setRange(18);
                return;
            case 7:
                if (ScriptRunner.skipped) {
                    setAnim(18, 1);
                } else {
                    setAnim(19, 1);
                }
                return;
            case 8:
                vars[4] = 0;
                vars[5] = 3000;
                setRange(1);
                return;
            case 9:
                setAnim(2, 1);
                return;
            case 10:
                beginAction(17);
                return;
            case 11:
                handleTap(18, 4);
                if (vars[11] <= 0) {
                    LevelSegment.advance();
                }
                return;
            case 12:
                // While paused, the enemy only gets speed 6144. Otherwise it is placed at
                // toFixed(cameraX + getViewOffset() - 120).
                if (GameScreen.paused) {
                    setVelX(6144);
                } else {
                    setX(toFixed((Enemy.cameraX + getViewOffset()) - 120));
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
                boss.phase = phase;
                boss.setPosition(this.worldX + this.spawnOffset[0],
                        this.worldY + this.spawnOffset[1]);
                boss.setVelX(7680);
                RunnerLevel.player.autoScroll = false;
                beginAction(5);
                setVelX(6144);
                // The linked actor is released and the slot nulled, so a later check of children[0]
                // sees no actor.
                if (this.children[0] != null) {
                    this.children[0].kill();
                    this.children[0] = null;
                }
                return;
            case 15:
                if (GameScreen.paused) {
                    setX(toFixed((Enemy.cameraX + getViewOffset()) + 80));
                    setVelX(3840);
                } else {
                    setX(toFixed((Enemy.cameraX + getViewOffset()) - 120));
                }
                beginAction(17);
                return;
            }
            return;
        case 17:
            switch (state) {
            case 0:
                if (sprite == GameScreen.actors[38]) {
                    beginQueuedAction(0);
                } else {
                    beginQueuedAction(0);
                }
                return;
            case 1:
                beginQueuedAction(2);
                return;
            case 2:
                unsetFlag(2097152);
                // In the actors[38] track variant the launch queues action 9 instead of 7; kind 17
                // state 2 applies no launch velocity itself.
                if (sprite == GameScreen.actors[38]) {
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
                // In the actors[38] variant, state 4 sets flag 1 and returns to action 0. Otherwise
                // the enemy moves at 2560 with action 15.
                if (sprite == GameScreen.actors[38]) {
                    setFlag(1);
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
                resetMotion();
                vars[0] = 0;
                beginQueuedAction(5 + GLLib.randomRange(0, 2));
                return;
            case 7:
                decrementTimer();
                beginQueuedAction(9);
                setSubFlag(1);
                return;
            case 8:
                resetMotion();
                setFacingVelocity(0, 2048);
                return;
            case 9:
                setFacingVelocity(2048, 2048);
                return;
            case 10:
                beginQueuedAction(14);
                unsetFlag(16);
                if (this.data[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.data[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 11:
                beginQueuedAction(14);
                unsetFlag(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 13:
                if (sprite == GameScreen.actors[38]) {
                    // The actors[38] variant also zeroes the player's vars[66] before
                    // handleTap(1, 14).
                    RunnerLevel.player.vars[66] = 0;
                    handleTap(1, 14);
                } else {
                    handleTap(40, 5);
                }
                return;
            case 20:
                RunnerLevel.player.children[17] = null;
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
                // The timer is decremented only while vars[7] is positive.
                if (vars[7] > 0) {
                    decrementTimer();
                }
                // vars[12] drops by one only while flag bit 1 is clear, and setting the bit
                // blocks a second drop. For example, vars[12] = 1 with the bit clear becomes
                // 0, and the enemy moves to phase 13. Otherwise it forces action 7.
                if (vars[12] > 0 && !hasSubFlag(1)) {
                    setSubFlag(1);
                    vars[12]--;
                    GameScreen.playSound(GameScreen.randomRange(0, 2) + 22);
                }
                if (vars[12] <= 0) {
                    setActionPhase(13);
                } else {
                    beginForcedAction(7);
                }
                return;
            case 5:
                vars[0] = 0;
                // States 5, 6 and 12 decrement vars[11]. State 10 reloads it to 2, and state
                // 11 advances the segment once it is 0 or less.
                vars[11]--;
                beginQueuedAction(9);
                return;
            case 6:
                vars[0] = 0;
                vars[11]--;
                beginQueuedAction(4);
                return;
            case 7:
                vars[0] = 0;
                beginAction(1);
                return;
            case 8:
                vars[0] = 0;
                beginAction(1);
                return;
            case 9:
                beginQueuedAction(2);
                return;
            case 10:
                vars[11] = 2;
                LevelSegment.advance();
                beginAction(0);
                return;
            case 11:
                if (vars[11] <= 0) {
                    LevelSegment.advance();
                }
                vars[4] = 0;
                // State 11 sets vars[5] to 3000 and state 12 sets it to 5000, each with
                // vars[4] cleared.
                vars[5] = 3000;
                beginAction(0);
                return;
            case 12:
                vars[11]--;
                vars[4] = 0;
                vars[5] = 5000;
                vars[0] = 0;
                beginAction(0);
                return;
            case 13:
                // Phase 13, reached from state 3 when vars[12] runs out, moves to the next
                // segment before queuing action 8.
                LevelSegment.selectNext(true);
                GameScreen.resetFrameFlag();
                beginQueuedAction(8);
                return;
            case 14:
                vars[0] = 0;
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
                setFlag(2097152);
                velX = -1536;
                beginAction(47);
                GameScreen.playSound(44);
                return;
            case 2:
                beginQueuedAction(48);
                return;
            case 3:
                spawnChild();
                // The lane is reset and hint 65 is shown only when the player has neither item.
                // Phase 2 is entered either way.
                if (!RunnerLevel.hasExtraLife() && !RunnerLevel.hasShield()) {
                    RunnerLevel.player.setCarried(-1);
                    RunnerLevel.showHint(65);
                }
                setActionPhase(2);
                return;
            case 4:
                spawnChild();
                return;
            case 5:
                beginQueuedAction(14);
                unsetFlag(16);
                if (this.data[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.data[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 6:
                beginQueuedAction(14);
                unsetFlag(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 7:
                resetMotion();
                setFacingVelocity(0, 2048);
                return;
            }
            return;
        case 21:
            switch (state) {
            case 0:
                // Kind 21 repeats kind 0's core states without the item toggles in states 4 and 21
                // and without states 5, 6 and 22.
                beginQueuedAction(0 + GLLib.randomRange(0, 3));
                return;
            case 1:
                vars[0] = 0;
                beginQueuedAction(5);
                return;
            case 2:
                unsetFlag(2097152);
                beginQueuedAction(13);
                setLaunchVelocity();
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                decrementTimer();
                beginForcedAction(8);
                setSubFlag(1);
                return;
            case 21:
                if (vars[7] != 3) {
                    beginAction(0);
                } else {
                    beginAction(this.data[5]);
                }
                setFlag(2097152);
                unsetFlag(16);
                return;
            case 8:
                setX(Enemy.cameraX + GameScreen.getRandomOffset() + 150 << 8);
                beginAction(16);
                unsetFlag(16);
                return;
            case 20:
                RunnerLevel.player.children[17] = null;
                return;
            }
            return;
        case 22:
            switch (state) {
            case 1:
                // Same entry as kind 11 state 1, plus a redraw request when isVariantG() holds.
                worldX = Enemy.cameraX << 8;
                worldY = RunnerLevel.player.findGroundRow();
                if (worldY != -1) {
                    setVelocity(RunnerLevel.player.velX + 1280, 0);
                }
                unsetFlag(16);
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
                GameScreen.playSound(71 + GameScreen.randomRange(0, 2));
                // vars[7] counts down but never below 0.
                if (vars[7] > 0) {
                    vars[7]--;
                }
                // For example, vars[12] = 3 with bit 1 clear becomes 2, which triggers
                // LevelSegment.advance(). Because 2 is still positive, the enemy then forces
                // action 14. Phase 2 follows once vars[12] reaches 0.
                if (vars[12] > 0 && !hasSubFlag(1)) {
                    setSubFlag(1);
                    vars[12]--;
                }
                if (vars[12] == 2) {
                    LevelSegment.advance();
                }
                if (vars[12] <= 0) {
                    setActionPhase(2);
                } else {
                    beginForcedAction(14);
                }
                return;
            case 4:
                setVelocity(RunnerLevel.player.velX, 0);
                beginAction(1);
                vars[4] = 0;
                return;
            case 5:
                resetMotion();
                vars[0] = 0;
                GameScreen.playSound(70);
                beginForcedAction(2);
                return;
            case 6:
                beginAction(6);
                vars[4] = 0;
                return;
            case 12:
                GameScreen.playSound(73);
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
                // States 15 and 16 shift worldX by toFixed(400) in opposite directions. State 16
                // also clears vars[4].
                setX(worldX + toFixed(400));
                beginQueuedAction(7);
                return;
            case 17:
                GameScreen.playSound(74);
                beginQueuedAction(13);
                return;
            case 18:
                GameScreen.playSound(70);
                beginQueuedAction(15);
                return;
            case 11:
                setSubFlag(1);
                vars[0] = 0;
                GameScreen.playSound(73);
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
                setX(worldX - toFixed(400));
                vars[4] = 0;
                beginQueuedAction(6);
                return;
            case 25:
                beginQueuedAction(6);
                return;
            case 19:
                // Reloads the countdown that state 3 decrements.
                vars[7] = 5;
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
                resetMotion();
                vars[0] = 0;
                GameScreen.playSound(73);
                beginQueuedAction(23);
                // Releases the linked actor if one is held; the slot itself is not cleared here.
                if (this.children[0] != null) {
                    this.children[0].kill();
                }
                return;
            case 2:
                unsetFlag(2097152);
                beginQueuedAction(21);
                return;
            case 3:
                approachPlayer();
                return;
            case 4:
                decrementTimer();
                beginQueuedAction(20);
                setSubFlag(1);
                return;
            case 5:
                // Clamps the shared bump tally at 2, sets bit 21 and recoils at -3072 with action
                // 18.
                bumpCount++;
                if (bumpCount >= 2) {
                    bumpCount = 2;
                }
                setFlag(2097152);
                velX = -3072;
                beginAction(18);
                return;
            case 6:
                resetMotion();
                setFacingVelocity(0, 2048);
                return;
            case 21:
                beginQueuedAction(22);
                return;
            case 7:
                beginQueuedAction(6);
                unsetFlag(16);
                if (this.data[24] == 0) {
                    animValue = 150;
                } else {
                    animValue = this.data[24];
                }
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 8:
                beginQueuedAction(6);
                unsetFlag(16);
                animValue = 70;
                animTarget = 100;
                easeFrames = getDuration();
                return;
            case 9:
                resetMotion();
                GameScreen.playSound(74);
                beginQueuedAction(24);
                return;
            case 20:
                // Unlike state 20 of the other kinds, this one also clears bit 21.
                unsetFlag(2097152);
                RunnerLevel.player.children[17] = null;
                return;
            }
            return;
        }
    }

    // Hits the children and the nearby enemies that lie inside this one's bounds.
    private void checkCollisions() {
        // Tile ids for this enemy go into the static Enemy.scratchIds. The array is then held as
        // playerTiles and compared against each child and neighbour.
        getFrameCollision(Entity.scratchA, 0);
        int[] playerTiles = Entity.scratchA;
        // Children are expected to be packed from index 0, because the first null ends the loop.
        for (int i = 0; i < this.deferredCountB; i++) {
            Enemy child = (Enemy) this.deferredB[i];
            if (child == null) {
                break;
            }
            // imune is true when data[7] is 0, 2, 3 or 4 and false for any other value. For
            // example, 4 gives true and 1 gives false.
            boolean imune = child.data[7] != 0 && child.data[7] != 4
                    && child.data[7] != 2 && child.data[7] != 3 ? false
                    : true;
            // The child must be imune, in state 0, share a tile with playerTiles, and have its
            // position inside collisionBounds.
            if (imune && child.state == 0
                    && rectOverlaps(child.bbox, playerTiles)
                    && inRect(child.worldX, child.worldY,
                            Enemy.collisionBounds)) {
                // The child spawns actor type 4 at this enemy's position, this enemy is registered
                // with the player, and the child moves to phase 1 and triggers a random event.
                child.spawnWithVel(4, this.worldX, this.worldY, 14, 0, 0, 0);
                RunnerLevel.player.registerEnemy(this);
                child.setActionPhase(1);
                child.triggerRandomEvent();
            }
        }
        for (int i = 0; i < this.deferredCountA; i++) {
            Enemy neighbor = (Enemy) this.deferredA[i];
            // Null entries, this enemy itself and neighbours with flag 16 are skipped rather than
            // ending the loop.
            if (neighbor == null || neighbor == this
                    || neighbor.isFlagSet(16)) {
                continue;
            }
            // The neighbour's tiles go into a separate static array, scratchIdsB, so the array
            // held as playerTiles is not handed to neighbor.spawnGroup.
            neighbor.getFrameCollision(Entity.scratchB, 0);
            int[] neighborTiles = Entity.scratchB;
            // Flag bit 4 is set on every neighbour hit below. While that bit stays set, the same
            // neighbour is skipped, which keeps it from being hit twice.
            if (neighbor.hasSubFlag(4) || isEmptyRect(neighborTiles)) {
                continue;
            }
            // The neighbour's position must lie inside collisionBounds, it must share a tile with
            // playerTiles, and it must not be in state 2, 3 or 4.
            if (inRect(neighbor.worldX, neighbor.worldY,
                    Enemy.collisionBounds)
                    && rectOverlaps(neighborTiles, playerTiles)
                    && neighbor.state != 2 && neighbor.state != 3
                    && neighbor.state != 4) {
                // The hit mark is set before the spawn and phase change, so any later pass skips
                // this neighbour.
                neighbor.setSubFlag(4);
                neighbor.spawnWithVel(4, neighbor.worldX, neighbor.worldY, 14, 0, 0,
                        -95);
                GameScreen.playSound(56);
                int s = neighbor.vars[8];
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

/*
 * Runs one game object class that plays several roles: a chaser that follows the player and hits
 * them, spawned effect icons and markers, trigger volumes that fire level events when the player
 * enters them, and the camera itself. Object positions are fixed point with 8 fractional bits, so
 * 256 units make one pixel, while cameraX and cameraY hold whole pixels. Each frame updateCamera
 * turns the player's position into a desired view and hands it to recordResult, which writes the
 * shared cameraRequest. applyCameraCommand(0) then eases the camera toward that request, clamps it
 * to the map, adds shake and copies the result into the camera object's own position.
 */

    /**
     * Only checked for null in updateCamera, so the camera does not follow the player while this
     * is unset.
     */
    static Enemy focus;
    /**
     * Camera top-left corner in whole pixels; case 5 of updateAi shifts it left by 8 bits to
     * compare it with fixed-point positions.
     */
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
    public static int[] cameraData = new int[7];
    /**
     * Vertical camera speed; it ramps by 1 or 3 while the camera is far from its target and snaps
     * to at least 6 once it is close.
     */
    private static int cameraVerticalStep = 0;

    /**
     * With gameState, forms the cell that setCell changes and reports through notifyState.
     */
    int subState;
    /**
     * Previous cell packed as cellId << 16 plus gameState, saved by setCell just before it
     * overwrites both fields.
     */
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
     * it with the player's worldY to choose the vertical ramp rate.
     */
    int refEnemy;
    private Animation animator;
    /**
     * Left, top, right and bottom edges in fixed point, refreshed by getBounds(0); slideAlongWall
     * reads them as a box.
     */
    /**
     * Eased toward animTarget over easeFrames frames in state 6 of updateAi.
     */

// ============================================================
// AI update dispatcher
// ============================================================

    private void updateAi() {
        // Extra pixels below the screen that stay visible when zoomed out; it stays 0 at full
        // zoom.
        int i = 0;
        switch (state) {
            case 0:
                // State 0 waits until the player has reached or passed this object, then sets the
                // flag that pushMove needs and starts state 1.
                if (worldX <= RunnerLevel.player.worldX) {
                    setFlag(2097152);
                    setActionPhase(1);
                }
                break;
            case 1:
                if (sprite == GameScreen.actors[1]) {
                    // 35840 is 140 pixels in fixed point; actor 1 switches state once it is within
                    // 140 pixels behind the player, other actors within 12800, which is 50 pixels.
                    if (worldX >= RunnerLevel.player.worldX - 35840) {
                        setActionPhase(2);
                    }
                    break;
                }
                if (worldX >= RunnerLevel.player.worldX - 12800) {
                    setActionPhase(2);
                }
                break;
            case 2:
                // Matches the player's horizontal speed so the gap behind the player holds while
                // vars[4] counts time.
                setVelocity(RunnerLevel.player.velX, 0);
                // vars[4] adds up frameDelta until it passes 1400, and contact with the player
                // is registered from 600 on; only after that window can the move to state 3
                // happen.
                if (vars[4] <= 1400) {
                    vars[4] += GameScreen.frameDelta;
                    if (vars[4] >= 600) {
                        RunnerLevel.player.registerEnemy(this);
                    }
                    break;
                }
                if (sprite == GameScreen.actors[1]) {
                    setActionPhase(3);
                    break;
                }
                // Positions are shifted to pixels before the distance is measured, so the attack
                // starts within 80 pixels of the player.
                if (approxDistance(worldX - RunnerLevel.player.worldX >> 8, worldY - RunnerLevel.player.worldY >> 8) <= 80) {
                    setActionPhase(3);
                }
                break;
            case 3: {
                RunnerLevel.player.registerEnemy(this);
                if (sprite == GameScreen.actors[1]) {
                    // Actor 1 uses hitbox variant 0 and other actors use variant 1, written into
                    // the shared tmpBox.
                    getFrameCollision(scratchA, 0);
                } else {
                    getFrameCollision(scratchA, 1);
                }
                int[] enemyAabb = scratchA;
                // vars[0] latches at 1 after the first overlap, so one approach sends at most
                // one hit. A hit is skipped when the player is in cell 2 or 9, is invulnerable, or
                // when the box is ignored.
                if (vars[0] == 0 && RunnerLevel.player.subState != 2 && RunnerLevel.player.subState != 9 && !RunnerLevel.player.isInvulnerable() && !isEmptyRect(enemyAabb) && rectOverlaps(RunnerLevel.player.bbox, enemyAabb)) {
                    vars[0] = 1;
                    // The hit is not sent while the level is dying or finishing, but the latch is
                    // still set, so it does not fire later either.
                    if (!RunnerLevel.isDying() && !RunnerLevel.isFinishing()) {
                        sendSelection(1, false, false);
                    }
                }
                break;
            }
            case 5:
                if (sprite != GameScreen.actors[1]) {
                    // 102400 is 400 pixels; non-actor-1 chasers fall away in state 6 once they are
                    // that far ahead of the player.
                    if (worldX >= RunnerLevel.player.worldX + 102400) {
                        setActionPhase(6);
                    }
                    break;
                }
                // Precedence makes this (cameraX + 800) << 8, the camera's left edge plus 800
                // pixels in fixed point.
                if (worldX >= cameraX + 800 << 8) {
                    kill();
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
                if (Entity.percent > 0 && Entity.percent != 100) {
                    // Example: at zoomPercent 80, 48000 / 80 - 480 = 120 extra pixels, so the
                    // object is removed 120 pixels lower than at full zoom.
                    i = 48000 / Entity.percent - 480;
                }
                // Precedence shifts the whole sum, so this compares worldY with (extra + cameraY +
                // 480) pixels in fixed point.
                if (worldY >= i + (cameraY + 480) << 8) {
                    kill();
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
        applyVelocity();
        // Removes the object once it is more than 256 pixels below the bottom of a 480-pixel view.
        if (worldY >> 8 > cameraY + 480 + 256) {
            kill();
        }
    }

    /**
     * The per-frame side of enterState, by kind (vars[8]) and state, while the player runs. Kind 11
     * chases as updateAi says (its states are those that enterState's kind 11 enters); the
     * companions (kinds 6, 16, 18 and 22) follow the player (updateCompanion); the other kinds are
     * enemies (updateFoe). Every state eases the scale toward animTarget (updateAi does it in kind
     * 11's state 6), moves by the velocity (updateScroll) and lands on the ground; kind 11's state
     * 6 falls out of the view instead.
     */
    private void updateState2() {
        if ((state != 6 || vars[8] != 11) && easeFrames > 0) {
            animValue += (animTarget - animValue) / easeFrames;
            easeFrames--;
        }
        if (vars[8] == 6 || vars[8] == 16 || vars[8] == 18 || vars[8] == 22) {
            if (!updateCompanion()) {
                return;
            }
        } else if (vars[8] == 11) {
            updateAi();
        } else if (!updateFoe()) {
            return;
        }
        updateScroll();
        if (state != 6 || vars[8] != 11) {
            landOnGround();
        }
    }

    /**
     * A companion's states. It waits for the player (updateAi's state 0) and then keeps up with
     * it. Kind 6, left more than 100 pixels behind a running player, catches up at the player's
     * height (state 11), and level with it drops back to its own pace (state 1); a fly-by that a
     * trigger volume starts (states 12 to 19, Enemy.handleAction) ends once it leaves the view, and
     * it catches up again. Kinds 16, 18 and 22 (the level's activeEnemy, hidden until they come
     * in) show and keep up with the player the same way (state 1, or the trigger's states 12 and
     * 15, which end within 100 pixels of it; in 13 and 14 they keep their pace): left more
     * than 100 pixels behind, 5 pixels a frame faster than the player until level with it, then at
     * their state 1 pace (15 pixels a frame).
     * The player claims a companion by grabbing it (tryGrab: the player holds it in its slot 17 and
     * carries it) and releases it by throwing it: it flies, lands and follows again. False when
     * this method has moved the object itself.
     */
    private boolean updateCompanion() {
        RunnerLevel player = RunnerLevel.player;
        if (player.isCarrying(this)) {
            return false;
        }
        if (player.children[17] == this) {
            // Thrown: the player's hands are free again, and it flies until it lands.
            player.children[17] = null;
            setInput(0, 512);
        }
        if (jumpTimer != 0) {
            if (flyUntilLanded()) {
                resetMotion();
            }
            return false;
        }
        if (state != 0 && handsFree() && player.tryGrab(bbox, true)) {
            player.children[17] = this;
            player.takeOver(this);
            return false;
        }
        boolean behind = worldX < player.worldX - 25600;
        if (state == 0) {
            updateAi();
        } else if (vars[8] == 6) {
            if (state == 1 && player.subState == 0 && behind) {
                setActionPhase(11);
            } else if (state == 11 && worldX >= player.worldX) {
                setActionPhase(1);
            } else if (state >= 12 && !isInCamera(bbox)) {
                // A fly-by that a trigger volume started (states 12 to 19) ends out of the view.
                setActionPhase(11);
            }
        } else if (state == 1 || state >= 12 && state <= 15) {
            unsetFlag(16);
            // In 13 and 14 it keeps its pace and plays its action: kind 16's entries have it drop
            // back (13) or move on ahead (14).
            if (state == 13 || state == 14) {
                return true;
            }
            if (state != 1 && !behind) {
                setActionPhase(1);
            }
            if (behind) {
                setVelX(player.velX + 1280);
            } else if (worldX >= player.worldX) {
                setVelX(3840);
            }
        } else if (state == 3 && isAnimEnded()) {
            // A count taken (sub-flag 1, kinds 18 and 22): at the end of its action the companion
            // follows again, and the next entry to 3 takes the next count.
            clearSubFlag(1);
            setActionPhase(1);
        }
        return true;
    }

    /**
     * An enemy's states after enterState's entry for its kind. It waits (0) until the player comes
     * within its reach ahead of it (isPlayerInRange), gets up (1), and attacks once the player is
     * within 80 pixels across (3: its blow as updateAi's state 3 deals it, then handleNearbyPlayer,
     * which also knocks over the other enemies it meets); at the end of the attack it recovers (21)
     * and comes again, or, its timer (vars[7]) spent, gives up (20) and stays behind. A hit (4)
     * lasts its action: with time left it recovers, otherwise it is defeated (2): counted once, it
     * drops what its random-event triples give (triggerRandomEvent) and falls out of the view. The
     * player captures a kind-0 enemy by grabbing it (22: held in the player's slot 17 and carried);
     * thrown, it flies, lands and attacks along the ground (3 entered from 22), and at the action's
     * end gives up (20 frees the slot). Kind 3 keeps to the view's left edge at the player's
     * height (updateCamera), holding its child above it (adjustTarget). False when this method has
     * moved the object itself.
     */
    private boolean updateFoe() {
        RunnerLevel player = RunnerLevel.player;
        if (vars[8] == 0 && state != 2 && state != 20 && state != 22 && handsFree()
                && player.tryGrab(bbox, true)) {
            setActionPhase(22);
            // Its timer spent, as a capture shot leaves it: thrown, it gives up after one attack.
            vars[7] = 0;
            player.children[17] = this;
            player.captureEnemy(this, true);
            return false;
        }
        if (vars[8] == 3 && state != 0) {
            updateCamera();
            adjustTarget();
            return false;
        }
        switch (state) {
            case 0:
                // Kind 3 comes once the player has passed it; kinds 2 and 20, with no entries of
                // their own, stand where they are.
                if (vars[8] == 3 ? worldX <= player.worldX
                        : vars[8] != 2 && vars[8] != 20 && isPlayerInRange()) {
                    setActionPhase(1);
                }
                break;
            case 1:
                if (Math.abs(worldX - player.worldX) <= 80 << 8) {
                    setActionPhase(3);
                }
                break;
            case 3:
                // A thrown captive (state 3 entered from 22) deals no blow to the player.
                if ((cellKey & 65535) != 22) {
                    updateAi();
                }
                handleNearbyPlayer();
                landOnGround();
                return false;
            case 4:
                // An entry without an action of its own (a looping one) leaves the hit no time.
                if (isAnimEnded() || getLoopCount() == -1) {
                    if (vars[7] > 0) {
                        clearSubFlag(1 | 4);
                        setActionPhase(21);
                    } else {
                        setActionPhase(2);
                        GameScreen.setKillCount(GameScreen.getKillCount() + 1);
                        GameScreen.onEnemyDefeated(this);
                        triggerRandomEvent();
                    }
                }
                break;
            case 21:
                setActionPhase(1);
                break;
            case 2:
                // Launched by its entry, or else dropped, it falls through the ground.
                if (jumpTimer == 0) {
                    setInput(idleTimer, 768);
                }
                updateScroll();
                return false;
            case 20:
                resetMotion();
                break;
            case 22:
                if (player.isCarrying(this)) {
                    return false;
                }
                if (velX == 0) {
                    // Caught where it stands (a capture shot): the player picks it up.
                    if (handsFree() && player.tryGrab(bbox, true)) {
                        player.children[17] = this;
                        player.takeOver(this);
                    }
                } else if (flyUntilLanded()) {
                    setActionPhase(3);
                }
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * The player holds nothing in its slot 17, or what it held is gone.
     */
    private static boolean handsFree() {
        Entity held = RunnerLevel.player.children[17];
        return held == null || held.isDead();
    }

    /**
     * A thrown object's flight under gravity; true once it has landed.
     */
    private boolean flyUntilLanded() {
        setInput(0, 512);
        updateScroll();
        return landOnGround();
    }

    /**
     * Lands on a ground segment or a solid tile when moving down onto it: the feet (worldY) are
     * put on its surface and the vertical motion stops. True when it landed.
     */
    final boolean landOnGround() {
        if (velY < 0) {
            return false;
        }
        int seg = findSegment(worldX, worldY);
        if (seg >= 0) {
            setY(segmentY(seg, worldX));
        } else if (isSolidTile(worldX, worldY)) {
            setY(((worldY >> 13) << 13) - 256);
        } else {
            return false;
        }
        clearVelY();
        return true;
    }

    static Enemy spawnEffect(int effectType, int subState, int cellSub, int layer, int xPx, int yPx) {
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
        Enemy effect = (Enemy) Entity.create(64, 0, section);
        // Effect 0 gets zOrder 201 and every other effect gets 239.
        if (effectType == 0) {
            effect.priority = 201;
        } else {
            effect.priority = 239;
        }
        // A cellId of -1 skips setCell and only calls notifyState with all -1 arguments.
        if (subState != -1) {
            effect.setCell(subState, cellSub);
            effect.refresh();
        } else {
            effect.onEvent(-1, -1, -1);
        }
        return effect;
    }

    private static Enemy spawnMarker(Entity target) {
        // Builds a marker in action phase 7 driven by actor 17 and keeps the target in children[0].
        GameScreen.playSound(21);
        Enemy marker = createMarker(0, 0, 14, -1);
        marker.setActionPhase(7);
        marker.setSprite(GameScreen.actors[17]);
        marker.setAnim(10, -1);
        marker.children = new Entity[1];
        marker.children[0] = target;
        return marker;
    }

    static Enemy spawnIconOn(Entity target) {
        // Like the other spawn...On helpers, it places the effect at the target's pixel position,
        // 90 pixels above it.
        return spawnEffect(1, 0, 4, target.flags, target.worldX >> 8, (target.worldY >> 8) - 90);
    }

    private void setFlagged(int objectType, boolean condition) {
        sendSelection(objectType, condition, false);
    }

    static Enemy spawnOverlayOn(Entity target) {
        return spawnEffect(2, 0, 4, target.flags, target.worldX >> 8, (target.worldY >> 8) - 90);
    }

    static void spawnDropOn(Entity target) {
        spawnEffect(6, 3, 1, target.flags, target.worldX >> 8, (target.worldY >> 8) - 90);
    }

    static void spawnFlashOn(Entity target) {
        spawnEffect(7, 3, 1, target.flags, target.worldX >> 8, (target.worldY >> 8) - 90);
    }

    static void spawnBurstOn(Entity target) {
        spawnEffect(8, 0, 4, target.flags, target.worldX >> 8, (target.worldY >> 8) - 90);
    }

    // Stores a camera request unless a higher-priority one is already pending
    public static void recordResult(int targetX, int targetY, int step, int priority) {
        // A request with equal priority replaces the stored one, so the latest caller wins a tie.
        if (priority >= cameraData[3]) {
            cameraData[0] = targetX;
            cameraData[1] = targetY;
            cameraData[2] = step;
            cameraData[3] = priority;
        }
    }

    static void spawnRingOn(Entity target) {
        spawnEffect(4, 0, 4, target.flags, target.worldX >> 8, (target.worldY >> 8) - 90);
    }

    private static Enemy createMarker(int subState, int cellSub, int word3, int nameId) {
        // Builds a 14-entry spawn record for type 10. word3 is cast to byte, so only its low 8
        // bits survive, as a signed value from -128 to 127.
        short[] data = new short[14];
        data[0] = 10;
        data[1] = -1;
        data[2] = (short) subState;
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
        Enemy marker = (Enemy) Entity.create(10, 0, data);
        marker.setSubFlag(64);
        marker.setActionPhase(4);
        marker.setAnim(nameId, 1);
        // Replaces vars with three zeroed entries.
        marker.vars = new int[3];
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
            Math.abs(worldY - refEnemy);
        }
        // The tiles are sampled one pixel (256) above the top edge and one pixel below the bottom
        // edge.
        int slopeY = computeSlopeOffset();
        int top = bounds[1] >> 8;
        int leftTile2 = GameScreen.getTileAtScaled(worldX, bounds[1] - 256);
        int rightTile2 = GameScreen.getTileAtScaled(worldX, bounds[3] + 256);
        if (followMode) {
            // In follow mode (computeSlopeOffset), standing on a tile of 9 or more while moving down lifts the object by
            // the slope offset.
            if (rightTile2 >= 9 && velY >= 0) {
                setY(worldY - slopeY);
                if (velY <= 0) {
                    velY >>= 1;
                }
            } else if (leftTile2 >= 9 && leftTile2 != 23 && leftTile2 == 28) {
                int y = worldY;
                top--;
                // Moves down to the next 32-pixel row boundary. Example: top 70 becomes 69, 69 %
                // 32 = 5, so the object moves 27 pixels down.
                setY(y + (32 - top % 32 << 8));
                if (velY <= 0) {
                    velY >>= 1;
                }
            }
        }
        getBounds(0);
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
            setX(worldX - slideNew - 256);
            int hitTop = computeSlopeOffset();
            if (followMode && rightTile2 >= 9) {
                setY(worldY - hitTop);
            }
        }
        // The bounds are refreshed after the push so that later checks use the corrected position.
        getBounds(0);
    }

    @Override
    final void setVelocity(int velX, int velY) {
        this.velX = velX;
        this.velY = velY;
    }

    final void setCell(int subState, int cellSub) {
        // Nothing happens when both values are unchanged, so the timers are not reset and no
        // notifications are sent.
        if (this.subState != subState || this.state != cellSub) {
            onEvent(3, subState, cellSub);
            // Each changed part is reported as its new value and each unchanged part as -1.
            // Example: going from cell 2, state 5 to cell 2, state 7 sends (4, -1, 7).
            int changedCellId = this.subState != subState ? subState : -1;
            int changedCellSub = this.state != cellSub ? cellSub : -1;
            // cellKey must be computed before the fields are overwritten, because it stores the
            // old cell.
            cellKey = (this.subState << 16) + this.state;
            this.subState = subState;
            this.state = cellSub;
            onEvent(4, changedCellId, changedCellSub);
            initTimer = 0;
            gravity = 0;
        }
    }

    final void handleTap(int phase, int targetBody) {
        if (isActive() && sprite == GameScreen.actors[25]) {
            showHint(phase);
        }
        // -86065491 serves as the no-target value; with it, the animation plays at once instead of
        // being queued as a move.
        if (targetBody != -86065491) {
            queueMove(phase, subState, targetBody);
        } else {
            setAnim(phase, -1);
        }
    }

    final void setInput(int moveTimer, int jumpTimer) {
        this.idleTimer = moveTimer;
        this.jumpTimer = jumpTimer;
    }

    final void setFacingVelocity(int velX, int velY) {
        // Mirrors the horizontal speed when the object faces left, so callers can pass speeds as
        // if it faced right.
        setVelocity(hasBit1() ? -velX : velX, velY);
    }

    public final void pushMove(int dirX, int dirY) {
        // Needs the flag that state 0 of updateAi sets. When the script was skipped, it also needs
        // flag 16777216 or a script that cannot be skipped.
        if (isFlagSet(2097152)
                && (!ScriptRunner.skipped
                || ScriptRunner.skipped && (isFlagSet(16777216)
                || !ScriptRunner.canSkip))) {
            // The animation is created the first time it is needed and then reused on later calls.
            if (animator == null) {
                startAnimation(0);
            }
            animator.setPosition(dirX, dirY);
            animator.setAnim(0, -1);
        }
    }

    @Override
    void shiftX(int p0) {
        super.shiftX(p0);
        // Keeps refBody shifted with the object, so distances from it stay the same.
        refBody += p0;
        // A kept trigger volume's box goes with it, so it acts at its new place only.
        if (type == 41) {
            handleAction(5);
        }
    }

    @Override
    void shiftY(int p0) {
        super.shiftY(p0);
        refEnemy += p0;
        if (type == 41) {
            handleAction(5);
        }
        // A heading object's point moves with the world, as the part switch moves its x.
        if (type == 16 && data[7] == 155) {
            vars[1] += p0;
        }
        // For type 201, the pending request, the target and the camera itself are all shifted by
        // the same pixel amount, so a vertical shift of the world does not make the view jump or
        // ease back.
        if (type == 201) {
            int pixels = pixelToCellRounded(p0);
            cameraData[1] += pixels;
            targetCameraY += pixels;
            cameraY = pixels + cameraY;
        }
    }

    @Override
    public void applyVelocity() {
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
            if (!isFlagSet(33554432)) {
                applyDirectionSpeed();
            }
            if (type == 64) {
                // Type-64 objects keep the result of GLLib.atan2 on this frame's step in vars[9].
                vars[9] = GLLib.atan2(stepX, stepY);
            }
            worldX += stepX;
            worldY += stepY;
            velX += accelX;
            velY += accelY;
        }
    }

    @Override
    final void clearVelY() {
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
            level.hasBit1();
            int playerX = level.worldX >> 8;
            int playerY = level.worldY >> 8;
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
            if (RunnerLevel.player.subState == 1) {
                topMargin = 386;
            } else if (RunnerLevel.player.subState == 2 && RunnerLevel.player.state == 10) {
                topMargin = 194;
            } else if (RunnerLevel.player.state != 12 && RunnerLevel.player.state != 29 || RunnerLevel.player.worldX + RunnerLevel.player.velX < RunnerLevel.player.vars[45]) {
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
                topMargin = topMargin * 100 / Entity.percent;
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
                bottomMargin = 38600 / Entity.percent;
            }
            int tileX = RunnerLevel.player.worldX >> 8;
            int tileY = RunnerLevel.player.worldY >> 8;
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
            if (!level.hasSubFlag(8)) {
                recordResult(desiredX, newCameraY, step, mode);
            } else {
                resetCamera();
            }
        }
    }

    public final void applyCameraCommand(int cmd) {
        if (cmd != -1) {
            if (cmd == 0) {
                targetCameraX = cameraData[0];
                targetCameraY = cameraData[1];
                cameraStep = cameraData[2];
                int requestMode = cameraData[3];
                // While the camera is at least one step away from its target, the vertical speed
                // grows by 1 when the player is below refEnemy and by 3 otherwise. Once close, it
                // snaps to the remaining distance, with a floor of 6.
                if (Math.abs(targetCameraY - cameraY) >= cameraVerticalStep) {
                    int previousStep = cameraVerticalStep;
                    cameraVerticalStep = (RunnerLevel.player.refEnemy - RunnerLevel.player.worldY > 0 ? 1 : 3) + previousStep;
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
                            if (GLLib.abs(offsetY) <= 32) {
                                if (GLLib.abs(offsetY) <= 2) {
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
                        cameraX = (RunnerLevel.player.worldX >> 8) - cameraData[5];
                        cameraY = (RunnerLevel.player.worldY >> 8) - cameraData[6];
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
                int mapHeight = GameScreen.worldBounds[3];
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
                worldX = cameraX << 8;
                worldY = cameraY << 8;
                saveCursor();
            } else if (cmd == -2) {
                Entity.release(this);
            }
        } else {
            // Command -1 clears skipCamera and does not touch the camera.
            skipCamera = false;
        }
    }

    public final void handleAction(int cmd) {
        switch (cmd) {
            case 0: {
                // Trigger volumes read their kind from vars and test the player's fixed-point
                // position against the box built by command 5. Most kinds act on entry and then
                // destroy themselves, so they fire once.
                int triggerType = vars[Entity.getVarIndex(type, 3)];
                boolean isBlockedAt = inRect(RunnerLevel.player.worldX, RunnerLevel.player.worldY, bbox);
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
                            kill();
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (isBlockedAt) {
                            Enemy linked = (Enemy) children[0];
                            if (linked.state == 8) {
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
                            kill();
                            break;
                        }
                        break;
                    }
                    case 7: {
                        if (isBlockedAt) {
                            GameScreen.doNothingA();
                            kill();
                            break;
                        }
                        break;
                    }
                    // Kind 6 destroys itself whether or not the player is inside.
                    case 6: {
                        kill();
                        break;
                    }
                    case 14: {
                        if (isBlockedAt) {
                            short scriptId;
                            int modeFlag;
                            // Modes 1, 4 and 5 take the script id from data[9], other modes
                            // from data[10]. A missing script falls back to markReady or
                            // handleMenuInput, depending on which of the two was used.
                            if (GameScreen.isMode(1) || GameScreen.isMode(5) || GameScreen.isMode(4)) {
                                scriptId = data[9];
                                modeFlag = 1;
                            } else {
                                scriptId = data[10];
                                modeFlag = 0;
                            }
                            int indexOfScript = ScriptRunner.indexOfScript(scriptId, phase);
                            if (indexOfScript >= 0) {
                                ScriptRunner.canSkip = true;
                                ScriptRunner.cutsceneMode = false;
                                ScriptRunner.busy = false;
                                (ScriptRunner.current = new ScriptRunner()).ownerId = phase;
                                ScriptRunner.current.play(indexOfScript);
                                ScriptRunner.current.activate();
                            } else if (modeFlag != 0) {
                                GameScreen.markReady();
                            } else {
                                GameScreen.handleMenuInput();
                            }
                            kill();
                            break;
                        }
                        break;
                    }
                    case 8: {
                        if (isBlockedAt) {
                            // Kind 8 lasts while the player is inside: entering claims player
                            // children[32] and turns sound off, and leaving releases the slot and
                            // turns it back on, but only if this trigger still holds it.
                            if (RunnerLevel.player.children[32] == null || (RunnerLevel.player.children[32] != null && RunnerLevel.player.children[32] != this)) {
                                RunnerLevel.player.children[32] = this;
                                GameScreen.soundEnabled = false;
                                break;
                            }
                            break;
                        } else if (RunnerLevel.player.children[32] == this) {
                            RunnerLevel.player.children[32] = null;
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
                            kill();
                            break;
                        }
                        break;
                    }
                    case 15: {
                        if (isBlockedAt) {
                            LevelSegment.startReversing();
                            kill();
                            break;
                        }
                        break;
                    }
                    case 16: {
                        if (isBlockedAt) {
                            LevelSegment.stopReversing();
                            kill();
                            break;
                        }
                        break;
                    }
                    case 17: {
                        if (isBlockedAt) {
                            // Kind 17 toggles loadedFlag and shows the message that matches its
                            // new value, for 2 in the call's second argument.
                            GameScreen.loadedFlag = !GameScreen.loadedFlag;
                            resetActionState();
                            GameScreen.showMessage(GameScreen.loadedFlag ? GameScreen.messageOn : GameScreen.messageOff, 2);
                            kill();
                            break;
                        }
                        break;
                    }
                    case 10: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            if (activeEnemy.state != 19) {
                                activeEnemy.setActionPhase(13);
                            }
                            kill();
                            break;
                        }
                        break;
                    }
                    case 12: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            if (activeEnemy.state != 19) {
                                activeEnemy.setActionPhase(15);
                            }
                            kill();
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
                            kill();
                            break;
                        }
                        break;
                    }
                    case 13: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            // Kind 13 copies spawn values into the chaser's vars, with
                            // data[9] multiplied by 1000.
                            activeEnemy.vars[5] = data[9] * 1000;
                            activeEnemy.vars[6] = data[10];
                            kill();
                            break;
                        }
                        break;
                    }
                    case 18: {
                        if (isBlockedAt && activeEnemy != null && activeEnemy.type == 66) {
                            // Kind 18 acts only in mode seven and picks the chaser's new phase by
                            // what it is doing: attacking goes to 14, chasing to 25, and
                            // data[7] of 6 goes to 19.
                            if (GameScreen.isModeSeven() && activeEnemy != null) {
                                if (activeEnemy.isAttacking()) {
                                    activeEnemy.setActionPhase(14);
                                } else if (activeEnemy.isChasing()) {
                                    activeEnemy.setActionPhase(25);
                                } else if (activeEnemy.data[7] == 6) {
                                    activeEnemy.setActionPhase(19);
                                }
                            }
                            kill();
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
                ensureBounds();
                // The box starts at the object's position and spans data[6] by data[7]
                // pixels, shifted into fixed point.
                bbox[0] = worldX;
                bbox[1] = worldY;
                bbox[2] = worldX + (data[6] << 8);
                bbox[3] = worldY + (data[7] << 8);
            }
            break;
            case -1:
            case -2: {
                // Commands -1 and -2 first rebuild the box and then resolve children[0] from
                // data[8], unless that id is -1.
                handleAction(5);
                if (data[8] != -1) {
                    children[0] = findEntity(data[8], phase);
                }
            }
            break;
            default:
                break;
        }
    }
/*
 * Drives one kind of level object through numbered modes: a camera zone that steers the view while
 * the player overlaps it, and an interaction trigger that reacts when the player is inside a
 * rectangle and draws hints, counters or fading overlays. The two mode dispatchers, updateMovement
 * and updateInteraction, are called with -1 or -2 to initialise, 0 to update, 2 to draw, 4 for a
 * state hook and 5 to rebuild the rectangle. Positions are fixed point with 8 fractional bits, so
 * a value is shifted right by 8 to get pixels. The object moves between states through
 * setActionPhase, and an action can be queued in freezeTimer and released later by
 * flushQueuedAction once the object is ready.
 */

    /**
     * Shared camera parameters read by every camera zone: indices 0 and 1 are the default target,
     * 2 is passed through to moveCamera and 3 is the default tracking mode.
     */
    // Packed queued action (high << 16 | low), -86065491 when nothing is queued
    int freezeTimer = -86065491;
    /**
     * Trigger rectangle in fixed point as left, top, right, bottom, filled by updateInteraction
     * mode 5 and read by the inside and exit tests and by the centre getters.
     */
    /**
     * Two 16-bit values packed as high << 16 | low and read back through getPackedHigh and
     * getPackedLow.
     */
    int inputX;
    int inputY;
    private int frameCounter;
    private int elapsedTime;

    /**
     * Camera-zone dispatcher: -1 or -2 builds the hit box and loads the flag word into
     * vars[0], 0 works out the camera target while the player overlaps the zone, and 5
     * rebuilds the hit box.
     */
    public final void updateMovement(int mode) {
        switch (mode) {
            case -2:
            case -1:
                // The hit box must exist before the update step, which reads it every frame.
                updateMovement(5);
                setActionPhase(0);
                // data[5] holds the flag word that the update step tests bit by bit.
                this.vars[0] = this.data[5];
                resetActionState();
                return;
            case 0:
                advanceTimers();
                if (rectOverlaps(RunnerLevel.player.bbox, this.bbox)) {
                    int cx = cameraData[0];
                    int cy = cameraData[1];
                    int trackMode = cameraData[3];
                    if (this.bbox == null) {
                        ensureBounds();
                        // The zone spans data[6] by data[7] pixels from its origin, and the
                        // sizes are shifted by 8 to match the fixed-point position.
                        this.bbox[0] = this.worldX;
                        this.bbox[2] = this.worldX + (this.data[6] << 8);
                        this.bbox[1] = this.worldY;
                        this.bbox[3] = this.worldY + (this.data[7] << 8);
                    }
                    GameScreen.copyInts(this.bbox, tmpRect);
                    // From here tmpRect is in pixels, the same units as cameraX and cameraY.
                    tmpRect[0] = tmpRect[0] >> 8;
                    tmpRect[1] = tmpRect[1] >> 8;
                    tmpRect[2] = tmpRect[2] >> 8;
                    tmpRect[3] = tmpRect[3] >> 8;
                    // Flags in vars[0] select how the camera follows this zone
                    int horizMode;
                    if ((this.vars[0] & 16) != 0) {
                        // Subtracting 400 puts the zone's horizontal centre in the middle of an
                        // 800-pixel view; for a zone from 1000 to 1600 the target is 900.
                        cx = ((tmpRect[0] + tmpRect[2]) >> 1) - 400;
                        if (cameraX < tmpRect[0]) {
                            horizMode = 1;
                        } else {
                            horizMode = trackMode;
                        }
                    } else {
                        horizMode = trackMode;
                    }
                    int vertMode;
                    if ((this.vars[0] & 32) != 0) {
                        cy = ((tmpRect[1] + tmpRect[3]) >> 1) - 240;
                        if (cameraY < tmpRect[1]) {
                            vertMode = 2;
                        } else {
                            vertMode = trackMode;
                        }
                    } else {
                        vertMode = trackMode;
                    }
                    if ((this.vars[0] & 64) != 0) {
                        // Leads the player by data[8] percent of 800 pixels in the facing
                        // direction, so data[8] = 25 with the player at x 600 facing left gives
                        // targetX 400 and cx 0.
                        int targetX = (RunnerLevel.player.worldX >> 8) + ((RunnerLevel.player.isFacingRight() ? 1 : -1) * this.data[8] * 800) / 100;
                        cx = targetX - 400;
                        if (cameraX < tmpRect[0]) {
                            horizMode = 1;
                        }
                    }
                    if ((this.vars[0] & 128) != 0) {
                        // The vertical lead also takes its sign from horizontal facing, and uses
                        // data[9] percent of 480.
                        int targetY = (RunnerLevel.player.worldY >> 8) + ((RunnerLevel.player.isFacingRight() ? 1 : -1) * this.data[9] * 480) / 100;
                        cy = targetY - 240;
                        if (cameraY < tmpRect[1]) {
                            vertMode = 2;
                        }
                    }
                    if ((this.vars[0] & 1) != 0) {
                        cx = Math.max(cameraData[0], tmpRect[0]);
                        if (cameraX < tmpRect[0]) {
                            horizMode = 1;
                        }
                    }
                    if ((this.vars[0] & 4) != 0) {
                        // Keeps the right edge of an 800-wide view inside the zone: with the
                        // zone's right edge at 2000, cx is capped at 1200.
                        cx = Math.min(cx, tmpRect[2] - 800);
                        if (cameraX > tmpRect[2] - 800) {
                            horizMode = 1;
                        }
                    }
                    if ((this.vars[0] & 2) != 0) {
                        cy = Math.max(cameraData[1], tmpRect[1]);
                        if (cameraY < tmpRect[1]) {
                            vertMode = 2;
                        }
                    }
                    if ((this.vars[0] & 8) != 0) {
                        // At scalePercent 100 the visible height is 480 pixels; at 200 it is 240.
                        int viewHeight = 48000 / Entity.percent;
                        cy = Math.min(cy, tmpRect[3] - viewHeight);
                        if (cameraY > tmpRect[3] - viewHeight) {
                            cy = tmpRect[3] - viewHeight;
                            vertMode = 2;
                        }
                    }
                    // Merges the two axes: a horizontal correction together with a vertical one,
                    // from either this zone or the inherited mode, becomes 3, and one axis alone
                    // becomes 1 or 2. With trackMode 0, only horizMode 1 gives 1. An inherited 3
                    // that survives as horizMode stays unchanged.
                    if (horizMode != 3) {
                        if (horizMode == 1 && vertMode == 2) {
                            trackMode = 3;
                        } else if (trackMode == 1 && vertMode == 2) {
                            trackMode = 3;
                        } else if (trackMode == 2 && horizMode == 1) {
                            trackMode = 3;
                        } else if (horizMode == 1) {
                            trackMode = 1;
                        } else if (vertMode == 2) {
                            trackMode = 2;
                        }
                    }
                    recordResult(cx, cy, cameraData[2], trackMode);
                    return;
                } else if (this.state != 0) {
                    setActionPhase(0);
                    return;
                } else {
                    return;
                }
            case 5:
                ensureBounds();
                this.bbox[0] = this.worldX;
                this.bbox[2] = this.worldX + (this.data[6] << 8);
                this.bbox[1] = this.worldY;
                this.bbox[3] = this.worldY + (this.data[7] << 8);
                return;
            default:
                return;
        }
    }

    /**
     * Per-state hooks: mode 0 ticks the timers and releases a queued action in states 1 and 2,
     * mode 2 ends the draw step, and mode 4 reacts to a tap according to the state.
     */
    public final void stepPhase(int mode) {
        switch (mode) {
            case 0:
                advanceTimers();
                switch (this.state) {
                    case 1:
                    case 2:
                        flushQueuedAction();
                        return;
                    default:
                        return;
                }
            case 1:
            case 3:
            default:
                return;
            case 2: {
                int phase = this.subState;
                if (this.state == 0 && phase != -1) {
                    int frames = this.frameCounter;
                    int x = this.worldX;
                    int y = this.worldY;
                    int camX = cameraX;
                    int camY = cameraY;
                }
                markDraw();
                return;
            }
            case 4:
                switch (this.state) {
                    case 1:
                        // In state 1 the tap selects the animation after the current one, and in
                        // state 2 the one two steps further on.
                        handleTap(getAnimId() + 1, 3);
                        return;
                    case 2:
                        handleTap(getAnimId() + 2, 3);
                        return;
                    case 3:
                        kill();
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * The Animation on actors[10] is created on the first call and reused afterwards, and every
     * call restarts it with play(0, -1).
     */
    public final void startAnimation(int animId) {
        if (this.animator == null) {
            this.animator = new Animation(GameScreen.actors[10], 0, 0);
        }
        this.animator.setAnim(0, -1);
    }

    /**
     * Trigger dispatcher; data[12] selects the trigger kind, which changes how "inside" is
     * judged and how the trigger is drawn.
     */
    public final void updateInteraction(int mode) {
        short ny;
        int nx;
        boolean canInteract;
        switch (mode) {
            case -2:
            case -1:
                // A kind-0 trigger on sprite actors[29] exists only in row 0 at columns 0 and 5,
                // when that cell's level is 0 or 1, or at column 6 at level 0; anywhere else it
                // calls kill and returns before its bounds are built.
                if (this.data[12] == 0 && this.sprite == GameScreen.actors[29]) {
                    if (GameScreen.curRow == 0) {
                        switch (GameScreen.curCol) {
                            case 0:
                            case 5:
                                if (GameScreen.cellLevels[0][GameScreen.curCol] == 0 || GameScreen.cellLevels[0][GameScreen.curCol] == 1) {
                                    canInteract = true;
                                    break;
                                } else {
                                    canInteract = false;
                                    break;
                                }
                            case 6:
                                if (GameScreen.cellLevels[0][GameScreen.curCol] == 0) {
                                    canInteract = true;
                                    break;
                                } else {
                                    canInteract = false;
                                    break;
                                }
                            default:
                                canInteract = false;
                                break;
                        }
                    } else {
                        canInteract = false;
                    }
                    if (!canInteract) {
                        kill();
                        return;
                    }
                }
                updateInteraction(5);
                setActionPhase(0);
                return;
            case 0:
                Enemy player = RunnerLevel.player;
                switch (this.state) {
                    case 0:
                        boolean inside = inRect(player.worldX, player.worldY, this.bounds);
                        // Kinds 5 and 6 count the player as inside only while the player's
                        // subState is 3 and it faces left or right respectively; kinds 0 and 2
                        // count as inside wherever the player is.
                        if (this.data[12] == 5) {
                            if (!inside || RunnerLevel.player.subState != 3 || !RunnerLevel.player.hasBit1()) {
                                inside = false;
                            }
                        } else if (this.data[12] == 6) {
                            if (!inside || RunnerLevel.player.subState != 3 || !RunnerLevel.player.isFacingRight()) {
                                inside = false;
                            }
                        } else if (this.data[12] == 0 || this.data[12] == 2) {
                            inside = true;
                        }
                        if (inside) {
                            // Flag 16 is cleared while the player is inside and set again on
                            // leaving; the trigger moves to phase 1 only when hasSubFlag(31) also
                            // holds.
                            unsetFlag(16);
                            setFlag(4);
                            if (hasSubFlag(31)) {
                                setActionPhase(1);
                                return;
                            }
                            return;
                        }
                        setFlag(16);
                        return;
                    case 1:
                        // Leaving the rectangle ends the trigger when hasSubFlag(1) holds, and
                        // otherwise rearms it in phase 0; every path of state 1 then falls through
                        // to the edge checks below.
                        if (!inRect(player.worldX, player.worldY, this.bounds)) {
                            if (hasSubFlag(1)) {
                                kill();
                                break;
                            } else {
                                setActionPhase(0);
                                break;
                            }
                        }
                        break;
                    case 2:
                        // data[10] / 5 pixels above baseY works as a threshold: with data[10]
                        // = 100 the flag clears once the player's baseY is lower than 20 pixels
                        // above this trigger.
                        if ((this.baseY - ((this.data[10] / 5) << 8)) < RunnerLevel.player.baseY) {
                            unsetFlag(16);
                            return;
                        }
                        return;
                    case 4:
                        if (hasSubFlag(64)) {
                            // frameSteps is read as pairs of source X and alpha offset, and
                            // vars[0] is the pair index; a 10-entry table gives 5 steps, and
                            // kill runs when the index reaches 5. Alpha is the offset plus 150,
                            // held within 0 to 255.
                            setSourceX(frameSteps[this.vars[0] << 1]);
                            setAlpha(GameScreen.clamp(frameSteps[(this.vars[0] << 1) + 1] + 150, 0, 255));
                            this.vars[0]++;
                            if (this.vars[0] >= (frameSteps.length >> 1)) {
                                kill();
                                return;
                            }
                            return;
                        }
                        return;
                    case 5:
                        if (isAnimEnded()) {
                            // Once ready, the trigger adds frame time into vars[0] until it
                            // passes 500; the value is capped at 500 before kill, and the draw
                            // step uses that cap to compute the fade.
                            this.vars[0] += GameScreen.frameDelta;
                            if (this.vars[0] > 500) {
                                this.vars[0] = 500;
                                kill();
                                return;
                            }
                            return;
                        }
                        update(GameScreen.frameDelta);
                        return;
                    default:
                        return;
                }
                // Each hasSubFlag bit arms an exit through one side: 8 top, 2 left, 4 right, 16
                // bottom; the player must be past that edge in fixed point.
                if (hasSubFlag(8) && player.worldY < this.bounds[1]) {
                    kill();
                }
                if (hasSubFlag(2) && player.worldX < this.bounds[0]) {
                    kill();
                }
                if (hasSubFlag(4) && player.worldX > this.bounds[2]) {
                    kill();
                }
                if (hasSubFlag(16) && player.worldY > this.bounds[3]) {
                    kill();
                    return;
                }
                return;
            case 2:
                // Kind 1 keeps its world Y relative to the camera and hangs data[7] pixels left
                // of the player on screen; kind 0 draws at the fixed screen point data[2],
                // data[3].
                if (this.data[12] == 1) {
                    this.screenY = (this.worldY >> 8) - cameraY;
                    this.screenX = RunnerLevel.player.screenX - this.data[7];
                } else if (this.data[12] == 0) {
                    this.screenY = this.data[3];
                    this.screenX = this.data[2];
                }
                if (this.state == 5) {
                    if (this.vars[0] > 0) {
                        // The channel level rises as the timer runs: at vars[0] = 250 it is
                        // (250 × 255) / 500 = 127.
                        GameScreen.setLoopVolume(((500 - this.vars[0]) * 255) / 500, 2);
                    }
                    markDraw();
                    // vars[2] is an alpha percentage: below 100 the frame is drawn through
                    // actors[34] with alpha enabled and disabled around the draw, and at exactly
                    // 100 it is drawn opaque from actors[3].
                    if (this.vars[2] != 100) {
                        if (this.vars[0] > 0) {
                            GameScreen.openScreen();
                        }
                        GLLib.enableEffect(12, true);
                        GLLib.setEffectParam(12, 1, this.vars[2] * 255 / 100);
                        GameScreen.actors[34].paintAnimFrame(GameScreen.graphics, this.vars[1], 0, this.screenX, this.screenY, 0);
                        GLLib.disableEffect(12, true);
                        return;
                    }
                    GameScreen.actors[3].paintAnimFrame(GameScreen.graphics, this.vars[1], 0, this.screenX, this.screenY, 0);
                    if (this.vars[0] > 0) {
                        GameScreen.openScreen();
                        return;
                    }
                    return;
                } else if (this.state == 6 || this.state == 7) {
                    // States 6 and 7 follow the object in children[0], and each side's offsets are
                    // applied only when its flag 0 is set.
                    Entity notification = this.children[0];
                    this.screenX = notification.screenX;
                    this.screenY = notification.screenY;
                    if (notification.checkFlag(0)) {
                        this.screenX += pixelToCellRounded(notification.offsets[0]);
                        this.screenY += pixelToCellRounded(notification.offsets[1]);
                    }
                    if (checkFlag(0)) {
                        this.screenX -= pixelToCellRounded(this.offsets[0]);
                        this.screenY -= pixelToCellRounded(this.offsets[1]);
                    }
                    this.sprite.getBoundingRect(tmpRect, getAnimId(), getFrameId(), this.screenX, this.screenY, this.flags & 3);
                    // A frame whose right edge runs past the screen is pulled back by the
                    // overflow; one whose right edge is below 0 has left the screen and finishes.
                    if (tmpRect[2] > GameScreen.getScreenWidth()) {
                        this.screenX -= tmpRect[2] - GameScreen.getScreenWidth();
                    } else if (tmpRect[2] < 0) {
                        kill();
                        return;
                    }
                    markDraw();
                    if (this.state != 7) {
                        // State 6 draws vars[0] as text, using font actors[55] in game modes
                        // 10, 4, 5 and 2 and actors[56] otherwise; the font is made visible only
                        // for the draw.
                        if (GameScreen.gameMode == 10 || GameScreen.gameMode == 4 || GameScreen.gameMode == 5 || GameScreen.gameMode == 2) {
                            GameScreen.actors[55].setPalette(1);
                            GameScreen.actors[55].drawString(GameScreen.graphics, GameScreen.getShapedString(this.vars[0]), this.screenX, this.screenY, 3);
                            GameScreen.actors[55].setPalette(0);
                            return;
                        }
                        GameScreen.actors[56].setPalette(1);
                        GameScreen.actors[56].drawString(GameScreen.graphics, GameScreen.getShapedString(this.vars[0]), this.screenX, this.screenY, 3);
                        GameScreen.actors[56].setPalette(0);
                        return;
                    }
                    return;
                } else if (this.data[12] == 0 && this.sprite == GameScreen.actors[29]) {
                    if (Config.centreWideLayouts) {
                        // With Config.centreWideLayouts the position is shifted to centre an 800-wide
                        // layout on a wider screen; at width 960 that shift is 80 pixels.
                        this.screenX += (GameScreen.getScreenWidth() - 800) / 2;
                    }
                    clampScroll();
                    if (this.data[12] == 0 && this.sprite == GameScreen.actors[29]) {
                        // A trigger in the left half places its text at a quarter of the screen
                        // width and one in the right half at three quarters; the string id depends
                        // on data[5] and, on the left, on vibration, and a positive data[13]
                        // replaces it.
                        if (this.screenX < 400) {
                            nx = GameScreen.getScreenWidth() >> 2;
                            if (this.data[5] == 2) {
                                ny = 638;
                            } else if (GameScreen.vibrationEnabled) {
                                ny = 602;
                            } else {
                                ny = 600;
                            }
                            if (this.hasLeftFx) {
                                playFx();
                            }
                        } else {
                            nx = (GameScreen.getScreenWidth() >> 2) + (GameScreen.getScreenWidth() >> 1);
                            switch (this.data[5]) {
                                case 6:
                                    ny = 772;
                                    break;
                                case 7:
                                    ny = 774;
                                    break;
                                case 8:
                                    ny = 773;
                                    break;
                                default:
                                    ny = 601;
                                    break;
                            }
                            if (this.hasRightFx) {
                                playFx();
                            }
                        }
                        if (this.data[13] > 0) {
                            ny = this.data[13];
                        }
                        GameScreen.applyUnlockFlag(ny);
                        Sprite font = GameScreen.actors[58];
                        font.setPalette(1);
                        font.setLineSpacing(font.getLineSpacing() + 7);
                        String s = GameScreen.getShapedString(ny);
                        // Text is wrapped to 400 pixels and drawn centred on the chosen x at y
                        // 240; the font frame is advanced by 7 before the draw and updated after
                        // it.
                        short[] lineOffsets = font.wrapText(s, 400, 480);
                        font.drawWrapped(GameScreen.graphics, s, lineOffsets, nx, 240, 0, 999, 3);
                        font.resetLineSpacing();
                        return;
                    }
                    return;
                } else {
                    markDraw();
                    return;
                }
            case 4:
                if (this.state == 0) {
                    setFlag(16);
                    return;
                } else if (this.state == 3) {
                    unsetFlag(4194304);
                    return;
                } else {
                    return;
                }
            case 5:
                // computeBounds runs first, then all four edges are rebuilt from the origin:
                // data[7] and data[8] give the offset, and data[9] and data[10] give the
                // width and height in pixels.
                computeBounds(this.bounds);
                this.bounds[0] = this.worldX + (this.data[7] << 8);
                this.bounds[2] = this.bounds[0] + (this.data[9] << 8);
                this.bounds[1] = this.worldY + (this.data[8] << 8);
                this.bounds[3] = this.bounds[1] + (this.data[10] << 8);
                return;
            default:
                return;
        }
    }

    @Override
    final void resetMotion() {
        this.inputX = 0;
        this.inputY = 0;
        this.velY = 0;
        this.velX = 0;
    }

    /**
     * setCell receives the current subState together with the requested phase.
     */
    final void setActionPhase(int phase) {
        setCell(this.subState, phase);
    }

    final void beginAction(int action) {
        // A hint is shown only for an active object using sprite actors[25].
        if (isActive() && this.sprite == GameScreen.actors[25]) {
            showHint(action);
        }
        setAnim(action, -1);
    }

    final void beginQueuedAction(int action) {
        if (isActive() && this.sprite == GameScreen.actors[25]) {
            showHint(action);
        }
        // Clears any queued action first so that a later flushQueuedAction cannot replace the
        // action started here.
        this.freezeTimer = -86065491;
        setAnim(action, 1);
    }

    final void beginForcedAction(int action) {
        if (isActive() && this.sprite == GameScreen.actors[25]) {
            showHint(action);
        }
        this.freezeTimer = -86065491;
        setAnim(action, 1);
    }

    final void setStepIndex(int inputX) {
        this.inputX = inputX;
    }

    /**
     * Both counters go back to zero in resetActionState; elapsedTime adds up
     * GameScreen.frameDelta, so it measures time rather than frames.
     */
    public final void advanceTimers() {
        this.frameCounter++;
        this.elapsedTime += GameScreen.frameDelta;
    }

    final int getPackedHigh() {
        // The arithmetic shift keeps the sign of the high half, while the low half is always 0 to
        // 65535; cellKey 0x00030002 gives 3 and 2.
        return this.cellKey >> 16;
    }

    final int getPackedLow() {
        return this.cellKey & 0xffff;
    }

    final void resetActionState() {
        this.subState = -86065491;
        this.state = -86065491;
        this.frameCounter = 0;
        this.elapsedTime = 0;
    }

    /**
     * Releases the action packed by queueMove only once isReady holds, and clears the slot before
     * setCell so the same action cannot fire twice; a packed value of 0x00030002 calls setCell(3,
     * 2).
     */
    final void flushQueuedAction() {
        if (this.freezeTimer != -86065491 && isAnimEnded()) {
            int data = this.freezeTimer;
            this.freezeTimer = -86065491;
            setCell(data >> 16, data & 0xffff);
        }
    }

    public final int getCenterX() {
        // The sum is halved with >> 1, which rounds toward negative infinity.
        return (this.bounds[0] + this.bounds[2]) >> 1;
    }

    public final int getCenterY() {
        return (this.bounds[1] + this.bounds[3]) >> 1;
    }

    public final void applyDirectionSpeed() {
        // Probes the tile one pixel below the bottom edge, and if that is 0 probes again 32 pixels
        // further down (8192 in fixed point).
        int dir = GameScreen.getTileAtScaled(this.worldX, this.bounds[3] + 256);
        if (dir == 0) {
            dir = GameScreen.getTileAtScaled(this.worldX, this.bounds[3] + 8192 + 256);
        }
        switch (dir) {
            case 12:
                this.moveSpeed = this.runSpeed;
                return;
            case 13:
                this.moveSpeed = -this.runSpeed;
                return;
            case 14:
            case 15:
                // Tiles 14 to 17 give half speed; the shift rounds toward negative infinity, so
                // runSpeed 5 gives 2 one way and -3 the other. Any other tile leaves moveSpeed
                // unchanged.
                this.moveSpeed = this.runSpeed >> 1;
                return;
            case 16:
            case 17:
                this.moveSpeed = (-this.runSpeed) >> 1;
                return;
            default:
                return;
        }
    }

    public final void alignToFloor() {
        int x = this.worldX >> 8;
        int rows = GameScreen.getRowLimit();
        int sy = (this.bounds[3] >> 8) + 1;
        // Steps down in 32-pixel tile rows from one pixel below the bottom edge until a reachable
        // tile is found or the row limit is passed.
        while (sy < rows && !isReachable(GameScreen.getTileAtPixel(x, sy))) {
            sy += 32;
        }
        // Snaps to the last pixel row of the tile above the one found: a scan that stops at sy 70
        // gives (2 × 32) - 1 = 63 pixels, stored in fixed point.
        int wantedY = (((sy / 32) << 5) - 1) << 8;
        int dir = GameScreen.getTileAtScaled(this.worldX, wantedY);
        int dir2 = GameScreen.getTileAtScaled(this.worldX, wantedY + 256);
        // The tile at the snapped row is tried first and then the one a pixel below; if neither is
        // special, moveTo places the object instead. Input is cleared in every case.
        if (isSpecialType(dir)) {
            applyTileOffset(this.worldX, wantedY);
        } else if (isSpecialType(dir2)) {
            applyTileOffset(this.worldX, wantedY + 256);
        } else {
            moveTo(this.worldX, wantedY);
        }
        clearVelY();
    }

    public final Enemy getChildActor() {
        // The child sits in the slot that Entity.getChildIndex gives for this type and 5.
        return (Enemy) this.children[Entity.getChildIndex(this.type, 5) + 0];
    }

    public final void activateChildFirst() {
        Enemy child = getChildActor();
        // The child is advanced only while it is idle in state 0 and not busy, but the first child
        // is removed on every call.
        if (child != null && child.state == 0 && !child.isBusy()) {
            child.setActionPhase(1);
        }
        removeFirstChild();
    }

    public final void activateChildSecond() {
        Enemy child = getChildActor();
        if (child != null && child.state == 0 && !child.isBusy()) {
            child.setActionPhase(2);
        }
        removeFirstChild();
    }

    /**
     * Looks for solid ground below the object in 32-pixel steps, probing offsets 0 to 480, 16
     * probes in all.
     */
    public final int findGroundRow() {
        int x = this.worldX;
        int y = this.worldY;
        int row = 0;
        while (row <= 480) {
            new StringBuffer().append(GameScreen.getTileAtScaled(x, y + (row << 8))).toString();
            GameScreen.logWarning();
            if (!isSolidTile(x, y + (row << 8))) {
                row += 32;
            } else {
                // Returns the top of the solid tile row in fixed point: from y 50 pixels with a
                // hit at offset 64, (114 / 32) × 32 = 96 pixels, returned as 24576. If nothing
                // solid is found, the result is -1.
                return (((row + (y >> 8)) / 32) << 5) << 8;
            }
        }
        return -1;
    }

    public final void releaseChild() {
        Enemy attachedTo = findTarget();
        if (attachedTo != null) {
            // The target gets flags 32 and 16 before the link in slot findIndex(type, 6) is
            // cleared; with no target nothing changes.
            attachedTo.setFlag(32);
            attachedTo.setFlag(16);
            this.children[Entity.getChildIndex(this.type, 6)] = null;
        }
    }

    public final Enemy spawnChild(int kind, int value, int extra, int x, int y, int flags) {
        // The creation record holds pixel positions shifted down from fixed point, and value,
        // extra and kind are narrowed to short, so anything outside 16 bits wraps. The child's
        // depth is one more than this object's maxDepth.
        Enemy child = (Enemy) Entity.create(16, 0, new short[]{16, -1, (short) (x >> 8), (short) (y >> 8), (short) value, (short) extra, 0, (short) kind, (short) (this.priority + 1), -1, 0});
        child.onEvent(-1, 0, 0);
        // The child keeps its parent in children[0], which the state 6 and 7 drawing code follows
        // for its position.
        child.children[0] = this;
        return child;
    }

    public final void removeChild(Entity child) {
        // Clears the slot from findIndex(type, 5), the same one getChildActor reads.
        this.children[Entity.getChildIndex(this.type, 5) + 0] = null;
    }

    public final void triggerRandomEvent() {
        // data holds up to three event triples (type, probability, extra) starting at index 18,
        // so data[19], data[22] and data[25] are their probabilities; a nonzero first
        // probability enables the feature, and the other two widen the random pick.
        if (this.data[19] != 0) {
            int max = this.data[22] != 0 ? 2 : 1;
            if (this.data[25] != 0) {
                max = 3;
            }
            // A pick of 1 gives index 21, reading type data[21], probability data[22] and
            // extra data[23].
            int idx = (GLLib.randomRange(0, max) * 3) + 18;
            int eventType = this.data[idx];
            int prob = this.data[idx + 1];
            int extra = this.data[idx + 2];
            // The event fires when a roll from 0 to 100 is at or below the triple's probability,
            // so a probability of 0 can still fire on a roll of 0.
            if (GLLib.randomRange(0, 100) <= prob) {
                switch (eventType) {
                    case 0:
                        spawnCopies(this, extra);
                        return;
                    case 1:
                        spawnIconOn(this);
                        return;
                    case 2:
                        spawnOverlayOn(this);
                        return;
                    case 3:
                    default:
                        return;
                    case 4:
                        spawnRingOn(this);
                        return;
                    case 5:
                        spawnEffect(5, 3, 1, this.flags, this.worldX >> 8, (this.worldY >> 8) - 90);
                        return;
                    case 6:
                        spawnDropOn(this);
                        return;
                    case 7:
                        spawnFlashOn(this);
                        return;
                    case 8:
                        if (GameScreen.isIdle2()) {
                            // Type 8 spawns 5 to 9 copies when GameScreen.isIdle2 holds, and a
                            // burst otherwise.
                            spawnCopies(this, GLLib.randomRange(5, 9));
                            return;
                        } else {
                            spawnBurstOn(this);
                            return;
                        }
                }
            }
        }
    }

    final void checkSideTapLeft() {
        int sx = pixelToCellRounded(this.worldX);
        // Reacts only while the object's x lies in a 400-pixel window starting at cameraX plus the
        // view offset, and only when hasSubFlag(8) holds.
        if (hasSubFlag(8) && sx > cameraX + getViewOffset() && sx < cameraX + getViewOffset() + 400) {
            GameScreen.clamp(toScreenY((this.bbox[1] + this.bbox[3]) >> 1), 10, 470);
            GameScreen.resetHud();
        }
    }

    final void checkSideTapRight() {
        int sx = pixelToCellRounded(this.worldX);
        // The same window test as the left check, gated on hasSubFlag(1) instead.
        if (hasSubFlag(1) && sx > cameraX + getViewOffset() && sx < cameraX + getViewOffset() + 400) {
            toScreenY((this.bbox[1] + this.bbox[3]) >> 1);
            GameScreen.resetHud();
        }
    }

    public final boolean isModeTwelve() {
        // vars[8] holds the mode number compared by this and the following predicates.
        return this.vars[8] == 12;
    }

    public final boolean isModeTwenty() {
        return this.vars[8] == 20;
    }

    final boolean isIdleState() {
        // Always false on an idle level; otherwise true only for modes 0, 7 and 8.
        if (!RunnerLevel.isIdleLevel()) {
            switch (this.vars[8]) {
                case 0:
                case 7:
                case 8:
                    return true;
            }
        }
        return false;
    }

    final boolean isModeSixteen() {
        // Only type 66 objects can report modes 16, 18 and 22.
        return this.type == 66 && this.vars[8] == 16;
    }

    final boolean isActiveGameplay() {
        // Requires a non-idle screen in column 0, and the vars[10] value required depends on
        // the sprite: 1 for actors[25] and 0 for actors[26].
        return !GameScreen.isIdle2() && GameScreen.curCol == 0 && ((this.sprite == GameScreen.actors[25] && this.vars[10] == 1) || (this.sprite == GameScreen.actors[26] && this.vars[10] == 0));
    }

    final boolean isModeEighteen() {
        return this.type == 66 && this.vars[8] == 18;
    }

    final boolean isModeTwentyTwo() {
        return this.type == 66 && this.vars[8] == 22;
    }

    /**
     * With both high and low given, the pair is packed for flushQueuedAction and the cell plays in
     * mode 1; if either is the sentinel, nothing is queued and the cell plays in mode -1.
     */
    public final void queueMove(int cell, int high, int low) {
        int savedSub = 0;
        int lastAction = getAnimId();
        int savedAnim;
        int playMode;
        if (high != -86065491 && low != -86065491) {
            // Replaying the same cell restarts it but keeps the sub-action and savedCounter, so a
            // queued replay continues from where it was.
            if (lastAction == cell) {
                setAnim(-1, -1);
                savedAnim = this.savedCounter;
                savedSub = getFrameId();
            } else {
                savedAnim = 0;
            }
            // low is masked to 16 bits, so -1 is stored as 65535 and comes back from
            // flushQueuedAction that way.
            this.freezeTimer = (high << 16) | (0xffff & low);
            playMode = 1;
        } else {
            savedAnim = 0;
            playMode = -1;
        }
        if (lastAction == cell && getPending() == -1) {
            setAnim(-1, -1);
        }
        setAnim(cell, playMode);
        if (lastAction == cell && playMode == 1) {
            setFrameId(savedSub);
            this.savedCounter = savedAnim;
        }
        // A change to a different, real cell advances the new animation by 62 units at once.
        if (lastAction != cell && cell != -1) {
            update(62);
        }
    }

    public final Enemy spawnAt(int kind, int value, int extra) {
        // The child is created at this object's own fixed-point position.
        return spawnChild(kind, value, extra, this.worldX, this.worldY, 0);
    }
/*
 * Runs one in-level object whose behaviour is picked by data[7], all through the handleEvent
 * dispatcher. Events -1 and -2 set the object up: they fill bounds, enter phase 1 and clear
 * children[0]. Event 0 is the per-frame update, which branches on data[7] and then usually on
 * state. Events 2, 4 and 5 draw, finish the frame and rebuild bounds, and events of 2000 and above
 * are scripted phase commands. Every object shares the static camera position, the anchor offsets,
 * collisionBounds, activeEnemy and the scratch boxes, so the scratch boxes hold valid data only
 * within the one case that just filled them.
 */

/**
 * Object driven by a behaviour code in data[7] and a phase number in state. Positions and boxes
 * carry 8 fractional bits: they are shifted right by 8 before being compared with cameraX, or
 * cameraX is raised to their scale with toFixed().
 */
  /**
   * Shared rectangle in fixed-point units. Index 0 is used as a left limit (case 155) and index 3
   * as a lower limit (event 2009); type 168 is destroyed once its hit box is no longer inside it,
   * and type 105 only triggers while overlapping it.
   */
  /**
   * Camera position in whole units, the scale that positions reach after >>8.
   */
  /**
   * Per-frame offsets that objects moving with the scene add to their position through toFixed().
   * Types 0, 159, 160 and 167 add them during movement, and case 153 uses scrollSpeedX<<8 as the
   * speed it measures against.
   */
  public static int scrollSpeedY;
  /**
   * Shared object that types 159/160 test and hit and whose counters types 163 read and write.
   * Those cases dereference it directly, so it must be set before any of them update.
   */
  // percentage of the jump offset applied on each step
  private static int[] jumpSteps = { 30, 20, 20, 5, 5, 5, 5, 2, 2, 2, 2, 2 };
  /**
   * Phase number that the per-type switches branch on. This class never assigns it directly;
   * phases change only through setActionPhase.
   */
  /**
   * Case 12 stores worldX here before repositioning, so the update can tell whether the object
   * moved.
   */
  int moveSpeed;
  /**
   * Case 12 stores worldY here for the same before/after comparison.
   */
  int savedWorldY;
  /**
   * Event -1 restores this starting value; event -2 keeps whatever value the object already had.
   */
  /**
   * Collision box in the same fixed-point units as bbox, refilled from bbox by event 5. Type
   * 21 extends it 24576 (96<<8) upward and 16384 (64<<8) downward.
   */
  
  /**
   * Dispatches on the event code: -2/-1 set up, 0 updates, 2 draws, 4 ends the frame, 5 rebuilds
   * bounds, and 2000+ are commands. data1 and data2 are not read here. Codes not listed fall to
   * the default and do nothing.
   */
  final void handleEvent(final int event, int data1, int data2) {
    // Labelled so inner cases can leave the whole dispatcher with break events. A plain break
    // inside the per-type switch instead reaches the shared tail after it, which destroys the
    // object once its animation ends; types 3, 13, 101 and 14 rely on that.
    events:
    switch (event) {
        case -2:
        // Both setup events run the same steps; only -1 also resets colorKey.
        case -1: {
            // Objects of type 0 skip setup entirely and keep their current pose, sprite and phase.
            if (this.data[7] != 0) {
                this.setAnim(this.data[5], -1);
                this.setPaletteIndex(this.data[10]);
                // A placed trap's strength is its record's [9]; a placed heading object heads for
                // the point [11], [12] of its part. Spawners set both after set-up.
                if (this.data[7] == 105) {
                    this.vars[9] = this.data[9];
                } else if (this.data[7] == 155) {
                    this.vars[0] = this.worldX + (this.data[11] - this.data[2] << 8);
                    this.vars[1] = this.worldY + (this.data[12] - this.data[3] << 8);
                }
                if (event == -1) {
                    this.freezeTimer = -86065491;
                }
                // Rebuilds bounds through event 5 before the first phase starts, so phase 1 checks
                // see a fresh box.
                this.handleEvent(5, -1, -1);
                this.setActionPhase(1);
                // Type 23 alone gets flag 2097152 and starts animation 0 during setup.
                if (this.data[7] == 23) {
                    this.setFlag(2097152);
                    this.startAnimation(0);
                }
                // Clears the followed object; following types stay unattached until event 2005
                // assigns one.
                this.children[0] = null;
            }
            break;
        }
        case 0: {
            // Timers advance before any behaviour, so every type sees counters updated for this
            // frame.
            this.advanceTimers();
            switch (this.data[7]) {
                case 0: {
                    // Type 0 drifts by toFixed(scrollSpeedX) minus 512 each frame. Its lifetime is
                    // vars[1]+1 frames: a start of 3 counts down 2, 1, 0, then -1, and it is
                    // destroyed on the fourth frame.
                    this.worldX += this.toFixed(Enemy.scrollSpeedX) - 512;
                    if (--this.vars[1] < 0) {
                        this.kill();
                    }
                    break events;
                }
                case 1:
                case 2: {
                    // Types 1 and 2 wait in phase 1 until the player is close, then enter phase 2.
                    // Type 2 then ends with its animation; type 1 in phase 2, and both types in
                    // phase 3, fall through to flushQueuedAction.
                    switch (this.state) {
                        case 1: {
                            // The distance is taken between the raw fixed-point positions, so 128
                            // is measured in those units.
                            if (distanceTo(RunnerLevel.player.worldX, RunnerLevel.player.worldY, this.worldX, this.worldY) <= 128) {
                                this.setActionPhase(2);
                            }
                            break events;
                        }
                        case 2: {
                            if (this.data[7] != 1) {
                                if (this.data[7] == 2 && this.isAnimEnded()) {
                                    this.kill();
                                }
                                break events;
                            }
                            break;
                        }
                        case 3: {
                            break;
                        }
                        default: {
                            break events;
                        }
                    }
                    // Reached only by type 1 in phase 2 and by types 1/2 in phase 3; all other
                    // phases leave before it.
                    this.flushQueuedAction();
                    break events;
                }
                case 3:
                case 13:
                case 101: {
                    // No per-frame behaviour; these types only reach the shared tail, which
                    // destroys them when their animation finishes.
                    break;
                }
                case 4: {
                    // For definition actors[50], animation 0 hands over to a single play of
                    // animation 1 once it ends, and the rest of this frame's type-4 logic is
                    // skipped.
                    if (this.isAnimEnded() && this.sprite == GameScreen.actors[50] && this.getAnimId() == 0) {
                        this.setAnim(1, 1);
                        break events;
                    }
                    // For definition actors[21], frame 6 of animation 0 releases the input lock
                    // and makes the player visible again with its state cleared; the end of that
                    // animation clears playSetupDone.
                    if (this.sprite == GameScreen.actors[21] && this.getAnimId() == 0 && this.getFrameId() == 6) {
                        GameScreen.inputLocked = false;
                    }
                    if (this.sprite == GameScreen.actors[21] && this.getAnimId() == 0 && this.getFrameId() == 6) {
                        RunnerLevel.player.setDrawEnabled(true);
                        RunnerLevel.player.clearPlayerState();
                    }
                    if (this.sprite == GameScreen.actors[21] && this.getAnimId() == 0 && this.isAnimEnded()) {
                        GameScreen.playSetupDone = false;
                    }
                    // Animation 5 of actors[21] applies frame effects of rising strength: 150 on
                    // frame 2, 200 on frame 3 and 400 on frame 4.
                    if (this.sprite == GameScreen.actors[21] && this.getAnimId() == 5) {
                        if (this.getFrameId() == 2) {
                            this.applyFrameEffect(150);
                        }
                        if (this.getFrameId() == 3) {
                            this.applyFrameEffect(200);
                        }
                        if (this.getFrameId() == 4) {
                            this.applyFrameEffect(400);
                        }
                    }
                    // playSetupDone acts as a once-per-play latch. Frame 0 of animation 0 sets it, so
                    // this setup runs once, and the end of the animation clears it, so the next
                    // play repeats the setup.
                    if (this.sprite == GameScreen.actors[21] && this.getAnimId() == 0 && !GameScreen.playSetupDone && this.getFrameId() == 0) {
                        GameScreen.playSetupDone = true;
                        // The three progress animations are created only on first use and reused
                        // afterwards; each play only sets their animation and anchor, with two at
                        // (400,300) and one at (535,300).
                        if (GameScreen.progressSpriteA == null) {
                            GameScreen.progressSpriteA = new Animation(GameScreen.actors[21], 0, 0);
                        }
                        GameScreen.progressSpriteA.setAnim(2, 1);
                        GameScreen.progressSpriteA.setPosition(400, 300);
                        if (GameScreen.progressSpriteB == null) {
                            GameScreen.progressSpriteB = new Animation(GameScreen.actors[21], 0, 0);
                        }
                        GameScreen.progressSpriteB.setAnim(3, 1);
                        GameScreen.progressSpriteB.setPosition(400, 300);
                        if (GameScreen.progressSpriteC == null) {
                            GameScreen.progressSpriteC = new Animation(GameScreen.actors[21], 0, 0);
                        }
                        GameScreen.progressSpriteC.setAnim(1, 1);
                        GameScreen.progressSpriteC.setPosition(535, 300);
                        GameScreen.autoFire = true;
                    }
                    // falls through to follow the target
                }
                // Attached effect. When it has a followed object, it copies the object's two low
                // facing bits into its own flags and sits at that object's position plus
                // offsetX/offsetY. It is destroyed when its animation ends, and type 4 falls into
                // this same logic.
                case 5:
                case 100: {
                    if (this.children[0] != null) {
                        this.setFlag(this.children[0].flags & 0x3);
                        this.moveTo(this.children[0].worldX + this.offsetX, this.children[0].worldY + this.offsetY);
                    }
                    if (this.isAnimEnded()) {
                        this.kill();
                    }
                    break events;
                }
                // Edge marker for children[0], which must be a non-null Enemy. It is pinned
                // toFixed(30) inside whichever screen edge the target has passed by more than
                // toFixed(70), with flag 16 cleared. While the target is on screen it sets flag 16,
                // or destroys itself if the target is type 167. It always copies the target's
                // worldY.
                case 6: {
                    if (this.children[0].worldX > this.toFixed(Enemy.cameraX) + getViewWidthFixed() + this.toFixed(70)) {
                        // Past the right edge, a target in state 6 ends the marker instead of
                        // clearing flag 16; the pin and the worldY copy below still run on that
                        // frame.
                        if (((Enemy)this.children[0]).state != 6) {
                            this.unsetFlag(16);
                        }
                        else {
                            this.kill();
                        }
                        this.worldX = this.toFixed(Enemy.cameraX) + getViewWidthFixed() - this.toFixed(30);
                    }
                    else if (this.children[0].worldX < this.toFixed(Enemy.cameraX) - this.toFixed(70)) {
                        this.unsetFlag(16);
                        this.worldX = this.toFixed(Enemy.cameraX) + this.toFixed(30);
                    }
                    else if (((Enemy)this.children[0]).data[7] == 167) {
                        this.kill();
                    }
                    else {
                        this.setFlag(16);
                    }
                    this.worldY = this.children[0].worldY;
                    break events;
                }
                case 7: {
                    // Phase 1 waits for the player to pass to the right, phase 3 then waits a time
                    // before phase 2, and phase 2 ends with the animation.
                    switch (this.state) {
                        case 1: {
                            if (RunnerLevel.player.worldX > this.worldX) {
                                this.setActionPhase(3);
                            }
                            break;
                        }
                        case 2: {
                            if (this.isAnimEnded()) {
                                this.kill();
                            }
                            break;
                        }
                        case 3: {
                            // Sums GameScreen.frameDelta, so the 2000 limit is in frameDelta units
                            // rather than in frames.
                            this.vars[0] += GameScreen.frameDelta;
                            if (this.vars[0] > 2000) {
                                this.setActionPhase(2);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break events;
                }
                case 8: {
                    // Sets flag 16 again on every frame instead of once.
                    this.setFlag(16);
                    break events;
                }
                case 12: {
                    // Keeps the position from before setPosition so bounds are only rebuilt when
                    // it changed.
                    this.moveSpeed = this.worldX;
                    this.savedWorldY = this.worldY;
                    final int negCameraX = -Enemy.cameraX;
                    final int negCameraY = -Enemy.cameraY;
                    this.moveTo(negCameraX + Enemy.cameraX << 8, negCameraY + Enemy.cameraY << 8);
                    // An unchanged position skips getCollisionRect; bbox then stays valid from the
                    // last time it was rebuilt.
                    if (this.worldX == this.moveSpeed && this.worldY == this.savedWorldY) {
                        break events;
                    }
                    this.getCollisionRect();
                    break events;
                }
                case 14: {
                    // Snaps to the player's anchor and then uses the shared tail, so it disappears
                    // when its animation finishes.
                    this.moveTo(RunnerLevel.player.worldX, RunnerLevel.player.worldY);
                    break;
                }
                case 16: {
                    for (int i = 0; this.deferredA[i] != null; ++i) {}
                    this.setFlag(16);
                    break events;
                }
                case 24: {
                    // Travelling shot. It moves, is clamped and rebuilds bbox, then is removed
                    // once its right edge, shifted to camera units, is left of cameraX.
                    this.applyVelocity();
                    this.clampToBounds();
                    this.getCollisionRect();
                    if (this.bbox[2] >> 8 < Enemy.cameraX) {
                        this.kill();
                        break events;
                    }
                    // Works on a copy of bbox cut to 12800 (50<<8) wide from its left edge. Once
                    // the player is right of that edge, the shot only resets the counters and does
                    // nothing more this frame.
                    System.arraycopy(this.bbox, 0, Enemy.scratchBoxA, 0, this.bbox.length);
                    Enemy.scratchBoxA[2] = Enemy.scratchBoxA[0] + 12800;
                    if (RunnerLevel.player.worldX > Enemy.scratchBoxA[2]) {
                        if (GameScreen.timerActive) {
                            GameScreen.resetCounters();
                        }
                        break events;
                    }
                    // While moving left, box set 2 of the player sends the shot back at velocity
                    // 15360, releases its target and starts the mission. A hit on the player's
                    // bounds instead spawns a child and destroys it. Otherwise the player chases
                    // it with 500.
                    if (this.velX < 0) {
                        RunnerLevel.player.getFrameCollision(Enemy.scratchBoxB, 2);
                        // The empty check comes first, because box set 2 can be empty and must
                        // then not count as contact.
                        if (!Entity.isEmptyRect(Enemy.scratchBoxB) && GLLib.intersects(Enemy.scratchBoxB, Enemy.scratchBoxA)) {
                            this.setVelX(15360);
                            this.releaseTarget();
                            if (GameScreen.timerActive) {
                                GameScreen.resetCounters();
                            }
                            GameScreen.beginMission();
                            break events;
                        }
                        if (GLLib.intersects(RunnerLevel.player.bounds, Enemy.scratchBoxA)) {
                            this.spawnChild();
                            if (GameScreen.timerActive) {
                                GameScreen.resetCounters();
                            }
                            this.kill();
                            break events;
                        }
                        RunnerLevel.player.chaseTarget(this, 500);
                        break events;
                    }
                    // While moving right it leaves a trail effect within cameraX+400 (scaled) and
                    // checks children in order until the null entry ends the list.
                    if (this.worldX < this.toFixed(Enemy.cameraX + 400)) {
                        this.spawnWithVel(13, this.worldX, this.worldY, 14, 24, 0, 0);
                    }
                    int i = 0;
                    while (true) {
                        final Entity child = this.deferredA[i];
                        if (child == null) {
                            break;
                        }
                        child.getFrameCollision(Enemy.scratchBoxA, 0);
                        if (!GLLib.intersects(Enemy.scratchBoxA, this.bbox)) {
                            ++i;
                            continue;
                        }
                        // The first child it touches gets a new object aimed at it, and the shot
                        // ends; later children are not checked.
                        final Enemy marker = this.spawnChild();
                        marker.children = new Entity[1];
                        marker.children[0] = child;
                        this.kill();
                        break;
                    }
                    // A shot whose left edge is past the right of the view, after >>8, is removed.
                    if (this.bbox[0] >> 8 > Enemy.cameraX + getViewWidth()) {
                        this.kill();
                    }
                    break events;
                }
                case 25: {
                    // Capture shot: it moves and scans children until a null entry. The first
                    // child that passes the GLLib.intersects test, is not in state 2 and lacks flag 16 is
                    // handled, and the scan stops.
                    this.applyVelocity();
                    this.clampToBounds();
                    this.getCollisionRect();
                    int i = 0;
                    while (true) {
                        final Enemy child = (Enemy)this.deferredA[i];
                        if (child == null) {
                            break;
                        }
                        child.getCollisionRect();
                        if (GLLib.intersects(child.bbox, this.bbox) && child.state != 2 && !child.isFlagSet(16)) {
                            // Without flag 1 the player captures the child, and vars[7] is
                            // zeroed unless the player is in state 8. With flag 1, only a child
                            // whose vars[8] is 0 is moved to phase 22. Both paths destroy the
                            // shot and release it from the player.
                            if (!this.isFlagSet(1)) {
                                if (RunnerLevel.player.state != 8) {
                                    child.vars[7] = 0;
                                }
                                RunnerLevel.player.captureEnemy(child, false);
                                this.kill();
                                RunnerLevel.player.releaseEnemy(this);
                                break;
                            }
                            if (child.vars[8] == 0) {
                                child.setActionPhase(22);
                                this.kill();
                                RunnerLevel.player.releaseEnemy(this);
                                break;
                            }
                        }
                        ++i;
                    }
                    // Leaving the right of the view also releases the shot from the player, so the
                    // player is never left holding a destroyed shot this way.
                    if (pixelToCellRounded(this.bbox[0]) > Enemy.cameraX + getViewWidth()) {
                        this.kill();
                        RunnerLevel.player.releaseEnemy(this);
                    }
                    break events;
                }
                case 26: {
                    this.applyVelocity();
                    this.getCollisionRect();
                    this.clampToBounds();
                    // Bounces: vertical velocity flips sign on every frame canMoveDown is true,
                    // and touching the player removes it.
                    if (this.canMoveDown()) {
                        this.setVelY(-this.velY);
                    }
                    if (rectOverlaps(RunnerLevel.player.bbox, this.bbox)) {
                        this.kill();
                    }
                    break events;
                }
                case 102: {
                    if (this.children[0] != null) {
                        final Enemy enemy = (Enemy)this.children[0];
                        // Sits above the target's centre by a quarter of its bounds height, since
                        // the subtraction happens before the shift. A height of 16384 gives
                        // 16384>>2 = 4096, i.e. 16<<8.
                        this.setPosition(enemy.getCenterX(), enemy.getCenterY() - (enemy.bounds[3] - enemy.bounds[1] >> 2));
                    }
                    break events;
                }
                case 105: {
                    this.getCollisionRect();
                    // Type 105 has two modes. Attached to a type 66 object, it scans children
                    // until a null entry or one whose vars[8] is 6. Each overlapping child not
                    // yet in state 2 plays sound 22 plus randomRange(0,2), moves to phase 2, is
                    // claimed by the player, adds one to the kill count and is passed on to
                    // onEnemyDefeated.
                    if (this.children != null && this.children[0] != null && this.children[0].type == 66) {
                        int index = 0;
                        while (true) {
                            final Enemy child = (Enemy)this.deferredA[index];
                            if (child == null || child.vars[8] == 6) {
                                break;
                            }
                            child.getCollisionRect();
                            if (GLLib.intersects(child.bbox, this.bbox) && child.state != 2) {
                                GameScreen.playSound(GameScreen.randomRange(0, 2) + 22);
                                child.setActionPhase(2);
                                RunnerLevel.player.takeOver(child);
                                GameScreen.setKillCount(GameScreen.getKillCount() + 1);
                                GameScreen.onEnemyDefeated(child);
                            }
                            ++index;
                        }
                    }
                    else if (RunnerLevel.player.subState != 9 && this.vars[6] != 1 && approxDistance(this.worldX - RunnerLevel.player.getCenterX() >> 8, this.worldY - RunnerLevel.player.getCenterY() >> 8) <= 112) {
                        if (RunnerLevel.isDying()) {
                            break events;
                        }
                        RunnerLevel.prepareTurn();
                        // Setting vars[6] to 1 latches the trap, so it fires once. The latch
                        // is set before the isBusyB check, so a busy state at that moment still
                        // uses up the trigger.
                        if (!rectOverlaps(this.bbox, Enemy.collisionBounds) || RunnerLevel.player.pendingCount > 0 || RunnerLevel.isLocked() || this.vars[9] == 0) {
                            break events;
                        }
                        this.vars[6] = 1;
                        if (RunnerLevel.isFinishing()) {
                            break events;
                        }
                        // With vars[9] at 2 and firing allowed, it fires, sets the player's
                        // health to 1 and puts an effect at the player's position plus
                        // spawnOffset, with 10240 (40<<8) added to x.
                        if (this.vars[9] == 2 && RunnerLevel.hasExtraLife()) {
                            RunnerLevel.useExtraLife();
                            RunnerLevel.player.setCounter(1);
                            final int effectX = RunnerLevel.player.worldX + this.spawnOffset[0] + 10240;
                            final int playerY = RunnerLevel.player.worldY;
                            this.spawnWithVel(13, effectX, this.spawnOffset[1] + playerY, 40, 1, 0, 0);
                            break events;
                        }
                        // Only when the player's subState is not 2 and all three probes find solid
                        // tile one unit (256) below the feet or the next position is the player
                        // put in cell (1,18); otherwise the player just stops. The direction,
                        // sound and timer are then applied in both cases.
                        if (RunnerLevel.player.subState != 2
                                && RunnerLevel.isSolidTile(RunnerLevel.player.worldX + RunnerLevel.player.velX, RunnerLevel.player.bounds[3] + 256)
                                && RunnerLevel.isSolidTile(RunnerLevel.player.worldX, RunnerLevel.player.bounds[3] + 256)
                                && RunnerLevel.isSolidTile(RunnerLevel.player.worldX, RunnerLevel.player.worldY + RunnerLevel.player.velY + 256)) {
                            RunnerLevel.player.setCell(1, 18);
                        }
                        else {
                            RunnerLevel.player.stopMoving();
                        }
                        RunnerLevel.player.setDirection(-1);
                        GameScreen.playSound(65);
                        RunnerLevel.player.setTimer(15);
                    }
                    // Both modes end when the animation finishes.
                    if (this.isAnimEnded()) {
                        this.kill();
                    }
                    break events;
                }
                case 152: {
                    this.applyVelocity();
                    this.clampToBounds();
                    this.getCollisionRect();
                    // fastAtan is taken from the offset to the player's centre. velX is then
                    // floored at -1024 so it moves left no faster than that, and velY is set from
                    // the horizontal speed relative to the player, scaled by GLLib.sin over GLLib.cos
                    // of that value.
                    final int fastAtan = GLLib.atan2(RunnerLevel.player.worldX - this.worldX, RunnerLevel.player.getCenterY() - this.worldY);
                    if (this.velX <= -1024) {
                        this.setVelX(-1024);
                    }
                    this.setVelY((this.velX - RunnerLevel.player.velX) * GLLib.sin(fastAtan) / GLLib.cos(fastAtan));
                    // Touching the player plays sound 25 and spawns an effect but does not
                    // destroy this object, so the contact repeats on every overlapping frame.
                    if (rectOverlaps(RunnerLevel.player.bbox, this.bbox)) {
                        GameScreen.playSound(25);
                        this.spawnWithVel(4, this.worldX, this.worldY, 13, 2, 0, 0);
                    }
                    break events;
                }
                case 153: {
                    this.applyVelocity();
                    this.clampToBounds();
                    // Only phase 2 steers. It uses the same floor on velX but measures against
                    // scrollSpeedX<<8 instead of the player's speed.
                    switch (this.state) {
                        case 2: {
                            final int fastAtan2 = GLLib.atan2(RunnerLevel.player.worldX - this.worldX, RunnerLevel.player.worldY - this.worldY);
                            if (this.velX <= -1024) {
                                this.setVelX(-1024);
                            }
                            this.setVelY((this.velX - (Enemy.scrollSpeedX << 8)) * GLLib.sin(fastAtan2) / GLLib.cos(fastAtan2));
                            // On contact the player is reset, given input (0,512) and normal
                            // speed, stopped, and put into animation 56 and phase 13; the object
                            // is then removed.
                            if (rectOverlaps(this.bbox, RunnerLevel.player.bbox)) {
                                RunnerLevel.player.resetMotion();
                                RunnerLevel.player.setInput(0, 512);
                                RunnerLevel.player.setFacingVelocity(RunnerLevel.normalSpeed, 0);
                                RunnerLevel.player.stopPlayer();
                                RunnerLevel.player.setAnim(56, 1);
                                RunnerLevel.player.setActionPhase(13);
                                this.kill();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break events;
                }
                case 154: {
                    this.setFlag(16);
                    break events;
                }
                case 155: {
                    // Bounds are clamped and rebuilt before moving, so the collision test below
                    // uses the box from before this frame's step. The velocity is rebuilt every
                    // frame towards the point stored in vars[0]/vars[1], at 16 times the
                    // GLLib.cos/GLLib.sin values.
                    this.clampToBounds();
                    this.getCollisionRect();
                    final int fastAtan3 = GLLib.atan2(this.vars[0] - this.worldX, this.vars[1] - this.worldY);
                    this.setVelX(GLLib.cos(fastAtan3) * 16);
                    this.setVelY(GLLib.sin(fastAtan3) * 16);
                    this.applyVelocity();
                    // Keeps going until it touches the player, can move down, or reaches
                    // collisionBounds[0] plus toFixed(40); any of these spawns a child with
                    // vars[9] set to 2 and ends this object.
                    if (!rectOverlaps(RunnerLevel.player.bbox, this.bbox) && !this.canMoveDown() && this.worldX > Enemy.collisionBounds[0] + this.toFixed(40)) {
                        break events;
                    }
                    this.spawnChild().vars[9] = 2;
                    this.kill();
                    break events;
                }
                case 156: {
                    this.applyVelocity();
                    // Being past the right of the view by more than 32 marks it destroyed, but the
                    // checks below still run on this frame.
                    if (this.worldX >> 8 > Enemy.cameraX + getViewWidth() + 32) {
                        this.kill();
                    }
                    this.getFrameCollision(Enemy.scratchBoxA, 0);
                    final int[] box = Enemy.scratchBoxA;
                    // Neighbours are checked up to deferredCountB and stop at the first null. Each
                    // one whose bbox meets this object's box gets an effect and phase 1 and
                    // triggers a random event, and the player claims this object each time.
                    for (int index = 0; index < this.deferredCountB; ++index) {
                        final Enemy neighbor = (Enemy)this.deferredB[index];
                        if (neighbor == null) {
                            break;
                        }
                        if (rectOverlaps(neighbor.bbox, box)) {
                            neighbor.spawnWithVel(4, this.worldX, this.worldY, 14, 0, 0, 0);
                            RunnerLevel.player.takeOver(this);
                            neighbor.setActionPhase(1);
                            neighbor.triggerRandomEvent();
                        }
                    }
                    for (int i = 0; i < this.deferredCountA; ++i) {
                        final Enemy child = (Enemy)this.deferredA[i];
                        if (child != null && child != this) {
                            child.getFrameCollision(Enemy.scratchBoxB, 0);
                            final int[] childBox = Enemy.scratchBoxB;
                            // Children other than itself count only if their box is non-empty,
                            // their position lies in collisionBounds, they overlap, and they are
                            // not in states 2 to 4.
                            if (!isEmptyRect(childBox) && inRect(child.worldX, child.worldY, Enemy.collisionBounds) && rectOverlaps(childBox, box) && child.state != 2 && child.state != 3 && child.state != 4) {
                                // Either of these counter/state pairs stops the whole child loop,
                                // not just this child.
                                if (child.vars[8] == 10 && child.state == 11 || child.vars[8] == 9 && child.state == 8) {
                                    break;
                                }
                                child.spawnWithVel(4, child.worldX, child.worldY, 14, 0, 0, -95);
                                // A hit child gets the effect and, unless isModeTwelve is true,
                                // phase 4.
                                if (!child.isModeTwelve()) {
                                    child.setActionPhase(4);
                                }
                            }
                        }
                    }
                    break events;
                }
                case 157: {
                    this.getFrameCollision(Enemy.scratchBoxA, 0);
                    final int[] box = Enemy.scratchBoxA;
                    // Touching the player spawns a child and marks this destroyed; the neighbour
                    // loop below still runs on that frame.
                    if (rectOverlaps(RunnerLevel.player.bounds, box)) {
                        this.spawnChild();
                        this.kill();
                    }
                    for (int i = 0; i < this.deferredCountB; ++i) {
                        final Enemy neighbor = (Enemy)this.deferredB[i];
                        if (neighbor == null) {
                            break;
                        }
                        // Neighbours still in state 0 that are nearer than 64 (offsets passed
                        // through toCell) are woken into phase 1; the loop stops at the first
                        // null.
                        if (neighbor.state == 0 && approxDistance(pixelToCellRounded(neighbor.worldX - this.worldX), pixelToCellRounded(neighbor.worldY - this.worldY)) < 64) {
                            neighbor.setActionPhase(1);
                        }
                    }
                    break events;
                }
                case 158: {
                    // Rides at a fixed offset from its target, 22528 (88<<8) to the right and
                    // 44800 (175<<8) up, and lives vars[0]+1 frames.
                    this.worldX = this.children[0].worldX + 22528;
                    this.worldY = this.children[0].worldY - 44800;
                    if (--this.vars[0] < 0) {
                        this.kill();
                    }
                    break events;
                }
                case 159:
                case 160: {
                    // Phase 1 moves straight to phase 2. Phase 2 jumps along
                    // vars[4]/vars[5] over 12 frames, and phase 3 drifts for a short time;
                    // both are shared with type 167.
                    switch (this.state) {
                        case 1: {
                            this.setActionPhase(2);
                            break;
                        }
                        case 2: {
                            // Each step adds jumpSteps[k] percent of the offset plus the scroll
                            // anchor. With vars[4] = 10000 the x steps are 3000, 2000, 2000,
                            // 500 four times and 200 five times, totalling 10000.
                            this.worldX += this.vars[4] * Enemy.jumpSteps[this.vars[3]] / 100 + this.toFixed(Enemy.scrollSpeedX);
                            this.worldY += this.vars[5] * Enemy.jumpSteps[this.vars[3]] / 100 + this.toFixed(Enemy.scrollSpeedY);
                            ++this.vars[3];
                            // vars[3] must start at 0 and reaches jumpSteps.length after the
                            // twelfth step, which ends the jump before any out-of-range read.
                            if (this.vars[3] == Enemy.jumpSteps.length) {
                                this.setActionPhase(3);
                                this.vars[2] = 0;
                            }
                            break;
                        }
                        case 3: {
                            this.setVelocity(this.toFixed(Enemy.scrollSpeedX) - 128, 0);
                            this.applyVelocity();
                            // The check comes before the increment, so the drift lasts 31 frames
                            // (vars[2] from 0 to 30). It then switches to animation
                            // data[5]+1 and moves left at toFixed(16).
                            if (this.vars[2] >= 30) {
                                this.setActionPhase(4);
                                this.setAnim(this.data[5] + 1, 1);
                                this.setVelocity(-this.toFixed(16), 0);
                            }
                            ++this.vars[2];
                            break;
                        }
                        case 4: {
                            this.getCollisionRect();
                            this.applyVelocity();
                            // Uses the same 12800-wide leading box as type 24.
                            System.arraycopy(this.bbox, 0, Enemy.scratchBoxA, 0, this.bbox.length);
                            Enemy.scratchBoxA[2] = Enemy.scratchBoxA[0] + 12800;
                            if (this.velX < 0) {
                                RunnerLevel.player.getFrameCollision(Enemy.scratchBoxB, 2);
                                // Only type 159 can be sent back, and only while the player lacks
                                // bit 536870912. Setting that bit limits the player to one
                                // returned shot at a time; it is cleared when that shot hits
                                // activeEnemy or leaves the right of the view.
                                if (this.data[7] != 160 && !Entity.isEmptyRect(Enemy.scratchBoxB) && GLLib.intersects(Enemy.scratchBoxB, Enemy.scratchBoxA) && !RunnerLevel.player.isFlagSet(536870912)) {
                                    RunnerLevel.player.setFlag(536870912);
                                    this.setVelX(15360);
                                    this.releaseTarget();
                                    if (GameScreen.timerActive) {
                                        GameScreen.resetCounters();
                                    }
                                    GameScreen.beginMission();
                                    break;
                                }
                                if (GLLib.intersects(RunnerLevel.player.bounds, Enemy.scratchBoxA)) {
                                    // The child spawned on hitting the player gets vars[9] set
                                    // to 2.
                                    this.spawnChild().vars[9] = 2;
                                    if (GameScreen.timerActive) {
                                        GameScreen.resetCounters();
                                    }
                                    this.kill();
                                    break;
                                }
                                if (this.bbox[2] >> 8 < Enemy.cameraX) {
                                    this.kill();
                                    break;
                                }
                                RunnerLevel.player.chaseTarget(this, 500);
                                break;
                            }
                            if (this.worldX < this.toFixed(Enemy.cameraX + 400)) {
                                this.spawnWithVel(13, this.worldX, this.worldY, 14, 24, 0, 0);
                            }
                            // A returned shot that reaches activeEnemy plays sound 25, leaves a
                            // variant-2 effect, is destroyed and damages activeEnemy.
                            Enemy.activeEnemy.getFrameCollision(Enemy.scratchBoxA, 0);
                            if (GLLib.intersects(Enemy.scratchBoxA, this.bbox)) {
                                GameScreen.playSound(25);
                                this.spawnAt(13, 13, 2).setPaletteIndex(2);
                                this.kill();
                                Enemy.activeEnemy.takeHit();
                                // Health in vars[7] is clamped at zero, so phase 14 is chosen
                                // only on that hit and any other value gives phase 5. Sound 27 plus
                                // randomRange(0,2) plays either way.
                                if (Enemy.activeEnemy.vars[7] <= 0) {
                                    Enemy.activeEnemy.vars[7] = 0;
                                }
                                GameScreen.playSound(GameScreen.randomRange(0, 2) + 27);
                                if (Enemy.activeEnemy.vars[7] == 0) {
                                    Enemy.activeEnemy.setActionPhase(14);
                                }
                                else {
                                    Enemy.activeEnemy.setActionPhase(5);
                                }
                                RunnerLevel.player.unsetFlag(536870912);
                                break;
                            }
                            if (this.bbox[0] >> 8 > Enemy.cameraX + getViewWidth()) {
                                RunnerLevel.player.unsetFlag(536870912);
                                this.kill();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break events;
                }
                case 161: {
                    // Follows its target like type 5 but has no end of its own; something else
                    // must destroy it.
                    if (this.children[0] != null) {
                        this.setFlag(this.children[0].flags & 0x3);
                        this.moveTo(this.children[0].worldX + this.offsetX, this.children[0].worldY + this.offsetY);
                    }
                    break events;
                }
                case 162: {
                    // A version of type 24 without the send-back or the child checks: it is
                    // removed off the left, and while moving left it either hits the player's
                    // bounds (spawn, reset, destroy) or is chased.
                    this.applyVelocity();
                    this.clampToBounds();
                    this.getCollisionRect();
                    if (this.bbox[2] >> 8 < Enemy.cameraX) {
                        this.kill();
                        break events;
                    }
                    System.arraycopy(this.bbox, 0, Enemy.scratchBoxA, 0, this.bbox.length);
                    Enemy.scratchBoxA[2] = Enemy.scratchBoxA[0] + 12800;
                    if (this.velX < 0) {
                        if (GLLib.intersects(RunnerLevel.player.bounds, Enemy.scratchBoxA)) {
                            this.spawnChild();
                            if (GameScreen.timerActive) {
                                GameScreen.resetCounters();
                            }
                            this.kill();
                        }
                        else {
                            RunnerLevel.player.chaseTarget(this, 500);
                        }
                    }
                    break events;
                }
                case 163: {
                    switch (this.state) {
                        // Phase 0 registers with the player on frames 4 to 5 and moves to phase 1
                        // when the animation ends; phase 1 registers on frames 0 to 2.
                        case 0: {
                            this.applyVelocity();
                            if (this.getFrameId() >= 4 && this.getFrameId() <= 5) {
                                RunnerLevel.player.registerEnemy(this);
                            }
                            if (this.isAnimEnded()) {
                                this.setActionPhase(1);
                            }
                            break;
                        }
                        case 1: {
                            this.applyVelocity();
                            if (this.getFrameId() >= 0 && this.getFrameId() <= 2) {
                                RunnerLevel.player.registerEnemy(this);
                            }
                            this.getFrameCollision(Enemy.scratchBoxA, 1);
                            final int[] box = Enemy.scratchBoxA;
                            if (!isEmptyRect(box)) {
                                // Any non-empty box from set 1 marks activeEnemy.vars[9] as 1.
                                Enemy.activeEnemy.vars[9] = 1;
                            }
                            // activeEnemy.vars[0] is a latch shared by every object of this
                            // type: the first one to touch the player sets it, and later ones are
                            // ignored while it stays 1. Player subStates 2 and 9 never count as a
                            // hit.
                            if (Enemy.activeEnemy.vars[0] == 0 && RunnerLevel.player.subState != 2 && RunnerLevel.player.subState != 9 && !isEmptyRect(box) && rectOverlaps(RunnerLevel.player.bbox, box)) {
                                Enemy.activeEnemy.vars[0] = 1;
                                if (!RunnerLevel.isDying() && !RunnerLevel.isFinishing()) {
                                    // When not busy, a hit either fires, with an effect and this
                                    // object removed, or opens menu 1 if firing is not possible.
                                    if (RunnerLevel.hasShield()) {
                                        RunnerLevel.useShield();
                                        this.spawnWithVel(13, this.worldX, this.worldY, 40, 1, 0, 0);
                                        this.kill();
                                    }
                                    else {
                                        this.showMenu(1);
                                    }
                                }
                            }
                            if (this.isAnimEnded()) {
                                this.kill();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break events;
                }
                case 165: {
                    switch (this.state) {
                        case 0: {
                            this.applyVelocity();
                            // Counts vars[0] down once per frame. A start of 5 reaches 0 on
                            // the fifth frame, which leaves the counter at 0, the value phase 1
                            // needs as its not-yet-hit mark.
                            --this.vars[0];
                            if (this.vars[0] <= 0) {
                                this.setAnim(this.getAnimId(), -1);
                                this.setActionPhase(1);
                            }
                            break;
                        }
                        case 1: {
                            this.applyVelocity();
                            this.getFrameCollision(Enemy.scratchBoxA, 0);
                            final int[] box = Enemy.scratchBoxA;
                            if (!isEmptyRect(box)) {
                                this.vars[9] = 1;
                            }
                            // Two latches: the object's own vars[0] and the player's
                            // vars[66]. This code only ever sets the player's latch to 1, so
                            // after one object of this type hits, others are ignored until that
                            // counter returns to 0.
                            if (RunnerLevel.player.vars[66] == 0 && this.vars[0] == 0 && RunnerLevel.player.subState != 2 && RunnerLevel.player.subState != 9 && !isEmptyRect(box) && rectOverlaps(RunnerLevel.player.bounds, box)) {
                                RunnerLevel.player.vars[66] = 1;
                                this.vars[0] = 1;
                                if (!RunnerLevel.isDying() && !RunnerLevel.isFinishing()) {
                                    if (RunnerLevel.hasShield()) {
                                        RunnerLevel.useShield();
                                        this.spawnWithVel(13, this.worldX, this.worldY, 40, 1, 0, 0);
                                    }
                                    else {
                                        this.showMenu(1);
                                    }
                                }
                            }
                            if (this.isAnimEnded()) {
                                // When the animation ends, a vars[5] value of 2 moves a target
                                // with definition actors[38] into phase 4 before this object is
                                // removed.
                                if (this.vars[5] == 2 && this.children[0].sprite == GameScreen.actors[38]) {
                                    ((Enemy)this.children[0]).setActionPhase(4);
                                }
                                this.kill();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break events;
                }
                case 166: {
                    // Fixed sequence: phase 2 plays animation 8 once, phase 3 loops animation 9,
                    // phase 4 plays animation 10 once, and phase 5 removes the object on the next
                    // frame.
                    switch (this.state) {
                        case 1: {
                            this.setActionPhase(2);
                            this.setAnim(8, 1);
                            break;
                        }
                        case 2: {
                            if (this.isAnimEnded()) {
                                this.setActionPhase(3);
                                this.setAnim(9, -1);
                                this.vars[0] = 0;
                            }
                            break;
                        }
                        case 3: {
                            // The post-increment tests the old value, so phase 3 lasts 61 frames
                            // (0 to 60) before moving on.
                            if (this.vars[0]++ >= 60) {
                                this.setActionPhase(4);
                                this.setAnim(10, 1);
                            }
                            break;
                        }
                        case 4: {
                            if (this.isAnimEnded()) {
                                this.setActionPhase(5);
                            }
                            break;
                        }
                        case 5: {
                            this.kill();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break events;
                }
                case 167: {
                    switch (this.state) {
                        case 1: {
                            this.setActionPhase(2);
                            break;
                        }
                        case 2: {
                            this.worldX += this.vars[4] * Enemy.jumpSteps[this.vars[3]] / 100 + this.toFixed(Enemy.scrollSpeedX);
                            this.worldY += this.vars[5] * Enemy.jumpSteps[this.vars[3]] / 100 + this.toFixed(Enemy.scrollSpeedY);
                            ++this.vars[3];
                            if (this.vars[3] == Enemy.jumpSteps.length) {
                                this.setActionPhase(3);
                                this.vars[2] = 0;
                            }
                            break;
                        }
                        case 3: {
                            // Type 167 differs from 159/160 in phase 3: it drifts at the player's
                            // speed. After 31 frames it plays animation data[5], gains flag 1
                            // and moves left at 1536.
                            this.setVelocity(RunnerLevel.player.velX, 0);
                            this.applyVelocity();
                            if (this.vars[2] >= 30) {
                                this.setActionPhase(4);
                                this.setAnim(this.data[5], 1);
                                this.setFlag(1);
                                this.setVelocity(-1536, 0);
                            }
                            ++this.vars[2];
                            break;
                        }
                        case 4: {
                            this.applyVelocity();
                            this.getFrameCollision(Enemy.scratchBoxA, 0);
                            // In phase 4 it slides left until it is within 200 of the right of the
                            // view, or 100 for data[5] other than 11. It then resets its timers,
                            // sets the 800 duration and enters phase 6.
                            if (this.data[5] == 11) {
                                if (this.worldX >> 8 <= Enemy.cameraX + getViewWidth() - 200) {
                                    this.vars[0] = 0;
                                    this.vars[7] = 0;
                                    this.vars[8] = 800;
                                    this.setActionPhase(6);
                                }
                                break;
                            }
                            if (this.worldX >> 8 <= Enemy.cameraX + getViewWidth() - 100) {
                                this.vars[0] = 0;
                                this.vars[7] = 0;
                                this.vars[8] = 800;
                                this.setActionPhase(6);
                            }
                            break;
                        }
                        case 6: {
                            if (this.data[5] == 11) {
                                this.setX(this.toFixed(Enemy.cameraX) + getViewWidthFixed() - this.toFixed(200));
                            }
                            else {
                                this.setX(this.toFixed(Enemy.cameraX) + getViewWidthFixed() - this.toFixed(100));
                            }
                            // Holds its x at the same edge offset while summing frameDelta. With
                            // vars[8] at 800, vars[7] - 800 stays below 500 until 1300, so
                            // it registers with the player on every frame of this phase.
                            this.vars[7] += GameScreen.frameDelta;
                            if (this.vars[7] - this.vars[8] < 500) {
                                RunnerLevel.player.registerEnemy(this);
                            }
                            // When the 800 is used up it registers once more, enters phase 7 and
                            // loses flag 67108864.
                            if (this.vars[7] >= this.vars[8]) {
                                this.vars[7] = 0;
                                RunnerLevel.player.registerEnemy(this);
                                this.setActionPhase(7);
                                this.unsetFlag(67108864);
                            }
                            break;
                        }
                        case 7: {
                            if (this.data[5] == 11) {
                                this.setX(this.toFixed(Enemy.cameraX) + getViewWidthFixed() - this.toFixed(200));
                            }
                            else {
                                this.setX(this.toFixed(Enemy.cameraX) + getViewWidthFixed() - this.toFixed(100));
                            }
                            if (this.isAnimEnded()) {
                                final int worldX = this.worldX;
                                final int worldY = this.worldY;
                                // eight projectiles spread evenly around the circle
                                for (int i = 0; i < 8; ++i) {
                                    final Enemy shot = this.spawnChild(168, 36, 15, worldX, worldY, 0);
                                    // The values are ((n*45)<<8)/360, i.e. 0, 32, 64 and so on up
                                    // to 224, a step of 32. None of them equals 1, so each
                                    // type-168 projectile starts without its hit latch set.
                                    shot.vars[0] = (i * 45 << 8) / 360;
                                    shot.setFlag(4);
                                    shot.setFlag(128);
                                }
                                this.kill();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break events;
                }
                case 168: {
                    // Projectile: phase 1 moves straight to phase 2. Phase 2 tests the player's
                    // bounds with GLLib.intersects against two boxes from set 0 and stops on the first hit
                    // by setting vars[0] to 1.
                    switch (this.state) {
                        case 1: {
                            this.setActionPhase(2);
                            break;
                        }
                        case 2: {
                            this.getFrameCollision(Enemy.scratchBoxA, 0);
                            final int[] boxA = Enemy.scratchBoxA;
                            this.getFrameCollision(Enemy.scratchBoxB, 0);
                            final int[] boxB = Enemy.scratchBoxB;
                            if ((GLLib.intersects(RunnerLevel.player.bounds, boxA) || GLLib.intersects(RunnerLevel.player.bounds, boxB)) && RunnerLevel.player.subState != 9 && this.vars[0] != 1) {
                                this.vars[0] = 1;
                                // When not busy, a hit fires with an effect if possible, otherwise
                                // it sets flag 1 through setFlagged.
                                if (!RunnerLevel.isDying() && !RunnerLevel.isFinishing()) {
                                    if (RunnerLevel.hasShield()) {
                                        RunnerLevel.useShield();
                                        this.spawnWithVel(13, this.worldX, this.worldY, 40, 1, 0, 0);
                                    }
                                    else {
                                        this.setFlagged(1, true);
                                    }
                                }
                            }
                            // Removed once its bbox is no longer inside collisionBounds; it
                            // still moves on that frame.
                            if (!contains(this.bbox, Enemy.collisionBounds)) {
                                this.kill();
                            }
                            this.applyVelocity();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break events;
                }
                case 170: {
                    switch (this.state) {
                        case 1: {
                            // Phase 1 clamps itself and, while it has no attachment and originX is
                            // below 1600, creates attachment 779.
                            this.clampToBounds();
                            if (this.children[0] == null && this.screenX < 1600) {
                                this.children[0] = spawnAttached(this, 779);
                            }
                            this.getFrameCollision(Enemy.scratchBoxA, 0);
                            final int[] box = Enemy.scratchBoxA;
                            RunnerLevel.player.getFrameCollision(Enemy.scratchBoxB, 2);
                            // Contact through the player's box set 2, or tryGrab, removes the
                            // attachment, starts phase 2 and sets volume 20 and time limit 35.
                            if ((!Entity.isEmptyRect(Enemy.scratchBoxB) && GLLib.intersects(Enemy.scratchBoxB, box)) || RunnerLevel.player.tryGrab(box, true)) {
                                // children[0] is dereferenced here, so this path needs the
                                // attachment made above to exist.
                                this.children[0].kill();
                                this.children[0] = null;
                                this.setActionPhase(2);
                                GameScreen.setVolume(20);
                                GameScreen.setTimeLimit(35);
                            }
                            break;
                        }
                        case 2: {
                            if (this.isAnimEnded()) {
                                this.setActionPhase(3);
                            }
                            break;
                        }
                        case 3: {
                            // Phase 3 falls until it can move down or finds solid tile one unit
                            // (256) below its next position, then snaps to the floor and enters
                            // phase 4.
                            this.applyVelocity();
                            final int landed;
                            if (this.canMoveDown() || isSolidTile(this.worldX, this.worldY + this.velY + 256)) {
                                landed = 1;
                            }
                            else {
                                landed = 0;
                            }
                            if (landed != 0) {
                                this.alignToFloor();
                                this.setActionPhase(4);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break events;
                }
                default: {
                    break events;
                }
            }
            // Shared tail for types 3, 13, 101 and 14, and for type 4 cases that used a plain
            // break: the object is destroyed when its animation ends.
            if (this.isAnimEnded()) {
                this.kill();
            }
            break;
        }
        case 2: {
            // Draws frame getOverlayAnim() of actors[47] at the origin only when it is not -1, then
            // always draws the decorations.
            final int channel = this.getOverlayAnim();
            if (channel != -1) {
                GameScreen.actors[47].paintAnimFrame(GameScreen.graphics, channel, 0, this.screenX, this.screenY, this.transform);
            }
            this.applyFrameEffects();
            break;
        }
        case 4: {
            this.handleEvent();
            break;
        }
        case 5: {
            // Type 0 keeps its old bounds. The others copy a fresh bbox, and type 21 is enlarged
            // as described for bounds; a bbox top of 65536 gives a bounds top of 40960.
            if (this.data[7] != 0) {
                this.getCollisionRect();
                GameScreen.copyInts(this.bbox, this.bounds);
                if (this.data[7] == 21) {
                    this.bounds[1] -= 24576;
                    this.bounds[3] += 16384;
                }
            }
            break;
        }
        default: {
            if (event >= 2000) {
                switch (event) {
                    // Scripted commands: 2001 to 2003 force phases 2 to 4, 2004 returns to phase
                    // 1, and 5001 forces phase 2.
                    case 2001: {
                        this.setActionPhase(2);
                        break;
                    }
                    case 2002: {
                        this.setActionPhase(3);
                        break;
                    }
                    case 2003: {
                        this.setActionPhase(4);
                        break;
                    }
                    case 2004: {
                        this.setActionPhase(1);
                        break;
                    }
                    case 2005: {
                        // Sets the followed object to sourceObject, reversing the clearing done
                        // during setup.
                        this.children[0] = Entity.lastTarget;
                        break;
                    }
                    case 2009: {
                        // Settling command. Flag 64 marks the object as settled, after which
                        // further 2009 events do nothing.
                        if (!this.isFlagSet(64)) {
                            final int groundLevel = Enemy.groundLevel;
                            // Lifts the object by groundLevel. Only when it is still below
                            // collisionBounds[3] and its new bbox is not outside does it copy
                            // that box into bounds, snap to the floor and settle.
                            this.setY(this.worldY - groundLevel);
                            if (this.worldY > Enemy.collisionBounds[3]) {
                                this.getCollisionRect();
                                if (isInCamera(this.bbox)) {
                                    GameScreen.copyInts(this.bbox, this.bounds);
                                    this.alignToFloor();
                                    this.setFlag(64);
                                    break;
                                }
                            }
                            // Otherwise it settles only if the tile at its position passes
                            // isReachable; if not, it stays unsettled and the next 2009 lifts it
                            // again.
                            if (isReachable(getTileValue(this.worldX, this.worldY))) {
                                this.setFlag(64);
                            }
                        }
                        break;
                    }
                    case 5001: {
                        this.setActionPhase(2);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            break;
        }
    }
  }
/*
 * Runs one enemy's per-state work through a single switch. State -1 sets the enemy up: it runs
 * state 5 for its bounds, picks flags and an action, and may attach a script chosen by data[25].
 * State 0 advances that script, or does the normal update when there is none. State 2 draws the
 * enemy, 4 updates it, and 5 rebuilds bounds from the spawn area. isInView then tests blocking at
 * 256 below the bottom bound, using either both edges or fixedX.
 */

    private Animation hintAnim;

	public final void handleState(int state, int groupId, int direction) {
		switch (state) {
             case -1:
                 // State 5 runs first so the bounds are filled before the flag, action and script
                 // setup below.
                 handleState(5, -1, -1);
                 if (data[7] == 0) {
                     beginAction(GLLib.randomRange(0, 3) + 0);
                 }
                 if ((data[7] == 6 || isModeTwentyTwo() || isModeEighteen() || isModeSixteen()) && !GameScreen.isModeSeven()) {
                     setFlag(1024);
                 }
                 setActionPhase(0);
                 if (isActiveGameplay()) {
                     setFlag(8);
                 }
                 // A result of -1 means no script index was found for data[25], and the script
                 // field is left as it was.
                 int scriptIndex = ScriptRunner.findIndex(data[25]);
                 if (scriptIndex != -1) {
                     this.script = null;
                     this.script = new ScriptRunner();
                     this.script.ownerId = this.phase;
                     this.script.play(scriptIndex);
                     this.script.activate();
                 }
                 startAnimation(0);
                 if (this.sprite == GameScreen.actors[25]) {
                     showHint(1);
                 }
                 break;
             case 0:
                 // A running script takes over the whole update, so the camera, the mode-0 update
                 // and the queued action only run without one.
                 if (this.script != null) {
                     this.script.advance();
                 } else {
                     if (this.sprite == GameScreen.actors[25]) {
                         this.hintAnim.update(GameScreen.frameDelta);
                     }
                     if (RunnerLevel.player.pauseState == 0) {
                         updateState2();
                     }
                     flushQueuedAction();
                     // cameraX is shifted left by 8 to match the scale of coords[2], and state 8
                     // is dropped once coords[2] falls below it.
                     if (isFlagSet(8) && this.bbox[2] < (cameraX << 8)) {
                         unsetFlag(8);
                     }
                 }
                 break;
             case 1:
             case 3:
             default:
                 break;
             case 2:
                 setScale(this.animValue);
                 pushMove(this.worldX, this.worldY);
                 if (this.sprite == GameScreen.actors[25]) {
                     this.hintAnim.setPosition(this.worldX, this.worldY);
                     this.hintAnim.draw();
                 }
                 drawRotated();
                 // The null check comes first because RunnerLevel.player is dereferenced to reach
                 // entities[0].
                 if (RunnerLevel.player != null && this == RunnerLevel.player.children[0]) {
                     RunnerLevel.resetLevel();
                 }
                 break;
             case 4:
                 enterState();
                 break;
             case 5:
                 setLayer(-1);
                 getFrameCollision(Entity.scratchA, 0);
                 computeBounds(this.bounds);
                // take the bounds from the spawn area
                this.bounds[0] = Entity.scratchA[0];
                this.bounds[1] = Entity.scratchA[1];
                this.bounds[2] = Entity.scratchA[2];
                this.bounds[3] = Entity.scratchA[3];
                break;
		  }
	}

	public final boolean isInView(boolean useX) {
        boolean result = false;
        // wide bounds: test both edges, otherwise test the current x position
        if (this.bounds[2] - this.bounds[0] > 8448) {
            // With bounds 0 to 9000, the width 9000 exceeds 8448, so both edges are tested and
            // either one alone makes the result true.
            if (isBlockedAt(this.bounds[0], this.bounds[3] + (256), useX) || isBlockedAt(this.bounds[2], this.bounds[3] + (256), useX)) {
                result = true;
            }
        } else {
            result = isBlockedAt(worldX, this.bounds[3] + (256), useX);
        }
        return result;
    }


/*
 * Actor creates and drives on-screen game objects: it builds tile grids and grouped pickups from
 * packed short descriptors, spawns markers, buttons, pairs and projectiles, and steps each actor
 * through actions when its state changes. Positions are fixed point with 8 fractional bits, so a
 * value shifted right by 8 is a pixel and one tile cell spans 8192 units. The static camera fields
 * are shared by every actor: updateCameraBounds derives the visible, collision and hit rectangles
 * from cameraX and cameraY, and handleEvent converts stored screen targets into world deltas
 * through the same camera and percent. Tile queries go through GameScreen, and the slope
 * variants read by applyTileOffset match the isTypeA and isTypeB sets.
 */

    /**
     * Rectangles in world units, rebuilt by updateCameraBounds; the three arrays below must be
     * allocated before it runs.
     */
    static int[] screenBounds;
    static int[] hitBounds;
    static int[] clipBounds;
    private static int lastRowCount;
    static int lastColCount;
    static int dragOffsetX;
    static int dragOffsetY;
    static int camSpeed;
    static int scrollLimit;
    static boolean cameraLocked;
    static int comboCount;
    static int bonusCount;
    public static boolean debugMode = false;
    public static int debugValue = 0;
    static boolean pathBlocked = false;
    static int pathStep = 0;
    private static int holdTicks = 0;
    /**
     * Seven slots; saveCursor fills only indices 0 to 3.
     */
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

    private int stepX;
    private int stepY;

    private int dropDelay;

    /**
     * Read by snapToGround as indices 1 and 3 for the vertical extent and index 2 for the
     * horizontal edge used to pick a column.
     */
    boolean isSelected = false;

    /**
     * Creates a marker whose only child is the given parent, so the marker keeps a link to the
     * entity it is attached to; the index argument is not read.
     */
    public static Enemy spawnAttached(Entity parent, int i) {
        Enemy actor = createMarker(0, 0, 7, -1);
        actor.setActionPhase(6);
        actor.setSprite(GameScreen.effects[7]);
        actor.setAnim(34, 1);
        actor.vars[0] = 779;
        actor.children = new Entity[1];
        actor.children[0] = parent;
        return actor;
    }

    /**
     * Plays sound 67 when selecting or 69 otherwise, then either resets the player (selected while
     * in mode 2) or sets state 1 with value 18. After applying the negated offset and updating, it
     * spawns an effect at the player's new position, using variant 52 when this actor's vars[8]
     * is 13 or 15 and 51 otherwise.
     */
    private void sendSelection(int offset, boolean selected, boolean flag) {
        boolean altEffect = false;
        if (selected) {
            GameScreen.playSound(67);
        } else {
            GameScreen.playSound(69);
        }
        RunnerLevel player = RunnerLevel.player;
        if (selected && player.subState == 2) {
            player.loseShield();
        } else {
            player.setCell(1, 18);
        }
        player.addToCounter(-offset);
        player.getBounds(0);
        int px = player.worldX;
        int py = player.worldY;
        switch (vars[8]) {
        case 13:
        case 15:
            altEffect = true;
            break;
        default:
            altEffect = false;
            break;
        }
        spawnWithVel(13, px, py, 14, altEffect ? 52 : 51, 0, 0);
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
        // the entity count there and tagging each entity's vars[10] with that slot index.
        if (data[0] == 64 && count > 1) {
            for (first = 0; first < triggerTimers.length; first++) {
                if (triggerTimers[first] == 0) {
                    triggerTimers[first] = (byte) count;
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
                Entity entity = Entity.create(copy[0], 0, copy);
                if (highlight) {
                    entity.setFlag(512);
                }
                entity.attachToPhase(layer);
                entity.initPlacement();
                if (first != -1) {
                    entity.vars[10] = first;
                }
                int next = k + 1;
                entities[k] = entity;
                if (GameScreen.isSpecialItem(entity.data)) {
                    GameScreen.pendingCount = GameScreen.pendingCount + 1;
                }
                k = next;
                col++;
            }
        }
        if (data[0] == 64) {
            markSelected(entities, RunnerLevel.allocFlags(entities.length));
            // Type 64 entities drop their reference only when neither hasAlt nor data[8] is set,
            // which is exactly the case spawnGroup skips.
            if (!GameScreen.hasAlt && data[8] == 0) {
                for (int row = 0; row < count; ++row) {
                    entities[row].markDone();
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
        int inCell = x % 8192;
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
            originY += inCell >> 1;
            break;
        case 15:
            originY += 4096 + (inCell >> 1);
            break;
        case 16:
            originY += 8192 - (inCell >> 1);
            break;
        case 17:
            originY += 4096 - (inCell >> 1);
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
     * Builds a marker at a fixed screen point and stores the two values in vars[1] and vars[2]
     * for later use.
     */
    public static Enemy createValueMarker(int first, int second) {
        Enemy actor = createMarker(400, 116, 14, -1);
        actor.setActionPhase(5);
        actor.setAnim(66, 1);
        actor.vars[1] = first;
        actor.vars[2] = second;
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
            int pick = GLLib.randomRange(0, total);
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
            Enemy actor;
            pendingPos[0] = slots[k][0];
            pendingPos[1] = slots[k][1];
            if (used[k] == 0) {
                actor = spawnAt(159, 16, 24);
            } else {
                int pick = used[k];
                actor = spawnAt(160, 16, 22);
            }
            // vars[0] and vars[1] keep the slot's screen point, which handleEvent later turns
            // into a world-space delta for kinds 159 and 160.
            actor.vars[0] = slots[k][0];
            actor.vars[1] = slots[k][1];
            actor.startCycle();
            actor.setFlag(4);
            actor.setFlag(128);
        }
    }

    /**
     * Spawns count effects 90 pixels above the source and marks those whose flag is set;
     * allocFlags may return null, in which case none are marked.
     */
    static void spawnCopies(Entity source, int count) {
        boolean[] marks = RunnerLevel.allocFlags(count);
        for (int k = 0; k < count; k++) {
            Enemy actor = spawnEffect(0, 0, 3, source.phase, source.worldX >> 8, (source.worldY >> 8) - 90);
            actor.setFlag(128);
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
            for (slot = 0; slot < triggerTimers.length && triggerTimers[slot] != 0; slot++) {

            }
            Sprite drawParams = GameScreen.actors[3];
            int group = drawParams.getFrameIndex(data[5], data[6]);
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
            triggerTimers[slot] = (byte) drawParams.getRectCount(group);
            Entity[] entities = new Entity[triggerTimers[slot]];
            int k = 0;
            int idx = 0;
            while (k < triggerTimers[slot]) {
                short[] copy = new short[template.length];
                System.arraycopy(template, 0, copy, 0, copy.length);
                // Each member is placed at the template position plus the layout's per-member
                // offset for index k.
                copy[2] = (short) (template[2] + drawParams.offsetX(group, k));
                copy[3] = (short) (template[3] + drawParams.offsetY(group, k));
                Entity entity = Entity.create(copy[0], 0, copy);
                entity.attachToPhase(layer);
                entity.initPlacement();
                entity.vars[10] = slot;
                entities[idx] = entity;
                k++;
                idx++;
            }
            markSelected(entities, RunnerLevel.allocFlags(entities.length));
        }
    }

    /**
     * Solid tiles block at once; otherwise, when checkObjects is set, any tile reported by
     * findTile (not -1) also blocks.
     */
    public static boolean isBlockedAt(int x, int y, boolean checkObjects) {
        boolean solid = isSolidTile(x, y);
        if (!solid && checkObjects) {
            if (findSegment(x, y) != -1) {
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
        if (hintAnim == null) {
            hintAnim = new Animation(GameScreen.actors[48], 0, 0);
        }
        hintAnim.setAnim(animation, -1);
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
                idx = GLLib.randomRange(0, 2) + 0;
                pendingPos[0] = slots[idx][0];
                pendingPos[1] = pixelToCellRounded(RunnerLevel.player.worldY) - cameraY;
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
            Enemy actor = spawnAt(160, 16, 22);
            if (count == 1) {
                actor.vars[0] = slots[idx][0];
                actor.vars[1] = pendingPos[1];
            } else {
                actor.vars[0] = slots[k][0];
                actor.vars[1] = slots[k][1];
            }
            actor.startCycle();
            actor.setFlag(4);
            actor.setFlag(128);
        }
    }

    /**
     * Draws two different indices from 0 to 2 by redrawing the second until it differs, then
     * spawns each actor 80 pixels (20480 units) to the right of this one.
     */
    private void spawnPair(int count) {
        int[][] slots = GameScreen.pairSlots;
        int first = GLLib.randomRange(0, 3);
        int second;
        for (second = GLLib.randomRange(0, 3); second == first; second = GLLib.randomRange(0, 3)) {

        }
        for (int k = 0; k < count; k++) {
            Enemy actor;
            if (k == 0) {
                actor = spawnChild(167, 36, 11, this.worldX + 20480, this.worldY, 0);
                actor.vars[0] = slots[first][0];
                actor.vars[1] = slots[first][1];
            } else {
                actor = spawnChild(167, 36, 10, this.worldX + 20480, this.worldY, 0);
                actor.vars[0] = slots[second][0];
                actor.vars[1] = slots[second][1];
            }
            // A single actor ignores the random slots and targets the fixed point (950, 240).
            if (count == 1) {
                actor.vars[0] = 950;
                actor.vars[1] = 240;
            }
            GameScreen.playSound(21);
            int worldX = actor.worldX;
            int worldY = actor.worldY;
            // The child copies the actor's position in pixels into data[2] and data[3] and in world
            // units, and links back through children[0].
            Enemy child = actor.spawnAt(6, 14, 10);
            child.data[2] = (short) (worldX >> 8);
            child.data[3] = (short) (worldY >> 8);
            child.worldX = worldX;
            child.worldY = worldY;
            child.onEvent(-1, 0, 0);
            child.children[0] = actor;
            child.setFlag(4);
            child.setFlag(128);
            actor.setFlag(4);
            actor.setFlag(128);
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
    private Enemy spawnProjectile(int i, int j, int k, int x, int y, int z) {
        short[] data = new short[28];
        data[0] = 65;
        data[1] = -1;
        data[2] = (short) (x >> 8);
        data[3] = (short) (y >> 8);
        data[6] = 0;
        data[7] = 6;
        data[4] = 21;
        data[8] = (short) (priority + 1);
        data[5] = 3;
        data[9] = -1;
        data[10] = 0;
        Enemy actor = (Enemy) Entity.create(65, 0, data);
        actor.onEvent(-1, 0, 0);
        actor.children[0] = this;
        return actor;
    }

    /**
     * Looks for a resting height and stores it in vars[1]; a nonzero vars[1] is reused as an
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
        } else if (this.vars[1] == 0) {
            // look for a tile of type 20 inside the bounds, then climb to its top
            for (; row <= bottomRow && GameScreen.getTileAt(column, row) != 20; row++) {

            }
            if (row > bottomRow) {
                found = 0;
            } else {
                int worldY = this.worldY;
                for (; row >= 0 && GameScreen.getTileAt(column, row) == 20; row--) {

                }
                // Because + binds tighter than <<, this is (row + 1) << 13, the top of the topmost
                // type 20 cell in the run; a target less than half a cell (4096) above the actor
                // is rejected.
                int top = row + 1 << 13;
                if (GLLib.min(this.worldY, this.bounds[3]) - top < 4096) {
                    found = 0;
                } else {
                    row++;
                    this.vars[1] = row << 13;
                    found = 1;
                }
            }
        } else {
            found = 1;
        }
        int worldX = this.worldX;
        int ground;
        boolean grounded;
        // Fallback: search for ground within 29952 units and aim one pixel (256 units) above its
        // height at this x.
        if (found == 0 && (ground = findSegmentAt(this.worldX, this.worldY, 29952)) >= 0) {
            this.vars[1] = segmentY(ground, this.worldX) - 256;
            grounded = isSlanted(ground);
            if (!grounded) {
                int[][] rows = Enemy.grid;
            }
            found = 1;
        } else {
            grounded = false;
        }
        if (found != 0) {
            // The snap happens only for a rise of at most 29952 units, and when not grounded only
            // for a rise of at most 12288; after a snap vars[1] is cleared so the next call
            // searches afresh.
            if (this.worldY - this.vars[1] <= 29952 && (grounded || this.worldY - this.vars[1] <= 12288)) {
                this.worldY = this.vars[1];
                this.vars[1] = 0;
            }
        } else {
            snapped = false;
        }
        return snapped;
    }

    public static void saveCursor() {
        cameraData[0] = cameraX;
        cameraData[1] = cameraY;
        cameraData[2] = minCameraStep;
        cameraData[3] = 0;
    }

    /**
     * Samples the player's pixel column every 16 pixels from cameraY + 32 to cameraY + 480; a tile
     * other than 0, -1 or 21 at an offset up to 416 makes the path not clear, while hits below
     * that offset are ignored.
     */
    public static boolean isClearPath() {
        int x = RunnerLevel.player.worldX >> 8;
        int cameraY = Enemy.cameraY;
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
        scrollSpeedY = 0;
        scrollSpeedX = 0;
    }

    /**
     * percent is the view scale; below 100 the visible area grows, e.g. width 800 at percent 80
     * adds 800*100/80 - 800 = 200 pixels. A percent of 0, below 0 or exactly 100 adds nothing.
     */
    public static void updateCameraBounds() {
        int extraWidth;
        int extraHeight;
        if (percent <= 0 || percent == 100) {
            extraWidth = 0;
            extraHeight = 0;
        } else {
            extraWidth = (GLLib.getScreenWidth() * 100) / percent - GLLib.getScreenWidth();
            extraHeight = (GLLib.getScreenHeight() * 100) / percent - GLLib.getScreenHeight();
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
        int i = getChildIndex(type, 5) + 0;
        this.children[i] = null;
    }

    /**
     * Dispatches on the event kind in data[7] and the current state, mostly starting action
     * data[5] plus an offset for the state. Kind 156 updates movement first and then falls
     * through to the kind 1 handling.
     */
    private void handleEvent() {
        switch (data[7]) {
        case 156:
            applyVelocity();
        case 1:
            switch (state) {
            case 1:
                beginAction(data[5]);
                break;
            case 2:
                beginAction(data[5] + 1);
                break;
            case 3:
                beginAction(data[5] + 2);
                break;
            }
            break;
        case 2:
        case 7:
            switch (state) {
            case 1:
                beginAction(data[5]);
                break;
            case 2:
                beginQueuedAction(data[5] + 1);
                break;
            case 3:
                vars[0] = 0;
                break;
            }
            break;
        case 3:
        case 4:
        case 13:
        case 14:
        case 100:
        case 101:
            beginForcedAction(data[5]);
            break;
        case 6:
            setFlag(16);
            beginAction(data[5]);
            break;
        case 8:
            setFlag(16);
            break;
        case 11:
            switch (state) {
            case 1:
                beginAction(data[5]);
                break;
            case 2:
                handleTap(data[5], 3);
                break;
            case 3:
                beginAction(data[5] + 2);
                setFlag(32);
                break;
            }
            break;
        case 15:
            switch (state) {
            case 1:
                beginAction(data[5]);
                break;
            case 2:
                beginAction(data[5] + 1);
                break;
            case 3:
                beginAction(data[5] + 2);
                break;
            }
            break;
        case 159:
        case 160:
            switch (state) {
            case 2:
                // Converts the stored screen target to world units through the camera and scale,
                // then keeps the delta from the current position; e.g. cameraX 100, vars[0] 400,
                // percent 100 gives (500 << 8) - worldX.
                vars[4] = ((cameraX + (vars[0] * 100) / percent) << 8) - worldX;
                vars[5] = ((cameraY + (vars[1] * 100) / percent) << 8) - worldY;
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
                beginQueuedAction(data[5]);
                break;
            case 1:
                beginForcedAction(3);
                break;
            }
            break;
        case 167:
            switch (state) {
            case 2:
                vars[4] = ((cameraX + (vars[0] * 100) / percent) << 8) - worldX;
                vars[5] = ((cameraY + (vars[1] * 100) / percent) << 8) - worldY;
                break;
            case 6:
                resetMotion();
                break;
            case 7:
                resetMotion();
                GameScreen.playSound(59);
                beginForcedAction(12);
                break;
            }
            break;
        case 168:
            switch (state) {
            case 2:
                // Each multiple of 32 from 0 to 224 selects an action and a velocity, and 0, 32
                // and 224 also set flag 1; any other value leaves the actor unchanged.
                switch (vars[0]) {
                case 0:
                    beginAction(15);
                    setFlag(1);
                    setVelocity(8192, 0);
                    break;
                case 32:
                    beginAction(16);
                    setFlag(1);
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
                    setFlag(1);
                    setVelocity(8192, -2048);
                    break;
                }
                break;
            }
            break;
        case 169:
            switch (state) {
            case 1:
                setFlag(2097152);
                startAnimation(0);
                break;
            }
            break;
        case 170:
            switch (state) {
            case 1:
                beginForcedAction(data[5]);
                break;
            case 2:
                // State 2 adds energy before moving on to action data[5] + 1.
                GameScreen.addEnergy();
                beginForcedAction(data[5] + 1);
                break;
            case 3:
                setFlag(2097152);
                resetMotion();
                setFacingVelocity(0, 2048);
                beginAction(data[5] + 2);
                break;
            case 4:
                startAnimation(0);
                beginForcedAction(data[5] + 3);
                break;
            }
            break;
        }
    }
/*
 * Runs one game object that can be collected, carried or launched, advancing it through numbered
 * phases with setActionPhase. handleCommand is the per-object callback: -1 initialises, 0 moves
 * the object and tests it against the player each update, 2 draws it, 4 sets up velocities and
 * animations for the current state, and 5 resets its layer. handleUpdate has the same layout but
 * branches first on data[7] and then on state, and adds hand-off, scoring and explosion rules.
 * Positions and velocities carry 8 fractional bits, so a value shifted right by 8 is compared with
 * the pixel-based static cameraX and cameraY. The static tempRectA and tempRectB arrays are shared
 * scratch space that getFrameCollision fills and the code reads back right away.
 */

    /**
     * Rectangle passed to isBlockedAt with this object's position in handleUpdate; when that test
     * succeeds, objects of kinds 2, 3, 6 and 7 switch to solid and state-0 objects look for
     * ground.
     */
    /**
     * Camera origin in whole pixels. It is shifted left by 8 before it is compared with worldX/worldY,
     * and compared directly with worldX >> 8 and worldY >> 8.
     */
    /**
     * Scroll speed in pixels. Shifted left by 8 and added to velX (and velY in subState 4) so a
     * homing object keeps pace with the scrolling screen.
     */
    /**
     * Shared enemy reference that may be null. While isModeTwentyTwo() is true, its bbox can
     * trigger state 0 of kinds 0 and 4 just as the player's can.
     */
    /**
     * Selects the movement pattern handleCommand runs while state is 1: 0 radial placement, 1
     * shrinking orbit, 2 and 3 flight to a camera-relative point, 4 homing onto the player. The
     * player's own subState is read as well, with value 2 enabling top-down takeovers.
     */
    /**
     * Phase number that both handlers switch on; its meaning depends on data[7] in handleUpdate.
     */
    /**
     * Rectangle rebuilt by handleUpdate(5) from getFrameCollision(tempRectA, 0) and used for
     * tryGrab and overlap tests; bounds[3] serves as the vertical edge when the object is
     * re-placed off-view.
     */

    /**
     * cmd -1 initialises, 0 runs per-update logic, 2 draws, 4 applies per-state setup values and 5
     * resets the layer; p1 and p2 are only forwarded as -1 by the recursive call.
     */
    public final void handleCommand(int cmd, int p1, int p2) {
        command:
        switch (cmd) {
            case -1:
                // Running command 5 first puts the object on layer -1 before phase 0 is requested.
                handleCommand(5, -1, -1);
                setActionPhase(0);
                // die() runs before the flag check, so an object with data[8] == 1 on a special
                // level is both removed and given flag 1024, because the second test covers any
                // nonzero data[8].
                if (data[8] == 1 && GameScreen.isSpecialLevel()) {
                    kill();
                }
                if (data[8] != 0) {
                    setFlag(1024);
                }
                break;
            case 0:  // update
                // Only state 0, and state 3 with velY >= 0 when it did not exit early, reach
                // handleInteraction() after this switch; every other path leaves through break
                // command. State 5 calls handleInteraction() itself.
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        switch (subState) {
                            case 0:
                                // vars[7] grows by 15 while it is below vars[1], the radius stored
                                // by subState 4. Once it reaches vars[1], vars[4] is decremented
                                // instead.
                                if (vars[7] < vars[1]) {
                                    vars[7] += 15;
                                } else {
                                    vars[4]--;
                                }
                                // The position is placed on a ray from centre (vars[2], vars[3])
                                // in the direction of vars[0], at distance vars[7]. The centre is
                                // shifted left by 8 so it matches the fixed-point worldX/worldY.
                                vars[8] = GLLib.toAngle(vars[0]);
                                worldX = (vars[2] << 8) + GLLib.cos(vars[8]) * vars[7];
                                worldY = (vars[3] << 8) + GLLib.sin(vars[8]) * vars[7];
                                setCell(2, 1);
                                // After setCell(2, 1) the radius is saved into vars[1], and
                                // vars[7] and vars[4] are cleared, so the next pass of this case
                                // starts growing again from zero.
                                vars[4] = 0;
                                vars[1] = vars[7];
                                vars[7] = 0;
                                break;
                            case 1:
                                // Orbit around the player's position: the angle vars[11] advances
                                // by vars[12] and the radius vars[13] shrinks by 3 every update.
                                // Command 4 in state 6 seeds them with 18 and 150.
                                vars[11] += vars[12];
                                vars[13] -= 3;
                                worldX = RunnerLevel.player.worldX + vars[13] * GLLib.cos(vars[11]);
                                worldY = RunnerLevel.player.worldY + vars[13] * GLLib.sin(vars[11]);
                                // Starting from 150, the radius reaches 9 after 47 updates (150 -
                                // 3*47), and only then is the object removed and counted through
                                // GameScreen.onCollect().
                                if (vars[13] <= 10) {
                                    kill();
                                    GameScreen.onCollect();
                                }
                                break;
                            case 2: {
                                // Because of operator precedence this is (cameraX + 1000 /
                                // speedDivisor) << 8. The division is integer division, and the
                                // sum is a pixel value turned into fixed point.
                                int targetX = cameraX + 1000 / speedDivisor << 8;
                                int targetY = cameraY + 9000 / speedDivisor << 8;
                                int dx = targetX - worldX;
                                int dy = targetY - worldY;
                                boolean arrived = false;
                                // When the isqrt of distance(dx, dy) falls under 30, the object
                                // snaps exactly onto the target. Otherwise it takes a step of 30
                                // along atan2(dx, dy) and adds the horizontal scroll speed so it
                                // keeps up with the camera.
                                if (isqrt(approxDistance(dx, dy)) < 30) {
                                    setPosition(targetX, targetY);
                                    arrived = true;
                                } else {
                                    int angle = GLLib.atan2(dx, dy);
                                    velY = GLLib.sin(angle) * 30;
                                    velX = GLLib.cos(angle) * 30 + (scrollSpeedX << 8);
                                    applyVelocity();
                                }
                                if (arrived) {
                                    setActionPhase(2);
                                    // The stage passed to triggerStage is 2 when input 1 is set
                                    // and 1 otherwise; subState 3 uses the same rule.
                                    RunnerLevel.triggerStage(!hasSubFlag(1) ? 1 : 2);
                                }
                                break;
                            }
                            case 3: {
                                // Angle from the object to the camera origin, both in fixed point.
                                int angle = GLLib.atan2((cameraX << 8) - worldX, (cameraY << 8) - worldY);
                                // vars[9] is stepped down by 8 per update until a further step
                                // would drop it below the target angle. Only then is velY
                                // recomputed; until that point velY keeps its previous value.
                                // vars[9] is also the first argument to drawFrame in states 4 and
                                // 5.
                                if (vars[9] - 8 >= angle) {
                                    vars[9] -= 8;
                                } else {
                                    // velX is kept at -1024 or above, which limits how fast the
                                    // object can travel left.
                                    if (velX <= -1024) {
                                        velX = -1024;
                                    }
                                    // velY is the velocity relative to scrolling times sin/cos of
                                    // the angle, so the path points at the camera origin once the
                                    // scroll speed is removed.
                                    velY = (velX - (scrollSpeedX << 8)) * GLLib.sin(angle) / GLLib.cos(angle);
                                }
                                applyVelocity();
                                // Arrival is judged on the dominant axis: if |velX| > |velY|, the
                                // horizontal gap to cameraX << 8 must be no larger than one step
                                // of velX; otherwise the vertical gap to cameraY << 8 is checked
                                // against velY.
                                if (GLLib.abs(velX) > GLLib.abs(velY) && GLLib.abs(worldX - (cameraX << 8)) <= GLLib.abs(velX)
                                        || GLLib.abs(velX) <= GLLib.abs(velY) && GLLib.abs(worldY - (cameraY << 8)) <= GLLib.abs(velY)) {
                                    setActionPhase(2);
                                    RunnerLevel.triggerStage(!hasSubFlag(1) ? 1 : 2);
                                }
                                break;
                            }
                            case 4: {
                                // Homes onto the player's centre at step 24 and adds scroll speed
                                // on both axes, so the chase is relative to the moving screen.
                                int dx = RunnerLevel.player.getCenterX() - worldX;
                                int dy = RunnerLevel.player.getCenterY() - worldY;
                                int angle = GLLib.atan2(dx, dy);
                                velX = GLLib.cos(angle) * 24 + (scrollSpeedX << 8);
                                velY = GLLib.sin(angle) * 24 + (scrollSpeedY << 8);
                                applyVelocity();
                                if (isqrt(approxDistance(dx, dy)) <= 30) {
                                    // On contact, the angle and radius are stored relative to a
                                    // point 90 px above the player's position. subState 0 reads
                                    // them as vars[0] and vars[1].
                                    vars[0] = GLLib.atan2(worldX - RunnerLevel.player.worldX >> 8,
                                            GLLib.abs((worldY - RunnerLevel.player.worldY >> 8) - 90));
                                    vars[1] = GLLib.abs(worldX - RunnerLevel.player.worldX) >> 8;
                                    // When the horizontal gap rounds to 0 px, the radius falls
                                    // back to |dy + 90| so it never stays at zero.
                                    if (vars[1] <= 0) {
                                        vars[1] = GLLib.abs((worldY - RunnerLevel.player.worldY >> 8) + 90);
                                    }
                                    setCell(0, 1);
                                    // triggerTimers[vars[10]] is decremented. When the
                                    // count reaches exactly zero, the player is paid the group's
                                    // bonus, as handleInteraction pays it.
                                    if (--triggerTimers[vars[10]] == 0) {
                                        RunnerLevel.player.giveBonus(RunnerLevel.groupCoins);
                                    }
                                    GameScreen.onCollect();
                                    vars[6] = 5;
                                    vars[4] = 0;
                                    // vars[2] and vars[3] become the pixel centre used by subState
                                    // 0: the player's x, and the player's y minus 90.
                                    vars[2] = RunnerLevel.player.worldX >> 8;
                                    vars[3] = (RunnerLevel.player.worldY >> 8) - 90;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break command;
                    case 2:
                        // Once the animation has finished, the object removes itself.
                        if (isAnimEnded()) {
                            kill();
                        }
                        break command;
                    case 3:
                        // Landing bounce while falling: at a vertical speed of 512 or less (2 px)
                        // the object stops and snaps to the grid. A faster impact halves velX and
                        // turns half of velY upward; for example, velY 2048 becomes -1024.
                        if (canMoveDown() && velY > 0) {
                            if (GLLib.abs(velY) <= 512) {
                                setInput(0, 0);
                                setVelocity(0, 0);
                                // Snaps to the 32-pixel grid.
                                worldY = ((worldY >> 8) / 32 + 1 << 5) - 20 << 8;
                                setActionPhase(0);
                            } else {
                                setVelocity(velX / 2, -(velY / 2));
                            }
                        }
                        // groupCoins is set to 5 on every update in this state, before the test
                        // below, so notifyContact(2) depends only on velY > 0.
                        RunnerLevel.groupCoins = 5;
                        if (velY > 0 && RunnerLevel.groupCoins != 0) {
                            notifyContact(2);
                        }
                        // The pixel offset to the player's centre is passed to distance(); when
                        // the result is 400 or less and input 2 is set, setCell(4, 1) runs and the
                        // update ends without movement or interaction.
                        if (hasSubFlag(2) && approxDistance(worldX - RunnerLevel.player.getCenterX() >> 8,
                                worldY - RunnerLevel.player.getCenterY() >> 8) <= 400) {
                            setCell(4, 1);
                            break command;
                        }
                        // Hitting a side wall reverses velX before the move.
                        if (canMoveRight() || canMoveLeft()) {
                            velX = -velX;
                        }
                        applyVelocity();
                        // Plain break exits only the state switch and reaches handleInteraction();
                        // break command skips it, so interaction runs only while the object is not
                        // rising.
                        if (velY >= 0) {
                            break;
                        }
                        break command;
                    case 4:
                        // The speed drops with distance across the screen. With a width of 800,
                        // worldX stays at 20480 (80 px) below cameraX + 500, becomes 15360 (60 px)
                        // from 500 and 10240 (40 px) from 600.
                        setVelocity(20480, 0);
                        if (worldX >= cameraX + GameScreen.getScreenWidth() - GameScreen.getScreenWidth() * 300 / 800 << 8) {
                            setVelocity(15360, 0);
                        }
                        if (worldX >= cameraX + GameScreen.getScreenWidth() - GameScreen.getScreenWidth() * 200 / 800 << 8) {
                            setVelocity(10240, 0);
                        }
                        setInput(0, 0);
                        // At cameraX + 770 px (for a width of 800) phase 5 is requested, and this
                        // update still moves the object.
                        if (worldX >= cameraX + GameScreen.getScreenWidth() - GameScreen.getScreenWidth() * 30 / 800 << 8) {
                            setActionPhase(5);
                        }
                        applyVelocity();
                        break command;
                    case 5:
                        // Constant horizontal speed of 10 px. Vertical input pushes back once velY
                        // passes ±5120, which keeps the vertical motion swinging within that band.
                        velX = 2560;
                        if (velY >= 5120) {
                            setInput(0, -512);
                        }
                        if (velY <= -5120) {
                            setInput(0, 512);
                        }
                        applyVelocity();
                        // handleInteraction() is called here and followed by break command, so it
                        // does not run a second time after the switch.
                        handleInteraction();
                        break command;
                    case 6:
                        setVelocity(20480, 0);
                        setInput(0, 0);
                        // Input cell (1, 1) is set once the distance() of the pixel offset to the
                        // player's centre reaches 150.
                        if (approxDistance(worldX - RunnerLevel.player.getCenterX() >> 8,
                                worldY - RunnerLevel.player.getCenterY() >> 8) >= 150) {
                            setCell(1, 1);
                        }
                        applyVelocity();
                        break command;
                    default:
                        break command;
                }
                handleInteraction();
                break;
            case 2:  // draw
                // States 4 and 5 draw an extra frame whose first argument is vars[9], the angle
                // that subState 3 steps down, before the normal drawing.
                if (state == 4 || state == 5) {
                    drawTrail(vars[9], 2, getSprite(), getAnimId(), getFrameId(), 16, 112);
                }
                // The palette override is set only around resetPosition() and cleared afterwards,
                // so it does not remain on the frame returned by getFrame().
                getSprite().setPalette(hasSubFlag(1) ? 0 : -1);
                drawRotated();
                getSprite().setPalette(-1);
                break;
            case 4:
                // Setup per state. States 1 and 2 pick animations offset from data[5], states 3
                // and 4 launch the object, state 5 sets upward input, and state 6 seeds the orbit
                // used by subState 1.
                switch (state) {
                    case 1:
                        beginQueuedAction(data[5] + 1);
                        break;
                    case 2:
                        setAnim(data[5] + 2, 1);
                        break;
                    case 3:
                        setInput(0, 1024);
                        // Each component uses its own random draw. With a draw of 4, for example,
                        // velX is 1024 + 5632 = 6656 and velY is -(1024 + 9728) = -10752, a throw
                        // up and to the right under input (0, 1024).
                        setVelocity((GLLib.randomRange(0, 8) << 8) + 5632, -((GLLib.randomRange(0, 8) << 8) + 9728));
                        break;
                    case 4:
                        setInput(0, 1024);
                        setVelocity((GLLib.randomRange(0, 8) << 8) + 5632, -((GLLib.randomRange(0, 8) << 8) + 9728));
                        break;
                    case 5:
                        setInput(0, -512);
                        break;
                    case 6: {
                        // Starts the orbit at radius 150 with an angle step of 18, and the angle
                        // of the direction from this object toward the player.
                        vars[13] = 150;
                        int dx = RunnerLevel.player.worldX - worldX;
                        int dy = RunnerLevel.player.worldY - worldY;
                        vars[11] = GLLib.atan2(dx, dy);
                        vars[12] = 18;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 5:
                // Command -1 routes through here so a new object starts on layer -1.
                setLayer(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Same command scheme as handleCommand, but case 0 branches first on data[7] (object kind)
     * and then on state; case 5 rebuilds bounds, so -1 runs it before the first update.
     */
    public final void handleUpdate(int updateType, int p1, int p2) {
        switch (updateType) {
            case -1:
                // Rebuilds bounds before phase 0 is requested, because later overlap and tryGrab
                // tests read it.
                handleUpdate(5, -1, -1);
                setActionPhase(0);
                break;
            case 0:  // update by kind and state
                // Kinds 0 and 4 are picked up on contact, kind 1 blows up on contact, kinds 2, 3,
                // 6 and 7 fall, roll and bounce, and kind 5 drifts until it is taken.
                switch (data[7]) {
                    case 0:
                        switch (state) {
                            case 0: {
                                // playerRect and nearRect alias the static scratch arrays. Every
                                // later getFrameCollision into tempRectA or tempRectB
                                // overwrites them, so they must be read before any such call.
                                RunnerLevel.player.getFrameCollision(Enemy.tempRectA, 2);
                                int[] playerRect = Enemy.tempRectA;
                                getFrameCollision(Enemy.tempRectB, 0);
                                int[] nearRect = Enemy.tempRectB;
                                // Top-down pickup: the player must be in subState 2, empty-handed,
                                // overlapping the bbox, and have its centre strictly between
                                // bbox[0] and bbox[2]. This path skips the activeEnemy check
                                // through the break.
                                if (RunnerLevel.player.subState == 2 && !RunnerLevel.player.isCarrying()
                                        && rectOverlaps(RunnerLevel.player.bbox, bbox)
                                        && RunnerLevel.player.getCenterX() > bbox[0]
                                        && RunnerLevel.player.getCenterX() < bbox[2]) {
                                    RunnerLevel.player.spawnWithVel(4, worldX, worldY, 14, 0, 0, 0);
                                    RunnerLevel.player.takeOver(this);
                                    setActionPhase(1);
                                    triggerRandomEvent();
                                    break;
                                }
                                grab: {
                                    if (RunnerLevel.player.isCarrying()) {
                                        // Precedence reads (not blocked and playerRect overlaps)
                                        // or (player bbox overlaps), so a direct bbox overlap
                                        // triggers the takeover even when playerRect is blocked.
                                        if (!isEmptyRect(playerRect) && rectOverlaps(playerRect, bbox)
                                                || rectOverlaps(RunnerLevel.player.bbox, bbox)) {
                                            spawnWithVel(4, worldX, worldY, 14, 0, 0, 0);
                                            RunnerLevel.player.takeOver(this);
                                            setActionPhase(1);
                                            triggerRandomEvent();
                                            break grab;
                                        }
                                    }
                                    // A successful tryGrab deactivates the player. A plain bbox
                                    // or nearRect overlap only requests phase 1, without
                                    // triggerRandomEvent().
                                    if (RunnerLevel.player.tryGrab(bounds, true)) {
                                        RunnerLevel.player.setActive(false);
                                        setActionPhase(1);
                                        triggerRandomEvent();
                                    } else if (rectOverlaps(RunnerLevel.player.bbox, bbox)
                                            || rectOverlaps(RunnerLevel.player.bbox, nearRect)) {
                                        setActionPhase(1);
                                    }
                                }
                                // This check runs after every other outcome of state 0 except the
                                // top-down pickup, so an enemy in mode twenty-two also sets phase
                                // 1 when its bbox is unblocked and overlaps bbox or nearRect.
                                if (Enemy.activeEnemy != null && Enemy.activeEnemy.isModeTwentyTwo()) {
                                    if (!isEmptyRect(Enemy.activeEnemy.bbox)
                                            && (Entity.rectOverlaps(Enemy.activeEnemy.bbox, bbox)
                                            || Entity.rectOverlaps(Enemy.activeEnemy.bbox, nearRect))) {
                                        setActionPhase(1);
                                    }
                                }
                                break;
                            }
                            case 1:
                                // Waits for the pickup animation to finish before phase 2.
                                if (isAnimEnded()) {
                                    setActionPhase(2);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (state) {
                            case 0: {
                                getFrameCollision(Enemy.tempRectA, 0);
                                int[] nearRect = Enemy.tempRectA;
                                // Kind 1 arms when the player's bounds overlap nearRect and
                                // RunnerLevel.hasShield() is false. It spawns a child, then spends
                                // one update on an effect in state 1 and explodes in state 2.
                                if (rectOverlaps(RunnerLevel.player.bounds, nearRect) && !RunnerLevel.hasShield()) {
                                    setActionPhase(1);
                                    spawnChild();
                                }
                                break;
                            }
                            case 1:
                                spawnWithVel(13, worldX, worldY, 14, 6, 0, -80);
                                setActionPhase(2);
                                break;
                            case 2:
                                explode();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                        // The bounds follow the object as it falls, rolls and bounces (event 5, as
                        // kind 5 does each update): the floor and grab tests below read them.
                        handleUpdate(5, -1, -1);
                        // These two checks run before the state switch on every update of kinds 2,
                        // 3, 6 and 7. Solidity is never set in state 4, and a successful tryGrab
                        // reactivates the player and requests phase 4 whatever the current state
                        // is.
                        if (inRect(worldX, worldY, collisionBounds) && state != 4) {
                            setSolid(true);
                        }
                        if (RunnerLevel.player.tryGrab(bounds, true)) {
                            RunnerLevel.player.setActive(true);
                            setActionPhase(4);
                            GameScreen.playSound(61);
                        }
                        switch (state) {
                            case 0:
                                // State 0 acts only while isBlockedAt reports a hit. It probes one
                                // pixel (256) below the next vertical step for a floor, and
                                // finding one requests phase 3 without moving.
                                if (inRect(worldX, worldY, collisionBounds)) {
                                    if (canMoveDown() || isSolidTile(worldX, worldY + velY + 256)) {
                                        setActionPhase(3);
                                        break;
                                    }
                                    // Without a floor, a ground line one pixel down keeps the
                                    // object walking left at -3072 and stands it one pixel above
                                    // groundY. With no ground at all, kinds 2 and 3 fall (phase 1)
                                    // and kinds 6 and 7 go to phase 7.
                                    int groundIndex = findSegment(worldX, worldY + 256);
                                    if (groundIndex >= 0) {
                                        setFacingVelocity(-3072, 0);
                                        worldY = segmentY(groundIndex, worldX) - 256;
                                        clearVelY();
                                    } else if (data[7] != 6 && data[7] != 7) {
                                        setActionPhase(1);
                                    } else {
                                        setActionPhase(7);
                                    }
                                    applyVelocity();
                                }
                                break;
                            case 1:
                                applyVelocity();
                                // Falls until the same one-pixel floor probe succeeds, then aligns
                                // to the floor and lands in phase 2.
                                if (canMoveDown() || isSolidTile(worldX, worldY + velY + 256)) {
                                    alignToFloor();
                                    setActionPhase(2);
                                }
                                break;
                            case 2:
                                // Phase 2 lasts a single update before phase 3.
                                applyVelocity();
                                setActionPhase(3);
                                break;
                            case 3: {
                                applyVelocity();
                                getFrameCollision(Enemy.tempRectA, 0);
                                int[] nearRect = Enemy.tempRectA;
                                // When out of view, a reachable nearRect bottom moves the object
                                // to bounds[3] + 8192 - 256, which is 32 px minus one pixel
                                // further down, through tileOriginX, on layer 0. If it is still
                                // out of view it falls again.
                                if (!isInView(false)) {
                                    if (isReachable(nearRect[3])) {
                                        setY(tileOriginX(bounds[3] + 8192 - 256));
                                        setLayer(0);
                                    }
                                    if (!isInView(false)) {
                                        setActionPhase(1);
                                    }
                                    break;
                                }
                                RunnerLevel.player.getFrameCollision(Enemy.tempRectB, 2);
                                int[] playerRect = Enemy.tempRectB;
                                // Kind 2 can be collected three ways. Unblocked player contact
                                // with bounds reactivates the player. Near contact scores if
                                // RunnerLevel.canScore(), and otherwise goes to phase 5. A tryGrab
                                // also counts.
                                if (data[7] == 2) {
                                    if (!isEmptyRect(playerRect) && !isEmptyRect(bounds) && rectOverlaps(bounds, playerRect)) {
                                        RunnerLevel.player.setActive(true);
                                        setActionPhase(4);
                                        GameScreen.playSound(61);
                                        break;
                                    }
                                    if (rectOverlaps(nearRect, RunnerLevel.player.bounds)) {
                                        if (RunnerLevel.canScore()) {
                                            setActionPhase(4);
                                            GameScreen.playSound(61);
                                        } else {
                                            setActionPhase(5);
                                        }
                                        // The hint and player reaction appear only when the level
                                        // is neither locked nor frozen; setCarried(-1) releases
                                        // whatever the player holds.
                                        if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                            RunnerLevel.showHint(65);
                                            RunnerLevel.player.setCell(1, 18);
                                            RunnerLevel.player.setCarried(-1);
                                        }
                                        break;
                                    }
                                    if (RunnerLevel.player.tryGrab(bounds, true)) {
                                        RunnerLevel.player.setActive(true);
                                        setActionPhase(4);
                                        GameScreen.playSound(61);
                                    }
                                    break;
                                }
                                // Kinds 3, 6 and 7 in this state only react to near contact, which
                                // requests phase 6, the explosion.
                                if (rectOverlaps(nearRect, RunnerLevel.player.bounds)) {
                                    setActionPhase(6);
                                }
                                break;
                            }
                            case 4:
                                applyVelocity();
                                // Explodes once the pixel y passes cameraY + 736, that is, 480 +
                                // 256 below the top of the camera.
                                if (worldY >> 8 > cameraY + 480 + 256) {
                                    explode();
                                }
                                break;
                            case 5: {
                                applyVelocity();
                                getFrameCollision(Enemy.tempRectA, 0);
                                int[] nearRect = Enemy.tempRectA;
                                if (!isInView(false)) {
                                    if (isReachable(nearRect[3])) {
                                        setY(tileOriginX(bounds[3] + 8192 - 256));
                                        setLayer(0);
                                    }
                                    if (!isInView(false)) {
                                        setActionPhase(1);
                                    }
                                    break;
                                }
                                // Explodes once the pixel x is more than 512 to the left of
                                // cameraX.
                                if (worldX >> 8 < cameraX - 512) {
                                    explode();
                                }
                                break;
                            }
                            case 6:
                                explode();
                                break;
                            case 7: {
                                getFrameCollision(Enemy.tempRectA, 0);
                                int[] nearRect = Enemy.tempRectA;
                                RunnerLevel.player.getFrameCollision(Enemy.tempRectB, 2);
                                int[] playerRect = Enemy.tempRectB;
                                // Kind 6 follows the kind 2 rules without the canScore branch:
                                // near contact always goes to phase 5 and shows hint 69. Unless a
                                // branch breaks, it then falls through to the bounce below.
                                if (data[7] == 6) {
                                    if (!isEmptyRect(playerRect) && !isEmptyRect(bounds) && rectOverlaps(bounds, playerRect)) {
                                        RunnerLevel.player.setActive(true);
                                        setActionPhase(4);
                                        GameScreen.playSound(61);
                                        break;
                                    }
                                    if (rectOverlaps(nearRect, RunnerLevel.player.bounds)) {
                                        setActionPhase(5);
                                        if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                            RunnerLevel.showHint(69);
                                            RunnerLevel.player.setCell(1, 18);
                                            RunnerLevel.player.setCarried(-1);
                                        }
                                        break;
                                    }
                                    if (RunnerLevel.player.tryGrab(bounds, true)) {
                                        RunnerLevel.player.setActive(true);
                                        setActionPhase(4);
                                        GameScreen.playSound(61);
                                    }
                                } else if (rectOverlaps(nearRect, RunnerLevel.player.bounds)) {
                                    setActionPhase(6);
                                    break;
                                }
                                // The bounce keeps four fifths of the speed: velY 2560 becomes
                                // -(10240 / 5) = -2048, and velX is halved. At 512 or less the
                                // object stops on the 32 px grid, as in handleCommand state 3.
                                if (canMoveDown() && velY > 0) {
                                    if (GLLib.abs(velY) <= 512) {
                                        setInput(0, 0);
                                        setVelocity(0, 0);
                                        worldY = ((worldY >> 8) / 32 + 1 << 5) - 20 << 8;
                                    } else {
                                        setVelocity(velX / 2, -((velY << 2) / 5));
                                    }
                                }
                                if (canMoveRight() || canMoveLeft()) {
                                    velX = -velX;
                                }
                                applyVelocity();
                                break;
                            }
                            default:
                                break;
                        }
                        // Applies to every state of these kinds: whenever isOnScreen() is false,
                        // the object is attached to the player with 500.
                        if (!isInBounds()) {
                            RunnerLevel.player.chaseTarget(this, 500);
                        }
                        break;
                    case 4:
                        switch (state) {
                            case 0: {
                                RunnerLevel.player.getFrameCollision(Enemy.tempRectA, 2);
                                int[] playerRect = Enemy.tempRectA;
                                getFrameCollision(Enemy.tempRectB, 0);
                                int[] nearRect = Enemy.tempRectB;
                                // When the player is in subState 2 and this object is above the
                                // player's position, the whole state is skipped, enemy check
                                // included.
                                if (RunnerLevel.player.subState == 2 && worldY < RunnerLevel.player.worldY) {
                                    break;
                                }
                                grab: {
                                    if (RunnerLevel.player.isCarrying()) {
                                        // Unlike kind 0, a carrying player triggers this only
                                        // through an unblocked playerRect overlap. Item 25 is
                                        // disabled and the effect uses arguments 13 and 2.
                                        if (!isEmptyRect(playerRect) && rectOverlaps(playerRect, bbox)) {
                                            GameScreen.playSound(25);
                                            spawnWithVel(4, worldX, worldY, 13, 2, 0, 0);
                                            RunnerLevel.player.takeOver(this);
                                            setActionPhase(1);
                                            triggerRandomEvent();
                                            if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                                RunnerLevel.showHint(65);
                                                RunnerLevel.player.setCarried(-1);
                                            }
                                            break grab;
                                        }
                                    }
                                    if (RunnerLevel.player.tryGrab(bounds, true)) {
                                        RunnerLevel.player.setActive(false);
                                        setActionPhase(1);
                                        triggerRandomEvent();
                                    } else if (rectOverlaps(RunnerLevel.player.bbox, bbox)
                                            || rectOverlaps(RunnerLevel.player.bbox, nearRect)) {
                                        // Plain contact in kind 4 plays sound 25, spawns an
                                        // effect and shows hint 65, where kind 0 only requests
                                        // phase 1.
                                        GameScreen.playSound(25);
                                        spawnWithVel(4, worldX, worldY, 13, 2, 0, 0);
                                        setActionPhase(1);
                                        if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                            RunnerLevel.showHint(65);
                                            RunnerLevel.player.setCell(1, 18);
                                            RunnerLevel.player.setCarried(-1);
                                        }
                                    }
                                }
                                if (Enemy.activeEnemy != null && Enemy.activeEnemy.isModeTwentyTwo()) {
                                    if (!isEmptyRect(Enemy.activeEnemy.bbox)
                                            && (Entity.rectOverlaps(Enemy.activeEnemy.bbox, bbox)
                                            || Entity.rectOverlaps(Enemy.activeEnemy.bbox, nearRect))) {
                                        GameScreen.playSound(25);
                                        spawnWithVel(4, worldX, worldY, 13, 2, 0, 0);
                                        setActionPhase(1);
                                    }
                                }
                                break;
                            }
                            case 1:
                                if (isAnimEnded()) {
                                    // data[27] names a linked object in itemList. When the
                                    // animation ends, that object gets phase 1 too, so one pickup
                                    // can trigger a chain; -1 or a failed lookup skips it.
                                    if (data[27] != -1) {
                                        Enemy linked = (Enemy) findEntity(data[27], phase);
                                        if (linked != null) {
                                            linked.setActionPhase(1);
                                        }
                                    }
                                    setActionPhase(2);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (state) {
                            case 0: {
                                // Kind 5 calls handleUpdate(5, -1, -1) at the start of every
                                // state-0 update, before the player rectangle is fetched.
                                handleUpdate(5, -1, -1);
                                RunnerLevel.player.getFrameCollision(Enemy.tempRectA, 2);
                                int[] playerRect = Enemy.tempRectA;
                                // The top-down test uses bounds[0] as the left limit and bbox[2]
                                // as the right limit for the player's centre.
                                if (RunnerLevel.player.subState == 2 && !RunnerLevel.player.isCarrying()
                                        && rectOverlaps(RunnerLevel.player.bbox, bounds)
                                        && RunnerLevel.player.getCenterX() > bounds[0]
                                        && RunnerLevel.player.getCenterX() < bbox[2]) {
                                    RunnerLevel.player.takeOver(this);
                                    setActionPhase(1);
                                    if (data[5] == 3) {
                                        // When data[5] is 3, a child is spawned with its vars[9]
                                        // cleared and a hint is shown; otherwise sound 63
                                        // plays.
                                        spawnChild().vars[9] = 0;
                                        if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                            RunnerLevel.showHint(65);
                                            RunnerLevel.player.setCarried(-1);
                                        }
                                        break;
                                    }
                                    GameScreen.playSound(63);
                                    break;
                                }
                                grab: {
                                    // Side contact counts only when the player is in neither
                                    // subState 2 nor subState 9 and is empty-handed; it then sets
                                    // the player's cell (1, 18).
                                    if (RunnerLevel.player.subState != 2 && RunnerLevel.player.subState != 9
                                            && !RunnerLevel.player.isCarrying()
                                            && rectOverlaps(RunnerLevel.player.bbox, bounds)) {
                                        RunnerLevel.player.setCell(1, 18);
                                        setActionPhase(1);
                                        if (data[5] == 3) {
                                            spawnChild().vars[9] = 0;
                                            if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                                RunnerLevel.showHint(65);
                                                RunnerLevel.player.setCarried(-1);
                                            }
                                        } else {
                                            GameScreen.playSound(63);
                                        }
                                    } else {
                                        if (RunnerLevel.player.isCarrying()) {
                                            if (!isEmptyRect(playerRect) && rectOverlaps(playerRect, bounds)) {
                                                spawnWithVel(4, worldX, worldY, 14, 0, 0, 0);
                                                RunnerLevel.player.takeOver(this);
                                                setActionPhase(1);
                                                triggerRandomEvent();
                                                if (data[5] == 3) {
                                                    spawnChild().vars[9] = 0;
                                                    if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                                        RunnerLevel.showHint(65);
                                                        RunnerLevel.player.setCarried(-1);
                                                    }
                                                    break grab;
                                                }
                                                GameScreen.playSound(63);
                                                break grab;
                                            }
                                        }
                                        // The tryGrab path spawns the child without clearing its
                                        // vars[9] and shows no hint.
                                        if (RunnerLevel.player.tryGrab(bounds, true)) {
                                            RunnerLevel.player.setActive(false);
                                            setActionPhase(1);
                                            triggerRandomEvent();
                                            if (data[5] == 3) {
                                                spawnChild();
                                            } else {
                                                GameScreen.playSound(63);
                                            }
                                        }
                                    }
                                }
                                // Drift runs on every state-0 update, including ones that
                                // requested phase 1. The scaling by 800 / 800 and 480 / 480 leaves
                                // the values unchanged: a roll of 10 gives (2560, -768), and a
                                // roll below 10 uses -512 vertically.
                                int nRandx = GLLib.randomRange(8, 12);
                                int nRandy = nRandx >= 10 ? 3 : 2;
                                setVelocity((nRandx << 8) * 800 / 800, -(nRandy << 8) * 480 / 480);
                                applyVelocity();
                                break;
                            }
                            case 1:
                                if (isAnimEnded()) {
                                    setActionPhase(2);
                                }
                                break;
                            case 2:
                                explode();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // When input 1 is set and the right edge bbox[2] lies left of the camera's left
                // edge, the object has scrolled fully off screen and clampCamera(1) runs.
                if (hasSubFlag(1) && bbox[2] < cameraX << 8) {
                    clampCamera(1);
                }
                break;
            case 2:
                drawRotated();
                // When this object is the player's first child, drawing it also resets the level;
                // the null check protects the time before a player exists.
                if (RunnerLevel.player != null && this == RunnerLevel.player.children[0]) {
                    RunnerLevel.resetLevel();
                }
                break;
            case 4:
                // Setup values per kind and state, with the same layout as command 4 of
                // handleCommand.
                switch (data[7]) {
                    case 0:
                    case 4:
                        switch (state) {
                            case 1:
                                // data[4] == 45 plays sound 12. Otherwise sound 19 plays
                                // only for data[5] of 0, 11 or 17.
                                if (data[4] == 45) {
                                    GameScreen.playSound(12);
                                } else if (data[5] == 0 || data[5] == 17 || data[5] == 11) {
                                    GameScreen.playSound(19);
                                }
                                // Kinds 0, 4 and 5 offset the action by 1 in state 1 and 2 in
                                // state 2, and kind 1 uses data[5] unchanged. State 1 also clears
                                // attachments.
                                beginQueuedAction(data[5] + 1);
                                clearAttached();
                                break;
                            case 2:
                                beginQueuedAction(data[5] + 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (state) {
                            case 1:
                                beginQueuedAction(data[5]);
                                clearAttached();
                                break;
                            case 2:
                                beginQueuedAction(data[5]);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                        switch (state) {
                            case 1:
                                resetMotion();
                                // State 1 starts falling at 2048 down, state 3 walks left at
                                // -3072, the same speed state 0 uses on ground, and state 4 is
                                // thrown up-right at (8704, -5120) with input (0, 1024).
                                setFacingVelocity(0, 2048);
                                break;
                            case 3:
                                resetMotion();
                                setFacingVelocity(-3072, 0);
                                break;
                            case 4:
                                resetMotion();
                                velX = 8704;
                                velY = -5120;
                                setInput(0, 1024);
                                break;
                            case 6:
                                // Phase 6 spawns a child and the same effect kind 1 shows before
                                // it explodes.
                                spawnChild();
                                spawnWithVel(13, worldX, worldY, 14, 6, 0, -80);
                                break;
                            case 7:
                                // Phase 7 rolls right at 2560 under input (0, 1024); the bounce
                                // code in handleUpdate state 7 then takes over.
                                setInput(0, 1024);
                                setVelocity(2560, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (state) {
                            case 1:
                                beginQueuedAction(data[5] + 1);
                                clearAttached();
                                break;
                            case 2:
                                beginQueuedAction(data[5] + 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                setLayer(-1);
                // Whatever computeBounds writes into bounds is replaced by the rectangle from
                // getFrameCollision(…, 0), copied rather than aliased because tempRectA is shared
                // scratch that later getFrameCollision calls overwrite.
                getFrameCollision(Enemy.tempRectA, 0);
                computeBounds(bounds);
                bounds[0] = Enemy.tempRectA[0];
                bounds[1] = Enemy.tempRectA[1];
                bounds[2] = Enemy.tempRectA[2];
                bounds[3] = Enemy.tempRectA[3];
                break;
            default:
                break;
        }
    }

    /**
     * Scratch rectangles (left, top, right, bottom) shared by the collision code.
     */
    static int[] scratchBoxA = new int[4];
    static int[] scratchBoxB = new int[4];
    static int[] tempRectA = new int[4];
    static int[] tempRectB = new int[4];

    /**
     * The camera object (type 201), set by its init in Entity; updateWorld steps it each frame.
     */
    static Enemy camera;

    /**
     * Scroll of background slot 2 in pixels (in 1/256 pixels on GT-I8190). parallaxFollow makes
     * the vertical part follow the vertical scroll speed instead of the camera.
     */
    static int parallaxX;
    static int parallaxY;
    static boolean parallaxFollow;

    /**
     * While trackGround is set, every ground hit of Entity.findSegment puts groundTimer back to
     * 1000.
     */
    static boolean trackGround;
    static int groundTimer;

    /**
     * Script command 10: while locked, scrollSpeedX keeps its value; unlocking zeroes it.
     */
    static boolean isLocked;

    /**
     * The player's speed last set by a script (command 6), in 1/256 pixels.
     */
    static int accumStep;

    /**
     * The bbox of a type-12 object in screen pixels, filled before it is drawn.
     */
    static int[] screenBox = new int[4];

    /**
     * Height in 1/256 pixels by which event 2009 lifts an object.
     */
    static int groundLevel;

    /**
     * Frames kind 6 waits in its random-placement states (20 or 200).
     */
    int delay;

    /**
     * Pixel origin at which kind 151 tiles actors[7] twice.
     */
    int baseX;
    int baseY;

    /**
     * Vertical speed worked out by scaleY from the distance to the player.
     */
    int offsetY;

    /**
     * After a map-part switch updateWorld has rebased cameraX to the new part; the pending camera
     * request and its target move with it, so the view does not ease back across the old part.
     */
    static void onMapChanged() {
        cameraData[0] = cameraX;
        targetCameraX = cameraX;
        // The view's bounds (collisionBounds, hitBounds) follow the rebased camera at once, or the
        // objects moved into the new part would be tested against the old part's view this frame.
        updateCameraBounds();
    }

    /**
     * Length in frames of the animation just started; at least 1, since callers divide by it.
     */
    final int getDuration() {
        Sprite s = getSprite();
        if (s == null || getAnimId() < 0) {
            return 1;
        }
        return Math.max(1, s.getFrameCount(getAnimId()));
    }

    /**
     * A child that follows its parent through children[0] stops following it.
     */
    final void detach() {
        this.children[0] = null;
    }

    /**
     * Integer square root: the largest r with r * r <= n (0 for n <= 0).
     */
    static int isqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        int r = (int) Math.sqrt(n);
        while ((long) r * r > n) {
            r--;
        }
        while ((long) (r + 1) * (r + 1) <= n) {
            r++;
        }
        return r;
    }

    /**
     * Blows up: the explosion effect (kind 4, sprite 13, animation 2) at this position, then the
     * object is removed.
     */
    final void explode() {
        spawnWithVel(4, worldX, worldY, 13, 2, 0, 0);
        kill();
    }

    /**
     * An effect at a point of the screen in pixels, placed in the world under the current camera.
     */
    final Enemy spawnAtScreen(int x, int y, int sprite, int anim) {
        return spawnWithVel(13, (cameraX + x) << 8, (cameraY + y) << 8, sprite, anim, 0, 0);
    }

    /**
     * The boss takes one hit: vars[7] counts down, and zone mode 13 reads it to see it beaten.
     */
    final void takeHit() {
        this.vars[7]--;
    }

    /**
     * Left edge of the 800-pixel layout inside the screen, relative to cameraX.
     */
    final int getViewOffset() {
        return (GLLib.getScreenWidth() - 800) / 2;
    }

    /**
     * Clip rectangle (x, y, width, height) in screen pixels; a type-12 object widens it to the
     * whole screen.
     */
    int[] clipRect = new int[4];

    /**
     * Offset in 1/256 pixels from this object's position to the point where it places what it
     * spawns.
     */
    int[] spawnOffset = new int[2];

    /**
     * Ground speed that applyDirectionSpeed turns into moveSpeed on step and slope tiles.
     */
    int runSpeed;

    /**
     * Shown: the hidden flag 0x10 is clear.
     */
    final boolean isActive() {
        return !isFlagSet(0x10);
    }

    /**
     * Queues state nextState: flushQueuedAction enters it once the current action has ended.
     */
    final void setRange(int nextState) {
        this.freezeTimer = (this.subState << 16) | (0xffff & nextState);
    }

    /**
     * Drawn upside down: transform bit 2 (mirror y) is set in the flags.
     */
    final boolean isFlipped() {
        return (this.flags & 2) != 0;
    }

    /**
     * The object this one is attached to: its child slot of feature 6, which releaseChild hides
     * and clears.
     */
    final Enemy findTarget() {
        return (Enemy) this.children[Entity.getChildIndex(this.type, 6)];
    }

    /**
     * Horizontal offset in 1/256 pixels of a follower (kinds 4, 5, 100) from the object it
     * follows; offsetY is the vertical one.
     */
    int offsetX;

    /**
     * A shot the player has sent back: the player no longer tracks it (chaseTarget) nor holds it.
     */
    final void releaseTarget() {
        RunnerLevel.player.releaseEnemy(this);
    }

    /**
     * Impact of the intro animation: shakes the screen for about ms milliseconds.
     */
    final void applyFrameEffect(int ms) {
        startShake(4, 4, ms / Math.max(1, GameScreen.frameDelta));
    }

    /**
     * Source-x and alpha pairs of the type-10 trigger's sweep-in, one pair a step.
     */
    static short[] frameSteps = {0, -150, 8, -110, 16, -70, 24, -30, 32, 10, 40, 50, 48, 90, 56, 105};

    /**
     * Divides the distance of kind 2's flight target from the camera (1000 px across, 9000 px
     * down, so 40 and 360 px).
     */
    static int speedDivisor = 25;

    int savedCounter;
    int contactFlags;
    int moveMode;
    int slope;
    int drawMode;
    int opacity = -1;
    boolean solid;
    boolean hasLeftFx;
    boolean hasRightFx;

    /**
     * The queued action, or -1 when none is queued.
     */
    final int getPending() {
        return freezeTimer == -86065491 ? -1 : freezeTimer;
    }

    /**
     * A chaser's states: 1 closing in and 2 holding the gap are chasing, 3 is the attack.
     */
    final boolean isChasing() {
        return state == 1 || state == 2;
    }

    final boolean isAttacking() {
        return state == 3;
    }

    /**
     * Busy while an action is queued for it.
     */
    final boolean isBusy() {
        return freezeTimer != -86065491;
    }

    /**
     * Starts the object's animation cycle from its first frame, looping.
     */
    final void startCycle() {
        setAnim(getAnimId() < 0 ? 0 : getAnimId(), -1);
    }

    /**
     * The run speed in 1/256 pixels per update, of this object or of the player.
     */
    final int getSpeed(boolean own) {
        int speed = own ? velX : RunnerLevel.player.velX;
        return speed != 0 ? Math.abs(speed) : 256;
    }

    final void setMoveMode(int mode) {
        moveMode = mode;
    }

    final void setSlope(int value) {
        slope = value;
    }

    final void notifyContact(int bits) {
        contactFlags |= bits;
    }

    final void setSolid(boolean value) {
        solid = value;
    }

    final void setDrawMode(int mode) {
        drawMode = mode;
    }

    final int getOpacity() {
        return opacity;
    }

    /**
     * Opacity in percent (-1: opaque), applied to the object's drawing.
     */
    final void setOpacity(int percent) {
        opacity = percent;
        setAlpha(percent < 0 ? 255 : percent * 255 / 100);
    }


    /**
     * Fires one shot (kind 170) from the object, with its sound.
     */
    final void fireShot() {
        GameScreen.playSound(23);
        spawnAt(170, 0, 0);
    }

    /**
     * Left edge of the trigger's sweep-in, in pixels from the frame's left.
     */
    int sourceX;

    final void setSourceX(int x) {
        sourceX = x;
    }

    final void playFx() {
        GameScreen.playSound(24);
    }

    /**
     * The camera is in its low mode (Camera mode 1).
     */
    static boolean isLowCameraMode() {
        return Camera.mode == 1;
    }

    /**
     * An object that scrolled out on the left comes back in at the camera's right edge.
     */
    final void clampCamera(int side) {
        if (side == 1) {
            setX((cameraX + GLLib.getScreenWidth()) << 8);
        }
    }

    /**
     * Keeps the trigger's text on the screen.
     */
    final void clampScroll() {
        this.screenX = GameScreen.clamp(this.screenX, 0, GLLib.getScreenWidth());
    }
}
