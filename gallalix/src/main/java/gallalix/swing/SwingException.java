package gallalix.swing;

import gallalix.GallaLixException;

/**
 * All problems that are caused by an invalid state or bad usage are thrown
 * by this exception.
 */
public class SwingException extends GallaLixException {
  // ---------------------------------------------------- Constructor

  /**
   * Constructs a empty SwingException.
   */
  public SwingException() {}

  /**
   * Constructs a SwingException with a message that is displayed if
   * this exception is thrown.
   */
  public SwingException(String message) {
    // The message is passed to GallaLixException unchanged.
    super(message);
  }
}
