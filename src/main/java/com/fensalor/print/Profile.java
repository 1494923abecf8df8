/*
 * Reads and writes typed settings through a key-value store whose string access and sub-profiles
 * are left to subclasses. Every typed getter goes through getString(key), which passes a null
 * default to the abstract getString. Every writer formats its value and hands it to writeString,
 * and the formats match what the readers parse: ints and floats as decimal text, booleans as "1"
 * or "0", colours as an int with -1 for none, and fonts as "name, style, size".
 */
package com.fensalor.print;

import java.awt.Color;

public abstract class Profile {
    protected String path;

    public abstract String getString(String key, String defaultvalue);

    public abstract void writeString(String key, String value);

    public abstract Profile getSubProfile(String name);

    public Profile(String _path) {
        this.path = _path;
    }

    /**
     * A missing or empty value, or one Integer.parseInt rejects such as "12a", gives defaultvalue;
     * the catch also covers anything getString throws.
     */
    public int getInt(String key, int defaultvalue) {
        try {
            String t = this.getString(key);
            return t != null && t.length() != 0 ? Integer.parseInt(t) : defaultvalue;
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    public int getInt(String key) {
        return this.getInt(key, 0);
    }

    public double getDouble(String key) {
        return this.getDouble(key, 0.0D);
    }

    /**
     * Same rules as getInt, with the text parsed as a double, so "1e3" reads as 1000.0.
     */
    public double getDouble(String key, double defaultvalue) {
        try {
            String t = this.getString(key);
            return t != null && t.length() != 0 ? (new Double(t)).doubleValue() : defaultvalue;
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    public float getFloat(String key, float defaultvalue) {
        try {
            String t = this.getString(key);
            return t != null && t.length() != 0 ? (new Float(t)).floatValue() : defaultvalue;
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    public float getFloat(String key) {
        return this.getFloat(key, 0.0F);
    }

    /**
     * Only "1" and, ignoring case, "true", "y" or "yes" read as true. Any other non-empty text,
     * including "0" or "no", reads as false, and a missing or empty value gives defaultvalue.
     * Unlike the numeric getters, it has no catch.
     */
    public boolean getBoolean(String key, boolean defaultvalue) {
        String t = this.getString(key);
        return t != null && t.length() != 0 ? t.equals("1") || t.equalsIgnoreCase("true") || t.equalsIgnoreCase("y") || t.equalsIgnoreCase("yes") : defaultvalue;
    }

    public boolean getBoolean(String key) {
        return this.getBoolean(key, false);
    }

    public Color getColor(String key) {
        return this.getColor(key, null);
    }

    /**
     * -1 is the marker for no colour, matching what writeColor writes for null, so an absent or
     * unparsable key also yields defaultvalue. Any other int becomes an opaque Color built from
     * its RGB bits.
     */
    public Color getColor(String key, Color defaultvalue) {
        int c = this.getInt(key, -1);
        return c == -1 ? defaultvalue : new Color(c);
    }

    public String getString(String key) {
        return this.getString(key, null);
    }

    public FontX getFont(String key) {
        return this.getFont(key, null);
    }

    // stored as "name, style, size"
    public FontX getFont(String key, FontX defaultvalue) {
        try {
            String t = this.getString(key);
            if (t == null || t.length() == 0) {
                return defaultvalue;
            } else {
                // "Serif, 1, 12.0" gives name "Serif", style 1 and size 12.0. A name
                // containing a comma is split at its first comma.
                int index = t.indexOf(',');
                if (index < 0) {
                    return defaultvalue;
                } else {
                    String fontname = t.substring(0, index).trim();
                    t = t.substring(index + 1).trim();
                    index = t.indexOf(',');
                    if (index < 0) {
                        return defaultvalue;
                    } else {
                        // A non-numeric style or size throws, and the catch returns defaultvalue.
                        int style = Integer.parseInt(t.substring(0, index).trim());
                        float size = new Float(t.substring(index + 1).trim());
                        return new FontX(fontname, style, size);
                    }
                }
            }
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    public void writeInt(String key, int value) {
        this.writeString(key, Integer.toString(value));
    }

    public void writeFloat(String key, float value) {
        this.writeString(key, Float.toString(value));
    }

    public void writeBoolean(String key, boolean value) {
        this.writeString(key, value ? "1" : "0");
    }

    public void writeColor(String key, Color value) {
        if (value == null) {
            this.writeInt(key, -1);
        } else {
            this.writeInt(key, value.getRGB());
        }

    }

    /**
     * Joins the parts with ", " so getFont can split them at the commas again; a null font passes
     * a null value on to writeString.
     */
    public void writeFont(String key, FontX font) {
        String value;
        if (font == null) {
            value = null;
        } else {
            value = font.getName() + ", " + font.getStyle() + ", " + font.getSize();
        }

        this.writeString(key, value);
    }
}
