/*
 * Property item of type FONT whose validate throws only when font is null and allownull is false.
 */
package com.fensalor.print;

public class PropertyFontItem extends PropertyItem {
    public FontX font;
    public boolean allownull;

    public PropertyFontItem(String _title, FontX _font, boolean _allownull) {
        super(FONT, _title);
        this.font = _font;
        this.allownull = _allownull;
    }

    public void validate() throws Exception {
        if (!this.allownull && this.font == null) {
            throw new Exception("can't be null");
        }
    }
}
