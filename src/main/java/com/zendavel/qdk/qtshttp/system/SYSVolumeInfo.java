package com.zendavel.qdk.qtshttp.system;

/** One volume of the NAS (a row of the volume info answer). */
public class SYSVolumeInfo {

    private final String volumeNumber;
    private final String volumeLabel;
    private final int volumeStatus;

    SYSVolumeInfo(String volumeNumber, String volumeLabel, int volumeStatus) {
        this.volumeNumber = volumeNumber;
        this.volumeLabel = volumeLabel;
        this.volumeStatus = volumeStatus;
    }

    public String getVolumeNumber() {
        return volumeNumber;
    }

    public String getVolumeLabel() {
        return volumeLabel;
    }

    /** SYSDefineValue.VOLUME_STATUS_READY (0) or above when usable, negative otherwise. */
    public int getVolumeStatus() {
        return volumeStatus;
    }
}
