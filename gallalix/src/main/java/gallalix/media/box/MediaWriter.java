/*
 * Feeds one stream of audio buffers to a set of output audio tracks. It splits them into live
 * tracks, which consume samples on their own threads and report back through readyTrack, and
 * ordinary writeable tracks. When both kinds run, audio accepted by awrite goes straight to the
 * live tracks and is also parked in a ring buffer. writeAudioBuffer drains that buffer to the
 * ordinary tracks only as far as the live playback position has advanced, so both stay in step.
 * Without live tracks, awrite writes each buffer directly to every ordinary track. Positions are
 * kept in ticks of 1/10,000,000 second.
 */
package gallalix.media.box;

import gallalix.media.LiveMediaTrack;
import gallalix.media.MediaBuffer;
import gallalix.media.MediaFormat;
import gallalix.media.MediaTrack;
import gallalix.media.WriteableMediaTrack;
import gallalix.media.sound.AudioFormat;
import gallalix.media.util.MediaTrackHandler;

import java.util.concurrent.atomic.AtomicInteger;

class MediaWriter implements MediaTrackHandler {
	private AudioFormat aformat;
	/**
	 * Holds audio for the non-live tracks while live tracks run; exists only when an audio format
	 * was given.
	 */
	private CircleBuffer acbaudio;
	private MediaOutBox outbox;
	/**
	 * exatracks keeps the caller's order so stoppedatracks can be indexed by it; atracks holds
	 * only the non-live tracks.
	 */
	private MediaTrack[] exatracks,atracks;
	private LiveMediaTrack[] latracks;
	/**
	 * Start position of each live track in ticks, subtracted in ingetPos so live positions count
	 * from when this writer was built.
	 */
	private long[]sapos;
	/**
	 * stoppedatracks is the caller's array and trackStop writes into it; the in- arrays mirror it
	 * by index for the non-live and live subsets.
	 */
	private boolean[]stoppedatracks,instoppedatracks,inlivestoppedatracks,stoppedvtracks;
	/** Counted by awrite and by readyTrack from the live tracks' own threads, so kept atomic. */
	private final AtomicInteger areadywriting=new AtomicInteger();
	private boolean livestream,normalstream;
	/**
	 * Bytes accepted by awrite, turned into ticks as bytes*10^7/(bytesPerFrame*frameRate).
	 */
	private long awritenbytes;
	
	// Ring buffer that releases the buffered audio in step with the requested time
	private class CircleBuffer {
		private MediaFormat mformat;
		/**
		 * Time in ticks of the next unread byte, advanced only by the frames get actually hands
		 * out, so rounding does not accumulate.
		 */
		private long rtime;
		private int rpointer,wpointer;
		private byte[]buffer;
		
		public CircleBuffer(byte[]buffer,MediaFormat mformat,long stime)throws BoxException {
			this.mformat=mformat;
			if (buffer.length%mformat.getBytesperFrame()!=0) throw new BoxException("wrong buffer size");
			wpointer=rpointer=0;
			rtime=stime;
			this.buffer=buffer;
		}
		
		/**
		 * Copies as much of mbuffer as fits, in whole frames, and moves mbuffer's offset past it;
		 * returns 0 when the whole remainder fit, -1 when some is left for a later call.
		 */
		public int push(MediaBuffer mbuffer) {
			int result=-1,buflength,length,write;
			length=mbuffer.getLength()-mbuffer.getOffset();
			if (wpointer>=rpointer) {
				buflength=buffer.length-wpointer;
				if (buflength>=length) {
					write=length;
					result=0;
				}
				else write=buflength;
				write=write-write%mformat.getBytesperFrame();
				System.arraycopy(mbuffer.getBuffer(),mbuffer.getOffset(),buffer,wpointer,write);
				mbuffer.setOffset(mbuffer.getOffset()+write);
				wpointer+=write;
				// At the array end the writer wraps to 0 only if the reader has left 0, since
				// equal pointers would read as empty; get resets both once the reader catches up.
				if (wpointer==buffer.length&&rpointer!=0) {
					wpointer=0;
					return push(mbuffer);
				}
				else return result;
			}
			else {
				// One byte short of the reader, then rounded down to whole frames, so at least a
				// frame stays free: 4-byte frames, rpointer 16, wpointer 0 give 15, then 12 bytes.
				buflength=rpointer-wpointer-1;
				if (buflength>=length) {
					write=length;
					result=0;
				}
				else write=buflength;
				write=write-write%mformat.getBytesperFrame();
				System.arraycopy(mbuffer.getBuffer(),mbuffer.getOffset(),buffer,wpointer,write);
				mbuffer.setOffset(mbuffer.getOffset()+write);
				wpointer+=write;
				return result;
			}
		}
		
