package com.zendavel.qdk.qtshttp.system;

/** One storage pool of the NAS. */
public class StorageSnapshotsPoolInfo {

    private final String poolID;

    StorageSnapshotsPoolInfo(String poolID) {
        this.poolID = poolID;
    }

    public String getPoolID() {
        return poolID;
    }
}
