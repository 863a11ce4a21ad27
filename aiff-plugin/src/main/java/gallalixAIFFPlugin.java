/*
 * Plugs AIFF audio into a media framework: it reports its extensions and priorities, then opens
 * files as AIFFSoundPluginStream objects or hands out an AIFFAudioCreator that builds new files
 * through AIFFAudioFile.createAIFF. Loading maps the requested mode bits to a read-only stream, a
 * read-write stream, or a read-write stream whose first track has been switched once. Stream and
 * tag loading turn plugin and I/O failures into a null result, while the creator turns
 * ChunkException into IOException. The extension list is one array, filled by the constructor and
 * handed out by all three extension queries.
 */
import static gallalix.media.MediaManager.MEDIA_TYPE_AUDIO;
import static gallalix.media.MediaManager.MODUS_TRACK_READABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_RSPOOLABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_SWITCHABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WRITEABLE;
import static gallalix.media.MediaManager.MODUS_TRACK_WSPOOLABLE;

import gallalix.media.MediaCreator;
import gallalix.media.MediaStream;
import gallalix.media.SwitchableMediaTrack;
import gallalix.media.loader.MediaPlugin;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.StreamLoadHandler;
import gallalix.media.util.Tags;
import gallalix.util.plugin.PluginException;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * Media plugin for AIFF files, registered under the extensions "aiff" and "aif"; only audio gets
 * streams and creators.
 */
public class gallalixAIFFPlugin extends MediaPlugin
{
    /**
     * Returned as is, without a copy, by the extension queries, so changing an element through a
     * returned array changes what later calls return.
     */
    String[] ext = new String[2];
    
    /**
     * Builds new AIFF files at the given URL; each of its three stream methods calls
     * AIFFAudioFile.createAIFF with itself and a flag, which is false only for the read-only
     * variant.
     */
    static class AIFFAudioCreator extends AudioCreator
    {
        private AIFFAudioTags tags;
        
        private final gallalixAIFFPlugin plugin;
        
        protected AIFFAudioCreator(gallalixAIFFPlugin plugin, URL url)
        {
            super("aiff");
            
            this.plugin = plugin;
            
            tags = new AIFFAudioTags(true, null, true, null, true, null, null, null, null);
            setURL(url);
        }
        
        public ChangeableTags getTags(){ return tags; }
        
        /**
         * ChunkException from the file builder is rethrown as IOException with a fixed message, so
         * callers see only the I/O failure type.
         */
        public MediaStream createReadableMediaStream() throws IOException
        {
            try
            {
                return AIFFAudioFile.createAIFF(this, false);
            }
            catch(ChunkException e)
            {
                throw new IOException("aiff file creation failed");
            }
        }
        
        /**
         * Created with the write flag like createRWriteableMediaStream, then the first track is
         * switched once, the same step loadMediaStream takes when none of the read or switch bits
         * is set; a null from createAIFF is passed on without the switch.
         */
        public MediaStream createWriteableMediaStream() throws IOException
        {
            try
            {
                MediaStream mediastream = AIFFAudioFile.createAIFF(this, true);
                if(mediastream == null) return null;
                
                ((SwitchableMediaTrack)mediastream.getMediaTracks()[0]).switchMode();
                return mediastream;
            }
            catch(ChunkException e)
            {
                throw new IOException("aiff file creation failed");
            }
        }
        
        /**
         * Differs from createWriteableMediaStream only by skipping switchMode, so the stream keeps
         * the mode createAIFF opened it in.
         */
        public MediaStream createRWriteableMediaStream() throws IOException
        {
            try
            {
                return AIFFAudioFile.createAIFF(this, true);
            }
            catch(ChunkException e)
            {
                throw new IOException("aiff file creation failed");
            }
        }
        
    }
    
    public gallalixAIFFPlugin() throws SoundPluginException, PluginException
    {
        ext[0] = "aiff";
        ext[1] = "aif";
    }
    
    public int getPriority(int type)
    {
        // Tracks and tags get priority 1, every other type gets 4.
        if(type == PRIORITY_TRACK) return 1;
        if(type == PRIORITY_TAG) return 1;
        
        return 4;
    }
    
    public String getName()
    {
        return "gallalix AIFF Plugin";
    }
    
    public String getProducer()
    {
        return "gallalix developer";
    }
    
    public String getVersion()
    {
        return "1.0";
    }
    
    public Calendar getDate()
    {
        Calendar calendar = Calendar.getInstance(Locale.GERMANY);
        
        calendar.set(2005, Calendar.SEPTEMBER, 8, 1, 1, 1);
        
        return calendar;
    }
    
