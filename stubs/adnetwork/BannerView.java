/*
 * Stand-in for an ad network's banner view (no network, no real ads): a strip that shows a
 * test ad for its ad unit once loaded.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {
   private final String adUnitId;

   public BannerView(Context context, String adUnitId) {
      super(context);
      this.adUnitId = adUnitId;
      setGravity(Gravity.CENTER);
      setPadding(24, 24, 24, 24);
      setTextColor(Color.BLACK);
      setBackgroundColor(Color.rgb(255, 213, 79));
   }

   public void load() {
      setText("Test ad: " + adUnitId);
   }
}
