package gallalix.media.box;

import gallalix.media.MediaBuffer;

/**
 * A link in the filter chain; data requests flow backwards, lifecycle calls forwards.
 */
public interface MediaFilter
{
	// let all filter ready
	public void ready();

	// get buffers
	public MediaBuffer[] getBuffers();

	// get depending track numbers
	public long getDepend(int num);

	// free the buffer numbers in the parameter
	public void setFree(long free) throws BoxException;

	// get true, if track is out of data
	public boolean outOfData(int num);

	// set next filter 		
	public void setNextFilter(MediaFilter filter);

	// set previous filter 		
	public void setPreviousFilter(MediaFilter filter);

	// create this filter
	public void create() throws BoxException;

	// clear this filter
	public void clear();
	
	public void startFilter() throws BoxException;

	public void pauseFilter() throws BoxException;

	public void stopFilter() throws BoxException;

	// destroy this filter
	public void destroy();

}
