/*
 * Base filter for a doubly linked chain. Lifecycle calls (ready, create, clear, start, pause,
 * stop, destroy) are passed on to the next filter. Buffer, dependency, free and out-of-data
 * queries are passed back to the previous one. Both links must be set before any of these calls.
 */
package gallalix.media.box;

import gallalix.media.MediaBuffer;

public class AbstractMediaFilter implements MediaFilter
{

	// media filters
	protected MediaFilter previousMediaFilter;

	protected MediaFilter nextMediaFilter;

	public void ready()
	{
		nextMediaFilter.ready();
	}

	public MediaBuffer[] getBuffers()
	{
		return previousMediaFilter.getBuffers();
	}

	public long getDepend(int num)
	{
		return previousMediaFilter.getDepend(num);		
	}

	public void setFree(long free) throws BoxException
	{
		// Freeing is passed upstream so that the filter owning the buffers checks and applies it.
		previousMediaFilter.setFree(free);
	}

	public boolean outOfData(int filter)
	{
		return previousMediaFilter.outOfData(filter);
	}

	// set next filter  		
	public void setNextFilter(MediaFilter filter)
	{
		nextMediaFilter=filter;
	}

	// set previous filter
	public void setPreviousFilter(MediaFilter filter)
	{
		previousMediaFilter=filter;		
	}
	
	
	// create filter
	public void create() throws BoxException
	{
		nextMediaFilter.create();		
	}

	// clear filter
	public void clear()
	{
		nextMediaFilter.clear();		
	}
	
	public void startFilter() throws BoxException
	{
		nextMediaFilter.startFilter();		
	}

	public void pauseFilter() throws BoxException
	{
		nextMediaFilter.pauseFilter();		
	}

	public void stopFilter() throws BoxException
	{
		nextMediaFilter.stopFilter();		
	}

	public void destroy()
	{
		nextMediaFilter.destroy();		
	}
}
