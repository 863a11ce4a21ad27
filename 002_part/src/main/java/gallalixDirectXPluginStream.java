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
   * mono means a sound track and stereo a video track; the sound track always takes index 0 when
   * present.
   */
  public gallalixDirectXPluginStream(int bps_wait_buf,int bps_not_ready,URL url,boolean mono,boolean stereo) throws SoundPluginException,VideoPluginException, IOException {
    if(stereo&mono)tracks=new MediaTrack[2];
    else tracks=new MediaTrack[1];
    if(mono){
    tracks[0] = new DirectXPluginSoundTrack(this,url);
    }
    // With neither flag set, the array has one null slot and later calls on tracks[0] fail.
    if(stereo&!mono)tracks[0] = new DirectXPluginVideoTrack(this,url,bps_wait_buf,bps_not_ready);
    else if(stereo&mono){
      try{
        tracks[1]=new DirectXPluginVideoTrack(this,url,bps_wait_buf,bps_not_ready);
      }
      catch(IOException e){
        // The already opened sound track is closed before rethrowing so its native handle is not
        // left open.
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
    // Tags come from the first track, which is the sound track whenever one exists.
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
    if(tracks.length>1)tracks[1].close();
  }
}
