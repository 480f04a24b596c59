package com.solsatra.android.GloftSMIM.S800x480;

/** The screen effect started when the level turns to run backwards. */
public class Effects {

    /** Time (GLLib.getCurrentTime) the last reverse started. */
    static long reverseStart;

    static void onReverseStart() {
        reverseStart = GLLib.getCurrentTime();
    }
}
