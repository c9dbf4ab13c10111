package com.cmcm.osvideo.sdk.view;

/**
 * Told when a list item opens the detail page; the argument is whether the tab bar stays shown.
 */
public interface VideoDetailCallback {
    void onDetailOpen(boolean expanded);
}
