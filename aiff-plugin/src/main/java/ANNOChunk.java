/*
 * Text chunk named "ANNO". Its static readChunk checks a header that was already read against that
 * name, then reads the text behind it into a new ANNOChunk.
 */
import java.io.DataInput;
import java.io.IOException;

class ANNOChunk extends TextChunk{

	public ANNOChunk()
	throws ChunkException{
 		super("ANNO");
	}

	public ANNOChunk(ChunkHeader chunkheader)
	throws ChunkException{
		super(chunkheader,"ANNO");
	}

	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input)
	throws IOException, ChunkException{
		return readChunk(chunkheader,new ANNOChunk(chunkheader),input);
	}
}
