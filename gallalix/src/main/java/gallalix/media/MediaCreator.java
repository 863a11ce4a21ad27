/*
 * Takes a URL, a format, a callback, quality and compression, then opens a readable, writeable or
 * read-write media stream; it also exposes changeable tags and a file extension.
 */
package gallalix.media;

import gallalix.media.util.ChangeableTags;
import gallalix.media.util.StreamLoadHandler;

import java.io.IOException;
import java.net.URL;

public interface MediaCreator
{

public void setURL(URL turl)
		throws IOException;
public URL getURL();

public void setMediaFormat(MediaFormat mformat);
public void setCallback(StreamLoadHandler callback);

public ChangeableTags getTags();
public String getExtension();

public void setQuality(double quality);
public double getQuality();

public void setCompression(double compression);
public double getCompression();

public MediaStream createReadableMediaStream()
throws IOException;
public MediaStream createWriteableMediaStream()
throws IOException;
public MediaStream createRWriteableMediaStream()
throws IOException;

}
