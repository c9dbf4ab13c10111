package com.cmcm.osvideo.sdk.loader;

import com.android.volley.VolleyLog;
import com.cmcm.osvideo.gcm.FCMPreferenceAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Header of one cache record. The body bytes are not stored here, only their length.
 */
final class CacheEntry {
    public String key;
    public String etag;
    public long dataLength;
    public long serverDate;
    public long ttl;
    public long softTtl;
    public Map<String, String> headers;

    private CacheEntry() {
    }

    public CacheEntry(String key, FCMPreferenceAccess entry) {
        this.key = key;
        this.dataLength = (long) entry.data.length;
        this.etag = entry.token;
        this.serverDate = entry.timestamp;
        this.ttl = entry.expireTime;
        this.softTtl = entry.refreshTime;
        this.headers = entry.extras;
    }

    /**
     * Fields are read in exactly the order writeTo writes them. dataLength is not part of the
     * stream and stays 0.
     */
    public static CacheEntry readFrom(InputStream is) throws IOException {
        CacheEntry e = new CacheEntry();
        // every serialized entry starts with this marker
        int magic = StreamIo.readInt(is);
        if (magic != 538183203) {
            throw new IOException();
        } else {
            e.key = StreamIo.readString(is);
            e.etag = StreamIo.readString(is);
            // writeTo stores a null etag as "", so an empty string reads back as null.
            if (e.etag.equals("")) {
                e.etag = null;
            }

            e.serverDate = StreamIo.readLong(is);
            e.ttl = StreamIo.readLong(is);
            e.softTtl = StreamIo.readLong(is);
            e.headers = StreamIo.readStringMap(is);
            return e;
        }
    }

    /**
     * Returns false instead of throwing. When a write fails, part of the record may already be in
     * the stream.
     */
    public final boolean writeTo(OutputStream os) {
        try {
            StreamIo.writeInt(os, 538183203);
            StreamIo.writeString(os, this.key);
            StreamIo.writeString(os, this.etag == null ? "" : this.etag);
            StreamIo.writeLong(os, this.serverDate);
            StreamIo.writeLong(os, this.ttl);
            StreamIo.writeLong(os, this.softTtl);
            Map<String, String> headers = this.headers;
            // Null headers are written as a count of 0, the same bytes as an empty map.
            if (headers != null) {
                StreamIo.writeInt(os, headers.size());
                Iterator value = headers.entrySet().iterator();
                while (value.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) value.next();
                    StreamIo.writeString(os, entry.getKey());
                    StreamIo.writeString(os, entry.getValue());
                }
            } else {
                StreamIo.writeInt(os, 0);
            }

            os.flush();
            return true;
        } catch (IOException e) {
            VolleyLog.b("%s", e.toString());
            return false;
        }
    }
}
