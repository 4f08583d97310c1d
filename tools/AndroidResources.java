/*
 * Unpacks the library archives into plain inputs for the JVM and aapt. main lists the .aar files
 * in each folder, and openAar unpacks their jars into a class folder. For main archives, openAar
 * also copies res/ files through copyResource and collects manifest package names. main then
 * builds one aapt command from those folders and names. Test archives only add classes, and one
 * whose file name also appears under main is skipped.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (JDK only): opens the AARs that maven-dependency-plugin copied to target/aars, puts their
 * classes on the class path (target/classes, test ones in target/test-classes), gathers their res/
 * for aapt and runs aapt, which writes R for the app and every library and the resource package
 * (with the assets) that Robolectric reads.
 * Arguments: project folder, build folder, framework-res.apk.
 */
public class AndroidResources {
    /**
     * Captures the quoted value of a package attribute, e.g. package="a.b" gives a.b.
     */
    static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
    /**
     * Matches an API qualifier at the end of a folder name, e.g. values-v31 gives 31.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        Path libraryRes = target.resolve("aar-res");
        Set<String> packages = new LinkedHashSet<>();
        List<Path> resDirs = new ArrayList<>();

        for (Path aar : list(target.resolve("aars/main"))) {
            // Each archive gets its own folder, e.g. foo-1.0.aar becomes aar-res/foo-1.0.
            Path res = libraryRes.resolve(aar.getFileName().toString().replace(".aar", ""));
            openAar(aar, target.resolve("classes"), res, packages);
            // The folder exists only if some res/ file was copied, so no empty -S folder is
            // passed.
            if (Files.isDirectory(res)) {
                resDirs.add(res);
            }
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            // Matching is by file name only, so a main copy's classes stay in target/classes
            // alone.
            if (Files.exists(target.resolve("aars/main").resolve(aar.getFileName()))) {
                continue;
            }
            openAar(aar, target.resolve("test-classes"), null, null);
        }
        // Dropped so no archive puts this name into --extra-packages.
        packages.remove("com.pelmezo.ludobestclub");

        Path generated = target.resolve("generated-sources/r");
        Files.createDirectories(generated);
        // -m writes R sources under -J, and --auto-add-overlay lets the library -S folders add
        // resources the project lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes,
                "-J", generated.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", project.resolve("src/main/res").toString(),
                "-A", project.resolve("src/main/assets").toString()));
        for (Path res : resDirs) {
            command.add("-S");
            command.add(res.toString());
        }
        command.add("--extra-packages");
        // Names are joined with colons, e.g. a.b and c.d give a.b:c.d.
        command.add(String.join(":", packages));
        // inheritIO sends aapt's output to this process's console, and a nonzero exit stops the
        // build.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    static List<Path> list(Path dir) throws IOException {
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (var stream = Files.list(dir)) {
                // Sorting keeps the archive order, and so the -S order, the same on every run.
                stream.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
        }
        return aars;
    }

    static void openAar(Path aar, Path classes, Path res, Set<String> packages) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // classes.jar and every jar under libs/ unpack into the same folder, so a later
                // entry replaces an earlier file with the same path.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unjar(in, classes);
                    }
                } else if (res != null && name.startsWith("res/")) {
                    copyResource(zip, entry, res);
                } else if (packages != null && name.equals("AndroidManifest.xml")) {
                    String manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    // Only the first match in the manifest is used.
                    Matcher m = PACKAGE.matcher(manifest);
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
    }

    static void unjar(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            String name = entry.getName();
            // Since && binds tighter than ||, this skips directories and META-INF entries except
            // those under META-INF/services/.
            if (entry.isDirectory() || name.startsWith("META-INF/") && !name.startsWith("META-INF/services/")) {
                continue;
            }
            Path out = classes.resolve(name);
            Files.createDirectories(out.getParent());
            // On a ZipInputStream, copy reads only the current entry's bytes.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // Three library forms that aapt v1 refuses: <id name="x"/>, folders for releases past its framework
    // (29), and core's android:lStar attribute, which becomes a float attribute keeping its R field name.
    static void copyResource(ZipFile zip, ZipEntry entry, Path res) throws IOException {
        // Keeps only files exactly one folder below res/, e.g. res/values/values.xml splits into
        // three parts.
        String[] parts = entry.getName().split("/");
        if (parts.length != 3) {
            return;
        }
        Matcher version = VERSION_QUALIFIER.matcher(parts[1]);
        // For example, values-v30 is dropped and values-v29 is kept.
        if (version.find() && Integer.parseInt(version.group(1)) > 29) {
            return;
        }
        Path out = res.resolve(parts[1]).resolve(parts[2]);
        Files.createDirectories(out.getParent());
        byte[] bytes = zip.getInputStream(entry).readAllBytes();
        // Text edits apply only to values folders, e.g. <id name="x"/> becomes <item type="id"
        // name="x"/>.
        if (parts[1].startsWith("values")) {
            String xml = new String(bytes, StandardCharsets.UTF_8)
                    .replaceAll("<id\\s+name=(\"[^\"]*\")\\s*/>", "<item type=\"id\" name=$1/>")
                    .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            bytes = xml.getBytes(StandardCharsets.UTF_8);
        }
        Files.write(out, bytes);
    }
}
