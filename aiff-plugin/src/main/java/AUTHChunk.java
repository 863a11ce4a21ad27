/*
 * Text chunk named "AUTH". Its static readChunk checks a header that was already read against that
 * name, then reads the text behind it into a new AUTHChunk.
 */
import java.io.DataInput;
import java.io.IOException;

class AUTHChunk extends TextChunk{

	public AUTHChunk()
	throws ChunkException{
 		super("AUTH");
	}

	public AUTHChunk(ChunkHeader chunkheader)
	throws ChunkException{
		super(chunkheader,"AUTH");
	}

	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input)
	throws IOException, ChunkException{
		return readChunk(chunkheader,new AUTHChunk(chunkheader),input);	
	}
}
