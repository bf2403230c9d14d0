/*
 * Stages a copy of the manifest and res/ in a scratch folder beside the output apk, then adds a
 * package.json and a public.xml built by reflection from R. ApkModuleXmlEncoder then builds the
 * apk from that folder. The steps must run in this order. The folder is wiped first because the
 * copies refuse to overwrite. public.xml is written only after res/ is copied, into the values
 * folder that the copy created.
 */
package com.appodeal.ads.adapters.mintegral;

import com.reandroid.apk.ApkModuleXmlEncoder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Build glue for the host: packages AndroidManifest.xml and res/ into an apk that Robolectric
 * reads, every resource at the id that R gives it. Debian's aapt (v1) can't: it wants type 0x01 to
 * be attr, and R puts anim there. The ids come from R itself, written as a public.xml.
 * Arguments: the folder holding AndroidManifest.xml and res/, and the apk to write.
 */
public final class PackageResources {

    private PackageResources() {}

    public static void main(String[] args) throws IOException {
        Path main = Path.of(args[0]);
        File apk = new File(args[1]);
        // The staging folder sits next to the apk, so it is rebuilt from scratch on each run and
        // is never removed afterwards.
        Path dir = apk.toPath().resolveSibling("resources-staging");
        Path pkg = dir.resolve("resources/package_1");
        Path res = pkg.resolve("res");
        deleteAll(dir);
        copyAll(main.resolve("res"), res);
        Files.copy(main.resolve("AndroidManifest.xml"), dir.resolve("AndroidManifest.xml"));
        String name = R.class.getPackageName();
        // package_id 127 is 0x7f in hex, the top byte that the ids in R are checked against in
        // RTest.
        Files.writeString(pkg.resolve("package.json"),
                "{\"package_id\":127,\"package_name\":\"" + name + "\"}\n");
        // This needs res/values to exist in the source; otherwise the write fails with
        // NoSuchFileException.
        Files.writeString(res.resolve("values/public.xml"), publicXml());
        ApkModuleXmlEncoder encoder = new ApkModuleXmlEncoder();
        encoder.scanDirectory(dir.toFile());
        encoder.getApkModule().writeApk(apk);
    }

    private static String publicXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                try {
                    // Each public static int of each nested R class becomes one entry, typed by
                    // the nested class's simple name and printed as eight hex digits; a value of
                    // 255, for example, prints as 0x000000ff.
                    xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n",
                            type.getSimpleName(), field.getName(), field.getInt(null)));
                } catch (IllegalAccessException e) {
                    // getFields returns only public fields, so this catch is not expected to run;
                    // it turns the checked exception into an unchecked one.
                    throw new IllegalStateException(e);
                }
            }
        }
        return xml.append("</resources>\n").toString();
    }

    private static void copyAll(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The walk yields the source root first; it relativizes to an empty path, so `to`
                // itself is created before any file is copied into it.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }

    private static void deleteAll(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            // A reverse sort puts each child before its parent, since dir/a/b compares greater
            // than dir/a; Files.delete would fail on a folder that is not yet empty.
            for (Path path : (Iterable<Path>) paths.sorted((a, b) -> b.compareTo(a))::iterator) {
                Files.delete(path);
            }
        }
    }
}
