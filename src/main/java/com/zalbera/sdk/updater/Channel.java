package com.zalbera.sdk.updater;

/**
 * Each channel has its own version file in the repertory, named after the channel.
 */
public enum Channel {
    release
}
