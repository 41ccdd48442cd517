/*
 * One SearchApi is kept per NasStandIn in APIS, so the instance tests reach through of() is the
 * one whose handle() serves /qsirch/, and both share histories, excludeDirs and the status
 * options. handle() takes the operation from the text after "/api/", hands download to
 * FileStationApi before anything reads the query, answers about and login without a session, and
 * needs a valid auth_token for every other operation. files() walks the root folder again on each
 * call, building a Doc for each regular file that is not under an excluded folder. search() turns
 * the query and the tools string into predicates with clauses(), then filters, sorts and pages the
 * hits. It then builds each facet with tool(), which runs clauses() again with that facet's own
 * terms removed before counting values.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The NAS's search service under /qsirch/&lt;version&gt;/api/ (any version): about, status, search (GET, and POST with
 * a {tools, tools_hits} body), suggest, list-localization, profile, list-dirs, setting/exclude-dirs and histories;
 * download goes on to {@link FileStationApi}.
 * It indexes the stand-in's folder as it is at each request: a file's path is its folder relative to the root (no
 * leading "/"), its categories come from its extension. Queries hold bare words (all must be in the file name) and
 * key:"value" terms (category, kind, name, path, extension, modified, size, duration "a..b" seconds of a sound file,
 * color_code_raw "cN>=percent" of an image), "(a OR b)" groups in tools; counts
 * of a filter group leave out that group's own terms. Tests set the options through {@link #of}.
 */
public class SearchApi {

    public volatile String version = "v5.1.0 (20240101)";
    /** The status word the status endpoint answers (ready, indexing, paused, disabled, failed, ...); null: empty body. */
    public volatile String status = "ready";
    public volatile String pauseFrom = "";
    public volatile String pauseTo = "";
    public volatile String matchRatio = "40";
    /** Excluded folders ("/Public/tmp"); files in them are not indexed. */
    public final List<String> excludeDirs = new CopyOnWriteArrayList<>();
    /** Queries searched, oldest first (the server's history). */
    public final List<String> histories = new CopyOnWriteArrayList<>();

    private static final Map<NasStandIn, SearchApi> APIS = new ConcurrentHashMap<>();
    private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern TERM = Pattern.compile("(\\w+):\"([^\"]*)\"");
    private static final Pattern GROUP = Pattern.compile("\\(([^()]*)\\)");
    private static final Map<String, String> CATEGORIES = new LinkedHashMap<>();

    static {
        for (String e : "jpg jpeg png gif bmp webp heic tif tiff".split(" ")) CATEGORIES.put(e, "Images");
        for (String e : "mp4 m4v mkv webm 3gp avi mov wmv flv mpg mpeg ts".split(" ")) CATEGORIES.put(e, "Videos");
        for (String e : "mp3 m4a aac wav flac ogg wma".split(" ")) CATEGORIES.put(e, "Music");
        for (String e : "doc docx".split(" ")) CATEGORIES.put(e, "Documents,Microsoft Office Documents,Word");
        for (String e : "xls xlsx".split(" ")) CATEGORIES.put(e, "Documents,Microsoft Office Documents,Excel");
        for (String e : "ppt pptx".split(" ")) CATEGORIES.put(e, "Documents,Microsoft Office Documents,PowerPoint");
        CATEGORIES.put("pdf", "Documents,PDF");
        CATEGORIES.put("txt", "Documents");
        CATEGORIES.put("eml", "Email");
    }

    private final NasStandIn nas;

    private SearchApi(NasStandIn nas) {
        this.nas = nas;
    }

    public static SearchApi of(NasStandIn nas) {
        return APIS.computeIfAbsent(nas, SearchApi::new);
    }

