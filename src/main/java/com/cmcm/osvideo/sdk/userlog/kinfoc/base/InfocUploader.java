/*
 * Posts a serialized payload to a URL over HTTP and reports whether the server's reply parses to a
 * result with status 1. The static upload method writes the payload bytes and reads up to five
 * response lines. It hands those lines to InfocResult.parse and records in VirtualCommonBase
 * whether the attempt ended in an SSL error. Every exception path returns false.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc.base;

import android.support.v4.app.t;

import com.cmcm.osvideo.sdk.userlog.kinfoc.InfocCallback;
import com.cmcm.osvideo.sdk.userlog.kinfoc.InfocPayload;
import com.cmcm.osvideo.sdk.userlog.kinfoc.InfocResult;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

public final class InfocUploader implements t {
    public InfocUploader() {
        new ThreadPoolExecutor(1, 5, 60000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
    }

    /**
     * Returns true only when the response parses to a non-null result with status 1. Any
     * exception, or even an Error, is printed and leaves the result false.
     */
    public static boolean uploadInfoc(InfocPayload infocPayload, String url, InfocCallback infocCallback) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        OutputStream outputStream = null;
        HttpURLConnection httpUrlInfo = null;
        boolean sendgood = false;
        try {
            // Serialized before connecting so Content-Length below can be set from the exact byte
            // count.
            byte[] data = infocPayload.toByteArray();
            httpUrlInfo = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 50 seconds, so a stalled server can hold the calling thread that
            // long in the connect phase and again in each read.
            httpUrlInfo.setConnectTimeout(50000);
            httpUrlInfo.setReadTimeout(50000);
            httpUrlInfo.setRequestMethod("POST");
            httpUrlInfo.setDoOutput(true);
            httpUrlInfo.setRequestProperty("Content-Length", String.valueOf(data.length));
            outputStream = httpUrlInfo.getOutputStream();
            outputStream.write(data);
            outputStream.flush();

            // Reading the response is where the status is checked. An error status surfaces here
            // as an IOException, or as a FileNotFoundException for codes such as 404, and falls
            // into the catch blocks.
            inputStream = httpUrlInfo.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            int lineCount = 0;
            String line = "";
            // read at most five lines of the response
            while (true) {
                String nextLine = bufferedReader.readLine();
                if (nextLine == null) {
                    break;
                }
                // Lines are rejoined with CRLF, so the string given to parse carries a trailing
                // CRLF after each line, including the last.
                line += nextLine + "\r\n";
                lineCount++;
                // The loop stops once five lines are in: appending the fifth makes lineCount 5,
                // and 5 > 4 breaks.
                if (lineCount > 4) {
                    break;
                }
            }
            InfocResult result = InfocResult.parse(line);
            if (result == null || result.status != 1) {
                sendgood = false;
            } else {
                sendgood = true;
            }
            InfocLog.init();
            InfocLog.log("https upload infoc data " + line);
            // The SSL exception flag is cleared after any completed exchange, even one whose status
            // was not 1.
            VirtualCommonBase.getInstance().setSslException(false);
        } catch (SSLException sslException) {
            // Only SSL failures set the flag. Other exceptions leave whatever value it already
            // had.
            VirtualCommonBase.getInstance().setSslException(true);
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        } finally {
            // Each close is guarded on its own, so a failure closing one stream still lets the
            // others close and the connection disconnect.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception closeException) {
                    closeException.printStackTrace();
                }
            }
            if (httpUrlInfo != null) {
                httpUrlInfo.disconnect();
            }
        }
        return sendgood;
    }
}
