/*
 * Common base for property items: type holds one of the constants below, chosen by each subclass.
 * dirty starts false and is what PropertyPage.isDirty looks for.
 */
package com.fensalor.print;

public abstract class PropertyItem {
    public static final int TEXT = 0;
    public static final int FONT = 1;
    public static final int COLOR = 2;
    public static final int INT = 3;
    public static final int FLOAT = 4;
    public static final int MEASURE = 5;
    public static final int SELECT = 6;
    public String title;
    public boolean dirty = false;
    public int type;

    public PropertyItem(int _type, String _title) {
        this.type = _type;
        this.title = _title;
    }

    public void validate() throws Exception {
    }
}
