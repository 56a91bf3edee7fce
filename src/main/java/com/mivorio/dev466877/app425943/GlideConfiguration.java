package com.mivorio.dev466877.app425943;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;

public class GlideConfiguration implements a {
  @Override
  public final void a(GlideBuilder builder) {
    // Full 32-bit ARGB decoding at 4 bytes per pixel, e.g. about 4 MB for 1000x1000.
    builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
  }
}
