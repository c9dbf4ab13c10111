/*
 * Downloads the body of a URL as bytes with plain HttpURLConnection. fetch builds a fresh instance
 * per call, so the redirect counter is not shared between requests. requestBytes opens the
 * connection with 60-second connect and read timeouts and hands a 301 or 302 reply to
 * followRedirects, which walks the Location chain recursively. It reads the body only when the
 * final reply is 200. Any other status, an abandoned redirect chain or a read failure yields null,
 * while I/O errors on the first request still reach the caller as IOException.
 */
package com.cmcm.osvideo.sdk.userlog.infoc;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpFetcher {
    public static byte[] fetch(String url) throws IOException {
        HttpFetcher httpFetcher = new HttpFetcher();
        return httpFetcher.requestBytes(url);
    }

    /**
     * Number of nested redirects followed so far; reset at the start of requestBytes and checked
     * before each increment in followRedirects.
     */
    private int redirectCount = 0;

    private byte[] requestBytes(String url) throws IOException {
        byte[] result = null;
        HttpURLConnection response = null;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_TIMEOUT);

            if (connection != null) {
                HttpURLConnection rets = connection;

                redirectCount = 0;

                // getResponseCode performs the request; a network failure here is not caught and
                // propagates as IOException.
                int responseCode = rets.getResponseCode();

                response = rets;

                // Only 301 and 302 are followed; other 3xx codes such as 303 or 307 fall through
                // and, not being 200, produce null.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    rets = (HttpURLConnection) followRedirects(rets);
                    response = rets;
                }
                if (response != null) {
                    // Read again from the last connection of the chain; without a redirect this is
                    // the same connection as before.
                    responseCode = response.getResponseCode();
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            result = readAll(response.getInputStream());
                            break;
                        default:
                            break;
                    }
                    // Logs the final status at error level for every completed request, 200
                    // included.
                    Log.e("AdwareHttpConnector", Integer.toString(responseCode));
                }
            }
        } finally {
            if(response != null) {
                response.disconnect();
            }

            if(connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private static final int DEFAULT_TIMEOUT = 60000;

    /**
     * Opens the Location target of conn and, if that also answers 301 or 302, recurses on it; conn
     * is disconnected in finally in every case. Exceptions are swallowed, leaving result as
     * whatever was opened before the failure, possibly null. It returns null when a target
     * redirects back to the URL just requested, or once redirectCount has passed 20; because the
     * count is checked before incrementing, the chain is abandoned at the 22nd redirecting target.
     */
    private URLConnection followRedirects(HttpURLConnection conn) {
        URLConnection result = null;
        try {
            String redirectUrl = conn.getHeaderField("location");
            result = (HttpURLConnection) new URL(redirectUrl).openConnection();
            int responseCode = ((HttpURLConnection) result).getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String redirectUrlCheck = ((HttpURLConnection) result).getHeaderField("location");
                // 重定向到自身或重定向次数过多时放弃
                if (redirectUrl.equalsIgnoreCase(redirectUrlCheck) || redirectCount > 20) {
                    ((HttpURLConnection) result).disconnect();
                    return null;
                }
                redirectCount++;
                result = followRedirects((HttpURLConnection) result);
            }
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads to end of stream; if any read throws, null is returned and the partial body is
     * discarded.
     */
    private static byte[] readAll(InputStream input) {
        byte[] result = null;

        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = input.read(data)) != -1) {
                os.write(data, 0, nRead);
            }
            result = os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
