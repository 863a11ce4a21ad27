import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * This Class allows you to see the OGG tags
 */
public class OggTagEdit
{
	private String file;
	private String[] tags;

	// library methods
	private static native int open(String f) throws IOException;
	private static native String readTag(int pOggFile, int index);
	private static native String readTagOpen(int fp, int index);
	private static native void close(int pOggFile);
	private static native void writeTags(String f, byte[] comments,
			int commentcount) throws IOException;
	
	/**
	 * reads and reset's tags
	 * @param fd an already opened file pointer, or 0 to open the file
	 */
	private synchronized void readTags(int fd) throws IOException
	{
		String convtmp = null;
		Vector<String> strcopy = new Vector<String>();
		int fp = 0;
		// With fd 0 the file is opened and closed here; otherwise the caller's handle is read and
		// left open.
		if(fd == 0)
			fp = open(file);
		for(int counter = 0;; counter++)
		{
			if(fd == 0)
				convtmp = readTag(fp, counter);
			else
				convtmp = readTagOpen(fd, counter);
			// The library returns null after the last comment, which ends the loop.
			if(convtmp == null)
				break;
			strcopy.add(convtmp);
		}
		if(fd == 0)
			close(fp);
		tags = new String[0];
		tags = strcopy.toArray(tags);
		// An empty tag list is stored as null, so callers must check for null.
		if(tags.length == 0)
			tags = null;
	}
	
	/** asure strings are ogg valid, cleans up Invalids */
	private static byte[] getOggHeaderNameString(byte[] name)
	{
		for(int i = 0; i < name.length; i++)
			if((name[i] < 0x20) || (name[i] > 0x7D) || (name[i] == 0x3D))
				name[i] = 0x20;
		return name;
	}
	
	/** asure strings are ogg valid */
	private static byte[] clearASCII(byte[] value)
	{
		for(int i = 0; i < value.length; i++)
			if(value[i] == 0x00)
				value[i] = 0x20;
		return value;
	}
	
	/** pack byte-string-array */
	private static byte[] convertStrArr(String[] strarr)
	{
		byte[] result;
		byte[] tempstr;
		int counter = 0;
		int storage = 0;
		int offset = 0;
		for(counter = 0; counter < strarr.length; counter++)
		{
			if(strarr[counter] ==  null)
				strarr[counter] = "";
			storage += strarr[counter].getBytes().length + 1;
		}
		result = new byte[storage];
		for(counter = 0; counter < strarr.length; counter++)
		{
			tempstr = strarr[counter].getBytes();
			if(counter % 2 == 0)
				// parameter names
				tempstr = getOggHeaderNameString(tempstr);
			else
				// parameter data
				tempstr = clearASCII(tempstr);
			System.arraycopy(tempstr, 0, result, offset, tempstr.length);
			offset += tempstr.length;
			result[offset] = 0x00;
			offset++;
		}
		return result;
	}
	
	/**
	 * constructs an OggTagEdit from a file
	 * @param f the file to be edited
	 * @param fp an already opened library file pointer, or 0
	 * @throws IOException on low level jni
	 */
	public OggTagEdit(File f, int fp) throws IOException
	{
		if(f == null)
			throw new IOException("no file");
		file = f.getPath();
		readTags(fp);
	}
	
	/**
	 * get all comments as Strings
	 * @return all OGG comments, or null if there are none
	 */
	public synchronized String[] getTags()
	{
		return tags;
	}
	
	/**
	 * write comments back
	 * @param strings all comments as Strings
	 * @throws IOException on bad tags or jni error
	 */
	public synchronized void writeTags(String[] strings)
		throws IOException
	{
		// The tags are reread afterwards, so getTags() shows what the file holds after the write.
		writeTags(file, convertStrArr(strings), strings.length);
		readTags(0);
	}
}
