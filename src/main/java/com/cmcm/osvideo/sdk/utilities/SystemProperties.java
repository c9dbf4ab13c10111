/*
 * Reads an Android system property by reflection on the hidden android.os.SystemProperties class.
 * The Class and its get(String) method are cached in static fields after the first successful
 * lookup.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.text.TextUtils;

import java.lang.reflect.Method;

public final class SystemProperties {
    private static Class<?> systemPropertiesClass = null;
    private static Method getMethod = null;
    public static String getSystemProperty(String key, String def) {
        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                systemPropertiesClass.getDeclaredMethod("getInt", String.class, int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // get is static, so the receiver passed to invoke is ignored. If the lookup failed,
            // getMethod is null, invoke throws and def is returned. An empty value also falls back
            // to def.
            String value = (String) getMethod.invoke(systemPropertiesClass, new Object[]{key});
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
