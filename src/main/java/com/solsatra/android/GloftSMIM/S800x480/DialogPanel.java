/*
 * Runs in-game conversations: each panel steps through a range of text ids and shows up to four
 * wrapped lines at a time, either as a speech bubble above an entity or as a full-screen box with
 * sliding portraits. tryTrigger matches game progress against the trigger table, opens a dialog
 * through GameScreen and sets running. tickCurrent and drawCurrent then update and draw the static
 * current panel each frame until it hides itself. start sets a panel up, update advances it and
 * draw renders it; strings whose second character is not '0' go to a child panel, and draw always
 * renders the deepest panel that holds control. Portrait sprites, the box sprite, the animation
 * phase and the slide positions are static, so all panels share them.
 */
package com.solsatra.android.GloftSMIM.S800x480;

final class DialogPanel {

    /**
     * Stores the portrait code character, not its digit value, last used to build leftSprite, so a
     * repeated code reuses the sprite instead of building a new one; lastRightCode does the same
     * for the right side.
     */
    private static int lastLeftCode = 0;
    /**
     * Portrait sprites, the text box sprite and the page arrow are static, so every panel, a child
     * included, draws and replaces the same ones.
     */
    private static Animation leftSprite = null;
    private static int lastRightCode = 0;
    private static Animation rightSprite = null;
    private static Animation arrowSprite = null;
    /**
     * Text area size for full-screen mode; start sets 480 by 90 only when there is no anchor
     * entity.
     */
    private int width;
    private int height;

    /**
     * Wraps text with font row 'row' into w by h, copies the result into glyphs and then restores
     * the previous font. The line spacing chosen by gameMode is set after wrapping and is not
     * restored, so it stays on the shared layout for later draws and for the box height computed
     * in draw.
     */
    private void showText(int row, String text, int w, int h) {
        int prevRow = textLayout.getFont();
        textLayout.setFont(row);
        short[] wrapped = textLayout.wrapText(text, w, h);
        if (GameScreen.gameMode == 11) {
            textLayout.setLineSpacing(6);
        } else if (GameScreen.gameMode == 16) {
            textLayout.setLineSpacing(10);
        } else {
            textLayout.setLineSpacing(3);
        }
        GameScreen.copyShorts(wrapped, this.glyphs);
        textLayout.setFont(prevRow);
    }

