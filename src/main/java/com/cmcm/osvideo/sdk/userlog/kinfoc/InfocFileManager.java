/*
 * Keeps two bundled config assets mirrored into the host's data directory. It names and creates
 * per-index log directories under the app's files or cache directory, and wraps one native read
 * with one-time crash diagnostics. ensureConfigFiles holds lock and calls copyAssetIfChanged once
 * for each asset, which skips the copy when the stored file's hash equals the asset's. The static
 * prefix set by setPrefix is used by every name builder except getInfocFile, and only later calls
 * see a change. Any method that reaches VirtualCommonBase.getInstance needs a host instance set
 * first, or it throws RuntimeException.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc;

import android.content.Context;
import android.content.res.AssetManager;

import com.cm.videosdk.a;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.VirtualCommonBase;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.utilities.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public final class InfocFileManager {

    /**
     * Fixed once at class initialization from Logger2.logLevel; later changes to the level are not
     * seen here.
     */
    public static final boolean debugEnabled = Logger2.logLevel == 1;
    /**
     * Null or empty means no prefix; otherwise names gain "prefix_" just before the index.
     */
    private static String prefix = "";
    /**
     * Monitor that keeps concurrent ensureConfigFiles calls from copying onto the same targets at
     * once.
     */
    private static Object lock = new Object();

    private static final String KFMT_NAME = "kfmt_videosdk.dat";
    private static final String KCTRL_NAME = "kctrl_videosdk.dat";

    public static void setPrefix(String value) {
        prefix = value;
    }

    /**
     * Prefix "p" gives "p_", while null or "" gives "", so names read "videosdk_infoc_3" rather
     * than "videosdk_infoc__3".
     */
    private static String getPrefixWithSeparator() {
        if (prefix == null || prefix.isEmpty()) {
            return "";
        } else {
            return prefix + "_";
        }
    }

    /**
     * Only force picks the pattern: prefix "p" and sequence 3 give "videosdk_infoc_force_p_3" when
     * force is true and "videosdk_infoc_p_3" otherwise.
     */
    private static String buildFileName(boolean force, boolean forceWithTrailingSlash, int sequenceNumber) {
        if (force) {
            return "videosdk_infoc_force_" + getPrefixWithSeparator() + Integer.toString(sequenceNumber);
        } else {
            return "videosdk_infoc_" + getPrefixWithSeparator() + Integer.toString(sequenceNumber);
        }
    }

    public static void initialize() {
    }

    /**
     * Returns false for a null context or a missing data directory; otherwise true only when both
     * assets ended up in place.
     */
    public static boolean ensureConfigFiles(Context context) {
        boolean success;

        if (context == null) {
            success = false;
        } else {
            VirtualCommonBase.getInstance();
            synchronized (lock) {
                File dataDir = VirtualCommonBase.getInstance().getDataDir();
                if (dataDir == null) {
                    success = false;
                } else {
                    String dirPath = dataDir.getAbsolutePath();
                    if (dirPath == null) {
                        success = false;
                    } else {
                        // Both copies run before their results are combined, so a failed format
                        // file still lets the control file be refreshed.
                        boolean fmtCopied = copyAssetIfChanged(context, KFMT_NAME,
                                dirPath + File.separatorChar + KFMT_NAME);
                        boolean ctrlCopied = copyAssetIfChanged(context, KCTRL_NAME,
                                dirPath + File.separatorChar + KCTRL_NAME);
                        success = fmtCopied && ctrlCopied;
                    }
                }
            }
        }

        return success;
    }

    private static boolean copyAssetIfChanged(Context context, String assetName, String targetPath) {
        boolean copySuccess;

        if (context == null) {
            copySuccess = false;
        } else {
            InputStream assetStream = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;

            try {
                AssetManager assetManager = context.getAssets();
                File targetFile = new File(targetPath);

                // A directory at the target path is removed recursively so a regular file can be
                // written there; a stored file whose hash differs is deleted before copying.
                if (targetFile.exists()) {
                    if (targetFile.isFile()) {
                        // Keep the stored copy when its hash matches the bundled asset.
                        VirtualCommonBase base = VirtualCommonBase.getInstance();
                        String targetHash = base.computeFileHash(targetFile);
                        try {
                            assetStream = assetManager.open(assetName);
                        } catch (IOException e) {
                        }
                        base = VirtualCommonBase.getInstance();
                        String assetHash = base.computeStreamHash(assetStream);
                        // On a match the method returns true early, and the finally block still
                        // closes assetStream.
                        if (targetHash.equals(assetHash)) {
                            copySuccess = true;
                            return copySuccess;
                        } else {
                            targetFile.delete();
                        }
                    } else {
                        AppUtils.deleteRecursively(targetPath);
                    }
                }

                // An IOException here is swallowed and leaves a stream null; the read or write
                // below then throws, and the outer catch turns that into false.
                try {
                    inputStream = assetManager.open(assetName);
                    outputStream = new FileOutputStream(targetPath);
                } catch (IOException e) {
                }

                byte[] data = new byte[4096];

                int bytesRead;
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ((bytesRead = inputStream.read(data)) > 0) {
                    outputStream.write(data, 0, bytesRead);
                }

                inputStream.close();
                outputStream.flush();
                outputStream.close();
                copySuccess = true;
            } catch (Exception e) {
                // Any exception from hashing, opening or copying ends here as false, including a
                // null targetHash from computeFileHash.
                copySuccess = false;
            } finally {
                // The stream opened for hashing is closed here whether or not the hashes matched,
                // and the copy's streams whether or not the copy failed.
                if (assetStream != null) {
                    try {
                        assetStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return copySuccess;
    }

    /**
     * Returns the files-dir entry "videosdk_infoc_<index>", never prefixed, and only if it already
     * exists as a directory; otherwise, including for a null context, it returns null.
     */
    public static File getInfocFile(Context context, int index) {
        File file = null;
        if (context != null) {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                file = new File(filesDir, "videosdk_infoc_" + Integer.toString(index));
            }
        }
        file = validateDirectory(file);
        return file;
    }

    /**
     * Builds the path without touching the disk; the result is null when the context or its files
     * dir is null.
     */
    private static File buildInfocFile(Context context, int index) {
        File file = null;
        if (context != null) {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                file = new File(filesDir, "videosdk_infoc_" + getPrefixWithSeparator() + Integer.toString(index));
            }
        }
        return file;
    }

    /**
     * Prefixed counterpart of getInfocFile, null unless the directory already exists.
     */
    public static File getValidInfocFile(Context context, int index) {
        File file = buildInfocFile(context, index);
        file = validateDirectory(file);
        return file;
    }

    /**
     * Force variant of buildInfocFile: "videosdk_infoc_force_" plus the prefix and index, path
     * only.
     */
    private static File buildForceInfocFile(Context context, int index) {
        File file = null;
        if (context != null) {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                file = new File(filesDir, "videosdk_infoc_force_" + getPrefixWithSeparator() + Integer.toString(index));
            }
        }
        return file;
    }

    /**
     * Same naming under the cache dir; context must be non-null because getCacheDir is called on
     * it directly.
     */
    public static File getCacheInfocFile(Context context, int index) {
        File file = new File(context.getCacheDir() + File.separator + buildFileName(false, false, index));
        file = validateDirectory(file);
        return file;
    }

    public static File getCacheForceInfocFile(Context context, int index) {
        File file = new File(context.getCacheDir() + File.separator + buildFileName(true, false, index));
        file = validateDirectory(file);
        return file;
    }

    public static File getValidForceInfocFile(Context context, int index) {
        File file = buildForceInfocFile(context, index);
        file = validateDirectory(file);
        return file;
    }

    /**
     * Keeps the file only when it exists and is a directory, so every getter that uses it returns
     * directories, never plain files.
     */
    private static File validateDirectory(File file) {
        if (file == null) {
            file = null;
        } else if (!file.isDirectory() || !file.exists()) {
            file = null;
        }
        return file;
    }

    /**
     * Whole days between timestamp and now, truncated, because the long division runs before 0.5
     * is added: 1.9 days (164160000 ms) gives 1 + 0.5 = 1.5, which casts to 1.
     */
    public static long daysSince(long timestamp) {
        long day = 86400000L;
        return (long) ((System.currentTimeMillis() - timestamp) / day + 0.5);
    }

    /**
     * Only the first UnsatisfiedLinkError throws, carrying diagnostics; once the so-crash-reported
     * flag is set, later link failures return null.
     */
    public static byte[] loadNativeData(String filePath, int lineIndex, String separator) {
        byte[] result = null;
        try {
            // Only UnsatisfiedLinkError is caught; other throwables propagate, and any returned
            // array, null included, is passed through unchanged.
            result = a.c(filePath, lineIndex, separator);
        } catch (UnsatisfiedLinkError e) {
            if (!VirtualCommonBase.getInstance().isSoCrashReported()) {
                VirtualCommonBase.getInstance().setSoCrashReported(true);

                String libraryPath = VirtualCommonBase.getInstance().getSoLibraryPath();
                String libraryCopyPath = VirtualCommonBase.getInstance().getSoLibraryCopyPath();
                // Each size stays 0 when its path is missing or is not a regular file.
                long librarySize = 0L;
                long libraryCopySize = 0L;

                File libraryFile = new File(libraryPath);
                if (libraryFile.exists() && libraryFile.isFile()) {
                    librarySize = libraryFile.length();
                }

                File libraryCopyFile = new File(libraryCopyPath);
                if (libraryCopyFile.exists() && libraryCopyFile.isFile()) {
                    libraryCopySize = libraryCopyFile.length();
                }

                String error = "";
                String maps = "";

                try {
                    // Find the line of the process memory map that mentions the native library.
                    BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
                    String line;
                    // The loop body is empty because the condition both reads and tests each line;
                    // reaching end of file leaves line null.
                    while ((line = reader.readLine()) != null && !line.contains(VirtualCommonBase.getInstance().getSoLibraryName())) {
                    }
                    reader.close();
                    if (line == null) {
                        line = "";
                    }
                    maps = line;
                } catch (Exception ex) {
                    // The message may be null, which prints as "null" after "exp:", and maps then
                    // stays empty.
                    error = ex.getMessage();
                }

                // Format "libraryPath:size--copyPath:size--mem: line--exp:message"; a missing file
                // shows size 0.
                String debugInfo = libraryPath + ":" + librarySize + "--" + libraryCopyPath + ":" + libraryCopySize + "--mem: " + maps + "--exp:" + error;
                throw new RuntimeException(debugInfo);
            }
        }
        return result;
    }

    /**
     * Returns 0 when the native call yields null, including every call after the so-crash-reported
     * flag is set.
     */
    public static int getNativeDataLength(Context context, String filePath, int lineIndex, String separator) {
        byte[] data = loadNativeData(filePath, lineIndex, separator);
        return data != null ? data.length : 0;
    }

    /**
     * The host's data directory if it currently exists as a directory, else null.
     */
    public static File getBaseDir() {
        return validateDirectory(VirtualCommonBase.getInstance().getDataDir());
    }

    /**
     * Counts the entries, files and subdirectories alike, directly inside the unforced directory
     * for index 0, whatever index is passed; returns 0 when that directory doesn't exist.
     */
    public static int countInfocFiles(Context context, int index) {
        int fileCount = 0;
        File baseDir = getValidInfocFile(context, 0);
        if (baseDir != null) {
            String path = baseDir.getAbsolutePath();
            if (path != null && path.length() > 0) {
                File dir = new File(path);
                if (dir.exists() && dir.isDirectory()) {
                    String[] files = dir.list();
                    if (files != null) {
                        fileCount += files.length;
                    }
                }
            }
        }
        return fileCount;
    }

    /**
     * A plain file at the path is deleted and replaced by a directory, and an existing directory
     * is reused. Returns null when nothing exists at the path afterwards, for example when mkdir
     * failed.
     */
    public static File getOrCreateForceDir(Context context, int index) {
        File forceDir = buildForceInfocFile(context, index);
        if (forceDir != null) {
            if (forceDir.exists()) {
                if (forceDir.isFile()) {
                    forceDir.delete();
                    forceDir.mkdir();
                }
            } else {
                forceDir.mkdir();
            }

            if (!forceDir.exists()) {
                forceDir = null;
            }
        }
        return forceDir;
    }

    /**
     * Unforced counterpart of getOrCreateForceDir, with the same rules for replacing a file and
     * returning null on failure.
     */
    public static File getOrCreateInfocDir(Context context, int index) {
        File outputDir = buildInfocFile(context, index);
        if (outputDir != null) {
            if (outputDir.exists()) {
                if (outputDir.isFile()) {
                    outputDir.delete();
                    outputDir.mkdir();
                }
            } else {
                outputDir.mkdir();
            }

            if (!outputDir.exists()) {
                outputDir = null;
            }
        }
        return outputDir;
    }
}
