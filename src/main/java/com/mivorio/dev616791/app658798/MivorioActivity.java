package com.mivorio.dev616791.app658798;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. The subclass gives its layout through setContentView(), its
 * analytics names, its parent screens and its detail style; the action bar is its toolbar.
 */
public abstract class MivorioActivity extends FragmentActivity {
   /**
    * Set by AdHelper.forActivity on first use. A recreated activity starts without one and gets a
    * new helper.
    */
   AdHelper interstitialHelper;
   /**
    * Kept per instance, so a recreated activity posts its own delayed load again.
    */
   private boolean delayedAdLoadPosted;

   protected abstract void setContentView();

   protected abstract String getActivityTypeForAnalytics();

   protected abstract String getActivityTitleForAnalytics();

   public abstract String[] getParentClassNamesArray();

   protected abstract boolean isDetailActivity();

   protected abstract boolean isParentReachable();

   protected abstract boolean isToolbarEnabled();

   /** Detail screens start unpinned: their content runs under the toolbar. */
   protected int getDetailOverridesResId() {
      return this.isDetailActivity() ? R.style.DetailOverrides_UnpinnedNoImage : 0;
   }

   protected void onCreate(Bundle savedInstanceState) {
      // 0 means no override. The style is applied before super.onCreate and setContentView, so the
      // window and layout are built with it.
      int detailOverrides = this.getDetailOverridesResId();
      if(detailOverrides != 0) {
         this.getTheme().applyStyle(detailOverrides, true);
      }

      super.onCreate(savedInstanceState);
      this.setContentView();
      // Both branches use the action bar unchecked, so the theme must provide one.
      if(this.isToolbarEnabled()) {
         this.getActionBar().setDisplayHomeAsUpEnabled(this.isParentReachable());
      } else {
         this.getActionBar().hide();
      }

      Analytics.trackEvent(this.getActivityTypeForAnalytics(), "Open", this.getActivityTitleForAnalytics());
   }

   /** Posts onDelayedAdLoad once, after the first start has laid out the screen. */
   protected void onStart() {
      super.onStart();
      if(!this.delayedAdLoadPosted) {
         this.delayedAdLoadPosted = true;
         this.getWindow().getDecorView().post(new Runnable() {
            public void run() {
               MivorioActivity.this.onDelayedAdLoad();
            }
         });
      }
   }

   /** Loads the interstitial once the screen is up, so that it does not slow the start. */
   public void onDelayedAdLoad() {
      AdHelper.forActivity(this).loadAd();
   }

   /** Leaving the screen is the action that the interstitial guards. */
   public void onBackPressed() {
      // super.onBackPressed runs only when the helper runs the action. Under ON_CLOSE the screen
      // stays until the ad closes.
      AdHelper.forActivity(this).showAdThen(new Runnable() {
         public void run() {
            MivorioActivity.super.onBackPressed();
         }
      });
   }

   protected void setToolbarTitle(int titleResId) {
      // No title is set while the toolbar is off, because the action bar is then hidden.
      if(this.isToolbarEnabled()) {
         this.getActionBar().setTitle(titleResId);
      }
   }

   public static class NavigationHelper {
      /**
       * A parent is reachable when the parent class names list another screen that this app
       * declares.
       */
      public boolean canReachParent(MivorioActivity activity, String navigationStyle) {
         // The screen's own class is skipped. The first other declared class returns true, and an
         // empty list gives false.
         for(String className : activity.getParentClassNamesArray()) {
            if(!className.equals(activity.getClass().getName())) {
               try {
                  // Only checks that the manifest declares the class. The exception for an
                  // undeclared name moves on to the next name.
                  activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
                  return true;
               } catch (PackageManager.NameNotFoundException notDeclared) {
               }
            }
         }

         return false;
      }
   }
}
