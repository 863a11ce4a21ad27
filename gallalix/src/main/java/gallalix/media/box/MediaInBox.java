/*
 * Head of the filter chain: it reads samples from readable audio and video tracks into per-track
 * buffer copies and hands them downstream. Audio tracks take indices 0 to atracks.length-1 and
 * video tracks follow, and every per-track array and bit mask uses that numbering. create builds
 * the dependency masks and buffers, and startBox captures start positions and marks buffers for
 * refresh. Downstream filters return buffers through setFree, and worker refills them before
 * signalling ready. The calls must come in order: create first, then startBox.
 */
package gallalix.media.box;

import gallalix.media.LiveMediaTrack;
import gallalix.media.MediaBuffer;
import gallalix.media.MediaFormat;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.SpoolableMediaTrack;

import java.io.IOException;

public class MediaInBox extends MediaInOutBox
{

	// determines which buffer out of the num tracks depends on each other
	// use 1<<track to address
	private long[] dependsOn;

	// native buffers out of the tracks
	private MediaBuffer[] mbuffer;

	// copy buffers out of the tracks for read operations
	private MediaBuffer[] tbuffer;

	// start time of all tracks
	private double[] stime;

	// positive is free up buffers to refresh them
	long free;

	/**
	 * Guards stopBox so that filters and live tracks are stopped only once per run; startBox
	 * clears it.
	 */
	boolean boxStopped=true;

	// set buffer time
	private void setBufferTime(int track,MediaBuffer buffer)
	{
		// Track -1 captures start positions for every buffer, which startBox does before any read.
		if(track==-1)
		{
			stime=new double[mbuffer.length];

			for(int i=0;i<mbuffer.length;i++)
			{
				if(i<atracks.length)
				{
					// Live and spoolable tracks report their own position, which becomes the zero
					// point; any other track starts from 0.
					if(atracks[i] instanceof LiveMediaTrack)
						stime[i]=((LiveMediaTrack)atracks[i]).getPos();

					else if(atracks[i] instanceof SpoolableMediaTrack)
					{
						try
						{
							stime[i]=((SpoolableMediaTrack)atracks[i]).getPos();
						}
						catch(IOException e)
						{
							System.err.println(e);
						}
					}
					else stime[i]=0;
				}
				else
				{
					if(vtracks[i-atracks.length] instanceof LiveMediaTrack)
						stime[i]=((LiveMediaTrack)vtracks[i-atracks.length])
								.getPos();

					else if(vtracks[i-atracks.length] instanceof SpoolableMediaTrack)
					{
						try
						{
							stime[i]=((SpoolableMediaTrack)vtracks[i-atracks.length])
									.getPos();
						}
						catch(IOException e)
						{}
					}
					else stime[i]=0;
				}
			}
		}
		else
		{
			// Per-buffer path, called after each read to stamp the buffer's time.
			if(track<atracks.length)
			{
				if((atracks[track] instanceof LiveMediaTrack)||
						(atracks[track] instanceof SpoolableMediaTrack))
				{
					// Rebase the reported position on the captured start, e.g. a sample at 12.5 s
					// after a start at 10.0 s gets 2.5 s.
					buffer.setPos(buffer.getPos()-stime[track]);
				}
				else
				{
					// Tracks with no position of their own get a synthesized time, and the payload
					// is length minus offset bytes.
					double length=buffer.getLength()-buffer.getOffset();

					MediaFormat taformat=atracks[track].getFormat();

					// The buffer is stamped before its own duration is added, so it carries its
					// start time.
					buffer.setPos(stime[track]);

					// Advance the running time by the payload duration, e.g. 4000 bytes at 4 bytes
					// per frame and 1000 frames per second adds 1.0 s for the next buffer.
					stime[track]+=(length/(taformat.getBytesperFrame()*
							taformat.getFramerate()));
				}
			}
			else
			{
				if((vtracks[track-atracks.length] instanceof LiveMediaTrack)||
						(vtracks[track-atracks.length] instanceof SpoolableMediaTrack))
				{
					buffer.setPos(buffer.getPos()-stime[track]);
				}
				else
				{
					double length=buffer.getLength()-buffer.getOffset();

					MediaFormat taformat=vtracks[track-atracks.length].getFormat();

					buffer.setPos(stime[track]);

					stime[track]+=(length/(taformat.getBytesperFrame()*
							taformat.getFramerate()));
				}
			}
		}
	}

