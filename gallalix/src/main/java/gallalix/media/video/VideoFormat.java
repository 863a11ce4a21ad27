package gallalix.media.video;

import gallalix.media.MediaFormat;

/**
 * Manages video data format informations.
 */
public class VideoFormat implements MediaFormat {
  // ----------------------------------------------------- Variables

  /**
   * Video data height in pixel.
   */
  protected int height;

  /**
   * Video data width in pixel.
   */
  protected int width;

  /**
   * Framerate of the movie in frames per second. 
   */
  protected long frameRate;

  /**
   * Amount of bytes per frame.
   */
  protected int bytesperFrame;

  // -------------------------------------------------- Constructor

  /**
   * Constructs a VideoFormat by passing required information.
   */
  public VideoFormat(long frameRate, int bytesperFrame, int height, int width) {
    // Zero is accepted for every value; only negative numbers are rejected.
    if ((height < 0)||(frameRate < 0)||(bytesperFrame < 0)||(width < 0))
      throw new IllegalArgumentException("negative value");

    // The parameter order is height before width here, but VideoTrackFormat takes width before
    // height and swaps them when calling this.
    this.height = height;
    this.bytesperFrame = bytesperFrame;
    this.width = width;
    this.frameRate = frameRate;
  }

  // ------------------------------------------------------ Methods

  /**
   * Returns the width of the movie.
   */
  public int getWidth() {
    return width;
  }

  /**
   * Returns the height of the movie.
   */
  public int getHeight() {
    return height;
  }

  /**
   * Returns the framerate of the movie.
   */
  public long getFramerate() {
    return frameRate;
  }

  /**
   * Returns the amount of bytes per sample.
   */
  public int getBytesperSample() {
    // This returns the same field as getBytesperFrame, so for video a sample and a frame have the
    // same size.
    return bytesperFrame;
  }

  /**
   * Returns the amount of bytes per frame.
   */
  public int  getBytesperFrame() {
    return bytesperFrame;
  }

  /**
   * Returns true if the given object is equal to this.
   */
  public boolean equals(Object obj) {
    // Formats from different subclasses compare equal when all values match, and a null argument
    // returns false.
    if (!(obj instanceof VideoFormat))
      return false;
    if (((VideoFormat)obj).getWidth() != this.getWidth())
      return false;
    if (((VideoFormat)obj).getHeight() != this.getHeight())
      return false;
    if (((VideoFormat)obj).getFramerate() != this.getFramerate())
      return false;
    if (((VideoFormat)obj).getBytesperSample() != this.getBytesperSample())
      return false;
    if (((VideoFormat)obj).getBytesperFrame() != this.getBytesperFrame())
      return false;
    return true;
  }

  /**
   * Equal formats give equal hash codes.
   */
  public int hashCode() {
    return java.util.Objects.hash(getWidth(), getHeight(), getFramerate(), getBytesperSample());
  }

  /**
   * Returns a string representation of the format.
   */
  public String toString() {
    // Each line ends with a newline, so the text ends with one too; bytes per sample is left out
    // because it equals bytes per frame.
    return new StringBuilder("width: ").append(getWidth()).append("\n").
      append("height: ").append(getHeight()).append("\n").
      append("framerate: ").append(getFramerate()).append("\n").
      append("bytes per frame: ").append(getBytesperFrame()).append("\n").
      toString();
  }
}
