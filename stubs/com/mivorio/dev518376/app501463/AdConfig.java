/*
 * Stand-in for the ad service's settings, which are not rebuilt here: only the placement that the
 * screens ask for.
 */
package com.mivorio.dev518376.app501463;

public final class AdConfig {
    private AdConfig() {
    }

    public enum AdPlacement {
        CONTENT
    }
}
