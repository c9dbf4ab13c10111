/*
 * Uploads form fields and files to a URL as a hand-built multipart/form-data POST and returns the
 * server's reply as text. Every field part is written first, then one part per readable file, then
 * the closing boundary. Once the body is closed, the status is checked and only a 200 reply is
 * read, in full, and decoded as UTF-8. Any IOException, including a malformed URL, gives null, and
 * the connection is disconnected whenever it was opened.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc;

import com.cmcm.osvideo.sdk.userlog.LogFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart upload of form fields and files (the feedback report).
 */
public final class ReportSender {

    /**
     * Each part opens with "--" plus this string, and the body ends with "--" plus this string
     * plus "--".
     */
    private static final String BOUNDARY = "----osvideo-report-boundary";

    /**
     * Each file goes as a part named by its description. Returns the reply body, or null when the
     * upload fails or the server does not answer 200.
     */
    public static String upload(String url, HashMap<String, String> params, LogFile[] files) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // This header must name the same boundary that frames the body, or the server cannot
            // split the parts.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            // Field order follows HashMap iteration, so it is unspecified; keys and values are
            // written unchanged in UTF-8.
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (LogFile file : files) {
                // A null entry, or a file whose bytes come back null, is skipped, so no part is
                // sent for it.
                byte[] data = file == null ? null : file.readBytes();
                if (data == null) {
                    continue;
                }
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getDescription()
                        + "\"; filename=\"" + file.getFileName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write(data);
                // The CRLF ends the file part before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            // Closing the stream finishes the body; getResponseCode then sends the request and
            // waits for the status.
            out.close();
            // Any other status, even another 2xx, gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Null only when the URL or openConnection threw before a connection existed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
