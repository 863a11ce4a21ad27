package gallalix.media.video;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaTrackFormat;

/**
 * Manages video track format informations.
 */
public abstract class VideoTrackFormat extends VideoFormat implements MediaTrackFormat {
  // --------------------------------------------------- Constructor

  /**
   * Constructs a VideoTrackFormat by passing the frames to store
   * parameters.
   */
  public VideoTrackFormat(long frameRate, int bytesperFrame, int width, int height) {
    // The superclass expects height before width, so the two arguments are swapped here.
    super(frameRate, bytesperFrame, height, width);
  }

  // ------------------------------------------------------ Methods

  public MediaBuffer getBuffer() {
    // Each call creates a new buffer sized by getMaxTrackFrameSize(), which the subclass supplies.
    return new MediaBuffer(getMaxTrackFrameSize(), this);
  }
}
