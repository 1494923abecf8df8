package com.fensalor.print;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalor.print.ext.Ledger;
import com.fensalor.print.ext.LedgerLine;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the host program of stubs/ in a working folder of its own, as a user runs it. */
final class Host {
    static final Path BASE = Paths.get("").toAbsolutePath();
    final Path dir;
    String classpath = BASE.resolve("target/test-classes").toString();
    String out, err;

    Host(Path dir) {
        this.dir = dir;
    }

    Host run(String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", BASE.resolve("target/classes").toString(), "win32host.Win32Host",
            "--lib=" + BASE.resolve("target/libwin32host.so"), "--classpath=" + classpath));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile())
            .redirectOutput(dir.resolve("out.txt").toFile()).redirectError(dir.resolve("err.txt").toFile()).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(UTF_8));
        }
        assertTrue(p.waitFor(60, SECONDS), "host run ended");
        out = Files.readString(dir.resolve("out.txt"), UTF_8);
        err = Files.readString(dir.resolve("err.txt"), UTF_8);
        return this;
    }

    /** The device output split at each page heading; the text before the first page is left out. */
    List<String> pages() {
        List<String> r = new ArrayList<>(Arrays.asList(out.split("(?m)^(?=page \\d)")));
        if (!r.get(0).startsWith("page ")) r.remove(0);
        return r;
    }

    /**
     * A ledger of cols columns (the first fixed, 100 points wide, the others colWidth) and rows body
     * rows under two fixed header rows, the second row's columns 1 and 2 merged in the first; a
     * page header and footer with the page number, a document header and footer.
     */
    static Ledger ledger(int cols, float colWidth, int rows) {
        Ledger l = new Ledger("Sheet", new FontX("Serif", 0, 10));
        l.setCols(cols);
        l.fixedRows = 2;
        l.fixedCols = 1;
        l.setRows(2 + rows);
        l.colFormat[0].width = 100;
        for (int c = 1; c < cols; c++) {
            l.colFormat[c].width = colWidth;
            l.getCell(1, c).text = "H" + c;
        }
        l.getCell(0, 1).text = "Half year";
        l.merge(0, 1, 0, 2);
        for (int r = 2; r < l.getRows(); r++)
            for (int c = 0; c < cols; c++)
                l.getCell(r, c).text = c == 0 ? "R" + r : r + "/" + c;
        l.pageHeaders.add(new LedgerLine("Top"));
        l.pageFooters.add(new LedgerLine(null, "Page &PAGE_NO;", null, null, null));
        l.docHeaders.add(new LedgerLine("Head"));
        l.docFooters.add(new LedgerLine("Signed:", null, null, null, null));
        return l;
    }

    Path write(Ledger l, String name) throws Exception {
        Path p = dir.resolve(name);
        try (FileOutputStream out = new FileOutputStream(p.toFile())) {
            l.writeTo(out);
        }
        return p;
    }
}
