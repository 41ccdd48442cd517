package com.lanmetro.common.library.datastruct;

/** A NAS volume (or storage pool) the user may pick, e.g. to install an app on. */
public class QCL_VolumeInfo {

    private final boolean isStoragePool;
    private String volumeLabel = "";
    private String volumeNumber = "";

    public QCL_VolumeInfo() {
        this(false);
    }

    public QCL_VolumeInfo(boolean isStoragePool) {
        this.isStoragePool = isStoragePool;
    }

    public boolean isStoragePool() { return isStoragePool; }
    public String getVolumeLabel() { return volumeLabel; }
    public void setVolumeLabel(String label) { volumeLabel = label; }
    public String getVolumeNumber() { return volumeNumber; }
    public void setVolumeNumber(String number) { volumeNumber = number; }
}
