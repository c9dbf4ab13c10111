package com.cmcm.osvideo.sdk.userlog.infoc;

import android.content.SharedPreferences;

final class EditorCommitter {

    /**
     * Writes the edits to disk in the background.
     */
    static void commit(SharedPreferences.Editor editor) {
        // apply returns at once and reports no write failure to the caller.
        editor.apply();
    }
}
