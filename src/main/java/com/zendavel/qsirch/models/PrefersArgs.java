/*
 * Wraps one Images settings object in a field named Images.
 */
package com.zendavel.qsirch.models;

public class PrefersArgs {
    private Images Images;

    public Images getImages() {
        return Images;
    }

    public void setImages(Images images) {
        Images = images;
    }
}
