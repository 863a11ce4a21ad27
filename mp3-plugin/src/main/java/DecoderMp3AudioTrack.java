/*
 * Exposes an MP3File as a readable, spoolable audio track. The constructor turns the URL into a
 * file path and opens the file with frame checking, and each read, spool, position or length call
 * is passed on to that MP3File. getNextTrackSample decodes one frame per call into the caller's
 * buffer.
 */
import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrackFormat;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.SpoolableMediaTrack;
import gallalix.media.util.StreamLoadHandler;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class DecoderMp3AudioTrack implements SpoolableMediaTrack, ReadableMediaTrack {
    private MP3File mfile;
    private MediaStream mstream;

    public DecoderMp3AudioTrack(URL url, StreamLoadHandler handler, MediaStream mstream) throws IOException {
    	String path = url.getPath();
    	String ref = url.getRef();
    	// The fragment is put back because URL parsing splits it off at '#'; without it a file
    	// named a#b.mp3 would be opened as a.
    	if (ref!=null) path+="#"+ref;
		mfile = new MP3File(new File(path).getPath(), handler);
		this.mstream=mstream;
    }
    
    public String getResourceName() {
        return "MP3";
    }
    
    public MediaStream getStream() {
        return mstream;
    }
    
    public int getType() {
        return MediaManager.MEDIA_TYPE_AUDIO;
    }
    
    public int getModus() {
        return 3;
    }
    
    public MediaTrackFormat getFormat() {
        return mfile.getFormat();
    }
    
    //interface ReadableMediaTrack
    public double getLength(){
        return mfile.getLength();
    }
    
    public void close() throws IOException { mfile.close(); }
    
    public int getNextTrackSample(MediaBuffer buffer) throws IOException {
        // Only a buffer whose format equals the file's own is accepted, so sample rate, channels
        // and 16-bit depth match the decoded data.
        if (!buffer.getFormat().equals(mfile.getFormat())) throw new IllegalArgumentException("wrong buffer format");
        // The buffer is stamped with the time taken before decoding, so it carries the start of
        // the frame it receives.
        buffer.setPos(getPos());        
        int w = mfile.writeFrametoBuffer(buffer);
        if (w == -1) return -1;
        // The frame is always written from index 0 of the buffer, and w is its byte count.
        buffer.setOffset(0);
        buffer.setLength(w);
        return w;
    }
    
    //interface SpoolableMediaTrack
    public double spool(double time) throws IOException { return mfile.spool((float)time); }
    public double getPos() throws IOException { return mfile.getPos(); }
}
