package com.mivorio.dev616791.app658798;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
   public final void a(f_2 builder) {
      // Decoded bitmaps prefer ARGB_8888, which gives full colour with alpha at 4 bytes per pixel.
      builder.g = DecodeFormat.PREFER_ARGB_8888;
   }
}
