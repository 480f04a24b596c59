/*
 * Parses one store price entry from a JSON map: item name, quantity, replaced quantity, optional
 * category strings and optional billing methods. Each billing method becomes a SlotPair whose
 * first PriceList holds the "price" array and whose second holds the "replaced_price" array, and
 * the pairs are collected in an ItemList. parse returns 0, or a negative code when a required key
 * is missing or a present billing_methods value yields no methods.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.util.Vector;

public final class PriceEntry
{
  int quantity;
  String itemName;
  private Vector categories = new Vector();
  private ItemList billingMethods = new ItemList();
  private int categoryCount;
  /**
   * Stays -1 unless replaced_quantity is read as an int.
   */
  int replacedQuantity = -1;

  public final int parse(JsonMap json)
  {
    Object value = json.getValue("item");
    if (value == null)
      return Integer.MIN_VALUE + 2;
    itemName = ((String)value);
    if (json.getValue("quantity") == null)
      return Integer.MIN_VALUE + 2;
    // If getInt throws, quantity keeps 0 and parsing goes on; only a missing key returns the error
    // code.
    try
    {
      quantity = json.getInt("quantity");
    }
    catch (Exception e)
    {
    }
    if (json.getValue("replaced_quantity") == null)
      return Integer.MIN_VALUE + 2;
    try
    {
      replacedQuantity = json.getInt("replaced_quantity");
    }
    catch (Exception e)
    {
    }
    value = json.getValue("category");
    // Categories are appended and never cleared, so parsing twice into one entry accumulates them;
    // a non-array value is skipped.
    if ((value != null) && (value.getClass().isArray()))
    {
      Object[] categoryValues = (Object[])value;
      categoryCount = categoryValues.length;
      for (int i = 0; i < categoryCount; i++)
        categories.addElement((String)categoryValues[i]);
    }
    value = json.getValue("billing_methods");
    if (value != null)
    {
      if (value.getClass().isArray())
      {
        Object[] methodValues = (Object[])value;
        // Casting an element that is not a JsonMap throws ClassCastException, and parse does not
        // catch it.
        JsonMap[] methods = new JsonMap[methodValues.length];
        for (int j = 0; j < methodValues.length; j++)
          methods[j] = (JsonMap)methodValues[j];
        ItemList methodList = billingMethods;
        methodList.items.removeAllElements();
        for (int j = 0; j < methods.length; j++)
        {
          SlotPair billingMethod = new SlotPair();
          JsonMap methodJson = methods[j];
          // A missing type, name or price each calls reset on the method, but the method is still
          // appended to the list below.
          if (methodJson.getValue("type") == null)
            billingMethod.reset();
          if (methodJson.getValue("name") == null)
            billingMethod.reset();
          Object priceValue = methodJson.getValue("price");
          if (priceValue != null)
          {
            if (priceValue.getClass().isArray())
            {
              Object[] priceValues = (Object[])priceValue;
              JsonMap[] priceJsons = new JsonMap[priceValues.length];
              int k = 0;
              while (k < priceValues.length)
              {
                priceJsons[k] = ((JsonMap)priceValues[k]);
                k++;
              }
              billingMethod.first.load(priceJsons);
            }
          }
          else
            billingMethod.reset();
          // With "price": [] the first list stays empty, so replaced_price is not read.
          if (billingMethod.first.prices.size() > 0)
          {
            Object replacedValue = methodJson.getValue("replaced_price");
            if ((replacedValue != null) && (replacedValue.getClass().isArray()))
            {
              Object[] replacedValues = (Object[])replacedValue;
              JsonMap[] replacedJsons = new JsonMap[replacedValues.length];
              int k = 0;
              while (k < replacedValues.length)
              {
                replacedJsons[k] = ((JsonMap)replacedValues[k]);
                k++;
              }
              billingMethod.second.load(replacedJsons);
            }
          }
          methodList.items.addElement(billingMethod);
        }
      }
      // This check sits inside the billing_methods branch, so an entry without that key still
      // returns 0.
      if (billingMethods.items.size() <= 0)
        return Integer.MIN_VALUE + 2;
    }
    return 0;
  }

  public final SlotPair getBillingMethod(int index)
  {
    ItemList methodList = billingMethods;
    return (0 <= index && index < methodList.items.size()) ? (SlotPair)methodList.items.elementAt(index) : null;
  }
}
