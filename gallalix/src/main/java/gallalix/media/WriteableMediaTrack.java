package gallalix.media;

import java.io.IOException;

/**
 * A track that samples are pushed into.
 */
public interface WriteableMediaTrack extends MediaTrack
{
	// write track sample into buffer.
	// return value will be written sample size,
	// -1 on no new data available
	public int writeNextTrackSample(MediaBuffer mediaBuffer)
		throws IOException;
	
}
