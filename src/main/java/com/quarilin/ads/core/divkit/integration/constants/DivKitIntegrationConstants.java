package com.quarilin.ads.core.divkit.integration.constants;

/**
 * These static final ints are compile-time constants inlined into callers, so changing one means
 * recompiling those callers.
 */
public final class DivKitIntegrationConstants {

    public static final int CODE_ALPHA = -1729514591;

    public static final int CODE_BETA = -1053855729;

    public static final int CODE_GAMMA = 234735856;
}
