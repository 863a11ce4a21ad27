/*
 * Text chunk named "NAME". Its static readChunk checks a header that was already read against that
 * name, then reads the text behind it into a new NAMEChunk.
 */
import java.io.DataInput;
import java.io.IOException;

class NAMEChunk extends TextChunk{

	public NAMEChunk()
	throws ChunkException{
 		super("NAME");
	}

	public NAMEChunk(ChunkHeader chunkheader)
	throws ChunkException{
		super(chunkheader,"NAME");
	}

	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input)
	throws IOException, ChunkException{
		return readChunk(chunkheader,new NAMEChunk(chunkheader),input);
	}
}
