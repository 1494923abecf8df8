/*
 * End-to-end tests that start the host program in a separate JVM through Host, then check its
 * stdout and stderr. Stdout lists each device call with device-unit coordinates and the current
 * drawing state, and stderr carries the print object's log lines. Lines written to stdin answer
 * the host's prompts: property edits, blank lines that end a dialog or accept a default, menu
 * labels, and paper sizes. Each test gets its own temporary folder, so a profile or cache written
 * by one run is seen only by later runs in the same test. The tests rely on the built classes and
 * native library under target/ and on the probe.ProbePrint test class.
 */
package com.fensalor.print;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host's jobs and the README example, each run through the host program and its natives. */
class HostJobsTest {
    /**
     * The host prints this menu label and accepts it back. It picks the same function from stdin
     * during preview and through custom= on the command line.
     */
    static final String RESTORE = "恢复原始设置";
    /**
     * A new folder for each test; it is the working folder of every host run in that test.
     */
    @TempDir Path dir;

    private Host host() {
        return new Host(dir);
    }

    @Test
    void readmeExampleWritesALedgerThatPrints() throws Exception {
        // Group 1 is the Java source between <<'EOF' and EOF, and group 2 is the java command on
        // the following line. DOTALL lets the lazy .*? span lines and stop at the first EOF.
        Matcher m = Pattern.compile("<<'EOF'\n(.*?)\nEOF\n(java .*?)\n", Pattern.DOTALL)
            .matcher(Files.readString(Host.BASE.resolve("README.md"), UTF_8));
        assertTrue(m.find());
        Files.createDirectories(dir.resolve("run"));
        Files.writeString(dir.resolve("run/WriteLedger.java"), m.group(1));
        // The classpath is made absolute because the process runs in dir. Splitting on spaces
        // means no argument in the README command may itself contain a space.
        String[] cmd = m.group(2).replace("target/classes", Host.BASE.resolve("target/classes").toString()).split(" ");
        // The README's "java" is replaced with the launcher of the JVM running the tests.
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        assertEquals(0, new ProcessBuilder(cmd).directory(dir.toFile()).start().waitFor());
        // The arguments are the application, the document, the class name and then the job. The
        // data file is the one the README program wrote under run/.
        Host h = host().run("", "--data=run/sales.ldg", "demo", "sales", "Ledger", "print");
        // Each page begins with a heading of the form: page n/total job "title".
        assertTrue(h.out.startsWith("page 1/2 print \"Sales\""), h.out + h.err);
        assertTrue(h.out.contains("\"Half year\"") && h.out.contains("\"Page 2\""));
    }

    @Test
    void printsALedgerAcrossAndDownPages() throws Exception {
        Host h = host();
        h.write(Host.ledger(6, 150, 80), "l.ldg");
        // The empty class name makes the document name "ledger" choose the ledger class.
        h.run("", "--data=l.ldg", "demo", "ledger", "", "print");
        List<String> p = h.pages();
        // Two pages across by two down. Index i%2 is the position across and i/2 the position
        // down, so pages run across first.
        assertEquals(4, p.size(), h.out + h.err);
        assertTrue(p.get(0).startsWith("page 1/4 print \"Sheet\""));
        for (int i = 0; i < 4; i++) {
            String page = p.get(i);
            // Both pages across a band carry the same page number, i/2+1.
            assertTrue(page.contains("\"Top\"") && page.contains("\"Page " + (i / 2 + 1) + "\""), page);
            // The document header appears only on the top band and the footer only on the bottom
            // band.
            assertEquals(i < 2, page.contains("\"Head\""));
            assertEquals(i >= 2, page.contains("\"Signed:\""));
            // Column 0 and the header rows repeat on every page. The left pages end at H3 and the
            // right pages start at H4, and the second band resumes at R55.
            assertTrue(page.contains("\"H" + (i % 2 == 0 ? 3 : 4) + "\"") && page.contains("\"R" + (i < 2 ? 2 : 55) + "\""));
            // The merged "Half year" cell covers columns 1 and 2, so it is drawn only on the left
            // pages.
            assertEquals(i % 2 == 0, page.contains("\"Half year\" "));
        }
        assertTrue(p.get(0).contains("\"R54\"") && !p.get(0).contains("\"R55\"") && !p.get(0).contains("\"2/4\""));
        // the merged header cell spans columns 1 and 2, 300 points; the border is 1.2 points wide
        assertTrue(Pattern.compile("\"Half year\" \\d+ \\d+ in \\d+ \\d+ 10583 ").matcher(p.get(0)).find());
        // A 1.2-point border is 1.2 × 2540 / 72 ≈ 42.3 HIMETRIC, shown as 42.
        assertTrue(p.get(0).contains("width=42"));
    }

