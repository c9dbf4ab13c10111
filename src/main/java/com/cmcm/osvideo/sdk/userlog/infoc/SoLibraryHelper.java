package com.cmcm.osvideo.sdk.userlog.infoc;

import com.cmcm.osvideo.sdk.userlog.kinfoc.base.VirtualCommonBase;

import java.io.File;

/**
 * Where a native library can be found: the app's installed library folder (primary) and a copy in
 * the files directory (secondary, the custom path).
 */
final class SoLibraryHelper {

    private String fileName;
    private long loadedModified = 0;

    SoLibraryHelper(String libName) {
        // "foo" becomes "libfoo.so".
        fileName = "lib" + libName + ".so";
    }

    String getPrimaryPath() {
        return VirtualCommonBase.getInstance().getApplication().getApplicationInfo().nativeLibraryDir + File.separator + fileName;
    }

    String getSecondaryPath() {
        return VirtualCommonBase.getInstance().getApplication().getFilesDir() + File.separator + fileName;
    }

    /**
     * Loads the copy in the files directory; false when there is none.
     */
    boolean loadFromCustomPath() {
        File file = new File(getSecondaryPath());
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile()) {
            return false;
        }
        // System.load needs an absolute path. A library that cannot be loaded throws
        // UnsatisfiedLinkError, which is not caught here.
        System.load(file.getAbsolutePath());
        return true;
    }

    void onLoaded() {
        // lastModified is 0 when the copy is missing, so 0 is recorded then.
        loadedModified = new File(getSecondaryPath()).lastModified();
    }

    /**
     * False once the copy in the files directory changed after the load.
     */
    boolean isCurrent() {
        // With no copy both times, 0 equals 0 and the result is true.
        return new File(getSecondaryPath()).lastModified() == loadedModified;
    }
}
