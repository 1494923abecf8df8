/*
 * Checks LedgerPrint's layout and drawing. prepare returns the page count and fills leftcols and
 * pagecols for the column slices and toprows and pagerows for the row bands. onDraw then draws one
 * page into a RecordingPeer, which keeps every drawing call as a string that the tests search by
 * prefix. The page is 21000 by 29700 HIMETRIC units (A4), and column widths are in points. draw
 * only works after prepare, because prepare sets lp.
 */
package com.fensalor.print.ext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalor.print.FontX;
import com.fensalor.print.PrintAPI;
import com.fensalor.print.Rect;
import com.fensalor.print.RecordingPeer;
import com.fensalor.print.Size;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

/** LedgerPrint's pagination and drawing on an A4 page, in points. */
class LedgerPrintTest {
    private final RecordingPeer peer = new RecordingPeer(new Size(1, 1), new Rect(0, 0, 21000, 29700));
    /**
     * Set by prepare and read by draw.
     */
    private LedgerPrint lp;

    /** One header row and rows body rows; column 0 is fixed. Cells read "row/col", headers "Hcol". */
    private static Ledger ledger(int rows, float... widths) {
        Ledger l = new Ledger("T", new FontX("Serif", 0, 10));
        l.setCols(widths.length);
        l.fixedCols = 1;
        l.setRows(1 + rows);
        for (int c = 0; c < widths.length; c++) {
            l.colFormat[c].width = widths[c];
            l.getCell(0, c).text = "H" + c;
            for (int r = 1; r <= rows; r++)
                l.getCell(r, c).text = r + "/" + c;
        }
        return l;
    }

    /**
     * A new LedgerPrint is made on every call, so slices from an earlier prepare cannot carry
     * over.
     */
    private int prepare(Ledger l) {
        lp = new LedgerPrint();
        lp.ldg = l;
        return lp.prepare(new PrintAPI(peer));
    }

    /**
     * The returned list is the peer's own list, and the next draw clears it, so read each result
     * before drawing another page.
     */
    private List<String> draw(int page) {
        peer.calls.clear();
        lp.onDraw(page, new PrintAPI(peer));
        return peer.calls;
    }

    /**
     * Returns the first call that starts with the prefix. The callers end their prefixes with a
     * space so that "1/1 " cannot match "1/10".
     */
    private static String find(List<String> calls, String start) {
        for (String c : calls)
            if (c.startsWith(start)) return c;
        return null;
    }

    @Test
    void columnsThatDoNotFitOpenPagesAcrossAndHiddenColumnsTakeNoRoom() {
        // Fixed column 0 takes 100 points and repeats on every slice. Columns 1 and 2 (400 points)
        // fit on the first slice and column 3 starts the second, giving leftcols {1,3} and
        // pagecols {2,1}.
        assertEquals(2, prepare(ledger(3, 100, 200, 200, 200)));
        assertArrayEquals(new int[] {1, 3}, lp.leftcols);
        assertArrayEquals(new int[] {2, 1}, lp.pagecols);
        List<String> page2 = draw(2);
        assertTrue(find(page2, "drawStringEx 1/0 ") != null && find(page2, "drawStringEx 1/3 ") != null);
        assertEquals(null, find(page2, "drawStringEx 1/1 "));

        Ledger hidden = ledger(3, 100, 200, 200, 200);
        hidden.colFormat[2].hidden = true;
        assertEquals(1, prepare(hidden));
        // The hidden column still counts in the span (columns 1 to 3) but takes no width, so 200 +
        // 200 fits on a single page.
        assertArrayEquals(new int[] {3}, lp.pagecols);
        assertEquals(null, find(draw(1), "drawStringEx 1/2 "));

        // a first scrollable column wider than the page still starts page one only
        prepare(ledger(3, 100, 600, 100));
        // The 600-point column gets a slice of its own, and the next slice starts at column 2.
        assertArrayEquals(new int[] {1, 2}, lp.leftcols);
    }

