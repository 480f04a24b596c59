package com.solsatra.android.GloftSMIM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {
    private boolean senderMatches;
    private boolean bodyMatches;

    public SMSReceiver() {
        this.senderMatches = false;
        this.bodyMatches = false;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Object[] pdus = (Object[])intent.getExtras().get("pdus");
        final SmsMessage[] array = new SmsMessage[pdus.length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
            this.senderMatches = PrefsUtil.isBillingSender(array[i].getOriginatingAddress());
            if (this.senderMatches) {
                this.bodyMatches = PrefsUtil.isBillingReply(array[i].getMessageBody().toString());
                if (this.bodyMatches) {
                    PrefsUtil.log(" ************************** SMSReceiver onReceive  ************************** ");
                    PrefsUtil.savePreference("PREFERENCES_SILENT_SMS_BILLING_SUCCESS", true);
                    PrefsUtil.savePreference("PREFERENCES_GAME_UNLOCKED", true);
                    Start.instance.layoutHost.showLayout(R.layout.layout_unlocked_silent);
                }
            }
        }
    }
}
