package com.zendavel.qdk.qtshttp;

import android.content.Context;
import android.util.Base64;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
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
import com.zendavel.qdk.qtshttp.system.HTTPRequestConfig;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * One NAS's login service (/cgi-bin/authLogin.cgi): logs in with the password, a remembered login token, or a
 * 2-step verification code or answer, asks for a mailed code or the security question, and reads system info.
 * Answers are XML; a failed login is thrown as the QtsHttp*Exception that says why.
 */
public class QtsHttpServer {

    private final QtsHttpServerInfo mInfo;
    private int mSystemPort = 8080;
    private int mSystemSSLPort = 443;
    private String mXForwardIp = "";
    private int mTimeout = 30000;
    private QtsHttpVerifyType mVerifyType = QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE;
    private String mVerifyString = "";
    private QtsHttpSystem mSystem;

    public QtsHttpServer(QtsHttpServerInfo info, Context context) {
        mInfo = info;
    }

    public void setSystemPortNum(int port) {
        mSystemPort = port;
    }

    public void setSystemSSLPortNum(int port) {
        mSystemSSLPort = port;
    }

    public void setXForwardIp(String ip) {
        mXForwardIp = ip == null ? "" : ip;
    }

    public void setTimeout(int milliseconds) {
        mTimeout = milliseconds;
    }

    /** The code or answer that loginBy2Step sends. */
    public void set2StepVerifyString(QtsHttpVerifyType type, String value) {
        mVerifyType = type;
        mVerifyString = value == null ? "" : value;
    }

    /** Logs in with the remembered login token if there is one (the NAS then skips 2-step verification), else with the password. */
    public void login(QtsHttpStationType type, QtsHttpCancelController cancel) throws QtsHttpException {
        if (!mInfo.qtoken.isEmpty()) {
            try {
                authenticate(sendCommand(HTTPRequestConfig.COMMAND_2_STEP_VERIFICATION_AUTHENTICATION_USE_QTOKEN,
                        encode(mInfo.username), encode(mInfo.qtoken)) );
                return;
            } catch (QtsHttpAuthorizationFailedException expiredToken) {
                if (mInfo.password == null || mInfo.password.isEmpty()) throw expiredToken;
            }
        }
        authenticate(sendCommand(HTTPRequestConfig.COMMAND_2_STEP_VERIFICATION_AUTHENTICATION + remember(),
                encode(mInfo.username), password()));
    }

    /** Logs in with the password plus the 2-step code or answer given by set2StepVerifyString. */
    public void loginBy2Step(QtsHttpStationType type, QtsHttpCancelController cancel) throws QtsHttpException {
        String command = mVerifyType == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER
                ? HTTPRequestConfig.COMMAND_2_STEP_VERIFICATION_AUTHENTICATION_SECURITY_ANSWER
                : HTTPRequestConfig.COMMAND_2_STEP_VERIFICATION_AUTHENTICATION_SECURITY_CODE;
        authenticate(sendCommand(command, encode(mVerifyString), encode(mInfo.username), password(), mInfo.remember ? 1 : 0));
    }

    /** The system service as the last answer described it (null before any). */
    public QtsHttpSystem openSystem() {
        return mSystem;
    }

    /** Reads the NAS's system info (model, firmware, id) into the open system. */
    public void refreshSystemInfo(String sid, QtsHttpCancelController cancel) {
        try {
            String xml = sendCommand(HTTPRequestConfig.SYSTEM_BASE + "authLogin.cgi");
            if (mSystem == null) mSystem = new QtsHttpSystem(this, xml);
            else mSystem.updateSystemInfo(xml);
        } catch (QtsHttpException ignored) {
        }
    }

    /** The NAS's system info, without logging in. */
    public QtsHttpSystem getSystemInformation(QtsHttpCancelController cancel) throws QtsHttpException {
        return new QtsHttpSystem(this, sendCommand(HTTPRequestConfig.SYSTEM_BASE + "authLogin.cgi"));
    }

