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
    // Type 2 gets priority 2, every other type 4.
    if(type==2) return 2;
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
    Image icon = Toolkit.getDefaultToolkit().createImage(urli);
    return icon;
  }

  /**
   * getStreamExtensions
   *
   * @param type int
   * @param modus int
   * @return String[]
   */
  public String[] getStreamExtensions(int type,int modus) {
    // Modus bits 4 and 8 both exclude this plugin; audio is checked before video, so a type with
    // both bits set gets the audio list.
    if((type&1)==1&&(modus&4)!=4&&(modus&8)!=8) return aext;
    if((type&2)==2&&(modus&4)!=4&&(modus&8)!=8) return vext;
    return null;
  }

  /**
   * loadVideoStream
   *
   * @param v boolean
   * @param modus int
   * @param dbs int
   * @param qu int
   * @param url URL
   * @param handler StreamLoadHandler
   * @throws IOException
   * @return MediaStream
   */
  public MediaStream loadVideoStream(boolean v,int modus,int dbs,int qu,URL url,
                                  StreamLoadHandler handler) throws IOException {
    try{
      // Bits 4, 8 and 0x20 of modus must all be clear; the non-short-circuit & still evaluates
      // every term.
      if( v&&
         ((modus&4)!=4)&
         ((modus&8)!=8)&
         ((modus&0x20)!=0x20)){
        // v selects a stream with both a sound and a video track; otherwise only video.
        return new gallalixDirectXPluginStream(dbs,qu,url,true,true);
      }
      if(!v&&
          ((modus&4)!=4)&
          ((modus&8)!=8)&
          ((modus&0x20)!=0x20)){
        return new gallalixDirectXPluginStream(dbs,qu,url,false,true);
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
   * @param tracklist int
   * @param modus int
   * @param url URL
   * @param handler StreamLoadHandler
   * @throws IOException
   * @return MediaStream
   */
  public MediaStream loadMediaStream(int tracklist,
                                     int modus, URL url, StreamLoadHandler handler) throws
      IOException {
    try {
      // tracklist 3 asks for sound and video, 1 for sound only, 2 for video only; any other value
      // gives null.
      if((tracklist==3)&
         ((modus&4)!=4)&
         ((modus&8)!=8)&
         ((modus&0x20)!=0x20)){
        return new gallalixDirectXPluginStream(-1, -1, url, true,true);
      }
      if((tracklist==1)&
         ((modus&4)!=4)&
         ((modus&8)!=8)&
         ((modus&0x20)!=0x20)){
        return new gallalixDirectXPluginStream(-1, -1, url, true, false);
      }
      if((tracklist==2)&
         ((modus&4)!=4)&
         ((modus&8)!=8)&
         ((modus&0x20)!=0x20)){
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
