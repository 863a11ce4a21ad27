/*
 * Loads the two plugins once, then encodes three seconds of a 440 Hz tone to MP3 through
 * MediaManager's "mp3" creator, in one-second buffers. It reads each file back through
 * MediaManager and checks channels, frame rate and length, for mono and for stereo.
 */
import static org.junit.Assert.*;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.WriteableMediaTrack;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.AudioFormat;
import gallalix.util.plugin.PluginManager;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LamePluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void register() throws Exception {
		PluginManager.loadPlugin(gallalixLameEncoderPlugin.class);
		PluginManager.loadPlugin(gallalixMP3ZOMMPlugin.class);
	}

	/** Encodes three seconds of a tone through the "mp3" creator, in buffers as the export box hands them on. */
	File export(int channels) throws Exception {
		File f = new File(tmp.getRoot(), "tone" + channels + ".mp3");
		AudioFormat format = new AudioFormat(44100, 16, channels);
		AudioCreator creator = MediaManager.getAudioCreator("mp3", f.toURI().toURL());
		creator.setMediaFormat(format);
		WriteableMediaTrack track = (WriteableMediaTrack) creator.createWriteableAudioTrack();
		int frames = 3 * 44100;
		// One second per buffer: 44100 frames × 2 bytes × channels, which is 176400 bytes for
		// stereo.
		MediaBuffer buf = new MediaBuffer(44100 * 2 * channels, format);
		for (int start = 0; start < frames; start += 44100) {
			byte[] b = buf.getBuffer();
			for (int i = 0; i < 44100 * channels; i++) {
				// Integer division by channels gives the frame index, so every channel of a frame
				// gets the same sample. For stereo, i = 0 and i = 1 at start 0 both give frame 0.
				// Each sample is written little-endian, low byte first.
				short s = (short) (8000 * Math.sin((start * channels + i) / channels * 2 * Math.PI * 440 / 44100));
				b[2 * i] = (byte) s;
				b[2 * i + 1] = (byte) (s >> 8);
			}
			buf.setOffset(0);
			// Every buffer is full, because three seconds is a whole number of one-second buffers.
			buf.setLength(b.length);
			track.writeNextTrackSample(buf);
		}
		track.close();
		return f;
	}

	@Test
	public void encodedMp3DecodesWithTheSameFormatAndLength() throws Exception {
		for (int channels = 1; channels <= 2; channels++) {
			File f = export(channels);
			ReadableMediaTrack track = (ReadableMediaTrack) MediaManager.getRSpoolableAudioTrack(f.toURI().toURL(), null);
			AudioFormat format = (AudioFormat) track.getFormat();
			assertEquals(channels, format.getChannels());
			assertEquals(44100, format.getFramerate());
			// within two frames of 26 ms, besides the encoder's delay and padding
			assertEquals(3000, track.getLength(), 2 * 26.2 + 60);
			track.close();
		}
	}
}
