/*
 * Audio format for a track; each getBuffer call returns a new MediaBuffer sized by
 * getMaxTrackFrameSize and bound to this format.
 */
package gallalix.media.sound;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaTrackFormat;

public abstract class AudioTrackFormat extends AudioFormat implements MediaTrackFormat {
	public AudioTrackFormat(long frameRate, int sampleSizeInBits, int channels) {
		super(frameRate, sampleSizeInBits, channels);
	}
	public MediaBuffer getBuffer() {
		return new MediaBuffer(getMaxTrackFrameSize(), this);
	}
}
