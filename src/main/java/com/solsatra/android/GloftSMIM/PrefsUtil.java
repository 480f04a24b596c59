/*
 * Static helpers: a debug log under the tag GloftSMIM, checks of an incoming SMS against the
 * billing number and unlock code held in SMS, and a boolean preference write.
 */
package com.solsatra.android.GloftSMIM;

import android.content.Context;
import android.util.Log;

public class PrefsUtil {
   static final String PREFERENCES_NAME = "GloftSMIM";

   public static void log(String message) {
      Log.d("GloftSMIM", message);
   }

   // The billing reply comes from the number the purchase SMS went to.
   public static boolean isBillingSender(String address) {
      return address != null && SMS.smsServerNumber != null && address.equals(SMS.smsServerNumber);
   }

   public static boolean isBillingReply(String body) {
      // Requires a non-empty unlock code, because contains with an empty code would match every
      // body.
      return body != null && SMS.unlockCode != null && SMS.unlockCode.length() > 0 && body.contains(SMS.unlockCode);
   }

   public static void savePreference(String key, boolean value) {
      // Uses Start.instance as the Context, so it can run only once that is set; commit writes
      // synchronously.
      Start.instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
   }
}