    @Test
    void rowsThatDoNotFitOpenPagesDownAndPageNumbersCountBands() {
        Ledger l = ledger(100, 100, 300, 300);
        l.pageFooters.add(new LedgerLine("p&PAGE_NO;"));
        // Two column slices times two row bands of 56 and 44 body rows give 4 pages; body rows
        // start at 1 because row 0 is the header.
        assertEquals(4, prepare(l));
        assertArrayEquals(new int[] {1, 57}, lp.toprows);
        assertArrayEquals(new int[] {56, 44}, lp.pagerows);
        // Pages run across before down. Page 2 is the second slice of band one, so its footer
        // reads p1; page 3 starts band two and reads p2.
        List<String> page2 = draw(2);
        assertTrue(find(page2, "drawString p1 ") != null && find(page2, "drawStringEx 56/2 ") != null);
        List<String> page3 = draw(3);
        assertTrue(find(page3, "drawString p2 ") != null && find(page3, "drawStringEx 57/1 ") != null);
        assertEquals(null, find(page3, "drawStringEx 56/1 "));

        // a page too small for one row takes a row a band
        lp = new LedgerPrint();
        lp.ldg = ledger(3, 100, 100);
        // The timeout stops the test if prepare never finishes when no row fits on the page.
        assertEquals(5, assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> lp.prepare(new PrintAPI(new RecordingPeer(new Size(1, 1), new Rect(0, 0, 1000, 1000))))));
        assertArrayEquals(new int[] {1, 1, 2, 3, -1}, lp.toprows);
    }

    @Test
    void documentFooterGetsAPageOfItsOwnWhenItDoesNotFitUnderTheLastBand() {
        // 55 rows plus the document header and footer still fit on one page.
        Ledger fits = ledger(55, 100, 100);
        fits.docHeaders.add(new LedgerLine("head"));
        fits.docFooters.add(new LedgerLine("foot"));
        assertEquals(1, prepare(fits));
        assertTrue(find(draw(1), "drawString foot ") != null);

        // 56 rows fill a band on their own, as the previous test shows, so the footer moves to a
        // band with toprows -1 and pagerows 0. That page still draws the header row but no body
        // row.
        Ledger full = ledger(56, 100, 100);
        full.docHeaders.add(new LedgerLine("head"));
        full.docFooters.add(new LedgerLine("foot"));
        assertEquals(2, prepare(full));
        assertArrayEquals(new int[] {1, -1}, lp.toprows);
        assertArrayEquals(new int[] {56, 0}, lp.pagerows);
        assertEquals(null, find(draw(1), "drawString foot "));
        List<String> page2 = draw(2);
        assertTrue(find(page2, "drawString foot ") != null && find(page2, "drawStringEx H1 ") != null);
        assertEquals(null, find(page2, "drawStringEx 56/1 "));
    }

    @Test
    void mergedHeaderCellsAreDrawnOnlyOnTheSlicesThatHoldThem() {
        Ledger l = ledger(3, 100, 200, 200, 200);
        // With two fixed rows, rows 0 and 1 are both header rows. Columns 1 and 2 are merged in
        // row 0, and column 0 is merged across rows 0 and 1.
        l.fixedRows = 2;
        l.merge(0, 1, 0, 2);
        l.merge(0, 0, 1, 0);
        prepare(l);
        List<String> page1 = draw(1);
        // 400 points wide at 1/2540 inch per HIMETRIC unit: 14111
        assertTrue(find(page1, "drawStringEx H1H2 ").contains(" 14111 "), page1.toString());
        assertTrue(find(page1, "drawStringEx H0 ") != null && find(page1, "drawStringEx 1/0 ") != null);
        assertEquals(null, find(page1, "drawStringEx H1 "));
        // Page 2 holds only column 3, so the merge of columns 1 and 2 is not drawn there, while
        // fixed column 0 and H3 are.
        List<String> page2 = draw(2);
        assertEquals(null, find(page2, "drawStringEx H1H2 "));
        assertTrue(find(page2, "drawStringEx H0 ") != null && find(page2, "drawStringEx H3 ") != null);
    }

    @Test
    void missingCellsAreDrawnEmptyAndTheRestOfThePageStillIs() {
        Ledger l = ledger(3, 100, 100);
        // One cell is nulled, and the next row loses its whole cells array.
        l.getRow(0).cells[1] = null;
        l.getRow(1).cells = null;
        prepare(l);
        List<String> page = draw(1);
        assertTrue(find(page, "drawStringEx 2/1 ") != null && find(page, "drawStringEx 3/1 ") != null, page.toString());
        // Property item 1 is titled with the 1-based column number.
        assertEquals("列2", lp.getPropertyPages().pages[1].items[1].title);
    }

    @Test
    void fixedToCellShrinksTheFontOfTextThatOverflows() {
        Ledger l = ledger(1, 100, 40);
        l.getCell(1, 1).text = "abcdefghij";
        l.fixedToCell = true;
        prepare(l);
        List<String> page = draw(1);
        // ten characters take 50 points, the cell leaves 36: 10 * 36 / 50 = 7.2
        String shrunk = find(page, "drawStringEx abcdefghij ");
        assertEquals(7.2, Float.parseFloat(shrunk.substring(shrunk.lastIndexOf(' ') + 1)), 0.01);
        // Text that fits keeps the ledger's size of 10; the font size is the last token of the
        // recorded call.
        assertTrue(find(page, "drawStringEx 1/0 ").endsWith(" 10.0"));
        l.fixedToCell = false;
        // Without fixedToCell, the text that overflows keeps size 10.
        assertTrue(find(draw(1), "drawStringEx abcdefghij ").endsWith(" 10.0"));
    }
}
