package gallalix.util;

import gallalix.GallaLixException;

/**
 * The <CODE>UTILException</CODE> is thrown if an exception is found while
 * using the utility classes.
 */
public class UTILException
  extends GallaLixException {
  // --------------------------------------------------------- Constructor

  /**
   * Constructs a UTILException.
   */
  public UTILException() {}

  /**
   * Constructs a UTILException with a message that is displayed if
   * this exception is thrown.
   */
  public UTILException(String message) {
    // The message is passed to GallaLixException unchanged.
    super(message);
  }
}
