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
 * Media plugin for AIFF files, registered under the extensions "aiff" and "aif"; only media type 1
 * gets streams and creators.
 */
public class gallalixAIFFPlugin extends MediaPlugin
{
    String[] ext = new String[2];
    
    static class AIFFAudioCreator extends AudioCreator
    {
        private AIFFAudioTags tags;
        
        private final gallalixAIFFPlugin plugin;
        
        protected AIFFAudioCreator(gallalixAIFFPlugin plugin, URL url)
        {
            super("aiff");
            
            this.plugin = plugin;
            
            // The creator starts with its own empty tag set; getTags hands out this instance for
            // the caller to fill in.
            tags = new AIFFAudioTags(true, null, true, null, true, null, null, null, null);
            setURL(url);
        }
        
        public ChangeableTags getTags(){ return tags; }
        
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
        
        public MediaStream createWriteableMediaStream() throws IOException
        {
            try
            {
                // Same call as the read-write creator, then the first track is switched before the
                // stream is returned; a null stream is passed through unswitched.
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
        // Types 1 and 2 get priority 1, every other type gets 4.
        if(type == 2) return 1;
        if(type == 1) return 1;
        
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
        Class classimg = getClass();
        
        URL imgURL = classimg.getResource("icon.bmp");
        
        return Toolkit.getDefaultToolkit().createImage(imgURL);
    }
    
    public String[] getStreamExtensions(int type, int flags)
    {
        // Only bit 0 of type is checked, so any odd type value (1, 3, 5...) yields the extensions.
        boolean supportable = (type & 1) == 1;
        
        return supportable == true ? ext : null;
    }
    
    public String[] getTagExtensions(int type)
    {
        // Returns the shared ext array itself, so a caller that changes it changes the plugin's
        // extensions.
        return ext;
    }
    
    public String[] getCreatorExtensions(int type)
    {
        boolean supportable = (type & 1) == 1;
        
        return supportable == true ? ext : null;
    }
    
    public MediaStream loadMediaStream(int type, int flags, URL url, StreamLoadHandler handler) throws IOException
    {
        try
        {
            if(type != 1) return null;
            // Flags 4, 8 and 0x20 each restrict access; the stream is plain read-only only when
            // none of the three is set.
            boolean readable = !((flags & 4) == 4);
            boolean writeable = !((flags & 8) == 8);
            boolean randomacess = !((flags & 0x20) == 0x20);
            
            // none of the restricting flags set: plain read-only stream
            if(readable&writeable&randomacess)
            {
                return new AIFFSoundPluginStream(url, false);
            }
            
            // From here on a restricting flag is set, so the stream is opened with true instead of
            // false.
            final AIFFSoundPluginStream mediastream = new AIFFSoundPluginStream(url, true);
            
            // Flags 0x20, 1 or 2 return the stream as opened, without the mode switch below.
            if ((flags & 0x20) == 0x20) return mediastream;
            
            if ((flags & 1) == 1) return mediastream;
            if ((flags & 2) == 2) return mediastream;
            
            // For any other combination the first track is switched; if that fails the stream is
            // closed so it does not stay open, and null is returned.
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
        
        return null;
    }
    
    public Tags loadMediaTags(int type, URL url) throws IOException
    {
        try
        {
            // The stream is opened only to read its tags and is closed at once; if getTags throws,
            // close is skipped.
            AIFFSoundPluginStream aiffplugin = new AIFFSoundPluginStream(url, false);
            Tags tags = aiffplugin.getTags();
            aiffplugin.close();
            return tags;
        }
        catch(SoundPluginException e)
        {
        }
        catch(IOException e)
        {
        }
        return null;
    }
    
    public MediaCreator loadCreator(int type, String extension, URL url) throws IOException
    {
        // The extension match is case-sensitive; "AIFF" returns null. A null extension with type 1
        // throws NullPointerException.
        if(type == 1) if(extension.equals("aiff") || extension.equals("aif"))
            return new AIFFAudioCreator(this, url);
        return null;
    }
    
}
