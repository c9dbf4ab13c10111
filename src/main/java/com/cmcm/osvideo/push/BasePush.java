/*
 * Serializable base for push messages: an id plus a subtype-defined type code.
 */
package com.cmcm.osvideo.push;

import java.io.Serializable;

public abstract class BasePush implements Serializable {
    protected String pushId;

    public String getPushId() {
        return pushId;
    }

    public abstract int getType();
}
