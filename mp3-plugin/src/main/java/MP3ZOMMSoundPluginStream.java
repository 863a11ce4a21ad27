/*
 * Presents one MP3 file as a single-track media stream. The constructor opens the decoding track
 * and passes itself so the track can report its stream; close closes that track. getTags returns
 * null, so no tags are offered.
 */
import gallalix.media.MediaStream;
import gallalix.media.MediaTrack;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.StreamLoadHandler;
import gallalix.media.util.Tags;

import java.io.IOException;
import java.net.URL;

public class MP3ZOMMSoundPluginStream extends MediaStream {
    private MediaTrack[] tracks;
    
    public MP3ZOMMSoundPluginStream(URL url, StreamLoadHandler handler) throws SoundPluginException, IOException {
        tracks = new MediaTrack[1];
        tracks[0] = new DecoderMp3AudioTrack(url, handler, this);
    }
    
    public MediaTrack[] getMediaTracks() {
        return tracks;
    }
    
    public Tags getTags() {
        return null;
    }
    
    public void close() throws IOException {
        tracks[0].close();
    }
}
