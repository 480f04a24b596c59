package com.solsatra.android.GloftSMIM;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;

public class SMSSender extends Activity {
   static CountDownTimer countDownTimer;
   Activity activity;
   private String serverNumber;
   private String smsContent;

   void cancelTimer() {
      countDownTimer.cancel();
   }

   public final void sendSms() {
      PrefsUtil.log("SMSSender: ***** sendSMS()***** ");
      PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
      this.registerReceiver(new SmsSentReceiver(this), new IntentFilter("SMS_SENT"));
      SmsManager.getDefault().sendTextMessage(this.serverNumber, (String)null, this.smsContent, sentIntent, (PendingIntent)null);
      PrefsUtil.log("***** Sent! ***** ");
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.activity = this;
      Drawable background = this.getResources().getDrawable(R.drawable.background_sms);
      this.getWindow().setBackgroundDrawable(background);
      this.setContentView(R.layout.layout_sms_sending);
      this.serverNumber = this.activity.getIntent().getStringExtra("SMS_SERVER_NUMBER");
      this.smsContent = this.activity.getIntent().getStringExtra("SMS_TEXT");
      PrefsUtil.log("***** m_strSMSServerNumber: " + this.serverNumber);
      PrefsUtil.log("***** m_strSMSContent: " + this.smsContent);
      countDownTimer = new SendCountdownTimer(this, 40000L, 1000L);
      countDownTimer.start();
      (new Thread(new SmsSendTask(this))).start();
   }

   public void onDestroy() {
      PrefsUtil.log("SMSSender: ***** onDestroy() ***** ");
      super.onDestroy();
   }

   // Consumes every key except HOME and BACK while the window exists.
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      PrefsUtil.log("***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);
      return this.getWindow() != null && keyCode != 3 && keyCode != 4;
   }
}
