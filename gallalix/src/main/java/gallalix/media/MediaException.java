/*
 * Media error type that passes an optional message to GallaLixException.
 */
package gallalix.media;

import gallalix.GallaLixException;

public class MediaException extends GallaLixException
{
public MediaException(){super();}
public MediaException(String message){super(message);}
}
