package com.mivorio.dev616791.app658798;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import adnetwork.BannerView;

/** Places banners and keeps an interstitial ready for the next guarded action. */
public final class AdManager {
   /**
    * Weak, because the helper holds its activity. It starts empty, so onInterstitialDone does
    * nothing until a helper is set.
    */
   private static WeakReference<InterstitialHelperBase> interstitialHelper = new WeakReference<InterstitialHelperBase>(null);

   private AdManager() {
   }

   /** Puts a freshly loaded banner for placement into adLayout, in place of any earlier one. */
   public static void loadBannerAd(Activity activity, LinearLayout adLayout, AdSettings.Placement placement) {
      // Clearing first keeps exactly one banner in adLayout. A repeated load swaps the child
      // instead of adding one.
      adLayout.removeAllViews();
      BannerView banner = new BannerView(activity, placement.adUnitId);
      adLayout.addView(banner);
      banner.load();
   }

   static void setInterstitialHelper(InterstitialHelperBase helper) {
      interstitialHelper = new WeakReference<InterstitialHelperBase>(helper);
   }

   /** An interstitial turn is over: the next ad is loaded unless one is ready or showing. */
   public static void onInterstitialDone() {
      InterstitialHelperBase helper = interstitialHelper.get();
      if(helper != null && helper.isAdEnabled() && !helper.isAdLoaded() && !helper.isAdVisible()) {
         helper.loadAd();
      }
   }
}
