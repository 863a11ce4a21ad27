package gallalix.media.util;

/**
 * Receives loading progress as a fraction.
 */
public interface StreamLoadHandler {
	/** value between 0 and 1 */
	public void loadingStatus(double statusvalue);
}
