/*
 * Runs one in-level object whose behaviour is picked by params[7], all through the handleEvent
 * dispatcher. Events -1 and -2 set the object up: they fill bounds, enter phase 1 and clear
 * targets[0]. Event 0 is the per-frame update, which branches on params[7] and then usually on
 * state. Events 2, 4 and 5 draw, finish the frame and rebuild bounds, and events of 2000 and above
 * are scripted phase commands. Every object shares the static camera position, the anchor offsets,
 * collisionBounds, activeEnemy and the scratch boxes, so the scratch boxes hold valid data only
 * within the one case that just filled them.
 */
package com.solsatra.android.GloftSMIM.S800x480;

/**
 * Object driven by a behaviour code in params[7] and a phase number in state. Positions and boxes
 * carry 8 fractional bits: they are shifted right by 8 before being compared with cameraX, or
 * cameraX is raised to their scale with scaled().
 */
public class Enemy extends GameObject {
  /**
   * Shared rectangle in fixed-point units. Index 0 is used as a left limit (case 155) and index 3
   * as a lower limit (event 2009); type 168 is destroyed once its hit box is no longer inside it,
   * and type 105 only triggers while overlapping it.
   */
  static int[] collisionBounds;
  /**
   * Camera position in whole units, the scale that positions reach after >>8.
   */
  static int cameraX;
  static int cameraY;
  /**
   * Per-frame offsets that objects moving with the scene add to their position through scaled().
   * Types 0, 159, 160 and 167 add them during movement, and case 153 uses anchorX<<8 as the speed
   * it measures against.
   */
  public static int anchorX;
  public static int anchorY;
  /**
   * Shared object that types 159/160 test and hit and whose counters types 163 read and write.
   * Those cases dereference it directly, so it must be set before any of them update.
   */
  static Enemy activeEnemy;
  // percentage of the jump offset applied on each step
  private static int[] jumpSteps = { 30, 20, 20, 5, 5, 5, 5, 2, 2, 2, 2, 2 };
  int subState;
  /**
   * Phase number that the per-type switches branch on. This class never assigns it directly;
   * phases change only through setActionPhase.
   */
  int state;
  /**
   * Case 12 stores posX here before repositioning, so the update can tell whether the object
   * moved.
   */
  int moveSpeed;
  /**
   * Case 12 stores posY here for the same before/after comparison.
   */
  int frameIndex;
  /**
   * Event -1 restores this starting value; event -2 keeps whatever value the object already had.
   */
  int colorKey = -86065491;
  /**
   * Collision box in the same fixed-point units as hitBox, refilled from hitBox by event 5. Type
   * 21 extends it 24576 (96<<8) upward and 16384 (64<<8) downward.
   */
  int[] bounds = new int[4];
  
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
            if (this.params[7] != 0) {
                this.resetPose(-1);
                this.setSprite(this.params[10]);
                if (event == -1) {
                    this.colorKey = -86065491;
                }
                // Rebuilds bounds through event 5 before the first phase starts, so phase 1 checks
                // see a fresh box.
                this.handleEvent(5, -1, -1);
                this.setActionPhase(1);
                // Type 23 alone gets flag 2097152 and starts animation 0 during setup.
                if (this.params[7] == 23) {
                    this.addFlags(2097152);
                    this.startAnimation(0);
                }
                // Clears the followed object; following types stay unattached until event 2005
                // assigns one.
                this.targets[0] = null;
            }
            break;
        }
        case 0: {
            // Timers advance before any behaviour, so every type sees counters updated for this
            // frame.
            this.advanceTimers();
            switch (this.params[7]) {
                case 0: {
                    // Type 0 drifts by scaled(anchorX) minus 512 each frame. Its lifetime is
                    // counters[1]+1 frames: a start of 3 counts down 2, 1, 0, then -1, and it is
                    // destroyed on the fourth frame.
                    this.posX += this.scaled(Enemy.anchorX) - 512;
                    if (--this.counters[1] < 0) {
                        this.destroy();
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
                            if (distanceBetween(RunnerLevel.player.posX, RunnerLevel.player.posY, this.posX, this.posY) <= 128) {
                                this.setActionPhase(2);
                            }
                            break events;
                        }
                        case 2: {
                            if (this.params[7] != 1) {
                                if (this.params[7] == 2 && this.isAnimDone()) {
                                    this.destroy();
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
                    if (this.isAnimDone() && this.definition == GameScreen.actors[50] && this.getAnimId() == 0) {
                        this.setAnim(1, 1);
                        break events;
                    }
                    // For definition actors[21], frame 6 of animation 0 releases the input lock
                    // and makes the player visible again with its state cleared; the end of that
                    // animation clears debugMode2.
                    if (this.definition == GameScreen.actors[21] && this.getAnimId() == 0 && this.getFrameIndex() == 6) {
                        GameScreen.inputLocked = false;
                    }
                    if (this.definition == GameScreen.actors[21] && this.getAnimId() == 0 && this.getFrameIndex() == 6) {
                        RunnerLevel.player.setDrawEnabled(true);
                        RunnerLevel.player.clearPlayerState();
                    }
                    if (this.definition == GameScreen.actors[21] && this.getAnimId() == 0 && this.isAnimDone()) {
                        GameScreen.debugMode2 = false;
                    }
                    // Animation 5 of actors[21] applies frame effects of rising strength: 150 on
                    // frame 2, 200 on frame 3 and 400 on frame 4.
                    if (this.definition == GameScreen.actors[21] && this.getAnimId() == 5) {
                        if (this.getFrameIndex() == 2) {
                            this.applyFrameEffect(150);
                        }
                        if (this.getFrameIndex() == 3) {
                            this.applyFrameEffect(200);
                        }
                        if (this.getFrameIndex() == 4) {
                            this.applyFrameEffect(400);
                        }
                    }
                    // debugMode2 acts as a once-per-play latch. Frame 0 of animation 0 sets it, so
                    // this setup runs once, and the end of the animation clears it, so the next
                    // play repeats the setup.
                    if (this.definition == GameScreen.actors[21] && this.getAnimId() == 0 && !GameScreen.debugMode2 && this.getFrameIndex() == 0) {
                        GameScreen.debugMode2 = true;
                        // The three progress animations are created only on first use and reused
                        // afterwards; each play only sets their animation and anchor, with two at
                        // (400,300) and one at (535,300).
                        if (GameScreen.progressSpriteA == null) {
                            GameScreen.progressSpriteA = new Animation(GameScreen.actors[21], 0, 0);
                        }
                        GameScreen.progressSpriteA.setAnim(2, 1);
                        GameScreen.progressSpriteA.setAnchorPoint(400, 300);
                        if (GameScreen.progressSpriteB == null) {
                            GameScreen.progressSpriteB = new Animation(GameScreen.actors[21], 0, 0);
                        }
                        GameScreen.progressSpriteB.setAnim(3, 1);
                        GameScreen.progressSpriteB.setAnchorPoint(400, 300);
                        if (GameScreen.progressSpriteC == null) {
                            GameScreen.progressSpriteC = new Animation(GameScreen.actors[21], 0, 0);
                        }
                        GameScreen.progressSpriteC.setAnim(1, 1);
                        GameScreen.progressSpriteC.setAnchorPoint(535, 300);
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
                    if (this.targets[0] != null) {
                        this.addFlags(this.targets[0].facing & 0x3);
                        this.setPosition(this.targets[0].posX + this.offsetX, this.targets[0].posY + this.offsetY);
                    }
                    if (this.isAnimDone()) {
                        this.destroy();
                    }
                    break events;
                }
                // Edge marker for targets[0], which must be a non-null Enemy. It is pinned
                // scaled(30) inside whichever screen edge the target has passed by more than
                // scaled(70), with flag 16 cleared. While the target is on screen it sets flag 16,
                // or destroys itself if the target is type 167. It always copies the target's
                // posY.
                case 6: {
                    if (this.targets[0].posX > this.scaled(Enemy.cameraX) + getHalfWidthFixed() + this.scaled(70)) {
                        // Past the right edge, a target in state 6 ends the marker instead of
                        // clearing flag 16; the pin and the posY copy below still run on that
                        // frame.
                        if (((Enemy)this.targets[0]).state != 6) {
                            this.removeFlags(16);
                        }
                        else {
                            this.destroy();
                        }
                        this.posX = this.scaled(Enemy.cameraX) + getHalfWidthFixed() - this.scaled(30);
                    }
                    else if (this.targets[0].posX < this.scaled(Enemy.cameraX) - this.scaled(70)) {
                        this.removeFlags(16);
                        this.posX = this.scaled(Enemy.cameraX) + this.scaled(30);
                    }
                    else if (((Enemy)this.targets[0]).params[7] == 167) {
                        this.destroy();
                    }
                    else {
                        this.addFlags(16);
                    }
                    this.posY = this.targets[0].posY;
                    break events;
                }
                case 7: {
                    // Phase 1 waits for the player to pass to the right, phase 3 then waits a time
                    // before phase 2, and phase 2 ends with the animation.
                    switch (this.state) {
                        case 1: {
                            if (RunnerLevel.player.posX > this.posX) {
                                this.setActionPhase(3);
                            }
                            break;
                        }
                        case 2: {
                            if (this.isAnimDone()) {
                                this.destroy();
                            }
                            break;
                        }
                        case 3: {
                            // Sums GameScreen.frameDelta, so the 2000 limit is in frameDelta units
                            // rather than in frames.
                            this.counters[0] += GameScreen.frameDelta;
                            if (this.counters[0] > 2000) {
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
                    this.addFlags(16);
                    break events;
                }
                case 12: {
                    // Keeps the position from before setPosition so bounds are only rebuilt when
                    // it changed.
                    this.moveSpeed = this.posX;
                    this.frameIndex = this.posY;
                    final int negCameraX = -Enemy.cameraX;
                    final int negCameraY = -Enemy.cameraY;
                    this.setPosition(negCameraX + Enemy.cameraX << 8, negCameraY + Enemy.cameraY << 8);
                    // An unchanged position skips refreshBounds; hitBox then stays valid from the
                    // last time it was rebuilt.
                    if (this.posX == this.moveSpeed && this.posY == this.frameIndex) {
                        break events;
                    }
                    this.refreshBounds();
                    break events;
                }
                case 14: {
                    // Snaps to the player's anchor and then uses the shared tail, so it disappears
                    // when its animation finishes.
                    this.setPosition(RunnerLevel.player.getAnchor().posX, RunnerLevel.player.getAnchor().posY);
                    break;
                }
                case 16: {
                    for (int index2 = 0; (Enemy)this.children[index2] != null; ++index2) {}
                    this.addFlags(16);
                    break events;
                }
                case 24: {
                    // Travelling shot. It moves, is clamped and rebuilds hitBox, then is removed
                    // once its right edge, shifted to camera units, is left of cameraX.
                    this.updateMovement();
                    this.clampToBounds();
                    this.refreshBounds();
                    if (this.hitBox[2] >> 8 < Enemy.cameraX) {
                        this.destroy();
                        break events;
                    }
                    // Works on a copy of hitBox cut to 12800 (50<<8) wide from its left edge. Once
                    // the player is right of that edge, the shot only resets the counters and does
                    // nothing more this frame.
                    System.arraycopy(this.hitBox, 0, Enemy.scratchBoxA, 0, this.hitBox.length);
                    Enemy.scratchBoxA[2] = Enemy.scratchBoxA[0] + 12800;
                    if (RunnerLevel.player.posX > Enemy.scratchBoxA[2]) {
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
                        RunnerLevel.player.computeBounds(Enemy.scratchBoxB, 2);
                        // The empty check comes first, because box set 2 can be empty and must
                        // then not count as contact.
                        if (!GameObject.isEmptyRect(Enemy.scratchBoxB) && GLLib.a(Enemy.scratchBoxB, Enemy.scratchBoxA)) {
                            this.setVelX(15360);
                            this.releaseTarget();
                            if (GameScreen.timerActive) {
                                GameScreen.resetCounters();
                            }
                            GameScreen.beginMission();
                            break events;
                        }
                        if (GLLib.a(RunnerLevel.player.bounds, Enemy.scratchBoxA)) {
                            this.spawnChild();
                            if (GameScreen.timerActive) {
                                GameScreen.resetCounters();
                            }
                            this.destroy();
                            break events;
                        }
                        RunnerLevel.player.chaseTarget(this, 500);
                        break events;
                    }
                    // While moving right it leaves a trail effect within cameraX+400 (scaled) and
                    // checks children in order until the null entry ends the list.
                    if (this.posX < this.scaled(Enemy.cameraX + 400)) {
                        this.spawnEffect(13, this.posX, this.posY, 14, 24, 0, 0);
                    }
                    int index3 = 0;
                    while (true) {
                        final GameObject playerA = this.children[index3];
                        if (playerA == null) {
                            break;
                        }
                        playerA.computeBounds(Enemy.scratchBoxA, 0);
                        if (!GLLib.a(Enemy.scratchBoxA, this.hitBox)) {
                            ++index3;
                            continue;
                        }
                        // The first child it touches gets a new object aimed at it, and the shot
                        // ends; later children are not checked.
                        final Enemy spawnChild2 = this.spawnChild();
                        spawnChild2.targets = new GameObject[1];
                        spawnChild2.targets[0] = playerA;
                        this.destroy();
                        break;
                    }
                    // A shot whose left edge is past the right of the view, after >>8, is removed.
                    if (this.hitBox[0] >> 8 > Enemy.cameraX + getHalfWidth()) {
                        this.destroy();
                    }
                    break events;
                }
                case 25: {
                    // Capture shot: it moves and scans children until a null entry. The first
                    // child that passes the GLLib.a test, is not in state 2 and lacks flag 16 is
                    // handled, and the scan stops.
                    this.updateMovement();
                    this.clampToBounds();
                    this.refreshBounds();
                    int index4 = 0;
                    while (true) {
                        final GameObject enemy2 = this.children[index4];
                        if (enemy2 == null) {
                            break;
                        }
                        enemy2.refreshBounds();
                        if (GLLib.a(enemy2.hitBox, this.hitBox) && ((Enemy)enemy2).state != 2 && !enemy2.hasFlags(16)) {
                            // Without flag 1 the player captures the child, and counters[7] is
                            // zeroed unless the player is in state 8. With flag 1, only a child
                            // whose counters[8] is 0 is moved to phase 22. Both paths destroy the
                            // shot and release it from the player.
                            if (!this.hasFlagsOn(1)) {
                                if (RunnerLevel.player.state != 8) {
                                    ((Enemy)enemy2).counters[7] = 0;
                                }
                                RunnerLevel.player.captureEnemy((Enemy)enemy2, false);
                                this.destroy();
                                RunnerLevel.player.releaseEnemy(this);
                                break;
                            }
                            if (enemy2.counters[8] == 0) {
                                ((Enemy)enemy2).setActionPhase(22);
                                this.destroy();
                                RunnerLevel.player.releaseEnemy(this);
                                break;
                            }
                        }
                        ++index4;
                    }
                    // Leaving the right of the view also releases the shot from the player, so the
                    // player is never left holding a destroyed shot this way.
                    if (this.toCell(this.hitBox[0]) > Enemy.cameraX + getHalfWidth()) {
                        this.destroy();
                        RunnerLevel.player.releaseEnemy(this);
                    }
                    break events;
                }
                case 26: {
                    this.updateMovement();
                    this.refreshBounds();
                    this.clampToBounds();
                    // Bounces: vertical velocity flips sign on every frame canMoveDown is true,
                    // and touching the player removes it.
                    if (this.canMoveDown()) {
                        this.setVelY(-this.velY);
                    }
                    if (boxesOverlap(RunnerLevel.player.hitBox, this.hitBox)) {
                        this.destroy();
                    }
                    break events;
                }
                case 102: {
                    if (this.targets[0] != null) {
                        final Enemy enemy = (Enemy)this.targets[0];
                        // Sits above the target's centre by a quarter of its bounds height, since
                        // the subtraction happens before the shift. A height of 16384 gives
                        // 16384>>2 = 4096, i.e. 16<<8.
                        this.setPosition(enemy.getCenterX(), enemy.getCenterY() - (enemy.bounds[3] - enemy.bounds[1] >> 2));
                    }
                    break events;
                }
                case 105: {
                    this.refreshBounds();
                    // Type 105 has two modes. Attached to a typeId 66 object, it scans children
                    // until a null entry or one whose counters[8] is 6. Each overlapping child not
                    // yet in state 2 enables item 22 plus randomInt(0,2), moves to phase 2, is
                    // claimed by the player, raises the cached state by one and is passed on to
                    // handleActorEvent.
                    if (this.targets != null && this.targets[0] != null && this.targets[0].typeId == 66) {
                        int index = 0;
                        while (true) {
                            final Enemy child = (Enemy)this.children[index];
                            if (child == null || child.counters[8] == 6) {
                                break;
                            }
                            child.refreshBounds();
                            if (GLLib.a(child.hitBox, this.hitBox) && child.state != 2) {
                                GameScreen.enableItem(GameScreen.randomInt(0, 2) + 22);
                                child.setActionPhase(2);
                                RunnerLevel.player.claimEnemy(child);
                                GameScreen.setCachedState(GameScreen.getScaledYq() + 1);
                                GameScreen.handleActorEvent(child);
                            }
                            ++index;
                        }
                    }
                    else if (RunnerLevel.player.subState != 9 && this.counters[6] != 1 && this.distance(this.posX - RunnerLevel.player.getCenterX() >> 8, this.posY - RunnerLevel.player.getCenterY() >> 8) <= 112) {
                        if (RunnerLevel.isBusyA()) {
                            break events;
                        }
                        RunnerLevel.prepareTurn();
                        // Setting counters[6] to 1 latches the trap, so it fires once. The latch
                        // is set before the isBusyB check, so a busy state at that moment still
                        // uses up the trigger.
                        if (!boxesOverlap(this.hitBox, Enemy.collisionBounds) || RunnerLevel.player.pendingCount > 0 || RunnerLevel.isLocked() || this.counters[9] == 0) {
                            break events;
                        }
                        this.counters[6] = 1;
                        if (RunnerLevel.isBusyB()) {
                            break events;
                        }
                        // With counters[9] at 2 and firing allowed, it fires, sets the player's
                        // health to 1 and puts an effect at the player's position plus
                        // spawnOffset, with 10240 (40<<8) added to x.
                        if (this.counters[9] == 2 && RunnerLevel.canFire()) {
                            RunnerLevel.fire();
                            RunnerLevel.player.setHealth(1);
                            final int effectX = RunnerLevel.player.posX + this.spawnOffset[0] + 10240;
                            final int playerY = RunnerLevel.player.posY;
                            this.spawnEffect(13, effectX, this.spawnOffset[1] + playerY, 40, 1, 0, 0);
                            break events;
                        }
                        // Only when the player's subState is not 2 and all three probes find solid
                        // tile one unit (256) below the feet or the next position is the player
                        // put in cell (1,18); otherwise the player just stops. The direction,
                        // sound and timer are then applied in both cases.
                        if (RunnerLevel.player.subState != 2
                                && RunnerLevel.isSolidTile(RunnerLevel.player.posX + RunnerLevel.player.velX, RunnerLevel.player.bounds[3] + 256)
                                && RunnerLevel.isSolidTile(RunnerLevel.player.posX, RunnerLevel.player.bounds[3] + 256)
                                && RunnerLevel.isSolidTile(RunnerLevel.player.posX, RunnerLevel.player.posY + RunnerLevel.player.velY + 256)) {
                            RunnerLevel.player.setCell(1, 18);
                        }
                        else {
                            RunnerLevel.player.stopMoving();
                        }
                        RunnerLevel.player.setDirection(-1);
                        RunnerLevel.playSound(65);
                        RunnerLevel.player.setTimer(15);
                    }
                    // Both modes end when the animation finishes.
                    if (this.isAnimDone()) {
                        this.destroy();
                    }
                    break events;
                }
                case 152: {
                    this.updateMovement();
                    this.clampToBounds();
                    this.refreshBounds();
                    // fastAtan is taken from the offset to the player's centre. velX is then
                    // floored at -1024 so it moves left no faster than that, and velY is set from
                    // the horizontal speed relative to the player, scaled by GLLib.Y over GLLib.Z
                    // of that value.
                    final int fastAtan = GLLib.u(RunnerLevel.player.posX - this.posX, RunnerLevel.player.getCenterY() - this.posY);
                    if (this.velX <= -1024) {
                        this.setVelX(-1024);
                    }
                    this.setVelY((this.velX - RunnerLevel.player.velX) * GLLib.Y(fastAtan) / GLLib.Z(fastAtan));
                    // Touching the player disables item 25 and spawns an effect but does not
                    // destroy this object, so the contact repeats on every overlapping frame.
                    if (boxesOverlap(RunnerLevel.player.hitBox, this.hitBox)) {
                        GameScreen.disableItem(25);
                        this.spawnEffect(4, this.posX, this.posY, 13, 2, 0, 0);
                    }
                    break events;
                }
                case 153: {
                    this.updateMovement();
                    this.clampToBounds();
                    // Only phase 2 steers. It uses the same floor on velX but measures against
                    // anchorX<<8 instead of the player's speed.
                    switch (this.state) {
                        case 2: {
                            final int fastAtan2 = GLLib.u(RunnerLevel.player.posX - this.posX, RunnerLevel.player.posY - this.posY);
                            if (this.velX <= -1024) {
                                this.setVelX(-1024);
                            }
                            this.setVelY((this.velX - (Enemy.anchorX << 8)) * GLLib.Y(fastAtan2) / GLLib.Z(fastAtan2));
                            // On contact the player is reset, given input (0,512) and normal
                            // speed, stopped, and put into animation 56 and phase 13; the object
                            // is then removed.
                            if (boxesOverlap(this.hitBox, RunnerLevel.player.hitBox)) {
                                RunnerLevel.player.resetState();
                                RunnerLevel.player.setInput(0, 512);
                                RunnerLevel.player.setFacingVelocity(RunnerLevel.normalSpeed, 0);
                                RunnerLevel.player.stopPlayer();
                                RunnerLevel.player.setAnim(56, 1);
                                RunnerLevel.player.setActionPhase(13);
                                this.destroy();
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
                    this.addFlags(16);
                    break events;
                }
                case 155: {
                    // Bounds are clamped and rebuilt before moving, so the collision test below
                    // uses the box from before this frame's step. The velocity is rebuilt every
                    // frame towards the point stored in counters[0]/counters[1], at 16 times the
                    // GLLib.Z/GLLib.Y values.
                    this.clampToBounds();
                    this.refreshBounds();
                    final int fastAtan3 = GLLib.u(this.counters[0] - this.posX, this.counters[1] - this.posY);
                    this.setVelX(GLLib.Z(fastAtan3) * 16);
                    this.setVelY(GLLib.Y(fastAtan3) * 16);
                    this.updateMovement();
                    // Keeps going until it touches the player, can move down, or reaches
                    // collisionBounds[0] plus scaled(40); any of these spawns a child with
                    // counters[9] set to 2 and ends this object.
                    if (!boxesOverlap(RunnerLevel.player.hitBox, this.hitBox) && !this.canMoveDown() && this.posX > Enemy.collisionBounds[0] + this.scaled(40)) {
                        break events;
                    }
                    this.spawnChild().counters[9] = 2;
                    this.destroy();
                    break events;
                }
                case 156: {
                    this.updateMovement();
                    // Being past the right of the view by more than 32 marks it destroyed, but the
                    // checks below still run on this frame.
                    if (this.posX >> 8 > Enemy.cameraX + getHalfWidth() + 32) {
                        this.destroy();
                    }
                    this.computeBounds(Enemy.scratchBoxA, 0);
                    final int[] array = Enemy.scratchBoxA;
                    // Neighbours are checked up to neighborCount and stop at the first null. Each
                    // one whose hitBox meets this object's box gets an effect and phase 1 and
                    // triggers a random event, and the player claims this object each time.
                    for (int index = 0; index < this.neighborCount; ++index) {
                        final Enemy enemy3 = (Enemy)this.neighbors[index];
                        if (enemy3 == null) {
                            break;
                        }
                        if (boxesOverlap(enemy3.hitBox, array)) {
                            enemy3.spawnEffect(4, this.posX, this.posY, 14, 0, 0, 0);
                            RunnerLevel.player.claimEnemy(this);
                            enemy3.setActionPhase(1);
                            enemy3.triggerRandomEvent();
                        }
                    }
                    for (int index5 = 0; index5 < this.childCount; ++index5) {
                        final Enemy enemy4 = (Enemy)this.children[index5];
                        if (enemy4 != null && enemy4 != this) {
                            enemy4.computeBounds(Enemy.scratchBoxB, 0);
                            final int[] array2 = Enemy.scratchBoxB;
                            // Children other than itself count only if their box is non-empty,
                            // their position lies in collisionBounds, they overlap, and they are
                            // not in states 2 to 4.
                            if (!isEmptyRect(array2) && containsPoint(enemy4.posX, enemy4.posY, Enemy.collisionBounds) && boxesOverlap(array2, array) && enemy4.state != 2 && enemy4.state != 3 && enemy4.state != 4) {
                                // Either of these counter/state pairs stops the whole child loop,
                                // not just this child.
                                if (enemy4.counters[8] == 10 && enemy4.state == 11 || enemy4.counters[8] == 9 && enemy4.state == 8) {
                                    break;
                                }
                                enemy4.spawnEffect(4, enemy4.posX, enemy4.posY, 14, 0, 0, -95);
                                // A hit child gets the effect and, unless isModeTwelve is true,
                                // phase 4.
                                if (!enemy4.isModeTwelve()) {
                                    enemy4.setActionPhase(4);
                                }
                            }
                        }
                    }
                    break events;
                }
                case 157: {
                    this.computeBounds(Enemy.scratchBoxA, 0);
                    final int[] array3 = Enemy.scratchBoxA;
                    // Touching the player spawns a child and marks this destroyed; the neighbour
                    // loop below still runs on that frame.
                    if (boxesOverlap(RunnerLevel.player.bounds, array3)) {
                        this.spawnChild();
                        this.destroy();
                    }
                    for (int index6 = 0; index6 < this.neighborCount; ++index6) {
                        final Enemy enemy5 = (Enemy)this.neighbors[index6];
                        if (enemy5 == null) {
                            break;
                        }
                        // Neighbours still in state 0 that are nearer than 64 (offsets passed
                        // through toCell) are woken into phase 1; the loop stops at the first
                        // null.
                        if (enemy5.state == 0 && this.distance(this.toCell(enemy5.posX - this.posX), this.toCell(enemy5.posY - this.posY)) < 64) {
                            enemy5.setActionPhase(1);
                        }
                    }
                    break events;
                }
                case 158: {
                    // Rides at a fixed offset from its target, 22528 (88<<8) to the right and
                    // 44800 (175<<8) up, and lives counters[0]+1 frames.
                    this.posX = this.targets[0].posX + 22528;
                    this.posY = this.targets[0].posY - 44800;
                    if (--this.counters[0] < 0) {
                        this.destroy();
                    }
                    break events;
                }
                case 159:
                case 160: {
                    // Phase 1 moves straight to phase 2. Phase 2 jumps along
                    // counters[4]/counters[5] over 12 frames, and phase 3 drifts for a short time;
                    // both are shared with type 167.
                    switch (this.state) {
                        case 1: {
                            this.setActionPhase(2);
                            break;
                        }
                        case 2: {
                            // Each step adds jumpSteps[k] percent of the offset plus the scroll
                            // anchor. With counters[4] = 10000 the x steps are 3000, 2000, 2000,
                            // 500 four times and 200 five times, totalling 10000.
                            this.posX += this.counters[4] * Enemy.jumpSteps[this.counters[3]] / 100 + this.scaled(Enemy.anchorX);
                            this.posY += this.counters[5] * Enemy.jumpSteps[this.counters[3]] / 100 + this.scaled(Enemy.anchorY);
                            ++this.counters[3];
                            // counters[3] must start at 0 and reaches jumpSteps.length after the
                            // twelfth step, which ends the jump before any out-of-range read.
                            if (this.counters[3] == Enemy.jumpSteps.length) {
                                this.setActionPhase(3);
                                this.counters[2] = 0;
                            }
                            break;
                        }
                        case 3: {
                            this.applyVelocity(this.scaled(Enemy.anchorX) - 128, 0);
                            this.updateMovement();
                            // The check comes before the increment, so the drift lasts 31 frames
                            // (counters[2] from 0 to 30). It then switches to animation
                            // params[5]+1 and moves left at scaled(16).
                            if (this.counters[2] >= 30) {
                                this.setActionPhase(4);
                                this.setAnim(this.params[5] + 1, 1);
                                this.applyVelocity(-this.scaled(16), 0);
                            }
                            ++this.counters[2];
                            break;
                        }
                        case 4: {
                            this.refreshBounds();
                            this.updateMovement();
                            // Uses the same 12800-wide leading box as type 24.
                            System.arraycopy(this.hitBox, 0, Enemy.scratchBoxA, 0, this.hitBox.length);
                            Enemy.scratchBoxA[2] = Enemy.scratchBoxA[0] + 12800;
                            if (this.velX < 0) {
                                RunnerLevel.player.computeBounds(Enemy.scratchBoxB, 2);
                                // Only type 159 can be sent back, and only while the player lacks
                                // bit 536870912. Setting that bit limits the player to one
                                // returned shot at a time; it is cleared when that shot hits
                                // activeEnemy or leaves the right of the view.
                                if (this.params[7] != 160 && !GameObject.isEmptyRect(Enemy.scratchBoxB) && GLLib.a(Enemy.scratchBoxB, Enemy.scratchBoxA) && !RunnerLevel.player.hasFlagsOn(536870912)) {
                                    RunnerLevel.player.setFlagsBit(536870912);
                                    this.setVelX(15360);
                                    this.releaseTarget();
                                    if (GameScreen.timerActive) {
                                        GameScreen.resetCounters();
                                    }
                                    GameScreen.beginMission();
                                    break;
                                }
                                if (GLLib.a(RunnerLevel.player.bounds, Enemy.scratchBoxA)) {
                                    // The child spawned on hitting the player gets counters[9] set
                                    // to 2.
                                    this.spawnChild().counters[9] = 2;
                                    if (GameScreen.timerActive) {
                                        GameScreen.resetCounters();
                                    }
                                    this.destroy();
                                    break;
                                }
                                if (this.hitBox[2] >> 8 < Enemy.cameraX) {
                                    this.destroy();
                                    break;
                                }
                                RunnerLevel.player.chaseTarget(this, 500);
                                break;
                            }
                            if (this.posX < this.scaled(Enemy.cameraX + 400)) {
                                this.spawnEffect(13, this.posX, this.posY, 14, 24, 0, 0);
                            }
                            // A returned shot that reaches activeEnemy disables item 25, leaves a
                            // variant-2 effect, is destroyed and damages activeEnemy.
                            Enemy.activeEnemy.computeBounds(Enemy.scratchBoxA, 0);
                            if (GLLib.a(Enemy.scratchBoxA, this.hitBox)) {
                                GameScreen.disableItem(25);
                                this.spawnEffectObject(13, 13, 2).setVariant(2);
                                this.destroy();
                                Enemy.activeEnemy.takeHit();
                                // Health in counters[7] is clamped at zero, so phase 14 is chosen
                                // only on that hit and any other value gives phase 5. Item 27 plus
                                // randomInt(0,2) is enabled either way.
                                if (Enemy.activeEnemy.counters[7] <= 0) {
                                    Enemy.activeEnemy.counters[7] = 0;
                                }
                                GameScreen.enableItem(GameScreen.randomInt(0, 2) + 27);
                                if (Enemy.activeEnemy.counters[7] == 0) {
                                    Enemy.activeEnemy.setActionPhase(14);
                                }
                                else {
                                    Enemy.activeEnemy.setActionPhase(5);
                                }
                                RunnerLevel.player.clearFlagsBit(536870912);
                                break;
                            }
                            if (this.hitBox[0] >> 8 > Enemy.cameraX + getHalfWidth()) {
                                RunnerLevel.player.clearFlagsBit(536870912);
                                this.destroy();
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
                    if (this.targets[0] != null) {
                        this.addFlags(this.targets[0].facing & 0x3);
                        this.setPosition(this.targets[0].posX + this.offsetX, this.targets[0].posY + this.offsetY);
                    }
                    break events;
                }
                case 162: {
                    // A version of type 24 without the send-back or the child checks: it is
                    // removed off the left, and while moving left it either hits the player's
                    // bounds (spawn, reset, destroy) or is chased.
                    this.updateMovement();
                    this.clampToBounds();
                    this.refreshBounds();
                    if (this.hitBox[2] >> 8 < Enemy.cameraX) {
                        this.destroy();
                        break events;
                    }
                    System.arraycopy(this.hitBox, 0, Enemy.scratchBoxA, 0, this.hitBox.length);
                    Enemy.scratchBoxA[2] = Enemy.scratchBoxA[0] + 12800;
                    if (this.velX < 0) {
                        if (GLLib.a(RunnerLevel.player.bounds, Enemy.scratchBoxA)) {
                            this.spawnChild();
                            if (GameScreen.timerActive) {
                                GameScreen.resetCounters();
                            }
                            this.destroy();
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
                            this.updateMovement();
                            if (this.getFrameIndex() >= 4 && this.getFrameIndex() <= 5) {
                                RunnerLevel.player.registerEnemy(this);
                            }
                            if (this.isAnimDone()) {
                                this.setActionPhase(1);
                            }
                            break;
                        }
                        case 1: {
                            this.updateMovement();
                            if (this.getFrameIndex() >= 0 && this.getFrameIndex() <= 2) {
                                RunnerLevel.player.registerEnemy(this);
                            }
                            this.computeBounds(Enemy.scratchBoxA, 1);
                            final int[] array4 = Enemy.scratchBoxA;
                            if (!isEmptyRect(array4)) {
                                // Any non-empty box from set 1 marks activeEnemy.counters[9] as 1.
                                Enemy.activeEnemy.counters[9] = 1;
                            }
                            // activeEnemy.counters[0] is a latch shared by every object of this
                            // type: the first one to touch the player sets it, and later ones are
                            // ignored while it stays 1. Player subStates 2 and 9 never count as a
                            // hit.
                            if (Enemy.activeEnemy.counters[0] == 0 && RunnerLevel.player.subState != 2 && RunnerLevel.player.subState != 9 && !isEmptyRect(array4) && boxesOverlap(RunnerLevel.player.hitBox, array4)) {
                                Enemy.activeEnemy.counters[0] = 1;
                                if (!RunnerLevel.isBusyA() && !RunnerLevel.isBusyB()) {
                                    // When not busy, a hit either fires, with an effect and this
                                    // object removed, or opens menu 1 if firing is not possible.
                                    if (RunnerLevel.canFireB()) {
                                        RunnerLevel.fireB();
                                        this.spawnEffect(13, this.posX, this.posY, 40, 1, 0, 0);
                                        this.destroy();
                                    }
                                    else {
                                        this.showMenu(1);
                                    }
                                }
                            }
                            if (this.isAnimDone()) {
                                this.destroy();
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
                            this.updateMovement();
                            // Counts counters[0] down once per frame. A start of 5 reaches 0 on
                            // the fifth frame, which leaves the counter at 0, the value phase 1
                            // needs as its not-yet-hit mark.
                            --this.counters[0];
                            if (this.counters[0] <= 0) {
                                this.resetAnim();
                                this.setActionPhase(1);
                            }
                            break;
                        }
                        case 1: {
                            this.updateMovement();
                            this.computeBounds(Enemy.scratchBoxA, 0);
                            final int[] array5 = Enemy.scratchBoxA;
                            if (!isEmptyRect(array5)) {
                                this.counters[9] = 1;
                            }
                            // Two latches: the object's own counters[0] and the player's
                            // counters[66]. This code only ever sets the player's latch to 1, so
                            // after one object of this type hits, others are ignored until that
                            // counter returns to 0.
                            if (RunnerLevel.player.counters[66] == 0 && this.counters[0] == 0 && RunnerLevel.player.subState != 2 && RunnerLevel.player.subState != 9 && !isEmptyRect(array5) && boxesOverlap(RunnerLevel.player.bounds, array5)) {
                                RunnerLevel.player.counters[66] = 1;
                                this.counters[0] = 1;
                                if (!RunnerLevel.isBusyA() && !RunnerLevel.isBusyB()) {
                                    if (RunnerLevel.canFireB()) {
                                        RunnerLevel.fireB();
                                        this.spawnEffect(13, this.posX, this.posY, 40, 1, 0, 0);
                                    }
                                    else {
                                        this.showMenu(1);
                                    }
                                }
                            }
                            if (this.isAnimDone()) {
                                // When the animation ends, a counters[5] value of 2 moves a target
                                // with definition actors[38] into phase 4 before this object is
                                // removed.
                                if (this.counters[5] == 2 && ((Enemy)this.targets[0]).definition == GameScreen.actors[38]) {
                                    ((Enemy)this.targets[0]).setActionPhase(4);
                                }
                                this.destroy();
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
                            if (this.isAnimDone()) {
                                this.setActionPhase(3);
                                this.setAnim(9, -1);
                                this.counters[0] = 0;
                            }
                            break;
                        }
                        case 3: {
                            // The post-increment tests the old value, so phase 3 lasts 61 frames
                            // (0 to 60) before moving on.
                            if (this.counters[0]++ >= 60) {
                                this.setActionPhase(4);
                                this.setAnim(10, 1);
                            }
                            break;
                        }
                        case 4: {
                            if (this.isAnimDone()) {
                                this.setActionPhase(5);
                            }
                            break;
                        }
                        case 5: {
                            this.destroy();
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
                            this.posX += this.counters[4] * Enemy.jumpSteps[this.counters[3]] / 100 + this.scaled(Enemy.anchorX);
                            this.posY += this.counters[5] * Enemy.jumpSteps[this.counters[3]] / 100 + this.scaled(Enemy.anchorY);
                            ++this.counters[3];
                            if (this.counters[3] == Enemy.jumpSteps.length) {
                                this.setActionPhase(3);
                                this.counters[2] = 0;
                            }
                            break;
                        }
                        case 3: {
                            // Type 167 differs from 159/160 in phase 3: it drifts at the player's
                            // speed. After 31 frames it plays animation params[5], gains flag 1
                            // and moves left at 1536.
                            this.applyVelocity(RunnerLevel.player.velX, 0);
                            this.updateMovement();
                            if (this.counters[2] >= 30) {
                                this.setActionPhase(4);
                                this.setAnim(this.params[5], 1);
                                this.addFlags(1);
                                this.applyVelocity(-1536, 0);
                            }
                            ++this.counters[2];
                            break;
                        }
                        case 4: {
                            this.updateMovement();
                            this.computeBounds(Enemy.scratchBoxA, 0);
                            final int[] array6 = Enemy.scratchBoxA;
                            // In phase 4 it slides left until it is within 200 of the right of the
                            // view, or 100 for params[5] other than 11. It then resets its timers,
                            // sets the 800 duration and enters phase 6.
                            if (this.params[5] == 11) {
                                if (this.posX >> 8 <= Enemy.cameraX + getHalfWidth() - 200) {
                                    this.counters[0] = 0;
                                    this.counters[7] = 0;
                                    this.counters[8] = 800;
                                    this.setActionPhase(6);
                                }
                                break;
                            }
                            if (this.posX >> 8 <= Enemy.cameraX + getHalfWidth() - 100) {
                                this.counters[0] = 0;
                                this.counters[7] = 0;
                                this.counters[8] = 800;
                                this.setActionPhase(6);
                            }
                            break;
                        }
                        case 6: {
                            if (this.params[5] == 11) {
                                this.setTargetX(this.scaled(Enemy.cameraX) + getHalfWidthFixed() - this.scaled(200));
                            }
                            else {
                                this.setTargetX(this.scaled(Enemy.cameraX) + getHalfWidthFixed() - this.scaled(100));
                            }
                            // Holds its x at the same edge offset while summing frameDelta. With
                            // counters[8] at 800, counters[7] - 800 stays below 500 until 1300, so
                            // it registers with the player on every frame of this phase.
                            this.counters[7] += GameScreen.frameDelta;
                            if (this.counters[7] - this.counters[8] < 500) {
                                RunnerLevel.player.registerEnemy(this);
                            }
                            // When the 800 is used up it registers once more, enters phase 7 and
                            // loses flag 67108864.
                            if (this.counters[7] >= this.counters[8]) {
                                this.counters[7] = 0;
                                RunnerLevel.player.registerEnemy(this);
                                this.setActionPhase(7);
                                this.removeFlags(67108864);
                            }
                            break;
                        }
                        case 7: {
                            if (this.params[5] == 11) {
                                this.setTargetX(this.scaled(Enemy.cameraX) + getHalfWidthFixed() - this.scaled(200));
                            }
                            else {
                                this.setTargetX(this.scaled(Enemy.cameraX) + getHalfWidthFixed() - this.scaled(100));
                            }
                            if (this.isAnimDone()) {
                                final int posX = this.posX;
                                final int posY = this.posY;
                                // eight projectiles spread evenly around the circle
                                for (int n5 = 0; n5 < 8; ++n5) {
                                    final Enemy spawnChild3 = this.spawnObject(168, 36, 15, posX, posY, 0);
                                    // The values are ((n*45)<<8)/360, i.e. 0, 32, 64 and so on up
                                    // to 224, a step of 32. None of them equals 1, so each
                                    // type-168 projectile starts without its hit latch set.
                                    spawnChild3.counters[0] = (n5 * 45 << 8) / 360;
                                    spawnChild3.addFlags(4);
                                    spawnChild3.addFlags(128);
                                }
                                this.destroy();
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
                    // bounds with GLLib.a against two boxes from set 0 and stops on the first hit
                    // by setting counters[0] to 1.
                    switch (this.state) {
                        case 1: {
                            this.setActionPhase(2);
                            break;
                        }
                        case 2: {
                            this.computeBounds(Enemy.scratchBoxA, 0);
                            final int[] array7 = Enemy.scratchBoxA;
                            this.computeBounds(Enemy.scratchBoxB, 0);
                            final int[] array8 = Enemy.scratchBoxB;
                            if ((GLLib.a(RunnerLevel.player.bounds, array7) || GLLib.a(RunnerLevel.player.bounds, array8)) && RunnerLevel.player.subState != 9 && this.counters[0] != 1) {
                                this.counters[0] = 1;
                                // When not busy, a hit fires with an effect if possible, otherwise
                                // it sets flag 1 through setFlagged.
                                if (!RunnerLevel.isBusyA() && !RunnerLevel.isBusyB()) {
                                    if (RunnerLevel.canFireB()) {
                                        RunnerLevel.fireB();
                                        this.spawnEffect(13, this.posX, this.posY, 40, 1, 0, 0);
                                    }
                                    else {
                                        this.setFlagged(1, true);
                                    }
                                }
                            }
                            // Removed once its hitBox is no longer inside collisionBounds; it
                            // still moves on that frame.
                            if (!isInside(this.hitBox, Enemy.collisionBounds)) {
                                this.destroy();
                            }
                            this.updateMovement();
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
                            if (this.targets[0] == null && this.originX < 1600) {
                                this.targets[0] = spawnAttached(this, 779);
                            }
                            this.computeBounds(Enemy.scratchBoxA, 0);
                            final int[] array9 = Enemy.scratchBoxA;
                            RunnerLevel.player.computeBounds(Enemy.scratchBoxB, 2);
                            // Contact through the player's box set 2, or collidesWith, removes the
                            // attachment, starts phase 2 and sets volume 20 and time limit 35.
                            if ((!GameObject.isEmptyRect(Enemy.scratchBoxB) && GLLib.a(Enemy.scratchBoxB, array9)) || RunnerLevel.player.collidesWith(array9, true)) {
                                // targets[0] is dereferenced here, so this path needs the
                                // attachment made above to exist.
                                this.targets[0].destroy();
                                this.targets[0] = null;
                                this.setActionPhase(2);
                                GameScreen.setVolume(20);
                                GameScreen.setTimeLimit(35);
                            }
                            break;
                        }
                        case 2: {
                            if (this.isAnimDone()) {
                                this.setActionPhase(3);
                            }
                            break;
                        }
                        case 3: {
                            // Phase 3 falls until it can move down or finds solid tile one unit
                            // (256) below its next position, then snaps to the floor and enters
                            // phase 4.
                            this.updateMovement();
                            final int landed;
                            if (this.canMoveDown() || isSolidTile(this.posX, this.posY + this.velY + 256)) {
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
            if (this.isAnimDone()) {
                this.destroy();
            }
            break;
        }
        case 2: {
            // Draws frame soundId of actors[47] at the origin only when getChannel is not -1, then
            // always draws the decorations.
            final int channel = this.getChannel();
            if (channel != -1) {
                GameScreen.actors[47].drawFrame(GameScreen.soundId, channel, 0, this.originX, this.originY, this.originZ);
            }
            this.drawDecorations();
            break;
        }
        case 4: {
            this.finishFrame();
            break;
        }
        case 5: {
            // Type 0 keeps its old bounds. The others copy a fresh hitBox, and type 21 is enlarged
            // as described for bounds; a hitBox top of 65536 gives a bounds top of 40960.
            if (this.params[7] != 0) {
                this.refreshBounds();
                GameScreen.copyInts(this.hitBox, this.bounds);
                if (this.params[7] == 21) {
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
                        this.targets[0] = this.sourceObject;
                        break;
                    }
                    case 2009: {
                        // Settling command. Flag 64 marks the object as settled, after which
                        // further 2009 events do nothing.
                        if (!this.hasFlags(64)) {
                            final int groundLevel = Enemy.groundLevel;
                            // Lifts the object by groundLevel. Only when it is still below
                            // collisionBounds[3] and its new hitBox is not outside does it copy
                            // that box into bounds, snap to the floor and settle.
                            this.setY(this.posY - groundLevel);
                            if (this.posY > Enemy.collisionBounds[3]) {
                                this.refreshBounds();
                                if (!isOutside(this.hitBox)) {
                                    GameScreen.copyInts(this.hitBox, this.bounds);
                                    this.alignToFloor();
                                    this.addFlags(64);
                                    break;
                                }
                            }
                            // Otherwise it settles only if the tile at its position passes
                            // isReachable; if not, it stays unsettled and the next 2009 lifts it
                            // again.
                            if (isReachable(getTileValue(this.posX, this.posY))) {
                                this.addFlags(64);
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
}
