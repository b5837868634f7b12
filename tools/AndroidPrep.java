// Build step run by Maven (exec-maven-plugin, generate-sources): turns the Android libraries into
// what a plain JVM build can use, as the Android Gradle plugin would. JDK only.
//  1. unzips each AAR's classes.jar and libs/*.jar into the class folder (test-only AARs into test-classes);
//  2. copies each AAR's res/ (with the rewrites Debian's aapt needs) and assets/;
//  3. runs aapt over the app's and the libraries' resources: com.galberio.eventapp.R and target/resources.ap_;
//  4. writes an R class for each library package without one in src/main/java, its inner classes extending the app's;
//  5. writes Robolectric's test_config.properties;
//  6. copies src/main/java into target/src-main, leaving out the files the pom lists as not yet compiling.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Everything runs in one pass of main, which takes the project folder and an optional
 * whitespace-separated list of source paths to leave out. The AAR loop fills two collections, the
 * res folders and the manifest packages, which the aapt command and the R-class writing read
 * afterwards, so the loop must finish first. aapt must have written the app's R.java before its
 * inner class names can be read back for the library R classes. rewriteRes edits extracted
 * resources in place before aapt sees them, and unzip, copyTree and deleteTree do the file work
 * for every step.
 */
public class AndroidPrep {
    static final String APP_PACKAGE = "com.galberio.eventapp";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Set<String> excluded = new HashSet<>(Arrays.asList(args.length > 1 ? args[1].trim().split("\\s+") : new String[0]));
        Path target = base.resolve("target");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path work = target.resolve("aar");
        Path gen = target.resolve("generated-sources/r");
        // The work and generated folders are wiped so that files from older runs don't survive;
        // classes and test-classes are kept, and extracted classes simply overwrite what is there.
        deleteTree(work); deleteTree(gen);
        Files.createDirectories(classes); Files.createDirectories(testClasses); Files.createDirectories(gen);

        List<String> resDirs = new ArrayList<>();
        // A TreeSet keeps packages sorted and counts a package shared by several AARs once.
        Set<String> packages = new TreeSet<>();
        Path assets = work.resolve("assets");
        Files.createDirectories(assets);
        for (String scope : new String[] {"main", "test"}) {
            Path dir = target.resolve("aars/" + scope);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            // Sorting by file name makes the extraction order repeatable, and with it which AAR's
            // copy of a file wins, since later ones overwrite earlier ones.
            try (Stream<Path> s = Files.list(dir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path out = work.resolve(name);
                unzip(aar, out);
                // Test-scope AARs contribute only classes; the check below skips their resources,
                // assets and packages.
                Path classOut = scope.equals("main") ? classes : testClasses;
                if (Files.exists(out.resolve("classes.jar"))) unzip(out.resolve("classes.jar"), classOut);
                if (Files.isDirectory(out.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(out.resolve("libs"))) {
                        for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(jar, classOut);
                    }
                }
                if (!scope.equals("main")) continue;
                Path res = out.resolve("res");
                if (Files.isDirectory(res)) { rewriteRes(res); resDirs.add(res.toString()); } // unzip makes folders only for files
                if (Files.isDirectory(out.resolve("assets"))) copyTree(out.resolve("assets"), assets);
                Path manifest = out.resolve("AndroidManifest.xml");
                if (Files.exists(manifest)) {
                    // Only the first package attribute is taken; a manifest without one adds
                    // nothing, so that library gets no R class.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        // The app's assets are copied after the libraries', so its files replace same-named
        // library files.
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);
        // Libraries that others build on come last, so that the more specific ones win where names overlap.
        resDirs.sort(Comparator.comparingInt(AndroidPrep::resRank).thenComparing(Comparator.naturalOrder()));

        // The app's own res folder is the first -S, ahead of every library folder in the sorted
        // order; -F writes the resource package that test_config points Robolectric at.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", gen.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.add("-A"); cmd.add(assets.toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO puts aapt's output in the build log, and a nonzero exit stops the run before
        // R.java is read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/') + "/R.java");
        // Dropping final from the inner classes lets the library R classes extend them; it must
        // happen before the pattern below, which only matches the non-final form.
        String r = Files.readString(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, r);
        List<String> inner = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
        while (m.find()) inner.add(m.group(1));
        Path src = base.resolve("src/main/java"), srcOut = target.resolve("src-main");
        for (String pkg : packages) {
            // Skips the app's package and any package that already has a hand-written R.java.
            if (pkg.equals(APP_PACKAGE) || Files.exists(src.resolve(pkg.replace('.', '/') + "/R.java"))) continue;
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // For package a.b and inner class string this writes "public static final class string
            // extends com.galberio.eventapp.R.string {}", so a.b.R.string.x resolves to the app's
            // inherited id field.
            for (String c : inner) sb.append("    public static final class ").append(c).append(" extends ").append(APP_PACKAGE).append(".R.").append(c).append(" {}\n");
            sb.append("}\n");
            Path f = gen.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");

        // Clearing the output first keeps deleted or newly excluded sources from lingering, which
        // is also why the copy below needs no REPLACE_EXISTING.
        deleteTree(srcOut);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Separators are turned into '/' so that relative paths match the excluded entries
                // on any platform.
                String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
                if (excluded.contains(rel)) continue;
                Path to = srcOut.resolve(rel);
                Files.createDirectories(to.getParent());
                Files.copy(f, to, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    /**
     * Lower ranks sort first: a path containing "/material-" gets 0, "/appcompat-" 1, "/core-1" or
     * "/core-ktx" 3, any other 2; the tests run in that order, so material is checked first.
     */
    static int resRank(String dir) {
        if (dir.contains("/material-")) return 0;
        if (dir.contains("/core-1") || dir.contains("/core-ktx")) return 3;
        if (dir.contains("/appcompat-")) return 1;
        return 2;
    }

    /** The rewrites that let Debian's aapt (Android 10) read these libraries' resources. */
    static void rewriteRes(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String x = Files.readString(f);
                // Both forms of an id element become <item type="id">, and format is removed from
                // attr declarations of android: names, whether it comes before or after the name.
                String y = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                // Outside values folders, plain @id/ references become @+id/, so the id is
                // declared where it is used.
                if (!f.getParent().getFileName().toString().startsWith("values")) y = y.replace("\"@id/", "\"@+id/");
                // Only files whose text actually changed are rewritten.
                if (!x.equals(y)) Files.writeString(f, y);
            }
        }
    }

    /** Unzips the files (folders only as they hold one), leaving out jar signatures. */
    static void unzip(Path jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // && binds tighter than ||, so this skips directory entries and META-INF files
                // ending in .SF.
                if (e.isDirectory() || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
                Path to = out.resolve(e.getName()).normalize();
                // After normalize, an entry whose name climbs out with ".." no longer starts with
                // out and is skipped.
                if (!to.startsWith(out)) continue;
                Files.createDirectories(to.getParent());
                // Copies the bytes of the current entry only; REPLACE_EXISTING lets a later jar
                // overwrite an earlier one's file.
                Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Going through toString lets the relative path be resolved against a folder on
                // another file system.
                Path t = to.resolve(from.relativize(f).toString());
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
