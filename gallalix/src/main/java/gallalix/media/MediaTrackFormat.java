package gallalix.media;

/**
 * Format of one track, supplying the native buffer that the in box copies from.
 */
public interface MediaTrackFormat extends MediaFormat
{
	// detertmine track buffer length
	public double getLength();

	// detertmine max track frame size
	public int getMaxTrackFrameSize();

	// detertmine if track is independent spoolable
	public boolean IndependentSpoolable();

	public MediaBuffer getBuffer();
}
