/*
 * Turns the project's Android sources into what the JVM tests need. main reads the AAR list,
 * merges each AAR's classes into target/classes and copies its rewritten res/ tree to
 * target/aar/<name>/res. It then hands every resource directory to one aapt run, which writes
 * resources.ap_ and, when any AAR supplied resources, R.java files. The AAR loop must finish
 * before the command is built, since it fills resDirs and packages in step. The properties file is
 * written last, and only after aapt exits with status 0.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (generate-sources): unpacks the AAR dependencies (classes into
 * target/classes, res/ into target/aar), runs Debian's aapt over the manifest, src/main/res,
 * the AARs' res and src/main/assets, writes R.java for the AARs' packages and the
 * test_config.properties that tells Robolectric where the manifest and resource table are.
 * Arguments: project directory, framework-res.apk.
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        // Made absolute so the paths passed to aapt and written into the properties file do not
        // depend on the working directory.
        Path base = Path.of(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path aarDir = target.resolve("aar");
        Files.createDirectories(classes);

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The list holds AAR paths joined by the platform path separator, e.g. "/m/a.aar:/m/b.aar"
        // on Linux gives two entries. An empty file gives no entries, rather than the single empty
        // path that split would return.
        String list = Files.readString(target.resolve("aar-list.txt")).trim();
        for (String aar : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            // e.g. "core-1.2.aar" gives "core-1.2", so its resources go to
            // target/aar/core-1.2/res.
            String name = new File(aar).getName().replace(".aar", "");
            Path res = aarDir.resolve(name).resolve("res");
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    if (e.getName().equals("classes.jar")) {
                        // Classes from every AAR land in the same tree; a class path seen again
                        // overwrites the earlier copy.
                        unpackJar(zip.getInputStream(e), classes);
                    } else if (e.getName().startsWith("res/") && !e.isDirectory()) {
                        // substring(4) drops the "res/" prefix: "res/values/values.xml" becomes
                        // values/values.xml under this AAR's res directory.
                        Path out = res.resolve(e.getName().substring(4));
                        Files.createDirectories(out.getParent());
                        // The decoded text is used only for XML. Other files are copied from a
                        // fresh stream byte for byte, so binary resources such as images are not
                        // altered by a UTF-8 round trip.
                        String text = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        if (e.getName().endsWith(".xml")) {
                            // Rewrites each <id name="x"/> into <item type="id" name="x"/>, then
                            // deletes every android:lStar attribute and every <attr
                            // name="android:lStar"/> declaration before aapt reads the file.
                            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    .replaceAll("\\s*android:lStar=\"[^\"]*\"", "")
                                    .replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
                            Files.writeString(out, text);
                        } else {
                            Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    } else if (e.getName().equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        // The first package="..." in the AAR manifest names the package whose R
                        // class is generated for these resources.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) {
                            pkg = m.group(1);
                        }
                    }
                }
            }
            // An AAR without resources or without a package contributes classes only; adding to
            // both lists together keeps them the same length.
            if (Files.isDirectory(res) && pkg != null) {
                resDirs.add(res.toString());
                packages.add(pkg);
            }
        }

        Path gen = target.resolve("generated-sources").resolve("aapt");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // -f overwrites an existing resources.ap_, and --auto-add-overlay lets the later -S
        // directories add resources, not only override existing ones. src/main/res comes first
        // because aapt gives the leftmost -S directory precedence when the same resource appears
        // twice.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString(), "-F", apk.toString()));
        if (!packages.isEmpty()) {
            // -m creates the package folders under the -J directory. One R.java is written for the
            // first package and one for each extra package, e.g. [a.x, b.y, c.z] gives
            // --custom-package a.x --extra-packages b.y:c.z. When no AAR has resources, no R.java
            // is generated at all.
            cmd.addAll(List.of("-m", "-J", gen.toString(), "--custom-package", packages.get(0)));
            if (packages.size() > 1) {
                cmd.addAll(List.of("--extra-packages", String.join(":", packages.subList(1, packages.size()))));
            }
        }
        // inheritIO sends aapt's messages to the build's own output; a non-zero exit aborts the
        // build with the full command in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }

        // Placed under test-classes at the classpath location Robolectric reads its config from;
        // the custom package is fixed rather than taken from the AARs.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.zk.chameleon.channel\n");
    }

    /**
     * Copies only the .class entries of a jar stream into dir, keeping their package folders.
     * Files.copy reads the ZipInputStream to the end of the current entry, so each file gets
     * exactly that entry's bytes.
     */
    private static void unpackJar(InputStream in, Path dir) throws Exception {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = jar.getNextEntry()) != null) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) {
                    continue;
                }
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