    static void register(NasStandIn nas) {
        SearchApi api = of(nas);
        nas.context("/qsirch/", api::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf("/api/");
        String op = at < 0 ? "" : path.substring(at + 5);
        if (op.equals("download")) {
            FileStationApi.download(nas, ex);
            return;
        }
        Map<String, String> q = NasStandIn.query(ex);
        if (q.containsKey("q")) q.put("q", q.get("q").replace('+', ' ')); // the search service decodes its query form-style
        if (op.equals("about")) {
            Map<String, Object> overview = new LinkedHashMap<>();
            overview.put("name", nas.searchEnabled ? "Search service" : "");
            overview.put("version", version);
            json(ex, 200, map("overview", overview));
            return;
        }
        if (op.equals("login")) { // the search service's own sign-in: answers the NAS's id as suid
            json(ex, 200, map("suid", nas.cuid));
            return;
        }
        if (!nas.checkSid(q.get("auth_token"))) {
            json(ex, 401, map("error", "invalid auth_token"));
            return;
        }
        switch (op) {
            case "status": status(ex); break;
            case "search": search(ex, q); break;
            case "suggest": suggest(ex, q.getOrDefault("q", "")); break;
            case "list-localization":
                json(ex, 200, map("result", map("category_quai_label_raw", "Things", "CATEGORY_DURATION_GROUP_RAW", "Duration",
                        "DURATION_GROUP_< 1 minute", "Under 1 minute", "DURATION_GROUP_1 minute - 5 minutes", "1 - 5 minutes",
                        "DURATION_GROUP_5 minutes - 1 hour", "5 minutes - 1 hour", "DURATION_GROUP_> 1 hour", "Over 1 hour")));
                break;
            case "profile":
                json(ex, 200, map("preferences", map("search_tools", map("prefers_args", map("Images", map("color_code",
                        map("image_color_extract_enable", 1, "match_ratio", matchRatio))), "stickies_on_check", false),
                        "show_quick_start", false, "show_recycled", false)));
                break;
            case "list-dirs": listDirs(ex, q.getOrDefault("path", "")); break;
            case "setting/exclude-dirs":
                json(ex, 200, map("items", excludeDirs.stream().map(d -> map("path", d)).collect(Collectors.toList())));
                break;
            case "histories": histories(ex, q); break;
            default: json(ex, 404, map("error", "no such api: " + op));
        }
    }

    private void status(HttpExchange ex) throws IOException {
        if (status == null) {
            NasStandIn.send(ex, 200, "application/json", new byte[0]);
            return;
        }
        int n = files().size();
        json(ex, 200, map("status", nas.searchEnabled ? status : "disabled",
                "overview", map("indexed", n, "done", n, "todo", 0, "current", ""),
                "pause", map("from", pauseFrom, "to", pauseTo)));
    }

    // ---- search ----

    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String query = q.getOrDefault("q", "").trim();
        String tools = "";
        if ("POST".equals(ex.getRequestMethod())) {
            JsonObject body = JsonParser.parseString(new String(NasStandIn.body(ex), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            tools = body.has("tools") ? body.get("tools").getAsString().trim() : "";
        }
        if (!query.isEmpty() && q.containsKey("offset") && q.get("offset").equals("0")) {
            histories.add(query);
        }
        List<Predicate<Doc>> clauses = clauses(query + " " + tools);
        List<Doc> all = files();
        List<Doc> hits = all.stream().filter(d -> clauses.stream().allMatch(c -> c.test(d))).collect(Collectors.toList());

        String sortBy = q.getOrDefault("sort_by", "relevance");
        Comparator<Doc> order;
        switch (sortBy) {
            case "name": order = Comparator.comparing(d -> d.name.toLowerCase(Locale.ROOT)); break;
            case "size": order = Comparator.comparingLong(d -> d.size); break;
            case "modified": order = Comparator.comparingLong(d -> d.modified); break;
            default: order = query.isEmpty() ? Comparator.comparingLong((Doc d) -> -d.modified) : Comparator.comparing(d -> d.name.length());
        }
        if ("desc".equals(q.get("sort_dir")) && !sortBy.equals("relevance")) order = order.reversed();
        hits.sort(order);

        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
        List<Map<String, Object>> items = hits.stream().skip(offset).limit(limit).map(Doc::json).collect(Collectors.toList());

        List<Object> toolList = new ArrayList<>();
        toolList.add(tool("category", "Category", null, null, all, query, tools, d -> Arrays.asList(d.categories)));
        toolList.add(tool("extension", "File type", null, null, all, query, tools, d -> List.of(d.ext)));
        toolList.add(tool("modified", "Modified", "date", dateRanges(null), all, query, tools, d -> dateRanges(d.modified)));
        toolList.add(tool("size", "Size", "size", sizeRanges(null), all, query, tools, d -> sizeRanges(d.size)));
        toolList.add(tool("duration", "Duration", null, null, all, query, tools,
                d -> d.duration < 0 ? List.of() : List.of(String.valueOf(d.duration))));
        toolList.add(tool("color_code_raw", "Colour", null, null, all, query, tools, d -> d.colours.entrySet().stream()
                .filter(e -> e.getValue() >= 40).map(Map.Entry::getKey).collect(Collectors.toList())));
        json(ex, 200, map("total", hits.size(), "items", items, "tools", toolList));
    }

    /** A filter group; counts over the files matching everything except this group's own terms. */
    private Map<String, Object> tool(String key, String display, String type, List<String> keys, List<Doc> all, String query, String tools,
                                     java.util.function.Function<Doc, List<String>> values) {
        String others = (query + " " + tools).replaceAll("\\(([^()]*\\b" + key + ":\"[^\"]*\"[^()]*)\\)", "")
                .replaceAll("\\b" + key + ":\"[^\"]*\"", "");
        List<Predicate<Doc>> clauses = clauses(others);
        Map<String, Integer> counts = new LinkedHashMap<>();
        if (keys != null) {
            for (String v : keys) counts.put(v, 0);
        }
        for (Doc d : all) {
            if (clauses.stream().allMatch(c -> c.test(d))) {
                for (String v : values.apply(d)) counts.merge(v, 1, Integer::sum);
            }
        }
        List<Object> list = new ArrayList<>();
        counts.forEach((v, n) -> list.add(map("count", n, "value", map("key", v, "display", label(v), "is_i18n", false))));
        Map<String, Object> tool = map("key", key, "display", display, "values", list, "unit", new ArrayList<>());
        if (type != null) tool.put("type", type);
        return tool;
    }

    private static final String[] DATE_LABELS = {"Past day", "Past week", "Past month", "Past year"};
    private static final int[] DATE_DAYS = {1, 7, 31, 366};
    private static final String[] SIZE_KEYS = {"<1MB", "1MB..100MB", ">100MB"};

    /** The modified ranges a file falls in (all of them for null), as "from..to" keys. */
    private static List<String> dateRanges(Long modified) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String today = f.format(new Date());
        List<String> out = new ArrayList<>();
        for (int days : DATE_DAYS) {
            long from = System.currentTimeMillis() - days * 86400000L;
            if (modified == null || modified >= from) out.add(f.format(new Date(from)) + ".." + today);
        }
        return out;
    }

    private static List<String> sizeRanges(Long size) {
        List<String> out = new ArrayList<>();
        for (String k : SIZE_KEYS) {
            if (size == null || sizeMatches(k, size)) out.add(k);
        }
        return out;
    }

    private static String label(String key) {
        for (int i = 0; i < DATE_DAYS.length; i++) {
            if (dateRanges(null).get(i).equals(key)) return DATE_LABELS[i];
        }
        return key;
    }

    /** Parses a query into clauses that must all hold: words, terms and OR groups of terms. */
    private static List<Predicate<Doc>> clauses(String query) {
        List<Predicate<Doc>> out = new ArrayList<>();
        Matcher g = GROUP.matcher(query);
        while (g.find()) {
            List<Predicate<Doc>> any = new ArrayList<>();
            Matcher t = TERM.matcher(g.group(1));
            while (t.find()) any.add(term(t.group(1), t.group(2)));
            out.add(d -> any.stream().anyMatch(p -> p.test(d)));
        }
        String rest = GROUP.matcher(query).replaceAll(" ");
        Matcher t = TERM.matcher(rest);
        while (t.find()) out.add(term(t.group(1), t.group(2)));
        for (String word : TERM.matcher(rest).replaceAll(" ").trim().split("\\s+")) {
            String w = word.replace("\"", "").toLowerCase(Locale.ROOT);
            if (!w.isEmpty()) out.add(d -> d.name.toLowerCase(Locale.ROOT).contains(w));
        }
        return out;
    }

    private static Predicate<Doc> term(String key, String value) {
        String v = value.toLowerCase(Locale.ROOT);
        switch (key) {
            case "category":
            case "kind":
                return d -> Arrays.stream(d.categories).anyMatch(c -> c.equalsIgnoreCase(value));
            case "name":
                return d -> d.name.toLowerCase(Locale.ROOT).contains(v);
            case "extension":
                return d -> d.ext.equalsIgnoreCase(value);
            case "path":
                String p = value.replaceAll("^/+|/+$", "");
                return d -> d.path.equals(p) || d.path.startsWith(p + "/");
            case "modified":
                return d -> dateMatches(value, d.modified);
            case "size":
                return d -> sizeMatches(value, d.size);
            case "duration":
                String[] r = value.split("\\.\\.");
                return d -> d.duration >= Long.parseLong(r[0]) && d.duration <= Long.parseLong(r[1]);
            case "color_code_raw":
                String[] c = value.split(">=");
                return d -> d.colours.getOrDefault(c[0], 0) >= (c.length > 1 ? Integer.parseInt(c[1]) : 1);
            default:
                return d -> true;
        }
    }

    /** "a..b" (days, inclusive), ">a" or "<b"; dates as yyyy-MM-dd or yyyy/MM/dd. */
    private static boolean dateMatches(String value, long modified) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(modified));
        String v = value.replace("/", "-");
        if (v.startsWith(">")) return day.compareTo(v.substring(1)) > 0;
        if (v.startsWith("<")) return day.compareTo(v.substring(1)) < 0;
        String[] r = v.split("\\.\\.");
        return r.length == 2 && day.compareTo(r[0]) >= 0 && day.compareTo(r[1]) <= 0;
    }

    /** "<10MB", ">1GB", "1MB..100MB" (units B, KB, MB, GB). */
    static boolean sizeMatches(String value, long size) {
        if (value.startsWith(">")) return size > bytes(value.substring(1));
        if (value.startsWith("<")) return size < bytes(value.substring(1));
        String[] r = value.split("\\.\\.");
        return r.length == 2 && size >= bytes(r[0]) && size <= bytes(r[1]);
    }

    private static long bytes(String s) {
        Matcher m = Pattern.compile("([\\d.]+)\\s*([KMG]?B?)", Pattern.CASE_INSENSITIVE).matcher(s.trim());
        if (!m.matches()) return 0;
        int shift = "KMG".indexOf(m.group(2).isEmpty() ? 'B' : Character.toUpperCase(m.group(2).charAt(0))) + 1;
        return (long) (Double.parseDouble(m.group(1)) * (1L << (10 * shift)));
    }

    // ---- suggest, histories, folders ----

    private void suggest(HttpExchange ex, String keyword) throws IOException {
        String k = keyword.toLowerCase(Locale.ROOT);
        List<Object> groups = new ArrayList<>();
        List<Object> past = histories.stream().filter(h -> h.toLowerCase(Locale.ROOT).contains(k)).distinct().limit(5)
                .map(h -> entry(h, "history")).collect(Collectors.toList());
        if (!past.isEmpty()) groups.add(map("key", "history", "display", "History", "values", past));
        List<Object> names = files().stream().map(d -> d.title).filter(n -> n.toLowerCase(Locale.ROOT).contains(k)).distinct()
                .limit(5).map(n -> entry(n, "name")).collect(Collectors.toList());
        if (!names.isEmpty()) groups.add(map("key", "name", "display", "File name", "values", names));
        List<Object> cats = CATEGORIES.values().stream().flatMap(c -> Arrays.stream(c.split(","))).distinct()
                .filter(c -> c.toLowerCase(Locale.ROOT).contains(k)).map(c -> entry(c, "category")).collect(Collectors.toList());
        if (!cats.isEmpty()) groups.add(map("key", "category", "display", "Category", "values", cats));
        json(ex, 200, map("items", groups));
    }

    private static Map<String, Object> entry(String text, String type) {
        return map("key", text, "display", text, "type", type, "is_i18n", false);
    }

    private void histories(HttpExchange ex, Map<String, String> q) throws IOException {
        if ("DELETE".equals(ex.getRequestMethod())) {
            JsonObject body = JsonParser.parseString(new String(NasStandIn.body(ex), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            List<Integer> ids = new ArrayList<>();
            body.getAsJsonArray("ids").forEach(id -> ids.add(id.getAsInt()));
            ids.sort(Comparator.reverseOrder());
            for (int id : ids) if (id >= 1 && id <= histories.size()) histories.remove(id - 1);
            json(ex, 200, map("status", 200));
            return;
        }
        String k = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = histories.size() - 1; i >= 0; i--) {
            if (histories.get(i).toLowerCase(Locale.ROOT).contains(k)) {
                all.add(map("id", String.valueOf(i + 1), "query", histories.get(i), "query_by_language", histories.get(i),
                        "created_at", "", "updated_at", "", "session_id", ""));
            }
        }
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "24"));
        json(ex, 200, map("total", all.size(), "items", all.stream().skip(offset).limit(limit).collect(Collectors.toList())));
    }

    private void listDirs(HttpExchange ex, String path) throws IOException {
        File dir = new File(nas.root, path);
        File[] subs = dir.listFiles(File::isDirectory);
        List<Object> items = new ArrayList<>();
        if (subs != null) {
            Arrays.sort(subs);
            for (File s : subs) {
                String abs = "/" + nas.root.toPath().relativize(s.toPath()).toString().replace(File.separatorChar, '/');
                items.add(map("name", s.getName(), "isExcluded", excluded(abs)));
            }
        }
        json(ex, 200, map("items", items, "total", items.size()));
    }

    private boolean excluded(String absPath) {
        return excludeDirs.stream().anyMatch(d -> absPath.equals(d) || absPath.startsWith(d + "/"));
    }

    // ---- the index ----

    private static class Doc {
        String id, name, title, ext, path, rel;
        long size, modified, duration = -1;
        /** Share in percent of each colour (c0 black .. c11 red) in an image. */
        Map<String, Integer> colours = Map.of();
        String[] categories;

        Map<String, Object> json() {
            String modifiedText = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(new Date(modified));
            String thumb = FileStationApi.thumbnailAction(rel);
            return map("id", id, "name", title, "title", title, "extension", ext, "path", path, "size", size,
                    "modified", modifiedText, "type", categories[0], "category", Arrays.asList(categories),
                    "actions", map("thumbnail", thumb), "preview", map("image_default", thumb, "container_type", categories[0]),
                    "metadata", map("info", map(), "all", new ArrayList<>()));
        }
    }

    private List<Doc> files() throws IOException {
        try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(nas.root.toPath())) {
            return walk.filter(java.nio.file.Files::isRegularFile).map(p -> {
                String rel = nas.root.toPath().relativize(p).toString().replace(File.separatorChar, '/');
                Doc d = new Doc();
                d.rel = "/" + rel;
                d.name = p.getFileName().toString();
                int dot = d.name.lastIndexOf('.');
                d.title = dot > 0 ? d.name.substring(0, dot) : d.name;
                d.ext = dot > 0 ? d.name.substring(dot + 1) : "";
                d.path = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
                d.id = Integer.toHexString(rel.hashCode());
                File f = p.toFile();
                d.size = f.length();
                d.modified = f.lastModified();
                d.categories = CATEGORIES.getOrDefault(d.ext.toLowerCase(Locale.ROOT), "Others").split(",");
                if (d.categories[0].equals("Images")) d.colours = colours(f);
                if (d.categories[0].equals("Music")) d.duration = duration(f);
                return d;
            }).filter(d -> !excluded(d.rel)).collect(Collectors.toList());
        }
    }

    private static final int[] PALETTE = {0x000000, 0xffffff, 0x808080, 0x8b4513, 0xffa500, 0xffff00, 0x00a000, 0x00ffff,
            0x0000ff, 0x800080, 0xffc0cb, 0xff0000};

    /** The share of each palette colour among an image's pixels (nearest colour), or none if it is not decodable. */
    private static Map<String, Integer> colours(File f) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(f);
            if (img == null) return Map.of();
            int[] hits = new int[PALETTE.length];
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    int rgb = img.getRGB(x, y), best = 0;
                    long bestD = Long.MAX_VALUE;
                    for (int i = 0; i < PALETTE.length; i++) {
                        long dr = (rgb >> 16 & 255) - (PALETTE[i] >> 16 & 255), dg = (rgb >> 8 & 255) - (PALETTE[i] >> 8 & 255),
                                db = (rgb & 255) - (PALETTE[i] & 255), dist = dr * dr + dg * dg + db * db;
                        if (dist < bestD) {
                            bestD = dist;
                            best = i;
                        }
                    }
                    hits[best]++;
                }
            }
            Map<String, Integer> out = new LinkedHashMap<>();
            for (int i = 0; i < hits.length; i++) {
                if (hits[i] > 0) out.put("c" + i, hits[i] * 100 / (img.getWidth() * img.getHeight()));
            }
            return out;
        } catch (IOException e) {
            return Map.of();
        }
    }

    /** The length in seconds of a sound file the JDK can read (wav, aiff, au), or -1. */
    private static long duration(File f) {
        try {
            javax.sound.sampled.AudioFileFormat format = javax.sound.sampled.AudioSystem.getAudioFileFormat(f);
            return (long) (format.getFrameLength() / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- JSON ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void json(HttpExchange ex, int code, Object o) throws IOException {
        NasStandIn.send(ex, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
