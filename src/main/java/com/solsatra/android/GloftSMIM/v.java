/*
 * Empty public class with only a no-argument constructor and no state.
 */
package com.solsatra.android.GloftSMIM;

public class v {
   public v() {
   }
}
