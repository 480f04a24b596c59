/*
 * Robolectric tests of the app's Android parts. They launch Start from the launcher intent, check
 * that SMSSender ends on the sent result, on an error or on its timeout, unlock from an incoming
 * billing SMS, and exercise the KeyProvider content provider's insert, update, query, delete and
 * rejected path. The SMS tests share SMS's static flags, which setUp clears, and they drive time
 * through the main looper's shadow.
 */
package com.solsatra.android.GloftSMIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidComponentsTest {
   private Application app;

   @Before
   public void setUp() {
      this.app = RuntimeEnvironment.getApplication();
      // SMS's flags are static and survive between tests, so each test starts with both false.
      SMS.smsSent = false;
      SMS.smsFailed = false;
   }

   private Start launch() {
      // Built from the package's launcher intent, so it is non-null only if the manifest declares
      // a launcher activity.
      Intent launcher = this.app.getPackageManager().getLaunchIntentForPackage(this.app.getPackageName());
      assertNotNull(launcher);
      return Robolectric.buildActivity(Start.class, launcher).setup().get();
   }

   @Test
   public void startLaunchesFromTheLauncherIntent() {
      this.launch();
   }

   private SMSSender sendPurchase() throws InterruptedException {
      Intent intent = new Intent(this.app, SMSSender.class).putExtra("SMS_SERVER_NUMBER", "8739").putExtra("SMS_TEXT", "MW SMIM 123");
      SMSSender sender = Robolectric.buildActivity(SMSSender.class, intent).setup().get();
      ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
      // Polls up to 100 times at 20 ms, about two seconds, until the shadow SmsManager has
      // recorded a text message.
      for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
         Thread.sleep(20);
      }
      assertEquals("8739", sms.getLastSentTextMessageParams().getDestinationAddress());
      assertEquals("MW SMIM 123", sms.getLastSentTextMessageParams().getText());
      assertFalse(sender.isFinishing());
      return sender;
   }

   @Test
   public void smsSenderEndsOnTheSentResult() throws Exception {
      SMSSender sender = this.sendPurchase();
      // The initial code passed here becomes getResultCode() in this ordered broadcast's
      // receivers.
      sender.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(SMS.smsSent);
      assertFalse(SMS.smsFailed);
      assertTrue(sender.isFinishing());
      // the timer was cancelled: its end no longer marks a failure
      shadowOf(Looper.getMainLooper()).idleFor(41, TimeUnit.SECONDS);
      assertFalse(SMS.smsFailed);
   }

   @Test
   public void smsSenderMarksAFailureOnAnErrorOrTheTimeout() throws Exception {
      SMSSender sender = this.sendPurchase();
      sender.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(SMS.smsFailed);
      assertTrue(sender.isFinishing());

      SMS.smsFailed = false;
      sender = this.sendPurchase();
      // 39 seconds falls short of the timeout; 2 more pass it.
      shadowOf(Looper.getMainLooper()).idleFor(39, TimeUnit.SECONDS);
      assertFalse(sender.isFinishing());
      shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
      assertTrue(SMS.smsFailed);
      assertFalse(SMS.smsSent);
      assertTrue(sender.isFinishing());
   }

   // A GSM SMS-DELIVER PDU with a 7-bit body.
   private static byte[] deliverPdu(String from, String body) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // An empty service-centre field, the first octet, the sender's digit count, then the address
      // type octet.
      out.write(0); out.write(0x04); out.write(from.length()); out.write(0x81);
      // An odd digit count is padded with F to fill the last byte, so 999 becomes 999F.
      String digits = from.length() % 2 == 0 ? from : from + "F";
      for (int i = 0; i < digits.length(); i += 2) {
         // Each byte holds two digits, low nibble first: 8739 gives 0x78 then 0x93, and 999F gives
         // 0x99 then 0xF9.
         out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
      }
      // Protocol identifier and data coding scheme, both zero; the zero scheme is the GSM 7-bit
      // default alphabet the body is packed in.
      out.write(0); out.write(0);
      out.write(new byte[] {0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7);
      // The user data length counts characters (septets), not packed bytes.
      out.write(body.length());
      int acc = 0, bits = 0;
      for (int i = 0; i < body.length(); i++) {
         // Each character's low 7 bits go above the bits still pending, and full bytes leave from
         // the bottom. For Hi, H (0x48) waits as 7 bits, then i (0x69) makes acc 0x34C8, 0xC8 is
         // written, and 0x34 stays with 6 bits.
         acc |= (body.charAt(i) & 0x7F) << bits;
         bits += 7;
         while (bits >= 8) { out.write(acc & 0xFF); acc >>>= 8; bits -= 8; }
      }
      // The leftover bits fill one final byte, 0x34 for Hi.
      if (bits > 0) out.write(acc & 0xFF);
      return out.toByteArray();
   }

   /**
    * Broadcasts a one-PDU SMS_RECEIVED intent, lets the main looper deliver it, then reports the
    * unlock preference. Once set, the preference stays set, so callers check the refusals before
    * the accepted reply.
    */
   private boolean receive(String from, String body) {
      Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {deliverPdu(from, body)});
      sms.putExtra("format", "3gpp");
      this.app.sendBroadcast(sms);
      shadowOf(Looper.getMainLooper()).idle();
      return this.app.getSharedPreferences(PrefsUtil.PREFERENCES_NAME, 0).getBoolean("PREFERENCES_GAME_UNLOCKED", false);
   }

   @Test
   public void smsReceiverUnlocksOnlyOnTheBillingReply() {
      Start start = this.launch();
      SMS.smsServerNumber = "8739";
      SMS.unlockCode = "SMIMOK";
      // A message with the code from another number does not unlock, nor does one from the server
      // without the code; the code anywhere in the server's text does.
      assertFalse(this.receive("9999", "SMIMOK"));
      assertFalse(this.receive("8739", "Sorry, try later"));
      assertTrue(this.receive("8739", "Thanks: SMIMOK 42"));
      SharedPreferences prefs = this.app.getSharedPreferences(PrefsUtil.PREFERENCES_NAME, 0);
      assertTrue(prefs.getBoolean("PREFERENCES_SILENT_SMS_BILLING_SUCCESS", false));
      // The message layout is inflated last into root, so it is root's final child.
      View shown = start.root.getChildAt(start.root.getChildCount() - 1);
      assertEquals(start.getString(R.string.unlocked_silent), ((TextView)((ViewGroup)shown).getChildAt(0)).getText().toString());
   }

   @Test
   public void keyProviderRoundTripThroughAContentResolver() {
      ContentResolver resolver = this.app.getContentResolver();
      Uri keys = Uri.parse("content://com.solsatra.android.GloftSMIM.KeyProvider/key");
      ContentValues values = new ContentValues();
      values.put("key", "A1B2");
      Uri row = resolver.insert(keys, values);
      assertNotNull(row);
      assertEquals("vnd.android.cursor.dir/mt-key", resolver.getType(keys));
      values.put("key", "C3D4");
      // The row's id is the last path segment of the Uri that insert returned.
      assertEquals(1, resolver.update(keys, values, "_id=?", new String[] {row.getLastPathSegment()}));
      try (Cursor cursor = resolver.query(keys, new String[] {"key"}, null, null, null)) {
         assertTrue(cursor.moveToFirst());
         assertEquals("C3D4", cursor.getString(0));
      }
      assertEquals(1, resolver.delete(keys, null, null));
      try {
         // A path other than /key is expected to throw IllegalArgumentException.
         resolver.query(Uri.parse("content://com.solsatra.android.GloftSMIM.KeyProvider/other"), null, null, null, null);
         fail();
      } catch (IllegalArgumentException expected) {
      }
   }
}
