package com.lanmetro.base.wrapper.utility;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;

/** Network rules of the login screens. */
public class QBW_NetworkUtil {

    /** A TV box's own storage server is reached without a network; any other server needs one. */
    public static boolean needCheckNetwork(QCL_Server server) {
        return !(server != null && server.isTVRemoteServer() && QCL_BoxServerUtil.isTASDevice());
    }
}
