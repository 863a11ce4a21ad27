package gallalix.media.sound;

import gallalix.media.MediaException;

/**
 * <code>SoundException</code> informs about exceptions in the context of an application which is handeling audio.
 */
public class SoundException extends MediaException {
	/**
	 * Creates a <code>SoundException</code> without a description of the exception
	 */
	public SoundException() {}
	/**
	 * Creates a <code>SoundException</code> with a description of the exception
	 * @param str description of the reason for the <code>SoundException</code>
	 */
	public SoundException(String str) {
		// Only the message is passed on; no cause is attached.
		super(str);
	}
}
