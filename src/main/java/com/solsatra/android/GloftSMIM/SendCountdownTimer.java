/*
 * Logs the seconds left at each countDownInterval while a sent result is awaited; at the end of
 * the countdown it sets the SMS flags to failed and calls finish on the sender.
 */
package com.solsatra.android.GloftSMIM;

import android.os.CountDownTimer;

public class SendCountdownTimer extends CountDownTimer {
   private final SMSSender sender;

   public SendCountdownTimer(SMSSender sender, long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      this.sender = sender;
   }

   public void onTick(long millisUntilFinished) {
      // The integer division truncates, so 2999 ms left logs as 2 s.
      PrefsUtil.log("***** waiting for SMS_SENT: " + millisUntilFinished / 1000L + " s *****");
   }

   // No sent result in time: the purchase failed.
   public void onFinish() {
      PrefsUtil.log("***** SMS timeout *****");
      SMS.smsSent = false;
      SMS.smsFailed = true;
      this.sender.finish();
   }
}
