/*
 * Adds an editable ChangeableTag getter for each audio tag, next to the read-only getters
 * inherited from AudioTags.
 */
package gallalix.media.sound.util;

import gallalix.media.util.ChangeableTag;

public interface ChangeableAudioTags extends AudioTags {
	public ChangeableTag getChAlbum();
	public ChangeableTag getChTracknumber();
	public ChangeableTag getChPerformer();
	public ChangeableTag getChGenre();
	/** the International Standard Recording Code */
	public ChangeableTag getChISRC();
}
