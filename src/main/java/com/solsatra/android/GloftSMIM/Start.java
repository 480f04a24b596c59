package com.solsatra.android.GloftSMIM;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.solsatra.android.wrapper.AndroidUtils;

public class Start extends Activity {
   public static Start instance;
   public boolean startEnabled;
   public LayoutHost layoutHost;
   FrameLayout root;

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      instance = this;
      AndroidUtils.setContext(this.getApplicationContext());
      this.root = new FrameLayout(this);
      this.setContentView(this.root);
      this.layoutHost = new LayoutHost();
      this.startEnabled = true;
   }

   // Shows a layout over the game's view.
   public class LayoutHost {
      public void showLayout(int layoutId) {
         Start.this.getLayoutInflater().inflate(layoutId, Start.this.root, true);
      }
   }
}
