/*
 * Builds AIFF files byte by byte, or through the plugin's export and tag saving, then reads them
 * back through MediaManager and walks their chunk headers directly. The static chunk helper lays
 * out each chunk with its pad byte, and chunkIds walks a finished file, checking the container
 * length and that every chunk starts at an even offset. The plugin must be loaded before any test,
 * which register does, and export, pcm and readAll come from AIFFPluginTest.
 */
import static org.junit.Assert.*;

import gallalix.media.MediaManager;
import gallalix.media.util.ChangeableTags;
import gallalix.media.util.Tags;
import gallalix.util.plugin.PluginManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Files made elsewhere, tags and files written over: chunk padding, ids, text and length. */
public class AIFFChunkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void register() throws Exception {
		// Registers the plugin so that MediaManager can find readers and creators for aif files,
		// which every test depends on.
		PluginManager.loadPlugin(gallalixAIFFPlugin.class);
	}

	/**
	 * Writes four id bytes, a big-endian length of the unpadded body, the body, and one zero pad
	 * byte when the length is odd, so a 3-byte body takes 4+4+3+1 = 12 bytes.
	 */
	static void chunk(DataOutputStream out, String id, byte[] body) throws Exception {
		out.writeBytes(id);
		out.writeInt(body.length);
		out.write(body);
		if (body.length % 2 == 1)
			out.write(0);
	}

	/** The chunk ids of an AIFF file, walking the chunks with their pad bytes. */
	static List<String> chunkIds(File f) throws Exception {
		List<String> ids = new ArrayList<>();
		try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
			// Fails unless the first int matches the expected magic value and the next int, the
			// container length, equals the file length minus its own 8-byte header; a wrong magic
			// gives -1 and also fails.
			assertEquals(f.length() - 8, r.readInt() == 0x464f524d ? r.readInt() : -1);
			// Skips the form type word so that the loop starts at the first chunk.
			r.readInt();
			while (r.getFilePointer() < r.length()) {
				assertEquals("chunk at even offset", 0, r.getFilePointer() % 2);
				byte[] id = new byte[4];
				r.readFully(id);
				ids.add(new String(id, "ISO-8859-1"));
				int len = r.readInt();
				// Jumps over the body and, for odd lengths, the pad byte: len & 1 is 1 only for
				// odd len, so a 5-byte body advances 6.
				r.seek(r.getFilePointer() + len + (len & 1));
			}
		}
		return ids;
	}

	@Test
	public void oddChunksMadeElsewhereAreRead() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		// The form type goes first in the body, whose size later becomes the container length.
		out.writeBytes("AIFF");
		chunk(out, "NAME", "Tom".getBytes());
		// COMM: 2 channels, 1 frame, 16 bits, 44100 Hz as 80-bit extended
		chunk(out, "COMM", new byte[] { 0, 2, 0, 0, 0, 1, 0, 16, 0x40, 0x0e, (byte) 0xac, 0x44, 0, 0, 0, 0, 0, 0 });
		chunk(out, "SSND", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4 });
		// An unknown id with an odd 3-byte body placed before AUTH, so the reader must honour the
		// pad byte to find the next chunk.
		chunk(out, "NAM2", "odd".getBytes());
		chunk(out, "AUTH", "Jones".getBytes());
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(file);
		f.writeBytes("FORM");
		f.writeInt(body.size());
		f.write(body.toByteArray());
		File aif = tmp.newFile("made.aif");
		Files.write(aif.toPath(), file.toByteArray());

		Tags tags = MediaManager.getTags(aif.toURI().toURL());
		assertEquals("Tom", tags.getName().getText());
		assertEquals("Jones", tags.getAuthor().getText());
	}

	@Test
	public void tagsWithNonAsciiTextSurviveAndChunksStayAligned() throws Exception {
		File aif = new File(tmp.getRoot(), "tags.aif");
		// 1001 frames of 4 bytes each as the file whose tags are changed.
		AIFFPluginTest.export(aif, AIFFPluginTest.pcm(1001));
		ChangeableTags tags = MediaManager.getChangeableTags(aif.toURI().toURL());
		// A non-ASCII character, so the saved text is not plain ASCII and must still read back
		// equal.
		tags.getChName().setText("Müller");
		tags.getChAuthor().setText("Ann");
		tags.getChCopyright().setText("CC");
		tags.save();

		Tags read = MediaManager.getTags(aif.toURI().toURL());
		assertEquals("Müller", read.getName().getText());
		assertEquals("Ann", read.getAuthor().getText());
		List<String> ids = chunkIds(aif);
		// The saved tags must appear as chunks of their own; the id list is printed when the check
		// fails.
		assertTrue(ids.toString(), ids.contains("(c) ") && ids.contains("AUTH") && ids.contains("NAME"));
		// Saving tags must leave the sample data unchanged.
		assertArrayEquals(AIFFPluginTest.pcm(1001), AIFFPluginTest.readAll(aif));
		// a new free tag is typed as the free tags read from a file
		assertEquals(2, tags.getChTag("freetag").getType());
	}

	@Test
	public void exportOverALongerFileLeavesNoTail() throws Exception {
		File aif = new File(tmp.getRoot(), "over.aif");
		AIFFPluginTest.export(aif, AIFFPluginTest.pcm(8000));
		// Writing 100 frames over an 8000-frame file: chunkIds fails if bytes of the longer file
		// remain, because the container length would no longer match the file length.
		AIFFPluginTest.export(aif, AIFFPluginTest.pcm(100));
		chunkIds(aif);
		assertEquals(AIFFPluginTest.pcm(100).length, AIFFPluginTest.readAll(aif).length);
	}
}
