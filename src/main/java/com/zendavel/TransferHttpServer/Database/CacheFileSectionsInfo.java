package com.zendavel.TransferHttpServer.Database;

/** A section of a cache file that is already written: bytes beginAddr to endAddr, both included. */
public class CacheFileSectionsInfo {
    private long mBeginAddr;
    private long mEndAddr;

    public CacheFileSectionsInfo(long beginAddr, long endAddr) {
        mBeginAddr = beginAddr;
        mEndAddr = endAddr;
    }

    public long getBeginAddr() {
        return mBeginAddr;
    }

    public long getEndAddr() {
        return mEndAddr;
    }
}
