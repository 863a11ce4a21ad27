/*
 * Writes interleaved 16-bit PCM audio into an MP3 file through native methods that share one
 * integer handle, fp. The constructor checks the creator, clamps compression and quality, builds a
 * format object, opens the file and, when tags exist, writes them before any audio.
 * writeNextTrackSample then feeds each buffer to writeFrames in slices of at most one frame's
 * worth of bytes. close hands the handle to closeMP3 and keeps whatever it returns.
 */
import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaStream;
import gallalix.media.MediaTrackFormat;
import gallalix.media.WriteableMediaTrack;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.AudioTrackFormat;
import gallalix.media.sound.util.ChangeableAudioTags;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.Tags;

import java.io.File;
import java.io.IOException;

public class LameAudioTrack implements WriteableMediaTrack
{
    /**
     * Handle returned by openMP3 and passed to every later native call; zero from openMP3 means
     * the open failed.
     */
    private int fp;
    private AudioTrackFormat aformat;
    private Tags tags;
    /**
     * Byte size of one 1152-sample frame. For stereo this is 1152 * 2 * 2 = 4608.
     */
    int bufferlength;
    LameEncoderStream mstream;

    private static native int openMP3(String filename, int channels, long sampleRate, double compression, double quality) throws IOException;

    private static native int closeMP3(int fp) throws IOException;

    private static native void writeFrames(int fp, byte buf[], int offset, int length) throws IOException;

    private static native void writeTags(int fp, String performer, String title, String album, String comments, String track);

    public LameAudioTrack(AudioCreator creator, LameEncoderStream mstream) throws IOException
    {
        this.mstream = mstream;
        if(creator.getSampleSizeInBits() != 16)
            throw new IOException("wrong sample size");
        if(creator.getURL() == null)
            throw new IOException("can't find path");
        int nChannels = creator.getChannels();
        double compression = creator.getCompression();
        double quality = creator.getQuality();
        // one MP3 frame (1152 samples) of 16-bit samples for all channels
        bufferlength = 1152 * nChannels * 2;
        // Values below 0.1 drop to 0.0, not to 0.1. So 0.05 becomes 0.0, 1.7 becomes 1.0 and 0.5
        // stays as is. Quality below is handled the same way.
        if(compression < 0.1D)
            compression = 0.0D;
        if(compression > 1.0D)
            compression = 1.0D;
        if(quality < 0.1D)
            quality = 0.0D;
        if(quality > 1.0D)
            quality = 1.0D;
        // The format reports an unknown length (-1) and bufferlength as its largest frame.
        // writeNextTrackSample rejects buffers whose format does not equal this object.
        aformat = new AudioTrackFormat(creator.getFramerate(), 16, nChannels) {

            public double getLength() {
                return -1.0D;
            }

            public int getMaxTrackFrameSize() {
                return bufferlength;
            }

            public boolean IndependentSpoolable() {
                return true;
            }
        };
        // A '#' in a file name is split off by URL as a fragment, so the fragment is joined back
        // on. For example, file:/music/a#b.mp3 gives path /music/a and ref b.mp3, which become
        // /music/a#b.mp3 again.
        String path = creator.getURL().getPath();
        String ref = creator.getURL().getRef();
        if(ref != null)
            path = path + "#" + ref;
        File file = new File(path);
        fp = openMP3(file.getPath(), nChannels, creator.getFramerate(), compression, quality);
        if(fp == 0)
            throw new IOException("can't open file");
        tags = creator.getTags();
        // The tags object must implement both ChangeableAudioTags and ChangeableTags, or these
        // casts throw ClassCastException.
        if(tags != null)
            writeTags(fp, ((ChangeableAudioTags)tags).getChPerformer().getText(), ((ChangeableTags)tags).getChName().getText(), ((ChangeableAudioTags)tags).getChAlbum().getText(), ((ChangeableTags)tags).getChDescription().getText(), ((ChangeableAudioTags)tags).getChTracknumber().getText());
    }

    public int getType()
    {
        return MediaManager.MEDIA_TYPE_AUDIO;
    }

    public int getModus()
    {
        return MediaManager.MODUS_TRACK_WRITEABLE;
    }

    public MediaStream getStream()
    {
        return mstream;
    }

    public String getResourceName()
    {
        return "MP3";
    }

    public MediaTrackFormat getFormat()
    {
        return aformat;
    }

    public double getLength()
    {
        return -1.0D;
    }

    public synchronized void close() throws IOException
    {
        // The handle is replaced by what closeMP3 returns, not reset here.
        fp = closeMP3(fp);
    }

    public synchronized Tags getTags()
    {
        return tags;
    }

    public synchronized int writeNextTrackSample(MediaBuffer buffer) throws IOException
    {
        if(!buffer.getFormat().equals(aformat))
            throw new IllegalArgumentException("wrong buffer format");
        // getLength is used as an end index, so this is the number of bytes still to write from
        // the offset on.
        int length = buffer.getLength() - buffer.getOffset();
        // This rejects partial frames, a negative span, and an end beyond the backing array.
        if(length % aformat.getBytesperFrame() != 0 || length < 0 || buffer.getBuffer().length < buffer.getLength())
            throw new IOException("wrong buffer size");
        int actOffset = buffer.getOffset();
        while(length != 0)
        {
            int actLength = length;
            // Slices are capped at bufferlength. For example, 10000 bytes in stereo go out as
            // 4608, 4608 and 784 bytes.
            if(length > bufferlength)
                actLength = bufferlength;
            length -= actLength;
            writeFrames(fp, buffer.getBuffer(), actOffset, actLength);
            actOffset += actLength;
        }
        // The return value is every byte written. The offset then moves to the end, so the buffer
        // shows nothing left to write.
        int consumed = buffer.getLength() - buffer.getOffset();
        buffer.setOffset(actOffset);
        return consumed;
    }
}
