/*
 * Base class for media plugins in which every hook has a default: priority 4, null extension lists
 * and null results from the three loaders. A subclass overrides only the hooks it supports, so a
 * null return tells the caller that this plugin offers no stream, tags or creator for that
 * request.
 */
package gallalix.media.loader;

import gallalix.media.MediaCreator;
import gallalix.media.MediaStream;
import gallalix.media.util.StreamLoadHandler;
import gallalix.media.util.Tags;
import gallalix.util.plugin.Plugin;
import gallalix.util.plugin.PluginException;

import java.io.IOException;
import java.net.URL;

public abstract class MediaPlugin extends Plugin {
	public static final int PRIORITY_TAG=1;
	public static final int PRIORITY_TRACK=2;
	public MediaPlugin() throws PluginException{}
	public int getPriority(int type) {
		return 4;
	}
	public String[] getStreamExtensions(int type,int modus) {
		return null;
	}
	public String[] getTagExtensions(int modus) {
		return null;
	}
	public String[] getCreatorExtensions(int type){
		return null;
	}
	public MediaStream loadMediaStream(int type, int modus, URL rurl,StreamLoadHandler callback) throws IOException {
		return null;
	}
	public Tags loadMediaTags(int modus, URL rurl) throws IOException {		
		return null;
	}
	public MediaCreator loadCreator(int type, String ext, URL turl) throws IOException{
		return null;
	}
}
