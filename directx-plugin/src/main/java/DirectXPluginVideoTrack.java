/*
 * Wraps a native decoder handle for one video file as a readable, seekable media track, in the
 * same shape as the sound track. The constructor opens the file at the requested size, then reads
 * length, frame rate, sample width, width and height into the format, and creates the tags last.
 * getNextTrackSample reads whole frames at the native position into a caller's buffer, and spool
 * seeks. The handle p is shared by all these calls until close sets it to 0.
 */
import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrackFormat;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.SpoolableMediaTrack;
import gallalix.media.util.Tags;
import gallalix.media.video.VideoTrackFormat;
import gallalix.media.video.loader.VideoPluginException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class DirectXPluginVideoTrack implements SpoolableMediaTrack,
      ReadableMediaTrack {
   private VideoTrackFormat vformat;
   double length;
   private DirectXVideoTags tags;
   private MediaStream mstream;

   /**
    * Native handle from openna. It is set to 0 by close so that closena runs only once.
    */
   int p;

   private static native int openna(String filename,int width,int height) throws
         VideoPluginException, NullPointerException, IOException;

   private static native int getWidth(int p) throws IOException;

   private static native int getHeight(int p) throws IOException;

   private static native double getFrameratena(int p) throws IOException;

   private static native int getBitPerSamplena(int p) throws IOException;

   private static native double getLengthna(int p) throws IOException;

   private static native double getposna(int p) throws IOException;

   private static native double seekna(int p, double pos) throws IOException;

   private static native int readFramesna(int p, int count, byte[] buffer) throws IOException;

   private static native void closena(int p);

   static native String getTagna(int p, int n) throws IOException;

   Tags getTags() {
      return tags;
   }

   /**
    * width and height are passed unchanged to the native open.
    */
   public DirectXPluginVideoTrack(MediaStream mstream,
                                  URL url,int width,int height) throws VideoPluginException, IOException {
      String filename=url.getPath();
      // A URL fragment is kept by appending it after '#' before the native open.
      String subfile=url.getRef();
      if(subfile!=null) filename+="#"+subfile;
      p = openna((new File(filename)).getPath(),width,height);
      this.mstream = mstream;
      length = getLengthna(p);
      // The frame rate is truncated to a long, so 29.97 becomes 29. The bit count becomes bytes by
      // integer division, so 24 gives 3.
      vformat = new VideoTrackFormat(
               (long) getFrameratena(p),
               getBitPerSamplena(p) / 8,
               getWidth(p),
               getHeight(p)
               ){
          // Returns the length read into this track just before the format was built.
          public double getLength(){
              return length;
          }

          // The largest sample is the format's own getBytesperSample value, which is also the
          // minimum buffer size checked below.
          public int getMaxTrackFrameSize(){
              return getBytesperSample();
          }

          public boolean IndependentSpoolable(){
              return true;
          }
      };
      // Created last, as it reads tags through p.
      tags=new DirectXVideoTags(this,url);
   }

   public String getResourceName() {
      return "Directx Plugin";
   }

   public MediaStream getStream() {
      return mstream;
   }

   public int getType() {
      return MediaManager.MEDIA_TYPE_VIDEO;
   }

   public int getModus() {
      return 3;
   }

   public MediaTrackFormat getFormat() {
      return vformat;
   }

   public double getLength() {
      return length;
   }

   public void close() throws IOException {
      if (p != 0) {
         closena(p);
         p = 0;
      }
   }

   public int getNextTrackSample(MediaBuffer buffer) throws IOException {
      // The buffer must carry this track's format object, compared with equals.
      if (!buffer.getFormat().equals(vformat)) {
         throw new IllegalArgumentException("wrong buffer format");
      }
      byte[] data = buffer.getBuffer();
      if (buffer == null) {
         throw new IllegalArgumentException("no buffer found");
      }
      if (buffer.getSize() < vformat.getBytesperSample()) {
         throw new IllegalArgumentException("wrong buffer size");
      }
      // Counts how many getBytesperSample units fit, for example a buffer three units long asks
      // the native read for 3 frames.
      int len = buffer.getSize() / vformat.getBytesperSample();
      // Recorded before reading, so it is the position of the first frame in the buffer.
      buffer.setPos(getPos());
      len = readFramesna(p, len, data);
      // A -1 from the native read is returned as is, without touching the buffer's offset or
      // length.
      if (len == -1) {
         return -1;
      }
      // Frames actually read, converted to bytes starting at offset 0.
      int retlen = len * vformat.getBytesperSample();
      buffer.setOffset(0);
      buffer.setLength(retlen);
      return retlen;
   }

   public double spool(double pos) throws IOException {
      return seekna(p, pos);
   }

   public double getPos() throws IOException {
      return getposna(p);
   }

}
