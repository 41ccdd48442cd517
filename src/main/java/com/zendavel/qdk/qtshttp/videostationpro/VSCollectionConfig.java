package com.zendavel.qdk.qtshttp.videostationpro;

/** The settings of a video collection (album) of the NAS video service. */
public interface VSCollectionConfig {
}
