package com.fensalor.print;

/**
 * The pages a print object offers for its properties dialog.
 */
public class PropertyPages {
    public PropertyPage[] pages;

    public PropertyPages() {
        this.pages = null;
    }

    /**
     * Returns true if any non-null page is dirty. Returns false when pages is null or empty.
     */
    public boolean isDirty() {
        if (this.pages != null) {
            for(int i = 0; i < this.pages.length; ++i) {
                if (this.pages[i] != null && this.pages[i].isDirty()) {
                    return true;
                }
            }
        }

        return false;
    }
}
