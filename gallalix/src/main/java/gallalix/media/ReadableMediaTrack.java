package gallalix.media;

import java.io.IOException;

/**
 * A track the in box can pull samples from; tracks added to a box input must implement it.
 */
public interface ReadableMediaTrack extends MediaTrack
{
	// read track sample into buffer.
	// return value will be read sample size-offset, -1
	// on no more data available
	public int getNextTrackSample(MediaBuffer mediabuffer)
		throws IOException;
}
