/*
 * Media exception for failures in the box and filter chain.
 */
package gallalix.media.box;

import gallalix.media.MediaException;

public class BoxException extends MediaException
{

	public BoxException()
	{
		super();
	}

	public BoxException(String s)
	{
		super(s);
	}	
}
