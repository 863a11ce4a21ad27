/*
 * Keeps the raw body of a chunk the plugin does not interpret, so it can be written back
 * unchanged. The body is read with the same length checks and pad-byte rule as text chunks.
 * writeChunk writes the header, then the bytes, then a zero pad byte when the length is odd.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

class UnknownChunk extends ChunkHeader{

	private byte[] buffer;

	public UnknownChunk(){
	}

	public UnknownChunk(ChunkHeader chunkheader)
	throws ChunkException{
		super(chunkheader);
		// This allocation is replaced when the body is read.
		buffer = new byte[chunkheader.getLength()];
	}

	public byte[] getBuffer(){
		return buffer;
	}

	public void readChunk(DataInput input)
	throws IOException, ChunkException{
		super.readChunk(input);
		// size the buffer to the length of the header just read
		buffer = readData(input, getLength());
	}

	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input)
	throws IOException, ChunkException{
		// Reading before construction means a negative or oversized length fails with
		// ChunkException or EOFException instead of during the constructor's allocation.
		byte[] data = readData(input, chunkheader.getLength());
		UnknownChunk unknownchunk = new UnknownChunk(chunkheader);
	    unknownchunk.buffer = data;
	    return unknownchunk;
	}

	private static byte[] readData(DataInput input, int length)
	throws IOException, ChunkException{
		if(length < 0)
			throw new ChunkException("wrong chunk length");
		if(input instanceof RandomAccessFile){
			RandomAccessFile rfile = (RandomAccessFile)input;
			if(length > rfile.length() - rfile.getFilePointer())
				throw new EOFException();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] part = new byte[Math.min(length, 8192)];
		while(out.size() < length){
			int n = Math.min(length - out.size(), part.length);
			input.readFully(part, 0, n);
			out.write(part, 0, n);
		}
		// skip the pad byte behind a chunk of odd length
		if(length % 2 == 1)
			input.skipBytes(1);
		return out.toByteArray();
	}

	public void writeChunk(DataOutput output)
	throws IOException, ChunkException{
		super.writeChunk(output);
		output.write(buffer);
		if(buffer.length % 2 == 1)
			output.write(0);
	}
}
