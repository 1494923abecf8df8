/*
 * Checks var_ in three ways. copyObject must return a value equal to its input and of the same
 * class, for plain values, arrays, public-field objects and Persistable2 objects. The typed
 * getters must convert values or throw DataTypeException. varDictionary and varVector must write
 * to and read from a data stream in the same order.
 */
package com.fensalor.print.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensalor.print.FontX;
import com.fensalor.print.Rect;
import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class VarTest {
    /** A Persistable2 that keeps one named entry. */
    public static class Named implements Persistable2 {
        String name;

        public void load(PropertyPackage props) { name = (String) props.get("n"); }
        public void save(PropertyPackage props) { props.put("n", name); }
    }

    @Test
    void valuesOfEveryTypeRoundTrip() throws Exception {
        Vector<Object> v = new Vector<>();
        // The vector holds a null, and the hashtable mixes key types and nests the vector, so
        // nulls and nesting are both copied.
        v.add(null);
        v.add("in vector");
        Hashtable<Object, Object> h = new Hashtable<>();
        h.put("k", 1);
        h.put(2, v);
        Object[] values = {null, true, (byte) 1, 'c', (short) 2, 3, 4L, 5.5f, 6.5, "字符", new Date(1000), new Color(1, 2, 3),
            new Font("Serif", Font.BOLD, 12), v, h};
        for (Object x : values)
            assertEquals(x, var_.copyObject(x), String.valueOf(x));
        Object[] arrays = {new boolean[] {true}, new byte[] {1}, new char[] {'c'}, new short[] {2}, new int[] {3},
            new long[] {4}, new float[] {5}, new double[] {6}, new String[] {"s", null}, new Date[] {new Date(1)},
            new Color[] {Color.red}, new Font[] {new Font("Serif", 0, 9)}, new Vector[] {v}, new Hashtable[] {h},
            new Object[] {1, "two", null}};
        for (Object x : arrays) {
            Object r = var_.copyObject(x);
            // The class must match, so an int[] cannot come back as an Object[] that merely holds
            // equal values.
            assertEquals(x.getClass(), r.getClass());
            assertTrue(java.util.Objects.deepEquals(x, r), x.getClass().getName());
        }
    }

    @Test
    void persistableObjectsRoundTripByPublicFieldsOrThemselves() throws Exception {
        Rect r = (Rect) var_.copyObject(new Rect(1.5f, 2, 3, 4));
        // The fractional x of 1.5 must survive as a float.
        assertEquals(1.5f + " " + 2f + " " + 3f + " " + 4f, r.x + " " + r.y + " " + r.width + " " + r.height);
        FontX f = (FontX) var_.copyObject(new FontX("Serif", 3, 11));
        assertEquals("Serif 3 11.0", f.name + " " + f.style + " " + f.size);
        Named n = new Named();
        n.name = "named";
        assertEquals("named", ((Named) var_.copyObject(n)).name);
        // An object that is neither a known type nor persistable is refused; the message text
        // stands as it is.
        DataTypeException e = assertThrows(DataTypeException.class, () -> var_.copyObject(new StringBuilder("x")));
        assertEquals("java.lang.StringBuilder must implements IPersistable", e.getMessage());
    }

    @Test
    void converters() throws Exception {
        // The 0x prefix is parsed as hex: 0x1F gives 31.
        assertEquals(31, var_.getInt("0x1F"));
        assertEquals(-12, var_.getInt("-12"));
        // A Color converts to its ARGB int, with alpha 0xff here because the Color is opaque.
        assertEquals(0xff010203, var_.getInt(new Color(1, 2, 3)));
        // The default is returned when the value is null.
        assertEquals(9, var_.getInt(null, 9));
        assertEquals(16L, var_.getLong("0X10"));
        assertEquals(2.5f, var_.getFloat("2.5"));
        assertEquals(3.0, var_.getDouble(3));
        // Any nonzero number counts as true.
        assertTrue(var_.getBoolean("true") && var_.getBoolean(2) && !var_.getBoolean(0));
        assertEquals('A', var_.getChar(65));
        // 128 does not fit a byte and wraps to -128.
        assertEquals((byte) 0x80, var_.getByte(128));
        assertEquals("ab", var_.getString(new char[] {'a', 'b'}));
        assertNull(var_.getString(null));
        assertEquals(new Color(0x010203), var_.getColor(0x010203));
        // The FontX size 10.6 becomes an 11-point AWT Font.
        assertEquals(new Font("Serif", 1, 11), var_.getFont(new FontX("Serif", 1, 10.6f)));
        assertEquals(new Date(5), var_.getDate(5L));
        // A date string is read as yyyy-MM-dd, so "03/02/2024" is refused below.
        assertEquals(var_.getDateTime("2024-02-03", "yyyy-MM-dd"), var_.getDate("2024-02-03"));
        assertEquals(7, var_.getArrayElement(new int[] {6, 7}, 1));
        assertNull(var_.getVector(null));
        DataTypeException e = assertThrows(DataTypeException.class, () -> var_.getInt("abc"));
        assertEquals("can't convert java.lang.String to int", e.getMessage());
        assertThrows(DataTypeException.class, () -> var_.getDate("03/02/2024"));
        assertThrows(DataTypeException.class, () -> var_.getBoolean(new Object()));
        // A long[] is not narrowed into an int[].
        assertThrows(DataTypeException.class, () -> var_.getIntArray(new long[0]));
        assertThrows(DataTypeException.class, () -> var_.getHashtable(new Vector<>()));
        assertThrows(DataTypeException.class, () -> var_.getArrayElement("x", 0));
    }

    @Test
    void dictionaryAndVectorSaveAndLoad() throws Exception {
        varDictionary d = new varDictionary();
        d.put("a", 1);
        d.put("b", "two");
        // Putting null removes the key, which leaves only "b".
        d.put("a", null);
        assertEquals(1, d.size());
        varVector v = new varVector();
        v.add(null);
        v.add(d);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        // Both containers are saved to one stream and must be loaded in the same order.
        d.save(o);
        v.save(o);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
        varDictionary d2 = new varDictionary();
        d2.put("old", 0);
        d2.load(in);
        assertEquals("two", d2.get("b"));
        // load adds to what the dictionary already holds: "old" stays next to "b".
        assertEquals(2, d2.size());
        varVector v2 = new varVector();
        v2.load(in);
        assertEquals(2, v2.size());
        assertNull(v2.get(0));
        // The dictionary stored in the vector loads back as a Hashtable.
        assertEquals("two", ((Hashtable) v2.get(1)).get("b"));
    }
}
