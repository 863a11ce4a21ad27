/*
 * Answers media requests by asking the current plugin loader's plugins in turn. Stream, track and
 * tag lookups walk priorities 1 to 4 through the loader's priority filter and return the first
 * non-null result, or null. Extension lists merge every plugin's answers, and the creator lookup
 * scans the whole list. Track lookups first get a stream, taking the video path when a width is
 * given, then pick a track whose mode and type bits include the requested ones. Every method but
 * getPlugins locks on the class.
 */
package gallalix.media;

import gallalix.media.loader.MediaPlugin;
import gallalix.media.loader.MediaPluginLoader;
import gallalix.media.sound.AudioCreator;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.StreamLoadHandler;
import gallalix.media.util.Tags;
import gallalix.media.video.loader.VideoPlugin;

import java.io.IOException;
import java.net.URL;

public final class MediaManager 
{
/**
 * Volatile so that getPlugins, which does not lock, sees a loader swapped in by
 * setMediaPluginLoader.
 */
private static volatile MediaPluginLoader pluginLoader=new DefaultMediaPluginLoader();

public static final int MEDIA_TYPE_AUDIO=1;
public static final int MEDIA_TYPE_VIDEO=2;

/**
 * Mode flags are bits combined with OR; a track satisfies a request when it has every requested
 * bit.
 */
public static final int MODUS_TRACK_READABLE=1;
public static final int MODUS_TRACK_RSPOOLABLE=2;
public static final int MODUS_TRACK_WRITEABLE=4;
public static final int MODUS_TRACK_WSPOOLABLE=8;
public static final int MODUS_TRACK_NO_LIVESTREAM=16;
public static final int MODUS_TRACK_SWITCHABLE=32;

public static final int MODUS_TAGS_NORMAL=1;
public static final int MODUS_TAGS_CHANGEABLE=2;

/**
 * Makes two passes over the plugins: the first sums the lengths of the non-null arrays to size the
 * result, and the second copies them in plugin order. The c<temp.length guard keeps the copy
 * inside the array if a plugin answers with more entries the second time.
 */
protected synchronized static String[] getExtensionsCreator(int mediatype)
{
int c=0;
MediaPlugin[] plugins=pluginLoader.getPlugins();
for(int i=0;i<plugins.length;i++)
{
	String[] temp1=plugins[i].getCreatorExtensions(mediatype);
	if(temp1!=null)c+=temp1.length;
}
String[] temp=new String[c];
c=0;
for(int i=0;i<plugins.length;i++)
{
	String[] temp1=plugins[i].getCreatorExtensions(mediatype);
	if(temp1!=null)
		for(int i1=0;i1<temp1.length;i1++)
			if(c<temp.length)
			{temp[c]=temp1[i1]; c++;}
}

return temp;
}

/**
 * Uses the same two-pass merge as getExtensionsCreator, but over each plugin's stream extensions
 * for the given type and mode.
 */
protected synchronized static String[] getExtensionsTrack(int type,int modus)
{
int c=0;
MediaPlugin[] plugins=pluginLoader.getPlugins();
for(int i=0;i<plugins.length;i++)
{
	String[] temp1=plugins[i].getStreamExtensions(type,modus);
	if(temp1!=null)c+=temp1.length;
}
String[] temp=new String[c];
c=0;
for(int i=0;i<plugins.length;i++)
{
	String[] temp1=plugins[i].getStreamExtensions(type,modus);
	if(temp1!=null)
		for(int i1=0;i1<temp1.length;i1++)
			if(c<temp.length)
			{temp[c]=temp1[i1]; c++;}
}

return temp;
}

/**
 * Tries priorities 1 to 4 in order, with track plugins (PRIORITY_TRACK) only. The first plugin that
 * returns a non-null stream wins.
 */
protected synchronized static MediaStream getMediaStream(int type,int modus,URL turl,StreamLoadHandler callback)
throws IOException
{
// Returns null when no track plugin at priorities 1 to 4 yields a stream; an exception from a
// plugin ends the search and reaches the caller.
MediaPlugin[] plugins;
// try the plugins priority by priority, stream plugins only
for(int c=1;c<5;c++)
{
	plugins=pluginLoader.getPlugins(c,MediaPlugin.PRIORITY_TRACK);
	for(int i=0;i<plugins.length;i++)
	{
		MediaStream stream=plugins[i].loadMediaStream(type,modus,turl,callback);
		if(stream!=null)return stream;
	}
}

return null;
}



/**
 * Works like getMediaStream, but only VideoPlugin instances are asked, and they get the audio flag
 * and the target width and height.
 */
protected synchronized static MediaStream getVideoStream(boolean audio,int modus,int width,int height,URL turl,StreamLoadHandler callback)
throws IOException
{
MediaPlugin[] plugins;
for(int c=1;c<5;c++)
{
	plugins=pluginLoader.getPlugins(c,MediaPlugin.PRIORITY_TRACK);
	for(int i=0;i<plugins.length;i++)if(plugins[i] instanceof VideoPlugin)
	{
		MediaStream stream=((VideoPlugin)plugins[i]).loadVideoStream(audio,modus,width,height,turl,callback);
		if(stream!=null)return stream;
	}
}

return null;
}

/**
 * Example: type 3 with modus 3 and width -1 takes getMediaStream; type then narrows to 2, so a
 * track with modus 7 and type 2 matches, while one with modus 1 fails.
 */
public synchronized static MediaTrack getPriMediaTrack(int type,int modus,int width,int height,URL turl,StreamLoadHandler callback)
throws IOException
{
MediaStream mstream=null;
// A width of -1 means no target size and selects the general stream search; any other width
// selects the video search, which asks for audio when the audio bit is set.
if(width!=-1)mstream=getVideoStream((type & MEDIA_TYPE_AUDIO)==MEDIA_TYPE_AUDIO,modus,width,height,turl,callback);
else mstream=getMediaStream(type,modus,turl,callback);

// When video is requested only the video bit is required of a track, so a combined video-and-audio
// request still matches a video track.
if((type & MEDIA_TYPE_VIDEO)==MEDIA_TYPE_VIDEO)type=MEDIA_TYPE_VIDEO;

if(mstream!=null)
{
	MediaTrack[] tracks=mstream.getMediaTracks();
	// Tracks are checked in stream order and the first whose mode and type include all requested
	// bits wins; the result is null if none does.
	for(int i=0;i<tracks.length;i++)
		if(((tracks[i].getModus() & modus)==modus) && ((tracks[i].getType() & type)==type))return tracks[i];
}
else return null;
return null;
}




public synchronized static MediaPluginLoader getMediaPluginLoader()
{return pluginLoader;}

/**
 * Loading errors are passed on to the caller.
 */
public synchronized static void loadPlugins(URL purl)
throws IOException
{
  pluginLoader.loadPlugin(purl);
}

/**
 * Every later lookup and plugin list comes from the new loader.
 */
public synchronized static void setMediaPluginLoader(MediaPluginLoader loader)
{pluginLoader=loader;}

public static MediaPlugin[] getPlugins()
{return pluginLoader.getPlugins();}



/**
 * Searches tag plugins (PRIORITY_TAG) by priority, 1 first. The first non-null result is
 * returned.
 */
public synchronized static ChangeableTags getChangeableTags(URL turl)
throws IOException
{
// Because of the cast, a plugin answering this request must return a ChangeableTags, or the lookup
// throws ClassCastException.
MediaPlugin[] plugins;
// try the plugins priority by priority, tag plugins only
for(int c=1;c<5;c++)
{
	plugins=pluginLoader.getPlugins(c,MediaPlugin.PRIORITY_TAG);
	for(int i=0;i<plugins.length;i++)
	{
		ChangeableTags tags=(ChangeableTags)plugins[i].loadMediaTags(MODUS_TAGS_CHANGEABLE,turl);
		if(tags!=null)return tags;
	}
}

return null;
}


/**
 * Asks for normal tags, which need not be changeable.
 */
public synchronized static Tags getTags(URL turl)
throws IOException
{
// Runs the same priority walk as getChangeableTags, but with MODUS_TAGS_NORMAL and no cast.
MediaPlugin[] plugins;
for(int c=1;c<5;c++)
{
	plugins=pluginLoader.getPlugins(c,MediaPlugin.PRIORITY_TAG);
	for(int i=0;i<plugins.length;i++)
	{
		Tags tags=plugins[i].loadMediaTags(MODUS_TAGS_NORMAL,turl);
		if(tags!=null)return tags;
	}
}

return null;
}



public synchronized static String[] getExtensionsAudioReadable()
{return getExtensionsTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE);}

