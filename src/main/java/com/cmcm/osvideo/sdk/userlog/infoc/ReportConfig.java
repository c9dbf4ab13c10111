/*
 * Supplies the hooks VirtualCommonBase asks for: flags, timestamps and settings persisted in the
 * Prefs file, the native library name and paths, file hashing, and device facts such as screen
 * size, memory, SDK level and root status. Each Prefs-backed method fetches the singleton through
 * VideoSDKManager's application, so that application must be available before any of them runs.
 * Free-form keys are namespaced, "ifcpds_" for strings and "ra_" for longs, keeping them apart
 * from the fixed keys. Several methods ignore their arguments and return fixed values or ranges.
 */
package com.cmcm.osvideo.sdk.userlog.infoc;

import android.app.Application;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.VirtualCommonBase;
import com.cmcm.osvideo.sdk.utilities.CommonUtils;
import com.cmcm.osvideo.sdk.utilities.DensityUtils;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.DiskStorage;
import com.cmcm.osvideo.sdk.utilities.Md5Util;
import com.cmcm.osvideo.sdk.utilities.MemoryUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 实现上报功能本身依赖的功能函数
 */
public final class ReportConfig extends VirtualCommonBase {

    /**
     * 获取当前的application
     *
     * @return Application
     */
    @Override
    public Application getApplication() {
        return VideoSDKManager.getApplication();
    }


