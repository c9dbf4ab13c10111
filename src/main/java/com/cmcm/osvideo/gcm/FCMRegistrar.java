/*
 * Reports the device's FCM token and push events to the push server with plain HTTP GETs.
 * registerToken and reportTaskAction queue their work on the ThreadUtils THREAD_NET thread.
 * registerToken stores a fresh token or falls back to the cached one, then reportToken sends
 * device details and, on response code 0, saves the token with a timestamp. reportTaskAction sends
 * a push id, the cached token and an action code. httpGet reads the response body and follows
 * 301/302 responses through followRedirect, which counts hops in a static counter shared by all
 * calls.
 */
package com.cmcm.osvideo.gcm;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.Logger2;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONObject;

public final class FCMRegistrar {
    private static final String TAG = "FCMRegisterUtil";
    /**
     * Depth of the current redirect chain. followRedirect resets it to 0 when the chain ends in a
     * final response or an exception, and when it passes five.
     */
    private static int redirectCount = 0;

    /**
     * The response is ignored. If no token is cached, the null token is appended as the text
     * "null".
     */
    private static void sendTaskAction(String pushId, String token, String action) {
        StringBuilder stringBuilder = new StringBuilder("https://push.example/rpc/taskback/gcm?");
        stringBuilder.append("pushid=").append(pushId);
        stringBuilder.append("&regid=").append(token);
        stringBuilder.append("&action=").append(action);
        stringBuilder.append("&aid=").append(DeviceInfo.getAid());
        stringBuilder.append("&apkversion=").append(DeviceInfo.getAppVersion());
        stringBuilder.append("&appflag=").append("YOUR_APP_FLAG");
        httpGet(stringBuilder.toString());
    }

    private static void reportToken(String token) {
        Log.d("FCMRegister", "register token");
        // "NONE" is kept only if encoding fails, and UTF-8 is a charset every Java platform must
        // support.
        String model = "NONE";
        try {
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String manufacturer = "NONE";
        try {
            manufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuilder stringBuilder = new StringBuilder("https://push.example/rpc/gcm/report?");
        stringBuilder.append("appflag=").append("YOUR_APP_FLAG");
        stringBuilder.append("&regid=").append(token);
        stringBuilder.append("&aid=").append(DeviceInfo.getAid());
        stringBuilder.append("&apkversion=").append(DeviceInfo.getAppVersion());
        stringBuilder.append("&sdkversion=").append(Build.VERSION.SDK_INT);
        stringBuilder.append("&manufacture=").append(manufacturer);
        stringBuilder.append("&model=").append(model);
        stringBuilder.append("&mcc=").append(DeviceInfo.getMcc());
        stringBuilder.append("&mnc=").append(DeviceInfo.getMnc());
        stringBuilder.append("&cl=").append(DeviceInfo.getLocale());
        stringBuilder.append("&timezone=").append(TimeZone.getDefault().getID());
        stringBuilder.append("&channel=").append(DeviceInfo.getChannel());
        // httpGet returns null on any failure.
        String response = httpGet(stringBuilder.toString());
        if (TextUtils.isEmpty(response)) {
            Logger2.logError(TAG, "Register failed: result = empty");
        }
        try {
            JSONObject json = new JSONObject(response);
            // A response without a "code" field gives -1 and counts as a failure.
            int code = json.optInt("code", -1);
            if (code != 0) {
                Logger2.logError(TAG, "Register failed: code = " + code + " msg = " + json.optString("message"));
            } else {
                Logger2.logDebug(TAG, "Register success: code = " + code + " msg = " + json.optString("message"));
                // The timestamp is saved only on code 0, so a failed report leaves the earlier
                // stamp in place.
                FCMPreferenceAccess.saveTokenWithStamp(token, System.currentTimeMillis());
            }
        } catch (Exception e) {
            // An empty or non-JSON response fails to parse and ends here.
            Logger2.logError(TAG, "Register failed", e);
        }
    }

    public static void registerToken(final String newToken) {
        ThreadUtils.post(ThreadUtils.THREAD_NET, new Runnable() {
            public final void run() {
                // A null newToken means the cached token is reported again.
                String token = newToken;
                if (token == null) {
                    token = FCMPreferenceAccess.getToken();
                } else {
                    FCMPreferenceAccess.saveToken(token);
                }
                // Nothing is sent when there is neither a new token nor a cached one.
                if (token != null) {
                    reportToken(token);
                }
            }
        });
    }

    public static void reportTaskAction(final String pushId, final String action) {
        ThreadUtils.post(ThreadUtils.THREAD_NET, new Runnable() {
            public final void run() {
                // The token is read when the task runs on the network thread, not when it is
                // queued.
                sendTaskAction(pushId, FCMPreferenceAccess.getToken(), action);
            }
        });
    }

    // Performs a GET request, following 301/302 redirects; returns the body, or null on failure.
    static String httpGet(String url) {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Only 301 and 302 are followed. Any other status outside 200–299, such as 304,
            // throws, and the catch below turns that into a null result.
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // A non-null result is a new connection that has already answered 2xx, and the
                // body is read from it instead.
                httpURLConnection = followRedirect(httpURLConnection);
                if (httpURLConnection == null) {
                    return null;
                }
            } else if (responseCode < 200 || responseCode > 299) {
                throw new RuntimeException("Connection responseCode " + responseCode + " for " + url);
            }
            inputStream = httpURLConnection.getInputStream();
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                int read = inputStream.read(buffer, 0, 4096);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            // Bytes are decoded with the platform default charset.
            String body = new String(byteArrayOutputStream.toByteArray());
            Logger2.logDebug(TAG, "connect url:%s,result:%s", url, body);
            return body;
        } catch (Exception e) {
            // Every failure, including a too-many-redirects exception that reaches this level,
            // returns null to the caller.
            Logger2.logError(TAG, "Register failed", e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
            // This may be the redirected connection because the variable was reassigned;
            // followRedirect disconnects each earlier connection itself.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Each recursion level opens one hop. For example, with six redirects in a row, levels 1 to 5
     * each follow one Location header. Level 6 raises the count to 6 and throws; level 5 catches
     * the exception, resets the count and returns null, and that null passes back up to httpGet.
     */
    private static HttpURLConnection followRedirect(HttpURLConnection httpURLConnection) {
        redirectCount++;
        if (redirectCount > 5) {
            redirectCount = 0;
            throw new RuntimeException("Too many redirection!");
        }
        String location = httpURLConnection.getHeaderField("location");
        HttpURLConnection redirected;
        // Without a Location header there is nowhere to go, so httpGet gets null.
        if (TextUtils.isEmpty(location)) {
            redirected = null;
        } else {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    redirected = followRedirect(connection);
                } else if (responseCode < 200 || responseCode > 299) {
                    redirectCount = 0;
                    connection.disconnect();
                    redirected = null;
                } else {
                    redirectCount = 0;
                    redirected = connection;
                }
            } catch (Exception e) {
                redirectCount = 0;
                redirected = null;
                // The finally block still disconnects the previous connection before this return.
                return redirected;
            } finally {
                // Runs on every path and closes the connection that was redirected from, never the
                // one returned, which is a separate object.
                httpURLConnection.disconnect();
            }
        }
        return redirected;
    }
}
