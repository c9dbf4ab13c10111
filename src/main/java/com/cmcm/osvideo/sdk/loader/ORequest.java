/*
 * Base for the SDK's Volley requests, adding an 8000 ms timeout, an optional Callback and a
 * request type. Both delivery paths read the listener again inside the posted task, so a listener
 * cleared before the task runs receives nothing, and a null response is reported as an error.
 * getCommonParams builds a shared query fragment of product, device, locale and screen values,
 * caches it, and adds the current network type on every call. Subclasses add their own values with
 * addParam.
 */
package com.cmcm.osvideo.sdk.loader;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.osvideo.sdk.SdkSettings;
import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.DeviceInfo;
import com.cmcm.osvideo.sdk.utilities.NetworkUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base for SDK requests. Results reach the listener through tasks posted to THREAD_UI, and added
 * params are appended in getUrl().
 */
public abstract class ORequest<T> extends Request<T> {

    private static boolean enabled = false;

    public enum RequestType {
        TYPE_INIT, TYPE_PRELOAD, TYPE_PULL_NEW, TYPE_PULL_MORE, TYPE_NO_CACHE, TYPE_ALWAYS_REQUEST_NET_WORK
    }

    /**
     * Stays TYPE_NO_CACHE until setRequestType is called.
     */
    protected RequestType requestType = RequestType.TYPE_NO_CACHE;

    protected Callback<T> listener = null;

    /**
     * Returned by getCacheUrl; this class never assigns it, so it stays null unless a subclass
     * sets it.
     */
    protected String url = null;

    public static final String BASE_URL =  "http://video-api.example/api/";

    public ORequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Keeps Volley's default retry count and backoff but sets an 8000 ms initial timeout;
        // FormRequest.enqueue uses 15000 ms instead.
        setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected final void deliverResponse(final T response) {
        if (this.listener != null) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                @Override
                public final void run() {
                    // The listener is read again on the UI thread, so one cleared with
                    // setListener(null) after posting gets no callback.
                    Callback<T> listener = ORequest.this.listener;
                    if (listener != null) {
                        // A null parse result is reported through onError rather than onSuccess.
                        if (response == null) {
                            listener.onError(ORequest.this, new VolleyError("deliverResponse data is null"));
                        } else {
                            listener.onSuccess(ORequest.this, response);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void deliverError(final VolleyError error) {
        // super.deliverError also calls the Volley ErrorListener passed to the constructor, so
        // both it and the Callback learn of the failure.
        super.deliverError(error);
        if (this.listener != null) {
            ThreadUtils.post(ThreadUtils.THREAD_UI, new Runnable() {
                @Override
                public final void run() {
                    Callback<T> listener = ORequest.this.listener;
                    if (listener != null) {
                        listener.onError(ORequest.this, error);
                    }
                }
            });
        }
    }

    public final Callback getListener() {
        return listener;
    }

    public final void setListener(Callback<T> listener) {
        this.listener = listener;
    }

    public final RequestType getRequestType() {
        return requestType;
    }

    public final void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public final String getCacheUrl() {
        return url;
    }

    private static String commonParams = null;

    public static String getCommonParams() {
        Application application = VideoSDKManager.getApplication();
        // Device values are read only on the first call, or the first call after the cache was
        // dropped; the network type is appended outside the cache because it can change between
        // calls.
        if (commonParams == null) {
            String operator = DeviceInfo.getMcc();
            boolean isEnglish = false;
            boolean isPortuguese = false;
            // The locale comes from the operator MCC when one is known, otherwise from the device
            // language; Portuguese is checked only when English did not match.
            if (!TextUtils.isEmpty(operator)) {
                isEnglish = DeviceInfo.isEnglishOperator(operator);
                if (!isEnglish) {
                    isPortuguese = DeviceInfo.isPortugueseOperator(operator);
                }
            } else {
                String language = DeviceInfo.getLanguage();
                isEnglish = "en".equalsIgnoreCase(language);
                if (!isEnglish) {
                    isPortuguese = "pt".equalsIgnoreCase(language);
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append("&pid=").append(SdkSettings.v3ProductId);
            sb.append("&ch=").append(nullToEmpty(DeviceInfo.getChannel()));
            sb.append("&pf=android");
            // Anything that is not Portuguese maps to English. Example: a French device language
            // gives isEnglish false and isPortuguese false, so lan is en_ and app_lan is en_us;
            // only isPortuguese true yields pt_ and pt_br.
            sb.append("&lan=").append(isEnglish || !isPortuguese ? "en_" : "pt_");
            sb.append("&app_lan=").append(isEnglish || !isPortuguese ? "en_us" : "pt_br");
            sb.append("&aid=").append(DeviceInfo.getAid());
            sb.append("&brand=").append(nullToEmpty(DeviceInfo.getBrand()));
            sb.append("&model=").append(nullToEmpty(DeviceInfo.getModel()));
            sb.append("&osv=").append(Build.VERSION.RELEASE);
            sb.append("&appv=").append(DeviceInfo.getAppVersion());
            sb.append("&v=").append(SdkSettings.reportType);

            sb.append("&resolution=").append(ScreenUtils.getScreenWidth() + "x" + ScreenUtils.getScreenHeight());
            sb.append("&mcc=").append(nullToEmpty(operator));
            sb.append("&mnc=").append(nullToEmpty(DeviceInfo.getMnc()));
            sb.append("&nmcc=").append(nullToEmpty(DeviceInfo.getNetworkMcc()));
            sb.append("&nmnc=").append(nullToEmpty(DeviceInfo.getNetworkMnc()));

            commonParams = sb.toString();
        }
        StringBuilder sb = new StringBuilder(commonParams);
        // With v3ProductId null the cache is dropped after this call, so the next call rebuilds it.
        // That call picks up v3ProductId if it has been set by then.
        if (SdkSettings.v3ProductId == null) {
            commonParams = null;
        }
        sb.append("&net=");
        int network = NetworkUtils.getNetworkType(application);
        String net;
        // Codes 1 to 4 map to wifi, 2G, 3G and 4G; any other value from NetworkUtils becomes
        // other.
        switch (network) {
            case 1:
                net = "wifi";
                break;
            case 2:
                net = "2G";
                break;
            case 3:
                net = "3G";
                break;
            case 4:
                net = "4G";
                break;
            default:
                net = "other";
                break;
        }
        sb.append(net);
        return sb.toString();
    }

    private static String nullToEmpty(String s) {
        // Also blanks the literal text null in any letter case, so such a value is sent empty, as
        // in &ch=.
        return s == null || s.equalsIgnoreCase("null") ? "" : s;
    }

    /**
     * Per-request query values; being a HashMap, their order in the URL is not fixed, and a
     * repeated key keeps only its last value.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    public final void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public final String getUrl() {
        // Each entry becomes &key=value appended after Volley's URL with no URL-encoding here;
        // with no entries the base URL is returned unchanged.
        StringBuffer buffer = null;
        if (!params.isEmpty()) {
            buffer = new StringBuffer();
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                buffer.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return new StringBuilder().append(super.getUrl()).append(buffer == null ? "" : buffer.toString()).toString();
    }
}
