/*
 * Property item of type COLOR; the constructor throws an Error when given a null colour.
 */
package com.fensalor.print;

import java.awt.Color;

public class PropertyColorItem extends PropertyItem {
    public Color color;

    public PropertyColorItem(String _title, Color _color) {
        super(COLOR, _title);
        this.color = _color;
        util.assertThat(this.color != null, "Color can't be null");
    }
}
