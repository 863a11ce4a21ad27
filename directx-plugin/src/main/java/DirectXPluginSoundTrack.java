/*
 * Wraps a native decoder handle for one audio file as a readable, seekable media track. The
 * constructor opens the file, rejects WMA, then queries length, channels, sample width and frame
 * rate to build the format, and reads tags last. getNextTrackSample fills a caller's buffer with
 * whole frames read at the native position, and spool moves that position. Every native call takes
 * p, so all of them must come between the constructor and close.
 */
import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrackFormat;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.SpoolableMediaTrack;
import gallalix.media.sound.AudioTrackFormat;
import gallalix.media.sound.loader.SoundPluginException;
import gallalix.media.util.Tags;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class DirectXPluginSoundTrack implements SpoolableMediaTrack,
      ReadableMediaTrack {
   private AudioTrackFormat aformat;
   double length;
   /**
    * Bytes in 500 frames, for example 2 channels at 16 bits gives 2*2*500 = 2000. It is both the
    * format's maximum frame size and the smallest buffer getNextTrackSample accepts.
    */
   int bufferlength;
   private DirectXAudioTags tags;
   private MediaStream mstream;

   /**
    * Native handle from openna. It is set to 0 by close, which is how a second close skips
    * closena.
    */
   int p;

   private static native int openna(String filename) throws
         SoundPluginException, NullPointerException, IOException;

   private static native int getChannelsna(int p) throws IOException;

   private static native int getFrameratena(int p) throws IOException;

   private static native int getBitPerSamplena(int p) throws IOException;

   private static native boolean seekingSupported(int p) throws IOException;

   private static native boolean isWMAna(int p) throws IOException;

   private static native double getLengthna(int p) throws IOException;

   private static native double getposna(int p) throws IOException;

   private static native double seekna(int p, double pos) throws IOException;

   private static native int readFramesna(int p, int count, byte[] buffer) throws IOException;

   private static native void closena(int p);

   /**
    * Package-visible so the tags class can read tag n through this track's handle.
    */
   static native String getTagna(int p, int n) throws IOException;

   Tags getTags() {
      return tags;
   }

   public DirectXPluginSoundTrack(MediaStream mstream,
                                  URL url) throws SoundPluginException, IOException {
      String filename=url.getPath();
      // A URL fragment is appended back after '#', so the native open receives path#ref rather
      // than the path alone.
      String subfile=url.getRef();
      if(subfile!=null) filename+="#"+subfile;
      p = openna((new File(filename)).getPath());
      // The handle is released before throwing, so a rejected WMA file does not leave it open.
      if (isWMAna(p)) {
         closena(p);
         throw new SoundPluginException("wma not supported");
      }
      length = getLengthna(p);
      this.mstream = mstream;
      int channels = getChannelsna(p);
      int bitpersample = getBitPerSamplena(p);
      // Integer division turns bits into bytes, for example 24 bits gives 3 bytes, times 2
      // channels times 500 is 3000.
      bufferlength = (channels * (bitpersample / 8)) * 500;
      // The anonymous format reads length and bufferlength from this track, so both must be set
      // before it is queried.
      aformat = new AudioTrackFormat(getFrameratena(p),
                                     bitpersample, channels) {

         public double getLength() {
            return length;
         }

         public int getMaxTrackFrameSize() {
            return bufferlength;
         }

         public boolean IndependentSpoolable() {
            return true;
         }

      };
      // Created last because its constructor reads tags through p.
      this.tags=new DirectXAudioTags(this,url);
   }

   public String getResourceName() {
      return "Directx Plugin";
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
      return aformat;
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
      // The buffer must carry this track's own format object, compared with equals.
      if (!buffer.getFormat().equals(aformat)) {
         throw new IllegalArgumentException("wrong buffer format");
      }
      byte[] data = buffer.getBuffer();
      if (buffer == null) {
         throw new IllegalArgumentException("no buffer found");
      }
      if (buffer.getSize() < bufferlength) {
         throw new IllegalArgumentException("wrong buffer size");
      }
      // Whole frames that fit in the buffer, for example a size of 4000 with 4 bytes per frame
      // asks for 1000 frames.
      int len = buffer.getSize() / aformat.getBytesperFrame();
      // Taken before the read, so the stored position marks the first frame placed in the buffer.
      buffer.setPos(getPos());
      len = readFramesna(p, len, data);
      // A -1 from the native read is returned unchanged and the buffer's offset and length are
      // left as they were.
      if (len == -1) {
         return -1;
      }
      // Frames actually read, converted back to bytes, counted from offset 0.
      int retlen = len * aformat.getBytesperFrame();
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
