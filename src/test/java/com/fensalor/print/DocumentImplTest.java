/*
 * Tests a document created through an Environment: which print class it loads, how data files are
 * fetched and looked up, and how parameters and a single initialization reach the print object.
 * The anonymous Environment records each loadURL call in loads and each logged message in logs,
 * and loadURL fails only for the url "missing". Capture copies the Context it was given into a
 * static field during customFunction, so every test calls customFunction before it reads
 * Capture.last. Capture's static fields carry over between tests, which is why the parameter test
 * resets inits first.
 */
package com.fensalor.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

class DocumentImplTest {
    /** A print class that keeps the Context it was given and counts its initializations. */
    public static class Capture extends PrintBase {
        /**
         * Static because the document creates the Capture instance itself; this holds the ctx of
         * whichever instance last ran customFunction.
         */
        static Context last;
        /**
         * Counts initialize calls across all Capture instances and is never reset automatically.
         */
        static int inits;

        public int prepare(PrintAPI api) { return 0; }
        public void onDraw(int page, PrintAPI api) { }
        public String getTitle() { return "capture"; }
        public void initialize() { inits++; }
        /**
         * Copies the inherited ctx so a test can inspect the Context the document handed to this
         * instance.
         */
        public void customFunction(String name, String[] args) { last = ctx; }
    }

    /**
     * Each loads entry has the form "url targetpath hashcode". logs keeps only the message text of
     * each entry, whatever its level.
     */
    private final List<String> loads = new ArrayList<>(), logs = new ArrayList<>();
    private final Environment env = new Environment() {
        public LogWriter log() {
            return new LogWriter() {
                public void log(int level, String message) { logs.add(message); }
            };
        }
        // Answers with the default option, so no run waits for a dialog.
        public boolean confirm(String docName, String message, boolean defOpt) { return defOpt; }
        public File loadURL(String url, String targetpath, int hashcode) {
            loads.add(url + " " + targetpath + " " + hashcode);
            // Returning null for "missing" makes addDataFile see a failed fetch; the data-file
            // test expects FileNotFoundException in that case.
            return url.equals("missing") ? null : new File(url);
        }
        public boolean printerSetup() { return false; }
        public void messageBox(String docName, String message) { }
        public Image loadImage(File f) { return null; }
        public Image loadImage(byte[] data, int offset, int length) { return null; }
        // Each call returns a fresh, empty in-memory profile rooted at "".
        public Profile profile() { return new ProfileTest.MapProfile("", new HashMap<>()); }
        public void showProperties(PrintBase prn) { }
        public void print(PrintBase prn) { }
        public void printPreview(PrintBase prn) { }
    };
    /**
     * Class.getName gives the binary name, with '$' before the nested class name.
     */
    private static final String CAPTURE = Capture.class.getName();

    @Test
    void classNameFallsBackToTheDocumentNameAndLedgerMapsInAnyCase() throws Exception {
        // An empty class name falls back to the document name, so passing CAPTURE as the document
        // name loads Capture.
        env.createDocument("app", CAPTURE, "").customFunction("x");
        assertEquals(CAPTURE, Capture.last.getDocName());
        // The mixed-case "lEDGER" still selects the ledger class. print fails because no data file
        // was added, and the same message is logged.
        Exception e = assertThrows(Exception.class, () -> env.createDocument("app", "doc", "lEDGER").print());
        assertEquals("Data file not exists.", e.getMessage());
        assertTrue(logs.get(0).contains("Data file not exists."));
        // A class that is not a PrintBase fails at creation, before any call is made.
        assertThrows(ClassCastException.class, () -> env.createDocument("app", "doc", "java.lang.Object"));
    }

    @Test
    void dataFilesAreFoundByKeyAndIndex() throws Exception {
        Document doc = env.createDocument("app", "doc", CAPTURE);
        doc.addDataFile("a");
        doc.addDataFile("b", "k", "img/b.gif", 5);
        doc.addDataFile("c", "k");
        assertThrows(FileNotFoundException.class, () -> doc.addDataFile("missing", "m"));
        doc.customFunction("x");
        Context ctx = Capture.last;
        // Each addDataFile fetches immediately, the failing one included. The forms without a
        // target path pass null and hash 0, and the target path "img/b.gif" gains the application
        // name as a prefix.
        assertEquals("[a null 0, b app/img/b.gif 5, c null 0, missing null 0]", loads.toString());
        // b and c share key "k"; the lookup returns b, the one added first.
        assertEquals(new File("b"), ctx.getDataSource("k"));
        // A null key returns a, the file added without a key.
        assertEquals(new File("a"), ctx.getDataSource((String) null));
        assertEquals(new File("c"), ctx.getDataSource(2));
        assertNull(ctx.getDataSource("m"));
        // Index 3 is the failed load and yields null, as do the out-of-range indexes 4 and -1.
        assertNull(ctx.getDataSource(3));
        assertNull(ctx.getDataSource(4));
        assertNull(ctx.getDataSource(-1));
        // The profile path joins the application name and the document name.
        assertEquals("/app/doc", ctx.profile().path);
    }

    @Test
    void parametersAreReadLiveAndInitializeRunsOnceBeforeTheFirstCall() throws Exception {
        // Reset because the static count carries over from earlier tests.
        Capture.inits = 0;
        Document doc = env.createDocument("app", "doc", CAPTURE);
        doc.setParameter("a", "1");
        // initialize runs on this first call, after the parameter was set.
        doc.customFunction("x");
        assertEquals(1, Capture.inits);
        Context ctx = Capture.last;
        // The Context captured earlier sees b, so it reads parameters live rather than from a
        // copy.
        doc.setParameter("b", "2");
        assertEquals("[a, b]", sorted(ctx));
        assertEquals("2", ctx.getParameter("b"));
        // Clearing parameters empties the same view the Context reads.
        doc.clearParameters();
        assertNull(ctx.getParameter("a"));
        assertEquals("[]", sorted(ctx));
        doc.print();
        // Neither print nor a second customFunction initializes again.
        doc.customFunction("x", "y");
        assertEquals(1, Capture.inits);
    }

    /**
     * Sorting makes the result independent of enumeration order; names.sort(null) uses natural
     * ordering, so the names must be Comparable.
     */
    private static String sorted(Context ctx) {
        List<Object> names = Collections.list(ctx.parameterNames());
        names.sort(null);
        return names.toString();
    }
}
