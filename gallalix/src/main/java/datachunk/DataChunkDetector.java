/*
 * Reads the header of a RIFF/WAVE file and walks its chunks until it has parsed both a broadcast
 * extension ("bext") chunk and a format chunk, then exposes their fields. The constructor drives
 * everything. WaveHeader checks the first 12 bytes, and each Chunk then reads an 8-byte id and
 * length from the same stream. The id decides whether BEXTChunk or FMTChunk reads the body, or
 * whether the body is skipped. All multi-byte numbers go through the two little-endian converters,
 * and the public getters read from the parsed chunks.
 */
package datachunk;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataChunkDetector {
	private File file;
	private WaveHeader header;
	/**
	 * Set by the constructor, which throws unless both this and fmtchunk were found, so the
	 * getters can rely on them.
	 */
	private BEXTChunk bextchunk;
	private FMTChunk fmtchunk;

	/*
	 * Small Private classes
	 */

	private class WaveHeader {
		private byte[] firstFourBytes = new byte[4];
		/**
		 * RIFF size field, kept as an unsigned 32-bit value.
		 */
		private long length;
		private byte[] secondFourBytes = new byte[4];

		private WaveHeader(InputStream in) throws IOException, EOFException {
			byte temp[] = new byte[4];

			if (in.read(firstFourBytes) != 4) {
				throw new EOFException();
			}

			if (4 != in.read(temp)) {
				throw new EOFException();
			}

			// read length of the file
			length = methodConvertLitBigInt(temp);
			// Unsigned fix-up: a stored 0xFFFFFFF0 converts to -16, and adding 2^32 gives
			// 4294967280.
			if (length < 0)
				length = length + 4294967296L;

			if (in.read(secondFourBytes) != 4) {
				throw new EOFException();
			}

			// checking whether the header is valid by comparing with the
			// strings
			// "RIFF" and "WAVE".
			byte compBytes1[] = { 0x52, 0x49, 0x46, 0x46 };
			// Any mismatch in the id bytes rejects the file before any chunk is read.
			for (int i = 0; i < compBytes1.length; i++) {
				if (compBytes1[i] != firstFourBytes[i]) {
					throw new IOException("unable to open wave file");
				}
			}
			byte compBytes2[] = { 0x57, 0x41, 0x56, 0x45 };
			for (int i = 0; i < compBytes2.length; i++) {
				if (compBytes2[i] != secondFourBytes[i]) {
					throw new IOException("unable to open wave file");
				}
			}
		}

		public long getLength() {
			return length;
		}
	}

	/**
	 * Generic chunk header: the 4-byte id and the chunk's total size including its 8 header bytes.
	 * The copy constructor lets a subclass reuse a header that has already been read, because the
	 * stream has moved past it.
	 */
	private class Chunk {
		private byte[] detect = new byte[4];
		private long length = 0;

		public Chunk(Chunk chunk) {
			// Shares the same id array with the source chunk rather than copying it.
			detect = chunk.detect;
			length = chunk.length;
		}

		public Chunk(InputStream in) throws IOException, EOFException {
			byte temp[] = new byte[4];
			detect = new byte[4];
			if (4 != in.read(detect)) {
				throw new EOFException();
			}
			if (4 != in.read(temp)) {
				throw new EOFException();
			}
			// the length is stored as unsigned, so if we read a negative
			// value in signed format
			// we have to add 2^32
			length = methodConvertLitBigInt(temp);
			if (length < 0)
				length = length + 4294967296L;
			// The stored length counts only the body, so adding the 8 header bytes makes getLength
			// the full chunk size. For example, a body of 602 gives 610, and the subclasses and
			// the scan loop subtract getHeaderLength from it again.
			length += 8L;
		}

		public long getLength() {
			return length;
		}

		public int getHeaderLength() {
			return 8;
		}

		public byte[] getHeader() {
			return detect;
		}

		public String getStringHeader() {
			// Decodes the id with the platform default charset; the scan compares the result
			// against the ids it knows.
			return new String(detect);
		}
	}

	/**
	 * The fixed fields read here take 256+32+32+10+8+4+4 = 346 bytes; the rest of the chunk is
	 * skipped.
	 */
	private class BEXTChunk extends Chunk {
		private String description;
		private String originator;
		private String originatorReference;
		private String originationDate;
		private String originationTime;
		private int timeReferenceLow;
		private int timeReferenceHigh;

		public BEXTChunk(Chunk header, InputStream in) throws IOException,
				EOFException {
			// Must be built right after its header is read, so that the stream sits at the start
			// of the body.
			super(header);

			byte temp[] = new byte[256];

			if (256 != in.read(temp)) {
				throw new EOFException();
			}
			// Every string keeps its full fixed width, including any trailing NULs; the outer
			// getters cut at the first NUL.
			description = new String(temp);

			if (32 != in.read(temp, 0, 32)) {
				throw new EOFException();
			}
			originator = new String(temp, 0, 32);

			if (32 != in.read(temp, 0, 32)) {
				throw new EOFException();
			}
			originatorReference = new String(temp, 0, 32);

			if (10 != in.read(temp, 0, 10)) {
				throw new EOFException();
			}
			originationDate = new String(temp, 0, 10);

			if (8 != in.read(temp, 0, 8)) {
				throw new EOFException();
			}
			originationTime = new String(temp, 0, 8);

			if (4 != in.read(temp, 0, 4)) {
				throw new EOFException();
			}
			// The 64-bit time reference is stored as a low and a high 32-bit half, low first.
			timeReferenceLow = methodConvertLitBigInt(temp);

			if (4 != in.read(temp, 0, 4)) {
				throw new EOFException();
			}
			timeReferenceHigh = methodConvertLitBigInt(temp);

			// skipping rest of chunk
			if (getLength() - getHeaderLength() < 346L) {
				throw new IOException("wrong file format");
			}
			long skiplength = getLength() - getHeaderLength() - 346L;
			in.skip(skiplength);
		}

		public String getDescription() {
			return description;
		}

		public String getOriginationDate() {
			return originationDate;
		}

		public String getOriginationTime() {
			return originationTime;
		}

		public String getOriginator() {
			return originator;
		}

		public String getOriginatorReference() {
			return originatorReference;
		}

		public long getTimeReference() {
			// Masking the low half treats it as unsigned, so a low half of -1 with a high half of
			// 0 gives 4294967295 rather than -1.
			return ((long) timeReferenceHigh << 32)
					+ ((4294967296L + timeReferenceLow) & 0xffffffffL);
		}
	}

	/**
	 * Reads the first 12 bytes of the format body (format tag, channel count, sample rate, average
	 * byte rate) and skips whatever follows.
	 */
	private class FMTChunk extends Chunk {
		private int wFormatTag;
		private int nChannels;
		private int nSamplesPerSec;
		private int nAvgBytesPerSec;

		public FMTChunk(Chunk header, InputStream in) throws IOException,
				EOFException {
			super(header);

			byte temp[] = new byte[4];

			if (2 != in.read(temp,0,2)) {
				throw new EOFException();
			}
			wFormatTag = methodConvertLitBigShort(temp);

			if (2 != in.read(temp,0,2)) {
				throw new EOFException();
			}
			nChannels = methodConvertLitBigShort(temp);

			if (4 != in.read(temp,0,4)) {
				throw new EOFException();
			}
			nSamplesPerSec = methodConvertLitBigInt(temp);

			if (4 != in.read(temp,0,4)) {
				throw new EOFException();
			}
			nAvgBytesPerSec = methodConvertLitBigInt(temp);

			// skipping rest of chunk
			if (getLength() - getHeaderLength() < 12L) {
				throw new IOException("wrong file format");
			}
			long skiplength = getLength() - getHeaderLength() - 12L;
			in.skip(skiplength);
		}

		public int getNAvgBytesPerSec() {
			return nAvgBytesPerSec;
		}

		public int getNChannels() {
			return nChannels;
		}

		public int getNSamplesPerSec() {
			return nSamplesPerSec;
		}

		public int getWFormatTag() {
			return wFormatTag;
		}
	}

	/*
	 * These Methods convert byte arrays (little endian) to signed integers
	 * Assumes int is bigendian format
	 */

	private int methodConvertLitBigInt(byte array[]) {
		// Byte 3 is shifted with its sign, so it carries the sign of the result; the lower three
		// bytes are masked to 0..255. Bytes 0x10,0,0,0 give 16, and 0xF0,0xFF,0xFF,0xFF give -16.
		int result = (array[3] << 24) + ((0xff & (256 + array[2])) << 16)
				+ ((0xff & (256 + array[1])) << 8) + (0xff & (256 + array[0]));
		return result;
	}

	private int methodConvertLitBigShort(byte array[]) {
		// Works the same way for two bytes: the high byte keeps its sign, so results range from
		// -32768 to 32767, and bytes 0x01,0x00 give 1.
		int result = (array[1] << 8) + (0xff & (256 + array[0]));
		return result;
	} 

	public DataChunkDetector(String name) throws IOException {
		// Starts at the 12 header bytes already read and grows by each chunk's full size plus any
		// pad byte. The loop ends once this is no longer below the RIFF size, or once both chunks
		// have been found.
		long detectLength = 12L;
		boolean FMTsuccess = false;
		boolean BMFsuccess = false;
		file = new File(name);
		FileInputStream fin = new FileInputStream(file);
		try {
			header = new WaveHeader(fin);
			// Prints the RIFF size, and then each chunk's length and id, to standard output.
			System.out.println(header.getLength());
			Chunk chunk;
			// try to find fmt and bext
			while (header.getLength() > detectLength
					&& (!(FMTsuccess && BMFsuccess))) {
				chunk = new Chunk(fin);
				System.out.println(chunk.getLength());
				System.out.println(chunk.getStringHeader());
				boolean known = false;
				// "bext" must match all four id bytes, while the format chunk is matched on its
				// first three only.
				if (chunk.getStringHeader().equals("bext")) {
					known = true;
					BMFsuccess = true;
					bextchunk = new BEXTChunk(chunk, fin);
				}
				if (chunk.getStringHeader().substring(0, 3).equals("fmt")) {
					known = true;
					FMTsuccess = true;
					fmtchunk = new FMTChunk(chunk, fin);
				}
				// skip the body of chunks that are not parsed
				if (!known) {
					// Skipping the body leaves the stream at the next chunk's header.
					fin.skip(chunk.getLength() - chunk.getHeaderLength());
				}
				detectLength += chunk.getLength();
				// a chunk of odd length is followed by a pad byte
				if (chunk.getLength() % 2 == 1) {
					fin.skip(1);
					detectLength++;
				}
			}
		} finally {
			fin.close();
		}

		// The stream is already closed here, also after a failed read, so a missing chunk is
		// reported without leaking the file.
		if (!BMFsuccess)
			throw new IOException("unable to find Broadcast Extension Chunk");
		if (!FMTsuccess)
			throw new IOException("unable to find format Chunk");
	}

	public String getDescription() {
		String result = bextchunk.getDescription();
		// Cuts the text at the first NUL padding byte; when there is no NUL, the whole fixed-width
		// string is returned.
		int endpos = result.indexOf(0);
		if (endpos < 0)
			endpos = result.length();
		return result.substring(0, endpos);
	}

	public String getOriginationDate() {
		String result = bextchunk.getOriginationDate();
		// Trims at the first NUL, the same way as getDescription.
		int endpos = result.indexOf(0);
		if (endpos < 0)
			endpos = result.length();
		return result.substring(0, endpos);
	}

	public String getOriginationTime() {
		String result = bextchunk.getOriginationTime();
		// Trims at the first NUL, the same way as getDescription.
		int endpos = result.indexOf(0);
		if (endpos < 0)
			endpos = result.length();
		return result.substring(0, endpos);
	}

	public String getOriginator() {
		String result = bextchunk.getOriginator();
		// Trims at the first NUL, the same way as getDescription.
		int endpos = result.indexOf(0);
		if (endpos < 0)
			endpos = result.length();
		return result.substring(0, endpos);
	}

	public String getOriginatorReference() {
		String result = bextchunk.getOriginatorReference();
		// Trims at the first NUL, the same way as getDescription.
		int endpos = result.indexOf(0);
		if (endpos < 0)
			endpos = result.length();
		return result.substring(0, endpos);
	}

	public long getTimeReference() {
		// Integer division turns the sample count into whole seconds at the file's sample rate:
		// 96000 samples at 48000 per second give 2, and so do 100000.
		return bextchunk.getTimeReference() / fmtchunk.getNSamplesPerSec();
	}

	

}
