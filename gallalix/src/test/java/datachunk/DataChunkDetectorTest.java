/*
 * Builds small RIFF WAVE files in a temporary folder from hand-made chunks and checks that
 * DataChunkDetector reports the bext time reference in seconds, together with the description,
 * whether the fmt chunk comes before or after bext. It also checks that a file without a bext
 * chunk is refused. The fmt rate of 48000 is the divisor that turns the stored sample count into
 * seconds.
 */
package datachunk;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataChunkDetectorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] fmt() {
		// An 8-byte chunk header, then 16 bytes of PCM format: format 1, 2 channels, 48000 Hz,
		// byte rate 192000 (48000 × 2 channels × 2 bytes), block align 4 and 16 bits.
		ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
				.putInt(48000).putInt(192000).putShort((short) 4).putShort((short) 16);
		return b.array();
	}

	/** A bext chunk of version 1 (602 bytes) with a coding history behind it, and the pad byte of an odd one. */
	static byte[] bext(long timeReference, String history) {
		// The header, the 602 fixed bytes and the history, plus one pad byte when the history
		// length is odd. For example, "A=PCM,F=48000\r\n" has 15 characters, so the buffer is 626
		// bytes, while the size field says 617.
		ByteBuffer b = ByteBuffer.allocate(8 + 602 + history.length() + history.length() % 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("bext".getBytes()).putInt(602 + history.length());
		b.put("an interview".getBytes());
		// The time reference is a 64-bit sample count at offset 338 of the chunk data, followed by
		// version 1. All unwritten fields stay zero from allocate.
		b.position(8 + 338).putLong(timeReference).putShort((short) 1);
		b.position(8 + 602);
		b.put(history.getBytes());
		return b.array();
	}

	File wave(byte[]... chunks) throws Exception {
		// Starts at 4 to count "WAVE", because the RIFF size excludes its own 8-byte header.
		int size = 4;
		for (byte[] c : chunks)
			size += c.length;
		ByteBuffer b = ByteBuffer.allocate(8 + size).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(size).put("WAVE".getBytes());
		for (byte[] c : chunks)
			b.put(c);
		File f = tmp.newFile();
		Files.write(f.toPath(), b.array());
		return f;
	}

	static byte[] data() {
		return new byte[] { 'd', 'a', 't', 'a', 4, 0, 0, 0, 0, 0, 0, 0 };
	}

	@Test
	public void timeReferenceInSecondsWhicheverChunkComesFirst() throws Exception {
		// 3600 s at 48 kHz
		long samples = 3600L * 48000;
		// 3600 × 48000 = 172800000 samples, expected back as 3600 seconds.
		File fmtFirst = wave(fmt(), bext(samples, "A=PCM,F=48000,W=16,M=stereo\r\n"), data());
		// Puts bext before fmt, so the sample rate is only read after the time reference.
		File bextFirst = wave(bext(samples, "A=PCM,F=48000\r\n"), fmt(), data());
		for (File f : new File[] { fmtFirst, bextFirst }) {
			DataChunkDetector d = new DataChunkDetector(f.getPath());
			assertEquals(3600L, d.getTimeReference());
			assertEquals("an interview", d.getDescription());
		}
	}

	@Test(expected = java.io.IOException.class)
	public void fileWithoutBextIsRefused() throws Exception {
		new DataChunkDetector(wave(fmt(), data()).getPath());
	}
}
