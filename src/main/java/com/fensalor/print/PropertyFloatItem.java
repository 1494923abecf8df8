/*
 * Property item of type FLOAT whose validate checks the inclusive range min to max; without bounds
 * it accepts the whole double range.
 */
package com.fensalor.print;

public class PropertyFloatItem extends PropertyItem {
    public double value;
    public double max;
    public double min;

    public PropertyFloatItem(String _title, double _value) {
        super(FLOAT, _title);
        this.value = _value;
        this.max = Double.MAX_VALUE;
        this.min = -Double.MAX_VALUE;
    }

    /**
     * Takes the maximum before the minimum, the reverse of the order PropertyIntItem's constructor
     * uses.
     */
    public PropertyFloatItem(String _title, double _value, double _max, double _min) {
        super(FLOAT, _title);
        this.value = _value;
        this.max = _max;
        this.min = _min;
    }

    public void validate() throws Exception {
        if (this.value > this.max || this.value < this.min) {
            throw new Exception("must between(" + this.min + ", " + this.max + ")");
        }
    }
}
