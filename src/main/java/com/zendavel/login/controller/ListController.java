/*
 * Fetches text replies from a NAS's CGI endpoints over HTTP or HTTPS and turns one of them, the
 * domain and IP list, into a QCL_DomainIPList. getDomainList builds a utilRequest.cgi URL from the
 * session's host, port and sid, reads it through getRequest and copies the JSON reply into the
 * list field by field. getRequest and setRequest each open a GET connection and register it with
 * the optional QBW_CommandResultController until they finish. They read the body line by line,
 * polling the controller for cancellation, and report I/O failures as numeric error codes on that
 * controller. setRequest also reports a redirect from plain HTTP to HTTPS on the same host. Every
 * field and method is static.
 */
package com.zendavel.login.controller;

import com.zendavel.login.common.SystemConfig;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * Static helpers only; callers never create an instance.
 */
public class ListController {

    private static int progressTemp = 0;
    public static boolean isloading = false;

    private static final String SSLON = "https://";
    private static final String SSLOFF = "http://";


    /**
     * Returns null when the request or JSON parsing fails before the list is created; otherwise
     * returns the list as filled so far.
     */
    public static QCL_DomainIPList getDomainList(QCL_Session session, QBW_CommandResultController controller){
        String destUrl = null;
        String xmlString = null;
        JSONObject JSONData = null;
        QCL_DomainIPList DomainIPList = null;
        try {

            String sslStatus = session.getServer().getSSL();
            // The server's SSL flag is the string "1" when HTTPS is on; any other value gives
            // plain http.
            String protocol = sslStatus.equals("1")?"https":"http";

            destUrl = protocol + String.format("://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
            DebugLog.log("[QNAP]---destUrl:"+destUrl);
            xmlString = getRequest(destUrl,session,controller);
            // An empty reply from getRequest (failure or cancellation) makes the JSONObject
            // constructor throw, so control jumps to the catch below and the method returns null.
            JSONData = new JSONObject(xmlString);
            DebugLog.log("[QNAP]---xmlString: "+xmlString);

            if(xmlString.length() > 0){
                // The list exists from here on. org.json's getString throws on a missing key, so
                // an absent field stops filling at that key and the catch returns this partly
                // filled list.
                DomainIPList = new QCL_DomainIPList();
                JSONData.getString("status");
                String lanIPListInfo = JSONData.getString("local_ip_list");
                if( !lanIPListInfo.isEmpty()) {
                    String[] strLanIPResult = lanIPListInfo.split(",");
                    if(strLanIPResult != null)
                        DomainIPList.setLanIPs(new ArrayList<String>(Arrays.asList(strLanIPResult)));
                }else{
                    // Used only when local_ip_list is empty, and stored as a one-element list so
                    // callers always read LAN addresses as a list.
                    String lanIPInfo = JSONData.getString("local_ip");
                    if(lanIPInfo != null && !lanIPInfo.isEmpty()){
                        ArrayList<String> lanIPs = new ArrayList<String>();
                        lanIPs.add(lanIPInfo);
                        DomainIPList.setLanIPs(lanIPs);
                    }
                }

                String vmcLanResult = JSONData.getString("mycloudnas_hn");
                if(vmcLanResult != null)
                    DomainIPList.setMyCloudNas(vmcLanResult);

                String extIPInfo = JSONData.getString("external_ip");
                if(extIPInfo != null)
                    DomainIPList.setExtIP(extIPInfo);

                String ddnsInfo = JSONData.getString("ddns_hn_list");
                if(ddnsInfo != null && !ddnsInfo.isEmpty()){
                    // Same scheme as the LAN list: a non-empty ddns_hn_list is split on commas;
                    // otherwise the single ddns_hn value is used.
                    String[] strddnsResult = ddnsInfo.split(",");
                    if (strddnsResult != null)
                        DomainIPList.setDdnsList(new ArrayList<String>(Arrays.asList(strddnsResult)));
                }else{
                    String ddnsInfo2 = JSONData.getString("ddns_hn");
                    if(ddnsInfo2 != null && !ddnsInfo2.isEmpty()){
                        ArrayList<String> ddnsList = new ArrayList<String>();
                        ddnsList.add(ddnsInfo2);
                        DomainIPList.setDdnsList(ddnsList);
                    }
                }
                // Ports stay strings exactly as the server reports them: port and sslPort for the
                // LAN side, extPort and extSslPort for the external side.
                String innerPort = JSONData.getString("port");
                if(innerPort != null)
                    DomainIPList.setInnerPort(innerPort);
                String innerSSLPort = JSONData.getString("sslPort");
                if(innerSSLPort != null)
                    DomainIPList.setInnerPortSsl(innerSSLPort);
                String outerPort = JSONData.getString("extPort");
                if(outerPort != null)
                    DomainIPList.setExternalPort(outerPort);
                String outerSSLPort = JSONData.getString("extSslPort");
                if(outerSSLPort != null)
                    DomainIPList.setExternalPortSsl(outerSSLPort);
            }else{
                return null;
            }
        } catch (Exception e) {
            // Any failure (network, JSON or missing key) is only printed; the return below then
            // gives null or the partly filled list, depending on how far parsing got.
            e.printStackTrace();
        }
        return DomainIPList;
    }

    /**
     * Returns the response body, or "" on cancellation, on a reported redirect or on a failure
     * before any line is read; the cause is left on the controller as an error code.
     */
    public static String setRequest(QCL_Session session,QCL_Server server, String query,boolean isPlainHttp, int nMSec, QBW_CommandResultController controller) {
        StringBuilder sb = null;
        HttpURLConnection connection = null;
        HttpsURLConnection httpUrlConnection = null;

        String strReturn = "";

        BufferedReader in = null;
        try{
            // isPlainHttp picks the connection class. When it is false, the query must be an https
            // URL, or the cast throws ClassCastException, which the generic catch logs, and "" is
            // returned.
            if (isPlainHttp) {
                connection = (HttpURLConnection) (new URL(query)).openConnection();
                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                if (SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0)
                    connection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
                // 30-second connect timeout and 60-second read timeout; exceeding either ends up
                // in the SocketTimeoutException branch (code 84).
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);

                // The controller holds this connection only while the request runs; the finally
                // block sets it back to null.
                if (controller != null)
                    controller.setHttpUrlConnection(connection);
            }else {
                httpUrlConnection = (HttpsURLConnection) (new URL(query)).openConnection();
                // Connection identity and certificate acceptance come from the explicit server if
                // given, else from the session's server, else "" and false.
                QCL_QNAPCommonResource.setConnectionInfo(httpUrlConnection, (server != null ? server.getUniqueID() : session != null ? session.getServer().getUniqueID() : ""), (server != null ? server.isSslCertificatePass() : session != null ? session.getServer().isSslCertificatePass() : false), null);
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoOutput(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setRequestMethod("GET");
                if (SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0)
                    httpUrlConnection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
                httpUrlConnection.setConnectTimeout(30000);
                httpUrlConnection.setReadTimeout(60000);

                if (controller != null)
                    controller.setHttpUrlConnection(httpUrlConnection);
            }

            in = (isPlainHttp) ?
                    new BufferedReader(new InputStreamReader(connection.getInputStream())):
                    new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
            String inputLine;

            // A plain HTTP request redirected to HTTPS on the same host reports the redirect target
            if (isPlainHttp && connection != null && query != null && query.startsWith("http:"))
            {
                // A cancelled request skips the redirect check and goes straight to the read loop,
                // which stops after its first line.
                if (controller != null && !controller.isCancelled()) {
                    int responseCode = connection.getResponseCode();
                    // HttpURLConnection does not follow redirects that change protocol, so an
                    // http-to-https 301, 302, 303, 307 or 308 arrives here instead of being
                    // followed.
                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                            responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                            responseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                            responseCode == 307 ||
                            responseCode == 308) {
                        String sNewLocation = connection.getHeaderField("Location");

                        String ipAddress = "";
                        String port = "";
                        String path = "";

                        path = sNewLocation.substring(6);
                        int colon = path.indexOf(":");
                        // A Location without an explicit port has no colon after the host, so
                        // ipAddress stays empty, no redirect is reported and the redirect body is
                        // read as normal.
                        if (colon > 0)
                        {
                            ipAddress = path.substring(2, colon);
                            path = path.substring(colon);

                            port = path.substring(1, path.indexOf("/"));
                        }

                        // The redirect is reported only when it goes to https and its host appears
                        // in the original query, i.e. the same NAS on a secure port.
                        if (path != null && !path.isEmpty() && sNewLocation != null && sNewLocation.startsWith("https:") && !ipAddress.isEmpty() && query.contains(ipAddress)) {
                            // Code 129 and the target host and port are left on the controller.
                            // The finally block still runs, clearing the registered connection and
                            // closing the reader.
                            controller.setErrorCode(129);
                            controller.setRedirectIpAddress(ipAddress);
                            controller.setRedirectPort(port);
                            connection.disconnect();
                            return "";
                        }
                    }
                }
            }
            sb = new StringBuilder();
            // Each line gets "\n" appended, so CRLF replies come back with "\n" endings and always
            // end in a trailing newline.
            while ((inputLine = in.readLine()) != null) {
                sb.append(inputLine + "\n");
                // Cancellation is checked after every line; dropping the builder makes the method
                // return "" rather than a partial body.
                if (controller != null && controller.isCancelled()) {
                    if (isPlainHttp)
                        connection.disconnect();
                    else
                        httpUrlConnection.disconnect();

                    sb = null;
                    break;
                }
            }

            in.close();
        } catch (SocketTimeoutException ste) {
            // These subclasses of IOException must be caught before it. Error codes are 84 for a
            // timeout, 4 for EOF and 41 for a TLS handshake failure, and none is set once the
            // caller has cancelled.
            if (controller != null && !controller.isCancelled())
                controller.setErrorCode(84);
            DebugLog.log(ste);
        } catch (EOFException eofEx) {
            if (controller != null && !controller.isCancelled())
                controller.setErrorCode(4);
            DebugLog.log(eofEx);
        } catch (SSLHandshakeException sslh) {
            DebugLog.log("[QNAP]---setRequest SSLHandshakeException");
            if (controller != null && !controller.isCancelled())
                controller.setErrorCode(41);
            DebugLog.log(sslh);
        } catch (IOException ioEx) {
            if (controller != null) {
                // An IOException whose message mentions "not verified" is treated as a certificate
                // problem (41), like a handshake failure; any other IOException gives 2.
                if (ioEx.getMessage() != null && ioEx.getMessage().contains("not verified")) {
                    if (!controller.isCancelled())
                        controller.setErrorCode(41);
                } else {
                    if (!controller.isCancelled())
                        controller.setErrorCode(2);
                }
            }
            DebugLog.log(ioEx);
        } catch (Exception e) {
            // Non-I/O failures, such as the cast above, are logged but set no error code.
            DebugLog.log(e);
        } finally {
            if (controller != null)
                controller.setHttpUrlConnection(null);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeEx) {
                    DebugLog.log(closeEx);
                }
            }
        }

        // After an I/O failure partway through the body, the builder still holds the lines read so
        // far, so that partial text is returned.
        if (sb != null)
            strReturn = sb.toString();


        return strReturn;
    }

    /**
     * Plain GET returning the body text, or "" on timeout, cancellation or a failure before any
     * line is read. The session must be non-null.
     */
    public static String getRequest(String query, QCL_Session session, QBW_CommandResultController controller) {
        boolean isSSL = false;
        StringBuilder sb = null;
        HttpURLConnection connection = null;
        HttpsURLConnection httpUrlConnection = null;

        String strReturn = "";

        BufferedReader in = null;
        try{
            // The scheme comes from session.getSSL() compared with SSLON, not from the query. An
            // http query with an SSL session fails the cast, and that ClassCastException reaches
            // the caller because only I/O exceptions are caught here.
            isSSL = session.getSSL().equals(SSLON);

            if (isSSL) {
                httpUrlConnection = (HttpsURLConnection) (new URL(query)).openConnection();
                if (session.getServer() != null)
                    QCL_QNAPCommonResource.setConnectionInfo(httpUrlConnection, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
                if (SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0)
                    httpUrlConnection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
                // Forwards the client address held on the session, when one is set.
                if (session.getXForwardIp() != null && session.getXForwardIp().length() > 0)
                    httpUrlConnection.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoOutput(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setRequestMethod("GET");
                httpUrlConnection.setConnectTimeout(30000);
                httpUrlConnection.setReadTimeout(60000);
                if (controller != null)
                    controller.setHttpUrlConnection(httpUrlConnection);
            } else {
                connection = (HttpURLConnection) (new URL(query)).openConnection();
                if (SystemConfig.appUserAgentName != null && SystemConfig.appUserAgentName.length() > 0)
                    connection.setRequestProperty("User-Agent", SystemConfig.appUserAgentName);
                if (session.getXForwardIp() != null && session.getXForwardIp().length() > 0)
                    connection.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                if (controller != null)
                    controller.setHttpUrlConnection(connection);

                // getResponseCode sends the request here, before the reader is opened. A 4xx or
                // 5xx status then makes getInputStream throw an IOException, which becomes code 2.
                DebugLog.log("Connection_response_code:" + connection.getResponseCode());
            }

            in = isSSL ?
                    new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream())):
                    new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            sb = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                sb.append(inputLine + "\n");
                if (controller != null && controller.isCancelled()) {
                    if (isSSL)
                        httpUrlConnection.disconnect();
                    else
                        connection.disconnect();

                    sb = null;
                    break;
                }
            }

            in.close();
        } catch (SocketTimeoutException ste) {
            // Unlike setRequest, a timeout here returns at once.
            if (controller != null && !controller.isCancelled())
                controller.setErrorCode(84);
            DebugLog.log(ste);
            // a timeout discards any partially read response
            return "";
        } catch (SSLHandshakeException sslh) {
            DebugLog.log("[QNAP]---getRequest SSLHandshakeException");
            if (controller != null && !controller.isCancelled())
                controller.setErrorCode(41);
            DebugLog.log(sslh);
        } catch (IOException ioEx) {
            // Failures other than a timeout fall through, so any lines already read are returned.
            if (controller != null && !controller.isCancelled())
                controller.setErrorCode(2);
            DebugLog.log(ioEx);
        } finally {
            if (controller != null)
                controller.setHttpUrlConnection(null);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeEx) {
                    DebugLog.log(closeEx);
                }
            }
        }

        if (sb != null)
            strReturn = sb.toString();

        return strReturn;
    }

    /**
     * Turns every "+" into "%20", the percent-encoded space: "my+file.txt" becomes
     * "my%20file.txt". A null argument throws NullPointerException.
     */
    public static String replaceBlank(String oldString) {
        if (oldString.contains("+")) oldString = oldString.replace("+", "%20");
        return oldString;
    }
}
