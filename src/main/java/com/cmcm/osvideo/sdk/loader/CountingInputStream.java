package com.cmcm.osvideo.sdk.loader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts only bytes actually returned by read calls. The -1 at end of stream adds nothing.
 */
final class CountingInputStream extends FilterInputStream {
    int bytesRead;

    /**
     * The byte argument is ignored and only selects this constructor.
     */
    CountingInputStream(InputStream in, byte unused) {
        this(in);
    }

    private CountingInputStream(InputStream in) {
        super(in);
        this.bytesRead = 0;
    }

    @Override
    public final int read() throws IOException {
        int result = super.read();
        if (result != -1) {
            ++this.bytesRead;
        }

        return result;
    }

    @Override
    public final int read(byte[] buffer, int offset, int count) throws IOException {
        int result = super.read(buffer, offset, count);
        if (result != -1) {
            this.bytesRead += result;
        }
        return result;
    }
}
