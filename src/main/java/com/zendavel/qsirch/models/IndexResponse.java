package com.zendavel.qsirch.models;

/**
 * The status reply: the indexing state word (ready, indexing, paused, disabled, failed, ...), the index counters, and
 * for a paused/disabled service the time span it stays so.
 */
public class IndexResponse {
    private String status;
    private Overview overview;
    private Pause pause;

    public static class Pause {
        public String from;
        public String to;
    }

    public String getStatus() {
        return status;
    }

    public Overview getOverview() {
        return overview;
    }

    public Pause getPause() {
        return pause;
    }
}
