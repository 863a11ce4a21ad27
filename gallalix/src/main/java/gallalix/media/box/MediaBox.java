package gallalix.media.box;

import gallalix.media.MediaConsumer;
import gallalix.media.MediaCreator;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrack;

/*
 * The MediaFilter classes are responsible to handle data
 * flow and in some cases may process on them.
 * Data can be read from and written to all kinds of
 * MediaTracks.
 */

public class MediaBox implements MediaConsumer
{
	/**
	 * Chain of filters, in box first and out box last, running in this order.
	 */
	private MediaInBox inBox;

	private MediaOutBox outBox;

	/**
	 * Always has the in box at index 0 and the out box at the last index.
	 */
	private MediaFilter[] filter=new MediaFilter[2];

	// standard constructor
	public MediaBox()
	{
		super();
		inBox=new MediaInBox();
		outBox=new MediaOutBox();
		inBox.setNextFilter(outBox);
		outBox.setPreviousFilter(inBox);
		filter[0]=inBox;
		filter[1]=outBox;
	}

	public MediaFilter[] getFilter()
	{
		return filter;
	}
 
	/**
	 * Inserts a filter after position num; num must lie before the out box, so 0 on a new box.
	 */
	public synchronized void addMediaFilter(int num,MediaFilter nfilter) throws
			BoxException
	{
		// The chain may only change while the in box is clear, meaning not yet created.
		if(!inBox.isClear()) throw new BoxException("running mode");
		if(!((num>=0)&&(num<filter.length-1)))
			throw new BoxException("wrong filter number");

		// Copies into a one longer array, putting the new filter right after index num.
		int p=0;

		MediaFilter[] tfilter=new MediaFilter[filter.length+1];

		for(int i=0;i<filter.length;i++)
		{
			tfilter[p]=filter[i];

			p++;

			if(num==i)
			{
				tfilter[p]=nfilter;

				p++;
			}
		}

		filter=tfilter;

		// After the copy the new filter sits at num+1, so its neighbours are num and num+2.
		nfilter.setPreviousFilter(filter[num]);

		nfilter.setNextFilter(filter[num+2]);

		filter[num].setNextFilter(nfilter);

		filter[num+2].setPreviousFilter(nfilter);
	}

	// Add an incoming track to the input unit of this box
	public synchronized void addInTrack(MediaTrack track) throws BoxException
	{
		if(!inBox.isClear()) throw new BoxException("running mode");

		// A stream may belong to only one box; a stream that already has a consumer is refused.
		MediaStream mstream=track.getStream();

		if(mstream!=null)
		{
			if(mstream.getConsumer()!=null)
				throw new BoxException("track used");

			else mstream.setConsumer(this);
		}

		inBox.add(track);
	}

	// Add an outgoing track to the output unit of this box
	public synchronized void addOutTrack(MediaTrack track) throws BoxException
	{
		if(!inBox.isClear()) throw new BoxException("running mode");

		MediaStream mstream=track.getStream();

		if(mstream!=null)
		{
			if(mstream.getConsumer()!=null)
				throw new BoxException("track used");

			else mstream.setConsumer(this);
		}

		outBox.add(track);
	}

	// Remove an outgoing track from the output unit of this box
	public synchronized void removeOutTrack(MediaTrack track) throws BoxException
	{
		if(!inBox.isClear()) throw new BoxException("running mode");

		// Releasing the stream lets another box take it.
		MediaStream mstream=track.getStream();

		if(mstream!=null)
		{
			mstream.setConsumer(null);
		}

		outBox.remove(track);
	}

	// Remove an incoming track from the input unit of this box
	public synchronized void removeInTrack(MediaTrack track) throws BoxException
	{
		if(!inBox.isClear()) throw new BoxException("running mode");

		MediaStream mstream=track.getStream();

		if(mstream!=null)
		{
			mstream.setConsumer(null);
		}

		inBox.remove(track);
	}

	// Add a creator to the output unit of this box
	public synchronized void addCreator(MediaCreator creator)
			throws BoxException
	{
		if(!inBox.isClear()) throw new BoxException("running mode");

		outBox.add(creator);
	}

	// Remove a creator from the output unit of this box
	public synchronized void removeCreator(MediaCreator creator)
			throws BoxException
	{
		if(!inBox.isClear()) throw new BoxException("running mode");

		outBox.remove(creator);
	}

	// create this box
	public synchronized void create() throws BoxException
	{
		inBox.create();
	}

	// clear this box
	public synchronized void clear() throws BoxException
	{
		inBox.clear();
	}

	public synchronized void start() throws BoxException
	{
		inBox.startBox();
	}

	// detemine active play position in seconds
	public double getPos()
	{
		return outBox.getPos();
	}

	public synchronized void stop() throws BoxException
	{
		inBox.stopBox();
	}

	public synchronized void pause() throws BoxException
	{
		inBox.pause();
	}

	public boolean isEnd()
	{
		return outBox.isEnd();
	}

	public boolean isPaused()
	{
		return outBox.isPaused();		
	}

	public boolean isStopped()
	{
		return outBox.stopped();
	}

	// set position Handler
	public synchronized void setHandler(double interval,
			BoxPositionHandler handler) throws BoxException
	{
		outBox.setHandler(interval,handler);
	}

	// spool to position
	public synchronized void spool(double pos) throws BoxException
	{
		outBox.stopBox();

		inBox.spool(pos);
	}

	// set base time of outbox
	public synchronized void setBaseTime(double btime) throws BoxException
	{
		outBox.setBaseTime(btime);
	}
	
	public void destroy()
	{
		inBox.destroy();
	}
}
