import static gallalix.media.MediaManager.MEDIA_TYPE_AUDIO;
import static gallalix.media.MediaManager.MEDIA_TYPE_VIDEO;
import static gallalix.media.MediaManager.MODUS_TRACK_SWITCHABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WRITEABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WSPOOLABLE;

import gallalix.media.MediaStream;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.StreamLoadHandler;
import gallalix.media.video.loader.VideoPlugin;
import gallalix.media.video.loader.VideoPluginException;
import gallalix.util.plugin.PluginException;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class gallalixDirectXPlugin extends VideoPlugin{
  /**
   * Audio extensions also include the container formats that carry video.
   */
  String aext[]=new String[5];
  String vext[];

  public gallalixDirectXPlugin() throws PluginException {
    super();
    aext[0]="wav";
    aext[1]="mp3";
    aext[2]="mpg";
    aext[3]="mpeg";
    aext[4]="avi";
    vext=new String[3];
    vext[0]="mpg";
    vext[1]="mpeg";
    vext[2]="avi";
    try{
    // Any failure, including a missing or incompatible library, is turned into a PluginException
    // so the plugin is not used.
    System.load(loadNativeLib("DirectXSoundPluginv10.dll",this.getClass().getClassLoader()));
    }
    catch(Throwable e){
      setPluginError("can't load native lib.");
      throw new PluginException("can't load native lib.");
    }
  }

  /**
   * getPriority
   *
   * @param type int
   * @return int
   */
  public int getPriority(int type) {
    // Tracks get priority 2, every other type 4.
    if(type==PRIORITY_TRACK) return 2;
    return 4;
  }

  /**
   * getName
   *
   * @return String
   */
  public String getName() {
    return "DirectX Plugin";
  }

  /**
   * getProducer
   *
   * @return String
   */
  public String getProducer() {
    return "gallalix developer";
  }

  /**
   * getVersion
   *
   * @return String
   */
  public String getVersion() {
    return "1.0";
  }

  /**
   * getDate
   *
   * @return Calendar
   */
  public Calendar getDate() {
    Calendar cald=Calendar.getInstance(Locale.GERMANY);
    // Calendar months count from 0, so 9 is October.
    cald.set(2005,9,1,1,1,1);
    return cald;
  }

  /**
   * getIcon
   *
   * @return Image
   */
  public Image getIcon() {
    URL urli = this.getClass().getResource("icon.bmp");
    return Toolkit.getDefaultToolkit().createImage(urli);
  }

  /**
   * getStreamExtensions
   *
   * @param type int
   * @param modus int
   * @return String[]
   */
  public String[] getStreamExtensions(int type,int modus) {
    // The writeable and write-spoolable bits both exclude this plugin; audio is checked before
    // video, so a type with both bits set gets the audio list.
    if((type&MEDIA_TYPE_AUDIO)==MEDIA_TYPE_AUDIO
       &&(modus&MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE
       &&(modus&MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE) return aext;
    if((type&MEDIA_TYPE_VIDEO)==MEDIA_TYPE_VIDEO
       &&(modus&MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE
       &&(modus&MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE) return vext;
    return null;
  }

  /**
   * loadVideoStream
   *
   * @param audio boolean
   * @param modus int
   * @param width int
   * @param height int
   * @param url URL
   * @param handler StreamLoadHandler
   * @throws IOException
   * @return MediaStream
   */
  public MediaStream loadVideoStream(boolean audio,int modus,int width,int height,URL url,
                                  StreamLoadHandler handler) throws IOException {
    try{
      // The writeable, write-spoolable and switchable bits of modus must all be clear; the
      // non-short-circuit & still evaluates every term.
      if( audio&&
         ((modus&MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE)&
         ((modus&MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE)&
         ((modus&MODUS_TRACK_SWITCHABLE)!=MODUS_TRACK_SWITCHABLE)){
        // audio selects a stream with both a sound and a video track; otherwise only video.
        return new gallalixDirectXPluginStream(width,height,url,true,true);
      }
      if(!audio&&
          ((modus&MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE)&
          ((modus&MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE)&
          ((modus&MODUS_TRACK_SWITCHABLE)!=MODUS_TRACK_SWITCHABLE)){
        return new gallalixDirectXPluginStream(width,height,url,false,true);
      }
      return null;
    }
    catch(gallalix.media.sound.loader.SoundPluginException e){
      return null;
    }
    catch(gallalix.media.video.loader.VideoPluginException e){
      return null;
    }
    catch(IOException e){
      return null;
    }
  }

  /**
   * loadMediaStream
   *
   * @param type int
   * @param modus int
   * @param url URL
   * @param handler StreamLoadHandler
   * @throws IOException
   * @return MediaStream
   */
  public MediaStream loadMediaStream(int type,
                                     int modus, URL url, StreamLoadHandler handler) throws
      IOException {
    try {
      // type asks for sound and video, sound only or video only; any other value gives null.
      if((type==(MEDIA_TYPE_AUDIO|MEDIA_TYPE_VIDEO))&
         ((modus&MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE)&
         ((modus&MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE)&
         ((modus&MODUS_TRACK_SWITCHABLE)!=MODUS_TRACK_SWITCHABLE)){
        return new gallalixDirectXPluginStream(-1, -1, url, true,true);
      }
      if((type==MEDIA_TYPE_AUDIO)&
         ((modus&MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE)&
         ((modus&MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE)&
         ((modus&MODUS_TRACK_SWITCHABLE)!=MODUS_TRACK_SWITCHABLE)){
        return new gallalixDirectXPluginStream(-1, -1, url, true, false);
      }
      if((type==MEDIA_TYPE_VIDEO)&
         ((modus&MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE)&
         ((modus&MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE)&
         ((modus&MODUS_TRACK_SWITCHABLE)!=MODUS_TRACK_SWITCHABLE)){
        return new gallalixDirectXPluginStream(-1, -1, url, false, true);
      }
    }
   catch (SoundPluginException ex) {
     return null;
   }
   catch (VideoPluginException ex) {
     return null;
   }
    catch (IOException ex) {
      return null;
    }
    return null;
 }
}
