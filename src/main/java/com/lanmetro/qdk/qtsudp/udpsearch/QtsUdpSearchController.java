/*
 * Finds NAS devices on the local network by starting up to three UDP control points (broadcast,
 * multicast and QNE broadcast), chosen by a bit mask, and turning the packets they receive into a
 * list of devices with no repeated MAC values. In UDP_ASYNC_SEARCH mode each control point reports
 * packets through mPacketReceivedEvent, which queues them on a private HandlerThread. That
 * thread's handler reads the tagged fields, filters by model, MAC and the optional skip callback,
 * appends to mServerList, and posts a sorted copy to the caller's Handler. The expected order is
 * construct, startSearchNAS, then stopSearchNAS; the parse thread is started only in the
 * constructor and quit by stopSearchNAS.
 */
package com.lanmetro.qdk.qtsudp.udpsearch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.lanmetro.qdk.qtsudp.QtsUdpInterface;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;
import com.lanmetro.qdk.qtsudp.protocol.QtsUdpProtocols;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * <p>QtsUdpSearchController searches the local network for NAS devices over UDP broadcast, multicast and QNE broadcast.</p>
 */
public class QtsUdpSearchController implements QtsUdpInterface
{
    public static final String TAG = "SearchController - ";           //!< class name tag

    public final static int SEARCH_UPDATE_UI_SERVER_LIST = 0;                           //!< search device list update message
    
    /**
     * Bits of the support mask given to the constructor. isSupportModel accepts models starting
     * with "tr" or "tl" only when SUPPORT_JBOD is set, and "qgd" models whose internal name ends
     * in "switch" only when SUPPORT_SWITCH is set.
     */
    public final static int SUPPORT_JBOD    = 0x01;
    public final static int SUPPORT_SWITCH = 0x02;

    public final static int SORTING_TYPE_NONE = 0;                                      //!< search device sort by default
    public final static int SORTING_TYPE_NAME = 1;                                      //!< search device sort by name
    /**
     * setSortingType accepts values from 0 up to and including this count, so 2 is also stored;
     * sortingServerList sorts by name for any value other than SORTING_TYPE_NONE.
     */
    public final static int SORTING_TYPE_COUNT = 2;                                     //!< search device sort options count

    /**
     * These bits can be ORed together; for example 0x03 creates and starts both the broadcast and
     * the multicast control points. A value with none of the three bits becomes UDP_TYPE_BROADCAST
     * in the constructor.
     */
    public final static int UDP_TYPE_BROADCAST=0x01;                  //!< search device by Broadcast
    public final static int UDP_TYPE_MULTICAST=0x02;                  //!< search device by Multicast
    public final static int UDP_TYPE_BROADCAST_QNE=0x04;                  //!< search device by QNE

    //==================================================================================================//
    //= Searching Methods                                                                              =//
    //==================================================================================================//
    public final static int UNKNOW_SEARCH = 0;           //!< search nas server method variable
    /**
     * Only UDP_SEARCH and UDP_ASYNC_SEARCH create control points. UPNP_SEARCH creates none, and
     * start still returns true for it without starting anything.
     */
    public final static int UPNP_SEARCH = 1;             //!< search nas server method variable
    public final static int UDP_SEARCH = 2;              //!< search nas server method variable
    public final static int UDP_ASYNC_SEARCH = 3;        //!< search nas server method variable

    /**
     * Fixed by the constructor. start, search and stop all branch on it, and UNKNOW_SEARCH makes
     * each of them return false.
     */
    private int searchMethod = UNKNOW_SEARCH;
    /**
     * Mask of SUPPORT_JBOD and SUPPORT_SWITCH bits, read only by isSupportModel; with 0, those two
     * model families are filtered out.
     */
    private int mSupportBit = 0;

    //==================================================================================================//
    //= UDP search thread controller                                                                   =//
    //==================================================================================================//
    private QtsUdpControllPoint mBroadcastControlPoint = null;                   //!< search nas server thread controller
    /**
     * Each control point is created in the constructor only when the search method is a UDP one
     * and its udp type bit is set. Otherwise it stays null, and start and stop skip it.
     */
    private QtsMulticastControllPoint mMulticastControlPoint = null;                   //!< search nas server thread controller
    private QtsQneUpdControlPoint mBroadcastControlPointQNE = null;                   //!< search nas server thread controller

