/*
 * Empty base type for the row entries passed to ItemViewHolder.bind.
 */
package com.cmcm.osvideo.sdk.adapter;

public abstract class ListItem {
}
