/*
 * An InputStream over a RandomAccessFile that adds seeking and a stop offset at which reads end,
 * so a reader that reads ahead can be held to a byte range. A stop of 0 means no limit, since
 * every check requires stop>0. ignoreClose lets the stream be handed to objects that close it
 * without the file being closed.
 */
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class SpecialFileInputStream extends InputStream implements Cloneable {
  private RandomAccessFile ranfile;
  private boolean igclose = false;
  private long stop;
  String name;

  public SpecialFileInputStream(String filename) throws FileNotFoundException {
    ranfile = new RandomAccessFile(filename, "r");
    name=filename;
  }

  public long getFilePointer() throws IOException {
    return ranfile.getFilePointer();
  }
  
  public long getLength() throws IOException{
    return ranfile.length();
  }
  
  public void setStop(long stop) throws IOException {
    // Values outside 0 to length-1 are ignored and the old stop stays.
    if ((stop>-1)&&(stop<getLength())) this.stop=stop;
  }

  public long getStop() { return stop; }
 
  public synchronized void seek(long filepos) throws IOException {
    // Positions at or past the end are refused.
    if (filepos<ranfile.length())
      ranfile.seek(filepos);
    else throw new IOException("illegal argument");
  }
  
  public void ignoreClose(boolean b) { igclose=b; }

  /**
   * The copy opens its own RandomAccessFile at the same pointer, so the two advance independently;
   * null if that open fails.
   */
  public Object clone() throws CloneNotSupportedException {
    Object o=super.clone();
    try {
      ((SpecialFileInputStream)o).ranfile=new RandomAccessFile(name, "r");
      ((SpecialFileInputStream)o).ranfile.seek(getFilePointer());
      return o;
    } catch (IOException e) { return null; }
  }

  public String getName() { return name; }
  
  public synchronized int available() throws IOException {
    if (stop>0) return (int)(stop-ranfile.getFilePointer());
    else return (int)(ranfile.length()-ranfile.getFilePointer());
  }

  public void close() throws IOException {
    if (!igclose) ranfile.close();
  }
  
  public synchronized int read() throws IOException {
    // End-of-stream is signalled only when the pointer sits exactly on the stop.
    if ((stop>0)&&(stop==ranfile.getFilePointer())) return -1;
    else return ranfile.read();
  }
  
  public synchronized int read(byte[] b, int off, int len) throws IOException {
    if (stop>0) {
      // Clipped to the stop: pointer 90, stop 100 and len 16 read at most 10 bytes.
      if ((ranfile.getFilePointer()+len)>stop)
	      len=(int)(stop-ranfile.getFilePointer());
      if (len>0) return ranfile.read(b, off, len);
      // at the stop the stream has ended
      if (ranfile.getFilePointer()>=stop) return -1;
      // 0 comes back only when len was 0 or less and the pointer is still before the stop.
      return 0;
    }
    return ranfile.read(b, off, len);
  }
  
  public synchronized long skip(long n) throws IOException {
    if (stop > 0) {
      if ((ranfile.getFilePointer()+n)>stop)
	      n=(int)(stop-ranfile.getFilePointer());
      // At most the bytes up to the stop are skipped, and their count is returned.
      if (n>0)	return ranfile.skipBytes((int)n);
      return 0;
    } 
    return ranfile.skipBytes((int)n);
  }
}
