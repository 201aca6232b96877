package com.jaldemex.Free_Hand_Crop;

/**
 * Holds a path position and a touch offset as floats.
 */
public class RDI_Point {
	/**
	 * Float value of distance between touch x location and bitmap x location
	 */
	public float dx = 0;
	/**
	 * Float value of distance between touch y location and bitmap y location
	 */
	public float dy = 0;
	/**
	 * Float value of x location of path
	 */
	float x = 0;
	/**
	 * Float value of y location of path
	 */
	float y = 0;
	/**
	 * This overriding function used to convert Point object to string
	 */
	@Override
		public String toString() {
			// Prints only x and y, as in "12.0, 34.5".
			return x + ", " + y;
		}
}
