/*
 * Base for interstitial ad helpers: tryShowAd stores an action and, by getAdState, runs it at
 * once, when the ad opens (onAdFinished) or when it is closed (onAdDismissed), telling AdManager
 * each time. A static receiver records the audio item of a pause message.
 */
package com.mivorio.dev616791.app658798;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {
   private Runnable pendingAction;
   boolean adsEnabled = true;
   static AudioItem lastAudioItem;
   static boolean audioPausePending = false;
   static Context appContext = null;
   static LocalBroadcastManager localBroadcastManager = null;
   static AudioServiceReceiver audioServiceReceiver;

   /**
    * Clears the action after running it, so later calls do nothing.
    */
   private void runPendingAction() {
      if(this.pendingAction != null) {
         this.pendingAction.run();
         this.pendingAction = null;
      }

   }

   public String getPlaceholderId() {
      return "developer_forgot_about_this_one";
   }

   protected abstract boolean canShowAd(Activity activity);

   /**
    * Runs the action at once for IMMEDIATE or NO_WAIT, or when no ad is loaded. With an ad loaded
    * and ON_CLOSE, it waits and returns true until onAdDismissed.
    */
   public final boolean tryShowAd(Runnable runAfterAd) {
      this.pendingAction = runAfterAd;
      if(this.getAdState() == AdState.IMMEDIATE) {
         this.runPendingAction();
         AdManager.onInterstitialDone();
      }

      boolean adAvailable = this.isAdLoaded();
      if(!adAvailable || this.getAdState() == AdState.NO_WAIT) {
         this.runPendingAction();
         AdManager.onInterstitialDone();
      }

      return adAvailable;
   }

   protected abstract boolean isAdEnabled();

   protected abstract int getAdState();

   protected abstract boolean isAdVisible();

   protected abstract boolean isAdLoaded();

   protected abstract void loadAd();

   protected final void onAdFinished() {
      // ON_OPEN runs the action here, when the ad opens; onAdDismissed runs it for ON_CLOSE.
      if(this.getAdState() == AdState.ON_OPEN) {
         this.runPendingAction();
      }

      AdManager.onInterstitialDone();
   }

   protected final void onAdDismissed() {
      if(this.getAdState() == AdState.ON_CLOSE) {
         this.runPendingAction();
      }

      AdManager.onInterstitialDone();
   }

   /**
    * On a Paused message, while audioPausePending is set, stores the intent's item in
    * lastAudioItem and clears the flag.
    */
   public static class AudioServiceReceiver extends BroadcastReceiver {
      public void onReceive(Context context, Intent intent) {
         if(intent != null && "".equals(intent.getAction())) {
            String messageTypeStr = intent.getStringExtra("");
            switch(AudioServiceMessage.MessageType.valueOf(messageTypeStr)) {
               case Paused:
                  if(InterstitialHelperBase.audioPausePending) {
                     InterstitialHelperBase.lastAudioItem = intent.getParcelableExtra("");
                     InterstitialHelperBase.audioPausePending = false;
                  }
                  break;
               default:
                  break;
            }
         }

      }
   }
}
