package com.mivorio.dev616791.app658798;

/** When the action that an interstitial guards runs. */
public final class AdState {
   /** At once, whether or not an ad shows. */
   public static final int IMMEDIATE = 0;
   /** At once when an ad is loaded (it shows over what follows); at once when none is. */
   public static final int NO_WAIT = 1;
   /** When the ad opens. */
   public static final int ON_OPEN = 2;
   /** When the ad is closed. */
   public static final int ON_CLOSE = 3;

   /**
    * Holds constants only. In the tests, with a loaded ad, every state except ON_CLOSE has run the
    * action once by the time the ad is up.
    */
   private AdState() {
   }
}
