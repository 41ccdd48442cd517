package com.zendavel.qsirch.models;

/**
 * A reply that carries only a status code (200 on success).
 */
public class BaseResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
