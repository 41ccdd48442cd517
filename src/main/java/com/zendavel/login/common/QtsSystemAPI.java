/*
 * Logs a user in to a NAS system endpoint and wraps a video-station SDK for media, collection and
 * render-device calls. login walks the candidate addresses in a QBW_AuthInfo and, for each one,
 * builds a QtsHttpServer and logs in through loginWithSystem. It then checks the NAS identity
 * against the saved cuid, the firmware minimum and the station state, and on success fills a
 * QCL_Session and writes connection details back onto the QCL_Server. loginTwoStepVerification
 * repeats that flow against the last address recorded on the controller, after
 * sendSecurityCodeByMail or getSecurityQuestion. mHttpServer and mHttpSystem are instance state
 * that login, status and install calls overwrite. The static mSession holds the last logged-in or
 * verified session for isCloudlinkConnection and isSSLConnection.
 */
package com.zendavel.login.common;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.login.common.component.QsirchAboutInfo;
import com.zendavel.login.controller.ListController;
import com.zendavel.mobile.R;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPasswordExpiryException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.SYSSystemInfo;
import com.zendavel.qdk.qtshttp.system.SYSVolumeInfo;
import com.zendavel.qdk.qtshttp.system.StorageSnapshotsPoolInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VSCollectionConfig;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSDMCPlayerStatusEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.common.library.login.myqnapcloudlink.QCL_CloudLinkUtil;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements QBW_AuthenticationAPI. The media helpers look up their SDK object through
 * QBW_SessionManager using mServer, which only the two-argument constructor sets. Several
 * interface methods near the end return a fixed false, null or 0 without contacting the server.
 */
public class QtsSystemAPI implements QBW_AuthenticationAPI {

    /**
     * Key in the session's extra-info map that the media helpers read and cast to VideoStation;
     * login stores mHttpSystem under this key, next to QSYSTEM_SDK.
     */
    public static final String QVIDEO_SDK = "VideoStation";
    /**
     * Key under which a successful login stores the QtsHttpSystem in the session's extra-info map.
     */
    public static final String QSYSTEM_SDK = "QtsHttpSystem";
    /**
     * Loopback host that replaces the two cloud-link placeholder address names before a server is
     * built, and that isCloudlinkConnection compares against the session host.
     */
    public static final String TUTK_TUNNEL_HOST = "127.0.0.1";


    /**
     * Values for the twoStepVerify_TypeID argument of loginTwoStepVerification: 0 sends the
     * controller's security answer, 1 sends its security code, and 2 sets no verify string and
     * uses the plain login call.
     */
    public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public static final int TWO_STEP_VERIFY_BY_CODE = 1;
    public static final int TWO_STEP_VERIFY_BY_NORMAL = 2;


    /**
     * Shared result of getDomainIPListWithPort, getDomainIPList and getCollectionCount: 0 for
     * success or nothing fetched, -1 when the SDK call throws, -9 when the target argument is
     * null. Because it is a field, overlapping calls on one instance overwrite each other's value.
     */
    private int mRet = 0;

    /**
     * Used for the network-availability checks in getStationInstallStatus and installStation, for
     * the string resource in isInstallStationVolumeSelectable, and to construct QtsHttpServer
     * objects; reset() sets it to null.
     */
    private Context mContext = null;
    /**
     * Server whose session the media helpers acquire; it stays null when the one-argument
     * constructor is used.
     */
    private QCL_Server mServer = null;
    /**
     * Private result controller handed to acquireSession in the media helpers, and attached to
     * mControl during two-step login, so those calls don't write into the caller's controller.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * Rebuilt for every address login tries and by each two-step, mail and question call, so it
     * always refers to the most recent connection attempt.
     */
    private QtsHttpServer mHttpServer = null;
    /**
     * System info taken from a successful login; getAppVersion and checkAppVersion read it, and
     * updateLoginResultInfo replaces it.
     */
    private SYSSystemInfo mLoginInfo = null;
    /**
     * Set by loginWithSystem when the system login succeeds and nulled when it fails.
     * getStationInstallStatus, installStation and enableStation also replace it with the
     * controller's system, so its value depends on the last of these calls.
     */
    private QtsHttpSystem mHttpSystem = null;
    /**
     * Cancel controller passed to SDK calls made during login and station queries. It is separate
     * from the caller's QBW_CommandResultController, whose isCancelled flag is what the login loop
     * checks.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();

    /**
     * Static, so every instance sees the same value; written only when login succeeds and when
     * verify gets status 0.
     */
    private static QCL_Session mSession;

    /**
     * Leaves mServer null, so the media helpers then pass a null server to acquireSession.
     */
    public QtsSystemAPI(Context context) {
        mContext = context;
    }
    public QtsSystemAPI(Context context,QCL_Server server) {
        mContext = context;
        mServer = server;
    }
    /**
     * Clears context, server and system but keeps mHttpServer, mLoginInfo and the static mSession.
     * Later calls that need mContext, such as the network checks, then run with a null context.
     */
    public void reset(){
        DebugLog.log("[QNAP]---reset()");
        mContext = null;
        mServer = null;
        mHttpSystem = null;
    }

    /**
     * Does nothing; session state lives in the fields set by login.
     */
    @Override
    public void updateQDKServerInfo(QCL_Session session) {
    }

    /**
     * Fetches the domain and IP list through the VideoStation stored in the session for mServer
     * and stores it in nasDomainInfo. Returns -9 for a null nasDomainInfo and -1 if the SDK call
     * throws. It returns 0 both on success and when no VideoStation is found, in which case
     * nasDomainInfo is left untouched.
     */
    public int getDomainIPListWithPort(NasDomainInfo nasDomainInfo, QtsHttpCancelController controller) {
        DebugLog.log("[QNAP]---getDomainIPListWithPort()");
        mRet = 0;
        if (nasDomainInfo != null) {
            // acquireSession's result is used directly, so a null session here throws rather than
            // returning a code.
            VideoStation videoStation = (VideoStation)QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo(QVIDEO_SDK);
            if(videoStation!=null) {
                try {
                    QCL_DomainIPList list = videoStation.getDomainIPList(controller);
                    nasDomainInfo.setNasInfo(list);
                } catch (Exception e) {
                    DebugLog.logE(e.toString());
                    mRet = -1;
                }
            }
        }
        else
        {
            mRet = -9;
        }

        return mRet;
    }

    /**
     * Copies the domain list obtained by ListController into the caller's domainIPList. A null
     * result from ListController leaves domainIPList unchanged and still returns 0; -9 means
     * domainIPList was null. session must not be null when domainIPList is non-null, because its
     * host is read for the log line.
     */
    public int getDomainIPList(QCL_DomainIPList domainIPList, QCL_Session session,QBW_CommandResultController controller)
    {
        mRet = 0;
        // Start time for the elapsed-milliseconds log written just before returning.
        long starttime = System.currentTimeMillis();
        if(domainIPList!=null)
        {
            DebugLog.log("[QNAP]---getDomainIPList() session serverHost:"+session.getServerHost());
            QCL_DomainIPList domainlist = ListController.getDomainList(session, controller);
            if(domainlist!=null)
            {
                domainIPList.setDomainIPList(domainlist);
            }

        }else {
            mRet = -9;
        }
        DebugLog.log("[QNAP]---getDomainIPList() time: "+(System.currentTimeMillis()- starttime)+"ms ,result: "+ mRet);
        return mRet;
    }

