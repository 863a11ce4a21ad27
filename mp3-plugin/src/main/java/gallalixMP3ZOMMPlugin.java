/*
 * Registers the MP3 decoder with the media framework. It offers the mp3 extension for audio
 * requests without writing, and on a load request wraps the URL in an MP3ZOMMSoundPluginStream.
 * Any failure while opening is swallowed and reported as a null stream, the same result as a
 * rejected type or modus.
 */
import static gallalix.media.MediaManager.MEDIA_TYPE_AUDIO;
import static gallalix.media.MediaManager.MODUS_TRACK_SWITCHABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WRITEABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WSPOOLABLE;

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
    
    /**
     * This array is handed out as is by getStreamExtensions, not copied.
     */
    String[] ext = {"mp3"};
    
    public gallalixMP3ZOMMPlugin() throws PluginException {}
    
    /**
     * Priority is 4 whatever the kind.
     */
    public int getPriority(int type) { 
        if (type == PRIORITY_TRACK) return 4;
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
        date.set (2005, 8, 18, 1, 1, 1);
        return date;
    }
    
    public String[] getStreamExtensions(int type, int modus) {
        // Offered only for the audio bit of type, and only when modus has neither the writeable nor
        // the write-spoolable bit.
        if (((type & MEDIA_TYPE_AUDIO) == MEDIA_TYPE_AUDIO) 
            && ((modus & MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE)
            && ((modus & MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE)) return ext; 
        return null;
    }
    
    /**
     * The check here is stricter than in getStreamExtensions: type must equal audio exactly, and
     * the switchable bit also leads to rejection.
     */
    public MediaStream loadMediaStream(int type, int modus, URL url, StreamLoadHandler handler) throws IOException {
        try {
            // Needs type exactly audio, and modus clear of the writeable, write-spoolable and
            // switchable bits.
            if ((type == MEDIA_TYPE_AUDIO) &&
                (((modus & MODUS_TRACK_WRITEABLE)!=MODUS_TRACK_WRITEABLE) & 
                ((modus & MODUS_TRACK_WSPOOLABLE)!=MODUS_TRACK_WSPOOLABLE) & 
                ((modus & MODUS_TRACK_SWITCHABLE)!=MODUS_TRACK_SWITCHABLE)))            
                return new MP3ZOMMSoundPluginStream(url, handler);
        } catch (SoundPluginException e) {
        } catch (IOException e) {
        }
        return null;
    }
}
