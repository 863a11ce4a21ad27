package gallalix.swing.media;

import gallalix.swing.SwingException;

/**
 * Thrown if a exception occurs while handling with media components.
 */
public class MediaException extends SwingException {
  // ----------------------------------------------- Constructor

  /**
   * Constructs a empty MediaException.
   */
  public MediaException() {}

  /**
   * Constructs a MediaException with a message that is displayed if
   * this exception is thrown.
   */
  public MediaException(String message) {
    // This is gallalix.swing.media.MediaException, not gallalix.media.MediaException; the two have
    // the same simple name.
    super(message);
  }
}
