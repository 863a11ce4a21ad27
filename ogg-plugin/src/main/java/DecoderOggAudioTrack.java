import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrackFormat;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.SpoolableMediaTrack;
import gallalix.media.sound.AudioTrackFormat;

import java.io.File;
import java.io.IOException;

/**
 * This Class decodes an OGG File to 16bit PCM data
 * <p>
 * SpoolableMediaTrack that reads from a ogg file
 * with the ogg vorbis libs
 * <p>
 * NOTE: getPos(), getLength() and spool() use milliseconds
 * while the underlying library works in seconds
 * 
 * @see SpoolableMediaTrack
 */
public class DecoderOggAudioTrack implements SpoolableMediaTrack, ReadableMediaTrack
{
	/** library file pointer */
	private int fp;
	/** audio format */
	private AudioTrackFormat aformat;
	private MediaStream stream;
	/** length in seconds */
	double length;
	/** read buffer length (in bytes) */
	int bufferlength;
	/** OGG tag data */
	private OggTags tags;
	/** the file this track reads from */
	protected File file;

	/** library methods jni side */
	private static native int openOgg(String f) throws IOException;
	private static native int getChannelsOgg(int pOggFile) throws IOException;
	private static native int getRateOgg(int pOggFile) throws IOException;
	private static native double getLengthOgg(int pOggFile) throws IOException;
	private static native int closeOgg(int pOggFile);
	private static native int readOgg(int pOggFile, byte[] buffer, int bytes) throws IOException;
	private static native double getPos(int pOggFile) throws IOException;
	private static native void setPos(int pOggFile, double sec) throws IOException;
	
	/**
	 * creates a new DecoderOggAudioTrack from a OGG file
	 * @param f the file to read OGG File data from
	 * @param m the MediaStream this is a track in
	 * @throws IOException on JNI or format error
	 */
	public DecoderOggAudioTrack(File f, MediaStream m) throws IOException
	{
		// The native handle is opened first; every later call in this constructor reads from it,
		// so the order of these steps matters.
		fp = openOgg(f.getPath());
		length = getLengthOgg(fp);
		// 3000 frames of 16bit samples per channel
		bufferlength = 2*getChannelsOgg(fp)*3000;
		// The format reports the length cached in seconds, while this class's getLength() reports
		// milliseconds from the library.
		aformat = new AudioTrackFormat(getRateOgg(fp), 16, getChannelsOgg(fp))
		{
			public double getLength(){return DecoderOggAudioTrack.this.length;}
			public int getMaxTrackFrameSize(){return DecoderOggAudioTrack.this.bufferlength;}
			public boolean IndependentSpoolable(){return true;}
		};
		file = f;
		stream = m;
		// Tags are read through the already open handle, so the file is not opened a second time.
		String[] r = new OggTagEdit(file, fp).getTags();
		tags = OggTags.getTags(r, file.toURL());
	}
	
	public int getType() {return MediaManager.MEDIA_TYPE_AUDIO;}
	public int getModus() {return 3;}
	public MediaStream getStream() {return stream;}
	public String getResourceName(){return "OGG Vorbis";}
	/**
	 * returns the format this connection uses
	 * @return the audio format
	 */
	public MediaTrackFormat getFormat()
	{
		return aformat;
	}
	
	/**
	 * returns the length of the stream in milliseconds
	 * @return -1 on error
	 */
	public synchronized double getLength()
	{
		try
		{
			// A negative library length, or an IOException, is turned into -1.
			double len = getLengthOgg(fp);
			if(len>=0)
				return len*1000;
		}
		catch(IOException e){}
		return -1;
	}

	/**
	 * close the connection
	 * @throws IOException on jni
	 */
	public synchronized void close() throws IOException
	{
		// The handle is replaced by whatever closeOgg returns; later calls use that value.
		fp = closeOgg(fp);
	}

	/**
	 * gets the next sample of audio data from the Decoder
	 *  	 
	 * @param buffer the MediaBuffer to fill
	 * @return the sample length, -1 if nothing was read
	 * @throws IOException on OGG data errors
	 */
	public synchronized int getNextTrackSample(MediaBuffer buffer) throws IOException
	{
		if(!buffer.getFormat().equals(aformat))
			throw new IllegalArgumentException("wrong buffer format");
		// A smaller buffer would overflow in the native read, which always asks for bufferlength
		// bytes.
		if(buffer.getSize()<bufferlength)
			throw new IOException("wrong buffer size");
		// The position is taken before reading, so it marks the start of the returned data.
		buffer.setPos(getPos());
		
		int pSize = readOgg(fp, buffer.getBuffer(), bufferlength);
		buffer.setOffset(0);
		buffer.setLength(pSize);
		// Zero bytes read means end of stream and is reported as -1, but the buffer length is
		// still set to 0.
		if(pSize==0)
			return -1;
		return pSize;
	}

	/**
	 * gets the current stream position in milliseconds
	 * see also getLength()
	 * @return the current position ranging from 0-getLength()
	 * @throws IOException on JNI error
	 * @see #getLength()
	 * @see #spool
	 */
	public synchronized double getPos() throws IOException
	{
		return getPos(fp)*1000;
	}
	
	/**
	 * get an OggTags object wich contains
	 * the tags of the ogg stream and a link to the file
	 * @return OggTags
	 */
	public synchronized OggTags getTags()
	{
		return tags;
	}
	
	/**
	 * spools to a specific time position
	 *
	 * @param milliseconds the position to spool to
	 * @return the position after spoolings
	 * @throws IOException on JNI error
	 */
	public synchronized double spool(double milliseconds) throws IOException
	{
		// The library seeks in seconds; 1500 ms becomes 1.5 s.
		setPos(fp, milliseconds / 1000);
		return getPos();
	}
}
