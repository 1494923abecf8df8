/*
 * Choice property whose item names and selected flags are kept in two arrays of equal length, with
 * all names null and all flags false at first.
 */
package com.fensalor.print;

public class PropertySelectItem extends PropertyItem {
    public boolean bmulti;
    public String[] names;
    public boolean[] selects;

    /**
     * Gives the lowest selected index, or -1 when none is set or the count is zero; bmulti is not
     * consulted.
     */
    public int getFirstSelect() {
        for(int i = 0; i < this.selects.length; ++i) {
            if (this.selects[i]) {
                return i;
            }
        }

        return -1;
    }

    public PropertySelectItem(String title, int _itemcount, boolean _bmulti) {
        super(SELECT, title);
        this.bmulti = _bmulti;
        this.names = new String[_itemcount];
        this.selects = new boolean[_itemcount];
    }
}
