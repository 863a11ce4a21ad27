/*
 * Holds the SSND chunk header: name, length, the offset to the first frame and the block size,
 * both non-negative. Reading with a COMM chunk also builds the AudioData that reads and writes the
 * frames, so the COMM chunk must be read first. writeChunk writes only these header fields, not
 * the frames.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class SSNDChunk extends ChunkHeader{

	private int offset;
	private int blocksize;

	private AudioData adata;

	public SSNDChunk()
	throws ChunkException{
    	super();
    	super.setChunkName("SSND");
		offset = 0;
		blocksize = 0;
    }

	/**
	 * Offset and block size keep their default 0 until they are read.
	 */
	public SSNDChunk(ChunkHeader chunkheader)
	throws ChunkException{
		super(chunkheader);
		if(!(equalsChunkName("SSND")))
	    	throw new ChunkException("no ssnd header");
    }


	/**
	 * The name stays "SSND"; a chunk read with another name is refused.
	 */
	public void setChunkName(String chunkname)
	throws ChunkException{
		if(!(chunkname.equals("SSND"))) throw new ChunkException("no ssnd header");
	}

	public int getOffset(){
		return offset;
    }

    public void setOffset(int offset)
    throws ChunkException{
		if(offset < 0)
	     		throw new ChunkException("offset to small");
	     	this.offset = offset;
	}

	public int getBlockSize(){
		return blocksize;
	}

	public void setBlockSize(int blocksize)
	throws ChunkException{
		if(blocksize < 0)
	    	throw new ChunkException("blocksize to small");
		this.blocksize = blocksize;
	}

	public AudioData getAudioData(){
		return adata;
    }    

	public void readChunk(DataInput input)
    	throws IOException, ChunkException{
		super.readChunk(input);
		if(!(equalsChunkName("SSND")))
	    	throw new ChunkException("no ssnd header");
		setOffset(input.readInt());
		setBlockSize(input.readInt());
    }

	public void readChunk(DataInput input, COMMENChunk cchunk)
    	throws IOException, ChunkException{
		readChunk(input);
		// AudioData skips the offset from the current stream position, so it must be built right
		// after the two ints above are read.
		adata = new AudioData(input, cchunk,this);
	}

	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input)
    	throws IOException, ChunkException{
	    // The header is already read; only offset and block size follow it in the stream.
	    SSNDChunk ssnd = new SSNDChunk(chunkheader);
		ssnd.setOffset(input.readInt());
		ssnd.setBlockSize(input.readInt());
		return ssnd;
	}

	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input, COMMENChunk cchunk)
    	throws IOException, ChunkException{
		// The cast holds because readChunk above always returns an SSNDChunk.
		SSNDChunk ssnd = (SSNDChunk)readChunk(chunkheader, input);
		ssnd.adata = new AudioData(input,cchunk,ssnd);
		return ssnd;

	}

	public void writeChunk(DataOutput output)
    	throws IOException, ChunkException{
		super.writeChunk(output);
		output.writeInt(offset);
		output.writeInt(blocksize);
	}	
}
