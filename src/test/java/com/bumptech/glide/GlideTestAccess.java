package com.bumptech.glide;

/** Glide 3.7's Glide.tearDown() is package-private: the tests reset the singleton between runs. */
public final class GlideTestAccess {
    private GlideTestAccess() {
    }

    public static void tearDown() {
        Glide.tearDown();
    }
}
