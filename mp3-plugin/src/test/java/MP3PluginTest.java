/*
 * Makes a two-second stereo 440 Hz MP3 with the ffmpeg command, which must run and exit with 0. It
 * then compares the plugin's track with JLayer: the first read must return exactly JLayer's first
 * decoded frame. Spooling to one second and reading on must reach -1 after about the remaining
 * second. It also checks that SpecialFileInputStream's stop offset ends bulk reads.
 */
import static org.junit.Assert.*;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.sound.AudioFormat;
import gallalix.util.plugin.PluginManager;

import java.io.File;
import java.io.FileInputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MP3PluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Two seconds of a 440 Hz stereo tone, encoded by ffmpeg. */
	File tone() throws Exception {
		File mp3 = new File(tmp.getRoot(), "tone.mp3");
		Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i",
				"sine=frequency=440:duration=2", "-ac", "2", "-ar", "44100", mp3.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		return mp3;
	}

	@Test
	public void firstReadGivesTheFirstFrame() throws Exception {
		File mp3 = tone();

		// the first frame as JLayer decodes it
		Bitstream bits = new Bitstream(new FileInputStream(mp3));
		// The reference samples come straight from JLayer's Decoder, without the plugin.
		SampleBuffer first = (SampleBuffer) new Decoder().decodeFrame(bits.readFrame(), bits);
		bits.close();

		PluginManager.loadPlugin(gallalixMP3ZOMMPlugin.class);
		ReadableMediaTrack track = (ReadableMediaTrack) MediaManager.getRSpoolableAudioTrack(mp3.toURI().toURL(), null);
		// 1152 × 4 bytes holds one stereo frame of 1152 16-bit samples per channel.
		MediaBuffer buf = new MediaBuffer(1152 * 4, (AudioFormat) track.getFormat());
		assertEquals(0.0, buf.getPos(), 0);
		int bytes = track.getNextTrackSample(buf);
		// getBufferLength counts 16-bit samples, so the byte count is twice it.
		assertEquals(first.getBufferLength() * 2, bytes);
		byte[] b = buf.getBuffer();
		for (int i = 0; i < first.getBufferLength(); i++) {
			// The low byte is masked with 0xff to stop sign extension, while the shifted high byte
			// carries the sign.
			assertEquals("sample " + i, first.getBuffer()[i], (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8)));
		}
		track.close();
	}

	@Test(timeout = 20000)
	public void spoolWithinTheFileAndReadOnReachesTheEnd() throws Exception {
		File mp3 = tone();
		PluginManager.loadPlugin(gallalixMP3ZOMMPlugin.class);
		ReadableMediaTrack track = (ReadableMediaTrack) MediaManager.getRSpoolableAudioTrack(mp3.toURI().toURL(), null);
		// spool returns the position reached in milliseconds, which must lie within 30 ms of 1000.
		double pos = ((gallalix.media.SpoolableMediaTrack) track).spool(1000);
		assertEquals(1000, pos, 30);
		MediaBuffer buf = new MediaBuffer(1152 * 4, (AudioFormat) track.getFormat());
		int frames = 0;
		while (track.getNextTrackSample(buf) != -1)
			frames++;
		// about one second of 26 ms frames is left
		assertEquals(38, frames, 3);
		track.close();

		// the stop offset ends the stream for bulk reads
		SpecialFileInputStream in = new SpecialFileInputStream(mp3.getPath());
		// With the stop at byte 4, a read of 8 returns only 4 bytes and the next read returns -1.
		in.setStop(4);
		byte[] b = new byte[8];
		assertEquals(4, in.read(b, 0, 8));
		assertEquals(-1, in.read(b, 0, 8));
		in.close();
	}
}
