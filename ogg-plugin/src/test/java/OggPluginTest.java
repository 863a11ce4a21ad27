/*
 * Loads the Ogg plugin and exports two seconds of a 440 Hz stereo tone through the "ogg" creator,
 * in 3000-frame buffers. The tests read the file back and check format, length and decoded byte
 * count. They check that ID tags set through GuiIO survive a save and a fresh read, and that the
 * rewrite keeps the audio. They also check that a file of zeros is refused by both
 * DecoderOggAudioTrack and OggTagEdit.
 */
import static org.junit.Assert.*;

import gallalix.media.MediaBuffer;
import gallalix.media.MediaManager;
import gallalix.media.ReadableMediaTrack;
import gallalix.media.WriteableMediaTrack;
import gallalix.media.sound.AudioCreator;
import gallalix.media.sound.AudioFormat;
import gallalix.media.util.ChangeableTags;
import gallalix.util.plugin.PluginManager;
import gui.GuiIO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OggPluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void register() throws Exception {
		PluginManager.loadPlugin(gallalixOggPlugin.class);
	}

	/** Exports two seconds of a stereo tone through the "ogg" creator, in buffers as the export box hands them on. */
	File export() throws Exception {
		File f = new File(tmp.getRoot(), "tone.ogg");
		AudioFormat format = new AudioFormat(44100, 16, 2);
		AudioCreator creator = MediaManager.getAudioCreator("ogg", f.toURI().toURL());
		creator.setMediaFormat(format);
		WriteableMediaTrack track = (WriteableMediaTrack) creator.createWriteableAudioTrack();
		// 3000 frames × 4 bytes, for 2 channels of 16 bits.
		MediaBuffer buf = new MediaBuffer(3000 * 4, format);
		for (int frame = 0; frame < 88200; frame += 3000) {
			// 88200 is not a multiple of 3000: 29 full buffers cover 87000 frames, so the last one
			// holds 1200.
			int n = Math.min(3000, 88200 - frame);
			for (int i = 0; i < n; i++) {
				short s = (short) (8000 * Math.sin((frame + i) * 2 * Math.PI * 440 / 44100));
				byte[] b = buf.getBuffer();
				// The same sample goes into both channels, low byte first.
				b[4 * i] = b[4 * i + 2] = (byte) s;
				b[4 * i + 1] = b[4 * i + 3] = (byte) (s >> 8);
			}
			buf.setOffset(0);
			// The length follows n, so the last buffer hands on only 4800 bytes.
			buf.setLength(n * 4);
			track.writeNextTrackSample(buf);
		}
		track.close();
		return f;
	}

	@Test
	public void exportedOggReadsBackWithItsFormatAndLength() throws Exception {
		File f = export();
		ReadableMediaTrack track = (ReadableMediaTrack) MediaManager.getRSpoolableAudioTrack(f.toURI().toURL(), null);
		AudioFormat format = (AudioFormat) track.getFormat();
		assertEquals(2, format.getChannels());
		assertEquals(44100, format.getFramerate());
		// Length in milliseconds: 2000 ±25.
		assertEquals(2000, track.getLength(), 25);
		MediaBuffer buf = new MediaBuffer(3000 * 4, format);
		long bytes = 0;
		int n;
		while ((n = track.getNextTrackSample(buf)) > 0)
			bytes += n;
		// 88200 × 4 = 352800 bytes are expected, within 1024 frames.
		assertEquals(88200 * 4, bytes, 1024 * 4);
		track.close();
	}

	@Test
	public void idTagsSurviveSaveAndReopen() throws Exception {
		File f = export();
		ChangeableTags tags = GuiIO.getTags(f);
		GuiIO.getIdTag(tags, "f4Title").setText("Interview mit Jürgen");
		GuiIO.getIdTag(tags, "f4Date").setText("2026-12-12");
		// save writes to the file, and the tags are then read from disk again by a second getTags.
		tags.save();

		ChangeableTags read = GuiIO.getTags(f);
		assertEquals("Interview mit Jürgen", GuiIO.getIdTag(read, "f4Title").getText());
		assertEquals("2026-12-12", GuiIO.getIdTag(read, "f4Date").getText());
		// the audio is still there
		assertEquals(2000, MediaManager.getRSpoolableAudioTrack(f.toURI().toURL(), null).getLength(), 25);
	}

	@Test
	public void otherFilesAreRefused() throws Exception {
		File wav = tmp.newFile("not.ogg");
		// 64 zero bytes, so the file holds no Ogg stream.
		Files.write(wav.toPath(), new byte[64]);
		try {
			// The constructor must throw IOException, and fail() catches the case where it returns
			// normally.
			new DecoderOggAudioTrack(wav, null);
			fail();
		} catch (IOException expected) {
		}
		try {
			new OggTagEdit(wav, 0);
			fail();
		} catch (IOException expected) {
		}
	}
}
