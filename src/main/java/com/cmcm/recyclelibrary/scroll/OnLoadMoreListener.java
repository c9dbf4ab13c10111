/*
 * Load callback for BOTTOM mode, where isLoading being true blocks repeat triggers.
 */
package com.cmcm.recyclelibrary.scroll;

public interface OnLoadMoreListener {

    public boolean isLoading();

    public void loadMore();
}
