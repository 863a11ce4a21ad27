/*
 * Wraps exactly one native-driver track as a media stream. The track is opened in the constructor,
 * and tag lookup and close are passed straight through to that single track.
 */
import gallalix.media.MediaStream;
import gallalix.media.MediaTrack;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.Tags;

import java.io.IOException;
import java.net.URL;

public class MDKSoundPluginStream extends MediaStream {

	private MediaTrack[] tracks;
	
	public MDKSoundPluginStream(URL url) throws SoundPluginException,IOException {
			tracks=new MediaTrack[1];
			tracks[0]=new MDKSoundPluginTrack(url,this);
	}
	
	public MediaTrack[] getMediaTracks() {
		return tracks;
	}

	public Tags getTags() {
		return ((MDKSoundPluginTrack)tracks[0]).getTags();
	}

	public void close() throws IOException {
		tracks[0].close();
	}

}
