/*
 * Container for a single AboutOverview, with no other state or logic.
 */
package com.zendavel.qsirch.models;

public class About {
    private AboutOverview overview;

    public AboutOverview getOverview() {
        return overview;
    }

    public void setOverview(AboutOverview overview) {
        this.overview = overview;
    }
}
