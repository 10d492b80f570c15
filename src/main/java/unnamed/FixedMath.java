package unnamed;

// 16.16 fixed-point arithmetic: 65536 stands for 1.0.
public final class FixedMath {

	/** The whole hue circle, 360 degrees, in fixed point. */
	public final int fullCircle = toFixed(360);

	public static int toFixed(int value) {
		// Integers from -32768 to 32767 fit; 360 becomes 23592960.
		return value << 16;
	}

	public static int toInt(int fixed) {
		// The arithmetic shift rounds down: -1.5 gives -2.
		return fixed >> 16;
	}

	// Both products and quotients are taken in a long, so 255.0 times 1.0 does not overflow.
	public static int multiply(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	public static int divide(int a, int b) {
		// A zero divisor throws ArithmeticException.
		return (int) (((long) a << 16) / b);
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}
}