		/**
		 * Returns the next contiguous block covering at most ntime-rtime, or null when ntime is
		 * not past rtime or no whole frame is due; wrapped data comes out over two calls.
		 */
		public MediaBuffer get(long ntime) {
			int write,length;
			double timel;

			timel=ntime-rtime;
			if (timel<=0) return null;
			// Elapsed ticks to bytes: at 44100 frames per second and 4 bytes per frame, 100000
			// ticks (10 ms) give 1764 bytes, 441 frames.
			timel=timel/10000000.0*mformat.getBytesperFrame()*mformat.getFramerate();
			if (wpointer>=rpointer) {
				length=wpointer-rpointer;
				if (length>timel) {
					write=(int)timel;
					write=write-write%mformat.getBytesperFrame();
					rtime=(long)(rtime+(write*10000000.0/(mformat.getBytesperFrame()*mformat.getFramerate())));
				}
				else {
					write=length;
					write=write-write%mformat.getBytesperFrame();
					rtime=(long)(rtime+(write*10000000.0/(mformat.getBytesperFrame()*mformat.getFramerate())));
				}
				if (write==0) return null;
				MediaBuffer result=new MediaBuffer(buffer.length,mformat,buffer);
				result.setOffset(rpointer);
				result.setLength(rpointer+write);
				rpointer+=write;
				// Both pointers return to 0 once the reader drains a segment that push left parked
				// at the array end.
				if (wpointer==buffer.length&&rpointer==wpointer) wpointer=rpointer=0;
				return result;
			}
			else {
				length=buffer.length-rpointer;
				if (length>timel) {
					write=(int)timel;
					write=write-write%mformat.getBytesperFrame();
					rtime=(long)(rtime+(write*10000000.0/(mformat.getBytesperFrame()*mformat.getFramerate())));
				}
				else {
					write=length;
					write=write-write%mformat.getBytesperFrame();
					rtime=(long)(rtime+(write*10000000.0/(mformat.getBytesperFrame()*mformat.getFramerate())));
				}
				if (write==0) return null;
				MediaBuffer result=new MediaBuffer(buffer.length,mformat,buffer);
				result.setOffset(rpointer);
				result.setLength(rpointer+write);
				rpointer+=write;
				if (rpointer==buffer.length) rpointer=0;
				return result;
			}
		}
	}
	
	/**
	 * end marks that the live side has finished: later flushes then target the written-byte time,
	 * and stop keeps the pos already stored.
	 */
	private boolean paused=false,stopped,end;
	private double pos=0;
	
	public MediaWriter(byte[]vbuffer,byte[]abuffer,MediaFormat vformat,AudioFormat aformat,MediaTrack[]atracks,MediaTrack[]vtracks,boolean[]stoppedatracks,boolean[]stoppedvtracks,MediaOutBox outbox) throws BoxException {
		int size,p;
		
		stopped=end=false;
		size=0;
		p=0;
		this.stoppedatracks=stoppedatracks;
		this.stoppedvtracks=stoppedvtracks;
		this.outbox=outbox;
		this.exatracks=atracks;
		this.aformat=aformat;
		
		for (int i=0;i<atracks.length;i++) {
			if (atracks[i] instanceof LiveMediaTrack) ++size;
		}
		
		this.atracks=new MediaTrack[atracks.length-size];
		this.instoppedatracks=new boolean[atracks.length-size];
		this.latracks=new LiveMediaTrack[size];
		this.inlivestoppedatracks=new boolean[size];
		
		for (int i=0;i<atracks.length;i++) {
			if (!(atracks[i] instanceof LiveMediaTrack)) {
				this.atracks[p]=atracks[i];
				instoppedatracks[p]=stoppedatracks[i];
				++p;
			}
		}
		
		p=0;
		for (int i=0;i<atracks.length;i++) {
			if (atracks[i] instanceof LiveMediaTrack) {
				latracks[p]=(LiveMediaTrack)atracks[i];
				inlivestoppedatracks[p]=stoppedatracks[i];
				++p;
			}
		}
		
		sapos=new long[latracks.length];
		for (int i=0;i<latracks.length;i++) {
			sapos[i]=(long)(latracks[i].getPos()*10000.0);
			latracks[i].setHandler(this);
		}
		
		areadywriting.set(latracks.length);
		awritenbytes=0;
		// Sets livestream and normalstream from the initial stopped flags; must precede ingetPos,
		// which depends on livestream.
		trackStop(null,false);
		if (aformat!=null) acbaudio=new CircleBuffer(abuffer,aformat,ingetPos());
	}
	
