/*
 * Parses the "prices" array of a JSON map into PriceEntry objects, replacing any earlier entries.
 * A missing or non-array "prices" gives a negative code, while a failed entry parse is not reported.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.util.Vector;

public final class StoreItems
{
  Vector entries = new Vector();

  public final int parse(JsonMap json)
  {
    int result = 0;
    entries.removeAllElements();
    if (json.getValue("prices") == null)
      result = Integer.MIN_VALUE + 2;
    else
    {
      JsonMap[] priceJsons;
      try
      {
        Object value = json.getValue("prices");
        if (value == null)
          throw new Exception(
            new StringBuffer("Key not found: ")
            .append("prices")
            .toString());
        Object[] values = (Object[])value;
        priceJsons = new JsonMap[values.length];
        for (int i = 0; i < values.length; i++)
          priceJsons[i] = ((JsonMap)values[i]);
      }
      catch (Exception e)
      {
        return Integer.MIN_VALUE + 2;
      }
      // Each entry is appended even when its own parse fails, so positions follow the JSON array.
      for (int i = 0; i < priceJsons.length; i++)
      {
        PriceEntry entry = new PriceEntry();
        entry.parse(priceJsons[i]);
        entries.addElement(entry);
      }
    }
    return result;
  }
}
