/*
 * Float point with converting constructors from ints, an AWT Point and another PointX.
 */
package com.fensalor.print;

import com.fensalor.print.resource.Persistable;

import java.awt.Point;
import java.io.Serializable;

public class PointX implements Serializable, Persistable {

	public float x, y;

	public PointX() {
		x = 0F; y = 0F;
	}

	public PointX(float _x, float _y) {
		x = _x; y = _y;
	}
	
	public PointX(int _x, int _y) {
		x = _x; y = _y;
	}

	public PointX(Point p) {
		x = p.x; y = p.y;
	}

	public PointX(PointX p) {
		x = p.x; y= p.y;
	}

	public Point toPoint() {
		// Adds 0.5 then truncates: 2.5 gives 3, but -2.5 gives -2.
		return new Point((int)(x + 0.5), (int)(y + 0.5));
	}
}
