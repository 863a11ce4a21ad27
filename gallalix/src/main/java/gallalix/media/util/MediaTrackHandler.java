package gallalix.media.util;

import gallalix.media.MediaTrack;

/**
 * Notified when a track becomes free for reading or writing.
 */
public interface MediaTrackHandler {
	/**
	 * Informs the receiver that the track is ready for readable access or writeable access.
	 * The track isn't readable or wrtieable while calling without <code>AudioProducer</code>.start() or <code>AudioConsumer</code>.start()
	 * or if is without <code>AudioProducer</code>.close() or <code>AudioConsumer</code>.close() before.
	 * Usualy this method informs, that a other <code>AudioConsumer</code> or <code>AudioProducer</code> has closed 
	 * and the track then is open and free for access.
	 * @param track the track is readable or wrtieable.
	 */
	public void readyTrack(MediaTrack track);
}
