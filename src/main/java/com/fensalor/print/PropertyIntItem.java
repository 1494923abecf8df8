/*
 * Property item of type INT whose validate throws when value lies outside the inclusive range min
 * to max. The two-argument constructor allows every int.
 */
package com.fensalor.print;

public class PropertyIntItem extends PropertyItem {
    public int value;
    public int max;
    public int min;

    public PropertyIntItem(String _title, int _value) {
        super(INT, _title);
        this.value = _value;
        this.max = Integer.MAX_VALUE;
        this.min = Integer.MIN_VALUE;
    }

    /**
     * With min 1 and max 10, a value of 11 fails with the message "(1,10)".
     */
    public PropertyIntItem(String _title, int _value, int _min, int _max) {
        super(INT, _title);
        this.value = _value;
        this.max = _max;
        this.min = _min;
    }

    public void validate() throws Exception {
        if (this.value < this.min || this.value > this.max) {
            throw new Exception("(" + this.min + "," + this.max + ")");
        }
    }
}
