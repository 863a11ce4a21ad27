package gallalix.media.video.loader;

import gallalix.media.MediaStream;
import gallalix.media.loader.MediaPlugin;
import gallalix.media.util.StreamLoadHandler;
import gallalix.util.plugin.PluginException;

import java.io.IOException;
import java.net.URL;

/**
 * The framework and interface for a video plugin. A video plugin is
 * responsible for the loading of media files and provide them.
 */
public abstract class VideoPlugin extends MediaPlugin {
  // -------------------------------------------------- Constructor

  /**
   * Constructs a <CODE>VideoPlugin</CODE> object.
   */
  public VideoPlugin()
    throws PluginException {
    // The superclass constructor may throw PluginException, so this constructor declares it too.
    super();
  }

  // ------------------------------------------------------ Methods

  /**
   * The loadVideoStream method loads a stream from a video source.
   * This implementation returns null; derived classes override it.
   * @param rurl url or filepath and filename of movie.
   */
  public MediaStream loadVideoStream(boolean audio, int modus, int width, int height,
				     URL rurl, StreamLoadHandler callback) throws IOException {
    // Callers must accept null, because subclasses that do not override this have no stream to
    // return.
    return null;
  }
}
