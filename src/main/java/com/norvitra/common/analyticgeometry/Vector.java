package com.norvitra.common.analyticgeometry;

//A vector of the plane, kept as its end point from the origin.
public class Vector extends Point {
	public Vector() {
	}

	public Vector(Vector vector) {
		x = vector.x;
		y = vector.y;
	}
}