	// reads selected buffers
	synchronized protected void worker()
	{
		boolean change=false;

		// Nothing happens until setFree or startBox sets bits. The mask stays set when no buffer
		// changed, so an empty pass is retried.
		if(free!=0)
		{ // check flag
			for(int i=0;i<mbuffer.length;i++)
			{ // check buffers

				if((free&(1L<<i))==(1L<<i))
				{ // this buffer must refreshed

					// Each freed buffer gets a new copy from its native buffer, replacing the one
					// that was handed downstream.
					tbuffer[i]=mbuffer[i].getCopy();

					if(i<atracks.length)
					{ // is an audio buffer

						try
						{
							if(!stoppedatracks[i])
							{ // audio track is not stopped

								int read=((ReadableMediaTrack)atracks[i])
										.getNextTrackSample(tbuffer[i]);

								// End of data marks the track stopped and counts as a change, so
								// downstream is signalled; later passes skip the track.
								if(read==-1)
								{ // Stopped

									stoppedatracks[i]=true;

									change=true;
								}

								// Timestamp the copy, then count it as refreshed only if its
								// payload is non-empty.
								setBufferTime(i,tbuffer[i]);
								// data refreshed?
								if(tbuffer[i].getLength()-tbuffer[i]
										.getOffset()!=0) change=true;
							}
						}
						catch(Exception e)
						{ // some error occured while reading

							// A failed read is printed, and the track is not marked stopped.
							System.err.println(e);
						}
					}
					else
					{ // no, is a video buffer

						try
						{
							if(!stoppedvtracks[i-atracks.length])
							{ // video track stopped?

								int read=((ReadableMediaTrack)vtracks[i-atracks.length])
										.getNextTrackSample(tbuffer[i]);

								if(read==-1)
								{ // Stopped

									stoppedvtracks[i-atracks.length]=true;

									change=true;
								}

								setBufferTime(i,tbuffer[i]);

								// data refreshed?
								if(tbuffer[i].getLength()-tbuffer[i]
										.getOffset()!=0) change=true;
							}
						}
						catch(Exception e)
						{ // error occured

							System.err.println(e);
						}
					}
				}
			}

			if(change)
			{ // any buffers refreshed

				// Clearing the mask before ready() means downstream must call setFree again before
				// any buffer is refilled.
				free=0;

				ready(); // signal the buffers are ready now
			}
		}
	}

	// setup this filter
	MediaInBox()
	{
		super(true);
		setReactivationTime(20);
	}

