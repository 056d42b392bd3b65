package com.mivorio.dev518376.app501463;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(final GlideBuilder builder) {
        // Decodes as ARGB_8888, four bytes per pixel, for full colour depth.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
