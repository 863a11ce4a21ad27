/*
 * Builds a media stream from one URL holding a sound track, a video track, or both, each with its
 * own native handle. The constructor sizes the track array from the flags and opens each track.
 * Tags come from the first track, and close releases every track.
 */
import gallalix.media.MediaStream;
import gallalix.media.MediaTrack;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.Tags;
import gallalix.media.video.loader.VideoPluginException;

import java.io.IOException;
import java.net.URL;

public class gallalixDirectXPluginStream extends MediaStream {
  private MediaTrack[] tracks;

  /**
   * audio asks for a sound track and video for a video track; the sound track always takes index 0
   * when present.
   */
  public gallalixDirectXPluginStream(int width,int height,URL url,boolean audio,boolean video) throws SoundPluginException,VideoPluginException, IOException {
    // Two slots only when both flags are set, otherwise one.
    if(video&audio)tracks=new MediaTrack[2];
    else tracks=new MediaTrack[1];
    if(audio){
    tracks[0] = new DirectXPluginSoundTrack(this,url);
    }
    // Video alone fills slot 0. With audio as well, it goes in slot 1 after the sound track.
    if(video&!audio)tracks[0] = new DirectXPluginVideoTrack(this,url,width,height);
    else if(video&audio){
      try{
        tracks[1]=new DirectXPluginVideoTrack(this,url,width,height);
      }
      catch(IOException e){
        // The sound track is already open, so it is closed before rethrowing and its native handle
        // is not kept.
        tracks[0].close();
        throw e;
      }
      catch(VideoPluginException e){
        tracks[0].close();
        throw e;
      }
    }
  }

  /**
   * getMediaTracks
   *
   * @return MediaTrack[]
   */
  public MediaTrack[] getMediaTracks() {
    return tracks;
  }

  /**
   * getTags
   *
   * @return Tags
   */
  public Tags getTags() {
    // With both tracks, slot 0 holds the sound track, so the stream reports the sound track's
    // tags.
    if(tracks[0] instanceof DirectXPluginVideoTrack){
      return ((DirectXPluginVideoTrack)tracks[0]).getTags();
    }
    return ((DirectXPluginSoundTrack)tracks[0]).getTags();
  }

  /**
   * close
   *
   * @throws IOException
   */
  public void close() throws IOException {
    tracks[0].close();
    // The second slot exists only when both tracks were requested.
    if(tracks.length>1)tracks[1].close();
  }
}
