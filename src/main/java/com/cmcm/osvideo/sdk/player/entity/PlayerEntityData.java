/*
 * Final, empty subclass of VideoSession that adds no fields or behaviour of its own.
 */
package com.cmcm.osvideo.sdk.player.entity;

import com.cmcm.osvideo.sdk.player.core.VideoSession;

public final class PlayerEntityData extends VideoSession {
}
