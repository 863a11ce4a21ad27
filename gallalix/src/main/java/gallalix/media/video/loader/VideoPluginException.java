package gallalix.media.video.loader;

/**
 * Thrown if a exception occurs while handling with a video plugin.
 */
public class VideoPluginException extends LoaderException {
  // --------------------------------------------------- Constructor

  /**
   * Constructs a empty VideoPluginException.
   */
  public VideoPluginException() {}

  /**
   * Constructs a VideoPluginException with a message that is displayed if
   * this exception is thrown.
   */
  public VideoPluginException(String message) {
    // The message goes up the chain through LoaderException and VideoException.
    super(message);
  }
}
