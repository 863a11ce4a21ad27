package gallalix.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** The 80-bit sample rates of AIFF files. */
public class MathToolTest {

	/**
	 * Big-endian: two bytes of sign and exponent, then eight bytes of mantissa with its leading
	 * bit stored explicitly.
	 */
	static byte[] ieee80(int exponent, long mantissa) {
		byte[] b = new byte[10];
		b[0] = (byte) (exponent >> 8);
		b[1] = (byte) exponent;
		for (int i = 0; i < 8; i++)
			b[9 - i] = (byte) (mantissa >>> (8 * i));
		return b;
	}

	@Test
	public void aQuarterGivesZero() {
		byte[] rate = new byte[10];
		// A round trip through the 80-bit form must give back 44100 exactly.
		MathTool.convertLongToIEEE80(rate, 44100);
		assertEquals(44100, MathTool.convertIEEE80ToLong(rate));
		// 0.25 shifts the mantissa 64 bits to the right
		assertEquals(0, MathTool.convertIEEE80ToLong(ieee80(16381, 0x8000000000000000L)));
	}
}