	/**
	 * Ticks from the first running live track relative to its start, otherwise from the bytes
	 * written, and 0 without an audio format.
	 */
	private long ingetPos() {
		if (livestream) {
			if (latracks.length!=0) {
				for (int i=0;i<inlivestoppedatracks.length;i++) {
					if (!inlivestoppedatracks[i]) {
						return (long)(latracks[i].getPos()*10000.0-sapos[i]);
					}
				}
			}
		}
		
		if (aformat!=null) return (long)(awritenbytes*10000000L/(aformat.getBytesperFrame()*aformat.getFramerate()));
		else return 0;
	}
	
	/**
	 * Acts only while live and non-live tracks run together, writing each due block to every
	 * non-live track.
	 */
	private synchronized void writeAudioBuffer() {
		MediaBuffer mbuf;
		int offset;
		
		if (livestream&&normalstream&&aformat!=null) {
			if (latracks.length==0) return;
			mbuf=null;
			if (!end) mbuf=acbaudio.get(ingetPos());
			else mbuf=acbaudio.get((long)(awritenbytes*10000000L/(aformat.getBytesperFrame()*aformat.getFramerate())));
			while (mbuf!=null) {
				offset=mbuf.getOffset();
				for (int i=0;i<atracks.length;i++) {
					try {
						((WriteableMediaTrack)atracks[i]).writeNextTrackSample(mbuf);
					}
					catch (Exception e) {
						System.err.println(e);
					}
					mbuf.setOffset(offset);
				}
				mbuf=acbaudio.get(ingetPos());
			}
		}
	}
	
	/**
	 * Marks track stopped in all three flag arrays and recomputes both stream flags; a null track
	 * only recomputes.
	 */
	private synchronized void trackStop(MediaTrack track,boolean audio) {
		int i;
		
		if (track!=null&&audio) {
			for (i=0;i<stoppedatracks.length;i++) {
				if (exatracks[i]==track) stoppedatracks[i]=true;
			}

			for (i=0;i<atracks.length;i++) {
				if (atracks[i]==track) instoppedatracks[i]=true;
			}
			
			for (i=0;i<latracks.length;i++) {
				if (latracks[i]==track) inlivestoppedatracks[i]=true;
			}
		}

		livestream=normalstream=false;
		
		for (i=0;i<inlivestoppedatracks.length;i++) {
			if (!inlivestoppedatracks[i]) livestream=true;
		}
		
		for (i=0;i<instoppedatracks.length;i++) {
			if (!instoppedatracks[i]) normalstream=true;
		}
	}
	
	/**
	 * Called from a live track's thread when it can take more; reaching the live-track count
	 * signals the outbox through setCondition.
	 */
	public void readyTrack(MediaTrack track) {
		if (stopped) return;
		if (areadywriting.incrementAndGet()==latracks.length) {
			outbox.setCondition();
		}
	}
	