	// create filter
	public synchronized void create() throws BoxException
	{
		// Calling create on a box that is already created does nothing.
		if(!isClear()) return;

		if(nextMediaFilter==null)
			throw new BoxException("no filter definite");

		// call superclass method		
		super.create();

		int sum=atracks.length+vtracks.length;

		dependsOn=new long[sum];

		for(int i=0;i<sum;i++)
		{ // create dependency flags

			if(i<atracks.length)
			{ // determine audio dependency

				dependsOn[i]=0;

				// Only tracks that cannot be spooled independently get dependencies, and only on
				// other such tracks from a different non-null stream. For example, two such tracks
				// from separate streams at indices 0 and 2 give dependsOn[0]=0b100 and
				// dependsOn[2]=0b001.
				if(!atracks[i].getFormat().IndependentSpoolable())
				{ // don't accept here accurate
					// spoolable tracks

					for(int i1=0;i1<sum;i1++)
					{
						if(i1!=i)
						{

							if(i1<atracks.length)
							{
								if(!atracks[i1].getFormat()
										.IndependentSpoolable()&&
										(atracks[i1].getStream()!=null)&&
										(atracks[i1].getStream()!=
										atracks[i].getStream()))
								{
									dependsOn[i]|=1<<i1;
								}
							}
							else
							{
								if(!vtracks[i1-atracks.length]
										.getFormat().IndependentSpoolable()&&
										(vtracks[i1-atracks.length]
										.getStream()!=null)&&
										(vtracks[i1-atracks.length]
										.getStream()!=
										atracks[i].getStream()))
								{
									dependsOn[i]|=1<<i1;
								}
							}
						}
					}
				}
			}
			else
			{ // determine video dependency

				dependsOn[i]=0;

				if(!vtracks[i-atracks.length].getFormat()
						.IndependentSpoolable())
				{ // don't accept here accurate
					// spoolable tracks

					for(int i1=0;i1<sum;i1++)
					{
						if(i1!=i)
						{

							if(i1<atracks.length)
							{
								if(!atracks[i1].getFormat()
										.IndependentSpoolable()&&
										(atracks[i1].getStream()!=null)&&
										(atracks[i1].getStream()!=
										vtracks[i-atracks.length]
										.getStream()))
								{
									dependsOn[i]|=1<<i1;
								}
							}
							else
							{
								if(!vtracks[i1-atracks.length]
										.getFormat().IndependentSpoolable()&&
										(vtracks[i1-atracks.length]
										.getStream()!=null)&&
										(vtracks[i1-atracks.length]
										.getStream()!=
										vtracks[i-atracks.length]
										.getStream()))
								{
									dependsOn[i]|=1<<i1;
								}
							}
						}
					}
				}
			}

		}

		// Native buffers come from each track's format, and the working copies are what getBuffers
		// exposes downstream.
		mbuffer=new MediaBuffer[sum];

		tbuffer=new MediaBuffer[sum];

		for(int i=0;i<sum;i++)
		{ // get the native Buffers here

			if(i<atracks.length)
			{
				mbuffer[i]=atracks[i].getFormat().getBuffer();
			}
			else
			{
				mbuffer[i]=vtracks[i-atracks.length].getFormat()
						.getBuffer();
			}
		}

		for(int i=0;i<mbuffer.length;i++)
		{
			tbuffer[i]=mbuffer[i].getCopy();
		}

		// Downstream filters are created last, once the buffers they will query exist.
		nextMediaFilter.create();
	}

	// start all filters
	public synchronized void startBox() throws BoxException
	{
		if(isClear())
			throw new BoxException("call first create");

		// Restarting a running box stops it first, so filters and live tracks go through their
		// stop calls.
		if(!isStopped()) stopBox();

		// Start positions must be captured before any read so that setBufferTime can rebase or
		// synthesize times.
		setBufferTime(-1,null);

		// create track fields of variables
		stoppedatracks=new boolean[atracks.length];

		for(int i=0;i<atracks.length;i++)
			stoppedatracks[i]=false;

		stoppedvtracks=new boolean[vtracks.length];

		for(int i=0;i<vtracks.length;i++)
			stoppedvtracks[i]=false;

		for(int i=0;i<mbuffer.length;i++)
		{
			tbuffer[i]=mbuffer[i].getCopy();
		}

		// setup refreshing flags
		free=0xFFFFFFFFL;

		// Clearing this flag lets the next stopBox stop filters and live tracks. The mask set
		// above marks buffers 0 to 31 for the first worker pass.
		boxStopped=false;

        // The superclass is started before the filter chain.
        super.startBox();
		startFilter();
	}

	public synchronized void stopBox() throws BoxException
	{
		if(!boxStopped)
		{
			boxStopped=true;

			// Filters stop before live tracks. A failing track stop is printed, and the remaining
			// tracks are still stopped.
			super.stopBox();
			stopFilter();

			for(int i=0;i<atracks.length;i++)
			{
				if(atracks[i] instanceof LiveMediaTrack)
				{
					try
					{
						((LiveMediaTrack)atracks[i]).stop();
					}
					catch(Exception e)
					{
						System.err.println(e);
					}
				}
			}

			for(int i=0;i<vtracks.length;i++)
			{
				if(vtracks[i] instanceof LiveMediaTrack)
				{
					try
					{
						((LiveMediaTrack)vtracks[i]).stop();
					}
					catch(Exception e)
					{
						System.err.println(e);
					}
				}
			}
		}
	}

