/*
 * Text property item; maxlength is 0 with the two-argument constructor, and the inherited validate
 * does not check it.
 */
package com.fensalor.print;

public class PropertyTextItem extends PropertyItem {
    public String text;
    public int maxlength;

    public PropertyTextItem(String _title, String _text) {
        super(TEXT, _title);
        this.text = _text;
        this.maxlength = 0;
    }

    public PropertyTextItem(String _title, String _text, int _maxlength) {
        super(TEXT, _title);
        this.text = _text;
        this.maxlength = _maxlength;
    }
}
