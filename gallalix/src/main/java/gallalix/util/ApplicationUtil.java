package gallalix.util;

import gallalix.util.plugin.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Provides some useful tools for applications.
 */
public final class ApplicationUtil {
  // ---------------------------------------------------- Variables

  private static String pluginDir  = null;
  /**
   * While this is null, setPluginDir uses the plugin directory as the native directory.
   */
  private static String nativeDir  = null;
  private static PrintStream debugWriter = null;

  // ----------------------------------------------------- Constructor

  private ApplicationUtil() {}

  // -------------------------------------------------------- Methods

  /**
   * Sets the current plugin directory.
   */
  public static void setPluginDir(String dir) {
    pluginDir = dir;
    // An explicit setNativeDir call wins over this, whether it comes before or after.
    if (nativeDir == null)
      nativeDir = dir;
    try {
      // Any failure while loading the plugins is swallowed, so the directory is still set even if
      // nothing loads.
      PluginManager.loadDir(new File(pluginDir));
    } catch (Exception ex) {}
  }

  /**
   * Sets the current native directory.
   */
  public static void setNativeDir(String dir) {
    nativeDir = dir;
  }

  /**
   * Returns the current plugin directory. If the directory is not set, then the
   * user directory is returned.
   */
  public static String getPluginDir() {
    if (pluginDir == null)
      return System.getProperty("user.dir");
    return pluginDir;
  }

  /**
   * Returns the current native directory. If the directory is not set, then the
   * user directory is returned.
   */
  public static String getNativeDir() {
    if (nativeDir == null) {
      return System.getProperty("user.dir");
    }
    return nativeDir;
  }

  /**
   * Loads the given native library file from the input stream. After the loading
   * has finished the library file is located at the native directory.
   * @param in the stream that maps the library (true file data).
   * @param name the name of the file.
   * @return the file object.
   */
  public static File loadNLib(InputStream in, 
			      String name)
    throws UTILException {
    File file = new File(getNativeDir() + System.getProperty("file.separator") + name);
    // If a file with that name already exists, it is reused as it is and the stream is never read.
    if (!file.exists()) {
      FileOutputStream out = null;
      try {
        // The specified library is not loaded into our directory, we
	// must create it.
	out = new FileOutputStream(file);
	byte[] temp = new byte[1024];
	int count;
	// read returns -1 at the end of the stream; a read of 0 bytes keeps the loop going.
	while ((count = in.read(temp)) > -1) {
	  out.write(temp, 0, count);
	}
	out.close();
      } catch (IOException e) {
	// If an error happens partway through, the stream is closed and the partial file removed, so
	// that later calls do not reuse it.
	try {
	  if (out != null) out.close();
	} catch (IOException e2) {}
	file.delete();
	throw new UTILException("can't create lib.: " + e.getMessage());
      }
    }
    return file;
  }

  /**
   * Activates the debug printing facility. Debug messages are then written
   * to the file debug.txt in the user directory.
   * If the debug file can not be created, the <CODE>IOException</CODE> is
   * passed to the caller.
   */
  public static void activateDebug()
    throws IOException {
    // Each call truncates debug.txt and replaces the writer without closing the old one.
    debugWriter = new PrintStream(new FileOutputStream(System.getProperty("user.dir") + 
				  System.getProperty("file.separator") + "debug.txt"));
  }

  /**
   * Writes the given debug message into the file, if the debug is activated.
   */
  public static void writeDebugMessage(String message) {
    if (debugWriter != null)
      debugWriter.println(message);
  }
}
