/*
 * Plays one audio file through a native handle p that is opened in the constructor. Every read,
 * seek and position call uses that handle until close sets it to 0. Reads come in fixed blocks of
 * readFrames frames, into a caller buffer that must match this track's format and hold at least
 * bufferlength bytes.
 */
import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrackFormat;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.SpoolableMediaTrack;
import gallalix.media.sound.loader.SoundPluginException;

import java.io.IOException;
import java.net.URL;

class MDKSoundPluginTrack implements SpoolableMediaTrack, ReadableMediaTrack {
	private native static int openna(String file) throws SoundPluginException,NullPointerException,IOException;
	private native static int getTagObjna(int p) throws IOException;
	private native static int getChannelsna(int p) throws IOException;
	private native static int getFrameratena(int p) throws IOException;
	private native static int getBitPerSamplena(int p) throws IOException;
	private native static boolean seekingSupported(int p) throws IOException;
	private native static double getLengthna(int p) throws IOException;
	private native static double getposna(int p) throws IOException;
	private native static double seekna(int p,double pos) throws IOException;
	private native static int readFramesna(int p,int frames,byte[] buffer) throws IOException;
	private native static void closena(int p);
	private MDKAudioFormat aformat;
	private MediaStream stream;
	private boolean seekable;
	private int bufferlength;
	private int p;
	private URL path;
	private MDKSoundPluginTags tags;
	
	/**
	 * Frames requested per native read; MDKAudioFormat derives its maximum frame size from this
	 * value as well.
	 */
	static final int readFrames=500;
		
	public MDKSoundPluginTrack(URL url,MediaStream stream) throws SoundPluginException,IOException {
		String file=url.getPath();
		String fragment=url.getRef();
		if (fragment!=null) file=file+"#"+fragment;
		p=openna((new java.io.File(file)).getPath());
		try {
			// The tag handle comes from this track's open handle, so the tags are read now, while
			// that handle is valid.
			tags=new MDKSoundPluginTags(getTagObjna(p),url);
			aformat=new MDKAudioFormat(getFrameratena(p),getBitPerSamplena(p),getChannelsna(p),getLengthna(p));
			// For example, 4 bytes per frame gives 500 * 4 = 2000 bytes, the smallest buffer size
			// getNextTrackSample accepts.
			bufferlength=readFrames * aformat.getBytesperFrame();
			seekable=seekingSupported(p);
		} catch (IOException e) {
			// a track that fails here is never returned, so its handle is closed now
			closena(p);
			throw e;
		}
		this.stream=stream;
	}
	
	public MediaStream getStream() {
		return stream;
	}

	public int getType() {
		return MediaManager.MEDIA_TYPE_AUDIO;
	}
	
	public int getModus() {
		return 3;
	}

	public double spool(double pos) throws IOException {
		return seekna(p,pos);
	}

	public double getPos() throws IOException {
		return getposna(p);
	}

	/**
	 * Returns the number of bytes filled, or -1 at end of data. A wrong format throws
	 * IllegalArgumentException and leaves the track open, while any IOException closes the track
	 * before it is rethrown.
	 */
	public int getNextTrackSample(MediaBuffer buffer) throws IOException {
		int samples;
		try {
			if (!buffer.getFormat().equals(aformat)) throw new IllegalArgumentException("wrong buffer format");
			if (buffer.getSize()<bufferlength) throw new IOException("wrong buffer size");
			// The position is read before the frames are, so the buffer carries the position at
			// which this block starts.
			buffer.setPos(getposna(p));
			samples=readFramesna(p,readFrames,buffer.getBuffer());
			if (samples==-1) return -1;
			buffer.setOffset(0);
			// Frames become bytes here: 500 frames at 4 bytes each give a length of 2000.
			buffer.setLength(samples*aformat.getBytesperFrame());
			return samples*aformat.getBytesperFrame();
		} catch (IOException e) {
			close();
			throw e;
		}
	}
		
	public MediaTrackFormat getFormat() {
		return aformat;
	}

	public String getResourceName() {
		return "Windows Media SDK Driver";
	}
	
	/**
	 * Asks the driver again instead of using the length stored in the format, and reports -1 if
	 * that call fails.
	 */
	public double getLength() {
		try {
			return getLengthna(p);
		} catch (IOException e) {
		return -1; }
	}

	public MDKSoundPluginTags getTags() {
		return tags;
	}
	
	/**
	 * A zero handle marks the track as closed, so later calls, including one after a failed read,
	 * do nothing more.
	 */
	public void close() {
		if (p!=0) {
			closena(p);
			p=0;
		}
	}
}
