/*
 * Describes media data by bytes per sample, bytes per frame and frame rate.
 */
package gallalix.media;

public interface MediaFormat 
{
public int getBytesperSample();
public int getBytesperFrame();
public long getFramerate();
}
