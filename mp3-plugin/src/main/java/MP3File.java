/*
 * Decodes an MP3 file frame by frame into 16-bit PCM and keeps a table of frame byte offsets for
 * seeking by time. The constructor runs a fixed sequence: initFramePos scans the headers once,
 * check optionally re-reads each frame to shift offsets where sync was lost, the length is
 * derived, and initAudio decodes a first frame to learn rate and channels before spooling back to
 * frame 0. All reads go through one SpecialFileInputStream whose stop offset limits how far the
 * Bitstream may read, and the methods set and clear that stop around each step. pos counts frames
 * and is shared by getPos, spool, writeFrametoBuffer and getFrame together with the bstr field.
 */
import gallalix.media.MediaBuffer;
import gallalix.media.sound.AudioTrackFormat;
import gallalix.media.util.StreamLoadHandler;

import java.io.File;
import java.io.IOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class MP3File {

    /**
     * maximum number of frames
     */  
    public static final int maxframes=2880000;

    /**
     * number of frames
     */  
    protected int frames;

    /**
     * time of a frame in ms
     */  
    protected float frame_time;

    /**
     * saves framepositions
     */
    protected int[] framepos;

    /**
     * Length of the stream in milliseconds
     */
    double length;

    /**
     * Size of Buffer
     */
    int bufferlength;

    /**
     * media format
     */
    private AudioTrackFormat format;

    /**
     * the MP3-Decoder
     */
    private javazoom.jl.decoder.Decoder decoder;

    /**
     * the Bitstream from jl.decoder
     */
    protected javazoom.jl.decoder.Bitstream bstr;

    private SpecialFileInputStream in;
    private gallalix.media.util.StreamLoadHandler handler;
    /**
     * Stays -1 until getFrame has run.
     */
    private int frnumber = -1;
    /**
     * Index of the next frame to decode; spool sets it and each decoded frame adds one.
     */
    protected int pos;
    
    /**
     * Offset j is offset j-1 plus the previous frame's size plus its 4-byte header. Progress runs
     * 0 to 99, or 0 to 49 when check will report the second half.
     */
    private void initFramePos(boolean iterate) throws java.io.IOException {
    	int steps=100;
    	int status=-1;
    	int j,o,p;
    	if (iterate) steps=50;
    	Bitstream bstr=new Bitstream(in);
    	     
    	try {
			if (in.getLength()>Integer.MAX_VALUE) throw new java.io.IOException("files length greater then 20 "+Integer.MAX_VALUE);
			j=0;
            Header h=bstr.readFrame();
    		if (h==null) throw new java.io.IOException("No data in file");
			// The estimate from the file size fixes the table size, so the scan stops at p-1
			// entries even if more frames follow.
			if ((p=h.max_number_of_frames((int)in.getLength()))==0) throw new java.io.IOException("no data in file");
			if (p>maxframes) throw new java.io.IOException("more than "+maxframes+" frames in file");
    		frame_time=h.ms_per_frame();
    		framepos=new int[p];
    		if (p>0) {
    		    framepos[0]=bstr.header_pos();
    		    // o holds the size of the frame just read, used to place the next one.
    		    o=h.calculate_framesize()+4;
    		    bstr.closeFrame();
    		    j++;
    		    h=bstr.readFrame();
    		    while ((j<p-1) && (h!=null)) {
    			    // status rises at most one step per frame; e.g. p=1000 and steps=100 give a
    			    // new value every 10 frames.
    			    if ((j*steps)/p>status) {
    				status++;
    				if (handler!=null) handler.loadingStatus(status);
    			    }
    			    framepos[j]=framepos[j-1]+o;
    			    o=h.calculate_framesize()+4;
    			    j++;
    			    bstr.closeFrame();
    			    h=bstr.readFrame();
    		    }                        
    		}
    		bstr.close();
		} catch (javazoom.jl.decoder.BitstreamException e) { throw new java.io.IOException(e.toString()); }
		// frames is the number of entries actually filled, which can be below p when headers run
		// out early.
		frames=j;
    }
    
    
    /**
     * walks through all frames and shifts the frame positions
     * where the stream lost its sync
     *
     * @exception java.io.IOException
     */
    public void check() throws java.io.IOException {
    	// s is the total shift found so far and is added to each later offset before that frame is
    	// tested.
    	int j,k,s=0,sn;
    	int status=-1;
    	j=0;
    	in.seek(0);
    	in.setStop(framepos[0]);
    	Bitstream bstr=new Bitstream(in);
    	Header h;
    	while (j<frames-1) {
    	    if ((j*50)/frames>status) {
    		status++;
    		if (handler!=null) handler.loadingStatus(status+50);
    	    }
    	    framepos[j+1]=framepos[j+1]+s;	    
    	    // The stop just past the next header keeps the Bitstream within the current frame's
    	    // range, so a null header means the frame was not found within the recorded size.
    	    in.setStop(framepos[j+1]+4);
    	    try {
        		h=bstr.readFrame();
        		k=0;
        		sn=0;
    		    if (h==null) {
				    // Up to 20 retries, each allowing one more byte: a frame 2 bytes longer than
				    // recorded fails at +0 and +1 and succeeds at +2, giving sn=2, which shifts
				    // this and every later offset.
				    while ((h==null)&&(k<20)) {
					    k++;
					    // An offset past the file end truncates the frame count there.
					    if (framepos[j]>in.getLength()) { 
					          frames=j;
					          return; 
					    }
					    in.seek(framepos[j]);
					    sn++;
					    // With the stop at the current pointer no new bytes can be read, so the
					    // loop below only empties what the Bitstream holds before the retry.
					    in.setStop(in.getFilePointer());
					    while(bstr.readFrame()!=null)
						    bstr.closeFrame();
					    in.setStop(framepos[j+1]+4+sn);
					    h=bstr.readFrame();
				    }
				    framepos[j+1]+=sn;
				    s+=sn;
    		    }
        		bstr.closeFrame();
        		try {
		    		h=bstr.readFrame();
		            while(h!=null) {
		    	        bstr.closeFrame();
		    	        h=bstr.readFrame();
		            }
        		} catch (Exception e) {}
        		j++;
        		if (framepos[j]>in.getLength()) { 
				    frames=j;
				    return; 
        		}
        		in.seek(framepos[j]);
    		    // A read against a stop at the current pointer yields nothing and leaves the
    		    // Bitstream ready for the next pass; its exceptions are ignored.
    		    in.setStop(framepos[j]);
    		    try {
     	       	    h=bstr.readFrame();
     	            bstr.closeFrame();
    		    } catch (BitstreamException e) {}
    	    }catch (BitstreamException e) { throw new java.io.IOException("can't open stream"); }
    	}
    }
    
    /**
     * The first frame is decoded only so the decoder reports output rate and channels; spool(0)
     * then repositions. The format's methods read length and bufferlength when called, so
     * bufferlength, set later in the constructor, still shows up.
     */
    private void initAudio() throws java.io.IOException {
    	javazoom.jl.decoder.Header h;
	    // setStop(0) clears the limit, since the stream treats 0 as none.
	    in.setStop(0);
	    in.seek(0);
	    bstr=new javazoom.jl.decoder.Bitstream(in);
	    try {
	    	h=bstr.readFrame();
	    	if (h!=null) decoder.decodeFrame(h, bstr);
		    else throw new java.io.IOException("can't open stream");
		    bstr.closeFrame();
	    } catch (BitstreamException e) { throw new java.io.IOException("can't open stream"); }
	    catch (DecoderException e) { throw new java.io.IOException(e.toString()); }
	    spool(0);
	    pos=0;
	    format=new AudioTrackFormat(decoder.getOutputFrequency(), 16, decoder.getOutputChannels()) {
			public double getLength() { return length; }
			public int getMaxTrackFrameSize() { return bufferlength; }
			public boolean IndependentSpoolable() { return true; }
	    };
    }
    
    /**
     * Each sample becomes two bytes, low byte first, until maxbytes or the samples run out; the
     * sample count is returned. E.g. 2304 samples with maxbytes 4608 fill 4608 bytes and return
     * 2304.
     */
    private int toByteArray(byte[] dest, int offset, int maxbytes, short[] sourceFrame) {
	    int j=0;
	    while ((maxbytes>0)&&(j<sourceFrame.length)) {
		    short s=sourceFrame[j];
		    dest[offset++]=(byte)(s);
		    dest[offset++]=(byte)(s>>>8);
		    maxbytes-=2;
		    j++;
	    }
	    return j;
    }
    
    public MP3File(String filename, boolean checkFrames, gallalix.media.util.StreamLoadHandler handler) throws java.io.IOException {
    	this.handler=handler;
	    in=new SpecialFileInputStream(filename);
	    new File(in.getName()).toURL();
	    if (handler!=null) handler.loadingStatus(0);
	    // Bitstream.close in initFramePos reaches this stream, so closing is suppressed until
	    // close() or a failed open.
	    in.ignoreClose(true);
	    decoder=new javazoom.jl.decoder.Decoder();
	    try {
		    initFramePos(checkFrames);
		    if (checkFrames) check();
		    // Length leaves out the last frame, e.g. 101 frames at 26.12 ms give 2612 ms. It is set
		    // before initAudio, whose spool(0) needs it.
		    length=(frames-1)*frame_time;
		    initAudio();
	    } catch (java.io.IOException e) {
		    // a file that can't be opened as MP3 is closed again
		    in.ignoreClose(false);
		    in.close();
		    throw e;
	    }
	    // bufferlength is 4608 bytes; writeFrametoBuffer rejects smaller buffers.
	    bufferlength=1152*4;
	    
	    if (handler!=null) {
			// The handler gets 100 and then 101, but only once loading has succeeded.
			handler.loadingStatus(100);
			handler.loadingStatus(101);
	    }
    }
		
    /**
     * Generate a new MP3-File
     *
     * @param filename name of file
     * @param handler object to control the loading process
     * @exception java.io.IOException
     */
    public MP3File(String filename, gallalix.media.util.StreamLoadHandler handler) throws java.io.IOException {
    	this(filename, true, handler);
    }

    /**
     * @return TrackFormat of this Track
     */
    public AudioTrackFormat getFormat() { return format; }
    
    /**
     * @return Length of this Track in milliseconds
     */
    public double getLength() { return length; }
    
    /**
     * close the file
     * @exception java.io.IOException
     */
    public synchronized void close() throws java.io.IOException {
    	framepos=null;
        try {
	    	bstr.close();
	    	framepos=null;
		} catch (BitstreamException e) { throw new java.io.IOException(); }
        // ignoreClose(false) must come first, or in.close would leave the file open.
        in.ignoreClose(false);
	    in.close();
    }


    /**
     * return the position
     *
     * @return position in milliseconds in the stream
     */
    public double getPos() { return pos*frame_time; }
    
    /**
     * set the position in the stream
     *
     * @param position
     * @exception java.io.IOException if the position can't be reached
     * @return position in milliseconds in the stream
     */
    public float spool(float position) throws java.io.IOException {
    	int fp;
		javazoom.jl.decoder.Header h=null;
		int j;
		// Positions at or past the length are refused with -1 and leave pos unchanged.
		if (position<getLength()) {
		    // fp is the frame holding the position, clamped to the last frame; e.g. 1000 ms at
		    // 26.12 ms per frame gives fp=38 and a return of 992.56.
		    fp=(int)(position/frame_time);
		    if (fp>=frames) fp=frames-1;
		    
	        //seek function
		    in.setStop(in.getFilePointer());
		    try {
		    	h=bstr.readFrame();
				while (h!=null) {
				    bstr.closeFrame();
				    h=bstr.readFrame();
				}
		    } catch (BitstreamException e) { h=null; }
	    	in.setStop(0); 
	    	in.seek(framepos[fp]);
		    j=0;
		    // Up to 500 attempts to find a header at the new offset; if all fail an IOException is
		    // thrown and pos keeps its old value.
		    while ((h==null)&&(j<500)) {
		    	try {
				    bstr.closeFrame();
				    h=bstr.readFrame();
		    	} catch (BitstreamException e) {}
				j++;
		    }
		    if (j==500) throw new java.io.IOException("can't spool"); 
		    pos=fp;
		    return fp*frame_time;
		}
		return -1;
    }

    
    /**
     * get a frame from decoder
     *
     * @exception java.io.IOException 
     * @return pcm data
     */
    public synchronized int writeFrametoBuffer(MediaBuffer data) throws java.io.IOException {
    	Header header;
    	SampleBuffer result=null;
        // The last frame is never decoded, in line with length leaving it out, so a file of 101
        // frames yields at most 100.
        if (pos<frames-1) {
    		if (data.getSize()<bufferlength) throw new java.io.IOException("wrong buffer size");
    		try {
    			header=bstr.readFrame();
    			if (header==null) return -1;
    			try {
	    			result=(SampleBuffer)decoder.decodeFrame(header, bstr);
    			} catch (ArrayIndexOutOfBoundsException e) {}
    			if (result==null) { 
				    bstr.closeFrame(); 
				    pos++; 
				    return 0; 
    			}
    			// The sample count is doubled to give the byte count.
    			int s=toByteArray(data.getBuffer(), 0, 2*result.getBufferLength(), result.getBuffer())*2;
    	    	bstr.closeFrame();
    			pos++;
    			return s;
    		} catch (BitstreamException e) { throw new java.io.IOException(e.toString()); }
    	    catch (DecoderException e) { throw new java.io.IOException(e.toString()); }
        }
        return -1;
    }
    

    /**
     * @return number of samples of the last frame read by getFrame
     */
    public int getFrameNumber() { return frnumber; }


    /**
     * get a frame from decoder
     *
     * @exception java.io.IOException 
     * @return pcm data
     */
    public synchronized short[] getFrame() throws java.io.IOException {
    	javazoom.jl.decoder.Header h;
    	SampleBuffer result;
		// Same stepping rule as writeFrametoBuffer, but the decoder's sample array is returned and
		// its length kept for getFrameNumber.
		if (pos<frames-1) {
		    try {
			    h=bstr.readFrame();
			    if (h==null) return null;
			    result=(SampleBuffer)decoder.decodeFrame(h, bstr);
			    frnumber=result.getBufferLength();
			    bstr.closeFrame();
			    pos++;
			    return result.getBuffer();
			} catch (BitstreamException e) { throw new java.io.IOException(e.toString()); }
		    catch (DecoderException e) { throw new java.io.IOException(e.toString()); }
		}
		return null;
    }
    
}
