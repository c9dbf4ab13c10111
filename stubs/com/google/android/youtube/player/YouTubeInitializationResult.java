/*
 * Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android
 * Player API, which no registry serves. The app only passes it on.
 */
package com.google.android.youtube.player;

/**
 * Empty here, unlike the real enum, which has result constants.
 */
public enum YouTubeInitializationResult {
}
