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
    String deviceId = "";
    int i = AndroidUtils.getAnonIdVersion();
    String packageName = AndroidUtils.getPackageName();
    // Drops the first 21 characters of the package name; a name shorter than that throws
    // StringIndexOutOfBoundsException.
    String packageSuffix = packageName.substring(21, packageName.length());
    String preferenceKey = packageSuffix + "_fed_anon_name";
    String seed;
    String anonId;
    if (!DeviceInfo.useDeviceIdentifiers)
      seed = GLLib.getAnonSeed();
    else
    {
      if (i == 2)
      {
        if (PreferenceStore.getContext() == null)
          PreferenceStore.setContext(AndroidUtils.getContext());
        // A version 2 id is stored once and reused afterwards
        anonId = PreferenceStore.getPreference(preferenceKey);
        if ((anonId != null) && (!anonId.equals("")))
          return anonId;
        deviceId = AndroidUtils.getDeviceId();
      }
      else if (i == 1)
      {
        deviceId = AndroidUtils.getDeviceId();
      }
      else
      {
        if ("".equals(""))
          deviceId = AndroidUtils.getDeviceIdLegacy();
        // Each fallback is tried only while every earlier source has returned an empty string.
        if (deviceId.equals(""))
          deviceId = AndroidUtils.getSerial();
        if (deviceId.equals(""))
          deviceId = AndroidUtils.getAlternateDeviceId();
        if (deviceId.equals(""))
          deviceId = AndroidUtils.getFallbackDeviceId();
      }
      seed = deviceId + packageSuffix;
    }
    GLLib.resetDigest();
    try
    {
      GLLib.updateDigest(seed, null);
      String digest = GLLib.getDigestString().substring(0, 16);
      if (i == 1)
      {
        digest = "android_" + digest;
      }
      else if (i == 2)
      {
        String v2Prefix = "android_v2_" + packageSuffix + "_";
        Random random = new Random();
        for (int j = 0; j < 10; j++)
          v2Prefix = v2Prefix + "0123456789".charAt(random.nextInt("0123456789".length()));
        // For example, suffix "X" and digest prefix "abcdef0123456789" give "android_v2_X_", then
        // ten random digits, then "_" and "23456789". The random digits mean two fresh builds on
        // one device would rarely agree.
        digest = v2Prefix + "_" + digest.substring(8);
      }
      anonId = GLLib.encodeBytes(digest.getBytes());
      // The stored value is read back only when DeviceInfo.useDeviceIdentifiers is set. Version 0
      // is cut to 16 characters, while other versions keep their full length.
      if (i == 2)
        PreferenceStore.setPreference(preferenceKey, anonId);
      else if ((i == 0) && (anonId.length() > 16))
        anonId = anonId.substring(0, 16);
    }
    catch (UnsupportedEncodingException e)
    {
      anonId = null;
    }
    return anonId;
  }

  private static String escapeChar(char c)
  {
    for (int i = 0; ; i++)
    {
      if (i >= reservedChars.length)
        return String.valueOf(c);
      if (reservedChars[i] != c)
        continue;
      // Integer.toHexString gives lower-case hex with no padding, so ' ' becomes "%20" and '{'
      // becomes "%7b".
      return "%" + Integer.toHexString(c);
    }
  }

  /**
   * An empty input returns an empty string, and "a b" returns "a%20b".
   */
  public static String escapeString(String text)
  {
    StringBuffer escaped = new StringBuffer();
    for (int i = 0; ; i++)
    {
      if (i >= text.length())
        return escaped.toString();
      escaped.append(escapeChar(text.charAt(i)));
    }
  }

  static
  {
    String[] names = new String[13];
    names[0] = "message";
    names[1] = "asset";
    names[2] = "auth";
    names[3] = "leaderboard";
    names[4] = "social";
    names[5] = "storage";
    names[6] = "lobby";
    names[7] = "matchmaker";
    names[8] = "gllive";
    names[9] = "bridge";
    names[10] = "config";
    names[11] = "chat";
    names[12] = "";
    moduleNames = names;
    char[] chars = new char[13];
    chars[0] = ' ';
    chars[1] = '{';
    chars[2] = '}';
    chars[3] = ':';
    chars[4] = '*';
    chars[5] = ',';
    chars[6] = '|';
    chars[7] = '"';
    chars[8] = '+';
    chars[9] = '-';
    chars[10] = '/';
    chars[11] = '$';
    chars[12] = '=';
    reservedChars = chars;
  }
}