    /**
     * 读取SSL异常标志
     *
     * @return boolean
     */
    @Override
    public boolean isSslException() {
        // Stays false until setSslException stores a value.
        return Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).readBoolean(
                "cm_infoc_ssl_exception",
                false);
    }

    /**
     * 写入SSL异常标志
     */
    @Override
    public void setSslException(boolean flag) {
        Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).writeBoolean(
                "cm_infoc_ssl_exception", flag);
    }
    /**
     * 上次批量上报的时间戳
     *
     * @return 时间戳
     */
    @Override
    public long getTimestamp() {
        // A missing value reads 0, so before any setTimestamp the last batch time is 0.
        return Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).readLong(
                "last_batch_report_time", 0);
    }

    /**
     * 设置上次批量上报的时间戳
     *
     * @param timestamp 时间戳
     */
    @Override
    public void setTimestamp(long timestamp) {
        Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).writeLong(
                "last_batch_report_time", timestamp);
    }

    /**
     * 获取数据目录
     *
     * @return File
     */
    @Override
    public File getDataDir() {
        return DiskStorage.getStorageDir(VideoSDKManager.getApplication().getApplicationContext());
    }

    /**
     * 获取文件hash值
     */
    @Override
    public String computeFileHash(File file) {
        return Md5Util.hashFile(file);
    }

    /**
     * 获取文件流hash值
     */
    @Override
    public String computeStreamHash(InputStream in) {
        return Md5Util.hashStream(in);
    }

    /**
     * 加载so库（只加载一次）
     *
     * @return 是否加载成功
     */
    @Override
    public boolean loadSoLibrary(boolean flag) {
        // flag is not used; the result is whatever NativeLibGate reports, and a failed load is
        // retried on the next call.
        return NativeLibGate.ensureLoaded();
    }

    /**
     * so库名称
     *
     * @return so库名称
     */
    @Override
    public String getSoLibraryName() {
        return "kcmutil_videosdk";
    }

    @Override
    public String getSoLibraryPath() {
        // A new SoLibraryHelper is built on each call, for the same library name that
        // getSoLibraryName returns.
        return (new SoLibraryHelper("kcmutil_videosdk")).getPrimaryPath();
    }

    @Override
    public String getSoLibraryCopyPath() {
        return (new SoLibraryHelper("kcmutil_videosdk")).getSecondaryPath();
    }

    /**
     * 是否允许上报信息
     */
    @Override
    public boolean isReportAllowed() {
        // Defaults to true, so reporting is allowed until isAllowedReportInfo is stored as false.
        return Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).readBoolean("isAllowedReportInfo", true);
    }

    @Override
    public void putString(String key, String value) {
        Prefs prefs = Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext());
        // Null or empty keys and values are dropped silently, so this cannot clear a setting;
        // getStringSetting keeps returning the old value, or "" if none was stored.
        if (key == null || key.equals("") || value == null || value.equals("")) {
            return;
        }
        prefs.writeString("ifcpds_" + key, value);
    }

    @Override
    public String getStringSetting(String key) {
        return Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).readString(
                "ifcpds_" + key,
                "");
    }

    @Override
    public long getLong(String key) {
        // Stored under "ra_" plus key, so "foo" becomes "ra_foo"; a missing key reads 0.
        return Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).readLong(
                "ra_" + key,
                0);
    }

    @Override
    public void putLong(String key, long value) {
        Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).writeLong("ra_" + key, value);
    }

    @Override
    public String getAppVersion() {
        return DeviceInfo.getAppVersion();
    }

    /**
     * 批量上报的时间间隔
     *
     * @return 时间间隔
     */
    @Override
    public int getReportInterval() {
        // Returns 0 when report_interval has not been stored.
        return Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).readInt(
                "report_interval", 0);
    }

    /**
     * 检测设备上是否存在su（是否root）
     */
    @Override
    public boolean isRooted() {
        // True when su exists in any of searchPaths; findExecutable returns null otherwise.
        return findExecutable("su") != null;
    }

    /**
     * 0到99之间的随机数字
     */
    @Override
    public int getRandomPercent(int defval) {
        // defval is ignored; the result is 0 to 99 from RandomUtil.nextInt(100).
        return RandomUtil.nextInt(100);
    }

    /**
     * 10800到17999之间的随机数字
     *
     * @return 对应范围内的随机数字
     */
    @Override
    public int getRandomInterval(int min, int max) {
        // min and max are ignored: 60*60*3 = 10800 and 60*60*5 = 18000 are passed, giving 10800 to
        // 17999.
        return RandomUtil.nextIntInRange(60 * 60 * 3, 60 * 60 * 5);
    }


    /**
     * 0到1之间的随机数字
     */
    @Override
    public double getRandomFraction() {
        return RandomUtil.nextDouble();
    }

    @Override
    public double getDensity() {
        return DensityUtils.getDensity();
    }

    @Override
    public int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    @Override
    public int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * 系统SDK版本
     *
     * @return Build.VERSION.SDK_INT
     */
    @Override
    public int getSdkVersion() {
        return RandomUtil.getSdkVersion();
    }

    @Override
    public String getChannelId() {
        return DeviceInfo.getChannel();
    }

    @Override
    public String getCpuCores() {
        return DeviceInfo.getCpuCores();
    }

    @Override
    public int getDensityDpi() {
        return CommonUtils.getDensityDpi(VideoSDKManager.getApplication());
    }

    /**
     * 总内存除以1024后的字符串
     */
    @Override
    public String getTotalMemoryMb() {
        // Integer division truncates, so a total of 2048500 gives "2000".
        return String.valueOf(( MemoryUtils.getTotalMemory()/1024 ));

    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    /**
     * Searched in this order; findExecutable loops over exactly these three entries.
     */
    private static final String[] searchPaths =
            new String[]{"/system/sbin/", "/system/xbin/", "/system/bin/"};

    /**
     * 在系统目录中查找可执行文件；name含'/'时原样返回
     */
    private static String findExecutable(String name) {
        // A name containing '/' is returned without checking that the file exists.
        if (name.indexOf('/') != -1) {
            return name;
        } else {
            // The first existing candidate wins, so "su" present in both xbin and bin returns
            // "/system/xbin/su"; an exception while checking one path moves on to the next.
            for (int i = 0; i < 3; ++i) {
                try {
                    String ex = searchPaths[i] + name;
                    if ((new File(ex)).exists()) {
                        return ex;
                    }
                } catch (Exception e) {
                }
            }

            return null;
        }
    }

    /**
     * 写入crash_so_reported标志，参数不使用，总是写入true
     */
    @Override
    public void setSoCrashReported(boolean flag) {
        Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).writeBoolean("crash_so_reported", true);
    }

    /**
     * 读取crash_so_reported标志
     */
    @Override
    public boolean isSoCrashReported() {
        return Prefs.getInstance(VideoSDKManager.getApplication().getApplicationContext()).readBoolean("crash_so_reported", false);
    }
}
