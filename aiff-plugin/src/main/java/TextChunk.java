/*
 * Base for chunks whose body is text. The name is fixed at construction, and setChunkName and
 * setLength are emptied so reading cannot overwrite the name and the length follows the text. Text
 * is read and written as ISO-8859-1. A body of odd length is followed by one pad byte, which is
 * skipped on read and written as zero on write.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

abstract class TextChunk extends ChunkHeader{
	
	private String text;

	public TextChunk(String chunkname)
	throws ChunkException{
		// super.setChunkName is called because this class's own override does nothing.
		super.setChunkName(chunkname);
	}

	public TextChunk(ChunkHeader chunkheader, String chunktext)
	throws ChunkException{
		super(chunkheader);
		if(!(equalsChunkName(chunktext)))
	    	throw new ChunkException("no " + chunktext + " header");
	}

	public void setChunkName(String chunkname){
	}

	public void setLength(int length){
	}

	public void setText(String text){
		this.text = text;
		// The length is the character count, which equals the byte count: the text is read and
		// written as ISO-8859-1, one byte a character.
		super.setLength(text.length());
	}

	public String getText(){
		return text;
	}

	public void readChunk(DataInput input)
	throws IOException, ChunkException{
		
		String chunkname = getChunkName();
		
		super.readChunk(input);
		if(!(equalsChunkName(chunkname)))
	    	throw new ChunkException("no " + getChunkName() + " header");
	    
		byte buf[] = readData(input, getLength());
		
		text = new String(buf, "ISO-8859-1");
	}

	private static byte[] readData(DataInput input, int length)
	throws IOException, ChunkException{
		if(length < 0)
			throw new ChunkException("wrong chunk length");
		// With a RandomAccessFile, a length larger than the bytes left fails before anything is
		// allocated.
		if(input instanceof RandomAccessFile){
			RandomAccessFile rfile = (RandomAccessFile)input;
			if(length > rfile.length() - rfile.getFilePointer())
				throw new EOFException();
		}
		// Reading in pieces of at most 8192 bytes ties memory to bytes actually read: 20000 bytes
		// arrive as 8192, 8192 and 3616. A length of 0 returns an empty array.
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

	/**
	 * Returns null; each subclass hides it with its own static readChunk.
	 */
	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input)
	throws IOException, ChunkException{
		return null;
	}

	public static ChunkHeader readChunk(ChunkHeader chunkheader,
		TextChunk textchunk, DataInput input)
	throws IOException, ChunkException{
		// chunkheader must already hold the name and length read from the stream, and its length
		// sets how many bytes are read.
		if(!(chunkheader.equalsChunkName(textchunk.getChunkName())))
	    	throw new ChunkException("no " + textchunk.getChunkName() + " header");
		

		byte buf[] = readData(input, chunkheader.getLength());
	
		textchunk.setText(new String(buf, "ISO-8859-1"));
		return textchunk;
		}

	public void writeChunk(DataOutput output)
	throws IOException, ChunkException{
		super.writeChunk(output);
		output.write(text.getBytes("ISO-8859-1"));
		// a chunk of odd length is followed by a pad byte
		if(text.length() % 2 == 1)
			output.write(0);
	}
}
