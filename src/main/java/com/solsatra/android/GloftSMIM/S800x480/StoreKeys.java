/*
 * Holds fixed tables of record store names, currency names and numeric codes, and reads the last
 * billed amount back from a record store. loadRecord opens the named store through
 * javax.microedition.rms.RecordStore and reads record 1 as text when getNumRecords() is above zero.
 * It then calls closeAll() whatever happened, and getLastAmount parses the text it returns as a
 * long.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class StoreKeys
{
  /**
   * getLastAmount reads index 13, so reordering this array changes which store it opens.
   */
  private static String[] recordNames = { "rmsSMS", "Cm1zY2", "rmsPackageId", "rmsAvailableProfiles", "rmsRedeemUnlocked", "rmsItemType", "rmsUnlocked", "rmsMoneySpent", "rmsCurrentRegion", "rmsCurrentCarrier", "Cm1zY1", "rmsSMSCnt", "rmsLastBillingType", "rmsLastAmount" };
  private static String[] currencyNames = { "Cash", "Coin" };

  private static boolean ready = false;
  private static String[] smsCodes = { "2124", "2126", "2128", "2130", "3501", "3503", "3505", "3507", "3509", "3511" };
  private static String[] packageCodes = { "1152", "1154", "1049", "1156", "2741", "2743", "2745", "2878" };
  private static String[] profileCodes = { "1104", "1106", "1108", "1110" };
  private static String[] itemCodes = { "5133", "5031", "5033", "5135", "5229", "5231" };
  private static int[] quantities = { 100, 110, 120, 130, 140, 150 };
  private static int[] prices = { 199, 399, 999, 1999, 2999, 3999 };
  private static int[] amounts = { 25, 50, 100, 150 };

  // Reads the first record of the given record store, or null if there is none.
  private static String loadRecord(String recordName)
  {
    String result;
    try
    {
      // new String(record) below decodes the bytes with the platform default charset.
      javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(recordName, true);
      if (store.getNumRecords() > 0)
      {
        byte[] record = store.getRecord(1);
        if (record != null)
          result = new String(record);
        else
          result = null;
      }
      else
        result = null;
    }
    catch (Exception e)
    {
      // The message is built but neither kept nor printed, so the exception is dropped and null is
      // returned.
      new StringBuffer("PaySMS.rmsLoad: Exception: ").append(recordName).append(" ").append(e.toString()).toString();
      result = null;
    }
    // This call runs on both the success and the failure path, and its own exception is swallowed
    // so the loaded value is still returned.
    try
    {
      javax.microedition.rms.RecordStore.closeAll();
    }
    catch (Exception e)
    {
      new StringBuffer("PaySMS.rmsLoad: Exception: ").append(recordName).append(" ").append(e.toString()).toString();
    }

    return result;
  }

  /**
   * Returns the stored number, e.g. "250" gives 250, and 0 when the record is missing or its text
   * is not a valid long such as "12a".
   */
  public static long getLastAmount()
  {
    try
    {
      String value = loadRecord(recordNames[13]);
      if (value != null)
        return Long.parseLong(value);
    }
    catch (Exception e)
    {
    }
    return 0L;
  }
}
