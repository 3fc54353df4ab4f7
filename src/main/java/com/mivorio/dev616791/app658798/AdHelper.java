/*
 * Keeps one interstitial per MivorioActivity. forActivity creates the helper on first use, stores
 * it on the activity and passes it to AdManager, so a later onInterstitialDone can reload through
 * it. showAdThen either runs the guarded action at once or hands it to the inherited tryShowAd and
 * then shows the ad. The network's open and close callbacks are forwarded to the base class. The
 * audio receiver, broadcast manager and application context are static, so every helper shares
 * them.
 */
package com.mivorio.dev616791.app658798;

import android.app.Activity;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import adnetwork.InterstitialAd;

/** The app's interstitial, from the ad network, for one screen. */
public final class AdHelper extends InterstitialHelperBase implements InterstitialAd.Listener {
   private final Activity activity;
   private final InterstitialAd interstitial;

   private AdHelper(Activity activity) {
      this.activity = activity;
      this.interstitial = new InterstitialAd(activity, AdSettings.INTERSTITIAL_UNIT_ID, this);
      // Only the first helper built while no receiver exists registers one; later helpers reuse
      // it. Nulling audioServiceReceiver, as a test does, makes the next helper register afresh.
      if(audioServiceReceiver == null) {
         // The application context is kept in the static field rather than the activity.
         appContext = activity.getApplicationContext();
         localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
         audioServiceReceiver = new AudioServiceReceiver();
         localBroadcastManager.registerReceiver(audioServiceReceiver, new IntentFilter(""));
      }
   }

   /** The activity's helper, made on first use. */
   public static AdHelper forActivity(MivorioActivity activity) {
      // The cache lives on the activity, so each screen gets its own helper. AdManager's weak
      // reference is replaced whenever a new helper is made, so it points at the newest one.
      if(activity.interstitialHelper == null) {
         activity.interstitialHelper = new AdHelper(activity);
         AdManager.setInterstitialHelper(activity.interstitialHelper);
      }

      return activity.interstitialHelper;
   }

   /** Runs action as the ad state says, showing the interstitial when one is loaded. */
   void showAdThen(Runnable action) {
      // With ads off, an ad already on screen or the activity destroyed, no ad is tried and the
      // action runs directly.
      if(!this.canShowAd(this.activity)) {
         action.run();
      } else if(this.tryShowAd(action)) {
         // Audio that plays is asked to pause while the ad shows.
         audioPausePending = true;
         // When tryShowAd returns false, this method neither shows an ad nor runs the action.
         this.interstitial.show();
      }
   }

   protected boolean canShowAd(Activity activity) {
      return this.isAdEnabled() && !this.isAdVisible() && !activity.isDestroyed();
   }

   protected boolean isAdEnabled() {
      return this.adsEnabled;
   }

   protected int getAdState() {
      return AdSettings.interstitialState;
   }

   protected boolean isAdVisible() {
      return this.interstitial.isShowing();
   }

   protected boolean isAdLoaded() {
      return this.isAdEnabled() && this.interstitial.isLoaded();
   }

   protected void loadAd() {
      this.interstitial.load();
   }

   public void onAdOpened() {
      this.onAdFinished();
   }

   public void onAdClosed() {
      this.onAdDismissed();
   }
}
