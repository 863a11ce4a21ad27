/*
 * Exposes exactly one LameAudioTrack as a MediaStream. The track is built in the constructor,
 * which passes on any IOException it throws, and tags and close are forwarded to that single
 * track.
 */
import gallalix.media.MediaStream;
import gallalix.media.MediaTrack;
import gallalix.media.sound.AudioCreator;
import gallalix.media.util.Tags;

import java.io.IOException;

public class LameEncoderStream extends MediaStream
{
    private MediaTrack tracks[];

    LameEncoderStream(AudioCreator creator) throws IOException
    {
        tracks = new MediaTrack[1];
        tracks[0] = new LameAudioTrack(creator, this);
    }

    public MediaTrack[] getMediaTracks()
    {
        return tracks;
    }

    public Tags getTags()
    {
        return ((LameAudioTrack)tracks[0]).getTags();
    }

    public void close()
            throws IOException
    {
        tracks[0].close();
    }
}