    @Test
    void previewRunsAMenuFunctionAndDrawsAgain() throws Exception {
        Host h = host();
        h.write(Host.ledger(3, 100, 5), "l.ldg");
        // The first two input lines answer the properties job by setting item 1.2 to red and then
        // finishing with a blank line. The menu label and the last blank line are read during
        // preview.
        h.run("1.2=#ff0000\n\n" + RESTORE + "\n\n", "--data=l.ldg", "demo", "doc", "Ledger", "properties", "preview");
        List<String> p = h.pages();
        // Preview draws the page once, then again after the menu function has run.
        assertEquals(2, p.size(), h.out + h.err);
        assertTrue(p.get(0).startsWith("page 1/1 preview") && p.get(0).contains("\"R2\" 424 2894 in 353 2471 3528 494 clipped=1 opaque=1 | color=#ff0000"));
        assertTrue(p.get(0).contains("menu: " + RESTORE) && p.get(0).contains("menu function " + RESTORE + ": true"), h.out);
        // After the function runs, R2 is black with the same geometry as a plain print in
        // restoreOriginalSettingsAsTheFirstCall.
        assertTrue(p.get(1).contains("\"R2\" 423 2894 in 353 2470 3528 494 clipped=1 opaque=1 | color=#000000"));
    }

    @Test
    void propertiesRefuseAnInvalidItemThenSaveTheEditsForTheNextRun() throws Exception {
        Host h = host();
        h.write(Host.ledger(3, 100, 5), "l.ldg");
        // -5 is outside 0..100000, so the first dialog refuses it and is shown again. The second
        // pass sets the width to 5080 HIMETRIC (144 points), the font to Mono bold 12 and the
        // colour to green.
        h.run("2.2=-5\n\n2.2=5080\n1.1=Mono,1,12\n1.2=#00ff00\n\n", "--data=l.ldg", "demo", "doc", "Ledger", "properties", "properties");
        // Items are listed as [page.item] label = value; measure items also show their range in
        // HIMETRIC, where 100 points = 3528.
        assertTrue(h.out.contains("  [1.2] 文本颜色 = #000000\n") && h.out.contains("  [2.2] Half year-H1 = 3528 (0..100000)\n"), h.out + h.err);
        assertTrue(h.out.contains("properties: [2.2] refused: (0,100000)") && h.out.contains("properties: validProperties true"));
        // The host keeps settings in this file inside the working folder, one tab-separated path,
        // key and value per line.
        String profile = Files.readString(dir.resolve("win32host.profile"), UTF_8);
        // -16711936 is 0xFF00FF00, green with full alpha read as a signed int.
        assertTrue(profile.contains("/demo/doc\tCOL_1\t172.8\n") && profile.contains("/demo/doc\tFont\tMono, 1, 12.0\n")
            && profile.contains("/demo/doc\tColor\t-16711936\n") && profile.contains("/demo/doc\tCOL_0\t120.0"), profile);
        // The second run reads the profile written by the first, with no input.
        h.run("", "--data=l.ldg", "demo", "doc", "Ledger", "print");
        assertTrue(h.out.contains("\"2/1\" 4657 3244 in 4586 2750 6096 564 clipped=1 opaque=1 | color=#00ff00 bk=#ffffff width=25 style=0 align=8 font=Mono,1,12"), h.out);
    }

    @Test
    void restoreOriginalSettingsAsTheFirstCall() throws Exception {
        Host h = host();
        h.write(Host.ledger(3, 100, 5), "l.ldg");
        h.run("1.2=#00ff00\n\n", "--data=l.ldg", "demo", "doc", "Ledger", "properties");
        // The restore function runs as the first call on the document, before print, and drops the
        // green saved in the previous run.
        h.run("", "--data=l.ldg", "demo", "doc", "Ledger", "custom=" + RESTORE, "print");
        assertTrue(h.out.contains("\"R2\" 423 2894 in 353 2470 3528 494 clipped=1 opaque=1 | color=#000000"), h.out + h.err);
    }

