/*
 * Holds a plane point's coordinates in package-visible fields, which the Vector copy constructor
 * reads directly.
 */
package com.norvitra.common.analyticgeometry;

//A point of the plane.
public class Point {
	double x;

	double y;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
