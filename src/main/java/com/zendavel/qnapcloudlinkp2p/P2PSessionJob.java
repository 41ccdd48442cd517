/*
 * Sets up a cloudlink P2P session to a device and maps a local port onto it through a tunnel.
 * generateP2PSession creates the native session and registers this object as its state callback,
 * using a context stamped with the creation uptime. It then retries connect and start-tunnel until
 * a port above 0 is returned, the retries run out or the job is cancelled. stateChange drops
 * callbacks whose stamp belongs to an older session, and it closes the session when it sees failed
 * or auth error. mJobStatus records the current phase, each connect and tunnel attempt sends an
 * analytics record, and closeSession resets all session fields together.
 */
package com.zendavel.qnapcloudlinkp2p;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cloudlinkP2P.CallbackContext;
import cloudlinkP2P.CloudlinkP2P;
import cloudlinkP2P.P2PSession;
import cloudlinkP2P.StateChangeCallback;

import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.debugtools.DebugLog;

public class P2PSessionJob implements StateChangeCallback {

    public final static String P2PSessionJobTag = "P2PSessionJob - ";
    /**
     * With the loop in generateP2PSession, this allows at most 5 attempts with 4 waits of 500 ms
     * between them, so about 2 s of sleeping before it gives up.
     */
    private final static int RETRY_MAX = 5;
    private final static int RETRY_INTERVAL_MILLISECONDS = 500;

    private Context mContext = null;
    /**
     * The local port returned by start_tunnel; a value above 0 means the tunnel is up.
     * closeSession and each new session set it back to 0.
     */
    private long mConnectingPort = 0;
    private P2PSession mP2pSession = null;
    private String mServerId = "";
    /**
     * Uptime at creation, used as the identity of the current session. Callbacks that carry
     * another stamp are ignored.
     */
    private long mSessionCreateTime = 0;
    private int mPort = 0;
    private String mDeviceId = "";
    private String mToken = "";
    private int connectState = 0;//for log
    private CallbackContext mCallbackConext = null;
    private int mJobStatus = JOBSTATUS_NONE;
    private boolean mJobCancel = false;
    /**
     * Only BOTH is passed to start_tunnel. The mode values 1, 2 and 3 returned by
     * get_connection_mode are labelled P2P, Relay and Lan below.
     */
    private final static int CLOUDSITE_CONNECT_MODE_BOTH = 0;
    private final static int CLOUDSITE_CONNECT_MODE_P2P = 1;
    private final static int CLOUDSITE_CONNECT_MODE_RELAY = 2;
    private final static int CLOUDSITE_CONNECT_MODE_HOST = 3;
    /**
     * These codes are matched as suffixes of an exception's toString(). The same text means
     * different things per call: "-3" counts as already connected in doCloudConnect but as not
     * connected in doStartTunnel.
     */
    private static final String FAIL_ALREADY_START_PROXY = "-2";
    private static final String FAIL_AUTHENTICATION_ERROR = "-1";
    private static final String FAIL_CANNOT_BIND_TO_THE_LOCAL_PORT = "-1";
    private static final String FAIL_PERMISSION_ERROR = "-2";
    private static final String FAIL_REMOTE_DEVICE_NOT_REACHABLE = "-4";
    private static final String FAIL_SESSION_IS_NOT_CONNECTED = "-3";
    private static final String FAIL_SESSION_ALREADY_CONNECTED = "-3";
    private static final String FAIL_STUN_TURN_SIGNALLING_ERROR = "-101";
    // Session Job Work Status
    public static final int JOBSTATUS_NONE = 0;
    /**
     * Within one attempt the status moves CONNECT_START → CONNECT_END → MAPPEDPORT_START →
     * MAPPEDPORT_END; closeSession puts it back to NONE.
     */
    public static final int JOBSTATUS_CONNECT_START = 1;
    public static final int JOBSTATUS_CONNECT_END = 2;
    public static final int JOBSTATUS_MAPPEDPORT_START = 3;
    public static final int JOBSTATUS_MAPPEDPORT_END = 4;

    // Connect Status
    public static final int CONNECT_STATE_UNKNOWN       = 0;
    /**
     * These are the state values delivered to stateChange, and transferState turns them into log
     * text.
     */
    public static final int CONNECT_STATE_NEW           = 1;
    public static final int CONNECT_STATE_SIGNALING     = 2;
    public static final int CONNECT_STATE_CONNECTING    = 3;
    public static final int CONNECT_STATE_CONNECTED     = 4;
    public static final int CONNECT_STATE_DISONNECTED   = 5;
    public static final int CONNECT_STATE_FAILED        = 6;
    public static final int CONNECT_STATE_AUTHERROR     = 7;

