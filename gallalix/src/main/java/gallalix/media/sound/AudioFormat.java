/*
 * Audio format holding frame rate, sample size and channel count. Bytes per sample and per frame
 * are derived once in the constructor, and equals, hashCode and toString build on the getters.
 */
package gallalix.media.sound;

import gallalix.media.MediaFormat;

/** 
 * An audio format.
 */
public class AudioFormat implements MediaFormat {
	protected int channels;
	protected int sampleSizeInBits;
	protected long frameRate;
	protected int bytesperSample;
	protected int bytesperFrame;

	public AudioFormat(long frameRate, int sampleSizeInBits, int channels) {
		// Zero passes this check; only negative values are rejected.
		if (channels < 0 || frameRate < 0 || sampleSizeInBits < 0)
			throw new IllegalArgumentException("negative value");
		this.channels = channels;
		this.sampleSizeInBits = sampleSizeInBits;
		this.frameRate = frameRate;
		// Samples are rounded up to whole bytes: 1 to 8 bits take 1, 9 to 16 take 2, and 17 to 32
		// take 4. Above 32 bits bytesperSample keeps its default of 0.
		if (sampleSizeInBits < 9) {
			bytesperSample = 1;
		} else if (sampleSizeInBits < 17) {
			bytesperSample = 2;
		} else if (sampleSizeInBits < 33) {
			bytesperSample = 4;
		}
		// Example: 16-bit stereo gives 2 bytes per sample and 2*2=4 bytes per frame.
		bytesperFrame = bytesperSample * channels;
	}

	public int getChannels() {
		return channels;
	}

	public int getSampleSizeInBits() {
		return sampleSizeInBits;
	}

	public long getFramerate() {
		return frameRate;
	}

	public int getBytesperSample() {
		return bytesperSample;
	}

	public int getBytesperFrame() {
		return bytesperFrame;
	}
    /**
     * Tests whether this AudioFormat object is equal to the specified AudioFormat object.
     */
	public boolean equals(Object obj) {
		// Compares all five fields, the derived byte sizes included.
		if (!(obj instanceof AudioFormat))
			return false;
		// Checks run field by field and return false at the first mismatch.
		if (((AudioFormat) obj).getChannels() != this.getChannels())
			return false;
		if (((AudioFormat) obj).getSampleSizeInBits() != this.getSampleSizeInBits())
			return false;
		if (((AudioFormat) obj).getFramerate() != this.getFramerate())
			return false;
		if (((AudioFormat) obj).getBytesperSample() != this.getBytesperSample())
			return false;
		if (((AudioFormat) obj).getBytesperFrame() != this.getBytesperFrame())
			return false;
		return true;
	}

	/**
	 * Equal formats give equal hash codes; the byte sizes follow from the fields used here.
	 */
	public int hashCode() {
		return java.util.Objects.hash(getChannels(), getSampleSizeInBits(), getFramerate());
	}

	/**
	 * The derived byte sizes are left out, and each field ends with a newline.
	 */
	public String toString() {
		return new StringBuilder("channels: ").append(this.getChannels()).append("\n").append("sample size in bits: ")
				.append(this.getSampleSizeInBits()).append("\n").append("framerate: ").append(this.getFramerate())
				.append("\n").toString();
	}	
}
