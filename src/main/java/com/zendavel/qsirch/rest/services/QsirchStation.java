package com.zendavel.qsirch.rest.services;

import android.content.Context;

import com.zendavel.qsirch.rest.utility.QsirchHttpRequestConfig;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class QsirchStation {

    private final Context context;
    private static final String SSLOFF = "http://";
    private static final String SSLON = "https://";
    private static final String cloudlinkIP = "127.0.0.1";

    public QsirchStation(Context mContext) {
        this.context = mContext;
    }

    public static String getFormattedHostUrl(QCL_Session session){

        String hostUrl;
        String sslStr;

        if(session.getServer().isSSL()){
            sslStr = SSLON;
        }else{
            sslStr = SSLOFF;
        }

        String strPort = ":"+session.getServer().getLastConnectPort();


        // getQsirchVer() must not return null, because isEmpty() on null throws
        // NullPointerException. An empty version falls back to the fixed v1 path.
        if(!session.getQsirchVer().isEmpty()){
            hostUrl = String.format(sslStr+QsirchHttpRequestConfig.QSIRCH_HOST_URL, session.getServer().getLastConnectAddr(), strPort, session.getQsirchVer());
        }else{
            hostUrl = String.format(sslStr+QsirchHttpRequestConfig.QSIRCH_HOST_URL_V1, session.getServer().getLastConnectAddr(), strPort);
        }
        return hostUrl;
    }

    public static String getFormattedNASIp(QCL_Session session){

        String hostNASAddr;
        String sslStr;

        if(session.getServer().isSSL()){
            sslStr = SSLON;
        }else{
            sslStr = SSLOFF;
        }

        String server_addr = session.getServer().getLastConnectAddr();
        String strPort = ":"+session.getServer().getLastConnectPort();

        hostNASAddr = String.format(sslStr+QsirchHttpRequestConfig.QSIRCH_NAS_IP_PORT, server_addr, strPort);

        return hostNASAddr;
    }

    /**
     * Produces the same scheme, address and port string as getFormattedNASIp, with no /qsirch path
     * appended.
     */
    public static String getFormattedHost_v510_Onward(QCL_Session session){
        String hostUrl;
        String sslStr;

        if(session.getServer().isSSL()){
            sslStr = SSLON;
        }else{
            sslStr = SSLOFF;
        }

        String strPort = ":"+session.getServer().getLastConnectPort();
        hostUrl = String.format(sslStr+QsirchHttpRequestConfig.QSIRCH_NAS_IP_PORT,session.getServer().getLastConnectAddr(), strPort);

        return hostUrl;
    }


}
