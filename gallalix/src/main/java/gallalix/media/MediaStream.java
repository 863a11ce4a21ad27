/*
 * Abstract media source that exposes the track array supplied by subclasses, with index access to
 * it, plus tags, closing and one consumer reference.
 */
package gallalix.media;

import gallalix.media.util.Tags;

import java.io.IOException;

public abstract class MediaStream
{
	private MediaConsumer consumer;

	public void setConsumer(MediaConsumer consumer)
	{
		this.consumer=consumer;
	}

	public MediaConsumer getConsumer()
	{
		return consumer;
	}

	public abstract MediaTrack[] getMediaTracks();
	
	public int MediaTrackCount()
	{				
		return getMediaTracks().length;
	}
	
	public MediaTrack getMediaTrack(int num)
	{
		MediaTrack[] temp=getMediaTracks();
		
		// Any out-of-range index, negative or past the end, yields null instead of an exception.
		if((num>=0)&&(temp.length>num)) return temp[num];
		else return null;
	}	
	
	public abstract Tags getTags();
	
	public abstract void close() throws IOException;		
}
