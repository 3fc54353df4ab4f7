package com.mivorio.dev616791.app658798;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** The app's usage events: each is logged, and counted events are tallied by category and action. */
public final class Analytics {
   private static final String TAG = "Analytics";
   /**
    * Keyed as "category / action". It gains one entry per distinct pair and is never cleared.
    */
   static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();

   private Analytics() {
   }

   public static void trackEvent(String category, String action, String label) {
      Log.i(TAG, category + " / " + action + " / " + label);
   }

   public static void trackEventCount(String category, String action) {
      String event = category + " / " + action;
      Integer before = eventCounts.get(event);
      // The first call counts as 1. For example, two calls for ("Photo", "Open") log "Photo / Open
      // x1" and then "Photo / Open x2".
      int count = before == null ? 1 : before + 1;
      eventCounts.put(event, count);
      Log.i(TAG, event + " x" + count);
   }
}
