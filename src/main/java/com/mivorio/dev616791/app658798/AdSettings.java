package com.mivorio.dev616791.app658798;

/** The app's ad setup: its banner places and when guarded actions run. */
public final class AdSettings {
   /**
    * Read through AdHelper.getAdState and holds one of the AdState values. Tests change it and
    * reset it to ON_CLOSE.
    */
   static int interstitialState = AdState.ON_CLOSE;
   static final String INTERSTITIAL_UNIT_ID = "gallery-interstitial";

   public enum Placement {
      CONTENT("gallery-content-banner");

      final String adUnitId;

      Placement(String adUnitId) {
         this.adUnitId = adUnitId;
      }
   }

   private AdSettings() {
   }
}
