/*
 * Footer-side loading hooks used by LoadMoreScrollListener in BOTH mode.
 */
package com.cmcm.recyclelibrary.scroll;

public interface LoadingFooterListener {

    public boolean isLoading();

    public void startLoading();

    public void reset();
}
