/*
 * Text chunk named "(c) ", with a trailing space filling the four-byte name. A header that was
 * already read is accepted when its name starts with "(c)", and the text behind it is read into a
 * new CopyChunk.
 */
import java.io.DataInput;
import java.io.IOException;

class CopyChunk extends TextChunk{

	public CopyChunk()
	throws ChunkException{
 		super("(c) ");
	}

	public CopyChunk(ChunkHeader chunkheader)
	throws ChunkException{
		super(chunkheader,"(c)");
	}

	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input)
	throws IOException, ChunkException{
		return readChunk(chunkheader,new CopyChunk(chunkheader),input);	
	}
}
