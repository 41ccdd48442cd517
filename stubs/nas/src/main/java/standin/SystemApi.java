package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/** The NAS's login and system service: /cgi-bin/authLogin.cgi (password, sid check). */
class SystemApi {

    static void register(NasStandIn nas) {
        nas.context("/cgi-bin/authLogin.cgi", ex -> authLogin(nas, ex));
    }

    private static void authLogin(NasStandIn nas, HttpExchange ex) throws java.io.IOException {
        Map<String, String> q = NasStandIn.query(ex);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<QDocRoot version=\"1.0\">\n");
        if (q.containsKey("sid") && !q.containsKey("user")) {
            tag(x, "status", nas.checkSid(q.get("sid")) ? "0" : "1");
        } else {
            boolean ok = nas.user.equals(q.get("user")) && nas.password.equals(decodePwd(q.get("pwd")));
            tag(x, "authPassed", ok ? "1" : "0");
            if (ok) tag(x, "authSid", nas.newSid());
        }
        NasStandIn.sendXml(ex, x.append("</QDocRoot>\n").toString());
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
