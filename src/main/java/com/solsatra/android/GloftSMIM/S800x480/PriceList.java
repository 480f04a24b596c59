/*
 * Keeps PriceItem objects parsed from JSON maps, in input order, and returns a price by its
 * position.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.util.Vector;

public final class PriceList{
    Vector prices = new Vector();

    public final int load(JsonMap[] priceJsons){
        int result = 0;
        // Each load replaces the list, and an item whose parse failed is still added, so positions
        // match the input array.
        prices.removeAllElements();
        for (int j = 0; j < priceJsons.length; j++){
            PriceItem priceItem = new PriceItem();
            priceItem.parse(priceJsons[j]);
            prices.addElement(priceItem);
        }
        return result;
    }

    public final double getPrice(int index){
        // An index at or past the end gives 0.0.
        return (index < prices.size()) ? ((PriceItem)prices.elementAt(index)).price : 0.0D;
    }
}
