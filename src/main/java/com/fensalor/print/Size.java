/*
 * Float width and height pair, built from floats, ints, an AWT Dimension or another Size by
 * copying the two values, and changed in place with setSize. PrintAPIPeer.getMapInfo returns one.
 */
package com.fensalor.print;

import com.fensalor.print.resource.Persistable;

import java.awt.Dimension;
import java.io.Serializable;

public class Size implements Serializable, Persistable {
    public float width;
    public float height;

    public Size() {
        this.width = 0.0F;
        this.height = 0.0F;
    }

    public Size(float _width, float _height) {
        this.width = _width;
        this.height = _height;
    }

    public Size(int _width, int _height) {
        this.width = _width;
        this.height = _height;
    }

    public Size(Dimension dim) {
        this.width = dim.width;
        this.height = dim.height;
    }

    /**
     * Copies the fields, so later changes to dim do not reach this Size.
     */
    public Size(Size dim) {
        this.width = dim.width;
        this.height = dim.height;
    }

    public void setSize(float _width, float _height) {
        this.width = _width;
        this.height = _height;
    }

    public void setSize(Size sz) {
        this.width = sz.width;
        this.height = sz.height;
    }
}
