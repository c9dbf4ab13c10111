package com.cmcm.osvideo.push;

import java.io.Serializable;

public class PushParser$PushVideo extends BasePush implements Serializable {
    public String id;

    public PushParser$PushVideo(String pushId, String id) {
        this.pushId = pushId;
        this.id = id;
    }

    @Override
    public int getType() {
        return 2;
    }
}
