package com.cmcm.osvideo.sdk.userlog.kinfoc;

import com.cmcm.osvideo.sdk.userlog.LogFile;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.InfocLog;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.InfocUploader;
import com.cmcm.osvideo.sdk.userlog.kinfoc.base.VirtualCommonBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Queues each table's events in a file of its own in the infoc directory and uploads them to the
 * infoc server. A table's file is deleted only once the server took it, so events of a failed
 * upload wait for the next flush, also across restarts.
 */
public final class ReportManager {

    private static final String SERVER_URL = "https://infoc.example/c/";

    private static ReportManager instance = null;

    /**
     * Synchronized, so concurrent first calls still make a single instance.
     */
    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * Queues the event and sends its table at once. kv is "k=v&k=v".
     */
    public synchronized void sendEvent(String table, String kv) {
        // The added "&" lets the line follow "table=<table>" in InfocPayload.
        File file = queue(table, "&" + kv);
        if (file != null) {
            // Sends the whole table file, with any events of that table queued earlier.
            send(file);
        }
    }

    /**
     * Queues the event until the next flush. kv is "&k=v&k=v".
     */
    public synchronized void reportEvent(String table, String kv) {
        queue(table, kv);
    }

    /**
     * Sends every table's queued events; true when all of them reached the server.
     */
    public synchronized boolean flush() {
        File dir = getQueueDir();
        if (dir == null) {
            return false;
        }
        boolean allSent = true;
        // Each file is one table; a failed file does not stop the others.
        for (File file : dir.listFiles()) {
            if (!send(file)) {
                allSent = false;
            }
        }
        return allSent;
    }

    private File getQueueDir() {
        return InfocFileManager.getOrCreateInfocDir(VirtualCommonBase.getInstance().getApplication(), 0);
    }

    private File queue(String table, String kv) {
        File dir = getQueueDir();
        if (dir == null) {
            return null;
        }
        // The table name is the file name, so it must be a valid file name.
        File file = new File(dir, table);
        try {
            // Append mode: each event adds one line to its table's file.
            FileWriter writer = new FileWriter(file, true);
            writer.write(kv + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure nothing is logged and sendEvent sends nothing.
            return null;
        }
        // Re-read before each line, so toggling the debug switch takes effect on the next event.
        InfocLog.init();
        InfocLog.log(table + kv);
        return file;
    }

    private boolean send(File file) {
        LogFile queued = new LogFile();
        queued.setFile(file);
        byte[] events = queued.readBytes();
        if (events == null) {
            return false;
        }
        // The file name gives the table. The whole file is read into memory.
        boolean sent = InfocUploader.uploadInfoc(new InfocPayload(file.getName(), new String(events)), SERVER_URL, null);
        if (sent) {
            // Every caller holds this object's lock, so no event is appended between the read and
            // this delete.
            file.delete();
        }
        return sent;
    }
}
