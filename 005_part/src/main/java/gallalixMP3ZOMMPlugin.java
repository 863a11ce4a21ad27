import gallalix.media.MediaStream;
import gallalix.media.loader.MediaPlugin;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.StreamLoadHandler;
import gallalix.util.plugin.PluginException;

import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class gallalixMP3ZOMMPlugin extends MediaPlugin {
    
    String[] ext = {"mp3"};
    
    public gallalixMP3ZOMMPlugin() throws PluginException {}
    
    /**
     * Priority is 4 whatever the media type.
     */
    public int getPriority(int mediatype) { 
        if (mediatype == 2) return 4;
        return 4;
    }
    
    public String getName() {
        return "Javazoom MP3 Plugin";
    }
    
    public String getProducer() {
        return "gallalix developer";
    }
    
    public String getVersion() {
        return "1.0";
    }
    
    public Calendar getDate() {
        Calendar date = Calendar.getInstance (Locale.GERMANY);
        // Calendar months start at 0, so 8 stands for September.
        date.set (2005, 8, 18, 1, 1, 1);
        return date;
    }
    
    public String[] getStreamExtensions(int type, int arch) {
        // Offered only for type bit 1, and only when arch has neither bit 4 nor bit 8.
        if (((type & 1) == 1) 
            && ((arch & 4)!=4)
            && ((arch & 8)!=8)) return ext; 
        return null;
    }
    
    public MediaStream loadMediaStream(int type, int arch, URL url, StreamLoadHandler handler) throws IOException {
        try {
            // Needs type exactly 1, and arch clear of bits 4, 8 and 0x20.
            if ((type == 1) &&
                (((arch & 4)!=4) & 
                ((arch & 8)!=8) & 
                ((arch & 0x20)!=0x20)))            
                return new MP3ZOMMSoundPluginStream(url, handler);
        } catch (SoundPluginException e) {
        } catch (IOException e) {
        }
        // Failures and unsupported types both return null, so the caller cannot tell them apart.
        return null;
    }
}
