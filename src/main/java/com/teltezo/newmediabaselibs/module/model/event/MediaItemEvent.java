/*
 * Event pairing a BaseMediaItem with an optional MediaItemType. The one-argument constructor
 * leaves type null. The fields are package-private, so classes in this package can read them
 * directly.
 */
package com.teltezo.newmediabaselibs.module.model.event;

import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.MediaItemType;

public class MediaItemEvent {
    MediaItemType type;
    BaseMediaItem mediaItem;

    public MediaItemEvent() {
    }

    public MediaItemEvent(BaseMediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItemEvent(MediaItemType type, BaseMediaItem mediaItem) {
        this.type = type;
        this.mediaItem = mediaItem;
    }

    public MediaItemType getType() {
        return type;
    }

    public void setType(MediaItemType type) {
        this.type = type;
    }

    public BaseMediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(BaseMediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }
}