    @Test
    void printerSetupAnswerAndPaperSize() throws Exception {
        Host h = host();
        h.write(Host.ledger(3, 100, 5), "l.ldg");
        // Two setup jobs read one answer each, a blank line and then "100x150". Paper of 100 by
        // 150 mm is 10000 by 15000 HIMETRIC, and both preview and print use it.
        h.run("\n100x150\n", "--data=l.ldg", "demo", "doc", "Ledger", "setup", "setup", "preview", "print");
        assertTrue(h.out.contains("printer setup: false\n") && h.out.contains("printer setup: true\n"), h.out);
        assertTrue(h.out.contains("page 1/2 preview \"Sheet\" paper 10000x15000") && h.out.contains("page 1/2 print \"Sheet\" paper 10000x15000"));
    }

    @Test
    void loadsAPrintClassByNameFromAZip() throws Exception {
        // The zip holds only the class file at its package path. Setting it as the whole classpath
        // forces the class to load from the zip.
        Path zip = dir.resolve("probe.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            z.putNextEntry(new ZipEntry("probe/ProbePrint.class"));
            z.write(Files.readAllBytes(Host.BASE.resolve("target/test-classes/probe/ProbePrint.class")));
        }
        Host h = host();
        h.classpath = zip.toString();
        h.run("", "demo", "doc", "probe.ProbePrint", "print");
        assertTrue(h.out.startsWith("page 1/1 print \"probe\""), h.out + h.err);
    }

    @Test
    void parametersReachThePrintObject() throws Exception {
        // The parameters are passed b first, but the log shows a before b.
        Host h = host().run("", "--param=b=2", "--param=a=1", "demo", "doc", "probe.ProbePrint", "custom=params");
        assertTrue(h.err.contains("log LOG: param a=1\nlog LOG: param b=2\n"), h.err);
    }

    @Test
    void dataFilesByKeyAndIndex() throws Exception {
        Path one = Files.writeString(dir.resolve("one.txt"), "first");
        Path two = Files.writeString(dir.resolve("two.txt"), "second");
        // The fourth part of a --data value is a hash; here it is the hash of the file's path
        // string.
        int hash = util.getHashCode(two.toString());
        // A --data value takes the form url,key,targetpath,hash. The first file is given as a file
        // URI with no key; custom=data then looks up key k2, index 0 and index 9.
        Host h = host().run("", "--data=" + one.toUri(), "--data=two.txt,k2,img/two.txt," + hash,
            "demo", "doc", "probe.ProbePrint", "custom=data,k2,0,9");
        // A file with a target path is cached under cache/<application>/ plus that path, and one
        // without is cached directly under cache/.
        Path cached = dir.resolve("cache/demo/img/two.txt");
        assertTrue(h.err.contains("log LOG: data k2 " + cached + " second\n"), h.err);
        assertTrue(h.err.contains("log LOG: data 0 " + dir.resolve("cache/one.txt") + " first\n") && h.err.contains("log LOG: data 9 null\n"));
    }

    @Test
    void dialogsAndLogReachTheHost() throws Exception {
        // "n" answers the first confirm with false, and the blank line takes the default, true,
        // for the second.
        Host h = host().run("n\n\n", "demo", "doc", "probe.ProbePrint", "custom=dialogs");
        assertTrue(h.out.contains("confirm [doc] Go on? (y/n, default y)\nconfirm [doc] Again? (y/n, default y)\nmessage [doc] Hello from demo/doc\n"), h.out);
        // Each log line carries its level name, and a logged exception appears at DEBUG as its
        // toString.
        assertTrue(h.err.contains("log LOG: confirm false true\n") && h.err.contains("log STATUS: status line\n")
            && h.err.contains("log DEBUG: debug line\n") && h.err.contains("log DEBUG: java.lang.IllegalStateException: broken"), h.err);
    }

    @Test
    void imagesFromFileAndBytesAreDrawn() throws Exception {
        // The same 30x20 JPEG is loaded from the file and from its bytes.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", dir.resolve("pic.jpg").toFile());
        Host h = host().run("", "--param=draw=image", "--param=image=pic.jpg", "demo", "doc", "probe.ProbePrint", "print");
        // Both loads report 30x20, and the image still reports its size after it is released.
        assertTrue(h.err.contains("log LOG: image 30x20 30x20\n") && h.err.contains("log LOG: after release 30x20\n"), h.err);
        assertTrue(h.out.contains("  drawImage 30x20 at 100 200 |") && h.out.contains("  drawImage 30x20 in 10 20 300 400 zoom=1 |"), h.out);
    }

