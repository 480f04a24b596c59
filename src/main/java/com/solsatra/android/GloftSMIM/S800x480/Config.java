package com.solsatra.android.GloftSMIM.S800x480;

/**
 * Build settings of the 800x480 version.
 */
public class Config {
    /**
     * The screen is 800 pixels wide: the background tiles its far image across the width, and
     * sprite code 15 of the UI is drawn at that width.
     */
    static boolean wideScreen = true;

    /**
     * Tile layers hold two bytes per tile, with 0xffff for an empty tile (Animation.getTile gives
     * 65535 for it).
     */
    static boolean shortTiles = true;

    /**
     * Frames per second: one game frame is 62 ms (GameScreen.frameDelta), 16 frames a second.
     */
    static int fps = 16;

    /**
     * Layouts authored for 800 pixels are centred on a wider screen.
     */
    static boolean centreWideLayouts = true;
}
