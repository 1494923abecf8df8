/*
 * Integer property item for a length, kept in value as HIMETRIC, so the inherited min and max
 * checks compare HIMETRIC units.
 */
package com.fensalor.print;

public class PropertyMeasureItem extends PropertyIntItem {
    public int mapmode = PrintAPI.MM_HIMETRIC;

    /**
     * Converts the stored HIMETRIC value back into mapmode units.
     */
    public float getValue() {
        return PrintAPI.fromHIMETRIC(this.mapmode, this.value);
    }

    public PropertyMeasureItem(String _title, int _mapmode, float _value) {
        super(_title, PrintAPI.toHIMETRIC(_mapmode, _value));
        this.mapmode = _mapmode;
        // Set after the super call, which has just set the type to INT.
        this.type = MEASURE;
    }

    /**
     * These constructors keep MM_HIMETRIC and store _value unconverted, as HIMETRIC.
     */
    public PropertyMeasureItem(String _title, int _value) {
        super(_title, _value);
        this.type = MEASURE;
    }

    public PropertyMeasureItem(String _title, int _value, int _min, int _max) {
        super(_title, _value, _min, _max);
        this.type = MEASURE;
    }
}
