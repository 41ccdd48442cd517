package com.zendavel.qdk.qtshttp.videostationpro;

/** A video of the NAS video service, named by its media id. */
public class VSMediaEntry {

    private String mediaId = "";

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