    public Image getIcon()
    {
        // getResource resolves the name against the class's package, which for this class in the
        // default package is the classpath root.
        URL imgURL = getClass().getResource("icon.bmp");
        
        return Toolkit.getDefaultToolkit().createImage(imgURL);
    }
    
    public String[] getStreamExtensions(int type, int modus)
    {
        // Only the audio bit of type is checked, so any odd type value (1, 3, 5...) yields the
        // extensions.
        boolean supportable = (type & MEDIA_TYPE_AUDIO) == MEDIA_TYPE_AUDIO;
        
        return supportable == true ? ext : null;
    }
    
    /**
     * The type is ignored, so the extensions come back for every type, including non-audio ones.
     */
    public String[] getTagExtensions(int type)
    {
        return ext;
    }
    
    /**
     * Same bit test as getStreamExtensions, while loadCreator demands an exact type match, so a
     * type holding audio plus another bit gets the extensions here but a null creator.
     */
    public String[] getCreatorExtensions(int type)
    {
        boolean supportable = (type & MEDIA_TYPE_AUDIO) == MEDIA_TYPE_AUDIO;
        
        return supportable == true ? ext : null;
    }
    
    public MediaStream loadMediaStream(int type, int modus, URL url, StreamLoadHandler handler) throws IOException
    {
        try
        {
            // Exact equality, unlike the bit test in getStreamExtensions, so a type with audio
            // plus another bit is listed there but loads nothing here.
            if(type != MEDIA_TYPE_AUDIO) return null;
            // The writeable, write-spoolable and switchable bits each restrict access; the stream is
            // plain read-only only when none of the three is set.
            boolean notWriteable = !((modus & MODUS_TRACK_WRITEABLE) == MODUS_TRACK_WRITEABLE);
            boolean notWSpoolable = !((modus & MODUS_TRACK_WSPOOLABLE) == MODUS_TRACK_WSPOOLABLE);
            boolean notSwitchable = !((modus & MODUS_TRACK_SWITCHABLE) == MODUS_TRACK_SWITCHABLE);
            
            // none of the restricting flags set: plain read-only stream
            if(notWriteable&notWSpoolable&notSwitchable)
            {
                return new AIFFSoundPluginStream(url, false);
            }
            
            // Worked example: a modus holding only the writeable bit opens the stream with the
            // write flag, passes the three early returns below and reaches the switch, while
            // writeable plus readable returns before it.
            final AIFFSoundPluginStream mediastream = new AIFFSoundPluginStream(url, true);
            
            // The switchable, readable or read-spoolable bit returns the stream as opened, without
            // the mode switch below.
            if ((modus & MODUS_TRACK_SWITCHABLE) == MODUS_TRACK_SWITCHABLE) return mediastream;
            
            if ((modus & MODUS_TRACK_READABLE) == MODUS_TRACK_READABLE) return mediastream;
            if ((modus & MODUS_TRACK_RSPOOLABLE) == MODUS_TRACK_RSPOOLABLE) return mediastream;
            
            // If switching fails, the stream is closed before returning null, so the file opened
            // just above is not left open.
            try
            {
                AIFFAudioFile audiofile = (AIFFAudioFile)mediastream.getMediaTracks()[0];
                audiofile.switchMode();
            }
            catch(IOException e)
            {
                mediastream.close();
                return null;
            }
            
            return mediastream;
        }
        catch(SoundPluginException e)
        {
        }
        catch(IOException e)
        {
        }
        
        // Reached only when a SoundPluginException or IOException escapes the block above, so the
        // caller gets null instead of the exception even though the method declares IOException.
        return null;
    }
    
    public Tags loadMediaTags(int type, URL url) throws IOException
    {
        try
        {
            // The stream is opened with the write flag false only to read its tags, and it is
            // closed before they are returned.
            AIFFSoundPluginStream stream = new AIFFSoundPluginStream(url, false);
            Tags tags = stream.getTags();
            stream.close();
            return tags;
        }
        catch(SoundPluginException e)
        {
        }
        catch(IOException e)
        {
        }
        // As in loadMediaStream, a failure to open the file or read its tags yields null rather
        // than an exception.
        return null;
    }
    
    public MediaCreator loadCreator(int type, String extension, URL url) throws IOException
    {
        // The extension match is case-sensitive; "AIFF" returns null. A null extension with an audio
        // type throws NullPointerException.
        if(type == MEDIA_TYPE_AUDIO) if(extension.equals("aiff") || extension.equals("aif"))
            return new AIFFAudioCreator(this, url);
        return null;
    }
    
}
