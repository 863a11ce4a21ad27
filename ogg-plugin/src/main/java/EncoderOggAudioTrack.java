import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrackFormat;
import gallalix.media.WriteableMediaTrack;
import gallalix.media.sound.AudioTrackFormat;

import java.io.File;
import java.io.IOException;

/**
 * This Class encodes an PCM Stream to an OGG File
 * <p>
 * it is a WriteableMediaTrack that writes to an OGG File
 * 
 * @see WriteableMediaTrack
 */
public class EncoderOggAudioTrack implements WriteableMediaTrack
{
	/** library file pointer */
	private int fp;
	/** audio format */
	private AudioTrackFormat aformat;
	/** write buffer length (in bytes) */
	int bufferlength;
	/** containing media stream */
	MediaStream mstream;
	/** the file this track writes to */
	protected File file;
	
	/**
	 * Comment names may hold only bytes 0x20 to 0x7D except '='; any other byte, including every
	 * negative byte of a multi-byte character, becomes a space.
	 */
	private static byte[] getOggHeaderNameString(byte[] name)
	{
		for(int i = 0; i < name.length; i++)
			if((name[i] < 0x20) || (name[i] > 0x7D) || (name[i] == 0x3D))
				name[i] = 0x20;
		return name;
	}
	
	/**
	 * Values keep all bytes except NUL, which would end the entry early in the packed array.
	 */
	private static byte[] clearASCII(byte[] value)
	{
		for(int i = 0; i < value.length; i++)
			if(value[i] == 0x00)
				value[i] = 0x20;
		return value;
	}
	
	/** pack byte-string-array */
	private static byte[] convertStrArr(String[] strarr)
	{
		// Entries alternate name, value, name, value; each is NUL-terminated. Null entries are
		// replaced by "" in the caller's array.
		byte[] result;
		byte[] tempstr;
		int counter = 0;
		int storage = 0;
		int offset = 0;
		for(counter = 0; counter < strarr.length; counter++)
		{
			if(strarr[counter] ==  null)
				strarr[counter] = "";
			// Example: {"ARTIST","Bob"} needs 6+1 + 3+1 = 11 bytes.
			storage += strarr[counter].getBytes().length + 1;
		}
		result = new byte[storage];
		for(counter = 0; counter < strarr.length; counter++)
		{
			tempstr = strarr[counter].getBytes();
			if(counter % 2 == 0)
				tempstr = getOggHeaderNameString(tempstr);
			else
				tempstr = clearASCII(tempstr);
			System.arraycopy(tempstr, 0, result, offset, tempstr.length);
			offset += tempstr.length;
			result[offset] = 0x00;
			offset++;
		}
		return result;
	}
	
	/** library methods jni side */
	private static native int openOgg(String f, int channels, int rate,
			float quality, byte[] comments, int commentcount)
			throws IOException;
	private static native int closeOgg(int pOggFile);
	private static native void writeFrames(int pOggFile, byte[] data,
			int length) throws IOException;
	
	/**
	 * for internal use only
	 * @param m the MediaStream this is a track in
	 */
	protected void setMediaStream(MediaStream m)
	{
		mstream = m;
	}
	
	/**
	 * creates a new EncoderOggAudioTrack writing to an OGG file
	 * @param file the file to write OGG File data to
	 * @param sampleRate the sample rate in samples per second
	 * @param channelCount the number of channels (2 is stereo)
	 * @param quality the output quality, range is (0.1-1.0)
	 * @param sampleSize the size of one sample in byte
	 * @param comments array of comments to be added to the header
	 * @throws IOException on JNI or format error
	 */
	public EncoderOggAudioTrack(File file, int sampleRate, int channelCount,
			float quality, int sampleSize, String[] comments)
		throws IOException
	{
		// Only 16-bit samples (2 bytes) are accepted.
		if(sampleSize != 2)
			throw new IOException("wrong sample size");
		byte[] commentFix = convertStrArr(comments);
		bufferlength = sampleSize * channelCount * 3000;
		// Quality is clamped to 0.1..1.0 instead of being rejected.
		if(quality < 0.1)
			quality = 0.1f;
		if(quality > 1.0)
			quality = 1.0f;
		aformat = new AudioTrackFormat(sampleRate, 16, channelCount)
		{
			public double getLength(){return -1;}
			public int getMaxTrackFrameSize() {return
				EncoderOggAudioTrack.this.bufferlength;}
			public boolean IndependentSpoolable() {return true;}
		};
		// The count passed is the number of strings, i.e. twice the number of name/value pairs.
		fp = openOgg(file.getPath(), channelCount, sampleRate, quality,
				commentFix, comments.length);
		// A zero handle means the library could not open the output file.
		if(fp == 0)
			throw new IOException("can't open file");
	}
	
	public int getType()
	{
		return MediaManager.MEDIA_TYPE_AUDIO;
	}
	
	public int getModus()
	{
		return MediaManager.MODUS_TRACK_WRITEABLE;
	}
	
	public MediaStream getStream()
	{
		return mstream;
	}

	public String getResourceName()
	{
		return "OGG Vorbis";
	}

	public MediaTrackFormat getFormat()
	{
		return aformat;
	}

	/** returns -1, cause its length is unknown */
	public double getLength()
	{
		return -1;
	}

	public synchronized void close() throws IOException
	{
		fp = closeOgg(fp);
	}

	public synchronized int writeNextTrackSample(MediaBuffer buff) throws IOException
	{
		if(!buff.getFormat().equals(aformat))
			throw new IllegalArgumentException("wrong buffer format");
		// Buffers larger than one frame of 3000 samples per channel are rejected.
		if(buff.getSize()>bufferlength)
			throw new IOException("wrong buffer size");
		
		// Everything from the offset to the length is written in one call, then the offset is
		// advanced past it. The native side reads from index 0, so data behind an offset is
		// handed over as a copy.
		int curpos = buff.getLength() - buff.getOffset();
		byte[] data = buff.getBuffer();
		if(buff.getOffset() != 0)
			data = java.util.Arrays.copyOfRange(data, buff.getOffset(), buff.getLength());
		writeFrames(fp, data, curpos);
		buff.setOffset(buff.getOffset()+curpos);
		return curpos;
	}
}
