/*
 * Prepares AAR dependencies and Android resources for a JDK-only Maven build. main extracts each
 * AAR once into target/aar/<group-artifact>, copies its jars into target/classes or
 * target/test-classes, and collects its res directory and package. aapt runs only after that loop,
 * because its -S list and --extra-packages depend on every AAR. The properties file is written
 * last, so it names the apk that aapt has just built.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources), JDK only.
 * 1. Unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
 *    target/test-classes), since Maven puts no AAR on a class path.
 * 2. Runs aapt once over the app's res and every AAR's res: R for the manifest package, the
 *    app packages named in R_PACKAGES and each AAR package with resources, plus the resource apk.
 * 3. Writes com/android/tools/test_config.properties so that Robolectric loads the app.
 * Arguments: project base dir, framework-res.apk.
 */
public class AarStep {
    /** App packages other than the manifest's whose code reads their own R. */
    static final String[] R_PACKAGES = {
        "com.syteza.ngaridoctor.patient", "com.syteza.ngaridoctor.appoint", "com.syteza.ngaridoctor.recipe",
        "com.syteza.ngaridoctor.inquire", "com.syteza.ngaridoctor.consult", "com.syteza.ngaridoctor.remoteclinic",
        "com.syteza.ngaridoctor.examine", "com.hyphenate.easeui", "com.syteza.ngaridoctor.lightlive",
        "com.syteza.ngaridoctor.settings", "com.syteza.ngaridoctor.resources", "com.syteza.ngaridoctor.select",
        "com.android.syslib", "com.normeno", "com.syteza.ngaridoctor.consultation", "com.syteza.ngaridoctor.article",
        "com.syteza.ngaridoctor.live", "com.selrozo.fm.doctor.ui"};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        // A missing list file yields an empty set, so the step still runs when there are no AARs.
        Set<String> compile = readPaths(target.resolve("aars-compile.txt"));
        Set<String> test = readPaths(target.resolve("aars-test.txt"));
        // An AAR named in both lists stays a compile AAR: it is removed from the test set and its
        // classes go to target/classes.
        test.removeAll(compile);

        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(R_PACKAGES));
        for (String aar : concat(compile, test)) {
            Path dir = target.resolve("aar").resolve(folderName(aar));
            // The .done marker is created only after unzip returns. An extraction that threw is
            // therefore redone on the next run, while finished ones are skipped.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(Paths.get(aar), dir);
                Files.createFile(dir.resolve(".done"));
            }
            Path out = target.resolve(compile.contains(aar) ? "classes" : "test-classes");
            Files.createDirectories(out);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    for (Path jar : libs) jars.add(jar);
                }
            // Jars are unzipped in order with REPLACE_EXISTING, so a class present in two jars
            // ends up as the copy from the jar handled last.
            for (Path jar : jars) unzip(jar, out);
            // A res tree holding only empty directories counts as no resources, and an empty R.txt
            // counts as no R. Either condition alone gives the AAR's package an R, which then
            // requires its AndroidManifest.xml to name a package.
            boolean hasRes = Files.isDirectory(dir.resolve("res")) && hasFiles(dir.resolve("res"));
            boolean hasR = Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0;
            if (hasRes) resDirs.add(dir.resolve("res").toString());
            if (hasRes || hasR) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        String appPackage = manifestPackage(manifest);
        // The manifest's own package gets its R through -M, so it is dropped from the extra
        // packages even when R_PACKAGES or an AAR names it.
        packages.remove(appPackage);
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        // -f overwrites existing output, -m puts R.java in package directories under -J, and
        // --auto-add-overlay accepts resources that exist only in a later -S directory.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        // The app's res comes first and AAR res dirs follow in AAR order. When several directories
        // hold the same resource, aapt lets the leftmost -S win.
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString());
        }
        cmd.addAll(Arrays.asList("-I", frameworkRes, "-J", rDir.toString(), "-F", apk.toString(),
                "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output to the build log. A non-zero exit stops the build with the
        // full command line in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + manifest,
                "android_resource_apk=" + apk,
                "android_custom_package=" + appPackage));
    }

    static Set<String> readPaths(Path file) throws IOException {
        Set<String> paths = new LinkedHashSet<>();
        if (!Files.exists(file)) return paths;
        // The whole text is trimmed, then split on File.pathSeparator (':' on Unix, ';' on
        // Windows). Empty pieces are dropped, and the LinkedHashSet keeps first-seen order without
        // duplicates.
        for (String p : new String(Files.readAllBytes(file)).trim().split(File.pathSeparator))
            if (!p.isEmpty()) paths.add(p);
        return paths;
    }

    static List<String> concat(Set<String> a, Set<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    /** group-artifact from the local repository path .../group/path/artifact/version/file.aar */
    static String folderName(String aar) {
        // Example: .../repository/org/demo/ui/widget/1.2/widget-1.2.aar gives group org.demo.ui
        // and artifact widget, so the result is org.demo.ui-widget. If no ancestor is named
        // repository, the group runs up to the file-system root.
        Path p = Paths.get(aar);
        Path versionDir = p.getParent(), artifactDir = versionDir.getParent();
        List<String> group = new ArrayList<>();
        for (Path g = artifactDir.getParent(); g != null && !g.getFileName().toString().equals("repository"); g = g.getParent())
            group.add(0, g.getFileName().toString());
        return String.join(".", group) + "-" + artifactDir.getFileName();
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Reads the manifest as UTF-8 and takes the first package="..." attribute, allowing spaces
        // around the equals sign; a manifest without one throws.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path leaves out, such as names containing ../, are
                // skipped, and so is everything under META-INF/.
                Path dest = out.resolve(e.getName()).normalize();
                if (!dest.startsWith(out) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) { Files.createDirectories(dest); continue; }
                // Parent directories are created here, since a zip need not list directory entries
                // before its files.
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
