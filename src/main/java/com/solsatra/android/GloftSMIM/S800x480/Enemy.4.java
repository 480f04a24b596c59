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
package com.solsatra.android.GloftSMIM.S800x480;

public class Enemy extends GameObject {
    static int cameraX;
    static int cameraY;
    /**
     * Shared camera parameters read by every camera zone: indices 0 and 1 are the default target,
     * 2 is passed through to moveCamera and 3 is the default tracking mode.
     */
    public static int[] cameraData = new int[7];
    // Packed queued action (high << 16 | low), -86065491 when nothing is queued
    int freezeTimer = -86065491;
    /**
     * Trigger rectangle in fixed point as left, top, right, bottom, filled by updateInteraction
     * mode 5 and read by the inside and exit tests and by the centre getters.
     */
    int[] bounds = new int[4];
    int subState;
    int state;
    /**
     * Two 16-bit values packed as high << 16 | low and read back through getPackedHigh and
     * getPackedLow.
     */
    int cellKey;
    int inputX;
    int inputY;
    private int frameCounter;
    private int elapsedTime;
    private Animation animator;

    /**
     * Camera-zone dispatcher: -1 or -2 builds the hit box and loads the flag word into
     * counters[0], 0 works out the camera target while the player overlaps the zone, and 5
     * rebuilds the hit box.
     */
    public final void updateMovement(int mode) {
        switch (mode) {
            case -2:
            case -1:
                // The hit box must exist before the update step, which reads it every frame.
                updateMovement(5);
                setActionPhase(0);
                // config[5] holds the flag word that the update step tests bit by bit.
                this.counters[0] = this.config[5];
                resetActionState();
                return;
            case 0:
                advanceTimers();
                if (intersects(PlayerProgress.player.hitBox, this.hitBox)) {
                    int cx = cameraData[0];
                    int cy = cameraData[1];
                    int trackMode = cameraData[3];
                    if (this.hitBox == null) {
                        setupHitBox();
                        // The zone spans config[6] by config[7] pixels from its origin, and the
                        // sizes are shifted by 8 to match the fixed-point position.
                        this.hitBox[0] = this.posX;
                        this.hitBox[2] = this.posX + (this.config[6] << 8);
                        this.hitBox[1] = this.posY;
                        this.hitBox[3] = this.posY + (this.config[7] << 8);
                    }
                    GameScreen.copyInts(this.hitBox, tmpRect);
                    // From here tmpRect is in pixels, the same units as cameraX and cameraY.
                    tmpRect[0] = tmpRect[0] >> 8;
                    tmpRect[1] = tmpRect[1] >> 8;
                    tmpRect[2] = tmpRect[2] >> 8;
                    tmpRect[3] = tmpRect[3] >> 8;
                    // Flags in counters[0] select how the camera follows this zone
                    int horizMode;
                    if ((this.counters[0] & 16) != 0) {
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
                    if ((this.counters[0] & 32) != 0) {
                        cy = ((tmpRect[1] + tmpRect[3]) >> 1) - 240;
                        if (cameraY < tmpRect[1]) {
                            vertMode = 2;
                        } else {
                            vertMode = trackMode;
                        }
                    } else {
                        vertMode = trackMode;
                    }
                    if ((this.counters[0] & 64) != 0) {
                        // Leads the player by config[8] percent of 800 pixels in the facing
                        // direction, so config[8] = 25 with the player at x 600 facing left gives
                        // targetX 400 and cx 0.
                        int targetX = (PlayerProgress.player.posX >> 8) + ((PlayerProgress.player.isFacingRight() ? 1 : -1) * this.config[8] * 800) / 100;
                        cx = targetX - 400;
                        if (cameraX < tmpRect[0]) {
                            horizMode = 1;
                        }
                    }
                    if ((this.counters[0] & 128) != 0) {
                        // The vertical lead also takes its sign from horizontal facing, and uses
                        // config[9] percent of 480.
                        int targetY = (PlayerProgress.player.posY >> 8) + ((PlayerProgress.player.isFacingRight() ? 1 : -1) * this.config[9] * 480) / 100;
                        cy = targetY - 240;
                        if (cameraY < tmpRect[1]) {
                            vertMode = 2;
                        }
                    }
                    if ((this.counters[0] & 1) != 0) {
                        cx = Math.max(cameraData[0], tmpRect[0]);
                        if (cameraX < tmpRect[0]) {
                            horizMode = 1;
                        }
                    }
                    if ((this.counters[0] & 4) != 0) {
                        // Keeps the right edge of an 800-wide view inside the zone: with the
                        // zone's right edge at 2000, cx is capped at 1200.
                        cx = Math.min(cx, tmpRect[2] - 800);
                        if (cameraX > tmpRect[2] - 800) {
                            horizMode = 1;
                        }
                    }
                    if ((this.counters[0] & 2) != 0) {
                        cy = Math.max(cameraData[1], tmpRect[1]);
                        if (cameraY < tmpRect[1]) {
                            vertMode = 2;
                        }
                    }
                    if ((this.counters[0] & 8) != 0) {
                        // At scalePercent 100 the visible height is 480 pixels; at 200 it is 240.
                        int viewHeight = 48000 / GameObject.scalePercent;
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
                    moveCamera(cx, cy, cameraData[2], trackMode);
                    return;
                } else if (this.state != 0) {
                    setActionPhase(0);
                    return;
                } else {
                    return;
                }
            case 5:
                setupHitBox();
                this.hitBox[0] = this.posX;
                this.hitBox[2] = this.posX + (this.config[6] << 8);
                this.hitBox[1] = this.posY;
                this.hitBox[3] = this.posY + (this.config[7] << 8);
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
                    int x = this.posX;
                    int y = this.posY;
                    int camX = cameraX;
                    int camY = cameraY;
                }
                finishStep();
                return;
            }
            case 4:
                switch (this.state) {
                    case 1:
                        // In state 1 the tap selects the animation after the current one, and in
                        // state 2 the one two steps further on.
                        handleTap(getAction() + 1, 3);
                        return;
                    case 2:
                        handleTap(getAction() + 2, 3);
                        return;
                    case 3:
                        finish();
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
        this.animator.play(0, -1);
    }

    /**
     * Trigger dispatcher; config[12] selects the trigger kind, which changes how "inside" is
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
                // calls finish and returns before its bounds are built.
                if (this.config[12] == 0 && this.sprite == GameScreen.actors[29]) {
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
                        finish();
                        return;
                    }
                }
                updateInteraction(5);
                setActionPhase(0);
                return;
            case 0:
                Enemy player = PlayerProgress.player;
                switch (this.state) {
                    case 0:
                        boolean inside = isInside(player.posX, player.posY, this.bounds);
                        // Kinds 5 and 6 count the player as inside only while the player's
                        // subState is 3 and it faces left or right respectively; kinds 0 and 2
                        // count as inside wherever the player is.
                        if (this.config[12] == 5) {
                            if (!inside || PlayerProgress.player.subState != 3 || !PlayerProgress.player.isFacingLeft()) {
                                inside = false;
                            }
                        } else if (this.config[12] == 6) {
                            if (!inside || PlayerProgress.player.subState != 3 || !PlayerProgress.player.isFacingRight()) {
                                inside = false;
                            }
                        } else if (this.config[12] == 0 || this.config[12] == 2) {
                            inside = true;
                        }
                        if (inside) {
                            // Flag 16 is cleared while the player is inside and set again on
                            // leaving; the trigger moves to phase 1 only when hasInput(31) also
                            // holds.
                            removeFlags(16);
                            addFlags(4);
                            if (hasInput(31)) {
                                setActionPhase(1);
                                return;
                            }
                            return;
                        }
                        addFlags(16);
                        return;
                    case 1:
                        // Leaving the rectangle ends the trigger when hasInput(1) holds, and
                        // otherwise rearms it in phase 0; every path of state 1 then falls through
                        // to the edge checks below.
                        if (!isInside(player.posX, player.posY, this.bounds)) {
                            if (hasInput(1)) {
                                finish();
                                break;
                            } else {
                                setActionPhase(0);
                                break;
                            }
                        }
                        break;
                    case 2:
                        // config[10] / 5 pixels above baseY works as a threshold: with config[10]
                        // = 100 the flag clears once the player's baseY is lower than 20 pixels
                        // above this trigger.
                        if ((this.baseY - ((this.config[10] / 5) << 8)) < PlayerProgress.player.baseY) {
                            removeFlags(16);
                            return;
                        }
                        return;
                    case 4:
                        if (hasInput(64)) {
                            // frameSteps is read as pairs of source X and alpha offset, and
                            // counters[0] is the pair index; a 10-entry table gives 5 steps, and
                            // finish runs when the index reaches 5. Alpha is the offset plus 150,
                            // held within 0 to 255.
                            setSourceX(frameSteps[this.counters[0] << 1]);
                            setAlpha(GameScreen.clamp(frameSteps[(this.counters[0] << 1) + 1] + 150, 0, 255));
                            this.counters[0]++;
                            if (this.counters[0] >= (frameSteps.length >> 1)) {
                                finish();
                                return;
                            }
                            return;
                        }
                        return;
                    case 5:
                        if (isReady()) {
                            // Once ready, the trigger adds frame time into counters[0] until it
                            // passes 500; the value is capped at 500 before finish, and the draw
                            // step uses that cap to compute the fade.
                            this.counters[0] += GameScreen.frameDelta;
                            if (this.counters[0] > 500) {
                                this.counters[0] = 500;
                                finish();
                                return;
                            }
                            return;
                        }
                        advanceFrame(GameScreen.frameDelta);
                        return;
                    default:
                        return;
                }
                // Each hasInput bit arms an exit through one side: 8 top, 2 left, 4 right, 16
                // bottom; the player must be past that edge in fixed point.
                if (hasInput(8) && player.posY < this.bounds[1]) {
                    finish();
                }
                if (hasInput(2) && player.posX < this.bounds[0]) {
                    finish();
                }
                if (hasInput(4) && player.posX > this.bounds[2]) {
                    finish();
                }
                if (hasInput(16) && player.posY > this.bounds[3]) {
                    finish();
                    return;
                }
                return;
            case 2:
                // Kind 1 keeps its world Y relative to the camera and hangs config[7] pixels left
                // of the player on screen; kind 0 draws at the fixed screen point config[2],
                // config[3].
                if (this.config[12] == 1) {
                    this.screenY = this.config[3] - cameraY;
                    this.screenX = PlayerProgress.player.screenX - this.config[7];
                } else if (this.config[12] == 0) {
                    this.screenY = this.config[3];
                    this.screenX = this.config[2];
                }
                if (this.state == 5) {
                    if (this.counters[0] > 0) {
                        // The channel level rises as the timer runs: at counters[0] = 250 it is
                        // (250 × 255) / 500 = 127.
                        GameScreen.initAudioChannel(((500 - this.counters[0]) * 255) / 500, 2);
                    }
                    finishStep();
                    // counters[2] is an alpha percentage: below 100 the frame is drawn through
                    // actors[34] with alpha enabled and disabled around the draw, and at exactly
                    // 100 it is drawn opaque from actors[3].
                    if (this.counters[2] != 100) {
                        if (this.counters[0] > 0) {
                            GameScreen.openScreen();
                        }
                        GLLib.enableFlag(18, true);
                        GLLib.setAlphaPercent(this.counters[2]);
                        GameScreen.actors[34].draw(GameScreen.canvas, this.counters[1], 0, this.screenX, this.screenY, 0);
                        GLLib.disableFlag(18, true);
                        return;
                    }
                    GameScreen.actors[3].draw(GameScreen.canvas, this.counters[1], 0, this.screenX, this.screenY, 0);
                    if (this.counters[0] > 0) {
                        GameScreen.openScreen();
                        return;
                    }
                    return;
                } else if (this.state == 6 || this.state == 7) {
                    // States 6 and 7 follow the object in children[0], and each side's offsets are
                    // applied only when its flag 0 is set.
                    GameObject notification = this.children[0];
                    this.screenX = notification.screenX;
                    this.screenY = notification.screenY;
                    if (notification.checkFlag(0)) {
                        this.screenX += pixelToCell(notification.offsets[0]);
                        this.screenY += pixelToCell(notification.offsets[1]);
                    }
                    if (checkFlag(0)) {
                        this.screenX -= pixelToCell(this.offsets[0]);
                        this.screenY -= pixelToCell(this.offsets[1]);
                    }
                    this.sprite.getFrameRect(tmpRect, getAction(), getSubAction(), this.screenX, this.screenY, this.dirFlags & 3);
                    // A frame whose right edge runs past the screen is pulled back by the
                    // overflow; one whose right edge is below 0 has left the screen and finishes.
                    if (tmpRect[2] > GameScreen.getScreenWidth()) {
                        this.screenX -= tmpRect[2] - GameScreen.getScreenWidth();
                    } else if (tmpRect[2] < 0) {
                        finish();
                        return;
                    }
                    finishStep();
                    if (this.state != 7) {
                        // State 6 draws counters[0] as text, using font actors[55] in game modes
                        // 10, 4, 5 and 2 and actors[56] otherwise; the font is made visible only
                        // for the draw.
                        if (GameScreen.gameMode == 10 || GameScreen.gameMode == 4 || GameScreen.gameMode == 5 || GameScreen.gameMode == 2) {
                            GameScreen.actors[55].setVisible(1);
                            GameScreen.actors[55].drawText(GameScreen.canvas, GameScreen.getShapedString(this.counters[0]), this.screenX, this.screenY, 3);
                            GameScreen.actors[55].setVisible(0);
                            return;
                        }
                        GameScreen.actors[56].setVisible(1);
                        GameScreen.actors[56].drawText(GameScreen.canvas, GameScreen.getShapedString(this.counters[0]), this.screenX, this.screenY, 3);
                        GameScreen.actors[56].setVisible(0);
                        return;
                    }
                    return;
                } else if (this.config[12] == 0 && this.sprite == GameScreen.actors[29]) {
                    if (Config.bonusEnabled) {
                        // With Config.bonusEnabled the position is shifted to centre an 800-wide
                        // layout on a wider screen; at width 960 that shift is 80 pixels.
                        this.screenX += (GameScreen.getScreenWidth() - 800) / 2;
                    }
                    clampScroll();
                    if (this.config[12] == 0 && this.sprite == GameScreen.actors[29]) {
                        // A trigger in the left half places its text at a quarter of the screen
                        // width and one in the right half at three quarters; the string id depends
                        // on config[5] and, on the left, on vibration, and a positive config[13]
                        // replaces it.
                        if (this.screenX < 400) {
                            nx = GameScreen.getScreenWidth() >> 2;
                            if (this.config[5] == 2) {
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
                            switch (this.config[5]) {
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
                        if (this.config[13] > 0) {
                            ny = this.config[13];
                        }
                        GameScreen.applyUnlockFlag(ny);
                        Sprite font = GameScreen.actors[58];
                        font.setVisible(1);
                        font.setFrame(font.getFrame() + 7);
                        String s = GameScreen.getShapedString(ny);
                        // Text is wrapped to 400 pixels and drawn centred on the chosen x at y
                        // 240; the font frame is advanced by 7 before the draw and updated after
                        // it.
                        short[] lineOffsets = font.wrapText(s, 400, 480);
                        font.drawText(GameScreen.canvas, s, lineOffsets, nx, 240, 0, 999, 3);
                        font.updateFrame();
                        return;
                    }
                    return;
                } else {
                    finishStep();
                    return;
                }
            case 4:
                if (this.state == 0) {
                    addFlags(16);
                    return;
                } else if (this.state == 3) {
                    removeFlags(4194304);
                    return;
                } else {
                    return;
                }
            case 5:
                // computeBounds runs first, then all four edges are rebuilt from the origin:
                // config[7] and config[8] give the offset, and config[9] and config[10] give the
                // width and height in pixels.
                computeBounds(this.bounds);
                this.bounds[0] = this.posX + (this.config[7] << 8);
                this.bounds[2] = this.bounds[0] + (this.config[9] << 8);
                this.bounds[1] = this.posY + (this.config[8] << 8);
                this.bounds[3] = this.bounds[1] + (this.config[10] << 8);
                return;
            default:
                return;
        }
    }

    @Override
    final void resetState() {
        this.inputX = 0;
        this.inputY = 0;
        this.speedY = 0;
        this.speedX = 0;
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
        playAction(action, -1);
    }

    final void beginQueuedAction(int action) {
        if (isActive() && this.sprite == GameScreen.actors[25]) {
            showHint(action);
        }
        // Clears any queued action first so that a later flushQueuedAction cannot replace the
        // action started here.
        this.freezeTimer = -86065491;
        playAction(action, 1);
    }

    final void beginForcedAction(int action) {
        if (isActive() && this.sprite == GameScreen.actors[25]) {
            showHint(action);
        }
        this.freezeTimer = -86065491;
        spawnForced(action, 1, true);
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
        if (this.freezeTimer != -86065491 && isReady()) {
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
        int dir = GameScreen.getTileAtScaled(this.posX, this.bounds[3] + 256);
        if (dir == 0) {
            dir = GameScreen.getTileAtScaled(this.posX, this.bounds[3] + 8192 + 256);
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
        int x = this.posX >> 8;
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
        int dir = GameScreen.getTileAtScaled(this.posX, wantedY);
        int dir2 = GameScreen.getTileAtScaled(this.posX, wantedY + 256);
        // The tile at the snapped row is tried first and then the one a pixel below; if neither is
        // special, fallbackMove places the object instead. Input is cleared in every case.
        if (isSpecialType(dir)) {
            applyTileOffset(this.posX, wantedY);
        } else if (isSpecialType(dir2)) {
            applyTileOffset(this.posX, wantedY + 256);
        } else {
            fallbackMove(this.posX, wantedY);
        }
        clearInput();
    }

    public final Enemy getChildActor() {
        // The child sits in the slot that GameObject.findIndex gives for this type and 5.
        return (Enemy) this.children[GameObject.findIndex(this.type, 5) + 0];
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
        int x = this.posX;
        int y = this.posY;
        int row = 0;
        while (row <= 480) {
            new StringBuffer().append(GameScreen.getTileAtScaled(x, y + (row << 8))).toString();
            GameScreen.flushLog();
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
            attachedTo.addFlags(32);
            attachedTo.addFlags(16);
            this.children[GameObject.findIndex(this.type, 6)] = null;
        }
    }

    public final Enemy spawnChild(int kind, int value, int extra, int x, int y, int flags) {
        // The creation record holds pixel positions shifted down from fixed point, and value,
        // extra and kind are narrowed to short, so anything outside 16 bits wraps. The child's
        // depth is one more than this object's maxDepth.
        Enemy child = (Enemy) GameObject.create(16, 0, new short[]{16, -1, (short) (x >> 8), (short) (y >> 8), (short) value, (short) extra, 0, (short) kind, (short) (this.maxDepth + 1), -1, 0});
        child.setAnimation(-1, 0, 0);
        // The child keeps its parent in children[0], which the state 6 and 7 drawing code follows
        // for its position.
        child.children[0] = this;
        return child;
    }

    public final void removeChild(GameObject child) {
        // Clears the slot from findIndex(type, 5), the same one getChildActor reads.
        this.children[GameObject.findIndex(this.type, 5) + 0] = null;
    }

    public final void triggerRandomEvent() {
        // config holds up to three event triples (type, probability, extra) starting at index 18,
        // so config[19], config[22] and config[25] are their probabilities; a nonzero first
        // probability enables the feature, and the other two widen the random pick.
        if (this.config[19] != 0) {
            int max = this.config[22] != 0 ? 2 : 1;
            if (this.config[25] != 0) {
                max = 3;
            }
            // A pick of 1 gives index 21, reading type config[21], probability config[22] and
            // extra config[23].
            int idx = (GLLib.randomInt(0, max) * 3) + 18;
            int eventType = this.config[idx];
            int prob = this.config[idx + 1];
            int extra = this.config[idx + 2];
            // The event fires when a roll from 0 to 100 is at or below the triple's probability,
            // so a probability of 0 can still fire on a roll of 0.
            if (GLLib.randomInt(0, 100) <= prob) {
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
                        spawnEffect(5, 3, 1, this.dirFlags, this.posX >> 8, (this.posY >> 8) - 90);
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
                            spawnCopies(this, GLLib.randomInt(5, 9));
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
        int sx = pixelToCell(this.posX);
        // Reacts only while the object's x lies in a 400-pixel window starting at cameraX plus the
        // view offset, and only when hasInput(8) holds.
        if (hasInput(8) && sx > cameraX + getViewOffset() && sx < cameraX + getViewOffset() + 400) {
            GameScreen.clamp(toScreenY((this.hitBox[1] + this.hitBox[3]) >> 1), 10, 470);
            GameScreen.resetHud();
        }
    }

    final void checkSideTapRight() {
        int sx = pixelToCell(this.posX);
        // The same window test as the left check, gated on hasInput(1) instead.
        if (hasInput(1) && sx > cameraX + getViewOffset() && sx < cameraX + getViewOffset() + 400) {
            toScreenY((this.hitBox[1] + this.hitBox[3]) >> 1);
            GameScreen.resetHud();
        }
    }

    public final boolean isModeTwelve() {
        // counters[8] holds the mode number compared by this and the following predicates.
        return this.counters[8] == 12;
    }

    public final boolean isModeTwenty() {
        return this.counters[8] == 20;
    }

    final boolean isIdleState() {
        // Always false on an idle level; otherwise true only for modes 0, 7 and 8.
        if (!PlayerProgress.isIdleLevel()) {
            switch (this.counters[8]) {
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
        return this.type == 66 && this.counters[8] == 16;
    }

    final boolean isActiveGameplay() {
        // Requires a non-idle screen in column 0, and the counters[10] value required depends on
        // the sprite: 1 for actors[25] and 0 for actors[26].
        return !GameScreen.isIdle2() && GameScreen.curCol == 0 && ((this.sprite == GameScreen.actors[25] && this.counters[10] == 1) || (this.sprite == GameScreen.actors[26] && this.counters[10] == 0));
    }

    final boolean isModeEighteen() {
        return this.type == 66 && this.counters[8] == 18;
    }

    final boolean isModeTwentyTwo() {
        return this.type == 66 && this.counters[8] == 22;
    }

    /**
     * With both high and low given, the pair is packed for flushQueuedAction and the cell plays in
     * mode 1; if either is the sentinel, nothing is queued and the cell plays in mode -1.
     */
    public final void queueMove(int cell, int high, int low) {
        int savedSub = 0;
        int lastAction = getAction();
        int savedAnim;
        int playMode;
        if (high != -86065491 && low != -86065491) {
            // Replaying the same cell restarts it but keeps the sub-action and savedCounter, so a
            // queued replay continues from where it was.
            if (lastAction == cell) {
                playAction(-1, -1);
                savedAnim = this.savedCounter;
                savedSub = getSubAction();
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
            playAction(-1, -1);
        }
        playAction(cell, playMode);
        if (lastAction == cell && playMode == 1) {
            setSubAction(savedSub);
            this.savedCounter = savedAnim;
        }
        // A change to a different, real cell advances the new animation by 62 units at once.
        if (lastAction != cell && cell != -1) {
            advanceFrame(62);
        }
    }

    public final Enemy spawnAt(int kind, int value, int extra) {
        // The child is created at this object's own fixed-point position.
        return spawnChild(kind, value, extra, this.posX, this.posY, 0);
    }
}