/**
 * Spoolable variants pass the base read or write bit along with the spool bit, so plugins are
 * asked for formats supporting both.
 */
public synchronized static String[] getExtensionsAudioRSpoolable()
{return getExtensionsTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE | MODUS_TRACK_RSPOOLABLE);}

public synchronized static String[] getExtensionsAudioWriteable()
{return getExtensionsTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_WRITEABLE);}

public synchronized static String[] getExtensionsAudioWSpoolable()
{return getExtensionsTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_WRITEABLE | MODUS_TRACK_WSPOOLABLE);}

public synchronized static String[] getExtensionsAudioRWSpoolable()
{return getExtensionsTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE | MODUS_TRACK_RSPOOLABLE |
		MODUS_TRACK_WRITEABLE | MODUS_TRACK_WSPOOLABLE);}


public synchronized static String[] getExtensionsAudioCreator()
{return getExtensionsCreator(MEDIA_TYPE_AUDIO);}


/**
 * Stream getters forward fixed type and mode bits to getMediaStream; the spoolable ones include
 * the matching read or write bit.
 */
public synchronized static MediaStream getReadableAudioMediaStream(URL turl,StreamLoadHandler callback)
throws IOException
{return getMediaStream(MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE,turl,callback);}

public synchronized static MediaStream getRSpoolableAudioMediaStream(URL turl,StreamLoadHandler callback)
throws IOException
{return getMediaStream(MEDIA_TYPE_AUDIO,MODUS_TRACK_RSPOOLABLE | MODUS_TRACK_READABLE,turl,callback);}

