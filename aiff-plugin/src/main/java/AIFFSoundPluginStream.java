/*
 * Presents an AIFF file as a media stream holding one track, an AIFFAudioFile built from the URL.
 * Tags and close are passed on to that track, and a ChunkException while opening is rethrown as a
 * SoundPluginException with the same message.
 */
import gallalix.media.MediaStream;
import gallalix.media.MediaTrack;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.Tags;

import java.io.IOException;
import java.net.URL;

public class AIFFSoundPluginStream extends MediaStream{
	
	private MediaTrack mtrack[] = new MediaTrack[1];
	
	public AIFFSoundPluginStream(URL url,boolean local) 
	throws SoundPluginException,IOException{
		try{
			mtrack[0] = new AIFFAudioFile(url,this,local,null);
		}
		catch(ChunkException exc){
			throw new SoundPluginException(exc.getMessage());
		}
	}
   
	public MediaTrack[] getMediaTracks(){
	   return mtrack;
	}
	
	public Tags getTags(){
		// The cast holds because the constructor fills the single slot only with an AIFFAudioFile.
		return ((AIFFAudioFile)mtrack[0]).getTags();
    }
   	
   	public void close()
    throws IOException{
	   mtrack[0].close();
    }
}
