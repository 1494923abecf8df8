/*
 * Float rectangle stored as origin plus width and height, with left, top, right and bottom derived
 * from those four fields. The constructors and setRect copy the fields from ints, floats, another
 * Rect or an AWT Rectangle.
 */
package com.fensalor.print;

import com.fensalor.print.resource.Persistable;

import java.awt.Rectangle;
import java.io.Serializable;

public class Rect implements Serializable, Persistable {
    public float x;
    public float y;
    public float width;
    public float height;

    public void setRect(float _x, float _y, float _width, float _height) {
        this.x = _x;
        this.y = _y;
        this.width = _width;
        this.height = _height;
    }

    public float bottom() {
        return this.y + this.height;
    }

    public Rect() {
        this.x = 0.0F;
        this.y = 0.0F;
        this.width = 0.0F;
        this.height = 0.0F;
    }

    public Rect(Rect rc) {
        this.x = rc.x;
        this.y = rc.y;
        this.width = rc.width;
        this.height = rc.height;
    }

    public Rect(Rectangle rc) {
        this.x = rc.x;
        this.y = rc.y;
        this.width = rc.width;
        this.height = rc.height;
    }

    public Rect(int _x, int _y, int _width, int _height) {
        this.x = _x;
        this.y = _y;
        this.width = _width;
        this.height = _height;
    }

    public Rect(float _x, float _y, float _width, float _height) {
        this.x = _x;
        this.y = _y;
        this.width = _width;
        this.height = _height;
    }

    public float top() {
        return this.y;
    }

    /**
     * Returns the midpoint, for example (5, 5) for (0, 0, 10, 10).
     */
    public PointX center() {
        return new PointX(this.x + this.width / 2.0F, this.y + this.height / 2.0F);
    }

    /**
     * Half-open test: the left and top edges are inside and the right and bottom edges are not, so
     * for (0, 0, 10, 10) the point (0, 0) is inside and (10, 5) is not.
     */
    public boolean ptInRect(float x, float y) {
        return x >= this.x && x < this.right() && y >= this.y && y < this.bottom();
    }

    public boolean ptInRect(PointX p) {
        return this.ptInRect(p.x, p.y);
    }

    public float left() {
        return this.x;
    }

    public float right() {
        return this.x + this.width;
    }

    /**
     * Grows this rectangle to the smallest one covering both, so (0, 0, 10, 10) with (5, 5, 10,
     * 10) becomes (0, 0, 15, 15); rc is only read.
     */
    public void union(Rect rc) {
        float left = util.min(this.left(), rc.left());
        float top = util.min(this.top(), rc.top());
        float right = util.max(this.right(), rc.right());
        float bottom = util.max(this.bottom(), rc.bottom());
        this.x = left;
        this.y = top;
        this.width = right - left;
        this.height = bottom - top;
    }

    public void setRect(Rect rc) {
        this.x = rc.x;
        this.y = rc.y;
        this.width = rc.width;
        this.height = rc.height;
    }
}
