/*
 * Contract for loading media plugins from a URL and listing them, all or filtered by type and
 * modus.
 */
package gallalix.media.loader;

import java.io.IOException;
import java.net.URL;

public abstract class MediaPluginLoader {
	public abstract void loadPlugin(URL url) throws IOException;
	public abstract MediaPlugin[] getPlugins();
	public abstract MediaPlugin[] getPlugins(int type, int modus);
}
