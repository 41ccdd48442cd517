package com.zendavel.qsirch.models;

/**
 * The "overview" of the search service's about reply. version reads like "v5.1.0 (20240101)"; callers keep its first
 * word.
 */
public class AboutOverview {
    private String version;

    public String getVersion() {
        return version;
    }
}
