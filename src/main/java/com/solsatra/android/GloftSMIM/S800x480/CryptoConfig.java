/*
 * Process-wide holder of the key that OfflineStore uses to decrypt. configure stores that key,
 * passes the config string to OfflineConfig and marks the shared instance initialized.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class CryptoConfig
{
  public static String secretKey = null;
  private static CryptoConfig instance = null;
  public boolean initialized;

  public static CryptoConfig getInstance()
  {
    if (instance == null)
      instance = new CryptoConfig();
    return instance;
  }

  public final void configure(String secretKey, String offlineConfig)
  {
    CryptoConfig.secretKey = secretKey;
    OfflineConfig.getInstance().initialize(offlineConfig);
    // The flag is set on the shared instance, whichever object configure was called on.
    getInstance().initialized = true;
  }
}
