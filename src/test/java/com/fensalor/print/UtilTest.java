/*
 * Checks util's running hash over bytes, arrays and streams, its string replacement, and stream
 * copying with and without a length limit.
 */
package com.fensalor.print;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class UtilTest {
    @Test
    void hashOfBytesAndOfAStreamAgree() throws Exception {
        byte[] b = {1, 2, (byte) 0xff, 'a'};
        // The hash folds the bytes one at a time starting from 0, and 0xff is fed as -1, so the
        // bytes are treated as signed.
        int h = util.nextHashCode(util.nextHashCode(util.nextHashCode(util.nextHashCode(0, 1), 2), -1), 'a');
        assertEquals(h, util.getHashCode(b));
        assertEquals(h, util.getHashCode(new ByteArrayInputStream(b)));
        // Pins one step of the hash to a fixed value.
        assertEquals(35, util.nextHashCode(1, 2));
        // The offset and length form hashes only bytes 1 and 2.
        assertEquals(util.nextHashCode(util.nextHashCode(0, 2), -1), util.getHashCode(b, 1, 2));
    }

    @Test
    void stringReplaceReplacesEachMatchOnce() {
        // Matches are taken left to right without overlap, so "aaa" becomes "ba".
        assertEquals("ba", util.stringReplace("aaa", "aa", "b"));
        assertEquals("p 3 of 3", util.stringReplace("p &N; of &N;", "&N;", "3"));
        // An empty pattern leaves the text unchanged.
        assertEquals("abc", util.stringReplace("abc", "", "x"));
    }

    @Test
    void copyStreamStopsAtTheLengthOrTheEnd() throws Exception {
        byte[] data = new byte[10000];
        data[9999] = 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first copy stops at the 5000 limit; the second stops at the stream's end despite a
        // limit of 20000, and the third copies everything.
        assertEquals(5000, util.copyStream(new ByteArrayInputStream(data), out, 5000));
        assertEquals(10000, util.copyStream(new ByteArrayInputStream(data), out, 20000));
        assertEquals(10000, util.copyStream(new ByteArrayInputStream(data), out));
        assertEquals(25000, out.size());
        // The last 10000 bytes written must equal the data, including the final 7.
        assertArrayEquals(data, java.util.Arrays.copyOfRange(out.toByteArray(), 15000, 25000));
    }
}
