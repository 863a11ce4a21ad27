/*
 * Round-trips 16-bit stereo PCM through the plugin's aif creator and its spoolable reader. pcm
 * builds the data, export writes it in one buffer and closes the track, and readAll drains a
 * reader; AIFFChunkTest reuses all three.
 */
import static org.junit.Assert.*;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.WriteableMediaTrack;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.AudioFormat;
import gallalix.util.plugin.PluginManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AIFFPluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void register() throws Exception {
		PluginManager.loadPlugin(gallalixAIFFPlugin.class);
	}

	/** One second of 16-bit stereo PCM, little-endian, with a ramp in it. */
	static byte[] pcm(int frames) {
		// Four bytes per frame, two channels of two bytes each; the loop runs over frames*2
		// samples and stores each one low byte first.
		byte[] b = new byte[frames * 4];
		for (int i = 0; i < frames * 2; i++) {
			// Each sample is i*7 truncated to a short, so sample 5000 gives 35000, which wraps to
			// -30536.
			short s = (short) (i * 7);
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	/** Writes pcm through the "aif" creator as the export box drives it. */
	static void export(File f, byte[] data) throws Exception {
		AudioFormat format = new AudioFormat(44100, 16, 2);
		AudioCreator creator = MediaManager.getAudioCreator("aif", f.toURI().toURL());
		creator.setMediaFormat(format);
		WriteableMediaTrack track = (WriteableMediaTrack) creator.createWriteableAudioTrack();
		MediaBuffer buf = new MediaBuffer(data.length, format, data);
		// Marks the whole array as valid so that the track writes all of it.
		buf.setLength(data.length);
		track.writeNextTrackSample(buf);
		track.close();
	}

	static byte[] readAll(File f) throws Exception {
		ReadableMediaTrack track = (ReadableMediaTrack) MediaManager.getRSpoolableAudioTrack(f.toURI().toURL(), null);
		// Holds up to 44100 frames of 4 bytes per read.
		MediaBuffer buf = new MediaBuffer(44100 * 4, (AudioFormat) track.getFormat());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads until the track returns zero or less, copying only the valid length of each fill.
		while (track.getNextTrackSample(buf) > 0) {
			out.write(buf.getBuffer(), 0, buf.getLength());
		}
		track.close();
		return out.toByteArray();
	}

	@Test
	public void exportedSamplesReadBack() throws Exception {
		File f = new File(tmp.getRoot(), "a.aif");
		byte[] data = pcm(44100);
		export(f, data);
		assertArrayEquals(data, readAll(f));
	}
}
