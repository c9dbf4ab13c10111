/*
 * Computes MD5 hex digests. hashString digests the UTF-8 bytes of a string. hashFile opens the
 * file, hands the stream to hashStream and closes it afterwards. Every path ends in toHex, and any
 * exception becomes null.
 */
package com.cmcm.osvideo.sdk.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Lower-case hex MD5 digests; null when the input cannot be read.
 */
public final class Md5Util {

    public static String hashString(String text) {
        try {
            // A null text throws inside the try and returns null.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static String hashFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // hashStream catches its own read errors and returns null; the finally still closes
            // the file.
            return hashStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // nothing
            }
        }
    }

    /**
     * Reads the stream to its end but leaves it open.
     */
    public static String hashStream(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reading in 8192-byte chunks keeps memory use flat for large files.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xff stops sign extension, so byte -1 prints "ff"; %02x pads 0x0a to "0a". A
            // 16-byte digest gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