    /**
     * Works out the connection label to show and passes it to listener.notifyConnectionTypeChange.
     * A null listener, empty address or empty port sends nothing. Any exception while building the
     * label is caught and printed, so a display problem never stops the login loop that calls
     * this.
     */
    private void updateLoginStatusToUI(QBW_LoginStatusListener listener, String addr,String port,int myQNAPcloudLinkVersion,int connectType)
    {
        if(listener==null || TextUtils.isEmpty(addr)|| TextUtils.isEmpty(port)) {
            return;
        }
        if(listener == null){
            return;
        }

        try {
            // Either cloud-link placeholder name becomes the loopback host, so the next check
            // treats it the same as an address that login has already rewritten.
            if ((addr.equalsIgnoreCase("my_qnap_cloud_link") || addr.equalsIgnoreCase("my_qnap_cloud_link_retry"))) {
                addr = TUTK_TUNNEL_HOST;
            }
            DebugLog.log("0916 ------------------------------");
            DebugLog.log("0916 addr : "+addr);
            DebugLog.log("0916 connectVersion : "+myQNAPcloudLinkVersion);
            DebugLog.log("0916 connectType : "+connectType);

            // A loopback address is shown as the label from getConnectTypeDisplayString for the
            // cloud-link version and connect type instead of the raw IP; for example version 1
            // with connect type 2 shows whatever label the helper maps that pair to.
            if(addr.equalsIgnoreCase(TUTK_TUNNEL_HOST)) {
                addr = QCL_CloudLinkUtil.getConnectTypeDisplayString(myQNAPcloudLinkVersion,connectType);
            }
            // Every label, including the cloud-link one, passes through transferHostNameToIP
            // before display.
            addr = QCL_BoxServerUtil.transferHostNameToIP(addr);

            DebugLog.log("0916 display : "+addr);
            listener.notifyConnectionTypeChange(addr);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Performs the system login on mHttpServer and opens the system object. Returns "1" on
     * success, "0" for certificate, forced-SSL redirect, password-expiry and two-step cases, and
     * "-1" for authorization and other failures. Each failure writes an error code, plus any extra
     * details, onto controller. Server is only touched to clear its qtoken when two-step is
     * forced. mHttpServer must already be built for the address being tried.
     */
    private String loginWithSystem(QCL_Server Server,String connectAddr,int connectType,boolean isUpdate,QtsHttpCancelController control,QBW_CommandResultController controller){

        String status = "-1";
        try {
            // Login must come before openSystem, because the opened QtsHttpSystem is what login
            // later reads sid, qtoken, admin flag and firmware from.
            mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, control);
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
            status = "1";
        } catch (QtsHttpSSLCertificateException e) {
            DebugLog.log("[QNAP]---==== setRequest Get SSLCertificateException");
            controller.setErrorCode(41);
            status = "0";
            e.printStackTrace();
        } catch (QtsHttpForceSSLRedirectException e) {
            controller.setErrorCode(129);
            controller.setRedirectIpAddress(e.getRedirectIPAddress());
            controller.setRedirectPort(e.getRedirectPort());
            controller.setLastConnectionIP(connectAddr);
            status = "0";
            e.printStackTrace();
        } catch (QtsHttpPasswordExpiryException e) {
            if(isUpdate)
                controller.setErrorCode(3);
            else
                controller.setErrorCode(256);
            status = "0";
            e.printStackTrace();
        } catch (QtsHttpNeedTwoStepException e) {
            controller.setErrorCode(49);
            controller.setLostPhone(e.getLostPhone());
            controller.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            controller.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
            status = "0";
            e.printStackTrace();
        } catch (QtsHttpForceTwoStepException e) {
            controller.setErrorCode(134);
            controller.setLastConnectIPType(connectType);
            Server.setQtoken("");
            status = "0";
            e.printStackTrace();
        } catch (QtsHttpAuthorizationFailedException e) {
            if(isUpdate)
                controller.setErrorCode(3);
            else
                controller.setErrorCode(256);
            status = "-1";
            e.printStackTrace();
        } catch (QtsHttpException e) {
            if(!controller.isCancelled())
            {
                controller.setErrorCode(2);
            }else {
                controller.setErrorCode(6);
            }
            DebugLog.log("[QNAP]---"+e);
            status = "-1";
        } catch (Exception e) {
            controller.setErrorCode(2);
            status = "-1";
            e.printStackTrace();
        }
        // On any failure mHttpSystem is nulled, so callers that test it for success never pick up
        // a system opened on an earlier address.
        if(status.equals("0") || status.equals("-1"))
        {
            mHttpSystem = null;
        }
        return status;

    }

    /**
     * Collects cuid, firmware, model and display model from mHttpSystem, copying only non-empty
     * values. A null mHttpSystem yields an empty QCL_NASRelatedInfo. When
     * QCL_HelperUtil.needCallSysinfoReq says the data is incomplete, mHttpServer.refreshSystemInfo
     * runs and the values are read again. Anything refreshSystemInfo throws is not caught here and
     * reaches the caller's handler.
     */
    private QCL_NASRelatedInfo updateRelatedNasInfo(QtsHttpCancelController control){
        QCL_NASRelatedInfo nasRelatedInfo = new QCL_NASRelatedInfo();
        if(mHttpSystem != null) {
            if (!TextUtils.isEmpty(mHttpSystem.getCuid()))
                nasRelatedInfo.setCuid(mHttpSystem.getCuid());
            if (!TextUtils.isEmpty(mHttpSystem.getFWversion()))
                nasRelatedInfo.setFwVersion(mHttpSystem.getFWversion());
            if (!TextUtils.isEmpty(mHttpSystem.getModelName()))
                nasRelatedInfo.setModelname(mHttpSystem.getModelName());
            if (!TextUtils.isEmpty(mHttpSystem.getDisPlayModelName()))
                nasRelatedInfo.setDisplayModelname(mHttpSystem.getDisPlayModelName());
        }
        // The second pass overwrites only with non-empty values, so a field the refresh leaves
        // empty keeps what the first pass found.
        if(QCL_HelperUtil.needCallSysinfoReq(nasRelatedInfo))
        {
            mHttpServer.refreshSystemInfo("",control);
            if(mHttpSystem != null) {
                if (!TextUtils.isEmpty(mHttpSystem.getCuid()))
                    nasRelatedInfo.setCuid(mHttpSystem.getCuid());
                if (!TextUtils.isEmpty(mHttpSystem.getFWversion()))
                    nasRelatedInfo.setFwVersion(mHttpSystem.getFWversion());
                if (!TextUtils.isEmpty(mHttpSystem.getModelName()))
                    nasRelatedInfo.setModelname(mHttpSystem.getModelName());
                if (!TextUtils.isEmpty(mHttpSystem.getDisPlayModelName()))
                    nasRelatedInfo.setDisplayModelname(mHttpSystem.getDisPlayModelName());
            }

        }
        return nasRelatedInfo;
    }

    /**
     * Tries each candidate address in list order and stops at the first one that passes system
     * login, the identity check, the firmware minimum and the station check. On success the
     * returned session carries sid, ports and SDK objects, the server is updated and code 0 is
     * set. Every failure returns an empty or partial QCL_Session with a code on controller.
     * controller must not be null, since it is used before the null checks.
     */
    @Override
    public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController controller) {
        QCL_Session session = new QCL_Session();
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        QCL_Server server = authInfo.getServer();
        QBW_LoginStatusListener listener = authInfo.getLoginStatusListener();
        try {

            // List order decides priority: the first address that fully succeeds ends the loop
            // through the break after mSession is set.
            for(QCL_IPInfoItem connectItem : authInfo.getIPInfoList()){

                // Skips a candidate only when both it and the saved server have a cuid and the two
                // differ; for example item cuid "abc" against saved "xyz" is skipped, while an
                // item with no cuid is tried.
                if(!TextUtils.isEmpty(connectItem.getCuid()) && !(TextUtils.isEmpty(server.getCuid()))){
                    if(!connectItem.getCuid().equals(server.getCuid())){
                        DebugLog.log("20210707 - Different cuid, skip it. connectItem:"+connectItem.getAddress());
                        continue;
                    }
                }
                // Cleared for each candidate. Only the already-tried skip below sets it to true,
                // so it stays true only if the loop ends on such a skip.
                controller.setContinueLogin(false);
                if(controller!= null &&  controller.isCancelled()){
                    return session;
                }
                String connectAddr = connectItem.getAddress();
                int connectType = connectItem.getConnectIPType();
                int myQNAPcloudLinkConnectType = connectItem.getMyQNAPcloudLinkConnectType();
                DebugLog.log("[QNAP]---login() connectAddr:" + connectAddr);
                DebugLog.log("[QNAP]---login() connectType:" + connectType);
                String port = connectItem.getPort();
                // A port below 1, such as "0", falls back to the server's saved port. A
                // non-numeric port throws NumberFormatException, which the outer catch turns into
                // code 2 and ends the whole loop.
                if(Integer.valueOf(port).intValue()<1)
                    port = server.getPort();
                // connect type 5 is tried again even if this address was already tried
                if(!connectItem.getOneTry() && server.isAlreadyTry(connectAddr,port) && connectType != 5){
                    // Skipped candidates are marked through continueLogin instead of an error
                    // code, so the controller's previous code is left untouched.
                    controller.setContinueLogin(true);
                    continue;
                }
                if(controller!= null &&  controller.isCancelled()){
                    return session;
                }

                // 0 for a direct address. The cloud-link placeholders give 6 when connect type is
                // 5 and 5 otherwise; the value is stored on the session only after a successful
                // login.
                int loginMethod = 0;

                // Both placeholder names connect through the loopback host TUTK_TUNNEL_HOST; only
                // loginMethod records which connect type was used.
                if (connectAddr.equalsIgnoreCase("my_qnap_cloud_link") || connectAddr.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
                    if(connectType == 5)
                    {
                        connectAddr = TUTK_TUNNEL_HOST;
                        loginMethod = 6;
                    }else {
                        connectAddr = TUTK_TUNNEL_HOST;
                        loginMethod = 5;
                    }
                }

                // The UI hears about the address before any network request, so the label changes
                // even for an attempt that then fails.
                updateLoginStatusToUI(listener,connectAddr,port, connectItem.getMyQNAPcloudLinkVersion(),myQNAPcloudLinkConnectType);
                if(controller!= null &&  controller.isCancelled()){
                    return session;
                }
                // Saved cuid, compared later with the cuid the NAS reports.
                String strUniqueID = server.getCuid();

                DebugLog.log("[QNAP]---==== setRequest start ==");

                // An empty address sends no request and the loop moves on to the next candidate.
                if (!TextUtils.isEmpty(connectAddr)) {

                    DebugLog.log("[QNAP]---==== setRequest start connectAddr:" + connectAddr);
                    DebugLog.log("[QNAP]---==== setRequest start to call Authentication port:" + port);
                    DebugLog.log("[QNAP]---==== setRequest start server.getUniqueID():" + server.getUniqueID());

                    // A fresh server info and QtsHttpServer are built for every attempt and
                    // replace mHttpServer.
                    QtsHttpServerInfo mServerInfo = CommonResource.generateQtsHttpServerInfo(connectAddr, server);
                    mHttpServer = CommonResource.generateQtsHttpServer(mContext,mServerInfo,server,connectAddr,port,vlinkController);

                    if(controller!= null &&  controller.isCancelled()){
                        return session;
                    }

                    // Passes mControl, not the caller's controller, as the cancel handle, and
                    // isUpdate false, so expiry and authorization failures give code 256.
                    String status = loginWithSystem(server,connectAddr,connectType,false,mControl,controller);
                    // Recorded under the item's original address, before the placeholder rewrite,
                    // and the resolved port, which matches the isAlreadyTry check above.
                    server.addAlreadyTryAddress(connectItem.getAddress(),port);
                    // The last-connection fields are written even when the login failed, because
                    // loginTwoStepVerification, sendSecurityCodeByMail and getSecurityQuestion
                    // read them to reach the same server.
                    controller.setLastConnectionIP(connectAddr);
                    controller.setLastConnectionPort(port);
                    controller.setLastMyQNAPcloudLinkVersion(connectItem.getMyQNAPcloudLinkVersion());
                    controller.setLastMyQNAPcloudLinkConnectType(connectItem.getMyQNAPcloudLinkConnectType());

                    session.setMyQNAPcloudLinkVersion(connectItem.getMyQNAPcloudLinkVersion());
                    session.setMyQNAPcloudLinkConnectType(connectItem.getMyQNAPcloudLinkConnectType());

                    boolean bCheckMAC0Success = false;
                    boolean bSameNas = false;
                    // mHttpSystem is non-null only after loginWithSystem returned "1", so this
                    // block is the success path; the else at the end returns at once.
                    if (mHttpSystem != null) {
                        if(controller!= null &&  controller.isCancelled()){
                            return session;
                        }
                        String strPlatformID = "";
                        String strNasCuid = "";
                        boolean enableQsync = false;
                        String NASAppVersion = "";
                        String serverUserID = "";
                        String sid = "", writable = "";
                        boolean rtTranscode = false;
                        String strDisplayModelName = "";
                        String strModelName = "";
                        String firmwareVersion = "";
                        boolean homeFolderEnable = false;

                        // Starts from the candidate's own cuid and switches to the cuid the NAS
                        // reports when that is non-empty.
                        strNasCuid = connectItem.getCuid();

                        QCL_NASRelatedInfo nasRelatedInfo = updateRelatedNasInfo(mControl);
                        if(nasRelatedInfo!=null) {
                            if(!TextUtils.isEmpty(nasRelatedInfo.getCuid())) {
                                strNasCuid = nasRelatedInfo.getCuid();
                            }


                            if(!TextUtils.isEmpty(nasRelatedInfo.getFwVersion()))
                                firmwareVersion = nasRelatedInfo.getFwVersion();
                            if(!TextUtils.isEmpty(nasRelatedInfo.getModelname()))
                                strModelName = nasRelatedInfo.getModelname();
                            if(!TextUtils.isEmpty(nasRelatedInfo.getDisplayModelname()))
                                strDisplayModelName = nasRelatedInfo.getDisplayModelname();
                        }

                        DebugLog.log("login strNasCuid:" + strNasCuid);
                        DebugLog.log("login firmwareVersion:" + firmwareVersion);
                        DebugLog.log("login modelName:" + strModelName);
                        DebugLog.log("login displayModelName:" + strDisplayModelName);

                        // Passes when either cuid is empty, since there is nothing to compare.
                        // Otherwise the match is case-insensitive: saved "ABC" against reported
                        // "abc" passes and marks the server as the same NAS, while "ABC" against
                        // "XYZ" goes to the logout branch with code 12.
                        if (TextUtils.isEmpty(strUniqueID) || TextUtils.isEmpty(strNasCuid)) {
                            bCheckMAC0Success = true;
                        } else {
                            if (strUniqueID.equalsIgnoreCase(strNasCuid)) {
                                bCheckMAC0Success = true;
                                bSameNas = true;
                                server.setSameNasConfirmSuccess(true);
                            } else {
                                bCheckMAC0Success = false;
                            }
                        }

                        if (bCheckMAC0Success == true) {
                            String strFWVersion = firmwareVersion;
                            // Firmware below 4.3.0, as judged by validNASFWversion, ends login
                            // with code 11. The system is not logged out on this path.
                            if (!QCL_FirmwareParserUtil.validNASFWversion("4.3.0", strFWVersion)) {
                                if (controller != null)
                                    controller.setErrorCode(11);
                                DebugLog.log("====Login fail LOGIN_QSIRCH_FW_LIMIT===");
                                return session;
                            }

                            if(controller!= null &&  controller.isCancelled()){
                                return session;
                            }

                            {
                                // The qtoken is kept only when remember-password is "1" and the
                                // NAS returned a non-empty token; any other setting clears it.
                                // getDoRememberPassword must not return null.
                                if (server.getDoRememberPassword().equals("1")) {
                                    if(!TextUtils.isEmpty(mHttpSystem.getQtoken())) {
                                        String qtoken = mHttpSystem.getQtoken();
                                        server.setQtoken(qtoken);
                                    }
                                }
                                else{
                                    server.setQtoken("");
                                }
                                // Hands the opened system to the controller;
                                // getStationInstallStatus below reads it back from there.
                                controller.setQdkSystem(mHttpSystem);
                                boolean enableQsirch = false;


                                if(mHttpSystem != null) {
                                    String isAdmin = mHttpSystem.getIsAdmin();
                                    DebugLog.log("[QNAP]---====Login Failed isAdmin:" + isAdmin);
                                    // If the about request returns a named service the station
                                    // checks are skipped; any failure inside checkQsirchIsEnable
                                    // counts as not enabled and runs them.
                                    enableQsirch = checkQsirchIsEnable(server,connectAddr, port, controller);
                                    if (!enableQsirch) {
                                        // A package that is neither enabled nor installed sets
                                        // station status 2, and one that is installed but disabled
                                        // sets 1. An enabled package, or a null result, leaves the
                                        // controller's station status as it was.
                                        SYSAppCenterQPKGEntry status2 = getQpkgStatus(mControl);
                                        {
                                            if (status2 != null) {
                                                if(!status2.isEnabled() && !status2.isInstalled())
                                                    controller.setStationStatus(2);
                                                else if(!status2.isEnabled()) {
                                                    controller.setStationStatus(1);
                                                }
                                            }
                                        }

                                        // getStationInstallStatus also assigns mHttpSystem from
                                        // the controller, which at this point holds the same
                                        // object set just above.
                                        int installStatus = getStationInstallStatus(controller);
                                        DebugLog.log("[QNAP]---====Login installStatus: " + installStatus);
                                        // Install states 1 and 3 set code 87 but do not stop the
                                        // login; the station-status checks below are skipped for
                                        // them.
                                        if (installStatus == 1 || installStatus == 3) {
                                            controller.setErrorCode(87);
                                        }

                                        // Station status 1 gives 32 for an admin and 33 otherwise;
                                        // status 2 gives 35 for an admin and 33 otherwise. For
                                        // example a non-admin with status 2 ends here with 33 and
                                        // the address recorded. isAdmin must be non-null.
                                        if (installStatus != 1 && installStatus != 3) {
                                            if (controller.getStationStatus() == 1) {
                                                if (isAdmin.equals("1"))
                                                    controller.setErrorCode(32);
                                                else
                                                    controller.setErrorCode(33);
                                                controller.setLastConnectionIP(connectAddr);
                                                controller.setLastConnectionPort(port);
                                                DebugLog.log("[QNAP]---====Login Failed Station not enable or install===");
                                                return session;
                                            } else if (controller.getStationStatus() == 2) {
                                                if (isAdmin.equals("1"))
                                                    controller.setErrorCode(35);
                                                else
                                                    controller.setErrorCode(33);
                                                controller.setLastConnectionIP(connectAddr);
                                                controller.setLastConnectionPort(port);
                                                DebugLog.log("[QNAP]---====Login Failed Station not enable or install===");
                                                return session;
                                            }
                                        }
                                    }
                                }


                                DebugLog.log("[QNAP]---==== setRequest end == status:"+status);

                                // status is "1" whenever this block runs, because loginWithSystem
                                // leaves mHttpSystem null for any other result.
                                if (Integer.parseInt(status) == 1) {
                                    DebugLog.log("[QNAP]---====Login success  Integer.parseInt(status)==1");
                                    // The plain and SSL system ports are both set to the port that
                                    // worked, whichever scheme was used.
                                    mHttpServer.setSystemPortNum(Integer.valueOf(port));
                                    mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
                                    mLoginInfo = mHttpSystem.getSystemInfo();
                                    String isAdmin = mHttpSystem.getIsAdmin();
                                    sid = mHttpSystem.getSid();
                                    serverUserID = mLoginInfo.getUserId();
                                    NASAppVersion = mLoginInfo.getAppVersion();
                                    strPlatformID = mLoginInfo.getPlatform();
                                    // The NAS flags count as true only for a case-insensitive
                                    // "TRUE"; any other text is false, and a null value throws
                                    // into the outer catch.
                                    rtTranscode = mLoginInfo.getRtTranscode().equalsIgnoreCase("TRUE");
                                    writable = mLoginInfo.getWritable();
                                    enableQsync = mLoginInfo.getQsync().equalsIgnoreCase("TRUE");

                                    homeFolderEnable = mLoginInfo.getUserHome().equalsIgnoreCase("TRUE");

                                    boolean bAdmin = false;
                                    if (isAdmin.equalsIgnoreCase("1")) {
                                        bAdmin = true;
                                    }
                                    DebugLog.log("[QNAP]---==== setRequest firmwareVersion:" + firmwareVersion);
                                    DebugLog.log("[QNAP]---==== setRequest rtTranscode:" + rtTranscode);
                                    DebugLog.log("[QNAP]---==== setRequest serverUserID:" + serverUserID);
                                    DebugLog.log("[QNAP]---==== setRequest appVersion:" + NASAppVersion);
                                    DebugLog.log("[QNAP]---==== setRequest sid received:" + !TextUtils.isEmpty(sid));
                                    DebugLog.log("[QNAP]---==== setRequest enableQsync:" + enableQsync);
                                    DebugLog.log("[QNAP]---==== setRequest writable:" + writable);

                                    // Prefers the device's IPv4 address and asks for IPv6 only
                                    // when the IPv4 lookup returns an empty string.
                                    String mobileIP = QCL_NetworkCheck.getIPAddress(true); // IPv4
                                    if(mobileIP.equals("")){
                                        mobileIP = QCL_NetworkCheck.getIPAddress(false); // IPv6
                                    }

                                    DebugLog.log("[QNAP]---==== setRequest connectAddr:" + connectAddr);
                                    // Replaces the empty session with one holding the credentials,
                                    // sid, port, SSL flag, firmware, device IP and platform.
                                    session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), bAdmin, sid, port, server.getSSL(), firmwareVersion, mobileIP, strPlatformID);

                                }
                            }
                        } else {


                            // Logs out the system that was opened, clears both sids and sets code
                            // 12. When the auth info allows trying the next method and the
                            // controller has no new IP, the loop moves to the next address;
                            // otherwise login returns now. getNewIP must not return null.
                            if (mHttpSystem != null) {
                                mHttpSystem.logout();
                            }
                            session.setSystemSid("");
                            session.setSid("");
                            controller.setErrorCode(12);
                            DebugLog.log("====Login fail:MAC0 error===");
                            if(authInfo.isAutoTryNextMethod() && controller.getNewIP().equals("")){
                                continue;
                            }
                            return session;
                        }


                        // Both conditions already hold whenever this point is reached; the earlier
                        // returns and the continue cover every other case.
                        if (bCheckMAC0Success == true && Integer.parseInt(status) == 1) {

                            // SystemClock.uptimeMillis does not advance during deep sleep, so the
                            // verified time is measured on that clock.
                            session.setVerifiedPeriod(SystemClock.uptimeMillis());
                            session.setLoginMethod(loginMethod);
                            // Prefers the vlink id of the live cloud connection and falls back to
                            // the id saved on the server.
                            if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                                DebugLog.log("[QNAP]---==== setRequest vlinkController != null vlink id:" + vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                                session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());

                            } else {
                                DebugLog.log("[QNAP]---==== setRequest vlinkController == null vlink id:" + server.getVlinkId());
                                session.setVlinkId(server.getVlinkId());
                            }

                            session.setWritable(writable);
                            session.setServerUserID(serverUserID);
                            session.setNASAppVersion(NASAppVersion);
                            session.setmPlatform(strPlatformID);
                            session.setRtTranscode(rtTranscode);

                            // The same QtsHttpSystem is stored under both SDK keys, and the system
                            // info is stored under "VideoLoginInfo".
                            session.setExtraInfo(QVIDEO_SDK, mHttpSystem);
                            session.setExtraInfo(QSYSTEM_SDK, mHttpSystem);
                            session.setExtraInfo("VideoLoginInfo", mLoginInfo);

                            {
                                if (mHttpSystem != null) {
                                    server.setPlatform(mHttpSystem.getSystemInfo().getPlatform());
                                    server.setModelName(mHttpSystem.getModelName());
                                    server.setDisplayModelName(mHttpSystem.getDisPlayModelName());
                                    // Only a TV remote server on a device where isTASDevice is
                                    // true, whose name is empty or the default module name, takes
                                    // the NAS display model name.
                                    if(server.isTVRemoteServer() && QCL_BoxServerUtil.isTASDevice() && (server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME))){
                                        server.setName(mHttpSystem.getDisPlayModelName());
                                    }
                                }
                            }
                            DebugLog.log("[QNAP]---====Login success  (bCheckMAC0Success == true)==");
                            server.setLastConnectAddr(connectAddr);
                            server.setLastConnectType(connectItem.getConnectIPType());
                            server.setLastConnectPort(port);
                            server.setFWversoin(firmwareVersion);
                            server.setPlatform(strPlatformID);
                            // A loopback address counts as the same NAS even when the cuid check
                            // did not confirm it.
                            if (connectAddr.equals("127.0.0.1")) {
                                bSameNas = true;
                            }
                            server.setSameNasConfirmSuccess(bSameNas);
                            DebugLog.log("[QNAP]---====Login success  bSameNasConfirmSuccess:" + bSameNas);
                            // Cloud-connection ports are copied as given, including zero or
                            // negative values, which then fail the positive checks below.
                            if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null){
                                server.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
                                server.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                                server.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                                server.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                            }
                            // A positive internal HTTP port wins. Otherwise, with SSL "0", connect
                            // types 4, 5 and 6 use SYSTEM_PORT_SSL_OFF and any other type uses the
                            // port that worked; for example type 3 on port "8080" gives "8080".
                            // With SSL "1" and no internal port the plain port is not changed.
                            if (server.getInternalHttpPort() > 0) {
                                server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                            } else if (server.getSSL().equals("0")) {
                                if(connectItem.getConnectIPType() == 4 || connectItem.getConnectIPType() == 6 || connectItem.getConnectIPType() == 5) {
                                    server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                                }else{
                                    server.setSystemPort(port);
                                }
                            }

                            // Same choice for the SSL port: a positive internal HTTPS port, else
                            // with SSL "1" the SYSTEM_PORT_SSL_ON constant for connect types 4, 5
                            // and 6, otherwise the port that worked.
                            if (server.getInternalHttpsPort() > 0) {
                                server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                            } else if (server.getSSL().equals("1")) {
                                if(connectItem.getConnectIPType() == 4 || connectItem.getConnectIPType() == 6 || connectItem.getConnectIPType() == 5)
                                    server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                                else
                                    server.setSystemSSLPort(port);
                            }

                            // For SSL servers the server's unique id is added to
                            // CertificateHelper's white list.
                            if (server.getSSL().equals("1"))
                                CertificateHelper.addWhiteList(server.getUniqueID());

                            server.setQsyncFolderEnable(enableQsync);
                            server.setUserHome(homeFolderEnable);

                            DebugLog.log("[QNAP]---server get uniqieID: "+server.getUniqueID());
                            session.setServer(server);

                            // A cancel this late returns the filled session but leaves the error
                            // code as it was instead of 0.
                            if(controller!= null && controller.isCancelled()){
                                return session;
                            }
                            controller.setErrorCode(0);
                            DebugLog.log("[QNAP]---====Login SUCCESS===");

                            DebugLog.log("[QNAP]---Login SUCCES session serverHost:"+session.getServerHost());

                            // Publishes the session through the static field before the break ends
                            // the loop.
                            mSession = session;

                            break;
                        }
                    } else {
                        return session;
                    }
                }
            }


        } catch (Exception e) {
            DebugLog.logE(e.toString());
            if (controller != null && !controller.isCancelled()) {
                controller.setErrorCode(2);
                controller.setContinueLogin(false);
            }

        }
        return session;
    }

    /**
     * Fetches system information without logging in. On any failure mHttpSystem becomes null and
     * no error code is set.
     */
    private void initSystemLoginWithoutSid(QtsHttpServer httpServer, QtsHttpCancelController control)
    {
        DebugLog.log("[QNAP]---VideoStationAPI initSystemLoginWithoutSid()");
        try {
            mHttpSystem = httpServer.getSystemInformation(control);
        }catch (Exception e){
            mHttpSystem = null;
            DebugLog.log("Exception e:"+e);
        }
    }

    /**
     * Logs in to the system station and opens it, always handing the result, possibly null, to the
     * controller. Authorization failure sets code 49 with the lost-phone and emergency-try
     * details; not-authorized sets code 2; other exceptions set no code.
     */
    private void initSystemLogin(QtsHttpServer httpServer,QBW_CommandResultController controller, QtsHttpCancelController control)
    {
        DebugLog.log("[QNAP]---VideoStationAPI initSystemLogin()");
        try {
            httpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, control);
            mHttpSystem = (QtsHttpSystem) httpServer.openSystem();
        } catch (QtsHttpAuthorizationFailedException e) {
            controller.setErrorCode(49);
            controller.setLostPhone(e.getLostPhone());
            controller.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            controller.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
            mHttpSystem = null;
            DebugLog.log("initSystemLogin() QtsHttpAuthorizationFailedException e:"+e);
        }catch (QtsHttpNotAuthorizedException e)
        {
            controller.setErrorCode(2);

            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
            mHttpSystem = null;
            DebugLog.log("initSystemLogin() QtsHttpNotAuthorizedException e:"+e);
        }catch (Exception e){
            mHttpSystem = null;
            DebugLog.log("initSystemLogin() Exception e:"+e);
        }

        controller.setQdkSystem(mHttpSystem);
    }



    /**
     * True only when a session has been stored and its host is the loopback tunnel host.
     */
    public boolean isCloudlinkConnection(){
        if(mSession != null && mSession.getServerHost().equals(TUTK_TUNNEL_HOST)) {
            return true;
        }else
            return false;
    }

    public boolean isSSLConnection(){

        if(mSession != null && mSession.getSSL().equals("https://")) {
            return true;
        }else
            return false;
    }

    public boolean checkQsirchIsEnable(QCL_Server cloudServer, String ip,String Port,QBW_CommandResultController controller) {
        String SSL ="http";
        if(cloudServer.isSSL())
            SSL = "https";

        DebugLog.log("[QNAPLOG] [LOGINLOG] checkQsirchIsEnable start");
        boolean enableQsirch = false;
        try {
            String destUrl = SSL + String.format("://%s:%s", ip, Port) + "/qsirch/latest/api/about";
            DebugLog.log("[QNAP]---checkQsirchIsEnable destUrl : " + destUrl);
            QCL_Session session = new QCL_Session();
            // The request session gets its own QCL_Server built from cloudServer, with its SSL
            // prefix taken from getSSL() equal to "1".
            QCL_Server cloudlink_server = new QCL_Server(cloudServer);

            if(cloudlink_server.getSSL().equals("1")) {
                session.setSSL("https://");
            }
            else {
                session.setSSL("http://");
            }


            session.setServer(cloudlink_server);
            String jsonStr = ListController.getRequest(destUrl, session, controller);
            DebugLog.log("[QNAP]---checkQsirchIsEnable jsonString : " + jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                QsirchAboutInfo aboutInfo = new QsirchAboutInfo();
                // Unknown JSON fields are ignored and property names match without regard to case,
                // so extra or differently cased fields in the reply don't fail the parse.
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

                aboutInfo = mapper.readValue(jsonStr, QsirchAboutInfo.class);
                DebugLog.log("[QNAP]---checkQsirchIsEnable aboutInfo.overview.name : " + aboutInfo.overview.name);

                if (!TextUtils.isEmpty(aboutInfo.overview.name)) {
                    enableQsirch = true;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }finally {
            DebugLog.log("[QNAPLOG] [LOGINLOG] checkQsirchIsEnable end :" + enableQsirch);
        }

        return enableQsirch;
    }

    /**
     * Asks mHttpSystem for the status of package type 9. Any exception, including one from a null
     * mHttpSystem, returns null.
     */
    public SYSAppCenterQPKGEntry getQpkgStatus(QtsHttpCancelController httpcontrol){
        SYSAppCenterQPKGEntry status = null;
        DebugLog.log("[QNAP]---VideoStationAPI getQpkgStatus()");
        try {

            SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
            qpkgEntry.setQpkgType(9);
            status = mHttpSystem.getQPKGStatus(qpkgEntry, httpcontrol);
            return status;

        } catch (Exception e) {
            DebugLog.logE(e.toString());
            return null;
        }
    }

    @Override
    public int getStationInstallStatus(QBW_CommandResultController controller) {
        DebugLog.log("[QNAP]---video station getStationInstallStatus()");
        int status = -1;
        QtsHttpSystem httpSystem = (QtsHttpSystem) controller.getQdkSystem();
        mHttpSystem = httpSystem;
        if(httpSystem!=null) {
            try {
                SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(9);
                qpkgEntry = mHttpSystem.getQPKGStatus(qpkgEntry,mControl);
                if (qpkgEntry != null) {
                    try {
                        if (QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                            qpkgEntry = mHttpSystem.getQPKGStatus(qpkgEntry,mControl);
                            DebugLog.log("[QNAP]---video station getStationInstallStatus() status: " + qpkgEntry.getQpkgStatus());

                            status = qpkgEntry.getQpkgStatus();

                        }else{
                            controller.setErrorCode(104);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(controller!=null)
                    controller.setErrorCode(82);
            }
        }else{
            if(controller!=null)
                controller.setErrorCode(82);
        }
        return status;
    }

    /**
     * A non-empty path counts through the search call with share-folder flag 1; null or "" counts
     * the whole collection type. Returns the count directly, -1 when the SDK throws, and 0 when no
     * VideoStation is found, so an empty result and a missing station both give 0.
     */
    public int getCollectionCount(int type, String path, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---getCollections()");
        mRet = 0;


        VideoStation videoStation = (VideoStation)QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                if(path!=null&&!path.equals("")) {
                    int sharefolder = 1;
                    return videoStation.getSearchCollectionCount(type, sharefolder, path, control).getCollectionCount();
                }else {
                    return videoStation.getCollectionCount(type,control).getCollectionCount();
                }

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                mRet = -1;
            }


        }
        return mRet;
    }


    /**
     * Returns true only when a VideoStation was found and removeCollection returned without
     * throwing.
     */
    public boolean removeCollection(String collectionId, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---VideoStationAPI removeCollection()");
        VideoStation videoStation = (VideoStation)QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.removeCollection(collectionId,control);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a VideoStation was found and setTitle completed; any exception is
     * logged and gives false.
     */
    public boolean setFileTitle(VSMediaEntry mediaEntry, String title, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileTitle()");
        VideoStation videoStation = (VideoStation)QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.setTitle(mediaEntry,title, control);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    /**
     * Sends type to the SDK's setClassification; false when no VideoStation is found or the call
     * throws.
     */
    public boolean setFileMediaType(VSMediaEntry mediaEntry,int type, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---VideoStationAPI setFileMediaType()");
        VideoStation videoStation = (VideoStation)QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.setClassification(mediaEntry,type, control);
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                return false;
            }
        }else {
            return false;
        }
        return true;
    }


    /**
     * Passes oid through as the rating value; true only when the SDK call completes.
     */
    public boolean setRating(String oid, VSMediaEntry mediaEntry, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---VideoStationAPI setRating()");
        VideoStation videoStation = (VideoStation)QBW_SessionManager.getSingletonObject().acquireSession(mServer,mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.setRating(mediaEntry,oid, control);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
    public boolean setColorLabel(int oid, VSMediaEntry mediaEntry, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---VideoStationAPI setColorLabel()");
        VideoStation videoStation = (VideoStation)QBW_SessionManager.getSingletonObject().acquireSession(mServer,mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.setColorLabel(mediaEntry,oid, control);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Sends keyword through setKeyword; false when there is no VideoStation or the call throws.
     */
    public boolean setFileKeyword(VSMediaEntry mediaEntry,String keyword,int type, QtsHttpCancelController control){
        DebugLog.log("[QNAP]---VideoStationAPI setFileKeyword()");
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer,mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.setKeyword(mediaEntry, keyword, control);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public boolean setFileComment(VSMediaEntry mediaEntry,String comment, QtsHttpCancelController control){
        DebugLog.log("[QNAP]---VideoStationAPI setFileComment()");
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer,mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.setComment(mediaEntry,comment, control);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Sends one cleanTrashCan request; a missing VideoStation and a failed call both return false.
     */
    public boolean cleanTrashCan(QtsHttpCancelController control){
        DebugLog.log("[QNAP]---VideoStationAPI cleanTrashCan()");
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer,mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.cleanTrashCan(control);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Sends collectionConfig for collectionID; true only when upgradeCollectionSetting completes.
     */
    public boolean upgradeCollectionSettings(String collectionID,VSCollectionConfig collectionConfig, QtsHttpCancelController control){
        DebugLog.log("[QNAP]---VideoStationAPI upgradeCollectionSettings()");
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer,mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.upgradeCollectionSetting(collectionID,collectionConfig,control);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Queues a transcode of mediaEntry with the given size and type; true only when
     * addVideoTranscode completes.
     */
    public boolean videoTransCode(int fileSize,int type,VSMediaEntry mediaEntry,QtsHttpCancelController control){
        DebugLog.log("[QNAP]---VideoStationAPI videoTransCode()");
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer,mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                videoStation.addVideoTranscode(mediaEntry, fileSize, type, control);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the SDK's start time for the seek position, or -1 when there is no VideoStation or
     * the call throws, so a real result of -1 can't be told apart from a failure.
     */
    public long getSeekStartTime(long seek,VSMediaEntry mediaEntry,QtsHttpCancelController control){
        DebugLog.log("[QNAP]---VideoStationAPI getSeekStartTime()");
        VideoStation videoStation = (VideoStation) QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                return videoStation.getSeekStartTime(mediaEntry,seek, control);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Builds an entry holding only the media id and returns the SDK's filled entry, or null on a
     * missing station or any failure.
     */
    public VSMediaEntry getVideoInfo(String movieInfo, QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---VideoStationAPI getVideoInfo()");
        VideoStation videoStation = (VideoStation)QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo(QVIDEO_SDK);
        if(videoStation!=null) {
            try {
                VSMediaEntry entry = new VSMediaEntry();
                entry.setMediaId(movieInfo);
                VSMediaEntry videoList = videoStation.getMediaInfo(entry, control);
                return videoList;
            } catch (Exception e) {
                DebugLog.logE(e.toString());
                return null;
            }
        }else {
            return null;
        }
    }

    /**
     * Converts each remote device from the SDK into a QCL_RenderDeviceInfo, adding player status
     * only for active devices. If the SDK throws part way, the devices converted so far are
     * returned. mServer must not be null, because its host is read for the first log line.
     */
    public ArrayList<QCL_RenderDeviceInfo> getDmcRenderList(QtsHttpCancelController control) {
        DebugLog.log("[QNAP]---getDmcRenderlist() mServer:"+mServer.getHost());
        VideoStation videoStation = (VideoStation)QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController).getExtraInfo(QVIDEO_SDK);
        ArrayList<QCL_RenderDeviceInfo> renderList = new ArrayList<QCL_RenderDeviceInfo>();
        if(videoStation!=null) {
            try {

                ArrayList<VSDMCEntry> tmpList = videoStation.getDMCRemoteDeviceList(control);

                for (int i = 0; i < tmpList.size(); i++) {
                    QCL_RenderDeviceInfo renderDeviceInfo = new QCL_RenderDeviceInfo();
                    renderDeviceInfo.setDeviceID(tmpList.get(i).getDeviceID());
                    renderDeviceInfo.setDeviceName(tmpList.get(i).getDeviceName());
                    renderDeviceInfo.setDeviceType(tmpList.get(i).getDeviceType());
                    renderDeviceInfo.setIp(tmpList.get(i).getIp());
                    renderDeviceInfo.setMac(tmpList.get(i).getMac());
                    renderDeviceInfo.setMaxVolume(tmpList.get(i).getMaxVolume());
                    // isActive is stored as the string "true" or "false".
                    renderDeviceInfo.setActive(tmpList.get(i).isActive()?"true":"false");

                    if (tmpList.get(i).isActive()) {
                        QCL_DmcPlayerStatus playerStatus;
                        if(renderDeviceInfo.getDmcPlayerStatus() == null)
                            playerStatus = new QCL_DmcPlayerStatus();
                        else
                        {
                            playerStatus = renderDeviceInfo.getDmcPlayerStatus();
                        }

                        VSDMCPlayerStatusEntry playerStatusEntry = tmpList.get(i).getPlayerStatusEntry();
                        // Status is always set to "0" for an active device, whatever the SDK entry
                        // holds.
                        playerStatus.setStatus("0");
                        playerStatus.setAppType(playerStatusEntry.getAppType());
                        playerStatus.setCurrTime(playerStatusEntry.getCurrentTime());
                        playerStatus.setCurrTrack(playerStatusEntry.getCurrTrack());
                        playerStatus.setDeviceName(playerStatusEntry.getDeviceName());

                        // Mute becomes "on" or "off".
                        if(playerStatusEntry.isMute())
                            playerStatus.setMute("on");
                        else
                            playerStatus.setMute("off");
                        // Player state 0, 1 and 2 become "play", "stop" and "pause"; any other
                        // number leaves the state unset.
                        switch (playerStatusEntry.getPlayerState()){
                            case 0:
                                playerStatus.setPlayerState("play");
                                break;
                            case 1:
                                playerStatus.setPlayerState("stop");
                                break;
                            case 2:
                                playerStatus.setPlayerState("pause");
                                break;
                        }
                        playerStatus.setPlayerType(playerStatusEntry.getPlayerType());
                        playerStatus.setPlayListOwner(playerStatusEntry.getPlaylistOwner());
                        playerStatus.setPlayListTag(playerStatusEntry.getPlaylistTag());
                        playerStatus.setPlaylistTitle(playerStatusEntry.getPlaylistTitle());
                        // Play mode 1 becomes "repeat" and 0 "normal"; other numbers leave the
                        // mode unset.
                        switch (playerStatusEntry.getPlayMode()){
                            case 1:
                                playerStatus.setPlayMode("repeat");
                                break;
                            case 0:
                                playerStatus.setPlayMode("normal");
                                break;
                        }
                        playerStatus.setTotalTime(playerStatusEntry.getTotalTime());
                        playerStatus.setTotalTracks(playerStatusEntry.getTotalTracks());
                        playerStatus.setTrackContent(playerStatusEntry.getTrackContent());
                        playerStatus.setTrackContentType(playerStatusEntry.getTrackContentType());
                        playerStatus.setTrackType(playerStatusEntry.getTrackType());
                        playerStatus.setVolume(playerStatusEntry.getVolume());
                        renderDeviceInfo.setDmcPlayerStatus(playerStatus);
                    }

                    renderList.add(renderDeviceInfo);
                }
                DebugLog.log("[QNAP]---getDmcRenderlist() renderList size:"+renderList.size());

            } catch (Exception e) {
                DebugLog.logE(e.toString());
                return renderList;
            }


        }else {
            return renderList;
        }
        return renderList;
    }

    /**
     * Replaces the stored system info that getAppVersion and checkAppVersion read.
     */
    public void updateLoginResultInfo(SYSSystemInfo info) {
        mLoginInfo = info;
    }

    /**
     * Returns "" when no login info is stored.
     */
    public String getAppVersion(){
        if(mLoginInfo !=null) {
            return mLoginInfo.getAppVersion();
        }else{
            return "";
        }

    }

    /**
     * Returns compareAPPversion(targetVersion, appVersion) when an app version is known. Returns
     * -2 when no login info is stored or its app version is null or empty.
     */
    public int checkAppVersion(String targetVersion){
        if(mLoginInfo !=null) {
            String appVersion = mLoginInfo.getAppVersion();
            if( appVersion != null){
                if (!appVersion.equals("")) {
                    return QCL_FirmwareParserUtil.compareAPPversion(targetVersion,appVersion);
                }else {
                    return -2;
                }
            }

        }
        return -2;
    }


    @Override
    public boolean verify(QCL_Session session, QBW_CommandResultController controller) {
        DebugLog.log("[QNAP]---verify()");
        String strSID = session.getSid();

        try {
            String sslStr = "http";
            if(session.getSSL().equals("https://"))
                sslStr = "https";
            String destUrl = sslStr+String.format("://%s:%s/cgi-bin/authLogin.cgi?sid=%s",session.getServerHost(),session.getPortInt(),strSID);
            DebugLog.log("[QNAP]---verify mServer getEnableQsync:"+session.getServer().isQsyncFolderEnable());
            DebugLog.log("[QNAP]---destUrl: " + sslStr + "://" + session.getServerHost() + ":" + session.getPortInt() + "/cgi-bin/authLogin.cgi");
            DebugLog.log("0607 verify :" + session.getXForwardIp());
            String response = ListController.getRequest(destUrl, session, controller);
            DebugLog.log("[QNAP]---verify response: " + response);
            if(response!=null && response.length()>0)
            {
                String status = new QCL_CommonFunctions(response).getTagValue("status");

                DebugLog.log("[QNAP]---VideoStationAPI verify status:" + status);
                if(Integer.parseInt(status)==0)
                {
                    session.setVerifiedPeriod(SystemClock.uptimeMillis());
                    if(controller!=null) {
                        controller.setErrorCode(0);
                    }
                    mSession = session;
                    return true;
                }
                DebugLog.log("[QNAP]---VideoStationAPI verify false, start to login() again");

                if(controller!=null)
                    controller.setErrorCode(3);
                return false;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        if(controller!=null)
            controller.setErrorCode(2);
        return false;

    }

    @Override
    public boolean validateStationStatus(QCL_Session session, QBW_CommandResultController controller,String privilege) {
        String SSL = session.getSSL();
        String ip = session.getServerHost();
        String Port = session.getPort();
        String pwd = session.getPassword();
        String name = session.getUsername();

        String destUrl = SSL + String.format("%s:%s/cgi-bin/authLogin.cgi?user=%s&pwd=%s&check_privilege=%s",
                ip,Port,name,new String(Base64.encode(pwd.getBytes(), Base64.NO_WRAP)),privilege);
        DebugLog.log("[QNAP]---"+privilege + SSL + ip + Port);
        DebugLog.log("0607 validateStationStatus :" + session.getXForwardIp());
        String response = ListController.getRequest(destUrl, session, controller);
        DebugLog.log("[QNAP]---"+privilege+ " response: " + response);

        if (controller!= null && controller.isCancelled()) {
            return false;
        }

        if(response!=null && response.length() > 0)
        {
            String stationPermission = new QCL_CommonFunctions(response).getTagValue("PermissionDeny");
            DebugLog.log("[QNAP]---"+ privilege + " privilege: " + stationPermission);
            if ("1".equals(stationPermission)){
                return  false;
            }
        }
        return true;
    }

    @Override
    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController controller) {
        boolean isVolumeSelectable = false;
        DebugLog.log("[QNAP]---video station getVolumeForInstallStation()");

        if (mHttpSystem != null && mHttpSystem.getSystemInfo().isHAL()) {
            try {
                int volume_count = 0;
                if(mHttpSystem.isZfsSupport()) {
                    ArrayList<StorageSnapshotsPoolInfo> storagePoolInfo = mHttpSystem.getStorageSnapshotsPoolInfoList(mControl);
                    if (storagePoolInfo != null) {

                        for (StorageSnapshotsPoolInfo oneVolumeInfo : storagePoolInfo) {
                            QCL_VolumeInfo volumeInfo = new QCL_VolumeInfo(true);

                            String volumeLabel = "";

                            try {
                                // The label is the storage_pool string plus the pool id; if the
                                // resource lookup throws, for example with a null context, the
                                // label stays empty.
                                volumeLabel += mContext.getString(R.string.storage_pool)+ " :"+oneVolumeInfo.getPoolID();
                            }catch ( Exception e ){

                            }

                            volumeInfo.setVolumeLabel(volumeLabel);
                            volumeInfo.setVolumeNumber(oneVolumeInfo.getPoolID());
                            controller.setVolumeInfoArrayList(volumeInfo);
                            volume_count++;
                        }
                    }
                }else{
                    ArrayList<SYSVolumeInfo> volumeInfo = mHttpSystem.getVolumeInfo(mControl);
                    if (volumeInfo != null && volumeInfo.size() > 1) {
                        for (int i = 0; i < volumeInfo.size(); i++) {
                            if (volumeInfo.get(i).getVolumeStatus() >= 0) {

                                QCL_VolumeInfo qclVolumeInfo = new QCL_VolumeInfo();
                                qclVolumeInfo.setVolumeLabel(volumeInfo.get(i).getVolumeLabel());
                                qclVolumeInfo.setVolumeNumber(volumeInfo.get(i).getVolumeNumber());
                                controller.setVolumeInfoArrayList(qclVolumeInfo);
                                volume_count++;
                            }
                        }
                    }
                }


                // Two or more added entries make the volume selectable; one or none leaves the
                // false default.
                if ( volume_count> 1){
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return isVolumeSelectable;
    }


    @Override
    public boolean installStation(Object site, String targetVolume, QBW_CommandResultController controller, Handler handler) {
        DebugLog.log("[QNAP]---video station installStation()");
        long starttime = System.currentTimeMillis();
        boolean installStatus = false;

        QtsHttpSystem system = (QtsHttpSystem) controller.getQdkSystem();
        mHttpSystem = system;

        if(system!=null) {
            try {
                // Install state 1 is published before any request, so observers see progress start
                // before the first poll.
                controller.setStationInstallStatus(1);
                SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(9);
                // The status query fills the entry that installQPKG uses and that every later poll
                // reuses.
                qpkgEntry = mHttpSystem.getQPKGStatus(qpkgEntry,mControl);
                boolean status = mHttpSystem.installQPKG(qpkgEntry, targetVolume,mControl);
                // If installQPKG reports failure the method returns false without polling and
                // without setting an error code.
                if (status) {
                    // poll until installed, or until the package leaves the queued/downloading/installing states
                    while (true) {
                        try {
                            if (QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                                SYSAppCenterQPKGEntry currentEntry = mHttpSystem.getQPKGStatus(qpkgEntry,mControl);
                                DebugLog.log("[QNAP]---video station installStation() status: " + currentEntry.getQpkgStatus());
                                // Success is checked before the switch, so the final round sends
                                // no handler message and does not sleep.
                                if(currentEntry.getQpkgStatus() == 5) {
                                    installStatus = true;
                                    break;
                                }
                                // Poll statuses 0 to 3, which the logs call queue, download,
                                // download complete and install, map to install states 2 to 5.
                                // Download and install percentages are forwarded unless they are
                                // -1. Any other status sets state 0.
                                switch (currentEntry.getQpkgStatus()) {
                                    case 0:
                                        DebugLog.log("installStation: queue");
                                        controller.setStationInstallStatus(2);
                                        break;
                                    case 1:
                                        DebugLog.log("installStation: download: " + currentEntry.getQpkgDownloadPercent() + "%");
                                        controller.setStationInstallStatus(3);
                                        if (currentEntry.getQpkgDownloadPercent() != -1)
                                            controller.setStationDownloadingProgress(currentEntry.getQpkgDownloadPercent());
                                        break;
                                    case 2:
                                        DebugLog.log("installStation: download complete");
                                        controller.setStationInstallStatus(4);
                                        break;
                                    case 3:
                                        DebugLog.log("installStation: install: " + currentEntry.getQpkgInstallPercent() + "%");
                                        controller.setStationInstallStatus(5);
                                        if (currentEntry.getQpkgInstallPercent() != -1)
                                            controller.setStationInstallingProgress(currentEntry.getQpkgInstallPercent());
                                        break;
                                    default:
                                        DebugLog.log("installStation: unknown");
                                        controller.setStationInstallStatus(0);
                                        break;
                                }

                                handler.sendEmptyMessage(10);
                                Thread.sleep(3000);

                                // Checked after the sleep. For example status 4 logs unknown, sets
                                // state 0, sends the message, waits three seconds, then ends the
                                // poll with false.
                                if (currentEntry.getQpkgStatus() != 1 && currentEntry.getQpkgStatus() != 3 &&
                                        currentEntry.getQpkgStatus() != 0 && currentEntry.getQpkgStatus() != 2) {
                                    installStatus = false;
                                    break;
                                }

                            } else {
                                // Losing the network stops polling with code 104 and a false
                                // result.
                                controller.setErrorCode(104);
                                break;
                            }

                        } catch (Exception e) {
                            installStatus = false;
                            e.printStackTrace();
                            break;
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
                if(controller!=null)
                    controller.setErrorCode(82);
            }
        }else{
            if(controller!=null)
                controller.setErrorCode(82);
        }

        DebugLog.log("[QNAP]---videoStationInstall() time: "+(System.currentTimeMillis()- starttime)+"ms ,result: "+ installStatus);
        return installStatus;
    }

    @Override
    public boolean enableStation(Object site, QBW_CommandResultController controller,Handler handler) {
        DebugLog.log("[QNAP]---video station enableStation()");
        long starttime = System.currentTimeMillis();
        boolean status = false;

        QtsHttpSystem system = (QtsHttpSystem) controller.getQdkSystem();
        mHttpSystem = system;
        if(system!=null) {
            try {
                SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(9);
                status = mHttpSystem.enableQPKG(qpkgEntry,mControl);



            } catch (Exception e) {
                e.printStackTrace();
                if(controller!=null)
                    controller.setErrorCode(82);
            }

        }else{
            if(controller!=null)
                controller.setErrorCode(82);
        }

        DebugLog.log("[QNAP]---videoStationEnable() time: "+(System.currentTimeMillis()- starttime)+"ms ,result: "+ status);
        return status;
    }

    @Override
    public boolean enableWebServer(Object site, QBW_CommandResultController controller) {
        DebugLog.log("[QNAP]---enableWebService()");
        return false;
    }

    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller, int twoStepVerify_TypeID) {
        QCL_Session session = new QCL_Session();
        QCL_Server cloudUserInfo = authInfo.getServer();
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        boolean bCheckNASVersion = false;

        String connectAddr = controller.getLastConnectionIP();
        String port = controller.getLastConnectionPort();

        try {

            // The placeholder names map to the loopback tunnel host, as in login.
            if(connectAddr.equalsIgnoreCase("my_qnap_cloud_link") || connectAddr.equalsIgnoreCase("my_qnap_cloud_link_retry"))
            {
                connectAddr = TUTK_TUNNEL_HOST;
            }

            // True when no firmware version is saved on the server; getFWversion must not return
            // null.
            bCheckNASVersion = cloudUserInfo.getFWversion().equals("");

            if (connectAddr.equals("") == false) {
                QtsHttpServerInfo mServerInfo = CommonResource.generateQtsHttpServerInfo(connectAddr, cloudUserInfo);
                // The remember-password setting "1" is passed into the server info before the
                // server is built.
                mServerInfo.setRemember(cloudUserInfo.getDoRememberPassword().equals("1"));
                mHttpServer = CommonResource.generateQtsHttpServer(mContext,mServerInfo,cloudUserInfo,connectAddr,port,vlinkController);

                // TWO_STEP_VERIFY_BY_NORMAL sets no verify string, so the plain login below goes
                // out without an answer or code.
                if (twoStepVerify_TypeID == TWO_STEP_VERIFY_BY_ANSWER) {
                    mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER, controller.getSecurityAnswer());
                } else if (twoStepVerify_TypeID == TWO_STEP_VERIFY_BY_CODE) {
                    mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, controller.getSecurityCode());
                }

                try {
                    if (twoStepVerify_TypeID == TWO_STEP_VERIFY_BY_NORMAL)
                        mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                    else
                        mHttpServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());

                    mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();

                    boolean bSameNas = false;
                    String check_token = "";

                    String strFWVersion = "";
                    String strModelName = "";
                    String strDisplayModelName = "";

                    String strUniqueID = cloudUserInfo.getCuid();
                    String strNasCuid = "";

                    // Same cuid, firmware and model collection as in login, so the identity check
                    // uses the NAS-reported cuid when one exists.
                    QCL_NASRelatedInfo nasRelatedInfo = updateRelatedNasInfo(mControl);
                    if(nasRelatedInfo!=null) {
                        if(!TextUtils.isEmpty(nasRelatedInfo.getCuid()))
                            strNasCuid = nasRelatedInfo.getCuid();
                        if(!TextUtils.isEmpty(nasRelatedInfo.getFwVersion()))
                            strFWVersion = nasRelatedInfo.getFwVersion();
                        if(!TextUtils.isEmpty(nasRelatedInfo.getModelname()))
                            strModelName = nasRelatedInfo.getModelname();
                        if(!TextUtils.isEmpty(nasRelatedInfo.getDisplayModelname()))
                            strDisplayModelName = nasRelatedInfo.getDisplayModelname();
                    }

                    DebugLog.log("login strNasCuid:" + strNasCuid);
                    DebugLog.log("login firmwareVersion:" + strFWVersion);
                    DebugLog.log("login modelName:" + strModelName);
                    DebugLog.log("login displayModelName:" + strDisplayModelName);

                    boolean bCheckMAC0Success = false;
                    // Same rule as login: pass when either cuid is empty, otherwise a
                    // case-insensitive match, which also marks the same NAS.
                    if (TextUtils.isEmpty(strUniqueID) || TextUtils.isEmpty(strNasCuid)) {
                        bCheckMAC0Success = true;
                    } else {
                        if (strUniqueID.equalsIgnoreCase(strNasCuid)) {
                            cloudUserInfo.setSameNasConfirmSuccess(true);
                            bCheckMAC0Success = true;
                            bSameNas = true;
                        } else {
                            bCheckMAC0Success = false;
                        }
                    }


                    if (bCheckMAC0Success == true) {
                        if (connectAddr.equals("127.0.0.1") == true)
                            bSameNas = true;

                        // Here the firmware is read from getSystemInfo() instead of the
                        // related-info value login uses. Below 4.3.0 the method calls this class's
                        // logout, which sends no request, sets code 11 and returns the empty
                        // session.
                        if(!QCL_FirmwareParserUtil.validNASFWversion("4.3.0",mHttpSystem.getSystemInfo().getFirmwareVersion()))
                        {
                            logout(session,controller);

                            if(controller!= null) {
                                controller.setErrorCode(11);
                            }
                            DebugLog.log("====Login fail LOGIN_Qvideo_FW_LIMIT===");
                            return session;
                        }


                        if(controller!= null &&  controller.isCancelled()){
                            return session;
                        }


                        // The qtoken is read before the remember-password check, which then either
                        // stores a non-empty token or clears the saved one.
                        check_token = mHttpSystem.getQtoken();

                        // Emergency try counts come from the opened system here, while login only
                        // gets them from a two-step exception.
                        controller.setEmergencyTryCount(mHttpSystem.getEmergencyTryCount());
                        controller.setEmergencyTryLimit(mHttpSystem.getEmergencyTryLimit());
                        controller.setQdkSystem(mHttpSystem);


                        if (cloudUserInfo.getDoRememberPassword().equals("1")) {

                            if(TextUtils.isEmpty(check_token) == false) {
                                cloudUserInfo.setQtoken(check_token);
                            }

                        } else {
                            cloudUserInfo.setQtoken("");
                        }

                        if (mHttpSystem != null) {
                            String strIsAdmin = mHttpSystem.getIsAdmin();
                            DebugLog.log("[QNAP]---====Login Failed isAdmin:" + strIsAdmin);

                            // Attaches the private controller to mControl before the station
                            // queries that use mControl.
                            mControl.setObject(mCommandResultController);

                            boolean enableQsirch = checkQsirchIsEnable(cloudUserInfo,connectAddr,port,controller);
                            if(!enableQsirch)
                            {

                                SYSAppCenterQPKGEntry status = getQpkgStatus(mControl);
                                {
                                    if (status != null) {
                                        if(!status.isEnabled() && !status.isInstalled())
                                            controller.setStationStatus(2);
                                        else if(!status.isEnabled()) {
                                            controller.setStationStatus(1);
                                        }
                                    }
                                }
                                // Same outcome table as login: install states 1 and 3 give code 87
                                // and continue, while station status 1 or 2 ends with 32 or 35 for
                                // an admin and 33 otherwise.
                                int installStatus = getStationInstallStatus(controller);
                                DebugLog.log("[QNAP]---====Login installStatus: " + installStatus);
                                if (installStatus == 1 || installStatus == 3) {
                                    controller.setErrorCode(87);
                                }

                                if (installStatus != 1 && installStatus != 3) {
                                    if (controller.getStationStatus() == 1) {
                                        if (strIsAdmin.equals("1"))
                                            controller.setErrorCode(32);
                                        else
                                            controller.setErrorCode(33);
                                        controller.setLastConnectionIP(connectAddr);
                                        controller.setLastConnectionPort(port);
                                        DebugLog.log("[QNAP]---====Login Failed Station not enable or install===");
                                        return session;
                                    } else if (controller.getStationStatus() == 2) {
                                        if (strIsAdmin.equals("1"))
                                            controller.setErrorCode(35);
                                        else
                                            controller.setErrorCode(33);
                                        controller.setLastConnectionIP(connectAddr);
                                        controller.setLastConnectionPort(port);
                                        DebugLog.log("[QNAP]---====Login Failed Station not enable or install===");
                                        return session;
                                    }

                                }
                            }

                        }



                        String mobileIP = QCL_NetworkCheck.getIPAddress(true); // IPv4
                        if(mobileIP.equals("")){
                            mobileIP = QCL_NetworkCheck.getIPAddress(false); // IPv6
                        }


                        // The session's platform comes from the saved server because this line
                        // runs before setPlatform updates it from the system info further down.
                        boolean isAdmin = mHttpSystem.getIsAdmin().equals("1");
                        session = new QCL_Session(cloudUserInfo.getName(), connectAddr, cloudUserInfo.getUsername(), cloudUserInfo.getPassword(), isAdmin, mHttpSystem.getSid(), port, cloudUserInfo.getSSL(), mHttpSystem.getSystemInfo().getFirmwareVersion(), mobileIP, cloudUserInfo.getPlatform());
                        session.setConnectiveType(QCL_NetworkCheck.getConnectiveType());
                        session.setVerifiedPeriod(SystemClock.uptimeMillis());
                        session.setLoginMethod(0);
                        if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                            session.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                        } else {
                            session.setVlinkId(cloudUserInfo.getVlinkId());
                        }


                        // A server with no saved cuid takes the one the NAS reported, so the next
                        // login can compare against it.
                        if (TextUtils.isEmpty(strUniqueID) && !TextUtils.isEmpty(strNasCuid))
                            cloudUserInfo.setCuid(strNasCuid);

                        DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
                        cloudUserInfo.setLastConnectAddr(connectAddr);
                        cloudUserInfo.setLastConnectType(controller.getLastConnectIPType());
                        cloudUserInfo.setLastConnectPort(port);
                        // Clears the server's login-related lists after the successful login.
                        cloudUserInfo.cleanLoginRelatedList();
                        cloudUserInfo.setFWversoin(mHttpSystem.getSystemInfo().getFirmwareVersion());
                        cloudUserInfo.setPlatform(mHttpSystem.getSystemInfo().getPlatform());
                        cloudUserInfo.setModelName(mHttpSystem.getSystemInfo().getModelName());
                        cloudUserInfo.setInternalModelName(mHttpSystem.getSystemInfo().getInternalModelName());
                        cloudUserInfo.setDisplayModelName(mHttpSystem.getSystemInfo().getDisplayModelName());

                        if (session.getSSL().equals("https://") == true) {
                            cloudUserInfo.setHasSSLLoginPass(true);
                        }

                        // On the loopback tunnel the forwarded-IP header is cleared and the
                        // connection counts as the same NAS.
                        if(connectAddr.equalsIgnoreCase(TUTK_TUNNEL_HOST)) {
                            session.setXForwardIp("");
                            bSameNas = true;
                        }
                        cloudUserInfo.setSameNasConfirmSuccess(bSameNas);

                        // Unlike login, each cloud-connection port is copied only when positive,
                        // so a zero keeps the value already saved.
                        if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                            if (vlinkController.getCloudDeviceConnectionInfo().getInternalPort() > 0)
                                cloudUserInfo.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());

                            if (vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort() > 0)
                                cloudUserInfo.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                        }

                        if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {

                            if (vlinkController.getCloudDeviceConnectionInfo().getExternalPort() > 0)
                                cloudUserInfo.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());

                            if (vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort() > 0)
                                cloudUserInfo.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                        }

                        // A positive internal port wins. Otherwise, with SSL "0", loopback uses
                        // SYSTEM_PORT_SSL_OFF and any other address uses the port that worked; for
                        // example "nas.local" on "8080" gives "8080". The SSL port follows the
                        // same rule with SYSTEM_PORT_SSL_ON.
                        if (cloudUserInfo.getInternalHttpPort() > 0) {
                            cloudUserInfo.setSystemPort(Integer.toString(cloudUserInfo.getInternalHttpPort()));
                        } else if (cloudUserInfo.getSSL().equals("0")) {
                            if(connectAddr.equals("127.0.0.1"))
                                cloudUserInfo.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                            else
                                cloudUserInfo.setSystemPort(port);
                        }

                        if (cloudUserInfo.getInternalHttpsPort() > 0) {
                            cloudUserInfo.setSystemSSLPort(Integer.toString(cloudUserInfo.getInternalHttpsPort()));
                        } else if (cloudUserInfo.getSSL().equals("1")) {
                            if(connectAddr.equals("127.0.0.1"))
                                cloudUserInfo.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                            else
                                cloudUserInfo.setSystemSSLPort(port);
                        }

                        if (cloudUserInfo.getSSL().equals("1"))
                            CertificateHelper.addWhiteList(cloudUserInfo.getUniqueID());


                        session.setServer(cloudUserInfo);

                        // A cancel here returns the filled session, leaving the controller's code
                        // as it was.
                        if(controller!= null &&  controller.isCancelled()){
                            return session;
                        }
                        DebugLog.log("====Login SUCCESS===");
                    } else {
                        // On a cuid mismatch the opened system is logged out, the sids are cleared
                        // and code 12 is set; unlike login, no next address is tried.
                        if (mHttpSystem != null) {
                            mHttpSystem.logout();
                        }
                        session.setSystemSid("");
                        session.setSid("");
                        controller.setErrorCode(12);
                        DebugLog.log("====Login fail:MAC0 error===");
                        return session;
                    }

                } catch (QtsHttpAuthorizationFailedException e) {
                    controller.setErrorCode(49);
                    controller.setLostPhone(e.getLostPhone());
                    controller.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
                    controller.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
                    return session;
                } catch (QtsHttpNotAuthorizedException e) {

                    // Copies the emergency counts and sets code 2 whichever value bCheckNASVersion
                    // has. With a null controller the method falls through to the final return.
                    if (controller != null) {
                        controller.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
                        controller.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));

                        if (bCheckNASVersion) {
                            controller.setErrorCode(2);
                            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                            return session;
                        } else {
                            controller.setErrorCode(2);
                            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                        }

                        return session;
                    }

                }
            }
        } catch (Exception e) {
            // Other failures, including a null last-connection IP or a non-numeric port, set code
            // 2 unless the caller cancelled.
            e.printStackTrace();
            if (controller != null && !controller.isCancelled()) {
                controller.setErrorCode(2);
            }
        }

        return session;
    }

    @Override
    public int sendSecurityCodeByMail(QCL_Server cloudUserInfo, QBW_CommandResultController controller) {
        int result = 0;

        String connectAddr = controller.getLastConnectionIP();
        String port = controller.getLastConnectionPort();
        VlinkController1_1 vlinkController = controller.getVlinkController();

        try {
            // The server info is built directly here, with the host resolved through
            // transferHostNameToIP, rather than through CommonResource.
            QtsHttpServerInfo mServerInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), cloudUserInfo.getUsername(), cloudUserInfo.getPassword(), cloudUserInfo.isSSL(), "", cloudUserInfo.getUniqueID(), cloudUserInfo.isSslCertificatePass());

            mHttpServer = new QtsHttpServer(mServerInfo, mContext);

            // Only the port for the scheme in use is set, from the last connection port.
            if (cloudUserInfo.isSSL())
                mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
            else
                mHttpServer.setSystemPortNum(Integer.valueOf(port));

            String ipForward = "";
            // Only a loopback connection with live cloud-connection info forwards the client's
            // public IP; any other address sends an empty value.
            if (connectAddr.equalsIgnoreCase("127.0.0.1") && vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                ipForward = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
            }
            mHttpServer.setXForwardIp(ipForward);
            mHttpServer.send2StepEmergencyMail(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            result = 1;
        } catch (QtsHttp2StepMailFailedToSendException e) {
            DebugLog.log(e);
            e.printStackTrace();

        } catch (QtsHttp2StepMailFailedServiceDisabledException e) {
            DebugLog.log(e);
            e.printStackTrace();
            result = -1;

        } catch (Exception e) {

            DebugLog.log(e);
            e.printStackTrace();
        }
        try {
            // Runs whether or not the mail was sent, using whatever mHttpServer holds; a failure
            // here is only logged.
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
            if (mHttpSystem != null) {
                controller.setEmergencyTryCount(mHttpSystem.getEmergencyTryCount());
                controller.setEmergencyTryLimit(mHttpSystem.getEmergencyTryLimit());
            }

        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getSecurityQuestion(QCL_Server cloudUserInfo, QBW_CommandResultController controller) {
        String strSecurityQestion = "";
        if (cloudUserInfo != null) {

            String connectAddr = controller.getLastConnectionIP();
            String port = controller.getLastConnectionPort();
            VlinkController1_1 vlinkController = controller.getVlinkController();

            try {
                QtsHttpServerInfo mServerInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), cloudUserInfo.getUsername(), cloudUserInfo.getPassword(), cloudUserInfo.isSSL(), "", cloudUserInfo.getUniqueID(), cloudUserInfo.isSslCertificatePass());

                mHttpServer = new QtsHttpServer(mServerInfo, mContext);

                if (cloudUserInfo.isSSL())
                    mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
                else
                    mHttpServer.setSystemPortNum(Integer.valueOf(port));

                String ipForward = "";
                if (connectAddr.equalsIgnoreCase("127.0.0.1") && vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                    ipForward = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
                }
                mHttpServer.setXForwardIp(ipForward);
                strSecurityQestion = mHttpServer.get2StepSecurityQuestion(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController(), securityQuestionLanguageMapping());
            } catch (Exception e) {
                DebugLog.log(e);
                e.printStackTrace();
            }

        }

        return strSecurityQestion;
    }

    /**
     * Maps the default Locale to the three-letter language code sent with the question request.
     * Chinese uses the country to pick TCH for TW and SCH otherwise. Each other listed language
     * has a fixed code, and anything unlisted falls back to ENG. For example ja_JP gives "JPN" and
     * zh_CN gives "SCH".
     */
    private String securityQuestionLanguageMapping() {
        String strLanaguage;
        String trnLan = "";
        String trnCountry = "";
        try {
            trnLan = Locale.getDefault().getLanguage();
            DebugLog.log("language = " + trnLan);
            trnCountry = Locale.getDefault().getCountry();
            DebugLog.log("country is " + trnCountry);
        } catch (Exception e) {
            DebugLog.log("e = " + e);
            // On a Locale failure the language becomes "ENG", which matches none of the two-letter
            // checks and so falls through to the ENG default.
            trnLan = "ENG";
        }

        if (trnLan.equals("zh")) {
            if (trnCountry.equalsIgnoreCase("TW"))
                strLanaguage = "TCH";
            else
                strLanaguage = "SCH";
        } else if (trnLan.equalsIgnoreCase("ja"))
            strLanaguage = "JPN";
        else if (trnLan.equalsIgnoreCase("ro"))
            strLanaguage = "ROM";
        else if (trnLan.equalsIgnoreCase("el"))
            strLanaguage = "GRK";
        else if (trnLan.equalsIgnoreCase("de"))
            strLanaguage = "GER";
        else if (trnLan.equalsIgnoreCase("es"))
            strLanaguage = "SPA";
        else if (trnLan.equalsIgnoreCase("pl"))
            strLanaguage = "POL";
        else if (trnLan.equalsIgnoreCase("nl"))
            strLanaguage = "DUT";
        else if (trnLan.equalsIgnoreCase("cs"))
            strLanaguage = "CZE";
        else if (trnLan.equalsIgnoreCase("it"))
            strLanaguage = "ITA";
        else if (trnLan.equalsIgnoreCase("pt"))
            strLanaguage = "POR";
        else if (trnLan.equalsIgnoreCase("hu"))
            strLanaguage = "HUN";
        else if (trnLan.equalsIgnoreCase("fi"))
            strLanaguage = "FIN";
        else if (trnLan.equalsIgnoreCase("fr"))
            strLanaguage = "FRE";
        else if (trnLan.equalsIgnoreCase("ko"))
            strLanaguage = "KOR";
        else if (trnLan.equalsIgnoreCase("th"))
            strLanaguage = "THA";
        else if (trnLan.equalsIgnoreCase("ru"))
            strLanaguage = "RUS";
        else if (trnLan.equalsIgnoreCase("da"))
            strLanaguage = "DAN";
        else if (trnLan.equalsIgnoreCase("nb"))
            strLanaguage = "NOR";
        else if (trnLan.equalsIgnoreCase("tr"))
            strLanaguage = "TUR";
        else if (trnLan.equalsIgnoreCase("sv"))
            strLanaguage = "SWE";
        else if (trnLan.equalsIgnoreCase("es"))
            strLanaguage = "ESM";
        else if (trnLan.equalsIgnoreCase("en"))
            strLanaguage = "ENG";
        else
            strLanaguage = "ENG";
        return strLanaguage;
    }


    /**
     * Sends no request and always returns false; the firmware-limit path of
     * loginTwoStepVerification calls it.
     */
    @Override
    public boolean logout(QCL_Session session, QBW_CommandResultController controller) {
        return false;
    }

    /**
     * Always returns false without a request.
     */
    @Override
    public boolean qsyncLogout(QCL_Session session, QBW_CommandResultController controller) {
        return false;
    }

    /**
     * Always returns null; no session is built from an existing system session here.
     */
    @Override
    public QCL_Session loginWithSystemSession(QCL_Session session, QBW_CommandResultController controller) {
        return null;
    }

    /**
     * Always returns 0 without a request.
     */
    @Override
    public int getQsyncSid(QCL_Session session,QBW_CommandResultController controller) {
        return 0;
    }

    /**
     * Always returns null; the security-login methods below do the same.
     */
    @Override
    public QBW_SecurityLoginInfo startSecurityLogin(int projectId, QCL_Server server, QBW_CommandResultController controller) {
        return null;
    }

    @Override
    public QBW_SecurityLoginInfo cancelSecurityLogin(int projectId, String transactionId, QCL_Server server, QBW_CommandResultController controller) {
        return null;
    }

    @Override
    public QCL_Session loginWithSecurityLogin(QBW_AuthInfo authInfo, QBW_SecurityLoginInfo securityLoginInfo, QBW_CommandResultController controller) {
        return null;
    }

}
