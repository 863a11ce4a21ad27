package gallalix.media.sound.loader;

import gallalix.media.sound.SoundException;

/**
 * <code>LoaderException</code> informs about exceptions in the context
 * of an application which directs cooperation with the loaders.
 */
public class LoaderException extends SoundException {
	/**
	 * Creates a <code>LoaderException</code> without a description of the exception
	 */
	public LoaderException() {
	}
	/**
	 * Creates a <code>LoaderException</code> with a description of the exception
	 * 
	 * @param str description of the reason for the <code>LoaderException</code>
	 */
	public LoaderException(String str) {
		// Sits between SoundException and SoundPluginException, so catching it covers plugin
		// failures as well.
		super(str);
	}
}
