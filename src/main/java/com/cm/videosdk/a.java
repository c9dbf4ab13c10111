/*
 * Three static native byte-array methods; calling them requires a loaded native library that
 * implements them.
 */
package com.cm.videosdk;

public class a {
    public static native byte[] c(String path, int lineIndex, String separator);

    public static native byte[] a(String str, String str2, String str3, int i, String str4);

    public static native byte[] d(byte[] bArr, int i, int i2, int i3);
}
