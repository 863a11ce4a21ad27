package gallalix.media;

import java.io.IOException;

/**
 * A single track of a stream; type and mode values are not defined here.
 */
public interface MediaTrack
{
	// get track types
	public int getType();

	// get track modi
	public int getModus();

	// get track stream
	public MediaStream getStream();

	// get resource name
	public String getResourceName();

	// get format
	public MediaTrackFormat getFormat();

	// detemine track length
	public double getLength();

	// close stream
	public void close() throws IOException;
}
