/*
 * Callback for position reports, typed as start, position update or stop.
 */
package gallalix.media.box;

public interface BoxPositionHandler
{
	public final static int TYPE_START=0;

	public final static int TYPE_POSITION=1;

	public final static int TYPE_STOP=2;	
	
	public void position(int type, double position);
}
