package gartero.OtherTools;

public class CalcUtils {

	/**
	 * Direction of the vector (dx, dy) in degrees, counter-clockwise from +x with y up, in [0, 360).
	 * Screen callers pass center.y - p.y as dy.
	 */
	public static double getAngle(double dx, double dy) {
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		// atan2 yields -180 to 180 degrees; adding 360 lifts negatives into [0, 360), so (0, -3)
		// gives 270.
		if (angle < 0) angle = angle + 360;
		return angle;
	}
}