	// Spool to time
	public synchronized void spool(double pos) throws BoxException
	{
		if(isClear()) throw new BoxException("call first create");

		// The box is stopped before the position check, so a negative position leaves it stopped
		// and unspooled.
		stopBox();

		if(pos<0) throw new IllegalArgumentException("negative value");

		for(int i=0;i<atracks.length+vtracks.length;i++)
		{
			// set position
			if(i<atracks.length)
			{
				// Only spoolable tracks move. A known length (not -1) shorter than the target
				// skips the track, e.g. length 120 with pos 130 leaves it where it was.
				if((atracks[i] instanceof SpoolableMediaTrack)&&((atracks[i]
						.getLength()==-1)||((atracks[i].getLength()!=-1)&&
						(pos<=atracks[i].getLength()))))
				{
					try
					{
						((SpoolableMediaTrack)atracks[i]).spool(pos);
					}
					catch(IOException e)
					{
						System.err.println(e);
					}
				}
			}
			else
			{
				if((vtracks[i-atracks.length] instanceof SpoolableMediaTrack)&&
						((vtracks[i-atracks.length].getLength()==-1)||
						((vtracks[i-atracks.length].getLength()!=-1)&&
						(pos<=vtracks[i-atracks.length].getLength()))))
					try
					{
						((SpoolableMediaTrack)vtracks[i-atracks.length])
								.spool(pos);
					}
					catch(IOException e)
					{}
			}
		}
	}

	public void pause() throws BoxException
	{
		// Downstream filters pause before live tracks; other tracks are not touched.
		pauseFilter();

		for(int i=0;i<atracks.length;i++)
		{
			if(atracks[i] instanceof LiveMediaTrack)
			{
				try
				{
					((LiveMediaTrack)atracks[i]).pause();
				}
				catch(Exception e)
				{
					System.err.println(e);
				}
			}
		}

		for(int i=0;i<vtracks.length;i++)
		{
			if(vtracks[i] instanceof LiveMediaTrack)
			{
				try
				{
					((LiveMediaTrack)vtracks[i]).pause();
				}
				catch(Exception e)
				{
					System.err.println(e);
				}
			}
		}
	}

	public void destroy()
	{
		// Only forwards to the chain; tracks are not closed here.
		nextMediaFilter.destroy();		
	}

	// free buffers
	public void setFree(long free) throws BoxException
	{
		// Freeing is refused while the box is stopped.
		if(isStopped())
			throw new BoxException("box stopped");

		for(int i=0;i<dependsOn.length;i++)
		{ // check all buffers

			long num=1L<<i;

			// A buffer may be freed only together with every buffer it depends on, e.g.
			// dependsOn[0]=0b110 with free=0b001 throws, while free=0b111 passes.
			if(((num&free)==num)&&((free&dependsOn[i])!=dependsOn[i]))
			{ // check for all connected buffers (in
				// case
				// there is any)
				throw new BoxException("free all connected buffers");
			}
		}

		// Replaces any pending mask rather than merging with it.
		this.free=free;

		setCondition(); // Step must be signalled immediately
	}

	// set ready	
	public void ready()
	{
		// The null check lets worker signal before a next filter is linked.
		if(nextMediaFilter!=null)
			nextMediaFilter.ready();
	}	

	// get buffers
	public MediaBuffer[] getBuffers()
	{
		// Returns the working copies that worker refills, not the native buffers.
		return tbuffer;		
	}

	// get depending track numbers
	public long getDepend(int num)
	{
		// -1 is returned before create and for out-of-range indices; as a long it has every bit
		// set.
		if(dependsOn==null) return -1;

		if((num>=0)&&(num<dependsOn.length))
			return dependsOn[num];

		return -1;
	}

	// start filter
	public void startFilter() throws BoxException
	{
		if(isClear())
			throw new BoxException("call first create");

		nextMediaFilter.startFilter();
	}

	// pause filter
	public void pauseFilter() throws BoxException
	{
		nextMediaFilter.pauseFilter();
	}

	// stop filter
	public void stopFilter() throws BoxException
	{
		nextMediaFilter.stopFilter();
	}

	public synchronized void clear()
	{
		try
		{
			// A running box is stopped before its state is cleared. A stop failure is printed and
			// clearing continues.
			stopBox();
		}
		catch(BoxException e)
		{
			System.err.println(e);
		}

		// The superclass is cleared before the downstream filters.
		super.clear();

		nextMediaFilter.clear();
	}
}
