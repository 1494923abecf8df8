package com.fensalor.print.ext;

import com.fensalor.print.FontX;

import java.awt.Color;

/**
 * LedgerCell data structure.
 */
public class LedgerCell {

    /**  The value. */
    public String text = null;
    /* The font. */
    public FontX font = null;
    /* The foreground color. */
    public Color color = null;
    /* The background color. */
    public Color bkColor = null;

	protected LedgerCell() {
    }
}
