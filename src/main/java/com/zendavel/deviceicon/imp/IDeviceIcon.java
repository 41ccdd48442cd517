package com.zendavel.deviceicon.imp;

/**
 * What users of the NAS icon library are told.
 */
public interface IDeviceIcon {
    interface DataChangeCallback {
        /** The set of known model icons changed; lists showing icons should redraw. */
        void onDeviceIconDataChanged();
    }
}
