package gallalix.media.sound;

import gallalix.media.MediaCreator;
import gallalix.media.MediaFormat;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrack;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.StreamLoadHandler;

import java.io.IOException;
import java.net.URL;

/**
 * 
 * @see MediaCreator
 */
public abstract class AudioCreator implements MediaCreator {
	String ext;
	/**
	 * Type 1 opens a readable stream, 2 a writeable one, 3 a read-writeable one; any other type
	 * yields null.
	 */
	private MediaTrack getMediaTrack(int type, int modus) throws IOException {
		MediaStream mstream=null;
		if(type==1) 
			mstream=createReadableMediaStream();
		if(type==2) 
			mstream=createWriteableMediaStream();
		if(type==3) 
			mstream=createRWriteableMediaStream();
		if(mstream!=null) {
			MediaTrack[] tracks=mstream.getMediaTracks();
			for (int i = 0; i < tracks.length; i++) {
				// Only writeable tracks are taken, and they must also carry
				// every bit of the requested modus.
				if((tracks[i].getModus()&MediaManager.MODUS_TRACK_WRITEABLE)==MediaManager.MODUS_TRACK_WRITEABLE) {
					if((tracks[i].getModus()&modus)==modus)	
						return tracks[i];
				}
			}			
		}
		// Null when the stream cannot be created or no track matches.
		return null;
	}
	protected URL turl;
	protected int channels;
	protected int sampleSizeInBits;
	protected long frameRate;
	protected int bytesperSample;
	protected int bytesperFrame;
	protected double quality=0.5;
	protected double compression=0.5;
	public AudioCreator(String ext){
		this.ext=ext;
	}
	public void setURL(URL turl){
		this.turl=turl;
	}
	/**
	 * Bytes per sample round the bit size up to 1, 2 or 4; for example 12 bits and 2 channels give
	 * 2 bytes per sample and 4 per frame.
	 */
	public void setAudioFormat(int channels, long frameRate, int sampleSizeInBits) {
		if (channels < 0 || frameRate < 0 || sampleSizeInBits < 0)
			throw new IllegalArgumentException("negative value");
		this.channels = channels;
		this.sampleSizeInBits = sampleSizeInBits;
		this.frameRate = frameRate;
		// Above 32 bits no branch matches, so the previous bytes-per-sample value stays and the
		// frame size is computed from it.
		if (sampleSizeInBits < 9) {
			bytesperSample = 1;
		} else if (sampleSizeInBits < 17) {
			bytesperSample = 2;
		} else if (sampleSizeInBits < 33) {
			bytesperSample = 4;
		}
		bytesperFrame = bytesperSample * channels;
	}

	/**
	 * Copies the derived byte sizes from the format instead of recomputing them from the bit size.
	 */
	public void setMediaFormat(MediaFormat aformat) {
		if (!(aformat instanceof AudioFormat))
			throw new IllegalArgumentException("no audio format");
		channels = ((AudioFormat) aformat).getChannels();
		sampleSizeInBits = ((AudioFormat) aformat).getSampleSizeInBits();
		frameRate = ((AudioFormat) aformat).getFramerate();
		bytesperSample = ((AudioFormat) aformat).getBytesperSample();
		bytesperFrame = ((AudioFormat) aformat).getBytesperFrame();
	}

	public URL getURL() {
		return turl;
	}

	public int getChannels() {
		return channels;
	}

	/**
	 * Does nothing here; the callback is ignored unless a subclass overrides this.
	 */
	public void setCallback(StreamLoadHandler callback) {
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

	public void setCompression(double comp) {
		// The negated test also rejects NaN, which fails both comparisons.
		if (!(comp >= 0 && comp <= 1))
			throw new IllegalArgumentException("wrong value");
		compression = comp;
	}

	public void setQuality(double quality) {
		if (!(quality >= 0 && quality <= 1))
			throw new IllegalArgumentException("wrong value");
		this.quality = quality;
	}
	public double getQuality() {
		return quality;
	}	
	public double getCompression() {
		return compression;
	}

	public ChangeableTags getTags() {
		return null;
	}
	public String getExtension() {
		return ext;
	}	
	/**
	*
	* @return Returned is <code>null</code> if the track-modus is not supported.
	*         The track modus isn't supported, when there is no mechanism to open the track.
	* @see #createWriteableAudioTrack()
	* @see #createRWriteableAudioTrack()
	*/
	public MediaTrack createReadableAudioTrack() throws IOException {
		// Type 1 with modus 1 means a readable stream and a track whose modus has bits 1 and 4
		// set.
		return getMediaTrack(1, 1);
	}
	/**
	*
	* @return Returned is <code>null</code> if the track-modus is not supported.
	*          The track modus isn't supported, when there is no mechanism to open the track.
	*/
	public MediaTrack createWriteableAudioTrack() throws IOException {
		// Modus 4 is the bit every matched track must carry anyway, so any track of the writeable
		// stream qualifies.
		return getMediaTrack(2, 4);
	}
	/**
	*
	* @return Returned is <code>null</code> if the track-modus is not supported.
	*          The track modus isn't supported, when there is no mechanism to open the track.
	*/
	public MediaTrack createRWriteableAudioTrack() throws IOException {
		// Modus 5 asks for bits 1 and 4 together, matching a track that is both readable and
		// writeable.
		return getMediaTrack(3, 5);
	}

}
