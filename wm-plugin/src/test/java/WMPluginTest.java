/*
 * Makes test files with the ffmpeg command and checks the plugin loaded in register. A WMA must
 * decode with its channels, rate, length and about 88200 frames. WAV files must yield null from
 * both open and GuiIO.getTags. ID tags set in an MP3 and a WMA must survive save and reopen, with
 * the audio length kept.
 */
import static org.junit.Assert.*;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.MediaTrack;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.sound.AudioFormat;
import gallalix.media.util.ChangeableTags;
import gallalix.util.plugin.PluginManager;
import gui.GuiIO;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WMPluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void register() throws Exception {
		PluginManager.loadPlugin(gallalixWMPlugin.class);
	}

	File ffmpeg(String name, String... codec) throws Exception {
		File f = new File(tmp.getRoot(), name);
		String[] cmd = { "ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-ac", "2", "-ar", "44100" };
		// One extra slot for the output path, which goes last after the codec options.
		String[] all = new String[cmd.length + codec.length + 1];
		System.arraycopy(cmd, 0, all, 0, cmd.length);
		System.arraycopy(codec, 0, all, cmd.length, codec.length);
		all[all.length - 1] = f.getPath();
		assertEquals(0, new ProcessBuilder(all).inheritIO().start().waitFor());
		return f;
	}

	/** Opens the file as GuiLoadingFrame does. */
	static MediaTrack open(File f) throws Exception {
		MediaTrack track = MediaManager.getRWSpoolableAudioTrack(f.toURI().toURL(), null);
		// Tries a read-write track first, then falls back to a read-only one, and returns null
		// when neither is found.
		return track != null ? track : MediaManager.getRSpoolableAudioTrack(f.toURI().toURL(), null);
	}

	@Test
	public void wmaDecodes() throws Exception {
		MediaTrack track = open(ffmpeg("tone.wma", "-c:a", "wmav2"));
		AudioFormat format = (AudioFormat) track.getFormat();
		assertEquals(2, format.getChannels());
		assertEquals(44100, format.getFramerate());
		assertEquals(2000, track.getLength(), 100);
		// 500 frames × 4 bytes of 16-bit stereo.
		MediaBuffer buf = new MediaBuffer(500 * 4, format);
		long frames = 0;
		int n;
		while ((n = ((ReadableMediaTrack) track).getNextTrackSample(buf)) > 0)
			frames += n / 4;
		// Two seconds at 44100 Hz is 88200 frames, within 4096.
		assertEquals(88200, frames, 4096);
		track.close();
	}

	@Test
	public void wavIsRefused() throws Exception {
		// Each WAV file is made separately, because ffmpeg writes a fresh file for each name.
		assertNull(open(ffmpeg("tone.wav")));
		assertNull(GuiIO.getTags(ffmpeg("other.wav")));
	}

	@Test
	public void idTagsSurviveSaveAndReopen() throws Exception {
		// id3 frames in an mp3, attributes in a wma
		for (File f : new File[] { ffmpeg("tone.mp3"), ffmpeg("tags.wma", "-c:a", "wmav2") }) {
			ChangeableTags tags = GuiIO.getTags(f);
			GuiIO.getIdTag(tags, "f4Title").setText("Gespräch 1");
			GuiIO.getIdTag(tags, "f4Interviewer").setText("A. Müller");
			tags.save();

			ChangeableTags read = GuiIO.getTags(f);
			assertEquals("Gespräch 1", GuiIO.getIdTag(read, "f4Title").getText());
			assertEquals("A. Müller", GuiIO.getIdTag(read, "f4Interviewer").getText());
			// The tag rewrite must leave the audio readable, still about 2000 ms long.
			assertEquals(2000, open(f).getLength(), 100);
		}
	}
}
