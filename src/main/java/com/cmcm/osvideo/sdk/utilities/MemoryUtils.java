/*
 * Reads total physical memory from /proc/meminfo by scanning for the MemTotal line and returning
 * its value in kilobytes. It returns 0 when there is no such line, when the value is 1024 or less,
 * when the file cannot be read, and when closing fails.
 */
package com.cmcm.osvideo.sdk.utilities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MemoryUtils {
    public static int getTotalMemory() {
        // The pattern is anchored, so the whole line must be "MemTotal:", whitespace, digits and "
        // kB". For example, "MemTotal:  3809124 kB" gives 3809124.
        Pattern pattern = Pattern.compile("^MemTotal:\\s+([0-9]+) kB$");
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader);
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = pattern.matcher(line);
                if (m.find()) {
                    // Digits beyond int range make parseInt throw, and the catch turns that into
                    // 0.
                    int totalSizeInKB = Integer.parseInt(m.group(1));
                    // Sanity check: Procfs values expressed in kB.
                    if (totalSizeInKB <= 1024) {
                        Log.w("SysUtils", "Invalid /proc/meminfo total size in kB: " + m.group(1));
                        return 0;
                    }
                    return totalSizeInKB;
                }
            }
            // Should not happen.
            Log.w("SysUtils", "/proc/meminfo lacks a MemTotal entry?");
            return 0;
        } catch (Exception e) {
            Log.w("SysUtils", "Cannot get total physical size from /proc/meminfo", e);
            return 0;
        } finally {
            // The inner finally closes fileReader even if reader.close throws. A failure here
            // returns 0, and a return from finally replaces any value the try block returned.
            if (fileReader != null) {
                try {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } finally {
                        fileReader.close();
                    }
                } catch (Exception e) {
                    Log.w("SysUtils", "Cannot get total physical size from /proc/meminfo", e);
                    return 0;
                }
            }
        }
    }
}
