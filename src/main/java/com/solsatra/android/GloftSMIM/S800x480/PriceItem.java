/*
 * Reads a currency and a price string from a JSON map; returns 0, or Integer.MIN_VALUE + 2 if a
 * key is missing or the price is non-numeric or negative.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class PriceItem {
    String currency = "";
    double price = 0;

    public final int parse(JsonMap json) {
        Object value = json.getValue("currency");
        if (value == null) {
            return Integer.MIN_VALUE + 2;
        }
        currency = ((String)value);
        value = json.getValue("price");
        if (value == null) {
            return Integer.MIN_VALUE + 2;
        }
        try {
            double d = Double.parseDouble((String)value);
            // The price is assigned before the sign check, so a negative price stays in the field
            // even though the error code is returned.
            price = d;
            if (d < 0d) {
                return Integer.MIN_VALUE + 2;
            }
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE + 2;
        }
        return 0;
    }
}
