/*
 * Bundle key constants for media URLs; the fragments read image, large thumbnail and audio URLs
 * with them.
 */
package com.zendavel.medialibrary.model;

public class Parameter {
    public static final String IMAGE_URL = "image_url";
    public static final String LARGE_THUMB_URL = "large_thumb_url";
    public static final String VIDEO_URL = "video_url";
    public static final String AUDIO_URL = "audio_url";
}
