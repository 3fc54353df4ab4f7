/*
 * Stand-in for an ad network's interstitial (no network, no real ads): load() makes a test ad
 * ready on the main thread, show() puts it up full screen in a dialog, and closing it (Back or a
 * tap) reports the close. Once shown it must be loaded again.
 */
package adnetwork;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {
   public interface Listener {
      void onAdOpened();

      void onAdClosed();
   }

   private final Context context;
   private final String adUnitId;
   private final Listener listener;
   private boolean loaded;
   private Dialog dialog;

   public InterstitialAd(Context context, String adUnitId, Listener listener) {
      this.context = context;
      this.adUnitId = adUnitId;
      this.listener = listener;
   }

   public void load() {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         public void run() {
            loaded = true;
         }
      });
   }

   public boolean isLoaded() {
      return loaded;
   }

   public boolean isShowing() {
      return dialog != null;
   }

   public void show() {
      if (!loaded || dialog != null) {
         return;
      }
      loaded = false;
      TextView ad = new TextView(context);
      ad.setText("Test interstitial: " + adUnitId + "\n(tap or Back to close)");
      ad.setGravity(Gravity.CENTER);
      ad.setTextColor(Color.BLACK);
      ad.setBackgroundColor(Color.rgb(255, 213, 79));
      dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
      dialog.setContentView(ad);
      ad.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         public void onDismiss(DialogInterface d) {
            dialog = null;
            listener.onAdClosed();
         }
      });
      dialog.show();
      listener.onAdOpened();
   }
}