    /**
     * Caller's handler. It receives a sorted copy of the device list after every accepted packet.
     * When it is null, parsing still fills mServerList but nothing is posted.
     */
    private Handler mUpdateUIServerListHandler = null;                  //!< search device list update handler
    private HandlerThread mParsePacketHandlerThread = null;                       //!< defer queue handler thread
    /**
     * Every packet parse and every add to mServerList runs on the looper of
     * mParsePacketHandlerThread, one message at a time.
     */
    private Handler mParsePacketHandler = null;                                         //!< defer queue handler
    /**
     * Created on the parse thread by the first packet that passes the model check. The parse
     * handler locks on the list itself while scanning or adding.
     */
    private ArrayList<QtsUdpRemoteNAS> mServerList = null;                     //!< buffer for searching NAS Server

    /**
     * Defaults to sorting by name, so UI updates arrive alphabetically unless the value is changed
     * to SORTING_TYPE_NONE.
     */
    private int mSortingType = SORTING_TYPE_NAME;
    private int mUdpType = UDP_TYPE_BROADCAST;

    /**
     * QtsUdpSearchControllerInterface can be used to skip some of Devices that found by QtsUdpSearchController
     */
    public interface QtsUdpSearchControllerInterface
    {
        /**
         * Called on the parse thread with the fully built device, and only for devices whose MAC
         * is not already listed and that are not ignored; returning true keeps the device out of
         * the list.
         */
        public boolean SkipThisDevice(QtsUdpRemoteNAS remotedevice);              //!< Check whether to skip this Device or not
    }

    private QtsUdpSearchControllerInterface mQtsUdpSearchControllerInterface = null;

    /**
     * setQtsUdpSearchControllerInterface is called to set a instance that inherite QtsUdpSearchControllerInterface
     *
     * @param qtsUdpSearchControllerInterface refer to QtsUdpSearchControllerInterface
     */
    public void setQtsUdpSearchControllerInterface(QtsUdpSearchControllerInterface qtsUdpSearchControllerInterface)
    {
        mQtsUdpSearchControllerInterface = qtsUdpSearchControllerInterface;
    }

