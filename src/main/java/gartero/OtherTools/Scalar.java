package gartero.OtherTools;

/**
 * Linear map from the input range [inMin, inMax] onto the output range [outMin, outMax]. An output
 * range given from max to min reverses the direction.
 */
public class Scalar {
	private double inMin;
	private double inMax;
	private double outMin;
	private double outMax;

	public Scalar(double inMin, double inMax, double outMin, double outMax) {
		this.inMin = inMin;
		this.inMax = inMax;
		this.outMin = outMin;
		this.outMax = outMax;
	}

	public double getScale(double inValue) {
		// Example: 0..100 onto 20..420 maps 50 to 20 + 50 * 400 / 100 = 220. Inputs outside the
		// range extrapolate rather than clamp.
		return outMin + (inValue - inMin) * (outMax - outMin) / (inMax - inMin);
	}

	public double getUnScale(double outValue) {
		// Inverse of getScale: 220 maps back to 50 for the same ranges.
		return inMin + (outValue - outMin) * (inMax - inMin) / (outMax - outMin);
	}

	public double getInMin() {
		return inMin;
	}

	public double getInMax() {
		return inMax;
	}

	public double getOutMin() {
		return outMin;
	}

	public double getOutMax() {
		return outMax;
	}
}
