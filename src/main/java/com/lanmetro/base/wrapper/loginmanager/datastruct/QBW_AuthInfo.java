package com.lanmetro.base.wrapper.loginmanager.datastruct;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.util.ArrayList;

/** What one login attempt works with: the server, the addresses to try in order, who to tell. */
public class QBW_AuthInfo {

    private final QCL_Server server;
    private final ArrayList<QCL_IPInfoItem> ipInfoList;
    private final QBW_LoginStatusListener loginStatusListener;
    private final VlinkController1_1 vlinkController;
    private final boolean autoTryNextMethod;

    public QBW_AuthInfo(QCL_Server server, ArrayList<QCL_IPInfoItem> ipInfoList, QBW_LoginStatusListener listener,
                        VlinkController1_1 vlinkController, boolean autoTryNextMethod) {
        this.server = server;
        this.ipInfoList = ipInfoList;
        this.loginStatusListener = listener;
        this.vlinkController = vlinkController;
        this.autoTryNextMethod = autoTryNextMethod;
    }

    public QCL_Server getServer() { return server; }
    public ArrayList<QCL_IPInfoItem> getIPInfoList() { return ipInfoList; }
    public QBW_LoginStatusListener getLoginStatusListener() { return loginStatusListener; }
    public VlinkController1_1 getVlinkController() { return vlinkController; }
    /** true: on a failure at one address go on with the next one. */
    public boolean isAutoTryNextMethod() { return autoTryNextMethod; }
}
