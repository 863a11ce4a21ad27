package gallalix.util;

/**
 * The <CODE>MathTool</CODE> class contains some mathematic methods that are
 * used on many places in the framework.
 */
public final class MathTool {
  // ------------------------------------------------- Constructor

  /**
   * Constructs a MathTool class object.
   */
  private MathTool() {}

  // ------------------------------------------------------ Methods

  /**
   * Converts a 80-bit IEEE Standard 754 floating point number to
   * the 64-bit signed integer format.
   * @return converted 64-bit signed integer represenation of the 80-bit number.
   * If an overflow is detected, then 0 is returned.
   */
  public static long convertIEEE80ToLong(byte[] buffer)
    throws ArithmeticException {
    long mant = 0L;
    long result = 0;
    int sign, exp;

    if (buffer.length < 10)
      throw new IllegalArgumentException("buffer size <10");

    // Bit 7 of the first byte is the sign; the other 15 bits, together with byte 1, form the
    // biased exponent.
    sign =        (buffer[0] & 0x80) >> 7;
    if (sign == 1)
      sign = -1;
    else
      sign = 1;
    exp = ((buffer[0] & 0x7F) << 8 ) +
      (buffer[1] & 0xFF);

    // The 64-bit mantissa, most significant byte first.
    mant = (((long)(buffer[2] & 0xFF)) << 56) |
      (((long)(buffer[3] & 0xFF)) << 48) |
      (((long)(buffer[4] & 0xFF)) << 40) |
      (((long)(buffer[5] & 0xFF)) << 32) |
      (((long)(buffer[6] & 0xFF)) << 24) |
      (((long)(buffer[7] & 0xFF)) << 16) |
      (((long)(buffer[8] & 0xFF)) << 8) |
      (((long)(buffer[9] & 0xFF)));

    // zero checking
    if (exp == 0 && mant == 0L)
      return 0L;

    if (exp == 0x7FFF && mant != 0L)
      throw new ArithmeticException("NaN");
    else if (exp == 0x7FFF && mant == 0L)
      throw new ArithmeticException("infinity");

    // denormals
    if (exp == 0 && mant != 0L) {
      // A subnormal has its explicit integer bit clear. The mantissa is shifted by 2 and bit 62 is
      // set.
      mant >>>= 2;
      exp -= 62;
      mant |= (long)(0x4000000000000000L);
    } else {
      // normals
      exp -= 62;
      // A normal number is shifted right by 1, so its integer bit moves from bit 63 to bit 62 and
      // the value stays positive as a long.
      mant >>>= 0x01;
    }

    // Example: 1.0 has exponent 16383 and mantissa 0x8000000000000000. After the shift the
    // mantissa is 2^62, and exp is 16383 - 62 - 16383 = -62, so the result is 2^62 >> 62 = 1.
    exp -= 16383;

    // A shift of 64 bits or more to the right leaves 0 (Java would take a shift of 64 as 0), and
    // any shift to the left overflows the 63 value bits, which returns 0 as documented.
    if (exp <= -64) return 0L;
    if (exp > 0) return 0L;


    // This is not nice, but the only way to shift the value.
    // Java have no support for unsigned long values.
    if (exp < 0)
      return sign * (mant >> (exp * (-1)));
    else
      return sign * (mant << exp);
  }

  /**
   * Converts a 64-bit signed integer to
   * the 80-bit IEEE Standard 754 floating point number and writes it
   * into the first 10 bytes of the given buffer.
   */
  public static void convertLongToIEEE80(byte[] buffer, long num)
    throws ArithmeticException {
    int sign=0;
    int i=0;

    // Long.MIN_VALUE cannot be negated, so it is stored as MIN_VALUE + 1.
    if (Long.MIN_VALUE == num)
      num =  Long.MIN_VALUE + 1;

    if (buffer.length < 10) {
      throw new IllegalArgumentException("buffer size <10");
    }

    // fill with 0
    for (i=0; i < 10; i++) {
      buffer[i] = 0;
    }

    if (num == 0)
      return;

    if (num < 0) {
      sign = 1;
      num *= -1;
    }

    // count the significant bits
    i = 0;
    // Example: for 5 (binary 101), i is 3 and exp is 16385.
    for (long mant = num; mant != (long)(0x00L); mant >>= 1) {
      i++;
    }

    int exp = 16383+i -1;

    // move the highest set bit to bit 64, the explicit
    // integer bit of the mantissa
    num <<= 64 - i;

    // The sign goes into bit 7 of byte 0, above the 15-bit exponent.
    buffer[0] = (byte) ((exp >> 8) | (sign << 7));
    buffer[1] = (byte) (exp & 0xFF);

    // The mantissa is written most significant byte first into bytes 2 to 9. An arithmetic shift
    // is fine here because only the low byte is used on each pass.
    for (i = 0; i < 8; i++) {
      buffer[9-i] = (byte) (num & 0xFF);
      num >>= 8;
    }
  }
}
