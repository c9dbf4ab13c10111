package com.cmcm.recyclelibrary.adapter;

/**
 * The app's own item long-click listener. HeaderFooterAdapter returns onItemLongClick() from each
 * item's long click.
 */
public interface OnItemLongClickListener {
    /**
     * Gets no item or position; the result becomes the long click's return value, true marking it
     * handled.
     */
    boolean onItemLongClick();
}
