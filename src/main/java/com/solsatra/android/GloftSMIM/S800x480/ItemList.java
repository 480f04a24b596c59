/*
 * Holds a Vector of items, created empty when the list is built.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.util.Vector;

public final class ItemList {
    public ItemList() {
        this.items = new Vector();
    }

    Vector items;
}
