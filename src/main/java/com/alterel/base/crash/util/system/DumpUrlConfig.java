/*
 * Builds upload URLs for crash dumps and ANR reports from a product id plus fixed host settings.
 * The static initializer reads the package name from CrashController the first time the class is
 * used, so the controller must already hold a context by then. setProductId picks the value that
 * all four getters switch on. Ids 1 and 3 give lang=cn with the cn IP, ids 2 and 4 give lang=en
 * with the en IP, and any other id yields null.
 */
package com.alterel.base.crash.util.system;

import com.alterel.base.crash.CrashController;

public final class DumpUrlConfig {
    private static String domain;
    private static String ipCn;
    private static String ipEn;
    private static String packageName;
    /**
     * Public and mutable. It defaults to 1, the cn variant, until setProductId changes it.
     */
    public static int productId = 1;
    private static String scheme;

    /**
     * Stores productId.getId(); the getters recognise only 1 to 4.
     */
    public static void setProductId(ProductId productId) {
        DumpUrlConfig.productId = productId.getId();
    }

    static {
        // packageName is captured once here, so a later change to the controller's context is not
        // reflected in the URLs.
        CrashController.getInstance();
        packageName = CrashController.getInstance().getContext().getPackageName();
        domain = "crash.report.example";
        ipCn = "203.0.113.10";
        ipEn = "203.0.113.20";
        scheme = "https://";
    }

    /**
     * With useIp false, the domain is used for both languages. Example: productId 2 with useIp
     * true gives scheme + ipEn + "/common_dump.php?app_name=" + packageName +
     * "&lang=en&type=dump".
     */
    public static String getDumpUrl(boolean useIp) {
        switch (productId) {
            case 1:
                return scheme + (useIp ? ipCn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=cn" + "&type=dump";
            case 2:
                return scheme + (useIp ? ipEn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=en" + "&type=dump";
            case 3:
                return scheme + (useIp ? ipCn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=cn" + "&type=dump";
            case 4:
                return scheme + (useIp ? ipEn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=en" + "&type=dump";
            default:
                return null;
        }
    }

    /**
     * Builds exactly the same string as getDumpUrl for the same productId and useIp.
     */
    public static String getDumpUrlSecondary(boolean useIp) {
        switch (productId) {
            case 1:
                return scheme + (useIp ? ipCn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=cn" + "&type=dump";
            case 2:
                return scheme + (useIp ? ipEn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=en" + "&type=dump";
            case 3:
                return scheme + (useIp ? ipCn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=cn" + "&type=dump";
            case 4:
                return scheme + (useIp ? ipEn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=en" + "&type=dump";
            default:
                return null;
        }
    }

    /**
     * Same host and language rules as getDumpUrl; only the type parameter differs, anr instead of
     * dump.
     */
    public static String getAnrUrl(boolean useIp) {
        switch (productId) {
            case 1:
                return scheme + (useIp ? ipCn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=cn" + "&type=anr";
            case 2:
                return scheme + (useIp ? ipEn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=en" + "&type=anr";
            case 3:
                return scheme + (useIp ? ipCn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=cn" + "&type=anr";
            case 4:
                return scheme + (useIp ? ipEn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=en" + "&type=anr";
            default:
                return null;
        }
    }

    /**
     * Builds exactly the same string as getAnrUrl for the same productId and useIp.
     */
    public static String getAnrUrlSecondary(boolean useIp) {
        switch (productId) {
            case 1:
                return scheme + (useIp ? ipCn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=cn" + "&type=anr";
            case 2:
                return scheme + (useIp ? ipEn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=en" + "&type=anr";
            case 3:
                return scheme + (useIp ? ipCn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=cn" + "&type=anr";
            case 4:
                return scheme + (useIp ? ipEn : domain) + "/common_dump.php" + "?app_name=" + packageName + "&lang=en" + "&type=anr";
            default:
                return null;
        }
    }
}
