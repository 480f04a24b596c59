/*
 * Produces random bytes and ints from a StreamCipher object instead of the inherited generator.
 * Each block feeds a counter, the previous block and a seed key through the cipher. Every tenth
 * block the seed key is refreshed from itself and a second counter. Seeding mixes a value into the
 * seed key, and the constructor seeds from GLLib.getSeed.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.util.Random;

public final class CipherRandom extends Random
{
  private StreamCipher cipher = new StreamCipher(0);
  /**
   * Both arrays are sized to the cipher's digest size, and fill relies on that size when it wraps
   * to a new block.
   */
  private byte[] seedKey = new byte[this.cipher.getDigestSize()];
  private long keyCounter = 1L;
  private byte[] buffer = new byte[this.cipher.getDigestSize()];
  private long blockCounter = 1L;
  private static long reseedInterval = 10L;

  public CipherRandom()
  {
    super(0L);
    setSeed(GLLib.getSeed());
  }

  /**
   * The value goes in low byte first, eight bytes in all; for example, 0x0102 goes in as 02, 01,
   * then six zero bytes.
   */
  private void feedLong(long value)
  {
    for (int i = 0; i != 8; i++)
    {
      this.cipher.updateByte((byte)(int)value);
      value >>>= 8;
    }
  }

  private void generateBlock()
  {
    feedLong(this.blockCounter++);
    this.cipher.updateBytes(this.buffer, 0, this.buffer.length);
    this.cipher.updateBytes(this.seedKey, 0, this.seedKey.length);
    this.cipher.doFinal(this.buffer, 0);
    // With the interval at 10, the key is refreshed once the incremented counter reaches 10, 20,
    // and so on.
    if (this.blockCounter % reseedInterval == 0L)
    {
      this.cipher.updateBytes(this.seedKey, 0, this.seedKey.length);
      feedLong(this.keyCounter++);
      this.cipher.doFinal(this.seedKey, 0);
    }
  }

  // The offset is not used; bytes are written from index 0.
  private void fill(byte[] bytes, int offset, int length)
  {
    synchronized (this)
    {
      // A fresh block is generated at the start of every call, so bytes left over from an earlier
      // call are never reused.
      generateBlock();
      int end = length + 0;
      int i = 0;
      int j = 0;
      while (i != end)
      {
        if (j == this.buffer.length)
        {
          generateBlock();
          j = 0;
        }
        bytes[i] = this.buffer[j];
        i++;
        j++;
      }
    }
  }

  @Override
  public final void nextBytes(byte[] bytes)
  {
    fill(bytes, 0, bytes.length);
  }

  @Override
  public final int nextInt()
  {
    byte[] bytes = new byte[4];
    nextBytes(bytes);
    int result = 0;
    for (int j = 0; j < 4; j++)
      result = (result << 8) + (bytes[j] & 0xFF);
    return result;
  }

  /** Random's other draws (nextInt with a bound, nextLong, nextDouble) take their bits here. */
  @Override
  protected final int next(int bits)
  {
    return nextInt() >>> (32 - bits);
  }

  @Override
  public final void setSeed(long seed)
  {
    // A zero seed is ignored.
    if (seed != 0L)
      synchronized (this)
      {
        feedLong(seed);
        this.cipher.updateBytes(this.seedKey, 0, this.seedKey.length);
        this.cipher.doFinal(this.seedKey, 0);
      }
  }
}
