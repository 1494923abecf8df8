/*
 * Writes Ledger documents with writeTo and reads them back with readFrom, then does the same one
 * level down for the VariantOutputStream and VariantInputStream pair. Each test writes into a
 * ByteArrayOutputStream, reopens the bytes through bytes(), reads values back in the order they
 * were written and compares them field by field. It also checks the failures: input that is not a
 * ledger is refused with an IOException, and a negative length prefix is refused with its own
 * message.
 */
package com.fensalor.print.ext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fensalor.print.FontX;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;

/** Ledger data files and the Variant streams under them. */
class LedgerDataTest {
    /**
     * toByteArray takes a copy of what has been written so far, so anything written to out
     * afterwards is not seen by this reader.
     */
    private static ByteArrayInputStream bytes(ByteArrayOutputStream out) {
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    void ledgerRoundTrip() throws Exception {
        // Only the main font is given here; headerFont is never set, and it must still read back
        // as null.
        Ledger l = new Ledger("T", new FontX("Serif", FontX.BOLD, 9));
        l.setCols(2);
        l.fixedCols = 1;
        l.fixedToCell = true;
        l.colFormat[1].hidden = true;
        l.colFormat[1].alignment = 2;
        l.colFormat[1].font = new FontX("Mono", 0, 8);
        l.headerBkColor = Color.gray;
        // Nulled so the round trip shows that an absent list comes back as null and not as an
        // empty list.
        l.pageHeaders = null;
        // The middle text is null; the assertion below shows it as "null" through string
        // concatenation, so a null middle must survive the round trip.
        l.docFooters.add(new LedgerLine("a", null, "c", new FontX("X", 0, 7), Color.red));
        LedgerRow row = l.addRow();
        row.key = new Variant(42);
        row.color = Color.blue;
        row.cells[1].text = "cell";
        row.cells[1].bkColor = Color.green;
        // The second row is left empty, so its cell (1,0) must read back with null text.
        l.addRow();
        // Arguments are in the order row1, col1, row2, col2, which is how the assertion on the
        // LedgerMergeInfo fields reads them back.
        l.merge(0, 0, 1, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        l.writeTo(out);

        Ledger r = new Ledger();
        r.readFrom(bytes(out));
        assertEquals("T", r.title);
        assertEquals(9, r.font.size);
        assertEquals(2, r.getCols());
        assertEquals(2, r.getRows());
        assertEquals(true, r.fixedToCell && r.colFormat[1].hidden);
        assertEquals("Mono", r.colFormat[1].font.name);
        assertEquals(Color.gray, r.headerBkColor);
        assertNull(r.headerFont);
        assertNull(r.pageHeaders);
        LedgerLine line = (LedgerLine) r.docFooters.get(0);
        // Five fields are joined into one string so that a single assertion covers the whole
        // footer line.
        assertEquals("a null c X " + Color.red, line.left + " " + line.middle + " " + line.right + " " + line.font.name + " " + line.color);
        assertEquals(42, r.getRow(0).key.intValue());
        assertEquals(Color.blue, r.getRow(0).color);
        assertEquals("cell", r.getCell(0, 1).text);
        assertEquals(Color.green, r.getCell(0, 1).bkColor);
        assertNull(r.getCell(1, 0).text);
        LedgerMergeInfo m = (LedgerMergeInfo) r.merges.get(0);
        assertArrayEquals(new int[] {0, 0, 1, 1}, new int[] {m.row1, m.col1, m.row2, m.col2});
    }

    @Test
    void foreignDataIsRefused() throws Exception {
        assertThrows(IOException.class, () -> new Ledger().readFrom(new ByteArrayInputStream("not a ledger".getBytes())));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the try block finishes the gzip trailer before out is read. The result is a
        // well-formed compressed variant stream holding one int, which is still not a ledger and
        // must fail with "bad data.".
        try (VariantOutputStream v = new VariantOutputStream(new GZIPOutputStream(out))) {
            v.writeInt(12345);
        }
        IOException e = assertThrows(IOException.class, () -> new Ledger().readFrom(bytes(out)));
        assertEquals("bad data.", e.getMessage());
    }

    @Test
    void variantsOfEveryTypeRoundTrip() throws Exception {
        Date now = new Date();
        // The array holds a bare null, the no-argument Variant, one Variant of each primitive
        // type, and a value plus a typed null for each reference type. The CJK char checks a char
        // that needs more than one byte.
        Variant[] vs = {null, new Variant(), new Variant(true), new Variant((byte) -3), new Variant((short) 300),
            new Variant('字'), new Variant(-7), new Variant(1L << 40), new Variant(1.5f), new Variant(2.25),
            new Variant("text"), new Variant((String) null), new Variant(new byte[] {1, 2}), new Variant((byte[]) null),
            new Variant(now), new Variant((Date) null), new Variant(new Variant("inner")), new Variant((Variant) null)};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        VariantOutputStream o = new VariantOutputStream(out);
        // All values go back to back into one stream, so any reader that consumes too many or too
        // few bytes shifts every value after it.
        for (Variant v : vs) o.writeVariant(v);
        VariantInputStream in = new VariantInputStream(bytes(out));
        for (Variant v : vs) {
            Variant r = in.readVariant();
            // A null written by writeVariant reads back as null, not as an empty Variant.
            if (v == null) {
                assertNull(r);
                continue;
            }
            assertEquals(v.type, r.type);
            // Byte arrays are compared by content, and the nested Variant is compared through its
            // inner string value.
            if (v.value instanceof byte[]) assertArrayEquals((byte[]) v.value, r.bytesValue());
            else if (v.value instanceof Variant) assertEquals("inner", r.variantValue().stringValue());
            else assertEquals(v.value, r.value);
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        new VariantOutputStream(text).writeVariant(vs[10]);
        // vs[10] is Variant("text"). This pins length() to one byte less than what writeVariant
        // emits for it.
        assertEquals(text.size() - 1, vs[10].length());
        assertEquals(now, Variant.fromObject(now).dateValue());
        assertEquals(Variant.INT, Variant.fromObject(3).type);
        // An unsupported type makes fromObject throw an Error, not an Exception.
        assertThrows(Error.class, () -> Variant.fromObject(new Object()));
    }

    @Test
    void fontsColorsAndLongStringsRoundTripAndBadLengthsAreRefused() throws Exception {
        // The fractional size 10.5 and the charset property must both survive the round trip.
        FontX f = new FontX("Serif", FontX.ITALIC, 10.5f);
        f.setProperty("charset", "gb2312");
        String longText = "x".repeat(20000);
        byte[] longBytes = new byte[20000];
        // The last byte is nonzero, so a copy that drops the tail would fail the comparison.
        longBytes[19999] = 9;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        VariantOutputStream o = new VariantOutputStream(out);
        o.writeFont(f);
        o.writeFont(null);
        // The alpha of 4 is written, but the read value equals the opaque new Color(1, 2, 3);
        // Color.equals compares the alpha too, so alpha is not kept.
        o.writeColor(new Color(1, 2, 3, 4));
        o.writeColor(null);
        o.writeString(longText);
        o.writeBytes(longBytes);
        // readString takes this int as its length prefix and refuses -5 with "invalid length: -5".
        o.writeInt(-5);
        VariantInputStream in = new VariantInputStream(bytes(out));
        FontX r = in.readFont();
        assertEquals("Serif 2 10.5 gb2312", r.name + " " + r.style + " " + r.size + " " + r.getProperty("charset"));
        assertNull(in.readFont());
        assertEquals(new Color(1, 2, 3), in.readColor());
        assertNull(in.readColor());
        assertEquals(longText, in.readString());
        assertArrayEquals(longBytes, in.readBytes());
        IOException e = assertThrows(IOException.class, in::readString);
        assertEquals("invalid length: -5", e.getMessage());
    }
}
