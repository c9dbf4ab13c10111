/*
 * Process-wide singleton that loads a native library, first through SoLibraryHelper's custom path
 * and otherwise with System.loadLibrary.
 */
package com.cmcm.osvideo.sdk.userlog.infoc;

public final class NativeLibLoader {
    private SoLibraryHelper loader = null;
    private boolean loading = false;
    private static NativeLibLoader instance = new NativeLibLoader();
    public static NativeLibLoader getInstance() {
        return instance;
    }

    public final void loadLibrary(String libName) {
        // Skips the load once one has completed and either the system fallback was used (loader
        // null) or the helper reports isCurrent; no lock is taken here, NativeLibGate calls this
        // inside its own.
        if (loading && (loader == null || loader.isCurrent())) {
            return;
        }
        loading = false;
        loader = new SoLibraryHelper(libName);
        boolean ok = false;
        if (!loader.loadFromCustomPath()) {
            // If this throws, loading stays false, so the next call retries.
            System.loadLibrary(libName);
        } else {
            ok = true;
        }
        loading = true;
        loader.onLoaded();
        if (!ok) {
            loader = null;
        }

    }

}
