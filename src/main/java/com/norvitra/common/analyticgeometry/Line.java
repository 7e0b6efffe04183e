package com.norvitra.common.analyticgeometry;

//A line in general form n·p + d = 0: normal vector n and offset d.
public class Line {
	private Point vector;

	private double distance;

	public Point getVector() {
		return vector;
	}

	public void setVector(Point vector) {
		this.vector = vector;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