    /**
     * Setting this to true ends the retry loop before its next attempt and makes both native calls
     * skip. generateP2PSession resets it to false.
     */
    public void setJobCancel(boolean jobCancel) {
        this.mJobCancel = jobCancel;
    }

    /**
     * Any value not listed, including 0 (unknown), maps to "other error:".
     */
    public String transferState(int state) {
        String result = "";

        switch (state) {
            case CONNECT_STATE_NEW:
                result = "new";
                break;
            case CONNECT_STATE_SIGNALING:
                result = "signaling";
                break;
            case CONNECT_STATE_CONNECTING:
                result = "connecting";
                break;
            case CONNECT_STATE_CONNECTED:
                result = "connected";
                break;
            case CONNECT_STATE_DISONNECTED:
                result = "disconnected";
                break;
            case CONNECT_STATE_FAILED:
                result = "failed";
                break;
            case CONNECT_STATE_AUTHERROR:
                result = "auth error : token Expired";
                break;
            default:
                result = "other error:";
                break;
        }

        return result;
    }

    @Override
    public void stateChange(long state, CallbackContext callbackContext) {
        // This is stored before the staleness check, so getConnectState also reflects callbacks
        // from an older session.
        connectState = (int)state;;

        String string = P2PSessionJobTag + "stateChange :" + transferState(connectState);
        if (callbackContext != null) {
            // The cast relies on the context being the QUTKCallbackContext registered in
            // generateP2PSession. For example, a callback stamped 1000 that arrives after a
            // session stamped 2500 was created is dropped.
            QUTKCallbackContext qutkCallbackContext = (QUTKCallbackContext) callbackContext;
            if (qutkCallbackContext.createTime != mSessionCreateTime) {
                DebugLog.log(P2PSessionJobTag + "stateChange : this > " + qutkCallbackContext.createTime + ", current > " + mSessionCreateTime);
                return;
            }
        }
        // Failed and auth error start closeSession on a new thread, then fall through to the
        // break. Only states not listed get the raw number added to the log, e.g. "... other
        // error: 9".
        switch ((int) state) {
            case CONNECT_STATE_FAILED:
            case CONNECT_STATE_AUTHERROR:
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        closeSession();
                    }
                });
                thread.start();
            case CONNECT_STATE_NEW:
            case CONNECT_STATE_CONNECTING:
            case CONNECT_STATE_SIGNALING:
            case CONNECT_STATE_CONNECTED:
            case CONNECT_STATE_DISONNECTED:
                break;
            default:
                string = String.format("%s %d", string, state);
                break;
        }
        if (CloudAPIController.mIsOpenDetailLog) {
            DebugLog.log(string);
        }
    }

    /**
     * Returns true when the connect call returns normally, or when the exception text ends in
     * "-3". It returns false with no session, on cancel or on any other exception.
     */
    private boolean doCloudConnect(String deviceId, String token, boolean enableLog) {
        if (mP2pSession == null) {
            if (CloudAPIController.mIsOpenDetailLog) {
                DebugLog.log(P2PSessionJobTag + "doCloudConnect mP2pSession == null");
            }
            return false;
        }
        boolean result = false;
        long qutk_connect_start_time = System.currentTimeMillis();
        String qutk_connect_error_code = "Success";
        String qutk_connect_error_msg = "";
        DebugLog.logLoginTimeStart("QUTK Connect");
        if (CloudAPIController.mIsOpenDetailLog) {
            DebugLog.log(P2PSessionJobTag + "generateP2PSession cloudlink_p2p_connect start");
        }
        try {
            if (!mJobCancel) {
                mJobStatus = JOBSTATUS_CONNECT_START;
                // The status is set to CONNECT_START before the native call so that getJobStatus
                // shows the connect in progress while it runs.
                CloudlinkP2P.cloudlink_p2p_connect(mP2pSession, deviceId, token);
                result = true;
            } else {
                return false;
            }
        } catch (Exception e) {
            String msg = e.toString();
            DebugLog.log(P2PSessionJobTag + "doCloudConnect Exception! :" + msg);
            e.printStackTrace();
            if ((!TextUtils.isEmpty(msg)) && (msg.endsWith(FAIL_SESSION_ALREADY_CONNECTED))) {
                result = true;
            } else {
                qutk_connect_error_code = "Failure";
                qutk_connect_error_msg = "Unknown Error : " + msg;
            }
        } finally {
            // The finally block also runs on the cancelled return, so an analytics record marked
            // "Success" is sent then too.
            mJobStatus = JOBSTATUS_CONNECT_END;
            QCL_PrivacyUtil.addCgiAnalytics(mContext, "QUTK", "QUTK Connect", qutk_connect_start_time, getConnectTypeForAnalytics(), qutk_connect_error_code, qutk_connect_error_msg, mServerId);
        }
        DebugLog.logLoginTimeEnd("QUTK Connect");
        return result;
    }

    /**
     * On success, mConnectingPort holds the mapped local port. If the exception ends in "-2" or
     * "-3" the session is kept for the next retry; any other exception closes it. The later
     * retries then find no session, and doCloudConnect returns false.
     */
    private void doStartTunnel(boolean enableLog) {
        if (mP2pSession == null) {
            if (CloudAPIController.mIsOpenDetailLog) {
                DebugLog.log(P2PSessionJobTag + "doStartTunnel mP2pSession == null");
            }
            return;
        }

        String mappedportMessage = "";
        long qutk_mappedport_start_time = System.currentTimeMillis();
        DebugLog.logLoginTimeStart("QUTK StartProxy");
        if (CloudAPIController.mIsOpenDetailLog) {
            DebugLog.log(P2PSessionJobTag + "generateP2PSession cloudlink_p2p_start_proxy start : " + mPort);
        }
        try {
            if (!mJobCancel) {
                mJobStatus = JOBSTATUS_MAPPEDPORT_START;
                // The mode is fixed to BOTH, and mPort is the port passed to generateP2PSession.
                mConnectingPort = CloudlinkP2P.cloudlink_p2p_start_tunnel(mP2pSession, CLOUDSITE_CONNECT_MODE_BOTH, mPort);
                DebugLog.log(P2PSessionJobTag + "doStartProxy mConnectingPort :" + mConnectingPort);
            }
        } catch (Exception e) {
            String msg = e.toString();
            mappedportMessage = msg;
            DebugLog.log(P2PSessionJobTag + "doStartTunnel Exception! :" + msg);
            e.printStackTrace();
            if ((!TextUtils.isEmpty(msg)) && (msg.endsWith(FAIL_PERMISSION_ERROR) || msg.endsWith(FAIL_SESSION_IS_NOT_CONNECTED))) {
            } else {
                closeSession();
            }
        } finally {
            DebugLog.logLoginTimeEnd("QUTK StartProxy");
            mJobStatus = JOBSTATUS_MAPPEDPORT_END;
            // Whether the port is above 0 decides the analytics result. When the call was skipped
            // on cancel, the port is still 0, so "Failure" is sent with an empty message.
            if (mConnectingPort > 0) {
                sendMappedPortLogTask(qutk_mappedport_start_time, "Success", String.valueOf(mConnectingPort));
            } else {
                sendMappedPortLogTask(qutk_mappedport_start_time, "Failure", "Mappedport Fail:" + mappedportMessage);
            }
        }
    }

    /**
     * Stores the inputs first, then returns null without creating anything if the device id or
     * token is empty. Otherwise it returns the session, which is null at the end unless a port was
     * mapped.
     */
    public P2PSession generateP2PSession(Context context, String serverId, String deviceId, String token, int port, boolean enableLog) {
        mContext = context;
        mDeviceId = deviceId;
        mToken = token;
        mPort = port;
        mServerId = serverId;
        if (CloudAPIController.mIsOpenDetailLog) {
            DebugLog.log(P2PSessionJobTag + "generateP2PSession deviceId :" + deviceId);
            DebugLog.log(P2PSessionJobTag + "generateP2PSession token :" + (TextUtils.isEmpty(token) ? "" : "***"));
        }
        if (TextUtils.isEmpty(mDeviceId) || TextUtils.isEmpty(mToken)) {
            return null;
        }
        try {
            mJobCancel = false;
            mP2pSession = CloudlinkP2P.cloudlink_p2p_create_session();
            mConnectingPort = 0;
            mJobStatus = JOBSTATUS_NONE;
            // Each new session gets a fresh stamp, so callbacks from a replaced session fail the
            // check in stateChange.
            mSessionCreateTime = SystemClock.uptimeMillis();
            DebugLog.log(P2PSessionJobTag + "generateP2PSession mSessionCreateTime : " + mSessionCreateTime);
            mCallbackConext = new QUTKCallbackContext(mSessionCreateTime);
            // The callback is registered before any connect, so state changes during connect are
            // seen.
            CloudlinkP2P.cloudlink_p2p_set_state_change_callback(mP2pSession, this, mCallbackConext);

            int tryConnect = 0;
            // For example, if the tunnel first returns a port on the second attempt: attempt 0
            // fails, the loop sleeps 500 ms, attempt 1 sets the port, and the loop ends.
            while ((mConnectingPort <= 0) && (tryConnect < RETRY_MAX) && !mJobCancel) {
                if (tryConnect != 0) {
                    Thread.sleep(RETRY_INTERVAL_MILLISECONDS);
                }
                if (CloudAPIController.mIsOpenDetailLog) {
                    DebugLog.log(P2PSessionJobTag + "generateP2PSession retry connect:" + tryConnect);
                }
                if (doCloudConnect(mDeviceId, mToken, enableLog)) {
                    doStartTunnel(enableLog);
                }
                tryConnect++;
            }
            DebugLog.logLoginTimeInfo(String.format("Connect Type %s", getConnectTypeString()));
            DebugLog.log(P2PSessionJobTag + "generateP2PSession type :" + getConnectTypeString());
            DebugLog.log(P2PSessionJobTag + "generateP2PSession mJobCancel :" + mJobCancel);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log(P2PSessionJobTag + "generateP2PSession Exception! :" + e.toString());
            closeSession();
        }
        if (mP2pSession == null) {
            mConnectingPort = 0;
        }
        // A session that never got a port is closed, which also sets it to null before it is
        // returned.
        if ((mConnectingPort == 0) && (mP2pSession != null)) {
            closeSession();
        }
        if (mConnectingPort != 0) {
            mJobStatus = JOBSTATUS_MAPPEDPORT_END;
        }
        DebugLog.log(P2PSessionJobTag + "generateP2PSession finish! :" + mConnectingPort);
        return mP2pSession;
    }


    /**
     * Mode 1, 2 or 3 gets a label; -1 (no session) or any other value gives "Cloudlink None".
     */
    public String getConnectTypeString() {
        String connectType = "";
        long connMode = getConnectType();
        if (connMode == 1) {
            connectType = "Cloudlink P2P";
        } else if (connMode == 2) {
            connectType = "Cloudlink Relay";
        } else if (connMode == 3) {
            connectType = "Cloudlink Lan";
        } else  {
            connectType = "Cloudlink None";
        }
        return connectType;
    }

    /**
     * Returns -1 when there is no session, and otherwise the native mode value.
     */
    public long getConnectType() {
        if (mP2pSession == null) {
            return -1;
        } else {
            return CloudlinkP2P.cloudlink_p2p_get_connection_mode(mP2pSession);
        }
    }

    /**
     * The fields are reset in finally even if the native close throws. With no session it only
     * logs and resets.
     */
    public synchronized void closeSession() {
        try {
            if (mP2pSession == null) {
                if (CloudAPIController.mIsOpenDetailLog) {
                    DebugLog.log(P2PSessionJobTag + "do closeSession mP2pSession == null");
                }
            } else {
                if (CloudAPIController.mIsOpenDetailLog) {
                    DebugLog.log(P2PSessionJobTag + "do closeSession");
                }
                CloudlinkP2P.cloudlink_p2p_close(mP2pSession);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mP2pSession = null;
            mConnectingPort = 0;
            mCallbackConext = null;
            mJobStatus = JOBSTATUS_NONE;
        }
    }

    public long getConnectingPort() {
        return mConnectingPort;
    }

    public P2PSession getP2pSession() {
        return mP2pSession;
    }

    public int getConnectState() {
        return connectState;
    }

    /**
     * Returns 0, the same as CONNECT_STATE_UNKNOWN, when there is no session or the query throws.
     */
    public int getSessionState() {
        long iState = 0;
        try {
            if (mP2pSession == null) {
                if (CloudAPIController.mIsOpenDetailLog) {
                    DebugLog.log(P2PSessionJobTag + "getSessionState mP2pSession == null");
                }
            } else {
                iState = CloudlinkP2P.cloudlink_p2p_get_state(mP2pSession);
                if (CloudAPIController.mIsOpenDetailLog) {
                    DebugLog.log(P2PSessionJobTag + "cloudlink_p2p_get_state : " + iState);
                }
            }
        } catch (Exception e) {
            iState = 0;
            e.printStackTrace();
        }
        return (int)iState;
    }

    public int getJobStatus() {
        return mJobStatus;
    }

    public int getPort() {
        return mPort;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Uses the same mapping as getConnectTypeString with a "V2 " prefix, and is used only for
     * analytics records.
     */
    public String getConnectTypeForAnalytics() {
        String connectType = "";
        long connMode = getConnectType();
        if (connMode == 1) {
            connectType = "V2 Cloudlink P2P";
        } else if (connMode == 2) {
            connectType = "V2 Cloudlink Relay";
        } else if (connMode == 3) {
            connectType = "V2 Cloudlink Lan";
        } else  {
            connectType = "V2 Cloudlink None";
        }
        return connectType;
    }

    /**
     * The analytics record for the tunnel step, tagged with the current connection type and server
     * id.
     */
    private void sendMappedPortLogTask(long qutk_mappedport_start_time, String result, String msg) {
               QCL_PrivacyUtil.addCgiAnalytics(mContext, "QUTK",
                "QUTK Mappedport", qutk_mappedport_start_time, getConnectTypeForAnalytics(),
                result, msg, mServerId);
    }
}
