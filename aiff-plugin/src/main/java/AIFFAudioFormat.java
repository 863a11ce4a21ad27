/*
 * Audio track format built from AIFF COMM data that also carries the track length in milliseconds
 * and caps a frame buffer at framesinwrite frames.
 */
import gallalix.media.sound.AudioTrackFormat;

class AIFFAudioFormat extends AudioTrackFormat {
    private double length;

    public AIFFAudioFormat(long sampleRate, int sampleSize, int channels,
            double length) {
        super(sampleRate, sampleSize, channels);
        this.length = length;
    }

    public int getMaxTrackFrameSize() {
        return (AIFFAudioFile.framesinwrite) * getBytesperFrame();
    }

    public boolean IndependentSpoolable() {
        return true;
    }

    public double getLength() {
        return length;
    }
}
