/*
 * Checked exception for the application, with an optional message.
 */
package gallalix;

public class GallaLixException extends Exception  {
	public GallaLixException() {
		super();
	}

	public GallaLixException(String s) {
		super(s);
	}
}
