import gallalix.media.MediaManager;
import gallalix.media.sound.util.AudioTags;
import gallalix.media.util.Tag;
import gallalix.media.util.Tags;

import java.io.IOException;
import java.net.URL;

class DirectXAudioTags extends Tags implements AudioTags {
	private DirectXPluginSoundTrack track;

	public DirectXAudioTags(DirectXPluginSoundTrack track,URL turl) throws IOException {
		this.track=track;
		this.turl=turl;
		// Reads through track.p, so the sound track must already be open. An IOException from any
		// of the three native reads propagates out of the constructor.
		tlist.add(new Tag("author",DirectXPluginSoundTrack.getTagna(track.p,1),Tag.TYPE_TRACKINFO));
		tlist.add(new Tag("name",DirectXPluginSoundTrack.getTagna(track.p,2),Tag.TYPE_TRACKINFO));
		tlist.add(new Tag("copyright",DirectXPluginSoundTrack.getTagna(track.p,3),Tag.TYPE_TRACKINFO));
	}

	public int getType() {
		return MediaManager.MEDIA_TYPE_AUDIO;
	}

	public int getModus() {
		return 1;
	}

	public Tag getAlbum() {
		return getTag("album");
	}

	public Tag getTracknumber() {
		return getTag("tracknumber");
	}

	public Tag getPerformer() {
		return getTag("performer");
	}

	public Tag getGenre() {
		return getTag("genre");
	}

	public Tag getISRC() {
		return getTag("isrc");
	}

}
