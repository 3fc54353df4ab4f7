package com.mivorio.dev616791.app658798;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

/** How a photo becomes the wallpaper where no app takes the "set as" chooser. */
public final class WallpaperHelper {
   private WallpaperHelper() {
   }

   /** Phones and tablets have the system wallpaper picker; watches, TVs and cars do not. */
   public static boolean hasWallpaperFallback() {
      // The mask keeps only the device-type bits and drops the night-mode bits. It reads the
      // system configuration, not an activity's configuration.
      int uiModeType = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
      return uiModeType == Configuration.UI_MODE_TYPE_NORMAL;
   }

   /** The chooser route is safe where the picker can take over when no app answers it. */
   public static boolean prefersSetAsChooser() {
      return hasWallpaperFallback();
   }

   public static void openWallpaperFallback(Activity activity) {
      // startActivity throws ActivityNotFoundException when no activity handles
      // ACTION_SET_WALLPAPER.
      activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
   }
}
