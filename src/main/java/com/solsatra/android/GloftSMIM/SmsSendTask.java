/*
 * Runnable that calls sendSms on the sender it was built with, each time it runs.
 */
package com.solsatra.android.GloftSMIM;

public class SmsSendTask implements Runnable {
   private final SMSSender sender;

   public SmsSendTask(SMSSender sender) {
      this.sender = sender;
   }

   public void run() {
      this.sender.sendSms();
   }
}
