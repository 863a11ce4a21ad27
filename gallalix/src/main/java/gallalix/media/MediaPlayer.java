/*
 * Plays a spoolable in-track through an output track made by the default audio creator, with a
 * speed filter placed first. Track time is baseTime plus speed times the box position elapsed
 * since lpos. setSpeed, stop and spool fold elapsed time into baseTime and move lpos, so each
 * stretch keeps the speed it ran at. Volume and balance act on the output track once create has
 * made it.
 */
package gallalix.media;

import gallalix.media.box.BoxException;
import gallalix.media.box.MediaBox;
import gallalix.media.box.SimpleSpeedFilter;
import gallalix.media.trackproperties.Balance;
import gallalix.media.trackproperties.Volume;

import java.io.IOException;

public class MediaPlayer extends MediaBox
{
private MediaTrack mtrack;
private MediaTrack otrack;
private SimpleSpeedFilter sfilter=new SimpleSpeedFilter();
private MediaCreator creator;
private double baseTime;
private double lpos;


public MediaPlayer() throws MediaException
{
try
{
	// Can return null; create() then refuses to build the out stream.
	creator=MediaManager.getAudioCreator("default",null);

	addMediaFilter(0,sfilter);
	baseTime=0;
}
catch(IOException e){throw new MediaException(e.getMessage());}
}


/**
 * Balance and volume getters and setters throw IllegalArgumentException until create has set an
 * out track with that capability; the Supported queries return false instead.
 */
public double getBal()
{
if(otrack!=null && otrack instanceof Balance)return ((Balance)otrack).getBal();
else throw new IllegalArgumentException("no balance supported");
}

public void setBal(double bal)
{
if(otrack!=null && otrack instanceof Balance)((Balance)otrack).setBal(bal);
else throw new IllegalArgumentException("no balance supported");
}


public boolean balSupported()
{
if(otrack!=null && otrack instanceof Balance)return ((Balance)otrack).balSupported();
else return false;
}


public double getMaxVol()
{
if(otrack!=null && otrack instanceof Volume)return ((Volume)otrack).getMaxVol();
else throw new IllegalArgumentException("no volume supported");
}

public double getMinVol()
{
if(otrack!=null && otrack instanceof Volume)return ((Volume)otrack).getMinVol();
else throw new IllegalArgumentException("no volume supported");
}

public double getVol()
{
if(otrack!=null && otrack instanceof Volume)return ((Volume)otrack).getVol();
else throw new IllegalArgumentException("no volume supported");
}

public void setVol(double vol)
{
if(otrack!=null && otrack instanceof Volume)((Volume)otrack).setVol(vol);
else throw new IllegalArgumentException("no volume supported");
}


public boolean volSupported()
{
if(otrack!=null && otrack instanceof Volume)return ((Volume)otrack).volSupported();
else return false;
}

public synchronized void addInTrack(MediaTrack track) 
throws BoxException
{
super.addInTrack(track);
// Only spoolable tracks become the source, and a later spoolable track replaces an earlier one.
if(track instanceof SpoolableMediaTrack)mtrack=track;
}


public double getTrackTime()
{
double pos=getPos();
// Example: baseTime 10, speed 2, lpos 3 and position 5 give 10 + 2 × 2 = 14.
return baseTime+getSpeed()*(pos-lpos);
}


public synchronized void setSpeed(double speed) 
throws BoxException
{
double pos=getPos();
// Time so far is folded in at the old speed before the filter changes, so the new speed applies
// only from here on.
baseTime=baseTime+getSpeed()*(pos-lpos);
lpos=pos;
sfilter.setSpeed(speed);
}

public synchronized double getSpeed() 
{return sfilter.getSpeed();}


public synchronized void create()
throws BoxException
{
// Repeat calls return at once when an out track already exists.
if(otrack!=null)return;
else if(mtrack==null)throw new BoxException("can't find in track");
else if(creator==null)throw new BoxException("can't create default out stream");

MediaStream mstream=null;
try
{
	// The writeable stream is given the source format so that a track of the same format can be
	// found in it.
	creator.setMediaFormat(mtrack.getFormat());
	mstream=creator.createWriteableMediaStream();
	if(mstream==null)throw new IOException();
}
catch(IOException e){throw new BoxException("can't create default out stream");}

MediaTrack[] tracks=mstream.getMediaTracks();
// Each matching track is added as an out track, and otrack ends as the last match.
for(int i=0;i<tracks.length;i++)if(tracks[i].getFormat().equals(mtrack.getFormat()))
{
	addOutTrack(tracks[i]);otrack=tracks[i];
}
if(otrack==null)
{
	try{mstream.close();}
	catch(IOException e){}
	throw new BoxException("can't create default out stream");
}

// Track time starts from the source position when it can be read; otherwise baseTime keeps its
// value.
double pos=-1;
try
{
if(mtrack!=null)pos=((SpoolableMediaTrack)mtrack).getPos();
}
catch(IOException e){}
if(pos!=-1)baseTime=pos;
else {pos=0;}

super.create();
}


public void clear()
throws BoxException
{
if(otrack==null)return;

super.clear();

try{otrack.close();}
catch(IOException e){}

removeOutTrack(otrack);
otrack=null;
}


public synchronized void start()
throws BoxException
{
lpos=0.;

super.start();
}

public synchronized void stop()
throws BoxException
{
super.stop();
double pos=getPos();
baseTime=baseTime+getSpeed()*(pos-lpos);
lpos=pos;
}

public synchronized void spool(double pos)
throws BoxException
{
super.spool(pos);

// If the source position can't be read, the requested position stands in for it.
double target=pos;
pos=-1;
try
{
if(mtrack!=null)pos=((SpoolableMediaTrack)mtrack).getPos();
}
catch(IOException e){pos=target;}
// Without a source track pos stays -1, so baseTime is kept and lpos resets to 0.
if(pos!=-1)
{
	baseTime=pos;
	lpos=getPos();
}
else
{
	pos=0;
	lpos=0.;
}
}



}
