/*
 * Records from the default audio creator's readable stream: create adds the in-track matching the
 * given format, and an optional spoolable out track supplies the start time for start and the
 * target for spool. Track time is baseTime plus box position.
 */
package gallalix.media;

import gallalix.media.box.BoxException;
import gallalix.media.box.MediaBox;

import java.io.IOException;

public class MediaRecorder extends MediaBox
{
private MediaFormat mformat;
private MediaCreator creator;
private MediaTrack mtrack;
private MediaTrack outtrack=null;
private double baseTime=0.;

public MediaRecorder(MediaFormat mformat) 
throws MediaException
{
try
{
  this.mformat=mformat;
  creator=MediaManager.getAudioCreator("default",null);
  if(creator==null)throw new MediaException("can't create default device");
  creator.setMediaFormat(mformat);
}
catch(IOException e){throw new MediaException(e.getMessage());}
}



public void setPriOutTrack(MediaTrack mtrack) 
throws MediaException
{
// A null track removes the out track; any other track must be spoolable and is refused once create
// has set an in track.
if(mtrack==null){outtrack=null;return;}
if(!(mtrack instanceof SpoolableMediaTrack))
	throw new MediaException("need spoolable track");
if(this.mtrack!=null)throw new MediaException("change to creating mode");
outtrack=mtrack;
}

public double getTrackTime()
{return baseTime+getPos();}


public synchronized void create()
throws BoxException
{
if(mtrack!=null)return;

MediaStream mstream=null;
try
{
	mstream=creator.createReadableMediaStream();
	if(mstream==null)throw new IOException();
}
catch(IOException e){throw new BoxException("can't create default in stream");}

MediaTrack[] tracks=mstream.getMediaTracks();
// Every track whose format equals the requested one is added as an in track, and mtrack ends as
// the last match.
for(int i=0;i<tracks.length;i++)if(tracks[i].getFormat().equals(mformat))
{
	addInTrack(tracks[i]);
	mtrack=tracks[i];
}

if(mtrack==null)
{
	try{mstream.close();}
	catch(IOException e){}
	throw new BoxException("can't create default in stream");
}
super.create();
}


public void clear()
throws BoxException
{
if(mtrack==null)return;
super.clear();

try{mtrack.close();}
catch(IOException e){}

removeInTrack(mtrack);
mtrack=null;
}



public synchronized void start()
throws BoxException
{
baseTime=0.;
// Stops first so the out track's position can be read as the starting base time; baseTime stays 0
// when there is no out track or the read fails.
stop();
if(outtrack!=null)
{
	try{baseTime=((SpoolableMediaTrack)outtrack).getPos();}
	catch(IOException e){}
}
super.start();
}


public synchronized void spool(double pos) 
throws BoxException
{
// Requires create first; without an out track the call does nothing.
if(mtrack==null)throw new BoxException("creating mode");
if(outtrack!=null)
{
	stop();
	try{((SpoolableMediaTrack)outtrack).spool(pos);}
	catch(IOException e){throw new BoxException(e.getMessage());}
}
}

}