    /** Asks the NAS to mail a 2-step verification code to the account's address. */
    public void send2StepEmergencyMail(QtsHttpStationType type, QtsHttpCancelController cancel) throws QtsHttpException {
        String xml = sendCommand(HTTPRequestConfig.COMMAND_SEND_EMERGENCY_CODE_BY_MAIL, encode(mInfo.username), password());
        mSystem = new QtsHttpSystem(this, xml);
        String result = getTag(xml, "send_mail");
        if ("-1".equals(result)) throw new QtsHttp2StepMailFailedServiceDisabledException("mail service disabled");
        if (!"1".equals(result)) throw new QtsHttp2StepMailFailedToSendException("mail not sent");
    }

    /** The account's security question, in the given language code (e.g. ENG). */
    public String get2StepSecurityQuestion(QtsHttpStationType type, QtsHttpCancelController cancel, String language) throws QtsHttpException {
        return getTag(sendCommand(HTTPRequestConfig.COMMAND_GET_SECURITY_QUESTION, encode(mInfo.username), password(), encode(language)),
                "security_question");
    }

    private void authenticate(String xml) throws QtsHttpException {
        mSystem = new QtsHttpSystem(this, xml);
        String passed = getTag(xml, HTTPRequestConfig.APP_REQUEST_RETURNKEY_AUTH_PASSED);
        if ("1".equals(passed) && !mSystem.getSid().isEmpty()) return;
        int count = toInt(getTag(xml, "emergency_try_count"));
        int limit = toInt(getTag(xml, "emergency_try_limit"));
        String lostPhone = getTag(xml, "lost_phone");
        if ("1".equals(getTag(xml, "need_2sv")))
            throw new QtsHttpNeedTwoStepException("2-step verification needed", lostPhone, count, limit);
        if ("1".equals(getTag(xml, "force_2sv")))
            throw new QtsHttpForceTwoStepException("2-step verification must be set up");
        if ("1".equals(getTag(xml, "pw_expired")))
            throw new QtsHttpPasswordExpiryException("password expired");
        if ("0".equals(passed))
            throw new QtsHttpAuthorizationFailedException("authorization failed", lostPhone, count, limit);
        throw new QtsHttpNotAuthorizedException("no login result", count, limit);
    }

    /**
     * GETs a command of HTTPRequestConfig (host and port are put first) and returns the answer. A redirect of an
     * http request to https is the NAS forcing SSL; an https certificate that is neither trusted nor accepted
     * for this server fails as QtsHttpSSLCertificateException.
     */
    public String sendCommand(String command, Object... args) throws QtsHttpException {
        Object[] all = new Object[args.length + 2];
        all[0] = mInfo.host;
        all[1] = mInfo.ssl ? mSystemSSLPort : mSystemPort;
        System.arraycopy(args, 0, all, 2, args.length);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL((mInfo.ssl ? "https" : "http") + String.format(command, all)).openConnection();
            if (conn instanceof HttpsURLConnection)
                QCL_QNAPCommonResource.setConnectionInfo((HttpsURLConnection) conn, mInfo.serverId, mInfo.sslCertificatePass, null);
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(mTimeout);
            conn.setReadTimeout(mTimeout);
            if (!mXForwardIp.isEmpty()) conn.setRequestProperty("X-Forwarded-For", mXForwardIp);
            int code = conn.getResponseCode();
            if (code / 100 == 3 && conn.getHeaderField("Location") != null) {
                URL to = new URL(conn.getURL(), conn.getHeaderField("Location"));
                if (!mInfo.ssl && "https".equals(to.getProtocol()))
                    throw new QtsHttpForceSSLRedirectException(to.getHost(), Integer.toString(to.getPort() < 0 ? 443 : to.getPort()));
            }
            if (code != HttpURLConnection.HTTP_OK) throw new QtsHttpException("HTTP " + code);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (SSLException e) {
            throw new QtsHttpSSLCertificateException(e.toString());
        } catch (IOException e) {
            throw new QtsHttpException(e.toString(), e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private String remember() {
        return mInfo.remember ? "&remme=1" : "";
    }

    private String password() {
        return encode(Base64.encodeToString(mInfo.password.getBytes(), Base64.NO_WRAP));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text of the first &lt;tag&gt; of an answer ("" if none). */
    public static String getTag(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** The contents of every &lt;tag&gt; element of an answer. */
    public static ArrayList<String> getItems(String xml, String tag) {
        ArrayList<String> items = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) items.add(m.group(1));
        return items;
    }
}
