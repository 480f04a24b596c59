/*
 * A three-float vector whose values array starts zero-filled or holds x, y and z.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class Vec3 {
   public float[] values;

   public Vec3() {
      this.values = new float[3];
   }

   public Vec3(float x, float y, float z) {
      this.values = new float[]{x, y, z};
   }
}
