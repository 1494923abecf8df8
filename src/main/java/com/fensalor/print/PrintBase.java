/*
 * Base for a printable item: subclasses must supply prepare, onDraw for a given page and getTitle.
 * The other hooks default to no properties, no menu functions, accepting any properties and doing
 * nothing.
 */
package com.fensalor.print;

public abstract class PrintBase {
    public Context ctx;

    public PrintBase() {
        this.ctx = null;
    }

    public abstract int prepare(PrintAPI api);

    public abstract void onDraw(int page, PrintAPI api);

    public abstract String getTitle();

    public void initialize() throws Exception {
    }

    public PropertyPages getPropertyPages() {
        return null;
    }

    public boolean onMenuFunction(String functionname) throws Exception {
        return false;
    }

    public String[] getMenuFunctions() {
        return null;
    }

    public void dispose() {
    }

    public boolean validProperties(PropertyPages pages) throws Exception {
        return true;
    }

    public void customFunction(String functionname, String[] p) throws Exception {
    }
}
