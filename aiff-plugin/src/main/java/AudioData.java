/*
 * Reads and writes the sample frames inside an SSND chunk, taking channel count, sample size and
 * frame count from the COMM chunk. The constructor skips the SSND offset so the stream sits on the
 * first frame, then checks that the chunk and the file hold all frames. Samples are big-endian in
 * the file and are returned with each sample's bytes reversed, and writeFrames reverses them back.
 * Seeking, saving positions and writing need the input to be a RandomAccessFile, and write() must
 * be called before writeFrames.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.RandomAccessFile;

class AudioData{

	/**
	 * -1 means no position has been saved.
	 */
	private long filepointer = -1;
	private int bpfr;
	private int bpsample;
	private int channels;
	/**
	 * Counts samples, not bytes.
	 */
	private static final int bufsize = 5000;
	
	private byte[] cbuffer;
	private byte[] buffer;

	/**
	 * File offset of the first frame, right behind the skipped offset bytes.
	 */
	private long fpos;
	private int pos;

	private DataInput din;
	private DataOutput dout;
	private RandomAccessFile rfile;
	
	private COMMENChunk cchunk;
	private SSNDChunk ssndchunk;

	private boolean write;

	public AudioData(DataInput input,COMMENChunk cchunk,SSNDChunk ssndchunk)
	throws IOException, ChunkException{
		
		if(cchunk == null) throw new ChunkException("no COMM chunk");
		this.cchunk = cchunk;
		this.ssndchunk = ssndchunk;
		
		din = input;
		// A failed cast leaves rfile and dout null, and later methods check rfile to refuse
		// seeking and writing.
		try{
			rfile = (RandomAccessFile)din;
			dout = (DataOutput)din;
		}
		catch(java.lang.ClassCastException exc){
		}

		input.skipBytes(ssndchunk.getOffset());

		if(rfile != null) fpos = rfile.getFilePointer();
   		// Bytes per frame: 16-bit stereo gives 2 bytes per sample times 2 channels, so 4.
   		bpfr = cchunk.getSSNDSampleSize() * cchunk.getChannels();
   		bpsample = cchunk.getSSNDSampleSize();
   		channels = cchunk.getChannels();
   		
   		cbuffer = new byte[bpsample];
   		buffer = new byte[bpsample * bufsize];

   		pos = 0;

   		// The body holds 8 bytes of offset and block size, then the offset bytes, then the frames.
   		// For example, 1000 frames of 4 bytes need a length of at least 4008 plus the offset.
   		if(ssndchunk.getLength() - 8 - ssndchunk.getOffset() <
	   		bpfr * cchunk.getSampleFrames())
	   			throw new IOException("wrong commenchunk parameter");
		if(rfile != null){
			if((rfile.length() - rfile.getFilePointer()) <
	   			bpfr * cchunk.getSampleFrames())
	   				throw new IOException("wrong ssndchunk parameter");
		}

	}

	public int getBpFr(){
		return bpfr;
	}

	public int getPosition(){
		return pos;
	}	
	
	
   	public void resetFilePointer() 
   	throws ChunkException,IOException{
	   	if(filepointer == -1) 
	   		throw new ChunkException("no saved filepointer");
	   	rfile.seek(filepointer);
   	}  	
	
   	public void saveFilePointer() 
   	throws ChunkException, IOException{
	   	if(rfile == null)
	   		throw new ChunkException("can save filepointer");
	   	filepointer = rfile.getFilePointer();
   	}  	
 
	public void setLastPosition()
	throws ChunkException, IOException{
		if(rfile == null)
			throw new ChunkException("can set filepointer");
		// Seeks to the saved chunk position plus 8 header bytes plus the length, which is just
		// behind the body when that position marks the header.
		rfile.seek(ssndchunk.getPosition()+ssndchunk.getLength()+8);
	}
	
	public void write()
	throws IOException,ChunkException,IOException{
		if(rfile == null) 
			throw new ChunkException("can change to write modus");
		rfile.getFilePointer();
		write = true;
	}
	
	public int spool(int position)
	throws IOException{
		if(rfile == null) return -2;
		// A position equal to the frame count is allowed and puts the pointer at the end of the
		// data. Returns -2 without random access, -1 past the end and 0 on success.
		if(position > cchunk.getSampleFrames()) return -1;		
		rfile.seek(fpos + position * bpfr);
		pos = position;
		return 0;
	}
	
	public int readFrames(int number, byte[] buffer)
	throws IOException{

		// check buffer size
		if(buffer.length < number * bpfr)
			throw new IOException("wrong buffer size");
		// Clamps the read to the last frame: with 100 frames, pos 90 and number 20, only 10 frames
		// are read. The buffer check above still uses the requested count.
		if(pos + number > cchunk.getSampleFrames())
			number = cchunk.getSampleFrames() - pos;		
	
	 	// read bytes in the buffer
		din.readFully(buffer, 0, number * bpfr); 		
		  		
		// reverse the byte order of each sample
		for(int i=0;i< number * channels;i++){
	   		for(int j=0;j<bpsample;j++) cbuffer[bpsample - 1 - j] = 
	   			buffer[i * bpsample + j];
	   		for(int j=0;j<bpsample;j++) buffer[i * bpsample + j] = cbuffer[j];
		}

		pos += number;
		return number;
	}	

	public int writeFrames(int frames, int offset, byte[] buf)
	throws IOException, ChunkException{
	
		if(!write) throw new IOException("wrong mode");
		if(buf.length < frames * bpfr + offset)
			throw new IOException("wrong buffer size");
		
		// Each sample is reversed into the internal buffer of 5000 samples. The buffer is written
		// at the current file pointer when it is full or after the last sample.
		for(int i=0;i<frames * channels;i++){
	   		for(int j=0;j<bpsample;j++) 
	   		   buffer[(i%bufsize) * bpsample + bpsample - 1 - j] = 
	   			buf[offset + i * bpsample + j];
	   		if(((i+1)%bufsize == 0) || (i+1 >= frames * channels)) 
	   			rfile.write(buffer,0, (i%bufsize) * bpsample + bpsample);
		}

		// Data bytes up to the end of this write, plus the offset. With pos 0, 100 frames of 4
		// bytes and offset 0 this is 400, so a chunk shorter than 408 grows to 408 and the frame
		// count becomes 100. A write that stays inside the existing data changes neither.
		int newlength = frames*bpfr+pos*bpfr + ssndchunk.getOffset();
		
		if(newlength > ssndchunk.getLength() - 8){
			ssndchunk.setLength(newlength + 8);
			cchunk.setSampleFrames(pos+frames);
		}
		
		pos += frames;
		return frames;
	}
}
