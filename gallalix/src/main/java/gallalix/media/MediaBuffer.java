/*
 * Holds a byte array of media data with its format, a used length, an offset and a start position,
 * and keeps the size a whole number of frames.
 */
package gallalix.media;

public class MediaBuffer
{
private MediaFormat mformat;
protected byte[] buffer;
protected int size;
protected int length;
protected int offset;
protected double starttime;

/**
 * With create false the array stays null, which getCopy uses to share the original array instead
 * of allocating a new one.
 */
protected MediaBuffer(int size,MediaFormat mformat,boolean create)
{
this.size=size;
if(size<0)throw new IllegalArgumentException("can't create buffer");
// Example: at 4 bytes per frame, size 4096 passes and 4098 is rejected.
if(size%mformat.getBytesperFrame()!=0)throw new IllegalArgumentException("illegal buffer size");
if(create)buffer=new byte[size];
this.mformat=mformat;
}

public MediaBuffer(int size,MediaFormat mformat)
{this(size,mformat,true);}

public MediaBuffer(int size,MediaFormat mformat,byte[] buffer)
{
this.size=size;
if(size<0)throw new IllegalArgumentException("can't create buffer");
if(size%mformat.getBytesperFrame()!=0)throw new IllegalArgumentException("illegal buffer size");
this.buffer=buffer;
this.mformat=mformat;
}


public MediaFormat getFormat()
{return mformat;}

/**
 * The size is checked again against the new format's frame size.
 */
public void setMediaFormat(MediaFormat mformat)
{
if(size%mformat.getBytesperFrame()!=0)throw new IllegalArgumentException("illegal buffer size");
this.mformat=mformat;
}

public byte[] getBuffer()
{return buffer;}

public int getSize()
{return size;}

public int getLength()
{return length;}

public void setLength(int blength)
{length=blength;}

public void setOffset(int off)
{
if(off>size)throw new IllegalArgumentException("greater then buffer");
this.offset=off;
}

public int getOffset()
{return offset;}

public double getPos()
{return starttime;}

public void setPos(double pos)
{starttime=pos;}

/**
 * The copy points at the same byte array, so writes through either buffer show in both; only
 * length, position and offset are held separately.
 */
public MediaBuffer getCopy()
{
MediaBuffer mbuffer=new MediaBuffer(size,mformat,false);
mbuffer.buffer=buffer;
mbuffer.setLength(getLength());
mbuffer.setPos(getPos());
mbuffer.setOffset(getOffset());
return mbuffer;
}
}
