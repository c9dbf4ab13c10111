package com.cmcm.osvideo.push;

import java.io.Serializable;

public class PushParser$PushAlbum extends BasePush implements Serializable {
    public String id;
    public String title;

    public PushParser$PushAlbum(String pushId, String id, String title) {
        this.pushId = pushId;
        this.id = id;
        this.title = title;
    }

    @Override
    public int getType() {
        return 1;
    }
}
