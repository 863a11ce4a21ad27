import static gallalix.media.MediaManager.MEDIA_TYPE_AUDIO;
import static gallalix.media.MediaManager.MODUS_TRACK_SWITCHABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WRITEABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WSPOOLABLE;

import gallalix.media.MediaCreator;
import gallalix.media.MediaStream;
import gallalix.media.loader.MediaPlugin;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.StreamLoadHandler;
import gallalix.media.util.Tags;
import gallalix.util.plugin.PluginException;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class gallalixOggPlugin extends MediaPlugin {

	static class OggAudioCreator extends AudioCreator {
		private OggTags tags;
		private final gallalixOggPlugin owner;

		protected OggAudioCreator(gallalixOggPlugin owner, URL url) {
			super("ogg");
			this.owner = owner;
			// Tags start with every field null; they are passed to the encoder as strings when a
			// writeable stream is created.
			tags = new OggTags(null, null, null, null, null, null, null, null,
					null, null, null, null, null, null, null, null, null);
			setURL(url);
		}

		public ChangeableTags getTags() {
			return tags;
		}

		public gallalix.media.MediaStream createReadableMediaStream()
				throws java.io.IOException {
			return null;
		}

		public gallalix.media.MediaStream createWriteableMediaStream()
				throws java.io.IOException {
			try {
				OggSoundPluginStream stream;
				String s = this.getURL().getPath();
				String frag = this.getURL().getRef();
				// a '#' in the file name ends up as the URL fragment
				if (frag != null)
					s = new StringBuffer().append(s).append("#").append(frag)
							.toString();
				// The encoder track needs a back reference to its stream, so it is set after the
				// stream is built; the cast relies on track 0 being the encoder track.
				stream = new OggSoundPluginStream(this.getURL(),
						new EncoderOggAudioTrack(
								new File(s), (int) this.getFramerate(), this
										.getChannels(),
								(float) this.getCompression(), this
										.getBytesperSample(), tags.getStrings()));
				((EncoderOggAudioTrack) stream.getMediaTracks()[0])
						.setMediaStream(stream);
				return stream;
			} catch (Exception e) {
				// Any failure, including runtime exceptions, is rethrown as an IOException
				// carrying only the message, so the original cause is lost.
				throw new IOException(e.getMessage());
			}
		}

		public gallalix.media.MediaStream createRWriteableMediaStream()
				throws java.io.IOException {
			return null;
		}
	}

	public gallalixOggPlugin() throws PluginException {
		try {
			// If the native library fails to load, the plugin records an error and refuses
			// construction, so ext is never set.
			System.load(loadNativeLib("oggendecoderv10n10.dll", this.getClass()
					.getClassLoader()));

		} catch (Throwable e) {
			setPluginError("can't load native lib.");
			throw new PluginException("can't load native lib.");
		}
		ext = new String[1];
		ext[0] = "ogg";
	}

	public int getPriority(int type) {
		if (type == PRIORITY_TRACK)
			return 1;
		if (type == PRIORITY_TAG)
			return 1;
		return 4;
	}

	/*
	 * values for ext...For performance you should know what id and extension
	 * you can handle...
	 */
	String[] ext;

	/* General Information about your plugin... */
	public String getName() {
		return "gallalix Ogg Plugin";
	}

	public String getProducer() {
		return "gallalix developer";
	}

	public String getVersion() {
		return "1.0";
	}

	public Calendar getDate() {
		Calendar result = Calendar.getInstance(Locale.GERMANY);
		// Calendar months are zero-based, so 8 here is September.
		result.set(2005, 8, 17, 1, 1, 1);
		return result;
	}

	public Image getIcon() {
		URL imageurl = this.getClass().getResource("icon.bmp");
		return Toolkit.getDefaultToolkit().createImage(imageurl);
	}

	/*
	 * return all supported Stream-extensions so media framework can find your
	 * plugin. return null no extension found
	 */
	public String[] getStreamExtensions(int type, int modus) {
		// Streams are offered only when the audio bit of type is set and none of the writeable,
		// write-spoolable or switchable bits of modus is set; otherwise null signals no extension.
		if (((type & MEDIA_TYPE_AUDIO) == MEDIA_TYPE_AUDIO)
				&& (((modus & MODUS_TRACK_WRITEABLE) != MODUS_TRACK_WRITEABLE) & ((modus & MODUS_TRACK_WSPOOLABLE) != MODUS_TRACK_WSPOOLABLE)
						& ((modus & MODUS_TRACK_SWITCHABLE) != MODUS_TRACK_SWITCHABLE)))
					return ext;
		return null;
	}

	public java.lang.String[] getTagExtensions(int modus) {
		return ext;
	}

	public java.lang.String[] getCreatorExtensions(int type) {
		if ((type & MEDIA_TYPE_AUDIO) == MEDIA_TYPE_AUDIO)
			return ext;
		return new String[0];
	}

	/*
	 * create MediaStreamTypeHandler. Type and modus help you to do this better.
	 */
	public gallalix.media.MediaStream loadMediaStream(int type, int modus,
			java.net.URL location, gallalix.media.util.StreamLoadHandler callback)
			throws java.io.IOException {
		try {
			// Only audio with none of the writeable, write-spoolable or switchable bits of modus
			// yields a stream; every other case, and any load failure, returns null instead of
			// throwing.
			if ((type == MEDIA_TYPE_AUDIO)
					&& (((modus & MODUS_TRACK_WRITEABLE) != MODUS_TRACK_WRITEABLE) & ((modus & MODUS_TRACK_WSPOOLABLE) != MODUS_TRACK_WSPOOLABLE)
							& ((modus & MODUS_TRACK_SWITCHABLE) != MODUS_TRACK_SWITCHABLE)))
						return new OggSoundPluginStream(location, null);
		} catch (SoundPluginException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	public gallalix.media.util.Tags loadMediaTags(int modus, java.net.URL url)
			throws java.io.IOException {
		try {

			// The path and fragment are rejoined because a '#' in the file name is parsed as the
			// URL fragment.
			String s = url.getPath();
			String frag = url.getRef();
			if (frag != null)
				s = new StringBuffer().append(s).append("#").append(frag)
						.toString();
			OggTagEdit tag = new OggTagEdit(new File(s), 0);
			return OggTags.getTags(tag.getTags(), url);
		} catch (IOException e) {
			return null;
		}
	}

	public MediaCreator loadCreator(int type, String ext, URL url)
			throws IOException {
		// Only audio with extension "ogg" yields a creator; ext must be non-null.
		if (type == MEDIA_TYPE_AUDIO && ext.equals("ogg")) {
			return new OggAudioCreator(this, url);
		}
		return null;
	}
}
