/*
 * A media plugin that loads a native library when it is constructed and then offers audio streams
 * and tags for mp3 and wma files. Stream loading is limited to audio requested without the
 * writeable, write-spoolable or switchable mode bits. Every load failure is reported as null
 * instead of an exception.
 */
import static gallalix.media.MediaManager.MEDIA_TYPE_AUDIO;
import static gallalix.media.MediaManager.MODUS_TRACK_SWITCHABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WRITEABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WSPOOLABLE;

import gallalix.media.MediaStream;
import gallalix.media.loader.MediaPlugin;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.StreamLoadHandler;
import gallalix.media.util.Tags;
import gallalix.util.plugin.PluginException;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * The plugin reads mp3 and wma through the Windows Media native driver.
 * */


public class gallalixWMPlugin extends MediaPlugin {

	/**
	 * Any failure while locating or loading the library, linkage errors included, is recorded as
	 * the plugin error and rethrown as a PluginException, so no instance exists without its native
	 * methods.
	 */
	public gallalixWMPlugin() throws PluginException {
		try {
			System.load(loadNativeLib("MDKSoundPluginv10.dll",getClass().getClassLoader()));
		} catch (Throwable e) {
			setPluginError("can't load native lib.");
			throw new PluginException("can't load native lib.");
		}
	}

	public int getPriority(int type) {
		if (type==PRIORITY_TRACK) return 1;
		else if (type==PRIORITY_TAG) return 2;
		else return 4;
	}

	public String getName() {
		return "Windows Media Plugin";
	}

	public String getProducer() {
		return "gallalix developer";
	}

	public String getVersion() {
		return "1.0";
	}

	public Calendar getDate() {
		Calendar today=Calendar.getInstance(Locale.GERMANY);
		today.set(2005,8,05,1,1,1);
		return today;
	}
	
	public Image getIcon() {
		URL url=getClass().getResource("icon.bmp");
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	/**
	 * Shared by the stream and tag lookups; callers receive this array itself.
	 */
	String[] ext={"mp3","wma"};
	
	public String[] getStreamExtensions(int streamtype,int modus) {
		// Streams are offered only for audio and only when none of the mode bits writeable,
		// write-spoolable or switchable is set.
		if (streamtype==MEDIA_TYPE_AUDIO && ((modus & MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE)
				&& ((modus & MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE) && ((modus & MODUS_TRACK_SWITCHABLE)!=MODUS_TRACK_SWITCHABLE)) return ext;
		else return null;
	}

	/**
	 * The tag type is not checked, so both extensions are offered for any type.
	 */
	public String[] getTagExtensions(int tagtype) {
		return ext;
	}
	
	/**
	 * Repeats the mode test of getStreamExtensions, so a request that lists no extensions also
	 * loads nothing; native open failures come back as null.
	 */
	public MediaStream loadMediaStream(int streamtype, int modus, java.net.URL url, StreamLoadHandler callback) throws IOException {
		try {
		if ((streamtype==MEDIA_TYPE_AUDIO) & ((modus & MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE)
				& ((modus & MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE) & ((modus & MODUS_TRACK_SWITCHABLE)!=MODUS_TRACK_SWITCHABLE)) {
			return new MDKSoundPluginStream(url);
		}
		else return null;
		} catch (SoundPluginException e){
			return null;
		} catch (IOException e){
			return null;
		}
	}

	/**
	 * Opens a separate native handle just for the tags and closes it after reading; the type
	 * argument is ignored.
	 */
	public Tags loadMediaTags(int type,java.net.URL url) throws IOException {
		try {
			return new MDKSoundPluginTags(url);
		} catch (SoundPluginException e) { return null; }
		catch (IOException e) { return null; }
	}
}
