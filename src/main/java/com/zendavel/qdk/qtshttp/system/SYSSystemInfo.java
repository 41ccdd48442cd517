/*
 * Carries device, firmware and user details as a Parcelable so they can be passed between Android
 * components. Fields are written and read in one fixed sequence, and the parcel constructor must
 * mirror writeToParcel exactly or values land in the wrong fields. Feature support is packed into
 * a single long bitmask, with FUNC_BIT_ flags that isSupport checks and setFunctionBitSupportState
 * sets or clears.
 */
package com.zendavel.qdk.qtshttp.system;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SYSSystemInfo implements Parcelable{

    /**
     * This is a marker for parameters that take FUNC_BIT_ flags. SOURCE retention drops it after
     * compilation, so it performs no runtime checking.
     */
    @Retention(RetentionPolicy.SOURCE)
    public  @interface FuncBit {
    }

    /**
     * The flags are distinct powers of two (1, 2, 4, 8), so any mix fits in one long. A new flag
     * should be 1L << 4. The L matters: an int shift of 32 or more would wrap instead of reaching
     * the upper bits.
     */
    public static final long FUNC_BIT_SMB = 1;
    public static final long FUNC_BIT_QTS_HERO = 1L << 1;
    public static final long FUNC_BIT_QUWAKEUP = 1L << 2;
    public static final long FUNC_BIT_QNE = 1L << 3;

    /**
     * Android uses this to rebuild instances, and it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<SYSSystemInfo> CREATOR = new Creator<SYSSystemInfo>() {
        @Override
        public SYSSystemInfo createFromParcel(Parcel in) {
            return new SYSSystemInfo(in);
        }

        @Override
        public SYSSystemInfo[] newArray(int size) {
            return new SYSSystemInfo[size];
        }
    };
    /**
     * Strings default to "" so a freshly constructed object returns non-null values before any
     * setter runs.
     */
    private String modelName = "";
    private String deviceModelName = "";
    private String displayModelName = "";
    private String deviceHostName = "";
    private String internalModelName = "";
    private String firmwareName = "";
    private String firmwareVersion = "";
    private String firmwareBuild = "";
    private String firmwareNumber = "";
    private String platform = "";
    /**
     * status defaults to "0", not "", unlike the other strings.
     */
    private String status = "0";
    private String userId = "";
    private String appVersion = "";
    private String rtTranscode = "";
    private String qsync = "";
    private String writable = "";
    private String userHome = "";
    private boolean isHAL = false;
    private boolean isAdmin = false;

    /**
     * Zero means no feature bits are set, so isSupport with any flag returns false until bits are
     * added.
     */
    private long functionBit = 0;
    private String cuid = "";


    public SYSSystemInfo() {
    }

    /**
     * The reads follow writeToParcel's order field for field. firmwareBuild and firmwareNumber are
     * neither written nor read, so after unparceling they hold their "" defaults.
     */
    protected SYSSystemInfo(Parcel in) {
        modelName = in.readString();
        deviceModelName = in.readString();
        displayModelName = in.readString();
        internalModelName = in.readString();
        firmwareVersion = in.readString();
        platform = in.readString();
        // Booleans travel as a byte, and any non-zero byte reads back as true.
        isHAL = in.readByte() != 0;
        status = in.readString();
        userId = in.readString();
        appVersion = in.readString();
        rtTranscode = in.readString();
        qsync = in.readString();
        writable = in.readString();
        userHome = in.readString();
        deviceHostName = in.readString();
        firmwareName = in.readString();
        isAdmin = in.readByte() != 0;
        // The whole bitmask is restored as one long, keeping all flags together.
        functionBit = in.readLong();
        cuid = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in the Parcel constructor.
        // Inserting it elsewhere shifts every later read.
        dest.writeString(modelName);
        dest.writeString(deviceModelName);
        dest.writeString(displayModelName);
        dest.writeString(internalModelName);
        dest.writeString(firmwareVersion);
        dest.writeString(platform);
        dest.writeByte((byte) (isHAL ? 1 : 0));
        dest.writeString(status);
        dest.writeString(userId);
        dest.writeString(appVersion);
        dest.writeString(rtTranscode);
        dest.writeString(qsync);
        dest.writeString(writable);
        dest.writeString(userHome);
        dest.writeString(deviceHostName);
        dest.writeString(firmwareName);
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeLong(functionBit);
        dest.writeString(cuid);
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public String getDeviceHostName() {
        return deviceHostName;
    }

    public void setDeviceHostName(String deviceHostName) {
        this.deviceHostName = deviceHostName;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getInternalModelName() {
        return internalModelName;
    }

    public void setInternalModelName(String internalModelName) {
        this.internalModelName = internalModelName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getFirmwareBuild() {
        return firmwareBuild;
    }

    public void setFirmwareBuild(String firmwareBuild) {
        this.firmwareBuild = firmwareBuild;
    }

    public String getFirmwareNumber() {
        return firmwareNumber;
    }

    public void setFirmwareNumber(String firmwareNumber) {
        this.firmwareNumber = firmwareNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getRtTranscode() {
        return rtTranscode;
    }

    public void setRtTranscode(String rtTranscode) {
        this.rtTranscode = rtTranscode;
    }

    public String getQsync() {
        return qsync;
    }

    public void setQsync(String qsync) {
        this.qsync = qsync;
    }

    public String getWritable() {
        return writable;
    }

    public void setWritable(String writable) {
        this.writable = writable;
    }

    public String getUserHome() {
        return userHome;
    }

    public void setUserHome(String userHome) {
        this.userHome = userHome;
    }

    public boolean isHAL() {
        return isHAL;
    }

    public void setHAL(boolean isHAL) {
        this.isHAL = isHAL;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public long getFunctionBit() {
        return functionBit;
    }

    public void setFunctionBit(long functionBit) {
        this.functionBit = functionBit;
    }

    // True only if every given bit is set
    public boolean isSupport(@FuncBit long... bits) {
        // For example, with functionBit = 5 (SMB | QUWAKEUP), isSupport(FUNC_BIT_SMB,
        // FUNC_BIT_QNE) passes SMB (1 & 5 = 1) but fails QNE (8 & 5 = 0). Calling with no
        // arguments returns true. A single argument that ORs several flags passes if any one of
        // them is set.
        for (long bit : bits) {
            if ((bit & functionBit) == 0) {
                return false;
            }
        }
        return true;
    }

    public void setFunctionBitSupportState(boolean isSupport, @FuncBit long... bits) {
        // The bits are applied one after another. With functionBit = 3, passing false with
        // FUNC_BIT_QTS_HERO gives ~2 & 3 = 1, and passing true with FUNC_BIT_QNE gives 8 | 3 = 11.
        // Repeating a call changes nothing further, and an empty bits list leaves the mask as is.
        for (long bit : bits) {
            if (isSupport) {
                functionBit = bit | functionBit;
            } else {
                // The complement keeps every other bit unchanged and zeroes only those in bit.
                functionBit = ~bit & functionBit;
            }
        }
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }
}
