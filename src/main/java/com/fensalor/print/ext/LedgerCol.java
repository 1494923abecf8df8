package com.fensalor.print.ext;

import com.fensalor.print.FontX;

/**
 * LedgerCol data structure.
 */

public class LedgerCol {

    /** The default width of column. */
    public static final int DEFAULT_WIDTH = 60;
    /** Whether to hide the column. */
    public boolean hidden = false;
    /** The width of column. */
    public float width = DEFAULT_WIDTH;
    /** The alignment of the column. */
    public int alignment = 0;
    /** The font. */
    public FontX font = null;

    /**
     * Create a LedgerCol instance.
     */
    public LedgerCol() {
    }

    /**
     * Create a LedgerCol instance.
     * @param _width The width of column.
     * @param _alignment The alignment of the column.
     */
    public LedgerCol(int _width, int _alignment) {
        width = _width;
        alignment = _alignment;
    }
}
