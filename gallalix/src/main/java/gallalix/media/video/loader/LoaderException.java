package gallalix.media.video.loader;

import gallalix.media.video.VideoException;

/**
 * Thrown if a exception occurs while handling with the video loader.
 */
public class LoaderException extends VideoException {
  // ---------------------------------------------------- Constructor

  /**
   * Constructs a empty LoaderException.
   */
  public LoaderException() {}

  /**
   * Constructs a LoaderException with a message that is displayed if
   * this exception is thrown.
   */
  public LoaderException(String message) {
    // The message goes up the chain through VideoException to MediaException.
    super(message);
  }
}
