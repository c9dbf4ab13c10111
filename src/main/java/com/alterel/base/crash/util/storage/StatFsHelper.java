/*
 * Reads a StatFs's available block count, total block count and block size as long values across
 * Android versions. Below API 18 (JELLY_BEAN_MR2) each method uses the int getter. From API 18 it
 * looks up the matching Long getter by reflection and invokes it, falling back to the int getter
 * if the lookup or the call fails. The three methods share no state and can be called in any
 * order.
 */
package com.alterel.base.crash.util.storage;

import android.os.Build;
import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StatFsHelper {

    public static long getAvailableBlockCount(StatFs statFs) {
        // The assert checks only when assertions are enabled; otherwise a null statFs fails at the
        // first getter call.
        assert statFs != null;
        long availableBlocks;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The int result is widened to long, so it can never exceed Integer.MAX_VALUE.
            availableBlocks = statFs.getAvailableBlocks();
        } else {
            Method method = null;
            try {
                method = statFs.getClass().getMethod("getAvailableBlocksLong");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            // A missing method is logged and then handled like a failed call, by returning the int
            // getter's value.
            if (method == null) {
                return statFs.getAvailableBlocks();
            }
            try {
                // invoke boxes the long into a Long, which is unboxed here. An exception thrown
                // inside the getter arrives wrapped as InvocationTargetException.
                return ((Long) method.invoke(statFs)).longValue();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                availableBlocks = statFs.getAvailableBlocks();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                availableBlocks = statFs.getAvailableBlocks();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                availableBlocks = statFs.getAvailableBlocks();
            }
        }
        return availableBlocks;
    }

    /**
     * Same version split and fallbacks as getAvailableBlockCount, using getBlockCountLong.
     */
    public static long getBlockCount(StatFs statFs) {
        assert statFs != null;
        long blockCount;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = statFs.getBlockCount();
        } else {
            Method method = null;
            try {
                method = statFs.getClass().getMethod("getBlockCountLong");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method == null) {
                return statFs.getBlockCount();
            }
            try {
                return ((Long) method.invoke(statFs)).longValue();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                blockCount = statFs.getBlockCount();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                blockCount = statFs.getBlockCount();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                blockCount = statFs.getBlockCount();
            }
        }
        return blockCount;
    }

    /**
     * Same pattern with getBlockSizeLong. Multiplying the size by a count gives bytes, e.g.
     * 4096-byte blocks times 1000 available blocks is 4,096,000 bytes.
     */
    public static long getBlockSize(StatFs statFs) {
        assert statFs != null;
        long blockSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSize();
        } else {
            Method method = null;
            try {
                method = statFs.getClass().getMethod("getBlockSizeLong");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method == null) {
                return statFs.getBlockSize();
            }
            try {
                return ((Long) method.invoke(statFs)).longValue();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                blockSize = statFs.getBlockSize();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                blockSize = statFs.getBlockSize();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                blockSize = statFs.getBlockSize();
            }
        }
        return blockSize;
    }
}
