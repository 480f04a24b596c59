/*
 * Runs one enemy's per-state work through a single switch. State -1 sets the enemy up: it runs
 * state 5 for its bounds, picks flags and an action, and may attach a script chosen by params[25].
 * State 0 advances that script, or does the normal update when there is none. State 2 draws the
 * enemy, 4 updates it, and 5 rebuilds bounds from the spawn area. isInView then tests blocking at
 * 256 below the bottom bound, using either both edges or fixedX.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public class Enemy extends Entity {
    static int cameraX;
    private Animation camera;
    int[] bounds = new int[4];
    int animValue = 100;

	public final void handleState(int state, int groupId, int direction) {
		switch (state) {
             case -1:
                 // State 5 runs first so the bounds are filled before the flag, action and script
                 // setup below.
                 handleState(5, -1, -1);
                 if (params[7] == 0) {
                     beginAction(GLLib.randomRange(0, 3) + 0);
                 }
                 if ((params[7] == 6 || isModeTwentyTwo() || isModeEighteen() || isModeSixteen()) && !Game.isModeSeven()) {
                     addFlags(1024);
                 }
                 setActionPhase(0);
                 if (isActiveGameplay()) {
                     setState(8);
                 }
                 // A result of -1 means no script index was found for params[25], and the script
                 // field is left as it was.
                 int scriptIndex = ScriptRunner.findIndex(params[25]);
                 if (scriptIndex != -1) {
                     this.script = null;
                     this.script = new ScriptRunner();
                     this.script.ownerId = this.ownerId;
                     this.script.play(scriptIndex);
                     this.script.activate();
                 }
                 startAnimation(0);
                 if (this.sprite == Game.fonts[25]) {
                     showHint(1);
                 }
                 break;
             case 0:
                 // A running script takes over the whole update, so the camera, the mode-0 update
                 // and the queued action only run without one.
                 if (this.script != null) {
                     this.script.advance();
                 } else {
                     if (this.sprite == Game.fonts[25]) {
                         this.camera.update(Game.frameStep);
                     }
                     if (Player.player.mode == 0) {
                         updateState2();
                     }
                     flushQueuedAction();
                     // cameraX is shifted left by 8 to match the scale of coords[2], and state 8
                     // is dropped once coords[2] falls below it.
                     if (hasState(8) && this.coords[2] < (cameraX << 8)) {
                         clearState(8);
                     }
                 }
                 break;
             case 1:
             case 3:
             default:
                 break;
             case 2:
                 applyAnimValue(this.animValue);
                 pushMove(this.posX, this.posY);
                 if (this.sprite == Game.fonts[25]) {
                     this.camera.setPosition(this.posX, this.posY);
                     this.camera.draw();
                 }
                 setStepIndex();
                 // The null check comes first because Player.player is dereferenced to reach
                 // entities[0].
                 if (Player.player != null && this == Player.player.entities[0]) {
                     Player.refreshEntities();
                 }
                 break;
             case 4:
                 updateState();
                 break;
             case 5:
                 setMode(-1);
                 spawnGroup(Enemy.spawnArea, 0);
                 computeBounds(this.bounds);
                // take the bounds from the spawn area
                this.bounds[0] = Enemy.spawnArea[0];
                this.bounds[1] = Enemy.spawnArea[1];
                this.bounds[2] = Enemy.spawnArea[2];
                this.bounds[3] = Enemy.spawnArea[3];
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
            result = isBlockedAt(fixedX, this.bounds[3] + (256), useX);
        }
        return result;
    }


}
