/*
 * Checks the archive helpers against real zip files written to a temporary folder. It covers
 * Unzipper in path and stream mode, with a prefix, exclusions and a null callback, and ApkBuilder
 * packing a folder. One Recorder implements both callback interfaces and logs each call as a
 * string, so tests can assert on the order and content of progress, success and failure events.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both onProgress overloads log the same format, so int and long progress read alike in
     * events.
     */
    static class Recorder implements UnzipCallback, BuildListener {
        final List<String> events = new ArrayList<>();
        public void onProgress(int done, int total) { events.add("progress " + done + "/" + total); }
        public void onProgress(long done, long total) { events.add("progress " + done + "/" + total); }
        public void success() { events.add("success"); }
        public void onError(IOException e) { events.add("error"); }
        public void onEmptyInput() { events.add("empty"); }
        public void onFailure() { events.add("failure"); }
    }

    /**
     * Arguments come in name, text pairs, and an odd count runs past the end of the array. Every
     * call creates the same file name, so it can be used once per test.
     */
    private File zip(String... namesAndTexts) throws IOException {
        File f = tmp.newFile("in.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                z.putNextEntry(new ZipEntry(namesAndTexts[i]));
                z.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    @Test
    public void unzipperExtractsStripsPrefixAndSkipsEntriesOutsideTarget() throws Exception {
        // The four entries cover a kept file, a nested file, an excluded name and a path that
        // climbs out of the target.
        File zip = zip("res/a.txt", "alpha", "res/sub/b.txt", "beta", "res/skip.me", "x", "../evil.txt", "bad");
        File out = tmp.newFolder("out");
        Recorder r = new Recorder();
        Unzipper u = new Unzipper(zip.getPath(), out.getPath(), r);
        // The prefix is cut from entry names, so res/a.txt lands as a.txt directly under out.
        u.prefix = "res/";
        u.setExcludeNames(Collections.singletonList("skip.me"));
        u.run();
        assertEquals("alpha", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(out, "sub/b.txt").exists());
        assertFalse(new File(out, "skip.me").exists());
        // The ../ entry must not be written beside the output folder.
        assertFalse(new File(out.getParentFile(), "evil.txt").exists());
        assertEquals("success", r.events.get(r.events.size() - 1));
        // Only the presence of a 1/1 line and a progress event first are checked, not the full
        // sequence.
        assertTrue(r.events.contains("progress 1/1"));
        assertTrue(r.events.get(0).startsWith("progress "));
    }

    @Test
    public void unzipperStreamModeExtractsAndReportsEmptyInput() throws Exception {
        File zip = zip("a.txt", "alpha");
        File out = tmp.newFolder("out");
        Recorder r = new Recorder();
        new Unzipper(new java.io.FileInputStream(zip), out.getPath(), r).run();
        assertTrue(new File(out, "a.txt").exists());
        assertTrue(r.events.contains("success"));
        Recorder empty = new Recorder();
        // A null stream is handed straight to unzipStream, which must report onEmptyInput instead
        // of throwing.
        new Unzipper((java.io.InputStream) null, out.getPath(), empty).unzipStream();
        assertTrue(empty.events.contains("empty"));
    }

    @Test
    public void unzipperWithoutCallbackExtractsAndClosesTheArchive() throws Exception {
        File zip = zip("a.txt", "alpha");
        File out = tmp.newFolder("out");
        new Unzipper(zip.getPath(), out.getPath(), null).unzipFile();
        assertTrue(new File(out, "a.txt").exists());
        // Lists the process's open descriptors through Linux /proc to show that unzipFile closed
        // the archive, even with no callback.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(zip.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void apkBuilderPacksFolderWithRelativeNamesAndStripsSo() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "lib").mkdirs();
        // The 3000 bytes make the final progress event read 3000/3000, so progress is counted in
        // bytes here.
        Files.write(new File(src, "classes.dex").toPath(), new byte[3000]);
        Files.write(new File(src, "lib/libgame.so").toPath(), new byte[10]);
        File apk = new File(tmp.getRoot(), "out/game.apk");
        Recorder r = new Recorder();
        ApkBuilder b = new ApkBuilder(src, apk.getPath(), r);
        b.stripSo = true;
        b.run();
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(apk)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        // With stripSo on, the .so file is dropped but its lib/ folder entry stays, and names are
        // relative to src.
        assertEquals(List.of("classes.dex", "lib/"), names);
        assertEquals("progress 3000/3000", r.events.get(r.events.size() - 2));
        assertEquals("success", r.events.get(r.events.size() - 1));
    }
}
