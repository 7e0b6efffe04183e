package com.norvitra.rtcreator;

import java.util.Vector;

/**
 * Tempo coefficients by time, as a step function: a record holds from its time until the next
 * one. Records are added in increasing time.
 */
public class TimeTable {
	private Vector times = new Vector();
	private Vector coefficients = new Vector();

	public void addRecord(int time, double coefficient) {
		times.add(new Integer(time));
		coefficients.add(new Double(coefficient));
	}

	/**
	 * Returns the coefficient of the last record at or before time, or 1.0 before the first.
	 */
	public double getTempoCoefficient(int time) {
		double coefficient = 1.0;
		for (int index = 0; index < times.size() && ((Integer)times.get(index)).intValue() <= time; index++)
			coefficient = ((Double)coefficients.get(index)).doubleValue();
		return coefficient;
	}
}