    /**
     * Enters a phase of the full-screen animation. 0 parks the portraits 160 px outside each
     * screen edge and starts the box at alpha 20, 1 clears the slide flags, and 2 restarts the
     * fade at alpha 20 at centerX. Phases 3 and 4 need no setup. phase is static, so this also
     * changes the phase every other panel sees.
     */
    private void setPhase(int nextPhase) {
        phase = nextPhase;
        switch (phase) {
            case 0:
                if (leftSprite != null) {
                    leftX = -160;
                    leftSprite.setPosition(leftX, leftY);
                }
                if (rightSprite != null) {
                    rightX = GameScreen.getScreenWidth() + 160;
                    rightSprite.setPosition(rightX, rightY);
                }
                textSprite.setPosition(centerX, centerY);
                timer = 20;
                textSprite.setAlpha(timer);
                break;
            case 1:
                leftDone = false;
                rightDone = false;
                break;
            case 2:
                timer = 20;
                textSprite.setAlpha(timer);
                textSprite.setPosition(centerX, centerY);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the text without hiding the panel; on its next tick, phase 4 of update sees active is
     * false and tears the panel down.
     */
    private void resetState() {
        active = false;
        tailHandled = false;
    }

    /**
     * Draws only while a triggered dialog is running and the current panel is visible, and first
     * fills the whole screen with one colour so the panel sits on top of it.
     */
    public static void drawCurrent() {
        if (running) {
            DialogPanel p = current;
            if (p != null && p.visible) {
                    GameScreen.setColor(-1342177280);
                    GameScreen.fillRect(GameScreen.graphics, 0.0f, 0.0f, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                    p.draw();
            }
        }
    }

    /**
     * Updates the current panel and returns true while the dialog should go on. Once the panel
     * hides itself, running is cleared and GameScreen is told the dialog closed, which lets
     * tryTrigger fire again. A null current also ends the run, but without that notice.
     */
    public static boolean tickCurrent() {
        if (!running) {
            return false;
        }
        DialogPanel p = current;
        if (p != null && p.visible) {
            p.update();
        }
        // Read again after update, since the update may have hidden or replaced the panel.
        p = current;
        if (p != null && !p.visible) {
            running = false;
            GameScreen.onDialogClosed();
            return false;
        }
        if (p == null) {
            running = false;
            return false;
        }
        return true;
    }

    /**
     * True when this panel is the current panel's child, which hands control back to it.
     */
    private boolean isTail() {
        return this == current.child;
    }

    /**
     * Fetches the text for currentIndex and strips the five-character control prefix from '#'
     * strings. In full-screen mode the prefix also sets the box side and the portraits, and since
     * draw calls this every frame, those side effects repeat each frame.
     */
    private String getString() {
        String p = GameScreen.getText(currentIndex);
        // "#" lines carry the left and right portrait codes at 2 and 3 and the speaker side at 4
        if (p.startsWith("#")) {
            if (speaker == null) {
                char leftCode = p.charAt(2);
                char rightCode = p.charAt(3);
                // Side 0 moves the box and arrow 90 px left of screen centre with pose 1, and side
                // 1 moves them 90 px right with pose 2; any other digit leaves them where they
                // are. Example: '#0*21Hello' stops the left portrait's animation, shows
                // effects[20] on the right, puts the box on the right and returns 'Hello'.
                int pos = p.charAt(4) - 48;
                if (pos == 0) {
                    textSprite.setPosition((GameScreen.getScreenWidth() >> 1) - 90, centerY);
                    arrowSprite.setPosition(((GameScreen.getScreenWidth() >> 1) + (this.width >> 1)) - 120, centerY + this.height);
                    centerX = (GameScreen.getScreenWidth() >> 1) - 90;
                    textSprite.setAnim(1, -1);
                } else if (pos == 1) {
                    textSprite.setPosition((GameScreen.getScreenWidth() >> 1) + 90, centerY);
                    arrowSprite.setPosition(((GameScreen.getScreenWidth() >> 1) + (this.width >> 1)) + 80, centerY + this.height);
                    centerX = (GameScreen.getScreenWidth() >> 1) + 90;
                    textSprite.setAnim(2, -1);
                }
                switch (leftCode) {
                    case '*':
                        if (leftSprite != null) {
                            leftSprite.setAnim(-1, -1);
                        }
                        break;
                    default:
                        // Only '0' to '8' build a portrait, from effects[18] to effects[26]; '9'
                        // and any other character leave the left portrait untouched. The sprite is
                        // rebuilt only when none exists or the code changed, and then animation 0
                        // is selected.
                        if (leftCode >= '0' && leftCode < '9') {
                            if (leftSprite == null || leftCode != lastLeftCode) {
                                leftSprite = new Animation(GameScreen.effects[(leftCode - '0') + 18], 0, 0);
                            }
                            lastLeftCode = leftCode;
                            leftSprite.setAnim(0, -1);
                        }
                        break;
                }
                switch (rightCode) {
                    case '*':
                        if (rightSprite != null) {
                            rightSprite.setAnim(-1, -1);
                        }
                        break;
                    default:
                        if (rightCode >= '0' && rightCode < '9') {
                            if (rightSprite == null || rightCode != lastRightCode) {
                                rightSprite = new Animation(GameScreen.effects[(rightCode - '0') + 18], 0, 0);
                            }
                            lastRightCode = rightCode;
                            rightSprite.setAnim(0, -1);
                        }
                        break;
                }
            }
            // The prefix is removed in both modes, so bubble mode also shows only the text after
            // it.
            p = p.substring(5);
        }
        return p;
    }

    /**
     * Scans trigger entries 0 to 27 for one that has not fired yet and whose event type and both
     * parameters match. Its progress value must also match: levelY, levelZ or lastPage for types
     * 0, 1 and 2, where types 1 and 2 also need flagB or flagC. The first match opens its dialog,
     * sets its doneFlags slot and running, and returns true. Example: entry 1 is {0, 0, 5, 2, 653,
     * 657, ...}; it fires for tryTrigger(0, 5, 2) when levelY is 0 and the focused widget's
     * data[20] is 5, and it shows texts 653 to 657.
     */
    public static boolean tryTrigger(int eventType, int param1, int param2) {
        if (running) {
            return false;
        }
        boolean triggered = false;
        for (int i = 0; i < 28; i++) {
            short p = triggerTable[(i << 3) + 1];
            // An entry requiring progress 5 is satisfied once counters2 for this event type is 1,
            // because the progress value it is compared with is overwritten.
            int[] progress = {GameScreen.levelY, GameScreen.levelZ, GameScreen.lastPage};
            if ((triggerTable[(i << 3) + 1] == 5) && (GameScreen.counters2[eventType] == 1)) {
                progress[eventType] = 5;
            }
            if ((doneFlags[i] != 0) || (triggerTable[(i << 3)] != eventType) || (triggerTable[(i << 3) + 2] != param1) || (triggerTable[(i << 3) + 3] != param2) || ((eventType == 0) && (progress[0] != p)) || ((eventType == 1) && (!GameScreen.flagB || (progress[1] != p))) || ((eventType == 2) && (!GameScreen.flagC || (progress[2] != p)))) {
                continue;
            }
            // Entries whose second parameter is 2 also need the focused widget's data[20] to
            // equal param1; if it does not, the scan goes on to later entries.
            if (triggerTable[(i << 3) + 3] != 2) {
                GameScreen.showDialog(triggerTable[(i << 3) + 4], triggerTable[(i << 3) + 5], 16384, GameScreen.getScreenWidth() >> 1, triggerTable[(i << 3) + 7]);
                doneFlags[i] = 1;
                running = true;
                return true;
            }
            if ((GameScreen.focusedWidget == null) || (GameScreen.focusedWidget.data[20] != param1)) {
                continue;
            }
            GameScreen.showDialog(triggerTable[(i << 3) + 4], triggerTable[(i << 3) + 5], 16384, GameScreen.getScreenWidth() >> 1, triggerTable[(i << 3) + 7]);
            doneFlags[i] = 1;
            running = true;
            return true;
        }
        // With no table match, entries 28 to 35 chain off earlier ones. Each finished entry of 19,
        // 20, 22, 23, 25 and 26 unlocks a popup from entries 30 to 35. Entries 21, 24 and 27, with
        // baseLevel at least 84, unlock dialog 28, which in turn unlocks popup 29. The else-if
        // chain fires at most one per call, and setting its flag lets the next call reach the
        // following one.
        if ((doneFlags[19] == 1) && (doneFlags[30] == 0)) {
            GameScreen.showPopup(triggerTable[244], triggerTable[245]);
            doneFlags[30] = 1;
            running = true;
            triggered = true;
        } else if ((doneFlags[20] == 1) && (doneFlags[31] == 0)) {
            GameScreen.showPopup(triggerTable[252], triggerTable[253]);
            doneFlags[31] = 1;
            running = true;
            triggered = true;
        } else if ((doneFlags[22] == 1) && (doneFlags[32] == 0)) {
            GameScreen.showPopup(triggerTable[260], triggerTable[261]);
            doneFlags[32] = 1;
            running = true;
            triggered = true;
        } else if ((doneFlags[23] == 1) && (doneFlags[33] == 0)) {
            GameScreen.showPopup(triggerTable[268], triggerTable[269]);
            doneFlags[33] = 1;
            running = true;
            triggered = true;
        } else if ((doneFlags[25] == 1) && (doneFlags[34] == 0)) {
            GameScreen.showPopup(triggerTable[276], triggerTable[277]);
            doneFlags[34] = 1;
            running = true;
            triggered = true;
        } else if ((doneFlags[26] == 1) && (doneFlags[35] == 0)) {
            GameScreen.showPopup(triggerTable[284], triggerTable[285]);
            doneFlags[35] = 1;
            running = true;
            triggered = true;
        } else if ((doneFlags[21] == 1) && (doneFlags[24] == 1) && (doneFlags[27] == 1) && (GameScreen.baseLevel >= 84) && (doneFlags[28] == 0)) {
            GameScreen.showDialog(triggerTable[228], triggerTable[229], 16384, GameScreen.getScreenWidth() >> 1, triggerTable[231]);
            doneFlags[28] = 1;
            running = true;
            triggered = true;
        } else if ((doneFlags[28] == 1) && (doneFlags[29] == 0)) {
            GameScreen.showPopup(triggerTable[236], triggerTable[237]);
            doneFlags[29] = 1;
            running = true;
            triggered = true;
        }
        return triggered;
    }

    DialogPanel() {
    }

    /**
     * Prepares the panel to show texts startIndex to endIndex inclusive. A non-null entity makes
     * it a speech bubble above that entity, and an entity of type 16 with data[7] 154 is
     * replaced by RunnerLevel.player. A null entity gives the full-screen box. duration is the tick
     * budget, and negative values count as 0.
     */
    final void start(Entity entity, Sprite layout, int startIndex, int endIndex, int duration, int triggerKey, int cx, int cy) {
        // free hides the panel and drops its entity and layout before the new values are set.
        free();
        child = null;
        if ((entity != null) && (entity.type == 16) && (entity.data[7] == 154)) {
            speaker = RunnerLevel.player;
        } else {
            speaker = entity;
        }
        textLayout = layout;
        GameScreen.playSound(39);
        index = startIndex;
        currentIndex = startIndex;
        this.endIndex = endIndex;
        key = triggerKey;
        centerX = cx;
        centerY = cy;
        lastKeys = 0;
        if (duration <= 0) {
            this.delay = 0;
        } else {
            this.delay = duration;
        }
        ticks = 0;
        lineOffset = 0;
        active = true;
        waiting = true;
        // Clearing the static portraits means the first '#' string rebuilds them; a child's start
        // also discards the parent's portraits and box sprite.
        leftSprite = null;
        rightSprite = null;
        textSprite = null;
        textSprite = new Animation(GameScreen.effects[3], 0, 0);
        arrowSprite = null;
        arrowSprite = new Animation(GameScreen.effects[3], 0, 0);
        arrowSprite.setAnim(3, -1);
        if (this.speaker != null) {
            // boxOffset is measured from the entity argument, not from speaker: the bounds difference
            // is shifted right by 8, and 10 px is added as the gap above the entity.
            entity.getCollisionRect();
            boxOffset = ((entity.bbox[3] - entity.bbox[1]) >> 8) + 10;
            showText(1, getString(), 280, 35);
            // Bubbles are always timed, so a delay of 0 becomes 30 ticks.
            if (this.delay == 0) {
                this.delay = 30;
            }
            if (this.delay > 0) {
                // Spreads the budget over pages of four lines. Example: 9 lines and delay 30 give
                // (9 - 1) / 4 + 1 = 3 pages, so 10 ticks each; 0 lines count as 1 and keep the
                // full delay.
                this.delay /= ((this.glyphs[0] > 0 ? this.glyphs[0] : 1) - 1) / 4 + 1;
            }
            scrollOffset = 0;
        } else {
            width = 480;
            height = 90;
            scrollOffset = 0;
            tailHandled = false;
            showText(0, getString(), this.width, this.height);
            waiting = true;
            // An untimed full-screen dialog pauses the running script, and update resumes it when
            // a panel with delay 0 is torn down.
            if (this.delay == 0) {
                ScriptRunner sr = ScriptRunner.current;
                if (sr != null) {
                    sr.pause();
                }
            }
            if (this.delay > 0) {
                this.delay /= ((this.glyphs[0] > 0 ? this.glyphs[0] : 1) - 1) / 4 + 1;
            }
            GameScreen.playSound(39);
        }
        visible = true;
        // Phase 0 parks the portraits off-screen so update can slide them in.
        setPhase(0);
    }

    /**
     * Follows the child chain while the child holds control and draws only that panel; if any
     * panel on the way is not visible, nothing is drawn.
     */
    final void draw() {
        DialogPanel p = this;
        while (p.visible) {
            if (p.child != null && p.child.waiting) {
                p = p.child;
                continue;
            }
                if (p.speaker != null) {
                    // Box width is the widest line from lineOffset to the end of the wrapped text,
                    // plus 10 px, with a minimum of 200. The third value of each line record is
                    // read as its width; records are 5 shorts long with extended glyphs and 4
                    // otherwise.
                    int maxW = 0;
                    for (int i = p.lineOffset; i < p.glyphs[0]; i++) {
                        int step = Sprite.wideLineRecords ? 5 : 4;
                        if (p.glyphs[step * i + 1 + 2] > maxW) {
                            maxW = p.glyphs[step * i + 1 + 2];
                        }
                    }
                    maxW += 10;
                    if (maxW < 200) {
                        maxW = 200;
                    }
                    // Height covers at most four lines, plus 10 px of padding above and below.
                    int lineCount = p.glyphs[0] < 4 ? p.glyphs[0] : 4;
                    int boxH = lineCount * (p.textLayout.getLineHeight() + p.textLayout.getLineSpacing()) + 10 + 10;
                    if (!Entity.isInCamera(p.speaker.getCollisionRect())) {
                        p.speaker.updateScreenPos();
                    }
                    int bx = p.speaker.screenX - maxW / 2;
                    int by = p.speaker.screenY - p.boxOffset - boxH - 10;
                    // Keeps the right edge at 798 or less. Example: an entity at screenX 750 with
                    // a 200 px box gives bx 650, whose right edge of 850 exceeds 798, so bx
                    // becomes 598.
                    if (bx + maxW > 798) {
                        bx = 800 - maxW - 2;
                    }
                    // The left edge is clamped to 2 first, then the top. A box that would start
                    // above the screen moves to y 50 if the entity is off-screen or at a negative
                    // coordinate, and to y 0 otherwise. The 5 px widening in gameMode 15 comes
                    // after clamping.
                    if (bx < 2) {
                        bx = 2;
                    }
                    by = (!Entity.isInCamera(p.speaker.getCollisionRect()) || p.speaker.screenY < 0 || p.speaker.screenX < 0) ? (by < 0 ? 50 : by) : (by >= 0 ? by : 0);
                    if (GameScreen.gameMode == 15) {
                        maxW += 5;
                    }
                    GLLib.setColor(0xffffff);
                    GLLib.fillRoundRect(bx, by, maxW, boxH, 14, 14);
                    GLLib.setColor(0x868686);
                    GLLib.drawRoundRect(bx, by, maxW, boxH, 14, 14);
                    // The pointer tip x follows the entity but is clamped to 2..795.
                    int tx;
                    if (p.speaker.screenX <= 0) {
                        tx = 2;
                    } else if (p.speaker.screenX >= 795) {
                        tx = 795;
                    } else {
                        tx = p.speaker.screenX;
                    }
                    int ty = by + boxH;

                    boolean drawBottomPointer;
                    int pointerX;
                    // && binds tighter than ||, so the pointer's base goes left of the tip when
                    // the entity is flipped and past x 30, or when it is at x 765 or more.
                    // Otherwise the base goes right, and for actors[19] the tip moves 60 px right.
                    if (p.speaker.hasBit1() && p.speaker.screenX > 30 || p.speaker.screenX >= 765) {
                        drawBottomPointer = true;
                        pointerX = tx;
                    } else {
                        if (p.speaker != null && p.speaker.sprite == GameScreen.actors[19]) {
                            tx += 60;
                        }
                        drawBottomPointer = false;
                        pointerX = tx;
                    }

                    if (drawBottomPointer) {
                        GLLib.setColor(0xffffff);
                        GLLib.fillTriangle(pointerX - 23, ty, pointerX - 8, ty, pointerX - 1, ty + 11);
                        GLLib.setColor(0x868686);
                        GLLib.drawLine(pointerX - 24, ty, pointerX, ty + 12);
                        GLLib.drawLine(pointerX - 7, ty, pointerX, ty + 12);
                    } else {
                        GLLib.setColor(0xffffff);
                        GLLib.fillTriangle(pointerX + 8, ty, pointerX + 23, ty, pointerX + 1, ty + 11);
                        GLLib.setColor(0x868686);
                        GLLib.drawLine(pointerX + 7, ty, pointerX, ty + 12);
                        GLLib.drawLine(pointerX + 24, ty, pointerX, ty + 12);
                    }
                    p.textLayout.setFont(1);
                    // In gameMode 17 the text is anchored at the box's inner right edge with 24 as
                    // the last argument; otherwise it is anchored at the inner left edge with 20.
                    if (GameScreen.gameMode == 17) {
                        p.textLayout.drawWrapped(GameScreen.graphics, p.getString(), p.glyphs, (bx - 5) + maxW, by + 5, p.lineOffset, 4, 24);
                    } else {
                        p.textLayout.drawWrapped(GameScreen.graphics, p.getString(), p.glyphs, bx + 5, by + 5, p.lineOffset, 4, 20);
                    }
                    // The page arrow sits in the box's lower right corner and animates by the
                    // frame time.
                    arrowSprite.setPosition(bx + maxW - 35, by + boxH - 10);
                    arrowSprite.draw();
                    arrowSprite.update(GameScreen.frameDelta);
                } else {
                    // Full-screen mode re-wraps the current string every frame with font row 1, so
                    // glyphs always matches what getString returns.
                    p.showText(1, p.getString(), p.width, p.height);
                    if (leftSprite != null) {
                        leftSprite.draw();
                    }
                    if (rightSprite != null) {
                        rightSprite.draw();
                    }
                    // Phase 2 shows only the fading box, phases 3 and 4 add the text, and phase 4
                    // also adds the page arrow. Phases 0 and 1 show only the sliding portraits.
                    switch (phase) {
                        case 2:
                            textSprite.draw();
                            break;
                        case 3:
                            textSprite.draw();
                            if (GameScreen.gameMode == 17) {
                                p.textLayout.drawWrapped(GameScreen.graphics, p.getString(), p.glyphs, p.centerX + (p.width >> 1), p.centerY + 12, p.lineOffset, 4, 24);
                            } else {
                                p.textLayout.drawWrapped(GameScreen.graphics, p.getString(), p.glyphs, p.centerX - (p.width >> 1), p.centerY + 12, p.lineOffset, 4, 20);
                            }
                            break;
                        case 4:
                            textSprite.draw();
                            if (GameScreen.gameMode == 17) {
                                p.textLayout.drawWrapped(GameScreen.graphics, p.getString(), p.glyphs, p.centerX + (p.width >> 1), p.centerY + 12, p.lineOffset, 4, 24);
                            } else {
                                p.textLayout.drawWrapped(GameScreen.graphics, p.getString(), p.glyphs, p.centerX - (p.width >> 1), p.centerY + 12, p.lineOffset, 4, 20);
                            }
                            arrowSprite.draw();
                            arrowSprite.update(GameScreen.frameDelta);
                            break;
                        default:
                            break;
                    }
                    if (p.delay <= 0) {
                        int k = p.key;
                    }
                }
            break;
        }
    }

    final void onPause() {
    }

    final boolean isActive() {
        return visible;
    }

    /**
     * Hides the panel and drops its entity and layout; the child and the counters are left to the
     * caller.
     */
    final void free() {
        speaker = null;
        textLayout = null;
        visible = false;
    }

    /**
     * Advances the panel by one tick, updating the child first. A panel that has handed control
     * away (waiting false) takes it back once its child stops waiting; until then it does nothing
     * while it is still active.
     */
    final void update() {
        if (!visible) {
            return;
        }
        if (child != null) {
            boolean childHeld = child.waiting;
            child.update();
            // A child that hands control back has taken this tick's press; the next text waits
            // for another.
            if (childHeld && !child.waiting) {
                return;
            }
        }
        if (!waiting) {
            if (child != null && !child.waiting) {
                waiting = true;
            } else if (active) {
                return;
            }
        }
        // Bubble mode: ticks count up to delay, and a key press while input is not blocked jumps
        // straight to delay. Each time delay is reached, the next four lines are shown. Past the
        // last line the next text id follows, and after endIndex the panel hides, frees its child
        // and resumes the script.
        if (speaker != null) {
            ticks++;
            if (ticks <= delay && (!GameScreen.isAnyKeyPressed() || GameScreen.isInputBlocked())) {
            } else {
                ticks = delay;
                GameScreen.playSound(39);
            }
            // Example: 10 lines give lineOffset 0, then 4, then 8; at 8, 8 + 4 is not below 10, so
            // the next string comes.
            if (ticks == delay) {
                glyphs = textLayout.wrapText(getString(), 280, 0);
                if (lineOffset + 4 < glyphs[0]) {
                    lineOffset += 4;
                    GameScreen.playSound(39);
                    ticks = 0;
                } else {
                    if (currentIndex < endIndex) {
                        currentIndex++;
                        lineOffset = 0;
                        ticks = 0;
                        glyphs = textLayout.wrapText(getString(), 280, 0);
                        GameScreen.playSound(39);
                        return;
                    }
                    active = false;
                    free();
                    if (child != null) {
                        child.free();
                    }
                    child = null;
                    if (ScriptRunner.current != null) {
                        ScriptRunner.current.resume();
                    }
                }
            }
            // Bubble mode never runs the phase animation below.
            return;
        }
        
        switch (phase) {
            case 0:
                if (leftSprite != null) {
                    leftX = -160;
                    leftSprite.setPosition(leftX, leftY);
                }
                if (rightSprite != null) {
                    rightX = GameScreen.getScreenWidth() + 160;
                    rightSprite.setPosition(rightX, rightY);
                }
                textSprite.setPosition(centerX, centerY);
                setPhase(1);
                return;
            case 1:
                // Each tick slides the left portrait 30 px right until its x reaches 0. The right
                // one moves 30 px left until its right edge meets the screen edge, using its
                // current frame width. A missing portrait counts as done. From -160 the left one
                // takes six ticks: -130, -100, -70, -40, -10, then 20, which is clamped to 0.
                if (leftSprite != null) {
                    if (!leftDone) {
                        leftX += 30;
                        if (leftX >= 0) {
                            leftX = 0;
                            leftDone = true;
                        }
                        leftSprite.setPosition(leftX, leftY);
                    }
                } else {
                    leftDone = true;
                }
                if (rightSprite != null) {
                    if (!rightDone) {
                        rightX -= 30;
                        int w = rightSprite.getSprite().getFrameWidth(rightSprite.getSpriteFrame());
                        if (rightX + w <= GameScreen.getScreenWidth()) {
                            rightX = GameScreen.getScreenWidth() - w;
                            rightDone = true;
                        }
                        rightSprite.setPosition(rightX, rightY);
                    }
                } else {
                    rightDone = true;
                }
                if (leftDone && rightDone) {
                    setPhase(2);
                }
                return;
            case 2:
                // Fades the box in by 20 per tick, starting from the 20 that setPhase set: 40, 60,
                // 80, then 100 switches to phase 3 with alpha clamped at 100.
                timer += 20;
                if (timer >= 100) {
                    setPhase(3);
                    timer = 100;
                }
                textSprite.setAlpha(timer);
                return;
            case 3:
                // Phase 3 lasts one tick, drawn with text but without the page arrow.
                setPhase(4);
                return;
            case 4:
                if (leftSprite != null) {
                    leftSprite.update(GameScreen.frameDelta);
                }
                if (active && scrollOffset < 0) {
                    scrollOffset += 8;
                    if (scrollOffset >= 0) {
                        scrollOffset = 0;
                    }
                } else if (!active) {
                    if (!isTail()) {
                        free();
                        if (child != null) {
                            child.free();
                        }
                        child = null;
                        if (delay == 0) {
                            ScriptRunner sr = ScriptRunner.current;
                            if (sr != null) {
                                sr.resume();
                            }
                        }
                    }
                } else {
                    // The tick count is capped at delay so the timed check below matches exactly.
                    // Untimed panels (delay 0 or less) advance on the key flag or on a touch
                    // anywhere on the screen.
                    ticks++;
                    if (ticks > delay) {
                        ticks = delay;
                    }
                    if ((delay > 0 && ticks == delay) || (delay <= 0 && (GLLib.isKeyPressed(key) || GLLib.isTouchInRect(2, 0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight())))) {
                        lastKeys = GLLib.keysHeld;
                        if (speaker != null) {
                            showText(1, getString(), 280, 0);
                        } else {
                            GameScreen.playSound(39);
                            showText(0, getString(), width, height);
                        }
                        // If more wrapped lines remain, the next four are shown. Otherwise the
                        // panel moves to the next text id; index tracks the furthest id dispatched
                        // and is first synced up to currentIndex.
                        if (lineOffset + 4 < glyphs[0]) {
                            lineOffset += 4;
                            GameScreen.playSound(39);
                            ticks = 0;
                        } else if (currentIndex < endIndex && index < endIndex) {
                            if (index < currentIndex) {
                                index = currentIndex;
                            }
                            index++;
                            if (isTail()) {
                                if (GameScreen.getText(index).startsWith("#") && GameScreen.getText(index).charAt(1) != '0') {
                                    GameScreen.playSound(39);
                                    currentIndex++;
                                    lineOffset = 0;
                                    ticks = 0;
                                    showText(textLayout.getFont(), getString(), width, 0);
                                } else {
                                    waiting = false;
                                    current.waiting = true;
                                    current.currentIndex = index;
                                }
                            } else if (GameScreen.getText(index).startsWith("#")) {
                                if (GameScreen.getText(index).charAt(1) != '0') {
                                    if (child == null) {
                                        child = new DialogPanel();
                                        child.start(null, textLayout, index, endIndex, delay, key, 0, 0);
                                    } else {
                                        child.waiting = true;
                                        child.currentIndex = index;
                                    }
                                    waiting = false;
                                } else {
                                    if (child != null) {
                                        waiting = true;
                                        child.waiting = false;
                                    }
                                    if (GameScreen.getText(index).charAt(4) != GameScreen.getText(index - 1).charAt(4)) {
                                        setPhase(2);
                                    }
                                    GameScreen.playSound(39);
                                    currentIndex++;
                                    lineOffset = 0;
                                    ticks = 0;
                                    showText(textLayout.getFont(), getString(), width, 0);
                                }
                            } else {
                                GameScreen.playSound(39);
                                currentIndex++;
                                lineOffset = 0;
                                ticks = 0;
                                showText(textLayout.getFont(), getString(), width, 0);
                            }
                        } else if (isTail()) {
                            resetState();
                            current.resetState();
                        } else {
                            resetState();
                            if (child != null) {
                                child.resetState();
                            }
                        }
                    }
                }
                return;
        }
    }
    /**
     * One flag per trigger entry, set to 1 once its dialog or popup has been shown; slots 0 to 35
     * are used here.
     */
    public static int[] doneFlags = new int[45];
    // 8 shorts per trigger: event type, required progress, two parameters, first and last text id, unused, y position
    private static short[] triggerTable = new short[] {0, 0, 0, 2, 651, 652, 153, 40, 0, 0, 5, 2, 653, 657, 153, 40, 0, 0, 2, 2, 658, 659,
            153, 40, 0, 0, 6, 2, 660, 661, 153, 40, 0, 0, 1, 2, 662, 662, 153, 40, 0, 0, 4, 2, 663, 664, 153, 40, 0, 2,
            4, 2, 665, 667, 153, 40, 1, 0, 2, 2, 668, 668, 153, 40, 1, 0, 0, 2, 670, 672, 153, 40, 1, 0, 6, 2, 673, 674,
            153, 40, 1, 0, 5, 2, 676, 678, 153, 40, 1, 0, 1, 2, 679, 679, 153, 40, 1, 2, 4, 2, 680, 682, 153, 40, 2, 0,
            0, 2, 683, 686, 153, 40, 2, 0, 2, 2, 687, 688, 153, 40, 2, 0, 6, 2, 689, 690, 153, 40, 2, 0, 5, 2, 691, 694,
            153, 40, 2, 0, 1, 2, 695, 696, 153, 40, 2, 2, 4, 2, 697, 699, 153, 40, 0, 1, 4, 4, 824, 825, 153, 40, 0, 2,
            4, 4, 828, 831, 153, 40, 0, 5, 4, 4, 833, 836, 153, 40, 1, 1, 4, 4, 837, 838, 153, 40, 1, 2, 4, 4, 840, 843,
            153, 40, 1, 5, 4, 4, 845, 849, 153, 40, 2, 1, 4, 4, 850, 852, 153, 40, 2, 2, 4, 4, 854, 856, 153, 40, 2, 5,
            4, 4, 858, 861, 153, 40, 4, -1, -1, -1, 862, 864, 153, 40, 4, -1, -1, -1, 865, 866, 153, 40, 4, -1, -1, -1,
            826, 827, 153, 40, 4, -1, -1, -1, 826, 832, 153, 40, 4, -1, -1, -1, 826, 839, 153, 40, 4, -1, -1, -1, 826,
            844, 153, 40, 4, -1, -1, -1, 826, 853, 153, 40, 4, -1, -1, -1, 826, 857, 153, 40, 4, -1, -1, -1, 734, 923,
            153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734, 923, 153,
            40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40, 4,
            -1, -1, -1, 734, 923, 153, 40, 4, -1, -1, -1, 734, 923, 153, 40};
    /**
     * Set while a triggered dialog or popup is up. tryTrigger does nothing while it is true, and
     * tickCurrent clears it when the current panel hides.
     */
    private static boolean running = false;
    /**
     * The panel that drawCurrent and tickCurrent work on.
     */
    static DialogPanel current = null;
    /**
     * Text id being shown; index is the furthest id handed on, and endIndex is the last id,
     * inclusive.
     */
    private int currentIndex;
    private int index;
    private int endIndex;
    /**
     * Key mask tested through GLLib.isKeyPressed to advance an untimed panel.
     */
    int key;
    /**
     * Ticks per page of four lines; 0 or less means the panel waits for input.
     */
    private int delay = 0;
    private int ticks = 0;
    /**
     * Index of the first wrapped line shown, stepped by 4.
     */
    private int lineOffset = 0;
    private boolean visible = false;
    /**
     * False while control has been handed to another panel; while it is false and the panel is
     * active, update returns early.
     */
    private boolean waiting = true;
    private boolean tailHandled = false;
    /**
     * Full-screen animation phase, 0 to 4, shared by all panels.
     */
    private static int phase = 0;
    /**
     * Wrapped text: the line count at index 0, then one record per line.
     */
    private short[] glyphs = new short[Sprite.wrapResultLength];
    /**
     * True while text remains; clearing it leads update to tear the panel down.
     */
    private boolean active = false;
    private int scrollOffset = 0;
    /**
     * Holds GLLib.keysHeld from the moment the text last advanced.
     */
    int lastKeys;
    /**
     * Entity the bubble points at; null selects full-screen mode, and free clears it.
     */
    private Entity speaker = null;
    /**
     * Sprite used as the font for wrapping and drawing.
     */
    private Sprite textLayout = null;
    private DialogPanel child = null;
    /**
     * Space kept between the entity's screen y and the bubble, derived from its bounds in start.
     */
    private int boxOffset;
    /**
     * Centre of the full-screen box; getString moves centerX 90 px off screen centre according to
     * the speaker side.
     */
    private int centerX;
    private int centerY;
    /**
     * Portrait positions; y stays at 160 while x is animated in phase 1.
     */
    private static int leftX = 0;
    private static int leftY = 160;
    private static int rightX = 0;
    private static int rightY = 160;
    /**
     * Set when each portrait has finished sliding in during phase 1.
     */
    private static boolean leftDone = false;
    private static boolean rightDone = false;
    private static Animation textSprite = null;
    /**
     * Box alpha during the fade, from 20 to 100.
     */
    private int timer = 100;
}
