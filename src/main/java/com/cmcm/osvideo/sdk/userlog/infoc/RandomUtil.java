/*
 * Random-number helpers over two time-seeded generators: nextDouble uses one under its own lock,
 * while nextInt and nextIntInRange lazily create another without locking.
 */
package com.cmcm.osvideo.sdk.userlog.infoc;

import android.os.Build;

import java.util.Random;

/**
 * 随机数工具
 */
public final class RandomUtil {
    private static Random random = null;
    private static Random sharedRandom = new Random(System.currentTimeMillis());

    /**
     * 获取0、1之间的随机数字
     *
     * @return 0、1之间的随机数字
     */
    public static double nextDouble() {
        double result;
        synchronized (sharedRandom) {
            result = sharedRandom.nextDouble();
        }
        return result;
    }

    /**
     * 获取一个随机数字，上限是n，范围是0到n之间
     *
     * @param n 上限（不包括n）
     * @return 0 -- n-1间的随机数字
     */
    public static int nextInt(int n) {
        if (null == random) {
            random = new Random(System.currentTimeMillis());
        }
        // Random.nextInt throws IllegalArgumentException when n is 0 or negative.
        return random.nextInt(n);
    }


    /**
     * 获取特定范围上的随机数字
     * @param min 下限（包括min）
     * @param max 上限（不包括max）
     * @return 对应范围内的随机数字
     */
    public static int nextIntInRange(int min, int max) {
        if (null == random) {
            random = new Random(System.currentTimeMillis());
        }
        // max must exceed min: min 10800 and max 18000 give 10800 + [0, 7200), so 10800 to 17999.
        return min + random.nextInt(max - min);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
