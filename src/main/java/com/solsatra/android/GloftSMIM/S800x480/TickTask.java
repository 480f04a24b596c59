/*
 * Calls GLLib.tick about once a second while GLLib.running stays true, ignoring interrupted
 * sleeps.
 */
package com.solsatra.android.GloftSMIM.S800x480;

final class TickTask implements Runnable
{
  @Override
  public final void run()
  {
    while (GLLib.running)
    {
      GLLib.tick();
      try
      {
        Thread.sleep(1000L);
      }
      catch (Exception e)
      {
      }
    }
  }
}
