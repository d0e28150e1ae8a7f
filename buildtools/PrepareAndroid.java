import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by maven-antrun-plugin (phase initialize). Maven puts no AAR on a class path and
 * there is no Android Gradle plugin here, so this program does their part:
 * <ol>
 *   <li>unpacks each AAR's classes.jar and libs/*.jar into the class output folder, so that the
 *   Kotlin and Java compilers and the tests see the classes (META-INF/*.kotlin_module kept);</li>
 *   <li>copies each AAR's res/ folder, adapted to Debian's aapt (Android 10 framework), and
 *   notes its package;</li>
 *   <li>runs aapt over the app's own res/ with the AAR resources as overlays: it writes the R
 *   classes of the app, of the packages the sources import, and of every AAR, and the resource
 *   APK that Robolectric loads.</li>
 * </ol>
 * Arguments: aarPaths(path.separator list) classesDir workDir manifest resDir rJavaDir apkOut
 * frameworkApk extraPackages(colon list)
 */
public class PrepareAndroid {
    public static void main(String[] a) throws Exception {
        List<String> aars = new ArrayList<>();
        for (String p : a[0].split(File.pathSeparator)) if (p.endsWith(".aar")) aars.add(p);
        Collections.sort(aars);
        Path classes = Paths.get(a[1]), work = Paths.get(a[2]);
        Files.createDirectories(classes);
        deleteTree(work.resolve("res"));
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>(Arrays.asList(a[8].split(":")));
        for (String aar : aars) {
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path resOut = work.resolve("res").resolve(name);
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                    ZipEntry e = en.nextElement();
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unjar(in, classes); }
                    } else if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (pm.find()) packages.add(pm.group(1));
                    } else if (n.startsWith("res/") && !e.isDirectory() && keepRes(n)) {
                        Path out = resOut.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) data = adapt(new String(data, "UTF-8")).getBytes("UTF-8");
                        Files.write(out, data);
                        hasRes = true;
                    }
                }
            }
            if (hasRes) resDirs.add(resOut.resolve("res").toString());
        }
        Path rDir = Paths.get(a[5]);
        Files.createDirectories(rDir);
        Files.createDirectories(Paths.get(a[6]).getParent());
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors", "-J", rDir.toString(), "-M", a[3],
                "-S", a[4]));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.addAll(Arrays.asList("-I", a[7], "-F", a[6], "--extra-packages",
                String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        try (var files = Files.walk(rDir)) {
            for (Path r : (Iterable<Path>) files.filter(f -> f.endsWith("R.java"))::iterator) addLStar(r);
        }
    }

    /** Styleables that listed android:lStar (dropped for aapt). */
    static final Set<String> LSTAR_STYLEABLES = new TreeSet<>();

    /**
     * Puts android:lStar (API 31, unknown to Debian's aapt) back into the styleables that listed it,
     * in attribute order, so that code reading R.styleable.X_android_lStar finds its index.
     */
    static void addLStar(Path r) throws IOException {
        String java = new String(Files.readAllBytes(r), "UTF-8");
        for (String name : LSTAR_STYLEABLES) {
            Matcher am = Pattern.compile("(public static final int\\[\\] " + name + " = \\{)([^}]*)\\};").matcher(java);
            if (!am.find() || java.contains(" " + name + "_android_lStar ")) continue;
            List<String> ids = new ArrayList<>(Arrays.asList(am.group(2).trim().split("\\s*,\\s*")));
            int at = 0;
            while (at < ids.size() && Long.decode(ids.get(at)) < 0x01010647L) at++;
            ids.add(at, "0x01010647");
            String array = am.group(1) + " " + String.join(", ", ids) + " };\n        public static final int "
                    + name + "_android_lStar = " + at + ";";
            java = java.substring(0, am.start()) + array + java.substring(am.end());
            Matcher im = Pattern.compile("(public static final int " + name + "_(?!android_lStar )\\w+ = )(\\d+);").matcher(java);
            StringBuilder sb = new StringBuilder();
            while (im.find()) {
                int i = Integer.parseInt(im.group(2));
                im.appendReplacement(sb, im.group(1) + (i >= at ? i + 1 : i) + ";");
            }
            im.appendTail(sb);
            java = sb.toString();
        }
        Files.write(r, java.getBytes("UTF-8"));
    }

    /** Debian's aapt knows the Android 10 framework: newer qualifiers and attributes go. */
    static boolean keepRes(String n) {
        Matcher m = Pattern.compile("-v(\\d+)").matcher(n.split("/")[1]);
        return !(m.find() && Integer.parseInt(m.group(1)) > 29);
    }

    static String adapt(String xml) {
        // aapt2 forgives an attribute listed twice in one declare-styleable; aapt does not.
        Matcher m = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            Matcher nm = Pattern.compile("name=\"(\\w+)\"").matcher(m.group());
            if (m.group().contains("\"android:lStar\"") && nm.find()) LSTAR_STYLEABLES.add(nm.group(1));
            Matcher am = Pattern.compile("(?s)\\s*<attr name=\"([^\"]+)\"(\\s*/>|.*?</attr>)").matcher(m.group());
            StringBuilder block = new StringBuilder();
            while (am.find()) am.appendReplacement(block, seen.add(am.group(1)) ? Matcher.quoteReplacement(am.group()) : "");
            am.appendTail(block);
            m.appendReplacement(sb, Matcher.quoteReplacement(block.toString()));
        }
        m.appendTail(sb);
        return sb.toString().replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                // a framework attribute is declared by the framework: aapt refuses a format here
                .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                // aapt needs an id declared before a layout refers to it
                .replaceAll("=\"@id/", "=\"@+id/")
                .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>")
                .replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"float\">$2</item>")
                .replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<item name=\"android:lStar\">[^<]*</item>", "");
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith("module-info.class") || n.equals("META-INF/MANIFEST.MF")) continue;
            Path out = dir.resolve(n).normalize();
            if (!out.startsWith(dir)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
