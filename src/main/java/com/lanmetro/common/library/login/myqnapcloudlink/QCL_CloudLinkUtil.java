package com.lanmetro.common.library.login.myqnapcloudlink;

/** Names the way a cloud-link tunnel reached the NAS, for the login progress text. */
public class QCL_CloudLinkUtil {

    /** connectType: 1 peer-to-peer, 2 relay; other values: the tunnel without detail. */
    public static String getConnectTypeDisplayString(int linkVersion, int connectType) {
        String type = connectType == 1 ? "P2P" : connectType == 2 ? "Relay" : "";
        return "CloudLink" + (linkVersion > 0 ? " v" + linkVersion : "") + (type.isEmpty() ? "" : " (" + type + ")");
    }
}
