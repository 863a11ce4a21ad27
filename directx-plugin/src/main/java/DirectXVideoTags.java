import gallalix.media.MediaManager;
import gallalix.media.util.Tag;
import gallalix.media.util.Tags;

import java.io.IOException;
import java.net.URL;

class DirectXVideoTags extends Tags {
	private DirectXPluginVideoTrack track;

	public DirectXVideoTags(DirectXPluginVideoTrack track,URL turl) throws IOException {
		this.track=track;
		this.turl=turl;
		// The track must already be open. An IOException from a native read propagates out of the
		// constructor.
		tlist.add(new Tag("author",DirectXPluginVideoTrack.getTagna(track.p,1),Tag.TYPE_TRACKINFO));
		tlist.add(new Tag("name",DirectXPluginVideoTrack.getTagna(track.p,2),Tag.TYPE_TRACKINFO));
		tlist.add(new Tag("copyright",DirectXPluginVideoTrack.getTagna(track.p,3),Tag.TYPE_TRACKINFO));
	}

	public int getType() {
		return MediaManager.MEDIA_TYPE_VIDEO;
	}

	public int getModus() {
		return 1;
	}

}
