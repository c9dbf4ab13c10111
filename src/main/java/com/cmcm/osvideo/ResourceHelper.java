package com.cmcm.osvideo;

/**
 * Hook that SplashActivity runs once per launch, before it routes.
 */
final class ResourceHelper {

    /**
     * Nothing in this code names a listener for it to patch, so it changes nothing.
     */
    static void patchListener() {
    }
}
