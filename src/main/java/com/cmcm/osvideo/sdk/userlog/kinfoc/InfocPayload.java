package com.cmcm.osvideo.sdk.userlog.kinfoc;

import java.io.UnsupportedEncodingException;

/**
 * The body of one upload: one line per event of a table, "table=<table>&k=v&k=v".
 */
public final class InfocPayload {

    private String table;
    private String events;

    /**
     * events holds one "&k=v&k=v" line per event.
     */
    public InfocPayload(String table, String events) {
        this.table = table;
        this.events = events;
    }

    public byte[] toByteArray() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty strings, so a final newline adds no line. Table "t" with
        // events "&a=1\n&b=2\n" gives "table=t&a=1\ntable=t&b=2\n".
        for (String event : events.split("\n")) {
            sb.append("table=").append(table).append(event).append("\n");
        }
        return sb.toString().getBytes("UTF-8");
    }
}
