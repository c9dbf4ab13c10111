package com.cmcm.osvideo.feedback.ui;

/**
 * Plain holder of an index and a file path. Nothing checks either field.
 */
public final class ImageItem {
    public int index;
    public String path;
}
