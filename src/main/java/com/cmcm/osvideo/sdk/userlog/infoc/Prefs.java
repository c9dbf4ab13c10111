/*
 * Thin wrapper over one SharedPreferences file named after the package plus "_preferences", opened
 * in multi-process mode. getInstance records the application context and returns the instance held
 * by PrefsHolder, so the context recorded before the holder's first use is the one that builds it.
 * Reads pass their defaults straight through, and every write uses its own editor handed to
 * EditorCommitter.
 */
package com.cmcm.osvideo.sdk.userlog.infoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.osvideo.sdk.VideoSDKManager;

/**
 * 将参数保存到 SharedPreferences 的封装
 */
public final class Prefs {
    static Context appContext = null;
    private SharedPreferences prefs = null;
    /**
     * 当前包名加上“_preferences”
     */
    private String prefsName = null;
    /**
     * ctx only supplies the package name; the file itself is opened through VideoSDKManager's
     * application.
     */
    Prefs(Context ctx) {
        prefsName = ctx.getPackageName() + "_preferences";

        prefs = VideoSDKManager.getApplication().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static Prefs getInstance(Context ctx) {
        // Must be assigned before PrefsHolder is first touched, because the holder builds the
        // instance from this field.
        appContext = ctx.getApplicationContext();
        return PrefsHolder.instance;
    }

    /**
     * 以“id-worldwide”的格式保存到 InfocReportAvailable
     *
     * @param id        userid
     * @param worldwide 附加信息
     */
    public void saveReportAvailable(long id, String worldwide) {
        // For example id 42 and worldwide "us" store "42-us" under InfocReportAvailable.
        StringBuilder sb = new StringBuilder();
        sb.append(Long.toString(id));
        sb.append("-");
        sb.append(worldwide);

        writeString("InfocReportAvailable", sb.toString());
    }

    /**
     * Reads key plus "_2", so "foo" reads "foo_2", defaulting to 0; ReportConfig.getLong uses an
     * "ra_" prefix instead.
     */
    public long getLong(String key) {
        return this.readLong(key + "_2", 0);
    }

    public long readLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    public String readString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        EditorCommitter.commit(editor);
    }


    public void writeLong(String key, long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        EditorCommitter.commit(editor);
    }

    public void writeString(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        EditorCommitter.commit(editor);
    }
}
