/*
 * Derives an anonymous identifier string and escapes reserved characters in strings. buildAnonId
 * picks a seed according to AndroidUtils.getAnonIdVersion, passes it through the GLLib digest
 * calls and encodes the result. For version 2 it also stores the result in PreferenceStore.
 * escapeChar and escapeString use reservedChars, which the static initializer fills.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import com.solsatra.android.wrapper.AndroidUtils;
import com.solsatra.android.wrapper.PreferenceStore;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public final class AnonIdentity
{
  private static String cachedId = "";
  private static int cachedStatus = -1;
  private static final String[] moduleNames;
  /**
   * The static block below runs after this initializer, so this null is replaced by the array;
   * moving the block above this line would leave the field null.
   */
  private static char[] reservedChars = null;
  private static int sessionMode = DeviceInfo.defaultSessionMode;
  private static int maxLength = 200;
  private static int defaultTimeout = DeviceInfo.defaultTimeout;

  public static String buildAnonId()
  {
    String str1 = "";
    int i = AndroidUtils.getAnonIdVersion();
    String str2 = AndroidUtils.getPackageName();
    // Drops the first 21 characters of the package name; a name shorter than that throws
    // StringIndexOutOfBoundsException.
    String str3 = str2.substring(21, str2.length());
    String str4 = str3 + "_fed_anon_name";
    String str5;
    String str6;
    if (!DeviceInfo.useDeviceIdentifiers)
      str5 = GLLib.getAnonSeed();
    else
    {
      if (i == 2)
      {
        if (PreferenceStore.getContext() == null)
          PreferenceStore.setContext(AndroidUtils.getContext());
        // A version 2 id is stored once and reused afterwards
        str6 = PreferenceStore.getPreference(str4);
        if ((str6 != null) && (!str6.equals("")))
          return str6;
        str1 = AndroidUtils.getDeviceId();
      }
      else if (i == 1)
      {
        str1 = AndroidUtils.getDeviceId();
      }
      else
      {
        if ("".equals(""))
          str1 = AndroidUtils.getDeviceIdLegacy();
        // Each fallback is tried only while every earlier source has returned an empty string.
        if (str1.equals(""))
          str1 = AndroidUtils.getSerial();
        if (str1.equals(""))
          str1 = AndroidUtils.getAlternateDeviceId();
        if (str1.equals(""))
          str1 = AndroidUtils.getFallbackDeviceId();
      }
      str5 = str1 + str3;
    }
    GLLib.resetDigest();
    try
    {
      GLLib.updateDigest(str5, null);
      String str8 = GLLib.getDigestString().substring(0, 16);
      if (i == 1)
      {
        str8 = "android_" + str8;
      }
      else if (i == 2)
      {
        String str12 = "android_v2_" + str3 + "_";
        Random localRandom = new Random();
        for (int j = 0; j < 10; j++)
          str12 = str12 + "0123456789".charAt(localRandom.nextInt("0123456789".length()));
        // For example, suffix "X" and digest prefix "abcdef0123456789" give "android_v2_X_", then
        // ten random digits, then "_" and "23456789". The random digits mean two fresh builds on
        // one device would rarely agree.
        str8 = str12 + "_" + str8.substring(8);
      }
      str6 = GLLib.encodeBytes(str8.getBytes());
      // The stored value is read back only when DeviceInfo.useDeviceIdentifiers is set. Version 0
      // is cut to 16 characters, while other versions keep their full length.
      if (i == 2)
        PreferenceStore.setPreference(str4, str6);
      else if ((i == 0) && (str6.length() > 16))
        str6 = str6.substring(0, 16);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      str6 = null;
    }
    return str6;
  }

  private static String escapeChar(char paramChar)
  {
    for (int i = 0; ; i++)
    {
      if (i >= reservedChars.length)
        return String.valueOf(paramChar);
      if (reservedChars[i] != paramChar)
        continue;
      // Integer.toHexString gives lower-case hex with no padding, so ' ' becomes "%20" and '{'
      // becomes "%7b".
      return "%" + Integer.toHexString(paramChar);
    }
  }

  /**
   * An empty input returns an empty string, and "a b" returns "a%20b".
   */
  public static String escapeString(String paramString)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; ; i++)
    {
      if (i >= paramString.length())
        return localStringBuffer.toString();
      localStringBuffer.append(escapeChar(paramString.charAt(i)));
    }
  }

  static
  {
    String[] arrayOfString = new String[13];
    arrayOfString[0] = "message";
    arrayOfString[1] = "asset";
    arrayOfString[2] = "auth";
    arrayOfString[3] = "leaderboard";
    arrayOfString[4] = "social";
    arrayOfString[5] = "storage";
    arrayOfString[6] = "lobby";
    arrayOfString[7] = "matchmaker";
    arrayOfString[8] = "gllive";
    arrayOfString[9] = "bridge";
    arrayOfString[10] = "config";
    arrayOfString[11] = "chat";
    arrayOfString[12] = "";
    moduleNames = arrayOfString;
    char[] arrayOfChar = new char[13];
    arrayOfChar[0] = ' ';
    arrayOfChar[1] = '{';
    arrayOfChar[2] = '}';
    arrayOfChar[3] = ':';
    arrayOfChar[4] = '*';
    arrayOfChar[5] = ',';
    arrayOfChar[6] = '|';
    arrayOfChar[7] = '"';
    arrayOfChar[8] = '+';
    arrayOfChar[9] = '-';
    arrayOfChar[10] = '/';
    arrayOfChar[11] = '$';
    arrayOfChar[12] = '=';
    reservedChars = arrayOfChar;
  }
}
