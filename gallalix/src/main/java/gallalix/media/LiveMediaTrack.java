/*
 * A media track with position and readiness queries, stop and pause, and a handler.
 */
package gallalix.media;

import gallalix.media.util.MediaTrackHandler;

public interface LiveMediaTrack extends MediaTrack
{
public double getPos();
public boolean isReady();

public void stop();
public void pause();
public void setHandler(MediaTrackHandler handler);
}
