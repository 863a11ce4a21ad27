/*
 * Describes the decoded audio of one native-driver track: its sample rate, bit depth, channels and
 * total length, with a maximum frame size matching one block of readFrames frames.
 */
import gallalix.media.sound.AudioTrackFormat;

class MDKAudioFormat extends AudioTrackFormat {
	 
	private double length;
	
	public MDKAudioFormat(long samplerate,int bitpFrame,int chan,double length){
		super(samplerate,bitpFrame,chan);
		this.length=length;
	}
	
	public int getMaxTrackFrameSize() {
		// Sized for the frame count MDKSoundPluginTrack reads per call.
		return MDKSoundPluginTrack.readFrames * getBytesperFrame();	
	}
	
	public boolean IndependentSpoolable() {
		return true;
	}

	public double getLength() {
		return length;
	}
}