	/**
	 * Returns 0 when audio was taken, -2 when paused or only part of buf was taken, -1 while live
	 * tracks are busy, -3 when no track runs; consumed bytes are marked by moving buf's offset.
	 */
	public synchronized int awrite(MediaBuffer buf) throws BoxException {
		if (stopped) throw new BoxException("stopped");
		
		int offset,length,noffset;
		
		if (paused) return -2;
		if (livestream) {
			if (aformat!=null) {
			// New audio is taken only once every live track has reported ready.
			if (areadywriting.get()==latracks.length) {
				length=buf.getLength();
				offset=buf.getOffset();
				if (normalstream) {
					// The ring buffer may accept less than offered; only that part is counted and
					// sent to the live tracks, the rest stays in buf.
					acbaudio.push(buf);
					noffset=buf.getOffset();
				}
				else noffset=length;
				awritenbytes+=noffset-offset;
				
				// Each track that finishes at once, or is stopped, counts itself back in; a -2
				// result leaves it to call readyTrack later.
				areadywriting.set(0);
				buf.setOffset(offset);
				buf.setLength(noffset);

				int result;
				for (int i=0;i<latracks.length;i++) {
					result=0;
					if (!inlivestoppedatracks[i]) {
						try {
							result=((WriteableMediaTrack)latracks[i]).writeNextTrackSample(buf.getCopy());
						}
						catch (Exception e) {
							System.err.println(e);
						}
						if (result==-1) trackStop(latracks[i],true);
					}
					if (result==-2) continue;
					areadywriting.incrementAndGet();
				}
				writeAudioBuffer();
				buf.setOffset(noffset);
				buf.setLength(length);
			}
			
			if (areadywriting.get()!=latracks.length) return -1;
			if (buf.getLength()!=buf.getOffset()) return -2;}
		}
		else {
			if (aformat!=null) {
				offset=buf.getOffset();
				length=buf.getLength();
				int result;
				for (int i=0;i<atracks.length;i++) {
					try {
						result=((WriteableMediaTrack)atracks[i]).writeNextTrackSample(buf);
						if (result==-1) trackStop(atracks[i],true);
					}
					catch (Exception e) {
						System.err.println(e);
					}
					buf.setOffset(offset);
				}
				// With no running track the offset is restored, leaving the data unconsumed.
				if (normalstream) {
					awritenbytes+=length-offset;
					buf.setOffset(length);
				}
				else buf.setOffset(offset);
				buf.setLength(length);
			}
		}
		if (livestream||normalstream) return 0;
		else return -3;
	}
	
	public synchronized boolean aliveReady() throws BoxException {
		if (stopped) throw new BoxException("stopped");
		
		if (areadywriting.get()==latracks.length) return true;
		else return false;
	}
	
	/**
	 * Live playback ends when a running live track reports isReady or all live tracks have
	 * stopped, freezing pos at the written-byte time; without live tracks the writer stops at
	 * once.
	 */
	public synchronized boolean aoutOfData() {
		int i,c;
		
		if (stopped) return true;
		if (paused) return false;
		if (livestream) {
			if (aformat!=null) {
				writeAudioBuffer();
				c=0;
				for (i=0;i<inlivestoppedatracks.length;i++) {
					if (!inlivestoppedatracks[i]) {
						if (latracks[i].isReady()) {
							end=true;
							pos=awritenbytes*10000000L/(aformat.getBytesperFrame()*aformat.getFramerate());
							return true;
						}
					}
					else ++c;
				}
				if (inlivestoppedatracks.length==c) {
					end=true;
					pos=awritenbytes*10000000L/(aformat.getBytesperFrame()*aformat.getFramerate());
					return true;
				}
				return false;
			}
			else return true;
		}
		else {
			stop();
			return true;
		}
	}
	
	public synchronized boolean voutOfData() {
		return true;
	}
	
	public synchronized double getPos() {
		if (stopped) return pos;
		// Ticks divided by 10000, giving milliseconds.
		return (double)ingetPos()/10000.0;
	}
	
	public synchronized void pause() throws BoxException {
		int i;
		
		if (stopped) throw new BoxException("stopped");
		paused=true;
		if (livestream) {
			for (i=0;i<inlivestoppedatracks.length;i++) {
				if (!inlivestoppedatracks[i]) latracks[i].pause();
			}
			
			return;
		}
	}
	
	public synchronized void start() throws BoxException {
		int i;
		
		if (paused) {
			paused=false;
			if (livestream) {
				for (i=0;i<inlivestoppedatracks.length;i++) {
					if (!inlivestoppedatracks[i]) latracks[i].pause();
				}
				
				return;
			}
		}
	}
	
	/**
	 * Keeps the current position unless the end already fixed it, stops running live tracks and
	 * flushes the ring buffer before refusing further audio.
	 */
	public synchronized void stop() {
		if (!stopped) {
			try {
				pause();
			}
			catch (BoxException e) {}
			if (!end) pos=ingetPos();
			int i;
			if (livestream) {
				for (i=0;i<inlivestoppedatracks.length;i++) {
					if (!inlivestoppedatracks[i]) latracks[i].stop();
				}
			
				writeAudioBuffer();
			}
			stopped=true;
		}
	}
	
	public synchronized boolean isStopped() {
		return stopped;
	}
}
