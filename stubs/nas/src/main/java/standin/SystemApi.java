package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

/**
 * The NAS's login and system service: /cgi-bin/authLogin.cgi (password, login token, 2-step code / mailed code /
 * security answer, session check, privilege check, logout, system info; force-SSL redirect) and the app-package requests of
 * /cgi-bin/application/appRequest.cgi (status, install, enable of the search service package). Answers are XML.
 */
class SystemApi {

    static final String SEARCH_PACKAGE = "SearchService";

    static void register(NasStandIn nas) {
        nas.context("/cgi-bin/authLogin.cgi", ex -> authLogin(nas, ex));
        nas.context("/cgi-bin/application/appRequest.cgi", ex -> appRequest(nas, ex));
    }

    private static void authLogin(NasStandIn nas, HttpExchange ex) throws IOException {
        Map<String, String> q = NasStandIn.query(ex);
        if (nas.forceSsl && !nas.isHttps(ex)) {
            String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            ex.getResponseHeaders().set("Location", "https://" + host + ":" + nas.httpsPort() + ex.getRequestURI());
            ex.sendResponseHeaders(302, -1);
            return;
        }
        StringBuilder x = new StringBuilder();
        String user = q.get("user");
        boolean password = nas.user.equals(user) && nas.password.equals(decodePwd(q.get("pwd")));
        if (q.containsKey("logout")) {
            nas.sids.remove(q.get("sid"));
        } else if (user == null) {
            if (q.containsKey("sid")) tag(x, "status", nas.checkSid(q.get("sid")) ? "0" : "1");
            systemInfo(nas, x);
        } else if (q.containsKey("send_mail")) {
            if (password) {
                nas.mailedCode = String.format("%06d", new Random().nextInt(1000000));
                nas.emergencyTryCount++;
            }
            tag(x, "send_mail", password ? "1" : "0");
            emergency(nas, x);
        } else if (q.containsKey("check_privilege")) {
            tag(x, "PermissionDeny", password ? "0" : "1");
        } else if (q.containsKey("get_question")) {
            if (password) tag(x, "security_question", nas.securityQuestion);
        } else {
            boolean token = q.containsKey("qtoken") && user.equals(nas.qtokens.get(q.get("qtoken")));
            String code = q.get("security_code");
            String answer = q.get("security_answer");
            boolean secondStep = !nas.twoStep || token
                    || code != null && (code.equals(nas.twoStepCode) || code.equals(nas.mailedCode))
                    || answer != null && answer.equalsIgnoreCase(nas.securityAnswer);
            if (token || password && secondStep) {
                tag(x, "authPassed", "1");
                tag(x, "authSid", nas.newSid());
                tag(x, "username", user);
                tag(x, "isAdmin", nas.admin ? "1" : "0");
                if ("1".equals(q.get("remme"))) {
                    String qtoken = nas.newSid() + nas.newSid();
                    nas.qtokens.put(qtoken, user);
                    tag(x, "qtoken", qtoken);
                }
                systemInfo(nas, x);
            } else {
                tag(x, "authPassed", "0");
                if (password && code == null && answer == null) tag(x, "need_2sv", "1");
                if (nas.twoStep) emergency(nas, x);
            }
        }
        NasStandIn.sendXml(ex, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<QDocRoot version=\"1.0\">\n" + x + "</QDocRoot>\n");
    }

    private static void appRequest(NasStandIn nas, HttpExchange ex) throws IOException {
        Map<String, String> q = NasStandIn.query(ex);
        StringBuilder x = new StringBuilder();
        String apply = q.getOrDefault("apply", "");
        boolean allowed = nas.checkSid(q.get("sid")) && ("10".equals(apply) || nas.admin);
        tag(x, "authPassed", allowed ? "1" : "0");
        if (allowed && SEARCH_PACKAGE.equals(q.get("qname"))) {
            if ("8".equals(apply)) nas.searchInstalled = nas.searchEnabled = true;
            if ("3".equals(apply)) nas.searchEnabled = nas.searchInstalled;
        }
        if (allowed && "10".equals(apply)) {
            x.append("<item>\n");
            tag(x, "name", SEARCH_PACKAGE);
            tag(x, "displayName", "Search service");
            tag(x, "installed", nas.searchInstalled ? "1" : "0");
            tag(x, "enable", nas.searchInstalled && nas.searchEnabled ? "1" : "0");
            tag(x, "status", nas.searchInstalled ? "5" : "4");
            tag(x, "downloadPercent", nas.searchInstalled ? "100" : "0");
            x.append("</item>\n");
        }
        NasStandIn.sendXml(ex, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<QDocRoot version=\"1.0\">\n" + x + "</QDocRoot>\n");
    }

    private static void systemInfo(NasStandIn nas, StringBuilder x) {
        tag(x, "hostname", nas.hostName);
        tag(x, "modelName", nas.modelName);
        tag(x, "displayModelName", nas.modelName);
        tag(x, "internalModelName", nas.modelName);
        tag(x, "platform", "x86_64");
        tag(x, "version", nas.firmware);
        // The build and platform tags are fixed values in this stub, not read from any device.
        tag(x, "build", "20260101");
        tag(x, "cuid", nas.cuid);
        tag(x, "webAccessPort", String.valueOf(nas.httpPort()));
        tag(x, "wfmSSLPort", String.valueOf(nas.httpsPort()));
        tag(x, "userId", nas.admin ? "0" : "1000");
        tag(x, "appVersion", nas.firmware);
        tag(x, "rtTranscode", "FALSE");
        tag(x, "qsync", "FALSE");
        tag(x, "writable", "1");
        tag(x, "userHome", "TRUE");
    }

    private static void emergency(NasStandIn nas, StringBuilder x) {
        tag(x, "lost_phone", "0");
        tag(x, "emergency_try_count", String.valueOf(nas.emergencyTryCount));
        tag(x, "emergency_try_limit", "5");
    }

    static String decodePwd(String pwd) {
        if (pwd == null) return "";
        try {
            return new String(Base64.getDecoder().decode(pwd.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return pwd;
        }
    }

    static void tag(StringBuilder x, String name, String value) {
        x.append('<').append(name).append("><![CDATA[").append(value).append("]]></").append(name).append(">\n");
    }
}
