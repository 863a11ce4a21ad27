package gallalix.media;

import java.io.IOException;

/**
 * A track that can be repositioned; the in box also reads its position as the start time.
 */
public interface SpoolableMediaTrack extends MediaTrack
{
	// spool to second
	public double spool(double second) throws IOException;

	// detertmine active play position in seconds
	public double getPos() throws IOException;
}
