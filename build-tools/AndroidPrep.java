// Build helper (run by exec-maven-plugin with the JDK's single-file source launcher).
// Unzips the AARs that Maven resolved, puts their classes on the class path, runs Debian's aapt
// over src/main/res and the AARs' res, and writes one small R class for each library package.
// Arguments: key=value pairs (aars, aarsTest, out, classes, testClasses, manifest, res, assets,
// frameworkRes, gen, extraPackages).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidPrep {
    /**
     * Filled by main from the command-line pairs and read by every later step through args.get; a
     * key that was not passed reads as null.
     */
    static Map<String, String> args = new HashMap<>();

    public static void main(String[] a) throws Exception {
        for (String s : a) {
            // The split is at the first '=', so a value may itself contain '='; an argument with
            // no '=' gives -1 here and the substring call throws.
            int i = s.indexOf('=');
            args.put(s.substring(0, i), s.substring(i + 1));
        }
        Path out = Paths.get(args.get("out"));
        Path aarDir = out.resolve("aar");
        Files.createDirectories(aarDir);
        List<Path> resDirs = new ArrayList<>();
        // Each entry is a library package and its R.txt, collected from both AAR lists for the
        // per-package R classes written at the end.
        List<String[]> libs = new ArrayList<>(); // package, R.txt path
        // Shared by both lists, so every AAR gets its own numbered directory, e.g. "000-core" and
        // "001-core" for two files with the same name.
        int n = 0;
        for (String listKey : new String[]{"aars", "aarsTest"}) {
            // Classes from "aars" go to the main class path and classes from "aarsTest" to the
            // test one.
            Path classes = Paths.get(args.get(listKey.equals("aars") ? "classes" : "testClasses"));
            Files.createDirectories(classes);
            String list = new String(Files.readAllBytes(Paths.get(args.get(listKey))), StandardCharsets.UTF_8).trim();
            if (list.isEmpty()) continue;
            for (String aar : list.split(File.pathSeparator)) {
                // Only .aar entries are handled; plain jars in the list are skipped.
                if (!aar.endsWith(".aar")) continue;
                String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
                Path dir = aarDir.resolve(String.format("%03d-%s", n++, name));
                // The .done marker is written last, so unpacking, class copying and the res
                // rewrite run once per directory, and a run that stopped half way does them again.
                if (!Files.exists(dir.resolve(".done"))) {
                    unzip(Paths.get(aar), dir);
                    Path cj = dir.resolve("classes.jar");
                    if (Files.exists(cj)) unzip(cj, classes);
                    Path libsDir = dir.resolve("libs");
                    if (Files.isDirectory(libsDir)) {
                        try (DirectoryStream<Path> ds = Files.newDirectoryStream(libsDir, "*.jar")) {
                            for (Path j : ds) unzip(j, classes);
                        }
                    }
                    Path res = dir.resolve("res");
                    if (Files.isDirectory(res)) rewriteRes(res);
                    Files.createFile(dir.resolve(".done"));
                }
                // Runs on every build, outside the .done block, so the aapt -S list is rebuilt
                // each time; an empty res directory is left out.
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) {
                    try (var ls = Files.list(res)) { if (ls.findAny().isPresent()) resDirs.add(res); }
                }
                Path manifest = dir.resolve("AndroidManifest.xml");
                // A library gets an R class only when it has both a manifest and an R.txt; the
                // package is the first package="..." found in the manifest.
                if (Files.exists(manifest) && Files.exists(dir.resolve("R.txt"))) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                            new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
                    if (m.find()) libs.add(new String[]{m.group(1), dir.resolve("R.txt").toString()});
                }
            }
        }
        Path gen = Paths.get(args.get("gen"));
        Files.createDirectories(gen);
        // -m puts the generated R.java under package directories in -J, and --auto-add-overlay
        // lets the AAR resource directories add resources that the app's res does not declare.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", args.get("manifest"), "-I", args.get("frameworkRes")));
        if (Files.isDirectory(Paths.get(args.get("res")))) { cmd.add("-S"); cmd.add(args.get("res")); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(Paths.get(args.get("assets")))) { cmd.add("-A"); cmd.add(args.get("assets")); }
        // --output-text-symbols writes out/R.txt, which the steps below read as the final symbol
        // table.
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", out.resolve("resources.ap_").toString(),
                "--output-text-symbols", out.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit from aapt stops the build before any R class is written.
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed");
        // Full symbol table: type name -> line
        Map<String, String> full = new LinkedHashMap<>();
        List<String> allLines = Files.readAllLines(out.resolve("R.txt"));
        for (String line : allLines) {
            // The limit of 4 keeps an int[] value such as "{ 0x7f010000, 0x7f010001 }" whole in
            // f[3]; "int drawable icon 0x7f020000" gives the key "drawable icon".
            String[] f = line.split(" ", 4);
            full.put(f[1] + " " + f[2], line);
        }
        Set<String> done = new HashSet<>();
        String appPkg = args.get("appPackage");
        // The app package is pre-marked because aapt already wrote its R.java; a library package
        // seen twice gets only its first R.
        done.add(appPkg);
        for (String[] lib : libs) {
            if (!done.add(lib[0])) continue;
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(lib[1]))) {
                String[] f = line.split(" ", 4);
                // Each library symbol takes its id from the final table; a symbol aapt did not
                // emit is dropped.
                String v = full.get(f[1] + " " + f[2]);
                if (v != null) lines.add(v);
            }
            writeR(gen, lib[0], lines);
        }
        // The app's own code imports R from other packages of this product: they get the full table.
        String extra = args.getOrDefault("extraPackages", "");
        // Names are comma-separated and trimmed; blank entries and packages already written are
        // skipped.
        for (String pkg : extra.split(",")) {
            if (!pkg.isBlank() && done.add(pkg.trim())) writeR(gen, pkg.trim(), allLines);
        }
    }

    static void writeR(Path gen, String pkg, List<String> lines) throws IOException {
        // TreeMap orders the inner classes by type name; the fields in each keep the input order.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            StringBuilder sb = types.computeIfAbsent(f[1], k -> new StringBuilder());
            String value = f[3];
            // An array literal such as "{ 1, 2 }" is only valid Java here as "new int[] { 1, 2 }".
            if (f[0].equals("int[]")) value = "new int[] " + value;
            sb.append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            src.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        src.append("}\n");
        // The file path follows the package, e.g. a.b becomes gen/a/b/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.write(file, src.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String name = e.getName();
                // META-INF entries are dropped except the .kotlin_module files.
                if (name.startsWith("META-INF/") && !name.endsWith(".kotlin_module")) continue;
                Path t = dest.resolve(name).normalize();
                // An entry whose normalised path leaves dest, such as "../x", is skipped.
                if (!t.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                // Copying from the zip stream reads only the current entry's bytes.
                Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt v1 does not read some aapt2-only syntax that newer AARs use.
    static void rewriteRes(Path res) throws IOException {
        List<Path> files = new ArrayList<>();
        // Every XML file under res is collected first, so the walk ends before any file is
        // rewritten.
        try (var s = Files.walk(res)) { s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add); }
        for (Path f : files) {
            String x = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
            String y = x;
            // Only files in values* directories hold declarations, so they get the declaration
            // rewrites, and layout and other XML get the id-reference rewrite.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // A bare <id name="x"/> becomes <item type="id" name="x"/>.
                y = y.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // The format is removed from a re-declared android: attribute, in either attribute
                // order.
                y = y.replaceAll("<attr format=\"[^\"]+\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                y = y.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]+\"", "<attr name=\"$1\"");
            } else {
                // Turning each "@id/" reference into "@+id/" makes aapt declare the id where it is
                // used.
                y = y.replace("\"@id/", "\"@+id/");
            }
            // A file is only rewritten when a replacement changed it.
            if (!y.equals(x)) Files.write(f, y.getBytes(StandardCharsets.UTF_8));
        }
    }
}
