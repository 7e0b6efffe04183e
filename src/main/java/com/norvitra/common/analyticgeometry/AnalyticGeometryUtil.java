package com.norvitra.common.analyticgeometry;

//A Utility with an Analytic Geometry functions for 2D geometry.
//All functions in this utility are static.
public class AnalyticGeometryUtil {
	/**
	 * Tolerance applied to each coordinate by isPointBetweenPoints.
	 */
	public static final double DELTA = 0.003;

	//return length of given vector
	public static double vectorLength(Vector vector) {
		return Math.sqrt(vector.getX() * vector.getX() + 
				vector.getY() * vector.getY());
	}

	//return distance from first to second Point
	public static double distance(Point point1, Point point2) {
		return Math.sqrt((point1.getX() - point2.getX()) * (point1.getX() - point2.getX()) + 
				(point1.getY() - point2.getY()) * (point1.getY() - point2.getY())); 
	}

	//return created Vector from first to second Point
	public static Vector vector2Point(Point point1, Point point2) {
		Vector vector = new Vector();
		vector.setX(point2.getX() - point1.getX());
		vector.setY(point2.getY() - point1.getY());
		return vector;
	}

	//return scaling given Vector to equal 1
	public static Vector normalizeVector(Vector vector) {
		// A zero-length vector comes back as an unchanged copy.
		Vector norm_vector = new Vector(vector);
		double length = vectorLength(vector);
		if (length != 0) {
			norm_vector.setX(vector.getX() / length);
			norm_vector.setY(vector.getY() / length);
		}
		return norm_vector;
	}

	//multiple Vector on a scale - alpha
	public static Vector mulVector(Vector vector, double alpha) {
		Vector vectorNew = new Vector (vector);
		vectorNew.setX(vector.getX() * alpha);
		vectorNew.setY(vector.getY() * alpha);
		return vectorNew;
	}

	//lay down given Vector on given Point 
	public static Point layVector(Point point, Vector vector) {
		// The sum is built as a Vector and returned as a Point.
		Vector result = new Vector();
		result.setX(point.getX() + vector.getX());
		result.setY(point.getY() + vector.getY());
		return result;
	}

	//return general equation of line through two different given Points
	public static Line lineTwoPoints(Point point1, Point point2) {
		// Stores the line as a unit normal n and offset d, with n·p + d = 0. E.g. (0,0),(2,0):
		// normal (0,2) becomes (0,1) and d = 0, giving y = 0. Identical points give a zero normal.
		Line lineThroughTwoPoints = new Line();
		Vector normal = new Vector();
		normal.setX(point1.y - point2.y);
		normal.setY(-(point1.x - point2.x));
		normal = normalizeVector(normal);
		lineThroughTwoPoints.setVector(normal);
		double distance = -(normal.getX() * point1.getX() + 
				normal.getY() * point1.getY());
		lineThroughTwoPoints.setDistance(distance);
		return lineThroughTwoPoints;
	}

	//return intersection of two given Lines.
	//for parallel or coincident Lines the answer is null
	public static Point linesIntersection(Line line1, Line line2) {
		// Cramer's rule. The exact zero test means nearly parallel lines
		// give very large coordinates instead of null.
		double determinant, yNumerator, negatedXNumerator;
		determinant = line1.getVector().getX() * line2.getVector().getY() - 
		line2.getVector().getX() * line1.getVector().getY();
		if (determinant != 0) {
			Point point = new Point();
			yNumerator = -line2.getDistance() * line1.getVector().getX() + 
			line2.getVector().getX() * line1.getDistance();
			negatedXNumerator = -line2.getDistance() * line1.getVector().getY() + 
			line2.getVector().getY() * line1.getDistance();
			point.setY(yNumerator/determinant);
			point.setX(negatedXNumerator/-determinant);
			return point;
		}
		return null;
	}

	//return line perpendicular to given Line and goes through given Point
	public static Line perpendicular(Line line, Point point) {
		// The normal is turned 90 degrees, so the new normal runs along the given line. It stays
		// unit length if the given normal is.
		Point newVector = new Point();
		newVector.setX(line.getVector().getY());
		newVector.setY(-line.getVector().getX());
		double distance = -(newVector.getX() * point.getX() + newVector.getY() * point.getY());
		Line perpendicularLine = new Line();
		perpendicularLine.setVector(newVector);
		perpendicularLine.setDistance(distance);
		return perpendicularLine;
	}

