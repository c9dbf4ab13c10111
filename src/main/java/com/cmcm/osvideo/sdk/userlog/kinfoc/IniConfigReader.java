/*
 * The constructor reads the whole file once and closes it even when parsing throws, leaving a map
 * from section name to its key/value pairs. getString and getInt then only look up that map and
 * fall back to the caller's default.
 */
package com.cmcm.osvideo.sdk.userlog.kinfoc;

import java.util.HashMap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads an INI-style file into per-section Properties; lines that are neither "[section]" headers
 * nor contain '=', and key lines before the first header, are skipped.
 */
public final class IniConfigReader {
    /**
     * A section is added only once its first key line is seen, so a header with no keys never
     * appears here.
     */
    private HashMap<String, Properties> sectionCache;
    private transient Properties currentProperties;
    private transient String currentSection;

    public IniConfigReader(String configFilePath) throws IOException {
        this.sectionCache = new HashMap<>();
        FileInputStream file = new FileInputStream(configFilePath);
        BufferedReader reader = new BufferedReader(new InputStreamReader(file));
        try {
            this.parse(reader);
        } finally {
            reader.close();
        }
    }

    private void parse(BufferedReader reader) throws IOException {
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                String trimmed = line.trim();
                // The whole trimmed line must be bracketed: "[net]" starts section "net", while
                // "[net] x" matches neither pattern and is skipped.
                if (trimmed.matches("\\[.*\\]")) {
                    this.currentSection = trimmed.replaceFirst("\\[(.*)\\]", "$1");
                    // A repeated header starts fresh Properties, and its first key replaces the
                    // earlier map entry, dropping the keys read under the first occurrence.
                    this.currentProperties = new Properties();
                } else {
                    if (!trimmed.matches(".*=.*") || this.currentProperties == null) {
                        continue;
                    }

                    // Splits at the first '=' without trimming either side: "a = b=c" gives key
                    // "a " and value " b=c".
                    int index = trimmed.indexOf('=');
                    String key = trimmed.substring(0, index);
                    String value = trimmed.substring(index + 1);
                    this.currentProperties.setProperty(key, value);
                    this.sectionCache.put(this.currentSection, this.currentProperties);
                    continue;
                }
            }

            return;
        }
    }

    public final String getString(String section, String key, String defaultValue) {
        Properties properties;
        // Keys must match exactly and untrimmed: after "a = b", getString(s, "a", d) returns d,
        // and only key "a " finds " b".
        if ((properties = this.sectionCache.get(section)) != null && properties.getProperty(key) != null) {
            defaultValue = properties.getProperty(key);
        }

        return defaultValue;
    }

    public final int getInt(String section, String key, int defaultValue) {
        String value = this.getString(section, key, Integer.toString(defaultValue));

        try {
            // parseInt does not trim, so the line "n = 5" stores " 5", which fails to parse and
            // returns defaultValue.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
