import gallalix.media.sound.AudioTrackFormat;

class MDKAudioFormat extends AudioTrackFormat {
	 
	private double length;
	
	public MDKAudioFormat(long samplerate,int bitpFrame,int chan,double length){
		super(samplerate,bitpFrame,chan);
		this.length=length;
	}
	
	public int getMaxTrackFrameSize() {
		// Sized for 500 frames, the same count MDKSoundPluginTrack reads per call.
		return 500 * getBytesperFrame();	
	}
	
	public boolean IndependentSpoolable() {
		return true;
	}

	public double getLength() {
		return length;
	}
}
