package com.fensalor.print.ext;

import com.fensalor.print.FontX;

import java.awt.Color;

/**
 * LedgerLine data structure.
 */
public class LedgerLine {

    public String left = null;
    public String middle = null;
    public String right = null;
    public FontX font = null;
    public Color color = null;
    /** The line height. */
    public float height = 0;

    /**
     * Create a LedgerLine object.
     * @param _left The left cell content.
     * @param _middle The middle cell content.
     * @param _right The right cell content.
     * @param _font The line font.
     * @param _color The line color.
     */
    public LedgerLine(String _left, String _middle, String _right,
                      FontX _font, Color _color) {
        left = _left;
        middle = _middle;
        right = _right;
        font = _font;
        color = _color;
    }

    public LedgerLine(String _middle) {
        middle = _middle;
    }
}
