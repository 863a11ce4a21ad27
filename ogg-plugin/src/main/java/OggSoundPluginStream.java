import gallalix.media.MediaStream;
import gallalix.media.MediaTrack;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.Tags;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * is an OGG Vorbis Stream and loads an OGG SampleFile
 * uses a AudioTrack
 */
public class OggSoundPluginStream extends MediaStream
{
	/** used MediaTracks */
	private MediaTrack[] tracks = new MediaTrack[1];
	
	/**
	 * creates an ogg sound plugin stream
	 * 
	 * @param t a targeted MediaTrack to read into
	 *          type must fit to this constructor
	 *          (its extendable this way, pass null as default)
	 * @param url URL to the Resource specified
	 * @throws SoundPluginException just on plugin specific errors
	 * @throws IOException on low level errors
	 */
	public OggSoundPluginStream(URL url, MediaTrack t)
	    throws SoundPluginException, IOException
	{
		super();
		// convert to normal filenames
		String toConvert = url.getPath();
		// check for (fake) fragment
		String addextention = url.getRef();
		// The reference is appended back so file names containing '#' still resolve.
		if(addextention != null)
			toConvert = toConvert + "#" + addextention;
		// Null selects the default decoder track; any other track is used as given.
		if(t == null)
			tracks[0] = new DecoderOggAudioTrack(new File(toConvert), this);
		else
			tracks[0] = t;
	}
	
	public MediaTrack[] getMediaTracks()
	{
		return tracks;
	}
	
	public Tags getTags()
	{
		// Only the default decoder supplies tags; a custom track yields null.
		if(tracks[0] instanceof DecoderOggAudioTrack)
			return ((DecoderOggAudioTrack)tracks[0]).getTags();
		return null;
	}
	
	public void close() throws IOException
	{
		tracks[0].close();
	}
}
