package com.fensalor.print;

/**
 * value holds HIMETRIC units as an int. getValue converts it back using mapmode.
 */
public class PropertyMeasureItem extends PropertyIntItem {
    public int mapmode = 3;

    public float getValue() {
        return PrintAPI.fromHIMETRIC(this.mapmode, this.value);
    }

    public PropertyMeasureItem(String _title, int _mapmode, float _value) {
        super(_title, PrintAPI.toHIMETRIC(_mapmode, _value));
        this.mapmode = _mapmode;
        // Overrides the INT type set by the superclass, so the item reports MEASURE.
        this.type = 5;
    }

    /**
     * These constructors keep mapmode 3 and store _value unconverted, as HIMETRIC.
     */
    public PropertyMeasureItem(String _title, int _value) {
        super(_title, _value);
        this.type = 5;
    }

    public PropertyMeasureItem(String _title, int _value, int _min, int _max) {
        super(_title, _value, _min, _max);
        this.type = 5;
    }
}
