package gallalix.media.video;

import gallalix.media.MediaException;

/**
 * Thrown if a exception occurs while using a video processor.
 */
public class VideoException extends MediaException {
  // --------------------------------------------------- Constructor

  /**
   * Constructs a empty VideoException.
   */
  public VideoException() {}

  /**
   * Constructs a VideoException with a message that is displayed if
   * this exception is thrown.
   */
  public VideoException(String message) {
    // The message is passed to MediaException unchanged; the no-argument constructor leaves it
    // unset.
    super(message);
  }
}
