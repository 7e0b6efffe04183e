package com.norvitra.common.analyticgeometry;

import junit.framework.TestCase;

public class AnalyticGeometryUtilTest extends TestCase
{
	private static Point point(double x, double y)
	{
		Point p = new Point();
		p.setX(x);
		p.setY(y);
		return p;
	}

	public void testLinesAndVectors()
	{
		// y = x and the line through (0,2) and (2,0) cross at (1,1).
		Line diagonal = AnalyticGeometryUtil.lineTwoPoints(point(0, 0), point(3, 3));
		Line other = AnalyticGeometryUtil.lineTwoPoints(point(0, 2), point(2, 0));
		Point crossing = AnalyticGeometryUtil.linesIntersection(diagonal, other);
		assertEquals(1.0, crossing.getX(), 1e-9);
		assertEquals(1.0, crossing.getY(), 1e-9);
		assertNull(AnalyticGeometryUtil.linesIntersection(diagonal, AnalyticGeometryUtil.lineTwoPoints(point(1, 0), point(2, 1))));

		// The perpendicular to y = x through (2,0) is the other line, so it meets y = x at (1,1) too.
		Point foot = AnalyticGeometryUtil.linesIntersection(diagonal, AnalyticGeometryUtil.perpendicular(diagonal, point(2, 0)));
		assertEquals(1.0, foot.getX(), 1e-9);
		assertEquals(1.0, foot.getY(), 1e-9);
		assertFalse(AnalyticGeometryUtil.isInSameHalfSpace(diagonal, point(2, 0), point(0, 2)));

		Vector v = AnalyticGeometryUtil.vector2Point(point(1, 1), point(4, 5));
		Vector unit = AnalyticGeometryUtil.normalizeVector(v);
		assertEquals(5.0, AnalyticGeometryUtil.vectorLength(v), 1e-9);
		assertEquals(0.8, unit.getY(), 1e-9);
		// normalizeVector works on a copy.
		assertEquals(4.0, v.getY(), 1e-9);
		Point end = AnalyticGeometryUtil.layVector(point(1, 1), v);
		assertEquals(4.0, end.getX(), 1e-9);
		assertEquals(5.0, end.getY(), 1e-9);
	}
}
