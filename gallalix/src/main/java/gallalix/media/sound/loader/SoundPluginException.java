package gallalix.media.sound.loader;

/**
 * <code>SoundPluginException</code> informs about exceptions in the context
 * of an application which takes care of the registration and unregistration of
 * the plugins for the gallalix sound application interface.
 */
public class SoundPluginException extends LoaderException {
	/**
	 * Creates a <code>SoundPluginException</code> without a description of the exception
	 */
	public SoundPluginException() {
	}
	/**
	 * Creates a <code>SoundPluginException</code> with a description of the exception
	 * 
	 * @param str description of the reason for the <code>SoundPluginException</code>
	 */
	public SoundPluginException(String str) {
		// Plugin registration errors are therefore also LoaderExceptions and SoundExceptions.
		super(str);
	}
}
