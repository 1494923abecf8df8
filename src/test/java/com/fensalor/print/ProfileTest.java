/*
 * Exercises Profile's typed getters and writers against MapProfile. MapProfile stores each value
 * under "path/key" in one map that its sub-profiles share, so a sub-profile keeps separate keys in
 * the same storage.
 */
package com.fensalor.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ProfileTest {
    /** Settings in a map, keyed by the profile's path and the key. */
    static class MapProfile extends Profile {
        final Map<String, String> values;

        MapProfile(String path, Map<String, String> values) {
            super(path);
            this.values = values;
        }

        public String getString(String key, String dft) {
            // With the root path "" the stored key is "/key".
            return values.getOrDefault(path + "/" + key, dft);
        }

        public void writeString(String key, String value) {
            // Removing on null makes later reads fall back to the default.
            if (value == null) values.remove(path + "/" + key);
            else values.put(path + "/" + key, value);
        }

        public Profile getSubProfile(String name) {
            // The sub-profile gets a longer path over the same map.
            return new MapProfile(path + "/" + name, values);
        }
    }

    private final Profile p = new MapProfile("", new HashMap<>());

    @Test
    void typedGettersParseOrFallBackToTheDefault() {
        p.writeString("n", "12");
        p.writeString("empty", "");
        p.writeString("word", "abc");
        assertEquals(12, p.getInt("n", 7));
        // Empty and non-numeric text both give the default, and a missing key with no default
        // gives 0.
        assertEquals(7, p.getInt("empty", 7));
        assertEquals(7, p.getInt("word", 7));
        assertEquals(0, p.getInt("missing"));
        assertEquals(12.0, p.getDouble("n"));
        assertEquals(2.5f, p.getFloat("word", 2.5f));
        p.writeString("yes", "YES");
        // "YES" reads as true regardless of case.
        assertTrue(p.getBoolean("yes") && p.getBoolean("missing", true));
        // Text that is present but not boolean gives false, not the default.
        assertFalse(p.getBoolean("n", true));
        p.writeBoolean("b", true);
        assertTrue(p.getBoolean("b"));
        p.getSubProfile("sub").writeInt("n", 3);
        assertEquals(3, p.getSubProfile("sub").getInt("n"));
        // The sub-profile's "n" does not overwrite the root's "n".
        assertEquals(12, p.getInt("n"));
    }

    @Test
    void colorsAndFontsRoundTripAndMissingOnesGiveTheDefault() {
        p.writeColor("c", Color.red);
        assertEquals(Color.red, p.getColor("c"));
        // Writing a null colour removes the entry, so the default is returned.
        p.writeColor("c", null);
        assertEquals(Color.blue, p.getColor("c", Color.blue));
        p.writeFont("f", new FontX("Sans Serif", 3, 12.5f));
        // A font is stored as "name, style, size", with the size as a float.
        assertEquals("Sans Serif, 3, 12.5", p.getString("f"));
        FontX f = p.getFont("f");
        assertEquals("Sans Serif", f.getName());
        assertEquals(3, f.getStyle());
        assertEquals(12.5f, f.getSize());
        p.writeString("f", "Serif, 1");
        // An entry with only two parts reads as null.
        assertNull(p.getFont("f"));
        p.writeFont("f", null);
        assertNull(p.getString("f"));
    }
}
