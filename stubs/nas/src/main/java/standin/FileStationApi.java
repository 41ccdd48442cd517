package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The NAS's file service as the app uses it on a found file: /cgi-bin/filemanager/utilRequest.cgi with
 * func=get_viewer (the file's bytes, to view or stream), func=get_thumb (an image scaled to fit size x size) and
 * func=thumbnail (a result's thumbnail, auth_token instead of sid); and the search service's download:
 * POST .../api/download (items[]=path; with get_cb_url=true it answers {"download_url"}, which a GET
 * /qsirch/download/&lt;id&gt;?auth_token= then serves) giving the file with Content-Disposition and Content-Length.
 * File reads honour a single Range as a web server does (206 with Content-Range, 416 when it lies past the end).
 * NAS paths ("/Share/dir/name.ext") are files under the stand-in's root folder.
 * Other areas add their own utilRequest.cgi funcs to {@link #FUNCS}.
 */
public class FileStationApi {
    public static final String UTIL_REQUEST = "/cgi-bin/filemanager/utilRequest.cgi";
    public static final String DOWNLOAD_PATH = "/qsirch/download/";
    /** utilRequest.cgi handlers by func. */
    public static final Map<String, HttpHandler> FUNCS = new ConcurrentHashMap<>();
    private static final Map<String, File> callbacks = new ConcurrentHashMap<>();
    /** A single byte range, "bytes=first-[last]" or "bytes=-suffix". */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    /** Set by a test for a slow link: a download sends its first byte, then the rest once this counts down. */
    public static volatile CountDownLatch hold;

    static void register(NasStandIn nas) {
        FUNCS.put("get_viewer", ex -> viewer(nas, ex));
        FUNCS.put("get_thumb", ex -> thumb(nas, ex, "sid", "path", "name"));
        FUNCS.put("thumbnail", ex -> thumb(nas, ex, "auth_token", "path", null));
        nas.context(UTIL_REQUEST, ex -> {
            HttpHandler h = FUNCS.get(String.valueOf(NasStandIn.query(ex).get("func")));
            if (h != null) h.handle(ex);
            else NasStandIn.send(ex, 404, "text/plain", new byte[0]);
        });
        nas.context(DOWNLOAD_PATH, ex -> {
            File f = callbacks.get(ex.getRequestURI().getPath().substring(DOWNLOAD_PATH.length()));
            if (!nas.checkSid(NasStandIn.query(ex).get("auth_token"))) NasStandIn.send(ex, 401, "text/plain", new byte[0]);
            else sendFile(ex, f, true);
        });
    }

    /** The value a search result's actions.thumbnail takes for a file (the app appends "&amp;auth_token="). */
    public static String thumbnailAction(String nasPath) {
        return UTIL_REQUEST + "?func=thumbnail&size=400&path=" + URLEncoder.encode(nasPath, StandardCharsets.UTF_8);
    }

    /** POST .../api/download?auth_token=: the search service routes it here. */
    public static void download(NasStandIn nas, HttpExchange ex) throws IOException {
        String body = new String(NasStandIn.body(ex), StandardCharsets.UTF_8);
        Map<String, String> q = NasStandIn.query(ex);
        String item = null;
        boolean callback = false;
        for (String kv : body.split("&")) {
            String[] p = kv.split("=", 2);
            String k = URLDecoder.decode(p[0], StandardCharsets.UTF_8), v = p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "";
            if (k.equals("items[]")) item = v;
            if (k.equals("get_cb_url")) callback = v.equals("true");
        }
        File f = item == null ? null : file(nas, item);
        if (!nas.checkSid(q.get("auth_token"))) {
            NasStandIn.send(ex, 401, "application/json", "{\"error\":\"auth\"}".getBytes(StandardCharsets.UTF_8));
        } else if (callback && f != null && f.isFile()) {
            String id = UUID.randomUUID().toString();
            callbacks.put(id, f);
            NasStandIn.sendJson(ex, "{\"download_url\":\"" + DOWNLOAD_PATH + id + "\"}");
        } else {
            sendFile(ex, f, true);
        }
    }

    private static void viewer(NasStandIn nas, HttpExchange ex) throws IOException {
        Map<String, String> q = NasStandIn.query(ex);
        if (!nas.checkSid(q.get("sid"))) NasStandIn.send(ex, 401, "text/plain", new byte[0]);
        else sendFile(ex, file(nas, q.get("source_path") + "/" + q.get("source_file")), false);
    }

    private static void thumb(NasStandIn nas, HttpExchange ex, String sidKey, String pathKey, String nameKey) throws IOException {
        Map<String, String> q = NasStandIn.query(ex);
        File f = file(nas, q.get(pathKey) + (nameKey == null ? "" : "/" + q.get(nameKey)));
        BufferedImage img = f != null && f.isFile() ? ImageIO.read(f) : null;
        if (!nas.checkSid(q.get(sidKey))) {
            NasStandIn.send(ex, 401, "text/plain", new byte[0]);
        } else if (img == null) {
            NasStandIn.send(ex, 404, "text/plain", new byte[0]);
        } else {
            int size = Integer.parseInt(q.getOrDefault("size", "400"));
            double scale = Math.min(1.0, (double) size / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            out.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            NasStandIn.send(ex, 200, "image/jpeg", bytes.toByteArray());
        }
    }

    /** A NAS path as a file under the root; null if it leads out of the root. */
    static File file(NasStandIn nas, String nasPath) throws IOException {
        File f = new File(nas.root, nasPath).getCanonicalFile();
        return f.getPath().startsWith(nas.root.getCanonicalPath() + File.separator) ? f : null;
    }

    private static void sendFile(HttpExchange ex, File f, boolean attachment) throws IOException {
        if (f == null || !f.isFile()) {
            NasStandIn.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if (attachment)
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
                    + URLEncoder.encode(f.getName(), StandardCharsets.UTF_8).replace("+", "%20") + "\"");
        long size = f.length(), first = 0, last = size - 1;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        boolean ranged = range.matches();
        if (ranged && range.group(1).isEmpty()) { // the last n bytes; "bytes=-" asks for none
            first = range.group(2).isEmpty() ? size : Math.max(0, size - Long.parseLong(range.group(2)));
        } else if (ranged) {
            first = Long.parseLong(range.group(1));
            if (!range.group(2).isEmpty()) last = Math.min(last, Long.parseLong(range.group(2)));
        }
        if (ranged && first > last) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
            NasStandIn.send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        if (ranged) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + size);
            ex.sendResponseHeaders(206, last - first + 1);
        } else {
            ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        }
        try (InputStream in = Files.newInputStream(f.toPath()); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(first);
            long left = last - first + 1;
            CountDownLatch h = hold;
            if (attachment && h != null) {
                out.write(in.read());
                left--;
                out.flush();
                try {
                    h.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            byte[] buf = new byte[8192];
            for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n)
                out.write(buf, 0, n);
        }
    }
}
