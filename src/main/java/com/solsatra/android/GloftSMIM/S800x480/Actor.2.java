/*
 * Runs one game object that can be collected, carried or launched, advancing it through numbered
 * phases with setActionPhase. handleCommand is the per-object callback: -1 initialises, 0 moves
 * the object and tests it against the player each update, 2 draws it, 4 sets up velocities and
 * animations for the current state, and 5 resets its layer. handleUpdate has the same layout but
 * branches first on flags[7] and then on state, and adds hand-off, scoring and explosion rules.
 * Positions and velocities carry 8 fractional bits, so a value shifted right by 8 is compared with
 * the pixel-based static cameraX and cameraY. The static tempRectA and tempRectB arrays are shared
 * scratch space that fetchTarget fills and the code reads back right away.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public class Actor extends GameObject {
    /**
     * Rectangle passed to isBlockedAt with this object's position in handleUpdate; when that test
     * succeeds, objects of kinds 2, 3, 6 and 7 switch to solid and state-0 objects look for
     * ground.
     */
    static int[] collisionBounds;
    /**
     * Camera origin in whole pixels. It is shifted left by 8 before it is compared with posX/posY,
     * and compared directly with posX >> 8 and posY >> 8.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Scroll speed in pixels. Shifted left by 8 and added to velX (and velY in subState 4) so a
     * homing object keeps pace with the scrolling screen.
     */
    public static int scrollSpeedX;
    public static int scrollSpeedY;
    /**
     * Shared enemy reference that may be null. While isModeTwentyTwo() is true, its hitBox can
     * trigger state 0 of kinds 0 and 4 just as the player's can.
     */
    static Actor activeEnemy;
    /**
     * Selects the movement pattern handleCommand runs while state is 1: 0 radial placement, 1
     * shrinking orbit, 2 and 3 flight to a camera-relative point, 4 homing onto the player. The
     * player's own subState is read as well, with value 2 enabling top-down takeovers.
     */
    int subState;
    /**
     * Phase number that both handlers switch on; its meaning depends on flags[7] in handleUpdate.
     */
    int state;
    /**
     * Rectangle rebuilt by handleUpdate(5) from fetchTarget(tempRectA, 0) and used for tryGrab and
     * overlap tests; bounds[3] serves as the vertical edge when the object is re-placed off-view.
     */
    int[] bounds = new int[4];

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
                // die() runs before the flag check, so an object with flags[8] == 1 on a special
                // level is both removed and given flag 1024, because the second test covers any
                // nonzero flags[8].
                if (flags[8] == 1 && GameScreen.isSpecialLevel()) {
                    die();
                }
                if (flags[8] != 0) {
                    setFlags(1024);
                }
                break;
            case 0:  // 更新逻辑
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
                                // shifted left by 8 so it matches the fixed-point posX/posY.
                                vars[8] = GLLib.toAngle(vars[0]);
                                posX = (vars[2] << 8) + GLLib.cos(vars[8]) * vars[7];
                                posY = (vars[3] << 8) + GLLib.sin(vars[8]) * vars[7];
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
                                posX = RunnerLevel.player.posX + vars[13] * GLLib.cos(vars[11]);
                                posY = RunnerLevel.player.posY + vars[13] * GLLib.sin(vars[11]);
                                // Starting from 150, the radius reaches 9 after 47 updates (150 -
                                // 3*47), and only then is the object removed and counted through
                                // GameScreen.onCollect().
                                if (vars[13] <= 10) {
                                    die();
                                    GameScreen.onCollect();
                                }
                                break;
                            case 2: {
                                // Because of operator precedence this is (cameraX + 1000 /
                                // speedDivisor) << 8. The division is integer division, and the
                                // sum is a pixel value turned into fixed point.
                                int targetX = cameraX + 1000 / speedDivisor << 8;
                                int targetY = cameraY + 9000 / speedDivisor << 8;
                                int dx = targetX - posX;
                                int dy = targetY - posY;
                                boolean arrived = false;
                                // When the isqrt of distance(dx, dy) falls under 30, the object
                                // snaps exactly onto the target. Otherwise it takes a step of 30
                                // along atan2(dx, dy) and adds the horizontal scroll speed so it
                                // keeps up with the camera.
                                if (isqrt(distance(dx, dy)) < 30) {
                                    setPosition(targetX, targetY);
                                    arrived = true;
                                } else {
                                    int angle = GLLib.atan2(dx, dy);
                                    velY = GLLib.sin(angle) * 30;
                                    velX = GLLib.cos(angle) * 30 + (scrollSpeedX << 8);
                                    updateMovement();
                                }
                                if (arrived) {
                                    setActionPhase(2);
                                    // The stage passed to triggerStage is 2 when input 1 is set
                                    // and 1 otherwise; subState 3 uses the same rule.
                                    RunnerLevel.triggerStage(!hasInput(1) ? 1 : 2);
                                }
                                break;
                            }
                            case 3: {
                                // Angle from the object to the camera origin, both in fixed point.
                                int angle = GLLib.atan2((cameraX << 8) - posX, (cameraY << 8) - posY);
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
                                updateMovement();
                                // Arrival is judged on the dominant axis: if |velX| > |velY|, the
                                // horizontal gap to cameraX << 8 must be no larger than one step
                                // of velX; otherwise the vertical gap to cameraY << 8 is checked
                                // against velY.
                                if (GLLib.abs(velX) > GLLib.abs(velY) && GLLib.abs(posX - (cameraX << 8)) <= GLLib.abs(velX)
                                        || GLLib.abs(velX) <= GLLib.abs(velY) && GLLib.abs(posY - (cameraY << 8)) <= GLLib.abs(velY)) {
                                    setActionPhase(2);
                                    RunnerLevel.triggerStage(!hasInput(1) ? 1 : 2);
                                }
                                break;
                            }
                            case 4: {
                                // Homes onto the player's centre at step 24 and adds scroll speed
                                // on both axes, so the chase is relative to the moving screen.
                                int dx = RunnerLevel.player.getCenterX() - posX;
                                int dy = RunnerLevel.player.getCenterY() - posY;
                                int angle = GLLib.atan2(dx, dy);
                                velX = GLLib.cos(angle) * 24 + (scrollSpeedX << 8);
                                velY = GLLib.sin(angle) * 24 + (scrollSpeedY << 8);
                                updateMovement();
                                if (isqrt(distance(dx, dy)) <= 30) {
                                    // On contact, the angle and radius are stored relative to a
                                    // point 90 px above the player's position. subState 0 reads
                                    // them as vars[0] and vars[1].
                                    vars[0] = GLLib.atan2(posX - RunnerLevel.player.posX >> 8,
                                            GLLib.abs((posY - RunnerLevel.player.posY >> 8) - 90));
                                    vars[1] = GLLib.abs(posX - RunnerLevel.player.posX) >> 8;
                                    // When the horizontal gap rounds to 0 px, the radius falls
                                    // back to |dy + 90| so it never stays at zero.
                                    if (vars[1] <= 0) {
                                        vars[1] = GLLib.abs((posY - RunnerLevel.player.posY >> 8) + 90);
                                    }
                                    setCell(0, 1);
                                    // ammoCounts is indexed by vars[10] and decremented. When the
                                    // count reaches exactly zero, the player switches back to
                                    // RunnerLevel.defaultWeapon.
                                    if (--ammoCounts[vars[10]] == 0) {
                                        RunnerLevel.player.switchWeapon(RunnerLevel.defaultWeapon);
                                    }
                                    GameScreen.onCollect();
                                    vars[6] = 5;
                                    vars[4] = 0;
                                    // vars[2] and vars[3] become the pixel centre used by subState
                                    // 0: the player's x, and the player's y minus 90.
                                    vars[2] = RunnerLevel.player.posX >> 8;
                                    vars[3] = (RunnerLevel.player.posY >> 8) - 90;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break command;
                    case 2:
                        // Once the animation has finished, the object removes itself.
                        if (isAnimationDone()) {
                            die();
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
                                // 对齐到 32 像素的格子
                                posY = ((posY >> 8) / 32 + 1 << 5) - 20 << 8;
                                setActionPhase(0);
                            } else {
                                setVelocity(velX / 2, -(velY / 2));
                            }
                        }
                        // spawnRate is set to 5 on every update in this state, before the test
                        // below, so notifyContact(2) depends only on velY > 0.
                        RunnerLevel.spawnRate = 5;
                        if (velY > 0 && RunnerLevel.spawnRate != 0) {
                            notifyContact(2);
                        }
                        // The pixel offset to the player's centre is passed to distance(); when
                        // the result is 400 or less and input 2 is set, setCell(4, 1) runs and the
                        // update ends without movement or interaction.
                        if (hasInput(2) && distance(posX - RunnerLevel.player.getCenterX() >> 8,
                                posY - RunnerLevel.player.getCenterY() >> 8) <= 400) {
                            setCell(4, 1);
                            break command;
                        }
                        // Hitting a side wall reverses velX before the move.
                        if (canMoveRight() || canMoveLeft()) {
                            velX = -velX;
                        }
                        updateMovement();
                        // Plain break exits only the state switch and reaches handleInteraction();
                        // break command skips it, so interaction runs only while the object is not
                        // rising.
                        if (velY >= 0) {
                            break;
                        }
                        break command;
                    case 4:
                        // The speed drops with distance across the screen. With a width of 800,
                        // posX stays at 20480 (80 px) below cameraX + 500, becomes 15360 (60 px)
                        // from 500 and 10240 (40 px) from 600.
                        setVelocity(20480, 0);
                        if (posX >= cameraX + GameScreen.getScreenWidth() - GameScreen.getScreenWidth() * 300 / 800 << 8) {
                            setVelocity(15360, 0);
                        }
                        if (posX >= cameraX + GameScreen.getScreenWidth() - GameScreen.getScreenWidth() * 200 / 800 << 8) {
                            setVelocity(10240, 0);
                        }
                        setInput(0, 0);
                        // At cameraX + 770 px (for a width of 800) phase 5 is requested, and this
                        // update still moves the object.
                        if (posX >= cameraX + GameScreen.getScreenWidth() - GameScreen.getScreenWidth() * 30 / 800 << 8) {
                            setActionPhase(5);
                        }
                        updateMovement();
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
                        updateMovement();
                        // handleInteraction() is called here and followed by break command, so it
                        // does not run a second time after the switch.
                        handleInteraction();
                        break command;
                    case 6:
                        setVelocity(20480, 0);
                        setInput(0, 0);
                        // Input cell (1, 1) is set once the distance() of the pixel offset to the
                        // player's centre reaches 150.
                        if (distance(posX - RunnerLevel.player.getCenterX() >> 8,
                                posY - RunnerLevel.player.getCenterY() >> 8) >= 150) {
                            setCell(1, 1);
                        }
                        updateMovement();
                        break command;
                    default:
                        break command;
                }
                handleInteraction();
                break;
            case 2:  // 绘制
                // States 4 and 5 draw an extra frame whose first argument is vars[9], the angle
                // that subState 3 steps down, before the normal drawing.
                if (state == 4 || state == 5) {
                    drawFrame(vars[9], 2, getFrame(), getPaletteIndex(), getLayer(), 16, 112);
                }
                // The palette override is set only around resetPosition() and cleared afterwards,
                // so it does not remain on the frame returned by getFrame().
                getFrame().setPalette(hasInput(1) ? 0 : -1);
                resetPosition();
                getFrame().setPalette(-1);
                break;
            case 4:
                // Setup per state. States 1 and 2 pick animations offset from flags[5], states 3
                // and 4 launch the object, state 5 sets upward input, and state 6 seeds the orbit
                // used by subState 1.
                switch (state) {
                    case 1:
                        queueAnim(flags[5] + 1);
                        break;
                    case 2:
                        setAnimation(flags[5] + 2, 1);
                        break;
                    case 3:
                        setInput(0, 1024);
                        // Each component uses its own random draw. With a draw of 4, for example,
                        // velX is 1024 + 5632 = 6656 and velY is -(1024 + 9728) = -10752, a throw
                        // up and to the right under input (0, 1024).
                        setVelocity((GLLib.random(0, 8) << 8) + 5632, -((GLLib.random(0, 8) << 8) + 9728));
                        break;
                    case 4:
                        setInput(0, 1024);
                        setVelocity((GLLib.random(0, 8) << 8) + 5632, -((GLLib.random(0, 8) << 8) + 9728));
                        break;
                    case 5:
                        setInput(0, -512);
                        break;
                    case 6: {
                        // Starts the orbit at radius 150 with an angle step of 18, and the angle
                        // of the direction from this object toward the player.
                        vars[13] = 150;
                        int dx = RunnerLevel.player.posX - posX;
                        int dy = RunnerLevel.player.posY - posY;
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
     * Same command scheme as handleCommand, but case 0 branches first on flags[7] (object kind)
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
            case 0:  // 状态事件逻辑
                // Kinds 0 and 4 are picked up on contact, kind 1 blows up on contact, kinds 2, 3,
                // 6 and 7 fall, roll and bounce, and kind 5 drifts until it is taken.
                switch (flags[7]) {
                    case 0:
                        switch (state) {
                            case 0: {
                                // playerRect and nearRect alias the static scratch arrays. Every
                                // later fetchTarget into tempRectA or tempRectB overwrites them,
                                // so they must be read before any such call.
                                RunnerLevel.player.fetchTarget(Actor.tempRectA, 2);
                                int[] playerRect = Actor.tempRectA;
                                fetchTarget(Actor.tempRectB, 0);
                                int[] nearRect = Actor.tempRectB;
                                // Top-down pickup: the player must be in subState 2, empty-handed,
                                // overlapping the hitBox, and have its centre strictly between
                                // hitBox[0] and hitBox[2]. This path skips the activeEnemy check
                                // through the break.
                                if (RunnerLevel.player.subState == 2 && !RunnerLevel.player.isCarrying()
                                        && rectsIntersect(RunnerLevel.player.hitBox, hitBox)
                                        && RunnerLevel.player.getCenterX() > hitBox[0]
                                        && RunnerLevel.player.getCenterX() < hitBox[2]) {
                                    RunnerLevel.player.spawnEffect(4, posX, posY, 14, 0, 0, 0);
                                    RunnerLevel.player.takeOver(this);
                                    setActionPhase(1);
                                    triggerRandomEvent();
                                    break;
                                }
                                grab: {
                                    if (RunnerLevel.player.isCarrying()) {
                                        // Precedence reads (not blocked and playerRect overlaps)
                                        // or (player hitBox overlaps), so a direct hitBox overlap
                                        // triggers the takeover even when playerRect is blocked.
                                        if (!RunnerLevel.isBlocked(playerRect) && rectsIntersect(playerRect, hitBox)
                                                || rectsIntersect(RunnerLevel.player.hitBox, hitBox)) {
                                            spawnEffect(4, posX, posY, 14, 0, 0, 0);
                                            RunnerLevel.player.takeOver(this);
                                            setActionPhase(1);
                                            triggerRandomEvent();
                                            break grab;
                                        }
                                    }
                                    // A successful tryGrab deactivates the player. A plain hitBox
                                    // or nearRect overlap only requests phase 1, without
                                    // triggerRandomEvent().
                                    if (RunnerLevel.player.tryGrab(bounds, true)) {
                                        RunnerLevel.player.setActive(false);
                                        setActionPhase(1);
                                        triggerRandomEvent();
                                    } else if (rectsIntersect(RunnerLevel.player.hitBox, hitBox)
                                            || rectsIntersect(RunnerLevel.player.hitBox, nearRect)) {
                                        setActionPhase(1);
                                    }
                                }
                                // This check runs after every other outcome of state 0 except the
                                // top-down pickup, so an enemy in mode twenty-two also sets phase
                                // 1 when its hitBox is unblocked and overlaps hitBox or nearRect.
                                if (Actor.activeEnemy != null && Actor.activeEnemy.isModeTwentyTwo()) {
                                    if (!isBlocked(Actor.activeEnemy.hitBox)
                                            && (GameObject.rectsIntersect(Actor.activeEnemy.hitBox, hitBox)
                                            || GameObject.rectsIntersect(Actor.activeEnemy.hitBox, nearRect))) {
                                        setActionPhase(1);
                                    }
                                }
                                break;
                            }
                            case 1:
                                // Waits for the pickup animation to finish before phase 2.
                                if (isAnimationDone()) {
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
                                fetchTarget(Actor.tempRectA, 0);
                                int[] nearRect = Actor.tempRectA;
                                // Kind 1 arms when the player's bounds overlap nearRect and
                                // RunnerLevel.hasFlagB() is false. It spawns a child, then spends
                                // one update on an effect in state 1 and explodes in state 2.
                                if (rectsIntersect(RunnerLevel.player.bounds, nearRect) && !RunnerLevel.hasFlagB()) {
                                    setActionPhase(1);
                                    spawnChild();
                                }
                                break;
                            }
                            case 1:
                                spawnEffect(13, posX, posY, 14, 6, 0, -80);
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
                        // These two checks run before the state switch on every update of kinds 2,
                        // 3, 6 and 7. Solidity is never set in state 4, and a successful tryGrab
                        // reactivates the player and requests phase 4 whatever the current state
                        // is.
                        if (isBlockedAt(posX, posY, collisionBounds) && state != 4) {
                            setSolid(true);
                        }
                        if (RunnerLevel.player.tryGrab(bounds, true)) {
                            RunnerLevel.player.setActive(true);
                            setActionPhase(4);
                            GameScreen.disableItem(61);
                        }
                        switch (state) {
                            case 0:
                                // State 0 acts only while isBlockedAt reports a hit. It probes one
                                // pixel (256) below the next vertical step for a floor, and
                                // finding one requests phase 3 without moving.
                                if (isBlockedAt(posX, posY, collisionBounds)) {
                                    if (canMoveDown() || isSolidTile(posX, posY + velY + 256)) {
                                        setActionPhase(3);
                                        break;
                                    }
                                    // Without a floor, a ground line one pixel down keeps the
                                    // object walking left at -3072 and stands it one pixel above
                                    // groundY. With no ground at all, kinds 2 and 3 fall (phase 1)
                                    // and kinds 6 and 7 go to phase 7.
                                    int groundIndex = findGround(posX, posY + 256);
                                    if (groundIndex >= 0) {
                                        setFacingVelocity(-3072, 0);
                                        posY = groundY(groundIndex, posX) - 256;
                                        clearInput();
                                    } else if (flags[7] != 6 && flags[7] != 7) {
                                        setActionPhase(1);
                                    } else {
                                        setActionPhase(7);
                                    }
                                    updateMovement();
                                }
                                break;
                            case 1:
                                updateMovement();
                                // Falls until the same one-pixel floor probe succeeds, then aligns
                                // to the floor and lands in phase 2.
                                if (canMoveDown() || isSolidTile(posX, posY + velY + 256)) {
                                    alignToFloor();
                                    setActionPhase(2);
                                }
                                break;
                            case 2:
                                // Phase 2 lasts a single update before phase 3.
                                updateMovement();
                                setActionPhase(3);
                                break;
                            case 3: {
                                updateMovement();
                                fetchTarget(Actor.tempRectA, 0);
                                int[] nearRect = Actor.tempRectA;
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
                                RunnerLevel.player.fetchTarget(Actor.tempRectB, 2);
                                int[] playerRect = Actor.tempRectB;
                                // Kind 2 can be collected three ways. Unblocked player contact
                                // with bounds reactivates the player. Near contact scores if
                                // RunnerLevel.canScore(), and otherwise goes to phase 5. A tryGrab
                                // also counts.
                                if (flags[7] == 2) {
                                    if (!isBlocked(playerRect) && !isBlocked(bounds) && rectsIntersect(bounds, playerRect)) {
                                        RunnerLevel.player.setActive(true);
                                        setActionPhase(4);
                                        GameScreen.disableItem(61);
                                        break;
                                    }
                                    if (rectsIntersect(nearRect, RunnerLevel.player.bounds)) {
                                        if (RunnerLevel.canScore()) {
                                            setActionPhase(4);
                                            GameScreen.disableItem(61);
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
                                        GameScreen.disableItem(61);
                                    }
                                    break;
                                }
                                // Kinds 3, 6 and 7 in this state only react to near contact, which
                                // requests phase 6, the explosion.
                                if (rectsIntersect(nearRect, RunnerLevel.player.bounds)) {
                                    setActionPhase(6);
                                }
                                break;
                            }
                            case 4:
                                updateMovement();
                                // Explodes once the pixel y passes cameraY + 736, that is, 480 +
                                // 256 below the top of the camera.
                                if (posY >> 8 > cameraY + 480 + 256) {
                                    explode();
                                }
                                break;
                            case 5: {
                                updateMovement();
                                fetchTarget(Actor.tempRectA, 0);
                                int[] nearRect = Actor.tempRectA;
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
                                if (posX >> 8 < cameraX - 512) {
                                    explode();
                                }
                                break;
                            }
                            case 6:
                                explode();
                                break;
                            case 7: {
                                fetchTarget(Actor.tempRectA, 0);
                                int[] nearRect = Actor.tempRectA;
                                RunnerLevel.player.fetchTarget(Actor.tempRectB, 2);
                                int[] playerRect = Actor.tempRectB;
                                // Kind 6 follows the kind 2 rules without the canScore branch:
                                // near contact always goes to phase 5 and shows hint 69. Unless a
                                // branch breaks, it then falls through to the bounce below.
                                if (flags[7] == 6) {
                                    if (!isBlocked(playerRect) && !isBlocked(bounds) && rectsIntersect(bounds, playerRect)) {
                                        RunnerLevel.player.setActive(true);
                                        setActionPhase(4);
                                        GameScreen.disableItem(61);
                                        break;
                                    }
                                    if (rectsIntersect(nearRect, RunnerLevel.player.bounds)) {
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
                                        GameScreen.disableItem(61);
                                    }
                                } else if (rectsIntersect(nearRect, RunnerLevel.player.bounds)) {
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
                                        posY = ((posY >> 8) / 32 + 1 << 5) - 20 << 8;
                                    } else {
                                        setVelocity(velX / 2, -((velY << 2) / 5));
                                    }
                                }
                                if (canMoveRight() || canMoveLeft()) {
                                    velX = -velX;
                                }
                                updateMovement();
                                break;
                            }
                            default:
                                break;
                        }
                        // Applies to every state of these kinds: whenever isOnScreen() is false,
                        // the object is attached to the player with 500.
                        if (!isOnScreen()) {
                            RunnerLevel.player.attach(this, 500);
                        }
                        break;
                    case 4:
                        switch (state) {
                            case 0: {
                                RunnerLevel.player.fetchTarget(Actor.tempRectA, 2);
                                int[] playerRect = Actor.tempRectA;
                                fetchTarget(Actor.tempRectB, 0);
                                int[] nearRect = Actor.tempRectB;
                                // When the player is in subState 2 and this object is above the
                                // player's position, the whole state is skipped, enemy check
                                // included.
                                if (RunnerLevel.player.subState == 2 && posY < RunnerLevel.player.posY) {
                                    break;
                                }
                                grab: {
                                    if (RunnerLevel.player.isCarrying()) {
                                        // Unlike kind 0, a carrying player triggers this only
                                        // through an unblocked playerRect overlap. Item 25 is
                                        // disabled and the effect uses arguments 13 and 2.
                                        if (!RunnerLevel.isBlocked(playerRect) && rectsIntersect(playerRect, hitBox)) {
                                            GameScreen.disableItem(25);
                                            spawnEffect(4, posX, posY, 13, 2, 0, 0);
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
                                    } else if (rectsIntersect(RunnerLevel.player.hitBox, hitBox)
                                            || rectsIntersect(RunnerLevel.player.hitBox, nearRect)) {
                                        // Plain contact in kind 4 disables item 25, spawns an
                                        // effect and shows hint 65, where kind 0 only requests
                                        // phase 1.
                                        GameScreen.disableItem(25);
                                        spawnEffect(4, posX, posY, 13, 2, 0, 0);
                                        setActionPhase(1);
                                        if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                            RunnerLevel.showHint(65);
                                            RunnerLevel.player.setCell(1, 18);
                                            RunnerLevel.player.setCarried(-1);
                                        }
                                    }
                                }
                                if (Actor.activeEnemy != null && Actor.activeEnemy.isModeTwentyTwo()) {
                                    if (!isBlocked(Actor.activeEnemy.hitBox)
                                            && (GameObject.rectsIntersect(Actor.activeEnemy.hitBox, hitBox)
                                            || GameObject.rectsIntersect(Actor.activeEnemy.hitBox, nearRect))) {
                                        GameScreen.disableItem(25);
                                        spawnEffect(4, posX, posY, 13, 2, 0, 0);
                                        setActionPhase(1);
                                    }
                                }
                                break;
                            }
                            case 1:
                                if (isAnimationDone()) {
                                    // flags[27] names a linked object in itemList. When the
                                    // animation ends, that object gets phase 1 too, so one pickup
                                    // can trigger a chain; -1 or a failed lookup skips it.
                                    if (flags[27] != -1) {
                                        Actor linked = (Actor) findItem(flags[27], itemList);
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
                                // Kind 5 calls handleDefault(5, -1, -1) at the start of every
                                // state-0 update, before the player rectangle is fetched.
                                handleDefault(5, -1, -1);
                                RunnerLevel.player.fetchTarget(Actor.tempRectA, 2);
                                int[] playerRect = Actor.tempRectA;
                                // The top-down test uses bounds[0] as the left limit and hitBox[2]
                                // as the right limit for the player's centre.
                                if (RunnerLevel.player.subState == 2 && !RunnerLevel.player.isCarrying()
                                        && rectsIntersect(RunnerLevel.player.hitBox, bounds)
                                        && RunnerLevel.player.getCenterX() > bounds[0]
                                        && RunnerLevel.player.getCenterX() < hitBox[2]) {
                                    RunnerLevel.player.takeOver(this);
                                    setActionPhase(1);
                                    if (flags[5] == 3) {
                                        // When flags[5] is 3, a child is spawned with its vars[9]
                                        // cleared and a hint is shown; otherwise item 63 is
                                        // enabled.
                                        spawnChild().vars[9] = 0;
                                        if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                            RunnerLevel.showHint(65);
                                            RunnerLevel.player.setCarried(-1);
                                        }
                                        break;
                                    }
                                    GameScreen.enableItem(63);
                                    break;
                                }
                                grab: {
                                    // Side contact counts only when the player is in neither
                                    // subState 2 nor subState 9 and is empty-handed; it then sets
                                    // the player's cell (1, 18).
                                    if (RunnerLevel.player.subState != 2 && RunnerLevel.player.subState != 9
                                            && !RunnerLevel.player.isCarrying()
                                            && rectsIntersect(RunnerLevel.player.hitBox, bounds)) {
                                        RunnerLevel.player.setCell(1, 18);
                                        setActionPhase(1);
                                        if (flags[5] == 3) {
                                            spawnChild().vars[9] = 0;
                                            if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                                RunnerLevel.showHint(65);
                                                RunnerLevel.player.setCarried(-1);
                                            }
                                        } else {
                                            GameScreen.enableItem(63);
                                        }
                                    } else {
                                        if (RunnerLevel.player.isCarrying()) {
                                            if (!RunnerLevel.isBlocked(playerRect) && rectsIntersect(playerRect, bounds)) {
                                                spawnEffect(4, posX, posY, 14, 0, 0, 0);
                                                RunnerLevel.player.takeOver(this);
                                                setActionPhase(1);
                                                triggerRandomEvent();
                                                if (flags[5] == 3) {
                                                    spawnChild().vars[9] = 0;
                                                    if (!RunnerLevel.isLocked() && !RunnerLevel.isFrozen()) {
                                                        RunnerLevel.showHint(65);
                                                        RunnerLevel.player.setCarried(-1);
                                                    }
                                                    break grab;
                                                }
                                                GameScreen.enableItem(63);
                                                break grab;
                                            }
                                        }
                                        // The tryGrab path spawns the child without clearing its
                                        // vars[9] and shows no hint.
                                        if (RunnerLevel.player.tryGrab(bounds, true)) {
                                            RunnerLevel.player.setActive(false);
                                            setActionPhase(1);
                                            triggerRandomEvent();
                                            if (flags[5] == 3) {
                                                spawnChild();
                                            } else {
                                                GameScreen.enableItem(63);
                                            }
                                        }
                                    }
                                }
                                // Drift runs on every state-0 update, including ones that
                                // requested phase 1. The scaling by 800 / 800 and 480 / 480 leaves
                                // the values unchanged: a roll of 10 gives (2560, -768), and a
                                // roll below 10 uses -512 vertically.
                                int nRandx = GLLib.random(8, 12);
                                int nRandy = nRandx >= 10 ? 3 : 2;
                                setVelocity((nRandx << 8) * 800 / 800, -(nRandy << 8) * 480 / 480);
                                updateMovement();
                                break;
                            }
                            case 1:
                                if (isAnimationDone()) {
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
                // When input 1 is set and the right edge hitBox[2] lies left of the camera's left
                // edge, the object has scrolled fully off screen and clampCamera(1) runs.
                if (hasInput(1) && hitBox[2] < cameraX << 8) {
                    clampCamera(1);
                }
                break;
            case 2:
                resetPosition();
                // When this object is the player's first child, drawing it also resets the level;
                // the null check protects the time before a player exists.
                if (RunnerLevel.player != null && this == RunnerLevel.player.children[0]) {
                    RunnerLevel.resetLevel();
                }
                break;
            case 4:
                // Setup values per kind and state, with the same layout as command 4 of
                // handleCommand.
                switch (flags[7]) {
                    case 0:
                    case 4:
                        switch (state) {
                            case 1:
                                // flags[4] == 45 enables item 12. Otherwise item 19 is enabled
                                // only for flags[5] of 0, 11 or 17.
                                if (flags[4] == 45) {
                                    GameScreen.enableItem(12);
                                } else if (flags[5] == 0 || flags[5] == 17 || flags[5] == 11) {
                                    GameScreen.enableItem(19);
                                }
                                // Kinds 0, 4 and 5 offset the action by 1 in state 1 and 2 in
                                // state 2, and kind 1 uses flags[5] unchanged. State 1 also clears
                                // attachments.
                                beginQueuedAction(flags[5] + 1);
                                clearAttached();
                                break;
                            case 2:
                                beginQueuedAction(flags[5] + 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (state) {
                            case 1:
                                beginQueuedAction(flags[5]);
                                clearAttached();
                                break;
                            case 2:
                                beginQueuedAction(flags[5]);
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
                                resetState();
                                // State 1 starts falling at 2048 down, state 3 walks left at
                                // -3072, the same speed state 0 uses on ground, and state 4 is
                                // thrown up-right at (8704, -5120) with input (0, 1024).
                                setFacingVelocity(0, 2048);
                                break;
                            case 3:
                                resetState();
                                setFacingVelocity(-3072, 0);
                                break;
                            case 4:
                                resetState();
                                velX = 8704;
                                velY = -5120;
                                setInput(0, 1024);
                                break;
                            case 6:
                                // Phase 6 spawns a child and the same effect kind 1 shows before
                                // it explodes.
                                spawnChild();
                                spawnEffect(13, posX, posY, 14, 6, 0, -80);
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
                                beginQueuedAction(flags[5] + 1);
                                clearAttached();
                                break;
                            case 2:
                                beginQueuedAction(flags[5] + 2);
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
                // Whatever readBounds writes into bounds is replaced by the fetchTarget(…, 0)
                // rectangle. The values are copied rather than aliased because tempRectA is shared
                // scratch that later fetchTarget calls overwrite.
                fetchTarget(Actor.tempRectA, 0);
                readBounds(bounds);
                bounds[0] = Actor.tempRectA[0];
                bounds[1] = Actor.tempRectA[1];
                bounds[2] = Actor.tempRectA[2];
                bounds[3] = Actor.tempRectA[3];
                break;
            default:
                break;
        }
    }
}
