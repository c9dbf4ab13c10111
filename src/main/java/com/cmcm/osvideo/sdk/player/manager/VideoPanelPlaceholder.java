/*
 * Declares no fields or methods, so it only exists as a type.
 */
package com.cmcm.osvideo.sdk.player.manager;

public final class VideoPanelPlaceholder {
}
