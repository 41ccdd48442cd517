package com.lanmetro.base.wrapper.loginmanager.cloud;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.zendavel.tutkcontroller.VlinkController1_1;

/** Looks up a saved server's cloud link (vlink) through the cloud service client. */
public class QBW_CloudLinkInfoManager {

    private static final QBW_CloudLinkInfoManager sInstance = new QBW_CloudLinkInfoManager();

    public static QBW_CloudLinkInfoManager getInstance() {
        return sInstance;
    }

    /**
     * The cloud service client for the server's device when the server has a cloud name and the service
     * reports a connection for it; else null. The client is also kept on the controller.
     */
    public VlinkController1_1 getVlinkInfo(QBW_VlinkInfoConfiguration configuration, QBW_CommandResultController controller, boolean quiet) {
        if (QCL_QNAPCommonResource.getVlinkHostName(configuration.getServer()).isEmpty()) return null;
        VlinkController1_1 vlink = new VlinkController1_1(configuration.getContext());
        if (vlink.getCloudDeviceConnectionInfo() == null) return null;
        if (controller != null) controller.setVlinkController(vlink);
        return vlink;
    }
}
