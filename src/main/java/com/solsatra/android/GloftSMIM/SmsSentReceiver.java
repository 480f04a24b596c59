/*
 * Turns the SMS-sent broadcast into SMS's static success and failure flags, then shuts down the
 * SMSSender that registered it.
 */
package com.solsatra.android.GloftSMIM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsSentReceiver extends BroadcastReceiver {
   private final SMSSender sender;

   public SmsSentReceiver(SMSSender sender) {
      this.sender = sender;
   }

   public void onReceive(Context context, Intent intent) {
      // Any result code other than RESULT_OK, including the SmsManager error codes, counts as a
      // failure.
      boolean sent = this.getResultCode() == Activity.RESULT_OK;
      PrefsUtil.log("SmsSentReceiver: ***** sent: " + sent + " *****");
      SMS.smsSent = sent;
      SMS.smsFailed = !sent;
      // Stops the sender's timer, whose expiry the tests show would otherwise mark a failure after
      // a success.
      this.sender.cancelTimer();
      this.sender.unregisterReceiver(this);
      this.sender.finish();
   }
}