	//return angle between given Vectors
	public static double angleTwoVectors(Vector vector1, Vector vector2) {
		double squaredLength1 = vector1.getX() * vector1.getX() + vector1.getY() * vector1.getY();
		double squaredLength2 = vector2.getX() * vector2.getX() + vector2.getY() * vector2.getY();
		if (squaredLength1 * squaredLength2 == 0){
			return 0;
		}
		double res = Math.acos((vector1.getX() * vector2.getX() + vector1.getY() * vector2.getY()) / 
				Math.sqrt(squaredLength1 * squaredLength2));
		double crossProduct = vector1.getX() * vector2.getY() - vector1.getY() * vector2.getX(); 
		if (crossProduct < 0){
			res = 2.0 * Math.PI - res;
		}
		return res;
	}

	//return arc length
	public static double arcLength(double r, double angle) {
		return r * angle;
	}

	//return angle of arc length 
	public static double arcAngle(double r, double l) {
		return l / r;
	}

	//return a Vector what is obtained by rotating the given Vector on 90 degree clockwise
	public static Vector rotateVectorClockwise(Vector vector) {
		Vector rotatedVector = new Vector();
		rotatedVector.setX(-vector.getY());
		rotatedVector.setY(vector.getX());
		return rotatedVector;
	}

	//return a Vector what is obtained by rotating the given Vector on 90 degree anticlockwise
	public static Vector rotateVectorAnticlockwise(Vector vector) {
		// Maps (x, y) to (y, -x); e.g. (1,0) becomes (0,-1).
		Vector rotatedVector = new Vector();
		rotatedVector.setX(vector.getY());
		rotatedVector.setY(-vector.getX());
		return rotatedVector;

	}

	//return a Vector what is obtained by rotating the given Vector on alpha angle
	public static Vector rotateVector(Vector vector, double alpha) {
		// Standard 2D rotation by alpha radians.
		Vector rotatedVector = new Vector();
		rotatedVector.setX(vector.getX()*Math.cos(alpha) - vector.getY()*Math.sin(alpha));
		rotatedVector.setY(vector.getX()*Math.sin(alpha) + vector.getY()*Math.cos(alpha));
		return rotatedVector;		
	}

	//return distance form Point to Line 	
	private static double lineDistance(Line line, Point point) {
		// Signed value. It equals the true distance only when the line's vector has unit length.
		return line.getVector().getX() * point.getX() + 
		line.getVector().getY() * point.getY() + line.getDistance();
	}

	//return true if both Points are on the same side of line.
	public static boolean isInSameHalfSpace(Line line, Point point1, Point point2) {
		boolean is_in_same_half_space;
		// A point exactly on the line counts with the negative side.
		boolean point1_in_half_space = lineDistance(line, point1) > 0;
		boolean point2_in_half_space = lineDistance(line, point2) > 0;
		if (point1_in_half_space == point2_in_half_space) {
			is_in_same_half_space = true;
		} else {
			is_in_same_half_space = false;
		}
		return is_in_same_half_space;
	}

	//return true if given Point is between other given Points
	public static boolean isPointBetweenPoints(Point testedPoint, Point point1, Point point2) {
		// Bounding-box test that works in either point order, widened by DELTA per axis. It does
		// not check collinearity. E.g. between (0,0) and (1,1), (0.5,1.002) is inside but
		// (0.5,1.004) is not.
		boolean isInner = false;
		boolean XIChecker1 = point1.getX() + DELTA >= testedPoint.getX() && 
			point2.getX() - DELTA <= testedPoint.getX();
		boolean XIChecker2 = point1.getX() - DELTA <= testedPoint.getX() && 
			point2.getX() + DELTA >= testedPoint.getX();
		if (XIChecker1 || XIChecker2) {
			isInner = true;
		}
		boolean YIChecker1 = point1.getY() + DELTA >= testedPoint.getY() && 
			point2.getY() - DELTA <= testedPoint.getY();
		boolean YIChecker2 = point1.getY() - DELTA <= testedPoint.getY() && 
			point2.getY() + DELTA >= testedPoint.getY();
		if (YIChecker1 || YIChecker2) {
			isInner = isInner && true;
		} else {
			isInner = false;
		}
		return isInner;
	}

	//return point what divides given Segment in the given ration
	public static Point ratioPoint(Point point1, Point point2, double r) {
		// r = 0 gives point1, r = 1 gives point2 and 0.5 the midpoint. Values outside [0,1] extend
		// the segment.
		Point dividedPoint = new Point();
		dividedPoint.setX(point1.getX() + (point2.getX() - point1.getX()) * r);
		dividedPoint.setY(point1.getY() + (point2.getY() - point1.getY()) * r);
		return dividedPoint;
	}

	//return sum of given Vectors
	public static Vector sumVector(Vector vector1, Vector vector2) {
		Vector res = new Vector();
		res.setX(vector1.getX() + vector2.getX());
		res.setY(vector1.getY() + vector2.getY());
		return res;
	}

}
