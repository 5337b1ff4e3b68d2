/*
 * Prepares Android build inputs for a plain Java build. main parses key=value options into the
 * shared static map opt and opens the shared log, and every later step reads both, so log must be
 * set before any helper runs. In main mode, mainStep extracts AAR classes and resources and
 * patches the AAR XML. It then runs aapt once over the app and library resources plus generated
 * inputs (a framework extension apk, an ids-only res folder and a merged assets folder). TypeSwap
 * rewrites aapt's output when needed, libraryRClasses reads it back to write per-library R
 * classes, and the Robolectric properties come last; two stamp files let unchanged inputs skip
 * both the unpacking and aapt. Test mode only extracts classes.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by the pom (maven-antrun-plugin, JDK source launcher) before the compilers.
 *
 * Maven puts no AAR on a class path, so this tool:
 *  1. unzips each AAR's classes.jar and libs/*.jar into the class output folder;
 *  2. unpacks each AAR's res/, manifest, R.txt and assets/, and rewrites the few aapt2-only constructs that
 *     Debian's aapt (v1) rejects;
 *  3. builds a small extra "android" package with the framework ids of API 30-35 that framework-res.apk (API 29)
 *     lacks, read from the android-all jar;
 *  4. runs aapt once over the app's res/ and the AARs' res/, giving the app's R.java, the resource file that
 *     Robolectric reads, and one R class per AAR package (aapt 1 insists on attr being type 0x01; when the app's
 *     public.xml pins another type there, TypeSwap moves it aside for aapt and swaps the two type ids back in
 *     aapt's output);
 *  5. writes Robolectric's test_config.properties.
 *
 * Usage: java AndroidPrep.java main|test key=value ...
 * Writes its log to {work}/prep.log.
 */
public class AndroidPrep {
    /**
     * Filled once by main and read by every step; a key that was never passed gives null, and
     * Paths.get on null throws NullPointerException.
     */
    static Map<String, String> opt = new HashMap<>();
    /**
     * Opened by main with autoflush, so lines reach the file even when the process ends through
     * System.exit; helpers write to it without a null check.
     */
    static PrintStream log;

