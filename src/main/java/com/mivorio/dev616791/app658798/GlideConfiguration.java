/*
 * Glide module that asks Glide to decode images in ARGB_8888 and registers no extra components.
 */
package com.mivorio.dev616791.app658798;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements GlideModule {
   public final void applyOptions(Context context, GlideBuilder builder) {
      // PREFER_ARGB_8888 requests four bytes per pixel for full color depth.
      builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
   }

   public final void registerComponents(Context context, Glide glide) {
      // Glide's own components load the gallery's assets; none are added.
   }
}
