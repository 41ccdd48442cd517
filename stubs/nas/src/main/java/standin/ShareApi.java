package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The NAS's share links and addresses, on the file service (/cgi-bin/filemanager/utilRequest.cgi):
 * func=get_domain_ip_list (the NAS's addresses and ports), func=get_system_status (cloud link on/off),
 * func=get_share_link (POST form: makes a link to file_name..., with ssl, expiry, access code) and
 * /share.cgi?ssid= (the link: the file, or with several files &amp;fid=n picks one; access_code= when
 * the link has one). Options per NAS in {@link #of(NasStandIn)}.
 */
public class ShareApi {
    /** What get_domain_ip_list reports; the LAN list defaults to 127.0.0.1. */
    public volatile String localIps = "127.0.0.1", externalIp = "", ddns = "", cloudName = "", ipv6 = "";
    /** Reported ports; "" = the stand-in's own http/https port (LAN) or none (external). */
    public volatile String port = "", sslPort = "", extPort = "", extSslPort = "";
    public volatile boolean cloudLink = false;
    /** Every get_share_link form, key to values (file_name repeats). */
    public final List<Map<String, List<String>>> shareForms = new ArrayList<>();
    /** The ssid of the latest link made. */
    public volatile String lastSsid;

    private static final Map<NasStandIn, ShareApi> APIS = new ConcurrentHashMap<>();
    private final Map<String, Link> links = new ConcurrentHashMap<>();

    private static class Link {
        List<String> files;
        String accessCode;
        long expires;
    }

    public static ShareApi of(NasStandIn nas) {
        return APIS.get(nas);
    }

    static void register(NasStandIn nas) {
        APIS.put(nas, new ShareApi());
        // FUNCS is shared by every stand-in: the handlers find theirs by the server the request came to.
        FileStationApi.FUNCS.put("get_domain_ip_list", ex -> domainIpList(owner(ex), ex));
        FileStationApi.FUNCS.put("get_system_status", ex -> systemStatus(owner(ex), ex));
        FileStationApi.FUNCS.put("get_share_link", ex -> shareLink(owner(ex), ex));
        nas.context("/share.cgi", ex -> fetch(nas, ex));
    }

    private static NasStandIn owner(HttpExchange ex) {
        for (NasStandIn nas : APIS.keySet())
            if (ex.getHttpContext().getServer() == nas.http || ex.getHttpContext().getServer() == nas.https) return nas;
        throw new IllegalStateException("no stand-in");
    }

    private static boolean denied(NasStandIn nas, HttpExchange ex) throws IOException {
        if (nas.checkSid(NasStandIn.query(ex).get("sid"))) return false;
        NasStandIn.sendJson(ex, "{\"status\":3}");
        return true;
    }

    private static void domainIpList(NasStandIn nas, HttpExchange ex) throws IOException {
        if (denied(nas, ex)) return;
        ShareApi s = of(nas);
        String local = s.localIps.split(",")[0];
        NasStandIn.sendJson(ex, String.format("{\"status\":1,\"local_ip\":\"%s\",\"local_ip_list\":\"%s\",\"local_ipv6_list\":\"%s\","
                        + "\"external_ip\":\"%s\",\"ddns_hn\":\"%s\",\"ddns_hn_list\":\"%s\",\"mycloudnas_hn\":\"%s\","
                        + "\"port\":\"%s\",\"sslPort\":\"%s\",\"extPort\":\"%s\",\"extSslPort\":\"%s\"}",
                local, s.localIps, s.ipv6, s.externalIp, s.ddns.split(",")[0], s.ddns, s.cloudName,
                s.port.isEmpty() ? nas.httpPort() : s.port, s.sslPort.isEmpty() ? nas.httpsPort() : s.sslPort, s.extPort, s.extSslPort));
    }

    private static void systemStatus(NasStandIn nas, HttpExchange ex) throws IOException {
        if (denied(nas, ex)) return;
        NasStandIn.sendJson(ex, "{\"status\":1,\"cloud_link_enable\":" + (of(nas).cloudLink ? 1 : 0) + "}");
    }

    private static void shareLink(NasStandIn nas, HttpExchange ex) throws IOException {
        if (denied(nas, ex)) return;
        Map<String, List<String>> form = new ConcurrentHashMap<>();
        for (String kv : new String(NasStandIn.body(ex), StandardCharsets.UTF_8).split("&")) {
            String[] p = kv.split("=", 2);
            if (p[0].isEmpty()) continue;
            form.computeIfAbsent(URLDecoder.decode(p[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        of(nas).shareForms.add(form);
        Link link = new Link();
        link.files = form.getOrDefault("file_name", new ArrayList<>());
        link.accessCode = "true".equals(first(form, "access_enabled")) ? first(form, "access_code") : null;
        link.expires = Long.MAX_VALUE;
        try {
            if ("period_of_time".equals(first(form, "valid_duration")))
                link.expires = System.currentTimeMillis() + (Long.parseLong(first(form, "day")) * 24 + Long.parseLong(first(form, "hour"))) * 3600_000L;
            else if ("specific_time".equals(first(form, "valid_duration")))
                link.expires = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(first(form, "datetime")).getTime();
        } catch (Exception e) {
            link.expires = 0;
        }
        if (link.files.isEmpty() || link.expires <= System.currentTimeMillis()) {
            NasStandIn.sendJson(ex, "{\"status\":0}");
            return;
        }
        String ssid = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        of(nas).links.put(ssid, link);
        of(nas).lastSsid = ssid;
        boolean ssl = "true".equals(first(form, "ssl"));
        String host = form.containsKey("hostname") ? first(form, "hostname") : "127.0.0.1";
        String url = (ssl ? "https://" : "http://") + host + ":" + (ssl ? nas.httpsPort() : nas.httpPort())
                + "/share.cgi?ssid=" + ssid + (link.files.size() == 1 ? "&fid=0" : "");
        NasStandIn.sendJson(ex, "{\"status\":1,\"links\":[{\"link_url\":\"" + url + "\",\"ssid\":\"" + ssid + "\"}]}");
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        return v == null ? null : v.get(0);
    }

    private static void fetch(NasStandIn nas, HttpExchange ex) throws IOException {
        Map<String, String> q = NasStandIn.query(ex);
        Link link = of(nas).links.get(String.valueOf(q.get("ssid")));
        if (link == null || link.expires <= System.currentTimeMillis()) {
            NasStandIn.send(ex, 404, "text/plain", new byte[0]);
        } else if (link.accessCode != null && !link.accessCode.equals(q.get("access_code"))) {
            NasStandIn.send(ex, 403, "text/plain", new byte[0]);
        } else if (link.files.size() > 1 && !q.containsKey("fid")) {
            StringBuilder page = new StringBuilder("<html><body>");
            for (int i = 0; i < link.files.size(); i++)
                page.append("<a href=\"share.cgi?ssid=").append(q.get("ssid")).append("&fid=").append(i).append("\">")
                        .append(new File(link.files.get(i)).getName()).append("</a><br>");
            NasStandIn.sendText(ex, "text/html", page.append("</body></html>").toString());
        } else {
            File f = FileStationApi.file(nas, link.files.get(Integer.parseInt(q.getOrDefault("fid", "0"))));
            if (f == null || !f.isFile()) NasStandIn.send(ex, 404, "text/plain", new byte[0]);
            else NasStandIn.send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
    }
}
