package com.solsatra.android.GloftSMIM;

public class SMS {
   public static boolean billingInProgress;
   public static String smsServerNumber;
   public static String smsContent = "";
   public static String unlockCode = "";
   public static boolean gameUnlocked = false;
   public static boolean silentBilling = false;
   public static int requestCode = 0;
   public static String lastSender = "";
   public static String lastBody = "";
   public static String sentMessage = "";
   public static String pendingSmsNumber = "";
   public static int retryCount = 0;
   static boolean smsInitialized = false;
   public static boolean smsFailed = false;
   public static boolean smsSent = false;

   public static boolean isStartEnabled() {
      return Start.instance.startEnabled;
   }
}