    public static void main(String[] args) throws Exception {
        // Any mode other than test runs mainStep.
        String mode = args[0];
        for (int i = 1; i < args.length; i++) {
            // Each argument is split at its first '=', so a=b=c gives key a and value b=c; an
            // argument without '=' makes indexOf return -1 and substring(0, -1) throw.
            int eq = args[i].indexOf('=');
            opt.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        // work is created first because the log file lives inside it.
        Path work = Paths.get(opt.get("work"));
        Files.createDirectories(work);
        // The log is named after the mode, e.g. work/main.log or work/test.log.
        log = new PrintStream(new FileOutputStream(work.resolve(mode + ".log").toFile()), true, "UTF-8");
        try {
            if (mode.equals("test")) {
                test();
            } else {
                mainStep(work);
            }
        } catch (Exception e) {
            // Any failure goes to the log with its stack trace and ends the JVM with status 1,
            // which the calling build sees as a failed step.
            e.printStackTrace(log);
            System.err.println("AndroidPrep failed: " + e + " (log: " + work.resolve(mode + ".log") + ")");
            System.exit(1);
        }
    }

    /**
     * Reads a class path written to a file, splits it on the platform path separator and keeps
     * only .aar entries in their original order; a file that is empty or only whitespace gives an
     * empty list.
     */
    static List<Path> aarList(String file) throws IOException {
        String cp = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
        List<Path> out = new ArrayList<>();
        if (cp.isEmpty()) return out;
        for (String s : cp.split(File.pathSeparator)) {
            if (s.endsWith(".aar")) out.add(Paths.get(s));
        }
        return out;
    }

    static void test() throws Exception {
        // AARs are compared as Path values, so an AAR is skipped only when both files spell its
        // path the same way.
        Set<Path> skip = new HashSet<>(aarList(opt.get("skip")));
        Path classes = Paths.get(opt.get("classes"));
        for (Path aar : aarList(opt.get("aars"))) {
            if (!skip.contains(aar)) extractClasses(aar, classes);
        }
    }

    static void mainStep(Path work) throws Exception {
        List<Path> aars = aarList(opt.get("aars"));
        Path classes = Paths.get(opt.get("classes"));
        Path aarDir = Paths.get(opt.get("aarDir"));
        Files.createDirectories(classes);

        // 1 + 2: classes and resources of each AAR
        String stampText = aars.toString() + fingerprint(Paths.get(opt.get("tool")));
        // The stamp text is the AAR list plus a fingerprint of the tool path, so adding, removing
        // or reordering an AAR, or changing the tool, makes the extracted state stale.
        Path stamp = aarDir.resolve("stamp.txt");
        // fresh also needs the marker file inside classes, because classes can be removed while
        // aarDir and its stamp remain.
        boolean fresh = Files.exists(stamp) && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(stampText)
                && Files.exists(classes.resolve(".aar-classes"));
        List<Path> resDirs = new ArrayList<>();
        List<Path> unpacked = new ArrayList<>();
        int n = 0;
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // Names are computed even when fresh so later steps can find the folders; the
            // three-digit position prefix keeps two AARs with the same file name apart, e.g. the
            // third AAR foo.aar unpacks to 002-foo.
            unpacked.add(aarDir.resolve(String.format("%03d-%s", n++, name)));
        }
        if (!fresh) {
            // Only aarDir is emptied: classes is not cleared, and each extracted file overwrites
            // any file of the same name, so a later AAR wins.
            deleteTree(aarDir);
            Files.createDirectories(aarDir);
            for (int i = 0; i < aars.size(); i++) {
                extractClasses(aars.get(i), classes);
                unpackAar(aars.get(i), unpacked.get(i));
            }
            // Runs after every AAR is unpacked, because a macro defined in one AAR can be used in
            // another.
            fixAarXml(unpacked);
            // The marker and the stamp are written last, so a run that fails midway leaves no
            // stamp and is redone in full next time.
            Files.write(classes.resolve(".aar-classes"), new byte[0]);
            Files.write(stamp, stampText.getBytes(StandardCharsets.UTF_8));
        }
        // Only unpacked folders that contain res/ are passed to aapt; this runs whether or not
        // extraction just happened.
        for (Path u : unpacked) {
            if (Files.isDirectory(u.resolve("res"))) resDirs.add(u.resolve("res"));
        }

        // 3 + 4: aapt, skipped when nothing it reads has changed
        Path manifest = Paths.get(opt.get("manifest"));
        Path appRes = Paths.get(opt.get("res"));
        Path rOut = Paths.get(opt.get("rOut"));
        // The aapt key adds fingerprints of the manifest and the app's res and assets, plus the
        // extraR option, to the AAR stamp; a missing path adds an empty string.
        String inputs = stampText + fingerprint(manifest) + fingerprint(appRes)
                + fingerprint(Paths.get(opt.get("assets"))) + opt.get("extraR");
        Path aaptStamp = work.resolve("aapt-stamp.txt");
        // aapt reruns when the AARs were re-extracted, when its stamp or resources.ap_ is missing,
        // or when the key differs.
        if (!fresh || !Files.exists(aaptStamp) || !Files.exists(work.resolve("resources.ap_"))
                || !new String(Files.readAllBytes(aaptStamp), StandardCharsets.UTF_8).equals(inputs)) {
            // The old stamp is removed before the run, so a run that fails is not later taken as
            // current.
            Files.deleteIfExists(aaptStamp);
            // The extension apk becomes a second -I include next to framework-res, so references
            // to the newer android resources resolve.
            Path ext = frameworkExtension(work);
            // The generated ids folder is the first -S, so every @+id name is already defined when
            // the app's and libraries' files are read.
            Path idsRes = idsRes(work, appRes, resDirs);
            Path assets = mergeAssets(work, unpacked);
            deleteTree(rOut);
            Files.createDirectories(rOut);
            // -m with -J writes R.java under rOut, -F writes the compiled package,
            // --output-text-symbols writes R.txt into work, and --auto-add-overlay lets later -S
            // folders add resources that earlier ones lack.
            List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", manifest.toString(), "-I", opt.get("frameworkRes"), "-I", ext.toString(),
                    "-J", rOut.toString(), "-F", work.resolve("resources.ap_").toString(),
                    "--output-text-symbols", work.toString(), "-A", assets.toString(), "-S", idsRes.toString()));
            // Null unless the app's public.xml pins a non-attr type at 0x01; otherwise aapt reads
            // a patched copy of res and its output is swapped back after the run.
            TypeSwap swap = TypeSwap.of(appRes);
            if (Files.isDirectory(appRes)) {
                // With several -S folders aapt gives precedence to the leftmost match, so the
                // app's res overrides a library resource of the same name.
                cmd.add("-S");
                cmd.add(swap == null ? appRes.toString() : swap.patchedRes(work, appRes).toString());
            }
            for (Path r : resDirs) {
                cmd.add("-S");
                cmd.add(r.toString());
            }
            run(cmd);
            // The swap is applied before libraryRClasses reads R.txt and copies R.java, so library
            // R classes and extraR copies carry the app's pinned ids.
            if (swap != null) swap.apply(work, rOut.resolve(packageOf(manifest).replace('.', '/')).resolve("R.java"));
            libraryRClasses(work, unpacked, rOut);
            // Written only after every aapt step has succeeded.
            Files.write(aaptStamp, inputs.getBytes(StandardCharsets.UTF_8));
        }

        // 5: Robolectric's config
        Path tc = Paths.get(opt.get("testConfig")).resolve("com/android/tools");
        // Written on every run, not behind a stamp; the file goes under com/android/tools inside
        // the testConfig folder.
        Files.createDirectories(tc);
        String pkg = packageOf(manifest);
        // Paths are absolute and escaped; if the manifest has no package attribute, packageOf
        // gives null and the text null is written.
        String props = "android_merged_manifest=" + esc(manifest.toAbsolutePath()) + "\n"
                + "android_resource_apk=" + esc(work.resolve("resources.ap_").toAbsolutePath()) + "\n"
                + "android_custom_package=" + pkg + "\n";
        Files.write(tc.resolve("test_config.properties"), props.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Properties loading treats a backslash as an escape, so each one is doubled: a path C:\work
     * becomes C:\\work.
     */
    static String esc(Path p) {
        return p.toString().replace("\\", "\\\\");
    }

    /**
     * Walks the tree in sorted path order and joins each regular file's path, size and
     * modification time in milliseconds, so adding, removing, resizing or touching a file changes
     * the result; contents are not read. A single file gives its own entry, and a missing path
     * gives an empty string.
     */
    static String fingerprint(Path p) throws IOException {
        if (!Files.exists(p)) return "";
        StringBuilder sb = new StringBuilder();
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted().collect(Collectors.toList())) {
                if (Files.isRegularFile(f)) {
                    sb.append(f).append(Files.size(f)).append(Files.getLastModifiedTime(f).toMillis());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Runs a command with stderr merged into stdout, logs each line not in the filter, and
     * collects lines containing error in any case; those lines only feed the exception, so a zero
     * exit status passes even with error lines.
     */
    static void run(List<String> cmd) throws Exception {
        log.println("$ " + String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder errors = new StringBuilder();
        // All output is read before waitFor, so the child cannot stall on a full pipe.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                // libandroidfw complains about the joined "android" packages; harmless
                if (line.contains("ResourceType W") || line.contains("entry count inconsistent")
                        || line.contains("is beyond type entryCount")
                        || line.contains("Package not found for resource #01")) continue;
                log.println(line);
                if (line.toLowerCase().contains("error")) errors.append(line).append('\n');
            }
        }
        // The message names only the program and its first argument, e.g. aapt package, followed
        // by the collected lines.
        if (p.waitFor() != 0) throw new IOException("command failed: " + cmd.get(0) + " " + cmd.get(1) + "\n" + errors);
    }

    // ---------------------------------------------------------------- AARs

    static void extractClasses(Path aar, Path classes) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The wrapper's empty close stops the nested stream from closing the outer
                    // one, which must stay open for the following entries.
                    unzipJar(new ZipInputStream(new FilterInputStream(zin) {
                        @Override
                        public void close() {
                        }
                    }), classes);
                }
            }
        }
    }

    /**
     * Copies each file entry of a jar to out under its entry name, replacing what is there.
     */
    static void unzipJar(ZipInputStream jar, Path out) throws IOException {
        ZipEntry e;
        while ((e = jar.getNextEntry()) != null) {
            String n = e.getName();
            // Module descriptors, multi-release copies, the jar manifest and signature files such
            // as META-INF/CERT.RSA are skipped, so these per-jar files do not land in the shared
            // class folder.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")
                    || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            Path f = out.resolve(n);
            Files.createDirectories(f.getParent());
            Files.copy(jar, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Copies only res/, assets/, the manifest and R.txt into dest under their paths in the AAR;
     * classes are handled by extractClasses.
     */
    static void unpackAar(Path aar, Path dest) throws IOException {
        Files.createDirectories(dest);
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                    Path f = dest.resolve(n);
                    Files.createDirectories(f.getParent());
                    Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * These patterns work on raw text, not parsed XML; the lazy body match lets several macros in
     * one file match separately.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * Matches both <attr .../> and <attr ...>...</attr>; group 1 is the text holding the tag's
     * attributes.
     */
    static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\b([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
    static final Pattern NAME_ATTR = Pattern.compile("\\bname=\"([^\"]+)\"");

    /** Rewrites what aapt2 accepts and aapt 1 does not, in the unpacked AARs' res/ folders. */
    static void fixAarXml(List<Path> unpacked) throws IOException {
        // First pass gathers macros from the values folders of every AAR into one map, where a
        // later definition of a name replaces an earlier one; second pass rewrites each XML file.
        List<Path> xmls = new ArrayList<>();
        for (Path u : unpacked) {
            Path res = u.resolve("res");
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.walk(res)) {
                s.filter(f -> f.toString().endsWith(".xml")).forEach(xmls::add);
            }
        }
        Map<String, String> macros = new LinkedHashMap<>();
        for (Path f : xmls) {
            // A folder counts as values when its name starts with values, e.g. values-v21.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : xmls) {
            String text = read(f);
            String orig = text;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // In values files, macro definitions are removed, <id name="x"/> and an empty <id>
                // element become <item type="id">, a dimen whose text is a number ending in % or
                // %p becomes a fraction item, e.g. <dimen name="w">50%</dimen> becomes <item
                // type="dimen" format="fraction" name="w">50%</item>, and styleables are cleaned.
                text = MACRO.matcher(text).replaceAll("");
                text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                text = text.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                text = fixStyleables(text);
            }
            if (text.contains("@macro/")) {
                // References are replaced in every XML file only when followed by < or a quote; up
                // to five passes resolve chains, e.g. a macro a whose value is @macro/b, with b's
                // value text, needs at most two passes.
                for (int pass = 0; pass < 5 && text.contains("@macro/"); pass++) {
                    for (Map.Entry<String, String> m : macros.entrySet()) {
                        text = text.replace("@macro/" + m.getKey() + "<", m.getValue() + "<")
                                .replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"");
                    }
                }
            }
            // Files are rewritten only when their text changed.
            if (!text.equals(orig)) Files.write(f, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * For each declare-styleable element, rebuilds its body: a repeated attr name is dropped, an
     * android: attr is cut down to a bare reference, and any other attr is kept as written; e.g.
     * <attr name="android:text" format="string"/> becomes <attr name="android:text"/>. An attr
     * without a name counts under the empty name, so only the first such attr stays.
     */
    static String fixStyleables(String text) {
        Matcher m = STYLEABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String body = m.group(1);
            Set<String> seen = new HashSet<>();
            Matcher a = STYLEABLE_ATTR.matcher(body);
            StringBuffer nb = new StringBuffer();
            while (a.find()) {
                Matcher nm = NAME_ATTR.matcher(a.group(1));
                String name = nm.find() ? nm.group(1) : "";
                String rep;
                if (!seen.add(name)) {
                    rep = "";
                } else if (name.startsWith("android:")) {
                    rep = "<attr name=\"" + name + "\"/>";
                } else {
                    rep = a.group();
                }
                // quoteReplacement keeps $ and backslashes in the XML from being read as group
                // references.
                a.appendReplacement(nb, Matcher.quoteReplacement(rep));
            }
            a.appendTail(nb);
            String whole = m.group();
            // The cleaned body is spliced between the element's own opening and closing tags,
            // using group 1's offsets relative to the match start.
            String fixed = whole.substring(0, m.start(1) - m.start()) + nb + whole.substring(m.end(1) - m.start());
            m.appendReplacement(sb, Matcher.quoteReplacement(fixed));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    /** Every @+id in the app's and the AARs' XML, declared up front (aapt 1 needs an id defined before an @id use). */
    static Path idsRes(Path work, Path appRes, List<Path> resDirs) throws IOException {
        // A TreeSet gives a sorted list without duplicates, so the same inputs give the same file.
        Set<String> ids = new TreeSet<>();
        List<Path> roots = new ArrayList<>(resDirs);
        roots.add(appRes);
        for (Path r : roots) {
            if (!Files.isDirectory(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = NEW_ID.matcher(read(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        // Rebuilt on every aapt run as a single values/ids.xml under work/ids-res.
        Path dir = work.resolve("ids-res");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        sb.append("</resources>\n");
        Files.write(dir.resolve("values/ids.xml"), sb.toString().getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    static Path mergeAssets(Path work, List<Path> unpacked) throws IOException {
        Path out = work.resolve("assets");
        deleteTree(out);
        Files.createDirectories(out);
        List<Path> sources = new ArrayList<>();
        sources.add(Paths.get(opt.get("assets")));
        for (Path u : unpacked) sources.add(u.resolve("assets"));
        // The app's assets are copied first and then each AAR's in AAR order; since a path already
        // present is skipped, after the app the earliest AAR's file wins.
        for (Path src : sources) {
            if (!Files.isDirectory(src)) continue;
            try (Stream<Path> s = Files.walk(src)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path t = out.resolve(src.relativize(f).toString());
                    if (Files.exists(t)) continue; // the app's asset wins
                    Files.createDirectories(t.getParent());
                    Files.copy(f, t);
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- framework extension

    static final String[] FRAMEWORK_TYPES = {"attr", "id", "style", "string", "dimen", "color", "array", "drawable", "bool", "integer"};

    /** Framework resources of the android-all jar that framework-res.apk (API 29) lacks, as a package with id 0x01. */
    static Path frameworkExtension(Path work) throws Exception {
        // The apk is reused while the stamp holds the same androidAll and frameworkRes paths it
        // was built from; only the paths are compared, not the files.
        Path apk = work.resolve("android-ext.apk");
        Path dir = work.resolve("android-ext");
        String key = opt.get("androidAll") + "|" + opt.get("frameworkRes");
        Path stamp = work.resolve("android-ext.stamp");
        if (Files.exists(apk) && Files.exists(stamp) && read(stamp).equals(key)) return apk;

        Map<String, Set<String>> have = new HashMap<>();
        Map<String, Integer> typeIds = new HashMap<>();
        // Each spec line of the dump gives an id and a type/name: have collects names per type,
        // with dots turned into underscores to match R field names, and typeIds keeps the type
        // byte, e.g. id 0x01010000 gives 0x01.
        Process p = new ProcessBuilder("aapt", "dump", "resources", opt.get("frameworkRes")).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("^\\s*spec resource 0x([0-9a-f]{8}) android:([a-z]+)/(\\S+?):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (!m.find()) continue;
                int id = (int) Long.parseLong(m.group(1), 16);
                have.computeIfAbsent(m.group(2), k -> new HashSet<>()).add(m.group(3).replace('.', '_'));
                typeIds.put(m.group(2), (id >> 16) & 0xff);
            }
        }
        p.waitFor();

        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int count = 0;
        // A null parent means android.R classes come only from the android-all jar, not from the
        // tool's own class path.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{Paths.get(opt.get("androidAll")).toUri().toURL()}, null)) {
            for (String type : FRAMEWORK_TYPES) {
                Class<?> c;
                try {
                    c = Class.forName("android.R$" + type, false, cl);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                Integer typeId = typeIds.get(type);
                Set<String> known = have.getOrDefault(type, Collections.emptySet());
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
                    int id = f.getInt(null);
                    // A field is kept only when it is in package 0x01, its type byte matches the
                    // one framework-res uses for that type, and framework-res lacks the name; e.g.
                    // with that type at 0x01, 0x01010700 passes the id check.
                    if ((id >>> 24) != 0x01 || typeId == null || ((id >> 16) & 0xff) != typeId) continue;
                    if (known.contains(f.getName())) continue;
                    // Style names have dots where R fields have underscores, so
                    // Theme_Material_Light becomes Theme.Material.Light.
                    String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    values.append("  ").append(placeholder(type, name)).append('\n');
                    // public.xml pins each added resource at the id from android-all, so
                    // references resolved through the extension get that id.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                    count++;
                }
            }
        }
        values.append("</resources>\n");
        pub.append("</resources>\n");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.write(dir.resolve("res/values/values.xml"), values.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("res/values/public.xml"), pub.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n"
                        .getBytes(StandardCharsets.UTF_8));
        log.println("framework extension: " + count + " resources");
        // -x builds the package with id 0x01 instead of 0x7f, the framework's package id.
        run(Arrays.asList("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        // The stamp is written only after aapt succeeded.
        Files.write(stamp, key.getBytes(StandardCharsets.UTF_8));
        return apk;
    }

    /**
     * One values element per type with a fixed value: an attr accepts all listed formats, a string
     * holds its own name, a style has an empty parent; integer and any type without its own case
     * get 0.
     */
    static String placeholder(String type, String name) {
        switch (type) {
            case "attr":
                return "<attr name=\"" + name + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
            case "id":
                return "<item type=\"id\" name=\"" + name + "\"/>";
            case "style":
                return "<style name=\"" + name + "\" parent=\"\"/>";
            case "string":
                return "<string name=\"" + name + "\">" + name + "</string>";
            case "dimen":
                return "<dimen name=\"" + name + "\">0dp</dimen>";
            case "color":
                return "<color name=\"" + name + "\">#ff000000</color>";
            case "array":
                return "<array name=\"" + name + "\"/>";
            case "drawable":
                return "<drawable name=\"" + name + "\">#ff000000</drawable>";
            case "bool":
                return "<bool name=\"" + name + "\">false</bool>";
            default:
                return "<integer name=\"" + name + "\">0</integer>";
        }
    }

    // ---------------------------------------------------------------- R classes

    static final Pattern R_LINE = Pattern.compile("^(int|int\\[\\]) (\\w+) (\\w+) (.*)$");

    /** One R class per AAR package, holding that AAR's R.txt symbols with the app's values; and full copies of the
     * app's R for the extra packages named by the build. */
    static void libraryRClasses(Path work, List<Path> unpacked, Path rOut) throws IOException {
        Map<String, String> values = new HashMap<>(); // "type name" -> "int[]|int value"
        // R.txt lines look like int id foo 0x7f0b0001 or int[] styleable Bar { 0x7f040001,
        // 0x7f040002 }; the key is type plus name, and the value records array or not and the
        // literal text after the name.
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            Matcher m = R_LINE.matcher(line);
            if (m.find()) values.put(m.group(2) + " " + m.group(3), m.group(1) + "|" + m.group(4));
        }
        String appPkg = packageOf(Paths.get(opt.get("manifest")));
        // AARs with the same package merge into one R class, and the sorted maps keep the
        // generated source in a stable order.
        Map<String, Map<String, TreeSet<String>>> byPkg = new TreeMap<>();
        for (Path u : unpacked) {
            Path rtxt = u.resolve("R.txt");
            Path man = u.resolve("AndroidManifest.xml");
            // Skipped: an AAR without R.txt or a manifest, with an empty R.txt, or without a
            // package, and one whose package is the app's, since the app's own R.java already
            // covers it.
            if (!Files.exists(rtxt) || !Files.exists(man) || Files.size(rtxt) == 0) continue;
            String pkg = packageOf(man);
            if (pkg == null || pkg.equals(appPkg)) continue;
            Map<String, TreeSet<String>> types = byPkg.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                Matcher m = R_LINE.matcher(line);
                if (!m.find()) continue;
                String key = m.group(2) + " " + m.group(3);
                // Only symbols present in the app's R.txt are written, with the app's values; the
                // rest are logged and left out.
                if (!values.containsKey(key)) {
                    log.println("left out of " + pkg + ".R (no such resource now): " + key);
                    continue;
                }
                types.computeIfAbsent(m.group(2), k -> new TreeSet<>()).add(m.group(3));
            }
        }
        for (Map.Entry<String, Map<String, TreeSet<String>>> e : byPkg.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String name : t.getValue()) {
                    String[] v = values.get(t.getKey() + " " + name).split("\\|", 2);
                    // The literal text is copied as it was, so int[] Bar with value { 0x7f040001 }
                    // becomes public static final int[] Bar = { 0x7f040001 };
                    if (v[0].equals("int[]")) {
                        sb.append("    public static final int[] ").append(name).append(" = ").append(v[1]).append(";\n");
                    } else {
                        sb.append("    public static final int ").append(name).append(" = ").append(v[1]).append(";\n");
                    }
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path f = rOut.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        String extra = opt.getOrDefault("extraR", "");
        // extraR is a comma-separated list of packages; each gets a copy of the swapped app R.java
        // with only its first package line changed, so those packages see the same ids.
        if (!extra.isBlank()) {
            Path appR = rOut.resolve(appPkg.replace('.', '/')).resolve("R.java");
            String text = read(appR);
            for (String pkg : extra.split(",")) {
                pkg = pkg.trim();
                if (pkg.isEmpty()) continue;
                Path f = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
                Files.createDirectories(f.getParent());
                Files.write(f, text.replaceFirst("package " + Pattern.quote(appPkg) + ";", "package " + pkg + ";")
                        .getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Takes the first package="..." found anywhere in the file by regex, not by XML parsing, and
     * returns null when there is none.
     */
    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(read(manifest));
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- files

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    /**
     * Reverse order puts each child before its folder, so every folder is empty when it is
     * deleted; a missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    // ---------------------------------------------------------------- type ids aapt 1 cannot place

    /**
     * aapt 1 requires "attr" to be the package's first type (id 0x01). When the app's public.xml pins another type
     * at 0x01 (ids written into the code by a build that numbered types alphabetically: anim 0x01, attr 0x04),
     * that type is pinned at the attrs' id (or a free one) for aapt, and the two type ids are swapped back in
     * everything aapt wrote: resources.ap_ (resources.arsc and the compiled XML), R.java and R.txt.
     */
    static final class TypeSwap {
        /**
         * Captures the type name and type byte of each 0x7f public entry, e.g. id="0x7f040012"
         * gives 0x04; the pattern needs the attributes in the order type, name, id.
         */
        static final Pattern PUBLIC = Pattern.compile("<public\\s+type=\"([^\"]+)\"\\s+name=\"[^\"]+\"\\s+id=\"0x7f([0-9a-fA-F]{2})[0-9a-fA-F]{4}\"");
        final int a = 0x01;
        /**
         * The type id that aapt sees in place of 0x01; a and b are exchanged in both directions.
         */
        final int b;

        TypeSwap(int b) { this.b = b; }

        /**
         * Returns null when there is no public.xml; ids keeps the last type byte seen for each
         * type name.
         */
        static TypeSwap of(Path appRes) throws IOException {
            Path pub = appRes.resolve("values/public.xml");
            if (!Files.exists(pub)) return null;
            Map<String, Integer> ids = new HashMap<>();
            Matcher m = PUBLIC.matcher(read(pub));
            while (m.find()) ids.put(m.group(1), Integer.parseInt(m.group(2), 16));
            // No swap is needed when nothing is pinned at 0x01 or when attr itself is.
            if (!ids.containsValue(0x01) || Integer.valueOf(0x01).equals(ids.get("attr"))) return null;
            // attr keeps its pinned id; unpinned, it takes 0x04 (attr's id when types are numbered by name), or the
            // first free id
            int b = ids.containsKey("attr") ? ids.get("attr") : ids.containsValue(0x04) ? 0x02 : 0x04;
            while (!ids.containsKey("attr") && ids.containsValue(b)) b++;
            // E.g. anim pinned at 0x01, attr unpinned and nothing at 0x04 gives b=0x04; if 0x04 is
            // taken, the search starts at 0x02 and steps up past each taken id.
            log.println("type swap: public.xml pins a non-attr type at 0x01; aapt gets it at 0x" + Integer.toHexString(b));
            return new TypeSwap(b);
        }

        /**
         * Only ids with package byte 0x7f change, and only their type byte; with b=0x04,
         * 0x7f010003 becomes 0x7f040003 and 0x7f040002 becomes 0x7f010002. Applying it twice gives
         * back the original, which is why the same mapping serves both before and after aapt.
         */
        int swap(int v) {
            if ((v >>> 24) != 0x7f) return v;
            int t = (v >>> 16) & 0xff;
            if (t == a) return (v & 0xff00ffff) | (b << 16);
            if (t == b) return (v & 0xff00ffff) | (a << 16);
            return v;
        }

        /** A copy of the app's res/ whose public.xml has the two type ids exchanged. */
        Path patchedRes(Path work, Path appRes) throws IOException {
            // Rebuilt from scratch under work/app-res on each run so edits to the app's res are
            // picked up; only public.xml differs from the original.
            Path copy = work.resolve("app-res");
            deleteTree(copy);
            try (Stream<Path> s = Files.walk(appRes)) {
                for (Path f : s.collect(Collectors.toList())) {
                    Path to = copy.resolve(appRes.relativize(f).toString());
                    if (Files.isDirectory(f)) Files.createDirectories(to);
                    else Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Path pub = copy.resolve("values/public.xml");
            Files.write(pub, swapHex(read(pub)).getBytes(StandardCharsets.UTF_8));
            return copy;
        }

        /**
         * Every 0x7f followed by six hex digits goes through swap and is written back as
         * lower-case eight-digit hex, e.g. 0x7F010003 becomes 0x7f040003 when b=0x04.
         */
        String swapHex(String text) {
            Matcher m = Pattern.compile("0x7f([0-9a-fA-F]{6})").matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swap((int) Long.parseLong("7f" + m.group(1), 16))));
            m.appendTail(sb);
            return sb.toString();
        }

        void apply(Path work, Path rJava) throws IOException {
            // R.java and R.txt are text, so the hex rewrite is enough; resources.ap_ needs the
            // binary rewrite below.
            for (Path f : Arrays.asList(rJava, work.resolve("R.txt"))) {
                if (Files.exists(f)) Files.write(f, swapHex(read(f)).getBytes(StandardCharsets.UTF_8));
            }
            Path apk = work.resolve("resources.ap_");
            Path tmp = work.resolve("resources.ap_.tmp");
            // Each entry is read whole, patched in place through a little-endian buffer (the byte
            // order of Android's binary resource formats), and written to a temporary zip that
            // then replaces resources.ap_; compiled XML is recognised by chunk type 0x0003 at its
            // start.
            try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(apk.toFile());
                 java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(tmp))) {
                for (ZipEntry e : Collections.list(in.entries())) {
                    byte[] data;
                    try (InputStream is = in.getInputStream(e)) { data = is.readAllBytes(); }
                    java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    if (e.getName().equals("resources.arsc")) table(buf);
                    else if (e.getName().endsWith(".xml") && data.length > 8 && buf.getShort(0) == 0x0003) xml(buf);
                    ZipEntry n = new ZipEntry(e.getName());
                    n.setMethod(e.getMethod());
                    // ZipOutputStream needs size, compressed size and CRC set before putNextEntry
                    // for a STORED entry, and computes them itself for deflated ones.
                    if (e.getMethod() == ZipEntry.STORED) {
                        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                        crc.update(data);
                        n.setSize(data.length);
                        n.setCompressedSize(data.length);
                        n.setCrc(crc.getValue());
                    }
                    out.putNextEntry(n);
                    out.write(data);
                    out.closeEntry();
                }
            }
            Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        }

        /**
         * Data is swapped only for value types that hold a resource id: reference 0x01, attribute
         * 0x02, dynamic reference 0x07 and dynamic attribute 0x08; integers and colours keep their
         * data even when they start with 0x7f.
         */
        void value(java.nio.ByteBuffer buf, int at) { // Res_value: size(2) res0(1) dataType(1) data(4)
            int type = buf.get(at + 3) & 0xff;
            if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) buf.putInt(at + 4, swap(buf.getInt(at + 4)));
        }

        /**
         * Steps through the top-level chunks after the table header using each chunk's size field
         * at offset 4, and patches each package chunk (0x0200).
         */
        void table(java.nio.ByteBuffer buf) {
            int headerSize = buf.getShort(2) & 0xffff;
            for (int at = headerSize; at < buf.limit(); at += buf.getInt(at + 4)) {
                if ((buf.getShort(at) & 0xffff) == 0x0200) pkg(buf, at);
            }
        }

        void pkg(java.nio.ByteBuffer buf, int start) {
            int headerSize = buf.getShort(start + 2) & 0xffff, size = buf.getInt(start + 4);
            // A package header holds the chunk header (8 bytes), the package id (4) and a 256-byte
            // UTF-16 name, then typeStrings, an offset from the package start.
            int typeStrings = start + buf.getInt(start + 8 + 4 + 256);
            // the type names: exchange the offsets of strings a-1 and b-1
            int pool = typeStrings, off = pool + (buf.getShort(pool + 2) & 0xffff);
            // The pool's offset array starts right after its header, and type id t is named by
            // string t-1, so swapping two offsets swaps the two type names.
            int sa = buf.getInt(off + 4 * (a - 1)), sb = buf.getInt(off + 4 * (b - 1));
            buf.putInt(off + 4 * (a - 1), sb);
            buf.putInt(off + 4 * (b - 1), sa);
            // Walks every chunk inside the package; type spec (0x0202) and type (0x0201) chunks
            // hold their type id in the byte at offset 8.
            for (int at = start + headerSize; at < start + size; at += buf.getInt(at + 4)) {
                int type = buf.getShort(at) & 0xffff;
                if (type == 0x0202) { // type spec
                    buf.put(at + 8, (byte) swapType(buf.get(at + 8) & 0xff));
                } else if (type == 0x0201) { // type
                    buf.put(at + 8, (byte) swapType(buf.get(at + 8) & 0xff));
                    // In a type chunk, the int at 12 is the entry count and the int at 16 the
                    // entry data offset from the chunk start; the offset table follows the header,
                    // and -1 marks an entry absent from this configuration.
                    int hs = buf.getShort(at + 2) & 0xffff, count = buf.getInt(at + 12), entries = at + buf.getInt(at + 16);
                    for (int i = 0; i < count; i++) {
                        int o = buf.getInt(at + hs + 4 * i);
                        if (o == -1) continue;
                        // Each entry begins with its size and flags; a simple entry's value
                        // follows right after its size bytes.
                        int e = entries + o, esize = buf.getShort(e) & 0xffff, flags = buf.getShort(e + 2) & 0xffff;
                        if ((flags & 0x0001) != 0) { // map entry: parent, count, then name + value pairs
                            // The parent id is at 8 and the item count at 12; each 12-byte item
                            // holds a name id, often an attr id, and a value, and both are
                            // swapped.
                            buf.putInt(e + 8, swap(buf.getInt(e + 8)));
                            int n = buf.getInt(e + 12);
                            for (int k = 0, mp = e + esize; k < n; k++, mp += 12) {
                                buf.putInt(mp, swap(buf.getInt(mp)));
                                value(buf, mp + 4);
                            }
                        } else {
                            value(buf, e + esize);
                        }
                    }
                }
            }
        }

        /**
         * The same exchange as swap, on a bare type byte.
         */
        int swapType(int t) { return t == a ? b : t == b ? a : t; }

        /**
         * Walks the chunks of compiled XML: the resource map holds attr ids for attribute names,
         * all swapped; a start element's extension gives attribute start, size and count at 8, 10
         * and 12, with each attribute's value at 12; CDATA has its value after a 4-byte string
         * index.
         */
        void xml(java.nio.ByteBuffer buf) {
            int headerSize = buf.getShort(2) & 0xffff;
            for (int at = headerSize; at < buf.limit(); at += buf.getInt(at + 4)) {
                int type = buf.getShort(at) & 0xffff, hs = buf.getShort(at + 2) & 0xffff, size = buf.getInt(at + 4);
                if (type == 0x0180) { // resource map
                    for (int p = at + hs; p < at + size; p += 4) buf.putInt(p, swap(buf.getInt(p)));
                } else if (type == 0x0102) { // start element: attributes
                    int ext = at + hs;
                    int attrStart = buf.getShort(ext + 8) & 0xffff, attrSize = buf.getShort(ext + 10) & 0xffff;
                    int count = buf.getShort(ext + 12) & 0xffff;
                    for (int k = 0; k < count; k++) value(buf, ext + attrStart + k * attrSize + 12);
                } else if (type == 0x0104) { // CDATA
                    value(buf, at + hs + 4);
                }
            }
        }
    }
}
