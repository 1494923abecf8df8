/*
 * Titled group of property items.
 */
package com.fensalor.print;

public class PropertyPage {
    public String title;
    public PropertyItem[] items;

    public PropertyPage(String _title) {
        this.title = _title;
        this.items = null;
    }

    public PropertyPage(String _title, int itemcount) {
        this.title = _title;
        this.items = new PropertyItem[itemcount];
    }

    public PropertyPage(String _title, PropertyItem[] _items) {
        this.title = _title;
        this.items = _items;
    }

    /**
     * True when any item is dirty. A null items array, as left by the title-only constructor, is
     * skipped, as are null slots, such as those in a fresh array from the count constructor.
     */
    public boolean isDirty() {
        if (this.items != null) {
            for(int i = 0; i < this.items.length; ++i) {
                if (this.items[i] != null && this.items[i].dirty) {
                    return true;
                }
            }
        }

        return false;
    }
}
