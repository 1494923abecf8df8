/*
 * Holds one ledger row's optional font, text and background colors, key and cells; null colors
 * make LedgerPrint fall back to ledger-wide colors.
 */
package com.fensalor.print.ext;

import com.fensalor.print.FontX;

import java.awt.Color;

/**
 * 帐簿行
 *
 */
public class LedgerRow
{
    public FontX font = null;
    public Color color = null;
    public Color bkColor = null;
    public Variant key = null; //主键值
    public LedgerCell[] cells; //行的单元格

    protected LedgerRow() {
    }

    protected LedgerRow(FontX _font, Color _color, Color _bkcolor,
                        Variant _key) {
        font = _font;
        color = _color;
        bkColor = _bkcolor;
        key = _key;
    }
}