    @Test
    void profileKeepsTypedSettingsBetweenRuns() throws Exception {
        // The write run and the read run share the profile file in the test folder.
        host().run("", "demo", "doc", "probe.ProbePrint", "custom=profile-write");
        Host h = host().run("", "demo", "doc", "probe.ProbePrint", "custom=profile-read");
        assertTrue(h.err.contains("log LOG: profile 42 1.5 2.25 true ff123456 Serif,2,11.0 7 -1\n"), h.err);
    }

    @Test
    void drawingCallsAreMappedToDeviceUnits() throws Exception {
        Host h = host().run("", "--param=draw=api", "demo", "doc", "probe.ProbePrint", "print");
        // Drawing state set by the probe before its calls: blue, yellow background, width 20,
        // style 1, align 6, Mono bold 12.
        String state = " | color=#0000ff bk=#ffff00 width=20 style=1 align=6 font=Mono,1,12";
        for (String call : new String[] {"drawRect 10 20 30 40", "fillRect 10 20 30 40", "clearRect 10 20 30 40",
                "drawOval 10 20 30 40", "fillOval 10 20 30 40", "drawArc 10 20 30 40 90 180", "fillArc 10 20 30 40 90 180",
                "drawRoundRect 10 20 30 40 50 60", "fillRoundRect 10 20 30 40 50 60", "drawPolygon 10,40 20,50 30,60",
                "fillPolygon 10,40 20,50 30,60", "drawPolyline 10,40 20,50 30,60", "drawStringEx \"ex\" 10 20 in 10 20 30 40 clipped=1 opaque=0"})
            assertTrue(h.out.contains("  " + call + state + "\n"), call + "\n" + h.out + h.err);
        assertTrue(h.out.contains("  drawLine 0 0 1000 500 | color=#000000"));
        // Only this call reports a clip rectangle.
        assertTrue(h.out.contains("  drawString \"clipped\" 10 20" + state + " clip=20,30,290,390\n"));
        // 72 by 36 points map to 2540 by 1270 HIMETRIC.
        assertTrue(h.out.contains("  drawLine 10 20 10 60 |") && h.out.contains("  drawString \"pt\" 2540 1270" + state + "\n"));
        // The last line spans 21000 by 29700 HIMETRIC, which is 210 by 297 mm.
        assertTrue(h.out.contains("  drawRect 0 0 1000 1000 |") && h.out.contains("  drawLine 1000 0 1000 1000 |")
            && h.out.contains("  drawLine 0 0 21000 29700 |"));
        assertTrue(h.err.contains("log LOG: text 84.6x42.3 width 2.0 font Mono\n"), h.err);
    }

    @Test
    void disposeRestoresTheDeviceAndDisposesThePrintObject() throws Exception {
        Host h = host().run("", "demo", "doc", "probe.ProbePrint", "print");
        // After the print job, the device is back to black, a white background and width 0.
        assertTrue(h.out.contains("  drawLine 0 0 1000 1000 | color=#000000 bk=#ffffff width=0 "), h.out + h.err);
        assertTrue(h.err.endsWith("log STATUS: disposed\n"), h.err);
    }

    @Test
    void sandboxLetsPrintCodeReadButNothingElse() throws Exception {
        Path f = Files.writeString(dir.resolve("f.txt"), "x");
        // The probe attempts each operation against the file passed after "sandbox," and logs
        // whether it was allowed.
        Host h = host().run("", "demo", "doc", "probe.ProbePrint", "custom=sandbox," + f);
        assertTrue(h.err.contains("log LOG: sandbox read allowed\n"), h.err);
        for (String op : new String[] {"write", "delete", "exec", "exit", "connect", "listen", "link"})
            assertTrue(h.err.contains("log LOG: sandbox " + op + " refused\n"), op + "\n" + h.err);
        // The file survives the refused delete, and the run still ends with dispose.
        assertTrue(Files.exists(f) && h.err.endsWith("log STATUS: disposed\n"));
    }
}
