package com.mivorio.dev616791.app658798;

import android.os.Build;

/** Facts about the device that change what the app offers. */
public final class DeviceInfo {
   private DeviceInfo() {
   }

   /** Amazon's Fire devices keep the wallpaper to their own launcher: apps cannot set it. */
   public static boolean isWallpaperBlocked() {
      // Matches on the manufacturer alone, in any letter case.
      return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
   }
}
