package com.alterel.base.crash.util.storage;

import android.os.Build;
import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StatFsHelper {

    /**
     * All three getters share one pattern. Below API 18, and whenever the Long method cannot be
     * found or invoked, they fall back to the int getter. That result can be truncated on volumes
     * whose counts exceed int range.
     */
    public static long getAvailableBlockCount(StatFs statFs) {
        // Checked only when assertions are enabled. Otherwise a null statFs fails on the first
        // getter call.
        assert statFs != null;
        long availableBlocks;
        if (Build.VERSION.SDK_INT < 18) {
            availableBlocks = (long) statFs.getAvailableBlocks();
        } else {
            Method method2 = null;
            try {
                // Looking the method up by reflection avoids a direct reference to an API 18
                // method.
                method2 = statFs.getClass().getMethod("getAvailableBlocksLong", new Class[0]);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method2 == null) {
                return (long) statFs.getAvailableBlocks();
            }
            try {
                // The boxed Long is unboxed here. Reflection failures are caught below and fall
                // back to the int getter.
                return ((Long) method2.invoke(statFs, new Object[0])).longValue();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                availableBlocks = (long) statFs.getAvailableBlocks();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
                availableBlocks = (long) statFs.getAvailableBlocks();
            } catch (InvocationTargetException e4) {
                e4.printStackTrace();
                availableBlocks = (long) statFs.getAvailableBlocks();
            }
        }
        return availableBlocks;
    }

    /**
     * Total block count, with the same API level and reflection fallback as
     * getAvailableBlockCount.
     */
    public static long getBlockCount(StatFs statFs) {
        assert statFs != null;
        long blockCount;
        if (Build.VERSION.SDK_INT < 18) {
            blockCount = (long) statFs.getBlockCount();
        } else {
            Method method2 = null;
            try {
                method2 = statFs.getClass().getMethod("getBlockCountLong", new Class[0]);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method2 == null) {
                return (long) statFs.getBlockCount();
            }
            try {
                return ((Long) method2.invoke(statFs, new Object[0])).longValue();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                blockCount = (long) statFs.getBlockCount();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
                blockCount = (long) statFs.getBlockCount();
            } catch (InvocationTargetException e4) {
                e4.printStackTrace();
                blockCount = (long) statFs.getBlockCount();
            }
        }
        return blockCount;
    }

    /**
     * Block size in bytes. Multiply it by a block count to get a byte total.
     */
    public static long getBlockSize(StatFs statFs) {
        assert statFs != null;
        long blockSize;
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = (long) statFs.getBlockSize();
        } else {
            Method method2 = null;
            try {
                method2 = statFs.getClass().getMethod("getBlockSizeLong", new Class[0]);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method2 == null) {
                return (long) statFs.getBlockSize();
            }
            try {
                return ((Long) method2.invoke(statFs, new Object[0])).longValue();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                blockSize = (long) statFs.getBlockSize();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
                blockSize = (long) statFs.getBlockSize();
            } catch (InvocationTargetException e4) {
                e4.printStackTrace();
                blockSize = (long) statFs.getBlockSize();
            }
        }
        return blockSize;
    }
}
