/*
 * Reads and writes the outer header of an AIFF file: the chunk name, which must be "FORM", its
 * length, and a four-byte form type, which must be "AIFF". The instance readChunk reads all of it
 * from the stream. The static readChunk takes a header whose name and length were already read,
 * and reads only the type. writeChunk writes the inherited name and length, then the type.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class AIFFFORMHeader extends ChunkHeader{

   private String ftype = null;

	public AIFFFORMHeader()
	throws ChunkException{
		super();
		super.setChunkName("FORM");
		ftype = "AIFF";
	}

    public AIFFFORMHeader(ChunkHeader chunkheader)
	throws ChunkException{
		super(chunkheader);
		if(!(equalsChunkName("FORM"))) throw new ChunkException("no form header");
		ftype = "AIFF";
    }

    public String getType(){
		return ftype;
    }

	/**
	 * The name set in the constructor stays "FORM"; a header read with another name is refused.
	 */
	public void setChunkName(String chunkname)
	throws ChunkException{
		if(!(chunkname.equals("FORM"))) throw new ChunkException("no form header");
	}

	public void readChunk(DataInput input)
    	throws IOException, ChunkException{
		// super.readChunk passes the name through the overridden setChunkName, so a name other
		// than "FORM" already fails during the header read.
		super.readChunk(input);
		if(!(equalsChunkName("FORM"))) throw new ChunkException("no form header");
		byte[] buffer = new byte[4];
		input.readFully(buffer);
		// new String(buffer) decodes the four bytes with the platform default charset before
		// comparing them with "AIFF".
		String ftype = new String(buffer);
		if(!(ftype.equals("AIFF")))
	    	throw new ChunkException("no aiff file");
		this.ftype = ftype;
    }

	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input)
    	throws IOException, ChunkException{
	    // The constructor refuses a header whose name does not start with "FORM" before any type
	    // bytes are read.
	    AIFFFORMHeader formheader = new AIFFFORMHeader(chunkheader);
		byte[] buffer = new byte[4];
		input.readFully(buffer);
		formheader.ftype = new String(buffer);
		if(!(formheader.ftype.equals("AIFF")))
	    	throw new ChunkException("no aiff file");
		return formheader;
    }

	public void writeChunk(DataOutput output)
    	throws IOException, ChunkException{
		super.writeChunk(output);
		output.write(ftype.getBytes());
    }
}
