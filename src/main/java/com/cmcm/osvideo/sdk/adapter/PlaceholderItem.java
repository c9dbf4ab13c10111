/*
 * Entry with no fields, whose PlaceholderViewHolder row binds nothing.
 */
package com.cmcm.osvideo.sdk.adapter;

public final class PlaceholderItem extends ListItem {
}