    /**
     * Passed to each control point's asyncStartEx. fire runs on whatever thread the control point
     * calls it from and only hands the parameter on as a message, so all parsing happens on the
     * parse thread. Null parameters are dropped, and so are packets when the parse handler is
     * null.
     */
    private QtsUdpPacketReceivedEvent mPacketReceivedEvent = new QtsUdpPacketReceivedEvent()
    {
        @Override
        public void fire(QtsUdpPacketReceivedEventParam obj)                  //!< fire for UPD packet received
        {
            if(obj != null)
            {
                Message msg = Message.obtain();
                if(msg != null)
                {
                    // stop removes messages with this same what value, which discards packets that
                    // were queued but not yet parsed.
                    msg.what = 0;
                    msg.obj = obj;
                    if(mParsePacketHandler != null)
                        mParsePacketHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Returns false for UNKNOW_SEARCH or when a control point fails to open its socket. The
     * exception is printed and the control points are stopped.
     */
    @Override
    public boolean startSearchNAS()
    {
        boolean startResult = false;

        try
        {
            // search only re-checks the method, so the result reported to the caller is the result
            // of start.
            startResult = start();
            if(startResult)
                search();
        }
        catch (SocketException e)
        {
            e.printStackTrace();
            // start may throw after some control points have already started, so stop shuts down
            // all existing ones. startResult is still false, so the caller gets false.
            stop();
        }
        return startResult;
    }

    @Override
    public boolean stopSearchNAS()
    {
        // destroy calls stop again before quitting the parse looper; the result is always true.
        stop();
        destroy();
        return true;
    }

    public QtsUdpSearchController(Context context, int searchMethod, Handler updateUIServerListHandler)
    {
        // Uses broadcast only and an empty support mask, which filters out the JBOD and switch
        // model families.
        this(context,searchMethod,UDP_TYPE_BROADCAST,0,updateUIServerListHandler);
    }

    public QtsUdpSearchController(Context context, int searchMethod,int udpType,Handler updateUIServerListHandler)
    {
        this(context,searchMethod,udpType,0,updateUIServerListHandler);
    }
    public QtsUdpSearchController(Context context, int searchMethod, int udpType,int support, Handler updateUIServerListHandler)
    {
        // Port 8097 is passed on to the broadcast and QNE control points; the multicast control
        // point takes no port.
        this(context,searchMethod,udpType,support,8097,updateUIServerListHandler);
    }

    /**
     * The search method and UDP type decide which control points exist, and the support mask
     * decides which model families are kept.
     */
    public QtsUdpSearchController(Context context, int searchMethod, int udpType,int support, int port, Handler updateUIServerListHandler)
    {
        this.searchMethod = searchMethod;
        mUpdateUIServerListHandler = updateUIServerListHandler;
        mUdpType = udpType;
        mSupportBit = support;

        // The mask is replaced, not adjusted: for example udpType 0x08 has none of the three bits
        // and becomes 0x01, while 0x09 keeps its broadcast bit and stays 0x09.
        if((mUdpType & UDP_TYPE_BROADCAST)==0 && (mUdpType & UDP_TYPE_MULTICAST)==0 && (mUdpType & UDP_TYPE_BROADCAST_QNE)==0)
        {
            // set default udp type
            mUdpType = UDP_TYPE_BROADCAST;
        }

        // Both fields start null, so each controller creates and starts its own parse thread here,
        // whatever the search method is.
        if(mParsePacketHandlerThread == null && mParsePacketHandler == null)
        {
            mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
            mParsePacketHandlerThread.start();
            mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Messages on this handler come from mPacketReceivedEvent.fire, which always
                    // puts a QtsUdpPacketReceivedEventParam in obj.
                    QtsUdpPacketReceivedEventParam udpParam = (QtsUdpPacketReceivedEventParam) msg.obj;
                    if(udpParam != null)
                    {
                        byte[] packet = udpParam.getByteArrayData();

                        // Only packets whose header command id is 1 are parsed; all others are
                        // dropped without touching the list or the UI.
                        if(packet != null && QtsUdpProtocols.getCmdHeaderCommandId(packet) == 1)
                        {
                            String tmpStr = udpParam.getLocalAddress();
                            String ipAddress = tmpStr.substring(tmpStr.indexOf("/")+1, tmpStr.length()); // avoid some IP address strange like "/10.0.0.1"

                            // Stored on the device as isQneServer.
                            boolean fromMulticast = udpParam.isFromMulticast();
                            //---------------------------------------------------------------------------//
                            String serverName  = null;
                            String modelName  = null;
                            String jModelName  = null;
                            String dModelName  = null;
                            String mycloudnas = null;
                            String strNasCuid           = null;
                            String versionNumber  = null;

                            boolean isGenie = false;

                            int webServerEnable = 0;
                            int secureWebEnable = 0;
                            int secureSystemEnable = 0;
                            int configured = 0;
                            int isForceSSL = 0;
                            int systemPort = -1;
                            int secureSystemPort = -1;
                            int webServerPort = -1;
                            int secureWebServerPort = -1;
                            //---------------------------------------------------------------------------//

                            byte[] tagData = new byte[23412];
                            byte[] nasCuid = new byte[1024];
                            int length = 0;
                            //---------------------------------------------------------------------------//
                            length = QtsUdpProtocols.getTagData(packet, packet.length, 1, tagData, tagData.length);
                            // The length from getTagData is treated as counting one trailing byte,
                            // which is dropped. For example, length 6 yields 5 bytes of text, and
                            // a length of 0 or below yields an empty string. The bytes are decoded
                            // with the platform default charset.
                            serverName = new String(tagData, 0, length > 0 ? length-1 : 0);
                            //---------------------------------------------------------------------------//
                            byte[] modelNameData = new byte[1024];
                            length = QtsUdpProtocols.getTagData(packet, packet.length, 40, modelNameData, modelNameData.length);
                            modelName = new String(modelNameData, 0, length > 0 ? length-1 : 0);
                            //---------------------------------------------------------------------------//
                            byte[] jModelNameData = new byte[1024];
                            length = QtsUdpProtocols.getTagData(packet, packet.length, 41, jModelNameData, jModelNameData.length);
                            jModelName = new String(jModelNameData, 0, length > 0 ? length-1 : 0);
                            //---------------------------------------------------------------------------//
                            if(isSupportModel(modelName,jModelName)) {
                                //---------------------------------------------------------------------------//

                                byte[] dModelNameData = new byte[1024];
                                length = QtsUdpProtocols.getTagData(packet, packet.length, 73, dModelNameData, dModelNameData.length);
                                dModelName = new String(dModelNameData, 0, length > 0 ? length - 1 : 0);
                                //---------------------------------------------------------------------------//
                                byte[] mycloudnasData = new byte[1024];
                                // The returned length is ignored, and the whole 1024-byte buffer
                                // is turned into a string, so it carries trailing NUL characters;
                                // trim() removes them when the builder receives the value.
                                QtsUdpProtocols.getTagData(packet, packet.length, 552, mycloudnasData, mycloudnasData.length);
                                boolean has_my_cloud_name = false;
                                // If every byte is zero, the value becomes an empty string instead
                                // of 1024 NUL characters.
                                for (int i = 0; i < mycloudnasData.length; i++) {
                                    if (mycloudnasData[i] != 0) {
                                        has_my_cloud_name = true;
                                    }
                                }
                                mycloudnas = new String(mycloudnasData, 0, mycloudnasData.length);

                                if (!has_my_cloud_name) {
                                    mycloudnas = "";
                                }

                                if (!mycloudnas.isEmpty()) {
                                    if (mycloudnas.equals("")) {
                                        ;
                                    } else {
                                        ;
                                    }

                                }

                                // Only a tag value of exactly 1 sets isForceSSL on the device.
                                isForceSSL = QtsUdpProtocols.getTagDataInt(packet, packet.length, 621);
                                //---------------------------------------------------------------------------// NAS CUID
                                length = QtsUdpProtocols.getTagData(packet, packet.length, 629, nasCuid, nasCuid.length);
                                // With no tag data, the CUID is an empty string, and the device is
                                // then left without a NAS CUID.
                                if (length > 0) strNasCuid = new String(nasCuid, 0, length > 0 ? length - 1 : 0);
                                else strNasCuid = "";

                                //---------------------------------------------------------------------------//

                                isGenie = modelName.toLowerCase(Locale.ROOT).startsWith("tgb") || modelName.toLowerCase(Locale.ROOT).startsWith("qgenie");
                                //---------------------------------------------------------------------------//
                                String macAddressValue = QtsUdpProtocols.getCmdHeaderMacAddress(packet);
                                //---------------------------------------------------------------------------//
                                configured = QtsUdpProtocols.getTagDataInt(packet, packet.length, 32);
                                //---------------------------------------------------------------------------//
                                versionNumber = QtsUdpProtocols.getVersionNumber(packet, packet.length);
                                //---------------------------------------------------------------------------//
                                // remove all stored data
                                for (int i = 0; i < nasCuid.length; ++i) {
                                    // strNasCuid already holds its own copy of the bytes, so
                                    // clearing this per-packet buffer does not change it.
                                    nasCuid[i] = 0;
                                }
                                //---------------------------------------------------------------------------//
                                webServerEnable = QtsUdpProtocols.getTagDataInt(packet, packet.length, 257);
                                secureWebEnable = QtsUdpProtocols.getTagDataInt(packet, packet.length, 258);
                                secureSystemEnable = QtsUdpProtocols.getTagDataInt(packet, packet.length, 259);
                                //---------------------------------------------------------------------------//
                                systemPort = QtsUdpProtocols.getTagDataInt(packet, packet.length, 53);
                                // A value of 0 or below becomes -1, so the device receives "-1" as
                                // its system port.
                                systemPort = systemPort > 0 ? systemPort : -1;
                                //---------------------------------------------------------------------------//
                                secureSystemPort = QtsUdpProtocols.getTagDataInt(packet, packet.length, 263);
                                // A secure port is kept only when it is positive and its enable
                                // flag is non-zero. For example, port 1234 with flag 0 becomes -1.
                                secureSystemPort = (secureSystemPort > 0) && (secureSystemEnable !=0) ? secureSystemPort : -1;
                                //---------------------------------------------------------------------------//
                                webServerPort = QtsUdpProtocols.getTagDataInt(packet, packet.length, 261);
                                webServerPort = (webServerPort > 0) && (webServerEnable !=0) ? webServerPort : -1;
                                //---------------------------------------------------------------------------//
                                secureWebServerPort = QtsUdpProtocols.getTagDataInt(packet, packet.length, 262);
                                secureWebServerPort = (secureWebServerPort > 0) && (secureWebEnable !=0) ? secureWebServerPort : -1;
                                //---------------------------------------------------------------------------//
                                boolean serverExist = false;
                                // The first accepted packet creates the list; the duplicate scan
                                // is skipped because the list is new and empty.
                                if (mServerList == null) {
                                    mServerList = new ArrayList<QtsUdpRemoteNAS>();
                                } else if (mServerList.size() > 0) {
                                    synchronized (mServerList) {
                                        for (QtsUdpRemoteNAS server : mServerList) {
                                            // Devices are matched by MAC, so the first entry seen
                                            // for a MAC is kept. A later packet from the same
                                            // device, for example one arriving by multicast after
                                            // broadcast, does not replace or update it.
                                            if (server.getIdentifiedMACValue().equals(macAddressValue)) {
                                                serverExist = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                                //---------------------------------------------------------------------------//
                                boolean ignoredServer = false;

                                //---------------------------------------------------------------------------//
                                if (isGenie && macAddressValue.equals("00-00-00-00-00-00")) {
                                    ignoredServer = true;
                                }

                                //---------------------------------------------------------------------------//
                                String macAddressList = "";

                                QtsUdpProtocols.getMacAddressListInBytes(packet);

                                // The stored MAC address is the header MAC, or an empty string
                                // when that value is null.
                                macAddressList = macAddressValue != null ? macAddressValue : "";
                                //---------------------------------------------------------------------------//
                                if (!serverExist && !ignoredServer) {

                                    //---------------------------------------------------------------------------//


                                    QtsUdpRemoteNAS builder = new QtsUdpRemoteNAS.Builder()
                                            .setServerName(serverName.trim())
                                            .setIpAddress(ipAddress.toString())
                                            .setConfigured(configured == 0x01)
                                            .setSystemPort(Integer.toString(systemPort))
                                            .setSecureSystemPort(Integer.toString(secureSystemPort))
                                            .setWebServerPort(Integer.toString(webServerPort))
                                            .setSecureWebServerPort(Integer.toString(secureWebServerPort))
                                            .setMacAddress(macAddressList)
                                            .setIdentifiedMACValue(macAddressValue)
                                            .setFirmwareVersion(versionNumber)
                                            .setIsSecureWebEnable(secureWebEnable == 0x01)
                                            .setIsSecureAdminEnable(secureSystemEnable == 0x01)
                                            .setModelName(modelName)
                                            .setInternalModelName(jModelName)
                                            .setDisplayModelName(dModelName)
                                            .setMycloudnas(mycloudnas.trim())
                                            .setIsQneServer(fromMulticast)
                                            .setIsForceSSL(isForceSSL == 0x01)
                                            .build();

                                    // The CUID is set on the already built device, and only when
                                    // it is not empty.
                                    if (!TextUtils.isEmpty(strNasCuid)) {
                                        builder.setNasCuid(strNasCuid.trim());
                                    }

                                    boolean is_skip = false;
                                    if (mQtsUdpSearchControllerInterface != null) {
                                        if (mQtsUdpSearchControllerInterface != null && mQtsUdpSearchControllerInterface.SkipThisDevice(builder)) {
                                            is_skip = true;
                                        }
                                    }
                                    if (!is_skip) {
                                        // The lock matches the duplicate scan above, so the scan
                                        // never runs while an add is in progress.
                                        synchronized (mServerList) {
                                            mServerList.add(builder);
                                        }
                                    }
                                }
                                //---------------------------------------------------------------------------//
                                if(mUpdateUIServerListHandler != null)
                                {
                                    Message uiMsg = Message.obtain();
                                    if(uiMsg != null)
                                    {
                                        uiMsg.what = SEARCH_UPDATE_UI_SERVER_LIST;
                                        // The UI gets a shallow copy, so later adds on the parse
                                        // thread do not change the list object it holds.
                                        uiMsg.obj = sortingServerList(mServerList);
                                        mUpdateUIServerListHandler.sendMessage(uiMsg);
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }

        // Control points exist only for the UDP methods. For UNKNOW_SEARCH and UPNP_SEARCH all
        // three stay null.
        if(searchMethod == UDP_SEARCH || searchMethod == UDP_ASYNC_SEARCH)
        {
            if((mUdpType & UDP_TYPE_BROADCAST)!=0)
            {
                mBroadcastControlPoint = new QtsUdpControllPoint(port);
            }
            if((mUdpType & UDP_TYPE_MULTICAST)!=0)
            {
                mMulticastControlPoint = new QtsMulticastControllPoint();
            }
            if((mUdpType & UDP_TYPE_BROADCAST_QNE)!=0)
            {
                mBroadcastControlPointQNE = new QtsQneUpdControlPoint(port);
            }
        }
    }

    /**
     * Returns false for models starting with "nmp". "tr" and "tl" models follow SUPPORT_JBOD,
     * "qgd" models with an internal name ending in "switch" follow SUPPORT_SWITCH, and all other
     * models return true. For example, "TR-004" with mask 0 gives false and with 0x01 gives true.
     * A null model, or a null internal name for a "qgd" model, raises a NullPointerException that
     * is caught and printed, and the result is true.
     */
    private boolean isSupportModel(String model,String internal_model)
    {

        try{
            model = model.toLowerCase(Locale.ROOT);

            if(model.startsWith("nmp"))
                return false;

            if(model.startsWith("tr") || model.startsWith("tl"))
                return (mSupportBit & SUPPORT_JBOD)>0;
            else if(model.startsWith("qgd") && internal_model.toLowerCase(Locale.ROOT).endsWith("switch"))
                return (mSupportBit & SUPPORT_SWITCH)>0;
        }catch(NullPointerException e){
            e.printStackTrace();
        }

        return true;
    }
    /**
     * start search action, start control points
     */
    private boolean start() throws SocketException
    {
        boolean ret = true;

        // Returning false here makes startSearchNAS skip search and report failure.
        if(searchMethod == UNKNOW_SEARCH)
        {
            ret = false;
        }
        else if (searchMethod == UDP_SEARCH)
        {
            // The null check and the bit check agree, because the constructor created each control
            // point only for a set bit.
            if(mBroadcastControlPoint != null && (mUdpType & UDP_TYPE_BROADCAST)!=0)
            {
                mBroadcastControlPoint.start();
            }
            if(mMulticastControlPoint != null && (mUdpType & UDP_TYPE_MULTICAST)!=0)
            {
                mMulticastControlPoint.start();
            }
            if(mBroadcastControlPointQNE != null && (mUdpType & UDP_TYPE_BROADCAST_QNE)!=0)
            {
                mBroadcastControlPointQNE.start();
            }
        }
        else if (searchMethod == UDP_ASYNC_SEARCH)
        {
            // Each control point delivers packets through the shared mPacketReceivedEvent. A
            // SocketException from one call prevents the following ones and reaches
            // startSearchNAS.
            if(mBroadcastControlPoint != null && (mUdpType & UDP_TYPE_BROADCAST)!=0)
            {
                mBroadcastControlPoint.asyncStartEx(mPacketReceivedEvent);
            }
            if(mMulticastControlPoint != null && (mUdpType & UDP_TYPE_MULTICAST)!=0)
            {
                mMulticastControlPoint.asyncStartEx(mPacketReceivedEvent);
            }
            if(mBroadcastControlPointQNE != null && (mUdpType & UDP_TYPE_BROADCAST_QNE)!=0)
            {
                mBroadcastControlPointQNE.asyncStartEx(mPacketReceivedEvent);
            }
        }
        return ret;
    }

    /**
     * search action
     */
    private boolean search()
    {
        boolean ret = true;

        if(searchMethod == UNKNOW_SEARCH)
        {
            ret = false;
        }

        return ret;
    }

    /**
     * stop search action, stop control points
     */
    private boolean stop()
    {
        boolean ret = true;

        // Stops every control point that exists, without checking the type bits.
        if(searchMethod == UNKNOW_SEARCH)
        {
            ret = false;
        }
        else if (searchMethod == UDP_SEARCH)
        {
            if(mBroadcastControlPoint != null)
            {
                mBroadcastControlPoint.stop();
            }
            if(mMulticastControlPoint != null)
            {
                mMulticastControlPoint.stop();
            }
            if(mBroadcastControlPointQNE != null)
            {
                mBroadcastControlPointQNE.stop();
            }
        }
        else if (searchMethod == UDP_ASYNC_SEARCH)
        {
            if(mBroadcastControlPoint != null)
            {
                // In async mode the broadcast point is stopped with stop(), while the multicast
                // and QNE points use asyncStop().
                mBroadcastControlPoint.stop();
            }
            if(mMulticastControlPoint != null)
            {
                mMulticastControlPoint.asyncStop();
            }
            if(mBroadcastControlPointQNE != null)
            {
                mBroadcastControlPointQNE.asyncStop();
            }
            if(mParsePacketHandler != null)
            {
                // Drops queued packets that have not yet been parsed; a message already being
                // handled still finishes and may still post a UI update.
                mParsePacketHandler.removeMessages(0);
            }
        }
        return ret;
    }

    /**
     * Broadcast destroy, stop and free UDP procedure
     */
    private void destroy()
    {
        // stop runs before the looper quits, so control points stop producing events before the
        // parse thread ends.
        stop();

        if(mParsePacketHandler != null && mParsePacketHandlerThread != null)
        {
            mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
            // The field is cleared before quitting, so a second destroy skips this block. Quitting
            // the looper discards its pending messages. mParsePacketHandler stays set, so later
            // events are still sent to it, but messages sent to a quit looper are not delivered.
            HandlerThread looper = mParsePacketHandlerThread;
            mParsePacketHandlerThread = null;
            looper.getLooper().quit();
        }
    }

    /**
     * Reset mServerList, Cache server in this can let application do some extra job
     */
    private void reset()
    {
        // After clearing, every device is treated as new again by the duplicate scan.
        if(mServerList != null)
        {
            mServerList.clear();
        }
    }

    /**
     * Get sort type of Device list, Sort can let progress easy
     */
    private int getSortingType()
    {
        return mSortingType;
    }

    /**
     * Set sort type of Device list, Sort can let progress easy
     */
    private void setSortingType(int newSortingType)
    {
        // Values from 0 to 2 are stored; out-of-range values such as -1 or 3 are ignored and the
        // current type is kept.
        if(newSortingType >= 0 && newSortingType <= SORTING_TYPE_COUNT)
            mSortingType = newSortingType;
    }

    /**
     * Sort Device list
     */
    private ArrayList<QtsUdpRemoteNAS> sortingServerList(ArrayList<QtsUdpRemoteNAS> serverList)
    {
        if(serverList == null)
        {
            return null;
        }

        // A shallow copy: the devices are shared, but sorting reorders only the copy.
        ArrayList<QtsUdpRemoteNAS> tmpServerList = (ArrayList<QtsUdpRemoteNAS>) serverList.clone();

        // Copies with zero or one entry, or with SORTING_TYPE_NONE, are returned in insertion
        // order.
        if(mSortingType != SORTING_TYPE_NONE && tmpServerList != null && tmpServerList.size() > 1)
        {

            // Names are compared ignoring case, and devices with a null or empty name sort first.
            // For example, "beta", "" and "Alpha" become "", "Alpha", "beta".
            Collections.sort(tmpServerList, new Comparator<QtsUdpRemoteNAS>() {
                @Override
                public int compare(QtsUdpRemoteNAS lhs, QtsUdpRemoteNAS rhs) {

                    String lhsServerName = lhs.getServerName();
                    if(lhsServerName != null && lhsServerName.length() > 0)
                    {
                        String rhsServerName = rhs.getServerName();
                        if(rhsServerName != null && rhsServerName.length() > 0)
                        {
                            return lhsServerName.compareToIgnoreCase(rhsServerName);
                        }
                        else
                        {
                            return 1;
                        }
                    }
                    else
                    {
                        return -1;
                    }
                }
            });
        }

        return tmpServerList;
    }

    @Override
    public QtsUdpRemoteNASType GetRemoteNASType(QtsUdpRemoteNAS udpRemoteNAS)
    {

        // A null device, or a device with a null model name, gives UNKNOWN. Any other model gives
        // QGENIE when it starts with "tgb" or "qgenie" (ignoring case) and NAS otherwise,
        // including an empty model name.
        if(udpRemoteNAS == null)
            return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_UNKNOWN;

        String modelName  = udpRemoteNAS.getModelName();
        if(modelName == null)
        {
            return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_UNKNOWN;
        }
        modelName = modelName.toLowerCase(Locale.ROOT);

        boolean isGenie = false;
        isGenie = modelName.startsWith("tgb") || modelName.startsWith("qgenie");
        if(isGenie)
            return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE;
        else
            return QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_NAS;
    }
}
