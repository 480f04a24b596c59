/*
 * Defines an enemy object: per-frame drawing chosen by params[7], tile collision and slope probes,
 * pickup effects chosen by params[8], and chase logic measured against RunnerLevel.player.
 * Positions are fixed-point with 8 fractional bits, so 256 units make one pixel and 8192 units
 * make one 32-pixel tile. The static cameraX and cameraY hold the camera in pixels and turn
 * shifted world coordinates into screen coordinates. The static activeEnemy changes how fast
 * decrementTimer counts down, and vars[7] is the countdown that approachPlayer and
 * handleNearbyPlayer read.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public class Enemy extends GameObject {
    /**
     * The one enemy whose vars[7] timer always drops by one per decrementTimer call, even when
     * Game.dirtyFlags[1] is set.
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
     * Sprite 50 on animation 1 wins first; after that params[7] picks exactly one drawing branch,
     * and any unlisted value falls to the generic paint at the end.
     */
    private void applyFrameEffects() {
        if (sprite == Game.actors[50] && getAnimation() == 1) {
            screenY = 239;
            paintFixed();
        } else if (params[7] == 158) {
            paint();
            // Only vars[1] equal to 0 draws the icon and label; palette 1 is reset to 0 afterwards
            // so later strings on this font keep the default palette.
            switch (vars[1]) {
                case 0:
                    Game.actors[3].paintFrame(Game.graphics, 16, 0, this.screenX - 40, this.screenY, 0);
                    Game.actors[54].setPalette(1);
                    Game.actors[54].drawString(Game.graphics, "+  1", this.screenX, this.screenY, 36);
                    Game.actors[54].setPalette(0);
                    break;
            }
        } else if (params[7] == 0) {
            Game.actors[54].setPalette(0);
            Game.actors[54].drawString(Game.graphics, new StringBuffer("+ ").append(vars[0]).toString(), this.screenX, this.screenY, 10);
        } else if (params[7] == 17 || params[7] == 18) {
            // Type 17 draws an arrow from this object to linked[0], both converted to pixels; type
            // 18 draws nothing.
            if (params[7] != 18 && this.linked[0] != null) {
                Game.drawArrow(toPixels(this.posX), toPixels(this.posY), toPixels(this.linked[0].posX), toPixels(this.linked[0].posY));
            }
        } else if (params[7] == 151) {
            if (!Game.loadedFlag) {
                Game.actors[22].paintFrame(Game.graphics, this.params[5] + 1, 0, this.screenX, this.screenY, 0);
            }
            // The slot rectangle comes from frame params[5]+1 of actor 22. Equal left and right
            // edges mean a zero-width frame, so clipping and tiling are skipped.
            int[] slotBounds = new int[4];
            Game.actors[22].getFrameRect(slotBounds, this.params[5] + 1, 0, this.screenX, this.screenY, 0);
            if (!(slotBounds[0] == slotBounds[2] || Game.loadedFlag)) {
                Game.setClip(slotBounds[0], slotBounds[1], slotBounds[2] - slotBounds[0], slotBounds[3] - slotBounds[1]);
                // Inside the slot clip, frame 0 of actor 7 is painted twice side by side from
                // baseX, offset by its own width, and Game.clearScreen2 is called afterwards.
                int frame00 = Game.actors[7].getFrameWidth(0);
                Game.actors[7].paintFrame(Game.graphics, 0, 0, baseX, baseY, 0);
                Game.actors[7].paintFrame(Game.graphics, 0, 0, baseX + frame00, baseY, 0);
                Game.clearScreen2();
            }
            this.flipFlags = this.attributes & 3;
            advanceFrame();
        } else if (params[7] == 12) {
            // Type 12 paints nothing. It widens clipRect to the whole screen and copies bbox into
            // screenBox in screen pixels; for example, bbox[0] = 25600 with cameraX 40 gives 100 -
            // 40 = 60.
            this.clipRect[0] = 0;
            this.clipRect[1] = 0;
            this.clipRect[2] = Game.getScreenWidth();
            this.clipRect[3] = Game.getScreenHeight();
            Game.copyInts(this.bbox, Enemy.screenBox);
            int[] iArr = Enemy.screenBox;
            iArr[0] = (iArr[0] >> 8) - cameraX;
            int[] iArr2 = Enemy.screenBox;
            iArr2[1] = (iArr2[1] >> 8) - cameraY;
            int[] iArr3 = Enemy.screenBox;
            iArr3[2] = (iArr3[2] >> 8) - cameraX;
            int[] iArr4 = Enemy.screenBox;
            iArr4[3] = (iArr4[3] >> 8) - cameraY;
        } else {
            // Generic path: the renderer variant comes from params[9] and the draw mode from
            // params[10]. Type 101 with flag 524288 draws in mode 1 instead and goes back to mode
            // 0 after painting.
            getRenderer().setVariant(this.params[9]);
            if (this.params[7] != 101 || !hasFlag(524288)) {
                setDrawMode(this.params[10]);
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
            if (this.params[7] == 169) {
                pushMove(this.screenX + 12, this.screenY + 63);
            } else {
                pushMove(this.screenX, this.screenY);
            }
            paint();
            setOpacity(-1);
            if (this.params[7] == 101 && hasFlag(524288)) {
                setDrawMode(0);
            }
            // Resetting the variant to -1 keeps this object's params[9] from affecting other
            // objects drawn with the same renderer.
            getRenderer().setVariant(-1);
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
                if (this.linked[0] != null) {
                    this.linked[0].setPosition(this.posX - 7680, this.posY - 39936);
                    break;
                }
                break;
        }
    }

    private void updateCamera() {
        // Horizontal position becomes cameraX plus getOffsetX minus 80 pixels, shifted into
        // fixed-point; vertical position is then eased by clampToTargets.
        moveToX(((cameraX + getOffsetX()) - 80) << 8);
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
        for (int index = 0; index < objectCount; index++) {
            if (!(objects[index].vars[8] != 3 || objects[index] == this || Math.abs(this.posX - this.objects[index].posX) > 8192)) {
                int diff = this.posY - objects[index].posY;
                if (Math.abs(diff) < 40960) {
                    targetDiff = diff;
                }
            }
        }
        int playerDiff = RunnerLevel.player.posY - this.posY + 7680;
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
        this.posY += Game.clamp(playerDiff, -1024, 1024);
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
        if (sprite != Game.actors[38]) {
            if (sprite == Game.actors[1]) {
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
        scaleY((((RunnerLevel.player.trackPosition != RunnerLevel.trackStopCodes.length - 2 ? 56320 : 94720) + RunnerLevel.player.posX) - this.posX) / getSpeed(false));
        setMoveMode(1);
    }

    private void handleNearbyPlayer() {
        checkCollisions();
        slideAlongWall(true);
        // Movement is updated only when a solid tile lies one pixel below the bottom edge, or one
        // pixel below the next position, at the next X.
        boolean onFloor = isSolidTile(this.posX + this.velX, this.bounds[3] + 256)
                || isSolidTile(this.posX + this.velX, this.posY + this.velY + 256);
        if (onFloor) {
            updateMovement();
        }
        // When the animation ends, a running timer selects phase 21. Otherwise, unless animation
        // 17 is already playing, phase 20 starts with a forced action that depends on the sprite.
        if (isAnimationDone()) {
            if (this.vars[7] > 0) {
                setActionPhase(21);
            } else if (getAnimation() != 17) {
                if (sprite == Game.actors[38]) {
                    setActionPhase(20);
                    beginForcedAction(9);
                } else if (sprite == Game.actors[1]) {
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
        if (this.posX < RunnerLevel.player.posX) {
            return false;
        }
        int wdiff = distance(toPixels(this.posX - RunnerLevel.player.getCenterX()), toPixels(this.posY - RunnerLevel.player.getCenterY())) << 8;
        if (RunnerLevel.player.isShielded()) {
            return false;
        }
        // The pixel distance is shifted back to fixed-point and compared with
        // velX*17*frameTimeMax/100. Example: velX 1024 and frameTimeMax 100 give 17408, which is
        // 68 pixels.
        return wdiff <= ((RunnerLevel.player.velX * 17) * Game.frameTimeMax) / 100;
    }

    /**
     * Spawns a second enemy, starts forced action 2 on it and sets its vars[9] to 1, after
     * enabling item 25 and making a global spawn.
     */
    private Enemy spawnChild() {
        Game.enableItem(25);
        spawnGlobal(2, 4, 15);
        Enemy newEnemy = spawnAt(105, 13, 2);
        newEnemy.beginForcedAction(2);
        newEnemy.vars[9] = 1;
        return newEnemy;
    }

    /**
     * Does nothing unless the player exists and is active. A nonzero params[8] is a pickup type;
     * zero takes the collection path in the else branch.
     */
    private void handleInteraction() {
        if (RunnerLevel.player != null && RunnerLevel.player.isActive()) {
            if (this.params[8] != 0) {
                updateBounds();
                if (intersects(RunnerLevel.player.bbox, this.bbox)) {
                    // On overlap the effect for that type is applied, and the object is removed
                    // even for types with no case here, such as 4.
                    switch (this.params[8]) {
                        case 1:
                            if (!RunnerLevel.canGiveBonus()) {
                                RunnerLevel.player.refill();
                            } else {
                                RunnerLevel.player.giveBonus(RunnerLevel.spawnCap);
                            }
                            createMarker(40, 100);
                            Game.disableItem(53);
                            break;
                        case 2:
                            Game.disableItem(16);
                            Game.resetCounters(RunnerLevel.player.getHealth() == RunnerLevel.player.getMaxHealth());
                            RunnerLevel.player.heal(1);
                            break;
                        case 3:
                            Game.disableItem(16);
                            RunnerLevel.player.addPowerUp(2);
                            createMarker(41, 100);
                            break;
                        case 5:
                            spawnAtScreen(400, 240, 2, 16);
                            Game.adjustScroll(1, 5);
                            break;
                        case 6:
                            spawnAtScreen(400, 240, 2, 19);
                            Game.adjustScroll(1, 6);
                            break;
                        case 7:
                            spawnAtScreen(400, 240, 2, 22);
                            Game.adjustScroll(1, 7);
                            break;
                        case 8:
                            spawnAtScreen(400, 240, 2, 32);
                            spawnEffect(13, this.posX, this.posY, 33, 1, 0, 0);
                            Game.adjustScroll(1, 8);
                            Game.disableItem(16);
                            break;
                        case 9:
                            spawnEffect(13, this.posX, this.posY, 33, 1, 0, 0);
                            spawnCopies(this, 10);
                            Game.disableItem(13);
                            break;
                        case 10:
                            RunnerLevel.player.addPowerUp(8);
                            createMarker(42, 100);
                            Game.disableItem(53);
                            break;
                        case 11:
                            RunnerLevel.player.addPowerUp(16);
                            createMarker(43, 100);
                            Game.disableItem(53);
                            break;
                    }
                    remove();
                    return;
                }
                // With no overlap, types 1, 3, 10 and 11 are still removed whenever
                // RunnerLevel.checkPowerUp(-1) is true.
                switch (this.params[8]) {
                    case 1:
                    case 3:
                    case 10:
                    case 11:
                        if (RunnerLevel.checkPowerUp(-1)) {
                            remove();
                        }
                        break;
                }
            } else {
                // Distance in pixels from the player's centre; within 200 pixels while power-up 2
                // is active, setCell(4, 1) is used instead of collecting.
                int dist = distance((this.posX - RunnerLevel.player.getCenterX()) >> 8, (this.posY - RunnerLevel.player.getCenterY()) >> 8);
                if (RunnerLevel.checkPowerUp(2) && dist <= 200) {
                    setCell(4, 1);
                } else if (intersects(RunnerLevel.player.bbox, this.bbox) || dist <= 32) {
                    this.vars[0] = GLLib.u((this.posX - RunnerLevel.player.posX) >> 8, GLLib.ae(((this.posY - RunnerLevel.player.posY) >> 8) - 90));
                    this.vars[1] = GLLib.ae(this.posX - RunnerLevel.player.posX) >> 8;
                    // vars[1] falls back to a value based on the vertical offset shifted 90 pixels
                    // when the horizontal result is not positive.
                    if (this.vars[1] <= 0) {
                        this.vars[1] = GLLib.ae(((this.posY - RunnerLevel.player.posY) >> 8) + 90);
                    }
                    setCell(0, 1);
                    // The bonus is paid only on the call that brings this group's count to exactly
                    // zero; later decrements go negative and pay nothing.
                    if (--remainingCounts[this.vars[10]] == 0) {
                        RunnerLevel.player.giveBonus(RunnerLevel.spawnRate);
                    }
                    Game.advanceScroll();
                    this.vars[6] = 5;
                    this.vars[4] = 0;
                    // Records the player's pixel position, 90 pixels above their feet, in vars[2]
                    // and vars[3].
                    this.vars[2] = RunnerLevel.player.posX >> 8;
                    this.vars[3] = (RunnerLevel.player.posY >> 8) - 90;
                }
            }
        }
    }

    private boolean canMoveDown() {
        // Upward movement never counts. Modes 64 and 16 probe 20 pixels (5120) below posY; other
        // modes probe one pixel below the bottom edge.
        if (this.velY < 0) {
            return false;
        }
        if (!(this.collisionMode == 64 || this.collisionMode == 16)) {
            return isBlockedAt(this.posX, this.bounds[3] + 256, true);
        }
        return isBlockedAt(this.posX, this.posY + 5120, true);
    }

    private boolean canMoveRight() {
        if (this.velX <= 0) {
            return false;
        }
        if (this.collisionMode != 64) {
            return isBlockedAt(this.bounds[0], this.bounds[3] + 256, true);
        }
        // Mode 64 probes 20 pixels ahead of and 20 pixels above posX and posY.
        return isBlockedAt(this.posX + 5120, this.posY - 5120, true);
    }

    private boolean canMoveLeft() {
        if (this.velX > 0) {
            return false;
        }
        if (this.collisionMode != 64) {
            return isBlockedAt(this.bounds[0], this.bounds[3] + 256, true);
        }
        // Mode 64 probes 20 pixels behind and 20 pixels above.
        return isBlockedAt(this.posX - 5120, this.posY - 5120, true);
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
        int px = this.posX;
        int h0 = Game.getTileAtScaled(px, topY);
        int h1 = Game.getTileAtScaled(px, 8192 + topY);
        int h2 = Game.getTileAtScaled(px, bottomY);
        int h3 = Game.getTileAtScaled(px, bottomY - 8192);
        Game.getTileAtScaled(px, bottomY + 8192);
        Game.getTileAtScaled(px - 8192, bottomY);
        Game.getTileAtScaled(px + 8192, bottomY);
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
                int sub = (this.posX >> 8) % 32;
                // tiles 14..17 are slopes
                if (h2 >= 14 && h2 <= 17) {
                    // On slopes the X position within the tile is remapped: 15 adds 32, 16 uses 64
                    // minus it, 17 uses 32 minus it. Halving gives a 16-pixel rise per tile; for
                    // example, tile 16 at x 10 gives 54 and the offset drops by 27.
                    int sub2 = (this.posX >> 8) % 32;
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
        // A params[27] value of -1 means no attached object; otherwise the object found by that id
        // is triggered.
        if (this.params[27] != -1) {
            GameObject attached = GameObject.findById(this.params[27], 0);
            if (attached != null) {
                attached.trigger();
            }
        }
    }

    public static boolean isVariantA() {
        // Each variant test checks mode 4 plus a world and sub-mode pair; B and F are also true
        // whenever Game.isModeSeven() is.
        return Game.mode == 4 && Game.currentWorld == 1 && Game.subMode == 1;
    }

    private static boolean isVariantB() {
        return Game.isModeSeven() || (Game.mode == 4 && Game.currentWorld == 1 && Game.subMode == 0);
    }

    public static boolean isVariantC() {
        return Game.mode == 4 && Game.currentWorld == 1 && Game.subMode == 2;
    }

    public static boolean isVariantD() {
        return Game.mode == 4 && Game.currentWorld == 0 && Game.subMode == 2;
    }

    private static boolean isVariantE() {
        return Game.mode == 4 && Game.currentWorld == 2 && Game.subMode == 0;
    }

    private static boolean isVariantF() {
        return Game.isModeSeven() || (Game.mode == 4 && Game.currentWorld == 2 && Game.subMode == 1);
    }

    public static boolean isVariantG() {
        return Game.mode == 4 && Game.currentWorld == 2 && Game.subMode == 2;
    }

    private void decrementTimer() {
        // Counts down twice as fast while Game.dirtyFlags[1] is set, except for activeEnemy. A
        // timer at 1 can drop to -1, which callers' checks for a value above zero treat as
        // expired.
        if (!Game.dirtyFlags[1] || this == activeEnemy) {
            int[] iArr = this.vars;
            iArr[7] = iArr[7] - 1;
            return;
        }
        int[] iArr2 = this.vars;
        iArr2[7] = iArr2[7] - 2;
    }
}