public synchronized static MediaStream getWriteableAudioMediaStream(URL turl,StreamLoadHandler callback)
throws IOException
{return getMediaStream(MEDIA_TYPE_AUDIO,MODUS_TRACK_WRITEABLE,turl,callback);}

public synchronized static MediaStream getWSpoolableAudioMediaStream(URL turl,StreamLoadHandler callback)
throws IOException
{return getMediaStream(MEDIA_TYPE_AUDIO,MODUS_TRACK_WSPOOLABLE | MODUS_TRACK_WRITEABLE,turl,callback);}

public synchronized static MediaStream getRWSpoolableAudioMediaStream(URL turl,StreamLoadHandler callback)
throws IOException
{return getMediaStream(MEDIA_TYPE_AUDIO,MODUS_TRACK_RSPOOLABLE | MODUS_TRACK_READABLE |
		MODUS_TRACK_WSPOOLABLE | MODUS_TRACK_WRITEABLE,turl,callback);}


/**
 * Track getters pass width and height -1, which routes getPriMediaTrack to the general stream
 * search.
 */
public synchronized static MediaTrack getReadableAudioTrack(URL turl,StreamLoadHandler callback)
throws IOException
{return getPriMediaTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE,-1,-1,turl,callback);}

public synchronized static MediaTrack getReadableVideoTrack(boolean audio,URL turl,StreamLoadHandler callback)
throws IOException
{
// With audio the stream search gets type 3, while the chosen track still needs only the video bit.
if(!audio)return getPriMediaTrack(MEDIA_TYPE_VIDEO,MODUS_TRACK_READABLE,-1,-1,turl,callback);
else return getPriMediaTrack(MEDIA_TYPE_VIDEO | MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE,-1,-1,turl,callback);
}

