/*
 * Pairs a file with a text description and reads the whole file into memory.
 */
package com.cmcm.osvideo.sdk.userlog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class LogFile {

    private File file;
    private String description;

    public final File getFile() {
        return file;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Needs a file set through setFile first.
     */
    public final String getFileName() {
        return file.getName();
    }

    /**
     * Copies the file in 1024-byte chunks into an in-memory buffer and returns all its bytes. On a
     * missing file or a read error the stack trace is printed and null is returned, while an empty
     * file gives an empty array.
     */
    public final byte[] readBytes() {

        byte[] data = null;
        FileInputStream input = null;

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            input = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            int n = 0;
            while ((n = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, n);
            }

            data = output.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Both streams are closed whether reading succeeded or not; close failures are printed
            // and do not change the result.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }
}
