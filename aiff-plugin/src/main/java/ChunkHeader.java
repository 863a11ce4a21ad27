/*
 * Base of every chunk: a name of at most four characters, the body length, and a file position
 * that is -1 when unknown. readChunk reads a 4-byte name and a 4-byte big-endian length, and
 * passes the name through setChunkName, which subclasses override to check or ignore it. The seek
 * helpers expect a RandomAccessFile whose pointer sits right behind the header or right behind the
 * body.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

class ChunkHeader{

	private String chunkname = null;
	private int length = 0;
	
	private long pos = -1;

	public ChunkHeader(){
	}

	public ChunkHeader(ChunkHeader chunkheader){
		chunkname = chunkheader.getChunkName();
		length = chunkheader.getLength();
		pos = chunkheader.pos;
	}

	public final String getChunkName(){
		return chunkname;
	}

	public final int getLength(){
		return length;
	}

	public void setChunkName(String chunkname)
	throws ChunkException{
		if(chunkname.length() < 5)
	 		this.chunkname = chunkname;
	 	else
	 		throw new ChunkException("max chunk name length 4");
	}

	public void setLength(int length){
		this.length = length;
	}

	public void readChunk(DataInput input)
	throws IOException, ChunkException, EOFException{

		byte buf[] = new byte[4];
		
		input.readFully(buf);
		setChunkName(new String(buf));
		length = input.readInt();

	}

	/**
	 * Returns a plain copy; subclasses declare static readChunk methods of the same shape that
	 * also read the body.
	 */
	public static ChunkHeader readChunk(ChunkHeader
		chunkheader, DataInput input)
	throws IOException, ChunkException{
	return new ChunkHeader(chunkheader);
		}

	/**
	 * buf starts zeroed, so a name shorter than four bytes is padded with zero bytes.
	 */
	public void writeChunk(DataOutput output)
	throws IOException, ChunkException{
		byte buf[] = new byte[4];
		byte b[] = chunkname.getBytes();
	
		for(int i=0;i<b.length;i++)
	    	buf[i]=b[i];
		
		output.write(buf);
		output.writeInt(length);
	}

	/**
	 * Prefix match: a stored "(c) " matches "(c)", while an argument longer than the stored name
	 * never matches.
	 */
	public final boolean equalsChunkName(String chunkname){
		if(this.chunkname.length() >= chunkname.length()){
	    	return 
	    		chunkname.equals(
	    			this.chunkname.substring(0,chunkname.length())
	    			);
		}
		else
	    	return false;
	
	}

	public final void skipChunk(DataInput input)
	throws IOException{
		// skipBytes may skip fewer bytes at the end of input, and a short skip is reported as
		// IOException.
		if(input.skipBytes(getLength())!=getLength()) throw new IOException();
	}
	
	public final void unreadChunkHeader(RandomAccessFile rfile)
	throws IOException{
   		// Steps back over the 8 bytes of name and length just read.
   		rfile.seek(rfile.getFilePointer()-8);
   	}
   	
   	public final void unreadChunk(RandomAccessFile rfile)
   	throws IOException{
		// Steps back over header and body, so the pointer must be at the end of the body.
		rfile.seek(rfile.getFilePointer()-8-getLength());		
	}
   	
   	public final void setPosition(long pos){
	   	this.pos = pos;
   	}
   	
	public final void savePosition(RandomAccessFile rfile)
	throws IOException{
		pos = rfile.getFilePointer();
	}

	public final void loadPosition(RandomAccessFile rfile)
	throws IOException{
		rfile.seek(pos);
	}

	public final long getPosition(){
		return pos;
	}
}