public synchronized static MediaTrack getReadableVideoTrack(boolean audio,int width,int height,URL turl,StreamLoadHandler callback)
throws IOException
{
// Width and height must each lie in 1 to 2000 and are checked before any plugin is asked: 640 by
// 480 passes, while 0 or 2001 fails with an IOException.
if(width<1 || width>2000 || height<1 || height>2000)throw new IOException("size out of range");
if(!audio)return getPriMediaTrack(MEDIA_TYPE_VIDEO,MODUS_TRACK_READABLE,width,height,turl,callback);
else return getPriMediaTrack(MEDIA_TYPE_VIDEO | MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE,width,height,turl,callback);
}

public synchronized static MediaTrack getRSpoolableAudioTrack(URL turl,StreamLoadHandler callback)
throws IOException
{return getPriMediaTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE | MODUS_TRACK_RSPOOLABLE,-1,-1,turl,callback);}

public synchronized static MediaTrack getRSpoolableVideoTrack(boolean audio,URL turl,StreamLoadHandler callback)
throws IOException
{
if(!audio)return getPriMediaTrack(MEDIA_TYPE_VIDEO,MODUS_TRACK_READABLE | MODUS_TRACK_RSPOOLABLE,-1,-1,turl,callback);
else return getPriMediaTrack(MEDIA_TYPE_VIDEO | MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE | MODUS_TRACK_RSPOOLABLE,-1,-1,turl,callback);
}

public synchronized static MediaTrack getRSpoolableVideoTrack(boolean audio,int width,int height,URL turl,StreamLoadHandler callback)
throws IOException
{
if(width<1 || width>2000 || height<1 || height>2000)throw new IOException("size out of range");
if(!audio)return getPriMediaTrack(MEDIA_TYPE_VIDEO,MODUS_TRACK_READABLE | MODUS_TRACK_RSPOOLABLE,width,height,turl,callback);
else return getPriMediaTrack(MEDIA_TYPE_VIDEO | MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE | MODUS_TRACK_RSPOOLABLE,width,height,turl,callback);
}

public synchronized static MediaTrack getWriteableAudioTrack(URL turl,StreamLoadHandler callback)
throws IOException
{return getPriMediaTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_WRITEABLE,-1,-1,turl,callback);}

public synchronized static MediaTrack getWSpoolableAudioTrack(URL turl,StreamLoadHandler callback)
throws IOException
{return getPriMediaTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_WRITEABLE | MODUS_TRACK_WSPOOLABLE,-1,-1,turl,callback);}

public synchronized static MediaTrack getRWSpoolableAudioTrack(URL turl,StreamLoadHandler callback)
throws IOException
{return getPriMediaTrack(MEDIA_TYPE_AUDIO,MODUS_TRACK_READABLE | MODUS_TRACK_RSPOOLABLE |
		MODUS_TRACK_WRITEABLE | MODUS_TRACK_WSPOOLABLE,-1,-1,turl,callback);}

/**
 * Asks every plugin, ignoring priority, for an audio creator for the extension and URL, and
 * returns the first non-null one cast to AudioCreator, or null.
 */
public synchronized static AudioCreator getAudioCreator(String ext,URL surl)
throws IOException
{
MediaPlugin[] plugins=pluginLoader.getPlugins();
if(plugins!=null)
{
	for(int i=0;i<plugins.length;i++)
	{
		AudioCreator creator=(AudioCreator)plugins[i].loadCreator(MEDIA_TYPE_AUDIO,ext,surl);
		if(creator!=null)return creator;
	}
}

return null;
}


}
