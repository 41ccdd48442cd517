package com.lanmetro.common.library.sdcard;

/**
 * One storage volume: its kind, its root path (ending with "/") and its volume id ("primary" for
 * the internal one, the volume's folder name, e.g. "1A2B-3C4D", for a card).
 */
public class QCL_StorageInfo {

    public enum StorageType { InternalSD, ExternalSD }

    public StorageType mStorageType;
    public String mAbsolutePath;
    public String mUUID;

    public QCL_StorageInfo(StorageType storageType, String absolutePath, String uuid) {
        mStorageType = storageType;
        mAbsolutePath = absolutePath;
        mUUID = uuid;
    }
}
