/*
 * Holds two PriceList values; reset swaps both for new ones, just as the constructor creates them.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public class SlotPair {
    public SlotPair() {
        this.first = new PriceList();
        this.second = new PriceList();
    }

    public final void reset() {
        new String();
        new String();
        this.first = new PriceList();
        this.second = new PriceList();
    }

    PriceList first;
    PriceList second;
}
