/*
 * Holds the COMM chunk of an AIFF file: channel count, number of sample frames, sample size in
 * bits and sample rate. The body is fixed at 18 bytes: 2 for channels, 4 for frames, 2 for sample
 * size and 10 for the rate as an 80-bit float. Headers with any other length are refused. Defaults
 * are 2 channels, 44100 and 16 bits, each setter checks its range, and reading goes through the
 * setters so bad file values raise ChunkException.
 */
import gallalix.util.MathTool;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class COMMENChunk extends ChunkHeader{

	private int channels;
	private int numSampleFrames;
	private int sampleSize;
	private long sampleRate;

	public COMMENChunk()
	throws ChunkException{
		super();
		super.setChunkName("COMM");
		// super.setLength is called directly because this class's own setLength does nothing.
		super.setLength(18);
		channels = 2;
		sampleRate = 44100;
		sampleSize = 16;
	}

    public COMMENChunk(ChunkHeader chunkheader)
	throws ChunkException{
		super(chunkheader);
		if(!(equalsChunkName("COMM")))
	    	throw new ChunkException("is not common chunk");
		if(super.getLength()!=18)
	    	throw new ChunkException("is not common chunk");
		channels = 2;
		sampleRate = 44100;
		sampleSize = 16;
    }

	/**
	 * The name stays "COMM"; a chunk read with another name is refused. setLength is left empty
	 * so the length stays 18.
	 */
	public void setChunkName(String chunkname)
	throws ChunkException{
		if(!(chunkname.equals("COMM"))) throw new ChunkException("is not common chunk");
	}

	public void setLength(int length){
	}

	public int getChannels(){
		return channels;
    }

    public void setChannels(int channels)
    throws ChunkException{
	     	// readShort returns a signed value, so a count above 32767 in the file arrives
	     	// negative and is refused here.
	     	if((channels <= 0) || (channels >= 65536))
	     		throw new ChunkException("wrong number of channels");
	     	this.channels = channels;
	}

	public int getSampleFrames(){
		return numSampleFrames;
	}

	public void setSampleFrames(int frames)
	throws ChunkException{
		if(frames < 0)
	    	throw new ChunkException("wrong number of frames");
		numSampleFrames = frames;
		}

	public int getSampleSize(){
		return sampleSize;
    }
    
	public void setSampleSize(int sampleSize)
			throws ChunkException{
		if((sampleSize < 1) || (sampleSize > 32))
	    	throw new ChunkException("wrong sample size");
		this.sampleSize = sampleSize;
    }
    
    public int getSSNDSampleSize(){
    	
    	// Turns bits into the whole bytes each sample takes in SSND data: 8 bits give 1, 12 or 16
    	// give 2, 24 gives 3, and anything above 24 gives 4.
    	if(sampleSize<9) return 1;
    	if(sampleSize<17) return 2;
    	if(sampleSize<25) return 3;
    	return 4;    
    }

	public double getSampleRate(){
		return sampleRate;
	}

	public void setSampleRate(long sampleRate)
	throws ChunkException{
		if(sampleRate < 0)
	    	throw new ChunkException("wrong sample rate");
		if(sampleRate > 300000)
	    	throw new ChunkException("sample rate >300000 (not supported)");
		
		this.sampleRate = sampleRate;
	}

	public void readChunk(DataInput input)
    throws IOException, ChunkException{

		byte buf[] = new byte[10];
		
		// The name goes through the overridden setChunkName, so a name other than "COMM" fails
		// during the header read.
		super.readChunk(input);

		if(!(equalsChunkName("COMM")))
	    	throw new ChunkException("is not common chunk");
		if(super.getLength()!=18)
	    	throw new ChunkException("is not common chunk");

		setChannels(input.readShort());
		setSampleFrames(input.readInt());
		setSampleSize(input.readShort());
		input.readFully(buf);
		// Any exception while converting the 10 rate bytes with MathTool, or a rate out of range,
		// becomes a ChunkException.
		try{
	   		setSampleRate(MathTool.convertIEEE80ToLong(buf));
		}
		catch(Exception exc){
	   		throw new ChunkException("cant't read sample rate");
		}
    }
	
	/**
	 * Takes a header whose name and length are already read. The constructor checks them, then the
	 * 18 body bytes are read in the same order as readChunk.
	 */
	public static ChunkHeader readChunk(ChunkHeader chunkheader, DataInput input)
    throws IOException, ChunkException{
		byte buf[] = new byte[10];		
		COMMENChunk commenchunk = new COMMENChunk(chunkheader);
		commenchunk.setChannels(input.readShort());
		commenchunk.setSampleFrames(input.readInt());
		commenchunk.setSampleSize(input.readShort());
		input.readFully(buf);
		try{
	   		commenchunk.setSampleRate(MathTool.convertIEEE80ToLong(buf));
		}
		catch(Exception exc){
	   		throw new ChunkException("cant't read sample rate");
		}
		return commenchunk;
    }

	public void writeChunk(DataOutput output)
    throws IOException, ChunkException{
		byte buf[] = new byte[10];
		super.writeChunk(output);
		output.writeShort(channels);
		output.writeInt(numSampleFrames);
		output.writeShort(sampleSize);
		// MathTool fills the 10 bytes from the rate before they are written.
		MathTool.convertLongToIEEE80(buf,sampleRate);
		output.write(buf);
	}
}
