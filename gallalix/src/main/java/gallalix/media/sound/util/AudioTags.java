/*
 * Read-only accessors for audio tags: album, track number, performer, genre and recording code.
 */
package gallalix.media.sound.util;

import gallalix.media.util.Tag;

public interface AudioTags {
	public Tag getAlbum();
	public Tag getTracknumber();
	public Tag getPerformer();
	public Tag getGenre();
	/** the International Standard Recording Code */
	public Tag getISRC();
}
