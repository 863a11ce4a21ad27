/*
 * Writes a hand-built 16-bit stereo WAVE file and checks that the plugin reports its format,
 * length and samples, and that spooling to a time resumes at the matching sample. open tries a
 * read-write spoolable track and falls back to read-only. readAll drains from the current
 * position, so after spool it returns only the rest. The second test makes a wma file with ffmpeg,
 * which must be on the path, and expects no track.
 */
import static org.junit.Assert.*;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaTrack;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.SpoolableMediaTrack;
import gallalix.media.sound.AudioFormat;
import gallalix.util.plugin.PluginManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectXPluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void register() throws Exception {
		PluginManager.loadPlugin(gallalixDirectXPlugin.class);
	}

	/** Opens the file as GuiLoadingFrame does. */
	static MediaTrack open(File f) throws Exception {
		MediaTrack track = MediaManager.getRWSpoolableAudioTrack(f.toURI().toURL(), null);
		return track != null ? track : MediaManager.getRSpoolableAudioTrack(f.toURI().toURL(), null);
	}

	static byte[] readAll(ReadableMediaTrack track) throws Exception {
		// Reads 4096 frames per call, sized from the track's bytes per frame.
		MediaBuffer buf = new MediaBuffer(((AudioFormat) track.getFormat()).getBytesperFrame() * 4096, (AudioFormat) track.getFormat());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (track.getNextTrackSample(buf) > 0)
			out.write(buf.getBuffer(), 0, buf.getLength());
		return out.toByteArray();
	}

	@Test
	public void waveReadsBackSampleForSample() throws Exception {
		int frames = 22050;
		ByteBuffer pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames * 2; i++)
			pcm.putShort((short) (i * 3));
		// A 44-byte header: RIFF size 36 plus the data size, a 16-byte fmt chunk with format 1, 2
		// channels, 22050 Hz, byte rate 22050*4, block align 4 and 16 bits, then the data chunk.
		ByteBuffer wav = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 2).putInt(22050).putInt(22050 * 4).putShort((short) 4)
				.putShort((short) 16).put("data".getBytes()).putInt(frames * 4).put(pcm.array());
		File f = tmp.newFile("tone.wav");
		Files.write(f.toPath(), wav.array());

		MediaTrack track = open(f);
		AudioFormat format = (AudioFormat) track.getFormat();
		assertEquals(2, format.getChannels());
		assertEquals(22050, format.getFramerate());
		assertEquals(16, format.getSampleSizeInBits());
		// 22050 frames at 22050 Hz is one second, so the length must be 1000 ms within 1.
		assertEquals(1000, track.getLength(), 1);
		assertArrayEquals(pcm.array(), readAll((ReadableMediaTrack) track));

		// a spool lands on the sample of that time
		((SpoolableMediaTrack) track).spool(500);
		assertEquals(500, ((SpoolableMediaTrack) track).getPos(), 1);
		byte[] rest = readAll((ReadableMediaTrack) track);
		// Spooling to 500 ms leaves 11025 frames, 44100 bytes, half the data; the first short read
		// must be the one at byte offset frames*2, the left sample of frame 11025.
		assertEquals(pcm.array().length / 2, rest.length);
		assertEquals(pcm.getShort(frames * 2), ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN).getShort());
		track.close();
	}

	@Test
	public void wmaIsLeftToTheWindowsMediaPlugin() throws Exception {
		File wma = new File(tmp.getRoot(), "tone.wma");
		Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=1",
				"-c:a", "wmav2", wma.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		// The plugin must decline wma, so both opens return null.
		assertNull(open(wma));
	}
}
